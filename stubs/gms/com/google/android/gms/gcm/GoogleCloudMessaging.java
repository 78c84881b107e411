// Stand-in for Google Play Services, which no registry here serves: only what the app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	/** The intent extra that carries a push's type; a push without it is a message. */
	public static final String EXTRA_MESSAGE_TYPE = "message_type";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// Makes a new object on every call, where the real library hands back one shared instance.
		return new GoogleCloudMessaging(context);
	}

	/** Every call makes a new registration id. */
	public String register(String... senderIds) throws IOException {
		return InstanceID.getInstance(mContext).getToken(String.join(",", senderIds), INSTANCE_ID_SCOPE, null);
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
