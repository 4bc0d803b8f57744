package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brimelin.homesysvideo.LiveAudio;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.TypeDefine;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * This silences lint's warning about SimpleDateFormat used without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine{	
	private String TAG = "kPlaybackCGI";	
	private Context mContext;
	private DisplayMetrics dm;
	/**
	 * This is public static state, so a value set by one instance is seen by every other one.
	 */
	public static String StartTime;
	private String eTime;
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	/**
	 * Static fields initialize in textual order, so Col and Row must stay declared above this
	 * line. The product is computed once (2 x 2 = 4) and does not follow later changes to Col or
	 * Row.
	 */
	private static int MultiChannel_Num = MultiChannel_Col*MultiChannel_Row;
	
	private SharedPreferences settings;
	
	public static boolean IsCGIPB = true;
	
	//CGI 快/慢轉
	private static final int RTSP_PB_STATUS_FAST_2X =2;
	private static final int RTSP_PB_STATUS_FAST_4X =4;
	private static final int RTSP_PB_STATUS_FAST_8X =8;
	private static final int RTSP_PB_STATUS_FAST_16X =16;
	private static final int RTSP_PB_STATUS_FAST_32X =32;
	private static final int RTSP_PB_STATUS_REW_2X =-2;
	private static final int RTSP_PB_STATUS_REW_4X =-4;
	private static final int RTSP_PB_STATUS_REW_8X =-8;
	private static final int RTSP_PB_STATUS_REW_16X =-16;
	private static final int RTSP_PB_STATUS_REW_32X =-32;
	private static final int RTSP_PB_STATUS_PLAY_1X =1;
	
	private static final int FADE_OUT = 1;
	private static final int UPDATE_IMAGE_MULTICH_MSG = 899;
	
	private LinearLayout llPlaybackCH;
	private LinearLayout mCtrlBtnPanel;
	private RelativeLayout rlPbController;
	private LinearLayout llPlaybackTimeStatusLandscape;
	public static int SelectedIndex = 0;
	private int PBLibChNum = 0;
	
	private String [] arrCH;
	private Button btnLive;
	private ImageButton imgBtn2CH;
	private ImageButton imgBtn4CH;
	private ImageButton imgBtn6CH;
	private ImageButton imgBtn9CH;
	private ImageButton imgBtn16CH;
	private ImageButton imgBtnDeleteCH;
	
	private ImageView ivResolution;

	private ImageView ivPBAudioSelector;
	private ImageView ivPBAudioSwitch;
	private ImageView ivPlaybackViewEmpty;
	private ImageView ivPlaybackView;
	private ImageView ivPbViewFast;
	private ImageView ivPbViewPlay;
	private ImageView ivPbViewPause;	
	private ImageView ivPbViewRewind;
	private ImageView ivSwitchScale;
	private ImageView ivEvEnableBtn;
	private ImageView ivEvTranscodeBtn;
	private ImageView ivPbStatusLandscape;
	private ImageView ivPbStatusPortrait;
	
	private ImageView imgPbControllerSwitch;
	
	private FrameLayout flMultiChEmptyBoxes;
	private FrameLayout flMultiChEmptyContainer;
	private LinearLayout llPbControllerContainer;
	private RelativeLayout rlControllerSwitchContainer;
	private TextView tvPlaybackViewTitle;
	private TextView tvPlaybackCH;
	private TextView tvPlaybackTimeLandscape;
	
	private RelativeLayout rlPlaybackStatus;
	private RelativeLayout rlPlaybackHeader;
	private RelativeLayout rlPlaybackTimeStatusPortrait;
	private TextView tvPlaybackTimePortrait;
	
	private FrameLayout playbackContainerLandscape;
	private FrameLayout playbackContainerPortrait;
	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout playbackContainerSingleChannel;
	private FrameLayout playbackMultiChannel;
	
	private ImageView ivVideoLoadingAnim;
	private ImageView ivScalePanelLoadingAnim;
	
	private FrameLayout frSingleChannelDelete;
	private FrameLayout frSingleChannelAdd;
	
	private ImageView imgSingleChannelDelete;
	private ImageView imgSingleChannelAdd;
	
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	
	/**
	 * These start as empty strings rather than null, so string calls on them work before the first
	 * seek.
	 */
	private String strRtspSeekDateTime = "";
	private String strRtspSeekParam ="";
	private String strRtspSeekDateTimeTmp = "";
	private boolean PollStreamingFlag = false;
	private boolean IsHomeKey = true;
	//Rtsp time seek function
	public static int rtspPbCutBase = 6;
	/**
	 * These are blank finals, so Java requires every constructor to assign each one exactly once
	 * before it finishes.
	 */
	private final int CB_TERMINATION;
	private final int CB_PAUSE;
	private final int CB_STOP;
	private final int CB_PLAY;
	private final int CB_PLAY_FAST;
	private final int CB_PLAY_REWIND;
	private final int CB_AUDIO_CHANNEL;
	private final int CB_AUDIO_SWITCH;
	private final int CB_PLAY_SEEK;
	private final int CB_VIDEO_SUB_CHANNEL;
	private boolean showAudio;
	private boolean isCheckAudioNum;
    private int selectChID;
    
    
	//bar touch parameter
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	// We can be in one of these 3 states 
	private static final int NONE = 0; 
	private static final int DRAG = 1; 
	private static final int ZOOM = 2; 
	/**
	 * This has the same value as ZOOM and RESOLUTION_DIALOG, so it must not be compared against
	 * mode or any other field that holds those values.
	 */
	private static final int SHOW_PAN = 2; 
	static final int RESOLUTION_DIALOG = 2; 
	/**
	 * This holds NONE, DRAG or ZOOM.
	 */
	private int mode = NONE; 
	// Remember some things for zooming, starting point and ending point
	private PointF prev = new PointF(); 
	private PointF mid = new PointF(); 
	private float dist = 1f;
	private float scale;
	public static boolean HighResolutionFlag = false;
	private static boolean LandScaleFitFlag = true;
	private static final int CHECK_PLAYSPEED = 3;
	int screenHeight, screenWidth;
	private static final int LAND_TICK_MARK_USEC = 5000;
	private Bitmap m_bmp;
	
	// for RTSP START time
	private String sTime;

	private AlertDialog ExportDialog;
	private View viewAsk;
	private boolean portrait_mode = false;
	private boolean firstInitImageSize = true;
	private boolean trySearchIP_Flag = false;
	private boolean Cloud401TryFlag = false;
	private boolean OnLoadingLibFlag = false;
	private boolean VideoLoadingFlag = false;
	private String evtStartTime;
	private String evtEndTime;
	
	private String SDCardDir;
	
	//Audio
	private ByteBuffer AudioByteBuf;
	/**
	 * Raising this value also raises the number of slots in AudioData, because that array is sized
	 * from it.
	 */
	private final static int AUDIO_QUEUE_SIZE = 3;// Audio cache size
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = 0;
	/**
	 * The slots start out null until audio is stored. The add, get and old indexes address these
	 * slots, so each must stay within 0 to AUDIO_QUEUE_SIZE - 1, which is 0 to 2.
	 */
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private boolean PlayAudioFlag = false;
	private boolean IsPaused = false;
	private boolean IsStop = false;
	private boolean LongClickFlag = false;
	private LiveAudio mLiveAudio;
	private boolean isAudioOn;
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;

	private int AudioChannel;
	private int CGIPBCurrentPlayMode;
	private int PlayMode = 0;
	private String PlayTime = "";
	private boolean IsDownloadEnd = false;
	public static int VideoChannel = 0;
	private boolean IsNeedSave= false;
	private String DownloadFilename;
	private int EXP_INDEX;
	private Handler CgiGetRecordTaskHandler;
	private PlaybackCgiPBLibController PBLibController;
	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
	private CloudGetDevAccTask cloudGetDevAccTask;
	private Handler PBLibTaskHandler;
	private CaldroidSelectorCallback callback;
	private Calendar lastUpdateTimeCal;
	private boolean firstDrawFlag = true;
	
	private boolean GoDownloadFlag = false;
	
	private boolean TouchingBarFlag = false;
	private boolean canPbControllerAnimation = true;	
	
	private boolean StartAnimationFlag;
	private int playbackContainerHeight;
	private int playbackContainerWidth;
	private boolean isDeleteMode;
	private boolean isSelectAudioMode;
	private boolean isSingleChannel;
	
	/**
	 * This is public and static, so it is shared by every instance and stays reachable after this
	 * object is gone.
	 */
	public static LiveOO o;
	/**
	 * This is also public and static and shared the same way. It is keyed by String.
	 */
	public static HashMap<String, List<PlaybackTVideoFile>> recordData;
	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
	
	private boolean Reload = false;
	private boolean keepPbStatus = false;
	
	/**
	 * This is an inner class rather than a static one, so every instance holds a reference to its
	 * enclosing PlaybackCgi.
	 */
	class chInfo{
		int id;
		int xWeight;
		int yWeight;
	}
	
	private HashMap<Integer, chInfo> allChInfo;
	private HashMap<Integer, ImageView> allChPlayView;
	
	/**
	 * This silences lint's warning about a Handler that refers to its outer object. Any pending
	 * message keeps this object reachable until the message runs.
	 */
	@SuppressLint("HandlerLeak")
	Handler nattTimesupHandler;
	@SuppressLint("HandlerLeak")
	Handler hideMultiChEmptyHandler;
	@SuppressLint("HandlerLeak")
	Handler showErrToastHandler;
	@SuppressLint("HandlerLeak")
	Handler poHandler;
	long tmpRtspPbTime;
	@SuppressLint("HandlerLeak")
	private Handler handlerPBAudio;
	@SuppressLint("HandlerLeak")
	Handler m_handler;
	@SuppressLint("HandlerLeak")
	Handler rtspSeekTimerHandler;
	private View.OnTouchListener touchView;
	@SuppressLint("HandlerLeak")
	Handler reinitImageSizeHandler;
	@SuppressLint("HandlerLeak")
	Handler LandscapeAddSingleChannelHandler;
	@SuppressLint("HandlerLeak")
	Handler pbLibControllerhandler;
	private View.OnClickListener clickPlaybackButton;
}
