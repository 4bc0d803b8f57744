package com.brimelin.homesysvideo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.widget.DraggableGridViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;

public class LiveViewHd implements TypeDefine {
	public boolean [][] bNvrCutProgress;

	public DeviceList parent;
	public LiveViewHd_Live mLive;
	public LiveViewHdUI_Lib mUI;
	public int HD_GRID_NUM = 4;
	public int deviceId = 0;

	private boolean firstDrawFlag = true;
	public boolean [] SingleChEnable = new boolean[MAX_CH];
	public int SingleChNo = 0; 
	public boolean HW_DECODE = false;

	public boolean HideFlag = false;

	public boolean IsAnimating = false;
	public boolean DisConnFlag = false;
	public boolean PtzOn = false;
	public boolean ePTZ_On = false; //電子環景
	public int ScrollDownX = 0;
	public int ScrollDownY = 0;
	public int HotPointX = 0;
	public int HotPointY = 0;
	public int PanelWidth = 0;
	public int PanelHeight = 0;
	public int[] PtzBtnArr;
	private int ScreenHeight = 0;
	public boolean MultiCutShowFlag = false;
	public boolean SingleChShowFlag = false;
	public boolean AudioChShowFlag = false;
	public boolean PtzControlShowFlag = false;
	public boolean PtzSetupShowFlag = false;
	public boolean DevInfoFlag = false;
	private int FullSequenceCh = 0;
	private int PtzBtnKey = 0;
	public boolean NvrPtzSwipeForDPTZ = false;
	public boolean ScaleFullFlag = true;
	public int mResponseCode = 0; //HTTP 回應碼, 登入失敗時用來選擇錯誤訊息
	/**
	 * Upper bound for all per-channel arrays in this class.
	 */
	public static final int MAX_CH = 36;
	public boolean bVCover = false;
	public boolean[] bVCoverNVR = new boolean[MAX_CH];
	public boolean[] bVCover16Ch = new boolean[MAX_CH];
	public boolean bVLoss = false;
	public boolean[] bVLossNVR = new boolean[MAX_CH];
	public boolean[] bVLoss16Ch = new boolean[MAX_CH];
	public boolean bRecord = false;
	public int DvrDepCH = 1;
	public int[] LiveRec = new int[MAX_CH];
	public boolean CareLiveRecord = false;
	public boolean LiveRecApplyFlag = false; 
	public boolean LiveRecEdit = false;
	public int AudioDev = -1;	//audio 開啟的 deviceId
	public int[] HwDecodeSlotEn;
	public boolean AudioMaskMultiDevEdit = false;  
	public boolean AudioNvrCheckEdit = false; 
	public boolean AudioOnEnable = false; 
	public boolean SpeakerEnable = false;
	public boolean IPCamAudioOpen = false; 
	private final static int BC_DEFAULT       = 0;
	private final static int BC_MULTI_CUT     = 2;
	private final static int BC_SINGLE_CH     = 3;
	private final static int BC_AUDIO_CH      = 4;
	private final static int BC_PTZ_CONTROL   = 5;
	private final static int BC_PTZ_SETUP     = 6;
	private final static int BC_LIVE_RECCORD  = 7;

	private ImageButton ibMultiCut,ibSingleCh,ibFullSequence,ibAdvance,ibIVS,ibRuleEngine,
	ibPlayback,ibDevInfo,ibPtzControl,ibImgScale,ibSnapshot,ibRecorder,ibDisConnect;
	public ImageButton ibListHide;

	private LinearLayout llDevList;
	private ScrollView svSingleCh,svAudioCh;
	private KScrollView svPtzControl;
	public DraggableGridViewPager HdLiveBox;
	public RelativeLayout rlPtzSetupBar;
	private ArrayAdapter<String> mHdLiveBoxAdapter;
	public Bitmap m_bmp;

	private TextView tvTitleBar;
	private ImageView ivAnim,ivQuickPTZ,ivPadding,ivMicrophone,ivMicAnim;
	private Animation animWave;
	private LinearLayout llMultiCut;
	private ImageButton ib4CutGrid,ib9CutGrid,ib16CutGrid;
	private ImageButton ibMultiCut16Ch,ibMultiCut12Ch,ibMultiCut9Ch,ibMultiCut6Ch;
	private ImageButton ibAudioCh;
	private LinearLayout llIPCamAudio;
	private long[] tmpTimeMS;
	private int[] fCnt;

	Handler waitStartHdLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			final int uriPos = msg.what;
			// Pending retries are dropped once this slot's connection is closed, so a stale
			// message never starts a login.
			if(!mLive.bConn[uriPos])
				return;

			// Retries the same slot every 300 ms until the live layer is no longer busy.
			if(mLive.isBusy())  //忙碌中則 300ms 後重試
				waitStartHdLoginHandler.sendEmptyMessageDelayed(uriPos, 300);
			else 
				mLive.StartHdLive(uriPos);																													
		}
	};

	// Animator Handler
	private Handler ExpandAnimatorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the new list width in pixels; the height stays WRAP_CONTENT.
			llDevList.setLayoutParams(new LinearLayout.LayoutParams
					(msg.what, LinearLayout.LayoutParams.WRAP_CONTENT));					
			super.handleMessage(msg);
		}
	};

	private interface AnimCallback { //animation end to do 
		void onAminEnd(int btnGroup, int btnId);
	}
	private AnimCallback acb;
	private Handler checkScaleFullHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {									
			// Scale-to-full applies only while a single channel is shown.
			if(mLive.HD_SINGLE_CH > 0)
				mUI.SetSingleGridScaleFull(deviceId,ScaleFullFlag);								
			super.handleMessage(msg);
		};
	};

	Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 98:	// 復歸 TextView "Preset"
				setPresetBtn(-1);
				break;
			case 99:	// 將 AlarmOut 按鈕歸零並重 enable
				backAlarmOutDurationBtn();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(KScrollView scrollView, int x, int y, int oldx, int oldy) {
			// The setup panel is placed from the button's edge, so scrolling would leave it
			// misplaced. The flag is cleared first, and showPtzSetupPanel is then used as a
			// toggle.
			if(PtzBtnKey > 0 &&PtzSetupShowFlag){//由於 LL PtzSetup位置由edge決定, 只好先被隱藏起來
				PtzSetupShowFlag = false;
				showPtzSetupPanel(PtzBtnKey);	// call as toggle
			}				
		}
	};

	Handler liveRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int uriPos = msg.what;
			LOG(TypeDefine.LL.V, "handleMessage : " + uriPos);	
			if(ko.IsIndep) {
				// Independent servers record on their own. LiveRec is set by hand here instead of
				// going through clickLiveRecord.
				LiveRec[uriPos] = 3; //對於各別Server的Live錄影均逕自錄影，手工更新 LiveRec
				mLive.SetLiveRecord(uriPos, true);
			} else if (LiveRec[uriPos] > 0){
				LOG(TypeDefine.LL.V, "handleMessage LiveRec[" + uriPos + "] = " + LiveRec[uriPos]);
				clickLiveRecord();
			}
			updateLiveRecordBtn();
		}
	};
	Handler fullSequenceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(FullSequenceCh > 0 && mLive.HD_SINGLE_CH > 0) {
				// Wraps the sequence through channels 1..VideoChNum. With 4 channels, 4 resets to
				// 0 and the pre-increment below selects channel 1.
				if(FullSequenceCh + 1 > ko.VideoChNum)
					FullSequenceCh = 0;
				BtnToSetDVRCH(++FullSequenceCh);
				// Reschedules itself every pref_sequence_time seconds. The loop ends once
				// FullSequenceCh or HD_SINGLE_CH is 0.
				fullSequenceHandler.sendEmptyMessageDelayed(0,Integer.parseInt(PelmetraLib.pref_sequence_time)*1000);
			}
		}
	};

	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {

			try{
				int uriPos = msg.arg1;
				int ExCmd  = msg.arg2;
				LiveOO liveOO = getLiveOO(uriPos);

				switch (msg.what) {
				case 1002:
					// DvrDepCH keeps the last displayed channel, so the title and channel buttons
					// are redrawn only when it changes. Solo devices report subChannel; others
					// decode bVideoDispCH.
					if(!liveOO.IsIndep && !liveOO.IsDVR_OSD && !liveOO.IsOldMpeg4Dvr) {
						int dispCh = liveOO.IsDVR_Solo? mLive.mLiveLib.subChannel : PelmetraLib.getDisplayVideoCH(mLive.mLiveLib.bVideoDispCH);
						if(DvrDepCH != dispCh) {
							mUI.showChTitle(uriPos, 0, 0, dispCh, liveOO);



							if(SingleChShowFlag)
								mUI.displaySingleChButtonsEnable(ko.VideoChNum,dispCh);
						}
						DvrDepCH = dispCh;
					}
					// Keeps the highlighted single-channel button in step with the channel the
					// live layer is showing.
					if(SingleChShowFlag && SingleChNo != mLive.NVR_SINGLE_CH[deviceId]) {
						SingleChNo = mLive.NVR_SINGLE_CH[deviceId];
						mUI.displaySingleChButtonsEnable(ko.VideoChNum,SingleChNo);
					}					
					break;

				case 1006:
					// HD_SINGLE_CH is 1-based, so slot uriPos matches when it equals uriPos+1. Any
					// other slot clears the title.
					tvTitleBar.setText(mLive.HD_SINGLE_CH == uriPos+1 ? mLive.IPCamInfo : "");					
					break;
				case -4:
				case -3:
				case 0:
					break;										
				case 1007:
					mLive.AudioMuteOn = true;
					break;															
				case 1008:
					updateRecordBtn();
					break;
				case -1:
					LOG(TypeDefine.LL.E, "AVC_CALLBACK_LOGIN_FAIL(" + uriPos + ") mResponseCode=" + mResponseCode);
					
					int strId = 0;
					// Maps the HTTP status of the failed login to a message. Any other code leaves
					// strId at 0.
					if(mResponseCode==401)
						strId = R.string.msg_illegal_user;
					else if(mResponseCode==403)
						strId = R.string.msg_forbidden;
					else if(mResponseCode==404)
						strId = R.string.msg_video_fmt;
					else if(mResponseCode==503)
						strId = R.string.msg_too_many_user;					
					
					// Flag is set before reporting the failure for this slot.
					mLive.ManualFreeFlag[uriPos]= 1;					
					mLive.LiveRTSPConnectFail(uriPos,strId);
					break;

				case -2:
					// On this event the single-view region is restored and the audio owner
					// released before deciding to disconnect or re-login. Cloud NAT-T connections
					// of type 50 are disconnected instead of re-logged in.
					if(mLive.HD_SINGLE_CH > 0)
						clickGridBase(mLive.HD_CUT_BASE); //將原先單一 play 的 region 歸回原 live 狀態
					if(AudioDev == uriPos)
    					AudioDev = -1;
					if(liveOO!=null && liveOO.IsCloud && liveOO.NATT_EN && liveOO.NATT_CONNECT_OK_TYPE==50)
						clickDisConnMask(uriPos);
					else
						mLive.LiveStandByReLogin(uriPos);
					break;
                case 1009:
					mUI.showPtzControlBtn(2020);
					break;
                case 1012:
                	mUI.showPtzControlBtn(2009);
                	break;
                case 1024:
                	mUI.showPtzControlBtn(2030);
                	break;
                case 1023:
                	mLive.GetLoginInfo(uriPos);
                	break;
                case 1013:
					if(mLive.nattEvent[uriPos]==1) {
						LOG(TypeDefine.LL.V, "aaa handleMessage Time's up!!!! mLive.nattEvent[" + uriPos + "]=1");

						// bConnOK is cleared before disconnecting, so the timeout dialog appears
						// at most once per connection.
						if(mLive.bConnOK[uriPos]) { //確定使用者未登出,Stop it
							mLive.bConnOK[uriPos] = false;
							LOG(TypeDefine.LL.E, "aaa handleMessage Time's up!!!! DisConn it!!!!");
							clickDisConnMask(uriPos);
							LOG(TypeDefine.LL.E, "aaa handleMessage Time's up!!!! show dialog!");
							PelmetraLib.showAlarmDialog(parent,
									R.string.alert,	R.string.timesup);
						}
					}else if(mLive.nattEvent[uriPos]==2) {
						// One-shot per slot: the toast and zeroed quota display happen only on the
						// first quota-exhausted event.
						if(!mLive.showQuotaRunOutFlag[uriPos]) {
							mLive.showQuotaRunOutFlag[uriPos] = true;							
							liveOO.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0); //顯示用
							showToast(parent.getString(R.string.quotaRunOut));
						}						
					}else if(mLive.nattEvent[uriPos]==3) { 
						// One-shot per slot, like the quota flag above.
						if(!mLive.showUsingBuddyQuotaFlag[uriPos]) {
							mLive.showUsingBuddyQuotaFlag[uriPos] = true;
							PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.usingBuddyQ);						
						}
					}
					break;
                case 1015: // Time's up!!
					LOG(TypeDefine.LL.V, "ddd handleMessage Time's up!!!! mLive.bConnOK[" + uriPos + "]=" + mLive.bConnOK[uriPos]);
					if(mLive.bConnOK[uriPos]){
						LOG(TypeDefine.LL.E, "ddd handleMessage Time's up!!!! mLive.bConnOK[" + uriPos + "]=" + mLive.bConnOK[uriPos]);
						PelmetraLib.showAlarmDialog(parent, 
								R.string.alert,	R.string.timesup);

						clickDisConnMask(uriPos);

						mLive.bConnOK[uriPos] = false;
					}
					break;
                case 1016:
					String strInMin = PelmetraLib.ReplaceString(parent.getString(R.string.quotaWillRunOut),//put a %time%
							"%time%",parent.getString(R.string.quota60min));
					PelmetraLib.showAlertDialogOK(parent,
							parent.getString(R.string.alert),
							strInMin);
					break;
                case 1017:
					String strInMin30 = PelmetraLib.ReplaceString(parent.getString(R.string.quotaWillRunOut),					
							"%time%",parent.getString(R.string.quota30min));					
					PelmetraLib.showAlertDialogOK(parent,
							parent.getString(R.string.alert),
							strInMin30);
					break;
                case 1018:
					String strInMin05 = PelmetraLib.ReplaceString(parent.getString(R.string.quotaWillRunOut),
							"%time%",parent.getString(R.string.quota05min));
					PelmetraLib.showAlertDialogOK(parent,
							parent.getString(R.string.alert),
							strInMin05);
					break;					
                case 1019:
					PelmetraLib.showAlertDialogOK(parent,R.string.alert,R.string.quotaWillRunDown);
					break;										
                case 1010:
					break;									
				case 2001:
					PelmetraLib.showToast(parent,
							parent.getString(R.string.snapshot) + mLive.eessStr);
					break;
				case 2002:
					PelmetraLib.showToast(parent,
							R.string.snapshotFailed,liveOO);
					break;						
				case 1000:
					LiveInfoOO streamInfo = new LiveInfoOO();										
					// Adds a suffix such as " (CH3)" only for non-IP-camera devices with a
					// selected channel.
					String strChTitle = !liveOO.IsIPCam && mLive.NVR_SINGLE_CH[uriPos] != 0?
							" (CH" + mLive.NVR_SINGLE_CH[uriPos] + ")" : "";
					streamInfo.tvStreamInfoTitle = liveOO.Title + strChTitle;
					streamInfo.tvStreamInfoIP = liveOO.URI_TITLE;
					streamInfo.trCloudConnType = liveOO.IsCloud && (!liveOO.NATT_EN || liveOO.NATT_CONNECT_OK_TYPE==48);
					streamInfo.trCloudRemainTime = liveOO.IsCloud &&
							(liveOO.co.IsBuddy || liveOO.NATT_EN && liveOO.NATT_CONNECT_OK_TYPE==50);
					streamInfo.trCloudRemainQuota = liveOO.IsCloud && liveOO.NATT_EN && liveOO.NATT_CONNECT_OK_TYPE==50;
					streamInfo.trStreamInfoIP = !liveOO.IsCloud;
					streamInfo.trStreamInfoReso = (!liveOO.IsCloud && (mLive.NVR_SINGLE_CH[uriPos] > 0))? true : false;
					// When not connected, only the row visibility flags are set and the detail
					// fields stay empty.
					if(mLive.bConnOK[uriPos]) {
						streamInfo.tvStreamInfoVers = liveOO.FwVersion;
						streamInfo.tvStreamInfoReso = mLive.LibBmpWidth[uriPos][ExCmd] + " x " + mLive.LibBmpHeight[uriPos][ExCmd];
						streamInfo.tvStreamInfoQual = mLive.getQualityStr(uriPos);
						streamInfo.tvStreamInfoAudio = mLive.getAudioStr(liveOO);
						streamInfo.tvStreamInfoTime = mLive.infoServerTime[uriPos];
						streamInfo.tvStreamInfoUser = mLive.infoOnlineUser[uriPos] + "";
						// fCnt counts these messages per slot. Only every 30th message fills in
						// the rate; the others leave tvStreamInfoRate unset on the new LiveInfoOO.
						if(fCnt[uriPos] % 30 == 0) {
							long newTmpTime = System.currentTimeMillis();
							// Rate is recomputed once per 30 messages: 30 frames over the elapsed
							// milliseconds, times 1000. For example, 30 frames in 1500 ms gives
							// 30000 / 1500 = 20 fps. Results above 30 are shown as 30.
							int fps = 30000 / (int)(newTmpTime - tmpTimeMS[uriPos]);
							tmpTimeMS[uriPos] = newTmpTime;
							streamInfo.tvStreamInfoRate = (fps>30?30:fps) + "";
						}
						fCnt[uriPos]++;
						if(liveOO.IsCloud) {
							streamInfo.tvCloudRemainTime  = liveOO.CloudRemainTime;
							// Remaining quota applies only to NAT-T type 50, matching
							// trCloudRemainQuota above.
							if(liveOO.NATT_CONNECT_OK_TYPE==50)  
								streamInfo.tvCloudRemainQuota  = liveOO.CloudRemainQuota;
						}						
					}
					mUI.ShowDevInfo(uriPos,streamInfo);
					break;					
				}
			}catch(RuntimeException e){
				PelmetraLib.ELog(parent,"myMessageHandler()",e);
			}catch(Exception e){
				PelmetraLib.ELog(parent,"myMessageHandler()",e);
			}
			super.handleMessage(msg);			
		}
	};
	
	public LiveOO ko;
	private View.OnTouchListener touchMicrophone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			// Push-to-talk: audio is sent only while the button is held.
			case MotionEvent.ACTION_DOWN:
				ivMicrophone.setVisibility(View.GONE);
				ivMicAnim.setVisibility(View.VISIBLE);
				((AnimationDrawable)ivMicAnim.getDrawable()).start();
				mLive.setLiveMicrophoneSending(true);
				return true;
			// CANCEL is handled like UP so sending stops if the gesture is taken over by a parent
			// view.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				ivMicAnim.setVisibility(View.GONE);
				ivMicrophone.setVisibility(View.VISIBLE);
				mLive.setLiveMicrophoneSending(false);
				return true;
			}
			// Every event is consumed so this view keeps receiving the matching UP or CANCEL.
			return true;
		}
	};
	
	public Handler handlerTurnOffMic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Switches the microphone off and refreshes the IP camera audio buttons to match.
			mLive.setMicrophone(false);
			SpeakerEnable = false;
			displayIPCamAudioButtons();
		}
	};
	
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean [] EZumRecover;
	public boolean [] EZumShowOn;
	public LiveTouchQuickPTZ myQuickPTZ;
}
