/*
 * Tests LocalPush, the singleton the game calls to schedule local notifications, together with
 * AlarmReceiver, which posts them when an alarm fires. Each call to LocalNotification sets a
 * wake-up alarm whose PendingIntent request code is the notification id. That alarm carries id,
 * title and text extras to AlarmReceiver. The tests fire those PendingIntents and run the main
 * looper so the receiver posts, then read the result back through Robolectric's alarm,
 * notification and log shadows.
 */
package com.alterix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterix.soccerking.resources.R;
import com.google.firebase.MessagingUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity and shadows
     * and sees only its own alarms and notifications.
     */
    private final Activity activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Matches on the PendingIntent request code, which LocalPush sets to the notification id.
     * Gives null when no alarm has that code, which the cancel test relies on.
     */
    private ScheduledAlarm alarmOf(int id) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getRequestCode() == id)
                return alarm;
        return null;
    }

    @Test
    public void schedulesAWakeUpAlarmPerIdCarryingItsExtras() {
        // Taking the clock before and after the calls brackets the trigger time: a delay of 3600
        // seconds must land between before + 3600000 ms and after + 3600000 ms.
        long before = System.currentTimeMillis();
        LocalPush.GetInstance().LocalNotification(activity, 60, "Match", "Kick off", 1000);
        LocalPush.GetInstance().LocalNotification(activity, 3600, "Gift", "Open it", 1001);
        long after = System.currentTimeMillis();

        assertEquals(2, alarms.getScheduledAlarms().size());
        ScheduledAlarm gift = alarmOf(1001);
        assertEquals(AlarmManager.RTC_WAKEUP, gift.type);
        assertTrue(gift.triggerAtTime >= before + 3600000 && gift.triggerAtTime <= after + 3600000);
        Intent intent = shadowOf(gift.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001, intent.getIntExtra("id", -1));
        assertEquals("Gift", intent.getStringExtra("title"));
        assertEquals("Open it", intent.getStringExtra("text"));
        long match = alarmOf(1000).triggerAtTime;
        assertTrue(match >= before + 60000 && match <= after + 60000);
        // LocalNotification keeps the context it is given on the singleton as the main activity.
        assertEquals(activity, LocalPush.GetInstance().GetMainActivity());
    }

    @Test
    public void firedAlarmPostsItsNotificationAndClearsEarlierOnes() throws Exception {
        LocalPush.GetInstance().LocalNotification(activity, 1, "Match", "Kick off", 1000);
        LocalPush.GetInstance().LocalNotification(activity, 2, "Gift", "Open it", 1001);
        // send() only queues the broadcast. Idling the main looper delivers it to AlarmReceiver,
        // and without that step nothing is posted yet.
        alarmOf(1000).operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = notifications.getNotification(1000);
        assertEquals("Match", shadowOf(posted).getContentTitle());
        assertEquals("Kick off", shadowOf(posted).getContentText());
        assertEquals("Match", posted.tickerText);
        assertEquals("SoccerKing", posted.getChannelId());
        assertNotNull(manager.getNotificationChannel("SoccerKing"));
        assertEquals(R.drawable.push_icon, posted.getSmallIcon().getResId());
        assertEquals(MessagingUnityPlayerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Firing 1001 leaves a single notification, so the receiver removes the earlier
        // notification 1000 before posting the new one.
        alarmOf(1001).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        assertEquals("Gift", shadowOf(notifications.getNotification(1001)).getContentTitle());
    }

    @Test
    public void broadcastWithoutIdPostsUnderIdZero() {
        // With no "id" extra, the receiver's id falls back to 0.
        activity.sendBroadcast(new Intent(activity, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notifications.getNotification(0));
    }

    @Test
    public void cancelStopsAtTheFirstMissingRequestCode() {
        // The ids leave a gap at 1002. The test expects cancelling to walk request codes up from
        // 1000 and stop at 1002, the first code with no alarm, so 1003 stays scheduled.
        for (int id : new int[] {1000, 1001, 1003})
            LocalPush.GetInstance().LocalNotification(activity, 60, "Match", "Kick off", id);
        LocalPush.GetInstance().CancelNotification(activity);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarmOf(1003));
        assertNull(alarmOf(1000));
    }

    @Test
    public void getEmailLogsOnlyGoogleAccounts() {
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(new Account("player@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("player@work.com", "com.example"));
        // Clearing the log first keeps lines from activity setup out of the list. Of the two
        // accounts, only the one of type com.google may appear under the tag Unity.
        ShadowLog.clear();
        LocalPush.GetInstance().GetEmail(activity);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            logged.add(item.msg);
        assertEquals(List.of("player@gmail.com"), logged);
    }
}
