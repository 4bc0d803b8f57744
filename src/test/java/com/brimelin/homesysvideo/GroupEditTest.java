/*
 * Reorders and renames device groups in the device list's edit mode and checks the result in
 * MultiDevDB. Two groups, each with one sub entry, are written to the database before the list
 * opens. A drag made of touch events moves the second group above the first, and a tap on a title
 * opens the group's detail screen for renaming.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupEditTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void groupsAreReorderedAndEdited() throws Exception {
		DeviceScreens.store("A", AppHost.device("dvr"), "super", "super1234", "false");
		MultiDevDB db = new MultiDevDB(RuntimeEnvironment.getApplication());
		db.AddMain(1, "Yard", 0);
		db.AddSub(1, 1, "0", 1, 0);
		db.AddMain(2, "Gate", 0);
		db.AddSub(2, 1, "0", 2, 0);
		db.closeDB();
		DeviceList list = s.open();
		list.findViewById(R.id.btnEditMultiDev).performClick();
		AppHost.idle(300);
		DeviceListMoveView drag = list.dragListView;
		// Children 1 and 2 are taken as the two groups, Yard above Gate.
		View gate = drag.getChildAt(2), yard = drag.getChildAt(1);
		// The touch stays near the right edge, where the drag handle sits.
		float x = gate.getRight() - 4;
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, gate.getTop() + gate.getHeight() / 2, 0));
		// Moving up in 10-pixel steps gives the list a gradual drag past Yard's top.
		for (int y = gate.getTop(); y > yard.getTop(); y -= 10)
			drag.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, yard.getTop() + 2, 0));
		// Pressing edit again leaves edit mode, after which the new order is read from the
		// database.
		list.findViewById(R.id.btnEditMultiDev).performClick();
		AppHost.idle(300);

		MultiDevItemOO[] groups = list.myDB.QueryMain();
		assertEquals("Gate", groups[0].Title);
		assertEquals("Yard", groups[1].Title);
		list.myDB.QuerySub(groups[0]);
		// Gate's sub entry keeps channel 2, so sub entries move with their group.
		assertEquals(2, groups[0].MDO[0].chNo);

		list.findViewById(R.id.btnEditMultiDev).performClick();
		AppHost.idle(300);
		View first = list.dragListView.getChildAt(1);
		// on the title: the delete toggle is left of it, the drag handle right of it
		DeviceScreens.tap(list.dragListView, first.findViewById(R.id.drag_item_title).getLeft() + 1, first.getTop() + first.getHeight() / 2);
		Activity detail = s.next();
		DeviceScreens.type(detail, R.id.etTitle, "Front gate");
		detail.findViewById(R.id.btnSave).performClick();
		assertTrue(detail.isFinishing());
		assertEquals("Front gate", list.myDB.QueryMain()[0].Title);
		s.back().findViewById(R.id.btnEditMultiDev).performClick();	// edit mode ends
		String screen = AppHost.screenText(list);
		// The screen text must end with the renamed group first and Yard after it.
		assertTrue(screen, screen.endsWith("Front gate\n1\nYard\n1\n"));
	}
}
