/*
 * Runs the media library grid end to end. Two JPEG snapshots of different colours are written into
 * the app's media directory, with dates three days apart. The grid must show both day headings,
 * and clicking one thumbnail must open a full-size image of its colour. Sharing must send one
 * content URI through the app's file provider, and deleting must remove only that file and its
 * day. The helpers write the test images, format a date the way the grid does, and search the view
 * tree for image views.
 */
package com.brimelin.homesysvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
	private final DeviceScreens s = new DeviceScreens();

	@Test
	public void snapshotsListedByDateShownSharedAndDeleted() throws Exception {
		DeviceList list = s.open();
		File media = new File(PelmetraLib.getMediaFilesDirPath(list));
		// snapshots as the live view names them, taken on two days
		File today = snapshot(media, "Shop-CH1-0001.jpg", Color.RED);
		File before = snapshot(media, "Shop-CH2-0002.jpg", Color.BLUE);
		// Moving the second file back by 3 × 86,400,000 ms puts it under a different day heading
		// from the first.
		before.setLastModified(today.lastModified() - 3 * 86400000L);

		Activity grid = s.press(list, R.id.btnMediaLibrary);
		AppHost.idle(1000);
		String screen = AppHost.screenText(grid);
		String day1 = day(today), day2 = day(before);
		assertTrue(screen, screen.contains(day1) && screen.contains(day2));

		ImageView item = find(grid.getWindow().getDecorView(), today.getName());
		// Thumbnails load in the background, so the test waits up to 5 s for a bitmap before
		// clicking.
		assertTrue(AppHost.await(() -> item.getDrawable() instanceof BitmapDrawable, 5000));
		item.performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		Bitmap full = ((BitmapDrawable) image(shown.getWindow().getDecorView()).getDrawable()).getBitmap();
		// JPEG is lossy, so the centre pixel is checked with margins: red above 230 and blue below
		// 30 still tells the red snapshot apart from the blue one.
		int px = full.getPixel(full.getWidth() / 2, full.getHeight() / 2);
		assertTrue(Integer.toHexString(px), Color.red(px) > 230 && Color.blue(px) < 30);
		shown.dismiss();

		// The long click selects this item, and the share and delete buttons then act on that
		// selection.
		item.performLongClick();
		grid.findViewById(R.id.imgShare).performClick();
		Intent chooser = shadowOf(grid).getNextStartedActivity();
		// The chooser carries the real share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, streams.size());
		assertEquals("content", streams.get(0).getScheme());
		assertEquals("com.brimelin.homesysvideo.fileprovider", streams.get(0).getAuthority());

		grid.findViewById(R.id.imgDelete).performClick();
		DeviceScreens.yes();
		assertFalse(today.exists());
		assertTrue(before.exists());
		// The heading for the deleted file's day must be gone, because no file is left on that
		// day.
		assertFalse(AppHost.screenText(grid).contains(day1));
	}

	/**
	 * Uses the grid's own static date format, so the expected heading matches whatever pattern the
	 * grid prints.
	 */
	private static String day(File f) {
		return com.pelmetra.eagleeyes.playlist.GridActivity.sDateFormat.format(new java.util.Date(f.lastModified()));
	}

	/**
	 * Writes a 64×48 bitmap filled with one colour as a JPEG at quality 95, and try-with-resources
	 * closes the stream even if compression throws.
	 */
	private static File snapshot(File dir, String name, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	/** The grid's image view showing this file. */
	private static ImageView find(View v, String file) {
		// Depth-first search that returns the first ImageView whose tag equals the file name, or
		// null when no view matches.
		if (v instanceof ImageView && file.equals(v.getTag()))
			return (ImageView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView iv = find(((ViewGroup) v).getChildAt(i), file);
			if (iv != null)
				return iv;
		}
		return null;
	}

	/**
	 * Returns the first ImageView found depth-first, which is used to reach the picture inside the
	 * dialog.
	 */
	private static ImageView image(View v) {
		if (v instanceof ImageView)
			return (ImageView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView iv = image(((ViewGroup) v).getChildAt(i));
			if (iv != null)
				return iv;
		}
		return null;
	}
}
