package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Help and about, opened from DeviceList's Help button. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Before
	public void pastFirstRun() {
		AppHost.pastFirstRun();
		DeviceList.DontKillProcess = true;
	}

	@After
	public void noHelpServer() {
		System.clearProperty("help.oem-portal.example");
	}

	private static Activity openHelp() {
		Activity list = AppHost.launch();
		assertTrue(list.getClass().getName(), list instanceof DeviceList);
		list.findViewById(R.id.btnHelp).performClick();
		Activity help = AppHost.follow(list);
		assertTrue(help.getClass().getName(), help instanceof EagleEyesHelp);
		return help;
	}

	// the version text and the help page; with the help server unreachable the page falls back to that text
	@Test
	public void helpShowsVersionAndFallsBackWhenHelpServerUnreachable() {
		System.setProperty("help.oem-portal.example", "127.0.0.1:1");
		Activity help = openHelp();
		String title = help.getString(R.string.app_name) + "  1.0";
		assertEquals(title, ((TextView) help.findViewById(R.id.ivVersion)).getText().toString());
		WebView web = help.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://127.0.0.1:1/index.html", url);
		// what the WebView reports when nothing answers there
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<h1>" + title + "</h1>"));
	}

	// on a tablet: the window title holds the version, and a touch outside the window closes it
	@Test
	@Config(qualifiers = "xlarge-land")
	public void hdHelpShowsTitleAndClosesOnTouchOutside() {
		Activity help = openHelp();
		assertEquals(help.getString(R.string.app_name) + "  1.0", ((TextView) help.findViewById(R.id.tvWinTitle)).getText().toString());
		help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse("a touch inside keeps it", help.isFinishing());
		help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -5, -5, 0));
		assertTrue(help.isFinishing());
	}
}
