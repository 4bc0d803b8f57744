package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveAudio;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine{
	
    public static boolean IsCGIPB = true;

    public static int SelectedIndex = 0;
	public static int VideoChannel = 0;
    public static LiveOO o = null;

    private boolean portrait_mode;

    private String SDCardDir;
    private RelativeLayout rlPlaybackStatus;
    private RelativeLayout rlPbController;
    private ImageView ivPbViewPlay;
    private ImageView ivPbViewPause;
    private ImageView ivPbStatusPortrait;
    private ImageView ivPbStatusLandscape;
    private ImageView imgPbControllerSwitch;
    private Bitmap m_bmp;

    // video playback
    private PlaybackCgiPBLibController PBLibController;
    private boolean keepPbStatus = false;

    private int PlayMode = 0;
    private String PlayTime = "";

    private boolean canPbControllerAnimation = true;
    private boolean LongClickFlag;
    private boolean PlayAudioFlag;

    private int audio_add_index;
    private byte[][] AudioData;
    private ByteBuffer AudioByteBuf;
    private LiveAudio mLiveAudio;
    private Context mContext;
    
    private boolean isSingleChannel;
	private int PBLibChNum;
    private boolean IsPaused;
    private boolean IsStop;
    private boolean StartAnimationFlag;
    private int CGIPBCurrentPlayMode;

    @SuppressLint("HandlerLeak")
    Handler poHandler;

    @SuppressLint("HandlerLeak")
    private Handler handlerPBAudio;

    @SuppressLint("HandlerLeak")
    Handler m_handler;

    private void PB_Play() {
        // When not in CGI mode after a stop, data is reloaded from PlayTime instead of resuming
        // the controller.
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
        // Resetting to 0 makes the next RTSP timestamp always accepted, so the out-of-order filter
        // starts fresh for the new speed.
        tmpRtspPbTime = 0;
        showPbStatusBySpeed(PlayMode, false);
        showPlayIcon(false);
    }

    private void PB_Fast() {
        LongClickFlag = false;
        if (!IsPaused)
        {
            // Without RTSP, fast speeds cycle 1→6→7→8→9→6. With RTSP, play, stop and 9 jump to 17,
            // and 6–8 step up the same way. Any rewind mode switches to 6. When paused, PlayMode
            // is left unchanged, but the controller still receives setPlayFast.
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
        LongClickFlag = false;
        if (!IsPaused)
        {
            // Rewind steps 12→13→14→15. From 15 and from any forward mode it restarts at 12. Stop
            // only moves to 12 when RTSP playback is supported.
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
    	// A long press only acts while paused and not stopped. It sets LongClickFlag, which
    	// PB_Fast and PB_Rewind clear.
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
        PlayMode = playMode;
        // This default is kept for mode 18 and for mode 12 without RTSP. Under RTSP the same mode
        // shows one step higher, for example mode 7 shows 8x instead of 4x.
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
                // Unknown modes clear the status image.
                nDrawableID = 0;
                break;
        }
        ivPbStatusPortrait.setImageResource(nDrawableID);
        ivPbStatusLandscape.setImageResource(nDrawableID);
        // Passes 4500 to checkPlaySpeed only when the status should show and then hide.
        if (showAndHide)
            checkPlaySpeed(4500);
    }
    
    private void ShowPbStatus()
    {
        // PlayMode follows the reported mode even when keepPbStatus suppresses the icon update.
        PlayMode = CGIPBCurrentPlayMode;
        if (!keepPbStatus)
            showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
    }

    private void showPlayIcon(boolean play) {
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
        // Toggles the controller: in landscape it hides when visible, and every other case shows
        // it.
        if (!portrait_mode && rlPbController.getVisibility() == View.VISIBLE)
            HideLandPan(true);
        else
            ShowLandPan(true);
    }
    
    private void ShowLandPanWithAnimation(int timeMS) {
        if (!rlPbController.isShown()) {
            // On this path visibility is set directly, so canPbControllerAnimation is restored at
            // once rather than in an animation callback.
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
        if (!portrait_mode) {
            if (canPbControllerAnimation) { // make sure the animation of controller has finished
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
                LOG(TypeDefine.LL.V, "imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
                if (rlPbController.isShown()) {
                    // Cleared before animating and set again in onAnimationEnd, so hide and show
                    // requests wait until the slide finishes.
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
                // Retried with the same playbackStatus through poHandler as message 1.
                poHandler.sendMessageDelayed(m, 300);
            }
        }
        else {
            // Portrait hides both panels at once, without animation.
            rlPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }

    private void ShowLandPan(boolean playbackStatus) {
        // In portrait, or when playbackStatus is true, 0 is passed to showPan. Otherwise 5000 is
        // passed.
        if (portrait_mode || playbackStatus)
            showPan(0);
        else
            showPan(5000);
    }

    long tmpRtspPbTime;
    public boolean _RtspUpdateTextView(String str) {
    	// All device callbacks are dropped while StartAnimationFlag is set.
    	if (StartAnimationFlag)
    		return false;

        long time1970 = PelmetraLib.get1970SecsFromTime(str);
        boolean playMode = isRewindMode();
        // Timestamps that arrive out of order after a speed change are dropped. While rewinding,
        // any time later than the last one shown is ignored. Going forward, a time less than 60 s
        // earlier is ignored. For example, with a last time of 1000 going forward, 970 is dropped,
        // but 930 is accepted as a real jump back.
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
        boolean playMode = false;
        // Modes 12–15 and 18 count as rewinding.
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

        Message m = new Message();
        m.what = 888;
        m.obj = str;
        m_handler.sendMessage(m);
	}
	
	public void _UpdateImage(Bitmap mBmp, int nChannel) {
		if (StartAnimationFlag)
			return;
		
		// Single-channel frames are kept in m_bmp for the handler to read. Multi-channel frames
		// travel in the message with their channel.
		if (isSingleChannel)
		{
			m_bmp = mBmp;
			m_handler.sendEmptyMessage(890);
		}
		else // the video is multi channel
		{
            // Channel 0 or below is logged and dropped in multi-channel view.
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
        int nCGIPBCurrentPlayMode = CGIPBCurrentPlayMode;
        // The sign gives the direction and the magnitude gives the step: 2 and -2 map to 17 and
        // 18, and 4 to 32 map to 6–9 or 12–15. Unlisted values keep the current mode. Only the
        // field is updated here; nothing is posted.
        switch (rtsppbStatus) {
            case 1:
                nCGIPBCurrentPlayMode = 1;
                break;
            case 2:
                nCGIPBCurrentPlayMode = 17;
                break;
            case 4:
                nCGIPBCurrentPlayMode = 6;
                break;
            case 8:
                nCGIPBCurrentPlayMode = 7;
                break;
            case 16:
                nCGIPBCurrentPlayMode = 8;
                break;
            case 32:
                nCGIPBCurrentPlayMode = 9;
                break;
            case -2:
                nCGIPBCurrentPlayMode = 18;
                break;
            case -4:
                nCGIPBCurrentPlayMode = 12;
                break;
            case -8:
                nCGIPBCurrentPlayMode = 13;
                break;
            case -16:
                nCGIPBCurrentPlayMode = 14;
                break;
            case -32:
                nCGIPBCurrentPlayMode = 15;
                break;
            default:
                break;
        }
        CGIPBCurrentPlayMode = nCGIPBCurrentPlayMode;
    }
    
    public void _UpdatePlayMode(int nCGIPBCurrentPlayMode) {
    	LOG(TypeDefine.LL.V, "_UpdatePlayMode(): nCGIPBCurrentPlayMode = " + nCGIPBCurrentPlayMode);
    	
    	// With RTSP playback, the mode comes from _RtspUpdatePlayMode instead, so these updates
    	// are ignored.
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
            // The first frame sets up LiveAudio. RTSP uses the default init, and otherwise the
            // controller's sample rate and bit depth are used. On failure the screen finishes, and
            // the throw skips buffering. PlayAudioFlag stays false, so a later frame builds a new
            // LiveAudio again.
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

            // duplicate() gives an independent position, so reading here does not move the
            // caller's buffer position.
            AudioByteBuf = buf.duplicate();
            // AudioData must have at least 3 slots, since the index runs 0, 1, 2 and then back to
            // 0.
            AudioData[audio_add_index] = new byte[nDataSize];
            AudioByteBuf.get(AudioData[audio_add_index], 0, nDataSize);
            // three audio buffers are used in rotation
            audio_add_index = (audio_add_index + 1) % 3;
            Message m = new Message();
            // The message carries the byte count in what, not a message code.
            m.what = nDataSize;
            handlerPBAudio.sendMessage(m);
        }
        catch (Exception e) {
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
     * Returns the next free backup index for this file and channel, or -1 when there is no SD card
     * or the backup directory cannot be listed. For example, with "x_0_0.avc" and "x_0_1.avc"
     * present, it returns 2.
     */
    private int chkEagleEyesBackupDir(String filePath) {
        int nNumber = 0;
        // A removed card shows a toast and returns -1 before any directory is touched.
        if (Environment.getExternalStorageState().equals("removed")) {
            PelmetraLib.showToast(this, "No SD-Card.");
            return -1;
        }
        File ExtPath = new File(SDCardDir + "/HomeSysVideo");
        if (!ExtPath.exists())
            ExtPath.mkdir();
        File MyPath;
        // Cloud devices are stored under their uuid, and others under SelectedIndex.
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
            // path.list() can return null. Sorting it then throws, which is reported as -1.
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
                    // The count only advances when a suffix equals the current count, so files are
                    // expected to be numbered from 0 upward in sorted order.
                    if (nNumber == nExt)
                        nNumber++;
                }
                catch (Exception ee) {
                    // An unparsable suffix seen before any match makes the result -1.
                    if (nNumber == 0)
                        nNumber = -1;
                    LOG(TypeDefine.LL.E, "chkEagleEyesBackupDir e=" + ee.toString());
                }
            }
        }

        return nNumber;
    }
}
