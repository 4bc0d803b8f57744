/*
 * Hosts a playback timeline, a PlaybackScalePanel inside a FrameLayout, and connects it to a
 * CaldroidSelectorCallback and an optional clip editor. Recording availability arrives as per-day
 * hex strings. These are decoded into a 24×60 minute grid, merged into start/end segments and
 * handed to the panel, while panel value changes flow back out with one-based months. Subclasses
 * must call setContentView, then setScalePanelView, and setTimeUnit before toggling edit mode,
 * because those calls create or store the views the edit bar code uses. The wheel index in
 * PlaybackWheelConfig and the boundary flag are static, so they are shared across instances.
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
import android.widget.TextView;

import com.pelmetra.widget.ToolTip;
import com.pelmetra.widget.ToolTipView;
import com.brimelin.homesysvideo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 回放录像月曆
 *
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackCgiBase extends Activity implements PlaybackScalePanel.OnValueChangeListener{
	
	/**
	 * Screen density from onCreate, used to turn dp sizes into pixels for the edit bars and
	 * tooltip text.
	 */
	private float mDensity;
	private Context mContext;
	/**
	 * Last settled timeline time; only onValueChangeEnd updates it after onCreate.
	 */
	private Calendar mCalendar;
	/**
	 * Largest span allowed between the two edit bars, 180 000 ms or three minutes, enforced by
	 * checkEditDateTimeRange when a drag ends.
	 */
	public long maxTimeRangeMillisSec = 180 * 1000;
	private CaldroidSelectorCallback calCallback;
	/**
	 * Passes the full recording map to the panel; it is silently ignored before setScalePanelView
	 * has run.
	 */
	public void setAllRacordData(HashMap<String,List<PlaybackTVideoFile>> allData){
		if(scalePanel!=null){
			scalePanel.setAllRacordData(allData);
		}
	}
	
	public void clearTimeLineData(){
		if(scalePanel!=null){
			scalePanel.clearRacordData();
		}
	}
	
	/**
	 * A null calendar or a missing panel leaves the timeline where it is.
	 */
	public void setScrollToTime(Calendar tocalendar){
		if(scalePanel!=null){
			if(tocalendar!=null){
				scalePanel.setCalendarTime(tocalendar.getTimeInMillis());
			}
		}
	}
	
	/**
	 * Returns false when no panel has been attached.
	 */
	public boolean hasDataAtCurrentTime(){
		boolean isSet = false;
		if(scalePanel!=null){
			isSet = scalePanel.isCurrentTimeHasData();
		}
		return isSet;
	}
	
	/**
	 * monthOfYear is one-based: 3 becomes Calendar month 2, March. Milliseconds are zeroed so the
	 * same inputs always give the same instant.
	 */
	public void setCurrentSelectTime(int year, int monthOfYear, int dayOfMonth,int hourOfDay, int minute, int second){
		if(scalePanel!=null){
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear-1, dayOfMonth, hourOfDay, minute, second);
			c.set(Calendar.MILLISECOND,0);
			scalePanel.setCalendarTime(c.getTimeInMillis());
		}
	}
	
	/**
	 * Without a panel this formats the current wall-clock time, so callers always get a string.
	 */
	public String getCurrentSelectTimeStr(){
		DateFormat dateFormat;
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if(scalePanel!=null){
			Calendar c = scalePanel.getCalendar();
			return dateFormat.format(c.getTime());
		}else{
			return dateFormat.format(Calendar.getInstance().getTime());
		}
	}
	
	/**
	 * Orders the two edit bar times so startTime is the earlier one. For example, left 10:00:30
	 * and right 10:00:00 gives a duration of -30 000. The times are swapped, the duration is
	 * negated and seconds becomes 30. When both are equal, neither time is assigned and seconds is
	 * 0.
	 */
	public PlaybackTVideoFile getEditTime(){
		PlaybackTVideoFile editFile = new PlaybackTVideoFile();
		long duration = rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis();
		if(duration>0){
			editFile.startTime = leftTimeCal;
			editFile.endTime = rightTimeCal;
		}else if(duration<0){
			editFile.startTime = rightTimeCal;
			editFile.endTime = leftTimeCal;
			duration = -duration;
		}
		editFile.seconds = (int)(duration/1000);
		return editFile;
	}
	
	public long getCurrentSelectTimeInMillis(){
		long r=0;
		if(scalePanel!=null){
			Calendar c = scalePanel.getCalendar();
			r = c.getTimeInMillis();
		}else{
			r = Calendar.getInstance().getTimeInMillis();
		}
		return r;
	}
	
	public Calendar getMCalendar() {
		return mCalendar;
	}

	/**
	 * month is one-based. Hour, minute and second keep the current time of day, and only the date
	 * portion decides the panel lookup.
	 */
	public boolean hasDayData(int year,int month, int day){
		boolean isDataFile = false;
		if(scalePanel!=null){
			Calendar calendar= Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month-1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			isDataFile = scalePanel.isSetRecordDataByDate(calendar.getTime());
		}
		return isDataFile;
	}
	
	public void setTimeSelectorCallback(CaldroidSelectorCallback callback){
		calCallback = callback;
	}
	
	/**
	 * Static, so the value survives activity recreation and is reapplied to any panel attached
	 * later in setScalePanelView.
	 */
	private static boolean isBoundary;
	public void setBoundary(boolean boundary){
		isBoundary = boundary;
		if (scalePanel!=null) {
			scalePanel.setBoundary(boundary);
		}
	}

	/**
	 * Every date this class passes through the callback uses one-based months, converted from
	 * Calendar's zero-based MONTH.
	 */
	public static interface CaldroidSelectorCallback {
        public void getDataByDate(int year, int month, int day);
        public void getDataByMonth(int year, int month);
        public void selectTimeChange(int year, int month, int day,int hour,int minute,int second);
        public void sendCurrentSelectTime(int year, int month, int day,int hour,int minute,int second);
        public void disableScalePanel(boolean isDisable);
    }
	
	/**
	 * Expects 24 hour strings separated by ';', each with at least 15 lowercase hex digits. Any
	 * other count logs an error and sends an all-false grid, which leaves that day with no
	 * segments.
	 */
	public void addRecordDataByString(int year,int month,int day,String str){
		String MSG = "PB";
		String[] sHour = str.split(";");
		// Java zero-initialises the grid, so minutes that are never written read as no recording.
		boolean[][] schedule = new boolean[24][60];
		if(sHour.length!=24){
			Log.e(MSG, "sHour.length="+sHour.length);
		}else{
			for(int i = 0; i < sHour.length; i++){
				schedule[i] = new boolean[60];
				// each hex digit holds four minutes, lowest bit first
				for(int j = 0; j < 15; j++){
					// Digit j covers minutes 4j to 4j+3. For example, "5" in position 0 marks
					// minutes 0 and 2, and 15 digits × 4 covers the 60 minutes.
					int m = j*4;
					String s = sHour[i].substring(j,j+1);
					if(s.equals("1")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = false;
						schedule[i][m+2] = false;
						schedule[i][m+3] = false;
					}else if(s.equals("2")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = true;
						schedule[i][m+2] = false;
						schedule[i][m+3] = false;
					}else if(s.equals("3")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = true;
						schedule[i][m+2] = false;
						schedule[i][m+3] = false;
					}else if(s.equals("4")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = false;
						schedule[i][m+2] = true;
						schedule[i][m+3] = false;
					}else if(s.equals("5")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = false;
						schedule[i][m+2] = true;
						schedule[i][m+3] = false;
					}else if(s.equals("6")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = true;
						schedule[i][m+2] = true;
						schedule[i][m+3] = false;
					}else if(s.equals("7")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = true;
						schedule[i][m+2] = true;
						schedule[i][m+3] = false;
					}else if(s.equals("8")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = false;
						schedule[i][m+2] = false;
						schedule[i][m+3] = true;
					}else if(s.equals("9")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = false;
						schedule[i][m+2] = false;
						schedule[i][m+3] = true;
					}else if(s.equals("a")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = true;
						schedule[i][m+2] = false;
						schedule[i][m+3] = true;
					}else if(s.equals("b")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = true;
						schedule[i][m+2] = false;
						schedule[i][m+3] = true;
					}else if(s.equals("c")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = false;
						schedule[i][m+2] = true;
						schedule[i][m+3] = true;
					}else if(s.equals("d")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = false;
						schedule[i][m+2] = true;
						schedule[i][m+3] = true;
					}else if(s.equals("e")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = true;
						schedule[i][m+2] = true;
						schedule[i][m+3] = true;
					}else if(s.equals("f")){
						schedule[i][m+0] = true;
						schedule[i][m+1] = true;
						schedule[i][m+2] = true;
						schedule[i][m+3] = true;
					}else if(s.equals("0")){
						schedule[i][m+0] = false;
						schedule[i][m+1] = false;
						schedule[i][m+2] = false;
						schedule[i][m+3] = false;
					}else{
						// Unrecognised characters, including uppercase A–F, only log. Their four
						// minutes keep the default false.
						Log.e(MSG, "s"+m+"="+s);
					}
				}
			}
		}
		// Runs even after the length error above, so the panel's data for that date is always
		// replaced.
		addRecordDataToPanel(year, month, day, schedule);
	}
	
	/**
	 * Merges consecutive true minutes into segments. A segment starts at second 0 of its first
	 * minute and ends at 59.999 s of its last minute. For example, true at 10:05–10:07 and false
	 * at 10:08 gives 10:05:00.000–10:07:59.999.
	 */
	private void addRecordDataToPanel(int year,int month,int day,boolean[][] schedule){
		List<PlaybackTVideoFile> list = new ArrayList<PlaybackTVideoFile>();
		boolean isStartTime = false,isEndTime = false;
		Calendar startSecond = null;
		Calendar endSecond = null;
		int hour=0;
		int minius=0;
		// Each minute is checked in time order; isStartTime marks an open run and isEndTime marks
		// that the open run has just been closed.
		for(hour = 0; hour <= 23; hour++){
			for(minius = 0; minius <= 59; minius++){
				if(schedule[hour][minius]){
					if(!isStartTime){
						startSecond = Calendar.getInstance();
						startSecond.set(year, month-1, day, hour, minius, 0);
						startSecond.set(Calendar.MILLISECOND,0);
						isStartTime=true;
					}
				}else{
					if(isStartTime){
						endSecond = Calendar.getInstance();
						endSecond.set(year, month-1, day);
						// A run that stops at minute 0 ended in the previous hour at :59. Hour 0
						// minute 0 can never reach this branch, because no run can be open yet.
						if(minius==0){
							endSecond.set(Calendar.HOUR_OF_DAY, hour-1);
							endSecond.set(Calendar.MINUTE, 59);
						}else{
							endSecond.set(Calendar.HOUR_OF_DAY, hour);
							endSecond.set(Calendar.MINUTE, minius-1);
						}
						endSecond.set(Calendar.SECOND, 59);
						endSecond.set(Calendar.MILLISECOND,999);
						isEndTime=true;
					}
				}
				// Emits the segment on the same minute it closes, then clears both flags so the
				// next true minute starts a fresh run.
				if(isStartTime && isEndTime){
					isStartTime = false;
					isEndTime = false;
					PlaybackTVideoFile tVideoFile=new PlaybackTVideoFile();
					tVideoFile.startTime = startSecond;
					tVideoFile.endTime = endSecond;
					list.add(tVideoFile);
				}
			}
		}
		
		// A run still open after 23:59 is closed at the last millisecond of the day.
		if(isStartTime && !isEndTime){
			Calendar endCal = Calendar.getInstance();
			endCal.set(year, month-1, day);
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			endCal.set(Calendar.MILLISECOND,999);
			PlaybackTVideoFile tVideoFile=new PlaybackTVideoFile();
			tVideoFile.startTime = startSecond;
			tVideoFile.endTime = endCal;
			list.add(tVideoFile);
		}
		// This Date constructor takes the year offset from 1900 and a zero-based month, which
		// gives local midnight of the target day.
		scalePanel.setTimeData(new Date(year-1900, month-1, day), list);
	}
	
	/**
	 * Both arguments are converted with the default time zone before the comparison.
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

    /**
     * Checks if two calendars represent the same day ignoring time.
     *
     * @param cal1 first calendar, not altered, not null
     * @param cal2 second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Era, year and day-of-year together identify a calendar day, so times within the same day
        // compare equal.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
	
    /**
     * Comparison between given date and today's date, ignoring time. Returns
     * true if the given date is today.
     * 
     * @param date
     *            .
     * @return true if given date is today
     */
    public static boolean isToday(Date date) {
        // Compares against the current moment, so the result changes when midnight passes.
        return isSameDay(date, Calendar.getInstance().getTime());
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Density-based sizes must be set here, before setScalePanelView builds the edit bars from
		// them. For example, density 2.0 gives bars 60 px wide and 100 px high with a 2 px top
		// margin.
		super.onCreate(savedInstanceState);
		mContext = this;
		mCalendar = Calendar.getInstance();
		mDensity = getResources().getDisplayMetrics().density;
		editBarWidth = (int)(30.0f * mDensity);
		editBarHeight = (int)(50.0f * mDensity);
		editTopMargin = (int)(1.0f * mDensity);
	}
	
	@Override
	public void onResume() {
		// Reapplies the static wheel index, which another screen or the unit icon may have changed
		// while this one was paused.
		super.onResume();
		showTimeUnit();
	}
	
	/**
	 * The bounds check keeps an out-of-range static index from throwing. Index 0 shows the hour
	 * icon and any other index shows the minute icon.
	 */
	private void showTimeUnit() {
		int wheelIndex = PlaybackWheelConfig.wheelIndex;
		if(scalePanel != null && wheelIndex < PlaybackWheelConfig.WHEEL_TIME_UNITS.length){
			scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[wheelIndex]);
		}
		if(ivTimeUnit != null){
			ivTimeUnit.setImageResource((wheelIndex==0)?R.drawable.pb_wheel_hour:R.drawable.pb_wheel_min);
		}
	}
	
	
	private ImageView ivTimeUnit;
	private PlaybackScalePanel scalePanel;
	private FrameLayout scalePanelContainer;
	/**
	 * Must run after setContentView, because the date/time label is looked up by id from the
	 * activity's layout.
	 */
	public void setScalePanelView(FrameLayout scalePanelContainer,PlaybackScalePanel scalePanel,View.OnTouchListener touch){
		this.scalePanelContainer = scalePanelContainer;
		this.scalePanel = scalePanel;
		// Registers this activity so panel scrolling reaches onValueChange, onValueChangeEnd,
		// getDataByDate and updateDateTimeRange.
		this.scalePanel.setValueChangeListener(this);
		this.scalePanel.setBackgroundColor(Color.parseColor("#00000000"));

		TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		this.scalePanel.setDateTimeTextView(tvDateTime,16,500);
		this.scalePanel.setBoundary(isBoundary);
		// Unlike showTimeUnit, this index is used without a bounds check.
		this.scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);

		if(touch!=null){
			this.scalePanel.setOnTouchListener(touch);
		}
		
		{//bring scale panel to front to make sure display ok
			// Raising the container and turning off clipping up every ancestor lets children draw
			// outside their parent's bounds. The edit bars can sit at a negative left margin, half
			// a bar past the panel edge.
			this.scalePanelContainer.bringToFront();
			this.scalePanelContainer.setClipChildren(false);
			this.scalePanelContainer.setClipToPadding(false);
			if(this.scalePanelContainer.getParent() instanceof ViewGroup){
				ViewGroup parentViewGroup = (ViewGroup)this.scalePanelContainer.getParent();
				parentViewGroup.bringToFront();
				parentViewGroup.setClipChildren(false);
				parentViewGroup.setClipToPadding(false);
				while(parentViewGroup.getParent() instanceof ViewGroup){
					parentViewGroup = (ViewGroup)parentViewGroup.getParent();
					parentViewGroup.bringToFront();
					parentViewGroup.setClipChildren(false);
					parentViewGroup.setClipToPadding(false);
				}
			}
		}
		// Builds the edit overlay now that scalePanelContainer is known, since the bars are added
		// to it.
		setEditVideoBar();
	}
	
	/**
	 * Placeholder pixel sizes; onCreate replaces them with density-scaled values.
	 */
	private int editBarWidth = 30;
	private int editBarHeight = 50;
	private int editTopMargin = 3;
	private BorderView ivEditVideoBorder;
	private ImageView ivEditVideoLeftBar,ivEditVideoRightBar;
	/**
	 * Shared by both bars' touch handling so only one bar can be dragged at a time;
	 * touchEditVideoBarId records which one.
	 */
	private boolean isTouchEditVideoBar = false;
	private int touchEditVideoBarId;
	/**
	 * Edit range edges. They may be in either order, because a bar can be dragged past the other.
	 */
	private Calendar leftTimeCal,rightTimeCal;
	
	/**
	 * Safe to call more than once: each view is created and added only while its field is still
	 * null, and all start hidden.
	 */
	protected void setEditVideoBar() {
		if(this.ivEditVideoBorder==null){
			this.ivEditVideoBorder = new BorderView(this);
			this.ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			this.ivEditVideoBorder.setSrokewidth((int)(2.0f * mDensity));
			this.ivEditVideoBorder.setVisibility(View.GONE);
			FrameLayout.LayoutParams berderParam = new FrameLayout.LayoutParams(
	        		FrameLayout.LayoutParams.FILL_PARENT,
	        		editBarHeight);
			
	        // Insetting the border by half a bar on each side lines its ends up with the bar
	        // centres.
	        berderParam.setMargins(editBarWidth/2,0, editBarWidth/2, 0);
	        berderParam.gravity = Gravity.CENTER_VERTICAL;
	        scalePanelContainer.addView(this.ivEditVideoBorder, berderParam);
		}
		if(this.ivEditVideoLeftBar==null){
			this.ivEditVideoLeftBar = new ImageView(this);
			this.ivEditVideoLeftBar.setScaleType(ImageView.ScaleType.FIT_XY);
			this.ivEditVideoLeftBar.setId(R.id.ivEditVideoLeftBar);
			this.ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			this.ivEditVideoLeftBar.setVisibility(View.GONE);
			this.ivEditVideoLeftBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(
					editBarWidth, editBarHeight);
			leftParam.setMargins(0, 0, 0, 0);
			leftParam.gravity = Gravity.CENTER_VERTICAL;
	        scalePanelContainer.addView(this.ivEditVideoLeftBar, leftParam);
		}
		if(this.ivEditVideoRightBar==null){
			this.ivEditVideoRightBar = new ImageView(this);
			this.ivEditVideoRightBar.setScaleType(ImageView.ScaleType.FIT_XY);
			this.ivEditVideoRightBar.setId(R.id.ivEditVideoRightBar);
			this.ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			this.ivEditVideoRightBar.setVisibility(View.GONE);
			this.ivEditVideoRightBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(
					editBarWidth, editBarHeight);
			// Uses the container width at the time of the call. updateEditDateTimeRange recomputes
			// the margin before the bars are shown.
			rightParam.setMargins(scalePanelContainer.getWidth() - editBarWidth, 0, 0, 0);
			rightParam.gravity = Gravity.CENTER_VERTICAL;
	        scalePanelContainer.addView(this.ivEditVideoRightBar, rightParam);
		}
		if(leftTimeCal==null) leftTimeCal = Calendar.getInstance();
		if(rightTimeCal==null) rightTimeCal = Calendar.getInstance();
	}
	
	/**
	 * Moves a bar by changing its leftMargin in the FrameLayout. _xDelta keeps the finger's offset
	 * from the bar's edge so the bar does not jump under the finger.
	 */
	private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener() {
		private int _xDelta;
		public boolean onTouch(final View v, MotionEvent event) {
			int touchNum = event.getPointerCount();
			// Multi-touch is consumed and ignored, so a second finger cannot move a bar.
			if (touchNum > 1) {
				return true;
			}
			final int X = (int) event.getRawX();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: //手指按下动作
				// The first bar touched claims the drag. The timeline and the other bar are
				// disabled until that same bar receives UP or CANCEL.
				if(!isTouchEditVideoBar){
					isTouchEditVideoBar = true;
					touchEditVideoBarId = v.getId();
					v.bringToFront();
					scalePanel.setEnabled(false);
					if(v.getId()==R.id.ivEditVideoLeftBar){
						if(ivEditVideoRightBar!=null) ivEditVideoRightBar.setEnabled(false);
					}else{
						if(ivEditVideoLeftBar!=null) ivEditVideoLeftBar.setEnabled(false);
					}
				}
				FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) v.getLayoutParams();
				_xDelta = X - fParams.leftMargin;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: //手指离开动作 
				// Only the bar that started the drag ends it. Stray releases from the other bar
				// are ignored.
				if(isTouchEditVideoBar && touchEditVideoBarId==v.getId()){
					hideEditDateTime(v);
					isTouchEditVideoBar = false;
					scalePanel.setEnabled(true);
					if(v.getId()==R.id.ivEditVideoLeftBar){
						if(ivEditVideoRightBar!=null) ivEditVideoRightBar.setEnabled(true);
					}else{
						if(ivEditVideoLeftBar!=null) ivEditVideoLeftBar.setEnabled(true);
					}
					// Clamps first, then repositions from the clamped times without changing
					// images, then redraws the border. This order makes the bars snap back onto a
					// range of at most maxTimeRangeMillisSec.
					checkEditDateTimeRange(v);
					updateEditDateTimeRange(false);
					drawEditDateTimeRange();
				}
				break;
			case MotionEvent.ACTION_MOVE: //手指移动时，获取偏移量，移动控件
				if(touchEditVideoBarId != v.getId()) {
					return true;
				}
				FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
				FrameLayout.LayoutParams sParams = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
				int tmpRight = X - _xDelta;
				int dragWidth = v.getWidth()/2;
				// Clamps the bar so its centre stays inside the panel's margins. With a 60 px bar
				// and no panel margin, the left limit is -30, which puts the centre at x = 0.
				int left = -1*dragWidth + sParams.leftMargin;
				int right = ((View)v.getParent()).getWidth() - dragWidth - sParams.rightMargin;
				if(tmpRight < left) {
					tmpRight = left;
				}else if(tmpRight > right) {
					tmpRight = right;
				}
				lParams.leftMargin = tmpRight;
				lParams.topMargin = 0;
				lParams.rightMargin = 0;
				lParams.bottomMargin = 0;
				v.setLayoutParams(lParams);
				
				drawEditDateTimeRange();
				
				// Bar centre in panel coordinates; the panel maps it to a time, which becomes this
				// bar's edge.
				int focusX = tmpRight + v.getWidth()/2 - sParams.leftMargin;
				Calendar time = scalePanel.getTimeByPosition(focusX);
				showEditDateTime(time,v);
				break;
			default:
				break;
			}
			return true;
		}
	};

	protected boolean isEditVideo = false;
	
	private void setEditTimeRange(long startTimeInMillis,long endTimeInMillis){
		leftTimeCal.setTimeInMillis(startTimeInMillis);
		rightTimeCal.setTimeInMillis(endTimeInMillis);
	}
	
	/**
	 * Entering edit mode starts a 30-second range centred on the current timeline time, 15 s each
	 * side.
	 */
	protected void toogleEditVideoBar() {
		isEditVideo = !isEditVideo;
		if(isEditVideo){
			long currentTime = getCurrentSelectTimeInMillis();
			setEditTimeRange(currentTime-15*1000, currentTime+15*1000);
			showEditVideoBar();
		}else{
			hideEditVideoBar();
		}
	}
	
	protected void showEditVideoBar() {
		// Hides the unit icon and fixes the panel unit while editing; hideEditVideoBar restores
		// the icon and the wheel-selected unit. Both expect setTimeUnit to have supplied
		// ivTimeUnit.
		ivTimeUnit.setVisibility(View.INVISIBLE);
		scalePanel.updateTimeUnit(120);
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
		ivTimeUnit.setVisibility(View.VISIBLE);
		showTimeUnit();
		ivEditVideoBorder.setVisibility(View.GONE);
		ivEditVideoLeftBar.setVisibility(View.GONE);
		ivEditVideoRightBar.setVisibility(View.GONE);
	}
	
	/**
	 * Moves only the edge whose bar was dragged, keeping the other fixed. For example, right at
	 * 10:00:00 and left dragged to 10:05:00 gives a 300 000 ms difference, so left becomes
	 * 10:03:00.
	 */
	private void checkEditDateTimeRange(View v) {
		if(v.getId()==R.id.ivEditVideoLeftBar){
			if((leftTimeCal.getTimeInMillis()-rightTimeCal.getTimeInMillis()) > maxTimeRangeMillisSec){
				leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
			}else if((leftTimeCal.getTimeInMillis()-rightTimeCal.getTimeInMillis()) < -maxTimeRangeMillisSec){
				leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
			}
		}else{
			if((rightTimeCal.getTimeInMillis()-leftTimeCal.getTimeInMillis()) > maxTimeRangeMillisSec){
				rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
			}else if((rightTimeCal.getTimeInMillis()-leftTimeCal.getTimeInMillis()) < -maxTimeRangeMillisSec){
				rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
			}
		}
	}
	
	/**
	 * Places each bar so its centre sits on its time, offset by the panel's left margin. A time
	 * outside the visible window pins the bar to the edge. When forceChangeImgResource is true,
	 * the head or tail image marks that pinning.
	 */
	private void updateEditDateTimeRange(boolean forceChangeImgResource) {
		FrameLayout.LayoutParams sParams = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
		int left = (int)scalePanel.getPositionByTime(leftTimeCal);
		left = left - editBarWidth/2 + sParams.leftMargin;
		int right = (int)scalePanel.getPositionByTime(rightTimeCal);
		right = right - editBarWidth/2 + sParams.leftMargin;
		
		FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams)ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)ivEditVideoRightBar.getLayoutParams();
		int dragWidth = editBarWidth/2;
		// Same limits as the drag handler, so a repositioned bar and a dragged bar stop at the
		// same places.
		int min = -1*dragWidth + sParams.leftMargin;
		int max = scalePanelContainer.getWidth() - dragWidth - sParams.rightMargin;
		int lLeft = left;
		int rLeft = right;
		if(lLeft < min) {
			lLeft = min;
			if(forceChangeImgResource)
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
		}else if(lLeft > max) {
			lLeft = max;
			if(forceChangeImgResource)
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
		}else{
			if(forceChangeImgResource)
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
		}
		if(rLeft < min) {
			rLeft = min;
			if(forceChangeImgResource)
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
		}else if(rLeft > max) {
			rLeft = max;
			if(forceChangeImgResource)
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
		}else{
			if(forceChangeImgResource)
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
		}
		leftParams.leftMargin = lLeft;
		leftParams.topMargin = editTopMargin;
		leftParams.rightMargin = 0;
		leftParams.bottomMargin = 0;
		ivEditVideoLeftBar.setLayoutParams(leftParams);
		rightParams.leftMargin = rLeft;
		rightParams.topMargin = editTopMargin;
		rightParams.rightMargin = 0;
		rightParams.bottomMargin = 0;
		ivEditVideoRightBar.setLayoutParams(rightParams);
	}
	
	/**
	 * Stretches the border between the two bar centres, whichever bar is further left. The right
	 * margin is measured back from the parent's width.
	 */
	private void drawEditDateTimeRange() {
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)ivEditVideoBorder.getLayoutParams();
		FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams)ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)ivEditVideoRightBar.getLayoutParams();
		int leftMargin = 0;
		int rightMargin = 0;
		if(leftParams.leftMargin<rightParams.leftMargin){
			leftMargin = (int)(leftParams.leftMargin + editBarWidth/2);
			rightMargin = (int)(((View)ivEditVideoRightBar.getParent()).getWidth() - rightParams.leftMargin - editBarWidth/2);
		}else{
			leftMargin = (int)(rightParams.leftMargin + editBarWidth/2);
			rightMargin = (int)(((View)ivEditVideoRightBar.getParent()).getWidth() - leftParams.leftMargin - editBarWidth/2);
		}
		frameParams.leftMargin = leftMargin;
		frameParams.topMargin = editTopMargin;
		frameParams.rightMargin = rightMargin;
		frameParams.bottomMargin = 0;
		ivEditVideoBorder.setLayoutParams(frameParams);
	}
	
	/**
	 * The tooltip lives in the bar's tag. Clearing the tag makes the next drag create a new
	 * tooltip instead of updating a removed one.
	 */
	private void hideEditDateTime(View v){
		if(v!=null && v.getTag()!=null){
			ToolTipView tipView = (ToolTipView) v.getTag();
			tipView.remove();
			v.setTag(null);
		}
	}
	
	/**
	 * Stores the dragged time straight into leftTimeCal or rightTimeCal, then shows or refreshes
	 * that time in a tooltip above the bar.
	 */
	private void showEditDateTime(Calendar cal,View v) {
		if(v instanceof ImageView){
			((ImageView) v).setImageResource(R.drawable.pb_edit_normal);
		}
		if(v.getId()==R.id.ivEditVideoLeftBar){
			leftTimeCal = cal;
		}else{
			rightTimeCal = cal;
		}
	    int textColor = Color.parseColor("#ffffff");
	    int backgroundColor = Color.parseColor("#82c849");
	    showToolTipView(v, Gravity.TOP,date2timeStr(cal.getTime()), textColor, backgroundColor);
	}
	
	public String date2timeStr(Date date) {
		DateFormat dateFormat = null;
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return dateFormat.format(date);
	}
	
	private void showToolTipView(View targetView, 							  int gravity,
			CharSequence toolName, int textColor, int backgroundColor) {
		showToolTipView(targetView, gravity, toolName, textColor, backgroundColor, 0);
	}
	
	private void showToolTipView(View targetView, 
			int gravity,CharSequence toolName, int textColor, int backgroundColor,long delayTime) {
		showToolTipView(targetView,null, gravity, toolName, textColor, backgroundColor, delayTime);
	}
	
	/**
	 * Reuses the tooltip in the anchor's tag by swapping its content. Otherwise it builds one,
	 * shows it now or after delayTime ms, and stores it in the tag. A null parentView is passed
	 * through to the builder unchanged.
	 */
	private void showToolTipView(View targetView, 
			ViewGroup parentView,int gravity,CharSequence toolName, int textColor, int backgroundColor,long delayTime) {
		if(targetView.getTag()!=null){
			ToolTip toolTip = createToolTip(toolName, textColor, backgroundColor);
			ToolTipView tipView = (ToolTipView) targetView.getTag();
			tipView.changeToolTip(toolTip);
		}else{
			ToolTip toolTip = createToolTip(toolName, textColor, backgroundColor);
			ToolTipView tipView = createToolTipView(toolTip, targetView, parentView, gravity);
	        if(delayTime > 0){
	        	tipView.showDelayed(delayTime);
	        }else{
	        	tipView.show();
	        }
	        targetView.setTag(tipView);
		}
	}
	
	/**
	 * Text size is scaled by density, while padding and corner radius are passed unscaled.
	 */
	private ToolTip createToolTip(CharSequence toolName, int textColor, int backgroundColor){
		return new ToolTip.Builder()
					    .withText(toolName)
					    .withTextColor(textColor)
					    .withTextSize(18*mDensity)
					    .withBackgroundColor(backgroundColor)
					    .withPadding(12,12,12,12)
					    .withCornerRadius(10.0f)
					    .build();
	}
	
	private ToolTipView createToolTipView(ToolTip toolTip,
			View targetView,ViewGroup parentView,int gravity){
		return new ToolTipView.Builder(mContext)
        .withAnchor(targetView)
        .withParent(parentView)
        .withToolTip(toolTip)
        .withGravity(gravity)
        .withDensity(mDensity)
        .build();
	}
	
	/**
	 * A null view is ignored. Each tap flips the static wheel index between 0 and 1, which also
	 * changes the unit for other screens that read it.
	 */
	public void setTimeUnit(ImageView imageView){
		if(imageView==null) return;
		ivTimeUnit = imageView;
		ivTimeUnit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PlaybackWheelConfig.wheelIndex = (PlaybackWheelConfig.wheelIndex==0)?1:0;
				showTimeUnit();
			}
		});
		showTimeUnit();
	}

	@Override
	public void onValueChange(Calendar calendar) {
		if(calCallback!=null){
			calCallback.selectTimeChange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));				
		}
	}
	@Override
	public void onValueChangeEnd(Calendar calendar) {
		// Copies the settled time into mCalendar before notifying, so getMCalendar matches what
		// the callback receives.
		mCalendar.setTime(calendar.getTime());
		if(calCallback!=null){
			calCallback.sendCurrentSelectTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));				
		}
	}
	@Override
	public void getDataByDate(int year, int month, int day) {
		if(calCallback!=null){
			calCallback.getDataByDate(year, month, day);
		}
	}

	@Override
	public void updateDateTimeRange() {
		if(isEditVideo){
			updateEditDateTimeRange(true);
			drawEditDateTimeRange();
		}
	}
}
