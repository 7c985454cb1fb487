// Stand-in for the Firebase Unity SDK's activity over Unity's player (an engine, not rebuilt here):
// a plain Activity that the notifications open.
package com.google.firebase;

import android.app.Activity;

/**
 * The real activity forwards new intents to Firebase messaging. This stub has no onNewIntent
 * override.
 */
public class MessagingUnityPlayerActivity extends Activity {
}
