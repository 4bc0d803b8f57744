package com.brimelin.homesysvideo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetra.widget.DraggableGridViewPager;
import java.util.HashMap;

public class LiveViewHd implements TypeDefine {
    public LiveViewHd_Live mLive;
    public LiveOO ko;
    public DeviceList parent;
    public int deviceId = 0; //目前所在的device ID
    public View myGridView[];
    public LiveViewHdUI_Lib mUI;
    public LiveViewHdUI_TV mTV;
    public DraggableGridViewPager HdLiveBox;

    public boolean HideFlag = false,
            IsAnimating = false,
            DevInfoFlag = false,
            ScaleFullFlag = true,
            CareLiveRecord = false;

    public int ScrollDownX = 0,
            DvrDepCH = 1;

    private int FullSequenceCh = 0;
    private Animation animWave;
    public ImageButton ibListHide;
    private ImageView ivAnim;
    private HashMap<Integer, LiveOO> myGridOO;

    private void AnimNvrSingleToMultiCut(final int devId, int gridCh) {
        try {
            ivAnim.setVisibility(View.VISIBLE);
            int animId = mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId], gridCh, false);
            Animation myAnima = AnimationUtils.loadAnimation(parent, animId);
            myAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivAnim.setVisibility(View.GONE);
                    mUI.ShowImageView(devId, R.id.ivMyLiveView, View.GONE);
                    mUI.ShowCutLinearLayout(devId, mLive.NVR_CUT_BASE[devId], View.VISIBLE);
                }
            });
            ivAnim.startAnimation(myAnima);
        } catch (Exception e) {
            e.printStackTrace();
            ivAnim.setVisibility(View.GONE);
        }
    }

    // KeyCode 25 moves to the next channel, any other code to the previous one
    private boolean DvrDepSlideAnimation(int KeyCode) {

        // Only values up to 16 are stepped as channels. Otherwise only 8017 with more than four
        // channels is reapplied, and any other value just reaches checkPanels.
        if (DvrDepCH <= 16) {
            // Wraps within 1..VideoChNum: with 8 channels, next from 8 gives 1 and previous from 1
            // gives 8.
            int tmpCH = DvrDepCH + (KeyCode == 25 ? 1 : -1);
            if (tmpCH > ko.VideoChNum) tmpCH = 1;
            else if (tmpCH < 1) tmpCH = ko.VideoChNum;
            // IsAnimating and SetPassAll(true) stay set until EndNvrMoveAnimation clears them.
            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            mLive.setDVRCH(tmpCH);
            mUI.StartNvrChMoveAnimation(deviceId, KeyCode);
            getPanelSize();
            checkPtzControlBtns(tmpCH);
        } else if (DvrDepCH == 8017 && ko.VideoChNum > 4) {
            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            mLive.setDVRCH(8017);
            mUI.StartNvrChMoveAnimation(deviceId, KeyCode);
            getPanelSize();
        }
        checkPanels(0);
        // Returns true even when no branch moved anything.
        return true;

    }

    /**
     * Returns false when no slide is possible, before any flag is set. Non-independent devices go
     * to DvrDepSlideAnimation.
     */
    public boolean SingleGridSlideAnimation(int KeyCode) {
        ScrollDownX = 0;
        if (ko.VideoChNum < 2) return false;
        if (!ko.IsIndep) return DvrDepSlideAnimation(KeyCode);
        // A positive NVR_SINGLE_CH means one channel of this device is shown, so the slide moves
        // between channels with wrap-around.
        if (mLive.NVR_SINGLE_CH[deviceId] > 0) {
            int tmpCH = mLive.NVR_SINGLE_CH[deviceId] + (KeyCode == 25 ? 1 : -1);
            if (tmpCH > ko.VideoChNum) tmpCH = 1;
            else if (tmpCH < 1) tmpCH = ko.VideoChNum;
            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            mLive.setDVRCH(tmpCH);
            mUI.StartNvrChMoveAnimation(deviceId, KeyCode);
            getPanelSize();
            checkPtzControlBtns(tmpCH);
        } else {
            int BaseCut = mLive.NVR_CUT_BASE[deviceId];

            // These layouts give up before IsAnimating or SetPassAll are touched.
            if (ko.VideoChNum < 6 ||
                    (BaseCut == 6 && ko.VideoChNum == 6) ||
                    (BaseCut == 9 && ko.VideoChNum <= 9) ||
                    (BaseCut == 16 && !ko.IsSuperDvr)) return false;
            if (!ko.IsIndep && (ko.VideoChNum <= 4 || BaseCut != 4)) return false;

            IsAnimating = true;
            mLive.mLiveLib.SetPassAll(true);
            int panelId = mLive.NVR_CUT_PANEL[deviceId];
            switch (BaseCut) {
                case 4:
                    // Only KeyCode 24 changes the panel. Other keys keep it, but setDVRCH and the
                    // move animation still run.
                    if (ko.IsIndep && KeyCode == 24) {
                        if (ko.VideoChNum == 12 || ko.VideoChNum == 9) {
                            // With 9 or 12 channels: 41 -> 42 -> 43 -> 41.
                            if (panelId == 41) mLive.NVR_CUT_PANEL[deviceId] = 42;
                            else if (panelId == 42) mLive.NVR_CUT_PANEL[deviceId] = 43;
                            else mLive.NVR_CUT_PANEL[deviceId] = 41;
                        } else if (ko.VideoChNum == 16) {
                            // With 16 channels it moves two pages at a time: 41 <-> 43 and 42 <->
                            // 44.
                            if (panelId == 41) mLive.NVR_CUT_PANEL[deviceId] = 43;
                            else if (panelId == 42) mLive.NVR_CUT_PANEL[deviceId] = 44;
                            else if (panelId == 43) mLive.NVR_CUT_PANEL[deviceId] = 41;
                            else mLive.NVR_CUT_PANEL[deviceId] = 42;
                        } else if (ko.IsSuperDvr && ko.VideoChNum == 36) {
                            // With 36 channels: 41 -> 48 -> 46 -> 44 -> 42 -> 49 -> 47 -> 45 -> 43
                            // -> 41.
                            if (panelId == 41) mLive.NVR_CUT_PANEL[deviceId] = 48;
                            else if (panelId == 42) mLive.NVR_CUT_PANEL[deviceId] = 49;
                            else if (panelId == 43) mLive.NVR_CUT_PANEL[deviceId] = 41;
                            else if (panelId == 44) mLive.NVR_CUT_PANEL[deviceId] = 42;
                            else if (panelId == 45) mLive.NVR_CUT_PANEL[deviceId] = 43;
                            else if (panelId == 46) mLive.NVR_CUT_PANEL[deviceId] = 44;
                            else if (panelId == 47) mLive.NVR_CUT_PANEL[deviceId] = 45;
                            else if (panelId == 48) mLive.NVR_CUT_PANEL[deviceId] = 46;
                            else mLive.NVR_CUT_PANEL[deviceId] = 47;
                        }
                    }
                    mLive.setDVRCH(8017);
                    break;
                case 6:
                    if (KeyCode == 24) {
                        if (ko.VideoChNum == 16) {
                            if (panelId == 61) mLive.NVR_CUT_PANEL[deviceId] = 62;
                            else if (panelId == 62) mLive.NVR_CUT_PANEL[deviceId] = 63;
                            else mLive.NVR_CUT_PANEL[deviceId] = 61;
                        } else if (ko.IsSuperDvr && ko.VideoChNum == 36) {
                            // With 36 channels: 61 -> 65 -> 63 -> 61 and 62 -> 66 -> 64 -> 62.
                            if (panelId == 61) mLive.NVR_CUT_PANEL[deviceId] = 65;
                            else if (panelId == 62) mLive.NVR_CUT_PANEL[deviceId] = 66;
                            else if (panelId == 63) mLive.NVR_CUT_PANEL[deviceId] = 61;
                            else if (panelId == 64) mLive.NVR_CUT_PANEL[deviceId] = 62;
                            else if (panelId == 65) mLive.NVR_CUT_PANEL[deviceId] = 63;
                            else mLive.NVR_CUT_PANEL[deviceId] = 64;
                        }
                    }
                    mLive.setDVRCH(8020);
                    break;
                case 9:
                    if (ko.IsSuperDvr && KeyCode == 24 && ko.VideoChNum == 36) {
                        // 91 <-> 93 and 92 <-> 94.
                        if (panelId == 91) mLive.NVR_CUT_PANEL[deviceId] = 93;
                        else if (panelId == 92) mLive.NVR_CUT_PANEL[deviceId] = 94;
                        else if (panelId == 93) mLive.NVR_CUT_PANEL[deviceId] = 91;
                        else mLive.NVR_CUT_PANEL[deviceId] = 92;
                    }
                    mLive.setDVRCH(8018);
                    break;
                case 12:
                    if (KeyCode == 24 && ko.IsSuperDvr && ko.VideoChNum == 36) {
                        // 121 -> 122 -> 123 -> 121.
                        if (panelId == 121) mLive.NVR_CUT_PANEL[deviceId] = 122;
                        else if (panelId == 122) mLive.NVR_CUT_PANEL[deviceId] = 123;
                        else mLive.NVR_CUT_PANEL[deviceId] = 121;
                    }
                    mLive.setDVRCH(8021);
                    break;
                case 16:
                    if (KeyCode == 24) {
                        if (ko.IsSuperDvr && ko.VideoChNum == 36) {
                            // 161 -> 162 -> 163 -> 161.
                            if (panelId == 161) mLive.NVR_CUT_PANEL[deviceId] = 162;
                            else if (panelId == 162) mLive.NVR_CUT_PANEL[deviceId] = 163;
                            else mLive.NVR_CUT_PANEL[deviceId] = 161;
                        }
                    }
                    mLive.setDVRCH(8019);
                    break;
            }
            mUI.StartNvrCutMoveAnimation(deviceId, BaseCut, KeyCode);
        }

        checkPanels(0);

        return true;
    }

    /**
     * The only place here that clears IsAnimating and SetPassAll after a slide. Channel titles are
     * redrawn only in single view.
     */
    public void EndNvrMoveAnimation() {
        IsAnimating = false;
        mLive.mLiveLib.SetPassAll(false);

        if (mLive.HD_SINGLE_CH > 0) {
            if (ko.IsIndep) {
                // Zero means a cut layout, so the title covers the current base and panel.
                if (mLive.NVR_SINGLE_CH[deviceId] == 0)
                    mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum + 1, ko);
                else mUI.showChTitle(deviceId, 0, 0, mLive.NVR_SINGLE_CH[deviceId], ko);
            } else mUI.showChTitle(deviceId, 0, 0, DvrDepCH, ko);
        }
    }

    private Handler ExpandAnimatorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the list width sent by clickListHide's slide loop.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(msg.what, LinearLayout.LayoutParams.WRAP_CONTENT);
            llDevList.setLayoutParams(params);
            super.handleMessage(msg);
        }
    };

    private Handler getPanelSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getPanelSize();
            super.handleMessage(msg);
        }
    };

    /**
     * Flips HideFlag, swaps the button icon, then slides the device list width on a worker thread.
     */
    private void clickListHide() {
        HideFlag = HideFlag ? false : true;
        ibListHide.setImageResource(HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);
        // Delayed 500 ms so the panel size is measured after the list width has moved.
        getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);

        final int SS = this.sc(320);
        final int TT = this.sc(10);

        final Runnable mRun = (new Runnable() {
            public void run() {
                // Step counter: each pass moves the width by TT, one step every 5 ms. For example,
                // with SS of 320 and TT of 10 the slide takes 32 steps.
                int i = 1;
                try {
                    while (true) {
                        int s = 0;
                        // Hiding shrinks from SS - TT down to 0; showing grows from TT up to SS.
                        // Both are clamped, so the loop always reaches its end value.
                        if (HideFlag) {
                            s = Math.max((SS - TT * i), 0);
                        } else {
                            s = Math.min(TT * i, SS);
                        }
                        // msg.what carries the new width; ExpandAnimatorHandler applies it on the
                        // thread that created the handler, not on this worker thread.
                        ExpandAnimatorHandler.sendEmptyMessage(s);
                        // Stops once the clamped width hits either end, after the final width has
                        // been posted.
                        if (s <= 0 || s >= SS) break;
                        i++;
                        Thread.sleep(5);
                    }
                    // Only in single-channel view is the full-scale check scheduled after the
                    // slide.
                    if (mLive.HD_SINGLE_CH > 0) checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
                } catch (Exception e) {
                }
            }
        });
        new Thread(mRun).start();
    }

    //Grid Related Functions
    private void clickGridBase(int GridBase) {
        // Without the Plus version only the 4-grid base is allowed.
        if (!EagleEyes.IsPlusVersion && GridBase != 4) {
            parent.confirmUpdate2Plus();
            return;
        }

        // Device info is closed and scale restored before the layout changes.
        if (DevInfoFlag) clickDevInfo();
        if (!ScaleFullFlag) clickImgScale();

        int tempSingle = HdLiveBox.getCurrentItem();
        int myPanel = 0, tempIdx = 0;
        boolean smoothScroll = false;
        switch (GridBase) {
            case 4:
                // Pressing 4 again in 4-grid advances the page 0..3 with wrap-around, scrolling
                // smoothly.
                if (mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 4) {
                    tempIdx = HdLiveBox.getCurrentItem();
                    tempIdx++;
                    if (tempIdx > 3) {
                        tempIdx = 0;
                    }
                    smoothScroll = true;
                } else if (mLive.HD_SINGLE_CH > 0 && tempSingle > 3) {
                    if (tempSingle > 3 && tempSingle < 8) {
                        tempIdx = 1;
                    } else if (tempSingle > 7 && tempSingle < 12) {
                        tempIdx = 2;
                    } else {
                        tempIdx = 3;
                    }
                }
                // Panel id is base * 10 + 1 + page, e.g. page 2 of the 4-grid is 43.
                myPanel = 41 + tempIdx;
                mLive.SetHdCutPanel(myPanel);
                HdLiveBox.setColCount(2);
                HdLiveBox.setRowCount(2);
                SetHdBoxItem(tempIdx, smoothScroll, 60);
                break;

            case 9:
                // The 9-grid has two pages; items above 8 land on page 1.
                if (mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 9) {
                    tempIdx = HdLiveBox.getCurrentItem();
                    tempIdx++;
                    if (tempIdx > 1) tempIdx = 0;
                    smoothScroll = true;
                } else if (mLive.HD_SINGLE_CH > 0 && tempSingle > 8) {
                    tempIdx = 1;
                }
                myPanel = 91 + tempIdx;
                mLive.SetHdCutPanel(myPanel);
                HdLiveBox.setColCount(3);
                HdLiveBox.setRowCount(3);
                SetHdBoxItem(tempIdx, smoothScroll, 60);
                break;

            case 16:
                myPanel = 161;
                mLive.SetHdCutPanel(myPanel);
                HdLiveBox.setColCount(4);
                HdLiveBox.setRowCount(4);
                SetHdBoxItem(0, false, 0);
                break;
        }

        // Must run before SetHdSingleCh(0), since it reads HD_SINGLE_CH. tempSingle + 1 is the
        // 1-based grid channel.
        if (mLive.HD_SINGLE_CH > 0) {
            AnimSingleToMultiCut(tempSingle + 1, (mLive.HD_SINGLE_CH - 1));
        }

        mLive.SetHdCutBase(GridBase);
        mLive.SetHdSingleCh(0);
        HdLiveBox.SetViewPagerBlock(false);

        if (CareLiveRecord) closeAllLiveRecording();
        updateUIBtns();

        FullSequenceCh = 0;
        if (DeviceList.TV_DEVICE) mTV.updateGridFocusable();
    }

    /**
     * Posts to the looper of the calling thread after time ms; even 0 defers until the current
     * message is done.
     */
    private void SetHdBoxItem(final int idx, final boolean scroll, int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HdLiveBox.setCurrentItem(idx, scroll);
            }
        }, time);
    }

    /**
     * Animates a bitmap copy of the grid cell on ivAnim; on any failure the overlay is just
     * hidden.
     */
    private void AnimSingleToMultiCut(int nCh, int nGrid) {
        try {
            myGridView[nGrid].setDrawingCacheEnabled(true);
            Bitmap myCache = Bitmap.createBitmap(myGridView[nGrid].getDrawingCache());
            ivAnim.setImageBitmap(myCache);
            ivAnim.setVisibility(View.VISIBLE);
            int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, nCh, false);
            Animation myAnima = AnimationUtils.loadAnimation(parent, animId);
            myAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivAnim.setVisibility(View.GONE);
                }
            });
            ivAnim.startAnimation(myAnima);
        } catch (Exception e) {
            e.printStackTrace();
            ivAnim.setVisibility(View.GONE);
        }
    }

    private void clickGrid(int nCh, int idx) {
        // Unconnected cells only play animWave. Standby cells start a login instead of opening.
        if (!mLive.bConn[idx]) {
            myGridView[idx].startAnimation(animWave);
        } else {
            if (mLive.bStandBy[idx]) {
                HdLogin(myGridOO.get(idx));
                return;
            }

            // ko and deviceId switch to the tapped cell first, because getPanelSize and the PTZ
            // button setup below read them.
            ko = getLiveOO(idx);
            deviceId = idx;
            HdLiveBox.SetViewPagerBlock(true);
            AnimMultiCutToSingle(nCh + 1, idx);
            // HD_SINGLE_CH is idx + 1; zero means multi-grid view.
            mLive.SetHdSingleCh(idx + 1);
            // The pager keeps its grid size for 280 ms before dropping to 1x1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HdLiveBox.setColCount(1);
                    HdLiveBox.setRowCount(1);
                }
            }, 280);

            updateUIBtns();
            getPanelSize();
            initPtzBtnArr();
            if (ko.IsNVR && mLive.NVR_SINGLE_CH[deviceId] > 0) {
                setNvrPtzControlBtns(deviceId, ko);
            }
            if (DeviceList.TV_DEVICE) {
                mTV.updateGridFocusable();
            }
        }
    }

    public void updateMyGrid(int idx) {
        LiveOO myOO = getLiveOO(idx);
        if (myOO == null) return;
        // The title is shown only when the stored flag is "true" and the connection is OK.
        myOO.IsDisplayChTitle = PelmetraLib.GetDeviceExtraDataPref(parent, 3, myOO, "false").equals("true") && mLive.bConnOK[idx];
        putLiveOO(idx, myOO);
        if (myOO.IsIndep || !myOO.IsDVR)
            mUI.showChTitle(idx, mLive.NVR_CUT_BASE[idx], mLive.NVR_CUT_PANEL[idx], myOO.VideoChNum + 1, myOO);
        else mUI.showChTitle(idx, 0, 0, myOO.VideoChNum + 1, myOO);
    }

    private void AnimMultiCutToSingle(final int nCh, final int nGrid) {
        try {
            final TextView tvTitle = (TextView) myGridView[nGrid].findViewById(R.id.tvGridTitle);
            final String sTitle = tvTitle.getText().toString();
            // Cleared so the snapshot carries no title; it is restored when the animation ends.
            tvTitle.setText("");

            myGridView[nGrid].setDrawingCacheEnabled(true);
            Bitmap myCache = Bitmap.createBitmap(myGridView[nGrid].getDrawingCache());
            ivAnim.setImageBitmap(myCache);

            ivAnim.setVisibility(View.VISIBLE);
            int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, nCh, true);
            LOG(TypeDefine.LL.D, "AnimMultiCutToSingle(GridCh=" + nCh + ") animId=" + animId + ", base=" + mLive.HD_CUT_BASE);
            Animation myAnima = AnimationUtils.loadAnimation(parent, animId);

            myAnima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivAnim.setVisibility(View.GONE);
                    // nCh is 1-based, so the pager item is nCh - 1.
                    SetHdBoxItem(nCh - 1, false, 0);
                    tvTitle.setText(sTitle);
                }
            });

            ivAnim.startAnimation(myAnima);
        } catch (Exception e) {
            e.printStackTrace();
            ivAnim.setVisibility(View.GONE);
            // Without the animation the pager jumps straight to the cell.
            HdLiveBox.setCurrentItem(nCh - 1);
        }
    }

    private void clickPlayback() {
        PelmetraLib.setLiveOO(ko);
        PlaybackHd.VideoChannel = getFirstChannel();
        PlaybackHd.SelectedIndex = ko.ListSelectedIndex;
        PlaybackHd.IsCGIPB = !ko.IsIPCam;
        PlaybackHd.fromLive = true;
        parent.GoStartActivity(PlaybackHd.class);
    }

    private void gotoBuyQuota() {
        parent.GoStartActivity(DeviceConfigEZ.class);
    }

    private void clickIVS() {
        // Only super or power users may open IVS.
        if (!ko.SuperFlag && !ko.PowerUserFlag) {
            PelmetraLib.showToast(parent, R.string.errInvalidUserLevel);
        } else {
            PelmetraLib.setLiveOO(ko);
            IVS.inResult = null;
            IVS.mChannel = getFirstChannel();
            parent.GoStartActivity(IVS_Hd.class);
        }
    }

    /**
     * First 1-based channel on screen. A single channel wins; non-independent devices and unknown
     * panels give 1.
     */
    private int getFirstChannel() {
        int ch = 1, NVRSingle = 0;
        if (ko.IsIndep) {
            if ((NVRSingle = mLive.NVR_SINGLE_CH[deviceId]) > 0)
                return NVRSingle;
            switch (mLive.NVR_CUT_PANEL[deviceId]) {
                case 41:
                    return 1;
                case 42:
                    // Depends on channel count: with 6 channels page 2 of the 4-grid starts at 3,
                    // otherwise at 5.
                    return (ko.VideoChNum == 6 ? 3 : 5);
                case 43:
                    return (ko.VideoChNum == 9 ? 6 : 9);
                case 44:
                    return 13;
                case 45:
                    return 17;
                case 46:
                    return 21;
                case 47:
                    return 25;
                case 48:
                    return 29;
                case 49:
                    return 33;
                case 61:
                    return 1;
                case 62:
                    return (ko.VideoChNum == 8 ? 3 : (ko.VideoChNum == 9 ? 4 : 7));
                case 63:
                    return (ko.VideoChNum == 16 ? 11 : 13);
                case 64:
                    return 19;
                case 65:
                    return 25;
                case 66:
                    return 31;
                case 91:
                    return 1;
                case 92:
                    return (ko.VideoChNum == 12 ? 4 : (ko.VideoChNum == 16 ? 8 : 10));
                case 93:
                    return 19;
                case 94:
                    return 28;
                case 121:
                    return 1;
                case 122:
                    return 13;
                case 123:
                    return 25;
                case 161:
                    return 1;
                case 162:
                    return 17;
                case 163:
                    return 21;
                default:
                    break;
            }
        }
        return ch;
    }

    private void clickDevInfo() {
        DevInfoFlag = DevInfoFlag ? false : true;
        // Device info is drawn only in single view; the flag still toggles in grid view.
        if (mLive.HD_SINGLE_CH > 0)
            mUI.SetDevInfo(mLive.HD_SINGLE_CH - 1, DevInfoFlag, 22.0f);
        updateUIBtns();
    }

    private void clickAdvance() {
        MobileAdvance.o = ko;
        MobileAdvance.isKeepAlive = true;
        MobileAdvance.MultiDevFlag = false;
        parent.GoStartActivity(MobileAdvance.class);
    }

    private void clickRuleEngine() {
        PelmetraLib.setLiveOO(ko);
        parent.GoStartActivity(RuleEngine.class);
    }
}
