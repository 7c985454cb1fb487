package com.alterix.soccerking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.cpp.FcmInstanceIDListenerService;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

public class MyFirebaseInstanceIDService extends FcmInstanceIDListenerService {
	@Override
	public void onCreate() {
		super.onCreate();
		// Moves the service to the foreground, with id 1, immediately after creation. On O and later
		// the notification needs a channel and an icon, on a quiet channel of its own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("fcmSoccerKingService", "fcmSoccerKingService", NotificationManager.IMPORTANCE_LOW));
			startForeground(1, new Notification.Builder(this, "fcmSoccerKingService").setSmallIcon(getResources().getIdentifier("com.alterix.soccerking:drawable/push_icon", null, null)).build());
		} else
			startForeground(1, new Notification());
	}
	@Override
	public void onTokenRefresh() {
		try {
			// On O and later the registration intent goes through the job queue. Earlier versions
			// start the service directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				MyFirebaseInstanceIDJobService.enqueueWork(this, new Intent(this, RegistrationIntentService.class));
			else
				this.startService(new Intent(this, RegistrationIntentService.class));
		}
		catch(Exception e0){ }
	}
}
