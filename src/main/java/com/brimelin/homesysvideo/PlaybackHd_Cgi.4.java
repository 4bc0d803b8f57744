package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine {
	public PlaybackHd mContext;
	
	private LiveOO o;

	private boolean IsCGIPB = true;
	private boolean keepPbStatus = false;
	
	private PlaybackCgiPBLibController PBLibController;
	private int PBLibChNum;
	
	private LiveAudio mLiveAudio;
	private int AudioChannel;
	private ByteBuffer AudioByteBuf;
	private byte[][] AudioData;
	private boolean PlayAudioFlag;

	private boolean isSingleChannel;

	private Bitmap m_bmp;

	public static String StartTime;
	private String sTime, eTime;
	private String SDCardDir;
	
	private int VideoChannel;
	private int SelectedIndex;
	
	private boolean firstDrawFlag = true,
		    		canPbControllerAnimation = true,
		    		VideoLoadingFlag;											//影片loading狀態
	
	private boolean portrait_mode, IsPaused, IsStop,
					LongClickFlag,
					isAudioOn,													//音訊狀態
					StartAnimationFlag;											//開始時動畫狀態
	
	private int audio_add_index,
				CGIPBCurrentPlayMode;
	
	private String PlayTime = "";												//播放時間
	private int PlayMode = 0;
	
	private RelativeLayout rlPbController,
							rlPlaybackStatus;
	
	private ImageView ivPlaybackView,
					  ivPbStatusPortrait,
					  ivPbStatusLandscape,
					  ivPbViewPlay,
					  ivPbViewPause,
					  ivPBAudioSwitch,
					  imgPbControllerSwitch,
					  ivVideoLoadingAnim;										//影片loading動畫
	
	private FrameLayout flMultiChEmptyContainer;								//影片loading時底圖
	
	@SuppressLint("HandlerLeak")
	Handler hideMultiChEmptyHandler;
	
	@SuppressLint("HandlerLeak")
	Handler poHandler;
	
	@SuppressLint("HandlerLeak")
	private Handler handlerPBAudio;
	
	@SuppressLint("HandlerLeak")
	Handler m_handler;
	
	/*---------------------------------------------------------------
	 * Private Method                                                 
	 *--------------------------------------------------------------*/
	private void showVideoLoading(boolean froceReload) {
		LOG(TypeDefine.LL.V, "showVideoLoading(): StartAnimationFlag = " + StartAnimationFlag + ", froceReload = " + froceReload);
		
		// While the start animation runs, the spinner appears only when forced. Forcing also
		// blanks every channel view.
		if (!StartAnimationFlag || froceReload) {
			VideoLoadingFlag = true;
			LOG(TypeDefine.LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
			LOG(TypeDefine.LL.V, "LoadingAnimShow()... VISIBLE!");
			ivVideoLoadingAnim.setVisibility(View.VISIBLE);
			
			if (froceReload)
				clearAllChImage();
		}
	}
	
	private void clearAllChImage() {
		//清除之前的畫面
		try {
			if (ivPlaybackView != null)
				ivPlaybackView.setImageBitmap(null);
			
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
				ImageView ivPbSubView =
					findSubPlayView(PlaybackCgiRecordData.VideoMultiChannels[i]);

				if (ivPbSubView != null)
					ivPbSubView.setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void hideVideoLoading() {
		LOG(TypeDefine.LL.V, "hideVideoLoading()");

		if (ivVideoLoadingAnim != null) {
			VideoLoadingFlag = false;
			ivVideoLoadingAnim.setVisibility(View.INVISIBLE);

			// The empty multi-channel backdrop is hidden 200 ms later, and only if it is on
			// screen.
			if (flMultiChEmptyContainer != null &&
				flMultiChEmptyContainer.isShown())
				hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
		}
	}
	
	private void WavePbViewAnimation() {
		LOG(TypeDefine.LL.V, "WavePbViewAnimation()...");
		Animation ani = AnimationUtils.loadAnimation(mContext,
					    					 		 R.anim.hd_chpanel_wave_small);
		
		ivPlaybackView.startAnimation(ani);
	}
	
	private void CalcStartTime() {
		sTime = StartTime;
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
			
			// Exceptions here are ignored, so a failure leaves the status icons as they were.
			showPlayIcon(false);
		} catch(Exception e) { }		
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

		PB_AudioChannelSelect();
	}
	
	private void PB_AudioChannelSelect() {
		LOG(TypeDefine.LL.V, "PB_AudioChannelSelect() ChNum=" + PBLibChNum + ", isAudioOn=" + isAudioOn + ", AudioChannel=" + AudioChannel);
		
		PBLibController.setAudioChannel(PBLibChNum, isAudioOn, AudioChannel);
	}
	
	private void PB_Pause() {		
		PBLibController.setPause(PBLibChNum);
		IsPaused = true;
		PlayMode = 2;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);
	}
	
	private void PB_Stop() {
		PBLibController.setStop(PBLibChNum);
		IsPaused = true;
		IsStop = true;
		PlayMode = 0;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);		
	}
	
	private void PB_Play() {
		// After a stop outside CGI playback, playing reloads the data from PlayTime with force
		// instead of resuming.
		if (!IsCGIPB && IsStop) {
			ReStartLoadData(PlayTime, true);//true:force
		} else {
			PBLibController.setPlay(PBLibChNum);
		}

		IsPaused = false;
		IsStop = false;
		
		PlayMode = 1;
		showPbStatusBySpeed(PlayMode, false);		
		showPlayIcon(false);
	}
	
	private void PB_Fast() {
		LongClickFlag = false;

		if (!IsPaused) {
			// step the fast-forward speed up, or start it from any other mode
			switch (PlayMode) {
				case 1:
				case 9:
				case 12:
				case 13:
				case 14:
				case 15:
				case 17:
				case 18:
					PlayMode = 6;
					break;
				case 6:
					PlayMode = 7;
					break;
				case 7:
					PlayMode = 8;
					break;
				case 8:
					PlayMode = 9;
					break;
			}

			showPbStatusBySpeed(PlayMode, true);
			IsPaused = false;
			IsStop = false;
		}
		
		// This is sent even while paused, where PlayMode and the status icon stay unchanged.
		PBLibController.setPlayFast(PBLibChNum);
		showPlayIcon(true);
	}
	
	private void PB_Rewind() {
		LongClickFlag = false;
		
		if (!IsPaused) {
			// step the rewind speed up, or start it from any other mode
			switch (PlayMode) {
				case 1:
				case 6:
				case 7:
				case 8:
				case 9:
				case 15:
				case 17:
				case 18:
					PlayMode = 12;
					break;
				case 12:
					PlayMode = 13;
					break;
				case 13:
					PlayMode = 14;
					break;
				case 14:
					PlayMode = 15;
					break;
			}			
			
			showPbStatusBySpeed(PlayMode, true);
			IsPaused = false;
			IsStop = false;
		}
		
		PBLibController.setPlayRewind(PBLibChNum);
		showPlayIcon(true);
	}
	
	private void PB_Fast_Long() {
		// A long press only acts while paused and not stopped.
		if (IsPaused && !IsStop) {
			LongClickFlag = true;
			PBLibController.setPlayFast(PBLibChNum);
		}
	}
	
	private void PB_Rewind_Long() {
		if (PBLibController == null)
			return;
		
		if (IsPaused && !IsStop) {
			LongClickFlag = true;
			PBLibController.setPlayRewind(PBLibChNum);
		}
	}

	private void showPbStatusBySpeed(int PlayMode, boolean sendChkMsg) {
		this.PlayMode = PlayMode;

		int resId = 0;

		// Modes 17 and 18 reuse the first fast and rewind icons. Any mode not listed leaves resId
		// at 0.
		switch (PlayMode) {
			case 1:
				resId = R.drawable.pbv_status_play;
				break;
			case 2:
				resId = R.drawable.pbv_status_pause;
				break;
			case 0:
				resId = R.drawable.pbv_status_stop;
				break;
			case 6:
			case 17:
				resId = R.drawable.pbv_status_fast;
				break;
			case 7:
				resId = R.drawable.pbv_status_fast_4x;
				break;
			case 8:
				resId = R.drawable.pbv_status_fast_8x;
				break;
			case 9:
				resId = R.drawable.pbv_status_fast_16x;
				break;
			case 12:
			case 18:
				resId = R.drawable.pbv_status_rewind_2x;
				break;
			case 13:
				resId = R.drawable.pbv_status_rewind_4x;
				break;
			case 14:
				resId = R.drawable.pbv_status_rewind_8x;
				break;
			case 15:
				resId = R.drawable.pbv_status_rewind_16x;
				break;
		}
		
		ivPbStatusPortrait.setImageResource(resId);
		ivPbStatusLandscape.setImageResource(resId);
		
		// Only a speed change asks for a check, 4500 ms later.
		if (sendChkMsg)
			checkPlaySpeed(4500);
	}

	private void ShowPbStatus() {
		// PlayMode follows the library's mode even when keepPbStatus stops the icon from changing.
		PlayMode = CGIPBCurrentPlayMode;
		
		if (!keepPbStatus)
			showPbStatusBySpeed(CGIPBCurrentPlayMode, false);		
	}

	private void showPlayIcon(boolean Play) {
		if (Play) {
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		} else {
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
		}
		
		ShowLandPan(true);
	}
	
	private void CheckLandPan() {
		LOG(TypeDefine.LL.W, "CheckLandPan() -> v=" + rlPbController.getVisibility());

		if (!portrait_mode && rlPbController.getVisibility() == View.VISIBLE) {
			HideLandPan(true);
		} else {
			ShowLandPan(true);
		}
	}

	private void ShowLandPanWithAnimation(int FadeDuration) {
		if (!rlPbController.isShown()) {
			// From API 24 the panel is shown without animation, and the flag is reset at once.
			if (PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.VISIBLE);
				canPbControllerAnimation = true;
			} else {
				new SlideInUnderneathAnimation(rlPbController)
					.setDuration(FadeDuration)
					.setDirection(4)
					.setListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
							rlPbController.setVisibility(View.VISIBLE);
							canPbControllerAnimation = true;
						}
					})
					.animate();
			}
		}
	}
	
	private void HideLandPanWithAnimation(int FadeDuration) {
		if (rlPbController.isShown()) {
			if (PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.GONE);
				canPbControllerAnimation = true;
			} else {
				new SlideOutUnderneathAnimation(rlPbController)
					.setDuration(FadeDuration)
					.setDirection(4)
					.setListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
							rlPbController.setVisibility(View.GONE);
							canPbControllerAnimation = true;
						}
					})
					.animate();
			}
		}
	}
	
	private void HideLandPan(boolean checkPortrait) {
		if (!portrait_mode) {
			if (canPbControllerAnimation) {
				imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
				LOG(TypeDefine.LL.V, "imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
				if (rlPbController.isShown()) {
					// Cleared before the slide starts, so a second call during the animation
					// retries through poHandler instead of starting another slide.
					canPbControllerAnimation = false;

					if (checkPortrait)
						rlPlaybackStatus.setVisibility(View.GONE);
					HideLandPanWithAnimation(200);
				}
			} else {
				// an animation is still running, so try again later
				Message msg = new Message();
				// poHandler gets message 1 with checkPortrait in obj, 300 ms later.
				msg.what = 1;
				msg.obj = checkPortrait;
				poHandler.sendMessageDelayed(msg, 300L);
			}
		} else {
			rlPlaybackStatus.setVisibility(View.GONE);
			rlPbController.setVisibility(View.GONE);
		}
	}

	private void ShowLandPan(boolean keepShown) {
		// A hide delay of 5000 is used only in landscape when keepShown is false. Otherwise 0 is
		// passed.
		if (!portrait_mode && !keepShown)
			showPan(5000);
		else
			showPan(0);
	}

	public void _UpdateTextView(String text) {
		// Every _Update callback is ignored while the start animation runs. Work is posted to
		// m_handler instead of touching views here.
		if (StartAnimationFlag)
			return;
		
		Message msg = new Message();
		msg.what = 888;
		msg.obj = text;
		m_handler.sendMessage(msg);
	}
	
	public void _UpdateImage(Bitmap bmp, int ch) {
		if (StartAnimationFlag)
			return;
		
		// In single-channel mode the frame is kept in m_bmp. Otherwise only channels above 0 are
		// posted, and others are dropped.
		if (isSingleChannel) {
			m_bmp = bmp;
			m_handler.sendEmptyMessage(890);
		} else if (ch > 0 && !isSingleChannel) {
			Message msg = new Message();
			msg.what = 899;
			msg.arg1 = ch;
			msg.obj = bmp;
			m_handler.sendMessage(msg);
		} else {
			LOG(TypeDefine.LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + ch + " so pass!!!");
		}
	}
	
	public void _UpdateInitImageSize() {
		m_handler.sendEmptyMessage(895);
	}
	
	public void _UpdatePlayMode(int nCGIPBCurrentPlayMode) {
		LOG(TypeDefine.LL.V, "_UpdatePlayMode(): nCGIPBCurrentPlayMode = " + nCGIPBCurrentPlayMode);
		
		if (StartAnimationFlag)
			return;
		
		if (IsCGIPB) {
			CGIPBCurrentPlayMode = nCGIPBCurrentPlayMode;
			m_handler.sendEmptyMessage(891);
		}
	}
	
	public void _UpdateAudio(int Size, ByteBuffer AudioBuf) {
		if (StartAnimationFlag)
			return;
		
		try {
			if (!PlayAudioFlag) {
				mLiveAudio = new LiveAudio();
				
				if (!mLiveAudio.init(PBLibController.GetAudioSamplesPerSec(),
						             PBLibController.GetAudioBitsPerSample()))  {
					PelmetraLib.showToast(mContext, "Initial Audio failed!");
					finish();
					// The empty exception jumps to the catch below, so nothing is queued after
					// finish().
					throw new Exception("");
				}
				
				PlayAudioFlag = true;
			}
			
			// The duplicate has its own position, so reading Size bytes leaves the caller's buffer
			// position untouched.
			AudioByteBuf = AudioBuf.duplicate();
			AudioData[audio_add_index] = new byte[Size];
			
			AudioByteBuf.get(AudioData[audio_add_index], 0, Size);
			// The three slots are reused in turn, 0, 1, 2, 0, so a chunk is overwritten three
			// calls later.
			audio_add_index = (audio_add_index + 1) % 3;
			
			Message msg = new Message();
			// The message carries the chunk length in what, not a message code.
			msg.what = Size;
			
			handlerPBAudio.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void _PlayForwardEnd() {
		m_handler.sendEmptyMessage(1);
	}
	
	public void _CanShowAudio() {
		m_handler.sendEmptyMessage(1002);
	}
	
	public void _ErrNoRecordData() {
		m_handler.sendEmptyMessage(101);
	}
	
	public void _ErrNoHddSize() {
		m_handler.sendEmptyMessage(102);
	}
	
	public void _PlayRewindEnd() {
		m_handler.sendEmptyMessage(2);
	}
	
	public void _PlayDownloadEnd()
	{
		m_handler.sendEmptyMessage(1001);
	}
	
	// Returns the next free backup file index for the given name and channel, or -1 on failure.
	private int chkEagleEyesBackupDir(String chName) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			PelmetraLib.showToast(mContext, "No SD-Card.");
			return -1;
		}

		File file = new File(SDCardDir + "/HomeSysVideo");
		if (!file.exists()) file.mkdir();
		
		File file1 = null;
		// Cloud devices keep their files under their uuid, all others under SelectedIndex.
		if(o.IsCloud) file1 = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid);
		else file1 = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex);
		if (!file1.exists()) file1.mkdir();
		
		File file2 = null;
		if(o.IsCloud) file2 = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid + "/backup");
		else file2 = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex + "/backup");
		if (!file2.exists()) file2.mkdir();
		
		// The channel is appended to the name, e.g. "cam" on channel 3 becomes "cam_3_", so files
		// of other channels never match.
		String chNo = "_" + VideoChannel + "_";
		chName += chNo;

		String[] list = file2.list();
		
		int cntFile = 0;
		
		try {
			// When the backup folder cannot be listed, list is null and sorting throws, so the
			// method returns -1.
			Arrays.sort(list);
		} catch(Exception e) {
			return -1;
		}
		
		for (int i = 0; i < list.length; i++) {			
			// Only names ending in ".avc" that contain chName count. The number between chName and
			// ".avc" must equal the running count to raise it, so only an unbroken run from 0 is
			// counted: "cam_3_0.avc", "cam_3_1.avc" and "cam_3_3.avc" give 2.
			if(list[i].substring((list[i].length()) - 4, (list[i].length())).equals(".avc")) {		
				if(list[i].indexOf(chName) != -1) {
					String cntStr = list[i].replace(chName, "");
					cntStr = cntStr.replace(".avc", "");					
					int cnt = 0;
					
					try {
						cnt = Integer.parseInt(cntStr);
						if(cntFile == cnt)
							cntFile++;
					} catch (Exception e) {
						// A matching name whose remainder is not a number, seen while the count is
						// still 0, turns the result into -1.
						if(cntFile == 0) cntFile = -1;						
						LOG(TypeDefine.LL.E, "chkEagleEyesBackupDir e=" + e.toString());
					}						
				}
			}
		}
		
		return cntFile;
	}
}
