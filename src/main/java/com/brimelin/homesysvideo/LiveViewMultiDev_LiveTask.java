/*
 * Logs in to each device of a multi-device live view, reads its capabilities, and sends camera
 * control requests over HTTP. For a CGI login, GetLoginInfoTask posts work to tryLoginHandler, and
 * a background thread polls that handler every 20 ms until the TryLogin can start and then until
 * it finishes. StartLogin then passes the response to ParseLogin, which either finishes old MPEG4
 * DVRs directly or runs CapabilityTask. CapabilityTask fills the device's LiveOO and reports it
 * through TaskCallback._setTask. The NATT login follows the same polling pattern with
 * TryNattLogin, and CGI_LOCK and NATT_LOCK turn away a second request of the same kind until the
 * first one reports back. The other AsyncTasks each build one CGI URL from a LiveOO fetched
 * through the callback, send it with Basic authorization, and then update flags on that LiveOO or
 * pass values back through setParent.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Implementing TypeDefine is what makes the LL log levels and the unqualified
 * BBarBtnDispArr_OldMpeg4 constant used in showOldMpeg4Dvr available here.
 */
public class LiveViewMultiDev_LiveTask implements TypeDefine {

	private Context mContext;
	/**
	 * Each login path has its own LiveOO. liveOO belongs to the CGI login, ParseLogin and
	 * CapabilityTask, and nattLiveOO belongs to the NATT login. This lets both logins be in flight
	 * at once without overwriting each other's device object.
	 */
	private LiveOO liveOO, nattLiveOO;
	private TryLogin mTryLogin;
	private TryNattLogin mTryNattLogin;
	/**
	 * These ids are remembered when a login starts so the asynchronous completion (CapabilityTask,
	 * showOldMpeg4Dvr, failLoginCgi, StartNattLogin) can report against the right device. A second
	 * login starting while one runs would replace them, which is why the locks exist.
	 */
	private int deviceId = 0, nattDevId = 0;
	/**
	 * Each lock is set to true on entry to its login method. CGI_LOCK is cleared by
	 * showOldMpeg4Dvr, by the end of CapabilityTask.onPostExecute and by failLoginCgi. NATT_LOCK
	 * is cleared at the start of StartNattLogin.
	 */
	public boolean NATT_LOCK = false, CGI_LOCK = false;

	/**
	 * The callback is the only source of LiveOO objects and channel numbers for this class, and
	 * the only sink for results. Every task looks the device up through it by id.
	 */
	public TaskCallback cb;

	public LiveViewMultiDev_LiveTask(Context c, TaskCallback cb) {
		LOG(TypeDefine.LL.V, "new LiveViewMultiDev_LiveTask()");
		this.mContext = c;

		this.cb = cb;

		NATT_LOCK = false;
		CGI_LOCK = false;
	}

	/**
	 * Every message goes out under one fixed tag. The one-argument overload below logs at debug
	 * level.
	 */
	private void LOG(TypeDefine.LL level, String msg) {
		PelmetraLib.LOG(level, "MyLive_LiveTask", msg);
	}

	private void LOG(String msg) {
		PelmetraLib.LOG(TypeDefine.LL.D, "MyLive_LiveTask", msg);
	}

	// === NATT login ===
	public void GetTryNattLoginTask(int devId) {
		// While a NATT try is running, a new request is dropped and only logged rather than
		// queued. The caller must retry after the lock is released.
		if (NATT_LOCK) {
			LOG(TypeDefine.LL.E, "GetTryNattLoginTask(" + devId + ") but NATT_LOCK~");
			return;
		}

		LOG(TypeDefine.LL.V, "GetTryNattLoginTask(" + devId + ") go~ ");
		NATT_LOCK = true;

		nattLiveOO = cb.getLiveOO(devId);

		LOG(TypeDefine.LL.V, "[" + nattLiveOO.Title + "][" + devId + "] GetTryNattLoginTask() ~");

		nattDevId = devId;

		// Both polling flags must be true before the thread starts, otherwise the thread's loops
		// would exit at once without ever reaching StartNattLogin.
		TryNattStartFlag = true;
		TryNattLoginFlag = true;

		LOG(TypeDefine.LL.V, "tryNattLoginHandler new TryLogin()... [" + nattLiveOO.Title + "]");
		// StartTry runs on the calling thread before the polling thread exists, so the first
		// what=1 message already finds mTryNattLogin set.
		mTryNattLogin = new TryNattLogin(mContext, nattLiveOO);
		mTryNattLogin.StartTry();

		// The polling thread never touches the try object itself. It only posts messages, so
		// CanStartTry, IsTrying and StartNattLogin all run on the handler's thread. The first loop
		// posts what=1 until the handler clears TryNattStartFlag. The second loop posts what=2
		// until the handler clears TryNattLoginFlag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LOG(TypeDefine.LL.V, "[" + nattLiveOO.Title + "] Thread.run()...");
					while (TryNattStartFlag) {
						tryNattLoginHandler.sendEmptyMessage(1);
						Thread.sleep(20);
					}
					LOG(TypeDefine.LL.V, "[" + nattLiveOO.Title + "] Thread.run()... try!");
					while (TryNattLoginFlag) {
						try {
							tryNattLoginHandler.sendEmptyMessage(2);
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	// === CGI login ===
	private boolean TryStartFlag = true, TryNattStartFlag = true;
	/**
	 * This handler is created when the instance is constructed, so it processes messages on the
	 * Looper of the thread that built this object. The flags it writes are the ones the polling
	 * thread's loops read.
	 */
	Handler tryNattLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The start flag stays true for as long as CanStartTry is false. A few queued
				// what=1 messages may still arrive after the flag flips, which is harmless because
				// they only recompute the same value.
				TryNattStartFlag = !mTryNattLogin.CanStartTry();
				break;
			case 2:
				// Several what=2 messages can already be queued when IsTrying first returns false.
				// This early exit makes sure StartNattLogin runs only once per try.
				if (!TryNattLoginFlag) break;
				TryNattLoginFlag = mTryNattLogin.IsTrying();
				if (TryNattLoginFlag == false) // try done~
				{
					StartNattLogin(mTryNattLogin.GetResponseCode());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * These are the second-phase flags of both polling loops. They are reset to true by
	 * GetLoginInfoTask and GetTryNattLoginTask before each thread starts.
	 */
	private boolean TryLoginFlag = true, TryNattLoginFlag = true;
	/**
	 * Handles the CGI login's messages. what=0 creates and starts the TryLogin on the handler
	 * thread. The polling thread sends 0 before any 1, so message order guarantees mTryLogin
	 * exists before case 1 calls CanStartTry on it.
	 */
	Handler tryLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LOG(TypeDefine.LL.I, "tryLoginHandler new TryLogin()... URI=" + liveOO.URI);
				mTryLogin = new TryLogin(mContext, liveOO);
				// TryNATT is cleared before StartTry so that this try runs with that option off.
				// The NATT variant goes through TryNattLogin instead.
				mTryLogin.TryNATT = false;
				mTryLogin.StartTry();
				break;
			case 1:
				TryStartFlag = !mTryLogin.CanStartTry();
				break;
			case 2: // CHECK
				if (!TryLoginFlag) break;
				TryLoginFlag = mTryLogin.IsTrying();
				// A false IsTrying ends the second polling loop on its next check, and StartLogin
				// then takes over the result.
				if (TryLoginFlag == false) // try done~
				{
					StartLogin(mTryLogin.GetResponseCode());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts the CGI login for one device. The result arrives asynchronously through _setTask:
	 * status 0 with the filled LiveOO, or status 5 with null from failLoginCgi.
	 */
	public void GetLoginInfoTask(int devId) {
		if (CGI_LOCK) {
			LOG(TypeDefine.LL.E, "GetLoginInfoTask(" + devId + ") but LOCK~");
			return;
		}

		LOG(TypeDefine.LL.V, "GetLoginInfoTask(" + devId + ") go~ ");
		CGI_LOCK = true;
		// This LiveOO is used only for the TryLogin and for error toasts. On a 200 response
		// StartLogin replaces it with the object returned by mTryLogin.GetLiveOO().
		liveOO = cb.getLiveOO(devId);

		deviceId = devId;

		TryStartFlag = true;
		TryLoginFlag = true;

		// Unlike the NATT path, the TryLogin is created through message 0 rather than on the
		// calling thread. After that, the same 20 ms poll drives phase one (what=1) and phase two
		// (what=2).
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LOG(TypeDefine.LL.V, "goStartTryLogin() Thread.run()...");
					tryLoginHandler.sendEmptyMessage(0);
					while (TryStartFlag) {
						LOG(TypeDefine.LL.V, "wait for start try...");
						tryLoginHandler.sendEmptyMessage(1);
						Thread.sleep(20);
					}
					while (TryLoginFlag) {
						try {
							tryLoginHandler.sendEmptyMessage(2);
							Thread.sleep(20);
						} catch (InterruptedException e) {}
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	/**
	 * The lock is released before reporting, so the callback may start another NATT login from
	 * inside _setTask. A 200 reports status 1 with the LiveOO from TryNattLogin, marked
	 * GotCacheInfo. Any other code shows an HTTP error toast and reports status 2 with null.
	 */
	private void StartNattLogin(int responseCode) {
		LOG(TypeDefine.LL.I, "StartNattLogin() responseCode = " + responseCode);

		NATT_LOCK = false;
		if (responseCode == 200) {
			nattLiveOO = mTryNattLogin.GetLiveOO();
			nattLiveOO.GotCacheInfo = true;

			cb._setTask(nattDevId, nattLiveOO, 1);
		} else {
			PelmetraLib.showToastHttpErr(mContext, nattLiveOO);

			cb._setTask(nattDevId, null, 2);
		}
	}

	/**
	 * A 200 parses the login text into the LiveOO that TryLogin returns. Any other code fails the
	 * login, and the toast is skipped for QR-code devices.
	 */
	private void StartLogin(int responseCode) {
		if (responseCode == 200) {
			liveOO = mTryLogin.GetLiveOO();
			String strResult = mTryLogin.GetResponseString();
			ParseLogin(strResult);
		} else {
			if (!liveOO.IsQRCode)
				PelmetraLib.showToastHttpErr(mContext, liveOO);
			failLoginCgi();
		}
	}

	/**
	 * myPID outlives ParseLogin because showOldMpeg4Dvr reads it afterwards. MultiStreamFlag is
	 * read later by CapabilityTask to gate face detection.
	 */
	private String myPID = "";
	private boolean MultiStreamFlag = true;

	/**
	 * Reads key=value lines of the login response into liveOO through getCgiVal. It ends in
	 * exactly one of three ways: showOldMpeg4Dvr, launching CapabilityTask, or failLoginCgi when
	 * the text is null or any step throws. In each case CGI_LOCK is eventually released by
	 * whichever path finishes.
	 */
	private void ParseLogin(String strResult) {
		try {
			if (strResult == null) {
				failLoginCgi();
				return;
			}

			// user type
			String myLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
			// The defaults mean a response without these keys is treated as a guest with an
			// INFINITE life time, because myLevel falls back to "GUEST".
			String myLifeTime = PelmetraLib.getCgiValWithDefault(strResult, "Life-Time=", "INFINITE");
			liveOO.SuperFlag = PelmetraLib.IsSupervisor(myLevel);
			liveOO.GuestFlag = myLevel.equals("GUEST");
			liveOO.LifeTime = PelmetraLib.GetLifeTime(myLifeTime);

			// device type & firmware
			String myPName = PelmetraLib.getCgiVal(strResult, "Product-ID=");
			// A Product-ID of "NVR" normally marks an NVR. Minor ids that isDvrDepDevice accepts
			// are demoted so that they take the DVR paths.
			myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
			liveOO.ProductIdMinor = myPID;
			liveOO.IsNVR = myPName.equals("NVR");
			if (liveOO.IsNVR && PelmetraLib.isDvrDepDevice(myPID))
				liveOO.IsNVR = false;

			liveOO.Is80X = myPName.equals("35X");

			liveOO.IsNvrBox = myPID.equals("MT7628");

			liveOO.FwVersion = PelmetraLib.getCgiVal(strResult, "Firmware-Version=");

			String myPName_Net = PelmetraLib.getCgiVal(strResult, "Product-Name=");
			// Upper-casing with Locale.US keeps the DVR/NVR/HYBRID checks independent of the
			// phone's locale. For example, "Hybrid dvr" becomes "HYBRID DVR" and sets both IsDVR
			// and IsHybrid.
			myPName_Net = myPName_Net.toUpperCase(Locale.US);

			// IsDVR comes from the free-text product name, so an NVR is also IsDVR here. This
			// differs from IsNVR, which comes from the Product-ID key.
			liveOO.IsDVR = myPName_Net.indexOf("DVR") != -1 || myPName_Net.indexOf("NVR") != -1;
			liveOO.IsHybrid = myPName_Net.indexOf("HYBRID") != -1;
			LOG("IsDVR=" + liveOO.IsDVR + ", IsNVR=" + liveOO.IsNVR + ", IsHybrid=" + liveOO.IsHybrid);

			String rtsp_path = PelmetraLib.getCgiVal(strResult, "RTSP-Path=");
			liveOO.IsHybridGoNvrRtspPath = liveOO.IsHybrid && rtsp_path.equals("live/video");

			liveOO.IsDVR_DepSetCh = PelmetraLib.isDvrDepSetChDevice(myPID);

			String mySupervisorCU =
					PelmetraLib.getCgiValWithDefault(strResult, "Supervisor-Covert-Unlock=", "OFF");
			// Covert unlock needs both supervisor level and Supervisor-Covert-Unlock=ON. One
			// specific minor product id forces it on regardless of either.
			liveOO.SupervisorCovertUnlock = liveOO.SuperFlag && mySupervisorCU.equals("ON");

			if (myPID.equals("8287"))
				liveOO.SupervisorCovertUnlock = true;

			LOG("Product-ID-Minor=" + myPID + ", User-Level=" + myLevel);

			// ==================== 4CH ====================
			String myProductShortName = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
			// True only when the short name contains "V_full_Indep" or "V_Indep". For example,
			// "X_V_Multistream_V_Indep" is true, and it also meets the multistream test below.
			boolean MultiDevicesFlag = !myProductShortName.equals("")
					&& (myProductShortName.indexOf("V_full_Indep") != -1
							|| myProductShortName.indexOf("V_Indep") != -1);

			boolean IsDvr793 = false;
			// A multistream independent short name marks the device as 4CH directly. Any other
			// device is 4CH only if isDvr793Device accepts its minor id, and that result also
			// feeds IsIndep below.
			if (!myProductShortName.equals("") && myProductShortName.indexOf("V_Multistream") != -1
					&& MultiDevicesFlag) {
				liveOO.Is4CH = true;
				liveOO.IsMultistreamIndep = true;
			} else {
				IsDvr793 = PelmetraLib.isDvr793Device(myPID);
				liveOO.Is4CH = IsDvr793;
			}

			// IsIndep holds for NVRs, for 793 DVRs, or for multistream independent devices, unless
			// the LiveOO's DvrNetIndep is the string "false".
			liveOO.IsIndep = liveOO.IsNVR || IsDvr793
					|| (liveOO.IsMultistreamIndep && !liveOO.DvrNetIndep.equals("false"));

			liveOO.IsOldDvrChIndep =
					MultiDevicesFlag && PelmetraLib.isOldDvrChIndep(myPID);

			// An empty value leaves the LiveOO's existing channel count untouched. A non-numeric
			// video count is swallowed, but it also skips the audio parse because both share one
			// try. Is4CH survives only when the count is exactly 4, so "Video-NbrOfSources=8" on a
			// 793 device clears it.
			String myVideoChNum = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
			String myAudioChNum = PelmetraLib.getCgiValWithDefault(strResult, "Audio-NbrOfSources=", "");
			try {
				if (!myVideoChNum.equals("")) {
					liveOO.VideoChNum = Integer.parseInt(myVideoChNum, 10);
					liveOO.Is4CH = liveOO.Is4CH && liveOO.VideoChNum == 4;
				}

				if (!myAudioChNum.equals("")) {
					liveOO.AudioChNum = Integer.parseInt(myAudioChNum, 10);
				}

			} catch (Exception ex) {
			}
			LOG("VideoChNum=" + liveOO.VideoChNum + ", AudioChNum=" + liveOO.AudioChNum);

			String myStreamType = PelmetraLib.getCgiVal(strResult, "Stream-Format=");
			MultiStreamFlag = myStreamType.equals("MULTI");

			String myDownloadMethod = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
			// This parse is outside the inner try, so a non-numeric DownloadMethod reaches the
			// outer catch and fails the whole login.
			liveOO.DownloadMethod = Integer.parseInt(myDownloadMethod);

			// ==================== features ====================
			String myRecordPathSupport = PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
			String myRecordStreamSupport = PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
			String mySupportRateControlChange = PelmetraLib.getCgiVal(strResult,
					"SupportRateControlChange=");
			String myAlarmOutControl = PelmetraLib.getCgiVal(strResult, "AlarmOutControl=");
			String myAudioMuteSupport = PelmetraLib.getCgiVal(strResult, "AudioMuteSupport=");
			String myRTSP_Playback = PelmetraLib.getCgiVal(strResult, "RTSP-Path-Playback=");
			String myNvrStream = PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");

			liveOO.IsSupportRecordPath = myRecordPathSupport.equals("YES");
			liveOO.IsSupportLiveStream = myRecordStreamSupport.equals("YES");
			// This flag additionally requires a non-NVR device whose HighResolution setting is
			// "Record", on top of the record path support above.
			liveOO.IsDVR_RecordStream = myRecordPathSupport.equals("YES") && !liveOO.IsNVR
					&& liveOO.HighResolution.equals("Record");
			liveOO.IsSupportFrameRateControl = mySupportRateControlChange.equals("YES");
			liveOO.IsSupportAlarmOutControl = myAlarmOutControl.equals("YES");
			liveOO.IsSupportAudioMute = myAudioMuteSupport.equals("YES");
			liveOO.IsSupportRtspPlayback = myRTSP_Playback.equals("playback/video");

			// Any non-empty DefaultMultiStream value counts as support, whatever it says.
			liveOO.IsSupportNvrStream = !myNvrStream.equals("");

			LOG("IsSupportFrameRateControl=" + liveOO.IsSupportFrameRateControl
					+ ", myFRC=" + mySupportRateControlChange);

			// Devices that isOldMpeg4Dvr accepts get fixed settings and skip the Capability.cgi
			// request. All other devices continue in CapabilityTask, which reports when it
			// finishes.
			if (PelmetraLib.isOldMpeg4Dvr(myPName_Net, myPID))
				showOldMpeg4Dvr();
			else
				PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);

		} catch (Exception e) {
			LOG(TypeDefine.LL.E, "ParseLogin() error=" + e);
			e.printStackTrace();
			failLoginCgi();
		}
	}

	/**
	 * Fills the fields that CapabilityTask would otherwise derive: the fixed mpeg4 format, channel
	 * counts from the minor id, and the fixed button set. It then reports status 0 and releases
	 * CGI_LOCK, the same ending as a successful capability read.
	 */
	private void showOldMpeg4Dvr() {
		liveOO.IsOldMpeg4Dvr = true;
		liveOO.VideoFormat = "mpeg4";
		liveOO.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
		liveOO.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
		liveOO.BBarBtnDispArr = BBarBtnDispArr_OldMpeg4; // for bbar

		liveOO.IsDVR = true;

		cb._setTask(deviceId, liveOO, 0);
		CGI_LOCK = false;
	}

	// == CGI capability ==
	class CapabilityTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Queries Capability.cgi for the channels given by GetChannelSpaceStr(VideoChNum), with 20
		 * s connect and read timeouts. It returns the body only for HTTP 200. Any other status or
		 * any exception yields null, which onPostExecute turns into a failed login.
		 */
		protected String doInBackground(Integer... id) {
			try {
				String uri = "http://" + liveOO.URI
						+ "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="
						+ PelmetraLib.GetChannelSpaceStr(liveOO.VideoChNum);

				LOG(TypeDefine.LL.V, "CapabilityTask uri=" + uri);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.addHeader("Authorization", "Basic " + liveOO.LoginAuth);
				// Cloud devices also get a CloudAccount header carrying the base64 of the
				// preferred cloud user name.
				if (liveOO.IsCloud) {
					httpGet.addHeader("CloudAccount",
							Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
				}

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception ex) {
			}

			return null;
		}

		// after execute
		protected void onPostExecute(String strResult) {
			// IP cameras and NVRs get a single channel slot, and all other devices get one slot
			// per video channel. Reallocating every array here clears any PTZ flags from an
			// earlier login before the response is parsed. The allocation happens before the null
			// check, so the arrays exist even on failure.
			int chNum = (liveOO.IsIPCam || liveOO.IsNVR) ? 1 : liveOO.VideoChNum;
			liveOO.myPtzPan = new boolean[chNum];
			liveOO.myPtzTilt = new boolean[chNum];
			liveOO.myPtzZoom = new boolean[chNum];
			liveOO.myPtzFocus = new boolean[chNum];
			liveOO.myPtzAutoTrack = new boolean[chNum];
			liveOO.myPtzPreset = new boolean[chNum];
			liveOO.myPtzAutoPan = new boolean[chNum];
			liveOO.myPtzSmartZoom = new boolean[chNum];
			liveOO.myPtzSmartZoom10 = new boolean[chNum];
			liveOO.myPtzIRControl = new boolean[chNum];
			liveOO.myPtzIRControlOn = new boolean[chNum];
			liveOO.myDvrDCCS = new boolean[chNum];
			liveOO.myPtzDPTZ = false;
			liveOO.myPtzDPTZOn = false;
			liveOO.myRecord = new boolean[chNum];
			liveOO.myPtzEPTZ = new boolean[chNum];
			liveOO.myDvrQuickPtz = new boolean[chNum];

			LOG(TypeDefine.LL.I, "CapabilityTask strResult=>" + strResult);

			// With no capability text the login fails as a whole, even though ParseLogin
			// succeeded.
			if (strResult == null) {
				failLoginCgi();
				return;
			}

			// Only NVRs and hybrids read the audio output channel list. Other devices keep
			// whatever value the LiveOO already had.
			if (liveOO.IsNVR || liveOO.IsHybrid)
				liveOO.AudioOutChannelList =
						PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");

			String mDevice = PelmetraLib.getCgiVal(strResult, "Device=");
			String mDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
			// Either the Device or the DeviceName key containing IPCAM marks the device as an IP
			// camera. Nothing here clears IsIPCam if it was already set.
			if (mDevice.indexOf("IPCAM") != -1 || mDeviceName.indexOf("IPCAM") != -1)
				liveOO.IsIPCam = true;

			String myMobileFormat = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
			// check is MPEG4/H264/MJPEG
			if (myMobileFormat != null && !myMobileFormat.equals("")) {
				// A non-empty MobileFormat overrides VideoFormat, in lower case.
				liveOO.IsMobileFormat = true;
				liveOO.VideoFormat = myMobileFormat.toLowerCase(Locale.getDefault());
			}
			// This normalises the dotted spelling, so a MobileFormat of "H.264" ends up as "h264".
			if (liveOO.VideoFormat.equals("h.264"))
				liveOO.VideoFormat = "h264";

			String myPushVideoMethod =
					PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
			liveOO.NewPushMethod = myPushVideoMethod.equals("Direct");

			String myVideoResolution =
					PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
			if (!myVideoResolution.equals("")) {
				// Only these two entries are removed. For example, "QXGA,SXGA,VGA,QVGA" is stored
				// as "VGA,QVGA". An empty value keeps the previous VideoResolution.
				myVideoResolution = myVideoResolution.replace("SXGA,", "");
				myVideoResolution = myVideoResolution.replace("QXGA,", "");
				liveOO.VideoResolution = myVideoResolution;
			}

			// MobileResolution is a comma list of RES/FORMAT pairs. The first pair whose
			// resolution equals HighResolution or SubStreamResolution sets VideoFormat. For
			// example, "QVGA/H264,VGA/MPEG4" with HighResolution "VGA" gives "mpeg4".
			String mRes = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
			if (!mRes.equals("")) {
				String mResArr[] = mRes.split(",");
				for (int i = 0; i < mResArr.length; i++) {
					String a[] = mResArr[i].split("/");
					if (a[0].equals(liveOO.HighResolution)
							|| a[0].equals(liveOO.SubStreamResolution)) {
						liveOO.VideoFormat = a[1].toLowerCase(Locale.getDefault());
						break;
					}
				}
				liveOO.IsDvrMobileResolution = liveOO.IsDVR;
			}

			// "VGA/" also matches inside "QVGA/", so a list with only QVGA entries still sets the
			// flag.
			liveOO.SepMobileResolutionFlag = (mRes.indexOf("VGA/") != -1);

			// Each resolution defaults to h264 unless its MPEG4 pair is present. The VGA check
			// needs the leading comma so that "QVGA/MPEG4" does not match it. This also means a
			// VGA entry listed first can never be detected as MPEG4.
			if (liveOO.SepMobileResolutionFlag) {
				liveOO.QVGA_VideoFormat = ((mRes.indexOf("QVGA/MPEG4") != -1)) ? "mpeg4" : "h264";
				liveOO.VGA_VideoFormat = ((mRes.indexOf(",VGA/MPEG4") != -1)) ? "mpeg4" : "h264";
			}

			// check video source
			String myVideoSource =
					PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");
			// A missing Device key defaults to "DVR". A video server is treated as a DVR for the
			// rest of the parse and takes the per-channel branch below.
			liveOO.IsVideoServer = myVideoSource.equals("VIDEO SERVER");
			if (liveOO.IsVideoServer) {
				liveOO.IsDVR = true;

				String myFunc = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
				liveOO.myAlarmOut = myFunc.indexOf("AlarmOutManual") != -1 && !liveOO.GuestFlag;
				String myPerip = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
				liveOO.myMic = myPerip.indexOf("AudioOut") != -1 && !liveOO.GuestFlag;
			}

			// check camera ptz
			if (liveOO.IsDVR || liveOO.IsNVR) {
				// These per-channel arrays are sized by the same chNum as the PTZ arrays, so index
				// i refers to the same channel in all of them.
				liveOO.myDvrDevType = new String[chNum];
				liveOO.myDvrPtzFlag = new boolean[chNum];
				liveOO.myDvrDeviceId = new int[chNum];
				liveOO.myDvrProtocol = new String[chNum];
				liveOO.myDvrAlarmOut = new boolean[chNum];
				liveOO.IsNvrCh = new boolean[chNum];
				liveOO.hasEZum = new boolean[chNum];
				liveOO.myEZum = new String[chNum];
				liveOO.myEZumOrg = new String[chNum];

				int ezum = 0;
				String sEZum = PelmetraLib.getCgiVal(strResult, "Capability.Ezum.Channels=");
				if (!sEZum.equals("")) {
					try {
						// The EZum value is a hexadecimal bitmask in which bit i belongs to
						// channel index i. For example, "5" (binary 101) marks indexes 0 and 2. A
						// parse failure leaves the mask at 0, so no channel gets EZum.
						ezum = Integer.parseInt(sEZum, 16);
					} catch (Exception e) {}
				}

				for (int i = 0; i < chNum; i++) {
					// An NVR has one slot, and its keys use the channel number that the callback
					// returns for this device. Other devices read CH1 to CHn for indexes 0 to n-1.
					int ch = liveOO.IsNVR ? cb.getChannelNo(deviceId)
							: (i + 1);

					String myDeviceType = PelmetraLib.getCgiValWithDefault(strResult,
							"Capability.DeviceType.CH" + ch + "=", "CAMERA");
					liveOO.myDvrDevType[i] = myDeviceType;

					String myPTZ = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH" + ch + "=");
					liveOO.myDvrPtzFlag[i] = isPtzDevice(liveOO, myPTZ, i);

					LOG(TypeDefine.LL.V, "o.myDvrPtzFlag[" + i + "]=" + liveOO.myDvrPtzFlag[i] + ", ptz="
							+ myPTZ);

					String deviceId = PelmetraLib.getCgiValWithDefault(strResult,
							"Capability.DeviceID.CH" + ch + "=", "0");
					try {
						liveOO.myDvrDeviceId[i] = Integer.parseInt(deviceId);
					} catch (Exception ex) {
						liveOO.myDvrDeviceId[i] = 0;
					}

					String myDvrProtocol = PelmetraLib.getCgiValWithDefault(strResult,
							"Capability.Protocol.CH" + ch + "=", "NORMAL");
					liveOO.myDvrProtocol[i] = myDvrProtocol;

					liveOO.myDvrDCCS[i] = myDeviceType.equals("DCCS");

					// Non-supervisors never get EZum flags, which stay false from the fresh array.
					if (liveOO.SuperFlag)
						liveOO.hasEZum[i] = ((ezum >> i) & 1) > 0;

					String myPerip =
							PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH" + ch + "=");
					liveOO.myPtzIRControl[i] =
							myPerip.indexOf("IRControl") != -1 && liveOO.SuperFlag;
					liveOO.myDvrAlarmOut[i] = myPerip.indexOf("AlarmOut") != -1 && liveOO.SuperFlag;

					String myIRControl = PelmetraLib.getCgiVal(strResult,
							"Capability.IRControl.CH" + ch + "=");
					liveOO.myPtzIRControlOn[i] = myIRControl.equals("AUTO");

					if (liveOO.IsHybrid) {
						String myVideoSourceCH = PelmetraLib.getCgiVal(strResult,
								"Capability.Video.SourceType.CH" + ch + "=");
						liveOO.IsNvrCh[i] = myVideoSourceCH.equals("IP");
					}
				}
			} else {
				// The single-camera branch writes all PTZ flags into slot 0 and copies pan, tilt
				// and zoom into the orgPtz fields.
				liveOO.IsCamPTZ = isPtzDevice(liveOO,
						PelmetraLib.getCgiVal(strResult, "Capability.PTZ="), 0);
				liveOO.orgPtzPan = liveOO.myPtzPan[0];
				liveOO.orgPtzTilt = liveOO.myPtzTilt[0];
				liveOO.orgPtzZoom = liveOO.myPtzZoom[0];

				String myPerip = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
				liveOO.myPtzIRControl[0] = myPerip.indexOf("IRControl") != -1 && liveOO.SuperFlag;
				// An IR control peripheral on its own is enough to show the camera's PTZ controls.
				liveOO.IsCamPTZ = liveOO.IsCamPTZ || liveOO.myPtzIRControl[0];

				String myIRControl = PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");
				liveOO.myPtzIRControlOn[0] = myIRControl.equals("AUTO");

				String myDPTZ = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
				liveOO.myPtzDPTZOn = myDPTZ.equals("ON") && !liveOO.GuestFlag;

				String myFunc = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
				liveOO.myAlarmOut = myFunc.indexOf("AlarmOutManual") != -1 && !liveOO.GuestFlag;
				liveOO.myRecord[0] = myFunc.indexOf("ManualRecord") != -1 && liveOO.SuperFlag;

				liveOO.IsIpcamProfile = (myFunc.indexOf("Profile") != -1);
				liveOO.IsIpcamResolutionIndependent =
						(myFunc.indexOf("ResolutionIndependent") != -1);

				LOG(TypeDefine.LL.V, "capFunc=" + myFunc);

				LOG(TypeDefine.LL.I, "IsIpcamProfile=" + liveOO.IsIpcamProfile);
				LOG(TypeDefine.LL.I, "IsIpcamResolutionIndependent=" + liveOO.IsIpcamResolutionIndependent);
				LOG(TypeDefine.LL.I, "HighResolution=" + liveOO.HighResolution);

				// A missing or non-numeric profile count gives 0, which leaves an empty
				// description array and skips the loop.
				if (liveOO.IsIpcamProfile) {
					int profileCount = 0;
					try {
						profileCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult,
								"Capability.Video.Profile.Count="));
					} catch (Exception e) {}
					liveOO.IPCamProfileDescArr = new String[profileCount];
					// The device's quality word is mapped to the localized labels by position.
					// Best maps to index 0, High to 1, Normal to 2, and anything else to 3.
					// Because the key defaults to "NORMAL", a missing quality shows label 2.
					String strQualityArr[] = mContext.getResources().getStringArray(R.array.quality);

					for (int i = 0; i < profileCount; i++) {
						int index = i + 1;
						String format = PelmetraLib.getCgiValWithDefault(strResult,
								"Capability.Video.Profile" + index + ".Format=", "H264"); // MJPEG,H264
						String resolution = PelmetraLib.getCgiValWithDefault(strResult,
								"Capability.Video.Profile" + index + ".Resolution=", "720x480"); // 1280x720
						String quality = PelmetraLib.getCgiValWithDefault(strResult,
								"Capability.Video.Profile" + index + ".Quality=", "NORMAL"); // Best,High,Normal,Low

						if (quality.equalsIgnoreCase("Best"))
							quality = strQualityArr[0].toString();
						else if (quality.equalsIgnoreCase("High"))
							quality = strQualityArr[1].toString();
						else if (quality.equalsIgnoreCase("Normal"))
							quality = strQualityArr[2].toString();
						else
							quality = strQualityArr[3].toString();

						liveOO.IPCamProfileDescArr[i] = format + " : " + resolution + " : "
								+ quality;
					}
					// Profiles are 1-based while Quality is stored 0-based, so Quality "0" selects
					// profile 1. This value is later sent as the profile parameter by the PTZ,
					// DPTZ and hot-point tasks.
					liveOO.IpcamProfileUse = Integer.parseInt(liveOO.Quality) + 1;
				}

				String mIVS = PelmetraLib.getCgiVal(strResult, "Capability.IVS=");
				boolean myFaceDetect = (mIVS.indexOf("Face Detection") != -1);
				// Face detection is offered only on single-stream devices, and never to guests.
				liveOO.myFaceDetect = myFaceDetect && !MultiStreamFlag && !liveOO.GuestFlag;

				String myCamera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
				liveOO.mySlowShutter = myCamera.indexOf("SlowShutter") != -1 && !liveOO.GuestFlag;
				liveOO.myLED = myPerip.indexOf("LED") != -1 && !liveOO.GuestFlag;
				liveOO.myMic = myPerip.indexOf("AudioOut") != -1 && !liveOO.GuestFlag;

				liveOO.AudioHelfDuplex = true;
			}

			// ==================== Advance ====================
			String myAdvance = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Advance=");
			// Advance mode requires the supervisor level as well as the device's YES.
			liveOO.IsMobileAdvance = myAdvance.equals("YES") && liveOO.SuperFlag;

			// ==================== Mobile Icon ====================
			String myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
			LOG(TypeDefine.LL.V, "MobileIcon=" + myMobileIcon);
			// With no icon list there is no custom button bar. Preset support then depends only on
			// the user not being a guest.
			if (myMobileIcon == null || myMobileIcon.equals("")) {
				liveOO.BBarBtnDispArr = null;
				liveOO.SupportPreset = !liveOO.GuestFlag;
			} else {
				try {
					LOG(TypeDefine.LL.V, "o.GuestFlag=" + liveOO.GuestFlag);

					// When the device sends ShutterLevel, any ",S-" and ",S+" entries are removed.
					// Only comma-preceded entries are affected, so an S- at the start of the list
					// stays.
					if (myMobileIcon.indexOf("ShutterLevel") != -1) {
						myMobileIcon = myMobileIcon.replace(",S-", "");
						myMobileIcon = myMobileIcon.replace(",S+", "");
					}

					// slow shutter without a ShutterLevel icon still gets the shutter level button
					if (myMobileIcon.indexOf("ShutterLevel") == -1 && liveOO.mySlowShutter)
						myMobileIcon = myMobileIcon + ",ShutterLevel";

					// The loop turns icon names into button ids in list order. Unknown names, and
					// names whose gate fails (S-/S+ without slow shutter, Privacy for
					// non-supervisors, AutoMove for guests), are dropped. tmpArr has room for
					// every name, and only the first len entries are kept. For example,
					// "Preset,LED,Foo" gives [2012, 2005] and logs Foo. Ids 2004, 2009, 2014,
					// 2019, 2022 and 2023 are among those that SetPtzButtonTask dispatches on.
					String MobileIconArr[] = myMobileIcon.split(",");
					int tmpArr[] = new int[MobileIconArr.length];
					int len = 0;
					for (int i = 0; i < MobileIconArr.length; i++) {
						if (MobileIconArr[i].equals("Record")) {
							tmpArr[len] = 2022;
							len++;
						}

						else if (MobileIconArr[i].equals("Preset"))
						{
							tmpArr[len] = 2012;
							len++;
							liveOO.SupportPreset = !liveOO.GuestFlag;
						}

						else if (MobileIconArr[i].equals("AutoPan"))
						{
							tmpArr[len] = 2013;
							len++;
						}

						else if (MobileIconArr[i].equals("Z-"))
						{
							tmpArr[len] = 2010;
							len++;
						}

						else if (MobileIconArr[i].equals("Z+")) {
							tmpArr[len] = 2011;
							len++;
						}

						else if (MobileIconArr[i].equals("LED")) {
							tmpArr[len] = 2005;
							len++;
						}

						else if (MobileIconArr[i].equals("IRControl")) {
							tmpArr[len] = 2004;
							len++;
						}

						else if (MobileIconArr[i].equals("IRIntensity")) {
							// IRIntensity only switches on the intensity range read below and adds
							// no button.
							liveOO.myIRIntensity = true;
							continue;
						}

						else if (MobileIconArr[i].equals("S-") && liveOO.mySlowShutter) {
							// The slow-shutter gate means a camera without SlowShutter in
							// Capability.Camera never shows these two buttons.
							tmpArr[len] = 2015;
							len++;
						}

						else if (MobileIconArr[i].equals("S+") && liveOO.mySlowShutter) {
							tmpArr[len] = 2016;
							len++;
						}

						else if (MobileIconArr[i].equals("ShutterLevel")) {
							tmpArr[len] = 2023;
							len++;
						}

						else if (MobileIconArr[i].equals("AlarmOut")) {
							tmpArr[len] = 2019;
							len++;
						}

						else if (MobileIconArr[i].equals("FaceDetect")) {
							tmpArr[len] = 2014;
							len++;
						}

						else if (MobileIconArr[i].equals("VAFR")) {
							tmpArr[len] = 1999;
							len++;
						}

						else if (MobileIconArr[i].equals("SZ")) {
							tmpArr[len] = 2008;
							len++;
						}

						else if (MobileIconArr[i].equals("AutoTracking")) {
							tmpArr[len] = 2006;
							len++;
						}

						else if (MobileIconArr[i].equals("SZ_10")) {
							tmpArr[len] = 2007;
							len++;
						}

						else if (MobileIconArr[i].equals("FocusNear")) {
							tmpArr[len] = 2017;
							len++;
						}

						else if (MobileIconArr[i].equals("FocusFar")) {
							tmpArr[len] = 2018;
							len++;
						}

						else if (MobileIconArr[i].equals("FocusAssist")) {
							tmpArr[len] = 2025;
							len++;
						}

						else if (MobileIconArr[i].equals("DPTZ") || MobileIconArr[i].equals("iDPTZ")) {
							tmpArr[len] = 2009;
							len++;
						}

						else if (MobileIconArr[i].equals("ePTZ")) {
							tmpArr[len] = 2020;
							len++;
						}

						else if (MobileIconArr[i].equals("Privacy") && liveOO.SuperFlag) {
							// Privacy is shown only to supervisors, and it also sets myPrivacy.
							tmpArr[len] = 2021;
							len++;
							liveOO.myPrivacy = true;
						}

						else if (MobileIconArr[i].equals("HA")) {
							tmpArr[len] = 2024;
							len++;
						}

						else if (MobileIconArr[i].equals("AutoMove") && !liveOO.GuestFlag) {
							tmpArr[len] = 2027;
							len++;
						}

						else {
							LOG(TypeDefine.LL.W, "UnUsed MobileIcon => " + MobileIconArr[i]);
						}
					}

					// Copies exactly len ids, so BBarBtnDispArr never contains unused zero entries
					// from tmpArr.
					liveOO.BBarBtnDispArr = new int[len];
					for (int i = 0; i < liveOO.BBarBtnDispArr.length; i++) {
						liveOO.BBarBtnDispArr[i] = tmpArr[i];
					}

					// The intensity range defaults to Enhance 5, Max 10 and Min 1 when the keys
					// are missing. A non-numeric value throws into the catch below, after
					// BBarBtnDispArr has already been set.
					if (liveOO.myIRIntensity) {
						String myIRIntensityEnhance = PelmetraLib.getCgiValWithDefault(strResult,
								"Capability.IRIntensity.Enhance=", "5");
						liveOO.IRIntensityEnhance = Integer.parseInt(myIRIntensityEnhance, 10);

						String myIRIntensityMax = PelmetraLib.getCgiValWithDefault(strResult,
								"Capability.IRIntensity.Max=", "10");
						liveOO.IRIntensityMax = Integer.parseInt(myIRIntensityMax, 10);

						String myIRIntensityMin = PelmetraLib.getCgiValWithDefault(strResult,
								"Capability.IRIntensity.Min=", "1");
						liveOO.IRIntensityMin = Integer.parseInt(myIRIntensityMin, 10);
					}

				} catch (Exception ex) {
					LOG(TypeDefine.LL.E, "MobileIcon => " + ex.toString());
					ex.printStackTrace();
				}
			}

			// Every DVR can go to presets 1 to 6 right away. For other devices these flags change
			// only when SetPtzCmdTask stores a preset.
			if (liveOO.IsDVR) {
				liveOO.CanGoPreset1 = true;
				liveOO.CanGoPreset2 = true;
				liveOO.CanGoPreset3 = true;
				liveOO.CanGoPreset4 = true;
				liveOO.CanGoPreset5 = true;
				liveOO.CanGoPreset6 = true;
			}

			// This is the normal end of a CGI login: status 0 with the filled LiveOO, then the
			// lock is released.
			cb._setTask(deviceId, liveOO, 0);
			CGI_LOCK = false;
		}
	}

	// == EZum CGI ==
	public void SetEZumTask(int devId, String cmd) {
		// The device id travels as a string because the task's parameters are Strings. cmd is
		// appended unchanged to the ezum query.
		PelmetraLib.executeAsyncTask(new SetEZumCGITask(), devId + "", cmd);
	}

	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... cmd) {
			try {
				// The LiveOO is fetched at execution time by id, so the request uses that device's
				// current URI and credentials.
				int deviceId = Integer.parseInt(cmd[0]);
				LiveOO live = cb.getLiveOO(deviceId);

				String uriAPI = "http://" + live.URI
						+ "/cgi-bin/supervisor/DVR.cgi?action=ezum&" + cmd[1];

				LOG(TypeDefine.LL.V, "uriAPI=" + uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception ex) {}
			return null;
		}

		/**
		 * The EZum response is only logged, and no state changes either way.
		 */
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult=" + strResult);
		}
	}

	public void SetPtzButtonTask(int devId, int id, int value) {
		LOG(TypeDefine.LL.V, "SetPtzButtonTask(" + devId + ", " + id + ", " + value + ")");

		// Maps a button id to its task. value is used only by the tasks that take two parameters,
		// and ids not listed here are ignored. For 9999, value is the PTZ command id passed to
		// SetPtzCmdTask.
		switch (id) {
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
			PelmetraLib.executeAsyncTask(new SetAlarmOutTask(), devId, value);
			break;

		case 2022:
			PelmetraLib.executeAsyncTask(new SetRecordTask(), devId, value);
			break;

		case 2023:
			PelmetraLib.executeAsyncTask(new SetShutterLevelTask(), devId, value);
			break;

		case 9993:
			PelmetraLib.executeAsyncTask(new SetLedLevelTask(), devId, value);
			break;

		case 9994:
			PelmetraLib.executeAsyncTask(new GetLedLevelTask(), devId);
			break;

		case 9995:
			PelmetraLib.executeAsyncTask(new SetIRIntensityTask(), devId, value);
			break;

		case 9996:
			PelmetraLib.executeAsyncTask(new GetIRIntensityTask(), devId);
			break;

		case 9997:
			PelmetraLib.executeAsyncTask(new GetShutterLevelTask(), devId);
			break;

		case 9998:
			PelmetraLib.executeAsyncTask(new SetHotPointTask(), devId, value);
			break;

		case 9999:
			PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), devId, value);
			break;

		default:
			break;
		}

	}

	// == quick ptz ==

	Handler stopCmdHandler = new Handler() {
		// The message's what field carries the device id, and a PTZ_STOP command is sent for that
		// device. Posting through this handler moves the stop request from the sleeping timer
		// thread back onto the handler's thread.
		@Override
		public void handleMessage(Message msg) {
			PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), msg.what, PelmetraLib.PTZ_STOP);
			super.handleMessage(msg);
		}
	};

	/**
	 * Schedules two stop commands for hybrid PTZ moves, the first 50 ms after the call and the
	 * second 1250 ms after the call.
	 */
	private void runStopCmdHybridPtz(final int devId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
					stopCmdHandler.sendEmptyMessage(devId);

					Thread.sleep(1200);
					stopCmdHandler.sendEmptyMessage(devId);// double check!

				} catch (Exception e) {}
			}
		}).start();
	}

	/**
	 * Schedules two stop commands for serial protocols, the first at 800 ms and the second 2800 ms
	 * after the call. The repeat stops the camera if the first stop is lost.
	 */
	private void runStopPelcoCmdQuick(final int devId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
					stopCmdHandler.sendEmptyMessage(devId);

					Thread.sleep(2000);
					stopCmdHandler.sendEmptyMessage(devId);// double check!
				} catch (Exception e) {}
			}
		}).start();
	}

	/**
	 * Chooses the ePTZ source name. The named HighResolution values, or an IP camera using
	 * profiles, give "VGA" when getFlag(2) is true and "QVGA" otherwise. Any other resolution
	 * gives "MOBILE".
	 */
	private String getEPTZSource(LiveOO live) {
		String ePTZSource = live.HighResolution;

		LOG(TypeDefine.LL.D, "getEPTZSource() o.HighResolution=" + live.HighResolution);

		if (ePTZSource.equals("Live")
				|| ePTZSource.equals("Record")
				|| ePTZSource.equals("VGA")
				|| ePTZSource.equals("HD720P")
				|| ePTZSource.equals("HD1080P")
				|| (live.IsIPCam && live.IsIpcamProfile))
			ePTZSource = cb.getFlag(2) ? "VGA"
					: "QVGA";
		else
			ePTZSource = "MOBILE";

		return ePTZSource;
	}

	/**
	 * Results are kept in fields because onPostExecute needs the command id, the LiveOO and any
	 * error text produced in doInBackground.
	 */
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {

		int CH = 0, cmdId = 0;
		String errStr = "";
		int errCode = 0;
		LiveOO live = null;

		protected String doInBackground(Integer... id) {
			try {
				live = cb.getLiveOO(id[0]);
				// CH is a 0-based array index. getChannelNo() is 1-based, and an NVR always uses
				// slot 0 because its arrays have a single entry.
				CH = live.IsNVR ? 0 : (cb.getChannelNo() - 1);
				cmdId = id[1];

				String uriAPI =
						"http://" + live.URI + "/cgi-bin/user/Serial.cgi?action=write";

				String myPelcoP = "NORMAL";
				int myDeviceId = 1;

				// IP cameras and GoNvr devices send to MASTER with protocol NORMAL and device id
				// 1. A GoNvr instead takes both values from slot CH of the per-channel arrays, and
				// any index or null problem is ignored and the defaults kept.
				if (live.IsIPCam || live.IsGoNvr) {
					if (live.IsGoNvr) { // PTZ via NVR
						try {
							myPelcoP = live.myDvrProtocol[CH];
							myDeviceId = live.myDvrDeviceId[CH];
						} catch (Exception e) {}

						if (myPelcoP == null)
							myPelcoP = "NORMAL";
					}

					// A video server takes the camera path but addresses the slave device on
					// channel 1.
					uriAPI = live.IsVideoServer ? (uriAPI + "&device=SLAVE&channel=1")
							: (uriAPI + "&device=MASTER");
					// The command string from getPtzCmdStr is followed by a URL-encoded space.
					uriAPI += "&data=" + PelmetraLib.getPtzCmdStr(cmdId, myDeviceId, myPelcoP) + "%20";

					// === add profile ===
					if (cb.getParent(4) > 0)
						live.IpcamProfileUse = cb.getParent(4);

					// A positive getParent(4) overwrites IpcamProfileUse on the shared LiveOO, so
					// later DPTZ and hot-point tasks use it too. A GoNvr gets the NVR redirect
					// path instead of a profile parameter.
					if (live.IsGoNvr) {
						uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());
					} else if (live.IsIpcamProfile) {
						uriAPI += "&profile=" + live.IpcamProfileUse;
					}

				} else {
					try {
						myPelcoP = live.myDvrProtocol[CH];
						myDeviceId = live.myDvrDeviceId[CH];

						// pref_turbo_step is shared library state. For a DCCS channel it is set to
						// "1" only while the command string is built, and restored right
						// afterwards.
						String pref_turbo_orig = PelmetraLib.pref_turbo_step;
						if (live.myDvrDCCS[CH])
							PelmetraLib.pref_turbo_step = "1";

						uriAPI += "&device=SLAVE&channel=" + (CH + 1) + "&data=";

						// On a DCCS channel, zoom-to-max sends a fixed data string with an
						// explicit protocol=P-D instead of a generated command.
						if (live.myDvrDCCS[CH] && cmdId == PelmetraLib.PTZ_ZOOM_MAX)
							uriAPI += "07%20FF%2000%2000%2007%2000%2058%205F%20&protocol=P-D";
						else if (live.IsHybrid && live.myDvrDCCS[CH] && cmdId >= PelmetraLib.PTZ_MOVE_LEFT_UP
								&& cmdId <= PelmetraLib.PTZ_MOVE_DOWN) {
							// Hybrid DCCS moves whose cmdId lies between PTZ_MOVE_LEFT_UP and
							// PTZ_MOVE_DOWN are encoded with the TVI protocol regardless of the
							// channel's stored protocol.
							uriAPI += PelmetraLib.getPtzCmdStr(cmdId, myDeviceId, "TVI") + "%20";
						} else
							uriAPI += PelmetraLib.getPtzCmdStr(cmdId, myDeviceId, myPelcoP) + "%20";

						if (live.myDvrDCCS[CH]) {
							PelmetraLib.pref_turbo_step = pref_turbo_orig;
						}
					} catch (Exception e) {}
				}

				// === special case ===
				// serial protocols: append a stop command and schedule delayed stops
				try {
					// For these four serial protocols, S-E and S-T change the action from write to
					// bypass. P-D and P-P get a stop command in data2 unless the command is a
					// go-to of presets 1 to 6.
					if (myPelcoP.equals("P-D")
							|| myPelcoP.equals("P-P")
							|| myPelcoP.equals("S-E")
							|| myPelcoP.equals("S-T")) {
						if (myPelcoP.equals("S-E") || myPelcoP.equals("S-T")) {
							uriAPI = uriAPI.replace("action=write", "action=bypass");
						} else if (cmdId < PelmetraLib.PTZ_GOTO_PRESET1 || cmdId > PelmetraLib.PTZ_GOTO_PRESET6) {
							uriAPI += "&data2=" + PelmetraLib.getPtzCmdStr(PelmetraLib.PTZ_STOP, myDeviceId,
									myPelcoP);
						}

						// Continuous zoom, focus and single-axis moves also get the two delayed
						// stops from runStopPelcoCmdQuick. Diagonal moves are not in this list.
						if (cmdId == PelmetraLib.PTZ_ZOOM_IN || cmdId == PelmetraLib.PTZ_ZOOM_OUT
								|| cmdId == PelmetraLib.PTZ_FOCUS_NEAR || cmdId == PelmetraLib.PTZ_FOCUS_FAR
								|| cmdId == PelmetraLib.PTZ_MOVE_LEFT || cmdId == PelmetraLib.PTZ_MOVE_RIGHT
								|| cmdId == PelmetraLib.PTZ_MOVE_UP || cmdId == PelmetraLib.PTZ_MOVE_DOWN) {
							runStopPelcoCmdQuick(id[0]);
						}
					} else if (live.IsHybrid && !live.myDvrDCCS[CH] && (cmdId == PelmetraLib.PTZ_ZOOM_IN
							|| cmdId == PelmetraLib.PTZ_ZOOM_OUT || cmdId == PelmetraLib.PTZ_FOCUS_NEAR
							|| cmdId == PelmetraLib.PTZ_FOCUS_FAR || cmdId == PelmetraLib.PTZ_MOVE_LEFT
							|| cmdId == PelmetraLib.PTZ_MOVE_RIGHT || cmdId == PelmetraLib.PTZ_MOVE_UP
							|| cmdId == PelmetraLib.PTZ_MOVE_DOWN)) {
						// Hybrid non-DCCS channels rely only on the timed stops and get no data2.
						// The device id is passed, so each stop task looks up the LiveOO and
						// channel again when it runs.
						runStopCmdHybridPtz(id[0]);
					}
				} catch (Exception e) {}

				// When getFlag(1) is true, the ePTZ source is appended to every PTZ command,
				// whatever the device type.
				if (cb.getFlag(1))
					uriAPI += "&eptz=" + getEPTZSource(live);

				LOG(TypeDefine.LL.D, "o.IsGoNvr=" + live.IsGoNvr + ", o.IsDVR=" + live.IsDVR
						+ ", protocol=" + myPelcoP);

				LOG(TypeDefine.LL.D, "SetPtzCmdTask cmdId=" + cmdId + ", uriAPI=" + uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				// A non-200 response records its status code and reason, and an exception records
				// its message. Both end in "FAILED", which onPostExecute turns into a toast.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				} else {
					errCode = httpResponse.getStatusLine().getStatusCode();
					errStr = httpResponse.getStatusLine().getReasonPhrase();
				}
			} catch (Exception ex) {
				errStr = "HTTP Error: " + ex.getMessage();
				ex.printStackTrace();
			}
			return "FAILED";
		}

		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "SetPtzCmdTask strResult=" + strResult);

			// HTTP 403 shows a localized message instead of the server's reason phrase. A
			// successful set of presets 1 to 6 shows a confirmation and enables the matching
			// CanGoPreset flag. For example, PTZ_SET_PRESET3 sets CanGoPreset3.
			if (strResult.equals("FAILED"))
			{
				// 403
				if (errCode == 403)
					errStr = mContext.getString(R.string.errHttp403);
				PelmetraLib.showToast(mContext, errStr, live);
			} else if (!PelmetraLib.isErr(mContext, strResult) && cmdId >= PelmetraLib.PTZ_SET_PRESET1
					&& cmdId <= PelmetraLib.PTZ_SET_PRESET6) // set preset flag
			{
				PelmetraLib.showToast(mContext, R.string.setPresetOk);
				if (cmdId == PelmetraLib.PTZ_SET_PRESET1)
					live.CanGoPreset1 = true;
				else if (cmdId == PelmetraLib.PTZ_SET_PRESET2)
					live.CanGoPreset2 = true;
				else if (cmdId == PelmetraLib.PTZ_SET_PRESET3)
					live.CanGoPreset3 = true;
				else if (cmdId == PelmetraLib.PTZ_SET_PRESET4)
					live.CanGoPreset4 = true;
				else if (cmdId == PelmetraLib.PTZ_SET_PRESET5)
					live.CanGoPreset5 = true;
				else if (cmdId == PelmetraLib.PTZ_SET_PRESET6)
					live.CanGoPreset6 = true;
			}
		}
	}

	//
	// BBarBtnDPTZ
	//
	private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * CH holds the callback's 1-based channel number, used for the NVR redirect path.
		 */
		int CH = 1;
		LiveOO live = null;

		protected String doInBackground(Integer... id) {
			live = cb.getLiveOO(id[0]);

			CH = cb.getChannelNo();
			// The value sent is the LiveOO's current myPtzDPTZOn.
			String strDPTZ = live.myPtzDPTZOn ? "ON" : "OFF";

			String uriAPI = "http://" + live.URI + "/cgi-bin/";
			// Only IP cameras and GoNvr devices get a Config.cgi set. A profile-based camera sets
			// DPTZ on its active profile rather than on Camera.DPTZ.
			if (live.IsIPCam || live.IsGoNvr) {
				uriAPI += "user/Config.cgi?action=set";

				if (cb.getParent(4) > 0)
					live.IpcamProfileUse = cb.getParent(4);

				if (live.IsIpcamProfile)
					uriAPI += "&Media.Profiles.Profile" + live.IpcamProfileUse + ".DPTZ=" + strDPTZ;
				else
					uriAPI += "&Camera.DPTZ=" + strDPTZ;

				if (live.IsGoNvr) // DPTZ via NVR
					uriAPI += PelmetraLib.getNvrRedirectPath(live, CH);
				else if (live.IsIpcamProfile)
					uriAPI += "&profile=" + live.IpcamProfileUse;

			}

			LOG(TypeDefine.LL.V, "SetDPTZTask -> " + uriAPI);

			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception ex) {}
			return null;
		}

		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult = " + strResult);

			// On a null or error response the stored myPtzDPTZOn is inverted, and getFlag(3) is
			// called with its return value ignored.
			if (strResult == null || PelmetraLib.isErr(mContext, strResult)) {
				live.myPtzDPTZOn = !live.myPtzDPTZOn;
				cb.getFlag(3);
			}
		}
	}

	//
	// BBarBtnFaceDetect
	//
	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * arg[1] equal to 1 enables face detection, and any other value disables it. The response
		 * is not checked.
		 */
		protected String doInBackground(Integer... arg) {
			try {
				LiveOO live = cb.getLiveOO(arg[0]);
				String cmd = arg[1] == 1 ? "ENABLE" : "DISABLE";
				String uriAPI =
						"http://" + live.URI + "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled=" + cmd;

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				LOG(TypeDefine.LL.V, "GetFaceDetectTask " + uriAPI);

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception ex) {}
			return null;
		}

		protected void onPostExecute(String strResult) {}
	}

	/**
	 * Reads the camera's FaceDetect settings, then starts SetFaceDetectTask with the opposite
	 * state. This task is how the face-detect button (2014) toggles the setting.
	 */
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO live = null;

		@Override
		protected String doInBackground(Integer... arg) {
			try {
				devId = arg[0];
				live = cb.getLiveOO(devId);

				String uriAPI = "http://" + live.URI
						+ "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				LOG(TypeDefine.LL.V, "GetFaceDetectTask " + uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception ex) {}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			// A failed read ends here without sending any change.
			if (strResult == null)
				return;
			else if (!PelmetraLib.isErr(mContext, strResult)) {
				strResult = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=");
				// Any value other than ENABLE, including a missing key, counts as disabled, so the
				// next state sent is ENABLE. For example, "FaceDetect.Enabled=DISABLE" sends 1.
				boolean myFaceDetectEn = !strResult.equals("ENABLE");

				LOG(TypeDefine.LL.V, "FaceDetectEn=" + (myFaceDetectEn ? 1 : 0));
				PelmetraLib.executeAsyncTask(new SetFaceDetectTask(), devId, myFaceDetectEn ? 1 : 0);

				// Turning face detection on also turns local DPTZ off when the camera has DPTZ and
				// it is on, and getFlag(3) is called afterwards.
				if (myFaceDetectEn && live.myPtzDPTZ && live.myPtzDPTZOn) { // close DPTZ
					live.myPtzDPTZOn = false;
					cb.getFlag(3);
				}
			}
		}
	}

	//
	// BBarBtnIR
	//
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * chId follows the same 0-based rule as SetPtzCmdTask: slot 0 for NVRs, and the channel
		 * number minus 1 otherwise.
		 */
		int chId = 0;
		LiveOO live = null;

		protected String doInBackground(Integer... id) {
			try {
				live = cb.getLiveOO(id[0]);
				chId = live.IsNVR ? 0 : (cb.getChannelNo() - 1);

				// The value sent is chosen from the stored IR state: "0" when myPtzIRControlOn is
				// true, "2" when it is false.
				String strIR = live.myPtzIRControlOn[chId] ? "0" : "2";

				String uriAPI = "http://" + live.URI + "/cgi-bin/";
				// for ipcam
				if (live.IsIPCam || live.IsGoNvr) {
					uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value=" + strIR;
					if (live.IsGoNvr)
						uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				} else { // for dvr
					// DVRs set IR control through the avk command, using the callback's 1-based
					// channel number.
					uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel="
							+ cb.getChannelNo() + "&name=IRControl&value=" + strIR;
				}

				LOG(TypeDefine.LL.V, "uriAPI=" + uriAPI);

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception ex) {}
			return null;
		}

		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult=" + strResult);

			if (strResult == null || PelmetraLib.isErr(mContext, strResult)) {
				// On a null or error response the stored IR state for that channel is inverted.
				live.myPtzIRControlOn[chId] = !live.myPtzIRControlOn[chId];
			}
		}
	}

	//
	// BBarBtnRecord
	//
	private class SetRecordTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... cmd) {
			try {
				int deviceId = cmd[0];
				LiveOO live = cb.getLiveOO(deviceId);
				// Recording is always sent as enabled. cmd[1] equal to 1 switches manual recording
				// ON, and any other value switches it OFF. The response is not used.
				String uriAPI = "http://" + live.URI + "/cgi-bin/user/Config.cgi?action=set"
						+ "&Camera.Record.Enable=ON" + "&Camera.Record.Manual.Enable="
						+ (cmd[1] == 1 ? "ON" : "OFF");

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception ex) {}
			return null;
		}

		protected void onPostExecute(String strResult) {

		}
	}

	//
	// BBarBtnAlarmOut
	//
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String> {
		LiveOO live = null;

		protected String doInBackground(Integer... cmd) {
			int deviceId = cmd[0];
			live = cb.getLiveOO(deviceId);

			String uriAPI = "http://" + live.URI + "/cgi-bin/user/IO.cgi?"
					+ "action=set&command=output&number=1&value=" + cmd[1];

			// The DVR-only extras are the 1-based channel and the shared alarm-out duration
			// preference. GoNvr devices are excluded from them even when IsDVR is set.
			if (live.IsDVR && !live.IsGoNvr) // for dvr only
				uriAPI += "&ch=" + cb.getChannelNo() + "&duration=" + PelmetraLib.pref_alarmout_duration;

			if (live.IsGoNvr)
				uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception ex) {}
			return null;
		}

		protected void onPostExecute(String strResult) {
			if (strResult == null || PelmetraLib.isErr(mContext, strResult)) {
				// On a null or error response the stored alarm-out state is inverted.
				live.myAlarmOutOn = !live.myAlarmOutOn;
			}
		}
	}

	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... cmd) {
			try {
				LiveOO live = cb.getLiveOO(cmd[0]);
				int level = cmd[1];

				String uriAPI =
						"http://" + live.URI + "/cgi-bin/user/Serial.cgi?action=write";
				uriAPI += "&device=MASTER&data=" + PelmetraLib.getShutterCmdStr(level);

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				LOG(TypeDefine.LL.D, "SetShutterLevelTask, level=" + level + ", uriAPI=" + uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}

			} catch (Exception ex) {
			}

			return null;
		}

		// after execute
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult=" + strResult);

			// A response containing this marker shows a fixed alert dialog. Any other non-null
			// response is passed to isErr, whose return value is not used here.
			if (strResult != null && strResult.indexOf("-86\n") != -1) {
				PelmetraLib
						.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
			} else if (strResult != null) {
				PelmetraLib.isErr(mContext, strResult);
			}
		}
	}

	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		int errCode = 0;
		LiveOO live = null;

		protected String doInBackground(Integer... cmd) {
			int width = 0, height = 0;

			live = cb.getLiveOO(cmd[0]);

			// getParent(101) and (102) are sent as PointX and PointY, and getParent(103) by (104)
			// as the Resolution.
			width = cb.getParent(101);
			height = cb.getParent(102);

			String uriAPI = "http://" + live.URI + "/cgi-bin/user/";

			int devId = 0;
			// devId here is a 0-based channel index rather than a device id. NVRs use slot 0.
			if (!live.IsNVR)
				devId = cb.getChannelNo() - 1;

			if (live.IsIPCam || live.IsGoNvr) {
				// The info type is "eptz" only when this channel supports ePTZ and getFlag(1) is
				// true. Otherwise it is "coordinates".
				uriAPI += "PTZ.cgi?action=set&info="
						+ (live.myPtzEPTZ[devId] && cb.getFlag(1) ?
								"eptz" : "coordinates");
				uriAPI += "&PointX=" + width + "&PointY=" + height;
				uriAPI += "&Resolution=" + cb.getParent(103) + "x" + cb.getParent(104);

				// cmd[1] equal to 1 with DPTZ available and switched on asks for a zoom-to-max
				// preset.
				if (cmd[1] == 1 && live.myPtzDPTZ && live.myPtzDPTZOn)
					uriAPI += "&preset_type=zoom_max";

				// The ePTZ case also adds ROI and the source from getEPTZSource. A GoNvr gets a
				// second Resolution parameter.
				if (live.myPtzEPTZ[devId] && cb.getFlag(1)) {
					uriAPI += "&ROI=1&eptz=" + getEPTZSource(live);
					uriAPI += live.IsGoNvr ? "&Resolution=ROI_MOBILE" : "";
				}

				if (cb.getParent(4) > 0)
					live.IpcamProfileUse = cb.getParent(4);
				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());
				if (live.IsIpcamProfile)
					uriAPI += "&Profile=" + live.IpcamProfileUse;

			} else { // for DVR
				// DVRs send the point as a serial command on the 1-based channel.
				// getDvrPtzHotPointStr encodes the point, the resolution and the channel's device
				// id.
				uriAPI += "Serial.cgi?action=write&device=SLAVE&channel=" + cb.getChannelNo()
						+ "&data=";
				uriAPI += PelmetraLib.getDvrPtzHotPointStr(width, height, cb.getParent(103),
						cb.getParent(104), live.myDvrDeviceId[devId]);
			}

			LOG(TypeDefine.LL.E, "SetHotPointTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				} else {
					errCode = httpResponse.getStatusLine().getStatusCode();
					errStr = httpResponse.getStatusLine().getReasonPhrase();
				}

			} catch (Exception ex) {
				errStr = ex.getMessage();
			}

			return "FAILED";
		}

		// after execute
		protected void onPostExecute(String strResult) {
			// Failure handling matches SetPtzCmdTask: HTTP 403 shows the localized text, and any
			// other failure shows the stored status reason or exception message.
			if (strResult.equals("FAILED")) {
				// 403
				if (errCode == 403)
					errStr = mContext.getString(R.string.errHttp403);

				PelmetraLib.showToast(mContext, errStr, live);
			} else if (!PelmetraLib.isErr(mContext, strResult)) {}
		}
	}

	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... cmd) {
			try {
				LiveOO live = cb.getLiveOO(cmd[0]);

				String uriAPI = "http://" + live.URI + "/cgi-bin/nobody/Status.cgi?action=get";

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				LOG(TypeDefine.LL.D, "GetShutterLevelTask uriAPI=" + uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}

			} catch (Exception ex) {
			}

			return null;
		}

		// after execute
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "GetShutterLevelTask => " + strResult);

			// Only a non-empty ShutterLevel value is forwarded to setParent(201).
			if (strResult != null) {
				strResult = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
				if (!strResult.equals("")) {
					cb.setParent(201, strResult);
				}
			}
		}
	}

	private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		LiveOO live = null;

		protected String doInBackground(Integer... cmd) {
			try {
				live = cb.getLiveOO(cmd[0]);

				String uriAPI = "http://" + live.URI + "/cgi-bin/nobody/Status.cgi?action=get";

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}

			} catch (Exception ex) {
			}

			return null;
		}

		// after execute
		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				String myIRIntensity = PelmetraLib.getCgiVal(strResult, "IRIntensity=");

				if (!myIRIntensity.equals("")) {
					try {
						String myIRControlOn = PelmetraLib.getCgiVal(strResult, "IRControl=");
						// When IRControl is OFF, the stored intensity becomes 0, yet
						// setParent(202) still receives the device's intensity text. A non-numeric
						// intensity skips both steps.
						live.IRIntensityValue =
								myIRControlOn.equals("OFF") ? 0 : Integer.parseInt(myIRIntensity, 10);

						cb.setParent(202, myIRIntensity);
					} catch (Exception ex) {}
				}
			}
		}
	}

	private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		LiveOO live = null;
		int devId = 0, level = 0;

		protected String doInBackground(Integer... cmd) {
			try {
				devId = cmd[0];
				live = cb.getLiveOO(devId);
				level = cmd[1];

				String cmdIR = "Camera.General.IRIntensity.Value=";
				String cmdIRControl = "Camera.General.IRControl.Value=";

				String uriAPI = "http://" + live.URI + "/cgi-bin/user/Config.cgi?action=set";
				// Level 0 sends only IRControl=2. Any other level sends IRControl=0 followed by
				// the intensity. For example, level 7 appends
				// "&Camera.General.IRControl.Value=0&Camera.General.IRIntensity.Value=7".
				if (level == 0)
					uriAPI += "&" + cmdIRControl + "2";
				else
					uriAPI += "&" + cmdIRControl + "0" + "&" + cmdIR + level;

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				LOG(TypeDefine.LL.V, "level=" + level + ", uriAPI=" + uriAPI);

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}

			} catch (Exception ex) {
			}

			return null;
		}

		// after execute
		protected void onPostExecute(String strResult) {
			if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
				live.IRIntensityValue = level;
				try {
					// Success stores the level and sets the current channel's IR flag to true for
					// every level except 0. An index outside the array, as can happen with
					// one-slot NVR arrays, is caught and ignored.
					live.myPtzIRControlOn[cb.getChannelNo() - 1] = level == 0 ? false : true;
				} catch (Exception ex) {}

				cb.setParent(202, level + "");
			}
		}
	}

	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		LiveOO live = null;

		protected String doInBackground(Integer... cmd) {
			try {
				live = cb.getLiveOO(cmd[0]);
				int level = cmd[1];

				String uriAPI =
						"http://" + live.URI + "/cgi-bin/user/Serial.cgi?action=write";
				uriAPI += "&device=MASTER&data=" + PelmetraLib.getLedCmdStr(level);

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				LOG("level=" + level + ", uriAPI=" + uriAPI);

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}

			} catch (Exception ex) {
			}

			return null;
		}

		// after execute
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.V, "SetLedLevelTask => " + strResult);

			// The LED response is handled the same way as the shutter response: the marker shows
			// the alert, and anything else goes to isErr.
			if (strResult != null && strResult.indexOf("-86\n") != -1) {
				PelmetraLib
						.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
			} else if (strResult != null) {
				PelmetraLib.isErr(mContext, strResult);
			}
		}
	}

	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		LiveOO live = null;

		protected String doInBackground(Integer... cmd) {
			try {
				live = cb.getLiveOO(cmd[0]);

				String uriAPI = "http://" + live.URI + "/cgi-bin/nobody/Status.cgi?action=get";

				if (live.IsGoNvr)
					uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}

			} catch (Exception ex) {
			}

			return null;
		}

		// after execute
		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				// Only a non-empty LEDLevel value is forwarded to setParent(203).
				strResult = PelmetraLib.getCgiVal(strResult, "LEDLevel=");

				if (!strResult.equals("")) {
					cb.setParent(203, strResult);
				}
			}
		}
	}

	//
	// DvrCapabilityTask
	//
	public void GetDvrCapability(int devId) {
		PelmetraLib.executeAsyncTask(new DvrCapabilityTask(), devId);
	}

	class DvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0, ch = 1;
		LiveOO live = null;

		protected String doInBackground(Integer... cmd) {
			try {
				devId = cmd[0];

				live = cb.getLiveOO(devId);
				// initNvrParams runs on the background thread before the request is made. It swaps
				// the per-channel DVR arrays for single-slot ones and clears the slot-0 PTZ flags.
				// myEZum and myEZumOrg keep the sizes that CapabilityTask gave them.
				live = initNvrParams(live);

				// === My Channel ===
				ch = cb.getChannelNo();

				String uri =
						"http://" + live.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="
								+ ch + "&ezum=yes";

				LOG(TypeDefine.LL.V, "DvrCapabilityTask uri=" + uri);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);
				if (live.IsCloud) {
					httpGet.addHeader("CloudAccount",
							Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
				}

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception ex) {}

			return null;
		}

		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "DvrCapabilityTask strResult===>" + strResult + "<======");

			if (live == null)
				return;

			// ch is the callback's 1-based channel, so this channel's EZum string goes into index
			// ch-1 of both arrays. The result is reported as status 6.
			strResult = PelmetraLib.getEZumString(strResult, ch);
			live.myEZum[ch - 1] = live.myEZumOrg[ch - 1] = strResult;

			cb._setTask(devId, live, 6);
		}
	}

	//
	// NvrCapabilityTask
	//
	public void GetNvrCapability(int devId) {
		PelmetraLib.executeAsyncTask(new NvrCapabilityTask(), devId);
	}

	class NvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO live = null;

		protected String doInBackground(Integer... cmd) {
			try {
				devId = cmd[0];

				live = cb.getLiveOO(devId);
				// Asks the NVR for the capabilities of the device behind the callback's current
				// channel, using the same timeouts and headers as CapabilityTask.
				live = initNvrParams(live);

				String uri =
						"http://" + live.URI
								+ "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel="
								+ cb.getChannelNo();

				LOG(TypeDefine.LL.V, "NvrCapabilityTask uri=" + uri);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				if (live.IsCloud) {
					httpGet.addHeader("CloudAccount",
							Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
				}

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception ex) {}

			return null;
		}

		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "NvrCapabilityTask strResult===>" + strResult + "<======");

			// local var
			boolean SuperFlag = false;

			if (live == null)
				return;

			// An empty or failed response only clears the button bar. No status is reported and
			// GetNvrStatusTask is not started.
			if (strResult == null || strResult.equals("")) {
				live.BBarBtnDispArr = null;
			} else {
				strResult += "\n";

				try {
					String myLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
					// The supervisor check comes from this response's User-Level, not from the
					// LiveOO. It gates IR control, record and privacy for this channel.
					SuperFlag = PelmetraLib.IsSupervisor(myLevel);

					String myPTZ = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");

					// A video server reports its PTZ under the CH1 key instead of the plain one.
					if (live.IsVideoServer)
						myPTZ = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH1=");

					if (live.myDvrPtzFlag != null) {
						live.myDvrPtzFlag[0] = isPtzDevice(live, myPTZ, 0);

						LOG(TypeDefine.LL.V, "myDvrPtzFlag[0]=" + live.myDvrPtzFlag[0] + ", ptz=" + myPTZ);
					}

					String myPerip = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					LOG("Peripheral=" + myPerip);
					live.myPtzIRControl[0] = myPerip.indexOf("IRControl") != -1 && SuperFlag;

					String myFunc = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					live.myAlarmOut = myFunc.indexOf("AlarmOutManual") != -1 && !live.GuestFlag;
					// This match is looser than the one in CapabilityTask: any Function entry
					// containing "Record", such as "ManualRecord", enables slot 0.
					live.myRecord[0] = myFunc.indexOf("Record") != -1 && SuperFlag;

					String myCamera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
					live.mySlowShutter = myCamera.indexOf("SlowShutter") != -1 && !live.GuestFlag;

					live.myLED = myPerip.indexOf("LED") != -1 && !live.GuestFlag;
					// A GoNvr never offers the microphone, even when the channel has AudioOut.
					live.myMic = myPerip.indexOf("AudioOut") != -1 && !live.GuestFlag
							&& !live.IsGoNvr;
					live.AudioHelfDuplex = true;
				} catch (Exception ex) {
					LOG(TypeDefine.LL.E, "Capability parse error => " + ex.toString());
					ex.printStackTrace();
				}

				// ==================== Mobile Icon ====================
				String myMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
				if (myMobileIcon == null || myMobileIcon.equals("")) {
					live.BBarBtnDispArr = null;
				} else {
					try {
						LOG(TypeDefine.LL.V, "MobileIcon=" + myMobileIcon);

						if (myMobileIcon.indexOf("ShutterLevel") != -1) {
							myMobileIcon = myMobileIcon.replace(",S-", "");
							myMobileIcon = myMobileIcon.replace(",S+", "");
						}

						// These flags are reset before parsing so that values from a previously
						// viewed channel do not carry over. Unlike CapabilityTask, S-/S+ here are
						// not gated by slow shutter, and no ShutterLevel entry is added.
						live.SupportPreset = false;
						live.myIRIntensity = false;
						live.IsIpcamProfile = false;
						live.myQuickPtzOn = false;

						String MobileIconArr[] = myMobileIcon.split(",");
						int tmpArr[] = new int[MobileIconArr.length];
						int len = 0;
						for (int i = 0; i < MobileIconArr.length; i++) {
							if (MobileIconArr[i].equals("Record"))
							{
								tmpArr[len] = 2022;
								len++;
							}

							else if (MobileIconArr[i].equals("Preset")) {
								tmpArr[len] = 2012;
								len++;
								live.SupportPreset = !live.GuestFlag;
							}

							else if (MobileIconArr[i].equals("AutoPan"))
							{
								tmpArr[len] = 2013;
								len++;
							}

							else if (MobileIconArr[i].equals("Z-"))
							{
								tmpArr[len] = 2010;
								len++;
							}

							else if (MobileIconArr[i].equals("Z+")) {
								tmpArr[len] = 2011;
								len++;
							}

							else if (MobileIconArr[i].equals("LED")) {
								tmpArr[len] = 2005;
								len++;
							}

							else if (MobileIconArr[i].equals("IRControl")) {
								tmpArr[len] = 2004;
								len++;
							}

							else if (MobileIconArr[i].equals("IRIntensity")) {
								live.myIRIntensity = true;
								continue;
							}

							else if (MobileIconArr[i].equals("S-")) {
								tmpArr[len] = 2015;
								len++;
							}

							else if (MobileIconArr[i].equals("S+")) {
								tmpArr[len] = 2016;
								len++;
							}

							else if (MobileIconArr[i].equals("ShutterLevel")) {
								tmpArr[len] = 2023;
								len++;
							}

							else if (MobileIconArr[i].equals("AlarmOut")) {
								tmpArr[len] = 2019;
								len++;
							}

							else if (MobileIconArr[i].equals("FaceDetect")) {
								tmpArr[len] = 2014;
								len++;
							}

							else if (MobileIconArr[i].equals("VAFR")) {
								tmpArr[len] = 1999;
								len++;
							}

							else if (MobileIconArr[i].equals("SZ")) {
								tmpArr[len] = 2008;
								len++;
							}

							else if (MobileIconArr[i].equals("AutoTracking")) {
								tmpArr[len] = 2006;
								len++;
							}

							else if (MobileIconArr[i].equals("SZ_10")) {
								tmpArr[len] = 2007;
								len++;
							}

							else if (MobileIconArr[i].equals("FocusNear")) {
								tmpArr[len] = 2017;
								len++;
							}

							else if (MobileIconArr[i].equals("FocusFar")) {
								tmpArr[len] = 2018;
								len++;
							}

							else if (MobileIconArr[i].equals("FocusAssist")) {
								tmpArr[len] = 2025;
								len++;
							}

							else if (MobileIconArr[i].equals("DPTZ") || MobileIconArr[i].equals("iDPTZ")) {
								tmpArr[len] = 2009;
								len++;
								// iDPTZ also marks the channel as profile-based, which makes
								// GetNvrStatusTask read the per-profile DigitalPTZ key.
								if (MobileIconArr[i].equals("iDPTZ"))
									live.IsIpcamProfile = true;
							}

							else if (MobileIconArr[i].equals("ePTZ")) {
								tmpArr[len] = 2020;
								len++;
							}

							else if (MobileIconArr[i].equals("Privacy") && SuperFlag) {
								tmpArr[len] = 2021;
								len++;
								live.myPrivacy = true;
							}

							else if (MobileIconArr[i].equals("AutoMove") && !live.GuestFlag) {
								tmpArr[len] = 2027;
								len++;
							}

							else
								LOG(TypeDefine.LL.E, "Unknown MobileIcon => " + MobileIconArr[i]);
						}

						// As in CapabilityTask, only the recognised len ids are kept, and each one
						// is logged.
						live.BBarBtnDispArr = new int[len];
						for (int i = 0; i < len; i++) {
							live.BBarBtnDispArr[i] = tmpArr[i];
							LOG(TypeDefine.LL.I, "MobileIcon tmpArr[" + i + "] => " + tmpArr[i]);
						}

						if (live.myIRIntensity) {
							String myIRIntensityEnhance = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.IRIntensity.Enhance=", "5");
							live.IRIntensityEnhance = Integer.parseInt(myIRIntensityEnhance, 10);

							String myIRIntensityMax = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.IRIntensity.Max=", "10");
							live.IRIntensityMax = Integer.parseInt(myIRIntensityMax, 10);

							String myIRIntensityMin = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.IRIntensity.Min=", "1");
							live.IRIntensityMin = Integer.parseInt(myIRIntensityMin, 10);
						}

					} catch (Exception ex) {
						LOG(TypeDefine.LL.E, "MobileIcon => " + ex.toString());
						ex.printStackTrace();
					}
				}

				// Status 3 is reported before the status request starts. Status 4 follows later
				// from GetNvrStatusTask if that request succeeds.
				cb._setTask(devId, live, 3);

				// == get Status.cgi
				PelmetraLib.executeAsyncTask(new GetNvrStatusTask(), devId);
			}
		}
	}

	private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
		int devId = 0;
		LiveOO live = null;

		@Override
		protected String doInBackground(Integer... arg) {
			try {
				devId = arg[0];
				live = cb.getLiveOO(devId);

				String uriAPI = "http://" + live.URI + "/cgi-bin/nobody/Status.cgi?action=get";
				// The NVR redirect path is always appended here, so this task is meant for
				// channels reached through an NVR.
				uriAPI += PelmetraLib.getNvrRedirectPath(live, cb.getChannelNo());

				LOG(TypeDefine.LL.V, "GetNvrStatusTask of NVR uriAPI=>" + uriAPI);
				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic " + live.LoginAuth);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception ex) {}

			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.V, "GetNvrStatusTask strResult=>" + strResult + "<===");

			if (live == null)
				return;

			if (strResult != null && !(strResult.equals(""))) {
				try {
					String IrControl = PelmetraLib.getCgiVal(strResult, "IRControl=");
					live.myPtzIRControlOn[0] = IrControl.equals("AUTO");

					String AlarmOut = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
					live.myAlarmOutOn = AlarmOut.equals("ON");

					// DPTZ update
					String dptzKey = live.IsIpcamProfile ? ("DigitalPTZ_" + live.IpcamProfileUse + "=") : "DPTZ=";
					// The key depends on profile mode. For example, IsIpcamProfile with
					// IpcamProfileUse 2 reads "DigitalPTZ_2=", and otherwise "DPTZ=" is read. An
					// empty value leaves myPtzDPTZOn unchanged.
					String DPTZCgi = PelmetraLib.getCgiVal(strResult, dptzKey);
					if (!DPTZCgi.equals(""))
						live.myPtzDPTZOn = DPTZCgi.equals("ON") && !live.GuestFlag;

					cb._setTask(devId, live, 4);

					LOG(TypeDefine.LL.V, "o.myPtzDPTZOn = " + live.myPtzDPTZOn + ", Prefile="
							+ live.IsIpcamProfile + " Use=" + live.IpcamProfileUse);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else
				LOG(TypeDefine.LL.V, "GetNvrStatusTask strResult => empty !!");
		}
	}

	private boolean isPtzDevice(LiveOO o, String myPTZ, int CH) {
		// A null or empty capability string means no PTZ. Any other string returns true, even if
		// none of its comma-separated tokens is recognized.
		if (myPTZ == null || myPTZ.equals(""))
			return false;

		String ptzArr[] = myPTZ.split(",");
		for (int i = 0; i < ptzArr.length; i++) {
			if (ptzArr[i].equals("Pan")) {
				// Per-channel flags go to index CH, while the orgPtz fields are device-wide and
				// are only ever set to true here. For example, "Pan,Tilt,Preset" with CH 2 sets
				// myPtzPan[2], myPtzTilt[2], myPtzPreset[2], orgPtzPan and orgPtzTilt. Every array
				// must therefore already have more than CH entries.
				o.myPtzPan[CH] = true;
				o.orgPtzPan = true;
			}

			if (ptzArr[i].equals("Tilt")) {
				o.myPtzTilt[CH] = true;
				o.orgPtzTilt = true;
			}

			if (ptzArr[i].equals("Zoom")) {
				o.myPtzZoom[CH] = true;
				o.orgPtzZoom = true;
			}

			if (ptzArr[i].equals("Focus"))
				o.myPtzFocus[CH] = true;

			if (ptzArr[i].equals("AutoTracking"))
				o.myPtzAutoTrack[CH] = true;

			if (ptzArr[i].equals("Preset"))
				o.myPtzPreset[CH] = true;

			if (ptzArr[i].equals("AutoPan")) {
				o.myPtzAutoPan[CH] = true;
				o.orgAutoPan = true;
			}

			if (ptzArr[i].equals("SmartZoom"))
				o.myPtzSmartZoom[CH] = true;

			if (ptzArr[i].equals("SZ_10"))
				o.myPtzSmartZoom10[CH] = true;

			// DPTZ is a device-wide flag. On an IP camera it also enables zoom in slot 0, so the
			// zoom controls appear.
			if (ptzArr[i].equals("DPTZ") || ptzArr[i].equals("iDPTZ")) {
				o.myPtzDPTZ = true;
				if (o.IsIPCam)
					o.myPtzZoom[0] = true;
			}

			if (ptzArr[i].equals("ePTZ"))
				o.myPtzEPTZ[CH] = true;

			if (ptzArr[i].equals("AutoMove"))
				o.myDvrQuickPtz[CH] = true;
		}

		LOG(TypeDefine.LL.V, "o.myPtzAutoPan[" + CH + "]=" + o.myPtzAutoPan[CH]);
		return true;
	}

	private LiveOO initNvrParams(LiveOO o) {
		// These five arrays are replaced with single-slot arrays for the NVR channel view. The PTZ
		// arrays below are only cleared at index 0, so they must already exist from
		// CapabilityTask, otherwise the calling task's catch ends it with a null result.
		o.myDvrDevType = new String[1];
		o.myDvrPtzFlag = new boolean[1];
		o.myDvrDeviceId = new int[1];
		o.myDvrProtocol = new String[1];
		o.myDvrAlarmOut = new boolean[1];

		o.myPtzPan[0] = false;
		o.orgPtzPan = false;
		o.myPtzTilt[0] = false;
		o.orgPtzTilt = false;
		o.myPtzZoom[0] = false;
		o.orgPtzZoom = false;
		o.myPtzFocus[0] = false;
		o.myPtzAutoTrack[0] = false;
		o.myPtzPreset[0] = false;
		o.myPtzAutoPan[0] = false;
		o.orgAutoPan = false;
		o.myPtzSmartZoom[0] = false;
		o.myPtzSmartZoom10[0] = false;
		o.myPtzDPTZ = false;
		o.myPtzEPTZ[0] = false;

		return o;
	}

	private void failLoginCgi() {
		// Reports status 5 with a null LiveOO for the device remembered by GetLoginInfoTask, then
		// releases CGI_LOCK so another CGI login can start.
		cb._setTask(deviceId, null, 5);
		CGI_LOCK = false;
	}

	//
	//
	//
	public interface TaskCallback {
		/**
		 * Every task resolves its device through this method by id, so the returned object is
		 * shared and tasks change it directly.
		 */
		public LiveOO getLiveOO(int id);

		/**
		 * The returned channel number is used as 1-based. The tasks subtract 1 wherever they index
		 * per-channel arrays.
		 */
		public int getChannelNo();

		public int getChannelNo(int id);

		public int getParent(int id);

		public void setParent(int id, String value);

		public boolean getFlag(int id);

		/**
		 * Statuses sent from this class: 0 when a CGI login completes, 1 and 2 for NATT success
		 * and failure, 3 and 4 from the NVR capability and status tasks, 5 from failLoginCgi, and
		 * 6 from DvrCapabilityTask.
		 */
		public void _setTask(int deviceId, LiveOO o, int status);
	}
}
