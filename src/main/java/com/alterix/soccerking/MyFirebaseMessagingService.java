/*
 * Turns incoming FCM data messages into status-bar notifications that open
 * MessagingUnityPlayerActivity. onMessageReceived accepts only messages whose data payload has
 * both a body and a title, then handleNow builds the text. The body's first '|' part names a
 * string resource, read through GetStringValue, and the second part supplies its format arguments;
 * without such a resource the raw body is shown. The notification uses the "fcmSoccerKing" channel
 * on O and later, and the same per-API builders as AlarmReceiver below that.
 */
package com.alterix.soccerking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			// Any exception while reading the message is swallowed, so a malformed message posts
			// nothing.
			Log.d(TAG, "From: " + remoteMessage.getFrom());

			// Check if message contains a data payload.
			if (remoteMessage.getData().size() > 0) {
				Log.d(TAG, "Message data payload: " + remoteMessage.getData());

				Log.d(TAG, "GetBody: " + remoteMessage.getData().get("body"));
				Log.d(TAG, "GetTitle: " + remoteMessage.getData().get("title"));
				// Data messages missing a body or a title are dropped without a notification.
				if(remoteMessage.getData().get("body") == null)
					return;
				if(remoteMessage.getData().get("title") == null)
					return;

				handleNow(remoteMessage);

			}

			// Check if message contains a notification payload.
			if (remoteMessage.getNotification() != null) {
				// A notification payload is only logged here; no notification is posted for it in
				// this method.
				Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
			}
		}
		catch(Exception e0){ }
	}

	/**
	 * Builds and posts a notification from the message's body and title.
	 */
	private void handleNow(RemoteMessage remoteMessage) {
		try {
			Log.d(TAG, "Short lived task is done.");
			Intent intent = new Intent(this, MessagingUnityPlayerActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a running activity instance at the top of the task
			// instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			String body = remoteMessage.getData().get("body");
			// The body has the form "resourceName|args", e.g. "goal_msg|Reds;3" against a resource
			// text "%1$s scored %2$s" gives "Reds scored 3".
			String[] datas = body.split("\\|");
			String ticker = "";
			//Activity를 기동시키기 위한 인텐트 객체
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String message = GetStringValue(this, datas[0]);
			if (message != "" && datas.length > 1) {
				// Up to three ';'-separated values become separate format arguments; with four or
				// more, the whole second part is passed as one argument. Too few arguments for the
				// resource's placeholders makes String.format throw, and the catch below drops the
				// notification.
				String[] splitStr = datas[1].split("\\;");
				if (splitStr.length == 1)
					message = String.format(message, splitStr[0]);
				else if (splitStr.length == 2)
					message = String.format(message, splitStr[0], splitStr[1]);
				else if (splitStr.length == 3)
					message = String.format(message, splitStr[0], splitStr[1], splitStr[2]);
				else
					message = String.format(message, datas[1]);
			}
			// With no resource text, the unformatted raw body is shown; the title is used as
			// ticker and content title either way.
			if (message == "") {
				message = remoteMessage.getData().get("body");
				ticker = remoteMessage.getData().get("title");
			} else {
				ticker = remoteMessage.getData().get("title");
			}
			int iconId = getResources().getIdentifier("com.alterix.soccerking:drawable/push_icon", null, null);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				NotificationManager notify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// iconId serves as both request code and notification id, so every message reuses
				// one slot and replaces the previous notification.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, iconId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					Notification.Builder builder = new Notification.Builder(this, "fcmSoccerKing");
					if (notify.getNotificationChannel("fcmSoccerKing") == null) {
						NotificationChannel mChannel = new NotificationChannel("fcmSoccerKing", "fcmSoccerKing", NotificationManager.IMPORTANCE_DEFAULT);
						mChannel.enableVibration(true);
						notify.createNotificationChannel(mChannel);
					}
					builder.setSmallIcon(iconId).setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(ticker).setContentText(message).setContentIntent(pendingIntent).setChannelId("fcmSoccerKing").setAutoCancel(true);
					// Clears all of this app's notifications, including alarm ones, before
					// posting.
					notify.cancelAll();
					notify.notify(iconId, builder.build());
				} else {
					Notification.Builder builder = new Notification.Builder(this);
					builder.setSmallIcon(iconId).setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(ticker).setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(pendingIntent).setAutoCancel(true);
					notify.cancelAll();
					notify.notify(iconId, builder.build());
				}
			} else {
				NotificationManager notify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, iconId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(iconId).setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(ticker).setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentIntent(pendingIntent).setAutoCancel(true);
				notify.cancelAll();
				notify.notify(iconId, builder.build());
			}
		}
		catch(Exception e0){ Log.e(TAG, "Notification not posted", e0); }
	}

	private String GetStringValue(Context context, String name) {
		try {
			String text = "";
			// getIdentifier returns 0 when no string resource of that name exists in the app's
			// package; the method returns "" in that case and on any exception.
			int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
			if (resId > 0)
				text = context.getResources().getString(resId);
			return text;
		}
		catch(Exception e0){ }
		return "";
	}
}
