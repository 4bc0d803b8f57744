/*
 * Filters the video, audio and error reports of a native live-client library and forwards accepted
 * ones to a Callback. A constructor picks one of three modes: multi-device (M_DEV), a single
 * regular device, or HD/NVR (HD_MODE). The setters record which channel, split base and panel page
 * are on screen. InitBuffer hands four direct buffers to the native Init. GetBitsCB and GetAudioCB
 * read the public frame fields and buffers as set before the call, drop frames that are
 * off-screen, oversized or muted, and pass the rest on with a 0-based channel, while per-channel
 * size caches make a size or format change go through _ResizeImage first.
 */
package push.plus.pelmetra.com;

import android.util.Log;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.TypeDefine;

import java.nio.ByteBuffer;

/**
 * Holds the state of the current frame in public fields that nothing in this class writes.
 * GetBitsCB and GetAudioCB read those fields and pass accepted frames to the instance's Callback.
 * Channels arrive 1-based and leave 0-based.
 */
public class LiveJNILib implements TypeDefine {
    private static final String TAG = "LiveJNILib";
    /**
     * Static, so the HD constructor's reassignment changes it for every instance created later;
     * the per-device arrays below take their length from it when an instance is created.
     */
    private static int DEVICE_CH = 16;
    private static int MAX_CH = 36;
    /**
     * Frame size limits shared by all instances; defineVideoSize rewrites them from the heap
     * check, and GetBitsCB drops any frame larger than these.
     */
    private static int MAX_WIDTH = 2592;
    private static int MAX_HEIGHT = 1944;
    /**
     * True only for the childNo constructor; enables combo remapping, M_SINGLE_CH and M_AUDIO_CH
     * filtering and the M_CUT panel rules.
     */
    private boolean M_DEV = false;
    /**
     * Number of child channels; it sets the lower bound of the last panel pages, e.g. M_ChildNo 10
     * with base 6 and panel 63 keeps 1-based channels 5 and up.
     */
    private int M_ChildNo = 1;
    private int M_SINGLE_CH = 0;
    private int M_AUDIO_CH = 0;
    /**
     * The defaults select the first page of a 6-way split, so 1-based channels 1..6 pass.
     */
    private int M_CUT_BASE = 6;
    private int M_CUT_PANEL = 61;
    /**
     * Rows are indexed by 1-based channel minus one; a combo row lists subChannel values, and a
     * frame whose subChannel sits at position i is moved to channel i+1.
     */
    private boolean[] bIsCombo = new boolean[DEVICE_CH];
    private int[][] iComboCh = new int[DEVICE_CH][DEVICE_CH];
    private boolean PASS_ALL = false;
    /**
     * Set only by the HD constructor; enables HD_SINGLE_CH and HD_AUDIO_CH filtering.
     */
    private boolean HD_MODE = false;
    private int HD_SINGLE_CH = 0;
    private int HD_CUT_BASE = 4;
    private int HD_CUT_PANEL = 41;
    private int HD_AUDIO_CH = 0;
    private boolean IsRtspPB = false;
    /**
     * Per-device settings indexed by 0-based channel; GetBitsCB applies the NVR panel rules only
     * where IsIndep is true and NVR_SINGLE_CH is 0.
     */
    private boolean[] IsIndep = new boolean[DEVICE_CH];
    private int[] NVR_CUT_PANEL = new int[DEVICE_CH];
    private int[] NVR_CUT_BASE = new int[DEVICE_CH];
    private int[] NVR_SINGLE_CH = new int[DEVICE_CH];
    private int[] NVR_AUDIO_CH = new int[DEVICE_CH];
    private int[] VideoChNum = new int[DEVICE_CH];
    /**
     * Last accepted width, height and streamFormat per [0-based channel][subChannel-1 or 0]; 0
     * means unknown, so a first frame is delivered right after its resize.
     */
    private int[][] tmpChWidth = new int[DEVICE_CH][MAX_CH];
    private int[][] tmpChHeight = new int[DEVICE_CH][MAX_CH];
    private int[][] tmpChFormat = new int[DEVICE_CH][MAX_CH];
    /**
     * A value of 1..16 arms a skip of main-stream frames whose first display-channel byte differs;
     * DvrPassCnt counts the skipped frames, up to 20.
     */
    private int DVR_NEW_CH = 0;
    private int DvrPassCnt = 0;

    //Public Common Variables
    public int width = 0;
    public int height = 0;
    public int buflen = 0;
    public int audioLen = 0;
    public int imageMode = 0;
    public int isIFrame = 0;
    public int subChannel = 0;
    public int rtpCHMode = 0;
    public int videoDisplayCH = 0;
    public int vlossCH = 0;
    public int coverCH = 0;
    public int denyCH = 0;
    public int recordCH = 0;
    /**
     * Copy of dispCHBuffer taken by GetBitsCB when rtpCHMode is 1; otherwise it keeps the last
     * copied bytes.
     */
    public byte[] bVideoDispCH = new byte[16];
    int indepChannel = 0;
    public int quality = 0;
    public int onlineUser = 0;
    int isPlayback = 0;
    public int statusMask = 0;
    public int statusValue = 0;
    int ledLevel = 0;
    int streamFmt = 255;
    int serverTimeFlag = 0;
    public int ipcamInfoFlag = 0;
    int timeFlag = 0;
    public int streamFormat = 255;
    int shutterLevel = 0;
    public int eptzValue = 0;
    int irIntensity = 0;
    public int audioFormat = 0;
    public int profileIndex = 0;
    public int alarmoutCH = 0;
    public int alarmoutCameraCH = 0;
    public int videoTimeStamp = 0;
    public int audioTimeStamp = 0;
    public int audioSubChannel = 0;
    public int frameratectrlFlag = 0;
    public int frameratectrlValue = 0;
    public int rtsppbInfoFlag = 0;
    public int rtsppbStatus = 0;
    public int vMegapx = 0;

    public String logStr;
    public String coverCHStr;
    public String vlossCHStr;
    public String denyCHStr;
    public String videoCHStr;
    public String ipcamInfo;

    int manualRecordOn;

    public ByteBuffer bitstreamBuf;
    public ByteBuffer audiostreamBuf;
    public ByteBuffer logBuffer;	//statistics data
    public ByteBuffer dispCHBuffer;

    /**
     * Video buffer size used by InitBuffer; static and rewritten by defineVideoSize, so it follows
     * the most recently constructed instance.
     */
    private static int BufferCapacity = 1024 * 1024;

    public String alarmoutCHStr;
    public String alarmoutCameraCHStr;
    public String serverTime;
    public String rtsppbTime;

    /**
     * Each instance's own: a live view still running (or logging out) keeps its frames and
     * messages when another view builds its instance.
     */
    public Callback cb;

    /**
     * Receivers of accepted data; every channel argument is the native 1-based channel, after
     * combo remapping, minus one.
     */
    public interface Callback {
        void _ResizeImage(int channel, int subChannel);
        void _VideoStreamImage(int channel);
        void _AudioStream(int channel);
        void _AlertOverBufferSize(int channel);
        void _ShowErrorCBLog(int errorCode, int param1, int param2);
    }

    /**
     * JNI Layer of alv live adn playback playing function
     * for regular device
     * @param childNo
     * @param cb
     */
    public LiveJNILib(int childNo, Callback cb){
        M_DEV = true;
        M_ChildNo = childNo;
        this.cb = cb;
        defineVideoSize();
    }

    /**
     * Single regular device. The size caches shrink to one row of videoChNum columns, so only
     * native channel 1 reaches the callback, and for an independent stream subChannel must be
     * 1..videoChNum. Neither M_DEV nor HD_MODE is set, so no single-channel or audio-channel
     * filter applies.
     */
    public LiveJNILib(boolean bIndepStream, int videoChNum, Callback cb){
        M_DEV = false;
        IsIndep[0] = bIndepStream;
        VideoChNum[0] = videoChNum;
        tmpChWidth = new int[1][videoChNum];
        tmpChHeight = new int[1][videoChNum];
        tmpChFormat = new int[1][videoChNum];
        this.cb = cb;
        defineVideoSize();
    }

    /**
     * JNI Layer of alv live adn playback playing function
     * for HD device
     * @param bSingle
     * @param cb
     */
    public LiveJNILib(boolean bSingle, Callback cb, int deviceCH, int maxCH){
        HD_MODE = true;
        this.cb = cb;
        // These writes go to the shared statics; arrays such as IsIndep and NVR_CUT_PANEL come
        // from field initialisers that ran before this body, so only the three caches below follow
        // deviceCH.
        this.DEVICE_CH = deviceCH;
        this.MAX_CH = maxCH;
        // Rows reserve MAX_CH columns, so subChannel up to MAX_CH fits.
        tmpChWidth = new int[DEVICE_CH][MAX_CH];
        tmpChHeight = new int[DEVICE_CH][MAX_CH];
        tmpChFormat = new int[DEVICE_CH][MAX_CH];
        defineVideoSize();
    }

    private void defineVideoSize() {
        // Low-heap devices get 1920x1088 and an 800 KiB video buffer instead of 2592x1944 and 1
        // MiB.
        boolean largeHeap = PelmetraLib.CanAllocateLargeHeap();
        if (largeHeap) {
            MAX_WIDTH = 2592;
            MAX_HEIGHT = 1944;
            BufferCapacity = 1024 * 1024;
        } else {
            MAX_WIDTH = 1920;
            MAX_HEIGHT = 1088;
            BufferCapacity = 800 * 1024;
        }
    }

    // RTSP playback skips the NVR split-panel filtering.
    public void SetIsRtspPB(boolean isRtspPB) {
        IsRtspPB = isRtspPB;
    }

    /**
     * Multi-device paging; GetBitsCB reads these only when M_DEV is set and M_SINGLE_CH is 0.
     */
    public void SetMultiDevCutBase(int cutBase){
        M_CUT_BASE = cutBase;
    }
    public void SetMultiDevCutPanel(int cutPanel){
        M_CUT_PANEL = cutPanel;
    }
    /**
     * 0 shows all channels subject to the panel; a positive 1-based value passes only that channel
     * and turns off panel filtering.
     */
    public void SetMultiDevSingleCh(int singleCh){
        M_SINGLE_CH = singleCh;
    }
    /**
     * 1-based channel whose audio is passed; a combo channel also passes when its row has a
     * positive entry at position M_AUDIO_CH-1.
     */
    public void SetMultiDevAudioCh(int audioCh){
        M_AUDIO_CH = audioCh;
    }
    /**
     * Stores the caller's arrays themselves, so the caller's later changes apply from the next
     * frame; rows must cover every arriving 1-based channel minus one.
     */
    public void SetMultiDevIsCombo(boolean[] bCombo){
        this.bIsCombo = bCombo;
    }
    public void SetMultiDevComboCh(int[][] comboCh){
        this.iComboCh = comboCh;
    }

    /**
     * index is the 0-based channel. vLoss becomes the VideoChNum that picks a panel table. The
     * audio sub-channel resets to 0, so only audioSubChannel 0 passes until SetNvrAudioCh is
     * called.
     */
    public void SetHdDeviceInfo(int index, boolean isIndep, int vLoss, int nvrCH, int splitNo, int panelType) {
        IsIndep[index] = isIndep;
        VideoChNum[index] = vLoss;
        NVR_SINGLE_CH[index] = nvrCH;
        NVR_CUT_BASE[index] = splitNo;
        NVR_CUT_PANEL[index] = panelType;
        NVR_AUDIO_CH[index] = 0;
    }

    // HD,
    // SINGLE_CH > 0 passes only that channel; 0 passes all channels.
    public void SetHdSingleCh(int channelNo){
        HD_SINGLE_CH = channelNo;
    }
    public void SetHdCutBase(int cutBase){
        HD_CUT_BASE = cutBase;
    }
    public void SetHdCutPanel(int cutPanel){
        HD_CUT_PANEL = cutPanel;
    }

    // HD,
    // Only audio from this channel is passed on; 0 drops all audio.
    public void SetHdAudioCh(int audioChannel) {
        HD_AUDIO_CH = audioChannel;
    }

    // HD,
    // Audio sub-channel accepted for the given channel.
    public void SetNvrAudioCh(int channel, int audioCh){
        // channel here is 0-based, matching the NVR_AUDIO_CH[channel - 1] lookup in GetAudioCB.
        NVR_AUDIO_CH[channel] = audioCh;
    }

    // Resets the cached image sizes so the next frame triggers a resize
    public void ClearTempImgSize(int channel){
        // Row length is MAX_CH, or videoChNum for the single-device constructor; the next frame
        // differs from the zeros, calls _ResizeImage and is still delivered because the old cache
        // was empty.
        for (int i = 0; i < tmpChWidth[channel].length; i++) {
            tmpChWidth[channel][i] = 0;
            tmpChHeight[channel][i] = 0;
            tmpChFormat[channel][i] = 0;
        }
    }

    // Allocates the direct buffers shared with the native layer
    public void InitBuffer(String ServerIP) {
        // Direct buffers let the native side reach their memory; this must run before frames
        // arrive, since GetBitsCB reads dispCHBuffer when rtpCHMode is 1.
        bitstreamBuf = ByteBuffer.allocateDirect(BufferCapacity);
        audiostreamBuf = ByteBuffer.allocateDirect(1024 * 8);
        logBuffer = ByteBuffer.allocateDirect(8192);
        // 16 bytes, the length of bVideoDispCH that GetBitsCB copies into.
        dispCHBuffer = ByteBuffer.allocateDirect(16);

        Init(bitstreamBuf, audiostreamBuf, logBuffer, dispCHBuffer);
    }
    // When set, all video and audio frames are dropped
    public void SetPassAll(boolean isPassAll) {
        PASS_ALL = isPassAll;
    }

    /** Drops up to 20 frames whose display channel
     *  differs from the new DVR channel
     */
    public void SetDvrNewCh(int newCh) {
        // Resetting the counter rearms the 20-frame skip on every call.
        DVR_NEW_CH = newCh;
        DvrPassCnt = 0;
    }


    /** Sets the split panel of a channel
     * @param CutPanelNo split base times ten plus page (E.g. 42 = second page of 4 split)
     */
    public void SetCutPanel(int channel, int CutPanelNo){
        NVR_CUT_PANEL[channel] = CutPanelNo;
    }
    public void SetCutBase(int channel, int CutBaseNo){
        NVR_CUT_BASE[channel] = CutBaseNo;
    }
    public void SetNvrSingleCh(int channel, int SingleNo){
        NVR_SINGLE_CH[channel] = SingleNo;
    }

    // Filters each video frame by channel and split panel,
    // then hands it to the callback
    public void GetBitsCB(int _channel) {
        // _channel keeps the native value for the catch log; only combo remapping updates it.
        int channel = _channel;
        // channel is 0-based below, the multi device panels count from 1
        int startChannel = 1;
        try {
            if (PASS_ALL) {
                return;
            }

            if (rtpCHMode == 1) {
                // The relative get advances the 16-byte buffer to its end; rewinding lets the next
                // frame's get succeed instead of underflowing into the catch.
                dispCHBuffer.get(bVideoDispCH, 0, bVideoDispCH.length);
                dispCHBuffer.position(0);
            }

            if (M_DEV) {
                // Example: channel 2 with row iComboCh[1] = {5, 7, 9}. The diagonal 7 differs from
                // subChannel 9, the search finds 9 at i=2, and the frame continues as channel 3;
                // with no match it stays channel 2.
                if (bIsCombo[channel - 1]) {
                    if (iComboCh[channel - 1][channel - 1] != subChannel) {
                        for (int i = 0; i < iComboCh[channel - 1].length; i++) {
                            if (iComboCh[channel - 1][i] == subChannel) {
                                channel = i + 1;
                                _channel = channel;
                                break;
                            }
                        }
                    }
                }
            }

            // Both single-channel filters compare the 1-based channel after remapping.
            if (HD_MODE) {
                if ((HD_SINGLE_CH > 0) && (HD_SINGLE_CH != channel)) {
                    return;
                }
            }
            if (M_DEV) {
                if ((M_SINGLE_CH > 0) && (M_SINGLE_CH != channel)) {
                    return;
                }
            }

            // Non-positive sizes or buflen are dropped with only a log line; frames over MAX_WIDTH
            // or MAX_HEIGHT also alert, e.g. 2592x1944 on a low-heap device limited to 1920x1088.
            if ((buflen <= 0) || (width <= 0) || (height <= 0)
                    || (width > MAX_WIDTH) || (height > MAX_HEIGHT)) {
                if ((width > MAX_WIDTH) || (height > MAX_HEIGHT)) {
                    cb._AlertOverBufferSize(channel - 1);
                }
                Log.e(TAG, "DROP wrong size buflen="+buflen+" size="+width+"x"+height);
                return;
            }

            // Only subChannel 0 frames are checked, and bVideoDispCH[0] is current only when
            // rtpCHMode is 1; after 20 skips, frames pass regardless.
            if ((DVR_NEW_CH > 0) && (subChannel == 0) && (DvrPassCnt < 20) && (DVR_NEW_CH <= 16)) {
                if (DVR_NEW_CH != bVideoDispCH[0]) {
                    Log.w(TAG, "LiiveJNILib PASS!! DVR_NEW_CH="+ DVR_NEW_CH + ", bVideoDispCH[0]="+ bVideoDispCH[0]);
                    DvrPassCnt++;
                    return;
                }
            }

            // From here channel is 0-based and indexes the per-device arrays and the size caches.
            channel--;

            boolean bCutChannel = true;
            // channel + startChannel is the 1-based number; a base or panel code not listed leaves
            // bCutChannel true, so the frame passes.
            if (M_DEV) {
                if (M_SINGLE_CH == 0) {
                    // Pages 62 and 63 pull their start back to fill the page: with M_ChildNo 10,
                    // panel 62 drops numbers below min(10, 12) - 5 = 5, so the page shows channels
                    // 5..10.
                    if (M_CUT_BASE == 6) {
                        if ((M_CUT_PANEL == 61) && (channel + startChannel > 6)){ bCutChannel = false; }
                        else if ((M_CUT_PANEL == 62) && ((channel + startChannel > 12) || (channel + startChannel < Math.min(M_ChildNo, 12) - 5))){ bCutChannel = false; }
                        else if ((M_CUT_PANEL == 63) && (channel + startChannel < M_ChildNo - 5)){ bCutChannel = false; }
                    } else if (M_CUT_BASE == 4) {
                        // Base 4 follows the same scheme with four per page and a start of
                        // min(M_ChildNo, page end) - 3.
                        if ((M_CUT_PANEL == 41) && (channel + startChannel > 4)){ bCutChannel = false; }
                        else if ((M_CUT_PANEL == 42) && ((channel + startChannel > 8) || (channel + startChannel < Math.min(M_ChildNo, 8) - 3))){ bCutChannel = false; }
                        else if ((M_CUT_PANEL == 43) && ((channel + startChannel > 12) || (channel + startChannel < Math.min(M_ChildNo, 12) - 3))){ bCutChannel = false; }
                        else if ((M_CUT_PANEL == 44) && (channel + startChannel < M_ChildNo - 3)){ bCutChannel = false; }
                    } else if (M_CUT_BASE == 9) {
                        // Base 9 has two pages; page 92 starts at M_ChildNo - 8.
                        if ((M_CUT_PANEL == 91) && (channel + startChannel > 9)){ bCutChannel = false; }
                        else if ((M_CUT_PANEL == 92) && (channel + startChannel < M_ChildNo - 8)){ bCutChannel = false; }
                    }
                }
            } else {
                // These rules filter by subChannel within one device. They are skipped in RTSP
                // playback, for dependent streams and when a single sub-channel is chosen, and a
                // panel code missing from the table for that VideoChNum passes everything.
                if (IsRtspPB == false && IsIndep[channel]) {
                    if (NVR_SINGLE_CH[channel] == 0) {
                        if (VideoChNum[channel] == 6) {
                            // Page N of an n-way split passes subChannel (N-1)n+1 to Nn, while the
                            // last page starts earlier to stay full, e.g. 6 channels with panel 42
                            // passes 3..6.
                            if ((NVR_CUT_PANEL[channel] == 41) && (subChannel > 4)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 42) && (subChannel < 3)) {
                                bCutChannel = false;
                            }
                        } else if (VideoChNum[channel] == 8) {
                            if ((NVR_CUT_PANEL[channel] == 41) && (subChannel > 4)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 42) && (subChannel < 5)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 61) && (subChannel > 6)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 62) && (subChannel < 3)) {
                                bCutChannel = false;
                            }
                        } else if (VideoChNum[channel] == 9) {
                            if ((NVR_CUT_PANEL[channel] == 41) && (subChannel > 4)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 42) && ((subChannel < 5) || (subChannel > 8))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 43) && (subChannel < 6)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 61) && (subChannel > 6)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 62) && (subChannel < 4)) {
                                bCutChannel = false;
                            }
                        } else if (VideoChNum[channel] == 12) {
                            if ((NVR_CUT_PANEL[channel] == 41) && (subChannel > 4)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 42) && ((subChannel < 5) || (subChannel > 8))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 43) && (subChannel < 9)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 61) && (subChannel > 6)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 62) && (subChannel < 7)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 91) && (subChannel > 9)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 92) && (subChannel < 4)) {
                                bCutChannel = false;
                            }
                        } else if (VideoChNum[channel] == 16) {
                            if ((NVR_CUT_PANEL[channel] == 41) && (subChannel > 4)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 42) && ((subChannel < 5) || (subChannel > 8))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 43) && ((subChannel < 9) || (subChannel > 12))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 44) && (subChannel < 13)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 61) && (subChannel > 6)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 62) && ((subChannel < 7) || (subChannel > 12))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 63) && (subChannel < 11)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 91) && (subChannel > 9)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 92) && (subChannel < 8)) {
                                bCutChannel = false;
                            }
                        } else if (VideoChNum[channel] == 36) {
                            if ((NVR_CUT_PANEL[channel] == 41) && (subChannel > 4)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 42) && ((subChannel < 5) || (subChannel > 8))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 43) && ((subChannel < 9) || (subChannel > 12))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 44) && ((subChannel < 13) || (subChannel > 16))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 45) && ((subChannel < 17) || (subChannel > 20))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 46) && ((subChannel < 21) || (subChannel > 24))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 47) && ((subChannel < 25) || (subChannel > 28))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 48) && ((subChannel < 29) || (subChannel > 32))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 49) && (subChannel < 33)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 61) && (subChannel > 6)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 62) && ((subChannel < 7) || (subChannel > 12))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 63) && ((subChannel < 13) || (subChannel > 18))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 64) && ((subChannel < 19) || (subChannel > 24))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 65) && ((subChannel < 25) || (subChannel > 30))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 66) && (subChannel < 31)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 91) && (subChannel > 9)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 92) && ((subChannel < 10) || (subChannel > 18))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 93) && ((subChannel < 19) || (subChannel > 27))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 94) && (subChannel < 28)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 121) && (subChannel > 12)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 122) && ((subChannel < 13) || (subChannel > 24))) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 123) && (subChannel < 25)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 161) && (subChannel > 16)) {
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 162) && ((subChannel < 17) || (subChannel > 32))) {
                                // The last 16-way page starts at 21 so it still shows 16 of the 36
                                // channels: 21..36.
                                bCutChannel = false;
                            } else if ((NVR_CUT_PANEL[channel] == 163) && (subChannel < 21)) {
                                bCutChannel = false;
                            }
                        }
                    }
                }
            }

            if (!bCutChannel) return;
            // Independent streams cache one size per sub-channel at column subChannel-1; all other
            // frames share column 0.
            int index = 0;
            if (M_DEV) {
                index = 0;
            } else {
                if (IsIndep[channel]) {
                    index = subChannel - 1;
                }
            }

            // Example: the cache holds 1920x1080 with format 255 and a 1280x720 frame arrives.
            // _ResizeImage runs, the cache takes the new size and this frame is dropped; the next
            // 1280x720 frame matches and is delivered. When any cached value was 0, the changed
            // frame is delivered at once.
            if ((width != tmpChWidth[channel][index])
                    || (height != tmpChHeight[channel][index])
                    || streamFormat != tmpChFormat[channel][index]) {
                cb._ResizeImage(channel, index);
                if ((tmpChWidth[channel][index] != 0)
                        && (tmpChHeight[channel][index] != 0)
                        && tmpChFormat[channel][index] != 0) {
                    tmpChWidth[channel][index] = width;
                    tmpChHeight[channel][index] = height;
                    tmpChFormat[channel][index] = streamFormat;
                    return;
                } else {
                    tmpChWidth[channel][index] = width;
                    tmpChHeight[channel][index] = height;
                    tmpChFormat[channel][index] = streamFormat;
                }
            }

            cb._VideoStreamImage(channel);
        } catch (Exception e) {
            // Any exception, such as an array index outside the arrays for an unexpected channel,
            // only drops this frame.
            Log.e(TAG, ">>>>>>>> GetBitsCB(" + _channel + ") <<<<<<<<<< ", e);
            e.printStackTrace();
        }
    }


    /**
     * Forwarded even when PASS_ALL is set; PASS_ALL only appears in the log.
     */
    public void GetErrorCB(int code, int param1, int param2) {
        try {
            Log.d(TAG, "LiveJNILib GetErrorCB(" + code + ", " + param1 + ", " + param2 + ") PASS_ALL="+ PASS_ALL);
            cb._ShowErrorCBLog(code, param1, param2);
        } catch (Exception e) {
            Log.e(TAG, ">>>>>>>> GetErrorCB(" + code + ") <<<<<<<<<< E=" + e.toString());
            e.printStackTrace();
        }
    }

    private void GetLogCB(int category, int level) {

    }

    public void GetAudioCB(int _channel) {
        int channel = _channel;
        try {
            if (PASS_ALL) {
                return;
            }

            // Example: M_AUDIO_CH 3 and combo channel 2 with iComboCh[1][2] = 4 > 0 passes, while
            // a non-combo channel other than 3 is dropped.
            if (M_DEV) {
                if (M_AUDIO_CH != channel) {
                    boolean bMatch = false;
                    if (bIsCombo[channel - 1]) {
                        for (int i = 0; i < iComboCh[channel - 1].length; i++) {
                            if (iComboCh[channel - 1][i] > 0) {
                                if (i + 1 == M_AUDIO_CH) {
                                    bMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (bMatch == false) {
                        return;
                    }
                }
            }

            // Same remapping as GetBitsCB, keyed on audioSubChannel instead of subChannel.
            if (M_DEV) {
                if (bIsCombo[channel - 1]) {
                    if (iComboCh[channel - 1][channel - 1] != audioSubChannel) {
                        for (int i = 0; i < iComboCh[channel - 1].length; i++) {
                            if (iComboCh[channel - 1][i] == audioSubChannel) {
                                channel = i + 1;
                                break;
                            }
                        }
                    }
                }
            }

            // M_DEV is false in HD mode, so channel still equals _channel; the frame passes only
            // from HD_AUDIO_CH and only when audioSubChannel equals that channel's NVR_AUDIO_CH.
            if (HD_MODE) {
                if (HD_AUDIO_CH == 0) {
                    Log.i(TAG, "LiveJNILib Drop audio!!! from GetAudioCB("+ _channel +") HD_AUDIO_CH=="+ HD_AUDIO_CH);
                    return;
                } else if (HD_AUDIO_CH != _channel) {
                    Log.d(TAG, "LiveJNILib Drop audio!!! from GetAudioCB("+ _channel +") HD_AUDIO_CH=="+ HD_AUDIO_CH);
                    return;
                } else if (NVR_AUDIO_CH[channel - 1] != audioSubChannel) {
                    Log.v(TAG, "LiveJNILib Drop audio!!! from GetAudioCB("+ _channel +") NVR_AUDIO_CH["+ (channel-1) +"]"+ NVR_AUDIO_CH[channel - 1] +" != audioSubChannel=" + audioSubChannel);
                    return;
                }
            }

            // In the single regular device mode none of the filters above apply, so every audio
            // frame reaches here unless PASS_ALL is set.
            cb._AudioStream(channel - 1);
        } catch (Exception e) {
            Log.e(TAG, ">>>>>>>> GetAudioCB(" + _channel + ") <<<<<<<<<< E=" + e.toString());
            e.printStackTrace();
        }

    }

    static {
        try {
            // A load failure is ignored, so the class still loads; the native methods then throw
            // UnsatisfiedLinkError when called.
            System.loadLibrary("liveclientjni");
        } catch (UnsatisfiedLinkError e) {

        }
    }

    public native int Login(int timeout, String serverip, String user, String pwd,
                            String macaddr, int dataport, int capport, int flags, String uid, int cameraid);
    public native void Exit();
    public native void Init(ByteBuffer stream, ByteBuffer audiostream, ByteBuffer log, ByteBuffer dispChannel);
    public native void Logout(int handle, int channel);
    public native void SetParameter(int para, String strValue);
    public native void SetCache(int bufferSize);
}
