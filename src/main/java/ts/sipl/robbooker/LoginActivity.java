/*
 * Shows a sign-in form and, on each button tap, runs a background task that gets a push
 * registration id from Google Play services and posts it with the typed email and password to the
 * booking server. If the server returns a user id, that id and the registration id go into private
 * shared preferences, the list screen opens and this activity finishes. Otherwise a toast shows
 * the server's error text or a generic message, and both fields are cleared. The task sets
 * isRegistering, and it is saved across recreation so that a rebuilt screen shows the progress
 * dialog again.
 */
package ts.sipl.robbooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class LoginActivity extends Activity {
	
	private EditText mEmailET;
	private EditText mPasswordET;
	private TextView mUsernameTV;
	private TextView mPasswordTV;
	private TextView mForgotPasswordTV;
	private TextView mNotifyTV;
	private Button mLoginButton;
	private AlertDialog mDialog;
	private GoogleCloudMessaging gcm;
	private ProgressDialog mProgressDialog;
	/**
	 * Set to true at the start of doInBackground and back to false in onPostExecute;
	 * onSaveInstanceState saves it under IS_REGISTERING so that onCreate can re-show the dialog.
	 */
	private boolean isRegistering;

	private final String IS_REGISTERING = "isRegistering";
	private final String LOGIN_RESPONSE_KEY = "message";
	private final String LOGIN_TRUE_VALUE = "Success";
	private final String URL_PARAM_EMAIL = "email";
	private final String URL_PARAM_PASSWORD = "password";
	private final String URL_PARAM_UDID = "udid";
	private final String URL_PARAM_OS_TYPE = "os_type";
	private final String URL_PARAM_MOBILE_TYPE = "mobile_type";
	
	private final int CONNECTION_TIMEOUT = 5000;
	private final int SO_CONNECTION_TIMEOUT = 10000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// On a first launch the bundle is null, so isRegistering keeps its default of false and no
		// dialog appears.
		if (savedInstanceState != null) {
			isRegistering = savedInstanceState.getBoolean(IS_REGISTERING, false);
		}

		mUsernameTV = (TextView)findViewById(R.id.username_tv);
		mPasswordTV = (TextView)findViewById(R.id.password_tv);
		mForgotPasswordTV = (TextView)findViewById(R.id.forgotPassword);
		mNotifyTV = (TextView) findViewById(R.id.notify_tv);

		Typeface regularFace = Typeface.createFromAsset(getAssets(),
				"fonts/Lora-Regular.ttf");
		mUsernameTV.setTypeface(regularFace);
		mPasswordTV.setTypeface(regularFace);
		mForgotPasswordTV.setTypeface(regularFace);
		mNotifyTV.setTypeface(regularFace);
		mEmailET = (EditText) findViewById(R.id.login_email);
		mPasswordET = (EditText) findViewById(R.id.login_password);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.login_registering_message));
		mProgressDialog.setTitle(R.string.login_registering_title);
		// The user cannot cancel the dialog; only onPostExecute dismisses it, so it stays up for
		// the whole request.
		mProgressDialog.setCancelable(false);
		if (isRegistering) {
			mProgressDialog.show();
		}
		mLoginButton = (Button) findViewById(R.id.loginButton);
		mLoginButton.setTypeface(regularFace);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog.show();
				// The field text is read here on the UI thread and passed in as params[0] (email)
				// and params[1] (password), because doInBackground does not read views.
				new LoginCheck().execute(mEmailET.getText().toString(), mPasswordET.getText().toString());
			}
		});
		mForgotPasswordTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://booking.example/");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
				// Finishing here closes the sign-in screen once the browser has been asked to open
				// the site.
				finish();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_REGISTERING, isRegistering);
	}

	
	/**
	 * registrationId ends up non-null only when the server accepted the login, and onPostExecute
	 * uses it as the success signal; returnErrorMessage is set only from an InvalidLoginException.
	 */
	private class LoginCheck extends AsyncTask<String, Void, Void> {
		
		String registrationId = null;
		String returnErrorMessage;
		@Override
		protected Void doInBackground(String... params) {
			
			isRegistering = true;
			String emailId = params[0];
			String password = params[1];
			String lRegistrationId = null;
			try {
				
				// When this returns false, lRegistrationId stays null but the request is still
				// sent; even an accepted login then sets registrationId to null, so onPostExecute
				// reports failure.
				if(checkPlayServices()){
					//choose a registration Id
					if(gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext()); 
					}
					// This call blocks until an id arrives or an IOException is thrown, so it has
					// to run on this background thread.
					lRegistrationId = gcm.register("YOUR_GCM_SENDER_ID");
					Log.d("registrationId", "registration id received");
					
				}
				
				List<NameValuePair> urlParameters = new LinkedList<NameValuePair>();
				urlParameters.add(new BasicNameValuePair(URL_PARAM_EMAIL, emailId));
				urlParameters.add(new BasicNameValuePair(URL_PARAM_PASSWORD, password));
				urlParameters.add(new BasicNameValuePair(URL_PARAM_UDID, lRegistrationId));
				urlParameters.add(new BasicNameValuePair(URL_PARAM_OS_TYPE, "android"));
				urlParameters.add(new BasicNameValuePair(URL_PARAM_MOBILE_TYPE, ""));
				CustomHttpConnection connection = new CustomHttpConnection("https://booking.example/twilio_wp/core/twiliowsmoblogin.php", urlParameters);
				String responseString = connection.fireRequest();
				// The code treats a result of -1 as a rejected login; any other value is taken as
				// the user id to store.
				long userId = new JSONSerializer(LoginActivity.this).isAuthenticated(responseString, LOGIN_RESPONSE_KEY, LOGIN_TRUE_VALUE);
				if (userId == -1) {
					registrationId = null;
				} else {
					registrationId = lRegistrationId;
					storeRegistrationIdInSharedPreferences(registrationId, userId);
				}
				
			} catch(NullPointerException e) {
				registrationId = null;
			}catch (IOException e) {
				registrationId = null;
			} catch (JSONException e) {
				registrationId = null;
			} catch (InvalidLoginException e) {
				returnErrorMessage = e.getMessage();
				registrationId = null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			isRegistering = false;
			// An empty id counts as a failure, the same as null.
			if (registrationId != null && !registrationId.equals("")) {
				Intent i = new Intent(LoginActivity.this, ListActivity.class);
				startActivity(i);
				finish();
			} else {
				String toastMessage;
				if (returnErrorMessage != null) {
					toastMessage = returnErrorMessage;
				} else {
					toastMessage = getString(R.string.error_in_registration);
				}
				Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
				// Both fields are cleared and focus returns to the email field, so the user enters
				// everything again.
				mEmailET.setText("");
				mPasswordET.setText("");
				mEmailET.requestFocus();
			}
		}
	}
	
	/**
	 * Returns true only when Play services report SUCCESS. Because this is called from
	 * doInBackground, a recoverable error's dialog is posted to the UI thread; an unrecoverable
	 * error finishes the activity, and both cases return false.
	 */
	public boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GooglePlayServicesUtil.getErrorDialog(resultCode, LoginActivity.this, ApplicationConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				});
	            
	        } else {
	            finish();
	        }
	        return false;
	    }
	    return true;
	}
	
    private void storeRegistrationIdInSharedPreferences(String registrationId, long userId) {
    	// commit() writes synchronously, so the values are stored before the task ends and before
    	// onPostExecute opens the list.
    	SharedPreferences prefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registrationId", registrationId);
        editor.putLong("userId", userId);
        editor.commit();
    }
}
