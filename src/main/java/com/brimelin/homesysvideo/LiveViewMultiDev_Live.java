/*
 * Runs live viewing for one or more devices on a single screen. Each child slot connects either
 * directly through a login task or through NAT traversal first. Native live-library callbacks then
 * feed software or MediaCodec decoding, per-slot bitmaps, audio playback, snapshots and live
 * recording. The owning LiveViewMultiDev activity supplies the device objects, combo tables and
 * drawing handlers, and results go back to it through its message handler as numeric codes.
 * Callers must run the constructor, then startLive, then view and stream changes such as setDVRCH
 * and setNewStreamType, and finally onDestroy, which logs out and releases everything before
 * asking the parent to finish. Flags such as LogoutFlag, NATT_LOCK and the audio ring indices are
 * shared by native callbacks, handlers and worker threads without locking.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.pelmetra.HwDecode.DecoderMediaCodec;
import com.pelmetra.NATT.NATTJNILib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMultiDev_Live  implements TypeDefine {

    /**
     * Pads the snapshot counter to five digits in file names; for example, a counter of 42 becomes
     * "00042".
     */
    private DecimalFormat DecFormat;
    /**
     * One ARGB_8888 frame bitmap per slot, rebuilt whenever the stream size or format changes. At
     * teardown each bitmap is recycled and the array is dropped.
     */
    public Bitmap[] bitmapNVR = new Bitmap[16];

    public LiveJNILib mLiveLib;
    private DecoderJNILib mDecoder;

    private boolean FirstAudioFlag = true;
    /**
     * Last status code taken from the error callback. 255 (0xFF) means no status has arrived yet.
     * The logout thread waits for this to change, then waits for -6 or -7.
     */
    private int mMsg = 255;
    /**
     * Set once in onDestroy. After that, no new login or NAT connect starts, and the error
     * callback only records -6 and -7.
     */
    private boolean LogoutFlag = false;

    /**
     * Ring indices for queued audio. AudioStream writes at the add index and the handler plays at
     * the get index. The old index is the slot played last; it is nulled only when the next slot
     * is played, so a non-null slot at the add index means the ring is full.
     */
    private int audio_add_index = 0;
    private int audio_get_index = 0;
    private int audio_old_index = -1;
    private static final int AUDIO_QUEUE_SIZE = 3;
    /**
     * Each entry is one copied audio chunk, or null when the slot is free.
     */
    private byte [][] AudioData = new byte[AUDIO_QUEUE_SIZE][];	//	first-in first-out 音频数组
    private LiveAudio mLiveAudio;
    private ByteBuffer AudioByteBuf;

    private IntBuffer intBuffer;
    private boolean MicrophoneOn;					//	麦克风开关
    public LiveTouchQuickPTZ myQuickPTZ;			//	数字云台
    private LiveMicrophone liveMicrophone;
    private static boolean MicrophoneDesc = true; //只显示一次

    private MultiDevItemOO multiDevItems;
    /**
     * Shared with the parent, so writes here also update the parent's view of each slot.
     */
    private LiveOO[] oo;				//Standard.
    /**
     * Holds only the NAT-traversal slots that the polling thread counts down. An entry is cleared
     * when its time runs out.
     */
    private LiveOO[] nattOO;	//NAT-traversal.
    /**
     * True once a connection has been started, or has failed, for the slot. This stops combo
     * siblings and the NAT fan-out in gotNattConnect from starting it twice.
     */
    public boolean[] ConnFlag;

    private boolean[] bIsCombo;
    /**
     * Row ch lists the slots served by slot ch's single login. A positive entry i holds slot i's
     * device channel number, filled in by GetComboConnect.
     */
    private int[][] iComboCh;

    private DecoderMediaCodec mHwDecoder;

    /**
     * Stays false until the first resize callback for the slot. That first callback does a full
     * decoder init; later ones do deinit plus init.
     */
    private boolean[] DecoderNvrNotFirstTime = new boolean[16];

    private LiveViewMultiDev parent;

    /**
     * 1-based slot shown alone, or 0 in multi view. The constructor sets it to 1 when there is
     * only one child, otherwise 0; setDVRCH syncs it from the parent.
     */
    private int M_SINGLE_CH = 0; //用于LiveViewMultiDev.java 监控单独画面
    private int M_CUT_BASE = 6;
    private int M_CUT_PANEL = 61;

    /**
     * RTSP URL per slot, built in LiveRTSPConnect and passed to the native Login.
     */
    private String[] url = new String[16];
    /**
     * Per-slot flag meaning a login outcome is known. canGoBack refuses to leave until every entry
     * is true.
     */
    public boolean[] HasLoginResponse;

    private int ChildNo = 1;
    private void LOG(String o){ PelmetraLib.LOG(TypeDefine.LL.D, "MyLive_Live", o); }
    private void LOG(TypeDefine.LL tag, String o){ PelmetraLib.LOG(tag, "MyLive_Live", o); }

    /**
     * The task helper must exist before the live library is set up, because initLiveLib
     * immediately calls the connect paths that use mLiveTask.
     */
    public void startLive(){
        CreateLiveTask();
        initLiveLib();
    }

    /**
     * Closes the socket first, then removes the first matching uuid under the list's lock.
     * Breaking right after the removal keeps the loop from reading past the shrunken list.
     */
    private void disConnNatt(String uuid){
        CloseNattSocket(uuid);
        synchronized (listNatt) {
            for(int i=0, cnt=listNatt.size(); i<cnt; i++){
                if( uuid.equals( listNatt.get(i) ) ){
                    listNatt.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * Closes every recorded NAT host on a new thread, then clears LivingFlag and finishes the
     * activity. This keeps the native close calls off the handler that runs teardown. Entries are
     * not removed here; the single-uuid overload only closes them.
     */
    private void CloseNattSocket(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < listNatt.size(); i++) {
                        LOG(TypeDefine.LL.W, "mNATT.close()... ");
                        CloseNattSocket(listNatt.get(i));
                    }
                    LiveViewMultiDev.LivingFlag = false;
                    finish();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }).start();
    }
    /**
     * The native result is only logged.
     */
    private void CloseNattSocket(String uuid){
        int r = NATTJNILib.getInstance(parent).closeNATSocketForHostName(uuid);
        LOG(TypeDefine.LL.W, "mNATT.close() [" + uuid + "] r=" + r);
    }
    /**
     * Does nothing when the software decoder was never created. Failures are logged, not thrown.
     */
    private void deinitDecoder(final int ch){
        if(mDecoder == null) {
            return;
        }
        try {
            int r = mDecoder.decoderDeinit(ch);
            LOG(TypeDefine.LL.I, "Live mDecoderLib.decoderDeinit(" + ch + ") -> " + r);
        } catch (Exception e) {
            PelmetraLib.ELog(parent, "deinitDecoder(" + ch + ")", e);
        }
    }
    /**
     * Releases the MediaCodec decoder of every slot first. For each slot it then ends any running
     * live recording, and only then deinitialises the software decoder channel. It is skipped
     * entirely if the software decoder was never created.
     */
    private void deinitDecoderAll(){
        if(mDecoder == null) {
            return;
        }
        try {
            if( parent.HW_DECODE && mHwDecoder != null ){
                for(int i=0;i<ChildNo;i++){
                    int r = mHwDecoder.decoderDeinit(i);
                    LOG(TypeDefine.LL.I, "Live deinitDecoderAll() mHwDecoder.decoderDeinit(" + i + ") -> " + r);
                }
            }
            for(int i=0;i<ChildNo;i++){
                // close a running live record before releasing its decoder
                if( parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[i] == 1 || parent.LiveRec[i] == 2) ){
                    // State 3 routes SetLiveRecord into its ConverterEnd branch. That branch
                    // closes the file, resets the state to 0 and refreshes the record button.
                    parent.LiveRec[i] = 3;
                    SetLiveRecord(i, true);
                    parent.CloseLiveRecordHandler(i);
                }
                int r = mDecoder.decoderDeinit(i);
                LOG(TypeDefine.LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit(" + i + ") -> " + r);
            }
        }catch (RuntimeException e) {
            PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
        }catch (Exception e) {
            PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
        }
    }
    /**
     * Returns 0 when it skips. Slots 12 and up, and stream formats other than 1 or 4, are marked
     * HwDecodeSlotEn = 2 (software) without touching MediaCodec. Format 1 maps to decode mode 1
     * and format 4 to mode 2. The caller treats a result of 1 as success.
     */
    private int initHwDecoder(int ch, SurfaceView sv){
        int r = 0;
        try {
            int decodeMode = 2;
            if( ch >= 12){
                parent.HwDecodeSlotEn[ch] = 2;
                return r;
            }
            if( mLiveLib.streamFormat == 1){
                decodeMode = 1;
            }else if( mLiveLib.streamFormat == 4){
                decodeMode = 2;
            }else{
                parent.HwDecodeSlotEn[ch] = 2;
                return r;
            }
            r = mHwDecoder.decoderInit(ch, sv.getHolder().getSurface(), decodeMode);
        }catch(Exception e){
            PelmetraLib.ELog(parent, "initHwDecoder()", e);
            e.printStackTrace();
        }
        return r;
    }
    private void finish(){
        parent.GoFinish();
    }
    /**
     * Creates the shared decoder singletons on first use. It then maps the live stream format to a
     * decoder type: 1→2, 2→1, 3→3, 4→4; an unknown format keeps the previous type. Returns
     * decoderInit's result, with 1 meaning OK, or 0 if an exception was caught.
     */
    private int initDecoder(final int ch){
        int r = 0;
        try {
            LiveOO o = oo[ch];
            if(mDecoder == null){
                mDecoder = DecoderJNILib.getInstance(parent);
            }
            if( parent.HW_DECODE && mHwDecoder == null){
                mHwDecoder = DecoderMediaCodec.getInstance(parent, ChildNo);
            }
            // Cleared first so that only stream format 1 re-enables live recording for the slot.
            o.IsCanLiveRecord[ch] = false;
            switch(mLiveLib.streamFormat){
                case 1:
                    mDecoder.nDecoderType = 2;
                    o.IsCanLiveRecord[ch] = true;
                    break;
                case 2:
                    mDecoder.nDecoderType = 1;
                    break;
                case 3:
                    mDecoder.nDecoderType = 3;
                    break;
                case 4:
                    mDecoder.nDecoderType = 4;
                    break;
                default:
                    break;
            }

            // The recording stream types are reset to H.264 video and PCM16 audio on every init.
            if( parent.LIVE_RECORD_SUPPORT ) {
                RecVideoStreamType = DecoderJNILib.AVC_STREAM_TYPE_H264_VIDEO;
                RecAudioStreamType = DecoderJNILib.AVC_STREAM_TYPE_PCM16_AUDIO_2;
            }

            LOG(TypeDefine.LL.V, "000 initDecoder("+ch+") mDecoder.nDecoderType = " + mDecoder.nDecoderType);
            // The decoder's own bitstreamBuf is passed in. After each software decode it holds the
            // ARGB pixels that VideoStreamImage copies into bitmapNVR.
            r = mDecoder.decoderInit(ch, mDecoder.bitstreamBuf);
            if( r == 1){
                LOG(TypeDefine.LL.V, "sin mDecoderLib.DecoderInit(" + ch + ") OK!!!");
            }else{
                LOG(TypeDefine.LL.E, "sin mDecoderLib.DecoderInit(" + ch + ") -> " + r);
            }
        }catch (RuntimeException e) {
            PelmetraLib.ELog(parent, "initDecoder()", e);
        }catch (Exception e) {
            PelmetraLib.ELog(parent, "initDecoder()", e);
        }
        return r;
    }

    /**
     * Builds the callback through which LiveViewMultiDev_LiveTask reads and changes this object's
     * and the parent's state by numeric id. It then builds the quick PTZ helper with its own
     * callback.
     */
    private void CreateLiveTask(){
        LiveViewMultiDev_LiveTask.TaskCallback taskCB = new LiveViewMultiDev_LiveTask.TaskCallback() {
            @Override
            public LiveOO getLiveOO(int ch) { return oo[ch]; }

            @Override
            public void _setTask(final int ch, LiveOO o, int taskId) {
                switch(taskId){
                    case 0:
                        oo[ch] = o;
                        gotTaskLoginInfo(ch, false);
                        return;
                    case 1:
                        oo[ch] = o;
                        gotNattConnect(ch, false);
                        return;
                    case 2:
                        gotNattConnect(ch, true);
                        return;
                    case 3:
                        oo[ch] = o;
                        gotNvrCapability(ch);
                        return;
                    case 5:
                        gotTaskLoginInfo(ch, true);
                        return;
                    case 6:
                        oo[ch] = o;
                        gotDvrCapability(ch);
                        return;
                    default:
                        return;
                }
            }
            @Override
            public int getParent(int id) {
                switch(id){
                    case 101: return parent.HotPointX;
                    case 102: return parent.HotPointY;
                    case 103: return parent.PanelWidth;
                    case 104: return parent.PanelHeight;
                    case 4:
                        return mLiveLib.profileIndex;
                    default:
                        return 0;
                }
            }
            @Override
            public void setParent(int id, String msg) {
                switch(id){
                    case 201:
                        parent.updateShutterLevelProgress(msg);
                        break;
                    case 202:
                        parent.updateIRIntensityBtn();
                        break;
                    case 203:
                        parent.updateLEDLevelProgress(msg);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean getFlag(int id) {
                switch(id){
                    case 1:
                        return parent.ePTZ_On;
                    case 2:
                        return (mLiveLib.width >= 640 && mLiveLib.height >= 480)? true:false;
                    case 3:
                        parent.showDPTZ_Btns();
                        return false;
                    default:
                        return false;
                }
            }

            @Override
            public int getChannelNo() { return parent.getChannelNo(M_SINGLE_CH - 1); }

            @Override
            public int getChannelNo(int ch) { return parent.getChannelNo(ch); }
        };
        mLiveTask = new LiveViewMultiDev_LiveTask(parent, taskCB);

        LiveTouchQuickPTZ.QPtzCallback ptzCallback = new LiveTouchQuickPTZ.QPtzCallback() {
            @Override
            public void _ShowPtzMoveIcon(int keyCode) { parent._ShowPtzMoveIcon(keyCode, true); }

            @Override
            public void _SetQuickPtzZoomMaxAnim(int x, int y) {
                parent.HotPointX = x;
                parent.HotPointY = y;
                parent.mUILib.showPtzZoomMaxAnim(true);
                SetPtzButton(9998, 1);
                parent.SetPtzZoomMax();
            }

            @Override
            public void _SetQuickPtzZoomOutMore() {
                SetPtzButton(9999, PelmetraLib.PTZ_ZOOM_OUT_MORE);
                parent.mUILib.showZoomInMore(false);
            }

            @Override
            public void _SetQuickPtzZoomInMore() {
                SetPtzButton(9999, PelmetraLib.PTZ_ZOOM_IN_MORE);
                parent.mUILib.showZoomInMore(true);
            }

            @Override
            public void _SetQuickPtzTouchDownAnim(int x, int y) {
                parent.mUILib.showQuickPtzTouchDownAnim(x, y);
            }

            @Override
            public void _HidePtzIconAll() { parent._HidePtzIconAll(); }
        };
        // Bound to the first device; setDVRCH rebinds it when a single view is selected.
        myQuickPTZ = new LiveTouchQuickPTZ(oo[0], ptzCallback);
    }

    private void gotDvrCapability(int ch) {
        parent.checkPtzControlBtns();
    }

    /**
     * Creates the native library with one channel per child and the callback set below, then
     * configures cache and layout. Each slot then gets a connection path: cloud and QR-code
     * devices go through NAT traversal, combo slots not yet claimed go through GetComboConnect,
     * and the rest log in directly. The combo table is handed over after the loop because
     * GetComboConnect fills it during the loop.
     */
    private void initLiveLib(){
        LiveViewMultiDev.LivingFlag = true;
        LiveJNILib.Callback CB = new LiveJNILib.Callback() {
            @Override
            public void _ShowErrorCBLog(final int ch, final int iMsg, final int iResponseCode) {
                LOG(TypeDefine.LL.V, "_ShowErrorCBLog()..." + "channel=" + ch + ", iMsg=" + iMsg + ", iRes=" + iResponseCode);
                if( LogoutFlag ) {
                    if (iMsg != -6 && iMsg != -7) {
                        LOG(TypeDefine.LL.E, "_ShowErrorCBLog(" + ch + ") but LOGOUT already!");
                    } else {
                        mMsg = iMsg;
                    }
                    return;
                }
                final int ich = ch-1;
                int msg = iMsg;

                // a relogin as the very first message is treated as a connect failure
                if( !CARE_FIRST_MESSAGE ){
                    if( msg == -2){
                        msg = -1;
                    }
                }
                // This flag is per instance, not per channel, so only the first callback from any
                // device gets the -2→-1 remap.
                CARE_FIRST_MESSAGE = true;

                // Outside logout a -7 leaves mMsg unchanged; during logout the early branch above
                // stores it instead.
                if( msg != -7) {
                    mMsg = msg;
                }
                // A login OK or failure counts as an answer for the slot. For a combo login it
                // also counts for every slot that login serves.
                if( msg == 0
                        || msg == -1 ){
                    HasLoginResponse[ich] = true;
                    if( bIsCombo[ich] ){
                        for(int i=0;i<16;i++){
                            if( iComboCh[ich][i] > 0){
                                HasLoginResponse[i] = true;
                            }
                        }
                    }
                }

                LOG(TypeDefine.LL.V, "showErrorCBLog " + msg);
                parent.mResponseCode = iResponseCode;
                if (msg == 0) {
                    LOG("AVC_CALLBACK_LOGIN_OK "+msg);
                } else if (msg == -1) {
                    setParentMessage(-1, ich);
                } else if (msg == -2) {
                    //try TCP Re-login.
                    if( !GotAutoLogin) {
                        TryTcpLogin = true;
                    }
                    LOG(TypeDefine.LL.I, "showErrorCBLog AVC_CALLBACK_RELOGIN (-2)");
                    setParentMessage(-2, ich);
                } else if (msg == -3) {
                    setParentMessage(-3, ich);
                } else if (msg == -4) {
                    setParentMessage(-4, ich);
                } else if (msg == -7) {
                    setParentMessage(-7, ich);
                } else if (msg == -8) {
                } else if (msg == -9) {
                    GotAutoLogin = true;
                    LOG(TypeDefine.LL.I, "showErrorCBLog "+msg);
                } else {
                    LOG(TypeDefine.LL.V, "LLL GetErrorCB iMsg = " + msg + ", iResponseCode = " + iResponseCode);
                }
            }

            @Override
            public void _AlertOverBufferSize(final int ch) {
                LOG(TypeDefine.LL.W, "_AlertOverBufferSize()..." + "devId=" + ch);
                if (!AlertOverBufferSize) {
                    if( M_SINGLE_CH > 0){
                        handlerAlertOverBufferSize.sendEmptyMessage(ch);
                    }
                    AlertOverBufferSize = true;
                }
            }

            @Override
            public void _VideoStreamImage(int ch) {
                VideoStreamImage(ch);
            }

            @Override
            public void _AudioStream(int ch) {
                LOG(TypeDefine.LL.D, "_AudioStream() devId=" + ch);
                AudioStream(ch);
            }

            @Override
            public void _ResizeImage(int ch, int bmpQuality) {
                LOG(TypeDefine.LL.I, "_ResizeImage devId=" + ch);
                __ResizeImage(ch);
            }
        };
        // The cache preference is parsed as an int, so a non-numeric value throws here.
        mLiveLib = new LiveJNILib(ChildNo, CB);
        mLiveLib.InitBuffer("");
        mLiveLib.SetCache(Integer.parseInt(PelmetraLib.pref_stream_cache));
        mLiveLib.SetMultiDevSingleCh(M_SINGLE_CH);
        mLiveLib.SetMultiDevCutBase(M_CUT_BASE);
        mLiveLib.SetMultiDevCutPanel(M_CUT_PANEL);
        mLiveLib.SetMultiDevIsCombo(bIsCombo);

        // The same loop re-runs the connect logic that gotNattConnect and GetComboConnect use
        // later for each slot.
        for(int i=0;i<ChildNo;i++) {
            LOG(TypeDefine.LL.I, "000 oo[" + i + "].IsCloud=" + oo[i].IsCloud + ", .IsQRCode=" + oo[i].IsQRCode + ", mo=" + multiDevItems.MDO[i].chNo);
            if (oo[i].IsCloud || oo[i].IsQRCode) {
                LiveNattConnect(i);
            }else if (bIsCombo[i]) {
                if (!ConnFlag[i]) {
                    GetComboConnect(i);
                }
            } else {
                ConnFlag[i] = true;
                LiveRTSPConnect(i);
            }
        }
        mLiveLib.SetMultiDevComboCh(iComboCh);
    }

    /**
     * Maps a 1-based slot number to the 1-based library channel that carries it. For a combo slot
     * that is the first slot with the same uuid; otherwise it is the slot itself. Example: slots 0
     * and 2 share a uuid and slot 2 is a combo, so getRealLiveCh(3) returns 1. The caller must
     * pass 1..ChildNo.
     */
    private int getRealLiveCh(){
        return getRealLiveCh(M_SINGLE_CH);
    }
    private int getRealLiveCh(int ch){
        int ii=0;
        ch--;
        if( bIsCombo[ch]){
            // The search stops at ch itself at the latest, so a combo slot always yields a channel
            // of at least 1.
            for(int i=0;i<ChildNo;i++){ if( oo[ch].uuid.equals(oo[i].uuid)){ ii=i+1; break; }}
        }else{
            ii=ch+1;
        }
        return ii;
    }

    /**
     * Marks every slot sharing ch's uuid, ch included, as connected and records their channel
     * numbers in row ch. A single login for ch then serves all of them.
     */
    private void GetComboConnect(int ch){
        for(int i=0;i<ChildNo;i++){
            if( oo[ch].uuid.equals(oo[i].uuid)){
                ConnFlag[i] = true;
                iComboCh[ch][i] = multiDevItems.MDO[i].chNo;
            }
        }
        LiveRTSPConnect(ch);
    }

    /* Natt Part */
    private long nattCurrentRemainingTime[] = new long[16]; //recieve iRemainingTime on natt.

    private long nattCurrentRemainingQuota[] = new long[16]; //recieve iRemainingQuota on natt

    private long nattMyRemainingQuota[] = new long[16]; //recieve iRemainingQuota on my quota.

    private long SysCurrentTime[] = new long[16];

    /**
     * uuids with an open NAT socket. The list is synchronized because the polling thread removes
     * entries while logout reads them.
     */
    private List<String> listNatt = Collections.synchronizedList(new ArrayList<String>());

    /**
     * 1-based channels whose login returned 1. Logout sends Logout only for these and only waits
     * for the status handshake when the list is non-empty.
     */
    private List<Integer> listRTSP = new ArrayList<>();
    /**
     * NATT_LOCK allows one NAT connect in flight; LiveNattConnect sets it and gotNattConnect
     * clears it. RELOGIN_NATT_LOCK covers the 250 ms gap inside NattReConnect.
     */
    private boolean NATT_LOCK = false;
    private boolean RELOGIN_NATT_LOCK = false;

    public boolean[] showQuotaRunOutFlag = new boolean[16];
    public boolean[] showUsingBuddyQuotaFlag = new boolean[16];
    /**
     * Starts the polling thread once, on the first successful NAT connect; onDestroy clears it to
     * end the loop.
     */
    private boolean NattPollingFlag = false;

    /**
     * Returns silently while another NAT connect is in flight. gotNattConnect later calls this
     * again for every slot still unconnected, so skipped slots are picked up then.
     */
    private void LiveNattConnect(int ch){
        if(NATT_LOCK || LogoutFlag){
            return;
        }
        LOG(TypeDefine.LL.V, "["+oo[ch].Title+"]["+ch+"] LiveNattConnect() ~");
        NATT_LOCK = true;
        mLiveTask.GetTryNattLoginTask(ch);
    }

    /**
     * Marks the slot answered so canGoBack lets the user leave, and hides its loading view.
     */
    private void LiveNattConnectFail(int ch){
        LOG(TypeDefine.LL.V, "LiveNattConnectFail(" + ch + ")");
        parent.setHideImageViewLoading(ch);
        HasLoginResponse[ch] = true;
    }

    /**
     * Handles only the first cloud slot whose uuid matches, then returns. msgId 0 stores time and
     * quota values; 1 shows a time-up toast; 2 zeroes the shown quota and toasts once per slot; 3
     * toasts buddy-quota use once per slot.
     */
    public void setNattTransferInfo(String uuid, long iRemainingTime, long iRemainingQuota, long iMyRemainingQuota, int msgId){
        for(int ch=0;ch<ChildNo;ch++){
            if( oo[ch] != null && oo[ch].IsCloud && oo[ch].co.uuid.equals(uuid)) {
                LOG("MSG_NATT_EVENT nattEvent="+msgId);
                if( msgId == 0){
                    // SysCurrentTime is refreshed only when the remaining time actually changes,
                    // not on every report.
                    if( nattCurrentRemainingTime[ch] != iRemainingTime ){
                        SysCurrentTime[ch] = System.currentTimeMillis();
                        nattCurrentRemainingTime[ch] = iRemainingTime;
                    }
                    nattCurrentRemainingQuota[ch] = iRemainingQuota;
                    nattMyRemainingQuota[ch] = iMyRemainingQuota;
                }else if( msgId == 1){
                    PelmetraLib.showToastHandler(parent, 0, R.string.timesup, oo[ch]);
                }else if( msgId == 2 && !showQuotaRunOutFlag[ch]){
                    showQuotaRunOutFlag[ch] = true;
                    oo[ch].CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
                    PelmetraLib.showToastHandler(parent, 0, R.string.quotaOut, oo[ch]);
                }else if( msgId == 3 && !showUsingBuddyQuotaFlag[ch]){
                    showUsingBuddyQuotaFlag[ch] = true;
                    PelmetraLib.showToastHandler(parent, 0, R.string.usingBuddyQ, oo[ch]);
                }
                return;
            }
        }
    }

    /**
     * For buddy cloud devices the per-connect time string is parsed as an int (a non-numeric value
     * throws). 0 means unlimited time.
     */
    public void initNattParams(LiveOO o){
        if(o.IsCloud) {
            if(o.co.IsBuddy) {
                o.BuddyRemainingTime = Integer.parseInt(o.co.connct_time_each);
                o.BuddyInfinityTime = o.BuddyRemainingTime == 0 ? true : false;
            }
            LOG("BuddyInfinityTime = "+o.BuddyInfinityTime+", BuddyRemainingTime = "+o.BuddyRemainingTime);
        }
    }
    /**
     * Once per second, walks every polled slot. It counts down the app lifetime, reacts to server
     * events, and updates the quota or buddy time shown to the user. A break leaves the channel
     * loop for that tick, so later slots wait until the next second. The loop ends when polling is
     * turned off or logout starts.
     */
    private void NattPolling() {
        Thread nattPollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    LOG("Start polling...");
                    // Counts seconds since the server's remaining time last changed, and that
                    // count is subtracted from it. Example: the server reports 600 and three ticks
                    // pass without change, so 597 is shown.
                    int[] i = new int[ChildNo];
                    while(NattPollingFlag && !LogoutFlag){
                        for(int ch=0; ch<ChildNo; ch++){
                            if(nattOO[ch]!=null){
                                LiveOO o = nattOO[ch];
                                //Follow App Limit
                                if(o.LifeTime>0){
                                    // Seeded from LifeTime on the first tick it is still 0.
                                    if(o.LifeTimeSeconds == 0) {
                                        o.LifeTimeSeconds = (o.LifeTime==0)?86400:o.LifeTime;
                                    }
                                    // When only one second is left the parent gets code 1015, the
                                    // NAT socket closes and the slot leaves polling.
                                    if(o.LifeTimeSeconds <= 1) {
                                        setParentMessage(1015, ch);
                                        disConnNatt(o.uuid);
                                        nattOO[ch] = null;
                                        break;
                                    }else{
                                        o.LifeTimeSeconds--;
                                    }
                                }
                                //Follow Server
                                if(o.NATT_EN){
                                    // Any nonzero global NAT event sends code 0x3f5 (1013) for
                                    // this slot on every tick until the event is cleared.
                                    if( LiveViewMultiDev.nattEvent != 0){
                                        setParentMessage(0x3f5, ch);
                                        break;
                                    }

                                    // Connect type 50 uses the globally reported server time
                                    // instead of the buddy countdown.
                                    if( o.NATT_CONNECT_OK_TYPE == 50){
                                        //Quota
                                        if( o.tmpNattCurrentRemainingTime != LiveViewMultiDev.nattCurrentRemainingTime) {
                                            o.tmpNattCurrentRemainingTime = LiveViewMultiDev.nattCurrentRemainingTime;
                                            i[ch] = 0;
                                        }else {
                                            i[ch]++;
                                        }
                                        o.CloudRemainTime = PelmetraLib.GetTimeStr(o.tmpNattCurrentRemainingTime-i[ch]);

                                    }else if(o.co.IsBuddy && !o.BuddyInfinityTime){
                                        LOG(TypeDefine.LL.I, "BuddyRemainingTime = "+o.BuddyRemainingTime);
                                        if(o.BuddyRemainingTime < 1) {
                                            LOG(TypeDefine.LL.W, "Time's up!!!!");
                                            setParentMessage(1015, ch);
                                            disConnNatt(o.uuid);
                                            nattOO[ch] = null;
                                            break;
                                        }else{
                                            // Post-decrement: the current value is shown, then
                                            // reduced. Once it drops below 1, the next tick ends
                                            // the connection.
                                            o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
                                        }
                                    }

                                }else {
                                    // Buddy devices whose NAT flag is off get the same countdown.
                                    if ( (o.IsCloud && o.co.IsBuddy && !o.BuddyInfinityTime) ) {
                                        if (o.BuddyRemainingTime < 1) {
                                            LOG(TypeDefine.LL.W, "Time's up!!!!");
                                            setParentMessage(1015, ch);
                                            disConnNatt(o.uuid);
                                            nattOO[ch] = null;
                                            break;
                                        } else {
                                            o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
                                        }
                                    }
                                }
                            }
                        }
                        Thread.sleep(1000);
                    }
                }catch(Exception e){
                    LOG(TypeDefine.LL.E, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        nattPollThread.start();
    }

    /**
     * Performs the blocking native Login for one slot on a background thread, using library
     * channel 1+ch. onPostExecute records the outcome.
     */
    private class LiveLoginTask extends AsyncTask<Integer, Integer, Integer> {
        int ch=0;
        @Override
        protected Integer doInBackground(Integer...param) {
            ch = param[0];
            LiveOO o = oo[ch];
            Log.d("KKK", "LiveLoginTask("+ch+") ["+o.Title+"] o.isNVR=" + o.IsNVR);
            int ServerId = PelmetraLib.getRtspServerId(o);
            // Shadows the outer flag as the numeric login argument: 2 when TCP relogin was
            // requested, else 0.
            int TryTcpLogin = LiveViewMultiDev_Live.this.TryTcpLogin?2:0;
            int FrameRateControlValue = 0;
            if( o.IsSupportFrameRateControl) {
                // Stays 0 when frame-rate control is unsupported; otherwise a stored value of 1
                // sends 2 and anything else sends 1.
                FrameRateControlValue = (o.FrameRateControlValue == 1)?2:1;
            }
            // Format is "<user>&<frame-rate value>". For example, a QR-code device with value 2
            // gives "guest&2", and a direct device with no support gives "&0".
            String bufUsername = ((o.IsCloud) ? PelmetraLib.pref_cloud_username : (o.IsQRCode) ? "guest" : "") + "&" + FrameRateControlValue;

            // The cache preference is multiplied by 1024; for example, "2" becomes 2048.
            int CacheSecond = Integer.parseInt(PelmetraLib.pref_stream_cache_size) * 1024;
            // 0xFF is kept for devices that are neither independent nor IP cams. Independent
            // devices map channel counts 4, 6, 8, 9, 12 and 16 to modes 1 to 6. Super DVRs use 7,
            // and other counts use 6 above six channels, else 0.
            int ChMode = 0xFF;

            if( o.IsIndep ){
                if (o.VideoChNum == 4) {
                    ChMode = 1;
                } else if (o.VideoChNum == 6) {
                    ChMode = 2;
                } else if (o.VideoChNum == 8) {
                    ChMode = 3;
                } else if (o.VideoChNum == 9) {
                    ChMode = 4;
                } else if (o.VideoChNum == 12) {
                    ChMode = 5;
                } else if (o.VideoChNum == 16) {
                    ChMode = 6;
                } else if (o.IsSuperDvr) {
                    ChMode = 7;
                } else {
                    ChMode = (o.VideoChNum > 6) ? 6 : 0;
                }
            }else if( o.IsIPCam){
                ChMode = 0;
            }
            String ParaMode = "";
            // A combo login sends all served channel numbers separated by spaces, for example "1 3
            // 4". A single non-IP-cam sends its remembered channel when positive; otherwise the
            // string stays empty.
            if( bIsCombo[ch]){
                for(int i=0;i<ChildNo;i++){
                    if(iComboCh[ch][i]>0){
                        ParaMode += (ParaMode.equals(""))?"":" ";
                        ParaMode += iComboCh[ch][i];
                    }
                }
            }else if( !o.IsIPCam ){
                int lastChPref = parent.getChannelNo(ch);
                if( lastChPref > 0){
                    ParaMode += lastChPref;
                }
            }

            LOG("mLiveLib.Login() ["+url[ch]+"]");
            // Cleared just before the call, so canGoBack keeps the user waiting while the login
            // runs.
            HasLoginResponse[ch] = false;
            int mResponseCode = mLiveLib.Login(1+ch, o.Username, o.Password, url[ch], ParaMode, ChMode, ServerId, TryTcpLogin, bufUsername, CacheSecond);
            LOG("["+o.Title+"]["+ch+"] mLiveLib.Login() ParaMode="+ParaMode+", ChMode="+ChMode+", ServerId="+ServerId);
            return mResponseCode;
        }
        @Override
        protected void onPostExecute(Integer result) {
            HasLoginResponse[ch] = true;

            if( result == 1 ){
                parent.bConnOK[ch] = true;
                if( bIsCombo[ch]) {
                    for (int i = 0; i < ChildNo; i++) {
                        if (iComboCh[ch][i] > 0) {
                            parent.bConnOK[i] = true;
                            HasLoginResponse[i] = true;
                        }
                    }
                }

                listRTSP.add(ch+1);
            }else{
                LiveRTSPConnectFail(ch);
            }
        }
    }

    /**
     * Starts a plain thread. If any channel is logged in, it waits for the first status code, then
     * posts the logout (what 1). It then polls up to 20 times at 20 ms for -6 or -7 and adds 200
     * ms unless -7 came. Finally it posts teardown (what 2). With no logged-in channel it posts
     * teardown at once.
     */
    private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listRTSP != null && listRTSP.size() > 0) {
                            // No timeout here: the wait lasts until some status code has replaced
                            // 0xFF.
                            while (mMsg == 0xFF) {
                                Thread.sleep(10);
                            }
                            LiveLogoutHandler.sendEmptyMessage(1);
                            int iwcnt = 20;
                            while (mMsg != -6 && mMsg != -7) {
                                Thread.sleep(20);
                                iwcnt--;
                                if (iwcnt <= 0) {
                                    break;
                                }
                            }
                            if (mMsg != -7) {
                                Thread.sleep(200);
                            }
                        }
                        LiveLogoutHandler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
            mThread.start();
            return null;
        }
    }

    Handler updateMyLiveViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( M_SINGLE_CH > 0) {
                parent.updateMyLiveView();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * TurnOffMic goes through this handler, so setMicrophone(false) runs on the handler's thread.
     */
    private Handler handlerTurnOffMic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setMicrophone(false);
        }
    };

    /**
     * Plays the next queued chunk and frees the slot played before it. Example with three slots:
     * after 0 and 1 are filled, the first message plays 0 and leaves get at 1. The next message
     * nulls slot 0 and plays slot 1.
     */
    private Handler handlerLiveAudio = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( PlayAudioFlag && AudioData[audio_get_index] != null){
                LOG(TypeDefine.LL.V, "mLiveAudio.playAudio => "+audio_get_index+" "+mLiveLib.audioLen);
                if( audio_old_index != -1 ) {
                    AudioData[audio_old_index] = null;
                }
                audio_old_index = audio_get_index;
                audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
                mLiveAudio.playAudio(AudioData[audio_old_index], AudioData[audio_old_index].length);
            }
        }
    };

    /**
     * what 1 logs out every channel in listRTSP. Any other value tears down decoders, the native
     * library, audio, microphone and bitmaps. It then either closes NAT sockets on a thread that
     * finishes afterwards, or finishes directly when no socket was opened.
     */
    Handler LiveLogoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what != 1 ){
                LOG(TypeDefine.LL.W, "K222 => onDestroy() mMsg="+mMsg);
                deinitDecoderAll();
                PlayAudioFlag = false;
                LOG("mLiveLib.Exit() ["+url+"] mMsg="+mMsg);
                mLiveLib.Exit();
                LOG("mLiveLib.Exit() OK");
                intBuffer = null;
                AudioByteBuf = null;
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }
                if(liveMicrophone != null) {
                    liveMicrophone.stopMicRecord();
                    liveMicrophone = null;
                }

                for(int i=0;i<ChildNo;i++){
                    if( bitmapNVR[i] != null ) {
                        LOG(TypeDefine.LL.V, "bitmapNVR["+i+"].recycle();");
                        bitmapNVR[i].recycle();
                    }
                }
                bitmapNVR = null;

                if( listNatt != null && listNatt.size()>0) {
                    CloseNattSocket();
                }else {
                    LiveViewMultiDev.LivingFlag = false;
                    finish();
                }

                // Only asks the VM for a collection after the bitmaps and buffers are released.
                System.gc();
            } else{
                for (int i = 0; i < listRTSP.size(); i++) {
                    int iCh = listRTSP.get(i);
                    LOG(TypeDefine.LL.I, "mLiveLib.Logout("+iCh+") ["+url[iCh-1]+"] mMsg="+mMsg);
                    mLiveLib.Logout(iCh, ManualFreeFlag);
                    LOG(TypeDefine.LL.E, "mLiveLib.Logout(" + iCh + ") ["+url[iCh-1]+"] OK");
                    LOG(TypeDefine.LL.W, "K111 => onDestroy() mMsg=" + mMsg);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * msg.what is the channel index of the overflowing device. For independent devices, the
     * previous resolution is restored.
     */
    private Handler handlerAlertOverBufferSize = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.msg_alert_overBufferSize);
            LiveOO o = oo[msg.what];
            if( o.IsIndep) {
                o.HighResolution = o.PrevHighResolution;
                parent.setBackStreamTypePrev(o.HighResolution);
            }
        }
    };

    /**
     * Passed unchanged to each native Logout.
     */
    public int ManualFreeFlag = 0;
    /**
     * Size and format last used to build bitmapNVR. Setting them to 0 makes the next frame rebuild
     * the bitmap.
     */
    public int[] LibBmpWidth = new int[16];
    public int[] LibBmpHeight = new int[16];
    public int[] LibBmpFormat = new int[16];

    //////////////////////////////////////////////////////////////////////////
    public int[] infoQuality = new int[16];
    public int[] infoOnlineUser = new int[16];
    public String[] infoServerTime = new String[16];
    //////////////////////////////////////////////////////////////////////////
    private boolean AlertOverBufferSize = false;

    /**
     * CARE_FIRST_MESSAGE becomes true after the first status callback. GotAutoLogin becomes true
     * once code -9 arrives and stops further TCP relogin requests.
     */
    private boolean CARE_FIRST_MESSAGE = false;
    private boolean GotAutoLogin = false;
    private boolean TryTcpLogin = false;

    /**
     * Stream resolution saved when NVR ePTZ turns on, and sent back when it turns off. It is
     * "QVGA" until first saved.
     */
    private String NvrOrgResolution = "QVGA";
    /**
     * Counts frames that reached the end of VideoStreamImage.
     */
    public int cnt = 0;
    public int tmpCnt = 0;
    public String IPCamInfo = "";

    /**
     * While true for a slot, frames are dropped until an I-frame arrives.
     */
    private boolean[] WaitForIFrame = new boolean[16];

    /**
     * Multi-view snapshots still pending. eessStr collects the numbers saved so far for the final
     * report.
     */
    private int eessNVR = 0;
    public String eessStr = "";
    private boolean[] snapshot_nvr_flag = new boolean[16];

    private LiveViewMultiDev_LiveTask mLiveTask;

    /**
     * The context must be the LiveViewMultiDev activity, since it is cast. Device objects and
     * combo tables are shared by reference with it. The per-slot flag arrays are sized to its
     * child count.
     */
    public LiveViewMultiDev_Live(Context context) {
        LOG("LiveViewMultiDev_Live create()");
        this.parent = (LiveViewMultiDev)context;
        multiDevItems = parent.mo;
        ChildNo = parent.ChildNo;
        oo = parent.oo;
        nattOO = new LiveOO[ChildNo];
        ConnFlag = new boolean[ChildNo];
        HasLoginResponse = new boolean[ChildNo];
        bIsCombo = parent.bIsCombo;
        iComboCh = parent.iComboCh;

        NATTJNILib.getInstance(parent).setLiveMode(3);

        // A single child always starts in single view on slot 1; several children start in multi
        // view.
        M_SINGLE_CH = ChildNo>1?0:1;
        M_CUT_BASE = parent.M_CUT_BASE;
        M_CUT_PANEL = parent.M_CUT_PANEL;

        LOG(TypeDefine.LL.V, "LiveViewMultiDev_Live() ChildNo="+ChildNo);

        DecFormat = new DecimalFormat("00000");
    }

    /**
     * Direct devices start a new login task at once. NAT devices wait in one-second steps while a
     * connect is in flight; otherwise they go straight to a reconnect.
     */
    public void LiveReLogin(int ch){
        if( LogoutFlag || oo == null || oo.length < ch || oo[ch] == null ){
            return;
        }
        if( !oo[ch].IsCloud && !oo[ch].IsQRCode ){
            PelmetraLib.executeAsyncTask(new LiveLoginTask(), new Integer[]{ch});
        }else if( NATT_LOCK ){
            NattReConnectWait(ch);
        }else{
            NattReConnect(ch);
        }
    }

    /**
     * Checks again every second until neither NAT lock is held, and stops if logout started or the
     * slot is gone.
     */
    private void NattReConnectWait(final int ch){
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if( LogoutFlag || oo == null || oo.length < ch || oo[ch] == null ){return;}
                if(NATT_LOCK || RELOGIN_NATT_LOCK){
                    NattReConnectWait(ch);
                }else{
                    NattReConnect(ch);
                }
            }
        }, 1000);
    }

    /**
     * Closes the socket and clears ConnFlag for every slot this login serves (for a combo, row ch
     * includes ch itself). gotNattConnect then restarts them. The new NAT connect starts after 250
     * ms, while RELOGIN_NATT_LOCK holds off waiting callers.
     */
    private void NattReConnect(final int ch){
        RELOGIN_NATT_LOCK = true;
        disConnNatt(oo[ch].uuid);
        if (bIsCombo[ch]) {
            for (int i = 0; i < ChildNo; i++) {
                if (iComboCh[ch][i] > 0) {
                    ConnFlag[i] = false;
                }
            }
        } else {
            ConnFlag[ch] = false;
        }
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                RELOGIN_NATT_LOCK = false;
                if( LogoutFlag || oo == null || oo.length < ch || oo[ch] == null ){return;}
                LiveNattConnect(ch);
            }
        }, 250);
    }

    private void LiveLogin(int ch){
        if( !LogoutFlag ){
            PelmetraLib.executeAsyncTask(new LiveLoginTask(), new Integer[]{ch});
        }
    }

    /**
     * The first call for a slot only requests cached login info. While the task is busy it retries
     * every 300 ms, and gotTaskLoginInfo calls back here once the info is present. Later calls
     * decide on audio, build the URL, create the shared audio player once and start the login
     * task.
     */
    private void LiveRTSPConnect(final int ch){
        if( LogoutFlag ){ return; }
        LiveOO o = oo[ch];
        if( !o.GotCacheInfo ){
            // the task takes one login at a time: a child that finds it busy tries again later
            if( mLiveTask.CGI_LOCK ){
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() { LiveRTSPConnect(ch); }
                }, 300);
                return;
            }
            mLiveTask.GetLoginInfoTask(ch);
            LOG(TypeDefine.LL.W, "[" + o.Title + "][" + ch + "] not found, so Get Cache Login Info ~");
            return;
        }
        LOG(TypeDefine.LL.I, "[" + o.Title + "][" + ch + "] LiveRTSPConnect() ~");
        // Audio is requested if any served slot has its 1-based audio flag on, or the device
        // supports muting, and the device reports at least one audio channel.
        boolean AudioFlag = false;
        if( bIsCombo[ch] ){
            for(int i=0;i<ChildNo;i++){
                LOG(TypeDefine.LL.V, "[" + o.Title + "][" + ch + "] iComboCh[" + ch + "][" + i + "]=" + iComboCh[ch][i] + ", o.AudioChNum=" + o.AudioChNum);
                if( iComboCh[ch][i] > 0 ){
                    LOG(TypeDefine.LL.D, "[" + o.Title + "][" + ch + "] AudioChEnable[" + (i+1) + "]=" + parent.AudioChEnable[i+1]);
                    if( (parent.AudioChEnable[i+1] || o.IsSupportAudioMute) && o.AudioChNum > 0 ){
                        LOG(TypeDefine.LL.I, "[" + o.Title + "][" + ch + "] GOT AUDIO!!!!");
                        AudioFlag = true;
                        break;
                    }
                }
            }
        }else{
            if( (parent.AudioChEnable[ch+1] || o.IsSupportAudioMute) && o.AudioChNum > 0 ){
                AudioFlag = true;
            }
            LOG(TypeDefine.LL.I, "[" + o.Title + "][" + ch + "] AudioFlag=" + AudioFlag + ", AudioChEnable[" + (ch+1) + "]=" + parent.AudioChEnable[ch+1] + ", o.IsSupportAudioMute=" + o.IsSupportAudioMute + ", o.AudioChNum=" + o.AudioChNum);
        }
        url[ch] = PelmetraLib.getRtspUrl(o, AudioFlag);
        LOG(TypeDefine.LL.V, "<<<<< Live[" + o.Title + "] url=" + url[ch] + " >>>>>");
        // One audio player serves all devices. If it fails to initialise, the whole screen is
        // closed.
        if( AudioFlag && mLiveAudio == null ){
            mLiveAudio = new LiveAudio();
            if( !mLiveAudio.init() ){
                PelmetraLib.showToast(parent, "Initial Audio failed!");
                finish();
                return;
            }
            PlayAudioFlag = true;
        }
        LiveLogin(ch);
    }

    //callback.
    private void gotTaskLoginInfo(final int ch, boolean isFail){
        if( isFail ) {
            LOG(TypeDefine.LL.W, "[" + oo[ch].Title + "][" + ch + "] LiveRTSPConnectFail()");
            LiveRTSPConnectFail(ch);
            return;
        }
        LiveOO o = oo[ch];
        if( !o.GotCacheInfo ) {
            o.GotCacheInfo = true;
            LOG(TypeDefine.LL.D, "[" + o.Title + "][" + ch + "] Got Cache Login Info!!! ~");
            LiveRTSPConnect(ch);
        }
        if( ChildNo == 1) {
            parent.checkPtzControlBtns();
            if( oo[0].IsNVR){
                mLiveTask.GetNvrCapability(M_SINGLE_CH-1);
            }
        }
    }

    //NATT
    private void gotNattConnect(int ch, boolean isFail){
        NATT_LOCK = false;

        if( LogoutFlag ){ return; }
        String uuid = oo[ch].uuid;
        boolean ifInitNattParams = true;
        for(int i=0; i<ChildNo; i++) {
            if( ConnFlag[i]) {  } else {
                if( uuid.equals(oo[i].uuid)) {
                    if( isFail){
                        ConnFlag[i] = true;
                        LOG(TypeDefine.LL.W, "["+oo[i].Title+"][" + i + "] LiveNattConnectFail()");
                        LiveNattConnectFail(i);
                        continue;
                    }

                    if (bIsCombo[i]) {
                        if (!ConnFlag[i]) {
                            LOG(TypeDefine.LL.D, "["+oo[i].Title+"][" + i + "] GetComboConnect()");
                            GetComboConnect(i);
                        }
                    } else {
                        ConnFlag[i] = true;
                        LOG(TypeDefine.LL.D, "["+oo[i].Title+"][" + i + "] LiveRTSPConnect()");
                        LiveRTSPConnect(i);
                    }
                    // Only the first matching slot is added to nattOO and polled.
                    if( ifInitNattParams ){
                        nattOO[i] = oo[i];
                        LOG(TypeDefine.LL.V, "["+oo[i].Title+"][" + i + "] initNattParams()");
                        initNattParams(oo[i]);
                        ifInitNattParams=false;
                    }
                    if(!NattPollingFlag) {
                        NattPollingFlag = true;
                        NattPolling();
                    }
                    LOG(TypeDefine.LL.I, "o.NATT_CONNECT_OK_TYPE="+oo[i].NATT_CONNECT_OK_TYPE);
                } else {
                    LiveNattConnect(i);
                }
            }
        }
        // Only successful connects are recorded, so logout closes only sockets that opened.
        if( !isFail) {
            listNatt.add(uuid);
        }
    }

    /**
     * Acts only if that slot is still the one shown alone; otherwise the result is just logged.
     */
    private void gotNvrCapability(final int ch){
        if( M_SINGLE_CH != 0 && ch == (M_SINGLE_CH-1) ){
            parent.setNvrPtzControlBtns(ch);
        }else{
            //MULTI_CH Case.
            LOG(TypeDefine.LL.W, "gotNvrCapability("+ch+") but now devId is " + (M_SINGLE_CH-1));
        }
    }

    /**
     * A failed combo login marks every served slot answered and hides its loading view; a single
     * login marks only its own slot.
     */
    private void LiveRTSPConnectFail(final int ch){
            if (bIsCombo[ch]) {
                LOG(TypeDefine.LL.V, "LiveRTSPConnectFail("+ch+") is combo");
                for (int i = 0; i < ChildNo; i++) {
                    LOG(TypeDefine.LL.D, "iComboCh["+ch+"]["+i+"] = "+iComboCh[ch][i]);
                    if (iComboCh[ch][i] > 0) {
                        LOG(TypeDefine.LL.I, "setHideImageViewLoading("+i+")");
                        parent.setHideImageViewLoading(i);
                        HasLoginResponse[i] = true;
                    }
                }
            } else {
                LOG(TypeDefine.LL.V, "LiveRTSPConnectFail("+ch+") is single");
                parent.setHideImageViewLoading(ch);
                HasLoginResponse[ch] = true;
            }
    }

    /**
     * Stops at the first slot still waiting and names it in a toast.
     */
    public boolean canGoBack(){
        for(int i=0;i<ChildNo;i++) {
            if(!HasLoginResponse[i]){
                PelmetraLib.showToast(parent, "wait for ["+oo[i].Title+"] login response...");
                return false;
            }
        }
        return true;
    }

    public void GetLoginInfo(int ch){
        LOG(TypeDefine.LL.V, "Live GetLoginInfo("+ch+") mLiveTask.GetLoginInfoTask("+ch+")");
        mLiveTask.GetLoginInfoTask(ch);
    }

    /**
     * what carries the code and arg1 the slot index. Codes sent include -1 to -7, 1000, 1002,
     * 1006, 1013, 1015, 1023, 1024, 2001 and 2002.
     */
    private void setParentMessage(int arg, int ch){
        Message m = new Message();
        m.what = arg;
        m.arg1 = ch;
        parent.myMessageHandler.sendMessage(m);
    }

    public boolean AudioMuteOn = false;					//	音频开关
    public boolean AudioMuteForce = false;
    private boolean PlayAudioFlag = false;

    /**
     * Multi view flags the first min(M_CUT_BASE, ChildNo) slots, and VideoStreamImage saves each
     * one's next frame. For example, a base of 6 with 4 children gives 4 snapshots. Single view
     * saves at once from the decoder buffer unless the video is lost, covered or still loading.
     */
    public void setSnapshotBmp(){
        try {
            if( mDecoder == null || mDecoder.bitstreamBuf == null ){
                return;
            }
            if( M_SINGLE_CH == 0 ){
                // multi view: every visible device saves its next decoded frame
                eessNVR = Math.min(M_CUT_BASE, ChildNo);
                for(int i=0;i<eessNVR;i++){
                    snapshot_nvr_flag[i] = true;
                }
                eessStr = "";
            }else{
                int ch = M_SINGLE_CH-1;
                if( !parent.bVLossNVR[ch] && !parent.bVCoverNVR[ch] && !parent.bSingleChProgress ){
                    String chName = oo[ch].IsDVR ? "-CH" + mLiveLib.subChannel : "";
                    // Example: title "Door", DVR sub-channel 2 and counter 7 give
                    // "Door-CH2-00007.jpg" in the media directory.
                    String jpg_path = PelmetraLib.getMediaFilesDirPath(parent) + "/" + oo[ch].Title + chName + "-" + DecFormat.format(parent.eessn) + ".jpg";
                    LOG(TypeDefine.LL.V, "setSnapshotBmp fileName=" + jpg_path);
                    // A positive result counts as saved. The counter is then stored as a string
                    // under SNAPSHOT_COUNT.
                    if( mDecoder.DecoderSaveJpg(0, jpg_path, mDecoder.bitstreamBuf) > 0 ){
                        PelmetraLib.showToast(parent, parent.getString(R.string.snapshot) + " #" + parent.eessn);
                        parent.eessn++;
                        parent.settings.edit().putString("SNAPSHOT_COUNT", "" + parent.eessn).commit();
                    }else{
                        PelmetraLib.showToast(parent, R.string.snapshotFailed, oo[ch]);
                    }
                }
            }
        }catch (RuntimeException e) {
            PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
        }catch (Exception e) {
            PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
        }
    }

    /**
     * Works on the single-view slot only. A stored value of 0 sends "ON" and anything else "OFF".
     * Exceptions are ignored.
     */
    public void SetFrameRateControl(){
        try {
            String param = "FrameRateCtrl="+((oo[M_SINGLE_CH-1].FrameRateControlValue == 0)?"ON":"OFF");
            mLiveLib.SetParameter(getRealLiveCh(), param);
        } catch (Exception e) {
        }
    }

    public void setEZumCGI(String param){
        int ch = M_SINGLE_CH-1;
        mLiveTask.SetEZumTask(ch, param);
    }

    public void SetPtzButton(int cmd, int value){
        final int ch = M_SINGLE_CH-1;
        mLiveTask.SetPtzButtonTask(ch, cmd, value);
    }

    public void SetAlarmOutControl(){ }

    /**
     * Resets all 16 slots, not just ChildNo.
     */
    public void WaitForIFrame(){
        try {
            for(int i = 0; i< WaitForIFrame.length; i++) {
                WaitForIFrame[i] = true;
            }
        }catch(Exception e){
            LOG(TypeDefine.LL.E, "mLive WaitForIFrame() E="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Zeroing forces VideoStreamImage to rebuild the shown slot's bitmap on the next frame. It
     * does nothing in multi view.
     */
    public void resetLibBmpWidth(){
        if( M_SINGLE_CH == 0){return;}
        LibBmpWidth[M_SINGLE_CH-1] = 0;	//for resize angain.
        LibBmpHeight[M_SINGLE_CH-1] = 0;	//for resize angain.
        LibBmpFormat[M_SINGLE_CH-1] = 0;	//for resize angain.
    }

    /**
     * on=true means sound should be heard, so it clears the mute flag.
     */
    public void setAudioToggle(boolean on){
        AudioMuteOn = on?false:true;
    }
    /**
     * The argument is not used; the channel comes from the parent's AudioOnChannel and
     * CurrentAudioCH.
     */
    public void setAudioCH(int ch){
        mLiveLib.SetMultiDevAudioCh(parent.AudioOnChannel);
        mLiveLib.SetParameter(getRealLiveCh(parent.AudioOnChannel), "audio_ch="+parent.CurrentAudioCH);
    }

    /**
     * Records the new stream size and format. The first time, it initialises the software decoder
     * and, unless the slot is already on software, the MediaCodec decoder. Later calls re-create
     * only the software decoder. It then waits for an I-frame and allocates fresh bitmaps.
     */
    private void __ResizeImage(final int ch){
        LOG(TypeDefine.LL.V, "Live._ResizeImage(" + ch + ") new size=" + mLiveLib.width + "x" + mLiveLib.height + ", temp-size=" + LibBmpWidth[ch] + "x" + LibBmpHeight[ch]);
        LibBmpWidth[ch] = mLiveLib.width;	//for resize angain.
        LibBmpHeight[ch] = mLiveLib.height;//for resize angain.
        LibBmpFormat[ch] = mLiveLib.streamFormat;

        if (!DecoderNvrNotFirstTime[ch]) {
            DecoderNvrNotFirstTime[ch] = true;
            initDecoder(ch);
            if (parent.HW_DECODE) {					//HW decode
                if (parent.HwDecodeSlotEn[ch] == 2) {
                } else {
                    int r2 = initHwDecoder(ch, parent.getSurfaceView(ch));
                    if (r2 != 1) {
                        LOG(TypeDefine.LL.E, "Live.__ResizeImage initHwDecoder(" + ch + ") Error!!!");
                    }
                }
            }
        }else{
            deinitDecoder(ch);
            initDecoder(ch);
        }

        WaitForIFrame[ch] = true;

        bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
        if( parent.HW_DECODE && parent.HW_DECODE_ANIM ){
            parent.bmpHwDecodeSlotTmp[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
            parent.HwDecodeSlotTmpCnt[ch] = 0;
        }

        if( M_SINGLE_CH > 0 ){
            updateMyLiveViewHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Drops the chunk when playback is off, the microphone is sending, audio is muted, or the ring
     * slot is still taken. It copies audioLen bytes through a duplicate view, which leaves the
     * native buffer's own position untouched. It then advances the add index and wakes the player.
     */
    private void AudioStream(final int ch){
        try {
            if( !PlayAudioFlag || MicrophoneSending || AudioMuteOn || AudioData[audio_add_index] != null){
                LOG(TypeDefine.LL.I, "Audio drop... index="+audio_add_index+", PlayAudioFlag="+PlayAudioFlag+", AudioMuteOn="+AudioMuteOn+", MicrophoneSending="+MicrophoneSending+", AudioData["+audio_add_index+"]="+AudioData[audio_add_index]);
                return;
            }
            // Audio is written only while a recording is already open (state 2); only video
            // I-frames open one.
            if( parent.LIVE_RECORD_SUPPORT && parent.LiveRec[ch] == 2) {
                SetLiveRecord(ch, false);
            }

            AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();

            AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
            AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen);

            audio_add_index = (audio_add_index + 1) % AUDIO_QUEUE_SIZE;
            handlerLiveAudio.sendEmptyMessage(0);
        }catch(Exception e){
            LOG(TypeDefine.LL.E, "AudioStream("+ch+") e="+e.toString());
            e.printStackTrace();
        }
    }

    private boolean MicrophoneSending = false;

    /**
     * While sending, incoming audio is dropped. Ending the send also lifts a mute that was forced
     * on.
     */
    public void setLiveMicrophoneSending(boolean true_false){
        MicrophoneSending = true_false;
        if( liveMicrophone != null) {
            liveMicrophone.setMicSending(true_false);
        }
        if( !true_false && AudioMuteForce ){
            AudioMuteOn = false;
            AudioMuteForce = false;
        }
    }

    public void TurnOffMic(){
        handlerTurnOffMic.sendEmptyMessage(0);
    }

    /**
     * Ignored while the microphone is sending. Turning on starts a LiveMicrophone thread for the
     * single-view device and shows the long-press hint once per process. Turning off stops and
     * releases it and lifts a forced mute.
     */
    public void setMicrophone(boolean true_false) {
        try {
            if (MicrophoneSending) {
                return;
            }
            MicrophoneOn = true_false;
            if (MicrophoneOn) {
                LiveOO o = oo[M_SINGLE_CH-1];
                LOG(TypeDefine.LL.V, "start audio recorder");
                liveMicrophone = new LiveMicrophone(2, parent, o.URI, o.LoginAuth, o.myMicShortSize, "");
                Thread mRecThread = new Thread(liveMicrophone);
                LOG(TypeDefine.LL.V, "LiveMicrophone will thread.start()");
                mRecThread.start();
                LOG(TypeDefine.LL.V, "<< START >>");
                if( MicrophoneDesc ) {
                    PelmetraLib.showToast(parent, R.string.msg_long_click_microphone);
                    MicrophoneDesc = false;
                }
            } else {
                LOG(TypeDefine.LL.V, "stop audio");
                if (liveMicrophone != null) {
                    liveMicrophone.stopMicRecord();
                    liveMicrophone = null;
                    LOG(TypeDefine.LL.V, "<< STOP >>");
                }
                if( AudioMuteForce ){
                    AudioMuteOn = false;
                    AudioMuteForce = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-frame path for a slot. It gates on I-frames, fixes the bitmap size, picks hardware or
     * software decode, and records. It then posts the drawing, updates cover/loss state, handles
     * pending snapshots and forwards device info to the parent. Decode failures end the frame
     * early.
     */
    private void VideoStreamImage(final int ch){
        try {
            LiveOO o = oo[ch];
            if (WaitForIFrame[ch]) {
                if (mLiveLib.isIFrame == 1){
                    LOG(TypeDefine.LL.I, "<<<" + ch + ">>> got a iFrame!!!");
                    WaitForIFrame[ch] = false;
                }else{
                    LOG(TypeDefine.LL.I, "<<<" + ch + ">>> wait for iFrame --> return!!!");
                    return;
                }
            }

            // A size or format change noticed here only rebuilds the bitmaps; decoders are reset
            // only by the resize callback.
            if( LibBmpWidth[ch] != mLiveLib.width || LibBmpHeight[ch] != mLiveLib.height || LibBmpFormat[ch] != mLiveLib.streamFormat ){
                //resize iamge
                LOG( TypeDefine.LL.W, "xxx resize image LibBmpWidth(" + ch+") size=" + LibBmpWidth[ch] + "x" + LibBmpHeight[ch]);
                LOG( TypeDefine.LL.W, "xxx resize image LiveLib("+ch+") size=" + mLiveLib.width + "x" + mLiveLib.height);
                LibBmpWidth[ch] = mLiveLib.width;	//for resize angain.
                LibBmpHeight[ch] = mLiveLib.height;//for resize angain.
                LibBmpFormat[ch] = mLiveLib.streamFormat;
                bitmapNVR[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
                if( parent.HW_DECODE && parent.HW_DECODE_ANIM ) {
                    parent.bmpHwDecodeSlotTmp[ch] = Bitmap.createBitmap(LibBmpWidth[ch], LibBmpHeight[ch], Bitmap.Config.ARGB_8888);
                    parent.HwDecodeSlotTmpCnt[ch] = 0;
                }
            }

            // Sends the audio-channel selection once, on the first frame from the audio slot, and
            // only if audio is playing.
            if( FirstAudioFlag && parent.AudioOnChannel == (ch+1) ){
                LOG(TypeDefine.LL.I, "first audio!! AudioOnChannel="+(ch+1)+", real ch="+parent.CurrentAudioCH);
                FirstAudioFlag = false;
                if( PlayAudioFlag ){
                    mLiveLib.SetMultiDevAudioCh(parent.AudioOnChannel);
                    mLiveLib.SetParameter(getRealLiveCh(parent.AudioOnChannel), "audio_ch="+parent.CurrentAudioCH);
                    LOG(TypeDefine.LL.E, "audio mLiveLib.SetParameter("+parent.AudioOnChannel+", audio_ch="+parent.CurrentAudioCH+")");
                }
            }

            mDecoder.nOutImageWidth = mLiveLib.width;
            mDecoder.nOutImageHeight = mLiveLib.height;
            // 0x10 and 0x40 are always set; mobile fisheye adds 0x1|0x4 and PC fisheye adds 0x1.
            // For example, imageMode 1 gives 0x55.
            byte bFlag = 0x10;//Round Corner
            if( mLiveLib.imageMode == 1 ){	//Fisheye Mobile
                bFlag |= (0x1|0x4);
            }else if( mLiveLib.imageMode == 3 && !o.IsNVR && !o.IsMultistreamIndep ){		//Fisheye PC
                bFlag |= 0x1;
            }
            bFlag |= 0x40;

            mDecoder.bPostProcess = bFlag;
            /*HW decode*/
            boolean SW_DECODE = true;
            int dr = 0;
            // HwDecodeSlotEn per slot: 0 is undecided, 1 is hardware, 2 is software. Hardware is
            // tried only for states 0 and 1, and never during gesture zoom.
            if (parent.HW_DECODE && parent.HwDecodeSlotEn[ch] < 2 && !parent.IsGestureZoomFlag) {
                dr = mHwDecoder.decoderDecode(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen, (mLiveLib.isIFrame == 1), mLiveLib.width, mLiveLib.height);
                if (dr == -444) {
                    Log.v("HW_MEDIACODEC", "resize image and init decoder and not i-frame, so return!");
                    WaitForIFrame[ch] = true;
                    return;
                }
                // A hardware failure moves the slot to software for good and hides its surface. If
                // the failing frame is not an I-frame, software cannot start from it, so the slot
                // waits for the next I-frame.
                if (dr != 1) {
                    LOG(TypeDefine.LL.E, "HW decoderDecode(" + ch + ") error! subChannel=" + mLiveLib.subChannel + ", devId=" + ch + " DvrSingleCH=" + o.NvrSingleCh);
                    if (parent.HwDecodeSlotEn[ch] == 1) {
                        parent.HwDecodeSlotEn[ch] = 2;
                        //show Surface change back to ImageView
                        parent.handlerHideSurfaceViewCh.sendEmptyMessage(ch);
                        LOG(TypeDefine.LL.E, "switch to Software decode!!!");
                        if (mLiveLib.isIFrame != 1) {
                            WaitForIFrame[ch] = true;
                            return;
                        }
                    }
                }
                if (parent.HwDecodeSlotEn[ch] == 0) {	// first decode result decides the slot's decoder
                    parent.HwDecodeSlotEn[ch] = ((dr == 1) ? 1 : 2);
                    if (dr == 1) {
                        Log.v("KKK", "HW DECODE device-" + (ch + 1) + " -> " + ((dr == 1) ? "true" : "false"));
                    } else {
                        Log.d("KKK", "HW DECODE device-" + (ch + 1) + " -> " + ((dr == 1) ? "true" : "false"));
                    }
                    if (dr != 1) {
                        parent.handlerHideSurfaceViewCh.sendEmptyMessage(ch);
                    }
                }
                // Software decoding stays on unless the slot is confirmed hardware.
                SW_DECODE = (parent.HwDecodeSlotEn[ch] == 1) ? false : true;
            }

            if (SW_DECODE) {
                dr = mDecoder.decoderDecode(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen);
            }
            if (dr != 1) {
                LOG(TypeDefine.LL.W, "~~~ DecoderDecode error -> " + dr + ", devId=" + ch + " buflen=" + mLiveLib.buflen + ", iFrame=" + mLiveLib.isIFrame);
                return;
            }
            // Every frame that decodes is offered to the recorder; SetLiveRecord opens a file only
            // on an I-frame.
            if( parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[ch] == 1 || parent.LiveRec[ch] == 2) ){
                SetLiveRecord(ch, true);
            }
            // Software output sits in bitstreamBuf. It is rewound and copied as ints straight into
            // the slot's bitmap.
            if (SW_DECODE) {
                ((Buffer) mDecoder.bitstreamBuf).position(0);
                intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
                bitmapNVR[ch].copyPixelsFromBuffer(intBuffer);
            } else if (parent.HW_DECODE && parent.HW_DECODE_ANIM && parent.HwDecodeSlotEn[ch] == 1 && mLiveLib.isIFrame == 1) {
                if (parent.HwDecodeSlotTmpCnt[ch] == 0) {		//save bmp every 24 I-frames.
                    if (mDecoder.decoderDecode(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen) == 1) {
                        ((Buffer) mDecoder.bitstreamBuf).position(0);
                        intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
                        parent.bmpHwDecodeSlotTmp[ch].copyPixelsFromBuffer(intBuffer);
                        Log.v("KKK", "save temp HW Decode bitmap!!! devId=" + ch);
                    }
                    parent.HwDecodeSlotTmpCnt[ch] = 24;
                } else {
                    parent.HwDecodeSlotTmpCnt[ch]--;
                }
            }

            // Single view draws only the shown slot. Multi view picks the handler by panel code:
            // 41–44 use 4 panels, 61–63 use 6, 91/92 use 9 and 161 uses 16.
            if( M_SINGLE_CH > 0){
                if( M_SINGLE_CH == (ch+1) ){
                    parent.m_bmp = bitmapNVR[ch];
                    parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage(ch);
                }else{
                    Log.e("KKK", "DROP!!! DrawBitmapNvrSingleCh M_SINGLE_CH="+M_SINGLE_CH+", devId="+ch);
                }
            }else if( M_CUT_PANEL >= 41 && M_CUT_PANEL <= 44 ){
                parent.handlerDrawBitmapNvr4Ch.sendEmptyMessage(ch);
            }else if( M_CUT_PANEL >= 61 && M_CUT_PANEL <= 63 ){
                parent.handlerDrawBitmapNvr6Ch.sendEmptyMessage(ch);
            }else if( M_CUT_PANEL == 91 || M_CUT_PANEL == 92 ){
                parent.handlerDrawBitmapNvr9Ch.sendEmptyMessage(ch);
            }else if( M_CUT_PANEL == 161 ){
                parent.handlerDrawBitmapNvr16Ch.sendEmptyMessage(ch);
            }else{
                LOG(TypeDefine.LL.E, "draw bitmapNVR["+ch+"] unknown M_SINGLE_CH="+M_SINGLE_CH+", M_CUT_PANEL="+M_CUT_PANEL);
            }

            // Tests bit (subChannel-1) of each mask. For example, coverCH 0b100 with sub-channel 3
            // marks the slot covered unless the supervisor unlock is set.
            parent.bVCoverNVR[ch] = mLiveLib.coverCH > 0 && ((mLiveLib.coverCH >> (mLiveLib.subChannel - 1)) & 0x01) > 0 && !o.SupervisorCovertUnlock;
            parent.bVLossNVR[ch] = mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH >> (mLiveLib.subChannel - 1)) & 0x01) > 0;

            // The pending count drops even when a covered or lost slot is skipped. 2002 reports
            // each failed save, and 2001 reports once all are done and at least one was saved.
            if( snapshot_nvr_flag[ch] ){
                snapshot_nvr_flag[ch] = false;
                eessNVR--;
                if( !parent.bVCoverNVR[ch] && !parent.bVLossNVR[ch] ) {
                    String jpg_path = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.Title + "-CH" + mLiveLib.subChannel + "-" + DecFormat.format(parent.eessn) + ".jpg";
                    int ss = mDecoder.DecoderSaveJpg(0, jpg_path, mDecoder.bitstreamBuf);
                    if (ss > 0) {
                        eessStr += " #" + parent.eessn;
                        parent.eessn++;
                        parent.settings.edit().putString("SNAPSHOT_COUNT", "" + parent.eessn).commit();
                    }else {
                        setParentMessage(2002, ch);
                    }
                }

                if (eessNVR < 1 && !eessStr.equals("") ) {
                    setParentMessage(2001, ch);
                }
            }


            // Code 1023 is sent once per device, on the first frame seen while the task helper is
            // idle.
            if( !o.GotLoginInfo && !mLiveTask.CGI_LOCK ){
                o.GotLoginInfo = true;
                LOG(TypeDefine.LL.V, "MSG_BEGIN_LOGIN ~~~ ");
                setParentMessage(1023, ch);
            }

            if(parent.DevInfoFlag ){
                infoQuality[ch] = mLiveLib.quality;
                infoServerTime[ch] = mLiveLib.serverTime;
                infoOnlineUser[ch] = mLiveLib.onlineUser;
                setParentMessage(1000, ch);
            }

            // A frame-rate value reported by the device replaces the local one, notifies the
            // parent and is written to the login cache.
            if( o.IsSupportFrameRateControl && mLiveLib.frameratectrlFlag != 0 && mLiveLib.frameratectrlValue != o.FrameRateControlValue ){
                o.FrameRateControlValue = mLiveLib.frameratectrlValue;
                setParentMessage(1024, ch);
                LiveCacheInfo.SetCacheInfo(parent, o);
            }

            if( parent.SingleChShowFlag) {
                setParentMessage(1002, ch);
            }

            // A flag of 0 stands for " " so a change can still be detected. IPCamInfo is shared by
            // all slots, and 1006 is sent only when the text changes.
            if (!o.IsDVR) {
                String newInfo = (mLiveLib.ipcamInfoFlag == 0) ? " " : mLiveLib.ipcamInfo;
                if (!newInfo.equals(IPCamInfo)) {
                    IPCamInfo = newInfo;
                    setParentMessage(1006, ch);
                }
            }
            cnt++;
        }catch (RuntimeException e) {
            PelmetraLib.ELog(parent, "_VideoStreamImage()", e);
        }catch(Exception e){
            PelmetraLib.ELog(parent, "_VideoStreamImage()", e);
        }
    }

    /**
     * Syncs single or multi view with the parent. It resets stream sources and capabilities for
     * the device being left or entered, then pushes the new layout to the native library.
     */
    public void setDVRCH() {
        LOG(TypeDefine.LL.D, "setDVRCH() M_SINGLE_CH: from "+M_SINGLE_CH+" to "+parent.M_SINGLE_CH);
        String param = null;
        // When going from multi to single view, every other slot restarts from an I-frame on its
        // next frame.
        if( parent.M_SINGLE_CH > 0 && M_SINGLE_CH == 0 ){
            for(int i=0;i<ChildNo;i++){
                if( i == (parent.M_SINGLE_CH-1)){
                    continue;
                }
                WaitForIFrame[i] = true;
            }
        }
        // When leaving single view, the device just shown gets its source back. NVRs and "Live"
        // sub-streams go to PC, and record-stream DVRs go to MOBILE.
        if( parent.M_SINGLE_CH == 0 ){
            if( M_SINGLE_CH > 0 ) {
                LiveOO o = oo[(M_SINGLE_CH - 1)];
                if( o.IsIndep ){
                    if( !o.IsNVR && !o.SubStreamResolution.equals("Live") ){
                        if( o.IsDVR_RecordStream ){
                            param = "video_source=" + "MOBILE";
                        }
                    }else{
                        param = "video_source=" + "PC";
                    }
                    if( param != null) {
                        LOG(TypeDefine.LL.D, "Live.setDVRCH() SetParameter(" + getRealLiveCh() + ", " + param + ")");
                        mLiveLib.SetParameter(getRealLiveCh(), param);
                    }
                }
            }
            // Updated only after SetParameter, so getRealLiveCh above still addresses the slot
            // being left.
            M_SINGLE_CH = parent.M_SINGLE_CH;
        }else {
            M_SINGLE_CH = parent.M_SINGLE_CH;
            LiveOO o = oo[(M_SINGLE_CH - 1)];
            if( o.IsIndep || o.IsDVR_Solo || o.IsOldDvrChIndep ) {
                int devCh = parent.getChannelNo(M_SINGLE_CH-1);
                // devCh is 1-based. The device goes through the NVR path if it is an NVR, or a
                // hybrid whose channel devCh is an NVR channel.
                o.IsGoNvr = o.IsNVR || ( o.IsHybrid && o.IsNvrCh[devCh-1] ) ? true : false;
                if( o.IsGoNvr ) {
                    // "Sub" maps to MOBILE, "Live" to PC and "Record" to RECORD; any other value
                    // sends no source.
                    if (oo[M_SINGLE_CH - 1].HighResolution.equals("Sub")) {
                        param = "video_source=" + "MOBILE";
                    } else if (oo[M_SINGLE_CH - 1].HighResolution.equals("Live")) {
                        param = "video_source=" + "PC";
                    } else if (oo[M_SINGLE_CH - 1].HighResolution.equals("Record")) {
                        param = "video_source=" + "RECORD";
                    }
                    mLiveTask.GetNvrCapability(M_SINGLE_CH-1);
                }else {
                    // DVR capability is fetched only when this channel has ezoom and its ezoom
                    // object is not loaded yet.
                    if( o.hasEZum != null && devCh <= o.hasEZum.length && o.hasEZum[devCh-1] && o.myEZum[devCh - 1] == null) {
                        mLiveTask.GetDvrCapability(M_SINGLE_CH-1);
                    }
                    if( o.IsDVR_RecordStream ){
                        param = "video_source=" + "RECORD";
                    }
                }

                if (param != null) {
                    LOG(TypeDefine.LL.D, "Live.setDVRCH() SetParameter(" + getRealLiveCh() + ", " + param + ")");
                    mLiveLib.SetParameter(getRealLiveCh(), param);
                }
            }
            // The quick PTZ now acts on the device shown alone.
            myQuickPTZ.setLiveOO(o);
        }
        M_CUT_BASE = parent.M_CUT_BASE;
        M_CUT_PANEL = parent.M_CUT_PANEL;
        LOG(TypeDefine.LL.D, "setDVRCH() M_SINGLE_CH="+M_SINGLE_CH+", M_CUT_BASE="+M_CUT_BASE+", M_CUT_PANEL="+M_CUT_PANEL);
        mLiveLib.SetMultiDevSingleCh(M_SINGLE_CH);
        mLiveLib.SetMultiDevCutBase(M_CUT_BASE);
        mLiveLib.SetMultiDevCutPanel(M_CUT_PANEL);
        //refresh LiveRecord Btn.
        if( parent.CareLiveRecord ) {
            parent.updateLiveRecordBtn();
        }
    }

    /**
     * Needs single view. The NVR path sends, for example,
     * "nvr_ch=3&video_path=direct&Resolution=ROI_VGA" when turning on with Live or Record, and
     * QVGA otherwise. Turning off restores the saved resolution. Resolution-independent IP cams
     * send an ROI or their own resolution; other devices send "Resolution=ROI_MOBILE".
     */
    public void setEPTZ() {
        String param = "Resolution=ROI_MOBILE";
        LiveOO o = oo[M_SINGLE_CH - 1];
        if( o.IsGoNvr) {
            param = "nvr_ch=" + parent.getChannelNo(M_SINGLE_CH - 1) + "&video_path=" + "direct";
            if( parent.ePTZ_On ){
                param += (o.HighResolution.equals("Live") || o.HighResolution.equals("Record")) ? "&Resolution=ROI_VGA" : "&Resolution=ROI_QVGA";
                // Must run before the ROI stream replaces the current size, so turning ePTZ off
                // can restore it.
                SaveCurrentResolution();
            }else {
                param += "&Resolution="+NvrOrgResolution;
            }
        }else {
            if( o.IsIpcamResolutionIndependent ) {
                if( parent.ePTZ_On ){
                    param = o.HighResolution.equals("QVGA")?"&Resolution=ROI_QVGA":"&Resolution=ROI_VGA";
                }else {
                    param = "Resolution=" + o.HighResolution;
                }
            }
        }
        LOG(TypeDefine.LL.D, "setEPTZ() SetParameter=> " + param);
        mLiveLib.SetParameter(getRealLiveCh(), param);
    }

    /**
     * 640x480 maps to VGA, 1280x720 to HD720P and 1280x1024 to SXGA; any other size is stored as
     * QVGA.
     */
    private void SaveCurrentResolution() {
        int wd = mLiveLib.width;
        int hg = mLiveLib.height;
        String resol = "QVGA";
        if( wd == 640 && hg == 480) {//640x480
            resol = "VGA";
        }else if( wd == 1280 && hg == 720) {//1280x720
            resol = "HD720P";
        }else if( wd == 1280 && hg == 1024) {//1280x1024
            resol = "SXGA";
        }
        LOG(TypeDefine.LL.V, "SaveCurrentResolution => "+resol);
        NvrOrgResolution = resol;
    }

    /**
     * Single view only. Profile-based IP cams store res as the profile index string. Other devices
     * store it as the resolution and keep prev for the overflow revert, then IP cams change
     * resolution and the rest change video source.
     */
    public void setNewStreamType(String res, String prev) {
        if( this.M_SINGLE_CH == 0 ){return;}
        if( oo[M_SINGLE_CH - 1].IsIPCam && oo[M_SINGLE_CH - 1].IsIpcamProfile) {
            oo[M_SINGLE_CH - 1].Quality = res;
            setNewProfile();
        }else {
            oo[M_SINGLE_CH - 1].HighResolution = res;
            oo[M_SINGLE_CH - 1].PrevHighResolution = prev;
            if (oo[M_SINGLE_CH - 1].IsIPCam) {
                setNewVideoResolution();
            } else {
                setNewStreamType();
            }
        }
    }

    /**
     * "Live" maps to PC, "Record" to RECORD and anything else to MOBILE. The choice is saved to
     * preferences unless the device is a cloud one. If the overflow alert has fired, it is
     * re-armed five seconds later.
     */
    private void setNewStreamType(){
        if( M_SINGLE_CH == 0 ){return;}
        String param = null;
        LiveOO o = oo[M_SINGLE_CH - 1];
        if( o.HighResolution.equals("Live") ){
            param = "video_source=" + "PC";
        }else if( o.HighResolution.equals("Record") ){
            param = "video_source=" + "RECORD";
        }else{
            param = "video_source=" + "MOBILE";
        }
        mLiveLib.SetParameter(getRealLiveCh(), param);
        LOG("new HighResolution = "+o.HighResolution+", SetParameter => " + param);

        o.IsDVR_RecordStream = (!o.IsNVR && o.HighResolution.equals("Record") )?true:false;

        if( !o.IsCloud ) {
            PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);
        }
        if( AlertOverBufferSize ){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        AlertOverBufferSize = false;
                    }catch(Exception e){
                    }
                }
            }).start();
        }
    }

    private void setNewVideoResolution(){
        LiveOO o = oo[M_SINGLE_CH - 1];
        String param = "resolution="+o.HighResolution;
        mLiveLib.SetParameter(getRealLiveCh(), param);
        LOG("new HighResolution = "+o.HighResolution+", SetParameter => " + param);
        PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);
    }

    /**
     * Quality holds a 0-based profile string sent 1-based; for example, "0" sends "profile=1". The
     * matching description is toasted when the array has that many entries.
     */
    private void setNewProfile() {
        LiveOO o = oo[M_SINGLE_CH - 1];
            o.IpcamProfileUse = Integer.parseInt(o.Quality)+1;
            String IpcamProfileUse = "profile=" + o.IpcamProfileUse;
        LOG(TypeDefine.LL.V, "new IpcamProfileUse = "+o.IpcamProfileUse+", SetParameter => " + IpcamProfileUse);
        mLiveLib.SetParameter(getRealLiveCh(), IpcamProfileUse);
        PelmetraLib.UpdateDeviceDataPref(parent, o, 9, o.Quality);
        if( o.IPCamProfileDescArr != null && o.IPCamProfileDescArr.length >= o.IpcamProfileUse  ) {
            PelmetraLib.showToast(parent, o.IPCamProfileDescArr[o.IpcamProfileUse - 1]);
        }
    }

    /**
     * Blocks new connects and stops NAT polling, then switches the native library to pass-all
     * before the logout sequence.
     */
    public void onDestroy() {
        LOG(TypeDefine.LL.I, "DDD => onDestroy()");

        LogoutFlag = true;
        NattPollingFlag = false;

        mLiveLib.SetPassAll(true);
        PelmetraLib.executeAsyncTask(new LogoutLivecTask(), new Integer[]{0});
    }

    //******** Live Record Function Block Start ***********
    private int RecAudioStreamType = DecoderJNILib.AVC_STREAM_TYPE_PCM16_AUDIO_2;
    private int RecVideoStreamType = DecoderJNILib.AVC_STREAM_TYPE_H264_VIDEO;
    /**
     * Follows the parent's per-slot LiveRec state. 1 means requested: on an I-frame it opens an
     * mp4 named uuid_ch_timestamp and saves a preview, and success moves to 2. 2 writes each video
     * or audio frame with its timestamp. 3 closes the file, resets to 0 and refreshes the record
     * UI.
     */
    public void SetLiveRecord(final int ch, boolean IsVideoData){
        try {
            if (mLiveLib.isIFrame == 1 && parent.LiveRec[ch] == 1) {
                String fileName = PelmetraLib.getMediaFilesDirPath(parent)+"/"+oo[ch].uuid+"_"+ch+"_"+mLiveLib.videoTimeStamp+".mp4";
                int rv = mDecoder.ConverterInit(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen, RecVideoStreamType, RecAudioStreamType, 80, 100, fileName);
                Log.d("KKK", "REC0: Init(" + ch + ", " + fileName + ") -> " + rv);
                if( rv == 1) {
                    String fileName2 = PelmetraLib.getMediaFilesDirPath(parent)+"/"+oo[ch].uuid+"_"+ch+"_"+mLiveLib.videoTimeStamp+".png";
                    // The preview comes from the decoded pixels of the same I-frame that opened
                    // the file.
                    mDecoder.DecoderSaveJpg(ch, fileName2, mDecoder.bitstreamBuf);
                    parent.LiveRec[ch] = 2;
                }
            }

            if( parent.LiveRec[ch] == 2){
                if( IsVideoData ){
                    int timestamp = mLiveLib.videoTimeStamp;
                    // The frame type follows the I-frame flag; every other frame is written as P.
                    int frameType = (mLiveLib.isIFrame ==1)?mDecoder.AVC_RECORD_FRAME_MPEG4_I:mDecoder.AVC_RECORD_FRAME_MPEG4_P;
                    int wt = mDecoder.converterWriteFrame(ch, mLiveLib.bitstreamBuf, mLiveLib.buflen, timestamp, RecVideoStreamType, mLiveLib.width, mLiveLib.height, frameType);
                    Log.v("KKK", "REC(V): Write("+ch+", buf, "+mLiveLib.buflen+", "+timestamp+", "+RecVideoStreamType+", "+mLiveLib.width+", "+mLiveLib.height+", "+frameType+") -> " + wt);
                }else {
                    int timestamp = mLiveLib.audioTimeStamp;
                    int wt = mDecoder.converterWriteFrame(ch, mLiveLib.audiostreamBuf, mLiveLib.audioLen, timestamp, RecAudioStreamType, 0, 0, 0);
                    Log.i("KKK", "REC(A): Write("+ch+", buf, "+mLiveLib.audioLen+", "+timestamp+", "+RecAudioStreamType+", "+0+", "+0+", "+0+") -> " + wt);
                }
            }else if( parent.LiveRec[ch] == 3 ){
                int r = mDecoder.ConverterEnd(ch);
                parent.LiveRec[ch] = 0; //flag disable.
                Log.d("KKK", "REC2: ConverterEnd() -> " + r);
                if(parent.LiveRecApplyFlag) {
                    PelmetraLib.showToast(parent, (r==1?R.string.save2mediaOk:R.string.saveDeviceFail));
                    parent.LiveRecApplyFlag = false;
                }
                parent.updateLiveRecordBtn();
                if( parent.LiveRecEdit){
                    parent.LiveRecordBtnShow(true);
                }
            }
       }catch(Exception e){
            Log.e("KKK", "SetLiveRecord("+ch+","+IsVideoData+") e="+e.toString());
            e.printStackTrace();
       }
    }
    //******** Live Record Function Block End ***********
}
