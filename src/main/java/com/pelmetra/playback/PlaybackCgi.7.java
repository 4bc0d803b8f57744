package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine{
	private Bitmap m_bmp;
	private float scale;
	private int playbackContainerWidth;
	private int playbackContainerHeight;
	private DisplayMetrics dm;
	public static int VideoChannel = 0;
	private static boolean LandScaleFitFlag = true;
	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout playbackContainerSingleChannel;
	private FrameLayout flMultiChEmptyContainer;
	private FrameLayout flMultiChEmptyBoxes;
	private ImageView ivPlaybackViewEmpty;
	private LinearLayout llPlaybackCH;
	private RelativeLayout rlPlaybackStatus;
	private RelativeLayout rlPlaybackTimeStatusPortrait;
	private LinearLayout llPlaybackTimeStatusLandscape;
	private RelativeLayout rlControllerSwitchContainer;
	private LinearLayout llPbControllerContainer;
	private RelativeLayout rlPlaybackHeader;
	private FrameLayout playbackContainerLandscape;
	private FrameLayout playbackContainerPortrait;
	private ImageView ivSwitchScale;
	private ImageView ivPlaybackView;
	private ImageView ivPBAudioSelector;
	private ImageView ivVideoLoadingAnim;
	private FrameLayout frSingleChannelDelete;
	private FrameLayout frSingleChannelAdd;
	private ImageButton imgBtnDeleteCH;
	private FrameLayout playbackMultiChannel;
	private PlaybackCgiPBLibController PBLibController;
	private boolean portrait_mode;
	private int NVR_CUT_PANEL = 41;

	/**
	 * Grid size is static, so it carries over to later instances of this screen.
	 */
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	private int NVR_CUT_BASE = 4;
	public static LiveOO o;
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	private boolean keepPbStatus = false;
	private String PlayTime="";
	public static String StartTime;
	private int selectChID;
	private Matrix matrix;
	int screenHeight, screenWidth;
	private boolean firstInitImageSize;
	private boolean OnLoadingLibFlag;
	private boolean VideoLoadingFlag;
	private boolean StartAnimationFlag;
	
	private boolean isDeleteMode;
	private boolean isSelectAudioMode;
	private boolean isSingleChannel;
	private HashMap<Integer, chInfo> allChInfo;

	@SuppressLint("HandlerLeak")
	Handler poHandler;

	@SuppressLint("HandlerLeak")
	Handler reinitImageSizeHandler;
	
	class chInfo{
		int id;
		int xWeight;
		int yWeight;
	}
	
	public static class ViewGroupUtils
	{
		
		public static ViewGroup getParent(View view){
			return (ViewGroup)view.getParent();
		}
		
		
    	public static void removeView(View view){
    		ViewGroup parent = getParent(view);
    		if(parent != null)
    			parent.removeView(view);
    	}
    	
		
    	public static void replaceView(View out, View in){
    		ViewGroup parent = getParent(out);
    		if(parent == null)
    			return;
    		
    		// The index is read before removal so the new view takes the old view's slot. The new
    		// view is detached first because a view that already has a parent cannot be added
    		// again.
    		int index = parent.indexOfChild(out);
    		removeView(out);
    		removeView(in);
    		parent.addView(in, index);
    	}
	}

	public void minZoom() {
		if(m_bmp == null)
			return;
		
		float minScaleR = Math.min(
				(float) screenWidth / (float) m_bmp.getWidth(),
				(float) screenHeight / (float) m_bmp.getHeight());
		
		// postScale multiplies the existing matrix, so this fits the bitmap only when the matrix
		// starts as identity; initImageSize() calls it only on the first pass.
		matrix.postScale(minScaleR, minScaleR);
	}

	private void reinitImageSize(){
		reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
	}

	private void backToMultiChannel(){

		if(isEditVideo)
			SetEditVideoEn(true);
		// The old value is kept because showPlaybackByMode() must already see the flag cleared to
		// lay out the grid, while the frame copy and zoom-back animation below should run only
		// when leaving single-channel view.
		boolean isSingleChannel = this.isSingleChannel;
		this.isSingleChannel = false;

		Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime, true);
		if(!isSingleChannel)
			return;

		Log.d("BBB", "JJJ VideoChannel = "+VideoChannel);
		ImageView ivSubChannelView;
		if(VideoChannel > 0){
			ivSubChannelView = findSubPlayView(VideoChannel);
		}else
			ivSubChannelView = (ImageView) playbackMultiChannel.findViewById(selectChID).findViewById(R.id.imgChPlayView);
		
		// The single view's drawable may be missing or not a BitmapDrawable; any failure here just
		// skips copying the last frame into the grid cell.
		try{
			ivSubChannelView.setImageBitmap(((BitmapDrawable)ivPlaybackView.getDrawable()).getBitmap());
		}catch(Exception e){
		}
		
		try{
			View subChannelView = (View) ivSubChannelView.getParent();
			subChannelView.bringToFront();
			ZoomInOutAnimation animation = new ZoomInOutAnimation(playbackContainerSingleChannel, subChannelView);
			animation.setDuration(300);
			animation.setCallback(new AnimationCallback(){

				@Override
				public void onAnimationStart(Animation animation) {
					StartAnimationFlag = true;
				}
					 
			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	
					// The single view is cleared only after the animation, so the frame stays
					// visible while it shrinks back into the cell.
					StartAnimationFlag = false;
			    	ivPlaybackView.setImageBitmap(null);
			    	
			    }
			});
			animation.animateFromDestination();
		}catch(Exception e){}

	
		
	}

	private void initImageSize(){

		if(m_bmp == null)
			return;

		// The first image gets a fit and centre; later calls refit through checkZoom().
		if(firstInitImageSize){
			minZoom();
			center();
			ivPlaybackView.setImageMatrix(matrix);
			firstInitImageSize = false;
		}else{
			checkZoom(false);
		}


	}

	public boolean CanDragImage() {
		if(m_bmp == null)
			return false;
		
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		// Dragging is allowed only once the mapped width is more than 1.1 times the view width.
		if (rect.width() > screenWidth * 1.1f)
			return true;
		else
			return false;
	}
	
	public boolean IsZoomInMax() {
		if(m_bmp == null)
			return false;
		
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		// Zoom-in counts as at its limit once the mapped width exceeds four view widths.
		if (rect.width() > screenWidth * 4.0f)
			return true;
		else
			return false;
	}
	

	public void checkZoom(boolean mustZoom) {
		if(m_bmp == null)
			return;

		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);
		int height = Math.round(rect.height());
		int width = Math.round(rect.width());

		// When asked to keep the zoom, a mapped width between one and five screen widths stays as
		// the user left it; only sizes outside that range are refitted.
		if (mustZoom && (width >= screenWidth &&  width <= screenWidth * 5.0f))
			return;

		float resizeScale = 0;
		if(portrait_mode || !LandScaleFitFlag) {
			// portrait mode / do not full screen
			matrix = new Matrix();
			resizeScale = Math.min(
					(float) screenWidth / (float) m_bmp.getWidth(),
					(float) screenHeight / (float) m_bmp.getHeight());

			matrix.postScale(resizeScale, resizeScale);
			
		} else {// landscape mode
			// Landscape fill keeps the current matrix and scales each axis by screen size over the
			// currently mapped size, so the image ends exactly screen-sized and may stretch.
			// Example: 640x480 mapped on a 1920x1080 screen scales by 3.0 and 2.25.
			resizeScale = (float) screenWidth / (float) width;
			float heightScale = (float) screenHeight / (float) height;
			matrix.postScale(resizeScale, heightScale);

		}
		center();
		ivPlaybackView.setImageMatrix(matrix);

	}

	public void center() {

		if(m_bmp == null)
			return;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		// Each axis is centred when the image is smaller than the screen; otherwise the edge that
		// has left the screen is pulled back so no gap shows.
		if (height < screenHeight)
			deltaY = (screenHeight - height) / 2 - rect.top;
		else if (rect.top > 0)
			deltaY = -rect.top;
		else if (rect.bottom < screenHeight)
			deltaY = ivPlaybackView.getHeight() - rect.bottom;

		if (width < screenWidth)
			deltaX = (screenWidth - width) / 2 - rect.left;
		else if (rect.left > 0)
			deltaX = -rect.left;
		else if (rect.right < screenWidth)
			deltaX = screenWidth - rect.right;
		matrix.postTranslate(deltaX, deltaY);
	}

	public float spacing(MotionEvent event) {
		// Needs at least two pointers in the event; pointer index 1 must exist.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	public void SetPassAll(boolean IsOn){
		
		if(PBLibController != null)
			PBLibController.SetPassAll(IsOn);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
 
		super.onConfigurationChanged(newConfig);
		getScreenOrientation();
	}

	private void getScreenOrientation() {
		
		int orientation = getResources().getConfiguration().orientation;
		if(isEditVideo)
			SetEditVideoEn(true);
		
		portrait_mode = (orientation == Configuration.ORIENTATION_PORTRAIT) ? true : false;
		if( portrait_mode ) {
			LOG(TypeDefine.LL.V, "Changed to PORTRAIT");

			ivPlaybackViewEmpty.getLayoutParams().height = (int)(280 * scale);
			rlPlaybackHeader.setVisibility(View.VISIBLE);
			playbackContainerLandscape.setVisibility(View.GONE);
			playbackContainerPortrait.setVisibility(View.VISIBLE);
			
			// Shared containers move between the portrait and landscape parents; each is detached
			// first since a view can have only one parent.
			if(playbackContainerSingleChannel != null){
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
		    	playbackContainerPortrait.addView(playbackContainerSingleChannel);
			}

			if(playbackContainerMultiChannel != null){
				ViewGroupUtils.removeView(playbackContainerMultiChannel);
		    	playbackContainerPortrait.addView(playbackContainerMultiChannel);
			}

			if(flMultiChEmptyContainer != null){
				ViewGroupUtils.removeView(flMultiChEmptyContainer);
		    	playbackContainerPortrait.addView(flMultiChEmptyContainer);
			}

	    	// The containers re-added above would cover the add, delete and channel bars, so those
	    	// are raised again in single-channel mode.
	    	if (isSingleChannel) {
	    		frSingleChannelAdd.bringToFront();
	    		frSingleChannelDelete.bringToFront();
	    		llPlaybackCH.bringToFront();
	    	}
			rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
			llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
			ivSwitchScale.setVisibility(View.GONE);
		
			
			// The loading animation is added last and raised so it draws above the moved video
			// containers.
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
			
			if(playbackContainerSingleChannel != null){
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
		    	playbackContainerLandscape.addView(playbackContainerSingleChannel);
			}

			if(playbackContainerMultiChannel != null){
				ViewGroupUtils.removeView(playbackContainerMultiChannel);
		    	playbackContainerLandscape.addView(playbackContainerMultiChannel);
			}

			if(flMultiChEmptyContainer != null){
				ViewGroupUtils.removeView(flMultiChEmptyContainer);
		    	playbackContainerLandscape.addView(flMultiChEmptyContainer);
			}
			
	    	if (isSingleChannel) {
	    		frSingleChannelAdd.bringToFront();
	    		frSingleChannelDelete.bringToFront();
	    		llPlaybackCH.bringToFront();
	    	}
			rlPlaybackTimeStatusPortrait.setVisibility(View.GONE);
			llPlaybackTimeStatusLandscape.setVisibility(View.VISIBLE);
			ivSwitchScale.setVisibility(View.VISIBLE);
		
			
			ViewGroupUtils.removeView(ivVideoLoadingAnim);
			playbackContainerLandscape.addView(ivVideoLoadingAnim);
			ivVideoLoadingAnim.bringToFront();
			
			// In delete or audio-select mode the landscape panel and controller switch stay
			// hidden; while loading, the panel is shown at 0.85 alpha instead of hidden.
			if( isDeleteMode || isSelectAudioMode){
				HideLandPan(false);
				rlControllerSwitchContainer.setVisibility(View.GONE);
			}else{

				if(OnLoadingLibFlag){
					llPbControllerContainer.setAlpha(0.85f);
					rlPlaybackStatus.setAlpha(0.85f);
				}else
					HideLandPan(true);

				rlControllerSwitchContainer.setVisibility(View.VISIBLE);
			}
		}

		if(o.IsSupportRtspPlayback){
			// These flags make the multi-channel layout listener discard the old grid and build a
			// new one for the new orientation.
			ForceReLayout = true;
			MustRemoveAllViews = true;
			if(!isSingleChannel){
				if(NVR_CUT_BASE == 6){
					// A 6-way split is 2 columns by 3 rows in portrait and 3 by 2 in landscape; a
					// 2-way split is 1 by 2 in portrait and 2 by 1 in landscape.
					MultiChannel_Col = portrait_mode ? 2:3;
					MultiChannel_Row = !portrait_mode ? 2:3;
				}

				if(NVR_CUT_BASE == 2){
					
					MultiChannel_Col = portrait_mode ? 1:2;
					MultiChannel_Row = portrait_mode ? 2:1;
					
				}
				setChInfo();
				showMultiChannels();
			}
		}
		
		if(VideoLoadingFlag)
			showVideoLoading(false);
		else
			hideVideoLoading();
		


		LOG(TypeDefine.LL.V, "getScreenOrientation() StartTime = "+StartTime);
		setScrollToTime(PelmetraLib.getCalendar(StartTime));

	}
	
	public void showPan(int timeout){
		poHandler.sendEmptyMessage(2);
		Message msg = poHandler.obtainMessage(1);
		// A nonzero timeout replaces any pending message 1 with a new delayed one; a zero timeout
		// sends only message 2.
		if(timeout != 0){
			poHandler. removeMessages(1);
			msg.obj = false;
			poHandler.sendMessageDelayed(msg, timeout);
			
		}
	}
	
	public void checkPlaySpeed(int timeout){
		Message msg = poHandler.obtainMessage(3); 
		// A nonzero timeout debounces message 3, dropping any pending one; a zero timeout sends at
		// once without removing earlier ones.
		if( timeout != 0 ){
			keepPbStatus = true;
			poHandler. removeMessages(3);
			poHandler.sendMessageDelayed(msg, timeout);
		}else
			poHandler.sendMessage(msg);
	}
	
	private void setChInfo(){
		// The map is cleared first so ids from an earlier panel never stay in the grid.
		allChInfo.clear();
		int i=0;
		int loop=NVR_CUT_BASE;
		
		// The panel picks which block of channel ids fills the grid. Example: base 4 with panel 43
		// gives ids 8 to 11. Unknown panels fall back to ids 0 up to NVR_CUT_BASE.
		if(NVR_CUT_BASE == 4)
		{
			if(NVR_CUT_PANEL == 42)
			{	i=4;loop=8; 
			}
			else if(NVR_CUT_PANEL == 43)
			{	i=8;loop=12;
			}
			else if(NVR_CUT_PANEL == 44)
			{	i=12;loop=16;
			}
		}			
		else if(NVR_CUT_BASE == 6)
		{
			if(NVR_CUT_PANEL == 62)
			{	i=6;loop=12;
			}
			else if(NVR_CUT_PANEL == 63)
			{	i=12;loop=18;
			}
		}
		else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92)
		{
			i=9;loop=18;
		}
			
		
		for(; i < loop; i++){
			chInfo info = new chInfo();
			info.id = i;
			info.xWeight = 1;
			info.yWeight = 1;
			
			allChInfo.put(i, info);
		}

	}
	
	private void setMultiChListener(){
		ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zoom limits and centring use the view's own size, so each layout change refits
                // the image.
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();
                checkZoom(false);
            }
        });

		llPlaybackCH = (LinearLayout) findViewById(R.id.llPlaybackCH);
		playbackContainerPortrait = (FrameLayout) findViewById(R.id.flPlaybackViewPortrait);
		playbackContainerLandscape = (FrameLayout) findViewById(R.id.flPlaybackViewLandscape);
		playbackContainerSingleChannel= (FrameLayout) findViewById(R.id.flPlaybackViewSingleChContainer);
		playbackContainerMultiChannel= (FrameLayout) findViewById(R.id.flPlaybackViewMultiChContainer);
		flMultiChEmptyContainer= (FrameLayout) findViewById(R.id.flMultiChEmptyContainer);

		playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
            	
            	
            	int height = playbackContainerMultiChannel.getHeight();
            	int width = playbackContainerMultiChannel.getWidth();

            	int[] padding = new int[]{
            			playbackContainerMultiChannel.getPaddingLeft(),
            			playbackContainerMultiChannel.getPaddingTop(),
            			playbackContainerMultiChannel.getPaddingRight(),
            			playbackContainerMultiChannel.getPaddingBottom()
            	};

            	// Layout runs often; the grid is rebuilt or resized only when the container size
            	// changes or a relayout is forced.
            	if( !ForceReLayout && height == playbackContainerHeight && width == playbackContainerWidth )
            		return;

            	playbackContainerHeight = height;
            	playbackContainerWidth = width;
            	
            	if( !ForceReLayout && playbackMultiChannel != null ) {
            		
            		// An existing grid is only resized; a forced relayout or first layout builds
            		// both the grid and the empty-box overlay from the same sizes so their cells
            		// line up.
            		resetSplitChannelLayout(playbackMultiChannel, width, height, (float)640/(float)480, padding, MultiChannel_Col, MultiChannel_Row, allChInfo, (height>width)|| !LandScaleFitFlag);
            	}
            	else {

            		if( ForceReLayout ) {
            			ForceReLayout = false;
            			if(MustRemoveAllViews) {
            				playbackContainerMultiChannel.removeAllViews();
            				flMultiChEmptyContainer.removeAllViews();
                			MustRemoveAllViews = false;
            			}
            		}

            		// 640/480 is the 4:3 cell aspect ratio used for every split layout.
            		playbackMultiChannel = getSplitChannelLayout(R.layout.device_pb_ch_item, width, height, (float)640/(float)480, padding, MultiChannel_Col, MultiChannel_Row, allChInfo, height>width);
            		playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            		
            		flMultiChEmptyBoxes = getSplitChannelLayout(R.layout.device_pb_ch_item_empty, width, height, (float)640/(float)480, padding, MultiChannel_Col, MultiChannel_Row, allChInfo, height>width);
            		flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                  
            		
            		setListenOnMultiChannels();
            		
            		showPlaybackByMode();
            	}
            }
        });
    }
    private void showPlaybackByMode(){
		// With no sub-channel the delete button is dimmed, made unclickable and delete mode is
		// left, before the icon below is chosen from isDeleteMode.
		if(getSubChannel() == null){
        	imgBtnDeleteCH.setAlpha((float)0.6);
        	imgBtnDeleteCH.setClickable(false);
        	isDeleteMode = false;
		}else{
        	imgBtnDeleteCH.setAlpha((float)1);
        	imgBtnDeleteCH.setClickable(true);
		}
		showMultiChButtons();
		
		if(isSingleChannel) { 
			showSingleChannel();
			LOG(TypeDefine.LL.V, "showSingleChannel() isSingleChannel = "+isSingleChannel);
		} else{ 
			showMultiChannels();
			LOG(TypeDefine.LL.V, "showMultiChannels() isSingleChannel = "+isSingleChannel);
		}

		
		
		imgBtnDeleteCH.setImageResource(isDeleteMode ? R.drawable.trashcan_open : R.drawable.trashcan_close);
		updateAudioSelectIcon();

    }

    private void updateAudioSelectIcon(){
		ivPBAudioSelector.setImageResource(isSelectAudioMode ? R.drawable.audio_set_on : R.drawable.audio_set_off);
    }
	
}
