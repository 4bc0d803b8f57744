package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackTVideoFile;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * This only silences the lint warning about SimpleDateFormat built without an explicit Locale.
 * Such formats follow the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine {

	/**
	 * Static, so one value is shared by all instances and outlives any single one of them while
	 * the process runs.
	 */
	private static boolean LandScaleFitFlag = true;
	static final int RESOLUTION_DIALOG = 2;
	/**
	 * These blank finals have no initializer, so every constructor must assign each of them
	 * exactly once before it returns.
	 */
	private final int CB_PLAY;
	private final int CB_PAUSE;
	private final int CB_PLAY_FAST;
	private final int CB_PLAY_REWIND;
	private final int CB_PLAY_SEEK;
	private final int CB_STOP;
	private final int CB_TERMINATION;
	private final int CB_AUDIO_SWITCH;
	private final int CB_AUDIO_CHANNEL;
	private final int CB_VIDEO_SUB_CHANNEL;
	private boolean showAudio;
	private boolean isCheckAudioNum;
	private int selectChID;
	private Matrix matrix;
	private Matrix savedMatrix;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * FADE_OUT and SHOW_PAN share the values 1 and 2 with DRAG and ZOOM, so no single variable or
	 * switch may be tested against both sets.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PAN = 2;
	private static final int LAND_TICK_MARK_USEC = 5000;
	private int mode;
	private PointF prev;
	private PointF mid;
	private static final int CHECK_PLAYSPEED = 3;
	private float dist;
	int screenHeight, screenWidth;
	private boolean portrait_mode;
	private boolean firstInitImageSize;
	private boolean trySearchIP_Flag;
	private boolean Cloud401TryFlag;

	private boolean OnLoadingLibFlag;
	private boolean VideoLoadingFlag;

	private static final int AUDIO_QUEUE_SIZE = 3;
	private int audio_add_index;
	private int audio_get_index;
	private int audio_old_index;
	private byte[][] AudioData;
	private boolean PlayAudioFlag;
	private boolean IsPaused;
	private boolean IsStop;

	private boolean LongClickFlag;

	private boolean isAudioOn;
	public PlaybackHd mContext;
	public PlaybackHd_CgiBase mCgiBase;
	private LiveOO o;
	private int VideoChannel;
	private int AudioChannel;
	private int SelectedIndex;
	private String SDCardDir;
	private int CGIPBCurrentPlayMode;

	// waiting for download
	private boolean IsDownloadEnd;
	private boolean IsNeedSave;
	private String DownloadFilename;

	private int EXP_INDEX;

	private DisplayMetrics dm;
	private float scale;

	// Toolbar
	private RelativeLayout rlPlaybackHeader, rlPlaybackStatus,
			rlPlaybackTimeStatusPortrait;
	private LinearLayout llPlaybackTimeStatusLandscape;
	private TextView tvPlaybackViewTitle, tvPlaybackTimePortrait,
			tvPlaybackTimeLandscape;
	private ImageView ivPbStatusPortrait, ivPbStatusLandscape;

	// Playback View
	private TextView tvPlaybackCH;
	private ImageView ivPBAudioSwitch, ivPBAudioSelector, ivPlaybackView,
			ivPlaybackViewEmpty, ivVideoLoadingAnim, ivScalePanelLoadingAnim;

	// Image Buttons
	private ImageButton ibListHide, imgBtn4CH, imgBtn6CH, imgBtn9CH,
			imgBtn16CH, imgBtnDeleteCH;

	private LinearLayout mCtrlBtnPanel;

	private ImageView ivSwitchScale;
	private FrameLayout frSingleChannelAdd, frSingleChannelDelete;
	private ImageView imgSingleChannelAdd, imgSingleChannelDelete;

	private String arrCH[];
	private int PlayMode = 0;
	/**
	 * Public and static: one map, keyed by String, shared by all instances, and any class can
	 * replace or modify it.
	 */
	public static HashMap<String, List<PlaybackTVideoFile>> recordData;

	private String TAG = "kPlaybackCGI";

	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	private boolean Reload = false;
	private boolean keepPbStatus = false;
	private String PlayTime = "";
	private boolean firstDrawFlag = true;
	private boolean TouchingBarFlag = false;
	private boolean canPbControllerAnimation = true;

	/**
	 * Num starts as Col times Row, 2 × 2 = 4. All three are static, so a change made through one
	 * instance is seen by every other one.
	 */
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	private static int MultiChannel_Num = 4;
	private boolean isSingleChannel;
	private boolean isDeleteMode;
	private boolean isSelectAudioMode;
	private HashMap<Integer, chInfo> allChInfo;
	private HashMap<Integer, ImageView> allChPlayView;

	/**
	 * An inner, non-static class, so every chInfo keeps its enclosing PlaybackHd_Cgi reachable.
	 */
	class chInfo {
		int id;
		int xWeight;
		int yWeight;
	}

	private FrameLayout playbackContainerPortrait,
			playbackContainerLandscape, playbackContainerSingleChannel,
			playbackContainerMultiChannel;
	private FrameLayout playbackMultiChannel;
	private FrameLayout flMultiChEmptyBoxes, flMultiChEmptyContainer;
	private int playbackContainerWidth, playbackContainerHeight;
	private AlertDialog ExportDialog;
	private LinearLayout llPbControllerContainer;
	private RelativeLayout rlPbController, rlControllerSwitchContainer;
	private ImageView imgPbControllerSwitch;
	private ImageView ivPbViewPlay, ivPbViewPause, ivPbViewRewind,
			ivPbViewFast, ivEvEnableBtn, ivEvTranscodeBtn;

	private boolean StartAnimationFlag;
	private PlaybackCgiPBLibController PBLibController;

	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;

	private String sTime;
	private String eTime;
	/**
	 * Static like recordData, so a new instance starts with whatever value an earlier one left
	 * here.
	 */
	public static String StartTime;
	private String evtStartTime;
	private String evtEndTime;
	private Calendar lastUpdateTimeCal;
	private int PBLibChNum;
	private ByteBuffer AudioByteBuf;
	private LiveAudio mLiveAudio;

	private static final int UPDATE_IMAGE_MULTICH_MSG = 0x0383;
	private Bitmap m_bmp;
	private View viewAsk;
	private PlaybackHd_CgiBase.CaldroidSelectorCallback callback;
	private CloudGetDevAccTask cloudGetDevAccTask;
	private boolean IsCGIPB = true;
	private int NVR_CUT_PANEL = 41;
	private int NVR_CUT_BASE = 4;

	private Handler ExpandAnimatorHandler;
	private Handler checkScaleFullHandler;
	private Handler getPanelSizeHandler;
	/**
	 * The annotation only silences the lint check. A message still queued keeps its handler, and
	 * whatever that handler references, reachable until it is delivered or removed.
	 */
	@SuppressLint("HandlerLeak")
	Handler hideMultiChEmptyHandler;
	@SuppressLint("HandlerLeak")
	Handler showErrToastHandler;
	@SuppressLint("HandlerLeak")
	Handler poHandler;
	@SuppressLint("HandlerLeak")
	private Handler handlerPBAudio;
	@SuppressLint("HandlerLeak")
	Handler m_handler;
	private View.OnTouchListener touchView;
	@SuppressLint("HandlerLeak")
	Handler reinitImageSizeHandler;
	@SuppressLint("HandlerLeak")
	Handler LandscapeAddSingleChannelHandler;
	int iKey;
	int tmpKey;
	@SuppressLint("HandlerLeak")
	Handler pbLibControllerhandler;
	private View.OnClickListener clickPlaybackButton;
	private Handler PBLibTaskHandler;
	private Handler CgiGetRecordTaskHandler;

	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
}
