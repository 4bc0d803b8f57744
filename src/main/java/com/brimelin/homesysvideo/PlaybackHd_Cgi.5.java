package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiDownload;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackTVideoFile;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine{
	public  PlaybackHd  mContext;
	public  PlaybackHd_CgiBase mCgiBase;
	
	public static HashMap<String, List<PlaybackTVideoFile>> recordData;
	private View viewAsk;
	private String evtStartTime, evtEndTime;
	private AlertDialog ExportDialog;
	private PlaybackCgiPBLibController PBLibController;
	private int EXP_INDEX;
	private LinearLayout mCtrlBtnPanel, llPbControllerContainer;
	private ImageView ivPbViewRewind, ivPbViewPause, ivPbViewPlay, ivPbViewFast, imgPbControllerSwitch,
					  ivEvEnableBtn, ivEvTranscodeBtn;
	private RelativeLayout rlPbController,rlControllerSwitchContainer;
	private boolean IsCGIPB = true;
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;	
	private String PlayTime = "";
	private boolean TouchingBarFlag = false;
	private int selectChID;
	private LiveOO o;
	private boolean isSingleChannel;
	private String DownloadFilename;
	private Calendar lastUpdateTimeCal;
	private ImageView ivPlaybackView;
	
	private PlaybackHd_CgiBase.CaldroidSelectorCallback callback;
	@SuppressLint("ClickableViewAccessibility")
	private void PrepareTimerBarPanel() {		
		
		llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
		
		rlPbController=(RelativeLayout)findViewById(R.id.rlPbController);
		rlPbController.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch still reach the panel's children after showing
				// the controls.
				if ((event.getAction() == MotionEvent.ACTION_DOWN)||(event.getAction() == MotionEvent.ACTION_MOVE)) {
					ShowLandPan(true);
				}
				return false;
			}
		});
		rlControllerSwitchContainer=(RelativeLayout)findViewById(R.id.rlControllerSwitchContainer);
		imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
		imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 CheckLandPan();
			}
		});
		
		mCtrlBtnPanel = (LinearLayout) findViewById(R.id.mCtrlBtnPanel);
		
		ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				PB_Rewind();
			}
		});
		ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				PB_Rewind_Long();
				// Returning false leaves the long press unconsumed, so Android also delivers the
				// normal click on release and PB_Rewind runs after PB_Rewind_Long.
				return false;
			}
		});
		// Rewind and fast are disabled when playback is not CGI-based.
		if (!IsCGIPB)
			ivPbViewRewind.setEnabled(false);
		
		ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);	
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PB_Pause();
			}
		});
		
		ivPbViewPlay = (ImageView) findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				PB_Play();
			}
		});
		
		ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				PB_Fast();
			}
		});
		ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				// Returns false, so the normal click follows on release and PB_Fast runs after
				// PB_Fast_Long.
				PB_Fast_Long();
				return false;
			}
		});
		if (!IsCGIPB)
			ivPbViewFast.setEnabled(false);
		
		ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
		ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetEditVideoEn();
			}
		});
		// Edit buttons start hidden.
		ivEvEnableBtn.setVisibility(View.GONE);
		
		ivEvTranscodeBtn = (ImageView) findViewById(R.id.ivEvTranscodeBtn);
		ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				EditVideoOkToTranscode();
			}
		});
		ivEvTranscodeBtn.setVisibility(View.GONE);
		
		// recordData is static, so records loaded earlier are reused here.
		if(recordData != null && recordData.size() > 0){
			LOG(TypeDefine.LL.V, "Got recordData size() = " + recordData.size());
			mCgiBase.setAllRacordData(recordData);
		}
		
		callback = new PlaybackHd_CgiBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByDate(int year, int month, int date) {
				LOG(TypeDefine.LL.V, "getDataByDate: year = "+year+", month = "+month+", day = "+date);
				loadDateData(year, month, date, false);
			}

			@Override
			public void getDataByMonth(int year, int month) {
				
			}

			@Override
			public void selectTimeChange(int year, int month, int day, int hour, int min, int sec) {
				TouchingBarFlag = true;
			}
			
			@Override
			public void sendCurrentSelectTime(int year, int month, int day, int hour, int min, int sec) {
				LOG(TypeDefine.LL.V,"sendCurrentSelectTime( "+year+"/"+month+"/"+day+" "+hour+":"+min+":"+sec+")");
				TouchingBarFlag = false;
				// A null mCgiBase or active edit mode ignores the time selection entirely.
				if(mCgiBase == null){
				}else if(!mCgiBase.isEditVideo){
					String sDateTime= genSDateTime(year, month, day, hour, min, sec);
					// No restart when the chosen time equals the current PlayTime or the formatted
					// string is empty.
					if(PlayTime.equals(sDateTime)||sDateTime.equals("")){
						
						}else {
						ShowLandPan(true);
						ivPlaybackView.setImageBitmap(null);	
						ReStartLoadData(sDateTime, true);
					}	
					
					// reload the day's records when the selected time is past the last update
					if(lastUpdateTimeCal != null){
						Calendar newtimeCal = Calendar.getInstance();
						// Calendar months are 0-based, hence month-1. Seconds and milliseconds
						// keep the current clock values, so the comparison is precise only to the
						// minute.
						newtimeCal.set(year, month-1, day, hour, min);
						if(newtimeCal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()){
							loadDateData(year, month, day, true);
						}
					}
				}
			}
			
			
			@Override
			public void disableScalePanel(boolean isMultiChannels) {
			}
		};
		mCgiBase.setTimeSelectorCallback(callback);
	}
	
	private void SetEditVideoEn() {
		mCgiBase.toogleEditVideoBar();
		ShowLandPan(true);
		// Entering edit mode pauses playback and disables the transport buttons until edit mode is
		// left.
		if (mCgiBase.isEditVideo) {
			PB_Pause();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
			ivEvTranscodeBtn.setVisibility(View.VISIBLE);
			ivPbViewRewind.setEnabled(false);
			ivPbViewPlay.setEnabled(false);
			ivPbViewFast.setEnabled(false);
		} else {
			PB_Play();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
			ivEvTranscodeBtn.setVisibility(View.GONE);
			ivPbViewRewind.setEnabled(true);
			ivPbViewPlay.setEnabled(true);
			ivPbViewFast.setEnabled(true);
		}
	}
	
	private void EditVideoOkToTranscode() {
		PlaybackTVideoFile et = mCgiBase.getEditTime();
		int seconds = et.seconds;
		LOG(TypeDefine.LL.V, "seconds = " + seconds);
		
		// The clip must be longer than 0 seconds and no longer than maxTimeRangeMillisSec in whole
		// seconds. Anything else shows a toast and opens no dialog.
		if ((seconds <= 0) || (seconds > (int) (mCgiBase.maxTimeRangeMillisSec/1000L))) {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
			return;
		}
		
		evtStartTime = mCgiBase.date2timeStr(et.startTime.getTime());
		evtEndTime = mCgiBase.date2timeStr(et.endTime.getTime());
		
		viewAsk = null;
		viewAsk = View.inflate(mContext, R.layout.device_pb_cgi_dialog, null);
		ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
		ExportDialog.setView(viewAsk, 0, 0, 0, 0);
		ExportDialog.show();		
		// Each title string is shown without its last character.
		String s1 = mContext.getString(R.string.starttime_);
		((TextView) viewAsk.findViewById(R.id.tvSTimeTitle)).setText(s1.substring(0, s1.length() - 1));
		((TextView) viewAsk.findViewById(R.id.tvStartTime)).setText(evtStartTime);
		s1 = mContext.getString(R.string.endtime_);
		((TextView) viewAsk.findViewById(R.id.tvETimeTitle)).setText(s1.substring(0, s1.length() - 1));
		((TextView) viewAsk.findViewById(R.id.tvEndTime)).setText(evtEndTime);
		// For example, 125 seconds gives "2 Min. 5 Sec." and 45 seconds gives "45 Sec.".
		s1 = ((seconds > 59) ? (((int)(seconds / 60))+" Min. "+(seconds % 60)) : (seconds+"")) + " Sec.";
		((TextView) viewAsk.findViewById(R.id.tvRange)).setText(s1);
		if (o.IsSupportRecordPath) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.showDialog(2);
				}
			});
			try {
				s1 = PelmetraLib.GetDeviceExtraDataPref(mContext, 1, o, "");
				if (!s1.equals("")) {
					// The stored preference has the form "WIDTHxHEIGHT", for example "800x600",
					// which gives 800 and 600. A parse failure is caught and leaves the remaining
					// fields unchanged.
					o.PbDownResWidth = Integer.parseInt(s1.split("x")[0], 10);
					o.PbDownResHeight = Integer.parseInt(s1.split("x")[1], 10);
				}
			} catch(Exception err) { err.printStackTrace(); }
			updateResolution();
		} else {
			((LinearLayout) viewAsk.findViewById(R.id.llResolution)).setVisibility(View.GONE);
		}
		
		((Button) viewAsk.findViewById(R.id.btnSave2media)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// EXP_INDEX codes: 4 save to media, 1 save to device, 2 email, 3 export, 0 cancel.
    			EXP_INDEX = 4;
    			StartDownload();
    		}
    	});
    	((Button) viewAsk.findViewById(R.id.btnSave2device)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			EXP_INDEX = 1;
    			StartDownload();
    		}
    	});
    	((Button) viewAsk.findViewById(R.id.btnEmail)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                EXP_INDEX = 2;
                StartDownload();
			}
		});
    	((Button) viewAsk.findViewById(R.id.btnExport)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                EXP_INDEX = 3;
                StartDownload();
			}
		});
    	((Button) viewAsk.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			EXP_INDEX = 0;
                ExportDialog.dismiss();
			}
		});
	}
	
	/**
	 * The download screen reads its inputs from static fields of PlaybackCgiDownload. They must
	 * all be set before startActivity.
	 */
	private void StartDownload() {
		ExportDialog.dismiss();
		// The transcode button is visible only in edit mode, so this toggle normally leaves edit
		// mode and resumes playback.
		SetEditVideoEn();
		PlaybackCgiDownload.o = o;
		PlaybackCgiDownload.StartTime = evtStartTime;
		PlaybackCgiDownload.EndTime = evtEndTime;
		PlaybackCgiDownload.VideoChannel = VideoChannel;
		PlaybackCgiDownload.ExportIndex = EXP_INDEX;
		// Cloud devices store downloads under their uuid. Others store them under the selected
		// device index.
		PlaybackCgiDownload.folderName = (o.IsCloud) ? o.co.uuid : (SelectedIndex + "");
		PlaybackCgiDownload.IsCGIPB = IsCGIPB;
		// The file name is passed only for non-CGI playback.
		PlaybackCgiDownload.DownloadFilename = (IsCGIPB) ? "" : DownloadFilename;
		
		mContext.startActivity(new Intent(mContext, PlaybackCgiDownload.class));
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) { 
		case 2:
			try {
				// Preselects index 1 only for width 2592. Any other width preselects 0.
				int idx = (o.PbDownResWidth == 2592) ? 1 : 0;
				dialog = PelmetraLib.NewAlertDialogBuilder(mContext)
					.setTitle(R.string.backup_res)
					.setSingleChoiceItems(R.array.PbDownResolution, idx, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Acts only when the choice differs from the current resolution: 1
							// sets 2592x1944 and 0 sets 800x600. The result is persisted and the
							// label is refreshed. A width other than 2592 or 800 is never changed.
							if (((which==0) && (o.PbDownResWidth==2592)) || ((which==1) && (o.PbDownResWidth==800))) {
								if (which==1) {
									o.PbDownResWidth = 2592;
									o.PbDownResHeight = 1944;
								} else {
									o.PbDownResWidth = 800;
									o.PbDownResHeight = 600;
								}
								PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
								updateResolution();
							}
							
		    		        dialog.dismiss();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { }
					})
					.create();
			} catch(Exception err) { }
			break;
		default: break;
		}
		
		return dialog;
	}
	
	private void updateResolution() {
		// viewAsk is null until the export dialog has been inflated.
		if (viewAsk != null) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setText((o.PbDownResWidth == 2592) ? R.string.resHigh : R.string.resLow);
		}
	}
	
	
	/**
	 * month is 1-based. Cached record strings are used first. Only a missing or empty cache, or
	 * forceReload, asks the record task to fetch. With a null task nothing is fetched.
	 */
	private void loadDateData(int year, int month, int day, boolean forceReload){
		LOG(TypeDefine.LL.V, "loadDateData(): year = "+year+", month ="+month+", day = "+day+", forceReload = "+forceReload);
		Calendar checkCal = Calendar.getInstance();
		checkCal.set(year, month-1, day);
		// Remembers when today's records were loaded, so a later selection past that moment forces
		// a reload.
		if(PlaybackHd_CgiBase.isToday(checkCal.getTime())){
			lastUpdateTimeCal = Calendar.getInstance();
		}
		boolean isLoad = false;
		if(forceReload){
			if(playbackCgiGetRecordTask == null){
				
			}else{
				isLoad = true;
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
			}
		}else{
			String RecordData = null;
			if(isSingleChannel){
				int[] curChannel = {VideoChannel};
				
				RecordData =  PlaybackCgiRecordData.getRecordDateDataByChannel(curChannel, year, month, day);
			}else{
				RecordData =  PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
				
			}
			if(RecordData == null || RecordData.isEmpty()){
				if(playbackCgiGetRecordTask == null){
					
				}else{
					isLoad = true;
					playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
				}
			}else{
				mCgiBase.addRecordDataByString(year, month, day, RecordData);
			}
		}
		// The loading indicator shows only when a fetch was started and a sub channel exists.
		if((getSubChannel() == null) || !isLoad){
			hideScalePanelLoading();
		}else{
			showScalePanelLoading();
		}
	}	
    private String genSDateTime(int year, int month, int day, int hour, int minute, int second){
    	// Zero-pads every field below 10. For example, month 3, day 5, 9:07:04 gives "YYYY/03/05
    	// 09:07:04" after the year.
    	String retStr = year+"/"+((month < 10)?("0"+month):(month))+"/"+((day < 10)?("0"+day):(day))+" "
						+((hour < 10)?("0"+hour):(hour))+":"+((minute < 10)?("0"+minute):(minute))+":"+((second < 10)?("0"+second):(second));
    	return retStr;
    	
    }
    
	private PointF prev;
	private int mode;
	private boolean StartAnimationFlag;
	
	
	/**
	 * Events are ignored while an animation runs. Otherwise returning true keeps the gesture so
	 * ACTION_UP arrives.
	 */
	private boolean OnTouchMultiCutView(View v, MotionEvent e) {
		if (StartAnimationFlag)
		return false;
		
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			prev.set(e.getX(), e.getY());
			mode=1;
			break;
		case MotionEvent.ACTION_UP:
			if (mode==1) {
				float diffX = e.getX() - prev.x;
				if (diffX != 0) {
					Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX="+diffX);
					// A horizontal swipe longer than 80*scale pixels tries NextCutAnimation: 24
					// for rightward, 25 for leftward. If that returns false, the touch falls
					// through and is handled as a tap.
					if ((PBLibController != null) && (Math.abs(diffX) > (80*scale))) {
						if (diffX > 0) {
							if (NextCutAnimation(24))
							return true;							
						} else {
							if (NextCutAnimation(25))
							return true;							
						}
					}
				}
				Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");
				// A tap on frAdd adds the channel in selectChID. Any other view opens that single
				// channel.
				if (v.getId() == R.id.frAdd ) {
					addSubChanel(selectChID);
				} else {
					onClickSingleChPlayView(v);
				}
			}
			mode=0;
			break;
		default:
			break;
		}
		return true;
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler reinitImageSizeHandler;
	private Matrix matrix;
	private Bitmap m_bmp;
	int screenHeight;
	int screenWidth;
	private float scale;
	private int SelectedIndex;
	private int VideoChannel;
	
	public void minZoom() {
		
		if (m_bmp == null)
			return;
        // Takes the smaller ratio so the whole bitmap fits the screen. For example, a 1080x1920
        // screen and a 1920x1080 bitmap give min(0.5625, 1.777) = 0.5625. postScale multiplies
        // onto the current matrix rather than replacing it.
        float minScaleR = Math.min((float) screenWidth / (float) m_bmp.getWidth(), (float) screenHeight / (float) m_bmp.getHeight());
        	matrix.postScale(minScaleR, minScaleR);
    }
	
	private void reinitImageSize() {
		// Posts message 3 to reinitImageSizeHandler after a 300 ms delay.
		reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
	}
}
