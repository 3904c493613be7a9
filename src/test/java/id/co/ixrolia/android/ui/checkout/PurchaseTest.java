/*
 * Walks a new user's purchase end to end against StandInServer. The test fills the bowl with two
 * mangoes while signed out, then is sent to sign-in by the checkout. After sign-in, the queued
 * bowl sync is run so the server holds the bowl. It then steps through address, delivery day and
 * time, cash payment and review, and checks the server's order, the thanks text and the one row in
 * My orders. Each screen is reached with follow, which takes the activity the previous step
 * started, so the steps must run in this order.
 */
package id.co.ixrolia.android.ui.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.service.SyncBowlService;
import id.co.ixrolia.android.ui.authentication.AuthenticationActivity;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.ui.order.ListOrderActivity;
import id.co.ixrolia.android.ui.profile.ProfileAreaSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Job 10: the whole purchase as a new user makes it, from the home grid to My orders.
 */
public class PurchaseTest extends ScreenTestBase {

    /** Runs the bowl sync the app asked for, as the device does, until it stops itself. */
    private static void runBowlSync() {
        // Each getNextStartedService call removes one intent, so the loop always empties the
        // queue. Only the first SyncBowlService intent is run; later ones are dropped without
        // running.
        Intent intent;
        boolean ran = false;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!ran && intent.getComponent().getClassName().equals(SyncBowlService.class.getName())) {
                // The service is created and given one start command, with flags 0 and start id 1.
                // The wait ends when it calls stopSelf, so the sync's network work has finished.
                SyncBowlService sync = Robolectric.buildService(SyncBowlService.class, intent).create()
                        .startCommand(0, 1).get();
                waitUntil("the bowl sync", () -> shadowOf(sync).isStoppedBySelf());
                ran = true;
            }
        }
    }

    private static void checkoutFromTheDrawer(MainActivity main) {
        // The bowl menu item opens the drawer's bowl panel. settle lets that layout run before
        // navCheckOut can be clicked.
        shadowOf(main).clickMenuItem(R.id.action_bowl);
        settle();
        click(main, R.id.navCheckOut);
    }

    @Test
    public void browseFillTheBowlSignInPayCashAndFindTheOrder() {
        MainActivity main = launch(MainActivity.class);
        // Position 5 of the first category's grid is the mango. Add puts one in the bowl and
        // increase makes it two, which is the count later checked on the server.
        View mango = row(main, R.id.rv_item, 5);
        assertEquals("Harum Manis Mango", text(mango, R.id.tv_product_name));
        mango.findViewById(R.id.tv_add_to_cart).performClick();
        row(main, R.id.rv_item, 5).findViewById(R.id.tv_increase).performClick();
        settle();
        checkoutFromTheDrawer(main);
        // Signed out, the checkout shows this toast and finishes main, which leaves
        // AuthenticationActivity as the next started activity.
        assertEquals("Please login", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        AuthenticationActivity auth = follow(AuthenticationActivity.class);
        ((EditText) auth.findViewById(R.id.et_email)).setText("budi@example.com");
        ((EditText) auth.findViewById(R.id.et_password)).setText("rahasia123");
        click(auth, R.id.btn_login);
        // peekNextStartedActivity leaves the intent queued, so follow can still take the new
        // MainActivity.
        waitUntil("sign-in", () -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        main = follow(MainActivity.class);
        // The bowl filled while signed out reaches the server only through this sync. The next
        // wait needs the mango count there to be 2.
        runBowlSync();
        waitUntil("the bowl on the server", () ->
                Integer.valueOf(2).equals(StandInServer.shop().user(ProfileAreaSupport.BUDI).bowl.get("p-mango")));

        checkoutFromTheDrawer(main);
        CheckOutActivity checkout = follow(CheckOutActivity.class);
        // Address row 0 is only fetched, so its list has loaded before Next is clicked.
        ProfileAreaSupport.row(checkout.findViewById(R.id.rvListAddress), 0);
        click(checkout, R.id.buttonNext);
        click(checkout, R.id.buttonNext);
        ((android.view.ViewGroup) checkout.findViewById(R.id.item_date_day_container)).getChildAt(1).performClick();
        settle();
        ProfileAreaSupport.row(checkout.findViewById(R.id.rvTime), 0).performClick();
        click(checkout, R.id.buttonNext);
        waitUntil("payment methods", () -> checkout.findViewById(R.id.llCOD).getVisibility() == View.VISIBLE);
        // COD is the cash choice, which the order stores as payment_method 1.
        click(checkout, R.id.llCOD);
        click(checkout, R.id.buttonNext);
        waitUntil("the review", () -> text(checkout, R.id.textDelivery).length() > 0);
        click(checkout, R.id.buttonNext);
        waitUntil("the order", checkout::isFinishing);

        // Index 0 is the only order this user has at this point.
        JsonObject order = StandInServer.shop().ordersOf(ProfileAreaSupport.BUDI).get(0);
        String code = order.get("transaction_code").getAsString();
        assertEquals(1, order.get("payment_method").getAsInt());
        SuccessOrderActivity success = follow(SuccessOrderActivity.class);
        assertTrue(text(success, R.id.ftThanks).contains(code));

        // main is the MainActivity opened after sign-in, so its drawer is still usable here.
        click(main, R.id.nav_my_order);
        ListOrderActivity orders = follow(ListOrderActivity.class);
        waitUntil("my orders", () -> count(orders, R.id.rvListOrder) == 1);
    }
}
