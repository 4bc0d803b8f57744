/*
 * Runs the playback screen's timeline: record data for each day goes into a scale panel, a strip
 * of video thumbnails follows the time under the scale, and an edit mode lets the user pick a clip
 * range with two draggable bars. onCreate turns the dp sizes into pixels and clears cached
 * thumbnails, and setScalePanelView must run next, because it stores the panel and creates the
 * edit bars and the cover flow that later methods use without null checks. Time changes reach the
 * activity through onValueChange and onValueChangeEnd and go out through CaldroidSelectorCallback.
 * The two bar times in leftTimeCal and rightTimeCal are shared by the drag handler, the layout
 * methods and getEditTime, and the real start and end times bound both the scale and the bars.
 */
package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.pelmetra.videothumb.VideoThumbAdapter;
import com.pelmetra.videothumb.VideoThumbData;
import com.pelmetra.widget.FancyCoverFlow;
import com.pelmetra.widget.ToolTip;
import com.pelmetra.widget.ToolTipView;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Meant to be subclassed by a screen that owns the layout with R.id.tvDateTime and
 * R.id.fancyCoverFlow, since setScalePanelView and setFancyCoverFlow look both views up on this
 * activity.
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackDownloadBase extends Activity implements PlaybackScalePanel.OnValueChangeListener {
	private Context mContext;
	private CaldroidSelectorCallback calCallback;
	/**
	 * Static, so one value is shared by every instance; it is only read, and passed to each panel
	 * in setScalePanelView.
	 */
	private static boolean isBoundary = false;

	private int fancyCoverImageWidth = 160;
	private int fancyCoverImageHeight = 120;
	private int fancyCoverImageSpacing = -35;
	/**
	 * Index the cover flow was last set to select; setFancyCoverFlowTime compares against it so
	 * setSelection is called only when the item changes.
	 */
	private int fancyCoverSelectIndex = 0;
	/**
	 * Scroll offset in pixels last applied to the cover flow, kept so the next call can scroll by
	 * the difference rather than the absolute amount.
	 */
	private int fancyCoverOffsetPos = 0;

	// EditVideo
	private int editBarWidth = 30;
	private int editBarHeight = 50;
	private int editTopMargin = 3;
	private BorderView ivEditVideoBorder;
	private ImageView ivEditVideoLeftBar;
	private ImageView ivEditVideoRightBar;
	/**
	 * Drag state shared by both bars: the flag is set on the first DOWN, and the id records which
	 * bar owns the drag, so UP, CANCEL and MOVE from the other bar are ignored.
	 */
	private boolean isTouchEditVideoBar = false;
	private int touchEditVideoBarId;
	protected boolean isEditVideo = false;
	/**
	 * A value of 0 in either of these fields means the range is not yet known, and onValueChange
	 * and onValueChangeEnd do nothing until both are non-zero.
	 */
	public long realStartTime = 0; // 所有影像的開始時間
	public long realEndTime = 0; // 所有影像的結束時間
	private Calendar leftTimeCal;
	private Calendar rightTimeCal;

	// Record Data
	private List<PlaybackTVideoFile> mRecordData = new ArrayList<PlaybackTVideoFile>();

	// Record Panel
	private PlaybackScalePanel scalePanel;
	private FrameLayout scalePanelContainer;
	/**
	 * Holds the time last committed by onValueChangeEnd, not the live scale time; use
	 * getCurrentSelectTimeInMillis for that.
	 */
	private Calendar mCalendar;

	
	private float mDensity;
	private FancyCoverFlow fancyCoverFlow;
	private VideoThumbAdapter snapShotAdapter;
	
	/**
	 * Listener for the host: selectTimeChange fires while the scale moves and selectTimeEnd when
	 * it settles; the edit range methods fire while a bar is dragged (with the bar's time as
	 * currentTime) and when the drag ends or the range is redrawn (currentTime null).
	 */
	public interface CaldroidSelectorCallback {
		public void selectTimeChange(Calendar date);
		public void selectTimeEnd(Calendar date);
		public void showEditVideoRange(Calendar leftTime, Calendar rightTime, Calendar currentTime);
		public void showEditVideoRangeEnd();
	}
	
	/**
	 * Replaces rather than clears the list, so a list earlier handed to the panel by
	 * AddRecordDataByPBCallback is left as it was.
	 */
	public void clearTimeLineData() {
		if (scalePanel != null)
			scalePanel.clearRacordData();
		mRecordData = new ArrayList<PlaybackTVideoFile>();
	}
	
	public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> dataMap) {
		//null check
		if(scalePanel != null)
			scalePanel.setAllRacordData(dataMap);
	}

	/**
	 * Needs setScalePanelView to have run, since snapShotAdapter and fancyCoverFlow are
	 * dereferenced without a check; a null cal makes the whole call a no-op.
	 */
	public void setScrollToTime(Calendar cal) {
		//null check
		if(scalePanel != null && cal != null) {
			scalePanel.setCalendarTime(cal.getTimeInMillis());
			// The cover flow is centred where the scale is put, so that a drag from there moves
			// it by a few items; its items are drawn again for their new seconds.
			snapShotAdapter.setCenterTimeSec((int) (cal.getTimeInMillis() / 1000));
			fancyCoverSelectIndex = snapShotAdapter.getCount() / 2;
			snapShotAdapter.notifyDataSetChanged();
			fancyCoverFlow.setSelection(fancyCoverSelectIndex);
		}
	}
	
	public boolean hasDataAtCurrentTime(){
		// null check
		if(scalePanel != null){
			return scalePanel.isCurrentTimeHasData();
		}
		else
			return false;
	}
	/**
	 * month is 1-based, hence the month-1 for Calendar; a null panel makes this a no-op.
	 */
	public void setCurrentSelectTime(int year, int month, int date, int hrOfDay, int min, int sec){
		if(scalePanel != null){
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, date, hrOfDay, min, sec);
			cal.set(Calendar.MILLISECOND, 0); // 強制把毫秒的值設為0
			scalePanel.setCalendarTime(cal.getTimeInMillis());
		}
	}
	
	/**
	 * Falls back to the device's current time when no panel is set yet, so the result is never
	 * null.
	 */
	public String getCurrentSelectTimeStr(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if(scalePanel != null){
			return formatter.format(scalePanel.getCalendar().getTime()); 
		}else{
			return formatter.format(Calendar.getInstance().getTime());
		}

	}
	
	// 取得編輯影像的時間
	public PlaybackTVideoFile getEditTime() {
		// Orders the two bar times so startTime is always the earlier one; the result holds the
		// same Calendar objects as the bar fields, not copies.
		PlaybackTVideoFile editVideo = new PlaybackTVideoFile();
		long timeRangeInMillisecond = rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis();
		if (timeRangeInMillisecond > 0) {// 正方向 左->右
			editVideo.startTime = leftTimeCal;
			editVideo.endTime = rightTimeCal;
		} else if (timeRangeInMillisecond < 0) {// 反方向 右->左
			editVideo.startTime = rightTimeCal;
			editVideo.endTime = leftTimeCal;
			timeRangeInMillisecond *= -1;
		}
		// Seconds are truncated: with the left bar at 10:00:20.700 and the right at 10:00:05.000
		// the range is -15700 ms, negated to 15700, giving seconds 15; with equal times neither
		// time is set here and seconds is 0.
		editVideo.seconds = (int) (timeRangeInMillisecond / 1000);
		return editVideo;
	}
	
	public long getCurrentSelectTimeInMillis(){
		if(scalePanel != null){
			return scalePanel.getCalendar().getTimeInMillis(); 
		}else{
			return Calendar.getInstance().getTimeInMillis();
		}
	}

	public Calendar getMCalendar(){
		return mCalendar;
	}

	
	/**
	 * month is 1-based; only the date fields are replaced, so the hour, minute and second of the
	 * current moment stay in the Date passed to the panel.
	 */
	public boolean hasDayData(int year, int month, int day) {
		boolean result = false;
		if (scalePanel != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			result = scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return result;
	}

	// Record data
	public void setTimeSelectorCallback(CaldroidSelectorCallback callback) {
		calCallback = callback;
	}

	public void setBoundary(boolean b){
		if(scalePanel != null)
			scalePanel.setBoundary(b);
	}

	/**
	 * Empty implementation of the listener callback.
	 */
	@Override
	public void getDataByDate(int year, int month, int day) {
	}

	/**
	 * Each hour is one ';'-separated string whose first 15 characters are lowercase hex digits,
	 * one per four-minute block; each hour string must hold at least 15 characters, or substring
	 * throws.
	 */
	public void addRecordDataByString(int year, int month, int day, String dataStr) {
		
		// String.split drops trailing empty strings, so empty final hours shrink the count below
		// 24 and the whole day takes the error branch.
		String[] sHour = dataStr.split(";");
		
		boolean[][] recordBoolean = new boolean[24][60];
		// On a wrong hour count the array stays all false and is still sent to the panel, so that
		// day shows no records.
		if (sHour.length != 24) {
			Log.e("PB", "sHour.length=" + sHour.length);
		}
		else {
			for (int i = 0; i < sHour.length; i++) {
				recordBoolean[i] = new boolean[60];
				// Bit k of the digit marks minute j*4+k: for j=2 and digit "6" (binary 0110),
				// minutes 9 and 10 are set and minutes 8 and 11 are cleared.
				for (int j = 0; j < 15; j++) {
					int min = j * 4;
					if (sHour[i].substring(j, j + 1).equals("1")) { // 0001
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = false;
					}
					else if (sHour[i].substring(j, j + 1).equals("2")) { // 0010
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = false;
					}
					else if (sHour[i].substring(j, j + 1).equals("3")) { // 0011
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = false;
					}
					else if (sHour[i].substring(j, j + 1).equals("4")) { // 0100
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = false;
					}
					else if (sHour[i].substring(j, j + 1).equals("5")) { // 0101
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = false;
					}
					else if (sHour[i].substring(j, j + 1).equals("6")) { // 0110
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = false;
					}
					else if (sHour[i].substring(j, j + 1).equals("7")) { // 0111
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = false;
					}
					else if (sHour[i].substring(j, j + 1).equals("8")) { // 1000
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("9")) { // 1001
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("a")) { // 1010
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("b")) { // 1011
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("c")) { // 1100
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("d")) { // 1101
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("e")) { // 1110
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("f")) { // 1111
						recordBoolean[i][min + 0] = true;
						recordBoolean[i][min + 1] = true;
						recordBoolean[i][min + 2] = true;
						recordBoolean[i][min + 3] = true;
					}
					else if (sHour[i].substring(j, j + 1).equals("0")) { // 0000
						recordBoolean[i][min + 0] = false;
						recordBoolean[i][min + 1] = false;
						recordBoolean[i][min + 2] = false;
						recordBoolean[i][min + 3] = false;
					}
					else {
						// Any other character, including uppercase hex, is logged and leaves those
						// four minutes false.
						Log.e("PB", "s" + min + "=" + sHour[i].substring(j, j + 1));
					}
				}
			}
		}
		addRecordDataToPanel(year, month, day, recordBoolean);
	}

	/**
	 * Turns the 24x60 minute map into runs of recorded minutes, each stored as a
	 * PlaybackTVideoFile from the first minute's start to the last minute's end, and replaces the
	 * panel's data for that date; scalePanel must be set.
	 */
	private void addRecordDataToPanel(int year, int month, int day, boolean[][] data) {
		List<PlaybackTVideoFile> dataToSet = new ArrayList<PlaybackTVideoFile>();

		boolean findStart = false;
		boolean findEnd = false;

		Calendar endCal = null;
		Calendar startCal = null;

		for (int i = 0; i < 24; i++) {
			for (int j = 0; j < 60; j++) {
				if (data[i][j]) {
					if (!findStart) {
						// A run starts at second 0 of its first set minute, with milliseconds
						// cleared so the start is exact.
						startCal = Calendar.getInstance();
						startCal.set(year, month - 1, day, i, j, 0);
						startCal.set(Calendar.MILLISECOND, 0);
						findStart = true;
					} else {
						continue;
					}
				} else {
					if (!findStart) {
						continue;
					} else {
						// The run ends on the first unset minute, at 999 ms before it: minutes
						// 10:05 to 10:07 set and 10:08 clear give 10:05:00.000 to 10:07:59.999.
						endCal = Calendar.getInstance();
						endCal.set(year, month - 1, day);
						// At minute 0 the previous minute is 59 of the previous hour, so a run
						// ending at 11:00 closes at 10:59:59.999.
						if (j == 0) {
							endCal.set(Calendar.HOUR_OF_DAY, i - 1);
							endCal.set(Calendar.MINUTE, 59);
						} else {
							endCal.set(Calendar.HOUR_OF_DAY, i);
							endCal.set(Calendar.MINUTE, j - 1);
						}
						endCal.set(Calendar.SECOND, 59);
						endCal.set(Calendar.MILLISECOND, 999);
						findEnd = true;
					}
				}
				// Only reached once an unset minute has closed the run, because set minutes inside
				// a run continue past this check.
				if (findStart && findEnd) {
					PlaybackTVideoFile rd = new PlaybackTVideoFile();
					rd.startTime = startCal;
					rd.endTime = endCal;
					dataToSet.add(rd);
					findStart = false;
					findEnd = false;
				}
			}

		}
		// A run still open after 23:59 is closed at the last millisecond of the day.
		if (findStart && !findEnd) {
			endCal = Calendar.getInstance();
			endCal.set(year, month - 1, day);
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			endCal.set(Calendar.MILLISECOND, 999);

			PlaybackTVideoFile rd = new PlaybackTVideoFile();
			rd.startTime = startCal;
			rd.endTime = endCal;
			dataToSet.add(rd);
		}
		// The deprecated Date constructor takes years since 1900 and a 0-based month, giving local
		// midnight of that day.
		scalePanel.setTimeData(new Date(year - 1900, month - 1, day), dataToSet);
	}

	/**
	 * Appends one record, given in seconds since 1970, to mRecordData and hands the whole
	 * accumulated list to the panel under the start day of this record; records from earlier calls
	 * stay in the list until clearTimeLineData.
	 */
	public void AddRecordDataByPBCallback(int startSecs, int endSecs) {
		// startSecs, endSecs input 1970 sec
		PlaybackTVideoFile recordData = new PlaybackTVideoFile();
		recordData.startTime = PelmetraLib.getCalendarFrom1970Secs(startSecs);
		recordData.endTime = PelmetraLib.getCalendarFrom1970Secs(endSecs);
		mRecordData.add(recordData);

		int year = recordData.startTime.get(Calendar.YEAR);
		int month = recordData.startTime.get(Calendar.MONTH) + 1;
		int day = recordData.startTime.get(Calendar.DAY_OF_MONTH);
		scalePanel.setTimeData(new Date(year - 1900, month - 1, day), mRecordData);
	}

	/**
	 * Checks if two dates are on the same day.
	 * 
	 * @param date1
	 *            the first date, not altered, not null
	 * @param date2
	 *            the second date, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException
	 *             if either date is <code>null</code>
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Compares era, year and day of year in each Calendar's own time zone, so the time of day
		// is ignored.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Delegates with the current time, so a null date throws IllegalArgumentException.
	 */
	public static boolean isToday(Date date) {
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mCalendar = Calendar.getInstance();
		// Density scales the dp values below to pixels once; later code treats these fields as
		// pixels.
		mDensity = getResources().getDisplayMetrics().density;

		// 編輯影像
		editBarWidth = (int) (30 * mDensity);
		editBarHeight = (int) (50 * mDensity);
		// The top margin becomes 1 dp here, replacing the initial value of 3.
		editTopMargin = (int) (1 * mDensity);

		fancyCoverImageWidth = (int) (fancyCoverImageWidth * mDensity);
		fancyCoverImageHeight = (int) (fancyCoverImageHeight * mDensity);
		fancyCoverImageSpacing = (int) (fancyCoverImageSpacing * mDensity);

		// Cached thumbnail paths from an earlier screen are dropped before any are added with
		// SetFancyCoverFlowItem.
		VideoThumbData.clearVideoThumbData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Stores the panel, registers this activity as its value listener, and then builds the edit
	 * bars and cover flow, so it must run before any method that touches them.
	 */
	public void setScalePanelView(FrameLayout scalePanelContainer, PlaybackScalePanel scalePanel, View.OnTouchListener scaleOnTouchLictener) {
		this.scalePanelContainer = scalePanelContainer;
		this.scalePanel = scalePanel;
		this.scalePanel.setValueChangeListener(this);
		this.scalePanel.setBackgroundColor(Color.parseColor("#00000000"));

		TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		this.scalePanel.setDateTimeTextView(tvDateTime, 16, 500);
		this.scalePanel.setBoundary(isBoundary);
		this.scalePanel.updateTimeUnit(120);
		if (scaleOnTouchLictener != null) {
			this.scalePanel.setOnTouchListener(scaleOnTouchLictener);
		}
		this.scalePanelContainer.bringToFront();
		this.scalePanelContainer.setClipChildren(false);
		this.scalePanelContainer.setClipToPadding(false);
		// Every ancestor up the tree is raised and stops clipping, so the bars, whose centres can
		// sit on the panel edge, and their tooltips can draw beyond the container bounds.
		if (this.scalePanelContainer.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) this.scalePanelContainer.getParent();
			parent.bringToFront();
			parent.setClipChildren(false);
			parent.setClipToPadding(false);
			while (parent.getParent() instanceof ViewGroup) {
				parent = (ViewGroup) parent.getParent();
				parent.bringToFront();
				parent.setClipChildren(false);
				parent.setClipToPadding(false);
			}
		}

		// 編輯影像
		setEditVideoBar();
		// The cover flow starts centred on the panel's current time, in seconds since 1970, until
		// setScrollToTime puts the scale on the time played.
		setFancyCoverFlow((int) (this.scalePanel.getCalendar().getTimeInMillis() / 1000));
	}

	// 編輯影像
	protected void setEditVideoBar() {
		// Each view is created only once, so repeated calls only recreate what is missing; all
		// start hidden until toggleEditVideoBar shows them.
		if (ivEditVideoBorder == null) {
			ivEditVideoBorder = new BorderView(this);
			ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			ivEditVideoBorder.setSrokewidth((int) (2 * mDensity));
			ivEditVideoBorder.setVisibility(View.GONE);

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, editBarHeight);
			// Inset by half a bar width on each side so the border runs between bar centres.
			flp.setMargins(editBarWidth / 2, 0, editBarWidth / 2, 0);
			flp.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoBorder, flp);
		}
		if (ivEditVideoLeftBar == null) {
			ivEditVideoLeftBar = new ImageView(this);
			ivEditVideoLeftBar.setScaleType(ScaleType.FIT_XY);
			ivEditVideoLeftBar.setId(R.id.ivEditVideoLeftBar);
			ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoLeftBar.setVisibility(View.GONE);
			ivEditVideoLeftBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
			flp.setMargins(0, 0, 0, 0);
			flp.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoLeftBar, flp);
		}
		if (ivEditVideoRightBar == null) {
			ivEditVideoRightBar = new ImageView(this);
			ivEditVideoRightBar.setScaleType(ScaleType.FIT_XY);
			ivEditVideoRightBar.setId(R.id.ivEditVideoRightBar);
			ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoRightBar.setVisibility(View.GONE);
			ivEditVideoRightBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
			// Uses the container width at this moment; the real position is set later by
			// updateEditDateTimeRange when the bars are shown.
			flp.setMargins(scalePanelContainer.getWidth() - editBarWidth, 0, 0, 0);
			flp.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoRightBar, flp);
		}
		// Both times start at the current moment until toggleEditVideoBar sets the range.
		if (leftTimeCal == null)
			leftTimeCal = Calendar.getInstance();
		if (rightTimeCal == null)
			rightTimeCal = Calendar.getInstance();
	}

	private void setEditTimeRange(long leftTimeInMillis, long rightTimeInMillis) {
		leftTimeCal.setTimeInMillis(leftTimeInMillis);
		rightTimeCal.setTimeInMillis(rightTimeInMillis);
	}

	/**
	 * Each call flips edit mode; turning it on opens a window of 15 seconds on each side of the
	 * selected time, clipped to the real recording range, before showing the bars.
	 */
	protected void toggleEditVideoBar() {
		isEditVideo=!isEditVideo;
		if (isEditVideo) {
			long boundaryStartInMillis = PelmetraLib.getTimeInMillisReal(realStartTime);
			long boundaryEndInMillis = PelmetraLib.getTimeInMillisReal(realEndTime);
			long bestRangeInMillis = 15 * 1000; // 15秒

			long nowInMillis = getCurrentSelectTimeInMillis();
			// 15秒範圍起始時間不能小於RealStart時間
			long fifteenSecondsStart = nowInMillis - bestRangeInMillis;
			// Example: with the scale at 12:00:10 and the real start at 12:00:00, the start is
			// max(12:00:00, 11:59:55) = 12:00:00 and the end is 12:00:25 if the real end is later.
			long startInMillis = Math.max(boundaryStartInMillis, fifteenSecondsStart);
			// 15秒範圍結束時間不能大於RealEnd時間
			long fifteenSecondsEnd = nowInMillis + bestRangeInMillis;
			long endInMillis = Math.min(boundaryEndInMillis, fifteenSecondsEnd);
			setEditTimeRange(startInMillis, endInMillis);

			showEditVideoBar();
		} else {
			hideEditVideoBar();
		}
	}

	/**
	 * Positions are computed from the bar times before the border is drawn, since the border reads
	 * the bars' margins.
	 */
	protected void showEditVideoBar() {
		ivEditVideoBorder.bringToFront();
		ivEditVideoLeftBar.bringToFront();
		ivEditVideoRightBar.bringToFront();
		ivEditVideoBorder.setVisibility(View.VISIBLE);
		ivEditVideoLeftBar.setVisibility(View.VISIBLE);
		ivEditVideoRightBar.setVisibility(View.VISIBLE);

		updateEditDateTimeRange(true);
		drawEditDateTimeRange();
	}

	protected void hideEditVideoBar() {
		ivEditVideoBorder.setVisibility(View.GONE);
		ivEditVideoLeftBar.setVisibility(View.GONE);
		ivEditVideoRightBar.setVisibility(View.GONE);
	}

	@Override
	public void updateDateTimeRange() {
		if (isEditVideo) {
			updateEditDateTimeRange(true);
			drawEditDateTimeRange();
		}
	}

	/**
	 * Only one bar is dragged at a time. On DOWN the other bar and the scale panel are disabled,
	 * and UP or CANCEL from the same bar re-enables them.
	 */
	private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener() {
		// Distance from the finger's raw X to the bar's left margin at DOWN, so the bar keeps its
		// grip point and does not jump during MOVE.
		private int _xDelta;

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Multi-touch events are consumed and ignored.
			if (event.getPointerCount() > 1)
				return true;
			final int X = (int) event.getRawX();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (!isTouchEditVideoBar) {
					isTouchEditVideoBar = true;
					touchEditVideoBarId = view.getId();
					view.bringToFront();
					scalePanel.setEnabled(false);
					if (view.getId() == R.id.ivEditVideoLeftBar) {
						if (ivEditVideoRightBar != null)
							ivEditVideoRightBar.setEnabled(false);
					} else {
						if (ivEditVideoLeftBar != null)
							ivEditVideoLeftBar.setEnabled(false);
					}
				}
				FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				// Recorded on every DOWN, also when another drag is active, but MOVE only acts on
				// the owning bar.
				_xDelta = X - lParams.leftMargin;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Only the bar that started the drag can end it; the other bar's UP leaves the
				// panel disabled.
				if (isTouchEditVideoBar && touchEditVideoBarId == view.getId()) {
					hideEditDateTime(view);
					isTouchEditVideoBar = false;
					scalePanel.setEnabled(true);
					if (view.getId() == R.id.ivEditVideoLeftBar) {
						if (ivEditVideoRightBar != null)
							ivEditVideoRightBar.setEnabled(true);
					} else {
						if (ivEditVideoLeftBar != null)
							ivEditVideoLeftBar.setEnabled(true);
					}

					// The dragged bar's time is first clamped to the real range, then both bars
					// are placed from their times without changing their images.
					checkEditDateTimeRange(view);
					updateEditDateTimeRange(false);
					drawEditDateTimeRange();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// Ignores moves from the bar that does not own the drag.
				if (touchEditVideoBarId != view.getId())
					return true;
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				FrameLayout.LayoutParams ciLayoutParams = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
				int movePosition = X - _xDelta;
				// The limits keep the bar's centre between the panel's left and right edges, given
				// the panel's margins inside the same container.
				int leftPosition = -view.getWidth() / 2 + ciLayoutParams.leftMargin; // 非對齊螢幕邊界會看到拖曳元件超出scalePanel,想對齊螢幕可以不考慮panel的margin
				int rightPosition = ((View) view.getParent()).getWidth() - view.getWidth() / 2 - ciLayoutParams.rightMargin;
				if (movePosition < leftPosition) {
					movePosition = leftPosition;
				} else if (movePosition > rightPosition) {
					movePosition = rightPosition;
				}
				layoutParams.leftMargin = movePosition;
				layoutParams.topMargin = 0;
				layoutParams.rightMargin = 0;
				layoutParams.bottomMargin = 0;
				view.setLayoutParams(layoutParams);
				drawEditDateTimeRange();
				
				// The panel is asked for the time at the bar's centre, in panel coordinates, so
				// the panel's left margin is subtracted.
				showEditDateTime(scalePanel.getTimeByPosition(movePosition + view.getWidth() / 2 - ciLayoutParams.leftMargin), view);
				break;
			}

			return true;
		}
	};

	/**
	 * Clamps only the bar that was dragged into the real recording range; the other bar's time is
	 * left as is.
	 */
	private void checkEditDateTimeRange(View view) {
		long leftInMillis = leftTimeCal.getTimeInMillis();
		long rightInMillis = rightTimeCal.getTimeInMillis();

		long startInMillis = PelmetraLib.getTimeInMillisReal(realStartTime);
		long endInMillis = PelmetraLib.getTimeInMillisReal(realEndTime);

		if (view.getId() == R.id.ivEditVideoLeftBar) {
			// 左side
			if (leftInMillis < startInMillis)
				leftTimeCal.setTimeInMillis(startInMillis);
			else if (leftInMillis > endInMillis)
				leftTimeCal.setTimeInMillis(endInMillis);

		} else {
			// 右side
			if (rightInMillis > endInMillis)
				rightTimeCal.setTimeInMillis(endInMillis);
			else if (rightInMillis < startInMillis)
				rightTimeCal.setTimeInMillis(startInMillis);
		}
	}

	/**
	 * Converts both times into left margins that centre each bar on its time, pinning a bar to the
	 * visible edge when its time is off screen; isOnDraw also swaps the bar image to head or tail
	 * when pinned.
	 */
	private void updateEditDateTimeRange(boolean isOnDraw) {
		if (calCallback != null) {
			calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, null);
		}

		FrameLayout.LayoutParams ciLayoutParams = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
		// Example: a time at panel position 200 with a 30 px bar and a panel left margin of 10
		// gives 200 - 15 + 10 = 195.
		int left = (int) scalePanel.getPositionByTime(leftTimeCal) - editBarWidth / 2 + ciLayoutParams.leftMargin;
		int right = (int) scalePanel.getPositionByTime(rightTimeCal) - editBarWidth / 2 + ciLayoutParams.leftMargin;

		FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
		// Same edge limits as the drag handler, so a pinned bar sits with its centre on the panel
		// edge.
		int leftPosition = -editBarWidth / 2 + ciLayoutParams.leftMargin;
		int rightPosition = scalePanelContainer.getWidth() - editBarWidth / 2 - ciLayoutParams.rightMargin;

		// The bars are pinned independently, so both can sit at the same edge when the whole range
		// is off screen.
		if (left < leftPosition) {
			if (isOnDraw)
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
			left = leftPosition;
		} else if (left > rightPosition) {
			if (isOnDraw)
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
			left = rightPosition;
		} else {
			if (isOnDraw)
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
		}

		if (right < leftPosition) {
			if (isOnDraw)
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
			right = leftPosition;
		} else if (right > rightPosition) {
			if (isOnDraw)
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
			right = rightPosition;
		} else {
			if (isOnDraw)
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
		}

		// Margins other than left and top are reset so a stale right margin cannot shift the bars
		// inside the FrameLayout.
		leftLayoutParams.leftMargin = left;
		leftLayoutParams.topMargin = editTopMargin;
		leftLayoutParams.rightMargin = 0;
		leftLayoutParams.bottomMargin = 0;
		ivEditVideoLeftBar.setLayoutParams(leftLayoutParams);
		rightLayoutParams.leftMargin = right;
		rightLayoutParams.topMargin = editTopMargin;
		rightLayoutParams.rightMargin = 0;
		rightLayoutParams.bottomMargin = 0;
		ivEditVideoRightBar.setLayoutParams(rightLayoutParams);

	}

	/**
	 * Sizes the border from bar margins rather than times, so it also follows a bar while it is
	 * dragged.
	 */
	private void drawEditDateTimeRange() {
		Log.i("KKK", "drawEditDateTimeRange()");
		// Draw EditVideo rect between the two bars.
		FrameLayout.LayoutParams ivEditVideoLayoutParams = (FrameLayout.LayoutParams) ivEditVideoBorder.getLayoutParams();
		// 取左右framelayout的leftMargin
		FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
		// left && right margin
		int left;
		int right;
		// The bars may cross, so the border runs from whichever bar is further left.
		if (leftLayoutParams.leftMargin < rightLayoutParams.leftMargin) {
			left = leftLayoutParams.leftMargin + editBarWidth / 2;
			// The right margin is measured from the parent's right edge: parent 1000 px, bars at
			// margins 100 and 500 and 30 px wide give left 115 and right 485, so the border spans
			// 115 to 515.
			right = ((View) ivEditVideoRightBar.getParent()).getWidth() - rightLayoutParams.leftMargin - editBarWidth / 2;
		} else {
			left = rightLayoutParams.leftMargin + editBarWidth / 2;
			right = ((View) ivEditVideoRightBar.getParent()).getWidth() - leftLayoutParams.leftMargin - editBarWidth / 2;
		}
		ivEditVideoLayoutParams.leftMargin = left;
		ivEditVideoLayoutParams.topMargin = editTopMargin;
		ivEditVideoLayoutParams.rightMargin = right;
		ivEditVideoLayoutParams.bottomMargin = 0;
		ivEditVideoBorder.setLayoutParams(ivEditVideoLayoutParams);
	}

	/**
	 * The bar's tag holds its ToolTipView; removing it and clearing the tag lets the next drag
	 * create a fresh one.
	 */
	private void hideEditDateTime(View view) {
		if (view != null && view.getTag() != null) {
			((ToolTipView) view.getTag()).remove();
			view.setTag(null);
		}
		if (calCallback != null) {
			calCallback.showEditVideoRangeEnd();
		}

		// INVISIBLE rather than GONE keeps the cover flow's layout space.
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}

	/**
	 * The parameter is the dragged bar's time, whichever bar it is; the Calendar object is stored
	 * by reference into that bar's field.
	 */
	private void showEditDateTime(Calendar leftTime, View view) {
		if (view instanceof ImageView)
			((ImageView) view).setImageResource(R.drawable.pb_edit_normal);

		if (view.getId() == R.id.ivEditVideoLeftBar) {
			leftTimeCal = leftTime;
		} else {
			rightTimeCal = leftTime;
		}

		showToolTipView(view, Gravity.TOP, date2timeStr(leftTime.getTime()), Color.parseColor("#82c849"), Color.parseColor("#ffffff"));

		if (calCallback != null) {
			calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, leftTime);
		}
		
		// The thumbnails follow the dragged bar, with the edit range passed on when edit mode is
		// on.
		setFancyCoverFlowTime(leftTime.getTimeInMillis(), isEditVideo);
		fancyCoverFlow.setVisibility(View.VISIBLE);
	}

	public String date2timeStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return formatter.format(date);
	}

	private void showToolTipView(View view, int gravity, CharSequence text, int textColor, int backgroundColor) {
		showToolTipView(view, gravity, text, textColor, backgroundColor, 0);
	}

	private void showToolTipView(View view, int gravity, CharSequence text, int textColor, int backgroundColor, long delay) {
		showToolTipView(view, null, gravity, text, textColor, backgroundColor, delay);
	}

	// 顯示大字tooltip
	private void showToolTipView(View view, ViewGroup parentView, int gravity, CharSequence text, int textColor, int backgroundColor, long delay) {
		// A tooltip already in the tag is updated in place; a new one is created, shown (after the
		// delay if it is positive) and stored in the tag.
		if (view.getTag() != null) {
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);
			((ToolTipView) view.getTag()).changeToolTip(toolTip);
		} else {
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);
			ToolTipView toolTipView = createToolTipView(toolTip, view, parentView, gravity);

			if (delay > 0)
				toolTipView.showDelayed(delay);
			else
				toolTipView.show();
			view.setTag(toolTipView);
		}
	}

	private ToolTip createToolTip(CharSequence text, int textColor, int backgroundColor) {
		// Only the text size scales with density; padding and corner radius are passed unscaled.
		float textSize = 18 * mDensity;
		int padding = 12;
		float cornerRadius = 10;

		ToolTip.Builder builder = new ToolTip.Builder().withText(text).withTextColor(textColor).withTextSize(textSize).withBackgroundColor(backgroundColor).withPadding(padding, padding, padding, padding).withCornerRadius(cornerRadius);
		return builder.build();
	}

	private ToolTipView createToolTipView(ToolTip tip, View view, ViewGroup parent, int gravity) {
		return new ToolTipView.Builder(mContext).withAnchor(view).withParent(parent).withToolTip(tip).withGravity(gravity).withDensity(mDensity).build();
	}

	@Override
	public void onValueChange(Calendar calendar) {
		if (realStartTime != 0 && realEndTime != 0) {
			if (calCallback != null) {
				calCallback.selectTimeChange(calendar);
			}

			setFancyCoverFlowTime(calendar.getTimeInMillis(), isEditVideo);
			fancyCoverFlow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onValueChangeEnd(Calendar calendar) {
		if (realStartTime != 0 && realEndTime != 0) {
			long boundaryStartInMillis = PelmetraLib.getTimeInMillisReal(realStartTime);
			long boundaryendInMillis = PelmetraLib.getTimeInMillisReal(realEndTime);
			long nowInMillis = getCurrentSelectTimeInMillis();
			// A scale released outside the real range is moved to the nearest bound, and the edit
			// bars are repositioned to match.
			if (nowInMillis < boundaryStartInMillis) {
				calendar.setTimeInMillis(boundaryStartInMillis);
				setScrollToTime(calendar);

				updateDateTimeRange();
			} else if (nowInMillis > boundaryendInMillis) {
				calendar.setTimeInMillis(boundaryendInMillis);
				setScrollToTime(calendar);

				updateDateTimeRange();
			}
			// The passed calendar may have been clamped above, so mCalendar and the host both get
			// the clamped time.
			mCalendar.setTime(calendar.getTime());
			if (calCallback != null) {
				calCallback.selectTimeEnd(calendar);
			}

			fancyCoverFlow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a new adapter centred on the given second and selects its middle item; touch is
	 * disabled, so the strip only moves through setFancyCoverFlowTime, and it stays invisible
	 * until a drag shows it.
	 */
	private void setFancyCoverFlow(int TimeSec) {
		snapShotAdapter = new VideoThumbAdapter(this);
		snapShotAdapter.setImageWidth(fancyCoverImageWidth);
		snapShotAdapter.setImageHeight(fancyCoverImageHeight);
		snapShotAdapter.setCenterTimeSec(TimeSec);

		fancyCoverFlow = (FancyCoverFlow) this.findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setAdapter(snapShotAdapter);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(1.0f);
		fancyCoverFlow.setUnselectedScale(0.75f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(1.0f);
		fancyCoverFlow.setSpacing(fancyCoverImageSpacing);
		// An action distance of Integer.MAX_VALUE is passed so that setting applies to all items
		// in the strip.
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setSelection(snapShotAdapter.getCount() / 2);
		fancyCoverFlow.disableTouch();
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Maps a time to an item index and a sub-item scroll: each second after the adapter's centre
	 * moves the selection one item, and the milliseconds set how far into the item it scrolls.
	 */
	private void setFancyCoverFlowTime(long timeMs, boolean isEditVideo) {
		int centerTimeSec = snapShotAdapter.getCenterTimeSec();
		int newTimeSec = (int) (timeMs / 1000);
		int newTimeMs = (int) (timeMs % 1000);
		int startTimeSec;
		int endTimeSec;
			
		// Example: centre second 1000, getCount()/2 = 5, time 1003.250 s gives second 1003 and
		// index 5 + 3 = 8.
		int selectIndex = snapShotAdapter.getCount() / 2 + (newTimeSec - centerTimeSec);
		// Below half a second the previous item is chosen with 1000 ms added, so the offset always
		// lies in 500 to 1499 ms; the example becomes index 7 and 1250 ms.
		if (newTimeMs < 500) {
			selectIndex -= 1;
			newTimeMs += 1000;
		}
		
		snapShotAdapter.setEditMode(isEditVideo);
		if (isEditVideo) {
			long left = leftTimeCal.getTimeInMillis();
			long right = rightTimeCal.getTimeInMillis();
			if (left < right) {
				startTimeSec = (int) (left / 1000);
				endTimeSec = (int) (right / 1000);
			} else {
				startTimeSec = (int) (right / 1000);
				endTimeSec = (int) (left / 1000);
			}
			snapShotAdapter.setEditStartTimeSec(startTimeSec);
			snapShotAdapter.setEditEndTimeSec(endTimeSec);
		}

		// Offset in pixels per millisecond of item step: at density 1, width 160 and spacing -35
		// give 125 px per second, so 1250 ms gives 156 px.
		int pos = newTimeMs * (fancyCoverImageWidth + fancyCoverImageSpacing) / 1000;
		if (fancyCoverSelectIndex != selectIndex) {
			fancyCoverFlow.setSelection(selectIndex);
			fancyCoverSelectIndex = selectIndex;
		}
		// Scrolls by the change from the last offset, then records the new one for the next call.
		fancyCoverFlow.onScroll(null, null, -fancyCoverOffsetPos + pos, 0);
		fancyCoverOffsetPos = pos;
	} // update SnapShot Image

	/**
	 * Stores a thumbnail path under its second since 1970 in VideoThumbData, which onCreate
	 * clears.
	 */
	public void SetFancyCoverFlowItem(int timeSec, String path) {
		VideoThumbData.putVideoThumbPath(timeSec, path);
	}
	
}
