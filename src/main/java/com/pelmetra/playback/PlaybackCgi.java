/*
 * Plays back recorded video for one channel at full size or for several channels in a split grid,
 * with a time bar, speed controls, audio selection and clip export. onCreate picks the grid
 * (NVR_CUT_BASE, NVR_CUT_PANEL, MultiChannel_Col/Row), builds the views and calls StartLoadData,
 * which sends the selected channel list and a one-minute window to PBLibController. Results come
 * back in two ways: PBLibResultCallback methods post CB_ codes to pbLibControllerhandler, and the
 * public _Update/_Play methods post numbered codes to m_handler, so view changes happen on the
 * handler's thread. Static fields (o, StartTime, VideoChannel, IsCGIPB) and
 * PlaybackCgiRecordData.VideoMultiChannels hold the shared selection. onPause tears the session
 * down with PBDestroy and sets Reload, so onResume restarts loading at PlayTime.
 */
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
import android.content.DialogInterface;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.R;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import java.io.File;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.os.Environment;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import java.util.Arrays;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import java.util.Iterator;
import java.util.Map;
import android.view.LayoutInflater;
import com.brimelin.homesysvideo.Base64Coder;

/**
 * Builds on PlaybackCgiBase, driving the time bar through calls such as setScalePanelView,
 * setScrollToTime, addRecordDataByString and clearTimeLineData, and reading its isEditVideo and
 * maxTimeRangeMillisSec state; TypeDefine supplies the LL log levels.
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine{	
	private String TAG = "kPlaybackCGI";	
	private Context mContext;
	private DisplayMetrics dm;
	/**
	 * Static, so it outlives the instance. onCreate falls back to five minutes before the current
	 * time when it is null, StartLoadData overwrites it on every load, and CalcStartTime derives
	 * sTime and eTime from it.
	 */
	public static String StartTime;
	/**
	 * End of the load window: CalcStartTime sets it one minute after StartTime, and it is sent
	 * with sTime to setVideoSubChannel.
	 */
	private String eTime;
	/**
	 * Grid columns, rows and cell count are static, so a layout chosen in one screen carries into
	 * the next until onCreate or OnClickCutButton assigns them again. MultiChannel_Num is only
	 * computed from Col and Row when the class loads; after that every branch that changes the
	 * grid sets all three by hand.
	 */
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	private static int MultiChannel_Num = MultiChannel_Col*MultiChannel_Row;      //2, 4, 6, 9 or 16 channels
	
	private SharedPreferences settings;
	
	/**
	 * Static switch between the two playback paths: when true the controller writes to a single
	 * temp.avc and rewind and fast stay enabled; when false onCreate builds a numbered backup file
	 * name and PrepareTimerBarPanel disables rewind and fast.
	 */
	public static boolean IsCGIPB = true; // true: Playback from CGI
	
	//CGI 快/慢轉
	private static final int RTSP_PB_STATUS_FAST_2X =2;
	/**
	 * Together with FAST_2X just above, these are the raw speed values _RtspUpdatePlayMode
	 * receives: a positive value plays forward, a negative one rewinds, and the size is the
	 * multiplier. For example -8 maps to PlayMode 13 and 16 maps to PlayMode 8.
	 */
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
	/**
	 * Has the same value that _UpdateImage and m_handler use as the literal 899 for one channel's
	 * frame in the grid.
	 */
	private static final int UPDATE_IMAGE_MULTICH_MSG = 899;
	
	private LinearLayout llPlaybackCH;
	private LinearLayout mCtrlBtnPanel;
	private RelativeLayout rlPbController;
	private LinearLayout llPlaybackTimeStatusLandscape;
	/**
	 * Static index used as the folder name under HomeSysVideo for backups and downloads when
	 * o.IsCloud is false; with cloud the folder is o.co.uuid instead.
	 */
	public static int SelectedIndex = 0;
	/**
	 * StartLoadData sets this to 1, and it is the first argument of every PBLibController call;
	 * callbacks with arg1 == 1 in pbLibControllerhandler match it.
	 */
	private int PBLibChNum = 0;
	
	/**
	 * Display names where index i holds channel i+1; setArrCHTitle fills it, and callers subtract
	 * one from a channel number before indexing.
	 */
	private String [] arrCH; // 通道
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
	private TextView tvPlaybackTimeLandscape; // 時間
	
	private RelativeLayout rlPlaybackStatus;
	private RelativeLayout rlPlaybackHeader;
	private RelativeLayout rlPlaybackTimeStatusPortrait;
	private TextView tvPlaybackTimePortrait; // 時間
	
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
	
	//for video playback layout
	private int NVR_CUT_BASE = 4;
	/**
	 * Together with NVR_CUT_BASE, picks the visible page of the grid; setChInfo and
	 * showMultiChannels read it as a window of positions: 41 covers positions 0–3, 42 covers 4–7,
	 * 43 covers 8–11, 44 covers 12–15, 61 covers 0–5, 62 covers 6–11, 63 covers 12–17, 91 covers
	 * 0–8 and 92 covers 9–17. getRtspFineTune slices the channel list by the same windows.
	 */
	private int NVR_CUT_PANEL = 41; // 21,41,42,43,44,61,62,63,91,92,161
	/**
	 * Read by the layout listener on playbackContainerMultiChannel: ForceReLayout rebuilds the
	 * grid even when the container size is unchanged, and MustRemoveAllViews also drops the old
	 * grid and empty boxes before building. The listener clears both once it has used them.
	 */
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	
	/**
	 * The seek target as text, the full seek command sent to the controller, and the last target
	 * actually sent; rtspSeekTimerHandler compares the last two so that each distinct target is
	 * sent only once while dragging.
	 */
	private String strRtspSeekDateTime = "";
	private String strRtspSeekParam ="";
	private String strRtspSeekDateTimeTmp = "";
	/**
	 * Loop condition of the PollStreamingTask thread; onDestroy clears it.
	 */
	private boolean PollStreamingFlag = false;
	/**
	 * Left true for leaving through the home key or another app; onStop then finishes the screen.
	 * Paths that leave on purpose (GoFinish, goLive, back, StartDownload) clear it first, and
	 * onResume sets it again.
	 */
	private boolean IsHomeKey = true;
	//Rtsp time seek function
	public static int rtspPbCutBase = 6;
	/**
	 * Set once message 1002 reports that audio can be shown; until then neither ivPBAudioSwitch
	 * nor ivPBAudioSelector is made visible.
	 */
	private boolean showAudio;
	/**
	 * When true, channels numbered above o.AudioChNum get no audio control and switching to them
	 * turns audio off.
	 */
	private boolean isCheckAudioNum;
    /**
     * A grid position (an index into PlaybackCgiRecordData.VideoMultiChannels and a cell view id),
     * not a channel number; the add and delete buttons act only when it is zero or more.
     */
    private int selectChID;
    
    
	//bar touch parameter
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	// We can be in one of these 3 states 
	private static final int NONE = 0; 
	/**
	 * The touch handlers write the literals 0, 1 and 2 into mode rather than these names. SHOW_PAN
	 * and RESOLUTION_DIALOG share the value 2; onCreateDialog and EditVideoOkToTranscode use 2 as
	 * the dialog id.
	 */
	private static final int DRAG = 1; 
	private static final int ZOOM = 2; 
	private static final int SHOW_PAN = 2; 
	static final int RESOLUTION_DIALOG = 2; 
	/**
	 * This holds NONE, DRAG or ZOOM.
	 */
    // touch mode: 0-none, 1-drag, 2-zoom
	private int mode = NONE; 
	// Remember some things for zooming, starting point and ending point
	private PointF prev = new PointF(); 
	/**
	 * mid is the pinch centre, the point postScale keeps fixed; dist is the finger spacing when
	 * the second finger went down, and each zoom step divides the new spacing by it.
	 */
	private PointF mid = new PointF(); 
	private float dist = 1f;
	/**
	 * Screen density from onCreate; swipe thresholds divide half the view width by it, so denser
	 * screens need a shorter swipe in pixels.
	 */
	private float scale;
	/**
	 * Static, but onCreate resets it to false; ivResolution toggles it and sends it to
	 * setResolutionControl.
	 */
	public static boolean HighResolutionFlag = false;
	/**
	 * Static landscape fill mode: true stretches the single view to fill the screen and lets the
	 * grid use the full area. onCreate loads it from FIT_SCREEN, treating a missing value as true.
	 */
	private static boolean LandScaleFitFlag = true;
	private static final int CHECK_PLAYSPEED = 3;
	/**
	 * Despite the names these are the width and height of ivPlaybackView, refreshed by its layout
	 * listener; all zoom, centring and swipe math uses them.
	 */
	int screenHeight, screenWidth;
	private static final int LAND_TICK_MARK_USEC = 5000;
	/**
	 * Latest single-channel frame. _UpdateImage writes it and m_handler draws it; while it is
	 * null, minZoom, checkZoom, center, CanDragImage and IsZoomInMax do nothing or report false.
	 */
	private Bitmap m_bmp;
	
	// for RTSP START time
	private String sTime;

	/**
	 * The export dialog and its inflated view; updateResolution edits viewAsk when the resolution
	 * dialog changes the choice.
	 */
	private AlertDialog ExportDialog;
	private View viewAsk;
	/**
	 * Makes the first drawn frame go through minZoom and center; later frames go through
	 * checkZoom.
	 */
	private boolean firstInitImageSize = true;
	/**
	 * Start and end text of the clip chosen in edit mode, shown in the export dialog and passed to
	 * PlaybackCgiDownload.
	 */
	private String evtStartTime;
	private String evtEndTime;
	
	/**
	 * Root folder from PelmetraLib.getRootDir; every HomeSysVideo path is built under it.
	 */
	private String SDCardDir;
	
	//Audio
	private ByteBuffer AudioByteBuf;
	/**
	 * Ring of three audio frames shared by _UpdateAudio, which writes at audio_add_index, and
	 * handlerPBAudio, which reads at audio_get_index; both hold the AudioData lock while moving an
	 * index. When frames arrive faster than they play, the writer overwrites the oldest slot.
	 */
	private final static int AUDIO_QUEUE_SIZE = 3;// Audio cache size
    // --- Audio相關 ------------------
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	//for audio
	private boolean PlayAudioFlag = false;
	/**
	 * Set by pause and stop; CB_PLAY_FAST and CB_PLAY_REWIND treat paused-but-not-stopped as
	 * frame-stepping mode.
	 */
	private boolean IsPaused = false; // 判斷是否處於Pause情況
	/**
	 * While true, new frames are not drawn, so the stopped picture stays.
	 */
	private boolean IsStop = false; // 判斷是否處於Stop情況
	/**
	 * Set by a long press on fast or rewind and cleared by a short press; the delayed steps
	 * scheduled in pbLibControllerhandler continue only while it is set.
	 */
	private boolean LongClickFlag = false;
	/**
	 * Created when the first audio frame arrives and released in PBDestroy.
	 */
	private LiveAudio mLiveAudio;
	/**
	 * Local copy of the audio state; PB_AudioSwitch flips it and CB_AUDIO_SWITCH updates it from
	 * the controller.
	 */
	private boolean isAudioOn;
	/**
	 * Created once by prePareGetRecordCallback; loadDateData uses it to query a day's records.
	 */
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;

	private int AudioChannel;
	/**
	 * The mode last reported by the device, in the same codes as PlayMode: 0 stop, 1 play, 2
	 * pause, 6–9 and 17 forward speeds, 12–15 and 18 rewind speeds. _RtspUpdatePlayMode and
	 * _UpdatePlayMode write it; poHandler message 3 and ShowPbStatus copy it into PlayMode.
	 */
	private int CGIPBCurrentPlayMode;
	// 0: stop, 2: pause
	private int PlayMode = 0; // 0-stop, 1-play, 2-pause
	/**
	 * Text of the last time shown, written by message 888; every restart (channel switch, reload,
	 * resume) begins loading at this value.
	 */
	private String PlayTime = "";
	private boolean IsDownloadEnd = false;
	/**
	 * Static; in single view it is the channel shown, and onClickSingleChPlayView, NextChAnimation
	 * and the channel dialog change it. The delete buttons set it to 0 before clearing the slot.
	 */
	public static int VideoChannel = 0;            //0 = no select, 1~16 = channel 1~16
	/**
	 * While false, onDestroy deletes the files for DownloadFilename.
	 */
	private boolean IsNeedSave= false;
	/**
	 * Export target chosen in the dialog: 1, 2, 3 and 4 come from the save-to-device, email,
	 * export and save-to-media buttons, 0 from cancel; StartDownload passes it as ExportIndex.
	 */
	private int EXP_INDEX;
	/**
	 * Created on the main thread in onCreate, so runnables posted from the record callback run
	 * there.
	 */
	private Handler CgiGetRecordTaskHandler;
    // video playback
	private PlaybackCgiPBLibController PBLibController;
	/**
	 * Created in preParePBLibCallback and passed to the controller; each method turns its
	 * arguments into a Message for pbLibControllerhandler.
	 */
	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
	/**
	 * Started once, for result -2 on a cloud device, to fetch the device login again.
	 */
	private CloudGetDevAccTask cloudGetDevAccTask;
	/**
	 * Runs delayed controller commands: repeated steps, the RTSP audio command and the play after
	 * a seek.
	 */
	private Handler PBLibTaskHandler;
	/**
	 * The time-bar listener built in PrepareTimerBarPanel and handed to setTimeSelectorCallback.
	 */
	private CaldroidSelectorCallback callback;
	/**
	 * Time of the last record fetch for today; sendCurrentSelectTime refetches when the user drags
	 * past it.
	 */
	private Calendar lastUpdateTimeCal;
	/**
	 * True until the first frame after a (re)load is drawn; message 888 ignores time updates while
	 * it is set, and the first frame runs the fit and wave animation.
	 */
	private boolean firstDrawFlag = true;
	
	/**
	 * Set when leaving for the download screen and passed to setTermination in PBDestroy; onResume
	 * clears it.
	 */
	private boolean GoDownloadFlag = false;
	
	/**
	 * True between selectTimeChange and sendCurrentSelectTime, while a finger drags the time bar;
	 * it blocks time-text updates and keeps rtspSeekTimerHandler repeating.
	 */
	private boolean TouchingBarFlag = false;
	/**
	 * False while the landscape controller slides; show and hide requests that arrive meanwhile
	 * are posted to poHandler again after 300 ms.
	 */
	private boolean canPbControllerAnimation = true;	
	
	/* Set while the zoom-in animation to full screen is running */
	private boolean StartAnimationFlag;
	/**
	 * Size the grid was last built for; the container's layout listener returns early when the
	 * size has not changed and no rebuild is forced.
	 */
	private int playbackContainerHeight;
	private int playbackContainerWidth;
	/**
	 * Delete mode and audio-select mode exclude each other: each toggle clears the other before
	 * showPlaybackByMode redraws the overlays.
	 */
	private boolean isDeleteMode; // 是否為可刪除狀態
	private boolean isSelectAudioMode; // 是否為選擇聲音狀態
	/**
	 * onCreate sets it from the number of selected channels (single when there are one or none);
	 * onClickSingleChPlayView and backToMultiChannel change it.
	 */
	private boolean isSingleChannel; // 判斷現在是否為單頻道畫面，預設為多頻道
	
	/**
	 * Static, so PlaybackCgiDownload and the dialogs can reach it; onCreate finishes at once when
	 * it is null.
	 */
	public static LiveOO o;
	/**
	 * When it holds entries as PrepareTimerBarPanel runs, they are handed to setAllRacordData
	 * before any day is loaded.
	 */
	public static HashMap<String, List<PlaybackTVideoFile>> recordData;
	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
	
	/**
	 * Set in onPause and consumed by onResume, which then restarts loading at PlayTime.
	 */
	private boolean Reload = false;
	/**
	 * While true, a speed icon set by a button press stays on screen even if the device reports
	 * another mode; poHandler message 3 clears it after the delay given to checkPlaySpeed.
	 */
	private boolean keepPbStatus = false;
	
	/**
	 * This is an inner class rather than a static one, so every instance holds a reference to its
	 * enclosing PlaybackCgi.
	 */
	// id is the view id, xWeight and yWeight are the number of cells the view spans
	class chInfo{
		/**
		 * Also the view id that getSplitChannelLayout gives the inflated cell, so findViewById(id)
		 * on the grid returns it.
		 */
		int id;
		int xWeight;
		int yWeight;
	}
	/**
	 * Seconds since 1970 of the last RTSP time accepted by _RtspUpdateTextView; 0 turns its filter
	 * off, and every play, pause, speed or seek command resets it.
	 */
	long tmpRtspPbTime;
    
    /**
     * The what values of pbLibControllerhandler; they do not overlap the codes m_handler uses.
     */
    private final int CB_VIDEO_SUB_CHANNEL = 1001;
    private final int CB_AUDIO_CHANNEL = 1002;
    private final int CB_AUDIO_SWITCH = 1003;
    private final int CB_PAUSE = 1004;
    private final int CB_STOP = 1005;
    private final int CB_PLAY = 1006;
    private final int CB_PLAY_FAST = 1007;
    private final int CB_PLAY_REWIND = 1008;
    private final int CB_PLAY_SEEK = 1009;
    private final int CB_TERMINATION = 1010;

    // 螢幕是否為豎直
    private boolean portrait_mode = true;
    
    /**
     * Allows one broadcast IP lookup after result -18; onCreate clears it for cloud devices.
     */
    private boolean trySearchIP_Flag = true;
    /**
     * Allows one cloud login fetch after result -2.
     */
    private boolean Cloud401TryFlag = true;
    /**
     * Set when a load is sent and cleared when CB_VIDEO_SUB_CHANNEL reports a result; while set,
     * m_handler draws no frames and ignores time updates.
     */
    private boolean OnLoadingLibFlag = true;
    /**
     * Mirrors whether the loading animation is shown, so getScreenOrientation can restore it after
     * moving the views.
     */
    private boolean VideoLoadingFlag = true;
    /**
     * Slot most recently passed to playAudio; handlerPBAudio frees it on the next frame, and -1
     * means nothing has played yet.
     */
    private int audio_old_index = -1;
											// false:Playback AVC
    private String DownloadFilename = "";
	// key is channel index, value is chInfo
    private HashMap<Integer, chInfo> allChInfo = new HashMap<Integer, chInfo>();

    /**
     * Maps a channel number (not a position) to the image view of its grid cell; showMultiChannels
     * adds entries and deleteSubChanel removes them.
     */
    private HashMap<Integer, ImageView> allChPlayView = new HashMap<Integer, ImageView>();

    /**
     * Receives code 1013 from the PollStreamingTask thread and leaves the screen.
     */
    @SuppressLint("HandlerLeak") Handler nattTimesupHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GoFinish();
        }
    };
    /**
     * Hides the empty placeholder boxes once loading ends; hideVideoLoading posts to it with a 200
     * ms delay.
     */
    @SuppressLint("HandlerLeak") Handler hideMultiChEmptyHandler = new Handler() {// 隱藏空白容器
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * msg.what carries the string resource id itself, so any message text can be sent with
     * sendEmptyMessage. For o.IsSupportRtspPlayback the dialog's OK button leaves the screen;
     * otherwise an alarm dialog is shown and the screen stays. Both paths also show the stop icon.
     */
    @SuppressLint("HandlerLeak") Handler showErrToastHandler = new Handler() {// 提示錯誤訊息
        @Override public void handleMessage(Message msg) {
            hideVideoLoading();
            mCtrlBtnPanel.setVisibility(View.INVISIBLE);
            if (o.IsSupportRtspPlayback) {
                PelmetraLib.NewAlertDialogBuilder(mContext).setTitle(R.string.alert).setMessage(msg.what).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        GoFinish();
                    }
                }).show();
            } else {
                PelmetraLib.showAlarmDialog(mContext, R.string.alert, msg.what);
            }
            PlayMode = 0;
            showPbStatusBySpeed(PlayMode, false);
            super.handleMessage(msg);
        }
    };

    /* Show Message Handler */
    @SuppressLint("HandlerLeak") Handler poHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // what 1 hides the landscape controller (obj tells whether the status row goes too), 2
            // shows it, and 3 ends the speed-icon hold set by checkPlaySpeed.
            switch (msg.what) {
                case 1:
                    if (!portrait_mode) {
                        boolean tmpHide = false;
                        try {
                            // obj is the Boolean put there by HideLandPan or showPan; a missing
                            // value fails the unboxing and the catch leaves tmpHide false.
                            tmpHide = (Boolean) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HideLandPan(tmpHide);
                    }
                    break;
                case 2:
                    LOG(TypeDefine.LL.V, "ShowLandPan() -> go show!!!");
                    if (!portrait_mode) {
                        llPbControllerContainer.setAlpha(0.85f);
                        rlPlaybackStatus.setAlpha(0.85f);
                        imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
                        // Only starts the slide when no slide is running and the controller is
                        // hidden; otherwise the show request is posted again after 300 ms.
                        if (canPbControllerAnimation) {
                        	if (rlPbController.getVisibility() != View.VISIBLE) {
                        		canPbControllerAnimation = false;
                        		rlPlaybackStatus.setVisibility(View.VISIBLE);
                        		ShowLandPanWithAnimation(200);
                        	}
                        } else {
                        	Message mShowLandMessage = new Message();
                            mShowLandMessage.what = 2;
                            poHandler.sendMessageDelayed(mShowLandMessage, 300);
                        }
                    } else {
                    	// Portrait has no slide animation, so both rows are shown at once and
                    	// fully opaque.
                    	rlPbController.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setAlpha(1f);
                        llPbControllerContainer.setAlpha(1f);
                    }
                    break;
                case 3:
                    keepPbStatus = false;
                    // Restores the device-reported mode only when the icon shows something else.
                    if (PlayMode != CGIPBCurrentPlayMode) showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak") private Handler handlerPBAudio = new Handler() {
        public void handleMessage(Message msg) {
            byte[] data = null;
            synchronized (AudioData) {
                // Plays the slot at audio_get_index and advances it; the slot played the time
                // before is set to null so the array does not keep old frames. For example, after
                // frames in slots 0, 1 and 2, three messages play 0, 1 and 2 in turn, and the
                // third message frees slot 1.
                if (PlayAudioFlag && AudioData[audio_get_index] != null) {
                    if (audio_old_index != -1) AudioData[audio_old_index] = null;
                    audio_old_index = audio_get_index;
                    audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
                    data = AudioData[audio_old_index];
                }
            }
            // playAudio runs outside the lock, so _UpdateAudio can store the next frame while this
            // one plays.
            if (data != null) mLiveAudio.playAudio(data, data.length);
        }
    };

    @SuppressLint("HandlerLeak") Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message is dropped while a slide or zoom animation runs, which keeps frames
            // and time text from changing under the animation.
            if (StartAnimationFlag) return;
            switch (msg.what) {
                case 1:
                    LOG(TypeDefine.LL.V, "AVCPB_CALL_PLAY_FORWARD_END");
                    // CGI playback stops at the end of the data. The other path reloads from
                    // PlayTime when the download has ended and playback is not paused, and stops
                    // otherwise.
                    if (IsCGIPB) {
                        PB_Stop();
                    } else {
                        if (!IsPaused && IsDownloadEnd) {
                            IsDownloadEnd = false;
                            String strPlayTime = PlayTime;
                            ReStartLoadData(strPlayTime, false);
                        } else {
                            PB_Stop();
                        }
                    }
                    break;
                case 2:
                    LOG(TypeDefine.LL.V, "AVCPB_CALL_PLAY_REWIND_END");
                    PB_Stop();
                    break;
                case 1001:
                    LOG(TypeDefine.LL.V, "AVCPB_CALL_DOWNLOAD_END");
                    break;
                case 101:
                    LOG(TypeDefine.LL.V, "AVCPB_ERR_NO_RECORD_DATA");
                    PelmetraLib.showToast(mContext, R.string.noRecData);
                    // For o.IsSupportRtspPlayback the screen is closed after the toast; otherwise
                    // it stays so another time can be picked.
                    if (o.IsSupportRtspPlayback) GoFinish();

                    return;
                case 102:
                    LOG(TypeDefine.LL.V, "AVCPB_ERR_NO_HDD_SIZE");
                    PelmetraLib.showToast(mContext, R.string.noHddSize);
                    break;
                case 1002:
                    LOG(TypeDefine.LL.V, "AVCPB_CALL_CAN_SHOW_AUDIO");
                    showAudio = true;
                    if (isSingleChannel) ivPBAudioSwitch.setVisibility(View.VISIBLE);
                    else ivPBAudioSelector.setVisibility(View.VISIBLE);
                    break;
                case 890:
                    // Code 890 carries no bitmap; it draws whatever m_bmp holds, so a burst of
                    // frames still draws only the newest.
                    if (m_bmp == null || StartAnimationFlag) {
                        String opt = (m_bmp == null) ? "true" : "false";
                        LOG(TypeDefine.LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + opt);
                        return;
                    }
                    if (!OnLoadingLibFlag) {
                        // The first frame after a load sets the play icon on the non-CGI path,
                        // fits the image, and plays the wave animation; clearing firstDrawFlag
                        // lets time updates through.
                        if (firstDrawFlag) {
                            if (!IsCGIPB) {
                                PlayMode = 1;
                                showPbStatusBySpeed(PlayMode, false);
                            }
                            initImageSize();
                            LOG(TypeDefine.LL.V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->" + firstDrawFlag);
                            firstDrawFlag = false;
                            WavePbViewAnimation();
                        }
                        if (!IsStop) ivPlaybackView.setImageBitmap((OnLoadingLibFlag) ? null : m_bmp);
                        // The edit button appears only in single view and only when the controller
                        // supports the video type; message 899 hides it again in the grid.
                        if (!ivEvEnableBtn.isShown() && isSingleChannel && PBLibController.isSupportVideoType()) ivEvEnableBtn.setVisibility(View.VISIBLE);
                    }
                    return;
                case 899:
                    // arg1 is the channel number, used to find that channel's cell; frames for
                    // channels without a cell are dropped.
                    int ch = (int) msg.arg1;
                    Bitmap tmpbmp = (Bitmap) msg.obj;
                    if (tmpbmp == null) return;
                    if (StartAnimationFlag || OnLoadingLibFlag) return;
                    if (firstDrawFlag) {
                        LOG(TypeDefine.LL.V, "UPDATE_IMAGE_MULTICH_MSG First");
                        if (!IsCGIPB) {
                            PlayMode = 1;
                            showPbStatusBySpeed(PlayMode, false);
                        }
                        firstDrawFlag = false;
                    }
                    ImageView iv = findSubPlayView(ch);
                    if (iv != null && !IsStop) {
                        iv.setImageBitmap(tmpbmp);
                    }
                    if (ivEvEnableBtn.isShown() && !isSingleChannel) ivEvEnableBtn.setVisibility(View.INVISIBLE);

                    return;
                case 888:
                    if (firstDrawFlag || OnLoadingLibFlag) return;
                    String Time = (String) msg.obj;
                    // A repeated time or one that arrives while the user drags the bar is ignored,
                    // so the bar does not jump away from the finger.
                    if (PlayTime.equals(Time) || TouchingBarFlag) return;
                    PlayTime = Time;
                    LOG(TypeDefine.LL.V, "m_handler PlayTime = " + PlayTime);
                    tvPlaybackTimePortrait.setText(Time);
                    tvPlaybackTimeLandscape.setText(Time);
                    // After moving the bar, today's records are fetched again only when the bar
                    // shows no record at the current time; other days and covered times keep the
                    // cached data.
                    Calendar mCal = PelmetraLib.getCalendar(PlayTime);
                    setScrollToTime(mCal);
                    
                    // 今天且目前時間沒有資料時重新載入當日資料
                    if (!isToday(mCal.getTime()) || hasDataAtCurrentTime()) break;
                    else loadDateData(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH) + 1, mCal.get(Calendar.DATE), true);
                    break;
                case 891:
                    // Posted by _UpdatePlayMode on the CGI path to show the newly reported mode.
                    ShowPbStatus();
                    break;
                case 895:
                    // Posted by _UpdateInitImageSize; the refit is delayed 300 ms through
                    // reinitImageSizeHandler.
                    reinitImageSize();
                    break;
            }
        }
    };
    
    /**
     * While the bar is being dragged, this sends a seek every 500 ms, but only when the target has
     * changed since the last send; when TouchingBarFlag is false it stops without posting again.
     */
    @SuppressLint("HandlerLeak") Handler rtspSeekTimerHandler = new Handler() {// seek拖曳請求
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!TouchingBarFlag) return;
            if (!strRtspSeekDateTimeTmp.equals(strRtspSeekDateTime)) {
                PBLibController.setPlaySeek(PBLibChNum, strRtspSeekParam, strRtspSeekDateTime);
            }
            strRtspSeekDateTimeTmp = strRtspSeekDateTime;
            rtspSeekTimerHandler.sendEmptyMessageDelayed(0, 500);
        }
    };
    
    /**
     * Drag and pinch-zoom on the single view, plus a horizontal swipe that moves to the next or
     * previous selected channel; ignored while an animation runs.
     */
    @SuppressLint("ClickableViewAccessibility") private View.OnTouchListener touchView = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (StartAnimationFlag) return false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    prev.set(event.getX(), event.getY());
                    mode = 1; // drag
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Zoom starts only when the two fingers are more than 10 px apart, since a
                    // smaller spacing makes the newDist / dist ratio jump.
                    dist = spacing(event);
                    if (spacing(event) > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = 2; // zoom
                        ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    if (mode == 1) { //使用者往左或往右拖曳的情況
                        float dx = event.getX() - prev.x;
                        // A swipe counts when the image is not wider than 1.1 times the view, the
                        // device has more than one channel and the move is longer than half the
                        // view width divided by density. For example, a width of 1080 and density
                        // 3 give 180 px. Right (dx > 0) passes 24 for the previous channel; left
                        // passes 25 for the next.
                        if (dx != 0 && !CanDragImage() && o.VideoChNum > 1 && PBLibController != null && Math.abs(dx) > screenWidth * 0.5 / scale) if (dx > 0) {
                            if (NextChAnimation(24, dx)) return true;
                        } else {
                            if (NextChAnimation(25, dx)) return true;
                        }
                    }
                    // checkZoom(true) leaves the image alone when its width is between one and
                    // five view widths and refits it otherwise, so a pinch that ends too small or
                    // too large snaps back.
                    mode = 0;
                    checkZoom(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 1) {
                        float dx = event.getX() - prev.x, dy = event.getY() - prev.y;
                        if (dx == 0) break;
                        // When the zoomed image is wider than the view, it pans in both axes from
                        // the saved matrix; otherwise only the x offset is applied and center()
                        // below puts it back in the middle.
                        if (CanDragImage()) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(dx, dy);
                        } else matrix.postTranslate(dx, 0);

                    } else if (mode == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // The scale is relative to the spacing at the second finger, applied
                            // to the saved matrix; growth stops once the image is wider than four
                            // view widths, but zooming out is still allowed.
                            float tmpScale = newDist / dist;
                            if (tmpScale > 1.f && IsZoomInMax()) return true;
                            matrix.set(savedMatrix);
                            matrix.postScale(tmpScale, tmpScale, mid.x, mid.y);
                        }
                    }
                    break;
            }
            // The matrix is applied and re-centred after every event, so edges never show a gap
            // while the image is larger than the view.
            ivPlaybackView.setImageMatrix(matrix);
            center();
            return true;
        }
    };


    /**
     * Refits the single view after a delay, skipped once the screen is finishing.
     */
    @SuppressLint("HandlerLeak") Handler reinitImageSizeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinishing()) checkZoom(false);
        }
    };
    /**
     * After the zoom into single view ends in landscape, moves the single container back under the
     * landscape parent, where getScreenOrientation would have put it.
     */
    @SuppressLint("HandlerLeak") Handler LandscapeAddSingleChannelHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerLandscape.addView(playbackContainerSingleChannel);
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak") Handler pbLibControllerhandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Callbacks that arrive after finish are ignored, so they cannot touch views that are
            // being torn down.
            if (isFinishing()) return;
            switch (msg.what) {
                case CB_AUDIO_CHANNEL:
                    LOG(TypeDefine.LL.V, "CB_AUDIO_CHANNEL");
                    // arg1 is the callback's channel argument, so only results for channel 1
                    // (PBLibChNum) are applied; a bad obj type is logged and skipped.
                    if (msg.arg1 == 1) {
                        try {
                            AudioChannel = (int) (msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CB_AUDIO_SWITCH:
                    if (msg.arg1 == 1) {
                        try {
                            isAudioOn = (boolean) (msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LOG(TypeDefine.LL.V, "CB_AUDIO_SWITCH");
                    break;
                case CB_PAUSE:
                    LOG(TypeDefine.LL.V, "CB_PAUSE");
                    if (msg.arg1 == 1) {
                        IsPaused = true;
                        IsStop = false;
                        PlayMode = 2;
                        showPbStatusBySpeed(PlayMode, false);
                    }
                    break;
                case CB_STOP:
                    LOG(TypeDefine.LL.V, "CB_STOP");
                    IsPaused = false;
                    IsStop = true;
                    PlayMode = 0;
                    showPbStatusBySpeed(PlayMode, false);
                    break;
                case CB_PLAY:
                    LOG(TypeDefine.LL.V, "CB_PLAY");
                    IsPaused = false;
                    IsStop = false;
                    PlayMode = 1;
                    showPbStatusBySpeed(PlayMode, false);
                    break;
                case CB_PLAY_FAST:
                    LOG(TypeDefine.LL.V, "CB_PLAY_FAST");
                    // While paused and not stopped, a fast callback is one step; when a long press
                    // holds LongClickFlag, the next step is requested after 200 ms (300 ms in the
                    // grid), and each step's callback schedules the one after it. A short press
                    // clears the flag and ends the chain.
                    if (IsPaused && !IsStop) {
                        int TimerTaskNumber = 200;
                        if (!isSingleChannel) TimerTaskNumber = 300;
                        PBLibTaskHandler.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (isFinishing()) return;
                                try {
                                    if (LongClickFlag) {
                                        PBLibController.setPlayFast(PBLibChNum);
                                        LOG(TypeDefine.LL.V, "PBLibController.setPlayFast(" + PBLibChNum + ")");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, TimerTaskNumber);
                    } else {
                        // Otherwise arg2 is treated as the new play mode, and on the CGI path the
                        // icon is held for 4500 ms.
                        showPbStatusBySpeed(msg.arg2, IsCGIPB);
                    }
                    break;
                case CB_PLAY_REWIND:
                    LOG(TypeDefine.LL.V, "CB_PLAY_REWIND");
                    if (IsPaused && !IsStop) {
                        int TimerTaskNumber = 200;
                        if (!isSingleChannel) TimerTaskNumber = 300;
                        PBLibTaskHandler.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (isFinishing()) return;
                                try {
                                    if (LongClickFlag) {
                                        PBLibController.setPlayRewind(PBLibChNum);
                                        LOG(TypeDefine.LL.V, "PBLibController.setPlayRewind(" + PBLibChNum + ")");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, TimerTaskNumber);
                    } else {
                        showPbStatusBySpeed(msg.arg2, IsCGIPB);
                    }
                    break;
                // update progress bar
                case CB_PLAY_SEEK:
                    // Concatenating with "" turns a null timestamp into the text "null" rather
                    // than failing.
                    String strCurrentTime = "" + msg.obj;
                    LOG(TypeDefine.LL.E, "CB_PLAY_SEEK " + strCurrentTime);
                    tvPlaybackTimePortrait.setText(strCurrentTime);
                    tvPlaybackTimeLandscape.setText(strCurrentTime);
                    break;
                case CB_TERMINATION:
                    LOG(TypeDefine.LL.V, "CB_TERMINATION");
                    break;
                case CB_VIDEO_SUB_CHANNEL:
                    // arg1 is the load result: positive means video started; -999, -16, -18, -2
                    // and -9 have their own handling, and any other value shows a download failure
                    // unless a NAT session has run out of time.
                    if (msg.arg1 > 0) {
                        if (VideoLoadingFlag) hideVideoLoading();
                        if (!mCtrlBtnPanel.isShown()) mCtrlBtnPanel.setVisibility(View.VISIBLE);//若沒顯示則顯示下方按鈕
                    } else if (msg.arg1 == -999) {
                        LOG(TypeDefine.LL.E, "Init PBLib Error!!");
                        GoFinishKill();
                    } else if (msg.arg1 == -16) {
                        showErrToastHandler.sendEmptyMessage(R.string.noRecData);
                    } else if (msg.arg1 == -18 && trySearchIP_Flag) {
                        // 嘗試IP reconnect-----------------------
                        trySearchIP_Flag = false;
                        LOG(TypeDefine.LL.I, "Relogin try~~~");
                        // The broadcast lookup runs on its own thread; the new IP is applied on
                        // the handler's thread through post, and an empty result shows an IP
                        // error.
                        new Thread(new Runnable() {
                            @Override public void run() {
                                try {
                                    String NewIp = "";
                                    NewIp = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);
                                    if (NewIp == null || NewIp.equals("")) {
                                        LOG(TypeDefine.LL.W, "Relogin But cannot get!!!");
                                        showErrToastHandler.sendEmptyMessage(R.string.errIPAdd);
                                        return;
                                    }
                                    o.IP = NewIp;
                                    LOG(TypeDefine.LL.I, "Relogin to => " + o.IP + ":" + o.Port);
                                    pbLibControllerhandler.post(new Runnable() {
                                        @Override public void run() {
                                            try {
                                                PBLibController.setLiveOO(o);
                                                setSubChannelToPBLibController(false);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        // Returning here keeps OnLoadingLibFlag set, because the retry sends a new
                        // load.
                        return;
                    } else if (msg.arg1 == -2 && o.IsCloud && Cloud401TryFlag) {
                        Cloud401TryFlag = false;
                        cloudGetDevAccTask = new CloudGetDevAccTask();
                        PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[] { 0 });
                        return;
                    } else if (msg.arg1 == -9) showErrToastHandler.sendEmptyMessage(R.string.noAuthority);
                    else if (o.NATT_EN && DeviceList.nattRemainingTime < 1) {
                        GoFinish();
                    } else {
                        showErrToastHandler.sendEmptyMessage(R.string.downFail);
                    }
                    // Every outcome that reaches here ends the loading state, so frames and time
                    // updates are accepted again.
                    OnLoadingLibFlag = false;
                    break;
            }

        }
    };

    /**
     * All split-count buttons share this listener; OnClickCutButton branches on the view id.
     */
    private View.OnClickListener clickPlaybackButton = new View.OnClickListener() {
        @Override public void onClick(View v) {
            OnClickCutButton(v.getId());
        }
    };
    
    		// The index is read before removal so the new view takes the old view's slot. The new
    		// view is detached first because a view that already has a parent cannot be added
    		// again.
            // The index is read before removal so that newView takes the slot currentView held.
            // newView is detached first because Android refuses to add a view that still has a
    public static class ViewGroupUtils {
        public static ViewGroup getParent(View view) {
            return (ViewGroup) view.getParent();
        }

        /**
         * Does nothing when the view has no parent, so callers can call it before addView without
         * checking.
         */
        public static void removeView(View view) {
            ViewGroup parent = getParent(view);
            if (parent != null) parent.removeView(view);
        }

        public static void replaceView(View currentView, View newView) {
            ViewGroup parent = getParent(currentView);
            if (parent == null) return;
            final int index = parent.indexOfChild(currentView);
            removeView(currentView);
            removeView(newView);
            parent.addView(newView, index);
        }
    }


	private void LOG(TypeDefine.LL ll, String s) {
		PelmetraLib.LOG(ll, TAG, s);
	}

	private void LOG(String s) {
		PelmetraLib.LOG(TypeDefine.LL.D, TAG, s);
	}

	/**
	 * Sets up the screen in a fixed order: the window flags and layout first, then the file paths,
	 * the grid choice, the views and listeners, the timer-bar panel and orientation, and last the
	 * controller and the first load. It leaves at once when o is null or no backup file number can
	 * be found.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG(TypeDefine.LL.V, "PBCgi onCreate()!!");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_pb_cgi);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (o == null) {
			GoFinish();
			return;
		}
		SDCardDir = PelmetraLib.getRootDir(PlaybackCgi.this);
		// CGI playback writes to one temp.avc. The other path removes slashes and colons from
		// StartTime, turns spaces into underscores and adds the channel and the next free number
		// from chkEagleEyesBackupDir, under a uuid or SelectedIndex folder.
		if (IsCGIPB) {
			File f = new File(SDCardDir + "/HomeSysVideo");
			if (!f.exists()) {
				f.mkdir();
			}
			DownloadFilename = SDCardDir + "/HomeSysVideo/temp.avc";
		} else {
			String strTime = StartTime.replace("/", "").replace(":", "")
					.replace(" ", "_");
			int iFilenameNumber = chkEagleEyesBackupDir(strTime);
			if (iFilenameNumber == -1) {
				GoFinish();
				return;
			} else {
				String backupFileName = strTime + "_" + VideoChannel + "_"
						+ PelmetraLib.getOneStr(iFilenameNumber) + ".avc";
				if (o.IsCloud) {
					DownloadFilename = SDCardDir + "/HomeSysVideo/"
							+ o.co.uuid + "/backup/" + backupFileName;
				} else {
					DownloadFilename = SDCardDir + "/HomeSysVideo/"
							+ SelectedIndex + "/backup/" + backupFileName;
                }

                LOG(TypeDefine.LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
            }
		}
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GoFinish();
			}
		});
		// Any touch on the scale panel brings the controller back; returning false lets the panel
		// still handle the touch.
		setScalePanelView((FrameLayout) findViewById(R.id.scale_panel_container), (PlaybackScalePanel) findViewById(R.id.scalePanel), new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent emv) {
				if(emv.getAction() == MotionEvent.ACTION_DOWN || emv.getAction() == MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);
				}
				return false;
			}
		});
        setTimeUnit((ImageView) findViewById(R.id.ivTimeUnit));

		settings = getSharedPreferences("EAGLEEYES_LITE_PREF",
				Context.MODE_PRIVATE);

        // A missing setting counts as fill mode, so only a stored value other than "true" turns it
        // off.
        String strFitScreen = settings.getString("FIT_SCREEN", "");
		if (strFitScreen.equals("") || strFitScreen.equals("true")) {
			LandScaleFitFlag = true;
        } else {
			LandScaleFitFlag = false;
        }

		mContext = this;
        dm = getResources().getDisplayMetrics();
        scale = dm.density;

		LOG(TypeDefine.LL.V, "===== IsCGIPB = " + IsCGIPB + " =====");
		if(StartTime == null) StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
        
		rlPlaybackHeader = (RelativeLayout) findViewById(R.id.rlPlaybackHeader);
		rlPlaybackStatus = (RelativeLayout) findViewById(R.id.rlPlaybackStatus);
		tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
		tvPlaybackViewTitle.setText(o.Title);
		
		LOG(TypeDefine.LL.V, "===== o.IsSupportRtspPlayback = " + o.IsSupportRtspPlayback + " =====");
		// For o.IsSupportRtspPlayback, picks the grid from rtspPbCutBase and the page that holds
		// VideoChannel. Base 2 gives 21; base 4, or four or fewer selected channels, gives 41–44;
		// base 9 and 16 give 91/92 and 161; any other base becomes six cells. For example, base 4
		// with VideoChannel 10 gives panel 43, and base 6 with VideoChannel 8 gives 62.
		if (o.IsSupportRtspPlayback) {
			int chNum = PlaybackCgiRecordData.getSubChannelNumbers();
			Log.v("BBB", "RTSP Sub CHs -> " + chNum);
			NVR_CUT_BASE = rtspPbCutBase;
			if (NVR_CUT_BASE == 2) {
				NVR_CUT_PANEL = 21;		// 2 CH
				MultiChannel_Num = 2;
				MultiChannel_Col = portrait_mode == true ? 1 : 2;
				MultiChannel_Row = portrait_mode == true ? 2 : 1;
			} else if ((chNum <= 4) || (NVR_CUT_BASE == 4)) {
				NVR_CUT_BASE = 4;
				if (VideoChannel > 12) {
					NVR_CUT_PANEL = 44;
                } else if (VideoChannel > 8) {
                    NVR_CUT_PANEL = 43;
                } else if (VideoChannel > 4) {
					NVR_CUT_PANEL = 42;
				} else {
					NVR_CUT_PANEL = 41;
                }
				MultiChannel_Num = 4;
				MultiChannel_Col = 2;
				MultiChannel_Row = 2;
			} else {
				if (NVR_CUT_BASE == 9) {
					NVR_CUT_PANEL = VideoChannel > 9 ? 92 : 91;	// 9 CH - First Page/Second Page
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
				} else if (NVR_CUT_BASE == 16) {
					NVR_CUT_PANEL = 161;	// 16 CH
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
				} else {
					if (VideoChannel > 12) {
						NVR_CUT_PANEL = 63;	// 6 CH - Fourth Page
					} else if (VideoChannel > 6) {
						NVR_CUT_PANEL = 62;	// 6 CH - Second/Third Page
					} else {
						NVR_CUT_PANEL = 61;	// 6 CH - First Page
					}
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode == true ? 2 : 3;
					MultiChannel_Row = portrait_mode == true ? 3 : 2;
				}
			}
        }

		rlPlaybackTimeStatusPortrait = (RelativeLayout) findViewById(R.id.rlPlaybackTimeStatusPortrait);
		llPlaybackTimeStatusLandscape = (LinearLayout) findViewById(R.id.llPlaybackTimeStatusLandscape);
		tvPlaybackTimePortrait = (TextView) findViewById(R.id.tvPlaybackTimePortrait);
		tvPlaybackTimeLandscape = (TextView) findViewById(R.id.tvPlaybackTimeLandscape);
		ivPbStatusPortrait = (ImageView) findViewById(R.id.ivPbStatusPortrait);
		ivPbStatusLandscape = (ImageView) findViewById(R.id.ivPbStatusLandscape);
		tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
		LOG(TypeDefine.LL.V, "o.VideoChNum = " + o.VideoChNum);
		// A one-channel device has no channel to name, so the label is hidden.
		if (o.VideoChNum <= 1) {
			tvPlaybackCH.setVisibility(View.INVISIBLE);
		}
		setArrCHTitle();
		ivPBAudioSwitch = (ImageView) findViewById(R.id.ivPBAudioSwitch);
		ivPBAudioSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PB_AudioSwitch();
			}
		});
        ivPBAudioSelector = (ImageView) findViewById(R.id.ivPBAudioSelector);
        ivPBAudioSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening audio selection closes delete mode; in landscape the controller and its
                // toggle are hidden so the cell overlays can be reached.
                isSelectAudioMode = !isSelectAudioMode;
                isDeleteMode = false;
                Log.d("BBB", "GGG ivPBAudioSelector.setOnClickListener >>>  showPlaybackByMode()");
                showPlaybackByMode();

                if (!portrait_mode) {
                    if (isSelectAudioMode) {
                        HideLandPan(false);
                        rlControllerSwitchContainer.setVisibility(View.GONE);
                    } else {
                        ShowLandPan(true);
                        rlControllerSwitchContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

		ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
		// The single view gets the drag, zoom and swipe handler.
		ivPlaybackView.setOnTouchListener(touchView);
		ivPlaybackViewEmpty = (ImageView) findViewById(R.id.ivPlaybackViewEmpty);
		ivVideoLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
		((AnimationDrawable) ivVideoLoadingAnim.getDrawable()).start();
		ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
		((AnimationDrawable) ivScalePanelLoadingAnim.getDrawable()).start();

		// Cloud devices do not use the broadcast IP retry after result -18.
		if (o.IsCloud) {
			trySearchIP_Flag = false;
		}

		imgBtn2CH = (ImageButton) findViewById(R.id.imgBtn2CH);
		imgBtn2CH.setOnClickListener(clickPlaybackButton);
		imgBtn4CH = (ImageButton) findViewById(R.id.imgBtn4CH);
		imgBtn4CH.setOnClickListener(clickPlaybackButton);
		imgBtn6CH = (ImageButton) findViewById(R.id.imgBtn6CH);
		imgBtn6CH.setOnClickListener(clickPlaybackButton);
		imgBtn9CH = (ImageButton) findViewById(R.id.imgBtn9CH);
		imgBtn9CH.setOnClickListener(clickPlaybackButton);
		imgBtn16CH = (ImageButton) findViewById(R.id.imgBtn16CH);
		imgBtn16CH.setOnClickListener(clickPlaybackButton);
		
		imgBtnDeleteCH = (ImageButton) findViewById(R.id.imgBtnDeleteCH);
		imgBtnDeleteCH.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                // Toggles delete mode and closes audio selection; landscape hides the controller
                // the same way the audio selector does.
                isDeleteMode = !isDeleteMode;
                isSelectAudioMode = false;
                Log.d("BBB", "HHH imgBtnDeleteCH.setOnClickListener >>>  showPlaybackByMode()");
                showPlaybackByMode();

                if (!portrait_mode) {
                    if (isDeleteMode) {
                        HideLandPan(false);
                        rlControllerSwitchContainer.setVisibility(View.GONE);
                    } else {
                        ShowLandPan(true);
                        rlControllerSwitchContainer.setVisibility(View.VISIBLE);
                    }
                }
			}
		});

		ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
		ivSwitchScale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flips fill mode, refits the single image, and resizes the grid; the grid keeps
				// its cell ratio when the container is taller than wide or fill mode is off. The
				// 4/3 ratio matches the 640/480 used when the grid is built.
				LandScaleFitFlag = !LandScaleFitFlag;
				checkZoom(false);
				int[] padding = new int[] {
						playbackContainerMultiChannel.getPaddingLeft(),
						playbackContainerMultiChannel.getPaddingTop(),
						playbackContainerMultiChannel.getPaddingRight(),
						playbackContainerMultiChannel.getPaddingBottom() };
				resetSplitChannelLayout(playbackMultiChannel,
						playbackContainerWidth, playbackContainerHeight, 4.0f / 3.0f, padding,
						MultiChannel_Col, MultiChannel_Row, allChInfo,
						playbackContainerHeight > playbackContainerWidth
								|| LandScaleFitFlag == false);
				ivSwitchScale
						.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on
								: R.drawable.pb_scale_full);
			}
		});
		HighResolutionFlag = false;
		ivResolution = (ImageView) findViewById(R.id.ivResolution);
		ivResolution.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The new quality flag goes straight to the controller, and the icon shows the new
				// state.
				HighResolutionFlag = !HighResolutionFlag;
				ivResolution.setImageResource(HighResolutionFlag ? R.drawable.pb_res_hq
						: R.drawable.pb_res_lq);
				PBLibController.setResolutionControl(PBLibChNum,
						HighResolutionFlag);
			}
		});

		btnLive = (Button) findViewById(R.id.btnLive);
		btnLive.setText("Live");
		btnLive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goLive();
			}
		});

		// add or delete split channel
		frSingleChannelAdd = (FrameLayout) findViewById(R.id.frSingleChannelAdd);
		frSingleChannelAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The full-view add and delete buttons act on selectChID, the position last
				// touched or reached by swiping.
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		imgSingleChannelAdd = (ImageView) findViewById(R.id.imgSingleChannelAdd);
		imgSingleChannelAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		frSingleChannelDelete = (FrameLayout) findViewById(R.id.frSingleChannelDelete);
		frSingleChannelDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectChID > -1) {
					// VideoChannel is cleared before the slot, so the single view then shows the
					// empty state with the add button.
					VideoChannel = 0;
					deleteSubChanel(selectChID);
				}
			}
		});
		imgSingleChannelDelete = (ImageView) findViewById(R.id.imgSingleChannelDelete);
		imgSingleChannelDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectChID > -1) {
					VideoChannel = 0;
					deleteSubChanel(selectChID);
				}
			}
		});

		// init data
		setChInfo();
		// setChInfo has filled allChInfo, which the container listener set here needs when it
		// first builds the grid.
		setMultiChListener();
		// One selected channel or none starts in single view; in single view the first slot's
		// channel becomes both the video and the audio channel.
		if (PlaybackCgiRecordData.getSubChannelNumbers() > 1) {
			isSingleChannel = false;
		} else if (PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
			isSingleChannel = true;
		} else {
			isSingleChannel = true;
		}
		LOG(TypeDefine.LL.V, "isSingleChannel = " + isSingleChannel);
		if (isSingleChannel) {
			if ((PlaybackCgiRecordData.VideoMultiChannels != null)
					&& (PlaybackCgiRecordData.VideoMultiChannels.length > 0)) {
				VideoChannel = PlaybackCgiRecordData.VideoMultiChannels[0];
			}
			AudioChannel = VideoChannel;
		}
        Log.d("BBB", "III onCreate >>>  showPlaybackByMode()");
		showPlaybackByMode();
		
		// PrepareTimerBarPanel finds the controller views that getScreenOrientation changes, and
		// both handlers exist before the callbacks that post to them; the controller must exist
		// before StartLoadData sends the first load.
		PrepareTimerBarPanel();
		getScreenOrientation();
        
		PBLibTaskHandler = new Handler();
		CgiGetRecordTaskHandler = new Handler();
		preParePBLibCallback();
        prePareGetRecordCallback();
		StartLoadData(StartTime, true);

		// For NAT connections, a polling thread watches for a dropped line and closes the screen
		// when one appears.
		if (o.NATT_EN) {
			PollStreamingFlag = true;
			PelmetraLib.executeAsyncTask(new PollStreamingTask(), new Integer[] { 0 });
		}
	}

	/**
	 * The task only starts a thread and returns null at once. After one second, that thread checks
	 * nattLineDrop every second while PollStreamingFlag is set. The first non-empty value sends
	 * message 1013 once and ends the loop; clearing the flag also ends it.
	 */
    		// The polling runs on its own thread, so the task finishes at once. The loop stops
    		// when onDestroy clears PollStreamingFlag, or after reporting a NAT line drop once.
    						// delay and poll
    							// Message 1013 is sent only once, because the thread returns right
    							// after it.
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
						while (PollStreamingFlag) {
							if (DeviceList.nattLineDrop.equals("") == false) {
								nattTimesupHandler.sendEmptyMessage(1013);
								return;
							}
							Thread.sleep(1000);
						}
					} catch (Exception ex) {
						LOG(TypeDefine.LL.E, ex.getMessage());
					}
				}
			}).start();
			return null;
		}
	}

	/**
	 * Hands o back to the library, returns result code 801 to the caller and closes.
	 */
	protected void goLive() {
		PelmetraLib.setLiveOO(o);
		IsHomeKey = false;
		setResult(801, null);
		GoFinish();
	}
	

	private void preParePBLibCallback() {
		PBControllerCb = new PlaybackCgiPBLibController.PBLibResultCallback() {

			@Override
			public void cbVideoSubChannel(int channel, String time) {
				// Each callback only posts a message to pbLibControllerhandler, and the what value
				// tells the handler which callback fired. Send the CB_ codes that handler
				// switches on.
				Message msg = new Message();
				msg.what = CB_VIDEO_SUB_CHANNEL;
				msg.arg1 = channel;
				msg.obj = time;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioChannel(int channel, int audio) {
				Message msg = new Message();
				msg.what = CB_AUDIO_CHANNEL;
				msg.arg1 = channel;
				msg.obj = audio;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioSwitch(int ChNum, boolean audioStatus) {
				Message msg = new Message();
				msg.what = CB_AUDIO_SWITCH;
				msg.arg1 = ChNum;
				msg.obj = audioStatus;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPause(int channel) {
				Message msg = new Message();
				msg.what = CB_PAUSE;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbStop(int channel) {
				Message msg = new Message();
				msg.what = CB_STOP;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlay(int channel) {
				Message msg = new Message();
				msg.what = CB_PLAY;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayFast(int channel, int progress) {
				Message msg = new Message();
				msg.what = CB_PLAY_FAST;
				msg.arg1 = channel;
				msg.arg2 = progress;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayRewind(int channel, int progress) {
				Message msg = new Message();
				msg.what = CB_PLAY_REWIND;
				msg.arg1 = channel;
				msg.arg2 = progress;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlaySeek(int channel,  String timestamp) {
				Message msg = new Message();
				msg.what = CB_PLAY_SEEK;
				msg.arg1 = channel;
				msg.obj = timestamp;
				pbLibControllerhandler.sendMessage(msg);				
			}

			@Override
			public void cbTermination(int channel) {
				Message msg = new Message();
				msg.what = CB_TERMINATION;
				msg.arg1 = channel;
				pbLibControllerhandler.sendMessage(msg);
			}
		};
		// The controller is built once with DownloadFilename and IsCGIPB, so both must be set
		// first, as onCreate does; later loads only call its setters.
		if (PBLibController == null) {
			PBLibController = new PlaybackCgiPBLibController(this, o, DownloadFilename, IsCGIPB, PBControllerCb, false);
		}
	}
	
	private void prePareGetRecordCallback() {
		if (getRecordCallback == null) {
			// Month data is not used. For one day, the cached record text for the selected channel
			// or channels is read, and drawing it on the bar is posted to the main thread; an
			// empty result leaves the panel spinner as it is.
			getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
				@Override
				public void cbGetRecordDataByMonth(int year, int month) {	
					
				}
				
				@Override
				public void cbGetRecordDataByDate(final int year, final int month,final int day) {
					final String mimStr;
					if (isSingleChannel) {
						mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{VideoChannel}, year, month, day);
					} else {
						mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
					}

					if (mimStr == null || mimStr.isEmpty()) {
						return;
					}
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								addRecordDataByString(year, month, day, mimStr);
								hideScalePanelLoading();
							}				
						}
					});
					
				}

			};
		}
		if (playbackCgiGetRecordTask == null) {
			playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
		}
	}
	private void StartLoadData(String EventTime, boolean isReLoad) {
		// Every load uses controller channel 1, resets StartTime and PlayTime to the load time and
		// hides the control buttons until CB_VIDEO_SUB_CHANNEL reports success.
		PBLibChNum = 1;
		StartTime = EventTime;
		PlayTime = EventTime;
		CalcStartTime();
		if (isSingleChannel) {
			tvPlaybackCH.setText(VideoChannel > 0 ? arrCH[VideoChannel - 1] : "");
		}
		tvPlaybackTimePortrait.setText(StartTime);
		tvPlaybackTimeLandscape.setText(StartTime);
		mCtrlBtnPanel.setVisibility(View.INVISIBLE);
		
		// A reload sets firstDrawFlag again so the next frame is refitted and time updates wait
		// for it; only the non-RTSP path resets the status icons.
		if (isReLoad){
			firstDrawFlag = true;
			if (!o.IsSupportRtspPlayback) {
				reInitParam();
			}
		}

		setSubChannelToPBLibController(isReLoad);
		
		LOG(TypeDefine.LL.V, "StartLoadData showLoading() firstDrawFlag = " + firstDrawFlag);
	}

	private void ReStartLoadData(String strEventTime, boolean isReLoad) {
		// The time line is cleared first so records from the previous selection do not stay on the
		// bar.
		clearTimeLineData();
		StartLoadData(strEventTime, isReLoad);
	}

	private void setArrCHTitle() {
		// Channel titles are read from index 1 upward; an empty or missing title becomes "CH" plus
		// the number. For example, with four channels and an empty title 2, arrCH[1] becomes
		// "CH2".
		if (o.VideoChNum > 0) {
			arrCH = new String[o.VideoChNum];
			for (int i = 0; i < o.VideoChNum; i++) 
				if (o.ChannelTitle[i + 1] != null && !o.ChannelTitle[i + 1].isEmpty())
					arrCH[i] = o.ChannelTitle[i + 1];
				else
					arrCH[i] = "CH" + (i + 1);
		}
	}

	private int[] getSelectableChannelNums(){
		// Lists channels not yet in any slot. For example, eight channels with 1 and 3 selected
		// give an array of six: 2, 4, 5, 6, 7, 8. The index check keeps the loop inside the array
		// when the selected flags and the selected count disagree.
		int[] arrChannelIds = new int[o.VideoChNum-PlaybackCgiRecordData.getSubChannelNumbers()];

		boolean[] subChs = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int index = 0;
		for (int i = 0; i < o.VideoChNum; i++) {
			if(subChs[i])continue;
			if(index<arrChannelIds.length)
				arrChannelIds[index++] = i+1;
		}
		return arrChannelIds;
	}

	private String[] getSelectableChannelNames(){
		// Same filter as getSelectableChannelNums, returning the display names in the same order
		// so the two lists line up in the dialog.
		String[] arrChannelNames = new String[o.VideoChNum-PlaybackCgiRecordData.getSubChannelNumbers()];
		boolean[] subChs = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int index = 0;
		for (int i = 0; i < o.VideoChNum; i++) {
			if(subChs[i])continue;
			if(index<arrChannelNames.length)
				arrChannelNames[index++] = arrCH[i];
		}
		return arrChannelNames;
	}

	// direction 25 moves right, anything else moves left
	private boolean NextCutAnimation(int direction) {
		// Direction 25 moves to the next page only when the device has channels beyond it, for
		// example panel 41 with more than four. The page itself changes in OnClickCutButton after
		// the slide. Going back, the panel is first set so that the button's cycle lands one page
		// earlier: 44 becomes 42, then the button steps to 43. From 42 or 62, MultiChannel_Num is
		// set to 16 so the button resets to page 1. The method returns true on every path.
		if (direction == 25) {
			boolean allowMove = false;
			Log.d("BBBSSS", "NextCutAnimation Right!");
			if (NVR_CUT_BASE == 4) {
				if ((NVR_CUT_PANEL == 41 && o.VideoChNum > 4) || (NVR_CUT_PANEL == 42 && o.VideoChNum > 8) || (NVR_CUT_PANEL == 43 && o.VideoChNum > 12)) {
					allowMove = true;
				}
				if (allowMove) {
					Log.e("BBBSSS", "NextCutAnimation Right!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if ((NVR_CUT_PANEL == 61 && o.VideoChNum > 6) || (NVR_CUT_PANEL == 62 && o.VideoChNum > 12)) {
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				if (NVR_CUT_PANEL == 91 && o.VideoChNum > 9) {
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		} else {
			boolean allowMove = false;
			Log.d("BBBSSS", "NextCutAnimation Left!");
			if (NVR_CUT_BASE == 4) {
				if (NVR_CUT_PANEL == 44) {
					NVR_CUT_PANEL = 42;
					allowMove = true;
				} else if (NVR_CUT_PANEL == 43) {
					NVR_CUT_PANEL = 41;
					allowMove = true;
				} else if (NVR_CUT_PANEL == 42) {
					MultiChannel_Num = 16;
					allowMove = true;
				}
				if (allowMove) {
					Log.e("BBBSSS", "NextCutAnimation Left!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if (NVR_CUT_PANEL == 63) {
					NVR_CUT_PANEL = 61;
					allowMove = true;
				} else if (NVR_CUT_PANEL == 62) {
					MultiChannel_Num = 16;
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				if (NVR_CUT_PANEL == 92) {
					allowMove = true;
				}
				if (allowMove) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		}

		return true;
	}

	private void startMultiCutMoveAnimation(final int BtnId, int direction) {
		// The grid slides out over 700 ms while the empty boxes slide in from the other side.
		// While it runs, StartAnimationFlag and SetPassAll(true) hold back frames and messages,
		// and at the end the same split button is clicked in code to change the page.
		// hideVideoLoading later hides the empty boxes.
		Log.i("BBBSSS", "000 startMultiCutMoveAnimation...");
		float toXDelta = (direction == 25) ? (-1) * screenWidth : screenWidth;
		TranslateAnimation oAnimation = new TranslateAnimation(0.0f, toXDelta, 0.0f, 0.0f);
		oAnimation.setDuration(700);
		oAnimation.setRepeatCount(0);
		oAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				StartAnimationFlag = true;
				SetPassAll(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				StartAnimationFlag = false;
				SetPassAll(false);
				Log.e("BBBSSS", "000 onAnimationEnd...");
				OnClickCutButton(BtnId);
			}
		});
		playbackContainerMultiChannel.startAnimation(oAnimation);

		toXDelta = (direction == 25) ? screenWidth : (-1) * screenWidth;
		oAnimation = new TranslateAnimation(toXDelta, 0.0f, 0.0f, 0.0f);
		oAnimation.setDuration(700);
		oAnimation.setRepeatCount(0);

		flMultiChEmptyContainer.setVisibility(View.VISIBLE);
		flMultiChEmptyContainer.startAnimation(oAnimation);
	}

	private boolean NextChAnimation(int direction, float alpha) {
		LOG(TypeDefine.LL.D, "NextChAnimation...");
		// Walks VideoMultiChannels around the ends, skipping empty slots (0), and records the slot
		// it stops on in selectChID. For example, with slots [3, 0, 5, 0] and channel 3 showing, a
		// left swipe (25) stops at slot 2 with channel 5, and a right swipe (24) goes from slot 0
		// to slot 3, then slot 2, also channel 5. The length + 2 bound stops the loop when every
		// slot is empty.
		int tmpChIdx = PlaybackCgiRecordData.getChannelIndex(VideoChannel);
		if (tmpChIdx < 0) {
			LOG(TypeDefine.LL.E, "NextChAnimation chIndex error!!");
			return false;
		}
		int newCh = 0;
		// step through the channel list (wrapping around) until a valid channel is found
		if (direction == 25) {
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length + 2; i++) {
				if (tmpChIdx == PlaybackCgiRecordData.VideoMultiChannels.length - 1) {
					tmpChIdx = 0;
				} else {
					tmpChIdx++;
				}
				selectChID = tmpChIdx;
				newCh = PlaybackCgiRecordData.VideoMultiChannels[tmpChIdx];
				if (newCh > 0) {
					break;
				}
			}
		} else {
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length + 2; i++) {
				if (tmpChIdx == 0) {
					tmpChIdx = PlaybackCgiRecordData.VideoMultiChannels.length - 1;
				} else {
					tmpChIdx--;
				}
				selectChID = tmpChIdx;
				newCh = PlaybackCgiRecordData.VideoMultiChannels[tmpChIdx];
				if (newCh > 0) {
					break;
				}
			}
		}
		// Returns false when no other selected channel exists, so the touch handler snaps the
		// image back instead of switching.
		if (newCh == VideoChannel || newCh < 1) {
			return false;
		} else {
			hideVideoLoading();
			checkZoom(false);
			StartAnimationFlag = true;
			SetPassAll(true);
			VideoChannel = newCh;
			AudioChannel = newCh;
			// When audio is in use, it follows the new channel, and the switch is hidden if that
			// channel has no audio.
			if (showAudio) {
				if (isCheckAudioNum) {
					if (AudioChannel > o.AudioChNum) {
						ivPBAudioSwitch.setVisibility(View.INVISIBLE);
					}
				}
				PB_AudioChannelSelect();
			}
			LOG(TypeDefine.LL.D, "NextChAnimation Loading... VideoChannel=" + VideoChannel);

			// Landscape switches without a slide and clears the animation state at once.
			if (!portrait_mode) {
				ReStartLoadData(PlayTime, true);
				StartAnimationFlag = false;
				SetPassAll(false);
				return true;
			} else {
				// The picture slides from where the finger left it to one view width to the left
				// for 25, or to the right otherwise; loading of the new channel starts when the
				// slide starts.
				float x_rate = screenWidth;
				if (direction == 25) {
					alpha *= 1;
					x_rate *= -1;
				}
				TranslateAnimation oAnimation = new TranslateAnimation(alpha, x_rate, 0.0f, 0.0f);
				oAnimation.setDuration(700);
				oAnimation.setRepeatCount(0);
				oAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						StartAnimationFlag = true;
						ReStartLoadData(PlayTime, true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						StartAnimationFlag = false;
						SetPassAll(false);
						LOG(TypeDefine.LL.V, "000 onAnimationEnd...");
						ivPlaybackViewEmpty.setVisibility(View.GONE);
					}
				});
				// Before the first frame of the current load there is nothing drawn, so the empty
				// placeholder is slid instead of the video view.
				if (firstDrawFlag) {
					ivPlaybackViewEmpty.setVisibility(View.VISIBLE);
					ivPlaybackViewEmpty.startAnimation(oAnimation);
				} else {
					ivPlaybackView.startAnimation(oAnimation);
				}
				return true;
			}
		}
	}
	
	private void showScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
	}

	private void hideScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.GONE);
	}

	private void showVideoLoading(boolean isReLoad) {
		LOG(TypeDefine.LL.V, "showVideoLoading(): StartAnimationFlag = " + StartAnimationFlag + ", froceReload = " + isReLoad);
		// During an animation the spinner is shown only for a forced reload; a forced reload also
		// blanks every view so frames of the old selection do not stay.
		if (!StartAnimationFlag || isReLoad) {
			VideoLoadingFlag = true;
			LOG(TypeDefine.LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
			LOG(TypeDefine.LL.V, "LoadingAnimShow()... VISIBLE!");
			ivVideoLoadingAnim.setVisibility(View.VISIBLE);
			
			if (isReLoad) {
				clearAllChImage();
			}
		}
	}

	private void clearAllChImage() {
		try {
			if (ivPlaybackView != null) {
				ivPlaybackView.setImageBitmap(null);
			}
			// Clears the single view and each selected channel's cell; channels without a
			// registered cell are skipped.
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
				ImageView iv = findSubPlayView(PlaybackCgiRecordData.VideoMultiChannels[i]);
				if (iv != null) {
					iv.setImageBitmap(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideVideoLoading() {
		LOG(TypeDefine.LL.V, "hideVideoLoading()");
		if (ivVideoLoadingAnim != null) {
			// Clears VideoLoadingFlag, so getScreenOrientation will not show the spinner again
			// after a rotation.
			VideoLoadingFlag = false;
			ivVideoLoadingAnim.setVisibility(View.INVISIBLE);
			if (flMultiChEmptyContainer!=null && flMultiChEmptyContainer.isShown()) {
				hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	private void WavePbViewAnimation() {
		LOG(TypeDefine.LL.V, "WavePbViewAnimation()...");
		Animation animation = AnimationUtils.loadAnimation(PlaybackCgi.this, R.anim.hd_chpanel_wave_small);
		ivPlaybackView.startAnimation(animation);
	}

	private void CalcStartTime() {
		// The load window runs from StartTime to one minute after it.
		sTime = StartTime;
		eTime = PelmetraLib.addMinute(StartTime, 1);
		LOG("sTime=" + sTime + ", eTime=" + eTime);
	}

	private void reInitParam() {
		try {
			// Sets the status icon for the CGI path (play) or clears it, then shows the pause
			// button.
			if (IsCGIPB) {
				ivPbStatusPortrait.setImageResource(R.drawable.pbv_status_play);
				ivPbStatusLandscape.setImageResource(R.drawable.pbv_status_play);
			} else {
				ivPbStatusPortrait.setImageBitmap(null);
				ivPbStatusLandscape.setImageBitmap(null);
			}
			showPlayIcon(false);
		} catch (Exception e) {
		}
	}

	private void PB_AudioSwitch() {
		// Flips the local audio state and icon, then sends the state and AudioChannel to the
		// controller; RTSP devices also get the audio command 500 ms later.
		if (isAudioOn) {
			LOG(TypeDefine.LL.V, "Audio Off, AVCPB_DL_AVControl()");
			isAudioOn = false;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
		} else {
			LOG(TypeDefine.LL.V, "Audio On, AVCPB_DL_AVControl()");
			isAudioOn = true;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
		}
		PB_AudioChannelSelect();
		if (o.IsSupportRtspPlayback) {
			PB_SetRtspAudioChCmd();
		}
	}

	private void PB_AudioChannelSelect() {
		LOG(TypeDefine.LL.V, "PB_AudioChannelSelect() ChNum=" + PBLibChNum + ", isAudioOn=" + isAudioOn + ", AudioChannel=" + AudioChannel);
		PBLibController.setAudioChannel(PBLibChNum, isAudioOn, AudioChannel);
	}

	private void PB_SetRtspAudioChCmd() {
		// The command is delayed 500 ms and skipped once the screen is finishing; errors from the
		// controller are dropped.
		PBLibTaskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				try {
					LOG(TypeDefine.LL.V, "PB_SetRtspAudioChCmd() AudioChannel=" + AudioChannel);
					PBLibController.SetRtspAudioChCmd();
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	private void PB_Pause() {
		// The local state changes without waiting for CB_PAUSE, so the icon updates at once;
		// clearing tmpRtspPbTime lets the next RTSP time through the filter.
		PBLibController.setPause(PBLibChNum);
		IsPaused = true;
		PlayMode = 2;
		tmpRtspPbTime = 0;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);
	}

	private void PB_Stop() {
		// Like PB_Pause, but also sets IsStop, so frames stop drawing and a later play on the
		// non-CGI path reloads.
		PBLibController.setStop(PBLibChNum);
		IsPaused = true;
		IsStop = true;
		PlayMode = 0;
		tmpRtspPbTime = 0;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);
	}


    private void PB_Play() {
        // After a stop on the non-CGI path, play reloads from PlayTime instead of resuming,
        // because the stop ended that session.
        if (!IsCGIPB && IsStop)
        {
        	ReStartLoadData(PlayTime, true);
        }
        else
        {
            PBLibController.setPlay(PBLibChNum);
        }

        IsPaused = false;
        IsStop = false;
        PlayMode = 1;
        tmpRtspPbTime = 0;
        showPbStatusBySpeed(PlayMode, false);
        showPlayIcon(false);
    }

    private void PB_Fast() {
        // A short press clears LongClickFlag, ending any repeated stepping. While playing, each
        // press moves to the next speed: on RTSP play 1 becomes 17, then 6, 7, 8, 9 and back to
        // 17; otherwise 1 becomes 6, then 7, 8, 9 and back to 6. A press from rewind starts
        // forward at 6. While paused the mode is left alone, and the controller's fast call
        // becomes one step.
        LongClickFlag = false;
        if (!IsPaused)
        {
            switch (PlayMode)
            {
                case 0:
                    if (o.IsSupportRtspPlayback)
                        PlayMode = 17;
                    break;
                case 1:
                    if (o.IsSupportRtspPlayback)
                        PlayMode = 17;
                    else
                        PlayMode = 6;
                    break;
                case 6:
                    PlayMode = 7;
                    break;
                case 7:
                    PlayMode = 8;
                    break;
                case 8:
                    PlayMode = 9;
                    break;
                case 9:
                    if (o.IsSupportRtspPlayback)
                        PlayMode = 17;
                    else
                        PlayMode = 6;
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18:
                    PlayMode = 6;
                    break;
                default:
                    break;
            }
            showPbStatusBySpeed(PlayMode, true);
            IsPaused = false;
            IsStop = false;
        }
        tmpRtspPbTime = 0;
        PBLibController.setPlayFast(PBLibChNum);
        showPlayIcon(true);
    }

    private void PB_Rewind() {
        // Rewind cycles 12, 13, 14, 15 and back to 12; from play or any forward speed it starts at
        // 12, and from stop only on RTSP devices.
        LongClickFlag = false;
        if (!IsPaused)
        {
            switch (PlayMode)
            {
                case 0:
                    if (o.IsSupportRtspPlayback)
                        PlayMode = 12;
                    break;
                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 15:
                case 17:
                case 18:
                    PlayMode = 12;
                    break;
                case 12:
                    PlayMode = 13;
                    break;
                case 13:
                    PlayMode = 14;
                    break;
                case 14:
                    PlayMode = 15;
                    break;
                default:
                    break;
            }
            showPbStatusBySpeed(PlayMode, true);
            IsPaused = false;
            IsStop = false;
        }
        tmpRtspPbTime = 0;
        PBLibController.setPlayRewind(PBLibChNum);
        showPlayIcon(true);
    }

    private void PB_Fast_Long() {
    	// Only in paused, not stopped state: it starts the chain of steps that CB_PLAY_FAST keeps
    	// going while LongClickFlag is set.
    	if (IsPaused && !IsStop) {
            LongClickFlag = true;
            PBLibController.setPlayFast(PBLibChNum);
        }
    }

    private void PB_Rewind_Long() {
        if (PBLibController == null)
            return;
    	if (IsPaused && !IsStop) {
            LongClickFlag = true;
            PBLibController.setPlayRewind(PBLibChNum);
        }
    }

    private void showPbStatusBySpeed(int playMode, boolean showAndHide) {
        // Also stores playMode into PlayMode. RTSP devices show one speed higher than the other
        // path for the same code: 6 shows 4x on RTSP and the plain fast icon otherwise. 12 without
        // RTSP, and 18, keep the default 2x rewind icon, and unknown codes clear the icon. With
        // showAndHide the icon is held and then replaced by the device-reported mode after 4500
        // ms.
        PlayMode = playMode;
        int nDrawableID = R.drawable.pbv_status_rewind_2x;
        switch (playMode) {
            case 0:
                nDrawableID = R.drawable.pbv_status_stop;
                break;
            case 1:
                nDrawableID = R.drawable.pbv_status_play;
                break;
            case 2:
                nDrawableID = R.drawable.pbv_status_pause;
                break;
            case 6:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_fast_4x;
                else
                    nDrawableID = R.drawable.pbv_status_fast;
                break;
            case 7:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_fast_8x;
                else
                    nDrawableID = R.drawable.pbv_status_fast_4x;
                break;
            case 8:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_fast_16x;
                else
                    nDrawableID = R.drawable.pbv_status_fast_8x;
                break;
            case 9:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_fast_32x;
                else
                    nDrawableID = R.drawable.pbv_status_fast_16x;
                break;
            case 12:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_rewind_4x;
                break;
            case 13:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_rewind_8x;
                else
                    nDrawableID = R.drawable.pbv_status_rewind_4x;
                break;
            case 14:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_rewind_16x;
                else
                    nDrawableID = R.drawable.pbv_status_rewind_8x;
                break;
            case 15:
                if (o.IsSupportRtspPlayback)
                    nDrawableID = R.drawable.pbv_status_rewind_32x;
                else
                    nDrawableID = R.drawable.pbv_status_rewind_16x;
                break;
            case 17:
                nDrawableID = R.drawable.pbv_status_fast;
                break;
            case 18:
                break;
            default:
                nDrawableID = 0;
                break;
        }
        ivPbStatusPortrait.setImageResource(nDrawableID);
        ivPbStatusLandscape.setImageResource(nDrawableID);
        if (showAndHide)
            checkPlaySpeed(4500);
    }
    
    private void ShowPbStatus()
    {
        // PlayMode follows the device even while the icon is held by keepPbStatus.
        PlayMode = CGIPBCurrentPlayMode;
        if (!keepPbStatus)
            showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
    }

    private void showPlayIcon(boolean play) {
        // true shows the play button and hides pause; false does the opposite. Either way the
        // controller is shown, since this follows a user action.
        if(play) {
            ivPbViewPlay.setVisibility(View.VISIBLE);
            ivPbViewPause.setVisibility(View.GONE);
        }
        else {
            ivPbViewPause.setVisibility(View.VISIBLE);
            ivPbViewPlay.setVisibility(View.GONE);
        }
        ShowLandPan(true);
    }

    private void CheckLandPan() {
        LOG(TypeDefine.LL.W, "CheckLandPan() -> v=" + rlPbController.getVisibility());
        // Toggles the landscape controller; in portrait it only shows it.
        if (!portrait_mode && rlPbController.getVisibility() == View.VISIBLE)
            HideLandPan(true);
        else
            ShowLandPan(true);
    }
    
    private void ShowLandPanWithAnimation(int timeMS) {
        // The PelmetraLib.SDK_API_24 path switches visibility without sliding; both paths set
        // canPbControllerAnimation back to true so later requests are not re-posted forever.
        if (!rlPbController.isShown()) {
            if (PelmetraLib.SDK_API_24) {
                rlPbController.setVisibility(View.VISIBLE);
                canPbControllerAnimation = true;
            }
            else {
                new SlideInUnderneathAnimation(rlPbController)
                        .setDuration(timeMS).setDirection(4).setListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
                                rlPbController.setVisibility(View.VISIBLE);
                                canPbControllerAnimation = true;
                            }
                        }).animate();
            }
        }
    }

    private void HideLandPanWithAnimation(int timeMS) {
        if (rlPbController.isShown()) {
            if (PelmetraLib.SDK_API_24) {
                rlPbController.setVisibility(View.GONE);
                canPbControllerAnimation = true;
            }
            else {
                new SlideOutUnderneathAnimation(rlPbController)
                        .setDuration(timeMS).setDirection(4).setListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
                                rlPbController.setVisibility(View.GONE);
                                canPbControllerAnimation = true;
                            }
                        }).animate();
            }
        }
    }

    private void HideLandPan(boolean playbackStatus) {
        // In landscape, hides the controller with a 200 ms slide and, when playbackStatus is true,
        // the status row too; if a slide is still running, the request is posted to poHandler
        // again after 300 ms. Portrait hides both rows at once.
        if (!portrait_mode) {
            if (canPbControllerAnimation) { // make sure the animation of controller has finished
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
                LOG(TypeDefine.LL.V, "imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
                if (rlPbController.isShown()) {
                    canPbControllerAnimation = false;
                    if (playbackStatus)
                        rlPlaybackStatus.setVisibility(View.GONE);
                    HideLandPanWithAnimation(200);
                }
            }
            else { // the delay of status icon, time should > controller animation time
                Message m = new Message();
                m.what = 1;
                m.obj = playbackStatus;
                poHandler.sendMessageDelayed(m, 300);
            }
        }
        else {
            rlPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }

    private void ShowLandPan(boolean playbackStatus) {
        // Shows the controller; only in landscape with playbackStatus false does it hide itself
        // again after 5000 ms.
        if (portrait_mode || playbackStatus)
            showPan(0);
        else
            showPan(5000);
    }
    public boolean _RtspUpdateTextView(String str) {
    	if (StartAnimationFlag)
    		return false;

        // Drops times that move against the play direction. In rewind, a time later than the last
        // accepted one is ignored; forward, a time earlier by less than 60 s is ignored. For
        // example, after 1000, forward play rejects 980 but accepts 900, a jump large enough to be
        // a seek. The return value says whether the text was passed on.
        long time1970 = PelmetraLib.get1970SecsFromTime(str);
        boolean playMode = isRewindMode();
        if(tmpRtspPbTime > 0 && playMode && time1970 > tmpRtspPbTime)
        	return false;
        else if(tmpRtspPbTime > 0 && !playMode && time1970 < tmpRtspPbTime && tmpRtspPbTime - time1970 < 60)
        	return false;
        else
            tmpRtspPbTime = time1970;
        _UpdateTextView(str);
        return true;
    }

    public boolean isRewindMode() {
        // Codes 12–15 and 18 are the rewind speeds; every other mode counts as forward.
        boolean playMode = false;
        switch (PlayMode) {
            case 18:
            case 12:
            case 13:
            case 14:
            case 15:
                playMode = true;
                break;
        }
        return playMode;
    }

	public void _UpdateTextView(String str) {
		if (StartAnimationFlag)
			return;

        // Time text goes through m_handler code 888, which updates both labels and the bar on the
        // main thread.
        Message m = new Message();
        m.what = 888;
        m.obj = str;
        m_handler.sendMessage(m);
	}
	
	public void _UpdateImage(Bitmap mBmp, int nChannel) {
		if (StartAnimationFlag)
			return;
		
		// Single view keeps only the newest bitmap in m_bmp and sends code 890 without it; the
		// grid sends code 899 with the bitmap and its channel, and channel 0 is dropped.
		if (isSingleChannel)
		{
			m_bmp = mBmp;
			m_handler.sendEmptyMessage(890);
		}
		else // the video is multi channel
		{
            if (nChannel > 0 && !isSingleChannel) {
			    Message m = new Message();
			    m.what = 899;
			    m.arg1 = nChannel;
			    m.obj = mBmp;
			    m_handler.sendMessage(m);
            }
            else
                LOG(TypeDefine.LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + nChannel + " so pass!!!");
		}
	}

	public void _UpdateInitImageSize() {
		m_handler.sendEmptyMessage(895);
	}

    public void _RtspUpdatePlayMode(int rtsppbStatus) {
    	LOG(TypeDefine.LL.V, "_RtspUpdatePlayMode(): rtsppbStatus = " + rtsppbStatus);
    	
    	if (StartAnimationFlag)
    		return;
    	
        Log.i("AAA", "_RtspUpdatePlayMode(): rtsppbStatus = " + rtsppbStatus);
        // Only stores the mapped mode; the icon catches up when poHandler message 3 or
        // ShowPbStatus runs. Values not listed keep the previous mode.
        int nCGIPBCurrentPlayMode = CGIPBCurrentPlayMode;
        switch (rtsppbStatus) {
            case RTSP_PB_STATUS_PLAY_1X:
                nCGIPBCurrentPlayMode = 1;
                break;
            case RTSP_PB_STATUS_FAST_2X:
                nCGIPBCurrentPlayMode = 17;
                break;
            case RTSP_PB_STATUS_FAST_4X:
                nCGIPBCurrentPlayMode = 6;
                break;
            case RTSP_PB_STATUS_FAST_8X:
                nCGIPBCurrentPlayMode = 7;
                break;
            case RTSP_PB_STATUS_FAST_16X:
                nCGIPBCurrentPlayMode = 8;
                break;
            case RTSP_PB_STATUS_FAST_32X:
                nCGIPBCurrentPlayMode = 9;
                break;
            case RTSP_PB_STATUS_REW_2X:
                nCGIPBCurrentPlayMode = 18;
                break;
            case RTSP_PB_STATUS_REW_4X:
                nCGIPBCurrentPlayMode = 12;
                break;
            case RTSP_PB_STATUS_REW_8X:
                nCGIPBCurrentPlayMode = 13;
                break;
            case RTSP_PB_STATUS_REW_16X:
                nCGIPBCurrentPlayMode = 14;
                break;
            case RTSP_PB_STATUS_REW_32X:
                nCGIPBCurrentPlayMode = 15;
                break;
            default:
                break;
        }
        CGIPBCurrentPlayMode = nCGIPBCurrentPlayMode;
    }
    
    public void _UpdatePlayMode(int nCGIPBCurrentPlayMode) {
    	LOG(TypeDefine.LL.V, "_UpdatePlayMode(): nCGIPBCurrentPlayMode = " + nCGIPBCurrentPlayMode);
    	
    	// Only the CGI path of non-RTSP devices takes this report; it is shown through m_handler
    	// code 891.
    	if (StartAnimationFlag || o.IsSupportRtspPlayback)
    		return;

        if (IsCGIPB) {
            CGIPBCurrentPlayMode = nCGIPBCurrentPlayMode;
            m_handler.sendEmptyMessage(891);
        }
    }

    public void _UpdateAudio(int nFrameSize, int nDataSize, ByteBuffer buf) {
    	if (StartAnimationFlag)
    		return;

        try {
            // The first frame creates the player: RTSP initialises with defaults, the other path
            // with the controller's sample rate and bit depth. A failed init shows a toast, closes
            // the screen and throws so the frame is not stored.
            if (!PlayAudioFlag) { // First
                mLiveAudio = new LiveAudio();
                if (o.IsSupportRtspPlayback && mLiveAudio.init() == true)
                    PlayAudioFlag = true;
                else if (!o.IsSupportRtspPlayback && mLiveAudio.init(PBLibController.GetAudioSamplesPerSec(), PBLibController.GetAudioBitsPerSample()) == true)
                    PlayAudioFlag = true;
                else
                {
                    PelmetraLib.showToast(mContext, "Initial Audio failed!");
                    GoFinish();
                    throw new Exception("");
                }
            }

            synchronized (AudioData) {
            // duplicate() reads through a separate position, so the caller's buffer position is
            // not moved; nDataSize bytes are copied into a new array in the next ring slot.
            AudioByteBuf = buf.duplicate();
            AudioData[audio_add_index] = new byte[nDataSize];
            AudioByteBuf.get(AudioData[audio_add_index], 0, nDataSize);
            // three audio buffers are used in rotation
            audio_add_index = (audio_add_index + 1) % AUDIO_QUEUE_SIZE;
            }
            // One message per stored frame, so handlerPBAudio plays each slot once unless the
            // writer has already overwritten it.
            Message m = new Message();
            m.what = nDataSize;
            handlerPBAudio.sendMessage(m);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void _PlayForwardEnd() {
        // These bridge methods only post fixed codes to m_handler, so they can be called from any
        // thread.
        m_handler.sendEmptyMessage(1);
    }

    public void _CanShowAudio() {
        m_handler.sendEmptyMessage(1002);
    }
    
    public void _ErrNoRecordData() {
        m_handler.sendEmptyMessage(101);
    }
    
    public void _ErrNoHddSize() {
        m_handler.sendEmptyMessage(102);
    }

    public void _PlayRewindEnd() {
        m_handler.sendEmptyMessage(2);
    }

    public void _PlayDownloadEnd() {
        m_handler.sendEmptyMessage(1001);
    }

    private int chkEagleEyesBackupDir(String filePath) {
        // Creates the HomeSysVideo, device and backup folders as needed and returns the next free
        // number for this time and channel, or -1 when there is no SD card or the folder cannot be
        // listed. In sorted order, each .avc name with the prefix whose numeric suffix equals the
        // current candidate moves it up by one. For example, suffixes 0, 1 and 3 give 2. A suffix
        // that is not a number while the candidate is still 0 sets it to -1.
        int nNumber = 0;
        if (Environment.getExternalStorageState().equals("removed")) {
            PelmetraLib.showToast(this, "No SD-Card.");
            return -1;
        }
        File ExtPath = new File(SDCardDir + "/HomeSysVideo");
        if (!ExtPath.exists())
            ExtPath.mkdir();
        File MyPath;
        if (o.IsCloud)
            MyPath = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid);
        else
            MyPath = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex);
        if (!MyPath.exists())
            MyPath.mkdir();
        File path;
        if (o.IsCloud)
            path = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid + "/backup");
        else
            path = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex + "/backup");
        if (!path.exists())
            path.mkdir();

        String strSearch = filePath + "_" + VideoChannel + "_";
        String[] strarray = path.list();
        try {
            // path.list() returns null when the folder cannot be read; sorting null throws, which
            // ends here with -1.
            Arrays.sort(strarray);
        }
        catch (Exception e) {
            return -1;
        }
        for (int i = 0; i < strarray.length; i++) {
            String strExtension = strarray[i].substring(strarray[i].length() - 4, strarray[i].length());
            if (!strExtension.equals(".avc"))
                continue;
            if (strarray[i].indexOf(strSearch) != -1) {
                String strExt = strarray[i].replace(strSearch, "");
                strExt = strExt.replace(".avc", "");
                try {
                    int nExt = Integer.parseInt(strExt);
                    if (nNumber == nExt)
                        nNumber++;
                }
                catch (Exception ee) {
                    if (nNumber == 0)
                        nNumber = -1;
                    LOG(TypeDefine.LL.E, "chkEagleEyesBackupDir e=" + ee.toString());
                }
            }
        }

        return nNumber;
    }
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 2) {
			try {
				// 0: 800x600, 1: 2592x1944
				int defValue = (PlaybackCgi.o.PbDownResWidth==2592)? 1 : 0;
				return PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backup_res)
						.setSingleChoiceItems(R.array.PbDownResolution, defValue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which==0 && PlaybackCgi.o.PbDownResWidth==2592 || which==1 && PlaybackCgi.o.PbDownResWidth==800) {
									if(which==1) {
										PlaybackCgi.o.PbDownResWidth = 2592;
										PlaybackCgi.o.PbDownResHeight = 1944;
									}
									else {
										PlaybackCgi.o.PbDownResWidth = 800;
										PlaybackCgi.o.PbDownResHeight = 600;
									}
									// save Preference
									PelmetraLib.SetDeviceExtraDataPref(getApplicationContext(), 1, PlaybackCgi.o);
									updateResolution();
								}
								dialog.dismiss();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	private void updateResolution() {
		// Shows the high or low label depending on whether the stored width is 2592; it does
		// nothing when no export dialog has been built.
		if(viewAsk!=null) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setText((PlaybackCgi.o.PbDownResWidth==2592)? R.string.resHigh : R.string.resLow);
		}
	}
	
	// forceReload : force reload recordData
	private void loadDateData(final int year, final int month, final int day, final boolean forceReload) {
		// Fills the bar for one day (month counts from 1). With forceReload the server is asked
		// every time; otherwise cached text is drawn, and the server is asked only when none
		// exists. Loading today also stamps lastUpdateTimeCal with the current time.
		LOG(TypeDefine.LL.V, "loadDateData(): year = "+year+", month ="+month+", day = "+day+", forceReload = "+forceReload);
		
		boolean IsShowDialog = false;
		Calendar cal = Calendar.getInstance();
		cal.set(year, month-1, day);
		if(isToday(cal.getTime())) {
			lastUpdateTimeCal = Calendar.getInstance();
		}
		
		String spliteTimes = "";
		
		if(forceReload) { // Force query server
			if(playbackCgiGetRecordTask!=null) {
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
				IsShowDialog = true;
			}
		}
		else {
			// Use the cached record data; query the server only when none is available
			if(isSingleChannel) { 
				spliteTimes = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{VideoChannel}, year, month, day);
			}
			else {
				spliteTimes = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
			}
			
			if(spliteTimes==null || spliteTimes.isEmpty()) {
				if(playbackCgiGetRecordTask!=null) {
					playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
					IsShowDialog = true;
				}
			}
			else {
				// Calculate recordData on ScalePanel
				addRecordDataByString(year, month, day, spliteTimes);
			}
		}

		// The panel spinner is shown only when a channel is selected and a query was started; the
		// record callback hides it when the data arrives.
		if(!(getSubChannel()==null) && (IsShowDialog)) {
			showScalePanelLoading();
		}
		else {
			hideScalePanelLoading();
		}
	}
	
	private void RtspSeek(int year, int month, int day, 
			int hourOfDay, int minute, int second) {
		// The command is newline-separated key:value text. When the bar is not being dragged it is
		// sent now and the 500 ms timer starts. selectTimeChange calls this before setting
		// TouchingBarFlag, so the first drag step is sent at once and the timer then keeps running
		// while the drag lasts.
		tmpRtspPbTime = 0;
		strRtspSeekDateTime = genSDateTime(year, month, day, hourOfDay, minute, second);
		strRtspSeekParam = "seek" + "\n" + "year:" + year + "\n" + "month:" + month + "\n" + 
				"day:" + day + "\n" + "hour:" + (hourOfDay) + "\n" + 
				"min:" + minute + "\n" + "sec:" + second;
		LOG(TypeDefine.LL.E, "RtspSeek >>> " + strRtspSeekDateTime);
		if(!TouchingBarFlag) {
			LOG(TypeDefine.LL.E, "RtspSeek >>> PBLibController.setPlaySeek()!!!!");
			PBLibController.setPlaySeek(PBLibChNum, strRtspSeekParam, strRtspSeekDateTime);
			strRtspSeekDateTimeTmp = strRtspSeekDateTime;
			rtspSeekTimerHandler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	private String genSDateTime(int year, int month, int day, int hourOfDay, int minute, int second) {
		// Pads month, day and time parts to two digits, so hour 9, minute 5, second 0 become
		// "09:05:00"; PlayTime uses the same form, which lets sendCurrentSelectTime compare the
		// two strings.
		return year + "/" + (month < 10 ? "0" + month : "" + month) + "/" + (day < 10 ? "0" + day : "" + day)
				+ " " + (hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay) + ":"
				+ (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);
	}
	/**
	 * Wires the controller panel: touches keep it shown, the arrow toggles it, and each button
	 * calls its PB_ method. It then loads any records passed in and installs the time-bar
	 * callback.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void PrepareTimerBarPanel() {
		
		llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
		
		rlPbController = (RelativeLayout) findViewById(R.id.rlPbController);
		rlPbController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);
				}
				return false;
			}
		});
		
		rlControllerSwitchContainer = (RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);
		imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
		imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckLandPan();
			}
		});
		
		mCtrlBtnPanel = (LinearLayout) findViewById(R.id.mCtrlBtnPanel);
		
		ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Rewind();
			}
		});
		ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				PB_Rewind_Long();
				return false;
			}
		});
		// The non-CGI path has no rewind or fast; SetEditVideoEn(false) enables them again.
		if(!IsCGIPB) {
			ivPbViewRewind.setEnabled(false);
		}
		
		ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_Pause();
			}
		});
		
		ivPbViewPlay = (ImageView) findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Play();
			}
		});
		
		ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Fast();
			}
		});
		ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				PB_Fast_Long();
				return false;
			}
		});
		if(!IsCGIPB) {
			ivPbViewFast.setEnabled(false);
		}
		
		///////////////////////////////////////////////////////////////////
		ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
		ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetEditVideoEn(true);
			}
		});
		ivEvEnableBtn.setVisibility(View.GONE);
		
		ivEvTranscodeBtn = (ImageView) findViewById(R.id.ivEvTranscodeBtn);
		ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLandPan(true);
				EditVideoOkToTranscode();
			}
		});
		ivEvTranscodeBtn.setVisibility(View.GONE);
		///////////////////////////////////////////////////////////////////
		
		if(recordData!=null && recordData.size()>0) {
			LOG(TypeDefine.LL.V, "Got recordData size() = "+recordData.size());
			setAllRacordData(recordData);
		}
		
		callback = new PlaybackCgiBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByMonth(int year, int month) {}
			
			@Override
			public void getDataByDate(int year, int month, int day) {
				LOG(TypeDefine.LL.V, "getDataByDate: year = "+year+", month = "+month+", day = "+day);
				loadDateData(year, month, day, false);
			}

			@Override
			public void selectTimeChange(int year, int month, int day, 
					int hourOfDay, int minute, int second) {
				Log.d(TAG, "selectTimeChange: "+year+"/"+month+"/"+day+" "
						+hourOfDay+":"+minute+":"+second);
				
				// Seeks while dragging only on RTSP devices with a controller; other devices load
				// the new time when the drag ends.
				if(PlaybackCgi.o.IsSupportRtspPlayback && PBLibController!=null) {
					RtspSeek(year, month, day, hourOfDay, minute, second);
				}
				
				TouchingBarFlag = true;
			}

			@Override
			public void sendCurrentSelectTime(int year, int month, int day,
					int hourOfDay, int minute, int second) {
				LOG(TypeDefine.LL.V, "sendCurrentSelectTime( "+year+"/"+month+"/"+day+" "
						+hourOfDay+":"+minute+":"+second+")");
				
				TouchingBarFlag = false;
				
				// On RTSP the release sends the final seek and plays 500 ms later; it skips the
				// non-RTSP reload below.
				if(PlaybackCgi.o.IsSupportRtspPlayback) {
					RtspSeek(year, month, day, hourOfDay, minute, second);
					PBLibTaskHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(isFinishing()) return;
							try {
								PB_Play();
							} catch(Exception e) { }
						}
					}, 500);
					
					return;
				}
				
				// Outside edit mode, a different time clears the view and reloads there. If the
				// touched time is later than the last fetch for today, the day is fetched again so
				// newer records appear.
				if(!isEditVideo) { // Play video, Not editor mode
					String DateTime = genSDateTime(year, month, day, hourOfDay, minute, second);
					if(!PlayTime.equals(DateTime) && !DateTime.equals("")) {
						ShowLandPan(true);
						ivPlaybackView.setImageBitmap(null);
						ReStartLoadData(DateTime, true);
					}
					
					if(lastUpdateTimeCal!=null) {
						Calendar touchTimeCal = Calendar.getInstance();
						touchTimeCal.set(year, month-1, day, hourOfDay, minute, second);
						if(touchTimeCal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
							loadDateData(year, month, day, true);
						}
					}
				}
			}

			@Override
			public void disableScalePanel(boolean disable) {}
		};
		setTimeSelectorCallback(callback);
	}

	private void SetEditVideoEn(boolean IsAudio) {
		// Toggles edit mode in the base class. Entering pauses, shows the export button and
		// disables play, fast and rewind; leaving enables them and resumes playback only when the
		// argument is true.
		toogleEditVideoBar();
		ShowLandPan(true);
		if(isEditVideo) {
			PB_Pause();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
			ivEvTranscodeBtn.setVisibility(View.VISIBLE);
			ivPbViewRewind.setEnabled(false);
			ivPbViewPlay.setEnabled(false);
			ivPbViewFast.setEnabled(false);
		
		} else {
			if(IsAudio) PB_Play();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
			ivEvTranscodeBtn.setVisibility(View.GONE);
			ivPbViewRewind.setEnabled(true);
			ivPbViewPlay.setEnabled(true);
			ivPbViewFast.setEnabled(true);
		}
	}
	
	
	// Get EditVideo edit time duration from the progress bar, if OK, Start transcode video.
	private void EditVideoOkToTranscode() {
		// Exports only a clip longer than 0 s and no longer than maxTimeRangeMillisSec; otherwise
		// a range error is shown. The length text splits into minutes above 59 s, so 125 s reads
		// "2 Min. 5 Sec." and 40 s reads "40 Sec.".
		PlaybackTVideoFile psf = getEditTime();
		int seconds = psf.seconds;
		LOG(TypeDefine.LL.V, "seconds = " + seconds);
		if(seconds>0 && seconds<=(int)(maxTimeRangeMillisSec/1000L)) {
			evtStartTime = date2timeStr(psf.startTime.getTime());
			evtEndTime = date2timeStr(psf.endTime.getTime());
			
			viewAsk = null;
			viewAsk = View.inflate(PlaybackCgi.this, R.layout.device_pb_cgi_dialog, null);
			ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
			ExportDialog.setView(viewAsk, 0, 0, 0, 0);
			ExportDialog.show();
			
			// The title labels drop the final character of each string resource.
			String tmpString = getString(R.string.starttime_);
			((TextView) viewAsk.findViewById(R.id.tvSTimeTitle)).setText(tmpString.substring(0 , tmpString.length()-1));
			((TextView) viewAsk.findViewById(R.id.tvStartTime)).setText(evtStartTime);
			tmpString = getString(R.string.endtime_);
			((TextView) viewAsk.findViewById(R.id.tvETimeTitle)).setText(tmpString.substring(0 , tmpString.length()-1));
			((TextView) viewAsk.findViewById(R.id.tvEndTime)).setText(evtEndTime);
			tmpString = (seconds>59)? seconds/60+" Min. "+seconds%60 : ""+seconds;
			tmpString = tmpString+" Sec.";
			((TextView) viewAsk.findViewById(R.id.tvRange)).setText(tmpString);
			
			// The resolution row appears only when o.IsSupportRecordPath is set; a saved "WxH"
			// preference replaces o's size, and a badly formed value is logged and ignored.
			if(PlaybackCgi.o.IsSupportRecordPath) {
				viewAsk.findViewById(R.id.tvResolution).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(2);
					}
				});
				
				try {
					final String downRes = PelmetraLib.GetDeviceExtraDataPref(PlaybackCgi.this, 1,
							PlaybackCgi.o, "");
					if(!downRes.equals("")) {
						PlaybackCgi.o.PbDownResWidth = Integer.parseInt(downRes.split("x")[0], 10);
						PlaybackCgi.o.PbDownResHeight = Integer.parseInt(downRes.split("x")[1], 10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateResolution();
			}
			else {
				viewAsk.findViewById(R.id.llResolution).setVisibility(View.GONE);
			}
			
			((Button) viewAsk.findViewById(R.id.btnSave2media)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=4;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnSave2device)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=1;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnEmail)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=2;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnExport)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=3;
					StartDownload();
				}
			});
			
			((Button) viewAsk.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EXP_INDEX=0;
					ExportDialog.dismiss();
				}
			});
			
			return;
		}
		else {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
		}
		
	}
	private void StartDownload() {
		// Leaves edit mode without resuming and passes the clip through PlaybackCgiDownload's
		// static fields before starting it. IsHomeKey false keeps onStop from finishing this
		// screen, and GoDownloadFlag goes to setTermination when onPause tears down.
		ExportDialog.dismiss();
		
		SetEditVideoEn(false);
		
		PlaybackCgiDownload.o = o;
		PlaybackCgiDownload.StartTime = evtStartTime;
		PlaybackCgiDownload.EndTime = evtEndTime;
		PlaybackCgiDownload.VideoChannel = VideoChannel;
		PlaybackCgiDownload.ExportIndex = EXP_INDEX;
		PlaybackCgiDownload.folderName = o.IsCloud? o.co.uuid : SelectedIndex+"";
		PlaybackCgiDownload.IsCGIPB = IsCGIPB;
		PlaybackCgiDownload.DownloadFilename = IsCGIPB? "" : DownloadFilename;
		
		IsHomeKey = false;
		GoDownloadFlag = true;
		startActivity(new Intent(PlaybackCgi.this, PlaybackCgiDownload.class));
	}
	
	private boolean OnTouchMultiCutView(View v, MotionEvent event) {
		
		// On RTSP devices a cell touch is either a page swipe or a tap: a move longer than half
		// the view width divided by density slides the grid, and anything shorter acts as a click
		// that adds a channel on an empty cell or opens the cell full size.
		if(StartAnimationFlag) return false;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			prev.set(event.getX(), event.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_UP:
			if (mode == 1) {	// 滑動
				float diffX = event.getX() - prev.x;
				if(diffX != 0) {
					Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX="+diffX);
					
					if(PBLibController!=null && Math.abs(diffX) > screenWidth*0.5/scale) {
						if(diffX>0 && NextCutAnimation(24)) return true;
						else if(diffX<0 && NextCutAnimation(25)) return true;
					}
				}
				
				// Single click Event
				Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");
				if(v.getId() == R.id.frAdd) {
					addSubChanel(selectChID);
				}
				else {
					onClickSingleChPlayView(v);
				}
			}
			mode = 0;
			break;
		}
		return true;
	}

	public void minZoom() {
		if(m_bmp == null)
			return;
		
		// Scales by the smaller of the width and height ratios so the whole frame fits. For
		// example, 640x480 in a 1080x1200 view uses 1.6875 and gives 1080x810.
		float minScaleR = Math.min(
				(float) screenWidth / (float) m_bmp.getWidth(),
				(float) screenHeight / (float) m_bmp.getHeight());
		
		matrix.postScale(minScaleR, minScaleR);
	}

	private void reinitImageSize(){
		// The refit waits 300 ms through reinitImageSizeHandler, which skips it once the screen is
		// finishing.
		reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
	}

	private void backToMultiChannel(){

		if(isEditVideo)
			SetEditVideoEn(true);
		boolean isSingleChannel = this.isSingleChannel;
		this.isSingleChannel = false;

		Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime, true);
		if(!isSingleChannel)
			return;

		Log.d("BBB", "JJJ VideoChannel = "+VideoChannel);
		ImageView ivSubChannelView;
		if(VideoChannel > 0){
			ivSubChannelView = findSubPlayView(VideoChannel);
		}else
			ivSubChannelView = (ImageView) playbackMultiChannel.findViewById(selectChID).findViewById(R.id.imgChPlayView);
		
		try{
			ivSubChannelView.setImageBitmap(((BitmapDrawable)ivPlaybackView.getDrawable()).getBitmap());
		}catch(Exception e){
		}
		
		try{
			View subChannelView = (View) ivSubChannelView.getParent();
			subChannelView.bringToFront();
			ZoomInOutAnimation animation = new ZoomInOutAnimation(playbackContainerSingleChannel, subChannelView);
			animation.setDuration(300);
			animation.setCallback(new AnimationCallback(){

				@Override
				public void onAnimationStart(Animation animation) {
					StartAnimationFlag = true;
				}
					 
			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	
					StartAnimationFlag = false;
			    	ivPlaybackView.setImageBitmap(null);
			    	
			    }
			});
			animation.animateFromDestination();
		}catch(Exception e){}

	
		
	}

	private void initImageSize(){

		if(m_bmp == null)
			return;

		if(firstInitImageSize){
			minZoom();
			center();
			ivPlaybackView.setImageMatrix(matrix);
			firstInitImageSize = false;
		}else{
			checkZoom(false);
		}


	}

	public boolean CanDragImage() {
		// Maps the bitmap through a copy of the current matrix; the image can be panned only when
		// it is more than 1.1 times as wide as the view.
		if(m_bmp == null)
			return false;
		
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		if (rect.width() > screenWidth * 1.1f)
			return true;
		else
			return false;
	}
	
	public boolean IsZoomInMax() {
		// The zoom-in limit is four view widths, measured the same way as in CanDragImage.
		if(m_bmp == null)
			return false;
		
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		if (rect.width() > screenWidth * 4.0f)
			return true;
		else
			return false;
	}
	

	public void checkZoom(boolean mustZoom) {
		// With mustZoom, a width between one and five view widths is left alone. Portrait, or
		// landscape without fill, starts from a new matrix scaled by the smaller ratio so the
		// whole frame fits. Landscape fill scales the current matrix separately on each axis to
		// fill the view exactly; for example, mapped 1600x1200 in a 2000x1000 view scales by 1.25
		// and 0.833.
		if(m_bmp == null)
			return;

		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);
		int height = Math.round(rect.height());
		int width = Math.round(rect.width());

		if (mustZoom && (width >= screenWidth &&  width <= screenWidth * 5.0f))
			return;

		float resizeScale = 0;
		if(portrait_mode || !LandScaleFitFlag) {
			// portrait mode / do not full screen
			matrix = new Matrix();
			resizeScale = Math.min(
					(float) screenWidth / (float) m_bmp.getWidth(),
					(float) screenHeight / (float) m_bmp.getHeight());

			matrix.postScale(resizeScale, resizeScale);
			
		} else {// landscape mode
			resizeScale = (float) screenWidth / (float) width;
			float heightScale = (float) screenHeight / (float) height;
			matrix.postScale(resizeScale, heightScale);

		}
		center();
		ivPlaybackView.setImageMatrix(matrix);

	}

	public void center() {

		if(m_bmp == null)
			return;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (height < screenHeight)
			deltaY = (screenHeight - height) / 2 - rect.top;
		else if (rect.top > 0)
			deltaY = -rect.top;
		else if (rect.bottom < screenHeight)
			deltaY = ivPlaybackView.getHeight() - rect.bottom;

		if (width < screenWidth)
			deltaX = (screenWidth - width) / 2 - rect.left;
		else if (rect.left > 0)
			deltaX = -rect.left;
		else if (rect.right < screenWidth)
			deltaX = screenWidth - rect.right;
		matrix.postTranslate(deltaX, deltaY);
	}

	public float spacing(MotionEvent event) {
		// Needs at least two pointers; callers reach it only on pointer-down and in zoom mode.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	public void SetPassAll(boolean IsOn){
		
		if(PBLibController != null)
			PBLibController.SetPassAll(IsOn);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
 
		super.onConfigurationChanged(newConfig);
		getScreenOrientation();
	}

	private void getScreenOrientation() {
		
		int orientation = getResources().getConfiguration().orientation;
		if(isEditVideo)
			SetEditVideoEn(true);
		
		portrait_mode = (orientation == Configuration.ORIENTATION_PORTRAIT) ? true : false;
		if( portrait_mode ) {
			LOG(TypeDefine.LL.V, "Changed to PORTRAIT");

			// The portrait placeholder is 280 dp tall, converted with the density; landscape uses
			// the full screen height.
			ivPlaybackViewEmpty.getLayoutParams().height = (int)(280 * scale);
			rlPlaybackHeader.setVisibility(View.VISIBLE);
			playbackContainerLandscape.setVisibility(View.GONE);
			playbackContainerPortrait.setVisibility(View.VISIBLE);
			
			if(playbackContainerSingleChannel != null){
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
		    	playbackContainerPortrait.addView(playbackContainerSingleChannel);
			}

			if(playbackContainerMultiChannel != null){
				ViewGroupUtils.removeView(playbackContainerMultiChannel);
		    	playbackContainerPortrait.addView(playbackContainerMultiChannel);
			}

			if(flMultiChEmptyContainer != null){
				ViewGroupUtils.removeView(flMultiChEmptyContainer);
		    	playbackContainerPortrait.addView(flMultiChEmptyContainer);
			}

	    	if (isSingleChannel) {
	    		frSingleChannelAdd.bringToFront();
	    		frSingleChannelDelete.bringToFront();
	    		llPlaybackCH.bringToFront();
	    	}
			rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
			llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
			ivSwitchScale.setVisibility(View.GONE);
		
			
			ViewGroupUtils.removeView(ivVideoLoadingAnim);
			playbackContainerPortrait.addView(ivVideoLoadingAnim);
			ivVideoLoadingAnim.bringToFront();
			
			ShowLandPan(true);			
			rlControllerSwitchContainer.setVisibility(View.GONE);
		} else {
			LOG(TypeDefine.LL.V, "Changed to LANDSCAPE");

			portrait_mode = false;

			ivPlaybackViewEmpty.getLayoutParams().height = dm.heightPixels;
			rlPlaybackHeader.setVisibility(View.GONE);
			playbackContainerPortrait.setVisibility(View.GONE);
			playbackContainerLandscape.setVisibility(View.VISIBLE);
			
			if(playbackContainerSingleChannel != null){
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
		    	playbackContainerLandscape.addView(playbackContainerSingleChannel);
			}

			if(playbackContainerMultiChannel != null){
				ViewGroupUtils.removeView(playbackContainerMultiChannel);
		    	playbackContainerLandscape.addView(playbackContainerMultiChannel);
			}

			if(flMultiChEmptyContainer != null){
				ViewGroupUtils.removeView(flMultiChEmptyContainer);
		    	playbackContainerLandscape.addView(flMultiChEmptyContainer);
			}
			
	    	if (isSingleChannel) {
	    		frSingleChannelAdd.bringToFront();
	    		frSingleChannelDelete.bringToFront();
	    		llPlaybackCH.bringToFront();
	    	}
			rlPlaybackTimeStatusPortrait.setVisibility(View.GONE);
			llPlaybackTimeStatusLandscape.setVisibility(View.VISIBLE);
			ivSwitchScale.setVisibility(View.VISIBLE);
		
			
			ViewGroupUtils.removeView(ivVideoLoadingAnim);
			playbackContainerLandscape.addView(ivVideoLoadingAnim);
			ivVideoLoadingAnim.bringToFront();
			
			// In landscape, delete and audio-select modes hide the controller. During loading it
			// stays at 85% opacity so the video shows through; otherwise it is hidden at once.
			if( isDeleteMode || isSelectAudioMode){
				HideLandPan(false);
				rlControllerSwitchContainer.setVisibility(View.GONE);
			}else{

				if(OnLoadingLibFlag){
					llPbControllerContainer.setAlpha(0.85f);
					rlPlaybackStatus.setAlpha(0.85f);
				}else
					HideLandPan(true);

				rlControllerSwitchContainer.setVisibility(View.VISIBLE);
			}
		}

		if(o.IsSupportRtspPlayback){
			ForceReLayout = true;
			MustRemoveAllViews = true;
			if(!isSingleChannel){
				if(NVR_CUT_BASE == 6){
					MultiChannel_Col = portrait_mode ? 2:3;
					MultiChannel_Row = !portrait_mode ? 2:3;
				}

				if(NVR_CUT_BASE == 2){
					
					MultiChannel_Col = portrait_mode ? 1:2;
					MultiChannel_Row = portrait_mode ? 2:1;
					
				}
				setChInfo();
				showMultiChannels();
			}
		}
		
		if(VideoLoadingFlag)
			showVideoLoading(false);
		else
			hideVideoLoading();
		


		LOG(TypeDefine.LL.V, "getScreenOrientation() StartTime = "+StartTime);
		setScrollToTime(PelmetraLib.getCalendar(StartTime));

	}
	
	public void showPan(int timeout){
		// Always shows the controller; a non-zero timeout replaces any pending hide with one after
		// that many ms, and timeout 0 schedules no hide.
		poHandler.sendEmptyMessage(2);
		Message msg = poHandler.obtainMessage(1);
		if(timeout != 0){
			poHandler. removeMessages(1);
			msg.obj = false;
			poHandler.sendMessageDelayed(msg, timeout);
			
		}
	}
	
	public void checkPlaySpeed(int timeout){
		// A non-zero timeout holds the speed icon and restores the reported mode after the delay,
		// dropping an earlier pending restore; 0 restores right away.
		Message msg = poHandler.obtainMessage(3); 
		if( timeout != 0 ){
			keepPbStatus = true;
			poHandler. removeMessages(3);
			poHandler.sendMessageDelayed(msg, timeout);
		}else
			poHandler.sendMessage(msg);
	}
	
	private void setChInfo(){
		// Fills allChInfo for the current page, key and view id being the position. For example,
		// panel 42 gives 4–7 and 92 gives 9–17; any other page starts at 0 and fills NVR_CUT_BASE
		// entries, so base 16 gives 0–15.
		allChInfo.clear();
		int i=0;
		int loop=NVR_CUT_BASE;
		
		if(NVR_CUT_BASE == 4)
		{
			if(NVR_CUT_PANEL == 42)
			{	i=4;loop=8; 
			}
			else if(NVR_CUT_PANEL == 43)
			{	i=8;loop=12;
			}
			else if(NVR_CUT_PANEL == 44)
			{	i=12;loop=16;
			}
		}			
		else if(NVR_CUT_BASE == 6)
		{
			if(NVR_CUT_PANEL == 62)
			{	i=6;loop=12;
			}
			else if(NVR_CUT_PANEL == 63)
			{	i=12;loop=18;
			}
		}
		else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92)
		{
			i=9;loop=18;
		}
			
		
		for(; i < loop; i++){
			chInfo info = new chInfo();
			info.id = i;
			info.xWeight = 1;
			info.yWeight = 1;
			
			allChInfo.put(i, info);
		}

	}
	
	private void setMultiChListener(){
		// The first listener keeps screenWidth and screenHeight equal to the single view's size
		// and refits on every layout change; the second builds or resizes the grid when the grid
		// container changes size.
		ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();
                checkZoom(false);
            }
        });

		llPlaybackCH = (LinearLayout) findViewById(R.id.llPlaybackCH);
		playbackContainerPortrait = (FrameLayout) findViewById(R.id.flPlaybackViewPortrait);
		playbackContainerLandscape = (FrameLayout) findViewById(R.id.flPlaybackViewLandscape);
		playbackContainerSingleChannel= (FrameLayout) findViewById(R.id.flPlaybackViewSingleChContainer);
		playbackContainerMultiChannel= (FrameLayout) findViewById(R.id.flPlaybackViewMultiChContainer);
		flMultiChEmptyContainer= (FrameLayout) findViewById(R.id.flMultiChEmptyContainer);

		playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
            	
            	
            	int height = playbackContainerMultiChannel.getHeight();
            	int width = playbackContainerMultiChannel.getWidth();

            	int[] padding = new int[]{
            			playbackContainerMultiChannel.getPaddingLeft(),
            			playbackContainerMultiChannel.getPaddingTop(),
            			playbackContainerMultiChannel.getPaddingRight(),
            			playbackContainerMultiChannel.getPaddingBottom()
            	};

            	if( !ForceReLayout && height == playbackContainerHeight && width == playbackContainerWidth )
            		return;

            	playbackContainerHeight = height;
            	playbackContainerWidth = width;
            	
            	// Without a forced rebuild, the existing grid is only resized; a rebuild inflates
            	// a new grid and a matching set of empty boxes, used as the placeholder during
            	// page slides.
            	if( !ForceReLayout && playbackMultiChannel != null ) {
            		
            		resetSplitChannelLayout(playbackMultiChannel, width, height, (float)640/(float)480, padding, MultiChannel_Col, MultiChannel_Row, allChInfo, (height>width)|| !LandScaleFitFlag);
            	}
            	else {

            		if( ForceReLayout ) {
            			ForceReLayout = false;
            			if(MustRemoveAllViews) {
            				playbackContainerMultiChannel.removeAllViews();
            				flMultiChEmptyContainer.removeAllViews();
                			MustRemoveAllViews = false;
            			}
            		}

            		playbackMultiChannel = getSplitChannelLayout(R.layout.device_pb_ch_item, width, height, (float)640/(float)480, padding, MultiChannel_Col, MultiChannel_Row, allChInfo, height>width);
            		playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            		
            		flMultiChEmptyBoxes = getSplitChannelLayout(R.layout.device_pb_ch_item_empty, width, height, (float)640/(float)480, padding, MultiChannel_Col, MultiChannel_Row, allChInfo, height>width);
            		flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                  
            		
            		// New cells need their listeners and overlays, so both are set right after
            		// they are added.
            		setListenOnMultiChannels();
            		
            		showPlaybackByMode();
            	}
            }
        });
    }
    private void showPlaybackByMode(){
		// The trash button is dimmed and disabled while nothing is selected, and delete mode is
		// switched off with it.
		if(getSubChannel() == null){
        	imgBtnDeleteCH.setAlpha((float)0.6);
        	imgBtnDeleteCH.setClickable(false);
        	isDeleteMode = false;
		}else{
        	imgBtnDeleteCH.setAlpha((float)1);
        	imgBtnDeleteCH.setClickable(true);
		}
		showMultiChButtons();
		
		if(isSingleChannel) { 
			showSingleChannel();
			LOG(TypeDefine.LL.V, "showSingleChannel() isSingleChannel = "+isSingleChannel);
		} else{ 
			showMultiChannels();
			LOG(TypeDefine.LL.V, "showMultiChannels() isSingleChannel = "+isSingleChannel);
		}

		
		
		imgBtnDeleteCH.setImageResource(isDeleteMode ? R.drawable.trashcan_open : R.drawable.trashcan_close);
		updateAudioSelectIcon();

    }

    private void updateAudioSelectIcon(){
		ivPBAudioSelector.setImageResource(isSelectAudioMode ? R.drawable.audio_set_on : R.drawable.audio_set_off);
    }
	
	
	
	private void showSingleChannel() {
		// The add button shows only outside delete mode with no channel; the delete button only in
		// delete mode with a channel. The audio switch is hidden for channels without audio and
		// shown once audio is known to exist.
		llPlaybackCH.bringToFront();
		playbackContainerSingleChannel.setVisibility(View.VISIBLE);
		playbackContainerMultiChannel.setVisibility(View.INVISIBLE);
		ivPlaybackView.setVisibility(View.VISIBLE);
		frSingleChannelAdd.setVisibility(View.INVISIBLE);
		if(isDeleteMode == false && VideoChannel < 1){
			frSingleChannelAdd.setVisibility(View.VISIBLE);
			frSingleChannelAdd.bringToFront();
		}
		
		frSingleChannelDelete.setVisibility(View.INVISIBLE);
		if(isDeleteMode == true && VideoChannel > 0){
			frSingleChannelDelete.setVisibility(View.VISIBLE);
			frSingleChannelDelete.bringToFront();
		}
		
		llPlaybackCH.setVisibility(View.GONE);
		if(VideoChannel > 0){
			tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
			llPlaybackCH.setVisibility(View.VISIBLE);
			llPlaybackCH.bringToFront();
		}else{
			tvPlaybackCH.setText("");
		}
		
		ivPBAudioSelector.setVisibility(View.INVISIBLE);
		if(isCheckAudioNum == true && AudioChannel > o.AudioChNum){
			ivPBAudioSwitch.setVisibility(View.INVISIBLE);
		}else if(showAudio == true){
			ivPBAudioSwitch.setVisibility(View.VISIBLE);
			if(isAudioOn == true) {
				ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
			}else{
				ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
			}
		}
		
	} 
	
	private void showMultiChannels() {
		// Hides the single view and shows the grid; the audio selector appears once audio is known
		// to exist.
		llPlaybackCH.setVisibility(View.INVISIBLE);
		playbackContainerMultiChannel.setVisibility(View.VISIBLE);
		playbackContainerSingleChannel.setVisibility(View.INVISIBLE);
		ivPlaybackView.setVisibility(View.INVISIBLE);
		ivPBAudioSwitch.setVisibility(View.INVISIBLE);
		
		if(showAudio == true) {
			ivPBAudioSelector.setVisibility(View.VISIBLE);
			updateAudioSelectIcon();
		}else {
		    ivPBAudioSelector.setVisibility(View.INVISIBLE);
		}
		if(playbackMultiChannel != null) {
			// Picks the positions of the visible page, matching setChInfo: for example 42 gives
			// 4–7 and 63 gives 12–17; pages not listed use 0 up to NVR_CUT_BASE.
			int NVR_CUT_BASE_TEMP = NVR_CUT_BASE;
			int END = 18; 
			int START = 12;
			if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
				START = 4;
				END = 8; 
			}else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
				START = 8;
				END = 12; 
			}else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
				END = 16;
			}else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
				START = 6; 
				END = 12; 
			}else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
				// keeps positions 12 to 17
			}else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
				START = 9;
			}else {
				START = 0;
				END = NVR_CUT_BASE_TEMP; 
			}
			
			for(int index = START; index < END; index++) {
				View childView = playbackMultiChannel.findViewById(index);
				if(childView == null) {
					continue;
				}
			
				//=============================== get playView =============================		
				ImageView playView = (ImageView)childView.findViewById(R.id.imgChPlayView);
				Log.i("BBBSSS", "playView ("+index+") >>> playView = "+(playView != null));		
				
				// Positions at or beyond the device's channel count (at most 16) get no add
				// button; for example, an eight-channel device on panel 92 shows none on positions
				// 9–17.
				if(index >= Math.min(o.VideoChNum, 16)) {
					FrameLayout frAdd = (FrameLayout)childView.findViewById(R.id.frAdd);
					if(frAdd != null) {
						frAdd.setVisibility(View.GONE);
					}
				}else {
					// Registers the cell under its channel number so frames for that channel are
					// drawn into it.
					if(PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
						Log.i("BBBSSS", "allChPlayView.put => "+PlaybackCgiRecordData.VideoMultiChannels[index]);
						allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[index], playView);
					}
					
					//============================ frAdd ================================			
					FrameLayout frAdd = (FrameLayout)childView.findViewById(R.id.frAdd);
					if(frAdd != null) {
						frAdd.setVisibility(View.VISIBLE);
						// Each cell shows one overlay at a time: add on an empty slot outside
						// delete and audio modes, delete on a filled slot in delete mode, the
						// audio picker on a filled slot in audio mode, and the small audio-on mark
						// on the channel that plays audio.
						if(isDeleteMode || isSelectAudioMode) {
							frAdd.setVisibility(View.GONE);
						}else {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
								frAdd.setVisibility(View.GONE);
							}
						}
					}
					//============================ frDelete ===============================			
					FrameLayout frDelete = (FrameLayout)childView.findViewById(R.id.frDelete);
					if(frDelete != null) {
						frDelete.setVisibility(View.GONE);
						if(isDeleteMode == true) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
								frDelete.setVisibility(View.VISIBLE);
							}
						}
					}
					
					//============================= channel number ==============================			
					TextView tvCH = (TextView)childView.findViewById(R.id.tvCH);
					if(tvCH != null) {
						tvCH.setVisibility(View.GONE);
						if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
							tvCH.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[index] - 1]);
							tvCH.setVisibility(View.VISIBLE);
						}
							
					}
					
					int video_number = 0;
					if(PlaybackCgiRecordData.VideoMultiChannels.length > index) {
						video_number = PlaybackCgiRecordData.VideoMultiChannels[index];
					}
					FrameLayout frAudio = (FrameLayout)childView.findViewById(R.id.frAudio);
					ImageView imgAudioOn = (ImageView)childView.findViewById(R.id.imgAudioOn);

					if(frAudio != null) {
						frAudio.setVisibility(View.GONE);
						if(isSelectAudioMode == true) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && video_number > 0) {
								frAudio.setVisibility(View.VISIBLE);
								ImageView imgSelAudio = (ImageView)childView.findViewById(R.id.imgSelAudio);
								if(isAudioOn == true && video_number == AudioChannel) {
									imgSelAudio.setImageResource(R.drawable.audio_on);
								}else {
									imgSelAudio.setImageResource(R.drawable.audio_off);
								}
								if(isCheckAudioNum && video_number > o.AudioChNum) {
									imgSelAudio.setVisibility(View.GONE);
								}							
							}
						}
					}
					
					if(imgAudioOn != null) {
						imgAudioOn.setVisibility(View.GONE);
						if(isSelectAudioMode == false && video_number > 0 && isAudioOn == true && video_number == AudioChannel) {
							imgAudioOn.setVisibility(View.VISIBLE);
						}
					}
					
				}
			}
		}
	}
	
	
	private void showMultiChButtons() {
		// IP cameras and one-channel devices show no split buttons. RTSP devices show the 2-cell
		// button for two channels or the 4-cell one for more, with 6, 9 and 16 added above 4, 6
		// and 9 channels, and resolution only in single view; other devices show the 4-cell button
		// only in single view.
		if(o.IsIPCam || o.VideoChNum < 2) {
			imgBtn4CH.setVisibility(View.INVISIBLE);
			return; 
		}
   
		if(o.IsSupportRtspPlayback) {
			if(o.VideoChNum > 2) {
				imgBtn4CH.setVisibility(View.VISIBLE);
			}else {
				imgBtn2CH.setVisibility(View.VISIBLE);
				imgBtn2CH.setImageResource(portrait_mode ? R.drawable.ch2_w : R.drawable.ch2_h_w);
				imgBtn4CH.setVisibility(View.GONE);
			}

			if(o.VideoChNum > 4) {
				imgBtn6CH.setVisibility(View.VISIBLE);
				imgBtn6CH.setImageResource(portrait_mode ? R.drawable.ch6_w : R.drawable.ch6_h_w);
			}
			if(o.VideoChNum > 6) {
				imgBtn9CH.setVisibility(View.VISIBLE);
			}
			if(o.VideoChNum > 9) {
				imgBtn16CH.setVisibility(View.VISIBLE);
			}
		
			ivResolution.setVisibility(isSingleChannel ? View.VISIBLE : View.GONE);
		}else {
			imgBtn4CH.setVisibility(isSingleChannel ? View.VISIBLE : View.INVISIBLE);
		}		
	} 
	
	/**
	 *  return the play view of the given channel
	 */
	private ImageView findSubPlayView(int channelId) {
		// Returns null for a channel that showMultiChannels has not registered or deleteSubChanel
		// has removed.
		return allChPlayView.get(channelId);
	}
	
	/**
	 *  show the channel selection dialog for the given split position.
	 */
	private void showSubChannelsList(final int id) {
		// Without a controller nothing happens. The chosen channel is written into slot id (and
		// into VideoChannel in single view), then the view is redrawn and reloaded without a
		// forced reset.
		if(PBLibController == null) {
			return;
		}
		ChannelSelectDialog csdialog = new ChannelSelectDialog(PlaybackCgi.this, R.style.ChannelSelectDialogAlert, o,
				getSelectableChannelNums(), getSelectableChannelNames(), false);
		csdialog.setSelectedChannel(PlaybackCgiRecordData.VideoMultiChannels);
		csdialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
			@Override
			public void cbGetChannelSelect(int[] chid) {
				if (chid != null && chid.length > 0) {
					PlaybackCgiRecordData.VideoMultiChannels[id] = chid[0];
					if(isSingleChannel) {
						VideoChannel = chid[0];
					}
					Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
					showPlaybackByMode();
					ReStartLoadData(PlayTime, false);
				}
			}
		});
		csdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});

		// lock the current orientation while the dialog is shown
		int Rotation = getWindowManager().getDefaultDisplay().getRotation();
	    // Rotation 0 or 90 locks the normal portrait or landscape, 180 or 270 the reverse one, so
	    // the screen does not turn while the dialog is open; dismissing unlocks it.
	    if(Rotation == Surface.ROTATION_0 || Rotation == Surface.ROTATION_90) {
	    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	} else {
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	}
	    } else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
	    }
	    csdialog.show();
	}
	
	/**
	 *  add selected channel to split channales.
	 */
	private void addSubChanel(int id) {		
        // Only opens the dialog; the slot changes later in its callback, which redraws again.
        showSubChannelsList(id);
        Log.d("BBB", "BBB addSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();
	}

	/**
	 *  remove selected channel from split channales.
	 */
	private void deleteSubChanel(int id) {		
		// id is a position; a position past the array reads as channel 0. Audio is turned off when
		// it played this channel, the cell and (in single view) the full view are blanked, and the
		// slot is set to 0 before the redraw and reload.
		int video_number = 0;
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length) {
			video_number = PlaybackCgiRecordData.VideoMultiChannels[id];
		}
		
		if(isAudioOn && AudioChannel == video_number) {
			PB_AudioSwitch();
		}
		
		ImageView imageView = findSubPlayView(video_number);
		if(imageView != null) {
			imageView.setImageBitmap(null); 
			allChPlayView.remove(video_number);
		}

		if(isSingleChannel){
			if(ivPlaybackView != null) {
				ivPlaybackView.setImageBitmap(null); 
			}
			if(tvPlaybackCH != null) {
				tvPlaybackCH.setText("");
			}
		}
		
		/* Clear the channel of this position */
		PlaybackCgiRecordData.VideoMultiChannels[id] = 0;
		Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime, false);
		
	}
	
	/**
	 *  change selected audio channel.
	 */
	private void changeAudioChanel(int id) {
		// Channels without audio are ignored. Tapping the channel that already plays audio toggles
		// it; another channel becomes the audio channel with audio on. The tap also closes
		// audio-select mode and restores the landscape controller.
		int video_number = 0;
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length) {
			video_number = PlaybackCgiRecordData.VideoMultiChannels[id];
		}
		if(isCheckAudioNum && video_number > o.AudioChNum) {
			return; 
		}	
		
		if(AudioChannel == video_number) {
			PB_AudioSwitch();
		} else{
			AudioChannel = video_number;
			isAudioOn = true;
			PB_AudioChannelSelect();
			
			if(o.IsSupportRtspPlayback) {
				PB_SetRtspAudioChCmd();
			}
		}
		isSelectAudioMode = !isSelectAudioMode;
		isDeleteMode = false;

		Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		if(!portrait_mode) {
	        if(isSelectAudioMode){
	        	HideLandPan(false);
				rlControllerSwitchContainer.setVisibility(View.GONE);
			} else {
				ShowLandPan(true);
				rlControllerSwitchContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 *  set listen on sub channels
	 */
	@SuppressLint("ClickableViewAccessibility") 
	private void setListenOnMultiChannels() {
		// Each listener keeps its cell's position in id and stores it in selectChID before acting,
		// so the full-view buttons and swipes know which slot was touched last.
		Iterator iter = allChInfo.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			chInfo chInfo = (chInfo) entry.getValue();
			int id = chInfo.id;			
			View childView = playbackMultiChannel.findViewById(id);
			if(childView == null) {
				continue;
			}
			ImageView imgAddCh = (ImageView) childView.findViewById(R.id.imgAddCh);
			if(imgAddCh != null) {
				imgAddCh.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						selectChID = id;
						addSubChanel(id);
					}
				});		
			}
			
			FrameLayout frAdd = (FrameLayout) childView.findViewById(R.id.frAdd);
			// On RTSP devices a touch goes through the swipe-or-tap logic; elsewhere any touch
			// that is not during an animation opens the cell full size.
			frAdd.setOnTouchListener(new View.OnTouchListener() {					
				public boolean onTouch(View v, MotionEvent event) {
					selectChID = id;
					if (o.IsSupportRtspPlayback) {
						return OnTouchMultiCutView(v, event);
					}

					if (StartAnimationFlag == true) {
						return false;
					}
					onClickSingleChPlayView(v);
					return true;
				}
			});
			
			ImageView imgDeleteCh = (ImageView) childView.findViewById(R.id.imgDeleteCh);
			imgDeleteCh.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});		
			
			FrameLayout frDelete = (FrameLayout) childView.findViewById(R.id.frDelete);
			frDelete.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});
			
			ImageView imgSelAudio = (ImageView) childView.findViewById(R.id.imgSelAudio);
			imgSelAudio.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});		
			
			FrameLayout frAudio = (FrameLayout) childView.findViewById(R.id.frAudio);
			frAudio.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});
			
			ImageView playView = (ImageView) childView.findViewById(R.id.imgChPlayView);
			if(playView != null) {		
				playView.setOnTouchListener(new View.OnTouchListener() {					
					public boolean onTouch(View v, MotionEvent event) {
						selectChID = id;
						if (o.IsSupportRtspPlayback) {
							return OnTouchMultiCutView(v, event);
						}
						if (StartAnimationFlag == true) {
							return false;
						}
						onClickSingleChPlayView(v);
						return true;
					}
				});
			}
		}
	}
	
	/**
	 *  Enter full screen when click sub channel
	 */
	public void onClickSingleChPlayView(View childView){
		// Finds the channel whose cell was touched, makes it the video and audio channel (turning
		// audio off when the channel has none), and draws the cell's current frame full size. It
		// then zooms from the cell to the single container; the switch to single view and the
		// reload start when the zoom starts.
		Iterator iter = allChPlayView.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			int video_number = (int) entry.getKey();
			ImageView iv = (ImageView)entry.getValue();	

			if(iv.equals(childView) == false) {
				continue;
			}

			VideoChannel = video_number;
			if(video_number > 0) {
				tvPlaybackCH.setText(arrCH[video_number - 1]);
			}else {
				tvPlaybackCH.setText("");
			}
			AudioChannel = video_number;
			if(isCheckAudioNum && isAudioOn && AudioChannel > o.AudioChNum) {
				PB_AudioSwitch();
			}else {
				PB_AudioChannelSelect();
			}
			
			//update Image
			try
			{
				Bitmap bitmap = m_bmp = ((BitmapDrawable)iv.getDrawable()).getBitmap();
				initImageSize();
				ivPlaybackView.setImageBitmap(bitmap);
			}
			catch(Exception e)
			{
				
			}
			
			View view = (View)childView.getParent();
			ZoomInOutAnimation anim = new ZoomInOutAnimation(view, playbackContainerSingleChannel);
			if(m_bmp!=null)
				anim.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());		
			anim.setDuration(300);
			anim.setCallback(new AnimationCallback() {

				@Override
				public void onAnimationStart(Animation animation) {
					StartAnimationFlag = true;
					isSingleChannel = true;
					Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
					showPlaybackByMode();
					ReStartLoadData(PlayTime, true);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					StartAnimationFlag = false;
					if(!portrait_mode) {
						LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
					}
				}
			});
			
			anim.animateFromDestination();
			break; 
		}
	}
	
	/**
	 *  resetSplitChannelLayout     base on switch channel setting
	 */
	private void resetSplitChannelLayout(View view, int SW, int SH, float scale, int[] margins, 
				int xNum, int yNum, HashMap<Integer, chInfo> allCh, boolean isFixRatio) {
		// Resizes an existing grid: with a fixed ratio, the area is shrunk so columns times 4:3
		// over rows fits. For example, 1080x1920 with 2x2 cells gives ratio 1.333 and area
		// 1080x810, cells 540x405. Each cell's margin comes from its key wrapped by columns and
		// rows, so key 4 on a 2x2 page lands at the top left.
		if(view == null) {
			return;
		}
		
		int LW = SW - margins[0] - margins[2];
		int LH = SH - margins[1] - margins[3];
		float maxCHScale = (float)xNum * scale/ (float)(1 * yNum );
				
		if(LH > LW) { // Portrait mode
			
			if(isFixRatio) {
				if(maxCHScale > (float)LW/(float)LH) { 
					LH = (int) ((float)LW/maxCHScale);
				} else {
					LW = (int) ((float)LH*maxCHScale);
				}
			}

		} else { // Landscape mode

			// In landscape the ratio is kept when asked for, and also in portrait for every grid
			// except the six-cell one.
			if(isFixRatio == true || (portrait_mode && NVR_CUT_BASE != 6)) { 
				if(maxCHScale > (float)LW/(float)LH) {
					LH = (int) ((float)LW/maxCHScale);
				} else {
					LW = (int) ((float)LH*maxCHScale);
				}
			}	
		}

		FrameLayout.LayoutParams playbackCutViewParams = new FrameLayout.LayoutParams(LW,LH);
		playbackCutViewParams.gravity = Gravity.CENTER;		
		
		float w = (float)LW/(float)xNum;
		float h = (float)LH/(float)yNum;
		
		view.setLayoutParams(playbackCutViewParams);
		
		for (Map.Entry<Integer, chInfo> entry : allCh.entrySet()) {
			int index = entry.getKey();
			chInfo chInfo = (chInfo) entry.getValue();
			int xMul = chInfo.xWeight;
			int yMul = chInfo.yWeight;
			int id = chInfo.id;
			int xGravity = index%xNum;
			int yGravity = (index/xNum)%yNum;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (w*xMul), (int) (h*yMul));
			params.setMargins((int) (w*xGravity), (int) (h*yGravity), 0, 0);
			
			View childView = view.findViewById(id);	
			if(childView != null) {
				childView.setLayoutParams(params);
			}


		}
	}
	

	
	
	
	  private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
	
	       @Override
	       protected String doInBackground(Integer... num) {
	    	   try{
	    		   String uriAPI = "https://" + System.getProperty("payment.cloud.example", "payment.cloud.example") + "/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
	    		   uriAPI += "&password=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password) + "&UUID=" + o.co.uuid;
	    		   // keep the password out of the log
	    		   LOG(TypeDefine.LL.V, "CloudGetDevAccTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password), "&password=***"));
    				return PelmetraLib.GetHttpsResponse(uriAPI);
	    	   }catch (Exception e) {     
	               PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
	               return null;
	           }
	       }
	
	       @Override
	       protected void onPostExecute(final String strResult) {
	    	   try{
	    		   // log only the status line, the rest holds the device credentials
	    		   LOG(TypeDefine.LL.I, "CloudGetDevAccTask strResult= " + (strResult == null ? null : strResult.split("\n")[0]));
	    		   // A first response line of "0" means success: the user name and password are
	    		   // read from the response, LoginAuth is rebuilt as Base64 of "user:password",
	    		   // and the load is sent again. Anything else shows the download failure message.
	    		   if (strResult != null && strResult.split("\n")[0].equals("0")) {
	
	    			   o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
	    			   o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
	    			   o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
	
	    			   PBLibController.setLiveOO(o);
	    			   setSubChannelToPBLibController(false);
	    			   
	    			   return;
	    		   }
	    	   }catch (Exception e) {     
	               PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
	           }
	    	   
	    	   // Fail
	    	   showErrToastHandler.sendEmptyMessage(R.string.downFail);
	    	   
	       }
	   }
	
 
	private FrameLayout getSplitChannelLayout
	(int view_id
		, int width
		, int height
		, float xImgRatio
		, int[] padding
		, int col
		, int row
		, HashMap<Integer, chInfo> allChInfo
		, boolean needSquare){
		
		// remove padding
		int layoutWidth = width - padding[0] - padding[2];
		int layoutHeight = height - padding[1] - padding[3];
		// The target ratio is the 640/480 cell shape times columns over rows; for 3x2 it is 2.0.
		// The same fitting rules as resetSplitChannelLayout then apply.
		float layoutRatio = xImgRatio * col / row;
		
		if ((layoutHeight > layoutWidth)) {
			if (needSquare) {
				if (layoutRatio > (float)layoutWidth/layoutHeight) {
					layoutHeight = (int)(layoutWidth / layoutRatio);
				} else {
					layoutWidth = (int)(layoutHeight * layoutRatio);
				}
			}
		}
		else {
			// keep layout ratio
			if (needSquare || (portrait_mode && NVR_CUT_BASE != 6)) { // in portrait only 6 PanelCut need keep full size, others need square
				if (layoutRatio > (float)layoutWidth/layoutHeight) {
					layoutHeight = (int)(layoutWidth / layoutRatio);
				} else {
					layoutWidth = (int)(layoutHeight * layoutRatio);
				}
			}
		}
		
		float imgWidth, imgHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.CENTER);
		imgWidth = layoutWidth/(float)col;
		imgHeight = layoutHeight /(float)row;
		
		FrameLayout rootLayout = new FrameLayout(mContext);
		rootLayout.setLayoutParams(params);
		rootLayout.setBackgroundResource(R.drawable.bg_pb_image);
		// contain allChInfo into layout
		for(HashMap.Entry<Integer, chInfo> entry : allChInfo.entrySet() ){
		    int index = entry.getKey();
		    chInfo chinfo = entry.getValue();
		    int xImgWeight = chinfo.xWeight;
		    int yImgWeight = chinfo.yWeight;
		    int viewId = chinfo.id;
		    
		    FrameLayout.LayoutParams dparams = new FrameLayout.LayoutParams((int)(xImgWeight*imgWidth), 
					(int) (yImgWeight*imgHeight));
		    
		    int left = (int) ((index % col) * imgWidth);
			int top = (int) (((index / col) % row) * imgHeight);
			
			dparams.setMargins(left, top, 0, 0);
			
			// inflate view
			LayoutInflater inflater = getLayoutInflater();
			// Each cell is inflated from view_id and given its position as id, which findViewById,
			// setChInfo and the listeners rely on.
			View view = inflater.inflate(view_id, null);
			view.setId(viewId);
			
			rootLayout.addView(view , dparams);
		}
		return rootLayout;
	}

	private String getSubChannel() {
		// In single view returns the channel number as text and updates the channel label as a
		// side effect, or null when no channel is set; in the grid returns the list built by
		// PlaybackCgiRecordData.
		String subCh = null;
		if (isSingleChannel) {
			if(VideoChannel > 0){
				tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
				subCh = "" + VideoChannel;
			}else
				tvPlaybackCH.setText("");
		} else {
			subCh = PlaybackCgiRecordData.getSubChannel();
		}
		return subCh;
	}
	
	private void setSubChannelToPBLibController (boolean isSeeking) {
		// On RTSP devices an empty selection sends nothing, leaving the loading state as it was.
		// Otherwise OnLoadingLibFlag is set before sending, and with a selection the spinner is
		// shown (clearing old frames when seeking) and landscape is laid out again.
		String subCh = getSubChannel();
		
		// rtsp mode with no sub channel, then do nothing
		String fineCh = null;
		if (o.IsSupportRtspPlayback && subCh == null) {
			return;
		}
		OnLoadingLibFlag = true;
		
		// fine tune sub channel, transfer origin sub channel combination into correct combination which select all channel in channel panel
		fineCh = getRtspFineTune(subCh);
		PBLibController.setVideoSubChannel(PBLibChNum, fineCh, sTime, eTime, isSeeking);
		
		if (subCh != null) {
			showVideoLoading(isSeeking);
			if (!portrait_mode)
				getScreenOrientation();
		}
		else 
			hideVideoLoading();
	}
	
	private String getRtspFineTune(String subCh) {
		// For RTSP grids on devices with more than four channels, keeps only the part of the comma
		// list for the visible page. For example, panel 42 with "1,2,3,4,5,6,7" sends "5,6,7". A
		// page past the end of the list, and panels 21 and 161, send the whole list.
		if (!o.IsSupportRtspPlayback || isSingleChannel) {
			return subCh;
		} else {
			if (o.VideoChNum > 4) {
				String[] subChArr = subCh.split(",");
				String fineTune = "";
				int ssCnt = subChArr.length;
				Log.d("BBB", "---> (ss=" + ssCnt + ") NVR_CUT_BASE=" + NVR_CUT_BASE + ", NVR_CUT_PANEL=" + NVR_CUT_PANEL);
				switch (NVR_CUT_PANEL) {
					case 41:
						for(int i = 0 ;  i < Math.min(ssCnt, 4); i++) {
							fineTune += fineTune.equals("") ? "" : ",";
							fineTune += subChArr[i];
						}
						return fineTune;
						
					case 42:
						if (ssCnt>4)
							for(int i = 4 ;  i < Math.min(ssCnt, 8); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 43:
						if (ssCnt>8)
							for(int i = 8 ;  i < Math.min(ssCnt, 12); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 44:
						if (ssCnt>12)
							for(int i = 12 ;  i < Math.min(ssCnt, 16); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
						
					case 61:
						for(int i = 0 ;  i < Math.min(ssCnt, 6); i++) {
							fineTune += fineTune.equals("") ? "" : ",";
							fineTune += subChArr[i];
						}
						return fineTune;
	
					case 62:
						if (ssCnt>6)
							for(int i = 6 ;  i < Math.min(ssCnt, 12); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 63:
						if (ssCnt>12)
							for(int i = 12 ;  i < Math.min(ssCnt, 16); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
	
					case 91:
						for(int i = 0 ;  i < Math.min(ssCnt, 9); i++) {
							fineTune += fineTune.equals("") ? "" : ",";
							fineTune += subChArr[i];
						}
						return fineTune;
						
					case 92:
						if (ssCnt>9)
							for(int i = 9 ;  i < Math.min(ssCnt, 16); i++) {
								fineTune += fineTune.equals("") ? "" : ",";
								fineTune += subChArr[i];
							}
						else 
							break;
						return fineTune;
				}
			}
		}
		return subCh;
	}

	
	private void OnClickCutButton (int viewId) {
		
		// Choosing a different split count resets to its first page and forces a rebuild, dropping
		// the old views when leaving or entering six cells. Pressing the current count again on an
		// RTSP grid steps to the next page. For example, with ten channels the 4-cell button
		// cycles 41, 42, 43 and back to 41, because 43 goes to 44 only above twelve channels.
		switch (viewId) {
			case R.id.imgBtn2CH:
				NVR_CUT_BASE = 2;
				if (MultiChannel_Num != 2) {
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 21;
					MultiChannel_Num = 2;
					MultiChannel_Col = portrait_mode ? 1 : 1;
					MultiChannel_Row = portrait_mode ? 2 : 2;
					ForceReLayout = true;
					setChInfo();
				}
				break;
	
			case R.id.imgBtn4CH:
				NVR_CUT_BASE = 4;
				if (MultiChannel_Num != 4) {
					if (MultiChannel_Num == 6)
						MustRemoveAllViews = true;
					NVR_CUT_PANEL = 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				} else if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 4) {
					// step to the next panel of 4 channels
					if (NVR_CUT_PANEL == 41)
						NVR_CUT_PANEL = 42;
					else if (NVR_CUT_PANEL == 42)
						NVR_CUT_PANEL = o.VideoChNum > 8 ? 43 : 41;
					else if (NVR_CUT_PANEL == 43)
						NVR_CUT_PANEL = o.VideoChNum > 12 ? 44 : 41;
					else if (NVR_CUT_PANEL == 44)
						NVR_CUT_PANEL = 41;
					
					// need to update ui also
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
			break;
			
			case R.id.imgBtn6CH:
				NVR_CUT_BASE = 6;
				if (MultiChannel_Num != 6) {
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 61;
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
					ForceReLayout = true;
					setChInfo();
				} else if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 6) {
					if (NVR_CUT_PANEL == 61)
						NVR_CUT_PANEL = 62;
					else if (NVR_CUT_PANEL == 62)
						NVR_CUT_PANEL = o.VideoChNum > 12 ? 63 : 61;
					else if (NVR_CUT_PANEL == 63)
						NVR_CUT_PANEL = 61;
					
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
					ForceReLayout = true;
					setChInfo();
				}
			break;
	
			case R.id.imgBtn9CH:
				NVR_CUT_BASE = 9;
				if (MultiChannel_Num != 9) {
					if (MultiChannel_Num == 6)
						MustRemoveAllViews = true;
					NVR_CUT_PANEL = 91;
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
					ForceReLayout = true;
					setChInfo();
				} else if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 9) {
					if (NVR_CUT_PANEL == 91)
						NVR_CUT_PANEL = 92;
					else
						NVR_CUT_PANEL = 91;
					
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
					ForceReLayout = true;
					setChInfo();
				}
			break;
			
			case R.id.imgBtn16CH:
				NVR_CUT_BASE = 16;
				if (MultiChannel_Num != 16) {
					if (MultiChannel_Num == 6)
						MustRemoveAllViews = true;
					NVR_CUT_PANEL = 161;
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
					ForceReLayout = true;
					setChInfo();
				}
			break;
		}
		Log.d("BBB", "clickPlaybackButton Col x Row = " + MultiChannel_Col + " x " + MultiChannel_Row + ", size=" + allChInfo.size());

		// Returns to the grid when the single view is showing or the layout has to be rebuilt.
		if(ivPlaybackView.isShown() || ForceReLayout){
			backToMultiChannel();
		}
		
		if (!portrait_mode) {
			rlControllerSwitchContainer.setVisibility(isDeleteMode || isSelectAudioMode ? View.GONE : View.VISIBLE);
		}
		
	}	

	private boolean PBDestroy(){
		// Ends the controller session, stops the audio player and drops the buffers and frame;
		// finish and onPause both call it. Errors are logged and reported as false.
		try{
			LOG(TypeDefine.LL.V, "PBCgi Destroy....");
			if (PBLibController != null) {
				LOG("go stop()  Channel="+PBLibChNum);
				PBLibController.setTermination(PBLibChNum, GoDownloadFlag);
			}
			
			firstDrawFlag = true;
			
			PlayAudioFlag = false;
			
			if (mLiveAudio != null) {
				mLiveAudio.release();
				LOG(TypeDefine.LL.V, "mLiveAudio.release();");
			}				
			if (isAudioOn) {
				isAudioOn = false;
				ivPBAudioSwitch.setImageResource(R.drawable.header_audio_off);	
			}
			AudioByteBuf = null;
			m_bmp = null;
			return true;
		}catch(Exception e){
			PelmetraLib.ELog(this, "PBDestroy()", e);
			return false;
		}
	}
	
	public void GoFinish(){
		// On RTSP devices the request is ignored until the controller has a login response.
		if (o != null ){
			if (o.IsSupportRtspPlayback && PBLibController != null 
					&& !PBLibController.IsHasLoginResponse()) 
        	{
				return;
        	}
		}
		
		IsHomeKey = false;
		finish();
	}
	
	private void GoFinishKill(){
		// After an unknown error the OK button ends the whole process, not just this screen.
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(R.string.alert)
		.setMessage(R.string.msg_unknown_err)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PelmetraLib.KillMyProcess();
		}
		}).show();
	}
	
	@Override
	public void finish() {
		super.finish();
		LOG(TypeDefine.LL.V, "PBCgi finish()!!");
		PBDestroy();
		PelmetraLib.TranslateAnimation(this,false);
	}
	@Override
	public void onBackPressed() {
		// Back first leaves delete or audio mode, then returns from single view to the grid on
		// multi-channel devices; on RTSP it is ignored until the controller has a login response.
		if (!isDeleteMode && !isSelectAudioMode) {
			if (isSingleChannel && o.VideoChNum > 1) {
				backToMultiChannel();
				return;
			} else if (o.IsSupportRtspPlayback && PBLibController != null 
					&& !PBLibController.IsHasLoginResponse()) {
				return;
			} else {
				IsHomeKey = false;
				super.onBackPressed();
			}
		} else {
			isDeleteMode = false;
			isSelectAudioMode = false;
			Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
        	showPlaybackByMode();
			ShowLandPan(true);
		}
	}
	
	@Override
	public void onResume() {
		// Marks later stops as leaving the app again and reloads at PlayTime when onPause tore the
		// session down.
		super.onResume();
		LOG(TypeDefine.LL.V, "PBCgi onResume()!!");
		IsHomeKey = true;
		GoDownloadFlag = false;
		if(Reload){
			Reload = false;
			ReStartLoadData(PlayTime, false);
		}
	}	
	
	@Override
	public void onPause() {
		// Every pause ends the controller session, so onResume must reload; the bar's current time
		// is saved for the next screen.
		super.onPause();
		LOG(TypeDefine.LL.V, "PBCgi onPause()!!");
		Reload = true;
		PBDestroy();
		PlaybackCgiRecordData.CurrentPlayTime = getCurrentSelectTimeInMillis();
	}
	@Override
	public void onStop() {
		// Finishes only when IsHomeKey is still set, that is, when the user left for another app
		// rather than through one of this screen's own exits.
		super.onStop();
		LOG(TypeDefine.LL.V, "PBCgi onStop()!!");
		
		if (IsHomeKey){
			finish();
		}
	}
	@Override
	public void onDestroy() {
		// The NAT polling thread stops on its next check of PollStreamingFlag.
		super.onDestroy();
		LOG(TypeDefine.LL.V, "PBCgi onDestroy()!!");
		if (!IsNeedSave)
			PelmetraLib.DeleteThreeFiles(DownloadFilename);
		
		PollStreamingFlag = false;
	}
}
