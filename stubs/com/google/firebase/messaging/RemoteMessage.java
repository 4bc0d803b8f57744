// Stand-in for firebase-messaging's RemoteMessage: a push message built from the Bundle that FCM
// delivers. getData() holds the message's string entries, without FCM's own keys ("from",
// "message_type", "collapse_key" and those starting with "google." or "gcm.").
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;
	private Map<String, String> data;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public Map<String, String> getData() {
		if (data == null) {
			Map<String, String> map = new HashMap<String, String>();
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value instanceof String && !key.equals("from") && !key.equals("message_type")
						&& !key.equals("collapse_key") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
					map.put(key, (String) value);
				}
			}
			data = map;
		}
		return data;
	}
}
