/*
 * Opens the face-recognition event log from the face database screen of a device server this class
 * starts and stops itself. It checks the log's rows, its clean action and its on/off switch
 * against what the device reports. openLog gets there through FaceRecognitionTest.openFaces and a
 * tap on the event-record entry; latest reads the device's newest log rows directly. Both tests
 * use that one device, so each turns event logging on before opening the log.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.device.DeviceServer;

/** The face-recognition event log, from the face database screen. */
@RunWith(RobolectricTestRunner.class)
public class FaceEventLogTest {
	/** A device of this class's own: the changes its tests make stay here. */
	private static DeviceServer own;

	@BeforeClass
	public static void startDevice() throws Exception {
		own = DeviceServer.start("ipcam", 0);
	}

	@AfterClass
	public static void stopDevice() {
		own.stop();
	}


	static FaceRecognitionEventLog openLog(DeviceServer d) {
		FaceRecognition fr = FaceRecognitionTest.openFaces(d);
		RuleEngineTest.find(fr.getWindow().getDecorView(), fr.getString(R.string.log_event_record)).performClick();
		Activity a = AppHost.follow(fr);
		assertTrue(a.getClass().getName(), a instanceof FaceRecognitionEventLog);
		return (FaceRecognitionEventLog) a;
	}

	/** The first rows the device's log holds now. */
	static String[] latest(DeviceServer d) {
		return DeviceAsk.get(d, "/cgi-bin/supervisor/Face.cgi?action=query&type=event_log&log_num=10&command=latest").split("\n");
	}

	@Test
	public void logShowsTheRecognitionsWithPhotosAndCleans() throws Exception {
		DeviceServer d = own;
		FaceRecognitionTest.enroll(d, "Erin");
		d.setConfig(0, "VideoAnalytics.FR.Event.Enable", "ON");
		FaceRecognitionEventLog log = openLog(d);
		ViewGroup list = log.findViewById(R.id.llContentList);
		assertTrue(AppHost.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tvPhotoName) != null
				&& FaceRecognitionTest.shown((ImageView) list.getChildAt(0).findViewById(R.id.ivPhotoImage)) != null, 10000));
		String first = latest(d)[2];
		long id = Long.parseLong(first.replaceAll("EventID=(\\d+)&.*", "$1"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		f.setTimeZone(d.timeZone());
		View row = list.getChildAt(0);
		assertEquals(first.replaceAll(".*&Name=([^&]+)&.*", "$1"), ((TextView) row.findViewById(R.id.tvPhotoName)).getText().toString());
		// The expected time treats the event ID as a count of 1800 s steps since the epoch, in the
		// device's time zone; an ID of 3 gives 5400 s, 1970/01/01 01:30:00 in UTC.
		assertEquals(f.format(new Date(id * 1800 * 1000)), ((TextView) row.findViewById(R.id.tvPhotoDateTime)).getText().toString());

		log.findViewById(R.id.llDevDel).performClick();
		RuleEngineTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppHost.await(log::isFinishing, 10000));
		assertEquals(2, latest(d).length);
		// Cleaning finishes the log and starts it again, and the new screen must show the no-data
		// text.
		Activity again = AppHost.follow(log);
		assertTrue(again instanceof FaceRecognitionEventLog);
		ViewGroup empty = again.findViewById(R.id.llContentList);
		assertTrue(AppHost.await(() -> RuleEngineTest.find(empty, again.getString(R.string.noData)) != null, 10000));
	}

	@Test
	public void theEventLogSwitchIsStored() throws Exception {
		DeviceServer d = own;
		d.setConfig(0, "VideoAnalytics.FR.Event.Enable", "ON");
		FaceRecognitionEventLog log = openLog(d);
		ToggleButton sw = log.findViewById(R.id.tbFaceRecogEnable);
		AppHost.await(sw::isChecked, 10000);
		sw.performClick();
		log.findViewById(R.id.btnSave).performClick();
		assertTrue(AppHost.await(log::isFinishing, 10000));
		assertEquals("OFF", d.config(0, "VideoAnalytics.FR.Event.Enable"));
		// Puts the setting back to ON, leaving the shared device as this test found it.
		d.setConfig(0, "VideoAnalytics.FR.Event.Enable", "ON");
	}
}
