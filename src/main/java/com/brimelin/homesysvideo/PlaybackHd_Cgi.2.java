package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackScalePanel;
import java.util.Calendar;
import java.util.HashMap;

// Controller of the CGI playback screen: views, touch handling and message handlers.
@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine
{	
	/**
	 * This flag is static, so the fit choice is shared by all instances.
	 */
	private static boolean LandScaleFitFlag = true;
	public static String StartTime;

	private PlaybackCgiPBLibController PBLibController;
	private CloudGetDevAccTask cloudGetDevAccTask;
	private FrameLayout flMultiChEmptyContainer;
	private ImageView imgPbControllerSwitch;
	private ImageView ivEvEnableBtn;
	private LinearLayout llPbControllerContainer;
	private LinearLayout mCtrlBtnPanel;
	private LiveAudio mLiveAudio;
	private Bitmap m_bmp;
	private FrameLayout playbackContainerLandscape;
	private FrameLayout playbackContainerSingleChannel;
	private RelativeLayout rlControllerSwitchContainer;
	private RelativeLayout rlPbController;

	private boolean IsCGIPB = true;
	private String TAG = "kPlaybackCGI";
	private boolean keepPbStatus	= false;
	private int PlayMode = 0;
	private String PlayTime = "";
	private boolean firstDrawFlag = true;
	private boolean TouchingBarFlag = false;
	private boolean canPbControllerAnimation = true;
	
	//sub channel control
	private final int CB_VIDEO_SUB_CHANNEL		= 1001;
	private final int CB_AUDIO_CHANNEL			= 1002;
	private final int CB_AUDIO_SWITCH			= 1003;
	private final int CB_PAUSE					= 1004;
	private final int CB_STOP					= 1005;
	private final int CB_PLAY					= 1006;
	private final int CB_PLAY_FAST				= 1007;
	private final int CB_PLAY_REWIND			= 1008;
	private final int CB_PLAY_SEEK				= 1009;
	private final int CB_TERMINATION			= 1010;
	
	private boolean showAudio = false;
	private boolean isCheckAudioNum = false;
	private int selectChID = 0;
	
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	// touch mode: 0 none, 1 drag, 2 zoom
	private int mode = 0;
	
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;
	
	int screenHeight = 0;
	int screenWidth = 0;

	private boolean portrait_mode = true;
	private boolean firstInitImageSize	= true;	
	private boolean trySearchIP_Flag	= true;
	private boolean Cloud401TryFlag		= true;	
	
	private boolean OnLoadingLibFlag = true;
	private boolean VideoLoadingFlag = true;

	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private byte[][] AudioData = new byte[3][];
	private boolean PlayAudioFlag = false;

	private boolean IsPaused = false;
	private boolean IsStop = false;
	private boolean LongClickFlag = false;
	private boolean isAudioOn = false;
	private int AudioChannel = 0;
	private int CGIPBCurrentPlayMode = 0;
	private boolean IsDownloadEnd = false;
	private boolean IsNeedSave = false;
	private String DownloadFilename = "";
	private int EXP_INDEX = 0;
	private boolean StartAnimationFlag = false;
	
	private int PBLibChNum;
	
	private int playbackContainerHeight = 0;
	private int playbackContainerWidth	= 0;
	
	private boolean isDeleteMode		= false;
	private boolean isSelectAudioMode	= false;
	
	private boolean isSingleChannel = false;
	
	private HashMap<Integer, chInfo> allChInfo = new HashMap<Integer, chInfo>();
	private HashMap<Integer, ImageView> allChPlayView = new HashMap<Integer, ImageView>();

	private Handler ExpandAnimatorHandler=new Handler(){
		public void handleMessage(Message msg){
			mContext.updateLeftBoxWidth(msg.what);
			super.handleMessage(msg);
		}		
	};
	
	
	private Handler checkScaleFullHandler = new Handler(){		
		public void handleMessage(Message msg){
			// The fit flag is toggled before it is applied, so each message switches the mode.
			LandScaleFitFlag = !LandScaleFitFlag;
			clickScaleFit();
			tunePlaybackViewMargin();			
			super.handleMessage(msg);
		}
	};	
	
	private Handler getPanelSizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getPanelSize();
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler hideMultiChEmptyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler showErrToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideVideoLoading();			
			mCtrlBtnPanel.setVisibility(View.INVISIBLE);		
			
			PelmetraLib.showAlarmDialog(mContext, R.string.alert, msg.what);
			
			PlayMode = 0;
			showPbStatusBySpeed(PlayMode, false);	
			
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler poHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean bHide;

			switch (msg.what) {
			case 1: // ShowLandPan(false)						
				if(!portrait_mode) {
					try {
						// msg.obj is expected to be a Boolean. A null or other object makes the
						// cast or unboxing throw, and the panel then hides with false.
						bHide = (Boolean) msg.obj;
					} catch (Exception e) {
						e.printStackTrace();
						bHide = false;
					}
					HideLandPan(bHide);					
				}
				break;
			case 2: // ShowLandPan(true)
				LOG(LL.V, "ShowLandPan() -> go show!!!");
				
				if(!portrait_mode) {
					llPbControllerContainer.setAlpha(0.85f);
					rlPlaybackStatus.setAlpha(0.85f);
					imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
					
				    if(canPbControllerAnimation) {
				    	if(!(rlPbController.getVisibility() == View.VISIBLE)) {
				    		canPbControllerAnimation = false;
				    		rlPlaybackStatus.setVisibility(View.VISIBLE);
				    		ShowLandPanWithAnimation(200);
				    	}				    	
				    } else {
				        // While a panel animation is running, the show request is retried every
				        // 300 ms until it can start.
				        Message m = new Message();
				        m.what = 2;
				        poHandler.sendMessageDelayed(m, 300);
				    }
				} else {
					rlPbController.setVisibility(View.VISIBLE);
					rlPlaybackStatus.setVisibility(View.VISIBLE);
					rlPlaybackStatus.setAlpha(1.0f);
					llPbControllerContainer.setAlpha(1.0f);
				}
								
				break;
				
			case 3: // ShowPbStatus(false)
				keepPbStatus = false;
				// This restores the status icon to the actual current mode after a temporary
				// status display.
				if (PlayMode != CGIPBCurrentPlayMode)
					showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
				break;
			}

			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerPBAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Audio plays only while PlayAudioFlag is set and the slot at the read index has been
			// filled. Otherwise the message is dropped, not queued.
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				LOG(LL.V, "mLiveAudio.playAudio => " + audio_get_index + " " + msg.what);
								
				// An audio_old_index of -1 means nothing has been played yet, so there is no slot
				// to release.
				if (audio_old_index != -1)
					AudioData[audio_old_index] = null;
				
				audio_old_index = audio_get_index;
				// AudioData is a three-slot ring. The read index wraps 0, 1, 2, 0, so a read index
				// of 2 moves to 0. The slot played last time is released before advancing, so only
				// the slot now playing keeps its buffer.
				audio_get_index = (audio_get_index + 1) % 3;	
				mLiveAudio.playAudio(AudioData[audio_old_index], msg.what);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler m_handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every callback is dropped while the channel switch animation runs or after mCgi is
			// gone.
			if(StartAnimationFlag) return;
			
			if(mContext.mCgi==null)
			{
				LOG(LL.W, "handleMessage("+msg.what+") ---> Drop!!!  mContext.mCgi==null");
				return;
			}			
			
			int ms = 0;
			Bitmap bm = null;
			switch (msg.what)
			{
	            // In non-CGI mode, reaching the end of the downloaded data reloads from the
	            // current time once per download end. A paused player, or data not yet fully
	            // downloaded, stops instead.
	            case 1://AVCPB_CALL_PLAY_FORWARD_END				
	            	LOG(LL.V, "AVCPB_CALL_PLAY_FORWARD_END");
	            	if(IsCGIPB) {
						PB_Stop();
					} else {
						if (!IsPaused && IsDownloadEnd) {
							IsDownloadEnd = false;
							ReStartLoadData(PlayTime, false);
						} else {
							PB_Stop();
						}
					}
	            	
	            	break;
	            case 2://AVCPB_CALL_PLAY_REWIND_END
	            	LOG(LL.V, "AVCPB_CALL_PLAY_REWIND_END");
					PB_Stop();
					break;
	            case 101://AVCPB_ERR_NO_RECORD_DATA
	            	LOG(LL.V, "AVCPB_ERR_NO_RECORD_DATA");
	            	PelmetraLib.showToast(mContext, R.string.noRecData);
					break;
	            case 102://AVCPB_ERR_NO_HDD_SIZE
	            	LOG(LL.V, "AVCPB_ERR_NO_HDD_SIZE");
	            	PelmetraLib.showToast(mContext, R.string.noHddSize);
					break;
				case 888://play time update
					// Time updates are ignored until the first frame is drawn and the library has
					// finished loading.
					if(firstDrawFlag || OnLoadingLibFlag) break;
					else
					{
						String tmpPlayTime = (String) msg.obj;
						
						// Updates are skipped while the user drags the time bar, so the bar is not
						// pulled back, and also when the time is unchanged.
						if (!PlayTime.equals(tmpPlayTime) && !TouchingBarFlag)
						{
							PlayTime = tmpPlayTime;
							LOG(LL.V, "m_handler PlayTime = " + PlayTime);
	
							tvPlaybackTimePortrait.setText(tmpPlayTime);
							tvPlaybackTimeLandscape.setText(tmpPlayTime);
							
							Calendar cal = PelmetraLib.getCalendar(PlayTime);
							mCgiBase.setScrollToTime(cal);														
							// For today's recording, the day is reloaded when the timeline has no
							// data at the current time. One is added because Calendar months start
							// at 0.
							if (PlaybackHd_CgiBase.isToday(cal.getTime()) && !mCgiBase.hasDataAtCurrentTime())
								loadDateData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), true);							
						}
					}
					break;
				case 890://UPDATE_IMAGE_MSG //for single channel only
					// Single-channel frames come from the m_bmp field. Multi-channel frames (899)
					// carry their bitmap in msg.obj and the channel in arg1.
					if (m_bmp == null || StartAnimationFlag) {
						LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + (m_bmp==null ? "true" : "false"));
						break;
					}
					
					if(!OnLoadingLibFlag)
					{
						// The first frame sizes the image and starts the intro animation exactly
						// once. Non-CGI playback is marked as playing at that point.
						if(firstDrawFlag)
						{
							if(!IsCGIPB)
							{
								PlayMode = 1;
								showPbStatusBySpeed(PlayMode, false);
							}						
							
							initImageSize();
							
							LOG(LL.V, "UPDATE_IMAGE_MSG" + " WavePbViewAnimation() ->"+firstDrawFlag);
							firstDrawFlag = false;
							WavePbViewAnimation();
						}
					
						if(!IsStop)
							ivPlaybackView.setImageBitmap(OnLoadingLibFlag ? null : m_bmp);
						
						// The EV button is shown only for a single channel whose controller
						// supports the video type. Multi-channel frames hide it.
						if(!ivEvEnableBtn.isShown()) {
							if(isSingleChannel && PBLibController.isSupportVideoType())
								ivEvEnableBtn.setVisibility(View.VISIBLE);
						}
					}
					else break;
					break;
            	case 891://show playback status
            		ShowPbStatus();
            		break;
				case 895: //reinitImageSize()
					reinitImageSize();
					break;				
				case 899://UPDATE_IMAGE_MULTICH_MSG
					ms = msg.arg1;
					bm = (Bitmap) msg.obj;
					if(bm==null || StartAnimationFlag) break;

					if(!OnLoadingLibFlag)
					{
						if(firstDrawFlag) {
							LOG(LL.V, "UPDATE_IMAGE_MULTICH_MSG First");
							if(!IsCGIPB)
							{
								PlayMode = 1;
								showPbStatusBySpeed(PlayMode, false);
							}
							firstDrawFlag = false;							
						}
						
						ImageView iv = findSubPlayView(ms);
						if(iv!=null && !IsStop)
							iv.setImageBitmap(bm);
						
						if(ivEvEnableBtn.isShown()) {
							if(!isSingleChannel) 
								ivEvEnableBtn.setVisibility(View.INVISIBLE);
						}
					}
					else break;
					break;
				case 1001://AVCPB_CALL_DOWNLOAD_END
					LOG(LL.V, "AVCPB_CALL_DOWNLOAD_END");
					break;
				case 1002:// AVCPB_CALL_CAN_SHOW_AUDIO
					LOG(LL.V, "AVCPB_CALL_CAN_SHOW_AUDIO");
					showAudio = true;
					
					if(isSingleChannel)
						ivPBAudioSwitch.setVisibility(View.VISIBLE);
					else
						ivPBAudioSelector.setVisibility(View.VISIBLE);
					
					break;
			}
		}
	};
		
	private View.OnTouchListener touchView = new View.OnTouchListener() {	
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches pass through untouched while the channel switch animation runs.
			if(StartAnimationFlag) return false;
			
			// ACTION_MASK strips the pointer index, so second-finger down and up events match
			// their cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY()); 
					mode = 1; // drag
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					dist = spacing(event);
					// If the distance between two fingers
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2; // zoom
						ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if(mode == 1){
						// This local is the horizontal drag distance and hides the pinch base
						// field dist.
						float dist = event.getX()-prev.x;  
						if(dist!=0 && !CanDragImage() && o.VideoChNum > 1) {
							if(PBLibController!=null) {
								// A swipe must exceed half the screen width in dp to change
								// channel. With a width of 1080 and a density of 3, that is 180
								// px. A right swipe sends 24 and a left swipe sends 25.
								if(Math.abs(dist)>(screenWidth*0.5/scale)) {
									if(dist>0) {
										// A started channel animation consumes the event before
										// mode is reset and checkZoom runs.
										if(NextChAnimation(24, dist)) return true;
									} else {
										if(NextChAnimation(25, dist)) return true;
									}
								}
							}
						}
					}
					
					mode = 0;
					checkZoom(true);
					break;
				case MotionEvent.ACTION_MOVE:			
					if (mode == 1)  {
						float dist = event.getX()-prev.x;  
						if(dist!=0) {
							if(CanDragImage()) {
								// A draggable image moves from its saved matrix by the total
								// offset since touch down. Otherwise only horizontal movement is
								// applied, onto the current matrix.
								matrix.set(savedMatrix);
								matrix.postTranslate(dist, event.getY() - prev.y);
							} else
								matrix.postTranslate(dist, 0); 
						}
					}
					else if (mode == 2)   {
						float newDist = spacing(event);
						if (newDist > 10f) {
							float scale = newDist / dist;
							
							// Zooming in stops at the maximum, but zooming out still works. The
							// early return skips setImageMatrix and center.
							if(scale>1 && IsZoomInMax()) return true;
							else {
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
					}
					break;
			}

			// The matrix is applied on every handled event, and then center() keeps the image
			// within the view.
			ivPlaybackView.setImageMatrix(matrix);

			center();
			
			return true;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler reinitImageSizeHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			// Resizing is skipped once the activity is finishing or mCgi is gone.
			if(mContext.isFinishing()) return;
			
			if(mContext.mCgi==null)
			{
				LOG(LL.W, "reinitImageSizeHandler("+msg.what+") ---> Drop!!!  mContext.mCgi==null");
				return;
			}
			checkZoom(false);
		}		
	};
	
	@SuppressLint("HandlerLeak")
	Handler LandscapeAddSingleChannelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(playbackContainerSingleChannel != null) {
				// A view can have only one parent, so it is detached before being added to the
				// landscape container.
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
				playbackContainerLandscape.addView(playbackContainerSingleChannel);
			}
			super.handleMessage(msg);
		}
	};

	int iKey = 0, tmpKey = iKey + 1;
	@SuppressLint("HandlerLeak")
	Handler pbLibControllerhandler = new Handler() //main call back
	{
		public void handleMessage(Message msg) 
		{
			// The connecting flag is cleared once each time iKey equals tmpKey. Incrementing
			// tmpKey keeps later callbacks from clearing it again for the same iKey.
			if(tmpKey==iKey) {
				mContext.PbLibConnecting = false;
				tmpKey++;
			}
			
			if(mContext.isFinishing()) return;
			if(mContext.mCgi==null) return;
			
			switch (msg.what) 
			{
				case CB_TERMINATION:
					LOG(LL.V, "CB_TERMINATION");
					break;
				case CB_AUDIO_CHANNEL:
					LOG(LL.V, "CB_AUDIO_CHANNEL");					
					// An arg1 of 1 means the call succeeded, with the value in msg.obj. If the
					// object has the wrong type, the previous AudioChannel is kept.
					if(msg.arg1==1) {
						try {
							AudioChannel = (Integer) msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case CB_AUDIO_SWITCH:				
					if(msg.arg1==1) {
						try {
							isAudioOn = (Boolean) msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					LOG(LL.V, "CB_AUDIO_SWITCH");
					break;
				case CB_PAUSE:
					LOG(LL.V, "CB_PAUSE");
					if(msg.arg1==1) {
						IsPaused = true;
						IsStop = false;
						PlayMode = 2;
						showPbStatusBySpeed(PlayMode, false);
					}
					break;
				case CB_STOP:
					LOG(LL.V, "CB_STOP");
					IsPaused = false;
					IsStop = true;
					PlayMode = 0;
					showPbStatusBySpeed(PlayMode, false);
					break;
				case CB_PLAY:
					LOG(LL.V, "CB_PLAY");
					IsPaused = false;
					IsStop = false;
					PlayMode = 1;
					showPbStatusBySpeed(PlayMode, false);
					break;
				case CB_PLAY_FAST:
					LOG(LL.V, "CB_PLAY_FAST");

					// A fast request while paused is deferred by 200 ms for a single channel or
					// 300 ms for multi-channel. It is sent only if LongClickFlag is still set when
					// the delay ends.
					if (IsPaused && !IsStop) {	
						int delay = isSingleChannel ? 200 : 300;
						PBLibTaskHandler.postDelayed(new Runnable() {
							public void run() {
								if(mContext.isFinishing()) return;
								try {
									if (LongClickFlag) {							
										PBLibController.setPlayFast(PBLibChNum);
										LOG(LL.V, "PBLibController.setPlayFast("+PBLibChNum+")");
									}
								} catch (Exception e) {}
							}
						}, delay);
					} else {
						// Outside the paused case, arg2 carries the speed mode to show.
						int playMode = msg.arg2;
						showPbStatusBySpeed(playMode, IsCGIPB);								
					}
					break;
				case CB_PLAY_REWIND:
					LOG(LL.V, "CB_PLAY_REWIND");

					if (IsPaused && !IsStop) {	
						int delay = isSingleChannel ? 200 : 300;
						PBLibTaskHandler.postDelayed(new Runnable() {
							public void run() {
								if(mContext.isFinishing()) return;
								try {
									if (LongClickFlag) {									
										PBLibController.setPlayRewind(PBLibChNum);
										LOG(LL.V, "PBLibController.setPlayRewind("+PBLibChNum+")");
									}
								} catch (Exception e) {}
							}
						}, delay);
					} else {
						int playMode = msg.arg2;
						showPbStatusBySpeed(playMode, IsCGIPB);
					}
					break;
				case CB_VIDEO_SUB_CHANNEL:
					// arg1 is the result of starting the library. A positive value means channels
					// are loaded, zero is an init error, and negative values are error codes
					// handled below.
					int chNum = msg.arg1;
					if(chNum>0) {
						if(VideoLoadingFlag) hideVideoLoading();
						if(!mCtrlBtnPanel.isShown()) mCtrlBtnPanel.setVisibility(View.VISIBLE);
					} else if (chNum == 0) {
						Log.d(TAG, "Init PBLib Error!!");
						// The message what is a string resource id. The handler also resets
						// PlayMode to 0.
						showErrToastHandler.sendEmptyMessage(R.string.downFail);
					} else if(chNum == -16) { //no record data
						showErrToastHandler.sendEmptyMessage(R.string.noRecData);
					} else if(chNum == -18 && trySearchIP_Flag) { //-18 login fail						
						trySearchIP_Flag = false;
						
						LOG(LL.I, "Relogin try~~~");
						
						Runnable rebrocastIP = new Runnable() {
							public void run() {
								try {
									// This runs on a new thread, not the UI thread. Exceptions are
									// swallowed, so a failed lookup leaves the loading state as it
									// is.
									String brocastIP = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);
									
									// The broadcast result replaces o.IP and playback restarts
									// only when o.IP is not the literal "uri".
									if(!o.IP.equals("uri"))
									{
										o.IP = brocastIP;
										Log.d(TAG, "Relogin to => " + o.IP + ":" + o.Port);								
										
										PBLibController.setLiveOO(o);
										setSubChannelToPBLibController(false);
									}
									else
									{
										LOG(LL.W, "Relogin But cannot get!!!");
										showErrToastHandler.sendEmptyMessage(R.string.errIPAdd);
									}
								} catch (Exception e) {
								}
							}
						};
						new Thread(rebrocastIP).start();
						// Both retry branches break before OnLoadingLibFlag is cleared, so the
						// screen stays in its loading state while the retry runs.
						break;
					} else if(chNum == -2 && o.IsCloud && Cloud401TryFlag) {
						Cloud401TryFlag = false;
						cloudGetDevAccTask = new CloudGetDevAccTask();
						PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[]{0, });
						break;
					} else if(chNum == -9) { //AVCPB_ERR_NO_AUTHORITY
						showErrToastHandler.sendEmptyMessage(R.string.noAuthority);
					} else {
						showErrToastHandler.sendEmptyMessage(R.string.downFail);
					}
					
					// This is reached for every result except the two retry paths.
					OnLoadingLibFlag = false;
					break;
			}
		}
		
	};

	private View.OnClickListener clickPlaybackButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnClickCutButton(v.getId());
		}
	};
	
	public PlaybackHd mContext;
	public PlaybackHd_CgiBase mCgiBase;
	private LiveOO o;
	private int VideoChannel;
	private int SelectedIndex;
	
	private String SDCardDir;	
	private DisplayMetrics dm;
	private float scale; 

	private RelativeLayout rlPlaybackHeader;
	private RelativeLayout rlPlaybackStatus;
	private TextView tvPlaybackViewTitle;
	
	private RelativeLayout rlPlaybackTimeStatusPortrait;
	private LinearLayout llPlaybackTimeStatusLandscape;
	private TextView tvPlaybackTimePortrait;
	private TextView tvPlaybackTimeLandscape;	
	private ImageView ivPbStatusPortrait;
	private ImageView ivPbStatusLandscape;
	
	private TextView tvPlaybackCH;
	private ImageView ivPBAudioSwitch;
	private ImageView ivPBAudioSelector;
	private ImageView ivPlaybackView;
	private ImageView ivPlaybackViewEmpty;
	private ImageView ivVideoLoadingAnim;
	private ImageView ivScalePanelLoadingAnim;
	
	private ImageButton ibListHide;
	private ImageButton imgBtn4CH;
	
	public PlaybackHd_Cgi(Context context)
	{
		mContext = (PlaybackHd) context;		
		mCgiBase = new PlaybackHd_CgiBase(context, this);		
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		o = mContext.o;		
		VideoChannel =  PlaybackHd.VideoChannel;
		SelectedIndex = PlaybackHd.SelectedIndex;
		
		IsCGIPB = PlaybackHd.IsCGIPB;		
		SDCardDir = PelmetraLib.getRootDir(context);
		// StartTime is static and kept across instances. When it is null, it defaults to five
		// minutes before now.
		if(StartTime==null)
			StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
		
		if(IsCGIPB) {
			DownloadFilename = SDCardDir + "/HomeSysVideo/temp.avc";
		} else {
			// Slashes and colons are removed and spaces become underscores, so the start time can
			// be used in a file name.
			String temp = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
			int backupDir = chkEagleEyesBackupDir(temp);
			// A result of -1 ends the screen.
			if(backupDir==-1)
				finish();
			
			// The backup name is time_channel_backupDir.avc. Cloud devices store it under their
			// uuid, and local devices under SelectedIndex.
			temp = temp+"_"+VideoChannel+"_"+PelmetraLib.getOneStr(backupDir)+".avc";
			if(o.IsCloud)
				DownloadFilename = SDCardDir + "/HomeSysVideo/" + o.co.uuid + "/backup/" + temp;
			else
				DownloadFilename = SDCardDir + "/HomeSysVideo/" + SelectedIndex + "/backup/" + temp;
			
			LOG(LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
		}
		
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((ImageButton) findViewById(R.id.ibFinish)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FrameLayout scale_panel_container = (FrameLayout) findViewById(R.id.scale_panel_container);
		PlaybackScalePanel scalePanel = (PlaybackScalePanel) findViewById(R.id.scalePanel);
		mCgiBase.setScalePanelView(scale_panel_container, scalePanel, new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down and move events reveal the panel. Returning false lets the scale panel
				// still handle the touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
					ShowLandPan(true);
				return false;
			}
		});
				
		ImageView time_unit = (ImageView) findViewById(R.id.ivTimeUnit);
		mCgiBase.setTimeUnit(time_unit);
		
		dm = mContext.getResources().getDisplayMetrics();
		scale = dm.density;     	
    	
    	LOG(LL.V, "===== IsCGIPB = " + IsCGIPB + " =====");
		
		rlPlaybackHeader = (RelativeLayout) findViewById(R.id.rlPlaybackHeader);
		rlPlaybackStatus = (RelativeLayout) findViewById(R.id.rlPlaybackStatus);
		tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
		tvPlaybackViewTitle.setText(o.Title);
		
		rlPlaybackTimeStatusPortrait = (RelativeLayout) findViewById(R.id.rlPlaybackTimeStatusPortrait);
		llPlaybackTimeStatusLandscape = (LinearLayout) findViewById(R.id.llPlaybackTimeStatusLandscape);
		tvPlaybackTimePortrait = (TextView) findViewById(R.id.tvPlaybackTimePortrait);
		tvPlaybackTimeLandscape = (TextView) findViewById(R.id.tvPlaybackTimeLandscape);
		ivPbStatusPortrait = (ImageView) findViewById(R.id.ivPbStatusPortrait);
		ivPbStatusLandscape = (ImageView) findViewById(R.id.ivPbStatusLandscape);
		
		tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
		
		LOG(LL.V, "o.VideoChNum = " + o.VideoChNum);
		// The channel label is hidden when the device has one channel or fewer.
		if(o.VideoChNum<=1) tvPlaybackCH.setVisibility(View.INVISIBLE);
		setArrCHTitle();
		
		ivPBAudioSwitch = (ImageView) findViewById(R.id.ivPBAudioSwitch);
		ivPBAudioSwitch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PB_AudioSwitch();
			}
		});
		ivPBAudioSelector = (ImageView) findViewById(R.id.ivPBAudioSelector);
		ivPBAudioSelector.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Audio select mode and delete mode are mutually exclusive, and toggling one
				// clears the other.
				isSelectAudioMode = !isSelectAudioMode;
				isDeleteMode = false;
				showPlaybackByMode();
				
				if(!portrait_mode) {
					if(isSelectAudioMode) {
						HideLandPan(false);
						rlControllerSwitchContainer.setVisibility(View.GONE);
					} else {
						ShowLandPan(true);
						rlControllerSwitchContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);	
		ivPlaybackView.setOnTouchListener(touchView);
		ivPlaybackViewEmpty = (ImageView) findViewById(R.id.ivPlaybackViewEmpty);
		
		ivVideoLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
		((AnimationDrawable)ivVideoLoadingAnim.getDrawable()).start();
		ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
		((AnimationDrawable)ivScalePanelLoadingAnim.getDrawable()).start();
		
		// Cloud devices never take the broadcast relogin path.
		if(o.IsCloud)
			trySearchIP_Flag = false;
		
		ibListHide = (ImageButton) findViewById(R.id.ibListHide);
		ibListHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListHide();
			}
		});						
		
		imgBtn4CH = (ImageButton) findViewById(R.id.imgBtn4CH);
		imgBtn4CH.setOnClickListener(clickPlaybackButton);
		imgBtn6CH = (ImageButton) findViewById(R.id.imgBtn6CH);
		imgBtn6CH.setOnClickListener(clickPlaybackButton);
		imgBtn9CH = (ImageButton) findViewById(R.id.imgBtn9CH);
		imgBtn9CH.setOnClickListener(clickPlaybackButton);
		imgBtn16CH = (ImageButton) findViewById(R.id.imgBtn16CH);
		imgBtn16CH.setOnClickListener(clickPlaybackButton);
		imgBtnDeleteCH = (ImageButton) findViewById(R.id.imgBtnDeleteCH);
		imgBtnDeleteCH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete mode clears audio select mode for the same reason. In landscape, the
				// bottom panel is hidden while either mode is on.
				isDeleteMode = !isDeleteMode;
				isSelectAudioMode = false;
				showPlaybackByMode();
				
				if(!portrait_mode) {
					if(isDeleteMode) {
						HideLandPan(false);
						rlControllerSwitchContainer.setVisibility(View.GONE);
					} else {
						ShowLandPan(true);
						rlControllerSwitchContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
		ivSwitchScale.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				clickScaleFit();
			}
		});
		
		frSingleChannelAdd = (FrameLayout) findViewById(R.id.frSingleChannelAdd);
		frSingleChannelAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(selectChID>-1) addSubChanel(selectChID);
			}
		});
		imgSingleChannelAdd = (ImageView) findViewById(R.id.imgSingleChannelAdd);
		imgSingleChannelAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(selectChID>-1) addSubChanel(selectChID);
			}
		});
		frSingleChannelDelete = (FrameLayout) findViewById(R.id.frSingleChannelDelete);
		frSingleChannelDelete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A selectChID of -1 means no channel is selected. Deleting also resets
				// VideoChannel to 0.
				if(selectChID>-1) {
					VideoChannel = 0;
					deleteSubChanel(selectChID);
				}
			}
		});
		imgSingleChannelDelete = (ImageView) findViewById(R.id.imgSingleChannelDelete);
		imgSingleChannelDelete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(selectChID>-1) {
					VideoChannel = 0;
					deleteSubChanel(selectChID);
				}
			}
		});
		
		setChInfo();
		setMultiChListener();
		
		// Zero or one sub channel is treated as a single channel.
		if(PlaybackCgiRecordData.getSubChannelNumbers()>1)
			isSingleChannel = false;
		else if(PlaybackCgiRecordData.getSubChannelNumbers()==1)
			isSingleChannel = true;
		else
			isSingleChannel = true;
		
		LOG(LL.V, "isSingleChannel = " + isSingleChannel);
		if(isSingleChannel) {
			// A single channel uses the first recorded channel when there is one, and audio
			// follows that video channel.
			if(PlaybackCgiRecordData.VideoMultiChannels!=null && PlaybackCgiRecordData.VideoMultiChannels.length>0)
				VideoChannel = PlaybackCgiRecordData.VideoMultiChannels[0];
			
			AudioChannel = VideoChannel;
		}
		
		Log.d("BBB", "III onCreate >>>  showPlaybackByMode()");		
		showPlaybackByMode();		
		PrepareTimerBarPanel();			
		getScreenOrientation();
		
		tunePlaybackViewMargin();
		
		// These handlers are bound to the thread that builds this object.
		PBLibTaskHandler = new Handler();
		CgiGetRecordTaskHandler = new Handler();
		
		preParePBLibCallback();
		prePareGetRecordCallback();
		
		// Multi-channel playback starts with the scale fit toggled once.
		if(!isSingleChannel)
			clickScaleFit();
    }
}
