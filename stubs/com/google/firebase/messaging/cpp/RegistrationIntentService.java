// Stand-in for the Firebase C++ SDK's service that fetches the token from FCM's servers for the
// game; neither is here, so it is a plain IntentService that does nothing.
package com.google.firebase.messaging.cpp;

import android.app.IntentService;
import android.content.Intent;

public class RegistrationIntentService extends IntentService {
	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	/**
	 * Every intent and extra is dropped here. The real service passes the fetched token on to the
	 * C++ messaging listener.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
