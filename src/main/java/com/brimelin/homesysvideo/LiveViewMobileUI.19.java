package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class LiveViewMobileUI extends Activity implements TypeDefine {
//---------------------------------------------------------------------------------------------
    public static int MAX_CH = 36;

    public Callback cb;

//---------------------------------------------------------------------------------------------
    // Global variables
    public LiveOO o = new LiveOO();
    public boolean HW_DECODE = false;

    // Local variables
    private DisplayMetrics dm;
    private int ScreenWidth, ScreenHeight;                          // Device screen size
    public int PanelWidth, PanelHeight;                             // Live image panel size (1ch or 6ch)
    private int Cut2PanelWidth, Cut2PanelHeight;                    // Live image panel size of 2ch
    private int Cut6PanelWidth, Cut6PanelHeight;                    // Live image panel size of 6ch
    private int Cut12PanelWidth, Cut12PanelHeight;                  // Live image panel size of 12ch
    private int NvrSingleChPanelWidth, NvrSingleChPanelHeight;      // Live image panel size of 1ch
    public boolean LandScaleFitFlag = false;                        // true : full screen in landscape

//---------------------------------------------------------------------------------------------
    // Public UI items

    // Relative Layout items
    private ImageView ivMyLiveView;
    private ImageView ivMyLiveViewEmpty;
    private ImageView ivMyLiveViewAnim;
    private LinearLayout llSurfaceViewCh1;
    public TextView tvTitleBar;
    private LinearLayout llVVHeader;
    private LinearLayout llVVBbar;
    private LinearLayout llLeftBar;
    private ImageView ivBBarCmdAnimation;
    private RelativeLayout rlPtzSetupBar;
    private TableLayout tlStreamingInfo;
    public boolean bPortrait = true;            // true : portrait mode in V-V.
    private boolean LeftBarShowFlag = false;    // true: show Left-Bar for landscape mode in V-V.
    private ImageView ivLeftBarExpand;
    public WebView mWebView;
    
    // NVR Cut mode items
    public int[] HwDecodeSlotEn;                // 1=Enabled H/W decode, 2=Disabled H/W decode
    public boolean[] bNvrCutProgress;

    private LinearLayout llLiveNvr12CutPort;
    private LinearLayout llLiveNvr12CutLand;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr2CutPort;
    private LinearLayout llLiveNvr2CutLand;
    private LinearLayout llDepDvr4Cut;
    private LinearLayout llDepDvr9Cut;
    private LinearLayout llDepDvr16Cut;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr6CutPortEmpty;
    private LinearLayout llLiveNvr6CutLandEmpty;
    private LinearLayout llLiveNvr4CutEmpty;
    private LinearLayout llLiveNvr12CutPortEmpty;
    private LinearLayout llLiveNvr12CutLandEmpty;
    private LinearLayout llLiveNvr9CutEmpty;

    private ImageView ivNvr6CutPortCh1;                 // Live image of 6ch in portrait mode.
    private ImageView ivNvr6CutPortCh2;
    private ImageView ivNvr6CutPortCh3;
    private ImageView ivNvr6CutPortCh4;
    private ImageView ivNvr6CutPortCh5;
    private ImageView ivNvr6CutPortCh6;
    private ImageView ivNvr6CutLandCh1;                 // Live image of 6ch in landscape mode.
    private ImageView ivNvr6CutLandCh2;
    private ImageView ivNvr6CutLandCh3;
    private ImageView ivNvr6CutLandCh4;
    private ImageView ivNvr6CutLandCh5;
    private ImageView ivNvr6CutLandCh6;

    private LinearLayout llLiveNvr16Cut;
    private LinearLayout llLiveNvr16CutEmpty;
    private LinearLayout llLiveNvr9Cut;

    public boolean DevInfoFlag = false;                 // Device Info is displayed.
    private int firstRotate = 0;
    //---------------------------------------------------------------------------------------------
    public void screenOrientation() {
        bPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        dm = getResources().getDisplayMetrics();
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;

        PanelWidth = ScreenWidth;
        // The cast to float avoids integer division. Without it, 1920/1080 would give 1 and the
        // aspect tests below would never pass.
        float scale = (float)ScreenWidth/ScreenHeight;
        Log.i("GGG", "screenOrientation() -> "+ScreenWidth+","+ScreenHeight+"  scale="+scale);

        // In portrait the panel is always 4:3 at full width. For example, 1080 wide gives 810
        // high.
        if(bPortrait)
            PanelHeight = (int)(PanelWidth * 0.75);
        else {              // Landscape
            // Fit mode fills the whole landscape screen and drops the 4:3 ratio.
            if(LandScaleFitFlag)
                PanelHeight = ScreenHeight;
            else {
                // Landscape keeps 4:3 by fitting to height when the screen is wider than 4:3. For
                // example, 1920x1080 gives scale 1.78, so PanelWidth becomes 1080/0.75 = 1440 and
                // PanelHeight 1080. A 4:3 or narrower screen keeps the full width.
                if (scale > 1.33)       // e.g. 16:9.  overflow height.
                    PanelWidth = (int) (ScreenHeight / 0.75);
                PanelHeight = (int) (PanelWidth * 0.75);
            }
        }

        NvrSingleChPanelWidth = PanelWidth;
        NvrSingleChPanelHeight = PanelHeight;

        // --- Set View Panels ---

        // Main 1ch live image
        setViewPanel(ivMyLiveView);
        if(o.VideoChNum > 1) {
            // Empty User Defined Panel
            setViewPanel(ivMyLiveViewEmpty);
            setViewPanel(ivMyLiveViewAnim);

            // Empty NVR 4Cut Panel
            setViewPanel(llLiveNvr4CutEmpty);

            if(o.IsIndep) {
                if(cb != null) {
                    // Cut-mode values of NewCurrentCH are larger than VideoChNum, so the live view
                    // is resized from the image size only in single-channel mode or before a
                    // channel is chosen.
                    if (cb.getNewCurrentCH() <= o.VideoChNum)     // Even before init. path this, NewCurrentCH is "0"
                        updateMyLiveView();
                }

                setViewPanel(llLiveNvr4Cut);
                setViewPanel(llLiveNvr9Cut);
                setViewPanel(llLiveNvr9CutEmpty);   // Empty NVR 9Cut Panel
                setViewPanel(llLiveNvr16Cut);
                setViewPanel(llLiveNvr16CutEmpty);  // Empty NVR 16Cut Panel

                if(bPortrait) {
                    Cut2PanelWidth = ScreenWidth;
                    // The portrait 2-cut panel is 1.5 times the screen width. For example, 1080
                    // wide gives 1620 high.
                    Cut2PanelHeight = (int) (ScreenWidth * 1.5);
                    setViewPanel(llLiveNvr2CutPort, Cut2PanelWidth, Cut2PanelHeight);

                    Cut12PanelWidth = Cut12PanelHeight = ScreenWidth;
                    setViewPanel(llLiveNvr12CutPort, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutPortEmpty, Cut12PanelWidth, Cut12PanelHeight);
                } else {
                    if(LandScaleFitFlag) {
                        Cut2PanelWidth = PanelWidth;
                        Cut2PanelHeight = PanelHeight;
                        Cut12PanelWidth = PanelWidth;
                        Cut12PanelHeight = PanelHeight;
                    } else {
                        Cut2PanelWidth = ScreenWidth;
                        // The landscape 2-cut panel is kept at 8:3 (height = 0.375 x width). For
                        // example, 1920x1080 gives scale 1.78, not over 2.66, so the panel is
                        // 1920x720.
                        if (scale > 2.66)
                            Cut2PanelWidth = (int) (ScreenHeight / 0.375);
                        Cut2PanelHeight = (int) (Cut2PanelWidth * 0.375);

                        Cut12PanelWidth = ScreenWidth;
                        // The landscape 12-cut panel is kept at 16:9. For example, 1920x1080 gives
                        // scale 1.778 > 1.77, so the width is 1080/0.5625 = 1920 and the panel is
                        // 1920x1080.
                        if (scale > 1.77)
                            Cut12PanelWidth = (int) (ScreenHeight / 0.5625);
                        Cut12PanelHeight = (int) (Cut12PanelWidth * 0.5625);
                    }

                    setViewPanel(llLiveNvr2CutLand, Cut2PanelWidth, Cut2PanelHeight);
                    setViewPanel(llLiveNvr12CutLand, Cut12PanelWidth, Cut12PanelHeight);
                    setViewPanel(llLiveNvr12CutLandEmpty, Cut12PanelWidth, Cut12PanelHeight);
                }
            } else {    // Dependent DVR
                setViewPanel(llDepDvr4Cut);
                setViewPanel(llDepDvr9Cut);
                setViewPanel(llDepDvr16Cut);
            }
        } // VideoChNum > 1

        // The 6-cut panels are sized even for single-channel devices, because their visibility is
        // set below whether or not VideoChNum > 1.
        Cut6PanelWidth = ScreenWidth;
        Cut6PanelHeight = ScreenHeight;     // Full screen height unless recalculated below.

        if(bPortrait) {
            // The portrait 6-cut height is 1.5 times the 1-ch panel height. For example, 810 gives
            // 1215.
            Cut6PanelHeight = (int) (PanelHeight * 1.5);
            // The portrait 6-cut panels are resized only while firstRotate is below 2. After the
            // one-time step below raises it to 2, later portrait passes keep their earlier size.
            if (firstRotate < 2) {
                setViewPanel(llLiveNvr6CutPort, ScreenWidth, Cut6PanelHeight);
                setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
            }
        } else {
            if(!LandScaleFitFlag) {
                // The landscape 6-cut panel is kept at 2:1. For example, 1920x1080 gives a
                // 1920x960 panel, and a screen wider than 2:1 is fitted to its height.
                if (scale > 2) {
                    Cut6PanelWidth = (int) (ScreenHeight / 0.5);
                }
                Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
            }   // With LandScaleFitFlag, 6Cut Panel is full screen.
            setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
        }

        // NVR Cut Mode images
         if(cb == null) {     // Callback not yet set.
             // Before the callback is set, the 6-cut panel is chosen only from the channel count
             // and orientation.
             llLiveNvr6CutPort.setVisibility((o.IsIndep && o.VideoChNum >= 6 && bPortrait) ? View.VISIBLE : View.GONE);
             llLiveNvr6CutLand.setVisibility((o.IsIndep && o.VideoChNum >= 6 && !bPortrait) ? View.VISIBLE : View.GONE);
         } else if(o.IsIndep) {
             // Each cut panel is shown only when getNewCurrentCH equals its own value, so at most
             // one of the 2, 4, 6 and 12 cut panels is visible. Only the one that matches the
             // current orientation is shown.
             boolean catch2CutPanel = cb.getNewCurrentCH() == 8023;
             llLiveNvr2CutPort.setVisibility((catch2CutPanel && bPortrait) ? View.VISIBLE : View.GONE);
             llLiveNvr2CutLand.setVisibility((catch2CutPanel && !bPortrait) ? View.VISIBLE : View.GONE);

             boolean catch4CutPanel = cb.getNewCurrentCH() == 8017;
             llLiveNvr4Cut.setVisibility(catch4CutPanel ? View.VISIBLE : View.GONE);

             boolean catch6CutPanel = cb.getNewCurrentCH() == 8020;
             llLiveNvr6CutPort.setVisibility((catch6CutPanel && bPortrait) ? View.VISIBLE : View.GONE);
             llLiveNvr6CutLand.setVisibility((catch6CutPanel && !bPortrait) ? View.VISIBLE : View.GONE);

             // The portrait and landscape 6-cut panels use separate ImageViews. Copying the last
             // frames across means the newly shown panel does not start blank. A view with no
             // bitmap leaves its target unchanged.
             if(catch6CutPanel) {   // Copy image for orientation
                 if(bPortrait) {
                     Bitmap bm;
                     bm = getIVBitmap(ivNvr6CutLandCh1);
                     if (bm != null) ivNvr6CutPortCh1.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh2);
                     if (bm != null) ivNvr6CutPortCh2.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh3);
                     if (bm != null) ivNvr6CutPortCh3.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh4);
                     if (bm != null) ivNvr6CutPortCh4.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh5);
                     if (bm != null) ivNvr6CutPortCh5.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutLandCh6);
                     if (bm != null) ivNvr6CutPortCh6.setImageBitmap(bm);
                 } else {
                     Bitmap bm;
                     bm = getIVBitmap(ivNvr6CutPortCh1);
                     if (bm != null) ivNvr6CutLandCh1.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh2);
                     if (bm != null) ivNvr6CutLandCh2.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh3);
                     if (bm != null) ivNvr6CutLandCh3.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh4);
                     if (bm != null) ivNvr6CutLandCh4.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh5);
                     if (bm != null) ivNvr6CutLandCh5.setImageBitmap(bm);
                     bm = getIVBitmap(ivNvr6CutPortCh6);
                     if (bm != null) ivNvr6CutLandCh6.setImageBitmap(bm);
                 }
            }
            
            boolean catch12CutPanel = (cb.getNewCurrentCH() == 8021);
            llLiveNvr12CutPort.setVisibility((catch12CutPanel && bPortrait) ? View.VISIBLE : View.GONE);
            llLiveNvr12CutLand.setVisibility((catch12CutPanel && !bPortrait) ? View.VISIBLE : View.GONE);
             
            // This runs once, when firstRotate is 1. It flags the first six cut slots as in
            // progress and moves firstRotate to 2. Math.min bounds the loop if MAX_CH drops below
            // 6, and bNvrCutProgress must hold at least that many entries.
            if(firstRotate == 1) {
                for(int i=0; i<Math.min(6, MAX_CH); i++)
                    bNvrCutProgress[i] = true;
                firstRotate++;
            } 
        }

        checkPanels(0);

        llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);

        // For landscape mode in V-V.
        ivLeftBarExpand.setVisibility((!bPortrait && !LeftBarShowFlag) ? View.VISIBLE : View.GONE);
        llLeftBar.setVisibility((!bPortrait && LeftBarShowFlag) ? View.VISIBLE : View.GONE);

        if(bPortrait) {
            setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0);
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
            setViewMargins(tvTitleBar, 0, sc(o.IsIndep ? 44 : 120), 0, 0);
        } else {
            setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
            setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
            setViewMargins(tvTitleBar, 0, sc(6), 0, 0);
            // Entering landscape always hides the streaming info table and clears DevInfoFlag.
            if(DevInfoFlag) {    // Device Info is displayed on screen.
                tlStreamingInfo.setVisibility(View.GONE);
                DevInfoFlag = false;
            }
        }

        if(EagleEyes.IsShowAD && !bPortrait && mWebView != null) mWebView.setVisibility(View.GONE);

        // After a rotation the surface views are hidden before being placed again.
        if(HW_DECODE)
            PutSurfaceView(true);
    }

    /**
     * Sizes ivMyLiveView to the aspect of the live image. This needs cb set and a non-zero image
     * height. For example, a 1280x720 image on a 1080-wide portrait screen gives 1080x607. On a
     * 2400x1080 landscape screen it gives about 1920x1080.
     */
    public void updateMyLiveView() {
        float scale = (float)cb.getLiveImageWidthHeight()[0] / cb.getLiveImageWidthHeight()[1];

        int W = ScreenWidth, H;
        if(bPortrait)
            H = (int)(W / scale);
        else {
            if(LandScaleFitFlag)
                H = ScreenHeight;
            else {
                if(((float)ScreenWidth / ScreenHeight) > scale)    // Screen wider than image
                    W = (int)(ScreenHeight * scale);
                H = (int)(W / scale);
            }
        }

        NvrSingleChPanelWidth = W;
        NvrSingleChPanelHeight = H;
        LOG(TypeDefine.LL.V, "updateMyLiveView()  ivMyLiveView size="+W+"x"+H);
        setViewPanel(ivMyLiveView, W, H);
        setViewPanel(ivMyLiveViewEmpty, W, H);

        // A dependent DVR shows its cut panels inside the single-channel area, so they take the
        // same size.
        if(o.IsDVR && !o.IsIndep) {
            setViewPanel(llLiveNvr4CutEmpty, W, H);
            setViewPanel(llDepDvr4Cut, W, H);
            setViewPanel(llDepDvr9Cut, W, H);
            setViewPanel(llDepDvr16Cut, W, H);
        }

        // Unlike screenOrientation, this places the surface views without hiding them all first.
        if(HW_DECODE)
            PutSurfaceView(false);
    }

    //---------------------------------------------------------------------------------------------
    private void HideAllSurfaceView() {
        // Nothing to hide until the surface views exist.
        if(llSurfaceViewCh1 == null) {
            return;     // Surface views not set up.
        }
        for(int i=0; i<o.VideoChNum; i++) {
            ShowSurfaceViewBox(GetSurfaceViewBox(i), false);
        }
    }

    public void PutSurfaceView(boolean isHide) {
        if(llSurfaceViewCh1 == null || cb == null) return;

        if(isHide) HideAllSurfaceView();

        if(o.IsIndep) {
            int NewCurrentCH = cb.getNewCurrentCH();
            // Cut mode places every channel that checkIsOutOfChannel does not exclude, relative to
            // the current base and panel.
            if (NewCurrentCH > o.VideoChNum) {    // NVR cut mode : base, panel, DecId
                int panel = cb.getNvrCutPanel();
                int base = cb.getNvrCutBase();
                for (int i = 0; i < o.VideoChNum; i++) {
                    if(!checkIsOutOfChannel(i))
                        putSurfaceViewBySubChId(base, panel, i);
                }
            } else {                                    // single channel
                // NewCurrentCH is 1-based, while the sub-channel index is 0-based.
                putSurfaceViewBySubChId(1, 0, NewCurrentCH-1);
            }
        } else {
            // A dependent device always uses sub-channel index 0.
            putSurfaceViewBySubChId(1, 0, 0);
        }
    }

    private void ShowSurfaceViewBox(LinearLayout mSurfaceView, boolean Show) {
        RelativeLayout.LayoutParams lpMyLiveView = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();

        lpMyLiveView.width = Show ? 0 : 0;      // Size is zero whether shown or not.
        lpMyLiveView.height = Show ? 0 : 0;
        mSurfaceView.setLayoutParams(lpMyLiveView);
    }

    /**
     * Shows 1-based channel numbers, split by HwDecodeSlotEn into H/W (1) and S/W (2). Slots with
     * any other value appear in neither list, and an empty list leaves its label bare.
     */
    private void checkHwDecodeCh() {
        String enCh = "", disCh = "";
        for(int i=0; i<HwDecodeSlotEn.length; i++) {
            if(HwDecodeSlotEn[i] == 2)
                disCh += (disCh.equals("") ? "" : ", ") +""+(i+1);
            else if(HwDecodeSlotEn[i] == 1)
                enCh += (enCh.equals("") ? "" : ", ") +""+(i+1);
        }
        PelmetraLib.showToast(this, "H/W : "+enCh+"\n\nS/W : "+disCh);
    }
//---------------------------------------------------------------------------------------------
}
