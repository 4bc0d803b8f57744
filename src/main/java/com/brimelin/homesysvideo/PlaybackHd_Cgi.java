/*
 * Runs the playback screen for recorded video. It looks up the views of the host activity's right
 * panel and turns user actions (play, pause, fast, rewind, time-bar seeks, channel and grid
 * choices) into calls on a PlaybackCgiPBLibController. It then shows the frames, play time, audio
 * and status that the controller reports. Controller callbacks and the public _ methods wrap their
 * data in Messages for handlers built here, so the view updates they cause run on the thread that
 * created this object. The screen is either one channel in a zoomable ImageView driven by a
 * Matrix, or a grid of tiles paged by NVR_CUT_BASE and NVR_CUT_PANEL, both fed from
 * PlaybackCgiRecordData.VideoMultiChannels. Each load goes through StartLoadData, usually via
 * ReStartLoadData; onPause tears playback down and onResume reloads from PlayTime.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackTVideoFile;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackScalePanel;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.os.Environment;
import android.view.animation.AnimationUtils;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import java.io.File;
import java.util.Arrays;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import com.pelmetra.playback.PlaybackCgiDownload;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Surface;
import com.pelmetra.playback.ChannelSelectDialog;
import java.util.Map;
import android.os.AsyncTask;

@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine {

	/**
	 * Static, so the value outlives one instance of this class. In landscape, true makes checkZoom
	 * stretch the single picture to fill width and height separately and lets the grid fill its
	 * container. False keeps one uniform scale and 4:3 cells. clickScaleFit flips it on each call.
	 */
	private static boolean LandScaleFitFlag = true;
	/**
	 * Matches the id that the resolution row passes to showDialog and that onCreateDialog handles
	 * as case 2.
	 */
	static final int RESOLUTION_DIALOG = 2;
	private boolean showAudio;
	private boolean isCheckAudioNum;
	private int selectChID;
	/**
	 * The touch code writes and compares mode with the literals 0, 1 and 2, which are the values
	 * of these three names.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * poHandler treats 1 as hide and 2 as show; these names carry the same values, but the code
	 * passes the literals.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PAN = 2;
	private static final int LAND_TICK_MARK_USEC = 5000;
	// touch mode: 0 none, 1 drag, 2 zoom
	private int mode;
	/**
	 * Same value as the poHandler message that ends a temporary speed icon.
	 */
	private static final int CHECK_PLAYSPEED = 3;
	/**
	 * Pixel size of ivPlaybackView, refreshed by the layout listener in setMultiChListener. Zoom,
	 * centring and the swipe threshold all measure against it, so they see 0 until the first
	 * layout.
	 */
	int screenHeight, screenWidth;

	/**
	 * Audio chunks pass through a ring of three slots. _UpdateAudio writes at audio_add_index and
	 * handlerPBAudio reads at audio_get_index; both step modulo this size, e.g. 0, 1, 2, 0.
	 */
	private static final int AUDIO_QUEUE_SIZE = 3;
	private int audio_add_index;
	private int audio_get_index;
	/**
	 * Set once LiveAudio has been initialised in _UpdateAudio. PBDestroy clears it, so the next
	 * chunk builds a new player.
	 */
	private boolean PlayAudioFlag;
	/**
	 * PB_Stop sets both flags, while the CB_STOP handler sets IsStop with IsPaused false. Fast and
	 * rewind take the frame-step path only when IsPaused is set and IsStop is not.
	 */
	private boolean IsPaused;
	private boolean IsStop;

	/**
	 * Set by a long press on fast or rewind while paused. Each CB_PLAY_FAST or CB_PLAY_REWIND that
	 * arrives while paused schedules one more step, which is sent only if this flag is still set.
	 * A short press clears it, which ends the repeat.
	 */
	private boolean LongClickFlag;

	private boolean isAudioOn;
	public PlaybackHd mContext;
	public PlaybackHd_CgiBase mCgiBase;
	private LiveOO o;
	private int VideoChannel;
	private int AudioChannel;
	private int SelectedIndex;
	private String SDCardDir;
	/**
	 * Last play mode reported through _UpdatePlayMode in CGI mode. ShowPbStatus and the delayed
	 * speed check restore the status icon from it.
	 */
	private int CGIPBCurrentPlayMode;

	// waiting for download
	private boolean IsDownloadEnd;
	/**
	 * finish deletes the files named by DownloadFilename unless this is set.
	 */
	private boolean IsNeedSave;

	/**
	 * Export target picked in the export dialog: 4 for media, 1 for device, 2 for email, 3 for
	 * export and 0 for cancel. StartDownload hands it to PlaybackCgiDownload.ExportIndex.
	 */
	private int EXP_INDEX;

	/**
	 * scale is the display density and turns dp thresholds into pixels, e.g. the 80 dp grid swipe
	 * becomes 160 px at density 2.
	 */
	private DisplayMetrics dm;
	private float scale;

	// Toolbar
	private RelativeLayout rlPlaybackHeader, rlPlaybackStatus,
			rlPlaybackTimeStatusPortrait;
	private LinearLayout llPlaybackTimeStatusLandscape;
	private TextView tvPlaybackViewTitle, tvPlaybackTimePortrait,
			tvPlaybackTimeLandscape;
	private ImageView ivPbStatusPortrait, ivPbStatusLandscape;

	// Playback View
	private TextView tvPlaybackCH;
					  //影片loading動畫
	private ImageView ivPBAudioSwitch, ivPBAudioSelector, ivPlaybackView,
			ivPlaybackViewEmpty, ivVideoLoadingAnim, ivScalePanelLoadingAnim; // blank view shown while switching channel

	// Image Buttons
	private ImageButton ibListHide, imgBtn4CH, imgBtn6CH, imgBtn9CH,
			imgBtn16CH, imgBtnDeleteCH;

	/**
	 * Hidden whenever a load starts, and shown again once CB_VIDEO_SUB_CHANNEL reports a positive
	 * result.
	 */
	private LinearLayout mCtrlBtnPanel;

	private ImageView ivSwitchScale;
    // 單路頻道頁面的 頻道刪除容器
	private FrameLayout frSingleChannelAdd, frSingleChannelDelete;              // 單路頻道頁面的 頻道新增容器
	private ImageView imgSingleChannelAdd, imgSingleChannelDelete;

    // 攝影機頻道的名稱
	private String arrCH[];
	/**
	 * Play mode code shared by all status logic: 0 stop, 1 play, 2 pause, 6 to 9 the fast speeds,
	 * 12 to 15 the rewind speeds. Modes 17 and 18 are drawn by showPbStatusBySpeed with the first
	 * fast and first rewind icons.
	 */
	private int PlayMode = 0;
	/**
	 * Static record list, handed to mCgiBase by PrepareTimerBarPanel when it holds entries.
	 */
	public static HashMap<String, List<PlaybackTVideoFile>> recordData;

	private String TAG = "kPlaybackCGI";

	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	/**
	 * ForceReLayout makes the grid container's layout listener rebuild the grid even if its size
	 * is unchanged; MustRemoveAllViews also drops the old cells first. Reload is set by onPause so
	 * that onResume restarts loading.
	 */
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	private boolean Reload = false;
	/**
	 * While set, ShowPbStatus leaves the icon alone so a fast or rewind icon stays visible.
	 * checkPlaySpeed sets it, and its delayed message clears it.
	 */
	private boolean keepPbStatus = false;
	/**
	 * Last play time shown on screen. Restarts, channel switches and reloads all resume from it.
	 */
	private String PlayTime = "";												//播放時間
	/**
	 * True until the first frame after a load with justLoadBuffer is drawn. That frame runs the
	 * first-draw work: status, sizing and the wave animation.
	 */
	private boolean firstDrawFlag = true;
	/**
	 * True while the time bar is being dragged, so incoming play-time updates do not move the bar
	 * under the finger.
	 */
	private boolean TouchingBarFlag = false;
	/**
	 * False while a slide of the landscape controller runs. Show and hide requests made meanwhile
	 * are re-posted after 300 ms.
	 */
	private boolean canPbControllerAnimation = true;

	/**
	 * Grid shape and page size, static so they carry over to the next instance. OnClickCutButton
	 * and getScreenOrientation change them.
	 */
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	private static int MultiChannel_Num = 4;
	private boolean isSingleChannel;
	private boolean isDeleteMode;
	private boolean isSelectAudioMode;

	/**
	 * One cell of the channel grid. id is the cell position and is also the view id of its
	 * inflated layout. The weights are its span in cells, which setChInfo sets to 1 by 1.
	 */
	class chInfo {
		int id;
		int xWeight;
		int yWeight;
	}

    // 多路容器
	private FrameLayout playbackContainerPortrait,
			playbackContainerLandscape, playbackContainerSingleChannel,
			playbackContainerMultiChannel;      // 單路透明容器
	private FrameLayout playbackMultiChannel;                // 多路播放畫面
	private FrameLayout flMultiChEmptyBoxes, flMultiChEmptyContainer;								//影片loading時底圖
	private int playbackContainerWidth, playbackContainerHeight;
	private AlertDialog ExportDialog;
	private LinearLayout llPbControllerContainer;
	private RelativeLayout rlPbController, rlControllerSwitchContainer;
	private ImageView imgPbControllerSwitch;
	private ImageView ivPbViewPlay, ivPbViewPause, ivPbViewRewind,
			ivPbViewFast, ivEvEnableBtn, ivEvTranscodeBtn;

	/**
	 * While true, frames, play-time text, play modes, audio chunks and touches are dropped, so
	 * nothing redraws a view that an animation is moving.
	 */
	private boolean StartAnimationFlag;
	private PlaybackCgiPBLibController PBLibController;

	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;

	private String sTime;
	private String eTime;
	public static String StartTime;
	private String evtStartTime;
	private String evtEndTime;
	private Calendar lastUpdateTimeCal;
	/**
	 * Handle passed to every PBLibController call. StartLoadData sets it to 1, and several CB_
	 * handlers act only on events whose arg1 is 1.
	 */
	private int PBLibChNum;
	private ByteBuffer AudioByteBuf;
	private LiveAudio mLiveAudio;

	/**
	 * 0x0383 is 899, the what value m_handler handles as a multi-channel frame.
	 */
	private static final int UPDATE_IMAGE_MULTICH_MSG = 0x0383;
	private Bitmap m_bmp;
	private View viewAsk;
	private PlaybackHd_CgiBase.CaldroidSelectorCallback callback;
	private CloudGetDevAccTask cloudGetDevAccTask;
	private boolean IsCGIPB = true;
	/**
	 * NVR_CUT_BASE is the number of cells per grid page (4, 6, 9 or 16). NVR_CUT_PANEL is that
	 * base times 10 plus the page number, e.g. 43 is the third page of the 4 grid and covers cells
	 * 8 to 11.
	 */
	private int NVR_CUT_PANEL = 41;
	private int NVR_CUT_BASE = 4; // NVR Key define
	/**
	 * Incremented on every setSubChannelToPBLibController call and compared with tmpKey to spot
	 * the first controller callback after a reload.
	 */
	int iKey;
	/**
	 * Both are created in the constructor, so runnables posted to them run on the thread that
	 * built this object.
	 */
	private Handler PBLibTaskHandler;
	private Handler CgiGetRecordTaskHandler;

	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;

// Controller of the CGI playback screen: views, touch handling and message handlers.
	
	//sub channel control
	private final int CB_VIDEO_SUB_CHANNEL		= 1001;
	/**
	 * what codes for pbLibControllerhandler, one for each callback built in preParePBLibCallback.
	 */
	private final int CB_AUDIO_CHANNEL			= 1002;
	private final int CB_AUDIO_SWITCH			= 1003;
	private final int CB_PAUSE					= 1004;
	private final int CB_STOP					= 1005;
	private final int CB_PLAY					= 1006;
	private final int CB_PLAY_FAST				= 1007;
	private final int CB_PLAY_REWIND			= 1008;
	private final int CB_PLAY_SEEK				= 1009;
	private final int CB_TERMINATION			= 1010;
	
	/**
	 * matrix is the transform shown by ivPlaybackView. savedMatrix holds it as it was when a
	 * gesture started, so drag and pinch apply their offsets to that snapshot instead of piling
	 * them up.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	/**
	 * prev is where the first finger went down, mid is the pinch centre, and dist is the finger
	 * spacing when the pinch began.
	 */
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;

					//音訊狀態
	private boolean portrait_mode = true;											//開始時動畫狀態
	/**
	 * The first frame ever is fitted by minZoom and centred; later first frames go through
	 * checkZoom instead.
	 */
	private boolean firstInitImageSize	= true;	
	/**
	 * Allows one re-login through the broadcast IP lookup after a -18 result. The constructor
	 * clears it when o.IsCloud is set.
	 */
	private boolean trySearchIP_Flag	= true;
	/**
	 * Allows one fetch of the cloud account after a -2 result.
	 */
	private boolean Cloud401TryFlag		= true;	
	
	/**
	 * True from the moment a load is requested until CB_VIDEO_SUB_CHANNEL answers. Frames and
	 * play-time updates are ignored meanwhile.
	 */
	private boolean OnLoadingLibFlag = true;
	private boolean VideoLoadingFlag = true;											//影片loading狀態
	/**
	 * Slot handed to the audio player last time. It is nulled only when the next slot is taken, so
	 * the array being played is not released early.
	 */
	private int audio_old_index = -1;
	/**
	 * Synchronised on itself because _UpdateAudio and handlerPBAudio reach it from different
	 * threads.
	 */
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private String DownloadFilename = "";
	
	/**
	 * allChInfo maps a cell position to its chInfo. allChPlayView maps a channel number to the
	 * tile ImageView showing it and is filled by showMultiChannels.
	 */
	private HashMap<Integer, chInfo> allChInfo = new HashMap<Integer, chInfo>();
	private HashMap<Integer, ImageView> allChPlayView = new HashMap<Integer, ImageView>();

	/**
	 * msg.what carries the list panel width in pixels, computed by the thread in clickListHide.
	 */
	private Handler ExpandAnimatorHandler=new Handler(){
		public void handleMessage(Message msg){
			mContext.updateLeftBoxWidth(msg.what);
			super.handleMessage(msg);
		}		
	};
	
	
	/**
	 * The flag is flipped here and again inside clickScaleFit, so the fit mode stays the same. The
	 * call only re-lays out the grid with the new container size, and tunePlaybackViewMargin then
	 * sets the margins for HideFlag.
	 */
	private Handler checkScaleFullHandler = new Handler(){		
		public void handleMessage(Message msg){
			LandScaleFitFlag = !LandScaleFitFlag;
			clickScaleFit();
			tunePlaybackViewMargin();			
			super.handleMessage(msg);
		}
	};	
	
	/**
	 * Posted 500 ms after the list is toggled, so the right panel has been measured again.
	 */
	private Handler getPanelSizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getPanelSize();
			super.handleMessage(msg);
		}
	};

	/**
	 * Hides the empty placeholder grid that covers the tiles during a page slide.
	 */
	@SuppressLint("HandlerLeak")
	Handler hideMultiChEmptyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * msg.what is the string resource shown in the alert. The handler also hides the loading icon
	 * and the control buttons and puts the status icon back to stop.
	 */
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

	/**
	 * Drives the landscape controller bar: 1 hides it, 2 shows it and 3 ends a temporary speed
	 * icon.
	 */
	@SuppressLint("HandlerLeak")
	Handler poHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean bHide;

			switch (msg.what) {
			case 1: // ShowLandPan(false)						
				if(!portrait_mode) {
					// obj is the Boolean given by HideLandPan or showPan. A missing value of
					// another type falls back to false.
					try {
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
					
				    // A running slide is not interrupted, so the show request is re-posted every
				    // 300 ms until canPbControllerAnimation is true again.
				    if(canPbControllerAnimation) {
				    	if(!(rlPbController.getVisibility() == View.VISIBLE)) {
				    		canPbControllerAnimation = false;
				    		rlPlaybackStatus.setVisibility(View.VISIBLE);
				    		ShowLandPanWithAnimation(200);
				    	}				    	
				    } else {
				        Message m = new Message();
				        m.what = 2;
				        poHandler.sendMessageDelayed(m, 300);
				    }
				} else {
					// In portrait the bar is never hidden and is drawn fully opaque.
					rlPbController.setVisibility(View.VISIBLE);
					rlPlaybackStatus.setVisibility(View.VISIBLE);
					rlPlaybackStatus.setAlpha(1.0f);
					llPbControllerContainer.setAlpha(1.0f);
				}
								
				break;
				
			case 3: // ShowPbStatus(false)
				keepPbStatus = false;
				// Restores the reported mode only if the temporary speed icon differs from it.
				if (PlayMode != CGIPBCurrentPlayMode)
					showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Plays one chunk per message. The slot played last time is freed and the read index moves on.
	 * The chunk is taken out under the lock but played outside it, so _UpdateAudio is not blocked
	 * while audio plays.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerPBAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = null;
			synchronized (AudioData) {
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				LOG(LL.V, "mLiveAudio.playAudio => " + audio_get_index + " " + msg.what);
								
				if (audio_old_index != -1)
					AudioData[audio_old_index] = null;
				
				audio_old_index = audio_get_index;
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;	
				data = AudioData[audio_old_index];
			}
			}
			if (data != null)
				mLiveAudio.playAudio(data, data.length);
		}
	};
	
	/**
	 * Receives the notifications posted by the public _ methods. All of them are dropped while an
	 * animation runs or while mContext.mCgi is null.
	 */
	@SuppressLint("HandlerLeak")
	Handler m_handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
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
	            case 1://AVCPB_CALL_PLAY_FORWARD_END				
	            	LOG(LL.V, "AVCPB_CALL_PLAY_FORWARD_END");
	            	// In CGI mode the end of the stream stops playback. In file mode, if playing
	            	// and IsDownloadEnd is set, the flag is consumed and loading restarts from
	            	// PlayTime without clearing the frames; otherwise playback stops.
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
					// Before the first frame is drawn, or while loading, the time is not shown.
					if(firstDrawFlag || OnLoadingLibFlag) break;
					else
					{
						String tmpPlayTime = (String) msg.obj;
						
						// A repeat of the same time, or a drag on the time bar, leaves the display
						// unchanged.
						if (!PlayTime.equals(tmpPlayTime) && !TouchingBarFlag)
						{
							PlayTime = tmpPlayTime;
							LOG(LL.V, "m_handler PlayTime = " + PlayTime);
	
							tvPlaybackTimePortrait.setText(tmpPlayTime);
							tvPlaybackTimeLandscape.setText(tmpPlayTime);
							
							Calendar cal = PelmetraLib.getCalendar(PlayTime);
							mCgiBase.setScrollToTime(cal);														
							// When playback reaches a time of today for which the time bar holds
							// no records, today's records are fetched again with forceReload.
							if (PlaybackHd_CgiBase.isToday(cal.getTime()) && !mCgiBase.hasDataAtCurrentTime())
								loadDateData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), true);							
						}
					}
					break;
				case 890://UPDATE_IMAGE_MSG //for single channel only
					// m_bmp is written by _UpdateImage. A null bitmap or a running animation means
					// there is nothing to draw.
					if (m_bmp == null || StartAnimationFlag) {
						LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + (m_bmp==null ? "true" : "false"));
						break;
					}
					
					if(!OnLoadingLibFlag)
					{
						// On the first frame in file mode the status switches to play. In both
						// modes the picture is fitted and the wave animation runs once.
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
						
						// The edit-video button appears after a frame in single-channel view when
						// the controller reports a supported video type.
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
					// arg1 is the channel number. findSubPlayView maps it to a tile, and frames
					// for channels without a tile are dropped.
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
						
						// The edit-video button is hidden whenever frames arrive for the grid
						// view.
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
					// Audio controls appear once the library reports audio: the on/off switch in
					// single view, or the per-tile selector in the grid.
					showAudio = true;
					
					if(isSingleChannel)
						ivPBAudioSwitch.setVisibility(View.VISIBLE);
					else
						ivPBAudioSelector.setVisibility(View.VISIBLE);
					
					break;
			}
		}
	};
		
	/**
	 * One finger drags and two fingers pinch. On release, a horizontal swipe switches channel when
	 * the picture is not zoomed beyond the view and there is more than one channel. The distance
	 * must exceed half the view width divided by density, e.g. 180 px for a 1080 px view at
	 * density 3. A right swipe (24) goes to the previous slot and a left swipe (25) to the next.
	 */
	private View.OnTouchListener touchView = new View.OnTouchListener() {	
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(StartAnimationFlag) return false;
			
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
						// Zoom starts only when the fingers are more than 10 px apart, which also
						// keeps dist away from zero for the later scale division.
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2; // zoom
						ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if(mode == 1){
						float dist = event.getX()-prev.x;  
						// This dist is the horizontal offset since ACTION_DOWN and hides the pinch
						// field of the same name.
						if(dist!=0 && !CanDragImage() && o.VideoChNum > 1) {
							if(PBLibController!=null) {
								if(Math.abs(dist)>(screenWidth*0.5/scale)) {
									if(dist>0) {
										if(NextChAnimation(24, dist)) return true;
									} else {
										if(NextChAnimation(25, dist)) return true;
									}
								}
							}
						}
					}
					
					mode = 0;
					// After every release, checkZoom(true) snaps the picture back only if it is
					// narrower than the view or more than 5 times wider.
					checkZoom(true);
					break;
				case MotionEvent.ACTION_MOVE:			
					if (mode == 1)  {
						float dist = event.getX()-prev.x;  
						if(dist!=0) {
							// A zoomed picture moves freely from the snapshot. An unzoomed one
							// gets only the horizontal offset added to the current matrix, and
							// center() then limits where it can sit.
							if(CanDragImage()) {
								matrix.set(savedMatrix);
								matrix.postTranslate(dist, event.getY() - prev.y);
							} else
								matrix.postTranslate(dist, 0); 
						}
					}
					else if (mode == 2)   {
						float newDist = spacing(event);
						if (newDist > 10f) {
							// The factor is relative to the spacing at ACTION_POINTER_DOWN, e.g.
							// 300 px growing to 450 px gives 1.5. Growing stops once the picture
							// is wider than 4 views.
							float scale = newDist / dist;
							
							if(scale>1 && IsZoomInMax()) return true;
							else {
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
					}
					break;
			}

			// The matrix is applied on every event, then center() adjusts it against the view
			// edges.
			ivPlaybackView.setImageMatrix(matrix);

			center();
			
			return true;
		}
	};

	/**
	 * Runs 300 ms after _UpdateInitImageSize and re-fits the picture, unless the screen is
	 * finishing or mContext.mCgi is null.
	 */
	@SuppressLint("HandlerLeak")
	Handler reinitImageSizeHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			if(mContext.isFinishing()) return;
			
			if(mContext.mCgi==null)
			{
				LOG(LL.W, "reinitImageSizeHandler("+msg.what+") ---> Drop!!!  mContext.mCgi==null");
				return;
			}
			checkZoom(false);
		}		
	};
	
	/**
	 * Moves the single-channel container under the landscape parent. ViewGroupUtils.removeView
	 * runs first because a view can have only one parent.
	 */
	@SuppressLint("HandlerLeak")
	Handler LandscapeAddSingleChannelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(playbackContainerSingleChannel != null) {
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
				playbackContainerLandscape.addView(playbackContainerSingleChannel);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * ReStartLoadData sets tmpKey to iKey + 1, and the load then increments iKey, so the first
	 * callback afterwards finds them equal. That callback clears mContext.PbLibConnecting and
	 * increments tmpKey. E.g. iKey 3 gives tmpKey 4, the load makes iKey 4, and only that first
	 * callback matches. At field initialisation iKey is 0, so tmpKey starts at 1.
	 */
	int tmpKey = iKey + 1;
	@SuppressLint("HandlerLeak")
	Handler pbLibControllerhandler = new Handler() //main call back
	{
		public void handleMessage(Message msg) 
		{
			if(tmpKey==iKey) {
				mContext.PbLibConnecting = false;
				tmpKey++;
			}
			
			// The connecting flag above is handled before these checks, so it is cleared even
			// while finishing.
			if(mContext.isFinishing()) return;
			if(mContext.mCgi==null) return;
			
			switch (msg.what) 
			{
				case CB_TERMINATION:
					LOG(LL.V, "CB_TERMINATION");
					break;
				case CB_AUDIO_CHANNEL:
					LOG(LL.V, "CB_AUDIO_CHANNEL");					
					// arg1 carries the channel handle; the new audio channel is taken only for
					// handle 1.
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

					// When paused and not stopped, fast steps frame by frame. If a long press is
					// active, another step is sent after 200 ms in single view or 300 ms in the
					// grid, and its answer schedules the next one. Otherwise arg2 is the new speed
					// mode; in CGI mode it is shown only for 4.5 s.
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
						int playMode = msg.arg2;
						showPbStatusBySpeed(playMode, IsCGIPB);								
					}
					break;
				case CB_PLAY_REWIND:
					LOG(LL.V, "CB_PLAY_REWIND");

					// Same repeat as fast, stepping backwards through setPlayRewind.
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
					// arg1 is the result of the load: a positive value means it started, and zero
					// or the negative codes below are failures. The -18 and -2 retries leave
					// OnLoadingLibFlag set, because a new load follows.
					int chNum = msg.arg1;
					if(chNum>0) {
						if(VideoLoadingFlag) hideVideoLoading();
						if(!mCtrlBtnPanel.isShown()) mCtrlBtnPanel.setVisibility(View.VISIBLE);
					} else if (chNum == 0) {
						Log.d(TAG, "Init PBLib Error!!");
						showErrToastHandler.sendEmptyMessage(R.string.downFail);
					} else if(chNum == -16) { //no record data
						showErrToastHandler.sendEmptyMessage(R.string.noRecData);
					} else if(chNum == -18 && trySearchIP_Flag) { //-18 login fail						
						trySearchIP_Flag = false;
						
						LOG(LL.I, "Relogin try~~~");
						
						Runnable rebrocastIP = new Runnable() {
							public void run() {
								try {
									// The lookup runs on a new thread, not the UI thread, and the
									// restart is posted to the UI thread. Exceptions are swallowed,
									// so a failure leaves the loading state as it is.
									final String brocastIP = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);
									PBLibTaskHandler.post(new Runnable() {
									public void run() {
									try {
									
									// The broadcast result replaces o.IP and playback restarts
									// only when the lookup found an address.
									if(brocastIP != null && !brocastIP.equals(""))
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
									});
								} catch (Exception e) {
								}
							}
						};
						new Thread(rebrocastIP).start();
						break;
					} else if(chNum == -2 && o.IsCloud && Cloud401TryFlag) {
						Cloud401TryFlag = false;
						// With o.IsCloud, a -2 result fetches the account once through
						// CloudGetDevAccTask, whose onPostExecute restarts the load.
						cloudGetDevAccTask = new CloudGetDevAccTask();
						PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[]{0, });
						break;
					} else if(chNum == -9) { //AVCPB_ERR_NO_AUTHORITY
						showErrToastHandler.sendEmptyMessage(R.string.noAuthority);
					} else {
						showErrToastHandler.sendEmptyMessage(R.string.downFail);
					}
					
					// Any answer other than a retry ends the loading state, so frames are drawn
					// from now on.
					OnLoadingLibFlag = false;
					break;
			}
		}
		
	};

	/**
	 * All grid-size buttons share this listener; OnClickCutButton tells them apart by view id.
	 */
	private View.OnClickListener clickPlaybackButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnClickCutButton(v.getId());
		}
	};
	
	/**
	 * The order matters here. Views are looked up before setChInfo and setMultiChListener, which
	 * need the containers, and those run before showPlaybackByMode. PrepareTimerBarPanel sets the
	 * controller views that getScreenOrientation uses. PBLibController is built only near the end,
	 * so nothing before it may call the controller.
	 */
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
		// StartTime is static. A value left by an earlier instance is kept; otherwise playback
		// starts five minutes before the current time.
		if(StartTime==null)
			StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
		
		// CGI mode writes to one fixed temp file. Otherwise the file name is StartTime with
		// slashes and colons removed and spaces turned into underscores, then _channel_, then the
		// next free index from chkEagleEyesBackupDir, under this entry's backup folder.
		if(IsCGIPB) {
			DownloadFilename = SDCardDir + "/HomeSysVideo/temp.avc";
		} else {
			String temp = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
			int backupDir = chkEagleEyesBackupDir(temp);
			// -1 means no storage or an unreadable folder: the screen finishes and the constructor
			// stops, leaving the rest unset.
			if(backupDir==-1) {
				finish();
				return;
			}
			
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
		// A device with one channel has no channel label to show.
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
				// Audio selection and delete mode are exclusive. In landscape the controller bar
				// hides while either one is on.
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
		
		// A cloud entry skips the broadcast IP re-login.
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
				// Adding from the single view opens the channel picker for the slot in selectChID.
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
				if(selectChID>-1) {
					// VideoChannel becomes 0 before deleting, so showSingleChannel then offers the
					// add button instead of a channel.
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
		
		// More than one assigned sub channel opens the grid; one or none opens the single view.
		if(PlaybackCgiRecordData.getSubChannelNumbers()>1)
			isSingleChannel = false;
		else if(PlaybackCgiRecordData.getSubChannelNumbers()==1)
			isSingleChannel = true;
		else
			isSingleChannel = true;
		
		LOG(LL.V, "isSingleChannel = " + isSingleChannel);
		if(isSingleChannel) {
			// The single view plays the first slot of VideoMultiChannels, and audio follows that
			// channel.
			if(PlaybackCgiRecordData.VideoMultiChannels!=null && PlaybackCgiRecordData.VideoMultiChannels.length>0)
				VideoChannel = PlaybackCgiRecordData.VideoMultiChannels[0];
			
			AudioChannel = VideoChannel;
		}
		
		Log.d("BBB", "III onCreate >>>  showPlaybackByMode()");		
		showPlaybackByMode();		
		PrepareTimerBarPanel();			
		getScreenOrientation();
		
		tunePlaybackViewMargin();
		
		PBLibTaskHandler = new Handler();
		CgiGetRecordTaskHandler = new Handler();
		
		preParePBLibCallback();
		prePareGetRecordCallback();
		
		// In grid mode clickScaleFit runs once, which flips LandScaleFitFlag and lays out the
		// grid.
		if(!isSingleChannel)
			clickScaleFit();
    }

	
	private void LOG(LL level, String msg) {

		PelmetraLib.LOG(level, TAG, msg);
	}

	private void LOG(String msg) {

		PelmetraLib.LOG(LL.D, TAG, msg);
	}

	/**
	 * Flips the fit flag, re-fits the single picture, re-lays the grid and sets the button icon.
	 * The grid keeps 4:3 cells when the container is taller than wide or the flag is off;
	 * otherwise it fills the container.
	 */
	private void clickScaleFit() {
		LandScaleFitFlag = !LandScaleFitFlag;
		checkZoom(false);

		int padding_value[] = { playbackContainerMultiChannel.getPaddingLeft(), playbackContainerMultiChannel.getPaddingTop(),
				playbackContainerMultiChannel.getPaddingRight(), playbackContainerMultiChannel.getPaddingBottom() };

		MustRemoveAllViews = true;

		// Each cell is sized for a 4:3 picture.
		float Ratio = 4.0f / 3.0f;

		resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight, Ratio, padding_value,
				MultiChannel_Col, MultiChannel_Row, allChInfo, (playbackContainerHeight > playbackContainerWidth)
						|| !LandScaleFitFlag);

		if (!LandScaleFitFlag) {
			ivSwitchScale.setImageResource(R.drawable.pb_scale_full);
		} else {
			ivSwitchScale.setImageResource(R.drawable.pb_scale_on);
		}
	}

	/**
	 * Toggles mContext.HideFlag, swaps the button icon and animates the panel width from a
	 * background thread. Handlers carry each width and the final re-layout back to the UI thread.
	 */
	private void clickListHide() {
		mContext.HideFlag = !mContext.HideFlag;
		ibListHide.setImageResource(mContext.HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);

		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);

		
		final int panelWidth = mContext.sc(320);
		final int step = mContext.sc(10);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 1;

				int s = 0;
				try {
					// Each pass moves the panel by step; HideFlag counts down from panelWidth to
					// 0, otherwise up from 0 to panelWidth. With panelWidth 320 and step 10 that
					// is 32 steps, 5 ms apart.
					while (true) {
						if (mContext.HideFlag)
							s = Math.max(panelWidth - (step * i), 0);
						else
							s = Math.min(step * i, panelWidth);

						ExpandAnimatorHandler.sendEmptyMessage(s);

						if ((s <= 0) || (s >= panelWidth)) {
							// Once the end width is reached, the grid is re-laid out 500 ms later
							// through checkScaleFullHandler.
							checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
							break;
						}
						i++;
						Thread.sleep(5);
					}
				} catch (Exception e) {
					// An interrupt or any other exception just ends the width loop.
					;
				}
			}
		}).start();
	}

	/**
	 * Reads the right panel's current size into the fields used by clickScaleFit.
	 */
	private void getPanelSize() {
		playbackContainerWidth = mContext.rlRightBox.getWidth();
		playbackContainerHeight = mContext.rlRightBox.getHeight();
	}

	private void preParePBLibCallback() {
		// Every library callback is forwarded to pbLibControllerhandler. The CB_ codes say
		// which event it was, and arg1 always holds the channel. Values that are not ints are
		// boxed into obj.
		PBControllerCb = new PlaybackCgiPBLibController.PBLibResultCallback() {
			@Override
			public void cbVideoSubChannel(int Ch, String DataString) {
				Message msg = new Message();
				msg.what = CB_VIDEO_SUB_CHANNEL;
				msg.arg1 = Ch;
				msg.obj = DataString;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioChannel(int Ch, int DataLen) {
				Message msg = new Message();
				msg.what = CB_AUDIO_CHANNEL;
				msg.arg1 = Ch;
				msg.obj = DataLen;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioSwitch(int Ch, boolean bOn) {
				Message msg = new Message();
				msg.what = CB_AUDIO_SWITCH;
				msg.arg1 = Ch;
				msg.obj = bOn;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPause(int Ch) {
				Message msg = new Message();
				msg.what = CB_PAUSE;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbStop(int Ch) {
				Message msg = new Message();
				msg.what = CB_STOP;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlay(int Ch) {
				Message msg = new Message();
				msg.what = CB_PLAY;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayFast(int Ch, int iPBFastValue) {
				Message msg = new Message();
				msg.what = CB_PLAY_FAST;
				msg.arg1 = Ch;
				msg.arg2 = iPBFastValue;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayRewind(int Ch, int iPBRewindValue) {
				Message msg = new Message();
				msg.what = CB_PLAY_REWIND;
				msg.arg1 = Ch;
				msg.arg2 = iPBRewindValue;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlaySeek(int Ch, String SeekTimeStr) {
				Message msg = new Message();
				msg.what = CB_PLAY_SEEK;
				msg.arg1 = Ch;
				msg.obj = SeekTimeStr;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbTermination(int Ch) {
				Message msg = new Message();
				msg.what = CB_TERMINATION;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}
		};

		// The controller is built once, with the download file name and IsCGIPB as they are at
		// that moment, and keeps PBControllerCb as its callback.
		if (PBLibController == null)
			PBLibController = new PlaybackCgiPBLibController(mContext, o, DownloadFilename, IsCGIPB, PBControllerCb,true);
	}

	/**
	 * Builds the record callback and task once. The callback reads the stored records of the shown
	 * channels for one day. An empty result does nothing, so the loading icon stays; otherwise the
	 * string goes to mCgiBase on the handler's thread and the loading icon hides.
	 */
	private void prePareGetRecordCallback() {
		if (getRecordCallback == null) {
			getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
				@Override
				public void cbGetRecordDataByDate(final int year, final int month, final int day) {
					final String mimStr = isSingleChannel ? PlaybackCgiRecordData.getRecordDateDataByChannel( // isSingleChannel
							new int[] { VideoChannel }, year, month, day)
							: PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day); // isMulitChannel

					if (mimStr == null || mimStr.isEmpty())
						return;

					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {

							// The screen may have finished by the time the post runs, and finish
							// sets mCgiBase to null.
							if (!mContext.isFinishing() && mCgiBase != null) {

								mCgiBase.addRecordDataByString(year, month, day, mimStr);
                                hideScalePanelLoading();
							}
						}
					});
				}

				@Override
				public void cbGetRecordDataByMonth(int Ch, int month) {

				}
			};
		}
		if (playbackCgiGetRecordTask == null) {
			// The task keeps o and the callback for its whole life.
			playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
		}
	}

	/**
	 * Sets StartTime and PlayTime, updates the labels and asks the controller for a one-minute
	 * window from StartTime. With justLoadBuffer true, the first-draw work runs again and the old
	 * frames are cleared when loading shows.
	 */
	public void StartLoadData(String timeStr, boolean justLoadBuffer) {
		PBLibChNum = 1;
		StartTime = timeStr;
		PlayTime = timeStr;

		CalcStartTime();
		// arrCH is 0-based, so channel 3 shows arrCH[2]; the grid shows no label here.
		tvPlaybackCH.setText((isSingleChannel && (VideoChannel > 0)) ? arrCH[VideoChannel - 1] : "");
		tvPlaybackTimePortrait.setText(StartTime);
		tvPlaybackTimeLandscape.setText(StartTime);

		mCtrlBtnPanel.setVisibility(View.INVISIBLE);

		if (justLoadBuffer) {
			firstDrawFlag = true;
			reInitParam();
		}
		setSubChannelToPBLibController(justLoadBuffer);
		LOG(LL.V, "StartLoadData showLoading() firstDrawFlag = " + firstDrawFlag);
	}

	/**
	 * Clears the time-bar data and arms tmpKey, so the first callback of this load ends
	 * mContext.PbLibConnecting.
	 */
	private void ReStartLoadData(String timeStr, boolean justLoadBuffer) {
		mCgiBase.clearTimeLineData();
		tmpKey = iKey + 1;
		StartLoadData(timeStr, justLoadBuffer);
	}


	/**
	 * One title per channel: the device's title if set, else "CH" and the 1-based number, e.g.
	 * "CH3".
	 */
	private void setArrCHTitle() {
		if (o.VideoChNum > 0) {
			arrCH = new String[o.VideoChNum];
			for (int i = 0; i < o.VideoChNum; i++) {
				// channel titles are indexed from 1
				if (o.ChannelTitle[i + 1] != null && !o.ChannelTitle[i + 1].isEmpty())
					arrCH[i] = o.ChannelTitle[i + 1];
				else
					arrCH[i] = "CH".concat(String.valueOf(i + 1));
			}
		}
	}

	/**
	 * Lists, as 1-based numbers, the channels whose flag from getMulitChannelSelected is false,
	 * sized by getSubChannelNumbers. E.g. 8 channels with flags set at indexes 1 and 4 give {1, 3,
	 * 4, 6, 7, 8}.
	 */
	private int[] getSelectableChannelNums() {
		int[] selectableChannelNums = new int[o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers()];

		boolean[] subChs = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int i = 0;

		for (int j = 0; j < o.VideoChNum; j++) {
			if (subChs[j])
				; // NOP
			else
			{
				// Entries beyond the array size are skipped, so writes stay inside the array when
				// more flags are false than the size allows.
				if (i < selectableChannelNums.length) {
					selectableChannelNums[i] = j + 1;
					i++;
				}
			}
		}

		return selectableChannelNums;
	}

	/**
	 * Same walk as getSelectableChannelNums, so names line up with numbers index by index.
	 */
	private String[] getSelectableChannelNames() {

		String[] SelectableChannelNames = new String[o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers()];

		boolean[] subChs = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int i = 0;
		for (int j = 0; j < o.VideoChNum; j++) {
			if (subChs[j])
				; // NOP
			else {
				SelectableChannelNames[i] = arrCH[j];
				i++;
			}
		}

		return SelectableChannelNames;
	}

	/**
	 * Pages the grid after a swipe by calling OnClickCutButton at the end of a slide, and that
	 * call advances NVR_CUT_PANEL. Direction 25 pages forward only if channels exist beyond the
	 * current page, e.g. panel 42 needs more than 8. Direction 24 first sets the panel back so the
	 * advance lands on the previous page: 44 becomes 42 and then 43, and 43 becomes 41 and then
	 * 42. From 42, MultiChannel_Num is set to 16 so the click resets to 41. The method returns
	 * true in every case.
	 */
	private boolean NextCutAnimation(int direction) {
		boolean bUpdate = false;

		if (direction == 25) { // 25: move right
			Log.d("BBBSSS", "NextCutAnimation Right!");
			if (NVR_CUT_BASE == 4) {
				if (((NVR_CUT_PANEL == 41) && (o.VideoChNum > 4))
						|| ((NVR_CUT_PANEL == 42) && (o.VideoChNum > 8))
						|| ((NVR_CUT_PANEL == 43) && (o.VideoChNum > 12))) {
					bUpdate = true;
				}

				if (bUpdate) {
					Log.e("BBBSSS", "NextCutAnimation Right!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if (((NVR_CUT_PANEL == 61) && (o.VideoChNum > 6))
						|| ((NVR_CUT_PANEL == 62) && (o.VideoChNum > 12))) {
					bUpdate = true;
				}

				if (bUpdate) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				if ((NVR_CUT_PANEL == 91) && (o.VideoChNum > 9))
					bUpdate = true;

				if (bUpdate) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		} else {
			Log.d("BBBSSS", "NextCutAnimation Left!");
			if (NVR_CUT_BASE == 4) {
				if (NVR_CUT_PANEL == 44) {
					NVR_CUT_PANEL = 42;
					bUpdate = true;
				} else if (NVR_CUT_PANEL == 43) {
					NVR_CUT_PANEL = 41;
					bUpdate = true;
				} else if (NVR_CUT_PANEL == 42) {
					MultiChannel_Num = 16;
					bUpdate = true;
				}

				if (bUpdate) {
					Log.e("BBBSSS", "NextCutAnimation Left!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if (NVR_CUT_PANEL == 63) {
					NVR_CUT_PANEL = 61;
					bUpdate = true;
				} else if (NVR_CUT_PANEL == 62) {
					MultiChannel_Num = 16;
					bUpdate = true;
				}

				if (bUpdate) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				// The 9 grid has two pages, so going back from 92 is the same toggle as going
				// forward.
				if (NVR_CUT_PANEL == 92) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		}

		return true;
	}

	/**
	 * Slides the grid out over 700 ms, to the left for direction 25, while the empty placeholder
	 * grid slides in from the other side. Input and frames pause for the duration, and the page
	 * change runs when the slide ends.
	 */
	private void startMultiCutMoveAnimation(final int BtnId, final int direction) {
		Log.i("BBBSSS", "000 startMultiCutMoveAnimation...");
		float v = direction == 25 ? screenWidth * -1 : screenWidth;
		Animation translateAnimation2 = new TranslateAnimation(0, v, 0, 0);
		translateAnimation2.setDuration(700);
		translateAnimation2.setRepeatCount(0);
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				StartAnimationFlag = true;
				SetPassAll(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				StartAnimationFlag = false;
				SetPassAll(false);

				Log.e("BBBSSS", "000 onAnimationEnd...");
				OnClickCutButton(BtnId);
			}
		});
		playbackContainerMultiChannel.startAnimation(translateAnimation2);

		float v1 = direction == 25 ? screenWidth : screenWidth * -1;
		Animation translateAnimation3 = new TranslateAnimation(v1, 0, 0, 0);
		translateAnimation3.setDuration(700);
		translateAnimation3.setRepeatCount(0);
		flMultiChEmptyContainer.setVisibility(View.VISIBLE);
		flMultiChEmptyContainer.startAnimation(translateAnimation3);
	}

	/**
	 * Moves to the next (25) or previous (24) filled slot of VideoMultiChannels, wrapping at the
	 * ends and skipping slots that hold 0; the walk gives up after one pass. It returns false if
	 * the current channel has no slot or no other channel is found. Otherwise it switches channel
	 * and reloads, and in portrait it slides the old picture out.
	 */
	private boolean NextChAnimation(final int direction, final float rawMotion) {
		LOG(LL.D, "NextChAnimation...");
		int chIndex = PlaybackCgiRecordData.getChannelIndex(VideoChannel);
		if (chIndex < 0) {
			LOG(LL.E, "NextChAnimation chIndex error!!");
			return false;
		} else {
			int ncount = 0;
			int nextCh = 0;
			// step through the channel list, wrapping around, until a valid channel is found
			while (true) {
				if (direction == 25) {
					if (chIndex == (PlaybackCgiRecordData.VideoMultiChannels.length - 1)) {
						chIndex = 0;
					} else {
						chIndex++;
					}
					// selectChID follows the slot index, so the add and delete buttons act on the
					// new slot.
					selectChID = chIndex;

				} else {
					if (chIndex == 0) {
						chIndex = (PlaybackCgiRecordData.VideoMultiChannels.length - 1);
					} else
						chIndex--;
					selectChID = chIndex;
				}

				nextCh = PlaybackCgiRecordData.VideoMultiChannels[chIndex];
				if (nextCh > 0)
					break;

				if (ncount > PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
				ncount++;
			}

			if ( nextCh == VideoChannel || nextCh < 1) { // CH >= 1
				return false;

			} else {
				hideVideoLoading();
				checkZoom(false);
				StartAnimationFlag = true;
				SetPassAll(true);

				VideoChannel = nextCh;
				AudioChannel = VideoChannel;

				// Audio moves to the new channel. The switch hides if the channel is beyond
				// o.AudioChNum while the check is enabled.
				if (showAudio) {
					if (isCheckAudioNum)
						if (AudioChannel > o.AudioChNum) {
							ivPBAudioSwitch.setVisibility(View.INVISIBLE);
						}
					PB_AudioChannelSelect();
				}

				LOG(LL.D, "NextChAnimation Loading... VideoChannel=" + VideoChannel);
				// In landscape the reload runs at once, with no slide.
				if (!portrait_mode) { // Landscape mode
					ReStartLoadData(PlayTime, true);
					StartAnimationFlag = false;
					SetPassAll(false);
				} else {
					// The slide starts at the finger's offset and ends one view width off screen:
					// to the left for 25 and to the right for 24.
					float y = screenWidth;
					float x = rawMotion;

					if (direction == 25) {
						x = x * 1;
						y = y * -1;
					}

					TranslateAnimation animation = new TranslateAnimation(x, y, 0, 0);

					animation.setDuration(700);
					animation.setRepeatCount(0);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							StartAnimationFlag = true;
							ReStartLoadData(PlayTime, true);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							StartAnimationFlag = false;
							SetPassAll(false);

							LOG(LL.V, "000 onAnimationEnd...");
							ivPlaybackViewEmpty.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					// Before any frame is drawn, the empty view is animated instead of the blank
					// picture.
					if (firstDrawFlag) {
						ivPlaybackViewEmpty.setVisibility(View.VISIBLE);
						ivPlaybackViewEmpty.startAnimation(animation);
					} else
						ivPlaybackView.startAnimation(animation);
				}
				return true;
			}
		}
	}

	private void showScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
	}

	private void hideScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.GONE);
	}
	
	/*---------------------------------------------------------------
	 * Private Method                                                 
	 *--------------------------------------------------------------*/
	private void showVideoLoading(boolean froceReload) {
		// During an animation only a forced call shows the loading icon. A forced call also blanks
		// every picture, so old frames do not show under the icon.
		LOG(TypeDefine.LL.V, "showVideoLoading(): StartAnimationFlag = " + StartAnimationFlag + ", froceReload = " + froceReload);
		
		if (!StartAnimationFlag || froceReload) {
			VideoLoadingFlag = true;
			LOG(TypeDefine.LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
			LOG(TypeDefine.LL.V, "LoadingAnimShow()... VISIBLE!");
			ivVideoLoadingAnim.setVisibility(View.VISIBLE);
			
			if (froceReload)
				clearAllChImage();
		}
	}
	
	/**
	 * Blanks the single picture and every grid tile that has a channel.
	 */
	private void clearAllChImage() {
		//清除之前的畫面
		try {
			if (ivPlaybackView != null)
				ivPlaybackView.setImageBitmap(null);
			
			for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
				ImageView ivPbSubView =
					findSubPlayView(PlaybackCgiRecordData.VideoMultiChannels[i]);

				if (ivPbSubView != null)
					ivPbSubView.setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The empty placeholder grid is hidden 200 ms after the loading icon.
	 */
	private void hideVideoLoading() {
		LOG(TypeDefine.LL.V, "hideVideoLoading()");

		if (ivVideoLoadingAnim != null) {
			VideoLoadingFlag = false;
			ivVideoLoadingAnim.setVisibility(View.INVISIBLE);

			if (flMultiChEmptyContainer != null &&
				flMultiChEmptyContainer.isShown())
				hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
		}
	}
	
	private void WavePbViewAnimation() {
		LOG(TypeDefine.LL.V, "WavePbViewAnimation()...");
		Animation ani = AnimationUtils.loadAnimation(mContext,
					    					 		 R.anim.hd_chpanel_wave_small);
		
		ivPlaybackView.startAnimation(ani);
	}
	
	/**
	 * The request window runs from StartTime to one minute after it.
	 */
	private void CalcStartTime() {
		sTime = StartTime;
		eTime = PelmetraLib.addMinute(StartTime, 1);
		
		LOG("sTime=" + sTime + ", eTime=" + eTime);
	}

	/**
	 * Resets the status icons for a new load: the play icon in CGI mode, none in file mode. The
	 * pause button is shown.
	 */
	private void reInitParam() {
		try {
			
			if (IsCGIPB) {
				ivPbStatusPortrait.setImageResource(R.drawable.pbv_status_play);
				ivPbStatusLandscape.setImageResource(R.drawable.pbv_status_play);
			} else {
				ivPbStatusPortrait.setImageBitmap(null);
				ivPbStatusLandscape.setImageBitmap(null);
			}
			
			showPlayIcon(false);
		} catch(Exception e) { }		
	}
	
	/**
	 * Toggles audio and its icon, then sends the channel and the new on/off state to the
	 * controller.
	 */
	private void PB_AudioSwitch() {
		if (isAudioOn) {
			LOG(TypeDefine.LL.V, "Audio Off, AVCPB_DL_AVControl()");

			isAudioOn = false;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
		} else {
			LOG(TypeDefine.LL.V, "Audio On, AVCPB_DL_AVControl()");

			isAudioOn = true;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
		}

		PB_AudioChannelSelect();
	}
	
	private void PB_AudioChannelSelect() {
		LOG(TypeDefine.LL.V, "PB_AudioChannelSelect() ChNum=" + PBLibChNum + ", isAudioOn=" + isAudioOn + ", AudioChannel=" + AudioChannel);
		
		PBLibController.setAudioChannel(PBLibChNum, isAudioOn, AudioChannel);
	}
	
	/**
	 * Sends pause, shows the pause status and offers the play button.
	 */
	private void PB_Pause() {		
		PBLibController.setPause(PBLibChNum);
		IsPaused = true;
		PlayMode = 2;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);
	}
	
	/**
	 * Sets IsPaused as well as IsStop, so PB_Fast and PB_Rewind then leave the speed mode
	 * unchanged.
	 */
	private void PB_Stop() {
		PBLibController.setStop(PBLibChNum);
		IsPaused = true;
		IsStop = true;
		PlayMode = 0;
		showPbStatusBySpeed(PlayMode, false);
		showPlayIcon(true);		
	}
	
	/**
	 * In file mode, a stopped stream is reloaded from PlayTime with the frames cleared; otherwise
	 * the controller resumes.
	 */
	private void PB_Play() {
		if (!IsCGIPB && IsStop) {
			ReStartLoadData(PlayTime, true);//true:force
		} else {
			PBLibController.setPlay(PBLibChNum);
		}

		IsPaused = false;
		IsStop = false;
		
		PlayMode = 1;
		showPbStatusBySpeed(PlayMode, false);		
		showPlayIcon(false);
	}
	
	/**
	 * While playing, each press moves one step up the fast ladder: play or any rewind mode goes to
	 * 6, then 7, 8 and 9, and 9 wraps to 6. The icon shows for 4.5 s before the reported mode
	 * returns. The controller gets the fast request in every case, and the play button shows.
	 */
	private void PB_Fast() {
		LongClickFlag = false;

		if (!IsPaused) {
			// step the fast-forward speed up, or start it from any other mode
			switch (PlayMode) {
				case 1:
				case 9:
				case 12:
				case 13:
				case 14:
				case 15:
				case 17:
				case 18:
					PlayMode = 6;
					break;
				case 6:
					PlayMode = 7;
					break;
				case 7:
					PlayMode = 8;
					break;
				case 8:
					PlayMode = 9;
					break;
			}

			showPbStatusBySpeed(PlayMode, true);
			IsPaused = false;
			IsStop = false;
		}
		
		PBLibController.setPlayFast(PBLibChNum);
		showPlayIcon(true);
	}
	
	/**
	 * Rewind ladder: play or any fast mode goes to 12, then 13, 14 and 15, and 15 wraps to 12.
	 */
	private void PB_Rewind() {
		LongClickFlag = false;
		
		if (!IsPaused) {
			// step the rewind speed up, or start it from any other mode
			switch (PlayMode) {
				case 1:
				case 6:
				case 7:
				case 8:
				case 9:
				case 15:
				case 17:
				case 18:
					PlayMode = 12;
					break;
				case 12:
					PlayMode = 13;
					break;
				case 13:
					PlayMode = 14;
					break;
				case 14:
					PlayMode = 15;
					break;
			}			
			
			showPbStatusBySpeed(PlayMode, true);
			IsPaused = false;
			IsStop = false;
		}
		
		PBLibController.setPlayRewind(PBLibChNum);
		showPlayIcon(true);
	}
	
	/**
	 * Acts only when paused and not stopped: it arms the repeat and sends the first step.
	 */
	private void PB_Fast_Long() {
		if (IsPaused && !IsStop) {
			LongClickFlag = true;
			PBLibController.setPlayFast(PBLibChNum);
		}
	}
	
	private void PB_Rewind_Long() {
		if (PBLibController == null)
			return;
		
		if (IsPaused && !IsStop) {
			LongClickFlag = true;
			PBLibController.setPlayRewind(PBLibChNum);
		}
	}

	/**
	 * Writes the mode to the field, which the parameter hides here, and draws its icon in both
	 * orientations; a mode not listed passes resource 0. With sendChkMsg the reported mode returns
	 * after 4.5 s.
	 */
	private void showPbStatusBySpeed(int PlayMode, boolean sendChkMsg) {
		this.PlayMode = PlayMode;

		int resId = 0;

		switch (PlayMode) {
			case 1:
				resId = R.drawable.pbv_status_play;
				break;
			case 2:
				resId = R.drawable.pbv_status_pause;
				break;
			case 0:
				resId = R.drawable.pbv_status_stop;
				break;
			case 6:
			case 17:
				resId = R.drawable.pbv_status_fast;
				break;
			case 7:
				resId = R.drawable.pbv_status_fast_4x;
				break;
			case 8:
				resId = R.drawable.pbv_status_fast_8x;
				break;
			case 9:
				resId = R.drawable.pbv_status_fast_16x;
				break;
			case 12:
			case 18:
				resId = R.drawable.pbv_status_rewind_2x;
				break;
			case 13:
				resId = R.drawable.pbv_status_rewind_4x;
				break;
			case 14:
				resId = R.drawable.pbv_status_rewind_8x;
				break;
			case 15:
				resId = R.drawable.pbv_status_rewind_16x;
				break;
		}
		
		ivPbStatusPortrait.setImageResource(resId);
		ivPbStatusLandscape.setImageResource(resId);
		
		if (sendChkMsg)
			checkPlaySpeed(4500);
	}

	/**
	 * Takes the reported mode, but leaves the icon alone while a temporary speed icon is held.
	 */
	private void ShowPbStatus() {
		PlayMode = CGIPBCurrentPlayMode;
		
		if (!keepPbStatus)
			showPbStatusBySpeed(CGIPBCurrentPlayMode, false);		
	}

	/**
	 * Shows either the play or the pause button and brings the controller bar back.
	 */
	private void showPlayIcon(boolean Play) {
		if (Play) {
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		} else {
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
		}
		
		ShowLandPan(true);
	}
	
	/**
	 * The switch arrow toggles the bar in landscape; in portrait it always asks to show it.
	 */
	private void CheckLandPan() {
		LOG(TypeDefine.LL.W, "CheckLandPan() -> v=" + rlPbController.getVisibility());

		if (!portrait_mode && rlPbController.getVisibility() == View.VISIBLE) {
			HideLandPan(true);
		} else {
			ShowLandPan(true);
		}
	}

	/**
	 * With PelmetraLib.SDK_API_24 set, the bar appears at once; otherwise it appears after a slide
	 * of FadeDuration ms. canPbControllerAnimation becomes true when either is done.
	 */
	private void ShowLandPanWithAnimation(int FadeDuration) {
		if (!rlPbController.isShown()) {
			if (PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.VISIBLE);
				canPbControllerAnimation = true;
			} else {
				new SlideInUnderneathAnimation(rlPbController)
					.setDuration(FadeDuration)
					.setDirection(4)
					.setListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
							rlPbController.setVisibility(View.VISIBLE);
							canPbControllerAnimation = true;
						}
					})
					.animate();
			}
		}
	}
	
	private void HideLandPanWithAnimation(int FadeDuration) {
		if (rlPbController.isShown()) {
			if (PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.GONE);
				canPbControllerAnimation = true;
			} else {
				new SlideOutUnderneathAnimation(rlPbController)
					.setDuration(FadeDuration)
					.setDirection(4)
					.setListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
							rlPbController.setVisibility(View.GONE);
							canPbControllerAnimation = true;
						}
					})
					.animate();
			}
		}
	}
	
	/**
	 * In landscape the bar slides out, and checkPortrait also hides the status bar. A request made
	 * during a running slide is re-posted after 300 ms. In portrait both bars hide at once.
	 */
	private void HideLandPan(boolean checkPortrait) {
		if (!portrait_mode) {
			if (canPbControllerAnimation) {
				imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
				LOG(TypeDefine.LL.V, "imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
				if (rlPbController.isShown()) {
					canPbControllerAnimation = false;

					if (checkPortrait)
						rlPlaybackStatus.setVisibility(View.GONE);
					HideLandPanWithAnimation(200);
				}
			} else {
				// an animation is still running, so try again later
				Message msg = new Message();
				msg.what = 1;
				msg.obj = checkPortrait;
				poHandler.sendMessageDelayed(msg, 300L);
			}
		} else {
			rlPlaybackStatus.setVisibility(View.GONE);
			rlPbController.setVisibility(View.GONE);
		}
	}

	/**
	 * In landscape without keepShown, the bar hides again after 5 s; otherwise it shows with no
	 * timeout.
	 */
	private void ShowLandPan(boolean keepShown) {
		if (!portrait_mode && !keepShown)
			showPan(5000);
		else
			showPan(0);
	}

	/**
	 * Called with the current play time. The text goes through m_handler, so the views change on
	 * its thread.
	 */
	public void _UpdateTextView(String text) {
		if (StartAnimationFlag)
			return;
		
		Message msg = new Message();
		msg.what = 888;
		msg.obj = text;
		m_handler.sendMessage(msg);
	}
	
	/**
	 * In single view, the bitmap is kept in m_bmp and message 890 draws it. In the grid, the
	 * bitmap and its channel travel in message 899. A grid frame with a channel of 0 or less is
	 * dropped.
	 */
	public void _UpdateImage(Bitmap bmp, int ch) {
		if (StartAnimationFlag)
			return;
		
		if (isSingleChannel) {
			m_bmp = bmp;
			m_handler.sendEmptyMessage(890);
		} else if (ch > 0 && !isSingleChannel) {
			Message msg = new Message();
			msg.what = 899;
			msg.arg1 = ch;
			msg.obj = bmp;
			m_handler.sendMessage(msg);
		} else {
			LOG(TypeDefine.LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + ch + " so pass!!!");
		}
	}
	
	/**
	 * Asks for a re-fit through m_handler, which delays it 300 ms via reinitImageSizeHandler.
	 */
	public void _UpdateInitImageSize() {
		m_handler.sendEmptyMessage(895);
	}
	
	public void _UpdatePlayMode(int nCGIPBCurrentPlayMode) {
		LOG(TypeDefine.LL.V, "_UpdatePlayMode(): nCGIPBCurrentPlayMode = " + nCGIPBCurrentPlayMode);
		
		if (StartAnimationFlag)
			return;
		
		// Only CGI mode tracks the reported mode.
		if (IsCGIPB) {
			CGIPBCurrentPlayMode = nCGIPBCurrentPlayMode;
			m_handler.sendEmptyMessage(891);
		}
	}
	
	/**
	 * Copies Size bytes into the next ring slot and asks handlerPBAudio to play them. The player
	 * is created on the first chunk from the controller's sample rate and bit depth; if that
	 * fails, the screen finishes and the throw skips the copy. duplicate() has its own position,
	 * so reading does not move AudioBuf. A chunk written three slots ahead of the reader replaces
	 * one not yet played.
	 */
	public void _UpdateAudio(int Size, ByteBuffer AudioBuf) {
		if (StartAnimationFlag)
			return;
		
		try {
			if (!PlayAudioFlag) {
				mLiveAudio = new LiveAudio();
				
				if (!mLiveAudio.init(PBLibController.GetAudioSamplesPerSec(),
						             PBLibController.GetAudioBitsPerSample()))  {
					PelmetraLib.showToast(mContext, "Initial Audio failed!");
					finish();
					throw new Exception("");
				}
				
				PlayAudioFlag = true;
			}
			
			synchronized (AudioData) {
			AudioByteBuf = AudioBuf.duplicate();
			AudioData[audio_add_index] = new byte[Size];
			
			AudioByteBuf.get(AudioData[audio_add_index], 0, Size);
			audio_add_index = (audio_add_index + 1) % AUDIO_QUEUE_SIZE;
			}
			
			Message msg = new Message();
			msg.what = Size;
			
			handlerPBAudio.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of these notifications posts a fixed what code to m_handler.
	 */
	public void _PlayForwardEnd() {
		m_handler.sendEmptyMessage(1);
	}
	
	public void _CanShowAudio() {
		m_handler.sendEmptyMessage(1002);
	}
	
	public void _ErrNoRecordData() {
		m_handler.sendEmptyMessage(101);
	}
	
	public void _ErrNoHddSize() {
		m_handler.sendEmptyMessage(102);
	}
	
	public void _PlayRewindEnd() {
		m_handler.sendEmptyMessage(2);
	}
	
	public void _PlayDownloadEnd()
	{
		m_handler.sendEmptyMessage(1001);
	}
	
	// Returns the next free backup file index for the given name and channel, or -1 on failure.
	private int chkEagleEyesBackupDir(String chName) {
		// Without storage, -1 is returned and the caller finishes.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			PelmetraLib.showToast(mContext, "No SD-Card.");
			return -1;
		}

		// Creates the folder chain one level at a time, so each parent exists before the backup
		// folder is made.
		File file = new File(SDCardDir + "/HomeSysVideo");
		if (!file.exists()) file.mkdir();
		
		File file1 = null;
		if(o.IsCloud) file1 = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid);
		else file1 = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex);
		if (!file1.exists()) file1.mkdir();
		
		File file2 = null;
		if(o.IsCloud) file2 = new File(SDCardDir + "/HomeSysVideo/" + o.co.uuid + "/backup");
		else file2 = new File(SDCardDir + "/HomeSysVideo/" + SelectedIndex + "/backup");
		if (!file2.exists()) file2.mkdir();
		
		// Counts existing files for this time and channel. With chName "T" and channel 3 the
		// prefix is "T_3_"; in sorted order "T_3_0.avc" and "T_3_1.avc" parse as 0 and 1, so the
		// result is 2. A gap stops the count from growing. A name that does not parse while the
		// count is still 0 gives -1.
		String chNo = "_" + VideoChannel + "_";
		chName += chNo;

		String[] list = file2.list();
		
		int cntFile = 0;
		
		try {
			// list() returns null for an unreadable folder; sorting null throws, and the method
			// returns -1.
			Arrays.sort(list);
		} catch(Exception e) {
			return -1;
		}
		
		for (int i = 0; i < list.length; i++) {			
			if(list[i].substring((list[i].length()) - 4, (list[i].length())).equals(".avc")) {		
				if(list[i].indexOf(chName) != -1) {
					String cntStr = list[i].replace(chName, "");
					cntStr = cntStr.replace(".avc", "");					
					int cnt = 0;
					
					try {
						cnt = Integer.parseInt(cntStr);
						if(cntFile == cnt)
							cntFile++;
					} catch (Exception e) {
						if(cntFile == 0) cntFile = -1;						
						LOG(TypeDefine.LL.E, "chkEagleEyesBackupDir e=" + e.toString());
					}						
				}
			}
		}
		
		return cntFile;
	}
	/**
	 * Wires the controller bar and edit buttons, passes stored records to mCgiBase and registers
	 * the time-bar callback.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void PrepareTimerBarPanel() {		
		
		llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
		
		rlPbController=(RelativeLayout)findViewById(R.id.rlPbController);
		rlPbController.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the bar keeps it up; returning false lets the touch pass on.
				if ((event.getAction() == MotionEvent.ACTION_DOWN)||(event.getAction() == MotionEvent.ACTION_MOVE)) {
					ShowLandPan(true);
				}
				return false;
			}
		});
		rlControllerSwitchContainer=(RelativeLayout)findViewById(R.id.rlControllerSwitchContainer);
		imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
		imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 CheckLandPan();
			}
		});
		
		mCtrlBtnPanel = (LinearLayout) findViewById(R.id.mCtrlBtnPanel);
		
		ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				PB_Rewind();
			}
		});
		ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				PB_Rewind_Long();
				return false;
			}
		});
		// Fast and rewind are enabled only in CGI mode.
		if (!IsCGIPB)
			ivPbViewRewind.setEnabled(false);
		
		ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);	
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PB_Pause();
			}
		});
		
		ivPbViewPlay = (ImageView) findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				PB_Play();
			}
		});
		
		ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				PB_Fast();
			}
		});
		ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowLandPan(true);
				PB_Fast_Long();
				return false;
			}
		});
		if (!IsCGIPB)
			ivPbViewFast.setEnabled(false);
		
		ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
		ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetEditVideoEn();
			}
		});
		// Both edit buttons start hidden. The edit button appears with a single-view frame, the
		// transcode button in edit mode.
		ivEvEnableBtn.setVisibility(View.GONE);
		
		ivEvTranscodeBtn = (ImageView) findViewById(R.id.ivEvTranscodeBtn);
		ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowLandPan(true);
				EditVideoOkToTranscode();
			}
		});
		ivEvTranscodeBtn.setVisibility(View.GONE);
		
		if(recordData != null && recordData.size() > 0){
			LOG(TypeDefine.LL.V, "Got recordData size() = " + recordData.size());
			mCgiBase.setAllRacordData(recordData);
		}
		
		callback = new PlaybackHd_CgiBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByDate(int year, int month, int date) {
				LOG(TypeDefine.LL.V, "getDataByDate: year = "+year+", month = "+month+", day = "+date);
				loadDateData(year, month, date, false);
			}

			@Override
			public void getDataByMonth(int year, int month) {
				
			}

			// Dragging the bar only marks it as touched; loading happens when the time is sent.
			@Override
			public void selectTimeChange(int year, int month, int day, int hour, int min, int sec) {
				TouchingBarFlag = true;
			}
			
			// A released time restarts loading there, unless it equals PlayTime or is empty.
			// During an edit session it is ignored.
			@Override
			public void sendCurrentSelectTime(int year, int month, int day, int hour, int min, int sec) {
				LOG(TypeDefine.LL.V,"sendCurrentSelectTime( "+year+"/"+month+"/"+day+" "+hour+":"+min+":"+sec+")");
				TouchingBarFlag = false;
				if(mCgiBase == null){
				}else if(!mCgiBase.isEditVideo){
					String sDateTime= genSDateTime(year, month, day, hour, min, sec);
					if(PlayTime.equals(sDateTime)||sDateTime.equals("")){
						
						}else {
						ShowLandPan(true);
						ivPlaybackView.setImageBitmap(null);	
						ReStartLoadData(sDateTime, true);
					}	
					
					// reload the day's records when the selected time is past the last update
					if(lastUpdateTimeCal != null){
						Calendar newtimeCal = Calendar.getInstance();
						// Calendar months are 0-based, so month - 1 is passed here.
						newtimeCal.set(year, month-1, day, hour, min);
						if(newtimeCal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()){
							loadDateData(year, month, day, true);
						}
					}
				}
			}
			
			
			@Override
			public void disableScalePanel(boolean isMultiChannels) {
			}
		};
		mCgiBase.setTimeSelectorCallback(callback);
	}
	
	/**
	 * Toggles edit mode on mCgiBase. Entering it pauses and disables play, fast and rewind;
	 * leaving it resumes and enables them.
	 */
	private void SetEditVideoEn() {
		mCgiBase.toogleEditVideoBar();
		ShowLandPan(true);
		if (mCgiBase.isEditVideo) {
			PB_Pause();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
			ivEvTranscodeBtn.setVisibility(View.VISIBLE);
			ivPbViewRewind.setEnabled(false);
			ivPbViewPlay.setEnabled(false);
			ivPbViewFast.setEnabled(false);
		} else {
			PB_Play();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
			ivEvTranscodeBtn.setVisibility(View.GONE);
			ivPbViewRewind.setEnabled(true);
			ivPbViewPlay.setEnabled(true);
			ivPbViewFast.setEnabled(true);
		}
	}
	
	/**
	 * Opens the export dialog for the edited range, which must be from 1 s up to
	 * mCgiBase.maxTimeRangeMillisSec.
	 */
	private void EditVideoOkToTranscode() {
		PlaybackTVideoFile et = mCgiBase.getEditTime();
		int seconds = et.seconds;
		LOG(TypeDefine.LL.V, "seconds = " + seconds);
		
		if ((seconds <= 0) || (seconds > (int) (mCgiBase.maxTimeRangeMillisSec/1000L))) {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
			return;
		}
		
		evtStartTime = mCgiBase.date2timeStr(et.startTime.getTime());
		evtEndTime = mCgiBase.date2timeStr(et.endTime.getTime());
		
		viewAsk = null;
		viewAsk = View.inflate(mContext, R.layout.device_pb_cgi_dialog, null);
		ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
		ExportDialog.setView(viewAsk, 0, 0, 0, 0);
		ExportDialog.show();		
		// The last character of each label string is dropped for its title.
		String s1 = mContext.getString(R.string.starttime_);
		((TextView) viewAsk.findViewById(R.id.tvSTimeTitle)).setText(s1.substring(0, s1.length() - 1));
		((TextView) viewAsk.findViewById(R.id.tvStartTime)).setText(evtStartTime);
		s1 = mContext.getString(R.string.endtime_);
		((TextView) viewAsk.findViewById(R.id.tvETimeTitle)).setText(s1.substring(0, s1.length() - 1));
		((TextView) viewAsk.findViewById(R.id.tvEndTime)).setText(evtEndTime);
		// E.g. 135 s reads "2 Min. 15 Sec." and 45 s reads "45 Sec.".
		s1 = ((seconds > 59) ? ((seconds / 60)+" Min. "+(seconds % 60)) : (seconds+"")) + " Sec.";
		((TextView) viewAsk.findViewById(R.id.tvRange)).setText(s1);
		if (o.IsSupportRecordPath) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.showDialog(2);
				}
			});
			try {
				// A saved resolution "WxH", e.g. "800x600", overrides o.PbDownResWidth and
				// o.PbDownResHeight. A malformed value is logged and ignored.
				s1 = PelmetraLib.GetDeviceExtraDataPref(mContext, 1, o, "");
				if (!s1.equals("")) {
					o.PbDownResWidth = Integer.parseInt(s1.split("x")[0], 10);
					o.PbDownResHeight = Integer.parseInt(s1.split("x")[1], 10);
				}
			} catch(Exception err) { err.printStackTrace(); }
			updateResolution();
		} else {
			((LinearLayout) viewAsk.findViewById(R.id.llResolution)).setVisibility(View.GONE);
		}
		
		((Button) viewAsk.findViewById(R.id.btnSave2media)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			EXP_INDEX = 4;
    			StartDownload();
    		}
    	});
    	((Button) viewAsk.findViewById(R.id.btnSave2device)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			EXP_INDEX = 1;
    			StartDownload();
    		}
    	});
    	((Button) viewAsk.findViewById(R.id.btnEmail)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                EXP_INDEX = 2;
                StartDownload();
			}
		});
    	((Button) viewAsk.findViewById(R.id.btnExport)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                EXP_INDEX = 3;
                StartDownload();
			}
		});
    	((Button) viewAsk.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			EXP_INDEX = 0;
                ExportDialog.dismiss();
			}
		});
	}
	
	/**
	 * Closes the dialog and leaves edit mode, which resumes play. It then passes the range,
	 * channel, target and file through PlaybackCgiDownload's static fields before starting it; the
	 * file name is empty in CGI mode.
	 */
	private void StartDownload() {
		ExportDialog.dismiss();
		SetEditVideoEn();
		PlaybackCgiDownload.o = o;
		PlaybackCgiDownload.StartTime = evtStartTime;
		PlaybackCgiDownload.EndTime = evtEndTime;
		PlaybackCgiDownload.VideoChannel = VideoChannel;
		PlaybackCgiDownload.ExportIndex = EXP_INDEX;
		PlaybackCgiDownload.folderName = (o.IsCloud) ? o.co.uuid : (SelectedIndex + "");
		PlaybackCgiDownload.IsCGIPB = IsCGIPB;
		PlaybackCgiDownload.DownloadFilename = (IsCGIPB) ? "" : DownloadFilename;
		
		mContext.startActivity(new Intent(mContext, PlaybackCgiDownload.class));
	}
	
	/**
	 * Builds the resolution chooser with item 1 selected when the width is 2592, else item 0. A
	 * pick that differs from the current width stores 2592x1944 or 800x600, saves it and updates
	 * the dialog text.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) { 
		case 2:
			try {
				int idx = (o.PbDownResWidth == 2592) ? 1 : 0;
				dialog = PelmetraLib.NewAlertDialogBuilder(mContext)
					.setTitle(R.string.backup_res)
					.setSingleChoiceItems(R.array.PbDownResolution, idx, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (((which==0) && (o.PbDownResWidth==2592)) || ((which==1) && (o.PbDownResWidth==800))) {
								if (which==1) {
									o.PbDownResWidth = 2592;
									o.PbDownResHeight = 1944;
								} else {
									o.PbDownResWidth = 800;
									o.PbDownResHeight = 600;
								}
								PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
								updateResolution();
							}
							
		    		        dialog.dismiss();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { }
					})
					.create();
			} catch(Exception err) { }
			break;
		default: break;
		}
		
		return dialog;
	}
	
	/**
	 * Shows the high label for width 2592, else the low one, while the export dialog view exists.
	 */
	private void updateResolution() {
		if (viewAsk != null) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setText((o.PbDownResWidth == 2592) ? R.string.resHigh : R.string.resLow);
		}
	}
	
	
	/**
	 * Loading today's date stamps lastUpdateTimeCal. forceReload fetches through the task when it
	 * exists. Otherwise cached records are used, and a fetch starts only when none exist. The
	 * scale-panel loading icon stays only while a fetch runs and a channel is selected.
	 */
	private void loadDateData(int year, int month, int day, boolean forceReload){
		LOG(TypeDefine.LL.V, "loadDateData(): year = "+year+", month ="+month+", day = "+day+", forceReload = "+forceReload);
		Calendar checkCal = Calendar.getInstance();
		checkCal.set(year, month-1, day);
		if(PlaybackHd_CgiBase.isToday(checkCal.getTime())){
			lastUpdateTimeCal = Calendar.getInstance();
		}
		boolean isLoad = false;
		if(forceReload){
			if(playbackCgiGetRecordTask == null){
				
			}else{
				isLoad = true;
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
			}
		}else{
			String RecordData = null;
			if(isSingleChannel){
				int[] curChannel = {VideoChannel};
				
				RecordData =  PlaybackCgiRecordData.getRecordDateDataByChannel(curChannel, year, month, day);
			}else{
				RecordData =  PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
				
			}
			if(RecordData == null || RecordData.isEmpty()){
				if(playbackCgiGetRecordTask == null){
					
				}else{
					isLoad = true;
					playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
				}
			}else{
				mCgiBase.addRecordDataByString(year, month, day, RecordData);
			}
		}
		if((getSubChannel() == null) || !isLoad){
			hideScalePanelLoading();
		}else{
			showScalePanelLoading();
		}
	}	
    /**
     * Joins the fields as year/MM/DD hh:mm:ss with single digits padded, e.g. month 3 becomes "03"
     * and second 5 becomes "05".
     */
    private String genSDateTime(int year, int month, int day, int hour, int minute, int second){
    	String retStr = year+"/"+((month < 10)?("0"+month):(month))+"/"+((day < 10)?("0"+day):(day))+" "
						+((hour < 10)?("0"+hour):(hour))+":"+((minute < 10)?("0"+minute):(minute))+":"+((second < 10)?("0"+second):(second));
    	return retStr;
    	
    }
	
	
	/**
	 * A tap on a grid tile opens that channel, and a tap on the add area picks one. A horizontal
	 * swipe over 80 dp pages the grid; since NextCutAnimation returns true, a long swipe never
	 * counts as a tap. Returns false during animations, so the touch is not consumed.
	 */
	private boolean OnTouchMultiCutView(View v, MotionEvent e) {
		if (StartAnimationFlag)
		return false;
		
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			prev.set(e.getX(), e.getY());
			mode=1;
			break;
		case MotionEvent.ACTION_UP:
			if (mode==1) {
				float diffX = e.getX() - prev.x;
				if (diffX != 0) {
					Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX="+diffX);
					if ((PBLibController != null) && (Math.abs(diffX) > (80*scale))) {
						if (diffX > 0) {
							if (NextCutAnimation(24))
							return true;							
						} else {
							if (NextCutAnimation(25))
							return true;							
						}
					}
				}
				Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");
				if (v.getId() == R.id.frAdd ) {
					addSubChanel(selectChID);
				} else {
					onClickSingleChPlayView(v);
				}
			}
			mode=0;
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Scales the current matrix so the whole bitmap fits, e.g. 1280x720 in a 1080x810 view gives
	 * min(0.84375, 1.125) = 0.84375.
	 */
	public void minZoom() {
		
		if (m_bmp == null)
			return;
        float minScaleR = Math.min((float) screenWidth / (float) m_bmp.getWidth(), (float) screenHeight / (float) m_bmp.getHeight());
        	matrix.postScale(minScaleR, minScaleR);
    }
	
	/**
	 * The 300 ms delay gives the view time to lay out before the re-fit.
	 */
	private void reinitImageSize() {
		reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
	}
    private LiveOO device;

    /**
     * A tiny convenience wrapper around {@code ViewGroup.removeView(View)} and
     * {@code ViewGroup.addView(View)} methods. <p> Typically, one would remove a view
     * from one view hierarchy to attach it to another. This class provides a
     * convenience for doing so.
     */
    public static class ViewGroupUtils {
        public static ViewGroup getParent(View view) {
            return (ViewGroup) view.getParent();
        }

        public static void removeView(View view) {
            ViewGroup parent = getParent(view);
            if (parent != null) {
                parent.removeView(view);
            }
        }

        /**
         * The new view takes the old one's index; nothing happens when current has no parent.
         */
        public static void replaceView(View current, View newView) {
            ViewGroup parent = getParent(current);
            if (parent == null) {
                return;
            }
            final int index = parent.indexOfChild(current);
            removeView(current);
            removeView(newView);
            parent.addView(newView, index);
        }
    }

    /**
     * Leaves edit mode, shows the grid and reloads it. Coming from the single view, the last frame
     * is copied into the channel's tile, and the single container zooms back to that tile over 300
     * ms.
     */
    private void backToMultiChannel() {
        if (mCgiBase.isEditVideo) {
            SetEditVideoEn();
        }

        boolean isPrevSingleCh = isSingleChannel;
        isSingleChannel = false;
        Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        ReStartLoadData(PlayTime, true);

        if (isPrevSingleCh == false) {
            return;
        }
        ImageView imgChPlayView = null;
        Log.d("BBB", "JJJ VideoChannel = " + VideoChannel);
        if (VideoChannel > 0) {
            imgChPlayView = findSubPlayView(VideoChannel);
        } else {
            // With no channel, the tile of the cell in selectChID is used.
            imgChPlayView = (ImageView) playbackMultiChannel.findViewById(selectChID).findViewById(R.id.imgChPlayView);
        }

        // A failure here, such as having no bitmap drawable, leaves the tile as it was.
        try {
            Bitmap bmap = ((BitmapDrawable) ivPlaybackView.getDrawable()).getBitmap();
            imgChPlayView.setImageBitmap(bmap);
        } catch (Exception e) {
        }

        try {
            final View originalView = (View) imgChPlayView.getParent();
            originalView.bringToFront();
            ZoomInOutAnimation zoomOutAnim = new ZoomInOutAnimation(playbackContainerSingleChannel, originalView);
            zoomOutAnim.setDuration(300);
            zoomOutAnim.setCallback(new AnimationCallback() {

                @Override
                public void onAnimationStart(Animation anim) {
                    StartAnimationFlag = true;
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    StartAnimationFlag = false;
                    ivPlaybackView.setImageBitmap(null);
                }
            });
            zoomOutAnim.animateFromDestination();
        } catch (Exception e) {
        }
    }

    /**
     * Uses minZoom on the first picture ever, and checkZoom after that.
     */
    private void initImageSize() {
        if (m_bmp == null) return;

        if (firstInitImageSize) {
            minZoom();
            center();
            ivPlaybackView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    /**
     * True once the picture is more than 10% wider than the view, e.g. over 1188 px in a 1080 px
     * view. Only then does a drag move it in both directions, and a swipe no longer switches
     * channel.
     */
    public boolean CanDragImage() {
        if (m_bmp == null) return false;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        if (rect.width() > screenWidth * 1.1f)
            return true;
        else
            return false;
    }

    /**
     * True past 4 view widths, e.g. 4320 px for a 1080 px view; pinching larger is then ignored.
     */
    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        if (rect.width() > screenWidth * 4)
            return true;
        else
            return false;
    }

    /**
     * Re-fits unless forced with the width already between one and five views. Portrait, or
     * landscape without fit, rebuilds a uniform fit. Landscape with fit scales the current matrix
     * per axis, e.g. a picture shown at 900x600 in a 1920x1080 view gets 2.133 by 1.8.
     */
    public void checkZoom(boolean IsForceZoom) {
        if (m_bmp == null) return;

        // maintain scale ratio
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        int height = Math.round(rect.height());
        int width = Math.round(rect.width());
        if ((!IsForceZoom) || (width < screenWidth) || (width > screenWidth * 5)) {
            float scaleX, scaleY;
            if (portrait_mode || !LandScaleFitFlag) {
                matrix = new Matrix();
                float scale = Math.min((float) screenWidth / m_bmp.getWidth(), (float) screenHeight / m_bmp.getHeight());
                matrix.postScale(scale, scale);
            } else {
                scaleX = ((float) screenWidth / width);
                scaleY = ((float) screenHeight / height);
                matrix.postScale(scaleX, scaleY);
            }
            center();
            ivPlaybackView.setImageMatrix(matrix);
        }
    }

    /**
     * For each axis, a picture smaller than the view is centred; otherwise a gap at the start or
     * end edge is closed. E.g. height 400 in an 800 px view at top 0 moves down 200.
     */
    public void center() {
        if (m_bmp == null) return;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;

        if (height < screenHeight) {
            deltaY = (screenHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < screenHeight) {
            deltaY = ivPlaybackView.getHeight() - rect.bottom;
        }

        if (width < screenWidth) {
            deltaX = (screenWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < screenWidth) {
            deltaX = screenWidth - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Distance between the first two pointers of the event.
     *
     * @param event
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The average of the first two pointers; the pinch scales around it.
     */
    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Passes the flag to the controller while slides run; without a controller nothing happens.
     */
    public void SetPassAll(boolean set_flag) {
        if(PBLibController == null) return;
        
        PBLibController.SetPassAll(set_flag);
    }

    /**
     * Leaves edit mode first, then moves the shared containers and the loading icon under the
     * parent for the current orientation, each removed from its old parent before being added.
     * Portrait keeps the controller bar up. Landscape hides it unless loading or a mode is on. For
     * RTSP devices the grid is rebuilt, with the 6 grid as 2x3 in portrait and 3x2 in landscape.
     */
    private void getScreenOrientation() {
        Configuration mConfiguration = mContext.getResources().getConfiguration();  //获取设置的配置信息
        int ori = mConfiguration.orientation;
        if (mCgiBase.isEditVideo) {
            SetEditVideoEn();
        }

        portrait_mode = (ori == Configuration.ORIENTATION_PORTRAIT);
        if (portrait_mode) {
            LOG(TypeDefine.LL.V, "Changed to PORTRAIT");
            ivPlaybackViewEmpty.getLayoutParams().height = (int) (280 * scale);
            rlPlaybackHeader.setVisibility(View.VISIBLE);
            playbackContainerLandscape.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerPortrait.addView(playbackContainerSingleChannel);
            }
            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerPortrait.addView(playbackContainerMultiChannel);
            }
            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerPortrait.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
            llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
            ivSwitchScale.setVisibility(View.GONE);

            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerPortrait.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            ShowLandPan(true);
            rlControllerSwitchContainer.setVisibility(View.GONE);
        } else {
            LOG(TypeDefine.LL.V, "Changed to LANDSCAPE");

            portrait_mode = false;
            ivPlaybackViewEmpty.getLayoutParams().height = dm.heightPixels;
            rlPlaybackHeader.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.GONE);
            playbackContainerLandscape.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerLandscape.addView(playbackContainerSingleChannel);
            }
            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerLandscape.addView(playbackContainerMultiChannel);
            }
            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerLandscape.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.GONE);
            llPlaybackTimeStatusLandscape.setVisibility(View.VISIBLE);
            ivSwitchScale.setVisibility(View.VISIBLE);

            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerLandscape.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            if (isDeleteMode || isSelectAudioMode) {
                HideLandPan(false);
                rlControllerSwitchContainer.setVisibility(View.GONE);
            } else {
                // While loading in landscape, the bar stays up but translucent.
                if (OnLoadingLibFlag) {
                    llPbControllerContainer.setAlpha(0.85f);
                    rlPlaybackStatus.setAlpha(0.85f);
                } else {
                    HideLandPan(true);
                }
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        }

        if (o.IsSupportRtspPlayback) {
            ForceReLayout = true;
            MustRemoveAllViews = true;

            if (!isSingleChannel) {
                if (NVR_CUT_BASE == 6) {  // 6x
                    MultiChannel_Col = portrait_mode ? 2 : 3;
                    MultiChannel_Row = portrait_mode ? 3 : 2;
                }

                setChInfo();
                showMultiChannels();
            }
        }

        // Loading visibility is applied again after the move.
        if (VideoLoadingFlag) {
            showVideoLoading(false);
        } else {
            hideVideoLoading();
        }

        LOG(TypeDefine.LL.V, "getScreenOrientation() StartTime = " + StartTime);
        // The time bar scrolls back to StartTime.
        mCgiBase.setScrollToTime(PelmetraLib.getCalendar(StartTime));
    }

    /**
     * Shows the bar at once. With a delay, earlier hide messages are removed and one hide with obj
     * false is posted. A delay of 0 leaves any hide already queued.
     */
    public void showPan(int showDelay) {
        poHandler.sendEmptyMessage(2);

        Message msg = poHandler.obtainMessage(1);
        if (showDelay != 0) {
            poHandler.removeMessages(1);
            msg.obj = false;
            poHandler.sendMessageDelayed(msg, showDelay);
        }
    }

    /**
     * A delay of 0 ends the temporary icon at once. Otherwise keepPbStatus holds the icon, and the
     * one pending end message is replaced.
     */
    public void checkPlaySpeed(int checkDelay) {
        Message msg = poHandler.obtainMessage(3);
        if (checkDelay == 0) {
            poHandler.sendMessage(msg);
        } else {
            keepPbStatus = true;
            poHandler.removeMessages(3);
            poHandler.sendMessageDelayed(msg, checkDelay);
        }
    }

    /**
     * Fills allChInfo with the cells of the current page, e.g. base 6 with panel 63 gives 12 to
     * 17. Any other panel, including 161, gives 0 up to the base.
     */
    private void setChInfo() {
        allChInfo.clear();
        int max = NVR_CUT_BASE;
        int min = 0;
        if ((NVR_CUT_BASE == 4) && (NVR_CUT_PANEL == 42)) {
            min = 4;
            max = 8;
        } else if ((NVR_CUT_BASE == 4) && (NVR_CUT_PANEL == 43)) {
            min = 8;
            max = 12;
        } else if ((NVR_CUT_BASE == 4) && (NVR_CUT_PANEL == 44)) {
            min = 12;
            max = 16;
        } else if ((NVR_CUT_BASE == 6) && (NVR_CUT_PANEL == 62)) {
            min = 6;
            max = 12;
        } else if ((NVR_CUT_BASE == 6) && (NVR_CUT_PANEL == 63)) {
            min = 12;
            max = 18;
        } else if ((NVR_CUT_BASE == 9) && (NVR_CUT_PANEL == 92)) {
            min = 9;
            max = 18;
        }

        for (int i = min; i < max; i++) {
            chInfo item = new chInfo();
            item.id = i;
            item.xWeight = 1;
            item.yWeight = 1;
            allChInfo.put(i, item);
        }
    }

    /**
     * Two layout listeners keep the sizes current: one for the single picture and one that builds
     * or resizes the grid.
     */
    private void setMultiChListener() {
        ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // The view's size becomes the reference for zoom and swipes, and every layout
                // re-fits the picture.
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();
                checkZoom(false);
            }
        });

        playbackContainerPortrait = (FrameLayout) findViewById(R.id.flPlaybackViewPortrait);
        playbackContainerLandscape = (FrameLayout) findViewById(R.id.flPlaybackViewLandscape);
        playbackContainerSingleChannel = (FrameLayout) findViewById(R.id.flPlaybackViewSingleChContainer);
        playbackContainerMultiChannel = (FrameLayout) findViewById(R.id.flPlaybackViewMultiChContainer);
        flMultiChEmptyContainer = (FrameLayout) findViewById(R.id.flMultiChEmptyContainer);

        playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i("BBB", "xxx playbackContainerMultiChannel.onLayoutChange... ColxRow = " + MultiChannel_Col + "x" + MultiChannel_Row);
                boolean portrait_mode;
                int h = playbackContainerMultiChannel.getHeight();
                int w = playbackContainerMultiChannel.getWidth();
                int padding[] = {
                        playbackContainerMultiChannel.getPaddingLeft(),
                        playbackContainerMultiChannel.getPaddingTop(),
                        playbackContainerMultiChannel.getPaddingRight(),
                        playbackContainerMultiChannel.getPaddingBottom()
                };
                Log.i("BBB", "xxx ForceReLayout = " + ForceReLayout + ", MustRemoveAllViews = " + MustRemoveAllViews);
                // Layouts that leave the size unchanged end here unless a rebuild is forced.
                if (!ForceReLayout &&
                        (h == playbackContainerHeight) &&
                        (w == playbackContainerWidth)) {
                    return;
                }

                playbackContainerHeight = h;
                playbackContainerWidth = w;
                if (ForceReLayout || (playbackMultiChannel == null)) {
                    if (ForceReLayout) {
                        ForceReLayout = false;
                        if (MustRemoveAllViews) {
                            playbackContainerMultiChannel.removeAllViews();
                            MustRemoveAllViews = false;
                        }
                    }
                    // The grid and the placeholder grid use the same geometry, so the placeholders
                    // line up with the tiles they cover during a page slide.
                    playbackMultiChannel = getSplitChannelLayout(R.layout.device_pb_ch_item, w, h, (float) (4.0 / 3.0), padding, MultiChannel_Col, MultiChannel_Row, allChInfo, (h > w));
                    playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    flMultiChEmptyBoxes = getSplitChannelLayout(R.layout.device_pb_ch_item_empty, w, h, (float) (4.0 / 3.0), padding, MultiChannel_Col, MultiChannel_Row, allChInfo, (h > w));
                    flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    setListenOnMultiChannels();
                    showPlaybackByMode();
                } else {
                    // This portrait_mode is local, not the field. It keeps 4:3 cells when the
                    // container is taller than wide or fit is off.
                    portrait_mode = (h > w) || (!LandScaleFitFlag);
                    resetSplitChannelLayout(playbackMultiChannel, w, h, (float) (4.0 / 3.0), padding, MultiChannel_Col, MultiChannel_Row, allChInfo, portrait_mode);
                }
            }
        });
    }






    // 調整播放畫面的尺寸
    private void tunePlaybackViewMargin(){
        // 目前的 View 佔據的空間
        FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) playbackContainerSingleChannel.getLayoutParams();
        // Margins are sc(65) and sc(94) when the list is shown and none when it is hidden. One
        // params object is shared by the three containers.
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ivVideoLoadingAnim.getLayoutParams();


        int top = (mContext.HideFlag)?0:(mContext.sc(65));
        int bottom = (mContext.HideFlag)?0:(mContext.sc(94));
        // 設定頂部和底部的外邊界
        params0.setMargins(0,top, 0, bottom);
        params1.setMargins(0,top, 0, bottom);


        // 把 View 目前的佔據空間更新
        playbackContainerSingleChannel.setLayoutParams(params0);
        playbackContainerMultiChannel.setLayoutParams(params0);
        flMultiChEmptyContainer.setLayoutParams(params0);
        ivVideoLoadingAnim.setLayoutParams(params1);

        // 透明的操控列表
        imgPbControllerSwitch.setVisibility((mContext.HideFlag)?View.VISIBLE:View.GONE);

    }

    // 設定顯示頁面
    private void showPlaybackByMode(){

        // 顯示 NVR 的多路操作按鈕
        if (getSubChannel() == null) {
            // With no sub channel, delete is disabled and delete mode is cleared.
            imgBtnDeleteCH.setAlpha(0.6f);
            imgBtnDeleteCH.setClickable(false);
            isDeleteMode = false;

        }else {
            imgBtnDeleteCH.setAlpha(1f);
            imgBtnDeleteCH.setClickable(true);
        }

        // 頻道的按鈕顯示
        showMultiChButtons();


        // 單路頻道和多路頻道顯示控制
        if (isSingleChannel) {
            showSingleChannel();

            LOG(TypeDefine.LL.V, "showSingleChannel() isSingleChannel = "+isSingleChannel);

        }else {
            showMultiChannels();
            LOG(TypeDefine.LL.V, "showMultiChannels() isSingleChannel = "+isSingleChannel);
        }


        imgBtnDeleteCH.setImageResource((isDeleteMode) ? R.drawable.trashcan_open : R.drawable.trashcan_close);
        ivPBAudioSelector.setImageResource((isSelectAudioMode) ? R.drawable.audio_set_on : R.drawable.audio_set_off);



    }

    // 單路播放畫面的顯示
    private void showSingleChannel(){
        // In single view, add shows when there is no channel and delete mode is off, and delete
        // shows in delete mode when there is a channel. The grid's audio selector is hidden.
        playbackContainerSingleChannel.setVisibility(View.VISIBLE);
        playbackContainerMultiChannel.setVisibility(View.INVISIBLE);
        ivPlaybackView.setVisibility(View.VISIBLE);

        // 單路下的新增鈕
        frSingleChannelAdd.setVisibility(View.INVISIBLE);
        if( !isDeleteMode && VideoChannel<1 ){
            frSingleChannelAdd.setVisibility(View.VISIBLE);
            frSingleChannelAdd.bringToFront();

        }

        // 單路下的刪除按鈕
        frSingleChannelDelete.setVisibility(View.INVISIBLE);
        if(isDeleteMode && VideoChannel>0){
            frSingleChannelDelete.setVisibility(View.VISIBLE);
            frSingleChannelDelete.bringToFront();

        }


        // 顯示頻道名
        if (VideoChannel>0) {
            tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
        }else{

            tvPlaybackCH.setText("");
        }

        // 多路的音效設置鈕要隱藏
        ivPBAudioSelector.setVisibility(View.INVISIBLE);


        // 單路顯示音效的按鈕
        if (isCheckAudioNum && (AudioChannel>o.AudioChNum)){
            // The switch hides when the channel is over o.AudioChNum with the check on; otherwise
            // it appears once audio has been reported.
            ivPBAudioSwitch.setVisibility(View.INVISIBLE);

        }else {

            if (showAudio) {
                ivPBAudioSwitch.setVisibility(View.VISIBLE);
                if (isAudioOn) {
                    ivPBAudioSwitch.setImageResource(R.drawable.audio_on); // 開啟狀態
                } else {
                    ivPBAudioSwitch.setImageResource(R.drawable.audio_off); // 關閉狀態
                }
            }
        }
    }


    // 多路播放畫面的顯示
    private void showMultiChannels(){

        // Shows the grid and refreshes the cells of the current page. Each slot gets its add,
        // delete, name and audio overlays, and filled slots are recorded in allChPlayView.
        playbackContainerMultiChannel.setVisibility(View.VISIBLE);
        playbackContainerSingleChannel.setVisibility(View.INVISIBLE);

        ivPlaybackView.setVisibility(View.INVISIBLE);
        ivPBAudioSwitch.setVisibility(View.INVISIBLE);

        // 有音源的設備才要顯示
        if (showAudio) {
            // 只有多路需要顯示
            ivPBAudioSelector.setVisibility(View.VISIBLE);

            if (isSelectAudioMode) {
                ivPBAudioSelector.setImageResource(R.drawable.audio_set_on);
            } else {
                ivPBAudioSelector.setImageResource(R.drawable.audio_set_off);
            }
        }else{
            ivPBAudioSelector.setVisibility(View.INVISIBLE);
        }


        // 更新個頻道的至容器
        if(playbackMultiChannel!=null) {

            int startIdx, endIdx ;
            startIdx = 0;
            endIdx = NVR_CUT_BASE;


            // Same page ranges as setChInfo, e.g. panel 42 covers cells 4 to 7.
            if(NVR_CUT_BASE==4 && NVR_CUT_PANEL==4*10+2){ // 41 42
                endIdx = 4+4;
                startIdx = 4;
            }else if(NVR_CUT_BASE==4 && NVR_CUT_PANEL==4*10+3){ // 41 43
                endIdx = 4+8;
                startIdx = 4+4;
            }else if(NVR_CUT_BASE==4 && NVR_CUT_PANEL==4*10+4){ // 41 44
                endIdx = 4+12;
                startIdx = 4+8;
            }else if(NVR_CUT_BASE==6 && NVR_CUT_PANEL==6*10+2){ // 61 62
                endIdx = 6+6;
                startIdx = 6;
            }else if(NVR_CUT_BASE==6 && NVR_CUT_PANEL==6*10+3){ // 61 63
                endIdx = 6+12;
                startIdx = 6+6;
            }else if(NVR_CUT_BASE==9 && NVR_CUT_PANEL==9*10+2){ // 91 92
                endIdx = 9+9;
                startIdx = 9;
            }

            // 每個攝影機畫面的更新
            for (int i = startIdx; i < endIdx; i++) {

                View chView = playbackMultiChannel.findViewById(i);
                if (chView != null){

                    ImageView playView = (ImageView) chView.findViewById(R.id.imgChPlayView);
                    Log.i("BBBSSS", "playView ("+i+") >>> playView = "+(playView!=null) );


                    // 大於實體的頻道顯示的都不存在的，那些不存在的就要隱藏起來
                    // 16路以上的攝影機不支援
                    if(i>=Math.min(o.VideoChNum,16)){
                        // 並且把新增的按鈕也要隱藏起來
                        FrameLayout addLayout = (FrameLayout) chView.findViewById(R.id.frAdd);
                        if (addLayout != null) {
                            addLayout.setVisibility(View.GONE);
                        }

                    }else {



                        if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0) {
                            // 紀錄第 i 個通道的資料
                            Log.i("BBBSSS", "allChPlayView.put => "+ PlaybackCgiRecordData.VideoMultiChannels[i]);
                            // The channel number is the key, so frames tagged with a channel reach
                            // this tile.
                            allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[i], playView );
                        }


                        FrameLayout addLayout = (FrameLayout) chView.findViewById(R.id.frAdd);
                        if(addLayout!=null) {
                            addLayout.setVisibility(View.VISIBLE);

                            if (isDeleteMode || isSelectAudioMode) {
                                addLayout.setVisibility(View.GONE);
                            } else {

                                if ((PlaybackCgiRecordData.VideoMultiChannels != null)
                                        && (PlaybackCgiRecordData.VideoMultiChannels.length > i)
                                        && (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)) {
                                    // A filled slot hides the add overlay.
                                    addLayout.setVisibility(View.GONE);
                                }
                            }
                        }



                        FrameLayout deleteLayout = (FrameLayout) chView.findViewById(R.id.frDelete);
                        if(deleteLayout!=null){
                            deleteLayout.setVisibility(View.GONE);
                            // 只有在窗播畫面要出現
                            if(isDeleteMode && (PlaybackCgiRecordData.VideoMultiChannels != null)
                                    && (PlaybackCgiRecordData.VideoMultiChannels.length>i)
                                    && (PlaybackCgiRecordData.VideoMultiChannels[i]>0)) {
                                deleteLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        TextView chnameView = (TextView) chView.findViewById(R.id.tvCH);
                        if(chnameView!=null){
                            chnameView.setVisibility(View.GONE);
                            if((PlaybackCgiRecordData.VideoMultiChannels != null)
                                    && (PlaybackCgiRecordData.VideoMultiChannels.length>i)
                                    && (PlaybackCgiRecordData.VideoMultiChannels[i]>0)) {
                                // The label indexes arrCH by channel - 1.
                                chnameView.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[i] - 1]);
                                chnameView.setVisibility(View.VISIBLE);
                            }
                        }


                        int channelValue = 0;
                        if(PlaybackCgiRecordData.VideoMultiChannels.length>i){
                            channelValue = PlaybackCgiRecordData.VideoMultiChannels[i];
                        }



                        FrameLayout selAudioLayout = (FrameLayout) chView.findViewById(R.id.frAudio);
                        ImageView audioOn = (ImageView) chView.findViewById(R.id.imgAudioOn);

                        if(selAudioLayout!=null) {
                            selAudioLayout.setVisibility(View.GONE);
                            // 選取顯示
                            if (isSelectAudioMode && (PlaybackCgiRecordData.VideoMultiChannels != null)
                                    && (PlaybackCgiRecordData.VideoMultiChannels.length > i)
                                    && (channelValue > 0)) {

                                selAudioLayout.setVisibility(View.VISIBLE);

                                ImageView imgSelAudio = (ImageView) chView.findViewById(R.id.imgSelAudio);


                                // The speaker marks the channel that is both the audio channel and
                                // switched on.
                                if (isAudioOn && channelValue == AudioChannel) {
                                    imgSelAudio.setImageResource(R.drawable.audio_on);
                                } else {
                                    imgSelAudio.setImageResource(R.drawable.audio_off);
                                }
                                // 判斷是否要顯示：只有在有開啟檢查聲音限制，且音源大於硬體支援才要隱藏
                                if (isCheckAudioNum && channelValue > o.AudioChNum) {
                                    imgSelAudio.setVisibility(View.GONE);
                                }
                            }
                        }


                        if(audioOn !=null){
                            audioOn.setVisibility(View.GONE);
                            // 有選取的喇叭圖示
                            if ( !isSelectAudioMode && channelValue > 0) {
                                if (isAudioOn && channelValue == AudioChannel) {
                                    audioOn.setVisibility(View.VISIBLE);
                                }
                            }

                        }


                    }
                }
            }
        }

    }





    // NVR 和硬碟的按鈕顯示控制
    private void showMultiChButtons(){
        // NVR 才要顯示
        if (!o.IsIPCam && o.VideoChNum>=2) {

            // Channel-size buttons show only when o.IsIPCam is false and there are at least 2
            // channels. With RTSP, each size appears once the count exceeds the previous size,
            // e.g. 8 channels show 4, 6 and 9 but not 16.
            if (o.IsSupportRtspPlayback) {
                // 只有頻道數大於一的時候才做顯示
                imgBtn4CH.setVisibility(View.VISIBLE);


                // 有滿4的要加顯示6路
                if (o.VideoChNum > 4) {
                    imgBtn6CH.setVisibility(View.VISIBLE);
                }

                // 有滿6的要加顯示9路
                if (o.VideoChNum > 6) {
                    imgBtn9CH.setVisibility(View.VISIBLE);
                }

                // 有滿9的要加顯示16路
                if (o.VideoChNum > 9) {
                    imgBtn16CH.setVisibility(View.VISIBLE);
                }


            }else {
                // Without RTSP only the 4 button shows, and only in single view.
                imgBtn4CH.setVisibility((isSingleChannel==true)?View.VISIBLE:View.INVISIBLE);
            }
        }else{
            imgBtn4CH.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Returns null for a channel without a tile.
     */
    private ImageView findSubPlayView(int channelId){
        return allChPlayView.get(channelId);
    }




    // 開啟頻道選單
    private void showSubChannelsList(int cnt){
        // Opens the picker with the channels not yet used. A pick is written into slot cnt,
        // becomes the single channel in single view, and triggers a reload. The screen orientation
        // is locked while the picker is open and unlocked on dismiss.
        if (PBLibController==null) return;


        final int finalCnt = cnt;
        ChannelSelectDialog cSelectDialog = new ChannelSelectDialog(mContext, R.style.ChannelSelectDialogAlert,o,getSelectableChannelNums(),getSelectableChannelNames(),false);
        cSelectDialog.setSelectedChannel(PlaybackCgiRecordData.VideoMultiChannels);
        cSelectDialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
            @Override
            public void cbGetChannelSelect(int[] intSelectChannel) {
                if ((intSelectChannel != null) && (intSelectChannel.length>0)) {

                    PlaybackCgiRecordData.VideoMultiChannels[finalCnt] = intSelectChannel[0];


                    if(isSingleChannel) {
                        VideoChannel = intSelectChannel[0];
                    }

                    Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
                    showPlaybackByMode();

                    ReStartLoadData(PlayTime, false);
                }
            }
        });

        cSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 設回原本允許轉向
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });


        int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation(); // 取得螢幕轉向
        // Rotation 0 or 90 keeps the plain orientation. 180 or 270 asks for the reverse one, which
        // needs API level 9.
        if (rotation==Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {// 正常旋轉
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 強制橫屏

            } else {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 強制豎屏

            }
        } else { // 底部與文字相反


            boolean SUPPORT_REVERSE = false;
            if ( Build.VERSION.SDK_INT>8 ) { // API 9 以上才有 SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                SUPPORT_REVERSE = true;
            }

            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mContext.setRequestedOrientation(SUPPORT_REVERSE?ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 強制反向橫屏
            } else {
                mContext.setRequestedOrientation(SUPPORT_REVERSE?ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 強制反向豎屏
            }
        }


        cSelectDialog.show();
    }






    // 新增窗播攝影機
    private void addSubChanel(int id){

        // The picker answers later, so showPlaybackByMode here redraws before any pick is made.
        showSubChannelsList(id);

        Log.d("BBB", "BBB addSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

    }


    // 刪除窗播攝影機
    private void deleteSubChanel(int id){

        // id is a slot index. Its channel is looked up, its audio turned off if playing, its tile
        // cleared and removed from allChPlayView, and the slot set to 0 before reloading.
        int playbackChID = (id<PlaybackCgiRecordData.VideoMultiChannels.length)
                ?PlaybackCgiRecordData.VideoMultiChannels[id]:0;


        if(isAudioOn && (AudioChannel == playbackChID)){
            PB_AudioSwitch();
        }

        ImageView thisSubChPlayView = null;
        // 找到這個第幾個的 playView
        thisSubChPlayView = findSubPlayView(playbackChID);


        // 刪除這一路的攝影機
        if (thisSubChPlayView != null) {
            thisSubChPlayView.setImageBitmap(null);


            // 刪除全局變數裡面的 kay
            allChPlayView.remove(playbackChID);

        }

        // 如果是單路模式把單路模式的那路關掉
        if(isSingleChannel){

            if(ivPlaybackView!=null){
                ivPlaybackView.setImageBitmap(null);
            }

            if(tvPlaybackCH!=null){

                tvPlaybackCH.setText("");
            }
        }


        // 刪除
        PlaybackCgiRecordData.VideoMultiChannels[id] = 0;

        Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();


        ReStartLoadData(PlayTime, false);

    }





    /**
     * Picking the current audio channel toggles its audio; a new channel becomes the audio channel
     * and is switched on. A channel over o.AudioChNum with the check on returns with nothing
     * changed. After a change, selection mode toggles, which ends it when called from the
     * selector.
     */
    private void changeAudioChanel(int id){
        int playbackChID = (id<PlaybackCgiRecordData.VideoMultiChannels.length)
                ?PlaybackCgiRecordData.VideoMultiChannels[id]:0;

        // 檢查音效通道
        if (isCheckAudioNum && playbackChID>o.AudioChNum) {

            return;
        }else {
            if (AudioChannel == playbackChID) {


                PB_AudioSwitch();

            } else {

                AudioChannel = playbackChID;
                isAudioOn = true;

                PB_AudioChannelSelect();


            }
        }

        // 換另一種型態
        isSelectAudioMode = !isSelectAudioMode;
        isDeleteMode = false; // 兩個不可以同時開啟
        Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        // 要開啟橫式的彈出視窗
        if(portrait_mode==false){

            if (isSelectAudioMode) {

                HideLandPan(false);      // 執行動畫 - 隱藏
                // 把控制的鈕 Hide
                rlControllerSwitchContainer.setVisibility(View.GONE);


            } else {

                ShowLandPan(true);       // 執行動畫 - 顯示
                // 把控制的鈕 show
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);

            }

        }


    }



    /**
     * Binds each cell's controls, capturing the cell id so selectChID names the cell before the
     * action runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListenOnMultiChannels(){



        // 每個攝影機畫面的更新
        for (Map.Entry<Integer, chInfo> entry : allChInfo.entrySet()) {

            int id = entry.getValue().id;

            View chView = playbackMultiChannel.findViewById(id);
            if (chView != null){


                // 按下新增按鈕 - 把導覽列隱藏或顯示
                ImageView imgAddBtn = (ImageView) chView.findViewById(R.id.imgAddCh);
                if (imgAddBtn!=null) {
                    imgAddBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectChID = id;
                            addSubChanel(id);
                        }
                    });
                }



                // 透明的容器按下去會來
                FrameLayout frClick =  (FrameLayout) chView.findViewById(R.id.frAdd);
                // With RTSP the touch goes through swipe-or-tap handling. Otherwise every touch
                // event opens the tile while no animation runs.
                frClick.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        selectChID = id;
                        if (o.IsSupportRtspPlayback) {
                            return OnTouchMultiCutView(v,event);
                        }else{
                            if (!StartAnimationFlag) {
                                onClickSingleChPlayView(v);
                            } else {
                                return false;
                            }

                        }
                        return true;
                    }
                });



                // 點擊刪除按鈕
                ImageView imgDeleteBtn = (ImageView) chView.findViewById(R.id.imgDeleteCh);
                imgDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        deleteSubChanel(id);

                    }
                });

                // 透明的容器按下去來也會來刪除
                FrameLayout frDelClick =  (FrameLayout) chView.findViewById(R.id.frDelete);
                 frDelClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        deleteSubChanel(id);

                    }
                });


                // 點擊音效選取按鈕
                ImageView imgSelAudio = (ImageView) chView.findViewById(R.id.imgSelAudio);
                imgSelAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        changeAudioChanel(id);
                    }
                });



                FrameLayout frSelAudio =  (FrameLayout) chView.findViewById(R.id.frAudio);
                frSelAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        changeAudioChanel(id);

                    }
                });


                ImageView  playView = (ImageView) chView.findViewById(R.id.imgChPlayView);
                if (playView != null) {
                    playView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            selectChID = id;

                            if (o.IsSupportRtspPlayback) {
                                return OnTouchMultiCutView(v,event);
                            }else{
                                if (!StartAnimationFlag) {
                                    onClickSingleChPlayView(v);
                                } else {
                                    return false;
                                }

                            }
                            return true;
                        }
                    });
                }






            }
        }




    }





	/**
	 * Finds the channel of the touched tile, moves audio to it, shows its last frame in the single
	 * view and zooms the tile up to the single container. The switch to single view and the reload
	 * run when the zoom starts.
	 */
	public void onClickSingleChPlayView(View v) {
		for (HashMap.Entry<Integer, ImageView> objIV : allChPlayView.entrySet()) {
			int key = objIV.getKey();
			ImageView oldIV = objIV.getValue();

			if (oldIV.equals(v)) {
				VideoChannel = key;
				if (VideoChannel > 0)
					tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
				else
					tvPlaybackCH.setText("");

				AudioChannel = VideoChannel;
				// Audio turns off when it is playing and the new channel is beyond o.AudioChNum
				// with the check on; otherwise the new channel is sent as the audio channel.
				if (isCheckAudioNum && isAudioOn && AudioChannel > o.AudioChNum)
					PB_AudioSwitch();
				else
					PB_AudioChannelSelect();

				try {
					Bitmap bmp = m_bmp = ((BitmapDrawable) oldIV.getDrawable()).getBitmap();
					initImageSize();

					ivPlaybackView.setImageBitmap(bmp);
				} catch (Exception e) {
				}

				View onScreen = (View) oldIV.getParent();
				ZoomInOutAnimation animation = new ZoomInOutAnimation(onScreen, playbackContainerSingleChannel);
				if (m_bmp != null)
					animation.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());
				animation.setDuration(300);
				animation.setCallback(new AnimationCallback() {
					@Override
					public void onAnimationStart(Animation _animation) {
						StartAnimationFlag = true;
						isSingleChannel = true;

						Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
						showPlaybackByMode();
						ReStartLoadData(PlayTime, true);
					}
					@Override
					public void onAnimationEnd(Animation _animation) {
						StartAnimationFlag = false;
						// In landscape, the single container is moved back under its parent after
						// the zoom.
						if (!portrait_mode)
							LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
					}
				});
				animation.animateFromDestination();
				break;
			}
		}
	}

	/**
	 * Resizes an existing grid. The usable size is the layout minus padding, shrunk to cells of
	 * fRatio when isLandscape is set, and each cell is then placed by position. E.g. 1000x600, no
	 * padding, 2x2 and 4:3 give a ratio of 1.333 against 1.667, so the width becomes 800, cells
	 * are 400x300, and position 3 sits at 400, 300.
	 */
	private void resetSplitChannelLayout(View targetView, int iLayoutWidth, int iLayoutHeight, float fRatio, int[] spaceDiff, int hNum, int vNum, HashMap<Integer, chInfo> allChInfo, boolean isLandscape) {
		if (targetView == null)
			return;

		// 取出可使用的寬與高
		int iWidth = iLayoutWidth - spaceDiff[0] - spaceDiff[2];
		int iHeight = iLayoutHeight - spaceDiff[1] - spaceDiff[3];

		// 設定第一格的長寬比例由fRatio決定
		float fPerCh = 1, fShowRatio = fRatio * hNum / (fPerCh * vNum);

		if (iHeight > iWidth) {
			if (isLandscape) {
				// W:H
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		} else {
			if (isLandscape) {
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		}

		FrameLayout.LayoutParams lpFrame = new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER);

		float fRow = iWidth / (float) hNum;
		float fCol = ((float) iHeight) / vNum;

		targetView.setLayoutParams(lpFrame);

		for (HashMap.Entry<Integer, chInfo> oldIV : allChInfo.entrySet()) {
			// Positions past one page wrap, e.g. cell 9 on a 2x2 page lands in column 1, row 0.
			int position = oldIV.getKey(), hPos = position % hNum, vPos = position / hNum % vNum;
			chInfo ch = oldIV.getValue();
			int xWeight = ch.xWeight, yWeight = ch.yWeight, id = ch.id;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (fRow * xWeight), (int) (fCol * yWeight));
			lp.setMargins((int) (fRow * hPos), (int) (fCol * vPos), 0, 0);
			View iv = targetView.findViewById(id);
			if (iv != null)
				iv.setLayoutParams(lp);
		}
	}
	/**
	 * Same geometry as resetSplitChannelLayout, but it builds a new frame and inflates layoutResID
	 * for each cell, with the cell position as view id.
	 */
	private FrameLayout getSplitChannelLayout(int layoutResID, int iLayoutWidth, int iLayoutHeight, float fRatio, int[] spaceDiff, int hNum, int vNum, HashMap<Integer, chInfo> allChInfo, boolean isLandscape) {
		// 取出可使用的寬與高
		int iWidth = iLayoutWidth - spaceDiff[0] - spaceDiff[2];
		int iHeight = iLayoutHeight - spaceDiff[1] - spaceDiff[3];

		// 設定第一格的長寬比例由fRatio決定
		float fPerCh = 1, fShowRatio = fRatio * hNum / (fPerCh * vNum);

		if (iHeight > iWidth) {
			if (isLandscape) {
				// W:H
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		} else {
			if (isLandscape) {
				if (fShowRatio > ((float) iWidth) / iHeight) {
					iHeight = (int) (iWidth / fShowRatio);
				} else {
					iWidth = (int) (iHeight * fShowRatio);
				}
			}
		}

		FrameLayout.LayoutParams lpFrame = new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER);

		float fRow = iWidth / (float) hNum;
		float fCol = ((float) iHeight) / vNum;
		FrameLayout targetView = new FrameLayout(mContext);
		targetView.setLayoutParams(lpFrame);
		targetView.setBackgroundResource(R.drawable.bg_pb_image);

		for (HashMap.Entry<Integer, chInfo> oldIV : allChInfo.entrySet()) {
			int position = oldIV.getKey(), hPos = position % hNum, vPos = position / hNum % vNum;
			chInfo ch = oldIV.getValue();
			int xWeight = ch.xWeight, yWeight = ch.yWeight, id = ch.id;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (fRow * xWeight), (int) (fCol * yWeight));
			lp.setMargins((int) (fRow * hPos), (int) (fCol * vPos), 0, 0);
			View iv = mContext.getLayoutInflater().inflate(layoutResID, null);
			iv.setId(id);
			targetView.addView(iv, lp);
		}
		return targetView;
	}

	/**
	 * In single view, returns the channel as a string, or null for 0, and also sets the label. In
	 * the grid it returns the list from PlaybackCgiRecordData.
	 */
	private String getSubChannel() {
		String SubCh = null;
		if (isSingleChannel) {
			if (VideoChannel > 0) {
				SubCh = "" + VideoChannel;
				tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
			} else
				tvPlaybackCH.setText("");
		} else
			SubCh = PlaybackCgiRecordData.getSubChannel();
		return SubCh;
	}
	/**
	 * Marks loading, increments iKey, and sends the channels and time window. The loading icon
	 * shows only when there is a channel, and in landscape getScreenOrientation runs again to move
	 * views under the right parent.
	 */
	private void setSubChannelToPBLibController(boolean _isCUT) {
		String SubCh = getSubChannel();
		OnLoadingLibFlag = true;
		mContext.PbLibConnecting = true;
		iKey++;
		PBLibController.setVideoSubChannel(PBLibChNum, SubCh, sTime, eTime, _isCUT);
		if (SubCh != null) {
			showVideoLoading(_isCUT);
			if (!portrait_mode) {
				getScreenOrientation();
			}
		}
		else {
			hideVideoLoading();
		}
	}

	/**
	 * A first tap on a grid size opens its first page. Tapping it again with RTSP, in grid view
	 * and with enough channels, moves to the next page, e.g. 10 channels on the 4 grid go 41, 42,
	 * 43, 41. ForceReLayout makes the grid rebuild, and backToMultiChannel runs when the single
	 * view is shown or a rebuild is pending.
	 */
	private void OnClickCutButton(int viewId) {
		switch (viewId) {
		case R.id.imgBtn4CH:
			NVR_CUT_BASE = 4;
			if (MultiChannel_Num != 4) {
				// Leaving the 6 grid also removes the old cells.
				if (MultiChannel_Num == 6)
					MustRemoveAllViews = true;
				NVR_CUT_PANEL = 41;
				MultiChannel_Num = 4;
				MultiChannel_Col = 2;
				MultiChannel_Row = 2;
				ForceReLayout = true;
				setChInfo();
			} else {
				if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 4) {
					if (NVR_CUT_PANEL == 41)
						NVR_CUT_PANEL = 42;
					else if (NVR_CUT_PANEL == 42)
						NVR_CUT_PANEL = (o.VideoChNum > 8) ? 43 : 41;
					else if (NVR_CUT_PANEL == 43)
						NVR_CUT_PANEL = (o.VideoChNum > 12) ? 44 : 41;
					else if (NVR_CUT_PANEL == 44)
						NVR_CUT_PANEL = 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
			}
			break;
		case R.id.imgBtn6CH:
			NVR_CUT_BASE = 6;
			if (MultiChannel_Num != 6) {
				NVR_CUT_PANEL = 61;
				MultiChannel_Num = 6;
				MultiChannel_Col = portrait_mode ? 2 : NVR_CUT_BASE / 2;
				MultiChannel_Row = portrait_mode ? NVR_CUT_BASE / 2 : 2;
				ForceReLayout = true;
				setChInfo();
			} else {
				if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 6) {
					if (NVR_CUT_PANEL == 61)
						NVR_CUT_PANEL = 62;
					else if (NVR_CUT_PANEL == 62)
						NVR_CUT_PANEL = (o.VideoChNum > 12) ? 63 : 61;
					else if (NVR_CUT_PANEL == 63)
						NVR_CUT_PANEL = 61;
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode ? 2 : NVR_CUT_BASE / 2;
					MultiChannel_Row = portrait_mode ? NVR_CUT_BASE / 2 : 2;
					ForceReLayout = true;
					setChInfo();
				}
			}
			break;
		case R.id.imgBtn9CH:
			NVR_CUT_BASE = 9;
			if (MultiChannel_Num != 9) {
				if (MultiChannel_Num == 6)
					MustRemoveAllViews = true;
				NVR_CUT_PANEL = 91;
				MultiChannel_Num = 9;
				MultiChannel_Col = 3;
				MultiChannel_Row = 3;
				ForceReLayout = true;
				setChInfo();
			} else {
				if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 9) {
					if (NVR_CUT_PANEL == 91)
						NVR_CUT_PANEL = 92;
					else
						NVR_CUT_PANEL = 91;
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
					ForceReLayout = true;
					setChInfo();
				}
			}
			break;
		case R.id.imgBtn16CH:
			NVR_CUT_BASE = 16;
			if (MultiChannel_Num != 16) {
				if (MultiChannel_Num == 6)
					MustRemoveAllViews = true;
				NVR_CUT_PANEL = 161;
				MultiChannel_Num = 16;
				MultiChannel_Col = 4;
				MultiChannel_Row = 4;
				ForceReLayout = true;
				setChInfo();
			}
			break;
		}

		Log.e("BBB", "clickPlaybackButton Col x Row = " + MultiChannel_Col + " x " + MultiChannel_Row + ", size=" + allChInfo.size());
		if (ivPlaybackView.isShown() || ForceReLayout) {
			backToMultiChannel();
		}

		if (!portrait_mode) {
			rlControllerSwitchContainer.setVisibility(isDeleteMode || isSelectAudioMode ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Terminates the controller channel, passing Reload, then stops and releases audio and clears
	 * the bitmap. Errors are logged and reported as false.
	 */
	private boolean PBDestroy() {
		try {
			LOG(TypeDefine.LL.V, "PBCgi Destroy....");
			if (PBLibController != null) {
				LOG("go stop()  Channel=" + PBLibChNum);
				PBLibController.setTermination(PBLibChNum, Reload);
			}
			firstDrawFlag = true;
			PlayAudioFlag = false;

			if (mLiveAudio != null) {
				mLiveAudio.release();
				LOG(TypeDefine.LL.V, "mLiveAudio.release();");
			}
			if (isAudioOn) {
				isAudioOn = false;
				ivPBAudioSwitch.setImageResource(R.drawable.header_audio_off);
			}

			AudioByteBuf = null;
			m_bmp = null;
			return true;
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "PBDestroy()", e);
			return false;
		}
	}
	/**
	 * Back first clears delete or audio mode, then goes from single view to the grid when there
	 * are several channels. Returning false lets the caller handle it.
	 */
	public boolean onBackPressed() {
		if (isDeleteMode || isSelectAudioMode) {
			isDeleteMode = false;
			isSelectAudioMode = false;

			Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
			showPlaybackByMode();
			ShowLandPan(true);
			return true;
		} else if (isSingleChannel && o.VideoChNum > 1) {
			backToMultiChannel();
			return true;
		} else
			return false;
	}
	/**
	 * After onPause, loading restarts from PlayTime.
	 */
	public void onResume() {
		LOG(TypeDefine.LL.V, "PBCgi onResume()!!");

		if (Reload) {
			Reload = false;
			ReStartLoadData(PlayTime, false);
		}
		if (mCgiBase != null)
			mCgiBase.onResume();
	}
	/**
	 * Sets Reload so onResume reloads, and stores the selected time in
	 * PlaybackCgiRecordData.CurrentPlayTime.
	 */
	public void onPause() {
		LOG(TypeDefine.LL.V, "PBCgi onPause()!!");
		Reload = true;

		PBDestroy();

		PlaybackCgiRecordData.CurrentPlayTime = mCgiBase.getCurrentSelectTimeInMillis();
	}
	/**
	 * Lookups go through mContext.findRightViewById, so ids resolve in the host's right panel.
	 */
	public View findViewById(int ViewId) {
		return mContext.findRightViewById(ViewId);
	}
	/**
	 * Restores the list if hidden, deletes the download files unless IsNeedSave is set, tears
	 * playback down and nulls mCgiBase, which the record callback checks.
	 */
	public void finish() {
		Log.d(TAG, "finish()!!");
		if (mContext.HideFlag)
			clickListHide();

		if (!IsNeedSave)
			PelmetraLib.DeleteThreeFiles(DownloadFilename);

		PBDestroy();

		mCgiBase = null;
		mContext._RightFinished();
	}

	/**
	 * Fetches the device account over HTTPS with the stored cloud credentials and o.co.uuid. A
	 * reply whose first line is "0" supplies the user name and password; LoginAuth becomes the
	 * Base64 of "user:password" and loading restarts. Any other reply shows a download failure.
	 */
	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uriAPI = "https://" + System.getProperty("payment.cloud.example", "payment.cloud.example") + "/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
				uriAPI += "&password=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password);
				uriAPI += "&UUID=" + o.co.uuid;
				// the password is masked before logging
				LOG(TypeDefine.LL.V, "CloudGetDevAccTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password), "&password=***"));
				return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				// only the status line is logged, the reply carries the device credentials
				LOG(TypeDefine.LL.I, "CloudGetDevAccTask strResult= " + (strResult != null ? strResult.split("\n")[0] : null));
				if (strResult != null && strResult.split("\n")[0].equals("0")) {
					o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
					o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
					o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
					PBLibController.setLiveOO(o);
					setSubChannelToPBLibController(false);
				} else
					showErrToastHandler.sendEmptyMessage(R.string.downFail);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
				showErrToastHandler.sendEmptyMessage(R.string.downFail);
			}
		}
	}

}
