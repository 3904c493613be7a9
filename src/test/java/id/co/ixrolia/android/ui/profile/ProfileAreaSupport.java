/*
 * Shared steps for the profile, order and promotion tests: starting the StandInServer, writing a
 * seeded user's session into StoragePreference, placing orders directly on the server's shop, and
 * driving Robolectric screens and dialogs. waitUntil is how these tests wait: it runs the main
 * looper in small steps while real time passes, since the app's HTTP replies are handled there.
 * next() and tapDialog() act on the last started activity and the last shown dialog, so they must
 * be called right after the step that produced them.
 */
package id.co.ixrolia.android.ui.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import id.co.ixrolia.android.data.StoragePreference;
import standin.server.Shop;
import standin.server.StandInServer;

/** Shared steps of the profile, order and promotion screen tests. */
public final class ProfileAreaSupport {
    /** Budi, a seeded user with one address. */
    public static final String BUDI = "8d4c2f7e-0001-4a5b-9c3d-5e6f7a8b9c01";
    /** Siti, a seeded user with no address and no order. */
    public static final String SITI = "8d4c2f7e-0002-4a5b-9c3d-5e6f7a8b9c02";

    private ProfileAreaSupport() {
    }

    /**
     * The port comes from the server.port system property; if the property is missing, parseInt
     * throws before the server starts.
     */
    public static void startServer() {
        StandInServer.start(Integer.parseInt(System.getProperty("server.port")));
    }

    /** Stores the seeded user's session and profile as signing in does. */
    public static void signIn(String uuid) {
        // Writes the preference keys that signing in stores, taking each value from the server's
        // seeded user record, so screens start signed in without passing through sign-in.
        Shop.User u = StandInServer.shop().user(uuid);
        StoragePreference p = StoragePreference.getInstance(RuntimeEnvironment.getApplication());
        p.storeBoolean("is_login", true);
        p.storeString("user_uuid", u.uuid);
        p.storeString("user_token", u.token);
        p.storeString("user_name", u.firstName);
        p.storeString("user_last_name", u.lastName);
        p.storeString("user_email", u.email);
        p.storeString("user_phone_number", u.phone);
    }

    /** Places an order of the user from a bowl of product id and quantity pairs, for tomorrow 08:00-10:00. */
    public static String placeOrder(String uuid, int paymentMethod, Object... bowl) {
        Shop shop = StandInServer.shop();
        Shop.User user = shop.user(uuid);
        // The bowl is read in pairs, id then quantity: placeOrder(BUDI, 2, "p-apple", 2) sets
        // p-apple to 2. An odd length or wrong types throw before the order is placed.
        for (int i = 0; i < bowl.length; i += 2) {
            shop.setBowl(user, (String) bowl[i], (Integer) bowl[i + 1]);
        }
        Map<String, String> p = new HashMap<>();
        // Address 1 and time slot 1 are fixed, and the delivery date is tomorrow in yyyy-MM-dd
        // form from LocalDate.toString.
        p.put("address_id", "1");
        p.put("delivery_date", LocalDate.now().plusDays(1).toString());
        p.put("time_id", "1");
        p.put("payment_method", String.valueOf(paymentMethod));
        // Returns the transaction code the shop gives the new order, for statusOf and the order
        // screens.
        return shop.placeOrder(user, p).get("transaction_code").getAsString();
    }

    public static String statusOf(String code) {
        return StandInServer.shop().order(code).get("status").getAsString();
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive there). */
    public static void waitUntil(BooleanSupplier condition) {
        // The 30 second limit is wall clock, not looper time, so a condition that never holds
        // fails after about 30 s of real waiting.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // advancing the clock also runs the frames that lay out views and fire their listeners
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after an idle, so even one that already holds costs
            // one 20 ms step.
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The real-time sleep gives the threads serving HTTP calls time to answer before
                // the looper runs again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** The row at position, laid out as on a phone screen. */
    public static View row(RecyclerView rv, int position) {
        // Measures 1080 px wide and at most 5000 px tall, then lays the list out, so rows within
        // that height get view holders. A position outside the laid-out part has no holder, and
        // the call then fails on null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's recorded queue, so each
        // started screen can be followed once. A missing or different screen fails with the
        // expected name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started",
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // The new activity is built from the same intent the app sent, keeping its extras, and
        // taken through setup.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps a button of the alert dialog shown last. */
    public static void tapDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
        // Idling after the click runs any work the button's handler posted before the test checks
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reads the message through the platform's android.R.id.message view, which AlertDialog
        // uses for its message text.
        return ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The positive button, for use with tapDialog.
     */
    public static final int YES = DialogInterface.BUTTON_POSITIVE;
}
