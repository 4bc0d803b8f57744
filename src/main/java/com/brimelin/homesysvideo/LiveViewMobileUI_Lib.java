/*
 * Wires up the buttons and panels of the live-view screen for the LiveViewMobileUI passed to the
 * constructor. It binds click listeners and sets visibility for the single-channel, audio,
 * microphone and relay buttons found in the portrait and landscape ("_h") layouts, builds PTZ
 * command button rows, and runs short timed icon animations through Handlers. It also builds EZum
 * setting panels from a newline-separated key=value text kept per channel. View lookups and most
 * actions go through that LiveViewMobileUI, and every bound or generated button reports to one
 * shared click listener that turns view ids into calls on it. GenEZumControlItems stores the
 * current channel, button id and channel text in fields, which later panel, dialog and save steps
 * read and rewrite, so it must run before them.
 */
package com.brimelin.homesysvideo;

import android.view.View;
import android.widget.ImageView;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import java.util.HashMap;
import android.util.Log;
import android.widget.ImageButton;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

/**
 * Implements TypeDefine, whose LL.D level the LOG helper passes on. The view fields, Handlers and
 * EZum fields here belong to one LiveViewMobileUI screen and are reused across calls, not rebuilt
 * per call.
 */
public class LiveViewMobileUI_Lib  implements TypeDefine {
	/** this activity **/
	private LiveViewMobileUI parent;
	/** live configuration **/
    private LiveOO o = new LiveOO();

	/**
	 * Set by showPtzCmdAnim just before it posts frames. myHandler dereferences this field on
	 * every message, so showPtzCmdAnim must run before any message reaches myHandler.
	 */
	private ImageView ivBBarCmdAnimation;
	/**
	 * Set by showPtzZoomMaxAnim before it posts frames. zoomMaxHandler reads it on every message,
	 * so the same ordering rule applies.
	 */
	private ImageView ivZoomMaxAnimation;

    /**
     * One listener is shared by every bound or generated button, and it dispatches on the view id
     * alone. Two buttons with the same id therefore behave the same, and a view with no id set
     * reaches the default branch. PTZ ids come in two forms: raw ids from GenNewPtzButtonBox, and
     * ids raised by 2000000 from GetPtzControlBtnView_h. Both forms reach showPtzSetupAnim with
     * the raw value.
     */
    private View.OnClickListener clickButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
			// Numeric cases and generated R.id cases share this one switch. A layout id equal to
			// one of these numbers would be a duplicate case label, which fails at compile time
			// rather than at runtime.
			switch (view.getId()) {
				// 1999 and 3001 sit apart from the 2022–2038 run but take the same path. 2021 is
				// in no group, so a view with that id reaches the default branch.
				case 1999:
				case 3001:
				case 2022:case 2023:case 2024:case 2025:
				case 2026:case 2027:case 2028:case 2029:
				case 2030:case 2031:case 2032:case 2033:
				case 2034:case 2035:case 2036:case 2037:
				case 2038:
                    // Passes the id unchanged. Splitting the raw ids over two case lists (here and
                    // 2004–2020 below) changes nothing, so a new raw PTZ id can join either list.
                    parent.showPtzSetupAnim(view.getId());
                    break;
				// Covers 2004 to 2020 inclusive. GenNewPtzButton gives each of these an image; for
				// example, 2010 gets the zoom-out icon and 2011 the zoom-in icon.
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
                    parent.showPtzSetupAnim(view.getId());
					break;
                // ids offset by 2000000 map back to the base PTZ command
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
                // 2001999 and 2003001 are the offset forms of 1999 and 3001, listed here beside
                // the 2004–2020 block.
                case 2001999:
                case 2003001:
                    // For example, a click on 2002011 calls showPtzSetupAnim(2011), the same call
                    // a raw 2011 button makes.
                    parent.showPtzSetupAnim(view.getId()-2000000);
					break;
				// Offset forms of 2022–2038. When a raw id is added above, its offset twin must be
				// added here as well. Otherwise clicks on the GetPtzControlBtnView_h copy of that
				// button fall through to default.
				case 2002022:case 2002023:case 2002024:case 2002025:
				case 2002026:case 2002027:case 2002028:case 2002029:
				case 2002030:case 2002031:case 2002032:case 2002033:
				case 2002034:case 2002035:case 2002036:case 2002037:
				case 2002038:
                    // Example: 2002033 - 2000000 = 2033.
                    parent.showPtzSetupAnim(view.getId()-2000000);
					break;


                // The portrait and landscape (_h) buttons of one audio channel share a case, so
                // both orientations pass the same 1-based channel number. The pattern repeats for
                // channels 1 to 36.
                case R.id.ibAudioCh01:case R.id.ibAudioCh01_h:
                    // The value passed is the channel number itself, not an index: ibAudioCh01
                    // passes 1 and ibAudioCh36 passes 36.
                    parent.setAudioChOn(1);
                    break;
                case R.id.ibAudioCh02:case R.id.ibAudioCh02_h:
                    parent.setAudioChOn(2);
                    break;
                case R.id.ibAudioCh03:case R.id.ibAudioCh03_h:
                    parent.setAudioChOn(3);
                    break;
                case R.id.ibAudioCh04:case R.id.ibAudioCh04_h:
                    parent.setAudioChOn(4);
                    break;
                case R.id.ibAudioCh05:case R.id.ibAudioCh05_h:
                    parent.setAudioChOn(5);
                    break;
                case R.id.ibAudioCh06:case R.id.ibAudioCh06_h:
                    parent.setAudioChOn(6);
                    break;
                case R.id.ibAudioCh07:case R.id.ibAudioCh07_h:
                    parent.setAudioChOn(7);
                    break;
                case R.id.ibAudioCh08:case R.id.ibAudioCh08_h:
                    parent.setAudioChOn(8);
                    break;
                case R.id.ibAudioCh09:case R.id.ibAudioCh09_h:
                    parent.setAudioChOn(9);
                    break;
                case R.id.ibAudioCh10:case R.id.ibAudioCh10_h:
                    parent.setAudioChOn(10);
                    break;
                case R.id.ibAudioCh11:case R.id.ibAudioCh11_h:
                    parent.setAudioChOn(11);
                    break;
                case R.id.ibAudioCh12:case R.id.ibAudioCh12_h:
                    parent.setAudioChOn(12);
                    break;
                case R.id.ibAudioCh13:case R.id.ibAudioCh13_h:
                    parent.setAudioChOn(13);
                    break;
                case R.id.ibAudioCh14:case R.id.ibAudioCh14_h:
                    parent.setAudioChOn(14);
                    break;
                case R.id.ibAudioCh15:case R.id.ibAudioCh15_h:
                    parent.setAudioChOn(15);
                    break;
                case R.id.ibAudioCh16:case R.id.ibAudioCh16_h:
                    parent.setAudioChOn(16);
                    break;
                case R.id.ibAudioCh17:case R.id.ibAudioCh17_h:
                    parent.setAudioChOn(17);
                    break;
                case R.id.ibAudioCh18:case R.id.ibAudioCh18_h:
                    parent.setAudioChOn(18);
                    break;
                case R.id.ibAudioCh19:case R.id.ibAudioCh19_h:
                    parent.setAudioChOn(19);
                    break;
                case R.id.ibAudioCh20:case R.id.ibAudioCh20_h:
                    parent.setAudioChOn(20);
                    break;
                case R.id.ibAudioCh21:case R.id.ibAudioCh21_h:
                    parent.setAudioChOn(21);
                    break;
                case R.id.ibAudioCh22:case R.id.ibAudioCh22_h:
                    parent.setAudioChOn(22);
                    break;
                case R.id.ibAudioCh23:case R.id.ibAudioCh23_h:
                    parent.setAudioChOn(23);
                    break;
                case R.id.ibAudioCh24:case R.id.ibAudioCh24_h:
                    parent.setAudioChOn(24);
                    break;
                case R.id.ibAudioCh25:case R.id.ibAudioCh25_h:
                    parent.setAudioChOn(25);
                    break;
                case R.id.ibAudioCh26:case R.id.ibAudioCh26_h:
                    parent.setAudioChOn(26);
                    break;
                case R.id.ibAudioCh27:case R.id.ibAudioCh27_h:
                    parent.setAudioChOn(27);
                    break;
                case R.id.ibAudioCh28:case R.id.ibAudioCh28_h:
                    parent.setAudioChOn(28);
                    break;
                case R.id.ibAudioCh29:case R.id.ibAudioCh29_h:
                    parent.setAudioChOn(29);
                    break;
                case R.id.ibAudioCh30:case R.id.ibAudioCh30_h:
                    parent.setAudioChOn(30);
                    break;
                case R.id.ibAudioCh31:case R.id.ibAudioCh31_h:
                    parent.setAudioChOn(31);
                    break;
                case R.id.ibAudioCh32:case R.id.ibAudioCh32_h:
                    parent.setAudioChOn(32);
                    break;
                case R.id.ibAudioCh33:case R.id.ibAudioCh33_h:
                    parent.setAudioChOn(33);
                    break;
                case R.id.ibAudioCh34:case R.id.ibAudioCh34_h:
                    parent.setAudioChOn(34);
                    break;
                case R.id.ibAudioCh35:case R.id.ibAudioCh35_h:
                    parent.setAudioChOn(35);
                    break;
                case R.id.ibAudioCh36:case R.id.ibAudioCh36_h:
                    parent.setAudioChOn(36);
                    break;
                // Single-channel buttons 1 to 36, in both orientations, select their channel
                // through BtnToSetDVRCH with the 1-based number.
                case R.id.ibSingleCh01:case R.id.ibSingleCh01_h:
                    parent.BtnToSetDVRCH(1);
                    // In every single-channel case, FullSequenceCh is cleared only after
                    // BtnToSetDVRCH returns. Anything that reads FullSequenceCh during that call
                    // still sees the old value.
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh02:case R.id.ibSingleCh02_h:
                    parent.BtnToSetDVRCH(2);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh03:case R.id.ibSingleCh03_h:
                    parent.BtnToSetDVRCH(3);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh04:case R.id.ibSingleCh04_h:
                    parent.BtnToSetDVRCH(4);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh05:case R.id.ibSingleCh05_h:
                    parent.BtnToSetDVRCH(5);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh06:case R.id.ibSingleCh06_h:
                    parent.BtnToSetDVRCH(6);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh07:case R.id.ibSingleCh07_h:
                    parent.BtnToSetDVRCH(7);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh08:case R.id.ibSingleCh08_h:
                    parent.BtnToSetDVRCH(8);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh09:case R.id.ibSingleCh09_h:
                    parent.BtnToSetDVRCH(9);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh10:case R.id.ibSingleCh10_h:
                    parent.BtnToSetDVRCH(10);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh11:case R.id.ibSingleCh11_h:
                    parent.BtnToSetDVRCH(11);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh12:case R.id.ibSingleCh12_h:
                    parent.BtnToSetDVRCH(12);
                    parent.FullSequenceCh = 0;

                    break;
                case R.id.ibSingleCh13:case R.id.ibSingleCh13_h:
                    parent.BtnToSetDVRCH(13);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh14:case R.id.ibSingleCh14_h:
                    parent.BtnToSetDVRCH(14);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh15:case R.id.ibSingleCh15_h:
                    parent.BtnToSetDVRCH(15);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh16:case R.id.ibSingleCh16_h:
                    parent.BtnToSetDVRCH(16);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh17:case R.id.ibSingleCh17_h:
                    parent.BtnToSetDVRCH(17);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh18:case R.id.ibSingleCh18_h:
                    parent.BtnToSetDVRCH(18);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh19:case R.id.ibSingleCh19_h:
                    parent.BtnToSetDVRCH(19);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh20:case R.id.ibSingleCh20_h:
                    parent.BtnToSetDVRCH(20);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh21:case R.id.ibSingleCh21_h:
                    parent.BtnToSetDVRCH(21);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh22:case R.id.ibSingleCh22_h:
                    parent.BtnToSetDVRCH(22);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh23:case R.id.ibSingleCh23_h:
                    parent.BtnToSetDVRCH(23);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh24:case R.id.ibSingleCh24_h:
                    parent.BtnToSetDVRCH(24);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh25:case R.id.ibSingleCh25_h:
                    parent.BtnToSetDVRCH(25);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh26:case R.id.ibSingleCh26_h:
                    parent.BtnToSetDVRCH(26);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh27:case R.id.ibSingleCh27_h:
                    parent.BtnToSetDVRCH(27);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh28:case R.id.ibSingleCh28_h:
                    parent.BtnToSetDVRCH(28);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh29:case R.id.ibSingleCh29_h:
                    parent.BtnToSetDVRCH(29);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh30:case R.id.ibSingleCh30_h:
                    parent.BtnToSetDVRCH(30);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh31:case R.id.ibSingleCh31_h:
                    parent.BtnToSetDVRCH(31);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh32:case R.id.ibSingleCh32_h:
                    parent.BtnToSetDVRCH(32);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh33:case R.id.ibSingleCh33_h:
                    parent.BtnToSetDVRCH(33);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh34:case R.id.ibSingleCh34_h:
                    parent.BtnToSetDVRCH(34);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh35:case R.id.ibSingleCh35_h:
                    parent.BtnToSetDVRCH(35);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh36:case R.id.ibSingleCh36_h:
                    parent.BtnToSetDVRCH(36);
                    parent.FullSequenceCh = 0;
                    break;
                // Microphone channels start at 00, unlike the audio and single-channel buttons,
                // which start at 01. ibNvrMicCh00 passes 0 and the others pass their own number,
                // up to 16.
                case R.id.ibNvrMicCh00:case R.id.ibNvrMicCh00_h:
                    parent.setNvrMicrophoneChOn(0);
                    break;
                case R.id.ibNvrMicCh01:case R.id.ibNvrMicCh01_h:
                    parent.setNvrMicrophoneChOn(1);
                    break;
                case R.id.ibNvrMicCh02:case R.id.ibNvrMicCh02_h:
                    parent.setNvrMicrophoneChOn(2);
                    break;
                case R.id.ibNvrMicCh03:case R.id.ibNvrMicCh03_h:
                    parent.setNvrMicrophoneChOn(3);
                    break;
                case R.id.ibNvrMicCh04:case R.id.ibNvrMicCh04_h:
                    parent.setNvrMicrophoneChOn(4);
                    break;
                case R.id.ibNvrMicCh05:case R.id.ibNvrMicCh05_h:
                    parent.setNvrMicrophoneChOn(5);
                    break;
                case R.id.ibNvrMicCh06:case R.id.ibNvrMicCh06_h:
                    parent.setNvrMicrophoneChOn(6);
                    break;
                case R.id.ibNvrMicCh07:case R.id.ibNvrMicCh07_h:
                    parent.setNvrMicrophoneChOn(7);
                    break;
                case R.id.ibNvrMicCh08:case R.id.ibNvrMicCh08_h:
                    parent.setNvrMicrophoneChOn(8);
                    break;
                case R.id.ibNvrMicCh09:case R.id.ibNvrMicCh09_h:
                    parent.setNvrMicrophoneChOn(9);
                    break;
                case R.id.ibNvrMicCh10:case R.id.ibNvrMicCh10_h:
                    parent.setNvrMicrophoneChOn(10);
                    break;
                case R.id.ibNvrMicCh11:case R.id.ibNvrMicCh11_h:
                    parent.setNvrMicrophoneChOn(11);
                    break;
                case R.id.ibNvrMicCh12:case R.id.ibNvrMicCh12_h:
                    parent.setNvrMicrophoneChOn(12);
                    break;
                case R.id.ibNvrMicCh13:case R.id.ibNvrMicCh13_h:
                    parent.setNvrMicrophoneChOn(13);
                    break;
                case R.id.ibNvrMicCh14:case R.id.ibNvrMicCh14_h:
                    parent.setNvrMicrophoneChOn(14);
                    break;
                case R.id.ibNvrMicCh15:case R.id.ibNvrMicCh15_h:
                    parent.setNvrMicrophoneChOn(15);
                    break;
                case R.id.ibNvrMicCh16:case R.id.ibNvrMicCh16_h:
                    parent.setNvrMicrophoneChOn(16);
                    break;
                // The audio-on button in either orientation calls setAudioOnEnable with no
                // argument. Which channel it affects is decided by the LiveViewMobileUI, not here.
                case R.id.ibAudioOn:case R.id.ibAudioOn_h:
                    parent.setAudioOnEnable();
                    break;
				// Reached by any id not listed, including the invisible placeholders from
				// GenEmptyPtzButton, which carry this listener but no id. The click is only
				// logged.
				default:
					LOG("XXX_Lib unknown event click.");

					break;
			}

		}
	};



// ---------------------------------- E-Zoom bar ----------------------------------
    private int EZumBarProgress = 0;
	/** EZumBarProgress **/
    private int EZumBarProgressTmp = 0;
    /**
     * Holds the last committed value of each bar, keyed by the command code alone. genEZumBarStyle
     * seeds the entry when the bar is built. onStartTrackingTouch reads it as the drag's start
     * value, and onStopTrackingTouch stores the new value after a save. Bars whose items share a
     * code share one entry.
     */
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
	/** EZumListPosition **/
    private int EZumListPosition = 0;
    
    // Disable ezoom panel
	/** touchEzumPanel : consumes every touch on the panel **/
			// Returning true consumes touches the panel's children leave unhandled, so they are
			// not passed on to the views that contain the panel.
	private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // return false: send to next render
            // return true: consume it
            return true;
        }
    };

	/** EZumChNo **/
    public int EZumChNo = 1;
	/** EZumBtnId **/
    private int EZumBtnId = 0;
	/** EZumChResult : current content of the cgi **/
    @SuppressWarnings("unused")
	private String EZumChResult = "";
    
	/** LayoutParams of Buttons **/
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams BTN_LP;
	/**
	 * Used by every GenNewPtzButtonBox for its hidden arrow: the width matches the box, the height
	 * wraps the image, and the content is centered.
	 */
	private LinearLayout.LayoutParams ARROW_UP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams BOX_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams DIVIDER_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams DIVIDER_LP_H;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams LAND_LIST_LP;
	/**
	 * 12 by 12 units before scaling. Used for the left and right page arrows in
	 * GetPtzControlBtnListView.
	 */
	private LinearLayout.LayoutParams ARROW_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BOX_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_TITLE_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BAR_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BAR_VAL_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_LIST_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_LIST_MORE_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BUTTON_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_SWITCH_LP;

	/**
	 * The Context must be the LiveViewMobileUI itself; the cast throws ClassCastException for any
	 * other Context. Every LayoutParams object is built here once and reused by every later build
	 * call. Their sizes therefore use the scale that sc reads during construction.
	 */
	public LiveViewMobileUI_Lib(Context c, LiveOO lConf) {
		// Logged before anything else, so the log shows construction even if the cast below
		// throws.
		LOG("LiveViewMobileUI_Lib create()");
		
		// variable init
		parent = (LiveViewMobileUI)c;
		// Replaces the LiveOO made at the field declaration. Every later read of o (VideoChNum,
		// AudioChNum, IsSuperDvr, myEZum) goes to the caller's object, and changes the caller
		// makes to it are seen here.
		o = lConf;
		
        // new layout params (margin = left, top, right, bottom)
        BTN_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // BTN_LP fills its parent in both directions. It is used for the buttons of the landscape
        // PTZ column and boxes, and for every EZum row added to a panel.
        BTN_LP.gravity = Gravity.CENTER;
        ARROW_UP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_UP.gravity = Gravity.CENTER;
        // Zero width with weight 1 makes each box and placeholder in a page row share the leftover
        // width equally. After dividers and arrows take their fixed widths, six slots split the
        // rest into equal sixths.
        BOX_LP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        BOX_LP.weight = 1f;
        BOX_LP.gravity = Gravity.CENTER;
        // Vertical divider, 1 by 22 units before scaling. At a scale of 2.0, sc turns this into 2
        // by 44 pixels.
        DIVIDER_LP = new LinearLayout.LayoutParams(sc(1), sc(22));
        DIVIDER_LP.gravity = Gravity.CENTER;
        // Horizontal divider for the vertical landscape column: the same 1 by 22 size turned on
        // its side.
        DIVIDER_LP_H = new LinearLayout.LayoutParams(sc(22), sc(1));
        DIVIDER_LP_H.gravity = Gravity.CENTER;
        // Fixed 60-unit width for the landscape PTZ column built by GetPtzControlBtnView_h.
        LAND_LIST_LP = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Arrow slots are fixed squares, so a row's arrows never take width from the weighted
        // boxes.
        ARROW_LP = new LinearLayout.LayoutParams(sc(12), sc(12));
        ARROW_LP.gravity = Gravity.CENTER;
        E_BOX_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BOX_LP.gravity = Gravity.CENTER;
        E_TITLE_LP = new LinearLayout.LayoutParams(sc(118), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_TITLE_LP.gravity = Gravity.CENTER;
        // Seek bar width. With the 118-unit title before it, a bar row needs 306 units plus the
        // value text and the box padding.
        E_BAR_LP = new LinearLayout.LayoutParams(sc(188), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BAR_VAL_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // List and edit fields are 160 by 36 with a 14-unit left margin and a 2-unit bottom
        // margin. The more icon, button and switch params below follow the same pattern with their
        // own sizes.
        E_LIST_LP = new LinearLayout.LayoutParams(sc(160), sc(36));
        E_LIST_LP.setMargins(sc(14), 0, 0, sc(2));
        E_LIST_MORE_LP = new LinearLayout.LayoutParams(sc(36), sc(36));
        E_LIST_MORE_LP.setMargins(sc(8), 0, 0, sc(2));
        E_BUTTON_LP = new LinearLayout.LayoutParams(sc(158), sc(36));
        E_BUTTON_LP.setMargins(sc(15), 0, 0, sc(2));
        // At 49 by 26, the switch is shorter than the 36-unit list and button fields, so it fits
        // inside the row height.
        E_SWITCH_LP = new LinearLayout.LayoutParams(sc(49), sc(26));
        E_SWITCH_LP.setMargins(sc(2), 0, 0, sc(2));
	}

    private void LOG(String msg){
		// Every message here is logged at level D under the tag shown, through PelmetraLib.
		PelmetraLib.LOG(TypeDefine.LL.D, "MyLiveUI_Lib", msg);
	}

    /**
     * Looks up the id in the whole LiveViewMobileUI layout. A null result tells the display
     * methods which layout (portrait or _h landscape) is loaded. For that reason only the first
     * view of each block is null-checked, and the rest are assumed present once it exists.
     */
    private View findViewById(int resid)
    {
        return parent.findViewById(resid);
    }
    
    // ------------------------- parent Entry Animation --------------------------

    // 1. iBBarCmdAnimation of Toolbar Command Button
    Handler myHandler = new Handler(){
        // msg.what selects a frame of the toolbar command animation: 1 shows the view on frame 1,
        // 2 and 3 switch frames, 4 returns to frame 1, and 0 hides the view. Other codes are
        // ignored. The Handler is tied to the looper of the thread that builds this object, so
        // messages run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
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
    
    // 2. Zoom High/Max Animation 
    Handler zoomMaxHandler = new Handler(){
        // Zoom-max frames: code 1 shows the view on frame 1, codes 2 to 6 show frames 2, 3, 2, 1
        // and 2 in turn, and 0 hides the view. showPtzZoomMaxAnim posts these codes one second
        // apart.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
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
     * Binds the single-channel buttons in each loaded layout and reveals the extra ones the
     * channel count needs. The portrait pass is nested by thresholds on VideoChNum (4, 6, 8, 9,
     * 12) and by IsSuperDvr for the later rows; the landscape pass repeats the nesting. Example
     * with VideoChNum = 8: portrait binds 1 to 4, shows 5 and 6 with dividers, shows the arrow
     * after 6, and binds 7 and 8. Landscape binds 1 to 4 and shows 5 to 8 with their dividers.
     */
    public void displaySingleChButtons()
    {
        ImageButton ibSingleCh01 = (ImageButton) findViewById(R.id.ibSingleCh01);
        // ibSingleCh01 exists only when the portrait first row is in the current layout. Without
        // it, the whole portrait first block is skipped.
        if (ibSingleCh01 != null)
        {
            ImageButton ibSingleCh02 = (ImageButton) findViewById(R.id.ibSingleCh02);
            ImageButton ibSingleCh03 = (ImageButton) findViewById(R.id.ibSingleCh03);
            ImageButton ibSingleCh04 = (ImageButton) findViewById(R.id.ibSingleCh04);
            // Buttons 1 to 4 are only bound; their visibility stays as the layout sets it.
            ibSingleCh01.setOnClickListener(clickButton);
            ibSingleCh02.setOnClickListener(clickButton);
            ibSingleCh03.setOnClickListener(clickButton);
            ibSingleCh04.setOnClickListener(clickButton);

            // Each deeper block runs only when the threshold before it held. A count below 5 stops
            // here and never touches buttons 5 to 12.
            if (o.VideoChNum > 4)
            {
                ImageButton ibSingleCh05 = (ImageButton) findViewById(R.id.ibSingleCh05);
                ImageButton ibSingleCh06 = (ImageButton) findViewById(R.id.ibSingleCh06);
                ImageView ivSingleCh05Divider = (ImageView) findViewById(R.id.ivSingleCh05Divider);
                ImageView ivSingleCh06Divider = (ImageView) findViewById(R.id.ivSingleCh06Divider);
                ibSingleCh05.setVisibility(View.VISIBLE);
                ibSingleCh06.setVisibility(View.VISIBLE);
                ibSingleCh05.setOnClickListener(clickButton);
                ibSingleCh06.setOnClickListener(clickButton);
                ivSingleCh05Divider.setVisibility(View.VISIBLE);
                ivSingleCh06Divider.setVisibility(View.VISIBLE);

                // The arrow after 6 appears for 7 or more channels. Buttons 7 and 8 are bound but
                // not set visible here, so they keep whatever visibility the layout gives them.
                if (o.VideoChNum > 6)
                {
                    ImageView ivSingleCh06Arrow = (ImageView) findViewById(R.id.ivSingleCh06Arrow);
                    ivSingleCh06Arrow.setVisibility(View.VISIBLE);
                    ImageButton ibSingleCh07 = (ImageButton) findViewById(R.id.ibSingleCh07);
                    ImageButton ibSingleCh08 = (ImageButton) findViewById(R.id.ibSingleCh08);
                    ibSingleCh07.setOnClickListener(clickButton);
                    ibSingleCh08.setOnClickListener(clickButton);

                    // Button 9 alone is added when there are more than 8 channels.
                    if (o.VideoChNum > 8)
                    {
                        ImageButton ibSingleCh09 = (ImageButton) findViewById(R.id.ibSingleCh09);
                        ImageView ivSingleCh09Divider = (ImageView) findViewById(R.id.ivSingleCh09Divider);
                        ibSingleCh09.setVisibility(View.VISIBLE);
                        ibSingleCh09.setOnClickListener(clickButton);
                        ivSingleCh09Divider.setVisibility(View.VISIBLE);

                        // More than 9 channels reveals 10, 11 and 12 together, so a 10- or
                        // 11-channel device shows all three buttons and their dividers.
                        if (o.VideoChNum > 9)
                        {
                            ImageButton ibSingleCh10 = (ImageButton) findViewById(R.id.ibSingleCh10);
                            ImageButton ibSingleCh11 = (ImageButton) findViewById(R.id.ibSingleCh11);
                            ImageButton ibSingleCh12 = (ImageButton) findViewById(R.id.ibSingleCh12);
                            ImageView ivSingleCh10Divider = (ImageView) findViewById(R.id.ivSingleCh10Divider);
                            ImageView ivSingleCh11Divider = (ImageView) findViewById(R.id.ivSingleCh11Divider);
                            ImageView ivSingleCh12Divider = (ImageView) findViewById(R.id.ivSingleCh12Divider);
                            ibSingleCh10.setVisibility(View.VISIBLE);
                            ibSingleCh11.setVisibility(View.VISIBLE);
                            ibSingleCh12.setVisibility(View.VISIBLE);
                            ibSingleCh10.setOnClickListener(clickButton);
                            ibSingleCh11.setOnClickListener(clickButton);
                            ibSingleCh12.setOnClickListener(clickButton);
                            ivSingleCh10Divider.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider.setVisibility(View.VISIBLE);

                            // The arrow after 12 shows only above 12 channels. The 13-to-16
                            // buttons it leads to are handled in the block below.
                            if (o.VideoChNum > 12)
                            {
                                ImageView ivSingleCh12Arrow = (ImageView) findViewById(R.id.ivSingleCh12Arrow);
                                ivSingleCh12Arrow.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        // This block sits outside the first one. It runs whenever the count exceeds 12 and
        // ibSingleCh13 exists, even if ibSingleCh01 does not.
        if (o.VideoChNum > 12)
        {
            ImageButton ibSingleCh13 = (ImageButton) findViewById(R.id.ibSingleCh13);
            if (ibSingleCh13 != null)
            {
                ImageButton ibSingleCh14 = (ImageButton) findViewById(R.id.ibSingleCh14);
                ImageButton ibSingleCh15 = (ImageButton) findViewById(R.id.ibSingleCh15);
                ImageButton ibSingleCh16 = (ImageButton) findViewById(R.id.ibSingleCh16);
                ibSingleCh13.setOnClickListener(clickButton);
                ibSingleCh14.setOnClickListener(clickButton);
                ibSingleCh15.setOnClickListener(clickButton);
                ibSingleCh16.setOnClickListener(clickButton);

                // IsSuperDvr adds buttons 17 and 18 and the arrow after 18, with no further count
                // check.
                if (o.IsSuperDvr)
                {
                    ImageButton ibSingleCh17 = (ImageButton) findViewById(R.id.ibSingleCh17);
                    ImageButton ibSingleCh18 = (ImageButton) findViewById(R.id.ibSingleCh18);
                    ImageView ivSingleCh17Divider = (ImageView) findViewById(R.id.ivSingleCh17Divider);
                    ImageView ivSingleCh18Divider = (ImageView) findViewById(R.id.ivSingleCh18Divider);
                    ibSingleCh17.setVisibility(View.VISIBLE);
                    ibSingleCh18.setVisibility(View.VISIBLE);
                    ibSingleCh17.setOnClickListener(clickButton);
                    ibSingleCh18.setOnClickListener(clickButton);
                    ivSingleCh17Divider.setVisibility(View.VISIBLE);
                    ivSingleCh18Divider.setVisibility(View.VISIBLE);
                    ImageView ivSingleCh18Arrow = (ImageView) findViewById(R.id.ivSingleCh18Arrow);
                    ivSingleCh18Arrow.setVisibility(View.VISIBLE);
                }
            }
        }

        // For IsSuperDvr, each six-button group (19–24, 25–30, 31–36) is checked by its first
        // button and only bound. Their visibility stays as the layout sets it.
        if (o.IsSuperDvr)
        {
            ImageButton ibSingleCh19 = (ImageButton) findViewById(R.id.ibSingleCh19);
            if (ibSingleCh19 != null)
            {
                ImageButton ibSingleCh20 = (ImageButton) findViewById(R.id.ibSingleCh20);
                ImageButton ibSingleCh21 = (ImageButton) findViewById(R.id.ibSingleCh21);
                ImageButton ibSingleCh22 = (ImageButton) findViewById(R.id.ibSingleCh22);
                ImageButton ibSingleCh23 = (ImageButton) findViewById(R.id.ibSingleCh23);
                ImageButton ibSingleCh24 = (ImageButton) findViewById(R.id.ibSingleCh24);
                ibSingleCh19.setOnClickListener(clickButton);
                ibSingleCh20.setOnClickListener(clickButton);
                ibSingleCh21.setOnClickListener(clickButton);
                ibSingleCh22.setOnClickListener(clickButton);
                ibSingleCh23.setOnClickListener(clickButton);
                ibSingleCh24.setOnClickListener(clickButton);
            }

            ImageButton ibSingleCh25 = (ImageButton) findViewById(R.id.ibSingleCh25);
            if (ibSingleCh25 != null)
            {
                ImageButton ibSingleCh26 = (ImageButton) findViewById(R.id.ibSingleCh26);
                ImageButton ibSingleCh27 = (ImageButton) findViewById(R.id.ibSingleCh27);
                ImageButton ibSingleCh28 = (ImageButton) findViewById(R.id.ibSingleCh28);
                ImageButton ibSingleCh29 = (ImageButton) findViewById(R.id.ibSingleCh29);
                ImageButton ibSingleCh30 = (ImageButton) findViewById(R.id.ibSingleCh30);
                ibSingleCh25.setOnClickListener(clickButton);
                ibSingleCh26.setOnClickListener(clickButton);
                ibSingleCh27.setOnClickListener(clickButton);
                ibSingleCh28.setOnClickListener(clickButton);
                ibSingleCh29.setOnClickListener(clickButton);
                ibSingleCh30.setOnClickListener(clickButton);
            }

            ImageButton ibSingleCh31 = (ImageButton) findViewById(R.id.ibSingleCh31);
            if (ibSingleCh31 != null)
            {
                ImageButton ibSingleCh32 = (ImageButton) findViewById(R.id.ibSingleCh32);
                ImageButton ibSingleCh33 = (ImageButton) findViewById(R.id.ibSingleCh33);
                ImageButton ibSingleCh34 = (ImageButton) findViewById(R.id.ibSingleCh34);
                ImageButton ibSingleCh35 = (ImageButton) findViewById(R.id.ibSingleCh35);
                ImageButton ibSingleCh36 = (ImageButton) findViewById(R.id.ibSingleCh36);
                ibSingleCh31.setOnClickListener(clickButton);
                ibSingleCh32.setOnClickListener(clickButton);
                ibSingleCh33.setOnClickListener(clickButton);
                ibSingleCh34.setOnClickListener(clickButton);
                ibSingleCh35.setOnClickListener(clickButton);
                ibSingleCh36.setOnClickListener(clickButton);
            }
        }

        // Landscape (_h) pass, independent of the portrait pass above. In a layout holding both
        // sets, both passes run.
        ImageButton ibSingleCh01_h = (ImageButton) findViewById(R.id.ibSingleCh01_h);
        if (ibSingleCh01_h != null)
        {
            ImageButton ibSingleCh02_h = (ImageButton) findViewById(R.id.ibSingleCh02_h);
            ImageButton ibSingleCh03_h = (ImageButton) findViewById(R.id.ibSingleCh03_h);
            ImageButton ibSingleCh04_h = (ImageButton) findViewById(R.id.ibSingleCh04_h);
            ibSingleCh01_h.setOnClickListener(clickButton);
            ibSingleCh02_h.setOnClickListener(clickButton);
            ibSingleCh03_h.setOnClickListener(clickButton);
            ibSingleCh04_h.setOnClickListener(clickButton);

            if (o.VideoChNum > 4)
            {
                ImageButton ibSingleCh05_h = (ImageButton) findViewById(R.id.ibSingleCh05_h);
                ImageButton ibSingleCh06_h = (ImageButton) findViewById(R.id.ibSingleCh06_h);
                ImageView ivSingleCh05Divider_h = (ImageView) findViewById(R.id.ivSingleCh05Divider_h);
                ImageView ivSingleCh06Divider_h = (ImageView) findViewById(R.id.ivSingleCh06Divider_h);
                ibSingleCh05_h.setVisibility(View.VISIBLE);
                ibSingleCh06_h.setVisibility(View.VISIBLE);
                ibSingleCh05_h.setOnClickListener(clickButton);
                ibSingleCh06_h.setOnClickListener(clickButton);
                ivSingleCh05Divider_h.setVisibility(View.VISIBLE);
                ivSingleCh06Divider_h.setVisibility(View.VISIBLE);

                // Unlike the portrait pass, landscape makes 7 and 8 and their dividers visible
                // here.
                if (o.VideoChNum > 6)
                {
                    ImageButton ibSingleCh07_h = (ImageButton) findViewById(R.id.ibSingleCh07_h);
                    ImageButton ibSingleCh08_h = (ImageButton) findViewById(R.id.ibSingleCh08_h);
                    ImageView ivSingleCh07Divider_h = (ImageView) findViewById(R.id.ivSingleCh07Divider_h);
                    ImageView ivSingleCh08Divider_h = (ImageView) findViewById(R.id.ivSingleCh08Divider_h);
                    ibSingleCh07_h.setVisibility(View.VISIBLE);
                    ibSingleCh08_h.setVisibility(View.VISIBLE);
                    ibSingleCh07_h.setOnClickListener(clickButton);
                    ibSingleCh08_h.setOnClickListener(clickButton);
                    ivSingleCh07Divider_h.setVisibility(View.VISIBLE);
                    ivSingleCh08Divider_h.setVisibility(View.VISIBLE);

                    if (o.VideoChNum > 8)
                    {
                        ImageButton ibSingleCh09_h = (ImageButton) findViewById(R.id.ibSingleCh09_h);
                        ImageView ivSingleCh09Divider_h = (ImageView) findViewById(R.id.ivSingleCh09Divider_h);
                        ibSingleCh09_h.setVisibility(View.VISIBLE);
                        ibSingleCh09_h.setOnClickListener(clickButton);
                        ivSingleCh09Divider_h.setVisibility(View.VISIBLE);

                        // As in portrait, buttons 10 to 12 appear together above 9 channels.
                        if (o.VideoChNum > 9)
                        {
                            ImageButton ibSingleCh10_h = (ImageButton) findViewById(R.id.ibSingleCh10_h);
                            ImageButton ibSingleCh11_h = (ImageButton) findViewById(R.id.ibSingleCh11_h);
                            ImageButton ibSingleCh12_h = (ImageButton) findViewById(R.id.ibSingleCh12_h);
                            ImageView ivSingleCh10Divider_h = (ImageView) findViewById(R.id.ivSingleCh10Divider_h);
                            ImageView ivSingleCh11Divider_h = (ImageView) findViewById(R.id.ivSingleCh11Divider_h);
                            ImageView ivSingleCh12Divider_h = (ImageView) findViewById(R.id.ivSingleCh12Divider_h);
                            ibSingleCh10_h.setVisibility(View.VISIBLE);
                            ibSingleCh11_h.setVisibility(View.VISIBLE);
                            ibSingleCh12_h.setVisibility(View.VISIBLE);
                            ibSingleCh10_h.setOnClickListener(clickButton);
                            ibSingleCh11_h.setOnClickListener(clickButton);
                            ibSingleCh12_h.setOnClickListener(clickButton);
                            ivSingleCh10Divider_h.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider_h.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider_h.setVisibility(View.VISIBLE);

                            // Landscape shows 13 to 16 inside this same nest. That requires
                            // ibSingleCh01_h and every earlier threshold to hold.
                            if (o.VideoChNum > 12)
                            {
                                ImageButton ibSingleCh13_h = (ImageButton) findViewById(R.id.ibSingleCh13_h);
                                ImageButton ibSingleCh14_h = (ImageButton) findViewById(R.id.ibSingleCh14_h);
                                ImageButton ibSingleCh15_h = (ImageButton) findViewById(R.id.ibSingleCh15_h);
                                ImageButton ibSingleCh16_h = (ImageButton) findViewById(R.id.ibSingleCh16_h);
                                ImageView ivSingleCh13Divider_h = (ImageView) findViewById(R.id.ivSingleCh13Divider_h);
                                ImageView ivSingleCh14Divider_h = (ImageView) findViewById(R.id.ivSingleCh14Divider_h);
                                ImageView ivSingleCh15Divider_h = (ImageView) findViewById(R.id.ivSingleCh15Divider_h);
                                ImageView ivSingleCh16Divider_h = (ImageView) findViewById(R.id.ivSingleCh16Divider_h);
                                ibSingleCh13_h.setVisibility(View.VISIBLE);
                                ibSingleCh14_h.setVisibility(View.VISIBLE);
                                ibSingleCh15_h.setVisibility(View.VISIBLE);
                                ibSingleCh16_h.setVisibility(View.VISIBLE);
                                ibSingleCh13_h.setOnClickListener(clickButton);
                                ibSingleCh14_h.setOnClickListener(clickButton);
                                ibSingleCh15_h.setOnClickListener(clickButton);
                                ibSingleCh16_h.setOnClickListener(clickButton);
                                ivSingleCh13Divider_h.setVisibility(View.VISIBLE);
                                ivSingleCh14Divider_h.setVisibility(View.VISIBLE);
                                ivSingleCh15Divider_h.setVisibility(View.VISIBLE);
                                ivSingleCh16Divider_h.setVisibility(View.VISIBLE);

                                // IsSuperDvr reveals all of 17 to 36 in one step, with no
                                // per-channel count check, and only once the count has exceeded
                                // 12.
                                if (o.IsSuperDvr)
                                {
                                    ImageButton ibSingleCh17_h = (ImageButton) findViewById(R.id.ibSingleCh17_h);
                                    ImageButton ibSingleCh18_h = (ImageButton) findViewById(R.id.ibSingleCh18_h);
                                    ImageButton ibSingleCh19_h = (ImageButton) findViewById(R.id.ibSingleCh19_h);
                                    ImageButton ibSingleCh20_h = (ImageButton) findViewById(R.id.ibSingleCh20_h);
                                    ImageButton ibSingleCh21_h = (ImageButton) findViewById(R.id.ibSingleCh21_h);
                                    ImageButton ibSingleCh22_h = (ImageButton) findViewById(R.id.ibSingleCh22_h);
                                    ImageButton ibSingleCh23_h = (ImageButton) findViewById(R.id.ibSingleCh23_h);
                                    ImageButton ibSingleCh24_h = (ImageButton) findViewById(R.id.ibSingleCh24_h);
                                    ImageButton ibSingleCh25_h = (ImageButton) findViewById(R.id.ibSingleCh25_h);
                                    ImageButton ibSingleCh26_h = (ImageButton) findViewById(R.id.ibSingleCh26_h);
                                    ImageButton ibSingleCh27_h = (ImageButton) findViewById(R.id.ibSingleCh27_h);
                                    ImageButton ibSingleCh28_h = (ImageButton) findViewById(R.id.ibSingleCh28_h);
                                    ImageButton ibSingleCh29_h = (ImageButton) findViewById(R.id.ibSingleCh29_h);
                                    ImageButton ibSingleCh30_h = (ImageButton) findViewById(R.id.ibSingleCh30_h);
                                    ImageButton ibSingleCh31_h = (ImageButton) findViewById(R.id.ibSingleCh31_h);
                                    ImageButton ibSingleCh32_h = (ImageButton) findViewById(R.id.ibSingleCh32_h);
                                    ImageButton ibSingleCh33_h = (ImageButton) findViewById(R.id.ibSingleCh33_h);
                                    ImageButton ibSingleCh34_h = (ImageButton) findViewById(R.id.ibSingleCh34_h);
                                    ImageButton ibSingleCh35_h = (ImageButton) findViewById(R.id.ibSingleCh35_h);
                                    ImageButton ibSingleCh36_h = (ImageButton) findViewById(R.id.ibSingleCh36_h);

                                    ImageView ivSingleCh17Divider_h = (ImageView) findViewById(R.id.ivSingleCh17Divider_h);
                                    ImageView ivSingleCh18Divider_h = (ImageView) findViewById(R.id.ivSingleCh18Divider_h);
                                    ImageView ivSingleCh19Divider_h = (ImageView) findViewById(R.id.ivSingleCh19Divider_h);
                                    ImageView ivSingleCh20Divider_h = (ImageView) findViewById(R.id.ivSingleCh20Divider_h);
                                    ImageView ivSingleCh21Divider_h = (ImageView) findViewById(R.id.ivSingleCh21Divider_h);
                                    ImageView ivSingleCh22Divider_h = (ImageView) findViewById(R.id.ivSingleCh22Divider_h);
                                    ImageView ivSingleCh23Divider_h = (ImageView) findViewById(R.id.ivSingleCh23Divider_h);
                                    ImageView ivSingleCh24Divider_h = (ImageView) findViewById(R.id.ivSingleCh24Divider_h);
                                    ImageView ivSingleCh25Divider_h = (ImageView) findViewById(R.id.ivSingleCh25Divider_h);
                                    ImageView ivSingleCh26Divider_h = (ImageView) findViewById(R.id.ivSingleCh26Divider_h);
                                    ImageView ivSingleCh27Divider_h = (ImageView) findViewById(R.id.ivSingleCh27Divider_h);
                                    ImageView ivSingleCh28Divider_h = (ImageView) findViewById(R.id.ivSingleCh28Divider_h);
                                    ImageView ivSingleCh29Divider_h = (ImageView) findViewById(R.id.ivSingleCh29Divider_h);
                                    ImageView ivSingleCh30Divider_h = (ImageView) findViewById(R.id.ivSingleCh30Divider_h);
                                    ImageView ivSingleCh31Divider_h = (ImageView) findViewById(R.id.ivSingleCh31Divider_h);
                                    ImageView ivSingleCh32Divider_h = (ImageView) findViewById(R.id.ivSingleCh32Divider_h);
                                    ImageView ivSingleCh33Divider_h = (ImageView) findViewById(R.id.ivSingleCh33Divider_h);
                                    ImageView ivSingleCh34Divider_h = (ImageView) findViewById(R.id.ivSingleCh34Divider_h);
                                    ImageView ivSingleCh35Divider_h = (ImageView) findViewById(R.id.ivSingleCh35Divider_h);
                                    ImageView ivSingleCh36Divider_h = (ImageView) findViewById(R.id.ivSingleCh36Divider_h);

                                    ibSingleCh17_h.setVisibility(View.VISIBLE);
                                    ibSingleCh18_h.setVisibility(View.VISIBLE);
                                    ibSingleCh19_h.setVisibility(View.VISIBLE);
                                    ibSingleCh20_h.setVisibility(View.VISIBLE);
                                    ibSingleCh21_h.setVisibility(View.VISIBLE);
                                    ibSingleCh22_h.setVisibility(View.VISIBLE);
                                    ibSingleCh23_h.setVisibility(View.VISIBLE);
                                    ibSingleCh24_h.setVisibility(View.VISIBLE);
                                    ibSingleCh25_h.setVisibility(View.VISIBLE);
                                    ibSingleCh26_h.setVisibility(View.VISIBLE);
                                    ibSingleCh27_h.setVisibility(View.VISIBLE);
                                    ibSingleCh28_h.setVisibility(View.VISIBLE);
                                    ibSingleCh29_h.setVisibility(View.VISIBLE);
                                    ibSingleCh30_h.setVisibility(View.VISIBLE);
                                    ibSingleCh31_h.setVisibility(View.VISIBLE);
                                    ibSingleCh32_h.setVisibility(View.VISIBLE);
                                    ibSingleCh33_h.setVisibility(View.VISIBLE);
                                    ibSingleCh34_h.setVisibility(View.VISIBLE);
                                    ibSingleCh35_h.setVisibility(View.VISIBLE);
                                    ibSingleCh36_h.setVisibility(View.VISIBLE);

                                    ibSingleCh17_h.setOnClickListener(clickButton);
                                    ibSingleCh18_h.setOnClickListener(clickButton);
                                    ibSingleCh19_h.setOnClickListener(clickButton);
                                    ibSingleCh20_h.setOnClickListener(clickButton);
                                    ibSingleCh21_h.setOnClickListener(clickButton);
                                    ibSingleCh22_h.setOnClickListener(clickButton);
                                    ibSingleCh23_h.setOnClickListener(clickButton);
                                    ibSingleCh24_h.setOnClickListener(clickButton);
                                    ibSingleCh25_h.setOnClickListener(clickButton);
                                    ibSingleCh26_h.setOnClickListener(clickButton);
                                    ibSingleCh27_h.setOnClickListener(clickButton);
                                    ibSingleCh28_h.setOnClickListener(clickButton);
                                    ibSingleCh29_h.setOnClickListener(clickButton);
                                    ibSingleCh30_h.setOnClickListener(clickButton);
                                    ibSingleCh31_h.setOnClickListener(clickButton);
                                    ibSingleCh32_h.setOnClickListener(clickButton);
                                    ibSingleCh33_h.setOnClickListener(clickButton);
                                    ibSingleCh34_h.setOnClickListener(clickButton);
                                    ibSingleCh35_h.setOnClickListener(clickButton);
                                    ibSingleCh36_h.setOnClickListener(clickButton);

                                    ivSingleCh17Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh18Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh19Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh20Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh21Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh22Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh23Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh24Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh25Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh26Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh27Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh28Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh29Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh30Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh31Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh32Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh33Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh34Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh35Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh36Divider_h.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void displayNvrMicrophoneButtons()
    {
        // The array comes from the LiveViewMobileUI. Entry 0 is not read here, and ibNvrMicCh00 is
        // bound as it is. Entries from index 1 on are channel numbers as text, and they choose
        // each button's image.
        String arrMic[] = parent.arrNvrMic;
        // A null or empty array leaves every microphone button untouched, including ibNvrMicCh00.
        if (arrMic == null || arrMic.length < 1) return;
        ImageButton ibNvrMic = (ImageButton) findViewById(R.id.ibNvrMicCh00);
        // ibNvrMicCh00 marks the portrait first page; without it this block is skipped.
        if (ibNvrMic != null)
        {
            ibNvrMic.setOnClickListener(clickButton);
            // portrait page 1 shows at most 11 microphones besides channel 00
            for (int i = 1 ; i <= Math.min(11, arrMic.length-1) ; i++)
            {
                // Debug log of each entry, under the tag AAA.
                Log.d("AAA", "arrMic[" + i + "] = " + arrMic[i]);
                // The true flag asks GetNvrMicBtnId for the divider id of slot i and the false
                // flag for the button id. Both views are made visible.
                ImageView ivNvrMicBg = (ImageView) findViewById(GetNvrMicBtnId(true, i));
                ivNvrMicBg.setVisibility(View.VISIBLE);
                ibNvrMic = (ImageButton) findViewById(GetNvrMicBtnId(false, i));
                // The image follows the entry's channel number, not the slot. Slot 3 holding "7"
                // shows the channel-7 image, while clickButton still reports channel 3 for that
                // slot.
                ibNvrMic.setImageResource(GetNvrMicImgSrc(arrMic[i], true));
                ibNvrMic.setVisibility(View.VISIBLE);
                ibNvrMic.setOnClickListener(clickButton);
            }

            // The arrow tests use the array length, which counts entry 0. A length of 7 means 6
            // channel entries and shows the arrow after slot 05.
            if (arrMic.length > 6)
            {
                ImageView ivNvrMicCh05Arrow = (ImageView) findViewById(R.id.ivNvrMicCh05Arrow);
                ivNvrMicCh05Arrow.setVisibility(View.VISIBLE);
            }
            // A length above 12, meaning 12 or more channel entries, shows the arrow after slot
            // 11.
            if (arrMic.length > 12)
            {
                ImageView ivNvrMicCh11Arrow = (ImageView) findViewById(R.id.ivNvrMicCh11Arrow);
                ivNvrMicCh11Arrow.setVisibility(View.VISIBLE);
            }
        }

        // The second portrait page, slots 12 to 16, needs more than 11 channel entries and
        // ibNvrMicCh12 in the layout.
        if (arrMic.length > 12)
        {
            ibNvrMic = (ImageButton) findViewById(R.id.ibNvrMicCh12);
            if (ibNvrMic != null)
            {
                ibNvrMic.setOnClickListener(clickButton);
                // Entries past index 16 are not shown in portrait.
                for (int i = 12 ; i <= Math.min(16, arrMic.length-1); i++)
                {
                    Log.d("AAA", "arrMic[" + i + "] = " + arrMic[i]);
                    ImageView ivNvrMicBg = (ImageView) findViewById(GetNvrMicBtnId(true, i));
                    ivNvrMicBg.setVisibility(View.VISIBLE);
                    ibNvrMic = (ImageButton) findViewById(GetNvrMicBtnId(false, i));
                    ibNvrMic.setImageResource(GetNvrMicImgSrc(arrMic[i], true));
                    ibNvrMic.setVisibility(View.VISIBLE);
                    ibNvrMic.setOnClickListener(clickButton);
                }
            }
        }

        // Landscape fills up to 16 slots in one run, using the _h ids and the _h images
        // (GetNvrMicImgSrc with false). With a length of 20, slots 1 to 16 are filled and entries
        // 17 to 19 are not shown.
        ImageButton ibNvrMic_h = (ImageButton) findViewById(R.id.ibNvrMicCh00_h);
        if (ibNvrMic_h != null)
        {
            ibNvrMic_h.setOnClickListener(clickButton);
            for (int i = 1 ; i <= Math.min(16, arrMic.length-1) ; i++)
            {
                Log.d("AAA", "Land arrMic[" + i + "] = " + arrMic[i]);
                ImageView ivNvrMicBg = (ImageView) findViewById(GetNvrMicBtnIdLand(true, i));
                ivNvrMicBg.setVisibility(View.VISIBLE);
                ibNvrMic_h = (ImageButton) findViewById(GetNvrMicBtnIdLand(false, i));
                ibNvrMic_h.setImageResource(GetNvrMicImgSrc(arrMic[i], false));
                ibNvrMic_h.setVisibility(View.VISIBLE);
                ibNvrMic_h.setOnClickListener(clickButton);
            }
        }
    }


    /**
     * Maps an NVR microphone channel number to its matching button image resource.
     * Unknown or unparsable channels fall back to the channel 1 image.
     */
    private int GetNvrMicImgSrc(String Channel,boolean bIsNormal){

        // The start value also covers a channel that parses but lies outside 1–36. In that case
        // the result is the plain ch1 image, even when the _h variant was asked for.
        int ImgSrc = R.drawable.btn_live_ch1;

        // A null, empty or non-numeric channel makes parseInt throw. The catch prints the trace
        // and the start value is returned.
        try
        {
            // No spaces are trimmed, so " 7" throws. "07" parses to 7 and picks btn_live_ch7, or
            // btn_live_ch7_h when bIsNormal is false.
            switch (Integer.parseInt(Channel))
            {
                case 1:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch1 : R.drawable.btn_live_ch1_h;
                    break;
                case 2:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch2 : R.drawable.btn_live_ch2_h;
                    break;
                case 3:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch3 : R.drawable.btn_live_ch3_h;
                    break;
                case 4:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch4 : R.drawable.btn_live_ch4_h;
                    break;
                case 5:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch5 : R.drawable.btn_live_ch5_h;
                    break;
                case 6:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch6 : R.drawable.btn_live_ch6_h;
                    break;
                case 7:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch7 : R.drawable.btn_live_ch7_h;
                    break;
                case 8:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch8 : R.drawable.btn_live_ch8_h;
                    break;
                case 9:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch9 : R.drawable.btn_live_ch9_h;
                    break;
                case 10:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch10 : R.drawable.btn_live_ch10_h;
                    break;
                case 11:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch11 : R.drawable.btn_live_ch11_h;
                    break;
                case 12:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch12 : R.drawable.btn_live_ch12_h;
                    break;
                case 13:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch13 : R.drawable.btn_live_ch13_h;
                    break;
                case 14:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch14 : R.drawable.btn_live_ch14_h;
                    break;
                case 15:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch15 : R.drawable.btn_live_ch15_h;
                    break;
                case 16:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch16 : R.drawable.btn_live_ch16_h;
                    break;
                case 17:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch17 : R.drawable.btn_live_ch17_h;
                    break;
                case 18:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch18 : R.drawable.btn_live_ch18_h;
                    break;
                case 19:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch19 : R.drawable.btn_live_ch19_h;
                    break;
                case 20:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch20 : R.drawable.btn_live_ch20_h;
                    break;
                case 21:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch21 : R.drawable.btn_live_ch21_h;
                    break;
                case 22:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch22: R.drawable.btn_live_ch22_h;
                    break;
                case 23:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch23 : R.drawable.btn_live_ch23_h;
                    break;
                case 24:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch24 : R.drawable.btn_live_ch24_h;
                    break;
                case 25:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch25 : R.drawable.btn_live_ch25_h;
                    break;
                case 26:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch26 : R.drawable.btn_live_ch26_h;
                    break;
                case 27:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch27 : R.drawable.btn_live_ch27_h;
                    break;
                case 28:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch28 : R.drawable.btn_live_ch28_h;
                    break;
                case 29:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch29 : R.drawable.btn_live_ch29_h;
                    break;
                case 30:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch30 : R.drawable.btn_live_ch30_h;
                    break;
                case 31:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch31 : R.drawable.btn_live_ch31_h;
                    break;
                case 32:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch32 : R.drawable.btn_live_ch32_h;
                    break;
                case 33:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch33 : R.drawable.btn_live_ch33_h;
                    break;
                case 34:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch34 : R.drawable.btn_live_ch34_h;
                    break;
                case 35:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch35 : R.drawable.btn_live_ch35_h;
                    break;
                case 36:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch36 : R.drawable.btn_live_ch36_h;
                    break;

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ImgSrc;
    }



    // Binds the audio channel buttons of the portrait and landscape ("_h") layouts
    // and shows only as many channels as the device reports.
    public void displayAudioChButtons() {
        // ibAudioOn marks the portrait audio bar; without it the first portrait block is skipped.
        ImageButton ibAudioOn = (ImageButton) findViewById(R.id.ibAudioOn);
        if (ibAudioOn != null) {
            ImageButton ibCh01 = (ImageButton) findViewById(R.id.ibAudioCh01);
            ImageButton ibCh02 = (ImageButton) findViewById(R.id.ibAudioCh02);
            ibAudioOn.setOnClickListener(clickButton);
            ibCh01.setOnClickListener(clickButton);
            ibCh02.setOnClickListener(clickButton);
            ImageButton ibCh03 = (ImageButton) findViewById(R.id.ibAudioCh03);
            ImageButton ibCh04 = (ImageButton) findViewById(R.id.ibAudioCh04);
            ibCh03.setOnClickListener(clickButton);
            ibCh04.setOnClickListener(clickButton);
            // With fewer than 3 channels, slots 3 and 4 and their dividers are hidden. Slot 2 is
            // not hidden, so a one-channel device still shows buttons 1 and 2.
            if (o.AudioChNum < 3) {
                findViewById(R.id.ivAudioCh03Divider).setVisibility(View.INVISIBLE);
                findViewById(R.id.ivAudioCh04Divider).setVisibility(View.INVISIBLE);
                ibCh03.setVisibility(View.INVISIBLE);
                ibCh04.setVisibility(View.INVISIBLE);
            }
            // 5 or more channels show slot 5. The nesting below follows the single-channel bar, so
            // each threshold needs the ones before it.
            if (o.AudioChNum > 4) {
                ImageButton ibCh05 = (ImageButton) findViewById(R.id.ibAudioCh05);
                ImageView ivCh05Divider = (ImageView) findViewById(R.id.ivAudioCh05Divider);
                ibCh05.setVisibility(View.VISIBLE);
                ibCh05.setOnClickListener(clickButton);
                ivCh05Divider.setVisibility(View.VISIBLE);
                // Above 5 channels, the arrow after 5 is shown and button 6 is bound; button 6 is
                // not set visible here.
                if (o.AudioChNum > 5) {
                    ((ImageView) findViewById(R.id.ivAudioCh05Arrow)).setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.ibAudioCh06)).setOnClickListener(clickButton);
                    if (o.AudioChNum > 6) {
                        ImageButton ibCh07 = (ImageButton) findViewById(R.id.ibAudioCh07);
                        ImageButton ibCh08 = (ImageButton) findViewById(R.id.ibAudioCh08);
                        ImageView ivCh07Divider = (ImageView) findViewById(R.id.ivAudioCh07Divider);
                        ImageView ivCh08Divider = (ImageView) findViewById(R.id.ivAudioCh08Divider);
                        ibCh07.setVisibility(View.VISIBLE);
                        ibCh08.setVisibility(View.VISIBLE);
                        ibCh07.setOnClickListener(clickButton);
                        ibCh08.setOnClickListener(clickButton);
                        ivCh07Divider.setVisibility(View.VISIBLE);
                        ivCh08Divider.setVisibility(View.VISIBLE);
                        if (o.AudioChNum > 8) {
                            ImageButton ibCh09 = (ImageButton) findViewById(R.id.ibAudioCh09);
                            ImageView ivCh09Divider = (ImageView) findViewById(R.id.ivAudioCh09Divider);
                            ibCh09.setVisibility(View.VISIBLE);
                            ibCh09.setOnClickListener(clickButton);
                            ivCh09Divider.setVisibility(View.VISIBLE);
                            // Above 9 channels, buttons 10 and 11 and the arrow after 11 are shown
                            // together.
                            if (o.AudioChNum > 9) {
                                ImageButton ibCh10 = (ImageButton) findViewById(R.id.ibAudioCh10);
                                ImageButton ibCh11 = (ImageButton) findViewById(R.id.ibAudioCh11);
                                ImageView ivCh10Divider = (ImageView) findViewById(R.id.ivAudioCh10Divider);
                                ImageView ivCh11Divider = (ImageView) findViewById(R.id.ivAudioCh11Divider);
                                ibCh10.setVisibility(View.VISIBLE);
                                ibCh11.setVisibility(View.VISIBLE);
                                ibCh10.setOnClickListener(clickButton);
                                ibCh11.setOnClickListener(clickButton);
                                ivCh10Divider.setVisibility(View.VISIBLE);
                                ivCh11Divider.setVisibility(View.VISIBLE);
                                ((ImageView) findViewById(R.id.ivAudioCh11Arrow)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // Second portrait page: slot 12 is bound when the count is above 11 and ibAudioCh12
        // exists. Slots 13 to 16 are shown above 12.
        if (o.AudioChNum > 11) {
            ImageButton ibCh12 = (ImageButton) findViewById(R.id.ibAudioCh12);
            if (ibCh12 != null) {
                ibCh12.setOnClickListener(clickButton);
                if (o.AudioChNum > 12) {
                    ImageButton ibCh13 = (ImageButton) findViewById(R.id.ibAudioCh13);
                    ImageButton ibCh14 = (ImageButton) findViewById(R.id.ibAudioCh14);
                    ImageButton ibCh15 = (ImageButton) findViewById(R.id.ibAudioCh15);
                    ImageButton ibCh16 = (ImageButton) findViewById(R.id.ibAudioCh16);
                    ImageView ivCh13Divider = (ImageView) findViewById(R.id.ivAudioCh13Divider);
                    ImageView ivCh14Divider = (ImageView) findViewById(R.id.ivAudioCh14Divider);
                    ImageView ivCh15Divider = (ImageView) findViewById(R.id.ivAudioCh15Divider);
                    ImageView ivCh16Divider = (ImageView) findViewById(R.id.ivAudioCh16Divider);
                    ibCh13.setVisibility(View.VISIBLE);
                    ibCh14.setVisibility(View.VISIBLE);
                    ibCh15.setVisibility(View.VISIBLE);
                    ibCh16.setVisibility(View.VISIBLE);
                    ibCh13.setOnClickListener(clickButton);
                    ibCh14.setOnClickListener(clickButton);
                    ibCh15.setOnClickListener(clickButton);
                    ibCh16.setOnClickListener(clickButton);
                    ivCh13Divider.setVisibility(View.VISIBLE);
                    ivCh14Divider.setVisibility(View.VISIBLE);
                    ivCh15Divider.setVisibility(View.VISIBLE);
                    ivCh16Divider.setVisibility(View.VISIBLE);
                    // IsSuperDvr adds slot 17 with its divider and its arrow.
                    if (o.IsSuperDvr) {
                        ImageButton ibCh17 = (ImageButton) findViewById(R.id.ibAudioCh17);
                        ImageView ivCh17Divider = (ImageView) findViewById(R.id.ivAudioCh17Divider);
                        ibCh17.setVisibility(View.VISIBLE);
                        ibCh17.setOnClickListener(clickButton);
                        ivCh17Divider.setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.ivAudioCh17Arrow)).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // For IsSuperDvr, the groups 18–23, 24–29 and 30–35, and then slot 36, are bound, each
        // gated on its first button. Their visibility stays as the layout sets it.
        if (o.IsSuperDvr) {
            ImageButton ibCh18 = (ImageButton) findViewById(R.id.ibAudioCh18);
            if (ibCh18 != null) {
                ibCh18.setOnClickListener(clickButton);
                ImageButton ibCh19 = (ImageButton) findViewById(R.id.ibAudioCh19);
                ImageButton ibCh20 = (ImageButton) findViewById(R.id.ibAudioCh20);
                ImageButton ibCh21 = (ImageButton) findViewById(R.id.ibAudioCh21);
                ImageButton ibCh22 = (ImageButton) findViewById(R.id.ibAudioCh22);
                ImageButton ibCh23 = (ImageButton) findViewById(R.id.ibAudioCh23);
                ibCh19.setOnClickListener(clickButton);
                ibCh20.setOnClickListener(clickButton);
                ibCh21.setOnClickListener(clickButton);
                ibCh22.setOnClickListener(clickButton);
                ibCh23.setOnClickListener(clickButton);
            }
            ImageButton ibCh24 = (ImageButton) findViewById(R.id.ibAudioCh24);
            if (ibCh24 != null) {
                ibCh24.setOnClickListener(clickButton);
                ImageButton ibCh25 = (ImageButton) findViewById(R.id.ibAudioCh25);
                ImageButton ibCh26 = (ImageButton) findViewById(R.id.ibAudioCh26);
                ImageButton ibCh27 = (ImageButton) findViewById(R.id.ibAudioCh27);
                ImageButton ibCh28 = (ImageButton) findViewById(R.id.ibAudioCh28);
                ImageButton ibCh29 = (ImageButton) findViewById(R.id.ibAudioCh29);
                ibCh25.setOnClickListener(clickButton);
                ibCh26.setOnClickListener(clickButton);
                ibCh27.setOnClickListener(clickButton);
                ibCh28.setOnClickListener(clickButton);
                ibCh29.setOnClickListener(clickButton);
            }
            ImageButton ibCh30 = (ImageButton) findViewById(R.id.ibAudioCh30);
            if (ibCh30 != null) {
                ibCh30.setOnClickListener(clickButton);
                ImageButton ibCh31 = (ImageButton) findViewById(R.id.ibAudioCh31);
                ImageButton ibCh32 = (ImageButton) findViewById(R.id.ibAudioCh32);
                ImageButton ibCh33 = (ImageButton) findViewById(R.id.ibAudioCh33);
                ImageButton ibCh34 = (ImageButton) findViewById(R.id.ibAudioCh34);
                ImageButton ibCh35 = (ImageButton) findViewById(R.id.ibAudioCh35);
                ibCh31.setOnClickListener(clickButton);
                ibCh32.setOnClickListener(clickButton);
                ibCh33.setOnClickListener(clickButton);
                ibCh34.setOnClickListener(clickButton);
                ibCh35.setOnClickListener(clickButton);
            }
            ImageButton ibCh36 = (ImageButton) findViewById(R.id.ibAudioCh36);
            if (ibCh36 != null) {
                ibCh36.setOnClickListener(clickButton);
            }
        }
        // Landscape (_h) pass, independent of the portrait pass above.
        ImageButton ibAudioOnH = (ImageButton) findViewById(R.id.ibAudioOn_h);
        if (ibAudioOnH != null) {
            ImageButton ibCh01H = (ImageButton) findViewById(R.id.ibAudioCh01_h);
            ImageButton ibCh02H = (ImageButton) findViewById(R.id.ibAudioCh02_h);
            ImageButton ibCh03H = (ImageButton) findViewById(R.id.ibAudioCh03_h);
            ImageButton ibCh04H = (ImageButton) findViewById(R.id.ibAudioCh04_h);
            ibAudioOnH.setOnClickListener(clickButton);
            ibCh01H.setOnClickListener(clickButton);
            ibCh02H.setOnClickListener(clickButton);
            ibCh03H.setOnClickListener(clickButton);
            ibCh04H.setOnClickListener(clickButton);
            // Same hiding rule as portrait: below 3 channels, slots 3 and 4 become invisible.
            if (o.AudioChNum < 3) {
                findViewById(R.id.ivAudioCh03Divider_h).setVisibility(View.INVISIBLE);
                findViewById(R.id.ivAudioCh04Divider_h).setVisibility(View.INVISIBLE);
                ibCh03H.setVisibility(View.INVISIBLE);
                ibCh04H.setVisibility(View.INVISIBLE);
            }
            // At this threshold landscape shows 5 and 6 together, where portrait shows only 5.
            if (o.AudioChNum > 4) {
                ImageButton ibCh05H = (ImageButton) findViewById(R.id.ibAudioCh05_h);
                ImageButton ibCh06H = (ImageButton) findViewById(R.id.ibAudioCh06_h);
                ImageView ivCh05DividerH = (ImageView) findViewById(R.id.ivAudioCh05Divider_h);
                ImageView ivCh06DividerH = (ImageView) findViewById(R.id.ivAudioCh06Divider_h);
                ibCh05H.setVisibility(View.VISIBLE);
                ibCh06H.setVisibility(View.VISIBLE);
                ibCh05H.setOnClickListener(clickButton);
                ibCh06H.setOnClickListener(clickButton);
                ivCh05DividerH.setVisibility(View.VISIBLE);
                ivCh06DividerH.setVisibility(View.VISIBLE);
                if (o.AudioChNum > 6) {
                    ImageButton ibCh07H = (ImageButton) findViewById(R.id.ibAudioCh07_h);
                    ImageButton ibCh08H = (ImageButton) findViewById(R.id.ibAudioCh08_h);
                    ImageView ivCh07DividerH = (ImageView) findViewById(R.id.ivAudioCh07Divider_h);
                    ImageView ivCh08DividerH = (ImageView) findViewById(R.id.ivAudioCh08Divider_h);
                    ibCh07H.setVisibility(View.VISIBLE);
                    ibCh08H.setVisibility(View.VISIBLE);
                    ibCh07H.setOnClickListener(clickButton);
                    ibCh08H.setOnClickListener(clickButton);
                    ivCh07DividerH.setVisibility(View.VISIBLE);
                    ivCh08DividerH.setVisibility(View.VISIBLE);
                    if (o.AudioChNum > 8) {
                        ImageButton ibCh09H = (ImageButton) findViewById(R.id.ibAudioCh09_h);
                        ImageView ivCh09DividerH = (ImageView) findViewById(R.id.ivAudioCh09Divider_h);
                        ibCh09H.setVisibility(View.VISIBLE);
                        ibCh09H.setOnClickListener(clickButton);
                        ivCh09DividerH.setVisibility(View.VISIBLE);
                        // Above 9 channels, landscape shows 10, 11 and 12 at once.
                        if (o.AudioChNum > 9) {
                            ImageButton ibCh10H = (ImageButton) findViewById(R.id.ibAudioCh10_h);
                            ImageButton ibCh11H = (ImageButton) findViewById(R.id.ibAudioCh11_h);
                            ImageButton ibCh12H = (ImageButton) findViewById(R.id.ibAudioCh12_h);
                            ImageView ivCh10DividerH = (ImageView) findViewById(R.id.ivAudioCh10Divider_h);
                            ImageView ivCh11DividerH = (ImageView) findViewById(R.id.ivAudioCh11Divider_h);
                            ImageView ivCh12DividerH = (ImageView) findViewById(R.id.ivAudioCh12Divider_h);
                            ibCh10H.setVisibility(View.VISIBLE);
                            ibCh11H.setVisibility(View.VISIBLE);
                            ibCh12H.setVisibility(View.VISIBLE);
                            ibCh10H.setOnClickListener(clickButton);
                            ibCh11H.setOnClickListener(clickButton);
                            ibCh12H.setOnClickListener(clickButton);
                            ivCh10DividerH.setVisibility(View.VISIBLE);
                            ivCh11DividerH.setVisibility(View.VISIBLE);
                            ivCh12DividerH.setVisibility(View.VISIBLE);
                            if (o.AudioChNum > 12) {
                                ImageButton ibCh13H = (ImageButton) findViewById(R.id.ibAudioCh13_h);
                                ImageButton ibCh14H = (ImageButton) findViewById(R.id.ibAudioCh14_h);
                                ImageButton ibCh15H = (ImageButton) findViewById(R.id.ibAudioCh15_h);
                                ImageButton ibCh16H = (ImageButton) findViewById(R.id.ibAudioCh16_h);
                                ImageView ivCh13DividerH = (ImageView) findViewById(R.id.ivAudioCh13Divider_h);
                                ImageView ivCh14DividerH = (ImageView) findViewById(R.id.ivAudioCh14Divider_h);
                                ImageView ivCh15DividerH = (ImageView) findViewById(R.id.ivAudioCh15Divider_h);
                                ImageView ivCh16DividerH = (ImageView) findViewById(R.id.ivAudioCh16Divider_h);
                                ibCh13H.setVisibility(View.VISIBLE);
                                ibCh14H.setVisibility(View.VISIBLE);
                                ibCh15H.setVisibility(View.VISIBLE);
                                ibCh16H.setVisibility(View.VISIBLE);
                                ibCh13H.setOnClickListener(clickButton);
                                ibCh14H.setOnClickListener(clickButton);
                                ibCh15H.setOnClickListener(clickButton);
                                ibCh16H.setOnClickListener(clickButton);
                                ivCh13DividerH.setVisibility(View.VISIBLE);
                                ivCh14DividerH.setVisibility(View.VISIBLE);
                                ivCh15DividerH.setVisibility(View.VISIBLE);
                                ivCh16DividerH.setVisibility(View.VISIBLE);
                                // IsSuperDvr shows 17 to 36 at once. This is reached only with
                                // more than 12 channels.
                                if (o.IsSuperDvr) {
                                    ImageButton ibCh17H = (ImageButton) findViewById(R.id.ibAudioCh17_h);
                                    ImageButton ibCh18H = (ImageButton) findViewById(R.id.ibAudioCh18_h);
                                    ImageButton ibCh19H = (ImageButton) findViewById(R.id.ibAudioCh19_h);
                                    ImageButton ibCh20H = (ImageButton) findViewById(R.id.ibAudioCh20_h);
                                    ImageButton ibCh21H = (ImageButton) findViewById(R.id.ibAudioCh21_h);
                                    ImageButton ibCh22H = (ImageButton) findViewById(R.id.ibAudioCh22_h);
                                    ImageButton ibCh23H = (ImageButton) findViewById(R.id.ibAudioCh23_h);
                                    ImageButton ibCh24H = (ImageButton) findViewById(R.id.ibAudioCh24_h);
                                    ImageButton ibCh25H = (ImageButton) findViewById(R.id.ibAudioCh25_h);
                                    ImageButton ibCh26H = (ImageButton) findViewById(R.id.ibAudioCh26_h);
                                    ImageButton ibCh27H = (ImageButton) findViewById(R.id.ibAudioCh27_h);
                                    ImageButton ibCh28H = (ImageButton) findViewById(R.id.ibAudioCh28_h);
                                    ImageButton ibCh29H = (ImageButton) findViewById(R.id.ibAudioCh29_h);
                                    ImageButton ibCh30H = (ImageButton) findViewById(R.id.ibAudioCh30_h);
                                    ImageButton ibCh31H = (ImageButton) findViewById(R.id.ibAudioCh31_h);
                                    ImageButton ibCh32H = (ImageButton) findViewById(R.id.ibAudioCh32_h);
                                    ImageButton ibCh33H = (ImageButton) findViewById(R.id.ibAudioCh33_h);
                                    ImageButton ibCh34H = (ImageButton) findViewById(R.id.ibAudioCh34_h);
                                    ImageButton ibCh35H = (ImageButton) findViewById(R.id.ibAudioCh35_h);
                                    ImageButton ibCh36H = (ImageButton) findViewById(R.id.ibAudioCh36_h);
                                    ImageView ivCh17DividerH = (ImageView) findViewById(R.id.ivAudioCh17Divider_h);
                                    ImageView ivCh18DividerH = (ImageView) findViewById(R.id.ivAudioCh18Divider_h);
                                    ImageView ivCh19DividerH = (ImageView) findViewById(R.id.ivAudioCh19Divider_h);
                                    ImageView ivCh20DividerH = (ImageView) findViewById(R.id.ivAudioCh20Divider_h);
                                    ImageView ivCh21DividerH = (ImageView) findViewById(R.id.ivAudioCh21Divider_h);
                                    ImageView ivCh22DividerH = (ImageView) findViewById(R.id.ivAudioCh22Divider_h);
                                    ImageView ivCh23DividerH = (ImageView) findViewById(R.id.ivAudioCh23Divider_h);
                                    ImageView ivCh24DividerH = (ImageView) findViewById(R.id.ivAudioCh24Divider_h);
                                    ImageView ivCh25DividerH = (ImageView) findViewById(R.id.ivAudioCh25Divider_h);
                                    ImageView ivCh26DividerH = (ImageView) findViewById(R.id.ivAudioCh26Divider_h);
                                    ImageView ivCh27DividerH = (ImageView) findViewById(R.id.ivAudioCh27Divider_h);
                                    ImageView ivCh28DividerH = (ImageView) findViewById(R.id.ivAudioCh28Divider_h);
                                    ImageView ivCh29DividerH = (ImageView) findViewById(R.id.ivAudioCh29Divider_h);
                                    ImageView ivCh30DividerH = (ImageView) findViewById(R.id.ivAudioCh30Divider_h);
                                    ImageView ivCh31DividerH = (ImageView) findViewById(R.id.ivAudioCh31Divider_h);
                                    ImageView ivCh32DividerH = (ImageView) findViewById(R.id.ivAudioCh32Divider_h);
                                    ImageView ivCh33DividerH = (ImageView) findViewById(R.id.ivAudioCh33Divider_h);
                                    ImageView ivCh34DividerH = (ImageView) findViewById(R.id.ivAudioCh34Divider_h);
                                    ImageView ivCh35DividerH = (ImageView) findViewById(R.id.ivAudioCh35Divider_h);
                                    ImageView ivCh36DividerH = (ImageView) findViewById(R.id.ivAudioCh36Divider_h);
                                    ibCh17H.setVisibility(View.VISIBLE);
                                    ibCh18H.setVisibility(View.VISIBLE);
                                    ibCh19H.setVisibility(View.VISIBLE);
                                    ibCh20H.setVisibility(View.VISIBLE);
                                    ibCh21H.setVisibility(View.VISIBLE);
                                    ibCh22H.setVisibility(View.VISIBLE);
                                    ibCh23H.setVisibility(View.VISIBLE);
                                    ibCh24H.setVisibility(View.VISIBLE);
                                    ibCh25H.setVisibility(View.VISIBLE);
                                    ibCh26H.setVisibility(View.VISIBLE);
                                    ibCh27H.setVisibility(View.VISIBLE);
                                    ibCh28H.setVisibility(View.VISIBLE);
                                    ibCh29H.setVisibility(View.VISIBLE);
                                    ibCh30H.setVisibility(View.VISIBLE);
                                    ibCh31H.setVisibility(View.VISIBLE);
                                    ibCh32H.setVisibility(View.VISIBLE);
                                    ibCh33H.setVisibility(View.VISIBLE);
                                    ibCh34H.setVisibility(View.VISIBLE);
                                    ibCh35H.setVisibility(View.VISIBLE);
                                    ibCh36H.setVisibility(View.VISIBLE);
                                    ibCh17H.setOnClickListener(clickButton);
                                    ibCh18H.setOnClickListener(clickButton);
                                    ibCh19H.setOnClickListener(clickButton);
                                    ibCh20H.setOnClickListener(clickButton);
                                    ibCh21H.setOnClickListener(clickButton);
                                    ibCh22H.setOnClickListener(clickButton);
                                    ibCh23H.setOnClickListener(clickButton);
                                    ibCh24H.setOnClickListener(clickButton);
                                    ibCh25H.setOnClickListener(clickButton);
                                    ibCh26H.setOnClickListener(clickButton);
                                    ibCh27H.setOnClickListener(clickButton);
                                    ibCh28H.setOnClickListener(clickButton);
                                    ibCh29H.setOnClickListener(clickButton);
                                    ibCh30H.setOnClickListener(clickButton);
                                    ibCh31H.setOnClickListener(clickButton);
                                    ibCh32H.setOnClickListener(clickButton);
                                    ibCh33H.setOnClickListener(clickButton);
                                    ibCh34H.setOnClickListener(clickButton);
                                    ibCh35H.setOnClickListener(clickButton);
                                    ibCh36H.setOnClickListener(clickButton);
                                    ivCh17DividerH.setVisibility(View.VISIBLE);
                                    ivCh18DividerH.setVisibility(View.VISIBLE);
                                    ivCh19DividerH.setVisibility(View.VISIBLE);
                                    ivCh20DividerH.setVisibility(View.VISIBLE);
                                    ivCh21DividerH.setVisibility(View.VISIBLE);
                                    ivCh22DividerH.setVisibility(View.VISIBLE);
                                    ivCh23DividerH.setVisibility(View.VISIBLE);
                                    ivCh24DividerH.setVisibility(View.VISIBLE);
                                    ivCh25DividerH.setVisibility(View.VISIBLE);
                                    ivCh26DividerH.setVisibility(View.VISIBLE);
                                    ivCh27DividerH.setVisibility(View.VISIBLE);
                                    ivCh28DividerH.setVisibility(View.VISIBLE);
                                    ivCh29DividerH.setVisibility(View.VISIBLE);
                                    ivCh30DividerH.setVisibility(View.VISIBLE);
                                    ivCh31DividerH.setVisibility(View.VISIBLE);
                                    ivCh32DividerH.setVisibility(View.VISIBLE);
                                    ivCh33DividerH.setVisibility(View.VISIBLE);
                                    ivCh34DividerH.setVisibility(View.VISIBLE);
                                    ivCh35DividerH.setVisibility(View.VISIBLE);
                                    ivCh36DividerH.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }



	// Mode codes: 8017 = 4-cut, 8018 = 9-cut, 8019 = 16-cut, 8020 = 6-cut, 8021 = 12-cut, 8023 = 2-cut.
	// Unknown views give mode 0 and channel 0.
	public int getMultiCutModeCh(final View viewCut, boolean modeOrCh) {
        // if modeOrCh == true
        // return view's mode
        //        false
        // return view's ch
        int intMode = 8019;
        // The start values never survive: every case sets both, and default sets both to 0.
        int intCh = 0;

		// viewCut must not be null, because getId on null throws. Portrait and landscape views of
		// one NVR cell share a case, so orientation never changes the result.
		switch (viewCut.getId()) { 
	        // DepDvr 4-cut and 9-cut cells give the same mode and channel as the matching Nvr
	        // cells; for example, ivDepDvr9CutCh5 and ivNvr9CutCh5 both give 8018 and 5.
	        case R.id.ivDepDvr4CutCh1:
	            intMode = 8017;
	            intCh = 1;
	            break;
	        case R.id.ivDepDvr4CutCh2:
	            intMode = 8017;
	            intCh = 2;
	            break;
	        case R.id.ivDepDvr4CutCh3:
	            intMode = 8017;
	            intCh = 3;
	            break;
	        case R.id.ivDepDvr4CutCh4:
	            intMode = 8017;
	            intCh = 4;
	            break;
	        case R.id.ivDepDvr9CutCh1:
	            intMode = 8018;
	            intCh = 1;
	            break;
	        case R.id.ivDepDvr9CutCh2:
	            intMode = 8018;
	            intCh = 2;
	            break;
	        case R.id.ivDepDvr9CutCh3:
	            intMode = 8018;
	            intCh = 3;
	            break;
	        case R.id.ivDepDvr9CutCh4:
	            intMode = 8018;
	            intCh = 4;
	            break;
	        case R.id.ivDepDvr9CutCh5:
	            intMode = 8018;
	            intCh = 5;
	            break;
	        case R.id.ivDepDvr9CutCh6:
	            intMode = 8018;
	            intCh = 6;
	            break;
	        case R.id.ivDepDvr9CutCh7:
	            intMode = 8018;
	            intCh = 7;
	            break;
	        case R.id.ivDepDvr9CutCh8:
	            intMode = 8018;
	            intCh = 8;
	            break;
	        case R.id.ivDepDvr9CutCh9:
	            intMode = 8018;
	            intCh = 9;
	            break;
	        // The 2-cut cells give mode 8023 with channel 1 or 2, in both orientations.
	        case R.id.ivNvr2CutLandCh1:
	        case R.id.ivNvr2CutPortCh1:
	            intMode = 8023;
	            intCh = 1;
	            break;
	        case R.id.ivNvr2CutLandCh2:
	        case R.id.ivNvr2CutPortCh2:
	            intMode = 8023;
	            intCh = 2;
	            break;
	        case R.id.ivNvr4CutCh1:
	            intMode = 8017;
	            intCh = 1;
	            break;
	        case R.id.ivNvr4CutCh2:
	            intMode = 8017;
	            intCh = 2;
	            break;
	        case R.id.ivNvr4CutCh3:
	            intMode = 8017;
	            intCh = 3;
	            break;
	        case R.id.ivNvr4CutCh4:
	            intMode = 8017;
	            intCh = 4;
	            break;
	        // The 6-cut cells give mode 8020 with channels 1 to 6.
	        case R.id.ivNvr6CutLandCh1:
	        case R.id.ivNvr6CutPortCh1:
	            intMode = 8020;
	            intCh = 1;
	            break;
	        case R.id.ivNvr6CutLandCh2:
	        case R.id.ivNvr6CutPortCh2:
	            intMode = 8020;
	            intCh = 2;
	            break;
	        case R.id.ivNvr6CutLandCh3:
	        case R.id.ivNvr6CutPortCh3:
	            intMode = 8020;
	            intCh = 3;
	            break;
	        case R.id.ivNvr6CutLandCh4:
	        case R.id.ivNvr6CutPortCh4:
	            intMode = 8020;
	            intCh = 4;
	            break;
	        case R.id.ivNvr6CutLandCh5:
	        case R.id.ivNvr6CutPortCh5:
	            intMode = 8020;
	            intCh = 5;
	            break;
	        case R.id.ivNvr6CutLandCh6:
	        case R.id.ivNvr6CutPortCh6:
	            intMode = 8020;
	            intCh = 6;
	            break;
	        case R.id.ivNvr9CutCh1:
	            intMode = 8018;
	            intCh = 1;
	            break;
	        case R.id.ivNvr9CutCh2:
	            intMode = 8018;
	            intCh = 2;
	            break;
	        case R.id.ivNvr9CutCh3:
                intMode = 8018;
	            intCh = 3;
	            break;
	        case R.id.ivNvr9CutCh4:
                intMode = 8018;
	            intCh = 4;
	            break;
	        case R.id.ivNvr9CutCh5:
                intMode = 8018;
	            intCh = 5;
	            break;
	        case R.id.ivNvr9CutCh6:
                intMode = 8018;
	            intCh = 6;
	            break;
	        case R.id.ivNvr9CutCh7:
                intMode = 8018;
	            intCh = 7;
	            break;
	        case R.id.ivNvr9CutCh8:
                intMode = 8018;
	            intCh = 8;
	            break;
	        case R.id.ivNvr9CutCh9:
                intMode = 8018;
	            intCh = 9;
	            break;
	        // The 12-cut cells give mode 8021 with channels 1 to 12.
	        case R.id.ivNvr12CutLandCh1:
            case R.id.ivNvr12CutPortCh1:
                intMode = 8021;
	            intCh = 1;
                break;
            case R.id.ivNvr12CutLandCh2:
            case R.id.ivNvr12CutPortCh2:
                intMode = 8021;
				intCh = 2;
                break;
            case R.id.ivNvr12CutLandCh3:
            case R.id.ivNvr12CutPortCh3:
                intMode = 8021;
				intCh = 3;
                break;
            case R.id.ivNvr12CutLandCh4:
            case R.id.ivNvr12CutPortCh4:
				intMode = 8021;
	            intCh = 4;
	            break;
			case R.id.ivNvr12CutLandCh5:
            case R.id.ivNvr12CutPortCh5:
                intMode = 8021;
	            intCh = 5;
	            break;
            case R.id.ivNvr12CutLandCh6:
            case R.id.ivNvr12CutPortCh6:
                intMode = 8021;
	            intCh = 6;
	            break;
            case R.id.ivNvr12CutLandCh7:
            case R.id.ivNvr12CutPortCh7:
                intMode = 8021;
	            intCh = 7;
	            break;
            case R.id.ivNvr12CutLandCh8:
            case R.id.ivNvr12CutPortCh8:
                intMode = 8021;
	            intCh = 8;
	            break;
            case R.id.ivNvr12CutLandCh9:
            case R.id.ivNvr12CutPortCh9:
                intMode = 8021;
	            intCh = 9;
	            break;
            case R.id.ivNvr12CutLandCh10:
            case R.id.ivNvr12CutPortCh10:
                intMode = 8021;
	            intCh = 10;
	            break;
            case R.id.ivNvr12CutLandCh11:
            case R.id.ivNvr12CutPortCh11:
                intMode = 8021;
	            intCh = 11;
	            break;
            case R.id.ivNvr12CutLandCh12:
            case R.id.ivNvr12CutPortCh12:
	            intMode = 8021;
	            intCh = 12;
	            break;
	        // DepDvr and Nvr 16-cut cells share cases; for example, ivNvr16CutCh12 gives mode 8019
	        // and channel 12.
	        case R.id.ivDepDvr16CutCh1:
	        case R.id.ivNvr16CutCh1:
	            intMode = 8019;
	            intCh = 1;
	            break;
	        case R.id.ivDepDvr16CutCh2:
	        case R.id.ivNvr16CutCh2:
	            intMode = 8019;
	            intCh = 2;
	            break;
	        case R.id.ivDepDvr16CutCh3:
	        case R.id.ivNvr16CutCh3:
	            intMode = 8019;
	            intCh = 3;
	            break;
	        case R.id.ivDepDvr16CutCh4:
	        case R.id.ivNvr16CutCh4:
	            intMode = 8019;
	            intCh = 4;
	            break;
	        case R.id.ivDepDvr16CutCh5:
	        case R.id.ivNvr16CutCh5:
	            intMode = 8019;
	            intCh = 5;
	            break;
	        case R.id.ivDepDvr16CutCh6:
	        case R.id.ivNvr16CutCh6:
	            intMode = 8019;
	            intCh = 6;
	            break;
	        case R.id.ivDepDvr16CutCh7:
	        case R.id.ivNvr16CutCh7:
	            intMode = 8019;
	            intCh = 7;
	            break;
	        case R.id.ivDepDvr16CutCh8:
	        case R.id.ivNvr16CutCh8:
	            intMode = 8019;
	            intCh = 8;
	            break;
	        case R.id.ivDepDvr16CutCh9:
	        case R.id.ivNvr16CutCh9:
	            intMode = 8019;
	            intCh = 9;
	            break;
	        case R.id.ivDepDvr16CutCh10:
	        case R.id.ivNvr16CutCh10:
	            intMode = 8019;
	            intCh = 10;
	            break;
	        case R.id.ivDepDvr16CutCh11:
	        case R.id.ivNvr16CutCh11:
	            intMode = 8019;
	            intCh = 11;
	            break;
	        case R.id.ivDepDvr16CutCh12:
	        case R.id.ivNvr16CutCh12:
	            intMode = 8019;
	            intCh = 12;
	            break;
	        case R.id.ivDepDvr16CutCh13:
	        case R.id.ivNvr16CutCh13:
	            intMode = 8019;
	            intCh = 13;
	            break;
	        case R.id.ivDepDvr16CutCh14:
	        case R.id.ivNvr16CutCh14:
	            intMode = 8019;
	            intCh = 14;
	            break;
	        case R.id.ivDepDvr16CutCh15:
	        case R.id.ivNvr16CutCh15:
	            intMode = 8019;
	            intCh = 15;
	            break;
	        case R.id.ivDepDvr16CutCh16:
	        case R.id.ivNvr16CutCh16:
	            intMode = 8019;
	            intCh = 16;
	            break;
			default:
				intMode = 0;
				intCh = 0;
				break;
	    }
        // One value is returned per call. A caller that needs both mode and channel calls twice
        // with the same view.
        if (modeOrCh) {
            return intMode;
        } else {
            return intCh;
        }
	}

	// Returns the id of the mask view (IsMask) or the check view belonging to a cut view, 0 if none.
	public int getLiveRecordMask(View v, boolean IsMask) {
        // Returns 0 for null and for any view without a case, such as the DepDvr cut cells, which
        // have no mask or check view here.
        int whichViewMask = 0;
        if (v == null)
            return 0;
		// Each Nvr cut cell maps to its own Mask view when IsMask is true and to its Check view
		// otherwise. For example, ivNvr4CutCh3 with IsMask false gives ivNvr4CutCh3Check. The Land
		// and Port cells of the 2-, 6- and 12-cut layouts map to separate views.
		switch (v.getId()) {
	        case R.id.ivNvr12CutLandCh1:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh1Mask : R.id.ivNvr12CutLandCh1Check;
                break;
            case R.id.ivNvr12CutLandCh2:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh2Mask : R.id.ivNvr12CutLandCh2Check;
                break;
            case R.id.ivNvr12CutLandCh3:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh3Mask : R.id.ivNvr12CutLandCh3Check;
                break;
            case R.id.ivNvr12CutLandCh4:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh4Mask : R.id.ivNvr12CutLandCh4Check;
                break;
            case R.id.ivNvr12CutLandCh5:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh5Mask : R.id.ivNvr12CutLandCh5Check;
                break;
            case R.id.ivNvr12CutLandCh6:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh6Mask : R.id.ivNvr12CutLandCh6Check;
                break;
            case R.id.ivNvr12CutLandCh7:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh7Mask : R.id.ivNvr12CutLandCh7Check;
                break;
            case R.id.ivNvr12CutLandCh8:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh8Mask : R.id.ivNvr12CutLandCh8Check;
                break;
            case R.id.ivNvr12CutLandCh9:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh9Mask : R.id.ivNvr12CutLandCh9Check;
                break;
            case R.id.ivNvr12CutLandCh10:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh10Mask : R.id.ivNvr12CutLandCh10Check;
                break;
            case R.id.ivNvr12CutLandCh11:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh11Mask : R.id.ivNvr12CutLandCh11Check;
                break;
            case R.id.ivNvr12CutLandCh12:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh12Mask : R.id.ivNvr12CutLandCh12Check;
                break;
            case R.id.ivNvr12CutPortCh1:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh1Mask : R.id.ivNvr12CutPortCh1Check;
                break;
            case R.id.ivNvr12CutPortCh2:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh2Mask : R.id.ivNvr12CutPortCh2Check;
                break;
            case R.id.ivNvr12CutPortCh3:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh3Mask : R.id.ivNvr12CutPortCh3Check;
                break;
            case R.id.ivNvr12CutPortCh4:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh4Mask : R.id.ivNvr12CutPortCh4Check;
                break;
            case R.id.ivNvr12CutPortCh5:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh5Mask : R.id.ivNvr12CutPortCh5Check;
                break;
            case R.id.ivNvr12CutPortCh6:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh6Mask : R.id.ivNvr12CutPortCh6Check;
                break;
            case R.id.ivNvr12CutPortCh7:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh7Mask : R.id.ivNvr12CutPortCh7Check;
                break;
            case R.id.ivNvr12CutPortCh8:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh8Mask : R.id.ivNvr12CutPortCh8Check;
                break;
            case R.id.ivNvr12CutPortCh9:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh9Mask : R.id.ivNvr12CutPortCh9Check;
                break;
            case R.id.ivNvr12CutPortCh10:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh10Mask : R.id.ivNvr12CutPortCh10Check;
                break;
            case R.id.ivNvr12CutPortCh11:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh11Mask : R.id.ivNvr12CutPortCh11Check;
                break;
            case R.id.ivNvr12CutPortCh12:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh12Mask : R.id.ivNvr12CutPortCh12Check;
                break;
	        case R.id.ivNvr16CutCh1:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh1Mask : R.id.ivNvr16CutCh1Check;
	            break;
	        case R.id.ivNvr16CutCh2:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh2Mask : R.id.ivNvr16CutCh2Check;
	            break;
	        case R.id.ivNvr16CutCh3:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh3Mask : R.id.ivNvr16CutCh3Check;
	            break;
	        case R.id.ivNvr16CutCh4:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh4Mask : R.id.ivNvr16CutCh4Check;
	            break;
	        case R.id.ivNvr16CutCh5:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh5Mask : R.id.ivNvr16CutCh5Check;
	            break;
	        case R.id.ivNvr16CutCh6:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh6Mask : R.id.ivNvr16CutCh6Check;
	            break;
	        case R.id.ivNvr16CutCh7:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh7Mask : R.id.ivNvr16CutCh7Check;
	            break;
	        case R.id.ivNvr16CutCh8:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh8Mask : R.id.ivNvr16CutCh8Check;
	            break;
	        case R.id.ivNvr16CutCh9:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh9Mask : R.id.ivNvr16CutCh9Check;
	            break;
	        case R.id.ivNvr16CutCh10:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh10Mask : R.id.ivNvr16CutCh10Check;
	            break;
	        case R.id.ivNvr16CutCh11:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh11Mask : R.id.ivNvr16CutCh11Check;
	            break;
	        case R.id.ivNvr16CutCh12:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh12Mask : R.id.ivNvr16CutCh12Check;
	            break;
	        case R.id.ivNvr16CutCh13:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh13Mask : R.id.ivNvr16CutCh13Check;
	            break;
	        case R.id.ivNvr16CutCh14:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh14Mask : R.id.ivNvr16CutCh14Check;
	            break;
	        case R.id.ivNvr16CutCh15:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh15Mask : R.id.ivNvr16CutCh15Check;
	            break;
	        case R.id.ivNvr16CutCh16:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh16Mask : R.id.ivNvr16CutCh16Check;
	            break;
	        case R.id.ivNvr2CutLandCh1:
                whichViewMask = IsMask ? R.id.ivNvr2CutLandCh1Mask : R.id.ivNvr2CutLandCh1Check;
				break;
	        case R.id.ivNvr2CutLandCh2:
                whichViewMask = IsMask ? R.id.ivNvr2CutLandCh2Mask : R.id.ivNvr2CutLandCh2Check;
				break;
            case R.id.ivNvr2CutPortCh1:
                whichViewMask = IsMask ? R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutPortCh1Check;
				break;
            case R.id.ivNvr2CutPortCh2:
                whichViewMask = IsMask ? R.id.ivNvr2CutPortCh2Mask : R.id.ivNvr2CutPortCh2Check;
				break;
	        case R.id.ivNvr4CutCh1:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh1Mask : R.id.ivNvr4CutCh1Check;
	            break;
	        case R.id.ivNvr4CutCh2:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh2Mask : R.id.ivNvr4CutCh2Check;
	            break;
	        case R.id.ivNvr4CutCh3:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh3Mask : R.id.ivNvr4CutCh3Check;
	            break;
	        case R.id.ivNvr4CutCh4:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh4Mask : R.id.ivNvr4CutCh4Check;
	            break;
	        case R.id.ivNvr6CutLandCh1:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh1Mask : R.id.ivNvr6CutLandCh1Check;
				break;
	        case R.id.ivNvr6CutLandCh2:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh2Mask : R.id.ivNvr6CutLandCh2Check;
				break;
	        case R.id.ivNvr6CutLandCh3:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh3Mask : R.id.ivNvr6CutLandCh3Check;
				break;
	        case R.id.ivNvr6CutLandCh4:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh4Mask : R.id.ivNvr6CutLandCh4Check;
				break;
	        case R.id.ivNvr6CutLandCh5:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh5Mask : R.id.ivNvr6CutLandCh5Check;
				break;
	        case R.id.ivNvr6CutLandCh6:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh6Mask : R.id.ivNvr6CutLandCh6Check;
				break;
            case R.id.ivNvr6CutPortCh1:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutPortCh1Check;
				break;
            case R.id.ivNvr6CutPortCh2:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutPortCh2Check;
				break;
            case R.id.ivNvr6CutPortCh3:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutPortCh3Check;
				break;
            case R.id.ivNvr6CutPortCh4:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutPortCh4Check;
				break;
            case R.id.ivNvr6CutPortCh5:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutPortCh5Check;
				break;
            case R.id.ivNvr6CutPortCh6:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutPortCh6Check;
				break;
	        case R.id.ivNvr9CutCh1:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh1Mask : R.id.ivNvr9CutCh1Check;
	            break;
	        case R.id.ivNvr9CutCh2:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh2Mask : R.id.ivNvr9CutCh2Check;
	            break;
	        case R.id.ivNvr9CutCh3:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh3Mask : R.id.ivNvr9CutCh3Check;
	            break;
	        case R.id.ivNvr9CutCh4:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh4Mask : R.id.ivNvr9CutCh4Check;
	            break;
	        case R.id.ivNvr9CutCh5:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh5Mask : R.id.ivNvr9CutCh5Check;
	            break;
	        case R.id.ivNvr9CutCh6:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh6Mask : R.id.ivNvr9CutCh6Check;
	            break;
	        case R.id.ivNvr9CutCh7:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh7Mask : R.id.ivNvr9CutCh7Check;
	            break;
	        case R.id.ivNvr9CutCh8:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh8Mask : R.id.ivNvr9CutCh8Check;
	            break;
	        case R.id.ivNvr9CutCh9:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh9Mask : R.id.ivNvr9CutCh9Check;
	            break;
	    }

        return whichViewMask;
    }

		
		/**
		 * Shows ivHotPointFocus at the LiveViewMobileUI's HotPointX and HotPointY and hides it
		 * 2000 ms later. The view's top-left margin moves up and left by sc(12): at scale 3.0, a
		 * hot point of (300, 450) puts the corner at (264, 414). Each call posts its own hide
		 * runnable and none are removed. After two calls 1 s apart, the view therefore hides 1 s
		 * after the second call.
		 */
		public void showHotPointAnimation()
		{
				// ivHotPointFocus must be in the loaded layout, because the next line dereferences
				// it.
				ImageView ivHotPoint = (ImageView) findViewById(R.id.ivHotPointFocus);
				ivHotPoint.setVisibility( View.VISIBLE );
				
				int	iX	= parent.HotPointX - sc(12);
				int	iY	= parent.HotPointY - sc(12);
				// The last two margins are 0; only the left and top offsets place the marker.
				parent.setViewMargins( ivHotPoint, iX, iY, 0, 0 );
				
				// A new Handler is made per call, bound to the calling thread's looper. This
				// method must therefore run on a thread with a looper, such as the UI thread.
				Handler			myHandler = new Handler();
				final ImageView	ivView = ivHotPoint;
				myHandler.postDelayed
				(
						new Runnable()
						{
								@Override
								public void run()
								{
										ivView.setVisibility( View.INVISIBLE );
								}
						},
						2000	// 指定的時間
				);
		}

		/**
		 * vId must name an ImageView in the loaded layout. Visibility is passed straight to
		 * setVisibility, for example View.VISIBLE or View.GONE.
		 */
		public void showPtzJoystick( int vId, int Visibility )
		{
				ImageView ivPtzJoystick = (ImageView) findViewById( vId );
				ivPtzJoystick.setVisibility( Visibility );
		}

		/**
		 * Shows the given arrow view and hides it 3000 ms later, using the same per-call runnable
		 * scheme as showHotPointAnimation.
		 */
		public void showPtzMoveAnimation( int vId )
		{
				ImageView ivPtzMoveArrow = (ImageView) findViewById( vId );
				ivPtzMoveArrow.setVisibility( View.VISIBLE );
				
				Handler			myHandler = new Handler();
				final ImageView	ivView = ivPtzMoveArrow;
				myHandler.postDelayed
				(
						new Runnable()
						{
								@Override
								public void run()
								{
										ivView.setVisibility( View.INVISIBLE );
								}
						},
						3000	// 指定的時間
				);
		}
		
		/**
		 * Restarts the toolbar animation: frame 1 now, frames 2, 3 and 1 at 500, 1000 and 1500 ms,
		 * and hidden at 2000 ms. Pending messages of each code are removed first. A second call
		 * within 2 s therefore replaces the later frames of the first run instead of adding to
		 * them.
		 */
		public void showPtzCmdAnim()
		{
				// Looked up before any message is sent, since myHandler reads this field.
				ivBBarCmdAnimation = (ImageView) findViewById(R.id.ivBBarCmdAnimation);
				
				Message msg = myHandler.obtainMessage(1);
				// Code 1 goes out with no delay, so the view appears on the next pass of the
				// looper.
				myHandler.removeMessages(1);
				myHandler.sendEmptyMessage(1);
				
				msg = myHandler.obtainMessage(2);
				myHandler.removeMessages(2);
				myHandler.sendMessageDelayed(msg, 500);
				
				msg = myHandler.obtainMessage(3);
				myHandler.removeMessages(3);
				myHandler.sendMessageDelayed(msg, 1000);
				
				msg = myHandler.obtainMessage(4);
				myHandler.removeMessages(4);
				myHandler.sendMessageDelayed(msg, 1500);
				
				// The hide is posted last, at 2000 ms, after the final frame at 1500 ms.
				msg = myHandler.obtainMessage(0);
				myHandler.removeMessages(0);
				myHandler.sendMessageDelayed(msg, 2000);
		}

		/**
		 * Places ivQuickPtzTouchDown with its corner sc(12) up and left of (x, y) and plays the
		 * wave_touch_down animation. Nothing here hides the view afterwards.
		 */
		public void showQuickPtzTouchDownAnim( int x, int y ) 
		{
				ImageView ivQuickPtzTouchDown = (ImageView) findViewById( R.id.ivQuickPtzTouchDown );
				ivQuickPtzTouchDown.setVisibility( View.VISIBLE );

				x -= sc(12);
				y -= sc(12);
				parent.setViewMargins( ivQuickPtzTouchDown, x, y, 0, 0 );
				
				ivQuickPtzTouchDown.startAnimation( AnimationUtils.loadAnimation(parent, R.anim.wave_touch_down) );
		}
		
		/**
		 * Positions the zoom-max animation around the hot point, plays six frames one second
		 * apart, and hides it at 6000 ms. The corner sits sc(30) up and left of HotPointX/Y, and
		 * with FisheyeValid the top of ivMyLiveView is also taken off y. At scale 2.0, with
		 * HotPointY 500 and a top of 120, y becomes 500 - 60 - 120 = 320.
		 */
		public void showPtzZoomMaxAnim( boolean FisheyeValid )
		{
				// Stored in the field before any message is posted, because zoomMaxHandler reads
				// it.
				ivZoomMaxAnimation = (ImageView) findViewById( R.id.ivZoomMaxAnimation );
				
				int	iX	= parent.HotPointX - sc(30);
				int	iY	= parent.HotPointY - sc(30);
				if ( FisheyeValid == true )
						iY -= ((ImageView) findViewById( R.id.ivMyLiveView )).getTop();
				parent.setViewMargins( ivZoomMaxAnimation, iX, iY, 0, 0 );
				
				// Pending messages of each code are removed before posting, so a repeat call
				// restarts the sequence instead of interleaving two runs.
				Message msg = zoomMaxHandler.obtainMessage(1);
				zoomMaxHandler.removeMessages(1);
				zoomMaxHandler.sendEmptyMessage(1);
				
				msg = zoomMaxHandler.obtainMessage(2);
				zoomMaxHandler.removeMessages(2);
				zoomMaxHandler.sendMessageDelayed(msg, 1000);
				
				msg = zoomMaxHandler.obtainMessage(3);
				zoomMaxHandler.removeMessages(3);
				zoomMaxHandler.sendMessageDelayed(msg, 2000);
				
				msg = zoomMaxHandler.obtainMessage(4);
				zoomMaxHandler.removeMessages(4);
				zoomMaxHandler.sendMessageDelayed(msg, 3000);
				
				msg = zoomMaxHandler.obtainMessage(5);
				zoomMaxHandler.removeMessages(5);
				zoomMaxHandler.sendMessageDelayed(msg, 4000);
				
				msg = zoomMaxHandler.obtainMessage(6);
				zoomMaxHandler.removeMessages(6);
				zoomMaxHandler.sendMessageDelayed(msg, 5000);
				
				// The hide at 6000 ms follows the last frame at 5000 ms.
				msg = zoomMaxHandler.obtainMessage(0);
				zoomMaxHandler.removeMessages(0);
				zoomMaxHandler.sendMessageDelayed(msg, 6000);
		}

		/**
		 * b true shows ivZoomInMore and b false shows ivZoomOutMore. Either view is hidden 2000 ms
		 * later by its own runnable.
		 */
		public void showZoomInMore( boolean b )
		{
				int viewId = b == true ? R.id.ivZoomInMore : R.id.ivZoomOutMore;
				final ImageView	ivZoomMore = (ImageView) findViewById( viewId );
				ivZoomMore.setVisibility( View.VISIBLE );
				Handler myHandler = new Handler();
				myHandler.postDelayed
				(
						new Runnable()
						{
								@Override
								public void run()
								{
										ivZoomMore.setVisibility( View.INVISIBLE );
								}
						},
						2000	// 指定的時間
				);
		}
		//***************************************************************************
		
		public LinearLayout GetPtzControlBtnView_h( int []buf )
		{
				// Builds one vertical column holding every entry of buf, with dividers between
				// them and no paging. The buttons get ids raised by 2000000 and the _w images
				// (GenNewPtzButton with false). buf must not be null; an empty buf gives an empty
				// column.
				int		length	= buf.length;
				LinearLayout	viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.VERTICAL );
				// LAND_LIST_LP fixes the column at 60 scaled units wide.
				viewList.setLayoutParams( LAND_LIST_LP );

				// ptz button view
				for ( int i = 0; i < length; i ++ )
				{
						// Dividers go only between buttons, so n buttons get n - 1 dividers.
						if ( i != 0 )
								viewList.addView( GenPtzDivider_h(), DIVIDER_LP_H );
						viewList.addView( GenNewPtzButton(buf[i], false), BTN_LP );
				}
				
				return viewList;
		}

		/**
		 * Splits buf into rows of six for paging, with at most four rows, so entries past index 23
		 * are never shown. Unused slots get invisible placeholders, so every row keeps six equal
		 * boxes. Example with 8 ids: row 1 holds boxes 0–5 with dividers and a right arrow. Row 2
		 * starts with a left arrow and holds boxes 6 and 7 plus four placeholders, and two rows
		 * are returned. An empty buf returns one row of six placeholders.
		 */
		public List<View>	GetPtzControlBtnListView( int []buf )
		{
				LinearLayout	viewList = null;
				int		length	= buf.length;
				// Page size. The row loops, arrow checks and early returns are all written as
				// multiples of it.
				int		iPage	= 6;
				List<View>		ptzControlView = new ArrayList<View>();

				// page 1
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = 0; i < iPage; i ++ )
				{
						if ( i < length )
						{
								if ( i != 0 )
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								// Boxes use raw ids and the landscape images, through
								// GenNewPtzButtonBox.
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								// A right arrow closes the row only when a later row will exist,
								// that is, when buf holds more than six ids.
								if ( i == iPage-1 && length > iPage )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				// Six or fewer ids stop after one row; exactly six still gives one row and no
				// arrow.
				if ( length <= iPage )
						return ptzControlView;
				
				// page 2
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = iPage; i < iPage*2; i ++ )
				{
						if ( i < length )
						{
								// Each later row opens with a left arrow in place of a divider
								// before its first box.
								if ( i == iPage )
										viewList.addView( GenPtzArrow(false), ARROW_LP );
								else
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								// As in row 1, the right arrow appears only when buf extends past
								// this row, here more than 12 ids.
								if ( i == iPage*2-1 && length > iPage*2 )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				if ( length <= iPage*2 )
						return ptzControlView;

				// page 3
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = iPage*2; i < iPage*3; i ++ )
				{
						if ( i < length )
						{
								if ( i == iPage*2 )
										viewList.addView( GenPtzArrow(false), ARROW_LP );
								else
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								if ( i == iPage*3-1 && length > iPage*3 )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				if ( length <= iPage*3 )
						return ptzControlView;

				// page 4
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = iPage*3; i < iPage*4; i ++ )
				{
						if ( i < length )
						{
								if ( i == iPage*3 )
										viewList.addView( GenPtzArrow(false), ARROW_LP );
								else
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								if ( i == iPage*4-1 && length > iPage*4 )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				// Row 4 is the last one built, so at most four rows are returned whatever the
				// length of buf.
				return ptzControlView;
		}

		/**
		 * Vertical divider image for page rows, sized by DIVIDER_LP.
		 */
		private ImageView GenPtzDivider()
		{
				ImageView ivDivider = new ImageView( parent );
				ivDivider.setBackgroundResource( R.drawable.live_menu_divider );
				return ivDivider;
		}

		/**
		 * Horizontal divider for the landscape column, sized by DIVIDER_LP_H.
		 */
		private ImageView GenPtzDivider_h()
		{
				ImageView ivDivider = new ImageView( parent );
				ivDivider.setBackgroundResource( R.drawable.live_divider_h );
				return ivDivider;
		}
		
		/**
		 * true gives the right arrow image and false the left one.
		 */
		private ImageView GenPtzArrow( boolean right )
		{
				ImageView ivArrow = new ImageView( parent );
				ivArrow.setBackgroundResource( right == true ? R.drawable.live_arrow_right : R.drawable.live_arrow_left );
				return ivArrow;
		}
		
		/**
		 * Placeholder that keeps a slot's width: INVISIBLE, unlike GONE, still takes part in
		 * layout. It carries the shared listener but no id.
		 */
		private ImageButton GenEmptyPtzButton()
		{
				ImageButton btnPtzControl = new ImageButton( parent );
				btnPtzControl.setOnClickListener( clickButton );
				btnPtzControl.setBackgroundColor( parent.getResources().getColor(android.R.color.transparent) );
				btnPtzControl.setVisibility( View.INVISIBLE );
				return btnPtzControl;
		}
		
		/**
		 * Hidden arrow stacked with each page-row box. Its id is the button id plus 100000 (2031
		 * gives 102031), so it can be found from the button id. It starts GONE.
		 */
		private ImageView GenArrowUp(int keyCode)
		{
				ImageView ivArrowUp = new ImageView( parent );
				ivArrowUp.setId( keyCode+100000 );
				ivArrowUp.setVisibility( View.GONE );
				ivArrowUp.setImageResource( R.drawable.live_direction_down_b );
				return ivArrowUp;
		}
		
		// buttonId for get image res and set id
		// isLandScape for set button id
		private ImageButton GenNewPtzButton( int buttonId, boolean isLandScape )
		{
				ImageButton btnPtzControl = new ImageButton( parent );
				btnPtzControl.setOnClickListener( clickButton );
				// The transparent background leaves only the icon image visible.
				btnPtzControl.setBackgroundColor( parent.getResources().getColor(android.R.color.transparent) );

				// isLandScape true keeps the raw id; false raises it by 2000000, so 2031 becomes
				// 2002031. clickButton uses this to tell the two button sets apart before mapping
				// both to the raw id.
				if ( isLandScape == true )
						btnPtzControl.setId( buttonId );
				else
						btnPtzControl.setId( 2000000+buttonId );

				// Small top padding of 3 units, scaled.
				btnPtzControl.setPadding( 0, sc(3), 0, 0 );

				// 0 means no image was found; the check after the switch handles that case.
				int	resId = 0;
				// Each known id picks the plain image when isLandScape is true and the _w image
				// otherwise. A few cases instead pick a state image that ignores orientation.
				switch ( buttonId )
				{
						// 1999 and 2014 share the ptz_face images.
						case 1999:
						case 2014:
								resId = isLandScape == true ? R.drawable.ptz_face : R.drawable.ptz_face_w;
								break;
						
						case 2004:
								resId = isLandScape == true ? R.drawable.ptz_ircontrol : R.drawable.ptz_ircontrol_w;
								// When the first IR flag of the LiveViewMobileUI's o is set, the
								// red IR image replaces either variant. A null or empty array is
								// caught, and the variant image is kept.
								try
								{
										if ( parent.o.myPtzIRControlOn[0] == true )
												resId = R.drawable.ptz_ircontrol_r;
								}
								catch ( Exception e ){}
								break;

						case 2005:
								resId = isLandScape == true ? R.drawable.ptz_led : R.drawable.ptz_led_w;
								break;

						case 2006:
								resId = isLandScape == true ? R.drawable.ptz_autotracking : R.drawable.ptz_autotracking_w;
								break;

						case 2007:
								resId = isLandScape == true ? R.drawable.ptz_smart_zoom10 : R.drawable.ptz_smart_zoom10_w;
								break;

						case 2008:
								resId = isLandScape == true ? R.drawable.ptz_smart_zoom : R.drawable.ptz_smart_zoom_w;
								break;

						case 2009:
						case 2020:
								resId = isLandScape == true ? R.drawable.ptz_dptz : R.drawable.ptz_dptz_w;
								break;

						case 2010:
								resId = isLandScape == true ? R.drawable.ptz_zoom_out : R.drawable.ptz_zoom_out_w;
								break;

						case 2011:
								resId = isLandScape == true ? R.drawable.ptz_zoom_in : R.drawable.ptz_zoom_in_w;
								break;

						case 2012:
								resId = isLandScape == true ? R.drawable.ptz_preset : R.drawable.ptz_preset_w;
								break;
								
						case 2013:
								resId = isLandScape == true ? R.drawable.ptz_autopan : R.drawable.ptz_autopan_w;
								break;
								
						case 2015:
								resId = isLandScape == true ? R.drawable.ptz_shutter_minus : R.drawable.ptz_shutter_minus_w;
								break;
								
						case 2016:
								resId = isLandScape == true ? R.drawable.ptz_shutter_plus : R.drawable.ptz_shutter_plus_w;
								break;
								
						case 2017:
								resId = isLandScape == true ? R.drawable.ptz_focus_near : R.drawable.ptz_focus_near_w;
								break;
								
						case 2018:
								resId = isLandScape == true ? R.drawable.ptz_focus_far : R.drawable.ptz_focus_far_w;
								break;
								
						case 2019:
								resId = isLandScape == true ? R.drawable.ptz_alarmout : R.drawable.ptz_alarmout_w;
								break;
								
						case 2022:
								resId = isLandScape == true ? R.drawable.ptz_manual_record : R.drawable.ptz_manual_record_w;
								break;
								
						case 2023:
								resId = isLandScape == true ? R.drawable.ptz_shutter_level : R.drawable.ptz_shutter_level_w;
								break;
								
						case 2024:
								resId = isLandScape == true ? R.drawable.ptz_home_auto : R.drawable.ptz_home_auto_w;
								break;
								
						case 2025:
								resId = isLandScape == true ? R.drawable.ptz_focus_assist : R.drawable.ptz_focus_assist_w;
								break;
								
						case 2026:	// Swipe
								// With PtzOn set, the red swipe image is used in both
								// orientations.
								resId = parent.PtzOn == true ? R.drawable.ptz_swipe_r : (isLandScape == true ? R.drawable.ptz_swipe : R.drawable.ptz_swipe_w);
								break;
								
						case 2027:
								resId = isLandScape == true ? R.drawable.ptz_quick_ptz : R.drawable.ptz_quick_ptz_w;
								break;
								
						case 2028:
								resId = isLandScape == true ? R.drawable.ptz_source : R.drawable.ptz_source_w;
								break;
								
						case 2029:
								resId = isLandScape == true ? R.drawable.ptz_focus_zone : R.drawable.ptz_focus_zone_w;
								break;

						case 2030:
								resId = isLandScape == true ? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_w;
								break;

						case 2031:
								// EZumShowOn is read at EZumChNo, which is the channel of the last
								// GenEZumControlItems call, or 1 before any call. The bounds check
								// keeps a larger channel on the normal images.
								if ( (EZumChNo < parent.EZumShowOn.length) && (parent.EZumShowOn[EZumChNo] == true) )
										resId = R.drawable.ptz_ezum_show_b;
								else
										resId = isLandScape == true ? R.drawable.ptz_ezum_show : R.drawable.ptz_ezum_show_w;
								break;
								
						case 2032:
								// 2032 always gets the _d image; its enabled state is set after
								// the switch.
								resId = R.drawable.ptz_ezum_recover_d;
								break;
								
						case 2033:
								resId = isLandScape == true ? R.drawable.ptz_ezum_day_night : R.drawable.ptz_ezum_day_night_w;
								break;
								
						case 2034:
								resId = isLandScape == true ? R.drawable.ptz_ezum_light_control : R.drawable.ptz_ezum_light_control_w;
								break;
								
						case 2035:
								resId = isLandScape == true ? R.drawable.ptz_ezum_noise : R.drawable.ptz_ezum_noise_w;
								break;
								
						case 2036:
								resId = isLandScape == true ? R.drawable.ptz_ezum_optical : R.drawable.ptz_ezum_optical_w;
								break;
								
						case 2037:
								resId = isLandScape == true ? R.drawable.ptz_ezum_color : R.drawable.ptz_ezum_color_w;
								break;
								
						case 2038:
								resId = isLandScape == true ? R.drawable.ptz_ezum_image_enhance : R.drawable.ptz_ezum_image_enhance_w;
								break;
								
						// 3001 is the last id with an image. Other ids reach default and leave
						// resId at 0.
						case 3001:	// Alarm Out Ctrl
								resId = isLandScape == true ? R.drawable.ptz_alarm_out_ctrl : R.drawable.ptz_alarm_out_ctrl_w;
								break;
		
						default:
								break;
				}

				// With no image, the button built above, along with its id and padding, is
				// dropped, and an invisible placeholder with no id takes its place. For example,
				// 2021 has no case and gives a blank slot.
				if ( resId == 0 )
						btnPtzControl = GenEmptyPtzButton();
				else
				{
						// 2032 is enabled only when EZumRecover holds true at EZumChNo. An index
						// past the end of the array leaves it disabled.
						btnPtzControl.setImageResource( resId );
						// set button disabled if eZum RecoverOn is false
						if ( buttonId == 2032 )
								btnPtzControl.setEnabled( (EZumChNo < parent.EZumRecover.length) && (parent.EZumRecover[EZumChNo] == true) );
				}

				return btnPtzControl;
		}

		// buttonId for get image res and set id
		private RelativeLayout GenNewPtzButtonBox( int buttonId )
		{
				// The RelativeLayout stacks the button and its hidden arrow in one box. The arrow
				// is added second, so it is drawn over the button.
				RelativeLayout btnBox = new RelativeLayout( parent );
				// The box version always asks for raw ids and landscape images.
				btnBox.addView( GenNewPtzButton(buttonId, true), BTN_LP );
				btnBox.addView( GenArrowUp(buttonId), ARROW_UP );

				return btnBox;
		}
		
		/**
		 * Adds 0.5 before the int cast, rounding positive results half up. For example, 1 at scale
		 * 1.5 is 1.5 + 0.5 = 2.0, giving 2; 22 at scale 1.33 is 29.26 + 0.5 = 29.76, giving 29. If
		 * reading PelmetraLib.scale throws, the value is returned unscaled.
		 */
		private int sc( int value ) 
		{
				float scale;
				try
				{
						scale = PelmetraLib.scale;
				}
				catch ( Exception e )
				{
						return value;
				}
				
		    return (int) (value * scale + 0.5f);
		}
		
		/**
		 * Adds one slider row to the panel that genEZumPanel picks. The bar runs from 0 to max -
		 * min and is shifted by min: with min -10, max 10 and value 3, the bar's max is 20 and its
		 * progress 13, and a drag to 5 means -5. A save goes out only at the end of a drag that
		 * changed the value. type is the item prefix, and together with cmd it forms the slice
		 * whose line saveEZumValue rewrites.
		 */
		private void genEZumBarStyle( String type, String title, String cmd, int value, int min, int max )
		{
				LinearLayout layout = genEZumPanel();

				LinearLayout l3 = genBoxAndTitle(title);

				// Seeds the committed value, so the first drag has a start value to compare
				// against.
				myEZumBarProgress.put( cmd, value );

				// The value label shows the item's value, not the bar's shifted progress.
				final TextView tvValue = new TextView(parent);
				tvValue.setText(""+value);
				tvValue.setTextColor(parent.getResources().getColor(R.color.lgray));
				tvValue.setTextSize(14);
				tvValue.setSingleLine(true);
				tvValue.setPadding(0, sc(2), 0, 0);

				// Final copies for the listener below.
				final String fCmd = cmd;
				final int fMin = min;
				final String fType = type;

				SeekBar seekbar = new SeekBar(parent);
				seekbar.setMax(max-min);
				// Set before the listener is attached, so building the bar does not fire
				// onProgressChanged.
				seekbar.setProgress(value-min);
				seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
								@Override
								public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
								{
										// Runs on every change, whether from the user or not,
										// turning bar progress back into the item's value; the
										// label follows live.
										EZumBarProgress = fMin+progress;
										
										LOG( "UI_Lib onProgressChanged("+fCmd+") Progress="+EZumBarProgress );
										tvValue.setText(""+EZumBarProgress);
								}

								@Override
								public void onStartTrackingTouch( SeekBar seekBar )
								{
										// Drag start loads the committed value into both fields,
										// so a drag that ends where it began sends nothing.
										EZumBarProgress = myEZumBarProgress.get( fCmd );
										LOG( "UI_Lib onStartTrackingTouch("+fCmd+") Progress="+EZumBarProgress );
										EZumBarProgressTmp = myEZumBarProgress.get( fCmd );
								}

								@Override
								public void onStopTrackingTouch( SeekBar seekBar )
								{
										LOG( "UI_Lib onStopTrackingTouch("+fCmd+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress );
										// send only when the value changed during this drag
										if ( EZumBarProgressTmp != EZumBarProgress )
										{
												// Example: channel 2, code abc and value 7 give
												// command=set&channel=2&code=abc&value=7. EZumChNo
												// is read at release, not when the bar was built.
												String cmdUrl = "command=set&channel=" + EZumChNo + "&code=" + fCmd + "&value=" + EZumBarProgress;
												String tmp = fType+fCmd+".Bar.";
												// The restore value is the one the bar was built
												// with, not the committed value at the start of the
												// drag.
												saveEZumValue( cmdUrl, tmp, ""+EZumBarProgress, ""+value );
												// Recorded only after saveEZumValue returns, so the
												// next drag starts from this value.
												myEZumBarProgress.put( fCmd, EZumBarProgress );
										}
								}
						});

				// add view
				l3.addView( seekbar, E_BAR_LP );
				l3.addView( tvValue, E_BAR_VAL_LP );
				// The row goes to whichever panel genEZumPanel returned when this method ran.
				layout.addView( l3, BTN_LP );
		}


	/**
	 * Generate the EZumEdit style item
	 * 
	 * @param sub
	 *            is the prefix of the current item in the cgi content
	 * @param chg
	 *            is the name of the current item on the UI
	 * @param id
	 *            is id of the current item
	 * @param now
	 *            is current value of the item
	 * @param min
	 *            is the minimum of the item value
	 * @param max
	 *            is the maximum of the item value
	 */
	private void genEZumEditStyle(final String sub, final String chg, final String id, final int now, final int min,
			final int max)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** TextView of Edit **/
		final TextView txt = new TextView(parent);
		// The value box is a TextView, and tapping it opens the edit dialog. After edits, its
		// text, not now, holds the current value.
		txt.setBackgroundResource(R.drawable.ezum_edit);
		txt.setTextSize(16);
		txt.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt.setText("" + now);
		txt.setPadding(sc(10), sc(6), 0, 0);
		/** setOnClickListener **/
		txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// now is passed along, but clickEZumEdit reads the current value from txt.
				clickEZumEdit(sub, txt, chg, id, now, min, max);
			}
		});
		/** addView **/
		box.addView(txt, E_LIST_LP);
		ll.addView(box, BTN_LP);
	}

	/** clickEZumEdit **/
	private void clickEZumEdit(final String sub, final TextView txt, final String chg, final String id, final int now,
			final int min, final int max)
	{
		/** current value **/
		EZumBarProgressTmp = Integer.parseInt(txt.getText().toString());
		/** LinearLayout **/
		LinearLayout ll = new LinearLayout(parent);
		// Dialog body: the number field, with a min ~ max hint beside it.
		ll.setOrientation(LinearLayout.HORIZONTAL);
		/** EditText **/
		final EditText edit = new EditText(parent);
		// EZumBarProgressTmp holds the value at the time the dialog opened; OK compares against
		// it.
		edit.setText("" + EZumBarProgressTmp);
		// Accepts digits only. The filter below caps the length at the digit count of max, so max
		// 255 allows 3 characters.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setBackgroundResource(R.drawable.selector_edit_text);
		edit.setTextColor(parent.getResources().getColor(R.color.text_edit));
		edit.setTextSize(16);
		edit.setSingleLine(true);
		edit.setPadding(sc(10), sc(2), 0, 0);
		/** setFilters **/
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(("" + max).length()) });
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(sc(140), sc(36));
		LP2.setMargins(sc(8), sc(8), sc(8), sc(8));
		ll.addView(edit, LP2);
		/** TextView **/
		TextView txTmp = new TextView(parent);
		txTmp.setText(min + " ~ " + max);
		txTmp.setTextColor(parent.getResources().getColor(R.color.text_edit));
		txTmp.setTextSize(16);
		txTmp.setSingleLine(true);
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2_txTmp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LP2_txTmp.setMargins(sc(8), sc(8), sc(8), sc(8));
		ll.addView(txTmp, LP2_txTmp);
		/** ~~~~ AlertDialogOKCANCEL ~~~~ **/
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(chg)
				.setView(ll)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// Empty or non-numeric text makes parseInt throw. The catch prints the
							// trace, and the dialog closes with nothing sent.
							int re = Integer.parseInt(edit.getText().toString());
							// Both bounds are inclusive: with 0 ~ 100, both 0 and 100 are saved.
							if (re >= min && re <= max)
							{
								// An unchanged value sends nothing.
								if (EZumBarProgressTmp != re)
								{
									// apply new
									String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + re;
									/** save **/
									String sliceTmp = sub + id + ".Edit.";
									/** saveEZumValue **/
									saveEZumValue(apply, sliceTmp, "" + re, "" + EZumBarProgressTmp);
									/** reset **/
									EZumBarProgressTmp = re;
									// The text is updated after the save, so the next open starts
									// from the saved value.
									txt.setText("" + re);
								}
							}
							else
							{
								// Out-of-range input only shows an alert naming the range; nothing
								// is sent.
								PelmetraLib.showAlarmDialogOK(parent, parent.getString(R.string.alert), chg + " : " + min + " ~ "
										+ max);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					// Cancel closes the dialog and changes nothing.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	/** Switch Button **/
	private void genEZumSwitchStyle(final String sub, final String chg, final String id, final String now,
			final String on, final String onValue, final String off, final String offValue)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg); // LL parent 1 : Switch
		// HORIZONTAL layout
		// ON
		/** TextView **/
		TextView txt = new TextView(parent);
		// Label for the on value, to the left of the toggle.
		txt.setText(on);
		txt.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt.setTextSize(14);
		txt.setSingleLine(true);
		txt.setGravity(Gravity.RIGHT);
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(sc(60), ViewGroup.LayoutParams.WRAP_CONTENT);
		LP2.setMargins(0, 0, sc(8), 0);
		LP2.gravity = Gravity.CENTER;
		box.addView(txt, LP2);
		/** ToggleButton **/
		final ToggleButton tbtn = new ToggleButton(parent);
		tbtn.setTextOn(""); // on
		tbtn.setTextOff(""); // off
		tbtn.setBackgroundResource(R.drawable.selector_toggle_ezum);
		// checked selects the right-hand (off) value
		tbtn.setChecked(now.equals(offValue));
		/** setOnClickListener **/
		tbtn.setOnClickListener(new View.OnClickListener()
		{
			// ToggleButton flips its checked state before the click listener runs, so isChecked
			// here is the new state. Example with onValue 1 and offValue 0: from unchecked, a tap
			// checks the toggle and sends 0, with 1 as the restore value.
			@Override
			public void onClick(View v)
			{
				// --- generate commandline for saveEZumValue ---
				String s = tbtn.isChecked() ? offValue : onValue; // the state
																	// you get
																	// now
				String r = tbtn.isChecked() ? onValue : offValue; // restore
				/** apply **/
				String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + s;
				/** save **/
				String slice = sub + id + ".Switch.";
				/** saveEZumValue **/
				saveEZumValue(apply, slice, s, r);
			}
		});
		box.addView(tbtn, E_SWITCH_LP);
		// OFF
		/** TextView **/
		TextView txt2 = new TextView(parent);
		// Label for the off value, to the right of the toggle.
		txt2.setText(off);
		txt2.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt2.setTextSize(14);
		txt2.setSingleLine(true);
		txt2.setGravity(Gravity.LEFT);
		/** LinearLayout.LayoutParams **/
		LinearLayout.LayoutParams LP2tx2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LP2tx2.setMargins(sc(8), 0, 0, 0);
		LP2tx2.gravity = Gravity.CENTER;
		box.addView(txt2, LP2tx2);
		/** addView **/
		ll.addView(box, BTN_LP);
	}

	/**
	 * Generate the EZumButton
	 */
	private void genEZumButtonStyle(final String chg, final String id, final String useValue, final String on)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** TextView of Button **/
		TextView txt1 = new TextView(parent);
		// A plain action button whose text is the label; each tap sends useValue.
		txt1.setBackgroundResource(R.drawable.selector_ezum_btn);
		txt1.setTextSize(16);
		txt1.setTextColor(parent.getResources().getColor(R.color.lgray));
		txt1.setText(on);
		/** setOnClickListener **/
		txt1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				 String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + useValue;
				 // Unlike the other kinds, no slice is rewritten here: the cached text and the
				 // restore value are passed as null.
				 parent.SetEZumBarValue(apply,null,null);
			}
		});
		txt1.setGravity(Gravity.CENTER);
		box.addView(txt1, E_BUTTON_LP);
		ll.addView(box, BTN_LP);
	}

	/** generate EZumListStyle **/
	private void genEZumListStyle(final String sub, final String chg, final String id, String now,
			final String[] rawLabels, final String[] labels, final String[] values)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** get nowState **/
		for (int i = 0; i < values.length; i++)
		{
			// Picks the index whose value equals now; with duplicate values, the last one wins.
			// When none matches, EZumListPosition keeps its earlier value.
			if (now.equals(values[i]))
			{
				EZumListPosition = i;
			}
		}
		/** ImageView : More **/
		final ImageView img = new ImageView(parent);
		img.setBackgroundResource(R.drawable.ezum_more);
		// A raw label starting with '#' marks an entry that has a sub-page, and the more icon
		// shows for it.
		img.setVisibility(rawLabels[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
		/** TextView of List **/
		final TextView txt1 = new TextView(parent);
		txt1.setBackgroundResource(R.drawable.ezum_list);
		txt1.setTextSize(16);
		txt1.setTextColor(parent.getResources().getColor(R.color.lgray));
		// The shown text is the label with the '#' removed.
		txt1.setText(labels[EZumListPosition]);
		txt1.setPadding(sc(10), sc(6), 0, 0);
		/** setOnClickListener **/
		txt1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// EZumListPosition is shared by every list on the panel. It is recomputed from
				// this list's shown text before the dialog opens.
				updateEZumListPosition(txt1, labels); // get the nowState
				clickEZumList(sub, txt1, chg, id, rawLabels, labels, values, img);
			}
		});
		/** setOnClickListener **/
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateEZumListPosition(txt1, labels);
				// The sub-page key is the shown label; clickEZumListMore adds the '#' back.
				clickEZumListMore(sub, id, chg, labels[EZumListPosition]);
			}
		});
		/** addView **/
		box.addView(txt1, E_LIST_LP);
		box.addView(img, E_LIST_MORE_LP);
		ll.addView(box, BTN_LP);
	}

	/** updateEZumListPosition **/
	private void updateEZumListPosition(TextView txt1, String[] labels)
	{
		// Finds the label equal to the shown text. With duplicate labels the last one wins, and no
		// match leaves the index unchanged.
		String z = txt1.getText().toString();
		for (int i = 0; i < labels.length; i++)
		{
			if (z.equals(labels[i]))
			{
				EZumListPosition = i;
			}
		}
	}

	/** AlertDialog List Choose **/
	private void clickEZumList(final String sub, final TextView txt1, final String chg, final String id,
			final String[] rawLabels, final String[] labels, final String[] values, final ImageView img)
	{
		/** AlertDialog **/
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setTitle(chg)
				.setSingleChoiceItems(labels, EZumListPosition, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int Which)
					{
						// The dialog closes on any pick.
						d.dismiss();
						// Picking the current entry sends nothing.
						if (EZumListPosition != Which)
						{
							/** apply **/
							String apply = "command=set&channel=" + EZumChNo + "&code=" + id + "&value=" + values[Which];
							/** save **/
							String sliceTmp = sub + id + ".List.";
							/** saveEZumValue **/
							saveEZumValue(apply, sliceTmp, values[Which], values[EZumListPosition]);
							// reset
							txt1.setText(labels[Which]);
							EZumListPosition = Which;
                            // The more icon follows the new entry's '#' marker.
                            img.setVisibility(rawLabels[EZumListPosition].indexOf("#") == 0 ? View.VISIBLE : View.GONE);
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	/** clickEZumListMore **/
	private void clickEZumListMore(final String p, final String id, final String chg, String now)
	{
		/** llEzumPanel and llEzumSubPanel **/
		final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		// Opens the sub-page of a list entry. llEzumPanel must be hidden first, so that
		// genEZumPanel sees it as not shown and adds the new rows to llEzumSubItem. Example: p
		// Ezum.CH1.Color.Mode. and now Auto give the prefix Ezum.CH1.Color.Mode.#Auto. for reading
		// the sub-page items.
		final LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		/** hide llEzumPanel, show llEzumSubPanel **/
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		/** ~~ ivEzumSubBack ~~ **/
		ImageView ivEzumSubBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		/** setOnClickListener **/
		ivEzumSubBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The back arrow and the title both go up one level through clickEZumListBack.
				clickEZumListBack(p, chg);
			}
		});
		/** ~~ tvEzumSubTitle ~~ **/
		TextView tvEzumSubTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		/** assign back-key to list **/
		tvEzumSubTitle.setText(chg);
		/** setOnClickListener **/
		tvEzumSubTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListBack(p, chg);
			}
		});
		/** ~~ llEzumSubItem ~~ **/
		LinearLayout ll = (LinearLayout) findViewById(R.id.llEzumSubItem);
		// Clears the previous sub-page before filling it.
		ll.removeAllViews();
		/** query **/
		String subPrefix = p + "#" + now + ".";
		/** items **/
		String items = PelmetraLib.getCgiVal(EZumChResult, subPrefix + "items=");
		// No items leaves the sub-page empty and skips the panel check at the end.
		if (items.equals("")) return;
		/** itemsSplit **/
		String[] it = items.split(",");
		// Each comma-separated entry names an item by its text before ';'. An item counts as a
		// group when the text holds its prefix followed by items=. Otherwise the text read for the
		// item is parsed by CreateEZumStyle.
		for (int j = 0; j < it.length; j++)
		{
			/** name **/
			String name = it[j].split(";")[0];
			/** itemPrefix **/
			String itemPrefix = subPrefix + name + ".";
			/** itemExist **/
			if (EZumChResult.indexOf(itemPrefix + "items=") >= 0)
			{
				/** genEZumGroupStyle **/
				genEZumGroupStyle(itemPrefix, name);
			}
			else
			{
				/** EZumSystemCmd **/
				String command = PelmetraLib.getCgiVal(EZumChResult, itemPrefix);
				/** CreateEZumStyle item by item **/
				CreateEZumStyle(itemPrefix, command, name);
			}
		}
		/** check every item **/
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

	/** clickEZumListBack **/
	private void clickEZumListBack(final String p, final String s)
	{
		/** substring **/
		String z = p.substring(0, p.length() - s.length() - 1);
		/** item **/
		String[] item = z.split("\\.");
		// z is p minus its last segment and dot, so s must equal that last segment. Example: p
		// Ezum.CH1.Color.A.B. and s B give z Ezum.CH1.Color.A.; that has four segments, so when z
		// items= exists, group A is reopened. With p Ezum.CH1.Color.B., z has three segments and
		// the main panel returns.
		if (EZumChResult.indexOf(z + "items=") >= 0 && item.length > 3)
		{
			// group?
			clickEZumGroup(z, item[item.length - 1]);
		}
		else
		{
			/** llEzumPanel and llEzumSubPanel **/
			final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
			final LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
			/** show llEzumPanel, hide llEzumSubPanel **/
			llEzumPanel.setVisibility(View.VISIBLE);
			// Back at the top level, the main panel shows again and the sub-page hides. Its rows
			// stay until the next clear.
			llEzumSubPanel.setVisibility(View.GONE);
		}
		/** check every item **/
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

	/** genEZumPanel **/
	private LinearLayout genEZumPanel()
	{
		/** llEzumPanel **/
		final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		/** use llEzumSubItem while llEzumPanel is hidden **/
		LinearLayout ll = llEzumPanel.isShown() ? llEzumPanel : (LinearLayout) findViewById(R.id.llEzumSubItem);
		/** setOnTouchListener **/
		ll.setOnTouchListener(touchEzumPanel);
		// isShown is false when llEzumPanel or any of its ancestors is not visible, so while the
		// main panel is hidden, rows go to llEzumSubItem. The touch listener is set again on each
		// call with the same effect.
		return ll;
	}

	/** genBoxAndTitle **/
	private LinearLayout genBoxAndTitle(String chg)
	{
		/** LinearLayout **/
		LinearLayout box = new LinearLayout(parent);
		// LL parent 1
		box.setOrientation(LinearLayout.HORIZONTAL);
		// Each row is a horizontal box with 4-unit scaled padding and the title in a fixed
		// 118-unit slot. Callers add their control after the title.
		box.setLayoutParams(E_BOX_LP);
		box.setPadding(sc(4), sc(4), sc(4), sc(4));
		/** TextView **/
		TextView txt0 = new TextView(parent);
		txt0.setText(chg);
		txt0.setTextColor(parent.getResources().getColor(R.color.white));
		txt0.setTextSize(16);
		txt0.setSingleLine(true);
		txt0.setPadding(0, sc(2), 0, 0);
		/** addView **/
		box.addView(txt0, E_TITLE_LP);
		return box;
	}

	/** genEZumGroupStyle **/
	private void genEZumGroupStyle(final String sub, final String chg)
	{
		/** genEZumPanel **/
		LinearLayout ll = genEZumPanel();
		/** genBoxAndTitle **/
		LinearLayout box = genBoxAndTitle(chg);
		/** ImageView : Group **/
		ImageView im = new ImageView(parent);
		// A group row shows an icon in the list slot; tapping it opens the group's items.
		im.setBackgroundResource(R.drawable.ezum_group);
		im.setPadding(sc(10), sc(6), 0, 0);
		/** setOnClickListener **/
		im.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumGroup(sub, chg);
			}
		});
		/** addView **/
		box.addView(im, E_LIST_LP);
		ll.addView(box, BTN_LP);
	}

	/** clickEZumGroup **/
	private void clickEZumGroup(final String sub, final String chg)
	{
		/** llEzumPanel and llEzumSubPanel **/
		final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
		// Same flow as clickEZumListMore, but keyed by the group's own prefix. It hides the main
		// panel first so rows land in llEzumSubItem, clears that panel, and builds one row per
		// item. Back goes to clickEZumListBack with this prefix and name.
		final LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		/** hide llEzumPanel, show llEzumSubPanel **/
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		/** ~~ ivEzumSubBack ~~ **/
		ImageView ivEzumSubBack = (ImageView) findViewById(R.id.ivEzumSubBack);
		/** setOnClickListener **/
		ivEzumSubBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListBack(sub, chg);
			}
		});
		/** ~~ tvEzumSubTitle ~~ **/
		TextView tvEzumSubTitle = (TextView) findViewById(R.id.tvEzumSubTitle);
		/** assign back-key to list **/
		tvEzumSubTitle.setText(chg);
		/** setOnClickListener **/
		tvEzumSubTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickEZumListBack(sub, chg);
			}
		});
		/** ~~ llEzumSubItem ~~ **/
		LinearLayout ll = (LinearLayout) findViewById(R.id.llEzumSubItem);
		ll.removeAllViews();
		/** items **/
		String items = PelmetraLib.getCgiVal(EZumChResult, sub + "items=");
		// A group with no items leaves the sub-page empty.
		if (items.equals("")) return;
		/** itemsSplit **/
		String[] it = items.split(",");
		for (int j = 0; j < it.length; j++)
		{
			/** name **/
			String name = it[j].split(";")[0];
			/** itemPrefix **/
			String itemPrefix = sub + name + ".";
			/** itemExist **/
			if (EZumChResult.indexOf(itemPrefix + "items=") >= 0)
			{
				/** genEZumGroupStyle **/
				genEZumGroupStyle(itemPrefix, name);
			}
			else
			{
				/** EZumSystemCmd **/
				String command = PelmetraLib.getCgiVal(EZumChResult, itemPrefix);
				/** CreateEZumStyle item by item **/
				CreateEZumStyle(itemPrefix, command, name);
			}
		}
		/** check every item **/
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

	/** save **/
	private void saveEZumValue(String apply, String slice, String n, String r)
	{
		// Rewrites the cached text to hold the new value, then hands the command, the new text and
		// the restore value r to the LiveViewMobileUI.
		LOG("UI_Lib saveEZumValue CGI save: " + apply);
		LOG("slice=" + slice + ", newValue=" + n);
		/** resultSplit **/
		String[] EZumChResultSplit = EZumChResult.split("\n");
		/** resultTmp **/
		String resultTmp = "";
		/** for-loop for EZumChResultSplit **/
		for (int i = 0; i < EZumChResultSplit.length; i++)
		{
			// Only lines that start with slice are rewritten, and the current value sits in the
			// key between slice and '='. Example: slice P.abc.Bar. and the line P.abc.Bar.5=0:10
			// with n 7 give P.abc.Bar.7=0:10, keeping the range after '='.
			if ((EZumChResultSplit[i]).indexOf(slice) == 0)
			{
				/** EZumSystemCmdTmp **/
				String EZumSystemCmdTmp = EZumChResultSplit[i].replace(slice, "").split("=")[1];
				/** EZumResult **/
				resultTmp += slice + n + "=" + EZumSystemCmdTmp + "\n";
			}
			else
			{
				// Every other line is copied as is. Each output line, the last one included, ends
				// with a newline.
				resultTmp += EZumChResultSplit[i] + "\n";
			}
		}
		// Cached before the LiveViewMobileUI call, so reads during that call already see the new
		// value.
		EZumChResult = resultTmp;
		parent.SetEZumBarValue(apply, EZumChResult, r);
	}

	/**
	 * Builds the EZum control items of a channel and button
	 * 
	 * @param channel
	 *            is the channel number
	 * @param EZumBtnId
	 *            is the current button id to click
	 */
	public void GenEZumControlItems(int channel, final int EZumBtnId)
	{
		// Rebuilds the main EZum panel for one channel and button. It stores both, plus that
		// channel's text, in fields that every later row, dialog and save uses. Any exception,
		// such as a channel outside the myEZum array, is logged and leaves the panel as built so
		// far.
		try
		{
			/** llEzumPanel **/
			final LinearLayout llEzumPanel = (LinearLayout) findViewById(R.id.llEzumPanel);
			// channel is 1-based: channel 1 reads myEZum[0]. A channel of 0 throws and is caught
			// below.
			llEzumPanel.removeAllViews();
			/** assign btn id to current class **/
			this.EZumBtnId = EZumBtnId;
			// Only ids 2033–2038 give a name; for example, channel 3 with 2037 gives the prefix
			// Ezum.CH3.Color.
			String btnString = getEZumBtnString(EZumBtnId);
			/** EZumChNo : assign the channel to list **/
			this.EZumChNo = channel;
			/** EZumChResult **/
			this.EZumChResult = o.myEZum[channel - 1];
			/** EZumChResultSplit **/
			String prefix = "Ezum.CH" + channel + "." + btnString + ".";
			/** items **/
			String items = PelmetraLib.getCgiVal(EZumChResult, prefix + "items=");
			// No items leaves the panel empty.
			if (items.equals("")) return;
			/** itemsSplit **/
			String[] it = items.split(",");
			// Top-level items follow the same group-or-leaf rule as the sub-pages.
			for (int i = 0; i < it.length; i++)
			{
				/** name **/
				String name = it[i].split(";")[0];
				/** itemPrefix **/
				String itemPrefix = prefix + name + ".";
				/** itemExist **/
				if (EZumChResult.indexOf(itemPrefix + "items=") >= 0)
				{
					/** genEZumGroupStyle **/
					genEZumGroupStyle(itemPrefix, name);
				}
				else
				{
					/** EZumSystemCmd **/
					String command = PelmetraLib.getCgiVal(EZumChResult, itemPrefix);
					/** CreateEZumStyle item by item **/
					CreateEZumStyle(itemPrefix, command, name);
				}
			}
		}
		catch (Exception e)
		{
			// Logged under the tag GGG, and the trace is printed.
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * CreateEZumStyle of GenEZumControlItems
	 * 
	 * @param p
	 *            is the recursive item name of the Ezum match
	 * @param x
	 *            is the EZum command content
	 * @param chg
	 *            is the name on UI
	 */
	private void CreateEZumStyle(final String p, final String x, final String chg)
	{
		// Parses one leaf of the form id.Kind.now=spec and adds the matching row. Example:
		// abc.Bar.5=0:10 gives id abc, kind Bar, now 5, min 0 and max 10. Unknown kinds add
		// nothing. A malformed entry throws inside the try and is logged, and the caller's loop
		// goes on with the next item.
		try
		{
			/** commaX **/
			String parts[] = x.split("=");
			// Only the text before the first '=' and the text between the first and second '=' are
			// used.
			String commaX = parts[0];
			String commaB = parts[1];
			String now_id[] = commaX.split("\\.");
			String id = now_id[0];
			String bar_sys = now_id[1];
			String now = now_id[2];
			// The kind is matched without regard to case.
			if (bar_sys.equalsIgnoreCase("Bar"))
			{
				// Bar and Edit specs are min:max; now must parse as an int.
				genEZumBarStyle(p, chg, id, Integer.parseInt(now), Integer.parseInt(commaB.split(":")[0]),
						Integer.parseInt(commaB.split(":")[1]));
			}
			else if (bar_sys.equalsIgnoreCase("Edit"))
			{
				genEZumEditStyle(p, chg, id, Integer.parseInt(now), Integer.parseInt(commaB.split(":")[0]),
						Integer.parseInt(commaB.split(":")[1]));
			}
			else if (bar_sys.equalsIgnoreCase("Button"))
			{
				/** BTN_CMD **/
				String BTN_CMD = commaB.split(":")[0].split(";")[0];
				// A Button spec is label;x:value, where the label comes before ';' and the value
				// after ':'. For example, Go;x:1 gives label Go and value 1.
				genEZumButtonStyle(chg, id, commaB.split(":")[1], BTN_CMD);
			}
			else if (bar_sys.equalsIgnoreCase("Switch"))
			{
				/** on array **/
				String on = commaB.split(",")[0].split(":")[0].split(";")[0];
				// A Switch spec holds two entries split by ','. The first is the on side and the
				// second the off side, each in the form label;x:value. For example, On;a:1,Off;b:0
				// gives On with 1 and Off with 0.
				String onValue = commaB.split(",")[0].split(":")[1];
				/** off array **/
				String off = commaB.split(",")[1].split(":")[0].split(";")[0];
				String offValue = commaB.split(",")[1].split(":")[1];
				genEZumSwitchStyle(p, chg, id, now, on, onValue, off, offValue);
			}
			else if (bar_sys.equalsIgnoreCase("List"))
			{
				/** EZumSplit **/
				String[] EZumSplit1 = commaB.split(",");
				/** for array **/
				String rawLabels[] = new String[EZumSplit1.length];
				String labels[] = new String[EZumSplit1.length];
				String values[] = new String[EZumSplit1.length];
				/** get item **/
				for (int i = 0; i < EZumSplit1.length; i++)
				{
					// Each list entry is label;x:value; for example, #Auto;a:0 gives raw label
					// #Auto, label Auto and value 0.
					rawLabels[i] = EZumSplit1[i].split(":")[0].split(";")[0];
					values[i] = EZumSplit1[i].split(":")[1];
					// The "#" marker stays in rawLabels for the more icon and is stripped for the
					// label shown in labels.
					labels[i] = (rawLabels[i].indexOf("#") == 0) ? rawLabels[i].substring(1) : rawLabels[i];
				}
				genEZumListStyle(p, chg, id, now, rawLabels, labels, values);
			}
		}
		catch (Exception e)
		{
			Log.e("GGG", "e=" + e.toString());
			e.printStackTrace();
		}
	}


    /**
     * Fills the relay buttons from the LiveViewMobileUI's listAlarmOutBtns: the name goes into the
     * text view, Enable picks the on or off icon, and the row is made visible. The first page ends
     * at relay 5 and each later page holds four, so right arrows sit at 5, 9, 13 and so on up to
     * 33. Example with 10 relays: rows 1 to 10 appear, with the arrows after 5 and 9.
     */
    public void displayUoiRelayButtons()
    {
        // A null or empty list changes nothing.
        if( null == parent.listAlarmOutBtns || 1 > parent.listAlarmOutBtns.size() )  return;
        
        int nCnt = parent.listAlarmOutBtns.size();
        
        for( int i=0; i<nCnt; i++ )
        {
            // All ids start at 0. An index without a case keeps them at 0, and the check after the
            // switch skips it.
            int nLayoutResId = 0;
            int nTextResId = 0;
            int nBtnResId = 0;
            int nPageResId = 0;
            
            // The last button of each page also carries that page's right arrow
            switch( i+1 )
            {
            case 1:
                nLayoutResId = R.id.llUoiRelayBtn1;
                nTextResId = R.id.tvUoiRelayBtn1;
                nBtnResId = R.id.ibUoiRelayBtn1;
                break;
            case 2:
                nLayoutResId = R.id.llUoiRelayBtn2;
                nTextResId = R.id.tvUoiRelayBtn2;
                nBtnResId = R.id.ibUoiRelayBtn2;
                break;
            case 3:
                nLayoutResId = R.id.llUoiRelayBtn3;
                nTextResId = R.id.tvUoiRelayBtn3;
                nBtnResId = R.id.ibUoiRelayBtn3;
                break;
            case 4:
                nLayoutResId = R.id.llUoiRelayBtn4;
                nTextResId = R.id.tvUoiRelayBtn4;
                nBtnResId = R.id.ibUoiRelayBtn4;
                break;
            case 5:
                nLayoutResId = R.id.llUoiRelayBtn5;
                nTextResId = R.id.tvUoiRelayBtn5;
                nBtnResId = R.id.ibUoiRelayBtn5;
                nPageResId = R.id.ivUoiRelayBtnPage1ArrowRight;
                break;
            case 6:
                nLayoutResId = R.id.llUoiRelayBtn6;
                nTextResId = R.id.tvUoiRelayBtn6;
                nBtnResId = R.id.ibUoiRelayBtn6;
                break;
            case 7:
                nLayoutResId = R.id.llUoiRelayBtn7;
                nTextResId = R.id.tvUoiRelayBtn7;
                nBtnResId = R.id.ibUoiRelayBtn7;
                break;
            case 8:
                nLayoutResId = R.id.llUoiRelayBtn8;
                nTextResId = R.id.tvUoiRelayBtn8;
                nBtnResId = R.id.ibUoiRelayBtn8;
                break;
            case 9:
                nLayoutResId = R.id.llUoiRelayBtn9;
                nTextResId = R.id.tvUoiRelayBtn9;
                nBtnResId = R.id.ibUoiRelayBtn9;
                nPageResId = R.id.ivUoiRelayBtnPage2ArrowRight;
                break;
            case 10:
                nLayoutResId = R.id.llUoiRelayBtn10;
                nTextResId = R.id.tvUoiRelayBtn10;
                nBtnResId = R.id.ibUoiRelayBtn10;
                break;
            case 11:
                nLayoutResId = R.id.llUoiRelayBtn11;
                nTextResId = R.id.tvUoiRelayBtn11;
                nBtnResId = R.id.ibUoiRelayBtn11;
                break;
            case 12:
                nLayoutResId = R.id.llUoiRelayBtn12;
                nTextResId = R.id.tvUoiRelayBtn12;
                nBtnResId = R.id.ibUoiRelayBtn12;
                break;
            case 13:
                nLayoutResId = R.id.llUoiRelayBtn13;
                nTextResId = R.id.tvUoiRelayBtn13;
                nBtnResId = R.id.ibUoiRelayBtn13;
                nPageResId = R.id.ivUoiRelayBtnPage3ArrowRight;
                break;
            case 14:
                nLayoutResId = R.id.llUoiRelayBtn14;
                nTextResId = R.id.tvUoiRelayBtn14;
                nBtnResId = R.id.ibUoiRelayBtn14;
                break;
            case 15:
                nLayoutResId = R.id.llUoiRelayBtn15;
                nTextResId = R.id.tvUoiRelayBtn15;
                nBtnResId = R.id.ibUoiRelayBtn15;
                break;
            case 16:
                nLayoutResId = R.id.llUoiRelayBtn16;
                nTextResId = R.id.tvUoiRelayBtn16;
                nBtnResId = R.id.ibUoiRelayBtn16;
                break;
            case 17:
                nLayoutResId = R.id.llUoiRelayBtn17;
                nTextResId = R.id.tvUoiRelayBtn17;
                nBtnResId = R.id.ibUoiRelayBtn17;
                nPageResId = R.id.ivUoiRelayBtnPage4ArrowRight;
                break;
            case 18:
                nLayoutResId = R.id.llUoiRelayBtn18;
                nTextResId = R.id.tvUoiRelayBtn18;
                nBtnResId = R.id.ibUoiRelayBtn18;
                break;
            case 19:
                nLayoutResId = R.id.llUoiRelayBtn19;
                nTextResId = R.id.tvUoiRelayBtn19;
                nBtnResId = R.id.ibUoiRelayBtn19;
                break;
            case 20:
                nLayoutResId = R.id.llUoiRelayBtn20;
                nTextResId = R.id.tvUoiRelayBtn20;
                nBtnResId = R.id.ibUoiRelayBtn20;
                break;
            case 21:
                nLayoutResId = R.id.llUoiRelayBtn21;
                nTextResId = R.id.tvUoiRelayBtn21;
                nBtnResId = R.id.ibUoiRelayBtn21;
                nPageResId = R.id.ivUoiRelayBtnPage5ArrowRight;
                break;
            case 22:
                nLayoutResId = R.id.llUoiRelayBtn22;
                nTextResId = R.id.tvUoiRelayBtn22;
                nBtnResId = R.id.ibUoiRelayBtn22;
                break;
            case 23:
                nLayoutResId = R.id.llUoiRelayBtn23;
                nTextResId = R.id.tvUoiRelayBtn23;
                nBtnResId = R.id.ibUoiRelayBtn23;
                break;
            case 24:
                nLayoutResId = R.id.llUoiRelayBtn24;
                nTextResId = R.id.tvUoiRelayBtn24;
                nBtnResId = R.id.ibUoiRelayBtn24;
                break;
            case 25:
                nLayoutResId = R.id.llUoiRelayBtn25;
                nTextResId = R.id.tvUoiRelayBtn25;
                nBtnResId = R.id.ibUoiRelayBtn25;
                nPageResId = R.id.ivUoiRelayBtnPage6ArrowRight;
                break;
            case 26:
                nLayoutResId = R.id.llUoiRelayBtn26;
                nTextResId = R.id.tvUoiRelayBtn26;
                nBtnResId = R.id.ibUoiRelayBtn26;
                break;
            case 27:
                nLayoutResId = R.id.llUoiRelayBtn27;
                nTextResId = R.id.tvUoiRelayBtn27;
                nBtnResId = R.id.ibUoiRelayBtn27;
                break;
            case 28:
                nLayoutResId = R.id.llUoiRelayBtn28;
                nTextResId = R.id.tvUoiRelayBtn28;
                nBtnResId = R.id.ibUoiRelayBtn28;
                break;
            case 29:
                nLayoutResId = R.id.llUoiRelayBtn29;
                nTextResId = R.id.tvUoiRelayBtn29;
                nBtnResId = R.id.ibUoiRelayBtn29;
                nPageResId = R.id.ivUoiRelayBtnPage7ArrowRight;
                break;
            case 30:
                nLayoutResId = R.id.llUoiRelayBtn30;
                nTextResId = R.id.tvUoiRelayBtn30;
                nBtnResId = R.id.ibUoiRelayBtn30;
                break;
            case 31:
                nLayoutResId = R.id.llUoiRelayBtn31;
                nTextResId = R.id.tvUoiRelayBtn31;
                nBtnResId = R.id.ibUoiRelayBtn31;
                break;
            case 32:
                nLayoutResId = R.id.llUoiRelayBtn32;
                nTextResId = R.id.tvUoiRelayBtn32;
                nBtnResId = R.id.ibUoiRelayBtn32;
                break;
            case 33:
                nLayoutResId = R.id.llUoiRelayBtn33;
                nTextResId = R.id.tvUoiRelayBtn33;
                nBtnResId = R.id.ibUoiRelayBtn33;
                nPageResId = R.id.ivUoiRelayBtnPage8ArrowRight;
                break;
            case 34:
                nLayoutResId = R.id.llUoiRelayBtn34;
                nTextResId = R.id.tvUoiRelayBtn34;
                nBtnResId = R.id.ibUoiRelayBtn34;
                break;
            case 35:
                nLayoutResId = R.id.llUoiRelayBtn35;
                nTextResId = R.id.tvUoiRelayBtn35;
                nBtnResId = R.id.ibUoiRelayBtn35;
                break;
            case 36:
                nLayoutResId = R.id.llUoiRelayBtn36;
                nTextResId = R.id.tvUoiRelayBtn36;
                nBtnResId = R.id.ibUoiRelayBtn36;
                break;
            default:
                break;
            }
            
            // Only indexes with no case reach here with zeros, which stops relays past 36.
            if( 0 == nLayoutResId || 0 == nTextResId || 0 == nBtnResId ) continue;
            
            // Only the page-ending indexes set an arrow id.
            if( 0 < nPageResId )
            {
                ImageView imageLayout = (ImageView)findViewById(nPageResId);
                if( null != imageLayout )   imageLayout.setVisibility(View.VISIBLE);
            }
            
            // The text view guards the whole row: without it, neither the button nor the row is
            // touched.
            TextView textView = (TextView)findViewById(nTextResId);
            if( null != textView )
            {
                LiveViewMobileUI.AlarmOutOO aalarmOutOO = parent.listAlarmOutBtns.get(i);
                textView.setText(aalarmOutOO.name);
                // The button is not null-checked; it must exist whenever its text view does.
                ImageButton relayImageBtn = (ImageButton)findViewById(nBtnResId);
                // Enable true shows the relay-on icon and false the relay-off icon.
                relayImageBtn.setImageResource(aalarmOutOO.Enable?R.drawable.ptz_alarm_out_control_relay_on:R.drawable.ptz_alarm_out_control_relay_off);
                 
                LinearLayout inputLayout = (LinearLayout)findViewById( nLayoutResId );
                inputLayout.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    /**
     * Maps a channel number to a portrait microphone id: the divider view when bDivider is set,
     * the button otherwise. Numbers outside 1–16 give the channel 01 ids.
     */
    private int GetNvrMicBtnId( boolean bDivider, int nChId )
    {
        int nId = R.id.ibNvrMicCh01;
            switch( nChId )
            {
            case 1: nId = bDivider?R.id.ivNvrMicCh01Divider:R.id.ibNvrMicCh01; break;
            case 2: nId = bDivider?R.id.ivNvrMicCh02Divider:R.id.ibNvrMicCh02; break;
            case 3: nId = bDivider?R.id.ivNvrMicCh03Divider:R.id.ibNvrMicCh03; break;
            case 4: nId = bDivider?R.id.ivNvrMicCh04Divider:R.id.ibNvrMicCh04; break;
            case 5: nId = bDivider?R.id.ivNvrMicCh05Divider:R.id.ibNvrMicCh05; break;
            case 6: nId = bDivider?R.id.ivNvrMicCh05Divider:R.id.ibNvrMicCh06; break;
            case 7: nId = bDivider?R.id.ivNvrMicCh07Divider:R.id.ibNvrMicCh07; break;
            case 8: nId = bDivider?R.id.ivNvrMicCh08Divider:R.id.ibNvrMicCh08; break;
            case 9: nId = bDivider?R.id.ivNvrMicCh09Divider:R.id.ibNvrMicCh09; break;
            case 10: nId = bDivider?R.id.ivNvrMicCh10Divider:R.id.ibNvrMicCh10; break;
            case 11: nId = bDivider?R.id.ivNvrMicCh11Divider:R.id.ibNvrMicCh11; break;
            case 12: nId = bDivider?R.id.ivNvrMicCh11Divider:R.id.ibNvrMicCh12; break;
            case 13: nId = bDivider?R.id.ivNvrMicCh13Divider:R.id.ibNvrMicCh13; break;
            case 14: nId = bDivider?R.id.ivNvrMicCh14Divider:R.id.ibNvrMicCh14; break;
            case 15: nId = bDivider?R.id.ivNvrMicCh15Divider:R.id.ibNvrMicCh15; break;
            case 16: nId = bDivider?R.id.ivNvrMicCh16Divider:R.id.ibNvrMicCh16; break;
            default: nId = bDivider?R.id.ivNvrMicCh01Divider:R.id.ibNvrMicCh01; break;
            }
        
        return nId;
    }
    
    /**
     * Landscape twin of GetNvrMicBtnId, using the _h ids. Numbers outside 1–16 give the channel 01
     * _h ids.
     */
    private int GetNvrMicBtnIdLand( boolean bDivider, int nChId )
    {
        int nId = R.id.ibNvrMicCh01_h;
            switch( nChId )
            {
            case 1: nId = bDivider?R.id.ivNvrMicCh01Divider_h:R.id.ibNvrMicCh01_h; break;
            case 2: nId = bDivider?R.id.ivNvrMicCh02Divider_h:R.id.ibNvrMicCh02_h; break;
            case 3: nId = bDivider?R.id.ivNvrMicCh03Divider_h:R.id.ibNvrMicCh03_h; break;
            case 4: nId = bDivider?R.id.ivNvrMicCh04Divider_h:R.id.ibNvrMicCh04_h; break;
            case 5: nId = bDivider?R.id.ivNvrMicCh05Divider_h:R.id.ibNvrMicCh05_h; break;
            case 6: nId = bDivider?R.id.ivNvrMicCh06Divider_h:R.id.ibNvrMicCh06_h; break;
            case 7: nId = bDivider?R.id.ivNvrMicCh07Divider_h:R.id.ibNvrMicCh07_h; break;
            case 8: nId = bDivider?R.id.ivNvrMicCh08Divider_h:R.id.ibNvrMicCh08_h; break;
            case 9: nId = bDivider?R.id.ivNvrMicCh09Divider_h:R.id.ibNvrMicCh09_h; break;
            case 10: nId = bDivider?R.id.ivNvrMicCh10Divider_h:R.id.ibNvrMicCh10_h; break;
            case 11: nId = bDivider?R.id.ivNvrMicCh11Divider_h:R.id.ibNvrMicCh11_h; break;
            case 12: nId = bDivider?R.id.ivNvrMicCh12Divider_h:R.id.ibNvrMicCh12_h; break;
            case 13: nId = bDivider?R.id.ivNvrMicCh13Divider_h:R.id.ibNvrMicCh13_h; break;
            case 14: nId = bDivider?R.id.ivNvrMicCh14Divider_h:R.id.ibNvrMicCh14_h; break;
            case 15: nId = bDivider?R.id.ivNvrMicCh15Divider_h:R.id.ibNvrMicCh15_h; break;
            case 16: nId = bDivider?R.id.ivNvrMicCh16Divider_h:R.id.ibNvrMicCh16_h; break;
            default: nId = bDivider?R.id.ivNvrMicCh01Divider_h:R.id.ibNvrMicCh01_h; break;
            }
        
        return nId;
    }
    
    /**
     * Gives the name of the EZum page for a button id. The name becomes the middle segment of the
     * key prefix built by GenEZumControlItems, and any other id gives an empty string.
     */
    private String getEZumBtnString( int nResId )
    {
        String szName = "";
        switch( nResId )
        {
        case 2033:
            szName = "Day&Night";
            break;
        case 2034:
            szName = "Lighting Control";
            break;
        case 2035:
            szName = "Noise Reduction";
            break;
        case 2036:
            szName = "Optical";
            break;
        case 2037:
            szName = "Color";
            break;
        case 2038:
            szName = "Image Enhance";
            break;
        }
        
        return szName;
    }
    
    /**
     * Maps a 1-based channel to a button id. bSingle picks the single-channel set and false the
     * audio set; bPortrait picks the plain id over the _h one. Index 0 or anything above 36
     * returns 0. Example: (false, 7, false) gives ibAudioCh07_h.
     */
    public int getChannelResId( boolean bSingle, int nIndex, boolean bPortrait ){
        
        int nId = 0;
        
        switch( nIndex )
        {
        case 1:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh01:R.id.ibSingleCh01_h):(bPortrait?R.id.ibAudioCh01:R.id.ibAudioCh01_h); break;
        case 2:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh02:R.id.ibSingleCh02_h):(bPortrait?R.id.ibAudioCh02:R.id.ibAudioCh02_h); break;
        case 3:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh03:R.id.ibSingleCh03_h):(bPortrait?R.id.ibAudioCh03:R.id.ibAudioCh03_h); break;
        case 4:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh04:R.id.ibSingleCh04_h):(bPortrait?R.id.ibAudioCh04:R.id.ibAudioCh04_h); break;
        case 5:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh05:R.id.ibSingleCh05_h):(bPortrait?R.id.ibAudioCh05:R.id.ibAudioCh05_h); break;
        case 6:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh06:R.id.ibSingleCh06_h):(bPortrait?R.id.ibAudioCh06:R.id.ibAudioCh06_h); break;
        case 7:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh07:R.id.ibSingleCh07_h):(bPortrait?R.id.ibAudioCh07:R.id.ibAudioCh07_h); break;
        case 8:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh08:R.id.ibSingleCh08_h):(bPortrait?R.id.ibAudioCh08:R.id.ibAudioCh08_h); break;
        case 9:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh09:R.id.ibSingleCh09_h):(bPortrait?R.id.ibAudioCh09:R.id.ibAudioCh09_h); break;
        case 10:nId = (bSingle)?(bPortrait?R.id.ibSingleCh10:R.id.ibSingleCh10_h):(bPortrait?R.id.ibAudioCh10:R.id.ibAudioCh10_h);break;
        case 11:nId = (bSingle)?(bPortrait?R.id.ibSingleCh11:R.id.ibSingleCh11_h):(bPortrait?R.id.ibAudioCh11:R.id.ibAudioCh11_h);break;
        case 12:nId = (bSingle)?(bPortrait?R.id.ibSingleCh12:R.id.ibSingleCh12_h):(bPortrait?R.id.ibAudioCh12:R.id.ibAudioCh12_h);break;
        case 13:nId = (bSingle)?(bPortrait?R.id.ibSingleCh13:R.id.ibSingleCh13_h):(bPortrait?R.id.ibAudioCh13:R.id.ibAudioCh13_h);break;
        case 14:nId = (bSingle)?(bPortrait?R.id.ibSingleCh14:R.id.ibSingleCh14_h):(bPortrait?R.id.ibAudioCh14:R.id.ibAudioCh14_h);break;
        case 15:nId = (bSingle)?(bPortrait?R.id.ibSingleCh15:R.id.ibSingleCh15_h):(bPortrait?R.id.ibAudioCh15:R.id.ibAudioCh15_h);break;
        case 16:nId = (bSingle)?(bPortrait?R.id.ibSingleCh16:R.id.ibSingleCh16_h):(bPortrait?R.id.ibAudioCh16:R.id.ibAudioCh16_h);break;
        case 17:nId = (bSingle)?(bPortrait?R.id.ibSingleCh17:R.id.ibSingleCh17_h):(bPortrait?R.id.ibAudioCh17:R.id.ibAudioCh17_h);break;
        case 18:nId = (bSingle)?(bPortrait?R.id.ibSingleCh18:R.id.ibSingleCh18_h):(bPortrait?R.id.ibAudioCh18:R.id.ibAudioCh18_h);break;
        case 19:nId = (bSingle)?(bPortrait?R.id.ibSingleCh19:R.id.ibSingleCh19_h):(bPortrait?R.id.ibAudioCh19:R.id.ibAudioCh19_h);break;
        case 20:nId = (bSingle)?(bPortrait?R.id.ibSingleCh20:R.id.ibSingleCh20_h):(bPortrait?R.id.ibAudioCh20:R.id.ibAudioCh20_h);break;
        case 21:nId = (bSingle)?(bPortrait?R.id.ibSingleCh21:R.id.ibSingleCh21_h):(bPortrait?R.id.ibAudioCh21:R.id.ibAudioCh21_h);break;
        case 22:nId = (bSingle)?(bPortrait?R.id.ibSingleCh22:R.id.ibSingleCh22_h):(bPortrait?R.id.ibAudioCh22:R.id.ibAudioCh22_h);break;
        case 23:nId = (bSingle)?(bPortrait?R.id.ibSingleCh23:R.id.ibSingleCh23_h):(bPortrait?R.id.ibAudioCh23:R.id.ibAudioCh23_h);break;
        case 24:nId = (bSingle)?(bPortrait?R.id.ibSingleCh24:R.id.ibSingleCh24_h):(bPortrait?R.id.ibAudioCh24:R.id.ibAudioCh24_h);break;
        case 25:nId = (bSingle)?(bPortrait?R.id.ibSingleCh25:R.id.ibSingleCh25_h):(bPortrait?R.id.ibAudioCh25:R.id.ibAudioCh25_h);break;
        case 26:nId = (bSingle)?(bPortrait?R.id.ibSingleCh26:R.id.ibSingleCh26_h):(bPortrait?R.id.ibAudioCh26:R.id.ibAudioCh26_h);break;
        case 27:nId = (bSingle)?(bPortrait?R.id.ibSingleCh27:R.id.ibSingleCh27_h):(bPortrait?R.id.ibAudioCh27:R.id.ibAudioCh27_h);break;
        case 28:nId = (bSingle)?(bPortrait?R.id.ibSingleCh28:R.id.ibSingleCh28_h):(bPortrait?R.id.ibAudioCh28:R.id.ibAudioCh28_h);break;
        case 29:nId = (bSingle)?(bPortrait?R.id.ibSingleCh29:R.id.ibSingleCh29_h):(bPortrait?R.id.ibAudioCh29:R.id.ibAudioCh29_h);break;
        case 30:nId = (bSingle)?(bPortrait?R.id.ibSingleCh30:R.id.ibSingleCh30_h):(bPortrait?R.id.ibAudioCh30:R.id.ibAudioCh30_h);break;
        case 31:nId = (bSingle)?(bPortrait?R.id.ibSingleCh31:R.id.ibSingleCh31_h):(bPortrait?R.id.ibAudioCh31:R.id.ibAudioCh31_h);break;
        case 32:nId = (bSingle)?(bPortrait?R.id.ibSingleCh32:R.id.ibSingleCh32_h):(bPortrait?R.id.ibAudioCh32:R.id.ibAudioCh32_h);break;
        case 33:nId = (bSingle)?(bPortrait?R.id.ibSingleCh33:R.id.ibSingleCh33_h):(bPortrait?R.id.ibAudioCh33:R.id.ibAudioCh33_h);break;
        case 34:nId = (bSingle)?(bPortrait?R.id.ibSingleCh34:R.id.ibSingleCh34_h):(bPortrait?R.id.ibAudioCh34:R.id.ibAudioCh34_h);break;
        case 35:nId = (bSingle)?(bPortrait?R.id.ibSingleCh35:R.id.ibSingleCh35_h):(bPortrait?R.id.ibAudioCh35:R.id.ibAudioCh35_h);break;
        case 36:nId = (bSingle)?(bPortrait?R.id.ibSingleCh36:R.id.ibSingleCh36_h):(bPortrait?R.id.ibAudioCh36:R.id.ibAudioCh36_h);break;
        default:break;
        }
        
        return nId;
    }
}
