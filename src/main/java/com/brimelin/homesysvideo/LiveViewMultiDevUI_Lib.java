/*
 * Builds and drives the on-screen controls of a multi-channel live view owned by a
 * LiveViewMultiDevUI activity. The activity arrives as the Context, and every view lookup goes
 * through it. Channel and audio button rows are shown or hidden from the channel count copied at
 * construction. Tile ids of the split layouts are mapped to command codes, channel numbers and
 * overlay ids. PTZ buttons are generated in code, and their clicks, like those of the channel and
 * audio buttons, go through the one clickButton listener back to the activity; short image
 * sequences play by posting delayed messages to two Handlers. The EZum part parses a per-channel
 * settings text into rows of bars, edit fields, switches, buttons, lists and groups, keeps that
 * text current as values change, and passes each set command to the activity.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no view references beyond the two animation targets. Every lookup goes through parent, so
 * methods that find views must run after the activity has set a layout containing those ids. They
 * must also run on the UI thread, since they change views directly.
 */
public class LiveViewMultiDevUI_Lib implements TypeDefine {
    /**
     * The activity that owns every view touched here. It supplies ChildNo, HotPointX/Y, PtzOn,
     * M_SINGLE_CH and the EZum arrays, and it receives every click and set command.
     */
    private LiveViewMultiDevUI parent;

    /**
     * Number of channels, copied once from parent in the constructor, so a later change to
     * parent.ChildNo is not seen by this instance. A button for zero-based channel ch is active
     * only while ChildNo > ch.
     */
    private int ChildNo = 1;

    /**
     * Casts context to LiveViewMultiDevUI, so any other Context type throws ClassCastException
     * here. All shared layout parameters are built once with scaleDp, so their pixel sizes come
     * from whatever PelmetraLib.scale holds at this moment and stay fixed for the life of the
     * object.
     */
    public LiveViewMultiDevUI_Lib(Context context) {
        LOG("LiveViewMultiDevUI_Lib create()");
        parent = (LiveViewMultiDevUI) context;
        ChildNo = parent.ChildNo;
        // Fills its slot. It is used for the button inside each PTZ box and for each EZum row
        // added to its panel.
        BTN_LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        BTN_LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        ARROW_UP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_UP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Zero width with weight 1 gives each box an equal share of a page row's width, so six
        // boxes split the row evenly whatever their icon sizes.
        BOX_LP = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.FILL_PARENT);
        BOX_LP.weight = 1;
        BOX_LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Vertical 1 x 22 dp bar between boxes of a horizontal page. DIVIDER_LP_H below is the
        // same bar turned for the vertical column.
        DIVIDER_LP = new LinearLayout.LayoutParams(scaleDp(1),
                scaleDp(22));
        DIVIDER_LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        DIVIDER_LP_H = new LinearLayout.LayoutParams(scaleDp(22),
                scaleDp(1));
        DIVIDER_LP_H.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Fixed 60 dp width for the vertical PTZ column built by GetPtzControlBtnView_h.
        LAND_LIST_LP = new LinearLayout.LayoutParams(scaleDp(60),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_LP = new LinearLayout.LayoutParams(
                scaleDp(12),
                scaleDp(12));
        ARROW_LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The E_ parameters size the EZum rows: the full-width row, its 118 dp title, the 188 dp
        // seek bar and its value label, the 160 x 36 dp edit or list field, the 36 dp square more
        // button, the 158 dp action button and the 49 x 26 dp toggle.
        E_BOX_LP  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BOX_LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        E_TITLE_LP  = new LinearLayout.LayoutParams(scaleDp(118),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        E_TITLE_LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        E_BAR_LP  = new LinearLayout.LayoutParams(scaleDp(188),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BAR_VAL_LP  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        E_LIST_LP  = new LinearLayout.LayoutParams(scaleDp(160), scaleDp(36));
        E_LIST_LP.setMargins(scaleDp(14), 0, 0, scaleDp(2));
        E_LIST_MORE_LP = new LinearLayout.LayoutParams(scaleDp(36), scaleDp(36));
        E_LIST_MORE_LP.setMargins(scaleDp(8), 0, 0, scaleDp(2));
        E_BUTTON_LP  = new LinearLayout.LayoutParams(scaleDp(158), scaleDp(36));
        E_BUTTON_LP.setMargins(scaleDp(15), 0, 0, scaleDp(2));
        E_SWITCH_LP = new LinearLayout.LayoutParams(scaleDp(49), scaleDp(26));
        E_SWITCH_LP.setMargins(scaleDp(2), 0, 0, scaleDp(2));
    }

    /**
     * Each of these fields is one object, built in the constructor and passed to many addView
     * calls rather than created per view.
     */
    private LinearLayout.LayoutParams BTN_LP;
    private LinearLayout.LayoutParams ARROW_UP;
    private LinearLayout.LayoutParams BOX_LP;
    private LinearLayout.LayoutParams DIVIDER_LP;
    private LinearLayout.LayoutParams DIVIDER_LP_H;
    private LinearLayout.LayoutParams LAND_LIST_LP;
    private LinearLayout.LayoutParams ARROW_LP;
    private LinearLayout.LayoutParams E_BOX_LP;
    private LinearLayout.LayoutParams E_TITLE_LP;
    private LinearLayout.LayoutParams E_BAR_LP;
    private LinearLayout.LayoutParams E_BAR_VAL_LP;
    private LinearLayout.LayoutParams E_LIST_LP;
    private LinearLayout.LayoutParams E_LIST_MORE_LP;
    private LinearLayout.LayoutParams E_BUTTON_LP;
    private LinearLayout.LayoutParams E_SWITCH_LP;

    /**
     * Both overloads tag messages with "MyLiveUI_Lib"; the one-argument form logs at level D.
     */
    private void LOG(TypeDefine.LL logLevel, String msg) {
        PelmetraLib.LOG(logLevel, "MyLiveUI_Lib", msg);
    }

    private void LOG(String msg) {
        PelmetraLib.LOG(TypeDefine.LL.D, "MyLiveUI_Lib", msg);
    }

    /**
     * Resolves ids against the activity's current content view and returns null for an id not in
     * it. The channel and audio helpers check for null, but the animation and EZum methods use the
     * result directly, so their ids must be present in the layout.
     */
    private View findViewById(int id) {
        return parent.findViewById(id);
    }

    /**
     * Wires and shows the button for zero-based channel ch only when ChildNo > ch; otherwise its
     * listener is cleared and it is hidden. full == 0 hides with INVISIBLE, so the row keeps its
     * spacing; any other value uses GONE, so the row closes up. Example with ChildNo 4: ch 3 is
     * visible and clickable, while ch 4 is INVISIBLE in a normal row and GONE in the _h row. A
     * divider id of 0 means none, and a missing button skips its divider too.
     */
    private void setSingleChImageButton(int full, int btnRes, int ch, int divRes) {
        ImageButton button = (ImageButton)findViewById(btnRes);
        if (button != null) {
            button.setOnClickListener(ChildNo > ch ? clickButton : null);
            button.setVisibility(ChildNo > ch ? View.VISIBLE : full == 0 ? View.INVISIBLE : View.GONE);

            if (divRes != 0) {
                ImageView divider = (ImageView)findViewById(divRes);
                if (divider != null) {
                    divider.setVisibility(ChildNo > ch ? View.VISIBLE : full == 0 ? View.INVISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Configures the paged rows of six, then all sixteen _h buttons. The first button of each
     * paged row and the first two _h buttons pass no divider. The second row (channels 7 to 12) is
     * touched only when ChildNo > 6 and the third (13 to 16) only when ChildNo > 12. So with
     * ChildNo 5, buttons past channel 6 keep whatever state the layout gave them.
     */
    public void displaySingleChButtons() {
        setSingleChImageButton(0, R.id.ibSingleCh01, 0, 0);
        setSingleChImageButton(0, R.id.ibSingleCh02, 1, 0);
        setSingleChImageButton(0, R.id.ibSingleCh03, 2, R.id.ivSingleCh03Divider);
        setSingleChImageButton(0, R.id.ibSingleCh04, 3, R.id.ivSingleCh04Divider);
        setSingleChImageButton(0, R.id.ibSingleCh05, 4, R.id.ivSingleCh05Divider);
        setSingleChImageButton(0, R.id.ibSingleCh06, 5, R.id.ivSingleCh06Divider);
        // More than six channels: the arrow view placed after channel 6 is shown and the second
        // row is configured.
        if (ChildNo > 6) {
            ImageView arrow = (ImageView)findViewById(R.id.ivSingleCh06Arrow);
            if (arrow != null) arrow.setVisibility(View.VISIBLE);
            setSingleChImageButton(0, R.id.ibSingleCh07, 6, 0);
            setSingleChImageButton(0, R.id.ibSingleCh08, 7, R.id.ivSingleCh08Divider);
            setSingleChImageButton(0, R.id.ibSingleCh09, 8, R.id.ivSingleCh09Divider);
            setSingleChImageButton(0, R.id.ibSingleCh10, 9, R.id.ivSingleCh10Divider);
            setSingleChImageButton(0, R.id.ibSingleCh11, 10, R.id.ivSingleCh11Divider);
            setSingleChImageButton(0, R.id.ibSingleCh12, 11, R.id.ivSingleCh12Divider);
            // The arrow after channel 12 appears only when a third row exists.
            if (ChildNo > 12) {
                arrow = (ImageView)findViewById(R.id.ivSingleCh12Arrow);
                if (arrow != null) arrow.setVisibility(View.VISIBLE);
            }
        }
        if (ChildNo > 12) {
            setSingleChImageButton(0, R.id.ibSingleCh13, 12, 0);
            setSingleChImageButton(0, R.id.ibSingleCh14, 13, R.id.ivSingleCh14Divider);
            setSingleChImageButton(0, R.id.ibSingleCh15, 14, R.id.ivSingleCh15Divider);
            setSingleChImageButton(0, R.id.ibSingleCh16, 15, R.id.ivSingleCh16Divider);
        }
        // The _h set is one run of sixteen with no paging, so each button is configured on every
        // call and those past ChildNo end up GONE.
        setSingleChImageButton(1, R.id.ibSingleCh01_h, 0, 0);
        setSingleChImageButton(1, R.id.ibSingleCh02_h, 1, 0);
        setSingleChImageButton(1, R.id.ibSingleCh03_h, 2, R.id.ivSingleCh03Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh04_h, 3, R.id.ivSingleCh04Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh05_h, 4, R.id.ivSingleCh05Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh06_h, 5, R.id.ivSingleCh06Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh07_h, 6, R.id.ivSingleCh07Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh08_h, 7, R.id.ivSingleCh08Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh09_h, 8, R.id.ivSingleCh09Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh10_h, 9, R.id.ivSingleCh10Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh11_h, 10, R.id.ivSingleCh11Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh12_h, 11, R.id.ivSingleCh12Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh13_h, 12, R.id.ivSingleCh13Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh14_h, 13, R.id.ivSingleCh14Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh15_h, 14, R.id.ivSingleCh15Divider_h);
        setSingleChImageButton(1, R.id.ibSingleCh16_h, 15, R.id.ivSingleCh16Divider_h);
    }

    /**
     * Same listener and visibility rule as setSingleChImageButton, applied to the audio buttons
     * and their dividers.
     */
    private void setAudioChImageButton(int full, int btnRes, int ch, int divRes) {
        ImageButton button = (ImageButton)findViewById(btnRes);
        if (button != null) {
            button.setOnClickListener(ChildNo > ch ? clickButton : null);
            button.setVisibility(ChildNo > ch ? View.VISIBLE : full == 0 ? View.INVISIBLE : View.GONE);

            if (divRes != 0) {
                ImageView divider = (ImageView)findViewById(divRes);
                if (divider != null) {
                    divider.setVisibility(ChildNo > ch ? View.VISIBLE : full == 0 ? View.INVISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * The first paged row holds the audio-on button plus channels 1 to 5, so rows break after
     * channels 5 and 11 instead of 6 and 12. The audio-on button uses ch 0, so it is shown
     * whenever ChildNo is at least 1. The _h set has no audio-on entry here and configures all
     * sixteen channels.
     */
    public void displayAudioChButtons() {
        setAudioChImageButton(0, R.id.ibAudioOn, 0, 0);
        setAudioChImageButton(0, R.id.ibAudioCh01, 0, 0);
        setAudioChImageButton(0, R.id.ibAudioCh02, 1, R.id.ivAudioCh02Divider);
        setAudioChImageButton(0, R.id.ibAudioCh03, 2, R.id.ivAudioCh03Divider);
        setAudioChImageButton(0, R.id.ibAudioCh04, 3, R.id.ivAudioCh04Divider);
        setAudioChImageButton(0, R.id.ibAudioCh05, 4, R.id.ivAudioCh05Divider);
        if (ChildNo > 5) {
            ImageView arrow = (ImageView)findViewById(R.id.ivAudioCh05Arrow);
            if (arrow != null) arrow.setVisibility(View.VISIBLE);
            setAudioChImageButton(0, R.id.ibAudioCh06, 5, 0);
            setAudioChImageButton(0, R.id.ibAudioCh07, 6, R.id.ivAudioCh07Divider);
            setAudioChImageButton(0, R.id.ibAudioCh08, 7, R.id.ivAudioCh08Divider);
            setAudioChImageButton(0, R.id.ibAudioCh09, 8, R.id.ivAudioCh09Divider);
            setAudioChImageButton(0, R.id.ibAudioCh10, 9, R.id.ivAudioCh10Divider);
            setAudioChImageButton(0, R.id.ibAudioCh11, 10, R.id.ivAudioCh11Divider);
            if (ChildNo > 11) {
                arrow = (ImageView)findViewById(R.id.ivAudioCh11Arrow);
                if (arrow != null) arrow.setVisibility(View.VISIBLE);
            }
        }
        // Third paged row, channels 12 to 16, configured only when more than eleven channels
        // exist.
        if (ChildNo > 11) {
            setAudioChImageButton(0, R.id.ibAudioCh12, 11, 0);
            setAudioChImageButton(0, R.id.ibAudioCh13, 12, R.id.ivAudioCh13Divider);
            setAudioChImageButton(0, R.id.ibAudioCh14, 13, R.id.ivAudioCh14Divider);
            setAudioChImageButton(0, R.id.ibAudioCh15, 14, R.id.ivAudioCh15Divider);
            setAudioChImageButton(0, R.id.ibAudioCh16, 15, R.id.ivAudioCh16Divider);
        }
        setAudioChImageButton(1, R.id.ibAudioCh01_h, 0, 0);
        setAudioChImageButton(1, R.id.ibAudioCh02_h, 1, R.id.ivAudioCh02Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh03_h, 2, R.id.ivAudioCh03Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh04_h, 3, R.id.ivAudioCh04Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh05_h, 4, R.id.ivAudioCh05Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh06_h, 5, R.id.ivAudioCh06Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh07_h, 6, R.id.ivAudioCh07Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh08_h, 7, R.id.ivAudioCh08Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh09_h, 8, R.id.ivAudioCh09Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh10_h, 9, R.id.ivAudioCh10Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh11_h, 10, R.id.ivAudioCh11Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh12_h, 11, R.id.ivAudioCh12Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh13_h, 12, R.id.ivAudioCh13Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh14_h, 13, R.id.ivAudioCh14Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh15_h, 14, R.id.ivAudioCh15Divider_h);
        setAudioChImageButton(1, R.id.ibAudioCh16_h, 15, R.id.ivAudioCh16Divider_h);
    }

    /**
     * Maps a tile view of a split layout to a command code when bGetCommand is true, or else to
     * its one-based channel. Each Dvr/Nvr id pair, and each Land/Port pair, gives the same result,
     * and the code depends only on the layout: 8017 for ids named 4Cut, 8018 for 9Cut, 8019 for
     * 16Cut and 8020 for 6Cut. Example: ivNvr9CutCh7 returns 8018 or 7. Any other id returns 0 in
     * both modes. v must not be null.
     */
    public int getMultiCutModeCh(View v, boolean bGetCommand) {
        int command = 0;
        int ch = 0;

        switch (v.getId()) {
            case R.id.ivNvr6CutLandCh1:
            case R.id.ivNvr6CutPortCh1:
                command = 8020;
                ch = 1;
                break;
            case R.id.ivNvr6CutLandCh2:
            case R.id.ivNvr6CutPortCh2:
                command = 8020;
                ch = 2;
                break;
            case R.id.ivNvr6CutLandCh3:
            case R.id.ivNvr6CutPortCh3:
                command = 8020;
                ch = 3;
                break;
            case R.id.ivNvr6CutLandCh4:
            case R.id.ivNvr6CutPortCh4:
                command = 8020;
                ch = 4;
                break;
            case R.id.ivNvr6CutLandCh5:
            case R.id.ivNvr6CutPortCh5:
                command = 8020;
                ch = 5;
                break;
            case R.id.ivNvr6CutLandCh6:
            case R.id.ivNvr6CutPortCh6:
                command = 8020;
                ch = 6;
                break;
            case R.id.ivDepDvr4CutCh1:
            case R.id.ivNvr4CutCh1:
                command = 8017;
                ch = 1;
                break;
            case R.id.ivDepDvr4CutCh2:
            case R.id.ivNvr4CutCh2:
                command = 8017;
                ch = 2;
                break;
            case R.id.ivDepDvr4CutCh3:
            case R.id.ivNvr4CutCh3:
                command = 8017;
                ch = 3;
                break;
            case R.id.ivDepDvr4CutCh4:
            case R.id.ivNvr4CutCh4:
                command = 8017;
                ch = 4;
                break;
            case R.id.ivDepDvr9CutCh1:
            case R.id.ivNvr9CutCh1:
                command = 8018;
                ch = 1;
                break;
            case R.id.ivDepDvr9CutCh2:
            case R.id.ivNvr9CutCh2:
                command = 8018;
                ch = 2;
                break;
            case R.id.ivDepDvr9CutCh3:
            case R.id.ivNvr9CutCh3:
                command = 8018;
                ch = 3;
                break;
            case R.id.ivDepDvr9CutCh4:
            case R.id.ivNvr9CutCh4:
                command = 8018;
                ch = 4;
                break;
            case R.id.ivDepDvr9CutCh5:
            case R.id.ivNvr9CutCh5:
                command = 8018;
                ch = 5;
                break;
            case R.id.ivDepDvr9CutCh6:
            case R.id.ivNvr9CutCh6:
                command = 8018;
                ch = 6;
                break;
            case R.id.ivDepDvr9CutCh7:
            case R.id.ivNvr9CutCh7:
                command = 8018;
                ch = 7;
                break;
            case R.id.ivDepDvr9CutCh8:
            case R.id.ivNvr9CutCh8:
                command = 8018;
                ch = 8;
                break;
            case R.id.ivDepDvr9CutCh9:
            case R.id.ivNvr9CutCh9:
                command = 8018;
                ch = 9;
                break;
            case R.id.ivDepDvr16CutCh1:
            case R.id.ivNvr16CutCh1:
                command = 8019;
                ch = 1;
                break;
            case R.id.ivDepDvr16CutCh2:
            case R.id.ivNvr16CutCh2:
                command = 8019;
                ch = 2;
                break;
            case R.id.ivDepDvr16CutCh3:
            case R.id.ivNvr16CutCh3:
                command = 8019;
                ch = 3;
                break;
            case R.id.ivDepDvr16CutCh4:
            case R.id.ivNvr16CutCh4:
                command = 8019;
                ch = 4;
                break;
            case R.id.ivDepDvr16CutCh5:
            case R.id.ivNvr16CutCh5:
                command = 8019;
                ch = 5;
                break;
            case R.id.ivDepDvr16CutCh6:
            case R.id.ivNvr16CutCh6:
                command = 8019;
                ch = 6;
                break;
            case R.id.ivDepDvr16CutCh7:
            case R.id.ivNvr16CutCh7:
                command = 8019;
                ch = 7;
                break;
            case R.id.ivDepDvr16CutCh8:
            case R.id.ivNvr16CutCh8:
                command = 8019;
                ch = 8;
                break;
            case R.id.ivDepDvr16CutCh9:
            case R.id.ivNvr16CutCh9:
                command = 8019;
                ch = 9;
                break;
            case R.id.ivDepDvr16CutCh10:
            case R.id.ivNvr16CutCh10:
                command = 8019;
                ch = 10;
                break;
            case R.id.ivDepDvr16CutCh11:
            case R.id.ivNvr16CutCh11:
                command = 8019;
                ch = 11;
                break;
            case R.id.ivDepDvr16CutCh12:
            case R.id.ivNvr16CutCh12:
                command = 8019;
                ch = 12;
                break;
            case R.id.ivDepDvr16CutCh13:
            case R.id.ivNvr16CutCh13:
                command = 8019;
                ch = 13;
                break;
            case R.id.ivDepDvr16CutCh14:
            case R.id.ivNvr16CutCh14:
                command = 8019;
                ch = 14;
                break;
            case R.id.ivDepDvr16CutCh15:
            case R.id.ivNvr16CutCh15:
                command = 8019;
                ch = 15;
                break;
            case R.id.ivDepDvr16CutCh16:
            case R.id.ivNvr16CutCh16:
                command = 8019;
                ch = 16;
                break;
            default:
                return 0;
        }
        // The default branch has already returned, so both values here are non-zero.
        return bGetCommand ? command : ch;
    }

    /**
     * Returns the overlay id belonging to a tile: its Mask view when bMask is true, else its Check
     * view. Only Nvr tile ids are listed. The Dvr ids accepted by getMultiCutModeCh, any other id,
     * and a null view all give 0, which means no overlay.
     */
    public int getLiveRecordMask(View v, boolean bMask) {
        if (v == null) return 0;
        switch (v.getId()) {
            case R.id.ivNvr6CutLandCh1:
                return bMask ? R.id.ivNvr6CutLandCh1Mask : R.id.ivNvr6CutLandCh1Check;
            case R.id.ivNvr6CutLandCh2:
                return bMask ? R.id.ivNvr6CutLandCh2Mask : R.id.ivNvr6CutLandCh2Check;
            case R.id.ivNvr6CutLandCh3:
                return bMask ? R.id.ivNvr6CutLandCh3Mask : R.id.ivNvr6CutLandCh3Check;
            case R.id.ivNvr6CutLandCh4:
                return bMask ? R.id.ivNvr6CutLandCh4Mask : R.id.ivNvr6CutLandCh4Check;
            case R.id.ivNvr6CutLandCh5:
                return bMask ? R.id.ivNvr6CutLandCh5Mask : R.id.ivNvr6CutLandCh5Check;
            case R.id.ivNvr6CutLandCh6:
                return bMask ? R.id.ivNvr6CutLandCh6Mask : R.id.ivNvr6CutLandCh6Check;
            case R.id.ivNvr6CutPortCh1:
                return bMask ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutPortCh1Check;
            case R.id.ivNvr6CutPortCh2:
                return bMask ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutPortCh2Check;
            case R.id.ivNvr6CutPortCh3:
                return bMask ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutPortCh3Check;
            case R.id.ivNvr6CutPortCh4:
                return bMask ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutPortCh4Check;
            case R.id.ivNvr6CutPortCh5:
                return bMask ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutPortCh5Check;
            case R.id.ivNvr6CutPortCh6:
                return bMask ? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutPortCh6Check;
            case R.id.ivNvr4CutCh1:
                return bMask ? R.id.ivNvr4CutCh1Mask : R.id.ivNvr4CutCh1Check;
            case R.id.ivNvr4CutCh2:
                return bMask ? R.id.ivNvr4CutCh2Mask : R.id.ivNvr4CutCh2Check;
            case R.id.ivNvr4CutCh3:
                return bMask ? R.id.ivNvr4CutCh3Mask : R.id.ivNvr4CutCh3Check;
            case R.id.ivNvr4CutCh4:
                return bMask ? R.id.ivNvr4CutCh4Mask : R.id.ivNvr4CutCh4Check;
            case R.id.ivNvr9CutCh1:
                return bMask ? R.id.ivNvr9CutCh1Mask : R.id.ivNvr9CutCh1Check;
            case R.id.ivNvr9CutCh2:
                return bMask ? R.id.ivNvr9CutCh2Mask : R.id.ivNvr9CutCh2Check;
            case R.id.ivNvr9CutCh3:
                return bMask ? R.id.ivNvr9CutCh3Mask : R.id.ivNvr9CutCh3Check;
            case R.id.ivNvr9CutCh4:
                return bMask ? R.id.ivNvr9CutCh4Mask : R.id.ivNvr9CutCh4Check;
            case R.id.ivNvr9CutCh5:
                return bMask ? R.id.ivNvr9CutCh5Mask : R.id.ivNvr9CutCh5Check;
            case R.id.ivNvr9CutCh6:
                return bMask ? R.id.ivNvr9CutCh6Mask : R.id.ivNvr9CutCh6Check;
            case R.id.ivNvr9CutCh7:
                return bMask ? R.id.ivNvr9CutCh7Mask : R.id.ivNvr9CutCh7Check;
            case R.id.ivNvr9CutCh8:
                return bMask ? R.id.ivNvr9CutCh8Mask : R.id.ivNvr9CutCh8Check;
            case R.id.ivNvr9CutCh9:
                return bMask ? R.id.ivNvr9CutCh9Mask : R.id.ivNvr9CutCh9Check;
            case R.id.ivNvr16CutCh1:
                return bMask ? R.id.ivNvr16CutCh1Mask : R.id.ivNvr16CutCh1Check;
            case R.id.ivNvr16CutCh2:
                return bMask ? R.id.ivNvr16CutCh2Mask : R.id.ivNvr16CutCh2Check;
            case R.id.ivNvr16CutCh3:
                return bMask ? R.id.ivNvr16CutCh3Mask : R.id.ivNvr16CutCh3Check;
            case R.id.ivNvr16CutCh4:
                return bMask ? R.id.ivNvr16CutCh4Mask : R.id.ivNvr16CutCh4Check;
            case R.id.ivNvr16CutCh5:
                return bMask ? R.id.ivNvr16CutCh5Mask : R.id.ivNvr16CutCh5Check;
            case R.id.ivNvr16CutCh6:
                return bMask ? R.id.ivNvr16CutCh6Mask : R.id.ivNvr16CutCh6Check;
            case R.id.ivNvr16CutCh7:
                return bMask ? R.id.ivNvr16CutCh7Mask : R.id.ivNvr16CutCh7Check;
            case R.id.ivNvr16CutCh8:
                return bMask ? R.id.ivNvr16CutCh8Mask : R.id.ivNvr16CutCh8Check;
            case R.id.ivNvr16CutCh9:
                return bMask ? R.id.ivNvr16CutCh9Mask : R.id.ivNvr16CutCh9Check;
            case R.id.ivNvr16CutCh10:
                return bMask ? R.id.ivNvr16CutCh10Mask : R.id.ivNvr16CutCh10Check;
            case R.id.ivNvr16CutCh11:
                return bMask ? R.id.ivNvr16CutCh11Mask : R.id.ivNvr16CutCh11Check;
            case R.id.ivNvr16CutCh12:
                return bMask ? R.id.ivNvr16CutCh12Mask : R.id.ivNvr16CutCh12Check;
            case R.id.ivNvr16CutCh13:
                return bMask ? R.id.ivNvr16CutCh13Mask : R.id.ivNvr16CutCh13Check;
            case R.id.ivNvr16CutCh14:
                return bMask ? R.id.ivNvr16CutCh14Mask : R.id.ivNvr16CutCh14Check;
            case R.id.ivNvr16CutCh15:
                return bMask ? R.id.ivNvr16CutCh15Mask : R.id.ivNvr16CutCh15Check;
            case R.id.ivNvr16CutCh16:
                return bMask ? R.id.ivNvr16CutCh16Mask : R.id.ivNvr16CutCh16Check;
            default: return 0;
        }
    }

    /**
     * Places the focus marker so its top-left corner sits 12 dp above and left of the activity's
     * hot point, then hides it 2000 ms later. new Handler() binds to the calling thread's Looper,
     * so this must run on the UI thread. Each call posts its own hide, and a hide posted by an
     * earlier call still fires at its own 2000 ms mark.
     */
    public void showHotPointAnimation() {
        final ImageView ivHotPointFocus = (ImageView)findViewById(R.id.ivHotPointFocus);
        ivHotPointFocus.setVisibility(View.VISIBLE);
        int HotPointX = parent.HotPointX - scaleDp(12);
        int HotPointY = parent.HotPointY - scaleDp(12);
        parent.setViewMargins(ivHotPointFocus, HotPointX, HotPointY, 0, 0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ivHotPointFocus.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Applies the given visibility constant to the view; resId must name an ImageView present in
     * the layout.
     */
    public void showPtzJoystick(int resId, int visibility) {
        ImageView ivPtzControl = (ImageView)findViewById(resId);
        ivPtzControl.setVisibility(visibility);
    }

    /**
     * Shows the given arrow image and hides it after 3000 ms through a runnable on a new Handler
     * bound to the calling thread. As with the hot point, overlapping calls each keep their own
     * timer.
     */
    public void showPtzMoveAnimation(int resId) {
        final ImageView ivPtzMoveArrow = (ImageView)findViewById(resId);
        ivPtzMoveArrow.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ivPtzMoveArrow.setVisibility(View.INVISIBLE);
            }
        }, 3000);
    }

    /**
     * Target of myHandler. It is looked up in showPtzCmdAnim before any message is queued, because
     * the handler uses it without a lookup of its own.
     */
    private ImageView ivBBarCmdAnimation;
    /**
     * Plays a frame sequence on the bottom-bar image: frame 1 at 0 ms, frame 2 at 500 ms, frame 3
     * at 1000 ms, frame 1 again at 1500 ms, and hidden at 2000 ms. Each pending message is removed
     * before being sent again. So a second call within those 2000 ms restarts the sequence from
     * its own start instead of interleaving two timelines.
     */
    public void showPtzCmdAnim() {
        ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);

        myHandler.obtainMessage(1);
        myHandler.removeMessages(1);
        // Sent without delay, so frame 1 appears on the next pass of the message queue rather than
        // inside this call.
        myHandler.sendEmptyMessage(1);

        Message m2 = myHandler.obtainMessage(2);
        myHandler.removeMessages(2);
        myHandler.sendMessageDelayed(m2, 500);

        Message m3 = myHandler.obtainMessage(3);
        myHandler.removeMessages(3);
        myHandler.sendMessageDelayed(m3, 1000);

        Message m4 = myHandler.obtainMessage(4);
        myHandler.removeMessages(4);
        myHandler.sendMessageDelayed(m4, 1500);

        // The hide is queued last and latest. If it were dropped, the image would stay on; if it
        // came sooner, the image would vanish mid-sequence.
        Message m0 = myHandler.obtainMessage(0);
        myHandler.removeMessages(0);
        myHandler.sendMessageDelayed(m0, 2000);
    }

    /**
     * Created while the instance is constructed, so it binds to the Looper of the constructing
     * thread. msg.what selects the step: 1 shows the image with frame 1, 2 to 4 swap frames
     * without touching visibility, and 0 hides it. Other values are ignored.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    ivBBarCmdAnimation.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    ivBBarCmdAnimation.setVisibility(View.VISIBLE);
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                    break;
                case 2:
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
                    break;
                case 3:
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
                    break;
                case 4:
                    ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                    break;
            }
        }
    };

    /**
     * Shows the touch-down ripple offset 12 dp up and left of screen point (x, y), like the hot
     * point marker, and starts the wave_touch_down animation on it. Nothing here hides the view
     * afterwards; its final look depends on that animation resource and other callers.
     */
    public void showQuickPtzTouchDownAnim(int x, int y) {
        ImageView ivQuickPtzTouchDown = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
        ivQuickPtzTouchDown.setVisibility(View.VISIBLE);

        x -= scaleDp(12);
        y -= scaleDp(12);
        parent.setViewMargins(ivQuickPtzTouchDown, x, y, 0, 0);

        Animation myAnimation = AnimationUtils.loadAnimation(parent, R.anim.wave_touch_down);
        ivQuickPtzTouchDown.startAnimation(myAnimation);
    }

    /**
     * Target of zoomMaxHandler, assigned in showPtzZoomMaxAnim before its messages are queued.
     */
    private ImageView ivZoomMaxAnimation;
    /**
     * Positions the zoom-limit image 30 dp above and left of the hot point and plays frames one
     * second apart. The frames run 1 at 0 ms, then 2, 3, 2, 1 and 2 from 1000 ms to 5000 ms, and
     * the image is hidden at 6000 ms. As in showPtzCmdAnim, each message is removed before being
     * sent again, so a repeated call restarts the sequence.
     */
    public void showPtzZoomMaxAnim(boolean isPortrait) {
        ivZoomMaxAnimation = (ImageView)findViewById(R.id.ivZoomMaxAnimation);

        int HotPointX = parent.HotPointX - scaleDp(30);
        int HotPointY = parent.HotPointY - scaleDp(30);

        // In portrait, the Y margin is also reduced by the top of ivMyLiveViewAnim, taken relative
        // to that view's parent. Example at scale 2: a hot point Y of 500 px minus 60 px minus a
        // top of 200 px gives a margin of 240 px.
        if (isPortrait) {
            ImageView ivMyLiveViewAnim = (ImageView)findViewById(R.id.ivMyLiveViewAnim);
            HotPointY -= ivMyLiveViewAnim.getTop();
        }

        parent.setViewMargins(ivZoomMaxAnimation, HotPointX, HotPointY, 0, 0);

        zoomMaxHandler.obtainMessage(1);
        zoomMaxHandler.removeMessages(1);
        zoomMaxHandler.sendEmptyMessage(1);

        Message m2 = zoomMaxHandler.obtainMessage(2);
        zoomMaxHandler.removeMessages(2);
        zoomMaxHandler.sendMessageDelayed(m2, 1000);

        Message m3 = zoomMaxHandler.obtainMessage(3);
        zoomMaxHandler.removeMessages(3);
        zoomMaxHandler.sendMessageDelayed(m3, 2000);

        Message m4 = zoomMaxHandler.obtainMessage(4);
        zoomMaxHandler.removeMessages(4);
        zoomMaxHandler.sendMessageDelayed(m4, 3000);

        Message m5 = zoomMaxHandler.obtainMessage(5);
        zoomMaxHandler.removeMessages(5);
        zoomMaxHandler.sendMessageDelayed(m5, 4000);

        Message m6 = zoomMaxHandler.obtainMessage(6);
        zoomMaxHandler.removeMessages(6);
        zoomMaxHandler.sendMessageDelayed(m6, 5000);

        Message m0 = zoomMaxHandler.obtainMessage(0);
        zoomMaxHandler.removeMessages(0);
        zoomMaxHandler.sendMessageDelayed(m0, 6000);
    }

    /**
     * Frame switcher for ivZoomMaxAnimation: what 1 shows the image with frame 1, 2 to 6 only
     * change the frame, and 0 hides it. Like myHandler, it binds to the constructing thread's
     * Looper.
     */
    Handler zoomMaxHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    ivZoomMaxAnimation.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    ivZoomMaxAnimation.setVisibility(View.VISIBLE);
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                    break;
                case 2:
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                case 3:
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
                    break;
                case 4:
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
                case 5:
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                    break;
                case 6:
                    ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                    break;
            }
        }
    };

    /**
     * Shows the zoom-in hint when bZoomIn is true, else the zoom-out hint, and hides that same
     * view after 2000 ms. The two hints are separate views, so showing one leaves the other as it
     * was.
     */
    public void showZoomInMore(boolean bZoomIn) {
        final ImageView ivZoomMore = (ImageView)findViewById(bZoomIn ? R.id.ivZoomInMore : R.id.ivZoomOutMore);
        ivZoomMore.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ivZoomMore.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Builds a vertical column, 60 dp wide, of every code in ptzBtn in order, with a horizontal
     * divider between neighbours and none before the first. The buttons are built outside a box,
     * so they get the white _w icons and ids offset by 2000000, which clickButton strips again. An
     * empty array yields an empty column. An unknown code yields an invisible placeholder that
     * still takes its slot.
     */
    public LinearLayout GetPtzControlBtnView_h(int[] ptzBtn) {
        LinearLayout llPtzButton = new LinearLayout(parent);
        llPtzButton.setOrientation(LinearLayout.VERTICAL);
        llPtzButton.setLayoutParams(LAND_LIST_LP);

        ImageView ivDivider;

        for (int i=0; i<ptzBtn.length; i++) {
            if (i != 0) {
                ivDivider = GenPtzDivider_h();
                llPtzButton.addView(ivDivider, DIVIDER_LP_H);
            }

            ImageButton ibPtzButton = GenNewPtzButton(ptzBtn[i], false);

            llPtzButton.addView(ibPtzButton, BTN_LP);
        }
        return llPtzButton;
    }

    /**
     * Splits ptzBtn into horizontal pages of six slots, at most four pages. Each filled slot is a
     * box from GenNewPtzButtonBox whose button id is the bare code. Dividers go between filled
     * slots, a left arrow starts every later page, and a right arrow ends a full page when more
     * codes follow. Example with 8 codes: page 1 holds codes 0 to 5 and a right arrow; page 2
     * holds a left arrow, codes 6 and 7 with one divider, then four invisible placeholders. Codes
     * from index 24 on get no slot.
     */
    public List<View> GetPtzControlBtnListView(int[] ptzBtn) {
        int size = ptzBtn.length;

        List<View> pageList = new ArrayList<View> ();

        LinearLayout llPtzButton = new LinearLayout(parent);
        llPtzButton.setOrientation(LinearLayout.HORIZONTAL);

        // The first page is always built, so an empty array still returns one page of six
        // invisible placeholders.
        for (int i=0; i<6; i++) {
            if (i < size) {
                if (i != 0) {
                    llPtzButton.addView(GenPtzDivider(), DIVIDER_LP);
                }
                llPtzButton.addView(GenNewPtzButtonBox(ptzBtn[i]), BOX_LP);

                // Right arrow only when this page is full and codes remain; exactly six codes give
                // no arrow and no second page.
                if (i == 5 && size > 6) {
                    llPtzButton.addView(GenPtzArrow(true), ARROW_LP);
                }
            } else {
                // Placeholders share BOX_LP's weight, keeping the buttons of a short page the same
                // width as those of a full page; they get no divider.
                llPtzButton.addView(GenEmptyPtzButton(), BOX_LP);
            }
        }
        pageList.add(llPtzButton);

        // A later page is added only when codes remain past the previous page's six.
        if (size > 6) {
            llPtzButton = new LinearLayout(parent);
            llPtzButton.setOrientation(LinearLayout.HORIZONTAL);

            for (int i=6; i<12; i++) {
                if (i < size) {
                    // On a later page, the left arrow takes the place of the divider before the
                    // first slot.
                    if (i == 6) {
                        llPtzButton.addView(GenPtzArrow(false), ARROW_LP);
                    } else {
                        llPtzButton.addView(GenPtzDivider(), DIVIDER_LP);
                    }

                    llPtzButton.addView(GenNewPtzButtonBox(ptzBtn[i]), BOX_LP);

                    if (i == 11 && size > 12) {
                        llPtzButton.addView(GenPtzArrow(true), ARROW_LP);
                    }
                } else {
                    llPtzButton.addView(GenEmptyPtzButton(), BOX_LP);
                }
            }
            pageList.add(llPtzButton);
        }

        if (size > 12) {
            llPtzButton = new LinearLayout(parent);
            llPtzButton.setOrientation(LinearLayout.HORIZONTAL);

            for (int i=12; i<18; i++) {
                if (i < size) {
                    if (i == 12) {
                        llPtzButton.addView(GenPtzArrow(false), ARROW_LP);
                    } else {
                        llPtzButton.addView(GenPtzDivider(), DIVIDER_LP);
                    }

                    llPtzButton.addView(GenNewPtzButtonBox(ptzBtn[i]), BOX_LP);

                    if (i == 17 && size > 18) {
                        llPtzButton.addView(GenPtzArrow(true), ARROW_LP);
                    }
                } else {
                    llPtzButton.addView(GenEmptyPtzButton(), BOX_LP);
                }
            }
            pageList.add(llPtzButton);
        }

        if (size > 18) {
            llPtzButton = new LinearLayout(parent);
            llPtzButton.setOrientation(LinearLayout.HORIZONTAL);

            for (int i=18; i<24; i++) {
                if (i < size) {
                    if (i == 18) {
                        llPtzButton.addView(GenPtzArrow(false), ARROW_LP);
                    } else {
                        llPtzButton.addView(GenPtzDivider(), DIVIDER_LP);
                    }

                    llPtzButton.addView(GenNewPtzButtonBox(ptzBtn[i]), BOX_LP);

                    if (i == 23 && size > 24) {
                        llPtzButton.addView(GenPtzArrow(true), ARROW_LP);
                    }
                } else {
                    llPtzButton.addView(GenEmptyPtzButton(), BOX_LP);
                }
            }
            pageList.add(llPtzButton);
        }

        return pageList;
    }

    /**
     * Divider for horizontal pages. A new view is made for each use, because a view can have only
     * one parent.
     */
    private ImageView GenPtzDivider() {
        ImageView ivDivider = new ImageView(parent);
        ivDivider.setBackgroundResource(R.drawable.live_menu_divider);
        return ivDivider;
    }

    /**
     * Horizontal divider placed between buttons of the vertical column.
     */
    private ImageView GenPtzDivider_h() {
        ImageView ivDivider = new ImageView(parent);
        ivDivider.setBackgroundResource(R.drawable.live_divider_h);
        return ivDivider;
    }

    /**
     * GetPtzControlBtnListView puts the right arrow at the end of a page that has a next page, and
     * the left arrow at the start of a page that has a previous one.
     */
    private ImageView GenPtzArrow(boolean isRight) {
        ImageView ivArrow = new ImageView(parent);
        ivArrow.setBackgroundResource(isRight ? R.drawable.live_arrow_right : R.drawable.live_arrow_left);
        return ivArrow;
    }

    /**
     * Transparent, invisible button that keeps a slot's space. It is used for empty slots and for
     * unknown codes, and no id is set on it.
     */
    private ImageButton GenEmptyPtzButton() {
        ImageButton ibPtzButton = new ImageButton(parent);
        ibPtzButton.setOnClickListener(clickButton);
        ibPtzButton.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));
        ibPtzButton.setVisibility(View.INVISIBLE);
        return ibPtzButton;
    }

    /**
     * Hidden indicator stacked with each boxed button. Its id is the code plus 100000, so it
     * differs from the button's bare-code id in the same box; for example, 2011 gives 102011.
     */
    private ImageView GenArrowUp(int code) {
        ImageView ivUpArrow = new ImageView(parent);
        ivUpArrow.setId(code + 100000);
        ivUpArrow.setVisibility(View.GONE);
        ivUpArrow.setImageResource(R.drawable.live_direction_down_b);
        return ivUpArrow;
    }

    /**
     * Builds a transparent button for a PTZ code whose click goes to clickButton. inBox selects
     * the plain icon set and the bare code as id. Otherwise it takes the white _w icons and code +
     * 2000000 as id, so 2011 becomes 2002011. A code with no icon returns an invisible
     * placeholder, and the button built so far is dropped.
     */
    private ImageButton GenNewPtzButton(int code, boolean inBox) {
        ImageButton ibPtzButton = new ImageButton(parent);
        ibPtzButton.setOnClickListener(clickButton);
        ibPtzButton.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));

        // Buttons built outside a box carry their code offset by 2000000
        if (inBox) {
            ibPtzButton.setId(code);
        } else {
            ibPtzButton.setId(code + 2000000);
        }
        ibPtzButton.setPadding(0, scaleDp(3), 0, 0);

        int resId = 0;
        switch (code) {
            // 1999 and 2014 share one icon, as do 2009 and 2020 below.
            case 1999:
            case 2014:
                resId = inBox ? R.drawable.ptz_face : R.drawable.ptz_face_w;
                break;
            case 2012:
                resId = inBox ? R.drawable.ptz_preset : R.drawable.ptz_preset_w;
                break;
            case 2013:
                resId = inBox ? R.drawable.ptz_autopan : R.drawable.ptz_autopan_w;
                break;
            case 2006:
                resId = inBox ? R.drawable.ptz_autotracking : R.drawable.ptz_autotracking_w;
                break;
            case 2011:
                resId = inBox ? R.drawable.ptz_zoom_in : R.drawable.ptz_zoom_in_w;
                break;
            case 2010:
                resId = inBox ? R.drawable.ptz_zoom_out : R.drawable.ptz_zoom_out_w;
                break;
            case 2008:
                resId = inBox ? R.drawable.ptz_smart_zoom : R.drawable.ptz_smart_zoom_w;
                break;
            case 2007:
                resId = inBox ? R.drawable.ptz_smart_zoom10 : R.drawable.ptz_smart_zoom10_w;
                break;
            case 2017:
                resId = inBox ? R.drawable.ptz_focus_near : R.drawable.ptz_focus_near_w;
                break;
            case 2018:
                resId = inBox ? R.drawable.ptz_focus_far : R.drawable.ptz_focus_far_w;
                break;
            case 2016:
                resId = inBox ? R.drawable.ptz_shutter_plus : R.drawable.ptz_shutter_plus_w;
                break;
            case 2015:
                resId = inBox ? R.drawable.ptz_shutter_minus : R.drawable.ptz_shutter_minus_w;
                break;
            case 2005:
                resId = inBox ? R.drawable.ptz_led : R.drawable.ptz_led_w;
                break;
            case 2004:
                resId = inBox ? R.drawable.ptz_ircontrol : R.drawable.ptz_ircontrol_w;
                break;
            case 2022:
                resId = inBox ? R.drawable.ptz_manual_record : R.drawable.ptz_manual_record_w;
                break;
            case 2019:
                resId = inBox ? R.drawable.ptz_alarmout : R.drawable.ptz_alarmout_w;
                break;
            case 3001:
                resId = inBox ? R.drawable.ptz_alarm_out_ctrl : R.drawable.ptz_alarm_out_ctrl_w;
                break;
            case 2025:
                resId = inBox ? R.drawable.ptz_focus_assist : R.drawable.ptz_focus_assist_w;
                break;
            case 2009:
            case 2020:
                resId = inBox ? R.drawable.ptz_dptz : R.drawable.ptz_dptz_w;
                break;
            // While parent.PtzOn is true, 2026 uses ptz_swipe_r in both icon sets; otherwise it
            // follows inBox like the other codes.
            case 2026:
                if (parent.PtzOn) {
                    resId = R.drawable.ptz_swipe_r;
                } else {
                    resId = inBox ? R.drawable.ptz_swipe : R.drawable.ptz_swipe_w;
                }
                break;
            case 2023:
                resId = inBox ? R.drawable.ptz_shutter_level : R.drawable.ptz_shutter_level_w;
                break;
            case 2024:
                resId = inBox ? R.drawable.ptz_home_auto : R.drawable.ptz_home_auto_w;
                break;
            case 2027:
                resId = inBox ? R.drawable.ptz_quick_ptz : R.drawable.ptz_quick_ptz_w;
                break;
            case 2029:
                resId = inBox ? R.drawable.ptz_focus_zone : R.drawable.ptz_focus_zone_w;
                break;
            case 2030:
                resId = inBox ? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_w;
                break;
            case 2028:
                resId = inBox ? R.drawable.ptz_source : R.drawable.ptz_source_w;
                break;
            // Ezum mode
            case 2031:
                resId = parent.M_SINGLE_CH < parent.EZumShowOn.length && parent.EZumShowOn[parent.M_SINGLE_CH] ?
                        R.drawable.ptz_ezum_show_b : inBox ? R.drawable.ptz_ezum_show : R.drawable.ptz_ezum_show_w;
                break;
            // 2032 uses the same icon in both sets; its enabled state is set further down from
            // EZumRecover.
            case 2032:
                resId = R.drawable.ptz_ezum_recover_d;
                break;
            case 2033:
                resId = inBox ? R.drawable.ptz_ezum_day_night : R.drawable.ptz_ezum_day_night_w;
                break;
            case 2034:
                resId = inBox ? R.drawable.ptz_ezum_light_control : R.drawable.ptz_ezum_light_control_w;
                break;
            case 2035:
                resId = inBox ? R.drawable.ptz_ezum_noise : R.drawable.ptz_ezum_noise_w;
                break;
            case 2036:
                resId = inBox ? R.drawable.ptz_ezum_optical : R.drawable.ptz_ezum_optical_w;
                break;
            case 2037:
                resId = inBox ? R.drawable.ptz_ezum_color : R.drawable.ptz_ezum_color_w;
                break;
            case 2038:
                resId = inBox ? R.drawable.ptz_ezum_image_enhance : R.drawable.ptz_ezum_image_enhance_w;
                break;
            default:
                break;
        }

        // Unknown code: a placeholder keeps slot counts and spacing the same as for a real button.
        if (resId == 0) {
            return GenEmptyPtzButton();
        }

        ibPtzButton.setImageResource(resId);

        // The recover button is disabled while EZumRecover at the current single channel is false.
        // This indexes EZumRecover directly with M_SINGLE_CH, so that index must lie inside the
        // array.
        if (code == 2032) {
            ibPtzButton.setEnabled(parent.EZumRecover[parent.M_SINGLE_CH]);
        }
        return ibPtzButton;
    }

    /**
     * Stacks the button and its hidden indicator in a RelativeLayout. The button's id is the bare
     * code and the indicator's is code + 100000.
     */
    private RelativeLayout GenNewPtzButtonBox(int code) {
        RelativeLayout rlbPtzButton = new RelativeLayout(parent);
        rlbPtzButton.addView(GenNewPtzButton(code, true), BTN_LP);
        rlbPtzButton.addView(GenArrowUp(code), ARROW_UP);
        return rlbPtzButton;
    }

    /**
     * Converts dp to pixels with PelmetraLib.scale, rounding halves up. At scale 1.75, 22 dp is
     * 38.5 px, and adding 0.5 before truncating gives 39. If reading the scale throws, the value
     * is returned unscaled.
     */
    private int scaleDp(int src) {
        float scale;
        try {
            scale = PelmetraLib.scale;
        } catch (Exception e) {
            return src;
        }
        return (int) (src * scale + 0.5f);
    }

    /**
     * Value shown by the bar being dragged, already shifted by Min. It is shared by every bar row
     * and reset at the start of each drag.
     */
    private int EZumBarProgress = 0;
    /**
     * Last value committed by a bar drag or the edit dialog; a set command goes out only when a
     * new value differs from it. Bars and edit fields share it, and each drag or dialog start
     * overwrites it.
     */
    private int EZumBarProgressTmp = 0;
    /**
     * Selected index of the list row last touched. It is shared by all list rows, so each click
     * first re-reads it from that row's text.
     */
    private int EZumListPosition = 0;
    /**
     * One-based channel, used in every set command and, minus one, as the index into
     * parent.o.myEZum.
     */
    public int EZumChNo = 1;
    /**
     * PTZ code of the open EZum section. It is passed back to parent.tuneEZumSetupPanel after each
     * sub-page change.
     */
    private int EZumBtnId = 0;
    /**
     * Newline-separated settings text of the open channel. Rows are parsed from it, and
     * saveEZumValue replaces this field with a rewritten copy that reaches the activity through
     * SetEZumBarValue.
     */
    private String EZumChResult = "";

    /**
     * Adds a titled row with a seek bar and a live value label. The bar runs from 0 to Max - Min
     * and is shifted back by Min: Min -10, Max 10 and Result 3 give a bar maximum of 20 and a
     * start position of 13, and dragging to 15 shows 5. A command goes out only when a drag ends
     * on a value other than where it began. The old value sent along is always the Result from
     * when the row was built.
     */
    private void genEZumBarStyle(final String SecondPrefix, String btnD, final String btnC, final int Result, final int Min, final int Max) {
        LinearLayout llPanelLL = genEZumPanel();
        LinearLayout llBoxLL = genBoxAndTitle(btnD);

        final TextView tvEz = new TextView(parent);
        tvEz.setText("" + Result);
        tvEz.setTextColor(parent.getResources().getColor(R.color.lgray));
        tvEz.setTextSize(14);
        tvEz.setSingleLine(true);
        tvEz.setPadding(0, scaleDp(2), 0, 0);

        SeekBar seekBar = new SeekBar(parent);
        // The maximum is set before the progress, so a start position above the default maximum of
        // 100 is not clamped.
        seekBar.setMax(Max - Min);
        seekBar.setProgress(Result - Min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A touch that ends where it began sends nothing.
                if (EZumBarProgressTmp != EZumBarProgress) {
                    String cmd = "command=set&channel=" + EZumChNo + "&code=" + btnC + "&value=" + EZumBarProgress;

                    String Change = SecondPrefix + btnC + ".Bar." ;
                    String New = ""+EZumBarProgress;
                    String Old = ""+Result;

                    saveEZumValue(cmd, Change, New, Old);

                    EZumBarProgressTmp = EZumBarProgress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Both fields start at the current value, so the stop handler can tell whether the
                // drag moved it.
                EZumBarProgress = seekBar.getProgress() + Min;
                EZumBarProgressTmp = EZumBarProgress;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress + Min converts the bar position back to the setting's own scale for the
                // label.
                EZumBarProgress = progress + Min;
                tvEz.setText("" + EZumBarProgress);
            }
        });
        llBoxLL.addView(seekBar, E_BAR_LP);
        llBoxLL.addView(tvEz, E_BAR_VAL_LP);

        llPanelLL.addView(llBoxLL, BTN_LP);
    }

    /**
     * Adds a titled row whose value box opens a numeric dialog when tapped. The dialog starts from
     * the box's current text, which tracks the last committed edit rather than Result.
     */
    private void genEZumEditStyle(final String SecondPrefix, final String btnD, final String btnC, final int Result, final int Min, final int Max) {
        LinearLayout llPaneLL = genEZumPanel();
        LinearLayout llBoxLL = genBoxAndTitle(btnD);

        final TextView tvEz = new TextView(parent);
        tvEz.setBackgroundResource(R.drawable.ezum_edit);
        tvEz.setTextSize(16);
        tvEz.setTextColor(parent.getResources().getColor(R.color.lgray));
        tvEz.setText("" + Result);
        tvEz.setPadding(scaleDp(10), scaleDp(6), 0, 0);
        tvEz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEZumEdit(SecondPrefix, tvEz, btnD, btnC, Result, Min, Max);
            }
        });
        llBoxLL.addView(tvEz, E_LIST_LP);

        llPaneLL.addView(llBoxLL, BTN_LP);
    }

    /**
     * Opens a dialog with a number field preset to the value in tvEz and a "Min ~ Max" hint. On
     * OK: a value outside Min to Max shows an alert and changes nothing, and an unchanged value
     * sends nothing. Otherwise the command is sent, the stored text rewritten and tvEz refreshed.
     * Text that does not parse, such as an empty field, is caught and only printed.
     */
    private void clickEZumEdit(final String SecondPrefix, final TextView tvEz, final String btnD, final String btnC, final int Result, final int Min, final int Max) {
        // tvEz only ever holds an integer written by this class, and reading it here also
        // overwrites the shared EZumBarProgressTmp with this row's value.
        EZumBarProgressTmp = Integer.parseInt(tvEz.getText().toString());
        LinearLayout llLL = new LinearLayout(parent);
        llLL.setOrientation(LinearLayout.HORIZONTAL);
        final EditText etEz = new EditText(parent);
        etEz.setText("" + EZumBarProgressTmp);
        etEz.setInputType(InputType.TYPE_CLASS_NUMBER);
        etEz.setBackgroundResource(R.drawable.selector_edit_text);
        etEz.setTextColor(parent.getResources().getColor(R.color.text_edit));
        etEz.setTextSize(16);
        etEz.setSingleLine(true);
        etEz.setPadding(scaleDp(10), scaleDp(2), 0, 0);
        // The length cap is the character count of Max, so Max 1000 allows four characters.
        etEz.setFilters(new InputFilter[] {new InputFilter.LengthFilter((""+Max).length())});
        LinearLayout.LayoutParams etLP = new LinearLayout.LayoutParams(scaleDp(140), scaleDp(36));
        etLP.setMargins(scaleDp(8), scaleDp(8), scaleDp(8), scaleDp(8));
        llLL.addView(etEz, etLP);

        TextView RangeTv = new TextView(parent);
        RangeTv.setText(Min + " ~ " + Max);
        RangeTv.setTextColor(parent.getResources().getColor(R.color.text_edit));
        RangeTv.setTextSize(16);
        RangeTv.setSingleLine(true);

        LinearLayout.LayoutParams rangeLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeLP.setMargins(scaleDp(8), scaleDp(8), scaleDp(8), scaleDp(8));
        llLL.addView(RangeTv, rangeLP);

        PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(btnD)
                .setView(llLL)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int value = Integer.parseInt(etEz.getText().toString());
                            // The range check comes before the comparison with the old value, so
                            // an out-of-range entry never reaches saveEZumValue.
                            if (value < Min || value > Max) {
                                PelmetraLib.showAlarmDialogOK(parent, parent.getString(R.string.alert), btnD + " : " + Min + " ~ " + Max);
                            } else {
                                if (EZumBarProgressTmp != value) {
                                    String cmd = "command=set&channel=" + EZumChNo + "&code=" + btnC + "&value=" + value;

                                    String Change = SecondPrefix + btnC + ".Edit.";
                                    String New = "" + value;
                                    String Old = "" + EZumBarProgressTmp;

                                    saveEZumValue(cmd, Change, New, Old);

                                    // The shared last value and the label change only after a
                                    // command has been sent.
                                    EZumBarProgressTmp = value;
                                    tvEz.setText("" + value);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Empty handler: the dialog closes on its own and nothing is sent.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Adds a row laid out as title, first option label, toggle, second option label. The toggle
     * starts checked when Result equals OffC. Any other Result, including one that matches neither
     * code, starts unchecked.
     */
    private void genEZumSwitchStyle(final String SecondPrefix, String btnD, final String btnC, String Result, final String OnD, final String OnC, final String OffD, final String OffC) {
        LinearLayout llPaneLL = genEZumPanel();
        LinearLayout llBoxLL = genBoxAndTitle(btnD);

        TextView tvOn = new TextView(parent);
        tvOn.setText(OnD);
        tvOn.setTextColor(parent.getResources().getColor(R.color.lgray));
        tvOn.setTextSize(14);
        tvOn.setSingleLine(true);
        tvOn.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams tvOnLP = new LinearLayout.LayoutParams(scaleDp(60), LinearLayout.LayoutParams.WRAP_CONTENT);
        tvOnLP.setMargins(0, 0, scaleDp(8), 0);
        tvOnLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        llBoxLL.addView(tvOn, tvOnLP);

        final ToggleButton tb = new ToggleButton(parent);
        tb.setTextOn("");
        tb.setTextOff("");
        tb.setBackgroundResource(R.drawable.selector_toggle_ezum);
        // Checked selects the second option (OffC), unchecked the first (OnC)
        tb.setChecked(Result.equals(OffC));

        // ToggleButton flips its checked state before this listener runs, so isChecked() already
        // reflects the new choice. Checked sends OffC with OnC as the old value, and unchecked the
        // reverse. A command is sent on every click, since every click changes the state.
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String RightCode = tb.isChecked() ? OffC : OnC;
                String LeftCode = tb.isChecked() ? OnC : OffC;

                String cmd = "command=set&channel=" + EZumChNo + "&code=" + btnC + "&value=" + RightCode;

                String Change = SecondPrefix + btnC + ".Switch.";
                String New = RightCode;
                String Old = LeftCode;

                saveEZumValue(cmd, Change, New, Old);
            }
        });
        llBoxLL.addView(tb, E_SWITCH_LP);

        TextView tvOff = new TextView(parent);
        tvOff.setText(OffD);
        tvOff.setTextColor(parent.getResources().getColor(R.color.lgray));
        tvOff.setTextSize(14);
        tvOff.setSingleLine(true);
        tvOff.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams tvOffLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvOffLP.setMargins(scaleDp(8), 0, 0, 0);
        tvOffLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        llBoxLL.addView(tvOff, tvOffLP);

        llPaneLL.addView(llBoxLL, BTN_LP);
    }

    /**
     * Adds a row with one action button that sends the fixed value Result on each tap. Unlike the
     * other rows, it leaves EZumChResult as it is and passes null for the text and the old value.
     */
    private void genEZumButtonStyle(final String btnD, final String btnC, final String Result, String buttonName) {
        LinearLayout llPaneLL = genEZumPanel();
        LinearLayout llBoxLL = genBoxAndTitle(btnD);

        TextView btn = new TextView(parent);
        btn.setBackgroundResource(R.drawable.selector_ezum_btn);
        btn.setTextSize(16);
        btn.setTextColor(parent.getResources().getColor(R.color.lgray));
        btn.setText(buttonName);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cmd = "command=set&channel=" + EZumChNo + "&code=" + btnC + "&value=" + Result;
                parent.SetEZumBarValue(cmd, null, null);
            }
        });
        btn.setGravity(Gravity.CENTER);
        llBoxLL.addView(btn, E_BUTTON_LP);

        llPaneLL.addView(llBoxLL, BTN_LP);
    }

    /**
     * Adds a row with a list box showing the current choice and a more button. Entries whose Des
     * starts with '#' have a sub-page, and the more button is visible only while such an entry is
     * selected; showDes holds the same text without the '#'. The start index is the last entry
     * whose Value equals Result. If none matches, EZumListPosition keeps whatever it held before.
     */
    private void genEZumListStyle(final String SecondPrefix, final String btnD, final String btnC, String Result, final String[] Des, final String[] showDes, final String[] Value) {
        LinearLayout llPaneLL = genEZumPanel();
        LinearLayout llBoxLL = genBoxAndTitle(btnD);

        for (int i = 0; i < Value.length; i++) {
            if (Result.equals(Value[i])) EZumListPosition = i;
        }
        final ImageView moreList = new ImageView(parent);
        moreList.setBackgroundResource(R.drawable.ezum_more);
        moreList.setVisibility(Des[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);

        final TextView tvList = new TextView(parent);
        tvList.setBackgroundResource(R.drawable.ezum_list);
        tvList.setTextSize(16);
        tvList.setTextColor(parent.getResources().getColor(R.color.lgray));
        tvList.setText(showDes[EZumListPosition]);
        tvList.setPadding(scaleDp(10), scaleDp(6), 0, 0);
        tvList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position field is shared with other list rows, so it is re-read from this
                // row's text before the dialog uses it.
                updateEZumListPosition(tvList, showDes);
                clickEZumList(SecondPrefix, tvList, btnD, btnC, Des, showDes, Value, moreList);
            }
        });
        moreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateEZumListPosition(tvList, showDes);
                clickEZumListMore(SecondPrefix, btnC, btnD, showDes[EZumListPosition]);
            }
        });
        llBoxLL.addView(tvList, E_LIST_LP);
        llBoxLL.addView(moreList, E_LIST_MORE_LP);

        llPaneLL.addView(llBoxLL, BTN_LP);
    }

    /**
     * Sets EZumListPosition to the last index whose display text equals the box's text; with no
     * match it is left unchanged.
     */
    private void updateEZumListPosition(TextView textView, String[] showDes) {
        String result = textView.getText().toString();
        for (int x = 0; x < showDes.length; x++) {
            if (result.equals(showDes[x])) EZumListPosition = x;
        }
    }

    /**
     * Opens a single-choice dialog preselected at EZumListPosition. Picking the current entry just
     * closes it. Picking another sends that entry's Value with the previous Value as old, rewrites
     * EZumChResult, updates the box and the position, and shows or hides the more button for the
     * new entry.
     */
    private void clickEZumList(final String SecondPrefix, final TextView tvList, final String btnD, final String btnC, final String[] Des, final String[] showDes, final String[] Value, final ImageView moreList) {
        PelmetraLib.NewAlertDialogBuilder(parent)
                .setTitle(btnD)
                .setSingleChoiceItems(showDes, EZumListPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (EZumListPosition != which) {
                            String cmd = "command=set&channel=" + EZumChNo + "&code=" + btnC + "&value=" + Value[which];

                            String Change = SecondPrefix + btnC + ".List." ;
                            String New = Value[which];
                            // Read before EZumListPosition moves, so it is the entry selected
                            // before this pick.
                            String Old = Value[EZumListPosition];

                            saveEZumValue(cmd, Change, New, Old);

                            tvList.setText(showDes[which]);
                            EZumListPosition = which;
                            // Recomputed for the new entry, so the more button matches the new
                            // selection.
                            moreList.setVisibility(Des[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Opens the sub-page of the selected '#' entry. The main panel is hidden and the sub panel
     * shown before any rows are built, so genEZumPanel, which checks whether the main panel is
     * shown, routes new rows into llEzumSubItem. Children are read from the key SecondPrefix + '#'
     * + showDes + '.items='; prefix 'Ezum.CH1.Color.Mode.' and entry 'Custom' read
     * 'Ezum.CH1.Color.Mode.#Custom.items='.
     */
    private void clickEZumListMore(final String SecondPrefix, final String btnC, final String backD, final String showDes) {
        final LinearLayout llPanelLL = (LinearLayout) findViewById(R.id.llEzumPanel);
        final LinearLayout llSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);

        llPanelLL.setVisibility(View.GONE);
        llSub.setVisibility(View.VISIBLE);

        ImageView backButton = (ImageView) findViewById(R.id.ivEzumSubBack);
        // The back arrow and the title both go one level up. Their listeners are replaced on each
        // open, so they carry this page's prefix.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEZumListBack(SecondPrefix, backD);
            }
        });

        TextView tvT = (TextView) findViewById(R.id.tvEzumSubTitle);
        tvT.setText(backD);
        tvT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEZumListBack(SecondPrefix, backD);
            }
        });

        final LinearLayout llSubLL = (LinearLayout) findViewById(R.id.llEzumSubItem);
        // Old rows are cleared, so the sub-page shows only this entry's children.
        llSubLL.removeAllViews();

        String SecondPrefixYiCat = SecondPrefix + "#" + showDes + ".";
        String cat = "items=";
        String itemsString = PelmetraLib.getCgiVal(EZumChResult, SecondPrefixYiCat + cat);
        // No children: the sub panel stays open and empty, and the panel is not re-tuned.
        if (itemsString.equals("")) return;

        final String[] items = itemsString.split(",");
        final String[] itemsC = new String[items.length];

        for (int x = 0; x < items.length; x++) {
            // Only the text before ';' is used, both as the key part and as the row title.
            itemsC[x] = items[x].split(";")[0];
            String ThirdPrefix = SecondPrefixYiCat + itemsC[x] + ".";

            // A child that has its own items= key anywhere in the text becomes a group row; any
            // other child becomes a control.
            if (EZumChResult.indexOf(ThirdPrefix + cat) >= 0) {
                genEZumGroupStyle(ThirdPrefix, itemsC[x]);
            } else {
                CreateEZumStyle(ThirdPrefix, PelmetraLib.getCgiVal(EZumChResult, ThirdPrefix), itemsC[x]);
            }
        }
        parent.tuneEZumSetupPanel(EZumBtnId, true);
    }

    /**
     * Goes one level up by cutting backD and its dot from the end of SecondPrefix. Example:
     * 'Ezum.CH1.Color.Grp.Hue.' with backD 'Hue' becomes 'Ezum.CH1.Color.Grp.', which splits into
     * four parts, so if that prefix has an items= key the Grp page is rebuilt. At
     * 'Ezum.CH1.Color.' only three parts remain, so the sub panel closes and the main panel
     * returns. SecondPrefix must end with backD + '.', which holds because titles are the codes
     * taken from the keys.
     */
    private void clickEZumListBack(String SecondPrefix, String backD) {
        SecondPrefix = SecondPrefix.substring(0, SecondPrefix.length() - backD.length() - 1);
        String[] showDes = SecondPrefix.split("\\.");

        if (EZumChResult.indexOf(SecondPrefix + "items=") >= 0 && showDes.length > 3) {
            clickEZumGroup(SecondPrefix, showDes[showDes.length - 1]);
        } else {
            final LinearLayout llPanelLL = (LinearLayout) findViewById(R.id.llEzumPanel);
            final LinearLayout llSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);

            llPanelLL.setVisibility(View.VISIBLE);
            llSub.setVisibility(View.GONE);
        }
        // Runs on both paths, and when a group was rebuilt it comes after clickEZumGroup's own
        // call.
        parent.tuneEZumSetupPanel(EZumBtnId, true);
    }

    /**
     * Target container for new rows: the main panel while it is shown, else the sub-page item
     * list. isShown is also false when an ancestor is hidden, so in that case rows go to the sub
     * list too.
     */
    private LinearLayout genEZumPanel() {
        LinearLayout llTmp = (LinearLayout) findViewById(R.id.llEzumPanel);
        if (!llTmp.isShown()) llTmp = (LinearLayout) findViewById(R.id.llEzumSubItem);
        return llTmp;
    }

    /**
     * Starts a full-width horizontal row with 4 dp padding and a 118 dp white single-line title.
     * Callers append their control, then add the row to the panel.
     */
    private LinearLayout genBoxAndTitle(String title) {
        LinearLayout llBoxLL = new LinearLayout(parent);
        llBoxLL.setOrientation(LinearLayout.HORIZONTAL);
        llBoxLL.setLayoutParams(E_BOX_LP);
        llBoxLL.setPadding(scaleDp(4), scaleDp(4), scaleDp(4), scaleDp(4));

        TextView tvTitle = new TextView(parent);
        tvTitle.setText(title);
        tvTitle.setTextColor(parent.getResources().getColor(R.color.white));
        tvTitle.setTextSize(16);
        tvTitle.setSingleLine(true);
        tvTitle.setPadding(0, scaleDp(2), 0, 0);
        llBoxLL.addView(tvTitle, E_TITLE_LP);
        return llBoxLL;
    }

    /**
     * Adds a row with a group icon that opens that group's page. SecondPrefix is the group's key
     * prefix ending in '.', and back is its title, which is later cut from the prefix to go back.
     */
    private void genEZumGroupStyle(final String SecondPrefix, final String back) {
        LinearLayout llPaneLL = genEZumPanel();
        LinearLayout llBoxLL = genBoxAndTitle(back);

        ImageView group = new ImageView(parent);
        group.setBackgroundResource(R.drawable.ezum_group);
        group.setPadding(scaleDp(10), scaleDp(6), 0, 0);
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEZumGroup(SecondPrefix, back);
            }
        });
        llBoxLL.addView(group, E_LIST_LP);

        llPaneLL.addView(llBoxLL, BTN_LP);
    }

    /**
     * Shows a group's page like clickEZumListMore, but reads the children directly from
     * SecondPrefix + 'items='. The panels are switched before rows are built for the same routing
     * reason. Back and title return through clickEZumListBack with this group's prefix and title.
     */
    private void clickEZumGroup(final String SecondPrefix, final String btnD) {
        final LinearLayout llPanelLL = (LinearLayout) findViewById(R.id.llEzumPanel);
        final LinearLayout llSub = (LinearLayout) findViewById(R.id.llEzumSubPanel);

        llPanelLL.setVisibility(View.GONE);
        llSub.setVisibility(View.VISIBLE);

        ImageView backButton = (ImageView) findViewById(R.id.ivEzumSubBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEZumListBack(SecondPrefix, btnD);
            }
        });

        TextView tvT = (TextView) findViewById(R.id.tvEzumSubTitle);
        tvT.setText(btnD);
        tvT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEZumListBack(SecondPrefix, btnD);
            }
        });

        final LinearLayout llSubLL = (LinearLayout) findViewById(R.id.llEzumSubItem);
        llSubLL.removeAllViews();

        String cat = "items=";
        String itemsString = PelmetraLib.getCgiVal(EZumChResult, SecondPrefix + cat);
        if (itemsString.equals("")) return;

        final String[] items = itemsString.split(",");
        final String[] itemsC = new String[items.length];

        for (int x = 0; x < items.length; x++) {
            itemsC[x] = items[x].split(";")[0];
            String ThirdPrefix = SecondPrefix + itemsC[x] + ".";

            if (EZumChResult.indexOf(ThirdPrefix + cat) >= 0) {
                genEZumGroupStyle(ThirdPrefix, itemsC[x]);
            } else {
                CreateEZumStyle(ThirdPrefix, PelmetraLib.getCgiVal(EZumChResult, ThirdPrefix), itemsC[x]);
            }
        }
        parent.tuneEZumSetupPanel(EZumBtnId, true);
    }

    // Rewrites the stored line of the changed item with its new value, then sends the command
    private void saveEZumValue(String cmd, String Change, String New, String Old) {
        // Each line starting with Change keeps the options after its first '=' and gets New as its
        // current value. A line Change + '50=0:100' with New '60' becomes Change + '60=0:100'.
        // Other lines are copied as they are, and every line gains a trailing newline; the rebuilt
        // text then goes to SetEZumBarValue with the command and Old.
        String rtn = "";
        String NewResult = EZumChResult;
        String[] values = NewResult.split("\n");
        for (int i = 0; i < values.length; i++) {
            if (values[i].indexOf(Change) == 0) {
                String value = values[i].replace(Change, "").split("=")[1];
                rtn += Change + New + "=" + value + "\n";
            } else {
                rtn += values[i] + "\n";
            }
        }
        EZumChResult = rtn;
        parent.SetEZumBarValue(cmd, EZumChResult, Old);
    }

    /**
     * Entry point for an EZum section. It clears the main panel, records section code btn and
     * one-based channel btnM, and loads that channel's text from parent.o.myEZum[btnM - 1]. It
     * then builds one row per item listed under 'Ezum.CH<n>.<section>.items='; btnM 2 with btn
     * 2037 reads 'Ezum.CH2.Color.items='. Rows reach llEzumPanel only while it is shown. Any
     * exception is logged and stops the build, keeping rows already added.
     */
    public void GenEZumControlItems(int btnM, int btn) {
        try {
            final LinearLayout llPanelLL = (LinearLayout) findViewById(R.id.llEzumPanel);
            llPanelLL.removeAllViews();
            EZumBtnId = btn;
            String getStr = getEZumBtnString(EZumBtnId);
            EZumChNo = btnM;
            EZumChResult = parent.o.myEZum[EZumChNo - 1];

            String cat = "items=";
            String FirstPrefix = "Ezum.CH" + EZumChNo + "." + getStr + ".";
            String itemsString = PelmetraLib.getCgiVal(EZumChResult, FirstPrefix + cat);
            // No item list: the panel stays empty.
            if (itemsString.equals("")) return;

            final String[] items = itemsString.split(",");
            final String[] labels = new String[items.length];
            final String[] codes = new String[items.length];

            for (int x = 0; x < items.length; x++) {
                // Title and code are both the text before ';'.
                labels[x] = items[x].split(";")[0];
                codes[x] = items[x].split(";")[0];
                String SecondPrefix = FirstPrefix + codes[x] + ".";

                // An item with its own items= key becomes a group; anything else is a single
                // control parsed by CreateEZumStyle.
                if (EZumChResult.indexOf(SecondPrefix + cat) >= 0) {
                    genEZumGroupStyle(SecondPrefix, labels[x]);
                } else {
                    CreateEZumStyle(SecondPrefix, PelmetraLib.getCgiVal(EZumChResult, SecondPrefix), labels[x]);
                }
            }

        } catch (Exception e) {
            Log.e("GGG", "e=" + e.toString());
            e.printStackTrace();
        }
    }

    // An item reads "<code>.<type>.<current>=<options>", type being Bar, Edit, Button, Switch or List
    private void CreateEZumStyle(final String SecondPrefix, final String value, final String btnD) {
        // Type names match case-insensitively, and an unknown type builds nothing. Options are
        // 'min:max' for Bar and Edit: 'Sat.Bar.50=0:100' gives code Sat, current 50 and range 0 to
        // 100. Button uses 'name;…:value', and Switch uses 'on;…:onCode,off;…:offCode'. List takes
        // comma-separated 'name:value' entries, where a leading '#' marks a sub-page. A malformed
        // item throws inside the try, is logged, and only that row is skipped.
        try {
            String rtn = value.split("=")[0];
            String value2 = value.split("=")[1];
            String[] Prefix = rtn.split("\\.");
            String btnC = Prefix[0];
            String btnT = Prefix[1];
            String result = Prefix[2];

            if (btnT.equalsIgnoreCase("Bar")) {
                genEZumBarStyle(SecondPrefix, btnD, btnC, Integer.parseInt(result), Integer.parseInt(value2.split(":")[0]), Integer.parseInt(value2.split(":")[1]));
            } else if (btnT.equalsIgnoreCase("Edit")) {
                genEZumEditStyle(SecondPrefix, btnD, btnC, Integer.parseInt(result), Integer.parseInt(value2.split(":")[0]), Integer.parseInt(value2.split(":")[1]));
            } else if (btnT.equalsIgnoreCase("Button")) {
                String buttonName = value2.split(":")[0].split(";")[0];
                genEZumButtonStyle(btnD, btnC, value2.split(":")[1], buttonName);
            } else if (btnT.equalsIgnoreCase("Switch")) {
                genEZumSwitchStyle(SecondPrefix, btnD, btnC, result,
                        value2.split(",")[0].split(":")[0].split(";")[0], value2.split(",")[0].split(":")[1],
                        value2.split(",")[1].split(":")[0].split(";")[0], value2.split(",")[1].split(":")[1]);
            } else if (btnT.equalsIgnoreCase("List")) {
                String[] value3 = value2.split(",");
                String[] Des = new String[value3.length];
                String[] showDes = new String[value3.length];
                String[] Value = new String[value3.length];
                for (int y = 0; y < value3.length; y++) {
                    Des[y] = value3[y].split(":")[0].split(";")[0];
                    Value[y] = value3[y].split(":")[1];
                    // The display text drops the leading '#'; Des keeps it so the more button can
                    // follow the selection.
                    showDes[y] = Des[y].indexOf("#") == 0 ? Des[y].substring(1) : Des[y];
                }
                genEZumListStyle(SecondPrefix, btnD, btnC, result, Des, showDes, Value);
            }
        } catch (Exception e) {
            Log.e("GGG", "e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Section name used in the key prefix for codes 2033 to 2038, the codes GenNewPtzButton gives
     * EZum icons. Any other code returns an empty string, which produces a prefix such as
     * 'Ezum.CH1..'.
     */
    private String getEZumBtnString(int code) {
        String str = "";
        switch(code) {
            case 2033:
                str = "Day&Night";
                break;
            case 2034:
                str = "Lighting Control";
                break;
            case 2035:
                str = "Noise Reduction";
                break;
            case 2036:
                str = "Optical";
                break;
            case 2037:
                str = "Color";
                break;
            case 2038:
                str = "Image Enhance";
                break;
        }
        return str;
    }

    /**
     * Returns the button id for one-based channel CH. bAudioOn true selects the ibSingleCh ids and
     * false the ibAudioCh ids. bNormal true selects the paged-row ids and false the _h ids. CH
     * outside 1 to 16 gives 0. Example: (false, 3, false) returns R.id.ibAudioCh03_h.
     */
    public int getChannelResId(boolean bAudioOn, int CH, boolean bNormal) {
        int ID = 0;

        switch(CH) {
            case 1:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh01 : R.id.ibSingleCh01_h)
                        : (bNormal ? R.id.ibAudioCh01 : R.id.ibAudioCh01_h) ;
                break;
            case 2:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh02 : R.id.ibSingleCh02_h)
                        : (bNormal ? R.id.ibAudioCh02 : R.id.ibAudioCh02_h) ;
                break;
            case 3:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh03 : R.id.ibSingleCh03_h)
                        : (bNormal ? R.id.ibAudioCh03 : R.id.ibAudioCh03_h) ;
                break;
            case 4:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh04 : R.id.ibSingleCh04_h)
                        : (bNormal ? R.id.ibAudioCh04 : R.id.ibAudioCh04_h) ;
                break;
            case 5:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh05 : R.id.ibSingleCh05_h)
                        : (bNormal ? R.id.ibAudioCh05 : R.id.ibAudioCh05_h) ;
                break;
            case 6:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh06 : R.id.ibSingleCh06_h)
                        : (bNormal ? R.id.ibAudioCh06 : R.id.ibAudioCh06_h) ;
                break;
            case 7:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh07 : R.id.ibSingleCh07_h)
                        : (bNormal ? R.id.ibAudioCh07 : R.id.ibAudioCh07_h) ;
                break;
            case 8:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh08 : R.id.ibSingleCh08_h)
                        : (bNormal ? R.id.ibAudioCh08 : R.id.ibAudioCh08_h) ;
                break;
            case 9:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh09 : R.id.ibSingleCh09_h)
                        : (bNormal ? R.id.ibAudioCh09 : R.id.ibAudioCh09_h) ;
                break;
            case 10:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh10 : R.id.ibSingleCh10_h)
                        : (bNormal ? R.id.ibAudioCh10 : R.id.ibAudioCh10_h) ;
                break;
            case 11:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh11 : R.id.ibSingleCh11_h)
                        : (bNormal ? R.id.ibAudioCh11 : R.id.ibAudioCh11_h) ;
                break;
            case 12:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh12 : R.id.ibSingleCh12_h)
                        : (bNormal ? R.id.ibAudioCh12 : R.id.ibAudioCh12_h) ;
                break;
            case 13:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh13 : R.id.ibSingleCh13_h)
                        : (bNormal ? R.id.ibAudioCh13 : R.id.ibAudioCh13_h) ;
                break;
            case 14:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh14 : R.id.ibSingleCh14_h)
                        : (bNormal ? R.id.ibAudioCh14 : R.id.ibAudioCh14_h) ;
                break;
            case 15:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh15 : R.id.ibSingleCh15_h)
                        : (bNormal ? R.id.ibAudioCh15 : R.id.ibAudioCh15_h) ;
                break;
            case 16:
                ID = bAudioOn ? (bNormal ? R.id.ibSingleCh16 : R.id.ibSingleCh16_h)
                        : (bNormal ? R.id.ibAudioCh16 : R.id.ibAudioCh16_h) ;
                break;
        }

        return ID;
    }

    /**
     * One click handler for every button this class wires. Bare PTZ codes from boxed buttons go
     * straight to showPtzSetupAnim. Offset ids from column buttons go there minus 2000000, so
     * 2002011 becomes 2011. Audio buttons call setAudioOnEnable or setAudioChOn with the one-based
     * channel, and single-channel buttons call BtnToSetDVRCH. A new PTZ code needs a case in both
     * PTZ blocks.
     */
    private View.OnClickListener clickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 1999:
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 2008:
                case 2009:
                case 2010:
                case 2011:
                case 2012:
                case 2013:
                case 2014:
                case 2015:
                case 2016:
                case 2017:
                case 2018:
                case 2019:
                case 2020:
                case 2022:
                case 2023:
                case 2024:
                case 2025:
                case 2026:
                case 2027:
                case 2028:
                case 2029:
                case 2030:
                case 2031:
                case 2032:
                case 2033:
                case 2034:
                case 2035:
                case 2036:
                case 2037:
                case 2038:
                case 3001:
                    parent.showPtzSetupAnim(v.getId());
                    break;
                // Buttons built outside a box: strip the 2000000 id offset
                case 2001999:
                case 2002004:
                case 2002005:
                case 2002006:
                case 2002007:
                case 2002008:
                case 2002009:
                case 2002010:
                case 2002011:
                case 2002012:
                case 2002013:
                case 2002014:
                case 2002015:
                case 2002016:
                case 2002017:
                case 2002018:
                case 2002019:
                case 2002020:
                case 2002022:
                case 2002023:
                case 2002024:
                case 2002025:
                case 2002026:
                case 2002027:
                case 2002028:
                case 2002029:
                case 2002030:
                case 2002031:
                case 2002032:
                case 2002033:
                case 2002034:
                case 2002035:
                case 2002036:
                case 2002037:
                case 2002038:
                case 2003001:
                    parent.showPtzSetupAnim(v.getId() - 2000000);
                    break;
                case R.id.ibAudioOn:
                case R.id.ibAudioOn_h:
                    parent.setAudioOnEnable();
                    break;
                case R.id.ibAudioCh01:
                case R.id.ibAudioCh01_h:
                    parent.setAudioChOn(1);
                    break;
                case R.id.ibAudioCh02:
                case R.id.ibAudioCh02_h:
                    parent.setAudioChOn(2);
                    break;
                case R.id.ibAudioCh03:
                case R.id.ibAudioCh03_h:
                    parent.setAudioChOn(3);
                    break;
                case R.id.ibAudioCh04:
                case R.id.ibAudioCh04_h:
                    parent.setAudioChOn(4);
                    break;
                case R.id.ibAudioCh05:
                case R.id.ibAudioCh05_h:
                    parent.setAudioChOn(5);
                    break;
                case R.id.ibAudioCh06:
                case R.id.ibAudioCh06_h:
                    parent.setAudioChOn(6);
                    break;
                case R.id.ibAudioCh07:
                case R.id.ibAudioCh07_h:
                    parent.setAudioChOn(7);
                    break;
                case R.id.ibAudioCh08:
                case R.id.ibAudioCh08_h:
                    parent.setAudioChOn(8);
                    break;
                case R.id.ibAudioCh09:
                case R.id.ibAudioCh09_h:
                    parent.setAudioChOn(9);
                    break;
                case R.id.ibAudioCh10:
                case R.id.ibAudioCh10_h:
                    parent.setAudioChOn(10);
                    break;
                case R.id.ibAudioCh11:
                case R.id.ibAudioCh11_h:
                    parent.setAudioChOn(11);
                    break;
                case R.id.ibAudioCh12:
                case R.id.ibAudioCh12_h:
                    parent.setAudioChOn(12);
                    break;
                case R.id.ibAudioCh13:
                case R.id.ibAudioCh13_h:
                    parent.setAudioChOn(13);
                    break;
                case R.id.ibAudioCh14:
                case R.id.ibAudioCh14_h:
                    parent.setAudioChOn(14);
                    break;
                case R.id.ibAudioCh15:
                case R.id.ibAudioCh15_h:
                    parent.setAudioChOn(15);
                    break;
                case R.id.ibAudioCh16:
                case R.id.ibAudioCh16_h:
                    parent.setAudioChOn(16);
                    break;
                case R.id.ibSingleCh01:
                case R.id.ibSingleCh01_h:
                    parent.BtnToSetDVRCH(1);
                    break;
                case R.id.ibSingleCh02:
                case R.id.ibSingleCh02_h:
                    parent.BtnToSetDVRCH(2);
                    break;
                case R.id.ibSingleCh03:
                case R.id.ibSingleCh03_h:
                    parent.BtnToSetDVRCH(3);
                    break;
                case R.id.ibSingleCh04:
                case R.id.ibSingleCh04_h:
                    parent.BtnToSetDVRCH(4);
                    break;
                case R.id.ibSingleCh05:
                case R.id.ibSingleCh05_h:
                    parent.BtnToSetDVRCH(5);
                    break;
                case R.id.ibSingleCh06:
                case R.id.ibSingleCh06_h:
                    parent.BtnToSetDVRCH(6);
                    break;
                case R.id.ibSingleCh07:
                case R.id.ibSingleCh07_h:
                    parent.BtnToSetDVRCH(7);
                    break;
                case R.id.ibSingleCh08:
                case R.id.ibSingleCh08_h:
                    parent.BtnToSetDVRCH(8);
                    break;
                case R.id.ibSingleCh09:
                case R.id.ibSingleCh09_h:
                    parent.BtnToSetDVRCH(9);
                    break;
                case R.id.ibSingleCh10:
                case R.id.ibSingleCh10_h:
                    parent.BtnToSetDVRCH(10);
                    break;
                case R.id.ibSingleCh11:
                case R.id.ibSingleCh11_h:
                    parent.BtnToSetDVRCH(11);
                    break;
                case R.id.ibSingleCh12:
                case R.id.ibSingleCh12_h:
                    parent.BtnToSetDVRCH(12);
                    break;
                case R.id.ibSingleCh13:
                case R.id.ibSingleCh13_h:
                    parent.BtnToSetDVRCH(13);
                    break;
                case R.id.ibSingleCh14:
                case R.id.ibSingleCh14_h:
                    parent.BtnToSetDVRCH(14);
                    break;
                case R.id.ibSingleCh15:
                case R.id.ibSingleCh15_h:
                    parent.BtnToSetDVRCH(15);
                    break;
                case R.id.ibSingleCh16:
                case R.id.ibSingleCh16_h:
                    parent.BtnToSetDVRCH(16);
                    break;
                // Unknown ids end here with a warning and no action.
                default:
                    LOG(TypeDefine.LL.W, "XXX_Lib unknown event click.");
            }
        }
    };
}
