/*
 * Drives the bowl through the real screens. BowlTest adds products from MainActivity's grid, from
 * the bowl screen opened from its menu and from a ProductActivity detail, then checks the count
 * badge, each bowl line and the nav total after every change. A settle() follows each step so the
 * screen has caught up before the next assertion reads it. Rows are fetched again after a change
 * instead of being reused. The grid positions (2 banana, 6 orange, 0 papaya, 1 melon) depend on
 * the seeded catalogue order, which the name assertions pin down.
 */
package id.co.ixrolia.android.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: the bowl, filled from the home grid and from a product's detail.
 */
public class BowlTest extends ScreenTestBase {

    /**
     * Reads the nav total text, which the assertions compare against the nav_bowl_total string
     * formatted with a rupiah amount.
     */
    private static String total(android.app.Activity activity) {
        return text(activity, R.id.tvTotal);
    }

    @Test
    public void bowlFollowsAddsChangesAndSwipes() throws Exception {
        MainActivity main = launch(MainActivity.class);
        View banana = row(main, R.id.rv_item, 2);
        assertEquals("Cavendish Banana", text(banana, R.id.tv_product_name));
        banana.findViewById(R.id.tv_add_to_cart).performClick();
        settle();
        // The row is looked up again after the add, since the add can rebind the grid row. Two
        // bananas give Rp. 40.000, so one costs Rp. 20.000.
        row(main, R.id.rv_item, 2).findViewById(R.id.tv_increase).performClick();
        settle();
        assertEquals("2", badge(main));
        assertEquals(main.getString(R.string.nav_bowl_total, "Rp. 40.000"), total(main));

        shadowOf(main).clickMenuItem(R.id.action_bowl);
        settle();
        View line = row(main, R.id.rvBowl, 0);
        assertEquals("Cavendish Banana", text(line, R.id.tvProductName));
        // Lowering the banana line from 2 to 1 must reach both the line's count and the badge.
        line.findViewById(R.id.imgDecrease).performClick();
        settle();
        assertEquals("1", text(row(main, R.id.rvBowl, 0), R.id.tvNum));
        assertEquals("1", badge(main));

        click(main, R.id.textClose);
        // Buy 2 get 1: the second orange earns a free one.
        View orange = row(main, R.id.rv_item, 6);
        assertEquals("Mandarin Orange", text(orange, R.id.tv_product_name));
        orange.findViewById(R.id.tv_add_to_cart).performClick();
        settle();
        row(main, R.id.rv_item, 6).findViewById(R.id.tv_increase).performClick();
        settle();
        shadowOf(main).clickMenuItem(R.id.action_bowl);
        settle();
        // There are two bowl lines: the banana at 0 and the oranges at 1, with the free orange
        // shown in its own part of the oranges' line. The total of Rp. 70.000 is one banana (Rp.
        // 20.000) plus two paid oranges, so the free one adds nothing and each orange costs Rp.
        // 25.000.
        assertEquals(2, count(main, R.id.rvBowl));
        View oranges = row(main, R.id.rvBowl, 1);
        assertEquals(View.VISIBLE, oranges.findViewById(R.id.llFreeProduct).getVisibility());
        assertEquals("1", text(oranges, R.id.tvNum2));
        assertEquals(main.getString(R.string.nav_bowl_total, "Rp. 70.000"), total(main));

        // Swiping the banana line removes it whole. The badge drops to the two paid oranges (the
        // free one is not counted) and the total drops to Rp. 50.000.
        swipeLeft(main, R.id.rvBowl, 0);
        assertEquals(1, count(main, R.id.rvBowl));
        assertEquals("2", badge(main));
        assertEquals(main.getString(R.string.nav_bowl_total, "Rp. 50.000"), total(main));

        // The papaya has no weight; once it leaves, its row shows the oranges' weight.
        click(main, R.id.textClose);
        View papaya = row(main, R.id.rv_item, 0);
        assertEquals("California Papaya", text(papaya, R.id.tv_product_name));
        papaya.findViewById(R.id.tv_add_to_cart).performClick();
        settle();
        shadowOf(main).clickMenuItem(R.id.action_bowl);
        settle();
        assertEquals(View.INVISIBLE, row(main, R.id.rvBowl, 0).findViewById(R.id.tvWeight).getVisibility());
        row(main, R.id.rvBowl, 0).findViewById(R.id.imgDecrease).performClick();
        settle();
        assertEquals(1, count(main, R.id.rvBowl));
        assertEquals(View.VISIBLE, row(main, R.id.rvBowl, 0).findViewById(R.id.tvWeight).getVisibility());
        assertEquals("1000 g (8 pack)", text(row(main, R.id.rvBowl, 0), R.id.tvWeight));
    }

    @Test
    public void detailAddsUntilTheStockRunsOut() throws Exception {
        MainActivity main = launch(MainActivity.class);
        row(main, R.id.rv_item, 1).performClick();
        ProductActivity melon = follow(ProductActivity.class);
        waitUntil("the detail", () -> "Golden Melon".equals(text(melon, R.id.tvName)));

        // One add and seven increases make 8. The ninth increase is refused with the stock toast
        // and leaves 8, and 8 × Rp. 45.000 gives the Rp. 360.000 total.
        melon.findViewById(R.id.tvAddToCart).performClick();
        for (int i = 0; i < 7; i++) {
            melon.findViewById(R.id.tvIncrease).performClick();
        }
        settle();
        assertEquals("8", text(melon, R.id.tvQty));
        assertEquals("8", badge(melon));
        melon.findViewById(R.id.tvIncrease).performClick();
        assertEquals(melon.getString(R.string.product_adapter_toast_stock_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals("8", text(melon, R.id.tvQty));
        assertEquals(melon.getString(R.string.nav_bowl_total, "Rp. 360.000"), total(melon));
    }
}
