/*
 * Starts the two push services, MyGcmListenerService and GCMNotificationIntentService, directly
 * with push intents. A message is expected either to go into Feeds and the shown list, or to raise
 * notification 9001. That notification's tap intent opens SplashActivity2 with the text in its msg
 * extra.
 */
package ts.sipl.robbooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushServicesTest extends AppHost {

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Hands a push to the service the way the phone's push service starts it. */
	private static void start(Class<? extends Service> service, Intent intent) {
		// create then startCommand, with no flags and start id 1, runs onCreate and onStartCommand
		// once.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	private static void push(Class<? extends Service> service) {
		// m carries the message text and s the title, as the notification checks below show.
		start(service, new Intent().putExtra("m", "Lift out of order").putExtra("s", "Station news"));
	}

	private void assertNotificationOpensSplash(String title, String text) throws Exception {
		await(() -> notifications().getNotification(9001) != null);
		Notification notification = notifications().getNotification(9001);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent reads the intent inside the PendingIntent, so its target and extra can be
		// checked without sending it.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity2.class.getName(), opens.getComponent().getClassName());
		assertEquals(text, opens.getStringExtra("msg"));
	}

	@Test
	public void listenerServiceNotifiesUnlessListIsOnTop() throws Exception {
		ApplicationConstants.IS_LIST_ON_TOP = true;
		push(MyGcmListenerService.class);
		// These checks follow startCommand with no await, so the listener service is expected to
		// store the alert before startCommand returns.
		assertEquals(0, notifications().size());
		assertEquals("Lift out of order", Feeds.getInstance(context).getFeed(0).getMessage());

		ApplicationConstants.IS_LIST_ON_TOP = false;
		push(MyGcmListenerService.class);
		assertNotificationOpensSplash("Station news", "Lift out of order");
	}

	@Test
	public void intentServiceNotifiesForMessage() throws Exception {
		push(GCMNotificationIntentService.class);
		assertNotificationOpensSplash("Station news", "Lift out of order");
	}

	@Test
	public void intentServicePutsMessageAtTopOfShownList() throws Exception {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		await(() -> Feeds.getInstance(context).getFeedSize() == 10);

		push(GCMNotificationIntentService.class);
		await(() -> Feeds.getInstance(context).getFeedSize() == 11);
		ListView listView = list.findViewById(R.id.list);
		// The list counts 12 views for 11 alerts because the footer row is included, as in the
		// list tests.
		await(() -> listView.getCount() == 12);
		TextView title = list.mAdapter.getView(0, null, listView).findViewById(R.id.feedTitle);
		assertEquals("Lift out of order", title.getText().toString());
		assertEquals(0, notifications().size());
	}

	@Test
	public void intentServiceReportsSendErrorsAndDeletedMessages() throws Exception {
		Intent sendError = new Intent().putExtra(GoogleCloudMessaging.EXTRA_MESSAGE_TYPE, GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR)
				.putExtra("error", "SERVICE_NOT_AVAILABLE");
		start(GCMNotificationIntentService.class, sendError);
		await(() -> notifications().getNotification(9001) != null);
		String text = notifications().getNotification(9001).extras.getString(Notification.EXTRA_TEXT);
		// Only the prefix and the error name are checked, not the full wording.
		assertTrue(text, text.startsWith("Send error: ") && text.contains("SERVICE_NOT_AVAILABLE"));

		Intent deleted = new Intent().putExtra(GoogleCloudMessaging.EXTRA_MESSAGE_TYPE, GoogleCloudMessaging.MESSAGE_TYPE_DELETED);
		start(GCMNotificationIntentService.class, deleted);
		// Both messages use id 9001, so the second replaces the first. The await waits for the
		// text to change, and the title is expected to be empty.
		await(() -> notifications().getNotification(9001).extras.getString(Notification.EXTRA_TEXT).startsWith("Deleted messages on server: "));
		assertEquals("", notifications().getNotification(9001).extras.getString(Notification.EXTRA_TITLE));
	}
}
