/*
 * Exercises DeviceDetail, the add and edit form reached from the device list, against local
 * DeviceServer instances and a CloudServer. Tests fill the form through DeviceScreens, press its
 * buttons and wait on the device's answer, then read back the stored records, the toasts, push
 * state and cloud data. A record is read as element 1 of a split on "###ROWAN###", because element
 * 0 is the empty text before the first separator.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void addTypedAddressIdentifiesAndStoresDevice() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		DeviceList list = s.open();
		Activity detail = s.press(list, R.id.btnAddDevice);
		DeviceScreens.fill(detail, "Shop", d, "super", "super1234");
		detail.findViewById(R.id.btnGetType).performClick();
		TextView type = detail.findViewById(R.id.tvGetType);
		// The type text comes from querying the device, so the test waits for it instead of
		// reading it right after the click.
		assertTrue(AppHost.await(() -> type.getText().toString().equals("DVR (4 CH)"), 10000));
		detail.findViewById(R.id.btnSave).performClick();
		assertTrue(AppHost.await(detail::isFinishing, 10000));

		String[] f = DeviceScreens.records().split("###ROWAN###")[1].split("@@@ROWAN@@@");
		assertEquals("Shop", f[0]);
		assertEquals("super", f[1]);
		assertEquals("127.0.0.1", f[3]);
		assertEquals("" + d.port(), f[4]);
		assertEquals(d.mac(), f[5]);
		s.back();
		String screen = AppHost.screenText(list);
		assertTrue(screen, screen.contains("Shop\nDVR (4 CH)"));
		ImageView icon = (ImageView) ((ViewGroup) list.ibTvItem[0]).getChildAt(0);
		assertEquals(R.drawable.type_nvr_dvr, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(DeviceScreens.string(R.string.DevAddOk), DeviceScreens.toast());
	}

	@Test
	public void formMistakesAreShownAndNothingIsStored() throws Exception {
		DeviceServer d = AppHost.device("dvr");
		Activity detail = s.press(s.open(), R.id.btnAddDevice);
		DeviceScreens.fill(detail, "Shop", d, "super", "super1234");
		DeviceScreens.type(detail, R.id.ip_edit, "");
		detail.findViewById(R.id.btnSave).performClick();
		AppHost.idle(300);
		assertEquals(DeviceScreens.string(R.string.devIPAddBad), DeviceScreens.toast());

		DeviceScreens.fill(detail, "Shop", d, "super", "wrong");
		detail.findViewById(R.id.btnSave).performClick();
		// The device refuses the wrong password, and the form shows the HTTP 401 text while
		// staying open.
		assertTrue(AppHost.await(() -> DeviceScreens.toast().equals(DeviceScreens.string(R.string.errHttp401)), 10000));
		assertFalse(detail.isFinishing());
		assertEquals("", DeviceScreens.records());
	}

	@Test
	public void editToAnotherDeviceTurnsPushOffOnTheOldOne() throws Exception {
		DeviceServer dvr = AppHost.device("dvr");
		DeviceServer nvr = AppHost.device("nvr");
		DeviceScreens.store("Shop", dvr, "super", "super1234", "true");
		// Push is marked registered for record 0 and a backup folder for index 0 exists, so the
		// test can see the edit undo both.
		Push_Prefs.setRegPelmetra(org.robolectric.RuntimeEnvironment.getApplication(), new String[] { "1" });
		DeviceList list = s.open();
		File backup = new File(PelmetraLib.getRootDir(list) + "/HomeSysVideo/0");
		backup.mkdirs();

		Activity detail = s.edit(list, 0);
		AppHost.idle(2000);
		DeviceScreens.type(detail, R.id.port_edit, "" + nvr.port());
		detail.findViewById(R.id.btnSave).performClick();
		// Saving with another port points the record at another device, so the old DVR is told to
		// turn push off for this phone's token; the test waits for that request before checking
		// the record and folder.
		assertTrue(AppHost.await(() -> dvr.push(EagleEyes.DevRegisterID) != null, 10000));

		assertEquals("OFF", dvr.push(EagleEyes.DevRegisterID)[0]);
		assertEquals("0", Push_Prefs.getRegPelmetra(list)[0]);
		assertFalse(backup.exists());
		String[] f = DeviceScreens.records().split("###ROWAN###")[1].split("@@@ROWAN@@@");
		assertEquals("" + nvr.port(), f[4]);
		assertEquals("false", f[6]);
	}

	@Test
	public void aBuddyLeavesASharedDeviceFromItsBuddyDetail() throws Exception {
		CloudServer cloud = AppHost.cloud();
		String cam = "c0ffee00-0000-4000-8000-0000000000b9";
		cloud.addAccount("jo", "pw-jo", "Jo", 3600, 100000000);
		cloud.addAccount("kim", "pw-kim", "Kim", 3600, 100000000);
		cloud.addDevice("jo", cam, "Barn", "super", "super1234").buddyCanConn = "1";
		cloud.addBuddy("kim", "jo", cam);
		DeviceList list = CloudAccountTest.signIn("kim", "pw-kim", "Kim");
		assertTrue(AppHost.await(() -> DeviceList.oo.length == 1, 5000));
		list.findViewById(R.id.btnEditDevice).performClick();
		list.gotoDeviceDetailForm(0);
		DeviceDetail detail = (DeviceDetail) AppHost.follow(list);

		CloudWizard w = CloudAccountTest.press(detail, R.id.btnBuddyDetail);
		// The buddy page is fetched with Kim's credentials and the camera UUID in buddy mode; it
		// must name the camera and owner and offer the 'back&Sync' action used below.
		String page = CloudAccountTest.portal(w, "/web/buddy/index.htm", "account_id=kim&password=pw-kim&uuid=" + cam + "&mode=buddy");
		assertTrue(page, page.contains("<b>Barn</b> is shared with you by Jo. You may connect to it: yes") && page.contains("'back&Sync'"));
		// the page's Leave
		assertEquals("0", CloudAccountTest.buddyCgi("remove_buddy&UUID=" + cam + "&buddy_id=kim&account_id=kim&password=pw-kim"));
		// That action through the page bridge closes the wizard; backing out then finishes the
		// detail screen, and the cloud drops the camera from Kim while Jo's buddy count returns to
		// "0".
		CloudAccountTest.bridge(w, "setWebAction", "action=back&Sync");
		AppHost.idle(200);
		assertTrue(w.isFinishing());
		CloudAccountTest.back(w, detail);
		assertTrue(detail.isFinishing());
		assertNull(cloud.device("kim", cam));
		assertEquals("0", cloud.device("jo", cam).buddyCount);
	}
}
