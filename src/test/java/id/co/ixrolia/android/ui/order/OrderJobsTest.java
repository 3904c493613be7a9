/*
 * Tests the order list, the order detail and payment confirmation against StandInServer, with
 * orders placed through ProfileAreaSupport. Each test starts the server and signs in as BUDI, and
 * the server is stopped afterwards. The detail helper builds an Order holding only its transaction
 * code and opens DetailOrderActivity with the isBankTransfer flag. The tests rely on reloads from
 * pause and resume, and on the id_transaction preference that makes the confirmation open by
 * itself only once.
 */
package id.co.ixrolia.android.ui.order;

import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.BUDI;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.SITI;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.next;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.placeOrder;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.row;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.shown;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.signIn;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.startServer;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.statusOf;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.Order;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Every test begins with a running server and BUDI signed in, and none shares orders with
     * another.
     */
    @Before
    public void setUp() {
        startServer();
        signIn(BUDI);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the transaction code is set, so everything else shown must come from the server. The
     * activity is run through setup to the resumed state.
     */
    private static ActivityController<DetailOrderActivity> detail(String code, boolean bankTransfer) {
        Order order = new Order();
        order.setTransactionCode(code);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOrderActivity.class)
                .putExtra("order", order).putExtra("isBankTransfer", bankTransfer);
        return Robolectric.buildActivity(DetailOrderActivity.class, intent).setup();
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndOpensTheDetail() {
        // The call takes the user, a number and product ids each followed by a quantity. This one
        // has 2 apples, 2 oranges and 3 carrots.
        String code = placeOrder(BUDI, 1, "p-apple", 2, "p-orange", 2, "p-carrot", 3);
        ListOrderActivity list = Robolectric.buildActivity(ListOrderActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvListOrder);
        waitUntil(() -> shown(rv));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Ordered", ((TextView) row(rv, 0).findViewById(R.id.ftStatus)).getText().toString());
        assertEquals("08:00 - 10:00", ((TextView) row(rv, 0).findViewById(R.id.ftTime)).getText().toString());

        row(rv, 0).performClick();
        DetailOrderActivity detail = next(list, DetailOrderActivity.class).get();
        // The detail loads after start, so the status is read only once it is filled.
        waitUntil(() -> text(detail, R.id.tvStatus).length() > 0);
        assertEquals("Ordered", text(detail, R.id.tvStatus));
        assertTrue(text(detail, R.id.tvOrderId).endsWith(code));
        assertEquals("Rp. 142.400", text(detail, R.id.textSubtotal));
        assertEquals(detail.getResources().getStringArray(R.array.payment_method)[0], text(detail, R.id.tvBankTransfer));
        // Only the first step, order received, has a time and a background. The picking step has
        // neither.
        assertFalse(text(detail, R.id.tvTimeOrderReceived).isEmpty());
        assertTrue(text(detail, R.id.tvTimePickingFruits).isEmpty());
        assertNotNull(detail.findViewById(R.id.ivOrderReceived).getBackground());
        assertNull(detail.findViewById(R.id.ivPickingFruits).getBackground());
        // two oranges, buy 2 get 1: the order's free orange shows
        View orange = row(detail.findViewById(R.id.rvProduct), 1);
        assertTrue(shown(orange.findViewById(R.id.llFreeProduct)));
        assertEquals("1", ((TextView) orange.findViewById(R.id.tvNum2)).getText().toString());
        // carrots at 10% off: the line's unit price is the one charged
        View carrots = row(detail.findViewById(R.id.rvProduct), 2);
        // The unit price is the discounted 10.800, and 3 x 10.800 = 32.400.
        assertEquals("3 x Rp. 10.800", ((TextView) carrots.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Rp. 32.400", ((TextView) carrots.findViewById(R.id.tvNumPrice)).getText().toString());

        // SITI has no orders, so the empty text shows and the list is hidden.
        signIn(SITI);
        ListOrderActivity empty = Robolectric.buildActivity(ListOrderActivity.class).setup().get();
        waitUntil(() -> shown(empty.findViewById(R.id.textNoOrder)));
        assertFalse(shown(empty.findViewById(R.id.rvListOrder)));
    }

    @Test
    public void confirmingABankTransferSetsTheOrderWaitingConfirmation() {
        String code = placeOrder(BUDI, 2, "p-apple", 2);
        // With isBankTransfer false the confirmation doesn't open by itself. The confirm button
        // shows and the status is hidden.
        ActivityController<DetailOrderActivity> controller = detail(code, false);
        DetailOrderActivity detail = controller.get();
        waitUntil(() -> shown(detail.findViewById(R.id.btnConfirmPayment)));
        assertFalse(shown(detail.findViewById(R.id.tvStatus)));

        detail.findViewById(R.id.btnConfirmPayment).performClick();
        ConfirmPaymentActivity confirm = next(detail, ConfirmPaymentActivity.class).get();
        assertTrue(text(confirm, R.id.tvOrderCode).endsWith(code));
        // Confirm is clicked only after the bank details have loaded.
        waitUntil(() -> text(confirm, R.id.tvPaymentDetail).contains("BCA 123-456-7890"));
        confirm.findViewById(R.id.buttonConfirm).performClick();
        waitUntil(confirm::isFinishing);
        assertEquals("Waiting Confirmation", statusOf(code));

        // Pause and resume reload the order. Now it has the waiting-confirmation status and no
        // confirm button.
        controller.pause().resume();
        waitUntil(() -> shown(detail.findViewById(R.id.tvStatus)));
        assertEquals(detail.getString(R.string.activity_detail_order_text_waiting_confirmation), text(detail, R.id.tvStatus));
        assertFalse(shown(detail.findViewById(R.id.btnConfirmPayment)));
    }

    @Test
    public void afterCheckoutTheConfirmationOpensByItselfOnce() {
        String code = placeOrder(BUDI, 2, "p-apple", 2);
        // The stored transaction code marks the order as just checked out. With isBankTransfer
        // true, the detail opens the confirmation itself with its first-time text.
        StoragePreference.getInstance(RuntimeEnvironment.getApplication()).storeString("id_transaction", code);
        ActivityController<DetailOrderActivity> controller = detail(code, true);
        DetailOrderActivity detail = controller.get();
        waitUntil(() -> shown(detail.findViewById(R.id.btnConfirmPayment)));
        ConfirmPaymentActivity confirm = next(detail, ConfirmPaymentActivity.class).get();
        assertTrue(shown(confirm.findViewById(R.id.tvFirstTime)));

        // The stored code is emptied once used, so a later load finds nothing to act on.
        assertEquals("", StoragePreference.getInstance(detail).getString("id_transaction"));
        ((TextView) detail.findViewById(R.id.tvName)).setText("");
        controller.pause().resume();
        waitUntil(() -> text(detail, R.id.tvName).length() > 0);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
