// Stand-in for the Firebase C++ SDK's token listener, which no registry serves: a plain Service
// whose onTokenRefresh() FCM calls when the token changes.
package com.google.firebase.messaging.cpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FcmInstanceIDListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Empty here, so a subclass's super call does nothing. The real listener starts
	 * RegistrationIntentService to fetch the new token.
	 */
	public void onTokenRefresh() {
	}
}
