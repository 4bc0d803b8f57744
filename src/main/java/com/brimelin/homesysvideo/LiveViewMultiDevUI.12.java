package com.brimelin.homesysvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {

    // ==========
    // == NVR single channel and multiple channel change ==
    public boolean bSingleChProgress = false;
    public int ChildNo = 1;
    /**
     * 1-based channel in single view. A value of 0 makes SingleChAnimation return without doing
     * anything.
     */
    public int M_SINGLE_CH = 0;
    public int M_CUT_BASE = 6;
    public int M_CUT_PANEL = 61;
    /**
     * Indexed by zero-based deviceId, so channels above 16 have no entry.
     */
    public boolean[] bConnFail = new boolean[16];
    public int deviceId;
    public LiveOO o;
    public boolean HW_DECODE = false;
    public boolean HW_DECODE_ANIM = false;
    /**
     * An entry of 1 lets SingleChAnimation show the slot's stored bitmap from bmpHwDecodeSlotTmp.
     * Both arrays are indexed by slot number minus one.
     */
    public int[] HwDecodeSlotEn;
    public Bitmap[] bmpHwDecodeSlotTmp;
    public LiveOO[] oo;
    private boolean IsAnimating = false;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr9Cut;
    private LinearLayout llLiveNvr9CutEmpty;
    private LinearLayout llLiveNvr16Cut;
    private ImageView ivMyLiveView;
    private ImageView ivMyLiveViewAnim;
    private ImageView ivMyLiveViewEmpty;
    public TextView tvTitleBar;
    public boolean bPortrait;
    public Callback cb;
    
    // ==========

    // dir 25 moves to the next channel, any other value to the previous one
    private void SingleChAnimation(int dir) {
        if (M_SINGLE_CH == 0) {
            return;
        }
        // With fewer than two channels there is no other channel to move to.
        if (ChildNo < 2) {
            return;
        }
        // Cleared only in the animations' end callbacks. Both early returns above leave it
        // unchanged.
        IsAnimating = true;
        LOG(TypeDefine.LL.V, "SingleChAnimation M_SINGLE_CH = " + M_SINGLE_CH);
        if (HW_DECODE) {
            // Convert the channel to a 1-based slot number. The bound check below keeps devNo - 1
            // inside HwDecodeSlotEn and bmpHwDecodeSlotTmp.
            int devNo = getDevId(M_SINGLE_CH - 1) + 1;
            if (HW_DECODE_ANIM && ((devNo <= HwDecodeSlotEn.length)
                    && (HwDecodeSlotEn[devNo - 1] == 1))) {
                // The stored frame is put on the image view before the surfaces are hidden, so the
                // view that slides out carries that frame.
                if (bmpHwDecodeSlotTmp[devNo - 1] != null) {
                    ivMyLiveView.setImageBitmap(bmpHwDecodeSlotTmp[devNo - 1]);
                }
            }
            HideAllSurfaceView();
        }
        // Step the 1-based channel and wrap at both ends. Example: with ChildNo=4, going right
        // from 4 reaches 5 and wraps to 1, and going left from 1 reaches 0 and wraps to 4.
        M_SINGLE_CH = dir == 25 ? M_SINGLE_CH + 1 : M_SINGLE_CH - 1;
        if (M_SINGLE_CH > ChildNo) {
            M_SINGLE_CH = 1;
        }
        if (M_SINGLE_CH < 1) {
            M_SINGLE_CH = ChildNo;
        }

        // Zero-based index into oo and bConnFail. It must be set before
        // StartSingleChMoveAnimation, because that animation's end callback reads
        // bConnFail[deviceId]. bConnFail has only 16 entries.
        deviceId = M_SINGLE_CH - 1;
        o = oo[deviceId];
        LOG(TypeDefine.LL.V, "xxx o.getChannelNo(" + deviceId + ")="
                + getChannelNo(deviceId) + ", M_SINGLE_CH=" + M_SINGLE_CH);

        // Paired with toSetPassAll(false) in the move animation's end callback. Keep both in place
        // so the flag is cleared once the slide finishes.
        cb.toSetPassAll(true);
        cb.clickSetDVRCH();
        
        // Cleared for the slide; showChTitle in the end callback fills it again.
        tvTitleBar.setText("");

        LOG(TypeDefine.LL.I, "Go " + (dir == 25 ? "right" : "left") + "!!! to channel-" + M_SINGLE_CH);
        StartSingleChMoveAnimation(dir);
    }

    // ==========
    // for Animation
    private Bitmap getIVBitmap(ImageView iv) {
        // Returns null instead of throwing when the drawable is missing or is not a
        // BitmapDrawable.
        try {
            return ((BitmapDrawable) iv.getDrawable()).getBitmap();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * newCh is 1-based. The new frame is fetched only after the flip-in finishes, and the flip-out
     * is then started on the same view.
     */
    private void showSingleChChangeAnimation(final int newCh) {
        if (HW_DECODE) {
            HideAllSurfaceView();
        }
        Animation hideAnimation = AnimationUtils.loadAnimation(this,
                R.anim.live_single_ch_flip_in);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Bitmap bitmap = cb.getBitmapNVR(newCh - 1);
                IsAnimating = false;
                bSingleChProgress = true;
                // No frame yet for the new channel, so the loading image is shown instead.
                if (bitmap == null) {
                    SetLoadingImageSingleCh();
                } else {
                    ivMyLiveView.setImageBitmap(bitmap);
                }
                showSingleChChangeAnimationOut();
                if (HW_DECODE) {
                    PutSurfaceView(true);
                }
            }
        });
        ivMyLiveView.startAnimation(hideAnimation);
    }

    private void showSingleChChangeAnimationOut() {
        Animation hideAnimation = AnimationUtils.loadAnimation(this,
                R.anim.live_single_ch_flip_out);
        ivMyLiveView.startAnimation(hideAnimation);
    }

    private void StartSingleChMoveAnimation(int dir) {
        // dir 25 slides the live view left by its full width and brings the empty view in from the
        // right. Example: width 1080 moves the live view 0 to -1080 and the empty view 1080 to 0.
        // If the view has not been laid out, the width is 0 and nothing visibly moves.
        int nw = dir == 25 ? -ivMyLiveView.getWidth() : ivMyLiveView.getWidth();

        Animation am = new TranslateAnimation(0, nw, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        am.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                cb.toSetPassAll(false);
                IsAnimating = false;
                showChTitle();
                // After the slide, a channel whose connection failed has its loading image hidden.
                // Every other channel shows the loading image until its frames arrive.
                if (bConnFail[deviceId]) {
                    hideImageViewLoading(ivMyLiveView);
                } else {
                    SetLoadingImageSingleCh();
                }
                ivMyLiveViewEmpty.setVisibility(View.GONE);

                if (HW_DECODE) {
                    PutSurfaceView(false);
                }
            }
        });
        ivMyLiveView.setAnimation(am);
        am.startNow();

        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
        // Starts from the opposite side with the same 800 ms duration, so both views move as one
        // strip.
        am = new TranslateAnimation(-nw, 0, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        ivMyLiveViewEmpty.setAnimation(am);
        am.startNow();
    }

    private void StartNvr9CutMoveAnimation(int dir) {
        int nw = llLiveNvr9Cut.getWidth();
        // Same direction rule as the single-channel slide, applied to the whole 9-cut grid.
        nw = dir == 25 ? -nw : nw;

        Animation am = new TranslateAnimation(0, nw, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llLiveNvr9CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr9Cut();
                if (HW_DECODE) {
                    PutSurfaceView(false);
                }
            }
        });
        llLiveNvr9Cut.setAnimation(am);
        am.startNow();

        llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);
        am = new TranslateAnimation(-nw, 0, 0, 0);
        am.setDuration(800);
        am.setRepeatCount(0);
        llLiveNvr9CutEmpty.setAnimation(am);
        am.startNow();
    }

    /**
     * targetCh is 1-based. Any value other than 2 to 4 uses the channel 1 expand animation.
     */
    private void StartNvr4CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        int anId = R.anim.mo_ch1_exp;
        switch (targetCh) {
            case 2:
                anId = R.anim.mo_ch2_exp;
                break;
            case 3:
                anId = R.anim.mo_ch3_exp;
                break;
            case 4:
                anId = R.anim.mo_ch4_exp;
                break;
            default:
                break;
        }
        try {
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The single view is shown and the grid is hidden only after the expansion
                    // ends, so the grid stays visible underneath while it runs.
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr4Cut.setVisibility(View.GONE);

                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvr6CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        try {
            // The animation is chosen by orientation as well as by channel, because portrait and
            // landscape use separate 6-cut layouts.
            int anId = bPortrait ? R.anim.mo_6cut_ch1_exp : R.anim.mo_6cut_ch1_exp_h;
            switch (targetCh) {
                case 2:anId = bPortrait ? R.anim.mo_6cut_ch2_exp : R.anim.mo_6cut_ch2_exp_h;
                    break;
                case 3:anId = bPortrait ? R.anim.mo_6cut_ch3_exp : R.anim.mo_6cut_ch3_exp_h;
                    break;
                case 4:anId = bPortrait ? R.anim.mo_6cut_ch4_exp : R.anim.mo_6cut_ch4_exp_h;
                    break;
                case 5:anId = bPortrait ? R.anim.mo_6cut_ch5_exp : R.anim.mo_6cut_ch5_exp_h;
                    break;
                case 6:anId = bPortrait ? R.anim.mo_6cut_ch6_exp : R.anim.mo_6cut_ch6_exp_h;
                    break;
                default:break;
            }
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    // Both 6-cut layouts are hidden because either one may be the visible one.
                    llLiveNvr6CutPort.setVisibility(View.GONE);
                    llLiveNvr6CutLand.setVisibility(View.GONE);
                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvr9CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        // Any targetCh outside 2 to 9 falls back to the channel 1 animation.
        int anId = R.anim.mo_9cut_ch1_exp;
        switch (targetCh) {
            case 2:
                anId = R.anim.mo_9cut_ch2_exp;
                break;
            case 3:
                anId = R.anim.mo_9cut_ch3_exp;
                break;
            case 4:
                anId = R.anim.mo_9cut_ch4_exp;
                break;
            case 5:
                anId = R.anim.mo_9cut_ch5_exp;
                break;
            case 6:
                anId = R.anim.mo_9cut_ch6_exp;
                break;
            case 7:
                anId = R.anim.mo_9cut_ch7_exp;
                break;
            case 8:
                anId = R.anim.mo_9cut_ch8_exp;
                break;
            case 9:
                anId = R.anim.mo_9cut_ch9_exp;
                break;
            default:
                break;
        }
        try {
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr9Cut.setVisibility(View.GONE);
                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvr16CutToSingleAnimation(int targetCh) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;
        // Any targetCh outside 2 to 16 falls back to the channel 1 animation.
        int anId = R.anim.mo_16cut_ch1_exp;
        switch (targetCh) {
            case 2:
                anId = R.anim.mo_16cut_ch2_exp;
                break;
            case 3:
                anId = R.anim.mo_16cut_ch3_exp;
                break;
            case 4:
                anId = R.anim.mo_16cut_ch4_exp;
                break;
            case 5:
                anId = R.anim.mo_16cut_ch5_exp;
                break;
            case 6:
                anId = R.anim.mo_16cut_ch6_exp;
                break;
            case 7:
                anId = R.anim.mo_16cut_ch7_exp;
                break;
            case 8:
                anId = R.anim.mo_16cut_ch8_exp;
                break;
            case 9:
                anId = R.anim.mo_16cut_ch9_exp;
                break;
            case 10:
                anId = R.anim.mo_16cut_ch10_exp;
                break;
            case 11:
                anId = R.anim.mo_16cut_ch11_exp;
                break;
            case 12:
                anId = R.anim.mo_16cut_ch12_exp;
                break;
            case 13:
                anId = R.anim.mo_16cut_ch13_exp;
                break;
            case 14:
                anId = R.anim.mo_16cut_ch14_exp;
                break;
            case 15:
                anId = R.anim.mo_16cut_ch15_exp;
                break;
            case 16:
                anId = R.anim.mo_16cut_ch16_exp;
                break;
            default:
                break;
        }
        try {
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr16Cut.setVisibility(View.GONE);
                    if (HW_DECODE) {
                        PutSurfaceView(true);
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goNvrSingleToMultiCutAnimation() {
        // The single view is hidden before the grid animation starts. A M_CUT_BASE other than 4,
        // 6, 9 or 16 starts no animation, but the view is still hidden and the gesture panel is
        // turned off.
        ivMyLiveView.setVisibility(View.GONE);

        checkPanels(0);
        switch (M_CUT_BASE) {
            case 4:
                StartNvrSingleTo4CutAnimation();
                break;
            case 6:
                StartNvrSingleTo6CutAnimation();
                break;
            case 9:
                StartNvrSingleTo9CutAnimation();
                break;
            case 16:
                StartNvrSingleTo16CutAnimation();
                break;
        }
        setGesturePanel(false);
    }

    private void StartNvrSingleTo4CutAnimation() {
        llLiveNvr4Cut.setVisibility(View.VISIBLE);
        LOG(TypeDefine.LL.V, "StartNvrSingleTo4CutAnimation() - M_SINGLE_CH=" + M_SINGLE_CH);
        try {
            // Zero-based position of the channel inside the visible 4-cut page. Later pages are
            // shifted so they end at ChildNo. Example: ChildNo=6, panel 42, channel 5 gives 4 - (6
            // - 4) = 2, so hd_ch3_close plays.
            int sch = M_SINGLE_CH - 1;
            switch (M_CUT_PANEL) {
                case 42:
                    // Panel 42 covers channels up to min(ChildNo, 8). Example: ChildNo=8, channel
                    // 6 gives 5 - 4 = 1. Any sch outside 0..3 falls back to hd_ch1_close.
                    sch -= Math.min(ChildNo, 8) - 4;
                    break;
                case 43:
                    sch -= Math.min(ChildNo, 12) - 4;
                    break;
                case 44:
                    // Panel 44 ends at ChildNo. Example: ChildNo=16, channel 16 gives 15 - 12 = 3,
                    // so hd_ch4_close plays.
                    sch -= ChildNo - 4;
                    break;
                default:
                    break;
            }

            int anId = R.anim.hd_ch1_close;
            switch (sch) {
                case 0:break;
                case 1:anId = R.anim.hd_ch2_close;
                    break;
                case 2:anId = R.anim.hd_ch3_close;
                    break;
                case 3:anId = R.anim.hd_ch4_close;
                    break;
                default:break;
            }
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartNvrSingleTo6CutAnimation() {
        (bPortrait ? llLiveNvr6CutPort : llLiveNvr6CutLand).setVisibility(View.VISIBLE);
        try {
            // Zero-based position inside the visible 6-cut page, aligned the same way as the 4-cut
            // case. Example: ChildNo=10, panel 62, channel 9 gives 8 - (10 - 6) = 4, so the ch5
            // close animation plays.
            int sch = M_SINGLE_CH - 1;
            switch (M_CUT_PANEL) {
                case 62:
                    sch -= Math.min(ChildNo, 12) - 6;
                    break;
                case 63:
                    // Panel 63 ends at ChildNo. Example: ChildNo=16, channel 14 gives 13 - 10 = 3.
                    // Any sch outside 0..5 falls back to the ch1 close animation.
                    sch -= ChildNo - 6;
                    break;
                default:
                    break;
            }

            int anId = bPortrait ? R.anim.mo_6cut_ch1_close : R.anim.mo_6cut_ch1_close_h;
            switch (sch) {
                case 0:break;
                case 1:anId = bPortrait ? R.anim.mo_6cut_ch2_close : R.anim.mo_6cut_ch2_close_h;
                    break;
                case 2:anId = bPortrait ? R.anim.mo_6cut_ch3_close : R.anim.mo_6cut_ch3_close_h;
                    break;
                case 3:anId = bPortrait ? R.anim.mo_6cut_ch4_close : R.anim.mo_6cut_ch4_close_h;
                    break;
                case 4:anId = bPortrait ? R.anim.mo_6cut_ch5_close : R.anim.mo_6cut_ch5_close_h;
                    break;
                case 5:anId = bPortrait ? R.anim.mo_6cut_ch6_close : R.anim.mo_6cut_ch6_close_h;
                    break;
                default:break;
            }
            Animation hideAnimation = AnimationUtils.loadAnimation(this, anId);
            ivMyLiveViewAnim.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
