package com.pelmetra.playback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.videothumb.VideoThumbData;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.Base64Coder;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.LiveAudio;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.LiveViewMobile;
import com.brimelin.homesysvideo.Push_ClearBadgeNumber;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TryLogin;
import com.brimelin.homesysvideo.TypeDefine;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import push.plus.pelmetra.com.PBJNILib;

/**
 * The public static fields outlive any one instance: onCreate reads them as the session's input,
 * several methods rewrite them (StartTime, EndTime, VideoChannel), and onDestroy can start a fresh
 * instance that picks up the same values, which is how a relay retry reuses the time range and
 * channel.
 */
public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine {
    /**
     * End of the requested range in the same text form as StartTime. In download mode onCreate
     * sets it to StartTime plus three minutes when it is null or empty, and rejects the range when
     * isStartEndRange reports a positive value; in file playback it is rebuilt from the file name
     * and then from each _UpdateTimerBar report.
     */
    public static String EndTime;

    /**
     * Local recording for file playback. ShowTimerData splits it at "/backup/" (or "/temp/") and
     * indexes the name after that by underscore-separated date, time and channel fields, so the
     * name must carry all three.
     */
    public static String FilePlaybackPath;

    /**
     * Index of the device in the local list; when o is not a cloud device it names the per-device
     * folder under HomeSysVideo that holds backups and the OEM logo.
     */
    public static int SelectedIndex;
    /**
     * One-based channel number being played. It is written into the download file name, passed to
     * the library as the target subchannel string, and changed by the channel picker, swipes and
     * ShowTimerData.
     */
    public static int VideoChannel;

    /**
     * Start of the range as "yyyy/MM/dd HH:mm:ss", the pattern getSecondDiff parses and
     * ShowTimerData builds. In download mode onCreate moves it three seconds earlier unless
     * RetryNattRelay is set, so a relaunch for a relay retry does not shift the already-shifted
     * static value a second time.
     */
    public static String StartTime;

    /**
     * Chooses file playback (AVCPB_* calls, Channel 1, file kept) over download playback
     * (AVCPB_DL_* calls, Channel 101, file passed to DeleteThreeFiles on exit).
     */
    public static boolean IsFilePlayback = false;
    /**
     * Set when the session came from a push notification; together with a cloud or QR-code device
     * it makes onCreate log in through TryLogin first, and it enables the relay watchdog in
     * PollStreamingTask and the connection close in PushGoLive.
     */
    public static boolean FromPushNotifyFlag = false;
    /**
     * Cross-instance retry flag. PollStreamingTask sets it before finishing; onDestroy then
     * relaunches this activity, StartTryLogin asks for connection type 1, and onCreate keeps
     * StartTime unshifted. StartPBLib clears it on every add result and StartLogin on a failed
     * login, so a later finish does not relaunch again.
     */
    public static boolean RetryNattRelay = false;
    /**
     * Checked once a second by the polling thread, which resets it before finishing, so one
     * request closes one instance.
     */
    public static boolean ForceDestroyFromPush = false;
    /**
     * When set, a successful add in StartPBLib calls ClearBadgeNumber, which also reveals the Live
     * button.
     */
    public static boolean CleaBadgeNumberFlag = false;

    /**
     * True from onCreate (after the null check on o) until the end of onDestroy.
     */
    public static boolean RUNING = false;

    private Context mContext;

    // Layout
    private ImageView ivPlaybackView, ivReplay, ivSwitchScale, ivMyViewBorder, ivLoadingAnim, ivPbStatus;
    private TextView tvPlaybackTime, tvPlaybackCH, tvChannelTitle, tvDownPercent;
    private LinearLayout llPlaybackStatus, llPlaybackHeader, llPbControllerContainer;
    private ImageView ivDownPercentProgress, imgPbControllerSwitch;
    private RelativeLayout rlPbController, rlControllerSwitchContainer;
    private RelativeLayout mRelativeLayout;
    private View dialogView;

    // Percent panel
    private int m_DownloadPercent;
    /**
     * Ring bitmap of 60 scaled pixels square built by newDownPercent; canvasDownPercent draws into
     * it and ivDownPercentProgress shows it. Arcs accumulate on the same bitmap, so newDownPercent
     * builds a new one for each download.
     */
    private Bitmap bmpDownPercent;
    private Canvas canvasDownPercent;
    private RectF rectDownPercent;
    private Paint paintDownPercent;

    // Playback Control
    private ImageView ivPbViewPlay, ivPbViewPause, ivPbViewFast, ivPbViewRewind, ivPBAudio;


    // E-Video
    private TextView tvEditVideoRange;
    private ImageView ivEvEnableBtn, ivEvTranscodeBtn;
    


    /**
     * Export target picked in EditVideoOkToTranscode: 1 device storage, 2 email, 3 other app, 4
     * media folder, 0 cancelled. It is read only when the cutter reports completion (code 1003),
     * so it has to be set before PB_SetToMp4Export starts the cut.
     */
    private int EXP_INDEX = 0;
    /**
     * Set on the first drawn frame from mPBLib.nVideoType (8 or above gives true); the edit-video
     * button is shown only while it is true.
     */
    private boolean IsH264 = true;

    /**
     * Channel picker dialog; its isShowing state gates the delayed snapshot requests and the
     * display of their results.
     */
    private AlertDialog selDeviceDialog;
    private String TAG = "KKK";

    private void LOG(LL ll, String message) {
        PelmetraLib.LOG(ll, "CloudPB", message);
    }

    private void LOG(String message) {
        PelmetraLib.LOG(LL.D, "CloudPB", message);
    }

    /**
     * Transform applied to ivPlaybackView while its scale type is MATRIX. minZoom, checkZoom and
     * center post scales and translations onto it, and the touch listener rebuilds it from
     * savedMatrix, the copy taken when a finger goes down or a pinch starts, so each move is
     * measured from the gesture start instead of compounding.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * Gesture states of the touch listener, kept in mode; they reuse the numbers 0 to 2, but
     * poHandler codes below are a separate set.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Message codes handled by poHandler: FADE_OUT hides the landscape control panel, SHOW_PAN
     * shows it.
     */
    private static final int SHOW_PAN = 2;
    private static final int FADE_OUT = 1;

    private int mode = NONE;
    private PointF prev = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing recorded when the second finger lands; a pinch scales by the current spacing
     * divided by it, so 200 px growing to 300 px gives a scale of 1.5.
     */
    private float dist = 1f;

    private DisplayMetrics displayMetrics;
    /**
     * Display size in pixels, refreshed by getScreenOrientation on each orientation change;
     * CanDragImage, IsZoomInMax and checkZoom compare the mapped image against it.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Heights of the header, scale panel and status bar, measured by the runnables posted in
     * detectHeight once layout has run; they read 0 until then, which makes center and
     * updateBorder use no title offset.
     */
    int H_HeaderBar;
    int H_ScalePanel;
    int H_StatusBar;
    private boolean portrait_mode = true;

    /**
     * True while a channel-swipe slide animation runs; the touch listener ignores input meanwhile
     * so the same swipe cannot start another switch.
     */
    private boolean IsAnimating = false;

    /**
     * The audio ring holds three slots. _UpdateAudio writes at audio_add_index, handlerPBAudio
     * reads at audio_get_index, and audio_old_index remembers the slot last handed to playback so
     * it can be cleared on the next read. Both indices wrap modulo 3: after slots 0, 1 and 2 the
     * next write goes to slot 0 again, overwriting unread data if playback falls behind.
     */
    private static final int AUDIO_QUEUE_SIZE = 3;
    private int audio_add_index = 0;
    private int audio_get_index = 0;
    private int audio_old_index = -1;
    /**
     * Also serves as the lock that both the producer callback and the playback handler hold while
     * touching the ring and its indices.
     */
    private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
    private ByteBuffer AudioByteBuf;

    /**
     * Set once LiveAudio has been initialised by the first audio callback; PBDestroy clears it so
     * the next session creates a new LiveAudio.
     */
    private boolean PlayAudioFlag = false;
    /**
     * False while a slide animation of rlPbController runs. Show and hide requests that arrive
     * then are reposted after 300 ms instead of starting a second animation, and each finishing
     * path of the animation helpers sets it back to true.
     */
    private boolean canPbControllerAnimation = true;

    // Play Control
    private int Channel;
    /**
     * True only when PB_Init returned 1. Each control method checks it together with mPBLib, so
     * buttons do nothing before a successful init or after PBDestroy.
     */
    private boolean Inited = false;
    private boolean IsPaused = false;
    private boolean IsRewind = false;
    private boolean IsStop = false;
    private boolean LongClickFlag = false;
    private boolean AudioOn = false;
    /**
     * Speed index 0 to 4, passed straight to the library as the play speed and used to pick the
     * fast or rewind status icon.
     */
    private int PlaySpeed = 0;
    /**
     * Last trick-play direction: 0 after PB_Fast, 1 after PB_Rewind, 255 after initStatus.
     * setSeekTime uses it to resume a stopped session in the same direction.
     */
    private int PlayDirection = 255;
    /**
     * True until code 890 handles the first frame. While it is true the relay watchdog in
     * PollStreamingTask can still fire, and PBDestroy sets it back so a replay runs the
     * first-frame setup again.
     */
    private boolean firstDrawFlag = true;
    /**
     * Set while the user drags the timeline; code 888 then updates only the time text and does not
     * scroll the timeline under the finger.
     */
    private boolean TouchingBarFlag = false;
    private boolean firstLandscape = true;

    /**
     * Only the file-playback branch of onCreate sets this; onDestroy passes DownloadFilename to
     * DeleteThreeFiles when it is false and the session is not file playback.
     */
    private boolean IsNeedSave = false;
    private String DownloadFilename = "";
    /**
     * Path of the last thumbnail shown while scrubbing; ExportMp4ToMedia copies it as the preview
     * image of the exported clip.
     */
    private String TmpThumbPath = "";
    /**
     * Landscape fit mode. True keeps the MATRIX scale type and lets checkZoom stretch the frame to
     * the full screen; false uses FIT_CENTER. getScreenOrientation forces it back to true in
     * portrait.
     */
    private boolean LandScaleFitFlag = true;
    private String SDCardDir;

    // Export Mp4
    private ProgressDialog transcodingDialog;
    /**
     * Cutter progress in percent, written by _UpdateCutterPercent and shown by code 894.
     */
    private int m_Transcode = 0;
    private String s_TranscodeErr = "";

    /**
     * Device address as "host" or "host:port", with port 80 left out; a successful try-login
     * replaces it with o.URI, and srcUri keeps the original for going live or relaunching.
     */
    private String VideoIpPort;
    private String srcUri;
    /**
     * Return value of the latest library control call; the long-press stepping threads write it
     * too.
     */
    private int nRet;
    private PBJNILib mPBLib;
    private Bitmap m_bmp;
    private String m_realPlayTime;
    private PlaybackDownloadBase.CaldroidSelectorCallback callback;
    private SnapTask snaptask;

    /**
     * Shared device descriptor supplied before launch; onCreate finishes at once when it is null.
     * StartLogin replaces it with the one TryLogin returns, and NattConnectTask and
     * CloudGetDevAccTask rewrite its address or credentials before restarting the library.
     */
    public static LiveOO o;
    private static TryLogin mTryLogin;
    private LiveAudio mLiveAudio;

    /**
     * Cleared when TryLogin reports it stopped trying; the login thread keeps polling until then.
     */
    private boolean TryLoginFlag = true;
    private boolean NATT_EN = false;
    /**
     * Allows one account refetch after a -2 result on a cloud device.
     */
    private boolean Cloud401TryFlag = true;
    private CloudGetDevAccTask cloudGetDevAccTask;
    private NATTJNILib mNATT;
    private PollStreamingTask pollStreamingTask;
    private boolean PollStreamingFlag = false;

    private Bitmap OemBitmap = null;
    /**
     * True while the loading overlay is up: code 890 sets a null image instead of the frame, code
     * 888 leaves the time alone, and touches are ignored. hideLoading clears it.
     */
    private boolean OnLoadingFlag = true;
    /**
     * Set after a seek or replay so the next drawn frame reapplies the scale type and zoom for the
     * current orientation.
     */
    private boolean updateViewScaleType = false;
    /**
     * Time the view is at, in the StartTime format; seeks, the time label and ScrollToPlayTime use
     * it.
     */
    private String PlayTime = "";

    /**
     * Generation counter of the channel picker. Each opening increments it and tags its delayed
     * snapshot messages and tasks with the new value, so work left over from a dialog opened
     * earlier is discarded.
     */
    private int sKey = 0;
    private int tmpVideoChannel;
    /**
     * Allows one NAT reconnect after a -18 result; NattConnectTask re-arms it after a successful
     * reconnect.
     */
    private boolean tryNattReConn = true;

    /**
     * Starts the library from a posted message: onCreate posts it 1000 ms ahead, RePlay 500 ms
     * after destroying the previous session.
     */
    Handler StartPBLibHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StartPBLib();
        }
    };

    /**
     * Runs the login steps on the main thread for the worker in StartTryLogin: 0 creates TryLogin
     * with the current o, 1 starts it, 2 samples whether it is still trying, 3 hands its response
     * code to StartLogin. The worker sends them in that order and the handler processes them in
     * order, so mTryLogin exists before step 1 runs.
     */
    Handler tryLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mTryLogin = new TryLogin(mContext, o);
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

    /**
     * Opens DeviceList from a delayed message; PushGoLive uses it in HD mode when that list is not
     * running.
     */
    Handler StartDeviceListActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(mContext, DeviceList.class));
        }
    };

    /**
     * msg.what carries a string resource id, so a caller only has to send a message to hide the
     * loading overlay and show that toast.
     */
    Handler showErrToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            PelmetraLib.showToast(PlaybackDownload.this, msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * Token of the newest SHOW_PAN request. Each request increments it and carries the value in
     * arg1, and the handler drops any message whose arg1 no longer matches. Two quick calls send 1
     * and 2: when message 1 runs the token is already 2, so only message 2 shows the panel.
     */
    int tmpShowPan = 0;

    Handler poHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "poHandler msg.what=" + msg.what + ", msg.arg1=" + msg.arg1);
            switch (msg.what) {
                case FADE_OUT:
                    // Hiding is skipped in portrait. obj carries whether the status bar hides too;
                    // a null or non-Boolean obj is caught and leaves it false.
                    if (!portrait_mode) {
                        boolean statusHide = false;
                        try {
                            statusHide = (Boolean) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HideLandPan(statusHide);
                    }
                    break;

                case SHOW_PAN:
                    // A stale token means a newer show request is queued, so this one does
                    // nothing.
                    if (tmpShowPan != msg.arg1) {
                        Log.w(TAG, "ShowLandPan() -> pass!!! tmpShowPan=" + tmpShowPan + ", arg1=" + msg.arg1);
                        break;
                    } else {
                        Log.d(TAG, "ShowLandPan() -> go show!!! tmpShowPan=" + tmpShowPan);
                    }

                    if (!portrait_mode) {
                        llPbControllerContainer.setAlpha(0.85f);
                        llPlaybackStatus.setAlpha(0.85f);
                        imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);

                        // The slide starts only when the panel is not visible; while an animation
                        // runs the request is retried after 300 ms with a fresh token, which also
                        // invalidates any older queued request.
                        if (canPbControllerAnimation) {
                            if (rlPbController.getVisibility() != View.VISIBLE) {
                                canPbControllerAnimation = false;
                                llPlaybackStatus.setVisibility(View.VISIBLE);
                                if (isEditVideo) {
                                    tvEditVideoRange.setVisibility(View.VISIBLE);
                                }
                                ShowLandPanWithAnimation(200);
                            }
                        } else {
                            Message tmpMsg = new Message();
                            tmpMsg.what = SHOW_PAN;
                            tmpMsg.arg1 = ++tmpShowPan;
                            poHandler.sendMessageDelayed(tmpMsg, 300);
                        }
                    } else {
                        rlPbController.setVisibility(View.VISIBLE);
                        llPlaybackStatus.setVisibility(View.VISIBLE ); // 必須設為可視區域
                        llPlaybackStatus.setAlpha(1f);
                        llPbControllerContainer.setAlpha(1f);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // For Audio
    private Handler handlerPBAudio = new Handler() {
        // Consumer side of the audio ring. Each message plays at most one slot: under the lock it
        // frees the slot played last time, advances audio_get_index and takes the current slot,
        // then plays outside the lock so _UpdateAudio is not held up during playback. msg.what is
        // only the data size, used for logging.
        @Override
        public void handleMessage(Message msg) {
            byte[] data = null;
            synchronized (AudioData) {
                if (PlayAudioFlag && AudioData[audio_get_index] != null) {
                    LOG(LL.V, "mLiveAudio.playAudio => " + audio_get_index + " " + msg.what);

                    // The slot handed out last time is released only now, after its playback call
                    // has returned.
                    if (audio_old_index != -1) {
                        AudioData[audio_old_index] = null;
                    }

                    audio_old_index = audio_get_index;

                    audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
                    data = AudioData[audio_old_index];
                }
            }
            if (data != null) {
                mLiveAudio.playAudio(data, data.length);
            }
        }
    };

    /**
     * Main-thread dispatcher for the codes posted by the playback callbacks: 888 time text, 890
     * new frame, 892 recorded range, 893 download percent, 894 cutter percent, 895 delayed re-fit,
     * 1 and 2 end of forward and rewind play, 1001 download end, 1002 audio available, 1003 cutter
     * done, 101 no recording, 102 no disk space, 103 cutter failure.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    // The label follows the library only after the first frame and outside
                    // loading; the timeline moves only when the time changed and the user is not
                    // dragging it.
                    if (Inited && m_bmp != null && !OnLoadingFlag) {
                        tvPlaybackTime.setText(m_realPlayTime);
                        if (!PlayTime.equals(m_realPlayTime) && !TouchingBarFlag) {
                            if (IsPaused) {
                                // getSecondDiff returns PlayTime minus the reported time, so 1
                                // means the report is one second behind: with PlayTime 12:00:06
                                // and a report of 12:00:05 the label stays at 12:00:06, while any
                                // other difference adopts the report.
                                if (getSecondDiff(m_realPlayTime, PlayTime) == 1) { // 主要有暫停後再播放會跳 1 秒問題
                                    tvPlaybackTime.setText(PlayTime);
                                } else {
                                    PlayTime = m_realPlayTime;
                                }
                            } else {
                                PlayTime = m_realPlayTime;
                            }
                            ScrollToPlayTime();
                        }
                    }

                    break;
                case 890:
                    if (Inited && m_bmp != null) {
                        // One-time setup on the first frame: hide the loading overlay, fit and
                        // centre the image, run the wave animation, read the video type and enable
                        // the play buttons that PrepareTimerBarPanel left disabled.
                        if (firstDrawFlag) {
                            hideLoading();
                            initImageSize();
                            LOG(LL.V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->" + firstDrawFlag);
                            firstDrawFlag = false;
                            WavePbViewAnimation();
                            IsH264 = mPBLib.nVideoType >= 8;
                            setPlayStatusBtnEnable(true);
                        }
                        // While loading, the view is cleared instead of showing a frame from
                        // before a seek or replay.
                        ivPlaybackView.setImageBitmap(OnLoadingFlag ? null : m_bmp);
                        // A pending scale-type change is applied here, on a real frame, so
                        // checkZoom measures the new bitmap: FIT_CENTER only in landscape with fit
                        // mode off, MATRIX otherwise.
                        if (updateViewScaleType && !OnLoadingFlag) {
                            ivPlaybackView.setScaleType((!portrait_mode && !LandScaleFitFlag) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.MATRIX);
                            checkZoom(false);
                            updateViewScaleType = false;
                        }
                    } else {
                        LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + (m_bmp == null));
                    }
                    break;
                case 1002:
                    // The audio button is bound and shown only once the library reports that audio
                    // is available.
                    ivPBAudio = (ImageView) findViewById(R.id.ivPBAudio);
                    ivPBAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PB_AudioSwitch();
                        }
                    });
                    ivPBAudio.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Forward play reached the end: the session is marked stopped and replay is
                    // offered, and the next PB_Play first sends the slider control with value 0.
                    PB_Stop();
                    ivReplay.setVisibility(View.VISIBLE);
                    break;
                case 1001:
                    PB_DownloadEnd();
                    break;
                case 893:
                    UpdateDownloadPercent();
                    break;
                case 894:
                    if (transcodingDialog != null)
                        transcodingDialog.setProgress(m_Transcode);
                    break;
                case 1003:
                    hideTranscoding();
                    // The cut file is ready; route it to the target chosen in the export menu. A
                    // cancelled menu (EXP_INDEX 0) does not start a cut, so it does not reach this
                    // point from that menu.
                    if (EXP_INDEX == 3) {
                        ExportMp4ToOtherApp();
                    } else if (EXP_INDEX == 2) {
                        ExportMp4ToEmail();
                    } else if (EXP_INDEX == 1) {
                        ExportMp4ToDevice();
                    } else if (EXP_INDEX == 4) {
                        ExportMp4ToMedia();
                    }
                    break;
                case 103:
                    hideTranscoding();
                    PelmetraLib.showToast(getApplicationContext(), s_TranscodeErr);
                    break;
                case 2:
                    PB_Stop();
                    break;
                case 892:
                    // Range report from the library. realStartTime takes the first start reported
                    // while it is still 0, and here realEndTime only grows, so later reports can
                    // widen the known end.
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2 + 1; // 這邊要加 1 才不會看不到最後一秒
                    if (realStartTime == 0)
                        realStartTime = arg1;

                    if (realEndTime < arg2)
                        realEndTime = arg2;

                    AddRecordDataByPBCallback(arg1, arg2);
                    break;
                case 891:
                    break;
                case 101:
                    showDownloadFailed(R.string.noRecData);
                    break;
                case 102:
                    PelmetraLib.showToast(PlaybackDownload.this, R.string.noHddSize);
                    break;
                case 895:
                    reinitImageSizeHandler.sendEmptyMessageDelayed(0, 300);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches one channel snapshot for the picker. what is the channel, arg1 the image view id,
     * arg2 the picker generation; the fetch runs only while the dialog is open and the generation
     * is still current.
     */
    private Handler SnapshotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int tKey = msg.arg2;
            if (selDeviceDialog.isShowing() && tKey == sKey) {
                int vid = msg.what;
                int viewId = msg.arg1;
                getSnapshot(vid, viewId, tKey);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * what carries the thumbnail time in seconds and obj its file path, as built by _SetThumbnail.
     */
    Handler m_thumb_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SetFancyCoverFlowItem(msg.what, msg.obj.toString());
        }
    };

    Handler reinitImageSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            checkZoom(false);
            super.handleMessage(msg);
        }
    };

    /**
     * Creates HomeSysVideo/<uuid or SelectedIndex>/backup under SDCardDir when missing and returns
     * the sequence number for the next download of this day and channel, or -1 when external
     * storage is reported removed. It walks the sorted .avc names containing sDay_channel_ and
     * increments a counter whenever a file's number equals it, so numbers 0, 1 and 3 give 2. A
     * number that does not parse makes the result -1 if nothing matched before it, and StartPBLib
     * then finishes the activity.
     */
    private int chkEagleEyesBackupDir(String sDay) {
        String state = Environment.getExternalStorageState();
        // "removed" is the value of Environment.MEDIA_REMOVED; every other storage state
        // continues.
        if (state.equals("removed")) {
            PelmetraLib.showToast(this, "No SD-Card.");
            return -1;
        }

        File hsvLiteROOT = new File(SDCardDir + "/HomeSysVideo");
        if (!hsvLiteROOT.exists()) {
            hsvLiteROOT.mkdir();
        }

        File hsvdeviceROOT = null;
        if (o.IsCloud) {
            hsvdeviceROOT = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid);
        } else {
            hsvdeviceROOT = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex);
        }
        if (!hsvdeviceROOT.exists()) {
            hsvdeviceROOT.mkdir();
        }
        File hsvbackupROOT = null;
        if (o.IsCloud) {
            hsvbackupROOT = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid + "/backup");
        } else {
            hsvbackupROOT = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex + "/backup");
        }
        if (!hsvbackupROOT.exists()) {
            hsvbackupROOT.mkdir();
        }

        // Files of this download are named <sDay>_<channel>_<number>.avc, the pattern StartPBLib
        // builds from this result.
        String keyStr = sDay + "_" + VideoChannel + "_";
        String[] fName = hsvbackupROOT.list();
        Arrays.sort(fName);
        int cntIndex, cFilenameIndex = 0;
        for (cntIndex = 0; cntIndex < fName.length; cntIndex++) {
            if (fName[cntIndex].substring(fName[cntIndex].length() - 4, fName[cntIndex].length()).equals(".avc")) {
                if (fName[cntIndex].indexOf(keyStr) != -1) {
                    String tmp = fName[cntIndex].replace(keyStr, "");
                    tmp = tmp.replace(".avc", "");
                    try {
                        if (cFilenameIndex == Integer.parseInt(tmp))
                            cFilenameIndex++;
                    } catch (Exception e) {
                        if (cFilenameIndex == 0)
                            cFilenameIndex = -1;
                        LOG(LL.E, "chkEagleEyesBackupDir e=" + e.toString());
                    }
                }
            }
        }

        return cFilenameIndex;
    }

    /**
     * Sets the session up in a fixed order: leave at once without a device, take the full-screen
     * layout, start the polling watchdog, bind views and listeners, resolve the device address,
     * show loading, prepare the time range, bind the control panel, apply the orientation, and
     * only then start the library, after 1000 ms or through a push login. The time label and
     * timeline are filled last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this, true);
        // Without a device descriptor nothing can be set up; this return comes before
        // setContentView, so no views exist afterwards.
        if (o == null) {
            GoFinish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.device_pb_download);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;

        // The watchdog starts here and runs until onDestroy clears PollStreamingFlag; its thread
        // waits one second before its first check.
        RUNING = true;
        PollStreamingFlag = true;
        pollStreamingTask = new PollStreamingTask();
        PelmetraLib.executeAsyncTask(pollStreamingTask, new Integer[]{0});

        displayMetrics = getResources().getDisplayMetrics();
        LOG(LL.V, "===== IsFilePlayback=" + IsFilePlayback + ", o.IsCloud=" + o.IsCloud + " =====");

        FrameLayout flScalePanelContainer = (FrameLayout) findViewById(R.id.scale_panel_container);
        PlaybackScalePanel spScalePanel = (PlaybackScalePanel) findViewById(R.id.scalePanel);

        // HD mode locks landscape and shows a close button and a go-live entry; other devices get
        // a back button.
        if (DeviceList.HD_MODE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
            ivWinClose.setVisibility(View.VISIBLE);
            ivWinClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoFinish();
                }
            });

            // goto live
            LinearLayout llHdPbGoLive = (LinearLayout) findViewById(R.id.llHdPbGoLive);
            llHdPbGoLive.setVisibility(View.VISIBLE);
            llHdPbGoLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PushGoLive();
                }
            });

        } else {
            ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
            ivBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GoFinish();
                }
            });
        }

        if (o.Title != null && !o.Title.equals("")) {
            TextView tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
            tvPlaybackViewTitle.setText(o.Title);
        }

        setScalePanelView(flScalePanelContainer, spScalePanel, null);

        llPlaybackHeader = (LinearLayout) findViewById(R.id.llPlaybackHeader);
        llPlaybackStatus = (LinearLayout) findViewById(R.id.llPlaybackStatus);
        tvPlaybackTime = (TextView) findViewById(R.id.tvPlaybackTime);
        tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
        tvChannelTitle = (TextView) findViewById(R.id.tvChannelTitle);
        // The channel label opens the picker only for multi-channel devices outside file playback;
        // single-channel devices hide it.
        if (o.VideoChNum > 1) {
            if (!IsFilePlayback)
                tvPlaybackCH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChPreviewDialog();
                    }
                });
        } else {
            tvPlaybackCH.setVisibility(View.INVISIBLE);
        }

        ivPbStatus = (ImageView) findViewById(R.id.ivPbStatus);
        tvEditVideoRange = (TextView) findViewById(R.id.tvEditVideoRange);

        ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
        ivPlaybackView.setOnTouchListener(touchView);

        ivMyViewBorder = (ImageView) findViewById(R.id.ivMyViewBorder);
        ivLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
        // The loading image in the layout must be an AnimationDrawable for this cast.
        AnimationDrawable frameAnimation = (AnimationDrawable) ivLoadingAnim.getDrawable();
        frameAnimation.start();
        ivReplay = (ImageView) findViewById(R.id.ivReplay);
        ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RePlay();
            }
        });

        ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
        ivSwitchScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchScale();
            }
        });

        // Port 80 is left out of the address: host with port 8080 becomes "host:8080", with port
        // 80 just "host".
        if (o.Port.equals("80")) {
            VideoIpPort = o.IP;
        } else {
            VideoIpPort = o.IP + ":" + o.Port;
        }
        // srcUri keeps this address, because a push login replaces VideoIpPort with the address it
        // negotiated.
        srcUri = VideoIpPort;
        SDCardDir = PelmetraLib.getRootDir(this);

        // Start Loading
        LoadingAnimShow();

        if (IsFilePlayback) {
            LOG(LL.V, "FilePlaybackPath = " + FilePlaybackPath);
            // A missing file ends the session before the library is started; an existing one is
            // marked to be kept.
            File checkFileExist = new File(FilePlaybackPath);
            if (!checkFileExist.exists()) {
                PelmetraLib.showToast(this, R.string.noRecData);
                GoFinish();
                return;
            }
            IsNeedSave = true;
        } else {
            // 把開始的 3 秒時間扣掉
            String subStart = PelmetraLib.addSecond(StartTime, -3);
            // Example: a start of 12:00:10 becomes 12:00:07, unless this instance is a relay
            // relaunch.
            if (!RetryNattRelay)
                StartTime = subStart;
            // The default window counts from the shifted start, because the shift happens first:
            // 12:00:07 gives an end of 12:03:07.
            if (EndTime == null || EndTime.equals("")) {
                EndTime = PelmetraLib.addMinute(StartTime, 3);
            } else if (PelmetraLib.isStartEndRange(StartTime, EndTime) > 0) {
                PelmetraLib.showToast(this, R.string.errTimeRange);
                GoFinish();
                return;
            }
        }

        // Must run before getScreenOrientation, which uses the panel views bound here.
        PrepareTimerBarPanel();

        // ====== Init Playback status (Portrait or Landscape)
        getScreenOrientation();

        LOG(LL.I, ">>>>>> IsCloud = " + o.IsCloud + ", o.IsQRCode=" + o.IsQRCode + ", From notify = " + FromPushNotifyFlag);
        // Push sessions for cloud or QR-code devices log in first and start the library from
        // StartLogin; all others start after one second.
        if ((o.IsCloud || o.IsQRCode) && FromPushNotifyFlag) {
            PelmetraLib.updatePref(getSharedPreferences("EAGLEEYES_LITE_PREF", 0));
            LOG("StartTryLogin() CloudUser = " + PelmetraLib.pref_cloud_username);
            StartTryLogin();
        } else {
            StartPBLibHandler.sendEmptyMessageDelayed(0, 1000);
        }

        // In file playback this also derives StartTime, EndTime and the channel from the file name
        // before the timeline is scrolled to PlayTime.
        ShowTimerData();
        ScrollToPlayTime();

        // 查詢是否為 IPCam 或 NVR
        if (o.IsHybrid && !o.IsHybridGotCapability) {
            PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{0});
        }
    }

    /**
     * Fills PlayTime and the channel and time labels. For file playback it first parses the file
     * name: in <yyyyMMdd>_120000_14_<n>.avc the third field "14" is shorter than three characters,
     * so the channel is 14 on a device treated as 16-channel, the start becomes <yyyy/MM/dd>
     * 12:00:00 and the end three minutes later. A third field of three or more characters means
     * channel 1 of a single-channel device.
     */
    private void ShowTimerData() {
        if (IsFilePlayback) {
            // /enc/AvClient/backup/20180831_142409_14_000115.avc
            String[] temp = FilePlaybackPath.split("/backup/");
            if (temp.length < 2)
                temp = FilePlaybackPath.split("/temp/");
            String fileName = temp[1];
            String CHsubName = fileName.split("_")[2];
            String chStr = null;
            if (CHsubName.length() < 3) {
                chStr = CHsubName;
                VideoChannel = Integer.parseInt(chStr);
                o.VideoChNum = 16;
            } else {
                VideoChannel = 1;
                o.VideoChNum = 1;
            }

            temp = fileName.split("_");
            String day = temp[0].substring(0, 4) + "/" + temp[0].substring(4, 6) + "/" + temp[0].substring(6, 8);
            String temp2 = temp[1].substring(0, 2) + ":" + temp[1].substring(2, 4) + ":" + temp[1].substring(4, 6);
            StartTime = day + " " + temp2;
            EndTime = PelmetraLib.addMinute(StartTime, 3);
        }

        PlayTime = StartTime;

        tvPlaybackCH.setText(PelmetraLib.GetChTitle(o, false, VideoChannel));
        tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));

        tvPlaybackTime.setText(StartTime);
    }

    /**
     * Builds the Base64 "user:password" login header, then drives TryLogin through tryLoginHandler
     * from a worker thread: steps 0 and 1 at once, step 2 every 300 ms while TryLoginFlag holds,
     * then step 3. The flag is refreshed only by step 2 on the main thread.
     */
    private void StartTryLogin() {
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
        if (RetryNattRelay)
            o.NATT_TRY_CONNECTION_TYPE = 1;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tryLoginHandler.sendEmptyMessage(0);
                    tryLoginHandler.sendEmptyMessage(1);

                    while (TryLoginFlag) {
                        try {
                            LOG(LL.V, "wait for trying...");
                            tryLoginHandler.sendEmptyMessage(2);
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                    }
                    tryLoginHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * 200 adopts the descriptor TryLogin built, plays through its URI and starts the library; any
     * other code clears RetryNattRelay so onDestroy does not relaunch, shows a failure toast and
     * finishes.
     */
    private void StartLogin(int responseCode) {
        LOG(LL.V, "responseCode = " + responseCode);

        if (responseCode == 200) {
            o = mTryLogin.GetLiveOO();
            VideoIpPort = o.URI;
            NATT_EN = o.NATT_EN;
            if (o.NATT_EN) {
                DeviceList.nattLineDrop = "";
            }
            StartPBLib();
        } else {
            RetryNattRelay = false;
            CloudTryFailed();
        }
    }

    private void CloudTryFailed() {
        PelmetraLib.showToast(this, R.string.downFail);
        GoFinish();
    }

    private void CloseNattConn() {
        NATTJNILib mNATT = NATTJNILib.getInstance(mContext);
        int r = mNATT.closeNATSocketForHostName(o.co.uuid);
        LOG(LL.W, "mNATT.close()... r=" + r + ", uuid=" + mNATT.szTargetHostName);
    }

    /**
     * Creates a Push_ClearBadgeNumber for this device address, credentials and channel, then
     * reveals the Live button that leads to PushGoLive.
     */
    private void ClearBadgeNumber() {
        Push_ClearBadgeNumber push_clear = new Push_ClearBadgeNumber(this, VideoIpPort, o.Username, o.Password, VideoChannel + "", o.NewPushMethod);

        Button btnPBGoLive = (Button) findViewById(R.id.btnPBGoLive);
        btnPBGoLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushGoLive();
            }
        });
        btnPBGoLive.setText("Live");
        btnPBGoLive.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to live view of the same device. A push session over NAT traversal closes that
     * connection and goes back to the original address first. In HD mode the switch is signalled
     * through DeviceList flags and the list is started 200 ms later only if it is not running;
     * otherwise LiveViewMobile is started. This activity finishes in both cases.
     */
    private void PushGoLive() {
        if (NATT_EN && FromPushNotifyFlag) {
            CloseNattConn();
            VideoIpPort = srcUri;
        }

        o.URI = VideoIpPort;
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
        PelmetraLib.setLiveOO(o);
        if (DeviceList.HD_MODE) {
            DeviceList.HdPushGoLiveFlag = true;
            if (!DeviceList.RUNING)
                StartDeviceListActivityHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            startActivity(new Intent(this, LiveViewMobile.class));
        }
        GoFinish();
    }

    /**
     * Creates the library once (kept across retries until PBDestroy), configures it for download
     * or file playback and adds the channel. Result 1 succeeds; -16 shows no recording; -18 allows
     * one NAT reconnect; -2 on a cloud device allows one account refetch; -9 shows no authority;
     * anything else fails. StartLogin, NattConnectTask, CloudGetDevAccTask and the RePlay message
     * call it again, and RetryNattRelay is cleared on each result.
     */
    private void StartPBLib() {
        try {
            int nResult = 0;
            LOG(LL.D, "StartPBLib()... >>>>>>>>>>");
            if (!Inited && mPBLib == null) {
                mPBLib = new PBJNILib(mContext, PBJNILib.PARENT_DOWNLOAD);
                mPBLib.bKeepFile = 0;
                mPBLib.bDebugSwitch = PelmetraLib.showLibDebug(); // debug message switch
                mPBLib.nPreferredDLResW = o.PbDownResWidth; // 下載解析度 Width
                mPBLib.nPreferredDLResH = o.PbDownResHeight; // 下載解析度 Height
                mPBLib.CPUCoreCount = PelmetraLib.getNumCores();

                nResult = mPBLib.PB_Init();
                // Only a return of 1 counts as initialised; initStatus resets the play state and
                // icons for the new session.
                Inited = (nResult == 1);
                initStatus();
            }

            LOG(LL.V, "mPBLib.PB_Init()... " + nResult + "  Inited=" + Inited + ", mPBLib.CPUCoreCount=" + mPBLib.CPUCoreCount);
            LOG(LL.I, "[Timer] Preferred DL Res => " + mPBLib.nPreferredDLResW + "x" + mPBLib.nPreferredDLResH);

            if (!IsFilePlayback) {
                // Download session: channel handle 101, a 5 MB disk limit and the file kept on
                // disk while playing.
                Channel = 101;
                mPBLib.dwHDDLimitSize = 5; // MB
                mPBLib.nOutputRegionWidth = 0;
                mPBLib.nOutputRegionHeight = 0;
                mPBLib.bKeepFile = 1;

                // Turns "yyyy/MM/dd HH:mm:ss" into "yyyyMMdd_HHmmss", so a time of 12:00:07
                // becomes 120007 after the date digits and an underscore.
                String Day = StartTime.replace("/", "");
                Day = Day.replace(":", "");
                Day = Day.replace(" ", "_");
                // -1 means storage is removed or the backup folder could not be numbered, and the
                // session ends.
                int index = chkEagleEyesBackupDir(Day);
                if (index == -1) {
                    GoFinish();
                    return;
                }

                // download
                String filename = Day + "_" + VideoChannel + "_" + PelmetraLib.getOneStr(index) + ".avc";
                if (o.IsCloud)
                    DownloadFilename = SDCardDir + "/HomeSysVideo/" + o.co.uuid + "/backup/" + filename;
                else
                    DownloadFilename = SDCardDir + "/HomeSysVideo/" + SelectedIndex + "/backup/" + filename;
                LOG(LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
                // The path is <Day>_<channel>_<formatted index>.avc inside the device's backup
                // folder, the pattern chkEagleEyesBackupDir scans to pick the index.
                mPBLib.chDownloadFilename = DownloadFilename;

                mPBLib.chUsername = o.Username;
                mPBLib.chPassword = o.Password;
                mPBLib.chIPaddress = o.IP;
                // A non-numeric port throws here and ends in the catch below with an error toast.
                mPBLib.wPort = Integer.parseInt(o.Port);
                mPBLib.chStartDateTime = StartTime;
                mPBLib.chEndDateTime = EndTime;
                mPBLib.bChannel = 1;
                mPBLib.chTargetSubChannelString = "" + VideoChannel;
                mPBLib.bHDDNum = 255;

                LOG(LL.V, "VideoUser=" + o.Username);
                LOG(LL.V, "VideoPass=******");
                LOG(LL.V, "VideoIp=" + o.IP + ", mPBLib.chIPaddress=" + mPBLib.chIPaddress);
                LOG(LL.V, "VideoPort=" + o.Port + ", mPBLib.wPort=" + mPBLib.wPort);
                LOG(LL.V, "StartTime=" + StartTime + ", mPBLib.chStartDateTime=" + mPBLib.chStartDateTime);
                LOG(LL.V, "EndTime=" + EndTime + ", mPBLib.chEndDateTime=" + mPBLib.chEndDateTime);
                LOG(LL.V, "VideoChannel=" + VideoChannel);
                LOG(LL.D, "mPBLib.chTargetSubChannelString=" + mPBLib.chTargetSubChannelString);

                // Thumbnail settings are written before the add call; in download mode this only
                // configures them.
                GetThumbnail();

                LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add(" + Channel + ")... " + mPBLib.chStartDateTime + " to " + mPBLib.chEndDateTime);
                nResult = mPBLib.AVCPB_DL_Add(Channel);
                LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add(" + Channel + ") nResult=" + nResult);
            } else {
                Channel = 1;
                mPBLib.chDownloadFilename = FilePlaybackPath;
                mPBLib.nOutputRegionWidth = 0;
                mPBLib.nOutputRegionHeight = 0;
                mPBLib.bkeepAspectRatio = 1;

                LOG("from File Playback, DownloadFilename=" + FilePlaybackPath);
                GetThumbnail();
                // File session: handle 1, the file itself as source, aspect ratio kept.
                nResult = mPBLib.AVCPB_Add(Channel);
            }
            LOG("mPBLib.AVCPB_Add(" + Channel + ") => " + nResult);

            if (nResult == 1) {
                // Success clears the badge when CleaBadgeNumberFlag asks for it and ends the relay
                // retry.
                if (CleaBadgeNumberFlag)
                    ClearBadgeNumber();

                RetryNattRelay = false;
            } else {
                RetryNattRelay = false;
                if (nResult == -16) {
                    showDownloadFailed(R.string.noRecData);
                } else if (nResult == -18) {
                    // -18 on a NAT connection reconnects once; tryNattReConn is cleared first, so
                    // a second -18 before a successful reconnect shows the failure.
                    Log.w("GGG", "StartPBLib() -18 o.NATT_EN=" + o.NATT_EN + ", o.IsQRCode=" + o.IsQRCode);
                    if (o.NATT_EN && tryNattReConn) { // 改成重 login 試看看
                        tryNattReConn = false;
                        ReConnNATT();
                    } else {
                        showDownloadFailed(R.string.downFail);
                    }
                } else if (nResult == -2 && o.IsCloud && Cloud401TryFlag) {
                    Cloud401TryFlag = false;
                    cloudGetDevAccTask = new CloudGetDevAccTask();
                    PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[]{0});
                } else if (nResult == -9) {
                    showDownloadFailed(R.string.noAuthority);
                } else {
                    showDownloadFailed(R.string.downFail);
                }
            }
        } catch (Exception e) {
            PelmetraLib.showToast(mContext, "ERROR! " + e.toString());
        }
    }

    /**
     * Shared failure path: hide loading, pause, alert with resId, show the placeholder picture
     * centred and offer replay, which rebuilds the whole session.
     */
    private void showDownloadFailed(int resId) {
        hideLoading();
        PB_Pause();
        PelmetraLib.showAlarmDialog(mContext, R.string.alert, resId);
        ivPlaybackView.setImageResource(R.drawable.pictures_no);
        ivPlaybackView.setScaleType(ImageView.ScaleType.CENTER);
        ivReplay.setVisibility(View.VISIBLE);
    }

    /**
     * Configures the library's thumbnail sampler: 160x120 images into HomeSysVideo/.thumbnail with
     * file prefix GT, which _SetThumbnail later parses. File playback samples all subchannels
     * (65535) and starts sampling at once; downloads target the channel by string and the time
     * range, and no sampling call is made here. Nothing is set when the folder cannot be prepared.
     */
    private void GetThumbnail() {
        try {
            if (PelmetraLib.PrepareThumbnailFolder(this)) {
                // SDK參數設定
                mPBLib.GTEnable = 1;// Flag to enable GetThumbnail, Set 0 to disable it
                mPBLib.OutFilePath = SDCardDir + "/HomeSysVideo/.thumbnail"; // 存放位置
                mPBLib.Interval = 1;// 預存多少張縮圖(每次秒數)
                mPBLib.Width = 160;// 縮圖所需 Width
                mPBLib.Height = 120;// 縮圖所需 Height
                mPBLib.KeepAspectRatio = 0;// Keep AspectRatio;
                mPBLib.FileTag = "GT"; // Prefix of output file name

                // 錄影檔設定
                if (IsFilePlayback) {
                    mPBLib.AVCFile = FilePlaybackPath; // 錄影檔 path
                    mPBLib.wTargetSubChannel = 65535;
                    mPBLib.StartTime = "";
                    mPBLib.EndTime = "";
                } else {
                    mPBLib.AVCFile = DownloadFilename; // 錄影檔 path
                    mPBLib.wTargetSubChannel = 0;// Target subchannel to sampling data
                    mPBLib.chTargetSubChannelString = "" + VideoChannel;// Target subchannel to sampling data, When diff of subchannel, separate by &
                    mPBLib.StartTime = StartTime; // Start time of the sampling;
                    mPBLib.EndTime = EndTime; // End time of the sampling;
                }

                if (IsFilePlayback) {
                    int nRet = mPBLib.AVCPB_GetThumbnail();// 只有 AVC file 才可以
                    LOG(LL.V, "AVCPB_GetThumbnail() return => " + nRet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading overlay and clears the view. With the OEM logo flag the logo is loaded
     * once from the device folder; a missing file clears IsOEM_LOGO on the shared descriptor so
     * the lookup is not repeated.
     */
    private void LoadingAnimShow() {
        OnLoadingFlag = true;
        if (o.IsOEM_LOGO && (OemBitmap == null)) {
            File logoFile = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex + "/.logo/logo.png");
            if (logoFile.exists()) {
                OemBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                ivLoadingAnim.setImageBitmap(OemBitmap);
            } else {
                o.IsOEM_LOGO = false;
            }
        }

        LOG(LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
        LOG(LL.V, "LoadingAnimShow()... VISIBLE!");
        ivLoadingAnim.setVisibility(View.VISIBLE);
        ivPlaybackView.setImageBitmap(null);
    }

    private void WavePbViewAnimation() {
        LOG(LL.V, "WavePbViewAnimation()...");
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.hd_chpanel_wave_small);
        ivPlaybackView.startAnimation(animation);
    }

    /**
     * Clearing OnLoadingFlag lets frames and touches through again.
     */
    private void hideLoading() {
        if (ivLoadingAnim != null) {
            ivLoadingAnim.setVisibility(View.GONE);
        }
        OnLoadingFlag = false;
    }

    /**
     * Toggles audio with AV control value 3 for on and 2 for off, through the file or download
     * variant, and swaps the header icon.
     */
    private void PB_AudioSwitch() {
        if (Inited && mPBLib != null) {
            if (AudioOn) {
                if (IsFilePlayback)
                    nRet = mPBLib.AVCPB_AVControl(Channel, 2, 0, 0);
                else
                    nRet = mPBLib.AVCPB_DL_AVControl(Channel, 2, 0, 0);
                LOG(LL.V, "Audio Off, AVCPB_DL_AVControl() return " + nRet);
                AudioOn = false;
                ivPBAudio.setImageResource(R.drawable.header_audio_off);
            } else {
                if (IsFilePlayback)
                    nRet = mPBLib.AVCPB_AVControl(Channel, 3, 0, 0);
                else
                    nRet = mPBLib.AVCPB_DL_AVControl(Channel, 3, 0, 0);
                LOG(LL.V, "Audio On, AVCPB_DL_AVControl() return " + nRet);
                AudioOn = true;
                ivPBAudio.setImageResource(R.drawable.header_audio_on);
            }
        }
    }

    /**
     * Pauses through the library and shows the Play button.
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
     * Only marks the session paused and stopped with the stop icon, without a library call;
     * PB_Play and setSeekTime react to IsStop later.
     */
    private void PB_Stop() {
        if (Inited && mPBLib != null) {
            IsPaused = true;
            IsStop = true;
            ivPbStatus.setImageResource(R.drawable.pbv_status_stop);
            showPlayIcon(true);
        }
    }

    /**
     * After a stop, play first sends the slider control with value 0 unless the caller has just
     * seeked (isSetTime), since that seek already placed the position.
     */
    private void PB_Play(boolean isSetTime) {
        if (Inited && mPBLib != null) {
            if (IsStop && !isSetTime) {
                if (IsFilePlayback)
                    nRet = mPBLib.AVCPB_ExtraControl(Channel, mPBLib.AVCPB_EXC_SLIDER, 0);
                else
                    nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, mPBLib.AVCPB_EXC_SLIDER, 0);
            }

            if (IsFilePlayback)
                nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NORMAL_TIMES);
            else
                nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NORMAL_TIMES);

            initStatus();
        }
    }

    /**
     * Normal forward play state: speed 0, no pause, rewind or stop, direction 255 and the Pause
     * button visible.
     */
    private void initStatus() {
        PlaySpeed = 0;
        IsPaused = false;
        IsRewind = false;
        IsStop = false;
        ivPbStatus.setImageResource(R.drawable.pbv_status_play);
        showPlayIcon(false);
        PlayDirection = 255;
    }

    /**
     * While paused but not stopped a press steps one frame forward. Otherwise it cycles speed 1 to
     * 4 and back to 1: from normal play (0) the first press gives 1, a press at 4 gives 5 which
     * wraps to 1, and coming from rewind restarts at 1. A stopped session keeps its speed instead
     * of incrementing. The Play button stays visible so normal speed can be restored.
     */
    private void PB_Fast() {

        // 1x --> 4x --> 8x --> 16x
        if (Inited && mPBLib != null) {
            LongClickFlag = false;

            if (IsPaused && !IsStop) {
                if (IsFilePlayback)
                    nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
                else
                    nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
            } else {
                if (!IsRewind) {
                    if (!IsStop)
                        PlaySpeed++;
                    if (PlaySpeed > 4)
                        PlaySpeed = 1;
                } else {
                    // 原來在播前推 切換成正播
                    PlaySpeed = 1;
                }

                LOG(LL.V, "PB_Fast => PlaySpeed = " + PlaySpeed);

                if (IsFilePlayback)
                    nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, PlaySpeed);
                else
                    nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAY, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, PlaySpeed);// play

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
     * Reverse counterpart of PB_Fast: paused steps one frame back, otherwise speeds cycle 0 to 4
     * and wrap to 0, and switching over from forward starts at 0. Example: at 4 a press makes 5,
     * which wraps to 0.
     */
    private void PB_Rewind() {

        // x1 --> x2 --> x4 --> x8 --> x16

        if (Inited && mPBLib != null) {
            LongClickFlag = false;
            if (IsPaused && !IsStop) {
                if (IsFilePlayback)
                    nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
                else
                    nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
            } else {
                if (IsRewind) {
                    if (!IsStop)
                        PlaySpeed++;
                    if (PlaySpeed > 4)
                        PlaySpeed = 0;
                } else {
                    // 原來在播正推 切換成倒播
                    PlaySpeed = 0;
                }

                LOG(LL.V, "IsRewind => PlaySpeed = " + PlaySpeed);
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
     * A long press while paused steps forward every 300 ms on a worker thread until LongClickFlag
     * clears. The long-click listener returns false, so Android also delivers the click when the
     * finger lifts; PB_Fast then clears the flag and the loop ends. PBDestroy clears it too.
     */
    private void PB_Fast_Long() {
        if (Inited && mPBLib != null) {
            if (!(IsPaused && !IsStop))
                return;
            LongClickFlag = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (LongClickFlag) {
                            if (IsFilePlayback)
                                nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);
                            else
                                nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_FORWARD, mPBLib.AVCPB_PLAYSPEED_NULL);

                            Thread.sleep(300);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Same as PB_Fast_Long but stepping backwards; PB_Rewind on finger lift ends the loop.
     */
    private void PB_Rewind_Long() {
        if (Inited && mPBLib != null) {
            if (!(IsPaused && !IsStop))
                return;
            LongClickFlag = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (LongClickFlag) {
                            if (IsFilePlayback)
                                nRet = mPBLib.AVCPB_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);
                            else
                                nRet = mPBLib.AVCPB_DL_Control(Channel, mPBLib.AVCPB_PLAYCONTROL_PLAYSTEP, mPBLib.AVCPB_PLAYDIRECTION_REWIND, mPBLib.AVCPB_PLAYSPEED_NULL);

                            Thread.sleep(300);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Cuts the edited range of the source (the local file, or the download) into an MP4 through
     * the library. A range of zero or fewer seconds is refused. Start and end strings have each
     * "/" and ":" turned into spaces before being handed over. A result other than 1, including
     * when no destination path could be made, hides the progress dialog and reports failure;
     * otherwise progress and completion arrive through _UpdateCutterPercent, _CutterEnd and
     * _CutterFail.
     */
    private void PB_SetToMp4Export() {
        PlaybackTVideoFile tvideofile = getEditTime();
        int seconds = tvideofile.seconds;
        Log.v(TAG, "seconds = " + seconds);

        if (seconds <= 0) {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
            return;
        }

        String startTime = date2timeStr(tvideofile.startTime.getTime());
        String endTime = date2timeStr(tvideofile.endTime.getTime());
        showTranscoding();

        int nResult = 0;

        String SrcFilePath = (IsFilePlayback) ? FilePlaybackPath : DownloadFilename;
        String DestFilePath = PelmetraLib.GetMp4File(this, SrcFilePath);

        if (DestFilePath != null) {
            String st = startTime.replace("/", " ");
            st = st.replace(":", " ");
            String et = endTime.replace("/", " ");
            et = et.replace(":", " ");

            // Cutter 參數設定
            mPBLib.AVCFile = SrcFilePath; // path of the AVC file
            mPBLib.OutFile = DestFilePath; // path of the exported MP4 file
            mPBLib.wTargetSubChannel = (IsFilePlayback) ? 65535 : 0;
            mPBLib.chTargetSubChannelString = "" + VideoChannel;
            mPBLib.StartTime = st;// start time string of the cutting Ex: 2015 01 01 16:14:00
            mPBLib.EndTime = et;// end time string of the cutting Ex: 2015 01 01 16:17:00
            mPBLib.MinDiskRemainMB = 50;// destination minimal disk remaining
            mPBLib.MaxSingleFileMB = 50;

            nResult = mPBLib.AVCPB_VideoCutter();
        }

        if (nResult != 1) {
            hideTranscoding();
            PelmetraLib.showToast(this, R.string.transcodeFail);
        }
    }

    /**
     * Copies the last scrub thumbnail into the media folder as the clip's preview. Its name is the
     * source file name with the four-character extension replaced by _CH<channel>.png, so clip.avc
     * on channel 3 gives clip_CH3.png. Nothing happens without a thumbnail, and errors are only
     * logged.
     */
    private void setMediaPreviewImg() {
        try {
            File bmpFile = new File(TmpThumbPath);
            if (!bmpFile.exists())
                return;

            String srcPath = (IsFilePlayback) ? FilePlaybackPath : DownloadFilename;
            String imgPath = srcPath.substring(0, srcPath.length() - 4) + "_CH" + VideoChannel + ".png";
            String targetPath = imgPath.substring(imgPath.lastIndexOf("/") + 1);

            File dstFile = new File(PelmetraLib.getMediaFilesDirPath(this) + "/" + targetPath);
            PelmetraLib.copyFile(bmpFile, dstFile);
        } catch (Exception e) {
            Log.e(TAG, "setMediaPreview() E=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * A successful save to media also writes the preview image; the outcome is shown in an alert.
     */
    private void ExportMp4ToMedia() {
        boolean ret = PelmetraLib.SaveExportMp4ToMedia(this);

        int messageId = (ret) ? R.string.save2mediaOk : R.string.saveDeviceFail;
        if (ret)
            setMediaPreviewImg(); // 寫入 mp4 同時, 寫入預覽圖

        PelmetraLib.showAlarmDialog(this, R.string.backup, messageId);
    }

    /**
     * On success the saved-to-device message has %SDCard% replaced with the storage root.
     */
    private void ExportMp4ToDevice() {
        boolean ret = PelmetraLib.SaveExportMp4ToDevice(this);

        if (ret) {
            String tmpStr = PelmetraLib.ReplaceString(getString(R.string.saveDeviceOk), "%SDCard%", SDCardDir);
            PelmetraLib.showAlarmDialog(this, getString(R.string.backup), tmpStr);
        } else
            PelmetraLib.showAlarmDialog(this, R.string.backup, R.string.saveDeviceFail);
    }

    private void ExportMp4ToEmail() {
        Intent intent = PelmetraLib.GetSendEmailIntentSendMultiple(this, StartTime);
        if (intent == null)
            return;

        startActivity(Intent.createChooser(intent, getString(R.string.Email)));
    }

    /**
     * A missing intent goes through _CutterFail, so it is reported by code 103 like a cutter
     * error. Request code 3003 is matched in onActivityResult.
     */
    private void ExportMp4ToOtherApp() {
        Intent intent = PelmetraLib.GetExportIntentSendMultiple(this);

        if (intent == null)
            _CutterFail(getString(R.string.transcodeFail));
        else {
            hideTranscoding();
            startActivityForResult(Intent.createChooser(intent, getString(R.string.export)), 3003);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LOG(LL.V, "Result requestCode = " + requestCode + "   resultCode=" + resultCode);

            if (requestCode == 3003) {
                // result Code OK = -1 , Cancel = 0 , other = 1
                if (resultCode == RESULT_OK) {
                    PelmetraLib.showToast(this, R.string.exportBackupOk);
                } else if (resultCode == RESULT_CANCELED) {

                } else {
                    PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.exportFail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download finished: the ring disappears and the percent label shows the 100 background. With
     * the control panel visible it plays a completion animation and then a hide animation;
     * otherwise the label goes at once. The edit button appears afterwards only for H.264 video.
     */
    private void PB_DownloadEnd() {
        ivDownPercentProgress.setVisibility(View.GONE);
        tvDownPercent.setText(" ");
        tvDownPercent.setBackgroundResource(R.drawable.pb_down_percent_100);
        if (rlPbController.getVisibility() == View.VISIBLE) {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.pb_download_ok);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideDownloadPercentIcon();
                }
            });
            tvDownPercent.startAnimation(a);
        } else {
            tvDownPercent.setVisibility(View.GONE);
            if (IsH264)
                ivEvEnableBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The hide animation starts 3000 ms later; at its end the label goes away and H.264 sessions
     * get the edit button.
     */
    private void hideDownloadPercentIcon() {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.pb_download_ok_hide);
        a.setStartOffset(3000);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvDownPercent.setVisibility(View.GONE);
                if (IsH264)
                    ivEvEnableBtn.setVisibility(View.VISIBLE);
            }
        });
        tvDownPercent.startAnimation(a);
    }

    /**
     * Play and Pause share a spot: showing Play hides Pause, and showing Pause also hides the
     * replay button.
     */
    private void showPlayIcon(boolean isShow) {
        if (isShow) {
            ivPbViewPlay.setVisibility(View.VISIBLE);
            ivPbViewPause.setVisibility(View.GONE);
        } else {
            ivPbViewPause.setVisibility(View.VISIBLE);
            ivPbViewPlay.setVisibility(View.GONE);
            ivReplay.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the control panel. In landscape it slides out when no animation is running, hiding the
     * status bar and edit range too if asked; while one runs the request is reposted as FADE_OUT
     * after 300 ms with the same flag. In portrait both views are hidden at once.
     */
    private void HideLandPan(boolean isStatusHide) {
        if (!portrait_mode) {
            if (canPbControllerAnimation) {
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
                Log.d(TAG, "imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
                if (rlPbController.isShown()) {
                    canPbControllerAnimation = false;
                    if (isStatusHide) {
                        llPlaybackStatus.setVisibility(View.GONE);
                        if (isEditVideo) {
                            tvEditVideoRange.setVisibility(View.GONE);
                        }
                    }
                    HideLandPanWithAnimation(200);
                }
            } else {
                Message tmpMsg = new Message();
                tmpMsg.what = FADE_OUT;
                tmpMsg.obj = isStatusHide;
                poHandler.sendMessageDelayed(tmpMsg, 300);
            }
        } else {
            llPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }

    /**
     * Queues a SHOW_PAN carrying a new token; see tmpShowPan.
     */
    private void ShowLandPan() {
        Message tmpMsg = new Message();
        tmpMsg.what = SHOW_PAN;
        tmpMsg.arg1 = ++tmpShowPan;
        Log.d(TAG, "000 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
        poHandler.sendMessage(tmpMsg);
        Log.d(TAG, "111 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
    }

    /**
     * Slides the panel in over dur ms when it is hidden. With SDK_API_24 set, no initialised
     * library, or a load percent below 2, it is made visible without animation. Each finishing
     * path sets canPbControllerAnimation back to true, since show and hide requests keep being
     * deferred while it is false.
     */
    private void ShowLandPanWithAnimation(int dur) {
        if (!rlPbController.isShown()) {
            if (PelmetraLib.SDK_API_24 || !Inited || mPBLib == null || mPBLib.bDVRLoadPercent < 2) {
                rlPbController.setVisibility(View.VISIBLE);
                canPbControllerAnimation = true;
                return;
            }
            SlideInUnderneathAnimation andExpand = new SlideInUnderneathAnimation(rlPbController);
            andExpand.setDuration(dur);
            andExpand.setDirection(4);
            andExpand.setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(com.pelmetra.Animation.Animation anim) {
                    rlPbController.setVisibility(View.VISIBLE);
                    canPbControllerAnimation = true;
                }
            });
            andExpand.animate();
        }
    }

    /**
     * Hide counterpart, with the same conditions for skipping the animation.
     */
    private void HideLandPanWithAnimation(int dur) {
        if (rlPbController.isShown()) {
            if (PelmetraLib.SDK_API_24 || !Inited || mPBLib == null || mPBLib.bDVRLoadPercent < 2) {
                rlPbController.setVisibility(View.GONE);
                canPbControllerAnimation = true;
                return;
            }
            SlideOutUnderneathAnimation slideOut = new SlideOutUnderneathAnimation(rlPbController);
            slideOut.setDuration(dur);
            slideOut.setDirection(4);
            slideOut.setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(com.pelmetra.Animation.Animation anim) {
                    rlPbController.setVisibility(View.GONE);
                    canPbControllerAnimation = true;
                }
            });
            slideOut.animate();
        }
    }

    /**
     * Rebuilds the layout for the new orientation in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScreenOrientation();
    }

    // Play back call back
    public void _UpdateTextView(String tvtime) {
        // Receives the playback time text; code 888 applies it on the main thread.
        m_realPlayTime = tvtime;
        m_handler.sendEmptyMessage(888);
    }

    public void _UpdatePlayMode() {
    }

    /**
     * Ignores repeats. While the stored value is still 0, a first report more than 10 above it is
     * dropped: 0 then 50 is ignored, 0 then 5 is accepted and after that 50 goes through.
     * newDownPercent resets the value to 0 for each download.
     */
    public void _UpdateDownloadPercent(int nPercent) {
        if (m_DownloadPercent != nPercent) {
            if (m_DownloadPercent == 0) {
                if (nPercent - m_DownloadPercent > 10)
                    return;
            }

            m_DownloadPercent = nPercent;
            m_handler.sendEmptyMessage(893);
        }
    }

    /**
     * Reports the range the library found as start and end numbers; code 892 adds it to the
     * timeline. File playback also takes EndTime from the end value.
     */
    public void _UpdateTimerBar(int startTime, int endTime) {
        if (IsFilePlayback) {
            EndTime = PelmetraLib.getTimeFrom1970Secs(endTime + "");
        }

        LOG(LL.D, "_UpdateTimerBar(" + startTime + ", " + endTime + ")");
        Message message = new Message();
        message.what = 892;
        message.arg1 = startTime;
        message.arg2 = endTime;
        m_handler.sendMessage(message);
    }

    /**
     * The thumbnail time is the number between "/GT_" and the next underscore, so GT_123_x gives
     * 123; it is passed through getTimeInMillisReal and divided by 1000 before travelling as
     * msg.what.
     */
    public void _SetThumbnail(String filename) {
        String path = SDCardDir + "/HomeSysVideo/.thumbnail/" + filename;
        String linuxTimeStr = path.split("/GT_")[1].split("_")[0];
        long timeStamp = Long.parseLong(linuxTimeStr);
        timeStamp = PelmetraLib.getTimeInMillisReal(timeStamp);
        int timeStampSec = (int) (timeStamp / 1000);

        Message message = new Message();
        message.what = timeStampSec;
        message.obj = path;
        m_thumb_handler.sendMessage(message);
    }

    /**
     * Frames tagged with another subchannel are dropped when the library reports one (non-zero
     * bSubChannel). The bitmap is stored and drawn by code 890.
     */
    public void _UpdateImage(Bitmap bmp) {
        int bSubChannel = mPBLib.bSubChannel;
        if (bSubChannel != 0) {
            if (VideoChannel != bSubChannel) {
                LOG(LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + bSubChannel + " so pass!!!");
                return;
            }
        }
        m_bmp = bmp;
        m_handler.sendEmptyMessage(890);
    }

    public void _UpdateInitImageSize() {
        m_handler.sendEmptyMessage(895);
    }

    /**
     * Producer side of the audio ring. The first call creates LiveAudio with the library's sample
     * rate and bit depth; if that fails the activity finishes and the throw skips queueing. Data
     * is read from a duplicate of the buffer, which shares its bytes without moving the caller's
     * position, into a fresh array in the next slot, and a message asks handlerPBAudio to play one
     * slot.
     */
    public void _UpdateAudio(int iDataSize, ByteBuffer pByteBuffer) {
        try {
            if (!PlayAudioFlag) {
                mLiveAudio = new LiveAudio();
                if (!mLiveAudio.init(mPBLib.nAudioSamplesPerSec, mPBLib.wAudioBitsPerSample)) {
                    PelmetraLib.showToast(this, "Initial Audio failed!");
                    GoFinish();
                    throw new Exception("");
                }

                PlayAudioFlag = true;
            }

            synchronized (AudioData) {
                AudioByteBuf = pByteBuffer.duplicate();

                AudioData[audio_add_index] = new byte[iDataSize];
                AudioByteBuf.get(AudioData[audio_add_index], 0, iDataSize);
                audio_add_index = (audio_add_index + 1) % AUDIO_QUEUE_SIZE;
            }

            Message message = new Message();
            message.what = iDataSize;
            handlerPBAudio.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void _PlayForwardEnd() {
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

    /**
     * Progress of the MP4 cut; code 894 moves the dialog's bar.
     */
    public void _UpdateCutterPercent(int nPercent) {
        m_Transcode = nPercent;
        m_handler.sendEmptyMessage(894);
    }

    public void _CutterEnd() {
        m_handler.sendEmptyMessage(1003);
    }

    /**
     * Keeps the message for the toast shown by code 103.
     */
    public void _CutterFail(String resultMsg) {
        s_TranscodeErr = resultMsg;
        m_handler.sendEmptyMessage(103);
    }

    /**
     * Writes the number and adds an arc from the top (270 degrees) sweeping 360 * percent / 100
     * degrees in integer math, so 25 percent sweeps 90 and 33 sweeps 118. Larger arcs cover
     * earlier ones on the same bitmap.
     */
    private void UpdateDownloadPercent() {
        tvDownPercent.setText("" + m_DownloadPercent);
        canvasDownPercent.drawArc(rectDownPercent, 270, 360 * m_DownloadPercent / 100, false, paintDownPercent);
        ivDownPercentProgress.setImageBitmap(bmpDownPercent);
    }

    /**
     * Multiplies the matrix by the smaller of the width and height ratios between display and
     * bitmap, so a 1920x1080 frame on a 1080x1920 display scales by 0.5625 and fits the width.
     */
    public void minZoom() {
        float scale = Math.min((float) displayMetrics.widthPixels / (float) m_bmp.getWidth(), (float) displayMetrics.heightPixels / (float) m_bmp.getHeight());
        matrix.postScale(scale, scale);
    }

    /**
     * First-frame fit: scale to fit the display, centre, then apply.
     */
    private void initImageSize() {
        if (m_bmp == null)
            return;

        minZoom();
        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    /**
     * Draggable when the mapped image is more than 1.1 times the screen width; otherwise
     * horizontal drags switch channels.
     */
    public boolean CanDragImage() {
        if (m_bmp == null)
            return false;

        Matrix m = new Matrix();
        m.set(matrix);

        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        if (rect.width() > screenWidth * 1.1f) {
            return true;
        }

        return false;
    }

    /**
     * Zoom-in limit: true once the mapped width exceeds four screen widths.
     */
    public boolean IsZoomInMax() {
        if (m_bmp == null)
            return false;

        Matrix m = new Matrix();
        m.set(matrix);

        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        if (rect.width() > screenWidth * 4f) {
            return true;
        }

        return false;
    }

    /**
     * Rescales the current matrix to a target size, then centres and applies it. On finger lift
     * (bMoveToCenter) a width between one and five screen widths is left as is. Otherwise
     * landscape fit mode stretches each axis to the screen, portrait rescales to the screen width
     * keeping the bitmap's aspect, and other cases scale uniformly to fit. Portrait example:
     * screen width 1080 and a 1920x1080 bitmap shown 540 wide give scaleX 2 and a target height of
     * 1080 / 1920 * 1080 = 607.5.
     */
    public void checkZoom(boolean bMoveToCenter) {
        if (m_bmp == null)
            return;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);

        float imageViewHeight = rect.height();
        float imageViewWidth = rect.width();
        if (bMoveToCenter && imageViewWidth >= screenWidth && imageViewWidth <= screenWidth * 5f) {
            return;
        }

        float scaleX, scaleY, scale;
        if (!bMoveToCenter && !portrait_mode && LandScaleFitFlag) {
            scaleX = (float) screenWidth / imageViewWidth;
            scaleY = (float) screenHeight / imageViewHeight;
            matrix.postScale(scaleX, scaleY);
        } else if (!bMoveToCenter && portrait_mode && (screenWidth != imageViewWidth)) {
            scaleX = (float) screenWidth / imageViewWidth;
            float tmpH = ((float) screenWidth / m_bmp.getWidth()) * m_bmp.getHeight();
            scaleY = tmpH / imageViewHeight;
            matrix.postScale(scaleX, scaleY);
        } else {
            scale = Math.min((float) screenWidth / imageViewWidth, (float) screenHeight / imageViewHeight);
            matrix.postScale(scale, scale);
        }

        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    /**
     * Translates the matrix so the mapped image sits in view. Vertically, an image shorter than
     * the screen minus twice the title height is centred; otherwise its top is pulled to the title
     * edge, or its bottom to the view's bottom minus the title. Horizontally, narrower images are
     * centred and wider ones have gaps at the left or right closed. The title is header plus
     * status bar height in portrait, 0 in landscape.
     */
    public void center() {
        if (m_bmp == null)
            return;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;
        int tmpScreenHeight = displayMetrics.heightPixels;
        int titleHeight = (portrait_mode) ? (H_HeaderBar + H_StatusBar) : 0;

        if (height < tmpScreenHeight - (titleHeight * 2)) {
            deltaY = ((tmpScreenHeight - height) / 2 - rect.top);
        } else if (rect.top > titleHeight || height == tmpScreenHeight) {
            deltaY = -(rect.top - titleHeight);
        } else if (rect.bottom < tmpScreenHeight - titleHeight) {
            deltaY = ivPlaybackView.getHeight() - rect.bottom - titleHeight;
        }

        // This local display width shadows the screenWidth field.
        float screenWidth = displayMetrics.widthPixels;

        if (width < screenWidth) {
            deltaX = ((screenWidth - width) / 2 - rect.left);
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < screenWidth) {
            deltaX = screenWidth - rect.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Distance in pixels between the first two pointers.
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    /**
     * During animation or loading events are not consumed. A drag pans a zoomed image relative to
     * savedMatrix or, on an unzoomed one, switches channels; a pinch scales around the midpoint.
     * The matrix is applied and centred after each handled event.
     */
    private View.OnTouchListener touchView = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (IsAnimating || OnLoadingFlag) {
                LOG(LL.I, "touchView IsAnimating or OnLoadingFlag... so return false;");
                return false;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    prev.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;

                // ACTION_UP settles the zoom, then falls through to clear the mode like a pointer
                // lift.
                case MotionEvent.ACTION_UP:
                    checkZoom(true);

                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // dist is recorded either way, but a pinch starts only when the fingers are
                    // more than 10 pixels apart.
                    dist = spacing(event);
                    if (spacing(event) > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        float deltaX = event.getX() - prev.x;
                        if (deltaX != 0) {
                            if (CanDragImage()) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(deltaX, event.getY() - prev.y); // create the transformation in the matrix
                            } else {
                                // A swipe beyond 100 scaled pixels switches channel: to the right
                                // goes to the previous channel, to the left to the next.
                                if (deltaX > scalePixels(100)) {
                                    moveChannel(false);
                                } else if (deltaX < scalePixels(-100)) {
                                    moveChannel(true);
                                }
                            }
                        }
                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            float scale = newDist / dist;
                            // Enlarging stops at the zoom limit; shrinking is still allowed.
                            if (scale > 1 && IsZoomInMax()) {
                                return true;
                            }
                            // Pinching in FIT_CENTER mode first switches back to MATRIX fit mode
                            // so the matrix takes effect.
                            if (!LandScaleFitFlag) {
                                setSwitchScale();
                            }
                            matrix.set(savedMatrix);
                            matrix.postScale(scale, scale, mid.x, mid.y);// create the transformation in the matrix of points
                        }
                    }
                    break;
            }

            ivPlaybackView.setImageMatrix(matrix); // display the transformation on screen
            center();

            return true; // indicate event was handled
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void GoFinish() {
        finish();
    }

    /**
     * Adds the exit transition after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        PelmetraLib.TranslateAnimation(this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG(LL.V, "onResume()!!");
    }

    /**
     * Leaving the screen ends the session; it is not resumed later.
     */
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Deletes the downloaded clip unless it was marked to keep or comes from file playback,
     * releases the library, stops the poller, and relaunches this activity on the original address
     * when a relay retry is pending. RUNING is cleared last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG("onDestroy()!!");
        if (!IsNeedSave && !IsFilePlayback) {
            PelmetraLib.DeleteThreeFiles(DownloadFilename);
        }
        PBDestroy();
        PollStreamingFlag = false;

        if (RetryNattRelay) {
            VideoIpPort = srcUri;
            startActivity(new Intent(this, PlaybackDownload.class));
        }
        RUNING = false;
    }

    /**
     * Tears the library down (stopping first only in file playback) and resets the session state
     * so StartPBLib builds a new library next time. Clearing LongClickFlag ends any long-press
     * stepping thread, and LiveAudio is released. Errors are logged.
     */
    private void PBDestroy() {
        try {
            LOG("PBDestroy()  Inited=" + Inited);
            LOG(LL.V, "Destroy....");
            if (Inited && mPBLib != null) {
                LOG("go stop()  Channel=" + Channel);
                if (IsFilePlayback) {
                    mPBLib.AVCPB_Stop(Channel);
                }
                mPBLib.AVCPB_Remove();
                mPBLib.PB_Deinit();
            }
            LongClickFlag = false;
            Inited = false;
            mPBLib = null;
            firstDrawFlag = true;
            PlayAudioFlag = false;
            if (mLiveAudio != null) {
                mLiveAudio.release();
                LOG(LL.V, "mLiveAudio.release();");
            }
            AudioOn = false;
            AudioByteBuf = null;
            m_bmp = null;
        } catch (Exception e) {
            PelmetraLib.ELog(this, "PBDestroy()", e);
        }
    }

    /**
     * Binds the control panel, its buttons and the timeline callback. The play buttons start
     * disabled until the first frame, and the download ring exists only for downloads.
     */
    private void PrepareTimerBarPanel() {
        llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
        rlPbController = (RelativeLayout) findViewById(R.id.rlPbController);
        rlControllerSwitchContainer = (RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);

        imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
        imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the arrow toggles the panel; in portrait it always shows it.
                if (!portrait_mode && rlPbController.getVisibility() == View.VISIBLE) {
                    HideLandPan(true);
                } else {
                    ShowLandPan();
                }
            }
        });

        // Measures the panel heights after layout; see detectHeight.
        detectHeight();

        // 切換鈕
        ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
        ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PB_Rewind();
            }
        });

        // Returning false lets the click fire on release too, which stops the stepping loop.
        ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PB_Rewind_Long();
                return false;
            }
        });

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
                PB_Play(false);
            }
        });

        ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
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

        ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
        ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetEditVideoEn();
            }
        });
        ivEvEnableBtn.setVisibility(View.GONE);

        ivEvTranscodeBtn = (ImageView) findViewById(R.id.ivEvTranscodeBtn);
        ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditVideoOkToTranscode();
            }
        });
        ivEvTranscodeBtn.setVisibility(View.GONE);

        if (!IsFilePlayback) {
            ivDownPercentProgress = (ImageView) findViewById(R.id.ivDownPercentProgress);
            tvDownPercent = (TextView) findViewById(R.id.tvDownPercent);
            newDownPercent();
        }

        // Timeline callback for the base class. While dragging, playback pauses and the thumbnail
        // for the touched time is shown; on release the time is sought if it changed, playback
        // resumes unless editing or stopped, and the edit button returns for H.264 after the first
        // frame. In landscape the panel switch is hidden during the drag.
        callback = new CaldroidSelectorCallback() {
            @Override
            public void selectTimeChange(Calendar time) {
                TouchingBarFlag = true;
                if (!IsPaused) {
                    PB_Pause();
                }
                showThumbView(time);
                if (!portrait_mode)
                    rlControllerSwitchContainer.setVisibility(View.GONE);
            }

            @Override
            public void selectTimeEnd(Calendar time) {
                TouchingBarFlag = false;
                // The selected time is in milliseconds and is converted from whole seconds to a
                // time string; an empty result means no seek.
                String setTime = PelmetraLib.getTimeFrom1970SecsReal(time.getTimeInMillis() / 1000);
                if ((!PlayTime.equals(setTime)) && !setTime.equals("")) {
                    PlayTime = setTime;
                    showPlayTimeView(false);
                    if (!isEditVideo && !IsStop)
                        PB_Play(false);

                    if (IsH264 && !firstDrawFlag) {
                        if (!ivEvEnableBtn.isShown())
                            ivEvEnableBtn.setVisibility(View.VISIBLE);
                    }
                }
                if (!portrait_mode)
                    rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }

            // Shows the edit range as minutes and seconds with its length: 12:10:05 to 12:11:20
            // gives "10:05 ~ 11:20  (1m 15s)". Hours are not shown, and lengths under a minute
            // have no minute part.
            @Override
            public void showEditVideoRange(Calendar start, Calendar end, Calendar time) {
                if (tvEditVideoRange == null)
                    return;

                if (start == null || end == null)
                    return;

                int s_minute = start.get(Calendar.MINUTE);
                int s_second = start.get(Calendar.SECOND);
                int e_minute = end.get(Calendar.MINUTE);
                int e_second = end.get(Calendar.SECOND);

                long diff = (end.getTimeInMillis() - start.getTimeInMillis()) / 1000;
                String longSec = (diff > 59) ? (diff / 60) + "m " : "";
                longSec += (diff % 60);
                String str = String.format("%02d:%02d ~ %02d:%02d", s_minute, s_second, e_minute, e_second) + "  (" + longSec + "s)";
                tvEditVideoRange.setText(str);

                if (time != null)
                    showThumbView(time);

                if (!portrait_mode)
                    rlControllerSwitchContainer.setVisibility(View.GONE);
            }

            @Override
            public void showEditVideoRangeEnd() {
                showPlayTimeView(true);
                if (!portrait_mode)
                    rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        };
        setTimeSelectorCallback(callback);
    }

    /**
     * Builds the percent ring: a 2-pixel circle of radius 29 around (30, 30), all scaled, plus a
     * 4-pixel stroke on a rectangle inset by 4 for the arc, starting empty. Resetting
     * m_DownloadPercent to 0 re-arms the first-report check in _UpdateDownloadPercent.
     */
    private void newDownPercent() {
        ivDownPercentProgress.setVisibility(View.VISIBLE);
        bmpDownPercent = Bitmap.createBitmap(scalePixels(60), scalePixels(60), Bitmap.Config.ARGB_8888);
        canvasDownPercent = new Canvas(bmpDownPercent);
        paintDownPercent = new Paint();
        paintDownPercent.setAntiAlias(true);
        paintDownPercent.setStrokeWidth(2);
        paintDownPercent.setStyle(Paint.Style.STROKE);
        paintDownPercent.setColor(0xff009EEE);
        canvasDownPercent.drawCircle(scalePixels(30), scalePixels(30), scalePixels(29), paintDownPercent);

        paintDownPercent.setColor(0xff009EEE);
        paintDownPercent.setStrokeWidth(scalePixels(4));
        rectDownPercent = new RectF(scalePixels(4), scalePixels(4), scalePixels(56), scalePixels(56));

        canvasDownPercent.drawArc(rectDownPercent, 270, 0, false, paintDownPercent);
        ivDownPercentProgress.setImageBitmap(bmpDownPercent);
        tvDownPercent.setText("0");
        tvDownPercent.setBackgroundResource(0);
        tvDownPercent.setVisibility(View.VISIBLE);
        m_DownloadPercent = 0;
    }

    /**
     * Looks up the thumbnail stored for that second; if none exists the current image and scale
     * type stay. Shown thumbnails use FIT_CENTER in portrait or with fit mode off, FIT_XY
     * otherwise, and are remembered for the export preview.
     */
    private void showThumbView(Calendar time) {
        String imgPath = VideoThumbData.getVideoThumbPath((int) (time.getTimeInMillis() / 1000));
        if (imgPath != null && !imgPath.isEmpty() && new File(imgPath).exists()) {
            TmpThumbPath = imgPath;
            ivPlaybackView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
        } else {
            return;
        }

        ivPlaybackView.setScaleType((portrait_mode || !LandScaleFitFlag) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
    }

    /**
     * true puts the latest frame back with the orientation's scale type and zoom; false seeks to
     * PlayTime and leaves the scale type to the next frame.
     */
    private void showPlayTimeView(boolean playVideo) {
        if (playVideo) {
            ivPlaybackView.setImageBitmap(m_bmp);
            ivPlaybackView.setScaleType((portrait_mode || LandScaleFitFlag) ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_CENTER);
            checkZoom(false);
        } else {
            updateViewScaleType = true;
            setSeekTime();
        }
    }

    /**
     * Toggles the base class's edit bar. Entering edit mode pauses and locks the play buttons
     * while the range and transcode button show; leaving resumes play and unlocks them.
     */
    private void SetEditVideoEn() {
        toggleEditVideoBar();

        if (isEditVideo) {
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

    /**
     * Export menu; the choice is matched by label text and stored in EXP_INDEX. A real target
     * pauses playback if it is running, then starts the cut.
     */
    private void EditVideoOkToTranscode() {
        final String[] ListStr = {getString(R.string.save2media), getString(R.string.save2device), getString(R.string.Email), getString(R.string.export), getString(R.string.cancel)};

        PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backupt).setItems(ListStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (ListStr[arg1].equals(getString(R.string.save2media))) {
                    EXP_INDEX = 4;
                } else if (ListStr[arg1].equals(getString(R.string.save2device))) {
                    EXP_INDEX = 1;
                } else if (ListStr[arg1].equals(getString(R.string.Email))) {
                    EXP_INDEX = 2;
                } else if (ListStr[arg1].equals(getString(R.string.export))) {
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
     * Seeks the library to PlayTime. A download whose load percent is 0 or below does nothing.
     * After a stop, play resumes in the previous direction: fast for 0, rewind for 1, normal play
     * otherwise, with isSetTime so the seek is not undone.
     */
    private void setSeekTime() {
        if (Inited && mPBLib != null) {
            if (!IsFilePlayback && mPBLib.bDVRLoadPercent <= 0) {
                return;
            }

            if (firstDrawFlag) {
                Log.e("AAA", "seek time =" + PlayTime + " no first draw so need return!!!");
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
            Log.i(TAG, "seek time =" + PlayTime + "  ==> " + nRet);
        }
    }

    /**
     * Fetches one JPEG snapshot for the picker from the device's Video.cgi with the stored login
     * header. params are view id, query suffix and picker generation; the result is shown only if
     * the generation still matches sKey, and a failed fetch or a reply containing "ERROR:" shows
     * the placeholder.
     */
    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int viewId = 0;
        int key = 0;

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                String urlStr;
                viewId = Integer.parseInt(params[0], 10);
                urlStr = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
                key = Integer.parseInt(params[2], 10);

                return PelmetraLib.GetHttpBitmap(urlStr, o.LoginAuth);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] byteBmp) {
            try {
                if (key == sKey) {
                    Bitmap bmp = null;
                    if ((byteBmp != null) && (PelmetraLib.ByteToString(byteBmp).indexOf("ERROR:") == -1))
                        bmp = BitmapFactory.decodeByteArray(byteBmp, 0, byteBmp.length);
                    showPreview(viewId, bmp);
                }
            } catch (Exception e) {
                LOG(LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the NAT socket for this device, then reconnects in the background.
     */
    private void ReConnNATT() {
        if (mNATT == null)
            mNATT = NATTJNILib.getInstance(mContext);

        mNATT.closeNATSocketForHostName(o.co.uuid);

        PelmetraLib.executeAsyncTask(new NattConnectTask(), new Integer[]{0});
    }

    /**
     * On success the session is pointed at the loopback address and the virtual server port, with
     * login method 3, and StartPBLib retries; tryNattReConn is re-armed. Failure shows the
     * download error.
     */
    private class NattConnectTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                LOG(LL.I, "NattConnectTask NattLiveConnect()...");
                if (NattLiveConnect() == 0)
                    return "OK";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    String pBindPort = mNATT.GetVirtualServerPortForHostName() + "";
                    o.URI = "127.0.0.1:" + pBindPort;
                    o.IP = "127.0.0.1";
                    o.Port = pBindPort;
                    o.NATT_EN = true;
                    o.LoginMethod = 3;

                    LOG(LL.W, "NATT ok then Re-login to => " + o.URI);
                    StartPBLib();
                    tryNattReConn = true;
                } else {
                    showDownloadFailed(R.string.downFail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 only when hostNameConnect returns 1, otherwise -999, including when there is no
     * push token. An empty natt_server falls back to a built-in host, and on success the uuid
     * becomes the target host name.
     */
    private int NattLiveConnect() {
        int nRet = -999;

        try {
            String TokenId;
            TokenId = PelmetraLib.GetPushTokenId(mContext);

            if (TokenId == null)
                return nRet;

            String uidKey = "";
            int port = Integer.parseInt(o.co.Port);
            int connectionType = o.NATT_TRY_CONNECTION_TYPE;
            String natt_Server = (o.co.natt_server.equals("")) ? "natt.vendor.example" : o.co.natt_server;
            LOG(LL.W, "call HostNameConnect()...");
            int r = mNATT.hostNameConnect(o.co.uuid, port, TokenId, connectionType, natt_Server, 0, uidKey, "", o.IsQRCode);
            if (r == 1) {
                mNATT.szTargetHostName = o.co.uuid;
                nRet = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nRet;
    }

    /**
     * Queries per-channel source types for hybrid devices. A channel whose
     * Capability.Video.SourceType.CH<n> value equals IP is marked true in o.IsNvrCh, so CH11=A
     * leaves channel 11 false. The query is marked done even when it fails.
     */
    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                // IsHybrid example => Capability.Video.SourceType.CH11=A
                String urlStr = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
                return PelmetraLib.GetHttpResponseQuick(urlStr, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (strResult != null && o.IsHybrid) {
                o.IsNvrCh = new boolean[o.VideoChNum];
                for (int i = 0; i < o.VideoChNum; i++) {
                    String CH_KEY = "Capability.Video.SourceType.CH" + (i + 1) + "=";
                    String SOURCE_TYPE = PelmetraLib.getCgiVal(strResult, CH_KEY);
                    o.IsNvrCh[i] = (SOURCE_TYPE.equals("IP")) ? true : false;
                }
            }

            o.IsHybridGotCapability = true;
        }
    }

    /**
     * Refetches device credentials using the stored cloud account. A reply whose first line is 0
     * supplies user_name and user_password, rebuilds the login header and restarts the library;
     * anything else ends in the download failure toast. The logged URL has the password masked.
     */
    private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String uriAPI = "https://" + System.getProperty("billing.vendor.example", "billing.vendor.example") + "/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
                uriAPI += "&password=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password);
                uriAPI += "&UUID=" + o.co.uuid;
                LOG(LL.V, "CloudGetDevAccTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password), "&password=***"));
                return PelmetraLib.GetHttpsResponse(uriAPI);
            } catch (Exception e) {
                PelmetraLib.ELog(PlaybackDownload.this, "CloudGetDevAccTask doInBackground()", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                LOG(LL.I, "CloudGetDevAccTask strResult= " + result);
                if ((result != null) && result.split("\n")[0].equals("0")) {
                    o.Username = PelmetraLib.getCgiVal(result, "user_name=");
                    o.Password = PelmetraLib.getCgiVal(result, "user_password=");
                    o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
                    StartPBLib();
                    return;
                }
            } catch (Exception e) {
                PelmetraLib.ELog(PlaybackDownload.this, "CloudGetDevAccTask onPostExecute()", e);
            }

            showErrToastHandler.sendEmptyMessage(R.string.downFail);
        }
    }

    /**
     * doInBackground only spawns a thread and returns, so the loop outlives the task. After one
     * second it checks every second: a push-forced close finishes the activity, and for cloud push
     * sessions over NAT with connection type 48, no first frame and no retry yet, the fifth such
     * check sets RetryNattRelay and finishes, so onDestroy relaunches the activity. Clearing
     * PollStreamingFlag ends the loop.
     */
    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        int nNattWaitCnt = 5;

                        LOG("Start polling... PBDownload");
                        while (PollStreamingFlag) {
                            LOG("polling... PlaybackDownload");
                            if (ForceDestroyFromPush) {
                                ForceDestroyFromPush = false;
                                LOG(LL.W, "polling... PlaybackDownload force close!!!");
                                GoFinish();
                                return;
                            }

                            if (o.IsCloud && FromPushNotifyFlag && NATT_EN && (o.NATT_CONNECT_OK_TYPE == 48) && !RetryNattRelay && firstDrawFlag) {
                                if (o.NATT_CONNECT_OK_TYPE == 48) {
                                    LOG("PB type: " + o.NATT_CONNECT_OK_TYPE + ", nNattWaitCnt = " + nNattWaitCnt);
                                    if (--nNattWaitCnt == 0) {
                                        LOG(LL.E, "Oh!!! re-NATT to Relay NATT...");
                                        PollStreamingFlag = false;
                                        RetryNattRelay = true;
                                        GoFinish();
                                        return;
                                    }
                                }
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        LOG(LL.E, e.getMessage());
                    }
                }
            }).start();
            return null;
        }
    }

    /**
     * Multiplies by the shared display scale and rounds half up: 29 at scale 1.5 gives 44. If
     * reading the scale throws, the input comes back unchanged.
     */
    private int scalePixels(int pixels) {
        // 座標轉換
        float scale = 1;
        int val = 0;
        try {
            scale = PelmetraLib.scale;
            val = (int) ((pixels * scale) + 0.5f);
        } catch (Exception e) {
            val = pixels;
        }

        return val;
    }

    private void ScrollToPlayTime() {
        setScrollToTime(PelmetraLib.getCalendar(PlayTime));
    }

    /**
     * Returns eDay minus sDay in whole seconds; a parse failure is logged and gives 0.
     */
    private long getSecondDiff(String sDay, String eDay) {
        final String PATTERN = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
        long diffSeconds = 0;
        try {
            Date d1 = format.parse(sDay);
            Date d2 = format.parse(eDay);
            long diff = d2.getTime() - d1.getTime();
            diffSeconds = diff / 1000;
        } catch (Exception e) {
            LOG(LL.E, e.toString() + ", sDay=" + sDay + ", eDay=" + eDay);
            e.printStackTrace();
        }
        return diffSeconds;
    }

    /**
     * The progress dialog is created once and reused for later exports.
     */
    private void showTranscoding() {
        if (transcodingDialog == null) {
            String strMessage = getString(R.string.transcoding) + "...";
            transcodingDialog = PelmetraLib.NewTransProgressDialog(this, strMessage);
        }

        if (transcodingDialog != null) {
            transcodingDialog.show();
        }
    }

    private void hideTranscoding() {
        if (transcodingDialog != null) {
            transcodingDialog.dismiss();
        }
    }

    /**
     * Opens the channel picker unless it is already open. The generation counter is bumped before
     * updateSelChView tags its snapshot requests, the pending choice starts at the current
     * channel, and only OK applies it.
     */
    private void showChPreviewDialog() {
        if (selDeviceDialog != null && selDeviceDialog.isShowing()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        dialogView = inflater.inflate(R.layout.multi_dev_select_ch, null);

        sKey++;
        updateSelChView();

        tmpVideoChannel = VideoChannel;

        selDeviceDialog = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.channel).setView(dialogView).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                changeChannel();
            }
        }).create();

        selDeviceDialog.show();
    }

    /**
     * Replays only when the chosen channel differs from the current one.
     */
    private void changeChannel() {
        if (VideoChannel != tmpVideoChannel) {
            VideoChannel = tmpVideoChannel;
            RePlay();
        }
    }

    /**
     * Restarts playback from scratch: labels first, then the old library is torn down, loading and
     * a fresh ring are shown, the timeline is cleared, and the library starts again after 500 ms.
     * The scale type is reapplied on the next frame.
     */
    private void RePlay() {
        ivReplay.setVisibility(View.GONE);
        tvPlaybackCH.setText(PelmetraLib.GetChTitle(o, false, VideoChannel));
        tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));

        PBDestroy();
        LoadingAnimShow();
        if (!IsFilePlayback)
            newDownPercent();

        clearTimeLineData();

        StartPBLibHandler.sendEmptyMessageDelayed(0, 500);

        updateViewScaleType = true;
    }

    /**
     * Picks the next or previous channel with wrap-around: with 4 channels, right from 4 gives 1
     * and left from 1 gives 4. Landscape switches at once; portrait slides the view out over 800
     * ms, ignoring touches until the switch. Single-channel devices do nothing.
     */
    private void moveChannel(boolean isRight) {
        if (o.VideoChNum <= 1)
            return;

        IsAnimating = true;

        int tmpCH = (isRight) ? (VideoChannel + 1) : (VideoChannel - 1);
        if (tmpCH > o.VideoChNum) {
            tmpCH = 1;
        }
        tmpVideoChannel = (tmpCH < 1) ? o.VideoChNum : tmpCH;

        int width = ivPlaybackView.getWidth();
        if (isRight) {
            width = width * -1;
        }

        if (!portrait_mode) {
            IsAnimating = false;
            changeChannel();
            return;
        }

        Animation a = new TranslateAnimation(0, width, 0, 0);
        a.setDuration(800);
        a.setRepeatCount(0);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                changeChannel();
            }
        });

        ivPlaybackView.setAnimation(a);
        a.startNow();
    }

    /**
     * Fills the picker for channels 1 to 36, two per row. Each channel with a title view gets its
     * name and a snapshot request delayed ch * 2000 ms (channel 1 at 2 s, channel 3 at 6 s),
     * tagged with sKey, and the current channel is checked. Rows 2 to 18 and the even slots are
     * then hidden and reopened by count: with 5 channels rows 2 and 3 show, slots 2 and 4 show and
     * slot 6 stays blank.
     */
    private void updateSelChView() {
        int VideoChNum = o.VideoChNum;

        String chTitle;
        TextView tvTmp;
        int titleId, imgId;

        for (int ch = 1; ch <= VideoChNum; ch++) {
            switch (ch) {
                case 1:
                    titleId = R.id.tvDev01;
                    imgId = R.id.ivDev01;
                    break;

                case 2:
                    titleId = R.id.tvDev02;
                    imgId = R.id.ivDev02;
                    break;

                case 3:
                    titleId = R.id.tvDev03;
                    imgId = R.id.ivDev03;
                    break;

                case 4:
                    titleId = R.id.tvDev04;
                    imgId = R.id.ivDev04;
                    break;

                case 5:
                    titleId = R.id.tvDev05;
                    imgId = R.id.ivDev05;
                    break;

                case 6:
                    titleId = R.id.tvDev06;
                    imgId = R.id.ivDev06;
                    break;

                case 7:
                    titleId = R.id.tvDev07;
                    imgId = R.id.ivDev07;
                    break;

                case 8:
                    titleId = R.id.tvDev08;
                    imgId = R.id.ivDev08;
                    break;

                case 9:
                    titleId = R.id.tvDev09;
                    imgId = R.id.ivDev09;
                    break;

                case 10:
                    titleId = R.id.tvDev10;
                    imgId = R.id.ivDev10;
                    break;

                case 11:
                    titleId = R.id.tvDev11;
                    imgId = R.id.ivDev11;
                    break;

                case 12:
                    titleId = R.id.tvDev12;
                    imgId = R.id.ivDev12;
                    break;

                case 13:
                    titleId = R.id.tvDev13;
                    imgId = R.id.ivDev13;
                    break;

                case 14:
                    titleId = R.id.tvDev14;
                    imgId = R.id.ivDev14;
                    break;

                case 15:
                    titleId = R.id.tvDev15;
                    imgId = R.id.ivDev15;
                    break;

                case 16:
                    titleId = R.id.tvDev16;
                    imgId = R.id.ivDev16;
                    break;

                case 17:
                    titleId = R.id.tvDev17;
                    imgId = R.id.ivDev17;
                    break;

                case 18:
                    titleId = R.id.tvDev18;
                    imgId = R.id.ivDev18;
                    break;

                case 19:
                    titleId = R.id.tvDev19;
                    imgId = R.id.ivDev19;
                    break;

                case 20:
                    titleId = R.id.tvDev20;
                    imgId = R.id.ivDev20;
                    break;

                case 21:
                    titleId = R.id.tvDev21;
                    imgId = R.id.ivDev21;
                    break;

                case 22:
                    titleId = R.id.tvDev22;
                    imgId = R.id.ivDev22;
                    break;

                case 23:
                    titleId = R.id.tvDev23;
                    imgId = R.id.ivDev23;
                    break;

                case 24:
                    titleId = R.id.tvDev24;
                    imgId = R.id.ivDev24;
                    break;

                case 25:
                    titleId = R.id.tvDev25;
                    imgId = R.id.ivDev25;
                    break;

                case 26:
                    titleId = R.id.tvDev26;
                    imgId = R.id.ivDev26;
                    break;

                case 27:
                    titleId = R.id.tvDev27;
                    imgId = R.id.ivDev27;
                    break;

                case 28:
                    titleId = R.id.tvDev28;
                    imgId = R.id.ivDev28;
                    break;

                case 29:
                    titleId = R.id.tvDev29;
                    imgId = R.id.ivDev29;
                    break;

                case 30:
                    titleId = R.id.tvDev30;
                    imgId = R.id.ivDev30;
                    break;

                case 31:
                    titleId = R.id.tvDev31;
                    imgId = R.id.ivDev31;
                    break;

                case 32:
                    titleId = R.id.tvDev32;
                    imgId = R.id.ivDev32;
                    break;

                case 33:
                    titleId = R.id.tvDev33;
                    imgId = R.id.ivDev33;
                    break;

                case 34:
                    titleId = R.id.tvDev34;
                    imgId = R.id.ivDev34;
                    break;

                case 35:
                    titleId = R.id.tvDev35;
                    imgId = R.id.ivDev35;
                    break;

                case 36:
                    titleId = R.id.tvDev36;
                    imgId = R.id.ivDev36;
                    break;

                default:
                    titleId = 0;
                    imgId = 0;
                    break;
            }
            tvTmp = (TextView) dialogView.findViewById(titleId);
            if (tvTmp != null) {
                chTitle = PelmetraLib.GetChTitle(o, true, ch);
                tvTmp.setText(chTitle);

                Message msg = new Message();
                msg.what = ch;
                msg.arg1 = imgId;
                msg.arg2 = sKey;
                int timeDelay = ch * 2000;
                SnapshotHandler.sendMessageDelayed(msg, timeDelay);
            }

            if (VideoChannel == ch)
                showPreviewCheck(ch, View.VISIBLE);
        }

        LinearLayout llRow2 = (LinearLayout) dialogView.findViewById(R.id.llRow2);
        llRow2.setVisibility(View.GONE);
        LinearLayout llRow3 = (LinearLayout) dialogView.findViewById(R.id.llRow3);
        llRow3.setVisibility(View.GONE);
        LinearLayout llRow4 = (LinearLayout) dialogView.findViewById(R.id.llRow4);
        llRow4.setVisibility(View.GONE);
        LinearLayout llRow5 = (LinearLayout) dialogView.findViewById(R.id.llRow5);
        llRow5.setVisibility(View.GONE);
        LinearLayout llRow6 = (LinearLayout) dialogView.findViewById(R.id.llRow6);
        llRow6.setVisibility(View.GONE);
        LinearLayout llRow7 = (LinearLayout) dialogView.findViewById(R.id.llRow7);
        llRow7.setVisibility(View.GONE);
        LinearLayout llRow8 = (LinearLayout) dialogView.findViewById(R.id.llRow8);
        llRow8.setVisibility(View.GONE);
        LinearLayout llRow9 = (LinearLayout) dialogView.findViewById(R.id.llRow9);
        llRow9.setVisibility(View.GONE);
        LinearLayout llRow10 = (LinearLayout) dialogView.findViewById(R.id.llRow10);
        llRow10.setVisibility(View.GONE);
        LinearLayout llRow11 = (LinearLayout) dialogView.findViewById(R.id.llRow11);
        llRow11.setVisibility(View.GONE);
        LinearLayout llRow12 = (LinearLayout) dialogView.findViewById(R.id.llRow12);
        llRow12.setVisibility(View.GONE);
        LinearLayout llRow13 = (LinearLayout) dialogView.findViewById(R.id.llRow13);
        llRow13.setVisibility(View.GONE);
        LinearLayout llRow14 = (LinearLayout) dialogView.findViewById(R.id.llRow14);
        llRow14.setVisibility(View.GONE);
        LinearLayout llRow15 = (LinearLayout) dialogView.findViewById(R.id.llRow15);
        llRow15.setVisibility(View.GONE);
        LinearLayout llRow16 = (LinearLayout) dialogView.findViewById(R.id.llRow16);
        llRow16.setVisibility(View.GONE);
        LinearLayout llRow17 = (LinearLayout) dialogView.findViewById(R.id.llRow17);
        llRow17.setVisibility(View.GONE);
        LinearLayout llRow18 = (LinearLayout) dialogView.findViewById(R.id.llRow18);
        llRow18.setVisibility(View.GONE);

        LinearLayout llDev02 = (LinearLayout) dialogView.findViewById(R.id.llDev02);
        llDev02.setVisibility(View.INVISIBLE);
        LinearLayout llDev04 = (LinearLayout) dialogView.findViewById(R.id.llDev04);
        llDev04.setVisibility(View.INVISIBLE);
        LinearLayout llDev06 = (LinearLayout) dialogView.findViewById(R.id.llDev06);
        llDev06.setVisibility(View.INVISIBLE);
        LinearLayout llDev08 = (LinearLayout) dialogView.findViewById(R.id.llDev08);
        llDev08.setVisibility(View.INVISIBLE);
        LinearLayout llDev10 = (LinearLayout) dialogView.findViewById(R.id.llDev10);
        llDev10.setVisibility(View.INVISIBLE);
        LinearLayout llDev12 = (LinearLayout) dialogView.findViewById(R.id.llDev12);
        llDev12.setVisibility(View.INVISIBLE);
        LinearLayout llDev14 = (LinearLayout) dialogView.findViewById(R.id.llDev14);
        llDev14.setVisibility(View.INVISIBLE);
        LinearLayout llDev16 = (LinearLayout) dialogView.findViewById(R.id.llDev16);
        llDev16.setVisibility(View.INVISIBLE);
        LinearLayout llDev18 = (LinearLayout) dialogView.findViewById(R.id.llDev18);
        llDev18.setVisibility(View.INVISIBLE);
        LinearLayout llDev20 = (LinearLayout) dialogView.findViewById(R.id.llDev20);
        llDev20.setVisibility(View.INVISIBLE);
        LinearLayout llDev22 = (LinearLayout) dialogView.findViewById(R.id.llDev22);
        llDev22.setVisibility(View.INVISIBLE);
        LinearLayout llDev24 = (LinearLayout) dialogView.findViewById(R.id.llDev24);
        llDev24.setVisibility(View.INVISIBLE);
        LinearLayout llDev26 = (LinearLayout) dialogView.findViewById(R.id.llDev26);
        llDev26.setVisibility(View.INVISIBLE);
        LinearLayout llDev28 = (LinearLayout) dialogView.findViewById(R.id.llDev28);
        llDev28.setVisibility(View.INVISIBLE);
        LinearLayout llDev30 = (LinearLayout) dialogView.findViewById(R.id.llDev30);
        llDev30.setVisibility(View.INVISIBLE);
        LinearLayout llDev32 = (LinearLayout) dialogView.findViewById(R.id.llDev32);
        llDev32.setVisibility(View.INVISIBLE);
        LinearLayout llDev34 = (LinearLayout) dialogView.findViewById(R.id.llDev34);
        llDev34.setVisibility(View.INVISIBLE);
        LinearLayout llDev36 = (LinearLayout) dialogView.findViewById(R.id.llDev36);
        llDev36.setVisibility(View.INVISIBLE);

        // Update row Container
        if (VideoChNum > 2)
            llRow2.setVisibility(View.VISIBLE);
        if (VideoChNum > 4)
            llRow3.setVisibility(View.VISIBLE);
        if (VideoChNum > 6)
            llRow4.setVisibility(View.VISIBLE);
        if (VideoChNum > 8)
            llRow5.setVisibility(View.VISIBLE);
        if (VideoChNum > 10)
            llRow6.setVisibility(View.VISIBLE);
        if (VideoChNum > 12)
            llRow7.setVisibility(View.VISIBLE);
        if (VideoChNum > 14)
            llRow8.setVisibility(View.VISIBLE);
        if (VideoChNum > 16)
            llRow9.setVisibility(View.VISIBLE);
        if (VideoChNum > 18)
            llRow10.setVisibility(View.VISIBLE);
        if (VideoChNum > 20)
            llRow11.setVisibility(View.VISIBLE);
        if (VideoChNum > 22)
            llRow12.setVisibility(View.VISIBLE);
        if (VideoChNum > 24)
            llRow13.setVisibility(View.VISIBLE);
        if (VideoChNum > 26)
            llRow14.setVisibility(View.VISIBLE);
        if (VideoChNum > 28)
            llRow15.setVisibility(View.VISIBLE);
        if (VideoChNum > 30)
            llRow16.setVisibility(View.VISIBLE);
        if (VideoChNum > 32)
            llRow17.setVisibility(View.VISIBLE);
        if (VideoChNum > 34)
            llRow18.setVisibility(View.VISIBLE);

        // Update VideoChSet
        if (VideoChNum > 1)
            llDev02.setVisibility(View.VISIBLE);
        if (VideoChNum > 3)
            llDev04.setVisibility(View.VISIBLE);
        if (VideoChNum > 5)
            llDev06.setVisibility(View.VISIBLE);
        if (VideoChNum > 7)
            llDev08.setVisibility(View.VISIBLE);
        if (VideoChNum > 9)
            llDev10.setVisibility(View.VISIBLE);
        if (VideoChNum > 11)
            llDev12.setVisibility(View.VISIBLE);
        if (VideoChNum > 13)
            llDev14.setVisibility(View.VISIBLE);
        if (VideoChNum > 15)
            llDev16.setVisibility(View.VISIBLE);
        if (VideoChNum > 17)
            llDev18.setVisibility(View.VISIBLE);
        if (VideoChNum > 19)
            llDev20.setVisibility(View.VISIBLE);
        if (VideoChNum > 21)
            llDev22.setVisibility(View.VISIBLE);
        if (VideoChNum > 23)
            llDev24.setVisibility(View.VISIBLE);
        if (VideoChNum > 25)
            llDev26.setVisibility(View.VISIBLE);
        if (VideoChNum > 27)
            llDev28.setVisibility(View.VISIBLE);
        if (VideoChNum > 29)
            llDev30.setVisibility(View.VISIBLE);
        if (VideoChNum > 31)
            llDev32.setVisibility(View.VISIBLE);
        if (VideoChNum > 33)
            llDev34.setVisibility(View.VISIBLE);
        if (VideoChNum > 35)
            llDev36.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a SnapTask for channel vid with the device's snapshot query and the generation key;
     * errors are logged.
     */
    private void getSnapshot(int vid, int viewId, int key) {
        try {
            String param = PelmetraLib.getSnapshotParam(o, vid);
            snaptask = new SnapTask();
            PelmetraLib.executeAsyncTask(snaptask, new String[]{"" + viewId, param, "" + key});
        } catch (Exception e) {
            PelmetraLib.ELog(this, "getSnapshot(" + vid + ")", e);
        }
    }

    /**
     * Shows the snapshot, or the placeholder when there is none, only while the picker is open.
     */
    private void showPreview(int viewId, Bitmap bmp) {
        try {
            ImageView imgSnapshot = (ImageView) dialogView.findViewById(viewId);
            if (imgSnapshot != null && selDeviceDialog.isShowing()) {
                if (bmp == null) {
                    imgSnapshot.setImageResource(R.drawable.pictures_no);
                } else {
                    imgSnapshot.setImageBitmap(bmp);
                }

                imgSnapshot.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on a picker image: marks that channel, unmarks the previous pending choice and
     * makes the tapped channel the pending one.
     */
    public void clickImage(View v) {
        int tid = getChByDevImage(v);
        showPreviewCheck(tid, View.VISIBLE);
        if (tmpVideoChannel != tid) {
            showPreviewCheck(tmpVideoChannel, View.GONE);
            tmpVideoChannel = tid;
        }
    }

    /**
     * Maps a picker image id to its channel; any other id gives 1.
     */
    private int getChByDevImage(View v) {
        int tid;
        switch (v.getId()) {
            case R.id.ivDev01:
                tid = 1;
                break;
            case R.id.ivDev02:
                tid = 2;
                break;
            case R.id.ivDev03:
                tid = 3;
                break;
            case R.id.ivDev04:
                tid = 4;
                break;
            case R.id.ivDev05:
                tid = 5;
                break;
            case R.id.ivDev06:
                tid = 6;
                break;
            case R.id.ivDev07:
                tid = 7;
                break;
            case R.id.ivDev08:
                tid = 8;
                break;
            case R.id.ivDev09:
                tid = 9;
                break;
            case R.id.ivDev10:
                tid = 10;
                break;
            case R.id.ivDev11:
                tid = 11;
                break;
            case R.id.ivDev12:
                tid = 12;
                break;
            case R.id.ivDev13:
                tid = 13;
                break;
            case R.id.ivDev14:
                tid = 14;
                break;
            case R.id.ivDev15:
                tid = 15;
                break;
            case R.id.ivDev16:
                tid = 16;
                break;
            case R.id.ivDev17:
                tid = 17;
                break;
            case R.id.ivDev18:
                tid = 18;
                break;
            case R.id.ivDev19:
                tid = 19;
                break;
            case R.id.ivDev20:
                tid = 20;
                break;
            case R.id.ivDev21:
                tid = 21;
                break;
            case R.id.ivDev22:
                tid = 22;
                break;
            case R.id.ivDev23:
                tid = 23;
                break;
            case R.id.ivDev24:
                tid = 24;
                break;
            case R.id.ivDev25:
                tid = 25;
                break;
            case R.id.ivDev26:
                tid = 26;
                break;
            case R.id.ivDev27:
                tid = 27;
                break;
            case R.id.ivDev28:
                tid = 28;
                break;
            case R.id.ivDev29:
                tid = 29;
                break;
            case R.id.ivDev30:
                tid = 30;
                break;
            case R.id.ivDev31:
                tid = 31;
                break;
            case R.id.ivDev32:
                tid = 32;
                break;
            case R.id.ivDev33:
                tid = 33;
                break;
            case R.id.ivDev34:
                tid = 34;
                break;
            case R.id.ivDev35:
                tid = 35;
                break;
            case R.id.ivDev36:
                tid = 36;
                break;
            default:
                tid = 1;
                break;
        }
        return tid;
    }

    /**
     * Shows or hides the check mark and mask of channel tid, for channels 1 to 36.
     */
    private void showPreviewCheck(int tid, int status) {
        int imgCheckId, maskCheckId;
        switch (tid) {
            case 1:
                imgCheckId = R.id.ivDev01Check;
                maskCheckId = R.id.ivDev01Mask;
                break;
            case 2:
                imgCheckId = R.id.ivDev02Check;
                maskCheckId = R.id.ivDev02Mask;
                break;
            case 3:
                imgCheckId = R.id.ivDev03Check;
                maskCheckId = R.id.ivDev03Mask;
                break;
            case 4:
                imgCheckId = R.id.ivDev04Check;
                maskCheckId = R.id.ivDev04Mask;
                break;
            case 5:
                imgCheckId = R.id.ivDev05Check;
                maskCheckId = R.id.ivDev05Mask;
                break;
            case 6:
                imgCheckId = R.id.ivDev06Check;
                maskCheckId = R.id.ivDev06Mask;
                break;
            case 7:
                imgCheckId = R.id.ivDev07Check;
                maskCheckId = R.id.ivDev07Mask;
                break;
            case 8:
                imgCheckId = R.id.ivDev08Check;
                maskCheckId = R.id.ivDev08Mask;
                break;
            case 9:
                imgCheckId = R.id.ivDev09Check;
                maskCheckId = R.id.ivDev09Mask;
                break;
            case 10:
                imgCheckId = R.id.ivDev10Check;
                maskCheckId = R.id.ivDev10Mask;
                break;
            case 11:
                imgCheckId = R.id.ivDev11Check;
                maskCheckId = R.id.ivDev11Mask;
                break;
            case 12:
                imgCheckId = R.id.ivDev12Check;
                maskCheckId = R.id.ivDev12Mask;
                break;
            case 13:
                imgCheckId = R.id.ivDev13Check;
                maskCheckId = R.id.ivDev13Mask;
                break;
            case 14:
                imgCheckId = R.id.ivDev14Check;
                maskCheckId = R.id.ivDev14Mask;
                break;
            case 15:
                imgCheckId = R.id.ivDev15Check;
                maskCheckId = R.id.ivDev15Mask;
                break;
            case 16:
                imgCheckId = R.id.ivDev16Check;
                maskCheckId = R.id.ivDev16Mask;
                break;
            case 17:
                imgCheckId = R.id.ivDev17Check;
                maskCheckId = R.id.ivDev17Mask;
                break;
            case 18:
                imgCheckId = R.id.ivDev18Check;
                maskCheckId = R.id.ivDev18Mask;
                break;
            case 19:
                imgCheckId = R.id.ivDev19Check;
                maskCheckId = R.id.ivDev19Mask;
                break;
            case 20:
                imgCheckId = R.id.ivDev20Check;
                maskCheckId = R.id.ivDev20Mask;
                break;
            case 21:
                imgCheckId = R.id.ivDev21Check;
                maskCheckId = R.id.ivDev21Mask;
                break;
            case 22:
                imgCheckId = R.id.ivDev22Check;
                maskCheckId = R.id.ivDev22Mask;
                break;
            case 23:
                imgCheckId = R.id.ivDev23Check;
                maskCheckId = R.id.ivDev23Mask;
                break;
            case 24:
                imgCheckId = R.id.ivDev24Check;
                maskCheckId = R.id.ivDev24Mask;
                break;
            case 25:
                imgCheckId = R.id.ivDev25Check;
                maskCheckId = R.id.ivDev25Mask;
                break;
            case 26:
                imgCheckId = R.id.ivDev26Check;
                maskCheckId = R.id.ivDev26Mask;
                break;
            case 27:
                imgCheckId = R.id.ivDev27Check;
                maskCheckId = R.id.ivDev27Mask;
                break;
            case 28:
                imgCheckId = R.id.ivDev28Check;
                maskCheckId = R.id.ivDev28Mask;
                break;
            case 29:
                imgCheckId = R.id.ivDev29Check;
                maskCheckId = R.id.ivDev29Mask;
                break;
            case 30:
                imgCheckId = R.id.ivDev30Check;
                maskCheckId = R.id.ivDev30Mask;
                break;
            case 31:
                imgCheckId = R.id.ivDev31Check;
                maskCheckId = R.id.ivDev31Mask;
                break;
            case 32:
                imgCheckId = R.id.ivDev32Check;
                maskCheckId = R.id.ivDev32Mask;
                break;
            case 33:
                imgCheckId = R.id.ivDev33Check;
                maskCheckId = R.id.ivDev33Mask;
                break;
            case 34:
                imgCheckId = R.id.ivDev34Check;
                maskCheckId = R.id.ivDev34Mask;
                break;
            case 35:
                imgCheckId = R.id.ivDev35Check;
                maskCheckId = R.id.ivDev35Mask;
                break;
            case 36:
                imgCheckId = R.id.ivDev36Check;
                maskCheckId = R.id.ivDev36Mask;
                break;

            default:
                imgCheckId = 0;
                maskCheckId = 0;
                break;
        }

        ImageView ivCh01 = (ImageView) dialogView.findViewById(imgCheckId);
        if (ivCh01 != null)
            ivCh01.setVisibility(status);
        ivCh01 = (ImageView) dialogView.findViewById(maskCheckId);
        if (ivCh01 != null)
            ivCh01.setVisibility(status);
    }

    /**
     * Forwards to the library when one exists.
     */
    public void SetPassAll(boolean bPassAll) {
        if (mPBLib != null) {
            mPBLib.SetPassAll(bPassAll);
        }
    }

    /**
     * method to initialize view sizes and properties
     */
    private void getScreenOrientation() {
        // Applies the current orientation. Edit mode is left first and the display size refreshed;
        // portrait then shows the header, restores fit mode and the panel, while landscape hides
        // the header and panel and shows the scale switch. The arrow icon is set only on the first
        // landscape pass. Border margins and zoom are recomputed last.
        int orientation = getResources().getConfiguration().orientation;
        if (isEditVideo)
            SetEditVideoEn();

        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        portrait_mode = (orientation == Configuration.ORIENTATION_PORTRAIT);

        if (portrait_mode) {
            LOG(LL.V, "Changed to PORTRAIT");
            ivSwitchScale.setVisibility(View.GONE);
            llPlaybackHeader.setVisibility(View.VISIBLE);
            llPlaybackStatus.setVisibility(View.VISIBLE);

            if (mRelativeLayout != null)
                mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg);
            if (!LandScaleFitFlag)
                setSwitchScale();

            ShowLandPan();
            rlControllerSwitchContainer.setVisibility(View.GONE);
        } else {
            LOG(LL.V, "Changed to LANDSCAPE");
            ivSwitchScale.setVisibility(View.VISIBLE);
            llPlaybackHeader.setVisibility(View.GONE);

            if (mRelativeLayout != null)
                mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg_trans);

            HideLandPan(true); // Hide Scale
            rlControllerSwitchContainer.setVisibility(View.VISIBLE);

            if (firstLandscape)
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
        }

        firstLandscape = false;
        updateBorder();

        checkZoom(false);
    }

    /**
     * Reads the heights in runnables posted to each view, which run after layout; until then they
     * read 0. The scale panel's runnable also refreshes the border margins.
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
            Log.e("BBB", "E=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Portrait insets the border below the header and status bar and above the scale panel;
     * landscape fills the screen.
     */
    private void updateBorder() {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) ivMyViewBorder.getLayoutParams();
        if (portrait_mode) {
            relativeParams.setMargins(0, H_HeaderBar + H_StatusBar, 0, H_ScalePanel);
        } else {
            relativeParams.setMargins(0, 0, 0, 0);
        }
        ivMyViewBorder.setLayoutParams(relativeParams);
    }

    /**
     * Toggles fit mode between MATRIX, with the stretch done by checkZoom, and FIT_CENTER, and
     * swaps the icon to match.
     */
    private void setSwitchScale() {
        LandScaleFitFlag = !LandScaleFitFlag;
        ivPlaybackView.setScaleType((LandScaleFitFlag) ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_CENTER);
        checkZoom(false);
        ivSwitchScale.setImageResource((LandScaleFitFlag) ? R.drawable.pb_scale_on : R.drawable.pb_scale_full);
    }
}
