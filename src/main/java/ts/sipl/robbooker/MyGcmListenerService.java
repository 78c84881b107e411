package ts.sipl.robbooker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, data.toString());
        // The payload must carry "m" (body) and "s" (title). If either key is missing, toString
        // throws NullPointerException.
        String message = data.get("m").toString();
        String subTitle = data.get("s").toString();
        // While the list is on top, no notification is posted: the message is put first in the
        // list, which then refreshes.
        if (!ApplicationConstants.IS_LIST_ON_TOP)
        	sendNotification(message, subTitle);
        else {
            Feeds.getInstance(this).addFeedToStart(new Feed("1", null, "1", message, null, null, null, null));
            sendBroadcast(new Intent(ApplicationConstants.LOCAL_BROADCAST));
        }
    }

    /**
     * A fixed id means each new notification replaces the previous one rather than stacking.
     */
    public static final int NOTIFY_ID = 9001; //id of the notifications
    
    private void sendNotification(String msg, String title) {
        // Prepare intent which is triggered if the
        // notification is selected
        Intent resultIntent = new Intent(this, SplashActivity2.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The opened activity receives the message text under "msg". FLAG_ONE_SHOT lets this
        // pending intent be sent only once; FLAG_UPDATE_CURRENT gives it the newest message.
        resultIntent.putExtra("msg",msg);
        PendingIntent resultPendingIntent = PendingIntent
                .getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager;
        NotificationCompat.Builder mNotifyBuilder;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification
        mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.mipmap.ic_launcher);


        // Set pending intent
        mNotifyBuilder.setContentIntent(resultPendingIntent);

        // Set Vibrate, Sound and Light
        int defaults = 0;
        // Lights, vibration and sound all use the system defaults.
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;

        mNotifyBuilder.setDefaults(defaults);

        // Set autocancel
        mNotifyBuilder.setAutoCancel(true);

        // Post a notification
        mNotificationManager.notify(NOTIFY_ID, mNotifyBuilder.build());
    }   
}
