/*
 * Shows live video from one or more devices at once and turns taps, gestures and live-stream
 * events into commands and screen updates. onCreate copies each child's LiveOO into oo, marks
 * children that share a uuid, picks the cut layout, reads stored preferences, then starts a
 * LiveViewMultiDev_Live before prepareUI installs a callback object whose handlers forward most
 * actions to that live object. Stream events come back as Messages on myMessageHandler, where what
 * selects the event and arg1 selects the child. The PTZ button bar is rebuilt from the capability
 * fields of a LiveOO by checkPtzControlBtns, checkIpCamPtzControlBtns and setNvrPtzControlBtns. A
 * static reference to the live object lets SetNattTransferInfo pass transfer data on without an
 * activity instance.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class LiveViewMultiDev extends LiveViewMultiDevUI implements TypeDefine {
	/**
	 * Static so SetNattTransferInfo can reach it. It is set in onCreate and cleared when that
	 * activity is destroyed, so that static call needs a live activity.
	 */
	private static LiveViewMultiDev_Live mLive;
	/**
	 * The live object created by this instance's own onCreate; onDestroy tears down this one,
	 * whatever the static mLive points to by then.
	 */
	private LiveViewMultiDev_Live mOwnLive;
	private Context mContext;
	/**
	 * Counts stream-info updates while the selected child is connected; every 30th update takes a
	 * frame-rate sample.
	 */
	private int fCnt = 0;
	/**
	 * Time of the previous 30th update, zero until the first sample, so the first sample shows no
	 * rate.
	 */
	private long tmpTimeMS;
	/**
	 * Within this class it is only cleared, in GoFinish, just before the process is killed.
	 */
	public static boolean LivingFlag;
	public SharedPreferences settings; 
	/**
	 * Read by the login-fail case of myMessageHandler to choose which toast to show.
	 */
	public int mResponseCode = 0;

	
	/**
	 * Both LOG overloads tag output "MyLive"; the one-argument form logs at level D.
	 */
	private void LOG(TypeDefine.LL logLevel, String printString) {
		PelmetraLib.LOG(logLevel, "MyLive", printString);
	}
	private void LOG(String printString) {
		PelmetraLib.LOG(TypeDefine.LL.D, "MyLive", printString);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG("LiveViewMultiDev onCreate()");
		mContext = this;
		
		// AudioChEnable is filled from index 1, so slot i+1 belongs to child i; updateUI scans it
		// from 1 to ChildNo with the same offset.
		mo = PelmetraLib.getMultiDevItemOO();
		ChildNo = mo.childNo;
		oo = new LiveOO[ChildNo];
		for(int i=0; i < ChildNo; i++) {
			oo[i] = mo.MDO[i].o;
			AudioChEnable[i+1] = mo.MDO[i].AudioEn;
			LOG(TypeDefine.LL.V, "oo[" + i + "] >>> title=" + oo[i].Title + ", ch=" 
					+ mo.MDO[i].chNo + ", VideoChNum=" + oo[i].VideoChNum
					+ ", GotCacheInfo=" + oo[i].GotCacheInfo
					);
		}
		// Any two children with equal uuids are both flagged combo, e.g. children 0 and 2 sharing
		// a uuid set bIsCombo[0] and bIsCombo[2]; each pair is visited twice, which does no harm
		// because it only ever sets true.
		for(int i=0; i < ChildNo; i++) {
			for(int j=0; j< ChildNo; j++) {
				if(i != j && oo[i].uuid.equals(oo[j].uuid)) {
					bIsCombo[i] = true;
					bIsCombo[j] = true;
				}
			}
		}
		
		// M_SINGLE_CH is one-based with 0 meaning the multi-cut view, as the handlers below
		// compute index M_SINGLE_CH-1; a single child therefore opens directly in single view on
		// device 0.
		if (ChildNo==1) {
			M_SINGLE_CH = 1;
			deviceId = 0;
			o = oo[0];
		}

		// More than 4 children gives base 6 and panel 61, 2 to 4 gives 4 and 41, one gives 1 and
		// 1; e.g. ChildNo 5 gives 6/61, ChildNo 3 gives 4/41.
		M_CUT_BASE = (ChildNo>4)? 6 : ((ChildNo>1)? 4 : 1);
		M_CUT_PANEL = (ChildNo>4)? 61 : ((ChildNo>1)? 41 : 1);
		
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
		
		// A missing key yields "" and counts as true, so gestures and fit-screen default to on;
		// only a stored value other than "true" turns them off.
		String tmpStr = settings.getString("GESTURE_FLAG", "");
		gestureFlag = ("".equals(tmpStr) || "true".equals(tmpStr))? true : false;
		
		tmpStr = settings.getString("FIT_SCREEN", "");
		LandScaleFitFlag = ("".equals(tmpStr) || "true".equals(tmpStr))? true : false;
		
		// Defaults to requested, but the library must also report hardware decode support, so a
		// stored "true" on an unsupported device still gives false.
		tmpStr = settings.getString("HARDWARE_DECODE_FLAG", "true");
		HW_DECODE = ("true".equals(tmpStr) && PelmetraLib.isHwDecodeSupport())? true : false; 
		
		// An empty or missing value leaves eessn as it was.
		tmpStr = settings.getString("SNAPSHOT_COUNT", "");
		if (!"".equals(tmpStr)) { eessn = Integer.parseInt(tmpStr); }

		
		if (EagleEyes.IsShowAD) {
			showAD(true);
		}
		
		// Every callback installed by prepareUI dereferences mLive, so the live object is created
		// and started before the UI is prepared.
		mLive = new LiveViewMultiDev_Live(this);
		mOwnLive = mLive;
		mLive.startLive();
		
		prepareUI();
	}


	public void prepareUI() {
		
		// Many handlers send SetPtzButton(code, value), where value is 1 or 0 for toggles, a
		// level, or 0 for read requests.
		initUI(new LiveViewMultiDevUI.Callback() {
			
			@Override
			public void clickSetRecord(boolean turnOn) {
				// The command animation is shown before the request; turnOn maps to 1 and off to
				// 0.
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2022, (turnOn)? 1 : 0);
			}
			
			@Override
			public void clickSetHA() {
				PelmetraLib.showToast(mContext, "will set HA buttons");
			}

			@Override
			public void clickSetFocusZone() {
				PelmetraLib.showToast(mContext, "will set FocusZone");
			}

			@Override
			public void clickSnapshot() {
				mLive.setSnapshotBmp();
			}

			@Override
			public void clickRecorder(int recType) {
				mLive.SetLiveRecord(recType, true);
			}

			@Override
			public void clickBack() {
				GoFinish();
			}

			@Override
			public void clickSetDVRCH() {
				GoSetDVRCH();
				checkPtzControlBtns();
				showChTitle();
			}

			@Override
			public void clickAudioCh(int ch) {
				mLive.setAudioCH(ch);
			}

			@Override
			public void clickAudioOn(boolean isOn) {
				mLive.setAudioToggle(isOn);
			}

			@Override
			public void clickSpeaker(boolean isOn) {
				mLive.setMicrophone(isOn);
			}

			@Override
			public void touchSetMicSending(boolean isDown) {
				mLive.setLiveMicrophoneSending(isDown);
			}

			@Override
			public void setIPCamAudio(boolean isOn) {
				mLive.setAudioToggle(isOn);
			}

			@Override
			public void clickNewStreamType(String stream) {
				// Profile-based IP cameras switch by quality name and pass an empty previous
				// value; other devices save the old resolution in PrevHighResolution so
				// setNewStreamType receives both the new and the previous stream.
				if (o.IsIpcamProfile) {
					o.Quality = stream;
					mLive.setNewStreamType(o.Quality, "");
				} else {
					o.PrevHighResolution = o.HighResolution;
			    	o.HighResolution = stream;
			    	mLive.setNewStreamType(o.HighResolution, o.PrevHighResolution);
				}
			}

			@Override
			public void clickSetAlarmOut(boolean isOn) {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2019, (isOn)? 1 : 0);
			}

			@Override
			public void clickAlarmOutDuration(int duration) {
				// The duration is stored as text in both preferences and PelmetraLib; zero then
				// becomes 999 seconds for the reset timer, so 0 resets the button after 999000 ms
				// and 30 after 30000 ms, and the alarm output is switched on with value 1.
				settings.edit().putString("ALARMOUT_DURATION", "" + duration).commit();
				PelmetraLib.pref_alarmout_duration = "" + duration;
				if (duration == 0) { duration = 999; }
				testClearAlarmout(duration);
				
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2019, 1);
			}

			@Override
			public void clickSetPtzCommand(int cmd) {
				// The animation is skipped for the movement range PTZ_MOVE_LEFT_UP to
				// PTZ_MOVE_DOWN and for zoom-more, zoom-max and stop; every other command shows
				// it.
				if ((cmd < PelmetraLib.PTZ_MOVE_LEFT_UP || cmd > PelmetraLib.PTZ_MOVE_DOWN) 
					&& cmd != PelmetraLib.PTZ_ZOOM_IN_MORE && cmd != PelmetraLib.PTZ_ZOOM_OUT_MORE 
					&& cmd != PelmetraLib.PTZ_ZOOM_MAX && cmd != PelmetraLib.PTZ_STOP) {
					
					mUILib.showPtzCmdAnim();
				}
				
				// Going to or setting presets 1 to 6 schedules the preset buttons to be cleared 2
				// seconds later.
				if ((cmd>=PelmetraLib.PTZ_GOTO_PRESET1 && cmd<=PelmetraLib.PTZ_GOTO_PRESET6) 
					|| (cmd>=PelmetraLib.PTZ_SET_PRESET1 && cmd<=PelmetraLib.PTZ_SET_PRESET6)
					) {
					clearAllPresetBtn();
				}
				
				mLive.SetPtzButton(9999, cmd);
			}

			@Override
			public void clickSetDPTZ(boolean isOn) {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2009, 0);
			}

			@Override
			public void clickSetFaceDetect() {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2014, 0);
			}

			@Override
			public void clickSetIRControl() {
				mUILib.showPtzCmdAnim();
				mLive.SetPtzButton(2004, 0);
			}

			@Override
			public void clickImgScale() {
				// This method does not change LandScaleFitFlag; it only stores its current value
				// as text so onCreate reads it back next time.
				String scale = (LandScaleFitFlag)? "true" : "false";
				settings.edit().putString("FIT_SCREEN", scale).commit();
			}

			@Override
			public void clickSetShutterLevel(int level) {
				mLive.SetPtzButton(2023, level);
			}

			@Override
			public void sendMessageHandler(int what) {
				Message msgHandler = new Message();
				msgHandler.what = what;
				// arg1 is the zero-based index of the single-view child, or 0 in the multi-cut
				// view; e.g. M_SINGLE_CH 3 gives arg1 2, and myMessageHandler then uses oo[2].
				msgHandler.arg1 = (M_SINGLE_CH==0)? 0 : M_SINGLE_CH-1;
				myMessageHandler.sendMessage(msgHandler);
			}

			@Override
			public Bitmap getBitmapNVR(int num) {
				return mLive.bitmapNVR[num];
			}

			@Override
			public void toSetPassAll(boolean isSetNoRender) {
				mLive.mLiveLib.SetPassAll(isSetNoRender);
			}

			@Override
			public int[] getLiveImageWidthHeight() {
				// Returns 800 x 600 while mLive.mLiveLib is null, otherwise the decoded size of
				// device deviceId.
				int[] arr = {800, 600};	// Default size
				if (mLive.mLiveLib!=null) {
					arr[0] = mLive.LibBmpWidth[deviceId];
					arr[1] = mLive.LibBmpHeight[deviceId];
				}
				return arr;
			}

			@Override
			public void touchMultiToSingleSetCh() {
				GoSetDVRCH();
				checkPtzControlBtns();
				showChTitle();
			}

			@Override
			public void touchSetHotPoint(int preset) {
				mLive.SetPtzButton(9998, preset);
			}

			@Override
			public boolean onTouchQuickPTZ(View v, MotionEvent event) {
				// In the multi-cut view the touch is not consumed; otherwise it goes to quick PTZ
				// with the channel number of the selected child.
				return (M_SINGLE_CH==0)? false
						: mLive.myQuickPTZ.OnTouch(v, event, getChannelNo(M_SINGLE_CH-1));
			}

			@Override
			public void clickSetEPTZ() {
				mLive.setEPTZ();
			}


			@Override
			public void getShutterLevel() {
				// Read requests 9997, 9996 and 9994 send value 0; the matching setters 9995 and
				// 9993 send the level.
				mLive.SetPtzButton(9997, 0);
			}


			@Override
			public void getIRIntensity() {
				mLive.SetPtzButton(9996, 0);
			}

			@Override
			public void setIRIntensity(int level) {
				mLive.SetPtzButton(9995, level);
				mUILib.showPtzCmdAnim();
			}

			@Override
			public void clickSetLEDLevel(int level) {
				mLive.SetPtzButton(9993, level);
			}

			@Override
			public void getLEDLevel() {
				mLive.SetPtzButton(9994, 0);
			}

			@Override
			public void clickSetFrameRateControl() {
				mLive.SetFrameRateControl();
			}

			@Override
			public void sendEZumCGI(String cgiStr) {
				mLive.setEZumCGI(cgiStr);
			}

			@Override
			public void WaitForIFrame() {
				mLive.WaitForIFrame();
			}

			@Override
			public void GestureZoomViewHiden() {
				mLive.resetLibBmpWidth();
			}
		});

		updateUI();
		

	}
	

	public void updateLoginInfo(LiveOO o) {
		// IP cameras rebuild buttons directly, video servers go through checkPtzControlBtns, and
		// any other kind keeps its current buttons; the title is refreshed in every case.
		this.o = o;
		
		if (this.o.IsIPCam) {
			checkIpCamPtzControlBtns();
		}
		else if (this.o.IsVideoServer){
			checkPtzControlBtns();
		}
		
		showChTitle();
	}
	
	private void checkIpCamPtzControlBtns() {
		LOG(TypeDefine.LL.V, "checkIpCamPtzControlBtns()");
		
		try {
			// Three spare slots leave room for the 2030, 2028 and 2026 prefixes in front of the
			// camera's own list; e.g. frame-rate support and a list {2002, 2010, 2029} give {2030,
			// 2010}.
			int[] tmpArr = new int[o.BBarBtnDispArr.length + 3];
			int idx = 0;
			
			if (o.IsSupportFrameRateControl) {
				tmpArr[idx] = 2030; idx++;
			}
			
			if (o.IsIpcamProfile || o.IsIpcamResolutionIndependent) {
				tmpArr[idx] = 2028; idx++;
				
			}

			if (o.myPtzDPTZ
					|| (o.myPtzPan!=null && o.myPtzPan.length>0 && o.myPtzPan[0]==true) 
					|| (o.myPtzZoom!=null && o.myPtzZoom.length>0 && o.myPtzZoom[0]==true)
					|| (o.myPtzEPTZ!=null && o.myPtzEPTZ.length>0 && o.myPtzEPTZ[0]==true)
					) {
				tmpArr[idx] = 2026; idx++;
			}
			
			for(int i=0; i<o.BBarBtnDispArr.length; i++) {
				// Buttons 2002 and 2029 are not shown here
				if (o.BBarBtnDispArr[i] == 2002
						||  o.BBarBtnDispArr[i] == 2029) {
					continue;
				}
				tmpArr[idx] = o.BBarBtnDispArr[i]; idx++;
			}

	
			// With no buttons, the panel and list are left as they were; a null BBarBtnDispArr
			// throws at the array size and is only logged, so the panel stays unchanged.
			if(idx>0) {
				int[] resultArr = new int[idx];
				
				for(int j=0; j<idx; j++) {
					resultArr[j] = tmpArr[j];
				}
				setPtzBtnArr(resultArr);
				setPtzControlPanel(true);
			}
		}
		catch (Exception e) {
			Log.e("CCC", "e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	
	private boolean isShowPtzButton(int key, int idx) {
		// Per-channel capability arrays are read at idx only when long enough, otherwise false;
		// device-wide flags ignore idx, 1999 is always shown, and unknown codes are hidden. Pairs
		// such as 2010/2011 and 2017/2018 share one flag.
		boolean isShow = false;
		
		switch (key) {
        case 2010:
        	isShow = o.myPtzZoom!=null && o.myPtzZoom.length>idx ? o.myPtzZoom[idx] : false;
        	break;
        case 2011:
        	isShow = o.myPtzZoom!=null && o.myPtzZoom.length>idx ? o.myPtzZoom[idx] : false;
        	break;
        case 2017:
        	isShow = o.myPtzFocus!=null && o.myPtzFocus.length>idx ? o.myPtzFocus[idx] : false;
        	break;
        case 2018:
        	isShow = o.myPtzFocus!=null && o.myPtzFocus.length>idx ? o.myPtzFocus[idx] : false;
        	break;
        case 2004:
        	isShow = o.myPtzIRControl!=null && o.myPtzIRControl.length>idx ? o.myPtzIRControl[idx] : false;
        	break;
        case 2005:
        	isShow = o.myLED ? true : false;
        	break;
        case 2014:
        	isShow = o.myFaceDetect ? true : false;
        	break;
        case 2015:
        	isShow = o.mySlowShutter ? true : false;
        	break;
        case 2016:
        	isShow = o.mySlowShutter ? true : false;
        	break;
        case 2013:
        	isShow = o.myPtzAutoPan!=null && o.myPtzAutoPan.length>idx ? o.myPtzAutoPan[idx] : false;
        	break;
        case 2006:
        	isShow = o.myPtzAutoTrack!=null && o.myPtzAutoTrack.length>idx ? o.myPtzAutoTrack[idx] : false;
        	break;
        case 2012:
        	isShow = o.myPtzPreset!=null && o.myPtzPreset.length>idx ? o.myPtzPreset[idx] : false;
        	break;
        case 2019:
        	// Alarm output is per channel only on a DVR that is not a video server; every other
        	// device uses the device-wide flag.
        	if (o.IsDVR && !o.IsVideoServer) {
        		isShow = o.myDvrAlarmOut!=null && o.myDvrAlarmOut.length>idx ? o.myDvrAlarmOut[idx] : false;
        	}
        	else {
        		isShow = o.myAlarmOut ? true : false;
        	}
        	break;
        case 2009:
        	isShow = o.myPtzDPTZ ? true : false;
        	break;
        case 2008:
        	isShow = o.myPtzSmartZoom!=null && o.myPtzSmartZoom.length>idx ? o.myPtzSmartZoom[idx] : false;
        	break;
        case 2007:
        	isShow = o.myPtzSmartZoom10!=null && o.myPtzSmartZoom10.length>idx ? o.myPtzSmartZoom10[idx] : false;
        	break;
        case 2020:
        	// && binds before ?:, so PTZ_Support being false or the array being null or short
        	// gives false.
        	isShow = PTZ_Support && o.myPtzEPTZ!=null && o.myPtzEPTZ.length>idx ? o.myPtzEPTZ[idx] : false;
        	break;
        case 2027:
        	isShow = o.myDvrQuickPtz!=null && o.myDvrQuickPtz.length>idx ? o.myDvrQuickPtz[idx] : false;
        	break;
        case 2022:
        	isShow = o.myRecord!=null && o.myRecord.length>idx ? o.myRecord[idx] : false;
        	break;
        case 2023:
        	isShow = o.mySlowShutter ? true : false;
        	break;
        case 1999:
        	isShow = true;
        	break;
		}
		
		return isShow;
	}

	
	public void checkPtzControlBtns() {
		LOG(TypeDefine.LL.V, "checkPtzControlBtns M_SINGLE_CH=" + M_SINGLE_CH);
		
		// The panel is hidden first, so the early return for an NVR or the multi-cut view leaves
		// it hidden.
		setPtzControlPanel(false);
		int idx=0;
		
		if (o.IsNVR || M_SINGLE_CH<=0) {
			return;
		}
		
		
		if (o.IsIPCam) {
			checkIpCamPtzControlBtns();
		}
		else {
			// Zero-based channel of device deviceId used to index every per-channel array; e.g.
			// channel number 4 gives tmp 3.
			int tmp = getChannelNo(deviceId)-1;
			// Thirty slots is the ceiling; overflowing it throws inside the try, and the buttons
			// collected before that are still shown because the copy runs after the catch.
			int[] tmpArr = new int[30];
			
			try {
				if (o.IsSupportFrameRateControl) {
					tmpArr[idx] = 2030; idx++;
				}
				if (o.IsIndep && o.IsSupportRecordPath) {
					tmpArr[idx] = 2028; idx++;
				}
				if ((o.myPtzPan!=null && o.myPtzPan.length>tmp && o.myPtzPan[tmp]==true) 
					|| (o.myPtzZoom!=null && o.myPtzZoom.length>tmp && o.myPtzZoom[tmp]==true)
					|| (o.myPtzEPTZ!=null && o.myPtzEPTZ.length>tmp && o.myPtzEPTZ[tmp]==true)
					) {
					tmpArr[idx] = 2026; idx++;
				}

				for(int i=0; i<DefaultBBarBtnDispArr.length; i++) {
					boolean isShow = isShowPtzButton(DefaultBBarBtnDispArr[i], tmp);
					
					if (isShow) {
						tmpArr[idx] = DefaultBBarBtnDispArr[i]; idx++;
					}
				}

				
				// EZum buttons, one per supported function
				if (o.myEZum!=null && o.myEZum.length>0 && o.myEZum[tmp]!=null) {
					// Both 2031 and 2032 are added whenever EZum data exists, then one code per
					// recognised name in the "Ezum.CHn.items=" value, whose items are
					// comma-separated with the name before the first semicolon; e.g.
					// "Color;a,Optical;b" adds 2037 then 2036, and unknown names are skipped.
					tmpArr[idx] = 2031; idx++;
					tmpArr[idx] = 2032; idx++;
					
					String[] ezumStr = PelmetraLib.getCgiVal(o.myEZum[tmp], "Ezum.CH" + (tmp+1) + ".items=").split(",");
					for(int i=0; i<ezumStr.length; i++) {
						String fName = ezumStr[i].split(";")[0];
						
						if (fName.equalsIgnoreCase("Day&Night")) {
							tmpArr[idx] = 2033; idx++;
						}
						else if (fName.equalsIgnoreCase("Lighting Control")) {
							tmpArr[idx] = 2034; idx++;
						}
						else if (fName.equalsIgnoreCase("Noise Reduction")) {
							tmpArr[idx] = 2035; idx++;
						}
						else if (fName.equalsIgnoreCase("Optical")) {
							tmpArr[idx] = 2036; idx++;
						}
						else if (fName.equalsIgnoreCase("Color")) {
							tmpArr[idx] = 2037; idx++;
						}
						else if (fName.equalsIgnoreCase("Image Enhance")) {
							tmpArr[idx] = 2038; idx++;
						}
					}
				}
				
			}
			catch (Exception e) {
				LOG(TypeDefine.LL.E, "e=" + e.toString());
				e.printStackTrace();
			}

			LOG("PTZ button count=" + idx + ", chId=" + tmp);
			if(idx>0) {
				int[] resultArr = new int[idx];
				
				for(int j=0; j<idx; j++) {
					resultArr[j] = tmpArr[j];
				}
				setPtzBtnArr(resultArr);
				setPtzControlPanel(true);
			}
		}
	}
	
	
	public void setNvrPtzControlBtns(int idx) {
		// Capability arrays of an NVR child are read at index 0, and 2028 is always added, so the
		// result is never empty and the panel is always shown unless an exception occurs.
		LiveOO o = oo[idx];
		int[] tmpArr = new int[48];
		int bIdx=0;
		
		try {
			if (o.IsSupportFrameRateControl) {
				tmpArr[bIdx] = 2030; bIdx++;
			}
			
			tmpArr[bIdx] = 2028; bIdx++;
			
			// Swipe-for-DPTZ is enabled only when DPTZ is reported with none of pan, tilt or zoom;
			// the three flags are then forced true in the shared LiveOO, so a later call for the
			// same child finds them set and leaves the swipe flag false.
			NvrPtzSwipeForDPTZ = false;
			if (o.myPtzDPTZ) {
				if (o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0]) {
					
				}
				else {
					NvrPtzSwipeForDPTZ = true;
				}
				
				o.myPtzPan[0]  = true;
				o.myPtzTilt[0] = true;
				o.myPtzZoom[0] = true;
				tmpArr[bIdx] = 2026; bIdx++;
			}
			
			else if (o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0] || o.myPtzEPTZ[0]) {
				tmpArr[bIdx] = 2026; bIdx++;
			}

			// Without a device list the defaults are filtered by capability; a device list is
			// copied unfiltered.
			if (o.BBarBtnDispArr==null) {
				for(int i=0; i<DefaultBBarBtnDispArr.length; i++) {
					boolean isShow = isShowPtzButton(DefaultBBarBtnDispArr[i], 0);
					
					if (isShow) {
						LOG(TypeDefine.LL.V, "tmpArr[" + bIdx + "] = " + DefaultBBarBtnDispArr[i]);
						tmpArr[bIdx] = DefaultBBarBtnDispArr[i]; bIdx++;
					}
				}
			}
			else {
				for(int i=0; i<o.BBarBtnDispArr.length; i++) {
					tmpArr[bIdx] = o.BBarBtnDispArr[i]; bIdx++;
					LOG(TypeDefine.LL.V, "o.BBarBtnDispArr[" + i + "] = " + o.BBarBtnDispArr[i]);
				}
			}


			int[] resultArr = new int[bIdx];
			for(int j=0; j<bIdx; j++) {
				resultArr[j] = tmpArr[j];
			}
			setPtzBtnArr(resultArr);
			setPtzControlPanel(true);
		}
		catch (Exception e) {
			LOG(TypeDefine.LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Update the UI including Panels and Buttons.
	 */
	private void updateUI() {
		showLiveViewPanel();	// Show or Hide ##Control Button Panel##
		
		if(ChildNo>1) {
			setMultiCutPanel();	// Set ##Multi Cut Panel##
			setSingleChPanel();	// Set ##Single Channel Panel##
		}

		
		// Only the first audio-enabled child takes audio; AudioChEnable is one-based, so if only
		// child index 1 has audio, i is 2, AudioOnChannel becomes 2 and CurrentAudioCH is
		// mo.MDO[1].chNo.
		for (int i=1; i<=ChildNo; i++) {
			if (AudioChEnable[i]==true) {
				AUDIO_ENABLE = true;
				AudioOnChannel = i;
				CurrentAudioCH = mo.MDO[i-1].chNo;
				checkAudioButton();
				break;
			}
		}
		
		// Live recording is offered if at least one child streams h264.
		if (LIVE_RECORD_SUPPORT) {
			for(int i=0; i<ChildNo; i++) {
				if(oo[i].VideoFormat.equals("h264")) {
					setLiveRecordEnable(true);
					break;
				}
			}
		}
		
		showChTitle();
	}
	

	private void showDisconnect(LiveOO o) {
		// Every child whose uuid matches is marked answered and its loading indicator hidden, so
		// combo children sharing a uuid all update; j only feeds the log.
		int j = -1;
		for(int i=0; i<ChildNo; i++) {
			if (o==null || oo[i]==null) {
				continue;
			}
			
			if (o.uuid.equals(oo[i].uuid)) {
				mLive.HasLoginResponse[i] = true;
				j = i;
				
				LOG(TypeDefine.LL.V, "000 showDisconnect(" + j 
						+ ") o=" + o.Title + ", conn=" + mLive.ConnFlag[i]);
				setHideImageViewLoading(i);
			}
		}
	}
	
	private int getQualityStr(int idx) {
		// Quality 0, 1 and 2 map to best, high and normal; any other value, including a negative
		// one, maps to basic.
		switch(mLive.infoQuality[idx]) {
		case 0:
			return R.string.qualityBest;
		case 1:
			return R.string.qualityHigh;
		case 2:
			return R.string.qualityNormal;
		default:
			return R.string.qualityBasic;
		}
	}

	private int getAudioStr() {
		// Only the exact text "true" counts as on.
		return (o.AudioEnable.equals("true"))? R.string.audioOn : R.string.audioOff;
	}
	
	/**
	 * arg1 selects the child; an arg1 outside oo throws, and like any exception in the switch it
	 * is logged through ELog.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int idx = msg.arg1;
				LiveOO o = oo[idx];
				
				switch(msg.what) {
				case 1000:
					// In the multi-cut view no child is selected, so the info panel is blanked.
					if (M_SINGLE_CH==0) {
						tvStreamInfoTitle.setText("");
						tvStreamInfoIP.setText("--");
						tvStreamInfoVers.setText("--");
						tvStreamInfoReso.setText("--");
						tvStreamInfoQual.setText("--");
						tvStreamInfoAudio.setText("--");
						tvStreamInfoTime.setText("--");
						tvStreamInfoUser.setText("--");
						tvStreamInfoRate.setText("--");
					}
					else {
					  String titleStr = (o.IsIPCam) ? "" : " (CH" + (getChannelNo(idx)) + ")";
					  tvStreamInfoTitle.setText(o.Title + titleStr);	// Show the channel title and number		   
	
					  tvStreamInfoIP.setText(o.URI_TITLE);
					  // The connection-type row shows for cloud devices without NAT traversal or
					  // with NAT type 48, the remaining-time row for buddy or NAT type 50, and
					  // cloud devices hide the IP and resolution rows.
					  trCloudConnType.setVisibility((o.IsCloud && (!o.NATT_EN || o.NATT_CONNECT_OK_TYPE==48))? View.VISIBLE : View.GONE);
					  trCloudRemainTime.setVisibility((o.IsCloud && (o.co.IsBuddy || (o.NATT_EN && o.NATT_CONNECT_OK_TYPE==50)))? View.VISIBLE : View.GONE);
					  trStreamInfoIP.setVisibility((o.IsCloud)? View.GONE : View.VISIBLE);
					  trStreamInfoReso.setVisibility((o.IsCloud)? View.GONE : View.VISIBLE);
					  if (bConnOK[idx]) {   
						tvStreamInfoVers.setText(o.FwVersion);
						tvStreamInfoReso.setText(mLive.LibBmpWidth[idx] + " x " + mLive.LibBmpHeight[idx]);
						tvStreamInfoQual.setText(getQualityStr(idx));
						tvStreamInfoAudio.setText(getAudioStr());
						tvStreamInfoTime.setText(mLive.infoServerTime[idx]);
						tvStreamInfoUser.setText(mLive.infoOnlineUser[idx] + "");

						// Frame rate estimated over every 30 updates
						if ((fCnt % 30)==0) {
							long tmpMS= System.currentTimeMillis();
							if (tmpTimeMS > 0 && tmpMS > tmpTimeMS) {
								int fps = (int)(30000L / (tmpMS-tmpTimeMS));
								tvStreamInfoRate.setText("" + ((fps>30)? 30 : fps));
							}
							tmpTimeMS = tmpMS;
						}
						fCnt++;
						
						if (o.IsCloud) {
							tvCloudRemainTime.setText(o.CloudRemainTime);
							if (o.NATT_EN && o.NATT_CONNECT_OK_TYPE==50) {
								tvCloudRemainQuota.setText(o.CloudRemainQuota);
							}
						}
					  }
					  else {
						  tvStreamInfoVers.setText("--");
						  tvStreamInfoReso.setText("--");
						  tvStreamInfoQual.setText("--");
						  tvStreamInfoAudio.setText("--");
						  tvStreamInfoTime.setText("--");
						  tvStreamInfoUser.setText("--");
						  tvStreamInfoRate.setText("--");
					  }
					}
					break;
				case 1002:			// Match the current M_SINGLE_CH and the UI's
					if (SingleChNo != M_SINGLE_CH) {
						  SingleChNo = M_SINGLE_CH;
						  // The single-channel buttons are refreshed 200 ms later through a new
						  // Handler rather than at once.
						  if (SingleChShowFlag) {
							  Handler handler2 = new Handler();
							  Runnable run2 = new Runnable() {
								  @Override
								  public void run() {
									  displaySingleChButtonsEnable();
								  }
							  };
							  handler2.postDelayed(run2, 200);
						  }
						  showChTitle();
					  }
					break;
				case -1:			// AVC_CALLBACK_LOGIN_FAIL
					showDisconnect(o);

					LOG(TypeDefine.LL.E, "AVC_CALLBACK_LOGIN_FAIL(" + idx + ") mResponseCode=" + mResponseCode);
					// Codes 401, 403, 404 and 503 get specific toasts; any other code shows the
					// generic failure only when NAT traversal is off, and ManualFreeFlag is set to
					// 1 in every case.
					if ( mResponseCode == 401 ) {
						PelmetraLib.showToast(mContext, R.string.msg_illegal_user, o);
					}
					else if ( mResponseCode == 403 ) {  // Forbidden
						PelmetraLib.showToast(mContext, R.string.msg_forbidden, o);
					}
					else if ( mResponseCode == 404 ) {
						PelmetraLib.showToast(mContext, R.string.msg_video_fmt, o);
					}
					else if ( mResponseCode == 503 ) {	// Service Unavailable (maybe too many users)
						PelmetraLib.showToast(mContext, R.string.msg_too_many_user, o);
					}
					else if (!o.NATT_EN) {
						PelmetraLib.showToast(mContext, R.string.loginFail, o);
					}

					mLive.ManualFreeFlag = 1;
					break;
					
				case -2:
					// Re-login is attempted only for a child that is currently connected.
					if (bConnOK[idx]) {
						mLive.LiveReLogin(idx);
					}
					break;
				case 0:
				case -3:
				case -4:
					/// Do nothing
					break;
				case 1006:
					tvTitleBar.setText((M_SINGLE_CH==0)? "" : mLive.IPCamInfo);
				  	break;
				case 1008:
					updateRecordBtn();
					break;
				case 1007:
					mLive.AudioMuteOn = true;
					break;
				case 1009:
					showEPtzBtnIcon();
					break;
				case 1010:
					break;
				case 1012:
					showDPTZ_Btns();
					break;
				case 1013:
					LOG("MSG_NATT_EVENT nattEvent=" + nattEvent);
					// Event 1 disconnects; events 2 and 3 toast at most once per child through the
					// flags in mLive, and event 2 also zeroes the quota text and shows the Buy
					// button.
					if (nattEvent==1) {
						PelmetraLib.showToast(mContext, R.string.timesup);
						showDisconnect(o);
					}
					else if (nattEvent==2 && !mLive.showQuotaRunOutFlag[idx]) {
						mLive.showQuotaRunOutFlag[idx] = true;
						o.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
						btnBuy.setVisibility(View.VISIBLE);
						PelmetraLib.showToast(mContext, R.string.quotaOut);
					}
					else if (nattEvent==3 && !mLive.showUsingBuddyQuotaFlag[idx]) {
						mLive.showUsingBuddyQuotaFlag[idx] = true;
						PelmetraLib.showToast(mContext, R.string.usingBuddyQ);
					}
					break;
					
				case 1023:
					mLive.GetLoginInfo(idx);
					break;
				case 1015:
					PelmetraLib.showToast(mContext, R.string.timesup);
					showDisconnect(o);
					break;
				case 1017:
					// Codes 1016, 1017 and 1018 fill the same warning with the 60, 30 and 5 minute
					// texts.
					String tMsg = PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota30min));
					PelmetraLib.showToast(mContext, tMsg);
					btnBuy.setVisibility(View.VISIBLE);
					break;
				case 1018:
					String sMsg = PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota05min));
					PelmetraLib.showToast(mContext, sMsg);
					btnBuy.setVisibility(View.VISIBLE);
					break;
				case 1019:
					PelmetraLib.showToast(mContext, R.string.quotaWillRunDown);
					btnBuy.setVisibility(View.VISIBLE);
					break;
				case 1016:
					String vMsg = PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota60min));
					PelmetraLib.showToast(mContext, vMsg);
					btnBuy.setVisibility(View.VISIBLE);
					break;
					
				case 2001:  // Show the message of the success that snapshots
					PelmetraLib.showToast(mContext, getString(R.string.snapshot) + mLive.eessStr);
				    break;
				case 2002:  // Show the message of the fail that snapshots
					PelmetraLib.showToast(mContext, R.string.snapshotFailed, o);
				    break;
				case 1021:
					setGesturePanel(true);
					break;
				case 1024:
					showFrameRateBtn();
				  	break;
				}
				
			}
			catch(RuntimeException e) {
				PelmetraLib.ELog(mContext, "myMessageHandler()", e);
			}
			catch(Exception e) {
				PelmetraLib.ELog(mContext, "myMessageHandler()", e);
			}
			// Runs even after a caught exception, since it follows the try block.
			super.handleMessage(msg);
		}
	}; 
	
	
	/**
	 * TurnOffMic posts here, so the microphone shutdown and audio button refresh run on this
	 * handler's thread instead of the caller's.
	 */
	private Handler handlerTurnOffMic = new Handler() {
		public void handleMessage(Message msg) {
			mLive.setMicrophone(false);
			SpeakerEnable = false;
			displayIPCamAudioButtons();
		}
	};
	
	
	/**
	 * Both delayed resets pass -1 to their button setters.
	 */
	Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 99:
					setAlarmOutDurationBtn(-1);
					break;
				case 98:
					setPresetBtn(-1);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void TurnOffMic() {
		handlerTurnOffMic.sendEmptyMessage(0);
	}
	
	private void clearAllPresetBtn() {
		Message msg = clearHandler.obtainMessage(98);
		// Removing the pending message before sending restarts the timer, so repeated preset taps
		// give one reset 2 seconds after the last tap.
		clearHandler.removeMessages(98);
		clearHandler.sendMessageDelayed(msg, 2000);
	}
	private void testClearAlarmout(int sec) {
		Message msg = clearHandler.obtainMessage(99);
		// sec is scaled to milliseconds, and removing the pending message restarts the timer.
		clearHandler.removeMessages(99);
		clearHandler.sendMessageDelayed(msg, sec*1000);
	}
	
	private void GoSetDVRCH() {
		// The multi-cut view disables playback, IVS and settings; single view enables them from o,
		// playback only for DownloadMethod 1 or 3.
		if(M_SINGLE_CH==0) {
			setPlaybackEnable(false);
			setIvsEnable(false);
			setSettingsEnable(false);
		}
		else {
			setPlaybackEnable((o.DownloadMethod==1 || o.DownloadMethod==3));
			setIvsEnable((o.IsSupportIVS || o.IsNVR));
			setSettingsEnable(o.IsMobileAdvance);
			setRuleEngineEnable(o.IsSupportRuleEngine);
		}
		
		checkAudioButton();
		
		mLive.setDVRCH();
		
		// When the info panel is open it is refreshed for the newly selected child.
		if (DevInfoFlag) {
			Message msg = new Message();
			msg.what = 1000;
			msg.arg1 = (M_SINGLE_CH==0)? 0 : M_SINGLE_CH-1;
		  	myMessageHandler.sendMessage(msg);
		}
	}
	

    public static void SetNattTransferInfo(String jsonData, long pXferFlag, long pXferTxKb, long pXferRxKb, int pPortType)  {
		// Reads the static field once, so the null check and the call see the same object; with no
		// live activity the data is dropped.
		LiveViewMultiDev_Live live = mLive;
		if (live != null) {
			live.setNattTransferInfo(jsonData, pXferFlag, pXferTxKb, pXferRxKb, pPortType);
		}
    }
	
	
	@Override
	public void onBackPressed() {
		LOG(TypeDefine.LL.D, "onBackPressed() M_SINGLE_CH=" + M_SINGLE_CH);
		
		// Back closes gesture zoom first and does nothing else.
		if (IsGestureZoomFlag) {
			showGestureZoomView(false);
			return;
		}

		if (ChildNo>1 && M_SINGLE_CH>0) {
			if (bConnFail[M_SINGLE_CH-1]) {
				// For example M_CUT_BASE 6 gives 8020 and M_CUT_BASE 4 gives 8017.
				int panelCnt = (M_CUT_BASE==4)? 8017 : (M_CUT_BASE==6)? 8020 : (M_CUT_BASE==9)? 8018 : 8019; // R.id.cutPanel41 : R.id.cutPanel61 : R.id.cutPanel91 : R.id.cutPanel161;
				
				BtnToSetDVRCH(panelCnt);
			}
			else {
				goNvrSingleToMultiCutAnimation();
			}
			
			// The multi-cut view is reset before buttons, settings and title refresh, because each
			// of those reads M_SINGLE_CH.
			M_SINGLE_CH = 0;
			checkPtzControlBtns();
			GoSetDVRCH();
			showChTitle();

			// Hardware decoding needs its surface view restored after returning to the multi-cut
			// view.
			if (HW_DECODE) { PutSurfaceView(true); }
		}
		else if (DevInfoFlag) {
			showInformation();
		}
		else if (mLive.canGoBack()) {
			IsHomeKey = false;
			super.onBackPressed();
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		LOG(TypeDefine.LL.V, "onResume()...");
		IsHomeKey = true;
	}
	@Override
	public void onStop(){
		super.onStop();
		LOG(TypeDefine.LL.V, "onStop()...");
       	// The screen finishes whenever it stops, so it never lingers in the background.
       	finish();
	}
	
	
	public void GoFinish() {
		IsHomeKey = false;
		
		// A null mLive, or a live object that refuses to go back, leads to the process being
		// killed instead of a normal finish.
		if (mLive!=null && mLive.canGoBack()) {
			finish();
		}
		else {
			LivingFlag = false;
			Log.w("DDD", "LiveMultiDev GoFinish()... PelmetraLib.KillMyProcess()!!");
			PelmetraLib.KillMyProcess();
		}
	}

	@Override
	public void finish() {
		super.finish();
    	// The exit animation is applied after super.finish.
    	PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mOwnLive != null) { mOwnLive.onDestroy(); }
		// The static field is cleared only if it still points to this instance's object, so a
		// newer activity's live object survives an older activity being destroyed later.
		if (mLive == mOwnLive) { mLive = null; }
	}

}
