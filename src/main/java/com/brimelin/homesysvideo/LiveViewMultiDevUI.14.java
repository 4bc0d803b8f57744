package com.brimelin.homesysvideo;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	public Callback cb;

	public int ChildNo = 1;
	public int M_SINGLE_CH = 0;// 外部控制; 0:非指定頻道
	public int M_CUT_BASE = 6;// 外部控制
	public int deviceId;
	public boolean bSingleChProgress;
	public TextView tvTitleBar;
	public LiveOO o;
	public WebView mWebView;
	private TableLayout tlStreamingInfo;
	
	//for LiveSurfaceView
	public boolean HW_DECODE;//camera live 是否硬解碼
	public int[] HwDecodeSlotEn;// 硬解畫面是否準備好(Progress Done)
	public boolean HW_DECODE_ANIM;//camera live 顯示 Animation 是否硬解碼
	public Bitmap[] bmpHwDecodeSlotTmp;
	//control object
	private ImageView ivMyLiveView,
		ivMyLiveViewEmpty,
		ivMyLiveViewAnim,
		ivLeftBarExpand,
		ivBBarCmdAnimation,
		ivGestureView,
		ivGestureZoom;
	// Global
	private int ScreenWidth, ScreenHeight;// Real
	public Bitmap m_bmp;//gesture shrink & expand use 
	//Base
	public boolean bPortrait;//*
	private boolean LeftBarShowFlag;
	private boolean firstInitImageSize;
	public boolean DevInfoFlag;
	private DisplayMetrics dm;// 定義DisplayMetrics 對象
	public boolean CareLiveRecord;
	private boolean bNvrCutProgress[];
	private int firstRotate;
	// build
	public boolean LandScaleFitFlag;//影像陣面 Land display Scale Mode; true:填滿螢幕

	//CUT Mode
	private RelativeLayout rlPtzSetupBar;
	private LinearLayout llDepDvr4Cut, llDepDvr9Cut, llDepDvr16Cut;
	private LinearLayout llSurfaceViewCh1;
	private LinearLayout llVVHeader;
	private LinearLayout llVVBbar;
	private LinearLayout llLeftBar; 
	private LinearLayout llLiveNvr4Cut, llLiveNvr4CutEmpty;
	private LinearLayout llLiveNvr9Cut, llLiveNvr9CutEmpty;
	private LinearLayout llLiveNvr16Cut;
	private LinearLayout llLiveNvr6CutPort, llLiveNvr6CutPortEmpty;
	private LinearLayout llLiveNvr6CutLand, llLiveNvr6CutLandEmpty;
	private ImageView ivNvr6CutLandCh1,ivNvr6CutLandCh2,ivNvr6CutLandCh3,ivNvr6CutLandCh4,ivNvr6CutLandCh5,ivNvr6CutLandCh6;//MyLiveNvr6CutLand ivSrcVideoCh1~6
	private ImageView ivNvr6CutPortCh1,ivNvr6CutPortCh2,ivNvr6CutPortCh3,ivNvr6CutPortCh4,ivNvr6CutPortCh5,ivNvr6CutPortCh6;//MyLiveNvr6CutPort ivVideoCh1~6

	//bVCoverNVR
	public boolean[] bVCoverNVR;
	public boolean[] bVLossNVR;

	// live record
	public boolean LIVE_RECORD_SUPPORT;
	public boolean LiveRecEdit;

	public int PanelWidth;// liveview panel
	public int PanelHeight;// liveview panel
	private int Cut6PanelWidth;//MyLiveNvr6CutLand panel
	private int Cut6PanelHeight;//MyLiveNvr6CutLand
	private int NvrSingleChPanelWidth;// 用在非DVR CUT模式中
	private int NvrSingleChPanelHeight;// 用在非DVR CUT模式中

	// For GestureZoom
	public boolean IsGestureZoomFlag;// 是否正在手勢放大中
	private boolean IsSetGestureZoomBitmapFlag;
	private Matrix matrix;// Expand-Shrink Set
	
	private void checkInitImageSize() {		
		if (IsSetGestureZoomBitmapFlag) {
			IsSetGestureZoomBitmapFlag = false;
			initImageSize();
		}
	}	

	//Zoom Expand&Shrink 
	public void minZoom() {
		if(m_bmp == null){
			return;
		}
		
		// Scale factor that fits the whole bitmap on the display. For example, a 640x480 bitmap on
		// a 1080x1920 display gives min(1.6875, 4.0) = 1.6875. It uses dm, so screenOrientation()
		// must have run first. postScale multiplies onto the current matrix rather than replacing
		// it.
		float minScaleR = Math.min((float) dm.widthPixels/ m_bmp.getWidth(), (float) dm.heightPixels/ m_bmp.getHeight());// 缩放比率
		matrix.postScale(minScaleR, minScaleR);
	}

	private void initImageSize() {		
		if (m_bmp == null) {
			// No bitmap yet, so the flag is set and checkInitImageSize() repeats this setup once a
			// bitmap is available.
			IsSetGestureZoomBitmapFlag = true;
			return;
		}

		// Only the first setup does fit, center and apply. Later calls go through
		// checkZoom(false), which always refits.
		if (firstInitImageSize) {
			minZoom();
			center();
			ivGestureView.setImageMatrix(matrix);
			firstInitImageSize = false;
		} else checkZoom(false);
	}

	public boolean CanDragImage() {
		if (m_bmp == null) return false; // can drag rule
		if (!IsGestureZoomFlag) return false; // 是否正在手勢放大中

		Matrix m = new Matrix();
		m.set(matrix);
		// 将图像大小显示区域，放置在matrix中定义好的位置
		RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());// 图像显示的大小
		m.mapRect(rectf);
		// Dragging is allowed only once the zoomed image is more than 10% wider than the screen.
		// For example, on a 1080 px wide screen that means wider than 1188 px.
		if ( rectf.width() > ScreenWidth * 1.1F) {	
		return true;
		} else
		return false;
	}
	
	public boolean CanZoomImage() {
		if (m_bmp == null) return false; // can zoom rule
		// Zooming is refused while the single-channel view is still loading.
		if (bSingleChProgress) return false;
		// For a dependent DVR showing one channel, zooming needs OSD or a channel that is neither
		// lost nor covered. bVLossNVR and bVCoverNVR must hold an entry at deviceId.
		if (o.IsDVR && !o.IsIndep && 
			M_SINGLE_CH > 0) {
			if (o.IsDVR_OSD || 
				(!bVLossNVR[deviceId] &&
				!bVCoverNVR[deviceId])) {
					return true;
			} else return false;
		} else return true;
	}

	public boolean IsZoomInMax() {
		if (m_bmp == null)  return false; // ImageSize check

		Matrix m = new Matrix();
		m.set(matrix);
		// 将图像大小显示区域，放置在matrix中定义好的位置
		RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());// 图像显示的大小
		m.mapRect(rectf);

		// The zoom-in limit is 4x the screen width, for example 4320 px on a 1080 px screen.
		// checkZoom refits a new bitmap only beyond 5x.
		if (rectf.width() > ScreenWidth * 4.0F)
			return true;
		return false;
	}

	public void checkZoom(boolean IsNewBitmapFlag) {
		if (m_bmp == null) return;

		Matrix m = new Matrix();
		m.set(matrix);
		// 将图像大小显示区域，放置在matrix中定义好的位置
		RectF rectf = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());// 图像显示的大小
		m.mapRect(rectf);

		float height = rectf.height();// 图像高度
		float width = rectf.width();// 图像宽度
		// a new bitmap within the allowed width range keeps its current zoom
		if (  !IsNewBitmapFlag ||
			 (width < ScreenWidth || width > ScreenWidth * 5 )) {
			// In landscape fill mode, X and Y are scaled separately, so the image is stretched to
			// cover the whole screen. A new bitmap always keeps its aspect ratio.
			if (!IsNewBitmapFlag && !bPortrait && LandScaleFitFlag) {
				float minScaleW = (float) ScreenWidth/ width;// 缩放比率X
				float minScaleH = (float) ScreenHeight/height;// 缩放比率Y
				matrix.postScale(minScaleW, minScaleH);
			} else {
				float minScaleRate = Math.min((float) ScreenWidth/ width, (float) ScreenHeight/ height);// 缩放比率
				matrix.postScale(minScaleRate, minScaleRate);
			}

			center();
			ivGestureView.setImageMatrix(matrix);
			// A refit always ends the gesture zoom.
			if (IsGestureZoomFlag) showGestureZoomView(false);
		}
	}
	
	public void showGestureZoomView(boolean flag) {
		// Without a callback nothing changes, including IsGestureZoomFlag.
		if(cb == null){
			return;
		}
		cb.WaitForIFrame();
		if (flag) {		 //show	
			if (HW_DECODE) HideAllSurfaceView();
			// M_SINGLE_CH counts from 1, and 0 means no single channel. The check below keeps Ch
			// within HwDecodeSlotEn.
			int Ch = getDevId(M_SINGLE_CH-1);			
			if (HW_DECODE && HW_DECODE_ANIM && (Ch+1)<=HwDecodeSlotEn.length) {
				// The saved hardware-decoded frame is used only when its slot is ready. Otherwise
				// the software bitmap m_bmp is shown.
				if (HwDecodeSlotEn[Ch] == 1 && bmpHwDecodeSlotTmp[Ch] != null) {
					ivGestureView.setImageBitmap(bmpHwDecodeSlotTmp[Ch]);
				} else 	ivGestureView.setImageBitmap(m_bmp);
			} else ivGestureView.setImageBitmap(m_bmp);
		} else {                         //hide
			if (HW_DECODE && cb != null) {
				cb.GestureZoomViewHiden();
				PutSurfaceView(false);
			}
		}
		IsGestureZoomFlag = flag;		
		ivGestureView.setVisibility(flag ? View.VISIBLE : View.GONE);		
		ivMyLiveView.setVisibility(flag ? View.GONE : View.VISIBLE);

		return;
	}

	public void setGesturePanel(boolean flag) {
		try {
			if (flag) {
				initImageSize();
			} else {
				if (IsGestureZoomFlag) showGestureZoomView(false);
			}			
			ivGestureZoom.setVisibility(flag ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			// Errors while toggling the gesture panel are only logged, so the panel may be left in
			// its previous state.
			LOG(TypeDefine.LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
	}

	// 縮放后的工具方法
	public void center() {
		if(m_bmp == null ){
			return;
		}
		float deltaX = 0, deltaY = 0;

		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		// An image smaller than the screen is centered. A larger one is shifted only enough to
		// close a gap at an edge.
		if (height < ScreenHeight) {
			deltaY = (ScreenHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < ScreenHeight) {
			deltaY = ivGestureView.getHeight() - rect.bottom;
		}

		if (width < ScreenWidth) {
			deltaX = (ScreenWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < ScreenWidth) {
			deltaX = ScreenWidth - rect.right;
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	// 2点的距离
	public float spacing(MotionEvent event) {
		// Needs at least two pointers, because index 1 must exist.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 2点的中点
	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// -1 marks that no rotation has happened yet. 1 makes screenOrientation() reset the 6-cut
		// progress flags once and then set it to 2.
		if (firstRotate == -1) {
			firstRotate = 1;
		}
		if (LIVE_RECORD_SUPPORT == true && CareLiveRecord == true && LiveRecEdit) {
			LiveRecordBtnShow(false);
		}
		screenOrientation();
	}

	public void screenOrientation() {
		bPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		dm = getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		PanelWidth = ScreenWidth;
		float xyScreenSclale = (float) ScreenWidth/ (float) ScreenHeight;// NVR自切模式使用, 存活监视背景大小
		LOG(TypeDefine.LL.D, "screenOrientation() -> " + ScreenWidth + "," + ScreenHeight + "  scale=" + xyScreenSclale);

		if (bPortrait) {
			// Portrait panel is 4:3. For example, a width of 1080 gives a height of 810.
			PanelHeight = (int) (PanelWidth * 0.75); //4:3
		} else {
			if (LandScaleFitFlag) {
				PanelHeight = ScreenHeight;
			} else {
				// A screen wider than 4:3 gets a 4:3 panel fitted to its height. For example,
				// 1920x1080 (ratio 1.78) gives a 1440x1080 panel.
				if (xyScreenSclale > 1.33) PanelWidth = (int) (ScreenHeight / 0.75); // 16:9 or 16:10
				PanelHeight = (int) (PanelWidth * 0.75); // 4:3
			}
		}
		LOG(TypeDefine.LL.D, "[" + LandScaleFitFlag + "] PanelSize -> " + PanelWidth + "," + PanelHeight);

		//screen SIZE CHG ReSize
		LOG(TypeDefine.LL.D, "M_CUT_BASE = " + M_CUT_BASE);
		NvrSingleChPanelWidth = PanelWidth;
		NvrSingleChPanelHeight = PanelHeight;
		setViewPanel(ivMyLiveView);
		// The multi-cut panels are sized only when there is more than one child.
		if (ChildNo > 1) {
			setViewPanel(ivMyLiveViewEmpty);
			setViewPanel(ivMyLiveViewAnim);
			setViewPanel(llLiveNvr4CutEmpty);
			setViewPanel(llLiveNvr4Cut);			
			setViewPanel(llLiveNvr9Cut);
			setViewPanel(llLiveNvr9CutEmpty);			
			setViewPanel(llLiveNvr16Cut);			
		}

		Cut6PanelWidth = ScreenWidth;
		Cut6PanelHeight = ScreenHeight;
		// The portrait 6-cut panel is resized only until the first rotation has finished. Its
		// height is 1.5x the panel height, for example 810 gives 1215.
		if (bPortrait && firstRotate < 2) {
			Cut6PanelHeight = (int) (PanelHeight * 1.5);
			setViewPanel(llLiveNvr6CutPort, ScreenWidth, Cut6PanelHeight);
			setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
		}
		if (!bPortrait) {
			if (!LandScaleFitFlag) {
				// The landscape 6-cut panel is 2:1. At 2400x1080 (ratio 2.22) it becomes
				// 2160x1080, and at 1920x1080 it becomes 1920x960.
				if (xyScreenSclale > 2.0F) Cut6PanelWidth = (int) (ScreenHeight / 0.5);
				Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
			}	
			setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
			setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
		}

		// Without a callback, the 6-cut layout is chosen by child count. With one, it needs
		// M_CUT_BASE == 6 and no single channel selected.
		if (cb == null) {
			llLiveNvr6CutPort.setVisibility((ChildNo > 4) && bPortrait ? View.VISIBLE : View.GONE);//ONLY 6Cut Support
			llLiveNvr6CutLand.setVisibility((ChildNo > 4) && !bPortrait ? View.VISIBLE : View.GONE);//ONLY 6Cut Support		
		} else {
			boolean flag6cut = M_CUT_BASE == 6;
			llLiveNvr6CutPort.setVisibility(flag6cut && bPortrait && M_SINGLE_CH==0 ? View.VISIBLE : View.GONE);//ONLY 6Cut Support
			llLiveNvr6CutLand.setVisibility(flag6cut && !bPortrait && M_SINGLE_CH==0 ? View.VISIBLE : View.GONE);//ONLY 6Cut Support
			// The last frames are copied into the layout now shown, so the 6-cut view is not blank
			// right after rotating.
			if (flag6cut) {
				Bitmap b;
				if (bPortrait) {
					b = getIVBitmap(ivNvr6CutLandCh1);
					if (b != null) ivNvr6CutPortCh1.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh2);
					if (b != null) ivNvr6CutPortCh2.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh3);
					if (b != null) ivNvr6CutPortCh3.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh4);
					if (b != null) ivNvr6CutPortCh4.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh5);
					if (b != null) ivNvr6CutPortCh5.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutLandCh6);
					if (b != null) ivNvr6CutPortCh6.setImageBitmap(b);
				} else {
					b = getIVBitmap(ivNvr6CutPortCh1);
					if (b != null) ivNvr6CutLandCh1.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh2);
					if (b != null) ivNvr6CutLandCh2.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh3);
					if (b != null) ivNvr6CutLandCh3.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh4);
					if (b != null) ivNvr6CutLandCh4.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh5);
					if (b != null) ivNvr6CutLandCh5.setImageBitmap(b);
					b = getIVBitmap(ivNvr6CutPortCh6);
					if (b != null) ivNvr6CutLandCh6.setImageBitmap(b);
				}
			}
			//First rotate go back Progress
			if (firstRotate == 1) {
				// Marks at most the first 6 channels as loading again.
				for (int i=0; i<Math.min(6, ChildNo); i++) bNvrCutProgress[i] = true;
				firstRotate = 2;
			}
		}

		//Overlapped Clean
		checkPanels(0);
		//Initial UI
		llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		ivLeftBarExpand.setVisibility(!bPortrait && !LeftBarShowFlag ? View.VISIBLE : View.GONE);
		llLeftBar.setVisibility(!bPortrait && LeftBarShowFlag ? View.VISIBLE : View.GONE);
		if (bPortrait) { //正
			setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0); //BBar LivePlay Animation
			setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
			setViewMargins(tvTitleBar, sc(6), sc(120), 0, 0);
		} else { //橫放
			setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
			setViewMargins(tvTitleBar, sc(6), sc(6), 0, 0);
			if (DevInfoFlag) {
				tlStreamingInfo.setVisibility(View.GONE);
				DevInfoFlag = false;
			}
		}
		if (EagleEyes.IsShowAD && !bPortrait && mWebView!=null) {
			mWebView.setVisibility(View.GONE);
		}
		
		if (HW_DECODE) PutSurfaceView(true); 
	}

	public void updateMyLiveView(){//ReSize _ liveview panel
		//Check size
		int tempWidth, tempHeight;// Image 	
		// Requires cb to be set, unlike the null-checked paths above.
		int liveSrcW = cb.getLiveImageWidthHeight()[0];
		int liveSrcH = cb.getLiveImageWidthHeight()[1];
		float xyStreamSize = (float) liveSrcW / (float) liveSrcH;
		LOG(TypeDefine.LL.D, "updateMyLiveView() fit=" + LandScaleFitFlag + ", Source ImageSize -> " + liveSrcW + "," + liveSrcH + "   scale=" + xyStreamSize);
		if (bPortrait) {
			tempWidth = ScreenWidth;
			// Portrait height follows the stream ratio. For example, a 1280x720 stream (ratio
			// 1.78) on a 1080 px wide screen gives a height of 607.
			tempHeight = (int) (tempWidth / xyStreamSize);
		} else {
			tempWidth = ScreenWidth;
			tempHeight = ScreenHeight;
			//限制哪個邊不受Scale影響
			if (!LandScaleFitFlag) {
				float xyScreenSclale = (float) ScreenWidth/ (float) ScreenHeight;// NVR自切模式使用, 存活監視背景大小
				// On a screen wider than the stream, the width is fitted to the height. For
				// example, 2400x1080 with a 1.78 stream gives 1920x1080.
				if (xyScreenSclale > xyStreamSize) tempWidth = (int) (ScreenHeight * xyStreamSize);					
				tempHeight = (int) (tempWidth / xyStreamSize);
			}
		}		
		NvrSingleChPanelWidth = tempWidth;
		NvrSingleChPanelHeight = tempHeight;
		setViewPanel(ivMyLiveView, tempWidth, tempHeight);
		setViewPanel(ivMyLiveViewEmpty, tempWidth, tempHeight);
		if (o.IsDVR && !o.IsIndep) {
			setViewPanel(llLiveNvr4CutEmpty, tempWidth, tempHeight);
			setViewPanel(llDepDvr4Cut, tempWidth, tempHeight);
			setViewPanel(llDepDvr9Cut, tempWidth, tempHeight);
			setViewPanel(llDepDvr16Cut, tempWidth, tempHeight);
		}
		if (HW_DECODE) PutSurfaceView(false);
		LOG(TypeDefine.LL.D, "uuu Scale Image -> " + tempWidth + "," + tempHeight);
	}	

	///////////////////////////////////////
	//for LiveSurfaceView
	/////
	private void HideAllSurfaceView(){
		// Surface views may not be built yet. In that case there is nothing to hide.
		if (llSurfaceViewCh1 == null) return;
		for (int i=0; i<ChildNo; i++) {
			ShowSurfaceViewBox(GetSurfaceViewBox(i), false);
		}
	}

}
