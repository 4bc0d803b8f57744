/*
 * Drives an HD live screen: a paged, draggable grid of device tiles, where tapping a connected
 * tile zooms it to a single view. In single view, multichannel devices switch between multi-cut
 * pages and single channels, and toolbar panels open over the picture. Streaming and connection
 * work go to mLive and widget drawing to mUI, and results come back as messages to main-thread
 * Handlers. The shared mode state is mLive.HD_SINGLE_CH (the 1-based tile in single view, 0 in
 * grid view), deviceId and ko for the focused tile, and the per-device NVR_CUT_BASE, NVR_CUT_PANEL
 * and NVR_SINGLE_CH arrays. Panels open through startAnimationBC, whose end callback flips the
 * panel's flag, and checkPanels first closes the other panels.
 */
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
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.SeekBar;
import java.util.Map;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * DefaultBBarBtnDispArr and the LL log levels used below are not declared here, so they come from
 * TypeDefine. The constructor casts its context to DeviceList, so it can only be built by that
 * screen.
 */
public class LiveViewHd implements TypeDefine {
    /**
     * Indexed as [devId][tile index].
     */
    // 細分鏡頭 連線中
	public boolean [][] bNvrCutProgress;			/// multi-channel connecting flag

	public DeviceList parent;				/// reference of the object of the DeviceList
	public LiveViewHd_Live mLive;
	public LiveViewHdUI_Lib mUI;
	/**
	 * Replaced in the constructor by 16 or 4 depending on the plus-version flag. Every per-grid
	 * array here and in mLive is sized from it.
	 */
	public int HD_GRID_NUM = 4;
	/**
	 * Zero-based grid index of the tile shown in single view. It is set in clickGrid together with
	 * ko, so mLive.HD_SINGLE_CH equals deviceId + 1 while single view is open.
	 */
	public int deviceId = 0; //目前所在的device ID

	/**
	 * Set to true by getPanelSize and clickImgScale. DrawBitmapNvrCh clears it after calling
	 * initImageSize on the first single-view frame. LiveRecordSetCh will not start a recording on
	 * a non-independent device while it is still true.
	 */
	private boolean firstDrawFlag = true;
	/**
	 * Indexed by 1-based channel, so slot 0 is never written and the array has MAX_CH + 1 entries.
	 * updateSingleChEnable fills slots 1..VideoChNum: a channel is enabled when it has neither
	 * video loss nor an enforced cover.
	 */
	public boolean [] SingleChEnable = new boolean[MAX_CH + 1];
	public int SingleChNo = 0; 
	public boolean HW_DECODE = false;

	public boolean HideFlag = false;

	/**
	 * While true, drawBitmap drops every incoming frame. EndNvrMoveAnimation clears it, and so
	 * does the end of the single-channel flip animation.
	 */
	public boolean IsAnimating = false;
	/**
	 * Grid-view disconnect mode. While it is on, a tap on a tile mask logs that device out instead
	 * of moving the audio to it. updateUIBtns turns it off once no device is connected.
	 */
	public boolean DisConnFlag = false;
    // 開啟/關閉NVR遙控器
	public boolean PtzOn = false;
	public boolean ePTZ_On = false; //電子環景
	public int ScrollDownX = 0;
	public int ScrollDownY = 0;
	/**
	 * Touch point stored by the quick-PTZ zoom-max callback just before the zoom command is sent.
	 */
	public int HotPointX = 0;
	public int HotPointY = 0;
	/**
	 * Pager size captured by getPanelSize, which runs 500 ms after construction, after list slides
	 * and after view switches.
	 */
	public int PanelWidth = 0;
	public int PanelHeight = 0;
	/**
	 * Ids of the buttons that the PTZ control panel builds. When it is null or empty,
	 * initPtzControlPanel shows nothing, and checkPtzControlBtns leaves the PTZ button disabled.
	 */
	public int[] PtzBtnArr;
	/**
	 * Screen height in pixels, read once in getScreenSize. tuneEZumSetupPanel uses it to keep the
	 * E-Zum bar on screen.
	 */
	private int ScreenHeight = 0;
	public boolean MultiCutShowFlag = false;		/// show flag of multi-channel panel
	public boolean SingleChShowFlag = false;	    /// show flag of single channel panel
    // <NVR Audio>
	public boolean AudioChShowFlag = false;	    /// show flag of audio channel panel
    // </NVR Audio>
	public boolean PtzControlShowFlag = false;	/// show flag of PTZ Control panel
	public boolean PtzSetupShowFlag = false;		/// show flag of PTZ setup panel
	public boolean DevInfoFlag = false;
	/**
	 * Zero means no channel sequence is running. Otherwise it holds the channel last shown by
	 * fullSequenceHandler, which keeps reposting itself only while this is above zero.
	 */
	private int FullSequenceCh = 0;				/// set full-screen channel
	/**
	 * Id of the PTZ setup button whose bar is open, or 0. showPtzSetupAnim and the scroll listener
	 * use it to close that bar before another one opens.
	 */
	private int PtzBtnKey = 0;
	/**
	 * True when DPTZ was the only reason swipe was turned on for an NVR channel. Turning DPTZ off
	 * then also turns swipe off and disables its button.
	 */
	public boolean NvrPtzSwipeForDPTZ = false;
	/**
	 * In single view, true draws the frame with MATRIX scaling and false with FIT_CENTER; see
	 * DrawBitmapNvrCh.
	 */
	public boolean ScaleFullFlag = true;    // 全螢幕
	public int mResponseCode = 0; //HTTP 回應碼, 登入失敗時用來選擇錯誤訊息
	/**
	 * Upper bound on channels per device. The channel buttons, the audio buttons and the
	 * per-channel arrays all stop at 36.
	 */
	public static final int MAX_CH = 36;
	public boolean bVCover = false;
	public boolean[] bVCoverNVR = new boolean[MAX_CH];
	public boolean[] bVCover16Ch = new boolean[MAX_CH];
	public boolean bVLoss = false;
	public boolean[] bVLossNVR = new boolean[MAX_CH];
	public boolean[] bVLoss16Ch = new boolean[MAX_CH];
	/**
	 * Manual-record toggle sent to the device by SetRecord. updateRecordBtn paints it red when on.
	 */
	public boolean bRecord = false;
    // NVR config
	public int DvrDepCH = 1;
    // <NVR Live Record>
	public int[] LiveRec = new int[MAX_CH];    // 網路錄影
	/**
	 * Set on the first record tap. Afterwards each draw updates the recording icons, and
	 * clickGridBase stops every recording when the grid layout changes.
	 */
	public boolean CareLiveRecord = false;
	public boolean LiveRecApplyFlag = false; 
	/**
	 * True while the cut view shows per-channel record check icons instead of recording one
	 * channel directly.
	 */
	public boolean LiveRecEdit = false;
    // AudioDev / deviceId
	public int AudioDev = -1;	//audio 開啟的 deviceId
	/**
	 * Sized HD_GRID_NUM * 36 in initHdParams, one slot per channel of every grid.
	 */
	public int[] HwDecodeSlotEn;
	/**
	 * Grid-view audio selection mode. Tiles with audio show a mask, and tapping one moves playback
	 * to that device through clickAudioCheckMask.
	 */
	public boolean AudioMaskMultiDevEdit = false;  
	public boolean AudioNvrCheckEdit = false; 
	public boolean AudioOnEnable = false; 
	public boolean SpeakerEnable = false;
	/**
	 * Whether the IP camera stream audio is on. The audio animation callback only sends a toggle
	 * when this differs from the new panel state.
	 */
	public boolean IPCamAudioOpen = false; 
	/**
	 * These values match the btnIndex literals passed to startAnimationBC (2 to 6) and the panel
	 * numbers given to checkPanels, where 7 stands for the live-record edit mode.
	 */
	private final static int BC_DEFAULT       = 0;
	private final static int BC_MULTI_CUT     = 2;
	private final static int BC_SINGLE_CH     = 3;
	private final static int BC_AUDIO_CH      = 4;
	private final static int BC_PTZ_CONTROL   = 5;
	private final static int BC_PTZ_SETUP     = 6;
	private final static int BC_LIVE_RECCORD  = 7;

	/// snapshot button
	/// recorder button
	/// multi-cut button
	/// single channel button
	/// playback button
	/// device information button
	/// advance button
	/// PTZ Control button
	/// use to full-screen
	/// disconnect button
	private ImageButton ibMultiCut,ibSingleCh,ibFullSequence,ibAdvance,ibIVS,ibRuleEngine,
	ibPlayback,ibDevInfo,ibPtzControl,ibImgScale,ibSnapshot,ibRecorder,ibDisConnect;			/// image scaling button
	public ImageButton ibListHide;	        /// use to show or hide list view

	/**
	 * Its width is animated step by step by ExpandAnimatorHandler when the list is shown or
	 * hidden.
	 */
	private LinearLayout llDevList;	/// device list which contents in the HD Fragment LinearLayout
	private ScrollView svSingleCh,svAudioCh;
	private KScrollView svPtzControl;
	public DraggableGridViewPager HdLiveBox;
	public RelativeLayout rlPtzSetupBar;
	/**
	 * Holds "Grid0".."GridN" strings. Their order is the on-screen order after drags, so the
	 * number in an item, not its position, is the grid index.
	 */
	private ArrayAdapter<String> mHdLiveBoxAdapter;
	public Bitmap m_bmp;

	private TextView tvTitleBar;
	//--------------------------------------------------------------------------------------
	/// Declarations
	/// quick PTZ button
	private ImageView ivAnim,ivQuickPTZ,ivPadding,ivMicrophone,ivMicAnim;			/// to set padding view depend on image scaling
	/**
	 * Loaded once in initUI and played on a tile when a login starts or when an unconnected tile
	 * is tapped.
	 */
	private Animation animWave;
	private LinearLayout llMultiCut;
	private ImageButton ib4CutGrid,ib9CutGrid,ib16CutGrid;
	private ImageButton ibMultiCut16Ch,ibMultiCut12Ch,ibMultiCut9Ch,ibMultiCut6Ch;
	private ImageButton ibAudioCh;			/// audio channel button
	private LinearLayout llIPCamAudio;
	/**
	 * Per-grid timestamp and frame counter used by message 1000 to estimate frames per second
	 * every 30 messages.
	 */
	private long[] tmpTimeMS;
	private int[] fCnt;

	/**
	 * msg.what is the grid index. While mLive is busy the message reposts itself every 300 ms. If
	 * bConn was cleared in the meantime, for example by a logout, the pending login is dropped.
	 */
	Handler waitStartHdLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			final int uriPos = msg.what;
			if(!mLive.bConn[uriPos])
				return;

			if(mLive.isBusy())  //忙碌中則 300ms 後重試
				waitStartHdLoginHandler.sendEmptyMessageDelayed(uriPos, 300);
			else 
				mLive.StartHdLive(uriPos);																													
		}
	};

	// Animator Handler
            // msg.what is the list width sent by clickListHide's slide loop.
	private Handler ExpandAnimatorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Views may only be changed on the main thread, and clickListHide's slide loop runs on
			// a worker thread, so each width step is sent here as a message.
			llDevList.setLayoutParams(new LinearLayout.LayoutParams
					(msg.what, LinearLayout.LayoutParams.WRAP_CONTENT));					
			super.handleMessage(msg);
		}
	};

	/// called when a panel animation ends
    //  -  -  -  -  -  -  -  -  -  -  -  -  -
	private interface AnimCallback { //animation end to do 
		/**
		 * btnGroup is the panel number given to startAnimationBC, and btnId is the PTZ setup
		 * button id, which only group 6 uses.
		 */
		void onAminEnd(int btnGroup, int btnId);
	}
	/**
	 * Assigned in initUI. startAnimationBC calls it when an animation ends, so no panel animation
	 * may start before initUI has run.
	 */
	private AnimCallback acb;
	/**
	 * Posted 500 ms after the device list slide ends. It reapplies the scale mode to the
	 * single-view tile because the pager width has changed.
	 */
	private Handler checkScaleFullHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {									
			if(mLive.HD_SINGLE_CH > 0)
				mUI.SetSingleGridScaleFull(deviceId,ScaleFullFlag);								
			super.handleMessage(msg);
		};
	};

	/**
	 * Message 98 is posted by clearAllPresetBtn and message 99 by testClearAlarmout. Each poster
	 * removes the pending copy first, so only the latest timer fires.
	 */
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

	/**
	 * Scrolling the PTZ button list moves the button that the setup bar is aligned to. The
	 * listener closes the bar: clearing the flag makes showPtzSetupPanel hide it and reset
	 * PtzBtnKey to 0.
	 */
	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(KScrollView scrollView, int x, int y, int oldx, int oldy) {
			if(PtzBtnKey > 0 &&PtzSetupShowFlag){//由於 LL PtzSetup位置由edge決定, 只好先被隱藏起來
				PtzSetupShowFlag = false;
				showPtzSetupPanel(PtzBtnKey);	// call as toggle
			}				
		}
	};

	/**
	 * msg.what is the 0-based channel scheduled by LiveRecordSetCh. For independent devices the
	 * recording is stopped here directly. For others clickLiveRecord runs again, which stops
	 * channel 0 because its LiveRec entry is still above 0. The button is then repainted.
	 */
	Handler liveRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int uriPos = msg.what;
			LOG(TypeDefine.LL.V, "handleMessage : " + uriPos);	
			if(ko.IsIndep) {
				LiveRec[uriPos] = 3; //對於各別Server的Live錄影均逕自錄影，手工更新 LiveRec
				mLive.SetLiveRecord(uriPos, true);
			} else if (LiveRec[uriPos] > 0){
				LOG(TypeDefine.LL.V, "handleMessage LiveRec[" + uriPos + "] = " + LiveRec[uriPos]);
				clickLiveRecord();
			}
			updateLiveRecordBtn();
		}
	};
	/**
	 * Advances one channel and wraps after the last one. For example, with VideoChNum 4 and
	 * FullSequenceCh 4, 4 + 1 > 4 resets it to 0 and ++ shows channel 1. The message reposts
	 * itself every pref_sequence_time seconds and stops once FullSequenceCh is 0 or grid view is
	 * back.
	 */
	Handler fullSequenceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(FullSequenceCh > 0 && mLive.HD_SINGLE_CH > 0) {
				if(FullSequenceCh + 1 > ko.VideoChNum)
					FullSequenceCh = 0;
				BtnToSetDVRCH(++FullSequenceCh);
				fullSequenceHandler.sendEmptyMessageDelayed(0,Integer.parseInt(PelmetraLib.pref_sequence_time)*1000);
			}
		}
	};

	/**
	 * arg1 is the grid index, arg2 an extra index used by message 1000, and what is the event
	 * code. An exception from any case is logged instead of escaping the main looper.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {

			try{
				int uriPos = msg.arg1;
				int ExCmd  = msg.arg2;
				LiveOO liveOO = getLiveOO(uriPos);

				switch (msg.what) {
				case 1002:
					// Only devices whose displayed channel is reported by the stream library are
					// handled. Solo devices use subChannel, others decode bVideoDispCH. The title
					// and the single-channel buttons are redrawn only when the channel has
					// changed.
					if(!liveOO.IsIndep && !liveOO.IsDVR_OSD && !liveOO.IsOldMpeg4Dvr) {
						int dispCh = liveOO.IsDVR_Solo? mLive.mLiveLib.subChannel : PelmetraLib.getDisplayVideoCH(mLive.mLiveLib.bVideoDispCH);
						if(DvrDepCH != dispCh) {
							mUI.showChTitle(uriPos, 0, 0, dispCh, liveOO);



							if(SingleChShowFlag)
								mUI.displaySingleChButtonsEnable(ko.VideoChNum,dispCh);
						}
						DvrDepCH = dispCh;
					}
					// For other devices, keeps the highlighted single-channel button in step with
					// NVR_SINGLE_CH while the panel is open.
					if(SingleChShowFlag && SingleChNo != mLive.NVR_SINGLE_CH[deviceId]) {
						SingleChNo = mLive.NVR_SINGLE_CH[deviceId];
						mUI.displaySingleChButtonsEnable(ko.VideoChNum,SingleChNo);
					}					
					break;

				case 1006:
					// HD_SINGLE_CH is 1-based, so the device info text only appears when the
					// message comes from the tile currently in single view.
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
					
					// Codes 401, 403, 404 and 503 pick a specific message. Any other code leaves
					// strId at 0 before the failure is handed to LiveRTSPConnectFail.
					int strId = 0;
					if(mResponseCode==401)
						strId = R.string.msg_illegal_user;
					else if(mResponseCode==403)
						strId = R.string.msg_forbidden;
					else if(mResponseCode==404)
						strId = R.string.msg_video_fmt;
					else if(mResponseCode==503)
						strId = R.string.msg_too_many_user;					
					
					mLive.ManualFreeFlag[uriPos]= 1;					
					mLive.LiveRTSPConnectFail(uriPos,strId);
					break;

				case -2:
					// The lost device may be the one in single view, so the grid is restored and
					// audio ownership released first. Relay-connected cloud devices (type 50) are
					// logged out, and all others go to stand-by relogin.
					if(mLive.HD_SINGLE_CH > 0)
						clickGridBase(mLive.HD_CUT_BASE); //將原先單一 play 的 region 歸回原 live 狀態
					if(AudioDev == uriPos)
    					AudioDev = -1;
					if(liveOO!=null && liveOO.IsCloud && liveOO.NATT_EN && liveOO.NATT_CONNECT_OK_TYPE==50)
						clickDisConnMask(uriPos);
					else
						mLive.LiveStandByReLogin(uriPos);
					break;
                // These three codes only redraw one PTZ control button each: 2020, 2009 and 2030,
                // the ePTZ, digital PTZ and frame rate buttons.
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
					// nattEvent 1 is a time-up: bConnOK is cleared before the logout, so a
					// repeated message does nothing. Values 2 and 3 each show their notice once
					// per device, guarded by the showQuotaRunOutFlag and showUsingBuddyQuotaFlag
					// arrays.
					if(mLive.nattEvent[uriPos]==1) {
						LOG(TypeDefine.LL.V, "aaa handleMessage Time's up!!!! mLive.nattEvent[" + uriPos + "]=1");

						if(mLive.bConnOK[uriPos]) { //確定使用者未登出,Stop it
							mLive.bConnOK[uriPos] = false;
							LOG(TypeDefine.LL.E, "aaa handleMessage Time's up!!!! DisConn it!!!!");
							clickDisConnMask(uriPos);
							LOG(TypeDefine.LL.E, "aaa handleMessage Time's up!!!! show dialog!");
							PelmetraLib.showAlarmDialog(parent,
									R.string.alert,	R.string.timesup);
						}
					}else if(mLive.nattEvent[uriPos]==2) {
						if(!mLive.showQuotaRunOutFlag[uriPos]) {
							mLive.showQuotaRunOutFlag[uriPos] = true;							
							liveOO.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0); //顯示用
							showToast(parent.getString(R.string.quotaRunOut));
						}						
					}else if(mLive.nattEvent[uriPos]==3) { 
						if(!mLive.showUsingBuddyQuotaFlag[uriPos]) {
							mLive.showUsingBuddyQuotaFlag[uriPos] = true;
							PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.usingBuddyQ);						
						}
					}
					break;
                case 1015: // Time's up!!
					LOG(TypeDefine.LL.V, "ddd handleMessage Time's up!!!! mLive.bConnOK[" + uriPos + "]=" + mLive.bConnOK[uriPos]);
					// Time-up check guarded by bConnOK, so a device already logged out gets no
					// second dialog.
					if(mLive.bConnOK[uriPos]){
						LOG(TypeDefine.LL.E, "ddd handleMessage Time's up!!!! mLive.bConnOK[" + uriPos + "]=" + mLive.bConnOK[uriPos]);
						PelmetraLib.showAlarmDialog(parent, 
								R.string.alert,	R.string.timesup);

						clickDisConnMask(uriPos);

						mLive.bConnOK[uriPos] = false;
					}
					break;
                case 1016:
					// Messages 1016, 1017 and 1018 show the same warning with %time% replaced by
					// the 60, 30 or 5 minute string.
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
					// Builds the device info overlay. The tr fields choose which rows appear:
					// cloud rows depend on the connect type (48 or 50) and the IP row on the
					// device not being cloud. The tv fields are only filled while the device is
					// connected.
					LiveInfoOO streamInfo = new LiveInfoOO();										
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
					if(mLive.bConnOK[uriPos]) {
						streamInfo.tvStreamInfoVers = liveOO.FwVersion;
						streamInfo.tvStreamInfoReso = mLive.LibBmpWidth[uriPos][ExCmd] + " x " + mLive.LibBmpHeight[uriPos][ExCmd];
						streamInfo.tvStreamInfoQual = mLive.getQualityStr(uriPos);
						streamInfo.tvStreamInfoAudio = mLive.getAudioStr(liveOO);
						streamInfo.tvStreamInfoTime = mLive.infoServerTime[uriPos];
						streamInfo.tvStreamInfoUser = mLive.infoOnlineUser[uriPos] + "";
						// Every 30th message the rate is 30 frames over the elapsed time, capped
						// at 30. For example, 30 messages in 1500 ms give 30000 / 1500 = 20. Other
						// messages leave tvStreamInfoRate unset.
						if(fCnt[uriPos] % 30 == 0) {
							long newTmpTime = System.currentTimeMillis();
							int fps = 30000 / (int)(newTmpTime - tmpTimeMS[uriPos]);
							tmpTimeMS[uriPos] = newTmpTime;
							streamInfo.tvStreamInfoRate = (fps>30?30:fps) + "";
						}
						fCnt[uriPos]++;
						if(liveOO.IsCloud) {
							streamInfo.tvCloudRemainTime  = liveOO.CloudRemainTime;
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
	
	public LiveOO ko;				/// current connect camera attribute object
	/**
	 * Push to talk: pressing starts sending microphone audio and its animation, and lifting or
	 * cancelling stops both. Every touch is consumed.
	 */
	private View.OnTouchListener touchMicrophone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				ivMicrophone.setVisibility(View.GONE);
				ivMicAnim.setVisibility(View.VISIBLE);
				((AnimationDrawable)ivMicAnim.getDrawable()).start();
				mLive.setLiveMicrophoneSending(true);
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				ivMicAnim.setVisibility(View.GONE);
				ivMicrophone.setVisibility(View.VISIBLE);
				mLive.setLiveMicrophoneSending(false);
				return true;
			}
			return true;
		}
	};
	
	/**
	 * Turns the IP camera microphone off from a message and repaints the audio buttons to match.
	 */
	public Handler handlerTurnOffMic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLive.setMicrophone(false);
			SpeakerEnable = false;
			displayIPCamAudioButtons();
		}
	};
	
	/**
	 * Map from channel number string to a map from E-Zum code to its value before the first edit.
	 * It is static, so all instances share it, and initPtzBtnArr replaces it on every channel or
	 * tile change.
	 */
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	/**
	 * Both arrays are indexed by 1-based channel and sized VideoChNum + 1 in initPtzBtnArr.
	 */
	public boolean [] EZumRecover; //for title name modify to recover
	public boolean [] EZumShowOn;
	public LiveTouchQuickPTZ myQuickPTZ;

// HD live view: a draggable grid of device views with their control panels.
	public LiveViewHdUI_TV mTV;
	/**
	 * Key is the grid index. Entries are added by addGridOO and removed by removeGridOO.
	 */
	private HashMap<Integer, LiveOO> myGridOO;	///Grid index / device object
	/**
	 * Filled lazily by the adapter's getView, so an entry stays null until that tile's view has
	 * been built.
	 */
	public View[] myGridView;

	/// handler
	public Handler handlerDrawBitmap=new Handler(){
	    	@Override
	    	public void handleMessage(Message msg){
	    	    drawBitmap(msg.what,msg.arg1,msg.arg2);
		    }
	};




	/**
	 * Measures the pager after a delay, once layout has given it its final size.
	 */
	private Handler getPanelSizeHandler=new Handler(){
        @Override
	    public void handleMessage(Message msg){
	        getPanelSize();
	        super.handleMessage(msg);
	    }
	};

	

	/**
	 * mLive and mUI must exist before initUI, which attaches mUI.touchQuickPTZ and panel
	 * listeners. The final clickGridBase(4) sets the starting 2x2 layout, page panel 41 and cut
	 * base 4, and passes the plus-version guard on any build.
	 */
	public LiveViewHd(Context context)
	{
		LOG(TypeDefine.LL.V,"DeviceList_Hd create()");
		parent=(DeviceList)context;
		HD_GRID_NUM=(EagleEyes.IsPlusVersion) ? 16 : 4;
		myGridView=new View[HD_GRID_NUM];
		myGridOO=new HashMap<Integer, LiveOO>();
		mLive=new LiveViewHd_Live(parent,this,HD_GRID_NUM);
		mUI=new LiveViewHdUI_Lib(parent,this);
		mTV=new LiveViewHdUI_TV(parent,this);
		initHdParams();
		initUI();
		if(DeviceList.TV_DEVICE) mTV.PrepareUI();
		updateUIBtns();
		getScreenSize();
		clickGridBase(4);	///set default grid
 	}
	
	
	
	private void LOG(TypeDefine.LL level,String msg){
		PelmetraLib.LOG(level,"HdGrid",msg);
	}
	
	
	
	private void initHdParams()
	{
		// Every device is given room for 36 channels, the largest count the channel buttons
		// support.
		HwDecodeSlotEn=new int[HD_GRID_NUM*36];
		bNvrCutProgress=new boolean[HD_GRID_NUM][36];
		fCnt=new int[HD_GRID_NUM];
		tmpTimeMS=new long[HD_GRID_NUM];
	}
	
	
	
	/**
     * connect camera
     * @param   oo: camera object.
     * @return  connecting result.
     */
	public int HdLogin(LiveOO oo)
	{
		// Returns 0 when the login is refused (null object, grid full, no free slot), 2 when the
		// device is already live and 1 once a login has started. A stand-by device gets its old
		// slot back from addGridOO and logs in again there.
		if(oo==null){
			showToast("unknow error: object is null!");
			return 0;
		}
		
		// containsValue lets a device already placed in the grid through even when all slots are
		// taken, so a stand-by device can reconnect.
		if(myGridOO.size()>=HD_GRID_NUM && !myGridOO.containsValue(oo)){
			showToast(String.format(parent.getString(R.string.msg_over_max_count),HD_GRID_NUM));
			return 0;
		}
		
		oo.CheckLoginInfo=false;
		
		int idx=addGridOO(oo);
		
		if(idx<0) return 2;	///devices had been connected
		
		if(idx>=HD_GRID_NUM){
			showToast("devices overflow!");
			return 0;
		}
				
		// Single view is left first so the newly loading tile is visible in the grid.
		if(mLive.HD_SINGLE_CH>0) clickGridBase(mLive.HD_CUT_BASE);
		
		myGridView[idx].startAnimation(animWave);
		mUI.SetGridLoading(idx,true);
		
		// bConn is set before the retry is queued because waitStartHdLoginHandler gives up as soon
		// as it finds it cleared.
		if(mLive.isBusy()){
			mLive.bConn[idx]=true;
			waitStartHdLoginHandler.sendEmptyMessageDelayed(idx,300);
		}else{
			mLive.StartHdLive(idx);
		}
		
		
		return 1;
	}
	
	
	
	/**
     * login and play camera video on live view functions.
     * @param   oo: camera object.
     * @return  none.
     */
	public void HdPushToLiveLogin(LiveOO oo)
	{
		int result=HdLogin(oo);
		
		// For a device that is already connected, its grid is found by object or MAC among the
		// connected slots and zoomed into. If nothing matches, grid 0 is used.
		if(result==2){ ///already connected
			int idx=0;
			
			for(int i=0;i<36;i++){
				if(mLive.bConn[i]){
					LiveOO mOO=myGridOO.get(i);
					
					if(oo.equals(mOO)||oo.MAC.equals(mOO.MAC)){
						idx=i;
						break;
					}
				}
			}
			
			clickGridByDevId(idx);
		}
	}
	
	
	
	/**
     * click grid specified by device id.
     * @param   deviceId: device identification.
     * @return  none.
     */
	public void clickGridByDevId(int deviceId)
	{
		// Drags reorder the adapter, so the adapter position is found by matching "Grid" + index.
		// When several items match, the last one wins, and when none match, position 0 is used.
		int idx=0;
		
		for(int i=0;i<mHdLiveBoxAdapter.getCount();i++){
			String item=mHdLiveBoxAdapter.getItem(i);
			if(item.equals("Grid"+deviceId)) idx=i;
		}
		
		clickGrid(idx,deviceId);
	}
	
	
	
	
	/**
     * tv load device list
     * @param   none
     * @return  none.
     */
	public void loadTvItemList()
	{
		mTV.PrepareList();
	}
	
	
	
	/**
     * find the views, set up the panels and fill the grid adapter.
     * @param   none
     * @return  none.
     */
	private void initUI()
	{
		// Views come from the parent activity's layout. The single-channel and audio panel
		// contents are inflated fresh after removeAllViews, so repeated setup does not stack
		// copies.
		llDevList=(LinearLayout)findViewById(R.id.llDevList);
		llMultiCut=(LinearLayout)findViewById(R.id.llMultiCut);
		llIPCamAudio=(LinearLayout)findViewById(R.id.llIPCamAudio);
		ivMicrophone=(ImageView)findViewById(R.id.ivMicrophone);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim=(ImageView)findViewById(R.id.ivMicAnim);
		
		LayoutInflater inflater=LayoutInflater.from(parent);
		svSingleCh=(ScrollView)findViewById(R.id.svSingleCh);
		svSingleCh.removeAllViews();
		svSingleCh.addView(inflater.inflate(R.layout.live_view_single_ch_hd,null));
		svAudioCh=(ScrollView)findViewById(R.id.svAudioCh);
		svAudioCh.removeAllViews();
		svAudioCh.addView(inflater.inflate(R.layout.live_view_audio_ch_hd,null));
		svPtzControl=(KScrollView)findViewById(R.id.svPtzControl);
		svPtzControl.setScrollViewListener(scrollerChanged);
		rlPtzSetupBar=(RelativeLayout)findViewById(R.id.rlPtzSetupBar);
		
		ibListHide=(ImageButton)findViewById(R.id.ibListHide);
		ib4CutGrid=(ImageButton)findViewById(R.id.ib4CutGrid);
		ib9CutGrid=(ImageButton)findViewById(R.id.ib9CutGrid);
		ib16CutGrid=(ImageButton)findViewById(R.id.ib16CutGrid);
		if(!EagleEyes.IsPlusVersion){	///grid layout buttons only in plus version
			ib4CutGrid.setVisibility(View.GONE);
			ib9CutGrid.setVisibility(View.GONE);
			ib16CutGrid.setVisibility(View.GONE);
		}
		
		ivPadding=(ImageView)findViewById(R.id.ivPadding);
		ibImgScale=(ImageButton)findViewById(R.id.ibImgScale);
		ibSnapshot=(ImageButton)findViewById(R.id.ibSnapshot);
		ibRecorder=(ImageButton)findViewById(R.id.ibRecorder);
		ibMultiCut=(ImageButton)findViewById(R.id.ibMultiCut);
		ibSingleCh=(ImageButton)findViewById(R.id.ibSingleCh);
		ibAudioCh=(ImageButton)findViewById(R.id.ibAudioCh);
		ibPtzControl=(ImageButton)findViewById(R.id.ibPtzControl);
		ibPlayback=(ImageButton)findViewById(R.id.ibPlayback);
		ibIVS=(ImageButton)findViewById(R.id.ibIVS);
		ibDevInfo=(ImageButton)findViewById(R.id.ibDevInfo);
		ibAdvance=(ImageButton)findViewById(R.id.ibAdvance);
		ibRuleEngine=(ImageButton)findViewById(R.id.ibRuleEngine);
		ibDisConnect=(ImageButton)findViewById(R.id.ibDisConnect);
		ibMultiCut6Ch=(ImageButton)findViewById(R.id.ibMultiCut6Ch);
		ibMultiCut9Ch=(ImageButton)findViewById(R.id.ibMultiCut9Ch);
		ibMultiCut12Ch=(ImageButton)findViewById(R.id.ibMultiCut12Ch);
		ibMultiCut16Ch=(ImageButton)findViewById(R.id.ibMultiCut16Ch);
		ibFullSequence=(ImageButton)findViewById(R.id.ibFullSequence);
		ivAnim=(ImageView)findViewById(R.id.ivAnim);
		tvTitleBar=(TextView)findViewById(R.id.tvTitleBar);
		ivQuickPTZ=(ImageView)findViewById(R.id.ivQuickPTZ);
		ivQuickPTZ.setOnTouchListener(mUI.touchQuickPTZ);
		
		animWave=AnimationUtils.loadAnimation(parent,R.anim.hd_chpanel_wave);
		HdLiveBox=(DraggableGridViewPager)findViewById(R.id.HdLiveBox);
		
		// Runs when a panel's fade ends. The flag flip happens here rather than at the tap, so the
		// show methods run after the fade. For IP cameras the audio case also switches stream
		// audio when the new state differs from IPCamAudioOpen.
		acb=new AnimCallback(){
			@Override
			public void onAminEnd(int kind,int param){
				switch(kind){
				case 2:	///multi-cut panel
					MultiCutShowFlag=!MultiCutShowFlag;
					showMultiCutPanel();
					break;
				case 3:	///single channel panel
					SingleChShowFlag=!SingleChShowFlag;
					showSingleChPanel();
					break;
				case 4:	///audio panel
					AudioChShowFlag=!AudioChShowFlag;
					if(ko.IsIPCam){
						if(IPCamAudioOpen!=AudioChShowFlag) mLive.setAudioToggle(AudioChShowFlag);
						IPCamAudioOpen=AudioChShowFlag;
						showIPCamAudioPanel();
						break;
					}
					showAudioChPanel();
					break;
				case 5:	///PTZ control panel
					PtzControlShowFlag=!PtzControlShowFlag;
					showPtzControlPanel();
					break;
				case 6:	///PTZ setup panel
					PtzSetupShowFlag=!PtzSetupShowFlag;
					showPtzSetupPanel(param);
					break;
				default:
					break;
				}
			}
		};
		
		mHdLiveBoxAdapter=new ArrayAdapter<String>(parent,0){
			@Override
			public View getView(final int position,View view,ViewGroup group){
				// A view is only inflated the first time a position is asked for. That is when its
				// title, touch and mask listeners are set and it is stored in myGridView.
				if(view==null){
					view=(RelativeLayout)LiveViewHd.this.parent.getLayoutInflater().inflate(R.layout.live_hd_frag_item,null);
					((TextView)view.findViewById(R.id.tvGridTitle)).setText(""+(position+1));
					mUI.SetViewOnTouchListener(view);
					((ImageView)view.findViewById(R.id.ivGridSelMask)).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							clickGridSelMask(position);
						}
					});
					myGridView[position]=view;
					if(DeviceList.TV_DEVICE) mTV.SetViewOnFocusChangeListener(view,position);
				}
				return view;
			}
		};
		HdLiveBox.setAdapter(mHdLiveBoxAdapter);
		
		// Taps only act in grid view. The grid index comes from the item string, while the adapter
		// position is passed as the animation slot.
		HdLiveBox.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView,View itemView,int position,long id){
				if(mLive.HD_SINGLE_CH==0){
					int devId=Integer.parseInt(mHdLiveBoxAdapter.getItem(position).replace("Grid",""));
					clickGrid(position,devId);
				}
			}
		});
		
		// Returning true consumes the long press so no item click follows it.
		HdLiveBox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,View itemView,int position,long id){
				return true;
			}
		});
		
		HdLiveBox.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener(){
			@Override
			public void onRearrange(int from,int to){
				LOG(TypeDefine.LL.I,"OnRearrangeListener.onRearrange from="+from+", to="+to);
				String item=mHdLiveBoxAdapter.getItem(from);
				// Notification is held back so that remove and insert cause one refresh instead of
				// two.
				mHdLiveBoxAdapter.setNotifyOnChange(false);
				mHdLiveBoxAdapter.remove(item);
				mHdLiveBoxAdapter.insert(item,to);
				mHdLiveBoxAdapter.notifyDataSetChanged();
			}
		});
		
		// Items start in grid order, so position i first shows grid i.
		for(int i=0;i<HD_GRID_NUM;i++){
			mHdLiveBoxAdapter.add("Grid"+i);
		}
	}
	
	
	
	/**
	 * ch is 0-based. Frames are blocked while the flip-in plays. At its end the stored frame for
	 * the channel is drawn, or a loading image when there is none yet, and then the flip-out
	 * plays.
	 */
	private void showSingleChChangeAnim(final int ch)
	{
		Animation anim=AnimationUtils.loadAnimation(parent,R.anim.live_single_ch_flip_in);
		anim.setAnimationListener(new Animation.AnimationListener(){
			
			@Override
			public void onAnimationEnd(Animation anim){
				Bitmap mBit=mLive.bitmapNVR[deviceId][ch];
				
				IsAnimating=false;
				if(mBit==null)	mUI.SetLoadingImageNvrCut(deviceId,1);
				else		    drawBitmap(deviceId,ch,0);
				
				mUI.ShowImageView(deviceId,R.id.ivMyLiveView,View.VISIBLE);
				
				getPanelSize();
				
				mUI.ShowCutLinearLayout(deviceId,mLive.NVR_CUT_BASE[deviceId],View.GONE);

				Animation anm=AnimationUtils.loadAnimation(parent,R.anim.live_single_ch_flip_out);
				mUI.startAnimation(anm,deviceId,R.id.ivMyLiveView);
			}
			
			
			@Override
			public void onAnimationRepeat(Animation anim){ }
			
			@Override
			public void onAnimationStart(Animation anim){ }
		});
		
		mUI.startAnimation(anim,deviceId,R.id.ivMyLiveView);
		
	}
	
	
	
	/**
     * go from the nvr multi-cut view to the tapped single channel.
     * @param   view: imageview of multi-channel board.
     * @return  none.
     */
	public void goNvrMultiCutToSingleCh(View view)
	{
		// ch is the 1-based tile in the current cut. Taps outside 1..VideoChNum, or on a tile
		// whose stream is still connecting, are ignored. The tapped image is copied into both the
		// live view and ivAnim so the expand animation starts from the current picture.
		int ch=mUI.getMultiCutModeCh(view,false);
		
		if(ch<1||ch>ko.VideoChNum) return;
		
		if(ko.IsIndep){	///indep channel
			if(!bNvrCutProgress[deviceId][ch-1]){
				mUI.CopyImageView((ImageView)view,deviceId,R.id.ivMyLiveView);
				mUI.CopyImageView((ImageView)view,ivAnim);
				AnimNvrCutToSingle(deviceId,ch);
				int subCh=getSubChByChNo(ch);
				this.mLive.setDVRCH(subCh);
				mUI.showChTitle(deviceId,0,0,subCh,this.ko);
				checkPtzControlBtns(subCh);	//set ptz control btns depend on the support status
			}
		}
	}



	/**
     * get sub-channel from channel
     * @param   ch: channel index
     * @return  sub-channel
     */
	public int getSubChByChNo(int ch)
	{
		// Panel codes are cut base times ten plus the page number, and page 1 needs no offset. The
		// result is the tile plus the channels on earlier pages; a last page that would be partly
		// empty starts earlier. For example, panel 43 with 12 channels adds 8, so tile 2 is
		// channel 10, while with 9 channels it adds 5.
		int subCh=ch;
		
		switch (mLive.NVR_CUT_PANEL[deviceId]){
		default:								    		break;
		case 42:	if(ko.VideoChNum==6)	subCh+=2;	else	subCh+=4;	break;
		case 43:	if(ko.VideoChNum==9)	subCh+=5;	else	subCh+=8;	break;
		case 44:	subCh+=12;																break;
		case 45:	subCh+=16;																break;
		case 46:	subCh+=20;																break;
		case 47:	subCh+=24;																break;
		case 48:	subCh+=28;																break;
		case 49:	subCh+=32;	break;
		
		case 62:	if(ko.VideoChNum==9)		subCh+=3;
					else if(ko.VideoChNum==8)	subCh+=2;
					else						subCh+=6;	break;

		case 63:	if(ko.VideoChNum==16) 	subCh+=10;	else	subCh+=12;	break;
		case 64:	subCh+=18;																break;
		case 65:	subCh+=24;																break;
		case 66:	subCh+=30;																break;
		
		case 92:	if(ko.VideoChNum==16)		subCh+=7;
					else if(ko.VideoChNum==12)	subCh+=3;
					else						subCh+=9;	break;

		case 93:	subCh+=18;																break;
		case 94:	subCh+=27;																break;

		case 122:	subCh+=12;																break;
		case 123:	subCh+=24;																break;

		case 162:	subCh+=16;																break;
		case 163:	subCh+=20;																break;
		}
		
		return subCh;
	}
	
	
	
	/**
     * switch a depend's DVR multi-cut to the given single channel.
     * @param   subCh: channel to show.
     * @return  none.
     */
	public void goDvrDepCutToSingleCh(int subCh)
	{
		// Used for dependent devices: the channel change and its title go straight to the stream,
		// with no expand animation.
		this.mLive.setDVRCH(subCh);
		mUI.showChTitle(deviceId,0,0,subCh,this.ko);
		checkPtzControlBtns(subCh);	//set ptz control btns depend on the support status
	}

	
	
	/**
     * expand animation from nvr multi-cut to a single channel.
     * @param   devId: device identification.
     * @param   ch: channel number.
     * @return  none.
     */
	private void AnimNvrCutToSingle(final int devId,final int ch)
	{
		// On any failure the overlay is hidden, so a stale snapshot never stays on top of the live
		// view.
		try{
			ivAnim.setVisibility(View.VISIBLE);
				
			int rId=mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId],ch,true);
			Animation anim=AnimationUtils.loadAnimation(parent,rId);
			
			anim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation anim){
					ivAnim.setVisibility(View.GONE);
					mUI.ShowImageView(devId,R.id.ivMyLiveView,View.VISIBLE);
					
					getPanelSize();
					
					mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId],View.GONE);
				}


				@Override
				public void onAnimationRepeat(Animation anim){ }
				@Override
				public void onAnimationStart(Animation anim){ }
			});

			ivAnim.startAnimation(anim);
		}catch (Exception e){
		    e.printStackTrace();
			ivAnim.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
     * back from nvr single channel to multi-cut mode.
     * @param	none.
     * @return  none.
     */
	private void goNvrSingleChToMultiCut()
	{
		// The current single channel is copied into ivAnim before the live view is hidden, so the
		// shrink animation starts from the last frame.
		LOG(TypeDefine.LL.V,"goNvrSingleChToMultiCut() ko.myQuickPtzOn="+ko.myQuickPtzOn);

		int devId=mLive.HD_SINGLE_CH-1;

		mUI.CopyImageView(R.id.ivMyLiveView,devId,ivAnim);
		
		mUI.ShowImageView(devId,R.id.ivMyLiveView,View.GONE);
		
		mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId],View.VISIBLE);
		
		checkPanels(0);
		
		FullSequenceCh=0;
		AnimNvrSingleToMultiCut(devId,mLive.NVR_SINGLE_CH[devId]);
		
		// Cut base 4, 6, 9, 12 and 16 map to 8017, 8020, 8018, 8021 and 8019, the same codes that
		// the multi-cut buttons send.
		switch (mLive.NVR_CUT_BASE[devId]){
		case 4:	mLive.setDVRCH(8017);		break;
		case 6:	mLive.setDVRCH(8020);		break;
		case 9:	mLive.setDVRCH(8018);		break;
		
		case 12:mLive.setDVRCH(8021);		break;
		case 16:mLive.setDVRCH(8019);		break;
		}

		// VideoChNum + 1 is the channel value that showChTitle and checkPtzControlBtns receive for
		// a cut view.
		mUI.showChTitle(devId,mLive.NVR_CUT_BASE[devId],mLive.NVR_CUT_PANEL[devId],ko.VideoChNum+1,ko);
		checkPtzControlBtns(ko.VideoChNum+1);	//set ptz control btns depend on the support status
	}
	


    private void AnimNvrSingleToMultiCut(final int devId, int gridCh) {
        try {
            ivAnim.setVisibility(View.VISIBLE);
            // gridCh picks the shrink animation that ends at the tile's position in the cut.
            int animId = mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId], gridCh, false);
            Animation myAnima = AnimationUtils.loadAnimation(parent, animId);
            myAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivAnim.setVisibility(View.GONE);
                    mUI.ShowImageView(devId, R.id.ivMyLiveView, View.GONE);
                    mUI.ShowCutLinearLayout(devId, mLive.NVR_CUT_BASE[devId], View.VISIBLE);
                }
            });
            ivAnim.startAnimation(myAnima);
        } catch (Exception e) {
            e.printStackTrace();
            ivAnim.setVisibility(View.GONE);
        }
    }

    // KeyCode 25 moves to the next channel, any other code to the previous one
    private boolean DvrDepSlideAnimation(int KeyCode) {

        // Single channels step forward for key 25 and backward for any other key, wrapping at the
        // ends. With 8 channels, 8 goes to 1 and 1 goes back to 8. In the 4-cut view with more
        // than 4 channels, 8017 is sent again. SetPassAll(true) stays on until
        // EndNvrMoveAnimation.
        if (DvrDepCH <= 16) {
            int tmpCH = DvrDepCH + (KeyCode == 25 ? 1 : -1);
            if (tmpCH > ko.VideoChNum) tmpCH = 1;
            else if (tmpCH < 1) tmpCH = ko.VideoChNum;
            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            mLive.setDVRCH(tmpCH);
            mUI.StartNvrChMoveAnimation(deviceId, KeyCode);
            getPanelSize();
            checkPtzControlBtns(tmpCH);
        } else if (DvrDepCH == 8017 && ko.VideoChNum > 4) {
            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            mLive.setDVRCH(8017);
            mUI.StartNvrChMoveAnimation(deviceId, KeyCode);
            getPanelSize();
        }
        checkPanels(0);
        return true;

    }

    public boolean SingleGridSlideAnimation(int KeyCode) {
        // Returns false when there is nothing to move to, so the caller can treat the key itself.
        // A single channel steps with wraparound as in DvrDepSlideAnimation. In a cut view only
        // key 24 changes the page; other keys resend the cut code. With 12 channels the 4-cut
        // pages cycle 41, 42, 43 and back to 41.
        ScrollDownX = 0;
        if (ko.VideoChNum < 2) return false;
        if (!ko.IsIndep) return DvrDepSlideAnimation(KeyCode);
        if (mLive.NVR_SINGLE_CH[deviceId] > 0) {
            int tmpCH = mLive.NVR_SINGLE_CH[deviceId] + (KeyCode == 25 ? 1 : -1);
            if (tmpCH > ko.VideoChNum) tmpCH = 1;
            else if (tmpCH < 1) tmpCH = ko.VideoChNum;
            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            mLive.setDVRCH(tmpCH);
            mUI.StartNvrChMoveAnimation(deviceId, KeyCode);
            getPanelSize();
            checkPtzControlBtns(tmpCH);
        } else {
            int BaseCut = mLive.NVR_CUT_BASE[deviceId];

            if (ko.VideoChNum < 6 ||
                    (BaseCut == 6 && ko.VideoChNum == 6) ||
                    (BaseCut == 9 && ko.VideoChNum <= 9) ||
                    (BaseCut == 16 && !ko.IsSuperDvr)) return false;
            if (!ko.IsIndep && (ko.VideoChNum <= 4 || BaseCut != 4)) return false;

            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            int panelId = mLive.NVR_CUT_PANEL[deviceId];
            switch (BaseCut) {
                case 4:
                    if (ko.IsIndep && KeyCode == 24) {
                        if (ko.VideoChNum == 12 || ko.VideoChNum == 9) {
                            if (panelId == 41) mLive.NVR_CUT_PANEL[deviceId] = 42;
                            else if (panelId == 42) mLive.NVR_CUT_PANEL[deviceId] = 43;
                            else mLive.NVR_CUT_PANEL[deviceId] = 41;
                        } else if (ko.VideoChNum == 16) {
                            if (panelId == 41) mLive.NVR_CUT_PANEL[deviceId] = 43;
                            else if (panelId == 42) mLive.NVR_CUT_PANEL[deviceId] = 44;
                            else if (panelId == 43) mLive.NVR_CUT_PANEL[deviceId] = 41;
                            else mLive.NVR_CUT_PANEL[deviceId] = 42;
                        } else if (ko.IsSuperDvr && ko.VideoChNum == 36) {
                            if (panelId == 41) mLive.NVR_CUT_PANEL[deviceId] = 48;
                            else if (panelId == 42) mLive.NVR_CUT_PANEL[deviceId] = 49;
                            else if (panelId == 43) mLive.NVR_CUT_PANEL[deviceId] = 41;
                            else if (panelId == 44) mLive.NVR_CUT_PANEL[deviceId] = 42;
                            else if (panelId == 45) mLive.NVR_CUT_PANEL[deviceId] = 43;
                            else if (panelId == 46) mLive.NVR_CUT_PANEL[deviceId] = 44;
                            else if (panelId == 47) mLive.NVR_CUT_PANEL[deviceId] = 45;
                            else if (panelId == 48) mLive.NVR_CUT_PANEL[deviceId] = 46;
                            else mLive.NVR_CUT_PANEL[deviceId] = 47;
                        }
                    }
                    mLive.setDVRCH(8017);
                    break;
                case 6:
                    if (KeyCode == 24) {
                        if (ko.VideoChNum == 16) {
                            if (panelId == 61) mLive.NVR_CUT_PANEL[deviceId] = 62;
                            else if (panelId == 62) mLive.NVR_CUT_PANEL[deviceId] = 63;
                            else mLive.NVR_CUT_PANEL[deviceId] = 61;
                        } else if (ko.IsSuperDvr && ko.VideoChNum == 36) {
                            if (panelId == 61) mLive.NVR_CUT_PANEL[deviceId] = 65;
                            else if (panelId == 62) mLive.NVR_CUT_PANEL[deviceId] = 66;
                            else if (panelId == 63) mLive.NVR_CUT_PANEL[deviceId] = 61;
                            else if (panelId == 64) mLive.NVR_CUT_PANEL[deviceId] = 62;
                            else if (panelId == 65) mLive.NVR_CUT_PANEL[deviceId] = 63;
                            else mLive.NVR_CUT_PANEL[deviceId] = 64;
                        }
                    }
                    mLive.setDVRCH(8020);
                    break;
                case 9:
                    if (ko.IsSuperDvr && KeyCode == 24 && ko.VideoChNum == 36) {
                        if (panelId == 91) mLive.NVR_CUT_PANEL[deviceId] = 93;
                        else if (panelId == 92) mLive.NVR_CUT_PANEL[deviceId] = 94;
                        else if (panelId == 93) mLive.NVR_CUT_PANEL[deviceId] = 91;
                        else mLive.NVR_CUT_PANEL[deviceId] = 92;
                    }
                    mLive.setDVRCH(8018);
                    break;
                case 12:
                    if (KeyCode == 24 && ko.IsSuperDvr && ko.VideoChNum == 36) {
                        if (panelId == 121) mLive.NVR_CUT_PANEL[deviceId] = 122;
                        else if (panelId == 122) mLive.NVR_CUT_PANEL[deviceId] = 123;
                        else mLive.NVR_CUT_PANEL[deviceId] = 121;
                    }
                    mLive.setDVRCH(8021);
                    break;
                case 16:
                    if (KeyCode == 24) {
                        if (ko.IsSuperDvr && ko.VideoChNum == 36) {
                            if (panelId == 161) mLive.NVR_CUT_PANEL[deviceId] = 162;
                            else if (panelId == 162) mLive.NVR_CUT_PANEL[deviceId] = 163;
                            else mLive.NVR_CUT_PANEL[deviceId] = 161;
                        }
                    }
                    mLive.setDVRCH(8019);
                    break;
            }
            mUI.StartNvrCutMoveAnimation(deviceId, BaseCut, KeyCode);
        }

        checkPanels(0);

        return true;
    }

    /**
     * Turns frame drawing back on, then sets the title from the mode reached: the cut title, the
     * single channel, or DvrDepCH for dependent devices.
     */
    public void EndNvrMoveAnimation() {
        IsAnimating = false;
        mLive.mLiveLib.SetPassAll(false);

        if (mLive.HD_SINGLE_CH > 0) {
            if (ko.IsIndep) {
                if (mLive.NVR_SINGLE_CH[deviceId] == 0)
                    mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum + 1, ko);
                else mUI.showChTitle(deviceId, 0, 0, mLive.NVR_SINGLE_CH[deviceId], ko);
            } else mUI.showChTitle(deviceId, 0, 0, DvrDepCH, ko);
        }
    }

    /**
     * HideFlag flips first, so the worker's width steps already go toward the new state. The panel
     * size is measured again after 500 ms, and the single-view scale is reapplied after the slide.
     */
    private void clickListHide() {
        HideFlag = HideFlag ? false : true;
        ibListHide.setImageResource(HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);
        getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);

        final int panelWidth = this.sc(320);
        final int step = this.sc(10);

        final Runnable mRun = (new Runnable() {
            public void run() {
                // Step counter: each pass moves the width by step, one step every 5 ms. For
                // example, with a panelWidth of 320 and a step of 10 the slide takes 32 steps.
                int i = 1;
                try {
                    while (true) {
                        int s = 0;
                        // Hiding shrinks from panelWidth - step down to 0; showing grows from step
                        // up to panelWidth.
                        // Both are clamped, so the loop always reaches its end value.
                        if (HideFlag) {
                            s = Math.max((panelWidth - step * i), 0);
                        } else {
                            s = Math.min(step * i, panelWidth);
                        }
                        ExpandAnimatorHandler.sendEmptyMessage(s);
                        if (s <= 0 || s >= panelWidth) break;
                        i++;
                        Thread.sleep(5);
                    }
                    if (mLive.HD_SINGLE_CH > 0) checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
                } catch (Exception e) {
                }
            }
        });
        new Thread(mRun).start();
    }

    //Grid Related Functions
    private void clickGridBase(int GridBase) {
        // Without the plus version only the 2x2 grid is allowed, and other sizes ask for an
        // upgrade. The device info overlay and fit-to-frame scaling are reset before the layout
        // changes.
        if (!EagleEyes.IsPlusVersion && GridBase != 4) {
            parent.confirmUpdate2Plus();
            return;
        }

        if (DevInfoFlag) clickDevInfo();
        if (!ScaleFullFlag) clickImgScale();

        int tempSingle = HdLiveBox.getCurrentItem();
        int myPanel = 0, tempIdx = 0;
        boolean smoothScroll = false;
        switch (GridBase) {
            case 4:
                // Pressing 4-cut again in grid view pages 0, 1, 2, 3, 0 with a smooth scroll.
                // Leaving single view opens the page that holds the tile: positions 4-7 give page
                // 1, 8-11 page 2 and 12 or more page 3. For example, position 9 opens panel 43.
                if (mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 4) {
                    tempIdx = HdLiveBox.getCurrentItem();
                    tempIdx++;
                    if (tempIdx > 3) {
                        tempIdx = 0;
                    }
                    smoothScroll = true;
                } else if (mLive.HD_SINGLE_CH > 0 && tempSingle > 3) {
                    if (tempSingle > 3 && tempSingle < 8) {
                        tempIdx = 1;
                    } else if (tempSingle > 7 && tempSingle < 12) {
                        tempIdx = 2;
                    } else {
                        tempIdx = 3;
                    }
                }
                myPanel = 41 + tempIdx;
                mLive.SetHdCutPanel(myPanel);
                HdLiveBox.setColCount(2);
                HdLiveBox.setRowCount(2);
                // The page change is posted 60 ms later, after the new column and row counts are
                // set.
                SetHdBoxItem(tempIdx, smoothScroll, 60);
                break;

            case 9:
                // The 3x3 grid has two pages: a repeat press toggles between them, and a tile past
                // position 8 opens page 1.
                if (mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 9) {
                    tempIdx = HdLiveBox.getCurrentItem();
                    tempIdx++;
                    if (tempIdx > 1) tempIdx = 0;
                    smoothScroll = true;
                } else if (mLive.HD_SINGLE_CH > 0 && tempSingle > 8) {
                    tempIdx = 1;
                }
                myPanel = 91 + tempIdx;
                mLive.SetHdCutPanel(myPanel);
                HdLiveBox.setColCount(3);
                HdLiveBox.setRowCount(3);
                SetHdBoxItem(tempIdx, smoothScroll, 60);
                break;

            case 16:
                myPanel = 161;
                mLive.SetHdCutPanel(myPanel);
                HdLiveBox.setColCount(4);
                HdLiveBox.setRowCount(4);
                SetHdBoxItem(0, false, 0);
                break;
        }

        // tempSingle was read before the pager moved, so the shrink animation targets the tile's
        // old position.
        if (mLive.HD_SINGLE_CH > 0) {
            AnimSingleToMultiCut(tempSingle + 1, (mLive.HD_SINGLE_CH - 1));
        }

        mLive.SetHdCutBase(GridBase);
        mLive.SetHdSingleCh(0);
        HdLiveBox.SetViewPagerBlock(false);

        // Changing the layout stops every tracked live recording before the toolbar is rebuilt.
        if (CareLiveRecord) closeAllLiveRecording();
        updateUIBtns();

        FullSequenceCh = 0;
        if (DeviceList.TV_DEVICE) mTV.updateGridFocusable();
    }

    /**
     * The Runnable runs on the looper of the thread that calls this, the main thread for every
     * caller here, after time milliseconds.
     */
    private void SetHdBoxItem(final int idx, final boolean scroll, int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HdLiveBox.setCurrentItem(idx, scroll);
            }
        }, time);
    }

    /**
     * nCh is the 1-based pager position that picks the animation, and nGrid the grid whose view is
     * captured. The cache bitmap is copied before it is shown, so later redraws of the tile do not
     * change the overlay.
     */
    private void AnimSingleToMultiCut(int nCh, int nGrid) {
        try {
            myGridView[nGrid].setDrawingCacheEnabled(true);
            Bitmap myCache = Bitmap.createBitmap(myGridView[nGrid].getDrawingCache());
            ivAnim.setImageBitmap(myCache);
            ivAnim.setVisibility(View.VISIBLE);
            int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, nCh, false);
            Animation myAnima = AnimationUtils.loadAnimation(parent, animId);
            myAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivAnim.setVisibility(View.GONE);
                }
            });
            ivAnim.startAnimation(myAnima);
        } catch (Exception e) {
            e.printStackTrace();
            ivAnim.setVisibility(View.GONE);
        }
    }

    private void clickGrid(int nCh, int idx) {
        // An unconnected tile only wobbles, and a stand-by tile logs in again instead of opening.
        if (!mLive.bConn[idx]) {
            myGridView[idx].startAnimation(animWave);
        } else {
            if (mLive.bStandBy[idx]) {
                HdLogin(myGridOO.get(idx));
                return;
            }

            ko = getLiveOO(idx);
            deviceId = idx;
            HdLiveBox.SetViewPagerBlock(true);
            AnimMultiCutToSingle(nCh + 1, idx);
            mLive.SetHdSingleCh(idx + 1);
            // The pager switches to 1x1 280 ms later, while the expand animation is running over
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HdLiveBox.setColCount(1);
                    HdLiveBox.setRowCount(1);
                }
            }, 280);

            updateUIBtns();
            getPanelSize();
            initPtzBtnArr();
            // NVR devices already showing one channel get their PTZ list from
            // setNvrPtzControlBtns.
            if (ko.IsNVR && mLive.NVR_SINGLE_CH[deviceId] > 0) {
                setNvrPtzControlBtns(deviceId, ko);
            }
            if (DeviceList.TV_DEVICE) {
                mTV.updateGridFocusable();
            }
        }
    }

    public void updateMyGrid(int idx) {
        // Reads the per-device extra preference at slot 3, defaulting to "false". Channel titles
        // show only when it is "true" and the device is connected. Dependent DVRs get the
        // single-channel title form.
        LiveOO myOO = getLiveOO(idx);
        if (myOO == null) return;
        myOO.IsDisplayChTitle = PelmetraLib.GetDeviceExtraDataPref(parent, 3, myOO, "false").equals("true") && mLive.bConnOK[idx];
        putLiveOO(idx, myOO);
        if (myOO.IsIndep || !myOO.IsDVR)
            mUI.showChTitle(idx, mLive.NVR_CUT_BASE[idx], mLive.NVR_CUT_PANEL[idx], myOO.VideoChNum + 1, myOO);
        else mUI.showChTitle(idx, 0, 0, myOO.VideoChNum + 1, myOO);
    }

    private void AnimMultiCutToSingle(final int nCh, final int nGrid) {
        try {
            // The tile number is blanked during capture so it is not part of the snapshot, and it
            // is restored when the animation ends.
            final TextView tvTitle = (TextView) myGridView[nGrid].findViewById(R.id.tvGridTitle);
            final String sTitle = tvTitle.getText().toString();
            tvTitle.setText("");

            myGridView[nGrid].setDrawingCacheEnabled(true);
            Bitmap myCache = Bitmap.createBitmap(myGridView[nGrid].getDrawingCache());
            ivAnim.setImageBitmap(myCache);

            ivAnim.setVisibility(View.VISIBLE);
            int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, nCh, true);
            LOG(TypeDefine.LL.D, "AnimMultiCutToSingle(GridCh=" + nCh + ") animId=" + animId + ", base=" + mLive.HD_CUT_BASE);
            Animation myAnima = AnimationUtils.loadAnimation(parent, animId);

            myAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivAnim.setVisibility(View.GONE);
                    SetHdBoxItem(nCh - 1, false, 0);
                    tvTitle.setText(sTitle);
                }
            });

            ivAnim.startAnimation(myAnima);
        } catch (Exception e) {
            e.printStackTrace();
            ivAnim.setVisibility(View.GONE);
            // On failure the pager jumps straight to the tile without animation.
            HdLiveBox.setCurrentItem(nCh - 1);
        }
    }

    private void clickPlayback() {
        // The playback screen is set up through static fields before it starts. IP cameras get
        // IsCGIPB false, all other devices true.
        PelmetraLib.setLiveOO(ko);
        PlaybackHd.VideoChannel = getFirstChannel();
        PlaybackHd.SelectedIndex = ko.ListSelectedIndex;
        PlaybackHd.IsCGIPB = !ko.IsIPCam;
        PlaybackHd.fromLive = true;
        parent.GoStartActivity(PlaybackHd.class);
    }

    private void gotoBuyQuota() {
        parent.GoStartActivity(DeviceConfigEZ.class);
    }

    private void clickIVS() {
        // Only super or power users may open the IVS screen; others get a toast.
        if (!ko.SuperFlag && !ko.PowerUserFlag) {
            PelmetraLib.showToast(parent, R.string.errInvalidUserLevel);
        } else {
            PelmetraLib.setLiveOO(ko);
            IVS_Hd.inResult = null;
            IVS_Hd.mChannel = getFirstChannel();
            parent.GoStartActivity(IVS_Hd.class);
        }
    }

    private int getFirstChannel() {
        // Returns the first channel visible in the current view. It matches getSubChByChNo plus
        // one: panel 92 with 12 channels gives 4, since the offset is 3. A single channel returns
        // itself, and dependent devices always get 1.
        int ch = 1, NVRSingle = 0;
        if (ko.IsIndep) {
            if ((NVRSingle = mLive.NVR_SINGLE_CH[deviceId]) > 0)
                return NVRSingle;
            switch (mLive.NVR_CUT_PANEL[deviceId]) {
                case 41:
                    return 1;
                case 42:
                    return (ko.VideoChNum == 6 ? 3 : 5);
                case 43:
                    return (ko.VideoChNum == 9 ? 6 : 9);
                case 44:
                    return 13;
                case 45:
                    return 17;
                case 46:
                    return 21;
                case 47:
                    return 25;
                case 48:
                    return 29;
                case 49:
                    return 33;
                case 61:
                    return 1;
                case 62:
                    return (ko.VideoChNum == 8 ? 3 : (ko.VideoChNum == 9 ? 4 : 7));
                case 63:
                    return (ko.VideoChNum == 16 ? 11 : 13);
                case 64:
                    return 19;
                case 65:
                    return 25;
                case 66:
                    return 31;
                case 91:
                    return 1;
                case 92:
                    return (ko.VideoChNum == 12 ? 4 : (ko.VideoChNum == 16 ? 8 : 10));
                case 93:
                    return 19;
                case 94:
                    return 28;
                case 121:
                    return 1;
                case 122:
                    return 13;
                case 123:
                    return 25;
                case 161:
                    return 1;
                case 162:
                    return 17;
                case 163:
                    return 21;
                default:
                    break;
            }
        }
        return ch;
    }

    private void clickDevInfo() {
        // Toggles the overlay on the focused tile, if any, then repaints the toolbar so the info
        // icon matches.
        DevInfoFlag = DevInfoFlag ? false : true;
        if (mLive.HD_SINGLE_CH > 0)
            mUI.SetDevInfo(mLive.HD_SINGLE_CH - 1, DevInfoFlag, 22.0f);
        updateUIBtns();
    }

    private void clickAdvance() {
        // The advance screen reads its device and options from static fields set just before it
        // starts.
        MobileAdvance.o = ko;
        MobileAdvance.isKeepAlive = true;
        MobileAdvance.MultiDevFlag = false;
        parent.GoStartActivity(MobileAdvance.class);
    }

    private void clickRuleEngine() {
        PelmetraLib.setLiveOO(ko);
        parent.GoStartActivity(RuleEngine.class);
    }
	
	private void clickAudioCh() {
		// In grid view, disconnect mode is left first, since both modes use the tile masks. The
		// audio mask is then toggled on every connected, awake tile whose device has audio. In
		// single view the audio control depends on the device type.
		if (mLive.HD_SINGLE_CH == 0) {		
			if(DisConnFlag)	clickDisConnect();
			
			AudioMaskMultiDevEdit = !AudioMaskMultiDevEdit;
			for(int i = 0; i < mLive.bConnOK.length; i ++) {
				if (mLive.bConnOK[i] && !mLive.bStandBy[i]) {
					LiveOO ooAudio = getLiveOO(i);
					if(ooAudio != null && ooAudio.AudioEnable.equals("true"))
						mUI.ShowAudioMaskMultiDev(i, AudioMaskMultiDevEdit, i == AudioDev);					
				}
			}

			ibAudioCh.setImageResource(AudioMaskMultiDevEdit ? R.drawable.live_audio_g : R.drawable.live_audio);	
		} else {
			checkPanels(4);
			if(ko.IsIPCam) 
				showIPCamAudioAnim();	
			else if (ko.IsIndep && (ko.IsNVR | ko.IsHybrid))	// NVR or hybrid device
				clickNvrAudioCheck();
			else 
				showAudioChAnim();	
		}
	}
	
	private void clickDisConnect() {
		// In grid view the flag flips once, on the first connected device, and every connected
		// tile gets the new mask. With no device connected nothing changes. In single view the
		// focused device is logged out.
		if (mLive.HD_SINGLE_CH == 0) {		
			if(AudioMaskMultiDevEdit) clickAudioCh();

			boolean fst_conn = true;
			for(int i = 0; i < mLive.bConnOK.length; i ++) {
				if (mLive.bConnOK[i]) {
					// toggle the flag once, on the first connected device
					if (fst_conn) {
						DisConnFlag = !DisConnFlag;
						fst_conn = false;
					}
					mUI.SetDisConnect(i, DisConnFlag);					
				}
			}
			updateUIBtns();			
		} else
			clickDisConnMask(mLive.HD_SINGLE_CH - 1);
	}
	
	public void updateUIBtns() {
		// Rebuilds every toolbar button from the current mode and ko. ko is read only in single
		// view, which clickGrid enters after setting ko.
		boolean bConn = getHasConnect();		
		if(DisConnFlag && !bConn) DisConnFlag = false;
		int nSingleCh = mLive.HD_SINGLE_CH > 0 ? 1 : 0;
		
		boolean bIsH264= false;
		int bShow4Cut = 0;
		int bShow9Cut = 0;
		int bShow16Cut = 0;
		
		boolean bMultiCh = false;
		boolean bSingleCh = false;
		boolean bAuido = false;
		boolean bPTZ = false;
		boolean bPlayback = false;
		boolean bIVS = false;
		boolean bAdvance = false;
		boolean bRuleEngine = false;
		
		if (nSingleCh != 0) {
			bIsH264 = ko.VideoFormat.equals("h264");
			bShow4Cut = 1;
			bShow9Cut = 1;
			bShow16Cut = 1;
		
			bMultiCh = ko.VideoChNum > 1 && !ko.IsDVR_Solo ? true:false;
			bSingleCh = ko.VideoChNum > 1 ? true:false;
			bAuido = ko.AudioEnable.equals("true");
			bPTZ = ko.IsIPCam || ko.IsNVR || ko.IsSupportFrameRateControl ? true:false;
			bPlayback = ko.IsIPCam || ko.DownloadMethod == 1 || ko.DownloadMethod == 3 ? true:false;
			bIVS = ko.IsSupportIVS || ko.IsNVR? true:false;
			bAdvance = ko.IsMobileAdvance;
			bRuleEngine = ko.IsSupportRuleEngine;		
		
			// On plus builds in single view, only the grid-size button of the current layout is
			// shown.
			if(EagleEyes.IsPlusVersion) {			
				bShow4Cut = mLive.HD_CUT_BASE == 4 ? 1 : 0;
				bShow9Cut = mLive.HD_CUT_BASE == 9 ? 1 : 0;
				bShow16Cut = mLive.HD_CUT_BASE == 16 ? 1 : 0;
			}
		} else {
			// Returning to grid view closes all panels and clears the title bar.
			checkPanels(0);
			
			bAuido = getHasAudio();
						
			bShow4Cut = 1;
			bShow9Cut = 1;
			bShow16Cut = 1;
			tvTitleBar.setText("");
		}		
		

		
		if(EagleEyes.IsPlusVersion) {
			ib4CutGrid.setVisibility(bShow4Cut != 0 ? View.VISIBLE : View.GONE);
			ib9CutGrid.setVisibility(bShow9Cut != 0 ? View.VISIBLE : View.GONE);
			ib16CutGrid.setVisibility(bShow16Cut != 0 ? View.VISIBLE : View.GONE);
		}
		
		ivPadding.setVisibility(nSingleCh == 0 ? View.VISIBLE : View.GONE);	
		
		ibSnapshot.setVisibility(nSingleCh != 0 ? View.VISIBLE : View.GONE);	
		ibImgScale.setVisibility(nSingleCh != 0 ? View.VISIBLE : View.GONE);		
		ibRecorder.setVisibility(bIsH264 ? View.VISIBLE : View.GONE);		
		ibMultiCut.setVisibility(bMultiCh ? View.VISIBLE : View.GONE);		
		ibSingleCh.setVisibility(bSingleCh ? View.VISIBLE : View.GONE);	
		ibAudioCh.setVisibility(bAuido ? View.VISIBLE : View.GONE);		
		ibPtzControl.setVisibility(bPTZ ? View.VISIBLE : View.GONE);		
		ibPlayback.setVisibility(bPlayback ? View.VISIBLE : View.GONE);		
		ibIVS.setVisibility(bIVS ? View.VISIBLE : View.GONE);
		ibDevInfo.setVisibility(nSingleCh != 0 ? View.VISIBLE : View.GONE);
		ibAdvance.setVisibility(bAdvance ? View.VISIBLE : View.GONE);
		ibDevInfo.setImageResource(DevInfoFlag ? R.drawable.live_hd_devinfo_on : R.drawable.live_hd_devinfo_off);
		ibRuleEngine.setVisibility(bRuleEngine ? View.VISIBLE : View.GONE);	

		ibDisConnect.setImageResource(DisConnFlag ? R.drawable.live_hd_disconn_on : R.drawable.live_hd_disconn_off);

		updateLiveRecordBtn();
	}
	
	public void updateMyLiveView(Bitmap bmp, int deviceId) {
		// The second argument is compared with the focused device's single channel, while
		// this.deviceId selects the tile whose image size is refreshed.
		if(mLive.HD_SINGLE_CH > 0 && mLive.NVR_SINGLE_CH[this.deviceId] == deviceId) {
			m_bmp = bmp;
			mUI.updateImageSize(this.deviceId, R.id.ivMyLiveView);
		}
	}

/*
 * Click handling for the live view buttons and the PTZ setup panel animation.
 */

	public LiveOO currentLiveOO;
	
	/**
	 * Routes every toolbar and panel click by view id. PTZ setup buttons use ids from 2004 to 2038
	 * that are assigned in code, so they are listed as numbers.
	 */
	public void clickButton(View v)
	{
		switch(v.getId())
		{
		// PTZ setup buttons, ids assigned in code
		case 2004: case 2005: case 2006: case 2007: case 2008: case 2009:
		case 2010: case 2011: case 2012: case 2013: case 2014: case 2015:
		case 2016: case 2017: case 2018: case 2019: case 2020:
		case 2022: case 2023: case 2024: case 2025: case 2026: case 2027:
		case 2028: case 2029: case 2030: case 2031: case 2032: case 2033:
		case 2034: case 2035: case 2036: case 2037: case 2038:
			showPtzSetupAnim(v.getId());
			break;
		case R.id.ibSingleCh:
			// Each panel button first closes every other panel, passing its own number so its
			// panel is left to toggle.
			checkPanels(3);
			showSingleChAnim();
			break;
		case R.id.ibMultiCut:
			checkPanels(2);
			showMultiCutAnim();
			break;
		case R.id.ibSingleCh01:
			// A manual channel choice stops the channel sequence, because fullSequenceHandler only
			// reposts while FullSequenceCh is above 0.
			BtnToSetDVRCH(1);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh02:
			BtnToSetDVRCH(2);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh03:
			BtnToSetDVRCH(3);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh04:
			BtnToSetDVRCH(4);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh05:
			BtnToSetDVRCH(5);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh06:
			BtnToSetDVRCH(6);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh07:
			BtnToSetDVRCH(7);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh08:
			BtnToSetDVRCH(8);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh09:
			BtnToSetDVRCH(9);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh10:
			BtnToSetDVRCH(10);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh11:
			BtnToSetDVRCH(11);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh12:
			BtnToSetDVRCH(12);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh13:
			BtnToSetDVRCH(13);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh14:
			BtnToSetDVRCH(14);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh15:
			BtnToSetDVRCH(15);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh16:
			BtnToSetDVRCH(16);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh17:
			BtnToSetDVRCH(17);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh18:
			BtnToSetDVRCH(18);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh19:
			BtnToSetDVRCH(19);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh20:
			BtnToSetDVRCH(20);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh21:
			BtnToSetDVRCH(21);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh22:
			BtnToSetDVRCH(22);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh23:
			BtnToSetDVRCH(23);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh24:
			BtnToSetDVRCH(24);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh25:
			BtnToSetDVRCH(25);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh26:
			BtnToSetDVRCH(26);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh27:
			BtnToSetDVRCH(27);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh28:
			BtnToSetDVRCH(28);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh29:
			BtnToSetDVRCH(29);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh30:
			BtnToSetDVRCH(30);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh31:
			BtnToSetDVRCH(31);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh32:
			BtnToSetDVRCH(32);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh33:
			BtnToSetDVRCH(33);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh34:
			BtnToSetDVRCH(34);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh35:
			BtnToSetDVRCH(35);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh36:
			BtnToSetDVRCH(36);
			FullSequenceCh = 0;
			break;
		case R.id.ibSnapshot:
			checkPanels(0);
			clickSnapshot();
			break;			
		case R.id.ibRecorder:
			checkPanels(7);
			clickLiveRecord();
			break;
		case R.id.ibSpeaker:
			setIPCamSpeaker();
			break;
		case R.id.ibAudioOn:
			setAudioOnEnable();
			break;
		case R.id.ibMultiCut4Ch:
			// Cut choices send the same cut codes that goNvrSingleChToMultiCut uses, 8017 for the
			// 4-cut view.
			BtnToSetDVRCH(8017);
			break;
		case R.id.ibMultiCut6Ch:
			BtnToSetDVRCH(8020);
			break;
		case R.id.ibMultiCut9Ch:
			BtnToSetDVRCH(8018);
			break;
		case R.id.ibMultiCut16Ch:
			BtnToSetDVRCH(8019);
			break;
		case R.id.ibMultiCut12Ch:
			BtnToSetDVRCH(8021);
			break;
		case R.id.ibAudioCh:
			clickAudioCh();
			break;
		case R.id.ibImgScale:
			checkPanels(0);
			clickImgScale();
			break;
		case R.id.ibListHide:
			clickListHide();
			break;
		case R.id.ibPtzControl:
			checkPanels(5);
			showPtzControlAnim();
			break;
		case R.id.ibAdvance:
			checkPanels(0);
			clickAdvance();
			break;
		case R.id.ibPlayback:
			checkPanels(0);
			clickPlayback();
			break;			
		case R.id.ibIVS:
			checkPanels(0);
			clickIVS();
			break;
		case R.id.tvLiveStream:
			clickStreamTypeBtn("Live");
			break;
		case R.id.tvSubStream:
			clickStreamTypeBtn("Sub");
			break;
		case R.id.tvRecordStream:
			clickStreamTypeBtn("Record");
			break;
		case R.id.tvVR1080P:
			// ko must be non-null here and in the preset cases. IP camera profiles take
			// an index string from "0" (1080P) to "3" (QVGA), and other devices take the
			// resolution name.
			clickStreamTypeBtn(ko.IsIpcamProfile?"0":"HD1080P");
			break;
		case R.id.tvVR720P:
			clickStreamTypeBtn(ko.IsIpcamProfile?"1":"HD720P");
			break;
		case R.id.tvVRVGA:
			clickStreamTypeBtn(ko.IsIpcamProfile?"2":"VGA");
			break;
		case R.id.tvVRQVGA:
			clickStreamTypeBtn(ko.IsIpcamProfile?"3":"QVGA");
			break;
		case R.id.ibIPCamAudioOn:
			setIPCamAudioOnEnable();
			break;
		case R.id.ibDevInfo:
			clickDevInfo();			
			break;
		case R.id.ibDisConnect:
			clickDisConnect();
			break;
		case R.id.btnBuy:
			gotoBuyQuota();
			break;
		case R.id.ibFullSequence:
			SetFullSequence();
			break;
		case R.id.ibRuleEngine:
			checkPanels(0);
			clickRuleEngine();
			break;
		case R.id.ib4CutGrid:
			// Grid sizes are passed as cell counts: 4, 9 and 16.
			clickGridBase(2*2);
			break;
		case R.id.ib9CutGrid:
			clickGridBase(3*3);
			break;
		case R.id.ib16CutGrid:
			clickGridBase(4*4);
			break;
		case R.id.tvPreset1:
			// A preset is only recalled when the device reports that it has been set; otherwise a
			// toast explains it.
			if(ko.CanGoPreset1)
				clickPresetBtn(1, PelmetraLib.PTZ_GOTO_PRESET1);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset2:
			if(ko.CanGoPreset2)
				clickPresetBtn(2, PelmetraLib.PTZ_GOTO_PRESET2);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset3:
			if(ko.CanGoPreset3)
				clickPresetBtn(3, PelmetraLib.PTZ_GOTO_PRESET3);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset4:
			if(ko.CanGoPreset4)
				clickPresetBtn(4, PelmetraLib.PTZ_GOTO_PRESET4);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset5:
			if(ko.CanGoPreset5)
				clickPresetBtn(5, PelmetraLib.PTZ_GOTO_PRESET5);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset6:
			if(ko.CanGoPreset6)
				clickPresetBtn(6, PelmetraLib.PTZ_GOTO_PRESET6);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.ivAlarmOutDur00s:
			// Durations are in seconds. Zero keeps the output on, and its reset timer runs for 999
			// seconds.
			clickAlarmOutDurationBtn(0);
			break;
		case R.id.ivAlarmOutDur03s:
			clickAlarmOutDurationBtn(3);
			break;
		case R.id.ivAlarmOutDur05s:
			clickAlarmOutDurationBtn(5);
			break;
		case R.id.ivAlarmOutDur10s:
			clickAlarmOutDurationBtn(10);
			break;
		case R.id.ivAlarmOutDur20s:
			clickAlarmOutDurationBtn(20);
			break;
		case R.id.ivAlarmOutDur30s:
			clickAlarmOutDurationBtn(30);
			break;
		case R.id.ivIRI_Normal:
			// 5 is normal IR, 10 the enhanced level that needs confirmation, and 0 off.
			SetIRI(5);
			break;
		case R.id.ivIRI_Enhence:
			SetIRI(10);
			break;
		case R.id.ivIRI_Off:
			SetIRI(0);
			break;
		case R.id.ibAudioCh01: //1
			setAudioChOn(1);
			break;
		case R.id.ibAudioCh02: //2
			setAudioChOn(2);
			break;
		case R.id.ibAudioCh03: //3
			setAudioChOn(3);
			break;
		case R.id.ibAudioCh04: //4
			setAudioChOn(4);
			break;
		case R.id.ibAudioCh05: //5
			setAudioChOn(5);
			break;
		case R.id.ibAudioCh06: //6
			setAudioChOn(6);
			break;
		case R.id.ibAudioCh07: //7
			setAudioChOn(7);
			break;
		case R.id.ibAudioCh08: //8
			setAudioChOn(8);
			break;
		case R.id.ibAudioCh09: //9
			setAudioChOn(9);
			break;
		case R.id.ibAudioCh10: //10
			setAudioChOn(10);
			break;
		case R.id.ibAudioCh11: //11
			setAudioChOn(11);
			break;
		case R.id.ibAudioCh12: //12
			setAudioChOn(12);
			break;
		case R.id.ibAudioCh13: //13
			setAudioChOn(13);
			break;
		case R.id.ibAudioCh14: //14
			setAudioChOn(14);
			break;
		case R.id.ibAudioCh15: //15
			setAudioChOn(15);
			break;
		case R.id.ibAudioCh16: //16
			setAudioChOn(16);
			break;
		case R.id.ibAudioCh17: //17
			setAudioChOn(17);
			break;
		case R.id.ibAudioCh18: //18
			setAudioChOn(18);
			break;
		case R.id.ibAudioCh19: //19
			setAudioChOn(19);
			break;
		case R.id.ibAudioCh20: //20
			setAudioChOn(20);
			break;
		case R.id.ibAudioCh21: //21
			setAudioChOn(21);
			break;
		case R.id.ibAudioCh22: //22
			setAudioChOn(22);
			break;
		case R.id.ibAudioCh23: //23
			setAudioChOn(23);
			break;
		case R.id.ibAudioCh24: //24
			setAudioChOn(24);
			break;
		case R.id.ibAudioCh25: //25
			setAudioChOn(25);
			break;
		case R.id.ibAudioCh26: //26
			setAudioChOn(26);
			break;
		case R.id.ibAudioCh27: //27
			setAudioChOn(27);
			break;
		case R.id.ibAudioCh28: //28
			setAudioChOn(28);
			break;
		case R.id.ibAudioCh29: //29
			setAudioChOn(29);
			break;
		case R.id.ibAudioCh30: //30
			setAudioChOn(30);
			break;
		case R.id.ibAudioCh31: //31
			setAudioChOn(31);
			break;
		case R.id.ibAudioCh32: //32
			setAudioChOn(32);
			break;
		case R.id.ibAudioCh33: //33
			setAudioChOn(33);
			break;
		case R.id.ibAudioCh34: //34
			setAudioChOn(34);
			break;
		case R.id.ibAudioCh35: //35
			setAudioChOn(35);
			break;
		case R.id.ibAudioCh36: //36
			setAudioChOn(36);
			break;
		default:
			LOG(TypeDefine.LL.E, "UI unknown event click.");
			break;
		}
	}

    public void showPtzSetupAnim(int create_btnId)
    {
    	// Another button's open bar is closed first. Command buttons then act at once. 2019
    	// toggles alarm out directly for IP cameras and GoNvr devices, and 2004 toggles IR control
    	// when the device has no IR intensity setting. Every other id fades the setup bar in or
    	// out, and the fade's end sets PtzSetupShowFlag and fills the bar.
    	LOG(TypeDefine.LL.V, "showPtzSetupAnim("+create_btnId+")");
    	// close the panel of another PTZ setup button that is still shown
    	if(PtzBtnKey > 0 && PtzBtnKey != create_btnId) {
        	if(PtzSetupShowFlag) {
        		PtzSetupShowFlag = false;
        		showPtzSetupPanel(PtzBtnKey);
        	}
    	}
    	switch(create_btnId)
    	{
    	case 2006: //auto tracking
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
    		break;    		
    	case 2007: //smart zoom 10
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
    		break;    	    		
    	case 2008: //smart zoom
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
    		// Smart zoom also turns digital PTZ off when it is on.
    		setDPTZ_OFF();
    		break;    	    		
    	case 2009: //digital PTZ
    		SetDPTZ();
    		break;    	    		
    	case 2010: //zoom out
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
    		break;
    	case 2011: //zoom in
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
    		break;
    	case 2013: //auto pan
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
    		break;
    	case 2014: //face detect
    		SetFaceDetect();
    		break;
    	case 2015: //slow shutter minus
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_MINUS);
    		break;
    	case 2016: //slow shutter plus
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_PLUS);
    		break;
    	case 2017: //focus near
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
    		break;
    	case 2018: //focus far
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
    		break;
    	case 2020: //EPTZ
    		SetEPTZ();
    		break;			
    	case 2022: //record
    		SetRecord();
    		break;
    	case 2025: //focus assist
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_ASSIST);
    		break;
    	case 2026: //PTZ swipe
    		SetPtzSwipe(true);
    		break;
    	case 2027: //quick PTZ
    		SetQuickPTZ(true);
    		break;
    	case 2029: //focus zone
    		SetFocusZone();
    		break;
    	case 2030: //frame rate control
    		mLive.SetFrameRateControl();
    		break;
    	case 2031: //EZum PTZ buttons
    		ShowEZumPtzBtns();
    		break;
    	case 2032: //recover EZum
    		dialogRecoverEZum();
    		break;
    	default:
    		if(create_btnId == 2019 && (ko.IsIPCam || ko.IsGoNvr)) { //alarm out
    			SetAlarmOut();
    			break;
    		}
    		if(create_btnId == 2004 && !ko.myIRIntensity) { //IR control
    			SetIRControl();
    			break;
    		}
			startAnimationBC(6, !PtzSetupShowFlag?R.anim.fadein:R.anim.fadeout, rlPtzSetupBar, 
					null, create_btnId);
			break;
    	}
    }

	/****** PTZ Bar Setup ******/
	/****** PTZ Sub Bar ********/
	private void showPtzSetupPanel(int ControlKey) {
		LOG(TypeDefine.LL.V, "showPtzSetupPanel = "+ControlKey+"  flag="+ PtzSetupShowFlag);
		// PtzBtnKey records which button owns the open bar, so a second tap on the same button
		// closes it instead of reopening.
		rlPtzSetupBar.setVisibility(PtzSetupShowFlag? View.VISIBLE : View.INVISIBLE);
		PtzBtnKey = PtzSetupShowFlag ? ControlKey : 0;
		showPtzSetupButtons(ControlKey);
	}
	private void showPtzSetupButtons(int ControlKey) {
		// The bar's top margin is the button's screen y minus sc(24), but never below 0. At scale
		// 2 a button at y = 300 gives 300 - 48 = 252. E-Zum buttons 2033-2038 keep margin 0 and a
		// transparent background until tuneEZumSetupPanel places them.
		ImageButton ib = (ImageButton) findViewById(ControlKey);
		if (ib == null) {
			LOG(TypeDefine.LL.W,"showPtzSetupButtons("+ControlKey+") but button is null!!!");
			return;
		}
		LOG(TypeDefine.LL.V,"showPtzSetupButtons...");
		int marginTop = 0, bgColor = android.R.color.transparent;
		// E-Zum buttons keep a transparent bar at the top; others align to the button
		if (!(ControlKey >= 2033 && ControlKey <= 2038)) {
			int[] locations = new int[2];
			ib.getLocationOnScreen(locations);
			int baseHeight = sc(24);
			marginTop = locations[1] - baseHeight;
			if (marginTop < 0)
				marginTop = 0;
			bgColor = parent.getResources().getColor(R.color.live_bar_h_bg);
		}
		mUI.setViewMargins(rlPtzSetupBar, 0, marginTop, sc(60), 0);
		rlPtzSetupBar.setBackgroundColor(bgColor);
		switch (ControlKey) {
		case R.id.iPTZStreamCtrl:// 2028
			showStreamTypePanel();
			break;
		case R.id.iBtnShutterLevel:// 2023
			showShutterLevelPanel();
			break;
		case R.id.iBtnLEDLevel:// 2005
			showLEDLevelPanel();
			break;
		case R.id.iBtnIRIntensity:// 2004
			showIRIntensityPanel();
			break;
		case R.id.iBtnAlarmOutDuration:// 2019
			showAlarmOutDurationPanel();
			break;
		case R.id.iBtnPreset:// 2012
			showPresetPanel();
			break;
		case R.id.ivPtzHa:// 2024
			showHaPanel();
			break;
			
		case R.id.iPtzEZumZoom:// 2033
		case R.id.iPtzEZumFocus:// 2034
		case R.id.iPtzEZumPan:// 2035
		case R.id.iPtzEZumTilt:// 2036
		case R.id.iPtzEZumRotate:// 2037
		case R.id.iPtzEZumMenu:// 2038
			showEZumSetupPanel(ControlKey);
			break;
		default:
			break;
		}
	}
	/****** STREAM ******/
	private void showStreamTypePanel() {
		if(PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iPTZStreamCtrl);//2028
			mUI.updateStreamTypeBtn();
		} else
			mUI.checkPtzSetupPanel(0);
	}
	private void clickStreamTypeBtn(String i) {
		// IP camera profiles store the index string and use profile index + 1, so "2" selects
		// profile 3. Other devices fall back from VGA to D1 and from QVGA to CIF when their
		// resolution list lacks the mode. A choice equal to the current one sends nothing. The
		// previous value is kept for setBackStreamTypePrev.
		if (ko.IsIPCam && ko.IsIpcamProfile) {
			if (!ko.Quality.equals(i)) {
				ko.Quality = i;
				ko.IpcamProfileUse = Integer.parseInt(ko.Quality) + 1;
				mLive.setNewStreamType(ko.Quality, "");
				mUI.updateStreamTypeBtn();
			}
		} else {
			if (i.equals("VGA")
					&& (ko.VideoResolution.indexOf("VGA,") == -1 && ko.VideoResolution.indexOf(",VGA") == -1))
				i = "D1";
			else if (i.equals("QVGA") && ko.VideoResolution.indexOf("QVGA") == -1)
				i = "CIF";
			if (!ko.HighResolution.equals(i)) {
				ko.PrevHighResolution = ko.HighResolution;
				ko.HighResolution = i;
				mLive.setNewStreamType(ko.HighResolution, ko.PrevHighResolution);
				mUI.updateStreamTypeBtn();
			}
		}
	}

	public void setBackStreamTypePrev(String prev) {
		clickStreamTypeBtn(prev);//*** back to prev mode string ***
	}

	/****** SHUTTER ******/
	private void showShutterLevelPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnShutterLevel);
			mUI.updateShutterLevelBtn();
		} else
			mUI.checkPtzSetupPanel(0);
	}

	public void updateShutterLevelProgress(final String msg) {
		// msg must be a decimal integer; anything else is logged and the bar keeps its position.
		try {
			((SeekBar) findViewById(R.id.sbBbarShutter)).setProgress(Integer.parseInt(msg));
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("AAA", "e=" + ex.toString());
		}
	}

	/****** LED ******/
	private void showLEDLevelPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnLEDLevel);
			mUI.updateLEDLevelBtn();
		} else
			mUI.checkPtzSetupPanel(0);
	}

	public void updateLEDLevelProgress(final String msg) {
		try {
			((SeekBar) findViewById(R.id.sbBbarLED)).setProgress(Integer.parseInt(msg));
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("AAA", "e=" + ex.toString());
		}
	}

	/****** IR ******/
	private void showIRIntensityPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnIRIntensity);
			mUI.updateIRIntensityBtn();
			mLive.SetPtzButton(9996, 0);
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	private void SetIRI(int level) {
		// Choosing the level already set sends nothing. Enhanced IR is only sent after the user
		// confirms the dialog.
		if (level == ko.IRIntensityValue)
			return;
		// Enhance
		if (level == 10) {
			IRI_EnhanceConfirm();
		} else {
			mLive.SetPtzButton(9995, level);
		}
	}

	private void IRI_EnhanceConfirm() {
		PelmetraLib.NewAlertDialogBuilder(parent).setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert).setMessage(R.string.irienhance)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mLive.SetPtzButton(9995, 10);
					}
				}).show();
	}

	/****** ALARM OUT ******/
	private void showAlarmOutDurationPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnAlarmOutDuration);
			mUI.updateAlarmOutDurationBtn();
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	private void clickAlarmOutDurationBtn(int i) {
		// Choosing the duration already active does nothing. The button stays red until
		// clearHandler resets it.
		if(mUI.iAlarmoutDuration == i)
			return;
		mUI.iAlarmoutDuration = i;
		clickAlarmOutDuration(i);
		ImageButton b = (ImageButton) findViewById(R.id.iBtnAlarmOutDuration);
		if (b != null)
			b.setImageResource(R.drawable.ptz_alarmout_r);
		mUI.updateAlarmOutDurationBtn();
	}

	public void clickAlarmOutDuration(int i) {
		// The duration is stored both in preferences and in memory. The reset timer runs that many
		// seconds: 5 gives 5000 ms. Its reset sets iAlarmoutDuration to -1, so the same duration
		// can be chosen again.
		PelmetraLib.SetPref(parent, "ALARMOUT_DURATION", "" + i);
		PelmetraLib.pref_alarmout_duration = "" + i;
		testClearAlarmout(i == 0 ? 999 : i);
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(R.id.iBtnAlarmOutDuration, 1);
	}

	public void clearAllPresetBtn() {
		// Each call restarts the 2-second timer that clears the highlighted preset.
		Message m = clearHandler.obtainMessage(98);
		clearHandler.removeMessages(98);
		clearHandler.sendMessageDelayed(m, 2000);
	}

	private void testClearAlarmout(int duration) {
		Message m = clearHandler.obtainMessage(99);
		clearHandler.removeMessages(99);
		clearHandler.sendMessageDelayed(m, duration * 1000);
	}

	private void backAlarmOutDurationBtn() {
		mUI.iAlarmoutDuration = -1;
		ImageButton b = (ImageButton) findViewById(R.id.iBtnAlarmOutDuration);
		if (b != null)
			b.setImageResource(R.drawable.ptz_alarmout_b);
		mUI.updateAlarmOutDurationBtn();
	}

	/****** PRESET ******/
	private void showPresetPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnPreset);
			mUI.updatePresetBtn();
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	private void setPresetBtn(int i) {
		mUI.iPreset = i;
		mUI.updatePresetBtn();
	}

	public void clickPresetBtn(int i, int x) {
		// Tapping the highlighted preset again is ignored until clearHandler resets iPreset to -1.
		if (mUI.iPreset != i) {
			setPresetBtn(i);
			mUI.clickSetPtzCommand(x);
		}
	}
	
	/****** HA ******/
	private void showHaPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.ivPtzHa);// 2024
			mUI.setHA();
		} else 
			mUI.checkPtzSetupPanel(0);
	}
	
	/****** E-ZUM SETUP ******/
	private void showEZumSetupPanel(final int ezumBtnIndex) {
		if (PtzSetupShowFlag) {
			// The bar is nearly transparent while tuneEZumSetupPanel measures and places it, and
			// is set back to full alpha after 200 ms.
			rlPtzSetupBar.setAlpha(0.1f);
			mUI.checkPtzSetupPanel(ezumBtnIndex);
			mUI.GenEZumControlItems(mLive.NVR_SINGLE_CH[deviceId], ezumBtnIndex); 
			tuneEZumSetupPanel(ezumBtnIndex, false);
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	public void tuneEZumSetupPanel(final int ezumBtnIndex, boolean first) {
		
		if (first) 
			mUI.setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					
					ImageButton ib = (ImageButton) findViewById(ezumBtnIndex);
					int[] xy = new int[2];
					ib.getLocationOnScreen(xy);
					int gap = rlPtzSetupBar.getHeight() + sc(48);
					int oy = xy[1];
					if (oy + gap > ScreenHeight)
						oy = ScreenHeight - gap - sc(24);
					else
						oy -= sc(24);
					if (oy < 0)
						oy = 0;
					
					mUI.setViewMargins(rlPtzSetupBar,  sc(150), oy, sc(60), 0);
				} catch (Exception e) {
					LOG(TypeDefine.LL.E,"e="+e.toString());
					e.printStackTrace();
				}
				//*** setVisibility and set alpha back ***
				rlPtzSetupBar.setVisibility(View.VISIBLE);
				rlPtzSetupBar.setBackgroundColor(parent.getResources().getColor(R.color.live_bar_h_bg));
				rlPtzSetupBar.setAlpha(1.0f);
			}
		}, 200);
	}

	public void ShowEZumPtzBtns() {
		// Toggles E-Zum buttons for the current channel and rebuilds the panel. The old scroll
		// position is restored in a posted Runnable so it applies after the new layout. The
		// recover button only exists once shown, so its state is set 100 ms later.
		final int chId = mLive.NVR_SINGLE_CH[deviceId];
		EZumShowOn[chId] = !EZumShowOn[chId];
		final int y = svPtzControl.getScrollY();
		svPtzControl.setAlpha(0.2f);
		initPtzControlPanel();
		svPtzControl.post(new Runnable() {
			public void run() {
				svPtzControl.scrollTo(0, y);
				svPtzControl.setAlpha(1.0f);
			}
		});
		//Recover 
		if (EZumShowOn[chId]) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateEZumRecoverEn(chId);
				}
			}, 100);
		}
	}
	
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(parent).setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.ezumRecover)
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					RecoverEZumModify();
				}
			}).show();
	}
	
	private void RecoverEZumModify() {
		// myEZum is indexed by channel - 1 and EZumRecover by channel. The command has the form
		// "command=reset&channel=3&data=codeA:valA,codeB:valB" with pairs in HashMap order.
		// Without stored originals only the local string is restored. The channel's entry is then
		// emptied.
		String cgi = "";
		final int chId = mLive.NVR_SINGLE_CH[deviceId];
		EZumRecover[chId] = false;
		updateEZumRecoverEn(chId);
		String orgStr = ko.myEZumOrg[chId - 1];
		ko.myEZum[chId - 1] = orgStr;
		HashMap<String, String> hmap = recoverEZum.get(chId+"");
		if (hmap == null)
			return;
		cgi = "command=reset&channel=" + chId + "&data=";
		boolean first = true;
		for(Map.Entry<String, String> entry : hmap.entrySet()) {
			if (!first) 
				cgi += ",";
			else
				first = false;
			cgi += entry.getKey() + ":" + entry.getValue();
		}
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(cgi);
		recoverEZum.put(chId+"", null);
	}

	private void updateEZumRecover(String mcgi, String codei) {
		// The third &-separated field of mcgi must be "code=<key>". Only the first value seen for
		// each key is kept, so a recover returns to the state before the first edit. Any parse
		// failure is logged and ignored.
		try {
			final int chId = mLive.NVR_SINGLE_CH[deviceId];
			if (!EZumRecover[chId]) {
				EZumRecover[chId] = true;
				updateEZumRecoverEn(chId);
			}
			final String chK = chId + "";
			String mA = mcgi.split("&")[2];
			final String codeK = mA.replace("code=", "");
			HashMap<String,String> hmap = recoverEZum.get(chK);
			if (hmap == null)
				hmap = new HashMap<String,String>();
			if (hmap.get(codeK)==null) {
				hmap.put(codeK, codei);
				recoverEZum.put(chK, hmap);
			}
		}catch (Exception e) {e.printStackTrace();}
	}
	
	private void updateEZumRecoverEn(int chInt) {
		try {
			boolean en = EZumRecover[chInt];
			ImageButton b = (ImageButton) findViewById(R.id.iPtzEZumRecover);
			b.setEnabled(en);
			b.setImageResource(en ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
		}catch(Exception e) {e.printStackTrace();}
	}
	
	public void SetEZumBarValue(String mcgi, String iHex, String codei) {
		// A null iHex sends the command without recording anything for recovery.
		if (iHex != null) {
			int ch = mLive.NVR_SINGLE_CH[deviceId] - 1;
			ko.myEZum[ch] = iHex;
			//**** push hash map
			updateEZumRecover(mcgi, codei);
		}
		LOG(TypeDefine.LL.V, "SetEZumBarValue CGI save: "+mcgi);//*** to CGI ***
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(mcgi);
	}

	/****** SWIPE ******/
	private void SetPtzSwipe(boolean doClick) {
		// With doClick the swipe state toggles and a toast shows. Without it swipe is forced off
		// and its button greyed. The button may be missing when the panel is not built.
		ImageButton b = (ImageButton) findViewById(R.id.iPTZSwipe);
		if (doClick) {
			PtzOn = !PtzOn;
			if(b!=null) {
				b.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w);
				b.setEnabled(true);
			}
			PelmetraLib.showToast(parent, PtzOn ? R.string.ptzOn : R.string.ptzOff);
			if (PtzOn) 
				mUI.updateImageSize(deviceId, R.id.ivMyLiveView);
		} else {
			PtzOn = false;
			if (b != null) {
				b.setImageResource(R.drawable.ptz_swipe_g);
				b.setEnabled(false);
			}
		}
	}

	/****** DPTZ ******/
	private void setDPTZ_OFF() {
		if (ko.myPtzDPTZ && ko.myPtzDPTZOn)
			SetDPTZ();
	}

	private void SetDPTZ() {
		// Turning DPTZ on also turns swipe on. Turning it off turns swipe off only when swipe was
		// enabled for DPTZ on an NVR.
		ko.myPtzDPTZOn = !ko.myPtzDPTZOn;
		mUI.showPtzControlBtn(R.id.iPTZDPTZ);//2009
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2009, 0);
		if (ko.myPtzDPTZOn && !PtzOn)
			SetPtzSwipe(true);
		else if (NvrPtzSwipeForDPTZ && !ko.myPtzDPTZOn)
			SetPtzSwipe(false);
	}

	/****** EPTZ ******/
	public void SetEPTZ() {// ePTZ
		ePTZ_On = !ePTZ_On;
		mUI.showPtzControlBtn(R.id.iPTZePTZ);//2020
		mLive.setEPTZ();
	}

	/********* QUICK PTZ ********/
	private void SetQuickPTZ(boolean doClick) {
		LOG(TypeDefine.LL.D,"SetQuickPTZ("+doClick+") ko.myQuickPtzOn="+ko.myQuickPtzOn);
		// A false doClick turns quick PTZ off silently, as showPtzControlPanel does. The touch
		// helper is built on the first user toggle with the current ko, and showPtzControlPanel
		// drops it so the next toggle rebuilds it.
		ko.myQuickPtzOn = !ko.myQuickPtzOn;
		mUI.showPtzControlBtn(R.id.iPTZQuickPTZ);//2027
		LOG(TypeDefine.LL.D,"SetQuickPTZ("+doClick+") ko.myQuickPtzOn="+ko.myQuickPtzOn);
		ivQuickPTZ.setVisibility(ko.myQuickPtzOn ? View.VISIBLE : View.GONE);
		// Toast
		if (doClick) {
			PelmetraLib.showToast(parent,
					ko.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
			if (myQuickPTZ==null) {
				initQuickPTZ();
			}
		}
	}
	private void initQuickPTZ() {
		LiveTouchQuickPTZ.QPtzCallback qpc = new LiveTouchQuickPTZ.QPtzCallback() {
			@Override
			public void _SetQuickPtzTouchDownAnim(int startX, int startY) {
				mUI.showQuickPtzTouchDownAnim(startX, startY);
			}
			@Override
			public void _ShowPtzMoveIcon(int direct) {//*** show move user direction
				mUI._ShowPtzMoveIcon(direct, true);
			}
			@Override
			public void _HidePtzIconAll() {
				mUI._HidePtzIconAll();
			}
			@Override
			public void _SetQuickPtzZoomMaxAnim(int x, int y) {
				HotPointX = x;
				HotPointY = y;
				mUI.showPtzZoomMaxAnim(true);
				mLive.SetPtzButton(9998, 1);
				mUI.SetPtzZoomMax();
			}
			@Override
			public void _SetQuickPtzZoomInMore() {
				mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_IN_MORE);
				mUI.showZoomInMore(true);
			}
			@Override
			public void _SetQuickPtzZoomOutMore() {
				mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_OUT_MORE);
				mUI.showZoomInMore(false);
			}
		};
		myQuickPTZ = new LiveTouchQuickPTZ(ko, qpc);
	}
	
	private void SetFaceDetect() {
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2014, 0);
	}

	private void SetFocusZone() {
		ImageButton b = (ImageButton) findViewById(R.id.iPtzFocusZone);
		if (b != null) {
			b.setImageResource(R.drawable.ptz_focus_zone_r);
		}
		PelmetraLib.showToast(parent, "will set FocusZone");
	}

	private void SetRecord() {
		// The button is repainted before the command is sent, so it reflects the requested state.
		bRecord = !bRecord;
		updateRecordBtn();
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(R.id.iBtnRecord, bRecord ? 1 : 0);
	}

	public void updateRecordBtn() {
		// The button only exists while the PTZ panel holds it, hence the null check.
		ImageButton b = (ImageButton) findViewById(R.id.iBtnRecord);
		if (b != null) {
			b.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record_w);
		}
	}

	private void SetIRControl() {
		// If the device has no IR control array, the toggle fails silently but the button repaint
		// and the command still run.
		try {
			ko.myPtzIRControlOn[0] = !ko.myPtzIRControlOn[0];
		} catch (Exception ex) {
		}
		updateIRControlBtn();
		mLive.SetPtzButton(2004, 0);
	}

	public void updateIRControlBtn() {
		boolean flag = false;
		try {
			flag = ko.myPtzIRControlOn[0];
		} catch (Exception ex) {
		}
		ImageButton b = (ImageButton) findViewById(R.id.iBtnIRControl);
		if (b != null)
			b.setImageResource(flag ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
	}

	private void SetAlarmOut() {
		ko.myAlarmOutOn = !ko.myAlarmOutOn;
		ImageButton b = (ImageButton) findViewById(R.id.iBtnAlarmOutDuration);
		if (b != null) {
			b.setImageResource(ko.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
		}
		mLive.SetPtzButton(R.id.iBtnAlarmOutDuration, ko.myAlarmOutOn ? 1 : 0);
	}

	public void clickImgScale() {
		// The next frame recomputes the image size because firstDrawFlag is set.
		ScaleFullFlag = !ScaleFullFlag;
		ibImgScale.setImageResource(ScaleFullFlag ? R.drawable.live_scale_on : R.drawable.live_scale_full);
		mUI.SetSingleGridScaleFull(deviceId, ScaleFullFlag);
		firstDrawFlag = true;
	}

	private void clickSnapshot() {
		if (mLive.HD_SINGLE_CH < 1)
			return;
		mLive.setSnapshotBmp();
	}
    // </NVR Live Record>

    private void clickLiveRecord() {
        // Independent devices in a cut view toggle the per-channel check icons. In single view
        // they record NVR_SINGLE_CH - 1, and other devices always record channel 0. Channels that
        // cannot record get a toast.
        if (mLive.HD_SINGLE_CH < 1) return;

        CareLiveRecord = true;
        LOG(TypeDefine.LL.V, "clickLiveRecord");
        if (ko.IsIndep) {
            if (mLive.NVR_SINGLE_CH[deviceId] == 0) {    // cut
                LiveRecordBtnShow(!LiveRecEdit);
            } else {    // single ch
                int ch = mLive.NVR_SINGLE_CH[deviceId] - 1;
                if (ko.IsCanLiveRecord[ch]) {
                    LiveRecordSetCh(ch);
                } else {
                    PelmetraLib.showToast(parent, R.string.onlySupportH264);
                }
            }
        } else {
            if (ko.IsCanLiveRecord[0]) {
                LiveRecordSetCh(0);
            } else {
                PelmetraLib.showToast(parent, R.string.onlySupportH264);
            }
        }
        LOG(TypeDefine.LL.V, "clickLiveRecord <end>");
    }

    private void LiveRecordSetCh(int ch) {
        // ch is 0-based. A start is refused when the channel has lost or covered video, or, for
        // other devices, before the first frame is drawn. Starting schedules the stop after
        // pref_record_duration seconds: "60" gives 60000 ms. Stopping sets 3, tells mLive and
        // cancels that timer.
        if (LiveRec[ch] == 0) {
            if (ko.IsIndep) {
                updateSingleChEnable();
                if (!SingleChEnable[ch + 1]) {
                    Log.e("AAA", "LiveRecordSetCh SingleChEnable[" + (ch + 1) + "] = " + SingleChEnable[ch + 1]);
                    return;
                }
            } else {
                if (bVLoss || bVCover || firstDrawFlag) {
                    Log.e("AAA", "LiveRecordSetCh bVLoss=" + bVLoss + ", bVCover=" + bVCover + ", firstDrawFlag=" + firstDrawFlag);
                    return;
                }
            }

            LiveRec[ch] = 1;    // start
            liveRecordHandler.sendEmptyMessageDelayed
                    (ch, Integer.parseInt(PelmetraLib.pref_record_duration) * 1000);
            LiveRecApplyFlag = true;
        } else {
            LiveRec[ch] = 3;    // stop
            mLive.SetLiveRecord(ch, true);
            CloseLiveRecordHandler(ch);
        }

        updateLiveRecordBtn();
    }

    public void updateLiveRecordBtn() {
        // The button is grey in check mode and red when a visible channel records: any channel in
        // a cut view or for a dependent device, and only the shown channel in single view.
        if (mLive.HD_SINGLE_CH < 1) return;

        if (mLive.HD_SINGLE_CH != deviceId + 1) {
            ibRecorder.setImageResource(R.drawable.live_record);
            return;
        }

        if (LiveRecEdit) {
            ibRecorder.setImageResource(R.drawable.live_record_g);
            return;
        }

        boolean showBtnRed = false;
        for (int ch = 0; ch < ko.VideoChNum; ch++) {
            if (LiveRec[ch] == 1 || LiveRec[ch] == 2) {
                if (!ko.IsIndep || mLive.NVR_SINGLE_CH[deviceId] == 0 ||
                        mLive.NVR_SINGLE_CH[deviceId] == ch + 1) {
                    showBtnRed = true;
                    break;
                }
            }
        }
        ibRecorder.setImageResource(showBtnRed ? R.drawable.live_record_r : R.drawable.live_record);
    }

    public void CloseLiveRecordHandler(int ch) {
        liveRecordHandler.removeMessages(ch);
    }

    public void LiveRecordBtnShow(boolean flag) {
        // All 36 slots are updated, not only the device's channels. Index ch + 1 reaches 36, which
        // fits SingleChEnable's 37 entries. Any exception leaves the icons partly drawn.
        try {
            // set btn layout
            LiveRecEdit = flag;
            if (LiveRecEdit) {
                updateSingleChEnable();
            }
            for (int ch = 0; ch < LiveRec.length; ch++) {
                boolean isReady = flag && SingleChEnable[ch + 1];
                boolean isRecording = isReady && LiveRec[ch] > 0;
                LOG(TypeDefine.LL.I, "LiveRec[" + ch + "]=" + LiveRec[ch] + " will " +
                        (isReady ? "SHOW" : "HIDE") + " check icon.");

                mUI.LiveRecordCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId],
                        mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum, ch, isReady, isRecording);
            }
            updateLiveRecordBtn();
        } catch (Exception e) {
        }
    }

    public boolean toggleLiveRecordCh(int ch) {
        // Returns true when the channel was idle before the call.
        boolean isRecord = LiveRec[ch] > 0;
        LiveRecordSetCh(ch);
        return !isRecord;
    }

    private void closeAllLiveRecording() {
        // Marks every active channel stopped and tells mLive; pending stop timers are not removed
        // here.
        for (int i = 0; i < LiveRec.length; i++) {
            if (LiveRec[i] > 0) {    // if recording
                LiveRec[i] = 3;
                mLive.SetLiveRecord(i, true);
            }
        }
    }


    private void BtnToSetDVRCH(int choice) {
        // choice is a 1-based channel or one of the cut codes. For independent devices the live
        // image shows only for a single channel and exactly one cut layout is visible. A cut skips
        // its loading image only when all channels fit and its first page is already shown, for
        // example 8018 with 9 channels on panel 91.
        if (mLive.HD_SINGLE_CH < 1) return;

        if (ko.IsIndep) {
            mUI.ShowImageView(deviceId, R.id.ivMyLiveView, choice <= ko.VideoChNum ? View.VISIBLE : View.GONE);
            getPanelSize();
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr4Cut, choice == 8017 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr6CutLand, choice == 8020 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr9Cut, choice == 8018 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr12CutLand, choice == 8021 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr16Cut, choice == 8019 ? View.VISIBLE : View.GONE);

            if (choice > ko.VideoChNum) {
                FullSequenceCh = 0;
            }

            switch (choice) {
                case 8017:
                    mUI.SetLoadingImageNvrCut(deviceId, 4);
                    break;
                case 8020:
                    if (ko.VideoChNum > 6 || mLive.NVR_CUT_PANEL[deviceId] != 61) {
                        mUI.SetLoadingImageNvrCut(deviceId, 6);
                    }
                    break;
                case 8018:
                    if (ko.VideoChNum > 9 || mLive.NVR_CUT_PANEL[deviceId] != 91) {
                        mUI.SetLoadingImageNvrCut(deviceId, 9);
                    }
                    break;
                case 8021:
                    if (ko.VideoChNum > 12 || mLive.NVR_CUT_PANEL[deviceId] != 121) {
                        mUI.SetLoadingImageNvrCut(deviceId, 12);
                    }
                    break;
                case 8019:
                    if (ko.VideoChNum > 16 || mLive.NVR_CUT_PANEL[deviceId] != 161) {
                        mUI.SetLoadingImageNvrCut(deviceId, 16);
                    }
                    break;
                default:
                    // Picking the channel already shown does not animate.
                    if (choice != mLive.NVR_SINGLE_CH[deviceId]) {
                        IsAnimating = true;
                        if (CareLiveRecord) {
                            mUI.ShowImageView(deviceId, R.id.ivLiveRecordingSingleCh, View.GONE);
                        }
                        showSingleChChangeAnim(choice - 1);
                    }
                    break;
            }
        }

        mLive.setDVRCH(choice);
        mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], choice, ko);
        checkPtzControlBtns(choice);
    }

    private void SetFullSequence() {
        // The sequence starts from the current single channel, or channel 1 from a cut view.
        // Pending messages are removed first so two sequences never run at once.
        FullSequenceCh = mLive.NVR_SINGLE_CH[deviceId] == 0 ? 1 : mLive.NVR_SINGLE_CH[deviceId];
        BtnToSetDVRCH(FullSequenceCh);
        fullSequenceHandler.removeCallbacksAndMessages(null);
        fullSequenceHandler.sendEmptyMessageDelayed
                (0, Integer.parseInt(PelmetraLib.pref_sequence_time) * 1000);
    }


    private void showMultiCutAnim() {
        startAnimationBC(2, (MultiCutShowFlag ? R.anim.fadeout : R.anim.fadein), llMultiCut, null, 0);
    }

    private void showMultiCutPanel() {
        // The 6-cut shows for independent devices with more than 4 channels, 9-cut above 6, 12-cut
        // on super DVRs, 16-cut above 9, and the sequence button only for independent devices.
        llMultiCut.setVisibility(MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ibMultiCut.setImageResource(MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
        ibMultiCut6Ch.setVisibility(ko.VideoChNum > 4 && ko.IsIndep ? View.VISIBLE : View.GONE);
        ibMultiCut9Ch.setVisibility(ko.VideoChNum > 6 ? View.VISIBLE : View.GONE);
        ibMultiCut12Ch.setVisibility(ko.IsSuperDvr ? View.VISIBLE : View.GONE);
        ibMultiCut16Ch.setVisibility(ko.VideoChNum > 9 ? View.VISIBLE : View.GONE);
        ibFullSequence.setVisibility(ko.IsIndep ? View.VISIBLE : View.GONE);
    }


    private void showSingleChAnim() {
        startAnimationBC(3, (SingleChShowFlag ? R.anim.fadeout : R.anim.fadein), svSingleCh, null, 0);
    }

    private void showSingleChPanel() {
        svSingleCh.setVisibility(SingleChShowFlag ? View.VISIBLE : View.GONE);
        ibSingleCh.setImageResource(SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
        if (SingleChShowFlag) {
            checkSingleChButtons();
        }
    }

    private void checkSingleChButtons() {
        // Enabled states are refreshed first, so lost or covered channels appear greyed.
        updateSingleChEnable();
        LOG(TypeDefine.LL.V, "checkSingleChButtons() ko.VideoChNum=" + ko.VideoChNum);

        // 弱化/可選頻道
        mUI.displaySingleChButtons(ko.VideoChNum);

        // 開啟單頻按鈕
        mUI.displaySingleChButtonsEnable(ko.VideoChNum,
                ko.IsIndep ? mLive.NVR_SINGLE_CH[deviceId] : DvrDepCH);
    }

    private void updateSingleChEnable() {
        // 取得遺失訊號與遮蔽訊號頻道資訊
        if (mLive.mLiveLib.rtpCHMode == 2) {
            String vLossCH = mLive.mLiveLib.vlossCHStr;
            String coverCH = mLive.mLiveLib.coverCHStr;
            bVLoss16Ch = new boolean[36];
            if (!vLossCH.equals("")) {
                String[] split = vLossCH.split(",");
                for (int i = 0; i < split.length; i++) {
                    bVLoss16Ch[Integer.parseInt(split[i]) - 1] = true;
                }
            }
            bVCover16Ch = new boolean[36];
            if (!coverCH.equals("")) {
                String[] split = coverCH.split(",");
                for (int i = 0; i < split.length; i++) {
                    bVCover16Ch[Integer.parseInt(split[i]) - 1] = ko.SupervisorCovertUnlock ? false : true;
                }
            }

            try {
                for (int i = 0; i < ko.VideoChNum; i++) {
                    SingleChEnable[i + 1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
                }
            } catch (Exception _e) {
            }
        } else {
            for (int i = 0; i < ko.VideoChNum; i++) {
                bVLoss16Ch[i] = mLive.mLiveLib.vlossCH > 0 && (mLive.mLiveLib.vlossCH >> i & 1) > 0;
                bVCover16Ch[i] = mLive.mLiveLib.coverCH > 0 && (mLive.mLiveLib.coverCH >> i & 1) > 0 &&
                        !ko.SupervisorCovertUnlock;
                SingleChEnable[i + 1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
            }
        }
    }


    // <NVR Audio>
    private void clickNvrAudioCheck() {
        // Shows audio ticks on ready channels and marks the one already playing on this device. If
        // the mode is entered but no channel is ready, a toast appears and the mode is left again.
        AudioNvrCheckEdit = !AudioNvrCheckEdit;
        if (AudioNvrCheckEdit) {
            updateSingleChEnable();
        }

        boolean isCheckReady = false;
        for (int ch = 0; ch < ko.VideoChNum; ch++) {
            boolean isReady = AudioNvrCheckEdit && SingleChEnable[ch + 1];
            isCheckReady = isReady || isCheckReady;
            mUI.NvrAudioCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId],
                    ko.VideoChNum, ch, isReady, isReady && AudioDev == deviceId && mLive.NVR_AUDIO_CH[deviceId] == ch + 1);
        }
        if (!AudioNvrCheckEdit || isCheckReady) {
            ibAudioCh.setImageResource(AudioNvrCheckEdit ? R.drawable.live_audio_g : R.drawable.live_audio);
        } else {
            PelmetraLib.showToast(parent, "Error: audio channel isnot found.");
            AudioNvrCheckEdit = false;
        }
    }

    public void setNvrAudioCh(int audioCh) {
        // This device takes over playback if another one had it, and check mode then closes
        // because clickNvrAudioCheck toggles it.
        mLive.setAudioCH(deviceId, audioCh);
        if (AudioDev != deviceId) mLive.SetHdAudioPlayDev(deviceId);
        clickNvrAudioCheck();
    }

    private void showAudioChAnim() {
        startAnimationBC(4, (AudioChShowFlag ? R.anim.fadeout : R.anim.fadein), svAudioCh, null, 0);
    }

    private void showAudioChPanel() {
        svAudioCh.setVisibility(AudioChShowFlag ? View.VISIBLE : View.GONE);
        ibAudioCh.setImageResource(AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
        if (AudioChShowFlag) {
            checkAudioChButtons();
        }
    }

    private void checkAudioChButtons() {
        LOG(TypeDefine.LL.V, "checkAudioChButtons() ko.VideoChNum=" + ko.VideoChNum);

        // 弱化/可選頻道
        mUI.displayAudioChButtons(ko.AudioChNum);

        // 開啟聲源按鈕
        mUI.displayAudioChButtonsEnable(AudioDev == deviceId,
                ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
    }

    private void setAudioOnEnable() {
        // Both branches hand playback to SetHdAudioPlayDev. The second zeroes NVR_AUDIO_CH so that
        // setAudioChOn sees a change and sends the stored channel. setAudioChOn and this method
        // call each other until AudioDev equals deviceId.
        if (AudioDev == deviceId) { // mute on
            mLive.SetHdAudioPlayDev(deviceId);
            mUI.displayAudioChButtonsEnable(false, ko.AudioChNum,
                    0);
        } else {    // mute off
            mLive.SetHdAudioPlayDev(deviceId);
            int audioCh = mLive.NVR_AUDIO_CH[deviceId];
            mLive.NVR_AUDIO_CH[deviceId] = 0;
            setAudioChOn(audioCh);
        }
    }

    private void setAudioChOn(int audioCh) {
        // mute off
        if (AudioDev != deviceId) {
            mLive.NVR_AUDIO_CH[deviceId] = audioCh;
            setAudioOnEnable();
            return;
        }

        if (audioCh != mLive.NVR_AUDIO_CH[deviceId]) {
            mLive.NVR_AUDIO_CH[deviceId] = audioCh;
            mLive.setAudioCH(deviceId, audioCh);
        }

        // 開啟聲源按鈕
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUI.displayAudioChButtonsEnable(AudioDev == deviceId,
                        ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
            }
        }, 100);
    }




    /***********************************/
    /**
     * ====== IPCAM RELATED ============*
     */

    private void showIPCamAudioAnim() {
        // Cameras without audio channels skip the panel and toggle stream audio directly.
        if (ko.AudioChNum > 0) {
            startAnimationBC(4, (AudioChShowFlag ? R.anim.fadeout : R.anim.fadein), llIPCamAudio, null, 0);
        } else {
            IPCamAudioOpen = !IPCamAudioOpen;
            mLive.setAudioToggle(IPCamAudioOpen);
            showIPCamAudioPanel();
        }
    }

    private void showIPCamAudioPanel() {
        boolean hasAudio = ko.AudioChNum > 0;
        llIPCamAudio.setVisibility(AudioChShowFlag && hasAudio ? View.VISIBLE : View.GONE);
        ibAudioCh.setImageResource(IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
        if (hasAudio) {
            displayIPCamAudioButtons();
        }
    }

    private void displayIPCamAudioButtons() {
        ((ImageButton) findViewById(R.id.ibIPCamAudioOn)).setImageResource(
                AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) :
                        R.drawable.live_audio_on_w);
        ((ImageButton) findViewById(R.id.ibSpeaker)).setImageResource(
                AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) :
                        R.drawable.live_speaker_g);
        ivMicrophone.setVisibility(AudioOnEnable && SpeakerEnable && AudioChShowFlag ?
                View.VISIBLE : View.GONE);
    }

    private void setIPCamAudioOnEnable() {
        // The speaker can only be turned on with audio on, and audio cannot be turned off while
        // the speaker is on, so the order is audio, speaker, microphone.
        if (SpeakerEnable) return;
        AudioOnEnable = !AudioOnEnable;

        if (AudioDev != deviceId) {
            mLive.SetHdAudioPlayDev(deviceId);
        }
        displayIPCamAudioButtons();
        mLive.setAudioToggle(AudioOnEnable);
    }

    private void setIPCamSpeaker() {
        if (!AudioOnEnable) return;
        SpeakerEnable = !SpeakerEnable;
        displayIPCamAudioButtons();
        mLive.setMicrophone(SpeakerEnable);
    }




    /***********************************/
    /**
     * ====== IPCAM AUDIO END ============*
     */


    private void showPtzControlAnim() {
        startAnimationBC(5, (PtzControlShowFlag ? R.anim.fadeout : R.anim.fadein), svPtzControl, null, 0);
    }

    public void showPtzControlPanel() {
        // Closing the panel also hides the setup bar. Quick PTZ is turned off and its helper
        // dropped. When the panel opens and a stream button 2028 exists, its bar opens by default;
        // the flag is cleared first so showPtzSetupAnim fades it in.
        LOG(TypeDefine.LL.V, "showPtzControlPanel()");
        ibPtzControl.setImageResource(PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        svPtzControl.setVisibility(PtzControlShowFlag ? View.VISIBLE : View.GONE);
        if (!PtzControlShowFlag && PtzSetupShowFlag) {
            PtzSetupShowFlag = false;
            rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }

        myQuickPTZ = null;

        if (ko.myQuickPtzOn) {
            SetQuickPTZ(false);
        }
        initPtzControlPanel();
        updatePtzButtons();
        if (PtzControlShowFlag && (ImageButton) findViewById(2028) != null) {
            PtzSetupShowFlag = false;
            showPtzSetupAnim(2028);
        }
    }

    // swipe, framerate, etc.
    private void updatePtzButtons() {
        // Repaints the state-dependent PTZ buttons after a rebuild. The NVR swipe state follows
        // DPTZ.
        mUI.showPtzControlBtn(2009);

        if (NvrPtzSwipeForDPTZ) {    // nvr dptz
            SetPtzSwipe(ko.myPtzDPTZOn);
        }
        if (ko.IsSupportFrameRateControl) {
            mUI.showPtzControlBtn(2030);
        }

        mUI.showPtzControlBtn(2004);
        mUI.showPtzControlBtn(2019);
    }

    /**
     * 顯示PTZ控制面板的包含btns,透過更新PtzBtnArr陣列內的btns
     */
    private void initPtzControlPanel() {
        // Channel 0 (a cut view) or a channel with E-Zum shown uses the full list. Otherwise ids
        // 2032-2038 are removed and the 2031 toggle stays, so [2030, 2031, 2032, 2033] becomes
        // [2030, 2031]. mUI always gets a copy, not PtzBtnArr itself.
        LOG(TypeDefine.LL.V, "initPtzControlPanel()");
        if (!PtzControlShowFlag || PtzBtnArr == null || PtzBtnArr.length < 1) {
            LOG(TypeDefine.LL.W, "PtzBtnArr null return!!!");
            return;
        }

        //用CHECK當前CH是否有開ptz功能
        mUI.EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
        if (mUI.EZumChNo == 0 || EZumShowOn[mUI.EZumChNo]) {
            int[] TmpBtnArr = new int[PtzBtnArr.length];
            System.arraycopy(PtzBtnArr, 0, TmpBtnArr, 0, PtzBtnArr.length);

            svPtzControl.removeAllViews();
            svPtzControl.addView(mUI.GetPtzControlBtnView(TmpBtnArr));
        } else {    // ptz is off
            int[] TmpBtnArr = new int[PtzBtnArr.length];
            int i = 0;
            for (int j = 0; j < PtzBtnArr.length; j++) {
                if (PtzBtnArr[j] < 2032 || PtzBtnArr[j] > 2038) {
                    TmpBtnArr[i++] = PtzBtnArr[j];
                }
            }
            int[] newArray = new int[i];
            System.arraycopy(TmpBtnArr, 0, newArray, 0, i);

            svPtzControl.removeAllViews();
            svPtzControl.addView(mUI.GetPtzControlBtnView(newArray));
        }
        svPtzControl.scrollTo(0, 0);
    }
    private void initPtzBtnArr() {
        // Also resets the E-Zum state. Since checkPtzControlBtns calls it on every channel change,
        // edits made on an earlier channel can no longer be recovered.
        if (ko.IsSupportFrameRateControl) {
            PtzBtnArr = new int[]{2030};
        } else if (ko.IsIPCam) {
            PtzBtnArr = ko.BBarBtnDispArr;
        } else {
            PtzBtnArr = null;
        }
        PtzOn = false;
        EZumShowOn = new boolean[ko.VideoChNum + 1];
        EZumRecover = new boolean[ko.VideoChNum + 1];
        recoverEZum = new HashMap<String, HashMap<String, String>>();
    }


    /* - - - - - - - - - - - - - - - -
	 * 顯示PTZ按鈕操作
	 * - - - - - - - - - - - - - - - */
    public void checkPtzControlBtns(int ch) {
        // The PTZ button is disabled first, which closes an open panel. Lists are only built for
        // non-NVR channels from 1 to VideoChNum, so cut values such as VideoChNum + 1 skip them.
        // More than 30 ids throws, which is caught, and the list is then dropped. With no ids the
        // list from initPtzBtnArr stays.
        LiveOO o = ko;
        LOG(TypeDefine.LL.V, "checkPtzControlBtns("+ch+") o.myQuickPtzOn="+o.myQuickPtzOn);

        setPtzControlPanel(false);
        NvrPtzSwipeForDPTZ = false;

        initPtzBtnArr();

        if (!o.IsNVR && ch <= o.VideoChNum) {
            int count = 0;
            int[] tmpArr = new int[30];
            try {
                if (o.IsSupportFrameRateControl)
                    tmpArr[count++] = 2030;

                if (o.IsIndep && o.IsSupportRecordPath)
                    tmpArr[count++] = 2028;

                if (o.myPtzDPTZ || (o.myPtzPan != null && o.myPtzPan.length > 0 && o.myPtzPan[ch-1])
                        || (o.myPtzZoom != null && o.myPtzZoom.length > 0 && o.myPtzZoom[ch-1])
                        || (o.myPtzEPTZ != null && o.myPtzEPTZ.length > 0 && o.myPtzEPTZ[ch-1]))
                    tmpArr[count++] = 2026;

                for (int i=0; i < DefaultBBarBtnDispArr.length; i++) {
                    if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[i], ch, o))
                        tmpArr[count++] = DefaultBBarBtnDispArr[i];
                }

                // a.EZUM
                if (o.myEZum != null && o.myEZum.length > 0 && o.myEZum[ch-1] != null) {
                    tmpArr[count++] = 2031;
                    tmpArr[count++] = 2032;
                    // Items are read after "Ezum.CH<ch>.items=" and split on commas, each name
                    // before ';'. "Color;x,Optical;y" adds 2037 then 2036.
                    String[] Ezum = PelmetraLib.getCgiVal(o.myEZum[ch-1],"Ezum.CH"+ch+".items=").split(",");
                    for (int i=0; i < Ezum.length; i++) {
                        String item = Ezum[i].split(";")[0];    // [0]:item
                        if(item.equalsIgnoreCase("Day&Night"))
                            tmpArr[count++] = 2033;
                        else
                        if(item.equalsIgnoreCase("Lighting Control"))
                            tmpArr[count++] = 2034;
                        else
                        if(item.equalsIgnoreCase("Noise Reduction"))
                            tmpArr[count++] = 2035;
                        else
                        if(item.equalsIgnoreCase("Optical"))
                            tmpArr[count++] = 2036;
                        else
                        if(item.equalsIgnoreCase("Color"))
                            tmpArr[count++] = 2037;
                        else
                        if(item.equalsIgnoreCase("Image Enhance"))
                            tmpArr[count++] = 2038;
                    }
                }
            }
            catch (Exception e) {
                LOG(TypeDefine.LL.W, "e="+e.toString());
                e.printStackTrace();
            }

            LOG(TypeDefine.LL.V, "PTZ button count="+count);
            if (count > 0) {
                int[] arr = new int[count];
                for (int i=0; i < count; i++)
                    arr[i] = tmpArr[i];
                PtzBtnArr = arr;
            }
        }

        if (PtzBtnArr != null)
            setPtzControlPanel(true);
    }

    public void UpdateDvrPtzBtns(int ch) {
        checkPtzControlBtns(ch);
        // Forces the panel open after the list is rebuilt for the channel.
        PtzControlShowFlag = true;
        showPtzControlPanel();
    }

    /**
     * IP cam in single view: as LiveViewMobile.checkIpCamPtzControlBtns (this panel has no 3001
     * button).
     */
    public void UpdateCamPtzBtns() {
        // IP cameras always use channel index 0. A device-given list drops 2002 and 2029. With no
        // ids, PtzBtnArr and the PTZ button are left unchanged.
        LiveOO o = ko;
        int count = 0;
        int[] tmpArr = new int[40];
        if (o.IsSupportFrameRateControl)
            tmpArr[count++] = 2030;
        if (o.IsIpcamProfile || o.IsIpcamResolutionIndependent)
            tmpArr[count++] = 2028;
        if (o.myPtzDPTZ || (o.myPtzPan != null && o.myPtzPan.length > 0 && o.myPtzPan[0])
                || (o.myPtzZoom != null && o.myPtzZoom.length > 0 && o.myPtzZoom[0])
                || (o.myPtzEPTZ != null && o.myPtzEPTZ.length > 0 && o.myPtzEPTZ[0]))
            tmpArr[count++] = 2026;
        if (o.BBarBtnDispArr == null) {
            for (int i=0; i < DefaultBBarBtnDispArr.length; i++) {
                if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[i], 1, o))
                    tmpArr[count++] = DefaultBBarBtnDispArr[i];
            }
        }
        else {
            for (int i=0; i < o.BBarBtnDispArr.length; i++) {
                if (o.BBarBtnDispArr[i] != 2002 && o.BBarBtnDispArr[i] != 2029)
                    tmpArr[count++] = o.BBarBtnDispArr[i];
            }
        }
        if (count > 0) {
            PtzBtnArr = new int[count];
            System.arraycopy(tmpArr, 0, PtzBtnArr, 0, count);
            setPtzControlPanel(true);
        }
    }



    //  -  -  -  -  -  -  -  -  -  -  -  -  -
    public void setNvrPtzControlBtns(int ch, LiveOO o) {
        // ch is only logged. The stream button 2028 is always added. DPTZ sets pan, tilt and zoom
        // to true on o so swipe works. If none were supported before, NvrPtzSwipeForDPTZ is set
        // and swipe goes off with DPTZ. A device-given list is copied unfiltered.
        this.ko = o;
        LOG(TypeDefine.LL.D, "setNvrPtzControlBtns("+ch+") o.ch="+o.NvrSingleCh+" o.BBarBtnDispArr="+o.BBarBtnDispArr);
        int count = 0;
        int[] tmpArr = new int[48];

        try {
            if (o.IsSupportFrameRateControl)
                tmpArr[count++] = 2030;
            tmpArr[count++] = 2028;

            if (o.myPtzDPTZ) {
                if (!o.myPtzPan[0] && !o.myPtzTilt[0] && !o.myPtzZoom[0]) {
                    NvrPtzSwipeForDPTZ = true;
                }
                o.myPtzPan[0] = true;
                o.myPtzTilt[0] = true;
                o.myPtzZoom[0] = true;
                tmpArr[count++] = 2026;
            }
            else if (o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0] || o.myPtzEPTZ[0])
                tmpArr[count++] = 2026;

            if (o.BBarBtnDispArr == null) {
                for (int i=0; i < DefaultBBarBtnDispArr.length; i++) {
                    if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[i], 1, o)) {
                        LOG(TypeDefine.LL.V, "tmpArr["+count+"] = "+DefaultBBarBtnDispArr[i]);
                        tmpArr[count++] = DefaultBBarBtnDispArr[i];
                    }
                }
            }
            else {
                for (int i=0; i < o.BBarBtnDispArr.length; i++, count++) {
                    tmpArr[count] = o.BBarBtnDispArr[i];
                    LOG(TypeDefine.LL.V, "o.BBarBtnDispArr["+i+"] = "+o.BBarBtnDispArr[i]);
                }
            }
            int[] arr = new int[count];
            for (int i=0; i < count; i++)
                arr[i] = tmpArr[i];
            PtzBtnArr = arr;
            setPtzControlPanel(true);
        }
        catch (Exception e) {
            LOG(TypeDefine.LL.E, "e="+e.toString());
            e.printStackTrace();
        }
    }

    public void setPtzControlPanel(boolean b) {
        // Disabling an open panel closes it, and showPtzControlPanel then sets the icon; otherwise
        // the icon is set here.
        LOG(TypeDefine.LL.V, ">>>>> setPtzControlPanel("+b+") PtzControlShowFlag="+PtzControlShowFlag);
        ibPtzControl.setEnabled(b);
        if (!b && PtzControlShowFlag) {
            PtzControlShowFlag = false;
            showPtzControlPanel();
        }
        else
            ibPtzControl.setImageResource(b ? R.drawable.live_ptz : R.drawable.live_ptz_d);
    }
    private void startAnimationBC(final int btnIndex, final int IdAnimation, final View v, View panel, final int ptzBtnIndex) {
        // The view is made visible before fading, so a fade-out plays on a visible view. The end
        // callback passes both indexes to acb, which flips the panel flag.
        LOG(TypeDefine.LL.V, "startAnimationBC() v="+v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
        v.setVisibility(View.VISIBLE);
        Animation am = AnimationUtils.loadAnimation(parent, IdAnimation);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LOG(TypeDefine.LL.D, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
                acb.onAminEnd(btnIndex, ptzBtnIndex);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(am);
    }

    //  -  -  -  -  -  -  -  -  -  -  -  -  -
    private void checkPanels(int excepNo) {
        if (excepNo != 2) {
            if (MultiCutShowFlag) {
                MultiCutShowFlag = false;
                showMultiCutPanel();
            }
        }
        if (excepNo != 3) {
            if (SingleChShowFlag) {
                SingleChShowFlag = false;
                showSingleChPanel();
            }
        }
        if (excepNo != 4) {
            if (AudioNvrCheckEdit) {
                clickNvrAudioCheck();
            }
            else
            if (AudioChShowFlag) {
                AudioChShowFlag = false;
                if (ko.IsIPCam) {
                    IPCamAudioOpen = false;
                    showIPCamAudioPanel();
                }
                else {
                    showAudioChPanel();
                }
            }
        }
        if (excepNo != 5 && PtzControlShowFlag) {
            PtzControlShowFlag = false;
            showPtzControlPanel();
        }
        PtzSetupShowFlag = false;
        rlPtzSetupBar.setVisibility(View.INVISIBLE);

        if (DevInfoFlag) {
            clickDevInfo();
        }
        if (excepNo != 7) {
            if (LiveRecEdit) {
                LiveRecordBtnShow(false);
            }
        }
    }

    //  -  -  -  -  -  -  -  -  -  -  -  -  -

    private boolean getHasAudio() {
        // Stand-by devices are skipped, so their audio does not show the grid audio button.
        for (int i=0; i < mLive.bConnOK.length; i++) {
            if (mLive.bConnOK[i] && !mLive.bStandBy[i]) {    // 略過待命
                LiveOO o = getLiveOO(i);
                if (o != null && o.AudioEnable.equals("true"))
                    return true;
            }
        }
        return false;
    }

    private boolean getHasConnect() {
        for (int i=0; i < mLive.bConnOK.length; i++) {
            if (mLive.bConnOK[i])
                return true;
        }
        return false;
    }


    //  -  -  -  -  -  -  -  -  -  -  -  -  -
    public void clickDisConnMask(final int index) {
        // Logs the device out, and if single view is open returns to the grid layout.
        LOG(TypeDefine.LL.I, "aaa clickDisConnMask !!!! devId="+index);
        mLive.LogoutLivec(index);
        // 返回到多分割模式
        if (mLive.HD_SINGLE_CH > 0)
            clickGridBase(mLive.HD_CUT_BASE);
    }

    public void clickAudioCheckMask(final int index) {
        mLive.SetHdAudioPlayDev(index);
        clickAudioCh();
    }

    /**
     * The same tile mask means disconnect in disconnect mode and audio selection otherwise.
     */
    private void clickGridSelMask(final int index) {
        if (DisConnFlag)
            clickDisConnMask(index);
        else
            clickAudioCheckMask(index);
    }

    //  -  -  -  -  -  -  -  -  -  -  -  -  -

    public boolean hasDeviceAudioEn(int index) {
        LiveOO o = getLiveOO(index);
        return o != null && o.AudioEnable.equals("true");
    }

    public void updateGridLayout(int i) {
        mUI.UpdateGridLayout(i, mLive.NVR_CUT_BASE[i], mLive.bStandBy[i]);
    }

    public void updateDeviceItem(LiveOO aO) {
        // Sets static DeviceList flags before updating the list item and calling the parent's
        // onResume directly.
        DeviceList.LiveUpdateItemStatus = true;
        DeviceList.LiveReloginMac = aO.MAC;
        parent.editSelectedIndex = aO.ListAllSelectedIndex;
        parent.updateLiveItem(aO);
        parent.onResume();
    }

    public void setReLogin(int index) {
        LiveOO o = getLiveOO(index);
        if (o != null)
            parent.editSelectedIndex = o.ListAllSelectedIndex;
        parent.updateLiveItem(o);
        parent.onResume();
    }

    public int getDeviceId(String uuid) {
        // Keys are probed from 0 to HD_GRID_NUM-1, so every grid is searched. Non-cloud
        // entries are skipped before uuid is read. The result is -1 when nothing matches.
        for (int i=0; i < HD_GRID_NUM; i++) {
            LiveOO o = myGridOO.get(i);
            if (o != null) {
                if (!o.IsCloud)    // m. 不是cloud就不要去get uuid
                    continue;
                if (o.uuid.equals(uuid))
                    return i;
            }
        }
        return -1;
    }

    public LiveOO getLiveOO(int index) {
        return myGridOO.get(index);
    }

    public void putLiveOO(int index, LiveOO o) {
        myGridOO.put(index, o);
    }

    public void updateLiveKO(LiveOO o) {
        ko = o;
    }

    public int addGridOO(LiveOO o) {
        // Returns -1 when the object or MAC is already live, the stand-by slot's index so it can
        // reconnect, HD_GRID_NUM when no slot is free, or a new index that is stored and titled.
        // An empty MAC skips the duplicate check.
        for (int i=0; i < HD_GRID_NUM; i++) {	// 多分割
            if (mLive.bConn[i] && !o.MAC.equals("")) {	// 當前index已經使用
                LiveOO o1 = myGridOO.get(i);
                if (o.equals(o1) 
                	|| o.MAC.equals(o1.MAC)) 
                	return !mLive.bStandBy[i] ? -1 : i;	// 重新連線
            }
        }
        int index = mLive.getAvailableGrid();
        if (index == HD_GRID_NUM)
            return HD_GRID_NUM;
        myGridOO.put(index, o);
        ((TextView) myGridView[index].findViewById(R.id.tvGridTitle)).setText(o.Title);
        return index;
    }

    public void removeGridOO(int index) {
        ((TextView) myGridView[index].findViewById(R.id.tvGridTitle)).setText(""+(index+1));
        myGridOO.remove(index);
        updateUIBtns();
        mUI.ResetAllImageView(index);
    }
    private void drawBitmap(int devId, int ch, int index) {
        // Frames are dropped while animating. In single-channel mode the cut base is 1, so index
        // picks the only tile.
        if (IsAnimating)
            return;
        try {
            int mCutBase = (mLive.NVR_SINGLE_CH[devId] == 0) ? mLive.NVR_CUT_BASE[devId] : 1;
            ImageView iv = mUI.GetMultiCutImageViewByChId(devId, mCutBase, index);
            DrawBitmapNvrCh(iv, devId, index, ch);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no view or frame, or on any error. Only the focused
     * single-channel tile gets MATRIX or FIT_CENTER; cut and grid tiles use FIT_XY. The first
     * frame clears the tile's connecting flag.
     */
    public boolean DrawBitmapNvrCh(ImageView iv, int devId, int index, int ch) {
        if (iv == null)
            return false;

        try {
            m_bmp = mLive.bitmapNVR[devId][ch];
            if (m_bmp == null)
                return false;

            iv.setImageBitmap(m_bmp);
            int mCutBase = (mLive.NVR_SINGLE_CH[devId] == 0) ? mLive.NVR_CUT_BASE[devId] : 1;    //1 or NVR+multi cut
            iv.setScaleType((mCutBase == 1 && mLive.HD_SINGLE_CH-1 == devId)
                    ? (ScaleFullFlag ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_CENTER)
                    : ImageView.ScaleType.FIT_XY);

            // 將狀態restore
            if (bNvrCutProgress[devId][index]) {
                bNvrCutProgress[devId][index] = false;
            }

            if (mCutBase == 1 && firstDrawFlag) {
                mUI.initImageSize(iv);
                firstDrawFlag = false;
            }

            // a.更新錄影的icon
            if (CareLiveRecord)
                mUI.showLiveRecordIcon(devId, mCutBase, index, (LiveRec[ch] > 0));
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void getScreenSize() {
        // Stores the screen height in pixels and schedules a pager measurement once layout has
        // run.
        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        ScreenHeight = dm.heightPixels;
        getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
    }

    private void getPanelSize() {
        PanelWidth = HdLiveBox.getWidth();
        PanelHeight = HdLiveBox.getHeight();

        firstDrawFlag = true;
    }

    private View findViewById(int id) {
        return parent.findViewById(id);
    }

    private void showToast(String msg) {
        Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds x times the display scale to the nearest pixel: sc(25) at scale 1.5 gives 37.5 + 0.5
     * = 38. If reading the scale throws, x is returned unchanged.
     */
    public int sc(int x) {
        int px = 0;
        try {
            px = (int) (x * PelmetraLib.scale + 0.5f);
        }
        catch (Exception e) {
            px = x;
        }
        return px;
    }


    public void finish() {
        parent.finish();
    }

    public boolean doBackPressed() {
        // Back closes device info first, then disconnect mode, then leaves single view: an NVR
        // single channel returns to its cut and other devices return to the grid. false lets the
        // caller handle the key.
        LOG(TypeDefine.LL.I, "DDD => doBackPressed()");
        if (DevInfoFlag) {
            clickDevInfo();
            return true;
        }

        if (DisConnFlag) {
            clickDisConnect();
            return true;
        }

        // See if we are in single channel view. If yes, return to
        // multi-cut.
        if (mLive.HD_SINGLE_CH > 0) {
            if (ko.IsIndep && mLive.NVR_SINGLE_CH[deviceId] > 0)
                goNvrSingleChToMultiCut();
            else
                clickGridBase(mLive.HD_CUT_BASE);
            return true;
        }

        return false;
    }

    public void onPause() {
        LOG(TypeDefine.LL.I, "DDD => onPause()");

        // SetPassAll(true) is set while paused and cleared in onResume, and the stream is told to
        // wait for the next key frame.
        if (mLive != null && mLive.mLiveLib != null) {
            mLive.mLiveLib.SetPassAll(true);
            mLive.SetWaitForIFrame();
        }
    }

    public void onResume() {
        LOG(TypeDefine.LL.I, "DDD => onResume()");

        if (mLive != null && mLive.mLiveLib != null)
            mLive.mLiveLib.SetPassAll(false);
    }

    public void onDestroy() {
        // Pending messages of every handler are removed so none runs after teardown. mLive is then
        // destroyed and the last bitmap reference dropped.
        LOG(TypeDefine.LL.I, "DDD => onDestroy()");

        fullSequenceHandler.removeCallbacksAndMessages(null);
        waitStartHdLoginHandler.removeCallbacksAndMessages(null);
        liveRecordHandler.removeCallbacksAndMessages(null);
        clearHandler.removeCallbacksAndMessages(null);
        myMessageHandler.removeCallbacksAndMessages(null);
        checkScaleFullHandler.removeCallbacksAndMessages(null);
        getPanelSizeHandler.removeCallbacksAndMessages(null);
        handlerDrawBitmap.removeCallbacksAndMessages(null);
        handlerTurnOffMic.removeCallbacksAndMessages(null);
        ExpandAnimatorHandler.removeCallbacksAndMessages(null);
        if (mLive != null)
            mLive.onDestroy();
        m_bmp = null;
    }
}
