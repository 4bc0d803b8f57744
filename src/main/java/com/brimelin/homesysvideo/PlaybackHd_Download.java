/*
 * Downloads a recorded time range from a networked video device into a local .avc file, or plays
 * an existing local file, through the JNI playback library, and shows the frames, a timeline, the
 * download progress and MP4 export inside the right-hand panel of a PlaybackHd activity. The
 * constructor reads its parameters from PlaybackHd and wires the panel's views. It then either
 * runs a cloud login through TryLogin or posts StartPBLib one second later. The
 * underscore-prefixed public methods are library callbacks; each stores a value in a field and
 * posts a message code to m_handler, so view updates run on that handler's thread. Touch gestures
 * edit one shared Matrix that checkZoom and center keep fitted to the panel size measured by
 * getPanelSize, and finish tears the library down and hands control back to the parent.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.playback.PlaybackScalePanel;
import com.pelmetra.playback.PlaybackTVideoFile;
import com.pelmetra.videothumb.VideoThumbData;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import push.plus.pelmetra.com.PBJNILib;

/**
 * Holds the whole state of one download or playback session. It is not an Activity: view lookups
 * go through parent.findRightViewById and closing goes through parent._RightFinished.
 */
public class PlaybackHd_Download implements TypeDefine {

	/**
	 * The hosting activity; the constructor casts the Context to it, so any other Context type
	 * throws ClassCastException.
	 */
	public PlaybackHd parent;
	/**
	 * Owns the timeline, the edit range and the thumbnail cover flow. finish sets it to null, and
	 * m_handler and m_thumb_handler then drop any late callback messages.
	 */
	public PlaybackHd_DownloadBase mDownBase;
	private Context mContext;
	private LiveOO liveOO;
	private boolean FromPushNotifyFlag = false;
	private boolean CleaBadgeNumberFlag = false;
	private int VideoChannel; // 播放頻道
	private String StartTime; // 開始時間
	private String EndTime; // 結束時間
	/**
	 * Export target picked in EditVideoOkToTranscode: 1 device, 2 email, 3 other app, 4 media
	 * library, 0 cancel. m_handler reads it when the cutter reports completion (code 1003).
	 */
	private int EXP_INDEX = 0;
    private DisplayMetrics displayMetrics;
    /**
     * Set from mPBLib.nVideoType >= 8 on the first drawn frame; the edit-video button is shown
     * only while this is true.
     */
    private boolean IsH264 = true;
	private TextView tvPlaybackCH;
	private TextView tvChannelTitle;
	private ImageView ivMyViewBorder;
	private String TAG = "KKK";
    private String m_realPlayTime;
    private LinearLayout llPbControllerContainer;
    private RelativeLayout mRelativeLayout; // 正常時，時間放帶的layout
    private RelativeLayout rlPbController;
    private ImageView imgPbControllerSwitch;
    private RelativeLayout rlControllerSwitchContainer;
	/**
	 * Current transform of ivPlaybackView in MATRIX scale mode. minZoom, checkZoom, center and the
	 * touch listener all post onto it.
	 */
	private Matrix matrix = new Matrix();
    /**
     * Snapshot taken at ACTION_DOWN or at the start of a pinch, so each move rebuilds the
     * transform from the gesture's start instead of compounding increments.
     */
    private Matrix savedMatrix = new Matrix();
    
    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state for touchView: DRAG after one finger goes down, ZOOM once a second finger is
     * more than 10 px away, NONE after a finger lifts.
     */
    private int mode = NONE;
    
    // Remember some things for zooming
    private PointF prev = new PointF();
    /**
     * Midpoint of the two fingers when the pinch began; the pivot for postScale.
     */
    private PointF mid = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
     */
    private float dist = 1f;

    /**
     * Size of the video area in pixels, set by getPanelSize; checkZoom and center fit the image to
     * it, and both stay 0 until the first measurement.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Heights of the header bar, the status bar and the controller container, read after layout by
     * detectHeight; portrait margins and vertical centering use them.
     */
    int H_HeaderBar, H_StatusBar, H_ScalePanel;
    private boolean portrait_mode = false;
	/**
	 * True while a channel-switch slide runs; touchView ignores input until it clears.
	 */
	private boolean IsAnimating = false;
	private ProgressDialog transcodingDialog;
	private View dialogView;
	private AlertDialog selDeviceDialog;
	
	private ImageView ivLoadingAnim;
	private ImageView ivReplay;
	private LinearLayout llPlaybackHeader;
	private LinearLayout llPlaybackStatus;
	private TextView tvPlaybackTime;
	
	private ImageView ivPbStatus;
	private TextView tvEditVideoRange;
	private ImageView ivPlaybackView;
	private ImageView ivSwitchScale;
	private SnapTask snaptask;
	/**
	 * Channel chosen in the picker dialog or by a swipe, applied only by changeChannel.
	 */
	private int tmpVideoChannel;

	/**
	 * True only after PB_Init returned 1. Every playback control checks it together with mPBLib !=
	 * null, and PBDestroy clears it so StartPBLib initialises again.
	 */
	private boolean Inited = false;
	private boolean IsPaused = false;
	private boolean IsRewind = false;
	private boolean IsStop = false;
	/**
	 * Speed index sent to the library and used to pick the status icon, 0 to 4 for both fast and
	 * rewind.
	 */
	private int PlaySpeed = 0;

	private boolean AudioOn = false;
	/**
	 * Audio ring of AUDIO_QUEUE_SIZE buffers: _UpdateAudio writes at audio_add_index,
	 * handlerPBAudio reads at audio_get_index, and audio_old_index is the slot played last,
	 * released on the next play. All three are touched only while holding the AudioData lock.
	 */
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private static final int AUDIO_QUEUE_SIZE = 3;
	private ByteBuffer AudioByteBuf;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private boolean PlayAudioFlag = false;
	private ImageView ivPBAudio;

	/**
	 * Last return value from a library control call; only logged.
	 */
	private int nRet;
	/**
	 * Static, so one TryLogin object is shared by every instance of this class.
	 */
	private static TryLogin mTryLogin;
	/**
	 * Most recent frame from _UpdateImage. The zoom and centering maths measure this bitmap, and
	 * all of them return early while it is null.
	 */
	private Bitmap m_bmp;
	
	private ImageView ivPbViewPlay;
	private ImageView ivPbViewRewind;
	private ImageView ivPbViewPause;
	private ImageView ivPbViewFast;

	/**
	 * False while a slide-in or slide-out of the controller runs. Show and hide requests made
	 * meanwhile are re-posted after 300 ms.
	 */
	private boolean canPbControllerAnimation = true;
	private PBJNILib mPBLib;
	private boolean IsFilePlayback;
	private String FilePlaybackPath;
	/**
	 * Library channel handle: 101 for a download, 1 for local file playback.
	 */
	private int Channel;
	/**
	 * True until the first frame is drawn; that first frame hides the loading animation and sets
	 * the initial zoom, and PollStreamingTask treats it as "no video yet".
	 */
	private boolean firstDrawFlag = true;
	/**
	 * Keeps a long-press stepping thread running; the next PB_Fast, PB_Rewind or PBDestroy clears
	 * it.
	 */
	private boolean LongClickFlag = false;
    private LiveAudio mLiveAudio;
	/**
	 * Direction to resume in when a seek happens while stopped: setSeekTime calls PB_Fast for 0,
	 * PB_Rewind for 1, and PB_Play otherwise.
	 */
	private int PlayDirection = 0xFF; // 0:Fast, 1:Rewind, 255:init
	/**
	 * True while the user drags the timeline, so reported play times do not scroll the bar under
	 * the finger.
	 */
	private boolean TouchingBarFlag = false;
	/**
	 * When false for a download, finish deletes the downloaded file through DeleteThreeFiles.
	 */
	private boolean IsNeedSave = false;
	private PlaybackHd_DownloadBase.CaldroidSelectorCallback callback;
	/**
	 * Circular download-progress ring: a bitmap with its Canvas, Paint and arc bounds, built by
	 * newDownPercent and redrawn by UpdateDownloadPercent.
	 */
	private TextView tvDownPercent;
	private String DownloadFilename = "";
	private ImageView ivDownPercentProgress;
	private Canvas canvasDownPercent;
	private Paint paintDownPercent;
	private RectF rectDownPercent;
	private Bitmap bmpDownPercent;
	
	/**
	 * In landscape, true means the frame is stretched to the panel with a MATRIX transform; false
	 * means FIT_CENTER. Toggled only through setSwitchScale.
	 */
	private boolean LandScaleFitFlag = true;
	private ImageView ivEvEnableBtn;
	private ImageView ivEvTranscodeBtn;

	/**
	 * Last accepted download percentage, 0 to 100.
	 */
	private int m_DownloadPercent;
	private String SDCardDir;
	/**
	 * Device address, written "ip" when the port is 80 and "ip:port" otherwise. A cloud login may
	 * replace it with a NATT URI, and srcUri keeps the original for PushGoLive.
	 */
	private String VideoIpPort;
	private String srcUri;
	private int m_Transcode = 0;
	private String s_TranscodeErr = "";
	/**
	 * Copied from mTryLogin.IsTrying() on the handler thread; the login thread polls it every 300
	 * ms.
	 */
	private boolean TryLoginFlag = true;
	private boolean NATT_EN = false;
	private boolean trySearchIP_Flag = false;
	/**
	 * Allows a single credential refresh through CloudGetDevAccTask when a cloud download is
	 * refused with -2.
	 */
	private boolean Cloud401TryFlag = true;
	private boolean GoLiveFlag = false;
	/**
	 * Volatile because the PollStreamingTask thread reads it while the UI thread clears it in
	 * finish.
	 */
	private volatile boolean PollStreamingFlag = false;
	private PollStreamingTask pollStreamingTask;
	private Bitmap OemBitmap = null;
	/**
	 * True from LoadingAnimShow until hideLoading. Touch is ignored and play-time updates are
	 * skipped meanwhile.
	 */
	private boolean OnLoadingFlag = true;
	/**
	 * Tells the next drawn frame (code 890) to reapply the scale type and zoom; set after a seek
	 * or replay.
	 */
	private boolean updateViewScaleType = false;

	/**
	 * Time shown and scrolled to, in the "yyyy/MM/dd HH:mm:ss" form getSecondDiff parses.
	 */
	private String PlayTime = "";
	private static final int FADE_OUT = 1;
	private static final int SHOW_PAN = 2;
	/**
	 * Generation counter for SHOW_PAN messages; poHandler acts only on the message that carries
	 * the latest value.
	 */
	int tmpShowPan = 0;

	/**
	 * Generation of the channel picker dialog. Snapshot requests carry it, and results from an
	 * older dialog are dropped.
	 */
	private int sKey = 0; // load snapshot of selected channel page

	/**
	 * Static, so it survives finish. PollStreamingTask sets it before closing, the next
	 * StartTryLogin then asks for connection type 1, and StartPBLib and StartLogin clear it after
	 * one attempt.
	 */
	public static boolean RetryNattRelay = false;

	// start playback library
	Handler StartPBLibHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StartPBLib();
		}
	};
	
	// try to login, for cloud mode
	Handler tryLoginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mTryLogin = new TryLogin(mContext, liveOO);
					break;
					
				case 1:
					mTryLogin.StartTry();
					break;
					
				case 2:
					TryLoginFlag = mTryLogin.IsTrying();
					break;
	
				case 3:
					StartLogin(mTryLogin.GetResponseCode());
					break;
			}
			super.handleMessage(msg);
		}
	};

	// toast error message
	Handler showErrToastHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			PelmetraLib.showToast(mContext, msg.what);
			super.handleMessage(msg);
		}
	};
	
	// 啟始化參數
	@SuppressLint("NewApi")
    public PlaybackHd_Download(Context context, boolean fromPushNotify) {
		// The constructor copies the selection from PlaybackHd's static fields, so those must be
		// set before this object is built.
		parent = (PlaybackHd)context;
		mDownBase = new PlaybackHd_DownloadBase(context, this);
		mContext = context;
		FromPushNotifyFlag = fromPushNotify;
		parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止螢幕進入休眠模式

		// 取得上一頁的參數
		liveOO = parent.o; // 通道
		// Channel numbers start at 1 here: the picker, the swipe wrap-around and the "CH"+n titles
		// all use 1-based values.
		VideoChannel = PlaybackHd.VideoChannel; // 播放頻道
		CleaBadgeNumberFlag = PlaybackHd.CleaBadgeNumberFlag; // 清除 BadgeNumber
		StartTime = PlaybackHd.StartTime; // 開始時間
		EndTime = PlaybackHd.EndTime; // 結束時間
		displayMetrics = mContext.getResources().getDisplayMetrics();
		LOG(LL.V, "===== IsFilePlayback = "+IsFilePlayback+" =====");

		// Uses the device title only when it is non-empty; otherwise the layout's own text stays.
		if (liveOO.Title != null && !liveOO.Title.equals(""))
			((TextView)findViewById(R.id.tvPlaybackViewTitle)).setText(liveOO.Title);

		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.ibFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ibListHide = (ImageView)findViewById(R.id.ibListHide);
		ibListHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListHide();
			}
		});

		FrameLayout scale_panel_container = (FrameLayout) findViewById(R.id.scale_panel_container);
		PlaybackScalePanel view = (PlaybackScalePanel)findViewById(R.id.scalePanel);
		mDownBase.setScalePanelView(scale_panel_container, view, null);
		
		llPlaybackHeader = (LinearLayout)findViewById(R.id.llPlaybackHeader);
		llPlaybackStatus = (LinearLayout)findViewById(R.id.llPlaybackStatus);
		tvPlaybackTime = (TextView)findViewById(R.id.tvPlaybackTime);
		tvPlaybackCH = (TextView)findViewById(R.id.tvPlaybackCH);
		tvChannelTitle = (TextView)findViewById(R.id.tvChannelTitle);

		// The channel label opens the picker only for multi-channel devices outside file playback;
		// single-channel devices hide it but keep its layout space.
		if (liveOO.VideoChNum > 1) {
			if (!IsFilePlayback) {
				tvPlaybackCH.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showChPreviewDialog();
					}
				});
			}
		} else {
			tvPlaybackCH.setVisibility(View.INVISIBLE);
		}
		ivPbStatus = (ImageView)findViewById(R.id.ivPbStatus);
		
		tvEditVideoRange = (TextView)findViewById(R.id.tvEditVideoRange);

		ivPlaybackView = (ImageView)findViewById(R.id.ivPlaybackView);
		ivPlaybackView.setOnTouchListener(touchView);
        ivMyViewBorder = (ImageView)findViewById(R.id.ivMyViewBorder);

		ivLoadingAnim = (ImageView)findViewById(R.id.ivLoadingAnim);
		((AnimationDrawable)ivLoadingAnim.getDrawable()).start();

		ivReplay = (ImageView)findViewById(R.id.ivReplay);
		ivReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RePlay();
			}
		});

		ivSwitchScale = (ImageView)findViewById(R.id.ivSwitchScale);
		ivSwitchScale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSwitchScale();
			}
		});

		// Port 80 is left out of the address: IP "host" with port "80" gives "host", and with port
		// "8080" gives "host:8080".
		VideoIpPort = liveOO.Port.equals("80") ? liveOO.IP : liveOO.IP+":"+liveOO.Port;
		srcUri = VideoIpPort;
		SDCardDir = PelmetraLib.getRootDir(mContext);

		LoadingAnimShow();

		// A local file that no longer exists ends the session at once with a no-data toast.
		if (IsFilePlayback) {
			LOG(LL.V, "FilePlaybackPath = "+FilePlaybackPath);
			File f = new File(FilePlaybackPath);
			if (!f.exists()) {
				PelmetraLib.showToast(mContext, R.string.noRecData);
				finish();
				return;
			}
			// Local files are never deleted on finish.
			IsNeedSave = true;
		} else {
			// Moves the window 3 seconds earlier. A start of 10:00:00 becomes 09:59:57, and with
			// no end given the end becomes 10:02:57.
			StartTime = PelmetraLib.addSecond(StartTime, -3); // 提前3秒
			if (EndTime == null || EndTime.equals("")) {
				EndTime = PelmetraLib.addMinute(StartTime, 3); // 預設長度3分鐘
			} else {
				// A positive result from isStartEndRange is treated as an invalid range and closes
				// the panel.
				if (PelmetraLib.isStartEndRange(StartTime, EndTime) > 0) {
					PelmetraLib.showToast(mContext, R.string.errTimeRange);
					finish();
					return;
				}
			}
		}
		
		// Must run before getScreenOrientation, which uses rlControllerSwitchContainer and,
		// through ShowLandPan, the controller views that this call looks up.
		PrepareTimerBarPanel();
		getScreenOrientation();

		// 檢查是否為雲端模式Push Notify通知進入
		LOG("IsCloud = "+liveOO.IsCloud+", From notify = "+FromPushNotifyFlag);
		// Only a cloud device opened from a push notification reloads the stored cloud account and
		// logs in first. Every other case starts the library after one second.
		if (liveOO.IsCloud && FromPushNotifyFlag) {
			PelmetraLib.updatePref(mContext.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE));
			LOG("StartTryLogin() CloudUser = "+PelmetraLib.pref_cloud_username);
			StartTryLogin();
		} else {
			if (liveOO.IsCloud) {
				trySearchIP_Flag = false;
			}
			StartPBLibHandler.sendEmptyMessageDelayed(0, 1000);
		}
		ShowTimerData();
		ScrollToPlayTime();
		
		// get capability for Hybrid
		if (liveOO.IsHybrid && !liveOO.IsHybridGotCapability) {
			// Fetched once per LiveOO; CapabilityTask marks it done even when the request fails.
			PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
		}
	} // PlaybackHd_Download

	
	/**
	 * Every log line from this class uses the tag "CloudPB"; the one-argument form logs at debug
	 * level.
	 */
	private void LOG(LL level, String log) {
		PelmetraLib.LOG(level, "CloudPB", log);
	}

	private void LOG(String log) {
		PelmetraLib.LOG(LL.D, "CloudPB", log);
	}


	// 播放日期時間及頻道
	private void ShowTimerData() {
		if (IsFilePlayback) {
			// The name is taken after "/backup/" or, failing that, "/temp/". If neither is
			// present, reading ary_path[1] throws.
			String[] ary_path = FilePlaybackPath.split("/backup/");
			if (ary_path.length < 2) {
				ary_path = FilePlaybackPath.split("/temp/"); // 暫存
			}
			String fName = ary_path[1]; 
			String[] ary_Fn = fName.split("_");
			String ch = ary_Fn[2];
			// A channel field shorter than 3 characters is a channel number. A longer one is
			// treated as a single-channel device on channel 1.
			if (ch.length() < 3) {
				VideoChannel = Integer.parseInt(ch);
				liveOO.VideoChNum = 16;
			} else {
				VideoChannel = 1;
				liveOO.VideoChNum = 1;
			}
			ary_Fn = fName.split("_");
			StartTime = ary_Fn[0].substring(0,4)+"/"+ary_Fn[0].substring(4,6)+"/"+ary_Fn[0].substring(6,8)+" "+
					ary_Fn[1].substring(0,2)+":"+ary_Fn[1].substring(2,4)+":"+ary_Fn[1].substring(4,6);
			// A local file has no stored end, so a 3-minute window is assumed until
			// _UpdateTimerBar reports the real end.
			EndTime = PelmetraLib.addMinute(StartTime, 3);
		}
		
		PlayTime = StartTime;
		tvPlaybackCH.setText(getChTitle(false,VideoChannel));
		tvChannelTitle.setText(getChTitle(true,VideoChannel));
		tvPlaybackTime.setText(StartTime);
	}


	/**
	 * Returns "" for single-channel devices. Otherwise it returns the custom title, indexed by the
	 * 1-based channel, when isTitle is set and a title exists, and "CH"+ch in every other case,
	 * including an out-of-range index.
	 */
	private String getChTitle(boolean isTitle, int ch) {
		int VC = liveOO.VideoChNum;
		if (VC > 1) {
			try {
				if (isTitle && (liveOO.ChannelTitle[ch] != null) &&
					(!liveOO.ChannelTitle[ch].equals(""))) {
					return (liveOO.ChannelTitle[ch]);
				} else {
					return ("CH"+ch);
				}
			} catch (Exception e) {
				return ("CH"+ch);
			}
		} else {
			return "";
		}
	}


	// setup connection to cloud device
	private void StartTryLogin() {
		// Encodes "username:password" with Base64 for later HTTP requests such as the snapshot and
		// capability tasks.
		liveOO.LoginAuth = Base64Coder.encodeString(liveOO.Username+":"+liveOO.Password);
		
		if (RetryNattRelay) { // 已轉換為NATT Relay時
			liveOO.NATT_TRY_CONNECTION_TYPE = 1;
		}

		// A worker thread only sends messages, so every TryLogin call runs on tryLoginHandler's
		// thread. It polls every 300 ms until TryLoginFlag turns false, then asks for the response
		// code.
		new Thread(new Runnable() {
			public void run() {
				try {
					tryLoginHandler.sendEmptyMessage(0);
					tryLoginHandler.sendEmptyMessage(1);
					while (TryLoginFlag) {
						try {
							LOG(LL.V, "wait for trying...");
							tryLoginHandler.sendEmptyMessage(2);
							Thread.sleep(300); // The period for trying
						} catch (InterruptedException e) {
						}
					}
					tryLoginHandler.sendEmptyMessage(3);
				} catch (Exception e) {
				}
			}
		}).start();		
	}
	

	// setup connection to cloud device
	private void StartLogin(int responseCode) {
		LOG(LL.V,	"responseCode = " + responseCode);
		if (responseCode == 200) {
			liveOO = mTryLogin.GetLiveOO();
			VideoIpPort = liveOO.URI; 
			NATT_EN = liveOO.NATT_EN;
			StartPBLib();
		} else {
			// A failed login clears the relay retry so the next session starts with a normal
			// connection attempt.
			RetryNattRelay = false;
			CloudTryFailed();
		}
	}


	private void CloudTryFailed() {
		PelmetraLib.showToast(mContext, R.string.downFail);
		finish();
	}


	private void CloseNattConn() {
		int r;
		NATTJNILib mNATT = NATTJNILib.getInstance(mContext);
		// Closes the NATT socket opened for this device's uuid; called when leaving a push-opened
		// cloud session that is not going to live view.
		r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
		LOG(LL.W, "mNATT.close()... r="+r+", uuid="+mNATT.szTargetHostName);
	}


	// Clear notification badge number
	private void ClearBadgeNumber() {
		// Called after a successful download start when CleaBadgeNumberFlag is set. It also shows
		// the Live button that leads to PushGoLive.
		new Push_ClearBadgeNumber(mContext, VideoIpPort, liveOO.Username, liveOO.Password, ""+VideoChannel, liveOO.NewPushMethod);
		Button btn = (Button)findViewById(R.id.btnPBGoLive);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushGoLive();
			}
		});
		btn.setText("Live");
		btn.setVisibility(View.VISIBLE);
	}


	// 從推播訊息進到Playback,進一步連到Live去
	private void PushGoLive() {
		// A push-opened NATT session closes its tunnel and goes back to the original address
		// before switching to live view. GoLiveFlag stops finish from closing the tunnel a second
		// time.
		if (NATT_EN && FromPushNotifyFlag) {
			CloseNattConn();
			VideoIpPort = srcUri;
		}
		GoLiveFlag = true;
		liveOO.URI = VideoIpPort;
		liveOO.LoginAuth = Base64Coder.encodeString(liveOO.Username+":"+liveOO.Password);
		PelmetraLib.setLiveOO(liveOO);
		parent.startActivity(new Intent(mContext, LiveViewMobile.class));
		finish();
	}


	// Starts Media Playback Library
	private void StartPBLib() {
		try {
			parent.PbLibConnecting = true;
			LOG(LL.D, "StartPBLib()... >>>>>>>>>>");

			// 開啟 Media Playback Library，重要參數設定
			int nResult = 0;
			// PB_Init runs once per library lifetime. After PBDestroy, mPBLib is null and Inited
			// is false, so the next call creates a fresh instance.
			if (!Inited && mPBLib == null) {
                mPBLib = new PBJNILib(mContext,PBJNILib.PARENT_HD_DOWNLOAD);
				mPBLib.bKeepFile = 0; // 1=保留檔案, 0=不保留檔案
				mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();
				mPBLib.nPreferredDLResW = liveOO.PbDownResWidth;
				mPBLib.nPreferredDLResH = liveOO.PbDownResHeight;
				mPBLib.CPUCoreCount = PelmetraLib.getNumCores();
			    
				nResult = mPBLib.PB_Init();
				Inited = (nResult==1);
			}

			LOG(LL.V, "mPBLib.PB_Init()... "+nResult+"  Inited="+Inited+", mPBLib.CPUCoreCount="+mPBLib.CPUCoreCount);
			LOG(LL.I, "[Timer] Preferred DL Res => "+mPBLib.nPreferredDLResW+"x"+mPBLib.nPreferredDLResH);

			if (!IsFilePlayback) {
				// Download mode uses channel handle 101. The output region of 0×0 and the 5 GB
				// disk limit go to the library unchanged.
				Channel = 101;
				mPBLib.dwHDDLimitSize = 5; // GB
				mPBLib.nOutputRegionWidth = 0;
				mPBLib.nOutputRegionHeight = 0;

				mPBLib.bKeepFile = 1; // 保留檔案
				// "yyyy/MM/dd HH:mm:ss" becomes "yyyyMMdd_HHmmss", the first part of the download
				// file name.
				String temp = StartTime.replace("/", "").replace(":", "").replace(" ", "_"); // yyyyMMdd_HHmmss
				// Returns the next free sequence number for this time and channel, or -1 when
				// storage is unavailable, which ends the session.
				int num = chkEagleEyesBackupDir(temp);
				if (num == -1) {
					finish(); // Check SDCard failed
					return;
				}
				String sNum = PelmetraLib.getOneStr(num);
				
				// For example, time "yyyyMMdd_HHmmss", channel 3 and sequence 0 give
				// "yyyyMMdd_HHmmss_3_0.avc". ShowTimerData reads the same layout back.
				String FNAME = temp+"_"+VideoChannel+"_"+sNum+".avc";
				// Cloud downloads go under a folder named by the device uuid, local ones under a
				// folder named by the device's list index.
				if (liveOO.IsCloud) {
					DownloadFilename = SDCardDir+"/HomeSysVideo/"+liveOO.co.uuid+"/backup/"+FNAME;
				} else {
					DownloadFilename = SDCardDir+"/HomeSysVideo/"+PlaybackHd.SelectedIndex+"/backup/"+FNAME;
				}
				
				LOG(LL.W, "bKeepFile=1, DownloadFilename="+DownloadFilename);
				mPBLib.chDownloadFilename = DownloadFilename;
				mPBLib.chUsername = liveOO.Username;
				mPBLib.chPassword = liveOO.Password;
				mPBLib.chIPaddress = liveOO.IP;
				mPBLib.wPort = Integer.parseInt(liveOO.Port);
				mPBLib.chStartDateTime = StartTime;
				mPBLib.chEndDateTime = EndTime;
				
				// The saved file always holds one channel (bChannel 1), while the selected device
				// channel goes to the library as a string in chTargetSubChannelString.
				mPBLib.bChannel = 1; // 儲存時固定為1
				mPBLib.chTargetSubChannelString = VideoChannel+"";

				mPBLib.bHDDNum = 255;
			    LOG(LL.V, "VideoUser="+liveOO.Username);
			    LOG(LL.V, "VideoPass=***");
			    LOG(LL.V, "VideoIp="+liveOO.IP+", mPBLib.chIPaddress="+mPBLib.chIPaddress);
			    LOG(LL.V, "VideoPort="+liveOO.Port+", mPBLib.wPort="+mPBLib.wPort);
			    LOG(LL.V, "StartTime="+StartTime+", mPBLib.chStartDateTime="+mPBLib.chStartDateTime);
			    LOG(LL.V, "EndTime="+EndTime);
			    LOG(LL.V, "VideoChannel="+VideoChannel);
			    LOG(LL.V, "mPBLib.bChannel="+mPBLib.bChannel);

				// Sets the thumbnail fields before the channel is added. Only file playback asks
				// for thumbnails immediately.
				GetThumbnail();

			    // Add a download time range
				LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add("+Channel+")... "+mPBLib.chStartDateTime);
				nResult = mPBLib.AVCPB_DL_Add(Channel);
				LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add("+Channel+") nResult="+nResult);

			} else {
				Channel = 1; // 本機播放時，Channel固定為1
				mPBLib.chDownloadFilename = FilePlaybackPath;
				mPBLib.nOutputRegionWidth = 0; 
				mPBLib.nOutputRegionHeight = 0;
				mPBLib.bkeepAspectRatio = 1;
				LOG("from File Playback, DownloadFilename="+FilePlaybackPath);
				
				GetThumbnail();
				
				nResult = mPBLib.AVCPB_Add(Channel);
			}

			LOG("mPBLib.AVCPB_Add("+Channel+") => "+nResult);
			
			parent.PbLibConnecting = false;

			// Add Success
			if (nResult == 1) {
				if (CleaBadgeNumberFlag) {
					ClearBadgeNumber();
				}

				if (liveOO.IsCloud && FromPushNotifyFlag) {
					// 雲端推播進入且NATT連線類型為0x30時,開一個polling thread去等待
					if (NATT_EN && (liveOO.NATT_CONNECT_OK_TYPE == 0x30 && !RetryNattRelay)) {
						// A push-opened cloud session on NATT connection type 0x30 starts a
						// watchdog that restarts through relay if no frame arrives.
						PollStreamingFlag = true;
						pollStreamingTask = new PollStreamingTask();
						PelmetraLib.executeAsyncTask(pollStreamingTask, 0);
					}
				}
				RetryNattRelay = false;
			} else { // Add Failed!!
				RetryNattRelay = false; // 重設錯誤處理細節
				// -16 shows "no record data". -18 triggers one rediscovery of the device IP by
				// MAC, and -2 on a cloud device one credential refresh. -9 shows "no authority",
				// and any other code a general download failure.
				if (nResult == -16) { // no backup data
					showDownloadFailed(R.string.noRecData);
				} else if (nResult == -18 && trySearchIP_Flag) {
					// Cleared before the lookup so a second -18 falls through to the general
					// failure.
					trySearchIP_Flag = false;
					// reset IP again and login
					new Thread(new Runnable()  {
						@Override
						public void run()  {
							try  {
								// The broadcast lookup runs off the UI thread. The result is
								// applied on the UI thread, where the half-added channel is
								// removed before StartPBLib retries with the new address. An empty
								// result closes the panel.
								final String ip = DeviceList.mBroadcastDevice.GetBroadcastIP(liveOO.MAC);
								parent.runOnUiThread(new Runnable() {
									@Override
									public void run() {
								if (ip != null && !ip.equals("")) {
									liveOO.IP = ip;
									VideoIpPort = liveOO.Port.equals("80") ? liveOO.IP : liveOO.IP+":"+liveOO.Port; 
									LOG(LL.V, "Relogin to => "+liveOO.IP+":"+liveOO.Port);
									if (Inited && mPBLib!=null) {
										mPBLib.AVCPB_Remove();
									}
									LOG(LL.V, "mPBLib.AVCPB_Remove() then Go to => startPBLibTask");
									StartPBLib();
								} else {
									finish();
								}
									}
								});
							} catch (Exception e) {
							}
						}
					}).start();
					return;
				} else if (nResult==-2 && liveOO.IsCloud && Cloud401TryFlag) {
					// Only one refresh is allowed. On success CloudGetDevAccTask calls StartPBLib
					// again with the new account.
					Cloud401TryFlag = false;
					cloudGetDevAccTask = new CloudGetDevAccTask();
					PelmetraLib.executeAsyncTask(cloudGetDevAccTask, 0);
					return;
				} else if (nResult == -9) {
					showDownloadFailed(R.string.noAuthority);
				} else {
					showDownloadFailed(R.string.downFail);
				}
			}
		} catch (Exception e) {
			// Any exception, including a non-numeric port from parseInt, becomes an error toast
			// instead of crashing.
			PelmetraLib.showToast(mContext, "ERROR! "+e.toString());
		}
		LOG(LL.V, "---> StartPBLib() End!!!");
		parent.PbLibConnecting = false;
	}


	private CloudGetDevAccTask cloudGetDevAccTask;

	/**
	 * Stops the attempt in place: loading hidden, playback paused, alert shown, a no-picture
	 * placeholder drawn, and the replay button offered.
	 */
	private void showDownloadFailed(int resId) {
		hideLoading();
		PB_Pause();
		PelmetraLib.showAlarmDialog(mContext, R.string.alert, resId);
		ivPlaybackView.setImageResource(R.drawable.pictures_no);
		ivPlaybackView.setScaleType(ScaleType.CENTER);
		ivReplay.setVisibility(View.VISIBLE);
	}

	/**
	 * Configures the library's thumbnail generator when the thumbnail folder is ready: 160×120
	 * images written to the hidden .thumbnail folder with tag "GT", which _SetThumbnail later
	 * parses out of the names.
	 */
	private void GetThumbnail() {
		try {
			if (PelmetraLib.PrepareThumbnailFolder(parent))
			{
				mPBLib.GTEnable=1;
				mPBLib.OutFilePath = SDCardDir+"/HomeSysVideo/.thumbnail";
				mPBLib.Interval=1;  
				mPBLib.Width=160;
				mPBLib.Height=120;
				mPBLib.KeepAspectRatio=0;
				mPBLib.FileTag="GT";
	
				// File mode uses sub-channel 0xFFFF and empty start and end times. Download mode
				// uses the saved channel and the requested window.
				if (IsFilePlayback) {
					mPBLib.AVCFile = FilePlaybackPath;
					mPBLib.wTargetSubChannel = 0xFFFF;
					mPBLib.StartTime = "";
					mPBLib.EndTime = "";
				} else {
					mPBLib.AVCFile = DownloadFilename;
					mPBLib.wTargetSubChannel = mPBLib.bChannel;
					mPBLib.StartTime = StartTime;
					mPBLib.EndTime = EndTime;
				}
	
				// Only file playback starts generation here; a download sets the fields and makes
				// no request.
				if (IsFilePlayback) {
					int _ret = mPBLib.AVCPB_GetThumbnail();
					LOG(LL.V, "AVCPB_GetThumbnail() return => "+_ret);
				}
	
			}
		} catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	private void LoadingAnimShow() {
		
		OnLoadingFlag = true;
		
		// Multi-Mode OEM logo
		if (liveOO.IsOEM_LOGO && OemBitmap==null) {
		    // The logo is loaded once per session. A missing file clears IsOEM_LOGO so the check
		    // is not repeated.
		    File file = new File(SDCardDir+"/HomeSysVideo/"+PlaybackHd.SelectedIndex+"/.logo/"+"logo.png");
		    if(file.exists()) {
		    	OemBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		    	ivLoadingAnim.setImageBitmap(OemBitmap);
		    } else {
		    	liveOO.IsOEM_LOGO = false;
		    }
		}
		
		LOG(LL.V, "xxx LoadingAnimShow() firstDrawFlag = "+firstDrawFlag);
		// about loading
		LOG(LL.V, "LoadingAnimShow()... VISIBLE!");
		ivLoadingAnim.setVisibility(View.VISIBLE);

		// Clears the previous frame so the loading animation is not drawn over stale video.
		ivPlaybackView.setImageBitmap(null);
	}


	private void WavePbViewAnimation() {
		LOG(LL.V, "WavePbViewAnimation()...");
		Animation WaveAnim = AnimationUtils.loadAnimation(mContext, R.anim.hd_chpanel_wave_small);
		ivPlaybackView.startAnimation(WaveAnim);
	}


	// Hide loading animation
	private void hideLoading() {
		// May run from showErrToastHandler before the views are looked up, hence the null check.
		if (ivLoadingAnim != null)
			ivLoadingAnim.setVisibility(View.GONE);
		OnLoadingFlag = false;
	}


	/**
	 * Toggles sound with an AV control code: 0x02 when sound is on (turning it off) and 0x03 when
	 * it is off. The file or download variant of the call is chosen to match the source, and the
	 * header icon is updated.
	 */
	private void PB_AudioSwitch() {
    	if (Inited && mPBLib != null) {
    		if (AudioOn) {
        		if (IsFilePlayback)
        			nRet = mPBLib.AVCPB_AVControl(Channel, 0x02, 0, 0);
        		else
        			nRet = mPBLib.AVCPB_DL_AVControl(Channel, 0x02, 0, 0);
        		LOG(LL.V, "Audio Off, AVCPB_DL_AVControl() return "+nRet);
        		AudioOn = false;
        		ivPBAudio.setImageResource(R.drawable.header_audio_off);
    		} else {
            	if (IsFilePlayback)
            		nRet = mPBLib.AVCPB_AVControl(Channel, 0x03, 0, 0);
            	else
            		nRet = mPBLib.AVCPB_DL_AVControl(Channel, 0x03, 0, 0);
            	LOG(LL.V, "Audio On, AVCPB_DL_AVControl() return "+nRet);
            	AudioOn = true;
            	ivPBAudio.setImageResource(R.drawable.header_audio_on);
    		}
    	}
	}

	
	/**
	 * Pauses through the file or download control call, then shows the play button so the user can
	 * resume.
	 */
	private void PB_Pause() {
		if (Inited && mPBLib != null) {
			if (IsFilePlayback)
				nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PAUSE, mPBLib.AVCPB_PLAYDIRECTION_NULL, mPBLib.AVCPB_PLAYSPEED_NULL);
			else
				nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PAUSE, mPBLib.AVCPB_PLAYDIRECTION_NULL, mPBLib.AVCPB_PLAYSPEED_NULL);

			IsPaused = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_pause);
			showPlayIcon(true);
		}
	}


	/**
	 * Only marks the state and makes no library call. The message codes for the end of forward and
	 * rewind playback use it, and the next PB_Play restarts from the beginning.
	 */
	private void PB_Stop() {
		if (Inited && mPBLib != null) {
			IsPaused = true;
			IsStop = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_stop);
			showPlayIcon(true);
		}
	}


	private void PB_Play(boolean fromStop) {
		if (Inited && mPBLib != null) {
			// After a stop, a user play first seeks to position 0 so playback restarts from the
			// beginning. setSeekTime passes fromStop = true so its exact seek is kept.
			if (IsStop && !fromStop)
			{
				if (IsFilePlayback)
					nRet = mPBLib.AVCPB_ExtraControl(Channel, mPBLib.AVCPB_EXC_SLIDER, 0);
				else
					nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, mPBLib.AVCPB_EXC_SLIDER, 0);
			}

			if (IsFilePlayback)
				nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NORMAL_TIMES);
			else
				nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NORMAL_TIMES);

			PlaySpeed = 0;
			IsPaused = false;
			IsRewind = false;
			IsStop = false;
			ivPbStatus.setImageResource(R.drawable.pbv_status_play);
			showPlayIcon(false);
			PlayDirection = 0xFF;
		}
	}


	/**
	 * While paused, a tap steps one frame forward. Otherwise it cycles the forward speed: from
	 * normal play, taps go 1, 2, 3, 4 (fast, 4x, 8x, 16x icons), then wrap to 1. Switching from
	 * rewind starts at 1, and a stopped session keeps its previous speed.
	 */
	private void PB_Fast() {
		if (Inited && mPBLib != null) {
			LongClickFlag = false;

			if (IsPaused && !IsStop) {
				if (IsFilePlayback) {
					nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
				} else {
					nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
				}
			} else {
				if (!IsRewind) {
					// Not incremented when stopped, so a seek while stopped resumes at the same
					// fast speed.
					if (!IsStop) PlaySpeed++;
					if (PlaySpeed > 4) PlaySpeed = 1;
				} else {
					PlaySpeed = 1;
				}
				
				LOG(LL.V, "PB_Fast => PlaySpeed = "+PlaySpeed);

				if (IsFilePlayback)
					nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, PlaySpeed);
				else
					nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, PlaySpeed);

				switch (PlaySpeed) {
					case 0:
						ivPbStatus.setImageResource(R.drawable.pbv_status_play);
						break;
						
					case 1:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast);
						break;
						
					case 2:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast_4x);
						break;
						
					case 3:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast_8x);
						break;
						
					case 4:
						ivPbStatus.setImageResource(R.drawable.pbv_status_fast_16x);
						break;
				}

				IsPaused = false;
				IsStop = false;
			}

			showPlayIcon(true);
			IsRewind = false;
			PlayDirection = 0;
		}
	}


	/**
	 * Same cycle for rewind, but it starts and wraps at 0. From forward play, taps go 0, 1, 2, 3,
	 * 4 (rewind, 2x, 4x, 8x, 16x icons), then 0 again. While paused, a tap steps one frame back.
	 */
	private void PB_Rewind() {
		if (Inited && mPBLib != null) {
			LongClickFlag = false;
			if (IsPaused && !IsStop) {
				if (IsFilePlayback)
					nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
				else
					nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
			} else {
				if (IsRewind) {
					if (!IsStop) PlaySpeed++;
					if (PlaySpeed > 4) PlaySpeed = 0; //reset
				} else {
					PlaySpeed = 0; //reset
				}

				LOG(LL.V, "IsRewind => PlaySpeed = "+PlaySpeed);
				
				if (IsFilePlayback)
					nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_REWIND, PlaySpeed);
				else
					nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_REWIND, PlaySpeed);
				
				switch (PlaySpeed) {
					case 0:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind);
						break;
						
					case 1:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_2x);
						break;
						
					case 2:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_4x);
						break;
						
					case 3:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_8x);
						break;
						
					case 4:
						ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_16x);
						break;
				}

				IsPaused = false;
				IsStop = false;
			}

			showPlayIcon(true);
			IsRewind = true;
			PlayDirection = 1;
		}
	}


	/**
	 * Long-press while paused steps forward every 300 ms on a background thread. onLongClick
	 * returns false, so Android also delivers a click on release, and that click runs PB_Fast,
	 * which clears LongClickFlag and ends the loop.
	 */
	private void PB_Fast_Long() {
		if (Inited && mPBLib != null) {
			if (IsPaused && !IsStop) {
				LongClickFlag = true;
				new Thread(new Runnable()  {
					@Override
					public void run()  {
						try  {
							while (LongClickFlag) {
								if (IsFilePlayback)
									nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
								else
									nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
								Thread.sleep(300); // The period for moving
							} 
						} catch (Exception e) { 
						}
					}
				}).start();
			}
		}
	}


	/**
	 * Backward twin of PB_Fast_Long. The release click runs PB_Rewind, which clears LongClickFlag.
	 */
	private void PB_Rewind_Long() {
		if (Inited && mPBLib != null) {
			if (IsPaused && !IsStop) {
				LongClickFlag = true;
				new Thread(new Runnable()  {
					@Override
					public void run()  {
						try  {
							while (LongClickFlag) {
								if (IsFilePlayback)
									nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
								else
									nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
								Thread.sleep(300); // The period for moving
							} 
						} catch (Exception e) { 
						}
					}
				}).start();
			}
		}
	}


    /**
     * Starts the MP4 cut for the edit range chosen in mDownBase. Completion arrives later through
     * _CutterEnd (code 1003) or _CutterFail (code 103), so a result of 1 here only means the
     * cutter started.
     */
    private void PB_SetToMp4Export() {
        int pass = -1;
        PlaybackTVideoFile f = mDownBase.getEditTime();

        int seconds = f.seconds;
        Log.v(TAG, "seconds = "+seconds);
        // An empty or reversed range (0 seconds or less) stops here before the progress dialog
        // opens.
        if (seconds <= 0) {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
            return;
        }
        
        String dateFromTs = mDownBase.date2timeStr(f.startTime.getTime());
        String dateToTs = mDownBase.date2timeStr(f.endTime.getTime());

        showTranscoding();

        String FilePath = IsFilePlayback ? FilePlaybackPath : DownloadFilename;
    	// A null output path means no MP4 target could be prepared; it is reported as a transcode
    	// failure.
    	String subFile = PelmetraLib.GetMp4File(parent, FilePath);
    	
    	if (subFile == null)
    		pass = 0;
		else {
            // The library takes times with spaces as separators: if date2timeStr returns
            // "yyyy/MM/dd HH:mm:ss", this gives "yyyy MM dd HH mm ss".
            dateFromTs = dateFromTs.replace("/", " ").replace(":", " ");
            dateToTs = dateToTs.replace("/", " ").replace(":", " ");
        	mPBLib.AVCFile = FilePath;
        	mPBLib.OutFile = subFile;
        	mPBLib.wTargetSubChannel = IsFilePlayback ? 0xFFFF : mPBLib.bChannel;
        	mPBLib.StartTime = dateFromTs;
        	mPBLib.EndTime = dateToTs;
    		// Disk guards passed to the cutter: at least 50 MB free, and no output file over 50
    		// MB.
    		mPBLib.MinDiskRemainMB = 50;
    		mPBLib.MaxSingleFileMB = 50;
        	pass = mPBLib.AVCPB_VideoCutter();
		}

        if (pass != 1) { // 失敗
            hideTranscoding();
            PelmetraLib.showToast(mContext, R.string.transcodeFail);
        }
    }


    private void ExportMp4ToMedia() {
        boolean result = PelmetraLib.SaveExportMp4ToMedia(mContext); // Save to Media
        int id = result ? R.string.save2mediaOk : R.string.saveDeviceFail;
        PelmetraLib.showAlarmDialog(mContext, R.string.backup, id);
    }

    
	/**
	 * Copies the exported MP4 to device storage. On success the %SDCard% placeholder in the
	 * message is replaced with the storage root.
	 */
	private void ExportMp4ToDevice() {
		boolean pass; // Save to Device
		pass = PelmetraLib.SaveExportMp4ToDevice(parent); 
		
		if (pass) {
			String resultStr = mContext.getString(R.string.saveDeviceOk);
			resultStr = PelmetraLib.ReplaceString(resultStr, "%SDCard%", SDCardDir);
			PelmetraLib.showAlarmDialog(mContext, mContext.getString(R.string.backup), resultStr);
		} else {
			PelmetraLib.showAlarmDialog(mContext, R.string.backup, R.string.saveDeviceFail);
		}
	}

	
    private void ExportMp4ToEmail() {
		Intent i = PelmetraLib.GetSendEmailIntentSendMultiple(parent, StartTime);
		if (i == null) {
			return;
		} else {
			parent.startActivity(Intent.createChooser(i, mContext.getString(R.string.Email))); // SendEmail
		}
	}

    
	/**
	 * A null share intent is reported through the cutter-failure path, which hides the dialog and
	 * toasts. Otherwise the chooser opens with request code 3003.
	 */
	private void ExportMp4ToOtherApp() {
		Intent i = PelmetraLib.GetExportIntentSendMultiple(parent);
		if (i == null) {
			_CutterFail(mContext.getString(R.string.transcodeFail));
		} else {
			hideTranscoding();
			parent.startActivityForResult(Intent.createChooser(i, mContext.getString(R.string.export)), 3003); // ExportOther
		}
	}


	// Download End
	private void PB_DownloadEnd() {
		ivDownPercentProgress.setVisibility(View.GONE);
		tvDownPercent.setText(" ");
		tvDownPercent.setBackgroundResource(R.drawable.pb_down_percent_100);

		if (rlPbController.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.pb_download_ok);
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					hideDownloadPercentIcon();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			tvDownPercent.startAnimation(ani);
		} else {
			tvDownPercent.setVisibility(View.GONE);
			if (IsH264)
				ivEvEnableBtn.setVisibility(View.VISIBLE);
		}
	}


	private void hideDownloadPercentIcon() {
		Animation aniHide = AnimationUtils.loadAnimation(mContext, R.anim.pb_download_ok_hide);
		// The hide animation waits 3000 ms after the "done" animation before it starts.
		aniHide.setStartOffset(3000);
		aniHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				tvDownPercent.setVisibility(View.GONE);
				if (IsH264) {
					ivEvEnableBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		tvDownPercent.startAnimation(aniHide);
	}


	/**
	 * true shows the play button (paused, stopped or fast modes) and false shows pause. The replay
	 * button is hidden only when normal play resumes.
	 */
	private void showPlayIcon(boolean isOn) {
		if (isOn) {
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		} else {
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
			ivReplay.setVisibility(View.GONE);
		}
	}


	/*----------------------------------------------------- Timer Bar Panel --------------------------------------------------*/

	private void HideLandPan(boolean isForce) {
		final boolean isForceFinal = isForce;
		if (!portrait_mode)	{
			if (canPbControllerAnimation) {
				imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
				Log.d(TAG,"imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
				if (rlPbController.isShown()) {
					canPbControllerAnimation = false;
					if (isForceFinal) { // hide player status
						llPlaybackStatus.setVisibility(View.GONE);
						if (mDownBase.isEditVideo)
						    tvEditVideoRange.setVisibility(View.GONE);
					}
					HideLandPanWithAnimation(200);
				}
			} else {
				Message msg = new Message();
				msg.what = FADE_OUT;
				msg.obj = isForceFinal;
				poHandler.sendMessageDelayed(msg, 300);
			}
		} else {
			llPlaybackStatus.setVisibility(View.GONE);
			rlPbController.setVisibility(View.GONE);
		}
	}


	/**
	 * Each request gets a new generation number, so poHandler skips any older SHOW_PAN still
	 * queued.
	 */
	private void ShowLandPan() {		
		Message msg = new Message();
		msg.what = SHOW_PAN;
		msg.arg1 = ++tmpShowPan;
		Log.d(TAG,"000 ShowLandPan() -> tmpShowPan="+tmpShowPan);
		poHandler.sendMessage(msg);
		Log.d(TAG,"111 ShowLandPan() -> tmpShowPan="+tmpShowPan);
	}


	private void ShowLandPanWithAnimation(int nDelay) {
		if (!rlPbController.isShown()) {
			// The slide animation is used only when bDVRLoadPercent is at least 2; otherwise the
			// controller appears at once. Either way the busy flag is released.
			if (Inited && (mPBLib!=null) && mPBLib.bDVRLoadPercent >= 2) {
				new SlideInUnderneathAnimation(rlPbController)
					.setDuration(nDelay)	
					.setDirection(4)
					.setListener(new AnimationListener() {
					@Override
						public void onAnimationEnd(com.pelmetra.Animation.Animation arg0) {
							rlPbController.setVisibility(View.VISIBLE);
							canPbControllerAnimation = true;
						}
					})
					.animate();
			} else {
				rlPbController.setVisibility(View.VISIBLE);
				canPbControllerAnimation = true;
			}
		}
	}


	private void HideLandPanWithAnimation(int nDelay) {
		if (rlPbController.isShown()) {
			if (Inited && (mPBLib!=null) && mPBLib.bDVRLoadPercent >= 2) {
				new SlideOutUnderneathAnimation(rlPbController)
					.setDuration(nDelay)	
					.setDirection(4)
					.setListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(com.pelmetra.Animation.Animation arg0) {
							rlPbController.setVisibility(View.GONE);
							canPbControllerAnimation = true;
						}
					})
					.animate();
			} else {
				rlPbController.setVisibility(View.GONE);
				canPbControllerAnimation = true;
			}
		}
	}
	

	/*---------------------------------------Callback from JNI---------------------------------------*/
	// update Playback Time
	public void _UpdateTextView(String sStr) {
		// Called with the current play time; m_handler code 888 shows it and scrolls the timeline.
		m_realPlayTime = sStr;
		m_handler.sendEmptyMessage(888);
	}


	// Update download percent
	public void _UpdateDownloadPercent(int percent) {
		LOG(LL.W, ">>> _UpdateDownloadPercent("+percent+")");
		// Repeated values are ignored. A first report that jumps from 0 by more than 10 is
		// dropped: 0 then 15 is ignored, 0 then 8 is accepted, and 8 then 40 is accepted.
		if (m_DownloadPercent != percent) {
			if (m_DownloadPercent == 0 && percent - m_DownloadPercent > 10) { // 從0起跳超過10則略過
				return;
			}
			m_DownloadPercent = percent;
			m_handler.sendEmptyMessage(893);
		}
	}


	// Update timer bar
	public void _UpdateTimerBar(int s, int e) {
		if (IsFilePlayback) {
			// A local file has no known end, so each report moves EndTime to the reported end
			// second.
			EndTime = PelmetraLib.getTimeFrom1970Secs(""+e); // Playback from file, punch end time.
		}
		LOG(LL.D, ">>> _UpdateTimerBar("+s+", "+e+")");
		// arg1 and arg2 carry the start and end seconds to code 892, which extends the recorded
		// range on the timeline.
		Message msg = new Message();
    	msg.what = 892;
    	msg.arg1 = s;
    	msg.arg2 = e;
		m_handler.sendMessage(msg);
	}


	// update image
    public void _UpdateImage(Bitmap bmp) {
    	if (mPBLib == null)
    		return;
    	
		// A sub-channel of 0 accepts every frame. Otherwise frames from a sub-channel other than
		// the selected one are discarded.
		if (mPBLib.bSubChannel != 0 && VideoChannel != mPBLib.bSubChannel) {
			LOG(LL.W, "VideoChannel="+VideoChannel+", bSubChannel="+(int)mPBLib.bSubChannel+" so pass!!!");
			return;
		}

    	m_bmp = bmp;
    	m_handler.sendEmptyMessage(890);
    }
    

    // Resize image initial size of video view
    public void _UpdateInitImageSize() {
    	m_handler.sendEmptyMessage(895);
    }


    // Play Audio
    public void _UpdateAudio(int sz, ByteBuffer buf) {
    	try {
			if (!PlayAudioFlag) {
		    	mLiveAudio = new LiveAudio();
		    	if (!mLiveAudio.init(mPBLib.nAudioSamplesPerSec, mPBLib.wAudioBitsPerSample)) {
		    		PelmetraLib.showToast(mContext, "Initial Audio failed!");
		    		finish();
		    		throw new Exception("");
		    	}
		    	PlayAudioFlag = true;
			}

			// queue audio data
			synchronized (AudioData) {
				// duplicate() gives an independent read position, so copying sz bytes leaves the
				// library's own buffer position unchanged.
				AudioByteBuf = buf.duplicate();
				AudioData[audio_add_index] = new byte[sz];
				AudioByteBuf.get(AudioData[audio_add_index], 0, sz);
				// The index wraps 0, 1, 2, 0. If the producer laps the consumer, a slot not yet
				// played is overwritten.
				audio_add_index = (audio_add_index+1) % AUDIO_QUEUE_SIZE;
			}

			Message msg = new Message();
			msg.what = sz;
			handlerPBAudio.sendMessage(msg);
			
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }


    // Playing Finished
    public void _PlayForwardEnd() {
    	// Codes used by the end-of-playback callbacks: 1 marks a stop and offers replay at the end
    	// of forward play, 2 marks a stop at the end of rewind.
    	m_handler.sendEmptyMessage(1);
    }


    // Show Audio Switch Button
    public void _CanShowAudio() {
    	m_handler.sendEmptyMessage(1002);
    }


    // Show user no any record data in this time.
    public void _ErrNoRecordData() {
    	// Codes 101 and 102 report no recordings in the window and not enough disk space.
    	m_handler.sendEmptyMessage(101);
    }


    // not enough HDD space
    public void _ErrNoHddSize() {
    	m_handler.sendEmptyMessage(102);
    }


    public void _PlayRewindEnd() {
    	m_handler.sendEmptyMessage(2);
    }


    public void _PlayDownloadEnd() {
    	// Code 1001 turns the progress ring into the completed badge.
    	m_handler.sendEmptyMessage(1001);
    }


    // update Transcode Percent
    public void _UpdateCutterPercent(int percent) {
    	// Code 894 moves the transcoding dialog's progress bar to this percentage.
    	m_Transcode = percent;
    	m_handler.sendEmptyMessage(894);
    }


    public void _CutterEnd() {
    	m_handler.sendEmptyMessage(1003);
    }


    public void _CutterFail(String s) {
    	// Code 103 closes the transcoding dialog and toasts this message.
    	s_TranscodeErr = s;
    	m_handler.sendEmptyMessage(103);
    }


	/*---------------------------------------Other Functions---------------------------------------*/
	public void _UpdatePlayMode(){
	}


    // Check path of HomeSysVideo/backup/ of SDCard
    private int chkEagleEyesBackupDir(String temp) {
    	String PATH = "";
    	int FileNum = 0;

    	String state = Environment.getExternalStorageState();
    	// Only MEDIA_REMOVED is rejected; other storage states continue.
    	if (state.equals(Environment.MEDIA_REMOVED)) {
    		PelmetraLib.showToast(mContext, "No SD-Card.");
    		return (-1);
    	}
    	
    	File checkDirExist = new File(SDCardDir+"/HomeSysVideo");
    	if (!checkDirExist.exists())
    		checkDirExist.mkdir();

    	if (liveOO.IsCloud)
    		checkDirExist = new File(SDCardDir+"/HomeSysVideo/"+liveOO.co.uuid);
    	else
    		checkDirExist = new File(SDCardDir+"/HomeSysVideo/"+PlaybackHd.SelectedIndex);
    	
    	if (!checkDirExist.exists())
    		checkDirExist.mkdir();

    	if (liveOO.IsCloud)
    		checkDirExist = new File(SDCardDir+"/HomeSysVideo/"+liveOO.co.uuid+"/backup");
    	else
    		checkDirExist = new File(SDCardDir+"/HomeSysVideo/"+PlaybackHd.SelectedIndex+"/backup");

    	if (!checkDirExist.exists())
    		checkDirExist.mkdir();

    	PATH = temp+"_"+VideoChannel+"_";

    	String[] Files = checkDirExist.list();
    	// Sorted so matching sequence numbers are met in name order; the counter advances only
    	// when the next expected number is found.
    	Arrays.sort(Files);

    	for (int i=0; i<Files.length; i++) {
    		String str = Files[i].substring(Files[i].length()-4, Files[i].length());
    		if (str.equals(".avc") && Files[i].indexOf(PATH)!=-1) {
    			str = Files[i].replace(PATH, "").replace(".avc", "");
    		
    			try {
		    		int f = Integer.parseInt(str);
		    		if (FileNum == f) {	
		    			FileNum++;
		    		}
    			} catch (Exception e) {
    				// A matching name whose sequence part is not a number, met before any match
    				// has counted, makes the result -1, which StartPBLib treats as a storage
    				// failure.
    				if (FileNum == 0) FileNum = -1;
    				LOG(LL.E, "chkEagleEyesBackupDir e="+e.toString());
    			}
    		}
    	}

    	return (FileNum);
    }


    /**
     * Returns eDay minus sDay in whole seconds, both in "yyyy/MM/dd HH:mm:ss". For example,
     * "…10:00:04" and "…10:00:05" give 1. A parse failure gives 0.
     */
    private long getSecondDiff(String sDay, String eDay) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		try {
		    Date date1 = formatter.parse(sDay);
		    Date date2 = formatter.parse(eDay);
			return (date2.getTime()-date1.getTime())/1000;
		} catch (Exception e) {
			LOG(LL.E, e.toString()+", sDay="+sDay+", eDay="+eDay);
			e.printStackTrace();
			return 0;
		}
    }    


	/**
	 * The dialog is created once and reused; it stays null if NewTransProgressDialog returns null.
	 */
	private void showTranscoding() {
		if (transcodingDialog == null) {
			transcodingDialog = PelmetraLib.NewTransProgressDialog(mContext, mContext.getString(R.string.transcoding)+"...");
		}
		if (transcodingDialog != null)
			transcodingDialog.show();
	}
	

	private void hideTranscoding() {
		if (transcodingDialog != null)
			transcodingDialog.dismiss();
	}


	// Destroy Play-back code 
	private void PBDestroy() {
		try {

			LOG("PBDestroy()  Inited="+Inited);

			LOG(LL.V, "Destroy....");
			if (Inited && mPBLib != null) {
	    		LOG("go stop()  Channel="+Channel);

	    		if (IsFilePlayback)
	    			mPBLib.AVCPB_Stop(Channel);

				mPBLib.AVCPB_Remove();
				mPBLib.PB_Deinit();
			}

			LongClickFlag = false;
			Inited = false;
			mPBLib = null;
	
			firstDrawFlag = true;
			PlayAudioFlag = false;
			if (mLiveAudio!=null) {
				mLiveAudio.release();
				LOG(LL.V, "mLiveAudio.release();");
			}
			AudioOn = false;
			AudioByteBuf = null;

	    	m_bmp = null;

		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "PBDestroy()", e);
		}
	}

	
	/**
	 * Forwarded to the library only when it exists.
	 */
	public void SetPassAll(boolean pass){
		if(mPBLib != null)
			mPBLib.SetPassAll(pass);
	}


	// 手機顯示方向改變時
	public void onConfigurationChanged(Configuration newConfig) {
		getScreenOrientation();
	}


	/**
	 * Applies the current orientation. It measures the panel again after 500 ms so layout can
	 * settle, toggles edit mode through SetEditVideoEn if it is on, switches the header and
	 * controller views, and rescales the frame.
	 */
	private void getScreenOrientation() {
		Configuration cfg = mContext.getResources().getConfiguration();
		int orientation = cfg.orientation;
		
		if (mDownBase.isEditVideo) {
			SetEditVideoEn();
		}
		
		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
		
		// Portrait shows the header and status rows, forces fit-scale back on (setSwitchScale
		// flips a false flag to true), and shows the controller. Landscape hides the header and
		// shows the arrow that toggles the controller.
		portrait_mode = (orientation == Configuration.ORIENTATION_PORTRAIT);
		if (portrait_mode) {
			LOG(LL.V, "Changed to PORTRAIT");
			
			ivSwitchScale.setVisibility(View.GONE);

			llPlaybackHeader.setVisibility(View.VISIBLE);
			llPlaybackStatus.setVisibility(View.VISIBLE);
			if (mRelativeLayout !=null) {
				mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg);
			}

			if (!LandScaleFitFlag)	setSwitchScale();
			
			ShowLandPan();
			rlControllerSwitchContainer.setVisibility(View.GONE);
		} else {
			LOG(LL.V, "Changed to LANDSCAPE");
			
			ivSwitchScale.setVisibility(View.VISIBLE);

			llPlaybackHeader.setVisibility(View.GONE);
			if (mRelativeLayout != null)
			{
				mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg_trans);
			}
			rlControllerSwitchContainer.setVisibility(View.VISIBLE);
		}
		
		updateBorder();
		checkZoom(false);
	}


	/**
	 * Heights are read in posted runnables so they are measured after layout. The controller
	 * height arrives last and reapplies the border margins.
	 */
	private void detectHeight() {
		try {
			llPlaybackHeader.post(new Runnable() {
			    @Override
			    public void run() {
			    	H_HeaderBar = llPlaybackHeader.getHeight();
			    }
			});		

			llPlaybackStatus.post(new Runnable() {
			    @Override
			    public void run() {
			    	H_StatusBar = llPlaybackStatus.getHeight();
			    }
			});		

			llPbControllerContainer.post(new Runnable() {
			    @Override
			    public void run() {
			    	H_ScalePanel = llPbControllerContainer.getHeight();
			    	updateBorder();
			    }
			});			
		} catch (Exception e) {
			Log.e("BBB","E="+e.toString());
			e.printStackTrace();
		}
	}


	private void updateBorder() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ivMyViewBorder.getLayoutParams();
        if (portrait_mode) {
        	// In portrait the border sits between the bars: with a 48 px header, a 30 px status
        	// row and a 120 px controller, the margins are 78 px on top and 120 px at the bottom.
        	// Landscape uses no margins.
        	lp.setMargins(0, H_HeaderBar+H_StatusBar, 0, H_ScalePanel);
        } else {
        	lp.setMargins(0, 0, 0, 0);
        }
        ivMyViewBorder.setLayoutParams(lp);
	}


	private void setSwitchScale() {
		// Flips fit-scale and applies it: true uses the MATRIX transform rebuilt by checkZoom,
		// false uses FIT_CENTER. The button icon shows the new mode.
		LandScaleFitFlag = !LandScaleFitFlag; // Warning! change Scale state
		ivPlaybackView.setScaleType(LandScaleFitFlag ? ScaleType.MATRIX : ScaleType.FIT_CENTER);
		checkZoom(false); // LandScaleFitFlag
		ivSwitchScale.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on : R.drawable.pb_scale_full);
	}


	/**
	 * Builds the 36-cell channel picker. sKey is raised first so snapshots still loading for an
	 * earlier dialog are ignored. The current channel is copied to tmpVideoChannel, and only OK
	 * applies the selection.
	 */
	private void showChPreviewDialog() {
		LayoutInflater factory = LayoutInflater.from(mContext);
		dialogView = factory.inflate(R.layout.multi_dev_select_ch_hd, null);

		sKey++;
		updateSelChView();

		tmpVideoChannel = VideoChannel;
		selDeviceDialog = PelmetraLib.NewAlertDialogBuilder(mContext)
		    .setTitle(R.string.channel)
		    .setView(dialogView)
		    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }
		    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {

		        	changeChannel();
		        }
		    }).create();
		selDeviceDialog.show();
	}


	/**
	 * Restarts only when the channel actually changed.
	 */
	private void changeChannel() {
		if (VideoChannel != tmpVideoChannel) {
			VideoChannel = tmpVideoChannel;
			RePlay();
		}
	}


	/**
	 * Restarts the session on the current channel in this order: labels, library teardown, loading
	 * view, a fresh progress ring for downloads, an empty timeline, then StartPBLib after 500 ms.
	 * The next frame reapplies the scale type.
	 */
	private void RePlay() {
		ivReplay.setVisibility(View.GONE);
		tvPlaybackCH.setText(getChTitle(false,VideoChannel));
		tvChannelTitle.setText(getChTitle(true,VideoChannel));
		PBDestroy();
		LoadingAnimShow();
		if (!IsFilePlayback)
			newDownPercent();
		mDownBase.clearTimeLineData();
		StartPBLibHandler.sendEmptyMessageDelayed(0, 500);
		updateViewScaleType = true;
	}


	/**
	 * Chooses the neighbouring channel with wrap-around. With 4 channels, next from 4 goes to 1
	 * and previous from 1 goes to 4. In portrait the video slides out by its own width over 800 ms
	 * before switching, leftward for next; landscape switches at once.
	 */
	private void moveChannel(boolean isNext) {
		
		if (liveOO.VideoChNum <= 1)
			return;
		
		IsAnimating = true;

		int tmpCh = isNext ? VideoChannel+1 : VideoChannel-1;
		tmpCh = (tmpCh>liveOO.VideoChNum) ? 1 : tmpCh;
		tmpCh = (tmpCh<1) ? liveOO.VideoChNum : tmpCh;
		tmpVideoChannel = tmpCh;
		
		int pbSizeA = ivPlaybackView.getWidth();

		int start, to;
		pbSizeA = isNext ? -pbSizeA : pbSizeA;
		if (portrait_mode) { // Animation, just for portrait mode
	        start = 0; to = pbSizeA;
			Animation animation = new TranslateAnimation(start,to, 0,0); //translate
	        animation.setDuration(800);
	        animation.setRepeatCount(0);

	        animation.setAnimationListener(new Animation.AnimationListener() {
	            public void onAnimationStart(Animation arg0) {
	            }
	 
	            public void onAnimationRepeat(Animation arg0) {
	            }
	 
	            public void onAnimationEnd(Animation arg0) {
	            	IsAnimating = false;

			        changeChannel();
		        }
	        });
	        ivPlaybackView.setAnimation(animation);
	        animation.startNow();
		} else {
			IsAnimating = false;
			changeChannel();
		}
	}


	/**
	 * Fills the picker cells for channels 1 to nCh with titles. Snapshot loading is staggered by 2
	 * s per channel (channel 1 after 2 s, channel 8 after 16 s) and tagged with the current sKey,
	 * and the active channel is ticked. Channel numbers above 36 map to id 0 and find no view.
	 */
	private void updateSelChView() {
		int resId, reqId; 
		int nCh = liveOO.VideoChNum;

		for (int i = 1; i <= nCh; i++) {		
			switch (i) {
				case 1:
					resId = R.id.tvDev01; reqId = R.id.ivDev01;
					break;
				case 2:
					resId = R.id.tvDev02; reqId = R.id.ivDev02;
					break;
				case 3:
					resId = R.id.tvDev03; reqId = R.id.ivDev03;
					break;
				case 4:
					resId = R.id.tvDev04; reqId = R.id.ivDev04;
					break;
				case 5:
					resId = R.id.tvDev05; reqId = R.id.ivDev05;
					break;
				case 6:
					resId = R.id.tvDev06; reqId = R.id.ivDev06;
					break;
				case 7:
					resId = R.id.tvDev07; reqId = R.id.ivDev07;
					break;
				case 8:
					resId = R.id.tvDev08; reqId = R.id.ivDev08;
					break;
				case 9:
					resId = R.id.tvDev09; reqId = R.id.ivDev09;
					break;
				case 10:
					resId = R.id.tvDev10; reqId = R.id.ivDev10;
					break;
				case 11:
					resId = R.id.tvDev11; reqId = R.id.ivDev11;
					break;
				case 12:
					resId = R.id.tvDev12; reqId = R.id.ivDev12;
					break;
				case 13:
					resId = R.id.tvDev13; reqId = R.id.ivDev13;
					break;
				case 14:
					resId = R.id.tvDev14; reqId = R.id.ivDev14;
					break;
				case 15:
					resId = R.id.tvDev15; reqId = R.id.ivDev15;
					break;
				case 16:
					resId = R.id.tvDev16; reqId = R.id.ivDev16;
					break;
				case 17:
					resId = R.id.tvDev17; reqId = R.id.ivDev17;
					break;
				case 18:
					resId = R.id.tvDev18; reqId = R.id.ivDev18;
					break;
				case 19:
					resId = R.id.tvDev19; reqId = R.id.ivDev19;
					break;
				case 20:
					resId = R.id.tvDev20; reqId = R.id.ivDev20;
					break;
				case 21:
					resId = R.id.tvDev21; reqId = R.id.ivDev21;
					break;
				case 22:
					resId = R.id.tvDev22; reqId = R.id.ivDev22;
					break;
				case 23:
					resId = R.id.tvDev23; reqId = R.id.ivDev23;
					break;
				case 24:
					resId = R.id.tvDev24; reqId = R.id.ivDev24;
					break;
				case 25:
					resId = R.id.tvDev25; reqId = R.id.ivDev25;
					break;
				case 26:
					resId = R.id.tvDev26; reqId = R.id.ivDev26;
					break;
				case 27:
					resId = R.id.tvDev27; reqId = R.id.ivDev27;
					break;
				case 28:
					resId = R.id.tvDev28; reqId = R.id.ivDev28;
					break;
				case 29:
					resId = R.id.tvDev29; reqId = R.id.ivDev29;
					break;
				case 30:
					resId = R.id.tvDev30; reqId = R.id.ivDev30;
					break;
				case 31:
					resId = R.id.tvDev31; reqId = R.id.ivDev31;
					break;
				case 32:
					resId = R.id.tvDev32; reqId = R.id.ivDev32;
					break;
				case 33:
					resId = R.id.tvDev33; reqId = R.id.ivDev33;
					break;
				case 34:
					resId = R.id.tvDev34; reqId = R.id.ivDev34;
					break;
				case 35:
					resId = R.id.tvDev35; reqId = R.id.ivDev35;
					break;
				case 36:
					resId = R.id.tvDev36; reqId = R.id.ivDev36;
					break;
				default:
					resId = 0; reqId = 0;
					break;
			}

			TextView tv = (TextView) dialogView.findViewById(resId);
			if (tv != null) {
		    	tv.setText(getChTitle(true, i));
		    	Message msg = new Message();
		    	msg.what = i;
		    	msg.arg1 = reqId;
		    	msg.arg2 = sKey;
				// Delayed so snapshot requests do not all start together.
				SnapshotHandler.sendMessageDelayed(msg, i*2000); // 每個頻道間隔2秒載入
		    }
			
			if (VideoChannel == i) {
				showPreviewCheck(i, View.VISIBLE);
			}
		}

		((LinearLayout) dialogView.findViewById(R.id.llRow2)).setVisibility(nCh > 4 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow3)).setVisibility(nCh > 8 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow4)).setVisibility(nCh > 12 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow5)).setVisibility(nCh > 16 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow6)).setVisibility(nCh > 20 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow7)).setVisibility(nCh > 24 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow8)).setVisibility(nCh > 28 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow9)).setVisibility(nCh > 32 ? View.VISIBLE : View.GONE);

		((LinearLayout) dialogView.findViewById(R.id.llDev02)).setVisibility(nCh > 1 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev04)).setVisibility(nCh > 3 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev06)).setVisibility(nCh > 5 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev08)).setVisibility(nCh > 7 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev10)).setVisibility(nCh > 9 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev12)).setVisibility(nCh > 11 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev14)).setVisibility(nCh > 13 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev16)).setVisibility(nCh > 15 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev18)).setVisibility(nCh > 17 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev20)).setVisibility(nCh > 19 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev22)).setVisibility(nCh > 21 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev24)).setVisibility(nCh > 23 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev26)).setVisibility(nCh > 25 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev28)).setVisibility(nCh > 27 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev30)).setVisibility(nCh > 29 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev32)).setVisibility(nCh > 31 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev34)).setVisibility(nCh > 33 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev36)).setVisibility(nCh > 35 ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * Fetches a snapshot only while the picker is open and the request belongs to its current
	 * generation.
	 */
	private Handler SnapshotHandler = new Handler(){
		public void handleMessage(Message msg) {
			int key = msg.arg2;
			if (selDeviceDialog.isShowing() && key==sKey) {
				int ch = msg.what;
				int viewId = msg.arg1;
				getSnapshot(ch, viewId, key);
			}
			super.handleMessage(msg);
		}
	};


	private void getSnapshot(int ch, int vid, int key) {
		try {
			String uri = PelmetraLib.getSnapshotParam(liveOO, ch);
			snaptask = new SnapTask();
			PelmetraLib.executeAsyncTask(snaptask, ""+vid, uri, ""+key);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "getSnapshot("+ch+")", e);
		}
	}


	/**
	 * Parameters are the target view id, the URI query suffix and the generation key.
	 * onPostExecute checks the key again, because the dialog may have been reopened while the
	 * request ran.
	 */
	private class SnapTask extends AsyncTask<String, Integer, byte[]> {
		
		int viewId = 0;
		int key = 0;

		@Override
		protected byte[] doInBackground(String... sUri) {
			String uri;
			byte[] result;
			try {
				viewId = Integer.parseInt(sUri[0], 10);
				uri = "http://"+liveOO.URI+"/cgi-bin/guest/Video.cgi?media=JPEG"+sUri[1];
				key = Integer.parseInt(sUri[2], 10);
				result = PelmetraLib.GetHttpBitmap(uri, liveOO.LoginAuth);
			} catch (Exception e) {
				result = null;
			}
			return result;
		}


		protected void onPostExecute(byte[] result) {
        	try {
        		if (key == sKey) {
        			Bitmap resultBmp = null;
        			// A reply containing "ERROR:" is treated as no image, and the cell shows the
        			// no-picture placeholder.
        			if(result!=null && PelmetraLib.ByteToString(result).indexOf("ERROR:") == -1)
        				resultBmp = BitmapFactory.decodeByteArray(result, 0, result.length);
        			showPreview(viewId, resultBmp);
        		}
			} catch (Exception e) {
				LOG(LL.E, "e="+e.toString());
				e.printStackTrace();
			}
		}
	}
	

	private void showPreview(int viewId, Bitmap resultBmp) {
		try {
			ImageView iv = (ImageView) dialogView.findViewById(viewId);
			if (iv!=null && selDeviceDialog.isShowing()) {
				if (resultBmp != null)
					iv.setImageBitmap(resultBmp);
				else
					iv.setImageResource(R.drawable.pictures_no);
				iv.setScaleType(ScaleType.FIT_XY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Moves the tick and mask to the tapped cell and records it as pending; changeChannel applies
	 * it when OK is pressed.
	 */
	public void clickImage(View v) {
		int newCh = getChByDevImage(v);
		
		showPreviewCheck(newCh, View.VISIBLE);
		if (tmpVideoChannel != newCh) {
			showPreviewCheck(tmpVideoChannel, View.GONE);
			tmpVideoChannel = newCh;
		}
	}


	/**
	 * The first cell and any unrecognised view map to channel 1.
	 */
	private int getChByDevImage(View v) {
		int id = v.getId();
		int nCh = 1;
		switch (id) {
			case R.id.ivDev02: nCh = 2; break;
			case R.id.ivDev03: nCh = 3; break;
			case R.id.ivDev04: nCh = 4; break;
			case R.id.ivDev05: nCh = 5; break;
			case R.id.ivDev06: nCh = 6; break;
			case R.id.ivDev07: nCh = 7; break;
			case R.id.ivDev08: nCh = 8; break;
			case R.id.ivDev09: nCh = 9; break;
			case R.id.ivDev10: nCh = 10; break;
			case R.id.ivDev11: nCh = 11; break;
			case R.id.ivDev12: nCh = 12; break;
			case R.id.ivDev13: nCh = 13; break;
			case R.id.ivDev14: nCh = 14; break;
			case R.id.ivDev15: nCh = 15; break;
			case R.id.ivDev16: nCh = 16; break;
			
			case R.id.ivDev17: nCh = 17; break;
			case R.id.ivDev18: nCh = 18; break;
			case R.id.ivDev19: nCh = 19; break;
			case R.id.ivDev20: nCh = 20; break;
			case R.id.ivDev21: nCh = 21; break;
			case R.id.ivDev22: nCh = 22; break;
			case R.id.ivDev23: nCh = 23; break;
			case R.id.ivDev24: nCh = 24; break;
			
			case R.id.ivDev25: nCh = 25; break;
			case R.id.ivDev26: nCh = 26; break;
			case R.id.ivDev27: nCh = 27; break;
			case R.id.ivDev28: nCh = 28; break;
			case R.id.ivDev29: nCh = 29; break;
			case R.id.ivDev30: nCh = 30; break;
			case R.id.ivDev31: nCh = 31; break;
			case R.id.ivDev32: nCh = 32; break;
			
			case R.id.ivDev33: nCh = 33; break;
			case R.id.ivDev34: nCh = 34; break;
			case R.id.ivDev35: nCh = 35; break;
			case R.id.ivDev36: nCh = 36; break;
		}
		return nCh;
	}


	/**
	 * Channels outside 1 to 36 leave both ids at 0; no view is found and nothing changes.
	 */
	private void showPreviewCheck(int ch, int visible) {
		int iv_id = 0, iv_msk = 0;
		switch (ch) {
		case 1: iv_id = R.id.ivDev01Check; iv_msk = R.id.ivDev01Mask; break;
		case 2: iv_id = R.id.ivDev02Check; iv_msk = R.id.ivDev02Mask; break;
		case 3: iv_id = R.id.ivDev03Check; iv_msk = R.id.ivDev03Mask; break;
		case 4: iv_id = R.id.ivDev04Check; iv_msk = R.id.ivDev04Mask; break;
		case 5: iv_id = R.id.ivDev05Check; iv_msk = R.id.ivDev05Mask; break;
		case 6: iv_id = R.id.ivDev06Check; iv_msk = R.id.ivDev06Mask; break;
		case 7: iv_id = R.id.ivDev07Check; iv_msk = R.id.ivDev07Mask; break;
		case 8: iv_id = R.id.ivDev08Check; iv_msk = R.id.ivDev08Mask; break;
		case 9: iv_id = R.id.ivDev09Check; iv_msk = R.id.ivDev09Mask; break;
		case 10: iv_id = R.id.ivDev10Check; iv_msk = R.id.ivDev10Mask; break;
		case 11: iv_id = R.id.ivDev11Check; iv_msk = R.id.ivDev11Mask; break;
		case 12: iv_id = R.id.ivDev12Check; iv_msk = R.id.ivDev12Mask; break;
		case 13: iv_id = R.id.ivDev13Check; iv_msk = R.id.ivDev13Mask; break;
		case 14: iv_id = R.id.ivDev14Check; iv_msk = R.id.ivDev14Mask; break;
		case 15: iv_id = R.id.ivDev15Check; iv_msk = R.id.ivDev15Mask; break;
		case 16: iv_id = R.id.ivDev16Check; iv_msk = R.id.ivDev16Mask; break;
		
		case 17: iv_id = R.id.ivDev17Check; iv_msk = R.id.ivDev17Mask; break;
		case 18: iv_id = R.id.ivDev18Check; iv_msk = R.id.ivDev18Mask; break;
		case 19: iv_id = R.id.ivDev19Check; iv_msk = R.id.ivDev19Mask; break;
		case 20: iv_id = R.id.ivDev20Check; iv_msk = R.id.ivDev20Mask; break;
		case 21: iv_id = R.id.ivDev21Check; iv_msk = R.id.ivDev21Mask; break;
		case 22: iv_id = R.id.ivDev22Check; iv_msk = R.id.ivDev22Mask; break;
		case 23: iv_id = R.id.ivDev23Check; iv_msk = R.id.ivDev23Mask; break;
		case 24: iv_id = R.id.ivDev24Check; iv_msk = R.id.ivDev24Mask; break;
		
		case 25: iv_id = R.id.ivDev25Check; iv_msk = R.id.ivDev25Mask; break;
		case 26: iv_id = R.id.ivDev26Check; iv_msk = R.id.ivDev26Mask; break;
		case 27: iv_id = R.id.ivDev27Check; iv_msk = R.id.ivDev27Mask; break;
		case 28: iv_id = R.id.ivDev28Check; iv_msk = R.id.ivDev28Mask; break;
		case 29: iv_id = R.id.ivDev29Check; iv_msk = R.id.ivDev29Mask; break;
		case 30: iv_id = R.id.ivDev30Check; iv_msk = R.id.ivDev30Mask; break;
		case 31: iv_id = R.id.ivDev31Check; iv_msk = R.id.ivDev31Mask; break;
		case 32: iv_id = R.id.ivDev32Check; iv_msk = R.id.ivDev32Mask; break;
		
		case 33: iv_id = R.id.ivDev33Check; iv_msk = R.id.ivDev33Mask; break;
		case 34: iv_id = R.id.ivDev34Check; iv_msk = R.id.ivDev34Mask; break;
		case 35: iv_id = R.id.ivDev35Check; iv_msk = R.id.ivDev35Mask; break;
		case 36: iv_id = R.id.ivDev36Check; iv_msk = R.id.ivDev36Mask; break;
		}

		ImageView checkView = (ImageView) dialogView.findViewById(iv_id);
		if (checkView != null)
			checkView.setVisibility(visible);

		ImageView maskView = (ImageView) dialogView.findViewById(iv_msk);
		if (maskView != null)
			maskView.setVisibility(visible);
	}


	// For load thumbnail
	public void _SetThumbnail(String fname){
		String sPath = SDCardDir+"/HomeSysVideo/.thumbnail/"+fname;
		String[] _name = sPath.split("/GT_");
		int s = (int)(PelmetraLib.getTimeInMillisReal(Long.parseLong(_name[1].split("_")[0]))/1000);
		
		Message msg = new Message();
		msg.what = s;
		msg.obj = sPath;
		m_thumb_handler.sendMessage(msg);
	}


	Handler m_thumb_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mDownBase != null)
				mDownBase.SetFancyCoverFlowItem(msg.what, msg.obj.toString());
		}
	};


	/**
	 * Runs every library callback on this handler's thread, keyed by message code. All codes are
	 * ignored once finish has cleared mDownBase.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mDownBase == null)
				return;
			
			switch (msg.what) {
				case 1:
					PB_Stop();
					ivReplay.setVisibility(View.VISIBLE);
					break;
					
				case 2:
					PB_Stop();
					break;
				
				case 101:
					showDownloadFailed(R.string.noRecData);
					break;
				
				case 102:
					PelmetraLib.showToast(mContext, R.string.noHddSize);
					break;
				
				case 103:
					hideTranscoding();
					PelmetraLib.showToast(mContext, s_TranscodeErr);
					break;

				case 888: // update m_realPlayTime
					// Play-time updates are skipped until the first frame shows. While the user
					// drags the bar, the label changes but the stored time and scroll position do
					// not.
					if (!Inited || m_bmp==null || OnLoadingFlag) {
						return;
					}
					tvPlaybackTime.setText(m_realPlayTime);
					if (!PlayTime.equals(m_realPlayTime) && !TouchingBarFlag) {
			            // While paused, a reported time exactly one second behind PlayTime is not
			            // adopted. For example, with PlayTime 10:00:05 and a report of 10:00:04,
			            // the label keeps 10:00:05.
			            if (IsPaused && getSecondDiff(m_realPlayTime, PlayTime)==1) {
			            	tvPlaybackTime.setText(PlayTime);
						} else {
							PlayTime = m_realPlayTime;
						}
						ScrollToPlayTime();
					}
					break;

				case 890: // update snapshot
					// m_bmp is null after PBDestroy, so frames that arrive after teardown are not
					// drawn.
					if (!Inited || m_bmp == null) { // m_bmp==null because released.
						LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is "+(m_bmp==null));
						break;
					}

					// The first frame ends loading, fits the image, plays the wave animation,
					// detects H.264 from nVideoType >= 8, and enables the play controls.
					if (firstDrawFlag) {
						hideLoading();
						initImageSize(); // first draw begin
						LOG(LL.V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->"+firstDrawFlag);
						firstDrawFlag = false;
						WavePbViewAnimation();
						
						IsH264 = (mPBLib.nVideoType >= 8);
						setPlayStatusBtnEnable(true);
					}

					ivPlaybackView.setImageBitmap(OnLoadingFlag ? null : m_bmp); // m_bmp != null
					if (updateViewScaleType && !OnLoadingFlag) {
						ivPlaybackView.setScaleType(!portrait_mode && !LandScaleFitFlag ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
						checkZoom(false);
						updateViewScaleType = false;
					}
					
					break;

				case 891:
					break;

				// 會在_UpdateTimerBar呼叫函數
				case 892:
					if (mDownBase == null)
						break;
					int startTime = msg.arg1;
					// Makes the end inclusive: s = 100 and e = 159 record 100 to 160.
					// realStartTime keeps the first start and realEndTime the largest end.
					int newEndTime = msg.arg2 + 1; // shift 1 sec
					
					if (mDownBase.realStartTime==0)
						mDownBase.realStartTime = startTime;
					if (mDownBase.realEndTime < newEndTime)
						mDownBase.realEndTime = newEndTime;

					mDownBase.AddRecordDataByPBCallback(startTime, newEndTime);
					break;

				case 893:
					UpdateDownloadPercent();
					break;

				case 894:
					if (transcodingDialog != null)
						transcodingDialog.setProgress(m_Transcode);
					break;

				case 895:
					// Rechecks the zoom after 300 ms so the new frame size is used.
					reinitImageSizeHandler.sendEmptyMessageDelayed(0, 300);
					break;
				
				case 1001:
					PB_DownloadEnd();
					break;

				case 1002:
					// The audio button is looked up and wired only when the library reports that
					// the stream has sound.
					ivPBAudio = (ImageView) findViewById(R.id.ivPBAudio);
					ivPBAudio.setOnClickListener(new View.OnClickListener()  {
						@Override
						public void onClick(View v)  {
							PB_AudioSwitch();
						}
					});
					ivPBAudio.setVisibility(View.VISIBLE);
					break;

				case 1003:
					hideTranscoding();
					
					if (EXP_INDEX==3) {
						ExportMp4ToOtherApp();
					} else if (EXP_INDEX==2) {
						ExportMp4ToEmail();
					} else if (EXP_INDEX==1) {
						ExportMp4ToDevice();
					} else if (EXP_INDEX==4) { 
						ExportMp4ToMedia();	
					}
					break;
			}
		}
	};

	
	/**
	 * The arc starts at 270° (12 o'clock) and sweeps percent × 360 / 100 degrees in integer maths:
	 * 25 gives 90°, 33 gives 118°. It draws over the previous arc on the same canvas.
	 */
	private void UpdateDownloadPercent() {
		tvDownPercent.setText(""+m_DownloadPercent);
		canvasDownPercent.drawArc(rectDownPercent, 270, m_DownloadPercent*360/100, false, paintDownPercent);
		ivDownPercentProgress.setImageBitmap(bmpDownPercent);
	}


	// Resize image initial size of video view
	public void minZoom() {
		float minScaleR = Math.min(
				(float)displayMetrics.widthPixels / (float)m_bmp.getWidth(),
				(float)displayMetrics.heightPixels / (float)m_bmp.getHeight());
		matrix.postScale(minScaleR, minScaleR);
	}


	private void initImageSize() {
		if (null == m_bmp)
			return;
		minZoom();
		center();
		ivPlaybackView.setImageMatrix(matrix);
	}


	/**
	 * The image can be panned only when its scaled width exceeds the panel width by more than 10%;
	 * with a 1000 px panel, only beyond 1100 px. Otherwise a horizontal drag switches channels.
	 */
	public boolean CanDragImage() {
	    if (null == m_bmp)      
	        return false;
	    Matrix m = new Matrix();
	    m.set(matrix);
	    RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
	    m.mapRect(rect); 
	    return rect.width() > (screenWidth*1.1f);
	}


	/**
	 * Zoom-in stops once the scaled width passes four panel widths.
	 */
	public boolean IsZoomInMax() {
	    if (null == m_bmp)      
	        return false;
	    Matrix m = new Matrix();
	    m.set(matrix);
	    RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
	    m.mapRect(rect); 
	    return rect.width() > (screenWidth*4f);
	}


	/**
	 * Refits the frame to the panel. Orientation, scale and panel changes pass false and always
	 * refit. A finished touch passes true and refits only when the width fell below the panel
	 * width or grew past five panel widths.
	 */
	public void checkZoom(boolean fromZoom) {
		if (null == m_bmp) 
			return;

		Matrix m = new Matrix();
		m.set(matrix);

		RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(r);

		float height = r.height();
		float width = r.width();

		// after a touch, only adjust when zoom exceeded the allowed width
		if (!fromZoom || width < screenWidth || width > 5*screenWidth) {
			// Landscape fit-scale stretches each axis on its own: an 800×450 image in a 1000×600
			// panel scales by 1.25 × 1.333.
			if (!fromZoom && !portrait_mode && LandScaleFitFlag) {
				float xScale = screenWidth/width; // for orientation change excepts zoom
				float yScale = screenHeight/height;
				matrix.postScale(xScale, yScale);
			} else if (!fromZoom && portrait_mode && screenWidth != width){
			    float xScale = screenWidth / width;
			    float yScale = (float)screenWidth / m_bmp.getWidth() * m_bmp.getHeight() / height;
				matrix.postScale(xScale, yScale);
			} else {
			    // In every other case it scales uniformly so the whole image fits inside the
			    // panel.
			    float scale = Math.min(screenWidth / width, screenHeight / height);
				matrix.postScale(scale, scale);
			}
			
			center();
			ivPlaybackView.setImageMatrix(matrix);
		}
	}
	
    
    /**
     * Translates the image to remove gaps. Vertically, an image shorter than the panel less twice
     * the bar height H (portrait only) is centred; otherwise a gap above H is closed, or one
     * below. Horizontally it is centred when narrower, else left or right gaps are closed: an 800
     * px image at left 0 in a 1000 px panel moves 100 px right.
     */
    public void center() {
		if (null == m_bmp) 
			return;
		Matrix m = new Matrix();
		m.set(matrix);
		float deltaX = 0, deltaY = 0;

		RectF rect = new RectF(0, 0, m_bmp.getWidth(),
				m_bmp.getHeight());
		m.mapRect(rect);

		int H = 0;
		if (portrait_mode) {
		    H = H_HeaderBar+H_StatusBar;
		}

		float height = rect.height();
		float width = rect.width();

		if (height < screenHeight-H*2) { // 沒有滿版
			deltaY = (screenHeight - height)/2 - rect.top;     //置中
		} else if (rect.top > (float)H || height == screenHeight) { // 上邊有黑
		    deltaY = -(rect.top - (float)H);
		} else if (rect.bottom < screenHeight-H) { // 下邊有黑	
		    deltaY = ivPlaybackView.getHeight() - rect.bottom - (float)H;
		}
		if (width < screenWidth) { // 沒有滿版
			deltaX = (screenWidth - width)/2 - rect.left;
		} else if (rect.left > 0) { // 左邊有黑
			deltaX = -rect.left;
		} else if (rect.right < screenWidth) { // 右邊有黑	
			deltaX = screenWidth - rect.right;
		}
		
		matrix.postTranslate(deltaX, deltaY);
	}

    
    /** Determine the space between the first two fingers */
    public float spacing(MotionEvent event) {
       // Reads pointer index 1, so it is only called while two fingers are down: at
       // ACTION_POINTER_DOWN and during ZOOM moves.
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return (float)Math.sqrt(x * x + y * y);
    }

    
    /** Calculate the mid point of the first two fingers */
    public void midPoint(PointF point, MotionEvent event) {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }


	/**
	 * Looks up and wires the controller: the arrow toggle, play buttons with long-press stepping,
	 * and the edit and transcode buttons. Play buttons stay disabled until the first frame, and
	 * the edit buttons stay hidden. It also builds the download ring and registers the timeline
	 * callbacks with mDownBase.
	 */
	private void PrepareTimerBarPanel() {
		llPbControllerContainer = (LinearLayout)findViewById(R.id.llPbControllerContainer);
		rlPbController = (RelativeLayout)findViewById(R.id.rlPbController);
		rlControllerSwitchContainer = (RelativeLayout)findViewById(R.id.rlControllerSwitchContainer);
		imgPbControllerSwitch = (ImageView)findViewById(R.id.imgPbControllerSwitch);
		imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!portrait_mode && rlPbController.getVisibility() == View.VISIBLE) {
					HideLandPan(true);
				} else {
					ShowLandPan();
				}
			}
		});
		detectHeight();

		ivPbViewRewind = (ImageView)findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Rewind();
			}
		});
		ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PB_Rewind_Long();
				return false;
			}
		});

		ivPbViewPause = (ImageView)findViewById(R.id.ivPbViewPause);
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Pause();
			}
		});

		ivPbViewPlay = (ImageView)findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Play(false);
			}
		});

		ivPbViewFast = (ImageView)findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Fast();
			}
		});
		ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PB_Fast_Long();
				return false;
			}
		});

		setPlayStatusBtnEnable(false);

		ivEvEnableBtn = (ImageView)findViewById(R.id.ivEvEnableBtn);
		ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetEditVideoEn();
			}
		});
		ivEvEnableBtn.setVisibility(View.GONE);

		ivEvTranscodeBtn = (ImageView)findViewById(R.id.ivEvTranscodeBtn);
		ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditVideoOkToTranscode();
			}
		});
		ivEvTranscodeBtn.setVisibility(View.GONE);

		if (!IsFilePlayback) {
			ivDownPercentProgress = (ImageView)findViewById(R.id.ivDownPercentProgress);
			tvDownPercent = (TextView)findViewById(R.id.tvDownPercent);
			newDownPercent();
		}

		callback = new PlaybackHd_DownloadBase.CaldroidSelectorCallback() {
			@Override
			public void selectTimeChange(Calendar calendar) {
				// Dragging the timeline pauses playback and previews the stored thumbnail for that
				// second; in landscape the controller arrow is hidden meanwhile.
				TouchingBarFlag = true;
				if (!IsPaused) {
					PB_Pause();
				}
				showThumbView(calendar);
				if (!portrait_mode) {
					rlControllerSwitchContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void selectTimeEnd(Calendar calendar) {
				TouchingBarFlag = false;
				// On release the bar's time is converted to the play-time format. Only a changed,
				// non-empty time seeks. Play resumes unless editing or stopped, and the edit
				// button is restored for H.264 once a frame has shown.
				String selTime = PelmetraLib.getTimeFrom1970SecsReal(calendar.getTimeInMillis()/1000);
				if (!PlayTime.equals(selTime) && !selTime.equals("")) {
					PlayTime = selTime;
					showPlayTimeView(false);
					if (!mDownBase.isEditVideo && !IsStop) {
						PB_Play(false);
					}
					if (IsH264 && !firstDrawFlag && !ivEvEnableBtn.isShown()) {
						ivEvEnableBtn.setVisibility(View.VISIBLE);
					}
				}
				if (!portrait_mode) {
					rlControllerSwitchContainer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void showEditVideoRange(Calendar start, Calendar end, Calendar thumb) {
				if (tvEditVideoRange != null && start != null && end != null) {
					int sMin = start.get(Calendar.MINUTE);
					int sSec = start.get(Calendar.SECOND);
					int eMin = end.get(Calendar.MINUTE);
					int eSec = end.get(Calendar.SECOND);
					long sec = (end.getTimeInMillis() - start.getTimeInMillis())/1000;
					String duration;
					// Durations over 59 s are shown as minutes and seconds: start 05:10 and end
					// 06:25 give "05:10 ~ 06:25  (1m 15s)", and 42 s gives "(42s)". Only minutes
					// and seconds of each end are shown.
					if (sec > 59) {
						duration = (sec/60)+"m "+(sec%60);
					} else {
						duration = ""+sec;
					}
					String range = String.format("%02d:%02d ~ %02d:%02d", sMin, sSec, eMin, eSec)+"  ("+duration+"s)";
					tvEditVideoRange.setText(range);
					if (thumb != null) {
						showThumbView(thumb);
					}
					if (!portrait_mode) {
						rlControllerSwitchContainer.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void showEditVideoRangeEnd() {
				showPlayTimeView(true);
				if (!portrait_mode) {
					rlControllerSwitchContainer.setVisibility(View.VISIBLE);
				}
			}
		};
		mDownBase.setTimeSelectorCallback(callback);
	}


	// 下載進度圓環
	private void newDownPercent() {
		ivDownPercentProgress.setVisibility(View.VISIBLE);
		// A 60 dp square bitmap: a thin outline circle of radius 29 dp at its centre, and a 4 dp
		// progress arc drawn inside 4..56 dp. Resets the counter to 0.
		bmpDownPercent = Bitmap.createBitmap(scaleByDensity(60), scaleByDensity(60), Bitmap.Config.ARGB_8888);
		canvasDownPercent = new Canvas(bmpDownPercent);
		paintDownPercent = new Paint();
		paintDownPercent.setAntiAlias(true);
		paintDownPercent.setStrokeWidth(2);
		paintDownPercent.setStyle(Paint.Style.STROKE);
		paintDownPercent.setColor(0xFF009EEE);
		canvasDownPercent.drawCircle(scaleByDensity(30), scaleByDensity(30), scaleByDensity(29), paintDownPercent);
		paintDownPercent.setColor(0xFF009EEE);
		paintDownPercent.setStrokeWidth(scaleByDensity(4));
		rectDownPercent = new RectF(scaleByDensity(4), scaleByDensity(4), scaleByDensity(56), scaleByDensity(56));
		canvasDownPercent.drawArc(rectDownPercent, 270, 0, false, paintDownPercent);
		ivDownPercentProgress.setImageBitmap(bmpDownPercent);
		tvDownPercent.setText("0");
		tvDownPercent.setBackgroundResource(0);
		tvDownPercent.setVisibility(View.VISIBLE);
		m_DownloadPercent = 0;
	}


	/**
	 * Shows the stored thumbnail for a second if its file exists, stretched in landscape fit mode
	 * and centred otherwise; a missing file leaves the current image.
	 */
	private void showThumbView(Calendar calendar) {
		String thumbPath = VideoThumbData.getVideoThumbPath((int)(calendar.getTimeInMillis()/1000));
		if (thumbPath != null && !thumbPath.isEmpty() && new File(thumbPath).exists()) {
			ivPlaybackView.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
			ivPlaybackView.setScaleType(!portrait_mode && LandScaleFitFlag ? ScaleType.FIT_XY : ScaleType.FIT_CENTER);
		}
	}


	/**
	 * true puts the live frame back with its normal scale and zoom. false seeks to PlayTime and
	 * lets the next frame reapply the scale.
	 */
	private void showPlayTimeView(boolean restoreImage) {
		if (restoreImage) {
			ivPlaybackView.setImageBitmap(m_bmp);
			ivPlaybackView.setScaleType(!portrait_mode && !LandScaleFitFlag ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
			checkZoom(false);
		} else {
			updateViewScaleType = true;
			setSeekTime();
		}
	}


	/**
	 * Toggles the edit bar in mDownBase. Entering edit mode pauses and locks the play buttons
	 * while the range is chosen; leaving it resumes play and unlocks them.
	 */
	private void SetEditVideoEn() {
		mDownBase.toggleEditVideoBar();
		if (mDownBase.isEditVideo) {
			PB_Pause();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
			ivEvTranscodeBtn.setVisibility(View.VISIBLE);
			tvEditVideoRange.setVisibility(View.VISIBLE);
			setPlayStatusBtnEnable(false);
			ivReplay.setVisibility(View.GONE);
		} else {
			PB_Play(false);
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
			ivEvTranscodeBtn.setVisibility(View.GONE);
			tvEditVideoRange.setVisibility(View.GONE);
			setPlayStatusBtnEnable(true);
		}
	}


	private void setPlayStatusBtnEnable(boolean enable) {
		ivPbViewRewind.setEnabled(enable);
		ivPbViewPlay.setEnabled(enable);
		ivPbViewPause.setEnabled(enable);
		ivPbViewFast.setEnabled(enable);
	}


	// 選擇匯出方式後開始轉檔
	private void EditVideoOkToTranscode() {
		final String[] ListStr = {
				mContext.getString(R.string.save2media),
				mContext.getString(R.string.save2device),
				mContext.getString(R.string.Email),
				mContext.getString(R.string.export),
				mContext.getString(R.string.cancel)};
		PelmetraLib.NewAlertDialogBuilder(mContext)
		    .setTitle(R.string.backupt)
		    .setItems(ListStr, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	if (ListStr[which].equals(mContext.getString(R.string.save2media))) {
		        		EXP_INDEX = 4;
		        	} else if (ListStr[which].equals(mContext.getString(R.string.save2device))) {
		        		EXP_INDEX = 1;
		        	} else if (ListStr[which].equals(mContext.getString(R.string.Email))) {
		        		EXP_INDEX = 2;
		        	} else if (ListStr[which].equals(mContext.getString(R.string.export))) {
		        		EXP_INDEX = 3;
		        	} else {
		        		EXP_INDEX = 0;
		        	}

		        	if (EXP_INDEX != 0) {
		        		if (!IsPaused && !IsStop) {
		        			PB_Pause();
		        		}
		        		PB_SetToMp4Export();
		        	}
		        }
		    }).show();
	}


	/**
	 * Seeks to PlayTime exactly. A download is not seeked before bDVRLoadPercent rises above 0. If
	 * stopped, it resumes in PlayDirection with PB_Play(true), so the restart-from-zero seek in
	 * PB_Play is skipped.
	 */
	private void setSeekTime() {
		if (Inited && mPBLib != null) {
			if (!IsFilePlayback && mPBLib.bDVRLoadPercent <= 0) {
				return;
			}
			tvPlaybackTime.setText(PlayTime);
			mPBLib.ExactSeekTime = PlayTime;
			if (IsFilePlayback)
				nRet = mPBLib.AVCPB_ExtraControl(Channel, mPBLib.AVCPB_EXC_SLIDER_EXACT_TIME, 0);
			else
				nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, mPBLib.AVCPB_EXC_SLIDER_EXACT_TIME, 0);

			if (IsStop) {
				if (PlayDirection == 0) {
					PB_Fast();
				} else if (PlayDirection == 1) {
					PB_Rewind();
				} else {
					PB_Play(true);
				}
			}
			Log.i(TAG, "seek time ="+PlayTime+"  ==> "+nRet);
		}
	}


	// dp to px
	private int scaleByDensity(int value) {
		float scale;
		try {
			scale = PelmetraLib.scale;
		} catch (Exception e) {
			return value;
		}
		return (int)(value * scale + 0.5f);
	}


	private void ScrollToPlayTime() {
		Calendar calendar = PelmetraLib.getCalendar(PlayTime);
		mDownBase.setScrollToTime(calendar);
	}


    // TouchListener for ivPlaybackView
    private View.OnTouchListener touchView = new View.OnTouchListener() {
		@Override
        public boolean onTouch(View v, MotionEvent event) {
			if (!IsAnimating && !OnLoadingFlag) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						savedMatrix.set(matrix);
						prev.set(event.getX(), event.getY());
						mode = DRAG;
						break;
					
					// ACTION_UP has no break: it refits after the gesture, then falls into the
					// POINTER_UP case so the mode becomes NONE.
					case MotionEvent.ACTION_UP:
						checkZoom(true);
					case MotionEvent.ACTION_POINTER_UP:
						mode = NONE;
						break;
						
					case MotionEvent.ACTION_POINTER_DOWN:
						dist = spacing(event);
						// A pinch starts only when the fingers are more than 10 px apart, which
						// keeps the scale ratio from dividing by a tiny spacing.
						if (spacing(event) > 10f) {
							savedMatrix.set(matrix);
							midPoint(mid, event);
							mode = ZOOM;
						}
						break;
						
					case MotionEvent.ACTION_MOVE:
						if (mode == DRAG) {
							float distX = event.getX()-prev.x;
							if (distX != 0) {
								// A pannable image follows the finger. Otherwise a horizontal move
								// beyond 100 dp switches channel: rightward to the previous,
								// leftward to the next.
								if (CanDragImage()) {
									matrix.set(savedMatrix);
									matrix.postTranslate(distX, event.getY()-prev.y);
								} else { // Switch channel
									if (distX > scaleByDensity(100)) {
										moveChannel(false);
									} else if (distX < scaleByDensity(-100)) {
										moveChannel(true);
									}
								}
							}
						} else if (mode == ZOOM) {
							float newDist = spacing(event); //三角形邊長(公式)是(根號(x^2+y^2))
							if (newDist > 10f) {
								float tScale = newDist/dist;
								// Further zoom-in beyond four panel widths is ignored, while
								// zooming out stays possible.
								if (tScale > 1 && IsZoomInMax()) { // zoom in
		                        	return true; // Force to return
								}
								
								// Pinching in FIT_CENTER first switches back to MATRIX mode so the
								// transform takes effect.
								if (!LandScaleFitFlag) {
									setSwitchScale();
								}
		                        matrix.set(savedMatrix);
		                        matrix.postScale(tScale, tScale, mid.x, mid.y);
							}
						}
						break;
				}
			} else {
				LOG(LL.I, "touchView IsAnimating or OnLoadingFlag... so return false;");
				return false;
			}
			
	        ivPlaybackView.setImageMatrix(matrix);
	        center();
            return true; // indicate event was handled
        }
    };
    
	Handler reinitImageSizeHandler = new Handler(){ 
		@Override
		public void handleMessage(Message msg) {
			checkZoom(false);	
			super.handleMessage(msg);
		}
	};


    // 用來取得播放 Surface 大小
    private void getPanelSize() {
		screenHeight = parent.rlRightBox.getHeight();
		screenWidth = parent.rlRightBox.getWidth();
		if (!parent.HideFlag && ivPlaybackView.getHeight() > 0) {
			screenHeight = ivPlaybackView.getHeight();
		}
	}


	private ImageView ibListHide;
	/**
	 * Shows or hides the left list by animating its width from a worker thread. Steps of sc(10)
	 * every 5 ms run between 0 and sc(320): hiding goes 310, 300 … 0 in those units, about 32
	 * steps. The end step schedules a scale refresh after 500 ms.
	 */
	private void clickListHide() {
		parent.HideFlag = !parent.HideFlag;
		ibListHide.setImageResource(parent.HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);
		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
		
		final int finalW = parent.sc(320);
		final int spd = parent.sc(10);
		
		new Thread(new Runnable()  {
			@Override
			public void run()  {
				try  {
					int nw = 1;
					while (true) {
						int w;
						if (parent.HideFlag) {
							w = Math.max(finalW-(spd*nw), 0);
						} else {
							w = Math.min(spd*nw, finalW);
						}
						
						ExpandAnimatorHandler.sendEmptyMessage(w);
						if (w<=0 || w>=finalW) {
							checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
							return;
						}
						nw++;
						Thread.sleep(5);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}


	/**
	 * msg.what carries the list width for the current animation step.
	 */
	private Handler ExpandAnimatorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			parent.updateLeftBoxWidth(msg.what);
			super.handleMessage(msg);
		}
	};


    
	/**
	 * Flips LandScaleFitFlag and lets setSwitchScale flip it back, so the mode is unchanged but
	 * its scale type and zoom are reapplied. Then it adjusts margins and measures the panel again
	 * after 200 ms.
	 */
	private Handler checkScaleFullHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LandScaleFitFlag = !LandScaleFitFlag;
			setSwitchScale();
			tunePlaybackViewMargin();
			getPanelSizeHandler.sendEmptyMessageDelayed(0, 200);
			super.handleMessage(msg);
		}
	};


	private Handler getPanelSizeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getPanelSize();
			checkZoom(false);	
			super.handleMessage(msg);
		}
	};


	/**
	 * With the list shown the video gets sc(50) top and sc(108) bottom margins and the controller
	 * arrow is hidden; hiding the list removes both margins and shows the arrow.
	 */
	private void tunePlaybackViewMargin() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)ivPlaybackView.getLayoutParams();
		lp.setMargins(0, parent.HideFlag ?  0 : parent.sc(50), 0, parent.HideFlag ?  0 : parent.sc(108));
		ivPlaybackView.setLayoutParams(lp);
		imgPbControllerSwitch.setVisibility(!parent.HideFlag ? View.GONE : View.VISIBLE);
	}

	
	// 結束回上頁
	public void finish() {
		LOG("finish()!!");
		if (parent.HideFlag)
			clickListHide();
		
		if (!IsNeedSave && !IsFilePlayback) {
			PelmetraLib.DeleteThreeFiles(DownloadFilename);
		}
		
		PBDestroy();
		
		if (!GoLiveFlag && NATT_EN && FromPushNotifyFlag) { // 非轉換至Live mode才close NATT connection
			CloseNattConn();
		}
		PollStreamingFlag = false;
		mDownBase = null;
    	parent._RightFinished();
	}


	/**
	 * Asks the device which channels are IP sources. Each channel whose
	 * "Capability.Video.SourceType.CHn=" value is "IP" is marked in IsNvrCh. The fetch counts as
	 * done even on failure.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+liveOO.URI+"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+PelmetraLib.GetChannelSpaceStr(liveOO.VideoChNum);
				return PelmetraLib.GetHttpResponseQuick(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			
			if (result != null && liveOO.IsHybrid) {
				liveOO.IsNvrCh = new boolean[liveOO.VideoChNum];
				String tt;
				for (int i = 0; i < liveOO.VideoChNum; i++) {
					tt = PelmetraLib.getCgiVal(result, "Capability.Video.SourceType.CH"+(i+1)+"=");
					liveOO.IsNvrCh[i] = tt.equals("IP");
				}
			}
			
			liveOO.IsHybridGotCapability = true;
		}
	}


	/**
	 * The watchdog runs on its own thread, and doInBackground returns at once. After 1 s it checks
	 * every second. While no frame has been drawn on connection type 0x30, a counter of 5 runs
	 * down; at 0 (about 5 s in) it sets RetryNattRelay and closes the panel.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			new Thread(new Runnable()  {
				@SuppressLint("NewApi")
				@Override
				public void run()  {
					try  {
						Thread.sleep(1000);
						int nNattWaitCnt = 5;
						LOG("Start polling... PB");
						while (PollStreamingFlag) {
							if (NATT_EN && firstDrawFlag && (liveOO.NATT_CONNECT_OK_TYPE == 0x30)) {
								LOG("PB type: "+liveOO.NATT_CONNECT_OK_TYPE+", nNattWaitCnt = "+nNattWaitCnt);
								// The counter is not reset, so it counts every check made while no
								// frame has been drawn. Once a frame shows, checks continue
								// without counting until finish clears the flag.
								if (--nNattWaitCnt == 0) {
									LOG(LL.E, "Oh!!! re-NATT to Relay NATT...");
									PollStreamingFlag = false;
									RetryNattRelay = true;
									parent.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									});
									return;
								}
							}
							Thread.sleep(1000); // The period for checking streaming
						}
					} catch (Exception e) {
						LOG(LL.E, e.getMessage());
					} 
				}
			}).start();
			return null;
		}
	}
	
	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> { // for cloud mode

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// The host is read from a system property with a default. The request carries the
				// cloud account, password and device uuid, URL-encoded, and the logged URI masks
				// the password.
				String uriAPI = "https://" + System.getProperty("payment.example", "payment.example") + "/cgi-bin/pay.cgi?action=get_device_account&account_id="+PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
				String encPass = PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password);
				uriAPI = uriAPI + "&password="+encPass;
				uriAPI = uriAPI + "&UUID="+liveOO.co.uuid;
				LOG(LL.V, "CloudGetDevAccTask uriAPI="+uriAPI.replace("&password="+encPass+"&", "&password=***&"));
				return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
				return null;
			}
		}
		
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "CloudGetDevAccTask result= "+(strResult!=null ? strResult.split("\n")[0] : null));
				// 第一行為0時表示取得帳號及密碼
				if (strResult!=null && strResult.split("\n")[0].equals("0")) {
					// A first reply line of "0" carries a device account: it replaces the
					// credentials and retries StartPBLib. Any other reply or error toasts a
					// download failure.
					liveOO.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
					liveOO.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
					liveOO.LoginAuth = Base64Coder.encodeString(liveOO.Username+":"+liveOO.Password); 
					StartPBLib();
					return;
				}
			} catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
			}
			showErrToastHandler.sendEmptyMessage(R.string.downFail);
		}
	}
	
	// 由右側面板尋找view
	public View findViewById(int id) {
		return parent.findRightViewById(id);
	}


	@SuppressLint("HandlerLeak")
	Handler poHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			Log.i(TAG, "poHandler msg.what="+msg.what+", msg.arg1="+msg.arg1);

			switch (msg.what) {
				case SHOW_PAN:
					// A stale generation is dropped, so only the latest ShowLandPan takes effect.
					if (tmpShowPan != msg.arg1) {
						Log.w(TAG, "ShowLandPan() -> pass!!! tmpShowPan="+tmpShowPan+", arg1="+msg.arg1);
						break;
					}
					Log.d(TAG,"ShowLandPan() -> go show!!! tmpShowPan="+tmpShowPan);
					
					// Landscape overlays the controller at 85% opacity. If a slide is running, it
					// re-posts itself with a new generation after 300 ms.
					if (!portrait_mode) {
						llPbControllerContainer.setAlpha(0.85f);
						llPlaybackStatus.setAlpha(0.85f);
						imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
						if (canPbControllerAnimation) {
							if (rlPbController.getVisibility() != View.VISIBLE) {
								canPbControllerAnimation = false;
								llPlaybackStatus.setVisibility(View.VISIBLE);
								if (mDownBase.isEditVideo) // Show EditVideoRange only used when editing
								    tvEditVideoRange.setVisibility(View.VISIBLE);
								ShowLandPanWithAnimation(200);
							}
						} else {
							Message nextMsg = new Message();
							nextMsg.what = SHOW_PAN;
							nextMsg.arg1 = ++tmpShowPan;
							poHandler.sendMessageDelayed(nextMsg, 300);
						}
					} else {
						// Portrait shows both rows at full opacity, undoing the landscape
						// transparency.
						rlPbController.setVisibility(View.VISIBLE);
						llPlaybackStatus.setVisibility(View.VISIBLE);

						// for back landscape
						llPlaybackStatus.setAlpha(1f);
						llPbControllerContainer.setAlpha(1f);
					}
					break;
					
				// msg.obj carries the isForce flag from HideLandPan; anything that is not a
				// Boolean is treated as false.
				case FADE_OUT:
					if (!portrait_mode) {
						boolean isHide;
						try {
							isHide = (Boolean) msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
							isHide = false;
						}
						HideLandPan(isHide);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Plays one queued packet per message. Under the lock it releases the slot played last,
	 * advances the read index and takes the next slot; playback happens outside the lock so the
	 * producer is not blocked. An empty slot or a cleared PlayAudioFlag plays nothing.
	 */
	private Handler handlerPBAudio = new Handler(){
        public void handleMessage(Message msg) {
			byte[] data = null;
			synchronized (AudioData) {
				if (PlayAudioFlag && AudioData[audio_get_index]!=null) {
		        	LOG(LL.V, "mLiveAudio.playAudio => "+audio_get_index+" "+msg.what);
		        	if (audio_old_index != -1) { // release the previously played buffer
		        		AudioData[audio_old_index] = null;
		        	}
		        	audio_old_index = audio_get_index;
		        	audio_get_index = (audio_get_index+1)%AUDIO_QUEUE_SIZE;
		        	data = AudioData[audio_old_index];
				}
			}
			if (data != null) {
	        	mLiveAudio.playAudio(data, data.length);
			}
		}
	};

}
