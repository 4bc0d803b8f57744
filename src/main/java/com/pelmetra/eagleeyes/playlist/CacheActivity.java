package com.pelmetra.eagleeyes.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.brimelin.homesysvideo.PelmetraLib;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the media gallery: the media folder (where live snapshots and recordings are saved),
 * thumbnails made in the background and kept in a memory cache, deleting files, playing a video
 * and showing an image full screen. File names are relative to filesDirPath.
 */
public class CacheActivity extends Activity {

	private static final String TAG = "CacheActivity";
	// longest side of a thumbnail in pixels
	private static final int THUMB_SIZE = 256;

	protected String filesDirPath;
	private LruCache<String, Bitmap> mCache;
	private final ExecutorService mLoader = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filesDirPath = PelmetraLib.getMediaFilesDirPath(this);
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	protected void onDestroy() {
		mLoader.shutdownNow();
		super.onDestroy();
	}

	public void deleteFiles(String[] fullPaths) {
		for (String path : fullPaths) {
			File file = new File(path);
			if (!file.delete()) Log.w(TAG, "deleteFiles() can't delete " + path);
			mCache.remove(file.getName());
		}
	}

	/**
	 * Hands the video to a player app.
	 */
	public void playVideo(String fileName) {
		File file = new File(filesDirPath, fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (PelmetraLib.SDK_API_24) {
			intent.setDataAndType(FileProvider.getUriForFile(this, "com.brimelin.homesysvideo.fileprovider", file), "video/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(file), "video/*");
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "playVideo() no player for " + fileName);
		}
	}

	/**
	 * Shows the image full screen; a tap closes it.
	 */
	public void startDragImage(String fileName) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		imageView.setImageBitmap(decodeFile(new File(filesDirPath, fileName).getPath(),
				Math.max(dm.widthPixels, dm.heightPixels)));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		dialog.show();
	}

	/**
	 * Shows the thumbnail of the file in imageView: from the cache, or else made in the background
	 * (mediaType 2 = the first frame of a video, otherwise the image) and set unless imageView
	 * shows another file by then.
	 */
	public void loadBitmap(final String fileName, final ImageView imageView, final int mediaType) {
		imageView.setTag(fileName);
		Bitmap bitmap = mCache.get(fileName);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final String path = new File(filesDirPath, fileName).getPath();
		mLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap thumb = (mediaType == 2) ? videoFrame(path) : decodeFile(path, THUMB_SIZE);
				if (thumb == null) return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCache.put(fileName, thumb);
						if (fileName.equals(imageView.getTag())) imageView.setImageBitmap(thumb);
					}
				});
			}
		});
	}

	/**
	 * Decodes the image at a power-of-two reduction that keeps its longest side at least maxSize
	 * (or whole when smaller); null when it can't be read.
	 */
	private static Bitmap decodeFile(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSize) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * The first frame of the video, scaled to THUMB_SIZE; null when it can't be read.
	 */
	private static Bitmap videoFrame(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap frame = retriever.getFrameAtTime(0);
			if (frame == null) return null;
			float scale = (float) THUMB_SIZE / Math.max(frame.getWidth(), frame.getHeight());
			if (scale >= 1f) return frame;
			return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
					Math.round(frame.getHeight() * scale), true);
		} catch (RuntimeException e) {
			Log.e(TAG, "videoFrame() " + path + ": " + e);
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				Log.e(TAG, "videoFrame() release: " + e);
			}
		}
	}
}
