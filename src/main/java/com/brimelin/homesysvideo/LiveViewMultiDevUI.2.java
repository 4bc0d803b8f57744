package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelmetra.widget.KScrollView;

public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	
	public int ChildNo = 1;
	public int M_SINGLE_CH = 0;
	public boolean[] bConnFail = new boolean[16];
	public int[][] iComboCh = new int[16][16];
	public int deviceId = 0;
	public TextView tvVVDeviceTitle;
		
	public LiveViewMultiDevUI_Lib mUILib;
	public LiveOO o = new LiveOO();
	public Callback cb;
	public Bitmap m_bmp;
	public boolean bSingleChProgress;
	
	public boolean IsHomeKey = true;
	public boolean HW_DECODE = false;
	public int[] HwDecodeSlotEn = new int[16];
	public boolean HW_DECODE_ANIM = true;
	public Bitmap[] bmpHwDecodeSlotTmp = new Bitmap[16];
	public int[] HwDecodeSlotTmpCnt = new int[16];
	
	public boolean bPortrait = true;
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
	private boolean IsAnimating = false;
	
	private Context mContext;
	
	public int ScrollDownX = 0, ScrollDownY = 0;
	public int HotPointX = 0, HotPointY = 0;
	private boolean touchDownFlag = false;
	private boolean ZoomingFlag = false;
	
	public boolean NvrPtzSwipeForDPTZ = false;
	
	public boolean bRecord = false;
	public int eessn = 1;
	public boolean PTZ_Support = true;
	
	/**
	 * Sized 17, unlike the 16-entry device arrays, so index 16 is also valid.
	 */
	boolean[] SingleChEnable = new boolean[17];
	
	public boolean AUDIO_ENABLE = false;
	private boolean AudioChEnableSet = false;
	public boolean[] AudioChEnable = new boolean[17];
	public boolean AudioOnEnable = false;
	public boolean SpeakerEnable = false;
	public boolean IPCamAudioOpen = false;
	
	public int AudioOnChannel = 1;
	public int CurrentAudioCH = 1;
	
	private int JoyStickIndex = 0;
	public int SingleChNo = 0;
	
	private boolean LeftBarShowFlag = false; 
	public boolean HeaderMenuShowFlag = false;
	public boolean MultiCutShowFlag = false;
	public boolean SingleChShowFlag = false;
	public boolean AudioChShowFlag = false;
	public boolean PtzControlShowFlag = false;
	public boolean PtzSetupShowFlag = false;
	public boolean RelayPanelShowFlag = false;
	
	private int PtzBtnKey = 0;
	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;
	private int iAlarmoutDuration = -1;
	private int iPreset = -1;
	public boolean DevInfoFlag = false;
	
	public boolean LIVE_RECORD_SUPPORT = true;
	public int[] LiveRec = new int[16];
	public boolean LiveRecApplyFlag = false;
	public boolean LiveRecEdit = false;
	public boolean CareLiveRecord = false;
  	public int DisplaySeconds = 60;
  	
  	public boolean[] bVCoverNVR = new boolean[16];
	public boolean[] bVLossNVR = new boolean[16];
	private boolean[] bNvrCutProgress = new boolean[16];
	private int firstRotate=-1;
	
  	private int ScreenWidth = 0;
  	private int ScreenHeight = 0;
  	public int PanelWidth=0;
  	public int PanelHeight=0;
  	private int Cut6PanelWidth=0;
  	private int Cut6PanelHeight=0;
  	private int NvrSingleChPanelWidth=0;
  	private int NvrSingleChPanelHeight=0;
  	
  	private Paint paint = new Paint();
  	public boolean gestureFlag = true;
  	public boolean LandScaleFitFlag = true;
  	public boolean IsGestureZoomFlag = false;
  	private boolean IsSetGestureZoomBitmapFlag = false;
  	private Bitmap bmCover;
  	private Matrix matrix = new Matrix();
  	private Matrix savedMatrix = new Matrix();
  	
  	// 0: none, 1: drag, 2: zoom
  	private int mode = 0;
  	
  	private PointF prev = new PointF();
  	private PointF mid = new PointF();
  	private float oldDist;
  	private float dist = 1f;
  	
  	private boolean firstInitImageSize = true;
  	
  	private ImageView ivMyLiveView, ivGestureView;
  	private ImageView ivLeftBarExpand;
  	private ImageButton ibSingleCh, ibSingleCh_h, ibAudioCh, ibAudioCh_h;
    private ImageButton ibMultiCut, ibMultiCut_h, ibPtzControl, ibPtzControl_h;
    private ImageButton ibRecorder, ibRecorder_h;
    private ImageView ivLiveRecordingSingleCh;
    private ImageButton ibImgScale_h;
    private ImageButton ibSnapshot, ibSnapshot_h;
    private RelativeLayout rlSettings, rlPlayback, rlIVS, rlRuleEngine;
    private RelativeLayout rlPtzSetupBar;
    private ImageView ivMicrophone, ivMicAnim;
    public Button btnBuy;
  	
    /**
     * The message content is ignored, so any message sent here closes the PTZ setup bar.
     */
    private Handler handlerHideHA = new Handler(){ // auto-hide the PTZ setup bar
		@Override
		public void handleMessage(Message msg) {
			checkPtzSetupPanel(0);
			PtzSetupShowFlag = false;
			rlPtzSetupBar.setVisibility(View.INVISIBLE);
		}
    };
    
    Handler liveRecordHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the device index into LiveRec. With several cuts the record request goes
			// to cb. With a single channel, clickLiveRecord runs only if that device is already
			// marked recording.
			int devid = msg.what;
		 	if(ChildNo > 1){  //  multi cut
		 		LiveRec[devid] = 3;
		 		cb.clickRecorder(devid); // client-site recorder
		 	}else{  //  single ch
		 		if(LiveRec[devid] > 0)
		 			clickLiveRecord();
		 	}
		 	updateLiveRecordBtn();
		}
	};
  	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.ivHeaderMenu:
				checkPanels(1);
				showHeaderMenu();
		        break;
	
	        case R.id.ivBack:
	        	cb.clickBack();
	        	break;
	        	
			case R.id.ivLeftBarClose:
				showLeftBar();
		        break;
		        
			case R.id.rlSettings:
				clickAdvance();                    
        		break;
        		
			case R.id.rlPlayback:
				clickPlayback();
        		break;
        		
			case R.id.rlIVS:
				clickIVS();
				break;
				
			case R.id.rlInformation:
				showInformation();
		        break;

			case R.id.rlRuleEngine:
				clickRuleEngine();
				break;
				
    		case R.id.ivLeftBarExpand:
    			checkPanels(0);
			    showLeftBar();
		        break;
				
	        case R.id.ibImgScale_h:
	        	checkPanels(0);
			    changeScale();
		        break;
		        
	        case R.id.ibSnapshot:
	        case R.id.ibSnapshot_h:
	        	checkPanels(0);
				cb.clickSnapshot();
		        break;
		        
	        case R.id.ibSingleCh:
	        case R.id.ibSingleCh_h:
	        	checkPanels(3);
				showSingleChAnim();
				break;
				
	        case R.id.ibAudioCh:
	        case R.id.ibAudioCh_h:
	        	checkPanels(4);
	        	if(o.IsIPCam)
	        		showIPCamAudioAnim();
	        	else
	        		showAudioChAnim();
		        break;
		        
	        case R.id.ibMultiCut:
	        case R.id.ibMultiCut_h:
	        	checkPanels(2);
				showMultiCutAnim();
				break;
				
	        case R.id.ibPtzControl:
	        case R.id.ibPtzControl_h:
	        	checkPanels(5);
	        	showPtzControlAnim();
		        break;
		        
	        case R.id.ibRecorder:
	        case R.id.ibRecorder_h:
	        	checkPanels(7);
	        	clickLiveRecord();
	        	break;
	        	
	        case R.id.ibSpeaker:
	        case R.id.ibSpeaker_h:
	        	setIPCamSpeaker();
	        	break;
	        	
	        case R.id.ibMultiCut4Ch:
	        case R.id.ibMultiCut4Ch_h:
	        	BtnToSetDVRCH(8017);
	        	break;
	        	
	        case R.id.ibMultiCut6Ch:
	        case R.id.ibMultiCut6Ch_h:
	        	BtnToSetDVRCH(8020);
	        	break;
	        	
	        case R.id.ibMultiCut9Ch:
	        case R.id.ibMultiCut9Ch_h:
		        BtnToSetDVRCH(8018);
				break;
				
	        case R.id.ibMultiCut16Ch:
	        case R.id.ibMultiCut16Ch_h:
	        	BtnToSetDVRCH(8019);
	        	break;
	        	
		    case R.id.ivIRI_Off:
				SetIRI(0);
				break;
					
		    case R.id.ivIRI_Normal:
				SetIRI(5);
				break;
					
			case R.id.ivIRI_Enhence:
				SetIRI(10);
				break;
				
			case R.id.tvLiveStream:
				clickStreamTypeBtn("Live");
				break;
			case R.id.tvSubStream:
				clickStreamTypeBtn("Sub");
				break;
			case R.id.tvRecordStream:
				clickStreamTypeBtn("Record");
				break;
				
			case R.id.tvVR1080P:
				// IPCam profiles take a profile index string in place of a resolution name.
				clickStreamTypeBtn((o.IsIpcamProfile)?"0":"HD1080P");
				break;
			case R.id.tvVR720P:
				clickStreamTypeBtn((o.IsIpcamProfile)?"1":"HD720P");
				break;
			case R.id.tvVRVGA:
				clickStreamTypeBtn((o.IsIpcamProfile)?"2":"VGA");
				break;
			case R.id.tvVRQVGA:
				clickStreamTypeBtn((o.IsIpcamProfile)?"3":"QVGA");
				break;
				
			case R.id.ivAlarmOutDur00s:
				clickAlarmOutDurationBtn(0);
			 	break;
			case R.id.ivAlarmOutDur03s:
				clickAlarmOutDurationBtn(3);
			 	break;
			case R.id.ivAlarmOutDur05s:
				clickAlarmOutDurationBtn(5);
			 	break;
			case R.id.ivAlarmOutDur10s:
				clickAlarmOutDurationBtn(10);
			 	break;
			case R.id.ivAlarmOutDur20s:
				clickAlarmOutDurationBtn(20);
			 	break;
			case R.id.ivAlarmOutDur30s:
				clickAlarmOutDurationBtn(30);
				 break;
				 
			// Going to a preset is allowed only once CanGoPresetN is true. Otherwise a toast is
			// shown.
			case R.id.tvPreset1:
				if (o.CanGoPreset1)
					clickPresetBtn(1, PelmetraLib.PTZ_GOTO_PRESET1);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset2:
				if (o.CanGoPreset2)
					clickPresetBtn(2, PelmetraLib.PTZ_GOTO_PRESET2);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset3:
				if (o.CanGoPreset3)
					clickPresetBtn(3, PelmetraLib.PTZ_GOTO_PRESET3);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset4:
				if (o.CanGoPreset4)
					clickPresetBtn(4, PelmetraLib.PTZ_GOTO_PRESET4);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset5:
				if (o.CanGoPreset5)
					clickPresetBtn(5, PelmetraLib.PTZ_GOTO_PRESET5);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
			 	break;
			case R.id.tvPreset6:
				if (o.CanGoPreset6)
					clickPresetBtn(6, PelmetraLib.PTZ_GOTO_PRESET6);
				else
					PelmetraLib.showToast(mContext, R.string.PresetNotYet);
				 break;
				
			case R.id.ibIPCamAudioOn:
			case R.id.ibIPCamAudioOn_h:
				setIPCamAudioOnEnable();
			 	break;
		        
			case R.id.btnBuy:
				gotoBuyQuota();
				break;
				
			default:
				LOG(TypeDefine.LL.E, "UI unknown event click.");
				break;
			}
		}
	};
	
	/**
	 * Returning true consumes the long press, so the matching click (such as going to a preset)
	 * does not also fire. A long press on a preset stores it, and a click goes to it.
	 */
	private View.OnLongClickListener longClickButton = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			
			case R.id.tvVVDeviceTitle:
				checkHwDecodeCh();
		        break;
		        
		 	case R.id.tvPreset1:
		 		clickPresetBtn(1, PelmetraLib.PTZ_SET_PRESET1);
		 		break;
		 	case R.id.tvPreset2:
		 		clickPresetBtn(2, PelmetraLib.PTZ_SET_PRESET2);
		 		break;
		 	case R.id.tvPreset3:
		 		clickPresetBtn(3, PelmetraLib.PTZ_SET_PRESET3);
		 	 	break;
		 	case R.id.tvPreset4:
		 		clickPresetBtn(4, PelmetraLib.PTZ_SET_PRESET4);
		 	 	break;
		 	case R.id.tvPreset5:
		 		clickPresetBtn(5, PelmetraLib.PTZ_SET_PRESET5);
		 	 	break;
		 	case R.id.tvPreset6:
		 		clickPresetBtn(6, PelmetraLib.PTZ_SET_PRESET6);
		 		break;
		 		
		    default:
		    	LOG(TypeDefine.LL.E, "UI unknown event long-click.");
		        break;
		    }
			return true;
		}
	};
	
	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
      	@Override
      	public void onScrollChanged(KScrollView scrollView, int x, int y,
      			int oldX, int oldY) {
      	    // PTZ buttons are rechecked on scroll only while the setup bar is visible.
      	    if (PtzSetupShowFlag){
                checkPtzControlButtons();
      	    }
      	}
    };
    
    private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		// The level is sent once, when the drag ends, not on every progress step.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			
	        case R.id.sbBbarLED:
				cb.clickSetLEDLevel(seekBar.getProgress());
	        	break;
	        	
	        case R.id.sbBbarShutter:
				cb.clickSetShutterLevel(seekBar.getProgress());
	        	break;
	    
	        default:
		        break;
	        }
		 }
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
    
	/**
	 * Push-to-talk: audio is sent only while the finger is down. CANCEL is handled like UP so
	 * sending stops if the gesture is taken away. Returning true is needed to receive the UP.
	 */
	private View.OnTouchListener touchMicrophone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivMicrophone.setVisibility(View.GONE);
					ivMicAnim.setVisibility(View.VISIBLE);
					AnimationDrawable channelListAnim;
					channelListAnim = (AnimationDrawable) ivMicAnim.getDrawable();
					channelListAnim.start();
					cb.touchSetMicSending(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ivMicAnim.setVisibility(View.GONE);
					ivMicrophone.setVisibility(View.VISIBLE);
					cb.touchSetMicSending(false);
					break;
				default:
					break;
			}
			
			return true;
		}
	};
	
	private View.OnTouchListener touchMyLiveView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			
			LOG(TypeDefine.LL.V,"touchMyLiveView PtzOn="+PtzOn);
			if(gestureFlag == false || IsAnimating || !PtzOn){
				LOG(TypeDefine.LL.W,"touchMyLiveView return false;");
				return false;
			}
			// pinch gesture for ePTZ / zoom
			if(o.myPtzEPTZ[0] || o.myPtzZoom[0])
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		        savedMatrix.set(matrix);
		        prev.set(event.getX(), event.getY());
		        mode = 1;
		        break;
		
		    case MotionEvent.ACTION_POINTER_UP:
		    case MotionEvent.ACTION_UP:
		        mode = 0;
		        ZoomingFlag = false;
		        break;
		
		    case MotionEvent.ACTION_POINTER_DOWN:
		        oldDist = spacing(event);
		        // Pointers closer than 10 px are not treated as a pinch, which keeps the later
		        // newDist / oldDist ratio away from a tiny divisor.
		        if (oldDist > 10f) {
		            savedMatrix.set(matrix);
		            midPoint(mid, event);
		            mode = 2;
		            LOG(TypeDefine.LL.D, "mode=ZOOM");
		            return true;
		        }
		        break;
		
		    case MotionEvent.ACTION_MOVE:
		        if (mode == 1) {
		            matrix.set(savedMatrix);
		            matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
		        }
		        else if (mode == 2) {
		        	float newDist = spacing(event);
		        	// With DPTZ present but switched off, and no zoom of its own, the pinch is
		        	// ignored and the event falls through to the swipe handling.
		        	if((o.myPtzDPTZ && !o.myPtzDPTZOn) && !o.orgPtzZoom){
		        		LOG(TypeDefine.LL.E, "has DPTZ but turn off, so don't do any zoom.");
		        		break;
		        	}
		            if (newDist > 10f) {
		            	if(ZoomingFlag)
		            		return true;
		            	
		            	// Each pinch sends at most one zoom command. The spacing must change by
		            	// more than 100 px, and ZoomingFlag then blocks further commands until a
		            	// finger lifts. Example: a spacing of 200 growing to 320 zooms in, and 200
		            	// growing to 280 sends nothing.
		            	if (oldDist - newDist > 100) {
		            		LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! "+ oldDist + " => " +  newDist );
		            		SetPtzZoomInMore(false);
		            		ZoomingFlag = true;
		            	}else if (newDist - oldDist > 100){
		            		LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! "+ oldDist + " => " + newDist );
		            		SetPtzZoomInMore(true);
		            		ZoomingFlag = true;
		            	}
		            	matrix.set(savedMatrix);
			            float scale = (newDist / oldDist);
			            matrix.postScale(scale, scale, mid.x, mid.y);
			            return true;
		            }
			    }
		        break;
		    }
		    
			// swipe gesture drives PTZ
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ScrollDownX = (int)event.getX ();
					ScrollDownY = (int)event.getY ();
				// ACTION_DOWN deliberately falls through. It records the start point, and with pX
				// = pY = 0 no direction fires yet. ScrollDownX > 0 doubles as the "gesture active"
				// marker, so a touch starting at x = 0 is ignored.
				case MotionEvent.ACTION_MOVE:
					if(ScrollDownX > 0)
					{
						// A diagonal needs both axes past offset, and only IPCam or P2P devices
						// accept it. A straight swipe needs one axis past twice offset. Example:
						// if offset is 30, moving (-40, -35) gives 23, while (-70, 10) gives 25.
						int offset = sc(30);
						int pX = (int)event.getX () - ScrollDownX;
						int pY = (int)event.getY () - ScrollDownY;
						boolean bDPTZ = (ePTZ_On || o.myPtzDPTZOn);
						
						boolean bIpCamPTZ = false;
						boolean bPanTilt = false;
						boolean bZoom = false;
						boolean bP2P = false;
						// If reading the capabilities throws, pan/tilt and zoom are treated as
						// unsupported, so only the flags already assigned remain set.
						try {
							bP2P = o.IsHybrid && o.myDvrDCCS[0];
							bIpCamPTZ = o.IsIPCam || bP2P;
							bPanTilt = bDPTZ || (o.myPtzPan[0] && o.myPtzTilt[0]) || bP2P;
							bZoom = bDPTZ || bP2P;
	  				 	} catch (Exception e) {
	  				 		e.printStackTrace();
	  				 		bZoom = false;
	  				 		bPanTilt = false;
	  				 	}
						// Diagonals are tested before straight moves, so a swipe past both
						// thresholds on both axes is sent as a diagonal.
						if(bIpCamPTZ && pX < -offset && pY < -offset) {
							if(bPanTilt)
								dropPTZ(23, bP2P);
						} else if(bIpCamPTZ && pX > offset && pY < -offset) {
							if(bPanTilt)
								dropPTZ(22, bP2P);
						} else if(bIpCamPTZ && pX < -offset && pY > offset) {
							if(bPanTilt)
								dropPTZ(21, bP2P);
						} else if(bIpCamPTZ && pX > offset && pY > offset) {
							if(bPanTilt)
								dropPTZ(20, bP2P);
						} else if(pX < -offset*2) {
							if(bZoom || o.myPtzPan[0])
								dropPTZ(25, bP2P);
						} else if(pX > offset*2) {
							if(bZoom || o.myPtzPan[0])
								dropPTZ(24, bP2P);
						} else if(pY < -offset*2) {
							if(bZoom || o.myPtzTilt[0])
								dropPTZ(27, bP2P);
						} else if(pY > offset*2) {
							if(bZoom || o.myPtzTilt[0])
								dropPTZ(26, bP2P);
						}
					}
					break;
			    // Lifting the finger resets ScrollDownX/Y to 0, which ends the gesture for the
			    // next ACTION_MOVE.
			    case MotionEvent.ACTION_UP:
			    	if(ScrollDownX > 0)
			    	{
				    	boolean bSupportPTZ = (o.myPtzEPTZ[0] || o.myPtzDPTZ);
				    	if (touchDownFlag){
				    		if (bSupportPTZ || o.myPtzZoom[0]) {
				    			mUILib.showPtzZoomMaxAnim(false);
				    			if (bSupportPTZ || o.myPtzPan[0] && o.myPtzTilt[0])
				    				cb.touchSetHotPoint(MotionEvent.ACTION_UP);
				    			// ePTZ is re-applied 3000 ms after release. Other zoom-capable
				    			// channels restore max zoom right away.
				    			if (o.myPtzEPTZ[0]) {
				    				new Handler().postDelayed(new Runnable(){
				    					public void run() {
				    						SetEPTZ();
				    					}
				    				}, 3000);
				    			} else {
				    				SetPtzZoomMax();
				    			}
				    		}
			    			touchDownFlag = false;
			    		}else if((bSupportPTZ || o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0])
			    				&& (o.myPtzEPTZ[0] || o.myPtzDPTZOn || o.myPtzPan[0] || o.myPtzTilt[0])) {
			    			if (o.myPtzEPTZ[0] && !ePTZ_On)
			    				waitforCloseTouchDownFlag();
			    			else
			    				waitforCloseHotPointFocus();
			    		}
			    	}
			    	else if(JoyStickIndex > 0){
			    		mUILib.showPtzJoystick(JoyStickIndex, View.GONE);
						cb.clickSetPtzCommand(PelmetraLib.PTZ_STOP);
						JoyStickIndex = 0;
			    	}
			    	ScrollDownX = 0;
			    	ScrollDownY = 0;
			    	break;
			}
			return true;
		}
	};
	
	/**
	 * The hot point is sent only if touchDownFlag is still set when the message arrives. Clearing
	 * the flag makes it fire once per touch.
	 */
	private Handler showHotPointIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (touchDownFlag) {
				cb.touchSetHotPoint(MotionEvent.ACTION_DOWN);
				mUILib.showHotPointAnimation();
				touchDownFlag = false;
			}
			super.handleMessage(msg);
		}
	};
	
	private View.OnTouchListener touchMultiChView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (IsAnimating)
				return false;
			// While live-record editing is on, touches go only to LiveRecordOnTouch.
			if (LiveRecEdit){
				return LiveRecordOnTouch(v, event);
			}
			// ACTION_DOWN falls through to ACTION_MOVE. Any release after a down at x > 0 opens
			// the single-channel view, whether or not a swipe happened.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ScrollDownX = (int)event.getX ();
				case MotionEvent.ACTION_MOVE:
					if(ScrollDownX > 0)
					{
						int offset = sc(30);
						int pX = (int)event.getX () - ScrollDownX;
						if(pX < -offset)
							MultiChCutAnimation(v, 25);
						else if(pX > offset)
							MultiChCutAnimation(v, 24);
					}
					break;
			    case MotionEvent.ACTION_UP:
			    	if(ScrollDownX > 0)
			    		goMultiCutToSingleCh(v);
			    	ScrollDownX = 0;
			    	break;
			}
			return true;
		}
	};
	
	/**
	 * msg.what is the device index, and it must be below 16 to fit bConnFail. Frames are skipped
	 * while animating or after a connection failure. Exceptions are printed, not rethrown.
	 */
	public Handler handlerDrawBitmapNvr4Ch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(IsAnimating) return;
				int devId = msg.what;
				if(bConnFail[devId]){
					return;
				}
				int chId = getChId(devId);
				ImageView ivMultiCut = getMultiCutImageViewByChId(chId);
				int recordFlag = 0;
				if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
					recordFlag = getMultiCutRecordByChId(chId);
		 		}
				DrawBitmapNvrCh(ivMultiCut, devId, chId, recordFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public Handler handlerDrawBitmapNvr6Ch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(IsAnimating) return;
				int devId = msg.what;
				if(bConnFail[devId]){
					return;
				}
				int chId = getChId(devId);
				ImageView ivTemp = getImageViewByChId6CutOther(chId);
				if(ivTemp != null)
				{
					if(bVCoverNVR[devId])
						{
							ivTemp.setImageBitmap(bmCover);
							ivTemp.setScaleType(ImageView.ScaleType.CENTER);
						}else if(bNvrCutProgress[chId]){
							ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				ImageView ivMultiCut = getMultiCutImageViewByChId(chId);
				int recordFlag = 0;
				if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
					recordFlag = getMultiCutRecordByChId(chId);
		 		}
				DrawBitmapNvrCh(ivMultiCut, devId, chId, recordFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public Handler handlerDrawBitmapNvr9Ch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(IsAnimating) return;
				int devId = msg.what;
				if(bConnFail[devId]){
					return;
				}
				int chId = getChId(devId);
				ImageView ivMultiCut = getMultiCutImageViewByChId(chId);
				int recordFlag = 0;
				if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
					recordFlag = getMultiCutRecordByChId(chId);
		 		}
				DrawBitmapNvrCh(ivMultiCut, devId, chId, recordFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handlers built with the no-argument Handler() bind to the looper of the constructing thread.
	 * For an Activity that is the main thread, so their callbacks may touch views.
	 */
	public LiveViewMultiDevUI() {
		handlerDrawBitmapNvr16Ch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(IsAnimating) return;
					int devId = msg.what;
					if(bConnFail[devId]){
						return;
					}
					// In the 16-cut layout the device index is used directly as the channel index,
					// with no getChId mapping.
					ImageView ivMultiCut = getMultiCutImageViewByChId(devId);
					int recordFlag = 0;
					if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
						recordFlag = getMultiCutRecordByChId(devId);
			 		}
					DrawBitmapNvrCh(ivMultiCut, devId, devId, recordFlag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		handlerDrawBitmapNvrSingleCh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(IsAnimating) return;
					int devId = msg.what;
					if(bConnFail[devId]){
						return;
					}
					// M_SINGLE_CH is one higher than devId: M_SINGLE_CH = 3 accepts only devId 2.
					// Frames from every other device are dropped.
					if(M_SINGLE_CH!=(devId+1)){
						Log.e("KKK", "DROP!!! handlerDrawBitmapNvrSingleCh M_SINGLE_CH=" + M_SINGLE_CH + ", devId=" +devId);
						return; 
					}
					checkInitImageSize();
					// While gesture zoom is active, frames go to ivGestureView so the zoomed view
					// keeps updating.
					ImageView ivTemp = (IsGestureZoomFlag)?ivGestureView:ivMyLiveView;
					
					if(bVCoverNVR[devId] )
					{
						// The cover image uses CENTER so it is not stretched like video frames.
						ivTemp.setImageBitmap(bmCover);
						ivTemp.setScaleType(ImageView.ScaleType.CENTER);
					}else{
						ivTemp.setImageBitmap(m_bmp);
						// On the first frame after a channel switch, the scale type, layout and
						// gesture panel are set up once, and bSingleChProgress is then cleared.
						if(bSingleChProgress){
							ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
							bSingleChProgress = false;
							updateMyLiveView();
							setGesturePanel(true);
						}
					}
					if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
						ivLiveRecordingSingleCh.setVisibility((LiveRec[devId] > 0) ? View.VISIBLE : View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		touchQuickPTZ = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false while quick PTZ is off lets the event reach other listeners.
				if (o.myQuickPtzOn) {
					return cb.onTouchQuickPTZ(v, event);
				}
				return false;
			}
		};
		
		// drag / pinch-zoom on the single-channel gesture view, swipe switches channel
		touchGestureZoom = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (IsAnimating)
					return false;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = 1;
					break;
				// ACTION_UP falls through on purpose so that mode is reset after checkZoom runs.
				case MotionEvent.ACTION_UP:
					checkZoom(true);
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float dx = event.getX() - prev.x;
						if (dx != 0f) {
							// A drag pans the image while CanDragImage allows it. Otherwise a
							// horizontal swipe wider than sc(50) switches channel when there is
							// more than one. Setting mode = 0 limits a gesture to one switch.
							if (CanDragImage()) {
								matrix.set(savedMatrix);
								matrix.postTranslate(dx, event.getY() - prev.y);
								break;
							}
							if (ChildNo > 1) {
								if (dx > sc(50)) {
									SingleChAnimation(24);
									mode = 0;
								} else if (dx < sc(-50)) {
									SingleChAnimation(25);
									mode = 0;
								}
							}
							return true;
						}
						break;
					}
					if (mode == 2) {
						if (CanZoomImage()) {
							float newDist = spacing(event);
							if (newDist > 10f) {
								if (!IsGestureZoomFlag)
									showGestureZoomView(true);
								// The scale is relative to the spacing at the second finger's down
								// event, not to the previous move. Growing is refused once
								// IsZoomInMax is true, while shrinking is still allowed.
								float scale = newDist / dist;
								if (scale > 1f && IsZoomInMax())
									return true;
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
							break;
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					dist = spacing(event);
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2;
					}
					break;
				default:
					break;
				}
				// The matrix and centering are applied on every event that reaches here. The early
				// returns above skip them.
				ivGestureView.setImageMatrix(matrix);
				center();
				return true;
			}
		};
		
		handlerHideSurfaceViewCh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					ShowSurfaceViewBox(GetSurfaceViewBox(msg.what), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
