/*
 * Drives every path of the code in one run and prints instead of asserting. First two local
 * notifications are scheduled, the earlier one is fired and the rest are cancelled. Then a keyed
 * FCM data message is delivered, and a token refresh is followed to the queued job and the service
 * it starts.
 */
package com.alterix.soccerking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alterix.plugins.LocalPush;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the game's and FCM's part under Robolectric, which plays Android's, and prints
 * the code's log lines and what it posted. Run it with `mvn test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Routing Robolectric's log to standard output makes the code's Log calls appear next to
        // the printed lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get();

        // The game schedules two local notifications; the first one falls due, the rest is cancelled.
        LocalPush.GetInstance().LocalNotification(activity, 60, "Match day", "Your match starts soon", 1000);
        LocalPush.GetInstance().LocalNotification(activity, 3600, "Daily gift", "Your gift is ready", 1001);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm is the one with the shorter delay (60 s, id 1000), so "Match
        // day" is the notification that gets posted.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        printNotifications(activity);
        // Ids 1000 and 1001 are consecutive, so the cancel walk reaches both alarms.
        LocalPush.GetInstance().CancelNotification(activity);
        System.out.println("alarms left: " + alarms.getScheduledAlarms().size());

        // FCM hands over a keyed data message...
        Bundle data = new Bundle();
        data.putString("from", "fcm");
        data.putString("title", "Gift");
        // The body is a string-resource key, then "|", then arguments split on ";". Per
        // FirebaseServicesTest, this one becomes "Rio sent you Gold.".
        data.putString("body", "Local_Push_Text_H|Rio;Gold");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        printNotifications(activity);

        // ...and a token refresh, whose queued work the job service then runs.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // On the default SDK, onTokenRefresh queues a job under JOB_ID rather than starting a
        // service. getPendingJob would give null otherwise.
        JobInfo job = ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(MyFirebaseInstanceIDJobService.JOB_ID);
        System.out.println("job " + job.getId() + " queued for " + job.getService().getClassName());
        // The scheduler never runs the job here, so onHandleWork is called by hand with the intent
        // naming RegistrationIntentService, which it then starts.
        MyFirebaseInstanceIDJobService work = Robolectric.setupService(MyFirebaseInstanceIDJobService.class);
        work.onHandleWork(new Intent(work, RegistrationIntentService.class));
        System.out.println("service started: " + shadowOf(work).getNextStartedService().getComponent().getClassName());
    }

    private static void printNotifications(Context context) {
        for (Notification posted : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("notification posted: " + shadowOf(posted).getContentTitle() + " / "
                    + shadowOf(posted).getContentText() + " on channel " + posted.getChannelId());
    }
}
