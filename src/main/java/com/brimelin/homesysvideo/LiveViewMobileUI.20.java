package com.brimelin.homesysvideo;
import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LiveViewMobileUI extends Activity implements TypeDefine {
    public LiveOO o = new LiveOO();
    public boolean bPortrait = true;
    /**
     * Indexed by absolute sub-channel, not by the slot inside a panel.
     */
    public int[] HwDecodeSlotEn;
    public SurfaceView[] mSurfaceView;

    /**
     * The 4-, 9- and 16-cut grids divide these values. The 2-, 6- and 12-cut grids use their own
     * sizes below instead.
     */
    public int PanelWidth;
    public int PanelHeight;

    private int Cut2PanelWidth;
    private int Cut2PanelHeight;

    private int Cut6PanelWidth;
    private int Cut6PanelHeight;

    private int Cut12PanelWidth;
    private int Cut12PanelHeight;

    private int NvrSingleChPanelWidth;
    private int NvrSingleChPanelHeight;

    /**
     * The 36 boxes are reached by index through GetSurfaceViewBox, with index 0 being this box.
     */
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
    private LinearLayout llSurfaceViewCh17;
    private LinearLayout llSurfaceViewCh18;
    private LinearLayout llSurfaceViewCh19;
    private LinearLayout llSurfaceViewCh20;
    private LinearLayout llSurfaceViewCh21;
    private LinearLayout llSurfaceViewCh22;
    private LinearLayout llSurfaceViewCh23;
    private LinearLayout llSurfaceViewCh24;
    private LinearLayout llSurfaceViewCh25;
    private LinearLayout llSurfaceViewCh26;
    private LinearLayout llSurfaceViewCh27;
    private LinearLayout llSurfaceViewCh28;
    private LinearLayout llSurfaceViewCh29;
    private LinearLayout llSurfaceViewCh30;
    private LinearLayout llSurfaceViewCh31;
    private LinearLayout llSurfaceViewCh32;
    private LinearLayout llSurfaceViewCh33;
    private LinearLayout llSurfaceViewCh34;
    private LinearLayout llSurfaceViewCh35;
    private LinearLayout llSurfaceViewCh36;

    public Callback cb;

    /**
     * Sizes and places one channel's box as a tile of the current grid. The tile size comes from
     * the panel size divided by the grid's columns and rows, and the margins are the tile's column
     * and row times that size. Any exception, including an index past HwDecodeSlotEn or the boxes,
     * is swallowed, so the box then keeps its previous layout.
     */
    private void putSurfaceViewBySubChId(int nvrCutBase, int nvrCutPanel,
                                         int subChId) {
        // An unmatched cut base leaves the size, margins and image id at 0.
        int width = 0, height = 0, marginLeft = 0, marginTop = 0, imageId = 0;
        try {
            // A sub-channel whose slot flag is 0x02 is left untouched.
            if(HwDecodeSlotEn[subChId]==0x02)
                return;
            // The orientation is read once, so every branch sizes and places the tile for the same
            // orientation.
            boolean portrait = bPortrait;
            // The box is looked up with the absolute sub-channel, before the cases below rebase
            // subChId to a slot inside the grid. Moving this line after the switch would put the
            // wrong channel's box at that slot.
            LinearLayout llSurfaceViewBox = GetSurfaceViewBox(subChId);

            switch (nvrCutBase) {
                case 1:
                    width = NvrSingleChPanelWidth;
                    height = NvrSingleChPanelHeight;
                    imageId = R.id.ivMyLiveView;
                    break;
                case 2:
                    // In portrait the two tiles are stacked and in landscape they sit side by
                    // side. Slot 1 is offset by one tile, and every other slot stays at the
                    // origin.
                    if (portrait) {
                        width = Cut2PanelWidth;
                        height = Cut2PanelHeight / 2;
                    } else {
                        width = Cut2PanelWidth / 2;
                        height = Cut2PanelHeight;
                    }
                    imageId = portrait ? R.id.llLiveNvr2CutPort
                            : R.id.llLiveNvr2CutLand;
                    switch (subChId) {
                        case 1:
                            marginLeft = portrait ? 0 : width;
                            marginTop = portrait ? height : 0;
                            break;
                    }
                    break;
                case 4:
                    // Panel 42 of a 6-channel device shows channels 2..5, and panel 43 of a
                    // 9-channel device shows 5..8. Both windows overlap the previous panel, so a
                    // plain modulo would give the wrong slots.
                    if (o.VideoChNum == 6 && nvrCutPanel == 42) {
                        subChId = subChId - 2;
                    } else if (o.VideoChNum == 9 && nvrCutPanel == 43) {
                        subChId = subChId - 5;
                    } else {
                        subChId %= 4;
                    }
                    // This is a 2x2 grid. For example, a 1080x720 panel gives 540x360 tiles, and
                    // slot 3 is placed at (540, 360).
                    width = PanelWidth / 2;
                    height = PanelHeight / 2;
                    imageId = R.id.llLiveNvr4Cut;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginTop = height;
                            break;
                        case 3:
                            marginLeft = width;
                            marginTop = height;
                            break;
                    }
                    break;
                case 6:
                    if ((o.VideoChNum < 12 && nvrCutPanel == 62)
                            || o.VideoChNum > 12 && nvrCutPanel == 63) {
                        // This rebases the last panel onto the last six channels. For example,
                        // with 16 channels on panel 63 it subtracts 10, so channels 10..15 become
                        // slots 0..5. With exactly 12 channels this branch is skipped and the
                        // modulo is used.
                        subChId -= (o.VideoChNum - 6);
                    } else {
                        subChId %= 6;
                    }
                    // Portrait uses 2 columns by 3 rows and landscape uses 3 by 2. In both, the
                    // slots are filled row by row.
                    if (portrait) {
                        width = Cut6PanelWidth / 2;
                        height = Cut6PanelHeight / 3;
                    } else {
                        width = Cut6PanelWidth / 3;
                        height = Cut6PanelHeight / 2;
                    }

                    imageId = portrait ? R.id.llLiveNvr6CutPort
                            : R.id.llLiveNvr6CutLand;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = portrait ? 0 : width * 2;
                            marginTop = portrait ? height : 0;
                            break;
                        case 3:
                            if (portrait)
                                marginLeft = width;
                            marginTop = height;
                            break;
                        case 4:
                            if (!portrait)
                                marginLeft = width;
                            marginTop = portrait ? (height * 2) : height;
                            break;
                        case 5:
                            marginLeft = portrait ? width : width * 2;
                            marginTop = portrait ? (height * 2) : height;
                            break;
                    }
                    break;
                case 9:
                    // With 12 channels, panel 92 shows 3..11, and with 16 it shows 7..15. Only
                    // these two are rebased, and the 3x3 grid below expects a slot from 0 to 8.
                    subChId = (o.VideoChNum == 12 && nvrCutPanel == 92) ? (subChId - 3)
                            : ((o.VideoChNum == 16 && nvrCutPanel == 92) ? (subChId - 7)
                            : (subChId));

                    // This is a 3x3 grid filled row by row: slot i sits at column i % 3 and row i
                    // / 3.
                    width = PanelWidth / 3;
                    height = PanelHeight / 3;
                    imageId = R.id.llLiveNvr9Cut;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = width * 2;
                            break;
                        case 3:
                            marginTop = height;
                            break;
                        case 4:
                            marginLeft = width;
                            marginTop = height;
                            break;
                        case 5:
                            marginLeft = width * 2;
                            marginTop = height;
                            break;
                        case 6:
                            marginTop = height * 2;
                            break;
                        case 7:
                            marginLeft = width;
                            marginTop = height * 2;
                            break;
                        case 8:
                            marginLeft = width * 2;
                            marginTop = height * 2;
                            break;
                    }
                    break;
                case 12:
                    subChId = subChId % 12;

                    // Portrait uses 3 columns by 4 rows and landscape uses 4 by 3. Slot i sits at
                    // column i % cols and row i / cols; for example, landscape slot 9 is at column
                    // 1, row 2.
                    if (portrait) {
                        width = Cut12PanelWidth / 3;
                        height = Cut12PanelHeight / 4;
                    } else {
                        width = Cut12PanelWidth / 4;
                        height = Cut12PanelHeight / 3;
                    }
                    imageId = portrait ? R.id.llLiveNvr12CutPort
                            : R.id.llLiveNvr12CutLand;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = width * 2;
                            break;
                        case 3:
                            if (portrait) {
                                marginLeft = 0;
                                marginTop = height;
                            } else {
                                marginLeft = width * 3;
                                marginTop = 0;
                            }
                            break;
                        case 4:
                            if (portrait) {
                                marginLeft = width;
                                marginTop = height;
                            } else
                                marginTop = height;
                            break;
                        case 5:
                            if (portrait) {
                                marginLeft = width * 2;
                                marginTop = height;
                            } else {
                                marginLeft = width;
                                marginTop = height;
                            }
                            break;
                        case 6:
                            if (!portrait)
                                marginLeft = width * 2;
                            if (portrait)
                                marginTop = height * 2;
                            else
                                marginTop = height;
                            break;
                        case 7:
                            if (portrait) {
                                marginLeft = width;
                                marginTop = height * 2;
                            } else {
                                marginLeft = width * 3;
                                marginTop = height;
                            }
                            break;
                        case 8:
                            if (portrait) {
                                marginLeft = width * 2;
                            }
                            marginTop = height * 2;
                            break;
                        case 9:
                            if (!portrait)
                                marginLeft = width;
                            if (portrait)
                                marginTop = height * 3;
                            else
                                marginTop = height * 2;
                            break;
                        case 10:
                            if (portrait) {
                                marginLeft = width;
                            } else
                                marginLeft = width * 2;
                            if (portrait)
                                marginTop = height * 3;
                            else
                                marginTop = height * 2;
                            break;
                        case 11:
                            marginLeft = portrait ? (width * 2) : (width * 3);
                            marginTop = portrait ? (height * 3) : (height * 2);
                            break;
                    }
                    break;
                case 16:
                    // With 36 channels the last 16-cut panel shows 20..35. Subtracting 20 gives
                    // slots 0..15 where a modulo would not.
                    subChId = (o.VideoChNum == 36 && nvrCutPanel == 163) ? (subChId - 20) : (subChId % 16);

                    // This is a 4x4 grid filled row by row: slot i sits at column i % 4 and row i
                    // / 4.
                    width = PanelWidth / 4;
                    height = PanelHeight / 4;
                    imageId = R.id.llLiveNvr16Cut;
                    switch (subChId) {
                        case 1:
                            marginLeft = width;
                            break;
                        case 2:
                            marginLeft = width * 2;
                            break;
                        case 3:
                            marginLeft = width * 3;
                            break;
                        case 4:
                            marginTop = height;
                            break;
                        case 5:
                            marginLeft = width;
                            marginTop = height;
                            break;
                        case 6:
                            marginLeft = width * 2;
                            marginTop = height;
                            break;
                        case 7:
                            marginLeft = width * 3;
                            marginTop = height;
                            break;
                        case 8:
                            marginTop = height * 2;
                            break;
                        case 9:
                            marginLeft = width;
                            marginTop = height * 2;
                            break;
                        case 10:
                            marginLeft = width * 2;
                            marginTop = height * 2;
                            break;
                        case 11:
                            marginLeft = width * 3;
                            marginTop = height * 2;
                            break;
                        case 12:
                            marginTop = height * 3;
                            break;
                        case 13:
                            marginLeft = width;
                            marginTop = height * 3;
                            break;
                        case 14:
                            marginLeft = width * 2;
                            marginTop = height * 3;
                            break;
                        case 15:
                            marginLeft = width * 3;
                            marginTop = height * 3;
                            break;
                    }
                    break;
            }
            setSurfaceViewLayout(llSurfaceViewBox, width, height, imageId,
                    6, 5, marginLeft, marginTop, 0, 0);
        } catch (Exception ex) {

        }
    }

    // Cases fall through on purpose: each cut base also checks the panels of every larger base.
    private boolean checkIsOutOfChannel(int chId) {
        // The panel and base are read fresh on every call, so the result follows the latest
        // selection from cb.
        int nvrCutPanel = cb.getNvrCutPanel();
        int nvrCutBase = cb.getNvrCutBase();
        switch (nvrCutBase) {
            case 2:
                // Panel 21 shows only channels 0 and 1.
                if (nvrCutPanel == 21 && chId > 1)
                    return true;
            case 4:
                if ((nvrCutPanel == 41 && chId > 3)
                        || (nvrCutPanel == 42 && chId > 7)
                        || (nvrCutPanel == 43 && chId > 11)
                        || (nvrCutPanel == 44 && chId < 12)
                        || (o.VideoChNum == 6 && nvrCutPanel == 42 && chId < 2)
                        || (o.VideoChNum == 8 && nvrCutPanel == 42 && chId < 4)
                        || (o.VideoChNum == 9 && (nvrCutPanel == 42 && chId < 4
                        || nvrCutPanel == 43 && chId < 5))
                        || (o.VideoChNum == 12 && (nvrCutPanel == 42 && chId < 4
                        || nvrCutPanel == 43 && chId < 8))
                        || (o.VideoChNum == 16 && (nvrCutPanel == 42 && chId < 4
                        || nvrCutPanel == 43 && chId < 8))
                        || (o.VideoChNum == 36 && (nvrCutPanel == 42
                        && chId < 4 || nvrCutPanel == 43
                        && chId < 8
                        || nvrCutPanel == 44
                        && chId > 15
                        || nvrCutPanel == 45
                        && (chId < 16 || chId > 19)
                        || nvrCutPanel == 46
                        && (chId < 20 || chId > 23)
                        || nvrCutPanel == 47
                        && (chId < 24 || chId > 27)
                        || nvrCutPanel == 48
                        && (chId < 28 || chId > 31)
                        || nvrCutPanel == 49 && chId < 32)))
                    return true;
            case 6:
                // Each clause is the complement of one panel's window. For example, with 16
                // channels panel 62 keeps channels 6..11 and panel 63 keeps 10..15.
                if ((o.VideoChNum == 8 && (nvrCutPanel == 61 && chId > 5 || nvrCutPanel == 62
                        && chId < 2))
                        || (o.VideoChNum == 9 && (nvrCutPanel == 61 && chId > 5 || nvrCutPanel == 62
                        && chId < 3))
                        || (o.VideoChNum == 12 && (nvrCutPanel == 61 && chId > 5 || nvrCutPanel == 62
                        && chId < 6))
                        || (o.VideoChNum == 16 && (nvrCutPanel == 61 && chId > 5
                        || nvrCutPanel == 62 && (chId < 6 || chId > 11) || nvrCutPanel == 63
                        && chId < 10))
                        || (o.VideoChNum == 36 && (nvrCutPanel == 61 && chId > 5
                        || nvrCutPanel == 62 && (chId < 6 || chId > 11)
                        || nvrCutPanel == 63 && (chId < 12 || chId > 17)
                        || nvrCutPanel == 64 && (chId < 18 || chId > 23)
                        || nvrCutPanel == 65 && (chId < 24 || chId > 29) || nvrCutPanel == 66
                        && chId < 30))) {
                    return true;
                }
            case 9:
                // Panel 91 always shows channels 0..8. The other 9-cut windows depend on the
                // channel count, matching the offsets in getSubChByChNo.
                if (((nvrCutPanel == 91 && chId > 8))
                        || (o.VideoChNum == 12 && (nvrCutPanel == 92 && chId < 3))
                        || (o.VideoChNum == 16 && (nvrCutPanel == 92 && chId < 7))
                        || (o.VideoChNum == 36 && (nvrCutPanel == 92
                        && (chId < 9 || chId > 17)
                        || nvrCutPanel == 93
                        && (chId < 18 || chId > 26) || nvrCutPanel == 94
                        && chId < 27))) {
                    return true;
                }
            case 12:
                // The three 12-cut panels cover 0..11, 12..23 and 24 upward.
                if (nvrCutPanel == 121 && chId > 11
                        || nvrCutPanel == 122 && (chId < 12 || chId > 23)
                        || nvrCutPanel == 123 && chId < 24)
                    return true;
            case 16:
                // Panel 163 keeps channels from 20 upward, which overlaps panel 162, so the last
                // page is a full 16.
                if (nvrCutPanel == 161 && chId > 15
                        || nvrCutPanel == 162 && (chId < 16 || chId > 31)
                        || nvrCutPanel == 163 && chId < 20)
                    return true;
        }
        // Bases not listed here, such as 1, treat every channel as in range.
        return false;
    }

    // Maps a channel index inside the current panel to its absolute sub-channel.
    private int getSubChByChNo(int chId) {
        // The offsets here must match the windows in checkIsOutOfChannel and the rebasing in
        // putSurfaceViewBySubChId. For example, panel 42 on a 6-channel device maps chId 0 to
        // sub-channel 2.
        int nvrCutPanel = cb.getNvrCutPanel();
        switch (nvrCutPanel) {
            case 41:
                return chId;
            case 42:
                return o.VideoChNum == 6 ? chId + 2 : chId + 4;
            case 43:
                return o.VideoChNum == 9 ? chId + 5 : chId + 8;
            case 44:
                return chId + 12;
            case 45:
                return chId + 16;
            case 46:
                return chId + 20;
            case 47:
                return chId + 24;
            case 48:
                return chId + 28;
            case 49:
                return chId + 32;
            case 61:
                return chId;
            case 62:
                if (o.VideoChNum == 9)
                    return chId + 3;
                // With 9 channels the offset is 3, with 8 it is 2, and with 12 or more it is 6.
                return o.VideoChNum == 8 ? chId + 2 : chId + 6;
            case 63:
                return o.VideoChNum == 16 ? chId + 10 : chId + 12;
            case 64:
                return chId + 18;
            case 65:
                return chId + 24;
            case 66:
                return chId + 30;
            case 91:
                return chId;
            case 92:
                if (o.VideoChNum == 16)
                    return chId + 7;
                // With 16 channels the offset is 7, with 12 it is 3, and for 36 it is 9.
                return o.VideoChNum == 12 ? chId + 3 : chId + 9;
            case 93:
                return chId + 18;
            case 94:
                return chId + 27;
            case 121:
                return chId;
            case 122:
                return chId + 12;
            case 123:
                return chId + 24;
            case 162:
                return chId + 16;
            case 163:
                return chId + 20;
        }
        // Panels not listed, including 161 and the 1-cut and 2-cut panels, use chId unchanged.
        return chId;
    }

    /**
     * Creates one SurfaceView for each channel and puts it in that channel's box, then lays out
     * all the boxes.
     */
    private void GenSurfaceView() {
        // The array length equals VideoChNum, so getSurfaceView only accepts indices from 0 to
        // VideoChNum - 1.
        mSurfaceView = new SurfaceView[o.VideoChNum];
        for (int ii = 0; ii < o.VideoChNum; ii++) {
            // With a null root, the layout params declared on the item's root are not applied, so
            // the box decides the size.
            mSurfaceView[ii] = (SurfaceView) getLayoutInflater().inflate(
                    R.layout.live_view_mobile_surface_item, null);
            GetSurfaceViewBox(ii).addView(mSurfaceView[ii]);
        }
        PutSurfaceView(true);
    }

    /**
     * Index 0 maps to llSurfaceViewCh1 and index 35 to llSurfaceViewCh36. Any other index,
     * including a negative one, falls back to the first box instead of returning null.
     */
    private LinearLayout GetSurfaceViewBox(int ChIdx) {
        LinearLayout rtLinearLayout = null;
        switch (ChIdx) {
            case 0:
                rtLinearLayout = llSurfaceViewCh1;
                break;
            case 1:
                rtLinearLayout = llSurfaceViewCh2;
                break;
            case 2:
                rtLinearLayout = llSurfaceViewCh3;
                break;
            case 3:
                rtLinearLayout = llSurfaceViewCh4;
                break;
            case 4:
                rtLinearLayout = llSurfaceViewCh5;
                break;
            case 5:
                rtLinearLayout = llSurfaceViewCh6;
                break;
            case 6:
                rtLinearLayout = llSurfaceViewCh7;
                break;
            case 7:
                rtLinearLayout = llSurfaceViewCh8;
                break;
            case 8:
                rtLinearLayout = llSurfaceViewCh9;
                break;
            case 9:
                rtLinearLayout = llSurfaceViewCh10;
                break;
            case 10:
                rtLinearLayout = llSurfaceViewCh11;
                break;
            case 11:
                rtLinearLayout = llSurfaceViewCh12;
                break;
            case 12:
                rtLinearLayout = llSurfaceViewCh13;
                break;
            case 13:
                rtLinearLayout = llSurfaceViewCh14;
                break;
            case 14:
                rtLinearLayout = llSurfaceViewCh15;
                break;
            case 15:
                rtLinearLayout = llSurfaceViewCh16;
                break;
            case 16:
                rtLinearLayout = llSurfaceViewCh17;
                break;
            case 17:
                rtLinearLayout = llSurfaceViewCh18;
                break;
            case 18:
                rtLinearLayout = llSurfaceViewCh19;
                break;
            case 19:
                rtLinearLayout = llSurfaceViewCh20;
                break;
            case 20:
                rtLinearLayout = llSurfaceViewCh21;
                break;
            case 21:
                rtLinearLayout = llSurfaceViewCh22;
                break;
            case 22:
                rtLinearLayout = llSurfaceViewCh23;
                break;
            case 23:
                rtLinearLayout = llSurfaceViewCh24;
                break;
            case 24:
                rtLinearLayout = llSurfaceViewCh25;
                break;
            case 25:
                rtLinearLayout = llSurfaceViewCh26;
                break;
            case 26:
                rtLinearLayout = llSurfaceViewCh27;
                break;
            case 27:
                rtLinearLayout = llSurfaceViewCh28;
                break;
            case 28:
                rtLinearLayout = llSurfaceViewCh29;
                break;
            case 29:
                rtLinearLayout = llSurfaceViewCh30;
                break;
            case 30:
                rtLinearLayout = llSurfaceViewCh31;
                break;
            case 31:
                rtLinearLayout = llSurfaceViewCh32;
                break;
            case 32:
                rtLinearLayout = llSurfaceViewCh33;
                break;
            case 33:
                rtLinearLayout = llSurfaceViewCh34;
                break;
            case 34:
                rtLinearLayout = llSurfaceViewCh35;
                break;
            case 35:
                rtLinearLayout = llSurfaceViewCh36;
                break;
            default:
                rtLinearLayout = llSurfaceViewCh1;
                break;
        }
        return rtLinearLayout;
    }

    /**
     * This is only valid after GenSurfaceView has run. An index outside the channel count throws
     * ArrayIndexOutOfBoundsException.
     */
    public SurfaceView getSurfaceView(int subChID) {
        return mSurfaceView[subChID];
    }


    private void setViewPanel(View view) {
        setViewPanel(view, PanelWidth, PanelHeight);
    }

    private void setViewPanel(View view, int wid, int hth) {
        // Sizes below 160x120 are ignored, and the view keeps whatever size it already had.
        if (wid < 160 || hth < 120)
            return;
        // The view's parent must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = wid;
        layoutParams.height = hth;
        // Setting the params again is what requests a new layout. Changing the fields alone would
        // not redraw the view.
        view.setLayoutParams(layoutParams);
    }

    public void setViewMargins(View view, int left, int top, int right,
                               int bottom) {
        // Like setViewPanel, this requires a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

}
