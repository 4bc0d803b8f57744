// Stand-in for firebase-messaging's FirebaseMessagingService: the Service an app extends to get
// push messages (onMessageReceived) and new tokens (onNewToken). Nothing connects to a push
// server here; a run delivers a message by calling onMessageReceived(new RemoteMessage(bundle)).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
