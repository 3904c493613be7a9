/*
 * Keeps a local Realm store of a shopping bowl in step with per-ingredient stock, so that adding
 * or removing a product reserves or releases the raw items its recipe uses. Bowl changes go
 * through updateNumInBowl and updateItemStockInBowl. These check stock, move each ingredient's
 * stockInBowl by its count times the change, and then recompute any buy-X-get-Y free product
 * through checkForFreeProduct and getNextBonusAndChange. ItemStock records are the shared state:
 * each holds a total stock and the amount already reserved, and every method reads and writes them
 * by item id. syncProductStock, addBowl, addBowlFreeProduct and checkStock bring the local records
 * in line with product data from a server, and checkStock trims bowl counts that server stock can
 * no longer cover. Most writes run in their own begin/commit pair on the default Realm instance,
 * and Realm does not let such transactions nest.
 */
package id.co.ixrolia.android.helper;

import id.co.ixrolia.android.model.realm.FreeProduct;
import id.co.ixrolia.android.model.realm.ItemStock;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.realm.ProductIngredient;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static methods and no fields; every method works through Realm queries by id or UUID
 * on Product, FreeProduct and ItemStock.
 */
public class Helper {


    /**
     * Entry point for changing a product's bowl count by change, positive to add and negative to
     * remove. Returns true only when the new count stays within the product's stocks value and
     * updateItemStockInBowl accepts the change. For example, with stocks 5 and 4 already in the
     * bowl, a change of 2 returns false without touching anything, while a change of 1 goes on to
     * the ingredient check.
     */
    public static boolean updateNumInBowl(Product productServer, int change){
        boolean result = false;

        // The default instance is passed down to every helper, so all reads and writes below share
        // it.
        Realm realm = Realm.getDefaultInstance();
        Product productRealm = realm.where(Product.class).equalTo("id",productServer.getId()).findFirst();
        // A product not yet stored has its passed-in object saved with a bowl count of zero, and
        // that same object is used from here on, so the limits below read its fields.
        if(productRealm==null){
            realm.beginTransaction();
            productRealm = productServer;
            productRealm.setNumRealInBowl(0);
            realm.copyToRealmOrUpdate(productRealm);
            realm.commitTransaction();
        }
        int max = productRealm.getStocks();
        int numRealInBowl = productRealm.getNumRealInBowl();
        // Only the upper bound is checked here; a negative change that would take the count below
        // zero is passed on unchanged.
        if(numRealInBowl+change <= max){
            result = updateItemStockInBowl(productRealm,numRealInBowl,change,realm);
        }
        return result;
    }

    /**
     * Applies change to a product whose current count is numRealInBowl and takes one of three
     * paths. Pre-order products just store the new count, with no ingredient bookkeeping.
     * Additions must pass isProductOutOfStock before updateStock reserves ingredients. Removals
     * always release ingredients and then rebalance bonuses across the bowl. Returns false only
     * for a rejected addition.
     */
    public static boolean updateItemStockInBowl(Product product,int numRealInBowl, int change,Realm realm){
        boolean result = true;
        int newNumInBowl = numRealInBowl + change;
        // Pre-order items do not draw on ingredient stock, so only the count is written, though
        // the free-product bonus is still recalculated.
        if(product.isPreOrder()){
            realm.beginTransaction();
            product.setNumRealInBowl(newNumInBowl);
            realm.copyToRealmOrUpdate(product);
            realm.commitTransaction();

            // CEK apakah produk memiliki free produk
            FreeProduct freeProduct = product.getFreeProduct();
            if(freeProduct != null){
                // The count from before the change is passed, and getNextBonusAndChange adds
                // change itself to find the new count.
                checkForFreeProduct(freeProduct,numRealInBowl,change,realm);
            }
        } else {
            if(change >= 0){
                // A change of exactly zero lands in this branch and returns false, the same as an
                // addition that would overdraw an ingredient.
                if((change <= 0 || isProductOutOfStock(product, change, realm))){
                    result = false;
                } else {
                    // Reserves count times change of each ingredient and saves the new product
                    // count in the same transaction.
                    updateStock(product,newNumInBowl,change,realm);

                    // CEK apakah produk memiliki free produk
                    FreeProduct freeProduct = product.getFreeProduct();
                    if (freeProduct != null) {
                        checkForFreeProduct(freeProduct, numRealInBowl, change, realm);
                    }

                }
            } else {
                // Removals skip the stock check because they only lower stockInBowl.
                updateStock(product,newNumInBowl,change,realm);
                // CEK apakah produk memiliki free produk
                FreeProduct freeProduct = product.getFreeProduct();
                if(freeProduct != null){
                    checkForFreeProduct(freeProduct,numRealInBowl,change,realm);
                }
                // Releasing stock here may let other products' bonuses grow again, so every
                // product in the bowl is revisited afterwards.
                optimizeFreeProduct(realm);
            }
        }
        return result;
    }

    /**
     * Tops up free-product bonuses that earlier ran short. For each product in the bowl that has a
     * free product, it compares the bonus held now with (count / buyAmount) * getAmount. If the
     * bonus is short, it reserves as much of the gap as the ingredients allow. It reads and writes
     * through the caller's Realm.
     */
    public static void optimizeFreeProduct(Realm realm){
        // Only products with a positive count are considered, in name order, so products earlier
        // in the alphabet claim freed ingredients first.
        List<Product> productList = realm.where(Product.class).greaterThan("numRealInBowl",0).findAll().sort("name");
        int productListLengt = productList.size();
        for (int i = 0; i < productListLengt; i++) {
            // The list is in name order; a product that has no free product is skipped, and the
            // ones after it are still topped up.
            if(productList.get(i).getFreeProduct() == null){
                continue;
            }

            Product product = productList.get(i);
            // The bonus record is looked up by the UUID of the item it gives away, so products
            // whose bonus gives the same item resolve to the same stored record and count.
            FreeProduct freeProductRealm = realm.where(FreeProduct.class).equalTo("getProductUUID",product.getFreeProduct().getGetProductUUID()).findFirst();
            if(freeProductRealm==null){
                freeProductRealm = product.getFreeProduct();
                freeProductRealm.setNumRealInBowl(0);
                realm.copyToRealmOrUpdate(freeProductRealm);
            }
            // buyAmount and getAmount are held as text and parsed here. A non-numeric value throws
            // NumberFormatException, and a buyAmount of zero throws ArithmeticException on the
            // division below.
            int getAmount = Integer.parseInt(freeProductRealm.getGetAmount());
            int buyAmount = Integer.parseInt(freeProductRealm.getBuyAmount());
            int realCurrentBonus = freeProductRealm.getNumRealInBowl();
            int numProductInBowl = product.getNumRealInBowl();
            // Integer division counts whole rounds only: with buyAmount 3, getAmount 1 and 7 in
            // the bowl, the target bonus is (7/3)*1 = 2.
            int shouldBeCurrentBonus = (numProductInBowl/buyAmount)*getAmount;
            if(realCurrentBonus < shouldBeCurrentBonus){
                //Cek semua bahan pada Free Produk, apakah bisa dipenuhi atau tidak.
                List<ProductIngredient> freeProductIngredient = freeProductRealm.getProductIngredient();
                int freeProductIngredientLength = freeProductIngredient.size();
                Boolean isAvailable = true;
                // additionalBonus starts as the full shortfall and can only shrink as each
                // ingredient is checked.
                int additionalBonus = shouldBeCurrentBonus - realCurrentBonus;
                for (int j = 0; j < freeProductIngredientLength; j++) {
                    ProductIngredient ingredient = freeProductIngredient.get(j);
                    // An item with no stored ItemStock is treated as holding its server stock with
                    // nothing reserved; that temporary object is not saved here.
                    ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",ingredient.getItem().getId()).findFirst();
                    if(itemStock == null){
                        itemStock = new ItemStock(ingredient.getItem().getId(), ingredient.getItem().getStock());
                    }
                    int remaining = itemStock.getStock()-itemStock.getStockInBowl();
                    // If even one full round of getAmount cannot be covered by this ingredient,
                    // nothing is added for this product.
                    if(remaining <  (getAmount * ingredient.getCount())){
                         isAvailable = false;
                         break;
                    } else if(remaining <= (additionalBonus * ingredient.getCount())){
                        additionalBonus = (int) (remaining/ingredient.getCount());
                    }
                }

                if(isAvailable){
                    // The new total is the old bonus plus the capped gap, and
                    // updateFreeProductStock reserves that many units of each ingredient.
                    updateFreeProductStock(freeProductRealm,realCurrentBonus + additionalBonus, additionalBonus,realm);
                }
            }

        }
    }

    /**
     * Recomputes the bonus of one free product after its main product moved from
     * mainProductNumRealInBowl by mainProductChange. It then writes the new bonus count and the
     * matching ingredient reservations through updateFreeProductStock.
     */
    public static void checkForFreeProduct(FreeProduct freeProduct, int mainProductNumRealInBowl, int mainProductChange,Realm realm){
        FreeProduct freeProductRealm = realm.where(FreeProduct.class).equalTo("getProductUUID",freeProduct.getGetProductUUID()).findFirst();
        // A free product not yet stored is saved with a zero bonus, so the first call counts from
        // nothing held.
        if(freeProductRealm==null){
            realm.beginTransaction();
            freeProductRealm = freeProduct;
            freeProductRealm.setNumRealInBowl(0);
            realm.copyToRealmOrUpdate(freeProductRealm);
            realm.commitTransaction();
        }
        int nextBonusAndChange[] = getNextBonusAndChange(freeProductRealm,mainProductNumRealInBowl,mainProductChange,realm);
        // Index 0 is the bonus count to store, and index 1 is how many bonus units each
        // ingredient's reservation moves by.
        updateFreeProductStock(freeProductRealm,nextBonusAndChange[0],nextBonusAndChange[1], realm);
    }

    /**
     * Finds the bonus for the main product's new count, ((count + change) / buyAmount) *
     * getAmount, then checks each ingredient of the free item against stock not yet reserved. It
     * only reads and writes nothing. For example, buyAmount 2, getAmount 1, count 3 and change 1
     * give a target of 2; with 1 already held, the change is 1.
     */
    public static int[] getNextBonusAndChange(FreeProduct freeProduct, int mainProductNumRealInBowl, int mainProductChange, Realm realm){
        int getAmount = Integer.parseInt(freeProduct.getGetAmount());
        int buyAmount = Integer.parseInt(freeProduct.getBuyAmount());
        int realCurrentBonus = freeProduct.getNumRealInBowl();
        int nextCalculatedBonus = ((mainProductNumRealInBowl + mainProductChange)/buyAmount)*getAmount;

        List<ProductIngredient> ingredientList = freeProduct.getProductIngredient();
        int ingredientLength = ingredientList.size();
        boolean isOutOfStock = false;
        for (int i = 0; i < ingredientLength; i++) {
            ProductIngredient ingredient = ingredientList.get(i);
            ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",ingredient.getItem().getId()).findFirst();
            if(itemStock == null){
                itemStock = new ItemStock(ingredient.getItem().getId(), ingredient.getItem().getStock());
            }
            // An ingredient is short when its reservation plus its per-unit count times the extra
            // bonus units would pass its total stock.
            if((itemStock.getStockInBowl() + (ingredient.getCount() * (nextCalculatedBonus - realCurrentBonus))) > itemStock.getStock()){
                isOutOfStock = true;
                int remainingStock = itemStock.getStock() - itemStock.getStockInBowl();
                // When the bonus is meant to rise, the rise is cut to the whole rounds that the
                // remaining stock covers; with 5 left, count 2 and getAmount 1, the target becomes
                // realCurrentBonus + 2. The quotient check passes whenever remaining stock is zero
                // or more, so a rising bonus is capped rather than dropped. Later ingredients test
                // against the already reduced target.
                if(nextCalculatedBonus > realCurrentBonus){
                    if(remainingStock/(ingredient.getCount() * getAmount) >= 0){
                        isOutOfStock = false;
                        nextCalculatedBonus =  realCurrentBonus + ((remainingStock/(int)(ingredient.getCount() * getAmount)) * getAmount);
                    }
                }
            }
        }

        // The result is {new bonus count, change to apply}. When the bonus no longer fits, it
        // drops to 0 and the change gives back every unit it had reserved.
        if(isOutOfStock){
            return new int[]{0,-realCurrentBonus};
        } else {
            // A lower target also lands here; for example, 1 held and a new count worth 0 gives
            // {0, -1}, which releases that one unit.
            return new int[]{nextCalculatedBonus,nextCalculatedBonus-realCurrentBonus};
        }
    }

    /**
     * Returns true at the first ingredient whose reservation plus count times change would exceed
     * its total stock; a product with no ingredients is never out of stock. For example, stock 10,
     * 8 reserved, count 2 and change 1 gives exactly 10, which still fits.
     */
    public static boolean isProductOutOfStock(Product product, int change,Realm realm) {
        boolean result;
        List<ProductIngredient> ingredientList = product.getProductIngredient();
        int ingredientLength = ingredientList.size();
        for (int i = 0; i < ingredientLength; i++) {
            ProductIngredient ingredient = ingredientList.get(i);
            ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",ingredient.getItem().getId()).findFirst();
            // A missing ItemStock row falls back to the item's own stock with nothing reserved.
            if(itemStock == null){
                itemStock = new ItemStock(ingredientList.get(i).getItem().getId(), ingredientList.get(i).getItem().getStock());
            }
            if((itemStock.getStockInBowl() + (ingredient.getCount() * change)) > itemStock.getStock()){
                result = true;
                return result;
            }

        }
        result = false;
        return result;
    }

    /**
     * Moves every ingredient's stockInBowl by change times its count and stores the product's new
     * count, all in one transaction so counts and reservations commit together. A negative change
     * releases stock the same way.
     */
    public static void updateStock(Product product, int newNumInBowl, int change, Realm realm) {
        List<ProductIngredient> ingredientList = product.getProductIngredient();
        int ingridientLength = ingredientList.size();
        realm.beginTransaction();
        for (int i = 0; i < ingridientLength; i++) {
            ProductIngredient ingredient = ingredientList.get(i);
            ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",ingredient.getItem().getId()).findFirst();
            // An ItemStock built here is written by the copy below, which creates its row on first
            // use.
            if(itemStock == null){
                itemStock = new ItemStock(ingredientList.get(i).getItem().getId(), ingredientList.get(i).getItem().getStock());
            }
            // If the ingredient count is fractional, the int cast truncates the product toward
            // zero on each call.
            int countUpdate = (int)(change*ingredient.getCount());
            itemStock.setStockInBowl(itemStock.getStockInBowl() + countUpdate);
            realm.copyToRealmOrUpdate(itemStock);
        }
        product.setNumRealInBowl(newNumInBowl);
        realm.copyToRealmOrUpdate(product);
        realm.commitTransaction();
    }

    /**
     * Does the same bookkeeping as updateStock, but for a free product: each ingredient's
     * reservation moves by change times its count, and the bonus count is set to newNumInBowl, in
     * one transaction. Every caller here passes a change equal to newNumInBowl minus the bonus
     * held, which keeps the two consistent.
     */
    public static void updateFreeProductStock(FreeProduct freeProduct, int newNumInBowl, int change, Realm realm) {
        List<ProductIngredient> ingredientList = freeProduct.getProductIngredient();
        int ingridientLength = ingredientList.size();
        realm.beginTransaction();
        for (int i = 0; i < ingridientLength; i++) {
            ProductIngredient ingredient = ingredientList.get(i);
            ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",ingredient.getItem().getId()).findFirst();
            if(itemStock == null){
                itemStock = new ItemStock(ingredientList.get(i).getItem().getId(), ingredientList.get(i).getItem().getStock());
            }
            int countUpdate = (int)(change*ingredient.getCount());
            itemStock.setStockInBowl(itemStock.getStockInBowl() + countUpdate);
            realm.copyToRealmOrUpdate(itemStock);
        }
        freeProduct.setNumRealInBowl(newNumInBowl);
        realm.copyToRealmOrUpdate(freeProduct);
        realm.commitTransaction();
    }

    /**
     * Brings one stored product in line with a server copy. A product not yet stored is saved with
     * an empty bowl. Otherwise, each stored ingredient's total stock is refreshed from the server,
     * the free-product link is added, removed or refreshed, and the product's stocks value is
     * copied last. Bowl counts and reservations are left as they are, except when a free product
     * is withdrawn.
     */
    public static void syncProductStock(Product product) {
        Realm realm = Realm.getDefaultInstance();

        Product productRealm = realm.where(Product.class).equalTo("id",product.getId()).findFirst();
        if(productRealm==null){
            // Any transaction left open on this instance is committed first, because beginning
            // another inside it would throw.
            if(realm.isInTransaction()){
                realm.commitTransaction();
            }
            realm.beginTransaction();
            productRealm = product;
            productRealm.setNumRealInBowl(0);
            realm.copyToRealmOrUpdate(productRealm);
            realm.commitTransaction();
        } else {
            // UPDATE KETERSEDIAAN BAHAN BAKU
            int i,j;
            realm.beginTransaction();
            List<ProductIngredient> productRealmIngridient =  productRealm.getProductIngredient();
            List<ProductIngredient> productServerIngridient =  product.getProductIngredient();
            int numProductRealmIngridient = productRealmIngridient.size();
            int numProductServerIngridient = productServerIngridient.size();
            // Only ingredients already stored locally are refreshed, and ids are matched ignoring
            // case; an ingredient found only on the server copy is not added here.
            for (i = 0; i < numProductRealmIngridient; i++) {
                ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",productRealmIngridient.get(i).getItem().getId()).findFirst();
                if(itemStock == null){
                    itemStock = new ItemStock(productRealmIngridient.get(i).getItem().getId(), productRealmIngridient.get(i).getItem().getStock());
                }
                for (j = 0; j < numProductServerIngridient; j++) {
                    if(itemStock.getId().equalsIgnoreCase(productServerIngridient.get(j).getItem().getId())){
                        itemStock.setStock(productServerIngridient.get(j).getItem().getStock());
                        realm.copyToRealmOrUpdate(itemStock);
                        break;
                    }
                }
            }
            realm.commitTransaction();

            FreeProduct freeProductServer = product.getFreeProduct();
            FreeProduct freeProductRealm = productRealm.getFreeProduct();
            // When the server has a free product, the local record is looked up by that item's
            // UUID instead of through the product's link.
            if (freeProductServer != null) {
                freeProductRealm = realm.where(FreeProduct.class).equalTo("getProductUUID", freeProductServer.getGetProductUUID()).findFirst();
            }

            // When the server has withdrawn the bonus, its reserved ingredients are released and
            // its count zeroed before the link is cleared.
            if ((freeProductServer == null) && (freeProductRealm != null)) {
                updateFreeProductStock(freeProductRealm, 0, -freeProductRealm.getNumRealInBowl(), realm);
                realm.beginTransaction();
                productRealm.setFreeProduct(null);
                realm.copyToRealmOrUpdate(productRealm);
                realm.commitTransaction();
            } else if ((freeProductServer != null) && (freeProductRealm == null)) {
                realm.beginTransaction();
                productRealm.setFreeProduct(realm.copyToRealm(freeProductServer));
                realm.copyToRealmOrUpdate(productRealm);
                realm.commitTransaction();
            } else if ((freeProductServer != null) && (freeProductRealm != null)) {

                // When both sides have the bonus, only the totals of its locally stored
                // ingredients are refreshed, matched the same way as the product's own
                // ingredients.
                realm.beginTransaction();
                List<ProductIngredient> freeProductRealmIngredient = freeProductRealm.getProductIngredient();
                List<ProductIngredient> freeProductServerIngredient = freeProductServer.getProductIngredient();
                int numFreeProductRealmIngredient = freeProductRealmIngredient.size();
                int numFreeProductServerIngredient = freeProductServerIngredient.size();

                for (i = 0; i < numFreeProductRealmIngredient; i++) {
                    ItemStock itemStock = realm.where(ItemStock.class).equalTo("id", freeProductRealmIngredient.get(i).getItem().getId()).findFirst();
                    if (itemStock == null) {
                        itemStock = new ItemStock(freeProductRealmIngredient.get(i).getItem().getId(), freeProductRealmIngredient.get(i).getItem().getStock());
                    }
                    for (j = 0; j < numFreeProductServerIngredient; j++) {
                        if (itemStock.getId().equalsIgnoreCase(freeProductServerIngredient.get(j).getItem().getId())) {
                            itemStock.setStock(freeProductServerIngredient.get(j).getItem().getStock());
                            realm.copyToRealmOrUpdate(itemStock);
                            break;
                        }
                    }
                }
                realm.commitTransaction();
            }

            realm.beginTransaction();
            // The stock ceiling that updateNumInBowl checks against is taken from the server only
            // after all ingredient updates.
            productRealm.setStocks(product.getStocks());
            realm.copyToRealmOrUpdate(productRealm);
            realm.commitTransaction();

        }
    }

    /**
     * Adds inc units of reservation for each ingredient of the product's free item and sets its
     * bonus count to realFreeProductInBowl; both numbers come from the caller and are not checked
     * against stock. Each ingredient's total stock is also refreshed from the stored ingredient's
     * item. The product must already be stored, because the findFirst result is used directly.
     */
    public static void addBowlFreeProduct(Product product, int inc, int realFreeProductInBowl){
        Realm realm = Realm.getDefaultInstance();
        FreeProduct freeProductRealm = realm.where(Product.class).equalTo("id",product.getId()).findFirst().getFreeProduct();
        if(freeProductRealm == null){
            realm.beginTransaction();
            freeProductRealm = product.getFreeProduct();
            realm.copyToRealmOrUpdate(freeProductRealm);
            realm.commitTransaction();
        }
        List<ProductIngredient> productIngredients = freeProductRealm.getProductIngredient();
        int i;
        int lenProductIngredient = productIngredients.size();
        // Each ingredient gets its own transaction, so a failure partway leaves earlier
        // ingredients already updated.
        for (i = 0; i < lenProductIngredient; i++) {
            ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",freeProductRealm.getProductIngredient().get(i).getItem().getId()).findFirst();
            if(itemStock == null){
                itemStock = new ItemStock(freeProductRealm.getProductIngredient().get(i).getItem().getId(), freeProductRealm.getProductIngredient().get(i).getItem().getStock());
            }
            realm.beginTransaction();
            itemStock.setStock(freeProductRealm.getProductIngredient().get(i).getItem().getStock());
            int stockInBowl = itemStock.getStockInBowl();
            itemStock.setStockInBowl(stockInBowl+(int)(inc*freeProductRealm.getProductIngredient().get(i).getCount()));
            realm.copyToRealmOrUpdate(itemStock);
            realm.commitTransaction();
        }

        realm.beginTransaction();
        freeProductRealm.setNumRealInBowl(realFreeProductInBowl);
        realm.copyToRealmOrUpdate(freeProductRealm);
        realm.commitTransaction();

    }

    /**
     * Sets a product's bowl count to num outright rather than by a delta, with no stock check.
     * Pre-order products only store the count. Otherwise each ingredient's reservation moves by
     * (num minus the stored count) times its count, and its total stock is refreshed from the item
     * data; for example, stored 2, num 5 and count 3 reserve 9 more.
     */
    public static void addBowl(Product product, int num){
        Realm realm = Realm.getDefaultInstance();
        Product productRealm = realm.where(Product.class).equalTo("id",product.getId()).findFirst();
        // A product not yet stored gets a zero count here but is not copied yet; the final write
        // below does the copy.
        if(productRealm == null){
            realm.beginTransaction();
            productRealm = product;
            productRealm.setNumRealInBowl(0);
            realm.commitTransaction();
        }
        if (product.isPreOrder()){
            realm.beginTransaction();
            productRealm.setNumRealInBowl(num);
            realm.copyToRealmOrUpdate(productRealm);
            realm.commitTransaction();
        } else {
            List<ProductIngredient> productIngredients = productRealm.getProductIngredient();
            int i;
            int lenProductIngredient = productIngredients.size();
            for (i = 0; i < lenProductIngredient; i++) {
                ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",productRealm.getProductIngredient().get(i).getItem().getId()).findFirst();
                if(itemStock == null){
                    itemStock = new ItemStock(productRealm.getProductIngredient().get(i).getItem().getId(), productRealm.getProductIngredient().get(i).getItem().getStock());
                }

                realm.beginTransaction();
                itemStock.setStock(productRealm.getProductIngredient().get(i).getItem().getStock());
                int stockInBowl = itemStock.getStockInBowl();
                // The stored count is read before it is overwritten at the end, so each delta is
                // taken against the previous bowl count.
                itemStock.setStockInBowl(stockInBowl+(int)((num-productRealm.getNumRealInBowl())*productRealm.getProductIngredient().get(i).getCount()));
                realm.copyToRealmOrUpdate(itemStock);
                realm.commitTransaction();
            }

            realm.beginTransaction();
            productRealm.setNumRealInBowl(num);
            realm.copyToRealmOrUpdate(productRealm);
            realm.commitTransaction();
        }

    }

    /**
     * Reconciles every stored product with a fresh server list. For each match it copies a changed
     * label and discount. It then replays the bowl against server stock: a remainingStock map,
     * keyed by item id, is charged count times bowl count for each product and then for its bonus,
     * and the bowl count is trimmed when an item goes negative. Returns {nextProcess,
     * isOutOfStocks}: the first is false on a label change, a bowl count that differs from the
     * server's, or a stored product missing from the list. The second is true when a count was
     * trimmed or a bonus changed.
     */
    public static boolean[] checkStock(Realm realm, List<Product> productsFromServer) {
        // Cek naik turunnnya diskon dan label
        List<Product> productsFromRealmTemp = realm.where(Product.class).findAll().sort("name");
        // Products with a free product go first, each group in name order, so they claim shared
        // items in remainingStock before products without a bonus.
        List<Product> productsWithBonus = new ArrayList<>();
        List<Product> productsWithoutBonus = new ArrayList<>();
        int i;
        for (i = 0; i < productsFromRealmTemp.size(); i++) {
            if(productsFromRealmTemp.get(i).getFreeProduct() != null){
                productsWithBonus.add(productsFromRealmTemp.get(i));
            } else {
                productsWithoutBonus.add(productsFromRealmTemp.get(i));
            }
        }
        List<Product> productsFromRealm = new ArrayList<>();
        productsFromRealm.addAll(productsWithBonus);
        productsFromRealm.addAll(productsWithoutBonus);
        int numProductsFromRealm = productsFromRealm.size();
        int numProductsFromServer = productsFromServer.size();
        int j, k, m;
        boolean nextProcess = true;
        boolean isOutOfStocks = false;
        // Maps item id to server stock minus everything charged so far in this pass; an item
        // shared between products keeps being drawn down across them.
        HashMap<String,Integer> remainingStock = new HashMap<String, Integer>();
        for (i = 0; i < numProductsFromRealm; i++) {
            Product productRealm = productsFromRealm.get(i);
            Boolean isFind = false;
            for (j = 0; j < numProductsFromServer; j++) {
                Product productServer = productsFromServer.get(j);
                if(productRealm.getId().equals(productServer.getId())){

                    // UPDATE LABEL DAN DISCOUNT
                    if((productServer.getLabel()!=null && !productServer.getLabel().equals(productRealm.getLabel())) || (productRealm.getLabel() != null && !productRealm.getLabel().equals(productServer.getLabel()))) {
                        realm.beginTransaction();
                        productRealm.setLabel(productServer.getLabel());
                        productRealm.setDiscount(productServer.getDiscount());
                        realm.copyToRealmOrUpdate(productRealm);
                        realm.commitTransaction();
                        nextProcess = false;
                    }

                    isFind = true;
                    // A local count that differs from the server's bowl count is still processed,
                    // but nextProcess becomes false.
                    if(productRealm.getNumRealInBowl() != productServer.getNumServerInBowl()){
                        nextProcess = false;
                    }
                    int numProductIngridientFromServer = productServer.getProductIngredient().size();
                    int currentNumInBowl = productRealm.getNumRealInBowl();
                    for (k = 0; k < numProductIngridientFromServer; k++) {
                        // Pre-order products charge no ingredients, so their bowl count passes
                        // through unchanged.
                        if(productServer.isPreOrder()){
                            break;
                        }
                        ProductIngredient productIngridientServer = productServer.getProductIngredient().get(k);
                        int currentRemainingStock;
                        // The first charge of an item starts from the server's stock; later
                        // products draw from what earlier ones left.
                        if(!remainingStock.containsKey(productServer.getProductIngredient().get(k).getItem().getId())){
                            currentRemainingStock = productIngridientServer.getItem().getStock();
                            remainingStock.put(productIngridientServer.getItem().getId(),currentRemainingStock - (int)(productIngridientServer.getCount()*currentNumInBowl));
                        } else {
                            currentRemainingStock = remainingStock.get(productIngridientServer.getItem().getId());
                            remainingStock.put(productIngridientServer.getItem().getId(),currentRemainingStock - (int)(productIngridientServer.getCount()*currentNumInBowl));
                        }


                        // When an item goes negative, the bowl count is cut by the shortfall over
                        // the per-unit count, through Math.ceil; for example, 4 short with count 2
                        // cuts 2 units.
                        if( remainingStock.get(productIngridientServer.getItem().getId()) < 0){
                            int difference = (int)Math.ceil((-remainingStock.get(productIngridientServer.getItem().getId()))/productIngridientServer.getCount());
                            currentNumInBowl = currentNumInBowl - difference;
                            // Ingredients already charged for this product are refunded for the
                            // cut units and their stored reservation rewritten, so all of its
                            // ingredients reflect the reduced count.
                            for (m = 0; m < k; m++) {
                                int stock = remainingStock.get(productServer.getProductIngredient().get(m).getItem().getId());
                                remainingStock.put(productServer.getProductIngredient().get(m).getItem().getId(),stock + (int)(difference*productServer.getProductIngredient().get(m).getCount()));
                                ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",productServer.getProductIngredient().get(m).getItem().getId()).findFirst();
                                if(itemStock == null){
                                    itemStock = new ItemStock(productServer.getProductIngredient().get(m).getItem().getId(), productServer.getProductIngredient().get(m).getItem().getStock());
                                }
                                realm.beginTransaction();
                                itemStock.setStockInBowl(productServer.getProductIngredient().get(m).getItem().getStock() - remainingStock.get(productServer.getProductIngredient().get(m).getItem().getId()));
                                realm.copyToRealmOrUpdate(itemStock);
                                realm.commitTransaction();
                            }
                            // This item is then recharged from its value before this product's
                            // charge, using the reduced count.
                            currentRemainingStock = currentRemainingStock - (int)(currentNumInBowl*productIngridientServer.getCount());
                            remainingStock.put(productIngridientServer.getItem().getId(),currentRemainingStock);
                            isOutOfStocks = true;
                        }

                        ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",productIngridientServer.getItem().getId()).findFirst();
                        if(itemStock == null){
                            itemStock = new ItemStock(productIngridientServer.getItem().getId(), productIngridientServer.getItem().getStock());
                        }
                        realm.beginTransaction();
                        // The reservation is set outright as server stock minus what remains
                        // rather than moved by a delta, so any earlier local value is replaced.
                        itemStock.setStockInBowl(productIngridientServer.getItem().getStock() - remainingStock.get(productIngridientServer.getItem().getId()));
                        realm.copyToRealmOrUpdate(itemStock);
                        realm.commitTransaction();
                    }

                    // proses free product
                    FreeProduct freeProductServer = productServer.getFreeProduct();
                    if(freeProductServer != null){
                        FreeProduct freeProductRealm = realm.where(Product.class).equalTo("id",productServer.getId()).findFirst().getFreeProduct();
                        if(freeProductRealm == null){
                            realm.beginTransaction();
                            freeProductRealm = productServer.getFreeProduct();
                            realm.copyToRealmOrUpdate(freeProductRealm);
                            realm.commitTransaction();
                        }
                        int numFreeProductIngridientFromServer = freeProductServer.getProductIngredient().size();
                        int buyAmount = Integer.parseInt(freeProductServer.getBuyAmount());
                        int getAmount = Integer.parseInt(freeProductServer.getGetAmount());
                        // The bonus comes from the possibly trimmed count: with buyAmount 2 and
                        // getAmount 1, a count cut from 5 to 3 gives a bonus of 1.
                        int currentFreeNumInBowl = (currentNumInBowl/buyAmount)*getAmount;
                        for (k = 0; k < numFreeProductIngridientFromServer; k++) {
                            ProductIngredient freeProductIngridientServer = freeProductServer.getProductIngredient().get(k);
                            int currentRemainingStock;
                            if(!remainingStock.containsKey(freeProductServer.getProductIngredient().get(k).getItem().getId())){
                                currentRemainingStock = freeProductIngridientServer.getItem().getStock();
                                remainingStock.put(freeProductIngridientServer.getItem().getId(),currentRemainingStock - (int)(freeProductIngridientServer.getCount()*currentFreeNumInBowl));
                            } else {

                                currentRemainingStock = remainingStock.get(freeProductIngridientServer.getItem().getId());
                                remainingStock.put(freeProductIngridientServer.getItem().getId(),currentRemainingStock - (int)(freeProductIngridientServer.getCount()*currentFreeNumInBowl));
                            }


                            // The same trimming is applied to the bonus count, refunding the free
                            // item's earlier ingredients.
                            if( remainingStock.get(freeProductIngridientServer.getItem().getId()) < 0){
                                int difference = (int)Math.ceil((-remainingStock.get(freeProductIngridientServer.getItem().getId()))/freeProductIngridientServer.getCount());
                                currentFreeNumInBowl = currentFreeNumInBowl - difference;
                                for (m = 0; m < k; m++) {
                                    int stock = remainingStock.get(freeProductServer.getProductIngredient().get(m).getItem().getId());
                                    remainingStock.put(freeProductServer.getProductIngredient().get(m).getItem().getId(),stock + (int)(difference*freeProductServer.getProductIngredient().get(m).getCount()));
                                    ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",freeProductServer.getProductIngredient().get(m).getItem().getId()).findFirst();
                                    if(itemStock == null){
                                        itemStock = new ItemStock(freeProductServer.getProductIngredient().get(m).getItem().getId(), freeProductServer.getProductIngredient().get(m).getItem().getStock());
                                    }
                                    realm.beginTransaction();
                                    itemStock.setStockInBowl(freeProductServer.getProductIngredient().get(m).getItem().getStock() - remainingStock.get(freeProductServer.getProductIngredient().get(m).getItem().getId()));
                                    realm.copyToRealmOrUpdate(itemStock);
                                    realm.commitTransaction();
                                }
                                // isOutOfStocks is not set inside this branch; a trimmed bonus is
                                // caught by the comparison with the stored bonus after the loop.
                                remainingStock.put(freeProductIngridientServer.getItem().getId(),currentRemainingStock - (int)(currentFreeNumInBowl*freeProductIngridientServer.getCount()));
                            }

                            ItemStock itemStock  = realm.where(ItemStock.class).equalTo("id",freeProductIngridientServer.getItem().getId()).findFirst();
                            if(itemStock == null){
                                itemStock = new ItemStock(freeProductIngridientServer.getItem().getId(), freeProductIngridientServer.getItem().getStock());
                            }
                            realm.beginTransaction();
                            itemStock.setStockInBowl(freeProductIngridientServer.getItem().getStock() - remainingStock.get(freeProductIngridientServer.getItem().getId()));
                            realm.copyToRealmOrUpdate(itemStock);
                            realm.commitTransaction();
                        }

                        // Any difference from the stored bonus, whether it was trimmed or has
                        // grown with a changed count, counts as out of stock.
                        if(currentFreeNumInBowl != freeProductRealm.getNumRealInBowl()){
                            isOutOfStocks = true;
                        }
                        realm.beginTransaction();
                        freeProductRealm.setNumRealInBowl(currentFreeNumInBowl);
                        realm.copyToRealmOrUpdate(freeProductRealm);
                        realm.commitTransaction();

                    }
                    realm.beginTransaction();
                    // The possibly reduced count is stored last, after the reservations for both
                    // the product and its bonus.
                    productRealm.setNumRealInBowl(currentNumInBowl);
                    realm.copyToRealmOrUpdate(productRealm);
                    realm.commitTransaction();
                    // The first matching server id ends the inner search, so later duplicates in
                    // the list are ignored.
                    break;
                }
            }
            // A stored product missing from the server list keeps its bowl count and reservations
            // untouched.
            if(!isFind){
                nextProcess = false;
            }
        }
        return new boolean[] {nextProcess, isOutOfStocks};
    }
}
