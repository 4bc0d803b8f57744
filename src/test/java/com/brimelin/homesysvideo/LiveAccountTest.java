/*
 * Robolectric tests that open LiveViewMobile through LiveHost against a local DeviceServer, then
 * check both the app's dialogs and the server's recorded state. They cover four things: replacing
 * a factory admin/admin login with a new supervisor account, offering and starting a firmware
 * upgrade only to a supervisor login, playing device sound and streaming the microphone after the
 * permission screen, and that screen waiting for a later grant. Each test's live view is closed in
 * tearDown, and a server the test started itself is stopped there.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import com.pelmetra.widget.AudioRecordPermission;

import standin.device.DeviceServer;

/** Default account change, firmware prompt, listen and talk. */
@RunWith(RobolectricTestRunner.class)
public class LiveAccountTest {
	/**
	 * Set only by tests that start their own server; tests that take a shared device from
	 * AppHost.device leave it null, so tearDown does not stop that device.
	 */
	private DeviceServer own;

	@After
	public void tearDown() {
		// LiveHost.close ends the live activity and resets DeviceList's static flags, which would
		// otherwise carry into the next test.
		LiveHost.close();
		if (own != null)
			own.stop();
	}

	@Test
	public void factoryAccountIsReplacedByANewSupervisorAndAdminRemoved() throws Exception {
		// Logging in as admin/admin is what brings up the factory-account prompt checked below.
		own = DeviceServer.start("ipcam", 0);
		LiveViewMobile a = LiveHost.open(own, "admin", "admin");
		// The prompt is polled for because the login answer arrives asynchronously; shown matches
		// it by its positive button id.
		assertTrue(AppHost.await(() -> shown(R.id.btnPositive) != null, 5000));
		String ask = LiveHost.dialogText();
		// dialogText lists visible texts one per line in view order, so the string ends with the
		// two button labels, Not now then Change account.
		assertTrue(ask, ask.contains("factory account admin/admin") && ask.endsWith("\nNot now\nChange account\n"));
		shown(R.id.btnPositive).findViewById(R.id.btnPositive).performClick();
		AppHost.idle(300);
		// The form is told apart from the prompt by its Save button id, btnModify.
		Dialog form = shown(R.id.btnModify);
		((EditText) form.findViewById(R.id.default_acc_user)).setText("owner");
		((EditText) form.findViewById(R.id.default_acc_pass)).setText("owner987");
		((EditText) form.findViewById(R.id.default_acc_conf)).setText("owner987");
		// Because the typed values appear in the text, this also checks the field order: user,
		// password, confirmation.
		assertEquals("New user name\nowner\nNew password\nowner987\nNew password again\nowner987\nCancel\nSave\n", LiveHost.dialogText());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((EditText) form.findViewById(R.id.default_acc_conf)).getInputType());
		form.findViewById(R.id.btnModify).performClick();

		// Success is judged on the server: admin is gone, and owner exists with password owner987
		// and role SUPERVISOR.
		assertTrue(AppHost.await(() -> own.account("admin") == null, 6000));
		assertArrayEquals(new String[] { "owner987", "SUPERVISOR" }, own.account("owner"));
		// Record fields are joined by @@@ROWAN@@@, so the new user and password must sit in
		// adjacent fields.
		String rec = AppHost.prefs().getString("PELMETRA_DEVICE_BY_ROWAN", "");
		assertTrue(rec, rec.contains("@@@ROWAN@@@owner@@@ROWAN@@@owner987@@@ROWAN@@@"));
		// A picture must still arrive after the account change.
		assertTrue("no picture", AppHost.await(() -> LiveHost.centre(a) != 0, 6000));
	}

	/** The showing dialog that holds the view id. */
	static Dialog shown(int id) {
		// Returns the first dialog Robolectric has shown that is still showing and contains the
		// view id, or null if there is none; the await loops poll until it is non-null.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d;
		return null;
	}

	@Test
	public void newFirmwareIsOfferedToASupervisorAndTheUpgradeStarts() throws Exception {
		own = DeviceServer.start("ipcam", 0);
		own.offerFirmware("1.3.0", false);
		LiveViewMobile a = LiveHost.open(own, "super", "super1234");
		// The upgrade prompt is recognised by the offered version, 1.3.0, in the latest dialog's
		// text.
		assertTrue(AppHost.await(() -> LiveHost.dialogText().contains("1.3.0"), 5000));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Accepting the prompt must show the upgrading toast and finish the live view.
		assertTrue(AppHost.await(() -> a.getString(R.string.fwUpgrading).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(a.isFinishing());
		// The server answers this request with 503, which is how the test sees that the upgrade
		// began on the device.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + own.port() + "/cgi-bin/nobody/Machine.cgi").openConnection();
		assertEquals(503, c.getResponseCode());
	}

	@Test
	public void firmwareIsNotOfferedBelowSupervisor() throws Exception {
		own = DeviceServer.start("ipcam", 0);
		own.offerFirmware("1.3.0", false);
		// openPlaying waits for the first picture, so by then any offer would already be on screen
		// for this power login.
		LiveViewMobile a = LiveHost.openPlaying(own, "power", "power1234");
		assertFalse(LiveHost.dialogText().contains("1.3.0"));
		// The device keeps firmware 1.2.0, so no upgrade was started.
		assertEquals("1.2.0", own.firmware());
	}

	@Test
	public void deviceSoundPlaysAndTheMicrophoneStreamsToTheDevice() throws Exception {
		DeviceServer d = AppHost.device("ipcam");
		AtomicLong played = new AtomicLong();
		// Adds up the bytes of every AudioTrack write, so played sound can be measured without a
		// speaker.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
		// the device was stored with its audio on
		assertTrue(AppHost.await(() -> played.get() > 8000, 5000));

		// The permission is granted before the speaker press, so the permission activity can
		// finish at once with its result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Only bytes received after talking starts count toward the later check.
		long before = d.audioBytesReceived();
		LiveHost.click(a, R.id.ibSpeaker);
		Intent ask;
		// The live view may start other activities for a result first; the loop skips them until
		// it reaches the AudioRecordPermission request.
		do
			ask = shadowOf(a).getNextStartedActivityForResult().intent;
		while (!ask.getComponent().getClassName().equals(AudioRecordPermission.class.getName()));
		assertEquals(AudioRecordPermission.class.getName(), ask.getComponent().getClassName());
		// The permission activity is built from the exact intent the live view sent.
		Activity p = Robolectric.buildActivity(AudioRecordPermission.class, ask).setup().get();
		assertTrue(p.isFinishing());
		// Its result code is fed back to the live view as the answer to that request.
		shadowOf(a).receiveResult(ask, shadowOf(p).getResultCode(), null);
		// More than 1000 new bytes at the server show that microphone audio was streamed.
		assertTrue(AppHost.await(() -> d.audioBytesReceived() > before + 1000, 6000));
	}

	@Test
	public void aLaterTalkAskWithoutTheMicrophoneWaitsForTheUserAndReportsTheGrant() {
		// Marks the permission as already asked, the state of any talk request after the first.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).edit().putString("PREF_HAS_AUDIO_RECORD_ASKED", "true").commit();
		Activity p = Robolectric.buildActivity(AudioRecordPermission.class).setup().get();
		// Without the permission, the activity must stay open for the user; the message gives the
		// result code if it finished early.
		assertFalse("finished at once with result " + shadowOf(p).getResultCode(), p.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Uses the request code of the activity's last permission request, so the result answers
		// what it asked.
		p.onRequestPermissionsResult(shadowOf(p).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(p.isFinishing());
		// After the grant, it finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}
}
