/*
 * Checks that the live-view tutorial pager keeps its finish button hidden on the first three pages
 * and shows it on the fourth. Finishing must close the wizard and store a preference, so a fresh
 * start of the device list launches no further activity. Page turns are real drags done by swipe.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWizardTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void tutorialShownUntilDoneAndNotAgain() {
		s.open(false);
		LiveWizard wizard = s.next();
		ViewPager pager = wizard.findViewById(R.id.viewpager);
		View finish = wizard.findViewById(R.id.btnFinish);
		// Three swipes take the pager from page 0 to page 3, and the button must stay hidden
		// before each one.
		for (int page = 0; page < 3; page++) {
			assertNotEquals(View.VISIBLE, finish.getVisibility());
			swipe(pager);
		}
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.VISIBLE, finish.getVisibility());
		finish.performClick();
		assertTrue(wizard.isFinishing());
		assertEquals("got", AppHost.prefs().getString("LIVE_WIZARD_V152", null));

		org.robolectric.Robolectric.buildActivity(DeviceList.class).setup();	// the next start, prefs as the wizard left them
		// No started activity means the stored preference kept the wizard from opening a second
		// time.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A finger swipe to the next page. */
	private static void swipe(ViewPager pager) {
		pager.beginFakeDrag();
		// Ten drags of a tenth of the width add up to one full page to the left, and the idle lets
		// the settle animation finish before getCurrentItem is read.
		for (int i = 0; i < 10; i++)
			pager.fakeDragBy(-pager.getWidth() / 10f);
		pager.endFakeDrag();
		AppHost.idle(800);
	}
}
