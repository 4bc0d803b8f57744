package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {

	public static LiveOO o;
	public static boolean IsCGIPB = true;

	private String DownloadFilename;
	private String[] arrCH; // 通道
	public static int VideoChannel = 0;
	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout flMultiChEmptyContainer;

	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	private static int MultiChannel_Num = 4;

	private int PlayMode = 0; // 0: stop, 2: pause
	private String PlayTime = "";
	private boolean firstDrawFlag = true;

	int screenWidth;
	private boolean portrait_mode = false;

	private boolean VideoLoadingFlag = false;
	private boolean IsPaused = false;
	private boolean IsStop = false;
	private boolean isAudioOn = false;
	private boolean showAudio;
	private boolean isCheckAudioNum = false;
	private int AudioChannel = 0;
	
	private boolean isSingleChannel = false;

	private ImageView ivPlaybackView;
	private ImageView ivPlaybackViewEmpty;
	private ImageView ivVideoLoadingAnim;
	private ImageView ivPBAudioSwitch;

	private TextView tvPlaybackCH, tvPlaybackTimePortrait, tvPlaybackTimeLandscape;

	private String sTime, eTime;

	private ImageView ivPbStatusLandscape;
	private ImageView ivPbStatusPortrait;

	private LinearLayout mCtrlBtnPanel;
	private ImageView ivScalePanelLoadingAnim;

	public static String StartTime;

	private PlaybackCgiPBLibController PBLibController;
	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
	private int PBLibChNum;
	private int selectChID = 0;
	private boolean StartAnimationFlag = false;

	private Handler PBLibTaskHandler;
	private Handler CgiGetRecordTaskHandler;

	private void preParePBLibCallback() {
		PBControllerCb = new PlaybackCgiPBLibController.PBLibResultCallback() {

			@Override
			public void cbVideoSubChannel(int channel, String time) {
				// Each callback only posts a message to pbLibControllerhandler, and the what value
				// tells the handler which callback fired. Keep 1001 to 1010 distinct and in step
				// with that handler.
				Message msg = new Message();
				msg.what = 1001;
				msg.arg1 = channel;
				msg.obj = time;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioChannel(int channel, int audio) {
				Message msg = new Message();
				msg.what = 1002;
				msg.arg1 = channel;
				msg.obj = audio;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioSwitch(int ChNum, boolean audioStatus) {
				Message msg = new Message();
				msg.what = 1003;
				msg.arg1 = ChNum;
				msg.obj = audioStatus;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPause(int channel) {
				Message msg = new Message();
				msg.what = 1004;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbStop(int channel) {
				Message msg = new Message();
				msg.what = 1005;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlay(int channel) {
				Message msg = new Message();
				msg.what = 1006;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayFast(int channel, int progress) {
				Message msg = new Message();
				msg.what = 1007;
				msg.arg1 = channel;
				msg.arg2 = progress;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayRewind(int channel, int progress) {
				Message msg = new Message();
				msg.what = 1008;
				msg.arg1 = channel;
				msg.arg2 = progress;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlaySeek(int channel,  String timestamp) {
				Message msg = new Message();
				msg.what = 1009;
				msg.arg1 = channel;
				msg.obj = timestamp;
				pbLibControllerhandler.sendMessage(msg);				
			}

			@Override
			public void cbTermination(int channel) {
				Message msg = new Message();
				msg.what = 1010;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}
		};
		// The controller is built once. Later calls replace PBControllerCb, but the existing
		// controller keeps the callback it was created with.
		if (PBLibController == null) {
			PBLibController = new PlaybackCgiPBLibController(this, o, DownloadFilename, IsCGIPB, PBControllerCb, false);
		}
	}
	
	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	
	private void prePareGetRecordCallback() {
		if (getRecordCallback == null) {
			getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
				@Override
				public void cbGetRecordDataByMonth(int year, int month) {	
					
				}
				
				@Override
				public void cbGetRecordDataByDate(final int year, final int month,final int day) {
					// For a single channel only VideoChannel is queried; otherwise every
					// multi-channel slot is.
					final String mimStr;
					if (isSingleChannel) {
						mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{VideoChannel}, year, month, day);
					} else {
						mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
					}

					// With no record data nothing is posted, so the scale-panel loading indicator
					// stays visible.
					if (mimStr == null || mimStr.isEmpty()) {
						return;
					}
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							// Views are touched only while the activity is not finishing, because
							// the result can arrive after it starts closing.
							if (!isFinishing()) {
								addRecordDataByString(year, month, day, mimStr);
								hideScalePanelLoading();
							}				
						}
					});
					
				}

			};
		}
		if (playbackCgiGetRecordTask == null) {
			playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
		}
	}
	private void StartLoadData(String EventTime, boolean isReLoad) {
		// A load always starts as one controller channel, and StartTime and PlayTime are both
		// reset to the event time.
		PBLibChNum = 1;
		StartTime = EventTime;
		PlayTime = EventTime;
		CalcStartTime();
		if (isSingleChannel) {
			// VideoChannel is 1-based and arrCH is 0-based. Channel 0 means none and shows an
			// empty title.
			tvPlaybackCH.setText(VideoChannel > 0 ? arrCH[VideoChannel - 1] : "");
		}
		tvPlaybackTimePortrait.setText(StartTime);
		tvPlaybackTimeLandscape.setText(StartTime);
		mCtrlBtnPanel.setVisibility(View.INVISIBLE);
		
		if (isReLoad){
			firstDrawFlag = true;
			// Status icons are reset only for non-RTSP playback.
			if (!o.IsSupportRtspPlayback) {
				reInitParam();
			}
		}

		setSubChannelToPBLibController(isReLoad);
		
		LOG(TypeDefine.LL.V, "StartLoadData showLoading() firstDrawFlag = " + firstDrawFlag);
	}

	private void ReStartLoadData(String strEventTime, boolean isReLoad) {
		// The timeline is cleared before reloading so old record marks don't mix with the new
		// load.
		clearTimeLineData();
		StartLoadData(strEventTime, isReLoad);
	}

	private void setArrCHTitle() {
		// ChannelTitle is indexed from 1, and a missing title falls back to "CH" plus the number,
		// such as "CH3". With zero channels arrCH is left as it was.
		if (o.VideoChNum > 0) {
			arrCH = new String[o.VideoChNum];
			for (int i = 0; i < o.VideoChNum; i++) 
				if (o.ChannelTitle[i + 1] != null && !o.ChannelTitle[i + 1].isEmpty())
					arrCH[i] = o.ChannelTitle[i + 1];
				else
					arrCH[i] = "CH" + (i + 1);
		}
	}

	private int[] getSelectableChannelNums(){
		// Returns the 1-based ids of channels not chosen as sub channels. For example, with 8
		// channels and 2 and 5 chosen, it returns {1,3,4,6,7,8}. The index guard stops overflow if
		// more flags are set than getSubChannelNumbers reports; if fewer are set, trailing slots
		// stay 0.
		int[] arrChannelIds = new int[o.VideoChNum-PlaybackCgiRecordData.getSubChannelNumbers()];

		boolean[] subChs = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int index = 0;
		for (int i = 0; i < o.VideoChNum; i++) {
			if(subChs[i])continue;
			if(index<arrChannelIds.length)
				arrChannelIds[index++] = i+1;
		}
		return arrChannelIds;
	}

	private String[] getSelectableChannelNames(){
		// This mirrors getSelectableChannelNums, so the names line up with those ids. Unfilled
		// trailing slots stay null.
		String[] arrChannelNames = new String[o.VideoChNum-PlaybackCgiRecordData.getSubChannelNumbers()];
		boolean[] subChs = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int index = 0;
		for (int i = 0; i < o.VideoChNum; i++) {
			if(subChs[i])continue;
			if(index<arrChannelNames.length)
				arrChannelNames[index++] = arrCH[i];
		}
		return arrChannelNames;
	}

	// direction 25 moves right, anything else moves left
	private boolean NextCutAnimation(int direction) {
		// A right move is allowed only when channels exist past the current page, which is 4 times
		// the page number. For example, panel 42 needs more than 8 channels. The method returns
		// true whether or not it moved.
		if (direction == 25) {
			boolean allowMove = false;
			Log.d("BBBSSS", "NextCutAnimation Right!");
			if (NVR_CUT_BASE == 4) {
				if ((NVR_CUT_PANEL == 41 && o.VideoChNum > 4) || (NVR_CUT_PANEL == 42 && o.VideoChNum > 8) || (NVR_CUT_PANEL == 43 && o.VideoChNum > 12)) {
					allowMove = true;
				}
				if (allowMove) {
					Log.e("BBBSSS", "NextCutAnimation Right!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if ((NVR_CUT_PANEL == 61 && o.VideoChNum > 6) || (NVR_CUT_PANEL == 62 && o.VideoChNum > 12)) {
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				if (NVR_CUT_PANEL == 91 && o.VideoChNum > 9) {
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		} else {
			boolean allowMove = false;
			Log.d("BBBSSS", "NextCutAnimation Left!");
			// A left move from 44 or 43 steps the panel back by two before animating. From 42 it
			// sets 16 channels. From 41 nothing moves.
			if (NVR_CUT_BASE == 4) {
				if (NVR_CUT_PANEL == 44) {
					NVR_CUT_PANEL = 42;
					allowMove = true;
				} else if (NVR_CUT_PANEL == 43) {
					NVR_CUT_PANEL = 41;
					allowMove = true;
				} else if (NVR_CUT_PANEL == 42) {
					MultiChannel_Num = 16;
					allowMove = true;
				}
				if (allowMove) {
					Log.e("BBBSSS", "NextCutAnimation Left!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if (NVR_CUT_PANEL == 63) {
					NVR_CUT_PANEL = 61;
					allowMove = true;
				} else if (NVR_CUT_PANEL == 62) {
					MultiChannel_Num = 16;
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				if (NVR_CUT_PANEL == 92) {
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		}

		return true;
	}

	private void startMultiCutMoveAnimation(final int BtnId, int direction) {
		Log.i("BBBSSS", "000 startMultiCutMoveAnimation...");
		// The current container slides out and the empty container slides in from the opposite
		// side. With screenWidth 1080 and direction 25, the current one goes 0 to -1080 and the
		// empty one goes 1080 to 0.
		float toXDelta = (direction == 25) ? (-1) * screenWidth : screenWidth;
		TranslateAnimation oAnimation = new TranslateAnimation(0.0f, toXDelta, 0.0f, 0.0f);
		oAnimation.setDuration(700);
		oAnimation.setRepeatCount(0);
		oAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				StartAnimationFlag = true;
				// Input is passed through for the 700 ms slide, and OnClickCutButton runs only
				// after the outgoing slide ends.
				SetPassAll(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				StartAnimationFlag = false;
				SetPassAll(false);
				Log.e("BBBSSS", "000 onAnimationEnd...");
				OnClickCutButton(BtnId);
			}
		});
		playbackContainerMultiChannel.startAnimation(oAnimation);

		toXDelta = (direction == 25) ? screenWidth : (-1) * screenWidth;
		oAnimation = new TranslateAnimation(toXDelta, 0.0f, 0.0f, 0.0f);
		oAnimation.setDuration(700);
		oAnimation.setRepeatCount(0);

		flMultiChEmptyContainer.setVisibility(View.VISIBLE);
		flMultiChEmptyContainer.startAnimation(oAnimation);
	}

	private boolean NextChAnimation(int direction, float alpha) {
		LOG(TypeDefine.LL.D, "NextChAnimation...");
		int tmpChIdx = PlaybackCgiRecordData.getChannelIndex(VideoChannel);
		// A channel missing from VideoMultiChannels cannot be stepped from.
		if (tmpChIdx < 0) {
			LOG(TypeDefine.LL.E, "NextChAnimation chIndex error!!");
			return false;
		}
		int newCh = 0;
		// step through the channel list (wrapping around) until a valid channel is found
		if (direction == 25) {
			// Bounding the loop at length+2 ends it even when every slot is 0. In that case newCh
			// stays below 1 and the method returns false.
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length + 2; i++) {
				if (tmpChIdx == PlaybackCgiRecordData.VideoMultiChannels.length - 1) {
					tmpChIdx = 0;
				} else {
					tmpChIdx++;
				}
				selectChID = tmpChIdx;
				newCh = PlaybackCgiRecordData.VideoMultiChannels[tmpChIdx];
				if (newCh > 0) {
					break;
				}
			}
		} else {
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length + 2; i++) {
				if (tmpChIdx == 0) {
					tmpChIdx = PlaybackCgiRecordData.VideoMultiChannels.length - 1;
				} else {
					tmpChIdx--;
				}
				selectChID = tmpChIdx;
				newCh = PlaybackCgiRecordData.VideoMultiChannels[tmpChIdx];
				if (newCh > 0) {
					break;
				}
			}
		}
		// There is no change when the only valid channel is the current one.
		if (newCh == VideoChannel || newCh < 1) {
			return false;
		} else {
			hideVideoLoading();
			checkZoom(false);
			StartAnimationFlag = true;
			SetPassAll(true);
			VideoChannel = newCh;
			AudioChannel = newCh;
			if (showAudio) {
				if (isCheckAudioNum) {
					// The audio switch is hidden when this channel has no audio input, but the
					// audio channel is still sent to the controller.
					if (AudioChannel > o.AudioChNum) {
						ivPBAudioSwitch.setVisibility(View.INVISIBLE);
					}
				}
				PB_AudioChannelSelect();
			}
			LOG(TypeDefine.LL.D, "NextChAnimation Loading... VideoChannel=" + VideoChannel);

			// Landscape reloads at once without a slide.
			if (!portrait_mode) {
				ReStartLoadData(PlayTime, true);
				StartAnimationFlag = false;
				SetPassAll(false);
				return true;
			} else {
				float x_rate = screenWidth;
				if (direction == 25) {
					alpha *= 1;
					x_rate *= -1;
				}
				// The frame slides from alpha to the screen edge, leftward for direction 25. The
				// reload starts when the slide starts.
				TranslateAnimation oAnimation = new TranslateAnimation(alpha, x_rate, 0.0f, 0.0f);
				oAnimation.setDuration(700);
				oAnimation.setRepeatCount(0);
				oAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						StartAnimationFlag = true;
						ReStartLoadData(PlayTime, true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						StartAnimationFlag = false;
						SetPassAll(false);
						LOG(TypeDefine.LL.V, "000 onAnimationEnd...");
						ivPlaybackViewEmpty.setVisibility(View.GONE);
					}
				});
				// Before the first frame is drawn, the empty placeholder is animated instead of
				// the playback view.
				if (firstDrawFlag) {
					ivPlaybackViewEmpty.setVisibility(View.VISIBLE);
					ivPlaybackViewEmpty.startAnimation(oAnimation);
				} else {
					ivPlaybackView.startAnimation(oAnimation);
				}
				return true;
			}
		}
	}
	
	private void showScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
	}

	private void hideScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.GONE);
	}

	private void showVideoLoading(boolean isReLoad) {
		LOG(TypeDefine.LL.V, "showVideoLoading(): StartAnimationFlag = " + StartAnimationFlag + ", froceReload = " + isReLoad);
		// The spinner is suppressed during a slide unless the reload is forced. A forced reload
		// also blanks every channel image so stale frames don't show.
		if (!StartAnimationFlag || isReLoad) {
			VideoLoadingFlag = true;
			LOG(TypeDefine.LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
			LOG(TypeDefine.LL.V, "LoadingAnimShow()... VISIBLE!");
			ivVideoLoadingAnim.setVisibility(View.VISIBLE);
			
			if (isReLoad) {
				clearAllChImage();
			}
		}
	}

	private void clearAllChImage() {
		try {
			if (ivPlaybackView != null) {
				ivPlaybackView.setImageBitmap(null);
			}
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
				ImageView iv = findSubPlayView(PlaybackCgiRecordData.VideoMultiChannels[i]);
				if (iv != null) {
					iv.setImageBitmap(null);
				}
			}
		} catch (Exception e) {
			// Errors while blanking images are only printed and never stop the load.
			e.printStackTrace();
		}
	}

	private void hideVideoLoading() {
		LOG(TypeDefine.LL.V, "hideVideoLoading()");
		if (ivVideoLoadingAnim != null) {
			VideoLoadingFlag = false;
			ivVideoLoadingAnim.setVisibility(View.INVISIBLE);
			// The empty multi-channel container is hidden 200 ms later through
			// hideMultiChEmptyHandler, not right away.
			if (flMultiChEmptyContainer!=null && flMultiChEmptyContainer.isShown()) {
				hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler hideMultiChEmptyHandler;

	private void WavePbViewAnimation() {
		LOG(TypeDefine.LL.V, "WavePbViewAnimation()...");
		Animation animation = AnimationUtils.loadAnimation(PlaybackCgi.this, R.anim.hd_chpanel_wave_small);
		ivPlaybackView.startAnimation(animation);
	}

	private void CalcStartTime() {
		sTime = StartTime;
		// eTime is one minute after StartTime.
		eTime = PelmetraLib.addMinute(StartTime, 1);
		LOG("sTime=" + sTime + ", eTime=" + eTime);
	}

	private void reInitParam() {
		try {
			if (IsCGIPB) {
				ivPbStatusPortrait.setImageResource(R.drawable.pbv_status_play);
				ivPbStatusLandscape.setImageResource(R.drawable.pbv_status_play);
			} else {
				ivPbStatusPortrait.setImageBitmap(null);
				ivPbStatusLandscape.setImageBitmap(null);
			}
			showPlayIcon(false);
		} catch (Exception e) {
		}
	}

	private void PB_AudioSwitch() {
		if (isAudioOn) {
			LOG(TypeDefine.LL.V, "Audio Off, AVCPB_DL_AVControl()");
			isAudioOn = false;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
		} else {
			LOG(TypeDefine.LL.V, "Audio On, AVCPB_DL_AVControl()");
			isAudioOn = true;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
		}
		// The new on or off state is pushed to the controller for the current channel.
		PB_AudioChannelSelect();
		// RTSP playback also needs the audio channel command, which PB_SetRtspAudioChCmd sends 500
		// ms later.
		if (o.IsSupportRtspPlayback) {
			PB_SetRtspAudioChCmd();
		}
	}

	private void PB_AudioChannelSelect() {
		LOG(TypeDefine.LL.V, "PB_AudioChannelSelect() ChNum=" + PBLibChNum + ", isAudioOn=" + isAudioOn + ", AudioChannel=" + AudioChannel);
		PBLibController.setAudioChannel(PBLibChNum, isAudioOn, AudioChannel);
	}

	private void PB_SetRtspAudioChCmd() {
		PBLibTaskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The delayed command is dropped if the activity is finishing by then.
				if (isFinishing()) {
					return;
				}
				try {
					LOG(TypeDefine.LL.V, "PB_SetRtspAudioChCmd() AudioChannel=" + AudioChannel);
					PBLibController.SetRtspAudioChCmd();
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	private void PB_Pause() {
		PBLibController.setPause(PBLibChNum);
		IsPaused = true;
		// PlayMode 2 means paused, and the RTSP time tracker restarts from 0.
		PlayMode = 2;
		tmpRtspPbTime = 0;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);
	}

	private void PB_Stop() {
		PBLibController.setStop(PBLibChNum);
		// Stop also sets IsPaused, so code that checks only IsPaused treats a stop as paused.
		// PlayMode 0 means stopped.
		IsPaused = true;
		IsStop = true;
		PlayMode = 0;
		tmpRtspPbTime = 0;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);
	}

	long tmpRtspPbTime = 0;

	@SuppressLint("HandlerLeak")
	Handler pbLibControllerhandler;

}
