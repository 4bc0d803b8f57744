package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.LiveAudio;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat") public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {

    public static boolean IsCGIPB = true;
    public static LiveOO o;

    private int PBLibChNum;
    private PlaybackCgiPBLibController PBLibController;
    private Handler PBLibTaskHandler;
    private CloudGetDevAccTask cloudGetDevAccTask;
    private FrameLayout flMultiChEmptyContainer;
    private ImageView imgPbControllerSwitch;
    private ImageView ivEvEnableBtn;
    private ImageView ivPBAudioSelector;
    private ImageView ivPBAudioSwitch;
    private ImageView ivPlaybackView;
    private LinearLayout llPbControllerContainer;
    private Context mContext;
    private LinearLayout mCtrlBtnPanel;
    private LiveAudio mLiveAudio;
    private Bitmap m_bmp;
    private FrameLayout playbackContainerLandscape;
    private FrameLayout playbackContainerSingleChannel;
    private RelativeLayout rlPbController;
    private RelativeLayout rlPlaybackStatus;
    private float scale;
    private TextView tvPlaybackTimeLandscape;// 時間
    private TextView tvPlaybackTimePortrait;// 時間
    private String strRtspSeekDateTime = "";
    private String strRtspSeekParam = "";
    private String strRtspSeekDateTimeTmp = "";
    private boolean keepPbStatus = false;
    private int PlayMode = 0; // 0-stop, 1-play, 2-pause
    private String PlayTime = "";
    private boolean firstDrawFlag = true;
    private boolean TouchingBarFlag = false;
    
    private boolean canPbControllerAnimation = true;
    
    /**
     * These codes belong to pbLibControllerhandler only. The same numbers in m_handler mean
     * something else.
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

    private boolean showAudio = false;
    private boolean isCheckAudioNum = false;
    private int selectChID = 0;

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // touch mode: 0-none, 1-drag, 2-zoom
    private int mode = 0;

    private PointF prev = new PointF();
    private PointF mid = new PointF();
    private float dist = 1f;
    
    int screenHeight = 0;
    int screenWidth = 0;

    // 螢幕是否為豎直
    private boolean portrait_mode = true;
    private boolean firstInitImageSize = true;
    
    private boolean trySearchIP_Flag = true;
    private boolean Cloud401TryFlag = true;
    private boolean OnLoadingLibFlag = true;
    private boolean VideoLoadingFlag = true;


    // --- Audio相關 ------------------
    private int audio_add_index = 0;
    private int audio_get_index = 0;
    /**
     * -1 means nothing has been played yet, so there is no previous slot to free.
     */
    private int audio_old_index = -1;
    private byte[][] AudioData = new byte[3][];
    private boolean PlayAudioFlag = false;

    private boolean IsPaused = false; // 判斷是否處於Pause情況
    private boolean IsStop = false; // 判斷是否處於Stop情況
    private boolean LongClickFlag = false;
    private boolean isAudioOn = false;

    private int AudioChannel = 0;
    private int CGIPBCurrentPlayMode = 0;
    private boolean IsDownloadEnd = false;
    private boolean IsNeedSave = false;
    private String DownloadFilename = "";

    private int EXP_INDEX = 0;

    private boolean StartAnimationFlag = false;
    
    private int playbackContainerHeight = 0;
    private int playbackContainerWidth = 0;
    
    private boolean isDeleteMode = false; // 是否為可刪除狀態
    private boolean isSelectAudioMode = false; // 是否為選擇聲音狀態
    private boolean isSingleChannel = false; // 判斷現在是否為單頻道畫面，預設為多頻道
    private HashMap<Integer, chInfo> allChInfo = new HashMap<Integer, chInfo>();

    private HashMap<Integer, ImageView> allChPlayView = new HashMap<Integer, ImageView>();

    @SuppressLint("HandlerLeak") Handler nattTimesupHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GoFinish();
        }
    };
    @SuppressLint("HandlerLeak") Handler hideMultiChEmptyHandler = new Handler() {// 隱藏空白容器
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * msg.what carries a string resource ID, not a command code. In RTSP mode, confirming the
     * dialog closes the screen. In both modes the status is reset to stopped.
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
            switch (msg.what) {
                case 1:
                    if (!portrait_mode) {
                        boolean tmpHide = false;
                        try {
                            // obj should be a Boolean. A missing or wrong-typed value is caught
                            // and treated as false.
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
                        if (canPbControllerAnimation) {
                        	if (rlPbController.getVisibility() != View.VISIBLE) {
                        		canPbControllerAnimation = false;
                        		rlPlaybackStatus.setVisibility(View.VISIBLE);
                        		ShowLandPanWithAnimation(200);
                        	}
                        } else {
                        	// A previous show animation is still running, so this retries in 300
                        	// ms rather than starting a second animation.
                        	Message mShowLandMessage = new Message();
                            mShowLandMessage.what = 2;
                            poHandler.sendMessageDelayed(mShowLandMessage, 300);
                        }
                    } else {
                    	rlPbController.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setAlpha(1f);
                        llPbControllerContainer.setAlpha(1f);
                    }
                    break;
                case 3:
                    // This ends the temporary status display and restores the status of the real
                    // current play mode.
                    keepPbStatus = false;
                    if (PlayMode != CGIPBCurrentPlayMode) showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    long tmpRtspPbTime = 0;

    /**
     * AudioData is a three-slot ring. Each message plays the slot at audio_get_index, frees the
     * slot played before it, and advances the index modulo 3 (2 becomes 0). An empty slot is
     * skipped without advancing.
     */
    @SuppressLint("HandlerLeak") private Handler handlerPBAudio = new Handler() {
        public void handleMessage(Message msg) {
            if (PlayAudioFlag && AudioData[audio_get_index] != null) {
                if (audio_old_index != -1) AudioData[audio_old_index] = null;
                audio_old_index = audio_get_index;
                audio_get_index = (audio_get_index + 1) % 3;
                mLiveAudio.playAudio(AudioData[audio_old_index], msg.what);
            }
        }
    };

    /**
     * All image, time and end-of-stream messages are dropped while the channel-switch animation
     * runs.
     */
    @SuppressLint("HandlerLeak") Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            if (StartAnimationFlag) return;
            switch (msg.what) {
                case 1:
                    LOG(TypeDefine.LL.V, "AVCPB_CALL_PLAY_FORWARD_END");
                    if (IsCGIPB) {
                        PB_Stop();
                    } else {
                        // In non-CGI mode, reaching the end of a finished download while still
                        // playing reloads from the last shown time instead of stopping.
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
                    if (o.IsSupportRtspPlayback) GoFinish();

                    // The return skips the rest of the handler. In RTSP mode the screen closes
                    // because there is nothing to play.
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
                    if (m_bmp == null || StartAnimationFlag) {
                        String opt = (m_bmp == null) ? "true" : "false";
                        LOG(TypeDefine.LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + opt);
                        return;
                    }
                    if (!OnLoadingLibFlag) {
                        // The first frame sizes the view before any animation starts.
                        // firstDrawFlag is cleared before WavePbViewAnimation so that later frames
                        // never repeat this step.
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
                        if (!ivEvEnableBtn.isShown() && isSingleChannel && PBLibController.isSupportVideoType()) ivEvEnableBtn.setVisibility(View.VISIBLE);
                    }
                    return;
                case 899:
                    // arg1 is the channel and obj is its frame. A null frame or an unknown channel
                    // view leaves the display unchanged.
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
                    // Repeated timestamps are ignored. While the user drags the bar, stream times
                    // must not overwrite the position being chosen.
                    if (PlayTime.equals(Time) || TouchingBarFlag) return;
                    PlayTime = Time;
                    LOG(TypeDefine.LL.V, "m_handler PlayTime = " + PlayTime);
                    tvPlaybackTimePortrait.setText(Time);
                    tvPlaybackTimeLandscape.setText(Time);
                    Calendar mCal = PelmetraLib.getCalendar(PlayTime);
                    setScrollToTime(mCal);
                    
                    // 今天且目前時間沒有資料時重新載入當日資料
                    if (!isToday(mCal.getTime()) || hasDataAtCurrentTime()) break;
                    else loadDateData(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH) + 1, mCal.get(Calendar.DATE), true);
                    break;
                case 891:
                    ShowPbStatus();
                    break;
                case 895:
                    reinitImageSize();
                    break;
            }
        }
    };
    
    /**
     * While the seek bar is held, this re-posts itself every 500 ms and sends a seek only when the
     * target time changed since the last tick, so a drag sends at most two seeks a second. Once
     * TouchingBarFlag is cleared, the next tick returns without re-posting, which ends the loop.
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
                    dist = spacing(event);
                    // Pinch is ignored when the fingers are 10 px apart or less. This keeps a
                    // near-zero start distance from producing a huge scale ratio on the first
                    // move.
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
                        // A swipe changes channel only when the image cannot be panned, there is
                        // more than one channel, and the drag covers half the screen width divided
                        // by the zoom. For example, 1080 px at scale 2 needs more than 270 px. A
                        // rightward drag passes 24 and a leftward drag passes 25. Returning early
                        // skips the zoom check below.
                        if (dx != 0 && !CanDragImage() && o.VideoChNum > 1 && PBLibController != null && Math.abs(dx) > screenWidth * 0.5 / scale) if (dx > 0) {
                            if (NextChAnimation(24, dx)) return true;
                        } else {
                            if (NextChAnimation(25, dx)) return true;
                        }
                    }
                    mode = 0;
                    checkZoom(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 1) {
                        float dx = event.getX() - prev.x, dy = event.getY() - prev.y;
                        if (dx == 0) break;
                        if (CanDragImage()) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(dx, dy);
                        } else matrix.postTranslate(dx, 0);

                    } else if (mode == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            float tmpScale = newDist / dist;
                            // The scale is relative to the finger distance at pointer-down.
                            // Enlarging stops once IsZoomInMax reports the limit, but shrinking is
                            // always allowed.
                            if (tmpScale > 1.f && IsZoomInMax()) return true;
                            matrix.set(savedMatrix);
                            matrix.postScale(tmpScale, tmpScale, mid.x, mid.y);
                        }
                    }
                    break;
            }
            ivPlaybackView.setImageMatrix(matrix);
            center();
            return true;
        }
    };


    @SuppressLint("HandlerLeak") Handler reinitImageSizeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A delayed zoom check can arrive after the screen has started finishing, so it is
            // skipped then.
            if (!isFinishing()) checkZoom(false);
        }
    };
    @SuppressLint("HandlerLeak") Handler LandscapeAddSingleChannelHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A view can have only one parent, so it is detached from its current container before
            // being added to the landscape one.
            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerLandscape.addView(playbackContainerSingleChannel);
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak") Handler pbLibControllerhandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (isFinishing()) return;
            switch (msg.what) {
                case CB_AUDIO_CHANNEL:
                    LOG(TypeDefine.LL.V, "CB_AUDIO_CHANNEL");
                    // arg1 == 1 marks success. If the cast fails, the old value is kept.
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
                    if (IsPaused && !IsStop) {
                        // While paused, fast or rewind is deferred by 200 ms for a single channel
                        // or 300 ms for multi-channel. It is sent only if the long press is still
                        // held when the timer fires, so a quick tap does not trigger it.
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
                        // arg2 holds the playback speed shown in the status.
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
                    String strCurrentTime = "" + msg.obj;
                    LOG(TypeDefine.LL.E, "CB_PLAY_SEEK " + strCurrentTime);
                    tvPlaybackTimePortrait.setText(strCurrentTime);
                    tvPlaybackTimeLandscape.setText(strCurrentTime);
                    break;
                case CB_TERMINATION:
                    LOG(TypeDefine.LL.V, "CB_TERMINATION");
                    break;
                case CB_VIDEO_SUB_CHANNEL:
                    // arg1 is a result code. A positive value means video has started. -999 means
                    // library init failed, -16 means no records, -18 means the connection was
                    // lost, -2 means the cloud login was rejected, and -9 means no permission. Any
                    // other code is reported as a download failure, unless a NATT session has run
                    // out of time.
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
                        new Thread(new Runnable() {
                            @Override public void run() {
                                try {
                                    String NewIp = "";
                                    NewIp = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);
                                    if (o.IP.equals("uri")) {
                                        LOG(TypeDefine.LL.W, "Relogin But cannot get!!!");
                                        showErrToastHandler.sendEmptyMessage(R.string.errIPAdd);
                                        return;
                                    }
                                    o.IP = NewIp;
                                    LOG(TypeDefine.LL.I, "Relogin to => " + o.IP + ":" + o.Port);
                                    PBLibController.setLiveOO(o);
                                    setSubChannelToPBLibController(false);
                                } catch (Exception e) {
                                }
                            }
                        }).start();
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
                    OnLoadingLibFlag = false;
                    break;
            }

        }
    };

    private View.OnClickListener clickPlaybackButton = new View.OnClickListener() {
        @Override public void onClick(View v) {
            OnClickCutButton(v.getId());
        }
    };
    
    public static class ViewGroupUtils {
        public static ViewGroup getParent(View view) {
            return (ViewGroup) view.getParent();
        }

        /**
         * A view with no parent is left as is.
         */
        public static void removeView(View view) {
            ViewGroup parent = getParent(view);
            if (parent != null) parent.removeView(view);
        }

        public static void replaceView(View currentView, View newView) {
            ViewGroup parent = getParent(currentView);
            if (parent == null) return;
            // The index is read before removal so that the new view takes the same position. The
            // new view is detached first because addView rejects a child that already has a
            // parent.
            final int index = parent.indexOfChild(currentView);
            removeView(currentView);
            removeView(newView);
            parent.addView(newView, index);
        }
    }

}
