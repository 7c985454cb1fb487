/*
 * Turns an alarm broadcast into a status-bar notification that opens MessagingUnityPlayerActivity
 * when tapped. onReceive reads the id, title and text extras that LocalPush.LocalNotification puts
 * on the alarm intent. It then builds the notification with the builder that fits the running API
 * level: a channel-based Notification.Builder on O and later, a plain Notification.Builder from
 * Jelly Bean, and NotificationCompat before that. Each branch clears the app's shown notifications
 * first, so one alarm notification is visible at a time.
 */
package com.alterix.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "onReceive");
        Log.i("Unity", "onReceive");
        try {
            // A missing id extra yields 0, which then serves as both the PendingIntent request
            // code and the notification id; the title extra feeds both the ticker and the title.
            int noticeId = intent.getIntExtra("id", 0);
            String ticker = intent.getStringExtra("title");
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("text");

            Log.i("Unity", "noticeId : " + noticeId + "_ticker : " + ticker + "_title : " + title + "_message : " + message);
            Log.i("AlarmReceiver", title + ":" + message);
            String packageName = "com.alterix.soccerking";
            // Looks the icon up by its fully qualified resource name in the fixed package;
            // getIdentifier returns 0 when no such drawable exists.
            int iconId = context.getResources().getIdentifier(packageName + ":drawable/push_icon", null, null);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                NotificationManager notify = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intentToMainActivity = new Intent(context, MessagingUnityPlayerActivity.class);
                // Request code noticeId with FLAG_UPDATE_CURRENT keeps one PendingIntent per id
                // and refreshes its intent if one already exists.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, noticeId, intentToMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {
                    Notification.Builder builder = new Notification.Builder(context, "SoccerKing");

                    // Creates the "SoccerKing" channel only on first use; on O and later a
                    // notification whose channel does not exist is not shown.
                    if (notify.getNotificationChannel("SoccerKing") == null) {
                        NotificationChannel mChannel = new NotificationChannel("SoccerKing", "SoccerKing", NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.enableVibration(true);
                        notify.createNotificationChannel(mChannel);
                    }

                    builder.setSmallIcon(iconId).setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).setChannelId("SoccerKing").setAutoCancel(true);
                    // cancelAll removes every notification this app has posted, including ones
                    // from MyFirebaseMessagingService, before posting this one.
                    notify.cancelAll();
                    notify.notify(noticeId, builder.build());
                }
                else {
                    Notification.Builder builder = new Notification.Builder(context);
                    // Before O, sound and vibration come from setDefaults, since there is no
                    // channel to carry them.
                    builder.setSmallIcon(iconId).setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(pendingIntent).setAutoCancel(true);
                    notify.cancelAll();
                    notify.notify(noticeId, builder.build());
                }
            }
            else {
                NotificationManager notify = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, noticeId, new Intent(context, MessagingUnityPlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(iconId).setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(pendingIntent).setAutoCancel(true);
                notify.cancelAll();
                notify.notify(noticeId, builder.build());
            }
        }
        catch(Exception e) {
            // Any failure is logged and swallowed, so a bad alarm posts nothing and the broadcast
            // still completes.
            Log.i("AlarmReceiver", e.toString());
        }
    }
}
