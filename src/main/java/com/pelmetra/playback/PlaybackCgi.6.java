package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {
	
	public static boolean IsCGIPB = true;
	public static int SelectedIndex;
	public static int VideoChannel;
	public static LiveOO o;
	public static HashMap<String, List<PlaybackTVideoFile>> recordData;
	private AlertDialog ExportDialog;
	private String evtEndTime;
	private String evtStartTime;
	private ImageView ivPlaybackView;
	private Calendar lastUpdateTimeCal;
	private Context mContext;
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	private float scale;
	private View viewAsk;
	private String TAG = "kPlaybackCGI";
	private boolean IsHomeKey = true;
	private String PlayTime = "";
	private boolean GoDownloadFlag = false;
	private String DownloadFilename;
	
	private RelativeLayout rlPbController;
	private LinearLayout llPbControllerContainer;
	private RelativeLayout rlControllerSwitchContainer;
	private ImageView imgPbControllerSwitch;
	private LinearLayout mCtrlBtnPanel;
	private ImageView ivPbViewRewind;
	private ImageView ivPbViewPause;
	private ImageView ivPbViewPlay;
	private ImageView ivPbViewFast;
	private ImageView ivEvEnableBtn;
	private ImageView ivEvTranscodeBtn;
	
	private PlaybackCgiBase.CaldroidSelectorCallback callback;
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 2 is the download resolution picker. Any failure while building it returns
		// null.
		if (id == 2) {
			try {
				// 0: 800x600, 1: 2592x1944
				int defValue = (PlaybackCgi.o.PbDownResWidth==2592)? 1 : 0;
				return PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backup_res)
						.setSingleChoiceItems(R.array.PbDownResolution, defValue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only a choice that differs from the current resolution is saved.
								// A width other than 800 or 2592 is left unchanged by either
								// choice.
								if(which==0 && PlaybackCgi.o.PbDownResWidth==2592 || which==1 && PlaybackCgi.o.PbDownResWidth==800) {
									if(which==1) {
										PlaybackCgi.o.PbDownResWidth = 2592;
										PlaybackCgi.o.PbDownResHeight = 1944;
									}
									else {
										PlaybackCgi.o.PbDownResWidth = 800;
										PlaybackCgi.o.PbDownResHeight = 600;
									}
									// save Preference
									PelmetraLib.SetDeviceExtraDataPref(getApplicationContext(), 1, PlaybackCgi.o);
									updateResolution();
								}
								dialog.dismiss();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	private void updateResolution() {
		if(viewAsk!=null) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setText((PlaybackCgi.o.PbDownResWidth==2592)? R.string.resHigh : R.string.resLow);
		}
	}
	
	// forceReload : force reload recordData
	private void loadDateData(final int year, final int month, final int day, final boolean forceReload) {
		LOG(TypeDefine.LL.V, "loadDateData(): year = "+year+", month ="+month+", day = "+day+", forceReload = "+forceReload);
		
		boolean IsShowDialog = false;
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based while month arrives one-based, e.g. 3 becomes 2.
		cal.set(year, month-1, day);
		// lastUpdateTimeCal is refreshed only for today. sendCurrentSelectTime compares against it
		// to decide on a forced reload.
		if(isToday(cal.getTime())) {
			lastUpdateTimeCal = Calendar.getInstance();
		}
		
		String spliteTimes = "";
		
		if(forceReload) { // Force query server
			if(playbackCgiGetRecordTask!=null) {
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
				IsShowDialog = true;
			}
		}
		else {
			// Use the cached record data; query the server only when none is available
			if(isSingleChannel) { 
				spliteTimes = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{VideoChannel}, year, month, day);
			}
			else {
				spliteTimes = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
			}
			
			// A null or empty cached string is treated as no data, and the server is queried.
			if(spliteTimes==null || spliteTimes.isEmpty()) {
				if(playbackCgiGetRecordTask!=null) {
					playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
					IsShowDialog = true;
				}
			}
			else {
				// Calculate recordData on ScalePanel
				addRecordDataByString(year, month, day, spliteTimes);
			}
		}

		// The loading indicator is shown only when a query was issued and a sub channel exists;
		// otherwise it is hidden.
		if(!(getSubChannel()==null) && (IsShowDialog)) {
			showScalePanelLoading();
		}
		else {
			hideScalePanelLoading();
		}
	}
	
	private int selectChID;
	private int mode;
	private PointF prev;
	int screenWidth;
	
	@SuppressLint("HandlerLeak")
	Handler rtspSeekTimerHandler;
		
	private boolean isSingleChannel;
	private boolean StartAnimationFlag;
	private PlaybackCgiPBLibController PBLibController;
	private Handler PBLibTaskHandler;
	private int PBLibChNum;
	private String strRtspSeekDateTime = "";
	private String strRtspSeekParam = "";
	private String strRtspSeekDateTimeTmp = "";
	
	private void RtspSeek(int year, int month, int day, 
			int hourOfDay, int minute, int second) {
		tmpRtspPbTime = 0;
		strRtspSeekDateTime = genSDateTime(year, month, day, hourOfDay, minute, second);
		// The seek command is "seek" followed by newline-separated key:value lines for year,
		// month, day, hour, min and sec.
		strRtspSeekParam = "seek" + "\n" + "year:" + year + "\n" + "month:" + month + "\n" + 
				"day:" + day + "\n" + "hour:" + (hourOfDay) + "\n" + 
				"min:" + minute + "\n" + "sec:" + second;
		LOG(TypeDefine.LL.E, "RtspSeek >>> " + strRtspSeekDateTime);
		// A seek is sent only while the time bar is not being dragged. Each real seek records its
		// time in strRtspSeekDateTimeTmp and queues the timer message 0 after 500 ms.
		if(!TouchingBarFlag) {
			LOG(TypeDefine.LL.E, "RtspSeek >>> PBLibController.setPlaySeek()!!!!");
			PBLibController.setPlaySeek(PBLibChNum, strRtspSeekParam, strRtspSeekDateTime);
			strRtspSeekDateTimeTmp = strRtspSeekDateTime;
			rtspSeekTimerHandler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	private String genSDateTime(int year, int month, int day, int hourOfDay, int minute, int second) {
		// Every field except the year gets a leading zero below 10, e.g. 7 becomes "07".
		return year + "/" + (month < 10 ? "0" + month : "" + month) + "/" + (day < 10 ? "0" + day : "" + day)
				+ " " + (hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay) + ":"
				+ (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);
	}
	
	private boolean TouchingBarFlag = false;
	long tmpRtspPbTime;
	@SuppressLint("ClickableViewAccessibility")
	private void PrepareTimerBarPanel() {
		
		llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
		
		rlPbController = (RelativeLayout) findViewById(R.id.rlPbController);
		rlPbController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);
				}
				// Returning false lets the touch continue to other handlers after the panel is
				// shown.
				return false;
			}
		});
		
		rlControllerSwitchContainer = (RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);
		imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
		imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckLandPan();
			}
		});
		
		mCtrlBtnPanel = (LinearLayout) findViewById(R.id.mCtrlBtnPanel);
		
		ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Rewind();
			}
		});
		ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				PB_Rewind_Long();
				// Returning false leaves the long press unconsumed, so Android still fires the
				// plain click listener on release and PB_Rewind runs after PB_Rewind_Long.
				return false;
			}
		});
		// Rewind is disabled when IsCGIPB is false.
		if(!IsCGIPB) {
			ivPbViewRewind.setEnabled(false);
		}
		
		ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Pause();
			}
		});
		
		ivPbViewPlay = (ImageView) findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Play();
			}
		});
		
		ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Fast();
			}
		});
		ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				PB_Fast_Long();
				// Returning false here means PB_Fast also runs through the click listener once the
				// finger lifts.
				return false;
			}
		});
		if(!IsCGIPB) {
			ivPbViewFast.setEnabled(false);
		}
		
		///////////////////////////////////////////////////////////////////
		ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
		ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetEditVideoEn(true);
			}
		});
		// Both edit buttons start hidden. The transcode button is shown only in edit mode.
		ivEvEnableBtn.setVisibility(View.GONE);
		
		ivEvTranscodeBtn = (ImageView) findViewById(R.id.ivEvTranscodeBtn);
		ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				EditVideoOkToTranscode();
			}
		});
		ivEvTranscodeBtn.setVisibility(View.GONE);
		///////////////////////////////////////////////////////////////////
		
		if(recordData!=null && recordData.size()>0) {
			LOG(TypeDefine.LL.V, "Got recordData size() = "+recordData.size());
			setAllRacordData(recordData);
		}
		
		callback = new PlaybackCgiBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByMonth(int year, int month) {}
			
			@Override
			public void getDataByDate(int year, int month, int day) {
				LOG(TypeDefine.LL.V, "getDataByDate: year = "+year+", month = "+month+", day = "+day);
				loadDateData(year, month, day, false);
			}

			@Override
			public void selectTimeChange(int year, int month, int day, 
					int hourOfDay, int minute, int second) {
				Log.d(TAG, "selectTimeChange: "+year+"/"+month+"/"+day+" "
						+hourOfDay+":"+minute+":"+second);
				
				if(PlaybackCgi.o.IsSupportRtspPlayback && PBLibController!=null) {
					RtspSeek(year, month, day, hourOfDay, minute, second);
				}
				
				// Set after RtspSeek, so the first callback of a drag still seeks. Later ones are
				// skipped by RtspSeek until sendCurrentSelectTime clears the flag on release.
				TouchingBarFlag = true;
			}

			@Override
			public void sendCurrentSelectTime(int year, int month, int day,
					int hourOfDay, int minute, int second) {
				LOG(TypeDefine.LL.V, "sendCurrentSelectTime( "+year+"/"+month+"/"+day+" "
						+hourOfDay+":"+minute+":"+second+")");
				
				TouchingBarFlag = false;
				
				if(PlaybackCgi.o.IsSupportRtspPlayback) {
					RtspSeek(year, month, day, hourOfDay, minute, second);
					// Playback resumes 500 ms after the seek is issued. The isFinishing check
					// keeps the activity from playing once it is closing, and any exception from
					// PB_Play is ignored.
					PBLibTaskHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(isFinishing()) return;
							try {
								PB_Play();
							} catch(Exception e) { }
						}
					}, 500);
					
					// In RTSP mode this return skips the CGI reload path below.
					return;
				}
				
				if(!isEditVideo) { // Play video, Not editor mode
					String DateTime = genSDateTime(year, month, day, hourOfDay, minute, second);
					// The view is cleared and reloaded only when the selected time differs from
					// PlayTime.
					if(!PlayTime.equals(DateTime) && !DateTime.equals("")) {
						ShowLandPan(true);
						ivPlaybackView.setImageBitmap(null);
						ReStartLoadData(DateTime, true);
					}
					
					if(lastUpdateTimeCal!=null) {
						Calendar touchTimeCal = Calendar.getInstance();
						touchTimeCal.set(year, month-1, day, minute, second);
						if(touchTimeCal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
							loadDateData(year, month, day, true);
						}
					}
				}
			}

			@Override
			public void disableScalePanel(boolean disable) {}
		};
		setTimeSelectorCallback(callback);
	}

	/**
	 * IsAudio only decides whether playback resumes when edit mode is turned off.
	 */
	private void SetEditVideoEn(boolean IsAudio) {
		toogleEditVideoBar();
		ShowLandPan(true);
		// Edit mode pauses playback and disables the playback buttons until it is left.
		if(isEditVideo) {
			PB_Pause();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
			ivEvTranscodeBtn.setVisibility(View.VISIBLE);
			ivPbViewRewind.setEnabled(false);
			ivPbViewPlay.setEnabled(false);
			ivPbViewFast.setEnabled(false);
		
		} else {
			if(IsAudio) PB_Play();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
			ivEvTranscodeBtn.setVisibility(View.GONE);
			ivPbViewRewind.setEnabled(true);
			ivPbViewPlay.setEnabled(true);
			ivPbViewFast.setEnabled(true);
		}
	}
	
	
	// Get EditVideo edit time duration from the progress bar, if OK, Start transcode video.
	private void EditVideoOkToTranscode() {
		PlaybackTVideoFile psf = getEditTime();
		int seconds = psf.seconds;
		LOG(TypeDefine.LL.V, "seconds = " + seconds);
		// The clip must be longer than 0 seconds and no longer than maxTimeRangeMillisSec;
		// otherwise only a toast is shown.
		if(seconds>0 && seconds<=(int)(maxTimeRangeMillisSec/1000L)) {
			evtStartTime = date2timeStr(psf.startTime.getTime());
			evtEndTime = date2timeStr(psf.endTime.getTime());
			
			viewAsk = null;
			viewAsk = View.inflate(PlaybackCgi.this, R.layout.device_pb_cgi_dialog, null);
			ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
			ExportDialog.setView(viewAsk, 0, 0, 0, 0);
			ExportDialog.show();
			
			// The last character of the label string is dropped before display.
			String tmpString = getString(R.string.starttime_);
			((TextView) viewAsk.findViewById(R.id.tvSTimeTitle)).setText(tmpString.substring(0 , tmpString.length()-1));
			((TextView) viewAsk.findViewById(R.id.tvStartTime)).setText(evtStartTime);
			tmpString = getString(R.string.endtime_);
			((TextView) viewAsk.findViewById(R.id.tvETimeTitle)).setText(tmpString.substring(0 , tmpString.length()-1));
			((TextView) viewAsk.findViewById(R.id.tvEndTime)).setText(evtEndTime);
			// 125 seconds shows "2 Min. 5 Sec."; 59 or less shows only seconds, e.g. "59 Sec.".
			tmpString = (seconds>59)? seconds/60+" Min. "+seconds%60 : ""+seconds;
			tmpString = tmpString+" Sec.";
			((TextView) viewAsk.findViewById(R.id.tvRange)).setText(tmpString);
			
			if(PlaybackCgi.o.IsSupportRecordPath) {
				viewAsk.findViewById(R.id.tvResolution).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(2);
					}
				});
				
				try {
					// The preference holds "WIDTHxHEIGHT", e.g. "800x600" gives 800 and 600. If
					// parsing fails the exception is only logged, and any value already assigned
					// stays.
					final String downRes = PelmetraLib.GetDeviceExtraDataPref(PlaybackCgi.this, 1,
							PlaybackCgi.o, "");
					if(!downRes.equals("")) {
						PlaybackCgi.o.PbDownResWidth = Integer.parseInt(downRes.split("x")[0], 10);
						PlaybackCgi.o.PbDownResHeight = Integer.parseInt(downRes.split("x")[1], 10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateResolution();
			}
			else {
				viewAsk.findViewById(R.id.llResolution).setVisibility(View.GONE);
			}
			
			((Button) viewAsk.findViewById(R.id.btnSave2media)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// EXP_INDEX becomes PlaybackCgiDownload.ExportIndex: 4 media, 1 device, 2
					// email, 3 export, 0 cancel.
					EXP_INDEX=4;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnSave2device)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=1;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnEmail)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=2;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnExport)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=3;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=0;
					ExportDialog.dismiss();
				}
			});
			
			return;
		}
		else {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
		}
		
	}
	private int EXP_INDEX;
	private void StartDownload() {
		// The dialog closes and edit mode is left before the download screen starts.
		ExportDialog.dismiss();
		
		SetEditVideoEn(false);
		
		PlaybackCgiDownload.o = o;
		PlaybackCgiDownload.StartTime = evtStartTime;
		PlaybackCgiDownload.EndTime = evtEndTime;
		PlaybackCgiDownload.VideoChannel = VideoChannel;
		PlaybackCgiDownload.ExportIndex = EXP_INDEX;
		// Cloud devices use their uuid as the folder name; others use SelectedIndex.
		PlaybackCgiDownload.folderName = o.IsCloud? o.co.uuid : SelectedIndex+"";
		PlaybackCgiDownload.IsCGIPB = IsCGIPB;
		// A filename is passed only when IsCGIPB is false.
		PlaybackCgiDownload.DownloadFilename = IsCGIPB? "" : DownloadFilename;
		
		// These flags mark that the activity is leaving for the download screen rather than
		// through the home key.
		IsHomeKey = false;
		GoDownloadFlag = true;
		startActivity(new Intent(PlaybackCgi.this, PlaybackCgiDownload.class));
	}
	
	private boolean OnTouchMultiCutView(View v, MotionEvent event) {
		
		// Touches are ignored while a cut animation runs.
		if(StartAnimationFlag) return false;
		
		// Masking strips the pointer-index bits, so multi-touch events still match ACTION_DOWN and
		// ACTION_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			prev.set(event.getX(), event.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_UP:
			if (mode == 1) {	// 滑動
				float diffX = event.getX() - prev.x;
				if(diffX != 0) {
					Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX="+diffX);
					
					// A swipe counts only when its horizontal distance exceeds half of screenWidth
					// divided by scale, e.g. 1080 / 2 * 0.5 = 270 px at scale 2. Right swipes ask
					// for animation 24 and left swipes for 25. If NextCutAnimation returns false,
					// the touch falls through to click handling.
					if(PBLibController!=null && Math.abs(diffX) > screenWidth*0.5/scale) {
						if(diffX>0 && NextCutAnimation(24)) return true;
						else if(diffX<0 && NextCutAnimation(25)) return true;
					}
				}
				
				// Single click Event
				Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");
				if(v.getId() == R.id.frAdd) {
					addSubChanel(selectChID);
				}
				else {
					onClickSingleChPlayView(v);
				}
			}
			mode = 0;
			break;
		}
		// Every event is consumed, including the ones that are not handled.
		return true;
	}
}
