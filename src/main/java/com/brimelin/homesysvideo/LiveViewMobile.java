/*
 * Drives a live-video screen. onCreate reads saved preferences and the LiveOO returned by
 * PelmetraLib.getLiveOO, then creates a LiveViewMobile_Live worker that does the streaming work.
 * prepareUI builds a Callback that forwards UI actions to that worker and hands it to initUI.
 * checkPtzControlBtns, checkIpCamPtzControlBtns and setNvrPtzControlBtns rebuild the list of
 * numeric button ids shown in the control panel. Status arrives as numbered messages on
 * myMessageHandler, which copies worker values into the views. Lifecycle methods choose between
 * finish() and PelmetraLib.KillMyProcess depending on whether the worker has had a login response,
 * and static fields carry flags between this screen and others.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("HandlerLeak")
public class LiveViewMobile extends LiveViewMobileUI implements TypeDefine
{
	/**
	 * Counts onCreate calls across all instances. Nothing in this class decrements it, and it is
	 * only written to the log.
	 */
	@SuppressWarnings("unused")
	public static int createCnt = 0;
	/**
	 * In this class it is reset to false only by GoFinish, just before the process is killed.
	 */
	public static boolean LivingFlag = false;
	/**
	 * Checked on every onResume: when set, it is cleared and the activity finishes.
	 */
	public static boolean ForceFinish = false;
	public static boolean Resolution_Independent = false;
	/**
	 * Chooses the toast shown when myMessageHandler receives -1. The values 401, 403, 404 and 503
	 * each have their own message, and any other value falls back to the generic login failure.
	 */
	public int mResponseCode = 0; 
	/**
	 * A channel list waiting for onResume. For NVR boxes it is passed to showDeviceChBtn and then
	 * emptied, so each value is used once.
	 */
	public static String NvrBoxFreeCh = "";
	
	private Context mContext;
	public SharedPreferences settings;
	
	/**
	 * Created in onCreate once a LiveOO has been obtained, and still null if onCreate returned
	 * early; GoFinish and onDestroy check for that.
	 */
	private LiveViewMobile_Live mLive;
	
	private void LOG(LL logLevel, String strMsg) {
		PelmetraLib.LOG(logLevel, "MyLive", strMsg);
	}
	private void LOG(String strMsg) {
		PelmetraLib.LOG(LL.D, "MyLive", strMsg);
	}
	
	/**************************** C R E A T E - D E S T R O Y *******************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		createCnt++;
		LOG(LL.V, "LiveViewMobile onCreate() cnt=" + createCnt +" LivingFlag=" + LivingFlag);
		
		mContext = this; 
		
		// With no LiveOO there is nothing to show. mLive is still null at this point, so GoFinish
		// takes its KillMyProcess branch instead of calling finish().
		o = PelmetraLib.getLiveOO();

		if (o == null)
		{
			GoFinish();
			return;
		}
		
		String strPref_Gesture = "", strPref_FitScreen = "", strSnapshotCount = "";
		
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		
		//:: Get Gesture Flag Setting
		strPref_Gesture = settings.getString("GESTURE_FLAG", "");
		// A missing preference counts as enabled, so gestures and fit-to-screen are on by default.
		// Any stored value other than "" or "true" turns them off.
		gestureFlag = strPref_Gesture.equals("") || strPref_Gesture.equals("true");
		//:: Get Fit Screen Flag Setting
		strPref_FitScreen = settings.getString("FIT_SCREEN", "");
		LandScaleFitFlag = strPref_FitScreen.equals("") || strPref_FitScreen.equals("true");
		

		//:: Get MediaCodec Flag Setting
		if ("true".equals(settings.getString("HARDWARE_DECODE_FLAG", "true")) && PelmetraLib.isHwDecodeSupport())
			HW_DECODE = true;
		else
			HW_DECODE = false;

		//:: Get Snapshot Count Setting
		strSnapshotCount = settings.getString("SNAPSHOT_COUNT", "");
		
		// Only a positive TriggerChannel starts Push_ClearBadgeNumber, with the channel passed as
		// a string. Message 0 later switches to that same channel.
		if (o.TriggerChannel > 0) {
			new Push_ClearBadgeNumber(this, o.URI, o.Username, o.Password, o.TriggerChannel + "", o.NewPushMethod);
		}

		// The ad view shown here is hidden again by message 1010, which also sets IsShowADTimeout
		// on the worker.
		if (EagleEyes.IsShowAD)
			showAD(true);

		// The worker receives this activity and the LiveOO. getCacheInfo is told whether the
		// device is reached through the cloud or through a QR code.
		mLive = new LiveViewMobile_Live(this, o);
		mLive.getCacheInfo(o.IsCloud || o.IsQRCode);
		
		
		// SNAPSHOT_COUNT is optional. When present it must hold an integer string so that
		// Integer.parseInt can set eessn.
		if (!strSnapshotCount.equals(""))
			eessn = Integer.parseInt(strSnapshotCount);

	}

	
	/**
	 * Stores the LiveOO, wires up the callback and enables panels. The callback is how UI events
	 * reach mLive, and most of its methods pass straight through to the worker method of the same
	 * name.
	 */
	public void prepareUI(LiveOO o)
	{
		this.o = o;
		
		//:: 準備回呼函式
		Callback mCallback = new Callback()
		{
			@Override
			public void clickSetRecord(boolean SelAll){
				mUILib.showPtzCmdAnim();
				mLive.setRecord(SelAll);
			}
			
			@Override
			public void clickSetHA(){
				PelmetraLib.showToast(mContext, "will set HA buttons");
			}

			@Override
			public void clickSetFocusZone(){
				PelmetraLib.showToast(mContext, "will set FocusZone");
			}
			
			@Override
			public void clickSnapshot(){
				mLive.setSnapshotBmp();
			}

			@Override
			public void clickRecorder(int recordPos) {
				mLive.SetLiveRecord(recordPos, true);
			}
			
			@Override
			public void clickBack(){
				// The back button is ignored while the quick-PTZ touch animation is running.
				if ( LiveViewMobile.this.o.myQuickPtzOn && mLive.myQuickPTZ != null ){
					if (mLive.myQuickPTZ.touchDownAnim)
						return;
				}
				
				GoFinish();
			}

			
			@Override
			public void clickSetDVRCH(int id) {
				// Leaves NVR channel-delete edit mode before switching, then recomputes the PTZ
				// buttons for the new channel and refreshes the title.
				if (NvrDelChEdit) clickNvrDelCh();
				mLive.setDVRCH(id);	
				checkPtzControlBtns(id);
				showChTitle();
			}			

			
			@Override
			public void clickAudioCh(int id){
				mLive.setAudioCH(id);	
			}
			
			@Override
			public void clickAudioOn(boolean onOff){
				mLive.setAudioToggle(onOff);
			}
			
			@Override
			public void clickSpeaker(boolean onOff){
				mLive.setMicrophone(onOff);
			}
			
			
			@Override
			public void touchSetMicSending(boolean onOff) {
				mLive.setLiveMicrophoneSending(onOff);
			}
			@Override
			public void setIPCamAudio(boolean onOff) {
				mLive.setAudioToggle(onOff);
			}
			
			@Override
			public void clickNewStreamType( String strQuality){				
				// IP cam profiles keep the choice in Quality and pass an empty previous value.
				// Other devices remember the old HighResolution, so the worker receives both the
				// new setting and the previous one.
				if (LiveViewMobile.this.o.IsIpcamProfile){ 
					LiveViewMobile.this.o.Quality = strQuality;
					mLive.setNewStreamType(LiveViewMobile.this.o.Quality, "");					
				}
				else{					
					LiveViewMobile.this.o.PrevHighResolution = LiveViewMobile.this.o.HighResolution;
					LiveViewMobile.this.o.HighResolution = strQuality;
					mLive.setNewStreamType(LiveViewMobile.this.o.HighResolution, LiveViewMobile.this.o.PrevHighResolution);
				}
				
			}	

			
			@Override
			public void clickSetAlarmOut(boolean Realtime){
				mUILib.showPtzCmdAnim();
				mLive.setAlarmOut(false);
			}
			
			@Override
			public void clickAlarmOutDuration(int seconds) {
				// Saves the duration, copies it into PelmetraLib.pref_alarmout_duration and
				// schedules the duration buttons to clear. Zero seconds is mapped to 999, so in
				// that case the buttons clear after 999 s rather than at once.
				settings.edit().putString("ALARMOUT_DURATION", seconds+"").commit();
				PelmetraLib.pref_alarmout_duration = seconds+"";
				testClearAlarmout((seconds ==0 ? 999 : seconds  ));
				mUILib.showPtzCmdAnim();
				mLive.setAlarmOut(true);				
			}
			
			@Override
			public void clickSetPtzCommand(int action)
			{
				// The busy animation is shown for every action outside the PTZ_MOVE_LEFT_UP to
				// PTZ_MOVE_DOWN range, except zoom in more, zoom out more, zoom max and stop.
				// Moves and those four actions run without it.
				if ((action < PelmetraLib.PTZ_MOVE_LEFT_UP) || (action > PelmetraLib.PTZ_MOVE_DOWN)) {
					if (!((action == PelmetraLib.PTZ_ZOOM_IN_MORE) || (action == PelmetraLib.PTZ_ZOOM_OUT_MORE)
							|| (action == PelmetraLib.PTZ_ZOOM_MAX) || (action == PelmetraLib.PTZ_STOP)))
					mUILib.showPtzCmdAnim();
				}
					
				// Going to or setting any of presets 1 to 6 schedules the preset buttons to clear
				// two seconds later.
				if (((action >= PelmetraLib.PTZ_GOTO_PRESET1) && (action <= PelmetraLib.PTZ_GOTO_PRESET6)) ||
					((action >= PelmetraLib.PTZ_SET_PRESET1) && (action <= PelmetraLib.PTZ_SET_PRESET6))) {
					clearAllPresetBtn();
				}
				
				mLive.setPtzCommand(action);
			}
			
			@Override
			public void clickSetDPTZ(boolean Realtime){
				mUILib.showPtzCmdAnim();
				mLive.setDPTZ();
			}  
			
			@Override
			public void clickSetFaceDetect(){
				mUILib.showPtzCmdAnim();
				mLive.setFaceDetect();				
			} 
			
			@Override
			public void clickSetIRControl(){
				mUILib.showPtzCmdAnim();
				mLive.setIRControl();				
			}
			
			@Override
			public void clickImgScale() {
				// Saves the current LandScaleFitFlag as "true" or "false", the same format
				// onCreate reads back from FIT_SCREEN.
				String strPref_FitScreen = (LandScaleFitFlag) ? "true" : "false";
				settings.edit().putString("FIT_SCREEN", strPref_FitScreen).commit();	
			}


			
			@Override
			public void clickSetShutterLevel(int TotalLevel) {
				mLive.setShutterLevel(TotalLevel);			
			}

			@Override
			public void sendMessageHandler(int what)
			{
				myMessageHandler.sendEmptyMessage(what);
			}
			
			@Override
			public Bitmap getBitmapNVR(int index)
			{				
				// The index is not checked here, so it must lie within mLive.bitmapNVR.
				return mLive.bitmapNVR[index];
			}

			@Override
			public int getCurrentCH()
			{
				// CurrentCH is the channel taken from the library in message 1002. newCurrentCH is
				// the value that SingleChNo follows.
				return mLive.CurrentCH;
			}

			@Override
			public int getNewCurrentCH()
			{
				return mLive.newCurrentCH;
			}

			@Override
			public int getNvrCutBase() 
			{				
				return mLive.NVR_CUT_BASE;
			}

			@Override
			public int getNvrCutPanel() 
			{				
				return mLive.NVR_CUT_PANEL;
			}

			@Override
			public void setNvrCutPanel(int NvrCutPanel) 
			{
				mLive.NVR_CUT_PANEL = NvrCutPanel;
			}

			@Override
			public boolean getNvrSingleChFlag() 
			{				
				return mLive.NVR_SingleCHFlag;
			}

			@Override
			public void toSetPassAll(boolean IsPassAll) {
				mLive.mLiveLib.SetPassAll(IsPassAll);				
			}

			@Override
			public int[] getLiveImageWidthHeight() {
				// Returns {0, 0} until the worker has a library object, and the library's current
				// width and height after that.
				int[] iArrayWidthHeight = new int[]{0, 0};				
				if (mLive.mLiveLib != null) {
					iArrayWidthHeight[0] = mLive.mLiveLib.width;
					iArrayWidthHeight[1] = mLive.mLiveLib.height;
				}
				
				return iArrayWidthHeight;
			}

			@Override
			public void setNewCurrentCH(int NewCurrentCH) {
				mLive.newCurrentCH = NewCurrentCH;
				
			}

			@Override
			public void setCurrentCH(int CurrentCH) {
				mLive.CurrentCH = CurrentCH;
			}

			@Override
			public void touchMultiToSingleSetCh(int id) {
				mLive.setDVRCH(id);
				checkPtzControlBtns(id);	
				showChTitle();
			}

			@Override
			public void touchSetHotPoint(int TouchIndex)
			{			
				mLive.SetHotPoint(TouchIndex);
			}
			
			
			@Override
			public boolean onTouchQuickPTZ(View v, MotionEvent event)
			{
				// Passes the current channel to the quick-PTZ handler. mLive.myQuickPTZ must
				// already exist when this is called.
				return mLive.myQuickPTZ.OnTouch(v, event ,mLive.CurrentCH);
			}

			@Override
			public void clickSetEPTZ() {
				mLive.setEPTZ();				
			}

			@Override
			public void getShutterLevel() {
				mLive.getShutterLevel();				
			}
			
			@Override
			public void getIRIntensity() {
				mLive.getIRIntensity();
			}


			@Override
			public void setIRIntensity(int IRintensity) {
				mLive.setIRIntensity(IRintensity);
				mUILib.showPtzCmdAnim();
			}
			
			@Override
			public void getPushByChannel() {
				mLive.getPushByChannel();				
			}

			@Override
			public void setPushByChannel(boolean[] EventChannel) {
				mLive.setPushByChannel(EventChannel);				
			}

			@Override
			public void getSystemLog(boolean IsSupportSystemLog) {
				mLive.GetSystemLog(IsSupportSystemLog);				
			}

			@Override
			public void clickSetLEDLevel(int TotalLevel) {
				mLive.setLEDLevel(TotalLevel);
			}

			@Override
			public void getLEDLevel() {
				mLive.getLEDLevel();
			}

			@Override
			public void getNvrVLossCover() {
				try {
					// In mode 2, new arrays of length MAX_CH are built from 1-based lists; for
					// example "1,3" marks indices 0 and 2. Cover entries are set to the negation
					// of SupervisorCovertUnlock, so an unlocked supervisor sees no channel as
					// covered.
					if (mLive.mLiveLib.rtpCHMode == 2) {	//:: channel lists come as comma separated strings
						String VLossStr = mLive.mLiveLib.vlossCHStr;
						String CoverStr = mLive.mLiveLib.coverCHStr;
						bVLoss16Ch = new boolean[MAX_CH];
						if (!VLossStr.equals("")) {
							String[] temp = VLossStr.split(",");
							for (int i = 0; i < temp.length; i++) {
								int NvrCh = Integer.parseInt(temp[i]);
								bVLoss16Ch[NvrCh-1] = true;
							}
						}
						bVCover16Ch = new boolean[MAX_CH];
						if (!CoverStr.equals("")) {
							String[] temp = CoverStr.split(",");
							for (int i = 0; i < temp.length; i++) {
								int NvrCh = Integer.parseInt(temp[i]);
								bVCover16Ch[NvrCh-1] = (!LiveViewMobile.this.o.SupervisorCovertUnlock);
							}
						}
					}
					else {
						// Other modes read bit masks into the existing arrays; for example vlossCH
						// = 5 (binary 101) marks channels 1 and 3. Any exception stops the update
						// silently, leaving the arrays as filled up to that point.
						for (int i = 0; i < bVLoss16Ch.length; i++) {
							bVLoss16Ch[i] = ((mLive.mLiveLib.vlossCH > 0) && ((mLive.mLiveLib.vlossCH >> i & 1) > 0));
							bVCover16Ch[i] = ((mLive.mLiveLib.coverCH > 0) && ((mLive.mLiveLib.coverCH >> i & 1) > 0) && (!LiveViewMobile.this.o.SupervisorCovertUnlock));
						}
					}
				}
				catch (Exception e) {}
			}

			@Override
			public void clickSetFrameRateControl() {
				mLive.SetFrameRateControl();				
			}				
			
			@Override
			public void sendEZumCGI(String IPCamCGI) {
				mLive.setEZumCGI(IPCamCGI);
			}			
			
			@Override
			public void GestureZoomViewHidden()
			{
				mLive.resetLibBmpWidth();
			}			

			@Override
			public void WaitForIFrame() {
				mLive.WaitForIFrame();
			}

			@Override
			public boolean LiveHasLoginResponse() {
				return mLive.HasLoginResponse;
			}

			@Override
			public void updateRelayButtons() {
				// There is nothing to update without the worker, its library object, or at least
				// one relay button.
				if ((mLive == null) || (mLive.mLiveLib == null) || (listAlarmOutBtns == null) || (listAlarmOutBtns.size() < 1))
					return;
				
				try {
					if (mLive.mLiveLib.rtpCHMode == 2) {	//:: channel lists come as comma separated strings
						String AlarmOutStr = mLive.mLiveLib.alarmoutCHStr;
						String AlarmOutCameraStr = mLive.mLiveLib.alarmoutCameraCHStr;
						if (AlarmOutStr == null || AlarmOutCameraStr == null) return;

						for (int i = 0; i < listAlarmOutBtns.size(); i++) {
							AlarmOutOO result = listAlarmOutBtns.get(i);
							// Buttons with Interface 1 read the alarm-out list and all others read
							// the camera alarm-out list. A button is enabled only when its
							// ChannelNo appears as a whole entry, so "12" does not match channel
							// 1.
							String tmp = ((result.Interface == 1) ? AlarmOutStr : AlarmOutCameraStr);
							String[] temp = tmp.split(",");
							boolean IsExist = false;
							
							for (int j = 0; j < temp.length; j++) {
								if (temp[j].equals(result.ChannelNo+"")) {
									IsExist = true;
								}
							}
							
							result.Enable = IsExist;
							listAlarmOutBtns.set(i, result);
						}
					}
					else {
						int AlarmOutCH = mLive.mLiveLib.alarmoutCH;	
						int AlarmOutCameraCH = mLive.mLiveLib.alarmoutCameraCH;
						
						for (int i = 0; i < listAlarmOutBtns.size(); i++) {
							AlarmOutOO result = listAlarmOutBtns.get(i);
							int tmp = ((result.Interface == 1) ? AlarmOutCH : AlarmOutCameraCH);
							// Bit ChannelNo-1 of the mask enables the button. For example,
							// ChannelNo 3 with mask 4 gives (4 >> 2) & 1 = 1, so the button is
							// enabled.
							result.Enable = ((tmp >> (result.ChannelNo-1) & 1) > 0);
							listAlarmOutBtns.set(i, result);
						}
					}
				}
				catch (Exception e) {}
			}

			@Override
			public void setRelayButtonCmd(String idName) {
				// The busy animation appears only for an independent NVR that is showing a single
				// channel.
				if (LiveViewMobile.this.o.IsIndep && mLive.NVR_SingleCHFlag)
					mUILib.showPtzCmdAnim();
				mLive.SetRelayButtonCmd(idName);
			}
				
		};

		
		// initUI receives the callback before updateUI runs. updateUI then reads the device flags
		// to decide which panels to enable.
		this.initUI(this.o, mCallback);

		this.updateUI();

		Log.i("KKK", "updateUI()... OK");
	}
	
	
	/**
	 * Takes a fresh LiveOO. IP cams rebuild their button list and may enable face recognition,
	 * video servers recompute buttons for channel 1, and the title is always refreshed.
	 */
	public void updateLoginInfo(LiveOO o)
	{
		
		this.o = o;
				
		if (o.IsIPCam) {
			checkIpCamPtzControlBtns();
			if (EagleEyes.IsFaceRecognition && o.IsIpcamFaceRecognition)
				setFaceRecognEnable();
		}
		else if (o.IsVideoServer) {
			checkPtzControlBtns(1);
		}
		showChTitle();
	}

	
	private void checkIpCamPtzControlBtns()
	{		
		LOG(LL.V, "checkIpCamPtzControlBtns() o.BBarBtnDispArr=" + o.BBarBtnDispArr);
	
		// A fixed buffer of 40 ids; only the first Index entries are kept when it is copied below.
		int[] tmpArr = new int[40];
		int Index = 0;
	
		// IP cams are treated as one channel, so every per-channel capability array is checked at
		// index 0.
		int ch = 1;
		try{		
			//:: By Default 
			if (o.IsSupportFrameRateControl) {
				tmpArr[Index++] = 2030;	//:: frame rate control
			}
			if (o.IsSupportAlarmOutControl) {
				tmpArr[Index++] = 3001;	//:: alarm out control
			}
			
			if (o.IsIpcamProfile || o.IsIpcamResolutionIndependent){
				tmpArr[Index++] = 2028;
			}
			if (o.myPtzDPTZ || (o.myPtzPan != null && o.myPtzPan.length>0 && o.myPtzPan[0]) ||
										(o.myPtzZoom != null && o.myPtzZoom.length>0 && o.myPtzZoom[0]) ||
										(o.myPtzEPTZ != null && o.myPtzEPTZ.length>0 && o.myPtzEPTZ[0])) {
				tmpArr[Index++] = 2026;
			}
			
			// Without a device-supplied list, the default ids are filtered through
			// isShowPtzButton. A supplied list is copied as it is, except that ids 2002 and 2029
			// are dropped.
			if (o.BBarBtnDispArr == null) {
				for (int i=0; i< DefaultBBarBtnDispArr.length; i++) {
					if (isShowPtzButton(DefaultBBarBtnDispArr[i], ch)) {
						tmpArr[Index++] = DefaultBBarBtnDispArr[i];
					}	
				} 		
			} 
			else {
				for (int i=0; i< o.BBarBtnDispArr.length; i++) {
					if ((o.BBarBtnDispArr[i] != 2002) && (o.BBarBtnDispArr[i] != 2029)) {
						tmpArr[Index++] = o.BBarBtnDispArr[i];
					}
				}
			}
			
			
		}
		catch (Exception e) {
			LOG(LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
		
		// When no id was collected, the panel is left as it was rather than hidden.
		if (Index > 0) {
			int[] tmpArr2 = new int[Index];
			for(int i=0; i< Index; i++) {
				tmpArr2[i] = tmpArr[i];
			}
			setPtzBtnArr(tmpArr2);
			setPtzControlPanel(true);
		}
	}
	
	
	//:: Whether the button with the given id is supported on channel ch (1-based)
	private boolean isShowPtzButton(int pos, int ch)
	{
		// Per-channel arrays that are null or empty give false, and device-wide flags ignore ch.
		// Ids without a case, such as 2001, give false, while 1999 is always shown.
		boolean IsShow=false;
		switch (pos) {
			case 1999:	
				IsShow = true;
				break;
			case 2004:
				IsShow = (o.myPtzIRControl!=null && o.myPtzIRControl.length!=0) ? o.myPtzIRControl[ch-1] :false;
				break;	
			case 2005:
				IsShow = o.myLED; 
				break;				
			case 2006:	
				IsShow = (o.myPtzAutoTrack!=null && o.myPtzAutoTrack.length!=0) ? o.myPtzAutoTrack[ch-1] :false;
				break;
			case 2007:	
				IsShow = (o.myPtzSmartZoom10!=null && o.myPtzSmartZoom10.length!=0) ? o.myPtzSmartZoom10[ch-1] :false;
				break;
			case 2008:
				IsShow = (o.myPtzSmartZoom!=null && o.myPtzSmartZoom.length!=0) ? o.myPtzSmartZoom[ch-1] :false;
				break;
			case 2009:	
				IsShow = o.myPtzDPTZ;
				break;
			case 2010:
			case 2011:
				IsShow = (o.myPtzZoom!=null && o.myPtzZoom.length!=0) ? o.myPtzZoom[ch-1] :false;
				break;
			case 2012:	
				IsShow = (o.myPtzPreset!=null && o.myPtzPreset.length!=0) ? o.myPtzPreset[ch-1] :false;
				break;
			case 2013:	
				IsShow = (o.myPtzAutoPan!=null && o.myPtzAutoPan.length!=0) ? o.myPtzAutoPan[ch-1] :false;
				break;
			case 2014:	
				IsShow = o.myFaceDetect;
				break;
			case 2015:
			case 2016:
				IsShow = o.mySlowShutter;
				break;
			case 2017:
			case 2018:
				IsShow = (o.myPtzFocus!=null && o.myPtzFocus.length!=0) ? o.myPtzFocus[ch-1] :false;
				break;
			case 2019:	
				// DVRs that are not video servers check alarm out per channel; other devices use
				// the single myAlarmOut flag.
				IsShow = (o.IsDVR && !o.IsVideoServer) ? 
						 ((o.myDvrAlarmOut!=null && o.myDvrAlarmOut.length!=0) ? o.myDvrAlarmOut[ch-1] :false) : o.myAlarmOut;
				break;
			case 2020:	
				// EPTZ additionally requires PTZ_Support.
				IsShow = (PTZ_Support && o.myPtzEPTZ!=null && o.myPtzEPTZ.length!=0) ? o.myPtzEPTZ[ch-1] :false;
				break;															
			case 2022:	
				IsShow = (o.myRecord!=null && o.myRecord.length!=0) ? o.myRecord[ch-1] :false;
				break;
			case 2023:
				IsShow = o.mySlowShutter;
				break;
			case 2027:
				IsShow = (o.myDvrQuickPtz!=null && o.myDvrQuickPtz.length!=0) ? o.myDvrQuickPtz[ch-1] :false;
				break;
		}
		
		return IsShow;
	}
	
	
	/**
	 * Hides the panel first and then rebuilds it for the 1-based channel ch.
	 */
	public void checkPtzControlBtns(int ch)
	{
		LOG("checkPtzControlBtns(" + ch + ") o.IsNVR=" + o.IsNVR + ", o.IsIndep=" + o.IsIndep + ", o.IsSupportRecordPath=" + o.IsSupportRecordPath);
		
		setPtzControlPanel(false);
		NvrPtzSwipeForDPTZ = false;

		// Channels above MAX_CH get only the frame-rate and alarm-out ids: frame rate alone gives
		// {2030}, alarm out alone gives {3001}, and both give {2030, 3001}. The return inside the
		// try below then ends the method.
		if (ch > MAX_CH) {
			if (o.IsSupportFrameRateControl || o.IsSupportAlarmOutControl) {
				int[] tmpArr = new int[]{2030};
				if (!o.IsSupportFrameRateControl) 
					tmpArr = new int[]{3001};
				else if (o.IsSupportAlarmOutControl) 
					tmpArr = new int[]{2030, 3001};
					
				setPtzBtnArr(tmpArr);
				setPtzControlPanel(true);
			}
		}
			
		int[] tmpArr = new int[30];
		int Index = 0;
		try{		
			// NVRs and out-of-range channels return here. For an NVR the panel therefore stays
			// hidden from the first step, and returning from inside the try skips the copy at the
			// end.
			if (o.IsNVR || ch > MAX_CH) 
				return;
			
			//:: By Default 
			if (o.IsSupportFrameRateControl) {
				tmpArr[Index++] = 2030;			
			}			
			if (o.IsSupportAlarmOutControl) {
				tmpArr[Index++] = 3001;			
			}

			if (o.IsIndep && o.IsSupportRecordPath) {
				tmpArr[Index++] = 2028;
			}
			
			if (o.myPtzDPTZ || (o.myPtzPan != null && (o.myPtzPan.length>0) && o.myPtzPan[ch-1]) || 
									 (o.myPtzZoom != null && (o.myPtzZoom.length>0) && o.myPtzZoom[ch-1]) ||
										(o.myPtzEPTZ != null && (o.myPtzEPTZ.length>0) && o.myPtzEPTZ[ch-1])) {
				tmpArr[Index++] = 2026;			
			}
			
			for (int i=0; i< DefaultBBarBtnDispArr.length; i++) {
				if (isShowPtzButton(DefaultBBarBtnDispArr[i], ch)) {
					tmpArr[Index++] = DefaultBBarBtnDispArr[i];
				}	
			} 		
			
			// Channels with EZum data get 2031 and 2032, then one id for each item named in their
			// Ezum.CH<ch>.items= value.
			if (o.myEZum != null && o.myEZum.length>0 && o.myEZum[ch-1] != null) {
				tmpArr[Index++] = 2031;
				tmpArr[Index++] = 2032;
				
				String[] options = PelmetraLib.getCgiVal(o.myEZum[ch-1], "Ezum.CH" + ch + ".items=").split(",");
				String[] selVal;  
				for (int i=0; i<options.length; i++) {
					// Each comma-separated item is split on ';' and only its first field is
					// matched, ignoring case; for example "Color;..." adds 2037.
					selVal = options[i].split(";");
					if (selVal[0].equalsIgnoreCase("Day&Night"))
						tmpArr[Index++] = 2033;
					else if (selVal[0].equalsIgnoreCase("Lighting Control"))
						tmpArr[Index++] = 2034;
					else if (selVal[0].equalsIgnoreCase("Noise Reduction"))
						tmpArr[Index++] = 2035;
					else if (selVal[0].equalsIgnoreCase("Optical"))
						tmpArr[Index++] = 2036;
					else if (selVal[0].equalsIgnoreCase("Color"))
						tmpArr[Index++] = 2037;
					else if (selVal[0].equalsIgnoreCase("Image Enhance"))
						tmpArr[Index++] = 2038;
					
				}								
			}
			
		}
		catch (Exception e) {
			LOG(LL.W, "e=" + e.toString());
			e.printStackTrace();
		}
		
		LOG("PTZ button count=" + Index);
		if (Index > 0) {
			int[] tmpArr2 = new int[Index];
			for(int i=0; i< Index; i++) {
				tmpArr2[i] = tmpArr[i];
			}
			setPtzBtnArr(tmpArr2);
		
			setPtzControlPanel(true);
		}

	}

	/**
	 * Builds the button list for one NVR channel. The panel is always shown here, because 2028 is
	 * always added.
	 */
	public void setNvrPtzControlBtns(LiveOO o, int ch)
	{
		this.o = o;
		int index = ch - 1;
		LOG("setNvrPtzControlBtns(" + ch + ") o.BBarBtnDispArr=" + o.BBarBtnDispArr);
	
		int[] tmpArr = new int[48];
		int Index = 0;
	
		try{		
			//:: By Default 
			if (o.IsSupportFrameRateControl) {
				tmpArr[Index++] = 2030;
			}			
			if (o.IsSupportAlarmOutControl) {
				tmpArr[Index++] = 3001;			
			}			

			tmpArr[Index++] = 2028;
			
			if (o.myPtzDPTZ) {
				// With DPTZ, a channel that had none of pan, tilt or zoom gets NvrPtzSwipeForDPTZ
				// set. All three flags are then forced true in the LiveOO's arrays, and later
				// readers of those arrays see the change.
				if ((o.myPtzPan[index] || o.myPtzTilt[index] || o.myPtzZoom[index]) == false) {
					NvrPtzSwipeForDPTZ = true;
				}
				o.myPtzPan[index] = true;
				o.myPtzTilt[index] = true;
				o.myPtzZoom[index] = true;
				tmpArr[Index++] = 2026;
			}
			else if (o.myPtzPan[index] || o.myPtzTilt[index] || o.myPtzZoom[index] || o.myPtzEPTZ[index]) {
				tmpArr[Index++] = 2026;
			}

			
			if (o.BBarBtnDispArr == null) {
				for (int i=0; i< DefaultBBarBtnDispArr.length; i++) {
					if (isShowPtzButton(DefaultBBarBtnDispArr[i], ch)) {
						LOG(LL.V, "tmpArr[" + Index + "] = " + DefaultBBarBtnDispArr[i]);
						tmpArr[Index++] = DefaultBBarBtnDispArr[i];
					}	
				} 		
			} 
			else {
				// Unlike the IP cam path, a device-supplied list is copied here without filtering.
				for (int i=0; i< o.BBarBtnDispArr.length; i++) {
					tmpArr[Index++] = o.BBarBtnDispArr[i];
					LOG(LL.V, "o.BBarBtnDispArr[" + (i) + "] = " + o.BBarBtnDispArr[i]);
				}
			}
			
			int[] tmpArr2 = new int[Index];
			for(int i=0; i< Index; i++) 
				tmpArr2[i] = tmpArr[i];
			
			setPtzBtnArr(tmpArr2);
			setPtzControlPanel(true);
		}
		catch (Exception e) {
			LOG(LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Enables feature entries from the device flags, shows the live panel, and then adds the
	 * channel, audio and control panels.
	 */
	private void updateUI()
	{
		LOG(LL.D, "LiveViewMobile updateUI()");
		
		if (o.IsIPCam || o.DownloadMethod==1 || o.DownloadMethod==3) 
			setPlaybackEnable();

		if (o.IsSupportIVS || o.IsNVR) 
			setIvsEnable();
			
		if (o.IsMobileAdvance) {
			setSettingsEnable();
		}
		
		if (o.IsSupportRuleEngine) {
			setRuleEngineEnable();
		}
		
		if (o.IsIPCam) {
			setFaceRecognEnable();
		}
		
		// The Wi-Fi NVR box can free its channels from the live view.
		if (o.IsNvrBox) {
			setNvrDelChEnable();
		}
		
		showLiveViewPanel();		  
		
		// Live recording is offered only for h264 or h265 streams, and only when
		// LIVE_RECORD_SUPPORT is set.
		if (LIVE_RECORD_SUPPORT && (o.VideoFormat.equals("h264") || o.VideoFormat.equals("h265"))) {
			setLiveRecordEnable();
		}
					
		if (o.VideoChNum > 1) {
			if (!o.IsDVR_Solo) {
				setMultiCutPanel();
			}
			// Multi-channel devices get the NVR microphone panel when AudioOutChannelList is
			// non-empty and SuperFlag is set, and the single-channel panel otherwise.
			Nvr_Mic_Support = (!o.AudioOutChannelList.equals("") && o.SuperFlag);
			if (Nvr_Mic_Support)
				setNvrMicrophonePanel();
			else
				setSingleChPanel();
		}
		
		if (o.AudioEnable.equals("true") || o.IsSupportAudioMute) {
			if (o.IsIPCam)
				 setIPCamAudioPanel();
			else 
				setAudioChPanel();
		}
		
		// Uses the same id choice as the out-of-range case in checkPtzControlBtns. When alarm out
		// is supported, the alarm-out buttons are also requested from the worker.
		if (o.IsSupportFrameRateControl || o.IsSupportAlarmOutControl) { 
			int[] tmpArr = new int[]{2030};
			if (!o.IsSupportFrameRateControl) 
				tmpArr = new int[]{3001};
			else if (o.IsSupportAlarmOutControl) 
				tmpArr = new int[]{2030, 3001};
			
			setPtzBtnArr(tmpArr);
			setPtzControlPanel(true);
			if (o.IsSupportAlarmOutControl)
				mLive.getAlarmOutBtns();
		}		
		
		showChTitle();
	}
	
	
	/**
	 * Rebuilds the buttons for ch, then marks the panel as visible and shows it.
	 */
	public void UpdateDvrPtzBtns(int ch)
	{
		checkPtzControlBtns(ch);
		PtzControlShowFlag = true;
		showPtzControlPanel();
	}
	
	
	/**
	 * Maps mLiveLib.quality: 0, 1 and 2 give best, high and normal, and any other value, such as 3
	 * or -1, gives basic.
	 */
	private int getQualityStr()
	{
		int RetStringId = R.string.qualityBasic;
		switch (mLive.mLiveLib.quality) {
			case 0: RetStringId = R.string.qualityBest; break;
			case 1: RetStringId = R.string.qualityHigh; break;
			case 2: RetStringId = R.string.qualityNormal; break;
			default: RetStringId = R.string.qualityBasic; break;
		}
		
		return RetStringId;
	}
	
	private int getAudioStr()
	{
		int RetStringId = R.string.audioOff;
		if (o.AudioEnable.equals("true")) {
			RetStringId = R.string.audioOn;
		}
		
		return RetStringId;
	}	
	
	//-----------------------------------------------------------------------------------
	//:: public UI Window Handler

	@SuppressLint("HandlerLeak")
	Handler myMessageHandler = new Handler()  //:: It is a public Handler (So we can post message to this handler by other class)
	{ 
		// Status updates from the worker, and from the callback's sendMessageHandler, arrive here
		// keyed by msg.what. Codes without a case are ignored, and exceptions are logged through
		// PelmetraLib.ELog so the handler keeps running.
		public void handleMessage(Message msg) 
		{		
			try {		 
		     	switch(msg.what)
		     	{
					case -4:
					case -3:
						break;
						
						
					case -1:	//:: login failed
						LOG(LL.W, "AVC_CALLBACK_LOGIN_FAIL(-1) mResponseCode=" + mResponseCode);
						
						if (mResponseCode == 401) {
							PelmetraLib.showToast(mContext, R.string.msg_illegal_user, o);
						}
						else if (mResponseCode == 403) {
							PelmetraLib.showToast(mContext, R.string.msg_forbidden, o);
						}
						else if (mResponseCode == 404) {
							PelmetraLib.showToast(mContext, R.string.msg_video_fmt, o);
						}
						else if (mResponseCode == 503) {
							PelmetraLib.showToast(mContext, R.string.msg_too_many_user, o);
						}
						else {
							if (!o.NATT_EN)
								PelmetraLib.showToast(mContext, R.string.loginFail, o);
						}

						// Marks the worker for manual release before leaving. When the login came
						// from cached info, the cache entry is deleted and DeviceList is told to
						// reload and log in again to this MAC.
						mLive.ManualFreeFlag = 1;

						if (mLive.GotCacheLoginInfoFlag) {
							DeviceList.ListReloadFlag = true;
							DeviceList.LiveReloginFlag = true;
							DeviceList.LiveReloginMac = o.MAC;
							LiveCacheInfo.DelCacheInfo(mContext, o);		
						}

						GoFinish();
						break;

					
					case -2:	//:: relogin
							LOG(LL.W, "AVC_CALLBACK_RELOGIN o.IsCloud=" + o.IsCloud + ", o.NATT_EN=" + o.NATT_EN + ", o.NATT_CONNECT_OK_TYPE=" + o.NATT_CONNECT_OK_TYPE);
							
							//:: 當Device不存在雲端時, 且無法重新連接雲端後, 則強制關閉LiveView畫面 
							if (o != null && (o.IsCloud||o.IsQRCode) && o.NATT_EN && o.NATT_CONNECT_OK_TYPE==50) {
								LOG(LL.E, "LiveViewMobile GoFinish()");
								GoFinish();
								break;
							}							
							
							// Otherwise the worker retries the login with ReLoginFlag set.
							mLive.ReLoginFlag = true;
							mLive.LiveLogin();
						break;	

					case 0:
						// Switches to the trigger channel, but only when one was given.
						if (o.TriggerChannel > 0) 
							BtnToSetDVRCH(o.TriggerChannel);						
						break;
						
					case 1000:	//:: stream information
						// Cloud and QR-code devices show their remaining time, and show quota only
						// when NATT_CONNECT_OK_TYPE is 50. An independent NVR in multi view shows
						// "--" for resolution and quality.
						if (o.IsCloud || o.IsQRCode) 
						{
							tvCloudRemainTime.setText(mLive.CloudRemainTime);
							if (o.NATT_EN && o.NATT_CONNECT_OK_TYPE == 50)
								tvCloudRemainQuota.setText(mLive.CloudRemainQuota);							
						}
						else if (o.IsIndep && !mLive.NVR_SingleCHFlag) {
							tvStreamInfoReso.setText("--");
						}
						else {
							tvStreamInfoReso.setText(mLive.mLiveLib.width + " x " + mLive.mLiveLib.height);
						}

						if (o.IsIndep && !mLive.NVR_SingleCHFlag) {
							tvStreamInfoQual.setText("--");
						}
						else {
							tvStreamInfoQual.setText(getQualityStr());
						}
						tvStreamInfoAudio.setText(getAudioStr());
						tvStreamInfoTime.setText(mLive.mLiveLib.serverTime);
						tvStreamInfoUser.setText(mLive.mLiveLib.onlineUser + "");
						break;
						
					case 1001:	//:: frame rate
						// Counts the frames since the previous message as cnt minus tmpCnt; tmpCnt
						// is then moved forward.
						int _fps = mLive.cnt - mLive.tmpCnt;
						if (o.IsIndep && !mLive.NVR_SingleCHFlag) {
							int TotalCount = mLive.NVR_CUT_BASE;
							for (int i = 0; i < mLive.NVR_CUT_BASE; i++) {								
								if (bVCoverNVR[i] || bVLossNVR[i]) {
									TotalCount--;
								}
							} 
							
							// In multi view the count is averaged over visible channels. For
							// example, NVR_CUT_BASE 4 with one covered channel gives 3, so 90
							// frames shows as 30. Zero visible channels shows 0, and the displayed
							// value is capped at 30.
							_fps = (TotalCount != 0) ? _fps / TotalCount : 0;
						}
						tvStreamInfoRate.setText("" + ((_fps <= 30) ? _fps : 30));
						mLive.tmpCnt = mLive.cnt;
						break;

					case 1002:	//:: current channel update
						try {
							// The channel is updated only for devices that are neither OSD DVRs
							// nor old MPEG4 DVRs. For an independent NVR in single view, the
							// library's subChannel must also equal NvrSingleCh.
							if ((!o.IsIndep || !mLive.NVR_SingleCHFlag || o.NvrSingleCh == mLive.mLiveLib.subChannel)
									&& !o.IsDVR_OSD && !o.IsOldMpeg4Dvr) {
								if (!o.IsDVR_Solo && (!o.IsNVR || !mLive.NVR_SingleCHFlag)) {
									// Mode 2 takes a channel only when exactly one is listed, so
									// "5" is used but "5,6" is not.
									if (mLive.mLiveLib.rtpCHMode == 2) {
										String[] temp = mLive.mLiveLib.videoCHStr.split(",");
										if (temp.length == 1)
											mLive.CurrentCH = Integer.parseInt(temp[0]);
									}
									else {
										mLive.CurrentCH = PelmetraLib.getDisplayVideoCH(mLive.mLiveLib.bVideoDispCH);
									}
								}
								else {
									mLive.CurrentCH = mLive.mLiveLib.subChannel;
								}
							}
							// SingleChNo follows newCurrentCH. The single-channel buttons, and for
							// DVRs that are not video servers the title, refresh only when the
							// value changes.
							if (SingleChNo != mLive.newCurrentCH) {
								SingleChNo = mLive.newCurrentCH;
								if (SingleChShowFlag)
									displaySingleChButtonsEnable();
								if (o.IsDVR && !o.IsVideoServer)
									showChTitle();
							}
						}
						catch (Exception e) {
							LOG(LL.E, "Exception e=" + e.toString());
							e.printStackTrace();
						}
						break;

					case 1006:
						tvTitleBar.setText(mLive.IPCamInfo);
						break;

					case 1007:
						mLive.AudioMuteOn = true;
						setAudioOnEnable();
						break;

					case 1008:
						updateRecordBtn();
						break;

					case 1009:
						showEPtzBtnIcon();
						break;

					case 1010:	//:: hide the ad view
						try {
							if (mWebView != null)
								mWebView.setVisibility(View.GONE);
						}
						catch (Exception e) {}
						// The timeout flag is set even if hiding the web view throws.
						mLive.IsShowADTimeout = true;
						break;

					case 1012:
						showDPTZ_Btns();
						break;

					case 1013:	//:: NATT event
						LOG("MSG_NATT_EVENT nattEvent=" + nattEvent);
						// Event 1 shows a toast every time. Events 2 and 3 each show theirs once,
						// guarded by flags on the worker, and event 2 also sets the displayed
						// quota to zero and shows the buy button.
						if (nattEvent == 1) {
							PelmetraLib.showToast(mContext, R.string.timesup);
						}
						else if (nattEvent == 2 && !mLive.showQuotaRunOutFlag) {
							mLive.showQuotaRunOutFlag = true;
							mLive.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
							btnBuy.setVisibility(View.VISIBLE);
							PelmetraLib.showToast(mContext, R.string.quotaOut);
						}
						else if (nattEvent == 3 && !mLive.showUsingBuddyQuotaFlag) {
							mLive.showUsingBuddyQuotaFlag = true;
							PelmetraLib.showToast(mContext, R.string.usingBuddyQ);
						}
						break;

					case 1015:
						PelmetraLib.showToast(mContext, R.string.timesup);
						break;

					case 1016: {
						// Messages 1016, 1017 and 1018 differ only in the text that replaces
						// %time%.
						String strMsg = PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota60min));
						PelmetraLib.showToast(mContext, strMsg);
						btnBuy.setVisibility(View.VISIBLE);
						break;
					}

					case 1017: {
						String strMsg = PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota30min));
						PelmetraLib.showToast(mContext, strMsg);
						btnBuy.setVisibility(View.VISIBLE);
						break;
					}

					case 1018: {
						String strMsg = PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota05min));
						PelmetraLib.showToast(mContext, strMsg);
						btnBuy.setVisibility(View.VISIBLE);
						break;
					}

					case 1019:
						PelmetraLib.showToast(mContext, R.string.quotaWillRunDown);
						btnBuy.setVisibility(View.VISIBLE);
						break;

					case 1021:
						setGesturePanel(true);
						break;

					case 1023:
						mLive.BeginLogin();
						break;

					case 1024:
						showFrameRateBtn();
						break;

					case 2001:
						PelmetraLib.showToast(mContext, getString(R.string.snapshot) + mLive.eessStr);
						break;
						
					case 2002:
						PelmetraLib.showToast(mContext, R.string.snapshotFailed, o);
						break;

					case 2003:
						UpdateRelayButtons();
						break;

				}
				
			} 
			catch (RuntimeException e) {
				PelmetraLib.ELog(mContext, "myMessageHandler()", e);		
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "myMessageHandler()", e);
			}

			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Ignores the message contents: it turns the worker's microphone off, clears SpeakerEnable and
	 * redraws the IP cam audio buttons. TurnOffMic posts here, so this work runs on the Looper
	 * thread the handler was created on.
	 */
	private Handler handlerTurnOffMic = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mLive.setMicrophone(false);
			SpeakerEnable = false;
			displayIPCamAudioButtons();
		}
	};
	
	Handler clearHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what) {
				case 98:	//:: clear preset buttons
					setPresetBtn(-1);
					break;
				case 99:	//:: clear alarm out duration buttons
					setAlarmOutDurationBtn(-1);
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	public void TurnOffMic()
	{
		handlerTurnOffMic.sendEmptyMessage(0);
	}
	
	/**
	 * Removing any pending 98 before posting restarts the two-second timer. Rapid preset clicks
	 * therefore clear the buttons once, two seconds after the last click.
	 */
	private void clearAllPresetBtn()
	{
		Message msg = clearHandler.obtainMessage(98);
		clearHandler.removeMessages(98);
		clearHandler.sendMessageDelayed(msg, 2000);
	}
	
	/**
	 * Uses the same restart pattern for code 99, with a delay of seconds times 1000; the 999
	 * passed for a zero duration waits 999000 ms.
	 */
	private void testClearAlarmout(int seconds) {
		Message msg = clearHandler.obtainMessage(99);
		clearHandler.removeMessages(99);
		clearHandler.sendMessageDelayed(msg, seconds * 1000);
	}	
	
	
	@Override 
	public void onResume() 
	{
		super.onResume();

		Log.d("DDD", "Live onResume()...");
		// IsHomeKey stays true while the screen is shown. Back and GoFinish set it false, and
		// onStop kills the process only while it is still true.
		IsHomeKey = true;
				
		// finish() does not return from this method, so the NVR box check below still runs.
		if (ForceFinish) 
		{
			ForceFinish = false;			
			finish();
		} 
		
		if ((o.IsNvrBox) && !NvrBoxFreeCh.equals("") ) {
			Log.d("DDD", "Live onResume()... NvrBoxFreeCh=" + NvrBoxFreeCh);
			if (mLive != null) {
				mLive.showDeviceChBtn(NvrBoxFreeCh);
			}
			NvrBoxFreeCh = "";
		}

	}	
	
	
	@Override
	public void onPause() 
	{
		super.onPause();		
		Log.d("DDD", "Live onPause()...");
	}

	
	@Override
	public void onStop()
	{
		super.onStop();	
		Log.v("DDD", "Live onStop()...");
		LOG(LL.V, "onStop()...");
		
		//:: 當登入後始被丟入背景(JNILib尚無回應), 直接終結程式  
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// When login succeeded but mMsg is still 255, the process is killed only if IsHomeKey is
		// true. In every other case the activity finishes on stop, unless SpeakerPermission is
		// set.
		if (mLive.LoginOkFlag && mLive.mMsg == 255) {	
			LOG(LL.V, "onStop()... Login but JNILib no response!!");
			Log.v("DDD", "Live onStop()... Login but JNILib no response!!");
			
			if (IsHomeKey) {
				Log.w("DDD", "Live onStop()... PelmetraLib.KillMyProcess()!!");
				PelmetraLib.KillMyProcess();
			}
		}
		else if (!SpeakerPermission) {
			Log.w("DDD", "Live onStop()... call finish()");
			finish();
		}
		
	}

	

	/*************************** BACK_KEY_EVENT *******************************/
	@Override
	public void onBackPressed()
	{
		// Back closes the innermost state first: gesture zoom, then a channel opened by touching a
		// cut, then the device info view, then the NVR box forms. It leaves the screen only after
		// a login response; before one it does nothing.
		if (IsGestureZoomFlag) {
			showGestureZoomView(false);
		}
		else if (mLive.CutTouchToChFlag) {
			if (o.IsIndep) {
				// Returns from the touched cut to channel tmpCurrentCut. Independent NVRs animate
				// back to multi view and rebuild their buttons, other devices set
				// bSingleChProgress, and with hardware decoding the surface view is put back.
				goNvrSingleToMultiCutAnimation(mLive.tmpCurrentCut);
				checkPtzControlBtns(mLive.tmpCurrentCut);
			}
			else
				bSingleChProgress = true;
			mLive.setDVRCH(mLive.tmpCurrentCut);
			mLive.CutTouchToChFlag = false;
			showChTitle();
			if (HW_DECODE)
				PutSurfaceView(true);
		}
		else if (DevInfoFlag) {
			showInformation();
		}
		else if ((o.IsNvrBox) && (llWizardWebView!=null) && (llWizardWebView.getVisibility()==View.VISIBLE)) {
			showWizardWebView(false);
		}		
		else if ((o.IsNvrBox) && (llWiFiNvrManual!=null) && (llWiFiNvrManual.getVisibility()==View.VISIBLE)) {
			showWiFiNvrManualForm(false);
		}
		else if ((o.IsNvrBox) && (llWiFiNvrLocalSearch!=null) && (llWiFiNvrLocalSearch.getVisibility()==View.VISIBLE)) {
			showWiFiNvrLocalSearchForm(false);
		}
		else if (mLive.HasLoginResponse) 
		{		
			IsHomeKey = false;
			super.onBackPressed();
		}
	}
	
	public void GoFinish()
	{
		IsHomeKey = false;
		
		// Calls finish() once the worker has a login response. Otherwise, including when mLive is
		// null, LivingFlag is cleared and the process is killed.
		if (mLive != null && mLive.HasLoginResponse) {
			finish();	
		}
		else {
			LivingFlag = false;
			Log.w("DDD", "Live GoFinish()... PelmetraLib.KillMyProcess()!!");		
			PelmetraLib.KillMyProcess();
		}
	}
	
	/***************************** FINISH *******************************/
	@Override
	public void finish()
	{
		super.finish();
		Log.v("DDD", "Live finish()...");
		
		// Runs on every finish path, including GoFinish, onStop and ForceFinish in onResume.
		PelmetraLib.TranslateAnimation(this, false);
	}
	
	
    /***************************** DESTROY *******************************/
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LOG(LL.V, "LiveViewMobile onDestroy() cnt=" + createCnt + " LivingFlag=" + LivingFlag);
		Log.v("DDD", "Live onDestroy()...");			
		
		// Releases the worker before UIDestroy. mLive is null here when onCreate returned early.
		if (mLive != null)
			mLive.onDestroy();			
				
		UIDestroy();
	}

}
