/*
 * Tests the device rule engine as reached from the live view's rule item. All tests share one
 * device started for the class, so rules added, renamed, toggled or deleted in one test remain for
 * the tests after it. Helpers find a view by its text, tap the list item around it, take the
 * latest alert dialog and confirm it, and save a rule detail. Saving also hands the detail's
 * result back to the list. Each test then checks the outcome by querying the device's Rule.cgi
 * directly, matching "key=value" lines. The last test checks that a user without supervisor rights
 * cannot open the rule engine.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.device.DeviceServer;

/** The device's rule engine, from the live view's rule item. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
	/** A device of this class's own: the changes its tests make stay here. */
	private static DeviceServer own;

	@BeforeClass
	public static void startDevice() throws Exception {
		// Port 0 lets the server take a free port; tests read it back through the device rather
		// than a fixed number.
		own = DeviceServer.start("dvr", 0);
	}

	@AfterClass
	public static void stopDevice() {
		// The device is stopped once, after every test of the class has run.
		own.stop();
	}


	/**
	 * Searches depth first, children in order, and returns the first TextView whose whole text
	 * equals text, or null when none does.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	/** Taps the item (llItemBox) that shows this text. */
	static void tapItem(View root, String text) {
		// The text must lie inside a view with id llItemBox, since the loop climbs parents until
		// it meets one.
		View v = find(root, text);
		assertNotNull(text, v);
		while (v.getId() != R.id.llItemBox)
			v = (View) v.getParent();
		v.performClick();
		// The short idle lets the click's dialog or list change appear before the next step looks
		// for it.
		AppHost.idle(200);
	}

	static AlertDialog dialog() {
		// Only the most recently shown alert dialog is returned, so each step must run right after
		// the action that opens its dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static View content(AlertDialog d) {
		// The decor view holds the title, list and custom views, so find can search all of them.
		return d.getWindow().getDecorView();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
	}

	static RuleEngine openRules(DeviceServer d) {
		// Logs in as the supervisor "super", whose live view offers the rule engine.
		Activity a = LiveMenu.press(LiveMenu.open(d, "super", "super1234"), R.id.rlRuleEngine);
		assertTrue(a.getClass().getName(), a instanceof RuleEngine);
		ViewGroup list = a.findViewById(R.id.llContentList);
		// "Event Record" in the list is the sign that the device's rules have loaded; the wait's
		// result is not checked here.
		AppHost.await(() -> find(list, "Event Record") != null, 10000);
		return (RuleEngine) a;
	}

	/** Opens the detail the list started, and waits until its boxes are shown. */
	static RuleEngine_Detail detail(Activity rules) {
		return (RuleEngine_Detail) AppHost.follow(rules);
	}

	static void boxesShown(RuleEngine_Detail det) {
		// The detail hides its loading box once the rule's boxes are built.
		AppHost.await(() -> det.findViewById(R.id.llLoadingBox).getVisibility() == View.GONE, 10000);
	}

	/** Saves the detail and hands its result back to the list, as Android does. */
	static void save(RuleEngine rules, RuleEngine_Detail det) {
		det.findViewById(R.id.btnSave).performClick();
		AppHost.await(det::isFinishing, 10000);
		// The detail's own intent and result code are delivered to the list, as onActivityResult
		// would be, so the list can refresh.
		shadowOf(rules).receiveResult(det.getIntent(), shadowOf(det).getResultCode(), null);
		AppHost.idle(200);
	}

	@Test
	public void addRuleFromTemplateWithEventEmailActionAndTimer() throws Exception {
		DeviceServer d = own;
		RuleEngine rules = openRules(d);
		rules.findViewById(R.id.llDevAdd).performClick();
		RuleEngine_Detail det = detail(rules);
		// the templates: "When (Event) then (Action) during (Schedule)" is the first
		tapItem(content(dialog()), "When Event then Action during Schedule");
		boxesShown(det);
		ViewGroup boxes = det.findViewById(R.id.llContentBox);

		boxes.getChildAt(0).findViewById(R.id.ibEventAdd).performClick();
		tapItem(content(dialog()), "Motion");
		// The Motion item's dialog lists four channels; saved unchanged, they appear on the device
		// as Channel=1,2,3,4.
		assertEquals(4, shadowOf(dialog()).getItems().length);
		ok(dialog());

		boxes.getChildAt(1).findViewById(R.id.ibEventAdd).performClick();
		tapItem(content(dialog()), "Email");
		AlertDialog email = dialog();
		ViewGroup fields = email.findViewById(R.id.llContentBox);
		// The first field opens an editor; its address book button opens a list of addresses.
		fields.getChildAt(0).findViewById(R.id.llEditItem).performClick();
		AppHost.idle(1000);
		dialog().findViewById(R.id.ibAddressbook).performClick();
		AppHost.idle(200);
		AlertDialog book = dialog();
		tapItem(content(book), "guard@example.com");
		// Dialogs close innermost first: the address book, then the address editor, then the email
		// item.
		ok(book);
		ok(dialog());
		((EditText) fields.getChildAt(1).findViewById(R.id.etEditValue)).setText("Door alarm");
		ok(email);

		// The schedule box starts as "Always"; tapping it offers the named timers.
		tapItem(boxes.getChildAt(2), "Always");
		AlertDialog timers = dialog();
		tapItem(content(timers), "Night");
		ok(timers);

		((EditText) det.findViewById(R.id.etRuleName)).setText("Door watch");
		save(rules, det);

		String key = DeviceAsk.ruleKey(d, "Door watch");
		assertNotNull(DeviceAsk.rules(d), key);
		// A rule key has the form template.rule, and these two parts address the rule in the
		// query.
		String[] tr = key.split("\\.");
		String v = DeviceAsk.get(d, "/cgi-bin/supervisor/Rule.cgi?action=query&command=item_value&type=template&template=" + tr[0] + "&rule=" + tr[1]);
		assertTrue(v, v.contains(key + ".E1.Items=Motion\n") && v.contains(key + ".E1.I1.Motion.Channel=1,2,3,4\n"));
		// Text values such as the address and subject are stored Base64 encoded, so the expected
		// lines encode them the same way.
		assertTrue(v, v.contains(key + ".A1.Items=Email\n") && v.contains(key + ".A1.I1.Email.Address=" + Base64Coder.encodeString("guard@example.com") + "\n")
				&& v.contains(key + ".A1.I1.Email.Subject=" + Base64Coder.encodeString("Door alarm") + "\n"));
		assertTrue(v, v.contains(key + ".T1=Night\n"));
		AppHost.await(() -> find(rules.findViewById(R.id.llContentList), "Door watch") != null, 10000);
	}

	@Test
	public void toggleEditAndDeleteChangeTheDeviceRules() throws Exception {
		DeviceServer d = own;
		DeviceAsk.get(d, "/cgi-bin/supervisor/Rule.cgi?action=set&command=add&type=template&template=T2&Name=Porch"
				+ "&E1.Items=Motion&E1.I1.Motion.Channel=1&A1.Items=Push&A1.I1.Push.Channel=1");
		String porch = DeviceAsk.ruleKey(d, "Porch");
		// The current state is read first because earlier tests may have changed it; the switch
		// must flip it either way.
		boolean eventRecOn = DeviceAsk.rules(d).contains("Template.T1.R1.Enable=ON");
		RuleEngine rules = openRules(d);
		ViewGroup list = rules.findViewById(R.id.llContentList);
		AppHost.await(() -> find(list, "Porch") != null, 10000);

		// the switch of "Event Record"
		((View) find(list, "Event Record").getParent()).findViewById(R.id.tbStatus).performClick();
		// Flipping the switch sets the device's Enable to the opposite of what was read.
		assertTrue(AppHost.await(() -> DeviceAsk.rules(d).contains("Template.T1.R1.Enable=" + (eventRecOn ? "OFF" : "ON")), 10000));

		// edit mode: a rule that is not deletable does not open, a deletable one does
		rules.findViewById(R.id.llDevEdit).performClick();
		((View) find(list, "Event Record").getParent().getParent()).performClick();
		// No activity started shows that the built-in rule does not open in edit mode.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		((View) find(list, "Porch").getParent().getParent()).performClick();
		RuleEngine_Detail det = detail(rules);
		boxesShown(det);
		((EditText) det.findViewById(R.id.etRuleName)).setText("Porch light");
		save(rules, det);
		String v = DeviceAsk.get(d, "/cgi-bin/supervisor/Rule.cgi?action=query&command=item_value&type=template&template="
				+ porch.split("\\.")[0] + "&rule=" + porch.split("\\.")[1]);
		// Only the name was changed; the event and action lines must come back unchanged.
		assertTrue(v, v.contains(porch + ".Name=Porch light\n") && v.contains(porch + ".E1.Items=Motion\n")
				&& v.contains(porch + ".A1.I1.Push.Channel=1\n"));

		AppHost.await(() -> find(list, "Porch light") != null, 10000);
		rules.findViewById(R.id.llDevEdit).performClick();
		((View) find(list, "Porch light").getParent()).findViewById(R.id.tbDelete).performClick();
		// Deleting asks for confirmation; the positive button confirms.
		ok(dialog());
		// The rule is gone from the list while "Event Record" stays, which shows the list has
		// reloaded.
		AppHost.await(() -> find(list, "Porch light") == null && find(list, "Event Record") != null, 10000);
		// A null key shows that the device no longer holds a rule of that name.
		assertNull(DeviceAsk.ruleKey(d, "Porch light"));
	}

	@Test
	public void aTimerRangeEndingAtMidnightRunsToTheEndOfTheDay() throws Exception {
		DeviceServer d = own;
		RuleEngine rules = openRules(d);
		rules.findViewById(R.id.llDevAdd).performClick();
		RuleEngine_Detail det = detail(rules);
		tapItem(content(dialog()), "When Event then Action during Schedule");
		boxesShown(det);
		// Tapping the schedule box opens the timer list, whose add button opens a new timer's
		// editor.
		tapItem(((ViewGroup) det.findViewById(R.id.llContentBox)).getChildAt(2), "Always");
		content(dialog()).findViewById(R.id.ibEventAdd).performClick();
		AppHost.idle(200);
		AlertDialog timer = dialog();
		timer.findViewById(R.id.ibD0Add).performClick();
		AppHost.idle(200);
		AlertDialog range = dialog();
		((TimePicker) range.findViewById(R.id.tpStartTimePicker)).setCurrentHour(22);
		((TimePicker) range.findViewById(R.id.tpEndTimePicker)).setCurrentHour(0);
		ok(range);
		assertNotNull("the row 22:00 ~ 24:00", find(timer.findViewById(R.id.llD0ContentList), "22:00 ~ 24:00"));
		((EditText) timer.findViewById(R.id.etTimerName)).setText("Late");
		ok(timer);
		// slots 132..143: the high half of byte 16 and all of byte 17
		String timers = "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=timer";
		// With six slots an hour, 22:00 is slot 132 and midnight ends at 143, the day's last.
		// Eight slots per byte put 128 to 135 in byte 16, whose top four bits set give f0, and 136
		// to 143 in byte 17 as ff. Bytes 0 to 15 stay 0.
		assertTrue(DeviceAsk.get(d, timers), AppHost.await(() -> DeviceAsk.get(d, timers)
				.matches("(?s).*Timer\\.(T\\d+)\\.Name=Late\n.*Timer\\.\\1\\.D0=(0,){16}f0,ff\n.*"), 10000));
	}

	@Test
	public void aBoxOfOneTakesANewItemOnceItsItemIsDeleted() throws Exception {
		DeviceServer d = own;
		// A rule is added straight on the device, so the test does not depend on the state earlier
		// tests left.
		DeviceAsk.get(d, "/cgi-bin/supervisor/Rule.cgi?action=set&command=add&type=template&template=T2&Name=Gate"
				+ "&E1.Items=Motion&E1.I1.Motion.Channel=1&A1.Items=Push&A1.I1.Push.Channel=1");
		String gate = DeviceAsk.ruleKey(d, "Gate");
		RuleEngine rules = openRules(d);
		ViewGroup list = rules.findViewById(R.id.llContentList);
		AppHost.await(() -> find(list, "Gate") != null, 10000);
		rules.findViewById(R.id.llDevEdit).performClick();
		((View) find(list, "Gate").getParent().getParent()).performClick();
		RuleEngine_Detail det = detail(rules);
		boxesShown(det);
		// the Notify box holds at most one item
		View notify = ((ViewGroup) det.findViewById(R.id.llContentBox)).getChildAt(1);
		// The delete button puts the box in delete mode; the item's own delete button then removes
		// its only item.
		notify.findViewById(R.id.ibEventDel).performClick();
		notify.findViewById(R.id.tbDelete).performClick();
		AppHost.idle(200);
		// With its one item gone, the box must again accept an add.
		notify.findViewById(R.id.ibEventAdd).performClick();
		AppHost.idle(200);
		assertTrue("the add dialog", dialog() != null && dialog().isShowing());
		tapItem(content(dialog()), "Push");
		ok(dialog());
		save(rules, det);
		String v = DeviceAsk.get(d, "/cgi-bin/supervisor/Rule.cgi?action=query&command=item_value&type=template&template="
				+ gate.split("\\.")[0] + "&rule=" + gate.split("\\.")[1]);
		// The new Push item takes all four channels, unlike the single channel the rule was
		// created with.
		assertTrue(v, v.contains(gate + ".A1.Items=Push\n") && v.contains(gate + ".A1.I1.Push.Channel=1,2,3,4\n"));
	}

	@Test
	public void onlyASupervisorGetsTheRuleEngine() throws Exception {
		// "power" is a user without supervisor rights.
		Activity lv = LiveMenu.open(own, "power", "power1234");
		AppHost.await(() -> LiveMenu.loggedIn(lv), 20000);
		AppHost.idle(500);
		// For such a user the rule engine item has no click listener at all.
		assertFalse(lv.findViewById(R.id.rlRuleEngine).hasOnClickListeners());
	}
}
