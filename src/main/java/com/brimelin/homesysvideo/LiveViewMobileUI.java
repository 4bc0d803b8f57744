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

/**
 * This activity implements TypeDefine and holds the view references and flags for the live view
 * screen, including the multi-cut layouts, the audio and PTZ panels, and the setup wizard.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine
{	
	/**
	 * Implemented by whoever wants to know when an animation finishes. The method name is spelled
	 * onAminEnd, so implementations must use that exact spelling.
	 */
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
	private AnimCallback acb;
	public int HwDecodeSlotEn[];
	public Bitmap bmpHwDecodeSlotTmp[]; 
	public int HwDecodeSlotTmpCnt[];
	public int LiveRec[]; 
	public LiveOO o = new LiveOO();
	/**
	 * Not initialized here, so the list is null until assigned. It holds the AlarmOutOO entries
	 * declared at the end of this class.
	 */
	public List<LiveViewMobileUI.AlarmOutOO> listAlarmOutBtns;	
	/**
	 * These three flags do not start at the false default: IsHomeKey and HW_DECODE_ANIM start
	 * true, while HW_DECODE starts false.
	 */
	public boolean IsHomeKey = true;
	public boolean HW_DECODE = false;
	public boolean HW_DECODE_ANIM = true;
	
	//panel 
	public boolean bPortrait = true;
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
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
	public boolean bNvrCutProgress[] = null;
	public boolean bSingleChProgress = false;
	boolean[] SingleChEnable;
	
	private boolean LeftBarShowFlag = false;	
	public boolean HeaderMenuShowFlag = false;	
	public boolean MultiCutShowFlag = false;
	public boolean SingleChShowFlag = false;
	public boolean NvrMicrophoneShowFlag = false;
	public boolean AudioChShowFlag = false;	
	
	public boolean PtzControlShowFlag = false;	
	public boolean PtzSetupShowFlag = false;
	public boolean RelayPanelShowFlag = false;
	private int PtzBtnKey = 0;			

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
	public int[] iNvrBoxMode = null;
	boolean NvrDelChEdit;
  
	public boolean DevInfoFlag = false;
	/**
	 * Starts true, so live recording is treated as supported until something sets this to false.
	 */
	public boolean LIVE_RECORD_SUPPORT = true;
	public boolean LiveRecApplyFlag = false;
	boolean LiveRecEdit = false;
	boolean CareLiveRecord = false;
	/**
	 * Counted in seconds, so the default of 180 is 3 minutes.
	 */
	public int DisplaySeconds = 180;
	
	private int firstRotate;
	private DisplayMetrics dm; //display metrics
	private int ScreenWidth;
	private int ScreenHeight;

	//live view panel
	public int PanelWidth;
	public int PanelHeight;
	private int Cut2PanelWidth;
	private int Cut2PanelHeight;
	private int Cut6PanelWidth;
	private int Cut6PanelHeight;
	private int Cut12PanelWidth;
	private int Cut12PanelHeight;
	private int NvrSingleChPanelWidth;
	private int NvrSingleChPanelHeight;
	
    private Paint paint;
	public boolean gestureFlag;
	public boolean LandScaleFitFlag = false;
	public boolean gotoActivityFlag = false;	
	
	//gesture control	
	public boolean IsGestureZoomFlag = false;
	/**
	 * The gesture bitmaps start null. Code that draws the cover, video-loss or add-box image has
	 * to allow for them not being loaded yet.
	 */
	private boolean IsSetGestureZoomBitmapFlag = false;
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
    private int mode; 
    private PointF prev;
    private PointF mid;
    private float oldDist;
    private float dist;
	private boolean firstInitImageSize = false;
	private ImageView ivGestureView;
	private ImageView ivGestureZoom;
	
	//pull-to-refresh state of the device list
	private int AllCount;
	private boolean LoadingFlag;
	private boolean AllLoadedFlag;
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
	public TextView tvTitleBar;
	
	private ImageButton btnGetPreview;
	private EditText etIpAddress;
	private EditText etPassword;	
	private EditText etUsername;
	private EditText etPort;
	private ImageView ivQuickPTZ;
	
	private LinearLayout llLeftBar;
	private LinearLayout llLiveNvr2CutLand;
	private LinearLayout llLiveNvr2CutPort;	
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
	private RelativeLayout rlPlayback;
	private RelativeLayout rlSettings;
	private RelativeLayout rlIVS;
	private RelativeLayout rlFaceRecog;	
	private RelativeLayout rlRuleEngine;	
	
	//Main Screens
	private LinearLayout llVVBbar;	
	private ImageView ivPtzControlArrow;
	private ImageView ivSingleChArrow;	
	private ImageView ivMultiCutArrow;	
	private ImageView ivAudioChArrow;
	private ImageView ivBBarCmdAnimation;
	private RelativeLayout rlLoadingBox;
	public ProgressDialog loadingDialog;
	
	private LinearLayout llIPCamAudio;
	private LinearLayout llIPCamAudio_h;
	private LinearLayout llMultiCut;
	private LinearLayout llMultiCut_h;
	
	private LinearLayout llHeaderMenu;
	private ScrollView svNvrMicrophone_h;	
	private ScrollView svSingleCh_h;	
	private ScrollView svAudioCh_h;	
	
	private ViewPager vpAudioCh;
	private ViewPager vpNvrMicrophone;
	private ViewPager vpPtzControl;
	private ViewPager vpSingleCh;
	private ViewPager vpUoiRelayBtn;
	private List<View> lvAudioCh;
	private List<View> lvSingleCh;
	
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
	private ImageButton ibRecorder;
	private ImageButton ibPtzControl;
	private ImageButton ibMultiCut;
	private ImageButton ibSingleCh;
	private ImageButton ibAudioCh;

	private ImageButton ibRecorder_h;
	private ImageButton ibPtzControl_h;
	private ImageButton ibMultiCut_h;
	private ImageButton ibSingleCh_h;
	private ImageButton ibAudioCh_h;
	
	private ImageButton ibImgScale_h;
	private ImageButton ibSnapshot;
	private ImageButton ibSnapshot_h;
	
	private ImageButton ibNvrDelCh_h;
	private ImageButton ibNvrDelCh;
	//micro
	private ImageButton ibNvrMic;
	private ImageButton ibNvrMic_h;
	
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
	private KScrollView svPtzControl_h;
	private ImageView ivLeftBarExpand;
	
	public WebView mWebViewHA;
	public WebView mWebView;
	private WebView mWebViewWizard;
	private TableLayout tlStreamingInfo;
	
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
	public static int MAX_CH = 36;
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
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean[] EZumRecover;
	public boolean[] EZumShowOn;
	public static HashMap<String, String> HddExtraInfoMap;
	public static HashMap<String, String> HddPhysicalInfoMap;
	public static HashMap<String, String> HddPhysicalIndexMap;
	public boolean bVCoverNVR[];
	public boolean bVLossNVR[];
	public boolean bVCover;
	public boolean bVLoss;
	public boolean[] bVCover16Ch;
	public boolean[] bVLoss16Ch;

	private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    
    private ImageView ivMicrophone;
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
    
    private ImageView ivNvr4CutCh1Empty;
    private ImageView ivNvr4CutCh2Empty;
    private ImageView ivNvr4CutCh3Empty;
    private ImageView ivNvr4CutCh4Empty;
    
    private ImageView ivNvr2CutPortCh1; 
    private ImageView ivNvr2CutPortCh2; 
    
    private ImageView ivNvr2CutLandCh1; 
    private ImageView ivNvr2CutLandCh2; 
    
    private ImageView ivNvr6CutLandCh1;
    private ImageView ivNvr6CutLandCh2;
    private ImageView ivNvr6CutLandCh3;
    private ImageView ivNvr6CutLandCh4;
    private ImageView ivNvr6CutLandCh5;
    private ImageView ivNvr6CutLandCh6;
    
    private ImageView ivNvr6CutPortCh1;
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
    public class AlarmOutOO {
		public int Interface = 1;
		public int ChannelNo = 1;
		public String name = "";
		public boolean Enable = false;
	}
    
    /**
     * Null until allocated, like btnResponseFunction and sVendor above.
     */
    private int[] PtzBtnArr;
    
}
