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

public class LiveViewHdUI_Lib implements TypeDefine {

	/**
	 * Gesture states for the mode field, which starts as NONE.
	 */
	private static final int DRAG = 1;
	private static final int NONE = 0;
	private static final int ZOOM = 2;

	private DeviceList mContext;
	private LiveViewHd parent;

	public HAOO		mHA;
	public WebView	mWebViewHA;

	private ImageView ivBBarCmdAnimation;	// command animation
	private ImageView ivZoomMaxAnimation;	// Zoom Max Animation

	private LinearLayout.LayoutParams BTN_LP;
	private LinearLayout.LayoutParams LAND_LIST_LP;
	private LinearLayout.LayoutParams E_BOX_LP;
	private LinearLayout.LayoutParams E_TITLE_LP;
	private LinearLayout.LayoutParams E_BAR_LP;
	private LinearLayout.LayoutParams E_BAR_VAL_LP;
	private LinearLayout.LayoutParams E_LIST_LP;
	private LinearLayout.LayoutParams E_LIST_MORE_LP;
	private LinearLayout.LayoutParams E_BUTTON_LP;
	private LinearLayout.LayoutParams E_SWITCH_LP;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private int JoyStickIndex = 0;

	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;

	private boolean ZoomingFlag = false;
	private boolean touchDownFlag = false;

	public int iAlarmoutDuration = -1;
	public int iPreset = -1;
	
	public int EZumChNo = 1;
	private int EZumBtnId = 0;
	private String EZumChResult = "";
	
	public android.view.View.OnTouchListener touchQuickPTZ = new android.view.View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LOG(LL.V, "touchQuickPTZ");

			// Returning false leaves the touch unconsumed so other listeners can handle it while
			// quick PTZ is absent or switched off.
			if( parent.myQuickPTZ==null || parent.ko.myQuickPtzOn==false )
				return false;

			// The channel comes from the single-channel table indexed by the current deviceId, not
			// from the touched view.
			int ch = parent.mLive.NVR_SINGLE_CH[parent.deviceId];
			LOG(LL.V, "touchQuickPTZ -> "+ch);
			return parent.myQuickPTZ.OnTouch(v, event, ch);
		}

	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so this
	 * class must be created on the UI thread for these handlers to touch views. Message 0 hides
	 * the icon, and only message 1 shows it. Messages 2 to 4 change the frame without changing
	 * visibility, so sending them while hidden keeps the icon hidden. Any other value is ignored.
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
     * Same scheme as myHandler: 0 hides, 1 shows the first frame, and 2 to 6 step through frames
     * 2, 3, 2, 1, 2 without touching visibility. Unknown values are ignored.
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

    private Handler showHotPointIconHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// The flag is cleared after the first message that finds it set, so the command and
        	// animation run at most once per touch-down. A message that arrives after the flag was
        	// cleared does nothing.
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
    
    private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar s) {

		}

		// The value is sent only when the drag ends, not on every progress step, so one drag gives
		// one command. Seek bars with other ids are ignored.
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
    
	private int mode = NONE;
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1.0F;

	public View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			parent.clickButton( v );
		}
	};

    private Handler handlerHideHA = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The panel is reset before the show flag is cleared and the bar hidden.
        	checkPtzSetupPanel(0);
       		parent.PtzSetupShowFlag = false;
       		parent.rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }
    };
    
    private int EZumBarProgress = 0;
    private int EZumBarProgressTmp = 0;
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
    private int EZumListPosition = 0;

    // consumes every touch on the panel
    private android.view.View.OnTouchListener touchEzumPanel = new android.view.View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

    };
    
    private android.view.View.OnLongClickListener longClickButton = new android.view.View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			// A long press on preset label N (1 to 6) is passed on with N and the matching
			// set-preset command.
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
			// Returns true even for unknown ids, so the long press is consumed and no ordinary
			// click follows it.
			return true;
		}
	};

    public LiveViewHdUI_Lib(Context context, LiveViewHd main)
	{
    	LOG("LiveViewHd_Lib create()");

    	// The context must be a DeviceList. Any other Context makes this cast throw
    	// ClassCastException.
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

    	// Button text colours are read once here, so later theme or resource changes do not reach
    	// them.
    	textColorBtnOn = context.getResources().getColor(R.color.white);
    	textColorBtnOff = context.getResources().getColor(R.color.header_bg);
	}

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
		// Any exception is caught and logged, including a bad deviceId index or a mask drawable
		// that is not an AnimationDrawable. In that case the grid is left as it was.
		try{
			ImageView llGrid = (ImageView) parent.myGridView[deviceId].findViewById(R.id.ivLoadingMask);
			if(IsLoading){
				llGrid.setVisibility(View.VISIBLE);
				AnimationDrawable Anim = (AnimationDrawable) llGrid.getDrawable();
				Anim.start();
				
				// The standby icon is hidden while loading. The false branch does not bring it
				// back.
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
	
	public void UpdateGridLayout(int deviceId, int deviceCount, boolean standby)
	{
		
		// At most one layout is visible, chosen by deviceCount: 1, 4, 6, 9, 12 or 16. Any other
		// count hides them all.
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

		// With a single device, the recording icon keeps whatever visibility it already had.
		if(deviceCount>1)
			getImageView(deviceId, R.id.ivLiveRecordingSingleCh).setVisibility(View.GONE);
	}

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
			// This is an exact string match, so a quota formatted any other way, even when zero,
			// keeps the buy button hidden.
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

	public void SetDevInfo(int id, boolean show, float fontSize)
	{
		// The info table and the grid title are always shown alternately, never together.
		getTableLayout(id, R.id.tlStreamingInfo).setVisibility(show ? View.VISIBLE : View.GONE);

		getTextView(id, R.id.tvGridTitle).setVisibility(show ? View.GONE : View.VISIBLE);

		// Each caption view (id ending in "_") and its value view get the same size, so the rows
		// stay aligned.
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
		
		// A cutNum without a layout, including 1, leaves resId at 0 and changes nothing.
		if(resId!=0)
			getLinearLayout(deviceId, resId).setVisibility(visibility);
	}
	
	public void ShowAudioMaskMultiDev(int id, boolean show, boolean audioOn)
	{
		getImageView(id, R.id.ivGridSelMask).setVisibility(show ? View.VISIBLE : View.GONE);
		getImageView(id, R.id.ivAudioCheck).setVisibility(show ? View.VISIBLE : View.GONE);
		// The audio icon image is updated only when shown. A hidden icon keeps its last image.
		if(show)
		 	getImageView(id, R.id.ivAudioCheck).
				setImageResource(audioOn ? R.drawable.header_audio_on : R.drawable.header_audio_off);
	}
	
	public void updateAudioPlayDev(int deviceId, boolean show)
	{
		// INVISIBLE keeps the icon's layout space, unlike the GONE used for it in
		// UpdateGridLayout.
		getImageView(deviceId, R.id.ivLiveAudioPlaying).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	
	}

	public void SetDisConnect(int deviceId, boolean DisConn)
	{
		// This mask is shared with ShowAudioMaskMultiDev, so whichever method runs last decides
		// its visibility.
		getImageView(deviceId, R.id.ivGridSelMask).setVisibility(DisConn ? View.VISIBLE : View.GONE);
		
		getImageView(deviceId, R.id.ivDisConnCheck).setVisibility(DisConn ? View.VISIBLE : View.GONE);
	}

	public void ResetAllImageView(int deviceId)
	{
		getImageView(deviceId, R.id.ivMyLiveView).setImageBitmap(null);
		
		getImageView(deviceId, R.id.ivLiveRecordingSingleCh).setVisibility(View.GONE);
		
		// Each loop count must equal the number of cells in that cut layout. A larger count would
		// ask for channels the layout does not have.
		for(int i=0; i<4; i++){
			GetMultiCutImageViewByChId(deviceId, 4, i).setImageBitmap(null);
			getImageView(deviceId, getMultiCutRecordByChId(4, i)).setVisibility(View.GONE);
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
	
}
