/*
 * Runs one live-view session for its LiveViewMobile parent. It logs in to a camera, DVR or NVR
 * through CGI requests or a cached login, reads the login and capability replies into o, then
 * starts LiveJNILib streaming and turns each delivered frame into per-slot bitmaps and draw
 * messages for the parent. The usual chain is BeginLogin, the TryLogin poll, StartLogin,
 * ParseLogin, CapabilityTask, getCapOk, gotoLive, afterGotLoginInfo, continueCreate, initLiveLib
 * and LiveLoginTask; a cache hit jumps straight to continueCreate. Library callbacks and late task
 * results check LoginOkFlag and EverLoginOkFlag before acting. onDestroy ends the session either
 * locally or through LogoutLivecTask and LiveLogoutHandler.
 */
package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmetra.HwDecode.DecoderMediaCodec;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;
import android.content.DialogInterface;
import android.view.View;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.Button;
import java.util.Locale;
import android.graphics.BitmapFactory;
import android.view.inputmethod.InputMethodManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import android.view.SurfaceView;
import com.pelmetra.NATT.NATTJNILib;
import java.io.FileOutputStream;
import java.nio.Buffer;
import org.apache.http.HttpStatus;
import java.util.Arrays;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHeader;
import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Each instance serves one parent screen. Results mostly go back through the parent's public
 * fields, its own handlers, or setParentMessage, which posts a bare message code to
 * parent.myMessageHandler. The Handler fields below are built with the no-argument constructor, so
 * they bind to the Looper of the thread that constructs this object, and their messages run there.
 */
@SuppressWarnings("deprecation")
public class LiveViewMobile_Live implements TypeDefine {
	/**
	 * Set once by the constructor's cast. The context passed in must therefore be a
	 * LiveViewMobile, or construction throws ClassCastException before any other field is set from
	 * it.
	 */
	private LiveViewMobile parent;
	/**
	 * Replaced as a whole by getCacheInfo, getEzInfoViaNatt and StartLogin. Any reference to o
	 * taken before one of those points, including one handed to the parent, keeps the earlier
	 * object and does not see later changes.
	 */
	private LiveOO o = new LiveOO();
	/**
	 * Only CifTask writes this field. Each CIF request gets a new BasicHttpParams with no settings
	 * added, so that request uses the client's defaults.
	 */
	private HttpParams httpParameters;
	int tryFirstHD = 0;
	/**
	 * Filled by ShowOemLogo once a logo has been shown. afterGotLoginInfo hides it when it builds
	 * the full UI, and leaves it alone on the cached path.
	 */
	private ImageView ivOemLogo;
	/**
	 * Second comma field of the login reply's logo value. IsHaveLogoImage compares it with the
	 * text of check.sum, and DownloadLogoImageTask writes it into that file after a download.
	 */
	String oemChecksum;
	/**
	 * First comma field of the logo value. It is both the URL path requested from the device and
	 * the file name under the device's .logo folder, so CheckOemLogo rejects it when it resolves
	 * outside that folder.
	 */
	String oemLogoPath;
	/**
	 * Download path of the HA package, taken from HA.MainHtml.DownloadPath. DownloadZipTask
	 * shortens it to its last segment when it has more than two slash-separated parts, and
	 * UnZipTask then reads that shortened form to find the zip.
	 */
	private String HA_Path;
	/**
	 * Folder name under the device's ha directory. CheckHaFolderReady passes it through
	 * isInsideDir before building any path with it.
	 */
	private String HA_Version;
	/**
	 * One description per IP camera profile, built by CapabilityTask from format, resolution and
	 * quality. setNewProfile shows the entry for the chosen profile as a toast.
	 */
	private String[] IPCamProfileDescArr;
	/**
	 * Login reply kept while the default-account dialogs are open, so ParseLogin can resume from
	 * the same text once the user has answered.
	 */
	private String tmpResult;
	/**
	 * RTSP address built by initLiveLib and passed to mLiveLib.Login; the logout steps reuse it
	 * only in log lines.
	 */
	private String url;

	//------------------------------------------------------------------------------------
	// * LiveLib
	public LiveJNILib mLiveLib;
	/**
	 * Fetched on the first initDecoder call and then reused. One instance serves every slot, and
	 * each call passes the slot number.
	 */
	private DecoderJNILib mDecoder;	//for decoder used
	/**
	 * Only fetched when parent.HW_DECODE is on. initHwDecoder and both decode paths use it per
	 * slot, and deinitDecoderAll releases all of its slots at teardown.
	 */
	private DecoderMediaCodec mHwDecoder;	//HW
	/**
	 * Built in continueCreate, with callbacks that forward quick-PTZ gestures to parent UI methods
	 * or to new PTZ tasks.
	 */
	public LiveTouchQuickPTZ myQuickPTZ;
	/**
	 * Last callback code other than -7. It starts at 0xff, and LogoutLivecTask waits for up to two
	 * seconds for any code to arrive before it asks the library to log out; onDestroy also reads
	 * it to pick the logout path.
	 */
	public int mMsg = 0xff;
	/**
	 * Passed as the second argument of mLiveLib.Logout. Nothing in this class changes it from 0.
	 */
	public int ManualFreeFlag = 0;
	//------------------------------------------------------------------------------------
	// * Streaming Related
	public int[] LibBmpWidth = new int[36], LibBmpHeight = new int[36],
			LibBmpFormat = new int[36];
	/**
	 * Last camera info text reported to the parent. VideoStreamImage sends message 1006 whenever
	 * the text from the library differs from it.
	 */
	public String IPCamInfo = "";
	/**
	 * Resolution name saved by SaveCurrentResolution just before ePTZ switches an NVR channel to
	 * an ROI size. setEPTZ sends it back when ePTZ is turned off.
	 */
	private String NvrOrgResolution = "QVGA";
	/**
	 * Set once the over-buffer alert has been queued, so further overflow callbacks add no
	 * dialogs. setNewStreamType clears it again five seconds after a stream change.
	 */
	private boolean AlertOverBufferSize = false;
	/**
	 * Makes StartLogin send a cloud device through getEzInfoViaNatt only on its first 200 reply;
	 * later 200 replies go to ParseLogin.
	 */
	private boolean FirstTry = true;
    //Login
	private boolean GotAutoLogin = false;
	/**
	 * Set by a relogin code (-2) that arrives before any -9. LiveLoginTask then passes login
	 * protocol 2 instead of 0 on the next stream login.
	 */
	private boolean TryTcpLogin = false;
	/**
	 * Set in afterGotLoginInfo. Until then delayCheckOtherCgiTask keeps re-posting itself, and
	 * handlerdelayCheckOtherCgiTask waits 1.2 s between tries; once it is set the handler uses no
	 * delay.
	 */
	private boolean GotLoginInfo = false;
	// IPCAM Profiles
	private int IPCamDeviceId = 0;
	/**
	 * Upper bound on the channels GetPushByChannelTask reads. ParseLogin replaces it when
	 * PushNotify-MaxChannel parses as a number.
	 */
	private int PushNotifyMaxChannel = 36;
	/**
	 * True only while running from cached data adopted in getCacheInfo. If the stream login then
	 * fails, LiveLoginTask clears it and retries with a full login instead of closing the screen.
	 */
	private boolean QuickLogin = false;
	/**
	 * Set whenever cached login data has been adopted. It keeps afterGotLoginInfo from rebuilding
	 * the UI, stops ParseLogin from resetting CurrentCH, and hides the login dialog in BeginLogin.
	 */
	public boolean GotCacheLoginInfoFlag = false;
	/**
	 * Makes VideoStreamImage send message 1023 at most once, on the first frame after cached data
	 * was adopted.
	 */
	private boolean checkedGotCacheLoginInfoFlag = false;
	/**
	 * Becomes true with the first callback code above -8. Until then a relogin code (-2) is
	 * rewritten as a general error (-1).
	 */
	private boolean checkFirstMsgIsRelogin = false;
	/**
	 * Mirrors TryLogin.IsTrying() for the polling thread. BeginLogin sets it to true before each
	 * new attempt so that the new poll loop runs.
	 */
	private boolean TryLoginFlag = true;
	/**
	 * Ensures StartLogin runs once per attempt even though the polling thread keeps posting
	 * message 1 until it sees this flag set.
	 */
	private boolean TriedLoginFlag = false;
	/**
	 * Set for a PTZ-capable camera whose DeviceName contains FIXED. afterGotLoginInfo then clears
	 * IsCamPTZ before saving the cache, so PTZ buttons stay off on later cached starts too.
	 */
	private boolean needKeepCamFixed = false;
	/**
	 * Set when the default-account dialog is first opened. Later ParseLogin calls from this
	 * instance skip that prompt even when the login is still admin/admin.
	 */
	private boolean defaultUserPassChecked = false;
	/**
	 * Shared by StartLogin and NattLoginTask, so either path can start CloudGetDevAccTask on a
	 * 401, but only the first one to see it does.
	 */
	private boolean Cloud401TryFlag = true; //Only try one time
	/**
	 * Asks the capability step to start MachineTask. ParseLogin sets it when a channel count is
	 * missing or does not parse, and CapabilityTask sets it when the reply has no mobile format.
	 */
	private boolean TryMachineFlag = false;
	/**
	 * MachineTask reads this to continue with DeviceTask or gotoLive itself, instead of returning
	 * to getCapOk as it does when capability info did arrive.
	 */
	private boolean IsNoCapInfoFlag = false; // 無法取得CapInfo
	/**
	 * True when the login reply's Stream-Format is exactly MULTI. CapabilityTask offers face
	 * detection only while it is false.
	 */
	private boolean MultiStreamFlag = true;

	/**
	 * Passed as fromLogin by StartLogin and NattLoginTask, so logins from those entry points check
	 * for the default admin account.
	 */
	private boolean DEFAULT_ACC_SUPPORT = true;

    //Buddy
	private long BuddyRemainingTime = 0;
	/**
	 * True when the buddy time setting is 0. PollStreamingTask then skips the buddy countdown
	 * entirely.
	 */
	private boolean BuddyInfinityTime = false;
	/**
	 * Last remaining time read from LiveViewMobile.nattCurrentRemainingTime. PollStreamingTask
	 * counts the seconds since it last changed and subtracts them for display.
	 */
	private long tmpNattCurrentRemainingTime = 0;
	/**
	 * Text for cloud time left, rewritten once per second by PollStreamingTask through
	 * PelmetraLib.GetTimeStr.
	 */
	public String CloudRemainTime = "--:--";
	public String CloudRemainQuota = "--";
	public boolean showQuotaRunOutFlag = false;
	public boolean showUsingBuddyQuotaFlag = false;

	/**
	 * Starts true and is cleared inside checkOtherCgiTask. VideoStreamImage therefore triggers the
	 * extra CGI step only from the first frame that gets through decoding.
	 */
	private boolean DoOtherCgiTaskFlag = true;
	/**
	 * Set when the library reports code 0 or -1, and cleared just before each stream login in
	 * LiveLoginTask.
	 */
	public boolean HasLoginResponse = false;
	/**
	 * Debug switch. When true, each independent-mode frame is appended raw to HomeSysVideo/ff
	 * before decoding.
	 */
	private boolean TestDecodeSaveFile = false;

    /**
     * Indexed by devid, so devid must stay below 36.
     */
	private boolean[] DecoderInit = new boolean[36];
	/**
	 * Per slot, false until the first resize. __ResizeImage deinitialises the software decoder
	 * only on later resizes, since the first one has nothing to release.
	 */
	private boolean[] DecoderNvrNotFirstTime = new boolean[36];
    /**
     * One slot per tile. 36 is the largest channel count handled by the layouts below.
     */
	private boolean[] WaitForIFrame = new boolean[36];			//wait for I-Frame when switching channel
	private int[] DecodeSkipCnt = new int[36];				//frames to skip while waiting for I-Frame

	// for audio playback and recording
	private static final int AUDIO_QUEUE_SIZE = 10;
  //Speaker
	//------------------------------------------------------------------------------------
	// * Audio
	public boolean AudioMuteOn = false, AudioMuteForce = false;
  //Microphone
	private boolean MicrophoneOn = false, MicrophoneSending = false;
	/**
	 * Created in initLiveLib only when audio is wanted and the device reports audio channels. Both
	 * teardown paths release it.
	 */
	private LiveAudio mLiveAudio;
	/**
	 * Non-null while a two-way audio thread runs. setMicrophone stops and drops it before any
	 * change, and teardown does the same.
	 */
	private LiveMicrophone liveMicrophone;	//for 2-way audio used
	/**
	 * Next ring slot AudioStream fills. A slot is filled only when it is null, so an unplayed
	 * packet is never overwritten.
	 */
	private int audio_add_index = 0;
	/**
	 * Next ring slot handlerLiveAudio plays.
	 */
	private int audio_get_index = 0;
	/**
	 * Slot played by the previous message, freed when the next packet starts playing. -1 means
	 * nothing has played yet.
	 */
	private int audio_old_index = -1;
	/**
	 * This is a ring of 10 audio packets filled at audio_add_index.
	 */
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	/**
	 * True once LiveAudio has started. Teardown clears it, which stops both queuing in AudioStream
	 * and playback in handlerLiveAudio.
	 */
	private boolean PlayAudioFlag = false;
	private static boolean MicrophoneDesc = true;

	/**
	 * Per tile, a snapshot still waiting for that tile's next frame. setSnapshotBmp sets it for
	 * every tile on the page.
	 */
	private boolean[] snapshot_nvr_flag = new boolean[36];
	/**
	 * Snapshot request for the single-channel view. It stays set until a frame is available to
	 * save, so in hardware mode it waits for the next I-frame.
	 */
	private boolean snapshot_single_flag = false;

	/**
	 * Reset by initLiveLib. The first login-OK callback after that notifies the parent and starts
	 * PollStreamingTask; later 0 codes do neither.
	 */
	private boolean FirstLoginFlag = true;
	/**
	 * True until the first frame passes the early checks. That frame also sets the audio channel
	 * and, for dependent DVRs, tells the parent with 1021.
	 */
	private boolean FirstDrawFlag = true;

	// 登入完成旗標
	public boolean LoginOkFlag = false;		//IPCam/NVR/DVR is Login OK???
	/**
	 * Set when ParseLogin finds a MAC that differs from the cached one. onDestroy then logs out
	 * through the task path even though no stream session is up.
	 */
	public boolean ReLoginFlag = false;
    // 真的曾經登入成功過，即使後來斷線了
	// 曾經登入完成
	private boolean EverLoginOkFlag = false;		//IPCam/NVR/DVR has ever logged in OK
	/**
	 * Set by the local teardown in onDestroy or by LiveLogoutHandler. While it is true initLiveLib
	 * returns at once, so nothing restarts after teardown.
	 */
	private boolean LogoutOkFlag = false;

	/**
	 * Set by BeginLogin on the direct login path. gotoLive787 shows its notice only while it is
	 * true.
	 */
	private boolean IsALive = true;
	/**
	 * Product-ID-Minor from ParseLogin, or the Product-ID from Login787Task. The PID-based model
	 * checks throughout the class read it.
	 */
	private String myPID = ""; // PID

	/**
	 * Seconds left of the account lifetime. PollStreamingTask loads it from o.LifeTime on the
	 * first tick and counts it down once per second.
	 */
	private int LifeTimeSeconds = 0; // 壽命計數
	/**
	 * When true, PollStreamingTask stops counting down the ad display time.
	 */
	public boolean IsShowADTimeout = false;

	// NATT
	private int iRelayLocal = 0;
	private int iRelayCamera = 0;
	/**
	 * String form of the relay states, used when rtpCHMode is 2.
	 */
	private String sRelayLocal = "";
	private String sRelayCamera = "";
	/**
	 * Static, so a retry request set elsewhere survives until CloseNattSocket reads it. That
	 * method restarts BeginLogin once and then clears it.
	 */
	public static boolean RetryNattRelay = false;

	/**
	 * Each task field keeps only the latest instance started. Starting another replaces the
	 * reference without cancelling the one already running.
	 */
	private AutoUpgradeTask autoUpgradeTask;
	private CapabilityTask capabilityTask;
	private DvrCapabilityTask dvrCapabilityTask;
	private NvrCapabilityTask nvrCapabilityTask;
	private MachineTask machinetask;
	private Login787Task login787Task;
  //Async task
	private LiveLoginTask liveLoginTask;
	private LogoutLivecTask logoutLivecTask;
	private NattLoginTask nattLoginTask;
	private CloudGetDevAccTask cloudGetDevAccTask;

	private SetAlarmOutTask setAlarmOutTask;
	private SetIRControlTask setIRControlTask;
	private SetHotPointTask sethotpointtask;
	private SetDPTZTask setDPTZTask;
	private SetQualityTask setQualityTask;
	private SetDvrChTask setdvrchtask;
	private SetPtzCmdTask setptzcmdtask;

	private DownloadLogoImageTask downloadLogoImageTask;
	private DownloadZipTask downloadZipTask;
	private UnZipTask unZipTask;
	private SetFaceDetectTask setFaceDetectTask;
	private GetFaceDetectTask getFaceDetectTask;
	private UpdatePasswordTask updatePasswordTask;
	private AddNewAccTask addNewAccTask;
	private VerifyPasswordTask verifyPasswordTask;
	private DeleteAdminTask deleteAdminTask;
	private SetShutterLevelTask setShutterLevelTask;
	private SetLedLevelTask setLedLevelTask;
	private SetRecordTask setRecordTask;

	private DeviceTask deviceTask;
	private StatusTask statusTask;
	private CifTask ciftask; // GET CIF VIDEO
	private PollStreamingTask pollStreamingTask;
	private SetIRIntensityTask setIRIntensityTask;
	private GetLedLevelTask getLedLevelTask;
	private GetShutterLevelTask getShutterLevelTask;
	private GetIRIntensityTask getIRIntensityTask;
	private GetAccountListTask getAccountListTask;
	private GetChannelTitleTask getChannelTitleTask;
	private String nvrBoxFreeCh;	// free channels of an NVR box, until the screen is set up
	private GetNvrStatusTask getNvrStatusTask;
	private GetPresetTask getPresetTask;
	/**
	 * Runs on the Looper of the thread that built this object. Message 0 creates and starts a
	 * TryLogin; message 1 polls it and, the first time it has stopped trying, hands its response
	 * code to StartLogin.
	 */
	Handler tryLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // start Login
				LOG(LL.I, "tryLoginHandler new TryLogin()... URI="
						+ o.URI);
				LOG("TryLogin()... URI=" + o.URI);
				// The field is static, so a new login here replaces the TryLogin of any earlier
				// instance as well.
				mTryLogin = new TryLogin(parent, o);
				mTryLogin.StartTry();
				break;

			case 1:
				// The polling thread reads this flag, so clearing it here also ends that thread's
				// loop.
				TryLoginFlag = mTryLogin.IsTrying();
				// TriedLoginFlag is set before StartLogin so that the 1 messages still queued
				// behind this one find nothing to do.
				if (!TryLoginFlag && !TriedLoginFlag) {
					TriedLoginFlag = true;
					StartLogin(mTryLogin.GetResponseCode());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts delayCheckOtherCgiTask with no delay once login info is in, or 1.2 s later while it is
	 * still missing. The delay spaces out the retries that delayCheckOtherCgiTask makes by posting
	 * here again.
	 */
	private Handler handlerdelayCheckOtherCgiTask = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int delayMillis = GotLoginInfo ? 0 : 1200;
			// This inner Handler binds to the thread running handleMessage, which is the same
			// Looper as the outer handler.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					delayCheckOtherCgiTask();
				}
			}, delayMillis);
		}
	};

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

	/**
	 * Lets the library's buffer callback show its dialog through this handler's Looper instead of
	 * its own thread.
	 */
	private Handler handlerAlertOverBufferSize = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertOverBufferSize();
		}
	};

	/**
	 * Logout in two steps. Message 1 asks the library to log out. Any other value tears down
	 * decoders, audio, bitmaps and the library, then either closes the screen or closes the NATT
	 * socket first.
	 */
	Handler LiveLogoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LOG("mLiveLib.Logout() [" + url + "] mMsg=" + mMsg);
				if ((mLiveLib != null)) {
					// The first Logout argument is always 1 here; ManualFreeFlag is passed as the
					// second.
					mLiveLib.Logout(1, ManualFreeFlag);
				}

				LOG("mLiveLib.Logout() [" + url + "] OK");
				LOG(LL.W, "K111 => onDestroy() mMsg=" + mMsg);
			} else {
				// Cleared first so the stream callbacks, which all test LoginOkFlag at their
				// start, stop handling frames before the buffers and bitmaps below are dropped.
				LoginOkFlag = false;
				LOG(LL.W, "K222 => onDestroy() mMsg=" + mMsg);

				// Releases every slot's decoder; slots with a live recording running are stopped
				// first and released later through DecoderDeinitHandler.
				deinitDecoderAll();
				PlayAudioFlag = false;

				LOG("mLiveLib.Exit() [" + url + "] mMsg=" + mMsg);
				if (mLiveLib != null) {
					mLiveLib.Exit();
				}

				// After this, mLiveLib is null, so the null checks in onDestroy and in the layout
				// path of setDVRCH skip the library.
				mLiveLib = null;

				LOG("mLiveLib.Exit() OK");
				intBuffer = null;
				AudioByteBuf = null;
				AudioData = null;

				// Each bitmap is recycled before the array is dropped, so its pixel memory is
				// freed at once instead of waiting for collection.
				for (int i = 0; i < bitmapNVR.length; i++) {
					if (bitmapNVR[i] != null) {
						LOG(LL.V, "bitmapNVR[" + i + "].recycle();");
						bitmapNVR[i].recycle();
					}
				}
				bitmapNVR = null;
				if (mLiveAudio != null)
					mLiveAudio.release();

				if (liveMicrophone != null) {
					liveMicrophone.stopMicRecord();
					liveMicrophone = null;
				}
				LogoutOkFlag = true;

				LOG("o.NATT_EN=" + o.NATT_EN + ", Cam="
						+ o.IsIPCam + ", gotoActivityFlag="
						+ parent.gotoActivityFlag);
				// Local devices, or any device when parent.gotoActivityFlag is set, close the
				// screen here. Cloud and QR devices go through CloseNattSocket, which may start a
				// new login instead of closing.
				if ((!o.IsCloud && !o.IsQRCode)
						|| parent.gotoActivityFlag) {
					LiveViewMobile.LivingFlag = false;
					finish();
				} else {
					LOG(TypeDefine.LL.W, "go CloseNattSocket()");
					CloseNattSocket();
				}
				System.gc();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * msg.what carries the slot number. deinitDecoderAll posts here with 800 ms delay after asking
	 * SetLiveRecord to stop, and SetLiveRecord posts ConverterEnd with 600 ms delay, so the
	 * recording is closed before its decoder is released.
	 */
	Handler DecoderDeinitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mDecoder != null) {
				int iDec = mDecoder.decoderDeinit(msg.what);
				LOG("DecoderDeinitHandler mDecoder.decoderDeinit(" + msg.what
						+ ") -> " + iDec);
			}
		}
	};

	/**
	 * Each message sends one PTZ stop command. runStopCmdHybridPtz and runStopPelcoCmdQuick post
	 * here from their own threads.
	 */
	Handler stopCmdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setPtzCommand(PelmetraLib.PTZ_STOP);
			super.handleMessage(msg);
		}
	};

	/**
	 * Chooses the Log.cgi command in GetSystemLogTask: latest when true, backward when false.
	 * GetSystemLog stores the caller's choice here.
	 */
	boolean mLatestFlag = true;

	//------------------------------------------------------------------------------------
	// * Update My Live-View
	Handler updateMyLiveViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (CurrentCH <= 36) {
				parent.updateMyLiveView();
			}
			super.handleMessage(msg);
		}
	};

	// plays the next queued audio frame and frees the previous one
	private Handler handlerLiveAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Does nothing when the next slot is empty, so a message that arrives with no queued
			// packet is harmless.
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				// The previous slot is freed only now, after its play call has returned, which
				// lets AudioStream refill it.
				if (audio_old_index != -1) {
					AudioData[audio_old_index] = null;
				}
				audio_old_index = audio_get_index;
				// Example: with get index 9, slot 9 plays and the index moves to 0.
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
				mLiveAudio.playAudio(AudioData[audio_old_index],
						AudioData[audio_old_index].length);
			}
		}
	};

	/**
	 * msg.what is the slot. ConverterEnd closes that slot's recording; the result toast appears
	 * only when the stop was requested through the record button, marked by LiveRecApplyFlag.
	 */
	Handler ConverterEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A return of 1 means the recording file was saved, which picks the success toast.
			int iRet = mDecoder.ConverterEnd(msg.what);
			LOG(LL.V, "REC2: ConverterEnd(" + msg.what + ") -> " + iRet);
			// 0 marks the slot as not recording, so VideoStreamImage stops writing frames for it.
			parent.LiveRec[msg.what] = 0;
			if (parent.LiveRecApplyFlag) {
				PelmetraLib.showToast(parent,
						iRet == 1 ? R.string.save2mediaOk
								: R.string.saveDeviceFail);
				parent.LiveRecApplyFlag = false;
			}
			parent.updateLiveRecordBtn();
			if (parent.LiveRecEdit) {
				parent.LiveRecordBtnShow(true);
			}
		}
	};

	private GetNvrPresetTask getNvrPresetTask;

	/**
	 * Stream types handed to the recording converter. initDecoder sets the video type from the
	 * decoder type whenever live recording is supported.
	 */
	private int RecVideoStreamType = DecoderJNILib.AVC_STREAM_TYPE_H264_VIDEO;
	private int RecAudioStreamType = DecoderJNILib.AVC_STREAM_TYPE_PCM16_AUDIO_2;
	/**
	 * Root folder for the HomeSysVideo cache used by the logo and HA folders.
	 */
	private String SDCardDir;
	/**
	 * Five-digit snapshot counter in file names, e.g. counter 42 gives 00042.
	 */
	private DecimalFormat DecFormat;
	/**
	 * Tile snapshots still pending. setSnapshotBmp sets it to the number of tiles, and
	 * VideoStreamImage counts it down as each tile is handled.
	 */
	private int eessNVR = 0;
	/**
	 * Snapshot numbers saved so far, e.g. " #12 #13", used for the parent's success message.
	 */
	public String eessStr = "";
	/**
	 * cnt counts the frames that ran through VideoStreamImage to the end.
	 */
	public int cnt = 0, tmpCnt = 0;
	/**
	 * True while one channel fills the independent-mode view. setDVRCH sets it on a channel
	 * request and clears it on a layout request.
	 */
	public boolean NVR_SingleCHFlag = false;
    /**
     * Starting value is the six-tile layout code, which matches NVR_CUT_BASE 6 and NVR_CUT_PANEL
     * 61 (page 1).
     */
	public int CurrentCH = 8020, newCurrentCH = CurrentCH;	//NVR/DVR Channel Focus
    /**
     * Layout code left when the view last moved to a single channel.
     */
	public int tmpCurrentCH = CurrentCH, tmpCurrentCut = 8020;
    /**
     * Set when a single channel is opened from a layout. It stops the next layout request from
     * advancing the page.
     */
	public boolean CutTouchToChFlag = false;
	/**
	 * Loop condition of the poll thread started by PollStreamingTask. onDestroy clears it, and so
	 * do the lifetime and buddy time-outs.
	 */
	public boolean PollStreamingFlag = false;
	//------------------------------------------------------------------------------------
	// * View mode
	public Bitmap[] bitmapNVR = new Bitmap[36];
	/**
	 * Int view over the decoded pixels, created per frame from the decoder buffer and dropped at
	 * teardown.
	 */
	private IntBuffer intBuffer;
	/**
	 * Duplicate of the library's audio buffer made for each packet, so reading it does not move
	 * the library buffer's position.
	 */
	private ByteBuffer AudioByteBuf;

  //NVR
	public int NVR_CUT_BASE = 6, NVR_CUT_PANEL = 61;

	/**
	 * Created on message 0 of tryLoginHandler and read by message 1 and by StartLogin.
	 */
	private static TryLogin mTryLogin;
	/**
	 * Kept as fields so the button handlers can dismiss, hide or show the same dialogs again.
	 */
	private AlertDialog DefaultAccDialog, DefaultAccModifyDialog;
	/**
	 * Input fields of the account modify dialog, read by checkDefaultAccInput and
	 * changeDefaultAcc.
	 */
	private EditText default_acc_user, default_acc_pass, default_acc_conf;
	private SetEZumCGITask setEZumCGITask;

	/**
	 * Writes through PelmetraLib.LOG with the tag MyLive_Live at the level given.
	 */
	private void LOG(TypeDefine.LL loglevel, String sMsg) {
		PelmetraLib.LOG(loglevel, "MyLive_Live", sMsg);
	}

	/**
	 * Debug-level shorthand for the method above.
	 */
	private void LOG(String sMsg) {
		PelmetraLib.LOG(LL.D, "MyLive_Live", sMsg);
	}

	/**
	 * Resizes every per-slot array to VideoChNum, which discards stored sizes, I-frame and skip
	 * flags, snapshot flags and bitmaps. ParseLogin calls it for every parsed channel count,
	 * getCacheInfo only for super DVRs; e.g. 4 channels leaves 4 slots, and the I-frame loops stay
	 * inside through Math.min on the array length.
	 */
	private void initSuperDvrParams() {
		int chNum = o.VideoChNum;
		LibBmpWidth = new int[chNum];
		LibBmpHeight = new int[chNum];
		LibBmpFormat = new int[chNum];

		DecoderInit = new boolean[chNum];
		DecoderNvrNotFirstTime = new boolean[chNum];
		WaitForIFrame = new boolean[chNum];
		DecodeSkipCnt = new int[chNum];
		snapshot_nvr_flag = new boolean[chNum];
		Log.v("KKK", "initSuperDvrParams(); new Bitmap[" + chNum + "]");
		bitmapNVR = new Bitmap[chNum];
	}

	/**
	 * Sends one DVR.cgi ezum request with the caller's query appended. A 200 body is logged; any
	 * other status or exception logs null.
	 */
	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... ez) {
			try {
				// ez[0] follows the fixed action text unchanged, so the caller supplies every
				// further key=value pair.
				String uriAPI = "http://"
						+ o.URI
						+ "/cgi-bin/supervisor/DVR.cgi?action=ezum&"
						+ ez[0];
				LOG(LL.V, "uriAPI=" + uriAPI);
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization", "Basic "
						+ o.LoginAuth);
				HttpResponse response = new DefaultHttpClient()
						.execute(httpRequest);

				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "strResult=" + result);
		}
	}

	//Delete Admin
				// Authenticates as the new account and removes the user "admin". Any exception
				// gives null, and the result is only logged.
        //onPostExecute(...)
	private class DeleteAdminTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... user_pass) {
			// Credentials of the account that replaces admin, not the stored LoginAuth, so the
			// delete is sent as the new account.
			try {
				String LoginAuth = Base64Coder.encodeString(user_pass[0] + ":"
						+ user_pass[1]);
				String uriAPI = "http://" + o.URI
						+ "/cgi-bin/supervisor/PwdGrp.cgi?action=del&user="
						+ "admin";
				LOG(LL.V, "DeleteAdminTask uri=" + uriAPI);

				// Any failure ends as null through the catch, and onPostExecute only logs the
				// result.
				return PelmetraLib.GetHttpResponse(uriAPI, LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "DeleteAdminTask onPostExecute => " + result);
		}
	} //DeleteAdminTask

	/**
	 * constructor
	 * 
	 * @param context
	 * @param o
	 */
	public LiveViewMobile_Live(Context context, LiveOO o) {
		LOG("LiveViewMobile_Live create()");
		this.parent = (LiveViewMobile) context;
		this.o = o;
		// Cache root for the logo and HA folders, taken from PelmetraLib.getRootDir for this
		// context.
		SDCardDir = PelmetraLib.getRootDir(context);
		// Pads snapshot counters to five digits, e.g. 7 becomes 00007.
		DecFormat = new DecimalFormat("00000");
	}
	
    /**
     * Entry point for login. forcedNewLogin true ignores the cache; LiveLoginTask calls it that
     * way after a cached stream login fails.
     */
    public void getCacheInfo(boolean forcedNewLogin) {
    	Log.v("KKK", "getCacheInfo("+forcedNewLogin+");");
    	if (forcedNewLogin) {
    		// With NATT off, BeginLogin skips NattLoginTask and polls the login directly.
    		if (o.IsCloud || o.IsQRCode)
				o.NATT_EN = false;
			// Shows the login dialog and starts the full login chain.
			goStartTryLogin();
		} else {
			LiveOO cached = null;
			cached = LiveCacheInfo.GetCacheInfo(parent, o, true);
			// A miss starts the full login. A hit replaces o with the cached copy and builds the
			// screen at once.
			if (cached == null) {
				goStartTryLogin();
			} else {
				// QuickLogin lets a failing stream login fall back to a full login instead of
				// closing.
				QuickLogin = true;
				GotCacheLoginInfoFlag = true;
				o = cached;
				Log.v("KKK", "o.title="+o.Title);
				Log.v("KKK", "o.IsSuperDvr="+o.IsSuperDvr);
				if (o.IsSuperDvr) {
					Log.v("KKK", "initSuperDvrParams();");
					initSuperDvrParams();
				}
				// Channel derivation: 0 or 1 channel gives 1; 2 channels on an NvrBox give 8023;
				// other counts of 2 to 4 give 8017; more than 4 give 8020. So 4 gives 8017 and 16
				// gives 8020. This must match the formula in getEzInfoViaNatt.
				CurrentCH 		= o.VideoChNum > 1 ? o.VideoChNum > 4 ? 8020 : (o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017 : 1;	
		    	newCurrentCH 	= CurrentCH;
				// The stream starts from cached data. A later afterGotLoginInfo refreshes the
				// cache without rebuilding the UI, because GotCacheLoginInfoFlag is set.
				continueCreate();
			}
		}
    	
	}
    
	/**
	 * Final step of the login chain, reached from gotoLive or from GetChannelTitleTask. It saves o
	 * to the cache and either builds the UI or refreshes the parts that may have changed.
	 */
	private void afterGotLoginInfo() {
		// Unblocks delayCheckOtherCgiTask, which re-posts itself until this flag is set.
		GotLoginInfo = true;
		
		// IsCamPTZ is cleared before caching, so the cached copy keeps the camera fixed too.
		if (needKeepCamFixed) {
			o.IsCamPTZ = false;
			LiveCacheInfo.SetCacheInfo(parent, o);
		} else {
			LiveCacheInfo.SetCacheInfo(parent, o);
		}
		
		// The UI is built only when it was not already built from the cache. Otherwise only the
		// PTZ buttons refresh, and only for a channel within VideoChNum.
		if (!GotCacheLoginInfoFlag) {
			if (ivOemLogo != null)
				ivOemLogo.setVisibility(View.GONE);		
			continueCreate();
		} else {
			// Only an independent DVR that is not an NVR, with a real channel in focus and the PTZ
			// panel open, refreshes its PTZ buttons here.
			if (!o.IsNVR && o.IsDVR && o.IsIndep 
				&& newCurrentCH <= o.VideoChNum && parent.PtzControlShowFlag) {
					parent.UpdateDvrPtzBtns(newCurrentCH);
			}
		}
		// After the UI is built, which would replace an IP camera's control buttons otherwise.
		parent.updateLoginInfo(o);
		// Channel buttons fetched by GetNvrBoxFreeChTask are applied once, after the UI exists,
		// and the stored text is then dropped.
		if (nvrBoxFreeCh != null) {
			showDeviceChBtn(nvrBoxFreeCh);
			nvrBoxFreeCh = null;
		}
	}
	
	/**
	 * Builds the live screen from o: picks the start layout, closes the loading dialog, wires
	 * quick PTZ, prepares the UI, resets cloud counters and starts the stream. Both the cached
	 * path and afterGotLoginInfo end here.
	 */
	private void continueCreate() {
		
		// Non-Indep devices keep the field values. A 2-channel NvrBox gets 2/21, 6 or more
		// channels get 6/61, and anything else gets 4/41.
		if (o.IsIndep) {
				if (o.IsNvrBox && o.VideoChNum == 2) {
					NVR_CUT_BASE = 2;
					NVR_CUT_PANEL= 21;
				} else {
					NVR_CUT_BASE = o.VideoChNum >= 6 ? 6 : 4;
				    NVR_CUT_PANEL= o.VideoChNum >= 6 ? 61 : 41;
				}
		}
		// On the cached path goStartTryLogin may not have run, so there may be no dialog to
		// dismiss.
		if(parent.loadingDialog != null)
			parent.loadingDialog.dismiss();

		// Routes each quick-PTZ gesture either to a parent UI method or to a new PTZ task.
		LiveTouchQuickPTZ.QPtzCallback cbQPtz = new LiveTouchQuickPTZ.QPtzCallback() {
			
			@Override
			public void _HidePtzIconAll() {
				parent._HidePtzIconAll();
			}
			
			@Override
			public void _SetQuickPtzZoomMaxAnim(int x, int y) {
				
				// The touch point is stored on the parent, where SetHotPointTask reads it when it
				// builds its request.
				parent.HotPointX = x;
				parent.HotPointY = y;
				
				parent.mUILib.showPtzZoomMaxAnim(true);

				// 1 asks SetHotPointTask to add preset_type=zoom_max, which it does only when DPTZ
				// is supported and on.
				SetHotPoint(1);
				parent.SetPtzZoomMax();
				
			}
			
			@Override
			public void _SetQuickPtzTouchDownAnim(int xpos, int ypos) {
				parent.mUILib.showQuickPtzTouchDownAnim( xpos, ypos);
			}
			
			@Override
			public void _SetQuickPtzZoomInMore() {
				
				// Each gesture starts a new task; the field only keeps the most recent one.
				setptzcmdtask = new SetPtzCmdTask();
				PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[] { PelmetraLib.PTZ_ZOOM_IN_MORE });
				
				parent.mUILib.showZoomInMore(true);
			}
			
			@Override
			public void _SetQuickPtzZoomOutMore() {
				
				setptzcmdtask = new SetPtzCmdTask();
				PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[] { PelmetraLib.PTZ_ZOOM_OUT_MORE });

				parent.mUILib.showZoomInMore(false);

			}
			
			@Override
			public void _ShowPtzMoveIcon(int IconId) {
				parent._ShowPtzMoveIcon(IconId, true);
			}
		};
		// Built after the callback object, which it keeps for forwarding gestures.
		myQuickPTZ	= new LiveTouchQuickPTZ(o, cbQPtz);
		
		// The UI is prepared from o before initLiveLib starts streaming.
		parent.prepareUI(o);
		
		// Resets the cloud counters and buddy time before the stream starts.
		initParams();
    	initLiveLib();
    	
	}
    /*
     * prepare the loading dialog, then begin login
     * */
	private void goStartTryLogin() {
		// A new dialog for each login, with the login text as its message.
		parent.loadingDialog = PelmetraLib.NewProgressDialog(parent);
		parent.loadingDialog.setMessage(parent.getString(R.string.login));
		// Neither touch nor back can close the dialog while the login runs.
		parent.loadingDialog.setCanceledOnTouchOutside(false);
		parent.loadingDialog.setCancelable(false);
		
		// Login starts right after the dialog is set up; BeginLogin shows it unless cached data is
		// on screen.
		BeginLogin();
	}

	/**
	 * Starts or restarts a login. Besides the normal chain, CloudGetDevAccTask calls it after
	 * fetching credentials, and CloseNattSocket calls it when a relay retry was requested.
	 */
	public void BeginLogin() {

		// The dialog stays hidden when cached info has already filled the view.
		if (!GotCacheLoginInfoFlag && parent.loadingDialog != null)
			parent.loadingDialog.show();
		if (GotCacheLoginInfoFlag && parent.loadingDialog != null)
			parent.loadingDialog.dismiss();

		if (o.IsCloud || o.IsQRCode) {
			// With NATT on, cloud and QR logins go straight to Login.cgi through NattLoginTask,
			// and no TryLogin poll runs.
			if (o.NATT_EN) {
				nattLoginTask = new NattLoginTask();
				PelmetraLib.executeAsyncTask(nattLoginTask, new Integer[] { 0 });
			} else {
				IsALive = true;
				// Restores the default bottom-bar buttons before the device reports its own set.
				o.BBarBtnDispArr = DefaultBBarBtnDispArr;
				// Both flags are reset before StartTryLogin, whose polling loop tests them;
				// otherwise a second login would find the loop condition already false.
				TryLoginFlag = true;
				TriedLoginFlag = false;
				
				StartTryLogin();	
			}
				
		} else {
			
			IsALive = true;
			o.BBarBtnDispArr = DefaultBBarBtnDispArr;
			TryLoginFlag = true;
			TriedLoginFlag = false;
			
			StartTryLogin();	
		}
	}
	
	/**
	 * Starts the TryLogin poll on a worker thread, or for a NATT keep-alive reuses cached or NATT
	 * login info instead.
	 */
	private void StartTryLogin() {
		LOG(TypeDefine.LL.V, "StartTryLogin()");
		
		// Precedence makes this ((!IsCloud && !IsQRCode) || !NATT_EN || !isKeepAlive). The NATT
		// path runs only for cloud or QR devices with NATT on and keep-alive set.
		if (!o.IsCloud && !o.IsQRCode || !o.NATT_EN || !MobileAdvance.isKeepAlive) {
			// The thread only posts messages; TryLogin itself is created and polled on the
			// handler's thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {

					try
		    		{

						LOG(TypeDefine.LL.V, "StartTryLogin() Thread.run()...");
			        	// Sent before any 1, and messages to one handler run in order, so
			        	// mTryLogin exists before the first poll reads it.
			        	tryLoginHandler.sendEmptyMessage(  0 );
			    		
						// Posts message 1 every 20 ms until TryLoginFlag is cleared or
						// TriedLoginFlag is set. BeginLogin resets both flags, so every new login
						// restarts polling. An interrupt is ignored and polling continues.
						while (TryLoginFlag && !TriedLoginFlag) {
							try {
								tryLoginHandler.sendEmptyMessage( 1 );
								
								Thread.sleep(20);
							} catch (InterruptedException e) {
							}
						}
					} catch (Exception e) {
					}

				}
			}).start();
		} else {
			getEzInfoViaNatt();
			
			// Cleared so the next StartTryLogin takes the thread path.
			MobileAdvance.isKeepAlive = false;
		}
	}
	
    /**
     * Handles the TryLogin result. 200 goes to NATT info or ParseLogin; other codes choose the
     * old-device probe, the cloud account retry, or an error that closes the screen.
     */
    private void StartLogin(int responseCode) {
    	
    	LOG("Live Login StartLogin() responseCode = "+responseCode);
    	
    	if (responseCode == 200) {			// Login Success
    		
    		// TryLogin's copy replaces o, so later steps use what the login found.
    		o = mTryLogin.GetLiveOO();
    		
    		// FirstTry makes a cloud device go through NATT only on its first 200. Later successes
    		// parse the login response.
    		if ((o.IsCloud && FirstTry) 
    		|| (o.IsQRCode && o.NATT_EN)) {
				
				getEzInfoViaNatt();
				// Cleared after the NATT step, so the next 200 for this cloud device is parsed
				// directly.
				FirstTry = false;
				
			} else {

				ParseLogin(mTryLogin.GetResponseString(), DEFAULT_ACC_SUPPORT, true);
				
			}
			
    	} else if (GotCacheLoginInfoFlag && !QuickLogin) {
    		
    		// Cached data is already on screen, so the failed reply is only logged and the screen
    		// stays open.
    		LOG(TypeDefine.LL.W, "Got cache info, but Login.cgi no anything.");
			
    	} else if (responseCode == 0
    		&& (!o.IsCloud && !o.IsQRCode) && !o.IsNVR && !o.IsIPCam && !o.IsIndep 
    		&& !EagleEyes.IsOEM 
    		) {
    		
    		// Code 0 from a local device that is not an NVR, IP camera or independent unit, in a
    		// non-OEM build, is probed through Login787Task as an older model.
    		login787Task = new Login787Task();
    		PelmetraLib.executeAsyncTask(login787Task, new Integer[] { 0 });    		     	
    		
    	} else if (responseCode == 401 && o.IsCloud && Cloud401TryFlag) {
    		
    		// Clearing the flag allows just one device-account retry per instance for a cloud 401.
    		Cloud401TryFlag = false;
    		cloudGetDevAccTask = new CloudGetDevAccTask();
    		PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[] { 0 });    		     	
    		
    	} else {
    		
			// When PelmetraLib reports the 192.168 case, an alert explains it and its OK button
			// closes the screen; a failure to show the alert is swallowed.
			if (PelmetraLib.isUseMobileLink_192_168(parent, o)) {

				try {
					PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.alert).setMessage(R.string.errIP192168)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				} catch (Exception e) {
					
				}
			} else {
				// Every other failure shows an HTTP error toast built from o and closes the
				// screen.
				PelmetraLib.showToastHttpErr(parent, o);
				finish();	
			}
			
    	}
	}
	
    /**
     * Reuses cached info if present; otherwise asks Login.cgi through NattLoginTask.
     */
    private void getEzInfoViaNatt() {

		LiveOO cached = null;
		// A cache hit skips NattLoginTask entirely.
		cached = LiveCacheInfo.GetCacheInfo(parent, o, true);
		if (cached == null) {
            LOG(TypeDefine.LL.W,"no cache NattLoginTask()...");
			nattLoginTask = new NattLoginTask();
			PelmetraLib.executeAsyncTask(nattLoginTask, new Integer[] { 0 });
		} else {
            LOG(TypeDefine.LL.I, "Got cache " + cached.Title);
			
			// QuickLogin stays false on this path, so a failed stream login later closes the
			// screen instead of retrying.
			GotCacheLoginInfoFlag 	= true;
			o 						= cached;
			// Same channel formula as in getCacheInfo; change both together.
			CurrentCH 				= o.VideoChNum > 1 ? o.VideoChNum > 4 ? 8020 : (o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017 : 1;	
			newCurrentCH 			= CurrentCH;
			continueCreate();
		}
	}


/**
 * Parses the device login response and sets live-view state and capability flags from it.
 */

	/**
	 * Branches are checked in priority order: unsupported device, default admin account,
	 * auto-upgrade, new firmware, then the full parse. The dialog callbacks call this again with
	 * flags off so that an answered prompt is skipped.
	 */
	private void ParseLogin(String res, boolean fromLogin, boolean allowUpgrade)
	{
		String mobile_NotSupport, newVer, newAutoVer, userLevel, lifeTime, product_id, productName, product_id_minor;
		boolean defaultAcc;
		// Upgrade prompts are only possible while allowUpgrade is true; the dialog callbacks pass
		// false when they resume parsing.
		boolean chkFwVers = allowUpgrade;

		try
		{
			// A null reply means no login text arrived, so the screen closes with an HTTP error
			// toast.
			if (res == null)
			{
				PelmetraLib.showToastHttpErr(parent, o);
				finish();
				return;
			}

			// Keys are matched as written, except for the two version keys below, which are looked
			// up in a lower-cased copy.
			mobile_NotSupport = PelmetraLib.getCgiVal(res, "MobileNotSupport=");
			// The whole response is lower-cased before lookup, so these values are lower-case, and
			// "upgrading" is compared in that form.
			newAutoVer = PelmetraLib.getCgiVal(res.toLowerCase(Locale.getDefault()), "autoupgrade-newversion=");
			newVer = PelmetraLib.getCgiVal(res.toLowerCase(Locale.getDefault()), "new-version=");
			// A missing level counts as GUEST and a missing lifetime as INFINITE.
			userLevel = PelmetraLib.getCgiValWithDefault(res, "User-Level=", "GUEST");

			lifeTime = PelmetraLib.getCgiValWithDefault(res, "Life-Time=", "INFINITE");
			// Locale.US keeps the upper-casing independent of the phone's language, so "box"
			// always becomes "BOX".
			productName = PelmetraLib.getCgiVal(res, "Product-Name=").toUpperCase(Locale.US);
			product_id = PelmetraLib.getCgiVal(res, "Product-ID=");

			// GuestFlag needs the exact text GUEST, while supervisor rights come from
			// PelmetraLib.IsSupervisor.
			o.SuperFlag = PelmetraLib.IsSupervisor(userLevel);
			o.GuestFlag = userLevel.equals("GUEST");
			o.LifeTime = PelmetraLib.GetLifeTime(lifeTime);

			defaultAcc = false;

			// The default-account warning applies only to a fresh, non-cloud supervisor login with
			// admin/admin.
			if (fromLogin && !o.IsCloud && o.SuperFlag)
			{
				// The check is case-sensitive, so "Admin" does not count as the default account.
				if (o.Username.equals("admin") && o.Password.equals("admin"))
					defaultAcc = true;
			}

			// The product name is upper-cased, so any name containing "BOX" counts as unsupported.
			if (mobile_NotSupport.equals("1") || productName.indexOf("BOX") != -1)
			{
				PelmetraLib.showToast(parent, R.string.notSupport);
				finish();
			}
			else if (fromLogin && defaultAcc && !defaultUserPassChecked)
			{
				// Set before the dialog opens so the default-account prompt appears at most once
				// for this instance.
				defaultUserPassChecked = true;
				tmpResult = res;
				this.showDefaultAccDialog();
			}
			else if (chkFwVers && o.SuperFlag && !newAutoVer.equals(""))
			{
				// An upgrade already under way closes the screen with a notice instead of asking
				// again.
				if (o.IsAutoUpgrading)
				{
					PelmetraLib.showToast(parent, R.string.fwUpgrading);
					finish();
				}
				else
				{
					// %newfw% in the string resource becomes the offered version.
					String info = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newAutoVer);

					PelmetraLib.NewAlertDialogBuilder(parent).setMessage(info).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
					{
						// Declining resumes parsing with both the default-account check and the
						// upgrade checks turned off, so the prompt cannot come back.
						public void onClick(DialogInterface dialog, int which)
						{
							ParseLogin(res, false, false);
						}
					}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							autoUpgradeTask = new AutoUpgradeTask();
							// The upgrade task gets 0 from the auto-upgrade prompt and 1 from the
							// new-version prompt.
							PelmetraLib.executeAsyncTask(autoUpgradeTask, new Integer[]{0});
						}
					}).show();
				}
			}
			else if (chkFwVers && o.SuperFlag && !newVer.equals("") && !o.HasNewVersion)
			{
				// Skipped once HasNewVersion has been saved for the device by declining this
				// prompt.
				if (o.IsAutoUpgrading || newVer.equals("upgrading"))
				{
					// A device reporting "upgrading" is marked in the device list before this
					// screen closes.
					if (newVer.equals("upgrading"))
						DeviceList.ItemIsAutoUpgrading = true;

					PelmetraLib.showToast(parent, R.string.fwUpgrading);
					finish();
				}
				else
				{
					String info = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newVer);
					PelmetraLib.NewAlertDialogBuilder(parent).setTitle(o.Title).setMessage(info).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
					{
						// Declining saves HasNewVersion, so this prompt is not shown again for the
						// device, then parsing resumes with both checks off.
						public void onClick(DialogInterface dialog, int which)
						{
							DeviceList.ListReloadFlag = true;
							o.HasNewVersion = true;
							PelmetraLib.SetDeviceExtraDataPref(LiveViewMobile_Live.this.parent, 5, o);

							ParseLogin(res, false, false);
						}
					}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							autoUpgradeTask = new AutoUpgradeTask();
							PelmetraLib.executeAsyncTask(autoUpgradeTask, new Integer[]{1});
						}
					}).show();
				}
			}
			else
			{

				// The full parse: device identity, MAC check, capability bits, channel counts,
				// formats, then CapabilityTask.
				product_id_minor = PelmetraLib.getCgiVal(res, "Product-ID-Minor=");
				myPID = product_id_minor;
				o.ProductIdMinor = product_id_minor;
				// An NVR only when Product-ID is NVR and the minor ID is not a DVR-dependent
				// model.
				o.IsNVR = product_id.equals("NVR") && !PelmetraLib.isDvrDepDevice(product_id_minor);
				o.Is80X = product_id.equals("35X");
				o.IsNvrBox = product_id_minor.equals("MT7628");

				o.FwVersion = PelmetraLib.getCgiVal(res, "Firmware-Version=");
				// The firmware version is shown at once on the stream info view.
				parent.tvStreamInfoVers.setText(o.FwVersion);

				String myMAC = PelmetraLib.getCgiVal(res, "MAC-Address=");

				LOG(TypeDefine.LL.I, "??? o.MAC=" + o.MAC + ", myMAC=" + myMAC);

				// A MAC that differs from the cached one, ignoring case and when both are
				// non-empty, drops the cached login info, asks the device list to log in again,
				// and stops parsing here.
				if (!o.MAC.equalsIgnoreCase(myMAC) && !o.MAC.equals("") && !myMAC.equals(""))
				{
					LOG(TypeDefine.LL.E, "ERR~ o.MAC=" + o.MAC + ", myMAC=" + myMAC + " Go reLogin");

					DeviceList.LiveUpdateItemStatus = true;
					DeviceList.LiveReloginFlag = true;
					DeviceList.LiveReloginMac = myMAC;

					LiveCacheInfo.DelCacheInfo(parent, o);
					ReLoginFlag = true;
					finish();
					return;
				}
				else
				{
					// The response MAC is adopted when no cached login was used or the stored MAC
					// is still empty.
					if (!GotCacheLoginInfoFlag || o.MAC.equals(""))
					{
						o.MAC = myMAC;
						DeviceList.LiveUpdateItemStatus = true;
						DeviceList.LiveReloginMac = myMAC;
					}

					// Name-based: DVR or NVR anywhere in the product name sets IsDVR, so NVRs also
					// count as DVRs here.
					o.IsDVR = productName.indexOf("DVR") != -1 || productName.indexOf("NVR") != -1;
					o.IsHybrid = productName.indexOf("HYBRID") != -1;
					LOG("IsDVR=" + o.IsDVR + ", IsNVR=" + o.IsNVR + ", IsHybrid=" + o.IsHybrid);

					String rtspPath = PelmetraLib.getCgiVal(res, "RTSP-Path=");
					// Hybrid units whose RTSP-Path is exactly live/video use the NVR RTSP path.
					o.IsHybridGoNvrRtspPath = o.IsHybrid && rtspPath.equals("live/video");

					o.IsDVR_DepSetCh = PelmetraLib.isDvrDepSetChDevice(product_id_minor);

					String su = PelmetraLib.getCgiValWithDefault(res, "Supervisor-Covert-Unlock=", "OFF");
					// Covert unlock needs supervisor rights and the value ON.
					o.SupervisorCovertUnlock = o.SuperFlag && su.equals("ON");

					// Product-ID-Minor "8287" enables covert unlock even for non-supervisors.
					if (product_id_minor.equals("8287"))
						o.SupervisorCovertUnlock = true;

					LOG("Product-ID-Minor=" + product_id_minor + ", User-Level=" + userLevel);

					// Disk problems are reported only to supervisors; a missing key skips each
					// check.
					if (o.SuperFlag)
					{
						String brokenHdd = PelmetraLib.getCgiVal(res, "BrokenHddList=");
						if (!brokenHdd.equals(""))
							showHddBroken(brokenHdd);

						String hddStatus = PelmetraLib.getCgiVal(res, "Hdd-Status=");
						if (!hddStatus.equals(""))
							checkHddStatus(hddStatus);
					}

					String myCapabilities = PelmetraLib.getCgiVal(res, "Capability=");
					String myNewCapabilities = PelmetraLib.getCgiVal(res, "NewCapabilities=");
					String myPropertiesOption = PelmetraLib.getCgiVal(res, "Properties-Option=");
					// PelmetraLib.GetCapabilityValue turns the Capability text into the number
					// whose bits are tested below.
					int myCapValue = PelmetraLib.GetCapabilityValue(myCapabilities);
					// The push flags take either a capability bit or a Properties-Option keyword.
					// For example, a capability value of 0x800080 sets both push video and push
					// status.
					int myCapBit8 = (myCapValue & 0x80) > 0 ? 1 : 0;
					int myCapAlert = myPropertiesOption.indexOf("Push_Notify") != -1 ? 1 : 0;
					int myCapBit24 = (myCapValue & 0x800000) > 0 ? 1 : 0;
					int myCapBit24Str = myPropertiesOption.indexOf("alert-msg") != -1 ? 1 : 0;

					// Bit 0x20 of the capability value marks IVS support.
					o.IsSupportIVS = (myCapValue & 0x20) > 0;
					o.IsSupportPushVideo = (myCapBit8 != 0 || myCapAlert != 0);
					o.IsSupportPushStatus = (myCapBit24 != 0 || myCapBit24Str != 0);

					int myNewCapValue = PelmetraLib.GetCapabilityValue(myNewCapabilities);
					// The rule engine and ARM bits count only for supervisors.
					o.IsSupportRuleEngine = (myNewCapValue & 0x8000) > 0 && o.SuperFlag;
					o.IsSupportARM = (myNewCapValue & 0x40000) > 0 && o.SuperFlag;

					if (o.IsSupportARM)
					{
						if (!DeviceList.hasArmDevice)
							DeviceList.ListReloadFlag = true;

						// ARM support is saved in the device's extra data, and the device list
						// reloads if it had no ARM device yet.
						PelmetraLib.SetDeviceExtraDataPref(parent, 4, o);
					}

					String shortName = PelmetraLib.getCgiVal(res, "Product-ShortName=");
					// Either marker in Product-ShortName makes the unit multistream-independent.
					boolean IsMultistreamIndep = (!shortName.equals("") && (shortName.indexOf("V_full_Indep") != -1 || shortName.indexOf("V_Indep") != -1));
					// MultiStream_4CH needs V_Multistream together with one of the independent
					// markers.
					boolean MultiStream_4CH = (!shortName.equals("") && shortName.indexOf("V_Multistream") != -1) && IsMultistreamIndep;
					boolean isDvr793 = false;

					if (MultiStream_4CH)
					{
						o.Is4CH = true;
						o.IsMultistreamIndep = true;
					}
					else
					{
						isDvr793 = PelmetraLib.isDvr793Device(myPID);
						o.Is4CH = isDvr793;
					}

					// Independent mode covers NVRs, 793-type DVRs, and multistream units unless
					// DvrNetIndep is the string false.
					o.IsIndep = o.IsNVR || isDvr793 || (o.IsMultistreamIndep && !o.DvrNetIndep.equals("false"));
					o.IsOldDvrChIndep = (IsMultistreamIndep && PelmetraLib.isOldDvrChIndep(myPID));

					String mPushNotifyMaxCH = PelmetraLib.getCgiValWithDefault(res, "PushNotify-MaxChannel=", "36");

					try
					{
						// A value that does not parse keeps the previous limit, which starts at
						// 36.
						PushNotifyMaxChannel = Integer.parseInt(mPushNotifyMaxCH, 10);
					}
					catch (Exception e)
					{
					}

					String mVideoChNum = PelmetraLib.getCgiValWithDefault(res, "Video-NbrOfSources=", "");
					String mAudioChNum = PelmetraLib.getCgiValWithDefault(res, "Audio-NbrOfSources=", "");

					// A missing or unparsable channel count sets TryMachineFlag.
					if (mVideoChNum.equals("") || mAudioChNum.equals(""))
						TryMachineFlag = true;

					if (!mVideoChNum.equals(""))
					{
						try
						{
							o.VideoChNum = Integer.parseInt(mVideoChNum, 10);
							// More than 16 channels marks a super DVR, e.g. a 36-channel unit.
							o.IsSuperDvr = o.VideoChNum > 16;
							// Per-slot arrays are resized to the reported count as soon as it
							// parses.
							initSuperDvrParams();
							// The 4-channel flag survives only when the device reports exactly 4
							// video sources.
							o.Is4CH = o.Is4CH && o.VideoChNum == 4;
						}
						catch (Exception e)
						{
							TryMachineFlag = true;
						}
					}

					if (!mAudioChNum.equals(""))
					{
						try
						{
							o.AudioChNum = Integer.parseInt(mAudioChNum, 10);
						}
						catch (Exception e)
						{
							TryMachineFlag = true;
						}
					}

					LOG("VideoChNum=" + o.VideoChNum + ", AudioChNum=" + o.AudioChNum);

					// Channel choice and the logo check happen only when cached data is not
					// already on screen.
					if (!GotCacheLoginInfoFlag)
					{
						// Channel choice from the video source count: more than 4 gives 8020, an
						// NVR box with exactly 2 gives 8023, 2 to 4 gives 8017, and 0 or 1 gives
						// 1. For example, 16 sources give 8020 and 4 give 8017.
						CurrentCH = (o.VideoChNum > 1) ? (o.VideoChNum > 4 ? 8020 : ((o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017)) : 1;
						newCurrentCH = CurrentCH;

						String Logo = PelmetraLib.getCgiVal(res, "logo=");

						if (!Logo.equals(""))
						{
							// The loading dialog is hidden before the logo is checked.
							if (parent.loadingDialog != null)
								parent.loadingDialog.hide();

							CheckOemLogo(Logo);
						}
					}

					String OEM = PelmetraLib.getCgiVal(res, "OEM-Name=");

					// OEM names of 3 characters or fewer leave IsDVR_KPD unchanged.
					if (OEM != null && OEM.length() > 3)
					{
						String oemPrefix = OEM.substring(0, 3);
						// The first three OEM characters choose KPD-type handling, except on
						// 4-channel units.
						o.IsDVR_KPD = (oemPrefix.equals("KPD") || oemPrefix.equals("790") || oemPrefix.equals("791") || oemPrefix.equals("792")) && !o.Is4CH;
						// Models whose PID contains 677, or is exactly 679, never get KPD
						// handling.
						o.IsDVR_KPD = o.IsDVR_KPD && myPID.indexOf("677") == -1 && !myPID.equals("679");
					}

					// The OEM name is stored even when it is short or empty.
					o.OemName = OEM;

					String myFormat = PelmetraLib.getCgiVal(res, "Stream-Format=");
					// Only the exact value MULTI sets the flag; any other value, including none,
					// clears it.
					MultiStreamFlag = myFormat.equals("MULTI");

					String myRecordPathSupport = PelmetraLib.getCgiVal(res, "RecordPathSupport=");
					String myRecordStreamSupport = PelmetraLib.getCgiVal(res, "RecordStreamSupport=");
					String myRateControlChange = PelmetraLib.getCgiVal(res, "SupportRateControlChange=");
					String myAlarmOutControl = PelmetraLib.getCgiVal(res, "AlarmOutControl=");
					String myAudioMuteSupport = PelmetraLib.getCgiVal(res, "AudioMuteSupport=");
					String myRtspPathPlayback = PelmetraLib.getCgiVal(res, "RTSP-Path-Playback=");
					String myDefMultiStream = PelmetraLib.getCgiVal(res, "DefaultMultiStream=");

					o.IsSupportRecordPath = myRecordPathSupport.equals("YES");
					o.IsSupportLiveStream = myRecordStreamSupport.equals("YES");
					// Record-stream mode needs RecordPathSupport YES, a non-NVR, and
					// HighResolution already set to Record.
					o.IsDVR_RecordStream = myRecordPathSupport.equals("YES") && (!o.IsNVR) && o.HighResolution.equals("Record");
					o.IsSupportFrameRateControl = myRateControlChange.equals("YES");
					o.IsSupportAlarmOutControl = myAlarmOutControl.equals("YES");
					o.IsSupportAudioMute = myAudioMuteSupport.equals("YES");
					o.IsSupportRtspPlayback = myRtspPathPlayback.equals("playback/video");
					// Any DefaultMultiStream value enables NVR stream choice.
					o.IsSupportNvrStream = !myDefMultiStream.equals("");
					LOG("IsSupportFrameRateControl=" + o.IsSupportFrameRateControl + ", myFRC=" + myRateControlChange);

					// An NVR with no stream choice yet gets "Live" if live stream recording is
					// supported, else "Sub".
					if (o.IsNVR && o.HighResolution.equals("false"))
						o.HighResolution = o.IsSupportLiveStream ? "Live" : "Sub";

					String sDownloadMethod = PelmetraLib.getCgiValWithDefault(res, "DownloadMethod=", "0");
					// A non-numeric DownloadMethod throws here, and the outer catch then logs it,
					// so no capability request follows.
					o.DownloadMethod = Integer.parseInt(sDownloadMethod);

					String mobileDownloadEvent = PelmetraLib.getCgiVal(res, "Mobile-DownloadEvent=");

					if (mobileDownloadEvent != null)
					{
						if (!mobileDownloadEvent.equals(""))
							o.MobileEventBtns = mobileDownloadEvent;
					}

					// Old MPEG4 DVRs skip the capability request and use PID-based channel counts
					// instead.
					if (PelmetraLib.isOldMpeg4Dvr(productName, product_id_minor))
					{
						showOldMpeg4Dvr();
					}
					else
					{
						if (!o.IsNVR && !o.GuestFlag)
						{
							// Resolution_Independent is a static flag on LiveViewMobile, set only
							// for non-NVR, non-guest logins; SetQualityTask reads it.
							LiveViewMobile.Resolution_Independent = (myPropertiesOption.indexOf("Resolution_Independent") != -1);
						}

						capabilityTask = new CapabilityTask();
						// The capability result continues the login chain.
						PelmetraLib.executeAsyncTask(capabilityTask, new Integer[]{0});
					}
				}
			}
		}
		catch (Exception err)
		{
			// Errors are only logged. The screen is not closed, and later steps such as the
			// capability task do not run.
			LOG(TypeDefine.LL.E, "ParseLogin() error=" + err);
			err.printStackTrace();
		}
	}

	/**
	 * Asks whether to change the default admin account. The dialog cannot be cancelled, so one of
	 * its two visible buttons must be pressed.
	 */
	private void showDefaultAccDialog()
	{
		// Activity.isDestroyed exists from API 17. Below that, the dialog is shown without the
		// check.
		if (android.os.Build.VERSION.SDK_INT >= 17)
		{
			if (parent.isDestroyed())
				return;
		}

		LayoutInflater factory = parent.getLayoutInflater();
		View dialogView = factory.inflate(R.layout.default_account_ask, null);

		DefaultAccDialog = PelmetraLib.NewAlertDialogBuilder(parent).create();

		// Zero spacing on all sides lets the custom layout fill the dialog.
		DefaultAccDialog.setView(dialogView, 0, 0, 0, 0);
		DefaultAccDialog.setCancelable(false);
		DefaultAccDialog.setCanceledOnTouchOutside(false);
		DefaultAccDialog.show();

		Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
		Button btnNeutral = (Button) dialogView.findViewById(R.id.btnNeutral);
		Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

		// Only the positive and neutral choices are offered.
		btnNegative.setVisibility(View.GONE);

		btnPositive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DefaultAccDialog.dismiss();
				// Opens the account form; the login reply waits in tmpResult until the form is
				// finished.
				showModifyDefaultAccDialog();
			}
		});

		// Continuing re-parses the stored response with fromLogin false, so this prompt is
		// skipped, while the upgrade checks still run.
		btnNeutral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DefaultAccDialog.dismiss();
				ParseLogin(tmpResult, false, true);
			}
		});
	}

	/**
	 * Shows the broken disk list with one trailing "&" removed and the rest joined by commas. For
	 * example, "1&2&" becomes "1, 2". The caller passes only non-empty text.
	 */
	private void showHddBroken(String brokenHdd)
	{
		try
		{
			final String mTitle = parent.getString(R.string.alert);
			String mBrokenHdd = brokenHdd;
			String lastChar = mBrokenHdd.substring(mBrokenHdd.length() - 1);

			if (lastChar.equals("&"))
				mBrokenHdd = mBrokenHdd.substring(0, mBrokenHdd.length() - 1);

			final String mErrMsg = String.format(parent.getString(R.string.errHddBroken), mBrokenHdd.replace("&", ", "));

			PelmetraLib.showAlarmDialog(parent, mTitle, mErrMsg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any status without "Ready" raises a non-cancelable alert. Confirming it marks the disk as
	 * clearing and closes this screen.
	 */
	private void checkHddStatus(String hddStatus)
	{
		if (hddStatus.indexOf("Ready") < 0)
		{
			PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.alert).setMessage(R.string.errHddClear).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					o.IsHddClearing = true;
					DeviceList.LiveUpdateItemStatus = true;
					finish();
				}
			}).show();
		}
	}

	/**
	 * Form for a new name and password. Cancel resumes login unchanged; OK validates the input and
	 * applies it.
	 */
	private void showModifyDefaultAccDialog() {
		final LayoutInflater inflater = parent.getLayoutInflater();
		final View view = inflater.inflate(R.layout.default_account_modify, null);
		// The dialog cannot be cancelled, so only its two buttons leave it.
		DefaultAccModifyDialog=PelmetraLib.NewAlertDialogBuilder(parent).create();
		DefaultAccModifyDialog.setView(view, 0, 0, 0, 0);
		DefaultAccModifyDialog.setCancelable(false);
		DefaultAccModifyDialog.setCanceledOnTouchOutside(false);
		DefaultAccModifyDialog.show();
		
		default_acc_user = (EditText) view.findViewById(R.id.default_acc_user);
		default_acc_pass = (EditText) view.findViewById(R.id.default_acc_pass);
		default_acc_conf = (EditText) view.findViewById(R.id.default_acc_conf);		
		// Prefilled with admin and selected on focus, so typing replaces the whole name.
		default_acc_user.setText("admin");
		default_acc_user.setSelectAllOnFocus(true);		
		
		//cancel button
		Button CancelBtn = (Button) view.findViewById(R.id.btnCancel);
		CancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
						// Resumes login without a toast and without changing the account.
						nextDefaultAcc(true, false);
				}
			});			
			
		//ok button
		Button OKBtn = (Button) view.findViewById(R.id.btnModify);
		OKBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {							
						// Invalid input leaves the dialog open; checkDefaultAccInput has already
						// shown the reason and moved the focus.
						if (checkDefaultAccInput()) {
							changeDefaultAcc();						
						} 
				}
			});				
	}
	

	private void changeDefaultAcc() {
		// hide rather than dismiss, so nextDefaultAcc can show the same dialog again on failure.
		DefaultAccModifyDialog.hide();
		// The keyboard is closed using the confirm field's window token.
		final InputMethodManager imm=(InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(default_acc_conf.getWindowToken(),0);

		final String in_user = default_acc_user.getText().toString();
	    final String in_pass = default_acc_pass.getText().toString();
	    
	    // Keeping the name "admin" only changes its password. Any other name goes through the
	    // account list task with the new name and password.
	    if (in_user.equals("admin")) {
	    	updatePasswordTask = new UpdatePasswordTask();	    	
	    	PelmetraLib.executeAsyncTask(updatePasswordTask, new String[] {in_pass});	    	
	    } else {
	    	getAccountListTask = new GetAccountListTask();	    	
	    	// The account list task then decides whether the new name is added or verified.
	    	PelmetraLib.executeAsyncTask(getAccountListTask, new String[] {in_user, in_pass});
	    }
		
	}
	
	
	/**
	 * The delete request is sent with the new account. The stored name, password and LoginAuth are
	 * updated at once, without waiting for the delete result.
	 */
	private void okDefaultAcc(final String user, final String pass) {
		deleteAdminTask = new DeleteAdminTask();	    	
		PelmetraLib.executeAsyncTask(deleteAdminTask, new String[] {user, pass});
		
		o.Username = user;
	    o.Password = pass;
	    
	    o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);	      
        // Saved into the device data: field 1 gets the name, field 2 the password.
        PelmetraLib.UpdateDeviceDataPref(parent, o, 1, user);
        PelmetraLib.UpdateDeviceDataPref(parent, o, 2, pass);
        
        nextDefaultAcc(true, true);	    		    		
	}
	

	/**
	 * loginFlag true closes the dialog and resumes login from tmpResult. Cancel also takes this
	 * path, with no toast. loginFlag false shows the hidden dialog again.
	 */
	private void nextDefaultAcc(final boolean loginFlag, final boolean modify) {
		if (loginFlag) {							
			if (modify==true) {
				//Ok to modify
				PelmetraLib.showToast(parent,R.string.modifyOk);
			}
			// Dismissed before parsing resumes, since parsing may open other dialogs.
			DefaultAccModifyDialog.dismiss();
			ParseLogin(tmpResult, false, true);
		} else {
			if (modify==true) {
				PelmetraLib.showToast(parent,R.string.modifyFail);
			}
			// The form shows again with the user's input still in it.
			DefaultAccModifyDialog.show();				
		}
	}
	
	
	private boolean checkDefaultAccInput() {
		String in_user, in_pass, in_conf;
		
		in_user = default_acc_user.getText().toString();
	    in_pass = default_acc_pass.getText().toString();
	    in_conf=default_acc_conf.getText().toString();
	    
	    // An empty or invalid name is refused and the focus moves to that field.
	    if (in_user.equals("") || PelmetraLib.isUserNameInvalid(in_user)) {    	
	    	PelmetraLib.showToast(parent,R.string.devUserBad);
	    	default_acc_user.requestFocus();
	    	return false;
	    }	    
	    
	    // Rejects an empty or invalid password. It also rejects keeping the pair admin/admin.
	    if (in_pass.equals("") || PelmetraLib.isUserNameInvalid(in_pass) || (in_pass.equals(in_user) && in_pass.equals("admin"))) {
	    	PelmetraLib.showToast(parent,R.string.devPassBad);
	    	default_acc_pass.requestFocus();
	    	return false;
	    }
	    
	    // The confirmation must match the password exactly.
	    if (!in_conf.equals(in_pass)) {
	    	PelmetraLib.showToast(parent,R.string.devPassConfBad);
	    	default_acc_conf.requestFocus();
	    	return false;
	    }    
	    
	    return true;
	}
	
	/**
	 * Old MPEG4 DVR setup: fixed format, PID-based channel counts, the old bar layout and DVR
	 * mode.
	 */
	private void showOldMpeg4Dvr() {
		o.IsOldMpeg4Dvr = true;
		o.VideoFormat = "mpeg4";
		o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
		o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
		o.BBarBtnDispArr = TypeDefine.BBarBtnDispArr_OldMpeg4;
		o.IsDVR = true;
		
	    ciftask = new CifTask();
	    // Requests a CIF MPEG4 substream from the device.
	    PelmetraLib.executeAsyncTask(ciftask, new String[] {"CIF", "MPEG4"});
		
		deviceTask = new DeviceTask();
		// DeviceTask reads per-channel devices and then calls gotoLive.
		PelmetraLib.executeAsyncTask(deviceTask, new Integer[] {0});
	}
	
	public void showDeviceChBtn(final String dayChannelList) {
		try {
			String[] temp;
			String delimiter = ",";
			temp = dayChannelList.split(delimiter);
			
			boolean firstChannelSeen = false;
			// Only CH1 and CH2 are handled. The first one listed gets mode 1 and any later one
			// gets 2. For example, "CH2,CH1" gives iNvrBoxMode[1]=1 and iNvrBoxMode[0]=2.
			// Exceptions, including a null list, are only printed.
			parent.iNvrBoxMode = new int[o.VideoChNum];	//for NvrBox Only
			for (int ii = 0; ii < temp.length; ii++) {
				if (temp[ii].equals("CH1")) {
					if (firstChannelSeen==false) {
						parent.iNvrBoxMode[0] = 1;
						firstChannelSeen=true;
					} else {
						parent.iNvrBoxMode[0] = 2;
					}
					// Both listed channels are marked 2, which forces software decoding for them.
					parent.HwDecodeSlotEn[0] = 2;
				} else if (temp[ii].equals("CH2")) {
					if (firstChannelSeen==false) {
						parent.iNvrBoxMode[1] = 1;
						firstChannelSeen=true;
					} else {
						parent.iNvrBoxMode[1] = 2;
					}
					parent.HwDecodeSlotEn[1] = 2;
				}				
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void CheckOemLogo(String result) {
		try {			

			LOG(TypeDefine.LL.V, "OEM LOGO => " + result);
			// Expects "path,checksum". Input without a comma throws, and the exception is only
			// printed.
			oemLogoPath = result.split(",")[0];			//get logo path
			oemChecksum = result.split(",")[1];			//get checksum
			
			// The server-given logo path is checked before it is used in any file lookup or
			// download. A rejected path ends here, and nothing is downloaded.
			if (!isInsideDir(new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo"), oemLogoPath)) {
				LOG(TypeDefine.LL.W, "OEM LOGO path rejected => " + oemLogoPath);
				return;
			}
			
			// Downloads only when the cached logo or its checksum file is missing, or the checksum
			// differs.
			if (!IsHaveLogoImage()) {
				LOG(TypeDefine.LL.V, "OEM LOGO Download!!!");
				 //DownLoad logo
					downloadLogoImageTask = new DownloadLogoImageTask();
					// The task works from the oemLogoPath and oemChecksum fields.
					PelmetraLib.executeAsyncTask(downloadLogoImageTask, new String[] {""});
			} 
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows logo.png from the device's .logo folder when that file exists; errors are only
	 * printed.
	 */
	private void ShowOemLogo() {
    	try {	  	
	  	    //Setting OEM LOGO
    		File file2 = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo/logo.png");
	    	    if (file2.exists()) {
	    	        // BitmapFactory.decodeFile gives null for data it cannot decode.
	    	        Bitmap bitmap = BitmapFactory.decodeFile(file2.getAbsolutePath());
	    	        ivOemLogo = (ImageView) parent.findViewById(R.id.ivOemLogo);
	    	        ivOemLogo.setImageBitmap(bitmap);
	    	        ivOemLogo.setVisibility(View.VISIBLE);
	    	        LOG(TypeDefine.LL.V, "Show LOGO!!!");
	    	    }	  	  	
    	  	    
    	  } catch (Exception e) { 	  	    
    	        e.printStackTrace();
    	  } 	    	
    }
    
    /**
     * Creates HomeSysVideo, then the index folder, then .logo, one level at a time because mkdir
     * makes only the last level. Returns true only when the logo file and check.sum both exist and
     * their text matches oemChecksum.
     */
    private boolean IsHaveLogoImage() {
		try {
			
			File cacheLogoDir = new File(SDCardDir+"/HomeSysVideo");
			if (!cacheLogoDir.exists()) {
				cacheLogoDir.mkdir();      
			}
			
			//create dir with digital name
			cacheLogoDir = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex);
			if (!cacheLogoDir.exists()) {
				cacheLogoDir.mkdir();      
			} 
			
			cacheLogoDir = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo");
			if (!cacheLogoDir.exists()) {
				cacheLogoDir.mkdir();      
			} 
			
			// The logo file name is oemLogoPath, already checked by CheckOemLogo.
			File cacheLogoFile = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo/"+oemLogoPath);        	
			if (cacheLogoFile.exists()) {
				
				File thefile = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo/check.sum");
			    if (thefile.exists()) {
						StringBuilder wstr = new StringBuilder();
						BufferedReader bsr = new BufferedReader(new FileReader(thefile));
						String line;
						   
						// Lines are joined with no separator, so a checksum split over several
						// lines still compares as one string.
						while ((line = bsr.readLine()) != null) {
							wstr.append(line); 
					    }
						bsr.close();
						LOG(TypeDefine.LL.V, "in checksum file text = " + wstr);
							
						if (oemChecksum.equals(wstr.toString())) {
							return true;
						} else {
							return false;
						}							
				}
			}			
		} catch (Exception e) {
		       e.printStackTrace();
		}
		
		return false;
	}
    
    
	/**
	 * Reads HA settings from the capability reply, downloads the HA package when its folder is
	 * empty, and otherwise goes on to getCapOk.
	 */
	private void CheckHaFolderReady(String result) {	
	    try {	    	 
		    	HA_Version = PelmetraLib.getCgiVal (result, "HA.Version=");
			    String HA_Alignment = PelmetraLib.getCgiVal (result, "HA.MainHtml.Alignment=");
			    
			    // HA_Version becomes a folder name under "ha". A rejected version skips HA setup
			    // but still calls getCapOk so login goes on. A null or empty version skips this
			    // check.
			    if (HA_Version != null && !HA_Version.equals("")
			    		&& !isInsideDir(new File(SDCardDir + "/HomeSysVideo/" + o.ListSelectedIndex + "/ha"), HA_Version)) {
			    	LOG(TypeDefine.LL.W, "HA_Version rejected => " + HA_Version);
			    	getCapOk();
			    	return;
			    }
			    
			    //store the HA_Path,HA_Version, and alignment
			    parent.mHA = new HAOO();
			    parent.mHA.HA_Enable = true;
			    parent.mHA.HA_Version = HA_Version;
			    // Entry page path: ha/<version>/ha/index.htm under the device's folder.
			    parent.mHA.HA_Path = SDCardDir + "/HomeSysVideo/" + o.ListSelectedIndex+ "/ha/" + HA_Version + "/ha/index.htm";
			    parent.mHA.Alignment=HA_Alignment;
		    	 
			    LOG(TypeDefine.LL.V, "HA_Version = " + parent.mHA.HA_Version);
			        
			    // When the folder must be downloaded, this returns early, and getCapOk is not
			    // called on this path.
			    if (HA_Version != null && !HA_Version.equals("")) {
			    	if (!IsHaveHaFolder(HA_Version)) {
					    // The download path comes from the same capability reply.
					    HA_Path = PelmetraLib.getCgiVal (result, "HA.MainHtml.DownloadPath=");
					    
					    downloadZipTask = new DownloadZipTask();
					    PelmetraLib.executeAsyncTask(downloadZipTask, new String[] {""});
					    
					    return;
			    	} 					    
			    } 				 								
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "CheckHaFolderReady()", e);
		 }
	    
	    // Reached when no download is needed, and also after any exception above.
	    getCapOk();
	}
    
    /**
     * Compares canonical paths, so a name holding ".." or pointing outside baseDir is rejected.
     * The trailing separator keeps a sibling such as "ha2" from passing as inside "ha". If the
     * path cannot be resolved, the name counts as outside.
     */
    private boolean isInsideDir(File baseDir, String name) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return new File(baseDir, name).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
    
    /**
     * True only for an existing, non-empty directory. A missing folder is created empty, so it
     * keeps returning false until something fills it.
     */
    private boolean IsHaveHaFolder(String FolderName) {
		   File cacheDir = new File(SDCardDir+"/HomeSysVideo");
		   if (!cacheDir.exists()) {
		    cacheDir.mkdir();      
		   }
		   
		   //create dir with digital name
		   cacheDir = new File(SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex);
		   if (!cacheDir.exists()) {
		    cacheDir.mkdir();      
		   }
		   
		   cacheDir = new File(SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha");
		   if (!cacheDir.exists()) {
		    cacheDir.mkdir();      
		   }
		   
		   cacheDir = new File(SDCardDir + "/HomeSysVideo/" + o.ListSelectedIndex + "/ha/"+ FolderName);
		  
		   if(cacheDir.exists()) {
	        	 if(cacheDir.isDirectory()) {
	       		 	if (cacheDir.list().length > 0) {	
	       		 		return true;
	       		 	}
	        	 }
	        } else {
	        	 cacheDir.mkdir();
	        }			  	   
			
		return false;
	}	
    
    private void checkOtherCgiTask() {
    	// Cleared first, so VideoStreamImage enters this only once.
    	DoOtherCgiTaskFlag = false;
    	
		// The extra CGI tasks run for hybrids with a CIF or 4CIF substream, or for devices that
		// are neither independent nor old MPEG4 DVRs.
		if ((o.IsHybrid && (o.SubStreamResolution.equals("CIF") || o.SubStreamResolution.equals("4CIF"))) ||
				(!o.IsIndep && !o.IsOldMpeg4Dvr)) {        		
			// Posted rather than run here, so the handler can wait while login info is still
			// missing.
			handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
		}
	}
    
    /**
     * Sends quality and preset or status requests once login info is in.
     */
    private void delayCheckOtherCgiTask() {
    	
    	// After an earlier successful login, a lost login stops this step.
    	if (EverLoginOkFlag==true && LoginOkFlag==false) {
    		LOG(TypeDefine.LL.W, "delayCheckOtherCgiTask() but login NOT!");
    		return;
    	}
    	if (GotLoginInfo==false) {
    		LOG(TypeDefine.LL.W, "wait for GotLoginInfo...");
    		// isDestroyed needs API 17. Below that, or once the activity is destroyed, the retry
    		// loop ends and nothing is sent.
    		if (Build.VERSION.SDK_INT>=17 && parent.isDestroyed()==false) {  //android 4.2
    			// Re-posts itself until GotLoginInfo is set.
    			handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
    		}    		
    		return;
    	}
    	
    	// Guests do not set quality.
    	if (!o.GuestFlag) {
        	setQualityTask = new SetQualityTask();
    	    PelmetraLib.executeAsyncTask(setQualityTask, new Integer[] {0});		
		} 
      	
        // A preset fetch replaces the status fetch. Status is only read for devices with an LED or
        // alarm out.
        if (!o.IsDVR && o.SupportPreset) {       					
        	getPresetTask = new GetPresetTask();
    	    PelmetraLib.executeAsyncTask(getPresetTask, new Integer[] {0});			
       	} else {
       		if (o.myLED || o.myAlarmOut) {					
       			statusTask = new StatusTask();
       			PelmetraLib.executeAsyncTask(statusTask, new Integer[] {0});
       		}
       	}        	         			         	
	}

    
    /**
     * Builds and sends the SetParameter text for turning ePTZ on or off.
     */
    public void setEPTZ() {
    		
    	// Used as is when the device is neither GoNvr nor resolution-independent.
    	String strSetCHRes= "Resolution=ROI_MOBILE";
    	if (o.IsGoNvr) {
    		// For example, CurrentCH 8020 with ePTZ on and HighResolution "Live" gives
    		// "nvr_ch=8020&video_path=direct&Resolution=ROI_VGA".
    		strSetCHRes = "nvr_ch="+CurrentCH+ "&video_path=direct";
    	    if (parent.ePTZ_On) {
    	    	if (o.HighResolution.equals("Live") || o.HighResolution.equals("Record")) {
    	    		strSetCHRes = strSetCHRes+"&Resolution=ROI_VGA";    	    		
    	    	} else {
    	    		strSetCHRes = strSetCHRes+"&Resolution=ROI_QVGA";    	    		
    	    	}
    	    	// Records the current size before switching to ROI, so turning ePTZ off sends it
    	    	// back through NvrOrgResolution.
    	    	SaveCurrentResolution();
    	    } else {    	    	    	
    	    	strSetCHRes = strSetCHRes+"&Resolution="+ NvrOrgResolution;
    	    }
    	} else if (o.IsIpcamResolutionIndependent) {
    		if (parent.ePTZ_On) {
    			if (o.HighResolution.equals("QVGA")) {
	    			strSetCHRes= "&Resolution=ROI_QVGA";
	    		} else {
	    			strSetCHRes= "&Resolution=ROI_VGA";
	    		} 
    		} else strSetCHRes= "Resolution="+o.HighResolution;
    	}
    	
	    LOG(TypeDefine.LL.D, "setEPTZ() SetParameter=> " + strSetCHRes);
	    // Sent through SetParameter type 1, like the other stream changes in this class.
	    mLiveLib.SetParameter(1, strSetCHRes); 
    }
    
    /**
     * Maps the stream size to a name. Any size not listed, such as 320x240, is saved as "QVGA".
     */
    private void SaveCurrentResolution() {
    	String myStr="QVGA";
    	int tmpw,tmph;
    	tmpw = mLiveLib.width;
    	tmph = mLiveLib.height;
    	
    	if (tmpw==640&&tmph==480) {
    		myStr="VGA";
    	} else if (tmpw==1280&&tmph==720) {
    		myStr="HD720P";
    	} else if (tmpw==1280&&tmph==1024) {
    		myStr="SXGA";
    	}
    	
    	LOG(TypeDefine.LL.V, "SaveCurrentResolution => " + myStr);
    	NvrOrgResolution = myStr;
    }    
    
    /**
     * Sends the DPTZ state for the focused channel, then warns once about NVR pass-through
     * recording.
     */
    public void setDPTZ() {
    	    setDPTZTask = new SetDPTZTask();
	        // CurrentCH goes to the task as its channel, used for the NVR redirect path.
	        PelmetraLib.executeAsyncTask(setDPTZTask, new Integer[] {CurrentCH});
	       	
	        //NVR Pass Through message
	        if (o.IsGoNvr && o.myPtzDPTZOn &&
	        	(o.HighResolution.equals("Live")&&o.IsIpcamProfile || o.HighResolution.equals("Record"))) {
	        	String strPassMsg = parent.settings.getString("NVR_DPTZ_RECORD_MSG", null);
				if (strPassMsg == null || !strPassMsg.equals("YES")) {					
					PelmetraLib.NewAlertDialogBuilder(parent)
				    .setIcon(R.drawable.ic_dialog_alert_holo_light)
				    .setTitle(R.string.alert)
				    .setMessage(R.string.nvr_dptz_record_msg)
				    .setPositiveButton(android.R.string.ok, null)
				    .show();

					// Written after the dialog shows, so the notice appears at most once per
					// settings store.
					parent.settings.edit().putString("NVR_DPTZ_RECORD_MSG", "YES").commit();
				}
	        }
    }
    
    
	public void SetFrameRateControl() {
		String strFmsg = "FrameRateCtrl=";
		// 0 turns frame rate control on. Any other value turns it off.
		if (o.FrameRateControlValue == 0) {
			strFmsg = strFmsg+"ON";
		} else {
			strFmsg = strFmsg+"OFF";
		}
		
		mLiveLib.SetParameter(1, strFmsg);
	}
		
		
	private void getCapOk() {
		// DVRs get all six presets enabled.
		if (o.IsDVR) {
			o.CanGoPreset1=true;
			o.CanGoPreset2=true;
			o.CanGoPreset3=true;
			o.CanGoPreset4=true;
			o.CanGoPreset5=true;
			o.CanGoPreset6=true;					
		}
		
		// An NVR box with SuperFlag fetches free channels instead of going straight to gotoLive.
		if (o.IsNvrBox && o.SuperFlag) {
			Log.v("KKK", "Get Nvr CH..........");
			// The free channels are stored by the task, and gotoLive still follows.
			PelmetraLib.executeAsyncTask(new GetNvrBoxFreeChTask(), new Integer[] {0});
		} else {
			gotoLive();							
		}
	}
    

		
	private void gotoLive() {		
		// A DVR that is not a video server fetches channel titles first. All other devices go
		// straight to afterGotLoginInfo.
		if (o.IsDVR && !o.IsVideoServer) {	

			getChannelTitleTask = new GetChannelTitleTask();
			PelmetraLib.executeAsyncTask(getChannelTitleTask, new Integer[]{0});										
		} else {
			afterGotLoginInfo();
		}
		
	}
	
	
	
	private void gotoLive787() {		 
		// Shows the notice only while IsALive. Both buttons finish the screen.
		if (IsALive) {
			LOG(TypeDefine.LL.I, "gotoLive787() o.Title=" + o.Title 
					+ ", o.URI=" + o.URI);
			
			PelmetraLib.NewAlertDialogBuilder(parent)
			        .setIcon(R.drawable.ic_dialog_alert_holo_light)
			        .setTitle(R.string.alert)
			        .setMessage(R.string.msg_not_support_mjpeg)
			        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                finish();
			            }
			        })
			        .setPositiveButton(R.string.Email, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	String strTo=parent.getString(R.string.Email);

			    			String strBody="Get special EagleEyes";
			    			if (EagleEyes.IsPlusVersion) strBody=strBody+"(Plus)";
			    			else strBody=strBody+"(Lite)";
			    			strBody=strBody+" version";
			            	PelmetraLib.SendEmail(parent, strTo, "support@vendor.example", strBody, strBody);
			            	
			                finish();
			            }
			        })
		    .show();
		}
	}

		
	
	/**
	 * Always clears the channel's flags first; null or empty input returns false with everything
	 * cleared. Tokens must match exactly, so a space after a comma stops a match.
	 */
	private boolean isPtzDevice(String string, int ptz_ch) {
		
		resetNvrPtzParams(ptz_ch);
		
		if (string != null && !string.equals(""))
		{
			String[] sPTZ = null;
			// Comma-separated names, e.g. "Pan,Tilt,Zoom" sets those three flags for the channel.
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
		// Posting moves the work onto handlerTurnOffMic's Looper.
		handlerTurnOffMic.sendEmptyMessage(0);
	}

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
				// NVRs that support a microphone get the speaker channel as an extra parameter.
				if (parent.Nvr_Mic_Support)
				{
					nvrParams = "&channel=" + parent.NvrSpeakerCh;
				}
				
				LOG(TypeDefine.LL.V,"start audio recorder");
				// The recorder gets the URI, auth, short-size setting and NVR parameters, and runs
				// on its own thread.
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
	
	/**
	 * Forwarded to the running recorder. When sending stops, any forced mute is lifted.
	 */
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
    
    /**
     * Cloud setup only: loads the buddy time limit and resets the shared NATT counters.
     */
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
			// Quota starts at 999000 until NATT reports a value.
			LiveViewMobile.nattCurrentRemainingQuota = 999000L;
			LiveViewMobile.nattMyRemainingQuota = 0;
			LiveViewMobile.nattEvent = 0;
		}
	}
	
	/**
	 * Creates the library with its callbacks, applies cache and layout settings, picks the decoder
	 * type, starts audio if wanted, then logs in to the stream.
	 */
	public void initLiveLib() {
		
		// Once onDestroy has done the local teardown, re-init is a no-op.
		if (LogoutOkFlag)
			return;
		
		// Static flag that keeps PollStreamingTask's loop running.
		LiveViewMobile.LivingFlag = true;
		
		// Library callbacks. All except the error callback return at once unless LoginOkFlag is
		// set.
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
				
				// The parent keeps the last HTTP code even before login succeeds.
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
					// -1 goes straight to the parent's handler as a general error.
					parent.myMessageHandler.sendEmptyMessage(-1);
				}
				else if (iMsg == -2) {	//AVC_CALLBACK_RELOGIN=-2
					// The TCP retry is only flagged if -9 has not been seen yet.
					if (!GotAutoLogin)
						TryTcpLogin = true;	//set this flag and handle this while login failed
					LOG(TypeDefine.LL.I,"showErrorCBLog AVC_CALLBACK_RELOGIN (-2)");
					// A relogin is reported to the parent with -2.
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
				
				// chId indexes the per-slot arrays in __ResizeImage.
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

		// On non-NVRs, PTZ is allowed unless logged in as a guest.
		if (!o.IsNVR)
			parent.PTZ_Support = !o.GuestFlag;
		
		FirstLoginFlag = true;
		
		// Must be created before initDecoder, which reads mLiveLib.streamFormat.
		mLiveLib = new LiveJNILib(o.IsIndep, o.VideoChNum, cb);
		
		mLiveLib.InitBuffer("");
		
		// The cache setting comes from preferences and must be numeric, or parseInt throws.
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

		// Audio is requested when enabled or mute-capable, and only if the device has audio
		// channels.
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
			
			// The stream login runs in LiveLoginTask.
			LiveLogin();
		}
		else
		{
			// initDecoder returned something other than 1, so the screen closes.
			PelmetraLib.showToast(parent, "Initial Decoder failed!");
			finish();
		}
	}
    
    /**
     * Shows the buffer alert and, in independent mode, falls back to the previous stream choice.
     */
    private void AlertOverBufferSize() {
	  	PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.msg_alert_overBufferSize);
    	
    	if (o.IsIndep) {
    		o.HighResolution = o.PrevHighResolution;
    		parent.setBackStreamTypePrev(o.HighResolution);
    	}
    	
    }
    
    /**
     * Sets the decoder type and record flag for a slot. bFirstTime only selects the type;
     * otherwise the software decoder for devid is initialised.
     */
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
			
			// Cleared first, so only formats 1 and 4 allow live recording.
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
				RecVideoStreamType = (mDecoder.nDecoderType == 4) ? DecoderJNILib.AVC_STREAM_TYPE_H265_VIDEO : DecoderJNILib.AVC_STREAM_TYPE_H264_VIDEO; 
				RecAudioStreamType = DecoderJNILib.AVC_STREAM_TYPE_PCM16_AUDIO_2;
			}
    		
			LOG(TypeDefine.LL.V,"000 initDecoder(" + bFirstTime + ", " + devid + ") mDecoder.nDecoderType = " + mDecoder.nDecoderType);

			if (bFirstTime)	//first call only selects the decoder type
				ret = 1;
			else
			{
				ret = mDecoder.decoderInit(devid, mDecoder.bitstreamBuf);
				// Marked even when init failed, so deinitDecoderAll still releases the slot.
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
		// One new task per stream login.
		PelmetraLib.executeAsyncTask(liveLoginTask, new Integer[]{0});
	}
	
	private void finish() {
		// Every screen exit in this class goes through here.
		parent.finish();
	}
	
	private void PollStreaming() {
		
		pollStreamingTask = new PollStreamingTask();
		// The task only starts the poll thread.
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

	/**
	 * Closes the NATT socket on a worker thread, then either retries login on the UI thread or
	 * closes the screen.
	 */
	private void CloseNattSocket()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NATTJNILib nn = NATTJNILib.getInstance(parent);
					// The socket is looked up by the device uuid.
					int r = nn.closeNATSocketForHostName(o.co.uuid);
					LOG(TypeDefine.LL.W, "mNATT.close()... r=" + r + ", uuid=" + nn.szTargetHostName);
					Log.w("AAA", "Live mNATT.close()... r=" + r + ", uuid=" + nn.szTargetHostName);
					if(RetryNattRelay) {
						parent.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BeginLogin();
							}
						});
						// Cleared right after posting, so only one retry follows.
						RetryNattRelay = false;
					}
					else {
						LiveViewMobile.LivingFlag = false;
						finish();
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	private void deinitDecoder(int chx)
	{
		// No decoder means nothing to release.
		if(mDecoder==null)
			return;
		try {
			int r = mDecoder.decoderDeinit(chx);
			LOG(TypeDefine.LL.I, "Live mDecoderLib.decoderDeinit("+chx+") -> "+ r);
		}
		catch (Exception e) {
			PelmetraLib.ELog(parent, "deinitDecoder("+chx+")", e);
		}
	}

	/**
	 * Releases every hardware slot, then each software slot that was initialised; slots still
	 * recording are stopped first and released 800 ms later.
	 */
	private void deinitDecoderAll()
	{
		if(mDecoder==null)
			return;
		try {
			if(parent.HW_DECODE && mHwDecoder!=null) {
				// Hardware slots are released for all VideoChNum channels, whether or not they
				// were used.
				for(int i=0; i < o.VideoChNum; i++){
					int r = mHwDecoder.decoderDeinit(i);
					LOG(TypeDefine.LL.I, "Live deinitDecoderAll() mHwDecoder.decoderDeinit("+i+") -> "+ r);
				}
			}

			for(int i=0; i < o.VideoChNum; i++){
				if (DecoderInit[i]) {
					if (parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[i] == 1 || parent.LiveRec[i] == 2)) {
						// stop the live recording first, the decoder is released later by DecoderDeinitHandler
						parent.LiveRec[i] = 3;
						SetLiveRecord(i, true);
						DecoderDeinitHandler.sendEmptyMessageDelayed(i, 800);
					} else {
						int r = mDecoder.decoderDeinit(i);
						LOG(TypeDefine.LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit(" + i + ") -> " + r);
					}
				}
			}
		}
		catch (RuntimeException e) {
			PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
		}
		catch (Exception e) {
			PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
		}
	}

	private void setParentMessage(int msg)
	{
		// The parent's handler reads these message codes.
		parent.myMessageHandler.sendEmptyMessage(msg);
	}

	/**
	 * Error dialog with a single OK button that only closes it; skipped while the screen is
	 * finishing.
	 */
	private void LoginErrorHandle(int titleId, String message)
	{
		if(parent.isFinishing())
			return;

		PelmetraLib.NewAlertDialogBuilder(parent)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(titleId)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}

	/**
	 * Sends Config.cgi set with the caller's query, as built by setPushByChannel.
	 */
	private class SetPushByChannelTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params)
		{
			// params[0] begins with & for each pair, e.g. &NVR.Detection.CH1.GuardEnable=ON.
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
			LOG(TypeDefine.LL.V, "SetPushByChannelTask uriAPI=" + uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + o.LoginAuth);
			String strResult = null;
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "SetPushByChannelTask => " + strResult);
		}
	}

	public void setPtzCommand(int msg)
	{
		setptzcmdtask = new SetPtzCmdTask();
		// A single Integer is passed as varargs.
		PelmetraLib.executeAsyncTask(setptzcmdtask, msg);
	}

	/**
	 * Two PTZ stops, about 50 ms and 1250 ms after a hybrid move or zoom command.
	 */
	private void runStopCmdHybridPtz()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
					stopCmdHandler.sendEmptyMessage(0);

					Thread.sleep(1200);
					stopCmdHandler.sendEmptyMessage(0);
				}
				catch (Exception e) {}
			}
		}).start();
	}

	/**
	 * Two PTZ stops, about 800 ms and 2800 ms after the command.
	 */
	private void runStopPelcoCmdQuick()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
					stopCmdHandler.sendEmptyMessage(0);

					Thread.sleep(2000);
					stopCmdHandler.sendEmptyMessage(0);
				}
				catch (Exception e) {}
			}
		}).start();
	}

	/**
	 * addPoint 1 adds the zoom_max preset when DPTZ is on.
	 */
	public void SetHotPoint(int addPoint)
	{
		sethotpointtask = new SetHotPointTask();
		PelmetraLib.executeAsyncTask(sethotpointtask, addPoint);
	}

	/**
	 * Profile cameras store the choice as Quality; others store it as HighResolution, with the
	 * previous value kept for rollback.
	 */
	public void setNewStreamType(String resolution, String prevResolution)
	{
		if(o.IsIPCam && o.IsIpcamProfile) {
			o.Quality = resolution;
			setNewProfile();
		}
		else {
			o.HighResolution = resolution;
			o.PrevHighResolution = prevResolution;

			if (o.IsIPCam)
				setNewVideoResolution();
			else
				setNewStreamType();
		}

	}

	/**
	 * Sends the video source for newCurrentCH, e.g. channel 3 with Record gives
	 * video_ch=3&video_source=RECORD, then saves the choice.
	 */
	private void setNewStreamType()
	{
		String para = "video_ch=" + newCurrentCH;
		if (o.HighResolution.equals("Live")) {
			para += "&video_source=PC";
		} else if (o.HighResolution.equals("Record")) {
			para += "&video_source=RECORD";
		} else {
			para += "&video_source=MOBILE";
		}

		mLiveLib.SetParameter(1, para);
		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + para);

		// Record-stream mode follows the choice on non-NVR units.
		o.IsDVR_RecordStream = !o.IsNVR && o.HighResolution.equals("Record");

		// Cloud devices do not save the choice to device data.
		if(!o.IsCloud)
			PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);

		// After a stream change, the over-buffer alert is re-armed five seconds later.
		if(AlertOverBufferSize) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						AlertOverBufferSize = false;
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Resolution change for IP cameras without profiles, saved to device data field 8.
	 */
	private void setNewVideoResolution()
	{
		String para = "resolution=" + o.HighResolution;

		mLiveLib.SetParameter(1, para);
		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + para);

		PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);
	}

	/**
	 * Quality is a zero-based index, e.g. Quality 2 selects profile 3 and shows description 2.
	 */
	private void setNewProfile()
	{
		o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
		String para = "profile=" + o.IpcamProfileUse;
		LOG(TypeDefine.LL.V, "new IpcamProfileUse = " + o.IpcamProfileUse + ", SetParameter => " + para);

		mLiveLib.SetParameter(1, para);
		PelmetraLib.UpdateDeviceDataPref(parent, o, 9, o.Quality);

		// The toast needs a description for the chosen profile.
		if(IPCamProfileDescArr!=null && IPCamProfileDescArr.length >= o.IpcamProfileUse)
			PelmetraLib.showToast(parent, IPCamProfileDescArr[o.IpcamProfileUse -1]);
	}

	/**
	 * Reads the current face detection state; GetFaceDetectTask then sets the opposite.
	 */
	public void setFaceDetect()
	{
		getFaceDetectTask = new GetFaceDetectTask();
		PelmetraLib.executeAsyncTask(getFaceDetectTask, 0);
	}

	public void setIRControl()
	{
		setIRControlTask = new SetIRControlTask();
		PelmetraLib.executeAsyncTask(setIRControlTask, CurrentCH);
	}

	public void getIRIntensity()
	{
		getIRIntensityTask = new GetIRIntensityTask();
		PelmetraLib.executeAsyncTask(getIRIntensityTask, 0);
	}

	public void setIRIntensity(int level)
	{
		setIRIntensityTask = new SetIRIntensityTask();
		PelmetraLib.executeAsyncTask(setIRIntensityTask, level);
	}

	public void SetRelayButtonCmd(String param)
	{
		SetRelayButtonCmdTask task = new SetRelayButtonCmdTask();
		PelmetraLib.executeAsyncTask(task, param);
	}

	public void getAlarmOutBtns()
	{
		GetAlarmOutBtnsTask task = new GetAlarmOutBtnsTask();
		PelmetraLib.executeAsyncTask(task, 0);
	}

	public void getPushByChannel()
	{
		GetPushByChannelTask task = new GetPushByChannelTask();
		PelmetraLib.executeAsyncTask(task, 0);
	}

	/**
	 * One GuardEnable pair per channel, 1-based; e.g. [true, false] on an NVR gives
	 * &NVR.Detection.CH1.GuardEnable=ON&NVR.Detection.CH2.GuardEnable=OFF.
	 */
	public void setPushByChannel(boolean chanModePushEnable[])
	{
		String cgiStr = "";
		String keyVal;
		if(o.IsNVR)
			keyVal = "NVR";
		else
			keyVal = "DVR";

		for (int i =1; i <= chanModePushEnable.length; i++){
			cgiStr += "&" + keyVal + ".Detection.CH" + i + ".GuardEnable=" + (chanModePushEnable[i -1] ? "ON" : "OFF" );
		}

		SetPushByChannelTask task = new SetPushByChannelTask();
		PelmetraLib.executeAsyncTask(task, cgiStr);
	}

	/**
	 * Stores the direction, then loads any missing HDD info map before the log.
	 */
	public void GetSystemLog(boolean mLatestFlag)
	{
		this.mLatestFlag = mLatestFlag;

		// the HDD info maps are loaded first, the system log is requested after them
		if(LiveViewMobileUI.HddExtraInfoMap == null) {
			GetHddExtraInfoTask task = new GetHddExtraInfoTask();
			PelmetraLib.executeAsyncTask(task, 0);
		}
		else if(LiveViewMobileUI.HddPhysicalInfoMap == null) {
			GetHddPhysicalInfoTask task = new GetHddPhysicalInfoTask();
			PelmetraLib.executeAsyncTask(task, 0);
		}
		else {
			GetSystemLogTask task = new GetSystemLogTask();
			PelmetraLib.executeAsyncTask(task, 0);
		}
	}

	public void setAlarmOut(boolean enable)
	{
		// Sends 1 when enabling or when the output is already on.
		int level = (enable || o.myAlarmOutOn) ? 1 : 0;

		setAlarmOutTask = new SetAlarmOutTask();
		PelmetraLib.executeAsyncTask(setAlarmOutTask, level);
	}

	public void getLEDLevel()
	{
		getLedLevelTask = new GetLedLevelTask();
		PelmetraLib.executeAsyncTask(getLedLevelTask, 0);
	}

	public void setLEDLevel(int level)
	{
		setLedLevelTask = new SetLedLevelTask();
		PelmetraLib.executeAsyncTask(setLedLevelTask, level);
	}

	public void getShutterLevel()
	{
		getShutterLevelTask = new GetShutterLevelTask();
		PelmetraLib.executeAsyncTask(getShutterLevelTask, 0);
	}

	public void setShutterLevel(int level)
	{
		setShutterLevelTask = new SetShutterLevelTask();
		PelmetraLib.executeAsyncTask(setShutterLevelTask, level);
	}

	public void setRecord(boolean enable)
	{
		setRecordTask = new SetRecordTask();
		PelmetraLib.executeAsyncTask(setRecordTask, enable ? 1 : 0);
	}

	public void setEZumCGI(String action)
	{
		setEZumCGITask = new SetEZumCGITask();
		PelmetraLib.executeAsyncTask(setEZumCGITask, action);
	}

	/**
	 * Marks snapshot requests that VideoStreamImage completes on coming frames. In the independent
	 * single view it first refreshes the cover and loss flags.
	 */
	public void setSnapshotBmp()
	{
		try {
			// No decoded frame buffer yet, so no snapshot.
			if (mDecoder==null ||mDecoder.bitstreamBuf == null)
				return;

			if (o.IsIndep && NVR_SingleCHFlag) {
				{
					if (mLiveLib.rtpCHMode == 2) {
						String vlossCH_Str = mLiveLib.vlossCHStr;
						String coverCH_Str = mLiveLib.coverCHStr;

						parent.bVLoss = false;
						if (!vlossCH_Str.equals("")) {
							String VlossCHStr[] = vlossCH_Str.split(",");
							for (int i = 0; i < VlossCHStr.length; i++) {
								// Non-numeric list entries throw, and the catch logs them.
								int currentID = Integer.parseInt(VlossCHStr[i]);
								if (currentID == CurrentCH) {
									parent.bVLoss = true;
								}
							}
						}

						parent.bVCover = false;
						if (!coverCH_Str.equals("")) {
							String CoverCHStr[] = coverCH_Str.split(",");
							for (int i = 0; i < CoverCHStr.length; i++) {
								int currentID = Integer.parseInt(CoverCHStr[i]);
								if (currentID == CurrentCH&& !o.SupervisorCovertUnlock) {
									parent.bVCover = true;
								}
							}
						}
					} else {
						// channel bit masks, bit 0 is channel 1
						parent.bVCover = mLiveLib.coverCH > 0 && ((mLiveLib.coverCH >> (CurrentCH - 1)) & 1) > 0 && !o.SupervisorCovertUnlock;
						parent.bVLoss = mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH >> (CurrentCH - 1)) & 1) > 0;
					}
				}
			}

			if(o.IsIndep && !NVR_SingleCHFlag) {
				// Tiles on the current page: the base, capped by channel count, e.g. base 6 with 4
				// channels marks 4.
				int NVRCH = Math.min(NVR_CUT_BASE, o.VideoChNum);

				for (int i = 0; i < NVRCH; i++) {
					snapshot_nvr_flag[i] = true;
				}
				eessNVR = NVRCH;
				eessStr = "";
			}
			else if (!parent.bVCover && !parent.bVLoss) {
				// The single view saves a snapshot only when the channel is neither covered nor
				// lost.
				snapshot_single_flag = true;
			}
		}
		catch (RuntimeException e){
			PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
		}
		catch (Exception e) {
			PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
		}
	}
//***********************************************************************
// SetDVRCh
//***********************************************************************
    public void setDVRCH(int CmdId) {
        // Zero or negative values are ignored.
        if (CmdId < 1) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId="+CmdId);
            return;
        }

        // A number above the channel count but below the first layout code is neither a channel
        // nor a layout. It is replaced with the last layout in tmpCurrentCH if there is one.
        // Otherwise it becomes six tiles for more than 4 channels, two tiles for a 2-channel NVR
        // box, or else four tiles.
        if (o.IsIndep && CmdId > o.VideoChNum && CmdId < 8017) {
            LOG(TypeDefine.LL.W, "setDVRCH but CmdId="+CmdId);
            if (tmpCurrentCH >= 8017) {
                CmdId = tmpCurrentCH;
            } else if (o.VideoChNum > 4) {
                CmdId = 8020;
            } else if (o.IsNvrBox && o.VideoChNum == 2) {
                CmdId = 8023;
            } else {
                CmdId = 8017;
            }
            LOG(TypeDefine.LL.W, "setDVRCH tune to :"+CmdId);
        }
        // Gestures are enabled only when a single channel fills the view.
        parent.setGesturePanel(CmdId <= o.VideoChNum);

        LOG(TypeDefine.LL.V, "setDVRCH => "+CmdId);

        // For these device types, CurrentCH follows every request. Otherwise it is left unchanged
        // here.
        if (o.IsDVR_OSD || o.IsOldMpeg4Dvr) {
            CurrentCH = CmdId;
        }
        // The && order keeps the IsNvrCh index inside the channel range, since it is only read
        // when CmdId <= VideoChNum. CmdId is at least 1 here, so CmdId-1 is never negative.
        o.IsGoNvr = (CmdId <= o.VideoChNum) && o.IsIndep && (o.IsNVR || (o.IsHybrid && o.IsNvrCh[CmdId-1]));
        LOG(TypeDefine.LL.V, "setDVRCH 000 CurrentCH="+CurrentCH+", newCurrentCH="+newCurrentCH);
        // Moving from a layout to a single channel. The layout is kept in tmpCurrentCut, and
        // CutTouchToChFlag makes the next layout request reopen the same page instead of
        // advancing. This must run before newCurrentCH is overwritten below, because it tests the
        // previous value.
        if (CmdId <= o.VideoChNum && newCurrentCH > o.VideoChNum)
        {
            CutTouchToChFlag = true;
            // 8020 is also the starting value of newCurrentCH. When CurrentCH already holds a
            // layout code, that code is used as the layout being left.
            if (o.IsOldDvrChIndep && newCurrentCH == 8020 && CurrentCH > o.VideoChNum) {
                newCurrentCH = CurrentCH;
            }
            tmpCurrentCut = newCurrentCH;
            // In independent mode tmpCurrentCH is not changed here, so it keeps whatever layout it
            // held before. It is used above to redirect out-of-range numbers.
            if (!o.IsIndep) {
                tmpCurrentCH = newCurrentCH;
            }
        }
        newCurrentCH = CmdId;
        LOG(TypeDefine.LL.I, "newCurrentCH = "+CmdId+", o.IsGoNvr="+o.IsGoNvr+", tmpCurrentCut="+tmpCurrentCut+", tmpCurrentCH="+tmpCurrentCH);
        // Stream 0 waits for an I-frame after every switch. The skip count of 2 holds only for the
        // independent single-channel path. The other single-channel path and the layout path reset
        // it to 0.
        WaitForIFrame[0] = true;
        DecodeSkipCnt[0] = 2;


        if (CmdId <= o.VideoChNum)
        {
            // Independent, solo or old network-independent DVRs switch by video_ch; others use the
            // serial DVR command.
            if (o.IsIndep || o.IsDVR_Solo || (o.IsOldDvrChIndep && o.DvrNetIndep.equals("true")))
            {
                String command = "video_ch=" + CmdId;

                // Audio follows the video channel only while audio is playing, in independent
                // mode, and when the channel has audio. Nothing is sent or refreshed if audio is
                // already on this channel.
                if (PlayAudioFlag && o.IsIndep && CmdId <= o.AudioChNum) {
                    if (parent.AudioOnChannel != CmdId) {
                        command += "&audio_ch=" + CmdId;
                        LOG("setDVRCH("+CmdId+") -> delayDisplayAudioChButtonsEnable() -> AudioOnChannel="+CmdId);
                        parent.AudioOnChannel = CmdId;
                        if (parent.AudioChShowFlag) {
                            parent.delayDisplayAudioChButtonsEnable();
                        }
                    }
                }

                command += PelmetraLib.getVideoSource(o);
                LOG(TypeDefine.LL.V, "Live.setDVRCH("+CmdId+") SetParameter(1, "+command+")");
                mLiveLib.SetParameter(1, command);

                // Stream 0 now shows only CmdId. The layout path below turns this off again with
                // channel 0.
                mLiveLib.SetNvrSingleCh(0, CmdId);

                NVR_SingleCHFlag = true;
                o.NvrSingleCh = CmdId;

                if (o.IsGoNvr) {
                    // GoNvr channels fetch NVR capability for the new channel.
                    nvrCapabilityTask = new NvrCapabilityTask();
                    PelmetraLib.executeAsyncTask(nvrCapabilityTask, 0);
                } else if (o.hasEZum != null && o.hasEZum.length > (CmdId-1) && o.hasEZum[CmdId-1] && o.myEZum[CmdId-1] == null) {
                    dvrCapabilityTask = new DvrCapabilityTask();
                    PelmetraLib.executeAsyncTask(dvrCapabilityTask, CmdId);
                }
            }
            else
            {
                LOG("setDVRCH("+CmdId+") -> setdvrchtask()");
                // The new channel goes to the library before the task is started. Decoding skips
                // no frames, and the saved image size is cleared because the stream changes on the
                // device side.
                mLiveLib.SetDvrNewCh(CmdId);
                setdvrchtask = new SetDvrChTask();
                PelmetraLib.executeAsyncTask(setdvrchtask, CmdId);
                tmpCurrentCH = CmdId;
                DecodeSkipCnt[0] = 0;
                mLiveLib.ClearTempImgSize(0);
            }
        }else if (o.IsIndep)
        {
            // Codes 8017 and above are multi-channel layouts. NVR_CUT_BASE is the tile count, and
            // NVR_CUT_PANEL is the tile count times ten plus the page number. For example, base 4
            // page 2 is 42 and base 16 page 3 is 163. Asking for the same layout again advances
            // one page and wraps back to page 1. When CutTouchToChFlag is set, the page stays as
            // it was. A panel value left over from another base falls to the last branch of each
            // chain and becomes page 1.
            String command = "video_ch=";

            if (CmdId == 8023) {
                NVR_CUT_BASE = 2;
                NVR_CUT_PANEL = 21;
                command = "video_ch=" + "1 2";
            } else if (CmdId == 8017) {
                NVR_CUT_BASE = 4;
                // 4 channels have a single page of four.
                if (o.VideoChNum == 4) {
                    NVR_CUT_PANEL = 41;
                    command = "video_ch=" + "1 2 3 4";
                } else if (o.VideoChNum == 6) {
                    // Example with 8 channels: coming from 61, the first request gives 41 (1-4),
                    // the next 42 (5-8), the next 41 again.
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "3 4 5 6";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 8) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 9) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else if (NVR_CUT_PANEL == 43) {
                        // The last page is shifted back so all four tiles are filled. With 9
                        // channels, page 3 shows 6-9 and overlaps page 2. The last pages of other
                        // layouts below do the same, e.g. 11-16 for six tiles of 16 channels.
                        command = "video_ch=" + "6 7 8 9";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 12) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else if (NVR_CUT_PANEL == 43) {
                        command = "video_ch=" + "9 10 11 12";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.VideoChNum == 16) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            NVR_CUT_PANEL = 43;
                        } else if (NVR_CUT_PANEL == 43) {
                            NVR_CUT_PANEL = 44;
                        } else {
                            NVR_CUT_PANEL = 41;
                        }
                    }

                    if (NVR_CUT_PANEL == 42) {
                        command = "video_ch=" + "5 6 7 8";
                    } else if (NVR_CUT_PANEL == 43) {
                        command = "video_ch=" + "9 10 11 12";
                    } else if (NVR_CUT_PANEL == 44) {
                        command = "video_ch=" + "13 14 15 16";
                    } else {
                        command = "video_ch=" + "1 2 3 4";
                        NVR_CUT_PANEL = 41;
                    }
                } else if (o.IsSuperDvr) {
                    // The 36-channel super DVR has nine pages of four, 41 to 49.
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 41) {
                                NVR_CUT_PANEL = 42;
                            } else if (NVR_CUT_PANEL == 42) {
                                NVR_CUT_PANEL = 43;
                            } else if (NVR_CUT_PANEL == 43) {
                                NVR_CUT_PANEL = 44;
                            } else if (NVR_CUT_PANEL == 44) {
                                NVR_CUT_PANEL = 45;
                            } else if (NVR_CUT_PANEL == 45) {
                                NVR_CUT_PANEL = 46;
                            } else if (NVR_CUT_PANEL == 46) {
                                NVR_CUT_PANEL = 47;
                            } else if (NVR_CUT_PANEL == 47) {
                                NVR_CUT_PANEL = 48;
                            } else if (NVR_CUT_PANEL == 48) {
                                NVR_CUT_PANEL = 49;
                            } else {
                                NVR_CUT_PANEL = 41;
                            }
                        }

                        if (NVR_CUT_PANEL == 42) {
                            command = "video_ch=" + "5 6 7 8";
                        } else if (NVR_CUT_PANEL == 43) {
                            command = "video_ch=" + "9 10 11 12";
                        } else if (NVR_CUT_PANEL == 44) {
                            command = "video_ch=" + "13 14 15 16";
                        } else if (NVR_CUT_PANEL == 45) {
                            command = "video_ch=" + "17 18 19 20";
                        } else if (NVR_CUT_PANEL == 46) {
                            command = "video_ch=" + "21 22 23 24";
                        } else if (NVR_CUT_PANEL == 47) {
                            command = "video_ch=" + "25 26 27 28";
                        } else if (NVR_CUT_PANEL == 48) {
                            command = "video_ch=" + "29 30 31 32";
                        } else if (NVR_CUT_PANEL == 49) {
                            command = "video_ch=" + "33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4";
                            NVR_CUT_PANEL = 41;
                        }
                    }
                }
            } else if (CmdId == 8020) {
                NVR_CUT_BASE = 6;
                if (o.VideoChNum == 6) {
                    NVR_CUT_PANEL = 61;
                    command = "video_ch=" + "1 2 3 4 5 6";
                } else if (o.VideoChNum == 8 || o.VideoChNum == 9) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }

                    if (NVR_CUT_PANEL == 62) {
                        // 8 channels show 3-8 on page 2, and 9 channels show 4-9.
                        command = "video_ch=" + (o.VideoChNum==8?"3 4 5 6 7 8":"4 5 6 7 8 9");
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6";
                        NVR_CUT_PANEL = 61;
                    }
                } else if (o.VideoChNum == 12) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }

                    if (NVR_CUT_PANEL == 62) {
                        command = "video_ch=" + "7 8 9 10 11 12";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6";
                        NVR_CUT_PANEL = 61;
                    }
                } else if (o.VideoChNum == 16) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else if (NVR_CUT_PANEL == 62) {
                            NVR_CUT_PANEL = 63;
                        } else {
                            NVR_CUT_PANEL = 61;
                        }
                    }

                    if (NVR_CUT_PANEL == 62) {
                        command = "video_ch=" + "7 8 9 10 11 12";
                    } else if (NVR_CUT_PANEL == 63) {
                        command = "video_ch=" + "11 12 13 14 15 16";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6";
                        NVR_CUT_PANEL = 61;
                    }
                } else if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 61) {
                                NVR_CUT_PANEL = 62;
                            } else if (NVR_CUT_PANEL == 62) {
                                NVR_CUT_PANEL = 63;
                            } else if (NVR_CUT_PANEL == 63) {
                                NVR_CUT_PANEL = 64;
                            } else if (NVR_CUT_PANEL == 64) {
                                NVR_CUT_PANEL = 65;
                            } else if (NVR_CUT_PANEL == 65) {
                                NVR_CUT_PANEL = 66;
                            } else {
                                NVR_CUT_PANEL = 61;
                            }
                        }

                        if (NVR_CUT_PANEL == 62) {
                            command = "video_ch=" + "7 8 9 10 11 12";
                        } else if (NVR_CUT_PANEL == 63) {
                            command = "video_ch=" + "13 14 15 16 17 18";
                        } else if (NVR_CUT_PANEL == 64) {
                            command = "video_ch=" + "19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 65) {
                            command = "video_ch=" + "25 26 27 28 29 30";
                        } else if (NVR_CUT_PANEL == 66) {
                            command = "video_ch=" + "31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6";
                            NVR_CUT_PANEL = 61;
                        }
                    }
                }
            } else if (CmdId == 8018) {
                // Nine tiles. With 8 channels the single page shows 1-8 and leaves one tile empty.
                NVR_CUT_BASE = 9;
                if (o.VideoChNum == 8 || o.VideoChNum == 9) {
                    NVR_CUT_PANEL = 91;
                    command = "video_ch=" + (o.VideoChNum==8?"1 2 3 4 5 6 7 8":"1 2 3 4 5 6 7 8 9");
                } else if (o.VideoChNum == 12) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }

                    if (NVR_CUT_PANEL == 92) {
                        command = "video_ch=" + "4 5 6 7 8 9 10 11 12";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6 7 8 9";
                        NVR_CUT_PANEL = 91;
                    }
                } else if (o.VideoChNum == 16) {
                    if (!CutTouchToChFlag) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }
                    }

                    if (NVR_CUT_PANEL == 92) {
                        command = "video_ch=" + "8 9 10 11 12 13 14 15 16";
                    } else {
                        command = "video_ch=" + "1 2 3 4 5 6 7 8 9";
                        NVR_CUT_PANEL = 91;
                    }
                } else if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 91) {
                                NVR_CUT_PANEL = 92;
                            } else if (NVR_CUT_PANEL == 92) {
                                NVR_CUT_PANEL = 93;
                            } else if (NVR_CUT_PANEL == 93) {
                                NVR_CUT_PANEL = 94;
                            } else {
                                NVR_CUT_PANEL = 91;
                            }
                        }

                        if (NVR_CUT_PANEL == 92) {
                            command = "video_ch=" + "10 11 12 13 14 15 16 17 18";
                        } else if (NVR_CUT_PANEL == 93) {
                            command = "video_ch=" + "19 20 21 22 23 24 25 26 27";
                        } else if (NVR_CUT_PANEL == 94) {
                            command = "video_ch=" + "28 29 30 31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6 7 8 9";
                            NVR_CUT_PANEL = 91;
                        }
                    }
                }
            } else if (CmdId == 8021) {
                // Twelve tiles exist only for the 36-channel super DVR, in three pages.
                NVR_CUT_BASE = 12;
                if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 121) {
                                NVR_CUT_PANEL = 122;
                            } else if (NVR_CUT_PANEL == 122) {
                                NVR_CUT_PANEL = 123;
                            } else {
                                NVR_CUT_PANEL = 121;
                            }
                        }

                        if (NVR_CUT_PANEL == 122) {
                            command = "video_ch=" + "13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (NVR_CUT_PANEL == 123) {
                            command = "video_ch=" + "25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6 7 8 9 10 11 12";
                            NVR_CUT_PANEL = 121;
                        }
                    }
                }
            } else if (CmdId == 8019) {
                // Sixteen tiles: three pages for 36 channels, the last showing 21-36 and
                // overlapping page 2.
                NVR_CUT_BASE = 16;
                if (o.IsSuperDvr) {
                    if (o.VideoChNum == 36) {
                        if (!CutTouchToChFlag) {
                            if (NVR_CUT_PANEL == 161) {
                                NVR_CUT_PANEL = 162;
                            } else if (NVR_CUT_PANEL == 162) {
                                NVR_CUT_PANEL = 163;
                            } else {
                                NVR_CUT_PANEL = 161;
                            }
                        }

                        if (NVR_CUT_PANEL == 162) {
                            command = "video_ch=" + "17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (NVR_CUT_PANEL == 163) {
                            command = "video_ch=" + "21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
                        } else {
                            command = "video_ch=" + "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                            NVR_CUT_PANEL = 161;
                        }
                    }
                } else {
                    // Without a super DVR, 16 tiles always show channels 1-16 on one page.
                    NVR_CUT_PANEL = 161;
                    command = "video_ch=" + "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                }
            }
            LOG("new ch NVR_CUT_PANEL="+NVR_CUT_PANEL+", NVR_CUT_BASE="+NVR_CUT_BASE);
            // Only the layout path checks mLiveLib for null. Every other path calls it directly.
            if (mLiveLib != null) mLiveLib.SetCutPanel(0, NVR_CUT_PANEL);
            if (mLiveLib != null) mLiveLib.SetCutBase(0, NVR_CUT_BASE);

            // Tile 0 was already marked above. Here tiles 1 to base-1 also wait for an I-frame.
            // Math.min keeps the index inside the 36-slot arrays.
            for (int i=1; i<Math.min(WaitForIFrame.length, NVR_CUT_BASE); i++) {
                WaitForIFrame[i] = true;
                DecodeSkipCnt[i] = 0;
            }
            // Layouts never skip frames on tile 0.
            DecodeSkipCnt[0] = 0;

            // Multi-tile video source suffix from PelmetraLib.
            command = command + PelmetraLib.getVideoSourceMultiCut(o);
            LOG(TypeDefine.LL.V, "Live.setDVRCH("+CmdId+") mLiveLib.SetParameter(1, "+command+")");
            if (mLiveLib != null) mLiveLib.SetParameter(1, command);

            // Channel 0 turns single-channel mode off in the library. CutTouchToChFlag is cleared
            // after one use, so the next repeated request for this layout advances a page again.
            if (mLiveLib != null) mLiveLib.SetNvrSingleCh(0, 0);
            NVR_SingleCHFlag = false;
            CutTouchToChFlag = false;
        }else if (o.IsDVR_DepSetCh)
        {
            LOG(TypeDefine.LL.V, "IsDVR_DepSetCh -> SetDvrChTask() => "+CmdId);
            // Dependent DVRs switch by serial command, even for layout codes.
            mLiveLib.SetDvrNewCh(CmdId);
            setdvrchtask = new SetDvrChTask();
            PelmetraLib.executeAsyncTask(setdvrchtask, CmdId);
        }
        else
        {
            LOG(TypeDefine.LL.V, "aa SetParameter => 0");
            // Channel 0 in the request means the device chooses what to send. The actual layout is
            // set through the task below.
            mLiveLib.SetParameter(1, "video_ch=" + 0);
            // The layout is only sent when it differs from tmpCurrentCH. tmpCurrentCH is then set
            // to 0, so the next request for any layout is sent even if it repeats this one.
            if (CmdId != tmpCurrentCH)
            {
                LOG(TypeDefine.LL.V, "sss SetDvrChTask() => "+CmdId);
                mLiveLib.SetDvrNewCh(CmdId);
                setdvrchtask = new SetDvrChTask();
                PelmetraLib.executeAsyncTask(setdvrchtask, CmdId);
            }
            else
            {
                LOG(TypeDefine.LL.D, "aa tmpCurrentCH = "+tmpCurrentCH);
            }
            tmpCurrentCH = 0;
            CutTouchToChFlag = false;
        }

        // The live record button state depends on the channel just chosen.
        if (parent.CareLiveRecord) {
            parent.updateLiveRecordBtn();
        }
    }


	//------------------------------------------------------------------------------------
	// [LiveStream]
	//------------------------------------------------------------------------------------


	//------------------------------------------------------------------------------------
	// * Wait for I Frame
	//------------------------------------------------------------------------------------
	public void WaitForIFrame()
	{
		// Marks tile 0, and in independent mode every tile of the page, to wait for the next
		// I-frame.
		try
		{
			// 0. Main/Sub
			WaitForIFrame[0] = true;

			// 1. NVR
			if(o.IsIndep)
				for(int i = 1; i < Math.min(WaitForIFrame.length, NVR_CUT_BASE); ++i)
					WaitForIFrame[i] = true;
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "mLive WairForIFrame() E=" + e.toString());
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------
	// * Audio
	//------------------------------------------------------------------------------------
	public void setAudioCH(int audiocCh)
	{
		// Example: audiocCh 2 sends audio_ch=2.
		String action = "audio_ch=" + audiocCh;
		mLiveLib.SetParameter(1, action);
	}

	//------------------------------------------------------------------------------------
	// * CallBack: ResizeImage()
	//------------------------------------------------------------------------------------
	private void __ResizeImage(int ch)
	{
		try
		{
			// 0. Check and Set my Data
			LOG(TypeDefine.LL.V, "Live._ResizeImage(" + ch + ") new size=" + mLiveLib.width + "x" + mLiveLib.height + "[" + mLiveLib.streamFormat+ "], temp-size=" + LibBmpWidth[ch] + "x" + LibBmpHeight[ch] + "[" + LibBmpFormat[ch] + "]");
			// Stored first, so VideoStreamImage sees this slot as current.
			LibBmpWidth [ch] = mLiveLib.width;
			LibBmpHeight[ch] = mLiveLib.height;
			LibBmpFormat[ch] = mLiveLib.streamFormat;

			// 1. Init Software Decoder
			if(!DecoderNvrNotFirstTime[ch])
			{
				// First resize: there is no decoder to release yet.
				DecoderNvrNotFirstTime[ch] = true;
			}
			else
			{
				deinitDecoder(ch);
			}

			// A failed init is only logged; the slot keeps going.
			if(initDecoder(false, ch) != 1)
			{
				LOG(TypeDefine.LL.E, "Live.__ResizeImage initDecoder(" + ch + ") Error!!!");
			}

			// 2.1 Init Hw-Decoder & Bmp
			if( parent.HW_DECODE && parent.HwDecodeSlotEn[ch] != 2)
			{
				if(initHwDecoder(ch, parent.getSurfaceView(ch)) != 1)
				{
					LOG(TypeDefine.LL.E, "Live.__ResizeImage initHwDecoder(" + ch + ") Error!!!");
					// Marking the slot 2 makes later resizes of this channel skip hardware decoder
					// init.
					parent.HwDecodeSlotEn[ch] = 2;
				}
			}

			// 2.2 Prepare to wait for I frame
			WaitForIFrame[ch] = true;

			// 2.3 Bmp
			bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);

			// 2.4 ANIM: Bmp init
			if( parent.HW_DECODE && parent.HW_DECODE_ANIM)
			{
				// Temporary bitmap for hardware animation, refreshed on the next I-frame because
				// the count is 0.
				parent.bmpHwDecodeSlotTmp[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
				parent.HwDecodeSlotTmpCnt[ch]  = 0;
			}

			// 3. Some Refresh
			if(CurrentCH <= 36) updateMyLiveViewHandler.sendEmptyMessage(0);
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "_ResizeImage(" + ch + ") Error!!! e=" + e.toString());
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------
	// * CallBack: AudioStream()
	//------------------------------------------------------------------------------------
	private void AudioStream(int ch)
	{
		try
		{
			// A slot is refilled only after it has been set back to null. While the next slot
			// still holds unplayed audio, the incoming packet is dropped rather than overwritten.
			if(PlayAudioFlag && !MicrophoneSending && !AudioMuteOn && AudioData[audio_add_index] == null)
			{
				int liveChannel = 0;
				// audioSubChannel is taken as 1-based; 0 or less maps to channel 0, and 3 maps to
				// 2.
				if(mLiveLib.audioSubChannel > 0) liveChannel = mLiveLib.audioSubChannel - 1;

				// Stop the live record of this channel while audio is played
				if(parent.LIVE_RECORD_SUPPORT && parent.LiveRec[liveChannel] == 2)
					SetLiveRecord(liveChannel, false);


				// duplicate() shares the library's bytes but has its own position, so reading here
				// leaves the library buffer's position unchanged.
				AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();

				// A new array per packet, sized to audioLen.
				AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
				AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen);
				// The write index wraps within the 10 slots, e.g. 9 becomes 0.
				audio_add_index = (audio_add_index+1)%10;
				// Each queued packet posts one play message.
				handlerLiveAudio.sendEmptyMessage(0);
			}
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "AudioStream(" + ch + ") e=" + e.toString());
			e.printStackTrace();
		}
	}

/**
 * Per-slot live view state for up to 36 streams. Arrays sized 36 are indexed by the slot,
 * subChannel - 1, so subChannel must be 1..36. Anything else throws, the RuntimeException handler
 * logs it, and the frame is dropped.
 */

	/**
	 * Handles one frame that mLiveLib has just delivered: decodes it in hardware or software,
	 * updates the bitmaps and tells the parent to redraw. Every early return drops only this
	 * frame, and cnt then does not advance.
	 */
	private void VideoStreamImage()
	{
		try
		{
			// ch is the tile position on the page; normal mode keeps 0.
			int ch = 0;
			// DVRs send message 1002 to the parent for every frame.
			if( o.IsDVR ) setParentMessage(1002);
			// Slot index for the per-slot arrays; stays 0 outside independent mode.
			int NVR_CUT_BASE_LocalNum = 0;
			if( o.IsIndep )
			{
				// Slot keys the per-slot arrays; ch is the stream's position in the current panel.
				// For example, with 16 channels on panel 63, subChannel 12 gives ch 1. The default
				// case, with base 6 and subChannel 8, gives (8-1) % 6 = 1.
				NVR_CUT_BASE_LocalNum = mLiveLib.subChannel - 1;
				if( o.VideoChNum == 6 && NVR_CUT_PANEL == 42 )
					ch = mLiveLib.subChannel - 3;
				else if( o.VideoChNum == 9 && NVR_CUT_PANEL == 43 )
					ch = mLiveLib.subChannel - 6;
				else if( o.VideoChNum > 6 && o.VideoChNum < 12 && NVR_CUT_PANEL == 62 )
					ch = mLiveLib.subChannel - (o.VideoChNum-6+1);
				else if( o.VideoChNum == 12 && NVR_CUT_PANEL == 92 )
					ch = mLiveLib.subChannel - 4;
				else if( o.VideoChNum == 16 && NVR_CUT_PANEL == 63 )
					ch = mLiveLib.subChannel - 11;
				else if( o.VideoChNum == 16 && NVR_CUT_PANEL == 92 )
					ch = mLiveLib.subChannel - 8;
				else if( o.VideoChNum == 36 && NVR_CUT_PANEL == 163 )
					ch = mLiveLib.subChannel - 21;
				else
					ch = (mLiveLib.subChannel - 1) % NVR_CUT_BASE;

				// A negative ch means this subChannel is not on the current panel. Indexing
				// WaitForIFrame, DecodeSkipCnt or bVCoverNVR with it would throw.
				if (ch < 0) {
					LOG(TypeDefine.LL.W, "LESS!! chId="+ch+", o.VideoChNum="+o.VideoChNum+", mLiveLib.subChannel="+mLiveLib.subChannel);
					return;
				}

				// The resize block below only creates a bitmap when the size or format changes.
				// When the size already matches, the bitmap has to be created here, or slot would
				// stay null.
				if( bitmapNVR[NVR_CUT_BASE_LocalNum]==null)
				{
					if( LibBmpWidth[NVR_CUT_BASE_LocalNum] == mLiveLib.width &&
						LibBmpHeight[NVR_CUT_BASE_LocalNum]== mLiveLib.height )
					{
						LOG(TypeDefine.LL.W,"what??? bitmapNVR["+NVR_CUT_BASE_LocalNum+"] == null !!!");
						bitmapNVR[NVR_CUT_BASE_LocalNum] = Bitmap.createBitmap(
							LibBmpWidth[NVR_CUT_BASE_LocalNum], LibBmpHeight[NVR_CUT_BASE_LocalNum],
							Bitmap.Config.ARGB_8888);
					}
					else
						Log.i("KKK","bitmapNVR["+NVR_CUT_BASE_LocalNum+"] == null !!!  will re-new bitmapNVR");
				}
				else if( NVR_SingleCHFlag && o.NvrSingleCh != mLiveLib.subChannel )
				{
					// In single view, frames of other channels are dropped.
					return;
				}
			}

			// First frame: set the audio channel and, for dependent DVRs on a real channel, send
			// 1021.
			if( FirstDrawFlag )
			{
				LOG(TypeDefine.LL.I,"first!! Live._VideoStreamImage("+mLiveLib.subChannel+") => OK!!");
				FirstDrawFlag = false;

				if( PlayAudioFlag )
				{
					if( o.AudioEnable.equals("true") ||
						!o.IsSupportAudioMute )
					{
						// Audio follows the parent's audio channel when audio is enabled or mute
						// is unsupported.
						mLiveLib.SetParameter(1, "audio_ch="+parent.AudioOnChannel);
					}
					else
					{
						// Mute-capable devices with audio off start muted on channel 0 and tell
						// the parent with 1007.
						mLiveLib.SetParameter(1, "audio_ch=0");

						setParentMessage(1007);
					}
				}

				if( o.IsDVR && !o.IsIndep )
				{
					if( CurrentCH <= o.VideoChNum )
						setParentMessage(1021);
				}
			}


			// Output size equals stream size, so no scaling.
			mDecoder.nOutImageWidth  = mLiveLib.width;
			mDecoder.nOutImageHeight = mLiveLib.height;

			// Post-process flags: imageMode 1 gives 0x10|0x11|0x04|0x40 = 0x55. imageMode 3 on a
			// non-NVR, non-multistream device gives 0x11|0x40 = 0x51. Every other case gives 0x50.
			byte PostProcess = 0x10;
			if( mLiveLib.imageMode==1 )	PostProcess = (byte) (PostProcess | 0x11 | 0x04);
			else if( mLiveLib.imageMode==3 )
			{
				if( !o.IsNVR && !o.IsMultistreamIndep )
					PostProcess = (byte)0x11;
			}
			PostProcess = (byte)(PostProcess | 0x40);
			mDecoder.bPostProcess = PostProcess;

			// The new size and format are recorded before the bitmaps are created, so later frames
			// of the same size skip this block.
			if( LibBmpWidth[NVR_CUT_BASE_LocalNum]   != mLiveLib.width ||
				LibBmpHeight[NVR_CUT_BASE_LocalNum]  != mLiveLib.height ||
				LibBmpFormat[NVR_CUT_BASE_LocalNum] != mLiveLib.streamFormat )
			{
				LOG(TypeDefine.LL.V, "xxx resize image LibBmpWidth(" + NVR_CUT_BASE_LocalNum + ") size=" + LibBmpWidth[NVR_CUT_BASE_LocalNum] + "x" + LibBmpHeight[NVR_CUT_BASE_LocalNum]);
				LOG(TypeDefine.LL.V, "xxx resize image LiveLib(" + NVR_CUT_BASE_LocalNum + ") size=" + mLiveLib.width + "x" + mLiveLib.height);

				LibBmpWidth[NVR_CUT_BASE_LocalNum]   = mLiveLib.width;
				LibBmpHeight[NVR_CUT_BASE_LocalNum]  = mLiveLib.height;
				LibBmpFormat[NVR_CUT_BASE_LocalNum] = mLiveLib.streamFormat;

				LOG(TypeDefine.LL.V, "VideoStreamImage() xxx resize new Bitmap["+ch+"] Bitmap.createBitmap()");
				bitmapNVR[NVR_CUT_BASE_LocalNum]= Bitmap.createBitmap(
					LibBmpWidth[NVR_CUT_BASE_LocalNum], LibBmpHeight[NVR_CUT_BASE_LocalNum],Bitmap.Config.ARGB_8888);

				if( parent.HW_DECODE && parent.HW_DECODE_ANIM )
				{
					parent.bmpHwDecodeSlotTmp[NVR_CUT_BASE_LocalNum] = Bitmap.createBitmap(
						LibBmpWidth[NVR_CUT_BASE_LocalNum], LibBmpHeight[NVR_CUT_BASE_LocalNum],
						Bitmap.Config.ARGB_8888);
					// A zero count makes the next I-frame refresh the temporary hardware bitmap at
					// the new size.
					parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum] = 0;
				}
			}

			if( o.IsIndep )
			{
				if( TestDecodeSaveFile )
				{
					// Debug dump: reads buflen bytes, then rewinds the library buffer for the
					// decoder.
					File fff = new File(SDCardDir,"/HomeSysVideo/ff");
					byte[] ccc = new byte[mLiveLib.buflen];
					int j=0;
					for(j=0;j<ccc.length;j++)
						ccc[j] = mLiveLib.bitstreamBuf.get();
					((Buffer) mLiveLib.bitstreamBuf).position(0);
					FileOutputStream fos;
					fos = new FileOutputStream(fff,true);
					fos.write(ccc);
					fos.close();
				}

				// Single-channel mode and panel position 0 share flag 0. Every other position has
				// its own flag.
				if( WaitForIFrame[0] && (ch==0 || NVR_SingleCHFlag) )
				{
					if( mLiveLib.isIFrame==1 )
					{
						LOG(TypeDefine.LL.I,"<<<"+ch+">>> got a iFrame!!!");
						WaitForIFrame[0] = false;
					}
					else
					{
						LOG(TypeDefine.LL.V,"<<<"+ch+">>> wait for iFrame --> return!!!");
						return;
					}
				}
				else if( ch>0 && WaitForIFrame[ch] )
				{
					if( mLiveLib.isIFrame==1 )
					{
						LOG(TypeDefine.LL.I,"<<<"+ch+">>> got a iFrame!!!");
						WaitForIFrame[ch] = false;
					}
					else
					{
						LOG(TypeDefine.LL.V,"<<<"+ch+">>> wait for iFrame --> return!!!");
						return;
					}
				}

				// Cover and loss are checked for this subChannel.
				boolean VCoverVLoss = IsCoverVLoss(true);
				boolean VLossFlag   = IsCoverVLoss(false);
				boolean isSwDeoced;
				int ret;

				// hardware decoding only while not zooming and the channel has no video cover/loss
				if( parent.HW_DECODE && parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] <2 &&
					!parent.IsGestureZoomFlag && !VCoverVLoss && !VLossFlag )
				{
					// Hardware decode gets the I-frame flag and size, so it can re-create itself
					// on a size change.
					ret = mHwDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen, (mLiveLib.isIFrame==1?true:false), mLiveLib.width, mLiveLib.height);

					// -444: the hardware decoder was re-created for a new size and this frame is
					// not an I-frame, so nothing can be shown until one arrives.
					if (ret == -444)
					{
						Log.v("HW_MEDIACODEC", "resize image and init decoder and not i-frame, so return!");
						WaitForIFrame[ch] = true;
						return;
					}

					// HwDecodeSlotEn per slot: 0 is undecided, 1 is hardware, 2 is software. State
					// 2 is never left here, because the hardware branch requires < 2. When
					// hardware fails after having worked, the software decoder has no reference
					// frame, so anything but an I-frame is skipped.
					if (ret != 1) {
						LOG(TypeDefine.LL.E, "HW decoderDecode(" + NVR_CUT_BASE_LocalNum + ") error! subChannel=" + mLiveLib.subChannel + ", chId=" + ch + " DvrSingleCH="+o.NvrSingleCh);
						if (parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 1) {
							parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = 2;
							parent.handlerHideSurfaceViewCh.sendEmptyMessage(NVR_CUT_BASE_LocalNum);
							LOG(TypeDefine.LL.E,"switch to Software decode!!!");
							if( mLiveLib.isIFrame!=1 )
							{
								WaitForIFrame[ch] = true;
								return;
							}
						}
					}

					// The first hardware attempt on a slot settles its mode.
					if( parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum]==0 )
					{
						parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = ret==1?1:2;
						if (ret == 1) Log.v("QQ","HW DECODE ch-"+(NVR_CUT_BASE_LocalNum+1)+" -> "+(ret==1?"true":"false"));
						else Log.d("QQ","HW DECODE ch-"+(NVR_CUT_BASE_LocalNum+1)+" -> "+(ret==1?"true":"false"));
						if (ret != 1) parent.handlerHideSurfaceViewCh.sendEmptyMessage(NVR_CUT_BASE_LocalNum);
					}

					// Software path when the slot is not in hardware mode.
					isSwDeoced = parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] != 1;
				}
				else
				{
					isSwDeoced = true;
					ret = 0;
				}

				// Software decoding also runs on I-frames while LiveRec is 1, even in hardware
				// mode. ret then holds the software result.
				if( isSwDeoced || (parent.LIVE_RECORD_SUPPORT && mLiveLib.isIFrame==1 && parent.LiveRec[NVR_CUT_BASE_LocalNum]==1) )
					ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);

				// A failed decode drops this frame.
				if( ret != 1 )
				{
					LOG(TypeDefine.LL.W,"~~~ DecoderDecode error -> "+ret+", subChannel="+mLiveLib.subChannel+", chId="+ch+" DvrSingleCH="+o.NvrSingleCh);
					return;
				}
				// Frames are decoded before being skipped, so the decoder state stays current
				// while the counter drops that many frames from display.
				if( DecodeSkipCnt[0] > 0 && (ch==0 || NVR_SingleCHFlag) )
				{
					LOG(TypeDefine.LL.I,"<<<"+ch+">>> Drop DecodeSkipCnt[0]=" + DecodeSkipCnt[0] + " sub-" + mLiveLib.subChannel + "   return!!!");
					DecodeSkipCnt[0]--;
					return;
				}
				else if( ch>0 && DecodeSkipCnt[ch] > 0 )
				{
					LOG(TypeDefine.LL.I,"<<<"+ch+">>> Drop DecodeSkipCnt["+ch+"]=" + DecodeSkipCnt[ch] + " sub-" + mLiveLib.subChannel + "   return!!!");
					DecodeSkipCnt[ch]--;
					return;
				}

				// Live Record
				if ( parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[NVR_CUT_BASE_LocalNum]==1 || parent.LiveRec[NVR_CUT_BASE_LocalNum]==2) )
					SetLiveRecord(NVR_CUT_BASE_LocalNum, true);

				// asIntBuffer starts at the current position, so the buffer is rewound first.
				if ( isSwDeoced ) {
					((Buffer) mDecoder.bitstreamBuf).position(0);
					intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
					if( bitmapNVR[NVR_CUT_BASE_LocalNum] != null )
						bitmapNVR[NVR_CUT_BASE_LocalNum].copyPixelsFromBuffer(intBuffer);
				} else if (parent.HW_DECODE && parent.HW_DECODE_ANIM && parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 1 && mLiveLib.isIFrame == 1) {
					if (parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum] == 0) {
						ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
						if (ret == 1) {
							((Buffer) mDecoder.bitstreamBuf).position(0);
							intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
							parent.bmpHwDecodeSlotTmp[NVR_CUT_BASE_LocalNum].copyPixelsFromBuffer(intBuffer);
							Log.v("KKK", "save temp HW Decode bitmap!!! subChId=" + NVR_CUT_BASE_LocalNum);
						}
						parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum] = 24;
					} else
						parent.HwDecodeSlotTmpCnt[NVR_CUT_BASE_LocalNum]--;
				}

				if( NVR_SingleCHFlag )
				{
					// NVR channels report DPTZ and ePTZ state with each frame.
					if( o.IsGoNvr )
					{
						if( mLiveLib.statusMask > 0 && CurrentCH <= o.VideoChNum && ((mLiveLib.statusMask & 1)>0) )
						{
							// statusMask bit 0 marks statusValue bit 0 as valid.
							boolean TmpPtzDPTZOn = (mLiveLib.statusValue & 1) == 1 ? true : false;
							if( TmpPtzDPTZOn != o.myPtzDPTZOn )
							{
								LOG(TypeDefine.LL.D,"--> showDPTZ_Btns("+CurrentCH+") -> "+TmpPtzDPTZOn);
								o.myPtzDPTZOn = TmpPtzDPTZOn;
								setParentMessage(1012);
							}
						}
						// Bit 0x80 marks eptzValue as valid. ePTZ is on only when both 0x80 and
						// 0x01 are set, giving 0x81 = 129.
						if( (mLiveLib.eptzValue & 0x80) > 0 )
						{
							boolean TmpPtzON = CurrentCH <= o.VideoChNum && (mLiveLib.eptzValue & 0x81) == 129 ? true : false;
							if( parent.ePTZ_On != TmpPtzON )
							{
								LOG(TypeDefine.LL.D,"--> showEPtzBtnIcon("+CurrentCH+") -> "+parent.ePTZ_On);
								parent.ePTZ_On = TmpPtzON;
								setParentMessage(1009);
							}
						}
					}

					// The single-view bitmap is handed to the parent, and the draw message carries
					// subChannel - 1.
					parent.m_bmp = bitmapNVR[NVR_CUT_BASE_LocalNum];
					parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage(mLiveLib.subChannel-1);

					// In hardware mode the JPEG needs software-decoded pixels, and only an I-frame
					// decodes on its own. Otherwise the flag stays set and the snapshot is retried
					// on the next frame.
					if( snapshot_single_flag )
					{
						if( !isSwDeoced )
						{
							// use Hardware
							if( mLiveLib.isIFrame==1 )
							{
								mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
								((Buffer) mDecoder.bitstreamBuf).position(0);
							}
							else
								return;
						}

						snapshot_single_flag = false;
						// File name e.g. Title-CH3-00042.jpg for slot 2 and counter 42.
						final String FileName = PelmetraLib.getMediaFilesDirPath(parent)+ "/" + o.Title + "-CH" + (NVR_CUT_BASE_LocalNum+1) + "-" + DecFormat.format(parent.eessn)+".jpg";
						LOG(TypeDefine.LL.V,"111 setSnapshotBmp fileName="+FileName);
						// Saved from the software-decoded pixels in the decoder buffer.
						ret = mDecoder.DecoderSaveJpg(0, FileName, mDecoder.bitstreamBuf);
						LOG(TypeDefine.LL.V,"111 mDecoder.DecoderSaveJpg() => "+ret);
						if( ret > 0 )
						{
							eessStr = " #"+parent.eessn ;
							parent.eessn++;
							// The counter is stored only after a successful save, so file names
							// keep increasing across restarts.
							parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
							setParentMessage(2001);
						}
						else
							setParentMessage(2002);
					}
				}
				else
				{
					// A draw message is sent for software-decoded frames, or while a cut is in
					// progress or live recording is watched.
					if( isSwDeoced || parent.bNvrCutProgress[ch] || parent.CareLiveRecord )
					{
						// what is the tile position and arg1 the slot.
						Message m = new Message();
						m.what = ch;
						m.arg1 = NVR_CUT_BASE_LocalNum;
						// Panel numbers group into 16, 12, 9, 4 and 2-channel layouts. Anything
						// else uses the 6-channel handler.
						if( NVR_CUT_PANEL>=161 && NVR_CUT_PANEL<=163 )
							parent.handlerDrawBitmapNvr16Ch.sendMessage(m);
						else if( NVR_CUT_PANEL>=121 && NVR_CUT_PANEL<=123 )
							parent.handlerDrawBitmapNvr12Ch.sendMessage(m);
						else if( NVR_CUT_PANEL>=91  && NVR_CUT_PANEL<=94 )
							parent.handlerDrawBitmapNvr9Ch.sendMessage(m);
						else if( NVR_CUT_PANEL>=41  && NVR_CUT_PANEL<=49 )
							parent.handlerDrawBitmapNvr4Ch.sendMessage(m);
						else if( NVR_CUT_PANEL==21 )
							parent.handlerDrawBitmapNvr2Ch.sendMessage(m);
						else
							parent.handlerDrawBitmapNvr6Ch.sendMessage(m);
					}

					parent.bVCoverNVR[ch] = VCoverVLoss;
					parent.bVLossNVR[ch]    = VLossFlag;

					// eessNVR counts the channel snapshots still pending. Covered or lost channels
					// are skipped but still counted down. The success message is sent once, after
					// the last one, and only if at least one file was saved.
					if( snapshot_nvr_flag[ch] )
					{
						if( !parent.bVCoverNVR[ch] &&
							!parent.bVLossNVR[ch] )
						{
							// Tile snapshots are named by subChannel, e.g. Title-CH7-00042.jpg.
							final String FileName = PelmetraLib.getMediaFilesDirPath(parent)+ "/" + o.Title + "-CH" + mLiveLib.subChannel + "-" + DecFormat.format(parent.eessn)+".jpg";
							if( !isSwDeoced )
							{
								// use Hardware
								if( mLiveLib.isIFrame==1 )
								{
									ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
									((Buffer) mDecoder.bitstreamBuf).position(0);
								}
								else
									return;
							}

							int jpgRet = mDecoder.DecoderSaveJpg(0, FileName, mDecoder.bitstreamBuf);
							// ret is the software decode result on either path. For hardware it
							// comes from the re-decode just above.
							if( ret == 1 && jpgRet > 0 )
							{
								eessStr += " #"+parent.eessn ;
								parent.eessn++;
								parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
							}
							else
								setParentMessage(2002);
						}
						snapshot_nvr_flag[ch] = false;
						eessNVR--;
						if( eessNVR < 1 && !eessStr.equals("") )	setParentMessage(2001);
					}
				}

				if( parent.RelayPanelShowFlag )
				{
					if( mLiveLib.rtpCHMode==2 )
					{
						// With rtpCHMode 2 the relay state arrives as strings, otherwise as ints.
						// The parent is told only when it changes.
						if( !sRelayLocal.equals(mLiveLib.alarmoutCHStr) || !sRelayCamera.equals(mLiveLib.alarmoutCameraCHStr) )
							setParentMessage(2003);
						sRelayLocal = mLiveLib.alarmoutCHStr;
						sRelayCamera = mLiveLib.alarmoutCameraCHStr;
					}
					else
					{
						if( iRelayLocal!=mLiveLib.alarmoutCH || iRelayCamera!=mLiveLib.alarmoutCameraCH )
							setParentMessage(2003);
						iRelayLocal = mLiveLib.alarmoutCH;
						iRelayCamera = mLiveLib.alarmoutCameraCH;
					}
				}
			}
			else
			{	// normal
				// Normal mode keeps its frame state in slot 0 only.
				if( WaitForIFrame[0] )
				{
					if( mLiveLib.isIFrame==1 )
					{
						LOG(TypeDefine.LL.I,"<<<"+ch+">>> normal got a iFrame!!!");
						WaitForIFrame[0] = false;
					}
					else
					{
						LOG(TypeDefine.LL.V,"<<<"+ch+">>> normal wait for iFrame --> return!!!");
						return;
					}
				}

				boolean isSwDeoced;
				int ret;

				// Normal mode tries hardware while not zooming; cover and loss are not checked
				// here.
				if( parent.HW_DECODE && parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] <2 && !parent.IsGestureZoomFlag ) {
					ret = mHwDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen, (mLiveLib.isIFrame==1?true:false), mLiveLib.width, mLiveLib.height);

					if (ret != 1) {
						LOG(TypeDefine.LL.E, "HW decoderDecode(" + NVR_CUT_BASE_LocalNum + ") error! subChannel=" + mLiveLib.subChannel + ", chId=" + ch + " DvrSingleCH=" + o.NvrSingleCh);
						if (parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 1) {
							parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = 2;
							LOG(TypeDefine.LL.E, "switch to Software decode!!!");
							if (mLiveLib.isIFrame != 1) {
								WaitForIFrame[0] = true;
								return;
							}
						}
					}

					if (parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] == 0) {
						parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] = ret == 1 ? 1 : 2;
						if (ret == 1)Log.v("QQ", "HW DECODE ch-" + (NVR_CUT_BASE_LocalNum + 1) + " -> " + (ret == 1 ? "true" : "false"));
						else Log.d("QQ", "HW DECODE ch-" + (NVR_CUT_BASE_LocalNum + 1) + " -> " + (ret == 1 ? "true" : "false"));
						if (ret != 1)
							parent.handlerHideSurfaceViewCh.sendEmptyMessage(NVR_CUT_BASE_LocalNum);
					}

					isSwDeoced = parent.HwDecodeSlotEn[NVR_CUT_BASE_LocalNum] != 1;
				}
				else {
					isSwDeoced = true;
					ret = 0;
				}
				if( isSwDeoced || (parent.LIVE_RECORD_SUPPORT && mLiveLib.isIFrame==1 && parent.LiveRec[NVR_CUT_BASE_LocalNum]==1) )
					ret = mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);

				if( ret != 1 )
				{
					LOG(TypeDefine.LL.W,"000 DecoderDecode error -> "+ret+", subChannel="+mLiveLib.subChannel+", iFrame="+mLiveLib.isIFrame+", len="+mLiveLib.buflen+" return!!!");
					return;
				}
				// Normal mode skips frames through slot 0 only.
				if( DecodeSkipCnt[0] > 0 )
				{
					LOG(TypeDefine.LL.V,"<<<"+ch+">>> Drop DecodeSkipCnt[0]=" + DecodeSkipCnt[0] + " sub-" + mLiveLib.subChannel + "   return!!!");
					DecodeSkipCnt[0]--;
					return;
				}

				if( parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[NVR_CUT_BASE_LocalNum]==1 || parent.LiveRec[NVR_CUT_BASE_LocalNum]==2) )
					SetLiveRecord(NVR_CUT_BASE_LocalNum, true);

				// A null bitmap is skipped, and m_bmp then gets null.
				if( isSwDeoced && bitmapNVR[0] !=null)
				{
					((Buffer) mDecoder.bitstreamBuf).position(0);
					intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
					bitmapNVR[0].copyPixelsFromBuffer(intBuffer);
				}

				parent.m_bmp = bitmapNVR[0];

				// A CurrentCH above VideoChNum, as with the initial 8020, is not a camera channel.
				// The draw message then carries CurrentCH instead of 0.
				if( CurrentCH <= o.VideoChNum || o.IsDVR_OSD )
				{
					// Channel n is bit n-1 of each mask. For CurrentCH 3 that is bit 2, value 0x4.
					parent.bVCover = CurrentCH <= o.VideoChNum && (mLiveLib.coverCH>0 && ((mLiveLib.coverCH >> (CurrentCH-1)) & 1)>0 && mLiveLib.videoDisplayCH>0);
					parent.bVLoss   = CurrentCH <= o.VideoChNum && (mLiveLib.vlossCH>0 &&  ((mLiveLib.vlossCH >> (CurrentCH-1)) & 1)>0  && mLiveLib.videoDisplayCH>0);

					if( mLiveLib.statusMask > 0 && CurrentCH <= o.VideoChNum && ((mLiveLib.statusMask & 1)>0) )
					{
						boolean TmpPtzDPTZOn = (mLiveLib.statusValue & 1) == 1 ? true : false;
						if( TmpPtzDPTZOn != o.myPtzDPTZOn )
						{
							LOG(TypeDefine.LL.V,"--> showDPTZ_Btns("+CurrentCH+") -> "+TmpPtzDPTZOn);
							o.myPtzDPTZOn = TmpPtzDPTZOn;
							setParentMessage(1012);
						}
					}
					// Record indicator for non-DVR devices, from bit CurrentCH-1 of recordCH.
					parent.bRecord   = !o.IsDVR && (mLiveLib.recordCH>0 && ((mLiveLib.recordCH>> (CurrentCH-1)) & 1)>0 &&  CurrentCH <= o.VideoChNum);

					// Channels with record capability send 1008 on each frame.
					if( CurrentCH <= o.VideoChNum && o.myRecord!=null && o.myRecord.length>0 && o.myRecord[CurrentCH-1] )
						setParentMessage(1008);
					parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(0);
				}
				else
				{
					parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(CurrentCH);
				}

				if( snapshot_single_flag )
				{
					if( !isSwDeoced )
					{
						// use Hardware
						if( mLiveLib.isIFrame==1 )
						{
							mDecoder.decoderDecode(NVR_CUT_BASE_LocalNum, mLiveLib.bitstreamBuf, mLiveLib.buflen);
							((Buffer) mDecoder.bitstreamBuf).position(0);
						}
						else
							return;
					}

					snapshot_single_flag = false;
					String idx;
					// DVR channel snapshots add -CH and the subChannel; others use the title only.
					if( o.IsDVR && CurrentCH<=o.VideoChNum )	idx = "-CH"+mLiveLib.subChannel;
					else										idx = "";
					final String FileName = PelmetraLib.getMediaFilesDirPath(parent)+ "/" + o.Title +idx+ "-" + DecFormat.format(parent.eessn)+".jpg";
					LOG(TypeDefine.LL.V,"000 setSnapshotBmp fileName="+FileName);
					ret = mDecoder.DecoderSaveJpg(0, FileName, mDecoder.bitstreamBuf);
					LOG(TypeDefine.LL.V,"000 mDecoder.DecoderSaveJpg() => "+ret);
					if( ret > 0 )
					{
						eessStr = " #"+parent.eessn ;
						parent.eessn++;
						parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
						setParentMessage(2001);
					}
					else
						setParentMessage(2002);
				}
			}

			// Sent only once, the first time cached login info is reported.
			if( !checkedGotCacheLoginInfoFlag && GotCacheLoginInfoFlag)
			{
				checkedGotCacheLoginInfoFlag = true;
				setParentMessage(1023);
			}

			if( DoOtherCgiTaskFlag )
				checkOtherCgiTask();

			// Refreshes the device info panel each frame while it is open.
			if( parent.DevInfoFlag )
				setParentMessage(1000);

			if( o.IsSupportFrameRateControl )
			{
				// A nonzero frameratectrlFlag marks the value as valid. A change is also written
				// to the cache.
				if( mLiveLib.frameratectrlFlag!=0 && mLiveLib.frameratectrlValue!=o.FrameRateControlValue )
				{
					o.FrameRateControlValue = mLiveLib.frameratectrlValue;
					setParentMessage(1024);
					LiveCacheInfo.SetCacheInfo(parent, o);
				}
			}

			if( !o.IsDVR )
			{
				String iInfo;
				// A blank of " " instead of "" makes the first frame without info still differ
				// from the initial "", so 1006 is sent once.
				if( mLiveLib.ipcamInfoFlag==0 ) iInfo = " ";
				else							iInfo = mLiveLib.ipcamInfo;

				if( !iInfo.equals(IPCamInfo) )
				{
					IPCamInfo = iInfo;
					setParentMessage(1006);
				}
			}
			cnt++;
		}
		catch( RuntimeException e ) { PelmetraLib.ELog(parent, "_VideoStreamImage()",e); }
		catch( OutOfMemoryError e )
		{
			// Running out of memory drops this frame. The next call tries again after a GC
			// request.
			LOG(TypeDefine.LL.E,"Live._VideoStreamImage() => Out of memory error :(");

			e.printStackTrace();
			System.gc();
		}
		catch( Exception e ) { PelmetraLib.ELog(parent, "_VideoStreamImage()",e); }
	}

	/**
	 * True when subChannel is covered (isCover) or lost. Mode 2 uses lists like "1,3"; other modes
	 * use bit masks, e.g. coverCH 0x5 covers channels 1 and 3. Covers are ignored with covert
	 * unlock, and parse errors give false.
	 */
	private boolean IsCoverVLoss(boolean isCover)
	{
		try
    	{
			// Mode 2 reports the channels as comma-separated lists, the other modes as bit masks
			if (mLiveLib.rtpCHMode == 2)
			{
				if (isCover)
				{
					if (!(mLiveLib.coverCHStr.equals("")))
					{
						String TmpStrAry[] = mLiveLib.coverCHStr.split(",");
						for (int i = 0; i < TmpStrAry.length; i++)
						{
							if(Integer.parseInt(TmpStrAry[i]) == mLiveLib.subChannel)
							{
								if (!o.SupervisorCovertUnlock) return true;
							}
						}
					}
				}
				else
				{
					if (!(mLiveLib.vlossCHStr.equals("")))
					{
						String TmpStrAry[] = mLiveLib.vlossCHStr.split(",");
						for (int i = 0; i < TmpStrAry.length; i++)
						{
							if(Integer.parseInt(TmpStrAry[i]) == mLiveLib.subChannel)
								return true;
						}
					}
				}				
			}
			else
			{
				if (isCover)
				{
					if ((mLiveLib.coverCH > 0) && (((mLiveLib.coverCH >> (mLiveLib.subChannel-1)) & 1) > 0))
					{
						if (!o.SupervisorCovertUnlock) return true;
					}
				}
				else
				{
					if ((mLiveLib.vlossCH > 0) && (((mLiveLib.vlossCH >> (mLiveLib.subChannel-1)) & 1) > 0))
						return true;
				}
			}
				
			return false;
    	}
    	catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Zeroes the stored size for the focused slot, so the next frame rebuilds its bitmap.
	 * Non-independent uses slot 0; independent channel 3 uses slot 2; a layout code changes
	 * nothing.
	 */
	public void resetLibBmpWidth()
	{
		int TmpChIdx = (o.IsIndep) ? newCurrentCH : 1;

		if (!o.IsIndep || TmpChIdx <= o.VideoChNum)
		{
			LibBmpWidth[TmpChIdx - 1] = 0;
			LibBmpHeight[TmpChIdx - 1] = 0;
			LibBmpFormat[TmpChIdx - 1] = 0;
		}
	}
	
	/**
	 * Live recording per slot: LiveRec 1 waits for an I-frame to open the file, 2 writes video or
	 * audio frames, 3 closes it 600 ms later through ConverterEndHandler.
	 */
	public void SetLiveRecord(int idx, boolean video)
	{
		try
    	{
			if (mLiveLib.isIFrame == 1 && parent.LiveRec[idx] == 1)
			{
				// File name from uuid, slot and video time stamp, e.g. <uuid>_0_<ts>.mp4.
				String PreMp4 = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + idx + "_" + mLiveLib.videoTimeStamp + ".mp4";
				int ret = mDecoder.ConverterInit(idx, mLiveLib.bitstreamBuf, mLiveLib.buflen, RecVideoStreamType, RecAudioStreamType, 80, 100, PreMp4);
				LOG(TypeDefine.LL.V, "REC0: Init("+idx+", "+PreMp4+") -> "+ret);
				if (ret == 1)
				{
					String JpgPath = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + idx + "_" + mLiveLib.videoTimeStamp + ".png";
				    // A still image with a .png name is saved beside the recording.
				    mDecoder.DecoderSaveJpg(idx, JpgPath, mDecoder.bitstreamBuf);
	                // Recording starts only if the converter opened.
	                parent.LiveRec[idx] = 2;
				} 
			}
			
			if (parent.LiveRec[idx] == 2)
			{				
				if (video)
				{
					int ts = mLiveLib.videoTimeStamp;
					// Frame type for the converter: 4097 for an I-frame, 4098 otherwise
					int frameType = (mLiveLib.isIFrame == 1) ? mDecoder.AVC_RECORD_FRAME_MPEG4_I : mDecoder.AVC_RECORD_FRAME_MPEG4_P;
    				int ret = mDecoder.converterWriteFrame(idx, mLiveLib.bitstreamBuf, mLiveLib.buflen, ts, RecVideoStreamType, mLiveLib.width, mLiveLib.height, frameType);
    				LOG(TypeDefine.LL.V, "REC(V):["+mLiveLib.subChannel+"] Write("+idx+", buf, "+mLiveLib.buflen+", "+ts+", "+RecVideoStreamType+", "+mLiveLib.width+", "+mLiveLib.height+", "+frameType+") -> "+ret);
				}
				else
				{
					int ts = mLiveLib.audioTimeStamp;
    				int ret = mDecoder.converterWriteFrame(idx, mLiveLib.audiostreamBuf, mLiveLib.audioLen, ts, RecAudioStreamType, 0, 0, 0);
    				LOG(TypeDefine.LL.V, "REC(A): Write("+idx+", buf, "+mLiveLib.audioLen+", "+ts+", "+RecAudioStreamType+", 0, 0, 0) -> "+ret);
				}
			}
			else if (parent.LiveRec[idx] == 3)
			{	
				// Each call in state 3 posts one delayed end.
				ConverterEndHandler.sendEmptyMessageDelayed(idx, 600);
			}
    	}
    	catch(Exception e)
		{
			Log.e("KKK","SetLiveRecord("+idx+","+video+") e="+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns url unchanged; the device type given second does not change the result.
	 */
	private String getProtocol(String url, String info)
 	{
 		return url;
 	}
	
	/**
	 * Turns manual recording on or off: Record.Enable stays ON and Manual.Enable follows the
	 * argument.
	 */
	private class SetRecordTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
        	String strResult = null;
        	String uriAPI = ("http://"+o.URI + 
        					 "/cgi-bin/user/Config.cgi?action=set" +
        					 "&Camera.Record.Enable=ON" +
        					 "&Camera.Record.Manual.Enable=" + ((params[0] == 1) ? "ON" : "OFF"));
			// GoNvr requests carry the NVR redirect path for CurrentCH.
			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
        	HttpGet getRequest = new HttpGet(uriAPI); 
	        getRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
        	try
        	{
				HttpResponse response = new DefaultHttpClient().execute(getRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				  strResult = EntityUtils.toString(response.getEntity());				
        	}
        	catch (Exception e) {}

            return strResult;
        } 
        
        @Override 
        protected void onPostExecute(String result) { return; }
    }
		
	/**
	 * Sends a shutter command over Serial.cgi to MASTER.
	 */
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
        	String strResult = null;
        	int level=0;

        	level = params[0];
        	String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
        	uriAPI += "&device=MASTER&data=" + PelmetraLib.getShutterCmdStr(level);
			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			
			LOG(TypeDefine.LL.V, "SetShutterLevelTask level=" + level + ", uriAPI=" + uriAPI);

        	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);

	        	if (response.getStatusLine().getStatusCode() == 200)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String strResult)
        {
        	// A reply containing -86 and a newline gets its own alert; other replies go through
        	// isErr.
        	if (strResult != null && strResult.indexOf("-86\n") != -1)
            {
            	PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
            }
            else if (strResult != null)
            {
            	PelmetraLib.isErr(parent, strResult);
            }
        }
    }
	
	/**
	 * Reads Status.cgi and passes ShutterLevel to the parent when present.
	 */
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String>
	{
	   @Override
	   protected String doInBackground(Integer... params) 
	   {
	       	String strResult = null;

	       	String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
	       	if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			
			LOG(TypeDefine.LL.V, "GetShutterLevelTask uriAPI=" + uriAPI);
				
	       	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);

	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

	        return strResult;
	   } 
	        
	   @Override 
	   protected void onPostExecute(String strResult)
	   {
		   LOG(TypeDefine.LL.I, "GetShutterLevelTask => "+ strResult);
		   if (strResult != null)
			{
	            String levelStr = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
	            
	            if (!levelStr.equals(""))
	            	parent.updateShutterLevelProgress(levelStr);
			}
	        return;
	   }
	}	
	
	/**
	 * LED level over Serial.cgi, with the same reply handling as the shutter task.
	 */
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String>
	{	      
       @Override
       protected String doInBackground(Integer... params) 
       {
          	String strResult = null;
           	
           	try 
           	{
           		int level = params[0];
               	String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
               	uriAPI += "&device=MASTER&data=" + PelmetraLib.getLedCmdStr(level);
       			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
               	LOG("level="+level+", uriAPI="+uriAPI);
       					
               	HttpGet httpGet = new HttpGet(uriAPI); 
       	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
               	
                  HttpResponse response = new DefaultHttpClient().execute(httpGet);
               	
               	if (response.getStatusLine().getStatusCode() == 200)
   			        strResult = EntityUtils.toString(response.getEntity());	
   		        } 
           	catch(Exception e)
           	{
           		
           	}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String strResult)
        {
        	LOG(TypeDefine.LL.V, "SetLedLevelTask => " + strResult);
              	
            if (strResult != null && strResult.indexOf("-86\n") != -1)
            {
            	PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
            }
            else if (strResult != null)
            {
            	PelmetraLib.isErr(parent, strResult);
            }
        }
    }
	
	/**
	 * Reads Status.cgi and passes LEDLevel to the parent when present.
	 */
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String>
	{
	   @Override
	   protected String doInBackground(Integer... params) 
	   {
	       	String strResult = null;

	       	String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
	       	if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
				
	       	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

	        return strResult;
	   } 
	        
	   @Override 
	   protected void onPostExecute(String strResult)
	   {
		   if (strResult != null)
			{
	            String levelStr = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
	            
	            if (!levelStr.equals(""))
	            	parent.updateLEDLevelProgress(levelStr);
			}
	        return;
	   }
	}
	
	/**
	 * Drives output 1; the argument is the value sent.
	 */
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String>
	{
	   @Override
	   protected String doInBackground(Integer... params) 
	   {
	       	String strResult = null;

	       	String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?"
	       			+ "action=set&command=output&number=1&value=" + params[0];
	       	
	       	// Plain DVRs also send the channel and the duration preference.
	       	if (o.IsDVR && !o.IsGoNvr)
				uriAPI += "&ch=" + CurrentCH + "&duration=" + PelmetraLib.pref_alarmout_duration;
			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			
			LOG(TypeDefine.LL.V, "SetAlarmOutTask uriAPI="+uriAPI);
				
	       	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

	        return strResult;
	   } 
	        
	   @Override
	   protected void onPostExecute(String strResult)
	   {
		   LOG(TypeDefine.LL.I, "SetAlarmOutTask strResult="+strResult);
		   // The request failed, so revert the locally toggled alarm-out state
		   if (strResult != null)
		   {
			   if (PelmetraLib.isErr(parent, strResult))
				   o.myAlarmOutOn = !o.myAlarmOutOn;
		   }
		   else
			   o.myAlarmOutOn = !o.myAlarmOutOn;
		   return;
	   }
	}
	
	/**
	 * Requests 18 event log entries.
	 */
	private class GetSystemLogTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
            String strResult = null;
            String command = mLatestFlag ? "latest" : "backward";
        	String uriAPI = "http://" + o.URI + 
        			"/cgi-bin/supervisor/Log.cgi?action=query&type=event_log&command=" + command + 
        			"&log_type=ALL&log_num=18";
			LOG(TypeDefine.LL.V,"GetSystemLogTask uriAPI="+uriAPI);
				
        	HttpGet getRequest = new HttpGet(uriAPI); 
	        getRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(getRequest);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String result)
        {
            LOG(TypeDefine.LL.I,"GetSystemLogTask => "+ result);
            
            parent.showSystemLogDialog(result);
            
            return;
        }
    }
	
	/**
	 * Stores physical HDD info, then fetches the log; an error or null reply goes to the log
	 * dialog as is.
	 */
	private class GetHddPhysicalInfoTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
            String strResult = null;
        	String uriAPI = "http://" + o.URI + 
        			"/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_physical_info";
			LOG(TypeDefine.LL.V,"GetHddPhysicalInfoTask uriAPI="+uriAPI);
				
        	HttpGet getRequest = new HttpGet(uriAPI); 
	        getRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(getRequest);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String result)
        {
            LOG(TypeDefine.LL.I,"GetHddPhysicalInfoTask => "+ result);
            if (result != null && !PelmetraLib.isErrNoToast(result))
            {
                parent.saveHddPhysicalInfo(result);
        		GetSystemLogTask GetSystemLogTaskThread = new GetSystemLogTask();
        		Integer mNVRCh[] = {0};
 				PelmetraLib.executeAsyncTask(GetSystemLogTaskThread, mNVRCh);
            }
            else
           	{
            	parent.showSystemLogDialog(result);
            }
            return;
        }
    }

	/**
	 * params[0] 1 sends ENABLE; anything else sends DISABLE.
	 */
	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled="
					+ (params[0] == 1 ? "ENABLE" : "DISABLE");

			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "GetFaceDetectTask " + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
		}
	}

	/**
	 * Reads the face detection state and starts SetFaceDetectTask with the opposite value.
	 */
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {

			if (o.GuestFlag)
				return "GUEST";

			String uriAPI = "http://"
					+ o.URI
					+ "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";

			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "GetFaceDetectTask " + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (result == null)
				return;

			int FaceDetectEn = 0;

			if (result.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else if (!PelmetraLib.isErr(parent, result)) {

				if (PelmetraLib.getCgiVal(result, "FaceDetect.Enabled=").equals(
						"ENABLE")) {
					// Currently ENABLE, so 0 is sent, which means DISABLE.
					FaceDetectEn = 0;

				} else {
					FaceDetectEn = 1;
				}
				LOG(TypeDefine.LL.V, "FaceDetectEn=" + FaceDetectEn);
				setFaceDetectTask = new SetFaceDetectTask();
				PelmetraLib.executeAsyncTask(setFaceDetectTask, FaceDetectEn);

				// disable DPTZ if face detection is enabled.
				if (FaceDetectEn == 1
						&& o.myPtzDPTZ
						&& o.myPtzDPTZOn) {

					o.myPtzDPTZOn = false;
					parent.showDPTZ_Btns();
				}
			}
		}
	}

	// IR Intensity ---------------------------------------------------------
	private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * level 0 turns IR off (IRControl 2); any other level turns it on (IRControl 0) with that
		 * intensity.
		 */
		int level = 0;

		@Override
		protected String doInBackground(Integer... params) {
			level = params[0];
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/Config.cgi?action=set";

			if (level == 0) { // IR OFF
				uriAPI += ("&Camera.General.IRControl.Value=2");
			} else { // IR ON
				uriAPI += ("&Camera.General.IRControl.Value=0&Camera.General.IRIntensity.Value="
						+ level);
			}

			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "level=" + level + ", uriAPI=" + uriAPI);

			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			LOG(TypeDefine.LL.I, "SetIRIntensityTask(" + level + ") => " + result);
			// On success the stored level and the focused channel's IR flag follow; a layout code
			// in CurrentCH makes the index fail, which is ignored.
			if (result != null && !PelmetraLib.isErr(parent, result)) {
				o.IRIntensityValue = level;
				try {
					o.myPtzIRControlOn[CurrentCH - 1] = level != 0;
				} catch (Exception exp) {
				}
				parent.updateIRIntensityBtn();
			}
		}
	}

	/**
	 * IRControl OFF reads as level 0; otherwise the level is IRIntensity.
	 */
	private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/nobody/Status.cgi?action=get";
			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "GetIRIntensityTask uriAPI=" + uriAPI);

			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			LOG(TypeDefine.LL.I, "GetIRIntensityTask => " + result);
			if (result != null) {
				String level = PelmetraLib.getCgiVal(result, "IRIntensity=");
				if (!level.equals("")) {
					try {
						String ctrl = PelmetraLib.getCgiVal(result, "IRControl=");
						if (ctrl.equals("OFF")) {
							o.IRIntensityValue = 0;
						} else {
							o.IRIntensityValue = Integer.parseInt(level);
						}
						parent.updateIRIntensityBtn();
					} catch (Exception exp) {
					}

				}
			}
		}
	}

	// IR Control ---------------------------------------------------------
	private class SetIRControlTask extends
			AsyncTask<Integer, Integer, String> {
		/**
		 * Channel number, 1-based.
		 */
		int CH = 1;

		@Override
		protected String doInBackground(Integer... params) {
			CH = params[0];

			String value;
			try {
				// The flag is read as it stands: true sends 0, false sends 2.
				if (o.myPtzIRControlOn[CH - 1]) {
					value = "0";
				} else {
					value = "2";
				}

				String uriAPI = "http://" + o.URI + "/cgi-bin/";
				// IP cameras and NVR channels use Config.cgi; DVR channels use DVR.cgi avk with
				// the channel.
				if (o.IsIPCam || o.IsGoNvr) {
					uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value=" + value;

					if (o.IsGoNvr) {
						uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
				} else {
					uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel="
							+ CH + "&name=IRControl&value=" + value;
				}

				LOG(TypeDefine.LL.V, "uriAPI=" + uriAPI);

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic "
						+ o.LoginAuth);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "strResult=" + strResult);
			try {
				// A failure flips the flag back.
				if (strResult == null || PelmetraLib.isErr(parent, strResult)) {
					// toggle back
					o.myPtzIRControlOn[CH - 1] = !o.myPtzIRControlOn[CH - 1];
				}
			} catch (Exception exp) {
			}
		}
	}

	private class GetPushByChannelTask extends
			AsyncTask<Integer, Integer, String> {
		String NVR = "NVR";

		@Override
		protected String doInBackground(Integer... params) {

			if (!o.IsNVR)
				NVR = "DVR";

			final String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/Config.cgi?action=get&category=" + NVR
					+ ".Detection.*";
			LOG(TypeDefine.LL.V, "GetPushByChannelTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "GetPushByChannelTask => " + strResult);
			if (strResult != null) {

				// At most PushNotifyMaxChannel channels are read, e.g. 16 channels with a limit of
				// 8 reads CH1 to CH8.
				int ChNum = Math.min(o.VideoChNum,
						PushNotifyMaxChannel);
				boolean[] onPushBtn = new boolean[ChNum];

				int PushColumn = 0;
				for (int i = 1; i <= ChNum; i++) {
					String enable = PelmetraLib.getCgiVal(strResult, NVR
							+ ".Detection.CH" + i + ".GuardEnable=");
					// Channels without a GuardEnable key are not counted.
					if (!enable.equals("")) {
						onPushBtn[PushColumn] = enable.equals("ON");
						PushColumn += 1;
					}
				}

				if (PushColumn < 0)
					return;

				onPushBtn = Arrays.copyOf(onPushBtn, PushColumn);

			}
		}
	}

	/**
	 * params[0] is appended to IO.cgi action=set.
	 */
	private class SetRelayButtonCmdTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/IO.cgi?action=set" + params[0];

			LOG(TypeDefine.LL.V, "SetRelayButtonCmdTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "SetRelayButtonCmdTask => " + strResult);
		}
	}

	private class GetAlarmOutBtnsTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/IO.cgi?action=get&command=capacity";

			LOG(TypeDefine.LL.V, "GetAlarmOutBtnsTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {

				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}

			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "GetAlarmOutBtnsTask => " + strResult);
			// A null reply is passed on as well.
			parent.initUoiRelayBtnPanel(strResult);
		}
	}

	/**
	 * First step of the system log chain: extra HDD info, then physical info if missing, then the
	 * log.
	 */
	private class GetHddExtraInfoTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_extra_info";

			LOG(TypeDefine.LL.V, "GetHddExtraInfoTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "GetHddExtraInfoTask => " + strResult);

			if (strResult == null || PelmetraLib.isErrNoToast(strResult)) {
				parent.showSystemLogDialog(strResult);
			} else {
				parent.saveHddExtraInfo(strResult);

				if (LiveViewMobileUI.HddPhysicalInfoMap == null) {
					// GetHddPhysicalInfo
					PelmetraLib.executeAsyncTask(new GetHddPhysicalInfoTask(),
							0);
				} else {
					PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
				}
			}
		}
	}


	/**
	 * Sends a DVR key code over Serial.cgi. Guests get GUEST without a request.
	 */
	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		int errCode = 0;
		String setCmdStr = "";

		@Override
		protected String doInBackground(Integer... params) {

			String strUrl;

			if (o.GuestFlag) {
				return "GUEST";
			}
			int CmdId = params[0];
			// Layout codes beyond the table are shifted down by 8000, e.g. 8020 becomes 20.
			if (CmdId >= PelmetraLib.DVR_COM.length) {
				CmdId = CmdId - 8000;
			}

			if (CmdId >= 1 && CmdId < PelmetraLib.DVR_COM.length) {
				// The data is 02, the code from DVR_COM, then 00, with URL-encoded spaces between
				// them.
				String strData = "02%20" + PelmetraLib.DVR_COM[CmdId] + "%2000";
				strUrl = "http://" + o.URI
						+ "/cgi-bin/user/Serial.cgi?action=write"
						+ "&device=MASTER&data=" + strData;

				HttpGet httpRequest = new HttpGet(strUrl);
				httpRequest.addHeader("Authorization", "Basic "
						+ o.LoginAuth);

				setCmdStr = "Set " + PelmetraLib.DVR_COM_STR[CmdId];
				try {

					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);

					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						return strResult;
					} else {
						errCode = httpResponse.getStatusLine().getStatusCode();
						errStr = httpResponse.getStatusLine()
								.getReasonPhrase();
						return "FAILED";
					}

				} catch (Exception e) {
					errStr = "HTTP Error: " + e.getMessage();
					return "FAILED";
				}
			}
			// Out-of-range codes return an empty reply and send nothing.
			return "";
		}

		@Override
		protected void onPostExecute(String strResult) {

			if (strResult.equals("FAILED")) {
				if (errCode == 403) {
					errStr = parent.getString(R.string.errHttp403);
				}
				LoginErrorHandle(R.string.errCommand, errStr);
			} else if (strResult.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else {
				if (PelmetraLib.isErr(parent, strResult))
					return;
				LOG(LL.V, setCmdStr + " OK.");
			}
		}
	}

	/**
	 * Sends a touch point for PTZ. Layout codes get a fixed OK reply and send nothing.
	 */
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		int errCode = 0;

		@Override
		protected String doInBackground(Integer... params) {
			if (CurrentCH > o.VideoChNum)
				return "0\nOK\n";

			if (o.GuestFlag) {
				return "GUEST";
			}

			String strUrl;

			try {
				int x = parent.HotPointX;
				int y = parent.HotPointY;

				String strData;
				if (o.IsIPCam || o.IsGoNvr) {

					boolean ePTZ;
					String preset_type;

					// CurrentCH is a real channel here, so ch is in range.
					int ch = CurrentCH - 1;
					ePTZ = o.myPtzEPTZ[ch];
					if (ePTZ)
						ePTZ = parent.ePTZ_On;

					strUrl = "http://" + o.URI
							+ "/cgi-bin/user/PTZ.cgi?action=set" + "&info="
							+ (ePTZ ? "eptz" : "coordinates") + "&PointX=" + x
							+ "&PointY=" + y + "&Resolution="
							+ parent.PanelWidth + "x" + parent.PanelHeight;

					/**
					 * for DPTZ
					 */
					if (params[0] == 1 && o.myPtzDPTZ
							&& o.myPtzDPTZOn) {
						preset_type = "zoom_max";
						strUrl += "&preset_type=" + preset_type;
					}

					if (ePTZ) {
						strUrl += "&ROI=" + "1" + "&eptz=" + getEPTZSource();
						if(o.IsGoNvr)
							strUrl += "&Resolution=ROI_MOBILE";
					}
					// The library's current profile overrides the stored one.
					if (mLiveLib.profileIndex > 0) {
						o.IpcamProfileUse = mLiveLib.profileIndex;
					}
					if (o.IsGoNvr) {
						strUrl += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
					if (o.IsIpcamProfile) {
						strUrl += "&Profile=" + o.IpcamProfileUse;
					}
				} else {
					// DVR channels send the hot point to SLAVE on the serial port, with the
					// channel's device ID.
					strData = "action=write&device=SLAVE&channel="
							+ CurrentCH
							+ "&data="
							+ PelmetraLib.getDvrPtzHotPointStr(x, y,
									parent.PanelWidth, parent.PanelHeight,
									o.myDvrDeviceId[CurrentCH - 1]);

					strUrl = "http://" + o.URI
							+ "/cgi-bin/user/Serial.cgi?" + strData;
				}

				LOG(LL.V, "SetHotPointTask uriAPI=" + strUrl);

				HttpGet httpRequest = new HttpGet(strUrl);
				httpRequest.addHeader("Authorization", "Basic "
						+ o.LoginAuth);

				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					return strResult;
				} else {
					errCode = httpResponse.getStatusLine().getStatusCode();
					errStr = httpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
			}
			catch (Exception e) {
				errStr = e.getMessage();
				return "FAILED";
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetHotPointTask strResult=" + strResult);
			if (strResult.equals("FAILED")) {
				LOG(LL.I, "SetHotPointTask errCode=" + errCode
						+ ", errStr=" + errStr);
				if (errCode == 403) {
					errStr = parent.getString(R.string.errHttp403);
				}
				PelmetraLib.showToast(parent, errStr, o);
			} else if (strResult.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else {
				if (PelmetraLib.isErr(parent, strResult))
					return;
			}
		}
	}

	/**
	 * Builds and sends a PTZ command for the focused channel, adding stop commands where the
	 * protocol needs them.
	 */
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
		int cmdId = 0;
		String errStr = "";
		int errCode = 0;

		@Override
		protected String doInBackground(Integer... params) {

			if (o.GuestFlag) {
				return "GUEST";
			}

			cmdId = params[0];

			String strUrl;
			String protocol = "NORMAL";
			int deviceId = 1;
			strUrl = "http://" + o.URI
					+ "/cgi-bin/user/Serial.cgi?action=write";

			if (o.IsIPCam || o.IsGoNvr) {
				if (o.IsGoNvr) {
					try {
						// An out-of-range channel keeps protocol NORMAL and device 1.
						protocol = o.myDvrProtocol[CurrentCH - 1];
						deviceId = o.myDvrDeviceId[CurrentCH - 1];
					} catch (Exception e) {
						deviceId = 1;
					}
				} else {
					// IP cameras use the DeviceID read by CapabilityTask.
					deviceId = IPCamDeviceId;
				}
				// Video servers use SLAVE channel 1; others use MASTER.
				if(o.IsVideoServer){
					strUrl += "&device=SLAVE&channel=1"
							+ "&data=" + PelmetraLib.getPtzCmdStr(cmdId, deviceId, protocol) + "%20";					
				}else{
					strUrl += "&device=MASTER" + "&data="
							+ PelmetraLib.getPtzCmdStr(cmdId, deviceId, protocol) + "%20";
				}
						
				if(mLiveLib.profileIndex > 0) {
			        o.IpcamProfileUse = mLiveLib.profileIndex;	        
				}

				if (o.IsGoNvr) {
					strUrl += PelmetraLib
							.getNvrRedirectPath(o, CurrentCH);
				} else if (o.IsIpcamProfile) {
					strUrl += "&profile=" + o.IpcamProfileUse;
				}
			} else {

				/* extract DVR DeviceId & Protocol for Hybrid/ DVR */
				try {
					protocol = o.myDvrProtocol[CurrentCH - 1];
					deviceId = o.myDvrDeviceId[CurrentCH - 1];

					/* the command is only added when the channel's device data could be read */
					try {
						/* DCCS channels use turbo step 1 */
						String pref_turbo_step = PelmetraLib.pref_turbo_step;
						if (o.myDvrDCCS[CurrentCH - 1]) {
							PelmetraLib.pref_turbo_step = "1";
						}

						strUrl += "&device=SLAVE&channel=" + CurrentCH
								+ "&data=";

						// Hybrid DCCS moves use the TVI command set.
						if (o.IsHybrid
								&& o.myDvrDCCS[CurrentCH - 1]
								&& cmdId >= PelmetraLib.PTZ_MOVE_LEFT_UP
								&& cmdId <= PelmetraLib.PTZ_MOVE_DOWN) {
							strUrl += PelmetraLib.getPtzCmdStr(cmdId, deviceId, "TVI") + "%20";
						} else {
							strUrl += PelmetraLib.getPtzCmdStr(cmdId, deviceId, protocol) + "%20";
						}

						/* restore the turbo step */
						if (o.myDvrDCCS[CurrentCH - 1]) {
							PelmetraLib.pref_turbo_step = pref_turbo_step;
						}

					} catch (Exception e) {
					}
				} catch (Exception e) {
					deviceId = 1;
				}
			}

			try {
				if (protocol.equals("P-D") || protocol.equals("P-P")
						|| protocol.equals("S-E") || protocol.equals("S-T")) {

					// P-D and P-P add a stop as data2, except for preset recalls.
					if (!protocol.equals("S-E") && !protocol.equals("S-T")) {
						if (cmdId < PelmetraLib.PTZ_GOTO_PRESET1
								|| cmdId > PelmetraLib.PTZ_GOTO_PRESET6) {
							/* Pelco protocols get a stop command as second data */
							strUrl += "&data2="
									+ PelmetraLib.getPtzCmdStr(PelmetraLib.PTZ_STOP,
											deviceId, protocol);
						}
					} else {
						// S-E and S-T use bypass instead of write.
						strUrl = strUrl.replace("action=write", "action=bypass");
					}
					// Zoom, focus and straight moves schedule two stop commands.
					if (cmdId == PelmetraLib.PTZ_ZOOM_IN || cmdId == PelmetraLib.PTZ_ZOOM_OUT
							|| cmdId == PelmetraLib.PTZ_FOCUS_NEAR || cmdId == PelmetraLib.PTZ_FOCUS_FAR
							|| cmdId == PelmetraLib.PTZ_MOVE_LEFT
							|| cmdId == PelmetraLib.PTZ_MOVE_RIGHT
							|| cmdId == PelmetraLib.PTZ_MOVE_UP || cmdId == PelmetraLib.PTZ_MOVE_DOWN) {
						runStopPelcoCmdQuick();
					}
				} else if (o.IsHybrid
						&& !o.myDvrDCCS[CurrentCH - 1]
						&& (cmdId == PelmetraLib.PTZ_ZOOM_IN || cmdId == PelmetraLib.PTZ_ZOOM_OUT
								|| cmdId == PelmetraLib.PTZ_FOCUS_NEAR
								|| cmdId == PelmetraLib.PTZ_FOCUS_FAR
								|| cmdId == PelmetraLib.PTZ_MOVE_LEFT
								|| cmdId == PelmetraLib.PTZ_MOVE_RIGHT
								|| cmdId == PelmetraLib.PTZ_MOVE_UP || cmdId == PelmetraLib.PTZ_MOVE_DOWN)) {
					// Hybrid non-DCCS channels stop zoom, focus and moves with the hybrid timing.
					runStopCmdHybridPtz();
				}
			} catch (Exception e) {
			}

			// With ePTZ on, the source size is added.
			if(parent.ePTZ_On){
				strUrl += "&eptz=" + getEPTZSource();
			}
			LOG(LL.D, "o.IsGoNvr="+o.IsGoNvr+", o.IsDVR="+o.IsDVR+", protocol="+protocol);
			LOG(LL.D, "SetPtzCmdTask cmdId=" + cmdId + ", uriAPI="
					+ strUrl);

			HttpGet httpRequest = new HttpGet(strUrl);
			httpRequest.addHeader("Authorization", "Basic "
					+ o.LoginAuth);

			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					return strResult;
				} else {
					errCode = httpResponse.getStatusLine().getStatusCode();
					errStr = httpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}

			} catch (Exception e) {
				errStr = "HTTP Error: " + e.getMessage();
				return "FAILED";
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			// Results that arrive after logout are dropped.
			if (!LoginOkFlag) {
				LOG(LL.W,
						"SetPtzCmdTask onPostExecute() but login NOT!");
				return;
			}
			LOG(LL.I, "SetPtzCmdTask strResult=" + strResult);
			if (strResult.equals("FAILED")) {
				if (errCode == 403) {
					errStr = parent.getString(R.string.errHttp403);
				}
				PelmetraLib.showToast(parent, errStr, o);
			} else if (strResult.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else {
				if (PelmetraLib.isErr(parent, strResult))
					return;

				// Storing a preset enables its go-to button.
				if (cmdId >= PelmetraLib.PTZ_SET_PRESET1 && cmdId <= PelmetraLib.PTZ_SET_PRESET6) {
					PelmetraLib.showToast(parent, R.string.setPresetOk);
					if (cmdId == PelmetraLib.PTZ_SET_PRESET1) {
						o.CanGoPreset1 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET2) {
						o.CanGoPreset2 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET3) {
						o.CanGoPreset3 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET4) {
						o.CanGoPreset4 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET5) {
						o.CanGoPreset5 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET6) {
						o.CanGoPreset6 = true;
					}
				}
			}
		}
	}

	/**
	 * Runs the two logout steps on a plain thread; doInBackground returns null at once.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... arg0) {
			LOG(LL.V, "DDD => logoutLivecTask() new Thread()");
			new Thread(new Runnable() {
				public void run() {
					try {
						LOG(LL.V,
								"DDD => logoutLivecTask() mMsg=" + mMsg);

						int msgCountDown = 20;
						int timeOutFlag = 20;
						// Waits up to 2 s (20 × 100 ms) for a first callback code.
						while (mMsg == 0XFF && timeOutFlag-- > 0) {
							Thread.sleep(100);
							LOG(LL.V,
									"DDD => logoutLivecTask() Thread.sleep(100); -->"
											+ timeOutFlag);
						}
						LOG(LL.V,
								"DDD => LiveLogoutHandler.sendEmptyMessage(1);");
						LiveLogoutHandler.sendEmptyMessage(1);
						// Then waits up to about 0.4 s (20 × 20 ms) for -6 or -7.
						while (!(mMsg == -6 || mMsg == -7)
								&& msgCountDown-- > 0) {
							Thread.sleep(20);
						}

						// Without -7, waits another 200 ms before the teardown step.
						if (mMsg != -7)
							Thread.sleep(200);
						LOG(LL.V,
								"DDD => LiveLogoutHandler.sendEmptyMessage(2);");
						LiveLogoutHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
			return null;
		}
	}

    /**
     * Sends the DPTZ state as stored: profile cameras set it per profile, others through
     * Camera.DPTZ.
     */
    private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {
        int CH = 1;
        protected String doInBackground(Integer... Args) {

            CH = (Integer) Args[0];
            String statusDptz = "OFF";
            if (o.myPtzDPTZOn) {
                statusDptz = "ON";
            }

            String uriAPI = "http://" +
                    o.URI +
                    "/cgi-bin/";

            if (o.IsIPCam || o.IsGoNvr) {
                uriAPI += "user/Config.cgi?action=set";
                if (mLiveLib.profileIndex > 0) {
                    o.IpcamProfileUse = mLiveLib.profileIndex;
                }

                if (o.IsIpcamProfile) {
                    uriAPI += "&Media.Profiles.Profile" + o.IpcamProfileUse + ".DPTZ=" + statusDptz;
                } else {
                    uriAPI += "&Camera.DPTZ=" + statusDptz;
                }

                if (o.IsGoNvr) {
                    // NVR channels use the channel passed in.
                    uriAPI += PelmetraLib.getNvrRedirectPath(o, CH);
                } else if (o.IsIpcamProfile) {
                    uriAPI += "&profile=" + o.IpcamProfileUse;
                }
            }
            LOG(TypeDefine.LL.V, "SetDPTZTask -> " + uriAPI);

            String strResponse = null;
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(uriAPI);
            httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);

            try {
                httpResponse = (new DefaultHttpClient()).execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    strResponse = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {}

            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "strResult = " + strResult);
            // 設定失敗時恢復原本的 DPTZ 狀態
            if (strResult == null || PelmetraLib.isErr(parent, strResult)) {
                o.myPtzDPTZOn = !o.myPtzDPTZOn;
                parent.showDPTZ_Btns();
            }
        }
    }



    /**
     * Reads NVR channel status: IR auto, alarm out and DPTZ.
     */
    private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
        int nvrCh = 1;
        protected String doInBackground(Integer... Args) {
            // The channel is captured at the start.
            nvrCh = o.NvrSingleCh;
            String uriAPI = "http://" +
                    o.URI +
                    "/cgi-bin/nobody/Status.cgi?action=get";

            uriAPI +=  PelmetraLib.getNvrRedirectPath(o, nvrCh) ;

            LOG(TypeDefine.LL.V, "GetNvrStatusTask of NVR uriAPI=>" + uriAPI);
            String strResponse = null;
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(uriAPI);
            httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);

            try {
                httpResponse = (new DefaultHttpClient()).execute(httpGet);
                if(httpResponse.getStatusLine().getStatusCode() == 200)
                    strResponse = EntityUtils.toString(httpResponse.getEntity());
            } catch (Exception e) {}

            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "GetNvrStatusTask onPostExecute() but login NOT!");
                return;
            }
            LOG(TypeDefine.LL.I, "GetNvrStatusTask strResult=>" + strResult + "<===");
            if (strResult == null || strResult.equals("")) {
                LOG(TypeDefine.LL.V, "GetNvrStatusTask strResult => empty !!");
            } else {
                try {
                    String v = PelmetraLib.getCgiVal(strResult, "IRControl=");
                    o.myPtzIRControlOn[nvrCh - 1] = v.equals("AUTO");
                    v = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
                    o.myAlarmOutOn = v.equals("ON");
                    v = PelmetraLib.getCgiVal(strResult, (o.IsIpcamProfile) ?
                            "DigitalPTZ_" + o.IpcamProfileUse + "=" :
                            "DPTZ="
                    );
                    if (!v.equals("")) {
                        // Guests always see DPTZ off.
                        o.myPtzDPTZOn = (!v.equals("ON") || o.GuestFlag) ? false : true;
                    }
                    LOG(TypeDefine.LL.V, "o.myPtzDPTZOn = " + o.myPtzDPTZOn
                            + ", Prefile=" + o.IsIpcamProfile
                            + " Use=" + o.IpcamProfileUse
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //===== Get CH title for DVR
    private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Guests skip the request; afterGotLoginInfo still runs.
         */
        protected String doInBackground(Integer... Args) {

            if (o.GuestFlag==true) return null;

            String uriAPI = "http://" +
                    o.URI +
                    "/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
            LOG(TypeDefine.LL.V, "GetChannelTitleTask uriAPI=>" + uriAPI);
            String strResponse = null;
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(uriAPI);
            httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);

            try {
                httpResponse = (new DefaultHttpClient()).execute(httpGet);
                if(httpResponse.getStatusLine().getStatusCode() == 200)
                    strResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } catch (Exception e) {}
            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "GetChannelTitleTask strResult=>" + strResult);
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "GetChannelTitleTask onPostExecute() but login NOT!");
                return;
            }
            if (!(strResult == null || PelmetraLib.isErrNoToast(strResult))) {
                //取出 Title 資訊
                o.ChannelTitle = new String[o.VideoChNum+1];
                for(int i=1; i<=o.VideoChNum; i++){
                    o.ChannelTitle[i]=PelmetraLib.getCgiVal(strResult,"DVR.Camera.CH"+i+".Title=");
                }
            }
            // Runs whatever the result, so login finishes even without titles.
            afterGotLoginInfo();
        }
    }


    //=== LIVE LOGIN =================================================================
    private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Chooses the channel mode and first channels by channel count, then logs in to the
         * stream.
         */
        protected String doInBackground(Integer...ii) {
            try {
                String paraMode="";
                int ChMode=0xff;

                if(o.IsIndep) {
                    // Mode by count: 2 and 4 give 1; 6 gives 2; 8 gives 3; 9 gives 4; 12 gives 5;
                    // 16 gives 6; a super DVR gives 7; other counts give 6 above six channels and
                    // 0 otherwise. From six channels on, the first six are requested.
                    if(o.VideoChNum==2) {
                        ChMode=1;
                        paraMode="1 2";
                    } else if(o.VideoChNum==4) {
                        ChMode=1;
                        paraMode="1 2 3 4";
                    } else if(o.VideoChNum==6) {
                        ChMode=2;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==8) {
                        ChMode=3;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==9) {
                        ChMode=4;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==12) {
                        ChMode=5;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==16) {
                        ChMode=6;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.IsSuperDvr) {
                        ChMode=7;
                        paraMode="1 2 3 4 5 6";
                    } else {
                        if(o.VideoChNum<=6) {
                            ChMode=0;
                        }
                        else {
                            // more than 6 channels
                            ChMode=6;
                            paraMode="1 2 3 4 5 6";
                        }
                    }

                    // Builds flagged by EagleEyes.IsOemUoi open eight or more channels in nine or
                    // sixteen tiles.
                    if(   EagleEyes.IsOemUoi
                    && o.VideoChNum>=8
                    ){
                        if(o.VideoChNum==8) {
                            paraMode="1 2 3 4 5 6 7 8";
                        } else if(o.VideoChNum==9) {
                            paraMode="1 2 3 4 5 6 7 8 9";
                        } else {
                            paraMode="1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                        }
                    }
                }
                else
                { // For IpcamClient
                    if(o.IsIPCam) {
                        ChMode=0;
                    }
                }


                int LoginProtocol = 0;

                // TCP login after a relogin code that came before auto-login was reported.
                if (TryTcpLogin) {
                    LoginProtocol = 2;
                }
                // ================
                int RtspServerId = PelmetraLib.getRtspServerId(o);
                String AppParam = "";
                if (o.IsCloud) {
                    // Cloud logins pass the cloud user name; QR logins pass guest.
                    AppParam = PelmetraLib.pref_cloud_username;
                } else if (o.IsQRCode) {
                    AppParam = "guest";
                }

                // frame Rate mode = 0 Not support
                int FrameRateMode = 2;  // default value

                // Frame rate mode: 0 when unsupported, 2 when the stored value is 1, otherwise 1.
                if (o.IsSupportFrameRateControl) {
                    if (o.FrameRateControlValue == 1) {
                        FrameRateMode = 2;
                    } else {
                        FrameRateMode = 1;
                    }
                } else {
                    FrameRateMode = 0;
                }

                // Example: cloud user u with mode 1 gives u&1.
                AppParam = AppParam + "&" + FrameRateMode;

                // The preference is multiplied by 1024, e.g. 512 gives 524288.
                int User_Stream_Cache_Size = Integer.parseInt(PelmetraLib.pref_stream_cache_size) * 1024;

                LOG("mLiveLib.Login() [" + url + "]");
                HasLoginResponse = false;
                int ret = mLiveLib.Login(
                        1, // nType
                        o.Username,
                        o.Password,
                        url, // rtspURL
                        paraMode,
                        ChMode,
                        RtspServerId,
                        LoginProtocol,
                        AppParam,
                        User_Stream_Cache_Size
                );

                LOG("mLiveLib.Login() [" + url + "] -> " + ret);

                LOG("[" + o.VideoChNum + "CH] ParaMode=" + paraMode
                        + ", ChMode=" + ChMode
                        + ", ServerId=" + RtspServerId
                        + ", protocal=" + LoginProtocol
                        + ", params=" + AppParam
                        + ", cacheSize=" + User_Stream_Cache_Size);
                LOG("[" + o.VideoChNum + "CH] " + url + " => " + ret);
                // 1 means the stream login succeeded.
                LoginOkFlag = (ret == 1);

            } catch (Exception e) {
                LoginOkFlag = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (LoginOkFlag) {
                EverLoginOkFlag = true;
                // Eight or more channels switch to 16 tiles at 16 channels or more, otherwise to
                // 9.
                if (EagleEyes.IsOemUoi && o.VideoChNum >= 8) {
                    parent.BtnToSetDVRCH(
                            (o.VideoChNum >= 16) ? 8019 : 8018);
                }
            } else {
                // A failed cached login tries the full login once; QuickLogin is cleared so it
                // does not repeat.
                if (QuickLogin) {
                    LOG(TypeDefine.LL.W, "mLiveLib.Login Failed so try 3 ways login!");
                    GotCacheLoginInfoFlag = false;
                    QuickLogin = false;
                    getCacheInfo(true);
                } else {
                    // NATT logins close without this toast.
                    if (!o.NATT_EN) {
                        PelmetraLib.showToast(parent, R.string.loginFail, o);
                    }
                    finish();
                }
            }
        }
    }

    //===========================================================
    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Once-a-second poll thread: account lifetime, device info refresh, ad timeout and cloud
         * time.
         */
        protected String doInBackground(Integer... Args) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int nNattWaitCnt = 3;
                        int nNattRemainingTime = 0;
                        // Starts one second after login.
                        Thread.sleep(1000);
                        PollStreamingFlag = true;
                        LOG("Start polling...");
                        while (PollStreamingFlag && LiveViewMobile.LivingFlag) {
                            // Action while run time is enough
                            if (o.LifeTime > 0) {
                                if (LifeTimeSeconds==0) {
                                    LifeTimeSeconds = o.LifeTime;
                                }
                                // Lifetime example: LifeTime 3 counts 3, then 2, and ends with
                                // 1015 on the third tick.
                                if (LifeTimeSeconds<=1) {
                                    setParentMessage(1015);
                                    PollStreamingFlag = false;
                                    finish();
                                    return;
                                } else {
                                    --LifeTimeSeconds;
                                }
                            }

                            if (parent.DevInfoFlag) {
                                setParentMessage(1001);
                            }
                            // Ad countdown: sends 1010 each tick once DisplaySeconds reaches 0,
                            // until IsShowADTimeout is set.
                            if (EagleEyes.IsShowAD && !IsShowADTimeout) {
                                if (parent.DisplaySeconds > 0) {
                                    --(parent.DisplaySeconds);
                                } else {
                                    setParentMessage(1010);
                                }
                            }

                            if (o.NATT_EN) {
                                // Connection type 48 with no frame after three ticks switches
                                // NATT_TRY_CONNECTION_TYPE to 1.
                                if (FirstDrawFlag
                                        && o.NATT_CONNECT_OK_TYPE == 48) {
                                    // switch the connection type after three polls without a first frame
                                    LOG("type: " + o.NATT_CONNECT_OK_TYPE + ", nNattWaitCnt = " + nNattWaitCnt);
                                    --nNattWaitCnt;
                                    if (nNattWaitCnt == 0) {
                                        o.NATT_TRY_CONNECTION_TYPE = 1;
                                    }
                                }

                                if (LiveViewMobile.nattEvent != 0) {
                                    setParentMessage(1013);
                                }

                                // Type 50: the shown time counts down from the last reported
                                // value, e.g. 100 left unchanged for two more ticks shows 98.
                                if (o.NATT_CONNECT_OK_TYPE == 50) {
                                    if (tmpNattCurrentRemainingTime != LiveViewMobile.nattCurrentRemainingTime) {
                                        tmpNattCurrentRemainingTime = LiveViewMobile.nattCurrentRemainingTime;
                                        nNattRemainingTime = 0;
                                    } else {
                                        ++nNattRemainingTime;
                                    }
                                    CloudRemainTime = PelmetraLib.GetTimeStr(tmpNattCurrentRemainingTime - nNattRemainingTime);
                                }
                                else if (o.co.IsBuddy && !BuddyInfinityTime) {
                                    LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
                                    if (BuddyRemainingTime < 1) {
                                        LOG(TypeDefine.LL.W, "Time's up!!!!");
                                        setParentMessage(1015);
                                        PollStreamingFlag = false;
                                        finish();
                                        return;
                                    }
                                    // The post-decrement shows the current value, then lowers it.
                                    CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
                                }
                            } else if (o.IsCloud && o.co.IsBuddy && !BuddyInfinityTime) { // not NATT_EN
                                LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
                                if (BuddyRemainingTime < 1) {
                                    LOG(TypeDefine.LL.W, "Time's up!!!!");
                                    setParentMessage(1015);
                                    PollStreamingFlag = false;
                                    finish();
                                    return;
                                }
                                CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
                            }
                            // Last in loop
                            Thread.sleep(1000);
                        } // while
                    } catch (Exception e) {
                        LOG(TypeDefine.LL.E, e.getMessage());
                    }
                }
            }).start();
            return null;
        }
    }

    /**
     * NVR channel presets, capped at six.
     */
    private class GetNvrPresetTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // Guests may not read presets
            if (o.GuestFlag) return null;

            String urlAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
            String uriSubfix = PelmetraLib.getNvrRedirectPath(o, o.NvrSingleCh);
            urlAPI += uriSubfix;
            LOG(TypeDefine.LL.V, "GetNvrPresetTask of NVR uriAPI=>" + urlAPI);
            HttpGet httpReq = new HttpGet(urlAPI);
            httpReq.addHeader("Authorization", "Basic " + o.LoginAuth);
            try {
                DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
                HttpResponse httpResp = mDefaultHttpClient.execute(httpReq);
                if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResp.getEntity());
                    return strResult;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "GetNvrPresetTask onPostExecute() but login NOT!");
                return;
            }

            LOG(TypeDefine.LL.I, "GetNvrPresetTask strResult=>" + strResult + "<===");

            if ((strResult != null) && !strResult.equals("")) {
                try {
                    int presetCount = Integer.parseInt(PelmetraLib.getCgiValWithDefault(
                            strResult, "Camera.Preset.Count=", "0"));
                    if (presetCount > 0) {
                        if (presetCount > 6) presetCount = 6; // 最多設六個
                        for (int i = 1; i <= presetCount;i++) {
                            boolean presetNumberKnown = false;
                            String presetNoStr = PelmetraLib.getCgiValWithDefault(
                                    strResult, "Camera.Preset.P" + i + ".Name=No", "");
                            if (!presetNoStr.equals("")) {
                                if (presetNoStr.equals("1")) {
                                    o.CanGoPreset1 = true;
                                    presetNumberKnown = true;
                                } else if (presetNoStr.equals("2")) {
                                    o.CanGoPreset2 = true;
                                    presetNumberKnown = true;
                                } else if (presetNoStr.equals("3")) {
                                    o.CanGoPreset3 = true;
                                    presetNumberKnown = true;
                                } else if (presetNoStr.equals("4")) {
                                    o.CanGoPreset4 = true;
                                    presetNumberKnown = true;
                                } else if (presetNoStr.equals("5")) {
                                    o.CanGoPreset5 = true;
                                    presetNumberKnown = true;
                                } else if (presetNoStr.equals("6")) {
                                    o.CanGoPreset6 = true;
                                    presetNumberKnown = true;
                                }
                            }
                            if (!presetNumberKnown) {
                                // Fall back to the ".No=" key
                                String presetNoStr2 = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Camera.Preset.P" + i + ".No=", "");
                                if (presetNoStr2.equals("1")) {
                                    o.CanGoPreset1 = true;
                                } else if (presetNoStr2.equals("2")) {
                                    o.CanGoPreset2 = true;
                                } else if (presetNoStr2.equals("3")) {
                                    o.CanGoPreset3 = true;
                                } else if (presetNoStr2.equals("4")) {
                                    o.CanGoPreset4 = true;
                                } else if (presetNoStr2.equals("5")) {
                                    o.CanGoPreset5 = true;
                                } else if (presetNoStr2.equals("6")) {
                                    o.CanGoPreset6 = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG(TypeDefine.LL.E, "e=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                LOG(TypeDefine.LL.W, "GetNvrPresetTask strResult => empty !!  >.<");
            }
        }
    }

    /**
     * Reads capability for the focused NVR channel and builds its bottom bar and PTZ flags.
     */
    class NvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
        int ch = 1;

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                // The channel is captured at the start; the result is used only if the view is
                // still on it.
                ch = o.NvrSingleCh;
                String uri = "http://" + o.URI
                        + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel=" + ch;
                LOG(TypeDefine.LL.V, "NvrCapabilityTask uri=" + uri);

                HttpGet get = new HttpGet(uri);
                get.addHeader("Authorization", "Basic " + o.LoginAuth);
                if (o.IsCloud) {
                    get.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                }
                // Connect and read timeouts of 60 s.
                BasicHttpParams params = new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(params, 60000);
                HttpConnectionParams.setSoTimeout(params, 60000);
                DefaultHttpClient httpClient = new DefaultHttpClient(params);
                HttpResponse response = httpClient.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String info = EntityUtils.toString(response.getEntity());
                    return info;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "NvrCapabilityTask onPostExecute() but login NOT!");
                return;
            }

            LOG(TypeDefine.LL.I, "NvrCapabilityTask strResult===>" + strResult + "<======");

            if ((ch == o.NvrSingleCh) && NVR_SingleCHFlag) {
                if ((strResult != null) && !strResult.equals("")) {
                    // A trailing newline is added before values are read.
                    strResult = strResult + "\n";
                    String formatStr = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
                    if ((formatStr != null) && !formatStr.equals("")) {
                        o.IsMobileFormat = true;
                        o.VideoFormat = formatStr.toLowerCase(Locale.getDefault());
                    }
                    // h.264 is normalised to h264.
                    if (o.VideoFormat.equals("h.264")) {
                        o.VideoFormat = "h264";
                    }
                    boolean supervisor = false;
                    try {
                        String pushMethod = PelmetraLib.getCgiValWithDefault(
                                strResult, "Capability.PushVideo.Method=", "Redirect");
                        o.NewPushMethod = pushMethod.equals("Direct");
                        String mobileResolution = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
                        o.SepMobileResolutionFlag = !mobileResolution.equals("");
                        if (o.SepMobileResolutionFlag) {
                            o.QVGA_VideoFormat = (mobileResolution.indexOf("QVGA/MPEG4") != -1) ? "mpeg4" : "h264";
                            o.VGA_VideoFormat = (mobileResolution.indexOf(",VGA/MPEG4") != -1) ? "mpeg4" : "h264";
                        }
                        String devStr = PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");
                        o.IsVideoServer = (devStr.equals("VIDEO SERVER"));
                        if (o.IsVideoServer) {
                            o.IsDVR = true;
                        }

                        supervisor = PelmetraLib.IsSupervisor(PelmetraLib.getCgiValWithDefault(
                                strResult, "User-Level=", "GUEST"));

                        // Per-channel arrays use the 0-based channel.
                        int chId = o.NvrSingleCh - 1;
                        String ptzCgCmd = "Capability.PTZ=";
                        String ptzStr = PelmetraLib.getCgiVal(strResult, ptzCgCmd);
                        if (o.IsVideoServer) {
                            ptzCgCmd = "Capability.PTZ.CH1=";
                            ptzStr = PelmetraLib.getCgiVal(strResult, ptzCgCmd);
                        }
                        if (o.myDvrPtzFlag != null) {
                            o.myDvrPtzFlag[chId] = isPtzDevice(ptzStr, chId);
                            LOG(TypeDefine.LL.V, "myDvrPtzFlag["+chId+"]=" + o.myDvrPtzFlag[chId] + ", ptz=" + ptzStr);
                        }

                        String cmpStr = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
                        LOG("Peripheral=" +cmpStr);
                        LOG("chId=" +chId);
                        LOG("o.myPtzIRControl[chId]=" +o.myPtzIRControl[chId]);
                        o.myPtzIRControl[chId] = (cmpStr.indexOf("IRControl") != -1) && supervisor;

                        String functionStr = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
                        o.myAlarmOut = (functionStr.indexOf("AlarmOutManual") != -1) && !o.GuestFlag;
                        o.myRecord[chId] = (functionStr.indexOf("Record") != -1) && supervisor;

                        String cameraStr = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
                        o.mySlowShutter = (cameraStr.indexOf("SlowShutter") != -1) && !o.GuestFlag;
                        o.myLED = (cmpStr.indexOf("LED") != -1) && !o.GuestFlag;

                        o.myMic = (cmpStr.indexOf("AudioOut") != -1) && !o.GuestFlag
                                && !o.IsGoNvr;

                        o.AudioHelfDuplex = true;
                    } catch (Exception e) {
                        LOG(TypeDefine.LL.E, "Capability parse error => " + e.toString());
                    }

                    String mobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
                    if ((mobileIcon != null) && !mobileIcon.equals("")) {
                        try {
                            LOG(TypeDefine.LL.V, "MobileIcon=" + mobileIcon);
                            if (mobileIcon.indexOf("ShutterLevel") != -1) {
                                // With ShutterLevel the separate S-/S+ icons are dropped
                                mobileIcon = mobileIcon.replace(",S-", "");
                                mobileIcon = mobileIcon.replace(",S+", "");
                            }

                            // These flags are reset before the icon list is read.
                            o.SupportPreset = false;
                            o.myIRIntensity = false;
                            o.IsIpcamProfile = false;
                            o.myQuickPtzOn = false;
                            int count = 0;
                            String fieldsName[] = mobileIcon.split(",");
                            // Ids go in icon order, and unknown icons leave no entry, e.g. Z-,Z+
                            // gives 2010 and 2011.
                            int tmpArr[] = new int[fieldsName.length];
                            for (int counter = 0; counter < fieldsName.length; counter++) {
                                if (fieldsName[counter].equals("Record")) {
                                    tmpArr[count++] = 2022;
                                } else if (fieldsName[counter].equals("Preset")) {
                                    tmpArr[count++] = 2012;
                                    o.SupportPreset = !o.GuestFlag;
                                } else if (fieldsName[counter].equals("AutoPan")) {
                                    tmpArr[count++] = 2013;
                                } else if (fieldsName[counter].equals("Z-")) {
                                    tmpArr[count++] = 2010;
                                } else if (fieldsName[counter].equals("Z+")) {
                                    tmpArr[count++] = 2011;
                                } else if (fieldsName[counter].equals("LED")) {
                                    tmpArr[count++] = 2005;
                                } else if (fieldsName[counter].equals("IRControl")) {
                                    tmpArr[count++] = 2004;
                                } else if (fieldsName[counter].equals("IRIntensity")) {
                                    o.myIRIntensity = true;
                                } else if (fieldsName[counter].equals("S-")) {
                                    tmpArr[count++] = 2015;
                                } else if (fieldsName[counter].equals("S+")) {
                                    tmpArr[count++] = 2016;
                                } else if (fieldsName[counter].equals("ShutterLevel")) {
                                    tmpArr[count++] = 2023;
                                } else if (fieldsName[counter].equals("AlarmOut")) {
                                    tmpArr[count++] = 2019;
                                } else if (fieldsName[counter].equals("FaceDetect")) {
                                    tmpArr[count++] = 2014;
                                } else if (fieldsName[counter].equals("VAFR")) {
                                    tmpArr[count++] = 1999;
                                } else if (fieldsName[counter].equals("SZ")) {
                                    tmpArr[count++] = 2008;
                                } else if (fieldsName[counter].equals("AutoTracking")) {
                                    tmpArr[count++] = 2006;
                                } else if (fieldsName[counter].equals("SZ_10")) {
                                    tmpArr[count++] = 2007;
                                } else if (fieldsName[counter].equals("FocusNear")) {
                                    tmpArr[count++] = 2017;
                                } else if (fieldsName[counter].equals("FocusFar")) {
                                    tmpArr[count++] = 2018;
                                } else if (fieldsName[counter].equals("FocusAssist")) {
                                    tmpArr[count++] = 2025;
                                } else if (fieldsName[counter].equals("DPTZ") || fieldsName[counter].equals("iDPTZ")) {
                                    tmpArr[count++] = 2009;
                                    if (fieldsName[counter].equals("iDPTZ")) {
                                        o.IsIpcamProfile = true;
                                    }
                                } else if (fieldsName[counter].equals("ePTZ")) {
                                    tmpArr[count++] = 2020;
                                    parent.ePTZ_On = false;
                                } else if (fieldsName[counter].equals("Privacy") && supervisor) {
                                    tmpArr[count++] = 2021;
                                    o.myPrivacy = true;
                                } else if (fieldsName[counter].equals("AutoMove") && !o.GuestFlag) {
                                    tmpArr[count++] = 2027;
                                } else {
                                    LOG(TypeDefine.LL.E, "Unknown MobileIcon => " + fieldsName[counter]);
                                }
                            }
                            // The bar array is trimmed to the ids found.
                            o.BBarBtnDispArr = new int[count];
                            for (int i=0; i<count; i++) {
                                o.BBarBtnDispArr[i] = tmpArr[i];
                                LOG(TypeDefine.LL.I, "MobileIcon tmpArr["+i+"] => " + tmpArr[i]);
                            }
                            if (o.myIRIntensity) {
                                String enhance = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Capability.IRIntensity.Enhance=", "5");
                                // Missing keys use 5, 10 and 1.
                                o.IRIntensityEnhance = Integer.parseInt(enhance, 10);

                                String max = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Capability.IRIntensity.Max=", "10");
                                o.IRIntensityMax = Integer.parseInt(max, 10);

                                String min = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Capability.IRIntensity.Min=", "1");
                                o.IRIntensityMin = Integer.parseInt(min, 10);
                            }
                        } catch (Exception e) {
                            LOG(TypeDefine.LL.E, "MobileIcon => " + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        o.BBarBtnDispArr = null;
                    }
                    // The bar and PTZ buttons follow for this channel.
                    parent.setNvrPtzControlBtns(o, ch);

                    if (o.SupportPreset) {
                        getNvrPresetTask = new GetNvrPresetTask();
                        PelmetraLib.executeAsyncTask(getNvrPresetTask, new Integer[]{0});
                    }
                    // Status is always fetched after a good reply.
                    getNvrStatusTask = new GetNvrStatusTask();
                    PelmetraLib.executeAsyncTask(getNvrStatusTask, new Integer[]{0});
                } else {
                    o.BBarBtnDispArr = null;
                    parent.setNvrPtzControlBtns(o, ch);
                }
            } else {
                LOG(TypeDefine.LL.W, "NvrCapabilityTask ignore because channel change from "
                            + ch + " to " + o.NvrSingleCh + "  single=" + NVR_SingleCHFlag);
            }
        }
    }

// Manages live view settings and background tasks for DVR capability, status,
// presets, quality and HA package download.
    
    private class StatusTask extends AsyncTask<Integer, Integer, String> {
	    @Override
	    protected String doInBackground(Integer... params) {
            // Reads LED auto, alarm out and DPTZ state from Status.cgi.
            try {
            	String uri = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
            	LOG(LL.V, "StatusTask uri="+ uri);
            	return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
	    }

	    @Override
	    protected void onPostExecute(String strResult) {
	    	LOG(LL.I, "StatusTask strResult=" + strResult);
	    	if(strResult != null){
	    		String LEDAutoString = PelmetraLib.getCgiValWithDefault(strResult, "LEDAuto=", "OFF");
	    		o.myLEDAuto= LEDAutoString.equals("ON");	    		
	    		String AlarmOutString = PelmetraLib.getCgiValWithDefault(strResult, "AlarmOut=", "OFF");
	    		o.myAlarmOutOn= AlarmOutString.equals("ON");
	    		// Profile cameras use DigitalPTZ_<profile>, e.g. DigitalPTZ_2.
	    		String PtzDPTZString = PelmetraLib.getCgiVal(strResult, o.IsIpcamProfile? ("DigitalPTZ_"+o.IpcamProfileUse+"=") :"DPTZ=");
	    		if(!PtzDPTZString.equals("")) o.myPtzDPTZOn= PtzDPTZString.equals("ON") && !o.GuestFlag;
	    		LOG(LL.D, "o.IsIpcamProfile="+ o.IsIpcamProfile+"  ProfileUse="+ o.IpcamProfileUse);
	    	    LOG(LL.D, "o.myPtzDPTZOn="+ o.myPtzDPTZOn);	    		
	    	}	    
	    }
    }
    
    /**
     * Reads up to six presets, then status if LED or alarm out exist.
     */
    private class GetPresetTask extends AsyncTask<Integer, Integer, String> {
	    @Override
	    protected String doInBackground(Integer... params) {
            try {
            	if(o.GuestFlag) return null;
            	
            	String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
            	LOG(LL.V, "GetPresetTask uri="+ uri);
            	return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
	    }

	    @Override
	    protected void onPostExecute(String strResult) {
	    	if(EverLoginOkFlag == true && !LoginOkFlag) {
	    		LOG(LL.W, "GetPresetTask onPostExecute() but login NOT!");
	    		return;
	    	}
	    	
	    	LOG(LL.I, "GetPresetTask strResult=" + strResult);
	    	if(strResult != null){
	    		try{
		    		if (!PelmetraLib.isErrNoToast(strResult)) {
		    			// A missing count defaults to 6 here.
		    			String strCnt = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "6");
		    			LOG(LL.V, "presetCnt="+ strCnt);
			    		int iCnt = Integer.parseInt(strCnt);
			    		if(iCnt > 0){
			    			if(iCnt > 6) iCnt = 6;
			    			String oneName = "";
			    			for(int ix=1; ix<=iCnt; ix++){
			    				boolean gotNo = false;
			    				oneName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+ix+".Name=No", "");
			    				if(!oneName.equals("")){
			    					if(oneName.equals("1")){
					    				o.CanGoPreset1 = true;
					    				gotNo = true;
									}else if(oneName.equals("2")){
					    				o.CanGoPreset2 = true;
					    				gotNo = true;
									}else if(oneName.equals("3")){
					    				o.CanGoPreset3 = true;
					    				gotNo = true;
									}else if(oneName.equals("4")){
					    				o.CanGoPreset4 = true;
					    				gotNo = true;
									}else if(oneName.equals("5")){
					    				o.CanGoPreset5 = true;
					    				gotNo = true;
									}else if(oneName.equals("6")){
					    				o.CanGoPreset6 = true;
					    				gotNo = true;
									}
			    				}
			    				
			    				if(!gotNo){
			    					oneName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+ix+".No=", "");
				    				if(oneName.equals("1")){
					    				o.CanGoPreset1 = true;
									}else if(oneName.equals("2")){
					    				o.CanGoPreset2 = true;
									}else if(oneName.equals("3")){
					    				o.CanGoPreset3 = true;
									}else if(oneName.equals("4")){
					    				o.CanGoPreset4 = true;
									}else if(oneName.equals("5")){
					    				o.CanGoPreset5 = true;
									}else if(oneName.equals("6")){
					    				o.CanGoPreset6 = true;
									}
			    				}
			    			}
			    		}
		    		}
	    		}catch(Exception e){
	    			LOG(LL.E, "e="+ e.toString());
	    			e.printStackTrace();	    			
	    		}
	    	}
	    	
	    	// Status follows whether or not presets loaded.
	    	if(o.myLED || o.myAlarmOut){
        		statusTask = new StatusTask();
        		PelmetraLib.executeAsyncTask(statusTask, new Integer[]{0});
	    	}
	    }
    }
    
    /**
     * Sends quality and, where needed, the substream resolution.
     */
    private class SetQualityTask extends AsyncTask<Integer, Integer, String> {
	    @Override
	    protected String doInBackground(Integer... params) {
            try {
            	// Quality index: 0 BEST, 1 HIGH, 2 NORMAL, 3 BASIC; a non-numeric value uses 0.
            	String QualityComboContants[] = {"BEST", "HIGH", "NORMAL", "BASIC"};
            	int selectedQuality =0;    
            	try{
                	selectedQuality = Integer.parseInt(o.Quality);
            	}catch(Exception e){}
            	
            	String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
            	if(LiveViewMobile.Resolution_Independent){
					// Resolution-independent devices set QVGA and CIF quality separately.
					uri += "&Video.I0.H264.QVGA.Quality="+ QualityComboContants[selectedQuality];
					uri += "&Video.I0.H264.CIF.Quality="+ QualityComboContants[selectedQuality];
				}else{
					uri += "&Video.I0.H264.Quality="+ QualityComboContants[selectedQuality];				
				}
            	// A CIF or 4CIF substream, or on 35X units a high resolution other than VGA or
            	// QVGA, also sets Resolution.
            	if(o.SubStreamResolution.equals("CIF") || o.SubStreamResolution.equals("4CIF")){
    				//===== When set sub to CIF or 4CIF, the H.264 sub resolution will also be CIF or 4CIF =====
    				uri += "&Video.I0.H264.Resolution="+ o.SubStreamResolution;
    			}else if(o.Is80X && (!o.HighResolution.equals("VGA") && !o.HighResolution.equals("QVGA"))){					
					//===== Adjust sub stream resolution to the high resolution =====
					uri += "&Video.I0.H264.Resolution="+ o.HighResolution;					
				}
            	
            	LOG(LL.V, "SetQualityTask uri="+ uri);
            	return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
	    }

	    @Override
	    protected void onPostExecute(String strResult) {
	    	LOG(LL.I, "SetQualityTask strResult=" + strResult);
	    }
    }

    /**
     * Extracts the HA zip into its version folder, skipping existing files and entries that
     * resolve outside it, then deletes the zip.
     */
    private class UnZipTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String ha_zip_file_String, ha_inflated_directory_String;
            try {                                   
            	// Zip path: the version folder plus the shortened HA_Path.
            	ha_zip_file_String = SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha/"+ HA_Version + HA_Path;
            	ha_inflated_directory_String = SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha/"+ HA_Version +"/";
                LOG(LL.V, "zipFileString: " + ha_zip_file_String);
                LOG(LL.V, "outPathString: "+ ha_inflated_directory_String);         
                                        
                FileInputStream inStream = new FileInputStream(ha_zip_file_String);
            	BufferedInputStream bufferedZipInputStream = new BufferedInputStream(inStream);
            	ZipInputStream stream = new ZipInputStream(bufferedZipInputStream);
            	try {

                String inflatedDirCanonical = new File(ha_inflated_directory_String).getCanonicalPath();
                ZipEntry entry = null;                                  
                while ((entry = stream.getNextEntry()) != null) {
               		LOG(LL.V, " ----- ");
                	LOG(LL.V, "Zip Entry: " + entry.toString());
                    
                    String fileString = entry.getName();                	
                    LOG(LL.V, ha_inflated_directory_String + fileString);
                    
                    File new_file = new File(ha_inflated_directory_String + fileString);
                    String newFileCanonical = new_file.getCanonicalPath();
                    // An entry must resolve to the folder itself or somewhere below it.
                    if(!newFileCanonical.equals(inflatedDirCanonical)
                    		&& !newFileCanonical.startsWith(inflatedDirCanonical + File.separator)){
                    	LOG(LL.W, "Entry outside target directory! Skip: " + fileString);
                    	continue;
                    }
                    
                    // Existing files are kept, so a rerun does not overwrite them.
                    if(new_file.exists()){
                    	LOG(LL.V, "Already exist! Skip");
                    	continue;
                    }
                    
                    if(entry.isDirectory()) {
                    	LOG(LL.V, "make dir: "+ new_file.getPath());
	                    new_file.mkdirs();
	                    continue;
                    }

                    LOG(LL.V, "unzip: "+ new_file.getPath());
                    // buffer for writing file
                    byte data[] = new byte[4096];
                    
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(new_file);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);
                    try {
                    
                    // read and write until last byte is encountered 
                    for(
                		int b; 
                		(b = stream.read(data, 0, 4096)) != -1; 
                		)
                    {
                    	dest.write(data, 0, b);
                    }
                    dest.flush();
                    } finally {
                    dest.close();                                                                           
                    }
                }
            	} finally {
               		stream.close();
            	}

                LOG(LL.V, " ------------ ");
                LOG(LL.V, " - Finished - ");
                
                File zipfile = new File(ha_zip_file_String);
                if (zipfile.isFile())
                {
                	zipfile.delete();
                	LOG(LL.I, " -- deleted -- ");
                }   
                return "Un ZIP OK";
            } catch (Exception e) {
            	e.printStackTrace();
            	LOG(LL.E, "UnZipTask() e=" + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	if (strResult == null)
        		parent.loadingDialog.setMessage("Download HA data... Failed!");
        	
        	// Login continues whether or not the unzip worked.
        	getCapOk();
        }
    }

    /**
     * Downloads the HA zip into its version folder; UnZipTask follows on success.
     */
    private class DownloadZipTask extends AsyncTask<String, Integer, String> {
       
    	@Override
        protected String doInBackground(String... params) {
            try {
            	String srcPath = "http://" + o.URI + HA_Path;
            	LOG(LL.V, "HA_Path: "+ HA_Path);
            	LOG(LL.V, "srcPath: "+ srcPath);
            	
            	// e.g. /a/b/ha.zip becomes /ha.zip.
            	String tokens[] = HA_Path.split("/");
            	if(tokens.length > 2){
            		HA_Path = "/" + tokens[tokens.length-1];
            		LOG(LL.V, "new HA_Path: "+ HA_Path);
            	}

            	String trgPath = SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha/"+ HA_Version + HA_Path;
            	LOG(LL.V, "trgPath: "+ trgPath);
            	
            	// Create a new HttpClient and Get request
                HttpClient client = new DefaultHttpClient();  
                HttpGet get = new HttpGet(); 
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(trgPath));
                try {
                get.setURI(new URI(srcPath));
                // Authorization is built from the stored name and password.
                get.addHeader("Authorization", "Basic " + Base64Coder.encodeString(o.Username+":"+o.Password));
                HttpResponse response = client.execute(get); 
                	
                StatusLine statusLine = response.getStatusLine();  

                LOG(LL.V, "Statusline: "+ statusLine);

                int responseCode = statusLine.getStatusCode(); 
                LOG(LL.V, "Statuscode: "+ responseCode);
                
                HttpEntity entity = response.getEntity(); 
                long len = entity.getContentLength();
                LOG(LL.V, "Length: "+ len);
                
                Header type = entity.getContentType();
                LOG(LL.V, "type: "+  type);

                entity.writeTo(out);
                out.flush();
                } finally {
                out.close();
                }
                
            	return "Download ZIP OK";
            } catch (Exception e) {
            	e.printStackTrace();
            	LOG(LL.E, "DownloadZipTask() e=" + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	if (strResult == null)
        	{        		
        		parent.loadingDialog.setMessage("Download HA data... Failed!");
        		// A failure still moves on to getCapOk.
        		getCapOk();
        	}
        	else
        	{
        		unZipTask = new UnZipTask();
        		PelmetraLib.executeAsyncTask(unZipTask, new String[]{""});
        	}
        }
    }
    
    /**
     * Reads EZum data for one DVR channel.
     */
    class DvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
    	int ch = 1;
	    @Override
	    protected String doInBackground(Integer... params) {
            try {
            	ch = params[0];
            	
            	// ezum=yes asks for EZum details.
            	String uri = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+ ch + "&ezum=yes";
            	LOG(LL.V, "DvrCapabilityTask uri="+ uri);
            	HttpGet get = new HttpGet(uri);
    			Header headerAuth = new BasicHeader("Authorization","Basic "+o.LoginAuth);
    			get.addHeader(headerAuth);
    			if(o.IsCloud){
    				get.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
    			}
    			
                BasicHttpParams params2 = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params2, 60*1000);
                HttpConnectionParams.setSoTimeout(params2, 60*1000);
    			DefaultHttpClient httpclient = new DefaultHttpClient(params2);
    			HttpResponse response = httpclient.execute(get);
	            
	            int status = response.getStatusLine().getStatusCode();
	            if(status == HttpStatus.SC_OK)
	            {
	            	HttpEntity entity = response.getEntity();
	            	String str = EntityUtils.toString(entity);
	            	return str;
	            }

            } catch (Exception e) {
            	return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
        	LOG(LL.I, "DvrCapabilityTask strResult===>"+ strResult + "<======");
        	if(strResult == null || strResult.equals("")) return;
        	
        	// Stored as both the current and the original EZum text.
        	o.myEZum[ch-1] = o.myEZumOrg[ch-1] = PelmetraLib.getEZumString(strResult, ch);
        	
        	// The focused channel with the PTZ panel open refreshes its buttons; otherwise they
        	// are only checked.
        	if(ch == newCurrentCH && parent.PtzControlShowFlag){
    			parent.UpdateDvrPtzBtns(ch);
    		}else{
        		parent.checkPtzControlBtns(ch);
        	}
        }
    }

	/**
	 * Machine.cgi fallback when capability info is missing or incomplete.
	 */
	private class MachineTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Machine.cgi?action=get_capability";
				LOG(TypeDefine.LL.V, "MachineTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI , o.LoginAuth, o) ;
			}
			catch (Exception e){
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			// Discards the result when a login had succeeded earlier but has since been cleared,
			// so an old reply cannot drive navigation.
			if(EverLoginOkFlag && !LoginOkFlag){
				LOG(TypeDefine.LL.W, "MachineTask onPostExecute() but login NOT!");				
				return;
			}
			
			LOG(TypeDefine.LL.I, "MachineTask strResult=>"+strResult);
			if(strResult != null) {
				// A missing default format keeps the current one, lower-cased.
				o.VideoFormat = PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=",o.VideoFormat).toLowerCase(Locale.getDefault());
				// Both "H.264" and "h.264" end up as "h264" because the value was lower-cased
				// first.
				if(o.VideoFormat.equals("h.264"))
					o.VideoFormat = "h264";
				try{
					// A missing input count becomes 4, and a parse error also gives 4.
					o.VideoChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=","4"),10);
					// Is4CH stays true only if it was already true and the device reports exactly
					// 4 inputs.
					o.Is4CH = o.Is4CH && o.VideoChNum == 4 ;
				}catch (Exception e){
					o.VideoChNum = 4 ;
				}
				try{
					o.AudioChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Audio.Input.Num=","0"),10);
				}catch (Exception e){
					o.AudioChNum = 0;
				}
				// A reported count of zero, or an unparsable one, falls back to the per-PID audio
				// channel count.
				if(o.AudioChNum == 0) {
					o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID); 
				}
				// Product.Type defaults to DVR.
				o.IsDVR = PelmetraLib.getCgiValWithDefault(strResult,"Product.Type=","DVR").equals("DVR");
                // No capability info: DVRs read the device config (guests go straight to live);
                // others check for a PTZ camera by PID.
                if(IsNoCapInfoFlag){
					if(o.IsDVR){
						if(o.GuestFlag) {
							gotoLive();
						} else {
							deviceTask = new DeviceTask();
							PelmetraLib.executeAsyncTask(deviceTask, 0);
						}
						
					} else {
						o.IsCamPTZ = PelmetraLib.isIpCamPtzDevice(myPID);
						if(o.IsCamPTZ){
							// Only channel 0 is marked, since a non-DVR is treated as a single PTZ
							// camera.
							o.myPtzAutoPan[0] = o.myPtzPan[0] = o.myPtzTilt[0] = o.myPtzZoom[0] = o.myPtzFocus[0] = o.myPtzAutoTrack[0] = o.myPtzPreset[0] = true;
						}
						gotoLive();
					}
                } else {
                	// Capability info was there, so only the counts were refreshed.
                	getCapOk();
                }
            }
            else{
            	// The failure toast is skipped only when both flags are set.
            	if(!EverLoginOkFlag || !LoginOkFlag) 
            	{
            		PelmetraLib.showToast(parent, R.string.loginFail);
            		finish();
            	}
            }
        }		
	} 
	
	/**
	 * Reads the capability reply for all channels, fills the per-channel flags, formats and bottom
	 * bar, then continues the login.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String>
	{
		int iResponseStatusCode = 0;
		@Override
		protected String doInBackground(Integer... params) {
			try{
				// The channel list comes from PelmetraLib for VideoChNum.
				String	uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+PelmetraLib.GetChannelSpaceStr(o.VideoChNum);	
				LOG(TypeDefine.LL.V, "CapabilityTask uri="+uriAPI);
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
				if(o.IsCloud){
					httpRequest.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));			
				}
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000); // 設定連線的 Timeout
				HttpConnectionParams.setSoTimeout(httpParameters, 60000); // 設定資料取得的 timeout
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				HttpResponse response = httpclient.execute(httpRequest);
				iResponseStatusCode = response.getStatusLine().getStatusCode();

				// Only status 200 yields a body. Any other status or an exception yields null.
				if(iResponseStatusCode == 200){
					return EntityUtils.toString(response.getEntity());
				}
			}
			catch (Exception e1) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			// After one successful login, a late result arriving while login has since failed is
			// only logged, so a reconnect cannot rebuild state from a stale answer.
			if (EverLoginOkFlag && !LoginOkFlag) { // 重新connect反而進入登入失敗不處理
				LOG(TypeDefine.LL.W, "CapabilityTask onPostExecute() but login NOT!");
			} else {
				// 作成 OO 各チャンネル ctrl flag
				if (o.VideoChNum < 1) {
					// At least one channel, so the arrays below always have index 0, which the
					// single-camera branch reads and writes.
					o.VideoChNum = 1;
				}
				// Every per-channel flag array is reallocated on each result, clearing all flags
				// from any earlier run.
				o.myPtzPan = new boolean[o.VideoChNum];
				o.myPtzTilt = new boolean[o.VideoChNum];
				o.myPtzZoom = new boolean[o.VideoChNum];
				o.myPtzFocus = new boolean[o.VideoChNum];
				o.myPtzAutoTrack = new boolean[o.VideoChNum];
				o.myPtzPreset = new boolean[o.VideoChNum];
				o.myPtzAutoPan = new boolean[o.VideoChNum];
				o.myPtzSmartZoom = new boolean[o.VideoChNum];
				o.myPtzSmartZoom10 = new boolean[o.VideoChNum];
				o.myPtzIRControl = new boolean[o.VideoChNum];
				o.myPtzIRControlOn = new boolean[o.VideoChNum];
				o.myDvrDCCS = new boolean[o.VideoChNum];
				// Dvr 電子數位PTZ
				o.myPtzDPTZ = false;
				o.myPtzDPTZOn = false;
				o.myRecord = new boolean[o.VideoChNum];
				o.myPtzEPTZ = new boolean[o.VideoChNum];
				o.myDvrQuickPtz = new boolean[o.VideoChNum];
				LOG(TypeDefine.LL.I, "CapabilityTask strResult=>" + strResult);
				if (strResult != null) {
					// 有抓到cap資料,正確
					if (o.IsNVR || o.IsHybrid) {
						// NVR and hybrid units store the audio output channel list.
						String str_ChList = "";
						str_ChList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
						o.AudioOutChannelList = str_ChList;
					}
					String myDevice = "";
					myDevice = PelmetraLib.getCgiVal(strResult, "Device=");
					String myDeviceName = "";
					myDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
					// "IPCAM" in either Device or DeviceName marks an IP camera.
					if (myDevice.indexOf("IPCAM") != -1
						|| myDeviceName.indexOf("IPCAM") != -1) {
						o.IsIPCam = true;
					}
					if (o.IsIPCam) {
						String DeviceID = PelmetraLib.getCgiVal(strResult, "DeviceID=");
						try {
							// On a parse failure IPCamDeviceId keeps its earlier value, which
							// starts at 0.
							IPCamDeviceId = Integer.parseInt(DeviceID);
						} catch (Exception ex) {
						}
					}
								String mobileFormat = PelmetraLib.getCgiVal(
										strResult, "Capability.Video.MobileFormat=");
								// No MobileFormat means the format must be probed: a CIF task
								// starts now with the current VideoFormat, and TryMachineFlag
								// makes the login check start MachineTask too.
								if (mobileFormat != null
										&& !mobileFormat.equals("")) {
									//有MobileFormat表示可無需machine test
									o.IsMobileFormat = true;
									o.VideoFormat = mobileFormat
											.toLowerCase(Locale
													.getDefault());
								} else {
									//無mobileFormat信息, 需做machine test
									TryMachineFlag = true;
									o.IsMobileFormat = false;
									//New cif 
									ciftask = new CifTask();
									PelmetraLib
											.executeAsyncTask(
													ciftask,
													new String[] { "CIF", o.VideoFormat });
								}

					if (o.VideoFormat.equals("h.264")) {
						o.VideoFormat = "h264";
					}
					String str_Method = PelmetraLib.getCgiValWithDefault(strResult,
							"Capability.PushVideo.Method=", "Redirect");
					// A missing key defaults to "Redirect", so NewPushMethod is true only for an
					// explicit "Direct".
					o.NewPushMethod = str_Method.equals("Direct");
					String VideoResolution = "";
					VideoResolution = PelmetraLib.getCgiVal(strResult,
							"Capability.Video.Resolution=");
					if (!VideoResolution.equals("")) {
						// Only entries followed by a comma are dropped, e.g. "QXGA,SXGA,VGA"
						// becomes "VGA".
						VideoResolution = VideoResolution.replace("SXGA,", "");
						VideoResolution = VideoResolution.replace("QXGA,", "");
						o.VideoResolution = VideoResolution;
					}
					String MobileResolution = "";
					MobileResolution = PelmetraLib.getCgiVal(strResult,
							"MobileResolution=");
					if (!MobileResolution.equals("")) {
						// Entries look like RES/FORMAT. The first one whose RES matches the high
						// or sub-stream resolution sets VideoFormat, e.g. "VGA/H264,QVGA/MPEG4"
						// with HighResolution "QVGA" gives "mpeg4".
						String[] splitreso = MobileResolution.split(",");
						for (int i = 0; i < splitreso.length; i++) {
							String splitreso2[] = splitreso[i].split("/");
							if (splitreso2[0]
									.equals(o.HighResolution)
									|| splitreso2[0]
											.equals(o.SubStreamResolution)) {
								o.VideoFormat = splitreso2[1]
										.toLowerCase(Locale.getDefault());
								break;
							}
						}
						o.IsDvrMobileResolution = o.IsDVR;
					}
					o.SepMobileResolutionFlag = MobileResolution
							.indexOf("VGA/") != -1;
					if (o.SepMobileResolutionFlag) {
						o.QVGA_VideoFormat = (MobileResolution
								.indexOf("QVGA/MPEG4") != -1) ? "mpeg4" : "h264";
						// The leading comma keeps "QVGA/MPEG4" from matching, so VGA counts as
						// MPEG4 only when its entry is not first in the list.
						o.VGA_VideoFormat = (MobileResolution
								.indexOf(",VGA/MPEG4") != -1) ? "mpeg4" : "h264";
					}
					String myFamily = PelmetraLib.getCgiValWithDefault(strResult,
							"Device=", "DVR");
					// Device defaults to "DVR". A video server is handled as a DVR, so it takes
					// the per-channel branch below.
					o.IsVideoServer = myFamily.equals("VIDEO SERVER");
					if (o.IsVideoServer) {
						o.IsDVR = true;
						String myFunc = "";
						myFunc = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
						o.myAlarmOut = myFunc.indexOf("AlarmOutManual") != -1
								&& !o.GuestFlag;
						String myPeripherals = "";
						myPeripherals = PelmetraLib.getCgiVal(strResult,
								"Capability.Peripherals=");
						o.myMic = myPeripherals.indexOf("AudioOut") != -1
								&& !o.GuestFlag;
					}
					if (o.IsDVR || o.IsNVR) {
						// DVR/NVR: 各頻道能力
						o.myDvrDevType = new String[o.VideoChNum];
						o.myDvrPtzFlag = new boolean[o.VideoChNum];
						o.myDvrDeviceId = new int[o.VideoChNum];
						o.myDvrProtocol = new String[o.VideoChNum];
						o.myDvrAlarmOut = new boolean[o.VideoChNum];
						o.hasEZum = new boolean[o.VideoChNum];
						o.myEZum = new String[o.VideoChNum];
						o.myEZumOrg = new String[o.VideoChNum];
						o.IsNvrCh = new boolean[o.VideoChNum];
						// bit mask (hex) of channels with EZum
						String ezumChannels = PelmetraLib.getCgiVal(strResult,
								"Capability.Ezum.Channels=");
						int ezumMask;
						if (!ezumChannels.equals("")) {
							try {
								// Hex bitmask where bit i is channel i+1, e.g. "5" marks channels
								// 1 and 3. An empty or unparsable value gives 0.
								ezumMask = Integer.parseInt(ezumChannels, 16);
							} catch (Exception ex) {
								ezumMask = 0;
							}
						} else {
							ezumMask = 0;
						}
						// Per channel: device type, PTZ flags, ID, protocol, DCCS, EZum, IR and
						// alarm out.
						for (int i = 0; i < o.VideoChNum; i++) {
							// Missing per-channel keys default to CAMERA, DeviceID 0 and protocol
							// NORMAL.
							String devType = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.DeviceType.CH" + (i + 1) + "=", "CAMERA");
							o.myDvrDevType[i] = devType;
							String chPtz = PelmetraLib.getCgiVal(strResult,
									"Capability.PTZ.CH" + (i + 1) + "=");
							o.myDvrPtzFlag[i] = isPtzDevice(chPtz, i);
							LOG(TypeDefine.LL.V, "o.myDvrPtzFlag[" + i + "]=" + o.myDvrPtzFlag[i]
									+ ", ptz=" + chPtz);
							String chDeviceId = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.DeviceID.CH" + (i + 1) + "=", "0");
							try {
								o.myDvrDeviceId[i] = Integer.parseInt(chDeviceId);
							} catch (Exception ex) {
								o.myDvrDeviceId[i] = 0;
							}
							String chProtocol = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.Protocol.CH" + (i + 1) + "=", "NORMAL");
							// getProtocol returns the protocol text unchanged.
							o.myDvrProtocol[i] = getProtocol(chProtocol, devType);
							o.myDvrDCCS[i] = devType.equals("DCCS");
							if (o.SuperFlag) {
								// Without SuperFlag, hasEZum keeps its default false for every
								// channel.
								o.hasEZum[i] = (ezumMask >> i & 1) > 0;
							}
							String chPeripherals = PelmetraLib.getCgiVal(strResult,
									"Capability.Peripherals.CH" + (i + 1) + "=");
							// IR and alarm out need supervisor rights.
							o.myPtzIRControl[i] = chPeripherals.indexOf("IRControl") != -1
									&& o.SuperFlag;
							o.myDvrAlarmOut[i] = chPeripherals.indexOf("AlarmOut") != -1
									&& o.SuperFlag;
							String chIRControlOn = PelmetraLib.getCgiVal(strResult,
									"Capability.IRControl.CH" + (i + 1) + "=");
							// AUTO means IR control is on.
							o.myPtzIRControlOn[i] = chIRControlOn.equals("AUTO");
							if (o.IsHybrid) {
								String sourceType = PelmetraLib.getCgiVal(strResult,
										"Capability.Video.SourceType.CH" + (i + 1) + "=");
								// On hybrid units, channels with source type "IP" are marked as
								// NVR channels.
								o.IsNvrCh[i] = sourceType.equals("IP");
							}
						}
					} else {// 單機攝影機
						String myPtz = "";
						// 取得 PTZ 能力,並由ptz control開始做控制
						myPtz = PelmetraLib.getCgiVal(strResult,
								"Capability.PTZ=");
						// The camera's PTZ flags sit in slot 0.
						o.IsCamPTZ = isPtzDevice(myPtz, 0);
						// These copies are taken right after isPtzDevice(myPtz, 0), before
						// IRControl can turn IsCamPTZ on below.
						o.orgPtzPan = o.myPtzPan[0];
						o.orgPtzTilt = o.myPtzTilt[0];
						o.orgPtzZoom = o.myPtzZoom[0];
						LOG(TypeDefine.LL.V, "ptz=" + myPtz);

						// The FIXED check runs before IRControl is folded in, so a camera that has
						// only IRControl never sets needKeepCamFixed.
						if (o.IsCamPTZ)
							if (myDeviceName.indexOf("FIXED") != -1)
								needKeepCamFixed = true;

						String IsCamIRControl = "";
						IsCamIRControl = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
						o.myPtzIRControl[0] = IsCamIRControl.indexOf("IRControl") != -1
								&& o.SuperFlag;
						o.IsCamPTZ = o.IsCamPTZ
								|| o.myPtzIRControl[0]; // 單一攝影機只要有IRControl就有PTZ按鈕

						String IsCamIRControlOn = "";
						IsCamIRControlOn = PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");
						o.myPtzIRControlOn[0] = IsCamIRControlOn
								.equals("AUTO");

						String IsCamDPTZ = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
						// DPTZ ON counts only for non-guests.
						o.myPtzDPTZOn = IsCamDPTZ.equals("ON") && !o.GuestFlag;
						
						String myFunction = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
						o.myAlarmOut = myFunction.indexOf(
								"AlarmOutManual") != -1
								&& !o.GuestFlag;
						o.myRecord[0] = myFunction
								.indexOf("ManualRecord") != -1
								&& o.SuperFlag;
						// Profile, resolution independence and VAFR come from the Function text.
						o.IsIpcamProfile = myFunction
								.indexOf("Profile") != -1;
						o.IsIpcamResolutionIndependent = myFunction
								.indexOf("ResolutionIndependent") != -1;
						o.IsIpcamFaceRecognition = myFunction
								.indexOf("VAFR") != -1
								&& o.SuperFlag;
						LOG(TypeDefine.LL.V, "capFunc=" + myFunction);
						LOG(TypeDefine.LL.I, "IsIpcamProfile="
								+ o.IsIpcamProfile);
						LOG(TypeDefine.LL.I, "IsIpcamResolutionIndependent="
								+ o.IsIpcamResolutionIndependent);
						LOG(TypeDefine.LL.I, "IsIpcamFaceRecognition="
								+ o.IsIpcamFaceRecognition);
		        		LOG(TypeDefine.LL.I, "HighResolution=" + o.HighResolution);
						if (o.IsIpcamProfile) {
							String ptmpl = PelmetraLib.getCgiVal(strResult,
									"Capability.Video.Profile.Count=");
							int pcount = 0;
							try {
								// A non-numeric count gives 0 profiles.
								pcount = Integer.parseInt(ptmpl);
							} catch (Exception e) {}
							IPCamProfileDescArr = new String[pcount];
							final String[] IPCamProfileQualityArr = parent
									.getResources().getStringArray(
											R.array.quality);
							for (int i = 0; i < pcount; i++) {
								String tmpl = PelmetraLib.getCgiValWithDefault(
										strResult,
										"Capability.Video.Profile"
												+ (i + 1) + ".Format=",
										"H264");
								String resolpstr = " : " + PelmetraLib.getCgiValWithDefault(strResult,
										"Capability.Video.Profile"
												+ (i + 1) + ".Resolution=",
										"720x480");
								tmpl += resolpstr;

								String qualitypstr = PelmetraLib
										.getCgiValWithDefault(
												strResult,
												"Capability.Video.Profile"
														+ (i + 1) + ".Quality=",
												"NORMAL");
								// Best, High and Normal map to quality entries 0 to 2 and any
								// other value to entry 3, so R.array.quality needs at least four
								// items. Format H264, resolution 1280x720 and quality High give
								// "H264 : 1280x720 : " plus entry 1.
								if (qualitypstr.equalsIgnoreCase("Best"))
									tmpl += " : " + IPCamProfileQualityArr[0].toString();
								else if (qualitypstr.equalsIgnoreCase("High"))
									tmpl += " : " + IPCamProfileQualityArr[1].toString();
								else if (qualitypstr.equalsIgnoreCase("Normal"))
									tmpl += " : " + IPCamProfileQualityArr[2].toString();
								else
									tmpl += " : " + IPCamProfileQualityArr[3].toString();
								IPCamProfileDescArr[i] = tmpl;
							}
							// Profiles are numbered from 1 in the keys above, so Quality "0"
							// selects profile 1.
							o.IpcamProfileUse = Integer
									.parseInt(o.Quality) + 1;
						}
						String myIVS = "";
						myIVS = PelmetraLib.getCgiVal(strResult,
								"Capability.IVS=");
						boolean myFaceDetect = myIVS.indexOf("Face Detection") != -1;
						// Face detection is offered only when MultiStreamFlag is false.
						o.myFaceDetect = myFaceDetect && !MultiStreamFlag
								&& !o.GuestFlag;
						String myCamera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
						o.mySlowShutter = myCamera.indexOf("SlowShutter") != -1 && !o.GuestFlag;

						// LED and microphone come from the same Capability.Peripherals text as
						// IRControl.
						o.myLED = IsCamIRControl.indexOf("LED") != -1 && !o.GuestFlag;
						o.myMic = IsCamIRControl.indexOf("AudioOut") != -1 && !o.GuestFlag;
						o.AudioHelfDuplex = true;
					}

								// ----------------------------------------------
								// 自定義Mobile icon順序
								// ----------------------------------------------
								String icon = PelmetraLib.getCgiVal(strResult,
										"Capability.Mobile.Advance=");
								// Advance settings need YES and supervisor rights.
								o.IsMobileAdvance = (icon.equals("YES") && o.SuperFlag);
								if (o.IsMobileAdvance) {
									parent.setSettingsEnable();
								}
								// setIconDisplay: count custom setting items
								icon = PelmetraLib.getCgiVal(strResult,
										"Capability.Mobile.Icon=");
								LOG(TypeDefine.LL.V, "MobileIcon=" + icon);
								boolean haFlag = false;
								if (icon != null && !icon.equals("")) {
									try {
										LOG(TypeDefine.LL.V, "o.GuestFlag=" + o.GuestFlag);
										// ShutterLevel replaces S-/S+. Only entries after a comma
										// are removed, e.g. "Z-,Z+,S-,S+,ShutterLevel" becomes
										// "Z-,Z+,ShutterLevel".
										if (icon.indexOf("ShutterLevel") != -1) {
											// ShutterLevel 取代 S-/S+
											icon = icon.replace(",S-", "");
											icon = icon.replace(",S+", "");
										}
										// A camera with slow shutter always gets a ShutterLevel
										// button, even if the device did not list one.
										if (icon.indexOf("ShutterLevel") == -1
												&& o.mySlowShutter) {
											icon = icon + ",ShutterLevel";
										}
										String[] SetArr = icon.split(",");
										// bottom bar button ids, in icon order
										int[] img = new int[SetArr.length];
										// i counts the ids written.
										int i = 0;
										for (int s = 0; s < SetArr.length; s++) {
											if (SetArr[s].equals("Record"))
												img[i++] = 2022;
											else if (SetArr[s].equals("Preset")) {
												img[i++] = 2012;
												o.SupportPreset = !o.GuestFlag;
											} else if (SetArr[s]
													.equals("AutoPan"))
												img[i++] = 2013;
											else if (SetArr[s].equals("Z-"))
												img[i++] = 2010;
											else if (SetArr[s].equals("Z+"))
												img[i++] = 2011;
											else if (SetArr[s].equals("LED"))
												img[i++] = 2005;
											else if (SetArr[s]
													.equals("IRControl"))
												img[i++] = 2004;
											else if (SetArr[s]
													.equals("IRIntensity")) {
												// IRIntensity only enables the range settings read
												// below and adds no button.
												o.myIRIntensity = true;
											} else if (SetArr[s].equals("S-")
													&& o.mySlowShutter)
												img[i++] = 2015;
											else if (SetArr[s].equals("S+")
													&& o.mySlowShutter)
												img[i++] = 2016;
											else if (SetArr[s]
													.equals("ShutterLevel"))
												img[i++] = 2023;
											else if (SetArr[s]
													.equals("AlarmOut"))
												img[i++] = 2019;
											else if (SetArr[s]
													.equals("FaceDetect"))
												img[i++] = 2014;
											else if (SetArr[s].equals("VAFR"))
												img[i++] = 1999;
											else if (SetArr[s].equals("SZ"))
												img[i++] = 2008;
											else if (SetArr[s]
													.equals("AutoTracking"))
												img[i++] = 2006;
											else if (SetArr[s].equals("SZ_10"))
												img[i++] = 2007;
											else if (SetArr[s]
													.equals("FocusNear"))
												img[i++] = 2017;
											else if (SetArr[s]
													.equals("FocusFar"))
												img[i++] = 2018;

											else if (SetArr[s]
													.equals("FocusAssist"))
												img[i++] = 2025;

											else if (SetArr[s].equals("DPTZ")
													|| SetArr[s].equals("iDPTZ"))
												img[i++] = 2009;
											else if (SetArr[s].equals("ePTZ"))
												img[i++] = 2020;
											else if (SetArr[s]
													.equals("Privacy")
													&& o.SuperFlag)
											{
												img[i++] = 2021;
												o.myPrivacy = true;
											}
											else if (SetArr[s].equals("HA")) {
												haFlag = true;
												img[i++] = 2024;
											} else if (SetArr[s]
													.equals("AutoMove")
													&& !o.GuestFlag)
												img[i++] = 2027;
											else {
												LOG(TypeDefine.LL.W, "UnUsed MobileIcon => " + SetArr[s]);
											}
										}
										o.BBarBtnDispArr = new int[i];
										for (int ii = 0; ii < i; ii++)
											o.BBarBtnDispArr[ii] = img[ii];

										// Missing keys fall back to enhance 5, max 10 and min 1.
										if (o.myIRIntensity) {
											String tmpvaule = "5";
											tmpvaule = PelmetraLib
													.getCgiValWithDefault(
															strResult,
															"Capability.IRIntensity.Enhance=",
															"5");
											o.IRIntensityEnhance = Integer
													.parseInt(tmpvaule, 10);
											tmpvaule = "10";
											tmpvaule = PelmetraLib
													.getCgiValWithDefault(
															strResult,
															"Capability.IRIntensity.Max=",
															"10");
											o.IRIntensityMax = Integer
													.parseInt(tmpvaule, 10);
											tmpvaule = "1";
											tmpvaule = PelmetraLib
													.getCgiValWithDefault(
															strResult,
															"Capability.IRIntensity.Min=",
															"1");
											o.IRIntensityMin = Integer
													.parseInt(tmpvaule, 10);
										}
									} catch (Exception ex) {
										// Any exception here is only logged: the rest of the block
										// is skipped and the flow still goes on to the login
										// check.
										LOG(TypeDefine.LL.E, "MobileIcon => " + ex.toString());
										ex.printStackTrace();
									}
								} else {
									// Without an icon list there is no custom bar layout, and
									// presets stay available to everyone except guests.
									o.BBarBtnDispArr = null;
									o.SupportPreset = !o.GuestFlag;
								}

								// ------------------ check login status -------------------------
								if (haFlag) {
									// HA icon: check the HA folder first, which ends in getCapOk.
									CheckHaFolderReady(strResult);
								} else {
									// Otherwise MachineTask when flagged, else getCapOk.
									if (TryMachineFlag) {
										machinetask = new MachineTask();
										PelmetraLib.executeAsyncTask(machinetask, new Integer[]{0});
									}else{
										getCapOk();
									}
								}
				} else {
					// 沒有抓到cap資料,錯誤
					IsNoCapInfoFlag = true;
					// No capability reply: MachineTask decides, with IsNoCapInfoFlag set.
					machinetask = new MachineTask();
					PelmetraLib.executeAsyncTask(machinetask, new Integer[]{0});
				}
			}
		}
} //end of cap

	/**
	 * NVR box: reads free channels, then goes on to live view.
	 */
	private class GetNvrBoxFreeChTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String uriAPI = "http://"+o.URI+"/cgi-bin/supervisor/WIFI.cgi?action=getFreeCH";
				LOG(TypeDefine.LL.V, "GetNvrBoxFreeChTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI , o.LoginAuth, o);
			}
			catch (Exception e){
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "GetNvrBoxFreeChTask strResult=>"+strResult);
			if ( strResult != null ) {
				if(!PelmetraLib.isErrNoToast(strResult)) {
					try{
				 		String parts[] =  strResult.split("\\n");
						// The free channel list is taken from the third line of the reply. With
						// fewer than three lines an empty string is passed. It is shown once the
						// screen is set up (afterGotLoginInfo), which would wipe it otherwise.
						nvrBoxFreeCh = parts.length>2? parts[2]:"";
					}catch (Exception e) {
					}
				}
			} 
			// Runs whether or not the free channel query succeeded.
			gotoLive();
		}		
	}
	
	/**
	 * Reads the DVR device config per channel, then calls gotoLive.
	 */
	private class DeviceTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=get&category=DVR.Device.*";
				LOG(TypeDefine.LL.V, "DeviceTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI , o.LoginAuth, o);
			}
			catch (Exception e){
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			// Same check as in MachineTask: a reply that arrives after a successful login was
			// cleared is dropped.
			if(EverLoginOkFlag && !LoginOkFlag){
				LOG(TypeDefine.LL.W, "DeviceTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(TypeDefine.LL.I, "DeviceTask strResult="+strResult);
			if ( strResult != null ) {
				// Every per-channel array is rebuilt with VideoChNum entries, so that count must
				// already be set before this task runs.
				o.myDvrDevType = new String[o.VideoChNum];
				o.myDvrPtzFlag = new boolean[o.VideoChNum];
				o.myDvrDeviceId = new int[o.VideoChNum];
				o.myDvrProtocol = new String[o.VideoChNum];
				o.myPtzPan	= new boolean[o.VideoChNum];
				o.myPtzTilt	= new boolean[o.VideoChNum];
				o.myPtzZoom	= new boolean[o.VideoChNum];
				o.myPtzFocus	= new boolean[o.VideoChNum];
				o.myPtzAutoTrack	= new boolean[o.VideoChNum];
				o.myPtzPreset = new boolean[o.VideoChNum];
				// Solo and OSD models are found by PID.
				o.IsDVR_Solo =  PelmetraLib.isDvrSolo(myPID);
				if(o.IsDVR_Solo) {
					// A Solo model forces mpeg4 even if the capability reply named another format.
					o.VideoFormat = "mpeg4";
				}
				o.IsDVR_OSD =  PelmetraLib.isDvrOsd(myPID);

				for(int i=0; i<o.VideoChNum; i++){
					String strDvrDevType =  PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=","CAMERA");
					o.myDvrDevType[i] = strDvrDevType;
					// On these models any device type other than "CAMERA" turns on every PTZ
					// control for that channel.
					if(o.IsDVR_Solo || o.IsDVR_OSD || o.IsOldMpeg4Dvr) {
						o.myPtzPreset[i] = o.myPtzAutoTrack[i] = o.myPtzFocus[i] = o.myPtzZoom[i] = o.myPtzTilt[i] = o.myPtzPan[i] = o.myDvrPtzFlag[i] = !strDvrDevType.equals("CAMERA");
					}

					String DvrDeviceId =  PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".ID=","0");
					try{
						// A missing or non-numeric ID becomes 0.
						o.myDvrDeviceId[i] = Integer.parseInt(DvrDeviceId); 
					}catch (Exception e) {
						o.myDvrDeviceId[i] = 0; 
					}
					
					String DvrProtocol =  PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".Protocol=","NORMAL");
					o.myDvrProtocol[i] = getProtocol(DvrProtocol, strDvrDevType); 
				}
				
				gotoLive();
				
			} else {
				// Live view opens even when the device config could not be read.
				gotoLive();
			}
        }		
	}


	/**
	 * Downloads the OEM logo into the device's .logo folder and writes the checksum beside it.
	 */
	private class DownloadLogoImageTask extends AsyncTask<String, Integer, byte[]>
	{

		@Override
		protected byte[] doInBackground(String... arg0) {
			try {	
				// oemLogoPath is the URL path on the device.
				String srcPath = "http://"+o.URI+oemLogoPath;
				LOG(TypeDefine.LL.V, "srcPath: "+srcPath);
				String trgPath = SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+"/.logo/"+oemLogoPath;
				LOG(TypeDefine.LL.V, "trgPath: "+trgPath);
				String logoDirPath = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+"/.logo").getCanonicalPath();
				// Refuses any target that resolves outside this device's .logo folder, such as a
				// logo path containing "..". The trailing separator also rejects the folder itself
				// and sibling folders whose names only begin with ".logo".
				if(!new File(trgPath).getCanonicalPath().startsWith(logoDirPath+File.separator)){
					LOG(TypeDefine.LL.E, "downloadLogoImage() invalid trgPath="+trgPath);
					return null;
				}
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpGet request = new HttpGet();
			    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(trgPath));
			    try {
			    request.setURI(new URI(srcPath));
			    request.addHeader("Authorization", "Basic "+Base64Coder.encodeString(o.Username+":"+o.Password));
			    HttpResponse response = httpclient.execute(request);
			    // A non-200 reply removes the partial file.
			    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			    	LOG(TypeDefine.LL.E, "downloadLogoImage() status="+response.getStatusLine().getStatusCode());
			    	new File(trgPath).delete();
			    	return null;
			    }
			    response.getEntity().writeTo(bos);
			    bos.flush();
			    } finally {
			    bos.close();
			    }
			    LOG(TypeDefine.LL.V, "Download!!! OK!!!");

			    //Save checksum
			    File file = new File(SDCardDir, "/HomeSysVideo/"+o.ListSelectedIndex+"/.logo/check.sum");
			    // check.sum holds only oemChecksum.
			    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			    bw.write(oemChecksum);
			    bw.close();
			    LOG(TypeDefine.LL.E, "Checksum saved!!!");
		    }catch(Exception e){
		    	e.printStackTrace();
		    	LOG(TypeDefine.LL.E, "downloadLogoImage() e="+e.toString());
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(byte[] arg0) {
			// Runs after success and failure alike.
			ShowOemLogo();
		}		
	} 
	
	/**
	 * Sets the substream resolution for the codec; the reply is not read.
	 */
	private class CifTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			try{
				// Any resolution name containing "CIF" maps to CIF, and all others map to QVGA.
				String res  = params[0].indexOf("CIF")!=-1 ? "CIF":"QVGA";		
				String codec  = params[1]; 
				// Renames the codec to the form used in the config key. For example, "h.264" gives
				// Video.I0.H264.Resolution=CIF.
				if(codec.equals("MPEG4")) 
					codec = "Mpeg4";
				else if(codec.equals("h.264") || codec.equals("h264")) 
					codec = "H264";
				
				String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set&Video.I0."+codec+".Resolution="+res;
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization", "Basic "+o.LoginAuth);

				LOG(TypeDefine.LL.V, "CifTask uriAPI="+uriAPI);
				httpParameters = new BasicHttpParams();
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				httpclient.execute(httpRequest);
			}
			catch (Exception e) {
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			// 接收網路回傳值
			LOG(TypeDefine.LL.V, "CifTask onPostExecute strResult="+strResult);
		}		
	}

    //====================[ AsyncTask 相關設定 ]====================

    private class Login787Task extends AsyncTask<Integer, Integer, String> { //For 787
        /**
         * Older devices: Login.cgi with the name and password in the query.
         */
        protected String doInBackground(Integer... params) {
            try {
                String uri = "http://" + o.URI + "/Login.cgi?Username=" + o.Username +
                             "&Password=" + o.Password;
                // The log line masks the password.
                LOG(LL.V, "Login787Task uri=" + "http://" + o.URI + "/Login.cgi?Username=" + o.Username +
                             "&Password=***");
                return PelmetraLib.GetHttpResponseQuick(uri, null, null);
            } catch (Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            try {
                LOG(LL.I, "Login787Task strResult=" + strResult);
                if (strResult != null) {
                    // Product-ID is read up to the first ;.
                    myPID = PelmetraLib.getCgiVal(strResult, "Product-ID=", ";");
                    // Old JPEG DVRs get the notice from gotoLive787 instead.
                    if (PelmetraLib.isOldJpegDvr(myPID)) {
                        gotoLive787();
                        return;
                    }
                }
                if (PelmetraLib.isUseMobileLink_192_168(parent, o)) {
                    PelmetraLib.NewAlertDialogBuilder(parent)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.errIP192168)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
                    return;
                } //end if
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every other outcome ends with an HTTP error toast and closing.
            PelmetraLib.showToastHttpErr(parent, o); finish();
        } //onPostExecute(...)
    } //Login787Task

    /**
     * params[0] 1 upgrades to the last firmware; 0 upgrades everything automatically.
     */
    private class AutoUpgradeTask extends AsyncTask<Integer, Integer, String> {
        int iAutoUpgrade = 0;
        protected String doInBackground(Integer... params) {
            try {
                iAutoUpgrade = params[0];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/";
                if(iAutoUpgrade == 1) {
                    uri += "LastFirmware.cgi?action=upgrade";
                } else {
                    uri += "Firmware.cgi?action=auto_upgrade&command=upgrade_all";
                }
                LOG(LL.V, "AutoUpgradeTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "AutoUpgradeTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                PelmetraLib.showToast(parent, R.string.fwUpgrading);
                o.IsAutoUpgrading = true;
                if(iAutoUpgrade == 1) { DeviceList.ItemIsAutoUpgrading = true; }
            } else {
                PelmetraLib.showToast(parent, R.string.upgradeFail);
            }
            // The screen closes either way.
            finish();
        } //onPostExecute(...)
    } //AutoUpgradeTask

    /**
     * Changes the admin password using the current login.
     */
    private class UpdatePasswordTask extends AsyncTask<String, Integer, String> {
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strPassword = params[0];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=update&" +
                             "user=admin&pwd=" + strPassword;
                LOG(LL.V, "UpdatePasswordTask uri=" + "http://" + o.URI +
                             "/cgi-bin/supervisor/PwdGrp.cgi?action=update&user=admin&pwd=***");
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "UpdatePasswordTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                // On success the new password becomes the login.
                o.Password = strPassword;
                o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
                PelmetraLib.UpdateDeviceDataPref(parent, o, 2, strPassword);
                nextDefaultAcc(true, true); //更新成功, 下個步驟
            } else {
                nextDefaultAcc(false, true); //更新失敗, 下個步驟
            }
        } //onPostExecute(...)
    } //UpdatePasswordTask

    /**
     * Checks the new credentials through VerifyCode.cgi without the current login.
     */
    private class VerifyPasswordTask extends AsyncTask<String, Integer, String> {
        String strUsername="";
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strUsername = params[0];
                strPassword = params[1];
                // The account value is the Base64 of name:password.
                String strAuth = Base64Coder.encodeString(strUsername + ":" + strPassword);
                String uri = "http://" + o.URI + "/cgi-bin/nobody/VerifyCode.cgi?account=" + strAuth +
                             "&login=quick";
                LOG(LL.V, "GetAccountListTask uri=" + "http://" + o.URI +
                             "/cgi-bin/nobody/VerifyCode.cgi?account=***&login=quick");
                return PelmetraLib.GetHttpResponse(uri, null, null);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "VerifyPasswordTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                okDefaultAcc(strUsername, strPassword); //驗証成功, 完成
            } else {
                nextDefaultAcc(false, true); //下個步驟
            }
        } //onPostExecute(...)
    } //VerifyPasswordTask

    /**
     * Adds the new name as a supervisor with infinite lifetime.
     */
    private class AddNewAccTask extends AsyncTask<String, Integer, String> {
        String strUsername="";
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strUsername = params[0];
                strPassword = params[1];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=add&" +
                             "user=" + strUsername + "&pwd=" + strPassword +
                             "&grp=SUPERVISOR&lifetime=INFINITE";
                LOG(LL.V, "AddNewAccTask uri=" + "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=add&" +
                             "user=" + strUsername + "&pwd=***" +
                             "&grp=SUPERVISOR&lifetime=INFINITE");
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "AddNewAccTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                okDefaultAcc(strUsername, strPassword); //新增成功, 完成
            } else {
                nextDefaultAcc(false, true); //新增失敗, 下個步驟
            }
        } //onPostExecute(...)
    } //AddNewAccTask

    /**
     * Looks up the new name in the account list: missing means add, supervisor means verify, any
     * other level fails.
     */
    private class GetAccountListTask extends AsyncTask<String, Integer, String> {
        String strUsername="";
        String strPassword="";
        protected String doInBackground(String... params) {
            try {
                strUsername = params[0];
                strPassword = params[1];
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=list";
                LOG(LL.V, "GetAccountListTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "GetAccountListTask onPostExecute => " + strResult);
            if(strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                // The key is the name followed by .Level=.
                String strLevel = PelmetraLib.getCgiVal(strResult, strUsername + ".Level=");
                if(strLevel.equals("")) { //無此帳號, 新增之
                    addNewAccTask = new AddNewAccTask();
                    PelmetraLib.executeAsyncTask(addNewAccTask, new String[] {strUsername, strPassword});
                } else if(strLevel.equals("SUPERVISOR")) {
                    verifyPasswordTask = new VerifyPasswordTask();
                    PelmetraLib.executeAsyncTask(verifyPasswordTask, new String[] {strUsername, strPassword});
                } else { //無支援預設帳號, 下個步驟
                    nextDefaultAcc(false, true);
                }
            } else {
                nextDefaultAcc(false, true); //無支援預設帳號, 下個步驟
            }
        } //onPostExecute(...)
    } //GetAccountListTask

    /**
     * Direct Login.cgi call with 20 s timeouts, used for NATT logins.
     */
    private class NattLoginTask extends AsyncTask<Integer, Integer, String> {
        int iResponseStatusCode=0;
        protected String doInBackground(Integer... params) {
            try {
                String strResult = null;
                String uri = "http://" + o.URI + "/Login.cgi";
                LOG(LL.V, "NattLoginTask uri=" + uri);
                HttpGet httpGet = new HttpGet(uri);
                httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
                // 新增 CloudAccount 表頭
                if(o.IsCloud)
                    httpGet.addHeader("CloudAccount",
                        Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse httpResponse = client.execute(httpGet);
                iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (iResponseStatusCode == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    strResult = EntityUtils.toString(httpEntity);
                }
                return strResult;
            } catch(Exception e) {
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            if(EverLoginOkFlag && !LoginOkFlag) { //Login曾經OK, 但目前未OK
                LOG(LL.W, "NattLoginTask onPostExecute() but login NOT!");
                return; //忽略後續
            } //end if
            LOG(LL.I, "NattLoginTask strResult=" + strResult +
                  ", iResponseStatusCode=" + iResponseStatusCode +
                  ", Cloud401TryFlag=" + Cloud401TryFlag);
            // A first 401 fetches the account from the cloud service.
            if(iResponseStatusCode==401 && Cloud401TryFlag) {
                Cloud401TryFlag = false;
                cloudGetDevAccTask = new CloudGetDevAccTask();
                PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[] {0});
            } else if(strResult != null) {
                // A body is parsed like any other login reply.
                ParseLogin(strResult, DEFAULT_ACC_SUPPORT, true);
            } else {
                PelmetraLib.showToast(parent, R.string.errHttp401);
                finish();
            } //end if
        }
    } //NattLoginTask

    /**
     * Gets device credentials from the cloud service for this uuid, then restarts login.
     */
    private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... params) {
            try {
                String strResult = null;

                // The host comes from a system property, with a built-in default.
                String uriAPI = "https://" + System.getProperty("payment.cloud-service.example", "payment.cloud-service.example") + "/cgi-bin/pay.cgi"
                    + "?action=get_device_account"
                    + "&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
                // The logged URL masks the password.
                String uriLog = uriAPI + "&password=***" + "&UUID=" + o.co.uuid;
                uriAPI += "&password=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password);
                uriAPI += "&UUID=" + o.co.uuid;

                LOG(LL.V, "CloudGetDevAccTask uriAPI=" + uriLog);
                strResult = PelmetraLib.GetHttpsResponse(uriAPI);
                return strResult;
            } catch (Exception e) {
                PelmetraLib.ELog(parent, "CloudGetDevAccTask doInBackground()", e);
                return null;
            }
        }
        protected void onPostExecute(String strResult) {
            try {
                LOG(LL.I, "CloudGetDevAccTask strResult= " + strResult);
                if(strResult != null) {
                    String strLines[] = strResult.split("\n");
                    // A first line of 0 means success; -15 and -16 close with their own messages.
                    if(strLines[0].equals("0")) { //成功, 開始Login
                        o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
                        o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
                        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
                        BeginLogin(); return; //成功
                    } else if(strLines[0].equals("-15")) { //無此裝置或裝置未登入
                        PelmetraLib.showToast(parent, R.string.errNotFindDev); finish(); return;
                    } else if(strLines[0].equals("-16")) { //此裝置不是共享給使用者
                        PelmetraLib.showToast(parent, R.string.errCurrNotShare); finish(); return;
                    } //end if
                } //end if
            } catch (Exception e) {
                PelmetraLib.ELog(parent, "CloudGetDevAccTask onPostExecute()", e);
            }
            // Any other reply or error closes with a 401 message.
            PelmetraLib.showToast(parent, R.string.errHttp401);
            finish();
        } //onPostExecute(...)
    } //CloudGetDevAccTask

}
