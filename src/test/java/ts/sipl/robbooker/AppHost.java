/*
 * Gives each Robolectric test a fresh local HTTP backend and clears Feeds and IS_LIST_ON_TOP, then
 * tears the backend down afterwards. startHost runs before every test and stopHost after it, so
 * subclasses can build activities at once. await is how subclasses wait for background work: it
 * idles the main looper again and again until a condition holds.
 */
package ts.sipl.robbooker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the phone gives the app in every run: the backend stand-in on this machine, the Play
 * Services package on the device, a touch screen, and fresh process-wide state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected Context context;
	protected BackendStandIn backend;

	@Before
	public void startHost() throws Exception {
		context = RuntimeEnvironment.getApplication();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		backend = BackendStandIn.start();
		// CustomHttpConnection reads this on every request, so a test that starts a new backend on
		// a new port must set it again.
		System.setProperty(CustomHttpConnection.BACKEND_PROPERTY, backend.address());
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(context.getPackageManager()).installPackage(playServices);
		Feeds.getInstance(context).removeAll();
		ApplicationConstants.IS_LIST_ON_TOP = false;
	}

	@After
	public void stopHost() {
		backend.stop();
		System.clearProperty(CustomHttpConnection.BACKEND_PROPERTY);
	}

	protected Intent launcherIntent() {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** The text of the TextView with this id in a list row. */
	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, as the phone does, until done holds (background tasks run meanwhile). */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Each pass idles the main looper, checks done, then sleeps 10 ms. fail throws, so after
		// about ten seconds the test stops with a timeout.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}
