/*
 * Exercises helper.Helper's bowl logic through Realm queries. Each test builds Product objects
 * with Gson from single-quoted JSON templates and calls updateNumInBowl, syncProductStock or
 * checkStock. It then reads back counts in the bowl, reserved ingredient stock and free-product
 * bonuses. Every call works on what earlier calls stored, so the order of steps within a test
 * matters.
 */
package id.co.ixrolia.android.helper;

import com.google.gson.Gson;

import id.co.ixrolia.android.model.realm.FreeProduct;
import id.co.ixrolia.android.model.realm.ItemStock;
import id.co.ixrolia.android.model.realm.Product;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The bowl rules of helper.Helper on the Realm stand-in. Products are built from the server's JSON.
 */
public class HelperTest {

    private Realm realm;

    @Before
    public void setUp() {
        Realm.init(null);
        realm = Realm.getDefaultInstance();
    }

    private static Product product(String json) {
        // Single quotes let the JSON sit in Java strings without escapes. Every ' becomes ", so no
        // name or value may contain an apostrophe.
        return new Gson().fromJson(json.replace('\'', '"'), Product.class);
    }

    private static String ingredient(String item, double count, int stock) {
        // One ingredient: how many of item one unit uses, and the item's stock.
        // ingredient("apple", 2, 10) gives {"count":2.0,"item":{"id":"apple","stock":10}}.
        return "{'count':" + count + ",'item':{'id':'" + item + "','stock':" + stock + "}}";
    }

    private static String free(String uuid, int buy, int get, String ingredients) {
        // Begins with a comma so it can follow a product's other fields. buy and get are sent as
        // strings; free("fp", 3, 1, ...) grants 1 bonus for every 3 bought.
        return ",'free_product':{'product_uuid':'" + uuid + "','buy_amount':'" + buy + "','get_amount':'" + get
                + "','ingredients':[" + ingredients + "]}";
    }

    private int inBowl(String id) {
        // findFirst finds nothing for a product never added, so these readers are used only after
        // the entity exists.
        return realm.where(Product.class).equalTo("id", id).findFirst().getNumRealInBowl();
    }

    private int reserved(String item) {
        return realm.where(ItemStock.class).equalTo("id", item).findFirst().getStockInBowl();
    }

    private int bonus(String uuid) {
        // Bonus rows are matched on getProductUUID, which holds the uuid given to free().
        return realm.where(FreeProduct.class).equalTo("getProductUUID", uuid).findFirst().getNumRealInBowl();
    }

    @Test
    public void stockCapAndIngredientReservation() {
        Product juice = product("{'id':'a','name':'Apple juice','stocks':3,'ingredients':[" + ingredient("apple", 2, 10) + "]}");
        Product salad = product("{'id':'b','name':'Banana salad','stocks':10,'ingredients':[" + ingredient("apple", 3, 10) + "]}");

        assertTrue(Helper.updateNumInBowl(juice, 1));
        assertTrue(Helper.updateNumInBowl(juice, 2));
        // Increments of 1 and 2 leave 3 juices at 2 apples each: 3 × 2 = 6 reserved.
        assertEquals(6, reserved("apple"));
        // the product's own stock caps the bowl
        assertFalse(Helper.updateNumInBowl(juice, 1));
        assertEquals(3, inBowl("a"));

        // 6 + 2*3 apples would pass the 10 in stock: refused, nothing reserved
        assertFalse(Helper.updateNumInBowl(salad, 2));
        assertEquals(0, inBowl("b"));
        assertEquals(6, reserved("apple"));
        // One salad needs 3 apples: 6 + 3 = 9 of 10 fits.
        assertTrue(Helper.updateNumInBowl(salad, 1));
        assertEquals(9, reserved("apple"));

        // a decrease gives the ingredients back; no change is refused
        assertTrue(Helper.updateNumInBowl(juice, -2));
        assertEquals(1, inBowl("a"));
        // Juice drops from 3 to 1, releasing 2 × 2 = 4 apples: 9 − 4 = 5.
        assertEquals(5, reserved("apple"));
        assertFalse(Helper.updateNumInBowl(juice, 0));
        assertEquals(1, inBowl("a"));
    }

    @Test
    public void preOrderReservesNoIngredientsButEarnsItsBonus() {
        // Apple stock is 0, yet the pre-order is still accepted, while the free product's oranges
        // are reserved as usual.
        Product pie = product("{'id':'p','name':'Pie','stocks':4,'pre_order':true,'ingredients':["
                + ingredient("apple", 1, 0) + "]" + free("fp", 2, 1, ingredient("orange", 1, 5)) + "}");

        // Three pies with buy 2 get 1 earn one bonus, which takes 1 of the 5 oranges.
        assertTrue(Helper.updateNumInBowl(pie, 3));
        assertEquals(3, inBowl("p"));
        // No ItemStock row is created for apple at all.
        assertNull(realm.where(ItemStock.class).equalTo("id", "apple").findFirst());
        assertEquals(1, bonus("fp"));
        assertEquals(1, reserved("orange"));
        // 3 + 2 would exceed the stock of 4, so the whole change is refused.
        assertFalse(Helper.updateNumInBowl(pie, 2));
        assertEquals(3, inBowl("p"));
    }

    @Test
    public void freeProductsEarnedCappedAndToppedUp() {
        Product fig = product("{'id':'f','name':'Fig','stocks':20" + free("fp", 3, 1, ingredient("orange", 1, 2)) + "}");

        Helper.updateNumInBowl(fig, 2);
        assertEquals(0, bonus("fp"));
        Helper.updateNumInBowl(fig, 1);
        // 2 figs earn nothing; at 3 figs, 3 / 3 = 1 bonus.
        assertEquals(1, bonus("fp"));
        Helper.updateNumInBowl(fig, 3);
        // At 6 figs, 6 / 3 = 2 bonuses.
        assertEquals(2, bonus("fp"));
        // 9 earns 3, but only 2 oranges are in stock
        Helper.updateNumInBowl(fig, 3);
        // All 9 figs are accepted even though the bonus cannot reach 3.
        assertEquals(9, inBowl("f"));
        assertEquals(2, bonus("fp"));
        assertEquals(2, reserved("orange"));
        // The bonus row and the product's free-product link are the same managed object.
        assertSame(realm.where(FreeProduct.class).equalTo("getProductUUID", "fp").findFirst(),
                realm.where(Product.class).equalTo("id", "f").findFirst().getFreeProduct());
        // 9 − 6 = 3 figs earn 1 bonus, and 1 orange is released.
        Helper.updateNumInBowl(fig, -6);
        assertEquals(1, bonus("fp"));
        assertEquals(1, reserved("orange"));

        // kiwis short: Berry box gets 1 of its 2; when Apple box (first by name, no bonus) gives one
        // back, Berry box is topped up
        Product apples = product("{'id':'ab','name':'Apple box','stocks':10,'ingredients':[" + ingredient("kiwi", 1, 3) + "]}");
        Product berries = product("{'id':'bb','name':'Berry box','stocks':10" + free("fb", 1, 1, ingredient("kiwi", 1, 3)) + "}");
        Helper.updateNumInBowl(apples, 2);
        Helper.updateNumInBowl(berries, 2);
        // 2 Apple boxes take 2 of 3 kiwis. Berry box's 2 units earn 2 bonuses, but only the 1
        // remaining kiwi can cover one.
        assertEquals(1, bonus("fb"));
        assertEquals(3, reserved("kiwi"));
        // The kiwi freed by Apple box goes to Berry box's bonus, so all 3 kiwis stay reserved.
        Helper.updateNumInBowl(apples, -1);
        assertEquals(2, bonus("fb"));
        assertEquals(3, reserved("kiwi"));

        // a sync leaves 1 lime for a bonus of 3: a decrease drops the bonus and gives its 3 limes
        // back, and the top-up then grants the 1 that fits
        IntFunction<Product> box = limes -> product("{'id':'g','name':'Grape box','stocks':10" + free("fg", 1, 1, ingredient("lime", 1, limes)) + "}");
        // 3 boxes with 3 limes earn 3 bonuses and reserve all 3 limes. The sync that follows
        // reports only 1 lime in stock.
        Helper.updateNumInBowl(box.apply(3), 3);
        assertEquals(3, reserved("lime"));
        Helper.syncProductStock(box.apply(1));
        // 2 boxes would earn 2 bonuses, but with 1 lime only 1 can be granted.
        Helper.updateNumInBowl(box.apply(1), -1);
        assertEquals(1, bonus("fg"));
        assertEquals(1, reserved("lime"));
    }

    /**
     * The bowl as the server reports it: a qty per product and the apple and orange stock. Salad 0
     * leaves Banana salad out entirely. label is inserted as raw JSON, so it is null or a quoted
     * string.
     */
    private List<Product> serverBowl(int juice, int salad, int fig, int apples, int oranges, String label) {
        List<Product> bowl = new ArrayList<>();
        bowl.add(product("{'id':'a','name':'Apple juice','qty':" + juice + ",'label':" + label + ",'discount':10,'stocks':10,"
                + "'ingredients':[" + ingredient("apple", 2, apples) + "]}"));
        if (salad > 0) {
            bowl.add(product("{'id':'b','name':'Banana salad','qty':" + salad + ",'stocks':10,'ingredients':["
                    + ingredient("apple", 1, apples) + "]}"));
        }
        bowl.add(product("{'id':'f','name':'Fig','qty':" + fig + ",'stocks':20" + free("fp", 1, 1, ingredient("orange", 1, oranges)) + "}"));
        return bowl;
    }

    @Test
    public void checkStockAgainstServerBowl() {
        Helper.updateNumInBowl(product("{'id':'a','name':'Apple juice','stocks':10,'ingredients':[" + ingredient("apple", 2, 10) + "]}"), 3);
        Helper.updateNumInBowl(product("{'id':'b','name':'Banana salad','stocks':10,'ingredients':[" + ingredient("apple", 1, 10) + "]}"), 2);
        Helper.updateNumInBowl(product("{'id':'f','name':'Fig','stocks':20" + free("fp", 1, 1, ingredient("orange", 1, 4)) + "}"), 3);
        // Local bowl: 3 juices (6 apples), 2 salads (2 apples) and 3 figs whose buy 1 get 1 bonus
        // of 3 takes 3 of the 4 oranges.
        assertEquals(3, bonus("fp"));

        // A server bowl identical to the local one gives {true, false} and leaves 6 + 2 = 8 apples
        // reserved.
        assertArrayEquals(new boolean[]{true, false}, Helper.checkStock(realm, serverBowl(3, 2, 3, 10, 4, null)));
        assertEquals(8, reserved("apple"));
        // a count that differs, a product the server lacks: sync first, nothing is cut
        assertArrayEquals(new boolean[]{false, false}, Helper.checkStock(realm, serverBowl(3, 1, 3, 10, 4, null)));
        // With salad 0 the server list lacks Banana salad entirely, and the local 2 salads stay.
        assertArrayEquals(new boolean[]{false, false}, Helper.checkStock(realm, serverBowl(3, 0, 3, 10, 4, null)));
        assertEquals(2, inBowl("b"));

        // 5 apples and 2 oranges left: Apple juice keeps 2 (4 apples), Banana salad 1, Fig's bonus 2
        Product juice = realm.where(Product.class).equalTo("id", "a").findFirst();
        // 5 apples: 2 juices × 2 + 1 salad × 1 = 5. 2 oranges: the Fig bonus drops from 3 to 2
        // while all 3 figs stay. The result is {false, true}, and the local juice takes its label
        // and discount from the server's product.
        assertArrayEquals(new boolean[]{false, true}, Helper.checkStock(realm, serverBowl(3, 2, 3, 5, 2, "'Promo'")));
        assertEquals("Promo", juice.getLabel());
        assertEquals(10, juice.getDiscount(), 0);
        assertEquals(2, inBowl("a"));
        assertEquals(1, inBowl("b"));
        assertEquals(5, reserved("apple"));
        assertEquals(3, inBowl("f"));
        assertEquals(2, bonus("fp"));
        assertEquals(2, reserved("orange"));
    }
}
