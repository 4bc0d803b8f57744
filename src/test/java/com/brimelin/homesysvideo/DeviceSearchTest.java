package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void searchFindsDeviceSetsItsNetworkAndFillsTheForm() throws Exception {
		// a device of its own: its start listens on the discovery port, once another run has let go of it
		portFree(new InetSocketAddress("127.0.0.1", 7777));
		DeviceServer d = DeviceServer.start("hybrid", 0);
		Activity detail = s.press(s.open(), R.id.btnAddDevice);
		assertTrue(AppHost.await(() -> BroadcastDevice.Finish_Flag, 6000));	// the list's own search is over
		portFree(new InetSocketAddress(3332));
		DeviceSearch search = s.press(detail, R.id.btnDeviceSearch);
		int row = find(search, d);
		if (row < 0) {	// the UDP ports were busy with another run: once more
			portFree(new InetSocketAddress(3332));
			search.findViewById(R.id.btnSearchRefresh).performClick();
			row = find(search, d);
		}
		assertTrue("device found", row >= 0);
		ListView lv = search.findViewById(R.id.lvSearchList);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Activity form = s.next();
		assertEquals("Static", ((TextView) form.findViewById(R.id.tvNetworkType)).getText().toString());
		assertEquals("" + d.port(), ((TextView) form.findViewById(R.id.etSearchPort)).getText().toString());

		DeviceScreens.type(form, R.id.etSearchGateway, "127.0.0.254");
		form.findViewById(R.id.btnSearchApply).performClick();
		assertTrue(AppHost.await(() -> DeviceScreens.toast().equals(DeviceScreens.string(R.string.lnsApplyOk)), 8000));
		assertEquals("127.0.0.254", d.network()[3]);
		DeviceScreens.yes();	// the device's local IP rather than its DDNS name
		assertTrue(form.isFinishing());
		s.result(search, form);
		assertTrue(search.isFinishing());
		assertEquals(d.network()[1], ((TextView) detail.findViewById(R.id.ip_edit)).getText().toString());
		assertEquals("" + d.port(), ((TextView) detail.findViewById(R.id.port_edit)).getText().toString());
		assertEquals("admin", ((TextView) detail.findViewById(R.id.username_edit)).getText().toString());
	}

	/** Waits a while for another run on this machine to let go of a UDP port. */
	private static void portFree(InetSocketAddress port) {
		for (int i = 0; i < 50; i++) {
			try (DatagramSocket probe = new DatagramSocket(port)) {
				return;
			} catch (SocketException e) {
				AppHost.sleep(200);
			}
		}
	}

	/** The row of the device in the search list after the 4 s search, or -1. */
	private static int find(DeviceSearch search, DeviceServer d) {
		AppHost.idle(4500);
		ListView lv = search.findViewById(R.id.lvSearchList);
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i).toString().contains(d.mac()))
				return i;
		return -1;
	}
}
