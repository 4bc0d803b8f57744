/*
 * Checks what DeviceList builds from stored data and what its rows do. The first test combines a
 * local record, a cloud account marked as signed in and a group in MultiDevDB, then taps the local
 * row. The second adds a device through the form and follows the row's push toggle to the device,
 * the stored record, Push_Prefs and a delivered alarm notification.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;
import standin.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void listsLocalCloudDevicesAndGroupsAndTapOpensLiveView() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		CloudServer cloud = AppHost.cloud();
		cloud.addAccount("ann", "pw1", "Ann", 3600, 100000000);
		cloud.addDevice("ann", "a9c10d00-0000-4000-8000-000000000001", "Porch", "admin", "admin");
		// These preferences make the app treat Ann as signed in, so opening the list fetches her
		// cloud device and oo grows to two entries, with the cloud one at index 1.
		AppHost.prefs().edit().putString("CLOUD_LOGIN_STATUS", "logined").putString("CLOUD_USERNAME", "ann")
				.putString("CLOUD_PASSWORD", "pw1").commit();
		DeviceScreens.store("Shop", d, "super", "super1234", "false");
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, "Yard", 0);
		db.AddSub(1, 1, "0", 2, 0);
		db.closeDB();

		DeviceList list = s.open();
		assertTrue(AppHost.await(() -> DeviceList.oo.length == 2, 10000));
		String screen = AppHost.screenText(list);
		// The screen text must list Shop, then Porch, then the group Yard, followed by a line "1"
		// at the very end.
		assertTrue(screen, screen.matches("(?s).*\nShop\n.*\nPorch\n.*\nYard\n1\n"));
		assertTrue(DeviceList.oo[1].IsCloud);

		list.ibTvItem[0].performClick();
		Intent live = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveViewMobile.class.getName(), live.getComponent().getClassName());
		assertEquals("Shop", PelmetraLib.getLiveOO().Title);
		assertEquals("127.0.0.1:" + d.port(), PelmetraLib.getLiveOO().URI);
	}

	@Test
	public void pushSwitchOfAnAddedDeviceRegistersThePhoneSoItsAlarmsArrive() throws Exception {
		PushServer push = AppHost.push();
		DeviceServer d = AppHost.device("nvr");
		DeviceList list = s.open();
		Activity detail = s.press(list, R.id.btnAddDevice);
		DeviceScreens.fill(detail, "Yard", d, "super", "super1234");
		detail.findViewById(R.id.btnSave).performClick();
		assertTrue(AppHost.await(detail::isFinishing, 10000));
		s.back();
		ViewGroup row = (ViewGroup) list.ibTvItem[0];
		ToggleButton tb = (ToggleButton) row.getChildAt(row.getChildCount() - 1);
		assertEquals(DeviceScreens.string(R.string.push_off), tb.getText().toString());

		String token = EagleEyes.DevRegisterID;
		tb.performClick();
		assertTrue(AppHost.await(() -> d.push(token) != null, 5000));
		assertArrayEquals(new String[] {"ON", "FCM"}, d.push(token));
		// Splitting the whole record string on the field separator alone still puts the push flag
		// at index 6, because the leading record separator stays attached to the title in element
		// 0.
		assertEquals("true", DeviceScreens.records().split("@@@ROWAN@@@")[6]);
		assertArrayEquals(new String[] {"1"}, Push_Prefs.getRegPelmetra(list));
		// The alarm is sent for the token and MAC the device registered, and delivering it must
		// raise the notification with that id.
		PushRuns.deliver(push.send(token, d.mac(), "Live", "Yard", "Push Video Alarm!", 2, PushRuns.now(), null));
		assertNotNull(PushRuns.notification(85113601));

		s.back();		// the list, rebuilt from the records
		row = (ViewGroup) list.ibTvItem[0];
		tb = (ToggleButton) row.getChildAt(row.getChildCount() - 1);
		assertTrue(tb.isChecked());
		tb.performClick();
		assertTrue(AppHost.await(() -> d.push(token)[0].equals("OFF"), 5000));
		assertEquals("false", DeviceScreens.records().split("@@@ROWAN@@@")[6]);
		assertArrayEquals(new String[] {"0"}, Push_Prefs.getRegPelmetra(list));
	}
}
