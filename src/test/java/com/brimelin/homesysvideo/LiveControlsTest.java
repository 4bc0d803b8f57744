/*
 * Robolectric tests of the live view's extra controls: presets and alarm out, snapshot and
 * recording files, the information panel and system log, and the home automation page and logo.
 * Most tests take a shared device from AppHost.device and open the live view through LiveHost.
 * Results are checked on the server, in the app's media or root folders, or in dialog texts
 * gathered by LiveHost.dialogText. barButton, which other live tests also use, pages the control
 * bar until a wanted button is attached.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import com.pelmetra.eagleeyes.playlist.GridActivity;

import standin.device.DeviceServer;

/** PTZ and camera controls, snapshot and recording, device info and log, HA page and logo. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {

	@After
	public void tearDown() {
		// Only the live view is closed here; shared devices stay up, and the one test with its own
		// server stops it itself.
		LiveHost.close();
	}

	@Test
	public void presetsAreSetAndVisitedAndAlarmOutRunsForItsDuration() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
		// Switching to single channel 1 makes the preset and alarm controls act on channel 1, the
		// channel the server is queried for.
		LiveHost.click(a, R.id.ibSingleCh);
		LiveHost.click(a, R.id.ibSingleCh01);
		AppHost.idle(1000);
		LiveHost.click(a, R.id.ibPtzControl);

		// This click skips barButton, so it relies on id 2012 being attached on the bar's current
		// page.
		LiveHost.click(a, 2012);
		// A long press stores preset 3; a short press visits a preset.
		assertTrue(a.findViewById(R.id.tvPreset3).performLongClick());
		assertTrue(AppHost.await(() -> d.presetSet(1, 3), 4000));
		// Visiting 4 first means the final value 3 can only come from the visit to 3, not from the
		// earlier store.
		LiveHost.click(a, R.id.tvPreset4);
		LiveHost.click(a, R.id.tvPreset3);
		assertTrue(AppHost.await(() -> d.presetGone(1) == 3, 4000));

		LiveHost.click(a, 2019);
		LiveHost.click(a, R.id.ivAlarmOutDur05s);
		assertTrue(AppHost.await(() -> d.alarmOut(1), 4000));
		// The 5-second duration choice must reach the server as 5.
		assertEquals(5, d.alarmOutDuration(1));
	}

	@Test
	public void snapshotAndRecordingAreWrittenToTheMediaFolder() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
		File media = new File(PelmetraLib.getMediaFilesDirPath(a));
		LiveHost.click(a, R.id.ibSnapshot);
		// names returns the whole listing as one string, so contains matches any file name with
		// that extension.
		assertTrue(AppHost.await(() -> names(media).contains(".jpg"), 4000));

		LiveHost.click(a, R.id.ibRecorder);
		AppHost.idle(3000);
		LiveHost.click(a, R.id.ibRecorder);
		assertTrue(AppHost.await(() -> names(media).contains(".mp4"), 6000));
		File mp4 = media.listFiles((dir, n) -> n.endsWith(".mp4"))[0];
		// The file must exceed one 320x240 RGB frame, 320*240*3 = 230400 bytes, so it holds more
		// than a header.
		assertTrue(mp4.length() > 320 * 240 * 3);

		// A freshly built playlist grid must find the new files and hide its no-items text.
		GridActivity g = Robolectric.buildActivity(GridActivity.class).setup().get();
		AppHost.idle(500);
		assertEquals(View.GONE, g.findViewById(R.id.tvNoItems).getVisibility());
	}

	static String text(LiveViewMobile a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String names(File dir) {
		String[] l = dir.list();
		// A null listing gives an empty string, so a missing folder keeps the await polling
		// instead of throwing.
		return l == null ? "" : Arrays.toString(l);
	}

	@Test
	public void infoPanelShowsTheStreamAndTheSystemLogListsEvents() throws Exception {
		DeviceServer d = AppHost.device("nvr");
		LiveViewMobile a = LiveHost.open(d, "super", "super1234");
		AppHost.idle(4000);
		LiveHost.click(a, R.id.ivHeaderMenu);
		LiveHost.click(a, R.id.rlInformation);
		AppHost.idle(1500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tlStreamingInfo).getVisibility());
		// an NVR in a split view has no one stream to tell
		assertEquals("--", text(a, R.id.tvStreamInfoReso));
		// The device time must match the pattern yyyy/MM/dd HH:mm:ss.
		assertTrue(text(a, R.id.tvStreamInfoTime), text(a, R.id.tvStreamInfoTime).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(d.firmware(), text(a, R.id.tvStreamInfoVers));

		LiveHost.click(a, R.id.btnSystemLog);
		AppHost.idle(2000);
		String log = LiveHost.dialogText();
		// The log comes from the device, and its login entry must name the user super.
		assertTrue("who logged in: " + log, log.contains(a.getString(R.string.log_net_login) + " (super)"));
		assertFalse(log, log.contains("Drop Text"));
		// Child 0 of the list is the hidden pull header; child 1, the newest row, must be laid out
		// with a height and not above the top.
		View row = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llContentList)).getChildAt(1);
		assertTrue("the newest row shows below the hidden pull header", row.getTop() >= 0 && row.getHeight() > 0);
	}

	@Test
	public void homeAutomationPageIsUnpackedAndShownAndTheLogoFetched() throws Exception {
		DeviceServer d = AppHost.device("hybrid");
		LiveViewMobile a = LiveHost.open(d, "super", "super1234");
		assertTrue("no picture", AppHost.await(() -> LiveModesTest.tile(a, R.id.ivNvr6CutPortCh1) != 0, 8000));
		// The page is unpacked into an unfixed subfolder of HomeSysVideo/0/ha, so the first entry
		// found is checked for ha/index.htm.
		File page = new File(PelmetraLib.getRootDir(a), "HomeSysVideo/0/ha");
		assertTrue(AppHost.await(() -> {
			File[] v = page.listFiles();
			return v != null && v.length > 0 && new File(v[0], "ha/index.htm").isFile();
		}, 4000));
		assertTrue(new File(PelmetraLib.getRootDir(a), "HomeSysVideo/0/.logo/logo.png").length() > 0);
		// The fetched logo file must be non-empty and shown as a bitmap.
		assertTrue(((ImageView) a.findViewById(R.id.ivOemLogo)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void homeAutomationPageShowsFromTheHaButtonOfACamera() throws Exception {
		// the live view's bar takes the HA button from an IP camera's capability
		DeviceServer d = DeviceServer.start("ipcam", 0);
		// This server belongs to the test alone and no field holds it, so finally stops it even
		// when an assertion fails.
		try {
			// Turning the server's offer on puts the HA capability into the camera's answer.
			d.offerHomeAutomation(true);
			LiveViewMobile a = LiveHost.openPlaying(d, "super", "super1234");
			WebView ha = a.findViewById(R.id.WebViewHA);
			LiveHost.click(a, R.id.ibPtzControl);
			assertFalse(ha.isShown());
			LiveHost.click(a, barButton(a, 2024));
			assertTrue(ha.isShown());
			// the page unpacked from the device's HA archive
			String url = shadowOf(ha).getLastLoadedUrl();
			assertTrue(url, url.startsWith("file:///" + new File(PelmetraLib.getRootDir(a), "HomeSysVideo/0/ha")) && url.endsWith("/ha/index.htm"));
			assertTrue(new File(url.substring(8)).isFile());

			// The bar is already on the HA page, so a plain click hides the page again.
			LiveHost.click(a, 2024);
			assertFalse(ha.isShown());
		} finally {
			d.stop();
		}
	}

	/** Pages the control bar (as a swipe does) until the button with this id is on it; returns the id. */
	static int barButton(LiveViewMobile a, int id) {
		android.support.v4.view.ViewPager bar = a.findViewById(R.id.vpPtzControl);
		// The loop stops once the id is attached or every page has been tried; the id is returned
		// either way, and LiveHost.click then fails on a missing view.
		for (int page = 0; a.findViewById(id) == null && page < bar.getAdapter().getCount(); page++) {
			// The switch is instant, without smooth scrolling, and the short idle lets the page's
			// views be created.
			bar.setCurrentItem(page, false);
			AppHost.idle(200);
		}
		return id;
	}
}
