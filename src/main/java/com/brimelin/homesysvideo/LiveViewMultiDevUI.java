package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.List;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import java.util.Map;
import android.content.Intent;
import android.view.animation.AnimationUtils;
import com.pelmetra.playback.PlaybackCalendar;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import java.util.ArrayList;
import java.util.Arrays;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Configuration;
import android.graphics.RectF;

/**
 * Suppresses the lint warnings for touch listeners that never call performClick and for enabling
 * JavaScript, which the ad and home automation WebViews do, for the whole activity.
 */
@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	public final static int HwDecodeSlotTmpCntMax = 24;
	
	// touch gesture modes
	private static final int NONE = 0;
	// The touch handlers write the literal values 1 and 2 into mode rather than these names, so
	// these constants must keep those values.
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
//*************  NattX Parameter & Settings  *******************************
	public static int nattEvent;
	// These are static, so every instance in the process shares one value and the values outlive
	// this activity.
	public static long nattMyRemainingQuota;
	public static long nattCurrentRemainingQuota = 999000L;
	public static long nattCurrentRemainingTime;
//***************************************************************************
	
	private List<View> lvSingleCh;
	// The pages of the audio channel ViewPager. setAudioChPanel builds one, two or three inflated
	// layouts here, depending on ChildNo, and its adapter reads this list directly.
	private List<View> lvAudioCh;
	
	// The advertisement WebView, bound by showAD. screenOrientation hides it in landscape once it
	// exists.
	public WebView mWebView;
	// The home automation WebView, bound by setHA. It loads a local page and gets the camera
	// address and login injected after each load.
	public WebView mWebViewHA;
	/* 多機  */
    // For Multi-Dev View
	public int ChildNo = 1;						// 子頻道數目
	// Per-device display state, indexed by device index (1-based channel minus one). Every channel
	// switch points o at oo[deviceId], so code that reads o always sees the device now on screen.
	public LiveOO[] oo;
	
    /**
     * 1-based channel in single view. A value of 0 makes SingleChAnimation return without doing
     * anything.
     */
	// single channel (default)
	// 外部控制; 0:非指定頻道
	public int M_SINGLE_CH = 0; // 單一分割頻道
    // multi cuts 4/6/9/16
	// 外部控制
	public int M_CUT_BASE = 6; // 分割
	/**
	 * Panel code is tile count times ten plus page number, e.g. 62 is the 6-cut second page and
	 * 161 is the single 16-cut page.
	 */
	// 6-cut, first page
    // multi panel
	public int M_CUT_PANEL = 61; // 分割頻道面板
	
	// Connection result per device index. Once bConnFail is set, the draw handlers skip that
	// device, so its failure image stays. setHideImageViewLoading closes the activity when all of
	// the first ChildNo entries are set.
	public boolean[] bConnOK = new boolean[16];
	// Set only by setHideImageViewLoading. SetLoadingImage* reads it to show the failure image
	// instead of a spinner.
	public boolean[] bConnFail = new boolean[16];
	public boolean[] bIsCombo = new boolean[16];
    // For multiple channel...
    // total channel number
               // 0:All, 1~16:channel number
	public int deviceId;
	//Data
	public MultiDevItemOO mo;
	//for LiveSurfaceView
	//camera live 是否硬解碼
    // HW decoding
	public boolean HW_DECODE;					//是否硬體解碼
	// PTZ state
	public boolean PtzOn;
	// Toggled only by SetEPTZ. SetPtzZoomInMore reads it to skip a zoom request that matches the
	// current state, and the swipe handler treats it like DPTZ when it decides which moves are
	// allowed.
	public boolean ePTZ_On;
	// True for the whole length of a page slide, channel slide or channel flip. While it is set,
	// the touch listeners ignore input and the draw handlers drop frames. Each transition's end
	// listener clears it, so a transition that never ends leaves the screen frozen.
	private boolean IsAnimating;	// 動畫效果是否正在處理中
	// Touch-down position of the current swipe. A ScrollDownX of 0 means no swipe is armed, so
	// dropPTZ, SetPtzZoomInMore and MultiChCutAnimation set it to 0 to allow only one command per
	// swipe until the next ACTION_DOWN.
	public int ScrollDownX;
	public int ScrollDownY;
	// A copy of the swipe start point, taken by the tap-timer methods just before they set
	// touchDownFlag.
	public int HotPointX;
	public int HotPointY;
	// Stays true for about 500 ms after a tap on the live view. An ACTION_UP that arrives while it
	// is still true counts as a second tap and starts the zoom-to-point branch.
	private boolean touchDownFlag;
	// Set after one pinch has sent a zoom command, so a single pinch sends at most one zoom in or
	// zoom out. Pointer up clears it.
	private boolean ZoomingFlag;
	// When set, the swipe toggle follows DPTZ. updatePtzButtons passes the DPTZ state to
	// SetPtzSwipe, where true toggles swipe and false forces it off, and SetDPTZ turns swipe off
	// whenever DPTZ goes off.
	public boolean NvrPtzSwipeForDPTZ; // NVR用
	// Recording
	public boolean bRecord;
	// checkAudioButton does nothing unless this is true.
	public boolean AUDIO_ENABLE;
	// Records that the multi-channel audio panel has been built, so checkAudioButton builds it
	// only once. It is cleared when the IP camera audio panel is built in its place.
	private boolean AudioChEnableSet;
	// IPCamera
	public boolean AudioOnEnable;
	// Talk state for IP cameras. setIPCamAudioOnEnable will not turn audio off while this is on,
	// and setIPCamSpeaker will not turn it on while audio is off.
	public boolean SpeakerEnable;
	// Holds the last value sent to cb.setIPCamAudio. The audio animation callback compares against
	// it so the host is called only when the state really changes.
	public boolean IPCamAudioOpen;
	// Image view id of the joystick arrow shown for a P2P swipe, or 0. An ACTION_UP with no armed
	// swipe hides that arrow, sends PTZ_STOP and resets this to 0.
	private int JoyStickIndex;
	// displaySingleChButtonsEnable draws the channel button equal to this value as pressed.
	public int SingleChNo; // 單一分割的頻道號碼
	//Flag
	private boolean LeftBarShowFlag;
	
	// Panel visibility flags. checkPanels clears every flag except the one for the panel being
	// opened, and the animation end callback acb flips the flag of the panel that just faded.
	public boolean HeaderMenuShowFlag;
	public boolean MultiCutShowFlag;
	public boolean SingleChShowFlag;
	public boolean AudioChShowFlag;
	public boolean PtzControlShowFlag;
	// PTZ menu buttons
	public boolean PtzSetupShowFlag;
	// Set by showAlarmOutControlPanel when the relay control cell opens and cleared when it
	// closes.
	public boolean RelayPanelShowFlag;
	
	// Id of the PTZ button whose setup bar is open, or 0. showPtzSetupPanel keeps it current, and
	// checkPtzControlButtons uses it to close that bar when the PTZ strip scrolls or pages.
	private int PtzBtnKey;
	// Resolved from colour resources in onCreate and used as the selected and unselected text
	// colours of every segmented setup button.
	private int textColorBtnOn;
	private int textColorBtnOff;
	
	// True while the streaming info table is shown. Each time showInformation opens the table it
	// asks the host for message 1000.
	public boolean DevInfoFlag;
	public boolean LiveRecApplyFlag;
	// True while the tile layout is in record-select mode. In this mode, taps on tiles toggle
	// recording instead of paging or opening a channel, and the header menu refuses to open.
	public boolean LiveRecEdit;
	// Set by the first record click. The draw handlers update record indicators only after that.
	public boolean CareLiveRecord;
	
	//Multi Thread
	public Bitmap m_bmp; //gesture shrink & expand use 
	
	//Implement
	public Callback cb; // Callback from parent
	    
	// Reports the end of a toolbar panel fade, giving the bottom bar button index and, for the
	// setup bar, the PTZ button id. The implementation built in onCreate flips the matching show
	// flag and redraws that panel.
	public interface AnimCallback {
		void onAminEnd(int type, int status);
	}
	
	// Built in onCreate. startAnimationBC calls it when a fade ends, or straight away when there
	// is no view to animate.
	private AnimCallback acb;
	
	// For GestureZoom
	public boolean IsGestureZoomFlag; // 是否正在手勢放大中
	// Set when initImageSize ran before any bitmap existed. The next single-channel frame then
	// retries the sizing through checkInitImageSize.
	private boolean IsSetGestureZoomBitmapFlag;
	/**
	 * An int field defaults to 0, which equals NONE, so a new instance starts with no touch
	 * gesture in progress.
	 */
  	// 0: none, 1: drag, 2: zoom
	private int mode;
	
    // Panel indexes. checkPanels and startAnimationBC are called with the matching literals 0 to
    // 7, not with these names, so the values must not change.
    private static final int BC_DEFAULT = 0;
    private static final int BC_HEADER_MENU = 1;
    private static final int BC_MULTI_CUT = 2;
    private static final int BC_SINGLE_CH = 3;
    private static final int BC_AUDIO_CH = 4;
    private static final int BC_PTZ_CONTROL = 5;
    private static final int BC_PTZ_SETUP = 6;
    private static final int BC_LIVE_RECCORD = 7;
	
	//Activity
	private Context mContext;
	// Home automation settings. setHA loads the page only when HA_Enable is set, and the page's
	// init bridge call writes its size back into HA_Width and HA_Height.
	public HAOO mHA;
	// One SurfaceView per child device, created by GenSurfaceView only when HW_DECODE is on. Until
	// then the field is null, and getSurfaceView cannot be used.
	public SurfaceView[] mSurfaceView;
	// Ordered PTZ strip button ids supplied by setPtzBtnArr. initPtzControlPanel builds the strip
	// from this array and drops the EZum ids while EZum is hidden.
	private int[] PtzBtnArr; // 控制項
	
	/**
	 * The screen and panel sizes are 0 until they are measured and set, so dividing by them before
	 * then throws ArithmeticException.
	 */
	// Global
	private int ScreenWidth, ScreenHeight; // Real
    // Size of the live view panel area
	public int PanelWidth, PanelHeight; // liveview panel
	//MyLiveNvr6CutLand
	// 用在非DVR CUT模式中
    // Panel area sizes for the 6-cut and single channel layouts
	private int Cut6PanelWidth, Cut6PanelHeight, NvrSingleChPanelWidth, NvrSingleChPanelHeight; //MyLiveNvr6CutLand panel
	// Decoded once in showLiveViewPanel. bmCover replaces frames of covered channels, and bmVFail
	// is shown centred for channels that failed to connect.
	private Bitmap bmCover, bmVFail;
	public Button btnBuy;
	// Read in onCreate and read again by screenOrientation after each rotation. minZoom fits the
	// bitmap to its pixel size.
	private DisplayMetrics dm; // 定義DisplayMetrics 對象
	
	//Each Channel show
	public boolean[] EZumShowOn; // all channels EZum Panels show flag
	// Indexed by 1-based single channel (arrays sized childNo + 1 in initUI). An entry is true
	// once an EZum value has been changed and not yet reset, and it enables the recover button.
	public boolean[] EZumRecover; //Each Channel recover
    // ==========
    // == NVR single channel and multiple channel change ==
	public boolean bSingleChProgress;			// single get Bitmap and DISPLAY progress
	
	// Created in initUI with this activity. It builds PTZ strips, channel buttons and small
	// command animations, so any call that reaches it before initUI fails.
	public LiveViewMultiDevUI_Lib mUILib; // Library
	// Finger spacing when the second finger goes down on the live view. The pinch direction is
	// judged against this starting distance.
	private float oldDist;
	// Built in onCreate. The landscape copy has a right margin of sc(60), the same offset used for
	// the landscape setup bar.
	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP, PTZ_CMD_ANIM_LP_H;

	private ImageButton ibAudioCh;
	private ImageButton ibAudioCh_h;
	private ImageButton ibImgScale_h;
	private ImageButton ibMultiCut;
	private ImageButton ibMultiCut_h;
	private ImageButton ibPtzControl;
	private ImageButton ibPtzControl_h;
	private ImageButton ibRecorder;
    // Toolbar on video
	private ImageButton ibRecorder_h;
	private ImageButton ibSingleCh;
	private ImageButton ibSingleCh_h;
	private ImageButton ibSnapshot;
	private ImageButton ibSnapshot_h;
	private ImageView ivAudioChArrow;
	private ImageView ivBBarCmdAnimation;
	//			multi cut
	//用來接收手勢
	private ImageView ivGestureView;	//Portrait
	// Touch layer for single-channel drag, pinch and channel swipes. setGesturePanel shows it, and
	// BtnToSetDVRCH and SetPtzSwipe decide when.
	private ImageView ivGestureZoom;
	private ImageView ivLeftBarExpand;
	private ImageView ivLiveRecordingSingleCh;
	private ImageView ivMicAnim;
	private ImageView ivMicrophone;
	private ImageView ivMultiCutArrow;
	// UI 相關變數
	/* 主介面: 單機即時影像 */
	//control object
	private ImageView ivMyLiveView;			//用來 Swtich CH 時 Animation 轉場效果 背景 (Snapshot): 單顆時的畫面
	private ImageView ivMyLiveViewAnim;		//用來 Swtich CH 時 Animation 轉場效果 物件 (Snapshot): 要 Switch 成單顆時的畫面
	private ImageView ivMyLiveViewEmpty;
	private ImageView ivNvr16CutCh1;
	private ImageView ivNvr16CutCh10;
	private ImageView ivNvr16CutCh11;
	private ImageView ivNvr16CutCh12;
	private ImageView ivNvr16CutCh13;
	private ImageView ivNvr16CutCh14;
	private ImageView ivNvr16CutCh15;
	private ImageView ivNvr16CutCh16;
	private ImageView ivNvr16CutCh2;
	private ImageView ivNvr16CutCh3;
	private ImageView ivNvr16CutCh4;
	private ImageView ivNvr16CutCh5;
	private ImageView ivNvr16CutCh6;
	private ImageView ivNvr16CutCh7;
	private ImageView ivNvr16CutCh8;
	private ImageView ivNvr16CutCh9;
	private ImageView ivNvr4CutCh1;
	private ImageView ivNvr4CutCh2;
	private ImageView ivNvr4CutCh3;
	private ImageView ivNvr4CutCh4;
	private ImageView ivNvr6CutLandCh1; //MyLiveNvr6CutLand ivSrcVideoCh1~6
	private ImageView ivNvr6CutLandCh2;
	private ImageView ivNvr6CutLandCh3;
	private ImageView ivNvr6CutLandCh4;
	private ImageView ivNvr6CutLandCh5;
	private ImageView ivNvr6CutLandCh6;
	private ImageView ivNvr6CutPortCh1; //MyLiveNvr6CutPort ivVideoCh1~6
	private ImageView ivNvr6CutPortCh2;
	private ImageView ivNvr6CutPortCh3;
	private ImageView ivNvr6CutPortCh4;
	private ImageView ivNvr6CutPortCh5;
	private ImageView ivNvr6CutPortCh6;
	private ImageView ivNvr9CutCh1;
	private ImageView ivNvr9CutCh2;
	private ImageView ivNvr9CutCh3;
	private ImageView ivNvr9CutCh4;
	private ImageView ivNvr9CutCh5;
	private ImageView ivNvr9CutCh6;
	private ImageView ivNvr9CutCh7;
	private ImageView ivNvr9CutCh8;
	private ImageView ivNvr9CutCh9;
	private ImageView ivPtzControlArrow;
	// Visible only while o.myQuickPtzOn is set. Its touches go straight to cb.onTouchQuickPTZ.
	private ImageView ivQuickPTZ;
	private ImageView ivSingleChArrow;
	private LinearLayout llDepDvr16Cut;
	private LinearLayout llDepDvr4Cut;
	private LinearLayout llDepDvr9Cut;
	private LinearLayout llHeaderMenu;
	private LinearLayout llIPCamAudio;
	private LinearLayout llIPCamAudio_h;
	private LinearLayout llLeftBar;
	private LinearLayout llLiveNvr16Cut;
	private LinearLayout llLiveNvr4Cut;
	// A blank copy of the 4-tile grid. It slides in as the filled grid slides out during paging,
	// and the end listener hides it again.
	private LinearLayout llLiveNvr4CutEmpty;
	private LinearLayout llLiveNvr6CutLand;		//Landscape
	private LinearLayout llLiveNvr6CutLandEmpty;
	private LinearLayout llLiveNvr6CutPort;		//Portrait
	private LinearLayout llLiveNvr6CutPortEmpty;
	private LinearLayout llLiveNvr9Cut;
	private LinearLayout llLiveNvr9CutEmpty;
	private LinearLayout llMultiCut;
	private LinearLayout llMultiCut_h;
	private LinearLayout llSurfaceViewCh1;
	private LinearLayout llSurfaceViewCh10;
	private LinearLayout llSurfaceViewCh11;
	private LinearLayout llSurfaceViewCh12;
	private LinearLayout llSurfaceViewCh13;
	private LinearLayout llSurfaceViewCh14;
	private LinearLayout llSurfaceViewCh15;
	private LinearLayout llSurfaceViewCh16;
	private LinearLayout llSurfaceViewCh2;
	private LinearLayout llSurfaceViewCh3;
	private LinearLayout llSurfaceViewCh4;
	private LinearLayout llSurfaceViewCh5;
	private LinearLayout llSurfaceViewCh6;
	private LinearLayout llSurfaceViewCh7;
	private LinearLayout llSurfaceViewCh8;
	private LinearLayout llSurfaceViewCh9;
	private LinearLayout llVVBbar;
	private LinearLayout llVVHeader;
	private RelativeLayout rlIVS;
	private RelativeLayout rlPlayback;
	//CUT Mode
	private RelativeLayout rlPtzSetupBar;
	private RelativeLayout rlRuleEngine;
	private RelativeLayout rlSettings;
	private ScrollView svAudioCh_h;
	// The landscape PTZ strip. Its scroll listener closes any open setup bar, because that bar is
	// placed at its button's screen position.
	private KScrollView svPtzControl_h;
	private ScrollView svSingleCh_h;
	private TableLayout tlStreamingInfo;
	public TableRow trCloudConnType;
	public TableRow trCloudRemainQuota;
	public TableRow trCloudRemainTime;
	public TableRow trStreamInfoIP;
	public TableRow trStreamInfoReso;
	public TextView tvCloudRemainQuota;
	public TextView tvCloudRemainTime;
	public TextView tvMyLiveViewTitle;
	public TextView tvStreamInfoAudio;
	public TextView tvStreamInfoIP;
	public TextView tvStreamInfoQual;
	public TextView tvStreamInfoRate;
	public TextView tvStreamInfoReso;
	public TextView tvStreamInfoTime;
	public TextView tvStreamInfoTitle;
	public TextView tvStreamInfoUser;
	public TextView tvStreamInfoVers;
	//Common - UI
	public TextView tvTitleBar;
	//			information
	public TextView tvVVDeviceTitle;
	private ViewPager vpAudioCh;
  	//! E-Zume Control
	private ViewPager vpPtzControl;
	//			single cut
	private ViewPager vpSingleCh;
	// Assigned in the constructor, together with the single-channel handler. For both, msg.what is
	// the device index of the new frame.
	public Handler handlerDrawBitmapNvr16Ch;
	public Handler handlerDrawBitmapNvrSingleCh;

	// Assigned in the constructor. It passes touches to the host only while quick PTZ is on.
	private View.OnTouchListener touchQuickPTZ;
	private View.OnTouchListener touchGestureZoom;
	// Assigned in the constructor. msg.what is the device index whose SurfaceView box is
	// collapsed.
	public Handler handlerHideSurfaceViewCh;

	public int[][] iComboCh = new int[16][16];
	// display state
	public LiveOO o = new LiveOO();
	
    // LiveRec[] = {0:normal, 1:start recording, 2:keep recording, 3:stop recording}
	public boolean IsHomeKey = true;
    /**
     * An entry of 1 lets SingleChAnimation show the slot's stored bitmap from bmpHwDecodeSlotTmp.
     * Both arrays are indexed by slot number minus one.
     */
	// 硬解畫面是否準備好(Progress Done)
	public int[] HwDecodeSlotEn = new int[16];		//硬體解碼 槽是否 Enable
	//camera live 顯示 Animation 是否硬解碼
	public boolean HW_DECODE_ANIM = true;		//是否硬體解碼 動畫支援
	// The last hardware-decoded frame kept for each slot. Animations show it instead of a black
	// surface, but only while the slot's HwDecodeSlotEn entry is 1 and the bitmap is not null.
	public Bitmap[] bmpHwDecodeSlotTmp = new Bitmap[16];	//硬體解碼 (無黑屏快照)
	public int[] HwDecodeSlotTmpCnt = new int[16];
	
    // screen orientation
	//Base
	//*
	public boolean bPortrait = true; // UI is portrait?
	public int eessn = 1;
	public boolean PTZ_Support = true;
	
	// Indexed by 1-based channel; index 0 is not read here. setSingleChPanel fills the array with
	// true and updateSingleChEnable only ever clears entries, so a disabled channel stays disabled
	// until the panel is set up again.
	boolean[] SingleChEnable = new boolean[17]; //[0]-All  [1]- 1 ... 
	// 是否啟用該頻道的分割按鈕及聲音按鈕
	public boolean[] AudioChEnable = new boolean[17];
	
	// 0=no, else 1-based index into mo.MDO
	public int AudioOnChannel = 1; // 目前開啟聲音的頻道號碼 1~
	public int CurrentAudioCH = 1; // chNo of the selected audio channel
	// -1 means no duration is chosen. setAlarmOutDurationBtn then uses the _b alarm-out icon, and
	// updateAlarmOutDurationBtn highlights none of the duration buttons.
	private int iAlarmoutDuration = -1;
	// -1 means no preset is highlighted. clickPresetBtn sends only when the index differs, so
	// pressing the preset that is already highlighted sends nothing.
	private int iPreset = -1;
	
	// live record
	public boolean LIVE_RECORD_SUPPORT = true;
	/* NVR */
	public int[] LiveRec = new int[16];
  	public int DisplaySeconds = 60;
  	
	//bVCoverNVR
  	public boolean[] bVCoverNVR = new boolean[16];				// 鏡頭遮蔽狀態
	// Video loss per device index. Such channels are disabled among the single-channel buttons and
	// ignored by record-select taps.
	public boolean[] bVLossNVR = new boolean[16];
	// Per tile position. The entry is true while the tile still shows its loading spinner:
	// SetLoadingImage* sets it and the first real frame in DrawBitmapNvrCh clears it.
	// goMultiCutToSingleCh ignores taps on tiles that are still loading.
	private boolean[] bNvrCutProgress = new boolean[16];			// Nvr get Bitmap and DISPLAY progress
	// -1 before any configuration change and 1 after the first. screenOrientation moves it to 2
	// once it has reset the 6-tile progress flags. While it is below 2, the portrait 6-tile grid
	// is resized on each orientation pass.
	private int firstRotate=-1;
  	
  	private Paint paint = new Paint();
  	// When false, touchMyLiveView returns false for every event and so handles nothing.
  	public boolean gestureFlag = true;
	// build
  	public boolean LandScaleFitFlag = true; //影像陣面 Land display Scale Mode; true:填滿螢幕
  	// Current transform of ivGestureView. Each drag or pinch step is rebuilt from savedMatrix plus
  	// the total change since the finger went down, so repeated MOVE events do not compound.
  	private Matrix matrix = new Matrix(); // Expand-Shrink Set
  	// Snapshot of matrix taken at finger down and at second-finger down. It is the base for the
  	// drag or scale that follows.
  	private Matrix savedMatrix = new Matrix();
  	
  	// Where the first finger went down. Drags move the image by the distance from this point.
  	private PointF prev = new PointF();
  	// Midpoint between the two fingers at second-finger down. It is the pivot of the pinch scale.
  	private PointF mid = new PointF();
  	// Finger spacing at second-finger down on the gesture layer. A pinch scales the image by
  	// newDist / dist, so 200 growing to 300 gives 1.5.
  	private float dist = 1f;
  	
  	// The first successful initImageSize fits the bitmap with minZoom and centres it. Later calls
  	// only call checkZoom.
  	private boolean firstInitImageSize = true;
  	
    // Closes every setup panel and the setup bar. The work goes through a Handler created with the
    // activity, so hideWebViewHA can be called from WebView callbacks and from the JavaScript
    // bridge, which runs on its own thread, while the views are still changed on the main thread.
    private Handler handlerHideHA = new Handler(){ // auto-hide the PTZ setup bar
		@Override
		public void handleMessage(Message msg) {
			checkPtzSetupPanel(0);
			PtzSetupShowFlag = false;
			rlPtzSetupBar.setVisibility(View.INVISIBLE);
		}
    };
    
    // Posted pref_record_duration seconds after a single-channel recording starts, with the device
    // index in msg.what, to end that recording. CloseLiveRecordHandler removes the pending message
    // when recording is stopped by hand.
    Handler liveRecordHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int devid = msg.what;
		 	// With more than one child device, the channel is marked as stopping (3) and the host
		 	// is told directly. Otherwise, while a recording is active, clickLiveRecord toggles
		 	// the channel now shown in single view.
		 	if(ChildNo > 1){  //  multi cut
		 		LiveRec[devid] = 3;
		 		cb.clickRecorder(devid); // client-site recorder
		 	}else{  //  single ch
		 		if(LiveRec[devid] > 0)
		 			clickLiveRecord();
		 	}
		 	updateLiveRecordBtn();
		}
	};
  	
	// Click dispatcher for every toolbar, panel and setup button. Each toolbar branch first calls
	// checkPanels with its own panel index, so opening one panel closes the others while its own
	// state stays as it is for the toggle.
	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.ivHeaderMenu:
				checkPanels(1);
				showHeaderMenu();
		        break;
	
	        case R.id.ivBack:
	        	cb.clickBack();
	        	break;
	        	
			case R.id.ivLeftBarClose:
				showLeftBar();
		        break;
		        
			case R.id.rlSettings:
				clickAdvance();                    
        		break;
        		
			case R.id.rlPlayback:
				clickPlayback();
        		break;
        		
			case R.id.rlIVS:
				clickIVS();
				break;
				
			case R.id.rlInformation:
				showInformation();
		        break;

			case R.id.rlRuleEngine:
				clickRuleEngine();
				break;
				
    		case R.id.ivLeftBarExpand:
    			checkPanels(0);
			    showLeftBar();
		        break;
				
	        case R.id.ibImgScale_h:
	        	checkPanels(0);
			    changeScale();
		        break;
		        
	        case R.id.ibSnapshot:
	        case R.id.ibSnapshot_h:
	        	checkPanels(0);
				cb.clickSnapshot();
		        break;
		        
	        case R.id.ibSingleCh:
	        case R.id.ibSingleCh_h:
	        	checkPanels(3);
				showSingleChAnim();
				break;
				
	        case R.id.ibAudioCh:
	        case R.id.ibAudioCh_h:
	        	checkPanels(4);
	        	// IP cameras use their own audio panel with talk and listen buttons instead of the
	        	// per-channel audio list.
	        	if(o.IsIPCam)
	        		showIPCamAudioAnim();
	        	else
	        		showAudioChAnim();
		        break;
		        
	        case R.id.ibMultiCut:
	        case R.id.ibMultiCut_h:
	        	checkPanels(2);
				showMultiCutAnim();
				break;
				
	        case R.id.ibPtzControl:
	        case R.id.ibPtzControl_h:
	        	checkPanels(5);
	        	showPtzControlAnim();
		        break;
		        
	        case R.id.ibRecorder:
	        case R.id.ibRecorder_h:
	        	checkPanels(7);
	        	clickLiveRecord();
	        	break;
	        	
	        case R.id.ibSpeaker:
	        case R.id.ibSpeaker_h:
	        	setIPCamSpeaker();
	        	break;
	        	
	        // Layout buttons pass the codes BtnToSetDVRCH understands: 8017 for 4 tiles, 8020 for
	        // 6, 8018 for 9 and 8019 for 16.
	        case R.id.ibMultiCut4Ch:
	        case R.id.ibMultiCut4Ch_h:
	        	BtnToSetDVRCH(8017);
	        	break;
	        	
	        case R.id.ibMultiCut6Ch:
	        case R.id.ibMultiCut6Ch_h:
	        	BtnToSetDVRCH(8020);
	        	break;
	        	
	        case R.id.ibMultiCut9Ch:
	        case R.id.ibMultiCut9Ch_h:
		        BtnToSetDVRCH(8018);
				break;
				
	        case R.id.ibMultiCut16Ch:
	        case R.id.ibMultiCut16Ch_h:
	        	BtnToSetDVRCH(8019);
	        	break;
	        	
		    // The IR levels 0, 5 and 10 must match the values updateIRIntensityBtn compares
		    // o.IRIntensityValue against.
		    case R.id.ivIRI_Off:
				SetIRI(0);
				break;
					
		    case R.id.ivIRI_Normal:
				SetIRI(5);
				break;
					
			case R.id.ivIRI_Enhence:
				SetIRI(10);
				break;
				
			// These names are compared as they are against o.HighResolution in
			// updateStreamTypeBtn.
			case R.id.tvLiveStream:
				clickStreamTypeBtn("Live");
				break;
			case R.id.tvSubStream:
				clickStreamTypeBtn("Sub");
				break;
			case R.id.tvRecordStream:
				clickStreamTypeBtn("Record");
				break;
				
			// With IP camera profiles, the four resolution buttons stand for profiles and pass
			// index strings "0" to "3". clickStreamTypeBtn adds one to get IpcamProfileUse.
			case R.id.tvVR1080P:
				clickStreamTypeBtn((o.IsIpcamProfile)?"0":"HD1080P");
				break;
			case R.id.tvVR720P:
				clickStreamTypeBtn((o.IsIpcamProfile)?"1":"HD720P");
				break;
			case R.id.tvVRVGA:
				clickStreamTypeBtn((o.IsIpcamProfile)?"2":"VGA");
				break;
			case R.id.tvVRQVGA:
				clickStreamTypeBtn((o.IsIpcamProfile)?"3":"QVGA");
				break;
				
			// Durations are in seconds and must match the values updateAlarmOutDurationBtn
			// highlights.
			case R.id.ivAlarmOutDur00s:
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
				 
			// A short press goes to a preset only when the device reports that preset as set, and
			// otherwise shows a toast. Storing a preset is done by long press in longClickButton.
			case R.id.tvPreset1:
				if (o.CanGoPreset1)
					clickPresetBtn(1, PelmetraLib.PTZ_GOTO_PRESET1);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset2:
				if (o.CanGoPreset2)
					clickPresetBtn(2, PelmetraLib.PTZ_GOTO_PRESET2);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset3:
				if (o.CanGoPreset3)
					clickPresetBtn(3, PelmetraLib.PTZ_GOTO_PRESET3);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset4:
				if (o.CanGoPreset4)
					clickPresetBtn(4, PelmetraLib.PTZ_GOTO_PRESET4);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset5:
				if (o.CanGoPreset5)
					clickPresetBtn(5, PelmetraLib.PTZ_GOTO_PRESET5);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset6:
				if (o.CanGoPreset6)
					clickPresetBtn(6, PelmetraLib.PTZ_GOTO_PRESET6);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
				 break;
				
			case R.id.ibIPCamAudioOn:
			case R.id.ibIPCamAudioOn_h:
				setIPCamAudioOnEnable();
			 	break;
		        
			case R.id.btnBuy:
				gotoBuyQuota();
				break;
				
			default:
				LOG(TypeDefine.LL.E, "UI unknown event click.");
				break;
			}
		}
	};
	
	// Returns true for every id, so a long press is consumed and the short click handler does not
	// also run.
	private View.OnLongClickListener longClickButton = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			
			// Long-pressing the device title opens the decoder diagnostic, which only appears with
			// hardware decoding and the library debug switch on.
			case R.id.tvVVDeviceTitle:
				checkHwDecodeCh();
		        break;
		        
		 	case R.id.tvPreset1:
		 		clickPresetBtn(1, PelmetraLib.PTZ_SET_PRESET1);
		 		break;
		 	case R.id.tvPreset2:
		 		clickPresetBtn(2, PelmetraLib.PTZ_SET_PRESET2);
		 		break;
		 	case R.id.tvPreset3:
		 		clickPresetBtn(3, PelmetraLib.PTZ_SET_PRESET3);
		 	 	break;
		 	case R.id.tvPreset4:
		 		clickPresetBtn(4, PelmetraLib.PTZ_SET_PRESET4);
		 	 	break;
		 	case R.id.tvPreset5:
		 		clickPresetBtn(5, PelmetraLib.PTZ_SET_PRESET5);
		 	 	break;
		 	case R.id.tvPreset6:
		 		clickPresetBtn(6, PelmetraLib.PTZ_SET_PRESET6);
		 		break;
		 		
		    default:
		    	LOG(TypeDefine.LL.E, "UI unknown event long-click.");
		        break;
		    }
			return true;
		}
	};
	
	// Any scroll of the landscape PTZ strip closes the open setup bar, which would otherwise stay
	// at a screen position that no longer matches its button.
	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
      	@Override
      	public void onScrollChanged(KScrollView scrollView, int x, int y,
      			int oldX, int oldY) {
      	    if (PtzSetupShowFlag){
                checkPtzControlButtons();
      	    }
      	}
    };
    
    // The level is sent only when the finger lifts, so dragging the bar sends a single command
    // instead of one per step.
    private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			
	        case R.id.sbBbarLED:
				// The seek bar progress value is sent as it is.
				cb.clickSetLEDLevel(seekBar.getProgress());
	        	break;
	        	
	        case R.id.sbBbarShutter:
				cb.clickSetShutterLevel(seekBar.getProgress());
	        	break;
	    
	        default:
		        break;
	        }
		 }
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
    
	// Push-to-talk: microphone sending is on from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	// Returning true keeps the rest of the gesture coming to this view, so the release is never
	// missed.
	private View.OnTouchListener touchMicrophone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivMicrophone.setVisibility(View.GONE);
					ivMicAnim.setVisibility(View.VISIBLE);
					AnimationDrawable channelListAnim;
					// This cast requires the drawable of ivMicAnim to be an AnimationDrawable.
					channelListAnim = (AnimationDrawable) ivMicAnim.getDrawable();
					channelListAnim.start();
					cb.touchSetMicSending(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ivMicAnim.setVisibility(View.GONE);
					ivMicrophone.setVisibility(View.VISIBLE);
					cb.touchSetMicSending(false);
					break;
				default:
					break;
			}
			
			return true;
		}
	};
	
	// Live view touches while swipe PTZ is on. A pinch section for ePTZ or optical zoom devices
	// comes first, then a swipe section that turns a drag past a threshold into one PTZ move and
	// turns taps into hot-point or zoom-to-point actions.
	private View.OnTouchListener touchMyLiveView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			
			LOG(TypeDefine.LL.V,"touchMyLiveView PtzOn="+PtzOn);
			// Returning false leaves the event unhandled while gestures are off, a transition runs
			// or swipe PTZ is off.
			if(gestureFlag == false || IsAnimating || !PtzOn){
				LOG(TypeDefine.LL.W,"touchMyLiveView return false;");
				return false;
			}
			// pinch gesture for ePTZ / zoom
			if(o.myPtzEPTZ[0] || o.myPtzZoom[0])
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		        savedMatrix.set(matrix);
		        prev.set(event.getX(), event.getY());
		        // 1 is DRAG. A later second finger turns it into 2, ZOOM.
		        mode = 1;
		        break;
		
		    case MotionEvent.ACTION_POINTER_UP:
		    case MotionEvent.ACTION_UP:
		        mode = 0;
		        ZoomingFlag = false;
		        break;
		
		    case MotionEvent.ACTION_POINTER_DOWN:
		        oldDist = spacing(event);
		        // Spacings of 10 px or less are ignored, since such fingers are nearly on top of
		        // each other.
		        if (oldDist > 10f) {
		            savedMatrix.set(matrix);
		            midPoint(mid, event);
		            mode = 2;
		            LOG(TypeDefine.LL.D, "mode=ZOOM");
		            return true;
		        }
		        break;
		
		    case MotionEvent.ACTION_MOVE:
		        if (mode == 1) {
		            matrix.set(savedMatrix);
		            matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
		        }
		        else if (mode == 2) {
		        	float newDist = spacing(event);
		        	// A device with DPTZ switched off and no optical zoom ignores pinches
		        	// completely.
		        	if((o.myPtzDPTZ && !o.myPtzDPTZOn) && !o.orgPtzZoom){
		        		LOG(TypeDefine.LL.E, "has DPTZ but turn off, so don't do any zoom.");
		        		break;
		        	}
		            if (newDist > 10f) {
		            	if(ZoomingFlag)
		            		return true;
		            	
		            	// Fingers must come more than 100 px closer, or move more than 100 px
		            	// apart, than at the start before one command is sent. For example 300
		            	// falling to 180 is a 120 px drop, so zoom out is sent and ZoomingFlag
		            	// blocks any further command in this pinch.
		            	if (oldDist - newDist > 100) {
		            		LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! "+ oldDist + " => " +  newDist );
		            		SetPtzZoomInMore(false);
		            		ZoomingFlag = true;
		            	}else if (newDist - oldDist > 100){
		            		LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! "+ oldDist + " => " + newDist );
		            		SetPtzZoomInMore(true);
		            		ZoomingFlag = true;
		            	}
		            	matrix.set(savedMatrix);
			            // The scale is relative to the start spacing and is applied to the
			            // snapshot, so it does not build up across MOVE events.
			            float scale = (newDist / oldDist);
			            matrix.postScale(scale, scale, mid.x, mid.y);
			            return true;
		            }
			    }
		        break;
		    }
		    
			// swipe gesture drives PTZ
			switch (event.getAction()) {
				// This switch uses the raw action. Second-finger down and up events carry pointer
				// index bits and match no case, while ACTION_MOVE still matches. ACTION_DOWN falls
				// into MOVE on purpose: it records the start and then finds zero movement.
				case MotionEvent.ACTION_DOWN:
					ScrollDownX = (int)event.getX ();
					ScrollDownY = (int)event.getY ();
				case MotionEvent.ACTION_MOVE:
					if(ScrollDownX > 0)
					{
						// A diagonal needs both axes past sc(30); a straight move needs one axis
						// past twice that. At scale 1.5, sc(30) is 45, so a drag of (-50, -50) is
						// the up-left diagonal, code 23, which dropPTZ sends as
						// PTZ_MOVE_RIGHT_DOWN.
						int offset = sc(30);
						int pX = (int)event.getX () - ScrollDownX;
						int pY = (int)event.getY () - ScrollDownY;
						// DPTZ or ePTZ lets every direction through, because the move is digital
						// rather than a motor.
						boolean bDPTZ = (ePTZ_On || o.myPtzDPTZOn);
						
						boolean bIpCamPTZ = false;
						boolean bPanTilt = false;
						boolean bZoom = false;
						boolean bP2P = false;
						// These reads index [0] of device capability arrays. Any exception leaves
						// zoom and pan-tilt disabled for this event.
						try {
							// Hybrid devices with the first DCCS flag are handled as P2P: every
							// direction is allowed, and dropPTZ shows a joystick arrow instead of
							// a short move animation.
							bP2P = o.IsHybrid && o.myDvrDCCS[0];
							bIpCamPTZ = o.IsIPCam || bP2P;
							bPanTilt = bDPTZ || (o.myPtzPan[0] && o.myPtzTilt[0]) || bP2P;
							bZoom = bDPTZ || bP2P;
	  				 	} catch (Exception e) {
	  				 		e.printStackTrace();
	  				 		bZoom = false;
	  				 		bPanTilt = false;
	  				 	}
						// Diagonals are tested before straight moves and apply only to IP cameras
						// or P2P devices. A diagonal drag on any other device can still match a
						// straight branch further down.
						if(bIpCamPTZ && pX < -offset && pY < -offset) {
							if(bPanTilt)
								dropPTZ(23, bP2P);
						} else if(bIpCamPTZ && pX > offset && pY < -offset) {
							if(bPanTilt)
								dropPTZ(22, bP2P);
						} else if(bIpCamPTZ && pX < -offset && pY > offset) {
							if(bPanTilt)
								dropPTZ(21, bP2P);
						} else if(bIpCamPTZ && pX > offset && pY > offset) {
							if(bPanTilt)
								dropPTZ(20, bP2P);
						} else if(pX < -offset*2) {
							if(bZoom || o.myPtzPan[0])
								dropPTZ(25, bP2P);
						} else if(pX > offset*2) {
							if(bZoom || o.myPtzPan[0])
								dropPTZ(24, bP2P);
						} else if(pY < -offset*2) {
							if(bZoom || o.myPtzTilt[0])
								dropPTZ(27, bP2P);
						} else if(pY > offset*2) {
							if(bZoom || o.myPtzTilt[0])
								dropPTZ(26, bP2P);
						}
					}
					break;
			    case MotionEvent.ACTION_UP:
			    	// A swipe that sent a command has ScrollDownX at 0 (dropPTZ reset it), so a
			    	// value above 0 here means the finger lifted without moving far enough, which
			    	// is a tap.
			    	if(ScrollDownX > 0)
			    	{
				    	boolean bSupportPTZ = (o.myPtzEPTZ[0] || o.myPtzDPTZ);
				    	// Second tap inside the 500 ms window: leave the zoom-max display, send
				    	// the hot point release, then toggle ePTZ 3 s later on ePTZ devices or
				    	// send PTZ_ZOOM_MAX 3 s later on other devices.
				    	if (touchDownFlag){
				    		if (bSupportPTZ || o.myPtzZoom[0]) {
				    			mUILib.showPtzZoomMaxAnim(false);
				    			if (bSupportPTZ || o.myPtzPan[0] && o.myPtzTilt[0])
				    				cb.touchSetHotPoint(MotionEvent.ACTION_UP);
				    			if (o.myPtzEPTZ[0]) {
				    				new Handler().postDelayed(new Runnable(){
				    					public void run() {
				    						SetEPTZ();
				    					}
				    				}, 3000);
				    			} else {
				    				SetPtzZoomMax();
				    			}
				    		}
			    			touchDownFlag = false;
			    		}else if((bSupportPTZ || o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0])
			    				&& (o.myPtzEPTZ[0] || o.myPtzDPTZOn || o.myPtzPan[0] || o.myPtzTilt[0])) {
			    			// First tap: an ePTZ device with ePTZ off only opens the second-tap
			    			// window. Any other device also sends a hot point if no second tap
			    			// arrives within 500 ms.
			    			if (o.myPtzEPTZ[0] && !ePTZ_On)
			    				waitforCloseTouchDownFlag();
			    			else
			    				waitforCloseHotPointFocus();
			    		}
			    	}
			    	else if(JoyStickIndex > 0){
			    		// No armed swipe, but a P2P move left its joystick arrow showing, so hide
			    		// it and stop the motor.
			    		mUILib.showPtzJoystick(JoyStickIndex, View.GONE);
						cb.clickSetPtzCommand(PelmetraLib.PTZ_STOP);
						JoyStickIndex = 0;
			    	}
			    	// Disarm, so the next gesture needs a fresh ACTION_DOWN.
			    	ScrollDownX = 0;
			    	ScrollDownY = 0;
			    	break;
			}
			return true;
		}
	};
	
	// Created with the activity, so it runs on the main thread. It is posted 500 ms after a single
	// tap; if no second tap has cleared touchDownFlag by then, it sends the hot point and plays
	// its animation.
	private Handler showHotPointIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (touchDownFlag) {
				cb.touchSetHotPoint(MotionEvent.ACTION_DOWN);
				mUILib.showHotPointAnimation();
				touchDownFlag = false;
			}
			super.handleMessage(msg);
		}
	};
	
	// Tile touches. In record-select mode, taps toggle recording. Otherwise a horizontal drag past
	// sc(30) pages the layout, and a release without paging opens that tile in single view.
	private View.OnTouchListener touchMultiChView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (IsAnimating)
				return false;
			if (LiveRecEdit){
				return LiveRecordOnTouch(v, event);
			}
			switch (event.getAction()) {
				// Falls into MOVE to record the start point; only the x axis matters here.
				case MotionEvent.ACTION_DOWN:
					ScrollDownX = (int)event.getX ();
				case MotionEvent.ACTION_MOVE:
					if(ScrollDownX > 0)
					{
						int offset = sc(30);
						int pX = (int)event.getX () - ScrollDownX;
						// Dragging left passes 25 and dragging right passes 24.
						// MultiChCutAnimation zeroes ScrollDownX, so the release after a page turn
						// does not also open a channel.
						if(pX < -offset)
							MultiChCutAnimation(v, 25);
						else if(pX > offset)
							MultiChCutAnimation(v, 24);
					}
					break;
			    case MotionEvent.ACTION_UP:
			    	if(ScrollDownX > 0)
			    		goMultiCutToSingleCh(v);
			    	ScrollDownX = 0;
			    	break;
			}
			return true;
		}
	};
	
	// msg.what is a device index. getChId turns it into a tile position on the current 4-tile
	// page, and that position picks both the image view and the record indicator.
	public Handler handlerDrawBitmapNvr4Ch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(IsAnimating) return;
				int devId = msg.what;
				// Frames for devices that failed to connect are skipped, so their failure image
				// stays.
				if(bConnFail[devId]){
					return;
				}
				int chId = getChId(devId);
				ImageView ivMultiCut = getMultiCutImageViewByChId(chId);
				int recordFlag = 0;
				// The record indicator id is looked up only once recording has been used.
				// Otherwise 0 is passed, and DrawBitmapNvrCh skips the indicator.
				if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
					recordFlag = getMultiCutRecordByChId(chId);
		 		}
				DrawBitmapNvrCh(ivMultiCut, devId, chId, recordFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// Same as the 4-tile handler, plus an update of the matching tile in the 6-tile grid of the
	// other orientation. There only the cover image or the scale type is set; screenOrientation
	// copies the actual frames across on rotation.
	public Handler handlerDrawBitmapNvr6Ch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(IsAnimating) return;
				int devId = msg.what;
				if(bConnFail[devId]){
					return;
				}
				int chId = getChId(devId);
				ImageView ivTemp = getImageViewByChId6CutOther(chId);
				if(ivTemp != null)
				{
					if(bVCoverNVR[devId])
						{
							ivTemp.setImageBitmap(bmCover);
							ivTemp.setScaleType(ImageView.ScaleType.CENTER);
						}else if(bNvrCutProgress[chId]){
							ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				ImageView ivMultiCut = getMultiCutImageViewByChId(chId);
				int recordFlag = 0;
				if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
					recordFlag = getMultiCutRecordByChId(chId);
		 		}
				DrawBitmapNvrCh(ivMultiCut, devId, chId, recordFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// Same flow as the 4-tile handler, for the 9-tile pages.
	public Handler handlerDrawBitmapNvr9Ch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(IsAnimating) return;
				int devId = msg.what;
				if(bConnFail[devId]){
					return;
				}
				int chId = getChId(devId);
				ImageView ivMultiCut = getMultiCutImageViewByChId(chId);
				int recordFlag = 0;
				if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
					recordFlag = getMultiCutRecordByChId(chId);
		 		}
				DrawBitmapNvrCh(ivMultiCut, devId, chId, recordFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// Builds two draw handlers, two touch listeners and one hide handler. Like the field
	// initialisers, this runs when the activity object is created, so every Handler made here is
	// bound to that thread's looper.
	public LiveViewMultiDevUI() {
		handlerDrawBitmapNvr16Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(IsAnimating) return;
					int devId = msg.what;
					if(bConnFail[devId]){
						return;
					}
					// The single 16-tile page shows every device at its own position, so the
					// device index is used directly as the tile position.
					ImageView ivMultiCut = getMultiCutImageViewByChId(devId);
					int recordFlag = 0;
					if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
						recordFlag = getMultiCutRecordByChId(devId);
			 		}
					DrawBitmapNvrCh(ivMultiCut, devId, devId, recordFlag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		handlerDrawBitmapNvrSingleCh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(IsAnimating) return;
					int devId = msg.what;
					if(bConnFail[devId]){
						return;
					}
					// Frames of any device other than the one shown are dropped. For example,
					// after switching to channel 5 (device 4), a late frame for device 2 is
					// discarded.
					if(M_SINGLE_CH!=(devId+1)){
						Log.e("KKK", "DROP!!! handlerDrawBitmapNvrSingleCh M_SINGLE_CH=" + M_SINGLE_CH + ", devId=" +devId);
						return; 
					}
					// Retries the first image sizing if an earlier attempt had no bitmap.
					checkInitImageSize();
					// While gesture zoom is active, frames go to the zoomed gesture view so the
					// user keeps the zoomed picture.
					ImageView ivTemp = (IsGestureZoomFlag)?ivGestureView:ivMyLiveView;
					
					if(bVCoverNVR[devId] )
					{
						ivTemp.setImageBitmap(bmCover);
						ivTemp.setScaleType(ImageView.ScaleType.CENTER);
					}else{
						ivTemp.setImageBitmap(m_bmp);
						// The first real frame after loading changes the view from centred spinner
						// to stretched frame, fits the panel to the stream's aspect ratio and
						// enables the gesture layer.
						if(bSingleChProgress){
							ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
							bSingleChProgress = false;
							updateMyLiveView();
							setGesturePanel(true);
						}
					}
					if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
						ivLiveRecordingSingleCh.setVisibility((LiveRec[devId] > 0) ? View.VISIBLE : View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		touchQuickPTZ = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false while quick PTZ is off leaves the event unhandled.
				if (o.myQuickPtzOn) {
					return cb.onTouchQuickPTZ(v, event);
				}
				return false;
			}
		};
		
		// drag / pinch-zoom on the single-channel gesture view, swipe switches channel
		touchGestureZoom = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (IsAnimating)
					return false;
				// Masking the action lets second-finger down and up events match their cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = 1;
					break;
				case MotionEvent.ACTION_UP:
					// ACTION_UP falls through into POINTER_UP: checkZoom(true) first snaps an
					// out-of-range zoom back, then the mode is cleared.
					checkZoom(true);
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float dx = event.getX() - prev.x;
						// Only horizontal movement starts a drag or a swipe; a purely vertical
						// move does nothing.
						if (dx != 0f) {
							// While the zoomed image is more than 1.1 screen widths wide, the
							// finger pans it. Otherwise a swipe of more than sc(50) pages the
							// channel: dragging right shows the previous channel (24) and dragging
							// left shows the next one (25).
							if (CanDragImage()) {
								matrix.set(savedMatrix);
								matrix.postTranslate(dx, event.getY() - prev.y);
								break;
							}
							if (ChildNo > 1) {
								if (dx > sc(50)) {
									SingleChAnimation(24);
									// Setting mode to 0 stops the same drag from paging a second
									// time.
									mode = 0;
								} else if (dx < sc(-50)) {
									SingleChAnimation(25);
									mode = 0;
								}
							}
							// Returns before the matrix is applied, so a swipe never moves the
							// image.
							return true;
						}
						break;
					}
					if (mode == 2) {
						// The first pinch wider than 10 px switches to the gesture view. Zoom in
						// stops once the image is more than four screen widths wide, while zoom
						// out stays allowed.
						if (CanZoomImage()) {
							float newDist = spacing(event);
							if (newDist > 10f) {
								if (!IsGestureZoomFlag)
									showGestureZoomView(true);
								float scale = newDist / dist;
								if (scale > 1f && IsZoomInMax())
									return true;
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
							break;
						}
						// When zoom is not allowed, this returns before the matrix is applied.
						return true;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// The base spacing for the scale ratio, kept even when too small to start a
					// pinch.
					dist = spacing(event);
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2;
					}
					break;
				default:
					break;
				}
				// Every handled event applies the matrix and then re-centres it, so the image
				// cannot drift past the screen edges.
				ivGestureView.setImageMatrix(matrix);
				center();
				return true;
			}
		};
		
		handlerHideSurfaceViewCh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The box collapses to zero size, which removes the surface from view without
					// detaching it.
					ShowSurfaceViewBox(GetSurfaceViewBox(msg.what), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	
	// Every log line from this screen uses the tag MyLiveUI.
	private void LOG(TypeDefine.LL level, String logString)
	{
		PelmetraLib.LOG(level, "MyLiveUI", logString);
	}
	
	private void LOG(String logString)
	{
		PelmetraLib.LOG(TypeDefine.LL.D, "MyLiveUI", logString);
	}
	
	// Builds a full-screen, untitled window that keeps the screen on, then binds the views that
	// always exist. Channel, PTZ and audio views are bound later by the set*Panel methods, which
	// depend on ChildNo and the device type.
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LOG("LiveViewMultiDevUI onCreate()");
		PelmetraLib.TranslateAnimation(LiveViewMultiDevUI.this, true);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.live_view_mobile);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Keeps the activity as a context for toasts and dialogs raised from listeners.
		mContext = this;

		//Android Header
		((ImageView)findViewById(R.id.ivBack)).setOnClickListener(clickButton);
		llVVHeader = (LinearLayout)findViewById(R.id.llVVHeader);
		((ImageView)findViewById(R.id.ivHeaderMenu)).setOnClickListener(clickButton);
		llHeaderMenu = (LinearLayout)findViewById(R.id.llHeaderMenu);
		rlPlayback = (RelativeLayout)findViewById(R.id.rlPlayback);
		rlIVS = (RelativeLayout)findViewById(R.id.rlIVS);
		((RelativeLayout)findViewById(R.id.rlInformation)).setOnClickListener(clickButton);
		rlSettings = (RelativeLayout)findViewById(R.id.rlSettings);
		rlRuleEngine = (RelativeLayout)findViewById(R.id.rlRuleEngine);

		//Android Button
		llVVBbar = (LinearLayout)findViewById(R.id.llVVBbar);
		ibSnapshot = (ImageButton)findViewById(R.id.ibSnapshot);
		ibSnapshot.setOnClickListener(clickButton);
		ibRecorder = (ImageButton)findViewById(R.id.ibRecorder);
		// With LIVE_RECORD_SUPPORT off, the record buttons and their dividers are hidden in both
		// orientations.
		ibRecorder.setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		ivLiveRecordingSingleCh = (ImageView)findViewById(R.id.ivLiveRecordingSingleCh);
		((ImageView)findViewById(R.id.ivRecDivider)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		llMultiCut = (LinearLayout)findViewById(R.id.llMultiCut);
		rlPtzSetupBar = (RelativeLayout)findViewById(R.id.rlPtzSetupBar);
		ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
		PTZ_CMD_ANIM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0, 0, 0, 0);
		PTZ_CMD_ANIM_LP_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The landscape copy leaves sc(60) on the right, matching the margin of the landscape
		// setup bar.
		PTZ_CMD_ANIM_LP_H.setMargins(0, 0, sc(60), 0);
		ivLeftBarExpand = (ImageView)findViewById(R.id.ivLeftBarExpand);
		ivLeftBarExpand.setOnClickListener(clickButton);
		((ImageView)findViewById(R.id.ivLeftBarClose)).setOnClickListener(clickButton);
		llLeftBar = (LinearLayout)findViewById(R.id.llLeftBar);
		ibSnapshot_h = (ImageButton)findViewById(R.id.ibSnapshot_h);
		ibSnapshot_h.setOnClickListener(clickButton);
		ibRecorder_h = (ImageButton)findViewById(R.id.ibRecorder_h);
		ibRecorder_h.setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		((ImageView)findViewById(R.id.ivRecDivider_h)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		ibImgScale_h = (ImageButton)findViewById(R.id.ibImgScale_h);
		ibImgScale_h.setOnClickListener(clickButton);
		llMultiCut_h = (LinearLayout)findViewById(R.id.llMultiCut_h);
		textColorBtnOn = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);
		
		//MyLiveView
		ivMyLiveView = (ImageView)findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty = (ImageView)findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim = (ImageView)findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView = (ImageView)findViewById(R.id.ivGestureView);
		ivGestureZoom = (ImageView)findViewById(R.id.ivGestureZoom);
		ivQuickPTZ = (ImageView)findViewById(R.id.ivQuickPTZ);
		llLiveNvr4Cut = (LinearLayout)findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty = (LinearLayout)findViewById(R.id.llLiveNvr4CutEmpty);
		llLiveNvr6CutPort = (LinearLayout)findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty = (LinearLayout)findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand = (LinearLayout)findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty = (LinearLayout)findViewById(R.id.llLiveNvr6CutLandEmpty);
		llLiveNvr9Cut = (LinearLayout)findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty = (LinearLayout)findViewById(R.id.llLiveNvr9CutEmpty);
		llLiveNvr16Cut = (LinearLayout)findViewById(R.id.llLiveNvr16Cut);
		llDepDvr4Cut = (LinearLayout)findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut = (LinearLayout)findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut = (LinearLayout)findViewById(R.id.llDepDvr16Cut);

		//document - Texts
		tvVVDeviceTitle = (TextView)findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar = (TextView)findViewById(R.id.tvTitleBar);
		tvMyLiveViewTitle = (TextView)findViewById(R.id.tvMyLiveViewTitle);
		tvStreamInfoTitle = (TextView)findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoIP = (TextView)findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoReso = (TextView)findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual = (TextView)findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = (TextView)findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate = (TextView)findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime = (TextView)findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser = (TextView)findViewById(R.id.tvStreamInfoUser);
		tvStreamInfoVers = (TextView)findViewById(R.id.tvStreamInfoVers);
		tvCloudRemainTime = (TextView)findViewById(R.id.tvCloudRemainTime);
		tvCloudRemainQuota = (TextView)findViewById(R.id.tvCloudRemainQuota);
		btnBuy = (Button)findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(clickButton);
		// A long press on the title opens the hardware decode diagnostic.
		tvVVDeviceTitle.setOnLongClickListener(longClickButton);
		//document	- Table
		tlStreamingInfo = (TableLayout)findViewById(R.id.tlStreamingInfo);
		// Column 1 is made shrinkable so long values wrap instead of widening the table past the
		// screen.
		tlStreamingInfo.setColumnShrinkable(1, true);
		trCloudConnType = (TableRow)findViewById(R.id.trCloudConnType);
		trCloudRemainTime = (TableRow)findViewById(R.id.trCloudRemainTime);
		trCloudRemainQuota = (TableRow)findViewById(R.id.trCloudRemainQuota);
		trStreamInfoIP = (TableRow)findViewById(R.id.trStreamInfoIP);
		trStreamInfoReso = (TableRow)findViewById(R.id.trStreamInfoReso);

		dm = getResources().getDisplayMetrics();

		// toggles the panel of the bottom bar button whose animation has ended
		acb = new AnimCallback ()
		{
			@Override
			public void onAminEnd(int vvBbarBtnIndex, int vvPtzBarBtnIndex)
			{
				// vvBbarBtnIndex is the panel index given to startAnimationBC. Each case flips
				// that panel's flag only now, at the end of the fade, and then redraws it.
				switch (vvBbarBtnIndex)
				{
					case 2:
						MultiCutShowFlag = !MultiCutShowFlag;
						showMultiCutPanel();
						break;
					case 3:
						SingleChShowFlag = !SingleChShowFlag;
						showSingleChPanel();
						break;
					case 4:
						AudioChShowFlag = !AudioChShowFlag;
						if (o.IsIPCam)
						{
							// The host hears about IP camera audio only when the new state differs
							// from the last one sent.
							if (IPCamAudioOpen != AudioChShowFlag)
								cb.setIPCamAudio(AudioChShowFlag);
							IPCamAudioOpen = AudioChShowFlag;
							showIPCamAudioPanel();
						}
						else
							showAudioChPanel();
						break;
					case 5:
						PtzControlShowFlag = !PtzControlShowFlag;
						showPtzControlPanel();
						break;
					case 6:
						PtzSetupShowFlag = !PtzSetupShowFlag;
						// For the setup bar, the second argument is the PTZ button id that opened
						// it.
						showPtzSetupPanel(vvPtzBarBtnIndex);
						break;
				}
			}
		};
	}
	
	// Channel number used for labels and EZum commands. IP cameras always report 1, and any
	// failure such as a missing mo or a bad index also gives 1.
	public int getChannelNo(int devIndex)
	{
		try
		{
			// For non-IP devices the channel number comes from mo.MDO, not from oo.
			if (mo.MDO[devIndex].o.IsIPCam)
				return 1;
			else
				return mo.MDO[devIndex].chNo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 1;
		}
	}

	// Must run after mo is set and before anything that uses cb or mUILib. The stream-info rows
	// are reset to show address and resolution, with the cloud rows hidden.
	public void initUI(Callback cb)
	{
		this.cb = cb;
		mUILib = new LiveViewMultiDevUI_Lib(this);
		trCloudConnType.setVisibility(View.GONE);
		trCloudRemainTime.setVisibility(View.GONE);
		trCloudRemainQuota.setVisibility(View.GONE);
		trStreamInfoIP.setVisibility(View.VISIBLE);
		trStreamInfoReso.setVisibility(View.VISIBLE);
		tvVVDeviceTitle.setText(mo.Title);
		// Sized childNo + 1 so they can be indexed by 1-based M_SINGLE_CH, while the cut view uses
		// index 0.
		EZumShowOn = new boolean[mo.childNo + 1];
		EZumRecover = new boolean[mo.childNo + 1];
		// recoverEZum is static, so this also drops recover data left by earlier instances of the
		// screen.
		recoverEZum = new HashMap<>();
	}
	
	private void showHeaderMenu()
	{
		// The menu stays shut while the tile layout is in record-select mode.
		if (LIVE_RECORD_SUPPORT && CareLiveRecord && LiveRecEdit)
			return;
			
		float startX = 0, startY = 0, endX = 0, endY = 0;
		
		// Slides the menu between sc(72) above its place and its place; at scale 1 that is 72 px.
		// The flag flips only in onAnimationEnd, so a second tap during the slide animates from
		// the old state.
		startY = (HeaderMenuShowFlag)?0:sc(-72);
		endY = (HeaderMenuShowFlag)?sc(-72):0;

		llHeaderMenu.setVisibility(View.VISIBLE);
		Animation HMAnimation = new TranslateAnimation(startX, endX, startY, endY);
		HMAnimation.setDuration(300);
		HMAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation a)
			{
				HeaderMenuShowFlag = !HeaderMenuShowFlag;
				llHeaderMenu.setVisibility((HeaderMenuShowFlag)?View.VISIBLE:View.GONE);
				// Closing the menu also closes the streaming info table if it is open.
				if (!HeaderMenuShowFlag && DevInfoFlag)
					showInformation();
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationStart(Animation animation){}
		});
		llHeaderMenu.startAnimation(HMAnimation);
	}
	
	private void showLeftBar()
	{
		float startX = 0, startY = 0, endX = 0, endY = 0;

		// Slides the left bar horizontally by sc(72) in the same way the header menu slides
		// vertically.
		startX = (LeftBarShowFlag)?0:sc(-72);
		endX = (LeftBarShowFlag)?sc(-72):0;

		llLeftBar.setVisibility(View.VISIBLE);
		// The expand handle is hidden while the bar moves. The end listener shows it again if the
		// bar closed.
		ivLeftBarExpand.setVisibility(View.GONE);

		Animation LBAnimation = new TranslateAnimation(startX, endX, startY, endY);
		LBAnimation.setDuration(300);
		LBAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation a)
			{
				LeftBarShowFlag = !LeftBarShowFlag;
				llLeftBar.setVisibility((LeftBarShowFlag)?View.VISIBLE:View.GONE);
				ivLeftBarExpand.setVisibility((LeftBarShowFlag)?View.GONE:View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationStart(Animation animation){}

		});
		llLeftBar.startAnimation(LBAnimation);
	}

	private void showSingleChAnim()
	{
		// Fades in when hidden and out when shown. The flag flips at the end of the fade in acb
		// case 3.
		int resID = (!SingleChShowFlag)?R.anim.fadein:R.anim.fadeout;
		LOG(TypeDefine.LL.V, "showSingleChAnim()");
		if (bPortrait)
			startAnimationBC(3, resID, vpSingleCh, ivSingleChArrow, 0);
		else
			startAnimationBC(3, resID, svSingleCh_h, null, 0);
	}

	private void showSingleChPanel()
	{
		// Returns until setSingleChPanel has bound the pager, so it is safe to call before that.
		if (vpSingleCh == null)
			return;
			
		vpSingleCh.setVisibility((bPortrait && SingleChShowFlag)?View.VISIBLE:View.GONE);
		ivSingleChArrow.setVisibility((bPortrait && SingleChShowFlag)?View.VISIBLE:View.GONE);
		ibSingleCh.setImageResource((bPortrait && SingleChShowFlag)?R.drawable.live_ch_g:R.drawable.live_ch);
		svSingleCh_h.setVisibility((!bPortrait && SingleChShowFlag)?View.VISIBLE:View.GONE);
		// The landscape button shows the _g icon only in landscape with the panel open.
		ibSingleCh_h.setImageResource((bPortrait || !SingleChShowFlag)?R.drawable.live_ch:R.drawable.live_ch_g);
		
		if (SingleChShowFlag)
			checkSingleChButtons();
	}

	// Order matters: first the enable flags are refreshed, then the buttons are redrawn, and then
	// pressed and enabled states are applied over them.
	private void checkSingleChButtons()
	{
		updateSingleChEnable();
		mUILib.displaySingleChButtons();
		displaySingleChButtonsEnable();
	}

	// channels with video loss or video cover are disabled
	private void updateSingleChEnable()
	{
		// Device index c maps to 1-based channel c + 1. Entries are only cleared here, so a
		// channel that recovers stays disabled until setSingleChPanel refills the array.
		for (int c = 0; c < bVLossNVR.length; c ++)
		{
			if (bVLossNVR[c] || bVCoverNVR[c])
				SingleChEnable[c + 1] = false;
		}
	}
	public void displaySingleChButtonsEnable()
	{
		LOG(TypeDefine.LL.V, "ddd M_SINGLE_CH="+M_SINGLE_CH+", M_CUT_BASE="+M_CUT_BASE+", M_CUT_PANEL="+M_CUT_PANEL);
		for ( int BTN1=1; BTN1<=ChildNo; BTN1++ )
		{
			// Looks up both the portrait and landscape button for each channel by mUILib's id.
			// Buttons not in the layout are skipped.
			ImageButton btn = (ImageButton)findViewById(mUILib.getChannelResId(true, BTN1, true));
			if ( btn != null )
			{
				LOG(TypeDefine.LL.D, "ddd i="+BTN1+" => "+(BTN1 == SingleChNo));
				btn.setPressed(BTN1 == SingleChNo);
				btn.setEnabled(SingleChEnable[BTN1]);
			}
			ImageButton btn1 = (ImageButton)findViewById(mUILib.getChannelResId(true, BTN1, false));
			if ( btn1 != null )
			{
				btn1.setPressed(BTN1 == SingleChNo);
				btn1.setEnabled(SingleChEnable[BTN1]);
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////
	// 聲音 Panel
	private void showAudioChAnim()
	{
		// Fades in when hidden and out when shown; acb case 4 flips the flag at the end.
		int ANIM_ID = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;
		if ( bPortrait ) startAnimationBC(4, ANIM_ID, vpAudioCh, ivAudioChArrow, 0);
		else startAnimationBC(4, ANIM_ID, svAudioCh_h, null, 0);
	}
	private void showAudioChPanel()
	{
		vpAudioCh.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
		svAudioCh_h.setVisibility(!bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ibAudioCh_h.setImageResource(!bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
		mUILib.displayAudioChButtons();
		displayAudioChButtonsEnable();
		// The IP camera audio panels share the audio button, so they are hidden whenever the
		// channel list is drawn.
		if ( llIPCamAudio != null ) llIPCamAudio.setVisibility(View.GONE);
		if ( llIPCamAudio_h != null ) llIPCamAudio_h.setVisibility(View.GONE);
	}
	private void displayAudioChButtonsEnable()
	{
		// 開啟聲音按鈕
		ImageButton btn = (ImageButton)findViewById(R.id.ibAudioOn);
		if ( btn != null )
		{
			int nResId = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on;
			btn.setImageResource(nResId);
		}
		ImageButton btn_o = (ImageButton)findViewById(R.id.ibAudioOn_h);
		if ( btn_o != null )
		{
			int nResId = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w;
			btn_o.setImageResource(nResId);
		}
		// Channel buttons are enabled only while audio is on and the channel is allowed; the one
		// matching AudioOnChannel is drawn pressed.
		for (int BTN1=1; BTN1<=ChildNo; BTN1++)
		{
		    ImageButton btn_h = (ImageButton)findViewById(mUILib.getChannelResId(false, BTN1, true));
		    if ( btn_h != null )
		    {
		    	btn_h.setPressed(BTN1 == AudioOnChannel);
		    	btn_h.setEnabled(AudioOnEnable && AudioChEnable[BTN1]);
		    }
		    ImageButton btn_v = (ImageButton)findViewById(mUILib.getChannelResId(false, BTN1, false));
		    if ( btn_v != null )
		    {
		    	btn_v.setPressed(BTN1 == AudioOnChannel);
		    	btn_v.setEnabled(AudioOnEnable && AudioChEnable[BTN1]);
		    }
		}
	}
	private void showIPCamAudioAnim()
	{
		// With no extra audio channels there is no panel to show, so the button toggles IP camera
		// audio directly and tells the host.
		if ( o.AudioChNum > 0 )
		{
			int ANIM_ID = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;
			if ( bPortrait ) startAnimationBC(4, ANIM_ID, llIPCamAudio, ivAudioChArrow, 0);
			else startAnimationBC(4, ANIM_ID, llIPCamAudio_h, null, 0);
		}
		else
		{
			IPCamAudioOpen = !IPCamAudioOpen;
			cb.setIPCamAudio(IPCamAudioOpen);
			showIPCamAudioPanel();
		}
	}
	private void showIPCamAudioPanel()
	{
		try
		{
			// The button icons follow IPCamAudioOpen, not the panel's visibility, so they show the
			// _g icon while audio is open even with the panel shut.
			boolean HasOtherAudio = o.AudioChNum > 0;
			llIPCamAudio.setVisibility(bPortrait && AudioChShowFlag && HasOtherAudio ? View.VISIBLE : View.GONE);
			ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag && HasOtherAudio ? View.VISIBLE : View.GONE);
			ibAudioCh.setImageResource(bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
			llIPCamAudio_h.setVisibility(!bPortrait && AudioChShowFlag && HasOtherAudio ? View.VISIBLE : View.GONE);
			ibAudioCh_h.setImageResource(!bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
			if ( HasOtherAudio ) displayIPCamAudioButtons();
			if ( vpAudioCh != null ) vpAudioCh.setVisibility(View.GONE);
			if ( svAudioCh_h != null ) svAudioCh_h.setVisibility(View.GONE);
		}
		catch ( Exception e )
		{
			LOG(TypeDefine.LL.E, "showIPCamAudioPanel() e="+e.toString());
			e.printStackTrace();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	// 分割 Panel
	private void showMultiCutAnim()
	{
		int ANIM_ID = !MultiCutShowFlag ? R.anim.fadein : R.anim.fadeout;
		if ( bPortrait ) startAnimationBC(2, ANIM_ID, llMultiCut, ivMultiCutArrow, 0);
		else startAnimationBC(2, ANIM_ID, llMultiCut_h, null, 0);
	}
	private void showMultiCutPanel()
	{
		llMultiCut.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ivMultiCutArrow.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ibMultiCut.setImageResource(bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
		llMultiCut_h.setVisibility(!bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ibMultiCut_h.setImageResource(!bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
	}
	////////////////////////////////////////////////////////////////////////////
	// PTZ Panel
	private void showPtzControlAnim()
	{
		// Portrait fades the strip. Landscape has no fade and flips the flag at once.
		int ANIM_ID = !PtzControlShowFlag ? R.anim.fadein : R.anim.fadeout;
		if ( bPortrait ) startAnimationBC(5, ANIM_ID, vpPtzControl, ivPtzControlArrow, 0);
		else
		{
			PtzControlShowFlag = !PtzControlShowFlag;
			showPtzControlPanel();
		}
	}
	// Redraws the PTZ strip for both orientations. Hiding it also closes the setup bar, and quick
	// PTZ is switched off on every call.
	@SuppressWarnings("deprecation")
	private void showPtzControlPanel()
	{
		LOG(TypeDefine.LL.V, "showPtzControlPanel() bPortrait="+bPortrait);
		vpPtzControl.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		ivPtzControlArrow.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		ibPtzControl.setImageResource(bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
		
		ibPtzControl_h.setImageResource(!bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
		svPtzControl_h.setVisibility(!bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		
		if ( !PtzControlShowFlag ) // Hide PtzSetup Bar.
		{
			if ( PtzSetupShowFlag )
			{
				PtzSetupShowFlag = false;
				rlPtzSetupBar.setVisibility(View.INVISIBLE);
			}
		}
		if ( o.myQuickPtzOn )
		{
			o.myQuickPtzOn = false;
			ivQuickPTZ.setVisibility(View.GONE);
		}
		
		// initPtzControlPanel() 初始化控制項的顯示
		initPtzControlPanel();
		// updatePtzButtons() 檢查DPTZ 和 FRC Setup 按鈕狀態
		updatePtzButtons();
		
		// When the strip contains the stream type button (2028), its setup bar opens together with
		// the strip.
		if ( PtzControlShowFlag )
		{
			ImageButton streamTypeBtn = (ImageButton)findViewById(2028);
			if ( streamTypeBtn != null ) // 串流類型 panel
			{
				PtzSetupShowFlag = true;
				showPtzSetupPanel(2028);
			}
		}
	}
	private void updatePtzButtons()
	{
		showDPTZ_Btns();
		// With NvrPtzSwipeForDPTZ, the DPTZ state is passed to SetPtzSwipe each time the strip is
		// drawn.
		if ( NvrPtzSwipeForDPTZ ) SetPtzSwipe(o.myPtzDPTZOn);
		if ( o.IsSupportFrameRateControl ) showFrameRateBtn();
	}
	// Rebuilds the strip from PtzBtnArr. In single view with EZum hidden, ids 2032 to 2038 are
	// filtered out, so [2009, 2031, 2033, 2034, 2028] becomes [2009, 2031, 2028] and the EZum
	// toggle itself stays.
	private void initPtzControlPanel()
	{
		// Cleared before the early return, so a hidden or empty strip keeps no stale pages.
		vpPtzControl.removeAllViews();
		LOG(TypeDefine.LL.V, "initPtzControlPanel() bPortrait="+bPortrait);
		if ( !PtzControlShowFlag || PtzBtnArr == null || PtzBtnArr.length < 1 )
		{
			LOG(TypeDefine.LL.W, "PtzBtnArr null return!!!");
			return;
		}
		mUILib.EZumChNo = getChannelNo(deviceId);
		int[] nPtzBtnArr = null;
		// M_SINGLE_CH indexes EZumShowOn, which initUI sized childNo + 1.
		if ( M_SINGLE_CH != 0 && !EZumShowOn[M_SINGLE_CH] )
		{
			nPtzBtnArr = new int[PtzBtnArr.length];
			int nIdx = 0;
			for ( int BTN1=0; BTN1<PtzBtnArr.length; BTN1++ )
			{
				// EZum 未顯示時略過 EZum 按鈕
				if ( PtzBtnArr[BTN1] >= 2032 && PtzBtnArr[BTN1] <= 2038 )
					continue;
				nPtzBtnArr[nIdx++] = PtzBtnArr[BTN1];
			}
			// Copies only the kept ids into an array of the exact length.
			int[] nEZumBtn = new int[nIdx];
			System.arraycopy(nPtzBtnArr, 0, nEZumBtn, 0, nIdx);
			nPtzBtnArr = nEZumBtn;
		}
		else
		{
			nPtzBtnArr = new int[PtzBtnArr.length];
			System.arraycopy(PtzBtnArr, 0, nPtzBtnArr, 0, PtzBtnArr.length);
		}
		if ( !bPortrait ) // 橫面
		{
			svPtzControl_h.removeAllViews();
			svPtzControl_h.addView(mUILib.GetPtzControlBtnView_h(nPtzBtnArr));
			svPtzControl_h.scrollTo(0, 0);
		}
		else // 直面
		{
			final List<View> lvPtzControl = mUILib.GetPtzControlBtnListView(nPtzBtnArr);
			// The adapter hands out prebuilt views. isViewFromObject compares by identity because
			// instantiateItem returns the view itself as its key.
			PagerAdapter pragerADPT = new PagerAdapter()
			{
				public int getCount()
				{
					return lvPtzControl.size();
				}
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					return arg0 == arg1;
				}
				public void destroyItem(ViewGroup view, int position, Object object)
				{
					((ViewPager) view).removeView(lvPtzControl.get(position));
				}
				public Object instantiateItem(ViewGroup view, int position)
				{
					((ViewPager) view).addView(lvPtzControl.get(position));
					return lvPtzControl.get(position);
				}
			};
			vpPtzControl.setAdapter(pragerADPT);
			// Any change of scroll state closes the open setup bar, since its button may be moving
			// off screen.
			vpPtzControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				public void onPageScrollStateChanged(int arg0)
				{
					checkPtzControlButtons();
				}
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{ }
				public void onPageSelected(int arg0)
				{ }
			});
			vpPtzControl.setCurrentItem(0);
		}
	}
	// Dispatches PTZ strip buttons. Action buttons send a command or toggle a state straight away;
	// panel buttons open or close the setup bar. A bar opened by a different button closes first.
	public void showPtzSetupAnim(final int nBtnId)
	{
		if ( PtzBtnKey > 0 && PtzBtnKey != nBtnId && PtzSetupShowFlag )
		{
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}
		switch ( nBtnId )
		{
			case 2006: // Auto Tracking
				cb.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
				break;
			case 2007:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
				break;
			case 2008:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
				setDPTZ_OFF();
				break;
			case 2009:
				SetDPTZ();
				break;
			case 2010:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
				break;
			case 2011:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
				break;
			case 2013:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
				break;
			case 2014:
				cb.clickSetFaceDetect();
				break;
			case 2015:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_MINUS);
				break;
			case 2016:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_PLUS);
				break;
			case 2017:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
				break;
			case 2018:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
				break;
			case 2020:
				SetEPTZ();
				break;
			case 2022:
				SetRecord();
				break;
			case 2025:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_ASSIST);
				break;
			case 2026:
				SetPtzSwipe(true);
				break;
			case 2027:
				SetQuickPTZ();
				break;
			case 2029:
				SetFocusZone();
				break;
			case 2030:
				SetFrameRateControl();
				break;
			case 1999:
				SetFaceRecognition();
				break;
			case 2031: // EZum
				ShowEZumPtzBtns();
				break;
			case 2032: // Recovery
				dialogRecoverEZum();
				break;
			default:
				// The alarm out button 2019 toggles alarm out directly on IP cameras and GoNvr
				// devices; on others it falls through and opens the duration panel.
				if ( nBtnId == 2019 && (o.IsIPCam || o.IsGoNvr) ) // Alarm Out
				{
					SetAlarmOut();
					break;
				}
				// The IR button toggles IR control when the device has no intensity levels;
				// otherwise it opens the intensity panel.
				if ( nBtnId == 2004 && !o.myIRIntensity ) // IR
				{
					SetIRControl();
					break;
				}
				// Portrait fades the bar through acb case 6. Landscape flips the flag and shows
				// the bar at once.
				if ( bPortrait )
				{
					LOG(TypeDefine.LL.V, "showPtzSetupAnim("+nBtnId+")");
					startAnimationBC(6, !PtzSetupShowFlag ? R.anim.fadein : R.anim.fadeout, rlPtzSetupBar, null, nBtnId);
				}
				else
				{
					PtzSetupShowFlag = !PtzSetupShowFlag;
					showPtzSetupPanel(nBtnId);
				}
		}
	}
	@SuppressWarnings("deprecation")
	private void showPtzSetupPanel(int nBtnId)
	{
		LOG(TypeDefine.LL.V, "showPtzSetupPanel = "+nBtnId+"  flag="+PtzSetupShowFlag);
		rlPtzSetupBar.setVisibility(PtzSetupShowFlag ? View.VISIBLE : View.INVISIBLE);
		// 橫面或 EZum 按鈕用 bar 背景色
		boolean bBarBg = !bPortrait || nBtnId >= 2033 && nBtnId <= 2038;
		rlPtzSetupBar.setBackgroundColor(getResources().getColor(bBarBg ? R.color.live_bar_h_bg : R.color.live_tail_bg));
		// A closed bar clears PtzBtnKey, so checkPtzControlButtons has nothing to close.
		PtzBtnKey = PtzSetupShowFlag ? nBtnId : 0;
		showPtzSetupButtons(nBtnId);
	}
	private void checkPtzControlButtons()
	{
		if ( PtzBtnKey > 0 && PtzSetupShowFlag )
		{
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}
	}
	private void showPtzSetupButtons(int nBtnId)
	{
		// Landscape buttons have the portrait id plus 2000000. With no such button the bar is left
		// alone.
		ImageButton btn = (ImageButton)findViewById(bPortrait ? nBtnId : 2000000+nBtnId);
		if ( btn == null )
		{
			LOG(TypeDefine.LL.W, "showPtzSetupButtons("+nBtnId+") but button is null!!!");
			return;
		}
		LOG(TypeDefine.LL.V, "showPtzSetupButtons...");
		if ( bPortrait )
		{
			setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
		}
		else if ( nBtnId >= 2033 && nBtnId <= 2038 ) // for EZumBtn setup
		{
			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		}
		else // 對齊按鈕位置
		{
			// In landscape the bar is placed at the button's screen y so it lines up with the
			// button that opened it.
			int[] location = new int[2];
			btn.getLocationOnScreen(location);
			setViewMargins(rlPtzSetupBar, sc(150), location[1], sc(60), 0);
		}
		
		// Ids that are not listed here change only the bar's visibility and position.
		switch ( nBtnId )
		{
			case 2004: // IR Setup
				showIRIntensityPanel();
				break;
			case 2005: // LED Level Setup
				showLEDLevelPanel();
				break;
			case 2012: // Preset
				showPresetPanel();
				break;
			case 2019: // Alarm Out Setup
				showAlarmOutDurationPanel();
				break;
			case 2023: // Shutter
				showShutterLevelPanel();
				break;
			case 2024: // Ha
				showHaPanel();
				break;
			case 2028: // Stream Type
				showStreamTypePanel();
				break;
			case 2033: // EZum setup
			case 2034:
			case 2035:
			case 2036:
			case 2037:
			case 2038:
				showEZumSetupPanel(nBtnId);
				break;
			case 3001:
				showAlarmOutControlPanel();
				break;
		}
	}
	// LED Level Setup Panel
	private void showLEDLevelPanel()
	{
		// Same pattern for every setup panel: when open, show only this panel and ask the device
		// for its current value, which comes back through updateLEDLevelProgress; when closed,
		// checkPtzSetupPanel(0) hides all panels.
		if ( PtzSetupShowFlag )
		{
			checkPtzSetupPanel(2005);
			updateLEDLevelBtn();
		}
		else checkPtzSetupPanel(0);
	}
	private void updateLEDLevelBtn()
	{
		SeekBar sbBbarLED = (SeekBar)findViewById(R.id.sbBbarLED);
		sbBbarLED.setOnSeekBarChangeListener(changeSeekBBar);	
		// The reply is asynchronous, so the bar shows its old position until the host calls back.
		cb.getLEDLevel();
	}
	public void updateLEDLevelProgress(String sLEDLevel)
	{
		try
		{
			SeekBar sbBbarLED = (SeekBar)findViewById(R.id.sbBbarLED);
			// Text that is not a number, or a missing bar, is ignored.
			sbBbarLED.setProgress(Integer.parseInt(sLEDLevel));
		}
		catch (Exception ex1) { }
	}
	// LED Setup Panel End.
	
	// Shutter Level Setup Panel
	private void showShutterLevelPanel()
	{
		// Same pattern as the LED panel; the reply arrives through updateShutterLevelProgress.
		if ( PtzSetupShowFlag )
		{
			checkPtzSetupPanel(2023);
			updateShutterLevelBtn();
		}
		else checkPtzSetupPanel(0);
	}
	private void updateShutterLevelBtn()
	{
		SeekBar sbBbarShutter = (SeekBar)findViewById(R.id.sbBbarShutter);
		sbBbarShutter.setOnSeekBarChangeListener(changeSeekBBar);	
		cb.getShutterLevel();
	}


	public void updateShutterLevelProgress(String text)
	{
		try
		{
			SeekBar seekBarShutter = (SeekBar) findViewById(R.id.sbBbarShutter);
			seekBarShutter.setProgress(Integer.parseInt(text));
		}
		catch (Exception e)
		{
		}
	}

	private void showPresetPanel()
	{
		if (PtzSetupShowFlag)
		{
			checkPtzSetupPanel(2012);
			updatePresetBtn();
		}
		else
			checkPtzSetupPanel(0);
	}

	// Presets form one segmented row: 1 uses the left end drawable, 6 the right end and the others
	// the middle, each with the on look when it equals iPreset.
	private void updatePresetBtn()
	{
		// preset button group
		TextView tvPreset1 = (TextView) findViewById(R.id.tvPreset1);
		TextView tvPreset2 = (TextView) findViewById(R.id.tvPreset2);
		TextView tvPreset3 = (TextView) findViewById(R.id.tvPreset3);
		TextView tvPreset4 = (TextView) findViewById(R.id.tvPreset4);
		TextView tvPreset5 = (TextView) findViewById(R.id.tvPreset5);
		TextView tvPreset6 = (TextView) findViewById(R.id.tvPreset6);
		tvPreset1.setBackgroundResource(iPreset == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
		tvPreset1.setTextColor(iPreset == 1 ? textColorBtnOn : textColorBtnOff);
		tvPreset2.setBackgroundResource(iPreset == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset2.setTextColor(iPreset == 2 ? textColorBtnOn : textColorBtnOff);
		tvPreset3.setBackgroundResource(iPreset == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset3.setTextColor(iPreset == 3 ? textColorBtnOn : textColorBtnOff);
		tvPreset4.setBackgroundResource(iPreset == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset4.setTextColor(iPreset == 4 ? textColorBtnOn : textColorBtnOff);
		tvPreset5.setBackgroundResource(iPreset == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset5.setTextColor(iPreset == 5 ? textColorBtnOn : textColorBtnOff);
		tvPreset6.setBackgroundResource(iPreset == 6 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
		tvPreset6.setTextColor(iPreset == 6 ? textColorBtnOn : textColorBtnOff);
		// preset button listenders
		tvPreset1.setOnClickListener(clickButton);
		// Listeners are attached each time the panel is redrawn; setting them again only replaces
		// the previous ones.
		tvPreset1.setOnLongClickListener(longClickButton);
		tvPreset2.setOnClickListener(clickButton);
		tvPreset2.setOnLongClickListener(longClickButton);
		tvPreset3.setOnClickListener(clickButton);
		tvPreset3.setOnLongClickListener(longClickButton);
		tvPreset4.setOnClickListener(clickButton);
		tvPreset4.setOnLongClickListener(longClickButton);
		tvPreset5.setOnClickListener(clickButton);
		tvPreset5.setOnLongClickListener(longClickButton);
		tvPreset6.setOnClickListener(clickButton);
		tvPreset6.setOnLongClickListener(longClickButton);
	}

	public void setPresetBtn(int iPreset)
	{
		this.iPreset = iPreset;
		updatePresetBtn();
	}

	private void clickPresetBtn(int presetIdx, int ptzCommand)
	{
		// Both go and store requests skip when presetIdx is already highlighted, so long-pressing
		// the highlighted preset does not store it again.
		if (iPreset != presetIdx)
		{
			setPresetBtn(presetIdx);
			cb.clickSetPtzCommand(ptzCommand);
		}
	}

	private void showIRIntensityPanel()
	{
		if (PtzSetupShowFlag)
		{
			checkPtzSetupPanel(2004);
			updateIRIntensityBtn();
			// The host reply is expected to call updateIRIntensityBtn with the new value.
			cb.getIRIntensity();
		}
		else
			checkPtzSetupPanel(0);
	}

	public void updateIRIntensityBtn()
	{
		ImageView ivIRIOff = (ImageView) findViewById(R.id.ivIRI_Off);
		// Returns if the IR panel has not been inflated.
		if (ivIRIOff == null)
			return;
		ivIRIOff.setBackgroundResource(o.IRIntensityValue == 0 ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off);
        ivIRIOff.setOnClickListener(clickButton);
		ImageView ivIRINormal = (ImageView) findViewById(R.id.ivIRI_Normal);
		ivIRINormal.setBackgroundResource(o.IRIntensityValue == 5 ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off);
        ivIRINormal.setOnClickListener(clickButton);
		ImageView ivIRIEnhence = (ImageView) findViewById(R.id.ivIRI_Enhence);
		ivIRIEnhence.setBackgroundResource(o.IRIntensityValue == 10 ? R.drawable.btn_ptz_right_on_lite : R.drawable.btn_ptz_right_off);
        ivIRIEnhence.setOnClickListener(clickButton);
        // Also refreshes the IR control toggle icon.
        updateIRControlBtn();
	}

	// IR Intensity: Off, Normal, Enhence
	private void SetIRI(int irIntensity)
	{
		// Choosing the current level does nothing. Enhance (10) needs confirmation; the other
		// levels are sent at once.
		if (irIntensity == o.IRIntensityValue)
			return;
		if (irIntensity == 10) // Enhence
			IRI_EnhanceConfirm();
		else
			cb.setIRIntensity(irIntensity);
	}

	// No does nothing, and Yes sends 10. o.IRIntensityValue is not changed here, so the buttons
	// change only when updateIRIntensityBtn runs again.
	private void IRI_EnhanceConfirm()
	{
		PelmetraLib.NewAlertDialogBuilder(LiveViewMultiDevUI.this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(R.string.irienhance)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								cb.setIRIntensity(10); // Enhence
							}
						})
				.show();
	}

	private void showAlarmOutDurationPanel()
	{
		if (PtzSetupShowFlag)
		{
			checkPtzSetupPanel(2019);
			updateAlarmOutDurationBtn();
		}
		else
			checkPtzSetupPanel(0);
	}

	private void updateAlarmOutDurationBtn()
	{
		ImageView ivDur03s = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
		if (ivDur03s == null)
			return;
        // Durations form one segmented row: 3 s at the left end, then 5, 10, 20 and 30 s in the
        // middle, and 0 s at the right end.
        ivDur03s.setBackgroundResource(iAlarmoutDuration == 3 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
        ivDur03s.setImageResource(iAlarmoutDuration == 3 ? R.drawable.ptz_alarmoutdur_03s_w : R.drawable.ptz_alarmoutdur_03s);
        ivDur03s.setOnClickListener(clickButton);
		ImageView ivDur05s = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
        ivDur05s.setBackgroundResource(iAlarmoutDuration == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur05s.setImageResource(iAlarmoutDuration == 5 ? R.drawable.ptz_alarmoutdur_05s_w : R.drawable.ptz_alarmoutdur_05s);
        ivDur05s.setOnClickListener(clickButton);
		ImageView ivDur10s = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
        ivDur10s.setBackgroundResource(iAlarmoutDuration == 10 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur10s.setImageResource(iAlarmoutDuration == 10 ? R.drawable.ptz_alarmoutdur_10s_w : R.drawable.ptz_alarmoutdur_10s);
        ivDur10s.setOnClickListener(clickButton);
		ImageView ivDur20s = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
        ivDur20s.setBackgroundResource(iAlarmoutDuration == 20 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur20s.setImageResource(iAlarmoutDuration == 20 ? R.drawable.ptz_alarmoutdur_20s_w : R.drawable.ptz_alarmoutdur_20s);
        ivDur20s.setOnClickListener(clickButton);
		ImageView ivDur30s = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
        ivDur30s.setBackgroundResource(iAlarmoutDuration == 30 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur30s.setImageResource(iAlarmoutDuration == 30 ? R.drawable.ptz_alarmoutdur_30s_w : R.drawable.ptz_alarmoutdur_30s);
        ivDur30s.setOnClickListener(clickButton);
		ImageView ivDur00s = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
        ivDur00s.setBackgroundResource(iAlarmoutDuration == 0 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
        ivDur00s.setImageResource(iAlarmoutDuration == 0 ? R.drawable.ptz_alarmoutdur_00s_w : R.drawable.ptz_alarmoutdur_00s);
        ivDur00s.setOnClickListener(clickButton);
	}

	private void clickAlarmOutDurationBtn(int second)
	{
		// Sends only on change. Both alarm-out strip icons switch to _r at once, and the duration
		// row is redrawn.
		if (iAlarmoutDuration != second)
		{
			iAlarmoutDuration = second;
			cb.clickAlarmOutDuration(second);
			// set AlarmOut icon color on both button sets
            ImageButton btnAlarmOut = (ImageButton) findViewById(2019);
            if (btnAlarmOut != null)
                btnAlarmOut.setImageResource(R.drawable.ptz_alarmout_r);
			// The landscape strip button is the portrait id plus 2000000.
			btnAlarmOut = (ImageButton) findViewById(2002019);
            if (btnAlarmOut != null)
	            btnAlarmOut.setImageResource(R.drawable.ptz_alarmout_r);
            updateAlarmOutDurationBtn();
		}
	}

	// The value comes from the device; -1 draws the _b icon on both strip buttons, and any other
	// value draws _r.
	public void setAlarmOutDurationBtn(int second)
	{
		LOG(TypeDefine.LL.V, "setAlarmOutDurationBtn() iSecond=" + second);
		iAlarmoutDuration = second;
		// set alarm out application
		ImageButton btnAlarmOut = (ImageButton) findViewById(2019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		btnAlarmOut = (ImageButton) findViewById(2002019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		// set alarm out panel
		updateAlarmOutDurationBtn();
	}

	private void SetAlarmOut()
	{
		// Flips the local state first and sends it to the host last, so the icons already show the
		// new state.
		o.myAlarmOutOn = !o.myAlarmOutOn;
		ImageButton btnAlarmOut = (ImageButton) findViewById(2019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout);
		btnAlarmOut = (ImageButton) findViewById(2002019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(!o.myAlarmOutOn ? R.drawable.ptz_alarmout_w : R.drawable.ptz_alarmout_r);
		cb.clickSetAlarmOut(o.myAlarmOutOn);
	}

	private void SetPtzSwipe(boolean isNewOn)
	{
		ImageButton btnPtzSetupSwipe = (ImageButton) findViewById(2026);
		ImageButton btnPtzSetupSwipe2 = (ImageButton) findViewById(2002026);

		// true toggles swipe PTZ and enables both buttons; false forces it off, greys both buttons
		// and disables them.
		if(isNewOn == true)
		{
			PtzOn = !PtzOn;

			if (btnPtzSetupSwipe != null)
			{
				btnPtzSetupSwipe.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe);
				btnPtzSetupSwipe.setEnabled(true);
			}
			if (btnPtzSetupSwipe2 != null)
			{
				btnPtzSetupSwipe2.setImageResource(!PtzOn ? R.drawable.ptz_swipe_w : R.drawable.ptz_swipe_r);
				btnPtzSetupSwipe2.setEnabled(true);
			}
			PelmetraLib.showToast(mContext, PtzOn ? R.string.ptzOn : R.string.ptzOff);
		}
		// Disable PTZ On/Off button
		else
		{
			PtzOn = false;

			if (btnPtzSetupSwipe != null)
			{
				btnPtzSetupSwipe.setImageResource(R.drawable.ptz_swipe_g);
				btnPtzSetupSwipe.setEnabled(false);
			}

			if (btnPtzSetupSwipe2 != null)
			{
				btnPtzSetupSwipe2.setImageResource(R.drawable.ptz_swipe_g);
				btnPtzSetupSwipe2.setEnabled(false);
			}
		}

		// The gesture layer is shown exactly when swipe PTZ is off, so pinch-zoom gestures and PTZ
		// swipes are never active together.
		setGesturePanel(!PtzOn);
	}

	private void SetQuickPTZ()
	{
		// Besides the icons and the toast, this also shows or hides the quick PTZ touch layer.
		o.myQuickPtzOn = !o.myQuickPtzOn;
		ImageButton btnPtzQuickPtz = (ImageButton) findViewById(2027);
        if (btnPtzQuickPtz != null)
		    btnPtzQuickPtz.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz);
		ImageButton btnPtzQuickPtz2 = (ImageButton) findViewById(2002027);
        if (btnPtzQuickPtz2 != null)
		    btnPtzQuickPtz2.setImageResource(!o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_w : R.drawable.ptz_quick_ptz_r);
		ivQuickPTZ.setVisibility(o.myQuickPtzOn ? View.VISIBLE : View.GONE);
		PelmetraLib.showToast(mContext, o.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
	}

	private void SetFaceRecognition()
	{
		o.myFaceRecogOn = !o.myFaceRecogOn;
		ImageButton btnPtzFace = (ImageButton) findViewById(1999);
        if (btnPtzFace != null)
		    btnPtzFace.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face);
		btnPtzFace = (ImageButton) findViewById(2001999);
        if (btnPtzFace != null)
		    btnPtzFace.setImageResource(!o.myFaceRecogOn ? R.drawable.ptz_face_w : R.drawable.ptz_face_r);
		cb.clickSetPtzCommand(o.myFaceRecogOn ? PelmetraLib.PTZ_FACE_RECOG_ON : PelmetraLib.PTZ_FACE_RECOG_OFF);
	}

	private void setDPTZ_OFF()
	{
		// Only turns DPTZ off when the device has it and it is on, so smart zoom can call this
		// without checking first.
		if(o.myPtzDPTZ && o.myPtzDPTZOn)
		{
			SetDPTZ();
		}
	}

	private void SetDPTZ()
	{
		// Turning DPTZ on also turns swipe on if it was off. With NvrPtzSwipeForDPTZ, turning DPTZ
		// off also forces swipe off.
		o.myPtzDPTZOn = !o.myPtzDPTZOn;
		showDPTZ_Btns();
		// update native DPTZ state
		cb.clickSetDPTZ(o.myPtzDPTZOn);
		if(o.myPtzDPTZOn && !PtzOn)// if dptz is on then ptzon will also be on.
		{
			SetPtzSwipe(true);
		}
		else if (NvrPtzSwipeForDPTZ && !o.myPtzDPTZOn)
		{
			SetPtzSwipe(false);
		}
	}

	// Both the portrait (2009) and landscape (2002009) DPTZ buttons are redrawn; either may be
	// missing.
	public void showDPTZ_Btns()
	{
		ImageButton btn;
		btn = (ImageButton) findViewById(2009);
		if(btn != null)
			btn.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
		btn = (ImageButton) findViewById(2002009);
		if(btn != null)
			btn.setImageResource(!o.myPtzDPTZOn ? R.drawable.ptz_dptz_w : R.drawable.ptz_dptz_r);
	}

	// A value of 1 shows the plain icon and any other value shows the _r icon.
	public void showFrameRateBtn()
	{
		ImageButton btnPtzFrameRateCtrl = (ImageButton) findViewById(2030);
        if (btnPtzFrameRateCtrl != null)
		    btnPtzFrameRateCtrl.setImageResource( o.FrameRateControlValue == 1? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_r);
		btnPtzFrameRateCtrl = (ImageButton) findViewById(2002030);
        if (btnPtzFrameRateCtrl != null)
		    btnPtzFrameRateCtrl.setImageResource( o.FrameRateControlValue == 1? R.drawable.ptz_frame_rate_ctrl_w: R.drawable.ptz_frame_rate_ctrl_r);
	}

	// The host decides the new frame rate state; the icon changes only when showFrameRateBtn runs
	// again.
	private void SetFrameRateControl()
	{
		cb.clickSetFrameRateControl();
	}

	// Flips the local record state first, so both icons already show it when the host is told.
	private void SetRecord()
	{
		bRecord = !bRecord;
		updateRecordBtn();
		cb.clickSetRecord(bRecord);
	}

	public void updateRecordBtn()
	{
		ImageButton btnRec = (ImageButton) findViewById(2022);
        if (btnRec != null)
		    btnRec.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record);
		btnRec = (ImageButton) findViewById(2002022);
        if (btnRec != null)
		    btnRec.setImageResource(!bRecord ? R.drawable.ptz_manual_record_w : R.drawable.ptz_manual_record_r);
	}
	private void SetIRControl()
	{
		// set IR_Control state (TRUE | FALSE)
        try
	    {
    		// An empty or missing capability array leaves the state unchanged, but the host is
    		// still told.
    		o.myPtzIRControlOn[0] = !o.myPtzIRControlOn[0];
        }
        catch (Exception e)
        {   // the index [0] might be missing
        }
		updateIRControlBtn();
		// send IR_Control to enable/disable native supporting
		cb.clickSetIRControl();
	}

	// A missing or empty capability array counts as off.
	public void updateIRControlBtn()
	{
        boolean isChecked = false;
        try
        {
            isChecked = o.myPtzIRControlOn[0];
        }
        catch (Exception e)
        {
        }
		ImageButton btnIR = (ImageButton) findViewById(2004);
        if (btnIR != null)
		    btnIR.setImageResource(isChecked ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol);
		btnIR = (ImageButton) findViewById(2002004);
        if (btnIR != null)
		    btnIR.setImageResource(!isChecked ? R.drawable.ptz_ircontrol_w : R.drawable.ptz_ircontrol_r);
	}
	// The icons are only ever set to _r here; nothing in this method turns them back.
	private void SetFocusZone()
	{
		ImageButton btnFocusZone = (ImageButton) findViewById(2029);
        if (btnFocusZone != null)
		    btnFocusZone.setImageResource(R.drawable.ptz_focus_zone_r);
		btnFocusZone = (ImageButton) findViewById(2002029);
        if (btnFocusZone != null)
		    btnFocusZone.setImageResource(R.drawable.ptz_focus_zone_r);
		cb.clickSetFocusZone();
	}

	private void showHaPanel()
	{
		if (PtzSetupShowFlag)
		{
			checkPtzSetupPanel(2024);
			setHA();
	    }
	    else
	        checkPtzSetupPanel(0);
	}


//! Live View Multi Devices - main UI
   
	@SuppressLint("JavascriptInterface")
	private void setHA() {
        // Only with home automation enabled: the panel gets JavaScript, a bridge named android and
        // the local page at mHA.HA_Path. Any failure while setting it up hides the panel again.
        if (mHA != null && mHA.HA_Enable) {
        	LOG(TypeDefine.LL.V, "HA_Path = " + mHA.HA_Path);
        	
    		try {
    			mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
    			// Fully transparent, so the live video stays visible behind the page.
    			mWebViewHA.setBackgroundColor(0x00000000);
    			
    			//setting of WebView
    			mWebViewHA.getSettings().setJavaScriptEnabled(true);//JavaScript switch set to true
    			mWebViewHA.setWebChromeClient(new MyWebChromeClient());
    			// setAllowUniversalAccessFromFileURLs exists only from API level 16 (JELLY_BEAN),
    			// so older systems skip it.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    				mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
    			mWebViewHA.setWebViewClient(new WebViewClient(){
    			    @Override
    			    public void onPageFinished(WebView view, String url) {
    			    	// Runs after every finished local page load, so the camera URI and login are
    			    	// set again as page globals each time a local page reloads or navigates.
    			    	if (url == null || !url.startsWith("file:"))
    			    		return;
    			    	// Each value is escaped before it goes into the script, so a password a"b
    			    	// becomes a\"b and the string literal stays closed.
    			    	String js1 = "CamURI = \"" + escapeJs(o.URI) + "\";";
    			    	String js2 = js1 + "CamUserName = \"" + escapeJs(o.Username) + "\";";
    			    	String js3 = js2 + "CamPassword = \"" + escapeJs(o.Password) + "\";";
    			    	mWebViewHA.loadUrl("javascript:(function(){"+js3+"})()");
    			    }

    			    // Escape a value for use inside a double-quoted JavaScript string
    			    private String escapeJs(String value) {
    			    	// String.valueOf turns null into the text null. Backslashes are doubled
    			    	// first, so the backslashes added before quotes are not doubled again.
    			    	return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    			    }
    			    
    			    // Any load error shows a toast and closes the panel.
    			    @Override
    			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    			    	PelmetraLib.showToast(mContext, R.string.connect_error_text);
    			    	hideWebViewHA();
    			    }
    			});
    		    //----- JavaScript - Java interface -----//
    		    mWebViewHA.addJavascriptInterface( new Object() { 
    		    	// The page calls android.setHide() to close itself. Bridge calls run off the
    		    	// main thread, which is why hiding goes through handlerHideHA.
    		    	@JavascriptInterface
    		        public void setHide() { 
    		                hideWebViewHA();
    		        }
    		    	
    		    	@JavascriptInterface
    		        public void init(int width, int height, String data) {
    		    		try {
    		    			// Callback to init HA Screen Size
    		    			mHA.HA_Width = width;
    		    			// Stores the size the page reports; exceptions are ignored.
    		    			mHA.HA_Height = height;
    		    			LOG(TypeDefine.LL.V, "init().... " + mHA.HA_Width + "x" + mHA.HA_Height + "  " + data);
    		    		} catch (Exception e) { } 
    		        }
    		    }, 
    		    "android"); 
    		    //------------------------------------//
    	        
    		    mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
    		    // The panel is made visible before the page has loaded; checkPtzSetupPanel hides
    		    // it when another cell is chosen.
    		    mWebViewHA.setVisibility(View.VISIBLE);
    		}
    		catch(Exception e) { 
    			hideWebViewHA();
    		}
        }
		LOG(TypeDefine.LL.V, "setHA()....");
        
	}

    // Shows page alerts as native dialogs. result.confirm() is called at once, so the page's
    // script continues without waiting for the dialog to close.
    final class MyWebChromeClient extends WebChromeClient {
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    		LOG(TypeDefine.LL.V, "from HA web alert -> " + message);
    		PelmetraLib.NewAlertDialogBuilder(mContext)
    	            .setIcon(R.drawable.ic_dialog_alert_holo_light)
    		        .setTitle(R.string.alert)
    		        .setMessage(message)
    		        .setPositiveButton(android.R.string.ok, null)
    		        .show();	
			result.confirm();
    		return true;
    	}
    }
	   
    // Always goes through the handler, so callers on any thread end up changing views on the main
    // thread.
    private void hideWebViewHA() {
    	handlerHideHA.sendEmptyMessage(0);
    }
    
	//-------------------------- Relay ptz Menu ------------------------//	
	private void showAlarmOutControlPanel() {
    	// Opens or closes only the relay control cell and records the state in RelayPanelShowFlag.
    	if (PtzSetupShowFlag) { // opened  
    		checkPtzSetupPanel(3001); //Goto Relay control cell
    		RelayPanelShowFlag = true;
    	}else{ // closed
    		checkPtzSetupPanel(0); //Close All
    		RelayPanelShowFlag = false;
    	}
	}
 	 
	//-------------------------- Video Stream Menu ------------------------//
	private void showStreamTypePanel() {
		// Opening shows only the stream cell and redraws its buttons from the current stream
		// settings.
		if (PtzSetupShowFlag) { //open
   			checkPtzSetupPanel(2028); //Goto stream cell
   			updateStreamTypeBtn();
    	}else{
    		checkPtzSetupPanel(0); //Close All
    	}
	}

	// Modify Stream Type button
  	private void updateStreamTypeBtn() {
		// Three layouts: IP camera profiles (buttons renamed Profile1 to Profile4, selected by
		// IpcamProfileUse 1 to 4), IP camera resolutions (one button for each resolution found in
		// o.VideoResolution), or the Sub, Live and Record stream types for other devices.
		final TextView VRButton = (TextView) findViewById(R.id.tvSubStream);
		final TextView VRButtonLive = (TextView) findViewById(R.id.tvLiveStream);
    	final TextView VRButtonRec = (TextView) findViewById(R.id.tvRecordStream);
		final String HighRes = o.HighResolution;
		
		if (o.IsIPCam) {
			VRButton.setVisibility(View.GONE);
    		VRButtonLive.setVisibility(View.GONE);
    		VRButtonRec.setVisibility(View.GONE);
    		final TextView vrButton1080P = (TextView) findViewById(R.id.tvVR1080P);
    		final TextView vrButton720P = (TextView) findViewById(R.id.tvVR720P);
    		final TextView vrButtonVGA = (TextView) findViewById(R.id.tvVRVGA);
    		final TextView vrButtonQVGA = (TextView) findViewById(R.id.tvVRQVGA);
    		if (o.IsIpcamProfile) {
        		vrButton1080P.setText("Profile1");
				vrButton1080P.setVisibility(View.VISIBLE);
				vrButton1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
	    		vrButton1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
	    		vrButton1080P.setOnClickListener(clickButton);
	    			
	    		vrButton720P.setText("Profile2");
	    		vrButton720P.setVisibility(View.VISIBLE);
	    		vrButton720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
	    		vrButton720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
	    		vrButton720P.setOnClickListener(clickButton);
	    			
	    		vrButtonVGA.setText("Profile3");
	    		vrButtonVGA.setVisibility(View.VISIBLE);
	    		vrButtonVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
	    		vrButtonVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
	    		vrButtonVGA.setOnClickListener(clickButton);
	    			
	    		vrButtonQVGA.setText("Profile4");
	    		vrButtonQVGA.setVisibility(View.VISIBLE);
	    		vrButtonQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
	    		vrButtonQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
	    		vrButtonQVGA.setOnClickListener(clickButton);
    		}else {
    			String VideoRes = o.VideoResolution;
    	    	// Records whether a button is already shown to the left, so 720P and VGA use the
    	    	// left-end drawable when they come first. With "HD720P,VGA,QVGA", 720P is the left
    	    	// end, VGA the middle and QVGA the right end.
    	    	boolean bAnd = false;
    	    	if (VideoRes.indexOf("HD1080P") != -1) {
    				vrButton1080P.setVisibility(View.VISIBLE);
    				vrButton1080P.setBackgroundResource(HighRes.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    	    		vrButton1080P.setTextColor(HighRes.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
    	    		vrButton1080P.setOnClickListener(clickButton);
    	    		bAnd = true;
    			}
    			
    			if (VideoRes.indexOf("HD720P") != -1) {
    				vrButton720P.setVisibility(View.VISIBLE);
    				if (bAnd)
    					vrButton720P.setBackgroundResource(HighRes.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    				else
    					vrButton720P.setBackgroundResource(HighRes.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    	    		vrButton720P.setTextColor(HighRes.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
    	    		vrButton720P.setOnClickListener(clickButton);
    	    		bAnd = true;
    			}
    			
    			// VGA is matched with a comma on one side so that a lone QVGA does not count.
    			// "HD720P,QVGA" hides the VGA button, because neither "VGA," nor ",VGA" occurs in
    			// it.
    			if (VideoRes.indexOf("VGA,") != -1 || VideoRes.indexOf(",VGA") != -1 || VideoRes.indexOf("D1,") != -1 || VideoRes.indexOf(",D1") != -1) {
    				vrButtonVGA.setVisibility(View.VISIBLE);
    				if (bAnd)
    					vrButtonVGA.setBackgroundResource((HighRes.equals("VGA") || HighRes.equals("D1")) ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    				else
    					vrButtonVGA.setBackgroundResource((HighRes.equals("VGA") || HighRes.equals("D1")) ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    	    		vrButtonVGA.setTextColor((HighRes.equals("VGA") || HighRes.equals("D1")) ? textColorBtnOn : textColorBtnOff);
    				vrButtonVGA.setOnClickListener(clickButton);
    				// Devices listing D1 get this button relabelled D1. clickStreamTypeBtn then
    				// sends D1 for it.
    				if (VideoRes.indexOf("D1,") != -1 || VideoRes.indexOf(",D1") != -1) {
        				vrButtonVGA.setText("D1"); //D1
    				}
    			}
    			
    			if (VideoRes.indexOf("QVGA") != -1 || VideoRes.indexOf("CIF") != -1) {
    				vrButtonQVGA.setVisibility(View.VISIBLE);
    				// A HighResolution of "false" also selects the right-end button.
    				vrButtonQVGA.setBackgroundResource((HighRes.equals("QVGA") || HighRes.equals("CIF") || HighRes.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    	    		vrButtonQVGA.setTextColor((HighRes.equals("QVGA") || HighRes.equals("CIF") || HighRes.equals("false")) ? textColorBtnOn : textColorBtnOff);
    				vrButtonQVGA.setOnClickListener(clickButton);
    				if (VideoRes.indexOf("CIF") != -1)
        				vrButtonQVGA.setText("CIF");
    			}	
    		}
    		
    	}else if (!(o.IsNVR && o.IsSupportLiveStream) && !o.IsSupportNvrStream) {
    		// Without NVR live stream support, the Live button is hidden and only Sub and Record
    		// show. Sub is highlighted for any value other than Record or Live.
    		VRButton.setBackgroundResource((HighRes.equals("Record") || HighRes.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
    		VRButton.setTextColor((HighRes.equals("Record") || HighRes.equals("Live")) ? textColorBtnOff : textColorBtnOn);
    		VRButton.setOnClickListener(clickButton);
    		
    		VRButtonRec.setBackgroundResource(HighRes.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    		VRButtonRec.setTextColor(HighRes.equals("Record") ? textColorBtnOn : textColorBtnOff);
    		VRButtonRec.setOnClickListener(clickButton);
    		
        	VRButtonLive.setVisibility(View.GONE);
		} else {
    		VRButton.setBackgroundResource((HighRes.equals("Record") || HighRes.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
    		VRButton.setTextColor((HighRes.equals("Record") || HighRes.equals("Live")) ? textColorBtnOff : textColorBtnOn);
    		VRButton.setOnClickListener(clickButton);
			
    		// With live stream support all three show, with Live in the middle.
    		VRButtonLive.setVisibility(View.VISIBLE);
    		VRButtonLive.setBackgroundResource(HighRes.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		VRButtonLive.setTextColor(HighRes.equals("Live") ? textColorBtnOn : textColorBtnOff);
    		VRButtonLive.setOnClickListener(clickButton);
    		
    		VRButtonRec.setBackgroundResource(HighRes.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    		VRButtonRec.setTextColor(HighRes.equals("Record") ? textColorBtnOn : textColorBtnOff);
    		VRButtonRec.setOnClickListener(clickButton);
		}
  	}
    
  	// Clicked Stream Type button
  	private void clickStreamTypeBtn(String type) {
		// Profile mode: type is "0" to "3", and IpcamProfileUse becomes that number plus one, so
		// "2" selects profile 3. The new type is sent only when it differs from o.Quality.
		if (o.IsIPCam && o.IsIpcamProfile) {
			if (!o.Quality.equals(type)) {
				o.Quality = type;
				o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
				cb.clickNewStreamType(type);
				
				// Changing the stream also leaves gesture zoom.
				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		}else {
			// VGA falls back to D1 when the device lists no VGA, and QVGA falls back to CIF when
			// it lists no QVGA. With "HD1080P,D1,CIF", clicking VGA sends D1.
			if (type.equals("VGA") && o.VideoResolution.indexOf("VGA,") == -1 && o.VideoResolution.indexOf(",VGA") == -1)
				type = "D1";
			else if (type.equals("QVGA") && o.VideoResolution.indexOf("QVGA") == -1)
				type = "CIF";
			
			if (!o.HighResolution.equals(type)) {
				o.HighResolution = type;
				cb.clickNewStreamType(type);

				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		}
  	}

  	// Update Video Resolution button
    public void setBackStreamTypePrev(String type) {
    	// Goes through the click path, so nothing happens when the type is already current.
    	clickStreamTypeBtn(type);
 	}
    
    //-------------------------- E-PTZ Bar Menu ------------------------//
 	//clicked E-PTZ button
	private void showEZumSetupPanel(int ezumBtnIndex) {
		// Opening asks mUILib to build the controls for this channel and EZum item, then fixes the
		// bar's position.
		if (PtzSetupShowFlag) { //open E-PTZ cell
   			checkPtzSetupPanel(ezumBtnIndex);
   			
   			mUILib.GenEZumControlItems(getChannelNo(deviceId), ezumBtnIndex);
   			tuneEZumSetupPanel(ezumBtnIndex, false);
    	}else{
    		checkPtzSetupPanel(0); //Close All
    	}
	}

	//Fix E-PTZ Control Bar's position
	public void tuneEZumSetupPanel(final int ezumBtnIndex, boolean expBar) {
   		// Landscape only. The bar is hidden for 100 ms while the new controls are laid out, then
   		// placed at the button's y and pulled up if it would run off the bottom: button y 900 with
   		// bar height 300 on a 1080 px screen gives a top of 780.
   		if (!bPortrait) {
   			// expBar first resets the bar to its standard landscape margins.
   			if (expBar)
   				setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
	    	
	    	rlPtzSetupBar.setVisibility(View.INVISIBLE);
	    	Handler ezumHandler = new Handler();
	    	ezumHandler.postDelayed(new Runnable(){
	 			public void run() {			
			    	try {
			     		ImageButton targetEZumImageBtn = (ImageButton) findViewById(ezumBtnIndex + 2000000);
			     		int position[] = new int[2];
			     		targetEZumImageBtn.getLocationOnScreen(position);
			     		
			     		int panelHeight = rlPtzSetupBar.getHeight();
			     		if (position[1] + panelHeight > ScreenHeight) {
			     			int yOffset = ScreenHeight - panelHeight;
				    		setViewMargins(rlPtzSetupBar, sc(150), yOffset, sc(60), 0);
			     		}else
			     			setViewMargins(rlPtzSetupBar, sc(150), position[1], sc(60), 0);
			    		
			    	}catch (Exception e) {
			    		Log.e("GGG", "e=" +  e.toString());
			    		e.printStackTrace();
			    	}
			    	rlPtzSetupBar.setVisibility(View.VISIBLE);
	 			}
	    	}, 100L);
   		}
 	}

	//Show or Hide E-PTZ Buttons
	public void ShowEZumPtzBtns() {
   		// Toggles the EZum buttons for the current single channel and rebuilds the strip, keeping
   		// the page in portrait or the scroll offset in landscape.
   		int cY = 0;
   		EZumShowOn[M_SINGLE_CH] = !EZumShowOn[M_SINGLE_CH];
   		
    	if (bPortrait)
    		cY = vpPtzControl.getCurrentItem();
    	else
    		cY = svPtzControl_h.getScrollY();
   		
		// The landscape strip is dimmed to 0.2 during the rebuild and restored after it scrolls
		// back.
		if (bPortrait);
		else
			svPtzControl_h.setAlpha(0.2f);
   		
    	initPtzControlPanel(); //Reload PTZ Control Panel
    	
    	if (bPortrait)
    		vpPtzControl.setCurrentItem(cY); 
    	else {
    		final int y = cY;
	    	// The scroll is posted so it runs after the current message, once the rebuilt content
	    	// is attached.
	    	svPtzControl_h.post(new Runnable() {
	    		public void run() {
	    			svPtzControl_h.scrollTo(0, y);
		    		svPtzControl_h.setAlpha(1.0f);
	    	    }
	    	});
    	}
    	
    	// The recover button is created by the rebuild, so its state is applied 100 ms later.
    	if (EZumShowOn[M_SINGLE_CH]) {
    		Handler ezumRecoverDelay = new Handler();
            ezumRecoverDelay.postDelayed(new Runnable(){
    			 public void run() {
    				updateEZumRecoverEn(M_SINGLE_CH);
    	    	 }
    		}, 100L);
   		}
	}

	//Cancel E-PTZ values to default value 
	static private HashMap<String, HashMap<String, String>> recoverEZum = new HashMap<String, HashMap<String, String>>();
	// Asks for confirmation; only Yes resets the EZum values.
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(this)
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.alert)
		.setMessage(R.string.ezumRecover)
    	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) { 
    	    }
        })
    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	RecoverEZumModify();
    	    }
        })
    	.show();
	}
	
	// Resets the current channel's EZum values to those recorded before the first change. Recorded
	// codes 7→a and 9→b on channel 2 give command=reset&channel=2&data=7:a,9:b, in the map's
	// iteration order, which HashMap leaves undefined.
	private void RecoverEZumModify() {
    	int channel = getChannelNo(deviceId);
    	EZumRecover[M_SINGLE_CH] = false;
		updateEZumRecoverEn(M_SINGLE_CH);

    	// The local model goes back to the original at once, even when no changes were recorded.
    	o.myEZum[channel-1] = o.myEZumOrg[channel-1];

    	// Records are keyed by device MAC and channel, so two devices with the same channel number
    	// stay apart.
    	String ID = o.MAC + "-" + channel;
		HashMap<String, String> hm = recoverEZum.get(ID);
		if (hm == null)
			return;
		
		String url = "command=reset&channel=" + channel + "&data=";
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : hm.entrySet()) {
			if (isFirst) isFirst = false;
			else url += (",");
		
			url += (entry.getKey() + ":" + entry.getValue());
		}
		
		mUILib.showPtzCmdAnim(); //show E-Ptz Cmd Animation
		cb.sendEZumCGI(url);
		// Storing null has the same effect as removing, since the next get returns null either
		// way.
		recoverEZum.put(ID, null);
	}

	// Records, per MAC and channel key, the first task value seen for each code, so a reset goes
	// back to the value before the first change. The code is taken from the third &-separated
	// field: for a=1&b=2&code=7 it is 7.
	private void updateEZumRecover(String url, String task) {
		try {
			int channel = getChannelNo(deviceId);
	    	
			if (!EZumRecover[M_SINGLE_CH]) {
				EZumRecover[M_SINGLE_CH] = true;
				updateEZumRecoverEn(M_SINGLE_CH);
	    	}
	    	
	    	String[] seper = url.split("&");
			String code = seper[2].replace("code=", "");

			String ID = o.MAC + "-" + channel;
			HashMap<String,String> hm = recoverEZum.get(ID);
			if (hm == null)
				hm = new HashMap<String, String>();
			
			// Only the first value for a code is kept; later changes leave it alone.
			if (hm.get(code) == null) {
				hm.put(code, task);
				recoverEZum.put(ID, hm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEZumRecoverEn(int M_SINGLE_CH) {
		try {
			// The parameter shadows the field of the same name; the caller passes the 1-based
			// channel.
			boolean updata = EZumRecover[M_SINGLE_CH];
			if (bPortrait) {
				ImageButton targetBtn = (ImageButton) findViewById(2032);
				targetBtn.setEnabled(updata);
				targetBtn.setImageResource(updata ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d);
			}
			else {
				ImageButton targetBtn = (ImageButton) findViewById(2002032);
				targetBtn.setEnabled(updata);
				targetBtn.setImageResource(updata ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}		
	}
	public void SetEZumBarValue(String url,String data,String task) {
		// With data, the local value is updated and the change recorded for recover. Without data,
		// the command is still sent.
		if(data!=null)
		{
		   int channel = getChannelNo(deviceId);
	       o.myEZum[channel-1] = data; //Update Data
	       updateEZumRecover(url,task);
		}
		mUILib.showPtzCmdAnim(); //show E-Ptz Cmd Animation
		cb.sendEZumCGI(url);
	}


    // Actions on video
    private void clickPlayback(){
        // State goes to PlaybackCalendar through its static fields before it starts. This screen
        // then finishes. IsHomeKey is cleared before every startActivity in this class.
        PlaybackCalendar.o = o;
        PlaybackCalendar.VideoChannel = 1;
        PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
        // IsCGIPB is set for every device type except IP cameras.
        PlaybackCalendar.IsCGIPB = !o.IsIPCam;

        IsHomeKey = false;
        startActivity(new Intent(mContext, PlaybackCalendar.class));
        finish();
    }

    private void gotoBuyQuota(){
        IsHomeKey = false;
        startActivity(new Intent(mContext, DeviceConfigEZ.class));
        finish();
    }

    private void clickIVS() {

        // Only super users and power users can use IVS.
        if (!o.SuperFlag && !o.PowerUserFlag)
            return;

        // IVS gets the device state and channel through static fields and starts with no earlier
        // result.
        PelmetraLib.setLiveOO(o);
        IVS.inResult=null;
        IVS.mChannel = getChannelNo(deviceId);

        IsHomeKey = false;
        startActivity(new Intent(mContext, IVS.class));
        finish();
    }

    private void clickAdvance() {

        // MobileAdvance gets the device through its static o and is told to keep the connection
        // alive in multi-device mode.
        MobileAdvance.o = o;
        MobileAdvance.isKeepAlive = true;
        MobileAdvance.MultiDevFlag = true;

        IsHomeKey = false;
        startActivity(new Intent(this, MobileAdvance.class));
        finish();
    }

    private void clickRuleEngine() {

        // Same static hand-off as the settings screen, but the device goes through
        // PelmetraLib.setLiveOO.
        PelmetraLib.setLiveOO(o);
        MobileAdvance.isKeepAlive = true;
        MobileAdvance.MultiDevFlag = true;

        IsHomeKey = false;
        startActivity(new Intent(this, RuleEngine.class));
        finish();
    }

    // Flips landscape fill and redraws the scale icon; screenOrientation then recomputes every
    // panel size.
    private void changeScale() {
        LandScaleFitFlag = !LandScaleFitFlag;

        displayImgScale();
        cb.clickImgScale();
    }

    private void displayImgScale(){
        ibImgScale_h.setImageResource((LandScaleFitFlag)? R.drawable.live_scale_on : R.drawable.live_scale_full);

        screenOrientation();
    }


//================================================================================================
//== Shared
//================================================================================================

    private void startAnimationBC(final int btnIndex, int animID, View v, View vCover, final int ptzBtnIndex){

        // The flag flip and panel redraw happen in acb when the fade ends, not here. With no view
        // to animate, the callback runs at once. The cover view, usually the arrow, gets its own
        // Animation loaded from the same resource.
        if (v != null){
            LOG(TypeDefine.LL.V, "startAnimationBC() v="+v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
            v.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, animID);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    LOG(TypeDefine.LL.V, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
                    acb.onAminEnd(btnIndex, ptzBtnIndex);
                }
            });

            v.startAnimation(animation);
        } else{
            LOG(TypeDefine.LL.V, "startAnimationBC() v=null, btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
            acb.onAminEnd(btnIndex, ptzBtnIndex);
        }
        if (vCover != null){
            Animation animation2 = AnimationUtils.loadAnimation(this, animID);
            vCover.startAnimation(animation2);
        }
    }

//================================================================================================
//== Multi-Channel
//================================================================================================

    public void checkPtzSetupPanel(int theBtn){

        // Shows only the setup panel belonging to theBtn and gives its button the selected icon;
        // theBtn 0 closes them all. Each call pairs a button id with its panel and three icons:
        // normal, selected and landscape normal.
        int i;

        LOG(TypeDefine.LL.V, "checkPtzSetupPanel("+theBtn+")...");

        i = 2028;
        checkPtzSetupPanel(theBtn, i, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);

        // The six EZum ids share llEzumPanel. It stays visible for any EZum id, so the calls agree
        // whichever of them is active.
        i = 2033;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night,      R.drawable.ptz_ezum_day_night_b,    R.drawable.ptz_ezum_day_night_w);
        i = 2034;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control,  R.drawable.ptz_ezum_light_control_b,R.drawable.ptz_ezum_light_control_w);
        i = 2036;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_optical,        R.drawable.ptz_ezum_optical_b,      R.drawable.ptz_ezum_optical_w);
        i = 2035;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_noise,          R.drawable.ptz_ezum_noise_b,        R.drawable.ptz_ezum_noise_w);
        i = 2037;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_color,          R.drawable.ptz_ezum_color_b,        R.drawable.ptz_ezum_color_w);
        i = 2038;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance,  R.drawable.ptz_ezum_image_enhance_b,R.drawable.ptz_ezum_image_enhance_w);

        i = 2019;
        checkPtzSetupPanel(theBtn, i, R.id.llAlarmOutDuration,  R.drawable.ptz_alarmout,    R.drawable.ptz_alarmout_b,  R.drawable.ptz_alarmout_w);
        i = 2012;
        checkPtzSetupPanel(theBtn, i, R.id.llPreset,            R.drawable.ptz_preset,      R.drawable.ptz_preset_b,    R.drawable.ptz_preset_w);
        i = 2005;
        checkPtzSetupPanel(theBtn, i, R.id.llLEDLevel,          R.drawable.ptz_led,         R.drawable.ptz_led_b,       R.drawable.ptz_led_w);
        i = 2023;
        checkPtzSetupPanel(theBtn, i, R.id.llShutterLevel,      R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
        i = 2004;
        checkPtzSetupPanel(theBtn, i, R.id.llBbarIRI,           R.drawable.ptz_ircontrol,   R.drawable.ptz_ircontrol_b,  R.drawable.ptz_ircontrol_w);

        // The home automation cell is the WebView itself, so it uses INVISIBLE rather than GONE.
        i = 2024;
        checkPtzSetupPanel(theBtn, i, R.id.WebViewHA,          R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);


        // The EZum sub panel is hidden on every pass.
        LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
        llEzumSubPanel.setVisibility(View.GONE);
    }

    // Ids used: the portrait button btnID, the circle marker 100000 + btnID and the landscape
    // button 2000000 + btnID. Missing markers and buttons are skipped; other failures are caught
    // and logged.
    public void checkPtzSetupPanel(int theBtn, int btnID, int panelID, int iconID, int iconBID, int iconWID){
        try {
            ImageButton ibtn = (ImageButton) findViewById(btnID);
            ImageView ivCircle = (ImageView) findViewById(100000+btnID);
            ImageButton ibFunc = (ImageButton) findViewById(2000000+btnID);

            boolean VisibleFlag;

            VisibleFlag = (theBtn == btnID)? true : false;


            if (panelID == R.id.WebViewHA)
            {
                WebView WebViewHA = (WebView) findViewById(R.id.WebViewHA);
                WebViewHA.setVisibility((VisibleFlag)? View.VISIBLE : View.INVISIBLE);
                WebViewHA.setBackgroundColor(0x00000000);
            }
            else if (panelID == R.id.llEzumPanel){

                // The EZum panel follows the whole EZum id range rather than the single btnID.
                boolean InEzumPanel= ( theBtn >= 2033 && theBtn <= 2038)? true : false;

                LinearLayout llPanelID  = (LinearLayout) findViewById(panelID);
                llPanelID.setVisibility((InEzumPanel)? View.VISIBLE : View.GONE);
            }
            else{
                LinearLayout llPanelID  = (LinearLayout) findViewById(panelID);
                llPanelID.setVisibility((VisibleFlag)? View.VISIBLE : View.INVISIBLE);
            }


            if (ivCircle != null)
                ivCircle.setVisibility((VisibleFlag)? View.VISIBLE : View.INVISIBLE);


            if (ibtn != null)
                ibtn.setImageResource((VisibleFlag)? iconBID : iconID);

            if (ibFunc != null)
                ibFunc.setImageResource((VisibleFlag)? iconBID : iconWID);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    // Streaming Info.
    public void showInformation() {
        // Toggles the table. Each opening asks the host, through message 1000, to fill in current
        // stream details.
        DevInfoFlag = !DevInfoFlag;
        tlStreamingInfo.setVisibility(DevInfoFlag ? View.VISIBLE : View.GONE);

        if (DevInfoFlag)
            cb.sendMessageHandler(1000);
    }

    private void clickLiveRecord()
    {
        // Marks recording as used, so the draw handlers start updating record indicators.
        CareLiveRecord = true;

        // Single view toggles recording for the channel shown. In the tile layout the button
        // enters or leaves record-select mode.
        if (M_SINGLE_CH > 0)
            LiveRecordSetCh(M_SINGLE_CH - 1);
        else if (LiveRecEdit == false)
            LiveRecordBtnShow(true);
        else
            LiveRecordBtnShow(false);
    }

    private void LiveRecordSetCh(int iChannelNo)
    {
        // Starting: channels disabled by loss or cover are skipped, and channels whose
        // IsCanLiveRecord flag is off get a toast. Start only sets state 1 and schedules the
        // automatic stop; it does not call the host.
        if (LiveRec[iChannelNo] == 0){
            updateSingleChEnable();
            if (!SingleChEnable[iChannelNo + 1])
                return;

            if (!oo[iChannelNo].IsCanLiveRecord[iChannelNo]){
                PelmetraLib.showToast(this, R.string.onlySupportH264);
                return;
            }

            LiveRec[iChannelNo] = 1;

            ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);
            // pref_record_duration is in seconds: "60" schedules the stop after 60000 ms.
            liveRecordHandler.sendEmptyMessageDelayed(iChannelNo, Integer.parseInt(PelmetraLib.pref_record_duration) *1000);
            LiveRecApplyFlag = true;
        }
        else{
            // Stopping: state 3, the host is told, and the pending automatic stop is cancelled.
            LiveRec[iChannelNo] = 3;
            cb.clickRecorder(iChannelNo);

            ivLiveRecordingSingleCh.setVisibility(View.GONE);
            CloseLiveRecordHandler(iChannelNo);
        }

        updateLiveRecordBtn();
    }

    public void updateLiveRecordBtn()
    {
        // The button shows _r when any channel is in state 1 or 2 and is either the shown channel
        // or any channel in the tile view. In select mode it shows _g instead.
        if (LiveRecEdit == false) {
            boolean LiveRecFlag = false;

            for (int i=0; i<ChildNo; i++) {
                if ((LiveRec[i] == 1 || LiveRec[i] == 2)
                        && ((M_SINGLE_CH==0) || (M_SINGLE_CH == (i+1)))
                       )
                {
                    LiveRecFlag = true;
                    break;
                }
            }

            ibRecorder.setImageResource((LiveRecFlag) ? R.drawable.live_record_r : R.drawable.live_record);
            ibRecorder_h.setImageResource((LiveRecFlag) ? R.drawable.live_record_r : R.drawable.live_record);
        }
        else{
            ibRecorder.setImageResource(R.drawable.live_record_g);
            ibRecorder_h.setImageResource(R.drawable.live_record_g);
        }
    }

    public void CloseLiveRecordHandler(int iChannelNo)
    {
        // msg.what is the device index, so this cancels only that device's automatic stop.
        liveRecordHandler.removeMessages(iChannelNo);

    }

    public void LiveRecordBtnShow(boolean ShowFlag)
    {
        LiveRecEdit = ShowFlag;

        // Entering select mode refreshes which channels may record.
        if (LiveRecEdit)
            updateSingleChEnable();

        boolean ShowBtn, EnableBtn, CheckBtn;

        for (int i = 0; i < ChildNo; i++)
        {
            // Only enabled channels get a mask, and only those already recording get a checked
            // mark.
            EnableBtn = (LiveRecEdit == true && SingleChEnable[i + 1])? true : false;

            ShowBtn = EnableBtn;

            CheckBtn = (EnableBtn == true && LiveRec[i] > 0)? true : false;

            LiveRecordCheckShow(i, ShowBtn, CheckBtn);
        }

        updateLiveRecordBtn();
    }

    private boolean toggleLiveRecordCh(int ch) {
        // Returns true when the channel was idle before the toggle.
        boolean ret = LiveRec[ch] > 0;
        LiveRecordSetCh(ch);
        return !ret;
    }

    private void LiveRecordCheckShow(int i, boolean MaskShow, boolean CheckShow)
    {
        // The device index becomes a tile position on the current page, which then picks the mask
        // and check ids for the current layout and orientation.
        int j = getChId(i);
        int ivMaskId = 0, ivCheckId = 0;

        switch (M_CUT_BASE){
            case 4:
                switch(j){
                    case 0: { ivMaskId = R.id.ivNvr4CutCh1Mask;  ivCheckId = R.id.ivNvr4CutCh1Check; break; }
                    case 1: { ivMaskId = R.id.ivNvr4CutCh2Mask;  ivCheckId = R.id.ivNvr4CutCh2Check; break; }
                    case 2: { ivMaskId = R.id.ivNvr4CutCh3Mask;  ivCheckId = R.id.ivNvr4CutCh3Check; break; }
                    case 3: { ivMaskId = R.id.ivNvr4CutCh4Mask;  ivCheckId = R.id.ivNvr4CutCh4Check; break; }
                }
                break;
            case 6:
                switch(j){
                    case 0: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutLandCh1Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh1Check : R.id.ivNvr6CutLandCh1Check; break; }
                    case 1: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutLandCh2Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh2Check : R.id.ivNvr6CutLandCh2Check; break; }
                    case 2: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutLandCh3Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh3Check : R.id.ivNvr6CutLandCh3Check; break; }
                    case 3: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutLandCh4Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh4Check : R.id.ivNvr6CutLandCh4Check; break; }
                    case 4: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutLandCh5Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh5Check : R.id.ivNvr6CutLandCh5Check; break; }
                    case 5: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutLandCh6Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh6Check : R.id.ivNvr6CutLandCh6Check; break; }
                }
                break;
            case 9:
                switch(j){
                    case 0: { ivMaskId = R.id.ivNvr9CutCh1Mask;  ivCheckId = R.id.ivNvr9CutCh1Check; break; }
                    case 1: { ivMaskId = R.id.ivNvr9CutCh2Mask;  ivCheckId = R.id.ivNvr9CutCh2Check; break; }
                    case 2: { ivMaskId = R.id.ivNvr9CutCh3Mask;  ivCheckId = R.id.ivNvr9CutCh3Check; break; }
                    case 3: { ivMaskId = R.id.ivNvr9CutCh4Mask;  ivCheckId = R.id.ivNvr9CutCh4Check; break; }
                    case 4: { ivMaskId = R.id.ivNvr9CutCh5Mask;  ivCheckId = R.id.ivNvr9CutCh5Check; break; }
                    case 5: { ivMaskId = R.id.ivNvr9CutCh6Mask;  ivCheckId = R.id.ivNvr9CutCh6Check; break; }
                    case 6: { ivMaskId = R.id.ivNvr9CutCh7Mask;  ivCheckId = R.id.ivNvr9CutCh7Check; break; }
                    case 7: { ivMaskId = R.id.ivNvr9CutCh8Mask;  ivCheckId = R.id.ivNvr9CutCh8Check; break; }
                    case 8: { ivMaskId = R.id.ivNvr9CutCh9Mask;  ivCheckId = R.id.ivNvr9CutCh9Check; break; }
                }
                break;
            case 16:
                switch(j){
                    case 0: { ivMaskId = R.id.ivNvr16CutCh1Mask;  ivCheckId = R.id.ivNvr16CutCh1Check; break; }
                    case 1: { ivMaskId = R.id.ivNvr16CutCh2Mask;  ivCheckId = R.id.ivNvr16CutCh2Check; break; }
                    case 2: { ivMaskId = R.id.ivNvr16CutCh3Mask;  ivCheckId = R.id.ivNvr16CutCh3Check; break; }
                    case 3: { ivMaskId = R.id.ivNvr16CutCh4Mask;  ivCheckId = R.id.ivNvr16CutCh4Check; break; }
                    case 4: { ivMaskId = R.id.ivNvr16CutCh5Mask;  ivCheckId = R.id.ivNvr16CutCh5Check; break; }
                    case 5: { ivMaskId = R.id.ivNvr16CutCh6Mask;  ivCheckId = R.id.ivNvr16CutCh6Check; break; }
                    case 6: { ivMaskId = R.id.ivNvr16CutCh7Mask;  ivCheckId = R.id.ivNvr16CutCh7Check; break; }
                    case 7: { ivMaskId = R.id.ivNvr16CutCh8Mask;  ivCheckId = R.id.ivNvr16CutCh8Check; break; }
                    case 8: { ivMaskId = R.id.ivNvr16CutCh9Mask;  ivCheckId = R.id.ivNvr16CutCh9Check; break; }
                    case 9: { ivMaskId = R.id.ivNvr16CutCh10Mask; ivCheckId = R.id.ivNvr16CutCh10Check; break; }
                    case 10:{ ivMaskId = R.id.ivNvr16CutCh11Mask; ivCheckId = R.id.ivNvr16CutCh11Check; break; }
                    case 11:{ ivMaskId = R.id.ivNvr16CutCh12Mask; ivCheckId = R.id.ivNvr16CutCh12Check; break; }
                    case 12:{ ivMaskId = R.id.ivNvr16CutCh13Mask; ivCheckId = R.id.ivNvr16CutCh13Check; break; }
                    case 13:{ ivMaskId = R.id.ivNvr16CutCh14Mask; ivCheckId = R.id.ivNvr16CutCh14Check; break; }
                    case 14:{ ivMaskId = R.id.ivNvr16CutCh15Mask; ivCheckId = R.id.ivNvr16CutCh15Check; break; }
                    case 15:{ ivMaskId = R.id.ivNvr16CutCh16Mask; ivCheckId = R.id.ivNvr16CutCh16Check; break; }
                }
                break;
        }

        ImageView ivMask = (ImageView) findViewById(ivMaskId);
        if (ivMask != null)
            ivMask.setVisibility((MaskShow)? View.VISIBLE : View.GONE);

        ImageView ivCheck = (ImageView) findViewById(ivCheckId);
        if (ivCheck != null){
            // The check mark shows and hides together with the mask; only its icon follows
            // CheckShow.
            ivCheck.setVisibility((MaskShow)? View.VISIBLE : View.GONE);
            ivCheck.setImageResource((CheckShow)? R.drawable.live_record_r : R.drawable.live_record);
        }
    }


	
	public void _ShowPtzMoveIcon(int keyCode, boolean bShow) {
		// Everything is hidden first, so at most one arrow shows. Codes 20 to 27 match the ones
		// dropPTZ uses.
		hidePtzMoveIconAll();
		switch (keyCode) {
		case 20:
			((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 21:
			((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 22:
			((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 23:
			((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 24:
			((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 25:
			((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 26:
			((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		case 27:
			((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(bShow ? View.VISIBLE : View.GONE);
			break;
		}
	}
	
	private void hidePtzMoveIconAll() {
		((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(View.GONE);
	}

	// Also hides the zoom in, zoom out and quick PTZ markers.
	public void _HidePtzIconAll() {
		hidePtzMoveIconAll();
		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}

	// The device title, plus for multi-channel devices either -CH and the number or the channel's
	// own title. "Gate" on channel 2 with no channel title gives Gate-CH2. Errors return whatever
	// was built so far.
	private String getChTitle(int i) {
		String s = "";
		try {
			s = oo[i].Title;
			if (oo[i].VideoChNum > 1) {
				String ch_s = oo[i].ChannelTitle[getChannelNo(i)];
				if (ch_s == null || ch_s.equals("null") || ch_s.equals("")) {
					s += "-CH" + getChannelNo(i);
				} else {
					s += "-" + ch_s;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public void showChTitle() {
		// Does nothing when titles are disabled, before initUI, or during a transition; the
		// transition end listeners call it again.
		if (mo.IsDisplayChTitle == false || cb == null || IsAnimating)
			return;

		if (M_SINGLE_CH > 0) {
			// Single
			tvMyLiveViewTitle.setText(getChTitle(deviceId));
		} else {
			// Cut
			tvMyLiveViewTitle.setText("");
			// Works out the first and last channel of the current page. ChildNo 10 on page 62
			// gives channels 5 to 10, the same range getDevId maps positions 0 to 5 onto.
			int chStart = 1, chEnd = 6;
			switch (M_CUT_PANEL) {
			case 41:
				chEnd = Math.min(ChildNo, 4);
				chStart = 1;
				break;
			case 42:
				chEnd = Math.min(ChildNo, 8);
				chStart = chEnd - 3;
				break;
			case 43:
				chEnd = Math.min(ChildNo, 12);
				chStart = chEnd - 3;
				break;
			case 44:
				chEnd = Math.min(ChildNo, 16);
				chStart = chEnd - 3;
				break;
			case 91:
				chEnd = Math.min(ChildNo, 9);
				chStart = 1;
				break;
			case 92:
				chEnd = Math.min(ChildNo, 16);
				chStart = chEnd - 8;
				break;
			case 61:
				chEnd = Math.min(ChildNo, 6);
				chStart = 1;
				break;
			case 62:
				chEnd = Math.min(ChildNo, 12);
				chStart = chEnd - 5;
				break;
			case 63:
				chEnd = Math.min(ChildNo, 16);
				chStart = chEnd - 5;
				break;
			default:
				chEnd = 6;
				chStart = 1;
				break;
			}

			int j = 1;
			switch (M_CUT_BASE) {
			case 16:
				j = 1;
				// The 16-tile page always fills all 16 labels.
				for (int i = 1; i <= 16; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr16CutCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr16CutCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr16CutCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr16CutCh4)).setText(s);
						break;
					case 5:
						((TextView) findViewById(R.id.tvNvr16CutCh5)).setText(s);
						break;
					case 6:
						((TextView) findViewById(R.id.tvNvr16CutCh6)).setText(s);
						break;
					case 7:
						((TextView) findViewById(R.id.tvNvr16CutCh7)).setText(s);
						break;
					case 8:
						((TextView) findViewById(R.id.tvNvr16CutCh8)).setText(s);
						break;
					case 9:
						((TextView) findViewById(R.id.tvNvr16CutCh9)).setText(s);
						break;
					case 10:
						((TextView) findViewById(R.id.tvNvr16CutCh10)).setText(s);
						break;
					case 11:
						((TextView) findViewById(R.id.tvNvr16CutCh11)).setText(s);
						break;
					case 12:
						((TextView) findViewById(R.id.tvNvr16CutCh12)).setText(s);
						break;
					case 13:
						((TextView) findViewById(R.id.tvNvr16CutCh13)).setText(s);
						break;
					case 14:
						((TextView) findViewById(R.id.tvNvr16CutCh14)).setText(s);
						break;
					case 15:
						((TextView) findViewById(R.id.tvNvr16CutCh15)).setText(s);
						break;
					case 16:
						((TextView) findViewById(R.id.tvNvr16CutCh16)).setText(s);
						break;
					}
				}
				break;
			case 9:
				j = 1;
				for (int i = chStart; i <= chEnd; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr9CutCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr9CutCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr9CutCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr9CutCh4)).setText(s);
						break;
					case 5:
						((TextView) findViewById(R.id.tvNvr9CutCh5)).setText(s);
						break;
					case 6:
						((TextView) findViewById(R.id.tvNvr9CutCh6)).setText(s);
						break;
					case 7:
						((TextView) findViewById(R.id.tvNvr9CutCh7)).setText(s);
						break;
					case 8:
						((TextView) findViewById(R.id.tvNvr9CutCh8)).setText(s);
						break;
					case 9:
						((TextView) findViewById(R.id.tvNvr9CutCh9)).setText(s);
						break;
					}
				}
				break;
			case 6:
				j = 1;
				// 6-tile titles are written to both orientation grids, so a rotation needs no
				// title refresh.
				for (int i = chStart; i <= chEnd; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr6CutPortCh1)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr6CutPortCh2)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr6CutPortCh3)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr6CutPortCh4)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh4)).setText(s);
						break;
					case 5:
						((TextView) findViewById(R.id.tvNvr6CutPortCh5)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh5)).setText(s);
						break;
					case 6:
						((TextView) findViewById(R.id.tvNvr6CutPortCh6)).setText(s);
						((TextView) findViewById(R.id.tvNvr6CutLandCh6)).setText(s);
						break;
					}
				}
				break;
			case 4:
				j = 1;
				for (int i = chStart; i <= chEnd; i++) {
					String s = getChTitle(i-1);
					switch (j++) {
					case 1:
						((TextView) findViewById(R.id.tvNvr4CutCh1)).setText(s);
						break;
					case 2:
						((TextView) findViewById(R.id.tvNvr4CutCh2)).setText(s);
						break;
					case 3:
						((TextView) findViewById(R.id.tvNvr4CutCh3)).setText(s);
						break;
					case 4:
						((TextView) findViewById(R.id.tvNvr4CutCh4)).setText(s);
						break;
					}
				}
				break;
			}
		}
	}

	// Codes up to 16 open that channel alone; 8017, 8020, 8018 and 8019 select 4, 6, 9 and 16
	// tiles. Selecting the layout already shown moves to its next page when more channels remain,
	// and a page code from another layout starts at page 1.
	public void BtnToSetDVRCH(int ch) {
		// The single view is visible only for channel codes.
		ivMyLiveView.setVisibility(ch <= 16 ? View.VISIBLE : View.GONE);
		llLiveNvr4Cut.setVisibility(ch == 8017 ? View.VISIBLE : View.GONE);
		llLiveNvr6CutPort.setVisibility(ch == 8020 && bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr6CutLand.setVisibility(ch == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
		llLiveNvr9Cut.setVisibility(ch == 8018 ? View.VISIBLE : View.GONE);
		llLiveNvr16Cut.setVisibility(ch == 8019 ? View.VISIBLE : View.GONE);

		boolean IsSingle = M_SINGLE_CH > 0;
		// Kept so a single-channel request for the channel already shown does nothing.
		int prevSingleCh = M_SINGLE_CH;
		M_SINGLE_CH = (ch <= 16) ? ch : 0;

		// Gestures are on only in single view.
		setGesturePanel(M_SINGLE_CH > 0);

		switch (ch) {
		case 8017: // 4CUT
			M_CUT_BASE = 4;
			int p4 = 41;
			// ChildNo 10 on page 41 with 4 tiles chosen gives 42; choosing it again gives 41
			// because 42 advances only with more than 8 channels, and page 44 always wraps to 41.
			switch (M_CUT_PANEL) {
			case 41:
				if (ChildNo > 4)
					p4 = 42;
				break;
			case 42:
				if (ChildNo > 8)
					p4 = 43;
				break;
			case 43:
				if (ChildNo > 12)
					p4 = 44;
				break;
			}

			// Already on that page in the tile view: the spinners are not reloaded, but the break
			// leaves only the inner switch, so the host is still notified below.
			if (IsSingle == false && M_CUT_PANEL == p4)
				break;

			M_CUT_PANEL = p4;
			SetLoadingImageNvr4Cut();
			break;
		case 8018: // 9CUT
			M_CUT_BASE = 9;
			int p9 = 91;
			switch (M_CUT_PANEL) {
			case 91:
				if (ChildNo > 9)
					p9 = 92;
				break;
			}

			if (IsSingle == false && M_CUT_PANEL == p9)
				break;

			M_CUT_PANEL = p9;
			SetLoadingImageNvr9Cut();
			break;
		case 8019: // 16CUT
			M_CUT_BASE = 16;
			if (IsSingle == false && M_CUT_PANEL == 161)
				break;

			M_CUT_PANEL = 161;
			SetLoadingImageNvr16Cut();
			break;
		case 8020: // 6CUT
			M_CUT_BASE = 6;
			int p6 = 61;
			// ChildNo 10 on page 61 gives 62, and choosing it again gives 61, because 62 advances
			// only with more than 12 channels.
			switch (M_CUT_PANEL) {
			case 61:
				if (ChildNo > 6)
					p6 = 62;
				break;
			case 62:
				if (ChildNo > 12)
					p6 = 63;
				break;
			}

			if (IsSingle == false && M_CUT_PANEL == p6)
				break;

			M_CUT_PANEL = p6;
			SetLoadingImageNvr6Cut();
			break;
		default:
			// DVR_SINGLE:
			if (prevSingleCh != M_SINGLE_CH) {
				// Single channel: the device state is switched first, the host is told, and the
				// flip animation runs with touches and frames blocked until it ends.
				deviceId = M_SINGLE_CH - 1;
				o = oo[deviceId];
				LOG(TypeDefine.LL.V, "deviceId=" + deviceId + " M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);
				cb.clickSetDVRCH();
				IsAnimating = true;
				showSingleChChangeAnimation(ch);
			}
			// Returns early because this branch has already notified the host and places surfaces
			// when the flip ends.
			return;
		}

		LOG(TypeDefine.LL.I, "BtnToSetDVRCH(" + ch + ") M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);

		cb.clickSetDVRCH();
		
		// Hardware surfaces are collapsed and placed again for the new layout.
		if (HW_DECODE)
			PutSurfaceView(true);
	}
	
	// IPCamera
	public void setAudioOnEnable() {
		// Audio On/Off
		AudioOnEnable = !AudioOnEnable;
		displayAudioChButtonsEnable(); // audio ch off
		// The channel buttons are redrawn before the host is told, so they grey out at once.
		cb.clickAudioOn(AudioOnEnable);
	}

	public void setAudioChOn(final int ch) {
		// Audio channels on/off
		if (ch != AudioOnChannel) { // set a new channel(audio)
			AudioOnChannel = ch;
			// ch is 1-based. CurrentAudioCH holds the device's own channel number from mo.MDO, not
			// ch.
			CurrentAudioCH = mo.MDO[ch - 1].chNo;
			cb.clickAudioCh(ch);
		}

		// The buttons are redrawn 100 ms later even when the channel did not change.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				displayAudioChButtonsEnable();
			}

		}, 100);

	}

	private void setIPCamAudioOnEnable() {
		// While talking, listening cannot be turned off.
		if (SpeakerEnable) {
			return;
		}

		// Audio On/Off
		AudioOnEnable = !AudioOnEnable;
		displayIPCamAudioButtons();
		cb.clickAudioOn(AudioOnEnable);
	}

	private void setIPCamSpeaker() {
		// speaker can only be toggled while audio is on
		if (!AudioOnEnable) {
			return;
		}

		// Redraws both orientations' buttons before telling the host.
		SpeakerEnable = !SpeakerEnable;
		displayIPCamAudioButtons();
		cb.clickSpeaker(SpeakerEnable);
	}

	public void displayIPCamAudioButtons() {
		((ImageButton) findViewById(R.id.ibIPCamAudioOn)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on); // 聞く:ON
		((ImageButton) findViewById(R.id.ibSpeaker)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker) : R.drawable.live_speaker_g);

		((ImageButton) findViewById(R.id.ibIPCamAudioOn_h)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on_w); // 聞く:ON
		((ImageButton) findViewById(R.id.ibSpeaker_h)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);
		// The microphone shows only while audio, speaker and the audio panel are all on.
		ivMicrophone.setVisibility((AudioOnEnable && SpeakerEnable && AudioChShowFlag) ? View.VISIBLE : View.GONE);
	}



    // Closes every open panel except the one given by "current"
    private void checkPanels(int current) {
        // Panels close through their show* redraw methods, with no animation. The PTZ setup bar
        // closes on every call, and panel 6 has no case of its own.
        if (current != 1) {
            if (HeaderMenuShowFlag) {
                HeaderMenuShowFlag = false;
                llHeaderMenu.setVisibility(View.GONE);
                if( DevInfoFlag )
                {
                	showInformation();
                }
            }
        }
        if (current != 2) {
            if (MultiCutShowFlag) {
                MultiCutShowFlag = false;
                showMultiCutPanel();
            }
        }
        if (current != 3) {
            if (SingleChShowFlag) {
                SingleChShowFlag = false;
                showSingleChPanel();
            }
        }
        if (current != 4) {

            if (AudioChShowFlag) {
                AudioChShowFlag = false;
                if(o.IsIPCam)
                	showIPCamAudioPanel();
                else
                	showAudioChPanel();
            }
        }
        if (current != 5) {
            if (PtzControlShowFlag) {
                PtzControlShowFlag = false;
                showPtzControlPanel();
            }
        }
        if (current != 7) {
            if (LiveRecEdit) {
                LiveRecordBtnShow(false);
            }
        }
        PtzSetupShowFlag = false;
        rlPtzSetupBar.setVisibility(View.INVISIBLE);
    }
    /**
     * Converts a pixel count by PelmetraLib.scale, rounding half up for non-negative input: 15 at
     * scale 1.5 gives 22.5 + 0.5 = 23.
     */
    private int sc(int pixels) {
        float _pixels = (float)pixels;
        try {
            // PelmetraLib.scale is read in a try block; if that fails, the pixel count is returned
            // unscaled.
            _pixels  = _pixels * PelmetraLib.scale + 0.5f;
        } catch (Exception e) {
            return pixels;
        }
        return (int)_pixels;
    }
    public void showLiveViewPanel() {
    	// Attaches the live view, gesture and quick PTZ touch listeners.
    	ivMyLiveView.setOnTouchListener(touchMyLiveView);
        ivGestureZoom.setOnTouchListener(touchGestureZoom);
        ivQuickPTZ.setOnTouchListener(touchQuickPTZ);
        displayImgScale();

        // Tile views are bound in steps: 4 tiles for more than one device, 6 for more than 4, 9
        // for more than 6 and 16 for more than 9. Tiles that are not bound stay null, and
        // getMultiCutImageViewByChId then returns null for them.
        if (ChildNo > 1) {
            ivNvr4CutCh1 = (ImageView) findViewById(R.id.ivNvr4CutCh1);
            ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh2 = (ImageView) findViewById(R.id.ivNvr4CutCh2);
            ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh3 = (ImageView) findViewById(R.id.ivNvr4CutCh3);
            ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh4 = (ImageView) findViewById(R.id.ivNvr4CutCh4);
            ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
            if (ChildNo > 4) {
                ivNvr6CutPortCh1 = (ImageView) findViewById(R.id.ivNvr6CutPortCh1);
                ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh2 = (ImageView) findViewById(R.id.ivNvr6CutPortCh2);
                ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh3 = (ImageView) findViewById(R.id.ivNvr6CutPortCh3);
                ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh4 = (ImageView) findViewById(R.id.ivNvr6CutPortCh4);
                ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh5 = (ImageView) findViewById(R.id.ivNvr6CutPortCh5);
                ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh6 = (ImageView) findViewById(R.id.ivNvr6CutPortCh6);
                ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh1 = (ImageView) findViewById(R.id.ivNvr6CutLandCh1);
                ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh2 = (ImageView) findViewById(R.id.ivNvr6CutLandCh2);
                ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh3 = (ImageView) findViewById(R.id.ivNvr6CutLandCh3);
                ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh4 = (ImageView) findViewById(R.id.ivNvr6CutLandCh4);
                ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh5 = (ImageView) findViewById(R.id.ivNvr6CutLandCh5);
                ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh6 = (ImageView) findViewById(R.id.ivNvr6CutLandCh6);
                ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);

                if (ChildNo > 6) {
                    ivNvr9CutCh1 = (ImageView) findViewById(R.id.ivNvr9CutCh1);
                    ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh2 = (ImageView) findViewById(R.id.ivNvr9CutCh2);
                    ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh3 = (ImageView) findViewById(R.id.ivNvr9CutCh3);
                    ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh4 = (ImageView) findViewById(R.id.ivNvr9CutCh4);
                    ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh5 = (ImageView) findViewById(R.id.ivNvr9CutCh5);
                    ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh6 = (ImageView) findViewById(R.id.ivNvr9CutCh6);
                    ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh7 = (ImageView) findViewById(R.id.ivNvr9CutCh7);
                    ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh8 = (ImageView) findViewById(R.id.ivNvr9CutCh8);
                    ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh9 = (ImageView) findViewById(R.id.ivNvr9CutCh9);
                    ivNvr9CutCh9.setOnTouchListener(touchMultiChView);

                }
                if (ChildNo > 9) {
                    ivNvr16CutCh1 = (ImageView) findViewById(R.id.ivNvr16CutCh1);
                    ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh2 = (ImageView) findViewById(R.id.ivNvr16CutCh2);
                    ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh3 = (ImageView) findViewById(R.id.ivNvr16CutCh3);
                    ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh4 = (ImageView) findViewById(R.id.ivNvr16CutCh4);
                    ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh5 = (ImageView) findViewById(R.id.ivNvr16CutCh5);
                    ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh6 = (ImageView) findViewById(R.id.ivNvr16CutCh6);
                    ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh7 = (ImageView) findViewById(R.id.ivNvr16CutCh7);
                    ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh8 = (ImageView) findViewById(R.id.ivNvr16CutCh8);
                    ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh9 = (ImageView) findViewById(R.id.ivNvr16CutCh9);
                    ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh10 = (ImageView) findViewById(R.id.ivNvr16CutCh10);
                    ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh11 = (ImageView) findViewById(R.id.ivNvr16CutCh11);
                    ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh12 = (ImageView) findViewById(R.id.ivNvr16CutCh12);
                    ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh13 = (ImageView) findViewById(R.id.ivNvr16CutCh13);
                    ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh14 = (ImageView) findViewById(R.id.ivNvr16CutCh14);
                    ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh15 = (ImageView) findViewById(R.id.ivNvr16CutCh15);
                    ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh16 = (ImageView) findViewById(R.id.ivNvr16CutCh16);
                    ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
                }
            }
            LOG(TypeDefine.LL.V, "11111 ChildNo = " + ChildNo);
            // With more than four devices the screen starts on the 6-tile page, matching the
            // defaults M_CUT_BASE 6 and M_CUT_PANEL 61; with four or fewer the 4-tile grid is made
            // visible.
            if (ChildNo > 4) {
                SetLoadingImageNvr6Cut();
            } else {
            	llLiveNvr4Cut.setVisibility(View.VISIBLE);
                SetLoadingImageNvr4Cut();
            }
            // Cut views and the single view stretch frames to fill.
            ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
            ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            //Single Ch
            LOG(TypeDefine.LL.V, "22222 ChildNo = " + ChildNo);
            ivMyLiveView.setVisibility(View.VISIBLE);
            SetLoadingImageSingleCh();
        }
        // Hardware decoding needs all 16 surface boxes bound before GenSurfaceView adds one
        // surface per device.
        if (HW_DECODE) {
            llSurfaceViewCh1 = (LinearLayout) findViewById(R.id.llSurfaceViewCh1);
            llSurfaceViewCh2 = (LinearLayout) findViewById(R.id.llSurfaceViewCh2);
            llSurfaceViewCh3 = (LinearLayout) findViewById(R.id.llSurfaceViewCh3);
            llSurfaceViewCh4 = (LinearLayout) findViewById(R.id.llSurfaceViewCh4);
            llSurfaceViewCh5 = (LinearLayout) findViewById(R.id.llSurfaceViewCh5);
            llSurfaceViewCh6 = (LinearLayout) findViewById(R.id.llSurfaceViewCh6);
            llSurfaceViewCh7 = (LinearLayout) findViewById(R.id.llSurfaceViewCh7);
            llSurfaceViewCh8 = (LinearLayout) findViewById(R.id.llSurfaceViewCh8);
            llSurfaceViewCh9 = (LinearLayout) findViewById(R.id.llSurfaceViewCh9);
            llSurfaceViewCh10 = (LinearLayout) findViewById(R.id.llSurfaceViewCh10);
            llSurfaceViewCh11 = (LinearLayout) findViewById(R.id.llSurfaceViewCh11);
            llSurfaceViewCh12 = (LinearLayout) findViewById(R.id.llSurfaceViewCh12);
            llSurfaceViewCh13 = (LinearLayout) findViewById(R.id.llSurfaceViewCh13);
            llSurfaceViewCh14 = (LinearLayout) findViewById(R.id.llSurfaceViewCh14);
            llSurfaceViewCh15 = (LinearLayout) findViewById(R.id.llSurfaceViewCh15);
            llSurfaceViewCh16 = (LinearLayout) findViewById(R.id.llSurfaceViewCh16);
            GenSurfaceView();
        }
        paint.setColor(0xFF787878);
        paint.setStyle(Paint.Style.STROKE);
        // The cover and failure bitmaps used by the draw handlers and hideImageViewLoading are
        // decoded here.
        bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
        bmVFail = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_fail);
    }

    public void setPlaybackEnable(boolean enabled) {
    	// Disabling removes the click listener and switches to the _d icon instead of calling
    	// setEnabled.
    	rlPlayback.setOnClickListener(enabled ? clickButton : null);
    	((ImageView) findViewById(R.id.ivPlayback)).setBackgroundResource(enabled ? R.drawable.live_playback : R.drawable.live_playback_d);
        ((TextView) findViewById(R.id.tvPlayback)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    public void setIvsEnable(boolean enabled) {
    	rlIVS.setOnClickListener(enabled ? clickButton : null);
        ((ImageView) findViewById(R.id.ivIVS)).setBackgroundResource(enabled ? R.drawable.live_ivs : R.drawable.live_ivs_d);
        ((TextView) findViewById(R.id.tvIVS)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    public void setSettingsEnable(boolean enabled) {
    	rlSettings.setOnClickListener(enabled ? clickButton : null);
        ((ImageView) findViewById(R.id.ivSettings)).setBackgroundResource(enabled ? R.drawable.live_setting : R.drawable.live_setting_d);
        ((TextView) findViewById(R.id.tvSettings)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    public void setRuleEngineEnable(boolean enabled) {
    	rlRuleEngine.setOnClickListener(enabled ? clickButton : null);
        ((ImageView) findViewById(R.id.ivRuleEngine)).setBackgroundResource(enabled ? R.drawable.live_rule : R.drawable.live_rule_d);
        ((TextView) findViewById(R.id.tvRuleEngine)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    // Disabling removes the listeners from both record buttons and shows the _d icon.
    public void setLiveRecordEnable(boolean enabled) {
    	ibRecorder.setOnClickListener(enabled ? clickButton : null);
    	ibRecorder_h.setOnClickListener(enabled ? clickButton : null);
        ibRecorder.setImageResource(enabled ? R.drawable.live_record : R.drawable.live_record_d);
        ibRecorder_h.setImageResource(enabled ? R.drawable.live_record : R.drawable.live_record_d);
    }

    
	public void setPtzControlPanel(boolean end) {
    	ibPtzControl = (ImageButton)findViewById(R.id.ibPtzControl);
    	ibPtzControl.setEnabled(end) ;
    	ibPtzControl_h = (ImageButton)findViewById(R.id.ibPtzControl_h);
    	ibPtzControl_h.setEnabled(end) ;
    	// Disabling closes an open strip through showPtzControlPanel, or else just shows the _d
    	// icons.
    	if(!end) {
    		if(PtzControlShowFlag) {
    			PtzControlShowFlag = false ;
    			showPtzControlPanel() ;
    		}
    		else {
    			ibPtzControl.setImageResource(R.drawable.live_ptz_d) ;
    			ibPtzControl_h.setImageResource(R.drawable.live_ptz_d) ;
    		}
    		return ;
    	}
    	// The strip views are bound only when PTZ is enabled.
    	ibPtzControl.setImageResource(R.drawable.live_ptz) ;
    	ibPtzControl.setOnClickListener(clickButton) ;
    	ibPtzControl_h.setImageResource(R.drawable.live_ptz) ;
    	ibPtzControl_h.setOnClickListener(clickButton) ;
    	ivPtzControlArrow = (ImageView)findViewById(R.id.ivPtzControlArrow);
    	vpPtzControl = (ViewPager) findViewById(R.id.vpPtzControl);
    	svPtzControl_h = (KScrollView) findViewById(R.id.svPtzControl_h);
    	svPtzControl_h.setScrollViewListener(scrollerChanged);
	}

	public void setMultiCutPanel(){
    	ivMultiCutArrow = (ImageView)findViewById(R.id.ivMultiCutArrow);
    	ibMultiCut = (ImageButton)findViewById(R.id.ibMultiCut);
    	ibMultiCut.setImageResource(R.drawable.live_cut) ;
    	ibMultiCut.setOnClickListener(clickButton) ;
    	ibMultiCut_h = (ImageButton)findViewById(R.id.ibMultiCut_h);
    	ibMultiCut_h.setImageResource(R.drawable.live_cut) ;
    	ibMultiCut_h.setOnClickListener(clickButton) ;
    	
    	((ImageButton)findViewById(R.id.ibMultiCut4Ch)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibMultiCut4Ch_h)).setOnClickListener(clickButton) ;
    	// Layout buttons are enabled in steps: 6 tiles for more than 4 devices, 9 for more than 6
    	// and 16 for more than 9.
    	if (ChildNo > 4) {
    		ImageButton multiCut6Ch = (ImageButton)findViewById(R.id.ibMultiCut6Ch);
    		ImageButton multiCut6Ch_h = (ImageButton)findViewById(R.id.ibMultiCut6Ch_h);
    		multiCut6Ch.setImageResource(R.drawable.live_6ch) ;
    		multiCut6Ch.setOnClickListener(clickButton) ;
    		multiCut6Ch_h.setImageResource(R.drawable.live_6ch2_w) ;
    		multiCut6Ch_h.setOnClickListener(clickButton) ;
    	}
    	if (ChildNo > 6) {
    		ImageButton multiCut9Ch = (ImageButton)findViewById(R.id.ibMultiCut9Ch);
    		multiCut9Ch.setImageResource(R.drawable.live_9ch) ;
    		multiCut9Ch.setOnClickListener(clickButton) ;
    		ImageButton multiCut9Ch_h = (ImageButton)findViewById(R.id.ibMultiCut9Ch_h);
    		multiCut9Ch_h.setImageResource(R.drawable.live_9ch_w) ;
    		multiCut9Ch_h.setOnClickListener(clickButton) ;
    	}
    	if (ChildNo > 9){
    		ImageButton multiCut16Ch = (ImageButton)findViewById(R.id.ibMultiCut16Ch);
    		multiCut16Ch.setImageResource(R.drawable.live_16ch) ;
    		multiCut16Ch.setOnClickListener(clickButton) ;
    		ImageButton multiCut16Ch_h = (ImageButton)findViewById(R.id.ibMultiCut16Ch_h);
    		multiCut16Ch_h.setImageResource(R.drawable.live_16ch_w) ;
    		multiCut16Ch_h.setOnClickListener(clickButton) ;
    	}
    }
    public void setSingleChPanel(){
    	ibSingleCh = (ImageButton)findViewById(R.id.ibSingleCh);
    	ibSingleCh.setImageResource(R.drawable.live_ch) ;
    	ibSingleCh.setOnClickListener(clickButton) ;
    	ibSingleCh_h = (ImageButton)findViewById(R.id.ibSingleCh_h);
    	ibSingleCh_h.setImageResource(R.drawable.live_ch) ;
    	ibSingleCh_h.setOnClickListener(clickButton) ;
    	
    	// Every channel starts enabled; updateSingleChEnable clears entries later.
    	Arrays.fill(SingleChEnable, true) ;
    	vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
    	ivSingleChArrow = (ImageView)findViewById(R.id.ivSingleChArrow);
	    getLayoutInflater(); 	  
    	LayoutInflater inflater = LayoutInflater.from(this);
        lvSingleCh = new ArrayList<View>();
    	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page1, null));
    	// One page holds 6 channel buttons: a second page above 6 channels, a third above 12.
    	if (ChildNo > 6)
    		lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page2, null));
    	if (ChildNo > 12)
	    	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page3, null));
	    PagerAdapter mPagerAdapter = new PagerAdapter() {
	              @Override
	              public int getCount() { return lvSingleCh.size(); }
	              @Override
	              public boolean isViewFromObject(View v, Object arg1) {  return v == arg1;  }
	              @Override  
	              public void destroyItem(ViewGroup container, int position, Object object) {
	                  ((ViewPager) container).removeView((View)lvSingleCh.get(position)); 
	              }
	              @Override  
	              public Object instantiateItem(ViewGroup container, int position) {
	              	((ViewPager) container).addView((View)lvSingleCh.get(position));  
	              	return lvSingleCh.get(position);
	              }
	          };
	    vpSingleCh.setAdapter(mPagerAdapter);
	    vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int arg0) {  }
          @Override  
          public void onPageScrolled(int arg0, float arg1, int arg2) { }  
  
          @Override  
          public void onPageScrollStateChanged(int arg0) {
        	  // Redraws buttons when paging, so the new page shows pressed and enabled states.
        	  mUILib.displaySingleChButtons();
          }
	    });
	    vpSingleCh.setCurrentItem(0);
	    svSingleCh_h = (ScrollView)findViewById(R.id.svSingleCh_h);
	    // The landscape list is rebuilt from scratch on each call.
	    svSingleCh_h.removeAllViews() ;
	    svSingleCh_h.addView(inflater.inflate(R.layout.live_view_single_ch_h, null)) ;
    }
    
    public void setAudioChPanel(){
    	ibAudioCh = (ImageButton)findViewById(R.id.ibAudioCh);
    	ibAudioCh.setImageResource(R.drawable.live_audio) ;
    	ibAudioCh.setOnClickListener(clickButton) ;
    	ibAudioCh_h = (ImageButton)findViewById(R.id.ibAudioCh_h);
    	ibAudioCh_h.setImageResource(R.drawable.live_audio) ;
    	ibAudioCh_h.setOnClickListener(clickButton) ;
    	// Audio starts on whenever the panel is built.
    	AudioOnEnable = true ;
    	
    	vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
    	ivAudioChArrow = (ImageView)findViewById(R.id.ivAudioChArrow);
	    getLayoutInflater(); 	  
    	LayoutInflater inflater = LayoutInflater.from(this);
        lvAudioCh = new ArrayList<View>();
    	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page1, null));
    	// Audio pages split at 5 and 11 channels, not at the single-channel page size.
    	if (ChildNo > 5)
    		lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page2, null));
    	if (ChildNo > 11)
	    	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page3, null));
	    PagerAdapter mPagerAdapter = new PagerAdapter() {
	              @Override
	              public int getCount() { return lvAudioCh.size(); }
	              @Override
	              public boolean isViewFromObject(View v, Object arg1) {  return v == arg1;  }
	              @Override  
	              public void destroyItem(ViewGroup container, int position, Object object) {
	                  ((ViewPager) container).removeView((View)lvAudioCh.get(position)); 
	              }
	              @Override  
	              public Object instantiateItem(ViewGroup container, int position) {
	              	((ViewPager) container).addView((View)lvAudioCh.get(position));  
	              	return lvAudioCh.get(position);
	              }
	          };
	    vpAudioCh.setAdapter(mPagerAdapter);
	    vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int arg0) {  }
          @Override  
          public void onPageScrolled(int arg0, float arg1, int arg2) { }  
  
          @Override  
          public void onPageScrollStateChanged(int arg0) { 
        	  // Paging redraws the audio buttons and their enabled states.
        	  mUILib.displayAudioChButtons() ;
        	  displayAudioChButtonsEnable() ;
        	  }
	    });
	    vpAudioCh.setCurrentItem(0);
	    try{
		    svAudioCh_h = (ScrollView)findViewById(R.id.svAudioCh_h);
		    svAudioCh_h.removeAllViews() ;
		    svAudioCh_h.addView(inflater.inflate(R.layout.live_view_audio_ch_h, null)) ;
	    }catch(Exception e){
	    	e.printStackTrace() ;
	    }
    }
    // ch is 1-based and indexes the 17-entry AudioChEnable.
    public void setAudioChEnable(int ch, boolean end){
    	LOG(TypeDefine.LL.I, "UI setAudioChEnable("+ch+") -> "+end);
    	AudioChEnable[ch] = end;
    }
    public void setIPCamAudioPanel(){
    	ibAudioCh = (ImageButton)findViewById(R.id.ibAudioCh);
    	ibAudioCh.setImageResource(R.drawable.live_audio_g) ;
    	ibAudioCh.setOnClickListener(clickButton) ;
    	ibAudioCh_h = (ImageButton)findViewById(R.id.ibAudioCh_h);
    	ibAudioCh_h.setImageResource(R.drawable.live_audio_g) ;
    	ibAudioCh_h.setOnClickListener(clickButton) ;
    	// IP camera audio starts on and open whenever this panel is built.
    	AudioOnEnable = true ;
    	IPCamAudioOpen = true ;
    	
    	llIPCamAudio = (LinearLayout)findViewById(R.id.llIPCamAudio);
    	ivAudioChArrow = (ImageView)findViewById(R.id.ivAudioChArrow);
    	llIPCamAudio_h = (LinearLayout)findViewById(R.id.llIPCamAudio_h);
    	((ImageButton)findViewById(R.id.ibIPCamAudioOn)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibIPCamAudioOn_h)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibSpeaker)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibSpeaker_h)).setOnClickListener(clickButton) ;
    	
    	
    	ivMicrophone = (ImageView)findViewById(R.id.ivMicrophone) ;
    	ivMicrophone.setOnTouchListener(touchMicrophone) ;
    	ivMicAnim = (ImageView)findViewById(R.id.ivMicAnim) ;
    }
    public void checkAudioButton(){
		// An open audio panel is closed first, because the panel is about to be rebuilt for the
		// current device type.
		if (!AUDIO_ENABLE)
			return ;
		if (AudioChShowFlag)
			checkPanels(0) ;
    	// A single IP camera channel rebuilds its own panel every time; otherwise the channel
    	// panel is built only once.
    	if (M_SINGLE_CH > 0 && o.IsIPCam) {
    		setIPCamAudioPanel() ;
    		AudioChEnableSet = false ;
    	}
    	else if (!AudioChEnableSet) {
    		setAudioChPanel() ;
    		AudioChEnableSet = true ;
    	}
    }
    // Keeps the array given, not a copy.
    public void setPtzBtnArr(int[] array) { PtzBtnArr = array ; }
    private void SetPtzZoomInMore(boolean end) {
    	try {
    	// Disarms the swipe, so the pinch does not also send a PTZ move.
    	ScrollDownX = 0 ;
    	if (o.myPtzEPTZ[0]) {
    		// ePTZ returns when the request matches the current state: zoom in toggles ePTZ on
    		// only while it is off, and zoom out toggles it off only while it is on.
    		if ((!end || ePTZ_On) && (end || !ePTZ_On))
    			return ;
    		SetEPTZ() ;
    	} else cb.clickSetPtzCommand((end? PelmetraLib.PTZ_ZOOM_IN_MORE : PelmetraLib.PTZ_ZOOM_OUT_MORE)) ;
    	// The zoom marker plays after either branch.
    	mUILib.showZoomInMore(end) ;
    	}catch (Exception e) {}
    }
    private void SetEPTZ() {
    	ePTZ_On = !ePTZ_On ;
    	showEPtzBtnIcon() ;
    	cb.clickSetEPTZ() ;
    }
    // Both ePTZ buttons use the _r icon while on; off shows the plain icon in portrait and _w in
    // landscape.
    public void showEPtzBtnIcon() {
    	// runtime ids of the two ePTZ buttons
    	ImageButton ibtn = (ImageButton) findViewById(2020) ;
    	if (ibtn != null) ibtn.setImageResource(ePTZ_On? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz) ;
    	ibtn = (ImageButton) findViewById(2002020) ;
    	if (ibtn != null) ibtn.setImageResource(ePTZ_On? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w) ;
    }
    private void dropPTZ(int id, boolean on) {
    // Disarms the swipe, so each drag sends at most one move.
    ScrollDownX = 0 ;
    int imageViewId ;
    // direction codes 20..27 map to a PTZ move and its arrow image
	switch(id){
	case 20:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP) ;
		imageViewId = R.id.ivZoomMoveLeftUp ;
		break ;
	case 21:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP) ;
		imageViewId = R.id.ivZoomMoveRightUp ;
		break ;
	case 22:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN) ;
		imageViewId = R.id.ivZoomMoveLeftDown ;
		break ;
	case 23:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN) ;
		imageViewId = R.id.ivZoomMoveRightDown ;
		break ;
	case 24:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT) ;
		imageViewId = R.id.ivZoomMoveLeft ;
		break ;
	case 25:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT) ;
		imageViewId = R.id.ivZoomMoveRight ;
		break ;
	case 26:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_UP) ;
		imageViewId = R.id.ivZoomMoveUp ;
		break ;
	case 27:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_DOWN) ;
		imageViewId = R.id.ivZoomMoveDown ;
		break ;
	default:
		imageViewId = 0 ;
    	break ;
	}
	// P2P moves keep a joystick arrow until the finger lifts; other moves play a short arrow
	// animation.
	if(imageViewId > 0) {
		if(on) {
			JoyStickIndex = imageViewId ;
			mUILib.showPtzJoystick(imageViewId, 0) ;
		}
		else {
			mUILib.showPtzMoveAnimation(imageViewId) ;
		}
	}
	}
    
    // Shows the ad page in a transparent WebView. The random query value makes every request URL
    // different.
    public void showAD(boolean bTT){
    	try{
			mWebView = (WebView) findViewById(R.id.wvAD);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setBackgroundColor(0x00000000) ;//透明
			mWebView.setVerticalScrollBarEnabled(false) ;
			mWebView.setHorizontalScrollBarEnabled(false) ;
			mWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// MOVE events are consumed, so the page cannot scroll; taps still reach
						// it.
						return event.getAction() == MotionEvent.ACTION_MOVE ;
					}
			});
			mWebView.getSettings().setJavaScriptEnabled(true) ;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true) ;
			}
			mWebView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView webView, String str) {
						// After each load, the page receives device type and language as script
						// globals.
						String lang = PelmetraLib.GetLocaleIso(mContext, 1);
						String custom_javascript = "deviceType = \"Android\";" +
								"sLG = \"" + lang + "\";" ;
						mWebView.loadUrl("javascript:(function(){" + custom_javascript + "})()");
					}
					// Load errors go to the host as message 1010.
					@Override
					public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
						if(cb != null)
							cb.sendMessageHandler(1010) ;
					}
					
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						_WebCallback(url);
						// Outside links also open in an external viewer through _WebCallback, and
						// super's result decides whether the WebView loads them too.
						return super.shouldOverrideUrlLoading(view, url);
					}
			});
			
			mWebView.loadUrl("http://ads.example/advertise/index.html?rnd=" + Math.random());
    	}
    	catch(Exception e){LOG(TypeDefine.LL.E, "e="+e.toString());}
    }
	private void _WebCallback(String url){
		  try{
			  // links outside the ad pages open in an external viewer
			  if(url.indexOf("http://ads.example/advertise") < 0){
					// Links outside the ad path open through a browsable VIEW intent; bad URIs or
					// a missing handler are ignored.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					IsHomeKey = false;
					startActivity(intent);
			  }
		  }catch(Exception e){
		  }
	}
	
	public void SetPtzZoomMax() {
		// Waits 3 s on a background thread and sends PTZ_ZOOM_MAX from there, so cb receives this
		// call off the main thread.
		new Thread(new Runnable() { public void run() {
	    try { Thread.sleep(3000) ;  
	    	cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_MAX) ;
	    } catch(Exception e) {}
		}}).start(); // thread
	}
	private void waitforCloseTouchDownFlag() {
		HotPointX = ScrollDownX ;
		HotPointY = ScrollDownY ;
		touchDownFlag = true ;
		// Opens a 500 ms second-tap window; a background thread clears the flag afterwards.
		new Thread(new Runnable() { public void run() {
	    try { Thread.sleep(500) ;  
	    	touchDownFlag = false ;
	    } catch(Exception e) {}
		}}).start(); // thread
	}
	private void waitforCloseHotPointFocus() {
		HotPointX = ScrollDownX ;
		HotPointY = ScrollDownY ;
		touchDownFlag = true ;
		new Thread(new Runnable() { public void run() {
	    try { Thread.sleep(500) ;  
	    	// After 500 ms the message goes to showHotPointIconHandler, which acts on the main
	    	// thread only if no second tap came.
	    	showHotPointIconHandler.sendEmptyMessage(1) ;
	    } catch(Exception e) {}
		}}).start(); // thread
	}
	
	
	// 多分割畫面中切換該 CH 的即時錄影, 不支援錄影的 CH 則顯示提示
	private boolean LiveRecordOnTouch(View view, MotionEvent touchevent) {
		// Every event is consumed, and only ACTION_UP acts. Tiles that are out of range, lost,
		// covered or still loading are ignored.
		boolean bReturn = true;//表示要將此 touch event 消掉
		if (touchevent.getAction() != MotionEvent.ACTION_UP) {
			return bReturn;
		}
		try {
			int ch = mUILib.getMultiCutModeCh(view, false);
			// 排除 ch 異常: 超出範圍、影像遺失、遮蔽或正在處理中
			if (ch > 0) {
				if (ch > ChildNo) {
					return bReturn;
				}
				if (bVLossNVR[getDevId(ch - 1)]) return bReturn;
				if (bVCoverNVR[getDevId(ch - 1)]) return bReturn;
				if (bNvrCutProgress[ch - 1]) return bReturn;
			}			
		
			// The tile position becomes a 1-based channel using the page offset. ChildNo 10 on
			// page 62 turns tile 3 into 3 + (10 - 6) = 7.
			int nowSingleCh = ch;
			switch ( M_CUT_PANEL ) {
				case 92:  //9 cut single ch map
					nowSingleCh += ( this.ChildNo - 9 );
					break;

				case 42: //4 cut single ch map
					nowSingleCh += ( Math.min( this.ChildNo,  8 ) - 4 );
					break;

				case 43: //4 cut single ch map
					nowSingleCh += ( Math.min( this.ChildNo,  12 ) - 4 );
					break;

				case 44: //4 cut single ch map
					nowSingleCh += ( this.ChildNo - 4 );
					break;

				case 62: //6 cut single ch map
					nowSingleCh += ( Math.min( this.ChildNo, 12 ) - 6 );
					break;

				case 63: //6 cut single ch map
					nowSingleCh += ( this.ChildNo - 6 );
					break;
			}
			// Channels that cannot record get a toast and no toggle.
			if( !oo[nowSingleCh-1].IsCanLiveRecord[nowSingleCh-1] ) {
				PelmetraLib.showToast(this, R.string.onlySupportH264);
				return bReturn; //提示沒支援的錯誤
			}
			            
			LiveRecordChSet(view, nowSingleCh - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}
	
	private void LiveRecordChSet(View view, int recordChannelID) {
		// mUILib finds the check mark for the touched tile; without one nothing changes.
		ImageView iv = (ImageView)findViewById( mUILib.getLiveRecordMask(view, false));
		if(iv == null) {
			return;
		}
		
		// The icon follows the state before the toggle, as reported by toggleLiveRecordCh.
		if (toggleLiveRecordCh(recordChannelID)) {
			iv.setImageResource( R.drawable.live_record_r );
		}
		else {
			iv.setImageResource( R.drawable.live_record );
		}
	}
    //切換到 single cut 的 mode
	private void goMultiCutToSingleCh(View view) {
		// Opens the tapped tile in single view: its current frame is copied to the single and
		// gesture views, a zoom animation plays from the tile's position, then the tile is mapped
		// to a channel with getDevId's offsets and the host is told.
		Bitmap bmp;
		int ch = mUILib.getMultiCutModeCh(view, false);	//取得 Touch 到的 CH 號碼
		if (ch < 1 || ch > this.ChildNo) {
			return;
		}
		// Tiles still showing the spinner do not open.
		if (!bNvrCutProgress[ch-1]) { //該 CH 正在處理中則略過
			bmp = getIVBitmap((ImageView)view);	//取得 Snapshot
			ivMyLiveView.setImageBitmap(bmp);
			ivGestureView.setImageBitmap(bmp);
			// The animated copy prefers the stored hardware slot frame when one exists.
			if (HW_DECODE && HW_DECODE_ANIM && HwDecodeSlotEn[ch-1]==1 && bmpHwDecodeSlotTmp[ch-1]!=null ) {
				ivMyLiveViewAnim.setImageBitmap(bmpHwDecodeSlotTmp[ch-1]);
			} else {
				ivMyLiveViewAnim.setImageBitmap(bmp);
			}

			// 播放 Animation效果
			switch( M_CUT_BASE ) {
			case 4:
				StartNvr4CutToSingleAnimation(ch);
				break;
			case 6:
				StartNvr6CutToSingleAnimation( ch);
				break;
			case 9:
				StartNvr9CutToSingleAnimation(ch);
				break;
			case 16:
				StartNvr16CutToSingleAnimation(ch);
				break;
			}

			// 由分割頁換算成實際的 CH 號碼
			switch( this.M_CUT_PANEL ) {
			// The same offsets as getDevId, one higher because M_SINGLE_CH is 1-based: ChildNo 12
			// on page 92 turns tile 4 into channel 7.
			case 92:  //9 cut single ch map
				M_SINGLE_CH = ( ch + ( this.ChildNo - 9 ) );
				break;

			case 42: //4 cut single ch map
				M_SINGLE_CH = ( ch + ( Math.min( this.ChildNo,  8 ) - 4 ) );
				break;

			case 43: //4 cut single ch map
				M_SINGLE_CH = ( ch + ( Math.min( this.ChildNo,  12 ) - 4 ) );
				break;

			case 44: //4 cut single ch map
				M_SINGLE_CH = ( ch + ( this.ChildNo - 4 ) );
				break;

			case 62: //6 cut single ch map
				M_SINGLE_CH = ( ch + ( Math.min( this.ChildNo, 12 ) - 6 ) );
				break;

			case 63: //6 cut single ch map
				M_SINGLE_CH = ( ch + ( this.ChildNo - 6 ) );
				break;

			default:
				M_SINGLE_CH = ch;
				break;
			}
			LOG(TypeDefine.LL.V,"goto singleCh M_CUT_PANEL="+this.M_CUT_PANEL+", M_SINGLE_CH="+this.M_SINGLE_CH);

			// deviceId and o switch to the new channel before the host is told.
			this.deviceId = M_SINGLE_CH - 1;
			o = oo[this.deviceId];

			cb.touchMultiToSingleSetCh();

			setGesturePanel( true );
		}
		// The record dot is hidden until the next frame sets it again.
		if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		}
	}
	// Pages the tile layout. Dragging left (25) moves forward, 41→42→43→44→41 with 14 devices;
	// dragging right moves back, 41 to 44. With 16 devices in 6 tiles, left goes 61→62→63→61.
	private void MultiChCutAnimation(View view, final int direct) {
		int delay=0;	//硬體解碼 : 需要先把 各slot 動畫使用的圖 刷新
        ScrollDownX=0;
		// All channels fit on one page, so there is nothing to page, for example 6 devices in 6
		// tiles.
		if (this.M_CUT_BASE >= ChildNo) return;//所有 CH 已在同一頁, 不需切換
		IsAnimating = true;
        // The host is asked to pass all touches until the slide ends.
        cb.toSetPassAll(true);//prevent touch again
	    final boolean MoveLeft = (direct != 25);
		
		LOG(TypeDefine.LL.V,"Go "+(MoveLeft ? "left" : "right")+" animation!!!");
	    // With hardware decoding, the tiles are first repainted with the stored slot frames, and
	    // 50 ms are left before the surfaces are hidden.
	    if( HW_DECODE && HW_DECODE_ANIM ) {
	        MultiChCutHwTempBitmap(M_CUT_BASE); //先更新動畫用的圖
	        delay = 50; //給一點時間給bitmap先更新 temp buf, 畫面更新
	    }
	    new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The surfaces are collapsed, not removed, so the sliding ImageViews are not
                    // covered.
                    if( HW_DECODE ) {
                        //不直接 remove 改 invisible
                        HideAllSurfaceView();
                    }    	                		
	                switch( M_CUT_PANEL ) {
	                case 41: //4 cut
                        M_CUT_PANEL = MoveLeft ? ((LiveViewMultiDevUI.this.ChildNo > 12) ? 44 : ((LiveViewMultiDevUI.this.ChildNo > 8) ? 43 : 42)) : 42; //Change CUT_PANEL
	                	break;
	                case 42: //4 cut
                        M_CUT_PANEL = (MoveLeft || LiveViewMultiDevUI.this.ChildNo <= 8) ? 41 : 43; //Change CUT_PANEL
	                	break;
	                case 43: //4 cut
                        M_CUT_PANEL = MoveLeft ? 42 : ((LiveViewMultiDevUI.this.ChildNo <= 12) ? 41 : 44); //Change CUT_PANEL
	                	break;
	                case 44: //4 cut
                        M_CUT_PANEL = MoveLeft ? 43 : 41; //Change CUT_PANEL
	                	break;

	                case 61: //6 cut
                        M_CUT_PANEL = (!MoveLeft || LiveViewMultiDevUI.this.ChildNo <= 12) ? 62 : 63; //Change CUT_PANEL
	                	break;
	                case 62: //6 cut
                        M_CUT_PANEL = (MoveLeft || LiveViewMultiDevUI.this.ChildNo <= 12) ? 61 : 63; //Change CUT_PANEL
	                	break;
	                case 63: //6 cut
                        M_CUT_PANEL = MoveLeft ? 62 : 61;
	                	break;	                	
	                	
	                case 91:  //9 cut
	                	M_CUT_PANEL = 92;
	                	break;
	                case 92:  //9 cut
	                	M_CUT_PANEL = 91;
	                	break;
	                }
	                LOG(TypeDefine.LL.D,"MOVE new panel ="+ M_CUT_PANEL);        
	                // The host is told about the new page before the slide starts; the end
	                // listener reloads spinners and places surfaces.
	                cb.clickSetDVRCH();
	                // There is no 16-tile case, since 16 tiles always hold every device and the
	                // early return has already stopped.
	                switch( M_CUT_BASE ) {
		            case 4:
		            	StartNvr4CutMoveAnimation(direct);
		            	break;
		            case 6:
		            	StartNvr6CutMoveAnimation(direct);
		            	break;
		            case 9:
		            	StartNvr9CutMoveAnimation(direct);
		            	break;
		            }

	            }
	        },
		    delay //Switch Cut delay time
		);        	
	}
	// Each tile gets the stored frame of the device at that position on the current page, but only
	// for slots marked 1 with a stored bitmap. slotNew stays within the 16-entry arrays.
	private void MultiChCutHwTempBitmap( int ScreenMode ) {
		switch( ScreenMode ) {
		//9封專用
		case 9:  //9 cut
			for(int slot=0; slot<9; slot++) {
				int slotNew = getDevId(slot)+1;
				if( slotNew <= HwDecodeSlotEn.length ) {
					if(HwDecodeSlotEn[slotNew-1]==1 && bmpHwDecodeSlotTmp[slotNew-1]!=null) {
						ImageView iv = null;
						switch( slot ) {
						case 0: iv = ivNvr9CutCh1;break;
						case 1: iv = ivNvr9CutCh2;break;
						case 2: iv = ivNvr9CutCh3;break;
						case 3: iv = ivNvr9CutCh4;break;
						case 4: iv = ivNvr9CutCh5;break;
						case 5: iv = ivNvr9CutCh6;break;
						case 6: iv = ivNvr9CutCh7;break;
						case 7: iv = ivNvr9CutCh8;break;
						case 8: iv = ivNvr9CutCh9;break;
						}
						if(iv!=null) iv.setImageBitmap(bmpHwDecodeSlotTmp[slotNew-1]);
					}
				}
			}
			break;
		//4封專用
		case 4: //4 cut
			for(int slot=0; slot<4; slot++) {
				int slotNew = getDevId(slot)+1;
				if( slotNew <= HwDecodeSlotEn.length ) {
					if( HwDecodeSlotEn[slotNew-1]==1 && bmpHwDecodeSlotTmp[slotNew-1]!=null) {
						ImageView iv = null;
						switch( slot ) {
						case 0: iv = ivNvr4CutCh1;break;
						case 1: iv = ivNvr4CutCh2;break;
						case 2: iv = ivNvr4CutCh3;break;
						case 3: iv = ivNvr4CutCh4;break;
						}
						if(iv!=null) iv.setImageBitmap(bmpHwDecodeSlotTmp[slotNew-1]);
					}
				}
			}
			break;
		//6封專用, port / land 分開
		case 6:
			for(int slot=0; slot<6; slot++) {
				int slotNew = getDevId(slot)+1;
				if( slotNew <= HwDecodeSlotEn.length ) {
					if(HwDecodeSlotEn[slotNew-1]==1 && bmpHwDecodeSlotTmp[slotNew-1]!=null) {
						ImageView iv = null;
						switch( slot ) {
						case 0: iv = bPortrait?ivNvr6CutPortCh1:ivNvr6CutLandCh1;break;
						case 1: iv = bPortrait?ivNvr6CutPortCh2:ivNvr6CutLandCh2;break;
						case 2: iv = bPortrait?ivNvr6CutPortCh3:ivNvr6CutLandCh3;break;
						case 3: iv = bPortrait?ivNvr6CutPortCh4:ivNvr6CutLandCh4;break;
						case 4: iv = bPortrait?ivNvr6CutPortCh5:ivNvr6CutLandCh5;break;
						case 5: iv = bPortrait?ivNvr6CutPortCh6:ivNvr6CutLandCh6;break;
						}
						if(iv!=null) iv.setImageBitmap(bmpHwDecodeSlotTmp[slotNew-1]);
					}
				}
			}
			break;	
		}
	}
	// The filled grid slides out by its own width while the blank grid slides in from the other
	// side over 800 ms. Width 1080 with direct 25 sends the grid to -1080 and brings the blank
	// from +1080 to 0.
	private void StartNvr4CutMoveAnimation(int direct) {
		int toX = llLiveNvr4Cut.getWidth();
		toX = (direct==25)? toX * -1 : toX;

		Animation anim = new TranslateAnimation(0, toX, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim.setDuration(800); 
		anim.setRepeatCount(0);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	// The end listener unblocks touches, refreshes titles, hides the blank grid,
	        	// reloads spinners for the new page and places surfaces.
	        	IsAnimating = false;
	            cb.toSetPassAll(false);
	        	showChTitle(); // 更新 CH 名稱與狀態
	        	// 隱藏換頁用的空白版面
	        	llLiveNvr4CutEmpty.setVisibility(View.GONE);

	        	SetLoadingImageNvr4Cut();
	            
	            if( HW_DECODE ) {
                    PutSurfaceView ( false );
	            }   
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {}
	        @Override
	        public void onAnimationStart(Animation animation) {}
	    });
	    // setAnimation with startNow starts both slides together.
	    llLiveNvr4Cut.setAnimation(anim);
	    anim.startNow();
		//特地新做一個,這樣才不會混亂
	    llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
		Animation anim2 = new TranslateAnimation(toX*-1, 0, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim2.setDuration(800); 
		anim2.setRepeatCount(0);
		llLiveNvr4CutEmpty.setAnimation(anim2);
		anim2.startNow();
	}
	private void StartNvr6CutMoveAnimation(int direct) {
		LinearLayout llObj;
		LinearLayout llObjEmpty;
		// The grid and blank copy of the current orientation are chosen.
		if( bPortrait == true ) {
			llObj = llLiveNvr6CutPort;
			llObjEmpty = llLiveNvr6CutPortEmpty;
		} else {
			llObj = llLiveNvr6CutLand;
			llObjEmpty = llLiveNvr6CutLandEmpty;
		}
		
		int toX = llObj.getWidth();
		toX = (direct==25)? toX * -1 : toX;

		Animation anim = new TranslateAnimation(0, toX, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim.setDuration(800); 
		anim.setRepeatCount(0);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	IsAnimating = false;
	            cb.toSetPassAll(false);
	        	showChTitle(); // 更新 CH 名稱與狀態
	        	// 隱藏換頁用的空白版面
	        	llObjEmpty.setVisibility(View.GONE);

	            SetLoadingImageNvr6Cut();
	            
	            if( HW_DECODE ) {
	                PutSurfaceView ( false );
	            }   
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {}
	        @Override
	        public void onAnimationStart(Animation animation) {}
	    });
		llObj.setAnimation(anim);
	    anim.startNow();
		//特地新做一個,這樣才不會混亂
		llObjEmpty.setVisibility(View.VISIBLE);
		Animation anim2 = new TranslateAnimation(toX*-1, 0, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim2.setDuration(800); 
		anim2.setRepeatCount(0);
		llObjEmpty.setAnimation(anim2);
		anim2.startNow();
	}
    
    // ==========

    // dir 25 moves to the next channel, any other value to the previous one
    private void SingleChAnimation(int dir) {
        // Does nothing outside single view or with one device. Paging wraps: 25 after the last
        // channel gives channel 1, and 24 before channel 1 gives channel ChildNo.
        if (M_SINGLE_CH == 0) {
            return;
        }
        if (ChildNo < 2) {
            return;
        }
        IsAnimating = true;
        LOG(TypeDefine.LL.V, "SingleChAnimation M_SINGLE_CH = " + M_SINGLE_CH);
        if (HW_DECODE) {
            // With a stored slot frame, the old channel's last picture is shown on the sliding
            // view while the surfaces are hidden.
            int devNo = getDevId(M_SINGLE_CH - 1) + 1;
            if (HW_DECODE_ANIM && ((devNo <= HwDecodeSlotEn.length)
                    && (HwDecodeSlotEn[devNo - 1] == 1))) {
                if (bmpHwDecodeSlotTmp[devNo - 1] != null) {
                    ivMyLiveView.setImageBitmap(bmpHwDecodeSlotTmp[devNo - 1]);
                }
            }
            HideAllSurfaceView();
        }
        M_SINGLE_CH = dir == 25 ? M_SINGLE_CH + 1 : M_SINGLE_CH - 1;
        if (M_SINGLE_CH > ChildNo) {
            M_SINGLE_CH = 1;
        }
        if (M_SINGLE_CH < 1) {
            M_SINGLE_CH = ChildNo;
        }

        // deviceId and o switch before the host is told of the new channel.
        deviceId = M_SINGLE_CH - 1;
        o = oo[deviceId];
        LOG(TypeDefine.LL.V, "xxx o.getChannelNo(" + deviceId + ")="
                + getChannelNo(deviceId) + ", M_SINGLE_CH=" + M_SINGLE_CH);

        // Touches pass to the host until the slide ends.
        cb.toSetPassAll(true);
        cb.clickSetDVRCH();
        
        // The title bar stays empty until showChTitle runs at the end of the slide.
        tvTitleBar.setText("");

        LOG(TypeDefine.LL.I, "Go " + (dir == 25 ? "right" : "left") + "!!! to channel-" + M_SINGLE_CH);
        StartSingleChMoveAnimation(dir);
    }

    // ==========
    // for Animation
    private Bitmap getIVBitmap(ImageView iv) {
        // Returns null when the drawable is missing or is not a BitmapDrawable, such as the
        // loading spinner.
        try {
            return ((BitmapDrawable) iv.getDrawable()).getBitmap();
        } catch (Exception e) {
            return null;
        }
    }

    // Flip out; when it ends, show the new channel's last frame or a spinner, flip back in and
    // place surfaces. bSingleChProgress makes the next frame finish the scaling.
    private void showSingleChChangeAnimation(final int newCh) {
        if (HW_DECODE) {
            HideAllSurfaceView();
        }
        Animation hideAnimation = AnimationUtils.loadAnimation(this,
                R.anim.live_single_ch_flip_in);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Bitmap bitmap = cb.getBitmapNVR(newCh - 1);
                IsAnimating = false;
                bSingleChProgress = true;
                // With no frame yet, the spinner shows until the first frame arrives.
                if (bitmap == null) {
                    SetLoadingImageSingleCh();
                } else {
                    ivMyLiveView.setImageBitmap(bitmap);
                }
                showSingleChChangeAnimationOut();
                if (HW_DECODE) {
                    PutSurfaceView(true);
                }
            }
        });
        ivMyLiveView.startAnimation(hideAnimation);
    }

    private void showSingleChChangeAnimationOut() {
        Animation hideAnimation = AnimationUtils.loadAnimation(this,
                R.anim.live_single_ch_flip_out);
        ivMyLiveView.startAnimation(hideAnimation);
    }

    private void StartSingleChMoveAnimation(int dir) {
        // 25 slides the view left. Width 720 sends the current view to -720 and brings the blank
        // from 720 to 0.
        int nw = dir == 25 ? -ivMyLiveView.getWidth() : ivMyLiveView.getWidth();

        Animation am = new TranslateAnimation(0, nw, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        am.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                cb.toSetPassAll(false);
                IsAnimating = false;
                showChTitle();
                // A failed device gets its failure image instead of a spinner.
                if (bConnFail[deviceId]) {
                    hideImageViewLoading(ivMyLiveView);
                } else {
                    SetLoadingImageSingleCh();
                }
                ivMyLiveViewEmpty.setVisibility(View.GONE);

                if (HW_DECODE) {
                    PutSurfaceView(false);
                }
            }
        });
        ivMyLiveView.setAnimation(am);
        am.startNow();

        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
        // The blank copy moves the opposite way, so the two look like one strip.
        am = new TranslateAnimation(-nw, 0, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        ivMyLiveViewEmpty.setAnimation(am);
        am.startNow();
    }

    // Same slide as the 4-tile and 6-tile pages, for the 9-tile page.
    private void StartNvr9CutMoveAnimation(int dir) {
        int nw = llLiveNvr9Cut.getWidth();
        nw = dir == 25 ? -nw : nw;

        Animation am = new TranslateAnimation(0, nw, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llLiveNvr9CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr9Cut();
                if (HW_DECODE) {
                    PutSurfaceView(false);
                }
            }
        });
        llLiveNvr9Cut.setAnimation(am);
        am.startNow();

        llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);
        am = new TranslateAnimation(-nw, 0, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        llLiveNvr9CutEmpty.setAnimation(am);
        am.startNow();
    }

    // Picks the expand animation of the tapped tile; positions outside 2 to 4 use tile 1's. At the
    // end the single view shows, the grid hides and surfaces are placed.
    private void StartNvr4CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        // Marks single-channel loading, so the first frame sets FIT_XY and resizes the panel.
        bSingleChProgress = true;
        int anId = R.anim.mo_ch1_exp;
        switch (targetCh) {
            case 2:
                anId = R.anim.mo_ch2_exp;
                break;
            case 3:
                anId = R.anim.mo_ch3_exp;
                break;
            case 4:
                anId = R.anim.mo_ch4_exp;
                break;
            default:
                break;
        }
        try {
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr4Cut.setVisibility(View.GONE);

                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvr6CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        try {
            // Portrait and landscape 6-tile grids lay tiles out differently, so each has its own
            // expand animations.
            int anId = bPortrait ? R.anim.mo_6cut_ch1_exp : R.anim.mo_6cut_ch1_exp_h;
            switch (targetCh) {
                case 2:anId = bPortrait ? R.anim.mo_6cut_ch2_exp : R.anim.mo_6cut_ch2_exp_h;
                    break;
                case 3:anId = bPortrait ? R.anim.mo_6cut_ch3_exp : R.anim.mo_6cut_ch3_exp_h;
                    break;
                case 4:anId = bPortrait ? R.anim.mo_6cut_ch4_exp : R.anim.mo_6cut_ch4_exp_h;
                    break;
                case 5:anId = bPortrait ? R.anim.mo_6cut_ch5_exp : R.anim.mo_6cut_ch5_exp_h;
                    break;
                case 6:anId = bPortrait ? R.anim.mo_6cut_ch6_exp : R.anim.mo_6cut_ch6_exp_h;
                    break;
                default:break;
            }
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr6CutPort.setVisibility(View.GONE);
                    llLiveNvr6CutLand.setVisibility(View.GONE);
                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same as the 4-tile version, using the 9-tile expand animations.
    private void StartNvr9CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        int anId = R.anim.mo_9cut_ch1_exp;
        switch (targetCh) {
            case 2:
                anId = R.anim.mo_9cut_ch2_exp;
                break;
            case 3:
                anId = R.anim.mo_9cut_ch3_exp;
                break;
            case 4:
                anId = R.anim.mo_9cut_ch4_exp;
                break;
            case 5:
                anId = R.anim.mo_9cut_ch5_exp;
                break;
            case 6:
                anId = R.anim.mo_9cut_ch6_exp;
                break;
            case 7:
                anId = R.anim.mo_9cut_ch7_exp;
                break;
            case 8:
                anId = R.anim.mo_9cut_ch8_exp;
                break;
            case 9:
                anId = R.anim.mo_9cut_ch9_exp;
                break;
            default:
                break;
        }
        try {
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr9Cut.setVisibility(View.GONE);
                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same as the 4-tile version, using the 16-tile expand animations.
    private void StartNvr16CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        int anId = R.anim.mo_16cut_ch1_exp;
        switch (targetCh) {
            case 2:
                anId = R.anim.mo_16cut_ch2_exp;
                break;
            case 3:
                anId = R.anim.mo_16cut_ch3_exp;
                break;
            case 4:
                anId = R.anim.mo_16cut_ch4_exp;
                break;
            case 5:
                anId = R.anim.mo_16cut_ch5_exp;
                break;
            case 6:
                anId = R.anim.mo_16cut_ch6_exp;
                break;
            case 7:
                anId = R.anim.mo_16cut_ch7_exp;
                break;
            case 8:
                anId = R.anim.mo_16cut_ch8_exp;
                break;
            case 9:
                anId = R.anim.mo_16cut_ch9_exp;
                break;
            case 10:
                anId = R.anim.mo_16cut_ch10_exp;
                break;
            case 11:
                anId = R.anim.mo_16cut_ch11_exp;
                break;
            case 12:
                anId = R.anim.mo_16cut_ch12_exp;
                break;
            case 13:
                anId = R.anim.mo_16cut_ch13_exp;
                break;
            case 14:
                anId = R.anim.mo_16cut_ch14_exp;
                break;
            case 15:
                anId = R.anim.mo_16cut_ch15_exp;
                break;
            case 16:
                anId = R.anim.mo_16cut_ch16_exp;
                break;
            default:
                break;
        }
        try {
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr16Cut.setVisibility(View.GONE);
                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goNvrSingleToMultiCutAnimation() {
        ivMyLiveView.setVisibility(View.GONE);

        // Closes panels, hides the single view and plays the close animation toward the channel's
        // tile on the current page; gestures are turned off.
        checkPanels(0);
        switch (M_CUT_BASE) {
            case 4:
                StartNvrSingleTo4CutAnimation();
                break;
            case 6:
                StartNvrSingleTo6CutAnimation();
                break;
            case 9:
                StartNvrSingleTo9CutAnimation();
                break;
            case 16:
                StartNvrSingleTo16CutAnimation();
                break;
        }
        setGesturePanel(false);
    }

    private void StartNvrSingleTo4CutAnimation() {
        llLiveNvr4Cut.setVisibility(View.VISIBLE);
        LOG(TypeDefine.LL.V, "StartNvrSingleTo4CutAnimation() - M_SINGLE_CH=" + M_SINGLE_CH);
        try {
            // The channel is turned into a tile by removing the page offset: ChildNo 10 on page 43
            // has offset 6, so channel 9 becomes tile 2 and uses hd_ch3_close.
            int sch = M_SINGLE_CH - 1;
            switch (M_CUT_PANEL) {
                case 42:
                    sch -= Math.min(ChildNo, 8) - 4;
                    break;
                case 43:
                    sch -= Math.min(ChildNo, 12) - 4;
                    break;
                case 44:
                    sch -= ChildNo - 4;
                    break;
                default:
                    break;
            }

            // Tiles outside 0 to 3 fall back to tile 1's animation.
            int anId = R.anim.hd_ch1_close;
            switch (sch) {
                case 0:break;
                case 1:anId = R.anim.hd_ch2_close;
                    break;
                case 2:anId = R.anim.hd_ch3_close;
                    break;
                case 3:anId = R.anim.hd_ch4_close;
                    break;
                default:break;
            }
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvrSingleTo6CutAnimation() {
        (bPortrait ? llLiveNvr6CutPort : llLiveNvr6CutLand).setVisibility(View.VISIBLE);
        try {
            // Same offsets as getChId for pages 62 and 63.
            int sch = M_SINGLE_CH - 1;
            switch (M_CUT_PANEL) {
                case 62:
                    sch -= Math.min(ChildNo, 12) - 6;
                    break;
                case 63:
                    sch -= ChildNo - 6;
                    break;
                default:
                    break;
            }

            int anId = bPortrait ? R.anim.mo_6cut_ch1_close : R.anim.mo_6cut_ch1_close_h;
            switch (sch) {
                case 0:break;
                case 1:anId = bPortrait ? R.anim.mo_6cut_ch2_close : R.anim.mo_6cut_ch2_close_h;
                    break;
                case 2:anId = bPortrait ? R.anim.mo_6cut_ch3_close : R.anim.mo_6cut_ch3_close_h;
                    break;
                case 3:anId = bPortrait ? R.anim.mo_6cut_ch4_close : R.anim.mo_6cut_ch4_close_h;
                    break;
                case 4:anId = bPortrait ? R.anim.mo_6cut_ch5_close : R.anim.mo_6cut_ch5_close_h;
                    break;
                case 5:anId = bPortrait ? R.anim.mo_6cut_ch6_close : R.anim.mo_6cut_ch6_close_h;
                    break;
                default:break;
            }
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/*
 * Multi-camera view: switching between single and cut layouts, choosing the
 * image views and record indicators for each channel, showing and hiding
 * loading state, and drawing NVR channel bitmaps.
 */
	
	private void StartNvrSingleTo9CutAnimation (){
		// Page 92 removes ChildNo - 9; ChildNo 12 turns channel 10 into tile 6, which uses
		// mo_9cut_ch7_close.
		llLiveNvr9Cut.setVisibility(View.VISIBLE);
		try
		{
			Animation a = null;
			int animResID = R.anim.mo_9cut_ch1_close;
			
			int tempSingleCh = M_SINGLE_CH - 1; //Set -1 for Animation switch case
			if(M_CUT_PANEL == 92){
				tempSingleCh = M_SINGLE_CH-1-(((Integer.valueOf(this.ChildNo)) - 9)); //Set -1 for Animation switch case
			}
			
			switch (tempSingleCh)
			{
				case 0:
					animResID = R.anim.mo_9cut_ch1_close;
					break;
				case 1:
					animResID = R.anim.mo_9cut_ch2_close;
					break;
				case 2:
					animResID = R.anim.mo_9cut_ch3_close;
					break;
				case 3:
					animResID = R.anim.mo_9cut_ch4_close;
					break;
				case 4:
					animResID = R.anim.mo_9cut_ch5_close;
					break;
				case 5:
					animResID = R.anim.mo_9cut_ch6_close;
					break;
				case 6:
					animResID = R.anim.mo_9cut_ch7_close;
					break;
				case 7:
					animResID = R.anim.mo_9cut_ch8_close;
					break;
				case 8:
					animResID = R.anim.mo_9cut_ch9_close;
					break;
					
				default:
					break;
			}
			a = AnimationUtils.loadAnimation(this, animResID);
			ivMyLiveViewAnim.startAnimation(a);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void StartNvrSingleTo16CutAnimation (){
		// Reuses the four quadrant animations of the 4-tile grid: channels 3, 4, 7 and 8 use the
		// second, 9, 10, 13 and 14 the third, 11, 12, 15 and 16 the fourth, and all others the
		// first.
		llLiveNvr16Cut.setVisibility(View.VISIBLE);
		Animation a = null;
		int animResID = R.anim.hd_ch1_close;

		try
		{
			switch (M_SINGLE_CH)
			{
				case 1 :
					animResID = R.anim.hd_ch1_close; // do nothing
					break;
				case 3 :
				case 4 :
				case 7 :
				case 8 :
					animResID = R.anim.hd_ch2_close;
					break;
				case 9 :
				case 10 :
				case 13 :
				case 14 :
					animResID = R.anim.hd_ch3_close;
					break;
				case 11 :
				case 12 :
				case 15 :
				case 16 :
					animResID = R.anim.hd_ch4_close;
					break;

				default :
					break;
			}
			a = AnimationUtils.loadAnimation(LiveViewMultiDevUI.this, animResID);
			ivMyLiveViewAnim.startAnimation(a);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void setHideImageViewLoading(int i) {
		// Marks the device as failed, so draw handlers skip it and spinners show the failure
		// image.
		bConnOK[i] = false;
		bConnFail[i] = true;
		
		// In single view the main view gets the failure image; in the tile view the device's tile
		// on the current page does.
		int ch = getChId(i);
		ImageView iv;

		if (M_SINGLE_CH > 0)
			iv = ivMyLiveView;
		else
			iv = getMultiCutImageViewByChId(ch);
		
		LOG(TypeDefine.LL.V, "UI setHideImageViewLoading("+i+") M_SINGLE_CH="+M_SINGLE_CH+", iv="+(iv==null? false: true));
		hideImageViewLoading(iv);
		
		// Counts failed devices among the first ChildNo.
		int finish = 0;
		for (int j = 0; j < ChildNo; j++) {
			if (bConnFail[j])
				finish++;
		}
		
		// every channel failed to connect
		if (finish == ChildNo) {
			PelmetraLib.showToast(this, R.string.loginFail);
			finish();
		}
	}
	
	private void hideImageViewLoading(ImageView iv) {
		// Failure images are centred, not stretched.
		if (iv != null) {
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageBitmap(bmVFail);
		}
	}
	
	private void showImageViewLoading(ImageView iv) {
		// The spinner is an animation resource set as the image; the cast requires it to load as
		// an AnimationDrawable.
		if (iv != null) {
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageResource(R.anim.progress_rounds);
			AnimationDrawable mAnim_connectDevice = (AnimationDrawable) iv.getDrawable();
			mAnim_connectDevice.start();
		}
	}
	
	// Returns null in single view (with a log line), for positions outside the layout, or when
	// showLiveViewPanel did not bind that tile.
	private ImageView getMultiCutImageViewByChId(int ch) {
		ImageView iv = null;
		if (M_SINGLE_CH > 0)
			Log.w("KKK", "error!! getImageViewByChId("+ch+") M_SINGLE_CH="+M_SINGLE_CH+" iv="+iv);
        else{
			if(M_CUT_BASE==4){
				switch (ch) {
					case 0: iv = ivNvr4CutCh1; break;
					case 1: iv = ivNvr4CutCh2; break;
					case 2: iv = ivNvr4CutCh3; break;
					case 3: iv = ivNvr4CutCh4; break;
				}
			}else if(M_CUT_BASE== 6){
				switch (ch) {
					case 0: iv = (bPortrait)?ivNvr6CutPortCh1:ivNvr6CutLandCh1 ; break;
					case 1: iv = (bPortrait)?ivNvr6CutPortCh2:ivNvr6CutLandCh2 ; break;
					case 2: iv = (bPortrait)?ivNvr6CutPortCh3:ivNvr6CutLandCh3 ; break;
					case 3: iv = (bPortrait)?ivNvr6CutPortCh4:ivNvr6CutLandCh4 ; break;
					case 4: iv = (bPortrait)?ivNvr6CutPortCh5:ivNvr6CutLandCh5 ; break;
					case 5: iv = (bPortrait)?ivNvr6CutPortCh6:ivNvr6CutLandCh6 ; break;
				}
			}else if(M_CUT_BASE== 9){
				switch (ch) {
					case 0: iv = ivNvr9CutCh1; break;
					case 1: iv = ivNvr9CutCh2; break;
					case 2: iv = ivNvr9CutCh3; break;
					case 3: iv = ivNvr9CutCh4; break;
					case 4: iv = ivNvr9CutCh5; break;
					case 5: iv = ivNvr9CutCh6; break;
					case 6: iv = ivNvr9CutCh7; break;
					case 7: iv = ivNvr9CutCh8; break;
					case 8: iv = ivNvr9CutCh9; break;
				}
			}else if(M_CUT_BASE== 16){
				switch (ch) {
					case 0: iv = ivNvr16CutCh1; break;
					case 1: iv = ivNvr16CutCh2; break;
					case 2: iv = ivNvr16CutCh3; break;
					case 3: iv = ivNvr16CutCh4; break;
					case 4: iv = ivNvr16CutCh5; break;
					case 5: iv = ivNvr16CutCh6; break;
					case 6: iv = ivNvr16CutCh7; break;
					case 7: iv = ivNvr16CutCh8; break;
					case 8: iv = ivNvr16CutCh9; break;
					case 9: iv = ivNvr16CutCh10; break;
					case 10: iv = ivNvr16CutCh11; break;
					case 11: iv = ivNvr16CutCh12; break;
					case 12: iv = ivNvr16CutCh13; break;
					case 13: iv = ivNvr16CutCh14; break;
					case 14: iv = ivNvr16CutCh15; break;
					case 15: iv = ivNvr16CutCh16; break;
				}
			
			}
		}
		
		return iv;
	}
	
	// Returns a view id, not a view. 0 means none, and DrawBitmapNvrCh skips the indicator for 0.
	private int getMultiCutRecordByChId(int ch) {
		int iv = 0;
		if (M_SINGLE_CH > 0)
			Log.w("KKK", "error!! getMultiCutRecordByChId("+ch+") M_SINGLE_CH="+M_SINGLE_CH);
        else{
			if(M_CUT_BASE==4){
				switch (ch) {
					case 0: iv = R.id.ivNvr4CutCh1Rec; break;
					case 1: iv = R.id.ivNvr4CutCh2Rec; break;
					case 2: iv = R.id.ivNvr4CutCh3Rec; break;
					case 3: iv = R.id.ivNvr4CutCh4Rec; break;
				}
			}else if(M_CUT_BASE== 6){
				switch (ch) {
					case 0: iv = (bPortrait)?R.id.ivNvr6CutPortCh1Rec:R.id.ivNvr6CutLandCh1Rec ; break;
					case 1: iv = (bPortrait)?R.id.ivNvr6CutPortCh2Rec:R.id.ivNvr6CutLandCh2Rec ; break;
					case 2: iv = (bPortrait)?R.id.ivNvr6CutPortCh3Rec:R.id.ivNvr6CutLandCh3Rec ; break;
					case 3: iv = (bPortrait)?R.id.ivNvr6CutPortCh4Rec:R.id.ivNvr6CutLandCh4Rec ; break;
					case 4: iv = (bPortrait)?R.id.ivNvr6CutPortCh5Rec:R.id.ivNvr6CutLandCh5Rec ; break;
					case 5: iv = (bPortrait)?R.id.ivNvr6CutPortCh6Rec:R.id.ivNvr6CutLandCh6Rec ; break;
				}
			}else if(M_CUT_BASE== 9){
				switch (ch) {
					case 0: iv = R.id.ivNvr9CutCh1Rec; break;
					case 1: iv = R.id.ivNvr9CutCh2Rec; break;
					case 2: iv = R.id.ivNvr9CutCh3Rec; break;
					case 3: iv = R.id.ivNvr9CutCh4Rec; break;
					case 4: iv = R.id.ivNvr9CutCh5Rec; break;
					case 5: iv = R.id.ivNvr9CutCh6Rec; break;
					case 6: iv = R.id.ivNvr9CutCh7Rec; break;
					case 7: iv = R.id.ivNvr9CutCh8Rec; break;
					case 8: iv = R.id.ivNvr9CutCh9Rec; break;
				}
			}else if(M_CUT_BASE== 16){
				switch (ch) {
					case 0: iv = R.id.ivNvr16CutCh1Rec; break;
					case 1: iv = R.id.ivNvr16CutCh2Rec; break;
					case 2: iv = R.id.ivNvr16CutCh3Rec; break;
					case 3: iv = R.id.ivNvr16CutCh4Rec; break;
					case 4: iv = R.id.ivNvr16CutCh5Rec; break;
					case 5: iv = R.id.ivNvr16CutCh6Rec; break;
					case 6: iv = R.id.ivNvr16CutCh7Rec; break;
					case 7: iv = R.id.ivNvr16CutCh8Rec; break;
					case 8: iv = R.id.ivNvr16CutCh9Rec; break;
					case 9: iv = R.id.ivNvr16CutCh10Rec; break;
					case 10: iv = R.id.ivNvr16CutCh11Rec; break;
					case 11: iv = R.id.ivNvr16CutCh12Rec; break;
					case 12: iv = R.id.ivNvr16CutCh13Rec; break;
					case 13: iv = R.id.ivNvr16CutCh14Rec; break;
					case 14: iv = R.id.ivNvr16CutCh15Rec; break;
					case 15: iv = R.id.ivNvr16CutCh16Rec; break;
				}
			
			}
		}
		
		return iv;
	}
	
	// Returns the 6-tile view of the orientation that is not showing, so hidden-grid updates reach
	// the right tile.
	private ImageView getImageViewByChId6CutOther(int ch) {
		ImageView iv;			
		switch (ch) {		
			case 0: iv = (!bPortrait)?ivNvr6CutPortCh1:ivNvr6CutLandCh1 ; break;
			case 1: iv = (!bPortrait)?ivNvr6CutPortCh2:ivNvr6CutLandCh2 ; break;
			case 2: iv = (!bPortrait)?ivNvr6CutPortCh3:ivNvr6CutLandCh3 ; break;
			case 3: iv = (!bPortrait)?ivNvr6CutPortCh4:ivNvr6CutLandCh4 ; break;
			case 4: iv = (!bPortrait)?ivNvr6CutPortCh5:ivNvr6CutLandCh5 ; break;
			case 5: iv = (!bPortrait)?ivNvr6CutPortCh6:ivNvr6CutLandCh6 ; break;
			default: iv = null; break;
		}
		return iv;
		
	}
	
	private void SetLoadingImageSingleCh() {
		// Marks loading, so the first frame finishes the scaling and resizing.
		bSingleChProgress = true;
		ImageView iv = ivMyLiveView;
		showImageViewLoading(iv);
	}
	
	private void SetLoadingImageNvr4Cut() {
		// Covers only the tiles that have a device; each tile's device comes from getDevId on the
		// current page.
		for (int i = 0; i < Math.min(4, ChildNo); i++) {
			bNvrCutProgress[i] = true;
			ImageView iv;
			iv = getMultiCutImageViewByChId(i);
			
			int devId = getDevId(i);
			if (bConnFail[devId]) {
				hideImageViewLoading(iv);
			} else {
				showImageViewLoading(iv);
			}
			
		}
	}
	
	private void SetLoadingImageNvr6Cut() {
		for (int i = 0; i < Math.min(6, ChildNo); i++) {
			bNvrCutProgress[i] = true;
			ImageView iv, moreIv;
			iv = getMultiCutImageViewByChId(i);
			// Both orientation grids get the same loading or failure state.
			moreIv = getImageViewByChId6CutOther(i);
			
			int devId = getDevId(i);
			if (bConnFail[devId]) {
				hideImageViewLoading(iv);
				hideImageViewLoading(moreIv);
			} else {
				showImageViewLoading(iv);
				showImageViewLoading(moreIv);
			}
			
		}
	}
	
	private void SetLoadingImageNvr9Cut() {
		for (int i = 0; i < Math.min(9, ChildNo); i++) {
			bNvrCutProgress[i] = true;
			ImageView iv;
			iv = getMultiCutImageViewByChId(i);
			
			int devId = getDevId(i);
			if (bConnFail[devId]) {
				hideImageViewLoading(iv);
			} else {
				showImageViewLoading(iv);
			}
			
		}
	}
	
	private void SetLoadingImageNvr16Cut() {
		for (int i = 0; i < Math.min(16, ChildNo); i++) {
			bNvrCutProgress[i] = true;
			ImageView iv;
			iv = getMultiCutImageViewByChId(i);
			
			// The 16-tile page has no offset, so the position is the device index.
			if (bConnFail[i]) {
				hideImageViewLoading(iv);
			} else {
				showImageViewLoading(iv);
			}
		}
	}
	
	// maps a device index to its position on the current cut panel
	private int getChId(int j) {
		// ChildNo 10 on page 42 gives offset 4, so device 6 is tile 2. The last page is aligned to
		// the end: page 43 has offset 6 and shows devices 6 to 9, so devices 6 and 7 also appear
		// on page 42.
		int ch = j;
		switch (M_CUT_PANEL) {
		case 42: ch = j-(Math.min(ChildNo, 8)-4); break;
		case 43: ch = j-(Math.min(ChildNo, 12)-4); break;
		case 44: ch = j-(ChildNo-4); break;
		case 62: ch = j-(Math.min(ChildNo, 12)-6); break;
		case 63: ch = j-(ChildNo-6); break;
		case 92: ch = j-(ChildNo-9); break;
		}
		return ch;
	}
	
	// maps a position on the current cut panel to its device index
	private int getDevId(int j) {
		// The inverse of getChId: ChildNo 12 on page 92 adds 3, so tile 0 is device 3.
		int devId = j;
		switch (M_CUT_PANEL) {
		case 42: devId = j+(Math.min(ChildNo, 8)-4); break;
		case 43: devId = j+(Math.min(ChildNo, 12)-4); break;
		case 44: devId = j+(ChildNo-4); break;
		case 62: devId = j+(Math.min(ChildNo, 12)-6); break;
		case 63: devId = j+(ChildNo-6); break;
		case 92: devId = j+(ChildNo-9); break;
		}
		return devId;
	}
	
	private void DrawBitmapNvrCh(ImageView iv, int devId, int i, int ivRecId) {
		try {
			// Covered devices get the cover image however new their frames are.
			if (bVCoverNVR[devId]) {
				iv.setImageBitmap(bmCover);
				iv.setScaleType(ImageView.ScaleType.CENTER);
			} else {
				// Frames come from the host by device index. A null frame only logs, leaving the
				// spinner or the previous picture.
				Bitmap bm = cb.getBitmapNVR(devId);
				if (iv != null && bm != null) {
					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					// The first real frame ends the tile's loading state.
					if (bNvrCutProgress[i]) {
						bNvrCutProgress[i] = false;
					}
					
					// The record dot shows while the device's state is above 0.
					if (ivRecId > 0) {
						ImageView ivRec = (ImageView) findViewById(ivRecId);
						ivRec.setVisibility( (LiveRec[devId]>0)? View.VISIBLE:View.GONE );
					}
				}else{
					LOG(TypeDefine.LL.W, "wow DrawBitmapNvrCh but BitmapNVR["+devId+"] is null!!");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkInitImageSize() {		
		// Only retries when an earlier sizing had to wait for a bitmap.
		if (IsSetGestureZoomBitmapFlag) {
			IsSetGestureZoomBitmapFlag = false;
			initImageSize();
		}
	}	

	//Zoom Expand&Shrink 
	public void minZoom() {
		// Fits the whole bitmap on the display by multiplying the current matrix. A 1920x1080
		// bitmap on a 1080x1920 display gives min(0.5625, 1.78) = 0.5625.
		if(m_bmp == null){
			return;
		}
		
		float minScaleR = Math.min((float) dm.widthPixels/ m_bmp.getWidth(), (float) dm.heightPixels/ m_bmp.getHeight());// 缩放比率
		matrix.postScale(minScaleR, minScaleR);
	}

	private void initImageSize() {		
		// With no bitmap yet, sizing waits for the next single-channel frame.
		if (m_bmp == null) {
			IsSetGestureZoomBitmapFlag = true;
			return;
		}

		// The first time, the image fits and is centred; afterwards only checkZoom corrects it.
		if (firstInitImageSize) {
			minZoom();
			center();
			ivGestureView.setImageMatrix(matrix);
			firstInitImageSize = false;
		} else checkZoom(false);
	}

	public boolean CanDragImage() {
		if (m_bmp == null) return false; // can drag rule
		if (!IsGestureZoomFlag) return false; // 是否正在手勢放大中

		// The check uses a copy, so mapping does not change the real matrix.
		Matrix m = new Matrix();
		m.set(matrix);
		// 将图像大小显示区域，放置在matrix中定义好的位置
		RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());// 图像显示的大小
		m.mapRect(rectf);
		// Panning needs the image more than 10% wider than the screen: over 1188 px on a 1080 px
		// screen.
		if ( rectf.width() > ScreenWidth * 1.1F) {	
		return true;
		} else
		return false;
	}
	
	public boolean CanZoomImage() {
		if (m_bmp == null) return false; // can zoom rule
		// No zoom while the channel is still loading.
		if (bSingleChProgress) return false;
		// In single view, dependent DVR devices allow zoom only with OSD or when the channel is
		// neither lost nor covered; all other devices always allow it.
		if (o.IsDVR && !o.IsIndep && 
			M_SINGLE_CH > 0) {
			if (o.IsDVR_OSD || 
				(!bVLossNVR[deviceId] &&
				!bVCoverNVR[deviceId])) {
					return true;
			} else return false;
		} else return true;
	}

	public boolean IsZoomInMax() {
		if (m_bmp == null)  return false; // ImageSize check

		Matrix m = new Matrix();
		m.set(matrix);
		// 将图像大小显示区域，放置在matrix中定义好的位置
		RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());// 图像显示的大小
		m.mapRect(rectf);

		// Zoom in stops once the image is more than four screen widths wide.
		if (rectf.width() > ScreenWidth * 4.0F)
			return true;
		return false;
	}

	public void checkZoom(boolean IsNewBitmapFlag) {
		if (m_bmp == null) return;

		// The image's current size is measured on a copy of the matrix.
		Matrix m = new Matrix();
		m.set(matrix);
		// 将图像大小显示区域，放置在matrix中定义好的位置
		RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());// 图像显示的大小
		m.mapRect(rectf);

		float height = rectf.height();// 图像高度
		float width = rectf.width();// 图像宽度
		// a new bitmap within the allowed width range keeps its current zoom
		if (  !IsNewBitmapFlag ||
			 (width < ScreenWidth || width > ScreenWidth * 5 )) {
			// With IsNewBitmapFlag, only an out-of-range width (under one or over five screen
			// widths) resets; without it the image always refits. Landscape fill stretches each
			// axis on its own, and the other cases keep the aspect ratio.
			if (!IsNewBitmapFlag && !bPortrait && LandScaleFitFlag) {
				float minScaleW = (float) ScreenWidth/ width;// 缩放比率X
				float minScaleH = (float) ScreenHeight/height;// 缩放比率Y
				matrix.postScale(minScaleW, minScaleH);
			} else {
				float minScaleRate = Math.min((float) ScreenWidth/ width, (float) ScreenHeight/ height);// 缩放比率
				matrix.postScale(minScaleRate, minScaleRate);
			}

			center();
			ivGestureView.setImageMatrix(matrix);
			// A reset also leaves gesture zoom.
			if (IsGestureZoomFlag) showGestureZoomView(false);
		}
	}
	
	public void showGestureZoomView(boolean flag) {
		if(cb == null){
			return;
		}
		// The host's WaitForIFrame is called first, both when showing and when hiding.
		cb.WaitForIFrame();
		if (flag) {		 //show	
			// Showing hides the surfaces and seeds the gesture view with the stored slot frame
			// when there is one, else with m_bmp.
			if (HW_DECODE) HideAllSurfaceView();
			int Ch = getDevId(M_SINGLE_CH-1);			
			if (HW_DECODE && HW_DECODE_ANIM && (Ch+1)<=HwDecodeSlotEn.length) {
				if (HwDecodeSlotEn[Ch] == 1 && bmpHwDecodeSlotTmp[Ch] != null) {
					ivGestureView.setImageBitmap(bmpHwDecodeSlotTmp[Ch]);
				} else 	ivGestureView.setImageBitmap(m_bmp);
			} else ivGestureView.setImageBitmap(m_bmp);
		} else {                         //hide
			// Hiding in hardware mode tells the host and places the surfaces again.
			if (HW_DECODE && cb != null) {
				cb.GestureZoomViewHiden();
				PutSurfaceView(false);
			}
		}
		IsGestureZoomFlag = flag;		
		ivGestureView.setVisibility(flag ? View.VISIBLE : View.GONE);		
		ivMyLiveView.setVisibility(flag ? View.GONE : View.VISIBLE);

		return;
	}

	public void setGesturePanel(boolean flag) {
		try {
			// Turning on sizes the image; turning off leaves gesture zoom first.
			if (flag) {
				initImageSize();
			} else {
				if (IsGestureZoomFlag) showGestureZoomView(false);
			}			
			ivGestureZoom.setVisibility(flag ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			LOG(TypeDefine.LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
	}

	// 縮放后的工具方法
	public void center() {
		// Centres an axis that is smaller than the screen, or pulls a gap at an edge closed.
		// Height 600 with top 100 on a 1920 px screen gives deltaY = (1920 - 600) / 2 - 100 = 560.
		if(m_bmp == null ){
			return;
		}
		float deltaX = 0, deltaY = 0;

		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		if (height < ScreenHeight) {
			deltaY = (ScreenHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < ScreenHeight) {
			deltaY = ivGestureView.getHeight() - rect.bottom;
		}

		if (width < ScreenWidth) {
			deltaX = (ScreenWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < ScreenWidth) {
			deltaX = ScreenWidth - rect.right;
		}
		// Applied to the real matrix; callers then set it on the view.
		matrix.postTranslate(deltaX, deltaY);
	}

	// 2点的距离
	public float spacing(MotionEvent event) {
		// Needs at least two pointers. Callers reach it only from second-finger down or during a
		// two-finger zoom.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 2点的中点
	public void midPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers, used as the pinch pivot.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// On the first change firstRotate becomes 1; record-select mode is left, and the layout is
	// recomputed for the new orientation.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (firstRotate == -1) {
			firstRotate = 1;
		}
		// Record masks are laid out per orientation, so select mode is left before rotating.
		if (LIVE_RECORD_SUPPORT == true && CareLiveRecord == true && LiveRecEdit) {
			LiveRecordBtnShow(false);
		}
		screenOrientation();
	}

	public void screenOrientation() {
		// Orientation and size are read fresh from resources; every panel size below depends on
		// them.
		bPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		dm = getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		PanelWidth = ScreenWidth;
		float xyScreenSclale = (float) ScreenWidth/ (float) ScreenHeight;// NVR自切模式使用, 存活监视背景大小
		LOG(TypeDefine.LL.D, "screenOrientation() -> " + ScreenWidth + "," + ScreenHeight + "  scale=" + xyScreenSclale);

		// Portrait panels are 4:3 of the width: 1080 wide gives 810 high.
		if (bPortrait) {
			PanelHeight = (int) (PanelWidth * 0.75); //4:3
		} else {
			if (LandScaleFitFlag) {
				PanelHeight = ScreenHeight;
			} else {
				// Landscape without fill keeps 4:3. On 2340x1080 (ratio about 2.17) the panel
				// becomes 1440x1080; with fill it is the whole screen.
				if (xyScreenSclale > 1.33) PanelWidth = (int) (ScreenHeight / 0.75); // 16:9 or 16:10
				PanelHeight = (int) (PanelWidth * 0.75); // 4:3
			}
		}
		LOG(TypeDefine.LL.D, "[" + LandScaleFitFlag + "] PanelSize -> " + PanelWidth + "," + PanelHeight);

		//screen SIZE CHG ReSize
		LOG(TypeDefine.LL.D, "M_CUT_BASE = " + M_CUT_BASE);
		NvrSingleChPanelWidth = PanelWidth;
		NvrSingleChPanelHeight = PanelHeight;
		setViewPanel(ivMyLiveView);
		// Only multi-device screens resize the cut grids and their blank copies.
		if (ChildNo > 1) {
			setViewPanel(ivMyLiveViewEmpty);
			setViewPanel(ivMyLiveViewAnim);
			setViewPanel(llLiveNvr4CutEmpty);
			setViewPanel(llLiveNvr4Cut);			
			setViewPanel(llLiveNvr9Cut);
			setViewPanel(llLiveNvr9CutEmpty);			
			setViewPanel(llLiveNvr16Cut);			
		}

		Cut6PanelWidth = ScreenWidth;
		Cut6PanelHeight = ScreenHeight;
		// Portrait 6-tile height is 1.5 panel heights: 810 gives 1215, skipped after the first
		// rotation has finished.
		if (bPortrait && firstRotate < 2) {
			Cut6PanelHeight = (int) (PanelHeight * 1.5);
			setViewPanel(llLiveNvr6CutPort, ScreenWidth, Cut6PanelHeight);
			setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
		}
		if (!bPortrait) {
			if (!LandScaleFitFlag) {
				// Landscape 6-tile without fill keeps 2:1, so on 2340x1080 it becomes 2160x1080.
				if (xyScreenSclale > 2.0F) Cut6PanelWidth = (int) (ScreenHeight / 0.5);
				Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
			}	
			setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
			setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
		}

		// Before initUI, the 6-tile grid shows by device count; after it, only for the 6-tile
		// layout outside single view.
		if (cb == null) {
			llLiveNvr6CutPort.setVisibility((ChildNo > 4) && bPortrait ? View.VISIBLE : View.GONE);//ONLY 6Cut Support
			llLiveNvr6CutLand.setVisibility((ChildNo > 4) && !bPortrait ? View.VISIBLE : View.GONE);//ONLY 6Cut Support		
		} else {
			boolean flag6cut = M_CUT_BASE == 6;
			llLiveNvr6CutPort.setVisibility(flag6cut && bPortrait && M_SINGLE_CH==0 ? View.VISIBLE : View.GONE);//ONLY 6Cut Support
			llLiveNvr6CutLand.setVisibility(flag6cut && !bPortrait && M_SINGLE_CH==0 ? View.VISIBLE : View.GONE);//ONLY 6Cut Support
			// The newly visible orientation grid gets the frames already in the other grid, so
			// nothing goes blank on rotation.
			if (flag6cut) {
				Bitmap b;
				if (bPortrait) {
					b = getIVBitmap(ivNvr6CutLandCh1);
					if (b != null) ivNvr6CutPortCh1.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh2);
					if (b != null) ivNvr6CutPortCh2.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh3);
					if (b != null) ivNvr6CutPortCh3.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh4);
					if (b != null) ivNvr6CutPortCh4.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh5);
					if (b != null) ivNvr6CutPortCh5.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh6);
					if (b != null) ivNvr6CutPortCh6.setImageBitmap(b);
				} else {
					b = getIVBitmap(ivNvr6CutPortCh1);
					if (b != null) ivNvr6CutLandCh1.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh2);
					if (b != null) ivNvr6CutLandCh2.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh3);
					if (b != null) ivNvr6CutLandCh3.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh4);
					if (b != null) ivNvr6CutLandCh4.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh5);
					if (b != null) ivNvr6CutLandCh5.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh6);
					if (b != null) ivNvr6CutLandCh6.setImageBitmap(b);
				}
			}
			//First rotate go back Progress
			if (firstRotate == 1) {
				// After the first rotation the six tiles are marked loading, so their next frames
				// set the scale again.
				for (int i=0; i<Math.min(6, ChildNo); i++) bNvrCutProgress[i] = true;
				firstRotate = 2;
			}
		}

		//Overlapped Clean
		checkPanels(0);
		//Initial UI
		llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		// Header and bottom bar exist only in portrait; landscape uses the left bar and its expand
		// handle.
		llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		ivLeftBarExpand.setVisibility(!bPortrait && !LeftBarShowFlag ? View.VISIBLE : View.GONE);
		llLeftBar.setVisibility(!bPortrait && LeftBarShowFlag ? View.VISIBLE : View.GONE);
		if (bPortrait) { //正
			setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0); //BBar LivePlay Animation
			setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
			setViewMargins(tvTitleBar, sc(6), sc(120), 0, 0);
		} else { //橫放
			setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
			setViewMargins(tvTitleBar, sc(6), sc(6), 0, 0);
			// The streaming info table is closed in landscape.
			if (DevInfoFlag) {
				tlStreamingInfo.setVisibility(View.GONE);
				DevInfoFlag = false;
			}
		}
		// The ad is hidden in landscape.
		if (EagleEyes.IsShowAD && !bPortrait && mWebView!=null) {
			mWebView.setVisibility(View.GONE);
		}
		
		// Surfaces are collapsed and placed again at the new sizes.
		if (HW_DECODE) PutSurfaceView(true); 
	}

	public void updateMyLiveView(){//ReSize _ liveview panel
		//Check size
		int tempWidth, tempHeight;// Image 	
		// The host's source size gives the aspect ratio used to size the panel.
		int liveSrcW = cb.getLiveImageWidthHeight()[0];
		int liveSrcH = cb.getLiveImageWidthHeight()[1];
		float xyStreamSize = (float) liveSrcW / (float) liveSrcH;
		LOG(TypeDefine.LL.D, "updateMyLiveView() fit=" + LandScaleFitFlag + ", Source ImageSize -> " + liveSrcW + "," + liveSrcH + "   scale=" + xyStreamSize);
		// Portrait keeps the full width: 1280x720 on a 1080 px screen gives 1080x607.
		if (bPortrait) {
			tempWidth = ScreenWidth;
			tempHeight = (int) (tempWidth / xyStreamSize);
		} else {
			tempWidth = ScreenWidth;
			tempHeight = ScreenHeight;
			//限制哪個邊不受Scale影響
			if (!LandScaleFitFlag) {
				float xyScreenSclale = (float) ScreenWidth/ (float) ScreenHeight;// NVR自切模式使用, 存活監視背景大小
				// Landscape without fill fits the height when the screen is wider than the stream:
				// 2340x1080 with a 1280x720 stream gives 1920x1080.
				if (xyScreenSclale > xyStreamSize) tempWidth = (int) (ScreenHeight * xyStreamSize);					
				tempHeight = (int) (tempWidth / xyStreamSize);
			}
		}		
		NvrSingleChPanelWidth = tempWidth;
		NvrSingleChPanelHeight = tempHeight;
		setViewPanel(ivMyLiveView, tempWidth, tempHeight);
		setViewPanel(ivMyLiveViewEmpty, tempWidth, tempHeight);
		// Dependent DVR devices also resize their cut containers to this size.
		if (o.IsDVR && !o.IsIndep) {
			setViewPanel(llLiveNvr4CutEmpty, tempWidth, tempHeight);
			setViewPanel(llDepDvr4Cut, tempWidth, tempHeight);
			setViewPanel(llDepDvr9Cut, tempWidth, tempHeight);
			setViewPanel(llDepDvr16Cut, tempWidth, tempHeight);
		}
		// Surfaces are moved to the new size without collapsing the others first.
		if (HW_DECODE) PutSurfaceView(false);
		LOG(TypeDefine.LL.D, "uuu Scale Image -> " + tempWidth + "," + tempHeight);
	}	

	///////////////////////////////////////
	//for LiveSurfaceView
	/////
	private void HideAllSurfaceView(){
		// Returns when the boxes were never bound, which is the case without hardware decoding.
		if (llSurfaceViewCh1 == null) return;
		for (int i=0; i<ChildNo; i++) {
			ShowSurfaceViewBox(GetSurfaceViewBox(i), false);
		}
	}


    // Host side of the screen, doing everything that involves devices or decoders. Calls come from
    // listeners and handlers on the main thread, except the delayed PTZ_ZOOM_MAX sent from
    // SetPtzZoomMax's background thread.
    public interface Callback {
        public int[] getLiveImageWidthHeight();

        /**
         * Latest frame for a device index, or null when there is none; callers skip drawing on
         * null.
         */
        public Bitmap getBitmapNVR(int ch);

        /**
         * Called with true when a page or channel slide starts and with false when it ends.
         */
        public void toSetPassAll(boolean isPassAll);

        public void clickSetDVRCH();

        public void clickSetDPTZ(boolean isDptzMode);

        public void clickSetEPTZ();

        public void clickSpeaker(boolean enable);

        public void clickAudioOn(boolean enable);

        public void clickAudioCh(int ch);

        public void clickNewStreamType(String newType);

        /**
         * Called with a device index when a recording is stopped.
         */
        public void clickRecorder(int option);

        public void clickSetRecord(boolean record);

        public void clickSetAlarmOut(boolean isDrv);

        /**
         * Called with the duration in seconds from the duration buttons.
         */
        public void clickAlarmOutDuration(int times_ms);

        public void clickSnapshot();

        public void clickBack();

        public void clickSetHA();

        public boolean onTouchQuickPTZ(View paramView, MotionEvent paramMotionEvent);

        public void touchSetHotPoint(int action);

        public void touchMultiToSingleSetCh();

        public void clickSetPtzCommand(int cmd);

        public void WaitForIFrame();

        public void touchSetMicSending(boolean enable);

        public void clickSetFaceDetect();

        public void clickSetShutterLevel(int level);

        public void clickSetLEDLevel(int level);

        public void setIPCamAudio(boolean isOn);

        public void getShutterLevel();

        public void getLEDLevel();

        public void GestureZoomViewHiden();

        public void sendEZumCGI(String cgi);

        public void clickImgScale();

        public void clickSetIRControl();

        public void getIRIntensity();

        public void setIRIntensity(int level);

        public void clickSetFocusZone();

        /**
         * Called with 1000 when the info table opens and with 1010 when the ad fails to load.
         */
        public void sendMessageHandler(int msgId);

        public void clickSetFrameRateControl();
    }

    public void PutSurfaceView(boolean RemoveAllFirst) {
        // Does nothing without bound surface boxes or before initUI.
        if (llSurfaceViewCh1 == null || cb == null) {
            return;
        }

        int StartViewNo = 1;
        int EndViewNo = ChildNo;
        int PanelID = 0;
        int SubChID;

        if (RemoveAllFirst) {
            HideAllSurfaceView();
        }

        // Single view places only the current device's box, at full single-panel size.
        if (M_SINGLE_CH > 0) {
            SubChID = M_SINGLE_CH - 1; // subchannel ID start from zero
            int PanelNo = 0;

            putSurfaceViewBySubChId(1, 0, SubChID, PanelNo);
            return;
        }

        // The tile view places the boxes of the page's devices into slots 0 upward: ChildNo 10 on
        // page 62 puts channels 5 to 10 into slots 0 to 5.
        switch (M_CUT_PANEL) {
        case 41:
            EndViewNo = Math.min(ChildNo, 4);
            break;

        case 42:
            EndViewNo = Math.min(ChildNo, 8);
            StartViewNo = EndViewNo - 3;
            break;

        case 43:
            EndViewNo = Math.min(ChildNo, 12);
            StartViewNo = EndViewNo - 3;
            break;

        case 44:
            EndViewNo = Math.min(ChildNo, 16);
            StartViewNo = EndViewNo - 3;
            break;

        case 61:
            EndViewNo = Math.min(ChildNo, 6);
            break;

        case 62:
            EndViewNo = Math.min(ChildNo, 12);
            StartViewNo = EndViewNo - 5;
            break;

        case 63:
            EndViewNo = Math.min(ChildNo, 16);
            StartViewNo = EndViewNo - 5;
            break;

        case 91:
            EndViewNo = Math.min(ChildNo, 9);
            break;

        case 92:
            EndViewNo = Math.min(ChildNo, 16);
            StartViewNo = EndViewNo - 8;
            break;
        }

        for (int CH = StartViewNo; CH <= EndViewNo; CH++) {
            SubChID = CH - 1; // subchannel ID start from zero

            // Put surface view
            putSurfaceViewBySubChId(M_CUT_BASE, M_CUT_PANEL, SubChID, PanelID);
            // The slot number only counts placed boxes, so it matches the tile's screen position.
            PanelID++;
        }
    }

    private void ShowSurfaceViewBox(LinearLayout LL, boolean show) {
        // The box is always collapsed; show is not used
        RelativeLayout.LayoutParams params;
        // The box needs RelativeLayout parameters; the cast fails otherwise.
        params = (RelativeLayout.LayoutParams) LL.getLayoutParams();
        params.width = 0;
        params.height = 0;
        LL.setLayoutParams(params);
    }

    private void checkHwDecodeCh() {
        if (HW_DECODE == false) {
            return;
        }

        // Shown only when the library debug switch returns 1.
        if (PelmetraLib.showLibDebug() != 1) {
            return;
        }

        String H_CH_STR = "";
        String S_CH_STR = "";

        // Lists the 1-based slots marked 1 under H/W and those marked 2 under S/W.
        for (int i = 0; i < HwDecodeSlotEn.length; i++) {
            if (HwDecodeSlotEn[i] == 1) {
                H_CH_STR += (H_CH_STR.equals("")) ? "" : ", ";
                H_CH_STR += "" + (i + 1);
            }
            if (HwDecodeSlotEn[i] == 2) {
                S_CH_STR += (S_CH_STR.equals("")) ? "" : ", ";
                S_CH_STR += "" + (i + 1);
            }
        }

        String msg = "H/W : " + H_CH_STR + "\n\nS/W : " + S_CH_STR;
        PelmetraLib.showAlarmDialog(this, "Decode channel", msg);
    }

    // Turns a slot into margins inside its panel. Grids are 2x2, 3x3 and 4x4 of the panel size: in
    // 9 tiles on 1080x810, slot 5 is at left 720, top 270, size 360x270.
    private void putSurfaceViewBySubChId(int CutModeChNo, int CutPanel, int SubChID, int PanelID) {
        int LeftMargin;
        int TopMargin;
        int RightMargin;
        int BottomMargin;

        // Slots marked as software decoded are not placed
        if (HwDecodeSlotEn[SubChID] == 2) {
            return;
        }

        boolean isPort = bPortrait;
        // Boxes are indexed by device, so each device keeps its own surface whichever slot it
        // fills.
        LinearLayout LL = GetSurfaceViewBox(SubChID);

        switch (CutModeChNo) {
        case 1:
            LeftMargin = 0;
            TopMargin = 0;
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, NvrSingleChPanelWidth, NvrSingleChPanelHeight, R.id.ivMyLiveView,
                    RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin, RightMargin,
                    BottomMargin);
            break;

        case 4:
            if (PanelID < 4) {
                LeftMargin = (PanelWidth / 2) * (PanelID % 2);
                TopMargin = (PanelHeight / 2) * (PanelID / 2);
            } else {
                LeftMargin = 0;
                TopMargin = 0;
            }
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, PanelWidth / 2, PanelHeight / 2,
                    R.id.llLiveNvr4Cut, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin,
                    RightMargin, BottomMargin);
            break;

        case 9:
            if (PanelID < 9) {
                LeftMargin = (PanelWidth / 3) * (PanelID % 3);
                TopMargin = (PanelHeight / 3) * (PanelID / 3);
            } else {
                LeftMargin = 0;
                TopMargin = 0;
            }
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, PanelWidth / 3, PanelHeight / 3,
                    R.id.llLiveNvr9Cut, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin,
                    RightMargin, BottomMargin);
            break;

        // Portrait 6 tiles are 2 columns by 3 rows, and landscape 6 tiles are 3 columns by 2 rows.
        // On a 2160x1080 landscape grid, slot 4 sits at left 720, top 540, size 720x540.
        case 6:
            LeftMargin = 0;
            TopMargin = 0;
            RightMargin = 0;
            BottomMargin = 0;

            switch (PanelID) {
            case 0:
                LeftMargin = 0;
                TopMargin = 0;
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 1:
                // Slot 1 is the second column in both orientations.
                LeftMargin = (Cut6PanelWidth / ((isPort) ? 2 : 3));
                TopMargin = 0;
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 2:
                LeftMargin = (isPort) ? 0 : (Cut6PanelWidth / ((isPort) ? 2 : 3) * (PanelID % 3));
                TopMargin = (isPort) ? (Cut6PanelHeight / ((isPort) ? 3 : 2)) : 0;
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 3:
                LeftMargin = (isPort) ? (Cut6PanelWidth / ((isPort) ? 2 : 3)) : 0;
                TopMargin = (Cut6PanelHeight / ((isPort) ? 3 : 2));
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 4:
                LeftMargin = (isPort) ? (0) : (Cut6PanelWidth / ((isPort) ? 2 : 3) * (PanelID % 3));
                TopMargin = (isPort) ? (Cut6PanelHeight / ((isPort) ? 3 : 2) * 2)
                        : (Cut6PanelHeight / ((isPort) ? 3 : 2));
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 5:
                LeftMargin = (isPort) ? (Cut6PanelWidth / ((isPort) ? 2 : 3))
                        : (Cut6PanelWidth / ((isPort) ? 2 : 3) * (PanelID % 3));
                TopMargin = (isPort) ? (Cut6PanelHeight / ((isPort) ? 3 : 2) * 2)
                        : (Cut6PanelHeight / ((isPort) ? 3 : 2));
                RightMargin = 0;
                BottomMargin = 0;
                break;
            }
            if (isPort) {
                setSurfaceViewLayout(LL,
                        Cut6PanelWidth / ((isPort) ? 2 : 3), Cut6PanelHeight / ((isPort) ? 3 : 2),
                        R.id.llLiveNvr6CutPort, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin,
                        TopMargin, RightMargin, BottomMargin);
            } else {
                setSurfaceViewLayout(LL,
                        Cut6PanelWidth / ((isPort) ? 2 : 3), Cut6PanelHeight / ((isPort) ? 3 : 2),
                        R.id.llLiveNvr6CutLand, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin,
                        TopMargin, RightMargin, BottomMargin);
            }
            break;

        case 16:
            if (PanelID < 16) {
                LeftMargin = (PanelWidth / 4) * (PanelID % 4);
                TopMargin = (PanelHeight / 4) * (PanelID / 4);
            } else {
                LeftMargin = 0;
                TopMargin = 0;
            }
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, PanelWidth / 4, PanelHeight / 4,
                    R.id.llLiveNvr16Cut, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin,
                    RightMargin, BottomMargin);
            break;

        default:
            // Unknown cut mode: zero size, no anchor view
            setSurfaceViewLayout(LL, 0, 0, 0, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, 0, 0, 0, 0);
            break;
        }
    }

    private void GenSurfaceView() {
        // One surface per device, inflated and added to its box.
        mSurfaceView = new SurfaceView[ChildNo];

        for (int CH = 0; CH < ChildNo; CH++) {
            mSurfaceView[CH] = (SurfaceView) getLayoutInflater().inflate(R.layout.live_view_mobile_surface_item, null);

            LinearLayout LL = GetSurfaceViewBox(CH);
            LL.addView(mSurfaceView[CH]);
        }
        // Collapses every box, then places only the visible ones.
        PutSurfaceView(true);// hide others
    }

    private LinearLayout GetSurfaceViewBox(int CH) {
        switch (CH) {
        case 0:
            return llSurfaceViewCh1;
        case 1:
            return llSurfaceViewCh2;
        case 2:
            return llSurfaceViewCh3;
        case 3:
            return llSurfaceViewCh4;
        case 4:
            return llSurfaceViewCh5;
        case 5:
            return llSurfaceViewCh6;
        case 6:
            return llSurfaceViewCh7;
        case 7:
            return llSurfaceViewCh8;
        case 8:
            return llSurfaceViewCh9;
        case 9:
            return llSurfaceViewCh10;
        case 10:
            return llSurfaceViewCh11;
        case 11:
            return llSurfaceViewCh12;
        case 12:
            return llSurfaceViewCh13;
        case 13:
            return llSurfaceViewCh14;
        case 14:
            return llSurfaceViewCh15;
        case 15:
            return llSurfaceViewCh16;
        }
        // An index outside 0 to 15 falls back to the first box.
        return llSurfaceViewCh1;
    }

    public SurfaceView getSurfaceView(int CH) {
        // Indexed by device. mSurfaceView stays null unless GenSurfaceView ran.
        return mSurfaceView[CH];
    }

    private void setViewPanel(View v) {
        // Uses the panel size from the last screenOrientation.
        setViewPanel(v, PanelWidth, PanelHeight);
    }

    private void setViewPanel(View v, int Width, int Height) {
        RelativeLayout.LayoutParams params;
        // Sizes of 159x119 or smaller are ignored, so a call made before the screen size is known
        // (0x0) leaves the view unchanged.
        if (Width > 159 && Height > 119) {
            params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.width = Width;
            params.height = Height;
            v.setLayoutParams(params);
        }
    }

    // Requires RelativeLayout parameters on the view; the cast fails otherwise.
    public void setViewMargins(View v, int L, int T, int R, int B) {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(L, T, R, B);
        v.setLayoutParams(params);
    }

    private void setSurfaceViewLayout(View v, int width, int height, int relativeId, int AlignRule1, int AlignRule2,
            int L, int T, int R, int B) {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();

        // Anchors the top and left edges to relativeId, so the margins offset the box from that
        // panel's corner. addRule replaces any earlier anchor for the same rule.
        params.addRule(AlignRule1, relativeId);
        params.addRule(AlignRule2, relativeId);
        params.width = width;
        params.height = height;
        params.setMargins(L, T, R, B);
        v.setLayoutParams(params);

    }

}
