/*
 * Tests the device list's edit mode, where rows are dragged to reorder them and deleted. The setup
 * stores devices A, B and C as records 0 to 2, points the group's only member at C through the
 * string "2", and makes a backup folder "2" holding a file. Each test can then check that records,
 * folders and group members all follow C's new index.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceListEditTest {
	private final DeviceScreens s = new DeviceScreens();
	private DeviceList list;
	private String root;

	/** Devices A, B, C; a group with channel 1 of C; a backup folder for C. */
	@Before
	public void threeDevicesAndAGroup() throws Exception {
		DeviceScreens.store("A", AppHost.device("dvr"), "super", "super1234", "false");
		DeviceScreens.store("B", AppHost.device("nvr"), "super", "super1234", "false");
		DeviceScreens.store("C", AppHost.device("ipcam"), "super", "super1234", "false");
		list = s.open();
		list.myDB.AddMain(1, "Yard", 0);
		list.myDB.AddSub(1, 1, "2", 1, 0);
		root = PelmetraLib.getRootDir(list) + "/HomeSysVideo/";
		new File(root + "2").mkdirs();
		new File(root + "2/c.jpg").createNewFile();
		list.findViewById(R.id.btnEditDevice).performClick();
		AppHost.idle(300);
	}

	@Test
	public void dragReordersRecordsFoldersAndGroupMembers() {
		DeviceListMoveView drag = list.dragListView;
		// Child 0 of the drag list is not a device row, so A is child 1 and C child 3, the same
		// offset DeviceScreens.edit uses.
		View c = drag.getChildAt(3), a = drag.getChildAt(1);
		// The press is 4 px inside C's right edge and moves up in 10 px steps until it is just
		// below A's top, so C is dropped in A's place.
		float x = c.getRight() - 4;
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, c.getTop() + c.getHeight() / 2, 0));
		for (int y = c.getTop(); y > a.getTop(); y -= 10)
			drag.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, a.getTop() + 2, 0));
		list.findViewById(R.id.btnEditDevice).performClick();
		AppHost.idle(300);

		assertEquals("C A B", titles());
		assertTrue(new File(root + "0/c.jpg").exists());
		MultiDevItemOO[] groups = list.myDB.QueryMain();
		list.myDB.QuerySub(groups[0]);
		assertEquals("0", groups[0].MDO[0].uuid);
		assertEquals("C", DeviceList.moo[0].MDO[0].o.Title);
		String screen = AppHost.screenText(list);
		assertTrue(screen, screen.indexOf("\nC\n") < screen.indexOf("\nA\n"));
	}

	@Test
	public void deleteRemovesRecordAndMovesLaterDevicesUp() {
		View b = list.dragListView.getChildAt(2);
		DeviceScreens.tap(list.dragListView, b.findViewById(R.id.drag_item_delete).getRight() - 4, b.getTop() + b.getHeight() / 2);
		assertTrue(DeviceScreens.dialog().isShowing());
		DeviceScreens.yes();

		// Deleting B (record 1) moves C from index 2 to 1, so its folder "2" becomes "1" and the
		// group member's "2" becomes "1".
		assertEquals("A C", titles());
		assertFalse(new File(root + "2").exists());
		assertTrue(new File(root + "1/c.jpg").exists());
		MultiDevItemOO[] groups = list.myDB.QueryMain();
		list.myDB.QuerySub(groups[0]);
		assertEquals("1", groups[0].MDO[0].uuid);
	}

	@Test
	public void rowsShowTheTitleAndTheDragHandle() {
		View row = list.dragListView.getChildAt(1);
		TextView title = row.findViewById(R.id.drag_item_title);
		View handle = row.findViewById(R.id.drag_list_item_image);
		assertEquals("A", title.getText().toString());
		assertTrue("title", title.getWidth() >= title.getPaint().measureText("A camera title"));
		assertTrue("handle", handle.getWidth() > 0 && handle.getHeight() > 0 && handle.getRight() <= row.getWidth());
	}

	/**
	 * Joins the first field of each record with single spaces, skipping the empty piece before the
	 * first separator; records A, B and C give "A B C".
	 */
	private static String titles() {
		String t = "";
		for (String r : DeviceScreens.records().split("###ROWAN###"))
			if (!r.isEmpty())
				t += (t.isEmpty() ? "" : " ") + r.split("@@@ROWAN@@@")[0];
		return t;
	}
}
