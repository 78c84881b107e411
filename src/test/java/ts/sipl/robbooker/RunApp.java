/*
 * Prints, rather than checks, what a launch ends with. The intent SplashActivity2 starts is handed
 * to a new ListActivity, and once the first chunk arrives each alert row the adapter holds is
 * printed.
 */
package ts.sipl.robbooker;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (not a test): launches SplashActivity2 as the phone does, lets the splash wait
 * pass, and prints each row that the list then shows.
 */
public class RunApp extends AppHost {

	@Test
	public void run() throws Exception {
		SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class, launcherIntent()).setup().get();
		// Advances the looper clock three seconds, so the splash's timed start of the list runs
		// without real waiting.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);

		ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		await(() -> Feeds.getInstance(context).getFeedSize() > 0);
		ListView listView = list.findViewById(R.id.list);
		for (int i = 0; i < list.mAdapter.getCount(); i++) {
			View row = list.mAdapter.getView(i, null, listView);
			System.out.println((i + 1) + ". " + text(row, R.id.feedTitle) + " | " + text(row, R.id.feedLink)
					+ " | " + text(row, R.id.tv_created_at));
		}
	}
}
