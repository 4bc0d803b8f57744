package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.device.DeviceServer;
import standin.push.PushServer;

/** HTTP push (no Google services, zh-Hans): token, relay key, the TLS keep-alive stream and its triggers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PushHttpTest {
	private PushServer push;
	private DeviceServer dev;

	@Before
	public void setUp() throws Exception {
		push = AppHost.push();
		push.setKeepAlive(300);
		dev = AppHost.device("dvr");
		DeviceScreens.store("Gate", dev, "admin", "admin", "false");		// as added in the app: push off
	}

	@After
	public void tearDown() {
		push.stop();
	}

	/**
	 * One test, as the service never ends and keeps its state in statics: the app's own start
	 * (EagleEyes) starts it, it gets a token and a relay key, keeps the stream up with Hello,
	 * registers on the device whose push switch is turned on, stores a trigger of that device, has
	 * one of an unknown device removed, and reconnects.
	 */
	@Test
	public void streamAnswersHiHandlesTriggersAndReconnects() {
		Activity a = PushRuns.launch();
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Push_HttpService.class.getName(), svc.getComponent().getClassName());
		Robolectric.buildService(Push_HttpService.class, svc).create().startCommand(0, 1);
		String phone = PelmetraLib.getPhoneMac(a);
		assertTrue("stream", AppHost.await(() -> push.token(phone) != null && push.connected(push.token(phone)), 15000));
		String token = push.token(phone);
		assertEquals(token, AppHost.prefs().getString("HTTP_TOKEN_ID", null));
		assertTrue("Hello", AppHost.await(() -> push.hellos(token) > 0, 5000));
		ViewGroup row = (ViewGroup) ((DeviceList) a).ibTvItem[0];
		row.getChildAt(row.getChildCount() - 1).performClick();		// the device's push switch
		assertTrue("push on", AppHost.await(() -> dev.push(token) != null, 5000));
		assertArrayEquals(new String[] {"ON", "VENDOR"}, dev.push(token));

		System.setProperty("sms.pushserver.example", "127.0.0.1:1");		// the default removal host is another server (no key there)
		push.send(token, "00:0E:53:77:77:77", "Live", "Old", "Push Video Alarm!", 1, PushRuns.now(), null);
		assertTrue("removal", AppHost.await(() -> !push.removals().isEmpty(), 5000));
		assertArrayEquals(new String[] {"RemoveNotifyDevice.cgi", "00:0E:53:77:77:77", token}, push.removals().get(0));
		assertEquals("", PushRuns.triggers());

		push.send(token, dev.mac().toUpperCase(), "Live", "Gate", "Push Video Alarm!", 2, PushRuns.now(), null);
		assertTrue(AppHost.await(() -> PushRuns.notification(85113601) != null, 5000));
		String[] t = PushRuns.triggers().split("###KELVIN###")[1].split("@@@KELVIN@@@");
		assertEquals("0", t[0]);
		assertEquals("Live", t[4]);
		assertEquals("2", t[6]);
		assertEquals("" + dev.port(), t[12]);
		assertEquals(Push_StartList.class.getName(), PushRuns.tap(PushRuns.notification(85113601)).getComponent().getClassName());

		push.dropStreams();
		assertTrue("reconnect", AppHost.await(() -> push.connections(token) == 2 && push.connected(token), 15000));
	}
}
