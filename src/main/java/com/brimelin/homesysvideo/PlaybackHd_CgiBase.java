/*
 * Connects a playback timeline scale panel to its host screen. It forwards recording data, the
 * selected time and panel events to a CaldroidSelectorCallback, with months converted to 1-based
 * numbers. It turns per-day strings of hex digits into recorded time ranges, one flag per minute.
 * It also offers a clip-selection mode: two draggable bars and a border between them mark a start
 * and end time, which are kept in leftTimeCal and rightTimeCal and shared by the touch handler,
 * the layout methods and getEditTime. setScalePanelView must run before the edit-mode methods,
 * which dereference the panel and bars without null checks.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetra.playback.BorderView;
import com.pelmetra.playback.PlaybackScalePanel;
import com.pelmetra.playback.PlaybackTVideoFile;
import com.pelmetra.playback.PlaybackWheelConfig;
import com.pelmetra.widget.ToolTip;
import com.pelmetra.widget.ToolTipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat") 
public class PlaybackHd_CgiBase implements PlaybackScalePanel.OnValueChangeListener {
	
    /**
     * Host screen, used to look up the date-time TextView when the scale panel is attached.
     */
    PlaybackHd_Cgi parent;
    private FrameLayout scalePanelContainer;
    private PlaybackScalePanel scalePanel; 	
    private CaldroidSelectorCallback calCallback;
    /**
     * Starts in dp; the constructor scales it to pixels.
     */
    private int editBarWidth = 30;
    private int editBarHeight = 50;
    private int editTopMargin = 3;
    private BorderView ivEditVideoBorder;
    private ImageView ivEditVideoLeftBar;
    private ImageView ivEditVideoRightBar;
    private ImageView ivTimeUnit;
	private Calendar leftTimeCal;
	private Calendar rightTimeCal;	
	/**
	 * True while one edit bar is being dragged; touchEditVideoBarId then names that bar so touches
	 * on the other bar are ignored.
	 */
	private boolean isTouchEditVideoBar = false;
	private int touchEditVideoBarId;
	/**
	 * Edit mode flag, flipped by toogleEditVideoBar and checked by updateDateTimeRange.
	 */
	protected boolean isEditVideo = false;	
	/**
	 * Largest allowed gap between the two edit times, 180000 ms or three minutes, enforced when a
	 * drag ends.
	 */
	public long maxTimeRangeMillisSec = 180000L;
	/**
	 * Last time reported by onValueChangeEnd.
	 */
	private Calendar mCalendar;
    private Context mContext;
    private float mDensity;    
    /**
     * Static, so the value is shared by all instances and is applied to a panel attached after
     * setBoundary was called.
     */
    private static boolean isBoundary;
	
	/**
	 * Drag handler shared by both edit bars; it tells them apart by view id.
	 */
	private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener(){
		// Offset between the finger's raw X and the bar's left margin at touch-down, so the bar
		// moves with the finger instead of jumping its left edge under it.
		private int _xDelta;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A gesture with a second pointer is consumed and does nothing.
			if(event.getPointerCount()>1)return true; // ignore multi-touch
			final int X = (int) event.getRawX();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Only one bar can be dragged at a time. The other bar and the scale panel are
					// disabled until the matching ACTION_UP or ACTION_CANCEL.
					if(!isTouchEditVideoBar){
						isTouchEditVideoBar = true;
						touchEditVideoBarId = view.getId();
						view.bringToFront();
						scalePanel.setEnabled(false);
						if(view.getId() == R.id.ivEditVideoLeftBar){
			        		if(ivEditVideoRightBar != null)ivEditVideoRightBar.setEnabled(false);	        		
			        	}
			        	else {    		
			        		if(ivEditVideoLeftBar != null)ivEditVideoLeftBar.setEnabled(false);
			        	}						
					}
					// _xDelta is updated on every down event, including one on a second bar while
					// a drag is in progress.
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
					_xDelta = X - lp.leftMargin;	
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Only the bar that started the drag ends it, so the other bar's up event
					// cannot re-enable controls early.
					if(isTouchEditVideoBar && touchEditVideoBarId == view.getId()){
						hideEditDateTime(view);
						isTouchEditVideoBar = false;
						scalePanel.setEnabled(true);
						if(view.getId() == R.id.ivEditVideoLeftBar){
			        		if(ivEditVideoRightBar != null)ivEditVideoRightBar.setEnabled(true);
			        	}
			        	else {    		
			        		if(ivEditVideoLeftBar != null)ivEditVideoLeftBar.setEnabled(true);
			        	}
						
						// Order matters here: the moved time is clamped first, then both bars are
						// placed from the times, then the border is redrawn to match the new bar
						// positions.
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
			        // Moves on the bar that does not own the drag are consumed and ignored.
			        if(touchEditVideoBarId != view.getId())return true;
					FrameLayout.LayoutParams lpMove = (FrameLayout.LayoutParams) view.getLayoutParams();
					FrameLayout.LayoutParams lpScalePanel = (FrameLayout.LayoutParams)scalePanel.getLayoutParams();
					
					// The left margin is clamped so the bar's centre stays within the scale
					// panel's span. For example, with 60 px bars and a panel left margin of 20,
					// the minimum is -30+20 = -10, which puts the centre at x = 20, the panel's
					// left edge.
					int newLeftMargin = X - _xDelta;
					int minLeftMargin = 0-view.getWidth()/2+lpScalePanel.leftMargin;
					int maxLeftMargin = ((View) view.getParent()).getWidth() - view.getWidth()/2 - lpScalePanel.rightMargin;
					if(newLeftMargin < minLeftMargin){
						newLeftMargin = minLeftMargin;
					}
					else if(newLeftMargin > maxLeftMargin){
						newLeftMargin = maxLeftMargin;
					}
					lpMove.leftMargin = newLeftMargin;
					lpMove.topMargin = 0;
					lpMove.rightMargin = 0;
					lpMove.bottomMargin = 0;
					view.setLayoutParams(lpMove);
					drawEditDateTimeRange();
					// Converts the bar centre to an x offset inside the panel, which the panel
					// maps to a time; showEditDateTime stores that time as the bar's edit time.
					int x = newLeftMargin+view.getWidth()/2-lpScalePanel.leftMargin;
					Calendar selectCalendar = scalePanel.getTimeByPosition(x);	
					showEditDateTime(selectCalendar, view);
					break;
			}
			return true;
		}
	};	

    
    public PlaybackHd_CgiBase(Context context, PlaybackHd_Cgi parent) {
    	this.mContext = context;
    	this.parent = parent;    	
    	this.mCalendar = Calendar.getInstance();
        this.mDensity = context.getResources().getDisplayMetrics().density;
        // The compound assignment truncates the float product to int, so 30 dp at density 2.75
        // becomes 82 px.
        this.editBarWidth *= mDensity;
        this.editBarHeight *= mDensity;
        // The top margin is a fixed 1 dp and does not depend on its initial value of 3.
        this.editTopMargin = (int) (1 * mDensity);
    }
    
	public void onResume(){
		showTimeUnit();
	}	
		
    public void clearTimeLineData(){
    	if(scalePanel != null)scalePanel.clearRacordData();
    }
    
    public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> timeMap){
    	if(scalePanel != null)scalePanel.setAllRacordData(timeMap);
    }  
    
    /**
     * A null calendar is ignored.
     */
    public void setScrollToTime(Calendar cal){
    	if(scalePanel != null && cal != null){
    		scalePanel.setCalendarTime(cal.getTimeInMillis());
    	}
    }
    
	public boolean hasDataAtCurrentTime(){
		if(scalePanel != null) return scalePanel.isCurrentTimeHasData();
		else return false;
	}	
	
	/**
	 * month is 1-based and is shifted to Calendar's 0-based month; milliseconds are zeroed so
	 * equal inputs give equal instants.
	 */
	public void setCurrentSelectTime(int year, int month, int day, int hour,
			int mins, int second) {
		if(scalePanel != null){
			Calendar selectCal = Calendar.getInstance(); 
            selectCal.set(year, month-1, day, hour, mins, second);
            selectCal.set(Calendar.MILLISECOND, 0);
			scalePanel.setCalendarTime(selectCal.getTimeInMillis());
		}
	}
	
	/**
	 * Falls back to the current clock time when no panel is attached.
	 */
	public String getCurrentSelectTimeStr(){
		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if(scalePanel != null){
	    	return time.format(scalePanel.getCalendar().getTime());
	    }
		else {
			return time.format(Calendar.getInstance().getTime());
		}
	}
	
	/**
	 * Orders the two edit times so that startTime precedes endTime, whichever bar is on the left.
	 * The returned object holds the same Calendar objects as the fields, so a later
	 * setEditTimeRange changes them. Seconds are truncated: a gap of 30500 ms gives 30. When both
	 * times are equal, startTime and endTime are left unset and seconds is 0.
	 */
	public PlaybackTVideoFile getEditTime(){
		PlaybackTVideoFile tm = new PlaybackTVideoFile();
		long timeRange = rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis(); 
		if(timeRange > 0L){
			tm.startTime = leftTimeCal;
	    	tm.endTime = rightTimeCal;		    						        	
		}
		else if(timeRange < 0L){
			tm.startTime = rightTimeCal;
	    	tm.endTime = leftTimeCal;
	    	timeRange *= -1L;
		}
		tm.seconds = (int) (timeRange/1000L);
		return tm;
	}	
	
	public long getCurrentSelectTimeInMillis(){
		if(scalePanel != null){
	    	return scalePanel.getCalendar().getTimeInMillis();
	    }
		else {
			return Calendar.getInstance().getTimeInMillis();
		}
	}	
      
    public Calendar getMCalendar() {
    	return mCalendar;
    }    
   
    /**
     * month is 1-based. The hour and minute come from the current clock, and only the date is
     * passed to the panel.
     */
    public boolean hasDayData(int year, int month, int day){
    	boolean hasDayData = false;
    	if(scalePanel != null){
    		Calendar cal = Calendar.getInstance(); 
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month-1);
            cal.set(Calendar.DATE, day);    		
            hasDayData = scalePanel.isSetRecordDataByDate(cal.getTime());
    	}
    	return hasDayData;
    }
    
    public void setTimeSelectorCallback(CaldroidSelectorCallback callback) {
    	this.calCallback = callback;
    }    
    
    /**
     * Stored even when no panel is attached yet, so setScalePanelView can apply it later.
     */
    public void setBoundary(boolean isBnd){
		isBoundary = isBnd;
		if(scalePanel != null){
			scalePanel.setBoundary(isBnd);
		}
    }
    
    /**
     * strVod holds 24 hour strings separated by ';', and each hour string needs at least 15
     * characters. Within a digit the lowest bit is the earliest minute. For example, "6" at j = 2
     * sets minutes 9 and 10 of that hour. If the count is not 24, only a log is written and an
     * all-false grid is passed on, so the panel receives an empty list for that date.
     */
    public void addRecordDataByString(int year, int month, int day, String strVod) {
		String[] sHour = strVod.split(";");
		boolean[][] b = new boolean[24][60];
		if(sHour.length!=24) {
			Log.e("PB", "sHour.length="+sHour.length);
		}
		else {
			for(int i=0; i<sHour.length; i++) {
				// Java boolean arrays start all false, so any character that matches no branch,
				// including an uppercase hex digit, leaves its four minutes false.
				b[i] = new boolean[60];
				// each hex digit holds four one-minute flags
				for(int j=0; j<15; j++) {
					String s = sHour[i].substring(j, j+1);
					if(s.equals("1")) {
						b[i][4*j] = true;
						b[i][4*j+1] = false;
						b[i][4*j+2] = false;
						b[i][4*j+3] = false;
					}
					else if(s.equals("2")) {
						b[i][4*j] = false;
						b[i][4*j+1] = true;
						b[i][4*j+2] = false;
						b[i][4*j+3] = false;
					}
					else if(s.equals("3")) {
						b[i][4*j] = true;
						b[i][4*j+1] = true;
						b[i][4*j+2] = false;
						b[i][4*j+3] = false;
					}
					else if(s.equals("4")) {
						b[i][4*j] = false;
						b[i][4*j+1] = false;
						b[i][4*j+2] = true;
						b[i][4*j+3] = false;
					}
					else if(s.equals("5")) {
						b[i][4*j] = true;
						b[i][4*j+1] = false;
						b[i][4*j+2] = true;
						b[i][4*j+3] = false;
					}
					else if(s.equals("6")) {
						b[i][4*j] = false;
						b[i][4*j+1] = true;
						b[i][4*j+2] = true;
						b[i][4*j+3] = false;
					}
					else if(s.equals("7")) {
						b[i][4*j] = true;
						b[i][4*j+1] = true;
						b[i][4*j+2] = true;
						b[i][4*j+3] = false;
					}
					else if(s.equals("8")) {
						b[i][4*j] = false;
						b[i][4*j+1] = false;
						b[i][4*j+2] = false;
						b[i][4*j+3] = true;
					}
					else if(s.equals("9")) {
						b[i][4*j] = true;
						b[i][4*j+1] = false;
						b[i][4*j+2] = false;
						b[i][4*j+3] = true;
					}
					else if(s.equals("a")) {
						b[i][4*j] = false;
						b[i][4*j+1] = true;
						b[i][4*j+2] = false;
						b[i][4*j+3] = true;
					}
					else if(s.equals("b")) {
						b[i][4*j] = true;
						b[i][4*j+1] = true;
						b[i][4*j+2] = false;
						b[i][4*j+3] = true;
					}
					else if(s.equals("c")) {
						b[i][4*j] = false;
						b[i][4*j+1] = false;
						b[i][4*j+2] = true;
						b[i][4*j+3] = true;
					}
					else if(s.equals("d")) {
						b[i][4*j] = true;
						b[i][4*j+1] = false;
						b[i][4*j+2] = true;
						b[i][4*j+3] = true;
					}
					else if(s.equals("e")) {
						b[i][4*j] = false;
						b[i][4*j+1] = true;
						b[i][4*j+2] = true;
						b[i][4*j+3] = true;
					}
					else if(s.equals("f")) {
						b[i][4*j] = true;
						b[i][4*j+1] = true;
						b[i][4*j+2] = true;
						b[i][4*j+3] = true;
					}
					else if(s.equals("0")) {
						b[i][4*j] = false;
						b[i][4*j+1] = false;
						b[i][4*j+2] = false;
						b[i][4*j+3] = false;
					}
					else {
						Log.e("PB", "s"+(4*j)+"="+s);
					}
				}
			}
		}
		addRecordDataToPanel(year, month, day, b);
	}	
    
	/**
	 * Merges runs of true minutes into ranges. A range starts at second 0 of its first true minute
	 * and ends at 59.999 s of the minute before the next false one. For example, true at
	 * 10:05–10:07 and false at 10:08 gives 10:05:00.000 to 10:07:59.999.
	 */
	private void addRecordDataToPanel(int year, int month, int day, boolean[][] b) {
		List<PlaybackTVideoFile> listTimeRange = new ArrayList<PlaybackTVideoFile>();
		Calendar startTime = null;
		Calendar endTime = null;
		boolean startRange = false;
		boolean endRange = false;
		for(int i=0; i<24; i++) {
			for(int j=0; j<60; j++) {
				if(b[i][j]) {
					// Inside an open range, further true minutes only extend it.
					if(startRange)continue;
					else {
						startTime = Calendar.getInstance();
						startTime.set(year, month-1, day);
						startTime.set(Calendar.HOUR_OF_DAY, i);
	    				startTime.set(Calendar.MINUTE, j);
	    				startTime.set(Calendar.SECOND, 0);
	    				startTime.set(Calendar.MILLISECOND, 0);
	    				startRange = true;
					}
				}
				else {
					if(!startRange)continue;
					else {
						endTime = Calendar.getInstance();
						endTime.set(year, month-1, day);
						// A false minute at the start of an hour closes the range at minute 59 of
						// the previous hour. i-1 cannot go below 0 here, because an open range
						// needs an earlier true minute.
						if(j==0) {
							endTime.set(Calendar.HOUR_OF_DAY, i-1);
							endTime.set(Calendar.MINUTE, 59);
						}
						else {
							endTime.set(Calendar.HOUR_OF_DAY, i);
							endTime.set(Calendar.MINUTE, j-1);
						}
						endTime.set(Calendar.SECOND, 59);
						endTime.set(Calendar.MILLISECOND, 999);
						endRange = true;
					}
				}
				
				if(startRange && endRange) {
					PlaybackTVideoFile tmp = new PlaybackTVideoFile();
					tmp.startTime = startTime;
					tmp.endTime = endTime;
					listTimeRange.add(tmp);
					startRange = endRange = false;
				}
			}
		}
		// A run that lasts to 23:59 is closed at the end of the day.
		if(startRange && !endRange) {
			endTime = Calendar.getInstance();
			endTime.set(year, month-1, day);
			endTime.set(Calendar.HOUR_OF_DAY, 23);
			endTime.set(Calendar.MINUTE, 59);
			endTime.set(Calendar.SECOND, 59);
			endTime.set(Calendar.MILLISECOND, 999);
			PlaybackTVideoFile tmp = new PlaybackTVideoFile();
			tmp.startTime = startTime;
			tmp.endTime = endTime;
			listTimeRange.add(tmp);
		}
		// The deprecated Date constructor takes years since 1900 and a 0-based month, and gives
		// local midnight of that day.
		scalePanel.setTimeData(new Date(year-1900, month-1, day), listTimeRange);
	}

	/**
	 * Both overloads compare era, year and day of year in the default time zone, and throw on a
	 * null argument.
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
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && 
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}
	
	public static boolean isToday(Date date) {
		return isSameDay(date, Calendar.getInstance().getTime());
	}
	
	/**
	 * Applies the wheel unit chosen by PlaybackWheelConfig.wheelIndex. An out-of-range index skips
	 * the panel update, but the icon still shows the minute image for any nonzero index.
	 */
	private void showTimeUnit(){
		int wheelTimeUnitIndex = PlaybackWheelConfig.wheelIndex;
		if(scalePanel != null && wheelTimeUnitIndex < PlaybackWheelConfig.WHEEL_TIME_UNITS.length){
			scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[wheelTimeUnitIndex]);
		}
    	if(ivTimeUnit != null)ivTimeUnit.setImageResource(wheelTimeUnitIndex==0?R.drawable.pb_wheel_hour : R.drawable.pb_wheel_min);
	}
    
    /**
     * Must be called before any edit-mode method. It registers this object for panel events, binds
     * the date-time label and applies the stored boundary and time unit, with no bounds check on
     * wheelIndex here.
     */
    public void setScalePanelView(FrameLayout scalePanelContainer, PlaybackScalePanel scalePanel, View.OnTouchListener touchScalePanel){
    	this.scalePanelContainer = scalePanelContainer;
    	this.scalePanel = scalePanel;   	

    	this.scalePanel.setValueChangeListener(this);
        
    	this.scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
        TextView tvDateTime = (TextView)parent.findViewById(R.id.tvDateTime);
    	this.scalePanel.setDateTimeTextView(tvDateTime, 16, 500);
    	
    	this.scalePanel.setBoundary(isBoundary);
    	this.scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);
   
    	if(touchScalePanel!=null){
    		this.scalePanel.setOnTouchListener(touchScalePanel);
    	}
        scalePanelContainer.bringToFront();
    	
    	// Clipping is turned off and each ancestor up to the root is brought to the front. This
    	// lets the bars, whose centres sit on the panel edges and whose margins can be negative,
    	// and their tooltips draw outside the container.
    	scalePanelContainer.setClipChildren(false);
		scalePanelContainer.setClipToPadding(false);
    	if(scalePanelContainer.getParent() instanceof ViewGroup){
    		ViewGroup vg = (ViewGroup)scalePanelContainer.getParent();
    		vg.bringToFront();
    		vg.setClipChildren(false);
    		vg.setClipToPadding(false);
    		while(vg.getParent() instanceof ViewGroup){
    			vg = (ViewGroup)vg.getParent();
    			vg.bringToFront();
    			vg.setClipChildren(false);
    			vg.setClipToPadding(false);    			
    		}
    	}    	
    	
    	setEditVideoBar();
    }
    
	/**
	 * Creates the border and the two bars once, all hidden, and skips any that already exist.
	 * Their real positions are set later by updateEditDateTimeRange.
	 */
	protected void setEditVideoBar() {
		if(ivEditVideoBorder == null){
        	ivEditVideoBorder = new BorderView(mContext);
			ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			ivEditVideoBorder.setSrokewidth((int) (2*mDensity));
	        ivEditVideoBorder.setVisibility(View.GONE);
	        
	        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, editBarHeight);
	        // Margins of half a bar width on each side line the border up with the bar centres.
	        flp.setMargins(editBarWidth/2, 0, editBarWidth/2, 0);
	        flp.gravity = Gravity.CENTER_VERTICAL;
	    	scalePanelContainer.addView(ivEditVideoBorder, flp);
        }            
    	if(ivEditVideoLeftBar == null){
    		ivEditVideoLeftBar = new ImageView(mContext);
    		ivEditVideoLeftBar.setScaleType(ImageView.ScaleType.FIT_XY);
    		ivEditVideoLeftBar.setId(R.id.ivEditVideoLeftBar);
    		ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
    		ivEditVideoLeftBar.setVisibility(View.GONE);
    		ivEditVideoLeftBar.setOnTouchListener(touchEditVideoBar);
    		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
    		flp.setMargins(0, 0, 0, 0);
    		flp.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoLeftBar, flp);
    	}
    	if(ivEditVideoRightBar == null){
    		ivEditVideoRightBar = new ImageView(mContext);
    		ivEditVideoRightBar.setScaleType(ImageView.ScaleType.FIT_XY);
    		ivEditVideoRightBar.setId(R.id.ivEditVideoRightBar);
    		ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
    		ivEditVideoRightBar.setVisibility(View.GONE);
    		ivEditVideoRightBar.setOnTouchListener(touchEditVideoBar);
    		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
    		// Uses the container's current width, which is 0 before layout, and is replaced once
    		// the bars are positioned from their times.
    		flp.setMargins(scalePanelContainer.getWidth() - editBarWidth, 0, 0, 0);
    		flp.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoRightBar, flp);
    	}    	
    	// Created here so the edit methods and getEditTime find non-null calendars.
    	if(leftTimeCal == null){
    		leftTimeCal = Calendar.getInstance();
    	}
    	if(rightTimeCal == null){
    		rightTimeCal = Calendar.getInstance();
    	}
    }
	
	/**
	 * Mutates the existing Calendar objects in place.
	 */
	private void setEditTimeRange(long startEditTimeInMillis, long endEditTimeInMillis){
		leftTimeCal.setTimeInMillis(startEditTimeInMillis);
    	rightTimeCal.setTimeInMillis(endEditTimeInMillis);
	}
    
    /**
     * Entering edit mode centres a 30 s window on the selected time. For example, 12:00:00 gives
     * 11:59:45 to 12:00:15. Leaving edit mode only hides the controls and keeps the times.
     */
    protected void toogleEditVideoBar(){
    	isEditVideo = !isEditVideo;
    	if(isEditVideo){
    		// editTime 30 second default
    		long currentSelectTimeMillis = getCurrentSelectTimeInMillis();
    		setEditTimeRange(currentSelectTimeMillis-15*1000L, currentSelectTimeMillis+15*1000L);
    		showEditVideoBar();
    	}
    	else {
    		hideEditVideoBar();
    	}
    }
	
	protected void showEditVideoBar() {
		if(ivTimeUnit != null) ivTimeUnit.setVisibility(View.INVISIBLE);
    	// While editing, the panel uses a fixed time unit instead of the wheel setting;
    	// hideEditVideoBar restores the wheel setting through showTimeUnit.
    	scalePanel.updateTimeUnit(60*2);
    	ivEditVideoBorder.bringToFront();
    	ivEditVideoLeftBar.bringToFront();
    	ivEditVideoRightBar.bringToFront();
    	ivEditVideoBorder.setVisibility(View.VISIBLE);
    	ivEditVideoLeftBar.setVisibility(View.VISIBLE);
    	ivEditVideoRightBar.setVisibility(View.VISIBLE);
    	// Passing true lets the bar images change to the head or tail style when a time falls
    	// outside the visible span.
    	updateEditDateTimeRange(true);
    	drawEditDateTimeRange();	
	}
	
	protected void hideEditVideoBar() {
		if(ivTimeUnit != null) ivTimeUnit.setVisibility(View.VISIBLE);
    	showTimeUnit();  
    	ivEditVideoBorder.setVisibility(View.GONE);
    	ivEditVideoLeftBar.setVisibility(View.GONE);
    	ivEditVideoRightBar.setVisibility(View.GONE);    	
	}	
	
	/**
	 * Only the time of the bar that was dragged is moved. It is pulled to within
	 * maxTimeRangeMillisSec of the other time, on whichever side it lies. For example, with the
	 * right bar at 10:00:00 and the left bar dragged to 09:50:00, the gap is -600000 ms, so the
	 * left time becomes 09:57:00.
	 */
	private void checkEditDateTimeRange(View view){
    	if(view.getId() == R.id.ivEditVideoLeftBar){
    		if(leftTimeCal.getTimeInMillis()-rightTimeCal.getTimeInMillis() > maxTimeRangeMillisSec){
    			leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
    		}
    		else if(leftTimeCal.getTimeInMillis()-rightTimeCal.getTimeInMillis() < -maxTimeRangeMillisSec){
    			leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
    		}   		
    	}
    	else {    		
    		if(rightTimeCal.getTimeInMillis()-leftTimeCal.getTimeInMillis() > maxTimeRangeMillisSec){
    			rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
    		}
    		else if(rightTimeCal.getTimeInMillis()-leftTimeCal.getTimeInMillis() < -maxTimeRangeMillisSec){
    			rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
    		}  
    	}
	}
	
	/**
	 * Converts each edit time to a left margin that centres its bar on that time. Both bars are
	 * clamped to the same range: one that is off the left edge is pinned there with the head
	 * image, and one off the right edge is pinned there with the tail image. The images change
	 * only when isUpdateImage is true.
	 */
	private void updateEditDateTimeRange(boolean isUpdateImage){
		Log.i("KKK", "updateEditDateTimeRange("+isUpdateImage+")");	

		// convert the edit times to bar positions on the scale panel
		FrameLayout.LayoutParams lpScalePanel = (FrameLayout.LayoutParams)scalePanel.getLayoutParams();		
		int lLeftEditVideoMargin = (int) (scalePanel.getPositionByTime(leftTimeCal)-editBarWidth/2+lpScalePanel.leftMargin);
		int lRightEditVideoMargin = (int) (scalePanel.getPositionByTime(rightTimeCal)-editBarWidth/2+lpScalePanel.leftMargin);
		
			FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams)ivEditVideoLeftBar.getLayoutParams();
			FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)ivEditVideoRightBar.getLayoutParams();

			int minLeftBarLeftMargin = 0-editBarWidth/2+lpScalePanel.leftMargin;
			int maxRightBarLeftMargin = scalePanelContainer.getWidth()-editBarWidth/2-lpScalePanel.rightMargin;
			
			if(lLeftEditVideoMargin < minLeftBarLeftMargin){
				lLeftEditVideoMargin = minLeftBarLeftMargin;
				if(isUpdateImage)ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
			}
			else if(lLeftEditVideoMargin > maxRightBarLeftMargin){
				lLeftEditVideoMargin = maxRightBarLeftMargin;
				if(isUpdateImage)ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
			}
			else {
				if(isUpdateImage)ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			}

			if(lRightEditVideoMargin < minLeftBarLeftMargin){
				lRightEditVideoMargin = minLeftBarLeftMargin;
				if(isUpdateImage)ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
			}
			else if(lRightEditVideoMargin > maxRightBarLeftMargin){
				lRightEditVideoMargin = maxRightBarLeftMargin;
				if(isUpdateImage)ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
			}
			else {
				if(isUpdateImage)ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			}
			
			leftParams.leftMargin = lLeftEditVideoMargin;
			leftParams.topMargin = editTopMargin;
			leftParams.rightMargin = 0;
			leftParams.bottomMargin = 0;
			ivEditVideoLeftBar.setLayoutParams(leftParams);
			
			rightParams.leftMargin = lRightEditVideoMargin;
			rightParams.topMargin = editTopMargin;
			rightParams.rightMargin = 0;
			rightParams.bottomMargin = 0;
			ivEditVideoRightBar.setLayoutParams(rightParams);		
	}
	
	/**
	 * Stretches the border between the two bar centres, taking the smaller left margin as its
	 * start, so it works whichever way round the bars are.
	 */
	private void drawEditDateTimeRange(){
		Log.i("KKK", "drawEditDateTimeRange()");	
		FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams)ivEditVideoBorder.getLayoutParams();
		FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams)ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)ivEditVideoRightBar.getLayoutParams();
			
        int borderLeftMargin = 0;
        int borderRightMargin = 0;
        if(leftParams.leftMargin < rightParams.leftMargin){
        	borderLeftMargin = leftParams.leftMargin+editBarWidth/2;
        	// The right margin is measured from the container's width, because the border is laid
        	// out with MATCH_PARENT.
        	borderRightMargin = ((View)ivEditVideoRightBar.getParent()).getWidth()-rightParams.leftMargin-editBarWidth/2;
        }
        else {
        	borderLeftMargin = rightParams.leftMargin+editBarWidth/2;
        	borderRightMargin = ((View)ivEditVideoRightBar.getParent()).getWidth()-leftParams.leftMargin-editBarWidth/2;
        }
		borderParams.leftMargin = borderLeftMargin;
		borderParams.topMargin = editTopMargin;
		borderParams.rightMargin = borderRightMargin;
		borderParams.bottomMargin = 0;
		ivEditVideoBorder.setLayoutParams(borderParams);
	}
	
	/**
	 * The tooltip for a bar is kept in that bar's view tag. Clearing the tag makes the next drag
	 * create a new tooltip instead of reusing the removed one.
	 */
	private void hideEditDateTime(View view){
		if(view != null && view.getTag() != null){
			((ToolTipView)view.getTag()).remove();
			view.setTag(null);
		}
	}
	
	/**
	 * The image is reset to normal because a clamped bar may still show the head or tail image.
	 * The panel's Calendar replaces the field, so the bar's edit time follows the drag live.
	 */
	private void showEditDateTime(Calendar selectCalendar, View touchView){
		View view = touchView;
		if(view instanceof ImageView){
			((ImageView) view).setImageResource(R.drawable.pb_edit_normal);
		}
    	if(touchView.getId() == R.id.ivEditVideoLeftBar){
    		leftTimeCal = selectCalendar;
    	}
    	else {
    		rightTimeCal = selectCalendar;
    	}
	
		String timeStr = date2timeStr(selectCalendar.getTime());
		showToolTipView(view, Gravity.TOP, timeStr, Color.parseColor("#ffffff"), Color.parseColor("#82c849"));
	}	
	
	public String date2timeStr(Date d){
		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return time.format(d);
	}    
    
    private void showToolTipView(View view, int gravity, CharSequence text, int textColor, int backgroundColor) {
        showToolTipView(view, gravity, text, textColor, backgroundColor, 0L);
    }
    
    private void showToolTipView(View view, int gravity, CharSequence text, int textColor, int backgroundColor, long delay) {
    	showToolTipView(view, null, gravity, text, textColor, backgroundColor, delay);
	}

	/**
	 * If the anchor already has a tooltip in its tag, only its content is swapped; otherwise a new
	 * one is built, shown at once or after delay, and stored in the tag. The parent passed from
	 * the shorter overloads is always null.
	 */
	private void showToolTipView(View anchorView, ViewGroup parent, int gravity, CharSequence text, int textColor, int backgroundColor, long delay) {
		if(anchorView.getTag() != null){
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);
			((ToolTipView)anchorView.getTag()).changeToolTip(toolTip);
		}
		else {
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);
	        ToolTipView toolTipView = createToolTipView(toolTip, anchorView, parent, gravity);
	        if (delay > 0) {
	        	toolTipView.showDelayed(delay);
	        } else {
	        	toolTipView.show();
	        }
	        anchorView.setTag(toolTipView);
		}
    }
    
    /**
     * The text size is scaled by density, but padding and corner radius are passed as given.
     */
    private ToolTip createToolTip(CharSequence text, int textColor, int backgroundColor) {
    	return new ToolTip.Builder()
				.withText(text)
				.withTextColor(textColor)
				.withTextSize(18f*mDensity)
				.withBackgroundColor(backgroundColor)
				.withPadding(12, 12, 12, 12)
				.withCornerRadius(10f)
				.build();
    }

    private ToolTipView createToolTipView(ToolTip toolTip, View anchorView, ViewGroup parent, int gravity) {
        ToolTipView toolTipView = new ToolTipView.Builder(mContext)
                .withAnchor(anchorView)
                .withParent(parent)
                .withToolTip(toolTip)
                .withGravity(gravity)
                .withDensity(mDensity)
                .build();
        return toolTipView;
    }	
	
    /**
     * A null view is ignored. Each click flips the static wheelIndex between 0 and 1, so the
     * choice is shared by every instance.
     */
    public void setTimeUnit(ImageView ivTimeUnit){
    	if(ivTimeUnit == null)return;
    	this.ivTimeUnit = ivTimeUnit;
    	this.ivTimeUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackWheelConfig.wheelIndex = PlaybackWheelConfig.wheelIndex==0?1:0;
				showTimeUnit();
			}
		});
    	showTimeUnit();
    }
	
	@Override
	public void onValueChange(Calendar selectedDate) {
		if(calCallback != null){
			calCallback.selectTimeChange(selectedDate.get(Calendar.YEAR), 
					selectedDate.get(Calendar.MONTH)+1, 
					selectedDate.get(Calendar.DATE), 
					selectedDate.get(Calendar.HOUR_OF_DAY), 
					selectedDate.get(Calendar.MINUTE), 
					selectedDate.get(Calendar.SECOND));
		}
	}
	
	@Override
	public void onValueChangeEnd(Calendar selectedDate) {
		mCalendar.setTime(selectedDate.getTime());
		if(calCallback != null){
			calCallback.sendCurrentSelectTime(selectedDate.get(Calendar.YEAR), 
					selectedDate.get(Calendar.MONTH)+1, 
					selectedDate.get(Calendar.DATE), 
					selectedDate.get(Calendar.HOUR_OF_DAY), 
					selectedDate.get(Calendar.MINUTE), 
					selectedDate.get(Calendar.SECOND));
		}
	}
	
	@Override
	public void getDataByDate(int year, int month, int day) {
		if(calCallback != null){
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
    
	/**
	 * Implemented by the host. Every date method called from this class gets a 1-based month.
	 */
	public interface CaldroidSelectorCallback  {
		public void getDataByMonth(int year, int month);
		public void getDataByDate(int year, int month, int day);
		public void selectTimeChange(int year, int month, int day, int hour, int mins, int second);
		public void sendCurrentSelectTime(int year, int month, int day, int hour, int mins, int second);
		public void disableScalePanel(boolean disable);
	}	
	
}
