/*
 * Drives the app's FCM service with data messages made by the push server and checks what it
 * stores, the notification it posts, and the Intent a tap on that notification sends. Each test
 * starts from the same setup: the push server, one device server, a device record "Gate" written
 * by PushRuns.addDevice with push on, and the app launched past its first run. Messages are
 * addressed to the token the app keeps, read through PushRuns.token(). Tone playback is checked
 * through the MediaPlayer shadows gathered in players.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelmetra.playback.PlaybackDownload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import standin.device.DeviceServer;
import standin.push.PushServer;

/** FCM registration and receipt (MyFirebaseMessagingService), and where a tap on its notification leads. */
@RunWith(RobolectricTestRunner.class)
public class PushFcmTest {
	private PushServer push;
	private DeviceServer dev;
	/**
	 * Filled by the create listener set in setUp with the shadow of each MediaPlayer made after
	 * it; the tone check searches it for a player whose source is R.raw.pva3.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		push = AppHost.push();
		dev = AppHost.device("dvr");
		PushRuns.addDevice("Gate", dev);
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		PushRuns.launch();
	}

	@Test
	public void alarmIsStoredNotifiedWithToneAndOpensDownloadPlayback() {
		// Chooses pva3 as the alarm tone, so the notification's sound should come from a
		// MediaPlayer on R.raw.pva3.
		AppHost.prefs().edit().putString("SOUND_TONES", "res/raw/pva3.wav").commit();
		// Two minutes before now, in seconds; PelmetraLib.getTimeFrom1970Secs of this value must
		// come back as the playback start time.
		long t = PushRuns.now() - 120;
		PushRuns.deliver(push.send(PushRuns.token(), dev.mac().toUpperCase(), "DownloadPlayBack", "Gate", "Push Video Alarm!", 3, t, null));

		// The trigger string begins with the record separator, so element 0 of the split is empty
		// and element 1 is the first record; its fields are split on @@@KELVIN@@@, with the MAC at
		// index 7 and the title at index 8.
		String[] f = PushRuns.triggers().split("###KELVIN###")[1].split("@@@KELVIN@@@");
		assertEquals(dev.mac().toUpperCase(), f[7]);
		assertEquals("Gate", f[8]);
		Notification n = PushRuns.notification(85113601);
		assertArrayEquals(new long[] {100, 200, 0, 0}, n.vibrate);
		assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.pva3));

		// A tap opens PlaybackDownload, set from the device record's host and port, the converted
		// time, and channel 3 from the message; afterwards the stored trigger is gone.
		AppHost.start(PushRuns.tap(n));
		assertNotNull(PushRuns.started(PlaybackDownload.class));
		assertEquals("127.0.0.1:" + dev.port(), PlaybackDownload.o.URI);
		assertEquals(PelmetraLib.getTimeFrom1970Secs("" + t), PlaybackDownload.StartTime);
		assertEquals(3, PlaybackDownload.VideoChannel);
		assertTrue(PlaybackDownload.FromPushNotifyFlag);
		assertEquals("", PushRuns.triggers());
	}

	@Test
	public void messageTapOpensEmpty2AndCloudPushRelaunchesTheApp() {
		// A Message push is posted under id 85113600 in place of 85113601; the Push_Empty2 screen
		// that its tap opens cancels that notification and finishes at once.
		PushRuns.deliver(push.send(PushRuns.token(), dev.mac(), "Message", "Gate", "Push Video ON", 1, PushRuns.now(), null));
		Activity empty = AppHost.start(PushRuns.tap(PushRuns.notification(85113600)));
		assertEquals(Push_Empty2.class, empty.getClass());
		assertNull(PushRuns.notification(85113600));
		assertTrue(empty.isFinishing());

		DeviceList.RUNING = false;		// the app was closed
		// The CloudSync push carries an empty MAC. With RUNING false, the Push_CloudSync screen
		// that its tap opens starts EagleEyes, and PushRuns.started finds that start.
		PushRuns.deliver(push.send(PushRuns.token(), "", "CloudSync", "Cloud", "sync", 1, PushRuns.now(), null));
		Activity sync = AppHost.start(PushRuns.tap(PushRuns.notification(85113600)));
		assertEquals(Push_CloudSync.class, sync.getClass());
		assertNotNull(PushRuns.started(EagleEyes.class));
	}

	@Test
	public void newTokenIsStoredAndMessagesForTheOldOneIgnored() {
		String old = PushRuns.token();
		// Clearing the FirebaseInstanceId preferences makes getInstanceId hand out a new token,
		// and the assertNotEquals below checks that it differs from the old one.
		RuntimeEnvironment.getApplication().getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE).edit().clear().commit();
		String fresh = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(fresh);
		AppHost.launch();
		assertEquals(fresh, PushRuns.token());
		assertNotEquals(old, fresh);

		// A message to the old token leaves no trigger and no notification, but the same message
		// sent to the fresh token is notified.
		PushRuns.deliver(push.send(old, dev.mac(), "Live", "Gate", "Push Video Alarm!", 1, PushRuns.now(), null));
		assertEquals("", PushRuns.triggers());
		assertNull(PushRuns.notification(85113601));
		PushRuns.deliver(push.send(fresh, dev.mac(), "Live", "Gate", "Push Video Alarm!", 1, PushRuns.now(), null));
		assertNotNull(PushRuns.notification(85113601));
	}

	@Test
	public void forceOffTurnsThePushOffSoLaterAlarmsAndUnknownDevicesAreDropped() {
		// The last argument, FORCE_OFF, makes this Message switch the device's push off: field 6
		// of its record, written as true by addDevice, then reads false.
		PushRuns.deliver(push.send(PushRuns.token(), dev.mac(), "Message", "Gate", "Push Video OFF", 1, PushRuns.now(), "FORCE_OFF"));
		assertEquals("false", AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "").split("@@@ROWAN@@@")[6]);

		// Both alarms are dropped: the first is from Gate, whose push is now off, and the second
		// comes from a MAC that no device record holds.
		PushRuns.deliver(push.send(PushRuns.token(), dev.mac(), "Live", "Gate", "Push Video Alarm!", 1, PushRuns.now(), null));
		PushRuns.deliver(push.send(PushRuns.token(), "00:0E:53:77:77:77", "Live", "Old", "Push Video Alarm!", 1, PushRuns.now(), null));
		assertEquals("", PushRuns.triggers());
		assertNull(PushRuns.notification(85113601));
	}
}
