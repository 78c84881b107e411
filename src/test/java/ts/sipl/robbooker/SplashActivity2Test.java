/*
 * Checks SplashActivity2's launch: it clears stored feeds, hides the system bars, registers the
 * device with the backend and, only after its timed wait, opens ListActivity and finishes. A
 * failed registration keeps the splash up with a toast. A missing Play Services package gives an
 * error dialog and no request.
 */
package ts.sipl.robbooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SplashActivity2Test extends AppHost {

	@Test
	public void launchRegistersThenOpensListAfterWait() throws Exception {
		// An alert stored before launch must be gone after setup, showing that the splash empties
		// Feeds.
		Feeds.getInstance(context).addFeed(new Feed("1", null, null, "old", null, null, null, null));
		SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class, launcherIntent()).setup().get();

		assertEquals(0, Feeds.getInstance(context).getFeedSize());
		int hidden = splash.findViewById(R.id.fullscreen_content).getSystemUiVisibility();
		// Only the fullscreen and hide-navigation bits are compared, so other bits such as low
		// profile do not matter.
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				hidden & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

		await(() -> backend.udids.size() == 1);
		assertTrue(backend.requests.get(0).contains("udidold="));
		// Registration has ended but no activity is started yet: the switch to the list waits on
		// the looper clock, not on the request.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void failedRegistrationKeepsSplashWithToast() throws Exception {
		backend.stop();
		SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class, launcherIntent()).setup().get();

		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.error_in_registration), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void withoutPlayServicesShowsErrorDialogAndRegistersNothing() throws Exception {
		// Removing the package AppHost installs makes the Play Services check fail. An empty
		// request list shows registration was never tried.
		shadowOf(context.getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
		Robolectric.buildActivity(SplashActivity2.class, launcherIntent()).setup();

		await(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertNotNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(backend.requests.isEmpty());
	}
}
