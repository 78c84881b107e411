/*
 * Runs ListActivity against the local backend to check paging through alerts, how rows are drawn,
 * which taps start which activities, and both logout paths. Requests are compared as the backend
 * records them (path, then a space, then the form body), so their parameter order matters.
 */
package ts.sipl.robbooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ListActivityTest extends AppHost {

	private ActivityController<ListActivity> controller;

	/**
	 * setup takes the activity through create, start and resume, which starts its first fetch.
	 * await then idles the main looper until the result has been stored in Feeds.
	 */
	private ListActivity openList(int expectedRows) throws InterruptedException {
		controller = Robolectric.buildActivity(ListActivity.class).setup();
		await(() -> Feeds.getInstance(context).getFeedSize() == expectedRows);
		return controller.get();
	}

	private long alertRequests() {
		return backend.requests.stream().filter(r -> r.contains("twiliowsmobalert")).count();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// AlertDialog delivers button clicks through a handler message, so the looper must be
		// idled before the click's effects can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsFirstChunkInRows() throws Exception {
		ListActivity list = openList(10);
		assertEquals("/twilio_wp/core/paidApp/twiliowsmobalert.php start=1&end=10", backend.requests.get(0));
		ListView listView = list.findViewById(R.id.list);
		// Rows are built through the adapter. Passing first as convertView below checks that a
		// recycled row takes the second alert's text and the grey title colour.
		View first = list.mAdapter.getView(0, null, listView);
		assertEquals("Victoria line: severe delays", text(first, R.id.feedTitle));
		assertEquals("https://travel.example/status", text(first, R.id.feedLink));
		assertEquals("2026-12-15 08:01:00", text(first, R.id.tv_created_at));
		assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id.feedTitle)).getCurrentTextColor());
		View second = list.mAdapter.getView(1, first, listView);
		assertEquals("Roadworks on the A40 this weekend", text(second, R.id.feedTitle));
		assertEquals(0xFF7F7F7F, ((TextView) second.findViewById(R.id.feedTitle)).getCurrentTextColor());
	}

	@Test
	public void layoutBeforeTheFirstChunkArrivesAsksNoMore() {
		List<Runnable> waiting = new ArrayList<Runnable>();
		// Every AsyncTask is queued here and none runs, so the first chunk never arrives. One
		// queued task shows that laying out the empty list did not start a second fetch. reset
		// restores the normal executor for later tests.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		Robolectric.buildActivity(ListActivity.class).setup();
		ShadowPausedAsyncTask.reset();
		assertEquals(1, waiting.size());
	}

	@Test
	public void failedFetchShowsToastAndScrollingAsksAgain() throws Exception {
		ListActivity list = openList(10);
		backend.stop();
		ListView listView = list.findViewById(R.id.list);
		// The last position is the footer row. Showing it asks for the next chunk, which fails to
		// connect now that the server is stopped.
		listView.setSelection(listView.getCount() - 1);
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Could not fetch feeds.", ShadowToast.getTextOfLatestToast());

		backend = BackendStandIn.start();
		// The new server listens on another port, so the property must follow it. Reaching 12
		// feeds shows the failed chunk is asked for again, not skipped.
		System.setProperty(CustomHttpConnection.BACKEND_PROPERTY, backend.address());
		listView.setSelection(listView.getCount() - 1);
		await(() -> Feeds.getInstance(context).getFeedSize() == 12);
	}

	@Test
	public void scrollingToFooterLoadsNextChunkUntilAlertsRunOut() throws Exception {
		ListActivity list = openList(10);
		ListView listView = list.findViewById(R.id.list);
		listView.setSelection(listView.getCount() - 1);
		await(() -> Feeds.getInstance(context).getFeedSize() == 12);
		// The second chunk asks for 11 to 20 but only two alerts come back, so the adapter holds
		// 12 and the next request starts at 13.
		assertTrue(backend.requests.contains("/twilio_wp/core/paidApp/twiliowsmobalert.php start=11&end=20"));
		assertEquals(12, list.mAdapter.getCount());

		// the footer shows again: one more request, whose empty answer ends the paging
		listView.setSelection(listView.getCount() - 1);
		await(() -> alertRequests() >= 3);
		// The sleep and the idle after it give a wrongly started fourth request time to reach the
		// backend before the count is checked.
		Thread.sleep(300);
		await(() -> true);
		assertEquals("/twilio_wp/core/paidApp/twiliowsmobalert.php start=13&end=22", backend.requests.get(2));
		assertEquals(3, alertRequests());
	}

	@Test
	public void recreatedListKeepsAlertsAndPagesOn() throws Exception {
		ListActivity list = openList(10);
		// recreate destroys and rebuilds the activity. One alert request in all and ten rows show
		// the alerts were kept, not fetched again, and the next page still starts at 11.
		list = controller.recreate().get();
		await(() -> true);
		assertEquals(1, alertRequests());
		assertEquals(10, list.mAdapter.getCount());
		ListView listView = list.findViewById(R.id.list);
		listView.setSelection(listView.getCount() - 1);
		await(() -> alertRequests() >= 2);
		assertEquals("/twilio_wp/core/paidApp/twiliowsmobalert.php start=11&end=20", backend.requests.get(1));
	}

	@Test
	public void tappingRowOpensOnlyWebLinks() throws Exception {
		ListActivity list = openList(10);
		ListView listView = list.findViewById(R.id.list);
		String[] opens = {"https://travel.example/status", "http://news.example/a/2"};
		for (int position = 0; position < opens.length; position++) {
			listView.performItemClick(null, position, listView.getItemIdAtPosition(position));
			Intent opened = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(opens[position], opened.getDataString());
		}
		// rows 3 (empty url) and 7 (ftp), and the footer, open nothing
		for (int position : new int[] {3, 7, 10}) {
			listView.performItemClick(null, position, listView.getItemIdAtPosition(position));
		}
		// Each started activity would be queued, so one empty check after all three clicks shows
		// that none of them opened anything.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void podcastAndTflButtonsOpenTheirPages() throws Exception {
		ListActivity list = openList(10);
		list.findViewById(R.id.podcat_button).performClick();
		Intent podcast = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, podcast.getAction());
		assertEquals("http://podcast.example", podcast.getDataString());

		list.findViewById(R.id.tfl_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.tfl_dialog_message), shadowOf(dialog).getMessage());
		// Negative dismisses without opening a page. The second tap builds a new dialog, which is
		// read again as the latest.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(list).getNextStartedActivity());

		list.findViewById(R.id.tfl_button).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://alerts.example", shadowOf(list).getNextStartedActivity().getDataString());
	}

	private SharedPreferences loggedInPrefs() {
		SharedPreferences prefs = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		prefs.edit().putString(ApplicationConstants.REGISTRATION_ID, "token").putLong(ApplicationConstants.USER_ID, 7).commit();
		return prefs;
	}

	@Test
	public void logoutFromMenuClearsLoginAndAlerts() throws Exception {
		SharedPreferences prefs = loggedInPrefs();
		ListActivity list = openList(10);
		// The menu path logs out without asking: both keys and the alerts are cleared and the
		// activity finishes at once.
		shadowOf(list).clickMenuItem(R.id.action_logout);
		assertFalse(prefs.contains(ApplicationConstants.REGISTRATION_ID));
		assertFalse(prefs.contains(ApplicationConstants.USER_ID));
		assertEquals(0, Feeds.getInstance(context).getFeedSize());
		assertTrue(list.isFinishing());
	}

	@Test
	public void logoutButtonAsksThenClearsAndOpensLogin() throws Exception {
		SharedPreferences prefs = loggedInPrefs();
		ListActivity list = openList(10);
		list.findViewById(R.id.logout_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.logout_dialog_message), shadowOf(dialog).getMessage());
		// Until the positive press nothing is cleared. After it, the same clearing as the menu
		// path happens, and LoginActivity is opened as well.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.contains(ApplicationConstants.USER_ID));
		assertFalse(list.isFinishing());

		list.findViewById(R.id.logout_button).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.contains(ApplicationConstants.REGISTRATION_ID));
		assertFalse(prefs.contains(ApplicationConstants.USER_ID));
		assertEquals(0, Feeds.getInstance(context).getFeedSize());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}
}
