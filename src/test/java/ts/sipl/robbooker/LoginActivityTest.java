/*
 * Checks LoginActivity's form against the local backend: a success, a refused login, an
 * unreachable server and the forgot-password link. logIn fills both fields, taps the button and
 * expects a progress dialog at once, before the request returns. The two failure cases then check
 * the same reset of the form.
 */
package ts.sipl.robbooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppHost {

	/**
	 * There is one controller per test, so recreate in the refused-login test acts on the activity
	 * logIn built.
	 */
	private final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);

	private LoginActivity logIn(String email, String password) {
		LoginActivity login = controller.setup().get();
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return login;
	}

	private static void assertFieldsEmptiedAfterToast(LoginActivity login, String toast) throws Exception {
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		EditText email = login.findViewById(R.id.login_email);
		assertEquals("", email.getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		assertTrue(email.hasFocus());
	}

	@Test
	public void loginStoresIdsAndOpensList() throws Exception {
		LoginActivity login = logIn("rider@example.com", "letmein");
		await(() -> shadowOf(login).peekNextStartedActivity() != null);

		// The body order is email, password, udid, with @ percent-encoded. The udid is expected to
		// be the stored registration id, beginning with GCM.
		assertTrue(backend.requests.get(0).startsWith("/twilio_wp/core/twiliowsmoblogin.php email=rider%40example.com&password=letmein&udid=GCM"));
		SharedPreferences prefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
		assertEquals(7, prefs.getLong("userId", -1));
		// Only ':' is re-encoded for the comparison, so this check holds only while the id has no
		// other character that URLEncoder changes.
		assertTrue(backend.requests.get(0).contains("udid=" + prefs.getString("registrationId", "").replace(":", "%3A")));
		assertEquals(ListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedLoginShowsServerMessageAndEndsTheAttempt() throws Exception {
		LoginActivity login = logIn("rider@example.com", "wrong");
		assertFieldsEmptiedAfterToast(login, "Invalid email or password");
		assertFalse(context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).contains("userId"));

		// a rotation after the attempt has ended brings back no progress dialog
		Dialog before = ShadowDialog.getLatestDialog();
		// A newly shown dialog would become the latest, so finding the same, hidden one shows that
		// the ended attempt left no dialog to restore.
		controller.recreate();
		assertTrue(ShadowDialog.getLatestDialog() == before && !before.isShowing());
	}

	@Test
	public void unreachableServerShowsRegistrationError() throws Exception {
		backend.stop();
		LoginActivity login = logIn("rider@example.com", "letmein");
		// A connection failure gives the app's registration error text rather than a server
		// message, with the same form reset.
		assertFieldsEmptiedAfterToast(login, login.getString(R.string.error_in_registration));
	}

	@Test
	public void forgotPasswordOpensBrowserAndFinishes() {
		LoginActivity login = controller.setup().get();
		login.findViewById(R.id.forgotPassword).performClick();
		Intent opened = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://booking.example/", opened.getDataString());
		assertTrue(login.isFinishing());
	}
}
