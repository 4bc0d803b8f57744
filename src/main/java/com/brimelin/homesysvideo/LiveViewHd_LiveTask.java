/*
 * Runs the login and capability discovery for one live-view device and sends its camera, PTZ and
 * DVR commands as HTTP CGI requests. GetLoginInfoTask starts a worker thread that paces
 * tryLoginHandler until a TryLogin probe ends. StartLogin then takes a first cloud login to the
 * NATT path or parses Login.cgi, chaining CapabilityTask, MachineTask or DeviceTask before
 * reporting through parent.gotTaskLoginInfo. The field device carries the LiveOO across those
 * callbacks, and CGI_LOCK refuses a new login until the chain ends. Each command method launches
 * one AsyncTask that looks its LiveOO up by id, requests a CGI URL and handles the reply.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Keeps the state of one login sequence in instance fields, so an instance drives one login at a
 * time. The command tasks instead build their requests from the LiveOO they fetch by id.
 */
public class LiveViewHd_LiveTask implements TypeDefine {
	private LiveViewHd_Live parent;

	/**
	 * Set from device.IsCloud when a login starts and cleared at the top of StartLogin. It is
	 * public, so other classes can read or reset it, and isBusy reports it.
	 */
	public boolean	NATT_LOCK		= false;
	/**
	 * Set when a login starts. Cleared by failLoginCgi, by the NATT branch of StartLogin, by
	 * showOldMpeg4Dvr and at the start of CapabilityTask.onPostExecute. GetLoginInfoTask returns
	 * at once while it is true.
	 */
	public boolean	CGI_LOCK		= false;
	/**
	 * Starts true, which sends the first successful cloud login into the NATT branch of
	 * StartLogin. That branch sets it false, so later cloud logins go through ParseLogin with
	 * NATT_EN forced on. It also decides whether TryLogin probes NATT.
	 */
	public boolean	TryNattStartFlag= true;

	/**
	 * Index of the device being logged in. It is passed back in every gotTaskLoginInfo call and
	 * used to index parent arrays such as bConnOK and needKeepCamFixed.
	 */
	private int		deviceId		= 0;
	/**
	 * Polling flags for the worker thread started in GetLoginInfoTask. GetLoginInfoTask sets them
	 * true, and only tryLoginHandler clears them, after asking mTryLogin whether the probe can
	 * start and whether it is still running.
	 */
	private boolean TryStartFlag	= true;
	private boolean TryLoginFlag	= true;
	/**
	 * Product-ID-Minor from the Login.cgi reply. It is kept for the later steps that pick
	 * model-specific values from it: showOldMpeg4Dvr, MachineTask and DeviceTask.
	 */
	private String  myPID			= "";
	/**
	 * True when Login.cgi reports Stream-Format=MULTI; CapabilityTask then leaves face detection
	 * off for a camera.
	 */
	private boolean MultiStreamFlag	= true;
	/**
	 * Set when CapabilityTask gets no reply, just before MachineTask runs. MachineTask then
	 * finishes the login itself, choosing between DeviceTask and GotLoginInfo, and clears the
	 * flag.
	 */
	private boolean	IsNoCapInfoFlag	= false;
	/**
	 * Lets NattLoginTask answer a 401 with one credential fetch per login; StartLogin resets it
	 * for each login.
	 */
	private boolean Cloud401TryFlag	= false;
	
	/**
	 * LiveOO for the login in progress. StartLogin may replace it with the TryLogin copy or with
	 * the object returned by initNattParams. Every login-chain task reads and fills this field
	 * instead of looking the device up by id.
	 */
	private LiveOO	device;
	private Context mContext;
	private TryLogin mTryLogin;
	/**
	 * Storage root, resolved once in the constructor. HA files live under HomeSysVideo, then the
	 * device's ListSelectedIndex, then ha and the HA version.
	 */
	private String SDCardDir;
	/**
	 * Set by CheckHaFolderReady from the capability reply and read later by DownloadZipTask and
	 * UnZipTask.
	 */
	private String HA_Version;
	/**
	 * Download path from HA.MainHtml.DownloadPath. DownloadZipTask first uses it as the URL path,
	 * then may shorten it to its last segment, which UnZipTask uses as the zip file name.
	 */
	private String HA_Path;
	
	/**
	 * Both locks start cleared; the storage root is looked up once here and reused for every HA
	 * path.
	 */
	public LiveViewHd_LiveTask(Context c, LiveViewHd_Live l)
    {
		LOG(LL.V, "new LiveViewHd_LiveTask()");
    	mContext	= c;
    	parent		= l;
    	NATT_LOCK	= false;
    	CGI_LOCK	= false;
    	SDCardDir	= PelmetraLib.getRootDir(mContext);
    }
	
	private void LOG(LL lvl, String strLog) {
		PelmetraLib.LOG(lvl, "MyLive_LiveTask", strLog);
	}
	private void LOG(String strLog) {
		PelmetraLib.LOG(LL.D, "MyLive_LiveTask", strLog);
	}
    
	/**
	 * Returns true while either lock is set, logging a warning so a refused request can be traced.
	 */
	public boolean isBusy() {
		if (CGI_LOCK || NATT_LOCK) {
			LOG(LL.W, "isBusy() CGI_LOCK="+CGI_LOCK+", NATT_LOCK="+NATT_LOCK);
		}
		return CGI_LOCK || NATT_LOCK;
	}
	
	/**
	 * Starts a login for device id unless one is already running. The outcome arrives later
	 * through parent.gotTaskLoginInfo, either with the filled device or with a null device and an
	 * error message id.
	 */
	public void GetLoginInfoTask(int id)
    {
		if (CGI_LOCK) {
			LOG(LL.E, "GetLoginInfoTask("+id+") but LOCK~");
			return;
		}
		LOG(LL.V, "GetLoginInfoTask("+id+") go~ ");
		
		device		= getLiveOO(id);
		deviceId	= id;
		
		// Both locks and both polling flags are set before the thread starts, so its first
		// messages see a fresh state; NATT_LOCK marks only cloud devices.
		NATT_LOCK	= device.IsCloud;
		CGI_LOCK	= true;
		TryStartFlag= true;
		TryLoginFlag= true;
		
		// The worker thread only paces the work. Message 0 creates and starts the TryLogin probe,
		// message 1 repeats every 20 ms until the probe can start, and message 2 repeats every 20
		// ms until it stops trying. All probe calls run in tryLoginHandler.
		new Thread(new Runnable() {
			 public void run() {
			  try {
				 LOG(LL.V, "goStartTryLogin() Thread.run()...");
				 // Message 0 is queued before any message 1, and the handler takes messages in
				 // order, so mTryLogin exists by the time case 1 reads it.
				 tryLoginHandler.sendEmptyMessage(0);
				 while (TryStartFlag) {
					LOG(LL.V, "wait for start try...");
					tryLoginHandler.sendEmptyMessage(1);
					Thread.sleep(20);
				 }
				 
				 // An interrupt here is swallowed, so polling goes on until the handler clears
				 // TryLoginFlag.
				 while (TryLoginFlag) {
					 try {
						tryLoginHandler.sendEmptyMessage(2);
						Thread.sleep(20);
					 } catch (InterruptedException e) {
						
					 }
				 }
			  } catch(Exception e) {
				
			  }
			 }
		}).start();
    }
    /**
     * Built as a field initializer with no Looper argument, so it is bound to the looper of the
     * thread that creates this object. Every TryLogin call and StartLogin run on that thread.
     */
    Handler tryLoginHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LOG(LL.I, "tryLoginHandler new TryLogin()... URI="+device.URI);
				mTryLogin = new TryLogin(mContext, device);
				// NATT probing is asked for only for a cloud device, and only before the first
				// NATT attempt has been made.
				mTryLogin.TryNATT = TryNattStartFlag && device.IsCloud;
				LOG(LL.I, "mTryLogin.TryNATT="+mTryLogin.TryNATT);
				mTryLogin.StartTry();
				break;
			// TryStartFlag stays true, and the worker keeps sending message 1, until CanStartTry
			// returns true.
			case 1: TryStartFlag = !mTryLogin.CanStartTry();
				break;
			// The worker can queue a few more message 2s before it sees TryLoginFlag turn false.
			// This guard drops them, so StartLogin runs once per login.
			case 2: if (!TryLoginFlag) break;
				TryLoginFlag = mTryLogin.IsTrying();
				if (!TryLoginFlag) {
					StartLogin(mTryLogin.GetResponseCode());
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Routes the probe result. A 200 continues to the NATT connection or to ParseLogin. Any other
	 * code shows an HTTP error toast and fails the login.
	 */
	private void StartLogin(int responseCode) {
		LOG(LL.V, "Live Login StartLogin() responseCode = " + responseCode);
		// NATT_LOCK ends with the probe whatever the outcome, and the one-time 401 retry is
		// renewed for this login.
		NATT_LOCK		= false;
		Cloud401TryFlag	= false;
		
    	if (responseCode == 200) {
    		// The probe's LiveOO replaces device, so the steps below and every later login task
    		// work on the copy TryLogin filled.
    		device = mTryLogin.GetLiveOO();
    		// First successful cloud login. NATT-enabled devices are added to parent.listNatt and
    		// given NATT parameters. With cached info the RTSP connection starts at once;
    		// otherwise NattLoginTask fetches Login.cgi from device.URI. This branch clears
    		// CGI_LOCK and returns without calling gotTaskLoginInfo itself.
    		if (device.IsCloud && TryNattStartFlag) {
    			
    			LOG(LL.I, "NATT -> so.GotCacheInfo="+device.GotCacheInfo+
    					", so.NATT_EN="+device.NATT_EN+", getEzInfoViaNatt();");
    			
    			if (device.NATT_EN) {
    				parent.listNatt.add(device.uuid);
    				device = parent.initNattParams(device, deviceId);
    			}
    			
    			if (device.GotCacheInfo) {
    				parent.LiveRTSPConnect(device, deviceId);
    			} else {
    				PelmetraLib.executeAsyncTask(new NattLoginTask(), 0);
    			}
    			
    			// Cleared so that the next cloud login through this instance takes the ParseLogin
    			// path below.
    			TryNattStartFlag = false;
    			CGI_LOCK = false;
    			return;
    		}
    		
    		// After the first NATT attempt, cloud devices are marked NATT-enabled before their
    		// Login.cgi reply is parsed.
    		if (device.IsCloud && !TryNattStartFlag) {
    			device.NATT_EN = true;
    		}
    		
    		ParseLogin(mTryLogin.GetResponseString());
    		
    	} else {
    		// The toast carries the HTTP error; failLoginCgi then reports the failure with
    		// R.string.empty as the message id.
    		PelmetraLib.showToastHttpErr(mContext, device);
    		failLoginCgi(R.string.empty);
    	}
	}
	
    /**
     * Turns the Login.cgi reply into device flags, then continues with old-DVR setup or
     * CapabilityTask. A null reply fails with message 0, and a parse exception is logged and
     * also fails with message 0.
     */
    private void ParseLogin(String strResult) {
    	try {
    		String myMobileIcon="", sLevel="", sTimes="", tmpStr="", sProductID="", sProductName="";
    	
			if (strResult == null) {
				failLoginCgi(0);
				return;
			}
			// A reply without User-Level is treated as GUEST, and one without Life-Time as
			// INFINITE.
			sLevel			= PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
			sTimes			= PelmetraLib.getCgiValWithDefault(strResult, "Life-Time=", "INFINITE");
			device.SuperFlag= PelmetraLib.IsSupervisor(sLevel);
			device.GuestFlag= sLevel.equals("GUEST");
			device.LifeTime	= PelmetraLib.GetLifeTime(sTimes);

			sProductID = PelmetraLib.getCgiVal(strResult, "Product-ID=");
			myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
			device.ProductIdMinor = myPID;
			// NVR only when Product-ID is NVR and the minor id is not in the DVR-dependent list.
			// Is80X and IsNvrBox come from exact matches on the two ids.
			device.IsNVR		= (sProductID.equals("NVR") && !PelmetraLib.isDvrDepDevice(myPID));
			device.Is80X		= sProductID.equals("35X");
			device.IsNvrBox		= myPID.equals("MT7628"); 

			// If the stored MAC and the reply MAC are both non-empty and differ, ignoring case,
			// the MAC has changed. DeviceList is then flagged for relogin with the new MAC, the
			// cached info is deleted and the login fails with -1. Otherwise the reply MAC is
			// adopted when there is no cache or no stored MAC. An empty reply MAC never triggers
			// relogin.
			tmpStr = PelmetraLib.getCgiVal(strResult, "MAC-Address=");
			if (!device.MAC.equalsIgnoreCase(tmpStr) && 
					!device.MAC.equals("") && !tmpStr.equals("")) { // When Device MAC change !!
				Log.i("DDD", "??? o.MAC="+device.MAC+", myMAC="+tmpStr+" Go reLogin");
				DeviceList.LiveUpdateItemStatus = true;
				DeviceList.LiveReloginFlag		= true;
				DeviceList.LiveReloginMac 		= tmpStr;
				LiveCacheInfo.DelCacheInfo(mContext, device);
				failLoginCgi(-1);
				return;
			} else if (!device.GotCacheInfo || device.MAC.equals("")) {
				device.MAC = tmpStr;
				DeviceList.LiveUpdateItemStatus = true;
				DeviceList.LiveReloginMac = tmpStr;
			}
			
			device.FwVersion= PelmetraLib.getCgiVal(strResult, "Firmware-Version=");
			// Upper-cased with Locale.US so the DVR, NVR and HYBRID tests do not depend on the
			// phone's locale; for example "Hybrid nvr" sets both IsDVR and IsHybrid.
			sProductName	= PelmetraLib.getCgiVal(strResult, "Product-Name=").toUpperCase(Locale.US);
			device.IsDVR	= (sProductName.indexOf("DVR") != -1 || sProductName.indexOf("NVR") != -1);
			device.IsHybrid	= sProductName.indexOf("HYBRID") != -1;
			LOG("IsDVR="+device.IsDVR+", IsNVR="+device.IsNVR+", IsHybrid="+device.IsHybrid);
			
			tmpStr			= PelmetraLib.getCgiVal(strResult, "RTSP-Path=");
			// A hybrid unit whose RTSP-Path is exactly live/video is flagged to use the NVR RTSP
			// path.
			device.IsHybridGoNvrRtspPath = device.IsHybrid && tmpStr.equals("live/video");
			device.IsDVR_DepSetCh		= PelmetraLib.isDvrDepSetChDevice(myPID);
			// Covert unlock needs a supervisor and the value ON, with a missing key counted as
			// OFF. The one product id checked below turns it on regardless of user level.
			tmpStr			=  PelmetraLib.getCgiValWithDefault(strResult, "Supervisor-Covert-Unlock=", "OFF");
			device.SupervisorCovertUnlock = device.SuperFlag && tmpStr.equals("ON");
			if (myPID.equals("8287")) {
				device.SupervisorCovertUnlock = true;
			}
			
			LOG("Product-ID-Minor="+myPID + ", User-Level="+sLevel);
				
			// V_full_Indep or V_Indep in Product-ShortName sets IndepFlag. With V_Multistream as
			// well, the device is 4-channel multistream-independent: a name holding both V_Indep
			// and V_Multistream sets Is4CH and IsMultistreamIndep. Otherwise Is4CH comes from
			// isDvr793Device.
			String So80ShortName = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
			boolean IndepFlag = false;
			boolean Dvr793Flag = false;
			if (!So80ShortName.equals("") && 
				(So80ShortName.indexOf("V_full_Indep")!=-1 || So80ShortName.indexOf("V_Indep")!=-1)) {
				IndepFlag = true;
			}
			if (!So80ShortName.equals("") && 
				So80ShortName.indexOf("V_Multistream")!=-1 && IndepFlag) {
				device.Is4CH = true;
				device.IsMultistreamIndep = true;
			} else {
				Dvr793Flag = PelmetraLib.isDvr793Device(myPID);
				device.Is4CH = Dvr793Flag;
			}
			// Channels are independent for NVRs, for isDvr793Device models, and for
			// multistream-independent units unless DvrNetIndep is the string "false".
			device.IsIndep		= device.IsNVR || Dvr793Flag ||
					(device.IsMultistreamIndep && !device.DvrNetIndep.equals("false"));
			device.IsOldDvrChIndep = IndepFlag && PelmetraLib.isOldDvrChIndep(myPID);
			
			String nbr_of_video, nbr_of_audio;
			// Counts are read as decimal, and a missing key keeps the stored value. A bad video
			// number is swallowed and also skips the audio count. Is4CH survives only when the
			// video count is exactly 4.
			nbr_of_video = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
			nbr_of_audio = PelmetraLib.getCgiValWithDefault(strResult, "Audio-NbrOfSources=", "");
			try {
				if (!nbr_of_video.equals("")) {
					device.VideoChNum = Integer.parseInt(nbr_of_video, 10);
					device.Is4CH = device.Is4CH && device.VideoChNum==4;
				}
				if (!nbr_of_audio.equals("")) {
					device.AudioChNum = Integer.parseInt(nbr_of_audio, 10);
				}
			} catch (Exception v) {
				
			}
			
			LOG("VideoChNum="+device.VideoChNum+", AudioChNum="+device.AudioChNum);
			
			tmpStr		= PelmetraLib.getCgiVal(strResult, "Stream-Format=");
			MultiStreamFlag = tmpStr.equals("MULTI");
			
			tmpStr = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
			// DownloadMethod defaults to 0. A non-numeric value is not caught here, so it reaches
			// the outer catch and fails the login with message 0.
			device.DownloadMethod = Integer.parseInt(tmpStr);
			
			String myRecPath, myStreamRec, myFRC, myAlarmOut, myAudioMute, rtspPlayback, myDN;
			myRecPath		= PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
			myStreamRec		= PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
			myFRC			= PelmetraLib.getCgiVal(strResult, "SupportRateControlChange=");
			myAlarmOut		= PelmetraLib.getCgiVal(strResult, "AlarmOutControl=");
			myAudioMute		= PelmetraLib.getCgiVal(strResult, "AudioMuteSupport=");
			rtspPlayback 	= PelmetraLib.getCgiVal(strResult, "RTSP-Path-Playback=");
			myDN			= PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");
			
			device.IsSupportRecordPath	= myRecPath.equals("YES");
			device.IsSupportLiveStream	= myStreamRec.equals("YES");
			// Record-stream mode needs RecordPathSupport=YES, a non-NVR device and HighResolution
			// set to Record.
			device.IsDVR_RecordStream	= myRecPath.equals("YES") && !device.IsNVR && device.HighResolution.equals("Record");
			
			device.IsSupportFrameRateControl = myFRC.equals("YES");
			device.IsSupportAlarmOutControl	 = myAlarmOut.equals("YES");
			device.IsSupportAudioMute		 = myAudioMute.equals("YES");
			device.IsSupportRtspPlayback	 = rtspPlayback.equals("playback/video");
			// Any non-empty DefaultMultiStream value counts as NVR stream support.
			device.IsSupportNvrStream 		 = !myDN.equals("");
			
			LOG("IsSupportFrameRateControl="+device.IsSupportFrameRateControl + ", myFRC="+myFRC);
			
			tmpStr = PelmetraLib.getCgiVal(strResult, "Properties-Option=");
			// Independent resolution is off for NVRs, for guests, and whenever Properties-Option
			// lacks Resolution_Independent.
			if (device.IsNVR || device.GuestFlag ||
					tmpStr.indexOf("Resolution_Independent")==-1) { 
				device.Resolution_Independent = false; 
			} else { 
				device.Resolution_Independent = true; 
			}
			
			// Mobile - Event download
			myMobileIcon = PelmetraLib.getCgiVal(strResult, "Mobile-DownloadEvent=");
			// An empty value keeps whatever MobileEventBtns already held.
			if (myMobileIcon!=null && !myMobileIcon.equals("")) {
				device.MobileEventBtns = myMobileIcon;
			}
			
			// Old MPEG-4 DVRs skip Capability.cgi and go straight to DeviceTask. All others
			// continue with CapabilityTask, which clears CGI_LOCK.
			if (PelmetraLib.isOldMpeg4Dvr(sProductName, myPID)) {
				showOldMpeg4Dvr();
			} else {
				PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
			}
    	}
    	catch(Exception e)
    	{
    		LOG(LL.E, "ParseLogin() error="+e);
			e.printStackTrace();
			failLoginCgi(0);
    	}
    }
    
    /**
     * Reports success with the filled device and message 0. Every path that reaches here has
     * already cleared CGI_LOCK: CapabilityTask directly, and the MachineTask and DeviceTask paths
     * earlier in the chain.
     */
    private void GotLoginInfo() {
    	parent.gotTaskLoginInfo(deviceId, device, true, 0);
    }
    
    /**
     * Thin launchers used after login. Each task fetches its own LiveOO by id and updates it in
     * onPostExecute.
     */
    public void GetChannelTitleTask(int id) {
    	PelmetraLib.executeAsyncTask(new GetChannelTitleTask(), id);
    }
    public void GetPresetTask(int id) {
    	PelmetraLib.executeAsyncTask(new GetPresetTask(), id);
    }
    public void GetStatusTask(int id) {
    	PelmetraLib.executeAsyncTask(new GetStatusTask(), id);
    }
    /**
     * Prepares the HA page for the grandparent UI from the capability reply. A new HAOO is
     * installed with the expected index.htm path, and the zip is downloaded only when the version
     * folder is missing or empty.
     */
    private void CheckHaFolderReady(String c)
	{
		try
		{
			String ha_alignment = "";
			HA_Version = PelmetraLib.getCgiVal(c, "HA.Version=");
			ha_alignment = PelmetraLib.getCgiVal(c, "HA.MainHtml.Alignment=");
			
			// The HAOO is replaced and enabled before the version checks, so an empty or rejected
			// version still leaves HA enabled with that path.
			parent.parent.mUI.mHA = new HAOO();
			parent.parent.mUI.mHA.HA_Enable = true;
			parent.parent.mUI.mHA.HA_Version = HA_Version;
			parent.parent.mUI.mHA.HA_Path = SDCardDir + "/HomeSysVideo/" + device.ListSelectedIndex + "/ha/" + HA_Version + "/ha/index.htm";
			parent.parent.mUI.mHA.Alignment = ha_alignment;
			
			LOG(LL.V, "HA_Version = " + parent.parent.mUI.mHA.HA_Version);
			// With no version there is nothing to check or download.
			if ( HA_Version == null || HA_Version.equals("") ) return;
			
			String haDir = SDCardDir + "/HomeSysVideo/" + device.ListSelectedIndex + "/ha";
			// Rejects a version that resolves outside the ha folder, for example one starting with
			// ../, before any folder is created from it.
			if (!isInsideDir(haDir, haDir + "/" + HA_Version)) {
				LOG(LL.W, "HA_Version path outside HA folder, skip");
				return;
			}
			
			//create HA folder.
			boolean mExist = IsHaveHaFolder(HA_Version);
			if (!mExist) {
				// HA_Path must be set before DownloadZipTask runs, because that task reads the
				// field rather than a parameter.
				HA_Path = PelmetraLib.getCgiVal(c, "HA.MainHtml.DownloadPath=");
				PelmetraLib.executeAsyncTask(new DownloadZipTask(), "");
			}
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "CheckHaFolderReady()", e);
		}
	}
	
	/**
	 * Compares canonical paths, with a trailing separator added to the base. So /r/ha/v1 is inside
	 * /r/ha, while /r/ha2 and /r/ha itself are not. Resolving the paths can throw IOException.
	 */
	private boolean isInsideDir(String baseDir, String path) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Creates each missing level with mkdir, one at a time. It returns true only when the version
	 * folder already existed as a directory with at least one entry; a folder it had to create
	 * gives false.
	 */
	private boolean IsHaveHaFolder(String mHaVersion)
	{
		File file1 = new File(SDCardDir + "/HomeSysVideo");
		File file2;
		File file3;
		if (!file1.exists()){ file1.mkdir(); }
		
		file1 = new File(SDCardDir + "/HomeSysVideo/" + device.ListSelectedIndex);
		if (!file1.exists()){ file1.mkdir(); }
		
		file2 = new File(SDCardDir + "/HomeSysVideo/" + device.ListSelectedIndex + "/ha");
		if (!file2.exists()){ file2.mkdir(); }
		
		file3 = new File(SDCardDir + "/HomeSysVideo/" + device.ListSelectedIndex + "/ha/" + mHaVersion);
		if (!file3.exists()){ file3.mkdir(); }
		else
		{
			if (file3.isDirectory())
			{
				String[] files = file3.list();
				if (files.length > 0) { return true;	}
			}
		}
		return false;
	}

    /**
     * Old MPEG-4 DVRs get their channel counts and bottom-bar layout from the product id. The lock
     * is released before DeviceTask, which then reports through GotLoginInfo.
     */
    private void showOldMpeg4Dvr() {
    	device.IsOldMpeg4Dvr= true;
		device.VideoFormat	= "mpeg4";
		device.VideoChNum	= PelmetraLib.getOldDvrCH(myPID);
		device.AudioChNum	= PelmetraLib.getOldDvrAudioCH(myPID);
		device.BBarBtnDispArr = BBarBtnDispArr_OldMpeg4;
		device.IsDVR		= true;
		CGI_LOCK			= false;
		PelmetraLib.executeAsyncTask(new DeviceTask(), 0);
    }
    
	/**
	 * SetDvrChTask checks cmdId itself and lowers ids past the end of DVR_COM by 8000.
	 */
	public void SetDvrChTask(int id, int cmdId) {
		PelmetraLib.executeAsyncTask(new SetDvrChTask(), id, cmdId);
	}
	
	/**
	 * The id is sent as a string because SetEZumCGITask takes String parameters. params is
	 * appended to the DVR.cgi query as given.
	 */
	public void SetEZumTask(int id, String params) {
		PelmetraLib.executeAsyncTask(new SetEZumCGITask(), ""+id, params);
	}
	
	/**
	 * Maps bottom-bar command ids to their tasks, and ids not listed do nothing. level is passed
	 * only to tasks that set a value: alarm out, record, shutter, LED, IR intensity, hot point and
	 * PTZ command.
	 */
	public void SetPtzButtonTask(int devId, int cmdId, int level) {
		LOG(LL.V, "SetPtzButtonTask("+devId+", "+cmdId+", "+level+")");
		switch (cmdId) {
		case 2004:
			PelmetraLib.executeAsyncTask(new SetIRControlTask(), devId);
			break;
		case 2009:
			PelmetraLib.executeAsyncTask(new SetDPTZTask(), devId);
			break;
		case 2014:
			PelmetraLib.executeAsyncTask(new GetFaceDetectTask(), devId);
			break;
		case 2019:
			PelmetraLib.executeAsyncTask(new SetAlarmOutTask(), devId, level);
			break;
		case 2022:
			PelmetraLib.executeAsyncTask(new SetRecordTask(), devId, level);
			break;
		case 2023:
			PelmetraLib.executeAsyncTask(new SetShutterLevelTask(), devId, level);
			break;
		case 9993:
			PelmetraLib.executeAsyncTask(new SetLedLevelTask(), devId, level);
			break;
		case 9994:
			PelmetraLib.executeAsyncTask(new GetLedLevelTask(), devId);
			break;
		case 9995:
			PelmetraLib.executeAsyncTask(new SetIRIntensityTask(), devId, level);
			break;
		case 9996:
			PelmetraLib.executeAsyncTask(new GetIRIntensityTask(), devId);
			break;
		case 9997:
			PelmetraLib.executeAsyncTask(new GetShutterLevelTask(), devId);
			break;
		case 9998:
			PelmetraLib.executeAsyncTask(new SetHotPointTask(), devId, level);
			break;
		case 9999:
			PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), devId, level);
			break;
		}
	}
	
	// Sends the stop command twice after a short delay
	private void runStopCmdHybridPtz(final int devId) {
		// The stop commands go out about 50 ms and 1250 ms after the call; the device id travels
		// in Message.what.
		new Thread(new Runnable() {
			@Override public void run(){
				try{
					Thread.sleep(50);
					stopCmdHandler.sendEmptyMessage(devId);
					Thread.sleep(1200);
					stopCmdHandler.sendEmptyMessage(devId);
				} catch (Exception ex) { }
			} 
		}).start();
	}
	/**
	 * Used for the P-D, P-P, S-E and S-T protocols. The stop commands go out about 800 ms and 2800
	 * ms after the call.
	 */
	private void runStopPelcoCmdQuick(final int devId) {
		new Thread(new Runnable() {
			@Override public void run(){
				try{
					Thread.sleep(800);
					stopCmdHandler.sendEmptyMessage(devId);
					Thread.sleep(2000);
					stopCmdHandler.sendEmptyMessage(devId);
				} catch (Exception ex) { }
			} 
		}).start();
	}
	/**
	 * Each message sends PTZ_STOP through SetPtzCmdTask for the device id held in msg.what.
	 */
	Handler stopCmdHandler = new Handler() {
	    @Override public void handleMessage(Message msg) {
	    	PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), msg.what, PelmetraLib.PTZ_STOP);
	        super.handleMessage(msg);
	    }
	};
	
	/**
	 * Skips the dialog when parent.parent.parent is finishing.
	 */
	private void LoginErrorHandle(int ErrTitle, String Err)
	{		
		if(parent.parent.parent.isFinishing()) { 
			return;
		} else {
			PelmetraLib.showAlertDialogOK(mContext, mContext.getString(ErrTitle), Err);
		}
	}
	/**
	 * The NVR variant resets the LiveOO's PTZ and DVR fields before asking. The DVR variant only
	 * refreshes the eZum string of one channel.
	 */
	public void GetDvrCapability(int devId)
	{
		PelmetraLib.executeAsyncTask(new DvrCapabilityTask(), devId);
	}
	public void GetNvrCapability(int devId)
	{
		PelmetraLib.executeAsyncTask(new NvrCapabilityTask(), devId);
	}
	
	/**
	 * Returns MOBILE unless HighResolution is Live, Record, VGA, HD720P or HD1080P, or the device
	 * is an IP camera with profiles. In those cases parent.showVGA chooses between VGA and QVGA.
	 */
	private String getEPTZSource(LiveOO o)
	{
		String tmpSource = "MOBILE";
		String myHighReso = o.HighResolution;
		
		LOG(LL.D, "getEPTZSource() o.HighResolution=" + myHighReso);
		if (myHighReso.equals("Live") || myHighReso.equals("Record") ||
			myHighReso.equals("VGA")  || myHighReso.equals("HD720P") ||
			myHighReso.equals("HD1080P") || 
			(o.IsIPCam && o.IsIpcamProfile))
		{
			if (parent.showVGA()) { 
				tmpSource = "VGA"; 
			} else {
				tmpSource = "QVGA"; 
			}
		}

		return tmpSource;
	}
	
	/**
	 * Turns a comma list from a PTZ capability key into flags for channel idx, ignoring unknown
	 * tokens. Flags are only set true here, so callers must clear them first. Any non-empty input
	 * returns true, even with no known token. Example: "Pan,Zoom" sets myPtzPan[idx],
	 * myPtzZoom[idx], orgPtzPan and orgPtzZoom.
	 */
	private boolean isPtzDevice(LiveOO o, String input, int idx) {
		String[] param;
		
		if (input == null || input.equals("")) { 
			return false; 
		}
		
		param = input.split(",");
		for (int i=0; i<param.length; i++)
		{
			if (param[i].equals("Pan"))			{ o.myPtzPan[idx]			= true; o.orgPtzPan 	=true; }
			if (param[i].equals("Tilt"))		{ o.myPtzTilt[idx]			= true; o.orgPtzTilt 	=true; }
			if (param[i].equals("Zoom"))		{ o.myPtzZoom[idx]			= true; o.orgPtzZoom 	=true; }
			if (param[i].equals("Focus"))		{ o.myPtzFocus[idx]			= true; }
			if (param[i].equals("AutoTracking")){ o.myPtzAutoTrack[idx]		= true; }
			if (param[i].equals("Preset"))		{ o.myPtzPreset[idx]		= true; }
			if (param[i].equals("AutoPan"))		{ o.myPtzAutoPan[idx]		= true; o.orgAutoPan 	=true; }
			if (param[i].equals("SmartZoom"))	{ o.myPtzSmartZoom[idx]		= true; }
			if (param[i].equals("SZ_10"))		{ o.myPtzSmartZoom10[idx]	= true; }
			// DPTZ is one flag for the whole device, not per channel. On an IP camera it also
			// enables zoom on channel 0.
			if (param[i].equals("DPTZ") || param[i].equals("iDPTZ"))		{ o.myPtzDPTZ = true;
				if (o.IsIPCam) { o.myPtzZoom[0] = true; }
			}
			if (param[i].equals("ePTZ"))		{ o.myPtzEPTZ[idx]			= true; }
			if (param[i].equals("AutoMove"))	{ o.myDvrQuickPtz[idx]		= true; }
		}
		
		LOG(LL.V, "o.myPtzAutoPan["+idx+"]="+o.myPtzAutoPan[idx]);
		return true;
	}
	
	/**
	 * Gives an NVR channel one-element DVR arrays and clears slot 0 of the PTZ flags, so
	 * isPtzDevice starts from false. The PTZ arrays must already exist with at least one element.
	 */
	private LiveOO initNvrParams(LiveOO o) {
		o.myDvrDevType	= new String [1];
		o.myDvrPtzFlag	= new boolean[1];
		o.myDvrDeviceId	= new int	 [1];
		o.myDvrProtocol	= new String [1];
		o.myDvrAlarmOut	= new boolean[1];
		
		o.myPtzPan[0]	= false;			o.orgPtzPan		= false;
		o.myPtzTilt[0]	= false;			o.orgPtzTilt	= false;
		o.myPtzZoom[0]	= false;			o.orgPtzZoom	= false;
		o.myPtzFocus[0]	= false;
		o.myPtzAutoTrack[0]		= false;	
		o.myPtzPreset[0]		= false;	
		o.myPtzAutoPan[0]		= false;	o.orgAutoPan 	= false;
		o.myPtzSmartZoom[0]		= false;
		o.myPtzSmartZoom10[0]	= false;
		
		o.myPtzDPTZ				= false;
		o.myPtzEPTZ[0]			= false;
		return o;
	}
	
	/**
	 * Reports failure with a null device; the lock is cleared only after the callback returns.
	 */
	private void failLoginCgi(int errMsgId) {
		parent.gotTaskLoginInfo(deviceId, null, false, errMsgId);
		CGI_LOCK = false;
	}
	/**
	 * Returns a zero-based channel index. For a DVR that is not an NVR it takes NVR_SINGLE_CH[id]
	 * when channels are independent, else the grandparent's DvrDepCH, and subtracts one; every
	 * other device gets 0. Example: DvrDepCH 3 gives index 2.
	 */
	private int getChId(LiveOO o, int id) {
		int idx = 0;
		if (o.IsDVR && !o.IsNVR) {
			idx = o.IsIndep ? parent.NVR_SINGLE_CH[id] : parent.parent.DvrDepCH;
			idx--;
		}
		return idx;
	}
	
	/**
	 * Looks the device up in parent.parent's list by id.
	 */
	private LiveOO getLiveOO(int id) {
		return parent.parent.getLiveOO(id);
	}
    // == API Request ====================================
	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Fetches the device's own user name and password from the cloud account service, using
         * the stored cloud login and the device UUID. It runs only after NattLoginTask got a 401.
         */
        @Override
        protected String doInBackground(Integer... param) {
            try {
            	// The host comes from a system property whose default is its own name.
            	String uriAPI = "https://" + System.getProperty("account-service.example", "account-service.example") + "/cgi-bin/pay.cgi?"+"action=get_device_account";
            	uriAPI += "&account_id="+PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
            	uriAPI += "&password=" +PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password);
            	uriAPI += "&UUID=" 	   +device.co.uuid;
            	// The logged URL has the password value replaced with asterisks.
            	LOG(LL.V, "CloudGetDevAccTask uriAPI="+uriAPI.replace("&password=" +PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password), "&password=***"));
            	return PelmetraLib.GetHttpsResponse(uriAPI);
            }
            catch (Exception e)
            { PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e); }
            return null;
        }
        /**
         * The first reply line is a status code. 0 brings credentials, which are stored,
         * Base64-encoded into LoginAuth and retried through NattLoginTask. -15 and -16 map to
         * their own messages. Anything else, no reply or a parse error fails with errHttp401.
         */
        @Override
        protected void onPostExecute(String strResult) { 
			try {
				LOG(LL.I, "CloudGetDevAccTask strResult= "+(strResult==null ? null : strResult.split("\n")[0]));
				if (strResult==null) {
					failLoginCgi(R.string.errHttp401);
	    			return;
	    		}
				String temps[] = strResult.split("\n");
				if (temps[0].equals("0")) {
					device.Username	= PelmetraLib.getCgiVal(strResult, "user_name=");
			    	device.Password	= PelmetraLib.getCgiVal(strResult, "user_password=");
			    	device.LoginAuth= Base64Coder.encodeString(device.Username + ":" + device.Password);
			    	PelmetraLib.executeAsyncTask(new NattLoginTask(), 0);
			    	return;
				} else if (temps[0].equals("-15")) {
					failLoginCgi(R.string.errNotFindDev);
	    			return;
				} else if (temps[0].equals("-16")) {
					failLoginCgi(R.string.errCurrNotShare);
	    			return;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e); 
			}
			failLoginCgi(R.string.errHttp401);
        }
	}
	/**
	 * Fetches Login.cgi from device.URI with 20-second connect and read timeouts, sending Basic
	 * auth and the Base64 cloud account name.
	 */
	private class NattLoginTask extends AsyncTask<Integer, Integer, String> {
		int iResponseStatusCode = 0;
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		String uri = "http://" + device.URI + "/Login.cgi";
        		LOG(LL.V, "NattLoginTask uri="+uri);
        		HttpGet httpGet = new HttpGet(uri);
        		httpGet.addHeader("Authorization","Basic " + device.LoginAuth);
        		httpGet.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
        		BasicHttpParams httpParameters = new BasicHttpParams();
        		int timeoutConnection = 20000;
        		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        		int timeoutSocket = 20000;
        		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        		HttpResponse response = httpClient.execute(httpGet);
        		// The status code is kept even when the body is not read, so onPostExecute can
        		// tell a 401 from other failures.
        		iResponseStatusCode = response.getStatusLine().getStatusCode();
        		if (iResponseStatusCode == 200) {
        			return EntityUtils.toString(response.getEntity());
        		}
        	} catch (Exception e) {}
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) { 
        	LOG(LL.I, "NattLoginTask strResult="+strResult+", iResponseStatusCode="+iResponseStatusCode);
    		// The first 401 of a login fetches device credentials and retries. A second 401 falls
    		// through with a null body, which ParseLogin turns into failLoginCgi(0).
    		if (iResponseStatusCode == 401 && !Cloud401TryFlag) {
    			Cloud401TryFlag = true;
    			PelmetraLib.executeAsyncTask(new CloudGetDevAccTask(), 0);
    			return;
    		}
    		ParseLogin(strResult);
        }
	}
	
	/**
	 * Loads capabilities for one NVR channel into that device's LiveOO. When a reply arrives, it
	 * reports them with parent.gotNvrCapability and then starts GetNvrStatusTask.
	 */
	class NvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO o = null;  
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				devId	= params[0];
				o		= getLiveOO(devId);
				// PTZ and DVR fields are reset before the request, so the reply sets them from a
				// clean state.
				o		= initNvrParams(o);
				
				// nvr_channel comes from NvrSingleCh, the channel this query is about.
				String uriAPI = "http://" + o.URI + 
						"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel="+o.NvrSingleCh;
				LOG(LL.V, "NvrCapabilityTask uri="+uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				if (o.IsCloud) {
					httpGet.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
				}
				
				BasicHttpParams httpParameters = new BasicHttpParams();
	    		int timeoutConnection = 20000;
	    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    		int timeoutSocket = 20000;
	    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse mHttpResponse = httpClient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{	
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
			}
			catch(Exception e){ }
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) { 
			LOG(LL.I, "NvrCapabilityTask strResult===>"+strResult+"<======");
			// o stays null when the lookup in doInBackground threw, and nothing happens then.
			if (o == null) return;
			
			// An empty or failed reply removes the bottom bar and stops here, with no capability
			// callback and no status task.
			if (strResult==null || strResult.equals("")) {
				o.BBarBtnDispArr = null;
				return;
			}
			int tmpInt = 0;
			// The added newline makes the last key/value line end like the others.
			strResult += "\n";
			boolean tmpPtzRecord = false;
			try
			{
				boolean tmpPtzIROn		 = false;
				boolean tmpPtzAlarmOn	 = false;
				String userLevelStr = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
				// Supervisor level gates IR control and record. Guest status gates alarm out, slow
				// shutter, LED and microphone.
				tmpPtzRecord = PelmetraLib.IsSupervisor(userLevelStr);
				String ptzInit= PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
				// Video servers report PTZ under the CH1 key.
				if (o.IsVideoServer) {
					ptzInit = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH1=");
				}
				
				// Slot 0 is the only channel an NVR LiveOO has after initNvrParams.
				if(o.myDvrPtzFlag != null){
					o.myDvrPtzFlag[tmpInt] = isPtzDevice(o, ptzInit, tmpInt);
					LOG(LL.V, "myDvrPtzFlag["+tmpInt+"]="+o.myDvrPtzFlag[tmpInt]+", ptz="+ptzInit);
				}
				
				String peripheral = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
				LOG("Peripheral="+peripheral);
				tmpPtzIROn = (peripheral.indexOf("IRControl")!=-1) && tmpPtzRecord;
				o.myPtzIRControl[tmpInt] = tmpPtzIROn;
				
				ptzInit = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
				tmpPtzAlarmOn = (ptzInit.indexOf("AlarmOutManual")!=-1) && !o.GuestFlag;
				o.myAlarmOut = tmpPtzAlarmOn;
				
				o.myRecord[tmpInt] = (ptzInit.indexOf("Record") != -1) &&tmpPtzRecord;
				
				ptzInit = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
				o.mySlowShutter  = (ptzInit.indexOf("SlowShutter") != -1) &&!o.GuestFlag;
				o.myLED			 = (peripheral.indexOf("LED")!=-1) && !o.GuestFlag;
				// The microphone is also withheld when IsGoNvr is set.
				o.myMic          = (peripheral.indexOf("AudioOut") != -1) &&!o.GuestFlag &&!o.IsGoNvr;
				o.AudioHelfDuplex= true;
			} catch (Exception e) {
				LOG(LL.E, "Capability parse error => "+e.toString());
				e.printStackTrace();
			}
			
			// === Mobile Icon ===
			String myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
			// This runs even when the block above threw, since that catch only logs.
			if (myMobileIcon!=null && !myMobileIcon.equals("")) {
				try {
					LOG(LL.V, "MobileIcon="+myMobileIcon);
					int ValCnt = 0;
					// When ShutterLevel is listed, S- and S+ entries that follow a comma are
					// removed.
					if (myMobileIcon.indexOf("ShutterLevel") != -1) {
						myMobileIcon = myMobileIcon.replace(",S-", "").replace(",S+", "");
					}
					String[] myArr = myMobileIcon.split(",");
					int[] tmpArr = new int [myArr.length];

					// Reset here so only icons in this reply switch these on.
					o.SupportPreset = false;
					o.myIRIntensity = false;
					o.IsIpcamProfile = false;
					o.myQuickPtzOn = false;
					
					// Bottom bar button ids
					for (int j=0; j<myArr.length; j++)
					{
						// Each known token adds one button id. IRIntensity only sets a flag, and
						// unknown tokens are logged and skipped. Example: "Record,Foo,Z+" gives
						// 2022, 2011.
						if (myArr[j].equals("Record"))		{ tmpArr[ValCnt++] = 2022; }
						else if (myArr[j].equals("Preset")) { tmpArr[ValCnt++] = 2012; 
																o.SupportPreset = !o.GuestFlag;}
						else if (myArr[j].equals("AutoPan")){ tmpArr[ValCnt++] = 2013; }
						else if (myArr[j].equals("Z-"))		{ tmpArr[ValCnt++] = 2010; }
						else if (myArr[j].equals("Z+")) 	{ tmpArr[ValCnt++] = 2011; }
						else if (myArr[j].equals("LED")) 	{ tmpArr[ValCnt++] = 2005; }
						else if (myArr[j].equals("IRControl"))   { tmpArr[ValCnt++] = 2004; }
						else if (myArr[j].equals("IRIntensity")) { o.myIRIntensity=true; continue; }
						else if (myArr[j].equals("S-"))     { tmpArr[ValCnt++] = 2015; }
						else if (myArr[j].equals("S+")) 	{ tmpArr[ValCnt++] = 2016; }
						else if (myArr[j].equals("ShutterLevel")) { tmpArr[ValCnt++] = 2023; }
						else if (myArr[j].equals("AlarmOut"))     { tmpArr[ValCnt++] = 2019; }
						else if (myArr[j].equals("FaceDetect")) 	  { tmpArr[ValCnt++] = 2014; }
						else if (myArr[j].equals("SZ")) { tmpArr[ValCnt++] = 2008; }
						else if (myArr[j].equals("AutoTracking"))     { tmpArr[ValCnt++] = 2006; }
						else if (myArr[j].equals("SZ_10"))  { tmpArr[ValCnt++] = 2007; }
						else if (myArr[j].equals("FocusNear"))    { tmpArr[ValCnt++] = 2017; }
						else if (myArr[j].equals("FocusFar")) 	  { tmpArr[ValCnt++] = 2018; }
						else if (myArr[j].equals("FocusAssist"))  { tmpArr[ValCnt++] = 2025; }
						else if (myArr[j].equals("DPTZ") || myArr[j].equals("iDPTZ"))    { tmpArr[ValCnt++] = 2009;
																// iDPTZ also marks the device as using IP-cam
																// profiles.
																if (myArr[j].equals("iDPTZ")) { o.IsIpcamProfile = true; } }
						else if (myArr[j].equals("ePTZ"))   { tmpArr[ValCnt++] = 2020; }
						else if (myArr[j].equals("Privacy") && tmpPtzRecord) { tmpArr[ValCnt++] = 2021; o.myPrivacy = true;  }
						else if (myArr[j].equals("AutoMove") && !o.GuestFlag) { tmpArr[ValCnt++] = 2027; }
						else {
							LOG(LL.E, "Unknown MobileIcon => "+myArr[j]);
						}
					}
					
					// The scratch array is sized for every token; the copy keeps only the ValCnt
					// ids actually filled.
					o.BBarBtnDispArr = new int[ValCnt];	
					for (int m=0; m<ValCnt; m++)
					{
						o.BBarBtnDispArr[m] = tmpArr[m];
						LOG(LL.I, "MobileIcon tmpArr["+m+"] => "+tmpArr[m]);
					}
					
					// IR Intensity
					if (o.myIRIntensity) 
					{
						// The limits are parsed only when IRIntensity was listed. A bad number
						// ends the parse through the catch below, after the bottom bar is already
						// set.
						myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Enhance=");
						o.IRIntensityEnhance = Integer.parseInt(myMobileIcon, 10);
						myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Max=");
						o.IRIntensityMax = Integer.parseInt(myMobileIcon, 10);
						myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Min=");
						o.IRIntensityMin = Integer.parseInt(myMobileIcon, 10);
					}
				} catch(Exception e) {
					LOG(LL.E, "MobileIcon => "+e.toString());
				}
				
			} else {
				o.BBarBtnDispArr = null;
			}
			
			// Reported even when the icon parse failed; channel status is requested next.
			parent.gotNvrCapability(devId, o);
			
			// Continue Status Task
			PelmetraLib.executeAsyncTask(new GetNvrStatusTask(), devId);
		}
	}
	
	/**
	 * Reads live status for one NVR channel: IR control mode, alarm output and digital PTZ. It
	 * only updates flags and makes no callback.
	 */
	private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO o = null;
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				devId = params[0];
				o	  = getLiveOO(devId);
				String uriAPI	= "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
				// The redirect path uses the single-channel slot for this device id.
				uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
				LOG(LL.V, "GetNvrStatusTask of NVR uriAPI=>"+uriAPI);
				
				HttpGet httpGet	= new HttpGet(uriAPI);
        		httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				
        		// This client is built without the 20-second timeouts the capability tasks set.
        		HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{	
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
			}
			catch(Exception e) {}

			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) { 
			LOG(LL.V, "GetNvrStatusTask strResult=>"+strResult+"<===");
			
			if (o == null)
				return;
			
			if (strResult==null || strResult.equals("")) {
				LOG(LL.V, "GetNvrStatusTask strResult => empty !!");
				return;
			}
			
			try {
				String tmp = PelmetraLib.getCgiVal(strResult, "IRControl=");
				o.myPtzIRControlOn[0] = tmp.equals("AUTO");
				tmp = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
				o.myAlarmOutOn = tmp.equals("ON");
				// With IP-cam profiles the key names the profile, e.g. DigitalPTZ_2= for profile
				// 2; otherwise it is DPTZ=. A missing key leaves myPtzDPTZOn unchanged, and guests
				// never get it on.
				String prifix = o.IsIpcamProfile? "DigitalPTZ_"+o.IpcamProfileUse+"=" : "DPTZ=";
				tmp = PelmetraLib.getCgiVal(strResult, prifix);
				if (!tmp.equals("")) {
					o.myPtzDPTZOn = (tmp.equals("ON") && !o.GuestFlag);
				}
				
				LOG(LL.D, "o.myAlarmOutOn = "+o.myAlarmOutOn+", ko.myAlarmOutOn="+parent.parent.ko.myAlarmOutOn);
				LOG(LL.V, "o.myPtzDPTZOn = "+o.myPtzDPTZOn + ", Prefile="+o.IsIpcamProfile+" Use="+o.IpcamProfileUse);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the eZum setting of the channel in NvrSingleCh and hands the LiveOO to
	 * parent.gotDvrCapability.
	 */
	class DvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0, ch = 1;
		LiveOO o = null;
		@Override
		protected String doInBackground(Integer... id) {
			try
			{
				devId = id[0];
				o = getLiveOO(devId);
				ch = o.NvrSingleCh;
				
				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2";
				uriAPI += "&channel="+ch+"&ezum=yes";
				LOG(LL.V, "DvrCapabilityTask uri="+uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				if (o.IsCloud) {
					httpGet.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
				}
				
				BasicHttpParams httpParameters = new BasicHttpParams();
	    		int timeoutConnection = 20000;
	    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    		int timeoutSocket = 20000;
	    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse mHttpResponse = httpClient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{	
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
			}
			catch(Exception e){ }
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) { 
			LOG(LL.I, "DvrCapabilityTask strResult===>"+strResult+"<======");
			if (o == null) return;
			
			// Stored at ch-1 in both the working and the original eZum arrays. ch must be 1-based
			// and within the arrays CapabilityTask sized.
			o.myEZum[ch-1] = o.myEZumOrg[ch-1] = PelmetraLib.getEZumString(strResult, ch);
			parent.gotDvrCapability(devId, o);
		}
	}
	
	/**
	 * param[0] is the device id in decimal and param[1] a ready query fragment; the reply is only
	 * logged.
	 */
	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... param) {
            try {
            	// A non-numeric id lands in the catch, and the task returns null.
            	int devId = Integer.parseInt(param[0]);
            	LiveOO o = getLiveOO(devId);
            	String uriAPI = "http://"+o.URI+ "/cgi-bin/supervisor/DVR.cgi?";
    			uriAPI += "action=ezum&"+param[1];
    			LOG(LL.V, "uriAPI="+uriAPI);
    			HttpGet httpGet = new HttpGet(uriAPI);
    			httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpResponse mHttpResponse = httpclient.execute(httpGet);
    			
    			if(mHttpResponse.getStatusLine().getStatusCode() == 200)
    			{
    				return EntityUtils.toString(mHttpResponse.getEntity());
    			}
            }
            catch (Exception e)
            { }
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) { 
			LOG(LL.I, "strResult="+strResult);
        }
	}
	
	/**
	 * A param[1] of 1 turns manual recording on and any other value turns it off; recording itself
	 * is set enabled in the same request.
	 */
	private class SetRecordTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... param) {
            try {
            	int devId = param[0];
            	LiveOO o = getLiveOO(devId);
            	String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?";
    			uriAPI += "action=set&Camera.Record.Enable=ON";
    			uriAPI += "&Camera.Record.Manual.Enable=";
				uriAPI += param[1]==1 ? "ON" : "OFF";
				
				// NVR channels get the redirect path for their single-channel slot.
				if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }
				LOG(LL.V, "SetRecordTask uriAPI="+uriAPI);
				
    			HttpGet httpGet = new HttpGet(uriAPI);
    			httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpResponse mHttpResponse = httpclient.execute(httpGet);
    			if(mHttpResponse.getStatusLine().getStatusCode() == 200)
    			{
    				return EntityUtils.toString(mHttpResponse.getEntity());
    			}
            }
            catch (Exception e)
            { }
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
        	LOG(LL.I, "SetRecordTask strResult="+strResult);
        }
	}
	/**
	 * Sets output 1 to the value in devId[1]. Plain DVRs, those that are not NVR channels, also
	 * send a channel and the alarm-out duration preference.
	 */
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o;
		@Override
		protected String doInBackground(Integer... devId) {
			o = getLiveOO(devId[0]);
			String uriAPI = "http://"+o.URI+"/cgi-bin/user/IO.cgi?";
			uriAPI += "action=set&command=output&number=1&value="+devId[1];
			// The channel is getChId plus one because this parameter counts from 1.
			if (o.IsDVR && !o.IsGoNvr) {
				uriAPI += "&ch="+(getChId(o,devId[0])+1)+"&duration="+PelmetraLib.pref_alarmout_duration;
			}
			
    		if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[devId[0]]); }
			LOG(LL.V, "SetAlarmOutTask uriAPI="+uriAPI);
			
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
			} catch (Exception e) {}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) { 
			LOG(LL.I, "SetAlarmOutTask strResult="+strResult);
			// isErr is given the context so it can report a device error; its return value is not
			// used.
			if (strResult != null)
				PelmetraLib.isErr(mContext, strResult);
		}
	}
	
	/**
	 * Writes a DVR key command to the master serial port. The returned string also serves as a
	 * status: GUEST, FAILED, empty, or the CGI body.
	 */
	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		String errStr, setCmdStr;
		int errCode;
		LiveOO o;

        public SetDvrChTask() { 
			errStr="";
			errCode=0;
			setCmdStr = "";
			o = null;
		}

		@Override
        protected String doInBackground(Integer... cmd) {
			int devId	= cmd[0];
			o	= getLiveOO(devId);
			// Guests are refused without a request.
			if (o.GuestFlag) { return "GUEST"; }
			
			int cmdId	= cmd[1];
			// Ids past the end of DVR_COM are taken as offset by 8000. So 8003 becomes 3 when
			// DVR_COM has more than 3 and at most 8003 entries. Anything still outside 1 to
			// length-1 returns an empty string and sends nothing.
			if(cmdId >= PelmetraLib.DVR_COM.length)
			{
				cmdId -= 8000;
			}
			
			if (cmdId < 1 || cmdId >= PelmetraLib.DVR_COM.length) {
				return "";
			}
			
			LOG(LL.V, "SetDvrChTask devId="+devId+", cmdId="+cmdId);
			// The DVR_COM entry sits between a fixed URL-encoded prefix and suffix.
			String tmpCmdStr = "02%20"+PelmetraLib.DVR_COM[cmdId]+"%2000";
			String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi?action=write&device=MASTER&data="+tmpCmdStr;
			LOG(LL.V, "uriAPI="+uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
			// Kept for the success log in onPostExecute.
			setCmdStr = "Set "+PelmetraLib.DVR_COM_STR[cmdId];
			try {
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpResponse mHttpResponse = httpclient.execute(httpGet);
    			if(mHttpResponse.getStatusLine().getStatusCode() == 200)
    			{
    				return EntityUtils.toString(mHttpResponse.getEntity());
    			}
    			else {
					errCode = mHttpResponse.getStatusLine().getStatusCode();
					errStr = mHttpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
            }
            catch (Exception e)
            {
            	errStr = "HTTP Error: "+e.getMessage();
            	return "FAILED";
            }
        }
        @Override
        protected void onPostExecute(String strResult) {
			// For a 403 the reason phrase is replaced by the localized permission message. FAILED
			// and GUEST both go to LoginErrorHandle, which shows a dialog unless the activity is
			// finishing.
			if (strResult.equals("FAILED"))
			{
				if (errCode==403) {
					errStr = mContext.getString(R.string.errHttp403);
				}
				LoginErrorHandle(R.string.errCommand, errStr);
			}
			else if (strResult.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand, 
						mContext.getString(R.string.errInvalidUserLevel));
			}
			else if (!PelmetraLib.isErr(mContext, strResult))
			{
				LOG(LL.V, setCmdStr+" OK.");
			}
		}
	}
	
	/**
	 * Sends one PTZ command, choosing serial target, protocol and command string by device kind.
	 * For some protocols it schedules follow-up stop commands after continuous moves.
	 */
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
		int cmdId;
		String errStr;
		int errCode;
		LiveOO o;
		
        public SetPtzCmdTask() { 
			cmdId = 0;
			errStr="";
			errCode=0;
			o = null;
		}
        
        @Override
        protected String doInBackground(Integer... cmd) {
            try {
            	o        = getLiveOO(cmd[0]);
            	// Zero-based channel from getChId, used to index the per-channel protocol, id and
            	// DCCS arrays.
            	int tmpCh= getChId(o, cmd[0]);
            	cmdId    = cmd[1];
            	String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi?action=write";
            	
            	String myProtocolS = "NORMAL";
            	int myDeviceId = 1;
            	
            	// Only NVR channels take protocol and device id from the per-channel arrays,
            	// falling back to NORMAL when the slot is null or missing. Video servers address
            	// SLAVE channel 1, and other cameras MASTER.
            	if (o.IsIPCam || o.IsGoNvr) { // IP camera or NVR channel
            		
            		if (o.IsGoNvr) {
	            		try {        		
		            		myProtocolS = o.myDvrProtocol[tmpCh];
		            		myDeviceId = o.myDvrDeviceId[tmpCh];
	            		} catch (Exception e) {}
	            		if (myProtocolS==null) myProtocolS = "NORMAL";
            		} else {
            			myProtocolS = "NORMAL";
            		}
            		
            		if (o.IsVideoServer) {
            			uriAPI += "&device=SLAVE&channel=1";
            		} else {
            			uriAPI += "&device=MASTER";
            		}
            		
            		String protocolTemp = PelmetraLib.getPtzCmdStr(cmdId, myDeviceId, myProtocolS);
            		// %20 is a URL-encoded space after the command string.
            		uriAPI += "&data="+protocolTemp+"%20";

    				// A positive profileIndex from the live library overrides IpcamProfileUse and
    				// is stored into it.
    				if (parent.mLiveLib.profileIndex > 0) {
    					o.IpcamProfileUse = parent.mLiveLib.profileIndex;
    				}
            		
            		// NVR channels get the redirect path; only non-NVR profile cameras get the
            		// profile parameter.
            		if (o.IsGoNvr) {
            			uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[cmd[0]]);
            			
            		} else if (o.IsIpcamProfile) {
            			uriAPI = uriAPI + "&profile="+o.IpcamProfileUse;
            		}
            	} else { // DVR Channel
            		// DVR channels address the SLAVE port at the one-based channel. For DCCS
            		// channels the global pref_turbo_step is forced to 1 while the command string
            		// is built, then restored to the user's value.
            		try {        		
	            		myProtocolS = o.myDvrProtocol[tmpCh];
	            		myDeviceId = o.myDvrDeviceId[tmpCh];
	            		String oldPref_turbo = PelmetraLib.pref_turbo_step;
	            		if (o.myDvrDCCS[tmpCh]) {
	            			PelmetraLib.pref_turbo_step = "1";
	            		}
	            		uriAPI = uriAPI + "&device=SLAVE&channel="+(tmpCh+1)+"&data=";
	            		// DCCS zoom-to-max sends a fixed data string with protocol P-D instead of
	            		// a getPtzCmdStr result. On hybrid units, DCCS move commands from
	            		// PTZ_MOVE_LEFT_UP to PTZ_MOVE_DOWN use the TVI command set.
	            		if (o.myDvrDCCS[tmpCh] && cmdId==PelmetraLib.PTZ_ZOOM_MAX) {
	            			uriAPI = uriAPI + "07%20FF%2000%2000%2007%2000%2058%205F%20&protocol=P-D";
	            		} else if (o.IsHybrid &&
	            				o.myDvrDCCS[tmpCh] && (cmdId>=PelmetraLib.PTZ_MOVE_LEFT_UP && cmdId<=PelmetraLib.PTZ_MOVE_DOWN)) {
	            			// HD(analog) PTZ
	            			uriAPI = uriAPI + PelmetraLib.getPtzCmdStr(cmdId, myDeviceId, "TVI");
	            			uriAPI = uriAPI + "%20";
	            		} else {
	            			uriAPI = uriAPI + PelmetraLib.getPtzCmdStr(cmdId, myDeviceId, myProtocolS);
	            			uriAPI = uriAPI + "%20";
	            		}
	            		if (o.myDvrDCCS[tmpCh]) {
	            			PelmetraLib.pref_turbo_step = oldPref_turbo;
	            		}
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	
            	// S-E and S-T switch the write to bypass. P-D and P-P append a stop command as
            	// data2, except for go-to-preset 1 to 6. For these four protocols, a continuous
            	// move, zoom or focus also schedules delayed stops. Hybrid non-DCCS channels do
            	// the same with different timings. The stop threads start before this request is
            	// sent.
            	try {
            		if ((myProtocolS.equals("P-D") || myProtocolS.equals("P-P") || 
            				myProtocolS.equals("S-E") || myProtocolS.equals("S-T"))) {
            			if (myProtocolS.equals("S-E") || myProtocolS.equals("S-T")) {
            				uriAPI = uriAPI.replace("action=write", "action=bypass");
            			} else {
	            			if (cmdId<PelmetraLib.PTZ_GOTO_PRESET1 || cmdId>PelmetraLib.PTZ_GOTO_PRESET6)
	            				uriAPI += "&data2="+PelmetraLib.getPtzCmdStr(PelmetraLib.PTZ_STOP, myDeviceId, myProtocolS);
            			}
	            		if (cmdId==PelmetraLib.PTZ_ZOOM_IN || cmdId==PelmetraLib.PTZ_ZOOM_OUT ||
	            			cmdId==PelmetraLib.PTZ_FOCUS_NEAR || cmdId==PelmetraLib.PTZ_FOCUS_FAR ||
	            			cmdId==PelmetraLib.PTZ_MOVE_LEFT || cmdId==PelmetraLib.PTZ_MOVE_RIGHT ||
	            			cmdId==PelmetraLib.PTZ_MOVE_UP || cmdId==PelmetraLib.PTZ_MOVE_DOWN) {
	            			runStopPelcoCmdQuick(cmd[0]);
	            		}
            		} else if (o.IsHybrid && !o.myDvrDCCS[tmpCh] &&
	            		(cmdId==PelmetraLib.PTZ_ZOOM_IN || cmdId==PelmetraLib.PTZ_ZOOM_OUT ||
	            			cmdId==PelmetraLib.PTZ_FOCUS_NEAR || cmdId==PelmetraLib.PTZ_FOCUS_FAR ||
	            			cmdId==PelmetraLib.PTZ_MOVE_LEFT || cmdId==PelmetraLib.PTZ_MOVE_RIGHT ||
	            			cmdId==PelmetraLib.PTZ_MOVE_UP || cmdId==PelmetraLib.PTZ_MOVE_DOWN)) {
	            		runStopCmdHybridPtz(cmd[0]);
	            	}
            	} catch(Exception e) {}
            	
            	// With ePTZ on in the grandparent, the command names the stream source from
            	// getEPTZSource.
            	if (parent.parent.ePTZ_On) { 
            		uriAPI = uriAPI + "&eptz="+getEPTZSource(o);
            	}
            	
            	LOG(LL.D, "o.IsGoNvr=" + o.IsGoNvr + ", o.IsDVR=" + o.IsDVR + ", protocol=" + myProtocolS);
            	LOG(LL.D, "SetPtzCmdTask cmdId="+cmdId+", uriAPI="+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
    			httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
    			DefaultHttpClient httpClient = new DefaultHttpClient();
    			HttpResponse mHttpResponse = httpClient.execute(httpGet);
    			if(mHttpResponse.getStatusLine().getStatusCode() == 200)
    			{
    				return EntityUtils.toString(mHttpResponse.getEntity());
    			}
				else {
					// A non-200 reply returns FAILED, keeping status code and reason for the
					// toast.
					errCode = mHttpResponse.getStatusLine().getStatusCode();
					errStr = mHttpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
            }
            catch (Exception e)
            {
            	errStr = "HTTP Error: "+e.getMessage();
            	e.printStackTrace();
            	return "FAILED";
            }
		}
        @Override
        protected void onPostExecute(String strResult) {
        	LOG(LL.I, "SetPtzCmdTask strResult="+strResult);
			// FAILED shows a toast, with the permission message for a 403. A successful set-preset
			// 1 to 6 shows a confirmation and marks that preset as reachable.
			if (strResult.equals("FAILED"))
			{
				if (errCode==403) {
					errStr = mContext.getString(R.string.errHttp403);
				}
				PelmetraLib.showToast(mContext, errStr, o);
			}
			else if (!PelmetraLib.isErr(mContext, strResult))
			{
				if (cmdId >= PelmetraLib.PTZ_SET_PRESET1 && cmdId <= PelmetraLib.PTZ_SET_PRESET6)
				{
					PelmetraLib.showToast(mContext, R.string.setPresetOk);
					if (cmdId == PelmetraLib.PTZ_SET_PRESET1)
						o.CanGoPreset1= true;
					else if (cmdId == PelmetraLib.PTZ_SET_PRESET2)
						o.CanGoPreset2= true;
					else if (cmdId == PelmetraLib.PTZ_SET_PRESET3)
						o.CanGoPreset3= true;
					else if (cmdId == PelmetraLib.PTZ_SET_PRESET4)
						o.CanGoPreset4= true;
					else if (cmdId == PelmetraLib.PTZ_SET_PRESET5)
						o.CanGoPreset5= true;
					else if (cmdId == PelmetraLib.PTZ_SET_PRESET6)
						o.CanGoPreset6= true;
				}
			}
        }
    }
	
	/**
	 * Sends the current myPtzDPTZOn value as ON or OFF to an IP camera or NVR channel, per profile
	 * when profiles are in use.
	 */
	private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o;
        @Override
        protected String doInBackground(Integer... devId) {
        	o = getLiveOO(devId[0]);
        	String dptz;
        	if (o.myPtzDPTZOn)
				dptz = "ON";
			else
				dptz = "OFF";
        	String uriAPI = "http://"+o.URI+"/cgi-bin/";
        	// Profile cameras set DPTZ on the profile numbered by IpcamProfileUse; other devices
        	// set Camera.DPTZ.
        	if (o.IsIPCam || o.IsGoNvr) { // IP camera or NVR channel
	        	uriAPI += "user/Config.cgi?action=set";
    			if (parent.mLiveLib.profileIndex > 0) {
    				o.IpcamProfileUse = parent.mLiveLib.profileIndex;
    			}
        		if (o.IsIpcamProfile) {
        			uriAPI += "&Media.Profiles.Profile"+o.IpcamProfileUse+".DPTZ="+dptz;
    			} else {
    				uriAPI += "&Camera.DPTZ="+dptz;
    			}
        		
        		if (o.IsGoNvr) {
        			uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[devId[0]]);
        		} else if (o.IsIpcamProfile) {
	    			uriAPI += "&profile="+o.IpcamProfileUse;
	    		}
        	}

			LOG(LL.V, "SetDPTZTask -> "+uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
        	try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			LOG(LL.I, "strResult = "+strResult);
			// On no reply or a device error the flag is inverted and the DPTZ button (2009)
			// redrawn, so the button matches the device state.
			if (strResult==null || PelmetraLib.isErr(mContext, strResult)) {
				o.myPtzDPTZOn = !o.myPtzDPTZOn;
				parent.parent.mUI.showPtzControlBtn(2009);
			}
        }
	}
	/**
	 * Reads the face detection setting and sends the opposite through SetFaceDetectTask, so each
	 * call toggles it.
	 */
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO o  = null;
		
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		devId		= param[0];
	           	o 			= getLiveOO(devId);
            	String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?";
            	uriAPI += "action=get&category=Camera.FaceDetect.*";
				
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }
            	LOG(LL.V, "GetFaceDetectTask "+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
        	if (strResult == null) return;
        	
        	if (!PelmetraLib.isErr(mContext, strResult)) {
        		String myFaceDetectEnabled = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=");
            	// ENABLE maps to 0, which SetFaceDetectTask sends as DISABLE, and any other value
            	// maps to 1, sent as ENABLE.
            	int FaceDetectEn = myFaceDetectEnabled.equals("ENABLE") ? 0 : 1;
            	LOG(LL.V, "FaceDetectEn="+FaceDetectEn);
            	PelmetraLib.executeAsyncTask(new SetFaceDetectTask(), devId, FaceDetectEn);
            	
            	// Turn off DPTZ while FaceDetect ON
            	if (FaceDetectEn == 1 && o.myPtzDPTZ && o.myPtzDPTZOn) {
            		// When face detection is being switched on, digital PTZ is turned off locally
            		// and its button redrawn.
            		o.myPtzDPTZOn = false;
            		parent.parent.mUI.showPtzControlBtn(2009);
            	}
            }
        }
	}
	/**
	 * A param[1] of 1 enables face detection and any other value disables it; the reply is
	 * ignored.
	 */
	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		LiveOO o  = getLiveOO(param[0]);
            	String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?";
            	uriAPI += "action=set&Camera.FaceDetect.Enabled=";
            	uriAPI += param[1]==1 ? "ENABLE" : "DISABLE";
            	
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }
            	LOG(LL.V, "SetFaceDetectTask "+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
        }
	}
	
	/**
	 * Sends IR control value 0 when the channel's IR flag is on and 2 when it is off. Cameras and
	 * NVR channels use Config.cgi; DVRs use DVR.cgi with a one-based channel. On failure the flag
	 * is inverted.
	 */
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String> {
		int chId = 0;
		LiveOO o = null;
        @Override
        protected String doInBackground(Integer... devId) {
        	try {
	           	o 			= getLiveOO(devId[0]);
        		chId   = getChId(o, devId[0]);
        		
        		String mChVal;
        		if (o.myPtzIRControlOn[chId])
        			mChVal = "0";
        		else
        			mChVal = "2";
        		
            	String uriAPI = "http://"+o.URI+"/cgi-bin/";
            	if (o.IsIPCam || o.IsGoNvr) { // IP camera or NVR channel
            		uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value="+mChVal;
            		if (o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[devId[0]]); }

            	} else { // DVR Channel
            		uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel="+(chId+1)+"&name=IRControl&value="+mChVal;
            	}
            	
				LOG(LL.V, "uriAPI="+uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			LOG(LL.I, "strResult="+strResult);
			if (strResult==null || PelmetraLib.isErr(mContext, strResult)) {
				o.myPtzIRControlOn[chId] = !o.myPtzIRControlOn[chId];
			}
        }
	}
	/**
	 * Writes a shutter level command to the master serial port, with the redirect path for NVR
	 * channels.
	 */
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		LiveOO o 	= getLiveOO(param[0]);
        		int level 	= param[1];
            	String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi?action=write";
            	uriAPI += "&device=MASTER"+"&data="+PelmetraLib.getShutterCmdStr(level);
            	
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }
            	LOG(LL.D, "SetShutterLevelTask, level="+level+", uriAPI="+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			LOG(LL.I, "strResult="+strResult);
			// A reply containing -86 followed by a newline shows the func_no_push_on alert; other
			// replies go through isErr.
			if (strResult != null && strResult.indexOf("-86\n")!=-1) {
				PelmetraLib.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
			} else if (strResult != null) {
				PelmetraLib.isErr(mContext, strResult);
			}
        }
	}
	/**
	 * Reads ShutterLevel from Status.cgi and passes the text to the grandparent's progress
	 * display; an empty value changes nothing.
	 */
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		LiveOO o 	= getLiveOO(param[0]);
            	String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi?action=get";
            	
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }
            	LOG(LL.D, "GetShutterLevelTask uriAPI="+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetShutterLevelTask => "+strResult);
			if (strResult != null) {
				String myLev = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
				if (!myLev.equals("")) {
					parent.parent.updateShutterLevelProgress(myLev);
				}
			}
        }
	}
	/**
	 * Sends the tapped point from the grandparent's HotPointX and HotPointY together with the
	 * panel width and height.
	 */
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		int errCode = 0;
		LiveOO o = null;
        @Override
        protected String doInBackground(Integer... param) {
        	o = getLiveOO(param[0]);
        	int pointX = parent.parent.HotPointX;
    		int pointY = parent.parent.HotPointY;
            
        	String uriAPI = "http://"+o.URI+"/cgi-bin/user/";
        	int tmpCh = getChId(o, param[0]);
        	
            // Cameras and NVR channels use PTZ.cgi. info is eptz when the channel supports ePTZ
            // and ePTZ is on, else coordinates. A param[1] of 1 with DPTZ on adds
            // preset_type=zoom_max. The Profile parameter is added after the redirect path for NVR
            // channels too.
            if (o.IsIPCam || o.IsGoNvr) { // IP camera or NVR channel
	        	uriAPI = uriAPI+"PTZ.cgi?action=set&info="+
	        			((o.myPtzEPTZ[tmpCh] && parent.parent.ePTZ_On) ? "eptz" : "coordinates")+
	        			"&PointX="+pointX+"&PointY="+pointY+
	        			"&Resolution="+parent.parent.PanelWidth+"x"+parent.parent.PanelHeight;
	        	
            	if (param[1] == 1) {
            		if (o.myPtzDPTZ && o.myPtzDPTZOn) 
            			uriAPI += "&preset_type=zoom_max"; 
            	}
            	if (o.myPtzEPTZ[tmpCh] && parent.parent.ePTZ_On) {
            		uriAPI += "&ROI=1&eptz="+getEPTZSource(o);
            		if (o.IsGoNvr) {
            			uriAPI += "&Resolution=ROI_MOBILE";
            		}
            	}
            	
            	// IPcam profile index
				if (parent.mLiveLib.profileIndex > 0) {
					o.IpcamProfileUse = parent.mLiveLib.profileIndex;
				}
            	
            	if (o.IsGoNvr) { 
            		uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); 
            	}
    			if (o.IsIpcamProfile) {
    				uriAPI += ("&Profile="+o.IpcamProfileUse);
    			}
    			
            } else { // DVR Channel
	        	// DVR channels send a serial command to the SLAVE port, built from the point, the
	        	// panel size and the channel's device id.
	        	uriAPI += "Serial.cgi?action=write&device=SLAVE&channel="+
	        			(tmpCh+1)+"&data="+
	        			PelmetraLib.getDvrPtzHotPointStr(pointX, pointY, parent.parent.PanelWidth, parent.parent.PanelHeight, o.myDvrDeviceId[tmpCh]);
            }

            LOG(LL.E, "SetHotPointTask uriAPI="+uriAPI);
            HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpClient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
				else {
					errCode = mHttpResponse.getStatusLine().getStatusCode();
					errStr = mHttpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
        	} catch (Exception e) {
        		errStr = e.getMessage();
        		return "FAILED";
        	}
        }
        @Override
        protected void onPostExecute(String strResult) {
        	// FAILED toasts the reason, or the permission message for a 403; other replies go
        	// through isErr.
        	if (strResult.equals("FAILED"))
			{
				if (errCode==403) { 
					errStr = mContext.getString(R.string.errHttp403); 
				}
				PelmetraLib.showToast(mContext, errStr, o);
			} else if (PelmetraLib.isErr(mContext, strResult)){
				return;
			}
        }
	}
	/**
	 * Same request shape as SetShutterLevelTask, carrying the LED command string instead.
	 */
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o;
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		o 			= getLiveOO(param[0]);
        		int level 	= param[1];
        		
            	String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi?action=write";
            	uriAPI += "&device=MASTER"+"&data="+PelmetraLib.getLedCmdStr(level);
            	
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }
            	LOG("level="+level+", uriAPI="+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			LOG(LL.V, "SetLedLevelTask => "+strResult);
			// Same alert rule as SetShutterLevelTask.
			if (strResult != null && strResult.indexOf("-86\n")!=-1) {
				PelmetraLib.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
			} else if (strResult != null) {
				PelmetraLib.isErr(mContext, strResult);
			}
        }
	}
	/**
	 * Reads LEDLevel from Status.cgi into the grandparent's LED progress display; an empty value
	 * changes nothing.
	 */
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o;
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		o 			= getLiveOO(param[0]);
            	String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi?action=get";
            	
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }
            	LOG(LL.V, "GetLedLevelTask uriAPI="+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetLedLevelTask => "+strResult);
			if (strResult != null) {
				String myLev = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
				if (!myLev.equals("")) {
					parent.parent.updateLEDLevelProgress(myLev);
				}
			}
        }
	}
	/**
	 * Sets IR intensity and, on success, copies the level into both this LiveOO and the
	 * grandparent's ko before redrawing the IR button.
	 */
	private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		int devId = 0, level = 0;
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		devId = param[0];
        		o = getLiveOO(devId);
           		level = param[1];

            	String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set";
            	
            	// Level 0 sends IR control value 2 only. Any other level sends value 0 plus the
            	// intensity.
            	if (level == 0) { 
            		uriAPI += "&Camera.General.IRControl.Value=2"; 
            	} else {
            		uriAPI += "&Camera.General.IRControl.Value=0&Camera.General.IRIntensity.Value="+level;
            	}
            	
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[devId]); }
            	LOG(LL.V, "level="+level+", uriAPI="+uriAPI);
            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
        	// The channel's IR flag becomes level != 0 in both objects. An index error there is
        	// swallowed, and the button is still redrawn.
        	if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
				parent.parent.ko.IRIntensityValue = o.IRIntensityValue = level;
				try {
					parent.parent.ko.myPtzIRControlOn[getChId(o, devId)] = o.myPtzIRControlOn[getChId(o, devId)] = level!=0;
				} catch (Exception e){}
				parent.parent.mUI.updateIRIntensityBtn();
        	}
        }
	}
	/**
	 * Reads IR state from Status.cgi. The intensity becomes 0 when IRControl is OFF, else the
	 * IRIntensity number. A non-numeric value is swallowed and leaves the old value and button.
	 */
	private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
        @Override
        protected String doInBackground(Integer... param) {
        	try {
        		o = getLiveOO(param[0]);
           		
            	String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi?action=get";
            	if(o.IsGoNvr) { uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[param[0]]); }

            	HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + o.LoginAuth);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse mHttpResponse = httpclient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
        	} catch (Exception e) { }
        	return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			if (strResult != null) {
				String myLev = PelmetraLib.getCgiVal(strResult, "IRIntensity=");
				if (!myLev.equals("")) {
					try {
						String IRControlValue = PelmetraLib.getCgiVal(strResult, "IRControl=");
						parent.parent.ko.IRIntensityValue = o.IRIntensityValue = 
								IRControlValue.equals("OFF") ? 0 : Integer.parseInt(myLev);
						parent.parent.mUI.updateIRIntensityBtn();
					} catch (Exception e){ }
				}
			}
        }
	}
	
	/**
	 * Extracts the downloaded HA zip into the version folder and deletes the zip after a full
	 * pass.
	 */
	private class UnZipTask extends AsyncTask<String, Integer, String> {
	    @Override
	    protected String doInBackground(String ... inParams) {
	      ZipInputStream  zipinputstream = null;
	      try 
	      {
	        // HA_Path is as DownloadZipTask left it, e.g. /ha.zip, so the zip sits in the version
	        // folder.
	        String zipFileString	= SDCardDir + "/HomeSysVideo/" + device.ListSelectedIndex + "/ha/" + HA_Version + HA_Path;
	        String outPathString	= SDCardDir + "/HomeSysVideo/" + device.ListSelectedIndex + "/ha/" + HA_Version + "/";

	        LOG(LL.V, "zipFileString: " + zipFileString);
	        LOG(LL.V, "outPathString: " + outPathString);
	        
	        FileInputStream fis         = new FileInputStream(zipFileString);
	        zipinputstream = new ZipInputStream(new BufferedInputStream(fis));
	        ZipEntry        zipentry = null;
	        // Every entry must resolve under this canonical folder plus separator; entries that do
	        // not are skipped.
	        String          outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
	        
	        while ((zipentry = zipinputstream.getNextEntry()) != null) 
	        {
	          LOG(LL.V, " ----- ");
	          LOG(LL.V, "Zip Entry: " + zipentry.toString());
	          
	          String uncompressedFilename = zipentry.getName();
	          
	          LOG(LL.V, outPathString+uncompressedFilename);
	          File fileToUnzip = new File(outPathString+uncompressedFilename);

	          // Skip entries that would be written outside the target folder
	          if (!fileToUnzip.getCanonicalPath().startsWith(outCanonicalPath))
	          {
	            LOG(LL.W, "Invalid entry path! Skip");
	            continue;
	          }

	          // Existing files are left untouched, so a repeated extraction only adds missing
	          // entries.
	          if(fileToUnzip.exists()) 
	          {
	            LOG(LL.V, "Already exist! Skip");
	            continue;
	          }

	          if (zipentry.isDirectory()) 
	          {
	            LOG(LL.V, "make dir: " + fileToUnzip.getPath());
	            // mkdirs also creates any missing parents of a directory entry.
	            fileToUnzip.mkdirs();
	            continue;
	          }
	          
	          LOG(LL.V, "unzip: " + fileToUnzip.getPath());
	          int size            = 0;
	          // Copied in 4096-byte chunks; the output stream is closed even when a read fails.
	          byte[] buffer       = new byte[4096];
	          FileOutputStream fileoutputstream   = new FileOutputStream(fileToUnzip);
	          BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream, buffer.length);
	          
	          try {
	            while ((size = zipinputstream.read(buffer, 0, buffer.length)) != -1)
	            {
	              bufferedoutputstream.write(buffer, 0, size);
	            }
	            bufferedoutputstream.flush();
	          } finally {
	            bufferedoutputstream.close();
	          }
	        }  
	        
	        // Closed here on success and again in finally, where close errors are ignored.
	        zipinputstream.close();
	        LOG(LL.V, " ------------ ");
	        LOG(LL.V, " - Finished - ");
	        
	        // The zip is removed only after a pass with no exception.
	        File mZipFile = new File(zipFileString);
	        if (mZipFile.isFile()) {
	        	mZipFile.delete();
	        	LOG(LL.I, " -- deleted -- ");
	        }
	        
	      } catch (Exception ex){
	        ex.printStackTrace();
	        LOG(LL.E, "UnZipTask() e="+ex.toString());
	        return null;
	      } finally {
	        if (zipinputstream != null) {
	          try { zipinputstream.close(); } catch (IOException e) { }
	        }
	      }
	      return "Un ZIP OK"; 
	    }

	    /** The system calls this to perform work in the UI thread and delivers the result from doInBackground() */
	    @Override
	    protected void onPostExecute(String mErrDownload) {
	    	// A null result means extraction failed; success shows nothing.
	    	if (mErrDownload == null) {
				PelmetraLib.showToast(mContext, "Download HA data... Failed!", device);
	    	}
	    }
	}
	
	/**
	 * Downloads the HA zip named by HA_Path from the device into the version folder, then starts
	 * UnZipTask.
	 */
	private class DownloadZipTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... result) {
			
			try {  
				String srcPath = "http://" + device.URI + HA_Path;
				LOG(LL.V, "HA_Path: " + HA_Path);
				LOG(LL.V, "srcPath: " + srcPath);
				
		      	// The URL keeps the full path. The local name keeps only the last segment when the
		      	// split gives more than two parts: "/a/b/ha.zip" gives four parts and becomes
		      	// "/ha.zip", while "/ha.zip" gives two and is kept.
		      	String[] str_array = HA_Path.split("/");
				if (str_array.length>2) {
					HA_Path = "/" + str_array[str_array.length-1];
					LOG(LL.V, "new HA_Path: " + HA_Path);
				}

				String trgPath = SDCardDir+"/HomeSysVideo/"+device.ListSelectedIndex+"/ha/"+HA_Version+HA_Path;
				LOG(LL.V, "trgPath: " + trgPath);
				String haDir = SDCardDir+"/HomeSysVideo/"+device.ListSelectedIndex+"/ha";
				// The version folder must lie inside the ha folder and the target file inside the
				// version folder, or nothing is downloaded.
				if (!isInsideDir(haDir, SDCardDir+"/HomeSysVideo/"+device.ListSelectedIndex+"/ha/"+HA_Version) ||
						!isInsideDir(SDCardDir+"/HomeSysVideo/"+device.ListSelectedIndex+"/ha/"+HA_Version, trgPath)) {
					LOG(LL.E, "DownloadZipTask() target path outside HA folder");
					return null;
				}
				
			    HttpClient client		= new DefaultHttpClient();  
			    HttpGet get				= new HttpGet();  
			    get.setURI(new URI(srcPath));
			    // The Basic auth value is built from Username and Password rather than taken from
			    // LoginAuth.
			    get.addHeader("Authorization","Basic " + Base64Coder.encodeString(device.Username + ":" + device.Password));
			    HttpResponse response	= client.execute(get);
			    StatusLine statusline	= response.getStatusLine();
			    LOG(LL.V, "Statusline: " + statusline);
			    LOG(LL.V, "Statuscode: " + statusline.getStatusCode());
			    
			    HttpEntity entity	= response.getEntity();
			    LOG(LL.V, "Length: " + entity.getContentLength());
			    LOG(LL.V, "type: " + entity.getContentType());
			    
			    // The body is written to trgPath, and the file stream is closed even when writing
			    // fails.
			    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(trgPath));
			    try {
			        entity.writeTo(bufferedoutputstream);
			        bufferedoutputstream.flush();
			    } finally {
			        bufferedoutputstream.close();
			    }
			    
			} catch (Exception e) {
	        	e.printStackTrace();
	        	LOG(LL.E, "DownloadZipTask() e="+e.toString());
	        	return null;
	        }
			return "Download ZIP OK"; 
		}
		
			@Override
			protected void onPostExecute(String mErrDownload) {
				if (mErrDownload == null) {
					PelmetraLib.showToast(mContext, "Download HA data... Failed!", device);
				}
				else
				{
					// UnZipTask runs only after a download with no exception.
					PelmetraLib.executeAsyncTask(new UnZipTask(), "");
				}
			}
	}
	
	/**
	 * Fallback when Capability.cgi gives nothing. It reads the basic machine capability, fills
	 * format, channel counts and product type, and then completes the login.
	 */
	private class MachineTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... param) {
            try {
            	String uriAPI = "http://"+device.URI+"/cgi-bin/nobody/Machine.cgi?";
    			uriAPI += "action=get_capability";
    			LOG(LL.V, "MachineTask uri="+uriAPI);
    			return PelmetraLib.GetHttpResponse(uriAPI, device.LoginAuth, device);
            }
            catch (Exception e)
            {}
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
			LOG(LL.I, "MachineTask strResult=>"+strResult);
			
			if (strResult != null) {
				// The current format serves as the default, and "h.264" is normalised to "h264".
				device.VideoFormat = PelmetraLib.getCgiValWithDefault(
						strResult, "Video.Format.Default=", 
						device.VideoFormat).toLowerCase(Locale.getDefault());
				
				if (device.VideoFormat.equals("h.264"))
					device.VideoFormat = "h264";
				
				try {
					// A missing input count means 4, and a bad one also falls back to 4.
					device.VideoChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=", "4"), 10);
					device.Is4CH = device.Is4CH && device.VideoChNum==4;
				} catch (Exception e) {
					device.VideoChNum = 4;
				}
				try {
					// Audio missing or bad means 0, and 0 is then replaced by the model value for
					// myPID.
					device.AudioChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Audio.Input.Num=", "0"), 10);
				} catch (Exception e) {
					device.AudioChNum = 0;
				}
				
				if (device.AudioChNum==0) {
					device.AudioChNum=PelmetraLib.getOldDvrAudioCH(myPID);
				}
				
				// Product.Type defaults to DVR.
				device.IsDVR = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR").equals("DVR");
				// Only CapabilityTask starts this task, and it sets the flag first, so this branch
				// is the one taken. DVRs go to DeviceTask unless the user is a guest. Other
				// devices may get fixed PTZ flags before the login is reported.
				if (IsNoCapInfoFlag) {
					IsNoCapInfoFlag = false;
					if (device.IsDVR) {
						if (device.GuestFlag) {
							GotLoginInfo();
						} else {
							PelmetraLib.executeAsyncTask(new DeviceTask(), 0);
						}
					} else {
						device.IsCamPTZ = PelmetraLib.isIpCamPtzDevice(myPID);
						if (device.IsCamPTZ)
						{
							// PtzFlag is an alias, so each pair sets slot 0 of that array in
							// device. CapabilityTask sized these arrays before starting this task.
							boolean[] PtzFlag;
							PtzFlag = device.myPtzPan;
							PtzFlag[0] = true;
							PtzFlag = device.myPtzTilt;
							PtzFlag[0] = true;
							PtzFlag = device.myPtzZoom;
							PtzFlag[0] = true;
							PtzFlag = device.myPtzFocus;
							PtzFlag[0] = true;
							PtzFlag = device.myPtzAutoTrack;
							PtzFlag[0] = true;
							PtzFlag = device.myPtzPreset;
							PtzFlag[0] = true;
							device.myPtzAutoPan[0] = true;
						}
						GotLoginInfo();
					}
				} else {
					GotLoginInfo();
				}
			} else {
				// A missing reply fails the login only while the parent has no connection for this
				// device.
				if(!parent.bConnOK[deviceId])
					failLoginCgi(0);
			}
        }
	}
	
	/* Http connect to Get 'DVR.Camera.CH**.Title=' */
	private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO o = null;
		@Override
		protected String doInBackground(Integer... id) {
			try
			{
				devId = id[0];
				o = getLiveOO(devId);
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
				LOG("GetChannelTitleTask uriAPI=>"+uriAPI);
				return PelmetraLib.GetHttpResponseUTF8(uriAPI, o.LoginAuth, o);
			}
			catch(Exception e){ }
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) { 
			if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
				// Titles are 1-based: the array has VideoChNum+1 slots and slot 0 stays null. The
				// grid is refreshed afterwards.
				o.ChannelTitle = new String[o.VideoChNum+1];
				int i=1;
				
				for (; i<=o.VideoChNum; i++) {
					o.ChannelTitle[i] = PelmetraLib.getCgiVal(strResult, "DVR.Camera.CH"+i+".Title=");
					LOG(LL.I, "o.ChannelTitle["+i+"]="+o.ChannelTitle[i]);
				}
				
				parent.parent.updateMyGrid(devId);
			}
		}
	}
	
	/**
	 * Marks which presets 1 to 6 can be recalled, using the Camera.Preset settings, then asks for
	 * status when LED or alarm out is present.
	 */
	private class GetPresetTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO o = null;
		@Override
		protected String doInBackground(Integer... id) {
			try
			{
				devId = id[0];
				o = getLiveOO(devId);
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
				LOG(LL.V, "GetPresetTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			}
			catch(Exception e){ 
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String strResult) { 
			// Results arriving after the device disconnected or went to standby are dropped.
			if (!parent.bConnOK[devId] || parent.bStandBy[devId]) {
				LOG(LL.W, "GetPresetTask onPostExecute() but login NOT!");
				return;
			}
			LOG(LL.I, "GetPresetTask strResult="+strResult);
			
			if (strResult != null) {
				try {
					if (PelmetraLib.isErrNoToast(strResult)) {
						
					} else {
						
						// The count defaults to 6 and is capped at 6. Each slot first uses the
						// text after its Name=No key, so a name line ending in No3 marks preset 3;
						// otherwise the slot's .No value is used. Flags are only set, never
						// cleared.
						String presetCnt = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "6");
						LOG(LL.V, "presetCnt="+presetCnt);
						int cnt = Integer.parseInt(presetCnt);
						if (cnt > 0) {
							if (cnt > 6)
								cnt = 6;
							for (int i=1; i<=cnt; i++) {
								boolean hasCam = false;
								String str = PelmetraLib.getCgiValWithDefault(
										strResult, "Camera.Preset.P"+i+".Name=No", "");
								
								if (!str.equals("")) {			
									if (str.equals("1")) { o.CanGoPreset1= true; hasCam = true; }
									else if (str.equals("2")) { o.CanGoPreset2= true; hasCam = true; }
									else if (str.equals("3")) { o.CanGoPreset3= true; hasCam = true; }
									else if (str.equals("4")) { o.CanGoPreset4= true; hasCam = true; }
									else if (str.equals("5")) { o.CanGoPreset5= true; hasCam = true; }
									else if (str.equals("6")) { o.CanGoPreset6= true; hasCam = true; }
								}
								
								if (!hasCam) {
									str = PelmetraLib.getCgiValWithDefault(
											strResult, "Camera.Preset.P"+i+".No=", "");
									if (str.equals("1")) { o.CanGoPreset1= true; }
									else if (str.equals("2")) { o.CanGoPreset2= true; }
									else if (str.equals("3")) { o.CanGoPreset3= true; }
									else if (str.equals("4")) { o.CanGoPreset4= true; }
									else if (str.equals("5")) { o.CanGoPreset5= true; }
									else if (str.equals("6")) { o.CanGoPreset6= true; }
								}
							}
						}
					}
				} catch (Exception e) {
					LOG(LL.E, "e="+e.toString());
					e.printStackTrace();
				}
			}
			// Runs even when the reply was null or an error.
			if (o.myLED || o.myAlarmOut) {
				GetStatusTask(devId);
			}
		}
	}
	
	/**
	 * Reads LEDAuto, AlarmOut and the digital PTZ state from Status.cgi into the LiveOO.
	 */
	private class GetStatusTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO o = null;
		@Override
		protected String doInBackground(Integer... id) {
			try
			{
				devId = id[0];
				o = getLiveOO(devId);
				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
				LOG(LL.V, "StatusTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			}
			catch(Exception e){ 
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String strResult) { 
			LOG(LL.I, "StatusTask strResult="+strResult);
			if (strResult != null) {
				// Missing LEDAuto and AlarmOut keys count as OFF.
				String mLEDAuto = PelmetraLib.getCgiValWithDefault(strResult, "LEDAuto=", "OFF");
				o.myLEDAuto = mLEDAuto.equals("ON");
				String mAlarmOut = PelmetraLib.getCgiValWithDefault(
						strResult, "AlarmOut=", "OFF");
				o.myAlarmOutOn = mAlarmOut.equals("ON");
				// Same key rule as GetNvrStatusTask: the profile-specific key when profiles are
				// used, otherwise DPTZ=. A missing key keeps the flag.
				String prifix =	o.IsIpcamProfile? "DigitalPTZ_"+o.IpcamProfileUse+"=" : "DPTZ=";
				String mDPTZ = PelmetraLib.getCgiVal(strResult, prifix);
				if (!mDPTZ.equals("")) {
					o.myPtzDPTZOn = (mDPTZ.equals("ON") && !o.GuestFlag);
				}
				LOG(LL.D, "o.IsIpcamProfile="+o.IsIpcamProfile+"  ProfileUse="+o.IpcamProfileUse);
				LOG(LL.D, "o.myPtzDPTZOn="+o.myPtzDPTZOn);
			}
		}
	}
	
	/**
	 * Reads per-channel device type, id and protocol for a DVR into the login device. The login is
	 * reported whether or not a reply came.
	 */
	private class DeviceTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... id) {
			try
			{
				String uriAPI = "http://" + device.URI + "/cgi-bin/user/Config.cgi?action=get&category=DVR.Device.*";
				LOG(LL.V, "DeviceTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, device.LoginAuth, device);
			}
			catch(Exception e){ 
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "DeviceTask strResult="+strResult);
			if (strResult!=null) {
				
				// The arrays are sized by VideoChNum and newly allocated, so earlier per-channel
				// values are dropped.
				device.myDvrDevType	= new String [device.VideoChNum];
				device.myDvrPtzFlag	= new boolean[device.VideoChNum];
				device.myDvrDeviceId= new int	 [device.VideoChNum];
				device.myDvrProtocol= new String [device.VideoChNum];
				
				device.myPtzPan			= new boolean[device.VideoChNum];
				device.myPtzTilt		= new boolean[device.VideoChNum];
				device.myPtzZoom		= new boolean[device.VideoChNum];
				device.myPtzFocus		= new boolean[device.VideoChNum];
				device.myPtzAutoTrack	= new boolean[device.VideoChNum];
				device.myPtzPreset		= new boolean[device.VideoChNum];
				
				device.IsDVR_Solo		= PelmetraLib.isDvrSolo(myPID);
				if (device.IsDVR_Solo) {
					device.VideoFormat	= "mpeg4";
				}
				device.IsDVR_OSD		= PelmetraLib.isDvrOsd(myPID);
				
				for (int i=0; i<device.VideoChNum; i++) {
					String mDevType	= PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=", "CAMERA");
					device.myDvrDevType[i] = mDevType;
					
					// On solo, OSD and old MPEG-4 DVRs, a channel counts as PTZ when its device
					// type is not CAMERA, and all seven flags are set alike.
					if (device.IsDVR_Solo  || 
						device.IsDVR_OSD   || 
						device.IsOldMpeg4Dvr) 
					{
						device.myDvrPtzFlag[i]	=
						device.myPtzPan[i]		=
						device.myPtzTilt[i]		=
						device.myPtzZoom[i]		=
						device.myPtzFocus[i]	=
						device.myPtzAutoTrack[i]= 
						device.myPtzPreset[i]	= !mDevType.equals("CAMERA");
					}
					
					// ID defaults to 0, also for a bad number; protocol defaults to NORMAL.
					String mDevID	= PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".ID=", "0");
					try
					{
						device.myDvrDeviceId[i] = Integer.parseInt(mDevID); 
					} catch (Exception e) {
						device.myDvrDeviceId[i] = 0; 
					}

					
					String mDevProtocol = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".Protocol=", "NORMAL");
					device.myDvrProtocol[i] = mDevProtocol;
				}
			}
			// ==== set info ====
			GotLoginInfo();
		}
	}
	
	/**
	 * Reads Capability.cgi for every channel of the login device. The reply sets the LiveOO's PTZ,
	 * IR, alarm, format, profile and bottom-bar fields before the login is reported. With no reply
	 * it falls back to MachineTask.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... id) {
			try
			{
				// GetChannelSpaceStr builds the channel list from VideoChNum.
				String uriAPI = "http://"+device.URI+
						"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+
						PelmetraLib.GetChannelSpaceStr(device.VideoChNum);
				LOG(LL.V, "CapabilityTask uri="+uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization","Basic " + device.LoginAuth);
				if (device.IsCloud) {
					httpGet.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
				}
				
				BasicHttpParams httpParameters = new BasicHttpParams();
	    		int timeoutConnection = 20000;
	    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    		int timeoutSocket = 20000;
	    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse mHttpResponse = httpClient.execute(httpGet);
				if(mHttpResponse.getStatusLine().getStatusCode() == 200)
				{	
					return EntityUtils.toString(mHttpResponse.getEntity());
				}
			}
			catch(Exception e) { }
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			// Released first, so both the success path and the MachineTask fallback below start
			// with the lock cleared.
			CGI_LOCK=false;
			// Per-channel arrays get one slot for IP cameras and NVRs and one per video channel
			// otherwise. They are newly allocated so that isPtzDevice, which only sets flags,
			// starts from false.
			int idx = 0;
			if (device.IsIPCam || device.IsNVR) {
				idx = 1;
			} else {
				idx = device.VideoChNum;
			}
			device.myPtzPan			= new boolean[idx];
			device.myPtzTilt		= new boolean[idx];
			device.myPtzZoom		= new boolean[idx];
			device.myPtzFocus		= new boolean[idx];
			device.myPtzAutoTrack	= new boolean[idx];
			device.myPtzPreset		= new boolean[idx];
			device.myPtzAutoPan		= new boolean[idx];
			device.myPtzSmartZoom	= new boolean[idx];
			device.myPtzSmartZoom10 = new boolean[idx];
			
			device.myPtzIRControl	= new boolean[idx];
			device.myPtzIRControlOn	= new boolean[idx];
			device.myDvrDCCS		= new boolean[idx];
			device.myPtzDPTZ		= false;
			device.myPtzDPTZOn		= false;
			
			device.myRecord 		= new boolean[idx];
			device.myPtzEPTZ		= new boolean[idx];
			device.myDvrQuickPtz	= new boolean[idx];
			LOG(LL.I, "CapabilityTask strResult=>"+strResult);
			
			if (strResult != null) {
				
				if (device.IsNVR || device.IsHybrid) {
					// Only NVR and hybrid units read the audio output channel list.
					device.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
				}
				
				// === Product Name ===
				String tmpProdName = PelmetraLib.getCgiVal(strResult, "Device=");
				String tmpDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
				
				// IPCAM in either Device or DeviceName marks an IP camera.
				if (tmpProdName.indexOf("IPCAM")!=-1 || tmpDeviceName.indexOf("IPCAM")!=-1) {
					device.IsIPCam=true;
				}
		 		
				// === Default Video Format ===
				String myVideoFormat		= PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
				// A mobile format overrides the video format, lower-cased; "h.264" is then
				// normalised to "h264".
				if (myVideoFormat!=null && !myVideoFormat.equals("")) {
					device.IsMobileFormat	= true;
					device.VideoFormat		= myVideoFormat.toLowerCase(Locale.getDefault());
				}
				if (device.VideoFormat.equals("h.264")) {
					device.VideoFormat = "h264";
				}
				// === Push Method ===
				String myPushMethod	= PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
				// Any value but Direct, including a missing key, leaves NewPushMethod false.
				device.NewPushMethod= myPushMethod.equals("Direct");
				
				// === Default Video Resolution ===
				String myVideoReso = PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
				// SXGA and QXGA entries followed by a comma are dropped, e.g. "SXGA,VGA,QVGA"
				// becomes "VGA,QVGA".
				if (!myVideoReso.equals("")) {
					myVideoReso = myVideoReso.replace("SXGA,", "");
					myVideoReso = myVideoReso.replace("QXGA,", "");
					device.VideoResolution = myVideoReso;
				}
				
				// === Mobile Resolution ===
				String myMobileResolution = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
				// Entries are name/format pairs. The first whose name equals HighResolution or
				// SubStreamResolution sets the format, e.g. "VGA/H264,QVGA/MPEG4" with QVGA
				// selected gives mpeg4.
				if (!myMobileResolution.equals("")) {
					String[] resoArr = myMobileResolution.split(",");
					for (int n=0; n<resoArr.length; n++) {
						String[] subE = resoArr[n].split("/");
						if (subE[0].equals(device.HighResolution) ||
							subE[0].equals(device.SubStreamResolution)) {
							device.VideoFormat = subE[1].toLowerCase(Locale.getDefault());
							break;
						}
					}
					device.IsDvrMobileResolution = device.IsDVR;
				}
				
				// QVGA/ also contains VGA/, so either entry sets the flag. The VGA check looks for
				// ",VGA/MPEG4" so that a QVGA entry is not counted, and both formats default to
				// h264.
				device.SepMobileResolutionFlag = (myMobileResolution.indexOf("VGA/")!=-1);
				if (device.SepMobileResolutionFlag) {
					device.QVGA_VideoFormat = (myMobileResolution.indexOf("QVGA/MPEG4")!=-1 ? "mpeg4" : "h264");
					device.VGA_VideoFormat= (myMobileResolution.indexOf(",VGA/MPEG4")!=-1 ? "mpeg4" : "h264");
				}
				
				String tmpDevice = PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");
				// A video server is handled as a DVR, with alarm out and microphone withheld from
				// guests.
				device.IsVideoServer = tmpDevice.equals("VIDEO SERVER");
				if (device.IsVideoServer) { // VideoServer is a DVR
					device.IsDVR = true;
					
					tmpProdName = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					device.myAlarmOut = (tmpProdName.indexOf("AlarmOutManual")!=-1) && !device.GuestFlag;
					
					tmpProdName = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					device.myMic = (tmpProdName.indexOf("AudioOut") != -1) && !device.GuestFlag;
				}

				// Camera branch, for anything that is neither DVR nor NVR.
				if (!device.IsDVR && !device.IsNVR) {
					
					// === Set PTZ Flag ===
					String prodPtz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
					device.IsCamPTZ = isPtzDevice(device, prodPtz, 0);
					
					// The original pan, tilt and zoom flags are copied from channel 0 after
					// parsing.
					device.orgPtzPan	= device.myPtzPan[0];
					device.orgPtzTilt	= device.myPtzTilt[0];
					device.orgPtzZoom	= device.myPtzZoom[0];
					
					// A PTZ camera whose DeviceName contains FIXED is marked in the parent's
					// needKeepCamFixed.
					if (device.IsCamPTZ) {
						if (tmpDeviceName.indexOf("FIXED")!=-1) {
							parent.needKeepCamFixed[deviceId] = true;
						}
					}
					String peripheral = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					// IR control needs a supervisor, and having it also counts the camera as PTZ.
					device.myPtzIRControl[0] = (peripheral.indexOf("IRControl")!=-1) && device.SuperFlag;
					device.IsCamPTZ = device.IsCamPTZ || device.myPtzIRControl[0];
					String ptzInit = PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");
					device.myPtzIRControlOn[0] = ptzInit.equals("AUTO");
					
					ptzInit = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
					device.myPtzDPTZOn = (ptzInit.equals("ON") && !device.GuestFlag);
					
					// === Alarm Out ===
					ptzInit = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					device.myAlarmOut = (ptzInit.indexOf("AlarmOutManual")!=-1) && !device.GuestFlag;
					device.myRecord[0] = (ptzInit.indexOf("ManualRecord")!=-1) && device.SuperFlag;
					
					// Profile and resolution-independent support come from tokens in
					// Capability.Function.
					device.IsIpcamProfile = (ptzInit.indexOf("Profile")!=-1);
					device.IsIpcamResolutionIndependent = (ptzInit.indexOf("ResolutionIndependent")!=-1);
					LOG(LL.V, "capFunc="+ptzInit);
					LOG(LL.I, "IsIpcamProfile="+device.IsIpcamProfile);
					LOG(LL.I, "IsIpcamResolutionIndependent="+device.IsIpcamResolutionIndependent);
					LOG(LL.I, "HighResolution="+device.HighResolution);
					
					// === Load Profile ===
					if (device.IsIpcamProfile) {
						// A missing or bad profile count means zero profiles and an empty
						// description array.
						int proCount = 0;
						try {
							proCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Capability.Video.Profile.Count="));
						} catch (Exception e) {}
						device.IPCamProfileDescArr = new String[proCount];
						String[] qualityDesc = mContext.getResources().getStringArray(R.array.quality);
						String strQuality = "NORMAL";
						for (int j=0; j<proCount; j++) {
							String strV1 = PelmetraLib.getCgiValWithDefault(
									strResult, 
									"Capability.Video.Profile"+(j+1)+".Format=", "H264");
							
							String strV2 = PelmetraLib.getCgiValWithDefault(
									strResult, 
									"Capability.Video.Profile"+(j+1)+".Resolution=", "720x480");
							strQuality = PelmetraLib.getCgiValWithDefault(
									strResult, 
									"Capability.Video.Profile"+(j+1)+".Quality=", "NORMAL");
							
							// Best, High and Normal map, ignoring case, to the first three quality
							// strings, and any other value to the fourth. Each description reads
							// format : resolution : quality.
							if (strQuality.equalsIgnoreCase("Best")) {
								strQuality = qualityDesc[0].toString();
							} else if (strQuality.equalsIgnoreCase("High")) {
								strQuality = qualityDesc[1].toString();
							} else if (strQuality.equalsIgnoreCase("Normal")) {
								strQuality = qualityDesc[2].toString();
							} else {
								strQuality = qualityDesc[3].toString();
							}
							device.IPCamProfileDescArr[j] = strV1 + " : " + strV2 + " : " + strQuality;
						}
						
						// The profile in use is the numeric Quality setting plus one, e.g. "0"
						// gives profile 1.
						device.IpcamProfileUse = Integer.parseInt(device.Quality)+1;
					}
					
					// === Face Detection ===
					boolean FaceDetectFlag = PelmetraLib.getCgiVal(strResult, "Capability.IVS=").indexOf("Face Detection")!=-1;
					// Face detection is offered only when Capability.IVS lists it, the stream
					// format is not MULTI and the user is not a guest.
					device.myFaceDetect = FaceDetectFlag && !MultiStreamFlag && !device.GuestFlag;
					
					// === Slow Shutter ===
					ptzInit = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
					device.mySlowShutter  = (ptzInit.indexOf("SlowShutter")!=-1) && !device.GuestFlag;
					
					// === LED & Speaker ===
					device.myLED  = (peripheral.indexOf("LED") != -1) && !device.GuestFlag;
					device.myMic  = (peripheral.indexOf("AudioOut") != -1) && !device.GuestFlag;
					device.AudioHelfDuplex = true;
					
				}
				else //DVR or NVR
				{
					// DVR and NVR branch; the per-channel arrays use the same size as above.
					device.myDvrDevType= new String [idx];
					device.myDvrPtzFlag= new boolean[idx];
					device.myDvrDeviceId = new int[idx];
					device.myDvrProtocol = new String [idx];
					device.myDvrAlarmOut = new boolean[idx];
					device.IsNvrCh		 = new boolean[idx];
					device.hasEZum	 	 = new boolean[idx];
					device.myEZum 		 = new String[idx];
					device.myEZumOrg	 = new String[idx];
					
					// Capability.Ezum.Channels is a hex bit mask with bit i for channel i+1. For
					// example "5" is binary 101, so channels 1 and 3 get eZum. A missing or bad
					// value means none, and only supervisors get the flag.
					String prodPtz	= PelmetraLib.getCgiVal(strResult, "Capability.Ezum.Channels=");
					int ezumChs		= 0;
					if (!prodPtz.equals("")) {
						try
						{
							ezumChs		= Integer.parseInt(prodPtz, 16);
						}
						catch(Exception e)
						{
						}
					}
					
					for (int i=0; i<idx; i++)
					{
						// A missing type means CAMERA, a missing id or bad number 0, and a missing
						// protocol NORMAL. A DCCS type sets the channel's DCCS flag read by
						// SetPtzCmdTask.
						String prodType = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceType.CH"+(i+1)+"=", "CAMERA");
						device.myDvrDevType[i] = prodType;
						prodPtz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH"+(i+1)+"=");
						device.myDvrPtzFlag[i] = isPtzDevice(device, prodPtz, i);
						LOG(LL.V, "o.myDvrPtzFlag["+i+"]="+device.myDvrPtzFlag[i]+", ptz="+prodPtz);
						
						String prodID = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceID.CH"+(i+1)+"=", "0");
						try
						{
							device.myDvrDeviceId[i] = Integer.parseInt(prodID); 
						}
						catch(Exception e)
						{
							device.myDvrDeviceId[i] = 0;
						}

						
						String prodProtocol = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Protocol.CH"+(i+1)+"=", "NORMAL");
						device.myDvrProtocol[i] = prodProtocol;
						device.myDvrDCCS[i] = prodType.equals("DCCS");
						
						if (device.SuperFlag) {
							device.hasEZum[i] = ((ezumChs >> i)&0x01) > 0;
						}
						
						String prodName = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH"+(i+1)+"=");
						// IR control and alarm out per channel both need a supervisor.
						device.myPtzIRControl[i] = (prodName.indexOf("IRControl") != -1) && device.SuperFlag;
						device.myDvrAlarmOut[i] = (prodName.indexOf("AlarmOut") != -1) && device.SuperFlag;
						
						prodName = PelmetraLib.getCgiVal(strResult, "Capability.IRControl.CH"+(i+1)+"=");
						device.myPtzIRControlOn[i] = prodName.equals("AUTO");
						
						// GoNvrCh
						if (device.IsHybrid) {
							// On hybrid units a channel whose source type is IP is an NVR channel.
							prodName = PelmetraLib.getCgiVal(strResult, "Capability.Video.SourceType.CH"+(i+1)+"=");
							device.IsNvrCh[i] = prodName.equals("IP");
						}
					}
				}

				// === Mobile Advance ===
				String myMobileAdvance	= PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Advance=");
				// Advanced mobile features need YES and a supervisor.
				device.IsMobileAdvance	= myMobileAdvance.equals("YES") && device.SuperFlag;
				
				// === Mobile Icon ===
				String myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
				boolean showHA = false;
				LOG(LL.V, "MobileIcon="+myMobileIcon);
				// Same token scheme as NvrCapabilityTask, but ShutterLevel is appended when slow
				// shutter is supported and missing. S- and S+ need slow shutter, and HA adds a
				// button and triggers the HA check. Example: "Record,S-,S+" with slow shutter
				// becomes "Record,S-,S+,ShutterLevel" and gives 2022, 2015, 2016, 2023. Without
				// slow shutter it gives only 2022.
				if (myMobileIcon!=null && !myMobileIcon.equals("")) {
					try {
						LOG(LL.V, "o.GuestFlag="+device.GuestFlag);
						int ValCnt = 0;
						if (myMobileIcon.indexOf("ShutterLevel")!=-1) {
							myMobileIcon = myMobileIcon.replace(",S-", "").replace(",S+", "");
						}
						if (myMobileIcon.indexOf("ShutterLevel")==-1 && 
								device.mySlowShutter) {
							myMobileIcon+=",ShutterLevel";
						}
						String[] myArr = myMobileIcon.split(",");
						int[] tmpArr = new int [myArr.length];

						// Bottom bar button ids
						for (int j=0; j<myArr.length; j++) {
							if (myArr[j].equals("Record")) 		{ tmpArr[ValCnt++] = 2022; }
							else if (myArr[j].equals("Preset")) { tmpArr[ValCnt++] = 2012;
									device.SupportPreset = !device.GuestFlag; }
							else if (myArr[j].equals("AutoPan")){ tmpArr[ValCnt++] = 2013; }
							else if (myArr[j].equals("Z-")) 	{ tmpArr[ValCnt++] = 2010; }
							else if (myArr[j].equals("Z+")) 	{ tmpArr[ValCnt++] = 2011; }
							else if (myArr[j].equals("LED")) 	{ tmpArr[ValCnt++] = 2005; }
							else if (myArr[j].equals("IRControl")) { tmpArr[ValCnt++] = 2004; }
							else if (myArr[j].equals("IRIntensity")) { device.myIRIntensity=true; continue; }
							else if (myArr[j].equals("S-") && device.mySlowShutter) { tmpArr[ValCnt++] = 2015; }
							else if (myArr[j].equals("S+") && device.mySlowShutter) { tmpArr[ValCnt++] = 2016; }
							else if (myArr[j].equals("ShutterLevel")) { tmpArr[ValCnt++] = 2023; }
							else if (myArr[j].equals("AlarmOut"))     { tmpArr[ValCnt++] = 2019; }
							else if (myArr[j].equals("FaceDetect")) 	  { tmpArr[ValCnt++] = 2014; }
							else if (myArr[j].equals("SZ")) 	{ tmpArr[ValCnt++] = 2008; }
							else if (myArr[j].equals("AutoTracking"))     { tmpArr[ValCnt++] = 2006; }
							else if (myArr[j].equals("SZ_10"))  { tmpArr[ValCnt++] = 2007; }
							else if (myArr[j].equals("FocusNear"))    { tmpArr[ValCnt++] = 2017; }
							else if (myArr[j].equals("FocusFar")) 	  { tmpArr[ValCnt++] = 2018; }
							else if (myArr[j].equals("FocusAssist"))  { tmpArr[ValCnt++] = 2025; }
							else if (myArr[j].equals("DPTZ") ||	myArr[j].equals("iDPTZ")) { tmpArr[ValCnt++] = 2009; }
							else if (myArr[j].equals("ePTZ"))   { tmpArr[ValCnt++] = 2020; }
							else if (myArr[j].equals("Privacy") && device.SuperFlag)  { tmpArr[ValCnt++] = 2021; device.myPrivacy = true; }
							else if (myArr[j].equals("HA")) {
								tmpArr[ValCnt++] = 2024;
								showHA = true;
							} else if (myArr[j].equals("AutoMove") && !device.GuestFlag) {
								tmpArr[ValCnt++] = 2027;
							} else {
								LOG(LL.W, "UnUsed MobileIcon => "+myArr[j]);
							}
						}
						
						// Only the ValCnt ids actually filled are copied out.
						device.BBarBtnDispArr = new int[ValCnt];	
						for (int m=0; m<ValCnt; m++)
						{
							device.BBarBtnDispArr[m] = tmpArr[m];
						}
						
						// IR Intensity
						if (device.myIRIntensity) {
							// A bad number ends in the catch below, after the bottom bar is
							// already set.
							myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Enhance=");
							device.IRIntensityEnhance = Integer.parseInt(myMobileIcon, 10);
							myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Max=");
							device.IRIntensityMax = Integer.parseInt(myMobileIcon, 10);
							myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Min=");
							device.IRIntensityMin = Integer.parseInt(myMobileIcon, 10);
						}
					} catch(Exception e) {
						LOG(LL.E, "MobileIcon => "+e.toString());
					}
				} else {
					// With no icon list there is no custom bar, and presets are allowed for anyone
					// but guests.
					device.BBarBtnDispArr = null;
					device.SupportPreset = !device.GuestFlag;
				}
				
				if (device.IsDVR) {
					// DVRs can recall all six presets without any check.
					device.CanGoPreset1 = true;
					device.CanGoPreset2 = true;
					device.CanGoPreset3 = true;
					device.CanGoPreset4 = true;
					device.CanGoPreset5 = true;
					device.CanGoPreset6 = true;
				}
				
				if (showHA) {
					// The HA check runs only when the HA icon was listed, and before the login is
					// reported.
					CheckHaFolderReady(strResult);
				}
				
				GotLoginInfo();
			} else {
				// ==== Machine Task ====
				IsNoCapInfoFlag = true;
				// IsNoCapInfoFlag, set just before, tells MachineTask to finish the login itself.
				PelmetraLib.executeAsyncTask(new MachineTask(), 0);
			}
		}
	}
}
