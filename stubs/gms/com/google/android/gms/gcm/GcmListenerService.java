// Stand-in for Google Play Services, which no registry here serves: only what the app calls.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The push service starts this with the message's data as the intent's extras and the sender
 * under "from"; each start reaches onMessageReceived.
 */
public abstract class GcmListenerService extends Service {

	public static final String EXTRA_FROM = "from";

	public abstract void onMessageReceived(String from, Bundle data);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String from = data.getString(EXTRA_FROM);
		data.remove(EXTRA_FROM);
		// message_type is ignored here; the real service routes deleted-message and send-error
		// pushes to other callbacks.
		onMessageReceived(from, data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
