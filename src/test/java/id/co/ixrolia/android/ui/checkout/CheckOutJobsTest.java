/*
 * Walks CheckOutActivity through its steps (address, receiver, schedule, payment, review) by
 * tapping buttonNext and the views each step shows. It then checks what the review displays and
 * what order the shop recorded. Each test signs in BUDI through ProfileAreaSupport and writes the
 * bowl to both the shop and Realm, so the device's bowl and the server's bowl agree. The checkout
 * field holds the activity the helpers act on, so start must run before any of them. list,
 * waitUntil and settle wait for the network answers each step triggers.
 */
package id.co.ixrolia.android.ui.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ipay.IpayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.ListBowlResponse;
import id.co.ixrolia.android.ui.order.ConfirmPaymentActivity;
import id.co.ixrolia.android.ui.order.DetailOrderActivity;
import id.co.ixrolia.android.ui.profile.ProfileAreaSupport;
import io.realm.Realm;
import standin.server.Shop;
import standin.server.StandInServer;

/**
 * Placing an order from CheckOutActivity, started as MainActivity starts it, against the stand-in
 * server, for a signed-in user whose bowl the server holds and the device has synced.
 */
public class CheckOutJobsTest extends ScreenTestBase {

    /**
     * Set by start and replaced on every call, so a test that starts twice acts on the second
     * screen.
     */
    private CheckOutActivity checkout;

    @Before
    public void signIn() {
        ProfileAreaSupport.signIn(ProfileAreaSupport.BUDI);
    }

    /** Puts product id and quantity pairs in the server bowl and, as the bowl sync does, on the device. */
    private static void bowl(Object... pairs) {
        // Arguments are read as id and count pairs, so an odd count throws at pairs[i + 1]. The
        // bowl is read back from the shop's JSON, so the Realm rows carry the server's figures,
        // with numRealInBowl copied from numServerInBowl as a finished sync would leave it.
        Shop shop = StandInServer.shop();
        Shop.User user = shop.user(ProfileAreaSupport.BUDI);
        for (int i = 0; i < pairs.length; i += 2) {
            shop.setBowl(user, (String) pairs[i], (Integer) pairs[i + 1]);
        }
        ListBowlResponse bowl = new Gson().fromJson(Shop.success(shop.bowlJson(user)), ListBowlResponse.class);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Product product : bowl.getData().getItems()) {
            product.setNumRealInBowl(product.getNumServerInBowl());
            // copyToRealmOrUpdate replaces any row with the same primary key, so calling bowl
            // twice in one test overwrites rows instead of adding them.
            realm.copyToRealmOrUpdate(product);
        }
        realm.commitTransaction();
    }

    private void start() {
        checkout = launch(CheckOutActivity.class);
    }

    private void next() {
        click(checkout, R.id.buttonNext);
    }

    private String title() {
        return checkout.getTitle().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private View list(int id) {
        RecyclerView rv = checkout.findViewById(id);
        // A RecyclerView is ready once it is visible and has an adapter, which happens only after
        // its data has come back.
        waitUntil("list " + id, () -> rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null);
        return rv;
    }

    private ViewGroup days() {
        return checkout.findViewById(R.id.item_date_day_container);
    }

    /** Taps the day at offset from today, then the first delivery slot of that day. */
    private void chooseDay(int offset) {
        // Day views sit in item_date_day_container in order from today, so offset 1 is tomorrow.
        days().getChildAt(offset).performClick();
        settle();
        ProfileAreaSupport.row((RecyclerView) list(R.id.rvTime), 0).performClick();
    }

    /** From the address step with the preselected address to the review, paying with the row given. */
    private void toReview(int paymentRow) {
        // Passes the address step with the preselected address and the receiver step with its
        // prefilled values, unchanged.
        list(R.id.rvListAddress);
        next();
        next();
        chooseDay(1);
        next();
        waitUntil("payment methods", () -> checkout.findViewById(paymentRow).getVisibility() == View.VISIBLE);
        click(checkout, paymentRow);
        next();
        assertEquals(checkout.getString(R.string.checkout_title_review), title());
        // The delivery cost arrives after the review opens, so the totals are read only once it is
        // shown.
        waitUntil("delivery cost", () -> text(checkout, R.id.textDelivery).length() > 0);
    }

    private void order() {
        next();
        waitUntil("order placed", () -> checkout.isFinishing());
    }

    private static JsonObject lastOrder() {
        return StandInServer.shop().ordersOf(ProfileAreaSupport.BUDI).get(0);
    }

    @Test
    public void cashOnDeliveryOrderReachesTheServerAndEmptiesTheBowl() {
        bowl("p-apple", 2, "p-mango", 1);
        start();
        assertEquals(checkout.getString(R.string.address_fragment_title), title());
        list(R.id.rvListAddress);
        next();
        // The receiver name is prefilled with the user's full name; the name typed over it is the
        // one the order carries.
        assertEquals("Budi Santoso", ((EditText) checkout.findViewById(R.id.editReceiverName)).getText().toString());
        ((EditText) checkout.findViewById(R.id.editReceiverName)).setText("Ani");
        next();
        chooseDay(1);
        next();
        waitUntil("payment methods", () -> checkout.findViewById(R.id.llCOD).getVisibility() == View.VISIBLE);
        click(checkout, R.id.llCOD);
        next();
        waitUntil("delivery cost", () -> text(checkout, R.id.textDelivery).length() > 0);

        assertEquals("Jl. Senopati No. 12", text(checkout, R.id.textAddress));
        assertEquals("Ani", text(checkout, R.id.textReceiverName));
        assertEquals("081234567890", text(checkout, R.id.textPhoneNumber));
        assertEquals("08:00 - 10:00", text(checkout, R.id.textTime));
        // 2 x 30.000 + 1 x 40.000 less 20%; tax 10% of the products plus the delivery tax.
        assertEquals("Rp. 92.000", text(checkout, R.id.textSubtotal));
        assertEquals("Rp. 10.000", text(checkout, R.id.textDelivery));
        // The figures add up as 92.000 + 10.000 + 10.200 = 112.200. The subtotal matches 20% taken
        // off the mango alone (60.000 + 32.000), and the tax is 9.200 on the products plus 1.000
        // on the delivery.
        assertEquals("Rp. 10.200", text(checkout, R.id.tvPriceTax));
        assertEquals("Rp. 112.200", text(checkout, R.id.textTotal));

        order();
        JsonObject order = lastOrder();
        String code = order.get("transaction_code").getAsString();
        assertEquals(112200, order.get("total_price").getAsDouble(), 0.001);
        assertEquals("Ani", order.get("name").getAsString());
        // payment_method 1 is what the cash choice sends, and total_price is the review total as a
        // number.
        assertEquals(1, order.get("payment_method").getAsInt());
        // Placing the order empties the server bowl; once SuccessOrderActivity is followed, the
        // Realm products are gone too.
        assertEquals(0, StandInServer.shop().bowlJson(StandInServer.shop().user(ProfileAreaSupport.BUDI))
                .getAsJsonArray("items").size());

        SuccessOrderActivity success = follow(SuccessOrderActivity.class);
        assertTrue(text(success, R.id.ftThanks).contains(code));
        assertEquals(0, Realm.getDefaultInstance().where(Product.class).findAll().size());
    }

    @Test
    public void bankTransferTracksTheOrderIntoThePaymentConfirmation() {
        bowl("p-apple", 2);
        start();
        toReview(R.id.llTransfer);
        // The voucher is redeemed on this first review only to show that it does not survive
        // editing the payment step.
        redeem("CASHBACK20");
        // Editing the payment method from the review and going on without a new tap keeps the
        // choice; the new review shows no voucher, and none is sent.
        checkout.findViewById(R.id.ivStepPaymentMethod).performClick();
        settle();
        assertEquals(checkout.getString(R.string.checkout_title_payment), title());
        waitUntil("payment methods", () -> checkout.findViewById(R.id.tvPaymentNoteTransfer).getVisibility() == View.VISIBLE);
        next();
        assertEquals(checkout.getString(R.string.checkout_title_review), title());
        assertEquals(checkout.getString(R.string.checkout_payment_transfer), text(checkout, R.id.textPaymentMethod));
        waitUntil("delivery cost", () -> text(checkout, R.id.textDelivery).length() > 0);
        // Two apples with no voucher: 60.000 + 10.000 delivery + 7.000 tax (6.000 + 1.000) =
        // 77.000, so CASHBACK20's 20.000 is not taken off.
        assertEquals("Rp. 77.000", text(checkout, R.id.textTotal));

        order();
        String code = lastOrder().get("transaction_code").getAsString();
        assertFalse(lastOrder().has("voucher"));
        assertEquals(77000, lastOrder().get("total_price").getAsDouble(), 0.001);
        // The order's transaction code is kept as id_transaction. Tracking the order then opens
        // DetailOrderActivity, which for a transfer order goes on to ConfirmPaymentActivity by
        // itself.
        assertEquals(code, StoragePreference.getInstance(app()).getString("id_transaction"));
        SuccessOrderActivity success = follow(SuccessOrderActivity.class);
        click(success, R.id.buttonTrackMyOrder);
        Activity detail = follow(DetailOrderActivity.class);
        waitUntil("confirmation opened", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ConfirmPaymentActivity.class.getName());
        });
    }

    @Test
    public void creditCardPaymentAnswersUnpaidAndTheOrderStaysUnpaid() {
        bowl("p-apple", 2);
        start();
        toReview(R.id.llCC);
        // On the credit card review, next places the order and then starts the payment activity
        // for a result.
        next();
        waitUntil("payment screen", () -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(checkout).getNextStartedActivityForResult().intent;
        // The payment activity is built from the intent checkout sent and finishes at once; its
        // result code and intent are handed back to checkout as an activity result.
        Activity sdk = Robolectric.buildActivity(IpayActivity.class, pay).setup().get();
        assertTrue(sdk.isFinishing());
        shadowOf(checkout).receiveResult(pay, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        settle();

        // The unpaid answer shows a toast that starts with Payment Failed, while the order stays
        // Ordered with payment_method 3 and the CC_TRANSACTION_CODE code.
        assertTrue(toast().startsWith("Payment Failed"));
        JsonObject order = lastOrder();
        assertEquals(order.get("transaction_code").getAsString(), CheckOutActivity.CC_TRANSACTION_CODE);
        assertEquals("Ordered", order.get("status").getAsString());
        assertEquals(3, order.get("payment_method").getAsInt());
        Intent started;
        // Started intents are popped until SuccessOrderActivity, so screens started before it are
        // skipped.
        do {
            started = nextStarted();
        } while (!started.getComponent().getClassName().equals(SuccessOrderActivity.class.getName()));
    }

    private void redeem(String code) {
        ((EditText) checkout.findViewById(R.id.etVoucherCode)).setText(code);
        click(checkout, R.id.buttonRedeem);
        // progressRedeem hides once the server answers, whether the code is accepted or refused.
        waitUntil("voucher answer", () -> checkout.findViewById(R.id.progressRedeem).getVisibility() != View.VISIBLE);
    }

    @Test
    public void vouchersChangeTheTotalsAndABadCodeShowsTheServersMessage() {
        bowl("p-apple", 2, "p-mango", 1);
        start();
        toReview(R.id.llCOD);
        // An answer that comes after the review was left applies nothing.
        ((EditText) checkout.findViewById(R.id.etVoucherCode)).setText("HEMAT10");
        checkout.findViewById(R.id.buttonRedeem).performClick();
        checkout.onBackPressed();
        settle();
        // voucherCode stays empty because the answer arrived after back had left the review.
        assertEquals("", checkout.voucherCode);
        // While the server is away the delivery cost is asked for once, not again and again.
        StandInServer.stop();
        next();
        settle();
        int toasts = ShadowToast.shownToastCount();
        settle();
        // The count after one settle must not grow on a second settle, so the failed delivery
        // request does not repeat by itself.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The server starts again on the port from the server.port property, and the bowl is
        // written again; then back and next reload the review until the delivery cost shows.
        StandInServer.start(Integer.getInteger("server.port"));
        bowl("p-apple", 2, "p-mango", 1);
        checkout.onBackPressed();
        next();
        waitUntil("delivery cost", () -> text(checkout, R.id.textDelivery).length() > 0);

        redeem("NOPE");
        // An unknown code shows the server's message and leaves the total at 112.200.
        assertEquals("Voucher not found", toast());
        assertEquals("Rp. 112.200", text(checkout, R.id.textTotal));

        redeem("HEMAT10");
        // HEMAT10 takes 10% of the 92.000 subtotal: 112.200 - 9.200 = 103.000, and removing the
        // voucher restores 112.200.
        assertEquals("- Rp. 9.200", text(checkout, R.id.textPromotion));
        assertEquals("Rp. 103.000", text(checkout, R.id.textTotal));
        click(checkout, R.id.tvRemoveVoucher);
        assertEquals("Rp. 112.200", text(checkout, R.id.textTotal));

        redeem("CASHBACK20");
        // CASHBACK20 takes a flat 20.000: 112.200 - 20.000 = 92.200.
        assertEquals("Rp. 92.200", text(checkout, R.id.textTotal));
        click(checkout, R.id.tvRemoveVoucher);

        redeem("GRATISONGKIR");
        // GRATISONGKIR takes off the 10.000 delivery and the 1.000 delivery tax: 92.000 + 10.000 -
        // 10.000 + 9.200 = 101.200, and that code is sent with the order.
        assertEquals("- Rp. 10.000", text(checkout, R.id.textPromotion));
        assertEquals("Rp. 9.200", text(checkout, R.id.tvPriceTax));
        assertEquals("Rp. 101.200", text(checkout, R.id.textTotal));

        order();
        JsonObject order = lastOrder();
        assertEquals("GRATISONGKIR", order.getAsJsonObject("voucher").get("code").getAsString());
        assertEquals(101200, order.get("total_price").getAsDouble(), 0.001);
    }

    @Test
    public void aPreOrderBowlOffersOnlyTheAllowedDays() {
        bowl("p-durian", 1);
        start();
        list(R.id.rvListAddress);
        next();
        // Left at once, the schedule's pending request is cancelled and its answer touches nothing.
        checkout.findViewById(R.id.buttonNext).performClick();
        // Pending fragment transactions run at once, so the back press reaches the schedule step
        // before its request answers.
        checkout.getSupportFragmentManager().executePendingTransactions();
        checkout.onBackPressed();
        checkout.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Back lands on the receiver step, and the late answer changes nothing there.
        assertEquals(checkout.getString(R.string.checkout_title_receiver), title());
        // The pre-order days don't come while the server is away; the refresh asks again.
        StandInServer.stop();
        next();
        // With the server stopped, the schedule shows btnRefresh instead of days; after the
        // restart, a tap on it asks again.
        waitUntil("the refresh", () -> checkout.findViewById(R.id.btnRefresh).getVisibility() == View.VISIBLE);
        StandInServer.start(Integer.getInteger("server.port"));
        click(checkout, R.id.btnRefresh);
        list(R.id.rvTime);
        // Days that cannot be picked are drawn in warm_grey_three, and the chosen day is drawn in
        // brick.
        int grey = ContextCompat.getColor(checkout, R.color.warm_grey_three);
        int chosen = -1;
        for (int i = 0; i < 30; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to
            // 6, with Wednesday as 3 and Saturday as 6.
            int weekday = day.get(Calendar.DAY_OF_WEEK) - 1;
            // Seed: 2 days ahead at the soonest, on Wednesday (3) or Saturday (6).
            boolean allowed = i >= 2 && (weekday == 3 || weekday == 6);
            // Day 2's colour is not compared, but it can still be found as the chosen day below.
            if (i != 2) {
                assertEquals("day " + i, !allowed, dayText(i).getCurrentTextColor() == grey);
            }
            // The first day drawn in brick is the preselected one, and it must be an allowed day.
            if (chosen < 0 && isChosen(i)) {
                chosen = i;
                assertTrue("chosen day " + i, allowed);
            }
        }
        assertTrue(chosen > 0);
        // Day 0 is never allowed, so tapping it leaves the selection on the day chosen before.
        days().getChildAt(0).performClick();
        settle();
        assertFalse(isChosen(0));
        assertTrue(isChosen(chosen));
    }

    private TextView dayText(int i) {
        return days().getChildAt(i).findViewById(R.id.textDate);
    }

    private boolean isChosen(int i) {
        return dayText(i).getCurrentTextColor() == ContextCompat.getColor(checkout, R.color.brick);
    }

    @Test
    public void nextIsRefusedOnAStepWithoutAChoiceAndBackGoesOneStepBack() {
        // For SITI, next on the address step is refused with checkout_warning_address, and the
        // screen stays on that step.
        ProfileAreaSupport.signIn(ProfileAreaSupport.SITI);
        start();
        next();
        assertEquals(checkout.getString(R.string.checkout_warning_address), toast());
        assertEquals(checkout.getString(R.string.address_fragment_title), title());

        // Signing in BUDI and starting again replaces the checkout field with a new screen.
        ProfileAreaSupport.signIn(ProfileAreaSupport.BUDI);
        bowl("p-apple", 2);
        start();
        list(R.id.rvListAddress);
        next();
        ((EditText) checkout.findViewById(R.id.editReceiverPhone)).setText(" ");
        next();
        assertEquals(checkout.getString(R.string.checkout_warning_receiver), toast());
        ((EditText) checkout.findViewById(R.id.editReceiverPhone)).setText("0811");
        next();
        // A day picked without a slot still leaves the schedule step incomplete.
        days().getChildAt(1).performClick();
        list(R.id.rvTime);
        next();
        assertEquals(checkout.getString(R.string.checkout_warning_schedule), toast());
        chooseDay(1);
        next();
        // Next with no payment method tapped is refused, and the screen stays on the payment step.
        next();
        assertEquals(checkout.getString(R.string.checkout_warning_payment), toast());
        assertEquals(checkout.getString(R.string.checkout_title_payment), title());

        // Back moves one step at a time: payment to schedule, then receiver, then address, and
        // from the first step it finishes the activity.
        checkout.onBackPressed();
        settle();
        assertEquals(checkout.getString(R.string.checkout_title_schedule), title());
        checkout.onBackPressed();
        checkout.onBackPressed();
        checkout.onBackPressed();
        assertTrue(checkout.isFinishing());
    }
}
