package ts.sipl.robbooker;

public class ApplicationConstants {

	public static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
	
	public static final String LOGIN_URL = "https://alerts.example/twilio_wp/core/twiliowsmoblogin.php";
	public static final String FEEDS_URL = "https://alerts.example/twilio_wp/core/paidApp/twiliowsmobalert.php";
	public static final String REGISTER_URL = "https://alerts.example/twilio_wp/core/paidApp/twiliowsmoblogin.php";
	public static final String FORGOT_PASSWORD_URL = "https://alerts.example/";
	
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String SHARED_PREFERENCE_KEY = "sharedPrefs";
	public static final String REGISTRATION_ID = "registrationId";
	public static final String USER_ID = "userId";
	/**
	 * Action ListActivity listens for while resumed; receiving it only refreshes the list.
	 */
	static final String LOCAL_BROADCAST = "ts.com.mine.LocalBroadcast";
	static final String MSG_KEY = "m";
	static final String SUBTITLE_KEY = "s";
	
	/**
	 * Set true in ListActivity.onResume and false in onPause; while it is true,
	 * GCMNotificationIntentService posts no notification for a regular message.
	 */
	static boolean IS_LIST_ON_TOP = false;	// lets us know when home list is on the top of the stack to know if we need to send notfication
	
}
