/*
 * Shows the media files found directly in the directory at filesDirPath as a grid of thumbnails
 * grouped under date headers, and lets the user play, view, share or delete them. getImages scans
 * the directory and fills mediaData with one MediaInfo per readable .mp4/.mov or .jpg/.jpeg file,
 * keyed by file name. setImageAdapter then sorts those entries, feeds their names to MediaAdapter
 * and wraps it in a SimpleSectionedGridAdapter with one header per date run. MediaAdapter holds
 * the edit-mode flag and the selected full paths, which the share and delete buttons read. The
 * static setMediaPlayerDataSource helpers try several ways to open a video for metadata reading.
 */
package com.pelmetra.eagleeyes.playlist;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GridActivity extends CacheActivity implements TypeDefine {

	private GridView mGirdView;
	private ImageView imgBack, imgSelect, imgShare, imgDelete;
	private TextView tvNoItems, tvSelectCount;
	private RelativeLayout bottomlayout;
	private MediaAdapter mAdapter;
	/**
	 * Reset on every scan, but the adapter keeps the absolute path it was given when first created
	 * and prefixes it to names to form selected paths.
	 */
	private File videoDir; // Directory that included video

	/**
	 * Rebuilt from scratch on each setImageAdapter call.
	 */
	private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<SimpleSectionedGridAdapter.Section>();

	/**
	 * Number of items last handed to the adapter; it is the total in the "selected / total" label.
	 */
	int totalCount = 0;
	private ProgressDialog mProgressDialog;

	/**
	 * Pattern for section titles: items whose modification times format to the same day can share
	 * one header.
	 */
	public final static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Keyed by bare file name, which is also the adapter's item string, so convert can look up
	 * type and duration; it is cleared at the start of each scan.
	 */
	private HashMap<String, MediaInfo> mediaData = new HashMap<>();

	private String TAG = "GridActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vl_activity_grid);
		initView();
		// The initial load starts outside edit mode.
		getImages(false);
	}

	private void initView() {
		mGirdView = (GridView) findViewById(R.id.grid);
		mGirdView.setVerticalSpacing(15);
		mGirdView.setHorizontalSpacing(15);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		imgSelect = (ImageView) findViewById(R.id.imgSelect);
		imgSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter exists only after the first getImages, hence the null checks in
				// these listeners.
				if (mAdapter != null) {
					boolean flag = !mAdapter.isEditMode();
					mAdapter.setEditMode(flag);
				}
			}
		});

		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Share and delete act only when at least one item is selected.
				if (mAdapter != null
						&& mAdapter.mSelectedVideo.size() > 0) {
					shareSelectVideo();
				}
			}
		});
		imgDelete = (ImageView) findViewById(R.id.imgDelete);
		imgDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapter != null
						&& mAdapter.mSelectedVideo.size() > 0) {
					deleteSelectVideo();
				}
			}
		});

		tvNoItems = (TextView) findViewById(R.id.tvNoItems);
		// Hidden until a scan finds nothing.
		tvNoItems.setVisibility(View.GONE);

		tvSelectCount = (TextView) findViewById(R.id.tvSelectCount);

		bottomlayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/*
	 * Leaves edit mode first; only a back press outside edit mode closes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (mAdapter != null && mAdapter.isEditMode()) {

			mAdapter.setEditMode(false);

		} else {
			super.onBackPressed();
		}

	}

	private void getImages(boolean refresh) {
		// The dialog is shown and dismissed within this same call, around a scan that runs on the
		// calling thread.
		mProgressDialog = ProgressDialog.show(this, null, "Loading...");
		// Clearing first lets a rescan drop entries for files that were deleted.
		mediaData.clear();

		videoDir = new File(filesDirPath);
		// The returned array is not used; the filter runs for each entry so parseVideo and
		// parseImage can fill mediaData. The extension checks are case-sensitive, so a name ending
		// in ".MP4" is skipped.
		videoDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".mp4") || filename.endsWith(".mov")) {
					return parseVideo(dir.getAbsolutePath(), filename);
				}
				else if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")) {
					return parseImage(dir.getAbsolutePath(), filename);
				}
				return false;
			}
		});

		// refresh is passed as the edit-mode flag, so a rescan after deletion stays in edit mode
		// while the first load starts with it off.
		setImageAdapter(refresh);
		mProgressDialog.dismiss();

		// With nothing to show, edit mode is also left, so the selection, count label and bottom
		// bar are reset.
		if (null == mediaData || mediaData.isEmpty()) {
			tvNoItems.setVisibility(View.VISIBLE);
			imgSelect.setVisibility(View.GONE);
			bottomlayout.setVisibility(View.GONE);

			if (mAdapter != null && mAdapter.isEditMode())
				mAdapter.setEditMode(false);
		} else {
			tvNoItems.setVisibility(View.GONE);
			imgSelect.setVisibility(View.VISIBLE);
		}
	}

	private boolean parseVideo(String dir, String fileName) {
		// The bare file name is the key; the full path is built only to read the file.
		MediaInfo videoInfo = getVideoInfo(dir + "/" + fileName);
		if (videoInfo != null) {
			mediaData.put(fileName, videoInfo);
			return true;
		}

		return false;
	}

	private boolean parseImage(String dir, String fileName) {
		MediaInfo imageInfo = getImageInfo(dir + "/" + fileName);
		if (imageInfo != null) {
			mediaData.put(fileName, imageInfo);
			return true;
		}

		return false;
	}

	/**
	 * Any exception, including Long.parseLong on a missing duration, is logged and leaves the
	 * result null, so the file is left out of the grid. The retriever is released in every case.
	 */
	@TargetApi(10)
	private MediaInfo getVideoInfo(String path) {
		MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
		File file = new File(path);
		MediaInfo mediaInfo = null;

		try {
			mRetriever.setDataSource(file.getAbsolutePath());
			setMediaPlayerDataSource(this, mRetriever, file.getAbsolutePath());

			String videoDuration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (file.isFile()) {
				mediaInfo = new MediaInfo();
				mediaInfo.fileName = file.getName();
				mediaInfo.lastModifiedTime = file.lastModified();
				// METADATA_KEY_DURATION is in milliseconds. Type 2 marks a video and getImageInfo
				// uses 1 for images; convert branches on these two values.
				mediaInfo.durationTime = Long.parseLong(videoDuration);
				mediaInfo.type = 2;
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				// Release errors are swallowed so they cannot replace the result.
				mRetriever.release();
			} catch (Exception ex) {
			}
		}

		return mediaInfo;
	}

	private MediaInfo getImageInfo(String path) {
		File file = new File(path);
		MediaInfo mediaInfo = null;

		// Images are not opened; only the name and modification time are read, with no duration.
		if (file.isFile()) {
			mediaInfo = new MediaInfo();
			mediaInfo.fileName = file.getName();
			mediaInfo.lastModifiedTime = file.lastModified();
			mediaInfo.type = 1;
		}

		return mediaInfo;
	}

	/**
	 * Builds one ACTION_SEND_MULTIPLE intent with a stream for each selected path that is still a
	 * regular file.
	 */
	private void shareSelectVideo() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		ArrayList<Uri> files = new ArrayList<Uri>();

		for (String path : mAdapter.mSelectedVideo) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				// When PelmetraLib.SDK_API_24 is set, URIs come from the FileProvider authority
				// and the intent grants read permission on them; otherwise plain file URIs are
				// used.
				if (PelmetraLib.SDK_API_24) {
					File newFile = new File(path);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						// get file content uri.
						Uri contentUri = FileProvider.getUriForFile(
								GridActivity.this,
								"com.brimelin.homesysvideo.fileprovider", newFile);
						files.add(contentUri);
					} catch (Exception e) {
						// If any URI cannot be made, the method returns and nothing is shared, not
						// even the items already added.
						return;
					}

				} else {
					files.add(Uri.fromFile(new File(path)));
				}
			}
		}

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		intent.setType("*/*");
		startActivity(Intent.createChooser(intent, "Share files to.."));
	}

	private void deleteSelectVideo() {
		// cnt is captured when the dialog is built and sizes the array passed to deleteFiles.
		final int cnt = mAdapter.mSelectedVideo.size();
		String strDelItems = String.format(getString(R.string.delMediaItems), cnt+"");
		if (cnt == 1) {
			// The singular form is made by text replacement, so it depends on the delMediaItems
			// string containing "items".
			strDelItems = strDelItems.replace("items", "item");
		}

		PelmetraLib.NewAlertDialogBuilder(GridActivity.this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.delConfirm).setMessage(strDelItems)
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int which) {

							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// After deletion the selection is cleared and the directory is
								// rescanned with refresh true, rebuilding sections and counts
								// while staying in edit mode.
								deleteFiles(mAdapter.mSelectedVideo
										.toArray(new String[cnt]));
								mAdapter.mSelectedVideo.clear();
								getImages(true);
							}
						}).show();
	}

	private void setImageAdapter(boolean isEditor) {
		// Map values come out in no fixed order, so this sort is what sets grid order and the date
		// grouping.
		ArrayList<MediaInfo> items = new ArrayList<>(mediaData.values());
		Collections.sort(items, MediaInfo.COMPARE_BY_MOD_TIME);

		List<String> files = new ArrayList<>();
		for (MediaInfo info : items) {
			// files parallels items, so grid position i shows items.get(i).
			files.add(info != null ? info.fileName : null);
		}
		totalCount = files.size();

		if (mAdapter == null) {
			mAdapter = new MediaAdapter(this, files, R.layout.vl_grid_item,
					videoDir.getAbsolutePath());
		} else {
			mAdapter.setData(files);
		}

		// This also updates the select icon, bottom bar and count label.
		mAdapter.setEditMode(isEditor);

		// one section per distinct date, starting at the first item of that date
		List<String> sectionArray = new ArrayList<String>();
		List<Integer> positionArray = new ArrayList<Integer>();
		int i = 0;
		// A title is added only when it differs from the previous one. For days formatted A, A, B,
		// A the sections are A at 0, B at 2 and A again at 3, so a day forms one section only when
		// its items are consecutive after the sort.
		for (MediaInfo info : items) {
			String title = sDateFormat.format(new Date(info.lastModifiedTime));
			if (i == 0) {
				sectionArray.add(title);
				positionArray.add(i);
			} else if (!title.equals(sectionArray
					.get(sectionArray.size() - 1))) {
				sectionArray.add(title);
				positionArray.add(i);
			}
			i++;
		}

		sections.clear();
		for (int section = 0; section < positionArray.size(); section++) {
			sections.add(new SimpleSectionedGridAdapter.Section(positionArray
					.get(section), sectionArray.get(section)));
		}

		// A new wrapper is made on each call and set on the grid, with the section positions
		// indexing mAdapter's items.
		SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(
				this, mAdapter, R.layout.vl_grid_item_header,
				R.id.header_layout, R.id.header);
		simpleSectionedGridAdapter.setGridView(mGirdView);

		SimpleSectionedGridAdapter.Section[] dummy = new SimpleSectionedGridAdapter.Section[sections.size()];
		simpleSectionedGridAdapter.setSections(sections.toArray(dummy));
		mGirdView.setAdapter(simpleSectionedGridAdapter);

	}

	private class MediaAdapter extends CommonAdapter<String> {

		private String mDirPath;
		private boolean isEditMode = false;

		/**
		 * Full paths of the selected items.
		 */
		public final List<String> mSelectedVideo = new LinkedList<String>();

		public MediaAdapter(Context context, List<String> mDatas,
				int itemLayoutId, String dirPath) {
			super(context, mDatas, itemLayoutId);
			mContext = context;
			mDirPath = dirPath;
		}

		/**
		 * Leaving edit mode clears the selection; entering keeps it, which the long-press path
		 * relies on.
		 */
		public void setEditMode(boolean flag) {
			isEditMode = flag;

			if (!isEditMode) {
				mSelectedVideo.clear();
				imgSelect.setImageResource(R.drawable.vl_edit_icon);
				bottomlayout.setVisibility(View.GONE);
			} else {
				imgSelect.setImageResource(R.drawable.ic_check_white_36dp);
				bottomlayout.setVisibility(View.VISIBLE);
			}

			String cnt = String.format("%d / %d", mSelectedVideo.size(),
					totalCount);
			tvSelectCount.setText(cnt);

			// Rebinds the visible cells so their select icons follow the new mode.
			notifyDataSetChanged();
		}

		public boolean isEditMode() {
			return isEditMode;
		}

		@Override
		public void convert(ViewHolder helper, final String item) {
			final MediaInfo info = mediaData.get(item);

			// Cells are recycled, so each bind resets the select icon (shown only in edit mode),
			// the placeholder image and the color filter before applying this item's state.
			if (isEditMode) {
				helper.setImageResource(
						R.id.iv_item_select,
						R.drawable.addr_select_off,
						true);
			} else {
				helper.setImageResource(
						R.id.iv_item_select,
						R.drawable.addr_select_off,
						false);
			}

			helper.setImageResource(R.id.iv_item_image, R.drawable.pictures_no, true);
			helper.setText(R.id.tv_item_name, item, false);

			final ImageView mImageView = helper.getView(R.id.iv_item_image);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			final ImageView mSelect = helper.getView(R.id.iv_item_select);

			final int mediaType = info.type;
			loadBitmap(item, mImageView, mediaType);

			if (mediaType == 2) {
				helper.setImageResource(R.id.id_item_play_video,
						R.drawable.ic_play_circle_outline_white_24dp, true);
				long duration = info.durationTime;
				// Example: 3725000 ms gives timer 3725, hour 3600, mins 2 and secs 5, shown as
				// "02:05"; the hour part is subtracted and not displayed.
				long timer = duration / 1000;
				long hour = timer / 3600 * 3600;
				long mins = (timer - hour) / 60;
				long secs = timer - (hour + mins * 60);
				String formatTime = String.format("%02d:%02d", mins, secs);
				helper.setText(R.id.tv_item_time, formatTime, true);
			} else if (mediaType == 1) {
				helper.setImageResource(R.id.id_item_play_video,
						R.drawable.ic_play_circle_outline_white_24dp, false);
				helper.setText(R.id.tv_item_time, "", false);

			}

			mImageView.setColorFilter(null);
			// set fileter if it's on
			if (isEditMode && (mSelectedVideo.contains(mDirPath + "/" + item))) {
				mSelect.setImageResource(R.drawable.addr_select_on);
				mImageView.setColorFilter(Color.parseColor("#77ffffff"));
			}

			// In edit mode a tap toggles this item's selection and refreshes the count label;
			// outside it, videos go to playVideo and images to startDragImage.
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isEditMode) {
						if (mSelectedVideo.contains(mDirPath + "/" + item)) {
							mSelectedVideo.remove(mDirPath + "/" + item);
							mSelect.setImageResource(R.drawable.addr_select_off);
							mImageView.setColorFilter(null);
						} else {
							mSelectedVideo.add(mDirPath + "/" + item);
							mSelect.setImageResource(R.drawable.addr_select_on);
							mImageView.setColorFilter(Color
									.parseColor("#77ffffff"));
						}

						String cnt = String.format("%d / %d", mSelectedVideo.size(),
								totalCount);
						tvSelectCount.setText(cnt);
					}
					else {
						if (mediaType == 2) {
							playVideo(item);
						}
						else if (mediaType == 1) {
							startDragImage(item);
						}
					}
				}
			});

			// Outside edit mode a long press selects the item first and then enters edit mode;
			// setEditMode(true) keeps the selection and rebinds the cells, so the item stays
			// marked. Returning true consumes the press so no click follows.
			mImageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (isEditMode) {
						if (!mSelectedVideo.contains(mDirPath + "/" + item)) {
							mSelectedVideo.add(mDirPath + "/" + item);
							mSelect.setImageResource(R.drawable.addr_select_on);
							mImageView.setColorFilter(Color
									.parseColor("#77ffffff"));
						}

					} else {
						mSelectedVideo.add(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.addr_select_on);
						mImageView.setColorFilter(Color.parseColor("#77ffffff"));

						setEditMode(true);
					}

					return true;
				}
			});
		}
	}

	public static void setMediaPlayerDataSource(
			Context context, MediaMetadataRetriever fmmr, String videoUriStr)
			throws Exception {

		if (videoUriStr.startsWith("content://")) {
			try {
				videoUriStr = getVideoPathFromContentUri(context,
						Uri.parse(videoUriStr));
			} catch (Exception ex) {}
		}

		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				try {
					setMediaPlayerDataSourcePreHoneyComb(context, fmmr, videoUriStr);
				} catch (Exception ex) {
					setMediaPlayerDataSourcePostHoneyComb(context, fmmr, videoUriStr);
				}
			} else {
				setMediaPlayerDataSourcePostHoneyComb(context, fmmr, videoUriStr);
			}
		} catch (Exception ex) {
			try {
				setMediaPlayerDataSourceUsingFileDescriptor(context, fmmr, videoUriStr);
			} catch (Exception ex2) {
				videoUriStr = getVideoUriFromPath(context, videoUriStr);
				fmmr.setDataSource(videoUriStr);
			}
		}

	}

	private static void setMediaPlayerDataSourcePreHoneyComb(Context context,
			MediaMetadataRetriever fmmr, String videoUriStr) throws Exception {
		fmmr.setDataSource(videoUriStr);
	}

	private static void setMediaPlayerDataSourcePostHoneyComb(Context context,
			MediaMetadataRetriever fmmr, String videoUriStr) throws Exception {
		// Uri.encode escapes the whole string, slashes included, before it is parsed.
		fmmr.setDataSource(context, Uri.parse(Uri.encode(videoUriStr)));
	}

	private static void setMediaPlayerDataSourceUsingFileDescriptor(
			Context context, MediaMetadataRetriever fmmr, String videoUriStr)
			throws Exception {
		File videoFile = new File(videoUriStr);
		FileInputStream fis = new FileInputStream(videoFile);
		try {
			fmmr.setDataSource(fis.getFD());
		} finally {
			// The stream is closed after setDataSource whether or not it throws.
			fis.close();
		}
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the path and builds the external video
	 * content URI for its _ID. For example, id 42 gives the base URI plus "/42", unless the base
	 * already ends with that id.
	 */
	private static String getVideoUriFromPath(Context context,
			final String videoPath) {
		Uri uri = null;
		Uri uri_temp = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(uri_temp, null,
				MediaStore.Video.Media.DATA + "=?", new String[] { videoPath },
				null);
		long id;
		try {
			cursor.moveToFirst();
			id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		} finally {
			cursor.close();
		}
		if (!(uri_temp.toString().endsWith(String.valueOf(id)))) {
			uri = Uri.parse(uri_temp + "/" + id);
		} else {
			uri = uri_temp;
		}

		return uri.toString();
	}

	/**
	 * Returns the DATA column, a file path, from the first row the resolver returns for videoUri.
	 */
	public static String getVideoPathFromContentUri(Context context,
			final Uri videoUri) {

		String filePath = "";
		String[] filePathColumn = { MediaStore.Video.Media.DATA };

		Cursor cursor = context.getContentResolver().query(videoUri,
				filePathColumn, null, null, null);

		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		filePath = cursor.getString(columnIndex);
		cursor.close();

		return filePath;
	}
}
