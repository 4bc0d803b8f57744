/*
 * Ties a time scale panel to a strip of video thumbnails and to two draggable edit bars that mark
 * a clip range, all inside the host screen passed as parent. Recording data comes in either as
 * per-hour digit strings or as single start/end segments. Both are turned into lists of
 * PlaybackTVideoFile and handed to the panel by day. Panel scroll events return through
 * onValueChange and onValueChangeEnd, which move the thumbnail strip, report to the callback and
 * pull the time back inside realStartTime..realEndTime. setScalePanelView must run before most
 * other calls, because it creates the edit bars, the range calendars, the thumbnail adapter and
 * the cover flow that the later calls use without null checks.
 */
package com.brimelin.homesysvideo;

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
import com.pelmetra.videothumb.VideoThumbAdapter;
import com.pelmetra.videothumb.VideoThumbData;
import com.pelmetra.widget.FancyCoverFlow;
import com.pelmetra.widget.ToolTip;
import com.pelmetra.widget.ToolTipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlaybackHd_DownloadBase implements PlaybackScalePanel.OnValueChangeListener{
	
	/**
	 * Receives selection events: selectTimeChange while the scale is dragged, selectTimeEnd when a
	 * drag settles, showEditVideoRange with both range ends and the time being dragged (null when
	 * only the layout is refreshed), and showEditVideoRangeEnd when an edit bar is released.
	 */
	public interface CaldroidSelectorCallback {
		public void selectTimeChange(Calendar cal);
		public void selectTimeEnd(Calendar cal);
		public void showEditVideoRange(Calendar cal1, Calendar cal2, Calendar cal3);
		public void showEditVideoRangeEnd();
	}
	
	/**
	 * Applied to every panel in setScalePanelView; setBoundary changes only the current panel and
	 * leaves this flag as it is.
	 */
	private static boolean isBoundary = false;
    
	private CaldroidSelectorCallback calCallback;

    /** Fancy Cover Flow */
    private FancyCoverFlow fancyCoverFlow;
    
    /** Video Thumb Adapter */
    private VideoThumbAdapter snapShotAdapter;
    
    /**
     * Thumbnail width, height and spacing are in dp here and become pixels in the constructor. The
     * negative spacing makes neighbouring thumbnails overlap.
     */
    private int fancyCoverImageWidth = 160;

    private int fancyCoverImageHeight = 120;
    
    private int fancyCoverImageSpacing = -35;
    
    /**
     * Cover flow index selected last, so that setFancyCoverFlowTime calls setSelection only when
     * the whole-second item changes.
     */
    private int fancyCoverSelectIndex = 0;

    /**
     * Partial scroll in pixels applied last. Only the difference from this value is scrolled next
     * time.
     */
    private int fancyCoverOffsetPos = 0;
    
    /**
     * Edit bar size in dp, scaled in the constructor. Half the width is used throughout so that a
     * bar's centre, not its left edge, sits on its time.
     */
    private int editBarWidth = 30;

    private int editBarHeight = 50;

    /**
     * Replaced in the constructor by 1 dp in pixels, so the 3 here never reaches the layout.
     */
    private int editTopMargin = 3;

    /**
     * Set while one edit bar is held. touchEditVideoBarId records which bar, so that events from
     * the other bar are ignored until release.
     */
    private boolean isTouchEditVideoBar = false;
    
    private int touchEditVideoBarId;
        
    protected boolean isEditVideo = false;
    
    /**
     * Raw bounds of the recorded range, converted through PelmetraLib.getTimeInMillisReal before
     * use. While either is 0, scale events are ignored.
     */
    public long realStartTime = 0;
    
    public long realEndTime = 0;

    /** Other stuff */
    private Context mContext;
    
    /**
     * Time of the last settled scale position, updated in onValueChangeEnd.
     */
    private Calendar mCalendar;
    
    private float mDensity;

    /**
     * Segments collected by AddRecordDataByPBCallback. clearTimeLineData replaces the list rather
     * than emptying it, so a list already given to the panel is left as it was.
     */
    private List<PlaybackTVideoFile> mRecordData = new ArrayList<PlaybackTVideoFile>();
    
    /** My classes */
    private FrameLayout scalePanelContainer;
    
	private PlaybackScalePanel scalePanel;
	
	private BorderView ivEditVideoBorder;
	
	private ImageView ivEditVideoLeftBar;
	
	private ImageView ivEditVideoRightBar;
	
	/**
	 * The two edit range ends. They may be in either order, because the bars can be dragged past
	 * each other. Readers such as getEditTime and setFancyCoverFlowTime sort them first.
	 */
	private Calendar leftTimeCal;
	
	private Calendar rightTimeCal;
    
    PlaybackHd_Download parent;

    /**
     * The compound assignments multiply by the float density and truncate back to int. At density
     * 1.5, for example, 30 becomes 45, 160 becomes 240 and -35 becomes -52. Stored thumbnail paths
     * are cleared so that a new screen starts without old images.
     */
    public PlaybackHd_DownloadBase(Context context, PlaybackHd_Download _parent) {
        mContext = context;
        parent = _parent;
        mCalendar = Calendar.getInstance();
        mDensity = context.getResources().getDisplayMetrics().density;
		editBarWidth *= mDensity;
		editBarHeight *= mDensity;
		editTopMargin = (int) (1 * mDensity);
		
		fancyCoverImageWidth *= mDensity;
		fancyCoverImageHeight *= mDensity;
		fancyCoverImageSpacing *= mDensity;
    	VideoThumbData.clearVideoThumbData();
    }

    public void clearTimeLineData()
    {
    	if (scalePanel != null)
		{
    		scalePanel.clearRacordData();
		}
    	mRecordData = new ArrayList<PlaybackTVideoFile>();
    }
    
    public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> data) {
    	if (scalePanel != null)
		{
    		scalePanel.setAllRacordData(data);
		}
    }
    
    /**
     * Needs setScalePanelView to have run, since snapShotAdapter and fancyCoverFlow are created
     * there and are not checked for null. A null cal does nothing.
     */
    public void setScrollToTime(Calendar cal) {
    	if (scalePanel != null && cal != null)
		{
    		scalePanel.setCalendarTime(cal.getTimeInMillis());
    		// The cover flow is centred where the scale is put, so that a drag from there moves
    		// it by a few items; its items are drawn again for their new seconds.
    		snapShotAdapter.setCenterTimeSec((int) (cal.getTimeInMillis() / 1000));
    		fancyCoverSelectIndex = snapShotAdapter.getCount() / 2;
    		snapShotAdapter.notifyDataSetChanged();
    		fancyCoverFlow.setSelection(fancyCoverSelectIndex);
		}
    }
    
    public boolean hasDataAtCurrentTime() {
    	if (scalePanel != null)
		{
    		return scalePanel.isCurrentTimeHasData();
		}
    	return false;
    }
    
    /**
     * month is 1-based and is shifted for Calendar. Milliseconds are zeroed so the panel lands on
     * a whole second, e.g. (2020, 3, 5, 10, 0, 7) gives 5 March 10:00:07.000.
     */
    public void setCurrentSelectTime(int year, int month, int date, int hour, int min, int sec) {
    	if (scalePanel != null)
		{
    		Calendar cc = Calendar.getInstance();
    		cc.set(year, month - 1, date, hour, min, sec);
    		cc.set(Calendar.MILLISECOND, 0);
    		scalePanel.setCalendarTime(cc.getTimeInMillis());
		}
    }
    
    /**
     * Falls back to the device's current time while no panel is attached.
     */
    public String getCurrentSelectTimeStr() {
    	SimpleDateFormat datetimeDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return scalePanel != null ? datetimeDF.format(scalePanel.getCalendar().getTime()) :  
								    datetimeDF.format(Calendar.getInstance().getTime());
    }
    
    /**
     * Puts the earlier end first and reports the length in whole seconds. For example, a left end
     * at 10:00:05 and a right end at 10:00:00 give start 10:00:00, end 10:00:05 and 5 seconds. If
     * both ends are equal, start and end are not set and seconds is 0. The returned file shares
     * the range Calendar objects and does not copy them.
     */
    public PlaybackTVideoFile getEditTime() {
    	PlaybackTVideoFile et = new PlaybackTVideoFile();
    	long vt = rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis();
    	if (vt > 0) {
			et.startTime = leftTimeCal;
			et.endTime = rightTimeCal;
		}
		else if (vt < 0){
			et.startTime = rightTimeCal;
			et.endTime = leftTimeCal;
			vt *= -1;
		}
    	et.seconds = (int) (vt / 1000);
    	return et;
    }
    
    public long getCurrentSelectTimeInMillis() {
    	return scalePanel != null ? scalePanel.getCalendar().getTimeInMillis() : 
									Calendar.getInstance().getTimeInMillis();
    }
    
    public Calendar getMCalendar() {
    	return mCalendar;
    }
    
    /**
     * Only year, month (1-based) and day are replaced. The time of day stays at the current clock
     * time when the date is handed to the panel.
     */
    public boolean hasDayData(int year, int month, int day) {
    	if (scalePanel != null)
		{
    		Calendar c = Calendar.getInstance();
    		c.set(Calendar.YEAR, year);
    		c.set(Calendar.MONTH, month - 1);
    		c.set(Calendar.DAY_OF_MONTH, day);
    		return scalePanel.isSetRecordDataByDate(c.getTime());
		}
    	return false;
    }
    
    /**
     * Sets the callback that receives time selection and edit range events.
     * 
     * @param Callback
     */
    public void setTimeSelectorCallback(CaldroidSelectorCallback Callback) {
    	calCallback = Callback;
    }
    
    /**
     * 設定是否要調整diffUnit加大，讓每一小格變大
     * @param flag
     */
    public void setBoundary( boolean flag ){
    	if( scalePanel != null){
    		scalePanel.setBoundary(flag);
    	}
    }
    
    /**
     * Parses 24 ';'-separated hour strings; each of the first 15 hex digits
     * of an hour flags four consecutive minutes as recorded.
     */
    public void addRecordDataByString(int year, int month, int day, String s)
    {
    	// Each hour string is read one character at a time. The bits of a hex digit set the four
    	// minutes of its group, lowest bit first: at j = 2, "5" (binary 0101) marks minutes 8 and
    	// 10. A count other than 24 hours logs and leaves every minute false, so the day is still
    	// sent to the panel, with no segments. Uppercase or other characters log and leave that
    	// group false. Characters after the 15th are not read, and an hour string shorter than 15
    	// characters makes substring throw.
    	String[] sHour = s.split(";");
    	boolean[][] bMin = new boolean[24][60];
    	if (sHour.length != 24)
    	{
    		Log.e("PB", "sHour.length=" + sHour.length);
    	}
    	else
    	{
	    	for (int i = 0; i < sHour.length; i++)
	    	{
	    		bMin[i] = new boolean[60];
	    		for (int j = 0; j < 15; j++)
	    		{
	    			String sTmp = sHour[i].substring(j, j + 1);
	    			if (sTmp.equals("1"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else if (sTmp.equals("2"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else if (sTmp.equals("3"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else if (sTmp.equals("4"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else if (sTmp.equals("5"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else if (sTmp.equals("6"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else if (sTmp.equals("7"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else if (sTmp.equals("8"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("9"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("a"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("b"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("c"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("d"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("e"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("f"))
	    			{
	    				bMin[i][j * 4 + 0] = true;
	    				bMin[i][j * 4 + 1] = true;
	    				bMin[i][j * 4 + 2] = true;
	    				bMin[i][j * 4 + 3] = true;
	    			}
	    			else if (sTmp.equals("0"))
	    			{
	    				bMin[i][j * 4 + 0] = false;
	    				bMin[i][j * 4 + 1] = false;
	    				bMin[i][j * 4 + 2] = false;
	    				bMin[i][j * 4 + 3] = false;
	    			}
	    			else
	    			{
	    				Log.e("PB", "s" + (j * 4 + 0) + "=" + sTmp);
	    			}
	    		}
	    	}
    	}
		// Runs for valid and invalid input alike, so the panel's data for this day is always
		// replaced.
		addRecordDataToPanel(year, month, day, bMin);
    }
    
    /**
     * Turns runs of true minutes into segments. A run opens at hh:mm:00.000 on its first true
     * minute and closes at 59.999 seconds of the minute before the next false one. For example,
     * minutes 10:03 to 10:05 become 10:03:00.000 to 10:05:59.999. A false minute at j == 0 closes
     * the run at minute 59 of the previous hour. A run still open at the end of the day closes at
     * 23:59:59.999. Requires scalePanel to be set.
     */
    private void addRecordDataToPanel(int year, int month, int day, boolean[][] bMin){
    	List<PlaybackTVideoFile> lTmp = new ArrayList<PlaybackTVideoFile>();
        Calendar sTmpTime = null, sTmpTime2 = null;
        boolean bStart = false, bStop = false;
		for (int i = 0; i < 24; i++)
		{
			for (int j = 0; j < 60; j++)
			{
				if (bMin[i][j])
				{
					if (bStart)
					{
						continue;
					}
					sTmpTime = Calendar.getInstance();
		        	sTmpTime.set(year, month - 1, day);
		        	sTmpTime.set(Calendar.HOUR_OF_DAY, i);
		        	sTmpTime.set(Calendar.MINUTE, j);
		        	sTmpTime.set(Calendar.SECOND, 0);
		        	sTmpTime.set(Calendar.MILLISECOND, 0);
		        	bStart = true;
				}
				else
				{
					// A false minute with no open run changes nothing.
					if (!bStart)
					{
						continue;
					}
					sTmpTime2 = Calendar.getInstance();
		        	sTmpTime2.set(year, month - 1, day);
		        	if (j == 0)
					{
		        		sTmpTime2.set(Calendar.HOUR_OF_DAY, i - 1);
		        		sTmpTime2.set(Calendar.MINUTE, 59);
					}
		        	else
		        	{
		        		sTmpTime2.set(Calendar.HOUR_OF_DAY, i);
			        	sTmpTime2.set(Calendar.MINUTE, j - 1);
					}
		        	sTmpTime2.set(Calendar.SECOND, 59);
		        	sTmpTime2.set(Calendar.MILLISECOND, 999);
		        	bStop = true;
				}
				// Only reached with both flags set right after a closing minute, which emits the
				// segment and resets for the next run.
				if (bStart && bStop)
				{
					PlaybackTVideoFile tmp = new PlaybackTVideoFile();
		        	tmp.startTime = sTmpTime;
		        	tmp.endTime = sTmpTime2;
		        	lTmp.add(tmp);
		        	bStart = false;
		        	bStop = false;
				}
			}
		}
		if (bStart && !bStop)
		{
			sTmpTime2 = Calendar.getInstance();
        	sTmpTime2.set(year, month - 1, day);
        	sTmpTime2.set(Calendar.HOUR_OF_DAY, 23);
        	sTmpTime2.set(Calendar.MINUTE, 59);
        	sTmpTime2.set(Calendar.SECOND, 59);
        	sTmpTime2.set(Calendar.MILLISECOND, 999);
        	PlaybackTVideoFile tmp = new PlaybackTVideoFile();
        	tmp.startTime = sTmpTime;
        	tmp.endTime = sTmpTime2;
        	lTmp.add(tmp);
		}
        // The deprecated Date constructor takes years since 1900 and a 0-based month, giving local
        // midnight of that day as the key.
        scalePanel.setTimeData(new Date(year - 1900, month - 1, day), lTmp);
    }
    
    /**
     * Each call appends one segment. The whole collected list is then sent under the day on which
     * this segment starts, so segments from earlier calls travel with it.
     */
    public void AddRecordDataByPBCallback(int cameraStartTime, int cameraEndTime)
    {
    	PlaybackTVideoFile tmp = new PlaybackTVideoFile();
    	Calendar cc = PelmetraLib.getCalendarFrom1970Secs(cameraStartTime);
    	tmp.startTime = cc;
    	cc = PelmetraLib.getCalendarFrom1970Secs(cameraEndTime);
    	tmp.endTime = cc;
    	mRecordData.add(tmp);
		int year = tmp.startTime.get(Calendar.YEAR);
		int month = tmp.startTime.get(Calendar.MONTH) + 1;
		int day = tmp.startTime.get(Calendar.DAY_OF_MONTH);
		scalePanel.setTimeData(new Date(year - 1900, month - 1, day), mRecordData);
    }
    
    /**
     * Both dates are read in the default time zone. Null throws instead of returning false.
     */
    public static boolean isSameDay(Date date, Date date2) {
        if (date == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    /**
     * <p>
     * Checks if two calendars represent the same day ignoring time.
     * </p>
     * 
     * @param cal1
     *            the first calendar, not altered, not null
     * @param cal2
     *            the second calendar, not altered, not null
     * @throws IllegalArgumentException
     *             if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Era, year and day of year together are enough to match a calendar day without comparing
        // month and day.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Check is the date is today
     * 
     * @param date
     * @return
     */
    public static boolean isToday(Date date) {
        // A null date reaches isSameDay and throws IllegalArgumentException.
        Date today = Calendar.getInstance().getTime();
        return isSameDay(date, today);
    }

    /**
     * Attaches this object as the panel's listener and builds the edit bars and the thumbnail
     * strip. Clipping is turned off on the container and on every ancestor, because the bars are
     * placed with margins down to minus half a bar width and would otherwise be cut off at the
     * edges.
     */
    public void setScalePanelView(FrameLayout scalepnl, PlaybackScalePanel scltp, View.OnTouchListener mPlaybackTouchListener)
    {
		scalePanelContainer = scalepnl;
		scalePanel = scltp;
		scalePanel.setValueChangeListener(this);
		scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
		TextView tvDateTime = (TextView) parent.findViewById(R.id.tvDateTime);
		scalePanel.setDateTimeTextView(tvDateTime, 16, 500);
		scalePanel.setBoundary(isBoundary);
		scalePanel.updateTimeUnit(120);
		if (mPlaybackTouchListener != null)
		{
			scalePanel.setOnTouchListener(mPlaybackTouchListener);
		}
		scalePanelContainer.bringToFront();
		scalePanelContainer.setClipChildren(false);
		scalePanelContainer.setClipToPadding(false);
		if (scalePanelContainer.getParent() instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) scalePanelContainer.getParent();
			vg.bringToFront();
			vg.setClipChildren(false);
			vg.setClipToPadding(false);
			while (vg.getParent() instanceof ViewGroup) {
				vg = (ViewGroup) vg.getParent();
				vg.bringToFront();
				vg.setClipChildren(false);
				vg.setClipToPadding(false);
			}
		}
		
		setEditVideoBar();
		
		// Centres the thumbnails on the panel's current time in whole seconds, until setScrollToTime
		// puts the scale on the time played.
		setFancyCoverFlow((int) (scalePanel.getCalendar().getTimeInMillis() / 1000));
    }

	/**
	 * Each view and calendar is created only when missing, so repeat calls do not add duplicates
	 * to the container. The border spans the container less half a bar on each side, so its ends
	 * meet the bar centres. The right bar's first margin uses the container width, which is 0
	 * before layout. Its real position is set later by updateEditDateTimeRange.
	 */
	protected void setEditVideoBar() {
		if (ivEditVideoBorder == null) {
			ivEditVideoBorder = new BorderView(mContext);
			ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			ivEditVideoBorder.setSrokewidth((int) (2 * mDensity));
			ivEditVideoBorder.setVisibility(View.GONE);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, editBarHeight);
			frameParams.setMargins(editBarWidth / 2, 0, editBarWidth / 2, 0);
			frameParams.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoBorder, frameParams);
		}
		if (ivEditVideoLeftBar == null) {
			ivEditVideoLeftBar = new ImageView(mContext);
			ivEditVideoLeftBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoLeftBar.setId(R.id.ivEditVideoLeftBar);
			ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoLeftBar.setVisibility(View.GONE);
			ivEditVideoLeftBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
			frameParams.setMargins(0, 0, 0, 0);
			frameParams.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoLeftBar, frameParams);
		}
		if (ivEditVideoRightBar == null) {
			ivEditVideoRightBar = new ImageView(mContext);
			ivEditVideoRightBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoRightBar.setId(R.id.ivEditVideoRightBar);
			ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoRightBar.setVisibility(View.GONE);
			ivEditVideoRightBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
			frameParams.setMargins(scalePanelContainer.getWidth() - editBarWidth, 0, 0, 0);
			frameParams.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoRightBar, frameParams);
		}
		if (leftTimeCal == null) {
			leftTimeCal = Calendar.getInstance();
		}
		if (rightTimeCal == null) {
			rightTimeCal = Calendar.getInstance();
		}
	}
	
	/**
	 * Mutates the existing calendars, so objects already returned by getEditTime see the change.
	 */
	private void setEditTimeRange(long s, long e) {
    	leftTimeCal.setTimeInMillis(s);
    	rightTimeCal.setTimeInMillis(e);
	}
    
    /**
     * On entry, the range starts as 15 s either side of the current time, kept inside the recorded
     * range. For example, with the current time 10:00:10 and the recording 10:00:00 to 10:05:00,
     * the range is 10:00:00 to 10:00:25.
     */
    protected void toggleEditVideoBar() {
    	isEditVideo = !(isEditVideo);
    	if (isEditVideo) {
    		long rs = PelmetraLib.getTimeInMillisReal(realStartTime);
			long re = PelmetraLib.getTimeInMillisReal(realEndTime);
			long ct = getCurrentSelectTimeInMillis();
			setEditTimeRange(Math.max(rs, ct - 15000), Math.min(re, ct + 15000));
			showEditVideoBar();
		}
    	else {
    		hideEditVideoBar();
		}
	}
    
    /**
     * The views are raised before they are shown so they draw above the panel. Bars are placed
     * before the border, because the border is sized from the bars' margins.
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
    
    /**
     * Clamps the time of the released bar to the real recorded range.
     * @param v
     */
    private void checkEditDateTimeRange(View v) {
    	long ltl = leftTimeCal.getTimeInMillis();
    	long ltr = rightTimeCal.getTimeInMillis();
    	long ls = PelmetraLib.getTimeInMillisReal(realStartTime);
		long le = PelmetraLib.getTimeInMillisReal(realEndTime);
		if (v.getId() == R.id.ivEditVideoLeftBar) {
			if (ltl < ls) {
				leftTimeCal.setTimeInMillis(ls);
			}
			else if (ltl > le) {
				leftTimeCal.setTimeInMillis(le);
			}
		}
		else {
			if (ltr > le) {
				rightTimeCal.setTimeInMillis(le);
			}
			else if (ltr < ls) {
				rightTimeCal.setTimeInMillis(ls);
			}
		}
	}
    
    /**
     * Converts each range end to a pixel through getPositionByTime. It subtracts half a bar width
     * to centre the bar on the time and adds the panel's left margin, because the bars sit in the
     * container, not in the panel. Ends off screen are pinned to the edge. When imgChange is true,
     * the bar image then shows which side the end lies beyond. Drag release passes false, so the
     * image set during the drag stays.
     */
    private void updateEditDateTimeRange(boolean imgChange) {
    	if (calCallback != null) calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, null);
    	FrameLayout.LayoutParams l1 = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
		int leftBarPos = (int) scalePanel.getPositionByTime(leftTimeCal) - (editBarWidth / 2) + l1.leftMargin;
		int rightBarPos = (int) scalePanel.getPositionByTime(rightTimeCal) - (editBarWidth / 2) + l1.leftMargin;
    	FrameLayout.LayoutParams l2 = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
    	FrameLayout.LayoutParams l3 = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
		int minp = 0 - (editBarWidth / 2) + l1.leftMargin;
		int maxp = scalePanelContainer.getWidth() - (editBarWidth / 2) - l1.rightMargin;
		if (leftBarPos < minp) {
			if (imgChange) ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
			leftBarPos = minp;			
		}
		else if (leftBarPos > maxp) {
			if (imgChange) ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
			leftBarPos = maxp;
		}
		else {
			if (imgChange) ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
		}
		if (rightBarPos < minp) {
			if (imgChange) ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
			rightBarPos = minp;		
		}
		else if (rightBarPos > maxp) {
			if (imgChange) ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
			rightBarPos = maxp;
		}
		else {
			if (imgChange) ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
		}
		l2.leftMargin = leftBarPos;
		l2.topMargin = editTopMargin;
		l2.rightMargin = 0;
		l2.bottomMargin = 0;
		ivEditVideoLeftBar.setLayoutParams(l2);
		l3.leftMargin = rightBarPos;
		l3.topMargin = editTopMargin;
		l3.rightMargin = 0;
		l3.bottomMargin = 0;
		ivEditVideoRightBar.setLayoutParams(l3);
    }
    
    /**
     * Stretches the border from the centre of whichever bar is further left to the centre of the
     * other, with the right margin measured from the container width. For example, with width
     * 1000, bars at 100 and 400 and a bar width of 60, the margins are 130 and 570.
     */
    private void drawEditDateTimeRange() {
    	Log.i("KKK", "drawEditDateTimeRange()");
    	FrameLayout.LayoutParams l1 = (FrameLayout.LayoutParams) ivEditVideoBorder.getLayoutParams();
    	FrameLayout.LayoutParams l2 = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
    	FrameLayout.LayoutParams l3 = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
		int a = 0;
		int b = 0;
		if (l2.leftMargin < l3.leftMargin) {
			a = (l2.leftMargin + editBarWidth / 2);
			b = (((View) ivEditVideoRightBar.getParent()).getWidth() - l3.leftMargin - editBarWidth / 2);
		}
		else {
			a = (l3.leftMargin + editBarWidth / 2);
			b = (((View) ivEditVideoRightBar.getParent()).getWidth() - l2.leftMargin - editBarWidth / 2);
		}
		l1.leftMargin = a;
		l1.topMargin = editTopMargin;
		l1.rightMargin = b;
		l1.bottomMargin = 0;
		ivEditVideoBorder.setLayoutParams(l1);
	}
    
    /**
     * The view's tag holds its ToolTipView. Clearing the tag makes the next drag build a new
     * tooltip. The thumbnail strip is hidden again once the bar is let go.
     */
    private void hideEditDateTime(View v) {
    	if (v != null && v.getTag() != null)
		{
    		((ToolTipView) v.getTag()).remove();
			v.setTag(null);
		}
		if (calCallback != null)
		{
			calCallback.showEditVideoRangeEnd();
		}
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Replaces the range calendar reference with cal from the panel, instead of copying into it.
     * The tooltip, the callback and the thumbnails all follow the dragged time.
     */
    private void showEditDateTime(Calendar cal, View v)
	{
    	if (v instanceof ImageView) {
			((ImageView) v).setImageResource(R.drawable.pb_edit_normal);
		}
    	if (v.getId() == R.id.ivEditVideoLeftBar) {
    		leftTimeCal = cal;
    	}
    	else {
    		rightTimeCal = cal;
		}
		showToolTipView(v, Gravity.TOP, date2timeStr(cal.getTime()), Color.parseColor("#82c849"), Color.parseColor("#ffffff"));
		if (calCallback != null)
		{
			calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, cal);
		}
		setFancyCoverFlowTime(cal.getTimeInMillis(), isEditVideo);
		fancyCoverFlow.setVisibility(View.VISIBLE);
	}
    
    public String date2timeStr(Date _date)
	{
		String sTime = "";
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sTime = sdfA.format(_date);
        return sTime;
	}
    
    private void showToolTipView(View anchor, int gravity, CharSequence text, int txtColor, int bgColor) {
		showToolTipView(anchor, gravity, text, txtColor, bgColor, 0);
	}

	private void showToolTipView(View anchor, int gravity, CharSequence text, int txtColor, int bgColor, long delayMillis) {
		showToolTipView(anchor, null, gravity, text, txtColor, bgColor, delayMillis);
	}

	/**
	 * Reuses the ToolTipView stored in the anchor's tag by swapping its content, so a drag updates
	 * one tooltip instead of stacking new ones. A new view is created and stored in the tag only
	 * when none exists. A positive delay shows it later.
	 */
	private void showToolTipView(View anchor, ViewGroup parent, int gravity, CharSequence text, int txtColor, int bgColor, long delayMillis) {
		if (anchor.getTag() != null) {
			ToolTip tt = createToolTip(text, txtColor, bgColor);
			((ToolTipView) anchor.getTag()).changeToolTip(tt);
		} 
		else {
			ToolTip tt = createToolTip(text, txtColor, bgColor);
			ToolTipView toolTipv = createToolTipView(tt, anchor, parent, gravity);
			if (delayMillis > 0) toolTipv.showDelayed(delayMillis);
			else toolTipv.show();
			anchor.setTag(toolTipv);
		}
	}
	
	/**
	 * The text size is scaled by density. Padding and corner radius are passed unscaled.
	 */
	private ToolTip createToolTip(CharSequence text, int txtColor, int bgColor) {
		ToolTip toolTip = new ToolTip.Builder()
				.withText(text)
				.withTextColor(txtColor)
				.withTextSize(18*mDensity)
				.withBackgroundColor(bgColor)
				.withPadding(12, 12, 12, 12)
				.withCornerRadius(10)
				.build();
		return toolTip;
	}

	private ToolTipView createToolTipView(ToolTip toolTip, View anchor, ViewGroup parent, int gravity) {
		ToolTipView toolTipv = new ToolTipView.Builder(mContext)
				.withAnchor(anchor)
				.withParent(parent)
				.withToolTip(toolTip)
				.withGravity(gravity)
				.withDensity(mDensity)
				.build();
		return toolTipv;
	}
	
	@Override
	public void onValueChange(Calendar cal) {
		if (realStartTime != 0 && realEndTime != 0) {
			if (calCallback != null) calCallback.selectTimeChange(cal);
			setFancyCoverFlowTime(cal.getTimeInMillis(), isEditVideo);
			fancyCoverFlow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onValueChangeEnd(Calendar cal) {
		// When the scale stops outside the recorded range, it is scrolled back to the nearest
		// bound. The edit bars are repositioned because the panel moved under them. cal is changed
		// in place before it is stored and passed to selectTimeEnd.
		if (realStartTime != 0 && realEndTime != 0) {
			long rs = PelmetraLib.getTimeInMillisReal(realStartTime);
			long re = PelmetraLib.getTimeInMillisReal(realEndTime);
			long ct = getCurrentSelectTimeInMillis();
			if (ct < rs) {
				cal.setTimeInMillis(rs);
				setScrollToTime(cal);
				updateDateTimeRange();
			}
			else if (ct > re) {
				cal.setTimeInMillis(re);
				setScrollToTime(cal);
				updateDateTimeRange();
			}
			mCalendar.setTime(cal.getTime());
			if (calCallback != null) calCallback.selectTimeEnd(cal);
			fancyCoverFlow.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void updateDateTimeRange() {
		if (isEditVideo) {
			updateEditDateTimeRange(true);
			drawEditDateTimeRange();
		}
	}
	
	/**
	 * Moves one edit bar horizontally. While a bar is held, the scale panel and the other bar are
	 * disabled so that only one time changes at a time. Multi-touch events are ignored.
	 */
	private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener() {
		private int xDelta;
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getPointerCount() > 1) return true;
			final int X = (int) event.getRawX();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						if (!isTouchEditVideoBar) {
							isTouchEditVideoBar = true;
							touchEditVideoBarId = v.getId();
							v.bringToFront();
							scalePanel.setEnabled(false);
							if (v.getId() == R.id.ivEditVideoLeftBar) {
								if (ivEditVideoRightBar != null) {
									ivEditVideoRightBar.setEnabled(false);
								}
							}
							else {
								if (ivEditVideoLeftBar != null) {
									ivEditVideoLeftBar.setEnabled(false);
								}
							}
						}
						// Keeps the finger's offset from the bar's left edge, so the bar does not
						// jump to put its edge under the finger.
						xDelta = X - ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin;
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// Only the bar that started the drag ends it. The time is clamped to the
						// recorded range before the final layout.
						if (isTouchEditVideoBar && touchEditVideoBarId == v.getId()) {
							hideEditDateTime(v);
							isTouchEditVideoBar = false;
							scalePanel.setEnabled(true);
							if (v.getId() == R.id.ivEditVideoLeftBar) {
								if (ivEditVideoRightBar != null) {
									ivEditVideoRightBar.setEnabled(true);
								}
							}
							else {
								if (ivEditVideoLeftBar != null) {
									ivEditVideoLeftBar.setEnabled(true);
								}
							}
							checkEditDateTimeRange(v);
							updateEditDateTimeRange(false);
							drawEditDateTimeRange();
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						// Moves from the bar not being dragged are ignored.
						if (touchEditVideoBarId != v.getId()) return true;
						FrameLayout.LayoutParams l1 = (FrameLayout.LayoutParams) v.getLayoutParams();
						FrameLayout.LayoutParams l2 = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
						int a = X - xDelta;
						// Same limits as updateEditDateTimeRange, so a dragged bar can reach but
						// not pass the panel edges.
						int minp = 0 - v.getWidth() / 2 + l2.leftMargin;
						int maxp = ((View) v.getParent()).getWidth() - v.getWidth() / 2 - l2.rightMargin;
						if (a < minp) {
							a = minp;
						}
						else if (a > maxp) {
							a = maxp;
						}
						l1.leftMargin = a;
						l1.topMargin = 0;
						l1.rightMargin = 0;
						l1.bottomMargin = 0;
						v.setLayoutParams(l1);
						drawEditDateTimeRange();
						// The time is read at the bar's centre, in the panel's own coordinates.
						Calendar pc = scalePanel.getTimeByPosition(a + v.getWidth() / 2 - l2.leftMargin);
						showEditDateTime(pc, v);
						break;
				}
			return true;
		}
	};
	
	/**
	 * The adapter is centred on vTime and the middle item is selected, so index offsets from the
	 * middle count seconds from vTime. Touch is disabled because only the scale and bars drive the
	 * strip, and it stays hidden until a drag.
	 */
	private void setFancyCoverFlow(int vTime) {
		snapShotAdapter = new VideoThumbAdapter(mContext);
		snapShotAdapter.setImageWidth(fancyCoverImageWidth);
		snapShotAdapter.setImageHeight(fancyCoverImageHeight);
		snapShotAdapter.setCenterTimeSec(vTime);
		fancyCoverFlow = (FancyCoverFlow) parent.findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setAdapter(snapShotAdapter);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(1.0f);
		fancyCoverFlow.setUnselectedScale(0.75f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(1.0f);
		fancyCoverFlow.setSpacing(fancyCoverImageSpacing);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setSelection(snapShotAdapter.getCount() / 2);
		fancyCoverFlow.disableTouch();
		fancyCoverFlow.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * Selects the item for the whole second, then scrolls by the part of an item pitch that
	 * matches the milliseconds. Below 500 ms, one item earlier plus a larger fraction is used. For
	 * example, 3.2 s after the centre gives middle + 2 and 1200 ms. With 160 px width and -35 px
	 * spacing, the pitch is 125, so the offset is 150 px. Only the change from the last offset is
	 * scrolled.
	 */
	private void setFancyCoverFlowTime(long timeMillis, boolean mode) {
		int centerTime = snapShotAdapter.getCenterTimeSec();
		int ct = (int) (timeMillis / 1000);
		int ctms = (int) (timeMillis % 1000);
		int sd = ct - centerTime;
		int sn = snapShotAdapter.getCount() / 2 + sd;
		if (ctms < 500) {
			sn--;
			ctms += 1000;
		}
		snapShotAdapter.setEditMode(mode);
		// In edit mode, the adapter gets the range in seconds with the earlier end first,
		// whichever bar holds it.
		if (mode) {
			long a = (leftTimeCal.getTimeInMillis() < rightTimeCal.getTimeInMillis()) ? 
							leftTimeCal.getTimeInMillis() : rightTimeCal.getTimeInMillis();
			long b = (leftTimeCal.getTimeInMillis() > rightTimeCal.getTimeInMillis()) ? 
							leftTimeCal.getTimeInMillis() : rightTimeCal.getTimeInMillis();
			snapShotAdapter.setEditStartTimeSec((int) (a / 1000));
			snapShotAdapter.setEditEndTimeSec((int) (b / 1000));
		}
		int offsetPos = ctms * (fancyCoverImageWidth + fancyCoverImageSpacing) / 1000;
		if (fancyCoverSelectIndex != sn) {
			fancyCoverFlow.setSelection(sn);
			fancyCoverSelectIndex = sn;
		}
		fancyCoverFlow.onScroll(null, null, (-fancyCoverOffsetPos) + offsetPos, 0);
		fancyCoverOffsetPos = offsetPos;
	}
	
	/**
	 * Stores the thumbnail path for position in VideoThumbData, where the adapter can read it. The
	 * constructor clears these paths.
	 */
	public void SetFancyCoverFlowItem(int position, String ImagePath){
		VideoThumbData.putVideoThumbPath(position, ImagePath);
    }
	
	@Override
	public void getDataByDate(int i, int j, int k) {
	}
}
