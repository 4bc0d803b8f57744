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

public class LiveViewMobile_Live implements TypeDefine {
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();
	private HttpParams httpParameters;
	int tryFirstHD = 0;
	private ImageView ivOemLogo;
	String oemChecksum;
	String oemLogoPath;
	private String HA_Path;
	private String HA_Version;
	private String[] IPCamProfileDescArr;
	private String tmpResult;
	private String url;

	public LiveJNILib mLiveLib;
	private DecoderJNILib mDecoder;
	private DecoderMediaCodec mHwDecoder;
	public LiveTouchQuickPTZ myQuickPTZ;
	public int mMsg = 0xff;
	public int ManualFreeFlag = 0;
	public int[] LibBmpWidth = new int[36], LibBmpHeight = new int[36],
			LibBmpFormat = new int[36];
	public String IPCamInfo = "";
	private String NvrOrgResolution = "QVGA";
	private boolean AlertOverBufferSize = false;
	private boolean FirstTry = true;
	private boolean GotAutoLogin = false;
	private boolean TryTcpLogin = false;
	private boolean GotLoginInfo = false;
	private int IPCamDeviceId = 0;
	private int PushNotifyMaxChannel = 36;
	private boolean QuickLogin = false;
	public boolean GotCacheLoginInfoFlag = false;
	private boolean checkedGotCacheLoginInfoFlag = false;
	private boolean checkFirstMsgIsRelogin = false;
	private boolean TryLoginFlag = true;
	private boolean TriedLoginFlag = false;
	private boolean needKeepCamFixed = false;
	private boolean defaultUserPassChecked = false;
	private boolean Cloud401TryFlag = true;
	private boolean TryMachineFlag = false;
	private boolean IsNoCapInfoFlag = false;
	private boolean MultiStreamFlag = true;

	private boolean DEFAULT_ACC_SUPPORT = true;

	private long BuddyRemainingTime = 0;
	private boolean BuddyInfinityTime = false;
	private long tmpNattCurrentRemainingTime = 0;
	public String CloudRemainTime = "--:--";
	public String CloudRemainQuota = "--";
	public boolean showQuotaRunOutFlag = false;
	public boolean showUsingBuddyQuotaFlag = false;

	private boolean DoOtherCgiTaskFlag = true;
	public boolean HasLoginResponse = false;
	private boolean TestDecodeSaveFile = false;

	private boolean[] DecoderInit = new boolean[36];
	private boolean[] DecoderNvrNotFirstTime = new boolean[36];
	private boolean[] WaitForIFrame = new boolean[36];
	private int[] DecodeSkipCnt = new int[36];

	// for audio playback and recording
	private static final int AUDIO_QUEUE_SIZE = 10;
	public boolean AudioMuteOn = false, AudioMuteForce = false;
	private boolean MicrophoneOn = false, MicrophoneSending = false;
	private LiveAudio mLiveAudio;
	private LiveMicrophone liveMicrophone;
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private boolean PlayAudioFlag = false;
	private static boolean MicrophoneDesc = true;

	private boolean[] snapshot_nvr_flag = new boolean[36];
	private boolean snapshot_single_flag = false;

	private boolean FirstLoginFlag = true;
	private boolean FirstDrawFlag = true;

	public boolean LoginOkFlag = false;
	public boolean ReLoginFlag = false;
	private boolean EverLoginOkFlag = false;
	private boolean LogoutOkFlag = false;

	private boolean IsALive = true;
	private String myPID = ""; // PID

	private int LifeTimeSeconds = 0;
	public boolean IsShowADTimeout = false;

	// NATT
	private int iRelayLocal = 0;
	private int iRelayCamera = 0;
	private String sRelayLocal = "";
	private String sRelayCamera = "";
	public static boolean RetryNattRelay = false;

	private AutoUpgradeTask autoUpgradeTask;
	private CapabilityTask capabilityTask;
	private DvrCapabilityTask dvrCapabilityTask;
	private NvrCapabilityTask nvrCapabilityTask;
	private MachineTask machinetask;
	private Login787Task login787Task;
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
	private CifTask ciftask;
	private PollStreamingTask pollStreamingTask;
	private SetIRIntensityTask setIRIntensityTask;
	private GetLedLevelTask getLedLevelTask;
	private GetShutterLevelTask getShutterLevelTask;
	private GetIRIntensityTask getIRIntensityTask;
	private GetAccountListTask getAccountListTask;
	private GetChannelTitleTask getChannelTitleTask;
	private GetNvrStatusTask getNvrStatusTask;
	private GetPresetTask getPresetTask;
	Handler tryLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // start Login
				LOG(LL.I, "tryLoginHandler new TryLogin()... URI="
						+ o.URI);
				LOG("TryLogin()... URI=" + o.URI);
				mTryLogin = new TryLogin(parent, o);
				mTryLogin.StartTry();
				break;

			case 1:
				TryLoginFlag = mTryLogin.IsTrying();
				if (!TryLoginFlag && !TriedLoginFlag) {
					TriedLoginFlag = true;
					StartLogin(mTryLogin.GetResponseCode());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler handlerdelayCheckOtherCgiTask = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int delayMillis = GotLoginInfo ? 0 : 1200;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					delayCheckOtherCgiTask();
				}
			}, delayMillis);
		}
	};

	private Handler handlerTurnOffMic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setMicrophone(false);
		}
	};

	private Handler handlerAlertOverBufferSize = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertOverBufferSize();
		}
	};

	Handler LiveLogoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LOG("mLiveLib.Logout() [" + url + "] mMsg=" + mMsg);
				if ((mLiveLib != null)) {
					mLiveLib.Logout(1, ManualFreeFlag);
				}

				LOG("mLiveLib.Logout() [" + url + "] OK");
				LOG(LL.W, "K111 => onDestroy() mMsg=" + mMsg);
			} else {
				LoginOkFlag = false;
				LOG(LL.W, "K222 => onDestroy() mMsg=" + mMsg);

				deinitDecoderAll();
				PlayAudioFlag = false;

				LOG("mLiveLib.Exit() [" + url + "] mMsg=" + mMsg);
				if (mLiveLib != null) {
					mLiveLib.Exit();
				}

				mLiveLib = null;

				LOG("mLiveLib.Exit() OK");
				intBuffer = null;
				AudioByteBuf = null;
				AudioData = null;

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

	Handler stopCmdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setPtzCommand(PelmetraLib.PTZ_STOP);
			super.handleMessage(msg);
		}
	};

	boolean mLatestFlag = true;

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
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				if (audio_old_index != -1) {
					AudioData[audio_old_index] = null;
				}
				audio_old_index = audio_get_index;
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
				mLiveAudio.playAudio(AudioData[audio_old_index],
						mLiveLib.audioLen);
			}
		}
	};

	Handler ConverterEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int iRet = mDecoder.ConverterEnd(msg.what);
			LOG(LL.V, "REC2: ConverterEnd(" + msg.what + ") -> " + iRet);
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

	private int RecVideoStreamType = 8;
	private int RecAudioStreamType = 11;
	private String SDCardDir;
	private DecimalFormat DecFormat;
	private int eessNVR = 0;
	public String eessStr = "";
	public int cnt = 0, tmpCnt = 0;
	public boolean NVR_SingleCHFlag = false;
	public int CurrentCH = 8020, newCurrentCH = CurrentCH;
	public int tmpCurrentCH = CurrentCH, tmpCurrentCut = 8020;
	public boolean CutTouchToChFlag = false;
	public boolean PollStreamingFlag = false;
	public Bitmap[] bitmapNVR = new Bitmap[36];
	private IntBuffer intBuffer;
	private ByteBuffer AudioByteBuf;

	public int NVR_CUT_BASE = 6, NVR_CUT_PANEL = 61;

	private static TryLogin mTryLogin;
	private AlertDialog DefaultAccDialog, DefaultAccModifyDialog;
	private EditText default_acc_user, default_acc_pass, default_acc_conf;
	private SetEZumCGITask setEZumCGITask;

	private void LOG(TypeDefine.LL loglevel, String sMsg) {
		PelmetraLib.LOG(loglevel, "MyLive_Live", sMsg);
	}

	private void LOG(String sMsg) {
		PelmetraLib.LOG(LL.D, "MyLive_Live", sMsg);
	}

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

	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... ez) {
			try {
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

	private class DeleteAdminTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... user_pass) {
			try {
				String LoginAuth = Base64Coder.encodeString(user_pass[0] + ":"
						+ user_pass[1]);
				String uriAPI = "http://" + o.URI
						+ "/cgi-bin/supervisor/PwdGrp.cgi?action=del&user="
						+ "admin";
				LOG(LL.V, "DeleteAdminTask uri=" + uriAPI);

				return PelmetraLib.GetHttpResponse(uriAPI, LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "DeleteAdminTask onPostExecute => " + result);
		}
	}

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
		SDCardDir = PelmetraLib.getRootDir(context);
		DecFormat = new DecimalFormat("00000");
	}
}
