package com.brimelin.homesysvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import standin.device.DeviceServer;

/** What the push tests share: device records as DeviceDetail stores them, FCM delivery, the notifications. */
class PushRuns {

	/** Appends a local device record (fields as DeviceDetail writes them) with push on. */
	static void addDevice(String title, DeviceServer d) {
		String r = "###ROWAN###" + String.join("@@@ROWAN@@@", title, "admin", "admin", "127.0.0.1", "" + d.port(), d.mac(),
				"true", "true", "false", "2", "0", "true", "false", "", "0");
		AppHost.prefs().edit().putString("PELMETRA_DEVICE_BY_ROWAN", AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "") + r)
				.commit();
	}

	/** A user past the first run opens the app; DeviceList stays up (its end would end the process). */
	static Activity launch() {
		AppHost.pastFirstRun();
		DeviceList.DontKillProcess = true;
		return AppHost.launch();
	}

	/** Delivers a data message to the app's FCM service, as FCM does (the alarm tones play as 0.5 s clips). */
	static void deliver(Map<String, String> data) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Bundle b = new Bundle();
		b.putString("from", "sender");
		for (Map.Entry<String, String> e : data.entrySet())
			b.putString(e.getKey(), e.getValue());
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
		AppHost.idle(100);
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** The Intent that tapping the notification sends. */
	static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * The Intent of the Activity of this class started last, taking every started Intent off the
	 * list (an Activity that finishes in onCreate is still resumed under Robolectric and may start more).
	 */
	static Intent started(Class<?> cls) {
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (found == null && i.getComponent().getClassName().equals(cls.getName()))
				found = i;
		return found;
	}

	static String triggers() {
		return AppHost.prefs().getString("PELMETRA_TRIGGER_BY_KELVIN", "");
	}

	static String token() {
		return Push_Prefs.get(RuntimeEnvironment.getApplication()).getString("deviceRegistrationID", null);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
