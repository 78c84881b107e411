/*
 * Handles incoming cloud messages on the IntentService worker thread. Send-error and deleted types
 * become notifications showing the raw extras. A normal message reads the "m" and "s" extras. If
 * the list screen is not in front, the message is posted as a notification. If it is in front (the
 * flag is set in ListActivity.onResume and cleared in onPause), a Feed is put at the head of the
 * shared Feeds list and a broadcast tells the list to refresh. Tapping a notification opens
 * SplashActivity2 with the message.
 */
package ts.sipl.robbooker;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMNotificationIntentService extends IntentService {
	
	/**
	 * One fixed id for every notification, so each new one replaces the previous one in the bar
	 * instead of stacking.
	 */
	public static final int notifyID = 9001;
	
	// default values if necessary
	private final String DEFAULT_ID;
	private final String DEFAULT_PRODUCT_ID;
	private final String DEFAULT_GROUP_ID;
	private final String DEFAULT_IS_DELETED;
	private final String DEFAULT_CREATED_AT;
	
	/**
	 * Pushed feeds get id "1" and product "1", so getItemId reports 1 for each of them; group,
	 * delete flag and creation time stay null.
	 */
	public GCMNotificationIntentService() {
		super("GCMNotificationIntentService");
		
		DEFAULT_ID = "1";
		DEFAULT_PRODUCT_ID = "1";
		DEFAULT_GROUP_ID = null;
		DEFAULT_IS_DELETED = null;
		DEFAULT_CREATED_AT = null;
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString(), "");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString(), "" );
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// the keys expected from the cloud message, lets store the required data into variables
				String message = extras.get(ApplicationConstants.MSG_KEY).toString();
				String subTitle = extras.get(ApplicationConstants.SUBTITLE_KEY).toString();
				// Post notification to notification bar if the app isn't open
				if (!ApplicationConstants.IS_LIST_ON_TOP) {
					sendNotification(message, subTitle);
				} else {
					// The list is shown: put the message first in it and let the list refresh.
					Feeds.getInstance(this).addFeedToStart(new Feed(DEFAULT_ID, null, DEFAULT_PRODUCT_ID, message, null,
							DEFAULT_GROUP_ID, DEFAULT_IS_DELETED, DEFAULT_CREATED_AT));
					// The action must match the filter ListActivity registers in onResume; its
					// receiver recomputes the next fetch offset from the grown list size.
					sendBroadcast(new Intent(ApplicationConstants.LOCAL_BROADCAST));
				}
			}
		}
	}
	
	private void sendNotification(String msg, String subTitle) {
		
		Intent resultIntent = new Intent(this, SplashActivity2.class);
		
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.putExtra("msg", msg);
		
		// FLAG_ONE_SHOT lets this pending intent fire once, matching the auto-cancel set below.
		// FLAG_UPDATE_CURRENT gives it the newest message.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(subTitle)
				.setContentText(msg)
				.setSmallIcon(R.mipmap.ic_launcher);
		
		mNotifyBuilder.setContentIntent(resultPendingIntent);
		// The three default flags are ORed into one bit mask so the notification uses the system
		// lights, vibration and sound together.
		int defaults = 0;
		
		defaults = defaults | Notification.DEFAULT_LIGHTS;
		defaults = defaults | Notification.DEFAULT_VIBRATE;
		defaults = defaults | Notification.DEFAULT_SOUND;
		
		mNotifyBuilder.setDefaults(defaults);
		mNotifyBuilder.setAutoCancel(true);
		
		mNotificationManager.notify(notifyID, mNotifyBuilder.build());
		
	}

}
