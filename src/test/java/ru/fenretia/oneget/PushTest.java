/*
 * Checks both sides of push. After sign-in, the job list must have registered and sent a device id
 * to the service, and a second registerIfNeeded must return that stored id without registering
 * again. Two incoming messages passed to GCMMessageHandler must leave a single notification
 * carrying the latest title and body, whose tap intent opens JobListActivity.
 */
package ru.fenretia.oneget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppRobot {

    @Test
    public void jobListSendsRegistrationIdAndReusesIt() throws Exception {
        JobListActivity list = signIn("anna", "anna123");
        // Waits until the service has received a device id for this user.
        waitFor(() -> service.deviceId("anna") != null);
        final String[] kept = new String[1];
        new GCMClientManager(list, "1").registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                // kept stays null on a new registration, so the assertion passes only for the
                // cached id. The cached path calls onSuccess synchronously, before the assertion
                // runs.
                kept[0] = isNewRegistration ? null : registrationId;
            }
        });
        assertEquals(service.deviceId("anna"), kept[0]);
    }

    @Test
    public void messageBecomesNotificationThatOpensJobList() {
        deliver("Новое объявление", "Велосипед горный");
        deliver("Ещё объявление", "Велосипед детский");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Two deliveries leave one notification: the second replaces the first.
        assertEquals(1, shown.size());
        assertEquals("Ещё объявление", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Велосипед детский", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(JobListActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void deliver(String title, String body) {
        Intent message = new Intent(GcmListenerService.ACTION_RECEIVE)
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body);
        // Each message starts a freshly built handler service with a receive intent carrying the
        // gcm.notification title and body extras.
        Robolectric.buildService(GCMMessageHandler.class, message).create().startCommand(0, 1);
    }
}
