package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.List;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;
import com.google.zxing.WriterException;
import java.io.File;
import java.io.FileOutputStream;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import com.pelmetra.widget.AudioRecordPermission;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import org.json.JSONObject;
import android.graphics.Color;
import android.view.animation.AnimationUtils;
import com.pelmetra.playback.PlaybackCalendar;
import java.util.Map;
import android.content.pm.ActivityInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import java.util.ArrayList;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import java.util.Arrays;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Configuration;
import android.graphics.RectF;
import java.util.Iterator;
import android.os.AsyncTask;

/**
 * This activity implements TypeDefine and holds the view references and flags for the live view
 * screen, including the multi-cut layouts, the audio and PTZ panels, and the setup wizard.
 */
@SuppressWarnings("deprecation")
public class LiveViewMobileUI extends Activity implements TypeDefine
{	
	/**
	 * Implemented by whoever wants to know when an animation finishes. The method name is spelled
	 * onAminEnd, so implementations must use that exact spelling.
	 */
    // Called when a bottom-bar panel animation finishes
	public interface AnimCallback{
		void onAminEnd(int run, int status);
	}
	
	public LiveViewMobileUI_Lib mUILib;
	public HAOO mHA;	
	public Bitmap m_bmp;	
	/**
	 * Null until allocated, like bNvrCutProgress and iNvrBoxMode below. Read them only after they
	 * have been assigned.
	 */
	public SurfaceView mSurfaceView[] = null;
	
	public Callback cb;	
	/**
	 * Null until a callback is registered, so the callback may be absent when an animation ends.
	 */
	//AniamCall
	private AnimCallback acb;
	// per-slot hardware decode state and last decoded frames
    // NVR Cut mode items
    /**
     * Indexed by absolute sub-channel, not by the slot inside a panel.
     */
	public int HwDecodeSlotEn[];                // 1=Enabled H/W decode, 2=Disabled H/W decode
	/**
	 * Parallel to HwDecodeSlotEn by index. An entry stays null until a frame has been decoded for
	 * that slot.
	 */
	public Bitmap bmpHwDecodeSlotTmp[]; 
	public int HwDecodeSlotTmpCnt[];
	/**
	 * Per channel. Values above 0 show the recording mark and let liveRecordHandler toggle
	 * recording.
	 */
	/**
	 * The button lookups use this array, so it must be allocated before any record method runs.
	 */
	//目前 LiveRec  的開啟狀態 0:off, 1:待機, 2:運作
	public int LiveRec[]; 
	//目前畫面UI狀態
	// Live VIEW UI State
//---------------------------------------------------------------------------------------------
    // Global variables
	/**
	 * o supplies the NVR address and login used by the HTTP tasks that build URLs from o.URI.
	 */
	public LiveOO o = new LiveOO();  // Live state
	/**
	 * Not initialized here, so the list is null until assigned. It holds the AlarmOutOO entries
	 * declared at the end of this class.
	 */
	// <<<<<===================================================================
	// Relay Button UI Control
	public List<LiveViewMobileUI.AlarmOutOO> listAlarmOutBtns;	
	/**
	 * These three flags do not start at the false default: IsHomeKey and HW_DECODE_ANIM start
	 * true, while HW_DECODE starts false.
	 */
	public boolean IsHomeKey = true;
    // Hardware Decode Feature
	public boolean HW_DECODE = false;
	public boolean HW_DECODE_ANIM = true;
	
	//panel 
	public boolean bPortrait = true;            // true : portrait mode in V-V.
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
	//----- animation flag, set while a slide animation is playing -----//
	public boolean IsAnimating = false;
	public int ScrollDownX = 0, ScrollDownY = 0;
	public int HotPointX = 0;
	public int HotPointY = 0;	
	private boolean touchDownFlag = false;
	private boolean ZoomingFlag = false;
	public boolean NvrPtzSwipeForDPTZ = false;
	
	public boolean bRecord = false;
	public int eessn = 1;
	public boolean PTZ_Support = true;
	///////////// AUDIO /////////////
	public int FullSequenceCh = 0;
	public boolean Nvr_Mic_Support = false;
	public boolean AudioOnEnable = false;	
	public boolean SpeakerEnable = false;
	public boolean SpeakerOpen = false;
	public boolean SpeakerPermission = false;
	public boolean IPCamAudioOpen = false;
	public int AudioOnChannel = 1;
	public int NvrSpeakerCh = 0;

	private int JoyStickIndex = 0;
	
	public int SingleChNo = 0;
	/**
	 * Indexed by cell position, not by channel number. It must hold at least 9 entries for the
	 * 9-cut loader.
	 */
	//NVR 分割畫面讀取圖片中flag
	public boolean bNvrCutProgress[] = null;
	public boolean bSingleChProgress = false;
	boolean[] SingleChEnable;
	
    // true: show Left-Bar for landscape mode in V-V.
	private boolean LeftBarShowFlag = false;	
	public boolean HeaderMenuShowFlag = false;	
	public boolean MultiCutShowFlag = false;
	public boolean SingleChShowFlag = false;
	public boolean NvrMicrophoneShowFlag = false;
	public boolean AudioChShowFlag = false;	
	
	public boolean PtzControlShowFlag = false;	
	//show_PtzSetupPanel
	public boolean PtzSetupShowFlag = false;
	public boolean RelayPanelShowFlag = false;
    // Button key of the open PTZ setup panel
	private int PtzBtnKey = 0;			

	//color View
	private int textColorBtnOn = 0;		
	private int textColorBtnOff = 0;	
	/**
	 * These start at -1 rather than the 0 default of the other int fields, so a value that was
	 * never assigned can be told apart from an assigned 0.
	 */
	private int iAlarmoutDuration = -1;
	private int iPreset = -1;
	/**
	 * Holds one int per entry once allocated and stays null before that, so both cases must be
	 * handled.
	 */
	/**
	 * Per channel. 0 shows normal video, 1 shows the add icon on an empty box slot, and other
	 * positive values show a blank slot.
	 */
	public int[] iNvrBoxMode = null;
	boolean NvrDelChEdit;
  
    //DevInfo
	public boolean DevInfoFlag = false;                 // Device Info is displayed.
	/**
	 * Starts true, so live recording is treated as supported until something sets this to false.
	 */
	public boolean LIVE_RECORD_SUPPORT = true;
	public boolean LiveRecApplyFlag = false; //Live Rec 是否已啟動
	boolean LiveRecEdit = false;
	boolean CareLiveRecord = false;
	/**
	 * Counted in seconds, so the default of 180 is 3 minutes.
	 */
	public int DisplaySeconds = 180;
	
	private int firstRotate;
    // Local variables
	private DisplayMetrics dm; //display metrics
	private int ScreenWidth;                          // Device screen size
	//ScreenInfo
	private int ScreenHeight;

	//live view panel
    /**
     * The 4-, 9- and 16-cut grids divide these values. The 2-, 6- and 12-cut grids use their own
     * sizes below instead.
     */
	public int PanelWidth;                             // Live image panel size (1ch or 6ch)
	public int PanelHeight;
	private int Cut2PanelWidth;                    // Live image panel size of 2ch
	private int Cut2PanelHeight;
	private int Cut6PanelWidth;                    // Live image panel size of 6ch
	private int Cut6PanelHeight;
	private int Cut12PanelWidth;                  // Live image panel size of 12ch
	private int Cut12PanelHeight;
	private int NvrSingleChPanelWidth;      // Live image panel size of 1ch
	private int NvrSingleChPanelHeight;
	
	/**
	 * Not created in showLiveViewPanel. It must be non-null before that method reaches its closing
	 * DVR or Indep block.
	 */
    private Paint paint;
	public boolean gestureFlag;
	public boolean LandScaleFitFlag = false;                        // true : full screen in landscape
	public boolean gotoActivityFlag = false;	
	
	//gesture control	
	public boolean IsGestureZoomFlag = false;
	/**
	 * The gesture bitmaps start null. Code that draws the cover, video-loss or add-box image has
	 * to allow for them not being loaded yet.
	 */
	private boolean IsSetGestureZoomBitmapFlag = false;
	/**
	 * Decoded from drawables at the end of showLiveViewPanel, and only when o.IsDVR or o.IsIndep
	 * is set. Otherwise they keep whatever they held before, which is null if they were never
	 * loaded.
	 */
	private Bitmap bmCover = null;
	private Bitmap bmVLoss = null;
	private Bitmap bmNvrBoxAdd = null;
	/**
	 * matrix and savedMatrix are unset until assigned; savedMatrix holds the state a gesture
	 * started from. prev and mid are touch points, and oldDist and dist are finger spacings. Keep
	 * these fields in step with mode.
	 */
	private Matrix matrix;
    private Matrix savedMatrix;
	/* touch mode: 0 = none, 1 = drag, 2 = zoom */
    private int mode; 
    private PointF prev;
    private PointF mid;
    private float oldDist;
    private float dist;
	private boolean firstInitImageSize = false;
	private ImageView ivGestureView;
	private ImageView ivGestureZoom;
	
	//pull-to-refresh state of the device list
	private int AllCount; // the count list entry
	private boolean LoadingFlag;
	private boolean AllLoadedFlag; // All sys logs have been loaded, no more requests
	private boolean DoingScrollDown;
	private boolean ScrollToRefresh;
	private int mRefreshState;
	
	//user interface
	private LinearLayout llVVHeader;	
	
	private ListView lvSearchList;
	public TextView tvVVDeviceTitle;
	private TextView tvDropText;
	private ImageView ivDropIcon;
	private ImageView ivManualBack;	
	private ImageView ivSearchBack;	
	  ///************************///
	 ///* Form View components */   ///////////////////////////////////////////////////////////////
	public TextView tvTitleBar;  // Display the Status info for user.
	
	private ImageButton btnGetPreview;
	private EditText etIpAddress;
	private EditText etPassword;	
	private EditText etUsername;
	private EditText etPort;
	private ImageView ivQuickPTZ;		  // Quick PTZ view
	
	private LinearLayout llLeftBar;
	private LinearLayout llLiveNvr2CutLand;
	private LinearLayout llLiveNvr2CutPort;	
	//----- Linear layouts -----//
	private LinearLayout llLiveNvr4Cut;
	private LinearLayout llLiveNvr9Cut;
	private LinearLayout llLiveNvr12CutPort;
	private LinearLayout llLiveNvr12CutLand;	
	private LinearLayout llLiveNvr16Cut;
	private LinearLayout llLiveNvr4CutEmpty;
	private LinearLayout llLiveNvr9CutEmpty;
	private LinearLayout llLiveNvr12CutPortEmpty;
	private LinearLayout llLiveNvr12CutLandEmpty;
	private LinearLayout llLiveNvr16CutEmpty;	
	
	private LinearLayout llLiveNvr6CutPort;	
	private LinearLayout llLiveNvr6CutLand;
	private LinearLayout llLiveNvr6CutPortEmpty;	
	private LinearLayout llLiveNvr6CutLandEmpty;
	
	public Button btnSystemLog;
	public Button btnBuy;
	
	private Button RefreshButton;
	private Button btnDeviceSearch;
	private TextView tvVendor;
	
	//Playback, Settings, IVS
    //playback
            //rule engine
            //ipcam face recognition
	private RelativeLayout rlPlayback;
	private RelativeLayout rlSettings;
	private RelativeLayout rlIVS;
	private RelativeLayout rlFaceRecog;	
	private RelativeLayout rlRuleEngine;	
	
	//Main Screens
	private LinearLayout llVVBbar;	
	private ImageView ivPtzControlArrow; // Arrow of PtzControl
    ////////////
   /* Label */
    ///////////////////////////////////
	// Arrow of Nvr Microphone
	private ImageView ivSingleChArrow;	
	// Arrow of MultiCut 
	private ImageView ivMultiCutArrow;	
	private ImageView ivAudioChArrow;	// Arrow of AudioCh
	private ImageView ivBBarCmdAnimation;
	private RelativeLayout rlLoadingBox; // Loading bar
	public ProgressDialog loadingDialog;
	
	private LinearLayout llIPCamAudio;    // Panel: IPCam audio
	private LinearLayout llIPCamAudio_h;   // Panel: IPCam audio in landscape
	private LinearLayout llMultiCut;      // Multi-Cut panel
	private LinearLayout llMultiCut_h;    // Multi-Cut panel in landscape 
	
	private LinearLayout llHeaderMenu;
	// Panel: ChMic  in landscape 
	private ScrollView svNvrMicrophone_h;	
	private ScrollView svSingleCh_h;	
	// Panel: AudioCh in landscape
	private ScrollView svAudioCh_h;	
	
	private ViewPager vpAudioCh;	   // Panel: AudioCh
    ////////////
   /* Panel */
    ///////////////////////////////////
	private ViewPager vpNvrMicrophone; // Panel: ChMic (Audio)
	//PTZ-ALL
	private ViewPager vpPtzControl;	   // Panel: PTZbar
    //pager
	private ViewPager vpSingleCh;
	private ViewPager vpUoiRelayBtn;
	private List<View> lvAudioCh;
	private List<View> lvSingleCh;
	
	// <<<<<===================================================================
	// System LOG
	private Context mContext;
	
	/**
	 * These are the values the mode field takes during touch handling. Because mode is an int
	 * field, it starts at 0, which equals NONE. NONE must therefore stay 0, or a new gesture would
	 * begin in a different state.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;	
	/**
	 * These are the states for mRefreshState. They start at 1, while mRefreshState defaults to 0,
	 * so until the field is first assigned it matches none of TAP_TO_REFRESH, PULL_TO_REFRESH or
	 * RELEASE_TO_REFRESH.
	 */
	private final static int TAP_TO_REFRESH = 1;
	private final static int PULL_TO_REFRESH = 2;
	private final static int RELEASE_TO_REFRESH = 3;
	/**
	 * This request code must not collide with any other request code this activity uses, or a
	 * result could be taken as the answer to the wrong request.
	 */
	private static final int REQUEST_AUDIO_RECORD = 1008;
	
	//Live preview button
	//event option
	private ImageButton ibRecorder; //recorder
    //ptz control
	private ImageButton ibPtzControl;     // Display PtzControl buttons in Portrait mode
    //multi-cut
	private ImageButton ibMultiCut; 	  // Multi-Cut button (Display MultiCut in Portrait)
	private ImageButton ibSingleCh; //single channel
    //audio channel
	private ImageButton ibAudioCh;    	  // Audio Ch. button (Display audio ch list in Portrait)

	private ImageButton ibRecorder_h;
	private ImageButton ibPtzControl_h;   // Display PtzControl buttons in Landscape mode
	private ImageButton ibMultiCut_h;     // Multi-Cut button on top bar (Display MultiCut in Landscape)
	private ImageButton ibSingleCh_h;
	private ImageButton ibAudioCh_h;       // Audio Ch. button on top bar (Display audio Ch list in Landscape) 
	
	private ImageButton ibImgScale_h;
	private ImageButton ibSnapshot;
	private ImageButton ibSnapshot_h;
	
	private ImageButton ibNvrDelCh_h;
	private ImageButton ibNvrDelCh;
	//micro
    ////////////
   /* Button */
    ///////////////////////////////////
    //nvr microphone
	private ImageButton ibNvrMic;         // Mic button (Display ch mic list in Portrait)
	private ImageButton ibNvrMic_h;       // Mic button on top bar (Display ch mic list in Landscape)
	
	//---Linear layouts for DEP dvr---//
	private LinearLayout llDepDvr4Cut;
	private LinearLayout llDepDvr9Cut;
	private LinearLayout llDepDvr16Cut;
	
	public TableRow trStreamInfoIP;	
	public TableRow trStreamInfoReso;
	public TextView tvStreamInfoTitle;
	public TextView tvStreamInfoIP;
	public TextView tvStreamInfoTime;
	public TextView tvStreamInfoUser;
	public TextView tvStreamInfoQual;
	public TextView tvStreamInfoReso;
	public TextView tvStreamInfoVers;
	public TextView tvStreamInfoRate;
	public TextView tvStreamInfoAudio;
	
	private RelativeLayout rlPtzSetupBar;
	private KScrollView svPtzControl_h;    // Panel: PtzControl in landscape
	private ImageView ivLeftBarExpand;
	
	public WebView mWebViewHA;
	public WebView mWebView;
	private WebView mWebViewWizard;
	private TableLayout tlStreamingInfo;
	
    /**
     * The 36 boxes are reached by index through GetSurfaceViewBox, with index 0 being this box.
     */
	private LinearLayout llSurfaceViewCh1;
	private LinearLayout llSurfaceViewCh2;  
	private LinearLayout llSurfaceViewCh3;
	private LinearLayout llSurfaceViewCh4;
	private LinearLayout llSurfaceViewCh5;
	private LinearLayout llSurfaceViewCh6;
	private LinearLayout llSurfaceViewCh7;
	private LinearLayout llSurfaceViewCh8;
	private LinearLayout llSurfaceViewCh9;
	private LinearLayout llSurfaceViewCh10;
	private LinearLayout llSurfaceViewCh11;
	private LinearLayout llSurfaceViewCh12;
	private LinearLayout llSurfaceViewCh13;
	private LinearLayout llSurfaceViewCh14;
	private LinearLayout llSurfaceViewCh15;
	private LinearLayout llSurfaceViewCh16;
	private LinearLayout llSurfaceViewCh17;
	private LinearLayout llSurfaceViewCh18;
	private LinearLayout llSurfaceViewCh19;
	private LinearLayout llSurfaceViewCh20;
	private LinearLayout llSurfaceViewCh21;
	private LinearLayout llSurfaceViewCh22;
	private LinearLayout llSurfaceViewCh23;
	private LinearLayout llSurfaceViewCh24;
	private LinearLayout llSurfaceViewCh25;
	private LinearLayout llSurfaceViewCh26;
	private LinearLayout llSurfaceViewCh27;
	private LinearLayout llSurfaceViewCh28;
	private LinearLayout llSurfaceViewCh29;	
	private LinearLayout llSurfaceViewCh30;	
	private LinearLayout llSurfaceViewCh31;	
	private LinearLayout llSurfaceViewCh32;
	private LinearLayout llSurfaceViewCh33;
	private LinearLayout llSurfaceViewCh34;
	private LinearLayout llSurfaceViewCh35;
	private LinearLayout llSurfaceViewCh36;
	
    private static final String AP_GET_AP_SSID_BY_NVR_CMD = "162";
    private static final String AP_GEN_QRCODE_IMG_CMD = "14";
    public LinearLayout llCloudWizard;
    
    public TextView tvCloudRemainTime, tvCloudRemainQuota;
    public TableRow trCloudRemainTime, trCloudRemainQuota, trCloudConnType, trSystemLog;
    
	private boolean[] AudioChEnable;
	/**
	 * Compile-time constant, so its value is inlined into any class that reads it. Other classes
	 * must be rebuilt after changing it.
	 */
	public final static int ItemsPerPage = 18;
	/**
	 * MAX_CH is static but not final, so a change made at runtime affects every instance. The
	 * default of 36 matches the 36 llSurfaceViewCh fields declared below. At ItemsPerPage = 18,
	 * those 36 channels fill exactly 2 pages of 18.
	 */
	/**
	 * Static and non-final, so one value sets the sequence wrap point for every instance.
	 */
	/**
	 * MAX_CH is static and not final. Lowering it shortens the loading loops for the 12 and 16
	 * grids, but not the fixed-length empty-image loops.
	 */
//---------------------------------------------------------------------------------------------
	public static int MAX_CH = 36; // Maximum number of channels
	public LinearLayout llWizardWebView;
	private String isoLan;
	private Button btnWizard1;
	private Button btnWizard2;
	private Button btnWizard3;
	private Button btnWizard4;
	public LinearLayout llWiFiNvrLocalSearch;
	public LinearLayout llWiFiNvrManual;
	
	/**
	 * These ids must stay distinct from one another. BC_NVR_MICROPHONE is 31 rather than the next
	 * value in sequence after 7, so a new id cannot be picked simply by counting up from the
	 * highest small value.
	 */
	private static final int BC_AUDIO_CH = 4;
	private static final int BC_DEFAULT = 0;
	private static final int BC_HEADER_MENU = 1;
	private static final int BC_MULTI_CUT = 2;
	private static final int BC_SINGLE_CH = 3;
	private static final int BC_PTZ_CONTROL = 5;
	private static final int BC_PTZ_SETUP = 6;
	private static final int BC_LIVE_RECCORD = 7;
	private static final int BC_NVR_MICROPHONE = 31;
	String[] arrNvrMic;
	
	private Button btnManualSave;
	private View dialogSysLogView;
	private AlertDialog mSystemLogDialog;
	private ImageView ivLiveRecordingSingleCh;
	private LinearLayout llSysLogContentList;
	private ScrollView svSysLogContentList;
	
	private HashMap<String, DeviceSearchOO> mSearchMap;
	
	private String btnResponseStr = "";
	private String[] btnResponseFunction;
	/**
	 * These blank finals (BTN1 to BTN4 and the four *_ITEM strings) have no initializer, so Java
	 * requires each one to be assigned exactly once in every constructor or instance initializer
	 * before it completes. Adding a constructor that skips one will not compile.
	 */
	private final int BTN1;
	private final int BTN2;
	private final int BTN3;
	private final int BTN4;
	private final String BST_ITEM;
	private final String BSP_ITEM;
	private final String PC_ITEM;
	private final String RET_ITEM;
	private String QRCodeImageStr;
	private String setWebActionStr;
	private String[] sVendor;
	
	/**
	 * These NATT values are static, so they are shared by every instance of this activity. They
	 * keep their values when the activity is recreated within the same process. Only the current
	 * quota starts non-zero; the other three start at 0 until assigned.
	 */
	public static long nattCurrentRemainingQuota = 999000;
	public static long nattMyRemainingQuota;
	public static long nattCurrentRemainingTime;
	public static int nattEvent;
	
	private ToggleButton tbDevAudio;
	/**
	 * Static and never initialized here, so these maps stay null until some code assigns them.
	 * Once set, they are shared across every instance of this activity, and access must allow for
	 * the null case.
	 */
	//EZUM
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean[] EZumRecover;
    ////////////////////
   /* Status Control */
    ///////////////////////////////////
	public boolean[] EZumShowOn;  // Per channel: whether the EZum buttons are shown in the PTZ panel.
	// <<<<<===================================================================
	// Hdd Info
	public static HashMap<String, String> HddExtraInfoMap;
	public static HashMap<String, String> HddPhysicalInfoMap;
	public static HashMap<String, String> HddPhysicalIndexMap;
	public boolean bVCoverNVR[];
    // NVR
	public boolean bVLossNVR[];
	public boolean bVCover;
	public boolean bVLoss; //判斷當前影像訊號的旗標
	public boolean[] bVCover16Ch;
	public boolean[] bVLoss16Ch;

	private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    
    private ImageView ivMicrophone;   	  // Icon of Micro Phone on Top-Bar
    private ImageView ivMicAnim;
    
    private ImageView ivNvr12CutPortCh1Empty;
    private ImageView ivNvr12CutPortCh2Empty;
    private ImageView ivNvr12CutPortCh3Empty;
    private ImageView ivNvr12CutPortCh4Empty;
    private ImageView ivNvr12CutPortCh5Empty;
    private ImageView ivNvr12CutPortCh6Empty;
    private ImageView ivNvr12CutPortCh7Empty;
    private ImageView ivNvr12CutPortCh8Empty;
    private ImageView ivNvr12CutPortCh9Empty;
    private ImageView ivNvr12CutPortCh10Empty;
    private ImageView ivNvr12CutPortCh11Empty;
    private ImageView ivNvr12CutPortCh12Empty;
    
    private ImageView ivNvr12CutLandCh1Empty;
    private ImageView ivNvr12CutLandCh2Empty;
    private ImageView ivNvr12CutLandCh3Empty;
    private ImageView ivNvr12CutLandCh4Empty;
    private ImageView ivNvr12CutLandCh5Empty;
    private ImageView ivNvr12CutLandCh6Empty;
    private ImageView ivNvr12CutLandCh7Empty;
    private ImageView ivNvr12CutLandCh8Empty;
    private ImageView ivNvr12CutLandCh9Empty;
    private ImageView ivNvr12CutLandCh10Empty;
    private ImageView ivNvr12CutLandCh11Empty;
    private ImageView ivNvr12CutLandCh12Empty;
    
    private ImageView ivNvr6CutPortCh1Empty;
    private ImageView ivNvr6CutPortCh2Empty;
    private ImageView ivNvr6CutPortCh3Empty;
    private ImageView ivNvr6CutPortCh4Empty; 
    private ImageView ivNvr6CutPortCh5Empty;
    private ImageView ivNvr6CutPortCh6Empty;   
    
    private ImageView ivNvr6CutLandCh1Empty;
    private ImageView ivNvr6CutLandCh2Empty;
    private ImageView ivNvr6CutLandCh3Empty;
    private ImageView ivNvr6CutLandCh4Empty;
    private ImageView ivNvr6CutLandCh5Empty;
    private ImageView ivNvr6CutLandCh6Empty;
    
    private ImageView ivNvr9CutCh1Empty;
    private ImageView ivNvr9CutCh2Empty;
    private ImageView ivNvr9CutCh3Empty;
    private ImageView ivNvr9CutCh4Empty;
    private ImageView ivNvr9CutCh5Empty;
    private ImageView ivNvr9CutCh6Empty;
    private ImageView ivNvr9CutCh7Empty;
    private ImageView ivNvr9CutCh8Empty;
    private ImageView ivNvr9CutCh9Empty;
    
    private ImageView ivNvr16CutCh1Empty;
    private ImageView ivNvr16CutCh2Empty;
    private ImageView ivNvr16CutCh3Empty;
    private ImageView ivNvr16CutCh4Empty;
    private ImageView ivNvr16CutCh5Empty;
    private ImageView ivNvr16CutCh6Empty;
    private ImageView ivNvr16CutCh7Empty;
    private ImageView ivNvr16CutCh8Empty;
    private ImageView ivNvr16CutCh9Empty;
    private ImageView ivNvr16CutCh10Empty;
    private ImageView ivNvr16CutCh11Empty;
    private ImageView ivNvr16CutCh12Empty;
    private ImageView ivNvr16CutCh13Empty;
    private ImageView ivNvr16CutCh14Empty;
    private ImageView ivNvr16CutCh15Empty;
    private ImageView ivNvr16CutCh16Empty;
    
	//實況預覽
    private ImageView ivNvr4CutCh1Empty;
    private ImageView ivNvr4CutCh2Empty;
    private ImageView ivNvr4CutCh3Empty;
    private ImageView ivNvr4CutCh4Empty;
    
	/**
	 * Each channel tile has a matching Empty view. Only fields whose branch in showLiveViewPanel
	 * was taken get assigned; the rest keep Java's default of null. Code touching a 12- or 16-tile
	 * field must apply the same channel-count and IsSuperDvr checks.
	 */
    private ImageView ivNvr2CutPortCh1; 
    private ImageView ivNvr2CutPortCh2; 
    
    private ImageView ivNvr2CutLandCh1; 
    private ImageView ivNvr2CutLandCh2; 
    
	// for 6-cut landscape mode
    private ImageView ivNvr6CutLandCh1;                 // Live image of 6ch in landscape mode.
    private ImageView ivNvr6CutLandCh2;
    private ImageView ivNvr6CutLandCh3;
    private ImageView ivNvr6CutLandCh4;
    private ImageView ivNvr6CutLandCh5;
    private ImageView ivNvr6CutLandCh6;
    
    private ImageView ivNvr6CutPortCh1;                 // Live image of 6ch in portrait mode.
    private ImageView ivNvr6CutPortCh2;
    private ImageView ivNvr6CutPortCh3;
    private ImageView ivNvr6CutPortCh4;
    private ImageView ivNvr6CutPortCh5;
    private ImageView ivNvr6CutPortCh6;
    
    private ImageView ivNvr4CutCh1;
    private ImageView ivNvr4CutCh2;
    private ImageView ivNvr4CutCh3;
    private ImageView ivNvr4CutCh4;
	
	private ImageView ivNvr9CutCh1;
	private ImageView ivNvr9CutCh2;
	private ImageView ivNvr9CutCh3;
	private ImageView ivNvr9CutCh4;
	private ImageView ivNvr9CutCh5;
	private ImageView ivNvr9CutCh6;
	private ImageView ivNvr9CutCh7;
	private ImageView ivNvr9CutCh8;
	private ImageView ivNvr9CutCh9;
	
	// for 12-cut landscape mode
	//分割畫面
	private ImageView ivNvr12CutLandCh1;
	private ImageView ivNvr12CutLandCh2;
	private ImageView ivNvr12CutLandCh3;
	private ImageView ivNvr12CutLandCh4;
	private ImageView ivNvr12CutLandCh5;
	private ImageView ivNvr12CutLandCh6;
	private ImageView ivNvr12CutLandCh7;
	private ImageView ivNvr12CutLandCh8;
	private ImageView ivNvr12CutLandCh9;
	private ImageView ivNvr12CutLandCh10;
	private ImageView ivNvr12CutLandCh11;
	private ImageView ivNvr12CutLandCh12;
	
	private ImageView ivNvr12CutPortCh1;
	private ImageView ivNvr12CutPortCh2;
	private ImageView ivNvr12CutPortCh3;
	private ImageView ivNvr12CutPortCh4;
	private ImageView ivNvr12CutPortCh5;
	private ImageView ivNvr12CutPortCh6;
	private ImageView ivNvr12CutPortCh7;
	private ImageView ivNvr12CutPortCh8;
	private ImageView ivNvr12CutPortCh9;
	private ImageView ivNvr12CutPortCh10;
	private ImageView ivNvr12CutPortCh11;
	private ImageView ivNvr12CutPortCh12;
	
	private ImageView ivNvr16CutCh1;
	private ImageView ivNvr16CutCh2;
	private ImageView ivNvr16CutCh3;
	private ImageView ivNvr16CutCh4;
	private ImageView ivNvr16CutCh5;
	private ImageView ivNvr16CutCh6;
	private ImageView ivNvr16CutCh7;
	private ImageView ivNvr16CutCh8;
	private ImageView ivNvr16CutCh9;
	private ImageView ivNvr16CutCh10;
	private ImageView ivNvr16CutCh11;
	private ImageView ivNvr16CutCh12;
	private ImageView ivNvr16CutCh13;
	private ImageView ivNvr16CutCh14;
	private ImageView ivNvr16CutCh15;
	private ImageView ivNvr16CutCh16;
    
	private ImageView ivMyLiveViewEmpty;
	public TextView tvMyLiveViewTitle;
	
	// UI BASE
	/**
	 * These three are not looked up in showLiveViewPanel. They must already be assigned when it
	 * runs, or its first listener call throws.
	 */
	//----- ui layouts -----//
//---------------------------------------------------------------------------------------------
    // Public UI items
    // Relative Layout items
	private ImageView ivMyLiveView;
	private ImageView ivMyLiveViewAnim;
	
	private ImageView ivPreview;	
	
	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP;
	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP_H;
	
	private Handler handlerHideHA;
	/**
	 * This annotation only silences the lint check and has no effect at runtime. A Handler created
	 * as an inner class holds a reference to this activity for as long as its messages are still
	 * queued.
	 */
	@SuppressLint("HandlerLeak")
	Handler clickNvrBoxAddChHandler;
	@SuppressLint("HandlerLeak")
	private Handler selWiFiNvrAddChManualModeHandler;
	@SuppressLint("HandlerLeak")
	private Handler setButtonHandler;
	private View.OnClickListener clickWizardBtn;
	@SuppressLint("HandlerLeak")
	private Handler GetApSsidByNvrHandler;
	@SuppressLint("HandlerLeak")
	private Handler GenQRCodeImageHandler;
	@SuppressLint("HandlerLeak")
	private Handler showWebActionHandler;
	
    /**
     * Declared as a non-static inner class, so every instance needs an enclosing LiveViewMobileUI,
     * created as activity.new AlarmOutOO(). The defaults are Interface 1, ChannelNo 1, an empty
     * name and Enable false.
     */
		/**
		 * A new entry defaults to interface 1, channel 1, no name, disabled.
		 */
    public class AlarmOutOO {
		public int Interface = 1;
		public int ChannelNo = 1;
		public String name = "";
		public boolean Enable = false;
	}
    
    /**
     * Null until allocated, like btnResponseFunction and sVendor above.
     */
	////////////////////
   /* PTZ Btn Ctrl */
    //////////////////////////////////	
    private int[] PtzBtnArr;  	 		// Btns of the PTZ panel
    

/**
 * Live view screen. The constructor builds every handler and listener, so all of them exist before
 * any view is inflated or bound.
 */
	@SuppressLint("HandlerLeak")
	Handler SetNvrBoxModeHandler;
	Handler liveRecordHandler;
	Handler fullSequenceHandler;
	private View.OnClickListener clickButton;
	private View.OnLongClickListener longClickButton;
	private View.OnTouchListener touchMicrophone;
	private KScrollView.ScrollViewListener scrollerChanged;
	private SeekBar.OnSeekBarChangeListener changeSeekBBar;
	private View.OnTouchListener touchMyLiveView;
	private Handler showHotPointIconHandler;
	private View.OnTouchListener touchMultiChView;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr2Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr4Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr6Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr9Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr12Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvr16Ch;
	@SuppressLint("HandlerLeak")
	public Handler handlerDrawBitmapNvrSingleCh;
	public Handler handlerDrawBitmapNormalSingleCh;
	private View.OnTouchListener touchQuickPTZ;
	private View.OnTouchListener touchGestureZoom;
	public Handler handlerHideSurfaceViewCh;
	private View.OnTouchListener touchScrollView;
	Handler checkScrollEndHandler;

	/**
	 * Each new Handler() here binds to the looper of the thread that constructs the Activity,
	 * which is the main thread, so every handleMessage below runs on the UI thread.
	 */
	public LiveViewMobileUI() {
		BTN1 = 1001;
		BTN2 = 1002;
		BTN3 = 1003;
		BTN4 = 1004;
		BST_ITEM = "\t";
		BSP_ITEM = "&";
		PC_ITEM = ";";
		RET_ITEM = "\\t";
		QRCodeImageStr = "";
		setWebActionStr = "";
		NvrDelChEdit = false;
		bVCover = false;
		bVLoss = false;
		firstRotate = -1;
		ScreenWidth = 0;
		ScreenHeight = 0;
		PanelWidth = 0;
		PanelHeight = 0;
		Cut2PanelWidth = 0;
		Cut2PanelHeight = 0;
		Cut6PanelWidth = 0;
		Cut6PanelHeight = 0;
		Cut12PanelWidth = 0;
		Cut12PanelHeight = 0;
		NvrSingleChPanelWidth = 0;
		NvrSingleChPanelHeight = 0;
		paint = new Paint();
		gestureFlag = true;
		LandScaleFitFlag = true;
		gotoActivityFlag = false;
		IsGestureZoomFlag = false;
		IsSetGestureZoomBitmapFlag = false;
		matrix = new Matrix();
		savedMatrix = new Matrix();
		mode = 0;
		prev = new PointF();
		mid = new PointF();
		// The starting distance is non-zero because it divides newDist before a second finger has
		// set it.
		dist = 1.0F;
		firstInitImageSize = true;
		AllCount = 0;
		LoadingFlag = true;
		AllLoadedFlag = false;
		DoingScrollDown = false;
		ScrollToRefresh = false;
		// States: 1 is below the threshold, 2 is pulled but short of refresh, and 3 is release to
		// refresh.
		mRefreshState = 1;

		handlerHideHA = new Handler() {
			@Override
			public void handleMessage(Message message) {
				checkPtzSetupPanel(0);
				PtzSetupShowFlag = false;
				rlPtzSetupBar.setVisibility(View.INVISIBLE);
			}
		};

		clickNvrBoxAddChHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				clickNvrBoxAddCh();
			}
		};

		/* WiFi NVR: add a channel by manual input */
		selWiFiNvrAddChManualModeHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					LOG(TypeDefine.LL.I, "selWiFiNvrAddChManualModeHandler!!!");
					showWizardWebView(false);
					// Views are looked up once, and listeners are attached only on that first
					// lookup, so repeated messages do not rebind them.
					if (llWiFiNvrManual == null) {
						llWiFiNvrManual = (LinearLayout) findViewById(R.id.llWiFiNvrManual);
					}
					if (ivManualBack == null) {
						ivManualBack = (ImageView) findViewById(R.id.ivManualBack);
						ivManualBack.setOnClickListener(clickButton);
					}
					if (tvVendor == null) {
						tvVendor = (TextView) findViewById(R.id.tvVendor);
						tvVendor.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickSetVendor();
							}
						});
					}
					if (etIpAddress == null) {
						etIpAddress = (EditText) findViewById(R.id.etIpAddress);
					}
					if (etPort == null) {
						etPort = (EditText) findViewById(R.id.etPort);
					}
					if (etUsername == null) {
						etUsername = (EditText) findViewById(R.id.etUsername);
					}
					if (etPassword == null) {
						etPassword = (EditText) findViewById(R.id.etPassword);
					}
					if (tbDevAudio == null) {
						tbDevAudio = (ToggleButton) findViewById(R.id.tbDevAudio);
					}
					if (btnDeviceSearch == null) {
						btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch);
						btnDeviceSearch.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickDeviceSearch();
							}
						});
					}
					if (btnManualSave == null) {
						btnManualSave = (Button) findViewById(R.id.btnManualSave);
						btnManualSave.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickManualSave();
							}
						});
					}
					if (btnGetPreview == null) {
						btnGetPreview = (ImageButton) findViewById(R.id.btnGetPreview);
						btnGetPreview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								clickManualPreview();
							}
						});
					}
					if (ivPreview == null) {
						ivPreview = (ImageView) findViewById(R.id.ivPreview);
					}
					showWiFiNvrManualForm(true);
					showLoadingDialog(true);
					// The form and loading dialog are shown before the vendor list is fetched.
					PelmetraLib.executeAsyncTask(new GetVendorsTask(), new String[0]);
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "selWiFiNvrAddChManualModeHandler()", e);
				}
				// Runs even when the setup above threw, because the catch only logs.
				super.handleMessage(message);
			}
		};

		/* btnResponseStr: "label1&label2...\tfunction1&function2..." */
		setButtonHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					LOG(TypeDefine.LL.I, "setButtonHandler => '" + btnResponseStr + "'");
					// A bare tab, meaning an empty label list and an empty function list, hides
					// the whole wizard bar.
					if (btnResponseStr.equals("\t")) {
						llCloudWizard.setVisibility(View.GONE);
					} else {
						llCloudWizard.setVisibility(View.VISIBLE);
						// For "Setup&Help\tdoSetup&doHelp", buttons 1 and 2 show "Setup" and
						// "Help", and buttons 3 and 4 are hidden. Tapping button 2 runs
						// CallWebFunction("doHelp();"). Any section count other than two returns
						// with the bar already visible and the buttons unchanged. Only the first
						// four labels ever get a button.
						String[] sections = btnResponseStr.split("\t");
						if (sections.length != 2) {
							return;
						}
						String[] labels = sections[0].split("&");
						btnResponseFunction = sections[1].split("&");
						// Labels and functions are parallel, and clickWizardBtn indexes
						// btnResponseFunction by button position. So a button is only relabelled
						// when every label has a function.
						if (labels.length != btnResponseFunction.length) {
							return;
						}
						if (btnWizard1 == null) {
							btnWizard1 = (Button) findViewById(R.id.btnWizard1);
						}
						if (btnWizard2 == null) {
							btnWizard2 = (Button) findViewById(R.id.btnWizard2);
						}
						if (btnWizard3 == null) {
							btnWizard3 = (Button) findViewById(R.id.btnWizard3);
						}
						if (btnWizard4 == null) {
							btnWizard4 = (Button) findViewById(R.id.btnWizard4);
						}
						if (btnWizard1 != null) {
							btnWizard1.setVisibility(View.VISIBLE);
							btnWizard1.setText(labels[0]);
							// Setting the id to 1001 lets clickWizardBtn switch on it. After this,
							// findViewById(R.id.btnWizard1) no longer finds the button, so the
							// cached field is what keeps later messages working. BTN1..BTN4 in the
							// constructor hold the same four numbers.
							btnWizard1.setId(1001);
							btnWizard1.setOnClickListener(clickWizardBtn);
						}
						if (labels.length > 1) {
							if (btnWizard2 != null) {
								btnWizard2.setVisibility(View.VISIBLE);
								btnWizard2.setText(labels[1]);
								btnWizard2.setId(1002);
								btnWizard2.setOnClickListener(clickWizardBtn);
							}
						} else if (btnWizard2 != null) {
							btnWizard2.setVisibility(View.GONE);
						}
						if (labels.length > 2) {
							if (btnWizard3 != null) {
								btnWizard3.setVisibility(View.VISIBLE);
								btnWizard3.setText(labels[2]);
								btnWizard3.setId(1003);
								btnWizard3.setOnClickListener(clickWizardBtn);
							}
						} else if (btnWizard3 != null) {
							btnWizard3.setVisibility(View.GONE);
						}
						if (labels.length > 3) {
							if (btnWizard4 != null) {
								btnWizard4.setVisibility(View.VISIBLE);
								btnWizard4.setText(labels[3]);
								btnWizard4.setId(1004);
								btnWizard4.setOnClickListener(clickWizardBtn);
							}
						} else if (btnWizard4 != null) {
							btnWizard4.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "setButtonHandler()", e);
				}
				super.handleMessage(message);
			}
		};

		/* wizard buttons carry the ids 1001..1004 set in setButtonHandler */
		clickWizardBtn = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					switch (view.getId()) {
					case 1001:
						CallWebFunction(btnResponseFunction[0] + "();");
						break;
					case 1002:
						CallWebFunction(btnResponseFunction[1] + "();");
						break;
					case 1003:
						CallWebFunction(btnResponseFunction[2] + "();");
						break;
					case 1004:
						CallWebFunction(btnResponseFunction[3] + "();");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "clickWizardBtn()", e);
				}
			}
		};

		GetApSsidByNvrHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				PelmetraLib.executeAsyncTask(new GetApSsidByNvrTask(), new String[0]);
			}
		};

		GenQRCodeImageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				int result = -1;
				File file = null;
				try {
					LOG(TypeDefine.LL.I, "GenQRCodeImageHandler => ");
					Bitmap bitmap = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
					String rootDir = PelmetraLib.getRootDir(mContext);
					File dir = new File(rootDir + "/qrcode");
					dir.mkdirs();
					file = new File(dir, "qrcode.png");
					// Any older image is deleted first, so the reply always points at the newly
					// written file.
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream stream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.flush();
					stream.close();
					try {
						// The confirm id is the part after ':' in the fourth ';' field. It is only
						// logged. Its own catch keeps a malformed string from turning a written
						// image into a failure.
						String confirmId = QRCodeImageStr.split(";")[3].split(":")[1];
						LOG(TypeDefine.LL.E, "GenQRCodeImageHandler QRCodeConfirmId=" + confirmId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LOG(TypeDefine.LL.I, "GenQRCodeImageHandler file=" + file);
					result = 0;
				} catch (WriterException e) {
					PelmetraLib.ELog(mContext, "GenQRCodeImageHandler() WriterException", e);
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "GenQRCodeImageHandler()", e);
				}
				// The reply fields are joined by a literal backslash-t, the same as RET_ITEM, not
				// a tab character. Success gives "14\t0\t<path>", with result 0 and the path. If
				// anything fails before the file object is made, result stays -1 and the path
				// reads "null".
				String backStr = "14\\t" + result + "\\t" + file;
				LOG(TypeDefine.LL.I, "backStr=" + backStr);
				WebComObject_SetCloudDeviceConfigInfo(backStr);
			}
		};

		showWebActionHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					LOG(TypeDefine.LL.I, "showWebActionHandler => '" + setWebActionStr + "'");
					// setWebActionStr must look like "key=a&b". "Finish" anywhere among the items
					// closes the wizard. A string without '=' throws and is logged.
					String[] actions = setWebActionStr.split("=")[1].split("&");
					boolean finish = false;
					for (int idx = 0; idx < actions.length; idx++) {
						if (actions[idx].equals("Finish")) {
							finish = true;
						}
					}
					if (finish) {
						showWizardWebView(false);
					}
				} catch (Exception e) {
					PelmetraLib.ELog(mContext, "showWebActionHandler()", e);
				}
				super.handleMessage(message);
			}
		};

		// what 1 claims slot 0 and pushes slot 1 from 1 to 2. what 2 gives slot 1 the value 1 only
		// when slot 0 is not already 1. After either message, slots 0 and 1 never both hold 1, so
		// at most one of them draws bmNvrBoxAdd. Other what values are ignored.
		SetNvrBoxModeHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				int what = message.what;
				if (what == 1) {
					iNvrBoxMode[0] = 1;
					if (iNvrBoxMode[1] == 1) {
						iNvrBoxMode[1] = 2;
					}
				} else if (what == 2) {
					if (iNvrBoxMode[0] == 1) {
						iNvrBoxMode[1] = 2;
					} else {
						iNvrBoxMode[1] = 1;
					}
				}
			}
		};

		liveRecordHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				int ch = message.what;
				LOG(TypeDefine.LL.V, "handleMessage : " + ch);
				// For o.IsIndep, the channel is set to 3 and handed to cb. Otherwise only a
				// channel with LiveRec above 0 goes to clickLiveRecord. The button is refreshed
				// either way.
				if (o.IsIndep) {
					LiveRec[ch] = 3;
					cb.clickRecorder(ch);
				} else if (LiveRec[ch] > 0) {
					LOG(TypeDefine.LL.V, "handleMessage LiveRec[" + ch + "] = " + LiveRec[ch]);
					clickLiveRecord();
				}
				updateLiveRecordBtn();
			}
		};

		/* cycle through all channels one by one */
		fullSequenceHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				// A FullSequenceCh of 0 stops the cycle: the handler neither advances nor
				// reschedules. The count wraps after MAX_CH, so with 36 the order runs ..., 35,
				// 36, 1.
				if (FullSequenceCh > 0) {
					FullSequenceCh++;
					if (FullSequenceCh > MAX_CH) {
						FullSequenceCh = 1;
					}
					BtnToSetDVRCH(FullSequenceCh);
					// pref_sequence_time is in seconds and must parse as an int; "5" gives 5000
					// ms. A parse failure is not caught here.
					fullSequenceHandler.sendEmptyMessageDelayed(0,
							Integer.parseInt(PelmetraLib.pref_sequence_time) * 1000);
				}
			}
		};

		clickButton = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Until a login response arrives, only ivBack reacts. A null cb lets every click
				// through.
				if (view.getId() != R.id.ivBack && cb != null && !cb.LiveHasLoginResponse()) {
					return;
				}
				switch (view.getId()) {
				case R.id.ibFullSequence:
				case R.id.ibFullSequence_h:
					SetFullSequence();
					break;
				case R.id.ibIPCamAudioOn:
				case R.id.ibIPCamAudioOn_h:
					setIPCamAudioOnEnable();
					break;
				case R.id.ibMultiCut:
				case R.id.ibMultiCut_h:
					checkPanels(2);
					showMultiCutAnim();
					break;
				case R.id.ibMultiCut12Ch:
				case R.id.ibMultiCut12Ch_h:
					BtnToSetDVRCH(8021);
					break;
				case R.id.ibMultiCut16Ch:
				case R.id.ibMultiCut16Ch_h:
					BtnToSetDVRCH(8019);
					break;
				case R.id.ibMultiCut2Ch:
				case R.id.ibMultiCut2Ch_h:
					BtnToSetDVRCH(8023);
					break;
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
				case R.id.ibNvrDelCh:
				case R.id.ibNvrDelCh_h:
					clickNvrDelCh();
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
				case R.id.ibSingleCh:
				case R.id.ibSingleCh_h:
					// With Nvr_Mic_Support, this button drives the microphone panel, not the
					// single-channel panel. The first tap while the speaker is on turns the
					// speaker off.
					if (Nvr_Mic_Support) {
						if (SpeakerEnable) {
							SpeakerEnable = false;
							showNvrMicrophonePanel();
							break;
						}
						checkPanels(31);
						showNvrMicrophoneAnim();
						break;
					}
					checkPanels(3);
					showSingleChAnim();
					break;
				case R.id.ibSnapshot:
				case R.id.ibSnapshot_h:
					checkPanels(0);
					cb.clickSnapshot();
					break;
				case R.id.ibSpeaker:
				case R.id.ibSpeaker_h:
					setIPCamSpeaker();
					break;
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
				case R.id.ivIRI_Enhence:
					SetIRI(10);
					break;
				case R.id.ivIRI_Normal:
					SetIRI(5);
					break;
				case R.id.ivIRI_Off:
					SetIRI(0);
					break;
				case R.id.ivLeftBarClose:
					showLeftBar();
					break;
				case R.id.ivLeftBarExpand:
					checkPanels(0);
					showLeftBar();
					break;
				case R.id.rlIVS:
					clickIVS();
					break;
				case R.id.rlInformation:
					showInformation();
					break;
				case R.id.tvPreset1:
					// A short tap moves to a preset only if the matching o.CanGoPresetN flag is
					// set. Otherwise it shows a toast.
					if (o.CanGoPreset1) {
						clickPresetBtn(1, PelmetraLib.PTZ_GOTO_PRESET1);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset2:
					if (o.CanGoPreset2) {
						clickPresetBtn(2, PelmetraLib.PTZ_GOTO_PRESET2);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset3:
					if (o.CanGoPreset3) {
						clickPresetBtn(3, PelmetraLib.PTZ_GOTO_PRESET3);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset4:
					if (o.CanGoPreset4) {
						clickPresetBtn(4, PelmetraLib.PTZ_GOTO_PRESET4);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset5:
					if (o.CanGoPreset5) {
						clickPresetBtn(5, PelmetraLib.PTZ_GOTO_PRESET5);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvPreset6:
					if (o.CanGoPreset6) {
						clickPresetBtn(6, PelmetraLib.PTZ_GOTO_PRESET6);
						break;
					}
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
					break;
				case R.id.tvVR1080P:
					// Profile devices take the index strings "0" to "3". Other devices take the
					// stream names.
					clickStreamTypeBtn(o.IsIpcamProfile ? "0" : "HD1080P");
					break;
				case R.id.tvVR720P:
					clickStreamTypeBtn(o.IsIpcamProfile ? "1" : "HD720P");
					break;
				case R.id.tvVRQVGA:
					clickStreamTypeBtn(o.IsIpcamProfile ? "3" : "QVGA");
					break;
				case R.id.tvVRVGA:
					clickStreamTypeBtn(o.IsIpcamProfile ? "2" : "VGA");
					break;
				case R.id.btnBuy:
					gotoBuyQuota();
					break;
				case R.id.btnSystemLog:
					clickSystemLog();
					break;
				case R.id.ibAudioCh:
				case R.id.ibAudioCh_h:
					checkPanels(4);
					if (o.IsIPCam) {
						showIPCamAudioAnim();
						break;
					}
					showAudioChAnim();
					break;
				case R.id.ibImgScale_h:
					checkPanels(0);
					changeScale();
					break;
				case R.id.ivBack:
					cb.clickBack();
					break;
				case R.id.ivHeaderMenu:
					checkPanels(1);
					showHeaderMenu();
					break;
				case R.id.ivManualBack:
					showWiFiNvrManualForm(false);
					break;
				case R.id.ivSearchBack:
					showWiFiNvrLocalSearchForm(false);
					break;
				case R.id.rlFaceRecog:
					clickFaceRecog();
					break;
				case R.id.rlPlayback:
					clickPlayback();
					break;
				case R.id.rlRuleEngine:
					clickRuleEngine();
					break;
				case R.id.rlSettings:
					clickAdvance();
					break;
				case R.id.tvLiveStream:
					clickStreamTypeBtn("Live");
					break;
				case R.id.tvRecordStream:
					clickStreamTypeBtn("Record");
					break;
				case R.id.tvSubStream:
					clickStreamTypeBtn("Sub");
					break;
				default:
					LOG(TypeDefine.LL.E, "UI unknown event click.");
					break;
				}
			}
		};

		/* long click on a preset saves the current position */
		longClickButton = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				switch (view.getId()) {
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
				// Returning true consumes the long press, so saving a preset does not also fire
				// the short click that would move to it.
				return true;
			}
		};

		/* push to talk */
		touchMicrophone = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivMicrophone.setVisibility(View.GONE);
					ivMicAnim.setVisibility(View.VISIBLE);
					((AnimationDrawable) ivMicAnim.getDrawable()).start();
					cb.touchSetMicSending(true);
					return true;
				case MotionEvent.ACTION_UP:
				// ACTION_CANCEL also stops sending, so talking ends when the system takes the
				// gesture away. Returning true keeps the ACTION_UP coming.
				case MotionEvent.ACTION_CANCEL:
					ivMicAnim.setVisibility(View.GONE);
					ivMicrophone.setVisibility(View.VISIBLE);
					cb.touchSetMicSending(false);
					return true;
				default:
					return true;
				}
			}
		};

		scrollerChanged = new KScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(KScrollView view, int x, int y, int oldX, int oldY) {
				if (PtzSetupShowFlag) {
					checkPtzControlButtons();
				}
			}
		};

		changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Values are sent only when the thumb is released, not during the drag.
				switch (bar.getId()) {
				case R.id.sbBbarLED:
					cb.clickSetLEDLevel(bar.getProgress());
					break;
				case R.id.sbBbarShutter:
					cb.clickSetShutterLevel(bar.getProgress());
					break;
				default:
					break;
				}
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
		};

		/* single channel view: pinch zoom, hot point and drag to pan/tilt */
		touchMyLiveView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int chIdx;
				int threshold;
				int diffX;
				int diffY;
				boolean digitalPtz;
				try {
					LOG(TypeDefine.LL.V, "touchMyLiveView PtzOn=" + PtzOn + ", ch=" + cb.getCurrentCH()
							+ ", gestureFlag=" + gestureFlag);
					// Channels above 16 on dependent DVRs use a separate touch path, unless the
					// DVR is OSD or old MPEG-4.
					if (!o.IsIndep && o.IsDVR && cb.getCurrentCH() > 16 && !o.IsDVR_OSD && !o.IsOldMpeg4Dvr) {
						return onTouchDvrDependent(view, event);
					}
					// Returning false leaves the event unconsumed whenever gestures are off, an
					// animation runs, or PTZ is off.
					if (!gestureFlag || IsAnimating || !PtzOn) {
						LOG(TypeDefine.LL.E, "touchMyLiveView return false;");
						return false;
					}
					if (o.IsIPCam) {
						chIdx = 0;
					} else {
						// getNewCurrentCH() is 1-based, and chIdx indexes the per-channel arrays
						// from 0. IP cameras always use index 0.
						chIdx = cb.getNewCurrentCH() - 1;
					}
					// The pinch branch only changes the matrix and flags. Apart from the zoom
					// returns, events fall through to the tap and drag handling below.
					if (o.myPtzEPTZ[chIdx] || o.myPtzZoom[chIdx]) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							savedMatrix.set(matrix);
							prev.set(event.getX(), event.getY());
							mode = 1;
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							mode = 0;
							ZoomingFlag = false;
							break;
						case MotionEvent.ACTION_MOVE:
							if (mode == 1) {
								matrix.set(savedMatrix);
								matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
								break;
							}
							if (mode == 2) {
								float newDist = spacing(event);
								if (o.myPtzDPTZ && !o.myPtzDPTZOn && !o.orgPtzZoom) {
									LOG(TypeDefine.LL.E, "has DPTZ but turn off, so don't do any zoom.");
									break;
								}
								// At most one zoom command is sent per pinch. ZoomingFlag is set
								// once the finger distance has changed by more than 100 from where
								// the second finger went down, and only ACTION_UP or
								// ACTION_POINTER_UP clears it. For example, fingers that start 200
								// apart and spread to 320 send one zoom-in. Later moves return
								// early, before the matrix is touched. Spacings of 10 or less are
								// ignored.
								if (newDist > 10.0F) {
									if (ZoomingFlag) {
										return true;
									}
									if (oldDist - newDist > 100.0F) {
										LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
										SetPtzZoomInMore(chIdx, false);
										ZoomingFlag = true;
									} else if (newDist - oldDist > 100.0F) {
										LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
										SetPtzZoomInMore(chIdx, true);
										ZoomingFlag = true;
									}
									matrix.set(savedMatrix);
									float scale = newDist / oldDist;
									matrix.postScale(scale, scale, mid.x, mid.y);
									return true;
								}
							}
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							oldDist = spacing(event);
							if (oldDist > 10.0F) {
								savedMatrix.set(matrix);
								midPoint(mid, event);
								mode = 2;
								LOG(TypeDefine.LL.D, "mode=ZOOM");
								return true;
							}
							break;
						default:
							break;
						}
					}
					// This switch uses the unmasked action. Secondary-pointer events carry index
					// bits, so they land in default and are consumed here.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ScrollDownX = (int) event.getX();
						ScrollDownY = (int) event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// ScrollDownX greater than 0 means a press was recorded by ACTION_DOWN. A
						// press at exactly x = 0 counts as no press.
						if (ScrollDownX > 0) {
							boolean hasPtzPlus = o.myPtzEPTZ[chIdx] || o.myPtzDPTZ;
							// A second tap while touchDownFlag is still set zooms to the maximum.
							// If showHotPointIconHandler runs first, it consumes the flag, and the
							// next tap counts as a first tap again.
							if (touchDownFlag) {
								/* second tap: zoom to max */
								if (hasPtzPlus || o.myPtzZoom[chIdx]) {
									mUILib.showPtzZoomMaxAnim(false);
									cb.touchSetHotPoint(1);
									if (o.myPtzEPTZ[chIdx]) {
										// The EPTZ call waits 3000 ms after the zoom-max animation
										// and hot point command. Other zoom types go straight to
										// SetPtzZoomMax.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												SetEPTZ();
											}
										}, 3000L);
									} else {
										SetPtzZoomMax();
									}
								}
								touchDownFlag = false;
							} else if (hasPtzPlus || o.myPtzPan[chIdx] || o.myPtzTilt[chIdx] || o.myPtzZoom[chIdx]) {
								/* first tap: remember the hot point */
								HotPointX = ScrollDownX;
								HotPointY = ScrollDownY;
								touchDownFlag = true;
								if (o.myPtzEPTZ[chIdx] || o.myPtzDPTZOn || o.myPtzPan[chIdx] || o.myPtzTilt[chIdx]) {
									if (o.myPtzEPTZ[chIdx] && !ePTZ_On) {
										waitforCloseTouchDownFlag();
									} else {
										waitforCloseHotPointFocus();
									}
								}
							}
						} else if (JoyStickIndex > 0) {
							// A release with no recorded press but an active joystick direction
							// sends PTZ_STOP and clears the direction.
							mUILib.showPtzJoystick(JoyStickIndex, 8);
							cb.clickSetPtzCommand(PelmetraLib.PTZ_STOP);
							JoyStickIndex = 0;
						}
						// Every release clears the press point, so moves only act between a down
						// and the next up.
						ScrollDownX = 0;
						ScrollDownY = 0;
						return true;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						return true;
					}
					if (ScrollDownX <= 0) {
						return true;
					}
					threshold = sc(30);
					diffX = (int) event.getX() - ScrollDownX;
					diffY = (int) event.getY() - ScrollDownY;
					digitalPtz = ePTZ_On || o.myPtzDPTZOn;
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
				try {
					boolean dccs = false;
					boolean direct8 = false;
					boolean direct8Go = false;
					boolean freeMove = false;
					// If a capability lookup throws, dccs and direct8 keep any values already
					// assigned, while direct8Go and freeMove fall back to false.
					try {
						dccs = o.IsHybrid && o.myDvrDCCS[chIdx];
						direct8 = o.IsIPCam || dccs;
						direct8Go = digitalPtz || (o.myPtzPan[chIdx] && o.myPtzTilt[chIdx]) || dccs;
						freeMove = digitalPtz || dccs;
					} catch (Exception e) {
						e.printStackTrace();
						direct8Go = false;
						freeMove = false;
					}
					LOG(TypeDefine.LL.V, "Direct8=" + direct8 + ", Direct8Go=" + direct8Go + ", diffX=" + diffX
							+ ", diffY=" + diffY + ", DD=" + threshold);
					/* diagonal directions */
					if (direct8 && diffX < -threshold && diffY < -threshold) {
						if (direct8Go) {
							dropPTZ(23, dccs);
						}
						return true;
					}
					if (direct8 && diffX > threshold && diffY < -threshold) {
						if (direct8Go) {
							dropPTZ(22, dccs);
						}
						return true;
					}
					if (direct8 && diffX < -threshold && diffY > threshold) {
						if (direct8Go) {
							dropPTZ(21, dccs);
						}
						return true;
					}
					if (direct8 && diffX > threshold && diffY > threshold) {
						if (direct8Go) {
							dropPTZ(20, dccs);
						}
						return true;
					}
					/* straight directions */
					if (diffX < -threshold * 2) {
						if (!freeMove && !o.myPtzPan[chIdx]) {
							return true;
						}
						dropPTZ(25, dccs);
						return true;
					}
					if (diffX > threshold * 2) {
						if (!freeMove && !o.myPtzPan[chIdx]) {
							return true;
						}
						dropPTZ(24, dccs);
						return true;
					}
					if (diffY < -threshold * 2) {
						if (!freeMove && !o.myPtzTilt[chIdx]) {
							return true;
						}
						dropPTZ(27, dccs);
						return true;
					}
					if (diffY > threshold * 2 && (freeMove || o.myPtzTilt[chIdx])) {
						dropPTZ(26, dccs);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};

		showHotPointIconHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Runs only if no second tap cleared touchDownFlag first, and it then clears the
				// flag itself.
				if (touchDownFlag) {
					cb.touchSetHotPoint(0);
					mUILib.showHotPointAnimation();
					touchDownFlag = false;
				}
				super.handleMessage(message);
			}
		};

		touchMultiChView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (IsAnimating) {
					return false;
				}
				if (LiveRecEdit) {
					return LiveRecordOnTouch(view, event);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// DOWN falls into MOVE, so the swipe test also runs on the first contact,
					// where diffX is 0.
					ScrollDownX = (int) event.getX();
					// fall through
				case MotionEvent.ACTION_MOVE:
					if (ScrollDownX > 0) {
						int threshold = sc(30);
						int diffX = (int) event.getX() - ScrollDownX;
						if (diffX < -threshold) {
							MultiChCutAnimation(view, 25);
						} else if (diffX > threshold) {
							MultiChCutAnimation(view, 24);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (ScrollDownX > 0) {
						// A release after a recorded press opens the touched tile as a single
						// channel.
						goMultiCutToSingleCh(view);
					}
					ScrollDownX = 0;
					break;
				default:
					break;
				}
				return true;
			}
		};

		handlerDrawBitmapNvr2Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					// Frames that arrive during an animation are dropped, not queued.
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					int arg1 = message.arg1;
					// what is the tile index from 0, and arg1 is the channel handed to
					// checkIsOutOfChannel and DrawBitmapNvrCh.
					if (checkIsOutOfChannel(arg1)) {
						return;
					}
					ImageView view = null;
					ImageView hiddenView = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = bPortrait ? ivNvr2CutPortCh1 : ivNvr2CutLandCh1;
						hiddenView = bPortrait ? ivNvr2CutLandCh1 : ivNvr2CutPortCh1;
						recId = bPortrait ? R.id.ivNvr2CutPortCh1Rec : R.id.ivNvr2CutLandCh1Rec;
						break;
					case 1:
						view = bPortrait ? ivNvr2CutPortCh2 : ivNvr2CutLandCh2;
						hiddenView = bPortrait ? ivNvr2CutLandCh2 : ivNvr2CutPortCh2;
						recId = bPortrait ? R.id.ivNvr2CutPortCh2Rec : R.id.ivNvr2CutLandCh2Rec;
						break;
					default:
						break;
					}
					// Layouts with portrait and landscape tiles also update the hidden
					// orientation's tile. After a rotation, that tile already matches the cover or
					// progress state.
					if (hiddenView != null) {
						if (bVCoverNVR[what]) {
							hiddenView.setImageBitmap(bmCover);
							hiddenView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[what]) {
							hiddenView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(view, what, arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr4Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					ImageView view = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = ivNvr4CutCh1;
						recId = R.id.ivNvr4CutCh1Rec;
						break;
					case 1:
						view = ivNvr4CutCh2;
						recId = R.id.ivNvr4CutCh2Rec;
						break;
					case 2:
						view = ivNvr4CutCh3;
						recId = R.id.ivNvr4CutCh3Rec;
						break;
					case 3:
						view = ivNvr4CutCh4;
						recId = R.id.ivNvr4CutCh4Rec;
						break;
					default:
						break;
					}
					DrawBitmapNvrCh(view, what, message.arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr6Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					int arg1 = message.arg1;
					if (checkIsOutOfChannel(arg1)) {
						return;
					}
					ImageView view = null;
					ImageView hiddenView = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = bPortrait ? ivNvr6CutPortCh1 : ivNvr6CutLandCh1;
						hiddenView = bPortrait ? ivNvr6CutLandCh1 : ivNvr6CutPortCh1;
						recId = bPortrait ? R.id.ivNvr6CutPortCh1Rec : R.id.ivNvr6CutLandCh1Rec;
						break;
					case 1:
						view = bPortrait ? ivNvr6CutPortCh2 : ivNvr6CutLandCh2;
						hiddenView = bPortrait ? ivNvr6CutLandCh2 : ivNvr6CutPortCh2;
						recId = bPortrait ? R.id.ivNvr6CutPortCh2Rec : R.id.ivNvr6CutLandCh2Rec;
						break;
					case 2:
						view = bPortrait ? ivNvr6CutPortCh3 : ivNvr6CutLandCh3;
						hiddenView = bPortrait ? ivNvr6CutLandCh3 : ivNvr6CutPortCh3;
						recId = bPortrait ? R.id.ivNvr6CutPortCh3Rec : R.id.ivNvr6CutLandCh3Rec;
						break;
					case 3:
						view = bPortrait ? ivNvr6CutPortCh4 : ivNvr6CutLandCh4;
						hiddenView = bPortrait ? ivNvr6CutLandCh4 : ivNvr6CutPortCh4;
						recId = bPortrait ? R.id.ivNvr6CutPortCh4Rec : R.id.ivNvr6CutLandCh4Rec;
						break;
					case 4:
						view = bPortrait ? ivNvr6CutPortCh5 : ivNvr6CutLandCh5;
						hiddenView = bPortrait ? ivNvr6CutLandCh5 : ivNvr6CutPortCh5;
						recId = bPortrait ? R.id.ivNvr6CutPortCh5Rec : R.id.ivNvr6CutLandCh5Rec;
						break;
					case 5:
						view = bPortrait ? ivNvr6CutPortCh6 : ivNvr6CutLandCh6;
						hiddenView = bPortrait ? ivNvr6CutLandCh6 : ivNvr6CutPortCh6;
						recId = bPortrait ? R.id.ivNvr6CutPortCh6Rec : R.id.ivNvr6CutLandCh6Rec;
						break;
					default:
						break;
					}
					if (hiddenView != null) {
						if (bVCoverNVR[what]) {
							hiddenView.setImageBitmap(bmCover);
							hiddenView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[what]) {
							hiddenView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(view, what, arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr9Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					ImageView view = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = ivNvr9CutCh1;
						recId = R.id.ivNvr9CutCh1Rec;
						break;
					case 1:
						view = ivNvr9CutCh2;
						recId = R.id.ivNvr9CutCh2Rec;
						break;
					case 2:
						view = ivNvr9CutCh3;
						recId = R.id.ivNvr9CutCh3Rec;
						break;
					case 3:
						view = ivNvr9CutCh4;
						recId = R.id.ivNvr9CutCh4Rec;
						break;
					case 4:
						view = ivNvr9CutCh5;
						recId = R.id.ivNvr9CutCh5Rec;
						break;
					case 5:
						view = ivNvr9CutCh6;
						recId = R.id.ivNvr9CutCh6Rec;
						break;
					case 6:
						view = ivNvr9CutCh7;
						recId = R.id.ivNvr9CutCh7Rec;
						break;
					case 7:
						view = ivNvr9CutCh8;
						recId = R.id.ivNvr9CutCh8Rec;
						break;
					case 8:
						view = ivNvr9CutCh9;
						recId = R.id.ivNvr9CutCh9Rec;
						break;
					default:
						break;
					}
					DrawBitmapNvrCh(view, what, message.arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr12Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					int arg1 = message.arg1;
					if (checkIsOutOfChannel(arg1)) {
						return;
					}
					ImageView view = null;
					ImageView hiddenView = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = bPortrait ? ivNvr12CutPortCh1 : ivNvr12CutLandCh1;
						hiddenView = bPortrait ? ivNvr12CutLandCh1 : ivNvr12CutPortCh1;
						recId = bPortrait ? R.id.ivNvr12CutPortCh1Rec : R.id.ivNvr12CutLandCh1Rec;
						break;
					case 1:
						view = bPortrait ? ivNvr12CutPortCh2 : ivNvr12CutLandCh2;
						hiddenView = bPortrait ? ivNvr12CutLandCh2 : ivNvr12CutPortCh2;
						recId = bPortrait ? R.id.ivNvr12CutPortCh2Rec : R.id.ivNvr12CutLandCh2Rec;
						break;
					case 2:
						view = bPortrait ? ivNvr12CutPortCh3 : ivNvr12CutLandCh3;
						hiddenView = bPortrait ? ivNvr12CutLandCh3 : ivNvr12CutPortCh3;
						recId = bPortrait ? R.id.ivNvr12CutPortCh3Rec : R.id.ivNvr12CutLandCh3Rec;
						break;
					case 3:
						view = bPortrait ? ivNvr12CutPortCh4 : ivNvr12CutLandCh4;
						hiddenView = bPortrait ? ivNvr12CutLandCh4 : ivNvr12CutPortCh4;
						recId = bPortrait ? R.id.ivNvr12CutPortCh4Rec : R.id.ivNvr12CutLandCh4Rec;
						break;
					case 4:
						view = bPortrait ? ivNvr12CutPortCh5 : ivNvr12CutLandCh5;
						hiddenView = bPortrait ? ivNvr12CutLandCh5 : ivNvr12CutPortCh5;
						recId = bPortrait ? R.id.ivNvr12CutPortCh5Rec : R.id.ivNvr12CutLandCh5Rec;
						break;
					case 5:
						view = bPortrait ? ivNvr12CutPortCh6 : ivNvr12CutLandCh6;
						hiddenView = bPortrait ? ivNvr12CutLandCh6 : ivNvr12CutPortCh6;
						recId = bPortrait ? R.id.ivNvr12CutPortCh6Rec : R.id.ivNvr12CutLandCh6Rec;
						break;
					case 6:
						view = bPortrait ? ivNvr12CutPortCh7 : ivNvr12CutLandCh7;
						hiddenView = bPortrait ? ivNvr12CutLandCh7 : ivNvr12CutPortCh7;
						recId = bPortrait ? R.id.ivNvr12CutPortCh7Rec : R.id.ivNvr12CutLandCh7Rec;
						break;
					case 7:
						view = bPortrait ? ivNvr12CutPortCh8 : ivNvr12CutLandCh8;
						hiddenView = bPortrait ? ivNvr12CutLandCh8 : ivNvr12CutPortCh8;
						recId = bPortrait ? R.id.ivNvr12CutPortCh8Rec : R.id.ivNvr12CutLandCh8Rec;
						break;
					case 8:
						view = bPortrait ? ivNvr12CutPortCh9 : ivNvr12CutLandCh9;
						hiddenView = bPortrait ? ivNvr12CutLandCh9 : ivNvr12CutPortCh9;
						recId = bPortrait ? R.id.ivNvr12CutPortCh9Rec : R.id.ivNvr12CutLandCh9Rec;
						break;
					case 9:
						view = bPortrait ? ivNvr12CutPortCh10 : ivNvr12CutLandCh10;
						hiddenView = bPortrait ? ivNvr12CutLandCh10 : ivNvr12CutPortCh10;
						recId = bPortrait ? R.id.ivNvr12CutPortCh10Rec : R.id.ivNvr12CutLandCh10Rec;
						break;
					case 10:
						view = bPortrait ? ivNvr12CutPortCh11 : ivNvr12CutLandCh11;
						hiddenView = bPortrait ? ivNvr12CutLandCh11 : ivNvr12CutPortCh11;
						recId = bPortrait ? R.id.ivNvr12CutPortCh11Rec : R.id.ivNvr12CutLandCh11Rec;
						break;
					case 11:
						view = bPortrait ? ivNvr12CutPortCh12 : ivNvr12CutLandCh12;
						hiddenView = bPortrait ? ivNvr12CutLandCh12 : ivNvr12CutPortCh12;
						recId = bPortrait ? R.id.ivNvr12CutPortCh12Rec : R.id.ivNvr12CutLandCh12Rec;
						break;
					default:
						break;
					}
					if (hiddenView != null) {
						if (bVCoverNVR[what]) {
							hiddenView.setImageBitmap(bmCover);
							hiddenView.setScaleType(ImageView.ScaleType.CENTER);
						} else if (bNvrCutProgress[what]) {
							hiddenView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					DrawBitmapNvrCh(view, what, arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvr16Ch = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					ImageView view = null;
					int recId = 0;
					switch (what) {
					case 0:
						view = ivNvr16CutCh1;
						recId = R.id.ivNvr16CutCh1Rec;
						break;
					case 1:
						view = ivNvr16CutCh2;
						recId = R.id.ivNvr16CutCh2Rec;
						break;
					case 2:
						view = ivNvr16CutCh3;
						recId = R.id.ivNvr16CutCh3Rec;
						break;
					case 3:
						view = ivNvr16CutCh4;
						recId = R.id.ivNvr16CutCh4Rec;
						break;
					case 4:
						view = ivNvr16CutCh5;
						recId = R.id.ivNvr16CutCh5Rec;
						break;
					case 5:
						view = ivNvr16CutCh6;
						recId = R.id.ivNvr16CutCh6Rec;
						break;
					case 6:
						view = ivNvr16CutCh7;
						recId = R.id.ivNvr16CutCh7Rec;
						break;
					case 7:
						view = ivNvr16CutCh8;
						recId = R.id.ivNvr16CutCh8Rec;
						break;
					case 8:
						view = ivNvr16CutCh9;
						recId = R.id.ivNvr16CutCh9Rec;
						break;
					case 9:
						view = ivNvr16CutCh10;
						recId = R.id.ivNvr16CutCh10Rec;
						break;
					case 10:
						view = ivNvr16CutCh11;
						recId = R.id.ivNvr16CutCh11Rec;
						break;
					case 11:
						view = ivNvr16CutCh12;
						recId = R.id.ivNvr16CutCh12Rec;
						break;
					case 12:
						view = ivNvr16CutCh13;
						recId = R.id.ivNvr16CutCh13Rec;
						break;
					case 13:
						view = ivNvr16CutCh14;
						recId = R.id.ivNvr16CutCh14Rec;
						break;
					case 14:
						view = ivNvr16CutCh15;
						recId = R.id.ivNvr16CutCh15Rec;
						break;
					case 15:
						view = ivNvr16CutCh16;
						recId = R.id.ivNvr16CutCh16Rec;
						break;
					default:
						break;
					}
					DrawBitmapNvrCh(view, what, message.arg1, recId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNvrSingleCh = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					int what = message.what;
					checkInitImageSize();
					ImageView view;
					if (IsGestureZoomFlag) {
						view = ivGestureView;
					} else {
						view = ivMyLiveView;
					}
					// Drawing priority is cover, then an empty NVR box slot, then the live bitmap.
					if (bVCoverNVR[what]) {
						view.setImageBitmap(bmCover);
						view.setScaleType(ImageView.ScaleType.CENTER);
					} else if (o.IsNvrBox && bVLossNVR[what] && iNvrBoxMode[what] > 0) {
						Log.e("KKK", "handlerDrawBitmapNvrSingleCh chId=" + what + ", iNvrBoxMode[" + what + "]="
								+ iNvrBoxMode[what]);
						// Mode 1 shows the add icon, except while channels are being deleted. Any
						// other positive mode leaves the slot blank.
						if (iNvrBoxMode[what] == 1 && !NvrDelChEdit) {
							view.setImageBitmap(bmNvrBoxAdd);
						} else {
							view.setImageBitmap(null);
						}
						view.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						view.setImageBitmap(m_bmp);
						ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bSingleChProgress) {
							bSingleChProgress = false;
							updateMyLiveView();
						}
					}
					if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
						ivLiveRecordingSingleCh.setVisibility(LiveRec[what] <= 0 ? View.GONE : View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		handlerDrawBitmapNormalSingleCh = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					if (IsAnimating) {
						return;
					}
					checkInitImageSize();
					ImageView view;
					if (IsGestureZoomFlag) {
						view = ivGestureView;
					} else {
						view = ivMyLiveView;
					}
					if (o.IsDVR && !o.IsIndep) {
						cb.getCurrentCH();
						llDepDvr4Cut.setVisibility(View.GONE);
						llDepDvr9Cut.setVisibility(View.GONE);
						llDepDvr16Cut.setVisibility(View.GONE);
						// Only message 0 shows a placeholder, and video loss takes precedence over
						// cover.
						if (message.what == 0 && (bVLoss || bVCover)) {
							ivMyLiveView.setScaleType(ImageView.ScaleType.CENTER);
							ivMyLiveView.setImageBitmap(bVLoss ? bmVLoss : bmCover);
						} else {
							ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
							view.setImageBitmap(m_bmp);
						}
						if (bSingleChProgress) {
							bSingleChProgress = false;
							updateMyLiveView();
						}
					} else {
						view.setImageBitmap(m_bmp);
						ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bSingleChProgress) {
							bSingleChProgress = false;
							if (o.IsIPCam) {
								setGesturePanel(true);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		touchQuickPTZ = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				LOG(TypeDefine.LL.V, "touchQuickPTZ");
				if (o.myQuickPtzOn) {
					// Returning false while quick PTZ is off leaves the event to other listeners.
					return cb.onTouchQuickPTZ(view, event);
				}
				return false;
			}
		};

		/* gesture view: drag, pinch zoom and swipe to change channel */
		touchGestureZoom = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				LOG(TypeDefine.LL.V, "touchGestureZoom IsAnimating=" + IsAnimating);
				if (IsAnimating) {
					LOG(TypeDefine.LL.W, "touchGestureZoom -> return false");
					return false;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = 1;
					break;
				case MotionEvent.ACTION_UP:
					// checkZoom runs only when the last finger lifts. It then falls through so the
					// mode is reset too.
					checkZoom(true);
					// fall through
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float dx = event.getX() - prev.x;
						if (dx != 0.0F) {
							if (CanDragImage()) {
								matrix.set(savedMatrix);
								matrix.postTranslate(dx, event.getY() - prev.y);
								break;
							}
							// With CanDragImage() false, a horizontal move of more than sc(50)
							// changes channel on multi-channel devices. Resetting mode to 0 makes
							// one swipe change the channel only once.
							if (o.VideoChNum > 1) {
								if (dx > sc(50)) {
									SingleChAnimation(24);
									mode = 0;
								} else if (dx < sc(-50)) {
									SingleChAnimation(25);
									mode = 0;
								}
							}
							return true;
						}
						break;
					}
					if (mode == 2) {
						if (CanZoomImage()) {
							float newDist = spacing(event);
							if (newDist > 10.0F) {
								if (!IsGestureZoomFlag) {
									showGestureZoomView(true);
								}
								// Scale is measured against the spacing when the second finger
								// went down. Zoom-in stops at IsZoomInMax(), but zoom-out is still
								// allowed.
								float scale = newDist / dist;
								if (scale > 1.0F && IsZoomInMax()) {
									return true;
								}
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
							break;
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					dist = spacing(event);
					if (spacing(event) > 10.0F) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2;
					}
					break;
				default:
					break;
				}
				// Every handled event reapplies the matrix and recentres the image, including
				// events that changed nothing.
				ivGestureView.setImageMatrix(matrix);
				center();
				return true;
			}
		};

		handlerHideSurfaceViewCh = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					// what is the channel handed to GetSurfaceViewBox, and that box is hidden.
					ShowSurfaceViewBox(GetSurfaceViewBox(message.what), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/* system log list: pull down to refresh, scroll up to load more */
		touchScrollView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						ScrollDownY = 0;
						// On release, a pull past the refresh line reloads the log. Any shorter
						// pull snaps the list back to the top. Both flags are cleared either way.
						if (DoingScrollDown) {
							setContentListPadding(0);
							if (ScrollToRefresh) {
								refreshSysLog();
							} else {
								svSysLogContentList.scrollTo(0, 0);
							}
						}
						ScrollToRefresh = false;
						DoingScrollDown = false;
						break;
					case MotionEvent.ACTION_MOVE: {
						if (ScrollDownY == 0) {
							ScrollDownY = (int) event.getY();
							// The first move only records the baseline. Nothing is measured until
							// a later move arrives.
							return false;
						}
						int threshold = sc(30);
						int diffY = (int) event.getY() - ScrollDownY;
						// The condition reduces to diffY > threshold. A pull starts only on a
						// downward drag while the list is at its top. The baseline then moves to
						// the current finger, so the padding grows from 0.
						if (!DoingScrollDown && (diffY > threshold || diffY < -threshold) && diffY > threshold
								&& svSysLogContentList.getScrollY() == 0) {
							DoingScrollDown = true;
							ScrollDownY = (int) event.getY();
							diffY = 0;
						}
						if (DoingScrollDown) {
							setContentListPadding(diffY);
							// While pulling, getScrollY() is normally 0, so refresh needs more
							// than twice the threshold. With a threshold of 30, a pull of 45 shows
							// "pull down" (state 2) and a pull of 70 shows "release" (state 3).
							// Only the 2-to-3 and 3-to-2 changes start a flip animation.
							ScrollToRefresh = diffY > threshold * 2 + svSysLogContentList.getScrollY();
							if (diffY > threshold) {
								tvDropText.setText(ScrollToRefresh ? R.string.txtReleaseToRefresh
										: R.string.txtPullDownToRefresh);
								if (ScrollToRefresh && mRefreshState != 3) {
									ivDropIcon.clearAnimation();
									ivDropIcon.startAnimation(mFlipAnimation);
									mRefreshState = 3;
								} else if (!ScrollToRefresh && mRefreshState != 2) {
									if (mRefreshState == 3) {
										ivDropIcon.clearAnimation();
										ivDropIcon.startAnimation(mReverseFlipAnimation);
									}
									mRefreshState = 2;
								}
							} else {
								ScrollToRefresh = false;
								mRefreshState = 1;
							}
						}
						if (!DoingScrollDown && !AllLoadedFlag && !LoadingFlag
								&& ScrollDownY - event.getY() > 10.0F) {
							checkScrollEnd();
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					LOG(TypeDefine.LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
				// Always returns false, so the scroll view still scrolls under these gestures.
				return false;
			}
		};

		checkScrollEndHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (!AllLoadedFlag && !LoadingFlag) {
					int diff = rlLoadingBox.getBottom()
							- (svSysLogContentList.getHeight() + svSysLogContentList.getScrollY());
					// The next page loads when the loading box bottom is within sc(72) of the
					// visible bottom. For example, bottom 2000, height 1200 and scroll 760 give a
					// diff of 40, which is under 72, so it loads.
					if (diff < sc(72)) {
						GetSysLog();
					} else {
						LOG(TypeDefine.LL.W, "diff=" + diff + "  < " + sc(72) + "  no call!!!");
					}
				}
				super.handleMessage(message);
			}
		};
	}

    private void LOG(TypeDefine.LL level, String strLog)
    {
    	PelmetraLib.LOG(level, "MyLiveUI", strLog);
    }
    
    /**
     * Logs at level D under the tag "MyLiveUI".
     */
    private void LOG(String strLog)
    {
    	PelmetraLib.LOG(TypeDefine.LL.D, "MyLiveUI", strLog);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOG("LiveViewMobileUI onCreate()");
		PelmetraLib.TranslateAnimation(this, true);
		
		// The title feature must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.live_view_mobile);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);       
        
		mContext = this;	
		
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(clickButton);
		
		llVVHeader = (LinearLayout) findViewById(R.id.llVVHeader);
		((ImageView) findViewById(R.id.ivHeaderMenu)).setOnClickListener(clickButton);
		llHeaderMenu = (LinearLayout) findViewById(R.id.llHeaderMenu);
		rlPlayback = (RelativeLayout) findViewById(R.id.rlPlayback);
		rlIVS = (RelativeLayout) findViewById(R.id.rlIVS);
		((RelativeLayout) findViewById(R.id.rlInformation)).setOnClickListener(clickButton);
		rlSettings = (RelativeLayout) findViewById(R.id.rlSettings);
		rlRuleEngine = (RelativeLayout) findViewById(R.id.rlRuleEngine);
		rlFaceRecog = (RelativeLayout) findViewById(R.id.rlFaceRecog);
		llVVBbar = (LinearLayout) findViewById(R.id.llVVBbar);
		ibSnapshot = (ImageButton) findViewById(R.id.ibSnapshot);
		ibSnapshot.setOnClickListener(clickButton);
		ibRecorder = (ImageButton) findViewById(R.id.ibRecorder);
		ibRecorder.setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		
        ivLiveRecordingSingleCh = (ImageView) findViewById(R.id.ivLiveRecordingSingleCh);
        
		((ImageView) findViewById(R.id.ivRecDivider)).setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		llMultiCut = (LinearLayout) findViewById(R.id.llMultiCut);
		rlPtzSetupBar = (RelativeLayout) findViewById(R.id.rlPtzSetupBar);
		ivBBarCmdAnimation = (ImageView) findViewById(R.id.ivBBarCmdAnimation);
		PTZ_CMD_ANIM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0, 0, 0, 0);
		PTZ_CMD_ANIM_LP_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		// In landscape the PTZ command animation keeps a right margin of 60 scaled units. Portrait
		// uses none.
		PTZ_CMD_ANIM_LP_H.setMargins(0, 0, sc(60), 0);
		ivLeftBarExpand = (ImageView) findViewById(R.id.ivLeftBarExpand);
		ivLeftBarExpand.setOnClickListener(clickButton);
		((ImageView) findViewById(R.id.ivLeftBarClose)).setOnClickListener(clickButton);
		llLeftBar = (LinearLayout) findViewById(R.id.llLeftBar);
		ibSnapshot_h = (ImageButton) findViewById(R.id.ibSnapshot_h);
		ibSnapshot_h.setOnClickListener(clickButton);
		ibRecorder_h = (ImageButton) findViewById(R.id.ibRecorder_h);
		ibRecorder_h.setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		((ImageView) findViewById(R.id.ivRecDivider_h)).setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		ibImgScale_h = (ImageButton) findViewById(R.id.ibImgScale_h);
		ibImgScale_h.setOnClickListener(clickButton);
		llMultiCut_h = (LinearLayout) findViewById(R.id.llMultiCut_h);
		
		textColorBtnOn = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);
		
		ivMyLiveView = (ImageView) findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty = (ImageView) findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim = (ImageView) findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView = (ImageView) findViewById(R.id.ivGestureView);
		ivGestureZoom = (ImageView) findViewById(R.id.ivGestureZoom);
		ivQuickPTZ = (ImageView) findViewById(R.id.ivQuickPTZ);
		llLiveNvr2CutPort = (LinearLayout) findViewById(R.id.llLiveNvr2CutPort);
		llLiveNvr2CutLand = (LinearLayout) findViewById(R.id.llLiveNvr2CutLand);
		llLiveNvr4Cut = (LinearLayout) findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty = (LinearLayout) findViewById(R.id.llLiveNvr4CutEmpty);
		llLiveNvr6CutPort = (LinearLayout) findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty = (LinearLayout) findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand = (LinearLayout) findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty = (LinearLayout) findViewById(R.id.llLiveNvr6CutLandEmpty);
		llLiveNvr9Cut = (LinearLayout) findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty = (LinearLayout) findViewById(R.id.llLiveNvr9CutEmpty);
		llLiveNvr12CutPort = (LinearLayout) findViewById(R.id.llLiveNvr12CutPort);
		llLiveNvr12CutPortEmpty = (LinearLayout) findViewById(R.id.llLiveNvr12CutPortEmpty);
		llLiveNvr12CutLand = (LinearLayout) findViewById(R.id.llLiveNvr12CutLand);
		llLiveNvr12CutLandEmpty = (LinearLayout) findViewById(R.id.llLiveNvr12CutLandEmpty);
		llLiveNvr16Cut = (LinearLayout) findViewById(R.id.llLiveNvr16Cut);
		llLiveNvr16CutEmpty = (LinearLayout) findViewById(R.id.llLiveNvr16CutEmpty);
		llDepDvr4Cut = (LinearLayout) findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut = (LinearLayout) findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut = (LinearLayout) findViewById(R.id.llDepDvr16Cut);
		tvVVDeviceTitle = (TextView) findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar = (TextView) findViewById(R.id.tvTitleBar);
		tvMyLiveViewTitle = (TextView) findViewById(R.id.tvMyLiveViewTitle);
		tvStreamInfoTitle = (TextView) findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoIP = (TextView) findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoReso = (TextView) findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual = (TextView) findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = (TextView) findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate = (TextView) findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime = (TextView) findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser = (TextView) findViewById(R.id.tvStreamInfoUser);
		tvStreamInfoVers = (TextView) findViewById(R.id.tvStreamInfoVers);
		tvCloudRemainTime = (TextView) findViewById(R.id.tvCloudRemainTime);
		tvCloudRemainQuota = (TextView) findViewById(R.id.tvCloudRemainQuota);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(clickButton);
		btnSystemLog = (Button) findViewById(R.id.btnSystemLog);
		btnSystemLog.setOnClickListener(clickButton);		
        tlStreamingInfo = (TableLayout) findViewById(R.id.tlStreamingInfo);     
        // Column 1 may shrink, so long values wrap instead of widening the table past the screen.
        tlStreamingInfo.setColumnShrinkable(1, true);
        
        
        trCloudConnType = (TableRow) findViewById(R.id.trCloudConnType);
        trCloudRemainTime = (TableRow) findViewById(R.id.trCloudRemainTime);
        trCloudRemainQuota = (TableRow) findViewById(R.id.trCloudRemainQuota);
        trStreamInfoIP = (TableRow) findViewById(R.id.trStreamInfoIP);
        trStreamInfoReso = (TableRow) findViewById(R.id.trStreamInfoReso);
        trSystemLog = (TableRow) findViewById(R.id.trSystemLog);
		
		this.dm = getResources().getDisplayMetrics();
		
		acb = new AnimCallback()
		{								
			@Override
			public void onAminEnd(int id, int arg)
			{
				// Each id names a panel whose animation has just ended. The panel's show flag is
				// flipped only now, so during the animation it still holds the old state. Unknown
				// ids are ignored.
				switch(id)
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
					{
						AudioChShowFlag = !AudioChShowFlag;
						// For IP cameras, other than the IsOemUoi build, the audio command goes
						// out only when the panel state differs from IPCamAudioOpen. Toggling the
						// panel therefore never repeats the same request.
						if(o.IsIPCam && !EagleEyes.IsOemUoi)
						{
							if(IPCamAudioOpen != AudioChShowFlag)
							{
								cb.setIPCamAudio(AudioChShowFlag);
							}
							IPCamAudioOpen = AudioChShowFlag;
							showIPCamAudioPanel();
						}
						else
						{
							showAudioChPanel();
						}
						break;
					}
					// Unlike the other ids, 5 redraws the PTZ panel without toggling a flag.
					case 5:
						showPtzControlPanel();
						break;
					case 6:
					{
						PtzSetupShowFlag = !PtzSetupShowFlag;
						showPtzSetupPanel(arg);
						break;
					}
					case 31:
					{
						NvrMicrophoneShowFlag = !NvrMicrophoneShowFlag;
						showNvrMicrophonePanel();
						break;
					}
					default:
						break;					
				}				
			}
		};
    }
    
    public void initUI(LiveOO liveState, Callback callback)
    {
		this.o = liveState;
		this.cb = callback;
		
		mUILib = new LiveViewMobileUI_Lib(this, liveState);
        
    	// MAX_CH is static, so this overwrites the channel count for every instance and for any
    	// code that reads LiveViewMobileUI.MAX_CH. The arrays below must be sized after this
    	// assignment.
    	MAX_CH = liveState.VideoChNum;
		
		HwDecodeSlotEn = new int [MAX_CH];
		bmpHwDecodeSlotTmp = new Bitmap [MAX_CH]; 
		HwDecodeSlotTmpCnt = new int [MAX_CH];
		LiveRec = new int [MAX_CH];
		bVCoverNVR = new boolean [MAX_CH];
		bVCover16Ch = new boolean [MAX_CH];
		bVLossNVR = new boolean [MAX_CH];
		bVLoss16Ch = new boolean [MAX_CH];
		iNvrBoxMode = new int [MAX_CH];
		bNvrCutProgress = new boolean [MAX_CH];
		// Four arrays get one more slot than the per-channel arrays, so index MAX_CH is valid here
		// but not in the arrays above. For 16 channels, LiveRec has indexes 0..15 and
		// SingleChEnable has 0..16.
		SingleChEnable = new boolean [MAX_CH + 1];
		AudioChEnable = new boolean [MAX_CH + 1];
		EZumShowOn = new boolean [MAX_CH + 1];
		EZumRecover = new boolean [MAX_CH + 1];
		
		// Only multi-channel devices read the title preference. A single-channel device keeps
		// whatever IsDisplayChTitle liveState already holds.
		if(MAX_CH > 1)
		{
			liveState.IsDisplayChTitle = PelmetraLib.GetDeviceExtraDataPref(LiveViewMobileUI.this, 3, liveState, "false").equals("true");
		}
		
		// The connection-type row appears only for cloud or QR-code entries, and then only when
		// NAT traversal is off or its success type is 48.
		trCloudConnType.setVisibility((liveState.IsCloud || liveState.IsQRCode) && (!liveState.NATT_EN || liveState.NATT_CONNECT_OK_TYPE == 48) ? View.VISIBLE : View.GONE);
		// The remaining-time row stays hidden for non-cloud, non-QR entries. Otherwise it shows
		// for a buddy account, or when NAT traversal is on and its success type is 50.
		trCloudRemainTime.setVisibility((!liveState.IsCloud && !liveState.IsQRCode) || (!liveState.co.IsBuddy && !(liveState.NATT_EN && liveState.NATT_CONNECT_OK_TYPE == 50)) ? View.GONE : View.VISIBLE);
		trStreamInfoIP.setVisibility(!liveState.IsCloud && !liveState.IsQRCode ? View.VISIBLE : View.GONE);
		trStreamInfoReso.setVisibility(!liveState.IsCloud && !liveState.IsQRCode ? View.VISIBLE : View.GONE);
		trSystemLog.setVisibility(liveState.IsDVR ? View.VISIBLE : View.GONE);
		
		tvVVDeviceTitle.setText(liveState.Title);
		tvStreamInfoTitle.setText(liveState.Title);
		tvStreamInfoIP.setText(liveState.URI_TITLE);
		
		tvStreamInfoVers.setText(liveState.FwVersion);
		
		// These maps are static and shared by all instances. Each initUI call starts a fresh EZum
		// recovery table and drops any HDD info left by an earlier device.
		recoverEZum = new HashMap<String, HashMap<String, String>>();
		HddExtraInfoMap = null;
		HddPhysicalInfoMap = null;
		HddPhysicalIndexMap = null;
    }
    
    private void showHeaderMenu()
    {
    	// While a live-record edit is in progress, the header menu cannot be opened or closed.
    	if(LIVE_RECORD_SUPPORT && CareLiveRecord && LiveRecEdit)
    	{
    		return;
    	}
    	
        float FromX = 0;
        float ToX = 0;
        // The menu slides 72 scaled units up to hide and back down to show. The direction comes
        // from HeaderMenuShowFlag before the toggle.
        float FromY = HeaderMenuShowFlag ? 0 : sc(-72);
        float ToY = HeaderMenuShowFlag ? sc(-72) : 0;
        
        // The menu is made visible first so the hiding slide is drawn. It is set to GONE only in
        // onAnimationEnd.
        llHeaderMenu.setVisibility(View.VISIBLE);      
        
        TranslateAnimation anim = new TranslateAnimation(FromX, ToX, FromY, ToY);
        anim.setDuration(300);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener()
        {
			public void onAnimationStart(Animation arg0) {}
			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationEnd(Animation arg0)
			{
				HeaderMenuShowFlag = !HeaderMenuShowFlag;
				llHeaderMenu.setVisibility(HeaderMenuShowFlag ? View.VISIBLE : View.GONE);
				// An information request waiting on the menu runs only after the menu has finished
				// closing.
				if(!HeaderMenuShowFlag && DevInfoFlag)
				{
					showInformation();
				}					
			}        	
        });
        llHeaderMenu.startAnimation(anim);
        
        // This runs while the menu is being opened, since the flag is not toggled until the
        // animation ends, and only at debug level 1 with hardware decoding.
        if(!HeaderMenuShowFlag && HW_DECODE && PelmetraLib.showLibDebug() == 1)
		{
        	checkHwDecodeCh();
		}    			
    }
    
    private void showLeftBar()
    {
        // This follows the header-menu pattern, sliding 72 scaled units horizontally. The flag
        // flips only in onAnimationEnd.
        float FromX = LeftBarShowFlag ? 0 : sc(-72);
        float ToX = LeftBarShowFlag ? sc(-72) : 0;
        float FromY = 0;
        float ToY = 0;
        
        llLeftBar.setVisibility(View.VISIBLE);
        // The expand arrow stays hidden during the slide. It reappears only once the bar has
        // closed.
        ivLeftBarExpand.setVisibility(View.GONE);
        
        TranslateAnimation anim = new TranslateAnimation(FromX, ToX, FromY, ToY);
        anim.setDuration(300);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener()
        {
			public void onAnimationStart(Animation arg0) {}
			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationEnd(Animation arg0)
			{
				LeftBarShowFlag = !LeftBarShowFlag;
				llLeftBar.setVisibility(LeftBarShowFlag ? View.VISIBLE : View.GONE);
				ivLeftBarExpand.setVisibility(!LeftBarShowFlag ? View.VISIBLE : View.GONE);
				// After the bar closes, the remaining panels are rechecked.
				if(!LeftBarShowFlag)
				{
					checkPanels(0);
				}				
			}        	
        });
        llLeftBar.startAnimation(anim);  		
    }
    
    private void showSingleChAnim()
    {
    	// The animation follows the current flag: fade out while the panel is showing, fade in
    	// while it is hidden.
    	int resId = SingleChShowFlag ? R.anim.fadeout : R.anim.fadein;
    	LOG(TypeDefine.LL.V, "showSingleChAnim()");
    	
    	// Portrait animates the channel pager together with its arrow. Landscape has only the
    	// scroll view.
    	if(bPortrait)
			startAnimationBC(3, resId, vpSingleCh, ivSingleChArrow, 0);
		else
			startAnimationBC(3, resId, svSingleCh_h, null, 0);    	
    }
    
    private void showSingleChPanel()
    {
    	// Only the view for the current orientation is shown. The channel button gets the
    	// highlighted icon while its panel is open.
    	vpSingleCh.setVisibility(bPortrait && SingleChShowFlag ? View.VISIBLE : View.GONE);
		ivSingleChArrow.setVisibility(bPortrait && SingleChShowFlag ? View.VISIBLE : View.GONE);
		ibSingleCh.setImageResource(bPortrait && SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
		svSingleCh_h.setVisibility(!bPortrait && SingleChShowFlag ? View.VISIBLE : View.GONE);
		ibSingleCh_h.setImageResource(!bPortrait && SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
		
		if(SingleChShowFlag)
		{
			checkSingleChButtons();  			    			
		}
    }
    
    private void checkSingleChButtons()
    {
		// Independent devices refresh the enable list before the buttons are drawn from it.
		if(o.IsIndep)
		{
			updateSingleChEnable();  
		}
        
    	mUILib.displaySingleChButtons();  
    	displaySingleChButtonsEnable();
    }
	
  
   
    private void updateSingleChEnable(){
    	
    	// Update VLoss Ch. Status from NVR`s feedback
    	cb.getNvrVLossCover();
    	
    	// Loss index i maps to channel i + 1, because channel numbers start at 1. This only clears
    	// entries and never sets one back to true. SingleChEnable must be longer than bVLoss16Ch,
    	// and bVCover16Ch at least as long as bVLoss16Ch.
    	for( int i = 0; i < bVLoss16Ch.length ; i++ ){
        	
    		if( bVLoss16Ch[i] || bVCover16Ch[i] ){
    			SingleChEnable[ i + 1 ] = false;
    		}
    	}
    }	
    
    
    
    /*--------------------------------------------------------------------
     *  Setting pressed/enabled state of the buttons in the block of ch-btns
     *-------------------------------------------------------------------*/  
    public void displaySingleChButtonsEnable(){
 
	     // Channels run from 1 to MAX_CH inclusive, so SingleChEnable needs MAX_CH + 1 entries.
	     for( int i = 1 ; i <= MAX_CH ; i++ ){  			     // Traverse every Ch. button:
	    	  
	    	   // Portrait channel button
	    	   ImageButton AdjBtn = (ImageButton) findViewById( mUILib.getChannelResId(true, i, true) );
		    	 
			   if( AdjBtn != null ){	
			    	    	    		
				   // The selected portrait button is pressed 200 ms later through the calling
				   // thread's looper. Any setPressed(false) made on it within those 200 ms is
				   // overridden. The landscape button at 164 is set at once.
				   if( i == SingleChNo ){
					   
					   final ImageButton ib = AdjBtn;
				       Handler handler=new Handler();
			    	   Runnable   runnable=new Runnable(){ 
			    	               @Override 
			    	               public void run() { 
								   try{
									   	  ib.setPressed(true);

								   }catch(Exception ex){
										ex.printStackTrace();
								   }
			    	                  }     
			    	   }; 
			    	   
			    	   handler.postDelayed( runnable, 200L);

				   }else{
					      AdjBtn.setPressed(false);
				   }
					   
				   AdjBtn.setEnabled(SingleChEnable[i]);

			   }  
			   	       	              	    
		       // Landscape channel button
		       AdjBtn =  (ImageButton) findViewById( mUILib.getChannelResId(true, i, false) );
		    	 
		       if( AdjBtn != null ){
		    	   AdjBtn.setPressed ( i == SingleChNo );
			       AdjBtn.setEnabled( SingleChEnable[i] );         				        
		       }				        		        	        		 
    	             	      
	     }// Do for end ...
    	
    } // displaySingleChButtonsEnable: End...
    
    
    
    /*--------------------------------------------
     *  Show Microphone selection Panel Animation 
     *-------------------------------------------*/
    private void showNvrMicrophoneAnim(){
        
		// Arrow On/Off
		final int anim_ID = !NvrMicrophoneShowFlag ? R.anim.fadein : R.anim.fadeout;                                
	    LOG(TypeDefine.LL.V,"showNvrMicrophoneAnim()");    
		
		if( bPortrait ){  
			startAnimationBC(31, anim_ID, vpNvrMicrophone, ivSingleChArrow, 0);
		}else{  
			startAnimationBC(31, anim_ID, svNvrMicrophone_h, null, 0);
		}	
    	
    }   // showNvrMicrophoneAnim: end...
    
    
    
       
    /*-------------------------------------
     *  Show Microphone Panel by ViewPager
     *------------------------------------*/
    private void showNvrMicrophonePanel() {

    	if( vpNvrMicrophone == null ) return;

		// Ch.Mic portrait
		vpNvrMicrophone.setVisibility( bPortrait && NvrMicrophoneShowFlag ? View.VISIBLE : View.GONE );
		// The arrow stays hidden while the speaker is in use, even with the panel open.
		ivSingleChArrow.setVisibility( bPortrait && NvrMicrophoneShowFlag && !SpeakerEnable ? View.VISIBLE : View.GONE );		
	
		// Ch.Mic landscape
		svNvrMicrophone_h.setVisibility( !bPortrait && NvrMicrophoneShowFlag ? View.VISIBLE : View.GONE );
		
		///////////////////////////
		// Microphone on or off  //
		///////////////////////////
		if( SpeakerEnable ){
						
			ivMicrophone.setVisibility( View.VISIBLE ); 
			ibNvrMic.setImageResource( R.drawable.live_speaker_b );
			ibNvrMic_h.setImageResource( R.drawable.live_speaker_b );
			
			// Show which camera we are talking to ...
			String camName = "";
			// Any exception, such as a null arrNvrMic or an index past ChannelTitle, falls back to
			// an empty name rather than breaking the title bar.
			try{
				          
				if( NvrSpeakerCh == 0 ){
										
					// Speaker channel 0 takes its display name from the first list entry.
					camName = arrNvrMic[0];
					
				}else if( o.ChannelTitle[NvrSpeakerCh] != null && ( !o.ChannelTitle[NvrSpeakerCh].equals("null") && !o.ChannelTitle[NvrSpeakerCh].equals("") ) ){
					
					camName = o.ChannelTitle[NvrSpeakerCh];
				
				}else{
					
					camName = "CH" + NvrSpeakerCh;
				}
				
			}catch(Exception ex ){
				  camName = "";
			}
			
			tvTitleBar.setText (getString(R.string.speaker) + ": " + camName );
			
		}else{
						
			ivMicrophone.setVisibility( View.GONE ); 
			tvTitleBar.setText( "" );

			///* On bigChBtn *///
			int ResID_ChMic = bPortrait && NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_g : R.drawable.live_nvr_microphone_w;
			ibNvrMic.setImageResource( ResID_ChMic );
			
			///* On Top-bar *///
			ibNvrMic_h.setImageResource( bPortrait || !NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_w : R.drawable.live_nvr_microphone_g );
			
			////////////////////////
			// Close NVR microphone  //
			////////////////////////
			if( SpeakerOpen ){				
				cb.clickSpeaker(false);
				SpeakerOpen = false;	
			}
			
		}

		if( NvrMicrophoneShowFlag ){
			mUILib.displayNvrMicrophoneButtons();
		}
	   
    }	
       
    
        
    // Select the NVR channel to talk to
    public void setNvrMicrophoneChOn(int ch ){
    	  
       	// Index 0 always means speaker channel 0. Any other index is parsed from arrNvrMic as a
       	// channel number, so a non-numeric entry throws NumberFormatException before any flag
       	// changes.
       	NvrSpeakerCh = ch == 0 ? 0 : Integer.parseInt( arrNvrMic[ ch ] );
       	
		SpeakerEnable = true;
		
		/////////////////////
		// Active button  //
		/////////////////////
		SpeakerOpen = true;	
		
		/////////////
		// Animation  //
		/////////////
		showNvrMicrophoneAnim();
		
	  	// On API 23 and up, the speaker is started only from onActivityResult once
	  	// AudioRecordPermission returns RESULT_OK. SpeakerEnable and SpeakerOpen are already true
	  	// at that point.
	  	if( PelmetraLib.SDK_API_23 ){
			
			IsHomeKey = false;
            SpeakerPermission = true;
            Intent i = new Intent(this, AudioRecordPermission.class );  
            startActivityForResult( i, 1008);    		
            
        }else{        	
		    
        	cb.clickSpeaker(true);
        }     	
   	    
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 1008 must match the request code passed to startActivityForResult in
    	// setNvrMicrophoneChOn. Result codes other than RESULT_OK and RESULT_FIRST_USER do nothing
    	// here.
    	if( requestCode == 1008 ){
    		
    		SpeakerPermission = false;
    		
    		if( resultCode == Activity.RESULT_OK ){
		    	  cb.clickSpeaker(true);
    		}else if( resultCode == Activity.RESULT_FIRST_USER ){
    			
    			// Microphone permission denied ...
    			PelmetraLib.showAlarmDialog(this, R.string.request_permission, R.string.msg_microphone_permission_deny);
    		}
    	}
		
	}


       
   
    /*------------------------------------
     *  Show AudioCH  Animation
     *-----------------------------------*/
    private void showAudioChAnim() {

    	// The animation is picked from the state before the change: fadeout when the panel is
    	// shown now, fadein when it is hidden.
    	final int flag = AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;  
    	
		if (bPortrait) {
		   startAnimationBC(4, flag, vpAudioCh, ivAudioChArrow,0);
		} else {
		   startAnimationBC(4, flag, svAudioCh_h, null,0);
		}
    }	
    
    
    
    
    /*------------------------------------
     *  Show AudioCH  Panel by ViewPager
     *-----------------------------------*/ 
	private void showAudioChPanel()   {

		/** For Portrait version */
		vpAudioCh.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ivAudioChArrow.setVisibility( bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		int ResID = bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh.setImageResource(ResID);

		/** For Landscape version */
		svAudioCh_h.setVisibility(!bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ResID = !bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh_h.setImageResource(ResID);
			
		mUILib.displayAudioChButtons();
		
		// Update audio channel button enable status ...
		displayAudioChButtonsEnable();
		
		
	}	
      

	/*----------------------------------------------------------------
	 *  Update the Audio-On buttons and the pressed/enabled state
	 *  of every audio channel button.
	 *---------------------------------------------------------------*/
    private void displayAudioChButtonsEnable(){
    	
    	// Update VLoss Status from NVR`s feedback
    	if( o.IsIndep ){
    		// In independent mode, loss and cover state is refreshed first so SingleChEnable is
    		// current before the enable states below are worked out.
    		updateSingleChEnable();
    	}
    	// btnAudioOn
    	{
			// imgBtnOn ...			   
			ImageButton btnImgOn_p = (ImageButton) findViewById( R.id.ibAudioOn );
			
			if( btnImgOn_p != null ){			   
				int resid_p = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on;
				btnImgOn_p.setImageResource(resid_p);
			}
			 
			// Update btnImgOn_l
			ImageButton btnImgOn_l = (ImageButton) findViewById( R.id.ibAudioOn_h );
		   
			if( btnImgOn_l != null ){			   
				int resid_l = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w;
				btnImgOn_l.setImageResource(resid_l);
			}    		    		
    	}
    	
	   for( int i = 1 ; i <= o.AudioChNum ; i++ ){
   		
			ImageButton bt = (ImageButton) findViewById( mUILib.getChannelResId( false, i, true ) );
			/** For Portrait version */
			if( bt != null ){
			   
				if( i == AudioOnChannel ){
				   
					final ImageButton ib = bt;
					Handler handler=new Handler();
			    	   Runnable   runnable=new Runnable(){ 
			    	               @Override 
			    	               public void run() { 
								   try{
									   ib.setPressed(true);

								   }catch(Exception ex){
										ex.printStackTrace();
								   }
			    	                  }     
			    	   }; 
			    	   
			    	   handler.postDelayed( runnable, 200L);
				}else{
					bt.setPressed(false);
				}
				
				// The bounds check covers only AudioChEnable, so SingleChEnable must hold more
				// than o.AudioChNum entries. A button is enabled only when audio is on, that
				// channel has audio, and its video is not lost or covered.
				boolean bEn_p = AudioOnEnable && i < AudioChEnable.length && AudioChEnable[i] && SingleChEnable[i];			   
				bt.setEnabled(bEn_p);
			}
			 
			/** For Landscape version */
			bt = (ImageButton) findViewById( mUILib.getChannelResId( false, i, false  ) );			

			if( bt != null ){
				bt.setPressed(i == AudioOnChannel);				
				boolean bEn_l = AudioOnEnable && i < AudioChEnable.length && AudioChEnable[i] && SingleChEnable[i];			   
				bt.setEnabled(bEn_l);
			}
	   }

	}
    
    
    
     
     
    /*----------------------------------------------------
     *  Display Animation for IPCam Audio Option Btn  
     *---------------------------------------------------*/
     private void showIPCamAudioAnim(){
    	 
    	// With no audio channels there is no option panel, so the button toggles IPCam audio
    	// directly and only refreshes the icons.
    	if( o.AudioChNum > 0 ){
    		
			final int flag = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;  
	    	
			if (bPortrait) {
			   startAnimationBC(4, flag, llIPCamAudio, ivAudioChArrow, 0);
			} else {
			   startAnimationBC(4, flag, llIPCamAudio_h, null, 0);
			}   
			
    	}else{
    		
    		IPCamAudioOpen = !IPCamAudioOpen;
			// Toggle IPCam audio ...
			cb.setIPCamAudio(IPCamAudioOpen);
			
    		showIPCamAudioPanel();
    	}
     }
     
     
     
     
    /*----------------------------------------------------
     *  Display Panel for IPCam Audio Option  
     *---------------------------------------------------*/
     private void showIPCamAudioPanel(){    	

    	boolean bSrcC = o.AudioChNum > 0;
    	
		llIPCamAudio.setVisibility(  bPortrait && AudioChShowFlag && bSrcC ? View.VISIBLE : View.GONE);
		ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag && bSrcC ? View.VISIBLE : View.GONE);		
		int ResID =  bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh.setImageResource(ResID);
		
		llIPCamAudio_h.setVisibility(!bPortrait && AudioChShowFlag && bSrcC ? View.VISIBLE : View.GONE);
		ResID = !bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio;
		ibAudioCh_h.setImageResource(ResID);
		
		if( bSrcC ) {
			// Update IPCam option audio button UI ..
			displayIPCamAudioButtons();
		}
     }
     
     
   

	/*-----------------------------------------
	 * Show MultiCut Animation
	 *----------------------------------------*/	
	private void showMultiCutAnim(){
		
		final int flag = !MultiCutShowFlag ? R.anim.fadein : R.anim.fadeout;  	        
		if (bPortrait) {
			startAnimationBC(2, flag, llMultiCut, ivMultiCutArrow, 0);
		} else {
			startAnimationBC(2, flag, llMultiCut_h, null, 0);
		}
	}
	
	
	
	/*------------------------------------
	 * Show MultiCut Panel
	 *-------------------------------------*/    
    private void showMultiCutPanel(){
    	
		int ResID = bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut;
		
		/** For Portrait version */
		llMultiCut.setVisibility( bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE );
		ivMultiCutArrow.setVisibility( bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ibMultiCut.setImageResource(ResID);
		
		/** For Landscape version */
		llMultiCut_h.setVisibility( bPortrait || !MultiCutShowFlag ? View.GONE : View.VISIBLE );
		ResID = bPortrait || !MultiCutShowFlag ? R.drawable.live_cut : R.drawable.live_cut_g;
		ibMultiCut_h.setImageResource(ResID);
    }
     

	    
    
    
	
	/////////////////////////
	///* PtzControl part *///
	/////////////////////////

	private void showPtzControlAnim() {
		
		int flag = !PtzControlShowFlag ? R.anim.fadein:R.anim.fadeout;
		// The flag is toggled before the panel is shown, so showPtzControlPanel sees the new
		// state. The animation resource comes from the old state: fadein when the panel was
		// closed.
		PtzControlShowFlag = !PtzControlShowFlag;
		
		// Ptz panel
		if (bPortrait) { 
		   startAnimationBC(5, flag, vpPtzControl ,ivPtzControlArrow,0);  
		} else {	
		   showPtzControlPanel();
		}
	}
	
    
	///* Show the ptz-control panel for the current orientation. */
    public void showPtzControlPanel() { 
	
    	LOG(TypeDefine.LL.V,"showPtzControlPanel() bPortrait=" +bPortrait);     
    	
		/////////////////////////
		/* Show panel of ptz   */
		/////////////////////////
    	vpPtzControl.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
    	ivPtzControlArrow.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);   
		
		int ResID = bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz;
		ibPtzControl.setImageResource(ResID);
		ibPtzControl_h.setImageResource( bPortrait || !PtzControlShowFlag ? R.drawable.live_ptz : R.drawable.live_ptz_g );

		/////////////////////////
		//  Show ptz-bar       //
		/////////////////////////
		svPtzControl_h.setVisibility(!bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);		 	  
		
		/////////////////////////
		//  Ptz-setting bar    //
		/////////////////////////
		if(!PtzControlShowFlag && PtzSetupShowFlag){
			PtzSetupShowFlag = false;
			rlPtzSetupBar.setVisibility( View.INVISIBLE );
		}

		/////////////////
		//  QuickPtz.  //
		/////////////////
		if(o.myQuickPtzOn){
			// Opening or closing the PTZ panel always turns Quick PTZ off.
			o.myQuickPtzOn = false;
			ivQuickPTZ.setVisibility(View.GONE);
		}

		////////////////////////
		//  Init-PTZ control  //
		////////////////////////
		initPtzControlPanel();
		updatePtzButtons();
		
		////////////////////
		// Auto shows the setup bar of button 2028 while opening the PTZ panel
		////////////////////
        if( PtzControlShowFlag  && (ImageButton) findViewById(2028) != null){   
        	PtzSetupShowFlag = true;
        	showPtzSetupPanel( 2028 );
        }  
		
    }  
    
	
    private void updatePtzButtons(){
    	
		{

			showDPTZ_Btns();  
			
			if( NvrPtzSwipeForDPTZ ){
				SetPtzSwipe( o.myPtzDPTZOn );
			}
		
			
			/////////////////
			// Frame-Rate  //
			/////////////////
			if( o.IsSupportFrameRateControl ){
				showFrameRateBtn();
			}
			
		}    	
    }   
    
    
    
	//* Create and change the PTZ panel *//
	private void initPtzControlPanel() {

		// 先清除項目
		vpPtzControl.removeAllViews();

		LOG(TypeDefine.LL.V,"initPtzControlPanel() bPortrait=" +bPortrait);
		
		// When the panel is closed or there are no buttons, only the pager is emptied. The
		// landscape scroll view keeps its old content.
		if ( !PtzControlShowFlag || PtzBtnArr == null || PtzBtnArr.length < 1 ) {

			LOG(TypeDefine.LL.W,"PtzBtnArr null return!!!");
			return;
		}

		mUILib.EZumChNo = cb.getNewCurrentCH();

		// null: EZum buttons are hidden on this channel and get filtered out
		int[] PtzDisBtnArr = cb.getNewCurrentCH() <= MAX_CH && !EZumShowOn[cb.getNewCurrentCH()] ? null : PtzBtnArr;

		if (PtzDisBtnArr == null) {
			
			int newLeng = 0;

			PtzDisBtnArr = new int[PtzBtnArr.length];

			// Keeps order and drops ids 2032 to 2038 inclusive. For example, {2010, 2032, 2035,
			// 2040} becomes {2010, 2040}. The scratch array is sized to the full length and then
			// trimmed to newLeng.
			for (int i = 0; i < PtzBtnArr.length; i++) { // Remove the EZum buttons (2032~2038)

				if( PtzBtnArr[i] < 2032 || PtzBtnArr[i] > 2038 	) {
					PtzDisBtnArr[newLeng] = PtzBtnArr[i];
					newLeng++;
				}
			}
			
			int[] resultArr = new int[newLeng];

			System.arraycopy( PtzDisBtnArr, 0, resultArr, 0, newLeng );

			PtzDisBtnArr = resultArr;
			
		} else {

			// Both branches hand the lib a new array, never PtzBtnArr itself.
			int[] resultArr = new int[ PtzBtnArr.length ];

			System.arraycopy( PtzBtnArr, 0, resultArr, 0, PtzBtnArr.length );

			PtzDisBtnArr = resultArr;

		}

		// MyLandscape
		if (!bPortrait) {

			svPtzControl_h.removeAllViews();

			View v = mUILib.GetPtzControlBtnView_h(PtzDisBtnArr);

			svPtzControl_h.addView(v);
			svPtzControl_h.scrollTo(0, 0);

			return;
		}

		/* Create a list to be displayed in the ViewPager */

	    final List<View> lvPtzControl = mUILib.GetPtzControlBtnListView(PtzDisBtnArr);
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return lvPtzControl.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the page view itself, which is why instantiateItem returns
				// the view it added.
				return arg0 == arg1;
			}

			/* 劃掉view */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(lvPtzControl.get(position));
			}

			/* 畫上view */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				((ViewPager) container).addView(lvPtzControl.get(position));
				return lvPtzControl.get(position);
			}
		};

		vpPtzControl.setAdapter(adapter);

		vpPtzControl.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any change in page scroll state closes the open setup bar, since the bar is laid
				// out against a button's position.
				checkPtzControlButtons();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});

		vpPtzControl.setCurrentItem(0);

	
	}  
    
    
    
    
    ////////////////////////////    
   /* PtzSetting  Animation */
    /////////////////////////////////

	public void showPtzSetupAnim(final int btn) {

		// Pressing a different setup button closes the bar of the previous one first. PtzBtnKey of
		// 0 means no bar is open.
		if ( PtzBtnKey > 0 && PtzBtnKey != btn && PtzSetupShowFlag) {
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}

		switch (btn) {

			case 1999:
				SetFaceRecognition();
				break;

			case 2006:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_AUTO_TRACKING );
				break;

			case 2007:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SMART_ZOOM_10 );
				break;

			case 2008:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SMART_ZOOM );
				setDPTZ_OFF();
				break;

			case 2009:
				SetDPTZ();
				break;

			case 2010:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_ZOOM_OUT );
				break;

			case 2011:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_ZOOM_IN );
				break;

			case 2013:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_AUTO_PAN );
				break;

			case 2014:
				cb.clickSetFaceDetect();
				break;

			case 2015:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SLOW_SHUTTER_MINUS );
				break;

			case 2016:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_SLOW_SHUTTER_PLUS );
				break;

			case 2017:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_FOCUS_NEAR );
				break;

			case 2018:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_FOCUS_FAR );
				break;

			case 2020:
				SetEPTZ();
				break;

			case 2022:
				SetRecord();
				break;

			case 2025:
				cb.clickSetPtzCommand( PelmetraLib.PTZ_FOCUS_ASSIST );
				break;

			case 2026:
				SetPtzSwipe( true );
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

			case 2031:
				ShowEZumPtzBtns();
				break;

			case 2032:
				dialogRecoverEZum();
				break;

			default:

				// Alarm-out on IPCam / GoNvr
				if( btn == 2019 && ( o.IsIPCam || o.IsGoNvr ) ){
					SetAlarmOut();
					break;
				}

				// IR control when IR intensity is not supported
				if( btn == 2004 && !o.myIRIntensity ){
					SetIRControl();
					break;
				}

				// Show the PTZ setup panel
				if( bPortrait ){  
					
				    LOG(TypeDefine.LL.V,"showPtzSetupAnim("+btn+")");
				    
					// Portrait goes through the animation, while landscape flips the flag and
					// redraws at once.
					startAnimationBC(6, !PtzSetupShowFlag ? R.anim.fadein : R.anim.fadeout, rlPtzSetupBar , null, btn);
					break;
				}

				PtzSetupShowFlag = !PtzSetupShowFlag;
				showPtzSetupPanel(btn);
				break;
		}
		
	}
	
	
	
	///* Select Flag of ptzSetupPanel *///
    private void showPtzSetupPanel(final int btn){
    	
    	LOG(TypeDefine.LL.V,"showPtzSetupPanel = "+btn + "  flag="+PtzSetupShowFlag);
    	   
    	rlPtzSetupBar.setVisibility( PtzSetupShowFlag ? View.VISIBLE : View.INVISIBLE );
    	
    	// Background color of the PtzSetup bar ...
    	boolean bBrush = bPortrait && (btn < 2033 || btn > 2038) ? false : true ;
		rlPtzSetupBar.setBackgroundColor( bBrush ? getResources().getColor(R.color.live_bar_h_bg):getResources().getColor(R.color.live_tail_bg) );
			
		// The key is kept only while the bar is open, and 0 marks it closed.
		PtzBtnKey = PtzSetupShowFlag ? btn : 0;

	 	showPtzSetupButtons(btn);	
	 	
		
	}
	
    
    // Close the open PTZ setup panel, if any.
    private void checkPtzControlButtons(){

		if ( PtzBtnKey > 0 && PtzSetupShowFlag) {
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}
    	
    }
    
	private void showPtzSetupButtons(int btn) {       
    	
    	///* Position the PtzSettingBar next to the selected button. *///////
    	
    	boolean bFind = bPortrait;
    	
    	// Landscape buttons use the id offset by 2000000
    	ImageButton  bt = (ImageButton)findViewById(bFind ? btn : btn + 2000000);

    	// Visibility and background are already set by the caller. A missing button only skips
    	// positioning and the list box.
    	if( bt == null ){
    		LOG(TypeDefine.LL.W,"showPtzSetupButtons("+btn+") but button is null!!!");    		
    		return;
    	}
    	
    	LOG(TypeDefine.LL.V,"showPtzSetupButtons...");
    	
    	if( bPortrait ){
    		
    		setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
    		
    	}else{
    		
    		// The EZum setup panels in landscape sit at a fixed top. Other panels are aligned to
    		// the pressed button's on-screen y in pixels.
    		if ( (btn >= 2033 && btn <= 2038) ) {
        	
    			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
        	
    		}else{
    		    		    		
        		int[] location = new int[2];              
        		bt.getLocationOnScreen(location);
                setViewMargins(rlPtzSetupBar,  sc(150), location[1], sc(60), 0);
    		}    		
    	}
		
		// Shows Customize setup list box ..
	    switch( btn ){    
	    
			case 2012: 
				showPresetPanel();
				break;
				
			case 2019:
				showAlarmOutDurationPanel();
				break;
				
			case 2028:  
				showStreamTypePanel(); 
				break;		
					
		    case 3001:
		    	showAlarmOutControlPanel();
		    	break;  
			
			case 2004: 
				showIRIntensityPanel();
				break;
				
			case 2005:
				showLEDLevelPanel();
				break;
					
			case 2023:					
				showShutterLevelPanel();
				break;
				
			case 2024:
				showHaPanel();
				break;
			
			// Panel_E00 ...
			case 2033:
			case 2034:
			case 2035:
			case 2036:
			case 2037:
			case 2038:
				showEZumSetupPanel(btn);
				break;
				
			default:
			
				break;
		}
		
	}
		 

/**
 * Live-view activity holding the PTZ toolbar and its setup panels. Most toolbar actions have two
 * buttons, view id N and N+2000000 (e.g. 2019 and 2002019); both are updated together and either
 * may be absent, hence the null checks.
 */
	/**
	 * Shows the local HTML page at mHA.HA_Path over the live view when mHA.HA_Enable is set. Any
	 * exception while setting up hides the view instead of leaving it half-built.
	 */
	@SuppressLint("JavascriptInterface")
	private void setHA(){
		if(null!=mHA && mHA.HA_Enable){
			LOG(TypeDefine.LL.V,"HA_Path = "+mHA.HA_Path);
			
			try{
				mWebViewHA = (WebView)findViewById(R.id.WebViewHA);
				mWebViewHA.setBackgroundColor(0x00000000);
				WebSettings w = mWebViewHA.getSettings();
				w.setJavaScriptEnabled(true);
				mWebViewHA.setWebChromeClient(new MyWebChromeClient());
				// setAllowUniversalAccessFromFileURLs exists only from API 16, so older devices
				// skip it.
				if(Build.VERSION.SDK_INT >= 16)
					mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
				// The camera values are injected only once the page has loaded, so the page's
				// globals exist before they are assigned.
				mWebViewHA.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						// values are quoted and escaped so they cannot break out of the script
						if (url == null || !url.startsWith("file:"))
							return;
						String ss = "CamURI = " + JSONObject.quote(String.valueOf(o.URI)) + ";";
							ss += "CamUserName = " + JSONObject.quote(String.valueOf(o.Username)) + ";";
							ss += "CamPassword = " + JSONObject.quote(String.valueOf(o.Password)) + ";";
						mWebViewHA.loadUrl("javascript:(function(){" + ss + "})()"); 
					}
					@Override
					public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
						// A load error reports the connection problem and removes the overlay, so
						// a broken page is never left on screen.
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						hideWebViewHA();
					}
				});
				// These methods are exposed to the page's script as window.android. WebView calls
				// them on a background thread, which is why hiding goes through a Handler.
				mWebViewHA.addJavascriptInterface(new Object(){
					@JavascriptInterface 
					public void setHide() {
						hideWebViewHA();
					}
					@JavascriptInterface
					public void init(final int w, final int h, final String s) {
						try{
							// Records the size the page reports. Exceptions are swallowed so a bad
							// call from script cannot reach the WebView thread.
							mHA.HA_Width = w;
							mHA.HA_Height = h;
							LOG(TypeDefine.LL.V,"init().... "+mHA.HA_Width+"x"+mHA.HA_Height+"  "+s);
						}catch(Exception e){}
					}
				}, "android");
				mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
				mWebViewHA.setVisibility(View.VISIBLE);
			}catch(Exception e){
				hideWebViewHA();
			}
		}
		LOG(TypeDefine.LL.V,"setHA()....");
	}
	private void hideWebViewHA() {
		// Posts to handlerHideHA so the view is changed on the thread that owns it, whichever
		// thread called this.
		handlerHideHA.sendEmptyMessage(0);
	}
				// The JS alert is confirmed at once, so the page continues without waiting for the
				// native dialog to close. Returning true stops the WebView's own alert.
			// The alert is confirmed as soon as the dialog is shown, so the page's script
			// continues without waiting for OK. Returning true stops the WebView from showing its
			// own dialog.
	final class MyWebChromeClient extends	WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, 
				String message, JsResult result) {
			LOG(TypeDefine.LL.V,"from web alert -> "+message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
			.setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
			// Confirming at once and returning true lets the page's script continue without
			// waiting for the native dialog to close.
			result.confirm();
			return true;
		}
	}
	
	
	private void showLEDLevelPanel(){
		if(PtzSetupShowFlag){
			// Each panel opener passes its own panel id when PtzSetupShowFlag is set, and 0
			// otherwise.
			checkPtzSetupPanel(2005);
			updateLEDLevelBtn();
		}else{
			checkPtzSetupPanel(0);
		}
	}
	private void updateLEDLevelBtn(){
		SeekBar sb = (SeekBar)findViewById(R.id.sbBbarLED);
		// The listener is attached before the current level is requested, so the reply can land in
		// a seek bar that already reports changes.
		sb.setOnSeekBarChangeListener(changeSeekBBar);
		cb.getLEDLevel();
	}
	public void updateLEDLevelProgress(String s){
		try{
			SeekBar sb = (SeekBar)findViewById(R.id.sbBbarLED);
			// A missing seek bar or a non-numeric reply leaves the progress unchanged.
			sb.setProgress(Integer.parseInt(s));
		}catch (Exception e) {}
		
	}
	
	
	private void showShutterLevelPanel(){
		if(PtzSetupShowFlag){
			checkPtzSetupPanel(2023);
			updateShutterLevelBtn();
		}else{
			checkPtzSetupPanel(0);
		}
	}
	private void updateShutterLevelBtn(){
		SeekBar sb = (SeekBar)findViewById(R.id.sbBbarShutter);
		sb.setOnSeekBarChangeListener(changeSeekBBar);
		cb.getShutterLevel();
	}
	public void updateShutterLevelProgress(String s){
		try{
			SeekBar sb = (SeekBar)findViewById(R.id.sbBbarShutter);
			sb.setProgress(Integer.parseInt(s));
		}catch (Exception e) {}
		
	}
	
	
	private void showPresetPanel(){
		if(PtzSetupShowFlag){
			checkPtzSetupPanel(2012);
			updatePresetBtn();
		}else{
			checkPtzSetupPanel(0);
		}
	}
	private void updatePresetBtn(){
		TextView 
		tv1 = (TextView)findViewById(R.id.tvPreset1),
		tv2 = (TextView)findViewById(R.id.tvPreset2),
		tv3 = (TextView)findViewById(R.id.tvPreset3),
		tv4 = (TextView)findViewById(R.id.tvPreset4),
		tv5 = (TextView)findViewById(R.id.tvPreset5),
		tv6 = (TextView)findViewById(R.id.tvPreset6);
		
		// Presets are numbered 1 to 6. Any other value, including the initial -1, highlights none
		// of them.
		tv1.setBackgroundResource(iPreset==1?R.drawable.btn_ptz_left_on:R.drawable.btn_ptz_left_off);
		tv2.setBackgroundResource(iPreset==2?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv3.setBackgroundResource(iPreset==3?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv4.setBackgroundResource(iPreset==4?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv5.setBackgroundResource(iPreset==5?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv6.setBackgroundResource(iPreset==6?R.drawable.btn_ptz_right_on:R.drawable.btn_ptz_right_off);
		
		tv1.setTextColor(iPreset==1?textColorBtnOn:textColorBtnOff);
		tv2.setTextColor(iPreset==2?textColorBtnOn:textColorBtnOff);
		tv3.setTextColor(iPreset==3?textColorBtnOn:textColorBtnOff);
		tv4.setTextColor(iPreset==4?textColorBtnOn:textColorBtnOff);
		tv5.setTextColor(iPreset==5?textColorBtnOn:textColorBtnOff);
		tv6.setTextColor(iPreset==6?textColorBtnOn:textColorBtnOff);
		
		tv1.setOnClickListener(clickButton);
		tv1.setOnLongClickListener(longClickButton);
		tv2.setOnClickListener(clickButton);
		tv2.setOnLongClickListener(longClickButton);
		tv3.setOnClickListener(clickButton);
		tv3.setOnLongClickListener(longClickButton);
		tv4.setOnClickListener(clickButton);
		tv4.setOnLongClickListener(longClickButton);
		tv5.setOnClickListener(clickButton);
		tv5.setOnLongClickListener(longClickButton);
		tv6.setOnClickListener(clickButton);
		tv6.setOnLongClickListener(longClickButton);
	}
	public void setPresetBtn(int iPreset){
		this.iPreset = iPreset;
		updatePresetBtn();
	}
	private void clickPresetBtn(final int value, final int btnId){
		// Tapping the preset that is already selected sends no command.
		if(iPreset != value){
			setPresetBtn(value);
			cb.clickSetPtzCommand(btnId);
		}
	}
	
	
	
	private void showIRIntensityPanel(){
		if(PtzSetupShowFlag){
			this.checkPtzSetupPanel(2004);
			this.updateIRIntensityBtn();
			// The buttons are first drawn from the cached o.IRIntensityValue, then the device's
			// current value is requested.
			cb.getIRIntensity();
		}else{
			this.checkPtzSetupPanel(0);
		}
	}
	public void updateIRIntensityBtn(){
		ImageView iv = (ImageView)findViewById(R.id.ivIRI_Off);
		// Returns early while the panel is not inflated.
		if(iv==null) return;
		// Intensity levels are 0 (off), 5 (normal) and 10 (enhanced). Any other value highlights
		// no button.
		iv.setBackgroundResource(o.IRIntensityValue==0?R.drawable.btn_ptz_left_on_lite:R.drawable.btn_ptz_left_off);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivIRI_Normal);
		iv.setBackgroundResource(o.IRIntensityValue==5?R.drawable.btn_ptz_middle_on_lite:R.drawable.btn_ptz_middle_off);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivIRI_Enhence);
		iv.setBackgroundResource(o.IRIntensityValue==10?R.drawable.btn_ptz_right_on_lite:R.drawable.btn_ptz_right_off);
		iv.setOnClickListener(clickButton);
		
		updateIRControlBtn();
	}
	private void SetIRI(final int value){
		// No command is sent for the level already shown, and 10 is sent only after the user
		// confirms.
		if(value == o.IRIntensityValue) return;
		if(value ==10) {
			IRI_EnhanceConfirm();
		}
		else {cb.setIRIntensity(value);}
	}
	private void IRI_EnhanceConfirm(){
		PelmetraLib.NewAlertDialogBuilder(this)
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.alert)
		.setMessage(R.string.irienhance)
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				cb.setIRIntensity(10);
			}
		})
		.show();
	}
	
	
	
	private void showAlarmOutDurationPanel(){
		if(PtzSetupShowFlag){
			this.checkPtzSetupPanel(2019);
			this.updateAlarmOutDurationBtn();
		}else{
			this.checkPtzSetupPanel(0);
		}
	}
	private void updateAlarmOutDurationBtn(){
		ImageView iv = (ImageView)findViewById(R.id.ivAlarmOutDur03s);
		if(iv==null) return;
		// Durations are in seconds: 3, 5, 10, 20, 30 and 0. -1, the initial value, highlights
		// none.
		iv.setBackgroundResource(iAlarmoutDuration==3?R.drawable.btn_ptz_left_on:R.drawable.btn_ptz_left_off);
		iv.setImageResource(iAlarmoutDuration==3?R.drawable.ptz_alarmoutdur_03s_w:R.drawable.ptz_alarmoutdur_03s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur05s);
		iv.setBackgroundResource(iAlarmoutDuration==5?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==5?R.drawable.ptz_alarmoutdur_05s_w:R.drawable.ptz_alarmoutdur_05s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur10s);
		iv.setBackgroundResource(iAlarmoutDuration==10?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==10?R.drawable.ptz_alarmoutdur_10s_w:R.drawable.ptz_alarmoutdur_10s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur20s);
		iv.setBackgroundResource(iAlarmoutDuration==20?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==20?R.drawable.ptz_alarmoutdur_20s_w:R.drawable.ptz_alarmoutdur_20s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur30s);
		iv.setBackgroundResource(iAlarmoutDuration==30?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==30?R.drawable.ptz_alarmoutdur_30s_w:R.drawable.ptz_alarmoutdur_30s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur00s);
		iv.setBackgroundResource(iAlarmoutDuration==0?R.drawable.btn_ptz_right_on:R.drawable.btn_ptz_right_off);
		iv.setImageResource(iAlarmoutDuration==0?R.drawable.ptz_alarmoutdur_00s_w:R.drawable.ptz_alarmoutdur_00s);
		iv.setOnClickListener(clickButton);
	}
	private void clickAlarmOutDurationBtn(final int iAlarmoutDuration){
		// Choosing the duration already set sends nothing. Any new choice turns both toolbar icons
		// red.
		if(this.iAlarmoutDuration != iAlarmoutDuration){
			this.iAlarmoutDuration = iAlarmoutDuration;
			cb.clickAlarmOutDuration(iAlarmoutDuration);
			ImageButton ib = (ImageButton)findViewById(2019);
			if(ib!=null)ib.setImageResource(R.drawable.ptz_alarmout_r);
			ib = (ImageButton)findViewById(2002019);
			if(ib!=null)ib.setImageResource(R.drawable.ptz_alarmout_r);
			updateAlarmOutDurationBtn();
		}
	}
	public void setAlarmOutDurationBtn(final int iAlarmoutDuration) {
		LOG(TypeDefine.LL.V,"setAlarmOutDurationBtn() iSecond="+iAlarmoutDuration);
		this.iAlarmoutDuration = iAlarmoutDuration;
		ImageButton ib = (ImageButton)findViewById(2019);
		// -1 shows the "_b" icon, and any other duration shows the red one.
		if(ib!=null)ib.setImageResource(this.iAlarmoutDuration==-1?R.drawable.ptz_alarmout_b:R.drawable.ptz_alarmout_r);
		ib = (ImageButton)findViewById(2002019);
		if(ib!=null){
			ib.setImageResource(this.iAlarmoutDuration==-1?R.drawable.ptz_alarmout_b:R.drawable.ptz_alarmout_r);			
		}
		updateAlarmOutDurationBtn();
	}
	private void SetAlarmOut(){
		o.myAlarmOutOn = !o.myAlarmOutOn;
		ImageButton ib = (ImageButton)findViewById(2019);
		if(ib!=null)ib.setImageResource(o.myAlarmOutOn?R.drawable.ptz_alarmout_r:R.drawable.ptz_alarmout);
		ib = (ImageButton)findViewById(2002019);
		if(ib!=null)ib.setImageResource(o.myAlarmOutOn?R.drawable.ptz_alarmout_r:R.drawable.ptz_alarmout_w);
		cb.clickSetAlarmOut(o.myAlarmOutOn);
	}

	private void SetPtzSwipe(final boolean turnOn){
		ImageButton ib = (ImageButton)findViewById(2026);
		ImageButton ibL = (ImageButton)findViewById(2002026);
		// true toggles swipe mode and keeps the buttons enabled. false forces it off and greys out
		// and disables both buttons.
		if(turnOn){
			PtzOn = PtzOn?false:true;
			if(ib!=null){
				ib.setImageResource(PtzOn?R.drawable.ptz_swipe_r:R.drawable.ptz_swipe);
				ib.setEnabled(true);
			}
			if(ibL!=null){
				ibL.setImageResource(PtzOn?R.drawable.ptz_swipe_r:R.drawable.ptz_swipe_w);
				ibL.setEnabled(true);
			}
			PelmetraLib.showToast(mContext,PtzOn?R.string.ptzOn:R.string.ptzOff);
		}else{
			PtzOn=false;
			if(ib!=null){
				ib.setImageResource(R.drawable.ptz_swipe_g);
				ib.setEnabled(false);
			}
			if(ibL!=null){
				ibL.setImageResource(R.drawable.ptz_swipe_g);
				ibL.setEnabled(false);
			}
		}
		// The gesture panel is enabled exactly when swipe mode is off.
		setGesturePanel(!PtzOn);
	}
	
	private void SetQuickPTZ(){
		o.myQuickPtzOn = !o.myQuickPtzOn;
		ImageButton ib = (ImageButton)findViewById(2027);
		if(ib!=null)ib.setImageResource(o.myQuickPtzOn?R.drawable.ptz_quick_ptz_r:R.drawable.ptz_quick_ptz);
		ib = (ImageButton)findViewById(2002027);
		if(ib!=null)ib.setImageResource(o.myQuickPtzOn?R.drawable.ptz_quick_ptz_r:R.drawable.ptz_quick_ptz_w);
		ivQuickPTZ.setVisibility(o.myQuickPtzOn?View.VISIBLE:View.GONE);
		PelmetraLib.showToast(mContext,o.myQuickPtzOn?R.string.quickPtzOn:R.string.quickPtzOff);
	}

	private void SetFaceRecognition(){
		o.myFaceRecogOn = !o.myFaceRecogOn;
		ImageButton ib = (ImageButton)findViewById(1999);
		if(ib!=null)ib.setImageResource(o.myFaceRecogOn?R.drawable.ptz_face_r:R.drawable.ptz_face);
		ib = (ImageButton)findViewById(2001999);
		if(ib!=null)ib.setImageResource(o.myFaceRecogOn?R.drawable.ptz_face_r:R.drawable.ptz_face_w);
		cb.clickSetPtzCommand(o.myFaceRecogOn?PelmetraLib.PTZ_FACE_RECOG_ON:PelmetraLib.PTZ_FACE_RECOG_OFF);
	}
	private void setDPTZ_OFF(){
		// This only ever switches DPTZ off. It toggles only when DPTZ is supported and currently
		// on.
		if(o.myPtzDPTZ&&o.myPtzDPTZOn){
			SetDPTZ();
		}
	}
	private void SetDPTZ(){
		o.myPtzDPTZOn = !o.myPtzDPTZOn;
		showDPTZ_Btns();
		cb.clickSetDPTZ(o.myPtzDPTZOn);
		// SetPtzSwipe(true) toggles, so it is called only while PtzOn is false, which guarantees
		// it ends up on. Swipe is switched off with DPTZ only when NvrPtzSwipeForDPTZ is set.
		if(o.myPtzDPTZOn&&!PtzOn){
			SetPtzSwipe(true);
		}else if(NvrPtzSwipeForDPTZ&&!o.myPtzDPTZOn){
			SetPtzSwipe(false);
		}
	}
	public void showDPTZ_Btns(){
		ImageButton ib = (ImageButton)findViewById(2009);
		if(ib!=null)ib.setImageResource(o.myPtzDPTZOn?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz);
		ib = (ImageButton)findViewById(2002009);
		if(ib!=null)ib.setImageResource(o.myPtzDPTZOn?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz_w);
	}
	
	
	public void showFrameRateBtn(){
		ImageButton ib = (ImageButton)findViewById(2030);
		// A value of 1 shows the normal icon, and any other value shows the red one.
		if(ib!=null)ib.setImageResource(o.FrameRateControlValue==1?R.drawable.ptz_frame_rate_ctrl:R.drawable.ptz_frame_rate_ctrl_r);
		ib = (ImageButton)findViewById(2002030);
		if(ib!=null) ib.setImageResource(o.FrameRateControlValue==1?R.drawable.ptz_frame_rate_ctrl_w:R.drawable.ptz_frame_rate_ctrl_r);
	}
	private void SetFrameRateControl() {
		cb.clickSetFrameRateControl();
	}
	private void SetRecord(){
		bRecord=bRecord?false:true;
		updateRecordBtn();
		cb.clickSetRecord(bRecord);
	}
	public void updateRecordBtn(){
		ImageButton ib = (ImageButton)findViewById(2022);
		if(ib!=null)ib.setImageResource(bRecord?R.drawable.ptz_manual_record_r:R.drawable.ptz_manual_record);
		ib = (ImageButton)findViewById(2002022);
		if(ib!=null)ib.setImageResource(bRecord?R.drawable.ptz_manual_record_r:R.drawable.ptz_manual_record_w);
	}

	private void SetIRControl() {
		try{
			// getCurrentCH() is 1-based while the array is 0-based. For an out-of-range channel
			// the toggle is skipped, but the command below is still sent.
			int iCH = cb.getCurrentCH()-1;
			o.myPtzIRControlOn[iCH] = !o.myPtzIRControlOn[iCH];
		}catch(Exception e){}
		updateIRControlBtn();
		cb.clickSetIRControl();
	}
	public void updateIRControlBtn(){
		boolean isOn = false;
		try{
			// If the channel index fails, the buttons show IR control as off.
			int iCH = cb.getCurrentCH()-1;
			isOn =  o.myPtzIRControlOn[iCH];
		}catch(Exception e){
			
		}
		ImageButton ib = (ImageButton)findViewById(2004);
		if(ib!=null)ib.setImageResource(isOn?R.drawable.ptz_ircontrol_r:R.drawable.ptz_ircontrol);
		ib = (ImageButton)findViewById(2002004);
		if(ib!=null) ib.setImageResource(isOn?R.drawable.ptz_ircontrol_r:R.drawable.ptz_ircontrol_w);
	}
	
	private void SetFocusZone() {
		ImageButton ib = (ImageButton)findViewById(2029);
		// The icons are set red here and nothing in this method resets them.
		if(ib!=null)ib.setImageResource(R.drawable.ptz_focus_zone_r);
		ib = (ImageButton)findViewById(2002029);
		if(ib!=null)ib.setImageResource(R.drawable.ptz_focus_zone_r);
		cb.clickSetFocusZone();
	}
	
	private void showHaPanel(){
		if(PtzSetupShowFlag){
			this.checkPtzSetupPanel(2024);
			this.setHA();
		}else{
			this.checkPtzSetupPanel(0);
		}
	}
	
	
	private void showAlarmOutControlPanel() {
		if (PtzSetupShowFlag) {
			checkPtzSetupPanel(3001);
			RelayPanelShowFlag = true;
			// The relay buttons are refreshed 200 ms after the panel is opened. Any exception
			// there is only printed.
			new Handler().postDelayed(new Runnable() {
		           public void run() {
		        	   try{
		        		   UpdateRelayButtons();
		        	   }catch(Exception e) {
		        		   e.printStackTrace();
		        	   }
		           }
		    }, 200);

		} else {
			checkPtzSetupPanel(0);
			RelayPanelShowFlag = false;
		}
	}	
	//StreamTypeButton
	private void showStreamTypePanel() {
		if (PtzSetupShowFlag) {
			checkPtzSetupPanel(2028);
			updateStreamTypeBtn();
		}else {
			checkPtzSetupPanel(0);
		}
    }
    private void updateStreamTypeBtn() {
		TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream);
		TextView tvLiveStream = (TextView) findViewById(R.id.tvLiveStream);
		TextView tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
		String StreamType =  o.HighResolution;
	
		if (o.IsIPCam) {   
            tvSubStream.setVisibility(View.GONE);
            tvLiveStream.setVisibility(View.GONE);
            tvRecordStream.setVisibility(View.GONE);
            
		    final TextView tvVR1080P = (TextView) findViewById(R.id.tvVR1080P);
		    final TextView tvVR720P = (TextView) findViewById(R.id.tvVR720P);
		    final TextView tvVRVGA = (TextView) findViewById(R.id.tvVRVGA);
		    final TextView tvVRQVGA = (TextView) findViewById(R.id.tvVRQVGA);	
		    if (o.IsIpcamProfile) {
		    	// In profile mode the four resolution buttons are reused as Profile1 to Profile4,
		    	// highlighted by IpcamProfileUse.
		    	tvVR1080P.setText("Profile1");		    	
		    	tvVR1080P.setVisibility(View.VISIBLE);
		    	tvVR1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
		    	tvVR1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
		    	tvVR1080P.setOnClickListener(clickButton);
		    	
		    	tvVR720P.setText("Profile2");		    	
		    	tvVR720P.setVisibility(View.VISIBLE);		    	
		    	tvVR720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		    	tvVR720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
		    	tvVR720P.setOnClickListener(clickButton);
		    	
		    	tvVRVGA.setText("Profile3");
		    	tvVRVGA.setVisibility(View.VISIBLE);
		    	tvVRVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		    	tvVRVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
		    	tvVRVGA.setOnClickListener(clickButton);
		    	
		    	tvVRQVGA.setText("Profile4");		    	
		    	tvVRQVGA.setVisibility(View.VISIBLE);
		    	tvVRQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
		    	tvVRQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
		    	tvVRQVGA.setOnClickListener(clickButton);	  
		    } else {   		   
		       String VideoReso = o.VideoResolution;
		       boolean bHD1080 = false;
		       if(VideoReso.indexOf("HD1080P")!=(-1)){
		    	   tvVR1080P.setVisibility(View.VISIBLE);
		    	   tvVR1080P.setBackgroundResource(StreamType.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
		    	   tvVR1080P.setTextColor( StreamType.equals("HD1080P") ? textColorBtnOn : textColorBtnOff );
		    	   tvVR1080P.setOnClickListener(clickButton);
		    	   bHD1080 = true;
		       }
		       boolean bHD720 = false;
		       if(VideoReso.indexOf("HD720P")!=(-1)){ 
		            tvVR720P.setVisibility(View.VISIBLE);
		    	    // The first visible button takes the left-end drawable and later ones the
		    	    // middle drawable. QVGA/CIF is always the right end.
		    	    tvVR720P.setBackgroundResource( bHD1080 ? (StreamType.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off) 
		    	    							   : (StreamType.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off) );
		    	    tvVR720P.setTextColor(StreamType.equals("HD720P") ? textColorBtnOn : textColorBtnOff );
		    	    tvVR720P.setOnClickListener(clickButton);
		    	    bHD720 = true;
		       }		   
		       // "QVGA" contains "VGA", so VGA and D1 are matched only next to a comma to keep a
		       // QVGA or CIF entry from also showing this button.
		       if(VideoReso.indexOf("VGA,")!=(-1) || VideoReso.indexOf(",VGA")!=(-1)
		    		   ||VideoReso.indexOf("D1,")!=(-1) || VideoReso.indexOf(",D1")!=(-1)){
		            tvVRVGA.setVisibility(View.VISIBLE);
		    	    tvVRVGA.setBackgroundResource( (bHD1080 || bHD720) ? (StreamType.equals("VGA") || StreamType.equals("D1") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off) 
		    	    							   : (StreamType.equals("VGA") || StreamType.equals("D1") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off) );
		    	    tvVRVGA.setTextColor( (StreamType.equals("VGA") || StreamType.equals("D1")) ? textColorBtnOn : textColorBtnOff );
		    	    tvVRVGA.setOnClickListener(clickButton);		    	    
		    	    if(VideoReso.indexOf("D1,")!=(-1) || VideoReso.indexOf(",D1")!=(-1)){
		    	       tvVRVGA.setText("D1");
		    	    }
		       }		   		         
		       
		       if(VideoReso.indexOf("QVGA")!=(-1) || VideoReso.indexOf("CIF")!=(-1)){		    	  
		            tvVRQVGA.setVisibility(View.VISIBLE); 
		    	    // A HighResolution of "false" also counts as the QVGA/CIF selection.
		    	    tvVRQVGA.setBackgroundResource( (StreamType.equals("QVGA") || StreamType.equals("CIF") || StreamType.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off );
		    	    tvVRQVGA.setTextColor( (StreamType.equals("QVGA") || StreamType.equals("CIF") || StreamType.equals("false")) ? textColorBtnOn : textColorBtnOff );
		    	    tvVRQVGA.setOnClickListener(clickButton);
                    if(VideoReso.indexOf("CIF")!=(-1)){
                 	   tvVRQVGA.setText("CIF");
                    }
		       }
		    }
        } else { // DVR
        	if( (o.IsNVR && o.IsSupportLiveStream) || o.IsSupportNvrStream){ //support stream type
        		tvLiveStream.setVisibility(View.VISIBLE);
        		tvLiveStream.setBackgroundResource(StreamType.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        		tvLiveStream.setTextColor(StreamType.equals("Live") ? textColorBtnOn : textColorBtnOff );
        		tvLiveStream.setOnClickListener(clickButton);
        	}else{
        		tvLiveStream.setVisibility(View.GONE);
        	}
          
            // On a DVR the sub-stream button is selected for any value other than "Record" or
            // "Live".
            tvSubStream.setBackgroundResource(!StreamType.equals("Record") && !StreamType.equals("Live") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
            tvSubStream.setTextColor(!StreamType.equals("Record") && !StreamType.equals("Live") ? textColorBtnOn : textColorBtnOff );
            tvSubStream.setOnClickListener(clickButton);
            
            tvRecordStream.setBackgroundResource(!StreamType.equals("Record") ? R.drawable.btn_ptz_right_off : R.drawable.btn_ptz_right_on);
            tvRecordStream.setTextColor(StreamType.equals("Record") ? textColorBtnOn : textColorBtnOff );
            tvRecordStream.setOnClickListener(clickButton); 
    		
        }
    }
    
    private void clickStreamTypeBtn(String streamType) {
    	if( o.IsIPCam && o.IsIpcamProfile){
    	    if (!o.Quality.equals(streamType) ) {
			    o.Quality = streamType;
			    // Quality holds a zero-based profile index while IpcamProfileUse is one-based to
			    // match the Profile1 to Profile4 buttons, so "2" selects Profile3. A non-numeric
			    // Quality throws NumberFormatException here.
			    o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
			    cb.clickNewStreamType(streamType);
		        if (IsGestureZoomFlag) showGestureZoomView(false);
			    updateStreamTypeBtn();
		    }
    	} else {
    	
    	    // The VGA and QVGA buttons can be relabelled D1 and CIF, so the tapped name is mapped
    	    // to whichever entry the device actually lists before it is compared and sent.
    	    if ( streamType.equals("VGA") ) {
    		    if ( o.VideoResolution.indexOf("VGA,")==(-1) && o.VideoResolution.indexOf(",VGA")==(-1)) {
    	    	   streamType = "D1";
    		    }
    	    } else if (streamType.equals("QVGA")) {
    		    if (o.VideoResolution.indexOf("QVGA")==(-1)) {
    	    	   streamType = "CIF";
    		    }
    	    }

	        // A new stream type is sent only when it differs from the current one, so tapping the
	        // selected button does nothing.
	        if ( !o.HighResolution.equals(streamType) ) {
	            o.HighResolution = streamType;
	            cb.clickNewStreamType(streamType);
	            if (IsGestureZoomFlag) showGestureZoomView(false);
	            updateStreamTypeBtn();
	        } 
    	}
    }
    public void setBackStreamTypePrev(String previewType){
    	clickStreamTypeBtn(previewType);
    }

    //EZUM
    private void showEZumSetupPanel(final int ezumBtnIndex) {
        if (PtzSetupShowFlag) {
        	checkPtzSetupPanel(ezumBtnIndex);
        	// The EZum items are regenerated for the current channel before the panel is
        	// positioned.
        	mUILib.GenEZumControlItems(cb.getNewCurrentCH(),ezumBtnIndex);
        	tuneEZumSetupPanel(ezumBtnIndex, false);
        } else {
        	checkPtzSetupPanel(0);
        }
    }
    public void tuneEZumSetupPanel(final int ezumBtnIndex, final boolean bInit){
    	// Placement applies only in landscape. bInit also resets the side margins.
    	if(bPortrait) return;
    	if(bInit) setViewMargins(rlPtzSetupBar, sc(150),0,sc(60),0);
    	rlPtzSetupBar.setVisibility(View.INVISIBLE);
		// The 200 ms wait lets the bar get a measured height before it is placed. It stays
		// invisible until then so it is not seen at its old position, and it is shown again even
		// if placement throws.
		new Handler().postDelayed(new Runnable() {
	           public void run() {
	           	try{
	           		// The landscape copy of a setup-bar button has id panelBtn + 2000000, the same
	           		// scheme checkPtzSetupPanel uses.
	           		ImageButton btnEZumButton = (ImageButton) findViewById(ezumBtnIndex + 2000000);
	           		int[] location = new int[2];
	           		btnEZumButton.getLocationOnScreen(location);
	           		int ppPanelHeight = rlPtzSetupBar.getHeight();
	           		// Keeps the bar on screen. With ScreenHeight 1080, a 400 px bar and the button
	           		// at y 800, 1200 exceeds 1080, so the top margin becomes 680.
	           		if ((location[1]+ppPanelHeight) > ScreenHeight) {
	           			int newY = ScreenHeight-ppPanelHeight;
	           			setViewMargins(rlPtzSetupBar, sc(150),newY,sc(60),0);
	           		} else{
	           			setViewMargins(rlPtzSetupBar, sc(150),location[1],sc(60),0);
	           		}
	           	}catch(Exception e) {
	        		Log.e("GGG","e="+e.toString());
	        		   e.printStackTrace();
	        	}
	        	rlPtzSetupBar.setVisibility(View.VISIBLE);
	           }
		  }, 200);

    }
    public void ShowEZumPtzBtns() {
    	final int EZumChNo = cb.getNewCurrentCH();
    	 EZumShowOn[EZumChNo] = !EZumShowOn[EZumChNo];
    	 
    	 
    	 // Rebuilding the PTZ panel loses the pager page or scroll position, so it is saved here
    	 // and restored afterwards.
    	 int currentItem;
    	 if (bPortrait) {
  		   currentItem = vpPtzControl.getCurrentItem();
  		} else {
  		   currentItem = svPtzControl_h.getScrollY();
  		}
    	 // In landscape the panel is dimmed during the rebuild and restored after scrollTo runs in
    	 // a posted task, once the new layout exists.
    	 if(!bPortrait) svPtzControl_h.setAlpha(0.2f);//Hide screen
         initPtzControlPanel();

         
         if (bPortrait) {
           vpPtzControl.setCurrentItem(currentItem);
         } else {
       	   final int y = currentItem;
   		   svPtzControl_h .post(new Runnable() { 
   	            public void run() { 
   	            	svPtzControl_h.scrollTo(0, y);
   	            	svPtzControl_h.setAlpha(1.0f);//Show screen
   	            } 
   		   });
         }
         if(EZumShowOn[EZumChNo]){
        	  //EZUM_RECOVER
        	new Handler().postDelayed(new Runnable() {
		           public void run() {
		        	   updateEZumRecoverEn(EZumChNo);
		           }
		    }, 100);
        	   
          }
         
    }
    
    private void dialogRecoverEZum() {
  	   	PelmetraLib.NewAlertDialogBuilder(this)
  	   	.setIcon(R.drawable.ic_dialog_alert_holo_light)
        .setTitle(R.string.alert)
        .setMessage(R.string.ezumRecover)
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) { 
            // do nothing
          }
	    })
  	   	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
  		    	RecoverEZumModify();
            }
        })
        .show();
  	   	
 }
    private void RecoverEZumModify() {
    	int nEZumChNo = cb.getNewCurrentCH();
    	EZumRecover[nEZumChNo] = false;
    	updateEZumRecoverEn(nEZumChNo);
    	// myEZum and myEZumOrg are indexed by channel - 1, while EZumRecover and EZumShowOn are
    	// indexed by the channel number itself.
    	o.myEZum[(nEZumChNo-1)] = o.myEZumOrg[(nEZumChNo-1)];
    	String myChNum = ""+nEZumChNo;
    	HashMap<String,String> recEzumMap = recoverEZum.get(myChNum);
    	if(recEzumMap==null) return;
    	
    	// Builds "command=reset&channel=N&data=k1:v1,k2:v2", one pair per stored code. The pairs
    	// follow HashMap order, which is unspecified.
    	String sCGI = "command=reset&channel="+nEZumChNo+"&data=";
    	
    	boolean firstFlag = true;
        for (Map.Entry<String, String> entry : recEzumMap.entrySet()) {
        	 if(firstFlag){
        		 firstFlag = false;  
            }else {
             	sCGI += ",";
            }
             sCGI += entry.getKey()+":"+entry.getValue();       
        }
        
        mUILib.showPtzCmdAnim();
		cb.sendEZumCGI(sCGI); 	
		             
		// Clears the stored values once the reset is sent, so the next change records fresh
		// recovery values.
		recoverEZum.put(myChNum,null);
    }

    private void updateEZumRecover(String CGI, String Recover_value) {    	
    	try {   		
    		int nEZumChNo = cb.getNewCurrentCH();
        	String myCGI = CGI;
        	
        	if(!EZumRecover[nEZumChNo]){
        		EZumRecover[nEZumChNo] = true;
        		updateEZumRecoverEn(nEZumChNo);
        	}
        	String[] buf1 = myCGI.split("&");  
        	// Expects the third &-separated field to be "code=...". Fewer fields throw, and the
        	// exception is only printed.
        	String Code = buf1[2].replace("code=","");      		
    		String myChNum = ""+nEZumChNo;
    		HashMap<String,String> recEzumMap = recoverEZum.get(myChNum);
    		if(recEzumMap==null) recEzumMap = new HashMap<String,String>();
    		
    		String strRecover = recEzumMap.get(Code);
    		// Only the first value seen for a code is kept. Later changes to the same code do not
    		// overwrite the value the reset restores.
    		if(strRecover==null){
    			recEzumMap.put(Code,Recover_value);
    		    recoverEZum.put(myChNum, recEzumMap);
    		}
    		
    		 
		 } catch (Exception e) {
		   e.printStackTrace();
		 }
    }
    private void updateEZumRecoverEn(int ChNo){
    	
    	try{
    		boolean IsEn = EZumRecover[ChNo];
    		if(bPortrait){
    			ImageButton btnEZum = (ImageButton)findViewById(2032);
            	btnEZum.setEnabled(IsEn);
            	btnEZum.setImageResource(IsEn ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d);
    		}else{
    			// 2002032 is the landscape id of button 2032 (2032 + 2000000).
    			ImageButton btnEZum = (ImageButton)findViewById(2002032);
            	btnEZum.setEnabled(IsEn);
            	btnEZum.setImageResource(IsEn ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	public void SetEZumBarValue(String sCGI, String state, String Recover_value) {
        if (state!=null) {
      	  	// A null state sends the CGI without touching myEZum or recording a recovery value.
      	  	o.myEZum[cb.getNewCurrentCH()-1] = state;
      	  	updateEZumRecover(sCGI,Recover_value);
        }
        LOG(TypeDefine.LL.V, "SetEZumBarValue CGI save: " + sCGI);
        mUILib.showPtzCmdAnim();
	    cb.sendEZumCGI(sCGI);
    }
	    
	//UI
	public void checkPtzSetupPanel(int iPtzAste){
		LOG(TypeDefine.LL.V, "checkPtzSetupPanel("+iPtzAste+")...");
		checkPtzSetupPanel(iPtzAste,3001,R.id.llAlarmOutCtrlPanel,R.drawable.ptz_alarm_out_ctrl,R.drawable.ptz_alarm_out_ctrl_b,R.drawable.ptz_alarm_out_ctrl_w);		
		checkPtzSetupPanel(iPtzAste,2028,R.id.llStreamType,R.drawable.ptz_source,	R.drawable.ptz_source_b,	R.drawable.ptz_source_w);
		checkPtzSetupPanel(iPtzAste,2033,R.id.llEzumPanel,R.drawable.ptz_ezum_day_night,R.drawable.ptz_ezum_day_night_b,R.drawable.ptz_ezum_day_night_w); //Day/Night
		checkPtzSetupPanel(iPtzAste,2034,R.id.llEzumPanel,R.drawable.ptz_ezum_light_control,R.drawable.ptz_ezum_light_control_b,R.drawable.ptz_ezum_light_control_w); //LightControl
		checkPtzSetupPanel(iPtzAste,2036,R.id.llEzumPanel,R.drawable.ptz_ezum_optical,R.drawable.ptz_ezum_optical_b,R.drawable.ptz_ezum_optical_w); //Optical
		checkPtzSetupPanel(iPtzAste,2035,R.id.llEzumPanel,R.drawable.ptz_ezum_noise,R.drawable.ptz_ezum_noise_b,R.drawable.ptz_ezum_noise_w); //3DNoise
		checkPtzSetupPanel(iPtzAste,2037,R.id.llEzumPanel,R.drawable.ptz_ezum_color,R.drawable.ptz_ezum_color_b,R.drawable.ptz_ezum_color_w); //Color
		checkPtzSetupPanel(iPtzAste,2038,R.id.llEzumPanel,R.drawable.ptz_ezum_image_enhance,R.drawable.ptz_ezum_image_enhance_b,R.drawable.ptz_ezum_image_enhance_w); //Image Enhance	
		checkPtzSetupPanel(iPtzAste,2019,R.id.llAlarmOutDuration,R.drawable.ptz_alarmout,R.drawable.ptz_alarmout_b,R.drawable.ptz_alarmout_w);
		checkPtzSetupPanel(iPtzAste,2012,R.id.llPreset,R.drawable.ptz_preset,	R.drawable.ptz_preset_b,	R.drawable.ptz_preset_w);
		checkPtzSetupPanel(iPtzAste,2005,R.id.llLEDLevel,R.drawable.ptz_led,	R.drawable.ptz_led_b,	R.drawable.ptz_led_w);
		checkPtzSetupPanel(iPtzAste,2023,R.id.llShutterLevel,R.drawable.ptz_shutter_level,	R.drawable.ptz_shutter_level_b,	R.drawable.ptz_shutter_level_w);
		// The IR intensity button is only updated when the device reports IR intensity support.
		if(o.myIRIntensity)
		checkPtzSetupPanel(iPtzAste,2004,R.id.llBbarIRI,R.drawable.ptz_ircontrol,	R.drawable.ptz_ircontrol_b,	R.drawable.ptz_ircontrol_w); //IRIntensity
		checkPtzSetupPanel(iPtzAste,2024,R.id.WebViewHA,R.drawable.ptz_home_auto,	R.drawable.ptz_home_auto_b,	R.drawable.ptz_home_auto_w); //Home/Auto

	
		//EZU_OFF
		LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		// The EZum sub-panel is always closed, whichever panel was opened.
		llEzumSubPanel.setVisibility(View.GONE);
	}
	public void checkPtzSetupPanel(int iPtzAste,int panelBtn,int panelLayout,int btnSrc1, int btnSrc2, int btnSrc3) {
		try {
			ImageButton btnPtzSetupBar = (ImageButton) findViewById(panelBtn);
			ImageView dividerPtzSetupBar = (ImageView) findViewById(100000+panelBtn);
			ImageButton btnPtzSetupBar_panel = (ImageButton) findViewById(2000000+panelBtn);			
			// Passing an id that matches no button, such as 0, closes every panel.
			boolean isOpen = panelBtn==iPtzAste;
			
			if (panelLayout==R.id.WebViewHA) {
				WebView mWebView = (WebView) findViewById(R.id.WebViewHA);
				mWebView.setVisibility( isOpen ? View.VISIBLE :View.INVISIBLE );
				// transparent background
				mWebView.setBackgroundColor(Color.TRANSPARENT);
		    }else if(panelLayout==R.id.llEzumPanel){
		    	// The six EZum buttons (2033 to 2038) share llEzumPanel. It is shown for any id in
		    	// that range, because an equality test would let the later calls hide the panel
		    	// opened by an earlier one.
		    	boolean bShow = (iPtzAste>=2033 && iPtzAste<=2038);
		    	LinearLayout llShow = (LinearLayout) findViewById(panelLayout);
		    	llShow.setVisibility( bShow ? View.VISIBLE : View.GONE);
		    }else {
		    	LinearLayout llPanel = (LinearLayout) findViewById(panelLayout);
		    	llPanel.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
		    }
            if(dividerPtzSetupBar!=null) dividerPtzSetupBar.setVisibility(isOpen ? View.VISIBLE:View.INVISIBLE);
			// Open buttons show btnSrc2. When closed, the bar button shows btnSrc1 and its
			// landscape copy shows btnSrc3.
			if(btnPtzSetupBar!=null) btnPtzSetupBar.setImageResource(isOpen ? btnSrc2:btnSrc1);
			if(btnPtzSetupBar_panel!=null) btnPtzSetupBar_panel.setImageResource(isOpen ? btnSrc2:btnSrc3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//AnimBC
	private void startAnimationBC(final int btnPtzShowView, int animId, View view, View dividerPtzSetupBar,final int btnPtzSetupBarIndex) {
		Animation animation;
		LOG(TypeDefine.LL.V,"startAnimationBC() v="+view.getId()+", btnIndex="+btnPtzShowView+", ptzBtnIndex="+btnPtzSetupBarIndex);
		// The view is made visible before animating. The divider gets its own Animation instance,
		// and only the main view's end fires acb.
		view.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, animId);
		animation.setAnimationListener(new Animation.AnimationListener() {		
			public void onAnimationStart(Animation arg0) {
			}		
			public void onAnimationRepeat(Animation arg0) {
			}		
			public void onAnimationEnd(Animation arg0) {
				LOG(TypeDefine.LL.D,"onAnimationEnd() btnIndex="+btnPtzShowView+", ptzBtnIndex="+btnPtzSetupBarIndex);
				acb.onAminEnd(btnPtzShowView,btnPtzSetupBarIndex);
			}
		});
        view.startAnimation(animation);
        if(dividerPtzSetupBar!=null){
        	animation = AnimationUtils.loadAnimation(this, animId);
        	dividerPtzSetupBar.startAnimation(animation);
        }
	}
	
	
	/**************************************************************
	 * Information
	 **************************************************************/
	 public void showInformation() {
	    DevInfoFlag = !DevInfoFlag;
	    tlStreamingInfo.setVisibility(DevInfoFlag ? View.VISIBLE:View.GONE);
	 }

	 private void clickPlayback() {
		// PlaybackCalendar reads these static fields, so they must be set before the activity
		// starts.
		PlaybackCalendar.o = o;
		PlaybackCalendar.VideoChannel = getFirstChannel();
		PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
		PlaybackCalendar.IsCGIPB = !o.IsIPCam;
		PlaybackCalendar.fromLive = true;
		PlaybackCalendar.rtspPbCutBase = cb.getNvrCutBase();
		// Cleared so that leaving for playback is not treated as a Home key press.
		IsHomeKey = false;
		gotoActivityFlag = true;	
		startActivity(new Intent(mContext, PlaybackCalendar.class));
		finish();
	 }
	 private void gotoBuyQuota() {
        IsHomeKey = false;
        startActivity(new Intent(this, DeviceConfigEZ.class));
        finish();
	 }

	
	private void clickIVS() {
		// IVS is open only to super and power users.
		if (!o.SuperFlag && !o.PowerUserFlag) {
			PelmetraLib.showToast(this, R.string.errInvalidUserLevel);
			return;
		}
    		
		// The live state is handed to the next screen before this activity finishes.
		PelmetraLib.setLiveOO(o);
		IVS.inResult = null;
		IVS.mChannel = getFirstChannel();
		   	
		// These flags mark the exit as in-app navigation rather than a Home press.
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(mContext, IVS.class));
		finish();    		

	}
	/**
	 * Returns a 1-based channel. Non-independent layouts always start at 1. A current channel
	 * within VideoChNum is returned as is. Otherwise the NVR split panel code picks the first
	 * channel of that panel, and unknown codes give 1.
	 */
	private int getFirstChannel() {
		if (!o.IsIndep)
			return 1;
		int iRet = cb.getCurrentCH();
		if (iRet <= o.VideoChNum) 
			return iRet;

		//first channel of the current NVR split panel
		switch (cb.getNvrCutPanel()) {
			case 42:
				iRet = 5;
				if (o.VideoChNum==6)
					iRet = 3;						
				break;
			case 43:
				// Example: with 9 video channels this panel starts at 6, with any other count at
				// 9.
				iRet = (o.VideoChNum==9)?6:9;
				break;
			case 44:
				iRet = 13;
				break;
			case 45:
				iRet = 17;
				break;
			case 46:
				iRet = 21;
				break;
			case 47:
				iRet = 25;
				break;
			case 48:
				iRet = 29;
				break;
			case 49:
				iRet = 33;
				break;
			case 62:
				iRet = 7;
				if (o.VideoChNum==8)
					iRet = 3;
				if (o.VideoChNum==9)
					iRet = 4;
				break;
			case 63:
				iRet = (o.VideoChNum==16)?11:13;
				break;
			case 64:
				iRet = 19;
				break;
			case 65:
				iRet = 25;
				break;
			case 66:
				iRet = 31;
				break;
			case 92:
				// Only a 12-channel device keeps 4. A 16-channel device gets 8, and any other
				// count gets 10.
				iRet = 4;
				if (o.VideoChNum!=12)
					iRet = 10;
				if (o.VideoChNum==16)
					iRet = 8;
				break;
			case 93:
				iRet = 19;
				break;
			case 94:
				iRet = 28;
				break;
			case 122:
				iRet = 13;
				break;
			case 123:
				iRet = 25;
				break;
			case 162:
				iRet = 17;
				break;
			case 163:
				iRet = 21;
				break;
			default:
				iRet = 1;
				break;					
		}
		return iRet;
	}
	/**
	 * Adding a channel runs in portrait only. In landscape this requests portrait, posts message 0
	 * to clickNvrBoxAddChHandler after 1500 ms and returns without showing the wizard, so the
	 * wizard opens only once bPortrait is true.
	 */
	private void clickNvrBoxAddCh() {
		//Start the wizard web view
		if (llWizardWebView==null) {
			llWizardWebView = (LinearLayout) findViewById(R.id.llWizardWebView);
		}
		if (llWizardWebView==null)
			return;
		
    	if (!bPortrait) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			clickNvrBoxAddChHandler.sendEmptyMessageDelayed(0, 1500);
			return;
		}		
		showWizardWebView(true);
		
    	if (llCloudWizard==null) {
    		llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard);
    	}
        try {        	
        	// The WebView is set up once. Clients, settings and the "android" bridge are attached
        	// only on first use, and later calls just reload the page.
        	if (mWebViewWizard == null) {
        		mWebViewWizard = (WebView) findViewById(R.id.wvWizard);
		   		//open web js
		   		mWebViewWizard.getSettings().setJavaScriptEnabled(true);
		   		//alert dialog in web
		   		mWebViewWizard.setWebChromeClient(new MyWebChromeClient());
		   		mWebViewWizard.getSettings().setAllowUniversalAccessFromFileURLs(true);
		   		
		   		//set param
		   		//Get Factor scale
		        DisplayMetrics metricsA = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(metricsA);		        
		        final int eeHeight = (int)(metricsA.heightPixels/PelmetraLib.scale);
		        final int eeWidth = (int)(metricsA.widthPixels/PelmetraLib.scale);
		        // The top offset centres a 540-unit tall block in the scaled screen height, using
		        // integer division. Example: 1920 px at scale 3 gives eeHeight 640 and eeTop 50.
		        // Screens shorter than 540 units give a negative value.
		        final int eeTop = (eeHeight-540)/2;
		        final int ScreenWidth = eeWidth;
		        isoLan = PelmetraLib.GetLocaleIso(this,1); //Language
        		mWebViewWizard.setWebViewClient(new WebViewClient() {		        	
		        	@Override
		        	public void onPageFinished(WebView view, String url){ 
		        		//set param
		        		String s = "";
		                s = s + "Lang=\""+isoLan+"\";";                    		             
		                s = s + "eeTop=\""+eeTop+"\";";
		                s = s + "ScreenWidth=\""+ScreenWidth+"\";";
		                s = s + "IsWiFiNvrAddChFlag=true;";
		                LOG("s="+s);                		
		        		mWebViewWizard.loadUrl("javascript:(function(){"+s+"})()");
		        	}
		        	
		        	@Override
		            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        		PelmetraLib.showToast(mContext, R.string.connect_error_text);
		        		showWizardWebView(false);
		            }
		        });
        		
        		// Bridge methods are called off the UI thread. Each one only stores its argument
        		// in a field and posts to a Handler, which does the UI work. A second call before
        		// the Handler runs overwrites the stored string.
        		mWebViewWizard.addJavascriptInterface(new Object() {
        			@JavascriptInterface
					public void setButton(String s) {
						LOG("callback setButton => "+s);
						btnResponseStr = s; 
						setButtonHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void SelWiFiNvrAddChManualMode() {
						LOG("callback SelWiFiNvrAddChManualMode => ");
						selWiFiNvrAddChManualModeHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void GetApSsidByNvr() {
						LOG("callback GetApSsidByNvr...");
						GetApSsidByNvrHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void GenQRCodeImage(String s) {
						LOG("callback GenQRCodeImage...");
						QRCodeImageStr = s;
						GenQRCodeImageHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void setWebAction(String s) {
						LOG("callback setWebAction -> "+s);
						setWebActionStr = s;
						showWebActionHandler.sendEmptyMessage(0);
					}
        		}, "android");        		
             }
        	
        	String webUrl = "file:///android_asset/cloud/EaZy.htm"; 
			LOG(TypeDefine.LL.V, "EZ url="+webUrl);
			mWebViewWizard.loadUrl(webUrl);
        } catch (Exception e) {
        	LOG(TypeDefine.LL.E, "e="+e.toString());
        	e.printStackTrace();
    		showWizardWebView(false);
        }
	}
	public void showWizardWebView(boolean show) {
		// The wizard holds portrait while visible. Hiding it hands orientation back to the sensor.
		setRequestedOrientation( show?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		if (llWizardWebView != null )
			llWizardWebView.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	public void showWiFiNvrManualForm(boolean show) {
		setRequestedOrientation( show?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		if (llWiFiNvrManual != null)
			llWiFiNvrManual.setVisibility(show?View.VISIBLE:View.GONE);
	}	
	public void showWiFiNvrLocalSearchForm(boolean show) {
		if (llWiFiNvrLocalSearch != null)
			llWiFiNvrLocalSearch.setVisibility(show?View.VISIBLE:View.GONE);
	}
	private void showLoadingDialog(boolean show) {
		if (show) {
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewProgressDialog(this);
			    loadingDialog.setMessage(getString(R.string.loading));
			    loadingDialog.setIndeterminate(true);
			    loadingDialog.setCancelable(false);
			    loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				// dismiss can throw if the dialog's window is already gone. The reference is
				// cleared either way, so the next show builds a new dialog.
				try { loadingDialog.dismiss(); } catch (IllegalArgumentException e) {}
				loadingDialog = null;
			}
		}
	}

/** ---------------------------- *\
 *        Manual Functions       * 
\* ---------------------------- */
	private void clickSetVendor() {
		int selIndex = 0;
		try {
			// If the current text matches no entry, the selection stays at 0. If it matches
			// several, the last match wins.
			for (int i=0;i<sVendor.length;i++)
				if (tvVendor.getText().toString().equals(sVendor[i]))
					selIndex = i;
		} catch (Exception e) {}
        PelmetraLib.NewAlertDialogBuilder(this)
          .setTitle(R.string.devQuality)
          .setSingleChoiceItems(sVendor,selIndex, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
				  tvVendor.setText(sVendor[which]);
			  }
          })
          .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              //click cancel
            }
          })
          .show();
	}
	private void clickManualPreview() {
		if (getDeviceDetail()) {
			String sIp = etIpAddress.getText().toString().trim();
			String sPort = etPort.getText().toString().trim();
			String sUser = etUsername.getText().toString().trim();
			String sPass = etPassword.getText().toString().trim();
			// Port 80 is left out of the host, so the preview goes to the bare address.
			if (!sPort.equals("80"))
				sIp = sIp + ":" + sPort;
			// Credentials are sent as Base64 of "user:pass", the HTTP Basic form.
			String sEnc = Base64Coder.encodeString(sUser+":"+sPass);
			ivPreview.setVisibility(View.VISIBLE);
			PelmetraLib.executeAsyncTask(new ShowChPreviewTask(), new String[]{sIp, sEnc});
		}
	}
	
	private void clickManualSave() {
		if (getDeviceDetail()) {
			int iSelCh = 0;
			// Saves to the first slot whose mode is 1, converted to a 1-based channel. Example:
			// modes {0,1,1} give CH2. If no slot has mode 1, the form is closed without saving.
			for (int i=0;i<iNvrBoxMode.length;i++) {
				if (iNvrBoxMode[i] == 1) {
					iSelCh = i + 1;
					break;
				}				
			}
			if (iSelCh == 0) {
				PelmetraLib.showToast(this, R.string.devMultiDevNoItemsToAdd);
				showWiFiNvrManualForm(false);
				return;
			}
						
			String s ="&NVR.Camera.CH"+iSelCh+".ConnectType=MANUAL";
			s += "&NVR.Camera.CH"+iSelCh+".Enable=ON";
			s += "&NVR.Camera.CH"+iSelCh+".Vendor="+tvVendor.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Protocol=TCP";
			s += "&NVR.Camera.CH"+iSelCh+".Address="+etIpAddress.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".MAC=000000000000";
			s += "&NVR.Camera.CH"+iSelCh+".Port="+etPort.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Username="+etUsername.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Password="+etPassword.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Audio="+(tbDevAudio.isChecked()?"ON":"OFF");
			//the password is masked in the log
			LOG(TypeDefine.LL.I, "s="+s.replaceAll("Password=[^&]*", "Password=***"));
			showLoadingDialog(true);
			
			PelmetraLib.executeAsyncTask(new SetNvrChDetailTask(), new String[]{s});
		}
	}

	private boolean getDeviceDetail() {
		try {
			// Spaces and an http/https prefix are stripped and written back to the field, so the
			// save step later reads the cleaned address.
			String sIp = etIpAddress.getText().toString().replace(" ", "");
			sIp = sIp.replace("http://", "");
			sIp = sIp.replace("https://", "");
			etIpAddress.setText(sIp);
			// Checks run in field order and stop at the first bad one, which then gets focus. Any
			// exception also counts as invalid.
			if (sIp.equals("") || PelmetraLib.isIPAddressInvalid(o,sIp)) {
				PelmetraLib.showToast(this, R.string.devIPAddBad);
				etIpAddress.requestFocus();
				return false;
			}
			if (etPort.getText().toString().equals("")) {
				PelmetraLib.showToast(this, R.string.devPortBad);
				etPort.requestFocus();
				return false;
			}
			String sUser = etUsername.getText().toString();
			if (sUser.equals("") || PelmetraLib.isUserNameInvalid(sUser)) {
				PelmetraLib.showToast(this, R.string.devUserBad);
				etUsername.requestFocus();
				return false;
			}
			String sPass = etPassword.getText().toString();
			if (sPass.equals("") || PelmetraLib.isUserNameInvalid(sPass)) {
				PelmetraLib.showToast(this, R.string.devPassBad);
				etPassword.requestFocus();
				return false;
			}
			// The keyboard is hidden only when every field passed.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
			return true;
		} catch (Exception e) {}
		return false;
	}
	
/** ---------------------------- *\
 *    Device Search Functions    * 
 * ---------------------------- */
	private void clickDeviceSearch() {
		if (llWiFiNvrLocalSearch==null) {
			llWiFiNvrLocalSearch = (LinearLayout) findViewById(R.id.llWiFiNvrLocalSearch);
		}
		
		if (ivSearchBack==null) {
			ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
			//button event
			ivSearchBack.setOnClickListener(clickButton);
		}        	
		
		showWiFiNvrLocalSearchForm(true);
		LoadSearchDeviceList();
	}
	private void LoadSearchDeviceList() {
		showLoadingDialog(true);
		if (lvSearchList==null) {
			lvSearchList = (ListView) findViewById(R.id.lvSearchList);
		}		
		// The old list is cleared and a new map is made before each search, so results from
		// earlier runs never mix in.
		lvSearchList.setAdapter(null);
		
        //refresh button of the search list
        if (RefreshButton == null) {
        	RefreshButton = (Button) findViewById(R.id.btnSearchRefresh);
        	RefreshButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	LoadSearchDeviceList();
                }
        	});
        }
        mSearchMap = new HashMap<String, DeviceSearchOO>();
		PelmetraLib.executeAsyncTask(new GetNvrSearchTask(), new String[0]);
	}
	private void showSearchList() {
		showLoadingDialog(false);
		if (mSearchMap.size()<1) {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		} else {
			PelmetraLib.showToast(this, ""+mSearchMap.size()+" "+getString(R.string.lnsBeenSearch));
			ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
			// Entries are read by the string keys "0" to size-1. A missing key is skipped rather
			// than shown as an empty row.
			for (int i=0;i<mSearchMap.size(); i++) {
				DeviceSearchOO oo = mSearchMap.get(""+i);
				if (oo!=null) {
					HashMap<String, Object> _map = new HashMap<String, Object>();
					_map.put("search_item1", (oo.wPort==80)?oo.bIP:oo.bIP+":"+oo.wPort);
					_map.put("search_item2", oo.chSearchName+" "+oo.bMAC);
					_map.put("cloud_icon", R.drawable.empty);
					_map.put("go_icon", R.drawable.list_go);
					listItems.add(_map);
				}
			}
			SimpleAdapter listItemAdapter  = new SimpleAdapter(this,listItems,
				R.layout.device_search_list_item_simple,
				new String[] {"search_item1", "search_item2", "cloud_icon", "go_icon"},
				new int[] {R.id.search_item1, R.id.search_item2, R.id.cloud_icon, R.id.go_icon}
			);
			lvSearchList.setAdapter(listItemAdapter);
			lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					applySearchItem(position);
				}
			});
		}
	}	
	private void applySearchItem(int position) {
		// The list position is used as the map key, so this matches only while the rows line up
		// one-to-one with the keys "0" upward.
		DeviceSearchOO oo = mSearchMap.get(""+position);
		tvVendor.setText(oo.chPrivate);
		etIpAddress.setText(oo.bIP);
		etPort.setText(""+oo.wPort);
		etUsername.requestFocus();
		showWiFiNvrLocalSearchForm(false);
	}
	
	private void CallWebFunction(String s) {
		if (mWebViewWizard != null) {
			mWebViewWizard.loadUrl("javascript:(function(){"+s+"})()");
		}
	}
	private void WebComObject_SetCloudDeviceConfigInfo(String s) {
		//call js function
		if (mWebViewWizard != null) {
			// s is placed inside a single-quoted JS string, so it must not contain an unescaped
			// quote or backslash.
			mWebViewWizard.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('"+s+"');})()");
		}
	}
	private void clickAdvance() {
		IsHomeKey = false;
		gotoActivityFlag = true;
		// The NVR box config screen opens on top of this activity. The other path finishes it.
		if (o.IsNvrBox) {
			MobileAdvanceConfig.o = o;
			MobileAdvanceConfig.bVLossNVR = bVLossNVR;
			startActivity(new Intent(this, MobileAdvanceConfig.class));
		} else {
			MobileAdvance.o = o;
			MobileAdvance.isKeepAlive = true;
			MobileAdvance.MultiDevFlag = false;
			startActivity(new Intent(this, MobileAdvance.class));
			finish();
		}
	}
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, RuleEngine.class));
		finish();
	}
	private void clickFaceRecog() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, FaceRecognition.class));
		finish();		
	}					
	public void clickNvrDelCh() {
		// Edit mode toggles on each press. SingleChEnable is refreshed only when entering edit
		// mode.
		NvrDelChEdit = !NvrDelChEdit;
		updateNvrDelChBtn();
		if (NvrDelChEdit) {
			updateSingleChEnable();
		}
    	int pos = cb.getNewCurrentCH()-1;
    	// A position past the last channel shows or hides a check mark on every channel that
    	// SingleChEnable allows, indexed from 1.
    	if (pos >= o.VideoChNum) {
    		for (int i=0;i<o.VideoChNum;i++) {
    			// SingleChEnable is 1-based, so it needs at least VideoChNum+1 entries.
    			NvrDelChCheckShow(i, NvrDelChEdit?SingleChEnable[i+1]?true:false:false);
    		}
    	} else {
    		// On a single channel, a press asks for delete confirmation at once (or reports no
    		// support) and then leaves edit mode.
    		if (NvrDelChEdit) {
	    		if (SingleChEnable[pos+1]) {
	    			showNvrDelChConfirm(pos+1);
	    		} else {
	    			PelmetraLib.showToast(mContext, R.string.notSupport);
	    		}
	    		NvrDelChEdit = false;
	    		updateNvrDelChBtn();
    		}
    	}
		
	}
	private void updateNvrDelChBtn() {
    	ibNvrDelCh.setImageResource(NvrDelChEdit?R.drawable.live_nvr_ch_delete_on:R.drawable.live_nvr_ch_delete);
    	ibNvrDelCh_h.setImageResource(NvrDelChEdit?R.drawable.live_nvr_ch_delete_on_w:R.drawable.live_nvr_ch_delete_w);
	}
	private void showNvrDelChConfirm(final int ch) {
		PelmetraLib
		  .NewAlertDialogBuilder(this)
		  .setIcon(R.drawable.ic_dialog_alert_holo_light)
		  .setTitle(R.string.alert)
		  .setMessage(R.string.delConfirm)
		  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) { //cancel
		      		
		      }
		  })
		  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) { //ok
		    	  StartNvrDelCh(ch);			    		
		      }
		  })
		  .show();
	}

	private void StartNvrDelCh(int ch)
	{
		String s = "";
		// Every pair starts with "&", so the whole string does too. For ch 3 the first pair is
		// "&NVR.Camera.CH3.MAC=000000000000".
		s += "&NVR.Camera.CH" + ch + ".MAC=000000000000";
		s += "&NVR.Camera.CH" + ch + ".Address=0.0.0.0";
		s += "&NVR.Camera.CH" + ch + ".Port=80";
		s += "&NVR.Camera.CH" + ch + ".Username=admin";
		s += "&NVR.Camera.CH" + ch + ".Password=admin";
		s += "&NVR.Camera.CH" + ch + ".ConnectType=AUTO";
		s += "&NVR.Camera.CH" + ch + ".Vendor=PELMETRA";
		s += "&NVR.Camera.CH" + ch + ".StreamType=RTP-Unicast";
		s += "&NVR.Camera.CH" + ch + ".Audio=ON";
		s += "&NVR.Stream.Live.CH" + ch + ".DependOnRecord=YES";
		LOG( TypeDefine.LL.I, "s=" + s );
		String chNo = ch + "";
		// The dialog is shown before the task starts.
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask( new SetNvrChDeleteTask(), s, chNo );
	}


	private void NvrDelChCheckShow(int ch, boolean show ){
		// If nvrCutBase is not 2 or ch is not 0 or 1, the ids stay 0; the null checks keep a
		// missing view from throwing.
		int imgId1=0, imgId2=0;
		int nvrCutBase = cb.getNvrCutBase();
		switch( nvrCutBase ) {
			case 2:{
				switch (ch) {
					case 0:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh1DelCheck : R.id.ivNvr2CutLandCh1DelCheck;
						break;
					case 1:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh2Mask :  R.id.ivNvr2CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh2DelCheck : R.id.ivNvr2CutLandCh2DelCheck;
						break;
				}
				break;
			}
		}

		ImageView ivNvrChDelMask = (ImageView) findViewById(imgId1);
		if (ivNvrChDelMask != null) ivNvrChDelMask.setVisibility(show ? View.VISIBLE :View.GONE);
		ImageView ivNvrChDelCheck = (ImageView) findViewById(imgId2);
		if (ivNvrChDelCheck != null) ivNvrChDelCheck.setVisibility(show ? View.VISIBLE : View.GONE );
	}

	private void clickLiveRecord()
	{
		// This is set on every press, before any branch can return.
		CareLiveRecord = true;
		if (o.IsIndep)
		{
			// getNewCurrentCH is 1-based here. An index at or past VideoChNum toggles the edit
			// mode instead of one channel.
			int idx = cb.getNewCurrentCH()-1;
			if(idx>=o.VideoChNum)
			{
				LiveRecordBtnShow(!LiveRecEdit);
			}
			else if (o.IsCanLiveRecord[idx])
			{
				LiveRecordSetCh(idx);
			}
			else
			{
				PelmetraLib.showToast(mContext, R.string.onlySupportH264);
			}
		}
		else if (o.IsCanLiveRecord[0])
		{
			LiveRecordSetCh(0);
		}
		else
		{
			PelmetraLib.showToast(mContext, R.string.onlySupportH264);
		}
	}

	//點下LiveRecord 後，開啟該ch 錄影(待機)， 或者 關閉(變色)
	private void LiveRecordSetCh(int ch) {
		//... LiveRec[ch]=0 圖示設定為未按下(圖示)
		if (LiveRec[ch]==0) {
			// Starting a channel sets it to 1 and posts a message whose what is the channel index,
			// delayed by pref_record_duration seconds ("30" gives 30000 ms). The value must parse
			// as an integer or parseInt throws.
			if(o.IsIndep)
			{
				updateSingleChEnable();
				// SingleChEnable is indexed by channel number starting at 1, so it needs at least
				// LiveRec.length + 1 entries. It is refreshed just before this read.
				if(!SingleChEnable[ch+1])
				{
					Log.e("KKK", "LiveRecordSetCh SingleChEnable[" + (ch+1) + "] = " + SingleChEnable[ch+1]);
					return;
				}
			}
			else
			{
				// Outside independent mode, video loss or a covered image blocks starting; the
				// early return also skips updateLiveRecordBtn.
				if(bVLoss||bVCover)
				{
					Log.e("KKK", "LiveRecordSetCh bVLoss="+bVLoss+", bVCover="+bVCover);
					return;
				}
				else
					ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);
			}
			//...開啟 LiveRec ch 圖示設定為已按下圖示
			LiveRec[ch] = 1;
			//...LiveRec Recorder 對應 handle 關閉
			liveRecordHandler.sendEmptyMessageDelayed(ch,  Integer.parseInt(PelmetraLib.pref_record_duration)*1000 );
			LiveRecApplyFlag = true;
		}
		else {
			// 3 is outside the states listed on LiveRec. Checks that test LiveRec > 0 still count
			// it as recording, but updateLiveRecordBtn lights the button only for 1 or 2.
			LiveRec[ch]=3;
			// off  選取ch 錄影
			cb.clickRecorder( ch );
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
			//...LiveRec Recorder 對應 handle 關閉
			CloseLiveRecordHandler(ch);
		}

		updateLiveRecordBtn();
		//...根據 目前 LiveRec[]的狀況，判斷這次按下LiveRecord 後，Recorder 圖示要更換亮燈或者沒亮燈
	}

	public void updateLiveRecordBtn()
	{
		if (!LiveRecEdit) {
			boolean b = false;
			int ch_current = cb.getNewCurrentCH();
			// MAX_CH bounds the scan even if LiveRec is longer.
			for (int i = 0; i < Math.min(MAX_CH, LiveRec.length); i++)
			{
				if (LiveRec[i]==1 ||LiveRec[i]==2)
				{
					// In independent mode, an active channel lights the button only while it is
					// the current channel, or while the current channel number is past VideoChNum.
					if(!o.IsIndep||ch_current > o.VideoChNum || ch_current == (i+1))
					{
						b = true;
						break;
					}
				}
			}
			ibRecorder.setImageResource( b ? R.drawable.live_record_r : R.drawable.live_record);
			ibRecorder_h.setImageResource( b ? R.drawable.live_record_r : R.drawable.live_record);
		}
		else
		{
			// In edit mode the button shows this icon whatever the channel states.
			ibRecorder.setImageResource(R.drawable.live_record_g);
			ibRecorder_h.setImageResource(R.drawable.live_record_g);
		}
	}
	public void CloseLiveRecordHandler(int idx)
	{
		// The channel index is the message what, so this cancels only the pending delayed message
		// for that channel.
		liveRecordHandler.removeMessages(idx);
	}

	public void LiveRecordBtnShow(boolean Edit)
	{
		LiveRecEdit = Edit;

		if(LiveRecEdit)
		{
			updateSingleChEnable();
		}
		for(int x=0; x<LiveRec.length;x++)
		{
			// && short-circuits. When Edit is false, SingleChEnable is not read, so it is
			// refreshed only on entering edit mode.
			boolean show = LiveRecEdit&&SingleChEnable[x+1];
			boolean check = show&&LiveRec[x]>0;
			LiveRecordCheckShow( x, show, check);
		}

		updateLiveRecordBtn();
	}

	private boolean toggleLiveRecordCh(int idx)
	{
		// The result is the inverse of the state before the call. LiveRecordSetCh is not re-read,
		// so an early return there still yields true.
		boolean recording = LiveRec[idx]>0;
		LiveRecordSetCh(idx);
		return !recording;
	}
	private void LiveRecordCheckShow(int ch, boolean show, boolean check )
	{
		// Channels outside the range are ignored before any view lookup.
		if(checkIsOutOfChannel(ch)) return;

		int imgId1=0, imgId2=0;
		int panel = cb.getNvrCutPanel();
		int nvrCutBase = cb.getNvrCutBase();

		switch( nvrCutBase ) {
			case 2:{

				switch (ch) {
					case 0:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh1Check : R.id.ivNvr2CutLandCh1Check;
						break;
					case 1:
						imgId1 = bPortrait ?  R.id.ivNvr2CutPortCh2Mask :  R.id.ivNvr2CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr2CutPortCh2Check : R.id.ivNvr2CutLandCh2Check;
						break;
				}
				break;
			}
			case 4:{

				int ch4 = ch%4;
				// A six-channel panel 42 shows channels 2 to 5 in slots 0 to 3, and a nine-channel
				// panel 43 shows channels 5 to 8. A slot outside 0 to 3 matches no case, and the
				// ids stay 0.
				if (o.VideoChNum == 6 && panel == 42) {ch4=ch-2;}
				else if (o.VideoChNum == 9 && panel == 43) {ch4=ch-5;}

				switch (ch4) {
					case 0:
						imgId1 = R.id.ivNvr4CutCh1Mask;
						imgId2 = R.id.ivNvr4CutCh1Check;
						break;
					case 1:
						imgId1 = R.id.ivNvr4CutCh2Mask;
						imgId2 = R.id.ivNvr4CutCh2Check;
						break;
					case 2:
						imgId1 = R.id.ivNvr4CutCh3Mask;
						imgId2 = R.id.ivNvr4CutCh3Check;
						break;
					case 3:
						imgId1 = R.id.ivNvr4CutCh4Mask;
						imgId2 = R.id.ivNvr4CutCh4Check;
						break;
				}
				break;
			}
			case 6:
			{

				int ch6 = ch%6;
				// && binds before ||. On the last six-channel panel (62 below 12 channels, 63
				// above 12), the slot is counted from the last six channels: with 8 channels, ch 7
				// gives 7 - 2 = 5. At exactly 12 channels, ch % 6 is used.
				if (o.VideoChNum < 12 && panel == 62 || o.VideoChNum > 12 && panel == 63)
				{
					ch6 = ch - (o.VideoChNum - 6);
				}

				switch (ch6) {
					case 0:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh1Check : R.id.ivNvr6CutLandCh1Check;
						break;
					case 1:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh2Check : R.id.ivNvr6CutLandCh2Check;
						break;
					case 2:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutLandCh3Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh3Check : R.id.ivNvr6CutLandCh3Check;
						break;
					case 3:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutLandCh4Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh4Check : R.id.ivNvr6CutLandCh4Check;
						break;
					case 4:
						imgId1 = bPortrait ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutLandCh5Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh5Check : R.id.ivNvr6CutLandCh5Check;
						break;
					case 5:
						imgId1 = bPortrait ?  R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutLandCh6Mask;
						imgId2 = bPortrait ? R.id.ivNvr6CutPortCh6Check : R.id.ivNvr6CutLandCh6Check;
						break;
				}
				break;
			}
			case 9:
			{

				// Only a super DVR wraps the channel by 9. Otherwise ch is used as it is, so ch 9
				// or higher matches no slot. Panel 92 shows the last nine channels: with 12
				// channels ch - 3, with 16 channels ch - 7.
				int ch9 = o.IsSuperDvr?(ch%9):ch;
				if(o.VideoChNum==12)
				{
					if(panel==92) ch9=ch-3;
				}
				else if(o.VideoChNum==16)
				{
					if(panel==92) ch9=ch-7;
				}
				switch (ch9) {
					case 0:
						imgId1 = R.id.ivNvr9CutCh1Mask;
						imgId2 = R.id.ivNvr9CutCh1Check;
						break;
					case 1:
						imgId1 = R.id.ivNvr9CutCh2Mask;
						imgId2 = R.id.ivNvr9CutCh2Check;
						break;
					case 2:
						imgId1 = R.id.ivNvr9CutCh3Mask;
						imgId2 = R.id.ivNvr9CutCh3Check;
						break;
					case 3:
						imgId1 = R.id.ivNvr9CutCh4Mask;
						imgId2 = R.id.ivNvr9CutCh4Check;
						break;
					case 4:
						imgId1 = R.id.ivNvr9CutCh5Mask;
						imgId2 = R.id.ivNvr9CutCh5Check;
						break;
					case 5:
						imgId1 = R.id.ivNvr9CutCh6Mask;
						imgId2 = R.id.ivNvr9CutCh6Check;
						break;
					case 6:
						imgId1 = R.id.ivNvr9CutCh7Mask;
						imgId2 = R.id.ivNvr9CutCh7Check;
						break;
					case 7:
						imgId1 = R.id.ivNvr9CutCh8Mask;
						imgId2 = R.id.ivNvr9CutCh8Check;
						break;
					case 8:
						imgId1 = R.id.ivNvr9CutCh9Mask;
						imgId2 = R.id.ivNvr9CutCh9Check;
						break;
				}
				break;
			}

			case 12:
			{
				// The 12-cut layout always wraps by 12, in both orientations.
				switch (ch%12) {
					case 0:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh1Mask : R.id.ivNvr12CutLandCh1Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh1Check : R.id.ivNvr12CutLandCh1Check;
						break;
					case 1:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh2Mask : R.id.ivNvr12CutLandCh2Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh2Check : R.id.ivNvr12CutLandCh2Check;
						break;
					case 2:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh3Mask : R.id.ivNvr12CutLandCh3Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh3Check : R.id.ivNvr12CutLandCh3Check;
						break;
					case 3:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh4Mask : R.id.ivNvr12CutLandCh4Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh4Check : R.id.ivNvr12CutLandCh4Check;
						break;
					case 4:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh5Mask : R.id.ivNvr12CutLandCh5Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh5Check : R.id.ivNvr12CutLandCh5Check;
						break;
					case 5:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh6Mask : R.id.ivNvr12CutLandCh6Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh6Check : R.id.ivNvr12CutLandCh6Check;
						break;
					case 6:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh7Mask : R.id.ivNvr12CutLandCh7Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh7Check : R.id.ivNvr12CutLandCh7Check;
						break;
					case 7:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh8Mask : R.id.ivNvr12CutLandCh8Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh8Check : R.id.ivNvr12CutLandCh8Check;
						break;
					case 8:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh9Mask : R.id.ivNvr12CutLandCh9Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh9Check : R.id.ivNvr12CutLandCh9Check;
						break;
					case 9:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh10Mask : R.id.ivNvr12CutLandCh10Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh10Check : R.id.ivNvr12CutLandCh10Check;
						break;
					case 10:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh11Mask : R.id.ivNvr12CutLandCh11Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh11Check : R.id.ivNvr12CutLandCh11Check;
						break;
					case 11:
						imgId1 = bPortrait ? R.id.ivNvr12CutPortCh12Mask : R.id.ivNvr12CutLandCh12Mask;
						imgId2 = bPortrait ? R.id.ivNvr12CutPortCh12Check : R.id.ivNvr12CutLandCh12Check;
						break;
				}
				break;
			}
			case 16:{
				// With 36 channels on panel 163, channels 20 to 35 fill slots 0 to 15. A non-super
				// DVR uses ch unchanged. This overwrites the parameter, which is not read again
				// afterwards.
				if(o.IsSuperDvr)
				{
					if(o.VideoChNum==36&&panel==163)
						ch = ch-20;
					else
						ch = ch%16;
				}
				switch (ch) {
					case 0:
						imgId1 = R.id.ivNvr16CutCh1Mask;
						imgId2 = R.id.ivNvr16CutCh1Check;
						break;
					case 1:
						imgId1 = R.id.ivNvr16CutCh2Mask;
						imgId2 = R.id.ivNvr16CutCh2Check;
						break;
					case 2:
						imgId1 = R.id.ivNvr16CutCh3Mask;
						imgId2 = R.id.ivNvr16CutCh3Check;
						break;
					case 3:
						imgId1 = R.id.ivNvr16CutCh4Mask;
						imgId2 = R.id.ivNvr16CutCh4Check;
						break;
					case 4:
						imgId1 = R.id.ivNvr16CutCh5Mask;
						imgId2 = R.id.ivNvr16CutCh5Check;
						break;
					case 5:
						imgId1 = R.id.ivNvr16CutCh6Mask;
						imgId2 = R.id.ivNvr16CutCh6Check;
						break;
					case 6:
						imgId1 = R.id.ivNvr16CutCh7Mask;
						imgId2 = R.id.ivNvr16CutCh7Check;
						break;
					case 7:
						imgId1 = R.id.ivNvr16CutCh8Mask;
						imgId2 = R.id.ivNvr16CutCh8Check;
						break;
					case 8:
						imgId1 = R.id.ivNvr16CutCh9Mask;
						imgId2 = R.id.ivNvr16CutCh9Check;
						break;
					case 9:
						imgId1 = R.id.ivNvr16CutCh10Mask;
						imgId2 = R.id.ivNvr16CutCh10Check;
						break;
					case 10:
						imgId1 = R.id.ivNvr16CutCh11Mask;
						imgId2 = R.id.ivNvr16CutCh11Check;
						break;
					case 11:
						imgId1 = R.id.ivNvr16CutCh12Mask;
						imgId2 = R.id.ivNvr16CutCh12Check;
						break;
					case 12:
						imgId1 = R.id.ivNvr16CutCh13Mask;
						imgId2 = R.id.ivNvr16CutCh13Check;
						break;
					case 13:
						imgId1 = R.id.ivNvr16CutCh14Mask;
						imgId2 = R.id.ivNvr16CutCh14Check;
						break;
					case 14:
						imgId1 = R.id.ivNvr16CutCh15Mask;
						imgId2 = R.id.ivNvr16CutCh15Check;
						break;
					case 15:
						imgId1 = R.id.ivNvr16CutCh16Mask;
						imgId2 = R.id.ivNvr16CutCh16Check;
						break;
				}
				break;

			}
		}

		ImageView ivNvrChCheckMask = (ImageView) findViewById(imgId1);
		if (ivNvrChCheckMask != null) ivNvrChCheckMask.setVisibility(show?View.VISIBLE:View.GONE);
		ImageView ivNvrChCheck = (ImageView) findViewById(imgId2);
		if (ivNvrChCheck != null)
		{
			ivNvrChCheck.setVisibility(show?View.VISIBLE:View.GONE);
			// A checked channel shows the red record icon.
			ivNvrChCheck.setImageResource(check?R.drawable.live_record_r:R.drawable.live_record);
		}

	}

	private void changeScale(){
		// The flag flips first, so the icon and cb.clickImgScale run after the change.
		LandScaleFitFlag = !LandScaleFitFlag;
		displayImgScale();
		cb.clickImgScale();
	}
	private void displayImgScale(){
		ibImgScale_h.setImageResource(LandScaleFitFlag?R.drawable.live_scale_on:R.drawable.live_scale_full);
		screenOrientation();
	}

	////////////PTZ Move icon /////////////////////////////

	public void _ShowPtzMoveIcon(int direct, boolean show) {

		// Everything is hidden first, so at most one arrow stays visible. show false, or a code
		// outside 20 to 27, leaves all of them hidden.
		hidePtzMoveIconAll();

		switch (direct) {
			case 20:
				((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 21:
				((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 22:
				((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 23:
				((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 24:
				((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 25:
				((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 26:
				((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
			case 27:
				((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(show?View.VISIBLE:View.GONE);
				break;
		}
	}

	/**
	 * All eight views must exist in the current layout; these casts and calls do not check for
	 * null.
	 */
	private void hidePtzMoveIconAll()
	{
		((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(View.GONE);
	}


	public void _HidePtzIconAll(){
		hidePtzMoveIconAll();

		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}
	public void showChTitle() 
	{
		if (o.IsDisplayChTitle && o.IsIndep && (cb != null) && !IsAnimating) {	
			int NewChannel = cb.getNewCurrentCH();							
			// Values above MAX_CH are multi-cut panel codes, not channels, so this splits single
			// view from cut view; a single channel is used directly as an index into ChannelTitle.
			if (NewChannel <= MAX_CH) {
				String NewChannelTitle = "";
				// A title that is null, the literal text "null" or empty falls back to "CH" plus
				// the number, e.g. channel 7 gives "CH7".
				if (o.ChannelTitle[NewChannel] == null
						|| (o.ChannelTitle[NewChannel].equals("null"))
						|| (o.ChannelTitle[NewChannel].equals("")))
					NewChannelTitle = "CH" + NewChannel;
				else
					NewChannelTitle = o.ChannelTitle[NewChannel];
				tvMyLiveViewTitle.setText(NewChannelTitle);
			}
			else if (NewChannel > MAX_CH) {
				// In cut view the single-view title is cleared, and each slot of the visible cut
				// panel gets its own title instead.
				tvMyLiveViewTitle.setText("");
				
				// panel id -> first and last channel shown on that panel
				int nvrPanel = cb.getNvrCutPanel();						
				// ln counts slots filled so far; the loops below also consume nvrCH_Start as their
				// counter.
				int nvrCH_Start = 1, nvrCH_End = 1, ln=0;
				// Each panel id maps to an inclusive channel range. The last digit steps through
				// pages of the same cut size, so 44 is 4-cut page 4, channels 13 to 16.
				switch (nvrPanel) {
					case 21:
						nvrCH_Start = 1;
						nvrCH_End = 2;
						break;
					case 41:
						nvrCH_Start = 1;
						nvrCH_End = 4;
						break;
					case 42:
						nvrCH_Start = 5;
						nvrCH_End = 8;
						// With 6 channels this page is moved back to end on the last channel, so
						// it shows 3 to 6 and overlaps page 1 instead of leaving empty slots.
						if (o.VideoChNum == 6) {
							nvrCH_Start = 3;
							nvrCH_End = 6;
						}
						break;
					case 43:
						nvrCH_Start = 9;
						nvrCH_End = 12;
						// With 9 channels the third 4-cut page shows 6 to 9 and ends on channel 9.
						if (o.VideoChNum == 9) {
							nvrCH_Start = 6;
							nvrCH_End = 9;
						}
						break;
					case 44:
						nvrCH_Start = 13;
						nvrCH_End = 16;
						break;
					case 45:
						nvrCH_Start = 17;
						nvrCH_End = 20;
						break;
					case 46:
						nvrCH_Start = 21;
						nvrCH_End = 24;
						break;
					case 47:
						nvrCH_Start = 25;
						nvrCH_End = 28;
						break;
					case 48:
						nvrCH_Start = 29;
						nvrCH_End = 32;
						break;
					case 49:
						nvrCH_Start = 33;
						nvrCH_End = 36;
						break;
						
					case 61:
						nvrCH_Start = 1;
						nvrCH_End = 6;
						break;
					case 62:
						nvrCH_Start = 7;
						nvrCH_End = 12;
						// A 6-cut second page is pulled back to end on the last channel: 8
						// channels give 3 to 8, and 9 channels give 4 to 9.
						if (o.VideoChNum == 8) {
							nvrCH_Start = 3;					
							nvrCH_End = 8;
						}
						if (o.VideoChNum == 9) {
							nvrCH_Start = 4;
							nvrCH_End = 9;
						}
						break;
					case 63:
						nvrCH_Start = 11;
						nvrCH_End = 16;
						// IsSuperDvr takes priority over the default range and gives 13 to 18.
						if (o.IsSuperDvr) {
							nvrCH_Start = 13;
							nvrCH_End = 18;
						}
						break;
					case 64:
						nvrCH_Start = 19;
						nvrCH_End = 24;
						break;
					case 65:
						nvrCH_Start = 25;					
						nvrCH_End = 30;
						break;
					case 66:
						nvrCH_Start = 31;
						nvrCH_End = 36;
						break;
						
					case 91:
						nvrCH_Start = 1;
						nvrCH_End = 9;
						if (o.VideoChNum == 8) {
							nvrCH_Start = 1;
							nvrCH_End = 8;
						}
						break;
					case 92:
						nvrCH_Start = 8;
						nvrCH_End = 16;
						if (o.VideoChNum == 12) {
							nvrCH_Start = 4;
							nvrCH_End = 12;
						}
						// This check runs after the 12-channel one, so when both hold, the
						// IsSuperDvr range 10 to 18 wins.
						if (o.IsSuperDvr) {
							nvrCH_Start = 10;
							nvrCH_End = 18;
						}						
						break;
					case 93:
						nvrCH_Start = 19;
						nvrCH_End = 27;
						break;
					case 94:
						nvrCH_Start = 28;
						nvrCH_End = 36;						
						break;
						
					case 121:
						nvrCH_Start = 1;
						nvrCH_End = 12;
						break;
					case 122:
						nvrCH_Start = 13;
						nvrCH_End = 24;
						break;
					case 123:
						nvrCH_Start = 25;
						nvrCH_End = 36;
						break;
					
					case 161:
						nvrCH_Start = 1;
						nvrCH_End = 16;
						break;
					case 162:
						nvrCH_Start = 17;
						nvrCH_End = 32;
						break;
					// The 16-cut second page starts at 21, not 33, so its 16 slots end exactly on
					// channel 36.
					case 163:
						nvrCH_Start = 21;
						nvrCH_End = 36;
						break;
					// An unknown panel id falls back to channels 1 to 6.
					default:
						nvrCH_Start = 1;
						nvrCH_End = 6;
						break;
			    }
				// The cut base picks which slot views get the titles. A range longer than the base
				// only fills the first base slots, because ln values past the last case match
				// nothing.
				switch(cb.getNvrCutBase()){
					case 2:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							// Unlike the single-channel branch, the index is checked against the
							// array length here, so a channel past the end still gets a "CHn"
							// title.
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else 
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							// The 2-, 6- and 12-cut panels have separate portrait and landscape
							// layouts. Both are written so the titles are already right after
							// rotation.
							switch (ln) {
							case 1:
									((TextView) findViewById(R.id.tvNvr2CutPortCh1))
											.setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr2CutLandCh1))
											.setText(NVR_Title);
								break;
	
							case 2:
								((TextView) findViewById(R.id.tvNvr2CutPortCh2))
										.setText(NVR_Title);
								((TextView) findViewById(R.id.tvNvr2CutLandCh2))
								.setText(NVR_Title);
								break;
							}
						}
						break;
					case 4:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
							case 1:
								((TextView) findViewById(R.id.tvNvr4CutCh1)).setText(NVR_Title);
								break;
	
							case 2:
								((TextView) findViewById(R.id.tvNvr4CutCh2)).setText(NVR_Title);
								break;
	
							case 3:
									((TextView) findViewById(R.id.tvNvr4CutCh3)).setText(NVR_Title);
								break;
	
							case 4:
									((TextView) findViewById(R.id.tvNvr4CutCh4)).setText(NVR_Title);
								break;
							}
						}
						break;
					case 6:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else 
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
											((TextView) findViewById(R.id.tvNvr6CutPortCh1)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh1)).setText(NVR_Title);
									break;
								case 2:
											((TextView) findViewById(R.id.tvNvr6CutPortCh2)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh2)).setText(NVR_Title);
									break;
								case 3:
											((TextView) findViewById(R.id.tvNvr6CutPortCh3)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh3)).setText(NVR_Title);
									break;
									
								case 4:
											((TextView) findViewById(R.id.tvNvr6CutPortCh4)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh4)).setText(NVR_Title);
									break;

								case 5:
											((TextView) findViewById(R.id.tvNvr6CutPortCh5)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh5)).setText(NVR_Title);
									break;
									
								case 6:
											((TextView) findViewById(R.id.tvNvr6CutPortCh6)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh6)).setText(NVR_Title);
									break;
								
							}
						}
						break;
					case 9:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else 
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
										((TextView) findViewById(R.id.tvNvr9CutCh1)).setText(NVR_Title);
									break;
								case 2:
										((TextView) findViewById(R.id.tvNvr9CutCh2)).setText(NVR_Title);
									break;
								case 3:
										((TextView) findViewById(R.id.tvNvr9CutCh3)).setText(NVR_Title);
									break;
								case 4:
										((TextView) findViewById(R.id.tvNvr9CutCh4)).setText(NVR_Title);
									break;
								case 5:
										((TextView) findViewById(R.id.tvNvr9CutCh5)).setText(NVR_Title);
									break;
								case 6:
										((TextView) findViewById(R.id.tvNvr9CutCh6)).setText(NVR_Title);
									break;
								case 7:
										((TextView) findViewById(R.id.tvNvr9CutCh7)).setText(NVR_Title);
									break;
								case 8:
										((TextView) findViewById(R.id.tvNvr9CutCh8)).setText(NVR_Title);
									break;
								case 9:
										((TextView) findViewById(R.id.tvNvr9CutCh9)).setText(NVR_Title);
									break;
									
							}
						}
						break;
					case 12:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
										((TextView) findViewById(R.id.tvNvr12CutPortCh1)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh1)).setText(NVR_Title);
									break;
								case 2:
										((TextView) findViewById(R.id.tvNvr12CutPortCh2)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh2)).setText(NVR_Title);
									break;
								case 3:
										((TextView) findViewById(R.id.tvNvr12CutPortCh3)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh3)).setText(NVR_Title);
									break;
								case 4:
										((TextView) findViewById(R.id.tvNvr12CutPortCh4)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh4)).setText(NVR_Title);										
									break;
								case 5:
										((TextView) findViewById(R.id.tvNvr12CutPortCh5)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh5)).setText(NVR_Title);
									break;
								case 6:
										((TextView) findViewById(R.id.tvNvr12CutPortCh6)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh6)).setText(NVR_Title);
									break;
								case 7:
										((TextView) findViewById(R.id.tvNvr12CutPortCh7)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh7)).setText(NVR_Title);
										break;
								case 8:
										((TextView) findViewById(R.id.tvNvr12CutPortCh8)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh8)).setText(NVR_Title);
									break;
								case 9:
										((TextView) findViewById(R.id.tvNvr12CutPortCh9)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh9)).setText(NVR_Title);
									break;
									
								case 10:
									((TextView) findViewById(R.id.tvNvr12CutPortCh10)).setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr12CutLandCh10)).setText(NVR_Title);
									break;
								case 11:
									((TextView) findViewById(R.id.tvNvr12CutPortCh11)).setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr12CutLandCh11)).setText(NVR_Title);
									break;

								case 12:
									((TextView) findViewById(R.id.tvNvr12CutPortCh12)).setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr12CutLandCh12)).setText(NVR_Title);
									break;
								
							}
						}
						break;
					case 16:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
									((TextView) findViewById(R.id.tvNvr16CutCh1)).setText(NVR_Title);
									break;
								case 2:
									((TextView) findViewById(R.id.tvNvr16CutCh2)).setText(NVR_Title);
									break;
								case 3:
									((TextView) findViewById(R.id.tvNvr16CutCh3)).setText(NVR_Title);
									break;
								case 4:
									((TextView) findViewById(R.id.tvNvr16CutCh4)).setText(NVR_Title);
									break;
								case 5:
									((TextView) findViewById(R.id.tvNvr16CutCh5)).setText(NVR_Title);
									break;
								case 6:
									((TextView) findViewById(R.id.tvNvr16CutCh6)).setText(NVR_Title);
									break;
									
								case 7:
									((TextView) findViewById(R.id.tvNvr16CutCh7)).setText(NVR_Title);
									break;
								case 8:
									((TextView) findViewById(R.id.tvNvr16CutCh8)).setText(NVR_Title);
									break;
								case 9:
									((TextView) findViewById(R.id.tvNvr16CutCh9)).setText(NVR_Title);
									break;
								case 10:
									((TextView) findViewById(R.id.tvNvr16CutCh10)).setText(NVR_Title);
									break;
								case 11:
									((TextView) findViewById(R.id.tvNvr16CutCh11)).setText(NVR_Title);
									break;
								case 12:
									((TextView) findViewById(R.id.tvNvr16CutCh12)).setText(NVR_Title);
									break;
								case 13:
									((TextView) findViewById(R.id.tvNvr16CutCh13)).setText(NVR_Title);
									break;
								case 14:
									((TextView) findViewById(R.id.tvNvr16CutCh14)).setText(NVR_Title);
									break;
								case 15:
									((TextView) findViewById(R.id.tvNvr16CutCh15)).setText(NVR_Title);
									break;
								case 16:
									((TextView) findViewById(R.id.tvNvr16CutCh16)).setText(NVR_Title);
									break;
									
							}
						}
						
						break;
				}
			}
		}
	}

	/**
	 * Selects a single channel (1 to MAX_CH) or a cut panel code. Calls made while a change
	 * animation runs are dropped.
	 */
	public void BtnToSetDVRCH(int channel) 
	{
		if (IsAnimating)
			return;

		boolean isCutPanel = false;
		if (o.IsIndep) {
			// A cut panel code is sent to the callback here, and isCutPanel stops the send near
			// the end from repeating it. The full sequence is reset to 0.
			if (channel > MAX_CH) {
				isCutPanel = true;
				FullSequenceCh = 0;
				if(IsGestureZoomFlag)
					showGestureZoomView(false);
				cb.clickSetDVRCH(channel);
			}
			// Exactly one layout stays visible: the single view for a real channel, or the cut
			// layout whose code matches, chosen by orientation where two layouts exist.
			ivMyLiveView.setVisibility(channel <= MAX_CH ? View.VISIBLE:View.GONE);
			llLiveNvr2CutPort.setVisibility(channel == 8023 && bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr2CutLand.setVisibility(channel == 8023 && !bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr4Cut.setVisibility(channel == 8017 ? View.VISIBLE : View.GONE);
			llLiveNvr6CutPort.setVisibility(channel == 8020 && bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr6CutLand.setVisibility(channel == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr9Cut.setVisibility(channel == 8018 ? View.VISIBLE : View.GONE);
			llLiveNvr12CutPort.setVisibility(channel == 8021 && bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr12CutLand.setVisibility(channel == 8021 && !bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr16Cut.setVisibility(channel == 8019 ? View.VISIBLE : View.GONE);
			
			switch(channel){
			case 8023:
				SetLoadingImageNvr2Cut();
				break;
			case 8017:
					SetLoadingImageNvr4Cut();
				break;
			case 8020:
				// The loading image is skipped only when all channels fit on the panel's first
				// page, e.g. 6 or fewer channels on panel 61.
				if ((o.VideoChNum > 6) || (cb.getNvrCutPanel() != 61))
					SetLoadingImageNvr6Cut();
				break;
			case 8018:
				if ((o.VideoChNum > 9) || (cb.getNvrCutPanel() != 91))
					SetLoadingImageNvr9Cut();
				break;
			case 8021:
				if ((o.VideoChNum > 12) || (cb.getNvrCutPanel() != 121))
					SetLoadingImageNvr12Cut();
				break;
			case 8019:
				if ((o.VideoChNum > 16) || (cb.getNvrCutPanel() != 161))
					SetLoadingImageNvr16Cut();
				break;
			// Any other code is treated as a single channel. Reselecting the current channel does
			// nothing. This path returns early, so it never reaches the HW_DECODE step.
			default:
				if (channel != cb.getCurrentCH()) {
					cb.clickSetDVRCH(channel);
					// With a positive TriggerChannel a loading image replaces the change
					// animation.
					if(o.TriggerChannel > 0)
						SetLoadingImageSingleCh();
					else {
						// IsAnimating is set before the animation starts. Until it is cleared,
						// this method and showChTitle do nothing.
						IsAnimating = true;
						if(LIVE_RECORD_SUPPORT && CareLiveRecord)
							ivLiveRecordingSingleCh.setVisibility(View.GONE);
						showSingleChChangeAnimation(cb.getCurrentCH(), channel);
					}
				}
				return;
			}
		} else {
			// Outside independent mode every value is sent to the callback as is, with no layout
			// switching.
			bSingleChProgress = true;
		}
		if (!isCutPanel)
			cb.clickSetDVRCH(channel);
			
		if (HW_DECODE) {
			PutSurfaceView(true);
			return;
		}
	}

	/**
	 * Shows the current channel and rearms the timer for the next sequence step.
	 */
	private void SetFullSequence() 
	{
			
		int CH;
	
		if (o.IsIndep)
			CH = cb.getNewCurrentCH();
		else
			CH = cb.getCurrentCH();

		// Anything above VideoChNum, including cut panel codes, restarts the sequence at channel
		// 1.
		if (CH > o.VideoChNum)
			CH = 1;
		FullSequenceCh = CH;
		BtnToSetDVRCH(FullSequenceCh);			
		// Pending messages are removed first so only one sequence timer is ever queued.
		fullSequenceHandler.removeCallbacksAndMessages(null);
		// The preference holds whole seconds, e.g. "5" gives a 5000 ms delay. Text that is not an
		// integer makes parseInt throw NumberFormatException.
		fullSequenceHandler.sendEmptyMessageDelayed(0,
				Integer.parseInt(PelmetraLib.pref_sequence_time) * 1000);
	}

	public void setAudioOnEnable() 
	{
		// Toggles audio. The buttons are redrawn before the callback is told the new state.
		AudioOnEnable = !AudioOnEnable;
		
		displayAudioChButtonsEnable();
		cb.clickAudioOn(AudioOnEnable);
	}

	public void setAudioChOn(int ch) 
	{
		// The callback is only told about a real channel change. The buttons are refreshed either
		// way.
		if (ch != AudioOnChannel) {
			AudioOnChannel = ch;
			cb.clickAudioCh(ch);								
		}

		delayDisplayAudioChButtonsEnable();
	}
	
	public void delayDisplayAudioChButtonsEnable() 
	{
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one, such as the UI thread. The refresh runs 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				displayAudioChButtonsEnable();
			}
		}, 100);
	}

	private void setIPCamAudioOnEnable() 
	{
		// The audio toggle is ignored while the speaker is enabled.
		if(SpeakerEnable)
			return;
		
		AudioOnEnable = !AudioOnEnable;
		
		displayIPCamAudioButtons();
		cb.clickAudioOn(AudioOnEnable);
	}

	private void setIPCamSpeaker() 
	{
		if (AudioOnEnable == false) 
		{
			return;
		}
	
		// The toggle happens before the icons are redrawn, so they show the new speaker state.
		SpeakerEnable = !SpeakerEnable;
	
		displayIPCamAudioButtons();
	
		if (SpeakerEnable) 
		{
				// On this path the callback is not told here. The speaker state stays enabled
				// while the permission screen started with request code 1008 runs.
				if (PelmetraLib.SDK_API_23) {
					// Both flags are set before the permission activity starts.
					IsHomeKey = false;
					SpeakerPermission = true;

					final Intent intent;
					// ask for the RECORD_AUDIO permission before turning the speaker on
					intent = new Intent(this, AudioRecordPermission.class);
					startActivityForResult(intent, 1008);						
				}
				else {
					cb.clickSpeaker(SpeakerEnable);
				}
		}
		else 
		{
			cb.clickSpeaker(SpeakerEnable);
		}
	}
	public void displayIPCamAudioButtons() 
	{
		((ImageButton)findViewById(R.id.ibIPCamAudioOn)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_audio_on_g:R.drawable.live_audio_on_b):R.drawable.live_audio_on);
		((ImageButton)findViewById(R.id.ibSpeaker)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_speaker_b:R.drawable.live_speaker):R.drawable.live_speaker_g);
	
		((ImageButton)findViewById(R.id.ibIPCamAudioOn_h)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_audio_on_g:R.drawable.live_audio_on_b):R.drawable.live_audio_on_w);
		((ImageButton)findViewById(R.id.ibSpeaker_h)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_speaker_b:R.drawable.live_speaker_w):R.drawable.live_speaker_g);
	
		ivMicrophone.setVisibility((AudioOnEnable && SpeakerEnable && AudioChShowFlag)?View.VISIBLE:View.GONE);
	}
	private void checkPanels(int type) 
	{
		final int TYPE_MULTI_TOGGLE         = 2;
		final int TYPE_SINGLE_TOGGLE        = 3;
		final int TYPE_MICROPHONE_TOGGLE 	= 31;
		final int TYPE_AWL_TOGGLE           = 4;
		final int TYPE_PTZCONTROL_TOGGLE    = 5;
	
		final int TYPE_LIVE_REC             = 7;
		final int TYPE_HEADER_MENU          = 1;

		// Each block closes an open panel unless it belongs to the requested type. The flag is
		// cleared before the show call, so that call sees the panel as closed.
		if ((type != TYPE_HEADER_MENU) && HeaderMenuShowFlag) {
			HeaderMenuShowFlag = false;
			llHeaderMenu.setVisibility(View.GONE);
			// Closing the header menu brings the device information back if it was on.
			if (DevInfoFlag) {
				showInformation();
			}
		}

		if ((type != TYPE_MULTI_TOGGLE) && MultiCutShowFlag) {
			MultiCutShowFlag = false;
			showMultiCutPanel();
		}

		if ((type != TYPE_SINGLE_TOGGLE) && SingleChShowFlag) {
			SingleChShowFlag = false;
			showSingleChPanel();
		}

		if ((type != TYPE_MICROPHONE_TOGGLE) && NvrMicrophoneShowFlag) {
			NvrMicrophoneShowFlag = false;
			showNvrMicrophonePanel();
		}

		// Opening any panel other than the microphone also turns the speaker flag off.
		if ((type != TYPE_MICROPHONE_TOGGLE) && SpeakerEnable) {
	        SpeakerEnable = false;
			showNvrMicrophonePanel();
		}

		if ((type != TYPE_AWL_TOGGLE) && AudioChShowFlag) {
			AudioChShowFlag = false;
			if (o.IsIPCam && (EagleEyes.IsOemUoi == false)) {
				showIPCamAudioPanel();
			} else {
			showAudioChPanel();
		}
			}
		if ((type != TYPE_PTZCONTROL_TOGGLE) && PtzControlShowFlag) {
			PtzControlShowFlag = false;
			showPtzControlPanel();
		}

		if ((type != TYPE_LIVE_REC) && LiveRecEdit) {
	        LiveRecordBtnShow(false);
		}

		// The channel-delete edit mode ends for every type.
		if (NvrDelChEdit) {
	        clickNvrDelCh();
		}

		// The PTZ setup bar is hidden on every call.
		PtzSetupShowFlag = false;
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
	}
	// scales a size by the display scale, rounded to the nearest pixel
	private int sc(int num) {
		try {
			float scale = PelmetraLib.scale;
			// For example, 3 at scale 1.5 gives 4.5 + 0.5, which truncates to 5.
			return (int) (num * scale + 0.5f);
		} catch (Exception e) {
			// On any failure the size is returned unscaled.
			return num;
		}
	}


/**
 * Live view screen for the mobile layout. Which tile views get bound depends on the device flags
 * and channel count held in o. Tile fields for layouts a device cannot show are never assigned.
 */
	
	/**
	 * Wires touch handling and the multi-channel tile views for the current device, picks the
	 * loading layout, binds surface containers when hardware decoding is on, and loads overlay
	 * bitmaps. Every id used with a chained setOnTouchListener must exist in the current content
	 * view. findViewById returns null for a missing id, and the chained call would then throw
	 * NullPointerException.
	 */
	public void showLiveViewPanel()
	{
		ivMyLiveView.setOnTouchListener(touchMyLiveView);
		ivGestureZoom.setOnTouchListener(touchGestureZoom);
		ivQuickPTZ.setOnTouchListener(touchQuickPTZ);

		displayImgScale();

		// Multi-channel branch. Tiles are bound in tiers: 2 and 4 tiles always, 6 tiles from 6
		// channels, 9 from 8, 16 from 16, and 12 only for IsSuperDvr.
		if( o.IsIndep ) {

			// Portrait and landscape variants are bound together; orientation is not checked here.
			ivNvr2CutPortCh1 = (ImageView)findViewById(R.id.ivNvr2CutPortCh1);
			ivNvr2CutPortCh1.setOnTouchListener(touchMultiChView);
			ivNvr2CutPortCh2 = (ImageView)findViewById(R.id.ivNvr2CutPortCh2);
			ivNvr2CutPortCh2.setOnTouchListener(touchMultiChView);
			ivNvr2CutLandCh1 = (ImageView)findViewById(R.id.ivNvr2CutLandCh1);
			ivNvr2CutLandCh1.setOnTouchListener(touchMultiChView);
			ivNvr2CutLandCh2 = (ImageView)findViewById(R.id.ivNvr2CutLandCh2);
			ivNvr2CutLandCh2.setOnTouchListener(touchMultiChView);

			ivNvr4CutCh1 = (ImageView)findViewById(R.id.ivNvr4CutCh1);
			ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
			// Empty views get no touch listener, so only the live tiles react to touches. They all
			// go through the shared touchMultiChView, which has to tell tiles apart by the View it
			// receives.
			ivNvr4CutCh1Empty = (ImageView)findViewById(R.id.ivNvr4CutCh1Empty);

			ivNvr4CutCh2 = (ImageView)findViewById(R.id.ivNvr4CutCh2);
			ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh2Empty = (ImageView)findViewById(R.id.ivNvr4CutCh2Empty);

			ivNvr4CutCh3 = (ImageView)findViewById(R.id.ivNvr4CutCh3);
			ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh3Empty = (ImageView)findViewById(R.id.ivNvr4CutCh3Empty);

			ivNvr4CutCh4 = (ImageView)findViewById(R.id.ivNvr4CutCh4);
			ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh4Empty = (ImageView)findViewById(R.id.ivNvr4CutCh4Empty);

			if( o.VideoChNum >= 6 ) {
				ivNvr6CutPortCh1 = (ImageView)findViewById(R.id.ivNvr6CutPortCh1);
				ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh1Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh1Empty);

				ivNvr6CutPortCh2 = (ImageView)findViewById(R.id.ivNvr6CutPortCh2);
				ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh2Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh2Empty);

				ivNvr6CutPortCh3 = (ImageView)findViewById(R.id.ivNvr6CutPortCh3);
				ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh3Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh3Empty);

				ivNvr6CutPortCh4 = (ImageView)findViewById(R.id.ivNvr6CutPortCh4);
				ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh4Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh4Empty);

				ivNvr6CutPortCh5 = (ImageView)findViewById(R.id.ivNvr6CutPortCh5);
				ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh5Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh5Empty);

				ivNvr6CutPortCh6 = (ImageView)findViewById(R.id.ivNvr6CutPortCh6);
				ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh6Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh6Empty);

				ivNvr6CutLandCh1 = (ImageView)findViewById(R.id.ivNvr6CutLandCh1);
				ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh1Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh1Empty);

				ivNvr6CutLandCh2 = (ImageView)findViewById(R.id.ivNvr6CutLandCh2);
				ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh2Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh2Empty);

				ivNvr6CutLandCh3 = (ImageView)findViewById(R.id.ivNvr6CutLandCh3);
				ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh3Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh3Empty);

				ivNvr6CutLandCh4 = (ImageView)findViewById(R.id.ivNvr6CutLandCh4);
				ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh4Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh4Empty);

				ivNvr6CutLandCh5 = (ImageView)findViewById(R.id.ivNvr6CutLandCh5);
				ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh5Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh5Empty);

				ivNvr6CutLandCh6 = (ImageView)findViewById(R.id.ivNvr6CutLandCh6);
				ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh6Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh6Empty);

				// This block is nested inside the >= 6 block, as are the 16-tile and 12-tile
				// blocks below. None of them is bound when VideoChNum is under 6, whatever the
				// other flags say. A device with 8 to 15 channels gets the 9-tile set but not the
				// 16-tile set.
				if( o.VideoChNum >= 8 ) {
					ivNvr9CutCh1 = (ImageView)findViewById(R.id.ivNvr9CutCh1);
					ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh1Empty = (ImageView)findViewById(R.id.ivNvr9CutCh1Empty);
		
					ivNvr9CutCh2 = (ImageView)findViewById(R.id.ivNvr9CutCh2);
					ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh2Empty = (ImageView)findViewById(R.id.ivNvr9CutCh2Empty);
		
					ivNvr9CutCh3 = (ImageView)findViewById(R.id.ivNvr9CutCh3);
					ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh3Empty = (ImageView)findViewById(R.id.ivNvr9CutCh3Empty);
		
					ivNvr9CutCh4 = (ImageView)findViewById(R.id.ivNvr9CutCh4);
					ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh4Empty = (ImageView)findViewById(R.id.ivNvr9CutCh4Empty);
		
					ivNvr9CutCh5 = (ImageView)findViewById(R.id.ivNvr9CutCh5);
					ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh5Empty = (ImageView)findViewById(R.id.ivNvr9CutCh5Empty);
		
					ivNvr9CutCh6 = (ImageView)findViewById(R.id.ivNvr9CutCh6);
					ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh6Empty = (ImageView)findViewById(R.id.ivNvr9CutCh6Empty);
		
					ivNvr9CutCh7 = (ImageView)findViewById(R.id.ivNvr9CutCh7);
					ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh7Empty = (ImageView)findViewById(R.id.ivNvr9CutCh7Empty);
		
					ivNvr9CutCh8 = (ImageView)findViewById(R.id.ivNvr9CutCh8);
					ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh8Empty = (ImageView)findViewById(R.id.ivNvr9CutCh8Empty);
		
					ivNvr9CutCh9 = (ImageView)findViewById(R.id.ivNvr9CutCh9);
					ivNvr9CutCh9.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh9Empty = (ImageView)findViewById(R.id.ivNvr9CutCh9Empty);
				}

				// Not nested in the >= 8 check above. Since 16 >= 8, both the 9-tile and 16-tile
				// sets are bound at 16 channels or more.
				if( o.VideoChNum >= 16 ) {
					ivNvr16CutCh1 = (ImageView)findViewById(R.id.ivNvr16CutCh1);
					ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh1Empty = (ImageView)findViewById(R.id.ivNvr16CutCh1Empty);
		
					ivNvr16CutCh2 = (ImageView)findViewById(R.id.ivNvr16CutCh2);
					ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh2Empty = (ImageView)findViewById(R.id.ivNvr16CutCh2Empty);
		
					ivNvr16CutCh3 = (ImageView)findViewById(R.id.ivNvr16CutCh3);
					ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh3Empty = (ImageView)findViewById(R.id.ivNvr16CutCh3Empty);
		
					ivNvr16CutCh4 = (ImageView)findViewById(R.id.ivNvr16CutCh4);
					ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh4Empty = (ImageView)findViewById(R.id.ivNvr16CutCh4Empty);
		
					ivNvr16CutCh5 = (ImageView)findViewById(R.id.ivNvr16CutCh5);
					ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh5Empty = (ImageView)findViewById(R.id.ivNvr16CutCh5Empty);
		
					ivNvr16CutCh6 = (ImageView)findViewById(R.id.ivNvr16CutCh6);
					ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh6Empty = (ImageView)findViewById(R.id.ivNvr16CutCh6Empty);
		
					ivNvr16CutCh7 = (ImageView)findViewById(R.id.ivNvr16CutCh7);
					ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh7Empty = (ImageView)findViewById(R.id.ivNvr16CutCh7Empty);
		
					ivNvr16CutCh8 = (ImageView)findViewById(R.id.ivNvr16CutCh8);
					ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh8Empty = (ImageView)findViewById(R.id.ivNvr16CutCh8Empty);
		
					ivNvr16CutCh9 = (ImageView)findViewById(R.id.ivNvr16CutCh9);
					ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh9Empty = (ImageView)findViewById(R.id.ivNvr16CutCh9Empty);
		
					ivNvr16CutCh10 = (ImageView)findViewById(R.id.ivNvr16CutCh10);
					ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh10Empty = (ImageView)findViewById(R.id.ivNvr16CutCh10Empty);
		
					ivNvr16CutCh11 = (ImageView)findViewById(R.id.ivNvr16CutCh11);
					ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh11Empty = (ImageView)findViewById(R.id.ivNvr16CutCh11Empty);
		
					ivNvr16CutCh12 = (ImageView)findViewById(R.id.ivNvr16CutCh12);
					ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh12Empty = (ImageView)findViewById(R.id.ivNvr16CutCh12Empty);
		
					ivNvr16CutCh13 = (ImageView)findViewById(R.id.ivNvr16CutCh13);
					ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh13Empty = (ImageView)findViewById(R.id.ivNvr16CutCh13Empty);
		
					ivNvr16CutCh14 = (ImageView)findViewById(R.id.ivNvr16CutCh14);
					ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh14Empty = (ImageView)findViewById(R.id.ivNvr16CutCh14Empty);
		
					ivNvr16CutCh15 = (ImageView)findViewById(R.id.ivNvr16CutCh15);
					ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh15Empty = (ImageView)findViewById(R.id.ivNvr16CutCh15Empty);
		
					ivNvr16CutCh16 = (ImageView)findViewById(R.id.ivNvr16CutCh16);
					ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh16Empty = (ImageView)findViewById(R.id.ivNvr16CutCh16Empty);
				}

				// Within the >= 6 tier this depends only on IsSuperDvr, with no further
				// channel-count check.
				if (o.IsSuperDvr) {
					ivNvr12CutPortCh1 = (ImageView)findViewById(R.id.ivNvr12CutPortCh1);
					ivNvr12CutPortCh1.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh1Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh1Empty);

					ivNvr12CutPortCh2 = (ImageView)findViewById(R.id.ivNvr12CutPortCh2);
					ivNvr12CutPortCh2.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh2Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh2Empty);
					
					ivNvr12CutPortCh3 = (ImageView)findViewById(R.id.ivNvr12CutPortCh3);
					ivNvr12CutPortCh3.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh3Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh3Empty);
					
					ivNvr12CutPortCh4 = (ImageView)findViewById(R.id.ivNvr12CutPortCh4);
					ivNvr12CutPortCh4.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh4Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh4Empty);
					
					ivNvr12CutPortCh5 = (ImageView)findViewById(R.id.ivNvr12CutPortCh5);
					ivNvr12CutPortCh5.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh5Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh5Empty);
					
					ivNvr12CutPortCh6 = (ImageView)findViewById(R.id.ivNvr12CutPortCh6);
					ivNvr12CutPortCh6.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh6Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh6Empty);
					
					ivNvr12CutPortCh7 = (ImageView)findViewById(R.id.ivNvr12CutPortCh7);
					ivNvr12CutPortCh7.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh7Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh7Empty);
					
					ivNvr12CutPortCh8 = (ImageView)findViewById(R.id.ivNvr12CutPortCh8);
					ivNvr12CutPortCh8.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh8Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh8Empty);
					
					ivNvr12CutPortCh9 = (ImageView)findViewById(R.id.ivNvr12CutPortCh9);
					ivNvr12CutPortCh9.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh9Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh9Empty);
					
					ivNvr12CutPortCh10 = (ImageView)findViewById(R.id.ivNvr12CutPortCh10);
					ivNvr12CutPortCh10.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh10Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh10Empty);
					
					ivNvr12CutPortCh11 = (ImageView)findViewById(R.id.ivNvr12CutPortCh11);
					ivNvr12CutPortCh11.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh11Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh11Empty);
					
					ivNvr12CutPortCh12 = (ImageView)findViewById(R.id.ivNvr12CutPortCh12);
					ivNvr12CutPortCh12.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh12Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh12Empty);
					
					ivNvr12CutLandCh1 = (ImageView)findViewById(R.id.ivNvr12CutLandCh1);
					ivNvr12CutLandCh1.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh1Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh1Empty);

					ivNvr12CutLandCh2 = (ImageView)findViewById(R.id.ivNvr12CutLandCh2);
					ivNvr12CutLandCh2.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh2Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh2Empty);
					
					ivNvr12CutLandCh3 = (ImageView)findViewById(R.id.ivNvr12CutLandCh3);
					ivNvr12CutLandCh3.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh3Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh3Empty);
					
					ivNvr12CutLandCh4 = (ImageView)findViewById(R.id.ivNvr12CutLandCh4);
					ivNvr12CutLandCh4.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh4Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh4Empty);
					
					ivNvr12CutLandCh5 = (ImageView)findViewById(R.id.ivNvr12CutLandCh5);
					ivNvr12CutLandCh5.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh5Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh5Empty);
					
					ivNvr12CutLandCh6 = (ImageView)findViewById(R.id.ivNvr12CutLandCh6);
					ivNvr12CutLandCh6.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh6Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh6Empty);
					
					ivNvr12CutLandCh7 = (ImageView)findViewById(R.id.ivNvr12CutLandCh7);
					ivNvr12CutLandCh7.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh7Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh7Empty);
					
					ivNvr12CutLandCh8 = (ImageView)findViewById(R.id.ivNvr12CutLandCh8);
					ivNvr12CutLandCh8.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh8Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh8Empty);
					
					ivNvr12CutLandCh9 = (ImageView)findViewById(R.id.ivNvr12CutLandCh9);
					ivNvr12CutLandCh9.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh9Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh9Empty);
					
					ivNvr12CutLandCh10 = (ImageView)findViewById(R.id.ivNvr12CutLandCh10);
					ivNvr12CutLandCh10.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh10Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh10Empty);
					
					ivNvr12CutLandCh11 = (ImageView)findViewById(R.id.ivNvr12CutLandCh11);
					ivNvr12CutLandCh11.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh11Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh11Empty);
					
					ivNvr12CutLandCh12 = (ImageView)findViewById(R.id.ivNvr12CutLandCh12);
					ivNvr12CutLandCh12.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh12Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh12Empty);
				}
			}

			// The numeric prefixes tell the two branches apart in the log.
			LOG(TypeDefine.LL.V, "11111 o.VideoChNum = " + o.VideoChNum);
			// Order matters. The >= 6 test comes first, so the 2-tile layout is chosen only for an
			// NvrBox with exactly 2 channels. Every other count below 6, including 0 and 1, falls
			// to the 4-tile layout.
			if( o.VideoChNum >= 6 )
				SetLoadingImageNvr6Cut();
			else if( o.IsNvrBox && o.VideoChNum == 2 )
				SetLoadingImageNvr2Cut();
			else {
				// Only the 4-tile container is made visible in this method; the other two paths
				// change no visibility here.
				llLiveNvr4Cut.setVisibility(View.VISIBLE);
				SetLoadingImageNvr4Cut();
			}

			// FIT_XY stretches the image to the view's bounds on both axes and ignores the aspect
			// ratio, so each frame fills the view edge to edge.
			ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
			ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else {

			// Single-view branch: the main view is shown, and DVR tiles, if any, only get
			// listeners.
			LOG(TypeDefine.LL.V, "22222 o.VideoChNum = " + o.VideoChNum);
			ivMyLiveView.setVisibility(View.VISIBLE);

			SetLoadingImageSingleCh();
			// These tiles are looked up inline and not kept in fields, so only their touch
			// listeners are set. All 29 ids (4 + 9 + 16) must exist in the layout whenever o.IsDVR
			// is true.
			if( o.IsDVR ) {
				((ImageView)findViewById(R.id.ivDepDvr4CutCh1)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr4CutCh2)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr4CutCh3)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr4CutCh4)).setOnTouchListener(touchMultiChView);
	
				((ImageView)findViewById(R.id.ivDepDvr9CutCh1)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh2)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh3)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh4)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh5)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh6)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh7)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh8)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh9)).setOnTouchListener(touchMultiChView);
	
				((ImageView)findViewById(R.id.ivDepDvr16CutCh1)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh2)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh3)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh4)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh5)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh6)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh7)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh8)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh9)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh10)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh11)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh12)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh13)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh14)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh15)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh16)).setOnTouchListener(touchMultiChView);
			}
		}

		// Containers 1 to 16 are always looked up when HW_DECODE is on, and 17 to 36 only for
		// IsSuperDvr. Those twenty fields are not assigned here on other devices. These results
		// are not dereferenced in this method, so a missing id just leaves a null field rather
		// than throwing.
		if( HW_DECODE ) {
			llSurfaceViewCh1 = (LinearLayout)findViewById(R.id.llSurfaceViewCh1);
			llSurfaceViewCh2 = (LinearLayout)findViewById(R.id.llSurfaceViewCh2);
			llSurfaceViewCh3 = (LinearLayout)findViewById(R.id.llSurfaceViewCh3);
			llSurfaceViewCh4 = (LinearLayout)findViewById(R.id.llSurfaceViewCh4);
			llSurfaceViewCh5 = (LinearLayout)findViewById(R.id.llSurfaceViewCh5);
			llSurfaceViewCh6 = (LinearLayout)findViewById(R.id.llSurfaceViewCh6);
			llSurfaceViewCh7 = (LinearLayout)findViewById(R.id.llSurfaceViewCh7);
			llSurfaceViewCh8 = (LinearLayout)findViewById(R.id.llSurfaceViewCh8);
			llSurfaceViewCh9 = (LinearLayout)findViewById(R.id.llSurfaceViewCh9);
			llSurfaceViewCh10 = (LinearLayout)findViewById(R.id.llSurfaceViewCh10);
			llSurfaceViewCh11 = (LinearLayout)findViewById(R.id.llSurfaceViewCh11);
			llSurfaceViewCh12 = (LinearLayout)findViewById(R.id.llSurfaceViewCh12);
			llSurfaceViewCh13 = (LinearLayout)findViewById(R.id.llSurfaceViewCh13);
			llSurfaceViewCh14 = (LinearLayout)findViewById(R.id.llSurfaceViewCh14);
			llSurfaceViewCh15 = (LinearLayout)findViewById(R.id.llSurfaceViewCh15);
			llSurfaceViewCh16 = (LinearLayout)findViewById(R.id.llSurfaceViewCh16);
			if (o.IsSuperDvr) {
				llSurfaceViewCh17 = (LinearLayout)findViewById(R.id.llSurfaceViewCh17);
				llSurfaceViewCh18 = (LinearLayout)findViewById(R.id.llSurfaceViewCh18);
				llSurfaceViewCh19 = (LinearLayout)findViewById(R.id.llSurfaceViewCh19);
				llSurfaceViewCh20 = (LinearLayout)findViewById(R.id.llSurfaceViewCh20);
				llSurfaceViewCh21 = (LinearLayout)findViewById(R.id.llSurfaceViewCh21);
				llSurfaceViewCh22 = (LinearLayout)findViewById(R.id.llSurfaceViewCh22);
				llSurfaceViewCh23 = (LinearLayout)findViewById(R.id.llSurfaceViewCh23);
				llSurfaceViewCh24 = (LinearLayout)findViewById(R.id.llSurfaceViewCh24);
				llSurfaceViewCh25 = (LinearLayout)findViewById(R.id.llSurfaceViewCh25);
				llSurfaceViewCh26 = (LinearLayout)findViewById(R.id.llSurfaceViewCh26);
				llSurfaceViewCh27 = (LinearLayout)findViewById(R.id.llSurfaceViewCh27);
				llSurfaceViewCh28 = (LinearLayout)findViewById(R.id.llSurfaceViewCh28);
				llSurfaceViewCh29 = (LinearLayout)findViewById(R.id.llSurfaceViewCh29);
				llSurfaceViewCh30 = (LinearLayout)findViewById(R.id.llSurfaceViewCh30);
				llSurfaceViewCh31 = (LinearLayout)findViewById(R.id.llSurfaceViewCh31);
				llSurfaceViewCh32 = (LinearLayout)findViewById(R.id.llSurfaceViewCh32);
				llSurfaceViewCh33 = (LinearLayout)findViewById(R.id.llSurfaceViewCh33);
				llSurfaceViewCh34 = (LinearLayout)findViewById(R.id.llSurfaceViewCh34);
				llSurfaceViewCh35 = (LinearLayout)findViewById(R.id.llSurfaceViewCh35);
				llSurfaceViewCh36 = (LinearLayout)findViewById(R.id.llSurfaceViewCh36);
			}
			
			// Runs after every container lookup in this method, so the fields it may read are
			// already set for the current device.
			GenSurfaceView();
		}

		// Same device gate as the tile binding: only DVR and Indep devices get the stroke paint
		// and the overlay bitmaps.
		if( o.IsDVR || o.IsIndep ) {
			// ARGB 0xff787878 is a fully opaque gray with red, green and blue each 0x78 (120 of
			// 255). STROKE makes anything drawn with this paint an outline only.
			paint.setColor(0xff787878);
			paint.setStyle(Paint.Style.STROKE);
			// decodeResource returns null when a resource cannot be decoded, so users of these
			// bitmaps can see null. Each call decodes fresh bitmaps and replaces the previous
			// references.
			bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
			bmVLoss = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_loss);
			bmNvrBoxAdd = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_nvr_ch);
		}
	}


    public void setPlaybackEnable() {
        rlPlayback.setOnClickListener(clickButton);
        ImageView ivPlayback = (ImageView) findViewById(R.id.ivPlayback);
        ivPlayback.setBackgroundResource(R.drawable.live_playback);
        TextView tvPlayback = (TextView) findViewById(R.id.tvPlayback);
        tvPlayback.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setIvsEnable() {
        rlIVS.setOnClickListener(clickButton);
        ImageView ivIVS = (ImageView) findViewById(R.id.ivIVS);
        ivIVS.setBackgroundResource(R.drawable.live_ivs);
        TextView tvIVS = (TextView) findViewById(R.id.tvIVS);
        tvIVS.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setRuleEngineEnable() {
        rlRuleEngine.setOnClickListener(clickButton);
        ImageView ivRuleEngine = (ImageView) findViewById(R.id.ivRuleEngine);
        ivRuleEngine.setBackgroundResource(R.drawable.live_rule);
        TextView tvRuleEngine = (TextView) findViewById(R.id.tvRuleEngine);
        tvRuleEngine.setTextColor(getResources().getColor(R.color.header_bg));

    }

    public void setFaceRecognEnable() {
        rlRuleEngine.setVisibility(View.GONE);
        rlFaceRecog.setVisibility(View.VISIBLE);
        if (o.IsIpcamFaceRecognition) {
            rlFaceRecog.setOnClickListener(clickButton);
            ImageView ivFaceRecog = (ImageView) findViewById(R.id.ivFaceRecog);
            ivFaceRecog.setBackgroundResource(R.drawable.live_face);
            TextView tvFaceRecog = (TextView) findViewById(R.id.tvFaceRecog);
            tvFaceRecog.setTextColor(getResources().getColor(R.color.header_bg));
        }
    }

    public void setSettingsEnable() {
        rlSettings.setOnClickListener(clickButton);
        ImageView ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ivSettings.setBackgroundResource(R.drawable.live_setting);
        TextView tvSettings = (TextView) findViewById(R.id.tvSettings);
        tvSettings.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setNvrDelChEnable() {
        ibNvrDelCh = (ImageButton) findViewById(R.id.ibNvrDelCh);
        ibNvrDelCh.setOnClickListener(clickButton);
        ibNvrDelCh_h = (ImageButton) findViewById(R.id.ibNvrDelCh_h);
        ibNvrDelCh_h.setOnClickListener(clickButton);
    }

    public void setLiveRecordEnable() {
        ibRecorder.setOnClickListener(clickButton);
        ibRecorder_h.setOnClickListener(clickButton);
        ibRecorder.setImageResource(R.drawable.live_record);
        ibRecorder_h.setImageResource(R.drawable.live_record);
    }

    public void setMultiCutPanel() {
        ivMultiCutArrow = (ImageView) findViewById(R.id.ivMultiCutArrow);
        ibMultiCut = (ImageButton) findViewById(R.id.ibMultiCut);
        ibMultiCut.setImageResource(R.drawable.live_cut);
        ibMultiCut.setOnClickListener(clickButton);
        ibMultiCut_h = (ImageButton) findViewById(R.id.ibMultiCut_h);
        ibMultiCut_h.setImageResource(R.drawable.live_cut);
        ibMultiCut_h.setOnClickListener(clickButton);
        ImageButton ibMultiCut4Ch = (ImageButton) findViewById(R.id.ibMultiCut4Ch);
        ibMultiCut4Ch.setOnClickListener(clickButton);
        ImageButton ibMultiCut4Ch_h = (ImageButton) findViewById(R.id.ibMultiCut4Ch_h);
        ibMultiCut4Ch_h.setOnClickListener(clickButton);
        if (o.VideoChNum == 2 && o.IsIndep) {
            ibMultiCut4Ch.setVisibility(View.GONE);
            ibMultiCut4Ch_h.setVisibility(View.GONE);
            ImageButton ibMultiCut2Ch = (ImageButton) findViewById(R.id.ibMultiCut2Ch);
            ibMultiCut2Ch.setVisibility(View.VISIBLE);
            ibMultiCut2Ch.setOnClickListener(clickButton);
            ImageButton ibMultiCut2Ch_h = (ImageButton) findViewById(R.id.ibMultiCut2Ch_h);
            ibMultiCut2Ch_h.setVisibility(View.VISIBLE);
            ibMultiCut2Ch_h.setOnClickListener(clickButton);
        }
        if (o.VideoChNum >= 6 && o.IsIndep) {
            ImageButton ibMultiCut6Ch = (ImageButton) findViewById(R.id.ibMultiCut6Ch);
            ImageButton ibMultiCut6Ch_h = (ImageButton) findViewById(R.id.ibMultiCut6Ch_h);
            ibMultiCut6Ch.setImageResource(R.drawable.live_6ch);
            ibMultiCut6Ch.setOnClickListener(clickButton);
            ibMultiCut6Ch_h.setImageResource(R.drawable.live_6ch2_w);
            ibMultiCut6Ch_h.setOnClickListener(clickButton);
        }
        if (o.VideoChNum >= 8) {
            ImageButton ibMultiCut9Ch = (ImageButton) findViewById(R.id.ibMultiCut9Ch);
            ibMultiCut9Ch.setImageResource(R.drawable.live_9ch);
            ibMultiCut9Ch.setOnClickListener(clickButton);
            ImageButton ibMultiCut9Ch_h = (ImageButton) findViewById(R.id.ibMultiCut9Ch_h);
            ibMultiCut9Ch_h.setImageResource(R.drawable.live_9ch_w);
            ibMultiCut9Ch_h.setOnClickListener(clickButton);
        }
        if (o.VideoChNum >= 16) {
            ImageButton ibMultiCut16Ch = (ImageButton) findViewById(R.id.ibMultiCut16Ch);
            ibMultiCut16Ch.setImageResource(R.drawable.live_16ch);
            ibMultiCut16Ch.setOnClickListener(clickButton);
            ImageButton ibMultiCut16Ch_h = (ImageButton) findViewById(R.id.ibMultiCut16Ch_h);
            ibMultiCut16Ch_h.setImageResource(R.drawable.live_16ch_w);
            ibMultiCut16Ch_h.setOnClickListener(clickButton);
            if (o.IsSuperDvr) {
                ImageButton ibMultiCut12Ch = (ImageButton) findViewById(R.id.ibMultiCut12Ch);
                ibMultiCut12Ch.setOnClickListener(clickButton);
                ibMultiCut12Ch.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider).setVisibility(View.VISIBLE);
                ImageButton ibMultiCut12Ch_h = (ImageButton) findViewById(R.id.ibMultiCut12Ch_h);
                ibMultiCut12Ch_h.setOnClickListener(clickButton);
                ibMultiCut12Ch_h.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider_h).setVisibility(View.VISIBLE);
            }
        }
        if (o.IsIndep && !o.IsNvrBox) {
            ImageButton ibFullSequence = (ImageButton) findViewById(R.id.ibFullSequence);
            ibFullSequence.setVisibility(View.VISIBLE);
            ibFullSequence.setOnClickListener(clickButton);

            ImageButton ibFullSequence_h = (ImageButton) findViewById(R.id.ibFullSequence_h);
            ibFullSequence_h.setVisibility(View.VISIBLE);
            ibFullSequence_h.setOnClickListener(clickButton);
        }
        if (o.IsNvrBox) {
            boolean superFlag = o.SuperFlag;
        }
    }


    public void setNvrMicrophonePanel() {
        ibNvrMic = (ImageButton) findViewById(R.id.ibSingleCh);
        ibNvrMic.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic.setOnClickListener(clickButton);
        ibNvrMic_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibNvrMic_h.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic_h.setOnClickListener(clickButton);
        Arrays.fill(SingleChEnable, true);
        ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
        ivMicrophone.setOnTouchListener(touchMicrophone);//microphone button
        setViewMargins(ivMicrophone, 0, 0, 0, sc(64));
        ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);
        setViewMargins(ivMicAnim, 0, 0, 0, sc(-52));
        arrNvrMic = o.AudioOutChannelList.split(",");
        vpNvrMicrophone = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        lvSingleCh = new ArrayList<>();
        lvSingleCh.add(inflater.inflate(R.layout.live_view_nvr_mic_ch_page1, null));
        if (arrNvrMic.length > 6) lvSingleCh.add(inflater.inflate(R.layout.live_view_nvr_mic_ch_page2, null));
        if (arrNvrMic.length > 12) lvSingleCh.add(inflater.inflate(R.layout.live_view_nvr_mic_ch_page3, null));
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return lvSingleCh.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpNvrMicrophone.setAdapter(pagerAdapter);
        vpNvrMicrophone.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mUILib.displayNvrMicrophoneButtons();
            }
        });
        vpNvrMicrophone.setCurrentItem(0);

        svNvrMicrophone_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        svNvrMicrophone_h.removeAllViews();
        View llNvrMicrophone_h = inflater
                .inflate(R.layout.live_view_nvr_mic_ch_h, null);
        svNvrMicrophone_h.addView(llNvrMicrophone_h);
    }

    public void setSingleChPanel() {
        ibSingleCh = (ImageButton) findViewById(R.id.ibSingleCh);
        ibSingleCh.setImageResource(R.drawable.live_ch);
        ibSingleCh.setOnClickListener(clickButton);
        ibSingleCh_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibSingleCh_h.setImageResource(R.drawable.live_ch);
        ibSingleCh_h.setOnClickListener(clickButton);
        Arrays.fill(SingleChEnable, true);
        vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        lvSingleCh = new ArrayList<>();
        lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page1, null));
        if (o.VideoChNum > 6) lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page2, null));
        if (o.VideoChNum > 12) lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page3, null));
        if (o.IsSuperDvr) {
            lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page4, null));
            lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page5, null));
            lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page6, null));
        }
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return lvSingleCh.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpSingleCh.setAdapter(pagerAdapter);
        vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                checkSingleChButtons();
            }
        });
        vpSingleCh.setCurrentItem(0);

        svSingleCh_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        svSingleCh_h.removeAllViews();
        View llSingleCh_h = inflater
                .inflate(R.layout.live_view_single_ch_h, null);
        svSingleCh_h.addView(llSingleCh_h);
    }

    public void setAudioChPanel() {
        ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
        ibAudioCh.setImageResource(R.drawable.live_audio);
        ibAudioCh.setOnClickListener(clickButton);
        ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
        ibAudioCh_h.setImageResource(R.drawable.live_audio);
        ibAudioCh_h.setOnClickListener(clickButton);
        Arrays.fill(AudioChEnable, true);
        AudioOnEnable = true;
        vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
        ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        lvAudioCh = new ArrayList<>();
        lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page1, null));
        if (o.AudioChNum > 5) lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page2, null));
        if (o.AudioChNum > 11) lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page3, null));
        if (o.IsSuperDvr) {
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page4, null));
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page5, null));
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page6, null));
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page7, null));
        }
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return lvAudioCh.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(lvAudioCh.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(lvAudioCh.get(position));
                return lvAudioCh.get(position);
            }
        };
        vpAudioCh.setAdapter(pagerAdapter);
        vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mUILib.displayAudioChButtons();
                displayAudioChButtonsEnable();
            }
        });
        vpAudioCh.setCurrentItem(0);
        try {
            svAudioCh_h = (ScrollView) findViewById(R.id.svAudioCh_h);
            svAudioCh_h.removeAllViews();
            View llAudioCh_h = inflater.inflate(
                    R.layout.live_view_audio_ch_h, null);
            svAudioCh_h.addView(llAudioCh_h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioChEnable(int index, boolean flag) {
        AudioChEnable[index] = flag;
    }

    public void setIPCamAudioPanel() {
        ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
        ibAudioCh.setImageResource(R.drawable.live_audio_g);
        ibAudioCh.setOnClickListener(clickButton);
        ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
        ibAudioCh_h.setImageResource(R.drawable.live_audio_g);
        ibAudioCh_h.setOnClickListener(clickButton);
        AudioOnEnable = true;
        IPCamAudioOpen = true;
        llIPCamAudio = (LinearLayout) findViewById(R.id.llIPCamAudio);
        ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
        llIPCamAudio_h = (LinearLayout) findViewById(R.id.llIPCamAudio_h);
        ImageButton ibIPCamAudioOn = (ImageButton) findViewById(R.id.ibIPCamAudioOn);
        ibIPCamAudioOn.setOnClickListener(clickButton);
        ImageButton ibIPCamAudioOn_h = (ImageButton) findViewById(R.id.ibIPCamAudioOn_h);
        ibIPCamAudioOn_h.setOnClickListener(clickButton);
        ImageButton ibSpeaker = (ImageButton) findViewById(R.id.ibSpeaker);
        ibSpeaker.setOnClickListener(clickButton);
        ImageButton ibSpeaker_h = (ImageButton) findViewById(R.id.ibSpeaker_h);
        ibSpeaker_h.setOnClickListener(clickButton);

        ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
        ivMicrophone.setOnTouchListener(touchMicrophone);//microphone button
        ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);

    }

    public void setPtzBtnArr(int[] arr) {
        PtzBtnArr = arr;
    }

    public void setPtzControlPanel(boolean enable) {
        ibPtzControl = (ImageButton) findViewById(R.id.ibPtzControl);
        ibPtzControl.setEnabled(enable);
        ibPtzControl_h = (ImageButton) findViewById(R.id.ibPtzControl_h);
        ibPtzControl_h.setEnabled(enable);
        if (!enable) {
            if (PtzControlShowFlag) {
                PtzControlShowFlag = false;
                showPtzControlPanel();
            } else {
                ibPtzControl.setImageResource(R.drawable.live_ptz_d);
                ibPtzControl_h.setImageResource(R.drawable.live_ptz_d);
            }
            return;
        } else {
            ibPtzControl.setImageResource(R.drawable.live_ptz);
            ibPtzControl.setOnClickListener(clickButton);
            ibPtzControl_h.setImageResource(R.drawable.live_ptz);
            ibPtzControl_h.setOnClickListener(clickButton);
        }

        ivPtzControlArrow = (ImageView) findViewById(R.id.ivPtzControlArrow);
        vpPtzControl = (ViewPager) findViewById(R.id.vpPtzControl);

        svPtzControl_h = (KScrollView) findViewById(R.id.svPtzControl_h);
        svPtzControl_h.setScrollViewListener(scrollerChanged);
    }

    public void showAD(boolean preview) {
        try {
            mWebView = (WebView) findViewById(R.id.wvAD);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.setBackgroundColor(0);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }

            });
            mWebView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= 16) {
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);//ad
            }
            mWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    _WebCallback(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (cb != null) {
                        cb.sendMessageHandler(1010);
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    String deviceType = "deviceType = \"iPhone\";";
                    String lg = PelmetraLib.GetLocaleIso(mContext, 1);
                    String sLG = "sLG = \"" + lg + "\";";
                    mWebView.loadUrl("javascript:(function(){" + deviceType + sLG + "})()");
                }
            });
            String URL = "http://promo.example/advertise/index.html?rnd=" + Math.random();
            mWebView.loadUrl(URL);
        } catch (Exception e) {
            LOG(TypeDefine.LL.E, "e=" + e.toString());
        }
    }


	private void _WebCallback(String cgi){
		try{
			// Nothing opens while the header menu is shown or when the URL contains the promote
			// address. Every exception is swallowed, including one from a null cgi or a URL no
			// activity can handle.
			if(!HeaderMenuShowFlag && cgi.indexOf("http://mobile-promote.vendor.example/advertise") <0){
				Uri uri = Uri.parse(cgi);
				// Cleared before startActivity, so that leaving for the browser does not count as
				// a home-key exit.
				IsHomeKey = false;
				Intent intent = new Intent( "android.intent.action.VIEW", uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity( intent);	   
			}
		}catch(Exception e){};
	}
	
	
	private boolean onTouchDvrDependent(View v, MotionEvent event) {
		int Ch = 0, x,y,w,h, w2,h2,w3,h3;
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			x = (int)event.getX();
			y = (int)event.getY();
			w = ivMyLiveView.getWidth();
			h = ivMyLiveView.getHeight();
			
			switch(cb.getCurrentCH()){
			// Grid cells are numbered row-major from the top left. Bounds use strict >, so a tap
			// exactly on w/2 or h/2 falls into the left or top cell. With w=800 and h=600, a tap
			// at x=500, y=100 gives channel 2.
			case 8017: // 2x2 grid
				w2 = w/2; h2 = h/2;
				if(x>w2 && y>h2){ Ch = 4; }
				else if(x>w2){ Ch = 2; }
				else if(y>h2){ Ch = 3; }
				else{ Ch = 1; }
				break;
				
			case 8018: // 3x3 grid
				// Integer division drops the remainder, so with w=803 the columns split at 267 and
				// 534, and the last column is slightly wider.
				w3 = w/3; h3 = h/3;
				if(x>w3*2 && y>h3*2){ Ch = 9; } //r,b
				else if(x>w3*2 && y>h3){ Ch = 6; }
				else if(x>w3*2){ Ch = 3; }
				else if(x>w3 && y>h3*2){ Ch = 8; }
				else if(x>w3 && y>h3){ Ch = 5; }
				else if(x>w3){ Ch = 2; }
				else if(y>h3*2){ Ch = 7; }
				else if(y>h3){ Ch = 4; }
				else{ Ch = 1; }
				break;
				
			case 8019: // 4x4 grid
				// Same rule on a 4x4 grid, numbered row-major so cell = row*4 + column + 1. With
				// w=800, w3=200, so a tap at x=650, y=250 (x>600, y>200) gives 8.
				w3 = w/4; h3 = h/4;
				if(x>w3*3 && y>h3*3){ Ch = 16; } //r,b
				else if(x>w3*3 && y>h3*2){ Ch = 12; }
				else if(x>w3*3 && y>h3){ Ch = 8; }
				else if(x>w3*3){ Ch = 4; }
				else if(x>w3*2 && y>h3*3){ Ch = 15; }
				else if(x>w3*2 && y>h3*2){ Ch = 11; }
				else if(x>w3*2 && y>h3){ Ch = 7; }
				else if(x>w3*2){ Ch = 3; }
				else if(x>w3 && y>h3*3){ Ch = 14; }
				else if(x>w3 && y>h3*2){ Ch = 10; }
				else if(x>w3 && y>h3){ Ch = 6; }
				else if(x>w3){ Ch = 2; }
				else if(y>h3*3){ Ch = 13; }
				else if(y>h3*2){ Ch = 9; }
				else if(y>h3){ Ch = 5; }
				else{ Ch = 1; }
				break;
			}
		
			// Layouts other than 8017/8018/8019 leave Ch at 0, and cells beyond the channel count
			// are ignored, so such taps send nothing.
			if(Ch>0&&Ch<=this.o.VideoChNum){ 						
				bSingleChProgress = true;	
				cb.clickSetDVRCH(Ch);
			}
		}
		return true;
	}
	

	
	private void waitforCloseHotPointFocus() {
		 new Thread(new Runnable() {
	         public void run() {
	             try {

	                 // The message is sent from a background thread after 500 ms and handled on
	                 // the handler's own thread.
	                 Thread.sleep(500);
	                 showHotPointIconHandler.sendEmptyMessage(1);
	             } catch (Exception e) {
	                
	             }
	         }
	     }).start();
	}
	
	private void waitforCloseTouchDownFlag() {
		 new Thread(new Runnable() {
	         public void run() {
	             try {

	                 Thread.sleep(500);
	                
	                 touchDownFlag = false;
	             } catch (Exception e) {
	                
	             }
	         }
	     }).start();
	}
	
	
	public void SetPtzZoomMax(){		
		new Thread(new Runnable() {
	         public void run() {
	             try { 
	                
	                 // The 3 s delay runs off the UI thread before the zoom-max command is sent.
	                 Thread.sleep(3000);	
	                 cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_MAX);
	             } catch (Exception e) {
	                
	             }
	         }
	     }).start();
	}
	
	private void SetPtzZoomInMore(int view_id, boolean bin){
		
		try{
			ScrollDownX = 0;
			// For ePTZ views, zoom in only turns ePTZ on and zoom out only turns it off. When it
			// is already in that state, the early return also skips the zoom indicator.
			if(o.myPtzEPTZ[view_id]){
				if(bin){
					if(ePTZ_On)
						return;
				}else{
					if(!ePTZ_On)
						return;
				}
				SetEPTZ();
			}else{
				cb.clickSetPtzCommand(bin?PelmetraLib.PTZ_ZOOM_IN_MORE : PelmetraLib.PTZ_ZOOM_OUT_MORE);
			}
			mUILib.showZoomInMore(bin);
		}catch(Exception e){};
	}
	
	
	
	private void SetEPTZ(){
		ePTZ_On = (ePTZ_On)?false:true ;
		showEPtzBtnIcon();
		cb.clickSetEPTZ();
	}
	

	
	public void showEPtzBtnIcon(){
		ImageButton ibtn;
		int img;
		ibtn = (ImageButton)findViewById(2020);

		if(ibtn != null){
			// Either button may be absent from the current layout. The second one uses a white
			// icon when ePTZ is off.
			img = (ePTZ_On)?R.drawable.ptz_dptz_r : R.drawable.ptz_dptz;
			ibtn.setImageResource(img);
		}

		ibtn = (ImageButton)findViewById(2002020);
		if(ibtn != null){
			img = (ePTZ_On)?R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w;			
			ibtn.setImageResource(img);	
		}
	}
	
	
	
	private void dropPTZ(int i, boolean jStick){
		LOG("dropPTZ directIndex="+i);
		int ptzView=0;
		ScrollDownX = 0;
		
		// Only direction codes 20 to 27 are handled. Any other value sends no command and shows no
		// animation.
		switch (i) {
		case 26: // up
			ptzView = R.id.ivZoomMoveUp;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_UP);
			break;
		case 27: // down
			ptzView = R.id.ivZoomMoveDown;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_DOWN);
			break;
		case 24: // left
			ptzView = R.id.ivZoomMoveLeft;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT);
			break;
		case 25: // right
			ptzView = R.id.ivZoomMoveRight;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT);
			break;
		case 20: // left-up
			ptzView = R.id.ivZoomMoveLeftUp;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
			break;
		case 22: // left-down
			ptzView = R.id.ivZoomMoveLeftDown;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
			break;
		case 21: // right-up
			ptzView = R.id.ivZoomMoveRightUp;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
			break;
		case 23: // right-down
			ptzView = R.id.ivZoomMoveRightDown;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN);
			break;
		}
		
		if(ptzView > 0){
			if(jStick){
				// Stores the arrow's view id, not the direction code.
				JoyStickIndex = ptzView;
				mUILib.showPtzJoystick(ptzView, 0);
			}else{
				mUILib.showPtzMoveAnimation(ptzView);	
			}	
		}
	}
	

	
	private boolean LiveRecordOnTouch(View v, MotionEvent event){
		int ch =0;
		 
		// Only the finger lift acts. Every event is consumed by returning true.
		if(event.getAction() != MotionEvent.ACTION_UP){
			return true;
		}
		
		try{
		ch = getSubChByChNo(mUILib.getMultiCutModeCh(v, false));
		if(ch > 0 && (bVLossNVR[ch-1] || bVCoverNVR[ch-1] || bNvrCutProgress[ch-1])){
			Log.w("KKK", "bVLossNVR["+(ch-1)+"]="+bVLossNVR[ch-1]+", "+"bVCoverNVR["+(ch-1)+"]="+bVCoverNVR[ch-1]+"");
			return true;
		}
		
		if(ch > o.VideoChNum){
			return true;
		}else if(!o.IsCanLiveRecord[ch-1]){
			PelmetraLib.showToast(mContext, R.string.onlySupportH264);
			return true;
		}

		LiveRecordChSet(v, ch-1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
		
		
	}
	
	

	
	private void LiveRecordChSet(View v, int ch_idx){
		boolean bRecord = false;
		ImageView ivText;
		int view_id = 0;
		
		view_id = mUILib.getLiveRecordMask(v, false);
		// If the mask view is missing, recording is not toggled at all.
		ivText = (ImageView)findViewById(view_id);
		if(ivText == null)
			return;
		
		bRecord = toggleLiveRecordCh(ch_idx);
		ivText.setImageResource((bRecord)?R.drawable.live_record_r: R.drawable.live_record);		
	}
	
	
	
	private void goMultiCutToSingleCh(View v) {
		int ViewID = 0, Mode1=0;
		 
		Mode1 = mUILib.getMultiCutModeCh(v, true);
		ViewID = mUILib.getMultiCutModeCh(v, false);
		if(ViewID < 1 || ViewID > o.VideoChNum){ 
			return;
		}
			
		if(o.IsIndep){
			if(o.IsNvrBox){
				// In NVR box mode, a slot in mode 0 being deleted prompts a confirm, and a mode 1
				// slot starts adding a channel. Neither one switches to single view.
				if(NvrDelChEdit && iNvrBoxMode[ViewID-1]==0){
					showNvrDelChConfirm(ViewID);
					return;
				}else if(iNvrBoxMode[ViewID-1]==1){
					clickNvrBoxAddCh();
					return;
				}
			}
			
			if(!bNvrCutProgress[ViewID-1]){
				ivMyLiveView.setImageBitmap(getIVBitmap((ImageView)v));
				ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				
				int ch = getSubChByChNo(ViewID);
				// The cached hardware-decode slot bitmap is used for the animation frame only when
				// that slot is enabled and holds a bitmap. Otherwise the tile's own image is used.
				if(HW_DECODE && HW_DECODE_ANIM && HwDecodeSlotEn[ch-1]==1 && bmpHwDecodeSlotTmp[ch-1]!=null){
					ivMyLiveViewAnim.setImageBitmap(bmpHwDecodeSlotTmp[ch-1]);
				}else{
					ivMyLiveViewAnim.setImageBitmap(getIVBitmap((ImageView)v));
				}
			
				switch(Mode1){
				case 8017:
					StartNvr4CutToSingleAnimation(ViewID);
					break;	
				case 8018:
					StartNvr9CutToSingleAnimation(ViewID);
					break;
				case 8019:
					StartNvr16CutToSingleAnimation(ViewID);
					break;
				case 8020:
					StartNvr6CutToSingleAnimation(ViewID);
					break;
				case 8021:
					StartNvr12CutToSingleAnimation(ViewID);
					break;
				case 8023:
					StartNvr2CutToSingleAnimation(ViewID);
					break;
				}
				
				// The channel switch is sent after the matching animation has been started.
				cb.touchMultiToSingleSetCh(ch);
			}
		}else{
			bSingleChProgress = true;
			cb.clickSetDVRCH(ViewID);
		}
		
		if(LIVE_RECORD_SUPPORT && CareLiveRecord){
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		} 
		
		
	}
	
	
	private void MultiChCutAnimation(View v, final int direction){
		if(cb!=null && !cb.LiveHasLoginResponse()){
			return;
		}
		ScrollDownX = 0;
		final int multiCutMode = mUILib.getMultiCutModeCh(v, true);
		int tmp_time = 0;
		
		// nothing to scroll when the layout already shows every channel
		if(o.VideoChNum < 6 ||
		  (multiCutMode == 8020 && o.VideoChNum == 6) || 
		  (multiCutMode == 8018 && o.VideoChNum <= 9) || 
		  (multiCutMode == 8019 && !o.IsSuperDvr)	||
		   ((!o.IsIndep && multiCutMode != 8017))	){
			return;
		}
		
		IsAnimating = true;
		cb.toSetPassAll(true);
		LOG(TypeDefine.LL.V,"Go "+((direction==25)?"right":"left")+" animation!!!");
		
		if(HW_DECODE&&HW_DECODE_ANIM){
			MultiChCutHwTempBitmap(multiCutMode);
			// The 50 ms delay is only used after temporary bitmaps are captured for hardware
			// decoding. Otherwise the runnable is posted with no delay.
			tmp_time = 50;
		}
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(HW_DECODE){
					HideAllSurfaceView();
				}
				
				// swiping left (24) moves to the next panel of the current layout
				int nv_cut_panel = cb.getNvrCutPanel();
				switch(multiCutMode){
				case 8017:	
					if(o.IsIndep && direction == 24){
						if(o.VideoChNum == 12 || o.VideoChNum == 9){
							if(nv_cut_panel == 41){
								cb.setNvrCutPanel(42);
							}else if(nv_cut_panel == 42){
								cb.setNvrCutPanel(43);
							}else{
								cb.setNvrCutPanel(41);
							}	
						}else if(o.VideoChNum == 16){						
							// With 16 channels, 41 and 43 swap with each other, and so do 42 and
							// 44.
							if(nv_cut_panel == 41){
								cb.setNvrCutPanel(43);
							}else if(nv_cut_panel == 42){
								cb.setNvrCutPanel(44);
							}else if(nv_cut_panel ==	43){
								cb.setNvrCutPanel(41);
							}else{
								cb.setNvrCutPanel(42);
							}
						}else if(o.IsSuperDvr && o.VideoChNum == 36){						
							// Each left swipe steps back two panels modulo nine within 41..49.
							// From 41 the order is 48, 46, 44, 42, 49, 47, 45, 43, then back to
							// 41.
							if(nv_cut_panel == 41){
								cb.setNvrCutPanel(48);
							}else if(nv_cut_panel == 42){
								cb.setNvrCutPanel(49);	
							}else if(nv_cut_panel == 43){
								cb.setNvrCutPanel(41);
							}else if(nv_cut_panel ==	44){
								cb.setNvrCutPanel(42);
							}else if(nv_cut_panel ==	45){
								cb.setNvrCutPanel(43);
							}else if(nv_cut_panel ==	46){
								cb.setNvrCutPanel(44);
							}else if(nv_cut_panel ==	47){
								cb.setNvrCutPanel(45);
							}else if(nv_cut_panel ==	48){
								cb.setNvrCutPanel(46);
							}else{
								cb.setNvrCutPanel(47);
							}
						}
					}				
					
					// A right swipe (25) leaves the panel unchanged but still reselects the layout
					// and runs the move animation.
					cb.clickSetDVRCH(8017);
					if(o.IsIndep)
						StartNvr4CutMoveAnimation(direction);
					else
						StartDvrDep4CutMoveAnimation(direction);	
					break;	
				case 8018:
					if(o.IsSuperDvr && direction == 24 && o.VideoChNum == 36){
						// 91 and 93 swap with each other, and so do 92 and 94. Any other value
						// goes to 92.
						if(nv_cut_panel == 91){
							cb.setNvrCutPanel(93);
						}else if(nv_cut_panel ==	92){
							cb.setNvrCutPanel(94);
						}else if(nv_cut_panel ==	93){
							cb.setNvrCutPanel(91);
						}else{
							cb.setNvrCutPanel(92);
						}	
					}
					cb.clickSetDVRCH(8018);	
					StartNvr9CutMoveAnimation(direction);
					break;
				case 8019:
					if(direction == 24 && o.IsSuperDvr && o.VideoChNum == 36){
						if(o.IsSuperDvr && nv_cut_panel ==	161){
							cb.setNvrCutPanel(162);
						}else	if(nv_cut_panel ==	162){
							cb.setNvrCutPanel(163);
						}else{
							cb.setNvrCutPanel(161);
						}
					}					
					cb.clickSetDVRCH(8019);
					StartNvr16CutMoveAnimation(direction);
					break;	
				case 8020:
					if(direction == 24){
						
						if(o.VideoChNum == 16){
							if(nv_cut_panel == 61){
								cb.setNvrCutPanel(62);
							}else	if(nv_cut_panel ==	62){
								cb.setNvrCutPanel(63);
							}else{
								cb.setNvrCutPanel(61);
							}
						}else	if(o.IsSuperDvr && o.VideoChNum == 36){						
							// Each step goes back two modulo six within 61..66. This gives two
							// cycles: 61, 65, 63 and 62, 66, 64.
							if(nv_cut_panel == 61){
								cb.setNvrCutPanel(65);
							}else	if(nv_cut_panel ==	62){
								cb.setNvrCutPanel(66);
							}else if(nv_cut_panel ==	63){
								cb.setNvrCutPanel(61);
							}else if(nv_cut_panel ==	64){
								cb.setNvrCutPanel(62);
							}else if(nv_cut_panel ==	65){
								cb.setNvrCutPanel(63);
							}else{
								cb.setNvrCutPanel(64);
							}
						}
					}						
					
					cb.clickSetDVRCH(8020);
					StartNvr6CutMoveAnimation(direction);
					break;
				case 8021:
					if(direction == 24 && o.IsSuperDvr && o.VideoChNum == 36){	
						if(nv_cut_panel == 121){
							cb.setNvrCutPanel(122);
						}else if(nv_cut_panel ==	122){
							cb.setNvrCutPanel(123);
						}else{
							cb.setNvrCutPanel(121);
						}
					}				
					
					cb.clickSetDVRCH(8021);
					StartNvr12CutMoveAnimation(direction);
					break;
				}
			}
		},tmp_time);
	}



	/**
	 * Repaints each tile of the active multi-channel layout with the last hardware-decoded frame
	 * for its slot. The layout is chosen by nSlot, and any other value does nothing.
	 */
	private void MultiChCutHwTempBitmap(int nSlot)
	{
		int subch;
		ImageView img_obj;

		switch(nSlot)
		{
		case 8017: // 4-cut
			for(int i=0; i<4; i++)
			{
				subch = getSubChByChNo(i+1);
				// getSubChByChNo returns a 1-based slot number, so slot n uses index n-1 in both
				// per-slot arrays. Slots past the end of HwDecodeSlotEn are skipped, and
				// bmpHwDecodeSlotTmp must be at least as long.
				if( subch > HwDecodeSlotEn.length )
					continue;

				// Only tiles whose slot has hardware decoding on (value 1) and already holds a
				// decoded frame get repainted. Other tiles keep their current image.
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					img_obj = ivNvr4CutCh1;
					break;

				case 1:
					img_obj = ivNvr4CutCh2;
					break;

				case 2:
					img_obj = ivNvr4CutCh3;
					break;

				case 3:
					img_obj = ivNvr4CutCh4;
					break;

				// The loop bound keeps i within the listed cases, so this null is never reached. A
				// new loop bound needs a matching case, or setImageBitmap throws.
				default:
					img_obj = null;
					break;
				}
				
				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;	
			
		case 8020: // 6-cut
			for(int i=0; i<6; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					// The 6-, 12- and 2-cut layouts have separate portrait and landscape tile
					// sets. bPortrait must match the layout currently shown, or frames go to the
					// hidden set.
					if(bPortrait)
						img_obj = ivNvr6CutPortCh1;
					else
						img_obj = ivNvr6CutLandCh1;
					break;
					
				case 1:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh2;
					else
						img_obj = ivNvr6CutLandCh2;
					break;
					
				case 2:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh3;
					else
						img_obj = ivNvr6CutLandCh3;
					break;
					
				case 3:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh4;
					else
						img_obj = ivNvr6CutLandCh4;
					break;
					
				case 4:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh5;
					else
						img_obj = ivNvr6CutLandCh5;
					break;
					
				case 5:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh6;
					else
						img_obj = ivNvr6CutLandCh6;
					break;

				default:
					img_obj = null;
					break;
				}
				
				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;	
			
		case 8018: // 9-cut
			for(int i=0; i<9; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					img_obj = ivNvr9CutCh1;
					break;
					
				case 1:
					img_obj = ivNvr9CutCh2;
					break;
					
				case 2:
					img_obj = ivNvr9CutCh3;
					break;
					
				case 3:
					img_obj = ivNvr9CutCh4;
					break;

				case 4:
					img_obj = ivNvr9CutCh5;
					break;
	
				case 5:
					img_obj = ivNvr9CutCh6;
					break;
					
				case 6:
					img_obj = ivNvr9CutCh7;
					break;
					
				case 7:
					img_obj = ivNvr9CutCh8;
					break;
					
				case 8:
					img_obj = ivNvr9CutCh9;
					break;

				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;

		case 8019: // 16-cut
			for(int i=0; i<16; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					img_obj = ivNvr16CutCh1;
					break;
					
				case 1:
					img_obj = ivNvr16CutCh2;
					break;
					
				case 2:
					img_obj = ivNvr16CutCh3;
					break;
					
				case 3:
					img_obj = ivNvr16CutCh4;
					break;

				case 4:
					img_obj = ivNvr16CutCh5;
					break;
	
				case 5:
					img_obj = ivNvr16CutCh6;
					break;
					
				case 6:
					img_obj = ivNvr16CutCh7;
					break;
					
				case 7:
					img_obj = ivNvr16CutCh8;
					break;
					
				case 8:
					img_obj = ivNvr16CutCh9;
					break;

				case 9:
					img_obj = ivNvr16CutCh10;
					break;

				case 10:
					img_obj = ivNvr16CutCh11;
					break;

				case 11:
					img_obj = ivNvr16CutCh12;
					break;

				case 12:
					img_obj = ivNvr16CutCh13;
					break;

				case 13:
					img_obj = ivNvr16CutCh14;
					break;

				case 14:
					img_obj = ivNvr16CutCh15;
					break;

				case 15:
					img_obj = ivNvr16CutCh16;
					break;

				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;

		case 8021: // 12-cut
			for(int i=0; i<12; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh1;
					else
						img_obj = ivNvr12CutLandCh1;
					break;
					
				case 1:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh2;
					else
						img_obj = ivNvr12CutLandCh2;
					break;
					
				case 2:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh3;
					else
						img_obj = ivNvr12CutLandCh3;
					break;
					
				case 3:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh4;
					else
						img_obj = ivNvr12CutLandCh4;
					break;

				case 4:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh5;
					else
						img_obj = ivNvr12CutLandCh5;
					break;
	
				case 5:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh6;
					else
						img_obj = ivNvr12CutLandCh6;
					break;
					
				case 6:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh7;
					else
						img_obj = ivNvr12CutLandCh7;
					break;
					
				case 7:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh8;
					else
						img_obj = ivNvr12CutLandCh8;
					break;
					
				case 8:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh9;
					else
						img_obj = ivNvr12CutLandCh9;
					break;

				case 9:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh10;
					else
						img_obj = ivNvr12CutLandCh10;
					break;

				case 10:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh11;
					else
						img_obj = ivNvr12CutLandCh11;
					break;

				case 11:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh12;
					else
						img_obj = ivNvr12CutLandCh12;
					break;

				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;
		case 8023: // 2-cut
			for(int i=0; i<2; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					if(bPortrait)
						img_obj = ivNvr2CutPortCh1;
					else
						img_obj = ivNvr2CutLandCh1;
					break;
					
				case 1:
					if(bPortrait)
						img_obj = ivNvr2CutPortCh2;
					else
						img_obj = ivNvr2CutLandCh2;
					break;
					
				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}		
		}
	}
	
	/*
		@description		Animation event for dep dvr full slot
	*/
	private void StartDvrDep4CutMoveAnimation(int direction)
	{
		// The DEP 4-cut layout stays hidden for the whole slide and is shown again only in
		// onAnimationEnd.
		llDepDvr4Cut.setVisibility(View.GONE);
		
		// getWidth is 0 before the view has been laid out, and then both animations move nothing.
		int w = ivMyLiveView.getWidth();
		// The outgoing view slides by w and the empty panel slides in from the opposite side. For
		// w = 1080 it moves 0→1080 while the panel moves -1080→0. With direction 25 it is 0→-1080
		// and 1080→0.
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		// Both animations use the same 800 ms, so the outgoing and incoming panels stay edge to
		// edge while they move.
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				// IsAnimating is cleared only here. If the animation never ends, the flag stays
				// set.
				IsAnimating = false;

				cb.toSetPassAll(false);

				// The placeholder panel is visible only for the length of the slide.
				llLiveNvr4CutEmpty.setVisibility(View.GONE);
				llDepDvr4Cut.setVisibility(View.VISIBLE);

				SetLoadingImageSingleCh();
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		ivMyLiveView.setAnimation(tranAnim);
		tranAnim.startNow();

		// The empty panel must be visible before its animation starts, or it slides in invisibly.
		llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llLiveNvr4CutEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}	
	
	/*
		@description		Animation event for the 4-cut layout
	*/
	private void StartNvr4CutMoveAnimation(int direction)
	{
		// The 4-cut tiles are set to their empty image before sliding, so stale frames do not move
		// off screen. Loading images replace them when the slide ends.
		SetEmptyImageNvr4Cut();

		int w = llLiveNvr4Cut.getWidth();
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				IsAnimating = false;

				cb.toSetPassAll(false);
				showChTitle();
				
				llLiveNvr4CutEmpty.setVisibility(View.GONE);

				SetLoadingImageNvr4Cut();

				// With hardware decoding the surface view is placed only after the slide finishes,
				// so it does not draw over the moving panels.
				if(HW_DECODE)
					PutSurfaceView(false);
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		llLiveNvr4Cut.setAnimation(tranAnim);
		tranAnim.startNow();

		llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llLiveNvr4CutEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}

	/*
		@description		Animation event for the 6-cut layout
	*/
	private void StartNvr6CutMoveAnimation(int direction)
	{
		SetEmptyImageNvr6Cut();
		// Declared final because the end listener below captures it.
		final LinearLayout llObjEmpty;
		// The portrait or landscape container is picked once at start. The listener hides the same
		// empty panel that was shown, even if bPortrait changes during the slide.
		LinearLayout llObj = (bPortrait) ? llLiveNvr6CutPort : llLiveNvr6CutLand;
		llObjEmpty = (bPortrait) ? llLiveNvr6CutPortEmpty : llLiveNvr6CutLandEmpty;

		// The slide distance comes from whichever 6-cut container is active.
		int w = llObj.getWidth();
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				IsAnimating = false;

				cb.toSetPassAll(false);
				showChTitle();
				
				llObjEmpty.setVisibility(View.GONE);

				SetLoadingImageNvr6Cut();

				if(HW_DECODE)
					PutSurfaceView(false);
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		llObj.setAnimation(tranAnim);
		tranAnim.startNow();

		llObjEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llObjEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}

	/*
		@description		Animation event for the 9-cut layout
	*/
	private void StartNvr9CutMoveAnimation(int direction)
	{
		// Same sequence as the 4-cut slide, using the 9-cut container and its empty panel.
		SetEmptyImageNvr9Cut();

		int w = llLiveNvr9Cut.getWidth();
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				IsAnimating = false;

				cb.toSetPassAll(false);
				showChTitle();
				
				llLiveNvr9CutEmpty.setVisibility(View.GONE);

				SetLoadingImageNvr9Cut();

				if(HW_DECODE)
					PutSurfaceView(false);
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		llLiveNvr9Cut.setAnimation(tranAnim);
		tranAnim.startNow();

		llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llLiveNvr9CutEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}

/**
 * Live view screen that animates between grid layouts and a single channel. IsAnimating is set
 * while a transition runs and cleared in its end listener.
 */
	private void StartNvr12CutMoveAnimation(int Direction)
    {
    	SetEmptyImageNvr12Cut();
    	
    	LinearLayout objMain;
    	final LinearLayout objEmpty;
    	// Both the outgoing grid and its placeholder are chosen by orientation, so the pair must
    	// match the layout currently shown.
    	objMain = bPortrait ? llLiveNvr12CutPort:llLiveNvr12CutLand;
    	objEmpty = bPortrait ? llLiveNvr12CutPortEmpty:llLiveNvr12CutLandEmpty;
    	int nWidth = objMain.getWidth();
    	
    	// The log in SingleChAnimation labels Direction 25 "right". Example with width 720: the
    	// current view moves 0 to -720 while the placeholder enters from 720 to 0. Any other value
    	// mirrors this.
    	if (Direction == 25)
    		nWidth *= -1;
    	// Only this outgoing animation has an end listener. The incoming one uses the same 800 ms,
    	// so both finish together and the listener's cleanup runs once.
    	final TranslateAnimation anim = new TranslateAnimation(0, nWidth, 0, 0);
        anim.setDuration(800);
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				IsAnimating = false;
				cb.toSetPassAll(false);
		  		showChTitle();
		  		objEmpty.setVisibility(View.GONE);
		  		SetLoadingImageNvr12Cut();
		  		if(HW_DECODE)
					PutSurfaceView(false);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
        objMain.setAnimation(anim);
        anim.startNow();
        
        // The placeholder is made visible before its slide starts and is hidden again only in the
        // end listener.
        objEmpty.setVisibility(View.VISIBLE);
        final TranslateAnimation anim1 = new TranslateAnimation(nWidth*-1, 0, 0, 0);
        anim1.setDuration(800);
        anim1.setRepeatCount(0);
        objEmpty.setAnimation(anim1);
        anim1.startNow();
    }

	/**
	 * Same slide as the 12-cut version, but the 16-cut grid has one layout for both orientations.
	 */
	private void StartNvr16CutMoveAnimation(int Direction)
    {
    	SetEmptyImageNvr16Cut();
    	
    	final LinearLayout objMain = llLiveNvr16Cut;
    	final LinearLayout objEmpty = llLiveNvr16CutEmpty;
    	int nWidth = objMain.getWidth();
    	
    	if (Direction == 25)
    		nWidth *= -1;
    	final TranslateAnimation anim = new TranslateAnimation(0, nWidth, 0, 0);
        anim.setDuration(800);
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				IsAnimating = false;
				cb.toSetPassAll(false);
		  		showChTitle();
		  		objEmpty.setVisibility(View.GONE);
		  		SetLoadingImageNvr16Cut();
		  		if(HW_DECODE)
					PutSurfaceView(false);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
        objMain.setAnimation(anim);
        anim.startNow();
        
        objEmpty.setVisibility(View.VISIBLE);
        final TranslateAnimation anim1 = new TranslateAnimation(nWidth*-1, 0, 0, 0);
        anim1.setDuration(800);
        anim1.setRepeatCount(0);
        objEmpty.setAnimation(anim1);
        anim1.startNow();
    }
	
    /**
     * Unlike the grid slides, the end listener also commits the new current channel.
     */
    private void StartSingleChMoveAnimation(int Direction)
    {
    	SetEmptyImageSingleCh();
    	
    	int nWidth = ivMyLiveView.getWidth();
    	if (Direction == 25)
    		nWidth *= -1;
    	
    	final TranslateAnimation anim = new TranslateAnimation(0, nWidth, 0, 0);
        anim.setDuration(800);
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				cb.toSetPassAll(false);

				// The channel becomes current only after the slide finishes, so the title and
				// loading image refer to the new channel.
				cb.setCurrentCH(cb.getNewCurrentCH());
				
			    showChTitle();
			    IsAnimating = false;
			    SetLoadingImageSingleCh();
			    ivMyLiveViewEmpty.setVisibility(View.GONE);
			    if(HW_DECODE)
					PutSurfaceView(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
        ivMyLiveView.setAnimation(anim);
        anim.startNow();
        
        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
        final TranslateAnimation anim1 = new TranslateAnimation(nWidth*-1, 0, 0, 0);
        anim1.setDuration(800);
        anim1.setRepeatCount(0);
        ivMyLiveViewEmpty.setAnimation(anim1);
        anim1.startNow();
    }
    
    /**
     * No animation starts, and IsAnimating is left unchanged, when there is no callback, the
     * current channel is past the channel count, or there is at most one channel.
     */
    private void SingleChAnimation(int Direction)
    {
		if(cb == null)
	    	return;
		if(cb.getCurrentCH() > o.VideoChNum)
	    	return;
		if(o.VideoChNum <= 1)
	    	return;
		IsAnimating = true;
		
		if(LIVE_RECORD_SUPPORT == true && CareLiveRecord == true)
		{
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		}

		LOG(TypeDefine.LL.V, "SingleChAnimation CurrentCH = "+cb.getCurrentCH());
		if(HW_DECODE)
		{
			int nCurrentCH;
			// When not independent, every channel shares slot 1.
			if(o.IsIndep)
				nCurrentCH = cb.getCurrentCH();
			else
				nCurrentCH = 1;
			// Slots are indexed by 1-based channel in 0-based arrays. The length check keeps
			// nCurrentCH-1 in range, and a cached snapshot is used only when the slot is enabled
			// and non-null.
			if(HW_DECODE_ANIM 
					&& nCurrentCH<=HwDecodeSlotEn.length && HwDecodeSlotEn[nCurrentCH-1]==1 
					&& bmpHwDecodeSlotTmp[nCurrentCH-1]!=null)
				ivMyLiveView.setImageBitmap(bmpHwDecodeSlotTmp[nCurrentCH-1]);
			// The snapshot goes into the ImageView before the surfaces are hidden, so the slide
			// moves a still image rather than an empty view.
			HideAllSurfaceView();
		}
		
    	int nDstCH;
    	if (Direction == 25)
    	{
    		nDstCH = cb.getCurrentCH()+1;
    	}
    	else
    	{
    		nDstCH = cb.getCurrentCH()-1;
    	}
    	cb.setNewCurrentCH(nDstCH);
    	
    	// wrap around the channel range
    	if( nDstCH > o.VideoChNum)
    		nDstCH = 1;
    	if( nDstCH < 1 )
    		nDstCH = o.VideoChNum;
    	
		// Pass-all stays on from here until the slide's end listener turns it off.
		cb.toSetPassAll(true);
		cb.clickSetDVRCH(nDstCH);
		
    	LOG(TypeDefine.LL.I, "Go "+(Direction==25?"right":"left")+"!!! to channel-" + nDstCH);
    	
        StartSingleChMoveAnimation(Direction);
    }
    
	/**
	 * Returns null instead of throwing when the ImageView has no drawable or its drawable is not a
	 * BitmapDrawable.
	 */
	private Bitmap getIVBitmap(ImageView ivSource)
	{
		try {
			// 要加try-catch
			Bitmap b = ((BitmapDrawable) ivSource.getDrawable()).getBitmap();
	    	
	    	return b;
		} catch(Exception e) {
			return null;
		}
	}
    
    /**
     * chNum and newChNum are 1-based. newChNum is not range-checked, so it must lie within the
     * slot arrays.
     */
    private void showSingleChChangeAnimation(final int chNum, final int newChNum) {
		Bitmap b = null;
		if(HW_DECODE)
    	{
			try
			{
				int Ch = chNum;
				// A channel beyond the count falls back to channel 1 for the outgoing image.
				if(Ch > o.VideoChNum)
					Ch = 1;
		    	if(HW_DECODE && HW_DECODE_ANIM)
		    	{
		    		if(HwDecodeSlotEn[Ch-1]==1 
		    				&& bmpHwDecodeSlotTmp[Ch-1]!=null)
		    			b = bmpHwDecodeSlotTmp[Ch-1];
		    		else
		    			b = cb.getBitmapNVR(Ch-1);
		    	}
		    	else
		    		b = cb.getBitmapNVR(Ch-1);
		        if( b!=null )
		        	ivMyLiveView.setImageBitmap(b);
		        // The surfaces are hidden 50 ms after the bitmap is set, and failures are ignored
		        // so the flip still runs.
		        Handler mHandlerHideHw = new Handler();
			    mHandlerHideHw.postDelayed(new Runnable()
			    {
					@Override
					public void run() {
						try
						{
							HideAllSurfaceView();
						}
						catch(Exception e)
						{}
					}
			    }, 50);
			}
			catch(Exception e)
			{//不需理會
			}
    	}
		
		Animation flipin = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_in);
		flipin.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				Bitmap bmTemp;
				
				if(HW_DECODE)
				{
					if(HW_DECODE_ANIM 
							&& HwDecodeSlotEn[newChNum-1]==1 
							&& bmpHwDecodeSlotTmp[newChNum-1]!=null)
						bmTemp = bmpHwDecodeSlotTmp[newChNum-1];
					else
						bmTemp = cb.getBitmapNVR(newChNum-1);
				}
				else
					bmTemp = cb.getBitmapNVR(newChNum-1);
				// IsAnimating is cleared here, before the flip-out runs. The surfaces return only
				// when the flip-out ends.
				IsAnimating = false;

				bSingleChProgress = true;
				
				// With no frame for the new channel, the loading image is shown instead.
				if (bmTemp == null)
				    SetLoadingImageSingleCh();
				else
				{
					ivMyLiveView.setImageBitmap(bmTemp);
					ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				showSingleChChangeAnimationOut();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		ivMyLiveView.startAnimation(flipin);
	}

	private void showSingleChChangeAnimationOut() {
		Animation flipout = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_out);
		flipout.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				// Surfaces are restored only after the flip-out, so they do not cover the
				// animating ImageView.
				if(HW_DECODE)
					PutSurfaceView(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		ivMyLiveView.startAnimation(flipout);
	}
    
  	/**
  	 * Expands one 2-cut cell into the single-channel view using a temporary overlay ImageView. Any
  	 * nCh other than 2 uses the channel-1 animation.
  	 */
  	private void StartNvr2CutToSingleAnimation(int nCh)
  	{

    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	try
    	{
    		int nAnim = (bPortrait ? R.anim.mo_2cut_ch1_exp:R.anim.mo_2cut_ch1_exp_h);
    		switch(nCh)
			{
	    		case 1:
	    			nAnim = (bPortrait ? R.anim.mo_2cut_ch1_exp:R.anim.mo_2cut_ch1_exp_h); break;
	    		case 2:
	    			nAnim = (bPortrait ? R.anim.mo_2cut_ch2_exp:R.anim.mo_2cut_ch2_exp_h); break;
    		}
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					// Both orientation variants are hidden, because only one of them was visible.
					llLiveNvr2CutPort.setVisibility(View.GONE);
					llLiveNvr2CutLand.setVisibility(View.GONE);
					

					// IsAnimating is cleared last, after the surfaces are back.
					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
    
  	/**
  	 * Any nCh outside 1 to 4 falls back to the channel-1 animation.
  	 */
  	private void StartNvr4CutToSingleAnimation(int nCh)
  	{
    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	
    	int nAnim = R.anim.mo_ch1_exp;
				
    	switch(nCh)
		{
    		case 1:	nAnim = R.anim.mo_ch1_exp; break;
    		case 2:	nAnim = R.anim.mo_ch2_exp; break;
    		case 3:	nAnim = R.anim.mo_ch3_exp; break;
    		case 4:	nAnim = R.anim.mo_ch4_exp; break;
		}
    	try
    	{
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr4Cut.setVisibility(View.GONE);

					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
  	
  	/**
  	 * Any nCh outside 1 to 6 falls back to the channel-1 animation for the current orientation.
  	 */
  	private void StartNvr6CutToSingleAnimation(int nCh)
  	{

    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	try
    	{

    		int nAnim = (bPortrait ? R.anim.mo_6cut_ch1_exp:R.anim.mo_6cut_ch1_exp_h);
    		switch(nCh)
			{
	    		case 1:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch1_exp : R.anim.mo_6cut_ch1_exp_h); break;
	    		case 2:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch2_exp : R.anim.mo_6cut_ch2_exp_h); break;
	    		case 3:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch3_exp : R.anim.mo_6cut_ch3_exp_h); break;
	    		case 4:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch4_exp : R.anim.mo_6cut_ch4_exp_h); break;
	    		case 5:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch5_exp : R.anim.mo_6cut_ch5_exp_h); break;
    		 	case 6:
    		 		nAnim = (bPortrait? R.anim.mo_6cut_ch6_exp : R.anim.mo_6cut_ch6_exp_h); break;
			}
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr6CutPort.setVisibility(View.GONE);
					llLiveNvr6CutLand.setVisibility(View.GONE);
					

					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
	
  	/**
  	 * Any nCh outside 1 to 9 falls back to the channel-1 animation.
  	 */
  	private void StartNvr9CutToSingleAnimation(int nCh)
  	{
    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	
    	int nAnim = R.anim.mo_9cut_ch1_exp;
				
    	switch(nCh)
		{
    		case 1:	nAnim = R.anim.mo_9cut_ch1_exp; break;
    		case 2:	nAnim = R.anim.mo_9cut_ch2_exp; break;
    		case 3:	nAnim = R.anim.mo_9cut_ch3_exp; break;
    		case 4:	nAnim = R.anim.mo_9cut_ch4_exp; break;
    		case 5:	nAnim = R.anim.mo_9cut_ch5_exp; break;
    		case 6:	nAnim = R.anim.mo_9cut_ch6_exp; break;
    		case 7:	nAnim = R.anim.mo_9cut_ch7_exp; break;
    		case 8:	nAnim = R.anim.mo_9cut_ch8_exp; break;
    		case 9:	nAnim = R.anim.mo_9cut_ch9_exp; break;
		}
    	try
    	{
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr9Cut.setVisibility(View.GONE);
					
					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
  	
  	/**
  	 * Any nCh outside 1 to 12 falls back to the channel-1 animation for the current orientation.
  	 */
  	private void StartNvr12CutToSingleAnimation(int nCh)
  	{
    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;

    	try
    	{
    		int nAnim = bPortrait ? R.anim.mo_12cut_ch1_exp:R.anim.mo_12cut_ch1_exp_h;
			switch(nCh)
			{
	    		case 1: nAnim = bPortrait ? R.anim.mo_12cut_ch1_exp:R.anim.mo_12cut_ch1_exp_h; break;
	    		case 2: nAnim = bPortrait ? R.anim.mo_12cut_ch2_exp:R.anim.mo_12cut_ch2_exp_h; break;
	    		case 3: nAnim = bPortrait ? R.anim.mo_12cut_ch3_exp:R.anim.mo_12cut_ch3_exp_h; break;
	    		case 4: nAnim = bPortrait ? R.anim.mo_12cut_ch4_exp:R.anim.mo_12cut_ch4_exp_h; break;
	    		case 5: nAnim = bPortrait ? R.anim.mo_12cut_ch5_exp:R.anim.mo_12cut_ch5_exp_h; break;
	    		case 6: nAnim = bPortrait ? R.anim.mo_12cut_ch6_exp:R.anim.mo_12cut_ch6_exp_h; break;
	    		case 7: nAnim = bPortrait ? R.anim.mo_12cut_ch7_exp:R.anim.mo_12cut_ch7_exp_h; break;
	    		case 8: nAnim = bPortrait ? R.anim.mo_12cut_ch8_exp:R.anim.mo_12cut_ch8_exp_h; break;
	    		case 9: nAnim = bPortrait ? R.anim.mo_12cut_ch9_exp:R.anim.mo_12cut_ch9_exp_h; break;
	    		case 10:nAnim = bPortrait ? R.anim.mo_12cut_ch10_exp:R.anim.mo_12cut_ch10_exp_h; break;
	    		case 11:nAnim = bPortrait ? R.anim.mo_12cut_ch11_exp:R.anim.mo_12cut_ch11_exp_h; break;
	    		case 12:nAnim = bPortrait ? R.anim.mo_12cut_ch12_exp:R.anim.mo_12cut_ch12_exp_h; break;
			}
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr12CutPort.setVisibility(View.GONE);
					llLiveNvr12CutLand.setVisibility(View.GONE);

					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}


/**
 * Activity that animates live video between a single channel view and NVR multi-cut grids, and
 * fills grid cells with a cached frame or a loading spinner.
 */


	public void goNvrSingleToMultiCutAnimation(int ToCutMode)
	{
		ivMyLiveView.setVisibility(View.GONE);
		// Unknown mode values still hide the single view and reset FullSequenceCh, but start no
		// animation.
		checkPanels(0);
		FullSequenceCh = 0;
		switch(ToCutMode){
		case 8017:
			StartNvrSingleTo4CutAnimation();
			return;
		case 8019:
			StartNvrSingleTo16CutAnimation();
			return;
		case 8020:
			StartNvrSingleTo6CutAnimation();
			return;
		case 8018:
			StartNvrSingleTo9CutAnimation();
			return;    
		case 8021:
			StartNvrSingleTo12CutAnimation();
			return;   
		case 8023:
			StartNvrSingleTo2CutAnimation();
			return;   

		}
	}


	/**
	 * ch is 1-based. The flags are set before the animation starts, and onAnimationEnd clears
	 * IsAnimating.
	 */
	private void StartNvr16CutToSingleAnimation(int ch)
	{
		ivMyLiveViewAnim.setVisibility(View.VISIBLE);
		bSingleChProgress = true;
		IsAnimating = true;
		// Channels outside 1..16 fall back to the ch1 expand animation.
		int res = R.anim.mo_16cut_ch1_exp;
		switch(ch) {
		case 1:  res = R.anim.mo_16cut_ch1_exp;  break;
		case 2:  res = R.anim.mo_16cut_ch2_exp;  break;
		case 3:  res = R.anim.mo_16cut_ch3_exp;  break;
		case 4:  res = R.anim.mo_16cut_ch4_exp;  break;
		case 5:  res = R.anim.mo_16cut_ch5_exp;  break;
		case 6:  res = R.anim.mo_16cut_ch6_exp;  break;
		case 7:  res = R.anim.mo_16cut_ch7_exp;  break;
		case 8:  res = R.anim.mo_16cut_ch8_exp;  break;
		case 9:  res = R.anim.mo_16cut_ch9_exp;  break;
		case 10:   res = R.anim.mo_16cut_ch10_exp;  break;
		case 11:   res = R.anim.mo_16cut_ch11_exp;  break;
		case 12:   res = R.anim.mo_16cut_ch12_exp;  break;
		case 13:   res = R.anim.mo_16cut_ch13_exp;  break;
		case 14:   res = R.anim.mo_16cut_ch14_exp;  break;
		case 15:   res = R.anim.mo_16cut_ch15_exp;  break;
		case 16:   res = R.anim.mo_16cut_ch16_exp;  break;
		default :break;
		}
		try {
			Animation animation = AnimationUtils.loadAnimation(this, res);
			animation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) { 
					// The 16-cut grid is hidden only when the expand animation ends, so it stays
					// under the animated view while it plays. IsAnimating is cleared only here.
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE);
					llLiveNvr16Cut.setVisibility(View.GONE);   
					if (HW_DECODE){
						// The surface view is put back only under hardware decoding.
						PutSurfaceView(true);   
					}        
					IsAnimating = false;      
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});
			ivMyLiveViewAnim.startAnimation(animation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void StartNvrSingleTo2CutAnimation()
	{
		int res = bPortrait?  R.anim.mo_2cut_ch1_close:  R.anim.mo_2cut_ch1_close_h ;


		LinearLayout ivCur = null;

		if (bPortrait){
			ivCur = llLiveNvr2CutPort;
		} else{
			ivCur= llLiveNvr2CutLand;
		}
		// Only the container for the current orientation is made visible; the other one is left as
		// it was.
		ivCur.setVisibility(View.VISIBLE);

		try {
			int ch = 0;

			// Only positions 0 and 1 are matched; any other channel keeps the ch1 close animation.
			ch = (cb.getNewCurrentCH()-1);

			switch(ch){
			case  0: res = bPortrait?  R.anim.mo_2cut_ch1_close:  R.anim.mo_2cut_ch1_close_h ; break;
			case  1: res = bPortrait?  R.anim.mo_2cut_ch2_close:  R.anim.mo_2cut_ch2_close_h ; break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void StartNvrSingleTo4CutAnimation()
	{
		llLiveNvr4Cut.setVisibility(View.VISIBLE);
		int res = R.anim.hd_ch1_close;
		try{
			// The modulo gives the cell on the current 4-cut page. For example, channel 7 gives
			// (7-1)%4 = 2, the third cell. The last page can overlap the one before it: with 6
			// channels, panel 42 shows channels 3 to 6, so channel 3 maps to 0 and channel 6 maps
			// to 3. With 9 channels, panel 43 starts at channel 6.
			int ch = (cb.getNewCurrentCH()-1)%4;
			if(o.VideoChNum==6 && cb.getNvrCutPanel()==42){
				ch = cb.getNewCurrentCH() - 3;
			}else if(o.VideoChNum==9 && cb.getNvrCutPanel()==43){
				ch = cb.getNewCurrentCH() - 6;
			}
			switch(ch){
			case  0: res =  R.anim.hd_ch1_close;  break;
			case  1: res =  R.anim.hd_ch2_close;  break;
			case  2: res =  R.anim.hd_ch3_close;  break;
			case  3: res =  R.anim.hd_ch4_close;  break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void StartNvrSingleTo6CutAnimation()
	{
		LinearLayout ivCur = null;
		if (bPortrait){
			ivCur = llLiveNvr6CutPort;
		} else{
			ivCur= llLiveNvr6CutLand;
		}
		ivCur.setVisibility(View.VISIBLE);
		int res = bPortrait?  R.anim.mo_6cut_ch1_close : R.anim.mo_6cut_ch1_close_h;
		int ch = 0;

		try {
			ch = (cb.getNewCurrentCH()-1)%6;

			// on the last 6-cut panel the channel position counts from the first channel shown there
			int nvrCutPanel = cb.getNvrCutPanel();
			// Exactly 12 channels matches neither case and keeps the modulo position. With 8
			// channels on panel 62 the page starts at channel 3 (8-6+1), so channel 8 maps to 5.
			// With 16 channels on panel 63 it starts at channel 11.
			if((o.VideoChNum<12 && nvrCutPanel==62) ||
					(o.VideoChNum > 12 && nvrCutPanel==63))
				ch = cb.getNewCurrentCH()-(o.VideoChNum-6+1);

			switch(ch){
			case  0: res = bPortrait?  R.anim.mo_6cut_ch1_close : R.anim.mo_6cut_ch1_close_h ; break;
			case  1: res = bPortrait?  R.anim.mo_6cut_ch2_close : R.anim.mo_6cut_ch2_close_h ; break;
			case  2: res = bPortrait?  R.anim.mo_6cut_ch3_close : R.anim.mo_6cut_ch3_close_h ; break;
			case  3: res = bPortrait?  R.anim.mo_6cut_ch4_close : R.anim.mo_6cut_ch4_close_h ; break;
			case  4: res = bPortrait?  R.anim.mo_6cut_ch5_close : R.anim.mo_6cut_ch5_close_h ; break;
			case  5: res = bPortrait?  R.anim.mo_6cut_ch6_close : R.anim.mo_6cut_ch6_close_h ; break;
			}
			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void StartNvrSingleTo9CutAnimation()
	{
		llLiveNvr9Cut.setVisibility(View.VISIBLE);
		int res = R.anim.mo_9cut_ch1_close;
		try {
			// There is no modulo here, so on a first page any channel above 9 matches no case and
			// keeps the ch1 animation. On panel 92 with 12 channels the page shows channels 4 to
			// 12. With 16 channels it shows channels 8 to 16.
			int ch = (cb.getNewCurrentCH()-1);
			if(o.VideoChNum==12 && cb.getNvrCutPanel()==92){
				ch = cb.getNewCurrentCH() - 4;
			}else if(o.VideoChNum==16 && cb.getNvrCutPanel()==92){
				ch = cb.getNewCurrentCH() - 8;
			}

			switch(ch){
			case  0: res =  R.anim.mo_9cut_ch1_close;  break;
			case  1: res =  R.anim.mo_9cut_ch2_close;  break;
			case  2: res =  R.anim.mo_9cut_ch3_close;  break;
			case  3: res =  R.anim.mo_9cut_ch4_close;  break;
			case  4: res =  R.anim.mo_9cut_ch5_close;  break;
			case  5: res =  R.anim.mo_9cut_ch6_close;  break;
			case  6: res =  R.anim.mo_9cut_ch7_close;  break;
			case  7: res =  R.anim.mo_9cut_ch8_close;  break;
			case  8: res =  R.anim.mo_9cut_ch9_close;  break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace(); }
	}


	private void StartNvrSingleTo12CutAnimation()
	{
		LinearLayout ivCur = null;
		if (bPortrait)
			ivCur = llLiveNvr12CutPort;
		else
			ivCur= llLiveNvr12CutLand;

		ivCur.setVisibility(View.VISIBLE);

		try {

			// The modulo gives the position on the current 12-cut page, e.g. channel 14 maps to 1,
			// the ch2 animation.
			int ch = (cb.getNewCurrentCH()-1)%12;

			int res = bPortrait?  R.anim.mo_12cut_ch1_close:  R.anim.mo_12cut_ch1_close_h ;

			switch(ch){
			case  0: res = bPortrait?  R.anim.mo_12cut_ch1_close:  R.anim.mo_12cut_ch1_close_h ; break;
			case  1: res = bPortrait?  R.anim.mo_12cut_ch2_close:  R.anim.mo_12cut_ch2_close_h ; break;
			case  2: res = bPortrait?  R.anim.mo_12cut_ch3_close:  R.anim.mo_12cut_ch3_close_h ; break;
			case  3: res = bPortrait?  R.anim.mo_12cut_ch4_close:  R.anim.mo_12cut_ch4_close_h ; break;
			case  4: res = bPortrait?  R.anim.mo_12cut_ch5_close:  R.anim.mo_12cut_ch5_close_h ; break;
			case  5: res = bPortrait?  R.anim.mo_12cut_ch6_close:  R.anim.mo_12cut_ch6_close_h ; break;
			case  6: res = bPortrait?  R.anim.mo_12cut_ch7_close:  R.anim.mo_12cut_ch7_close_h ; break;
			case  7: res = bPortrait?  R.anim.mo_12cut_ch8_close:  R.anim.mo_12cut_ch8_close_h ; break;
			case  8: res = bPortrait?  R.anim.mo_12cut_ch9_close:  R.anim.mo_12cut_ch9_close_h ; break;
			case  9: res = bPortrait?  R.anim.mo_12cut_ch10_close:  R.anim.mo_12cut_ch10_close_h ; break;
			case  10: res = bPortrait?  R.anim.mo_12cut_ch11_close:  R.anim.mo_12cut_ch11_close_h ; break;
			case  11: res = bPortrait?  R.anim.mo_12cut_ch12_close:  R.anim.mo_12cut_ch12_close_h ; break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void StartNvrSingleTo16CutAnimation()
	{
		llLiveNvr16Cut.setVisibility(View.VISIBLE);

		try {
			int ch = (cb.getNewCurrentCH()-1)%16;
			
			// With 36 channels, panel 163 starts at channel 21, so channel 21 maps to position 0
			// and channel 36 maps to 15.
			if((o.VideoChNum == 36)&&(cb.getNvrCutPanel()== 163)){   
				ch = cb.getNewCurrentCH()-21;
			}

			// the 4x4 grid position picks the quadrant the single view shrinks into
			int res = R.anim.hd_ch1_close;
			switch(ch){
			case 2:
			case 3:
			case 6:
			case 7:	res = R.anim.hd_ch2_close; break;
			case 8:
			case 9:
			case 12:
			case 13:res = R.anim.hd_ch3_close; break;
			case 10:
			case 11:
			case 14:
			case 15:res = R.anim.hd_ch4_close; break;
			default: break;
			}
			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

	private void showImageViewLoading(ImageView iv) {
		if(iv != null){
			iv.setScaleType(ImageView.ScaleType.CENTER);
			// progress_rounds must be an animation-list drawable, or the cast below throws
			// ClassCastException. A null view is skipped without error.
			iv.setImageResource(R.anim.progress_rounds);
			AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
			ad.start();
		}
	}
	private void showImageViewLoading(ImageView iv, int ivRecId) {
		showImageViewLoading(iv);
		// The record indicator is hidden only when live recording is both supported and cared
		// about. Lookup failures are printed and ignored.
		if(LIVE_RECORD_SUPPORT && CareLiveRecord){
			try{
				ImageView ivRec = (ImageView) findViewById(ivRecId);
				ivRec.setVisibility(View.GONE);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void SetLoadingImageSingleCh() {
		if(o.IsIndep){
			int ch_start = cb.getNewCurrentCH() - 1;
			int sub_ch = ch_start;
			// In independent mode a successful draw of the current channel skips the spinner and
			// leaves bSingleChProgress unchanged.
			if(DrawBitmapNvrCh(ivMyLiveView, ch_start, sub_ch, 0))
				return;
		}
		bSingleChProgress = true;
		showImageViewLoading(ivMyLiveView);
	}

	private void SetLoadingImageNvr2Cut() {
		for (int ch = 0; ch < 2; ch++){
			// Always true while MAX_CH stays at 36, because no loop here goes past 9 cells. It
			// matters only if the public static MAX_CH is lowered below a grid's cell count.
			if(ch<MAX_CH){
				ImageView ivPort = null, ivLand = null;
				int ivRecPort = 0, ivRecLand = 0;
				switch(ch){
				case 0:
					ivPort= ivNvr2CutPortCh1;
					ivLand= ivNvr2CutLandCh1;
					ivRecPort = R.id.ivNvr2CutPortCh1Rec;
					ivRecLand = R.id.ivNvr2CutLandCh1Rec;
					break;
				case 1:
					ivPort= ivNvr2CutPortCh2;
					ivLand= ivNvr2CutLandCh2;
					ivRecPort = R.id.ivNvr2CutPortCh2Rec;
					ivRecLand = R.id.ivNvr2CutLandCh2Rec;
					break;
				}
				// getSubChByChNo is 1-based; the draw call takes a 0-based sub channel.
				int sub_ch = getSubChByChNo(ch+1) - 1;
				// && short-circuits, so if the portrait draw fails the landscape view is not
				// drawn. Both orientations then get the spinner. A cell counts as drawn only when
				// both succeed.
				if(DrawBitmapNvrCh(ivPort, ch, sub_ch, ivRecPort)
						&& DrawBitmapNvrCh(ivLand, ch, sub_ch, ivRecLand))
					continue;
				// Marks the cell as still waiting for video; it is set only when drawing failed.
				bNvrCutProgress[ch] = true;
				showImageViewLoading(ivPort, ivRecPort);
				showImageViewLoading(ivLand, ivRecLand);
			}
		}
	}
	private void SetLoadingImageNvr4Cut() {
		ImageView iv =null;
		for (int ch = 0; ch < 4 ; ch++){
			if(ch<MAX_CH){
				int ivRec = 0;
				switch(ch){
				case 0:
					iv= ivNvr4CutCh1;
					ivRec = R.id.ivNvr4CutCh1Rec;
					break;
				case 1:
					iv= ivNvr4CutCh2;
					ivRec = R.id.ivNvr4CutCh2Rec;
					break;
				case 2:
					iv= ivNvr4CutCh3;
					ivRec = R.id.ivNvr4CutCh3Rec;
					break;
				case 3:
					iv= ivNvr4CutCh4;
					ivRec = R.id.ivNvr4CutCh4Rec;
					break;
				}
				int sub_ch = getSubChByChNo(ch+1) - 1;
				if(DrawBitmapNvrCh(iv, ch, sub_ch, ivRec))
					continue;
				bNvrCutProgress[ch] = true;
				showImageViewLoading(iv, ivRec);
			}
		}
	}
	private void SetLoadingImageNvr6Cut() {
		for (int ch = 0; ch < 6 ; ch++){
			if(ch<MAX_CH){
				ImageView ivPort = null, ivLand = null;
				int ivRecPort = 0, ivRecLand = 0;
				switch(ch){
				case 0:
					ivPort= ivNvr6CutPortCh1;
					ivLand= ivNvr6CutLandCh1;
					ivRecPort= R.id.ivNvr6CutPortCh1Rec;
					ivRecLand= R.id.ivNvr6CutLandCh1Rec;
					break;
				case 1:
					ivPort= ivNvr6CutPortCh2;
					ivLand= ivNvr6CutLandCh2;
					ivRecPort= R.id.ivNvr6CutPortCh2Rec;
					ivRecLand= R.id.ivNvr6CutLandCh2Rec;
					break;
				case 2:
					ivPort= ivNvr6CutPortCh3;
					ivLand= ivNvr6CutLandCh3;
					ivRecPort= R.id.ivNvr6CutPortCh3Rec;
					ivRecLand= R.id.ivNvr6CutLandCh3Rec;
					break;
				case 3:
					ivPort= ivNvr6CutPortCh4;
					ivLand= ivNvr6CutLandCh4;
					ivRecPort= R.id.ivNvr6CutPortCh4Rec;
					ivRecLand= R.id.ivNvr6CutLandCh4Rec;
					break;
				case 4:
					ivPort= ivNvr6CutPortCh5;
					ivLand= ivNvr6CutLandCh5;
					ivRecPort= R.id.ivNvr6CutPortCh5Rec;
					ivRecLand= R.id.ivNvr6CutLandCh5Rec;
					break;
				case 5:
					ivPort= ivNvr6CutPortCh6;
					ivLand= ivNvr6CutLandCh6;
					ivRecPort= R.id.ivNvr6CutPortCh6Rec;
					ivRecLand= R.id.ivNvr6CutLandCh6Rec;
					break;
				}
				int sub_ch = getSubChByChNo(ch+1) - 1;
				if(DrawBitmapNvrCh(ivPort, ch, sub_ch, ivRecPort)
						&& DrawBitmapNvrCh(ivLand, ch, sub_ch, ivRecLand))
					continue;
				bNvrCutProgress[ch] = true;
				showImageViewLoading(ivPort, ivRecPort);
				showImageViewLoading(ivLand, ivRecLand);
			}
		}
	}
	private void SetLoadingImageNvr9Cut() {
		for (int ch = 0; ch < 9; ch++){
			if(ch<MAX_CH){
				ImageView iv =null;
				int ivRec = 0;
				switch(ch){
				case 0:
					iv= ivNvr9CutCh1;
					ivRec= R.id.ivNvr9CutCh1Rec;
					break;
				case 1:
					iv= ivNvr9CutCh2;
					ivRec= R.id.ivNvr9CutCh2Rec;
					break;
				case 2:
					iv= ivNvr9CutCh3;
					ivRec= R.id.ivNvr9CutCh3Rec;
					break;
				case 3:
					iv= ivNvr9CutCh4;
					ivRec= R.id.ivNvr9CutCh4Rec;
					break;
				case 4:
					iv= ivNvr9CutCh5;
					ivRec= R.id.ivNvr9CutCh5Rec;
					break;
				case 5:
					iv= ivNvr9CutCh6;
					ivRec= R.id.ivNvr9CutCh6Rec;
					break;
				case 6:
					iv= ivNvr9CutCh7;
					ivRec= R.id.ivNvr9CutCh7Rec;
					break;
				case 7:
					iv= ivNvr9CutCh8;
					ivRec= R.id.ivNvr9CutCh8Rec;
					break;
				case 8:
					iv= ivNvr9CutCh9;
					ivRec= R.id.ivNvr9CutCh9Rec;
					break;
				}
				int sub_ch = getSubChByChNo(ch+1) - 1;
				if(DrawBitmapNvrCh(iv, ch, sub_ch, ivRec))
					continue;
				bNvrCutProgress[ch] = true;
				showImageViewLoading(iv, ivRec);
			}
		}
	}

	/**
	 * Redraws every slot of the 12-split grid in both orientations and falls back to the loading
	 * icon for any slot that has no frame yet.
	 */
	private void SetLoadingImageNvr12Cut()
	{
		//重新讀圖片
		for( int i=0; i < Math.min( 12, MAX_CH );i++ )
		{
			// These defaults are what reach DrawBitmapNvrCh and showImageViewLoading for any index
			// the switch does not cover.
			ImageView ivPort=null;
			int iPortRecID=0;
			ImageView ivLand=null;
			int iLandRecID=0;
			switch(i)
			{
				case 0:
					ivPort=ivNvr12CutPortCh1;	iPortRecID=R.id.ivNvr12CutPortCh1Rec;
					ivLand=ivNvr12CutLandCh1;	iLandRecID=R.id.ivNvr12CutLandCh1Rec;
					break;
				case 1:
					ivPort=ivNvr12CutPortCh2;	iPortRecID=R.id.ivNvr12CutPortCh2Rec;
					ivLand=ivNvr12CutLandCh2;	iLandRecID=R.id.ivNvr12CutLandCh2Rec;
					break;
				case 2:
					ivPort=ivNvr12CutPortCh3;	iPortRecID=R.id.ivNvr12CutPortCh3Rec;
					ivLand=ivNvr12CutLandCh3;	iLandRecID=R.id.ivNvr12CutLandCh3Rec;
					break;
				case 3:
					ivPort=ivNvr12CutPortCh4;	iPortRecID=R.id.ivNvr12CutPortCh4Rec;
					ivLand=ivNvr12CutLandCh4;	iLandRecID=R.id.ivNvr12CutLandCh4Rec;
					break;
				case 4:
					ivPort=ivNvr12CutPortCh5;	iPortRecID=R.id.ivNvr12CutPortCh5Rec;
					ivLand=ivNvr12CutLandCh5;	iLandRecID=R.id.ivNvr12CutLandCh5Rec;
					break;
				case 5:
					ivPort=ivNvr12CutPortCh6;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh6;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 6:
					ivPort=ivNvr12CutPortCh7;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh7;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 7:
					ivPort=ivNvr12CutPortCh8;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh8;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 8:
					ivPort=ivNvr12CutPortCh9;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh9;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 9:
					ivPort=ivNvr12CutPortCh10;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh10;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 10:
					ivPort=ivNvr12CutPortCh11;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh11;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 11:
					ivPort=ivNvr12CutPortCh12;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh12;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
			}

			// getSubChByChNo gets the 1-based channel number i+1, and 1 is subtracted from its
			// result to get the index passed on, so a returned 1 becomes sub-channel 0.
			int iSubCH = getSubChByChNo(i+1) - 1;
			// The || short-circuits, so if the portrait draw fails the landscape draw is not
			// tried. A failure on either side puts the loading icon on both views, even over a
			// portrait frame that was just drawn.
			if(!DrawBitmapNvrCh(ivPort, i, iSubCH, iPortRecID) ||
					!DrawBitmapNvrCh(ivLand, i, iSubCH, iLandRecID)) {
				//顯示Loading Icon
				bNvrCutProgress[i]=true;
				showImageViewLoading(ivPort, iPortRecID);
				showImageViewLoading(ivLand, iLandRecID);
			}
		}
	}
	private void SetLoadingImageNvr16Cut()
	{
		//重新讀圖片
		for( int i=0; i < Math.min( 16, MAX_CH ); i++ )
		{
			ImageView iv=null;
			int iRecID=0;
			switch(i)
			{
				case 0:
					iv=ivNvr16CutCh1;	iRecID=R.id.ivNvr16CutCh1Rec;
					break;
				case 1:
					iv=ivNvr16CutCh2;	iRecID=R.id.ivNvr16CutCh2Rec;
					break;
				case 2:
					iv=ivNvr16CutCh3;	iRecID=R.id.ivNvr16CutCh3Rec;
					break;
				case 3:
					iv=ivNvr16CutCh4;	iRecID=R.id.ivNvr16CutCh4Rec;
					break;
				case 4:
					iv=ivNvr16CutCh5;	iRecID=R.id.ivNvr16CutCh5Rec;
					break;
				case 5:
					iv=ivNvr16CutCh6;	iRecID=R.id.ivNvr16CutCh6Rec;
					break;
				case 6:
					iv=ivNvr16CutCh7;	iRecID=R.id.ivNvr16CutCh7Rec;
					break;
				case 7:
					iv=ivNvr16CutCh8;	iRecID=R.id.ivNvr16CutCh8Rec;
					break;
				case 8:
					iv=ivNvr16CutCh9;	iRecID=R.id.ivNvr16CutCh9Rec;
					break;
				case 9:
					iv=ivNvr16CutCh10;	iRecID=R.id.ivNvr16CutCh10Rec;
					break;
				case 10:
					iv=ivNvr16CutCh11;	iRecID=R.id.ivNvr16CutCh11Rec;
					break;
				case 11:
					iv=ivNvr16CutCh12;	iRecID=R.id.ivNvr16CutCh12Rec;
					break;
				case 12:
					iv=ivNvr16CutCh13;	iRecID=R.id.ivNvr16CutCh13Rec;
					break;
				case 13:
					iv=ivNvr16CutCh14;	iRecID=R.id.ivNvr16CutCh14Rec;
					break;
				case 14:
					iv=ivNvr16CutCh15;	iRecID=R.id.ivNvr16CutCh15Rec;
					break;
				case 15:
					iv=ivNvr16CutCh16;	iRecID=R.id.ivNvr16CutCh16Rec;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(iv, i, iSubCH, iRecID)) {
				//顯示Loading Icon
				bNvrCutProgress[i]=true;
				showImageViewLoading(iv, iRecID);
			}
		}
	}
	/**
	 * Draws the latest frame into each of the four empty-state views. When drawing fails the view
	 * is cleared rather than given a loading icon.
	 */
	private void SetEmptyImageNvr4Cut()
	{
		for(int i=0;i<4;i++)
		{
			ImageView iv=null;
			switch(i)
			{
				case 0:
					iv=ivNvr4CutCh1Empty;
					break;
				case 1:
					iv=ivNvr4CutCh2Empty;
					break;
				case 2:
					iv=ivNvr4CutCh3Empty;
					break;
				case 3:
					iv=ivNvr4CutCh4Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			// The null check guards only the clearing step. DrawBitmapNvrCh is called even when iv
			// is null, and the empty views always pass 0 as the record icon id.
			if(!DrawBitmapNvrCh(iv, i, iSubCH, 0) && iv!=null)
				iv.setImageBitmap( null );
		}
	}
	private void SetEmptyImageNvr6Cut()
	{
		for(int i=0;i<6;i++)
		{
			ImageView ivPort=null;
			ImageView ivLand=null;
			switch(i)
			{
				case 0:
					ivPort=ivNvr6CutPortCh1Empty;
					ivLand=ivNvr6CutLandCh1Empty;
					break;
				case 1:
					ivPort=ivNvr6CutPortCh2Empty;
					ivLand=ivNvr6CutLandCh2Empty;
					break;
				case 2:
					ivPort=ivNvr6CutPortCh3Empty;
					ivLand=ivNvr6CutLandCh3Empty;
					break;
				case 3:
					ivPort=ivNvr6CutPortCh4Empty;
					ivLand=ivNvr6CutLandCh4Empty;
					break;
				case 4:
					ivPort=ivNvr6CutPortCh5Empty;
					ivLand=ivNvr6CutLandCh5Empty;
					break;
				case 5:
					ivPort=ivNvr6CutPortCh6Empty;
					ivLand=ivNvr6CutLandCh6Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			// Either orientation failing clears both views, so portrait and landscape never show
			// different frames for the same slot.
			if(!DrawBitmapNvrCh(ivPort, i, iSubCH, 0) ||
					!DrawBitmapNvrCh(ivLand, i, iSubCH, 0)) {
				if(ivPort!=null)
					ivPort.setImageBitmap( null );
				if(ivLand!=null)
					ivLand.setImageBitmap( null );
			}
		}
	}
	private void SetEmptyImageNvr9Cut()
	{
		// Unlike the other grids, this one is bounded by o.VideoChNum, so a device with 4 channels
		// fills only slots 0 to 3. With zero channels nothing is drawn, and any earlier images
		// stay in place.
		for(int i=0; i<Math.min( 9, o.VideoChNum ); i++)
		{
			ImageView iv=null;
			switch(i)
			{
				case 0:
					iv=ivNvr9CutCh1Empty;
					break;
				case 1:
					iv=ivNvr9CutCh2Empty;
					break;
				case 2:
					iv=ivNvr9CutCh3Empty;
					break;
				case 3:
					iv=ivNvr9CutCh4Empty;
					break;
				case 4:
					iv=ivNvr9CutCh5Empty;
					break;
				case 5:
					iv=ivNvr9CutCh6Empty;
					break;
				case 6:
					iv=ivNvr9CutCh7Empty;
					break;
				case 7:
					iv=ivNvr9CutCh8Empty;
					break;
				case 8:
					iv=ivNvr9CutCh9Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(iv, i, iSubCH, 0) && iv!=null)
				iv.setImageBitmap( null );
		}
	}
	private void SetEmptyImageNvr12Cut()
	{
		for(int i=0;i<12;i++)
		{
			ImageView ivPort=null;
			ImageView ivLand=null;
			switch(i)
			{
				case 0:
					ivPort=ivNvr12CutPortCh1Empty;
					ivLand=ivNvr12CutLandCh1Empty;
					break;
				case 1:
					ivPort=ivNvr12CutPortCh2Empty;
					ivLand=ivNvr12CutLandCh2Empty;
					break;
				case 2:
					ivPort=ivNvr12CutPortCh3Empty;
					ivLand=ivNvr12CutLandCh3Empty;
					break;
				case 3:
					ivPort=ivNvr12CutPortCh4Empty;
					ivLand=ivNvr12CutLandCh4Empty;
					break;
				case 4:
					ivPort=ivNvr12CutPortCh5Empty;
					ivLand=ivNvr12CutLandCh5Empty;
					break;
				case 5:
					ivPort=ivNvr12CutPortCh6Empty;
					ivLand=ivNvr12CutLandCh6Empty;
					break;
				case 6:
					ivPort=ivNvr12CutPortCh7Empty;
					ivLand=ivNvr12CutLandCh7Empty;
					break;
				case 7:
					ivPort=ivNvr12CutPortCh8Empty;
					ivLand=ivNvr12CutLandCh8Empty;
					break;
				case 8:
					ivPort=ivNvr12CutPortCh9Empty;
					ivLand=ivNvr12CutLandCh9Empty;
					break;
				case 9:
					ivPort=ivNvr12CutPortCh10Empty;
					ivLand=ivNvr12CutLandCh10Empty;
					break;
				case 10:
					ivPort=ivNvr12CutPortCh11Empty;
					ivLand=ivNvr12CutLandCh11Empty;
					break;
				case 11:
					ivPort=ivNvr12CutPortCh12Empty;
					ivLand=ivNvr12CutLandCh12Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(ivPort, i, iSubCH, 0) ||
					!DrawBitmapNvrCh(ivLand, i, iSubCH, 0)) {
				if(ivPort!=null)
					ivPort.setImageBitmap( null );
				if(ivLand!=null)
					ivLand.setImageBitmap( null );
			}
		}
	}
	private void SetEmptyImageNvr16Cut()
	{
		for(int i=0;i<16;i++)
		{
			ImageView iv=null;
			switch(i)
			{
				case 0:
					iv=ivNvr16CutCh1Empty;
					break;
				case 1:
					iv=ivNvr16CutCh2Empty;
					break;
				case 2:
					iv=ivNvr16CutCh3Empty;
					break;
				case 3:
					iv=ivNvr16CutCh4Empty;
					break;
				case 4:
					iv=ivNvr16CutCh5Empty;
					break;
				case 5:
					iv=ivNvr16CutCh6Empty;
					break;
				case 6:
					iv=ivNvr16CutCh7Empty;
					break;
				case 7:
					iv=ivNvr16CutCh8Empty;
					break;
				case 8:
					iv=ivNvr16CutCh9Empty;
					break;
				case 9:
					iv=ivNvr16CutCh10Empty;
					break;
				case 10:
					iv=ivNvr16CutCh11Empty;
					break;
				case 11:
					iv=ivNvr16CutCh12Empty;
					break;
				case 12:
					iv=ivNvr16CutCh13Empty;
					break;
				case 13:
					iv=ivNvr16CutCh14Empty;
					break;
				case 14:
					iv=ivNvr16CutCh15Empty;
					break;
				case 15:
					iv=ivNvr16CutCh16Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(iv, i, iSubCH, 0) && iv!=null)
				iv.setImageBitmap( null );
		}
	}

	private void SetEmptyImageSingleCh()
	{
		// Runs only when o.IsIndep is true. Otherwise the single-channel view is left unchanged.
		if ( o.IsIndep != false )
		{
			// getNewCurrentCH is treated as 1-based, so channel 1 maps to index 0. The same index
			// is passed as both channel and sub-channel.
			int Channel = cb.getNewCurrentCH() - 1;
			// Unlike the grid views, ivMyLiveViewEmpty is not null-checked before it is cleared.
			if(!DrawBitmapNvrCh(ivMyLiveViewEmpty, Channel, Channel, 0))
				ivMyLiveViewEmpty.setImageBitmap( null );
		}
	}

    /**
     * Draws one NVR slot into iv, where ch indexes the per-slot arrays and realch picks the
     * stream. Returns true when the slot shows a placeholder or a frame, false when iv is null, no
     * frame exists yet, or an exception is thrown.
     */
    private boolean DrawBitmapNvrCh(ImageView iv, int ch ,int realch , int LiveRecViewId) {
        if(iv == null) {
            return false;
        }
        try {
            // The cover placeholder takes precedence over every other state, including an empty
            // box slot.
            if (bVCoverNVR[ch]) {
                iv.setImageBitmap(bmCover);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                return true;
            }
            // An empty box slot with a box mode above 0 gets no live frame; mode 1 shows the add
            // icon unless channel deletion is being edited.
            if (o.IsNvrBox && bVLossNVR[ch] && iNvrBoxMode[ch] > 0) {
                if (iNvrBoxMode[ch] == 1 && !NvrDelChEdit) {
                    iv.setImageBitmap(bmNvrBoxAdd);
                } else {
                    iv.setImageBitmap(null);
                }
                iv.setScaleType(ImageView.ScaleType.CENTER);
                return true;
            }
            Bitmap bm = cb.getBitmapNVR(realch);
            if (bm != null) {
                // The first frame on a slot in mode 1 means its device was just added: the slot
                // leaves add mode and the next slot, if waiting in mode 2, becomes the new add
                // slot.
                if (o.IsNvrBox && iNvrBoxMode[ch] == 1) {
                    PelmetraLib.showToast(mContext, R.string.DevAddOk);
                    showWizardWebView(false);
                    iNvrBoxMode[ch] = 0;
                    if (ch < iNvrBoxMode.length - 1 && iNvrBoxMode[ch + 1] == 2) {
                        iNvrBoxMode[ch + 1] = 1;
                    }
                }
                iv.setImageBitmap(bm);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                if(bNvrCutProgress[ch]==true){
                    bNvrCutProgress[ch] = false;
                }

                if (LIVE_RECORD_SUPPORT) {
                    if (CareLiveRecord) {
                        if (LiveRecViewId > 0) {
                            ImageView iv_liverec = (ImageView) findViewById(LiveRecViewId);
                            iv_liverec.setVisibility(LiveRec[realch] > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                }

                return true;
            } else {
                LOG(TypeDefine.LL.W, "wow BitmapNVR[" + realch + "] is null!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Runs an image-size setup that initImageSize deferred because no bitmap was there yet.
     */
    private void checkInitImageSize() {
        if (IsSetGestureZoomBitmapFlag) {
            IsSetGestureZoomBitmapFlag = false;
            initImageSize();
        }
    }

    /**
     * Fits the whole bitmap on screen, keeping its aspect ratio; e.g. a 1920x1080 frame on a
     * 1080x1920 screen scales by min(0.5625, 1.78) = 0.5625.
     */
    public void minZoom() {
        if (m_bmp == null) return;
        float minZoom = Math.min(
                (float) dm.widthPixels / m_bmp.getWidth(),
                (float) dm.heightPixels / m_bmp.getHeight());
        matrix.postScale(minZoom, minZoom);
    }

    private void initImageSize() {
        if (m_bmp == null) {
            IsSetGestureZoomBitmapFlag = true;
            return;
        }
        if (firstInitImageSize) {
            minZoom();
            center();
            ivGestureView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        if (!IsGestureZoomFlag) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);
        // Dragging only makes sense once the image is more than 10% wider than the screen.
        return rectf.width() > ScreenWidth * 1.1f;
    }

    public boolean CanZoomImage() {
        if (m_bmp == null) return false;

        if (bSingleChProgress) return false;
        if (o.IsDVR && !o.IsIndep) {
            if (cb.getCurrentCH() <= o.VideoChNum && !o.IsDVR_OSD
                    && (bVLoss || bVCover))
                return false;
        }
        if (o.IsNvrBox) {
            try {
                int currentCH = cb.getNewCurrentCH();
                // The current channel is 1-based, hence the -1 when indexing the slot arrays. Any
                // exception here is ignored and zooming stays allowed.
                if (currentCH <= o.VideoChNum && currentCH > 0 && bVLossNVR[currentCH - 1] && iNvrBoxMode[currentCH - 1] > 0)
                    return false;
            } catch (Exception e) {
            }
        }
        return true;
    }

    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);
        // Further zoom-in is reported as maxed once the image is over four times the screen width.
        return rectf.width() > ScreenWidth * 4;
    }

    public void checkZoom(boolean doZoomAnim) {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);

        float height = rectf.height();
        float width = rectf.width();

        // with zoom animation, a width already within range needs no correction
        if (doZoomAnim && width >= ScreenWidth && width <= ScreenWidth * 5) {
            return;
        }
        float scale;
        // Landscape fit stretches each axis on its own, so the aspect ratio is not kept.
        if (!doZoomAnim && !bPortrait && LandScaleFitFlag) {//landscape
            float scale2 = ScreenWidth / width;
            float scale3 = ScreenHeight / height;
            matrix.postScale(scale2, scale3);
        } else {
            float scale2 = ScreenWidth / width;
            float scale3 = ScreenHeight / height;
            // Uniform fit; e.g. a 2000x1000 image on a 1000x600 screen gets min(0.5, 0.6) = 0.5,
            // giving 1000x500.
            scale = Math.min(scale2, scale3);
            matrix.postScale(scale, scale);
        }
        center();
        ivGestureView.setImageMatrix(matrix);
        // Any fit correction also leaves gesture-zoom mode.
        if (IsGestureZoomFlag) showGestureZoomView(false);
    }

    public void showGestureZoomView(boolean show) {
        if (cb == null) return;
        cb.WaitForIFrame();

        if (show) {
            if (HW_DECODE) {
                HideAllSurfaceView();
            }

            // Without independent channels the first slot (1-based) is used.
            int currentCH = 1;
            if(o.IsIndep){
                currentCH =  cb.getNewCurrentCH(); // 1 base
            }
            // With hardware decode the surfaces are hidden, so the slot's stored bitmap stands in
            // for the live frame when one exists.
            if (HW_DECODE && HW_DECODE_ANIM && currentCH <= HwDecodeSlotEn.length && HwDecodeSlotEn[currentCH - 1] == 1 &&  bmpHwDecodeSlotTmp[currentCH-1] != null) {
                ivGestureView.setImageBitmap(bmpHwDecodeSlotTmp[currentCH-1]);
            } else {
                ivGestureView.setImageBitmap(m_bmp);
            }

        } else {
            if (HW_DECODE && cb != null) {
                cb.GestureZoomViewHidden();
                PutSurfaceView(false);
            }
        }
        IsGestureZoomFlag = show;
        ivGestureView.setVisibility(show?View.VISIBLE:View.GONE);
        ivMyLiveView.setVisibility(show?View.GONE:View.VISIBLE);
    }

    public void setGesturePanel(boolean open) {
        try {
            if (open) {
                initImageSize();
            } else {
                if (IsGestureZoomFlag) {
                    showGestureZoomView(false);
                }
            }
            ivGestureZoom.setVisibility(open ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LOG(TypeDefine.LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }

    public void center() {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rectf);

        float height = rectf.height();
        float width = rectf.width();

        float deltaX = 0, deltaY = 0;

        // A side smaller than the screen is centered; a larger side is shifted only to close a gap
        // at an edge.
        if (height < ScreenHeight) {
            deltaY = (ScreenHeight - height) / 2 - rectf.top;
        } else if (rectf.top > 0) {
            deltaY = -rectf.top;
        } else if (rectf.bottom < ScreenHeight) {
            deltaY = ivGestureView.getHeight() - rectf.bottom;
        }

        if (width < ScreenWidth) {
            deltaX = (ScreenWidth - width) / 2 - rectf.left;
        } else if (rectf.left > 0) {
            deltaX = -rectf.left;
        } else if (rectf.right < ScreenWidth) {
            deltaX = ScreenWidth - rectf.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }


    /** 两点的距离 */
    public float spacing(MotionEvent event) {
        // Needs at least two pointers in the event, as in a pinch.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // -1 marks that no rotation has been seen yet.
        if (firstRotate == -1) {
            firstRotate = 1;
        }

        // Edit modes are closed before the layout changes orientation.
        if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
            if (LiveRecEdit) {
                LiveRecordBtnShow(false);
            }
        }
        if (NvrDelChEdit) {
            clickNvrDelCh();
        }
        // Refits the zoomed image to the new screen size, which also leaves gesture-zoom mode.
        if (IsGestureZoomFlag)
            checkZoom(false);

        screenOrientation();
    }


    //---------------------------------------------------------------------------------------------
    public void screenOrientation() {
        bPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        dm = getResources().getDisplayMetrics();
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;

        PanelWidth = ScreenWidth;
        // The cast to float avoids integer division. Without it, 1920/1080 would give 1 and the
        // aspect tests below would never pass.
        float scale = (float)ScreenWidth/ScreenHeight;
        Log.i("GGG", "screenOrientation() -> "+ScreenWidth+","+ScreenHeight+"  scale="+scale);

        // In portrait the panel is always 4:3 at full width. For example, 1080 wide gives 810
        // high.
        if(bPortrait)
            PanelHeight = (int)(PanelWidth * 0.75);
        else {              // Landscape
            // Fit mode fills the whole landscape screen and drops the 4:3 ratio.
            if(LandScaleFitFlag)
                PanelHeight = ScreenHeight;
            else {
                // Landscape keeps 4:3 by fitting to height when the screen is wider than 4:3. For
                // example, 1920x1080 gives scale 1.78, so PanelWidth becomes 1080/0.75 = 1440 and
                // PanelHeight 1080. A 4:3 or narrower screen keeps the full width.
                if (scale > 1.33)       // e.g. 16:9.  overflow height.
                    PanelWidth = (int) (ScreenHeight / 0.75);
                PanelHeight = (int) (PanelWidth * 0.75);
            }
        }

        NvrSingleChPanelWidth = PanelWidth;
        NvrSingleChPanelHeight = PanelHeight;

        // --- Set View Panels ---

        // Main 1ch live image
        setViewPanel(ivMyLiveView);
        if(o.VideoChNum > 1) {
            // Empty User Defined Panel
            setViewPanel(ivMyLiveViewEmpty);
            setViewPanel(ivMyLiveViewAnim);

            // Empty NVR 4Cut Panel
            setViewPanel(llLiveNvr4CutEmpty);

            if(o.IsIndep) {
                if(cb != null) {
                    // Cut-mode values of NewCurrentCH are larger than VideoChNum, so the live view
                    // is resized from the image size only in single-channel mode or before a
                    // channel is chosen.
                    if (cb.getNewCurrentCH() <= o.VideoChNum)     // Even before init. path this, NewCurrentCH is "0"
                        updateMyLiveView();
                }

                setViewPanel(llLiveNvr4Cut);
                setViewPanel(llLiveNvr9Cut);
                setViewPanel(llLiveNvr9CutEmpty);   // Empty NVR 9Cut Panel
                setViewPanel(llLiveNvr16Cut);
                setViewPanel(llLiveNvr16CutEmpty);  // Empty NVR 16Cut Panel

                if(bPortrait) {
                    Cut2PanelWidth = ScreenWidth;
                    // The portrait 2-cut panel is 1.5 times the screen width. For example, 1080
                    // wide gives 1620 high.
                    Cut2PanelHeight = (int) (ScreenWidth * 1.5);
                    setViewPanel(llLiveNvr2CutPort, Cut2PanelWidth, Cut2PanelHeight);

                    Cut12PanelWidth = Cut12PanelHeight = ScreenWidth;
                    setViewPanel(llLiveNvr12CutPort, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutPortEmpty, Cut12PanelWidth, Cut12PanelHeight);
                } else {
                    if(LandScaleFitFlag) {
                        Cut2PanelWidth = PanelWidth;
                        Cut2PanelHeight = PanelHeight;
                        Cut12PanelWidth = PanelWidth;
                        Cut12PanelHeight = PanelHeight;
                    } else {
                        Cut2PanelWidth = ScreenWidth;
                        // The landscape 2-cut panel is kept at 8:3 (height = 0.375 x width). For
                        // example, 1920x1080 gives scale 1.78, not over 2.66, so the panel is
                        // 1920x720.
                        if (scale > 2.66)
                            Cut2PanelWidth = (int) (ScreenHeight / 0.375);
                        Cut2PanelHeight = (int) (Cut2PanelWidth * 0.375);

                        Cut12PanelWidth = ScreenWidth;
                        // The landscape 12-cut panel is kept at 16:9. For example, 1920x1080 gives
                        // scale 1.778 > 1.77, so the width is 1080/0.5625 = 1920 and the panel is
                        // 1920x1080.
                        if (scale > 1.77)
                            Cut12PanelWidth = (int) (ScreenHeight / 0.5625);
                        Cut12PanelHeight = (int) (Cut12PanelWidth * 0.5625);
                    }

                    setViewPanel(llLiveNvr2CutLand, Cut2PanelWidth, Cut2PanelHeight);
                    setViewPanel(llLiveNvr12CutLand, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutLandEmpty, Cut12PanelWidth, Cut12PanelHeight);
                }
            } else {    // Dependent DVR
                setViewPanel(llDepDvr4Cut);
                setViewPanel(llDepDvr9Cut);
                setViewPanel(llDepDvr16Cut);
            }
        } // VideoChNum > 1

        // The 6-cut panels are sized even for single-channel devices, because their visibility is
        // set below whether or not VideoChNum > 1.
        Cut6PanelWidth = ScreenWidth;
        Cut6PanelHeight = ScreenHeight;     // Full screen height unless recalculated below.

        if(bPortrait) {
            // The portrait 6-cut height is 1.5 times the 1-ch panel height. For example, 810 gives
            // 1215.
            Cut6PanelHeight = (int) (PanelHeight * 1.5);
            // The portrait 6-cut panels are resized only while firstRotate is below 2. After the
            // one-time step below raises it to 2, later portrait passes keep their earlier size.
            if (firstRotate < 2) {
                setViewPanel(llLiveNvr6CutPort, ScreenWidth, Cut6PanelHeight);
                setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
            }
        } else {
            if(!LandScaleFitFlag) {
                // The landscape 6-cut panel is kept at 2:1. For example, 1920x1080 gives a
                // 1920x960 panel, and a screen wider than 2:1 is fitted to its height.
                if (scale > 2) {
                    Cut6PanelWidth = (int) (ScreenHeight / 0.5);
                }
                Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
            }   // With LandScaleFitFlag, 6Cut Panel is full screen.
            setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
        }

        // NVR Cut Mode images
         if(cb == null) {     // Callback not yet set.
             // Before the callback is set, the 6-cut panel is chosen only from the channel count
             // and orientation.
             llLiveNvr6CutPort.setVisibility((o.IsIndep && o.VideoChNum >= 6 && bPortrait) ? View.VISIBLE : View.GONE);
             llLiveNvr6CutLand.setVisibility((o.IsIndep && o.VideoChNum >= 6 && !bPortrait) ? View.VISIBLE : View.GONE);
         } else if(o.IsIndep) {
             // Each cut panel is shown only when getNewCurrentCH equals its own value, so at most
             // one of the 2, 4, 6 and 12 cut panels is visible. Only the one that matches the
             // current orientation is shown.
             boolean catch2CutPanel = cb.getNewCurrentCH() == 8023;
             llLiveNvr2CutPort.setVisibility((catch2CutPanel && bPortrait) ? View.VISIBLE : View.GONE);
             llLiveNvr2CutLand.setVisibility((catch2CutPanel && !bPortrait) ? View.VISIBLE : View.GONE);

             boolean catch4CutPanel = cb.getNewCurrentCH() == 8017;
             llLiveNvr4Cut.setVisibility(catch4CutPanel ? View.VISIBLE : View.GONE);

             boolean catch6CutPanel = cb.getNewCurrentCH() == 8020;
             llLiveNvr6CutPort.setVisibility((catch6CutPanel && bPortrait) ? View.VISIBLE : View.GONE);
             llLiveNvr6CutLand.setVisibility((catch6CutPanel && !bPortrait) ? View.VISIBLE : View.GONE);

             // The portrait and landscape 6-cut panels use separate ImageViews. Copying the last
             // frames across means the newly shown panel does not start blank. A view with no
             // bitmap leaves its target unchanged.
             if(catch6CutPanel) {   // Copy image for orientation
                 if(bPortrait) {
                     Bitmap bm;
                     bm = getIVBitmap(ivNvr6CutLandCh1);
                     if (bm != null) ivNvr6CutPortCh1.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh2);
                     if (bm != null) ivNvr6CutPortCh2.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh3);
                     if (bm != null) ivNvr6CutPortCh3.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh4);
                     if (bm != null) ivNvr6CutPortCh4.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh5);
                     if (bm != null) ivNvr6CutPortCh5.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh6);
                     if (bm != null) ivNvr6CutPortCh6.setImageBitmap(bm);
                 } else {
                     Bitmap bm;
                     bm = getIVBitmap(ivNvr6CutPortCh1);
                     if (bm != null) ivNvr6CutLandCh1.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh2);
                     if (bm != null) ivNvr6CutLandCh2.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh3);
                     if (bm != null) ivNvr6CutLandCh3.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh4);
                     if (bm != null) ivNvr6CutLandCh4.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh5);
                     if (bm != null) ivNvr6CutLandCh5.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh6);
                     if (bm != null) ivNvr6CutLandCh6.setImageBitmap(bm);
                 }
            }
            
            boolean catch12CutPanel = (cb.getNewCurrentCH() == 8021);
            llLiveNvr12CutPort.setVisibility((catch12CutPanel && bPortrait) ? View.VISIBLE : View.GONE);
            llLiveNvr12CutLand.setVisibility((catch12CutPanel && !bPortrait) ? View.VISIBLE : View.GONE);
             
            // This runs once, when firstRotate is 1. It flags the first six cut slots as in
            // progress and moves firstRotate to 2. Math.min bounds the loop if MAX_CH drops below
            // 6, and bNvrCutProgress must hold at least that many entries.
            if(firstRotate == 1) {
                for(int i=0; i<Math.min(6, MAX_CH); i++)
                    bNvrCutProgress[i] = true;
                firstRotate++;
            } 
        }

        checkPanels(0);

        llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);

        // For landscape mode in V-V.
        ivLeftBarExpand.setVisibility((!bPortrait && !LeftBarShowFlag) ? View.VISIBLE : View.GONE);
        llLeftBar.setVisibility((!bPortrait && LeftBarShowFlag) ? View.VISIBLE : View.GONE);

        if(bPortrait) {
            setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0);
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
            setViewMargins(tvTitleBar, 0, sc(o.IsIndep ? 44 : 120), 0, 0);
        } else {
            setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
            setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
            setViewMargins(tvTitleBar, 0, sc(6), 0, 0);
            // Entering landscape always hides the streaming info table and clears DevInfoFlag.
            if(DevInfoFlag) {    // Device Info is displayed on screen.
                tlStreamingInfo.setVisibility(View.GONE);
                DevInfoFlag = false;
            }
        }

        if(EagleEyes.IsShowAD && !bPortrait && mWebView != null) mWebView.setVisibility(View.GONE);

        // After a rotation the surface views are hidden before being placed again.
        if(HW_DECODE)
            PutSurfaceView(true);
    }

    /**
     * Sizes ivMyLiveView to the aspect of the live image. This needs cb set and a non-zero image
     * height. For example, a 1280x720 image on a 1080-wide portrait screen gives 1080x607. On a
     * 2400x1080 landscape screen it gives about 1920x1080.
     */
    public void updateMyLiveView() {
        float scale = (float)cb.getLiveImageWidthHeight()[0] / cb.getLiveImageWidthHeight()[1];

        int W = ScreenWidth, H;
        if(bPortrait)
            H = (int)(W / scale);
        else {
            if(LandScaleFitFlag)
                H = ScreenHeight;
            else {
                if(((float)ScreenWidth / ScreenHeight) > scale)    // Screen wider than image
                    W = (int)(ScreenHeight * scale);
                H = (int)(W / scale);
            }
        }

        NvrSingleChPanelWidth = W;
        NvrSingleChPanelHeight = H;
        LOG(TypeDefine.LL.V, "updateMyLiveView()  ivMyLiveView size="+W+"x"+H);
        setViewPanel(ivMyLiveView, W, H);
        setViewPanel(ivMyLiveViewEmpty, W, H);

        // A dependent DVR shows its cut panels inside the single-channel area, so they take the
        // same size.
        if(o.IsDVR && !o.IsIndep) {
            setViewPanel(llLiveNvr4CutEmpty, W, H);
            setViewPanel(llDepDvr4Cut, W, H);
            setViewPanel(llDepDvr9Cut, W, H);
            setViewPanel(llDepDvr16Cut, W, H);
        }

        // Unlike screenOrientation, this places the surface views without hiding them all first.
        if(HW_DECODE)
            PutSurfaceView(false);
    }

    //---------------------------------------------------------------------------------------------
    private void HideAllSurfaceView() {
        // Nothing to hide until the surface views exist.
        if(llSurfaceViewCh1 == null) {
            return;     // Surface views not set up.
        }
        for(int i=0; i<o.VideoChNum; i++) {
            ShowSurfaceViewBox(GetSurfaceViewBox(i), false);
        }
    }

    public void PutSurfaceView(boolean isHide) {
        if(llSurfaceViewCh1 == null || cb == null) return;

        if(isHide) HideAllSurfaceView();

        if(o.IsIndep) {
            int NewCurrentCH = cb.getNewCurrentCH();
            // Cut mode places every channel that checkIsOutOfChannel does not exclude, relative to
            // the current base and panel.
            if (NewCurrentCH > o.VideoChNum) {    // NVR cut mode : base, panel, DecId
                int panel = cb.getNvrCutPanel();
                int base = cb.getNvrCutBase();
                for (int i = 0; i < o.VideoChNum; i++) {
                    if(!checkIsOutOfChannel(i))
                        putSurfaceViewBySubChId(base, panel, i);
                }
            } else {                                    // single channel
                // NewCurrentCH is 1-based, while the sub-channel index is 0-based.
                putSurfaceViewBySubChId(1, 0, NewCurrentCH-1);
            }
        } else {
            // A dependent device always uses sub-channel index 0.
            putSurfaceViewBySubChId(1, 0, 0);
        }
    }

    private void ShowSurfaceViewBox(LinearLayout mSurfaceView, boolean Show) {
        RelativeLayout.LayoutParams lpMyLiveView = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();

        lpMyLiveView.width = Show ? 0 : 0;      // Size is zero whether shown or not.
        lpMyLiveView.height = Show ? 0 : 0;
        mSurfaceView.setLayoutParams(lpMyLiveView);
    }

    /**
     * Shows 1-based channel numbers, split by HwDecodeSlotEn into H/W (1) and S/W (2). Slots with
     * any other value appear in neither list, and an empty list leaves its label bare.
     */
    private void checkHwDecodeCh() {
        String enCh = "", disCh = "";
        for(int i=0; i<HwDecodeSlotEn.length; i++) {
            if(HwDecodeSlotEn[i] == 2)
                disCh += (disCh.equals("") ? "" : ", ") +""+(i+1);
            else if(HwDecodeSlotEn[i] == 1)
                enCh += (enCh.equals("") ? "" : ", ") +""+(i+1);
        }
        PelmetraLib.showToast(this, "H/W : "+enCh+"\n\nS/W : "+disCh);
    }
//---------------------------------------------------------------------------------------------

    /**
     * Sizes and places one channel's box as a tile of the current grid. The tile size comes from
     * the panel size divided by the grid's columns and rows, and the margins are the tile's column
     * and row times that size. Any exception, including an index past HwDecodeSlotEn or the boxes,
     * is swallowed, so the box then keeps its previous layout.
     */
    private void putSurfaceViewBySubChId(int nvrCutBase, int nvrCutPanel,
                                         int subChId) {
        // An unmatched cut base leaves the size, margins and image id at 0.
        int width = 0, height = 0, marginLeft = 0, marginTop = 0, imageId = 0;
        try {
            // A sub-channel whose slot flag is 0x02 is left untouched.
            if(HwDecodeSlotEn[subChId]==0x02)
                return;
            // The orientation is read once, so every branch sizes and places the tile for the same
            // orientation.
            boolean portrait = bPortrait;
            // The box is looked up with the absolute sub-channel, before the cases below rebase
            // subChId to a slot inside the grid. Moving this line after the switch would put the
            // wrong channel's box at that slot.
            LinearLayout llSurfaceViewBox = GetSurfaceViewBox(subChId);

            switch (nvrCutBase) {
                case 1:
                    width = NvrSingleChPanelWidth;
                    height = NvrSingleChPanelHeight;
                    imageId = R.id.ivMyLiveView;
                    break;
                case 2:
                    // In portrait the two tiles are stacked and in landscape they sit side by
                    // side. Slot 1 is offset by one tile, and every other slot stays at the
                    // origin.
                    if (portrait) {
                        width = Cut2PanelWidth;
                        height = Cut2PanelHeight / 2;
                    } else {
                        width = Cut2PanelWidth / 2;
                        height = Cut2PanelHeight;
                    }
                    imageId = portrait ? R.id.llLiveNvr2CutPort
                            : R.id.llLiveNvr2CutLand;
                    switch (subChId) {
                        case 1:
                            marginLeft = portrait ? 0 : width;
                            marginTop = portrait ? height : 0;
                            break;
                    }
                    break;
                case 4:
                    // Panel 42 of a 6-channel device shows channels 2..5, and panel 43 of a
                    // 9-channel device shows 5..8. Both windows overlap the previous panel, so a
                    // plain modulo would give the wrong slots.
                    if (o.VideoChNum == 6 && nvrCutPanel == 42) {
                        subChId = subChId - 2;
                    } else if (o.VideoChNum == 9 && nvrCutPanel == 43) {
                        subChId = subChId - 5;
                    } else {
                        subChId %= 4;
                    }
                    // This is a 2x2 grid. For example, a 1080x720 panel gives 540x360 tiles, and
                    // slot 3 is placed at (540, 360).
                    width = PanelWidth / 2;
                    height = PanelHeight / 2;
                    imageId = R.id.llLiveNvr4Cut;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginTop = height;
                            break;
                        case 3:
                            marginLeft = width;
                            marginTop = height;
                            break;
                    }
                    break;
                case 6:
                    if ((o.VideoChNum < 12 && nvrCutPanel == 62)
                            || o.VideoChNum > 12 && nvrCutPanel == 63) {
                        // This rebases the last panel onto the last six channels. For example,
                        // with 16 channels on panel 63 it subtracts 10, so channels 10..15 become
                        // slots 0..5. With exactly 12 channels this branch is skipped and the
                        // modulo is used.
                        subChId -= (o.VideoChNum - 6);
                    } else {
                        subChId %= 6;
                    }
                    // Portrait uses 2 columns by 3 rows and landscape uses 3 by 2. In both, the
                    // slots are filled row by row.
                    if (portrait) {
                        width = Cut6PanelWidth / 2;
                        height = Cut6PanelHeight / 3;
                    } else {
                        width = Cut6PanelWidth / 3;
                        height = Cut6PanelHeight / 2;
                    }

                    imageId = portrait ? R.id.llLiveNvr6CutPort
                            : R.id.llLiveNvr6CutLand;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = portrait ? 0 : width * 2;
                            marginTop = portrait ? height : 0;
                            break;
                        case 3:
                            if (portrait)
                                marginLeft = width;
                            marginTop = height;
                            break;
                        case 4:
                            if (!portrait)
                                marginLeft = width;
                            marginTop = portrait ? (height * 2) : height;
                            break;
                        case 5:
                            marginLeft = portrait ? width : width * 2;
                            marginTop = portrait ? (height * 2) : height;
                            break;
                    }
                    break;
                case 9:
                    // With 12 channels, panel 92 shows 3..11, and with 16 it shows 7..15. Only
                    // these two are rebased, and the 3x3 grid below expects a slot from 0 to 8.
                    subChId = (o.VideoChNum == 12 && nvrCutPanel == 92) ? (subChId - 3)
                            : ((o.VideoChNum == 16 && nvrCutPanel == 92) ? (subChId - 7)
                            : (subChId));

                    // This is a 3x3 grid filled row by row: slot i sits at column i % 3 and row i
                    // / 3.
                    width = PanelWidth / 3;
                    height = PanelHeight / 3;
                    imageId = R.id.llLiveNvr9Cut;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = width * 2;
                            break;
                        case 3:
                            marginTop = height;
                            break;
                        case 4:
                            marginLeft = width;
                            marginTop = height;
                            break;
                        case 5:
                            marginLeft = width * 2;
                            marginTop = height;
                            break;
                        case 6:
                            marginTop = height * 2;
                            break;
                        case 7:
                            marginLeft = width;
                            marginTop = height * 2;
                            break;
                        case 8:
                            marginLeft = width * 2;
                            marginTop = height * 2;
                            break;
                    }
                    break;
                case 12:
                    subChId = subChId % 12;

                    // Portrait uses 3 columns by 4 rows and landscape uses 4 by 3. Slot i sits at
                    // column i % cols and row i / cols; for example, landscape slot 9 is at column
                    // 1, row 2.
                    if (portrait) {
                        width = Cut12PanelWidth / 3;
                        height = Cut12PanelHeight / 4;
                    } else {
                        width = Cut12PanelWidth / 4;
                        height = Cut12PanelHeight / 3;
                    }
                    imageId = portrait ? R.id.llLiveNvr12CutPort
                            : R.id.llLiveNvr12CutLand;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = width * 2;
                            break;
                        case 3:
                            if (portrait) {
                                marginLeft = 0;
                                marginTop = height;
                            } else {
                                marginLeft = width * 3;
                                marginTop = 0;
                            }
                            break;
                        case 4:
                            if (portrait) {
                                marginLeft = width;
                                marginTop = height;
                            } else
                                marginTop = height;
                            break;
                        case 5:
                            if (portrait) {
                                marginLeft = width * 2;
                                marginTop = height;
                            } else {
                                marginLeft = width;
                                marginTop = height;
                            }
                            break;
                        case 6:
                            if (!portrait)
                                marginLeft = width * 2;
                            if (portrait)
                                marginTop = height * 2;
                            else
                                marginTop = height;
                            break;
                        case 7:
                            if (portrait) {
                                marginLeft = width;
                                marginTop = height * 2;
                            } else {
                                marginLeft = width * 3;
                                marginTop = height;
                            }
                            break;
                        case 8:
                            if (portrait) {
                                marginLeft = width * 2;
                            }
                            marginTop = height * 2;
                            break;
                        case 9:
                            if (!portrait)
                                marginLeft = width;
                            if (portrait)
                                marginTop = height * 3;
                            else
                                marginTop = height * 2;
                            break;
                        case 10:
                            if (portrait) {
                                marginLeft = width;
                            } else
                                marginLeft = width * 2;
                            if (portrait)
                                marginTop = height * 3;
                            else
                                marginTop = height * 2;
                            break;
                        case 11:
                            marginLeft = portrait ? (width * 2) : (width * 3);
                            marginTop = portrait ? (height * 3) : (height * 2);
                            break;
                    }
                    break;
                case 16:
                    // With 36 channels the last 16-cut panel shows 20..35. Subtracting 20 gives
                    // slots 0..15 where a modulo would not.
                    subChId = (o.VideoChNum == 36 && nvrCutPanel == 163) ? (subChId - 20) : (subChId % 16);

                    // This is a 4x4 grid filled row by row: slot i sits at column i % 4 and row i
                    // / 4.
                    width = PanelWidth / 4;
                    height = PanelHeight / 4;
                    imageId = R.id.llLiveNvr16Cut;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = width * 2;
                            break;
                        case 3:
                            marginLeft = width * 3;
                            break;
                        case 4:
                            marginTop = height;
                            break;
                        case 5:
                            marginLeft = width;
                            marginTop = height;
                            break;
                        case 6:
                            marginLeft = width * 2;
                            marginTop = height;
                            break;
                        case 7:
                            marginLeft = width * 3;
                            marginTop = height;
                            break;
                        case 8:
                            marginTop = height * 2;
                            break;
                        case 9:
                            marginLeft = width;
                            marginTop = height * 2;
                            break;
                        case 10:
                            marginLeft = width * 2;
                            marginTop = height * 2;
                            break;
                        case 11:
                            marginLeft = width * 3;
                            marginTop = height * 2;
                            break;
                        case 12:
                            marginTop = height * 3;
                            break;
                        case 13:
                            marginLeft = width;
                            marginTop = height * 3;
                            break;
                        case 14:
                            marginLeft = width * 2;
                            marginTop = height * 3;
                            break;
                        case 15:
                            marginLeft = width * 3;
                            marginTop = height * 3;
                            break;
                    }
                    break;
            }
            setSurfaceViewLayout(llSurfaceViewBox, width, height, imageId,
                    6, 5, marginLeft, marginTop, 0, 0);
        } catch (Exception ex) {

        }
    }

    // Cases fall through on purpose: each cut base also checks the panels of every larger base.
    private boolean checkIsOutOfChannel(int chId) {
        // The panel and base are read fresh on every call, so the result follows the latest
        // selection from cb.
        int nvrCutPanel = cb.getNvrCutPanel();
        int nvrCutBase = cb.getNvrCutBase();
        switch (nvrCutBase) {
            case 2:
                // Panel 21 shows only channels 0 and 1.
                if (nvrCutPanel == 21 && chId > 1)
                    return true;
            case 4:
                if ((nvrCutPanel == 41 && chId > 3)
                        || (nvrCutPanel == 42 && chId > 7)
                        || (nvrCutPanel == 43 && chId > 11)
                        || (nvrCutPanel == 44 && chId < 12)
                        || (o.VideoChNum == 6 && nvrCutPanel == 42 && chId < 2)
                        || (o.VideoChNum == 8 && nvrCutPanel == 42 && chId < 4)
                        || (o.VideoChNum == 9 && (nvrCutPanel == 42 && chId < 4
                        || nvrCutPanel == 43 && chId < 5))
                        || (o.VideoChNum == 12 && (nvrCutPanel == 42 && chId < 4
                        || nvrCutPanel == 43 && chId < 8))
                        || (o.VideoChNum == 16 && (nvrCutPanel == 42 && chId < 4
                        || nvrCutPanel == 43 && chId < 8))
                        || (o.VideoChNum == 36 && (nvrCutPanel == 42
                        && chId < 4 || nvrCutPanel == 43
                        && chId < 8
                        || nvrCutPanel == 44
                        && chId > 15
                        || nvrCutPanel == 45
                        && (chId < 16 || chId > 19)
                        || nvrCutPanel == 46
                        && (chId < 20 || chId > 23)
                        || nvrCutPanel == 47
                        && (chId < 24 || chId > 27)
                        || nvrCutPanel == 48
                        && (chId < 28 || chId > 31)
                        || nvrCutPanel == 49 && chId < 32)))
                    return true;
            case 6:
                // Each clause is the complement of one panel's window. For example, with 16
                // channels panel 62 keeps channels 6..11 and panel 63 keeps 10..15.
                if ((o.VideoChNum == 8 && (nvrCutPanel == 61 && chId > 5 || nvrCutPanel == 62
                        && chId < 2))
                        || (o.VideoChNum == 9 && (nvrCutPanel == 61 && chId > 5 || nvrCutPanel == 62
                        && chId < 3))
                        || (o.VideoChNum == 12 && (nvrCutPanel == 61 && chId > 5 || nvrCutPanel == 62
                        && chId < 6))
                        || (o.VideoChNum == 16 && (nvrCutPanel == 61 && chId > 5
                        || nvrCutPanel == 62 && (chId < 6 || chId > 11) || nvrCutPanel == 63
                        && chId < 10))
                        || (o.VideoChNum == 36 && (nvrCutPanel == 61 && chId > 5
                        || nvrCutPanel == 62 && (chId < 6 || chId > 11)
                        || nvrCutPanel == 63 && (chId < 12 || chId > 17)
                        || nvrCutPanel == 64 && (chId < 18 || chId > 23)
                        || nvrCutPanel == 65 && (chId < 24 || chId > 29) || nvrCutPanel == 66
                        && chId < 30))) {
                    return true;
                }
            case 9:
                // Panel 91 always shows channels 0..8. The other 9-cut windows depend on the
                // channel count, matching the offsets in getSubChByChNo.
                if (((nvrCutPanel == 91 && chId > 8))
                        || (o.VideoChNum == 12 && (nvrCutPanel == 92 && chId < 3))
                        || (o.VideoChNum == 16 && (nvrCutPanel == 92 && chId < 7))
                        || (o.VideoChNum == 36 && (nvrCutPanel == 92
                        && (chId < 9 || chId > 17)
                        || nvrCutPanel == 93
                        && (chId < 18 || chId > 26) || nvrCutPanel == 94
                        && chId < 27))) {
                    return true;
                }
            case 12:
                // The three 12-cut panels cover 0..11, 12..23 and 24 upward.
                if (nvrCutPanel == 121 && chId > 11
                        || nvrCutPanel == 122 && (chId < 12 || chId > 23)
                        || nvrCutPanel == 123 && chId < 24)
                    return true;
            case 16:
                // Panel 163 keeps channels from 20 upward, which overlaps panel 162, so the last
                // page is a full 16.
                if (nvrCutPanel == 161 && chId > 15
                        || nvrCutPanel == 162 && (chId < 16 || chId > 31)
                        || nvrCutPanel == 163 && chId < 20)
                    return true;
        }
        // Bases not listed here, such as 1, treat every channel as in range.
        return false;
    }

    // Maps a channel index inside the current panel to its absolute sub-channel.
    private int getSubChByChNo(int chId) {
        // The offsets here must match the windows in checkIsOutOfChannel and the rebasing in
        // putSurfaceViewBySubChId. For example, panel 42 on a 6-channel device maps chId 0 to
        // sub-channel 2.
        int nvrCutPanel = cb.getNvrCutPanel();
        switch (nvrCutPanel) {
            case 41:
                return chId;
            case 42:
                return o.VideoChNum == 6 ? chId + 2 : chId + 4;
            case 43:
                return o.VideoChNum == 9 ? chId + 5 : chId + 8;
            case 44:
                return chId + 12;
            case 45:
                return chId + 16;
            case 46:
                return chId + 20;
            case 47:
                return chId + 24;
            case 48:
                return chId + 28;
            case 49:
                return chId + 32;
            case 61:
                return chId;
            case 62:
                if (o.VideoChNum == 9)
                    return chId + 3;
                // With 9 channels the offset is 3, with 8 it is 2, and with 12 or more it is 6.
                return o.VideoChNum == 8 ? chId + 2 : chId + 6;
            case 63:
                return o.VideoChNum == 16 ? chId + 10 : chId + 12;
            case 64:
                return chId + 18;
            case 65:
                return chId + 24;
            case 66:
                return chId + 30;
            case 91:
                return chId;
            case 92:
                if (o.VideoChNum == 16)
                    return chId + 7;
                // With 16 channels the offset is 7, with 12 it is 3, and for 36 it is 9.
                return o.VideoChNum == 12 ? chId + 3 : chId + 9;
            case 93:
                return chId + 18;
            case 94:
                return chId + 27;
            case 121:
                return chId;
            case 122:
                return chId + 12;
            case 123:
                return chId + 24;
            case 162:
                return chId + 16;
            case 163:
                return chId + 20;
        }
        // Panels not listed, including 161 and the 1-cut and 2-cut panels, use chId unchanged.
        return chId;
    }

    /**
     * Creates one SurfaceView for each channel and puts it in that channel's box, then lays out
     * all the boxes.
     */
    private void GenSurfaceView() {
        // The array length equals VideoChNum, so getSurfaceView only accepts indices from 0 to
        // VideoChNum - 1.
        mSurfaceView = new SurfaceView[o.VideoChNum];
        for (int ii = 0; ii < o.VideoChNum; ii++) {
            // With a null root, the layout params declared on the item's root are not applied, so
            // the box decides the size.
            mSurfaceView[ii] = (SurfaceView) getLayoutInflater().inflate(
                    R.layout.live_view_mobile_surface_item, null);
            GetSurfaceViewBox(ii).addView(mSurfaceView[ii]);
        }
        PutSurfaceView(true);
    }

    /**
     * Index 0 maps to llSurfaceViewCh1 and index 35 to llSurfaceViewCh36. Any other index,
     * including a negative one, falls back to the first box instead of returning null.
     */
    private LinearLayout GetSurfaceViewBox(int ChIdx) {
        LinearLayout rtLinearLayout = null;
        switch (ChIdx) {
            case 0:
                rtLinearLayout = llSurfaceViewCh1;
                break;
            case 1:
                rtLinearLayout = llSurfaceViewCh2;
                break;
            case 2:
                rtLinearLayout = llSurfaceViewCh3;
                break;
            case 3:
                rtLinearLayout = llSurfaceViewCh4;
                break;
            case 4:
                rtLinearLayout = llSurfaceViewCh5;
                break;
            case 5:
                rtLinearLayout = llSurfaceViewCh6;
                break;
            case 6:
                rtLinearLayout = llSurfaceViewCh7;
                break;
            case 7:
                rtLinearLayout = llSurfaceViewCh8;
                break;
            case 8:
                rtLinearLayout = llSurfaceViewCh9;
                break;
            case 9:
                rtLinearLayout = llSurfaceViewCh10;
                break;
            case 10:
                rtLinearLayout = llSurfaceViewCh11;
                break;
            case 11:
                rtLinearLayout = llSurfaceViewCh12;
                break;
            case 12:
                rtLinearLayout = llSurfaceViewCh13;
                break;
            case 13:
                rtLinearLayout = llSurfaceViewCh14;
                break;
            case 14:
                rtLinearLayout = llSurfaceViewCh15;
                break;
            case 15:
                rtLinearLayout = llSurfaceViewCh16;
                break;
            case 16:
                rtLinearLayout = llSurfaceViewCh17;
                break;
            case 17:
                rtLinearLayout = llSurfaceViewCh18;
                break;
            case 18:
                rtLinearLayout = llSurfaceViewCh19;
                break;
            case 19:
                rtLinearLayout = llSurfaceViewCh20;
                break;
            case 20:
                rtLinearLayout = llSurfaceViewCh21;
                break;
            case 21:
                rtLinearLayout = llSurfaceViewCh22;
                break;
            case 22:
                rtLinearLayout = llSurfaceViewCh23;
                break;
            case 23:
                rtLinearLayout = llSurfaceViewCh24;
                break;
            case 24:
                rtLinearLayout = llSurfaceViewCh25;
                break;
            case 25:
                rtLinearLayout = llSurfaceViewCh26;
                break;
            case 26:
                rtLinearLayout = llSurfaceViewCh27;
                break;
            case 27:
                rtLinearLayout = llSurfaceViewCh28;
                break;
            case 28:
                rtLinearLayout = llSurfaceViewCh29;
                break;
            case 29:
                rtLinearLayout = llSurfaceViewCh30;
                break;
            case 30:
                rtLinearLayout = llSurfaceViewCh31;
                break;
            case 31:
                rtLinearLayout = llSurfaceViewCh32;
                break;
            case 32:
                rtLinearLayout = llSurfaceViewCh33;
                break;
            case 33:
                rtLinearLayout = llSurfaceViewCh34;
                break;
            case 34:
                rtLinearLayout = llSurfaceViewCh35;
                break;
            case 35:
                rtLinearLayout = llSurfaceViewCh36;
                break;
            default:
                rtLinearLayout = llSurfaceViewCh1;
                break;
        }
        return rtLinearLayout;
    }

    /**
     * This is only valid after GenSurfaceView has run. An index outside the channel count throws
     * ArrayIndexOutOfBoundsException.
     */
    public SurfaceView getSurfaceView(int subChID) {
        return mSurfaceView[subChID];
    }


    private void setViewPanel(View view) {
        setViewPanel(view, PanelWidth, PanelHeight);
    }

    private void setViewPanel(View view, int width, int height) {
        // Sizes below 160x120 are ignored, and the view keeps whatever size it already had.
        if (width < 160 || height < 120)
            return;
        // The view's parent must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // Setting the params again is what requests a new layout. Changing the fields alone would
        // not redraw the view.
        view.setLayoutParams(layoutParams);
    }

    public void setViewMargins(View view, int left, int top, int right,
                               int bottom) {
        // Like setViewPanel, this requires a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }


	private void setSurfaceViewLayout(View Runningview, int Width, int Height, int FillParentID, int AlignBottID, int AlignID,
			int Left, int Top, int Right, int Bott) {
		// The view must already carry RelativeLayout params, or the cast fails.
		RelativeLayout.LayoutParams lparam=(RelativeLayout.LayoutParams) Runningview.getLayoutParams();
		lparam.addRule(AlignBottID,FillParentID);
		lparam.addRule(AlignID,FillParentID);
		lparam.width=Width;
		lparam.height=Height;
		lparam.setMargins(Left, Top, Right, Bott);
		Runningview.setLayoutParams(lparam);
	}
	
	public void UIDestroy(){	
		
		if (fullSequenceHandler != null) {
			// Drops pending work so nothing runs after the UI is torn down.
			fullSequenceHandler.removeCallbacksAndMessages(null);
		}			
	}
	
	
	public void initUoiRelayBtnPanel(String info) {
		if (info!=null && !PelmetraLib.isErrNoToast(info) ){
			String[] infos = info.split("\n"); 

			listAlarmOutBtns = new ArrayList<AlarmOutOO>();
			// The first two reply lines are skipped; a line counts only if ".Name=" appears after
			// its first character.
			for(int i=2;i<infos.length;i++){
				if(infos[i].indexOf(".Name=")>0){
					AlarmOutOO bb = new AlarmOutOO();
					// The second dot-separated field picks the interface: "Local" is 1, anything
					// else 2.
					bb.Interface = infos[i].split("\\.")[1].equals("Local")? 1:2;
					// The third field must be "CH" plus digits, or parseInt throws.
					bb.ChannelNo = Integer.parseInt(infos[i].split("\\.")[2].replace("CH",""));
					// Only the text between the first and second '=' becomes the name.
					bb.name = infos[i].split("=")[1];
					listAlarmOutBtns.add(bb);
				}
			}
			int count = listAlarmOutBtns.size(); //共有幾個Alarm Out
			
			LayoutInflater li = LayoutInflater.from(this);
			final List<View> lvUoiRelayBtn = new ArrayList<View>();
			// 4 btn per page
			lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page1, null));
			// Four buttons per page, at most nine pages, so buttons past 36 get no page; zero
			// buttons still show page 1.
			if(count>4) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page2, null));   }
			if(count>8) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page3, null));   }
			if(count>12) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page4, null));   }
			if(count>16) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page5, null));   }
			if(count>20) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page6, null));   }
			if(count>24) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page7, null));   }
			if(count>28) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page8, null));   }
			if(count>32) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page9, null));   }
			
			PagerAdapter adapter = new PagerAdapter(){
				@Override
				public void destroyItem(ViewGroup container,int position, Object object){
					((ViewPager) container).removeView(lvUoiRelayBtn.get(position));
				}
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					((ViewPager) container).addView(lvUoiRelayBtn.get(position));
					return lvUoiRelayBtn.get(position);
				}
				
				@Override
				public int getCount() {
					return lvUoiRelayBtn.size();
				}
				
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					// instantiateItem returns the page view itself, so identity is the right
					// match.
					return arg0 == arg1;
				}
			};
			vpUoiRelayBtn = (ViewPager) findViewById(R.id.vpUoiRelayBtn);
			vpUoiRelayBtn.setAdapter(adapter);
			vpUoiRelayBtn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
					// Refreshes the buttons on every scroll state change, not only on page
					// selection.
					UpdateRelayButtons();
				}				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {	}
				@Override
				public void onPageSelected(int arg0) {					}				
			});
			vpUoiRelayBtn.setCurrentItem(0);			
		}
		else{
			// A null or error reply turns off alarm-out control.
			o.IsSupportAlarmOutControl = false;
		}
	}

	public void UpdateRelayButtons() {
		cb.updateRelayButtons();
		mUILib.displayUoiRelayButtons();		
	}
	
	private void clickRelayBtns(int position) {				
		AlarmOutOO aa = listAlarmOutBtns.get(position);
		//get CGI command
		String LoadUrl = "&command=output&interface=" + (aa.Interface==1? "Local":"Camera") + "&ch=" + String.valueOf(aa.ChannelNo) + "&value="+(aa.Enable?"0":"1");
		cb.setRelayButtonCmd(LoadUrl);
	}
	
	private void clickSystemLog() {
		// Returns early so a second tap cannot stack another dialog.
		if (mSystemLogDialog != null && mSystemLogDialog.isShowing()) {
			return;
		}
		
		dialogSysLogView = View.inflate(this, R.layout.live_view_system_log, null);
		mSystemLogDialog = PelmetraLib.NewAlertDialogBuilder(this)
					.setTitle(R.string.log_system_log)
					.setView(dialogSysLogView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();

		mSystemLogDialog.show();		
		
		//arrow rotate animation
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setDuration(250);
		// fillAfter keeps the arrow at its end angle once the 250 ms turn finishes.
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);		
		
		svSysLogContentList = (ScrollView)dialogSysLogView.findViewById(R.id.svContentList);
		svSysLogContentList.setOnTouchListener(touchScrollView);
		llSysLogContentList = (LinearLayout)dialogSysLogView.findViewById(R.id.llContentList);
		llSysLogContentList.removeAllViews();
		refreshSysLog();
	}

	public void showSystemLogDialog(String info) {
		if (info != null && !PelmetraLib.isErr(this, info)) {
			updateSysLogView(info);
			return;
		}
		// No log available: close the dialog and tell the user
		if (mSystemLogDialog != null && mSystemLogDialog.isShowing()) {
			mSystemLogDialog.dismiss();
		}
		// Null or error replies close any open log dialog before the alert.
		PelmetraLib.showAlarmDialogOK(mContext, "No Log", "No System Log.");
	}
	
	/**
	 * Save "hdd_extra_info=" data to local variable.
	 */
	public void saveHddExtraInfo(String info) {
		String data = PelmetraLib.getCgiVal(info, "hdd_extra_info=");
		Log.v("GGG", "saveHddExtraInfo info=" + data);
		if (data.equals("")) {
			return;
		}
		
		// When "remap," is absent, indexOf gives -1, so nStart is 5 rather than 0.
		int nStart = data.indexOf("remap,") + "remap,".length();
		int nEnd = data.indexOf(",", nStart);
		// With no comma after the values, the final character of data is treated as the terminator
		// and left out of the substring.
		if (nEnd < nStart) {
			// Don't have terminal ",", use last word as terminal.
			nEnd = data.length() - 1;
		}					
		data = data.substring(nStart, nEnd);

		HddExtraInfoMap = new HashMap<String,String>();
		String[] vars = data.split("&");
		for (int i=0; i < vars.length; i++) {
			// Pairs without exactly one '=' are dropped; each call replaces the whole map.
			String[] pair = vars[i].split("=");
			if (pair.length == 2) {
				HddExtraInfoMap.put(pair[0], pair[1]);
			}
		}
	}
	
	public void saveHddPhysicalInfo(String info) {
		String data = PelmetraLib.getCgiVal(info, "total_num=");
		Log.v("GGG", "saveHddPhysicalInfo info=" + data);
		if (data.equals("")) {
			return;
		}

		String[] tmpAry = data.split("&");
		// An empty total_num leaves the previous maps in place.
		if (tmpAry[0].equals("")) {
			return;
		}
		
		HddPhysicalInfoMap = new HashMap<String, String>();
		HddPhysicalIndexMap = new HashMap<String, String>();
		String lastPhysicalKey = "";
		// Starts at 1 because the first field is the total_num value itself.
		for (int i=1; i < tmpAry.length; i++) {
			String[] vars = tmpAry[i].split("=");
			if (vars.length == 2) {
				String key = vars[0];
				if (key.indexOf("_") < 0) {
					// no index of HddPhysicalIndexMap
					HddPhysicalInfoMap.put(vars[0], vars[1]);
					lastPhysicalKey = vars[0];
				}
				else {
					// index of HddPhysicalIndexMap			
					String IndexKey = lastPhysicalKey + "_index";
					// An underscore key is kept only if it equals the preceding physical key plus
					// "_index", e.g. "2&A=x&A_index=0" gives info {A=x} and index {A=0}.
					if(vars[0].equals(IndexKey)) {
						HddPhysicalIndexMap.put(lastPhysicalKey, vars[1]);
					}
				}
			}
		}
		
		// Every physical key needs exactly one matching index entry; on any mismatch both maps
		// become null, so readers must handle null.
		if (HddPhysicalInfoMap.size() != HddPhysicalIndexMap.size()) {
			HddPhysicalInfoMap = null;
			HddPhysicalIndexMap = null;
			Log.e("GGG", "HddPhysicalIndexMap.size() not map!!!");
		}
	}
	
	private void updateSysLogView(String info) {
			
		// The first batch replaces the loading bar that refreshSysLog put in with the header row.
		if(AllCount == 0){	// First Query System Log
			llSysLogContentList.removeAllViews();
			
			View prtView = View.inflate(this, R.layout.live_view_list_refresh_item, null);
			ivDropIcon = (ImageView)prtView.findViewById(R.id.ivDropIcon);
			tvDropText = (TextView)prtView.findViewById(R.id.tvDropText);
			llSysLogContentList.addView(prtView);
			AllCount++;
		} else {
			// Remove loading bar and re-add it
			llSysLogContentList.removeViewAt(AllCount);
		}
		
		int count=0;		
		String[] infos = info.split("\n");
		for (int i=2; i < infos.length; i++) {
			String[] subInfos = infos[i].split(" ");
			View prtView = View.inflate(this, R.layout.live_view_system_log_list_item, null);
			
			// Get log information
			// subInfos[2], subInfos[3] : time string
			TextView tvTitle = (TextView)prtView.findViewById(R.id.tvTitle);
			tvTitle.setText(parseSysLogInfo(subInfos));
			TextView tvSubTitle = (TextView)prtView.findViewById(R.id.tvSubTitle);
			// Each line from the third on must have at least four space-separated fields, or this
			// throws.
			tvSubTitle.setText(subInfos[2]+" "+subInfos[3]);	
			
			llSysLogContentList.addView(prtView);
			AllCount++; // Counter System Log list
			count++; // Counter loading entry in this time
		}
		
		// A batch under 18 entries is taken as the last one; 18 or more adds a loading bar so
		// another batch can be requested.
		if(count<18){
			AllLoadedFlag=true;
		}else{
			// Add loading bar for receiving more log if the count reaches the limit
			addLoadingItem(true);
		}
		LoadingFlag=false;		
		
		setContentListPadding(0);	//for can pull if list < display		
	}
	
	private void addLoadingItem(boolean show) {
		View prtView = View.inflate(this, R.layout.live_view_list_loading_item, null);
		rlLoadingBox = (RelativeLayout)prtView.findViewById(R.id.rlLoadingBox);
		llSysLogContentList.addView(prtView);
	}
	
	private void refreshSysLog() {
		if (llSysLogContentList != null) {
			llSysLogContentList.removeAllViews();
			LoadingFlag=true;
			AllLoadedFlag=false;
			// Resets paging so the next reply is treated as the first batch.
			AllCount=0;
			addLoadingItem(true);		
			cb.getSystemLog(true);
		}
	}
	private void checkScrollEnd() {
		
		new Thread(new Runnable() {
			public void run() {	
				try {
					// Posts two checks, about 200 ms and 600 ms after starting; an interruption
					// drops the remaining ones.
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void GetSysLog(){
		LoadingFlag=true;	
		// false continues from the current AllCount, unlike refreshSysLog, which resets and passes
		// true.
		cb.getSystemLog(false);		
	}
		
	//for can pull if list < display
	private void setContentListPadding(int top) {
		if (llSysLogContentList != null) {
			// Negative offsets are clamped to 0 before the sc(-132) offset is added.
			if (top < 0) top=0;
			int pull_refresh_list_height = -132;
			top += sc(pull_refresh_list_height);
			llSysLogContentList.setPadding(llSysLogContentList.getPaddingLeft(), top,
				llSysLogContentList.getPaddingRight(), llSysLogContentList.getPaddingBottom());
		}
	}

/**
 * The three static maps are shared by every instance and are read only by category 26 of the log
 * parser. Keys of HddPhysicalInfoMap are matched against labels like "hdd0", its values against
 * HddExtraInfoMap values, and HddPhysicalIndexMap values must parse as integers.
 */
	
	/**
	 * Only four states have text; any other status comes back as its digits. Category 29 passes
	 * value & 3, so 0 to 3 can arrive here.
	 */
	private String getHealthyStr1 (int status) {
		switch (status) {
			case 0: 
				return getString(R.string.log_ok);

			case 1: 
				return getString(R.string.log_rebuild);

			case 2: 
				return getString(R.string.log_fail);

			case 3: 
				return getString(R.string.log_no_hdd);
			default:
				return "" + status;
		}
	}
	
	/**
	 * Only 0 and 1 have text, so statuses 2 and 3 from value & 3 are shown as "2" and "3".
	 */
	private String getHealthyStr2 (int status) {
		switch (status) {
			case 0: 
				return getString(R.string.log_ok);

			case 1: 
				return getString(R.string.log_fail);

			default:
				return "" + status;
		}
	}
	
	/**
	 * Reads fields 0, 1 and 4 as integers, and field 5 as text for some categories. Unknown
	 * combinations return "[cat] [evt] ???". Known ones return the type text, followed by "
	 * (info)" when there is info text that differs from it.
	 */
	private String parseSysLogInfo (String fields[]) {
		String  logStr;
		String  logInfoStr;
		logStr = logInfoStr = "" ;

		int logTypeInt;
		int logInfoInt;
		boolean parsed = false;

		// This default type stays for categories that choose no type: 20, 22, and 26 when the low
		// nibble of evt is 0.
		logTypeInt = R.string.log_clear_hdd;
		logInfoInt = 0;
		try{
			int cat = Integer.parseInt(fields[0]);
			int evt = Integer.parseInt(fields[1]);
			int value = Integer.parseInt(fields[4]);
			// After all three numbers are read, a later exception (a missing field 5, a bad index
			// map value) keeps the type chosen so far.
			parsed = true;

			// logTypeInt == 0 marks an unknown log entry
			switch(cat){
			case 0:
			case 28:
				switch(value){
					case 1:
						logTypeInt= R.string.log_wan_port_disconnected;
						break;
					case 2:
						logTypeInt= R.string.log_wan_port_plugged_in;
						break;
					case 3:
						logTypeInt= R.string.log_internet_connected;
						break;
					case 4:
						logTypeInt= R.string.log_lan_port_disconnected;
						break;
					case 5:
						logTypeInt= R.string.log_lan_port_plugged_in;
						break;
					case 6:
						logTypeInt= R.string.log_internet_disconnected;
						break;
					default:
						logTypeInt = 0;
						break;
				}
				break;
			case 1:
				switch(value){
				case 0:
					logTypeInt= R.string.log_power_off;
					break;
				case 1:
					logTypeInt= R.string.log_power_on;
					break;
				default:
					logTypeInt = 0;
					break;
				}
				break;
			case 2:
				if( value == 0)
					logTypeInt = R.string.log_video_connected;
				else
					logTypeInt = R.string.log_video_loss;
				logInfoStr = fields[1] ;
				break;
			case 3:
				logTypeInt = R.string.log_hdd_full;
				break;
			case 4:
				logTypeInt = value==1?R.string.log_mail_ok:R.string.log_mail_fail;
				break;
			case 5:
				logTypeInt = value==1?R.string.log_ftp_ok:R.string.log_ftp_fail;
				break; 
			case 6:
				logTypeInt = R.string.log_key_lock;
				if (evt == 0 )
					logInfoStr = fields[5];				
				break;
			case 7:
				logTypeInt = R.string.log_key_unlock;
				if (evt == 0 )
					logInfoStr = fields[5];				
				break;
			case 8:
				logTypeInt= R.string.log_reset_default;
				break;
			case 9:
				logTypeInt = R.string.log_net_login;
				logInfoStr = fields[5];
				break;
			case 10:
				logTypeInt = R.string.log_hdd_error;
				break;
			case 11:
				logTypeInt = R.string.log_dma_error;
				break;
			case 12:
				logTypeInt = R.string.log_usb_init_failed;
				break;
			case 13:
				logTypeInt = R.string.log_hdd_door_open;
				break;
			case 14:
				logTypeInt = R.string.log_hdd_door_close;
				break;
			case 15:
				logTypeInt = value==1?R.string.log_ddns_ok:R.string.log_ddns_fail;
				break;
			case 16:
				logTypeInt = R.string.log_pppoe;
				break;
			case 17:
				logTypeInt = R.string.log_dhcp;
				break;
			case 18:
				if (evt == 15)
					logTypeInt = R.string.log_lock_ip_address;
				else if (value == 5)
					logTypeInt = R.string.log_auto_reboot;
				else
					logTypeInt = R.string.log_system_error;
				// Event 17 with value 5 shows only the auto reboot text. For other events 0x08 or
				// above 0x12, the default branch keeps the type set above and adds "evt-value" as
				// info.
				if (!(evt == 17 && value == 5)) {
					if (evt == 15) {
						logInfoStr = fields[5];
					} else {
						// the error detail replaces the generic system error text
						switch (evt ) {
							case 0x01:
								logTypeInt = R.string.log_av087_error;
								break;
							case 0x02:
								logTypeInt = R.string.log_av087_buffer_full;
								break;
							case 0x03:
								logTypeInt = R.string.log_av087_buffer_empty;
								break;
							case 0x04:
								logTypeInt = R.string.log_ide_error;
								break;
							case 0x05:
								logTypeInt = R.string.log_scan_disk;
								break;
							case 0x06:
								logTypeInt = R.string.log_top_fat_error;
								break;
							case 0x07:
								logTypeInt = R.string.log_hdd_error_skip;
								break;
							case 0x09:
								logTypeInt = R.string.log_hdd_error_status1;
								break;
							case 0x0A:
								logTypeInt = R.string.log_hdd_error_status2;
								break;
							case 0x0B:
								logTypeInt = R.string.log_hdd_error_status3;
								break;
							case 0x0C:
								logTypeInt = R.string.log_mcu_error_message;
								break;
							case 0x0D:
								logTypeInt = R.string.log_mcu_error_crash;
								break;
							case 0x0E:
								logTypeInt = R.string.log_security_error;
								break;
							case 0x0F:
								logTypeInt = R.string.log_lock_ip_address;
								break;
							case 0x10:
								logTypeInt = R.string.log_device_init_fail;
								break;
							case 0x11:
								logTypeInt = R.string.log_error_to_reboot;
								break;
							case 0x12:
								logTypeInt = R.string.log_the_system_is_busy;
								break;
							default:
								logInfoStr = new StringBuilder().append(fields[1]).append("-").append(fields[4]).toString();
								break;
						}
					}
				}
				break;
			case 19:
				logTypeInt = R.string.log_sntp;
				break;
			case 20:
				logInfoStr = "HDD-" + fields[4];  
				break;
			case 21:
				if (value == 7) {
					logTypeInt = R.string.log_3g_phone_lost;
				} else {
					switch(value){
						case 1:
							logTypeInt= R.string.log_guard_on;
							break ;
						case 2:
							logTypeInt= R.string.log_guard_off;
							break ;
						case 3:
							logTypeInt=R.string.log_ambush ;
							break;
						default:
							logTypeInt=R.string.log_internal_alarm ;
							break ;
					}
				}
				break;
			case 22: {
				// evt 1 means success. Value 1 selects the video call text and every other value
				// the SMS text. logStr is set directly, so the resource lookup below is skipped.
				String sendResult = ((evt==1)?"OK":"Fail");
				logStr = (value != 1) ? "SMS " + sendResult : "Video Call " + sendResult;
				break;
			}
			case 24:
				switch(value){
					case 1:
						logTypeInt = R.string.log_ez_networking_online;
						break ;
					case 2:
						logTypeInt = R.string.log_ez_networking_offline;
						break ;
					default:
						logTypeInt = R.string.log_network_information;
						break;
				}
				
				// Values 1 to 8 also get a detail text, which later replaces logInfoStr. Value 1,
				// for example, gives the online text followed by the NAT OK text in parentheses.
				switch(value){
					case 1:
						logInfoInt = R.string.log_nat_ok;
						break ;
					case 2:
						logInfoInt = R.string.log_nat_fail;
						break ;
					case 3:
						logInfoInt = R.string.log_nat_wrong_mac_address;
						break ;
					case 4:
						logInfoInt = R.string.log_nat_wrong_password;
						break ;
					case 5:
						logInfoInt = R.string.log_wireless_authenticate_failed;
						break ;
					case 6:
						logInfoInt = R.string.log_wireless_connection_failed;
						break ;
					case 7:
						logInfoInt = R.string.log_sms_error;
						break ;
					case 8:
						logInfoInt = R.string.log_sms_no_credits;
						break ;
					default:
						break;
				}
				break ;
			case 25:
				logTypeInt = R.string.log_backup_data;
				switch (value ) {
				case 0xff:
					logInfoInt = R.string.log_start;
					break;
				case 0:
					logInfoInt = R.string.log_end_fail;
					break;
				case 1:
					logInfoInt = R.string.log_end_ok;
					break;
				default:
					break;
				}
				break ;
			case 26: {
				// evt packs the disk number in its high nibble and the error in its low nibble.
				// For example, evt 0x21 gives error 1 (temperature) on "hdd2".
				int hddErr = evt & 0xf;
				if (hddErr == 1)
					logTypeInt = R.string.log_hdd_temperature_alert;
				else if (hddErr == 2)
					logTypeInt = R.string.log_no_hdd;
				else if (hddErr != 0)
					logTypeInt = 0;

				// Without both maps the entry keeps its type and gets no disk info.
				if(HddPhysicalInfoMap == null || HddExtraInfoMap == null)
					break;
				
				// find the partition label of the disk named by the upper bits
				String partitionLabel = "hdd" + ((evt & 0xf0)>>4);
				Iterator<Map.Entry<String, String>> iter = HddPhysicalInfoMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, String> entry = iter.next();
					if(partitionLabel.equals(entry.getKey())){
						Iterator<Map.Entry<String, String>> iter2 = HddExtraInfoMap.entrySet().iterator();
						while(iter2.hasNext()){
							Map.Entry<String, String> entry2 = iter2.next();
							if(entry.getValue().equals(entry2.getValue())){
								logInfoStr = entry2.getKey();
								break;
							}
						}
						break;
					}
				}

				if (hddErr == 0){
					// There is no break here, so when several index entries equal value, the last
					// match wins.
					for (Map.Entry<String, String> entry : HddPhysicalIndexMap.entrySet()) {
						if(Integer.parseInt(entry.getValue()) == value){
							String[] keyArr = HddPhysicalInfoMap.get(entry.getKey()).split("-");
							if(keyArr.length >= 3){
								// Keeps the first two dash-separated parts: "a-b-c" becomes "a-b",
								// which is then looked up among HddExtraInfoMap values.
								String str = keyArr[0]+"-"+keyArr[1];
								for (Map.Entry<String, String> entry2 : HddExtraInfoMap.entrySet()) {
									if(str.equals(entry2.getValue())){
										logInfoStr = entry2.getKey();
										break;
									}
								}
							}
						}
					}
				}else if (hddErr == 1){
					logInfoStr = fields[4] ;
				}				
				break;
			}
			case 27:
				switch(value){
					case 1:
						logTypeInt = R.string.log_ups_power_lost;
						break;
					case 2:
						logTypeInt = R.string.log_ups_power_recovered;
						break;
					case 3:
						logTypeInt = R.string.log_iem_battery_low;
						break;
					case 4:
						logTypeInt = R.string.log_iem_channel_link;
						break;
					case 5:
						logTypeInt = R.string.log_iem_channel_lost;
						break;
					case 6:
						logTypeInt = R.string.log_iem_channel_fault;
						break;
					case 7:
						logTypeInt = R.string.log_iem_channel_status;
						break;
					case 8:
						logTypeInt = R.string.log_ups_battery_disconnected;
						break;
					case 9:
						logTypeInt = R.string.log_ups_battery_full;
						break;
					case 16:
						logTypeInt = R.string.log_iem_connected;
						break;
					case 17:
						logTypeInt = R.string.log_iem_disconnected;
						break;
					case 18:
						logTypeInt = R.string.log_iem_current_alert;
						break;
					case 32:
						logTypeInt = R.string.log_iem_upgrade_fw_success;
						break;
					case 33:
						logTypeInt = R.string.log_iem_upgrade_fw_fail;
						break;
					case 48:
						logTypeInt = R.string.log_iem_ups_connected;
						break;
					case 49:
						logTypeInt = R.string.log_iem_ups_disconnected;
						break;
					default:
						logTypeInt = 0;
						break;
				}
				break;
			case 29: {
				switch(evt){
					case 0:
						logTypeInt = R.string.log_system_time_adjusted;
						break;
					case 1:
						logTypeInt = R.string.log_manual_record;
						break;
					case 2:
						logTypeInt = R.string.log_event_record;
						break;
					case 3:
						logTypeInt = R.string.log_timer_record;
						break;
					case 4:
						logTypeInt = R.string.log_switch_failover;
						break;
					case 5:
						logTypeInt = R.string.log_hdd_health_status;
						break;
					case 6:
						logTypeInt = R.string.log_power_health_status;
						break;
					case 7:
						logTypeInt = R.string.log_fan_health_status;
						break;
					case 8:
						logTypeInt = R.string.log_cancel_ipcam_restoring;
						break;
					case 9:
						logTypeInt = R.string.log_ipcam_restoring_failed;
						break;
					case 10:
						logTypeInt = R.string.log_skip_ipcam_restoring;
						break;
					case 11:
						logTypeInt = R.string.log_ipcam_audio_disconnected;
						break;
					case 12:
						logTypeInt = R.string.log_ipcam_video_disconnected;
						break;
					case 13:
						logTypeInt = R.string.log_ipcam_media_disconnected;
						break;
					case 14:
						logTypeInt = R.string.log_ipcam_status_disconnected;
						break;
					case 15:
						logTypeInt = R.string.log_ipcam_mobile_disconnected;
						break;
					case 16:
						logTypeInt = R.string.log_fail_to_update_ipcam_parameter;
						break;
					case 17:
						logTypeInt = R.string.log_update_ipcam_parameter_timeout;
						break;
					case 18:
						logTypeInt = R.string.log_restore_to_old_database_version;
						break;
					default:
						logTypeInt = 0;
						break;
				}
				// health status: device index in the upper bits, state in the lowest two bits
				int channel = (value&0xfc)>>6;
				int status = value & 3;
				String healthyStr;
				int deviceStrId;
				switch(evt){
					case 5:
						deviceStrId = R.string.log_hard_disk;
						healthyStr = getHealthyStr1(status);
						break;
					case 6:
						deviceStrId = R.string.log_power;
						healthyStr = getHealthyStr2(status);
						break;
					case 7:
						deviceStrId = R.string.log_fan;
						healthyStr = getHealthyStr2(status);
						break;
					default:
						healthyStr = "";
						deviceStrId = 0;
						break;
				}
				// Events other than 5 to 7 show the raw value as info.
				logInfoStr = deviceStrId == 0 ? "" + value
						: getString(deviceStrId) + "-" + channel + " " + healthyStr;
				break;
			}
			default:
				logTypeInt = 0;
				break;
			}
			
			if (logTypeInt == 0) return "[" + cat + "] [" + evt + "] ???";
		} catch (Exception e) {
			if (!parsed)
				logTypeInt = 0;
			e.printStackTrace();
		}

		if (logStr.equals(""))
			logStr = getString(logTypeInt);
		// A detail resource always overrides any info text set earlier.
		if (logInfoInt > 0)
			logInfoStr = getString(logInfoInt);
		// Info equal to the type text or empty is dropped to avoid "X (X)" and "X ()".
		if (!logStr.equals(logInfoStr) && !logInfoStr.equals(""))
			return logStr + " (" + logInfoStr + ")";
		return logStr;
	}
	

// Relay button click dispatch, the AsyncTask helpers that talk to the NVR over HTTP,
// a web chrome client, and the callback interfaces of the LiveViewMobileUI activity.
// The members used here that are declared in other parts of the class are:
//   private void LOG(TypeDefine.LL ll, String s)
//   private void LOG(String s)
//   public void showWiFiNvrManualForm(boolean z)
//   private void showLoadingDialog(boolean z)
//   private void showSearchList()
//   private void WebComObject_SetCloudDeviceConfigInfo(String s)
//   public void clickNvrDelCh()
//   private void clickRelayBtns(int i)

	/**
	 * Relay buttons 1 to 36 map to zero-based indexes 0 to 35. Any other view id is ignored.
	 */
	public void clickUoiBigButton(View v) {
		switch (v.getId()) {
		case R.id.ibUoiRelayBtn1:
			clickRelayBtns(0);
			break;
		case R.id.ibUoiRelayBtn2:
			clickRelayBtns(1);
			break;
		case R.id.ibUoiRelayBtn3:
			clickRelayBtns(2);
			break;
		case R.id.ibUoiRelayBtn4:
			clickRelayBtns(3);
			break;
		case R.id.ibUoiRelayBtn5:
			clickRelayBtns(4);
			break;
		case R.id.ibUoiRelayBtn6:
			clickRelayBtns(5);
			break;
		case R.id.ibUoiRelayBtn7:
			clickRelayBtns(6);
			break;
		case R.id.ibUoiRelayBtn8:
			clickRelayBtns(7);
			break;
		case R.id.ibUoiRelayBtn9:
			clickRelayBtns(8);
			break;
		case R.id.ibUoiRelayBtn10:
			clickRelayBtns(9);
			break;
		case R.id.ibUoiRelayBtn11:
			clickRelayBtns(10);
			break;
		case R.id.ibUoiRelayBtn12:
			clickRelayBtns(11);
			break;
		case R.id.ibUoiRelayBtn13:
			clickRelayBtns(12);
			break;
		case R.id.ibUoiRelayBtn14:
			clickRelayBtns(13);
			break;
		case R.id.ibUoiRelayBtn15:
			clickRelayBtns(14);
			break;
		case R.id.ibUoiRelayBtn16:
			clickRelayBtns(15);
			break;
		case R.id.ibUoiRelayBtn17:
			clickRelayBtns(16);
			break;
		case R.id.ibUoiRelayBtn18:
			clickRelayBtns(17);
			break;
		case R.id.ibUoiRelayBtn19:
			clickRelayBtns(18);
			break;
		case R.id.ibUoiRelayBtn20:
			clickRelayBtns(19);
			break;
		case R.id.ibUoiRelayBtn21:
			clickRelayBtns(20);
			break;
		case R.id.ibUoiRelayBtn22:
			clickRelayBtns(21);
			break;
		case R.id.ibUoiRelayBtn23:
			clickRelayBtns(22);
			break;
		case R.id.ibUoiRelayBtn24:
			clickRelayBtns(23);
			break;
		case R.id.ibUoiRelayBtn25:
			clickRelayBtns(24);
			break;
		case R.id.ibUoiRelayBtn26:
			clickRelayBtns(25);
			break;
		case R.id.ibUoiRelayBtn27:
			clickRelayBtns(26);
			break;
		case R.id.ibUoiRelayBtn28:
			clickRelayBtns(27);
			break;
		case R.id.ibUoiRelayBtn29:
			clickRelayBtns(28);
			break;
		case R.id.ibUoiRelayBtn30:
			clickRelayBtns(29);
			break;
		case R.id.ibUoiRelayBtn31:
			clickRelayBtns(30);
			break;
		case R.id.ibUoiRelayBtn32:
			clickRelayBtns(31);
			break;
		case R.id.ibUoiRelayBtn33:
			clickRelayBtns(32);
			break;
		case R.id.ibUoiRelayBtn34:
			clickRelayBtns(33);
			break;
		case R.id.ibUoiRelayBtn35:
			clickRelayBtns(34);
			break;
		case R.id.ibUoiRelayBtn36:
			clickRelayBtns(35);
			break;

		}
	}

	private class GetApSsidByNvrTask extends AsyncTask<String, Integer, String> {
		/**
		 * An exception while building or sending the request is swallowed, and null is returned,
		 * which onPostExecute treats as no response.
		 */
		@Override
		protected String doInBackground(String... uris) {
			String URL;
			String str = null;
			try {
				URL = "http://" + o.URI
						+ "/cgi-bin/supervisor/WIFI.cgi?action=getAPInfo";
				LOG(TypeDefine.LL.V, "GetApSsidByNvrTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String ssid) {
			// This status is read after the request has finished, so it is the value left by the
			// most recent request made through PelmetraLib.
			int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
			// The response carries the AP password, so it is not logged
			LOG(TypeDefine.LL.V, "GetApSsidByNvrTask(" + iResponseStatusCode + ")");
			// When there is no response, this still reports result -1 with an empty SSID and
			// password, so the web side always gets an answer.
			int iResult = -1;
			String sSSID = "";
			String sPassword = "";
			if (ssid != null){
				try {
					if (PelmetraLib.isErrNoToast(ssid)) {
						// An error reply carries its code on the first line. If that line is not a
						// number, the result stays -1.
						iResult = Integer.parseInt(ssid.split("\n")[0]);
					}else{
						iResult = 0;
						sSSID=PelmetraLib.getCgiValWithDefault(ssid, "Network.WIFI.AP.SSID=", "");
						sPassword=PelmetraLib.getCgiValWithDefault(ssid, "Network.WIFI.AP.Password=", "");
						LOG(TypeDefine.LL.E, "GetApSsidByNvrTask SSID=" + sSSID);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The separators are a literal backslash followed by t, not tab characters. With
			// result 0 and SSID Cam the string reads 162\t0\tCam\t followed by the escaped password.
			String backStr = "162\\t" + iResult + "\\t" + PelmetraLib.JsStringEscape(sSSID)+"\\t"+PelmetraLib.JsStringEscape(sPassword);
			// This logs the same fields as backStr but masks the password.
			LOG("backStr="+"162\\t" + iResult + "\\t" + sSSID+"\\t"+"***");
			WebComObject_SetCloudDeviceConfigInfo(backStr);
        }
	}

	private class GetNvrSearchTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... uris) {
			String URL;
			String str = null;
			try {
				URL = "http://" + o.URI
						+ "/cgi-bin/supervisor/Search.cgi?action=scan_easy";
				LOG(TypeDefine.LL.V, "GetNvrSearchTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "GetNvrSearchTask onPostExecute => " + strResult);
			if (strResult != null) {
				if(!PelmetraLib.isErrNoToast(strResult)) {
					try {
						int iDevCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult,
								"Device.Counts="));
						// Entries are keyed "0" to count-1. Keys from an earlier, larger search
						// are not removed. A parse failure stops the loop and keeps the devices
						// read so far.
						for (int i = 0; i < iDevCount; i++) {
							DeviceSearchOO dso = new DeviceSearchOO();
							dso.chSearchName = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device=");
							dso.chPrivate = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Vendor=");
							dso.bIP = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.IP=");
							dso.wPort = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Port="));
							dso.bMAC = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Mac=");
							mSearchMap.put( "" + i , dso);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
            }
			// This runs on every outcome, including a null or error response, so the list is
			// always shown.
			showSearchList();
		}
	}

	private class SetNvrChDeleteTask extends AsyncTask<String, Integer, String> {

		int ch = 1;

		@Override
		protected String doInBackground(String... uris) {
			String str = null;
			try {
				// The channel is parsed before the request. If uris[1] is missing or not a number,
				// nothing is sent and the task returns null.
				ch = Integer.parseInt(uris[1]);
				String URL = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=set" + uris[0];
				LOG(TypeDefine.LL.V, "SetNvrChDeleteTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "SetNvrChDeleteTask onPostExecute => " + strResult);
			// The dialog is closed before any check, so every outcome dismisses it.
			showLoadingDialog(false);
			if (strResult != null) {
				if (!PelmetraLib.isErr(mContext, strResult)) {
			        PelmetraLib.showToast(mContext, R.string.DevDelOk);
			        if (NvrDelChEdit) {
			        	clickNvrDelCh();
			        }
					// After 3 seconds this posts the deleted channel number as the message's what
					// value. SetNvrBoxModeHandler must be set by then.
					SetNvrBoxModeHandler.sendEmptyMessageDelayed(ch, 3000);
				}
            }
		}
	}


	private class SetNvrChDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... uris) {
			String str = null;
			try {
				String URL = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=set" + uris[0];
				LOG(TypeDefine.LL.V, "SetNvrChDetailTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "SetNvrChDetailTask onPostExecute => " + strResult);
			showLoadingDialog(false);
			if (strResult != null) {
				if (!PelmetraLib.isErr(mContext, strResult)) {
					showWiFiNvrManualForm(false);
				}
            }
		}
	}
	private class GetVendorsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... uris) {
			String str = null;
			try {
				String URL = "http://" + o.URI
						+ "/nobody/GetVendors";
				LOG(TypeDefine.LL.V, "GetGetVendorsTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "GetGetVendorsTask onPostExecute => " + strResult);
			if (strResult != null) {
				if (!PelmetraLib.isErrNoToast(strResult)) {
					try {
						int iCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Count="));
						sVendor = new String[iCount];
						// The response numbers vendors from 1, while the array is indexed from 0.
						for (int i = 1; i <= iCount; i++) {
							sVendor[i-1] = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Vendor" + i + ".token=");
						}
						// A count of 0 throws here. The exception is caught, which leaves the
						// label unchanged and sVendor empty.
						tvVendor.setText(sVendor[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
            }
			// This is outside the try block, so the dialog closes on every path.
			showLoadingDialog(false);
		}
	}
	private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(String... uris) {
			try {
				// This talks to the host given in uris[0], not to o.URI. uris[1] is passed through
				// to GetHttpBitmap.
				String URL = "http://" + uris[0]
						+ "/cgi-bin/guest/Video.cgi?media=JPEG&resolution=D1";
				LOG(TypeDefine.LL.V, "ShowChPreviewTask uri=" + URL);
				return PelmetraLib.GetHttpBitmap(URL, uris[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			try {
				Bitmap bm = null;
				// This logs the array reference, not its contents.
				LOG(TypeDefine.LL.I, "ShowChPreviewTask strResult=" + bytes);
				if (bytes == null) {
					// A 401 gets its own message. Every other failure is reported as an address
					// error.
					if (PelmetraLib.iResponseStatusCode == 401) {
						PelmetraLib.showToast(mContext, R.string.errHttp401);
					} else {
						PelmetraLib.showToast(mContext, R.string.errIPAdd);
					}
				} else {
					String sContent = PelmetraLib.ByteToString(bytes);
					// A text reply containing ERROR: is not decoded, so bm stays null and the
					// preview is cleared.
					if (sContent.indexOf("ERROR:") == -1) {
						bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				}
				// This also clears the preview when decodeByteArray cannot decode the bytes and
				// returns null.
				ivPreview.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static interface Callback {
		public void getLEDLevel();

		public void setPushByChannel(boolean[] PushList);

		public void getPushByChannel();

		public int getNvrCutPanel();

		public void setNvrCutPanel(int panel);

		public int getNvrCutBase();

		public void setNewCurrentCH(int ch);

		public int getNewCurrentCH();

		public void updateRelayButtons();

		public void setRelayButtonCmd(String RelayBtn);

		public void getNvrVLossCover();

		public void getIRIntensity();

		public void setIRIntensity(int iIndex);

		public void getShutterLevel();

		public void clickSetShutterLevel(int iIndex);

		public void sendEZumCGI(String strCtrl);

		public int getCurrentCH();

		public void setCurrentCH(int ch);

		public Bitmap getBitmapNVR(int Ch);

		public void WaitForIFrame();

		public void sendMessageHandler(int what);

		public void GestureZoomViewHidden();

		public void touchSetHotPoint(int iIndex);

		public boolean onTouchQuickPTZ(View v, MotionEvent event);

		public void clickAlarmOutDuration(int iIndex);

		public void clickSetIRControl();

		public void clickSetDPTZ(boolean bDPTZ);

		public void clickSetRecord(boolean isChecked);

		public void clickSetEPTZ();

		public void clickRecorder(int id);
		public void clickSetAlarmOut(boolean SetOut);

		public boolean LiveHasLoginResponse();

		public void clickSnapshot();

		public void clickAudioCh(int ch);

		public void clickSetPtzCommand(int iPtzIndex);

		public void clickSetDVRCH(int ch);

		public void clickAudioOn(boolean isChecked);
		
		public void setIPCamAudio(boolean bAudioPlay) ;

		public void clickImgScale();

		public void touchMultiToSingleSetCh(int iCh);

		public void clickSetLEDLevel(int iIndex);

		public void toSetPassAll(boolean bSetPassAll);

		public void getSystemLog(boolean from);

		public void clickSpeaker(boolean isChecked);

		public void touchSetMicSending(boolean set);

		public void clickNewStreamType(String strType);

		public void clickBack();

		public int[] getLiveImageWidthHeight();

		public void clickSetHA();

		public boolean getNvrSingleChFlag();

		public void clickSetFrameRateControl();

		public void clickSetFocusZone();

		public void clickSetFaceDetect();
	}
}
