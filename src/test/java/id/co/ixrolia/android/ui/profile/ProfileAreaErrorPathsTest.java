/*
 * Checks how the profile, order list, promotion list, order detail, payment confirmation and
 * profile edit screens behave when the StandInServer is unreachable or refuses a call. Each test
 * starts the server and signs in Budi. Stopping and starting the server mid-test switches between
 * the failing and answering states, and the screens are driven through their refresh buttons and
 * through pause and resume. A refused call must show the server's own message and leave both the
 * screen and the stored data as they were.
 */
package id.co.ixrolia.android.ui.profile;

import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.BUDI;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.dialogMessage;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.placeOrder;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.shown;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.signIn;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.startServer;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.statusOf;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.tapDialog;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.Order;
import id.co.ixrolia.android.ui.order.ConfirmPaymentActivity;
import id.co.ixrolia.android.ui.order.DetailOrderActivity;
import id.co.ixrolia.android.ui.order.ListOrderActivity;
import id.co.ixrolia.android.ui.promotion.ListPromotionActivity;
import standin.server.StandInServer;

/** What the profile, order and promotion screens do when a call fails or is refused. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAreaErrorPathsTest {
    /**
     * The toast text the screens show when the server cannot be reached.
     */
    private static final String NO_CONNECTION = "Failed to connect, please check your connection";

    @Before
    public void setUp() {
        startServer();
        signIn(BUDI);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Builds and sets up a screen with no intent extras, for screens that load everything
     * themselves.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Wraps an Order holding only a transaction code into the intent's "order" extra, which the
     * order screens use to ask the server for that order.
     */
    private static Intent withOrder(Class<?> screen, String code) {
        Order order = new Order();
        order.setTransactionCode(code);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order", order);
    }

    @Test
    public void failedLoadsOfferRefreshAndCachedAddressesStay() {
        // The server is stopped before any screen starts, so each screen's first load fails.
        StandInServer.stop();
        ListOrderActivity orders = start(ListOrderActivity.class);
        ListPromotionActivity promotions = start(ListPromotionActivity.class);
        ActivityController<ProfileActivity> profileController = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = profileController.get();
        waitUntil(() -> shown(orders.findViewById(R.id.btnRefresh)) && shown(promotions.findViewById(R.id.btnRefresh))
                && shown(profile.findViewById(R.id.btnRefresh)));
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        // A failed load is told apart from an empty one: the orders screen shows its refresh
        // button, not its no-order text.
        assertFalse(shown(orders.findViewById(R.id.textNoOrder)));

        // With the server back, each refresh button reloads its screen. Budi's orders come back
        // empty, the promotions fill their list and the address list shows, and the refresh button
        // hides again.
        startServer();
        orders.findViewById(R.id.btnRefresh).performClick();
        promotions.findViewById(R.id.btnRefresh).performClick();
        profile.findViewById(R.id.btnRefresh).performClick();
        RecyclerView addresses = profile.findViewById(R.id.rvListAddress);
        waitUntil(() -> shown(orders.findViewById(R.id.textNoOrder)) && shown(promotions.findViewById(R.id.rvListPromotion))
                && shown(addresses));
        assertFalse(shown(orders.findViewById(R.id.btnRefresh)));

        StandInServer.stop();
        // A second failure after a good load keeps the cached address list with its one row and
        // shows no refresh button once the progress bar has gone.
        profileController.pause().resume();
        waitUntil(() -> !shown(profile.findViewById(R.id.pbListAddress)));
        assertTrue(shown(addresses));
        assertEquals(1, addresses.getAdapter().getItemCount());
        assertFalse(shown(profile.findViewById(R.id.btnRefresh)));
    }

    @Test
    public void refusedCallsShowTheServersMessage() {
        DetailOrderActivity detail = Robolectric.buildActivity(DetailOrderActivity.class,
                withOrder(DetailOrderActivity.class, "IXR0000000000")).setup().get();
        // The unknown code makes the server refuse the detail. Its message reaches the dialog, and
        // the negative button closes the screen.
        waitUntil(() -> dialogMessage().contains("Order not found"));
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(detail.isFinishing());

        // A fresh order of two p-apple with payment method 2 is moved to "Waiting Confirmation", a
        // status in which confirming a transfer is refused.
        String code = placeOrder(BUDI, 2, "p-apple", 2);
        StandInServer.shop().setOrderStatus(code, "Waiting Confirmation", 0);
        ConfirmPaymentActivity confirm = Robolectric.buildActivity(ConfirmPaymentActivity.class,
                withOrder(ConfirmPaymentActivity.class, code)).setup().get();
        confirm.findViewById(R.id.buttonConfirm).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This order does not wait for a transfer", ShadowToast.getTextOfLatestToast());
        // After the refusal, the confirm screen stays open with its button shown again, and the
        // server keeps the order's status.
        assertFalse(confirm.isFinishing());
        assertTrue(shown(confirm.findViewById(R.id.buttonConfirm)));
        assertEquals("Waiting Confirmation", statusOf(code));

        // Overwriting the stored token makes the next save from EditProfileActivity come back as
        // an ended session.
        StoragePreference.getInstance(confirm).storeString("user_token", "expired");
        EditProfileActivity edit = start(EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.etPhoneNumber)).setText("0811000333");
        edit.findViewById(R.id.buttonSave).performClick();
        waitUntil(() -> shown(edit.findViewById(R.id.buttonSave)));
        assertEquals("Your session has ended, please sign in again", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The refused save leaves the stored phone at the value signIn wrote, not the number typed
        // into the form.
        assertEquals("081234567890", StoragePreference.getInstance(edit).getString("user_phone_number"));
    }
}
