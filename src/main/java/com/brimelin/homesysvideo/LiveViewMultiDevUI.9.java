package com.brimelin.homesysvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Activity for the live view of one or more channels; ChildNo picks the layout: 1 or less gives
 * the single view, 2 to 4 the four-cut grid, 5 and above the six-cut loading image with larger
 * grids bound as well.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine {

    public boolean HeaderMenuShowFlag;
    public boolean MultiCutShowFlag;
    public boolean SingleChShowFlag;
    public boolean AudioChShowFlag;
    public boolean PtzControlShowFlag;
    public boolean PtzSetupShowFlag;
    public boolean DevInfoFlag;
    public boolean LiveRecEdit;

    public boolean HW_DECODE;

    private LinearLayout llHeaderMenu;
    private ImageView ivMyLiveView, ivMyLiveViewAnim;
    private ImageView ivNvr16CutCh1, ivNvr16CutCh2, ivNvr16CutCh3, ivNvr16CutCh4;
    private ImageView ivNvr16CutCh5, ivNvr16CutCh6, ivNvr16CutCh7, ivNvr16CutCh8;
    private ImageView ivNvr16CutCh9, ivNvr16CutCh10, ivNvr16CutCh11, ivNvr16CutCh12;
    private ImageView ivNvr16CutCh13, ivNvr16CutCh14, ivNvr16CutCh15, ivNvr16CutCh16;

    private LinearLayout llLiveNvr4Cut;
    private ImageView ivNvr4CutCh1, ivNvr4CutCh2, ivNvr4CutCh3, ivNvr4CutCh4;
    private ImageView ivNvr6CutPortCh1, ivNvr6CutPortCh2, ivNvr6CutPortCh3;
    private ImageView ivNvr6CutPortCh4, ivNvr6CutPortCh5, ivNvr6CutPortCh6;
    private ImageView ivNvr6CutLandCh1, ivNvr6CutLandCh2, ivNvr6CutLandCh3;
    private ImageView ivNvr6CutLandCh4, ivNvr6CutLandCh5, ivNvr6CutLandCh6;
    private ImageView ivNvr9CutCh1, ivNvr9CutCh2, ivNvr9CutCh3;
    private ImageView ivNvr9CutCh4, ivNvr9CutCh5, ivNvr9CutCh6;
    private ImageView ivNvr9CutCh7, ivNvr9CutCh8, ivNvr9CutCh9;

    private RelativeLayout rlPlayback, rlIVS, rlSettings, rlRuleEngine;
    private ImageView ivGestureZoom, ivQuickPTZ;

    private Bitmap bmCover, bmVFail;

    private ImageButton ibRecorder, ibRecorder_h;

    public LiveOO o;
    public int ChildNo = 1;

    private Paint paint;
    private LinearLayout llSurfaceViewCh1, llSurfaceViewCh9;
    private LinearLayout llSurfaceViewCh16, llSurfaceViewCh2, llSurfaceViewCh10;
    private LinearLayout llSurfaceViewCh3, llSurfaceViewCh11, llSurfaceViewCh4;
    private LinearLayout llSurfaceViewCh12, llSurfaceViewCh5, llSurfaceViewCh13;
    private LinearLayout llSurfaceViewCh6, llSurfaceViewCh14, llSurfaceViewCh7;
    private LinearLayout llSurfaceViewCh15, llSurfaceViewCh8;

    private RelativeLayout rlPtzSetupBar;

    private View.OnClickListener clickButton;
    private View.OnTouchListener touchMyLiveView;
    private View.OnTouchListener touchMultiChView;
    private View.OnTouchListener touchQuickPTZ;
    private View.OnTouchListener touchGestureZoom;

    // Closes every open panel except the one given by "current"
    private void checkPanels(int current) {
        // Panel codes: 1 header menu, 2 multi-cut, 3 single channel, 4 audio, 5 PTZ control, 7
        // live record edit. No other code is checked, so any other value closes them all.
        if (current != 1) {
            if (HeaderMenuShowFlag) {
                HeaderMenuShowFlag = false;
                llHeaderMenu.setVisibility(View.GONE);
                // Closing the header menu also calls showInformation when DevInfoFlag is set, so
                // both are dismissed together.
                if( DevInfoFlag )
                {
                	showInformation();
                }
            }
        }
        if (current != 2) {
            if (MultiCutShowFlag) {
                // Each panel flag is cleared before its show method is called; keep this order in
                // every branch.
                MultiCutShowFlag = false;
                showMultiCutPanel();
            }
        }
        if (current != 3) {
            if (SingleChShowFlag) {
                SingleChShowFlag = false;
                showSingleChPanel();
            }
        }
        if (current != 4) {

            if (AudioChShowFlag) {
                AudioChShowFlag = false;
                // The audio panel closed depends on the device kind, so o.IsIPCam must hold the
                // value the panel was opened with.
                if(o.IsIPCam)
                	showIPCamAudioPanel();
                else
                	showAudioChPanel();
            }
        }
        if (current != 5) {
            if (PtzControlShowFlag) {
                PtzControlShowFlag = false;
                showPtzControlPanel();
            }
        }
        if (current != 7) {
            // Unlike the other panels, LiveRecEdit is not cleared here; only
            // LiveRecordBtnShow(false) is called.
            if (LiveRecEdit) {
                LiveRecordBtnShow(false);
            }
        }
        // The PTZ setup bar is hidden on every call, whatever value current has.
        PtzSetupShowFlag = false;
        rlPtzSetupBar.setVisibility(View.INVISIBLE);
    }
    /**
     * Converts a pixel count by PelmetraLib.scale, rounding half up for non-negative input: 15 at
     * scale 1.5 gives 22.5 + 0.5 = 23.
     */
    private int sc(int pixels) {
        float _pixels = (float)pixels;
        try {
            _pixels  = _pixels * PelmetraLib.scale + 0.5f;
        } catch (Exception e) {
            return pixels;
        }
        return (int)_pixels;
    }
    /**
     * Needs paint, the live views, the touch listeners and llLiveNvr4Cut set before the call;
     * paint is not created here.
     */
    public void showLiveViewPanel() {
    	ivMyLiveView.setOnTouchListener(touchMyLiveView);
        ivGestureZoom.setOnTouchListener(touchGestureZoom);
        ivQuickPTZ.setOnTouchListener(touchQuickPTZ);
        displayImgScale();

        // Grid views are looked up only when ChildNo passes each threshold; fields for larger
        // grids keep their earlier value, null on a first call, so code using them must check
        // ChildNo too.
        if (ChildNo > 1) {
            ivNvr4CutCh1 = (ImageView) findViewById(R.id.ivNvr4CutCh1);
            ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh2 = (ImageView) findViewById(R.id.ivNvr4CutCh2);
            ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh3 = (ImageView) findViewById(R.id.ivNvr4CutCh3);
            ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
            ivNvr4CutCh4 = (ImageView) findViewById(R.id.ivNvr4CutCh4);
            ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
            if (ChildNo > 4) {
                ivNvr6CutPortCh1 = (ImageView) findViewById(R.id.ivNvr6CutPortCh1);
                ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh2 = (ImageView) findViewById(R.id.ivNvr6CutPortCh2);
                ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh3 = (ImageView) findViewById(R.id.ivNvr6CutPortCh3);
                ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh4 = (ImageView) findViewById(R.id.ivNvr6CutPortCh4);
                ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh5 = (ImageView) findViewById(R.id.ivNvr6CutPortCh5);
                ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutPortCh6 = (ImageView) findViewById(R.id.ivNvr6CutPortCh6);
                ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh1 = (ImageView) findViewById(R.id.ivNvr6CutLandCh1);
                ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh2 = (ImageView) findViewById(R.id.ivNvr6CutLandCh2);
                ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh3 = (ImageView) findViewById(R.id.ivNvr6CutLandCh3);
                ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh4 = (ImageView) findViewById(R.id.ivNvr6CutLandCh4);
                ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh5 = (ImageView) findViewById(R.id.ivNvr6CutLandCh5);
                ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
                ivNvr6CutLandCh6 = (ImageView) findViewById(R.id.ivNvr6CutLandCh6);
                ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);

                if (ChildNo > 6) {
                    ivNvr9CutCh1 = (ImageView) findViewById(R.id.ivNvr9CutCh1);
                    ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh2 = (ImageView) findViewById(R.id.ivNvr9CutCh2);
                    ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh3 = (ImageView) findViewById(R.id.ivNvr9CutCh3);
                    ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh4 = (ImageView) findViewById(R.id.ivNvr9CutCh4);
                    ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh5 = (ImageView) findViewById(R.id.ivNvr9CutCh5);
                    ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh6 = (ImageView) findViewById(R.id.ivNvr9CutCh6);
                    ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh7 = (ImageView) findViewById(R.id.ivNvr9CutCh7);
                    ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh8 = (ImageView) findViewById(R.id.ivNvr9CutCh8);
                    ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr9CutCh9 = (ImageView) findViewById(R.id.ivNvr9CutCh9);
                    ivNvr9CutCh9.setOnTouchListener(touchMultiChView);

                }
                // This test sits inside the ChildNo > 4 block but not inside ChildNo > 6; values
                // above 9 pass both, so the nine-cut and sixteen-cut views are all bound.
                if (ChildNo > 9) {
                    ivNvr16CutCh1 = (ImageView) findViewById(R.id.ivNvr16CutCh1);
                    ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh2 = (ImageView) findViewById(R.id.ivNvr16CutCh2);
                    ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh3 = (ImageView) findViewById(R.id.ivNvr16CutCh3);
                    ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh4 = (ImageView) findViewById(R.id.ivNvr16CutCh4);
                    ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh5 = (ImageView) findViewById(R.id.ivNvr16CutCh5);
                    ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh6 = (ImageView) findViewById(R.id.ivNvr16CutCh6);
                    ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh7 = (ImageView) findViewById(R.id.ivNvr16CutCh7);
                    ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh8 = (ImageView) findViewById(R.id.ivNvr16CutCh8);
                    ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh9 = (ImageView) findViewById(R.id.ivNvr16CutCh9);
                    ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh10 = (ImageView) findViewById(R.id.ivNvr16CutCh10);
                    ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh11 = (ImageView) findViewById(R.id.ivNvr16CutCh11);
                    ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh12 = (ImageView) findViewById(R.id.ivNvr16CutCh12);
                    ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh13 = (ImageView) findViewById(R.id.ivNvr16CutCh13);
                    ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh14 = (ImageView) findViewById(R.id.ivNvr16CutCh14);
                    ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh15 = (ImageView) findViewById(R.id.ivNvr16CutCh15);
                    ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
                    ivNvr16CutCh16 = (ImageView) findViewById(R.id.ivNvr16CutCh16);
                    ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
                }
            }
            LOG(TypeDefine.LL.V, "11111 ChildNo = " + ChildNo);
            // Counts of 5 and up share the six-cut loading image; the four-cut layout is made
            // visible only for 2 to 4 channels.
            if (ChildNo > 4) {
                SetLoadingImageNvr6Cut();
            } else {
            	llLiveNvr4Cut.setVisibility(View.VISIBLE);
                SetLoadingImageNvr4Cut();
            }
            // FIT_XY stretches each frame to fill its tile and ignores the source aspect ratio.
            ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
            ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            //Single Ch
            LOG(TypeDefine.LL.V, "22222 ChildNo = " + ChildNo);
            // Single-channel path, also taken for a ChildNo of 0 or below.
            ivMyLiveView.setVisibility(View.VISIBLE);
            SetLoadingImageSingleCh();
        }
        if (HW_DECODE) {
            // All sixteen surface containers are looked up whatever ChildNo is, before
            // GenSurfaceView is called.
            llSurfaceViewCh1 = (LinearLayout) findViewById(R.id.llSurfaceViewCh1);
            llSurfaceViewCh2 = (LinearLayout) findViewById(R.id.llSurfaceViewCh2);
            llSurfaceViewCh3 = (LinearLayout) findViewById(R.id.llSurfaceViewCh3);
            llSurfaceViewCh4 = (LinearLayout) findViewById(R.id.llSurfaceViewCh4);
            llSurfaceViewCh5 = (LinearLayout) findViewById(R.id.llSurfaceViewCh5);
            llSurfaceViewCh6 = (LinearLayout) findViewById(R.id.llSurfaceViewCh6);
            llSurfaceViewCh7 = (LinearLayout) findViewById(R.id.llSurfaceViewCh7);
            llSurfaceViewCh8 = (LinearLayout) findViewById(R.id.llSurfaceViewCh8);
            llSurfaceViewCh9 = (LinearLayout) findViewById(R.id.llSurfaceViewCh9);
            llSurfaceViewCh10 = (LinearLayout) findViewById(R.id.llSurfaceViewCh10);
            llSurfaceViewCh11 = (LinearLayout) findViewById(R.id.llSurfaceViewCh11);
            llSurfaceViewCh12 = (LinearLayout) findViewById(R.id.llSurfaceViewCh12);
            llSurfaceViewCh13 = (LinearLayout) findViewById(R.id.llSurfaceViewCh13);
            llSurfaceViewCh14 = (LinearLayout) findViewById(R.id.llSurfaceViewCh14);
            llSurfaceViewCh15 = (LinearLayout) findViewById(R.id.llSurfaceViewCh15);
            llSurfaceViewCh16 = (LinearLayout) findViewById(R.id.llSurfaceViewCh16);
            GenSurfaceView();
        }
        // Opaque gray (alpha 0xFF) drawn as outlines only, since the style is STROKE.
        paint.setColor(0xFF787878);
        paint.setStyle(Paint.Style.STROKE);
        // Both bitmaps are decoded again on every call to this method.
        bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
        bmVFail = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_fail);
    }

    public void setPlaybackEnable(boolean enabled) {
    	// Disabling passes a null listener, so taps on the entry do nothing; the icon and label
    	// switch to their disabled drawable and colour.
    	rlPlayback.setOnClickListener(enabled ? clickButton : null);
    	((ImageView) findViewById(R.id.ivPlayback)).setBackgroundResource(enabled ? R.drawable.live_playback : R.drawable.live_playback_d);
        ((TextView) findViewById(R.id.tvPlayback)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    public void setIvsEnable(boolean enabled) {
    	rlIVS.setOnClickListener(enabled ? clickButton : null);
        ((ImageView) findViewById(R.id.ivIVS)).setBackgroundResource(enabled ? R.drawable.live_ivs : R.drawable.live_ivs_d);
        ((TextView) findViewById(R.id.tvIVS)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    public void setSettingsEnable(boolean enabled) {
    	rlSettings.setOnClickListener(enabled ? clickButton : null);
        ((ImageView) findViewById(R.id.ivSettings)).setBackgroundResource(enabled ? R.drawable.live_setting : R.drawable.live_setting_d);
        ((TextView) findViewById(R.id.tvSettings)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    public void setRuleEngineEnable(boolean enabled) {
    	rlRuleEngine.setOnClickListener(enabled ? clickButton : null);
        ((ImageView) findViewById(R.id.ivRuleEngine)).setBackgroundResource(enabled ? R.drawable.live_rule : R.drawable.live_rule_d);
        ((TextView) findViewById(R.id.tvRuleEngine)).setTextColor(getResources().getColor(enabled ? R.color.header_bg : R.color.disable_text));
    }

    public void setLiveRecordEnable(boolean enabled) {
    	// Both record buttons get the same listener and image, so they always show the same state.
    	ibRecorder.setOnClickListener(enabled ? clickButton : null);
    	ibRecorder_h.setOnClickListener(enabled ? clickButton : null);
        ibRecorder.setImageResource(enabled ? R.drawable.live_record : R.drawable.live_record_d);
        ibRecorder_h.setImageResource(enabled ? R.drawable.live_record : R.drawable.live_record_d);
    }

}
