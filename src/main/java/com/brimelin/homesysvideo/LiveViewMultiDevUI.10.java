package com.brimelin.homesysvideo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.pelmetra.widget.KScrollView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	private Context mContext ;
	public WebView mWebView ;
	public Callback cb ;
	public LiveViewMultiDevUI_Lib mUILib ;
	public int ChildNo = 1 ;
	public int M_SINGLE_CH = 0 ;
	public LiveOO o ;
	public boolean IsHomeKey, ePTZ_On ;
	public int ScrollDownX, ScrollDownY, HotPointX, HotPointY ;
	private boolean touchDownFlag ;
	
	boolean[] SingleChEnable ;
	private List<View> lvSingleCh ;
	private ImageView ivSingleChArrow ; 
	private ScrollView svSingleCh_h ;
	private ImageButton ibSingleCh, ibSingleCh_h ;
	private ViewPager vpSingleCh ;
	
	public boolean AUDIO_ENABLE ;
	private boolean AudioChEnableSet ;
	public boolean[] AudioChEnable ;
	public boolean AudioOnEnable, IPCamAudioOpen ;
	private List<View> lvAudioCh ;
	private ImageView ivAudioChArrow, ivMultiCutArrow, ivPtzControlArrow, ivMicrophone, ivMicAnim ;
	private ScrollView svAudioCh_h ;
	private ImageButton ibAudioCh, ibAudioCh_h, ibMultiCut, ibMultiCut_h, ibPtzControl, ibPtzControl_h ;
	private ViewPager vpAudioCh, vpPtzControl ;
	private LinearLayout llIPCamAudio, llIPCamAudio_h ;
	
	private int[] PtzBtnArr ;
	private KScrollView svPtzControl_h ;
	private int JoyStickIndex ;
	
	public boolean AudioChShowFlag, PtzControlShowFlag ;
	
	private View.OnClickListener clickButton ;
	private View.OnTouchListener touchMicrophone ;
	private KScrollView.ScrollViewListener scrollerChanged ;
	private Handler showHotPointIconHandler ;
    
	public void setPtzControlPanel(boolean end) {
    	ibPtzControl = (ImageButton)findViewById(R.id.ibPtzControl);
    	ibPtzControl.setEnabled(end) ;
    	ibPtzControl_h = (ImageButton)findViewById(R.id.ibPtzControl_h);
    	ibPtzControl_h.setEnabled(end) ;
    	if(!end) {
    		if(PtzControlShowFlag) {
    			PtzControlShowFlag = false ;
    			showPtzControlPanel() ;
    		}
    		else {
    			ibPtzControl.setImageResource(R.drawable.live_ptz_d) ;
    			ibPtzControl_h.setImageResource(R.drawable.live_ptz_d) ;
    		}
    		return ;
    	}
    	ibPtzControl.setImageResource(R.drawable.live_ptz) ;
    	ibPtzControl.setOnClickListener(clickButton) ;
    	ibPtzControl_h.setImageResource(R.drawable.live_ptz) ;
    	ibPtzControl_h.setOnClickListener(clickButton) ;
    	ivPtzControlArrow = (ImageView)findViewById(R.id.ivPtzControlArrow);
    	vpPtzControl = (ViewPager) findViewById(R.id.vpPtzControl);
    	svPtzControl_h = (KScrollView) findViewById(R.id.svPtzControl_h);
    	svPtzControl_h.setScrollViewListener(scrollerChanged);
	}

	public void setMultiCutPanel(){
    	ivMultiCutArrow = (ImageView)findViewById(R.id.ivMultiCutArrow);
    	ibMultiCut = (ImageButton)findViewById(R.id.ibMultiCut);
    	ibMultiCut.setImageResource(R.drawable.live_cut) ;
    	ibMultiCut.setOnClickListener(clickButton) ;
    	ibMultiCut_h = (ImageButton)findViewById(R.id.ibMultiCut_h);
    	ibMultiCut_h.setImageResource(R.drawable.live_cut) ;
    	ibMultiCut_h.setOnClickListener(clickButton) ;
    	
    	((ImageButton)findViewById(R.id.ibMultiCut4Ch)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibMultiCut4Ch_h)).setOnClickListener(clickButton) ;
    	if (ChildNo > 4) {
    		ImageButton multiCut6Ch = (ImageButton)findViewById(R.id.ibMultiCut6Ch);
    		ImageButton multiCut6Ch_h = (ImageButton)findViewById(R.id.ibMultiCut6Ch_h);
    		multiCut6Ch.setImageResource(R.drawable.live_6ch) ;
    		multiCut6Ch.setOnClickListener(clickButton) ;
    		multiCut6Ch_h.setImageResource(R.drawable.live_6ch2_w) ;
    		multiCut6Ch_h.setOnClickListener(clickButton) ;
    	}
    	if (ChildNo > 6) {
    		ImageButton multiCut9Ch = (ImageButton)findViewById(R.id.ibMultiCut9Ch);
    		multiCut9Ch.setImageResource(R.drawable.live_9ch) ;
    		multiCut9Ch.setOnClickListener(clickButton) ;
    		ImageButton multiCut9Ch_h = (ImageButton)findViewById(R.id.ibMultiCut9Ch_h);
    		multiCut9Ch_h.setImageResource(R.drawable.live_9ch_w) ;
    		multiCut9Ch_h.setOnClickListener(clickButton) ;
    	}
    	if (ChildNo > 9){
    		ImageButton multiCut16Ch = (ImageButton)findViewById(R.id.ibMultiCut16Ch);
    		multiCut16Ch.setImageResource(R.drawable.live_16ch) ;
    		multiCut16Ch.setOnClickListener(clickButton) ;
    		ImageButton multiCut16Ch_h = (ImageButton)findViewById(R.id.ibMultiCut16Ch_h);
    		multiCut16Ch_h.setImageResource(R.drawable.live_16ch_w) ;
    		multiCut16Ch_h.setOnClickListener(clickButton) ;
    	}
    }
    public void setSingleChPanel(){
    	ibSingleCh = (ImageButton)findViewById(R.id.ibSingleCh);
    	ibSingleCh.setImageResource(R.drawable.live_ch) ;
    	ibSingleCh.setOnClickListener(clickButton) ;
    	ibSingleCh_h = (ImageButton)findViewById(R.id.ibSingleCh_h);
    	ibSingleCh_h.setImageResource(R.drawable.live_ch) ;
    	ibSingleCh_h.setOnClickListener(clickButton) ;
    	
    	Arrays.fill(SingleChEnable, true) ;
    	vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
    	ivSingleChArrow = (ImageView)findViewById(R.id.ivSingleChArrow);
	    getLayoutInflater(); 	  
    	LayoutInflater inflater = LayoutInflater.from(this);
        lvSingleCh = new ArrayList<View>();
    	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page1, null));
    	if (ChildNo > 6)
    		lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page2, null));
    	if (ChildNo > 12)
	    	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page3, null));
	    PagerAdapter mPagerAdapter = new PagerAdapter() {
	              @Override
	              public int getCount() { return lvSingleCh.size(); }
	              @Override
	              public boolean isViewFromObject(View v, Object arg1) {  return v == arg1;  }
	              @Override  
	              public void destroyItem(ViewGroup container, int position, Object object) {
	                  ((ViewPager) container).removeView((View)lvSingleCh.get(position)); 
	              }
	              @Override  
	              public Object instantiateItem(ViewGroup container, int position) {
	              	((ViewPager) container).addView((View)lvSingleCh.get(position));  
	              	return lvSingleCh.get(position);
	              }
	          };
	    vpSingleCh.setAdapter(mPagerAdapter);
	    vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int arg0) {  }
          @Override  
          public void onPageScrolled(int arg0, float arg1, int arg2) { }  
  
          @Override  
          public void onPageScrollStateChanged(int arg0) {
        	  mUILib.displaySingleChButtons();
          }
	    });
	    vpSingleCh.setCurrentItem(0);
	    svSingleCh_h = (ScrollView)findViewById(R.id.svSingleCh_h);
	    svSingleCh_h.removeAllViews() ;
	    svSingleCh_h.addView(inflater.inflate(R.layout.live_view_single_ch_h, null)) ;
    }
    
    public void setAudioChPanel(){
    	ibAudioCh = (ImageButton)findViewById(R.id.ibAudioCh);
    	ibAudioCh.setImageResource(R.drawable.live_audio) ;
    	ibAudioCh.setOnClickListener(clickButton) ;
    	ibAudioCh_h = (ImageButton)findViewById(R.id.ibAudioCh_h);
    	ibAudioCh_h.setImageResource(R.drawable.live_audio) ;
    	ibAudioCh_h.setOnClickListener(clickButton) ;
    	AudioOnEnable = true ;
    	
    	vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
    	ivAudioChArrow = (ImageView)findViewById(R.id.ivAudioChArrow);
	    getLayoutInflater(); 	  
    	LayoutInflater inflater = LayoutInflater.from(this);
        lvAudioCh = new ArrayList<View>();
    	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page1, null));
    	if (ChildNo > 5)
    		lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page2, null));
    	if (ChildNo > 11)
	    	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page3, null));
	    PagerAdapter mPagerAdapter = new PagerAdapter() {
	              @Override
	              public int getCount() { return lvAudioCh.size(); }
	              @Override
	              public boolean isViewFromObject(View v, Object arg1) {  return v == arg1;  }
	              @Override  
	              public void destroyItem(ViewGroup container, int position, Object object) {
	                  ((ViewPager) container).removeView((View)lvAudioCh.get(position)); 
	              }
	              @Override  
	              public Object instantiateItem(ViewGroup container, int position) {
	              	((ViewPager) container).addView((View)lvAudioCh.get(position));  
	              	return lvAudioCh.get(position);
	              }
	          };
	    vpAudioCh.setAdapter(mPagerAdapter);
	    vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int arg0) {  }
          @Override  
          public void onPageScrolled(int arg0, float arg1, int arg2) { }  
  
          @Override  
          public void onPageScrollStateChanged(int arg0) { 
        	  mUILib.displayAudioChButtons() ;
        	  displayAudioChButtonsEnable() ;
        	  }
	    });
	    vpAudioCh.setCurrentItem(0);
	    try{
		    svAudioCh_h = (ScrollView)findViewById(R.id.svAudioCh_h);
		    svAudioCh_h.removeAllViews() ;
		    svAudioCh_h.addView(inflater.inflate(R.layout.live_view_audio_ch_h, null)) ;
	    }catch(Exception e){
	    	e.printStackTrace() ;
	    }
    }
    public void setAudioChEnable(int ch, boolean end){
    	LOG(TypeDefine.LL.I, "UI setAudioChEnable("+ch+") -> "+end);
    	AudioChEnable[ch] = end;
    }
    public void setIPCamAudioPanel(){
    	ibAudioCh = (ImageButton)findViewById(R.id.ibAudioCh);
    	ibAudioCh.setImageResource(R.drawable.live_audio_g) ;
    	ibAudioCh.setOnClickListener(clickButton) ;
    	ibAudioCh_h = (ImageButton)findViewById(R.id.ibAudioCh_h);
    	ibAudioCh_h.setImageResource(R.drawable.live_audio_g) ;
    	ibAudioCh_h.setOnClickListener(clickButton) ;
    	AudioOnEnable = true ;
    	IPCamAudioOpen = true ;
    	
    	llIPCamAudio = (LinearLayout)findViewById(R.id.llIPCamAudio);
    	ivAudioChArrow = (ImageView)findViewById(R.id.ivAudioChArrow);
    	llIPCamAudio_h = (LinearLayout)findViewById(R.id.llIPCamAudio_h);
    	((ImageButton)findViewById(R.id.ibIPCamAudioOn)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibIPCamAudioOn_h)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibSpeaker)).setOnClickListener(clickButton) ;
    	((ImageButton)findViewById(R.id.ibSpeaker_h)).setOnClickListener(clickButton) ;
    	
    	
    	ivMicrophone = (ImageView)findViewById(R.id.ivMicrophone) ;
    	ivMicrophone.setOnTouchListener(touchMicrophone) ;
    	ivMicAnim = (ImageView)findViewById(R.id.ivMicAnim) ;
    }
    public void checkAudioButton(){
		if (!AUDIO_ENABLE)
			return ;
		if (AudioChShowFlag)
			checkPanels(0) ;
    	if (M_SINGLE_CH > 0 && o.IsIPCam) {
    		setIPCamAudioPanel() ;
    		AudioChEnableSet = false ;
    	}
    	else if (!AudioChEnableSet) {
    		setAudioChPanel() ;
    		AudioChEnableSet = true ;
    	}
    }
    public void setPtzBtnArr(int[] array) { PtzBtnArr = array ; }
    private void SetPtzZoomInMore(boolean end) {
    	try {
    	ScrollDownX = 0 ;
    	if (o.myPtzEPTZ[0]) {
    		if ((!end || ePTZ_On) && (end || !ePTZ_On))
    			return ;
    		SetEPTZ() ;
    	} else cb.clickSetPtzCommand((end? PelmetraLib.PTZ_ZOOM_IN_MORE : PelmetraLib.PTZ_ZOOM_OUT_MORE)) ;
    	mUILib.showZoomInMore(end) ;
    	}catch (Exception e) {}
    }
    private void SetEPTZ() {
    	ePTZ_On = !ePTZ_On ;
    	showEPtzBtnIcon() ;
    	cb.clickSetEPTZ() ;
    }
    public void showEPtzBtnIcon() {
    	// runtime ids of the two ePTZ buttons
    	ImageButton ibtn = (ImageButton) findViewById(2020) ;
    	if (ibtn != null) ibtn.setImageResource(ePTZ_On? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz) ;
    	ibtn = (ImageButton) findViewById(2002020) ;
    	if (ibtn != null) ibtn.setImageResource(ePTZ_On? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w) ;
    }
    private void dropPTZ(int id, boolean on) {
    ScrollDownX = 0 ;
    int imageViewId ;
    // direction codes 20..27 map to a PTZ move and its arrow image
	switch(id){
	case 20:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP) ;
		imageViewId = R.id.ivZoomMoveLeftUp ;
		break ;
	case 21:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP) ;
		imageViewId = R.id.ivZoomMoveRightUp ;
		break ;
	case 22:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN) ;
		imageViewId = R.id.ivZoomMoveLeftDown ;
		break ;
	case 23:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN) ;
		imageViewId = R.id.ivZoomMoveRightDown ;
		break ;
	case 24:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT) ;
		imageViewId = R.id.ivZoomMoveLeft ;
		break ;
	case 25:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT) ;
		imageViewId = R.id.ivZoomMoveRight ;
		break ;
	case 26:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_UP) ;
		imageViewId = R.id.ivZoomMoveUp ;
		break ;
	case 27:
		cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_DOWN) ;
		imageViewId = R.id.ivZoomMoveDown ;
		break ;
	default:
		imageViewId = 0 ;
    	break ;
	}
	if(imageViewId > 0) {
		if(on) {
			JoyStickIndex = imageViewId ;
			mUILib.showPtzJoystick(imageViewId, 0) ;
		}
		else {
			mUILib.showPtzMoveAnimation(imageViewId) ;
		}
	}
	}
    
    public void showAD(boolean bTT){
    	try{
			mWebView = (WebView) findViewById(R.id.wvAD);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setBackgroundColor(0x00000000) ;//透明
			mWebView.setVerticalScrollBarEnabled(false) ;
			mWebView.setHorizontalScrollBarEnabled(false) ;
			mWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return event.getAction() == MotionEvent.ACTION_MOVE ;
					}
			});
			mWebView.getSettings().setJavaScriptEnabled(true) ;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true) ;
			}
			mWebView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView webView, String str) {
						String lang = PelmetraLib.GetLocaleIso(mContext, 1);
						String custom_javascript = "deviceType = \"Android\";" +
								"sLG = \"" + lang + "\";" ;
						mWebView.loadUrl("javascript:(function(){" + custom_javascript + "})()");
					}
					@Override
					public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
						if(cb != null)
							cb.sendMessageHandler(1010) ;
					}
					
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						_WebCallback(url);
						return super.shouldOverrideUrlLoading(view, url);
					}
			});
			
			mWebView.loadUrl("http://ads.example/advertise/index.html?rnd=" + Math.random());
    	}
    	catch(Exception e){LOG(TypeDefine.LL.E, "e="+e.toString());}
    }
	private void _WebCallback(String url){
		  try{
			  // links outside the ad pages open in an external viewer
			  if(url.indexOf("http://ads.example/advertise") < 0){
					Uri uri = Uri.parse(url);
					IsHomeKey = false;
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
			  }
		  }catch(Exception e){
		  }
	}
	
	public void SetPtzZoomMax() {
		new Thread(new Runnable() { public void run() {
	    try { Thread.sleep(3000) ;  
	    	cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_MAX) ;
	    } catch(Exception e) {}
		}}).start(); // thread
	}
	private void waitforCloseTouchDownFlag() {
		HotPointX = ScrollDownX ;
		HotPointY = ScrollDownY ;
		touchDownFlag = true ;
		new Thread(new Runnable() { public void run() {
	    try { Thread.sleep(500) ;  
	    	touchDownFlag = false ;
	    } catch(Exception e) {}
		}}).start(); // thread
	}
	private void waitforCloseHotPointFocus() {
		HotPointX = ScrollDownX ;
		HotPointY = ScrollDownY ;
		touchDownFlag = true ;
		new Thread(new Runnable() { public void run() {
	    try { Thread.sleep(500) ;  
	    	showHotPointIconHandler.sendEmptyMessage(1) ;
	    } catch(Exception e) {}
		}}).start(); // thread
	}
	
}
