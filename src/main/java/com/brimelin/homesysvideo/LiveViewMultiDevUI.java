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

/**
 * This activity holds the view, gesture and channel state for live viewing of several devices.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	/**
	 * As a public static final int this value is inlined at compile time into any class that reads
	 * it, so changing it only takes effect in classes that are recompiled.
	 */
	public final static int HwDecodeSlotTmpCntMax = 24;
	
	// touch gesture modes
	private static final int NONE = 0;
	/**
	 * DRAG and ZOOM must stay different from NONE and from each other, because mode holds exactly
	 * one of them at a time.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
//*************  NattX Parameter & Settings  *******************************
	public static int nattEvent;
	public static long nattMyRemainingQuota;
	/**
	 * This is the only NattX field given a nonzero start value; the others start at 0.
	 */
	public static long nattCurrentRemainingQuota = 999000L;
	public static long nattCurrentRemainingTime;
//***************************************************************************
	
	private List<View> lvSingleCh;
	private List<View> lvAudioCh;
	
	public WebView mWebView;
	public WebView mWebViewHA;
	public int ChildNo = 1;
	/**
	 * oo, o and mo stay null until they are assigned; nothing here creates them.
	 */
	public LiveOO[] oo;
	
	/**
	 * These are ordinary instance fields, not constants, so each instance can change its own copy.
	 */
	public int M_SINGLE_CH = 0;
	public int M_CUT_BASE = 6;
	public int M_CUT_PANEL = 61;
	
	/**
	 * These per-channel flag arrays have a fixed length of 16 and start all false. Any index
	 * outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public boolean[] bConnOK = new boolean[16];
	public boolean[] bConnFail = new boolean[16];
	public boolean[] bIsCombo = new boolean[16];
	/**
	 * Unlike the 16-slot arrays above, this stays null until it is allocated elsewhere.
	 */
	public int[][] iComboCh;
	public int deviceId;
	public LiveOO o;
	public MultiDevItemOO mo;
	
	public boolean IsHomeKey;
	public boolean HW_DECODE;
	public int[] HwDecodeSlotEn;
	public boolean HW_DECODE_ANIM;
	public Bitmap[] bmpHwDecodeSlotTmp;
	public int[] HwDecodeSlotTmpCnt;
	public boolean bPortrait;
	public boolean PtzOn;
	public boolean ePTZ_On;
	private boolean IsAnimating;
	public int ScrollDownX;
	public int ScrollDownY;
	public int HotPointX;
	public int HotPointY;
	private boolean touchDownFlag;
	private boolean ZoomingFlag;
	public boolean NvrPtzSwipeForDPTZ;
	public boolean bRecord;
	public int eessn;
	public boolean PTZ_Support;
	boolean[] SingleChEnable;
	public boolean AUDIO_ENABLE;
	private boolean AudioChEnableSet;
	public boolean[] AudioChEnable;
	public boolean AudioOnEnable;
	public boolean SpeakerEnable;
	public boolean IPCamAudioOpen;
	public int AudioOnChannel;
	public int CurrentAudioCH;
	private int JoyStickIndex;
	public int SingleChNo;
	private boolean LeftBarShowFlag;
	
	public boolean HeaderMenuShowFlag;
	public boolean MultiCutShowFlag;
	public boolean SingleChShowFlag;
	public boolean AudioChShowFlag;
	public boolean PtzControlShowFlag;
	public boolean PtzSetupShowFlag;
	public boolean RelayPanelShowFlag;
	
	private int PtzBtnKey;
	private int textColorBtnOn;
	private int textColorBtnOff;
	private int iAlarmoutDuration;
	private int iPreset;
	
	public boolean DevInfoFlag;
	public boolean LIVE_RECORD_SUPPORT;
	public int[] LiveRec;
	public boolean LiveRecApplyFlag;
	public boolean LiveRecEdit;
	public boolean CareLiveRecord;
	public int DisplaySeconds;
	
	private Paint paint;
	
	//Multi Thread
	public Bitmap m_bmp;
	public boolean gestureFlag;
	public boolean LandScaleFitFlag;
	
	public Callback cb;
	    
	/**
	 * onAminEnd is called with an animation type and a status value; implementers must keep this
	 * exact spelling to override it.
	 */
	public interface AnimCallback {
		void onAminEnd(int type, int status);
	}
	
	private AnimCallback acb;
	
	public boolean IsGestureZoomFlag;
	private boolean IsSetGestureZoomBitmapFlag;
	/**
	 * The matrices and points stay null until they are assigned, so any code that touches them
	 * before then throws NullPointerException.
	 */
	private Matrix matrix;
	private Matrix savedMatrix;
	/**
	 * An int field defaults to 0, which equals NONE, so a new instance starts with no touch
	 * gesture in progress.
	 */
	private int mode;
	private PointF prev;
	private PointF mid;
    private float dist;

    /**
     * Static, so this one map is shared by every instance of the activity and keeps its entries
     * for as long as the process lives, even after the activity is destroyed and recreated.
     */
    private static HashMap<String, HashMap<String, String>> recoverEZum;
	
    /**
     * These eight codes run from 0 to 7 and must stay distinct so that one code never stands for
     * two states.
     */
    private static final int BC_DEFAULT = 0;
    private static final int BC_HEADER_MENU = 1;
    private static final int BC_MULTI_CUT = 2;
    private static final int BC_SINGLE_CH = 3;
    private static final int BC_AUDIO_CH = 4;
    private static final int BC_PTZ_CONTROL = 5;
    private static final int BC_PTZ_SETUP = 6;
    private static final int BC_LIVE_RECCORD = 7;
    
	private boolean firstInitImageSize;
	
	private Context mContext;
	public HAOO mHA;
	public SurfaceView[] mSurfaceView;
	private int[] PtzBtnArr;
	
	/**
	 * The screen and panel sizes are 0 until they are measured and set, so dividing by them before
	 * then throws ArithmeticException.
	 */
	private int ScreenWidth, ScreenHeight;
	public int PanelWidth, PanelHeight;
	private int Cut6PanelWidth, Cut6PanelHeight, NvrSingleChPanelWidth, NvrSingleChPanelHeight;
	private Bitmap bmCover, bmVFail;
	public Button btnBuy;
	private DisplayMetrics dm;
	
	public boolean[] EZumShowOn;
	public boolean[] EZumRecover;
	public boolean[] bVLossNVR;
	public boolean[] bVCoverNVR;
	private boolean[] bNvrCutProgress;
	private int firstRotate;
	public boolean bSingleChProgress;
	
	public LiveViewMultiDevUI_Lib mUILib;
	
	private Handler showHotPointIconHandler;
	private float oldDist;
	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP, PTZ_CMD_ANIM_LP_H;

	private ImageButton ibAudioCh;
	private ImageButton ibAudioCh_h;
	private ImageButton ibImgScale_h;
	private ImageButton ibMultiCut;
	private ImageButton ibMultiCut_h;
	private ImageButton ibPtzControl;
	private ImageButton ibPtzControl_h;
	private ImageButton ibRecorder;
	private ImageButton ibRecorder_h;
	private ImageButton ibSingleCh;
	private ImageButton ibSingleCh_h;
	private ImageButton ibSnapshot;
	private ImageButton ibSnapshot_h;
	private ImageView ivAudioChArrow;
	private ImageView ivBBarCmdAnimation;
	private ImageView ivGestureView;
	private ImageView ivGestureZoom;
	private ImageView ivLeftBarExpand;
	private ImageView ivLiveRecordingSingleCh;
	private ImageView ivMicAnim;
	private ImageView ivMicrophone;
	private ImageView ivMultiCutArrow;
	private ImageView ivMyLiveView;
	private ImageView ivMyLiveViewAnim;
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
	private LinearLayout llLiveNvr4CutEmpty;
	private LinearLayout llLiveNvr6CutLand;
	private LinearLayout llLiveNvr6CutLandEmpty;
	private LinearLayout llLiveNvr6CutPort;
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
	private RelativeLayout rlPtzSetupBar;
	private RelativeLayout rlRuleEngine;
	private RelativeLayout rlSettings;
	private ScrollView svAudioCh_h;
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
	public TextView tvTitleBar;
	public TextView tvVVDeviceTitle;
	private ViewPager vpAudioCh;
	private ViewPager vpPtzControl;
	private ViewPager vpSingleCh;

	private Handler handlerHideHA;
	Handler liveRecordHandler;
	private View.OnClickListener clickButton;
	private View.OnLongClickListener longClickButton;
	private View.OnTouchListener touchMicrophone;
	private KScrollView.ScrollViewListener scrollerChanged;
	private SeekBar.OnSeekBarChangeListener changeSeekBBar;
	private View.OnTouchListener touchMyLiveView;
	private View.OnTouchListener touchMultiChView;

	/**
	 * These handlers are public so other classes can post draw requests to them directly.
	 */
	public Handler handlerDrawBitmapNvr4Ch;
	public Handler handlerDrawBitmapNvr6Ch;
	public Handler handlerDrawBitmapNvr9Ch;
	public Handler handlerDrawBitmapNvr16Ch;
	public Handler handlerDrawBitmapNvrSingleCh;

	private View.OnTouchListener touchQuickPTZ;
	private View.OnTouchListener touchGestureZoom;
	public Handler handlerHideSurfaceViewCh;

}
