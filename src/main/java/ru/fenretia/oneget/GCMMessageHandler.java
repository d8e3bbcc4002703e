/*
 * Turns each incoming cloud message into a system notification: onMessageReceived pulls the title
 * and body out of the message data, and createNotification builds a notification that opens
 * JobListActivity when tapped.
 */
package ru.fenretia.oneget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMMessageHandler extends GcmListenerService {

    /**
     * Fixed id for every notification posted here, so a new message replaces the one still on
     * screen instead of adding another.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for a missing key, so a message without these fields gives
        // a notification with no title or text.
        String title = data.getString("gcm.notification.title");
        String body = data.getString("gcm.notification.body");
        createNotification(title, body);
    }

    // Creates notification based on title and body received
    private void createNotification(String title, String body) {

        Intent i = new Intent(getApplicationContext(), JobListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Context context = getBaseContext();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body).setAutoCancel(true).setContentIntent(pendingIntent).setSound(alarmSound);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());
    }
}
