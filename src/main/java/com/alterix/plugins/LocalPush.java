/*
 * Schedules and cancels the local alarms that AlarmReceiver turns into notifications, through one
 * shared instance from GetInstance. LocalNotification puts id, title and text extras on an intent
 * for AlarmReceiver and hands it to AlarmManager. CancelNotification looks the same intents up
 * again by request code. Each public method records the activity it was called with, which
 * GetMainActivity returns.
 */
package com.alterix.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LocalPush {
    private static LocalPush s_instance = null;
    private Activity m_mainActivity = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static LocalPush GetInstance() {
        if(s_instance == null)
            s_instance = new LocalPush();
        return s_instance;
    }

    public void LocalNotification(Activity activity, long second, String title, String text, int id) {
        try {
            Log.i("Unity", "AlarmStart : " + title + "," + second + "," + id);

            Intent intent = new Intent(activity, AlarmReceiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("text", text);

            // The id is the request code, so scheduling again with the same id cancels the earlier
            // PendingIntent and its alarm is replaced.
            PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Converts seconds to milliseconds in long arithmetic, e.g. 90 becomes 90000, which is
            // then added to the current wall-clock time.
            long setTime = 1000 * second;
            Calendar calendar = Calendar.getInstance();

            AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            Log.i("Unity", "am.set : " + (setTime + calendar.getTimeInMillis()));
            // RTC_WAKEUP fires at that wall-clock time and wakes the device if it is asleep.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + setTime, sender);

            m_mainActivity = activity;
        }
        catch (Exception e) {
            Log.i("LocalNotification", e.toString());
        }
    }

    public void CancelNotification(Activity activity) {
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, AlarmReceiver.class);

        // Probes request codes from 1000 upward and stops at the first one with no pending
        // broadcast; with alarms at 1000 and 1001 it cancels both and stops at 1002. An intent
        // without extras still matches, since extras are not part of PendingIntent matching.
        for(int i = 1000; i < 2000; i++)
        {
            PendingIntent sender = PendingIntent.getBroadcast(activity, i, intent, PendingIntent.FLAG_NO_CREATE);

            if(null == sender)
            {
                Log.i("Unity", "AlarmCancel %d" + i);
                break;
            }
            else
            {
                alarmManager.cancel(sender);
                // Cancelling the PendingIntent too makes later FLAG_NO_CREATE lookups for this id
                // return null.
                sender.cancel();
            }
        }
        m_mainActivity = activity;
        Log.i("Unity", "AlarmCancel");
    }

    public void GetEmail(Activity activity) {
        AccountManager accountManager = AccountManager.get(activity.getApplicationContext());
        // Only logs the names of accounts of type "com.google".
        Account account[] = accountManager.getAccountsByType("com.google");
        for(int i = 0; i < account.length; i++)
        {
            Log.i("Unity", account[i].name);
        }

        m_mainActivity = activity;
    }

    public Activity GetMainActivity() {
        return m_mainActivity;
    }
}
