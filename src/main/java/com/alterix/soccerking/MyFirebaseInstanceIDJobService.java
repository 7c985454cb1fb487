/*
 * Runs intents queued through JobIntentService under job id 1 by handing each one to startService.
 * MyFirebaseInstanceIDService queues its registration intent here on O and later instead of
 * starting the service directly.
 */
package com.alterix.soccerking;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class MyFirebaseInstanceIDJobService extends JobIntentService {
	public static final int JOB_ID = 1;

	public static void enqueueWork(Context context, Intent work){
		try {
			// Exceptions from enqueueing are swallowed, so a failed enqueue is silent.
			enqueueWork(context, MyFirebaseInstanceIDJobService.class, JOB_ID, work);
		}
		catch(Exception e0){ }
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		try {
			startService(intent);
		}
		catch(Exception e0){ }
	}
}
