/*
 * Runs a landscape playback screen split into a left box (calendar, list or push-log picker) and a
 * right box (CGI playback, download playback or an empty placeholder), each backed by a helper
 * object built from this activity. Pickers call GoCgiPlay or GoDownloadPlay, which first ask any
 * running right-box helper to finish through rightFinish; if one was running, the new playback is
 * posted 600 ms later through RunPbHandler instead of shown at once. Static fields carry the
 * channel, time range and flags that the helpers read. _RightFinished resets the right box when a
 * helper ends.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PlaybackHd extends FragmentActivity implements TypeDefine
{		
	private static String TAG = "HD_GGG";
	
	/**
	 * Request codes for onActivityResult: 1 returns a new start time for the list, 2 returns a
	 * search range and channel that start download playback.
	 */
	public static final int REQUEST_LIST_START_TIME = 1;
	public static final int REQUEST_LIST_SEARCH_TIME = 2;
	
	/**
	 * Modes for setLeftBox; any value other than 1 or 2 falls into the push-log branch.
	 */
	private static final int CALENDAR_MODE = 1;
	private static final int LIST_MODE = 2;
	private static final int PUSH_LOG_MODE = 3;
	
	/**
	 * Modes for setRightBox and also the message codes RunPbHandler switches on; 0 or any unknown
	 * value shows the placeholder.
	 */
	private static final int CGI_PLAYBACK = 1;
	private static final int DOWNLOAD_PLAYBACK = 2;
	private static final int NONE_PLAYBACK = 0;
	
	///////////////////////////////////
	public static boolean IsCGIPB = true;
	public static int VideoChannel = 1;	
	public static String StartTime;	
	public static String EndTime;
	public static int SelectedIndex = 0;
	public static boolean CleaBadgeNumberFlag = false;
	
	private Context mContext;
	private LinearLayout llLeftBox;
	public RelativeLayout rlRightBox;
	private LayoutInflater mInflater;
	private float Scale;
	
	public PlaybackHd_Calendar mCal;
	public PlaybackHd_List mList;
	public PlaybackHd_Cgi mCgi;
	public PlaybackHd_Download mDown;
	public PlaybackHd_PushServerLog mPush;
	
	/**
	 * When true at start-up, initUI shows the push log and schedules download playback;
	 * StartDownloadHandler clears it after use.
	 */
	public static boolean fromPushLog = false;
	public static boolean fromLive = false;
	
	public boolean HideFlag = false;
	/**
	 * Set by rightFinish when it told a running helper to finish; the next GoCgiPlay or
	 * GoDownloadPlay consumes it and delays the new playback.
	 */
	private boolean delayRunPbFlag = false;
	/**
	 * True only between onResume and onPause; RunPbHandler drops delayed playback while it is
	 * false.
	 */
	private boolean OnFront = false;
	/**
	 * Once true, rightFinish returns at once without finishing any helper.
	 */
	public boolean PbLibConnecting = false;
	
	public LiveOO o;
	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);	// hide app name
		PelmetraLib.SetStatusBarBgColor(this);
		setContentView(R.layout.device_pb_hd);			// set layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Without the shared LiveOO the activity closes before initUI, so the views and mContext
		// stay unset.
		o = PelmetraLib.getLiveOO();
		if(o == null)
		{
			finish();
			return;
		}
		o.IsSupportRtspPlayback = false;
		
		mContext = this;
        initUI();
	}
	
	private void initUI()
	{
		Scale = getResources().getDisplayMetrics().density; 
	    PelmetraLib.scale = Scale;  
    	mInflater = LayoutInflater.from(this);
    	
    	llLeftBox = (LinearLayout)findViewById(R.id.llLeftBox);
    	rlRightBox = (RelativeLayout)findViewById(R.id.rlRightBox);
    	
    	if(fromPushLog)
    	{
    		setLeftBox(PUSH_LOG_MODE);
    		// The one-second start is re-posted by onResume and removed by onPause, so download
    		// playback only begins while the screen is in front.
    		StartDownloadHandler.sendEmptyMessageDelayed(0, 1000);
    	}
    	else if (PlaybackList.NoCalendarMode) {
			setLeftBox(LIST_MODE);
		}else {
    		setLeftBox(CALENDAR_MODE);
		}
    	// Starting with the placeholder also drops any CGI or download helper.
    	setRightBox(NONE_PLAYBACK);
	}
	
	Handler StartDownloadHandler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
			// setRightBox runs before the flag is cleared so PlaybackHd_Download is built with
			// fromPushLog still true.
			setRightBox(DOWNLOAD_PLAYBACK);
			fromPushLog = false;
		}
	};
	
	private void setLeftBox(int Mode)
	{
		llLeftBox.removeAllViewsInLayout();
		if(Mode == CALENDAR_MODE)
		{
			View V = mInflater.inflate(R.layout.device_pb_hd_calendar, null);
			llLeftBox.addView(V);
			// Only the helper for the shown mode is kept; the other two are nulled so the null
			// checks in onResume, onPause and onActivityResult reach only the visible one.
			if(mCal == null)
				mCal = new PlaybackHd_Calendar(this);			
			mList = null;
			mPush = null;
		}
		else if(Mode == LIST_MODE)
		{
			View V = mInflater.inflate(R.layout.device_pb_hd_list, null);
			llLeftBox.addView(V);
			if(mList == null)
				mList = new PlaybackHd_List(this);
			mCal = null;
			mPush = null;
		}
		else // PUSH_LOG_MODE
		{
			View V = mInflater.inflate(R.layout.device_pb_hd_push_server_log, null);
			llLeftBox.addView(V);
			if(mPush == null)
				mPush = new PlaybackHd_PushServerLog(this);
			mCal = null;
			mList = null;
		}
	}
	
	private void setRightBox(int Mode)
	{
		rlRightBox.removeAllViewsInLayout();
		if(Mode == CGI_PLAYBACK)
		{
			// Inflating against rlRightBox without attaching keeps the layout parameters from the
			// XML; the other right-box views are inflated with no parent.
			View V = mInflater.inflate(R.layout.device_pb_hd_cgi, rlRightBox, false);
			rlRightBox.addView(V);
			if(mCgi == null)
			{
				mCgi = new PlaybackHd_Cgi(this);
				// A constructor that finished at once has already reset the right box.
				if(rlRightBox.indexOfChild(V) < 0)
					mCgi = null;
			}
		}
		else if(Mode == DOWNLOAD_PLAYBACK)
		{
			View V = mInflater.inflate(R.layout.device_pb_hd_download, null);
			rlRightBox.addView(V);
			// An existing download helper is reused even though a fresh view was just added.
			if(mDown == null)
				mDown = new PlaybackHd_Download(this,fromPushLog);
		}
		else
		{
			mCgi = null;
			mDown = null;
			View V = mInflater.inflate(R.layout.device_pb_hd_none, null);
			rlRightBox.addView(V);
		}
	}
		
	public void GoPbCalendar()
	{
		setLeftBox(CALENDAR_MODE);
	}
	
	public void GoPbList()
	{
		setLeftBox(LIST_MODE);
	}
	
	public void GoCgiPlay(String StartTime_)
	{
		rightFinish();
		
		StartTime = StartTime_;

		// Example: with CGI playing, rightFinish calls mCgi.finish and sets the flag, so the CGI
		// view appears 600 ms later; with nothing playing it is shown immediately.
		if(delayRunPbFlag)
		{
			RunPbHandler.sendEmptyMessageDelayed(CGI_PLAYBACK, 600);
			delayRunPbFlag = false;
		}
		else
		{
			setRightBox(CGI_PLAYBACK);
			if(mCgi != null)
				mCgi.StartLoadData(StartTime, true);
		}			
	}
	
	public void GoDownloadPlay(String StartTime_, String EndTime_, boolean IsFromBadgeNumberClick)
	{
		rightFinish();
		
		StartTime = StartTime_;
		EndTime = EndTime_;
		CleaBadgeNumberFlag = IsFromBadgeNumberClick;
		
		if(delayRunPbFlag)
		{
			RunPbHandler.sendEmptyMessageDelayed(DOWNLOAD_PLAYBACK, 600);
			delayRunPbFlag = false;
		}
		else
			setRightBox(DOWNLOAD_PLAYBACK);
	}
	
	Handler RunPbHandler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
			// A delayed playback arriving after onPause is discarded, not queued.
			if(!OnFront)
				return;
			switch(msg.what)
			{
				case CGI_PLAYBACK:
					setRightBox(CGI_PLAYBACK);
					if(mCgi != null)
						mCgi.StartLoadData(StartTime, true);
					break;
					
				case DOWNLOAD_PLAYBACK:
					setRightBox(DOWNLOAD_PLAYBACK);
					break;
			}
		}
	};
	
	public void rightFinish()
	{
		if(PbLibConnecting)
			return;
		PbLibConnecting = true;
		if(mCgi != null)
		{
			mCgi.finish();
			delayRunPbFlag = true;
		}
		if(mDown != null)
		{
			mDown.finish();
			delayRunPbFlag = true;
		}
	}
	
	public void clickImage(View view)
	{
		if(mDown != null)
			mDown.clickImage(view);
	}
	
	/**
	 * Clears the right box to the placeholder, dropping both helpers, then shows a new download
	 * view at once if PlaybackHd_Download.RetryNattRelay is set.
	 */
	public void _RightFinished()
	{
		setRightBox(NONE_PLAYBACK);
		
		// reopen the download view while a NAT relay retry is pending
		if(PlaybackHd_Download.RetryNattRelay)
		{
			setRightBox(DOWNLOAD_PLAYBACK);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent) 
    {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode)
		{
		// Export result: OK shows a toast, cancel does nothing, any other code shows an alert.
		case 3003:
			if (resultCode == Activity.RESULT_OK) 
			{
				PelmetraLib.showToast(mContext, R.string.exportBackupOk);
			}
			else if (resultCode == Activity.RESULT_CANCELED) 
			{
				return;
			}
			else 
			{
				PelmetraLib.showAlarmDialog(mContext, R.string.alert, R.string.exportFail);
			}
			break;
			
		case REQUEST_LIST_START_TIME:
			if(resultCode == Activity.RESULT_OK)
			{
				// This local shadows the static StartTime, which stays unchanged here.
				String StartTime = intent.getExtras().getString("startTime");
				if(mList != null)
					mList.reloadStartTime(StartTime);
			}
			break;
			
		case REQUEST_LIST_SEARCH_TIME:
			if(resultCode == Activity.RESULT_OK)
			{	
				String StartTime = intent.getExtras().getString("startTime");
				String EndTime = intent.getExtras().getString("endTime");
				// The channel is stored before GoDownloadPlay so the download helper reads the new
				// value.
				VideoChannel = intent.getExtras().getInt("VideoChannel");
				GoDownloadPlay(StartTime, EndTime, false);
			}
			break;
		}
    }
	
	@Override
	public void onResume()
	{
		Log.i(TAG, "onResume()!!");
		super.onResume();
		if(mCal != null)
			mCal.onResume();
		if(mCgi != null)
			mCgi.onResume();
		OnFront = true;
		if(fromPushLog)
		{
			StartDownloadHandler.removeMessages(0);
			StartDownloadHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	@Override
	public void onPause()
	{	
		Log.d(TAG, "onPause()!!");
		super.onPause();
		if(mCal != null)
			mCal.onPause();
		if(mCgi != null)
			mCgi.onPause();
		OnFront = false;
		StartDownloadHandler.removeMessages(0);
	}
	
	@Override
	public void onBackPressed() 
	{		
		Log.v(TAG, "onBackPressed()!!");

		// The CGI helper may consume the back press; only otherwise does the activity close.
		if(mCgi != null)
			if(mCgi.onBackPressed())
				return;
		
		super.onBackPressed();
	}
	
	
	////////////////////////////////////////////////////////////
	
	public void updateLeftBoxWidth(int width)
	{
		// Width is in pixels, so callers convert dp with sc first; height wraps its content.
		llLeftBox.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public View findLeftViewById(int View_id)
	{
		return llLeftBox.findViewById(View_id);
	}
	
	public View findRightViewById(int View_id)
	{
		return rlRightBox.findViewById(View_id);
	}
	
	
	////////////////////////////////////////////////////////////	
	public int sc(int dp)
	{
		try
		{
			float d = Scale;  
			dp = (int) ((dp * d) + 0.5f);  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dp;
	}
}
