package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {

    // For Multi-Dev View
    public int ChildNo = 1;
    public SurfaceView[] mSurfaceView;
    public int M_SINGLE_CH = 0;
    /**
     * Layout and page code read by PutSurfaceView. M_CUT_BASE must be the matching per-page cell
     * count (1, 4, 6, 9 or 16) used to place each box; the defaults pair 61 with 6.
     */
    public int M_CUT_PANEL = 61;
    public int M_CUT_BASE = 6;

    private LinearLayout llSurfaceViewCh1;
    private LinearLayout llSurfaceViewCh2;
    private LinearLayout llSurfaceViewCh3;
    private LinearLayout llSurfaceViewCh4;
    private LinearLayout llSurfaceViewCh5;
    private LinearLayout llSurfaceViewCh6;
    private LinearLayout llSurfaceViewCh7;
    private LinearLayout llSurfaceViewCh8;
    private LinearLayout llSurfaceViewCh9;
    private LinearLayout llSurfaceViewCh10;
    private LinearLayout llSurfaceViewCh11;
    private LinearLayout llSurfaceViewCh12;
    private LinearLayout llSurfaceViewCh13;
    private LinearLayout llSurfaceViewCh14;
    private LinearLayout llSurfaceViewCh15;
    private LinearLayout llSurfaceViewCh16;

    // Size of the live view panel area
    public int PanelWidth;
    public int PanelHeight;
    public boolean bPortrait;

    // Panel area sizes for the 6-cut and single channel layouts
    private int Cut6PanelWidth;
    private int Cut6PanelHeight;
    private int NvrSingleChPanelWidth;
    private int NvrSingleChPanelHeight;

    // HW decoding
    public boolean HW_DECODE;
    /**
     * Indexed by 0-based sub channel; it needs at least ChildNo entries, since every placed
     * channel is looked up here.
     */
    public int[] HwDecodeSlotEn;

    private Context mContext;

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LOG(TypeDefine.LL.V, "from HA web alert -> " + message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
            result.confirm();
            return true;
        }
    }

    public interface Callback {
        public int[] getLiveImageWidthHeight();

        public Bitmap getBitmapNVR(int ch);

        public void toSetPassAll(boolean isPassAll);

        public void clickSetDVRCH();

        public void clickSetDPTZ(boolean isDptzMode);

        public void clickSetEPTZ();

        public void clickSpeaker(boolean enable);

        public void clickAudioOn(boolean enable);

        public void clickAudioCh(int ch);

        public void clickNewStreamType(String newType);

        public void clickRecorder(int option);

        public void clickSetRecord(boolean record);

        public void clickSetAlarmOut(boolean isDrv);

        public void clickAlarmOutDuration(int times_ms);

        public void clickSnapshot();

        public void clickBack();

        public void clickSetHA();

        public boolean onTouchQuickPTZ(View paramView, MotionEvent paramMotionEvent);

        public void touchSetHotPoint(int action);

        public void touchMultiToSingleSetCh();

        public void clickSetPtzCommand(int cmd);

        public void WaitForIFrame();

        public void touchSetMicSending(boolean enable);

        public void clickSetFaceDetect();

        public void clickSetShutterLevel(int level);

        public void clickSetLEDLevel(int level);

        public void setIPCamAudio(boolean isOn);

        public void getShutterLevel();

        public void getLEDLevel();

        public void GestureZoomViewHiden();

        public void sendEZumCGI(String cgi);

        public void clickImgScale();

        public void clickSetIRControl();

        public void getIRIntensity();

        public void setIRIntensity(int level);

        public void clickSetFocusZone();

        public void sendMessageHandler(int msgId);

        public void clickSetFrameRateControl();
    }

    public Callback cb;

    public interface AnimCallback {
        public void onAminEnd(int arg0, int arg1);
    }

    /**
     * Lays out the boxes for the current mode. Nothing happens until the first box and the
     * callback are set.
     */
    public void PutSurfaceView(boolean RemoveAllFirst) {
        if (llSurfaceViewCh1 == null || cb == null) {
            return;
        }

        int StartViewNo = 1;
        int EndViewNo = ChildNo;
        int PanelID = 0;
        int SubChID;

        if (RemoveAllFirst) {
            HideAllSurfaceView();
        }

        // M_SINGLE_CH is 1-based; 0 means the multi-channel view.
        if (M_SINGLE_CH > 0) {
            SubChID = M_SINGLE_CH - 1; // subchannel ID start from zero
            int PanelNo = 0;

            putSurfaceViewBySubChId(1, 0, SubChID, PanelNo);
            return;
        }

        // Each value selects a layout and page; a value not listed here keeps the range
        // 1..ChildNo. Later pages end at the last wanted channel and count back one page, so the
        // final page stays full. With ChildNo 6 and 42, channels 3..6 are shown.
        switch (M_CUT_PANEL) {
        case 41:
            EndViewNo = Math.min(ChildNo, 4);
            break;

        case 42:
            EndViewNo = Math.min(ChildNo, 8);
            StartViewNo = EndViewNo - 3;
            break;

        case 43:
            EndViewNo = Math.min(ChildNo, 12);
            StartViewNo = EndViewNo - 3;
            break;

        case 44:
            EndViewNo = Math.min(ChildNo, 16);
            StartViewNo = EndViewNo - 3;
            break;

        case 61:
            EndViewNo = Math.min(ChildNo, 6);
            break;

        case 62:
            EndViewNo = Math.min(ChildNo, 12);
            StartViewNo = EndViewNo - 5;
            break;

        case 63:
            EndViewNo = Math.min(ChildNo, 16);
            StartViewNo = EndViewNo - 5;
            break;

        case 91:
            EndViewNo = Math.min(ChildNo, 9);
            break;

        case 92:
            EndViewNo = Math.min(ChildNo, 16);
            StartViewNo = EndViewNo - 8;
            break;
        }

        for (int CH = StartViewNo; CH <= EndViewNo; CH++) {
            SubChID = CH - 1; // subchannel ID start from zero

            // Put surface view
            putSurfaceViewBySubChId(M_CUT_BASE, M_CUT_PANEL, SubChID, PanelID);
            // PanelID restarts at 0 on every call, so the first channel of a page always takes the
            // top-left cell.
            PanelID++;
        }
    }

    private void ShowSurfaceViewBox(LinearLayout LL, boolean show) {
        // The box is always collapsed; show is not used
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) LL.getLayoutParams();
        params.width = 0;
        params.height = 0;
        LL.setLayoutParams(params);
    }

    /**
     * Runs only with hardware decoding on and the library debug flag at 1. Slot value 1 is listed
     * as H/W and 2 as S/W, using 1-based channel numbers: {1,2,1} gives "H/W : 1, 3" and "S/W :
     * 2".
     */
    private void checkHwDecodeCh() {
        if (HW_DECODE == false) {
            return;
        }

        if (PelmetraLib.showLibDebug() != 1) {
            return;
        }

        String H_CH_STR = "";
        String S_CH_STR = "";

        for (int i = 0; i < HwDecodeSlotEn.length; i++) {
            if (HwDecodeSlotEn[i] == 1) {
                // Adds a separator only after the first entry, so the list has no leading comma.
                H_CH_STR += (H_CH_STR.equals("")) ? "" : ", ";
                H_CH_STR += "" + (i + 1);
            }
            if (HwDecodeSlotEn[i] == 2) {
                S_CH_STR += (S_CH_STR.equals("")) ? "" : ", ";
                S_CH_STR += "" + (i + 1);
            }
        }

        String msg = "H/W : " + H_CH_STR + "\n\nS/W : " + S_CH_STR;
        PelmetraLib.showAlarmDialog(this, "Decode channel", msg);
    }

    /**
     * Places the box of one 0-based sub channel: CutModeChNo picks the grid, PanelID is the cell
     * on the current page, and margins from the anchor view's top-left give its position.
     */
    private void putSurfaceViewBySubChId(int CutModeChNo, int CutPanel, int SubChID, int PanelID) {
        int LeftMargin;
        int TopMargin;
        int RightMargin;
        int BottomMargin;

        // Slots marked as software decoded are not placed
        if (HwDecodeSlotEn[SubChID] == 2) {
            return;
        }

        boolean isPort = bPortrait;
        LinearLayout LL = GetSurfaceViewBox(SubChID);

        switch (CutModeChNo) {
        case 1:
            LeftMargin = 0;
            TopMargin = 0;
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, NvrSingleChPanelWidth, NvrSingleChPanelHeight, R.id.ivMyLiveView,
                    RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin, RightMargin,
                    BottomMargin);
            break;

        case 4:
            if (PanelID < 4) {
                // Integer division makes the cells: PanelID 3 sits at W/2, H/2. With an odd width
                // such as 1001, cells are 500 wide and the last pixel column is left empty.
                LeftMargin = (PanelWidth / 2) * (PanelID % 2);
                TopMargin = (PanelHeight / 2) * (PanelID / 2);
            } else {
                LeftMargin = 0;
                TopMargin = 0;
            }
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, PanelWidth / 2, PanelHeight / 2,
                    R.id.llLiveNvr4Cut, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin,
                    RightMargin, BottomMargin);
            break;

        case 9:
            if (PanelID < 9) {
                LeftMargin = (PanelWidth / 3) * (PanelID % 3);
                TopMargin = (PanelHeight / 3) * (PanelID / 3);
            } else {
                LeftMargin = 0;
                TopMargin = 0;
            }
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, PanelWidth / 3, PanelHeight / 3,
                    R.id.llLiveNvr9Cut, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin,
                    RightMargin, BottomMargin);
            break;

        case 6:
            LeftMargin = 0;
            TopMargin = 0;
            RightMargin = 0;
            BottomMargin = 0;

            // Portrait uses 2 columns by 3 rows and landscape 3 columns by 2 rows. Landscape
            // 900x600 gives 300x300 cells: panel 4 at left 300, top 300 and panel 2 at left 600,
            // top 0. Portrait 600x900 puts panel 5 at left 300, top 600. A PanelID above 5 stays
            // at 0,0.
            switch (PanelID) {
            case 0:
                LeftMargin = 0;
                TopMargin = 0;
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 1:
                LeftMargin = (Cut6PanelWidth / ((isPort) ? 2 : 3));
                TopMargin = 0;
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 2:
                LeftMargin = (isPort) ? 0 : (Cut6PanelWidth / ((isPort) ? 2 : 3) * (PanelID % 3));
                TopMargin = (isPort) ? (Cut6PanelHeight / ((isPort) ? 3 : 2)) : 0;
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 3:
                LeftMargin = (isPort) ? (Cut6PanelWidth / ((isPort) ? 2 : 3)) : 0;
                TopMargin = (Cut6PanelHeight / ((isPort) ? 3 : 2));
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 4:
                LeftMargin = (isPort) ? (0) : (Cut6PanelWidth / ((isPort) ? 2 : 3) * (PanelID % 3));
                TopMargin = (isPort) ? (Cut6PanelHeight / ((isPort) ? 3 : 2) * 2)
                        : (Cut6PanelHeight / ((isPort) ? 3 : 2));
                RightMargin = 0;
                BottomMargin = 0;
                break;
            case 5:
                LeftMargin = (isPort) ? (Cut6PanelWidth / ((isPort) ? 2 : 3))
                        : (Cut6PanelWidth / ((isPort) ? 2 : 3) * (PanelID % 3));
                TopMargin = (isPort) ? (Cut6PanelHeight / ((isPort) ? 3 : 2) * 2)
                        : (Cut6PanelHeight / ((isPort) ? 3 : 2));
                RightMargin = 0;
                BottomMargin = 0;
                break;
            }
            if (isPort) {
                setSurfaceViewLayout(LL,
                        Cut6PanelWidth / ((isPort) ? 2 : 3), Cut6PanelHeight / ((isPort) ? 3 : 2),
                        R.id.llLiveNvr6CutPort, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin,
                        TopMargin, RightMargin, BottomMargin);
            } else {
                setSurfaceViewLayout(LL,
                        Cut6PanelWidth / ((isPort) ? 2 : 3), Cut6PanelHeight / ((isPort) ? 3 : 2),
                        R.id.llLiveNvr6CutLand, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin,
                        TopMargin, RightMargin, BottomMargin);
            }
            break;

        case 16:
            if (PanelID < 16) {
                // PanelID 6 lands in column 2, row 1: left (W/4)*2, top H/4.
                LeftMargin = (PanelWidth / 4) * (PanelID % 4);
                TopMargin = (PanelHeight / 4) * (PanelID / 4);
            } else {
                LeftMargin = 0;
                TopMargin = 0;
            }
            RightMargin = 0;
            BottomMargin = 0;
            setSurfaceViewLayout(LL, PanelWidth / 4, PanelHeight / 4,
                    R.id.llLiveNvr16Cut, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, LeftMargin, TopMargin,
                    RightMargin, BottomMargin);
            break;

        default:
            // Unknown cut mode: zero size, no anchor view
            setSurfaceViewLayout(LL, 0, 0, 0, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT, 0, 0, 0, 0);
            break;
        }
    }

    /**
     * Builds one SurfaceView per channel and puts each in its box. Inflating with no parent leaves
     * sizing to the box's layout params, which PutSurfaceView then sets.
     */
    private void GenSurfaceView() {
        mSurfaceView = new SurfaceView[ChildNo];

        for (int CH = 0; CH < ChildNo; CH++) {
            mSurfaceView[CH] = (SurfaceView) getLayoutInflater().inflate(R.layout.live_view_mobile_surface_item, null);

            LinearLayout LL = GetSurfaceViewBox(CH);
            LL.addView(mSurfaceView[CH]);
        }
        PutSurfaceView(true);// hide others
    }

    /**
     * Maps a 0-based sub channel to its box, 0..15 to Ch1..Ch16. Any other index falls back to the
     * first box, so channels beyond 16 would share it.
     */
    private LinearLayout GetSurfaceViewBox(int CH) {
        switch (CH) {
        case 0:
            return llSurfaceViewCh1;
        case 1:
            return llSurfaceViewCh2;
        case 2:
            return llSurfaceViewCh3;
        case 3:
            return llSurfaceViewCh4;
        case 4:
            return llSurfaceViewCh5;
        case 5:
            return llSurfaceViewCh6;
        case 6:
            return llSurfaceViewCh7;
        case 7:
            return llSurfaceViewCh8;
        case 8:
            return llSurfaceViewCh9;
        case 9:
            return llSurfaceViewCh10;
        case 10:
            return llSurfaceViewCh11;
        case 11:
            return llSurfaceViewCh12;
        case 12:
            return llSurfaceViewCh13;
        case 13:
            return llSurfaceViewCh14;
        case 14:
            return llSurfaceViewCh15;
        case 15:
            return llSurfaceViewCh16;
        }
        return llSurfaceViewCh1;
    }

    /**
     * CH is 0-based and must be below ChildNo.
     */
    public SurfaceView getSurfaceView(int CH) {
        return mSurfaceView[CH];
    }

    private void setViewPanel(View v) {
        setViewPanel(v, PanelWidth, PanelHeight);
    }

    private void setViewPanel(View v, int Width, int Height) {
        RelativeLayout.LayoutParams params;
        // Sizes at or below 159x119 are ignored and the view keeps its current size.
        if (Width > 159 && Height > 119) {
            params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.width = Width;
            params.height = Height;
            v.setLayoutParams(params);
        }
    }

    public void setViewMargins(View v, int L, int T, int R, int B) {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(L, T, R, B);
        v.setLayoutParams(params);
    }

    /**
     * The parent of v must be a RelativeLayout, or the cast throws. addRule replaces any earlier
     * anchor for the same verb, so moving a box to another layout re-anchors it rather than
     * keeping both.
     */
    private void setSurfaceViewLayout(View v, int width, int height, int relativeId, int AlignRule1, int AlignRule2,
            int L, int T, int R, int B) {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();

        params.addRule(AlignRule1, relativeId);
        params.addRule(AlignRule2, relativeId);
        params.width = width;
        params.height = height;
        params.setMargins(L, T, R, B);
        v.setLayoutParams(params);

    }

}
