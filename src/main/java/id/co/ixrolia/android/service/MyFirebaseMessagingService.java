/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashActivity. onMessageReceived copies the "type" and "uuid" data values into a Bundle and
 * attaches it to an Intent. It then hands both, with the message's notification part, to
 * sendNotification, which wraps the Intent in a PendingIntent and posts the notification.
 */
package id.co.ixrolia.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ui.splash.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

        Bundle bundle = new Bundle();
        // A key missing from the data payload puts null into the bundle under that name.
        bundle.putString("type", remoteMessage.getData().get("type"));
        bundle.putString("uuid", remoteMessage.getData().get("uuid"));

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        sendNotification(remoteMessage.getNotification(), intent, bundle);
    }

    private void sendNotification(RemoteMessage.Notification notificationData, Intent intent, Bundle bundle) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping any shown notification opens the splash screen with the latest type
        // and uuid.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        try {
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(notificationData.getTitle())
                    .setContentText(notificationData.getBody())
                    .setExtras(bundle)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

            // The fixed id 1 makes each new message replace the notification already shown instead
            // of adding another.
            notificationManager.notify(1, notification);

        }catch (NullPointerException e){

        }
    }
}
