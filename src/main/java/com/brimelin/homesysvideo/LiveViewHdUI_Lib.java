/*
 * Drives the widgets of the live-view screen for its LiveViewHd owner. It handles tile lookups,
 * layouts and overlays on each grid page, touch gestures on the single and multi-tile views, PTZ
 * buttons and setup panels, an HA web view, and eZum settings panels built at run time from a text
 * of settings lines. Nearly every method reads or writes state on parent and reaches views either
 * through parent.myGridView[cut] for one page or through the findViewById of mContext. Tile
 * touches go to touchSingleGridLiveView or touchSingleGridCutView. Those turn drags, taps and
 * pinches into PTZ commands sent through clickSetPtzCommand and parent.mLive.SetPtzButton, into
 * page slides, or into edits of one shared zoom matrix. eZum edits rewrite the matching line in
 * EZumChResult and pass both the command and the new text to parent.SetEZumBarValue.
 */
package com.brimelin.homesysvideo;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.HashMap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageButton;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Created once per LiveViewHd. It keeps its own touch, zoom, timed-icon and eZum state in the
 * fields below, and reads everything else from parent.
 */
public class LiveViewHdUI_Lib implements TypeDefine {

	/**
	 * DRAG, NONE and ZOOM hold 1, 0 and 2, the same values the live-view touch handler writes into
	 * mode as literals.
	 */
	private static final int DRAG = 1;
	private static final int NONE = 0;
	private static final int ZOOM = 2;

	/**
	 * The context given to the constructor, cast to DeviceList. It creates new widgets, resolves
	 * colours and resources, and serves the findViewById used for panels and buttons outside the
	 * grid pages.
	 */
	private DeviceList mContext;
	/**
	 * Owning screen. It supplies the grid pages (myGridView), device state (ko, mLive), panel
	 * sizes, touch coordinates and the callbacks that act on clicks, slides and channel changes.
	 */
	private LiveViewHd parent;

	/**
	 * HA settings read by setHA; the page's init callback writes the width and height it reports
	 * back into this object.
	 */
	public HAOO		mHA;
	/**
	 * Set by setHA to the WebViewHA view, and used again when a page finishes loading to inject
	 * values into it.
	 */
	public WebView	mWebViewHA;

	/**
	 * Looked up afresh each time showPtzCmdAnim runs; only myHandler changes its image or
	 * visibility after that.
	 */
	private ImageView ivBBarCmdAnimation;	// command animation
	/**
	 * Looked up afresh by showPtzZoomMaxAnim; only zoomMaxHandler steps its frames and hides it.
	 */
	private ImageView ivZoomMaxAnimation;	// Zoom Max Animation

	/**
	 * Built once in the constructor and shared by every view added with it. BTN_LP fills the
	 * parent in both directions and is used for PTZ buttons and eZum rows alike.
	 */
	private LinearLayout.LayoutParams BTN_LP;
	/**
	 * Fixed sc(60) width for the vertical PTZ button column built by GetPtzControlBtnView.
	 */
	private LinearLayout.LayoutParams LAND_LIST_LP;
	/**
	 * E_ parameters size the parts of each generated eZum row: the row box, its title, the seek
	 * bar and its value label, the list or edit field with its more icon, the button and the
	 * switch.
	 */
	private LinearLayout.LayoutParams E_BOX_LP;
	private LinearLayout.LayoutParams E_TITLE_LP;
	private LinearLayout.LayoutParams E_BAR_LP;
	private LinearLayout.LayoutParams E_BAR_VAL_LP;
	private LinearLayout.LayoutParams E_LIST_LP;
	private LinearLayout.LayoutParams E_LIST_MORE_LP;
	private LinearLayout.LayoutParams E_BUTTON_LP;
	private LinearLayout.LayoutParams E_SWITCH_LP;

	/**
	 * One matrix shared by every image view this class touches. Gestures, center, checkZoom and
	 * the fit helpers all edit it in place and then apply it to whichever view is at hand, so two
	 * views never hold separate zoom states here.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Copy of matrix taken when a drag or pinch starts. Each move rebuilds from this copy instead
	 * of adding to the last move, so a finger 20 pixels from where it landed gives a 20-pixel
	 * shift however many move events reported it.
	 */
	private Matrix savedMatrix = new Matrix();

	/**
	 * View id of the direction arrow left on screen while a joystick-style drag drives the camera.
	 * A value of 0 means no arrow; the next finger lift hides the arrow and sends PTZ_STOP.
	 */
	private int JoyStickIndex = 0;

	/**
	 * Text colours for selected and unselected segment buttons, read from resources in the
	 * constructor and used by the stream and preset button painters.
	 */
	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;

	/**
	 * Set after a pinch sends one PTZ zoom command, so the rest of that pinch sends no more. It is
	 * cleared whenever a finger lifts.
	 */
	private boolean ZoomingFlag = false;
	/**
	 * Open for 500 ms after a tap on the single view. A second tap inside the window counts as a
	 * double tap and closes it; otherwise the timer thread or showHotPointIconHandler closes it.
	 */
	private boolean touchDownFlag = false;

	public int iAlarmoutDuration = -1; //0, 3, 5, 10, 20, 30
	/**
	 * Preset slot 1 to 6 highlighted by updatePresetBtn; -1, like any value outside 1 to 6,
	 * highlights none.
	 */
	public int iPreset = -1;
	
	/**
	 * 1-based channel whose eZum settings are shown. It indexes parent.EZumShowOn and
	 * parent.EZumRecover directly and parent.ko.myEZum at EZumChNo - 1, and it is written into
	 * every eZum set command.
	 */
	public int EZumChNo = 1;
	/**
	 * PTZ button id, 2033 to 2038, whose eZum panel was built last. It is passed back to
	 * parent.tuneEZumSetupPanel whenever a sub panel opens or closes.
	 */
	private int EZumBtnId = 0;
	/**
	 * Settings text for EZumChNo, copied from parent.ko.myEZum and kept current by saveEZumValue.
	 * Every eZum builder reads its item lists and setting lines from here.
	 */
	private String EZumChResult = "";
	
	/**
	 * Touch listener for quick-PTZ views. It returns false, leaving the touch to other handlers,
	 * when parent has no quick PTZ object or quick PTZ is switched off.
	 */
	public android.view.View.OnTouchListener touchQuickPTZ = new android.view.View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LOG(LL.V, "touchQuickPTZ");

			if( parent.myQuickPTZ==null || parent.ko.myQuickPtzOn==false )
				return false;

			// NVR_SINGLE_CH is indexed by parent.deviceId to pick the channel number handed to
			// OnTouch with the event.
			int ch = parent.mLive.NVR_SINGLE_CH[parent.deviceId];
			LOG(LL.V, "touchQuickPTZ -> "+ch);
			return parent.myQuickPTZ.OnTouch(v, event, ch);
		}

	};

	/**
	 * Plays the command feedback icon. Message 1 shows frame one, 2 and 3 step to frames two and
	 * three, 4 returns to frame one and 0 hides it. Created in a field initializer, so it runs on
	 * the looper of the thread that constructs this object.
	 */
	Handler myHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0 :
            	ivBBarCmdAnimation.setVisibility(View.INVISIBLE);
            	break;
            case 1 :
            	ivBBarCmdAnimation.setVisibility(View.VISIBLE);
            	ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
            	break;
            case 2 :
            	ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
            	break;
            case 3 :
            	ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
            	break;
            case 4 :
            	ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
            	break;
            default :
            	break;
            }
        }
    };

    /**
     * Same frame stepping for the zoom-max icon: messages 1 to 6 show frames 1, 2, 3, 2, 1, 2 and
     * message 0 hides it. showPtzZoomMaxAnim posts them one second apart.
     */
    Handler zoomMaxHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0 :
            	ivZoomMaxAnimation.setVisibility(View.INVISIBLE);
            	break;
            case 1 :
            	ivZoomMaxAnimation.setVisibility(View.VISIBLE);
            	ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
            	break;
            case 2 :
            	ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
            	break;
            case 3 :
            	ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
            	break;
            case 4 :
            	ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
            	break;
            case 5 :
            	ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
            	break;
            case 6 :
            	ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
            	break;
            default :
            	break;
            }
        }
    };

    /**
     * Fires 500 ms after a single tap. If no second tap has closed touchDownFlag meanwhile, the
     * tap stands alone: it sends SetPtzButton code 9998 with value 0, shows the hot point icon and
     * closes the window.
     */
    private Handler showHotPointIconHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	if(touchDownFlag){
        		parent.mLive.SetPtzButton(9998, 0);
    			showHotPointAnimation();
        		touchDownFlag = false;
        	}
            super.handleMessage(msg);
        }
    };

    Handler reinitImageSizeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	checkZoom(false, null);
            super.handleMessage(msg);
        }
    };
    
    /**
     * Shared by the LED and shutter seek bars. Only the final position on release is sent, so one
     * drag produces one command: code 9993 for sbBbarLED and 2023 for sbBbarShutter. Bars with
     * other ids are ignored.
     */
    private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar s) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar s) {

			final int id  = s.getId();
			final int val = s.getProgress();
			LOG(LL.D, "changeSeekBBar seekBar="+id+", progress="+val);
			switch(id){
			case R.id.sbBbarLED:
				parent.mLive.SetPtzButton(9993, val);
				break;
			case R.id.sbBbarShutter:
				parent.mLive.SetPtzButton(2023, val);
				break;
			default:
				break;
			}
		}

	};
    
	/**
	 * Gesture state for touchSingleGridLiveView. It becomes 1 when the first finger lands, 2 when
	 * a second finger far enough away starts a pinch, and 0 when any finger lifts.
	 */
	private int mode = NONE;
	/**
	 * Where the first finger landed. Drag distances are measured from here, not from the previous
	 * move event.
	 */
	private PointF prev = new PointF();
	/**
	 * Pinch centre, used as the fixed point when a pinch scales the image with PTZ off.
	 */
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down. Both the pinch scale ratio and the
	 * 100-pixel PTZ zoom threshold compare the current spacing against it.
	 */
	private float dist = 1.0F;

	/**
	 * Forwards every click to parent.clickButton, which tells buttons apart by view id. The
	 * generated PTZ buttons and all segment buttons use this listener.
	 */
	public View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			parent.clickButton( v );
		}
	};

    /**
     * Hides the HA web view and every setup panel. checkPtzSetupPanel(0) matches no button id, so
     * each panel closes and each button shows its normal icon; then the setup bar is hidden as
     * well. Calls go through this handler because hideWebViewHA is also reached from
     * JavascriptInterface methods, which run off the UI thread.
     */
    private Handler handlerHideHA = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	checkPtzSetupPanel(0);
       		parent.PtzSetupShowFlag = false;
       		parent.rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }
    };
    
    /**
     * State for whichever eZum bar is being dragged. EZumBarProgress follows the thumb, and
     * EZumBarProgressTmp holds the value at touch start (the edit dialog reuses it for its last
     * value). myEZumBarProgress maps each bar Id to its last committed value. The two ints are
     * shared by all bars, and onStartTrackingTouch reloads them for the bar being touched.
     */
    private int EZumBarProgress = 0;
    private int EZumBarProgressTmp = 0;
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
    /**
     * Selected index of the eZum list being handled. One field serves every list row, so each
     * click first re-derives it from that row's shown text.
     */
    private int EZumListPosition = 0;

    // consumes every touch on the panel
    private android.view.View.OnTouchListener touchEzumPanel = new android.view.View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

    };
    
    /**
     * A long press on preset 1 to 6 stores that preset through parent.clickPresetBtn with the
     * matching PTZ_SET_PRESET command. Returning true marks the press consumed, so the ordinary
     * click for it does not also fire.
     */
    private android.view.View.OnLongClickListener longClickButton = new android.view.View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.tvPreset1:
				parent.clickPresetBtn(1, PelmetraLib.PTZ_SET_PRESET1);
				break;
			case R.id.tvPreset2:
				parent.clickPresetBtn(2, PelmetraLib.PTZ_SET_PRESET2);
				break;
			case R.id.tvPreset3:
				parent.clickPresetBtn(3, PelmetraLib.PTZ_SET_PRESET3);
				break;
			case R.id.tvPreset4:
				parent.clickPresetBtn(4, PelmetraLib.PTZ_SET_PRESET4);
				break;
			case R.id.tvPreset5:
				parent.clickPresetBtn(5, PelmetraLib.PTZ_SET_PRESET5);
				break;
			case R.id.tvPreset6:
				parent.clickPresetBtn(6, PelmetraLib.PTZ_SET_PRESET6);
				break;
			default:
				LOG(LL.E, "UI unknown event long-click.");
				break;
			}
			return true;
		}
	};

    /**
     * mContext must be a DeviceList or the cast throws. Layout parameters are built once here from
     * sc-converted sizes and reused by every generated view, and the two segment text colours are
     * read from resources.
     */
    public LiveViewHdUI_Lib(Context context, LiveViewHd main)
	{
    	LOG("LiveViewHd_Lib create()");

    	mContext = (DeviceList)context;
    	parent = main;
    	
    	BTN_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	BTN_LP.gravity = Gravity.CENTER;

    	LAND_LIST_LP = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);

    	E_BOX_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	E_BOX_LP.gravity = Gravity.CENTER;

    	E_TITLE_LP = new LinearLayout.LayoutParams(sc(118), LinearLayout.LayoutParams.WRAP_CONTENT);
    	E_TITLE_LP.gravity = Gravity.CENTER;

    	E_BAR_LP = new LinearLayout.LayoutParams(sc(188), LinearLayout.LayoutParams.WRAP_CONTENT);

    	E_BAR_VAL_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    	E_LIST_LP = new LinearLayout.LayoutParams(sc(160), sc(36));
    	E_LIST_LP.setMargins(sc(14), 0, 0, sc(2));

    	E_LIST_MORE_LP = new LinearLayout.LayoutParams(sc(36), sc(36));
    	E_LIST_MORE_LP.setMargins(sc(8), 0, 0, sc(2));

    	E_BUTTON_LP = new LinearLayout.LayoutParams(sc(158), sc(36));
    	E_BUTTON_LP.setMargins(sc(15), 0, 0, sc(2));

    	E_SWITCH_LP = new LinearLayout.LayoutParams(sc(49), sc(26));
    	E_SWITCH_LP.setMargins(sc(2), 0, 0, sc(2));

    	textColorBtnOn = context.getResources().getColor(R.color.white);
    	textColorBtnOff = context.getResources().getColor(R.color.header_bg);
	}

	/**
	 * Both LOG overloads write through PelmetraLib.LOG under the tag mHdUI_Lib; the one-argument
	 * form always uses level D.
	 */
	private void LOG(LL level, String log)
	{
		PelmetraLib.LOG(level, "mHdUI_Lib", log);
	}

	private void LOG(String log)
	{
		PelmetraLib.LOG(LL.D, "mHdUI_Lib", log);
	}
	
	// --------------------------------------------------
    // Grid UI
    // --------------------------------------------------

	public void SetGridLoading(int deviceId, boolean IsLoading)
	{
		// Shows or hides the loading mask of one grid page. Showing it also starts its
		// AnimationDrawable and hides the standby image. Any failure, such as a mask drawable of
		// another type, is logged and printed, and nothing else changes.
		try{
			ImageView llGrid = (ImageView) parent.myGridView[deviceId].findViewById(R.id.ivLoadingMask);
			if(IsLoading){
				llGrid.setVisibility(View.VISIBLE);
				AnimationDrawable Anim = (AnimationDrawable) llGrid.getDrawable();
				Anim.start();
				
				getImageView(deviceId, R.id.ivStandBy).setVisibility(View.GONE);
			}
			else{
				llGrid.setVisibility(View.GONE);
			}
			
		}catch(Exception e){
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets one grid page for deviceCount tiles. Exactly one of the six layouts stays visible
	 * (counts 1, 4, 6, 9, 12 or 16; any other count hides them all). The stream info table,
	 * selection mask and audio, disconnect and playing marks are hidden, the single-view title is
	 * cleared, and the standby image follows standby. The single-channel record icon is hidden
	 * only when more than one tile shows.
	 */
	public void UpdateGridLayout(int deviceId, int deviceCount, boolean standby)
	{
		
		getImageView(deviceId, R.id.ivMyLiveView).	setVisibility( deviceCount==1 ? View.VISIBLE : View.GONE );
		getLinearLayout(deviceId, R.id.llLiveNvr4Cut).	setVisibility( deviceCount==4 ? View.VISIBLE : View.GONE );
		getLinearLayout(deviceId, R.id.llLiveNvr6CutLand).		setVisibility( deviceCount==6 ? View.VISIBLE : View.GONE );
		getLinearLayout(deviceId, R.id.llLiveNvr9Cut).	setVisibility( deviceCount==9 ? View.VISIBLE : View.GONE );
		getLinearLayout(deviceId, R.id.llLiveNvr12CutLand).	setVisibility( deviceCount==12 ? View.VISIBLE : View.GONE );
		getLinearLayout(deviceId, R.id.llLiveNvr16Cut).	setVisibility( deviceCount==16 ? View.VISIBLE : View.GONE );

		getTableLayout(deviceId, R.id.tlStreamingInfo).setVisibility(View.GONE);
		getTextView(deviceId, R.id.tvGridTitle).setVisibility(View.VISIBLE);
		
		getTextView(deviceId, R.id.tvMyLiveViewTitle).setText("");
		
		getImageView(deviceId, R.id.ivGridSelMask).setVisibility(View.GONE);

		getImageView(deviceId, R.id.ivAudioCheck).setVisibility(View.GONE);
		getImageView(deviceId, R.id.ivDisConnCheck).setVisibility(View.GONE);

		getImageView(deviceId, R.id.ivLiveAudioPlaying).setVisibility(View.GONE);

		getImageView(deviceId, R.id.ivStandBy).setVisibility(standby ? View.VISIBLE : View.GONE);

		if(deviceCount>1)
			getImageView(deviceId, R.id.ivLiveRecordingSingleCh).setVisibility(View.GONE);
	}

	/**
	 * Copies the stream info fields of liveInfoOO into the page's info table. A null text field
	 * leaves its TextView as it was, so a partial update keeps older values, while the four row
	 * flags always set the visibility of their rows.
	 */
	public void ShowDevInfo(int id, LiveInfoOO liveInfoOO)
	{
		// title
		if(liveInfoOO.tvStreamInfoTitle!=null)
			getTextView(id, R.id.tvStreamInfoTitle).setText(liveInfoOO.tvStreamInfoTitle);

		// ip
		if(liveInfoOO.tvStreamInfoIP!=null)
			getTextView(id, 	R.id.tvStreamInfoIP		).setText(liveInfoOO.tvStreamInfoIP);

		// version
		if(liveInfoOO.tvStreamInfoVers!=null)
			getTextView(id, 	R.id.tvStreamInfoVers	).setText(liveInfoOO.tvStreamInfoVers);

		// resolution
		if(liveInfoOO.tvStreamInfoReso!=null)
			getTextView(id,	R.id.tvStreamInfoReso	).setText(liveInfoOO.tvStreamInfoReso);

		// quality
		if(liveInfoOO.tvStreamInfoQual!=null)
			getTextView(id,	R.id.tvStreamInfoQual	).setText(liveInfoOO.tvStreamInfoQual);

		// audio
		if(liveInfoOO.tvStreamInfoAudio!=null)
			getTextView(id, 	R.id.tvStreamInfoAudio	).setText(liveInfoOO.tvStreamInfoAudio);

		// time
		if(liveInfoOO.tvStreamInfoTime!=null)
			getTextView(id, 	R.id.tvStreamInfoTime	).setText(liveInfoOO.tvStreamInfoTime);

		// user
		if(liveInfoOO.tvStreamInfoUser!=null)
			getTextView(id, 	R.id.tvStreamInfoUser	).setText(liveInfoOO.tvStreamInfoUser);

		// rate
		if(liveInfoOO.tvStreamInfoRate!=null)
			getTextView(id, 	R.id.tvStreamInfoRate	).setText(liveInfoOO.tvStreamInfoRate);

		// Media Cloud Remain Time
		if(liveInfoOO.tvCloudRemainTime!=null)
			getTextView(id, 	R.id.tvCloudRemainTime	).setText(liveInfoOO.tvCloudRemainTime);

		// Media Cloud Remain Quota, buy button shown when the quota is used up
		if(liveInfoOO.tvCloudRemainQuota!=null) {
			getTextView(id, R.id.tvCloudRemainQuota).setText(liveInfoOO.tvCloudRemainQuota);
			// The buy button depends on an exact match with the text 0.00 MB, so any other
			// formatting of an empty quota leaves it hidden.
			getButtonView(id, R.id.btnBuy).setVisibility(liveInfoOO.tvCloudRemainQuota.equals("0.00 MB") ? View.VISIBLE : View.GONE);
		}

		// Media Cloud connection type row
		getTableRow(id, R.id.trCloudConnType).setVisibility(liveInfoOO.trCloudConnType ? View.VISIBLE : View.GONE);
		
		// Media Cloud Remain Time row
		getTableRow(id, R.id.trCloudRemainTime).setVisibility(liveInfoOO.trCloudRemainTime ? View.VISIBLE : View.GONE);

		// IP
		getTableRow(id, R.id.trStreamInfoIP).setVisibility(liveInfoOO.trStreamInfoIP ? View.VISIBLE : View.GONE);
		
		// resolution
		getTableRow(id, R.id.trStreamInfoReso).setVisibility(liveInfoOO.trStreamInfoReso ? View.VISIBLE : View.GONE);
	}

	/**
	 * Swaps the page's grid title for the info table, or back, and gives every label (ids ending
	 * in _) and every value TextView the same font size.
	 */
	public void SetDevInfo(int id, boolean show, float fontSize)
	{
		getTableLayout(id, R.id.tlStreamingInfo).setVisibility(show ? View.VISIBLE : View.GONE);

		getTextView(id, R.id.tvGridTitle).setVisibility(show ? View.GONE : View.VISIBLE);

		getTextView(id, R.id.tvStreamInfoTitle).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoIP_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoIP).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoReso_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoReso).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoQual_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoQual).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoAudio_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoAudio).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoRate_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoRate).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoTime_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoTime).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoUser_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoUser).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoVers_).setTextSize( fontSize );

		getTextView(id, R.id.tvStreamInfoVers).setTextSize( fontSize );

		getTextView(id, R.id.tvCloudRemainTime_).setTextSize( fontSize );

		getTextView(id, R.id.tvCloudRemainTime).setTextSize( fontSize );

		getTextView(id, R.id.tvCloudRemainQuota_).setTextSize( fontSize );

		getTextView(id, R.id.tvCloudRemainQuota).setTextSize( fontSize );

		getTextView(id, R.id.tvCloudConnType_).setTextSize( fontSize );

		getTextView(id, R.id.tvCloudConnType).setTextSize( fontSize );
	}
	
	/**
	 * Sets the visibility of the layout for cutNum tiles on one page. Counts other than 4, 6, 9,
	 * 12 and 16 leave resId at 0 and change nothing.
	 */
	public void ShowCutLinearLayout(int deviceId, int cutNum, int visibility)
	{
		int resId = 0;
		switch(cutNum){
		case 4:		resId = R.id.llLiveNvr4Cut		;	break;
		case 6:		resId = R.id.llLiveNvr6CutLand		;	break;
		case 9:		resId = R.id.llLiveNvr9Cut		;	break;
		case 12:	resId = R.id.llLiveNvr12CutLand	;	break;
		case 16:	resId = R.id.llLiveNvr16Cut		;	break;
		}
		
		if(resId!=0)
			getLinearLayout(deviceId, resId).setVisibility(visibility);
	}
	
	/**
	 * Shows the selection mask and audio mark together; the on or off audio icon is chosen only
	 * when they are shown.
	 */
	public void ShowAudioMaskMultiDev(int id, boolean show, boolean audioOn)
	{
		getImageView(id, R.id.ivGridSelMask).setVisibility(show ? View.VISIBLE : View.GONE);
		getImageView(id, R.id.ivAudioCheck).setVisibility(show ? View.VISIBLE : View.GONE);
		if(show)
		 	getImageView(id, R.id.ivAudioCheck).
				setImageResource(audioOn ? R.drawable.header_audio_on : R.drawable.header_audio_off);
	}
	
	public void updateAudioPlayDev(int deviceId, boolean show)
	{
		// INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
		getImageView(deviceId, R.id.ivLiveAudioPlaying).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	
	}

	/**
	 * The selection mask and the disconnect mark always follow DisConn together.
	 */
	public void SetDisConnect(int deviceId, boolean DisConn)
	{
		getImageView(deviceId, R.id.ivGridSelMask).setVisibility(DisConn ? View.VISIBLE : View.GONE);
		
		getImageView(deviceId, R.id.ivDisConnCheck).setVisibility(DisConn ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clears the bitmap of every tile in every layout on the page (the single view plus 4, 6, 9,
	 * 12 and 16 tiles, 48 in all) and hides each tile's record icon.
	 */
	public void ResetAllImageView(int deviceId)
	{
		getImageView(deviceId, R.id.ivMyLiveView).setImageBitmap(null);
		
		getImageView(deviceId, R.id.ivLiveRecordingSingleCh).setVisibility(View.GONE);
		
		for(int i=0; i<4; i++){
			GetMultiCutImageViewByChId(deviceId, 4, i).setImageBitmap(null);
			getImageView(deviceId, getMultiCutRecordByChId(4, i)).setVisibility(View.GONE);
		}

		for(int i=0; i<6; i++){
			GetMultiCutImageViewByChId(deviceId, 6, i).setImageBitmap(null);
			getImageView(deviceId, getMultiCutRecordByChId(6, i)).setVisibility(View.GONE);
		}

		for(int i=0; i<9; i++){
			GetMultiCutImageViewByChId(deviceId, 9, i).setImageBitmap(null);
			getImageView(deviceId, getMultiCutRecordByChId(9, i)).setVisibility(View.GONE);
		}

		for(int i=0; i<12; i++){
			GetMultiCutImageViewByChId(deviceId, 12, i).setImageBitmap(null);
			getImageView(deviceId, getMultiCutRecordByChId(12, i)).setVisibility(View.GONE);
		}

		for(int i=0; i<16; i++){
			GetMultiCutImageViewByChId(deviceId, 16, i).setImageBitmap(null);
			getImageView(deviceId, getMultiCutRecordByChId(16, i)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies the source image into the grid view of the given device.
	 * @param src
	 * @param deviceId
	 * @param cutToId - view id of the target image in the device's grid
	 */
	public void CopyImageView(ImageView src, int deviceId, int cutToId)
	{
		CopyImageView(src, getImageView(deviceId, cutToId));
	}
	


	// Copy the picture of a frame's ImageView into another ImageView
	public void CopyImageView(int iCh, int frameIndex, ImageView ivDst) {
		// iCh is used as the view id and frameIndex as the grid page, the reverse of their order
		// in the parameter list.
		ImageView ivSrc = getImageView(frameIndex, iCh);
		CopyImageView(ivSrc, ivDst);
	}

	public void CopyImageView(ImageView ivSrc, ImageView ivDst) {
		// Only bitmap drawables can be copied. Any other drawable throws ClassCastException, which
		// is caught and printed; a null drawable leaves ivDst unchanged.
		try {
			Drawable drawable = ivSrc.getDrawable();
			if (drawable == null)
				return;
			ivDst.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * As in the copy overload, iCh is the view id on grid page frameIndex, and state is a View
	 * visibility constant.
	 */
	public void ShowImageView(int frameIndex, int iCh, int state) {
		ImageView iv = getImageView(frameIndex, iCh);
		iv.setVisibility(state);
	}

	/**
	 * Same lookup for a LinearLayout, with the same swapped use of the two ints.
	 */
	public void ShowLinearLayout(int frameIndex, int iCh, int state) {
		LinearLayout llt = getLinearLayout(frameIndex, iCh);
		llt.setVisibility(state);
	}

	// channel is zero-based
	public ImageView GetMultiCutImageViewByChId(int frameIndex, int MultNum,
			int channel) {
		// Maps a layout size and zero-based tile index to that tile's image view on page
		// frameIndex. MultNum 1 gives the single live view whatever channel is, and any other size
		// or an index past the layout returns null. For example, MultNum 9 with channel 4 gives
		// ivNvr9CutCh5.
		ImageView iv = null;
		switch (MultNum) {
		case 1:
			iv = getImageView(frameIndex, R.id.ivMyLiveView);
			break;

		case 4:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh4);
				break;
			}
			break;

		case 6:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh6);
				break;
			}
			break;

		case 9:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh6);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh7);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh8);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh9);
				break;
			}
			break;

		case 12:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh6);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh7);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh8);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh9);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh10);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh11);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh12);
				break;
			}
			break;

		case 16:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh6);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh7);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh8);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh9);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh10);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh11);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh12);
				break;
			case 12:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh13);
				break;
			case 13:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh14);
				break;
			case 14:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh15);
				break;
			case 15:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh16);
				break;
			}
			break;
		}
		return iv;
	}

	// channel is zero-based
	public ImageView GetMultiCutEmptyImageViewByChId(int frameIndex,
			int MultNum, int channel) {
		// Same mapping onto the Empty placeholder tiles, which SetEmptyImageNvrCut fills and
		// StartNvrCutMoveAnimation slides in.
		ImageView iv = null;
		switch (MultNum) {
		case 1:
			iv = getImageView(frameIndex, R.id.ivMyLiveViewEmpty);
			break;

		case 4:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh4Empty);
				break;
			}
			break;

		case 6:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh6Empty);
				break;
			}
			break;

		case 9:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh6Empty);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh7Empty);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh8Empty);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh9Empty);
				break;
			}
			break;

		case 12:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh6Empty);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh7Empty);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh8Empty);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh9Empty);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh10Empty);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh11Empty);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh12Empty);
				break;
			}
			break;

		case 16:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh6Empty);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh7Empty);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh8Empty);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh9Empty);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh10Empty);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh11Empty);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh12Empty);
				break;
			case 12:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh13Empty);
				break;
			case 13:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh14Empty);
				break;
			case 14:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh15Empty);
				break;
			case 15:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh16Empty);
				break;
			}
			break;
		}
		return iv;
	}

	/*
	 * Get pop animation for expanding or closing a channel of the layout.
	 * The channel is taken modulo the layout size, so 0 stands for the last channel.
	 */
	public int GetAnimIdForExpand(int iLayout, int channel, boolean blExpand) {
		// Every layout's expand case uses an mo_ animation. Layout sizes other than 4, 6, 9, 12
		// and 16 return 0. Example: layout 9 with channel 7 gives mo_9cut_ch7_exp or
		// mo_9cut_ch7_close.
		int id = 0;
		if (iLayout == 4) {
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_ch1_exp : R.anim.hd_ch1_close;
				break;
			case 2:
				id = blExpand ? R.anim.mo_ch2_exp : R.anim.hd_ch2_close;
				break;
			case 3:
				id = blExpand ? R.anim.mo_ch3_exp : R.anim.hd_ch3_close;
				break;
			case 0:
				id = blExpand ? R.anim.mo_ch4_exp : R.anim.hd_ch4_close;
				break;
			default:
				break;
			}
		} else if (iLayout == 6) {
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_6cut_ch1_exp_h
						: R.anim.mo_6cut_ch1_close_h;
				break;
			case 2:
				id = blExpand ? R.anim.mo_6cut_ch2_exp_h
						: R.anim.mo_6cut_ch2_close_h;
				break;
			case 3:
				id = blExpand ? R.anim.mo_6cut_ch3_exp_h
						: R.anim.mo_6cut_ch3_close_h;
				break;
			case 4:
				id = blExpand ? R.anim.mo_6cut_ch4_exp_h
						: R.anim.mo_6cut_ch4_close_h;
				break;
			case 5:
				id = blExpand ? R.anim.mo_6cut_ch5_exp_h
						: R.anim.mo_6cut_ch5_close_h;
				break;
			case 0:
				id = blExpand ? R.anim.mo_6cut_ch6_exp_h
						: R.anim.mo_6cut_ch6_close_h;
				break;
			}
		} else if (iLayout == 9) {
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_9cut_ch1_exp : R.anim.mo_9cut_ch1_close;
				break;
			case 2:
				id = blExpand ? R.anim.mo_9cut_ch2_exp : R.anim.mo_9cut_ch2_close;
				break;
			case 3:
				id = blExpand ? R.anim.mo_9cut_ch3_exp : R.anim.mo_9cut_ch3_close;
				break;
			case 4:
				id = blExpand ? R.anim.mo_9cut_ch4_exp : R.anim.mo_9cut_ch4_close;
				break;
			case 5:
				id = blExpand ? R.anim.mo_9cut_ch5_exp : R.anim.mo_9cut_ch5_close;
				break;
			case 6:
				id = blExpand ? R.anim.mo_9cut_ch6_exp : R.anim.mo_9cut_ch6_close;
				break;
			case 7:
				id = blExpand ? R.anim.mo_9cut_ch7_exp : R.anim.mo_9cut_ch7_close;
				break;
			case 8:
				id = blExpand ? R.anim.mo_9cut_ch8_exp : R.anim.mo_9cut_ch8_close;
				break;
			case 0:
				id = blExpand ? R.anim.mo_9cut_ch9_exp : R.anim.mo_9cut_ch9_close;
				break;
			}
		} else if (iLayout == 12) {
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_12cut_ch1_exp_h
						: R.anim.mo_12cut_ch1_close_h;
				break;
			case 2:
				id = blExpand ? R.anim.mo_12cut_ch2_exp_h
						: R.anim.mo_12cut_ch2_close_h;
				break;
			case 3:
				id = blExpand ? R.anim.mo_12cut_ch3_exp_h
						: R.anim.mo_12cut_ch3_close_h;
				break;
			case 4:
				id = blExpand ? R.anim.mo_12cut_ch4_exp_h
						: R.anim.mo_12cut_ch4_close_h;
				break;
			case 5:
				id = blExpand ? R.anim.mo_12cut_ch5_exp_h
						: R.anim.mo_12cut_ch5_close_h;
				break;
			case 6:
				id = blExpand ? R.anim.mo_12cut_ch6_exp_h
						: R.anim.mo_12cut_ch6_close_h;
				break;
			case 7:
				id = blExpand ? R.anim.mo_12cut_ch7_exp_h
						: R.anim.mo_12cut_ch7_close_h;
				break;
			case 8:
				id = blExpand ? R.anim.mo_12cut_ch8_exp_h
						: R.anim.mo_12cut_ch8_close_h;
				break;
			case 9:
				id = blExpand ? R.anim.mo_12cut_ch9_exp_h
						: R.anim.mo_12cut_ch9_close_h;
				break;
			case 10:
				id = blExpand ? R.anim.mo_12cut_ch10_exp_h
						: R.anim.mo_12cut_ch10_close_h;
				break;
			case 11:
				id = blExpand ? R.anim.mo_12cut_ch11_exp_h
						: R.anim.mo_12cut_ch11_close_h;
				break;
			case 0:
				id = blExpand ? R.anim.mo_12cut_ch12_exp_h
						: R.anim.mo_12cut_ch12_close_h;
				break;
			}
		} else if (iLayout == 16) {
			// The 16-tile close animations reuse the four hd_ch close animations by quadrant of
			// the 4 by 4 grid. Channels 1, 2, 5, 6 take hd_ch1_close; 3, 4, 7, 8 take
			// hd_ch2_close; 9, 10, 13, 14 take hd_ch3_close; and 11, 12, 15, 16 take hd_ch4_close.
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_16cut_ch1_exp : R.anim.hd_ch1_close;
				break;
			case 2:
				id = blExpand ? R.anim.mo_16cut_ch2_exp
						: R.anim.hd_ch1_close;
				break;
			case 3:
				id = blExpand ? R.anim.mo_16cut_ch3_exp
						: R.anim.hd_ch2_close;
				break;
			case 4:
				id = blExpand ? R.anim.mo_16cut_ch4_exp
						: R.anim.hd_ch2_close;
				break;
			case 5:
				id = blExpand ? R.anim.mo_16cut_ch5_exp
						: R.anim.hd_ch1_close;
				break;
			case 6:
				id = blExpand ? R.anim.mo_16cut_ch6_exp
						: R.anim.hd_ch1_close;
				break;
			case 7:
				id = blExpand ? R.anim.mo_16cut_ch7_exp
						: R.anim.hd_ch2_close;
				break;
			case 8:
				id = blExpand ? R.anim.mo_16cut_ch8_exp
						: R.anim.hd_ch2_close;
				break;
			case 9:
				id = blExpand ? R.anim.mo_16cut_ch9_exp
						: R.anim.hd_ch3_close;
				break;
			case 10:
				id = blExpand ? R.anim.mo_16cut_ch10_exp
						: R.anim.hd_ch3_close;
				break;
			case 11:
				id = blExpand ? R.anim.mo_16cut_ch11_exp
						: R.anim.hd_ch4_close;
				break;
			case 12:
				id = blExpand ? R.anim.mo_16cut_ch12_exp
						: R.anim.hd_ch4_close;
				break;
			case 13:
				id = blExpand ? R.anim.mo_16cut_ch13_exp
						: R.anim.hd_ch3_close;
				break;
			case 14:
				id = blExpand ? R.anim.mo_16cut_ch14_exp
						: R.anim.hd_ch3_close;
				break;
			case 15:
				id = blExpand ? R.anim.mo_16cut_ch15_exp
						: R.anim.hd_ch4_close;
				break;
			case 0:
				id = blExpand ? R.anim.mo_16cut_ch16_exp
						: R.anim.hd_ch4_close;
				break;
			}
		}
		return id;
	}


	 /**
	  * Hooks every tile image of one grid page, the single view and all 47 multi-tile views, to
	  * the touch routing below. setOnTouchListener casts each lookup and uses it at once, so every
	  * listed id is expected to be present in v.
	  */
	 public void SetViewOnTouchListener(View v) {

		 setOnTouchListener(v, R.id.ivMyLiveView);

		 setOnTouchListener(v, R.id.ivNvr4CutCh1);
		 setOnTouchListener(v, R.id.ivNvr4CutCh2);
		 setOnTouchListener(v, R.id.ivNvr4CutCh3);
		 setOnTouchListener(v, R.id.ivNvr4CutCh4);

		 setOnTouchListener(v, R.id.ivNvr6CutLandCh1);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh2);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh3);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh4);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh5);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh6);

		 setOnTouchListener(v, R.id.ivNvr9CutCh1);
		 setOnTouchListener(v, R.id.ivNvr9CutCh2);
		 setOnTouchListener(v, R.id.ivNvr9CutCh3);
		 setOnTouchListener(v, R.id.ivNvr9CutCh4);
		 setOnTouchListener(v, R.id.ivNvr9CutCh5);
		 setOnTouchListener(v, R.id.ivNvr9CutCh6);
		 setOnTouchListener(v, R.id.ivNvr9CutCh7);
		 setOnTouchListener(v, R.id.ivNvr9CutCh8);
		 setOnTouchListener(v, R.id.ivNvr9CutCh9);

		 setOnTouchListener(v, R.id.ivNvr12CutLandCh1);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh2);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh3);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh4);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh5);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh6);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh7);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh8);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh9);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh10);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh11);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh12);

		 setOnTouchListener(v, R.id.ivNvr16CutCh1);
		 setOnTouchListener(v, R.id.ivNvr16CutCh2);
		 setOnTouchListener(v, R.id.ivNvr16CutCh3);
		 setOnTouchListener(v, R.id.ivNvr16CutCh4);
		 setOnTouchListener(v, R.id.ivNvr16CutCh5);
		 setOnTouchListener(v, R.id.ivNvr16CutCh6);
		 setOnTouchListener(v, R.id.ivNvr16CutCh7);
		 setOnTouchListener(v, R.id.ivNvr16CutCh8);
		 setOnTouchListener(v, R.id.ivNvr16CutCh9);
		 setOnTouchListener(v, R.id.ivNvr16CutCh10);
		 setOnTouchListener(v, R.id.ivNvr16CutCh11);
		 setOnTouchListener(v, R.id.ivNvr16CutCh12);
		 setOnTouchListener(v, R.id.ivNvr16CutCh13);
		 setOnTouchListener(v, R.id.ivNvr16CutCh14);
		 setOnTouchListener(v, R.id.ivNvr16CutCh15);
		 setOnTouchListener(v, R.id.ivNvr16CutCh16);
	 }

	 private void setOnTouchListener(View v, final int ViewId){

		 ImageView Obj = (ImageView)v.findViewById(ViewId);
		 Obj.setOnTouchListener(new View.OnTouchListener(){
		 
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		
        		// The single live view gets the pan, pinch and PTZ gestures; every multi-tile view
        		// gets the swipe, tap and edit-mode handling.
        		if (ViewId != R.id.ivMyLiveView) {
        			return touchSingleGridCutView(v, event);
        		}
        		else {
        			return touchSingleGridLiveView(v, event);
        		}
        	}
		 });
	 }
	 
	 	/**
	 	 * Gesture handler for the single live view. With PTZ on, a drag past a threshold sends one
	 	 * move command, a tap marks a hot point, a quick double tap zooms there, and a pinch sends
	 	 * one zoom in or out. With PTZ off, drags pan a zoomed image or swipe to the next channel,
	 	 * and pinches scale the image. It returns true to keep receiving the gesture and false to
	 	 * let it go.
	 	 */
	 	private boolean touchSingleGridLiveView(View v, MotionEvent event){
	 		
	 		// With no channel, a running page animation, or gestures switched off on parent.mLive,
	 		// the touch goes back unprocessed.
	 		if (parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating || !parent.mLive.gestureFlag) {
	 			return false;
	 		}
			
			// mode: 0 = none, 1 = single finger drag, 2 = pinch zoom
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
				case MotionEvent.ACTION_DOWN:
					
					// ScrollDownX and ScrollDownY record the touch-down point. A 0 in ScrollDownX
					// later means this gesture has already been spent by a PTZ drag, because
					// dropPTZ clears it; a press exactly at x 0 is treated the same way.
					parent.ScrollDownX = (int)event.getX();
					parent.ScrollDownY = (int)event.getY();
					
					// Start of a one-finger gesture: the matrix and finger position are captured
					// as the base for every following move.
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = 1;
					
					break;
				case MotionEvent.ACTION_UP:
					
					// On lift, the image is first pulled back to between 1 and 5 panel widths if a
					// pan or pinch left it outside that range.
					checkZoom(true, (ImageView)v);
					
					// On a dependent DVR page (DvrDepCH above 16), the lift becomes a jump to the
					// touched channel instead of any PTZ action.
					if (!parent.ko.IsIndep && parent.DvrDepCH > 16) {
						return onTouchDvrDependent(v, event);
					}
					
					if (parent.PtzOn) {
						
						// If ScrollDownX is still set, the finger lifted without a move command
						// firing, so this lift counts as a tap.
						if (parent.ScrollDownX > 0) {
							
							LiveOO Obj = parent.ko;
							
							// EPTZ on stream 0, or DPTZ, counts as software PTZ support, which is
							// enough for the tap actions even without pan, tilt or zoom motors.
							boolean PtzSupport = ((Obj.myPtzEPTZ[0] || Obj.myPtzDPTZ) ? true : false);
							// If touchDownFlag is still set, this tap came within 500 ms of the
							// previous one: a double tap. It acts only on devices with software
							// PTZ or a zoom motor.
							if (touchDownFlag) {
									
								if (PtzSupport || Obj.myPtzZoom[0]) {
									
									// Plays the zoom-max icon at the hot point stored by the first
									// tap.
									showPtzZoomMaxAnim(false);
									
									// Code 9998 with value 1 goes out only when the device has
									// software PTZ, or both pan and tilt.
									if (PtzSupport || (Obj.myPtzPan[0] && Obj.myPtzTilt[0])) {
										parent.mLive.SetPtzButton(9998, 1);
									}

									
									// EPTZ devices switch EPTZ through parent.SetEPTZ after 3 s;
									// others get PTZ_ZOOM_MAX after the same 3 s delay from
									// SetPtzZoomMax.
									if (Obj.myPtzEPTZ[0]) {
										
										new Handler().postDelayed(
											new Runnable(){
												@Override
												public void run() {
													
													parent.SetEPTZ();
												}
											}, 3000);
									}
									else {
										SetPtzZoomMax();
									}
								}
								
								// Closing the window here makes the pending
								// showHotPointIconHandler message do nothing, so the first tap's
								// single-tap action is dropped.
								touchDownFlag = false;
							}
							else {
								
								if (PtzSupport || Obj.myPtzPan[0] || Obj.myPtzTilt[0] || Obj.myPtzZoom[0]) {
								
									// First tap. With EPTZ present but switched off, the tap only
									// opens the double-tap window; otherwise it also schedules the
									// single-tap hot point action. Devices with none of these
									// capabilities ignore the tap.
									if (Obj.myPtzEPTZ[0] || Obj.myPtzDPTZOn || Obj.myPtzPan[0] || Obj.myPtzTilt[0]) {
									
										if (Obj.myPtzEPTZ[0] && parent.ePTZ_On == false) {
											waitforCloseTouchDownFlag();
										}
										else {
											waitforCloseHotPointFocus();
										}
									}
								}
							}
						}
						else {
							// The finger lifted after a move command was sent. If that command
							// left a joystick arrow up, the arrow is hidden and PTZ_STOP ends the
							// motion.
							if (JoyStickIndex > 0 ) {
								showPtzJoystick(JoyStickIndex, View.GONE);
								
								clickSetPtzCommand(PelmetraLib.PTZ_STOP);
								JoyStickIndex = 0;
							}
						}
					}
					// Cleared on every lift that gets this far, so the next gesture starts without
					// a recorded press.
					parent.ScrollDownX = 0;
					
				// ACTION_UP falls through to here, so any finger lift that reaches this point ends
				// the drag or pinch and re-arms pinch zoom.
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					ZoomingFlag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					
					if (mode == 1) {
						
						// Distance of the finger from where it landed, not from the last move.
						// Only a non-zero horizontal distance lets the move be examined at all,
						// even for a vertical drag.
						float FingerX = event.getX() - prev.x;
						// DD is the drag threshold: a diagonal needs both distances beyond DD, and
						// a straight move needs one beyond 2 * DD. With DD at 60, a drag of (-70,
						// -80) is a diagonal, while (-130, -10) is a straight move.
						int DD = sc(60);
						
						if (FingerX != 0) {
							
							if (parent.PtzOn) {
								
								// Once dropPTZ has fired for this drag it clears ScrollDownX, so
								// later moves of the same drag send nothing.
								if (parent.ScrollDownX == 0) {
									return true;
								}
								float FingerY = event.getY() - prev.y;
								
								LiveOO Obj = parent.ko;
								
								// Here software PTZ means EPTZ or DPTZ currently switched on,
								// unlike the capability test used on lift.
								boolean PtzSupport = ((parent.ePTZ_On || Obj.myPtzDPTZOn) ? true : false);
		                        
								boolean Direct8 = false;
								boolean Direct8Go = false;
								boolean DirectGo = false;
								boolean HybridOnvif = false;
		                        
								
								// A failure part way through leaves the remaining flags false, so
								// fewer directions are allowed.
								try {
									HybridOnvif = (Obj.IsHybrid && Obj.myDvrDCCS[0]);
									// Eight directions are offered to IP cameras and hybrid ONVIF
									// channels; other devices get only the four straight moves.
									Direct8 = (Obj.IsIPCam || HybridOnvif);
					                Direct8Go = (PtzSupport || (Obj.myPtzPan[0] && Obj.myPtzTilt[0]) || HybridOnvif);
				                    DirectGo = PtzSupport || HybridOnvif;
			                    
								} catch (Exception e) {
									
									e.printStackTrace();
								}
				                
				                LOG(TypeDefine.LL.V, "Direct8=" + Direct8 +
						                             ", Direct8Go=" + Direct8Go +
						                             ", diffX=" + FingerX +
						                             ", diffY=" + FingerY +
						                             ", DD=" + DD);
						                             
								// Diagonal codes point opposite to the finger: a drag up and to
								// the left gives 23, which dropPTZ sends as PTZ_MOVE_RIGHT_DOWN.
								// When a diagonal matches but Direct8Go is false, the else-if
								// chain stops and no straight move is tried.
								if (Direct8 && FingerX < -DD && FingerY < -DD) {
									
									if (Direct8Go) {
										return dropPTZ(23, HybridOnvif);
									}
								}
								else if (Direct8 && FingerX > DD && FingerY < -DD) {
									
									if (Direct8Go) {
										return dropPTZ(22, HybridOnvif);
									}
								}
								else if (Direct8 && FingerX < -DD && FingerY > DD) {
									
									if (Direct8Go) {
										return dropPTZ(21, HybridOnvif);
									}
								}
								else if (Direct8 && FingerX > DD && FingerY > DD) {
									
									if (Direct8Go) {
										return dropPTZ(20, HybridOnvif);
									}
								}
								else if (FingerX < -DD * 2) {
									
									// Straight moves need software PTZ, a hybrid ONVIF channel, or
									// the matching pan or tilt motor, and they also map opposite
									// to the finger: a left drag (25) sends PTZ_MOVE_RIGHT and an
									// upward drag (27) sends PTZ_MOVE_DOWN.
									if (DirectGo || Obj.myPtzPan[0]) {
										return dropPTZ(25, HybridOnvif);
									}
								}
								else if (FingerX > DD * 2) {
									
									if (DirectGo || Obj.myPtzPan[0]) {
										return dropPTZ(24, HybridOnvif);
									}
								}
								else if (FingerY < -DD * 2) {

									if (DirectGo || Obj.myPtzTilt[0]) {
										return dropPTZ(27, HybridOnvif);
									}
								}
								else if (FingerY > DD * 2) {

									if (DirectGo || Obj.myPtzTilt[0]) {
										return dropPTZ(26, HybridOnvif);
									}
								}
							}
							else if (CanDragImage()) {
								//-------- translate ---------//
								matrix.set(savedMatrix);
								// Pans the zoomed image by the finger's total offset from the
								// start of the drag.
								matrix.postTranslate(FingerX, event.getY() - prev.y);
							}
							else {
								// With PTZ off and the image no wider than 1.1 panel widths, a
								// horizontal drag beyond DD swipes: right gives 24 and left gives
								// 25, both passed to parent.SingleGridSlideAnimation.
								if (FingerX  > DD) return parent.SingleGridSlideAnimation(24);
								else if (FingerX  < -DD) return parent.SingleGridSlideAnimation(25);
							}
						}
					}
					else if (mode == 2) {
						// Spacings of 10 pixels or less are skipped.
						float newDist = spacing(event);
						
						if (newDist > 10f) {

                            if (parent.PtzOn) {
								
								if (ZoomingFlag) {
									return true;
								}
								// A pinch must change the spacing by more than 100 pixels from its
								// start before one zoom command goes out. With dist at 300,
								// closing to 190 zooms out and opening to 410 zooms in.
								if (dist - newDist > 100) {
									
									LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + dist + " => " + newDist);
									// Channel 0 is passed, so the EPTZ test reads stream 0 of
									// parent.ko.myPtzEPTZ.
									SetPtzZoomInMore(0, false);
									ZoomingFlag = true;
									
								}
								else if(newDist - dist > 100){
									LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + dist + " => " + newDist);
									SetPtzZoomInMore(0, true);
									ZoomingFlag = true;
								}
							}
                            else if (parent.ScaleFullFlag) {
                            	// Scales relative to the pinch start, about the pinch centre: dist
                            	// 200 and newDist 300 give 1.5 times the saved matrix. Growth
                            	// stops once the image is over 4 panel widths, but shrinking goes
                            	// on until the lift-time checkZoom refits it.
                            	float scale = newDist / dist;

                                if (scale > 1) {

                                    boolean IsMax = IsZoomInMax();
                                    if (IsMax) return true;
								}
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
					}
					
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// The spacing is stored even when the second finger is too close. mode then
					// stays 1, so the gesture keeps acting as a drag.
					dist = spacing(event);
					
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2;
					}
					
					break;
			}
			
			// Every event that reaches this point applies the matrix to the view and re-centres
			// it; the early returns above leave the view untouched.
			ImageView view = (ImageView) v;
			view.setImageMatrix(matrix);
			
			center(view);
			return true;
	 	}
	 	
	 	/**
	 	 * Turns direction code 20 to 27 into its PTZ move command and arrow icon. Clearing
	 	 * ScrollDownX first makes the rest of the drag inert and tells the lift that a command was
	 	 * sent. With JoyStick true, the arrow stays up and is remembered in JoyStickIndex until
	 	 * the lift sends PTZ_STOP; otherwise it shows for 3 s. Unknown codes send nothing, and the
	 	 * method always returns true so the drag stays with this view.
	 	 */
	 	private boolean dropPTZ(int Direction, boolean JoyStick) {
	 		
	 		LOG("dropPTZ directIndex=" + Direction);
	 		
	 		parent.ScrollDownX = 0;
	 		
			int rId = 0;
			switch (Direction) {

				case 20:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
					rId = R.id.ivZoomMoveLeftUp;
					break;
				case 21:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
					rId = R.id.ivZoomMoveRightUp;
					break;
				case 22:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
					rId = R.id.ivZoomMoveLeftDown;
					break;
				case 23:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN);
					rId = R.id.ivZoomMoveRightDown;
					break;
				case 24:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT);
					rId = R.id.ivZoomMoveLeft;
					break;
				case 25:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT);
					rId = R.id.ivZoomMoveRight;
					break;
				case 26:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_UP);
					rId = R.id.ivZoomMoveUp;
					break;
				case 27:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_DOWN);
					rId = R.id.ivZoomMoveDown;
					break;
			}
			
			if (rId > 0) {
				
				if (JoyStick) {
					
					JoyStickIndex = rId;
					showPtzJoystick(rId, View.VISIBLE);
				}
				else {
					
					showPtzMoveAnimation(rId);
				}
			}
			LOG("dropPTZ JoyStick=" + JoyStick + ", rid=" + rId + " return true!!!");
			return true;	
	 	}
	 	
		/**
		 * Sends PtzCmd through parent.mLive.SetPtzButton with code 9999. Move, zoom-more, zoom-max
		 * and stop commands skip the command feedback animation, and every other command plays it.
		 * Preset go and set commands also clear the highlight of every preset button.
		 */
		public void clickSetPtzCommand(int PtzCmd) {
			
			// The move test is a range, so every movement command must lie between
			// PTZ_MOVE_LEFT_UP and PTZ_MOVE_DOWN; the two preset tests below rely on ranges in the
			// same way.
			if ((PtzCmd >= PelmetraLib.PTZ_MOVE_LEFT_UP && PtzCmd <= PelmetraLib.PTZ_MOVE_DOWN) ||
					PtzCmd == PelmetraLib.PTZ_ZOOM_IN_MORE || 
					PtzCmd == PelmetraLib.PTZ_ZOOM_OUT_MORE ||
					PtzCmd == PelmetraLib.PTZ_ZOOM_MAX ||
					PtzCmd == PelmetraLib.PTZ_STOP){
				
			}
			else {
				showPtzCmdAnim();
			}
			
			if ((PtzCmd >= PelmetraLib.PTZ_GOTO_PRESET1 && PtzCmd <= PelmetraLib.PTZ_GOTO_PRESET6) ||
				(PtzCmd >= PelmetraLib.PTZ_SET_PRESET1 && PtzCmd <= PelmetraLib.PTZ_SET_PRESET6)) {
				
				parent.clearAllPresetBtn();
			}
			
			parent.mLive.SetPtzButton(9999, PtzCmd);
		}
		
		
		/**
		 * Hides all eight direction arrows; _ShowPtzMoveIcon calls it first, so at most one arrow
		 * is up after that call.
		 */
		private void hidePtzMoveIconAll() {
			
			ImageView myView;
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveLeftUp);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveRightUp);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveLeftDown);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveRightDown);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveLeft);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveRight);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveUp);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveDown);
			myView.setVisibility(View.GONE);
		}
		
		/**
		 * Hides the arrows plus the zoom-in-more, zoom-out-more and quick PTZ touch icons.
		 */
		public void _HidePtzIconAll() {

            hidePtzMoveIconAll();

			ImageView myView;

			myView = (ImageView)findViewById(R.id.ivZoomInMore);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomOutMore);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
			myView.setVisibility(View.GONE);
		}
		
		/**
		 * Shows only the arrow for code 20 to 27, or hides all of them when Show is false; other
		 * codes just hide all.
		 */
		public void _ShowPtzMoveIcon(int directIndex, boolean Show) {
			
			hidePtzMoveIconAll();
			
			ImageView myView;
			int viewGoneOrVisibility = (Show ? View.VISIBLE : View.GONE);
			
			switch (directIndex) {
				case 20:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveLeftUp);
					myView.setVisibility(viewGoneOrVisibility);
					break;
					
				case 21:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveRightUp);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 22:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveLeftDown);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 23:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveRightDown);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 24:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveLeft);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 25:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveRight);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 26:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveUp);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 27:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveDown);
					myView.setVisibility(viewGoneOrVisibility);
					break;
			}
		}
		
		/**
		 * Sets the visibility of any view by id; the joystick arrow uses it with the arrow's view
		 * id.
		 */
		public void showPtzJoystick(int viewId, int viewStatus) {
			
			ImageView myView = (ImageView)findViewById(viewId);
			myView.setVisibility(viewStatus);
		}
		
		/**
		 * Shows the arrow and makes it INVISIBLE again after 3 s. Each call posts its own hide
		 * from a fresh Handler, so overlapping calls each schedule a hide.
		 */
		private void showPtzMoveAnimation(int RId) {
			
			final ImageView Obj = (ImageView)findViewById(RId);
			if (Obj != null) {
				
				Obj.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable(){
		        	@Override
		        	public void run() {
		        		Obj.setVisibility(View.INVISIBLE);
		        	}
				}, 3000);
			}
		}
		
		/**
		 * Same pattern for the zoom-in-more or zoom-out-more icon, hidden after 2 s.
		 */
		public void showZoomInMore(boolean ZoomIn) {
			
			final ImageView myView = (ImageView)findViewById(ZoomIn ? R.id.ivZoomInMore : R.id.ivZoomOutMore);
			myView.setVisibility(View.VISIBLE);
			
			new Handler().postDelayed(new Runnable(){
	        	@Override
	        	public void run() {
	        		myView.setVisibility(View.INVISIBLE);
	        	}
			}, 2000);
		}
		
		/**
		 * Restarts the feedback icon sequence. Each step removes its pending message first, so a
		 * repeat within 2 s starts over instead of stacking. Frames come at 0, 500, 1000 and 1500
		 * ms, and the icon hides at 2000 ms.
		 */
		public void showPtzCmdAnim() {
        	
			ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
	        
	        Message msg = myHandler.obtainMessage(1);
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
			
			msg = myHandler.obtainMessage(0);
			myHandler.removeMessages(0);
			myHandler.sendMessageDelayed(msg, 2000);
		}
		
		/**
		 * Centres the touch-down wave on (xPos, yPos) by moving its top-left corner back sc(12) on
		 * each axis, then plays wave_touch_down. The view must sit in a FrameLayout for
		 * setViewMargins.
		 */
		public void showQuickPtzTouchDownAnim(int xPos, int yPos) {
			
			ImageView myView = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
			myView.setVisibility(View.VISIBLE);
			
			xPos -= sc(12);
			yPos -= sc(12);
			
			setViewMargins(myView, xPos, yPos, 0, 0);
			myView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.wave_touch_down));
		}
		

 	
    /**
     * Places the zoom-max icon with its top-left corner sc(30) above and to the left of
     * parent.HotPointX and HotPointY; IsFocus also subtracts the top of ivAnim from y. Frames step
     * every second and the icon hides at 6 s. Removing pending messages first restarts a sequence
     * already running.
     */
    public void showPtzZoomMaxAnim(boolean IsFocus)
    {
        ivZoomMaxAnimation = (ImageView) findViewById(R.id.ivZoomMaxAnimation);

        int x = parent.HotPointX - sc(30);
        int y = parent.HotPointY - sc(30);

        if (IsFocus)
            y = y - ((ImageView) findViewById(R.id.ivAnim)).getTop();

        setViewMargins(ivZoomMaxAnimation, x, y, 0, 0);

        //set animation once
        Message msg = zoomMaxHandler.obtainMessage(1);
        zoomMaxHandler.removeMessages(1);
        zoomMaxHandler.sendEmptyMessage(1);

        //1
        msg = zoomMaxHandler.obtainMessage(2);
        zoomMaxHandler.removeMessages(2);
        zoomMaxHandler.sendMessageDelayed(msg, 1000);
        //2
        msg = zoomMaxHandler.obtainMessage(3);
        zoomMaxHandler.removeMessages(3);
        zoomMaxHandler.sendMessageDelayed(msg, 2000);
        //3
        msg = zoomMaxHandler.obtainMessage(4);
        zoomMaxHandler.removeMessages(4);
        zoomMaxHandler.sendMessageDelayed(msg, 3000);
        //4
        msg = zoomMaxHandler.obtainMessage(5);
        zoomMaxHandler.removeMessages(5);
        zoomMaxHandler.sendMessageDelayed(msg, 4000);
        //5
        msg = zoomMaxHandler.obtainMessage(6);
        zoomMaxHandler.removeMessages(6);
        zoomMaxHandler.sendMessageDelayed(msg, 5000);
        //end
        msg = zoomMaxHandler.obtainMessage(0);
        zoomMaxHandler.removeMessages(0);
        zoomMaxHandler.sendMessageDelayed(msg, 6000);
    }
    	
/**
 * Centres the hot point icon on the stored hot point with an sc(12) offset and makes it INVISIBLE
 * after 2 s.
 */
public void showHotPointAnimation()
    {
        final ImageView ivHotPoint = (ImageView) findViewById(R.id.ivHotPointFocus);
        ivHotPoint.setVisibility(View.VISIBLE);

        int x = parent.HotPointX - sc(12);
        int y = parent.HotPointY - sc(12);

        setViewMargins(ivHotPoint, x, y, 0, 0);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() { //hide hot point icon
            public void run() {
                ivHotPoint.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Stores the tap position as the hot point and opens the 500 ms double-tap window. A plain
     * thread sleeps and then messages showHotPointIconHandler, whose work runs on that handler's
     * looper thread.
     */
    private void waitforCloseHotPointFocus()
    {
        parent.HotPointX = parent.ScrollDownX;
        parent.HotPointY = parent.ScrollDownY;
        touchDownFlag = true;

        new Thread(new Runnable() { //Show hot point icon after a short delay
            public void run() {
                try {
                    Thread.sleep(500);
                    showHotPointIconHandler.sendEmptyMessage(1);
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Same window, but the timer thread only clears touchDownFlag, so a lone tap does nothing
     * else.
     */
    private void waitforCloseTouchDownFlag()
    {
        parent.HotPointX = parent.ScrollDownX;
        parent.HotPointY = parent.ScrollDownY;
        touchDownFlag = true;

        new Thread(new Runnable() { //Clear touch down flag after a short delay
            public void run() {
                try {
                    Thread.sleep(500);
                    touchDownFlag = false;
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Sends PTZ_ZOOM_MAX after 3 s from a background thread. PTZ_ZOOM_MAX is one of the commands
     * that skip the feedback animation in clickSetPtzCommand.
     */
    public void SetPtzZoomMax()
    {
        new Thread(new Runnable() { //Wait three seconds, then send zoom max command
            public void run() {
                try {
                    Thread.sleep(3000);
                    clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_MAX);
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Applies the result of a pinch. For an EPTZ channel, the pinch toggles EPTZ only when it
     * points the other way from the current state: in while off, or out while on. A pinch in while
     * already on returns before the icon shows. Other channels get PTZ_ZOOM_IN_MORE or
     * PTZ_ZOOM_OUT_MORE, and failures are swallowed.
     */
    private void SetPtzZoomInMore(int Channel, boolean direction)
    {
        try {
            parent.ScrollDownX = 0; //clear user ScrollDownX

            if (parent.ko.myPtzEPTZ[Channel]) { //For EPTZ Ch
                if (direction && !parent.ePTZ_On || !direction && parent.ePTZ_On)
                    parent.SetEPTZ();
                else
                    return;
            } //End EPTZ Ch
            else {
                clickSetPtzCommand(direction ? PelmetraLib.PTZ_ZOOM_IN_MORE : PelmetraLib.PTZ_ZOOM_OUT_MORE);
            }

            showZoomInMore(direction); //set ZoomInIconAnimation
        } catch (Exception e) {
        }
    }

/**************************************************************************/
/*********************Special Touch for DVR*****************************/
/**************************************************************************/

    private boolean onTouchDvrDependent(View v, MotionEvent event)
    {
        // On a lift, splits the dependent DVR view into an even grid numbered row by row: DvrDepCH
        // 8017 is 2 by 2, 8018 is 3 by 3, and 8019 is 4 by 4. Example in 8019 on an 800 by 600
        // view: offsets are 200 and 150, so a touch at (450, 320) falls in column 3 of row 3,
        // channel 11. Other events are consumed without action.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            int totalWidth = v.getWidth();
            int totalHeight = v.getHeight();

            // A nowCH that stays 0 (an unknown DvrDepCH) or goes above parent.ko.VideoChNum is
            // only logged.
            int nowCH = 0;

            switch (parent.DvrDepCH)
            {
                case 8017:
                    int offsetWidth = totalWidth / 2;
                    int offsetHeight = totalHeight / 2;

                    // x picks the column and y the row: right and lower gives 4, right upper 2,
                    // left lower 3, left upper 1. Tests use >, so a point exactly on a boundary
                    // goes to the left or upper cell.
                    if (touchX > offsetWidth && touchY > offsetHeight)
                        nowCH = 4;
                    else if (touchX > offsetWidth)
                        nowCH = 2;
                    else if (touchY > offsetHeight)
                        nowCH = 3;
                    else
                        nowCH = 1;

                    break;

                case 8018:
                    offsetWidth = totalWidth / 3;
                    offsetHeight = totalHeight / 3;

                    // Columns are tested from the right and rows from the bottom, so the first
                    // true test names the cell.
                    if (touchX > offsetWidth * 2 && touchY > offsetHeight * 2)
                        nowCH = 9;
                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight)
                        nowCH = 6;
                    else if (touchX > offsetWidth * 2)
                        nowCH = 3;

                    else if (touchX > offsetWidth && touchY > offsetHeight * 2)
                        nowCH = 8;
                    else if (touchX > offsetWidth && touchY > offsetHeight)
                        nowCH = 5;
                    else if (touchX > offsetWidth)
                        nowCH = 2;

                    else if (touchY > offsetHeight * 2)
                        nowCH = 7;
                    else if (touchY > offsetHeight)
                        nowCH = 4;
                    else
                        nowCH = 1;

                    break;

                case 8019:
                    offsetWidth = totalWidth / 4;
                    offsetHeight = totalHeight / 4;

                    if (touchX > offsetWidth * 3 && touchY > offsetHeight * 3)
                        nowCH = 16;
                    else if (touchX > offsetWidth * 3 && touchY > offsetHeight * 2)
                        nowCH = 12;
                    else if (touchX > offsetWidth * 3 && touchY > offsetHeight)
                        nowCH = 8;
                    else if (touchX > offsetWidth * 3)
                        nowCH = 4;

                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight * 3)
                        nowCH = 15;
                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight * 2)
                        nowCH = 11;
                    else if (touchX > offsetWidth * 2 && touchY > offsetHeight)
                        nowCH = 7;
                    else if (touchX > offsetWidth * 2)
                        nowCH = 3;

                    else if (touchX > offsetWidth && touchY > offsetHeight * 3)
                        nowCH = 14;
                    else if (touchX > offsetWidth && touchY > offsetHeight * 2)
                        nowCH = 10;
                    else if (touchX > offsetWidth && touchY > offsetHeight)
                        nowCH = 6;
                    else if (touchX > offsetWidth)
                        nowCH = 2;

                    else if (touchY > offsetHeight * 3)
                        nowCH = 13;
                    else if (touchY > offsetHeight * 2)
                        nowCH = 9;
                    else if (touchY > offsetHeight)
                        nowCH = 5;
                    else
                        nowCH = 1;

                    break;
            }

            //go to CH
            if (nowCH > 0 && nowCH <= parent.ko.VideoChNum)
                parent.goDvrDepCutToSingleCh(nowCH);
            else
                LOG(TypeDefine.LL.W, "Touch Channel=" + nowCH);
        }

        return true;
    }
/**************************************************************************/
/*********************ImageView Control*****************************/
/**************************************************************************/


    public void minZoom()
    {
        // Uniform fit factor of the bitmap into the panel: 1920 by 1080 into 1280 by 800 gives
        // min(0.667, 0.741) = 0.667. postScale multiplies the current matrix, so the result fits
        // only when the matrix starts unscaled.
        float scale = Math.min((float) parent.PanelWidth / (float) parent.m_bmp.getWidth(), (float) parent.PanelHeight / (float) parent.m_bmp.getHeight()); //Scale to fit the screen
        matrix.postScale(scale, scale);
    }

    public void updateImageSize(int VideoCh, int Address)
    {
        // Fits the shared matrix for one tile. The net result is a full stretch to the panel,
        // because initImageSize ends with checkZoom(false) and checkZoom(true) then finds the
        // width already in range.
        ImageView image = getImageView(VideoCh, Address);
        initImageSize(image);
        checkZoom(true, image);
    }

    public void initImageSize(ImageView image)
    {
        // Does nothing until parent.m_bmp exists, since every size here is derived from that
        // bitmap.
        if (parent.m_bmp == null)
            return;

        minZoom();
        center(image);

        image.setImageMatrix(matrix);

        checkZoom(false, image);
    }

    /**
     * True when the mapped bitmap is wider than 1.1 panel widths. With a 1000-pixel panel, a
     * 1200-pixel image can be panned, while with a 1050-pixel one drags swipe instead.
     */
    public boolean CanDragImage()
    {
        if (parent.m_bmp == null)
            return false;

        boolean result = false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);
        float width = rect.width();
        if (width > parent.PanelWidth * 1.1f)
            result = true;

        return result;
    }

    /**
     * True beyond 4 panel widths, the cap on pinch growth when PTZ is off.
     */
    public boolean IsZoomInMax()
    {
        if (parent.m_bmp == null)
            return false;

        boolean result = false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);
        float width = rect.width();
        if (width > parent.PanelWidth * 4f)
            result = true;

        return result;
    }

    /**
     * With matchScreen true, any width from 1 to 5 panel widths is kept; otherwise the image is
     * scaled uniformly to fit, so a 500 by 300 image in a 1000 by 600 panel doubles and a 6000 by
     * 3600 one shrinks to a sixth. With matchScreen false, each axis is stretched separately to
     * fill the panel exactly. The result is then centred and applied to image.
     */
    public void checkZoom(boolean matchScreen, ImageView image)
    {
        if(parent.m_bmp == null)
			return;

        float scale = 1;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();

        // Between 1 and 5 panel widths nothing changes, so a pinch or pan inside that range
        // survives the lift.
        if (matchScreen) {
            if (width >= parent.PanelWidth && width <= parent.PanelWidth * 5)
                return;
            else {
                scale = Math.min((float) parent.PanelWidth / (float) width, (float) parent.PanelHeight / (float) height); //Scale to fit the screen
                matrix.postScale(scale, scale);
            }
        } else {
            // Separate X and Y factors can change the aspect ratio: 800 by 600 into a 1000 by 500
            // panel scales by 1.25 and 0.833.
            scale = (float) parent.PanelWidth / (float) width;
            float scaleY = (float) parent.PanelHeight / (float) height;
            matrix.postScale(scale, scaleY);
        }

        center(image);

        image.setImageMatrix(matrix);
    }

    /**
     * Computes one translation for the shared matrix. An axis smaller than the panel is centred:
     * width 800 in a 1000-pixel panel with left at 50 moves by 50, to left 100. A larger axis is
     * shifted so no gap shows at its leading edge, or else at its trailing edge. The vertical
     * trailing case measures against the view's own height rather than PanelHeight.
     */
    public void center(ImageView image)
    {
        if (parent.m_bmp == null)
            return;

        float deltaX = 0;
        float deltaY = 0;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, parent.m_bmp.getWidth(), parent.m_bmp.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        // An image exactly as tall as the panel is pinned to top 0.
        if (height < parent.PanelHeight)
            deltaY = (parent.PanelHeight - height) / 2 - rect.top;
        else if (rect.top > 0 || height == parent.PanelHeight)
            deltaY = -rect.top;
        else if (rect.bottom < parent.PanelHeight)
            deltaY = image.getHeight() - rect.bottom;


        if (width < parent.PanelWidth)
            deltaX = (parent.PanelWidth - width) / 2 - rect.left;
        else if (rect.left > 0)
            deltaX = -rect.left;
        else if (rect.right < parent.PanelWidth)
            deltaX = parent.PanelWidth - rect.right;

        matrix.postTranslate(deltaX, deltaY);
    }


    /**
     * Distance between pointers 0 and 1: points (0,0) and (30,40) give 50. The event must carry
     * two pointers.
     */
    public float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the midpoint of pointers 0 and 1 in point, reusing the caller's object.
     */
    public void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
/**************************************************************************************************************/
/**************************************Touch event in single mode*******************************************/
/**************************************************************************************************************/

    public boolean touchSingleGridCutView(View v, MotionEvent event)
    {
        // Handles taps and swipes on a multi-tile view. ACTION_DOWN stores x and falls into the
        // move check, where the distance is 0. A move more than sc(30) to the left slides with 25,
        // and to the right with 24. A lift while ScrollDownX is still set opens the touched tile
        // as a single channel through parent.goNvrMultiCutToSingleCh.
        if (parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating) //no channel and IsAnimating --> no action
            return false;

        // Live record edit and NVR audio edit each take over tile taps before any swipe handling;
        // record edit wins if both are set.
        if (parent.LiveRecEdit) //live recordering proc
            return LiveRecordOnTouch(v, event);
        else if (parent.AudioNvrCheckEdit) //settting NVR audio ch proc
            return NvrAudioCheckOnTouch(v, event);

        int action = event.getAction();

        switch (action) { //Screen switching method datumPoint for change channel

        case MotionEvent.ACTION_DOWN:
            parent.ScrollDownX = (int) event.getX();
        case MotionEvent.ACTION_MOVE:
            if (parent.ScrollDownX > 0) {
                int scroll_limit_x = sc(30); //30~50

                int delta_x = (int) event.getX() - parent.ScrollDownX;

                if (delta_x < -scroll_limit_x) //Swiped to the left
                    return parent.SingleGridSlideAnimation(25);
                else if (delta_x > scroll_limit_x) { //Swiped to the right
                    return parent.SingleGridSlideAnimation(24);
                }
            }

            break;
        case MotionEvent.ACTION_UP:

            if (parent.ScrollDownX > 0)
                parent.goNvrMultiCutToSingleCh(v);

            parent.ScrollDownX = 0; //clear user ScrollDownX

            break;
        }

        return true;
    }

/**********************************************************************************************************************/	
/*******************************************Motion Edit and others*****************************************************/
/**************************************************************************************************************/

    private boolean LiveRecordOnTouch(View v, MotionEvent event)
    {
        // Only the lift matters. selectCH is the 1-based tile number; a tile above VideoChNum is
        // skipped, and channels flagged as unable to record live get the onlySupportH264 toast.
        // Address, the grid page index, is HD_SINGLE_CH minus 1.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP) //Update only Action_UP
            return true;

        int Address = parent.mLive.HD_SINGLE_CH - 1;

        try {
            int selectCH = getMultiCutModeCh(v, false);

            // Tiles with video loss, video cover, or a frame still loading on this page are
            // skipped. The loss and cover flags are indexed by zero-based channel, the progress
            // flags by page and channel.
            if (selectCH > 0)
                if (parent.bVLossNVR[selectCH - 1] || parent.bVCoverNVR[selectCH - 1] || parent.bNvrCutProgress[Address][selectCH - 1]) {

                Log.w("KKK", "bVLossNVR[" + (selectCH - 1) + "]=" + parent.bVLossNVR[selectCH - 1] + ", bVCoverNVR[" +
                        (selectCH - 1) + "]=" + parent.bVCoverNVR[selectCH - 1]);

                return true;
                }

            if (selectCH > parent.ko.VideoChNum)
                return true;

            //////////////////////////////// set icon to check channel /////////////////////////////////
            if (!parent.ko.IsCanLiveRecord[selectCH - 1]) {
                PelmetraLib.showToast(mContext, R.string.onlySupportH264);
                return true;
            }

            LiveRecordChSet(Address, v, selectCH - 1);
            //////////////////////////////// set icon to check channel /////////////////////////////////
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Toggles recording for zero-based VideoCh through parent.toggleLiveRecordCh and paints the
     * tile's Check overlay red when the toggle returns true.
     */
    private void LiveRecordChSet(int Address, View v, int VideoCh)
    {
        ImageView checkImg = getImageView(Address, getLiveRecordMask(v, false));

        if (checkImg == null)
            return;

        boolean ret = parent.toggleLiveRecordCh(VideoCh);
        checkImg.setImageResource(ret ? R.drawable.live_record_r : R.drawable.live_record);
    }

/*********************************Audio set of NVR*****************************/
    private boolean NvrAudioCheckOnTouch(View v, MotionEvent event)
    {
        // On a lift, passes the 1-based tile number to parent.setNvrAudioCh; an unmapped view
        // passes 0.
        int action = event.getAction();

        if (action != MotionEvent.ACTION_UP) //Update only Action_UP
            return true;

        int selectCH = getMultiCutModeCh(v, false);
        parent.setNvrAudioCh(selectCH);

        return true;
    }
/********************************Audio set of NVR*****************************/

	
	private int getLiveRecordMask(View view, boolean isMask) {
		// Maps a tile view to its overlay: the Mask view when isMask is set, the Check view
		// otherwise. Portrait and landscape 6-tile views each have their own overlays. Null or
		// unmapped views give 0.
		if (view == null)
			return 0;

		int viewId = view.getId();
		int skin = 0;

		if (isMask) {
			switch (viewId) {
			case R.id.ivNvr12CutLandCh1:
				skin = R.id.ivNvr12CutLandCh1Mask;
				break;
			case R.id.ivNvr12CutLandCh2:
				skin = R.id.ivNvr12CutLandCh2Mask;
				break;
			case R.id.ivNvr12CutLandCh3:
				skin = R.id.ivNvr12CutLandCh3Mask;
				break;
			case R.id.ivNvr12CutLandCh4:
				skin = R.id.ivNvr12CutLandCh4Mask;
				break;
			case R.id.ivNvr12CutLandCh5:
				skin = R.id.ivNvr12CutLandCh5Mask;
				break;
			case R.id.ivNvr12CutLandCh6:
				skin = R.id.ivNvr12CutLandCh6Mask;
				break;
			case R.id.ivNvr12CutLandCh7:
				skin = R.id.ivNvr12CutLandCh7Mask;
				break;
			case R.id.ivNvr12CutLandCh8:
				skin = R.id.ivNvr12CutLandCh8Mask;
				break;
			case R.id.ivNvr12CutLandCh9:
				skin = R.id.ivNvr12CutLandCh9Mask;
				break;
			case R.id.ivNvr12CutLandCh10:
				skin = R.id.ivNvr12CutLandCh10Mask;
				break;
			case R.id.ivNvr12CutLandCh11:
				skin = R.id.ivNvr12CutLandCh11Mask;
				break;
			case R.id.ivNvr12CutLandCh12:
				skin = R.id.ivNvr12CutLandCh12Mask;
				break;

			case R.id.ivNvr4CutCh1:
				skin = R.id.ivNvr4CutCh1Mask;
				break;
			case R.id.ivNvr4CutCh2:
				skin = R.id.ivNvr4CutCh2Mask;
				break;
			case R.id.ivNvr4CutCh3:
				skin = R.id.ivNvr4CutCh3Mask;
				break;
			case R.id.ivNvr4CutCh4:
				skin = R.id.ivNvr4CutCh4Mask;
				break;

			case R.id.ivNvr6CutPortCh1:
				skin = R.id.ivNvr6CutPortCh1Mask;
				break;
			case R.id.ivNvr6CutPortCh2:
				skin = R.id.ivNvr6CutPortCh2Mask;
				break;
			case R.id.ivNvr6CutPortCh3:
				skin = R.id.ivNvr6CutPortCh3Mask;
				break;
			case R.id.ivNvr6CutPortCh4:
				skin = R.id.ivNvr6CutPortCh4Mask;
				break;
			case R.id.ivNvr6CutPortCh5:
				skin = R.id.ivNvr6CutPortCh5Mask;
				break;
			case R.id.ivNvr6CutPortCh6:
				skin = R.id.ivNvr6CutPortCh6Mask;
				break;
			case R.id.ivNvr6CutLandCh1:
				skin = R.id.ivNvr6CutLandCh1Mask;
				break;
			case R.id.ivNvr6CutLandCh2:
				skin = R.id.ivNvr6CutLandCh2Mask;
				break;
			case R.id.ivNvr6CutLandCh3:
				skin = R.id.ivNvr6CutLandCh3Mask;
				break;
			case R.id.ivNvr6CutLandCh4:
				skin = R.id.ivNvr6CutLandCh4Mask;
				break;
			case R.id.ivNvr6CutLandCh5:
				skin = R.id.ivNvr6CutLandCh5Mask;
				break;
			case R.id.ivNvr6CutLandCh6:
				skin = R.id.ivNvr6CutLandCh6Mask;
				break;
			case R.id.ivNvr9CutCh1:
				skin = R.id.ivNvr9CutCh1Mask;
				break;
			case R.id.ivNvr9CutCh2:
				skin = R.id.ivNvr9CutCh2Mask;
				break;
			case R.id.ivNvr9CutCh3:
				skin = R.id.ivNvr9CutCh3Mask;
				break;
			case R.id.ivNvr9CutCh4:
				skin = R.id.ivNvr9CutCh4Mask;
				break;
			case R.id.ivNvr9CutCh5:
				skin = R.id.ivNvr9CutCh5Mask;
				break;
			case R.id.ivNvr9CutCh6:
				skin = R.id.ivNvr9CutCh6Mask;
				break;
			case R.id.ivNvr9CutCh7:
				skin = R.id.ivNvr9CutCh7Mask;
				break;
			case R.id.ivNvr9CutCh8:
				skin = R.id.ivNvr9CutCh8Mask;
				break;
			case R.id.ivNvr9CutCh9:
				skin = R.id.ivNvr9CutCh9Mask;
				break;

			case R.id.ivNvr16CutCh1:
				skin = R.id.ivNvr16CutCh1Mask;
				break;
			case R.id.ivNvr16CutCh2:
				skin = R.id.ivNvr16CutCh2Mask;
				break;
			case R.id.ivNvr16CutCh3:
				skin = R.id.ivNvr16CutCh3Mask;
				break;
			case R.id.ivNvr16CutCh4:
				skin = R.id.ivNvr16CutCh4Mask;
				break;
			case R.id.ivNvr16CutCh5:
				skin = R.id.ivNvr16CutCh5Mask;
				break;
			case R.id.ivNvr16CutCh6:
				skin = R.id.ivNvr16CutCh6Mask;
				break;
			case R.id.ivNvr16CutCh7:
				skin = R.id.ivNvr16CutCh7Mask;
				break;
			case R.id.ivNvr16CutCh8:
				skin = R.id.ivNvr16CutCh8Mask;
				break;
			case R.id.ivNvr16CutCh9:
				skin = R.id.ivNvr16CutCh9Mask;
				break;
			case R.id.ivNvr16CutCh10:
				skin = R.id.ivNvr16CutCh10Mask;
				break;
			case R.id.ivNvr16CutCh11:
				skin = R.id.ivNvr16CutCh11Mask;
				break;
			case R.id.ivNvr16CutCh12:
				skin = R.id.ivNvr16CutCh12Mask;
				break;
			case R.id.ivNvr16CutCh13:
				skin = R.id.ivNvr16CutCh13Mask;
				break;
			case R.id.ivNvr16CutCh14:
				skin = R.id.ivNvr16CutCh14Mask;
				break;
			case R.id.ivNvr16CutCh15:
				skin = R.id.ivNvr16CutCh15Mask;
				break;
			case R.id.ivNvr16CutCh16:
				skin = R.id.ivNvr16CutCh16Mask;
				break;
			default:
				break;
			}
		} else {
			switch (viewId) {
			case R.id.ivNvr12CutLandCh1:
				skin = R.id.ivNvr12CutLandCh1Check;
				break;
			case R.id.ivNvr12CutLandCh2:
				skin = R.id.ivNvr12CutLandCh2Check;
				break;
			case R.id.ivNvr12CutLandCh3:
				skin = R.id.ivNvr12CutLandCh3Check;
				break;
			case R.id.ivNvr12CutLandCh4:
				skin = R.id.ivNvr12CutLandCh4Check;
				break;
			case R.id.ivNvr12CutLandCh5:
				skin = R.id.ivNvr12CutLandCh5Check;
				break;
			case R.id.ivNvr12CutLandCh6:
				skin = R.id.ivNvr12CutLandCh6Check;
				break;
			case R.id.ivNvr12CutLandCh7:
				skin = R.id.ivNvr12CutLandCh7Check;
				break;
			case R.id.ivNvr12CutLandCh8:
				skin = R.id.ivNvr12CutLandCh8Check;
				break;
			case R.id.ivNvr12CutLandCh9:
				skin = R.id.ivNvr12CutLandCh9Check;
				break;
			case R.id.ivNvr12CutLandCh10:
				skin = R.id.ivNvr12CutLandCh10Check;
				break;
			case R.id.ivNvr12CutLandCh11:
				skin = R.id.ivNvr12CutLandCh11Check;
				break;
			case R.id.ivNvr12CutLandCh12:
				skin = R.id.ivNvr12CutLandCh12Check;
				break;

			case R.id.ivNvr4CutCh1:
				skin = R.id.ivNvr4CutCh1Check;
				break;
			case R.id.ivNvr4CutCh2:
				skin = R.id.ivNvr4CutCh2Check;
				break;
			case R.id.ivNvr4CutCh3:
				skin = R.id.ivNvr4CutCh3Check;
				break;
			case R.id.ivNvr4CutCh4:
				skin = R.id.ivNvr4CutCh4Check;
				break;

			case R.id.ivNvr6CutPortCh1:
				skin = R.id.ivNvr6CutPortCh1Check;
				break;
			case R.id.ivNvr6CutPortCh2:
				skin = R.id.ivNvr6CutPortCh2Check;
				break;
			case R.id.ivNvr6CutPortCh3:
				skin = R.id.ivNvr6CutPortCh3Check;
				break;
			case R.id.ivNvr6CutPortCh4:
				skin = R.id.ivNvr6CutPortCh4Check;
				break;
			case R.id.ivNvr6CutPortCh5:
				skin = R.id.ivNvr6CutPortCh5Check;
				break;
			case R.id.ivNvr6CutPortCh6:
				skin = R.id.ivNvr6CutPortCh6Check;
				break;
				// 横的
			case R.id.ivNvr6CutLandCh1:
				skin = R.id.ivNvr6CutLandCh1Check;
				break;
			case R.id.ivNvr6CutLandCh2:
				skin = R.id.ivNvr6CutLandCh2Check;
				break;
			case R.id.ivNvr6CutLandCh3:
				skin = R.id.ivNvr6CutLandCh3Check;
				break;
			case R.id.ivNvr6CutLandCh4:
				skin = R.id.ivNvr6CutLandCh4Check;
				break;
			case R.id.ivNvr6CutLandCh5:
				skin = R.id.ivNvr6CutLandCh5Check;
				break;
			case R.id.ivNvr6CutLandCh6:
				skin = R.id.ivNvr6CutLandCh6Check;
				break;
			case R.id.ivNvr9CutCh1:
				skin = R.id.ivNvr9CutCh1Check;
				break;
			case R.id.ivNvr9CutCh2:
				skin = R.id.ivNvr9CutCh2Check;
				break;
			case R.id.ivNvr9CutCh3:
				skin = R.id.ivNvr9CutCh3Check;
				break;
			case R.id.ivNvr9CutCh4:
				skin = R.id.ivNvr9CutCh4Check;
				break;
			case R.id.ivNvr9CutCh5:
				skin = R.id.ivNvr9CutCh5Check;
				break;
			case R.id.ivNvr9CutCh6:
				skin = R.id.ivNvr9CutCh6Check;
				break;
			case R.id.ivNvr9CutCh7:
				skin = R.id.ivNvr9CutCh7Check;
				break;
			case R.id.ivNvr9CutCh8:
				skin = R.id.ivNvr9CutCh8Check;
				break;
			case R.id.ivNvr9CutCh9:
				skin = R.id.ivNvr9CutCh9Check;
				break;

			case R.id.ivNvr16CutCh1:
				skin = R.id.ivNvr16CutCh1Check;
				break;
			case R.id.ivNvr16CutCh2:
				skin = R.id.ivNvr16CutCh2Check;
				break;
			case R.id.ivNvr16CutCh3:
				skin = R.id.ivNvr16CutCh3Check;
				break;
			case R.id.ivNvr16CutCh4:
				skin = R.id.ivNvr16CutCh4Check;
				break;
			case R.id.ivNvr16CutCh5:
				skin = R.id.ivNvr16CutCh5Check;
				break;
			case R.id.ivNvr16CutCh6:
				skin = R.id.ivNvr16CutCh6Check;
				break;
			case R.id.ivNvr16CutCh7:
				skin = R.id.ivNvr16CutCh7Check;
				break;
			case R.id.ivNvr16CutCh8:
				skin = R.id.ivNvr16CutCh8Check;
				break;
			case R.id.ivNvr16CutCh9:
				skin = R.id.ivNvr16CutCh9Check;
				break;
			case R.id.ivNvr16CutCh10:
				skin = R.id.ivNvr16CutCh10Check;
				break;
			case R.id.ivNvr16CutCh11:
				skin = R.id.ivNvr16CutCh11Check;
				break;
			case R.id.ivNvr16CutCh12:
				skin = R.id.ivNvr16CutCh12Check;
				break;
			case R.id.ivNvr16CutCh13:
				skin = R.id.ivNvr16CutCh13Check;
				break;
			case R.id.ivNvr16CutCh14:
				skin = R.id.ivNvr16CutCh14Check;
				break;
			case R.id.ivNvr16CutCh15:
				skin = R.id.ivNvr16CutCh15Check;
				break;
			case R.id.ivNvr16CutCh16:
				skin = R.id.ivNvr16CutCh16Check;
				break;
			}
		}
		return skin;
	}
	
	// Returns the channel number of the view, or its cut-layout code when bCode is set
	// (4-cut 8017, 9-cut 8018, 16-cut 8019, 6-cut 8020, 12-cut 8021).
	public int getMultiCutModeCh(View v, boolean bCode) {
		// Dependent DVR tiles (ivDepDvr) get the same number and code as NVR tiles of the same
		// size, and portrait and landscape 6-tile views share numbers. An unmapped view gives 0
		// for both.
		int ch = 0;
		int cutMode = 0;
		switch (v.getId()) {
		case R.id.ivNvr4CutCh1:
			ch = 1;
			cutMode = 8017;
			break;
		case R.id.ivNvr4CutCh2:
			ch = 2;
			cutMode = 8017;
			break;
		case R.id.ivNvr4CutCh3:
			ch = 3;
			cutMode = 8017;
			break;
		case R.id.ivNvr4CutCh4:
			ch = 4;
			cutMode = 8017;
			break;
		case R.id.ivDepDvr4CutCh1:
			ch = 1;
			cutMode = 8017;
			break;
		case R.id.ivDepDvr4CutCh2:
			ch = 2;
			cutMode = 8017;
			break;
		case R.id.ivDepDvr4CutCh3:
			ch = 3;
			cutMode = 8017;
			break;
		case R.id.ivDepDvr4CutCh4:
			ch = 4;
			cutMode = 8017;
			break;

		case R.id.ivNvr9CutCh1:
			ch = 1;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh2:
			ch = 2;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh3:
			ch = 3;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh4:
			ch = 4;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh5:
			ch = 5;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh6:
			ch = 6;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh7:
			ch = 7;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh8:
			ch = 8;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh9:
			ch = 9;
			cutMode = 8018;
			break;

		case R.id.ivDepDvr9CutCh1:
			ch = 1;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh2:
			ch = 2;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh3:
			ch = 3;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh4:
			ch = 4;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh5:
			ch = 5;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh6:
			ch = 6;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh7:
			ch = 7;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh8:
			ch = 8;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh9:
			ch = 9;
			cutMode = 8018;
			break;

		case R.id.ivDepDvr16CutCh1:
			ch = 1;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh2:
			ch = 2;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh3:
			ch = 3;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh4:
			ch = 4;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh5:
			ch = 5;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh6:
			ch = 6;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh7:
			ch = 7;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh8:
			ch = 8;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh9:
			ch = 9;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh10:
			ch = 10;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh11:
			ch = 11;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh12:
			ch = 12;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh13:
			ch = 13;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh14:
			ch = 14;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh15:
			ch = 15;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh16:
			ch = 16;
			cutMode = 8019;
			break;

		case R.id.ivNvr12CutLandCh1:
			ch = 1;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh2:
			ch = 2;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh3:
			ch = 3;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh4:
			ch = 4;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh5:
			ch = 5;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh6:
			ch = 6;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh7:
			ch = 7;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh8:
			ch = 8;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh9:
			ch = 9;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh10:
			ch = 10;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh11:
			ch = 11;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh12:
			ch = 12;
			cutMode = 8021;
			break;

		case R.id.ivNvr6CutPortCh1:
		case R.id.ivNvr6CutLandCh1:
			ch = 1;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh2:
		case R.id.ivNvr6CutLandCh2:
			ch = 2;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh3:
		case R.id.ivNvr6CutLandCh3:
			ch = 3;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh4:
		case R.id.ivNvr6CutLandCh4:
			ch = 4;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh5:
		case R.id.ivNvr6CutLandCh5:
			ch = 5;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh6:
		case R.id.ivNvr6CutLandCh6:
			ch = 6;
			cutMode = 8020;
			break;

		case R.id.ivNvr16CutCh1:
			ch = 1;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh2:
			ch = 2;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh3:
			ch = 3;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh4:
			ch = 4;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh5:
			ch = 5;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh6:
			ch = 6;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh7:
			ch = 7;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh8:
			ch = 8;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh9:
			ch = 9;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh10:
			ch = 10;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh11:
			ch = 11;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh12:
			ch = 12;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh13:
			ch = 13;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh14:
			ch = 14;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh15:
			ch = 15;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh16:
			ch = 16;
			cutMode = 8019;
			break;
		default:
			break;
		}

		if (!bCode) {
			return ch;
		} else {
			return cutMode;
		}
	}

	/**
	 * cutMode is used as the grid page index, both for view lookups and as the first index of
	 * parent.bNvrCutProgress. Each tile up to the smaller of cutChNum and VideoChNum is drawn; a
	 * tile that parent.DrawBitmapNvrCh cannot draw is flagged in progress, given the spinner and
	 * has its record icon hidden. Any exception ends the loop silently.
	 */
	public void SetLoadingImageNvrCut(int cutMode, int cutChNum) {
		try
		{
		if (parent.ko == null)
			return;
			for (int i = 0; i < cutChNum; i++) {
			    if (i < parent.ko.VideoChNum) {
				ImageView ivCut = GetMultiCutImageViewByChId(cutMode, cutChNum, i);
				// getSubChByChNo takes the 1-based tile number, and the -1 turns its result back
				// into a zero-based channel.
				int nActualCh = parent.getSubChByChNo(i + 1) - 1;

				if (!parent.DrawBitmapNvrCh(ivCut, cutMode, i, nActualCh)) {

					parent.bNvrCutProgress[cutMode][i] = true;
					showImageViewLoading(ivCut);
					getImageView(cutMode, getMultiCutRecordByChId(cutChNum, i)).setVisibility(View.GONE);
				}
			}
	    }
		}catch(Exception e){}
    }	
	/**
	 * Counterpart to SetLoadingImageNvrCut that blanks undrawn tiles instead of showing a spinner.
	 * It has no guard and no exception handler, so parent.ko must already be non-null.
	 */
	private void SetEmptyImageNvrCut(int cutMode, int cutChNum) {
		ImageView ivCut = null;
		for (int i = 0; i < cutChNum; i++) {
			if (i < parent.ko.VideoChNum) {
				ivCut = GetMultiCutEmptyImageViewByChId(cutMode, cutChNum, i);
				int nActualCh = parent.getSubChByChNo(i + 1) - 1;
				// A tile that cannot be drawn is blanked rather than left holding an older frame.
				if (!parent.DrawBitmapNvrCh(ivCut, cutMode, i, nActualCh) && ivCut != null) {
					ivCut.setImageBitmap(null);
				}
			}
		}
	}
	



	/**
	 * Button n, from 2 to 36, shows when VideoChNum is at least n; button 01 is not touched.
	 * VideoChNum 4 shows 02 to 04 and hides 05 to 36.
	 */
	public void displaySingleChButtons(	final int VideoChNum ) {
		LOG( TypeDefine.LL.D, "displaySingleChButtons VideoChNum="+VideoChNum );
		showImageButton( R.id.ibSingleCh02, VideoChNum > 1 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh03, VideoChNum > 2 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh04, VideoChNum > 3 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh05, VideoChNum > 4 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh06, VideoChNum > 5 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh07, VideoChNum > 6 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh08, VideoChNum > 7 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh09, VideoChNum > 8 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh10, VideoChNum > 9 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh11, VideoChNum > 10 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh12, VideoChNum > 11 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh13, VideoChNum > 12 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh14, VideoChNum > 13 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh15, VideoChNum > 14 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh16, VideoChNum > 15 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh17, VideoChNum > 16 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh18, VideoChNum > 17 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh19, VideoChNum > 18 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh20, VideoChNum > 19 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh21, VideoChNum > 20 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh22, VideoChNum > 21 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh23, VideoChNum > 22 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh24, VideoChNum > 23 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh25, VideoChNum > 24 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh26, VideoChNum > 25 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh27, VideoChNum > 26 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh28, VideoChNum > 27 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh29, VideoChNum > 28 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh30, VideoChNum > 29 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh31, VideoChNum > 30 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh32, VideoChNum > 31 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh33, VideoChNum > 32 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh34, VideoChNum > 33 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh35, VideoChNum > 34 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh36, VideoChNum > 35 ? View.VISIBLE : View.GONE );
	}// end of displaySingleChButtons

	/**
	 * Same rule for the audio channel buttons.
	 */
	public void displayAudioChButtons( 	final int VideoChNum ) {
		LOG( TypeDefine.LL.D, "displayAudioChButtons("+VideoChNum+")" );
		showImageButton( R.id.ibAudioCh02, VideoChNum > 1 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh03, VideoChNum > 2 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh04, VideoChNum > 3 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh05, VideoChNum > 4 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh06, VideoChNum > 5 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh07, VideoChNum > 6 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh08, VideoChNum > 7 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh09, VideoChNum > 8 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh10, VideoChNum > 9 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh11, VideoChNum > 10 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh12, VideoChNum > 11 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh13, VideoChNum > 12 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh14, VideoChNum > 13 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh15, VideoChNum > 14 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh16, VideoChNum > 15 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh17, VideoChNum > 16 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh18, VideoChNum > 17 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh19, VideoChNum > 18 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh20, VideoChNum > 19 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh21, VideoChNum > 20 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh22, VideoChNum > 21 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh23, VideoChNum > 22 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh24, VideoChNum > 23 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh25, VideoChNum > 24 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh26, VideoChNum > 25 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh27, VideoChNum > 26 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh28, VideoChNum > 27 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh29, VideoChNum > 28 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh30, VideoChNum > 29 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh31, VideoChNum > 30 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh32, VideoChNum > 31 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh33, VideoChNum > 32 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh34, VideoChNum > 33 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh35, VideoChNum > 34 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh36, VideoChNum > 35 ? View.VISIBLE : View.GONE );
	}// end of displayAudioChButtons

	/**
	 * Buttons that the lookup does not return are skipped.
	 */
	private void showImageButton( final int ID, final int visibility ) {
		ImageButton ibImageButton = (ImageButton) findViewById(ID);
		if( ibImageButton!=null )
			ibImageButton.setVisibility( visibility );
	}// end of showImageButton

	/**
	 * Walks buttons 1 to VideoChNum. Only the one equal to SingleChNo looks pressed, and each is
	 * enabled from parent.SingleChEnable[i], a 1-based array.
	 */
	public void displaySingleChButtonsEnable(	final int VideoChNum,
										 		final int SingleChNo ) {
		ImageButton ibEditSingleCh;
		for( int i=1; i<=VideoChNum; i++ ) {
			ibEditSingleCh = (ImageButton) findViewById( getChannelResId(true, i) );
			if( ibEditSingleCh != null ) {
				LOG( TypeDefine.LL.V, "UI displaySingleChButtonsEnable i="+i+", SingleChNo="+SingleChNo+", enable="+parent.SingleChEnable[i] );
				ibEditSingleCh.setPressed( i == SingleChNo );
				ibEditSingleCh.setEnabled( parent.SingleChEnable[i] );
			}
		}
	}// end of displaySingleChButtonsEnable

	public void displayAudioChButtonsEnable(final boolean IsAudio,
											final int VideoChNum,
											final int AudioChNo ) {
		// The master audio icon shows its b variant while audio is on. Every channel button is
		// enabled, and one looks pressed only when audio is on and it matches AudioChNo.
		ImageButton ibEditAudioCh;
		((ImageButton) findViewById(R.id.ibAudioOn)).setImageResource(IsAudio ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w );

		for( int i=1; i<=VideoChNum; i++ ) {
			ibEditAudioCh = (ImageButton) findViewById( getChannelResId(false, i) );
			if( ibEditAudioCh != null ) {
				LOG( TypeDefine.LL.V, "UI displayAudioChButtonsEnable i="+i+", AudioChNo="+AudioChNo );
				ibEditAudioCh.setPressed( IsAudio ? i == AudioChNo : false );
				ibEditAudioCh.setEnabled( true );
			}
		}
	}// end of displayAudioChButtonsEnable

	//顯示頻道抬頭
	public void showChTitle(	final int PAGE,
                          final int ScreenChNum,
                          final int PageMode,
                          final int VideoChNum,
                          final LiveOO liveOO ) {
        // When VideoChNum is within the device's channel count, only that channel's title is
        // written on the single view. Otherwise the single title is cleared and, when IsIndep is
        // set, the tiles of the ScreenChNum layout are filled with the titles of PageMode's
        // channel range. A title falls back to CH plus the number when it is null, empty or the
        // text null, and is blank when titles are off.
        boolean bShowChannelTitle = liveOO.IsDisplayChTitle;
		if( VideoChNum <= liveOO.VideoChNum ) {//VideoChNum means Channel From 1 to Max No.
			String ChannelTitle = bShowChannelTitle ? (liveOO.ChannelTitle[VideoChNum]==null || liveOO.ChannelTitle[VideoChNum].equals("null") || liveOO.ChannelTitle[VideoChNum].equals("") ? "CH"+VideoChNum : liveOO.ChannelTitle[VideoChNum]) : "";
			getTextView( PAGE, R.id.tvMyLiveViewTitle	).setText( ChannelTitle );
		} else {
			getTextView( PAGE, R.id.tvMyLiveViewTitle	).setText("");
			if( !liveOO.IsIndep )
				return;
			// range of channels shown for the given page mode
			int VideoChMin = 1;
			// PageMode picks a 1-based channel range: its leading digits are the layout size and
			// its last digit the page, with the last page moved back for channel counts that do
			// not fill it. Example: 42 on a 6-channel device covers 3 to 6, overlapping the first
			// page. Unknown modes use 1 to 6.
			int VideoChMax = 36;
			switch( PageMode ) {
				case 41:	{
					VideoChMin = 1;
					VideoChMax = 4;
				}	break;
				case 42:	{
					if( liveOO.VideoChNum == 6 ) {
						VideoChMin = 3;
						VideoChMax = 6;
					} else {
						VideoChMin = 5;
						VideoChMax = 8;
					}
				}	break;
				case 43:	{
					if( liveOO.VideoChNum == 9 ) {
						VideoChMin = 6;
						VideoChMax = 9;
					} else {
						VideoChMin = 9;
						VideoChMax = 12;
					}
				}	break;
				case 44:	{
					VideoChMin = 13;
					VideoChMax = 16;
				}	break;
				case 45:	{
					VideoChMin = 17;
					VideoChMax = 20;
				}	break;
				case 46:	{
					VideoChMin = 21;
					VideoChMax = 24;
				}	break;
				case 47:	{
					VideoChMin = 25;
					VideoChMax = 28;
				}	break;
				case 48:	{
					VideoChMin = 29;
					VideoChMax = 32;
				}	break;
				case 49:	{
					VideoChMin = 33;
					VideoChMax = 36;
				}	break;
				case 61:	{
					VideoChMin = 1;
					VideoChMax = 6;
				}	break;
				case 62:	{
					if( liveOO.VideoChNum == 8 ) {
						VideoChMin = 3;
						VideoChMax = 8;
					} else if( liveOO.VideoChNum == 9 ) {
						VideoChMin = 4;
						VideoChMax = 9;
					} else {
						VideoChMin = 7;
						VideoChMax = 12;
					}
				}	break;
				case 63:	{
					if( liveOO.IsSuperDvr ) {
						VideoChMin = 13;
						VideoChMax = 18;
					} else {
						VideoChMin = 11;
						VideoChMax = 16;
					}
				}	break;
				case 64:	{
					VideoChMin = 19;
					VideoChMax = 24;
				}	break;
				case 65:	{
					VideoChMin = 25;
					VideoChMax = 30;
				}	break;
				case 66:	{
					VideoChMin = 31;
					VideoChMax = 36;
				}	break;
				case 91:	{
					VideoChMin = 1;
					if( liveOO.VideoChNum == 8 ) {
						VideoChMax = 8;
					} else {
						VideoChMax = 9;
					}
				}	break;
				case 92:	{
					if( liveOO.IsSuperDvr ) {
						VideoChMin = 10;
						VideoChMax = 18;
					} else if( liveOO.VideoChNum == 12 ) {
						VideoChMin = 4;
						VideoChMax = 12;
					} else {
						VideoChMin = 8;
						VideoChMax = 16;
					}
				}	break;
				case 93:	{
					VideoChMin = 19;
					VideoChMax = 27;
				}	break;
				case 94:	{
					VideoChMin = 28;
					VideoChMax = 36;
				}	break;
				case 121:	{
					VideoChMin = 1;
					VideoChMax = 12;
				}	break;
				case 122:	{
					VideoChMin = 13;
					VideoChMax = 24;
				}	break;
				case 123:	{
					VideoChMin = 25;
					VideoChMax = 36;
				}	break;
				case 161:	{
					VideoChMin = 1;
					VideoChMax = 16;
				}	break;
				case 162:	{
					VideoChMin = 17;
					VideoChMax = 32;
				}	break;
				case 163:	{
					VideoChMin = 21;
					VideoChMax = 36;
				}	break;
				default:	{
					VideoChMin = 1;
					VideoChMax = 6;
				}	break;
			}
			int i;
			String ChannelTitle;
			switch( ScreenChNum ) {
				case 4: {
					// i counts tiles from 1, so channels past the layout's tile count match no
					// case and are dropped; the default range 1 to 6 on 4 tiles fills only CH1 to
					// CH4.
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr4CutCh1 ).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr4CutCh2 ).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr4CutCh3 ).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr4CutCh4 ).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
				case 6: {
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr6CutLandCh1 ).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr6CutLandCh2 ).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr6CutLandCh3 ).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr6CutLandCh4 ).setText( ChannelTitle ); }	break;
							case 5: { getTextView( PAGE, R.id.tvNvr6CutLandCh5 ).setText( ChannelTitle ); }	break;
							case 6: { getTextView( PAGE, R.id.tvNvr6CutLandCh6 ).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
				case 9: {
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr9CutCh1 ).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr9CutCh2 ).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr9CutCh3 ).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr9CutCh4 ).setText( ChannelTitle ); }	break;
							case 5: { getTextView( PAGE, R.id.tvNvr9CutCh5 ).setText( ChannelTitle ); }	break;
							case 6: { getTextView( PAGE, R.id.tvNvr9CutCh6 ).setText( ChannelTitle ); }	break;
							case 7: { getTextView( PAGE, R.id.tvNvr9CutCh7 ).setText( ChannelTitle ); }	break;
							case 8: { getTextView( PAGE, R.id.tvNvr9CutCh8 ).setText( ChannelTitle ); }	break;
							case 9: { getTextView( PAGE, R.id.tvNvr9CutCh9 ).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
				case 12: {
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr12CutLandCh1		).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr12CutLandCh2		).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr12CutLandCh3		).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr12CutLandCh4		).setText( ChannelTitle ); }	break;
							case 5: { getTextView( PAGE, R.id.tvNvr12CutLandCh5		).setText( ChannelTitle ); }	break;
							case 6: { getTextView( PAGE, R.id.tvNvr12CutLandCh6		).setText( ChannelTitle ); }	break;
							case 7: { getTextView( PAGE, R.id.tvNvr12CutLandCh7		).setText( ChannelTitle ); }	break;
							case 8: { getTextView( PAGE, R.id.tvNvr12CutLandCh8		).setText( ChannelTitle ); }	break;
							case 9: { getTextView( PAGE, R.id.tvNvr12CutLandCh9		).setText( ChannelTitle ); }	break;
							case 10:{ getTextView( PAGE, R.id.tvNvr12CutLandCh10	).setText( ChannelTitle ); }	break;
							case 11:{ getTextView( PAGE, R.id.tvNvr12CutLandCh11	).setText( ChannelTitle ); }	break;
							case 12:{ getTextView( PAGE, R.id.tvNvr12CutLandCh12	).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
                case 16:{
                    i = 0;
                    for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
								&& !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
                        i++;
                        switch( i ) {
                            case 1: { getTextView( PAGE, R.id.tvNvr16CutCh1		).setText( ChannelTitle ); }	break;
                            case 2: { getTextView( PAGE, R.id.tvNvr16CutCh2		).setText( ChannelTitle ); }	break;
                            case 3: { getTextView( PAGE, R.id.tvNvr16CutCh3		).setText( ChannelTitle ); }	break;
                            case 4: { getTextView( PAGE, R.id.tvNvr16CutCh4		).setText( ChannelTitle ); }	break;
                            case 5: { getTextView( PAGE, R.id.tvNvr16CutCh5		).setText( ChannelTitle ); }	break;
                            case 6: { getTextView( PAGE, R.id.tvNvr16CutCh6		).setText( ChannelTitle ); }	break;
                            case 7: { getTextView( PAGE, R.id.tvNvr16CutCh7		).setText( ChannelTitle ); }	break;
                            case 8: { getTextView( PAGE, R.id.tvNvr16CutCh8		).setText( ChannelTitle ); }	break;
                            case 9: { getTextView( PAGE, R.id.tvNvr16CutCh9		).setText( ChannelTitle ); }	break;
                            case 10:{ getTextView( PAGE, R.id.tvNvr16CutCh10	).setText( ChannelTitle ); }	break;
                            case 11:{ getTextView( PAGE, R.id.tvNvr16CutCh11	).setText( ChannelTitle ); }	break;
                            case 12:{ getTextView( PAGE, R.id.tvNvr16CutCh12	).setText( ChannelTitle ); }	break;
                            case 13:{ getTextView( PAGE, R.id.tvNvr16CutCh13	).setText( ChannelTitle ); }	break;
                            case 14:{ getTextView( PAGE, R.id.tvNvr16CutCh14	).setText( ChannelTitle ); }	break;
                            case 15:{ getTextView( PAGE, R.id.tvNvr16CutCh15	).setText( ChannelTitle ); }	break;
                            case 16:{ getTextView( PAGE, R.id.tvNvr16CutCh16	).setText( ChannelTitle ); }	break;
                        }
                    }
                }  break;
			}
		}
	}// end of showChTitle

	/**
	 * Shows the progress_rounds animation centred in the tile and starts it. The resource must
	 * inflate to an AnimationDrawable or the cast throws, and null views are skipped.
	 */
	private void showImageViewLoading( final ImageView imageView ) {
		if( imageView != null ) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource( R.anim.progress_rounds );
			((AnimationDrawable) imageView.getDrawable()).start();
		}
	}// end of showImageViewLoading

// end of public class LiveViewHdUI_Lib

	public void StartNvrChMoveAnimation(final int Ch, int direction) {
		 
		// Slides the single live view on page Ch out by its own width over 800 ms while its Empty
		// placeholder slides in. When the slide ends, parent.EndNvrMoveAnimation runs, the
		// placeholder is hidden, and SetLoadingImageNvrCut(Ch, 1) redraws the page, which resolves
		// to the single view and its record icon.
		int Layout_Id = R.id.ivMyLiveView;
		int Layout_Id_Empty = R.id.ivMyLiveViewEmpty;
		
		final ImageView viewImageLayout = getImageView(Ch, Layout_Id);
		final ImageView viewImageLayout_Empty = getImageView(Ch, Layout_Id_Empty);
		
		int width = viewImageLayout.getWidth();		
		// Direction 25 slides left (negative x); any other value slides right. A width of 0 before
		// layout makes both animations stand still.
		int direc = (direction == 25) ? (width * -1) : width;
		
		Animation anim = new TranslateAnimation(0, direc, 0, 0);			
		anim.setDuration(800);
		anim.setRepeatCount(0);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) {			}
			@Override
			public void onAnimationEnd(Animation animation) {

				parent.EndNvrMoveAnimation();

				viewImageLayout_Empty.setVisibility(View.GONE);
				
				SetLoadingImageNvrCut(Ch, 1);
			}
		});

		viewImageLayout.setAnimation(anim);
		anim.startNow();

		viewImageLayout_Empty.setVisibility(View.VISIBLE);
		// The placeholder always travels from one width to the left into its place, whatever the
		// direction.
		Animation anim1 = new TranslateAnimation((width * -1), 0, 0, 0);
		anim1.setDuration(800);
		anim1.setRepeatCount(0);
		viewImageLayout_Empty.setAnimation(anim1);
		anim1.startNow();	  

	} 

	public void StartNvrCutMoveAnimation(final int Ch, final int NVR_Cut, int direction) {
		 
		// Draws each channel into the Empty placeholder tiles first, so the layout that slides in
		// is already filled.
		SetEmptyImageNvrCut(Ch, NVR_Cut);
		
		int Layout_Id = 0;
		int Layout_Id_Empty = 0;
		
		// Picks the layout and its Empty twin for NVR_Cut. Other sizes leave both ids at 0, and
		// the null check below ends the call if either lookup finds nothing.
		if(NVR_Cut == 4) {

			Layout_Id = R.id.llLiveNvr4Cut;
			Layout_Id_Empty = R.id.llLiveNvr4CutEmpty;			
		}
		else
		if(NVR_Cut == 6) {

			Layout_Id = R.id.llLiveNvr6CutLand;
			Layout_Id_Empty = R.id.llLiveNvr6CutLandEmpty;
		}
		else
		if(NVR_Cut == 9) {

			Layout_Id = R.id.llLiveNvr9Cut;
			Layout_Id_Empty = R.id.llLiveNvr9CutEmpty;
		}
		else
		if(NVR_Cut == 12) {	

			Layout_Id = R.id.llLiveNvr12CutLand;
			Layout_Id_Empty = R.id.llLiveNvr12CutLandEmpty;
		}
		else
		if(NVR_Cut == 16) {

			Layout_Id = R.id.llLiveNvr16Cut;
			Layout_Id_Empty = R.id.llLiveNvr16CutEmpty;
		}
		
		final LinearLayout ll = getLinearLayout(Ch, Layout_Id);
		final LinearLayout llEmpty = getLinearLayout(Ch, Layout_Id_Empty);
		
		if(ll == null || llEmpty == null) return;
		
		int width = ll.getWidth();		
		int direc = (direction == 25) ? (width * -1) : width;	
		
		// Same 800 ms slide as the single view; when it ends, every tile reloads through
		// SetLoadingImageNvrCut(Ch, NVR_Cut).
		Animation anim = new TranslateAnimation(0, direc, 0, 0);			
		anim.setDuration(800);
		anim.setRepeatCount(0);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) {			}
			@Override
			public void onAnimationEnd(Animation animation) {

				parent.EndNvrMoveAnimation();

				llEmpty.setVisibility(View.GONE);
				
				SetLoadingImageNvrCut(Ch, NVR_Cut);				
			}
		});

		ll.setAnimation(anim);
		anim.startNow();

		llEmpty.setVisibility(View.VISIBLE);
		Animation anim1 = new TranslateAnimation((width * -1), 0, 0, 0);
		anim1.setDuration(800);
		anim1.setRepeatCount(0);
		llEmpty.setAnimation(anim1);
		anim1.startNow();	  
	}

	/**
	 * Shows or hides the mask and audio mark on the tile holding zero-based channel ch of page Ch,
	 * once checkIsOutOfChannel confirms the channel is on page type NVR_Type. ch becomes a tile
	 * index per layout, usually ch modulo the tile count, but pages that end on the device's last
	 * channels subtract an offset. Example: 8 channels, 6 tiles, type 62 gives idx = ch - 2, so
	 * channel 5 lands on the fourth tile.
	 */
	public void NvrAudioCheckShow(int Ch, int NVR_Cut, int NVR_Type, int Total_Channel, int ch, boolean show, boolean check) {
		 
		 // check if out of channel, then return
		if(checkIsOutOfChannel(NVR_Cut, NVR_Type, Total_Channel, ch)) return;

		final int vT = (show) ? View.VISIBLE : View.GONE;
		
		final int[] RID = {0, 0};
 
		if(NVR_Cut == 4) {
			
			// 4 tiles: type 42 on 6 channels shows channels 2 to 5 and type 43 on 9 channels shows
			// 5 to 8, so they subtract 2 and 5.
			int idx = ch % 4;
			
			if(Total_Channel == 6 && NVR_Type == 42) {			 
				
				idx = ch - 2;
			}
			else
			if(Total_Channel == 9 && NVR_Type == 43) {			 
				
				idx = ch - 5;
			}
			
			switch (idx) {
			 	case 0:		 RID[0] = R.id.ivNvr4CutCh1Mask; 		RID[1] = R.id.ivNvr4CutCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr4CutCh2Mask; 		RID[1] = R.id.ivNvr4CutCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr4CutCh3Mask; 		RID[1] = R.id.ivNvr4CutCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr4CutCh4Mask; 		RID[1] = R.id.ivNvr4CutCh4Audio; 		break;
			}
		}
		else
		if(NVR_Cut == 6) {
			
			int idx = ch % 6;
			
			if(((Total_Channel < 12 && (NVR_Type == 62)) || (Total_Channel > 12 && NVR_Type == 63))){ // channel offset for 62/63 NVR types with 6 cut layout
				
				idx = ch - (Total_Channel - 6);			
			}
			
			switch (idx) {
			 	case 0:		 RID[0] = R.id.ivNvr6CutLandCh1Mask; 		RID[1] = R.id.ivNvr6CutLandCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr6CutLandCh2Mask; 		RID[1] = R.id.ivNvr6CutLandCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr6CutLandCh3Mask; 		RID[1] = R.id.ivNvr6CutLandCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr6CutLandCh4Mask; 		RID[1] = R.id.ivNvr6CutLandCh4Audio; 		break;	 	 	
			 	case 4:		 RID[0] = R.id.ivNvr6CutLandCh5Mask; 		RID[1] = R.id.ivNvr6CutLandCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr6CutLandCh6Mask; 		RID[1] = R.id.ivNvr6CutLandCh6Audio; 		break;
			}
		}
		else
		if(NVR_Cut == 9) {			
			 
			// 9 tiles: type 92 starts at channel 3 on 12 channels and at channel 7 on 16 channels;
			// in every other case ch is used as it is.
			if(Total_Channel == 12 && NVR_Type == 92) {				
				
				ch -= 3;
			} 
			else
			if(Total_Channel == 16 && NVR_Type == 92) {
			
				ch -= 7;  
			}
			
			switch (ch) {
			 	case 0:		 RID[0] = R.id.ivNvr9CutCh1Mask; 		RID[1] = R.id.ivNvr9CutCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr9CutCh2Mask; 		RID[1] = R.id.ivNvr9CutCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr9CutCh3Mask; 		RID[1] = R.id.ivNvr9CutCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr9CutCh4Mask; 		RID[1] = R.id.ivNvr9CutCh4Audio; 		break;	 	 	
			 	case 4:		 RID[0] = R.id.ivNvr9CutCh5Mask; 		RID[1] = R.id.ivNvr9CutCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr9CutCh6Mask; 		RID[1] = R.id.ivNvr9CutCh6Audio; 		break;
			 	case 6:		 RID[0] = R.id.ivNvr9CutCh7Mask; 		RID[1] = R.id.ivNvr9CutCh7Audio; 		break;
			 	case 7:		 RID[0] = R.id.ivNvr9CutCh8Mask; 		RID[1] = R.id.ivNvr9CutCh8Audio; 		break;
			 	case 8:		 RID[0] = R.id.ivNvr9CutCh9Mask; 		RID[1] = R.id.ivNvr9CutCh9Audio; 		break;
			}
		}
		else
		if(NVR_Cut == 12) {		
			
			switch (ch % 12) {
			 	case 0:		 RID[0] = R.id.ivNvr12CutLandCh1Mask; 		RID[1] = R.id.ivNvr12CutLandCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr12CutLandCh2Mask; 		RID[1] = R.id.ivNvr12CutLandCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr12CutLandCh3Mask; 		RID[1] = R.id.ivNvr12CutLandCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr12CutLandCh4Mask; 		RID[1] = R.id.ivNvr12CutLandCh4Audio; 		break;
			 	case 4:		 RID[0] = R.id.ivNvr12CutLandCh5Mask; 		RID[1] = R.id.ivNvr12CutLandCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr12CutLandCh6Mask; 		RID[1] = R.id.ivNvr12CutLandCh6Audio; 		break;
			 	case 6:		 RID[0] = R.id.ivNvr12CutLandCh7Mask; 		RID[1] = R.id.ivNvr12CutLandCh7Audio; 		break;
			 	case 7:		 RID[0] = R.id.ivNvr12CutLandCh8Mask; 		RID[1] = R.id.ivNvr12CutLandCh8Audio; 		break;
			 	case 8:		 RID[0] = R.id.ivNvr12CutLandCh9Mask; 		RID[1] = R.id.ivNvr12CutLandCh9Audio; 		break;
			 	case 9:		 RID[0] = R.id.ivNvr12CutLandCh10Mask; 		RID[1] = R.id.ivNvr12CutLandCh10Audio; 		break;
			 	case 10:		 RID[0] = R.id.ivNvr12CutLandCh11Mask; 		RID[1] = R.id.ivNvr12CutLandCh11Audio; 		break;
			 	case 11:		 RID[0] = R.id.ivNvr12CutLandCh12Mask; 		RID[1] = R.id.ivNvr12CutLandCh12Audio; 		break;	 	 	
			}
		}
		else
		if(NVR_Cut == 16) {	
			
			// 16 tiles: only devices with more than 16 channels are remapped. Type 163 on 36
			// channels covers 20 to 35 and subtracts 20; the others wrap modulo 16.
			if(Total_Channel > 16) {
			
				if(Total_Channel == 36 && NVR_Type == 163) {
				
					ch -= 20;
				}
				else
					ch = ch % 16;
			}
			
			switch (ch) {
			 	case 0:		 RID[0] = R.id.ivNvr16CutCh1Mask; 		RID[1] = R.id.ivNvr16CutCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr16CutCh2Mask; 		RID[1] = R.id.ivNvr16CutCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr16CutCh3Mask; 		RID[1] = R.id.ivNvr16CutCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr16CutCh4Mask; 		RID[1] = R.id.ivNvr16CutCh4Audio; 		break;
			 	case 4:		 RID[0] = R.id.ivNvr16CutCh5Mask; 		RID[1] = R.id.ivNvr16CutCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr16CutCh6Mask; 		RID[1] = R.id.ivNvr16CutCh6Audio; 		break;
			 	case 6:		 RID[0] = R.id.ivNvr16CutCh7Mask; 		RID[1] = R.id.ivNvr16CutCh7Audio; 		break;
			 	case 7:		 RID[0] = R.id.ivNvr16CutCh8Mask; 		RID[1] = R.id.ivNvr16CutCh8Audio; 		break;
			 	case 8:		 RID[0] = R.id.ivNvr16CutCh9Mask; 		RID[1] = R.id.ivNvr16CutCh9Audio; 		break;
			 	case 9:		 RID[0] = R.id.ivNvr16CutCh10Mask; 		RID[1] = R.id.ivNvr16CutCh10Audio; 		break;
			 	case 10:	 RID[0] = R.id.ivNvr16CutCh11Mask; 		RID[1] = R.id.ivNvr16CutCh11Audio; 		break;
			 	case 11:	 RID[0] = R.id.ivNvr16CutCh12Mask; 		RID[1] = R.id.ivNvr16CutCh12Audio; 		break;
			 	case 12:	 RID[0] = R.id.ivNvr16CutCh13Mask; 		RID[1] = R.id.ivNvr16CutCh13Audio; 		break;
			 	case 13:	 RID[0] = R.id.ivNvr16CutCh14Mask; 		RID[1] = R.id.ivNvr16CutCh14Audio; 		break;
			 	case 14:	 RID[0] = R.id.ivNvr16CutCh15Mask; 		RID[1] = R.id.ivNvr16CutCh15Audio; 		break;
			 	case 15:	 RID[0] = R.id.ivNvr16CutCh16Mask; 		RID[1] = R.id.ivNvr16CutCh16Audio; 		break;	 	
			}
		}
		
		// A channel that maps to no tile leaves both ids at 0 and changes nothing.
		if(RID[0] != 0) getImageView(Ch, RID[0]).setVisibility(vT);
		if(RID[1] != 0) {
			
			getImageView(Ch, RID[1]).setVisibility(vT);
			getImageView(Ch, RID[1]).setImageResource((check) ? R.drawable.header_audio_on : R.drawable.header_audio_off);
		}
	}
	 

// Live record icon display, PTZ control buttons and PTZ setup panel checks.
// Members used here but declared elsewhere in the class:
//   private void LOG(TypeDefine.LL ll, String s)
//   private void LOG(String s)
//   private ImageView getImageView(int i, int i1)
//   private int sc(int i)
//   private View findViewById(int i)
//   private boolean checkIsOutOfChannel(int i, int i1, int i2, int i3)
//   private int getMultiCutRecordByChId(int i, int i1)




    ///////////////////////////////////////////////////////////////////////
    public void LiveRecordCheckShow( int nWindowId, int nvrType, int deviceModel, int channelCount, int chNum, boolean visible, boolean bDuringManualReCording)
    {
        // Record-edit counterpart of NvrAudioCheckShow: nvrType is the tile count, deviceModel the
        // page type, and chNum the zero-based channel. It shows or hides the tile's Mask and Check
        // overlays, with a red icon during manual recording. Offsets match NvrAudioCheckShow,
        // except that 9 tiles on 36 channels wrap modulo 9, so channel 20 lands on the third tile.
        int iRecordMask = 0;
        int iRecordCheck = 0;
        if( checkIsOutOfChannel(nvrType, deviceModel, channelCount, chNum)==true ) return;

        switch( nvrType ){
            case 4:   // 4 Cut
                int cameraNumberAfterReMapping = chNum % 4;
                if(channelCount == 6 && deviceModel == 42) {
                    cameraNumberAfterReMapping = chNum - 2;
                } else if(channelCount == 9 && deviceModel == 43) {
                    cameraNumberAfterReMapping = chNum - 5;
                }

                switch(cameraNumberAfterReMapping){
                    case 0:
                        iRecordMask=R.id.ivNvr4CutCh1Mask;
                        iRecordCheck=R.id.ivNvr4CutCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr4CutCh2Mask;
                        iRecordCheck=R.id.ivNvr4CutCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr4CutCh3Mask;
                        iRecordCheck=R.id.ivNvr4CutCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr4CutCh4Mask;
                        iRecordCheck=R.id.ivNvr4CutCh4Check;
                        break;
                }
                break;
            case 6:   // 6 Cut Land
                int cameraNumberAfterReMapping1 = chNum % 6;
                if(channelCount < 12 && deviceModel == 62){
                    cameraNumberAfterReMapping1 = chNum - (channelCount - 6);
                } else if(channelCount > 12 && deviceModel == 63) {
                    cameraNumberAfterReMapping1 = chNum -  (channelCount - 6);
                }

                switch(cameraNumberAfterReMapping1){
                    case 0:
                        iRecordMask=R.id.ivNvr6CutLandCh1Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr6CutLandCh2Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr6CutLandCh3Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr6CutLandCh4Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr6CutLandCh5Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr6CutLandCh6Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh6Check;
                        break;
                }
                break;
            case 9:   // 9 Cut Land
                int iChNum9 = chNum;

                if(channelCount == 36) iChNum9 = chNum % 9;
                if (channelCount == 12 && deviceModel == 92) {
                    iChNum9 = chNum - (12 - 9);
                } else if (channelCount == 16 && deviceModel == 92) {
                    iChNum9 = chNum - (16 - 9);
                }

                switch( iChNum9 ){
                    case 0:
                        iRecordMask=R.id.ivNvr9CutCh1Mask;
                        iRecordCheck=R.id.ivNvr9CutCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr9CutCh2Mask;
                        iRecordCheck=R.id.ivNvr9CutCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr9CutCh3Mask;
                        iRecordCheck=R.id.ivNvr9CutCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr9CutCh4Mask;
                        iRecordCheck=R.id.ivNvr9CutCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr9CutCh5Mask;
                        iRecordCheck=R.id.ivNvr9CutCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr9CutCh6Mask;
                        iRecordCheck=R.id.ivNvr9CutCh6Check;
                        break;
                    case 6:
                        iRecordMask=R.id.ivNvr9CutCh7Mask;
                        iRecordCheck=R.id.ivNvr9CutCh7Check;
                        break;
                    case 7:
                        iRecordMask=R.id.ivNvr9CutCh8Mask;
                        iRecordCheck=R.id.ivNvr9CutCh8Check;
                        break;
                    case 8:
                        iRecordMask=R.id.ivNvr9CutCh9Mask;
                        iRecordCheck=R.id.ivNvr9CutCh9Check;
                        break;
                }
                break;
            case 12:   // 12 Cut Land
                int iChNum12 = chNum % 12;
                switch( iChNum12 ){
                    case 0:
                        iRecordMask=R.id.ivNvr12CutLandCh1Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr12CutLandCh2Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr12CutLandCh3Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr12CutLandCh4Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr12CutLandCh5Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr12CutLandCh6Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh6Check;
                        break;
                    case 6:
                        iRecordMask=R.id.ivNvr12CutLandCh7Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh7Check;
                        break;
                    case 7:
                        iRecordMask=R.id.ivNvr12CutLandCh8Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh8Check;
                        break;
                    case 8:
                        iRecordMask=R.id.ivNvr12CutLandCh9Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh9Check;
                        break;
                    case 9:
                        iRecordMask=R.id.ivNvr12CutLandCh10Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh10Check;
                        break;
                    case 10:
                        iRecordMask=R.id.ivNvr12CutLandCh11Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh11Check;
                        break;
                    case 11:
                        iRecordMask=R.id.ivNvr12CutLandCh12Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh12Check;
                        break;
                }
                break;
            case 16:   // 16 Cut Land
                int chNumReal = 0;

                if( channelCount > 16 ){
                    if( channelCount == 36 && deviceModel == 163){
                        chNumReal = chNum - 20;
                    } else {
                        chNumReal = chNum % 16;
                    }
                }  else {
                    chNumReal = chNum;
                }

                switch( chNumReal ){
                    case 0:
                        iRecordMask=R.id.ivNvr16CutCh1Mask;
                        iRecordCheck=R.id.ivNvr16CutCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr16CutCh2Mask;
                        iRecordCheck=R.id.ivNvr16CutCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr16CutCh3Mask;
                        iRecordCheck=R.id.ivNvr16CutCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr16CutCh4Mask;
                        iRecordCheck=R.id.ivNvr16CutCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr16CutCh5Mask;
                        iRecordCheck=R.id.ivNvr16CutCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr16CutCh6Mask;
                        iRecordCheck=R.id.ivNvr16CutCh6Check;
                        break;
                    case 6:
                        iRecordMask=R.id.ivNvr16CutCh7Mask;
                        iRecordCheck=R.id.ivNvr16CutCh7Check;
                        break;
                    case 7:
                        iRecordMask=R.id.ivNvr16CutCh8Mask;
                        iRecordCheck=R.id.ivNvr16CutCh8Check;
                        break;
                    case 8:
                        iRecordMask=R.id.ivNvr16CutCh9Mask;
                        iRecordCheck=R.id.ivNvr16CutCh9Check;
                        break;
                    case 9:
                        iRecordMask=R.id.ivNvr16CutCh10Mask;
                        iRecordCheck=R.id.ivNvr16CutCh10Check;
                        break;
                    case 10:
                        iRecordMask=R.id.ivNvr16CutCh11Mask;
                        iRecordCheck=R.id.ivNvr16CutCh11Check;
                        break;
                    case 11:
                        iRecordMask=R.id.ivNvr16CutCh12Mask;
                        iRecordCheck=R.id.ivNvr16CutCh12Check;
                        break;
                    case 12:
                        iRecordMask=R.id.ivNvr16CutCh13Mask;
                        iRecordCheck=R.id.ivNvr16CutCh13Check;
                        break;
                    case 13:
                        iRecordMask=R.id.ivNvr16CutCh14Mask;
                        iRecordCheck=R.id.ivNvr16CutCh14Check;
                        break;
                    case 14:
                        iRecordMask=R.id.ivNvr16CutCh15Mask;
                        iRecordCheck=R.id.ivNvr16CutCh15Check;
                        break;
                    case 15:
                        iRecordMask=R.id.ivNvr16CutCh16Mask;
                        iRecordCheck=R.id.ivNvr16CutCh16Check;
                        break;
                }
                break;
        }

        if( iRecordMask!=0 ) getImageView(nWindowId, iRecordMask).setVisibility(visible? View.VISIBLE : View.GONE);
        if( iRecordCheck!=0 ) {
            getImageView(nWindowId, iRecordCheck).setVisibility(visible? View.VISIBLE : View.GONE);
            getImageView(nWindowId, iRecordCheck).setImageResource(bDuringManualReCording? R.drawable.live_record_r : R.drawable.live_record);
        }
    }

    /**
     * channelCount is used as the layout size and chNum as the zero-based tile index, so only
     * layout sizes 1, 4, 6, 9, 12 and 16 find an icon.
     */
    public void showLiveRecordIcon( int nWindowId, int channelCount, int chNum, boolean isVisiable){
        int iRecordCheck = getMultiCutRecordByChId(channelCount, chNum);
        if( iRecordCheck!=0 ) getImageView(nWindowId, iRecordCheck).setVisibility(isVisiable? View.VISIBLE : View.GONE);
    }


    // Mark - PTZ Control ********************************************
    public LinearLayout GetPtzControlBtnView(int ibtnid[]) {

        // Builds a vertical column of fixed LAND_LIST_LP width holding one button per id, in array
        // order; all the buttons share BTN_LP.
        LinearLayout llOutList = new LinearLayout(mContext);
        llOutList.setOrientation(LinearLayout.VERTICAL);
        llOutList.setLayoutParams(LAND_LIST_LP);
        for (int idx = 0; idx < ibtnid.length; idx++) {
            llOutList.addView(GenNewPtzButton(ibtnid[idx]), BTN_LP);
        }
		
        return llOutList;
    }

    private ImageButton GenNewPtzButton(int _id) {
        // The button's view id is the PTZ id itself, so parent.clickButton and showPtzControlBtn
        // can find it by that id. An id with no icon gives an invisible, transparent placeholder
        // without id or listener, which still takes its slot in the column.
        int icBtn = 0;
        ImageButton ibTmp = new ImageButton(mContext);
        ibTmp.setOnClickListener(clickButton);
        ibTmp.setBackgroundResource(R.drawable.tv_gray_bg);
        ibTmp.setId(_id);
        int iPadT=sc(3);
        ibTmp.setPadding(0,iPadT,0,0);
        switch (_id) {
            case 2009:
				icBtn = R.drawable.ptz_dptz_w;
			    break;
			case 2012:
				icBtn = R.drawable.ptz_preset_w;
			    break;
			case 2020:
				icBtn = R.drawable.ptz_dptz_w;
			    break;
			case 2017:
				icBtn = R.drawable.ptz_focus_near_w;
			    break;
			case 2018:
				icBtn = R.drawable.ptz_focus_far_w;
			    break;
			case 2011:
				icBtn = R.drawable.ptz_zoom_in_w;
			    break;
			case 2010:
				icBtn = R.drawable.ptz_zoom_out_w;
			    break;
			case 2019:
				icBtn = R.drawable.ptz_alarmout_w;
			    break;
			case 2004:
				icBtn = R.drawable.ptz_ircontrol_w;
			    break;
			case 2005:
				icBtn = R.drawable.ptz_led_w;
			    break;
			case 2006:
				icBtn = R.drawable.ptz_autotracking_w;
			    break;
			case 2014:
				icBtn = R.drawable.ptz_face_w;
			    break;
			case 2013:
				icBtn = R.drawable.ptz_autopan_w;
			    break;
			case 2007:
				icBtn = R.drawable.ptz_smart_zoom10_w;
			    break;
			case 2008:
				icBtn = R.drawable.ptz_smart_zoom_w;
			    break;
			case 2023:
				icBtn = R.drawable.ptz_shutter_level_w;
			    break;
			case 2016:
				icBtn = R.drawable.ptz_shutter_plus_w;
			    break;
			case 2015:
				icBtn = R.drawable.ptz_shutter_minus_w;
			    break;
			case 2024:
				icBtn = R.drawable.ptz_home_auto_w;
			    break;
			case 2022:
				icBtn = R.drawable.ptz_manual_record_w;
			    break;
			case 2025:
				icBtn = R.drawable.ptz_focus_assist_w;
			    break;
			case 2026:
			    // The 2026 button starts red while PTZ gestures are on.
			    icBtn = parent.PtzOn? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w;
			    break;
			case 2027:
			    icBtn = R.drawable.ptz_quick_ptz_w;
			    break;
            case 2028:
                icBtn = R.drawable.ptz_source_w;
                break;

            case 2029:
                icBtn = R.drawable.ptz_focus_zone_w;
                break;

            case 2030:
                icBtn = R.drawable.ptz_frame_rate_ctrl_w;
                break;

            case 2031:
                // 2031 shows its b variant while eZum show is on for EZumChNo; an index past the
                // array falls back to the w icon.
                icBtn =  ((EZumChNo < parent.EZumShowOn.length) && parent.EZumShowOn[EZumChNo]) ? R.drawable.ptz_ezum_show_b : R.drawable.ptz_ezum_show_w;
                break;
            case 2032:
                icBtn = R.drawable.ptz_ezum_recover_d;
                break;
            case 2033:
                icBtn = R.drawable.ptz_ezum_day_night_w;
                break;
            case 2034:
                icBtn = R.drawable.ptz_ezum_light_control_w;
                break;
            case 2035:
                icBtn = R.drawable.ptz_ezum_noise_w;
                break;
            case 2036:
                icBtn = R.drawable.ptz_ezum_optical_w;
                break;
            case 2037:
                icBtn = R.drawable.ptz_ezum_color_w;
                break;
            case 2038:
                icBtn = R.drawable.ptz_ezum_image_enhance_w;
                break;

        }

        if (icBtn == 0) {
            return GenEmptyPtzButton();
        }

        ibTmp.setImageResource(icBtn);


        // The recover button is enabled only while parent.EZumRecover is set for the current
        // channel.
        if (_id==2032){
            ibTmp.setEnabled( parent.EZumRecover[EZumChNo]);
        }

        return ibTmp;
    }

    private ImageButton GenEmptyPtzButton() {
        ImageButton imgBtn = new ImageButton(mContext);
        imgBtn.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        imgBtn.setVisibility(View.INVISIBLE);
        return imgBtn;
    }


    public void showPtzControlBtn(int btnId) {
        // Refreshes a toggle button's icon from current state, red (r) when its feature is on.
        // 2030 works the other way round: white only when FrameRateControlValue is 1. Unlisted
        // ids, or a button the lookup does not return, are left alone.
        int icBtn = 0;

        switch (btnId) {
            case 2009:
                if (!parent.ko.myPtzDPTZOn) {
                    icBtn = R.drawable.ptz_dptz_w;
                } else {
                    icBtn = R.drawable.ptz_dptz_r;
                }
                break;

            case 2020:
                if (parent.ePTZ_On) {
                    icBtn = R.drawable.ptz_dptz_r;
                } else {
                    icBtn = R.drawable.ptz_dptz_w;
                }
                break;

            case 2019:
                if (parent.ko.myAlarmOutOn) {
                    icBtn = R.drawable.ptz_alarmout_r;
                } else {
                    icBtn = R.drawable.ptz_alarmout_w;
                }
                break;

            case 2004:
                if (parent.ko.myPtzIRControlOn[0]) {
                    icBtn = R.drawable.ptz_ircontrol_r;
                } else {
                    icBtn = R.drawable.ptz_ircontrol_w;
                }
                break;

            case 2027:
                if (parent.ko.myQuickPtzOn) {
                    icBtn = R.drawable.ptz_quick_ptz_r;
                } else {
                    icBtn = R.drawable.ptz_quick_ptz_w;
                }
                break;

            case 2030:
                if (parent.ko.FrameRateControlValue == 1) {
                    icBtn = R.drawable.ptz_frame_rate_ctrl_w;
                } else {
                    icBtn = R.drawable.ptz_frame_rate_ctrl_r;
                }
                break;
        }

        if (icBtn > 0) {
            ImageButton ibn = (ImageButton) findViewById(btnId);
            if (ibn!=null) {
                ibn.setImageResource(icBtn);
            }

        }
    }


    /**
     * Opens the setup panel of button iCheckFId and closes every other one, one call per button; 0
     * closes them all. The six eZum buttons share llEzumPanel, and each of those calls computes
     * the same visibility, so their order does not matter. The IR panel is handled only when
     * parent.ko.myIRIntensity is set, and the eZum sub panel always ends hidden.
     */
    public void checkPtzSetupPanel(int iCheckFId){

        LOG(TypeDefine.LL.V, "HdUILib checkPtzSetupPanel("+iCheckFId+")...");

        checkPtzSetupPanel(iCheckFId, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);

        // eZum
        checkPtzSetupPanel(iCheckFId, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
        checkPtzSetupPanel(iCheckFId, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
        checkPtzSetupPanel(iCheckFId, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
        checkPtzSetupPanel(iCheckFId, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
        checkPtzSetupPanel(iCheckFId, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
        checkPtzSetupPanel(iCheckFId, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);

        checkPtzSetupPanel(iCheckFId, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
        checkPtzSetupPanel(iCheckFId, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
        checkPtzSetupPanel(iCheckFId, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
        checkPtzSetupPanel(iCheckFId, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
        // IR Control
        if (parent.ko.myIRIntensity)
        checkPtzSetupPanel(iCheckFId, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
        // HOMEAUTO
        checkPtzSetupPanel(iCheckFId, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);

        // eZum
        ((LinearLayout) findViewById(R.id.llEzumSubPanel)).setVisibility(View.GONE);
    }

    /**
     * The button shows iThumbsGray while its panel is open and iThumbs2 while it is closed.
     * Ordinary panels close to INVISIBLE and keep their space, the eZum panel closes to GONE, and
     * the HA web view closes to INVISIBLE with a transparent background. Lookup failures are
     * printed and the call ends.
     */
    public void checkPtzSetupPanel(int iCheckFId, int myPtzControl, int id_ll, int iThumbs, int iThumbsGray, int iThumbs2){

        try{
            ImageButton imgBtn=(ImageButton)findViewById(myPtzControl);
            boolean bOn=(iCheckFId==myPtzControl);

            if (id_ll==R.id.WebViewHA) {
                WebView wv = (WebView) findViewById(R.id.WebViewHA);
                wv.setVisibility(bOn ? View.VISIBLE:View.INVISIBLE);
                wv.setBackgroundColor(0);

            } else if (id_ll==R.id.llEzumPanel){
                // the eZum panel stays open for any eZum setting button
                boolean bEzumOn = (iCheckFId>=2033) && (iCheckFId<=2038);
                ((LinearLayout) findViewById(id_ll)).setVisibility(bEzumOn ? View.VISIBLE : View.GONE);

            } else {
                ((LinearLayout) findViewById(id_ll)).setVisibility(bOn ? View.VISIBLE : View.INVISIBLE);
            }

            if (imgBtn != null)
                imgBtn.setImageResource(bOn ? iThumbsGray : iThumbs2);


        } catch(Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Paints the stream choice segments from parent.ko. Devices other than IP cameras get sub,
     * live and record segments selected by HighResolution (Live, Record, or anything else for
     * sub), with the live segment only on NVRs that support it. IP cameras hide those and show
     * either four profile segments or one segment per resolution found in VideoResolution.
     * Selected segments get the on background and text colour and are made non-focusable.
     */
    public void updateStreamTypeBtn() {
        LiveOO liveOO = parent.ko;

        TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream),
                tvLiveStream = (TextView) findViewById(R.id.tvLiveStream),
                tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
        String highResolution = liveOO.HighResolution;
        boolean isIPCam = liveOO.IsIPCam;

        if (!isIPCam) {
            if (liveOO.IsNVR && liveOO.IsSupportLiveStream) {
                tvLiveStream.setVisibility(View.VISIBLE);
                tvLiveStream.setBackgroundResource(highResolution.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
                tvLiveStream.setTextColor(highResolution.equals("Live") ? textColorBtnOn : textColorBtnOff);
                tvLiveStream.setOnClickListener(clickButton);
                tvLiveStream.setFocusable(!highResolution.equals("Live") ? true : false);
            } else {
                tvLiveStream.setVisibility(View.GONE);
                tvLiveStream.setFocusable(false);
            }

            tvSubStream.setBackgroundResource(highResolution.equals("Record") || highResolution.equals("Live") ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
            tvSubStream.setTextColor(highResolution.equals("Record") || highResolution.equals("Live") ? textColorBtnOff : textColorBtnOn);
            tvSubStream.setOnClickListener(clickButton);
            tvSubStream.setFocusable(highResolution.equals("Record") || highResolution.equals("Live") ? true : false);

            tvRecordStream.setBackgroundResource(!highResolution.equals("Record") ? R.drawable.btn_ptz_right_off : R.drawable.btn_ptz_right_on);
            tvRecordStream.setTextColor(highResolution.equals("Record") ? textColorBtnOn : textColorBtnOff);
            tvRecordStream.setOnClickListener(clickButton);
            tvRecordStream.setFocusable(!highResolution.equals("Record") ? true : false);
        } else {
            tvSubStream.setVisibility(View.GONE);
            tvLiveStream.setVisibility(View.GONE);
            tvRecordStream.setVisibility(View.GONE);

            TextView tvVR1080P = (TextView) findViewById(R.id.tvVR1080P),
                    tvVR720P = (TextView) findViewById(R.id.tvVR720P),
                    tvVRVGA = (TextView) findViewById(R.id.tvVRVGA),
                    tvVRQVGA = (TextView) findViewById(R.id.tvVRQVGA);

            // Profile mode relabels the four resolution buttons Profile1 to Profile4 and
            // highlights the one numbered in IpcamProfileUse, 1 to 4.
            if (liveOO.IsIpcamProfile) {
                tvVR1080P.setText("Profile1");
                tvVR1080P.setVisibility(View.VISIBLE);
                tvVR1080P.setBackgroundResource(liveOO.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                tvVR1080P.setTextColor(liveOO.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
                tvVR1080P.setOnClickListener(clickButton);
                tvVR1080P.setFocusable(liveOO.IpcamProfileUse == 1 ? false : true);

                tvVR720P.setText("Profile2");
                tvVR720P.setVisibility(View.VISIBLE);
                tvVR720P.setBackgroundResource(liveOO.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
                tvVR720P.setTextColor(liveOO.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
                tvVR720P.setOnClickListener(clickButton);
                tvVR720P.setFocusable(liveOO.IpcamProfileUse == 2 ? false : true);

                tvVRVGA.setText("Profile3");
                tvVRVGA.setVisibility(View.VISIBLE);
                tvVRVGA.setBackgroundResource(liveOO.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
                tvVRVGA.setTextColor(liveOO.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
                tvVRVGA.setOnClickListener(clickButton);
                tvVRVGA.setFocusable(liveOO.IpcamProfileUse == 3 ? false : true);

                tvVRQVGA.setText("Profile4");
                tvVRQVGA.setVisibility(View.VISIBLE);
                tvVRQVGA.setBackgroundResource(liveOO.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
                tvVRQVGA.setTextColor(liveOO.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
                tvVRQVGA.setOnClickListener(clickButton);
                tvVRQVGA.setFocusable(liveOO.IpcamProfileUse == 4 ? false : true);
            } else {
                String videoResolution = liveOO.VideoResolution;
                // set once a higher resolution button is shown to its left
                boolean isExistHighResolution = false;

                // Resolutions are found by substring. HD720P,VGA,QVGA shows 720P as the left cap,
                // VGA in the middle and QVGA as the right cap; once a higher resolution is shown,
                // a later button's left cap becomes a middle piece.
                if (videoResolution.indexOf("HD1080P") != -1) {
                    tvVR1080P.setVisibility(View.VISIBLE);
                    tvVR1080P.setBackgroundResource(highResolution.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                    tvVR1080P.setTextColor(highResolution.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
                    tvVR1080P.setOnClickListener(clickButton);
                    tvVR1080P.setFocusable(highResolution.equals("HD1080P") ? false : true);
                    isExistHighResolution = true;
                }

                if (videoResolution.indexOf("HD720P") != -1) {
                    tvVR720P.setVisibility(View.VISIBLE);
                    tvVR720P.setBackgroundResource(isExistHighResolution ? highResolution.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off : highResolution.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                    tvVR720P.setTextColor(highResolution.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
                    tvVR720P.setOnClickListener(clickButton);
                    tvVR720P.setFocusable(highResolution.equals("HD720P") ? false : true);
                    isExistHighResolution = true;
                }
  
                if ((videoResolution.indexOf("VGA,") != -1) || (videoResolution.indexOf(",VGA") != -1) || (videoResolution.indexOf("D1,") != -1) || (videoResolution.indexOf(",D1") != -1)) {
                    tvVRVGA.setVisibility(View.VISIBLE);
                    tvVRVGA.setBackgroundResource(isExistHighResolution ? 
                            (highResolution.equals("VGA") || highResolution.equals("D1")) ?
                            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off : highResolution.equals("VGA") || highResolution.equals("D1") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                    tvVRVGA.setTextColor((highResolution.equals("VGA") || highResolution.equals("D1")) ? textColorBtnOn : textColorBtnOff);
                    tvVRVGA.setOnClickListener(clickButton);
                    tvVRVGA.setFocusable((highResolution.equals("VGA") || highResolution.equals("D1")) ? false : true);
                    // A list offering D1 relabels the VGA button D1, and one with CIF relabels the
                    // QVGA button CIF. A HighResolution of false selects the QVGA button.
                    if ((videoResolution.indexOf("D1,") != -1) || (videoResolution.indexOf(",D1") != -1))    tvVRVGA.setText("D1");
               }

                if ((videoResolution.indexOf("QVGA") != -1) || (videoResolution.indexOf("CIF") != -1)) {
                    tvVRQVGA.setVisibility(View.VISIBLE);
                    tvVRQVGA.setBackgroundResource((highResolution.equals("QVGA") || highResolution.equals("CIF") || highResolution.equals("false")) ?
                            R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
                    tvVRQVGA.setTextColor((highResolution.equals("QVGA") || highResolution.equals("CIF") || highResolution.equals("false")) ? textColorBtnOn : textColorBtnOff);
                    tvVRQVGA.setOnClickListener(clickButton);
                    tvVRQVGA.setFocusable((highResolution.equals("QVGA") || highResolution.equals("CIF") || highResolution.equals("false")) ? false : true);
                	if (videoResolution.indexOf("CIF") != -1)   tvVRQVGA.setText("CIF");
                }
            }
        }
    }

    /**
     * Attaches the shared seek listener and sends code 9997 with value 0 to parent.mLive.
     */
    public void updateShutterLevelBtn() {
        SeekBar sbBbarShutter = (SeekBar) findViewById(R.id.sbBbarShutter);
        sbBbarShutter.setOnSeekBarChangeListener(changeSeekBBar);
        parent.mLive.SetPtzButton(9997, 0);
    }
    /**
     * Same for the LED bar, with code 9994.
     */
    public void updateLEDLevelBtn() {
        SeekBar sbBbarLED = (SeekBar) findViewById(R.id.sbBbarLED);
        sbBbarLED.setOnSeekBarChangeListener(changeSeekBBar);
        parent.mLive.SetPtzButton(9994, 0);
    }
    /**
     * Highlights off, normal or enhance for IRIntensityValue 0, 5 or 10; any other value
     * highlights none. It returns early when the IR panel is not found, and otherwise ends by
     * letting parent refresh the IR control button.
     */
    public void updateIRIntensityBtn() {
        int IRIntensityValue = parent.ko.IRIntensityValue;
        ImageView ivIRIoff = (ImageView) findViewById(R.id.ivIRI_Off);
        if (ivIRIoff == null) {
            return;
        }

        ivIRIoff.setBackgroundResource(IRIntensityValue == 0 ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off);
        ivIRIoff.setOnClickListener(clickButton);

        ImageView ivIRI_Normal = (ImageView) findViewById(R.id.ivIRI_Normal);
        ivIRI_Normal.setBackgroundResource(IRIntensityValue == 5 ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off);
        ivIRI_Normal.setOnClickListener(clickButton);

        ImageView ivIRIHenceive = (ImageView) findViewById(R.id.ivIRI_Enhence);
        ivIRIHenceive.setBackgroundResource(IRIntensityValue == 10 ? R.drawable.btn_ptz_right_on_lite : R.drawable.btn_ptz_right_off);
        ivIRIHenceive.setOnClickListener(clickButton);

        parent.updateIRControlBtn();
    }

    /**
     * Highlights the button for iAlarmoutDuration, with 3 s as the left cap and 0 as the right
     * cap, and swaps each icon for its w variant when selected; -1 selects none. It returns early
     * when the panel is not found.
     */
    public void updateAlarmOutDurationBtn() {
        ImageView tv3s   = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
        if (tv3s == null) {
            return;
        }

        tv3s.setBackgroundResource(iAlarmoutDuration == 3 ? R.drawable.btn_ptz_left_on: R.drawable.btn_ptz_left_off);
        tv3s.setImageResource(iAlarmoutDuration == 3 ? R.drawable.ptz_alarmoutdur_03s_w: R.drawable.ptz_alarmoutdur_03s);
        tv3s.setOnClickListener(clickButton);

        ImageView tv5s   = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
        tv5s.setBackgroundResource(iAlarmoutDuration == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv5s.setImageResource(iAlarmoutDuration == 5 ? R.drawable.ptz_alarmoutdur_05s_w: R.drawable.ptz_alarmoutdur_05s);
        tv5s.setOnClickListener(clickButton);

        ImageView tv10s  = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
        tv10s.setBackgroundResource(iAlarmoutDuration == 10 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv10s.setImageResource(iAlarmoutDuration == 10 ? R.drawable.ptz_alarmoutdur_10s_w: R.drawable.ptz_alarmoutdur_10s);
        tv10s.setOnClickListener(clickButton);

        ImageView tv20s  = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
        tv20s.setBackgroundResource(iAlarmoutDuration == 20 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv20s.setImageResource(iAlarmoutDuration == 20 ? R.drawable.ptz_alarmoutdur_20s_w: R.drawable.ptz_alarmoutdur_20s);
        tv20s.setOnClickListener(clickButton);

        ImageView tv30s  = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
        tv30s.setBackgroundResource(iAlarmoutDuration == 30 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv30s.setImageResource(iAlarmoutDuration == 30 ? R.drawable.ptz_alarmoutdur_30s_w: R.drawable.ptz_alarmoutdur_30s);
        tv30s.setOnClickListener(clickButton);

        ImageView tv00s  = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
        tv00s.setBackgroundResource(iAlarmoutDuration == 0 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
        tv00s.setImageResource(iAlarmoutDuration == 0 ? R.drawable.ptz_alarmoutdur_00s_w: R.drawable.ptz_alarmoutdur_00s);
        tv00s.setOnClickListener(clickButton);
    }

    /**
     * Highlights preset iPreset (1 as the left cap, 6 as the right cap), then wires short clicks
     * to parent.clickButton and long presses to storing the preset.
     */
    public void updatePresetBtn() {
        TextView tv1 = (TextView) findViewById(R.id.tvPreset1),
                tv2 = (TextView) findViewById(R.id.tvPreset2),
                tv3 = (TextView) findViewById(R.id.tvPreset3),
                tv4 = (TextView) findViewById(R.id.tvPreset4),
                tv5 = (TextView) findViewById(R.id.tvPreset5),
                tv6 = (TextView) findViewById(R.id.tvPreset6);

        tv1.setBackgroundResource(iPreset == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
        tv1.setTextColor(iPreset == 1 ? textColorBtnOn : textColorBtnOff);

        tv2.setBackgroundResource(iPreset == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv2.setTextColor(iPreset == 2 ? textColorBtnOn : textColorBtnOff);

        tv3.setBackgroundResource(iPreset == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv3.setTextColor(iPreset == 3 ? textColorBtnOn : textColorBtnOff);

        tv4.setBackgroundResource(iPreset == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv4.setTextColor(iPreset == 4 ? textColorBtnOn : textColorBtnOff);

        tv5.setBackgroundResource(iPreset == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv5.setTextColor(iPreset == 5 ? textColorBtnOn : textColorBtnOff);

        tv6.setBackgroundResource(iPreset == 6 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
        tv6.setTextColor(iPreset == 6 ? textColorBtnOn : textColorBtnOff);

        tv1.setOnClickListener(clickButton);
        tv1.setOnLongClickListener(longClickButton);
        tv2.setOnClickListener(clickButton);
        tv2.setOnLongClickListener(longClickButton);
        tv3.setOnClickListener(clickButton);
        tv3.setOnLongClickListener(longClickButton);
        tv4.setOnClickListener(clickButton);
        tv4.setOnLongClickListener(longClickButton);
        tv5.setOnClickListener(clickButton);
        tv5.setOnLongClickListener(longClickButton);
        tv6.setOnClickListener(clickButton);
        tv6.setOnLongClickListener(longClickButton);
    }

    /**
     * Turns a JavaScript alert from the HA page into a native dialog. result.confirm() runs at
     * once, so the script carries on without waiting for OK, and returning true keeps the WebView
     * from handling the alert itself.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LOG(TypeDefine.LL.V, "from HA web alert -> "+message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            result.confirm();
            return true;
        }
    }

    @SuppressLint("JavascriptInterface")
    public void setHA() {
        if (mHA != null && mHA.HA_Enable) {
            LOG(TypeDefine.LL.V, "HA_Path = "+mHA.HA_Path);
            try {
                mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
                mWebViewHA.setBackgroundColor(0x00000000);
                mWebViewHA.getSettings().setJavaScriptEnabled(true);
                mWebViewHA.setWebChromeClient(new MyWebChromeClient());
                // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= 16)
                    mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
                mWebViewHA.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // hand the camera's address and credentials to the local page as JS string literals
                        if (url == null || !url.startsWith("file:"))
                            return;
                        // String.valueOf turns a null field into the text null before it is
                        // quoted.
                        String js = "";
                        js = "CamURI = " + JSONObject.quote(String.valueOf(parent.ko.URI)) + ";";
                        js += "CamUserName = " + JSONObject.quote(String.valueOf(parent.ko.Username)) + ";";
                        js += "CamPassword = " + JSONObject.quote(String.valueOf(parent.ko.Password)) + ";";
                        mWebViewHA.loadUrl("javascript:(function(){"+js+"})()");
                    }
                    
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        PelmetraLib.showToast(mContext, R.string.connect_error_text);
                        hideWebViewHA();
                    }
                });

                // Exposed to the page under the name android. setHide closes the HA view, and init
                // records the page's width and height in mHA while the JSON array argument is only
                // logged.
                mWebViewHA.addJavascriptInterface(new Object() {        // html callback java()
                    @JavascriptInterface
                    public void setHide() {
                        hideWebViewHA();
                    }

                    @JavascriptInterface
                    public void init(int HA_Width, int HA_Height, String jsonarray) {
                        try {
                            mHA.HA_Width = HA_Width;
                            mHA.HA_Height = HA_Height;
                            LOG(TypeDefine.LL.V, "init().... "+mHA.HA_Width+"x"+mHA.HA_Height+"  "+jsonarray);
                        } catch (Exception e) {
                        }
                    }

                }, "android");

                mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
                mWebViewHA.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                hideWebViewHA();
            }
        }
        LOG(TypeDefine.LL.V, "setHA()....");
    }

    /**
     * Always hides through handlerHideHA, because its callers include the page's JavaScript
     * bridge.
     */
    private void hideWebViewHA() {
        handlerHideHA.sendEmptyMessage(0);
    }

    /**
     * True when the device reports the feature of PTZ button iType for 1-based stream iStream. A
     * per-stream array that is null or empty means no, while single flags apply to every stream.
     * Alarm out (2019) on a DVR that is not a video server reads the per-stream DVR array after
     * checking its length against iStream; other devices use myAlarmOut. Unlisted ids are false.
     */
    public boolean isShowPtzButton(int iType, int iStream, LiveOO liveOO) {
        int nIndex = iStream-1;
        switch (iType) {
            case 2004:  return liveOO.myPtzIRControl != null && liveOO.myPtzIRControl.length != 0 ? liveOO.myPtzIRControl[nIndex] : false;
            case 2005:  return liveOO.myLED;
            case 2006:  return liveOO.myPtzAutoTrack != null && liveOO.myPtzAutoTrack.length != 0 ? liveOO.myPtzAutoTrack[nIndex] : false;
            case 2007:  return liveOO.myPtzSmartZoom10 != null && liveOO.myPtzSmartZoom10.length != 0 ? liveOO.myPtzSmartZoom10[nIndex] : false;
            case 2008:  return liveOO.myPtzSmartZoom != null && liveOO.myPtzSmartZoom.length != 0 ? liveOO.myPtzSmartZoom[nIndex] : false;
            case 2009:  return liveOO.myPtzDPTZ;
            case 2010:  return liveOO.myPtzZoom != null && liveOO.myPtzZoom.length != 0 ? liveOO.myPtzZoom[nIndex] : false;
            case 2011:  return liveOO.myPtzZoom != null && liveOO.myPtzZoom.length != 0 ? liveOO.myPtzZoom[nIndex] : false;
            case 2012:  return liveOO.myPtzPreset != null && liveOO.myPtzPreset.length != 0 ? liveOO.myPtzPreset[nIndex] : false;
            case 2013:  return liveOO.myPtzAutoPan != null && liveOO.myPtzAutoPan.length != 0 ? liveOO.myPtzAutoPan[nIndex] : false;
            case 2014:  return liveOO.myFaceDetect;
            case 2015:  return liveOO.mySlowShutter;
            case 2016:  return liveOO.mySlowShutter;
            case 2017:  return liveOO.myPtzFocus != null && liveOO.myPtzFocus.length != 0 ? liveOO.myPtzFocus[nIndex] : false;
            case 2018:  return liveOO.myPtzFocus != null && liveOO.myPtzFocus.length != 0 ? liveOO.myPtzFocus[nIndex] : false;
            case 2019:
                if (liveOO.IsDVR && !liveOO.IsVideoServer)  return liveOO.myDvrAlarmOut != null && liveOO.myDvrAlarmOut.length >= iStream ?
                                            liveOO.myDvrAlarmOut[nIndex] : false;
                else                                        return liveOO.myAlarmOut;
            case 2020:  return liveOO.myPtzEPTZ != null && liveOO.myPtzEPTZ.length != 0 ? liveOO.myPtzEPTZ[nIndex] : false;
            case 2022:  return liveOO.myRecord != null && liveOO.myRecord.length != 0 ? liveOO.myRecord[nIndex] : false;
            case 2023:  return liveOO.mySlowShutter;
            case 2027:  return liveOO.myDvrQuickPtz != null && liveOO.myDvrQuickPtz.length != 0 ? liveOO.myDvrQuickPtz[nIndex] : false;
        }
        return false;
    }


	/**************************/
	/*  Init UI Function  	  */
	/**************************/
	/** Generate EZum Control items */
	public void GenEZumControlItems(int ChNo,int BtnId){
		// Rebuilds the eZum panel for channel ChNo and button BtnId. Keys take the form
		// Ezum.CH<n>.<title>. with the title from getEZumBtnString, so channel 2 with button 2037
		// reads Ezum.CH2.Color.items=. An entry with its own items= key becomes a group row and
		// any other becomes a setting row. Parse failures are logged and end the build.
		try{
			((LinearLayout)findViewById(R.id.llEzumPanel)).removeAllViews();
			
			// Rows are added through genEZumPanel, which falls back to the sub panel when
			// llEzumPanel is not on screen, so checkPtzSetupPanel with the same button id should
			// have opened the panel first.
			EZumBtnId=BtnId;
			String ParentItem=getEZumBtnString(EZumBtnId);
			EZumChNo=ChNo;
			EZumChResult=parent.ko.myEZum[ChNo-1];
			String ParentTag="Ezum.CH"+ChNo+"."+ParentItem+".";
			String items=PelmetraLib.getCgiVal(EZumChResult, ParentTag+"items=");
			if(items.equals("")) return;
			
			String[] SubItems=items.split(",");
			for(int Idx=0;Idx<SubItems.length;Idx++){
				// Entries are separated by commas, and each entry's name ends at its first
				// semicolon; the rest of the entry is not used here.
				String eSubItem=SubItems[Idx].split(";")[0];
				String ChildTag=ParentTag+""+eSubItem+".";
				// an entry that has its own item list is a group
				if(EZumChResult.indexOf(ChildTag+"items=")>=0){
					genEZumGroupStyle(ChildTag, eSubItem);
				}
				else{
					String eChild=PelmetraLib.getCgiVal(EZumChResult, ChildTag);
					CreateEZumStyle(ChildTag, eChild, eSubItem);
				}
			}
		}catch(Exception e){
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
		}
	}
	
	private void CreateEZumStyle(String ChildTag, String eChild, String eSubItem){
		try{
			// Splits a setting line into the Id.Style.Value head before the first = and the data
			// after it. Bar and Edit data are Min:Max; Button is Title;...:Value; Switch is
			// Left;...:value,Right;...:value; List is comma-separated name;...:value entries. For
			// example, X.Bar.50=0:100 becomes a bar from 0 to 100 set at 50. Any parse failure is
			// logged and the row is skipped.
			String uStyle=eChild.split("=")[0];
			String uData=eChild.split("=")[1];
			// uStyle is "Id.Style.Value"
			String UsStyle[]=uStyle.split("\\.");
			String Id=UsStyle[0];
			String Style=UsStyle[1];
			String uVal=UsStyle[2];
			if(Style.equalsIgnoreCase("Bar")){
				genEZumBarStyle(ChildTag, eSubItem, Id, Integer.parseInt(uVal), Integer.parseInt(uData.split(":")[0]), Integer.parseInt(uData.split(":")[1]));
			}
			else if(Style.equalsIgnoreCase("Edit")){
				genEZumEditStyle(ChildTag, eSubItem, Id, Integer.parseInt(uVal), Integer.parseInt(uData.split(":")[0]), Integer.parseInt(uData.split(":")[1]));
			}
			else if(Style.equalsIgnoreCase("Button")){
				String Title=uData.split(":")[0].split(";")[0];
				String Default=uData.split(":")[1];
				genEZumButtonStyle(eSubItem, Id, Default, Title);
			}
			else if(Style.equalsIgnoreCase("Switch")){
				String Default=uVal;
				String NameL=uData.split(",")[0].split(":")[0].split(";")[0];
				String NameLValue=uData.split(",")[0].split(":")[1];
				String NameR=uData.split(",")[1].split(":")[0].split(";")[0];
				String NameRValue=uData.split(",")[1].split(":")[1];
				genEZumSwitchStyle(ChildTag, eSubItem, Id, Default, NameL, NameLValue, NameR, NameRValue);
			}
			else if(Style.equalsIgnoreCase("List")){
				String[] ListItemsDescription=uData.split(",");
				String ListItems[]=new String[ListItemsDescription.length];
				String ListItemsShow[]=new String[ListItemsDescription.length];
				String ListItemsValue[]=new String[ListItemsDescription.length];
				for(int listId=0;listId<ListItemsDescription.length;listId++){
					ListItems[listId]=ListItemsDescription[listId].split(":")[0].split(";")[0];
					ListItemsValue[listId]=ListItemsDescription[listId].split(":")[1];
					// a leading "#" marks an item with a sub panel; it is not shown
					ListItemsShow[listId]=( (ListItems[listId].indexOf("#")==0) ? ListItems[listId].substring(1) : ListItems[listId] );
				}
				genEZumListStyle(ChildTag, eSubItem, Id, uVal, ListItems, ListItemsShow, ListItemsValue);
			}
		}catch(Exception e){
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * The seek bar runs from 0 to Max - Min and is shifted by Min: Min -10, Max 10 and value 3
	 * give max 20 and progress 13. The label follows the thumb. On release, a changed value goes
	 * out as a set command and its line is rewritten under ChildTag + Id + .Bar., with the value
	 * the row was built with as the last argument.
	 */
	private void genEZumBarStyle(final String ChildTag,final String eSubItem, final String Id, final int nowValue, final int Min, final int Max){
		LinearLayout Container = genEZumPanel();
		LinearLayout eBox = genBoxAndTitle(eSubItem);
		myEZumBarProgress.put(Id, nowValue);
		final TextView eBarValue=new TextView(mContext);
		eBarValue.setText(""+nowValue);
		eBarValue.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eBarValue.setTextSize(14);
		eBarValue.setSingleLine(true);
		eBarValue.setPadding(0, sc(2), 0, 0);
		SeekBar eBar=new SeekBar(mContext);
		eBar.setMax(Max-Min);
		eBar.setProgress(nowValue-Min);
		eBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LOG("UI_Lib onStopTrackingTouch("+Id+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress);
			    if(EZumBarProgressTmp!=EZumBarProgress){
			    	String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+EZumBarProgress;
					String ChKey=ChildTag+Id+".Bar.";
					saveEZumValue(EZumCmd, ChKey, ""+EZumBarProgress, ""+nowValue);
					myEZumBarProgress.put(Id, EZumBarProgress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Reloads the shared progress values from this bar's last committed value, so
				// another bar's earlier drag does not carry over.
				EZumBarProgress= myEZumBarProgress.get(Id);
				LOG("UI_Lib onStartTrackingTouch("+Id+") Progress="+EZumBarProgress);
				EZumBarProgressTmp= myEZumBarProgress.get(Id);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EZumBarProgress=progress+Min;
				LOG("UI_Lib onProgressChanged("+Id+") Progress="+EZumBarProgress);
				eBarValue.setText(""+EZumBarProgress);
			}
		});
		eBox.addView(eBar, E_BAR_LP);
		eBox.addView(eBarValue, E_BAR_VAL_LP);
		Container.addView(eBox, BTN_LP);
	}
	
	/**
	 * Read-only field showing the current value; tapping it opens the clickEZumEdit dialog with
	 * the row's range.
	 */
	private void genEZumEditStyle(final String subHeader, final String eSubItem, final String itemId, final int nowValue, final int Min, final int Max){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox = genBoxAndTitle(eSubItem);
		final TextView eEdit=new TextView(mContext);
		eEdit.setBackgroundResource(R.drawable.ezum_edit);
		eEdit.setTextSize(16);
		eEdit.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eEdit.setText(""+nowValue);
		eEdit.setPadding(sc(10), sc(6), 0, 0);
		eEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumEdit(subHeader, eEdit, eSubItem, itemId, nowValue, Min, Max);
			}
		});
		
		eBox.addView(eEdit, E_LIST_LP);
		Container.addView(eBox, BTN_LP);
	}

	/**
	 * Opens a number dialog seeded with the shown value and limited to as many characters as Max
	 * has digits, so Max 255 allows 3. OK rejects values outside Min to Max with an alert. A
	 * changed value is sent as a set command, its line is rewritten under subHeader + itemId +
	 * .Edit., and the field is updated. Text that is not a number is caught and ignored.
	 */
	private void clickEZumEdit(final String subHeader, final TextView eEdit, final String eSubItem, final String itemId, final int nowValue, final int Min, final int Max) {
		EZumBarProgressTmp=Integer.parseInt(eEdit.getText().toString());
		LinearLayout eGroup = new LinearLayout(mContext);
		eGroup.setOrientation(LinearLayout.HORIZONTAL);
		final EditText eText=new EditText(mContext);
		eText.setText(""+EZumBarProgressTmp);
		eText.setInputType(InputType.TYPE_CLASS_NUMBER);
		eText.setBackgroundResource(R.drawable.selector_edit_text);
		eText.setTextColor(mContext.getResources().getColor(R.color.text_edit));
		eText.setTextSize(16);
		eText.setSingleLine(true);
		eText.setPadding(sc(10), sc(2), 0, 0);
		// limit input length to the number of digits of the maximum
		eText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((""+Max).length())});
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(sc(140), sc(36));
		para.setMargins(sc(8), sc(8), sc(8), sc(8));
		eGroup.addView(eText,para);
		TextView eHint=new TextView(mContext);
		eHint.setText(Min+" ~ "+Max);
		eHint.setTextColor(mContext.getResources().getColor(R.color.text_edit));
		eHint.setTextSize(16);
		eHint.setSingleLine(true);
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(sc(8), sc(8), sc(8), sc(8));
		eGroup.addView(eHint,para);
		PelmetraLib.NewAlertDialogBuilder(mContext)
	    .setTitle(eSubItem)
	    .setView(eGroup)
	    .setPositiveButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int SubBtnId) {
	            	try{
	            		int eValue=Integer.parseInt(eText.getText().toString());
	            		if(eValue<Min || eValue>Max){
	            			PelmetraLib.showAlarmDialogOK(mContext, mContext.getString(R.string.alert), eSubItem+" : "+Min+" ~ "+Max);
	            		}
	            		else{
	            			if(EZumBarProgressTmp!=eValue){
				            	String EZumCmd="command=set&channel="+EZumChNo+"&code="+itemId+"&value="+eValue;
								String ChKey=subHeader+itemId+".Edit.";
								saveEZumValue(EZumCmd, ChKey, ""+eValue, ""+EZumBarProgressTmp);
								EZumBarProgressTmp=eValue;
								eEdit.setText(""+eValue);
							}
	            		}
	            	}catch(Exception e){e.printStackTrace();}
	        }   
	    })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int SubBtnId) {
	            //Do nothing!
	        }   
	    })
	    .show();
	}
	
	/**
	 * Left and right labels sit around a toggle that starts checked when Default equals the
	 * right-hand value. ToggleButton flips its state before onClick runs, so a checked toggle
	 * sends the right value and passes the left one as the prior value.
	 */
	private void genEZumSwitchStyle(final String ChildTag, final String SwTitle, final String Id, String Default, final String NameL, final String NameLValue, final String NameR, final String NameRValue){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox=genBoxAndTitle(SwTitle);
		TextView HlcL=new TextView(mContext);
		HlcL.setText(NameL);
		HlcL.setTextColor(mContext.getResources().getColor(R.color.lgray));
		HlcL.setTextSize(14);
		HlcL.setSingleLine(true);
		HlcL.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams HlcLLP=new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		HlcLLP.setMargins(0, 0, sc(8), 0);
		HlcLLP.gravity=Gravity.CENTER;
		eBox.addView(HlcL, HlcLLP);
		final ToggleButton MySwitch=new ToggleButton(mContext);
		MySwitch.setTextOn(""); MySwitch.setTextOff("");
		MySwitch.setBackgroundResource(R.drawable.selector_toggle_ezum);
		MySwitch.setChecked((Default.equals(NameRValue))?true:false);
		MySwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String SwitchValue=(MySwitch.isChecked())?NameRValue:NameLValue;
				String SwitchValueTmp=(MySwitch.isChecked())?NameLValue:NameRValue;
				String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+SwitchValue;
				String ChKey=ChildTag+Id+".Switch.";
				saveEZumValue(EZumCmd, ChKey, SwitchValue, SwitchValueTmp);
			}
		});
		eBox.addView(MySwitch, E_SWITCH_LP);
		TextView HlcR=new TextView(mContext);
		HlcR.setText(NameR);
		HlcR.setTextColor(mContext.getResources().getColor(R.color.lgray));
		HlcR.setTextSize(14);
		HlcR.setSingleLine(true);
		HlcR.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams HlcRLP= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		HlcRLP.setMargins(sc(8), 0, 0, 0);
		HlcRLP.gravity=Gravity.CENTER;
		eBox.addView(HlcR, HlcRLP);
		Container.addView(eBox, BTN_LP);
	}

	//Generate Button
	private void genEZumButtonStyle(final String eSubItem, final String Id, final String Default, final String Btn){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox=genBoxAndTitle(eSubItem);
		TextView eBtn=new TextView(mContext);
		eBtn.setBackgroundResource(R.drawable.selector_ezum_btn);
		eBtn.setTextSize(16);
		eBtn.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eBtn.setText(Btn);
		eBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+Default;
				parent.SetEZumBarValue(EZumCmd, null, null);
			}
		});
		eBtn.setGravity(Gravity.CENTER);
		eBox.addView(eBtn, E_BUTTON_LP);
		Container.addView(eBox, BTN_LP);
	}
	
	// Generate Dialog List window
	private void genEZumListStyle(final String ChildTag, final String eSubItem, final String Id, String Default, final String[] ListItems, final String[] ListItemsShow, final String[] ListItemsValue){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox=genBoxAndTitle(eSubItem);
		//default
		for(int i=0;i<ListItemsValue.length;i++){
			if(Default.equals(ListItemsValue[i])){
				EZumListPosition=i;
			}
		}
		final ImageView eListMore=new ImageView(mContext);
		eListMore.setBackgroundResource(R.drawable.ezum_more);
		eListMore.setVisibility((ListItems[EZumListPosition].indexOf("#")==0)?View.VISIBLE:View.GONE);
		final TextView eList=new TextView(mContext);
		eList.setBackgroundResource(R.drawable.ezum_list);
		eList.setTextSize(16);
		eList.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eList.setText(ListItemsShow[EZumListPosition]);
		eList.setPadding(sc(10), sc(6), 0, 0);
		eList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateEZumListPosition(eList, ListItemsShow);							
				clickEZumList(ChildTag, eList, eSubItem, Id, ListItems, ListItemsShow, ListItemsValue, eListMore);
			}
		});
		eListMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateEZumListPosition(eList, ListItemsShow);
				clickEZumListMore(ChildTag, Id, eSubItem, ListItemsShow[EZumListPosition]);
			}
		});
		eBox.addView(eList, E_LIST_LP);
		eBox.addView(eListMore, E_LIST_MORE_LP);
		Container.addView(eBox, BTN_LP);
	}

	/**
	 * Sets EZumListPosition to the last item whose shown text equals the row's text, because one
	 * position field serves every list row.
	 */
	private void updateEZumListPosition(TextView eList, String[] ListItemsShow) {
		String myItem=eList.getText().toString();
		for(int i=0;i<ListItemsShow.length;i++){
			if(myItem.equals(ListItemsShow[i])){
				EZumListPosition=i;
			}
		}
	}

	/**
	 * Single-choice dialog opened at the current position. Picking a different item sends its
	 * value, rewrites its line under ChildTag + Id + .List. with the old value as the last
	 * argument, updates the row text, and shows or hides the more icon for the new item.
	 */
	private void clickEZumList(final String ChildTag, final TextView eList, final String eSubItem, final String Id, final String[] ListItems, final String[] ListItemsShow, final String[] ListItemsValue, final ImageView eListMore) {
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(eSubItem)
		.setSingleChoiceItems(ListItemsShow, EZumListPosition, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // The dialog closes on any pick; picking the current item sends nothing.
		        dialog.dismiss();//this will dismiss the alert 
				if(EZumListPosition!=which){
			    	String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+ListItemsValue[which];
					String ChKey=ChildTag+Id+".List.";
					saveEZumValue(EZumCmd, ChKey, ListItemsValue[which], ListItemsValue[EZumListPosition]);
					eList.setText(ListItemsShow[which]);
					EZumListPosition=which;
					eListMore.setVisibility((ListItems[EZumListPosition].indexOf("#")==0)?View.VISIBLE:View.GONE);
				}
		    }
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int SubBtnId) {
	            //Do nothing!
	        }   
	    })
		.show();
	}
	
	/**
	 * Swaps the main panel for the sub panel and fills it from the # group of the chosen item,
	 * under key ChildTag + # + uGroup + ., whose items= value lists entries as at the top level.
	 * The main panel is hidden before the build, so genEZumPanel puts the rows into llEzumSubItem.
	 * The back arrow and the title both return through clickEZumListBack.
	 */
	private void clickEZumListMore(final String ChildTag, final String Id, final String eSubItem, final String uGroup){
		final LinearLayout llEzumPanel=(LinearLayout)findViewById(R.id.llEzumPanel);
		final LinearLayout llEzumSubPanel=(LinearLayout)findViewById(R.id.llEzumSubPanel);
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		
		((ImageView)findViewById(R.id.ivEzumSubBack)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(ChildTag, eSubItem);
			}
		});
		TextView SubBtn=(TextView)findViewById(R.id.tvEzumSubTitle);
		SubBtn.setText(eSubItem);
		SubBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(ChildTag, eSubItem);
			}
		});
		
		LinearLayout llSub = (LinearLayout)findViewById(R.id.llEzumSubItem);
		llSub.removeAllViews();

		String SubChildTag=ChildTag+"#"+uGroup+".";
		String SubItems=PelmetraLib.getCgiVal(EZumChResult, SubChildTag+"items=");
		if(SubItems.equals("")) return;
		String[] ESubItems=SubItems.split(",");
		for(int Idx=0;Idx<ESubItems.length;Idx++){
			String eESubItems=ESubItems[Idx].split(";")[0];
			String ChildTag2=SubChildTag+""+eESubItems+".";
			if(EZumChResult.indexOf(ChildTag2+"items=")>=0){
				genEZumGroupStyle(ChildTag2, eESubItems);
			}
			else{
				String eChild=PelmetraLib.getCgiVal(EZumChResult, ChildTag2);
				CreateEZumStyle(ChildTag2, eChild, eESubItems);
			}
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}
	
	// Go back one level from a sub panel: to the parent group if there is one, else to the main panel
	private void clickEZumListBack(String ChildTag, String eSubItem){
		// Drops the last name from ChildTag. From Ezum.CH1.Color.Adv. with eSubItem Adv, BackTag
		// is Ezum.CH1.Color., only three parts, so the main panel returns. From
		// Ezum.CH1.Color.Adv.Gain., BackTag Ezum.CH1.Color.Adv. has four parts and an items= key,
		// so that group's sub panel is rebuilt.
		String BackTag=ChildTag.substring(0, ChildTag.length()-eSubItem.length()-1);
		String[] TmpBackTag=BackTag.split("\\.");
		if(EZumChResult.indexOf(BackTag+"items=")>=0 && TmpBackTag.length>3){
			clickEZumGroup(BackTag, TmpBackTag[TmpBackTag.length-1]);
		}
		else{
			final LinearLayout llEzumPanel=(LinearLayout)findViewById(R.id.llEzumPanel);
			final LinearLayout llEzumSubPanel=(LinearLayout)findViewById(R.id.llEzumSubPanel);
			llEzumPanel.setVisibility(View.VISIBLE);
			llEzumSubPanel.setVisibility(View.GONE);
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}

    /**
     * New rows go to the main eZum panel while it is on screen and to the sub panel's item list
     * otherwise, so callers set panel visibility before building. The chosen panel also gets the
     * touch-swallowing listener.
     */
    private LinearLayout genEZumPanel() {
        LinearLayout insertPoint = (LinearLayout)findViewById(R.id.llEzumPanel);
        // isShown is false unless the view is attached and it and every ancestor are visible.
        if (!insertPoint.isShown())
            insertPoint = (LinearLayout)findViewById(R.id.llEzumSubItem);

        insertPoint.setOnTouchListener(touchEzumPanel);
        return insertPoint;
    }

    /**
     * Horizontal row with a single-line white title at E_TITLE_LP width; callers append the
     * control after it.
     */
    private LinearLayout genBoxAndTitle(String title) {
        LinearLayout ezumLayout = new LinearLayout(mContext);
        ezumLayout.setOrientation(LinearLayout.HORIZONTAL);
        ezumLayout.setLayoutParams(E_BOX_LP);
        ezumLayout.setPadding(sc(4), sc(4), sc(4), sc(4));

        TextView tvItem = new TextView(mContext);
        tvItem.setText(title);
        tvItem.setTextColor(mContext.getResources().getColor(R.color.white));
        tvItem.setTextSize(16);
        tvItem.setSingleLine(true);
        tvItem.setPadding(0, sc(2), 0, 0);
        ezumLayout.addView(tvItem, E_TITLE_LP);

        return ezumLayout;
    }

    /**
     * Row whose pointer icon opens the group's sub panel through clickEZumGroup.
     */
    private void genEZumGroupStyle(final String subHeader, final String itemName) {
        LinearLayout ezumPanel = genEZumPanel();
        LinearLayout ezumLayout = genBoxAndTitle(itemName);

        ImageView ivPointer = new ImageView(mContext);
        ivPointer.setBackgroundResource(R.drawable.ezum_group);
        ivPointer.setPadding(sc(10), sc(6), 0, 0);
        ivPointer.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                clickEZumGroup(subHeader, itemName);
            }
        });

        ezumLayout.addView(ivPointer, E_LIST_LP);
        ezumPanel.addView(ezumLayout, BTN_LP);
    }

    /**
     * Shows the sub panel for group back, rebuilt from the subHeader + items= list the same way as
     * the top level; nested groups become further pointer rows. Hiding the main panel first routes
     * the new rows to llEzumSubItem.
     */
    private void clickEZumGroup(final String subHeader, final String back) {
        LinearLayout lvMainPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
        LinearLayout lvSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
        lvMainPanel.setVisibility(View.GONE);
        lvSubPanel.setVisibility(View.VISIBLE);

        ImageView ivSubBack = (ImageView)findViewById(R.id.ivEzumSubBack);
        ivSubBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                clickEZumListBack(subHeader, back);
            }
        });

        TextView tvSubTitle = (TextView)findViewById(R.id.tvEzumSubTitle);
        tvSubTitle.setText(back);
        tvSubTitle.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                clickEZumListBack(subHeader, back);
            }
        });

        LinearLayout llEzumSubItem = (LinearLayout)findViewById(R.id.llEzumSubItem);
        llEzumSubItem.removeAllViews();

        String cgiStr = PelmetraLib.getCgiVal(EZumChResult, subHeader+"items=");
        if (cgiStr.equals("")) return;

        String[] itemStr = cgiStr.split(",");
        for (int i = 0; i < itemStr.length; i++) {
            String itemName = itemStr[i].split(";")[0];
            String itemCgi = subHeader+itemName+".";
            if (EZumChResult.indexOf(itemCgi+"items=") >= 0)
                genEZumGroupStyle(itemCgi, itemName);
            else
                CreateEZumStyle(itemCgi, PelmetraLib.getCgiVal(EZumChResult,itemCgi), itemName);
        }
        parent.tuneEZumSetupPanel(EZumBtnId, true);
    }

    /**
     * Rewrites the settings line that starts with cgi, replacing the old value before the = and
     * keeping the data between that = and any next one. With cgi Ezum.CH1.Color.Sat.Sat.Bar., the
     * line Ezum.CH1.Color.Sat.Sat.Bar.50=0:100 and value 60 become
     * Ezum.CH1.Color.Sat.Sat.Bar.60=0:100. Every line gets a trailing newline. The command, the
     * new text and the fourth argument, which callers fill with a prior value, go to
     * parent.SetEZumBarValue.
     */
    private void saveEZumValue(String name, String cgi, String value, String title) {
        LOG("UI_Lib saveEZumValue CGI save: "+name);
        LOG("slice="+cgi+", newValue="+value);

        String[] str = EZumChResult.split("\n");
        String maxStr = "";
        for (int i = 0; i < str.length; i++) {
            if (str[i].indexOf(cgi) == 0) {
                maxStr += cgi+value+"="+ (str[i].replace(cgi,"")).split("=")[1];
                maxStr += "\n";
            } else {
                maxStr += str[i] + "\n";
            }
        }
        EZumChResult = maxStr;
        parent.SetEZumBarValue(name, EZumChResult, title);
    }

    /**
     * Title used as a key segment for eZum buttons 2033 to 2038; other ids give an empty title.
     */
    private String getEZumBtnString(int BtnId) {
        String title = "";
        switch (BtnId) {
            case 2033:
                title = "Day&Night";
                break;
            case 2034:
                title = "Lighting Control";
                break;
            case 2035:
                title = "Noise Reduction";
                break;
            case 2036:
                title = "Optical";
                break;
            case 2037:
                title = "Color";
                break;
            case 2038:
                title = "Image Enhance";
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Sizes the multi-tile layouts of page cut. With is_fill_all they fill the live box; otherwise
     * the 4, 9, 12 and 16-tile layouts take the largest 4:3 box and the 6-tile layout a 2:1 box. A
     * 1920 by 1080 box gives 1440 by 1080 for 4:3 and 1920 by 960 for 2:1.
     */
    public void SetSingleGridScaleFull(int cut, boolean is_fill_all) {
        int width = parent.HdLiveBox.getWidth();
        int height = parent.HdLiveBox.getHeight();
        float lcd_ratio = (float)width/height;

        int nvr4w = width;
        int nvr4h = height;
        int nvr6w = width;
        int nvr6h = height;

        if (!is_fill_all) {
            // Wider than 4:3 keeps the full height and sets the width to height / 0.75; otherwise
            // the full width is kept and the height becomes width * 0.75.
            if (lcd_ratio > 4.0f/3.0f)
                nvr4w = (int)(height/(0.75));
            else
                nvr4h = (int)(width*(0.75));

            // Wider than 2:1 keeps the full height and doubles it for the width; the height is
            // then half the width in either case.
            if (lcd_ratio > 2.0f)
                nvr6w = (int)(height/(0.5));

            nvr6h = (int)(nvr6w*0.5);
        }
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr4Cut), nvr4w, nvr4h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr6CutLand), nvr6w, nvr6h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr9Cut), nvr4w, nvr4h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr12CutLand), nvr4w, nvr4h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr16Cut), nvr4w, nvr4h);
    }

    /**
     * Starts fadeInAnimation on view id of grid page cut.
     */
    public void startAnimation(final Animation fadeInAnimation, int cut, int id) {
        ImageView ivRec = getImageView(cut, id);
        ivRec.startAnimation(fadeInAnimation);
    }

    /**
     * The view must use FrameLayout.LayoutParams, or the cast throws.
     */
    public void setViewMargins(View view, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    /**
     * Skips null views and sizes below 160 by 120; the view must use RelativeLayout.LayoutParams.
     */
    private void setViewPanel(View view, int width, int height) {
        if (view == null || width < 160 || height < 120) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Grid lookups: cut is the index into parent.myGridView of the page that holds the views.
     */
    private ImageView getImageView(int cut, int id) {
        return (ImageView)parent.myGridView[cut].findViewById(id);
    }

    private LinearLayout getLinearLayout(int cut, int id) {
        return (LinearLayout)parent.myGridView[cut].findViewById(id);
    }

    private TextView getTextView(int cut, int id) {
        return (TextView)parent.myGridView[cut].findViewById(id);
    }

    private Button getButtonView(int cut, int id) {
        return (Button)parent.myGridView[cut].findViewById(id);
    }

    private TableRow getTableRow(int cut, int id) {
        return (TableRow)parent.myGridView[cut].findViewById(id);
    }

    private TableLayout getTableLayout(int cut, int id) {
        TableLayout tl = (TableLayout)parent.myGridView[cut].findViewById(id);
        return tl;
    }

    /**
     * Every size in this class goes through parent.sc.
     */
    private int sc(int scale) {
        return parent.sc(scale);
    }

    /**
     * Unlike the grid lookups, searches from mContext instead of one grid page.
     */
    private View findViewById(int id) {
        return mContext.findViewById(id);
    }

    private boolean checkIsOutOfChannel(int cut, int id, int patternch, int ch) {
        // True when zero-based ch is not on page type id for a device with patternch channels.
        // Page types are those of showChTitle, where 42 on 6 channels covers 2 to 5 counted from
        // zero. Example: cut 4, id 44, ch 10 is out because 44 starts at 12. Each later check
        // names its own page ids, so falling into a larger size adds nothing for an id of an
        // earlier size.
        boolean isOut = false;
        // Each cut also runs the checks of all larger cuts below it.
        switch (cut) {
            case 4:
                if (id == 41 && ch > 3)
                    isOut = true;
                else if (id == 42 && ch > 7)
                    isOut = true;
                else if (id == 43 && ch > 11)
                    isOut = true;
                else if (id == 44 && ch < 12)
                    isOut = true;
                else if (patternch == 6 && id == 42 && ch < 2)
                    isOut = true;
                else if (patternch == 8 && id == 42 && ch < 4)
                    isOut = true;
                else if (patternch == 9 && ((id == 42 && ch < 4) || (id == 43 && ch < 5)))
                    isOut = true;
                else if (patternch == 12 && ((id == 42 && ch < 4) || (id == 43 && ch < 8)))
                    isOut = true;
                else if (patternch == 16 && ((id == 42 && ch < 4) || (id == 43 && ch < 8)))
                    isOut = true;
                else if (patternch == 36 && ((id == 42 && ch < 4) || (id == 43 && ch < 8)
                        || (id == 44 && ch > 15) || (id == 45 && (ch < 16 || ch > 19)) || (id == 46 && (ch < 20 || ch > 23))
                        || (id == 47 && (ch < 24 || ch > 27)) || (id == 48 && (ch < 28 || ch > 31)) || (id == 49 && ch < 32)))
                    isOut = true;
            case 6:
                if (patternch == 8 || patternch == 9 || patternch == 12 || patternch == 16 || patternch == 36) {
                    if (id == 61 && ch > 5)
                        isOut = true;
                    else if (patternch == 8 && id == 62 && ch < 2)
                        isOut = true;
                    else if (patternch == 9 && id == 62 && ch < 3)
                        isOut = true;
                    else if (patternch == 12 && id == 62 && ch < 6)
                        isOut = true;
                    else if (patternch == 16 && ((id == 62 && (ch < 6 || ch > 11)) || (id == 63 && ch < 10)))
                        isOut = true;
                    else if (patternch == 36 && ((id == 62 && (ch < 6 || ch > 11)) || (id == 63 && (ch < 12 || ch > 17))
                            || (id == 64 && (ch < 18 || ch > 23)) || (id == 65 && (ch < 24 || ch > 29)) || (id == 66 && ch < 30)))
                        isOut = true;
                }
            case 9:
                if (id == 91 && ch > 8)
                    isOut = true;
                else if (patternch == 12 && id == 92 && ch < 3)
                    isOut = true;
                else if (patternch == 16 && id == 92 && ch < 7)
                    isOut = true;
                else if (patternch == 36 && ((id == 92 && (ch < 9 || ch > 17)) || (id == 93 && (ch < 18 || ch > 26)) || (id == 94 && ch < 27)))
                    isOut = true;
            case 12:
                if (id == 121 && ch > 11)
                    isOut = true;
                else if (id == 122 && (ch < 12 || ch > 23))
                    isOut = true;
                else if (id == 123 && ch < 24)
                    isOut = true;
            case 16:
                if (id == 161 && ch > 15)
                    isOut = true;
                else if (id == 162 && (ch < 16 || ch > 31))
                    isOut = true;
                else if (id == 163 && ch < 20)
                    isOut = true;
        }
        return isOut;
    }

    /**
     * Record icon id for zero-based tile indexId of a layout with cut tiles. cut 1 gives the
     * single view's icon whatever the index, and unknown pairs give 0.
     */
    private int getMultiCutRecordByChId(int cut, int indexId) {
        int viewId = 0;

        if (cut == 1)
            viewId = R.id.ivLiveRecordingSingleCh;
        else if (cut == 4) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr4CutCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr4CutCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr4CutCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr4CutCh4Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 6) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr6CutLandCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr6CutLandCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr6CutLandCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr6CutLandCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr6CutLandCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr6CutLandCh6Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 9) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr9CutCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr9CutCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr9CutCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr9CutCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr9CutCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr9CutCh6Rec;
                    break;
                case 6:
                    viewId = R.id.ivNvr9CutCh7Rec;
                    break;
                case 7:
                    viewId = R.id.ivNvr9CutCh8Rec;
                    break;
                case 8:
                    viewId = R.id.ivNvr9CutCh9Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 12) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr12CutLandCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr12CutLandCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr12CutLandCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr12CutLandCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr12CutLandCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr12CutLandCh6Rec;
                    break;
                case 6:
                    viewId = R.id.ivNvr12CutLandCh7Rec;
                    break;
                case 7:
                    viewId = R.id.ivNvr12CutLandCh8Rec;
                    break;
                case 8:
                    viewId = R.id.ivNvr12CutLandCh9Rec;
                    break;
                case 9:
                    viewId = R.id.ivNvr12CutLandCh10Rec;
                    break;
                case 10:
                    viewId = R.id.ivNvr12CutLandCh11Rec;
                    break;
                case 11:
                    viewId = R.id.ivNvr12CutLandCh12Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 16) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr16CutCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr16CutCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr16CutCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr16CutCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr16CutCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr16CutCh6Rec;
                    break;
                case 6:
                    viewId = R.id.ivNvr16CutCh7Rec;
                    break;
                case 7:
                    viewId = R.id.ivNvr16CutCh8Rec;
                    break;
                case 8:
                    viewId = R.id.ivNvr16CutCh9Rec;
                    break;
                case 9:
                    viewId = R.id.ivNvr16CutCh10Rec;
                    break;
                case 10:
                    viewId = R.id.ivNvr16CutCh11Rec;
                    break;
                case 11:
                    viewId = R.id.ivNvr16CutCh12Rec;
                    break;
                case 12:
                    viewId = R.id.ivNvr16CutCh13Rec;
                    break;
                case 13:
                    viewId = R.id.ivNvr16CutCh14Rec;
                    break;
                case 14:
                    viewId = R.id.ivNvr16CutCh15Rec;
                    break;
                case 15:
                    viewId = R.id.ivNvr16CutCh16Rec;
                    break;
                default:
                    break;
            }
        }
        return viewId;
    }

    /**
     * Button id for 1-based channel num from 1 to 36: single-channel when isVisualCh is set, audio
     * otherwise; 0 outside that range.
     */
    private int getChannelResId(boolean isVisualCh, int num) {
        int id = 0;
        switch (num) {
            case 1:
                id = isVisualCh?R.id.ibSingleCh01:R.id.ibAudioCh01;
                break;
            case 2:
                id = isVisualCh?R.id.ibSingleCh02:R.id.ibAudioCh02;
                break;
            case 3:
                id = isVisualCh?R.id.ibSingleCh03:R.id.ibAudioCh03;
                break;
            case 4:
                id = isVisualCh?R.id.ibSingleCh04:R.id.ibAudioCh04;
                break;
            case 5:
                id = isVisualCh?R.id.ibSingleCh05:R.id.ibAudioCh05;
                break;
            case 6:
                id = isVisualCh?R.id.ibSingleCh06:R.id.ibAudioCh06;
                break;
            case 7:
                id = isVisualCh?R.id.ibSingleCh07:R.id.ibAudioCh07;
                break;
            case 8:
                id = isVisualCh?R.id.ibSingleCh08:R.id.ibAudioCh08;
                break;
            case 9:
                id = isVisualCh?R.id.ibSingleCh09:R.id.ibAudioCh09;
                break;
            case 10:
                id = isVisualCh?R.id.ibSingleCh10:R.id.ibAudioCh10;
                break;
            case 11:
                id = isVisualCh?R.id.ibSingleCh11:R.id.ibAudioCh11;
                break;
            case 12:
                id = isVisualCh?R.id.ibSingleCh12:R.id.ibAudioCh12;
                break;
            case 13:
                id = isVisualCh?R.id.ibSingleCh13:R.id.ibAudioCh13;
                break;
            case 14:
                id = isVisualCh?R.id.ibSingleCh14:R.id.ibAudioCh14;
                break;
            case 15:
                id = isVisualCh?R.id.ibSingleCh15:R.id.ibAudioCh15;
                break;
            case 16:
                id = isVisualCh?R.id.ibSingleCh16:R.id.ibAudioCh16;
                break;
            case 17:
                id = isVisualCh?R.id.ibSingleCh17:R.id.ibAudioCh17;
                break;
            case 18:
                id = isVisualCh?R.id.ibSingleCh18:R.id.ibAudioCh18;
                break;
            case 19:
                id = isVisualCh?R.id.ibSingleCh19:R.id.ibAudioCh19;
                break;
            case 20:
                id = isVisualCh?R.id.ibSingleCh20:R.id.ibAudioCh20;
                break;
            case 21:
                id = isVisualCh?R.id.ibSingleCh21:R.id.ibAudioCh21;
                break;
            case 22:
                id = isVisualCh?R.id.ibSingleCh22:R.id.ibAudioCh22;
                break;
            case 23:
                id = isVisualCh?R.id.ibSingleCh23:R.id.ibAudioCh23;
                break;
            case 24:
                id = isVisualCh?R.id.ibSingleCh24:R.id.ibAudioCh24;
                break;
            case 25:
                id = isVisualCh?R.id.ibSingleCh25:R.id.ibAudioCh25;
                break;
            case 26:
                id = isVisualCh?R.id.ibSingleCh26:R.id.ibAudioCh26;
                break;
            case 27:
                id = isVisualCh?R.id.ibSingleCh27:R.id.ibAudioCh27;
                break;
            case 28:
                id = isVisualCh?R.id.ibSingleCh28:R.id.ibAudioCh28;
                break;
            case 29:
                id = isVisualCh?R.id.ibSingleCh29:R.id.ibAudioCh29;
                break;
            case 30:
                id = isVisualCh?R.id.ibSingleCh30:R.id.ibAudioCh30;
                break;
            case 31:
                id = isVisualCh?R.id.ibSingleCh31:R.id.ibAudioCh31;
                break;
            case 32:
                id = isVisualCh?R.id.ibSingleCh32:R.id.ibAudioCh32;
                break;
            case 33:
                id = isVisualCh?R.id.ibSingleCh33:R.id.ibAudioCh33;
                break;
            case 34:
                id = isVisualCh?R.id.ibSingleCh34:R.id.ibAudioCh34;
                break;
            case 35:
                id = isVisualCh?R.id.ibSingleCh35:R.id.ibAudioCh35;
                break;
            case 36:
                id = isVisualCh?R.id.ibSingleCh36:R.id.ibAudioCh36;
                break;
            default:
                break;
        }
        return id;
    }
}
