/*
 * Tests the channel-title edit against a dvr DeviceServer. A non-ASCII title typed by a super
 * account goes through the font page's bridge and is stored on the device. For a power account,
 * the font upload is refused and the title is left as it was. Each test stores the device, opens
 * the detail screen, waits for the edit icon, picks a channel, types a title and confirms it, then
 * makes the page's bridge call itself.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTitleTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void nonAsciiTitleUploadsFontThenIsSet() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		DeviceScreens.store("Shop", d, "super", "super1234", "false");
		Activity detail = s.edit(s.open(), 0);
		// The icon may appear only after some delay, so the test waits up to 10 s before clicking
		// it.
		assertTrue(AppHost.await(() -> detail.findViewById(R.id.ivChTitleEdit).isShown(), 10000));
		detail.findViewById(R.id.ivChTitleEdit).performClick();
		AppHost.idle(200);
		// Pick 1 targets channel 2: the test expects the title in channelTitle(2), while channel 1
		// keeps CH1.
		DeviceScreens.pick(1);
		AlertDialog edit = DeviceScreens.dialog();
		((EditText) edit.findViewById(R.id.etChTitle)).setText("Tür 2");
		// Confirming loads the font page with the title in its query, which the next lines check.
		DeviceScreens.yes();

		// Robolectric's WebView runs no script: the test plays font/index.htm, which renders the
		// title it was given into a 1-bit bitmap and hands it back through the page's bridge
		WebView page = edit.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/font/index.htm?") && url.contains("title=\"Tür 2\""));
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		// Hands the bridge a comma-separated list of eight values, as the page would. The device
		// is then expected to store the title and hold 8 font bytes.
		bridge.getClass().getMethod("getUploadFontFileContent", String.class).invoke(bridge, "16,0,2,0,255,0,0,255");
		assertTrue(AppHost.await(() -> "Tür 2".equals(d.channelTitle(2)), 10000));
		assertEquals(8, d.titleFontBytes());
		assertEquals("CH1", d.channelTitle(1));
	}

	@Test
	public void fontUploadRefusedBelowSupervisorLeavesTitle() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		// Same flow as the first test but with the power account, whose upload the test expects to
		// be refused as Forbidden.
		DeviceScreens.store("Shop", d, "power", "power1234", "false");
		Activity detail = s.edit(s.open(), 0);
		assertTrue(AppHost.await(() -> detail.findViewById(R.id.ivChTitleEdit).isShown(), 10000));
		detail.findViewById(R.id.ivChTitleEdit).performClick();
		AppHost.idle(200);
		DeviceScreens.pick(2);
		AlertDialog edit = DeviceScreens.dialog();
		((EditText) edit.findViewById(R.id.etChTitle)).setText("Hof");
		DeviceScreens.yes();
		Object bridge = shadowOf((WebView) edit.findViewById(R.id.webview)).getJavascriptInterface("android");
		bridge.getClass().getMethod("getUploadFontFileContent", String.class).invoke(bridge, "8,0,1,0,255");
		// The dialog is fetched again on every poll, because the refusal arrives in a newer dialog
		// than the edit one.
		assertTrue(AppHost.await(() -> shadowOf(DeviceScreens.dialog()).getMessage().toString().contains("Forbidden"), 10000));
		// Pick 2 is channel 3, whose default title must survive the refused upload.
		assertEquals("CH3", d.channelTitle(3));
	}
}
