/*
 * Drives the face-recognition screen against one device server and checks both the screen and the
 * device's own face list. enroll asks the device to create a person and polls the list until that
 * person's row has a photo. faceRow reads the list line by line, and openFaces logs in as the
 * supervisor and presses the face item. row, shown and page find list rows, displayed bitmaps and
 * the current pager page. Every test uses the same device, so each one picks its own names, and
 * steps that finish later are polled with AppHost.await.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pelmetra.widget.CaptureCameraMain;

import java.io.FileOutputStream;

import standin.device.DeviceServer;

/** The camera's face-recognition database, from the live view's face item. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
	/** A device of this class's own: the changes its tests make stay here. */
	private static DeviceServer own;

	/**
	 * The device starts once for the whole class, so people and settings written by one test stay
	 * for the next. JUnit does not fix the order of the tests, so no test can count on another
	 * having run first.
	 */
	@BeforeClass
	public static void startDevice() throws Exception {
		own = DeviceServer.start("ipcam", 0);
	}

	@AfterClass
	public static void stopDevice() {
		own.stop();
	}


	/** A person the camera enrolls from its own picture (Face.cgi new, then the capture ends). */
	static void enroll(DeviceServer d, String name) {
		// The request also sets push ON, record OFF and similarity 60. The edit test changes these
		// later. The reply is not checked here; only the list row that follows is.
		DeviceAsk.get(d, "/cgi-bin/supervisor/Face.cgi?action=new&username=" + name + "&push=ON&record=OFF&similarity=60");
		// The device takes the picture in its own time, so this polls for up to 5 s for a
		// non-empty Photo field between ampersands. The result is not asserted here, so a late
		// capture shows up in the caller's own checks.
		AppHost.await(() -> faceRow(d, name).matches(".*&Photo=[^&]+&"), 5000);
	}

	/** The device's row of a person, "" when there is none. */
	static String faceRow(DeviceServer d, String name) {
		// The ampersands on both sides make the match exact. A search for "Alice" does not match
		// the row "&Username=Alice B&", because that text does not contain "&Username=Alice&".
		for (String l : DeviceAsk.get(d, "/cgi-bin/supervisor/Face.cgi?action=list").split("\n"))
			if (l.contains("&Username=" + name + "&"))
				return l;
		// Returning an empty string lets callers use isEmpty or a regex match without a null
		// check. If several rows carry the name, the first one wins.
		return "";
	}

	static FaceRecognition openFaces(DeviceServer d) {
		// Only the supervisor account gets a working face item (see the last test), so the screen
		// is opened as that account.
		Activity a = LiveMenu.press(LiveMenu.open(d, "super", "super1234"), R.id.rlFaceRecog);
		// The class name is used as the assertion message, so a failure shows which activity
		// opened instead.
		assertTrue(a.getClass().getName(), a instanceof FaceRecognition);
		return (FaceRecognition) a;
	}

	/** The list row that shows this name. */
	static View row(Activity fr, String name) {
		// Finds the view showing the name, then walks up through its parents to the list-item
		// container, so callers get the row they can click. The result is null while the name is
		// not on screen.
		View v = RuleEngineTest.find(fr.findViewById(R.id.llContentList), name);
		while (v != null && v.getId() != R.id.rlListItem)
			v = (View) v.getParent();
		return v;
	}

	/** The picture an image view shows, null while it shows none. */
	static Bitmap shown(ImageView iv) {
		Drawable dr = iv.getDrawable();
		// Any drawable that is not a bitmap counts as no picture, so polls keep waiting until a
		// real bitmap is set.
		return dr instanceof BitmapDrawable ? ((BitmapDrawable) dr).getBitmap() : null;
	}

	/** The page of the photo pager that is up. */
	static View page(AlertDialog dlg) {
		ViewPager vp = dlg.findViewById(R.id.vpPhotoPager);
		// The page that is up is the child whose left edge equals the pager's scroll offset. With
		// 1080-pixel pages scrolled to 1080, the second child matches.
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getScrollX())
				return vp.getChildAt(i);
		throw new AssertionError("no page up");
	}

	@Test
	public void listShowsFacesWithPhotosAndTheEditedSettingsAreStored() throws Exception {
		DeviceServer d = own;
		// Enrolling first means the device already has a row with a photo when the screen loads
		// its list.
		enroll(d, "Alice");
		FaceRecognition fr = openFaces(d);
		// Polls until the row exists and its image view holds a bitmap, since the row can be there
		// before its picture.
		AppHost.await(() -> row(fr, "Alice") != null && shown(row(fr, "Alice").findViewById(R.id.ivPhotoImage)) != null, 10000);
		Bitmap photo = shown(row(fr, "Alice").findViewById(R.id.ivPhotoImage));
		// A width above 16 pixels rules out an icon-sized bitmap in place of the photo.
		assertTrue(photo.getWidth() > 16);

		row(fr, "Alice").performClick();
		// Idling lets the edit dialog show before the latest dialog is taken.
		AppHost.idle(200);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.await(() -> shown(page(dlg).findViewById(R.id.ivPhotoPageImage)) != null, 10000);
		((EditText) dlg.findViewById(R.id.etFaceName)).setText("Alice B");
		((ToggleButton) dlg.findViewById(R.id.tbFacePushVideo)).setChecked(false);
		((ToggleButton) dlg.findViewById(R.id.tbFaceRecord)).setChecked(true);
		((EditText) dlg.findViewById(R.id.etFaceSimilarity)).setText("80");
		// The positive button sends the name, push, record and similarity together. The device row
		// must then read Push=OFF, Record=ON, Similarity=80 under the new name, matching the
		// fields set above.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> faceRow(d, "Alice B").contains("&Push=OFF&Record=ON&Similarity=80&"), 10000));
		// The screen's list must then show the row under the new name.
		AppHost.await(() -> row(fr, "Alice B") != null, 10000);
	}

	@Test
	public void addFromTheCameraShowsItsLiveFrameAndWaitsForTheCapture() throws Exception {
		DeviceServer d = own;
		FaceRecognition fr = openFaces(d);
		// Waits until no "Loading" text is left in the list, so the add button acts on a loaded
		// screen.
		AppHost.await(() -> RuleEngineTest.find(fr.findViewById(R.id.llContentList), "Loading") == null, 10000);
		fr.findViewById(R.id.llDevAdd).performClick();
		AppHost.idle(200);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.etFaceName)).setText("Ann Lee");
		// The add image on the current page opens a second dialog that holds the camera's live
		// view.
		page(dlg).findViewById(R.id.ivPhotoAddImage).performClick();
		AppHost.idle(200);
		AlertDialog cam = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dlg, cam);
		ImageView live = cam.findViewById(R.id.ivMyLiveView);
		assertTrue("a live frame", AppHost.await(() -> shown(live) != null, 10000));
		// No click is made here: the camera dialog has to close by itself once the device has
		// taken the picture.
		assertTrue(AppHost.await(() -> !cam.isShowing(), 10000));
		// The row must carry a numeric UID, the typed name and exactly one photo, since the regex
		// allows no comma.
		assertTrue(faceRow(d, "Ann Lee"), faceRow(d, "Ann Lee").matches("UID=\\d+&Username=Ann Lee&.*&Photo=[^,&]+&"));
		AppHost.await(() -> shown(page(dlg).findViewById(R.id.ivPhotoPageImage)) != null, 10000);
		// The add is confirmed only after the new photo shows on the page.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> row(fr, "Ann Lee") != null, 10000));
	}

	@Test
	public void addFromAPictureUploadsIt() throws Exception {
		DeviceServer d = own;
		Application app = RuntimeEnvironment.getApplication();
		// Granting both permissions up front lets the app start the camera with no permission
		// prompt.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Shoot";
		// Registers an activity for the image-capture intent, so the app finds a handler when it
		// resolves that intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// This static flag is shared by every test. It is cleared so the add page can take a
		// picture from outside the device camera, and the finally block sets it back for later
		// tests.
		FaceRecognition.IsOnlyFromIPCam = false;
		try {
			FaceRecognition fr = openFaces(d);
			AppHost.await(() -> RuleEngineTest.find(fr.findViewById(R.id.llContentList), "Loading") == null, 10000);
			fr.findViewById(R.id.llDevAdd).performClick();
			AppHost.idle(200);
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dlg.findViewById(R.id.etFaceName)).setText("Carol");
			page(dlg).findViewById(R.id.ivAddFromCamera).performClick();

			// The click starts the capture activity. The test then builds that activity itself
			// from the same intent.
			Intent toCapture = shadowOf(app).getNextStartedActivity();
			CaptureCameraMain capture = AppHost.start(toCapture);
			Intent shoot = shadowOf(capture).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
			Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			// Writes a real JPEG to the path the capture activity chose, as a camera app would.
			try (FileOutputStream out = new FileOutputStream(CaptureCameraMain.mCurrentPhotoPath)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			// An OK result should make the capture activity finish, which is asserted next.
			shadowOf(capture).receiveResult(shoot, Activity.RESULT_OK, null);
			assertTrue(capture.isFinishing());
			// Passes the capture's result code back to the face screen, as the system would once
			// the capture ends.
			shadowOf(fr).receiveResult(toCapture, shadowOf(capture).getResultCode(), null);

			assertTrue(AppHost.await(() -> faceRow(d, "Carol").matches(".*&Photo=[^,&]+&"), 10000));
			// Keeps only the photo's file name: "UID=3&...&Photo=a.jpg&" gives "a.jpg".
			String file = faceRow(d, "Carol").replaceAll(".*&Photo=([^&]+)&", "$1");
			byte[] stored = DeviceAsk.bytes(d, "/photo/" + file);
			// the JPEG the app sent (Robolectric's MediaStore hands the app a stand-in picture for the file)
			assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
		} finally {
			FaceRecognition.IsOnlyFromIPCam = true;
		}
	}

	@Test
	public void deleteAPhotoThenTheFace() throws Exception {
		DeviceServer d = own;
		enroll(d, "Dave");
		// Keeps the leading id: "UID=7&Username=Dave&..." gives "7".
		String uid = faceRow(d, "Dave").replaceAll("UID=(\\d+)&.*", "$1");
		// action=add with the userID asks the device for one more photo of the same person.
		DeviceAsk.get(d, "/cgi-bin/supervisor/Face.cgi?action=add&userID=" + uid);
		// The photo names are listed comma-separated. This waits until the row has exactly two.
		AppHost.await(() -> faceRow(d, "Dave").matches(".*&Photo=[^,&]+,[^,&]+&"), 5000);
		// Keeps the second name. Deleting the photo on the page that is first up must leave only
		// this one.
		String second = faceRow(d, "Dave").replaceAll(".*&Photo=[^,&]+,([^,&]+)&", "$1");
		FaceRecognition fr = openFaces(d);
		AppHost.await(() -> row(fr, "Dave") != null, 10000);

		row(fr, "Dave").performClick();
		AppHost.idle(200);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.await(() -> shown(page(dlg).findViewById(R.id.ivPhotoPageImage)) != null, 10000);
		page(dlg).findViewById(R.id.ivDelete).performClick();
		RuleEngineTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppHost.await(() -> faceRow(d, "Dave").endsWith("&Photo=" + second + "&"), 10000));
		// Leaves the dialog through the negative button, so the edit form itself is not saved.
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(500);

		AppHost.await(() -> row(fr, "Dave") != null, 10000);
		// Edit mode shows the delete toggle on each row.
		fr.findViewById(R.id.llDevEdit).performClick();
		row(fr, "Dave").findViewById(R.id.tbDelete).performClick();
		RuleEngineTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppHost.await(() -> faceRow(d, "Dave").isEmpty(), 10000));
		// Also checks the device's own set of users, not only its list reply.
		assertFalse(d.faceUsers().contains("Dave"));
	}

	@Test
	public void recognitionSettingsAreStored() throws Exception {
		DeviceServer d = own;
		// Presets the display to NAME only, so the screen's first label is known.
		d.setConfig(0, "VideoAnalytics.FR.Display", "NAME");
		FaceRecognition fr = openFaces(d);
		TextView display = fr.findViewById(R.id.tvFaceRecogDisplay);
		AppHost.await(() -> display.getText().toString().equals(fr.getString(R.string.faceName)), 10000);
		((ToggleButton) fr.findViewById(R.id.tbFaceRecogEnable)).setChecked(false);
		display.performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 2 in the display choices is expected to add SQUARE to NAME.
		shadowOf(dlg).clickOnItem(2);
		RuleEngineTest.ok(dlg);
		fr.findViewById(R.id.tvDetectInterval).performClick();
		// The fifth interval choice is expected to be stored as 250.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		fr.findViewById(R.id.btnSave).performClick();
		// Reads the config only after the screen finishes, which follows the save.
		assertTrue(AppHost.await(fr::isFinishing, 10000));
		assertEquals("OFF", d.config(0, "VideoAnalytics.FR.Enable"));
		assertEquals("NAME,SQUARE", d.config(0, "VideoAnalytics.FR.Display"));
		assertEquals("250", d.config(0, "VideoAnalytics.FR.Interval"));
	}

	@Test
	public void onlyASupervisorGetsTheFaceDatabase() throws Exception {
		Activity lv = LiveMenu.open(own, "power", "power1234");
		AppHost.await(() -> LiveMenu.loggedIn(lv), 20000);
		// The extra idle lets any pending setup run first. Otherwise a click listener added later
		// would make this check pass too early.
		AppHost.idle(500);
		assertFalse(lv.findViewById(R.id.rlFaceRecog).hasOnClickListeners());
	}
}
