package com.brimelin.homesysvideo;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;

public class LiveViewHd implements TypeDefine {
    private ImageButton ibAudioCh;
    private ImageButton ibFullSequence;
    private ImageButton ibMultiCut;
    private ImageButton ibMultiCut12Ch;
    private ImageButton ibMultiCut16Ch;
    private ImageButton ibMultiCut6Ch;
    private ImageButton ibMultiCut9Ch;
    private ImageButton ibPtzControl;
    private ImageButton ibRecorder;
    private ImageButton ibSingleCh;
    private ImageView ivMicrophone;
    private LinearLayout llIPCamAudio;
    private LinearLayout llMultiCut;
    public LiveTouchQuickPTZ myQuickPTZ;
    public RelativeLayout rlPtzSetupBar;
    private ScrollView svAudioCh;
    private KScrollView svPtzControl;
    private ScrollView svSingleCh;
    public int deviceId = 0;
    private boolean firstDrawFlag = true;
    public boolean IsAnimating = false;
    public DeviceList parent;
    public LiveViewHd_Live mLive;
    public LiveViewHdUI_Lib mUI;

    public boolean MultiCutShowFlag = false;
    public boolean SingleChShowFlag = false;

    // <NVR Audio>
    public boolean AudioChShowFlag = false;
    public int AudioDev = -1;    // AudioDev / deviceId
    public boolean AudioOnEnable = false;
    public boolean AudioNvrCheckEdit = false;

    public boolean SpeakerEnable = false;
    public boolean IPCamAudioOpen = false;
    // </NVR Audio>

    public boolean PtzControlShowFlag = false;
    public boolean PtzSetupShowFlag = false;

    // NVR config
    public int DvrDepCH = 1;

    // <NVR Live Record>
    public int[] LiveRec = new int[36];
    public boolean CareLiveRecord = false;
    public boolean LiveRecApplyFlag = false;
    public boolean LiveRecEdit = false;
    // </NVR Live Record>

    private void clickLiveRecord() {
        // HD_SINGLE_CH below 1 means no device is in single view; live recording is ignored until
        // one is.
        if (mLive.HD_SINGLE_CH < 1) return;

        CareLiveRecord = true;
        LOG(TypeDefine.LL.V, "clickLiveRecord");
        if (ko.IsIndep) {
            // NVR_SINGLE_CH holds a 1-based channel, with 0 meaning the multi-cut view. In cut
            // view the button toggles per-channel check icons instead of recording directly.
            if (mLive.NVR_SINGLE_CH[deviceId] == 0) {    // cut
                LiveRecordBtnShow(!LiveRecEdit);
            } else {    // single ch
                int ch = mLive.NVR_SINGLE_CH[deviceId] - 1;
                if (ko.IsCanLiveRecord[ch]) {
                    LiveRecordSetCh(ch);
                } else {
                    PelmetraLib.showToast(parent, R.string.onlySupportH264);
                }
            }
        } else {
            // Without independent channels only channel 0 records.
            if (ko.IsCanLiveRecord[0]) {
                LiveRecordSetCh(0);
            } else {
                PelmetraLib.showToast(parent, R.string.onlySupportH264);
            }
        }
        LOG(TypeDefine.LL.V, "clickLiveRecord <end>");
    }

    /**
     * LiveRec states: 0 idle, 1 start requested, 3 stop requested. updateLiveRecordBtn also treats
     * 2 as active. Any non-zero state is handled as a stop.
     */
    private void LiveRecordSetCh(int ch) {
        if (LiveRec[ch] == 0) {
            if (ko.IsIndep) {
                updateSingleChEnable();
                // SingleChEnable is 1-based (index 0 unused), while ch here is 0-based.
                if (!SingleChEnable[ch + 1]) {
                    Log.e("AAA", "LiveRecordSetCh SingleChEnable[" + (ch + 1) + "] = " + SingleChEnable[ch + 1]);
                    return;
                }
            } else {
                // Without independent channels, the shared loss and cover flags decide, and
                // nothing starts before the first frame is drawn.
                if (bVLoss || bVCover || firstDrawFlag) {
                    Log.e("AAA", "LiveRecordSetCh bVLoss=" + bVLoss + ", bVCover=" + bVCover + ", firstDrawFlag=" + firstDrawFlag);
                    return;
                }
            }

            LiveRec[ch] = 1;    // start
            // The message what is the channel, so removeMessages(ch) cancels only that channel's
            // timer. The duration preference is in seconds, so "30" gives 30000 ms; a non-numeric
            // value makes parseInt throw.
            liveRecordHandler.sendEmptyMessageDelayed
                    (ch, Integer.parseInt(PelmetraLib.pref_record_duration) * 1000);
            LiveRecApplyFlag = true;
        } else {
            LiveRec[ch] = 3;    // stop
            mLive.SetLiveRecord(ch, true);
            CloseLiveRecordHandler(ch);
        }

        updateLiveRecordBtn();
    }

    public void updateLiveRecordBtn() {
        if (mLive.HD_SINGLE_CH < 1) return;

        // Only the device whose 1-based position equals HD_SINGLE_CH shows recording state; the
        // others show the plain icon.
        if (mLive.HD_SINGLE_CH != deviceId + 1) {
            ibRecorder.setImageResource(R.drawable.live_record);
            return;
        }

        if (LiveRecEdit) {
            ibRecorder.setImageResource(R.drawable.live_record_g);
            return;
        }

        boolean showBtnRed = false;
        for (int ch = 0; ch < ko.VideoChNum; ch++) {
            if (LiveRec[ch] == 1 || LiveRec[ch] == 2) {
                // Red counts a channel only if it is visible: every channel when channels are not
                // independent or in cut view, otherwise only the current single channel.
                if (!ko.IsIndep || mLive.NVR_SINGLE_CH[deviceId] == 0 ||
                        mLive.NVR_SINGLE_CH[deviceId] == ch + 1) {
                    showBtnRed = true;
                    break;
                }
            }
        }
        ibRecorder.setImageResource(showBtnRed ? R.drawable.live_record_r : R.drawable.live_record);
    }

    public void CloseLiveRecordHandler(int ch) {
        liveRecordHandler.removeMessages(ch);
    }

    /**
     * Entering edit mode refreshes channel availability first, so check icons reflect current
     * video loss and cover.
     */
    public void LiveRecordBtnShow(boolean flag) {
        try {
            // set btn layout
            LiveRecEdit = flag;
            if (LiveRecEdit) {
                updateSingleChEnable();
            }
            for (int ch = 0; ch < LiveRec.length; ch++) {
                boolean isReady = flag && SingleChEnable[ch + 1];
                boolean isRecording = isReady && LiveRec[ch] > 0;
                LOG(TypeDefine.LL.I, "LiveRec[" + ch + "]=" + LiveRec[ch] + " will " +
                        (isReady ? "SHOW" : "HIDE") + " check icon.");

                mUI.LiveRecordCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId],
                        mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum, ch, isReady, isRecording);
            }
            updateLiveRecordBtn();
        } catch (Exception e) {
        }
    }

    /**
     * The return value comes from the state before the call. It is true even when LiveRecordSetCh
     * refuses to start because the channel is unavailable.
     */
    public boolean toggleLiveRecordCh(int ch) {
        boolean isRecord = LiveRec[ch] > 0;
        LiveRecordSetCh(ch);
        return !isRecord;
    }

    private void closeAllLiveRecording() {
        for (int i = 0; i < LiveRec.length; i++) {
            if (LiveRec[i] > 0) {    // if recording
                LiveRec[i] = 3;
                mLive.SetLiveRecord(i, true);
            }
        }
    }


    /**
     * choice is either a 1-based channel (at most VideoChNum) or a cut code: 8017 4-cut, 8020
     * 6-cut, 8018 9-cut, 8021 12-cut, 8019 16-cut.
     */
    private void BtnToSetDVRCH(int choice) {
        if (mLive.HD_SINGLE_CH < 1) return;

        if (ko.IsIndep) {
            mUI.ShowImageView(deviceId, R.id.ivMyLiveView, choice <= ko.VideoChNum ? View.VISIBLE : View.GONE);
            getPanelSize();
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr4Cut, choice == 8017 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr6CutLand, choice == 8020 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr9Cut, choice == 8018 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr12CutLand, choice == 8021 ? View.VISIBLE : View.GONE);
            mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr16Cut, choice == 8019 ? View.VISIBLE : View.GONE);

            // Switching to a cut layout ends full sequence.
            if (choice > ko.VideoChNum) {
                FullSequenceCh = 0;
            }

            switch (choice) {
                case 8017:
                    mUI.SetLoadingImageNvrCut(deviceId, 4);
                    break;
                case 8020:
                    // The loading image is skipped when the panel already equals the compared
                    // value and all channels fit that layout.
                    if (ko.VideoChNum > 6 || mLive.NVR_CUT_PANEL[deviceId] != 61) {
                        mUI.SetLoadingImageNvrCut(deviceId, 6);
                    }
                    break;
                case 8018:
                    if (ko.VideoChNum > 9 || mLive.NVR_CUT_PANEL[deviceId] != 91) {
                        mUI.SetLoadingImageNvrCut(deviceId, 9);
                    }
                    break;
                case 8021:
                    if (ko.VideoChNum > 12 || mLive.NVR_CUT_PANEL[deviceId] != 121) {
                        mUI.SetLoadingImageNvrCut(deviceId, 12);
                    }
                    break;
                case 8019:
                    if (ko.VideoChNum > 16 || mLive.NVR_CUT_PANEL[deviceId] != 161) {
                        mUI.SetLoadingImageNvrCut(deviceId, 16);
                    }
                    break;
                default:
                    // The animation runs only on an actual channel change; choice - 1 turns it
                    // into a 0-based index.
                    if (choice != mLive.NVR_SINGLE_CH[deviceId]) {
                        IsAnimating = true;
                        if (CareLiveRecord) {
                            mUI.ShowImageView(deviceId, R.id.ivLiveRecordingSingleCh, View.GONE);
                        }
                        showSingleChChangeAnim(choice - 1);
                    }
                    break;
            }
        }

        // Without independent channels only this part runs; none of the layout views are touched.
        mLive.setDVRCH(choice);
        mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], choice, ko);
        checkPtzControlBtns(choice);
    }

    private int FullSequenceCh = 0;

    private void SetFullSequence() {
        // Sequence starts from the current channel, or from channel 1 when coming from cut view.
        FullSequenceCh = mLive.NVR_SINGLE_CH[deviceId] == 0 ? 1 : mLive.NVR_SINGLE_CH[deviceId];
        BtnToSetDVRCH(FullSequenceCh);
        // Pending messages are cleared so only one sequence timer exists. The delay is
        // pref_sequence_time seconds.
        fullSequenceHandler.removeCallbacksAndMessages(null);
        fullSequenceHandler.sendEmptyMessageDelayed
                (0, Integer.parseInt(PelmetraLib.pref_sequence_time) * 1000);
    }


    private void showMultiCutAnim() {
        startAnimationBC(2, (MultiCutShowFlag ? R.anim.fadeout : R.anim.fadein), llMultiCut, null, 0);
    }

    private void showMultiCutPanel() {
        llMultiCut.setVisibility(MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ibMultiCut.setImageResource(MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
        // 6-cut is offered only with independent channels and more than 4 channels; 12-cut only on
        // ko.IsSuperDvr.
        ibMultiCut6Ch.setVisibility(ko.VideoChNum > 4 && ko.IsIndep ? View.VISIBLE : View.GONE);
        ibMultiCut9Ch.setVisibility(ko.VideoChNum > 6 ? View.VISIBLE : View.GONE);
        ibMultiCut12Ch.setVisibility(ko.IsSuperDvr ? View.VISIBLE : View.GONE);
        ibMultiCut16Ch.setVisibility(ko.VideoChNum > 9 ? View.VISIBLE : View.GONE);
        ibFullSequence.setVisibility(ko.IsIndep ? View.VISIBLE : View.GONE);
    }


    private void showSingleChAnim() {
        startAnimationBC(3, (SingleChShowFlag ? R.anim.fadeout : R.anim.fadein), svSingleCh, null, 0);
    }

    private void showSingleChPanel() {
        svSingleCh.setVisibility(SingleChShowFlag ? View.VISIBLE : View.GONE);
        ibSingleCh.setImageResource(SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
        if (SingleChShowFlag) {
            checkSingleChButtons();
        }
    }

    private void checkSingleChButtons() {
        updateSingleChEnable();
        LOG(TypeDefine.LL.V, "checkSingleChButtons() ko.VideoChNum=" + ko.VideoChNum);

        // 弱化/可選頻道
        mUI.displaySingleChButtons(ko.VideoChNum);

        // 開啟單頻按鈕
        mUI.displaySingleChButtonsEnable(ko.VideoChNum,
                ko.IsIndep ? mLive.NVR_SINGLE_CH[deviceId] : DvrDepCH);
    }

    private void updateSingleChEnable() {
        // 取得遺失訊號與遮蔽訊號頻道資訊
        if (mLive.mLiveLib.rtpCHMode == 2) {
            String vLossCH = mLive.mLiveLib.vlossCHStr;
            String coverCH = mLive.mLiveLib.coverCHStr;
            // The arrays are rebuilt on every call, so channels absent from the string are
            // cleared.
            bVLoss16Ch = new boolean[36];
            if (!vLossCH.equals("")) {
                String[] split = vLossCH.split(",");
                for (int i = 0; i < split.length; i++) {
                    bVLoss16Ch[Integer.parseInt(split[i]) - 1] = true;
                }
            }
            bVCover16Ch = new boolean[36];
            if (!coverCH.equals("")) {
                String[] split = coverCH.split(",");
                for (int i = 0; i < split.length; i++) {
                    // With SupervisorCovertUnlock, covered channels stay selectable.
                    bVCover16Ch[Integer.parseInt(split[i]) - 1] = ko.SupervisorCovertUnlock ? false : true;
                }
            }

            try {
                for (int i = 0; i < ko.VideoChNum; i++) {
                    SingleChEnable[i + 1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
                }
            } catch (Exception _e) {
            }
        } else {
            for (int i = 0; i < ko.VideoChNum; i++) {
                // Otherwise bit i of the mask stands for channel i+1; a mask of 5 (binary 101)
                // flags channels 1 and 3. The > 0 test makes a negative mask, with bit 31 set,
                // count as no channel. Entries past VideoChNum keep their previous values.
                bVLoss16Ch[i] = mLive.mLiveLib.vlossCH > 0 && (mLive.mLiveLib.vlossCH >> i & 1) > 0;
                bVCover16Ch[i] = mLive.mLiveLib.coverCH > 0 && (mLive.mLiveLib.coverCH >> i & 1) > 0 &&
                        !ko.SupervisorCovertUnlock;
                SingleChEnable[i + 1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
            }
        }
    }


    // <NVR Audio>
    private void clickNvrAudioCheck() {
        AudioNvrCheckEdit = !AudioNvrCheckEdit;
        if (AudioNvrCheckEdit) {
            updateSingleChEnable();
        }

        boolean isCheckReady = false;
        for (int ch = 0; ch < ko.VideoChNum; ch++) {
            // The selected tick appears only when this device owns audio and its 1-based audio
            // channel matches.
            boolean isReady = AudioNvrCheckEdit && SingleChEnable[ch + 1];
            isCheckReady = isReady || isCheckReady;
            mUI.NvrAudioCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId],
                    ko.VideoChNum, ch, isReady, isReady && AudioDev == deviceId && mLive.NVR_AUDIO_CH[deviceId] == ch + 1);
        }
        // If edit mode was entered but no channel is available, it shows a toast and leaves edit
        // mode.
        if (!AudioNvrCheckEdit || isCheckReady) {
            ibAudioCh.setImageResource(AudioNvrCheckEdit ? R.drawable.live_audio_g : R.drawable.live_audio);
        } else {
            PelmetraLib.showToast(parent, "Error: audio channel isnot found.");
            AudioNvrCheckEdit = false;
        }
    }

    public void setNvrAudioCh(int audioCh) {
        mLive.setAudioCH(deviceId, audioCh);
        if (AudioDev != deviceId) mLive.SetHdAudioPlayDev(deviceId);
        // This call toggles edit mode, so picking a channel from the check overlay closes it.
        clickNvrAudioCheck();
    }

    private void showAudioChAnim() {
        startAnimationBC(4, (AudioChShowFlag ? R.anim.fadeout : R.anim.fadein), svAudioCh, null, 0);
    }

    private void showAudioChPanel() {
        svAudioCh.setVisibility(AudioChShowFlag ? View.VISIBLE : View.GONE);
        ibAudioCh.setImageResource(AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
        if (AudioChShowFlag) {
            checkAudioChButtons();
        }
    }

    private void checkAudioChButtons() {
        LOG(TypeDefine.LL.V, "checkAudioChButtons() ko.VideoChNum=" + ko.VideoChNum);

        // 弱化/可選頻道
        mUI.displayAudioChButtons(ko.AudioChNum);

        // 開啟聲源按鈕
        mUI.displayAudioChButtonsEnable(AudioDev == deviceId,
                ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
    }

    private void setAudioOnEnable() {
        if (AudioDev == deviceId) { // mute on
            mLive.SetHdAudioPlayDev(deviceId);
            mUI.displayAudioChButtonsEnable(false, ko.AudioChNum,
                    0);
        } else {    // mute off
            mLive.SetHdAudioPlayDev(deviceId);
            int audioCh = mLive.NVR_AUDIO_CH[deviceId];
            // The channel is zeroed so that setAudioChOn sees a differing channel and sends it
            // again with setAudioCH.
            mLive.NVR_AUDIO_CH[deviceId] = 0;
            setAudioChOn(audioCh);
        }
    }

    private void setAudioChOn(int audioCh) {
        // mute off
        if (AudioDev != deviceId) {
            mLive.NVR_AUDIO_CH[deviceId] = audioCh;
            setAudioOnEnable();
            return;
        }

        if (audioCh != mLive.NVR_AUDIO_CH[deviceId]) {
            mLive.NVR_AUDIO_CH[deviceId] = audioCh;
            mLive.setAudioCH(deviceId, audioCh);
        }

        // 開啟聲源按鈕
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUI.displayAudioChButtonsEnable(AudioDev == deviceId,
                        ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
            }
        }, 100);
    }




    /***********************************/
    /**
     * ====== IPCAM RELATED ============*
     */

    private void showIPCamAudioAnim() {
        // Without audio channels the button toggles audio directly and no panel opens.
        if (ko.AudioChNum > 0) {
            startAnimationBC(4, (AudioChShowFlag ? R.anim.fadeout : R.anim.fadein), llIPCamAudio, null, 0);
        } else {
            IPCamAudioOpen = !IPCamAudioOpen;
            mLive.setAudioToggle(IPCamAudioOpen);
            showIPCamAudioPanel();
        }
    }

    private void showIPCamAudioPanel() {
        boolean hasAudio = ko.AudioChNum > 0;
        llIPCamAudio.setVisibility(AudioChShowFlag && hasAudio ? View.VISIBLE : View.GONE);
        ibAudioCh.setImageResource(IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
        if (hasAudio) {
            displayIPCamAudioButtons();
        }
    }

    private void displayIPCamAudioButtons() {
        ((ImageButton) findViewById(R.id.ibIPCamAudioOn)).setImageResource(
                AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) :
                        R.drawable.live_audio_on_w);
        ((ImageButton) findViewById(R.id.ibSpeaker)).setImageResource(
                AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) :
                        R.drawable.live_speaker_g);
        ivMicrophone.setVisibility(AudioOnEnable && SpeakerEnable && AudioChShowFlag ?
                View.VISIBLE : View.GONE);
    }

    private void setIPCamAudioOnEnable() {
        // Audio cannot be turned off while the speaker is on, and the speaker needs audio on (see
        // setIPCamSpeaker). So SpeakerEnable implies AudioOnEnable.
        if (SpeakerEnable) return;
        AudioOnEnable = !AudioOnEnable;

        if (AudioDev != deviceId) {
            mLive.SetHdAudioPlayDev(deviceId);
        }
        displayIPCamAudioButtons();
        mLive.setAudioToggle(AudioOnEnable);
    }

    private void setIPCamSpeaker() {
        if (!AudioOnEnable) return;
        SpeakerEnable = !SpeakerEnable;
        displayIPCamAudioButtons();
        mLive.setMicrophone(SpeakerEnable);
    }




    /***********************************/
    /**
     * ====== IPCAM AUDIO END ============*
     */


    private void showPtzControlAnim() {
        startAnimationBC(5, (PtzControlShowFlag ? R.anim.fadeout : R.anim.fadein), svPtzControl, null, 0);
    }

    public void showPtzControlPanel() {
        LOG(TypeDefine.LL.V, "showPtzControlPanel()");
        ibPtzControl.setImageResource(PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        svPtzControl.setVisibility(PtzControlShowFlag ? View.VISIBLE : View.GONE);
        // Closing the control panel also hides the setup bar.
        if (!PtzControlShowFlag && PtzSetupShowFlag) {
            PtzSetupShowFlag = false;
            rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }

        myQuickPTZ = null;

        if (ko.myQuickPtzOn) {
            SetQuickPTZ(false);
        }
        initPtzControlPanel();
        updatePtzButtons();
        if (PtzControlShowFlag && (ImageButton) findViewById(2028) != null) {
            PtzSetupShowFlag = false;
            showPtzSetupAnim(2028);
        }
    }

    // swipe, framerate, etc.
    private void updatePtzButtons() {
        mUI.showPtzControlBtn(2009);

        if (NvrPtzSwipeForDPTZ) {    // nvr dptz
            SetPtzSwipe(ko.myPtzDPTZOn);
        }
        if (ko.IsSupportFrameRateControl) {
            mUI.showPtzControlBtn(2030);
        }

        mUI.showPtzControlBtn(2004);
        mUI.showPtzControlBtn(2019);
    }

    /**
     * 顯示PTZ控制面板的包含btns,透過更新PtzBtnArr陣列內的btns
     */
    private void initPtzControlPanel() {
        LOG(TypeDefine.LL.V, "initPtzControlPanel()");
        if (!PtzControlShowFlag || PtzBtnArr == null || PtzBtnArr.length < 1) {
            LOG(TypeDefine.LL.W, "PtzBtnArr null return!!!");
            return;
        }

        //用CHECK當前CH是否有開ptz功能
        mUI.EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
        // EZumChNo 0 is cut view and gets the full button set. For a single channel with
        // EZumShowOn off, codes 2032..2038 inclusive are dropped. EZumShowOn is indexed by 1-based
        // channel.
        if (mUI.EZumChNo == 0 || EZumShowOn[mUI.EZumChNo]) {
            int[] TmpBtnArr = new int[PtzBtnArr.length];
            // A copy is passed, so the view builder never holds PtzBtnArr itself.
            System.arraycopy(PtzBtnArr, 0, TmpBtnArr, 0, PtzBtnArr.length);

            svPtzControl.removeAllViews();
            svPtzControl.addView(mUI.GetPtzControlBtnView(TmpBtnArr));
        } else {    // ptz is off
            int[] TmpBtnArr = new int[PtzBtnArr.length];
            int i = 0;
            for (int j = 0; j < PtzBtnArr.length; j++) {
                if (PtzBtnArr[j] < 2032 || PtzBtnArr[j] > 2038) {
                    TmpBtnArr[i++] = PtzBtnArr[j];
                }
            }
            int[] newArray = new int[i];
            System.arraycopy(TmpBtnArr, 0, newArray, 0, i);

            svPtzControl.removeAllViews();
            svPtzControl.addView(mUI.GetPtzControlBtnView(newArray));
        }
        svPtzControl.scrollTo(0, 0);
    }

    public boolean[] EZumShowOn;
    public boolean[] EZumRecover;
    private static HashMap<String, HashMap<String, String>> recoverEZum;
    public int[] PtzBtnArr;
    private void initPtzBtnArr() {
        // Frame-rate control takes priority over IPCam. The IPCam case uses the same array object
        // as ko.BBarBtnDispArr. A null array makes initPtzControlPanel do nothing.
        if (ko.IsSupportFrameRateControl) {
            PtzBtnArr = new int[]{2030};
        } else if (ko.IsIPCam) {
            PtzBtnArr = ko.BBarBtnDispArr;
        } else {
            PtzBtnArr = null;
        }
        PtzOn = false;
        EZumShowOn = new boolean[ko.VideoChNum + 1];
        EZumRecover = new boolean[ko.VideoChNum + 1];
        // recoverEZum is static, so every instance shares it, and each init empties it.
        recoverEZum = new HashMap<String, HashMap<String, String>>();
    }

    // 開啟/關閉NVR遙控器
    public boolean PtzOn = false;
    public boolean NvrPtzSwipeForDPTZ = false;
    public boolean bVLoss = false;
    public boolean bVCover = false;
    public boolean[] bVLoss16Ch = new boolean[36];
    public boolean[] bVCover16Ch = new boolean[36];
    /**
     * 1-based by channel; index 0 is unused.
     */
    public boolean[] SingleChEnable = new boolean[36];
    public LiveOO ko;

}
