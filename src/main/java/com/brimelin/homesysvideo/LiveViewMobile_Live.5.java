package com.brimelin.homesysvideo;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.pelmetra.HwDecode.DecoderMediaCodec;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine {	
	
    private LiveViewMobile parent;
    
    public LiveJNILib mLiveLib;
    
    private DecoderJNILib mDecoder;	//for decoder used
    private DecoderMediaCodec mHwDecoder;	//HW
    	
	private LiveAudio mLiveAudio;

    private LiveMicrophone liveMicrophone;	//for 2-way audio used
    private static boolean MicrophoneDesc = true;
        
    private String url;
    private LiveOO o = new LiveOO();
    
    public int mMsg = 255;
    
    private boolean AlertOverBufferSize = false;
    
    //Login
    private boolean GotAutoLogin = false;
    private boolean TryTcpLogin = false;
    private boolean checkFirstMsgIsRelogin = false;
    public boolean HasLoginResponse = false;
    
    //Buddy
    private long BuddyRemainingTime = 0;
    private boolean BuddyInfinityTime = false;
    
    /**
     * Indexed by devid, so devid must stay below 36.
     */
    private boolean[] DecoderInit = new boolean[36];
    
    private int RecVideoStreamType = 8;
    private int RecAudioStreamType = 11;
    
  //Speaker
    public boolean AudioMuteOn = false;
    public boolean AudioMuteForce = false;
        
  //Microphone
    private boolean MicrophoneOn = false;
    private boolean MicrophoneSending = false;
        
    private boolean PlayAudioFlag = false;
    
    public boolean PollStreamingFlag = false;
    
    private boolean FirstLoginFlag = true;
    public boolean LoginOkFlag = false;
    public boolean ReLoginFlag = false;
    private boolean EverLoginOkFlag = false;
    private boolean LogoutOkFlag = false;
      
  //Async task
    private LiveLoginTask liveLoginTask;
    private PollStreamingTask pollStreamingTask;
	private LogoutLivecTask logoutLivecTask;
	
	/**
	 * Always clears the channel's flags first; null or empty input returns false with everything
	 * cleared. Tokens must match exactly, so a space after a comma stops a match.
	 */
	private boolean isPtzDevice(String string, int ptz_ch) {
		
		resetNvrPtzParams(ptz_ch);
		
		if (string != null && !string.equals(""))
		{
			String[] sPTZ = null;
			sPTZ = string.split(",");
			for (int i = 0; i < sPTZ.length; i++) {
				if (sPTZ[i].equals("Pan")) {
					o.myPtzPan[ptz_ch] = true;
					o.orgPtzPan = true;
				}
				if (sPTZ[i].equals("Tilt")){
					o.myPtzTilt[ptz_ch] = true;
					o.orgPtzTilt = true;
				}
				if (sPTZ[i].equals("Zoom")) {
					o.myPtzZoom[ptz_ch] = true;
					o.orgPtzZoom = true;
				}
				if (sPTZ[i].equals("Focus"))
					o.myPtzFocus[ptz_ch] = true;
				if (sPTZ[i].equals("AutoTracking"))
					o.myPtzAutoTrack[ptz_ch] = true;
				if (sPTZ[i].equals("Preset"))
					o.myPtzPreset[ptz_ch] = true;
				if (sPTZ[i].equals("AutoPan"))
				{
					o.myPtzAutoPan[ptz_ch] = true;
					o.orgAutoPan = true;
				}
				if (sPTZ[i].equals("SmartZoom"))
					o.myPtzSmartZoom[ptz_ch] = true;
				if (sPTZ[i].equals("SZ_10"))
					o.myPtzSmartZoom10[ptz_ch] = true;
				if (sPTZ[i].equals("DPTZ") || sPTZ[i].equals("iDPTZ"))
				{
					// DPTZ sets a shared flag, and on an IP camera enables zoom on channel 0
					// whatever ptz_ch is.
					o.myPtzDPTZ = true;
					if (o.IsIPCam)
						o.myPtzZoom[0] = true;
				}
				if (sPTZ[i].equals("ePTZ"))
					o.myPtzEPTZ[ptz_ch] = true;
				if (sPTZ[i].equals("AutoMove")) {
					o.myDvrQuickPtz[ptz_ch] = true;
				}
			}
    
			LOG(TypeDefine.LL.V,"o.myPtzAutoPan["+ptz_ch+"]="+o.myPtzAutoPan[ptz_ch]);
	
			return true;
		}

		return false;
	}
	
	public void setAudioToggle(boolean flag) {
		// The flag means "audio on", so it is stored inverted as mute.
		AudioMuteOn = !flag;
	}
	
	public void TurnOffMic() {
		handlerTurnOffMic.sendEmptyMessage(0);
	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so TurnOffMic may be
	 * called from any thread.
	 */
	private Handler handlerTurnOffMic = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
			setMicrophone(false);
		}
	};

	public void setMicrophone(boolean flag) {
		
		try {
			LOG(TypeDefine.LL.V,"setMicrophone("+flag+")  MicrophoneSending="+MicrophoneSending);
			
			// While audio is being sent, both turning on and turning off are refused.
			if (MicrophoneSending)	//not allow switch
				return;
			
			// Any running recorder is stopped first, so calling with true twice restarts it.
			if (liveMicrophone != null) {
				liveMicrophone.stopMicRecord();
				liveMicrophone = null;
				
				LOG(TypeDefine.LL.V,"<< STOP >>");
			}
			
			MicrophoneOn = flag;
			
			if (MicrophoneOn)
			{
				String nvrParams = "";
				if (parent.Nvr_Mic_Support)
				{
					nvrParams = "&channel=" + parent.NvrSpeakerCh;
				}
				
				LOG(TypeDefine.LL.V,"start audio recorder");
				liveMicrophone = new LiveMicrophone(1, parent, o.URI, o.LoginAuth, o.myMicShortSize, nvrParams);
				Thread thd2Way = new Thread(liveMicrophone);
				LOG(TypeDefine.LL.V,"LiveMicrophone will thread.start()");
				thd2Way.start();
				
				LOG(TypeDefine.LL.V,"<< START >>");
				
				// Static, so the long-click hint appears once per process, not once per screen.
				if (MicrophoneDesc)
				{
					PelmetraLib.showToast(parent, R.string.msg_long_click_microphone);
					MicrophoneDesc = false;
				}
	        }
			else
			{
				LOG(TypeDefine.LL.V,"stop audio");
				// Mute forced for two-way audio is lifted when the microphone stops.
				if (AudioMuteForce) {
					AudioMuteOn = false;
					AudioMuteForce = false;
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public void setLiveMicrophoneSending(boolean flag) {
    	MicrophoneSending = flag;
		if (liveMicrophone != null)
			liveMicrophone.setMicSending(flag);
		
		if (!MicrophoneSending) {
			if (AudioMuteForce) {
				AudioMuteOn = false;
				AudioMuteForce = false;
			}
		}
    }
	
	private String getEPTZSource() {
    	String hr = o.HighResolution;
    	LOG(TypeDefine.LL.D,"getEPTZSource() o.HighResolution="+hr);
		
		String eptzSource = "MOBILE";

		if (hr.equals("Live") ||
			hr.equals("Record") ||
			hr.equals("VGA") ||	//streaming situation
			hr.equals("HD720P") ||
			hr.equals("HD1080P") ||
			((o.IsIPCam && o.IsIpcamProfile))) {
			// Both sides must reach 640x480 for VGA; 640x360 gives QVGA.
			if (mLiveLib.width >= 640 && mLiveLib.height >= 480)
				eptzSource = "VGA";
			else
				eptzSource = "QVGA";
		}
		
    	return eptzSource;
    }
    
    /**
     * The org* and DPTZ flags are shared by all channels, so resetting one channel clears them for
     * every channel.
     */
    private void resetNvrPtzParams(int ptz_ch) {
    	o.myPtzPan[ptz_ch] = false;	//Pan
		o.orgPtzPan = false;
		o.myPtzTilt[ptz_ch] = false;	//Tilt
		o.orgPtzTilt = false;
		o.myPtzZoom[ptz_ch] = false;	//Zoom
		o.orgPtzZoom = false;
		o.myPtzFocus[ptz_ch] = false;
		o.myPtzAutoTrack[ptz_ch] = false;
		o.myPtzPreset[ptz_ch] = false;
		o.myPtzAutoPan[ptz_ch] = false;
		o.orgAutoPan = false;
		o.myPtzSmartZoom[ptz_ch] = false;
		o.myPtzSmartZoom10[ptz_ch] = false;
		o.myPtzDPTZ = false;
		o.myPtzEPTZ[ptz_ch] = false;
    }
    
    public void initParams() {
		if (o.IsCloud) {
			// Buddy check infinity: zero connect time means no limit
			if (o.co.IsBuddy) {
				// A value of "0" means no time limit; a non-numeric value throws
				// NumberFormatException.
				BuddyRemainingTime = Integer.parseInt(o.co.connct_time_each);
				BuddyInfinityTime = (BuddyRemainingTime == 0) ? true : false;
			}
			LOG("BuddyInfinityTime = " + BuddyInfinityTime + ", BuddyRemainingTime = " + BuddyRemainingTime);
			
			LiveViewMobile.nattCurrentRemainingTime = 0;
			LiveViewMobile.nattCurrentRemainingQuota = 999000L;
			LiveViewMobile.nattMyRemainingQuota = 0;
			LiveViewMobile.nattEvent = 0;
		}
	}
	
	public void initLiveLib() {
		
		// Once onDestroy has done the local teardown, re-init is a no-op.
		if (LogoutOkFlag)
			return;
		
		LiveViewMobile.LivingFlag = true;
		
		LiveJNILib.Callback cb = new LiveJNILib.Callback() {
			@Override
			public void _ShowErrorCBLog(int i, int iMsg, int iResponseCode) {
				LOG(TypeDefine.LL.V,"_ShowErrorCBLog()...channel=" + i + ", iMsg=" + iMsg + ", iRes=" + iResponseCode);
				
				// Until a message above -8 arrives, a -2 is reported as -1, so a relogin arriving
				// first is treated as a general error; -8 and -9 do not end this first-message
				// window.
				if (!checkFirstMsgIsRelogin) {
					if (iMsg == -2)
						iMsg = -1;	//set to general error if first is relogin
				}
				
				if (iMsg > -8)
					checkFirstMsgIsRelogin = true;
				
				// mMsg keeps the last code other than -7, so a -7 never hides an earlier error;
				// onDestroy reads it to choose the logout path.
				if (iMsg != -7)
					mMsg = iMsg;
				
				if (iMsg == 0 ||
					iMsg == -1)
					HasLoginResponse = true;
				
				LOG(TypeDefine.LL.V,"showErrorCBLog " + iMsg);
				
				parent.mResponseCode = iResponseCode;
				
				// Before login succeeds only mMsg, HasLoginResponse and the response code are
				// recorded; nothing is dispatched to the parent.
				if (!LoginOkFlag)
        		{
					LOG(TypeDefine.LL.W,"_ShowErrorCBLog(" + i + "," + iMsg + "," + iResponseCode + ") but login NOT!");
					return;
        		}
				
				if (iMsg == 0) {
					LOG("AVC_CALLBACK_LOGIN_OK 0");
					
					// FirstLoginFlag is reset in initLiveLib, so the parent is notified and
					// polling starts once per init, not on every later 0.
					if (FirstLoginFlag) {
						FirstLoginFlag = false;
						setParentMessage(0);
						PollStreaming();
					}
				}
				else if (iMsg == -1) {
					parent.myMessageHandler.sendEmptyMessage(-1);
				}
				else if (iMsg == -2) {	//AVC_CALLBACK_RELOGIN=-2
					// The TCP retry is only flagged if -9 has not been seen yet.
					if (!GotAutoLogin)
						TryTcpLogin = true;	//set this flag and handle this while login failed
					LOG(TypeDefine.LL.I,"showErrorCBLog AVC_CALLBACK_RELOGIN (-2)");
					setParentMessage(-2);
				}
				else if (iMsg == -3) {
					setParentMessage(-3);
				}
				else if (iMsg == -4) {
					setParentMessage(-4);
				}
				else if (iMsg == -7) {
					setParentMessage(-7);
				}
				else if (iMsg == -8) {
					// ignored
				}
				else if (iMsg == -9) {
					GotAutoLogin = true;
					LOG(TypeDefine.LL.I,"showErrorCBLog -9");
				}
				else {
					LOG(TypeDefine.LL.V,"LLL GetErrorCB iMsg = " + iMsg + ", iResponseCode = " + iResponseCode);
				}
			}
			
			@Override
			public void _AlertOverBufferSize(int i) {
				
				if (!LoginOkFlag)
        		{
					LOG(TypeDefine.LL.W,"_AlertOverBufferSize(" + i + ") but login NOT!");
					return;
        		}
        		
				LOG(TypeDefine.LL.W, "_AlertOverBufferSize()...devId=" + i);

				// Nothing here clears AlertOverBufferSize, so the buffer alert is shown at most
				// once per instance.
				if (!AlertOverBufferSize)
				{
					// Posted through the handler so the dialog is shown on the handler's thread,
					// not the callback's.
					handlerAlertOverBufferSize.sendEmptyMessage(0);
					
					AlertOverBufferSize = true;
				}
			}
			
			@Override
			public void _ResizeImage(int i, int chId) {
				
				if (!LoginOkFlag)
        		{
					LOG(TypeDefine.LL.W,"_ResizeImage(" + i + ", " + chId + ") but login NOT!");
					return;
        		}
        		
				LOG(TypeDefine.LL.I,"_ResizeImage devId=" + i + ", chId=" + chId);
				
				__ResizeImage(chId);
			}

			@Override
			public void _VideoStreamImage(int i) {
				
				if (!LoginOkFlag)
        		{
					LOG(TypeDefine.LL.W,"_VideoStreamImage(" + i + ") but login NOT!");
					return;
        		}
        		
				VideoStreamImage();
			}
			
			@Override
			public void _AudioStream(int i) {
				
				if (!LoginOkFlag)
        		{
					LOG(TypeDefine.LL.W,"_AudioStream(" + i + ") but login NOT!");
					return;
        		}
        		
				AudioStream(i);
			}
		};

		if (!o.IsNVR)
			parent.PTZ_Support = !o.GuestFlag;
		
		FirstLoginFlag = true;
		
		// Must be created before initDecoder, which reads mLiveLib.streamFormat.
		mLiveLib = new LiveJNILib(o.IsIndep, o.VideoChNum, cb);
		
		mLiveLib.InitBuffer("");
		
		mLiveLib.SetCache(Integer.parseInt(PelmetraLib.pref_stream_cache));
		
		if (o.IsIndep) {
			
			// A two-channel NVR box uses base 2 and panel 21; otherwise 6 or more channels give
			// base 6 and panel 61, e.g. 8 channels gives 6/61, and 4 channels gives 4/41.
			if (o.IsNvrBox && o.VideoChNum == 2) {
				mLiveLib.SetCutBase(0, 2);	//1*2
				mLiveLib.SetCutPanel(0, 21);
			}
			else {
				mLiveLib.SetCutBase(0, o.VideoChNum >= 6 ? 6 : 4);
	        	mLiveLib.SetCutPanel(0, o.VideoChNum >= 6 ? 61 : 41);
			}
        }

		boolean requestAudio = ((o.AudioEnable.equals("true")) || o.IsSupportAudioMute)
				&& o.AudioChNum > 0;

		url = PelmetraLib.getRtspUrl(o, requestAudio);
		
		LOG(TypeDefine.LL.V,"<<<<< Live url=" + url + " >>>>>");
		// The first call only picks the decoder type and returns 1 unless it throws, which returns
		// 0.
		if (initDecoder(true, 0) == 1)
		{
			
			//Audio		
			if (o.AudioEnable.equals("true") || o.IsSupportAudioMute)
			{
				if (o.AudioChNum > 0)
				{
					mLiveAudio = new LiveAudio();
					// If audio fails to start, the screen closes and login is never attempted.
					if (!mLiveAudio.init())
					{
						PelmetraLib.showToast(parent, "Initial Audio failed!");
						finish();
						return;
					}
					PlayAudioFlag = true;
				}
				else
		    		PelmetraLib.showToast(parent, R.string.notSupportAudio, o);
			}
			
			LiveLogin();
		}
		else
		{
			PelmetraLib.showToast(parent, "Initial Decoder failed!");
			finish();
		}
	}
	
	private Handler handlerAlertOverBufferSize = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlertOverBufferSize();
        }
    };
    
    private void AlertOverBufferSize() {
	  	PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.msg_alert_overBufferSize);
    	
    	if (o.IsIndep) {
    		o.HighResolution = o.PrevHighResolution;
    		parent.setBackStreamTypePrev(o.HighResolution);
    	}
    	
    }
    
    private int initDecoder(boolean bFirstTime, int devid)
	{
		int ret = 0;
		try {
			if (mDecoder == null)
				mDecoder = DecoderJNILib.getInstance(parent);
				
			if (parent.HW_DECODE) {	//HW
				if (mHwDecoder == null)
	    			mHwDecoder = DecoderMediaCodec.getInstance(parent, o.VideoChNum);
			}
			
			o.IsCanLiveRecord[devid] = false;
			// map the stream format to the decoder type
			switch (mLiveLib.streamFormat) {
				case 1:
					mDecoder.nDecoderType = 2;
					o.IsCanLiveRecord[devid] = true;
					break;
					
				case 2:
					mDecoder.nDecoderType = 1;
					break;
					
				case 3:
					mDecoder.nDecoderType = 3;
					break;
					
				case 4:
					mDecoder.nDecoderType = 4;
					o.IsCanLiveRecord[devid] = true;
					break;
					
				default:
					break;
			}
			
			if (parent.LIVE_RECORD_SUPPORT) {
				// Decoder type 4 records as stream type 12, every other type as 8.
				RecVideoStreamType = (mDecoder.nDecoderType == 4) ? 12 : 8; 
				RecAudioStreamType = 11;
			}
    		
			LOG(TypeDefine.LL.V,"000 initDecoder(" + bFirstTime + ", " + devid + ") mDecoder.nDecoderType = " + mDecoder.nDecoderType);

			if (bFirstTime)	//first call only selects the decoder type
				ret = 1;
			else
			{
				ret = mDecoder.decoderInit(devid, mDecoder.bitstreamBuf);
				DecoderInit[devid] = true;

				if (ret == 1)
					LOG(TypeDefine.LL.V,"sin mDecoderLib.DecoderInit(" + devid + ") OK!!!");
				else
					LOG(TypeDefine.LL.E,"sin mDecoderLib.DecoderInit(" + devid + ") -> " + ret);
			}
		}
		catch (RuntimeException e) {
			PelmetraLib.ELog(parent, "initDecoder()", e);
		}
		catch (Exception e) {
			PelmetraLib.ELog(parent, "initDecoder()", e);
		}
		return ret;
	}
    
    private int initHwDecoder(int position, SurfaceView sf) {	//HW

		int ret = 0;
		
		try {
			
			// Only slots 0-11 can hardware decode; others are marked 2 and return 0.
			if (position >= 12) {	//position 0-11
				
				parent.HwDecodeSlotEn[position] = 2;
				
				return 0;
        	}
			
			// Format 1 maps to 1 and format 4 to 2; any other format marks the slot 2 and returns
			// 0.
			int FmtDec = 2;
			
			if (mLiveLib.streamFormat == 1) {
				FmtDec = 1;
			}
			else if (mLiveLib.streamFormat != 4)	//Others
			{
				parent.HwDecodeSlotEn[position] = 2;

				return 0;
			}
			
			ret = mHwDecoder.decoderInit(position, sf.getHolder().getSurface(), FmtDec);
			
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "initHwDecoder()", e);
			e.printStackTrace();
			ret = 0;
		}
		
		return ret;
	}
	
	public void LiveLogin() {
		
		liveLoginTask = new LiveLoginTask();
		PelmetraLib.executeAsyncTask(liveLoginTask, new Integer[]{0});
	}
	
	private void finish() {
		parent.finish();
	}
	
	private void PollStreaming() {
		
		pollStreamingTask = new PollStreamingTask();
		PelmetraLib.executeAsyncTask(pollStreamingTask, new Integer[]{0});
	}
    
    public void onDestroy() {
    	
    	LOG(TypeDefine.LL.I,"DDD => onDestroy() LoginOkFlag=" + LoginOkFlag + ", ReLoginFlag=" + ReLoginFlag);
    	
    	PollStreamingFlag = false;
    	
    	// Local teardown only when no session is up or being re-established and the connection is
    	// neither cloud nor QR; every other case logs out asynchronously.
    	if (!LoginOkFlag && !ReLoginFlag && !o.IsCloud && !o.IsQRCode)
    	{
			LogoutOkFlag = true;
			
	    	deinitDecoder(0);
	    	PlayAudioFlag = false;
	    	
	    	LOG(TypeDefine.LL.I,"DDD => EverLoginOkFlag="+EverLoginOkFlag+", mLiveLib="+mLiveLib);
	    	// Exit only runs when login never succeeded on this instance.
	    	if (mLiveLib != null && !EverLoginOkFlag)
	    		mLiveLib.Exit();
	    	
	    	if (mLiveAudio != null)
	    		mLiveAudio.release();
	    	
	    	if (liveMicrophone != null) {
				liveMicrophone.stopMicRecord();
				liveMicrophone = null;
			}
	    	
	    	LiveViewMobile.LivingFlag = false;
		}
    	else
    	{
    		LogoutOkFlag = false;
    		// Cleared first so callbacks arriving during logout are dropped by their LoginOkFlag
    		// guards.
    		LoginOkFlag = false;
    		
    		if (mLiveLib != null)
    			mLiveLib.SetPassAll(true);
    		
    		LOG(TypeDefine.LL.I,"DDD => logoutLivecTask()");
    		
    		// After a relogin code, the logout goes through the handler instead of the logout
    		// task.
    		if (mMsg == -2)
    			LiveLogoutHandler.sendEmptyMessage(2);
    		else
    		{
    			logoutLivecTask = new LogoutLivecTask();
    			PelmetraLib.executeAsyncTask(logoutLivecTask, new Integer[]{0});
    		}
    	}
	}
}
