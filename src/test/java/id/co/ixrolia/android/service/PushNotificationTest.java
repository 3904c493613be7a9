/*
 * Drives the app's messaging service with pushes built from a type, a uuid and an optional title
 * and body. It then reads back the notifications recorded by Robolectric's shadow
 * NotificationManager and fires their content intents. push builds and delivers the message, shown
 * lists what was posted, and tap sends the PendingIntent, passes through SplashActivity and
 * returns the intent of the screen opened next. Notifications are kept in the same manager across
 * pushes within a test, so the second test cancels them all before checking that a data-only push
 * adds nothing.
 */
package id.co.ixrolia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.ui.order.DetailOrderActivity;
import id.co.ixrolia.android.ui.product.ProductActivity;
import id.co.ixrolia.android.ui.promotion.DetailPromotionActivity;
import id.co.ixrolia.android.ui.splash.SplashActivity;

/** Job 9 of issue 6: a push shows a notification whose tap opens the screen its type names. */
public class PushNotificationTest extends ScreenTestBase {

    /**
     * Returns every notification the shadow manager has recorded; the tests read index 0 as the
     * one the last push produced.
     */
    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Delivers a push to the app's messaging service; a null title makes it data-only. */
    private static void push(String type, String uuid, String title, String body) {
        // Both keys are always put, so the service always sees a type and a uuid; only the title
        // and body vary between pushes.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("uuid", uuid);
        // A new service is built for each push, and onMessageReceived is called directly on the
        // test thread, so the shown() calls that follow expect the notification to be posted
        // already.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, title, body));
    }

    /** Taps the notification and follows the splash screen to the screen it opens. */
    private static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // The content intent starts SplashActivity first; follow launches that splash so it can
        // pass the push on, and nextStarted then gives the intent of the screen it opened.
        notification.contentIntent.send();
        follow(SplashActivity.class);
        return nextStarted();
    }

    @Test
    public void productPushOpensTheProduct() throws Exception {
        push("product", "p-apple", "Fuji Apple is back", "Order it again today");
        Notification notification = shown().get(0);
        assertEquals("Fuji Apple is back", shadowOf(notification).getContentTitle());
        assertEquals("Order it again today", shadowOf(notification).getContentText());

        // The opened intent is launched for real, so the name checked comes from the product data
        // loaded by uuid rather than from the push title.
        Intent opened = tap(notification);
        ProductActivity product = launch(ProductActivity.class, opened);
        waitUntil("the product", () -> "Fuji Apple".equals(text(product, R.id.tvName)));
    }

    @Test
    public void eachTypeOpensItsScreenAndDataOnlyShowsNothing() throws Exception {
        push("order", "TRX-0001", "Your order is on the way", "See where it is");
        Intent opened = tap(shown().get(0));
        assertEquals(DetailOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("TRX-0001", opened.getStringExtra("uuid"));

        push("promotion", "HEMAT10", "Save 10%", "On every fruit");
        // Only one notification is recorded after the second push, so the one tapped before does
        // not stay next to the new one.
        assertEquals(1, shown().size());
        opened = tap(shown().get(0));
        assertEquals(DetailPromotionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("HEMAT10", opened.getStringExtra("uuid"));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the manager first means the emptiness check below is about the data-only push
        // alone.
        manager.cancelAll();
        push("product", "p-apple", null, null);
        assertTrue(shown().isEmpty());
    }
}
