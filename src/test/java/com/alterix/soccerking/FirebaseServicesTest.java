/*
 * Tests the two Firebase services. MyFirebaseMessagingService turns an FCM data message into a
 * notification, formatting "key|arg;arg" bodies through string resources.
 * MyFirebaseInstanceIDService runs in the foreground and, on token refresh, either queues work for
 * MyFirebaseInstanceIDJobService or starts RegistrationIntentService directly, depending on the
 * SDK level. The job service then starts whatever service its intent names.
 */
package com.alterix.soccerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.alterix.soccerking.resources.R;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {
    /**
     * setupService runs onCreate, so the service is ready to receive messages.
     */
    private final MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) messaging.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * A null title or body leaves that key out of the message. The notification is looked up under
     * R.drawable.push_icon because the service uses that resource id as the notification id.
     */
    private Notification receive(String title, String body) {
        Bundle data = new Bundle();
        data.putString("from", "fcm-sender");
        if (title != null)
            data.putString("title", title);
        if (body != null)
            data.putString("body", body);
        messaging.onMessageReceived(new RemoteMessage(data));
        return notifications.getNotification(R.drawable.push_icon);
    }

    private String textOf(Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void keyedBodyFormatsItsStringResource() {
        Notification posted = receive("Match", "Local_Push_Text_G|Rio");
        // Local_Push_Text_G takes a single argument, the name.
        assertEquals("Rio is waiting for you!", textOf(posted));
        assertEquals("Match", shadowOf(posted).getContentTitle());
        assertEquals("fcmSoccerKing", posted.getChannelId());
        assertEquals(MessagingUnityPlayerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("Rio sent you Gold.", textOf(receive("Gift", "Local_Push_Text_H|Rio;Gold")));
        assertEquals("Rio sent you 3 Gold.", textOf(receive("Gift", "Local_Push_Text_I|Rio;3;Gold")));
        // With four ";" parts, the expected text shows the whole unsplit argument string in place
        // of the name.
        assertEquals("a;b;c;d is waiting for you!", textOf(receive("Match", "Local_Push_Text_G|a;b;c;d")));
        // Every message posts under the same id, so each one replaces the last and one
        // notification remains.
        assertEquals(1, notifications.size());
    }

    @Test
    public void bodyWithoutStringResourceIsShownAsItIs() {
        // A key with no string resource leaves the body shown whole, including the "|" and its
        // argument.
        assertEquals("no_such_key|Rio", textOf(receive("Match", "no_such_key|Rio")));
    }

    @Test
    public void messageMissingTitleOrBodyShowsNothing() {
        // Lacking either field, nothing is posted, so the lookup gives null.
        assertNull(receive(null, "Local_Push_Text_J"));
        assertNull(receive("Match", null));
    }

    @Test
    public void tokenRefreshQueuesRegistrationWorkFromTheForeground() {
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        // Creating the service puts it in the foreground as notification 1, and its channel must
        // already be registered.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(foreground.getChannelId()));
        assertEquals(R.drawable.push_icon, foreground.getSmallIcon().getResId());

        service.onTokenRefresh();
        JobScheduler jobs = (JobScheduler) service.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyFirebaseInstanceIDJobService.class.getName(),
                jobs.getPendingJob(MyFirebaseInstanceIDJobService.JOB_ID).getService().getClassName());
        // On the default SDK, the refresh only queues the job and starts no service.
        assertNull(shadowOf(service).getNextStartedService());

        // SDK_INT is a static field shared by later tests, so it is restored in finally. At N_MR1,
        // below O, the refresh starts RegistrationIntentService directly.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            service.onTokenRefresh();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(service).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void queuedWorkStartsTheServiceItNames() {
        MyFirebaseInstanceIDJobService service = Robolectric.setupService(MyFirebaseInstanceIDJobService.class);
        service.onHandleWork(new Intent(service, RegistrationIntentService.class));
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(service).getNextStartedService().getComponent().getClassName());
    }
}
