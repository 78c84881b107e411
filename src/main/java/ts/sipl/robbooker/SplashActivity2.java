/*
 * Shows a full-screen splash, clears stored feeds and registers the device for push messages while
 * a timer runs. The background task gets an instance id token, posts it to the booking server and
 * sets mIsRegistered from the reply. The timer callback and onPostExecute both call
 * moveToNextActivity, and the list opens only when both have happened, so whichever of the two
 * comes last triggers it. If Play services are missing or registration fails, a dialog or toast
 * appears and the splash stays open.
 */
package ts.sipl.robbooker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ts.sipl.robbooker.util.SystemUiHider;

/**
 * Full-screen splash activity that registers the device for push messages
 * and then opens the list.
 *
 * @see SystemUiHider
 */
public class SplashActivity2 extends Activity {
    
    /**
     * The minimum time the splash is shown, in milliseconds (3 seconds).
     */
    private static final int WAIT_TIME = 3000;
    private boolean mHasTimerGoneOff;
    /**
     * Marked volatile because doInBackground writes it on a worker thread and the timer callback
     * reads it on the UI thread.
     */
    private volatile boolean mIsRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mHasTimerGoneOff = false;
        mIsRegistered = false;

        //Clean old data
        // Stored feeds are cleared on every launch, before registering again.
        Feeds.getInstance(getApplicationContext()).removeAll();

        final View contentView = findViewById(R.id.fullscreen_content);

        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider.hide();
        // The Handler is tied to the main thread's looper, so the delayed runnable runs on the UI
        // thread, the same thread as onPostExecute.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHasTimerGoneOff = true;
                moveToNextActivity();
            }
        }, WAIT_TIME);

        // Registration starts after the timer is scheduled, so the two run side by side.
        register();
    }

    /**
     * Example: registration succeeds at 1.2 s, and the call from onPostExecute does nothing
     * because the timer has not fired yet; at 3 s the timer sees both flags set and opens the
     * list.
     */
    private void moveToNextActivity() {
        // Both conditions are required. A late registration or an early timer alone does nothing,
        // and once the splash is finishing (left, or the list already opened) nothing opens.
        if (mHasTimerGoneOff && mIsRegistered && !isFinishing()) {
            Intent feedIntent = new Intent(SplashActivity2.this, ListActivity.class);
            startActivity(feedIntent);
            finish();
        }
    }

    /**
	 * The flags passed to {@link SystemUiHider#getInstance}.
	 */
	private static final int HIDER_FLAGS = SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_HIDE_NAVIGATION;
	private SystemUiHider mSystemUiHider;
    
    /**
     * When Play services are unavailable, no task starts, mIsRegistered stays false, and the timer
     * alone never leaves the splash.
     */
    private void register() {
    	if(checkPlayServices()){
    		new RegisterTask().execute();
    	}
    }
    
    /**
     * Here an unrecoverable error shows a toast and leaves the activity open. Because this is
     * called on the UI thread, runOnUiThread runs the dialog code at once.
     */
    public boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GooglePlayServicesUtil.getErrorDialog(resultCode, SplashActivity2.this, ApplicationConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				});
	            
	        } else {
	        	Toast.makeText(this, R.string.play_service_not_supported, Toast.LENGTH_LONG).show();
	        }
	        return false;
	    }
	    return true;
	}
    
    private class RegisterTask extends AsyncTask<Void, Void, Void> {

		private static final String PARAM_OS_TYPE = "os_type";
		private static final String PARAM_MOBILE_TYPE = "mobile_type";
		private static final String PARAM_UDID = "udid";
        private static final String PARAM_UDID_OLD = "udidold";

		private static final String OS_TYPE_ANDROID = "android";
		private static final String JSON_STATUS_KEY = "message";
        private static final String MESSAGE_SUCCESS = "Success";
		
		@Override
		protected Void doInBackground(Void... params) {
			try {

                InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                // getToken blocks on the network, which is why it runs in doInBackground.
                String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.d("GCM registration", token != null ? "token received" : null);
                // A null or empty token skips the request, so mIsRegistered stays false and
                // onPostExecute shows the error toast.
                if (token != null && !token.isEmpty()) {
                    List<NameValuePair> urlParameters = new LinkedList<NameValuePair>();
                    urlParameters.add(new BasicNameValuePair(PARAM_UDID, token));
                    urlParameters.add(new BasicNameValuePair(PARAM_OS_TYPE, OS_TYPE_ANDROID));
                    urlParameters.add(new BasicNameValuePair(PARAM_MOBILE_TYPE, ""));
                    // The same token is sent as both udid and udidold.
                    urlParameters.add(new BasicNameValuePair(PARAM_UDID_OLD, token));

                    CustomHttpConnection connection = new CustomHttpConnection("https://booking.example/twilio_wp/core/paidApp/twiliowsmoblogin.php", urlParameters);
                    String jsonResponse = connection.fireRequest();
                    JSONSerializer jsonSerializer = new JSONSerializer(SplashActivity2.this);
                    // The server's reply is checked for "Success" under the "message" key, and
                    // that result becomes the flag read by moveToNextActivity.
                    mIsRegistered = jsonSerializer.isRegistrationComplete(jsonResponse, JSON_STATUS_KEY, MESSAGE_SUCCESS);
                }
            } catch (Exception e) {
                // Any exception, including network and parse failures, counts as an unsuccessful
                // registration.
                mIsRegistered = false;
                return null;
            }
            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
            // On success the timer may not have fired yet; in that case the list opens later, from
            // the timer callback.
            if (mIsRegistered) {
                moveToNextActivity();
            } else {
                Toast.makeText(SplashActivity2.this, R.string.error_in_registration, Toast.LENGTH_LONG).show();
            }
		}
	}
}
