// Stand-in for Google Play Services, which no registry here serves: only what the app calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	public static InstanceID getInstance(Context context) {
		return new InstanceID();
	}

	/** Every call makes a new token. */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		// Never throws and needs no network, unlike the real call.
		return scope + ":" + authorizedEntity + ":" + UUID.randomUUID();
	}
}
