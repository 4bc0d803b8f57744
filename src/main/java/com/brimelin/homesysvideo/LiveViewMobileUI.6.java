package com.brimelin.homesysvideo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelmetra.playback.PlaybackCalendar;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.Map;

public class LiveViewMobileUI extends Activity implements TypeDefine{
	public LiveViewMobileUI_Lib mUILib;
	private Context mContext;
	public LiveOO o = new LiveOO();
	public Callback cb;
	public boolean IsHomeKey = true;
	public boolean bPortrait = true;
	
	//show_PtzSetupPanel
	public boolean PtzSetupShowFlag = false;
	public boolean RelayPanelShowFlag = false;
	private RelativeLayout rlPtzSetupBar;
	
	//color View
	private int textColorBtnOn = 0;
    private int textColorBtnOff = 0;
    private View.OnClickListener clickButton;
    
    //DevInfo
    public boolean DevInfoFlag = false;
    private TableLayout tlStreamingInfo;
	
	//PTZ-ALL
	private ViewPager vpPtzControl;
	private KScrollView svPtzControl_h;
	
	//EZUM
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean[] EZumShowOn;
	public boolean[] EZumRecover;
	
	//AniamCall
	private AnimCallback acb;
	
	public boolean gotoActivityFlag;
	
	public boolean IsGestureZoomFlag;
	
	//ScreenInfo
	private int ScreenHeight;
	
	
	private void showAlarmOutControlPanel() {
		if (PtzSetupShowFlag) {
			checkPtzSetupPanel(3001);
			RelayPanelShowFlag = true;
			// The relay buttons are refreshed 200 ms after the panel is opened. Any exception
			// there is only printed.
			new Handler().postDelayed(new Runnable() {
		           public void run() {
		        	   try{
		        		   UpdateRelayButtons();
		        	   }catch(Exception e) {
		        		   e.printStackTrace();
		        	   }
		           }
		    }, 200);

		} else {
			checkPtzSetupPanel(0);
			RelayPanelShowFlag = false;
		}
	}	
	//StreamTypeButton
	private void showStreamTypePanel() {
		if (PtzSetupShowFlag) {
			checkPtzSetupPanel(2028);
			updateStreamTypeBtn();
		}else {
			checkPtzSetupPanel(0);
		}
    }
    private void updateStreamTypeBtn() {
		TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream);
		TextView tvLiveStream = (TextView) findViewById(R.id.tvLiveStream);
		TextView tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
		String StreamType =  o.HighResolution;
	
		if (o.IsIPCam) {   
            tvSubStream.setVisibility(View.GONE);
            tvLiveStream.setVisibility(View.GONE);
            tvRecordStream.setVisibility(View.GONE);
            
		    final TextView tvVR1080P = (TextView) findViewById(R.id.tvVR1080P);
		    final TextView tvVR720P = (TextView) findViewById(R.id.tvVR720P);
		    final TextView tvVRVGA = (TextView) findViewById(R.id.tvVRVGA);
		    final TextView tvVRQVGA = (TextView) findViewById(R.id.tvVRQVGA);	
		    if (o.IsIpcamProfile) {
		    	// In profile mode the four resolution buttons are reused as Profile1 to Profile4,
		    	// highlighted by IpcamProfileUse.
		    	tvVR1080P.setText("Profile1");		    	
		    	tvVR1080P.setVisibility(View.VISIBLE);
		    	tvVR1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
		    	tvVR1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
		    	tvVR1080P.setOnClickListener(clickButton);
		    	
		    	tvVR720P.setText("Profile2");		    	
		    	tvVR720P.setVisibility(View.VISIBLE);		    	
		    	tvVR720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		    	tvVR720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
		    	tvVR720P.setOnClickListener(clickButton);
		    	
		    	tvVRVGA.setText("Profile3");
		    	tvVRVGA.setVisibility(View.VISIBLE);
		    	tvVRVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		    	tvVRVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
		    	tvVRVGA.setOnClickListener(clickButton);
		    	
		    	tvVRQVGA.setText("Profile4");		    	
		    	tvVRQVGA.setVisibility(View.VISIBLE);
		    	tvVRQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
		    	tvVRQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
		    	tvVRQVGA.setOnClickListener(clickButton);	  
		    } else {   		   
		       String VideoReso = o.VideoResolution;
		       boolean bHD1080 = false;
		       if(VideoReso.indexOf("HD1080P")!=(-1)){
		    	   tvVR1080P.setVisibility(View.VISIBLE);
		    	   tvVR1080P.setBackgroundResource(StreamType.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
		    	   tvVR1080P.setTextColor( StreamType.equals("HD1080P") ? textColorBtnOn : textColorBtnOff );
		    	   tvVR1080P.setOnClickListener(clickButton);
		    	   bHD1080 = true;
		       }
		       boolean bHD720 = false;
		       if(VideoReso.indexOf("HD720P")!=(-1)){ 
		            tvVR720P.setVisibility(View.VISIBLE);
		    	    // The first visible button takes the left-end drawable and later ones the
		    	    // middle drawable. QVGA/CIF is always the right end.
		    	    tvVR720P.setBackgroundResource( bHD1080 ? (StreamType.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off) 
		    	    							   : (StreamType.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off) );
		    	    tvVR720P.setTextColor(StreamType.equals("HD720P") ? textColorBtnOn : textColorBtnOff );
		    	    tvVR720P.setOnClickListener(clickButton);
		    	    bHD720 = true;
		       }		   
		       // "QVGA" contains "VGA", so VGA and D1 are matched only next to a comma to keep a
		       // QVGA or CIF entry from also showing this button.
		       if(VideoReso.indexOf("VGA,")!=(-1) || VideoReso.indexOf(",VGA")!=(-1)
		    		   ||VideoReso.indexOf("D1,")!=(-1) || VideoReso.indexOf(",D1")!=(-1)){
		            tvVRVGA.setVisibility(View.VISIBLE);
		    	    tvVRVGA.setBackgroundResource( (bHD1080 || bHD720) ? (StreamType.equals("VGA") || StreamType.equals("D1") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off) 
		    	    							   : (StreamType.equals("VGA") || StreamType.equals("D1") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off) );
		    	    tvVRVGA.setTextColor( (StreamType.equals("VGA") || StreamType.equals("D1")) ? textColorBtnOn : textColorBtnOff );
		    	    tvVRVGA.setOnClickListener(clickButton);		    	    
		    	    if(VideoReso.indexOf("D1,")!=(-1) || VideoReso.indexOf(",D1")!=(-1)){
		    	       tvVRVGA.setText("D1");
		    	    }
		       }		   		         
		       
		       if(VideoReso.indexOf("QVGA")!=(-1) || VideoReso.indexOf("CIF")!=(-1)){		    	  
		            tvVRQVGA.setVisibility(View.VISIBLE); 
		    	    // A HighResolution of "false" also counts as the QVGA/CIF selection.
		    	    tvVRQVGA.setBackgroundResource( (StreamType.equals("QVGA") || StreamType.equals("CIF") || StreamType.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off );
		    	    tvVRQVGA.setTextColor( (StreamType.equals("QVGA") || StreamType.equals("CIF") || StreamType.equals("false")) ? textColorBtnOn : textColorBtnOff );
		    	    tvVRQVGA.setOnClickListener(clickButton);
                    if(VideoReso.indexOf("CIF")!=(-1)){
                 	   tvVRQVGA.setText("CIF");
                    }
		       }
		    }
        } else { // DVR
        	if( (o.IsNVR && o.IsSupportLiveStream) || o.IsSupportNvrStream){ //support stream type
        		tvLiveStream.setVisibility(View.VISIBLE);
        		tvLiveStream.setBackgroundResource(StreamType.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        		tvLiveStream.setTextColor(StreamType.equals("Live") ? textColorBtnOn : textColorBtnOff );
        		tvLiveStream.setOnClickListener(clickButton);
        	}else{
        		tvLiveStream.setVisibility(View.GONE);
        	}
          
            // On a DVR the sub-stream button is selected for any value other than "Record" or
            // "Live".
            tvSubStream.setBackgroundResource(!StreamType.equals("Record") && !StreamType.equals("Live") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
            tvSubStream.setTextColor(!StreamType.equals("Record") && !StreamType.equals("Live") ? textColorBtnOn : textColorBtnOff );
            tvSubStream.setOnClickListener(clickButton);
            
            tvRecordStream.setBackgroundResource(!StreamType.equals("Record") ? R.drawable.btn_ptz_right_off : R.drawable.btn_ptz_right_on);
            tvRecordStream.setTextColor(StreamType.equals("Record") ? textColorBtnOn : textColorBtnOff );
            tvRecordStream.setOnClickListener(clickButton); 
    		
        }
    }
    
    private void clickStreamTypeBtn(String streamType) {
    	if( o.IsIPCam && o.IsIpcamProfile){
    	    if (!o.Quality.equals(streamType) ) {
			    o.Quality = streamType;
			    // Quality holds a zero-based profile index while IpcamProfileUse is one-based to
			    // match the Profile1 to Profile4 buttons, so "2" selects Profile3. A non-numeric
			    // Quality throws NumberFormatException here.
			    o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
			    cb.clickNewStreamType(streamType);
		        if (IsGestureZoomFlag) showGestureZoomView(false);
			    updateStreamTypeBtn();
		    }
    	} else {
    	
    	    // The VGA and QVGA buttons can be relabelled D1 and CIF, so the tapped name is mapped
    	    // to whichever entry the device actually lists before it is compared and sent.
    	    if ( streamType.equals("VGA") ) {
    		    if ( o.VideoResolution.indexOf("VGA,")==(-1) && o.VideoResolution.indexOf(",VGA")==(-1)) {
    	    	   streamType = "D1";
    		    }
    	    } else if (streamType.equals("QVGA")) {
    		    if (o.VideoResolution.indexOf("QVGA")==(-1)) {
    	    	   streamType = "CIF";
    		    }
    	    }

	        // A new stream type is sent only when it differs from the current one, so tapping the
	        // selected button does nothing.
	        if ( !o.HighResolution.equals(streamType) ) {
	            o.HighResolution = streamType;
	            cb.clickNewStreamType(streamType);
	            if (IsGestureZoomFlag) showGestureZoomView(false);
	            updateStreamTypeBtn();
	        } 
    	}
    }
    public void setBackStreamTypePrev(String previewType){
    	clickStreamTypeBtn(previewType);
    }

    //EZUM
    private void showEZumSetupPanel(final int ezumBtnIndex) {
        if (PtzSetupShowFlag) {
        	checkPtzSetupPanel(ezumBtnIndex);
        	// The EZum items are regenerated for the current channel before the panel is
        	// positioned.
        	mUILib.GenEZumControlItems(cb.getNewCurrentCH(),ezumBtnIndex);
        	tuneEZumSetupPanel(ezumBtnIndex, false);
        } else {
        	checkPtzSetupPanel(0);
        }
    }
    public void tuneEZumSetupPanel(final int ezumBtnIndex, final boolean bInit){
    	// Placement applies only in landscape. bInit also resets the side margins.
    	if(bPortrait) return;
    	if(bInit) setViewMargins(rlPtzSetupBar, sc(150),0,sc(60),0);
    	rlPtzSetupBar.setVisibility(View.INVISIBLE);
		// The 200 ms wait lets the bar get a measured height before it is placed. It stays
		// invisible until then so it is not seen at its old position, and it is shown again even
		// if placement throws.
		new Handler().postDelayed(new Runnable() {
	           public void run() {
	           	try{
	           		// The landscape copy of a setup-bar button has id panelBtn + 2000000, the same
	           		// scheme checkPtzSetupPanel uses.
	           		ImageButton btnEZumButton = (ImageButton) findViewById(ezumBtnIndex + 2000000);
	           		int[] location = new int[2];
	           		btnEZumButton.getLocationOnScreen(location);
	           		int ppPanelHeight = rlPtzSetupBar.getHeight();
	           		// Keeps the bar on screen. With ScreenHeight 1080, a 400 px bar and the button
	           		// at y 800, 1200 exceeds 1080, so the top margin becomes 680.
	           		if ((location[1]+ppPanelHeight) > ScreenHeight) {
	           			int newY = ScreenHeight-ppPanelHeight;
	           			setViewMargins(rlPtzSetupBar, sc(150),newY,sc(60),0);
	           		} else{
	           			setViewMargins(rlPtzSetupBar, sc(150),location[1],sc(60),0);
	           		}
	           	}catch(Exception e) {
	        		Log.e("GGG","e="+e.toString());
	        		   e.printStackTrace();
	        	}
	        	rlPtzSetupBar.setVisibility(View.VISIBLE);
	           }
		  }, 200);

    }
    public void ShowEZumPtzBtns() {
    	final int EZumChNo = cb.getNewCurrentCH();
    	 EZumShowOn[EZumChNo] = !EZumShowOn[EZumChNo];
    	 
    	 
    	 // Rebuilding the PTZ panel loses the pager page or scroll position, so it is saved here
    	 // and restored afterwards.
    	 int currentItem;
    	 if (bPortrait) {
  		   currentItem = vpPtzControl.getCurrentItem();
  		} else {
  		   currentItem = svPtzControl_h.getScrollY();
  		}
    	 // In landscape the panel is dimmed during the rebuild and restored after scrollTo runs in
    	 // a posted task, once the new layout exists.
    	 if(!bPortrait) svPtzControl_h.setAlpha(0.2f);//Hide screen
         initPtzControlPanel();

         
         if (bPortrait) {
           vpPtzControl.setCurrentItem(currentItem);
         } else {
       	   final int y = currentItem;
   		   svPtzControl_h .post(new Runnable() { 
   	            public void run() { 
   	            	svPtzControl_h.scrollTo(0, y);
   	            	svPtzControl_h.setAlpha(1.0f);//Show screen
   	            } 
   		   });
         }
         if(EZumShowOn[EZumChNo]){
        	  //EZUM_RECOVER
        	new Handler().postDelayed(new Runnable() {
		           public void run() {
		        	   updateEZumRecoverEn(EZumChNo);
		           }
		    }, 100);
        	   
          }
         
    }
    
    private void dialogRecoverEZum() {
  	   	PelmetraLib.NewAlertDialogBuilder(this)
  	   	.setIcon(R.drawable.ic_dialog_alert_holo_light)
        .setTitle(R.string.alert)
        .setMessage(R.string.ezumRecover)
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) { 
            // do nothing
          }
	    })
  	   	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
  		    	RecoverEZumModify();
            }
        })
        .show();
  	   	
 }
    private void RecoverEZumModify() {
    	int nEZumChNo = cb.getNewCurrentCH();
    	EZumRecover[nEZumChNo] = false;
    	updateEZumRecoverEn(nEZumChNo);
    	// myEZum and myEZumOrg are indexed by channel - 1, while EZumRecover and EZumShowOn are
    	// indexed by the channel number itself.
    	o.myEZum[(nEZumChNo-1)] = o.myEZumOrg[(nEZumChNo-1)];
    	String myChNum = ""+nEZumChNo;
    	HashMap<String,String> recEzumMap = recoverEZum.get(myChNum);
    	if(recEzumMap==null) return;
    	
    	// Builds "command=reset&channel=N&data=k1:v1,k2:v2", one pair per stored code. The pairs
    	// follow HashMap order, which is unspecified.
    	String sCGI = "command=reset&channel="+nEZumChNo+"&data=";
    	
    	boolean firstFlag = true;
        for (Map.Entry<String, String> entry : recEzumMap.entrySet()) {
        	 if(firstFlag){
        		 firstFlag = false;  
            }else {
             	sCGI += ",";
            }
             sCGI += entry.getKey()+":"+entry.getValue();       
        }
        
        mUILib.showPtzCmdAnim();
		cb.sendEZumCGI(sCGI); 	
		             
		// Clears the stored values once the reset is sent, so the next change records fresh
		// recovery values.
		recoverEZum.put(myChNum,null);
    }

    private void updateEZumRecover(String CGI, String Recover_value) {    	
    	try {   		
    		int nEZumChNo = cb.getNewCurrentCH();
        	String myCGI = CGI;
        	
        	if(!EZumRecover[nEZumChNo]){
        		EZumRecover[nEZumChNo] = true;
        		updateEZumRecoverEn(nEZumChNo);
        	}
        	String[] buf1 = myCGI.split("&");  
        	// Expects the third &-separated field to be "code=...". Fewer fields throw, and the
        	// exception is only printed.
        	String Code = buf1[2].replace("code=","");      		
    		String myChNum = ""+nEZumChNo;
    		HashMap<String,String> recEzumMap = recoverEZum.get(myChNum);
    		if(recEzumMap==null) recEzumMap = new HashMap<String,String>();
    		
    		String strRecover = recEzumMap.get(Code);
    		// Only the first value seen for a code is kept. Later changes to the same code do not
    		// overwrite the value the reset restores.
    		if(strRecover==null){
    			recEzumMap.put(Code,Recover_value);
    		    recoverEZum.put(myChNum, recEzumMap);
    		}
    		
    		 
		 } catch (Exception e) {
		   e.printStackTrace();
		 }
    }
    private void updateEZumRecoverEn(int ChNo){
    	
    	try{
    		boolean IsEn = EZumRecover[ChNo];
    		if(bPortrait){
    			ImageButton btnEZum = (ImageButton)findViewById(2032);
            	btnEZum.setEnabled(IsEn);
            	btnEZum.setImageResource(IsEn ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d);
    		}else{
    			// 2002032 is the landscape id of button 2032 (2032 + 2000000).
    			ImageButton btnEZum = (ImageButton)findViewById(2002032);
            	btnEZum.setEnabled(IsEn);
            	btnEZum.setImageResource(IsEn ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	public void SetEZumBarValue(String sCGI, String state, String Recover_value) {
        if (state!=null) {
      	  	// A null state sends the CGI without touching myEZum or recording a recovery value.
      	  	o.myEZum[cb.getNewCurrentCH()-1] = state;
      	  	updateEZumRecover(sCGI,Recover_value);
        }
        LOG(TypeDefine.LL.V, "SetEZumBarValue CGI save: " + sCGI);
        mUILib.showPtzCmdAnim();
	    cb.sendEZumCGI(sCGI);
    }
	    
	//UI
	public void checkPtzSetupPanel(int iPtzAste){
		LOG(TypeDefine.LL.V, "checkPtzSetupPanel("+iPtzAste+")...");
		checkPtzSetupPanel(iPtzAste,3001,R.id.llAlarmOutCtrlPanel,R.drawable.ptz_alarm_out_ctrl,R.drawable.ptz_alarm_out_ctrl_b,R.drawable.ptz_alarm_out_ctrl_w);		
		checkPtzSetupPanel(iPtzAste,2028,R.id.llStreamType,R.drawable.ptz_source,	R.drawable.ptz_source_b,	R.drawable.ptz_source_w);
		checkPtzSetupPanel(iPtzAste,2033,R.id.llEzumPanel,R.drawable.ptz_ezum_day_night,R.drawable.ptz_ezum_day_night_b,R.drawable.ptz_ezum_day_night_w); //Day/Night
		checkPtzSetupPanel(iPtzAste,2034,R.id.llEzumPanel,R.drawable.ptz_ezum_light_control,R.drawable.ptz_ezum_light_control_b,R.drawable.ptz_ezum_light_control_w); //LightControl
		checkPtzSetupPanel(iPtzAste,2036,R.id.llEzumPanel,R.drawable.ptz_ezum_optical,R.drawable.ptz_ezum_optical_b,R.drawable.ptz_ezum_optical_w); //Optical
		checkPtzSetupPanel(iPtzAste,2035,R.id.llEzumPanel,R.drawable.ptz_ezum_noise,R.drawable.ptz_ezum_noise_b,R.drawable.ptz_ezum_noise_w); //3DNoise
		checkPtzSetupPanel(iPtzAste,2037,R.id.llEzumPanel,R.drawable.ptz_ezum_color,R.drawable.ptz_ezum_color_b,R.drawable.ptz_ezum_color_w); //Color
		checkPtzSetupPanel(iPtzAste,2038,R.id.llEzumPanel,R.drawable.ptz_ezum_image_enhance,R.drawable.ptz_ezum_image_enhance_b,R.drawable.ptz_ezum_image_enhance_w); //Image Enhance	
		checkPtzSetupPanel(iPtzAste,2019,R.id.llAlarmOutDuration,R.drawable.ptz_alarmout,R.drawable.ptz_alarmout_b,R.drawable.ptz_alarmout_w);
		checkPtzSetupPanel(iPtzAste,2012,R.id.llPreset,R.drawable.ptz_preset,	R.drawable.ptz_preset_b,	R.drawable.ptz_preset_w);
		checkPtzSetupPanel(iPtzAste,2005,R.id.llLEDLevel,R.drawable.ptz_led,	R.drawable.ptz_led_b,	R.drawable.ptz_led_w);
		checkPtzSetupPanel(iPtzAste,2023,R.id.llShutterLevel,R.drawable.ptz_shutter_level,	R.drawable.ptz_shutter_level_b,	R.drawable.ptz_shutter_level_w);
		// The IR intensity button is only updated when the device reports IR intensity support.
		if(o.myIRIntensity)
		checkPtzSetupPanel(iPtzAste,2004,R.id.llBbarIRI,R.drawable.ptz_ircontrol,	R.drawable.ptz_ircontrol_b,	R.drawable.ptz_ircontrol_w); //IRIntensity
		checkPtzSetupPanel(iPtzAste,2024,R.id.WebViewHA,R.drawable.ptz_home_auto,	R.drawable.ptz_home_auto_b,	R.drawable.ptz_home_auto_w); //Home/Auto

	
		//EZU_OFF
		LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		// The EZum sub-panel is always closed, whichever panel was opened.
		llEzumSubPanel.setVisibility(View.GONE);
	}
	public void checkPtzSetupPanel(int iPtzAste,int panelBtn,int panelLayout,int btnSrc1, int btnSrc2, int btnSrc3) {
		try {
			ImageButton btnPtzSetupBar = (ImageButton) findViewById(panelBtn);
			ImageView dividerPtzSetupBar = (ImageView) findViewById(100000+panelBtn);
			ImageButton btnPtzSetupBar_panel = (ImageButton) findViewById(2000000+panelBtn);			
			// Passing an id that matches no button, such as 0, closes every panel.
			boolean isOpen = panelBtn==iPtzAste;
			
			if (panelLayout==R.id.WebViewHA) {
				WebView mWebView = (WebView) findViewById(R.id.WebViewHA);
				mWebView.setVisibility( isOpen ? View.VISIBLE :View.INVISIBLE );
				// transparent background
				mWebView.setBackgroundColor(Color.TRANSPARENT);
		    }else if(panelLayout==R.id.llEzumPanel){
		    	// The six EZum buttons (2033 to 2038) share llEzumPanel. It is shown for any id in
		    	// that range, because an equality test would let the later calls hide the panel
		    	// opened by an earlier one.
		    	boolean bShow = (iPtzAste>=2033 && iPtzAste<=2038);
		    	LinearLayout llShow = (LinearLayout) findViewById(panelLayout);
		    	llShow.setVisibility( bShow ? View.VISIBLE : View.GONE);
		    }else {
		    	LinearLayout llPanel = (LinearLayout) findViewById(panelLayout);
		    	llPanel.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
		    }
            if(dividerPtzSetupBar!=null) dividerPtzSetupBar.setVisibility(isOpen ? View.VISIBLE:View.INVISIBLE);
			// Open buttons show btnSrc2. When closed, the bar button shows btnSrc1 and its
			// landscape copy shows btnSrc3.
			if(btnPtzSetupBar!=null) btnPtzSetupBar.setImageResource(isOpen ? btnSrc2:btnSrc1);
			if(btnPtzSetupBar_panel!=null) btnPtzSetupBar_panel.setImageResource(isOpen ? btnSrc2:btnSrc3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//AnimBC
	private void startAnimationBC(final int btnPtzShowView, int animId, View view, View dividerPtzSetupBar,final int btnPtzSetupBarIndex) {
		Animation animation;
		LOG(TypeDefine.LL.V,"startAnimationBC() v="+view.getId()+", btnIndex="+btnPtzShowView+", ptzBtnIndex="+btnPtzSetupBarIndex);
		// The view is made visible before animating. The divider gets its own Animation instance,
		// and only the main view's end fires acb.
		view.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, animId);
		animation.setAnimationListener(new Animation.AnimationListener() {		
			public void onAnimationStart(Animation arg0) {
			}		
			public void onAnimationRepeat(Animation arg0) {
			}		
			public void onAnimationEnd(Animation arg0) {
				LOG(TypeDefine.LL.D,"onAnimationEnd() btnIndex="+btnPtzShowView+", ptzBtnIndex="+btnPtzSetupBarIndex);
				acb.onAminEnd(btnPtzShowView,btnPtzSetupBarIndex);
			}
		});
        view.startAnimation(animation);
        if(dividerPtzSetupBar!=null){
        	animation = AnimationUtils.loadAnimation(this, animId);
        	dividerPtzSetupBar.startAnimation(animation);
        }
	}
	
	
	/**************************************************************
	 * Information
	 **************************************************************/
	 public void showInformation() {
	    DevInfoFlag = !DevInfoFlag;
	    tlStreamingInfo.setVisibility(DevInfoFlag ? View.VISIBLE:View.GONE);
	 }

	 private void clickPlayback() {
		// PlaybackCalendar reads these static fields, so they must be set before the activity
		// starts.
		PlaybackCalendar.o = o;
		PlaybackCalendar.VideoChannel = getFirstChannel();
		PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
		PlaybackCalendar.IsCGIPB = !o.IsIPCam;
		PlaybackCalendar.fromLive = true;
		PlaybackCalendar.rtspPbCutBase = cb.getNvrCutBase();
		// Cleared so that leaving for playback is not treated as a Home key press.
		IsHomeKey = false;
		gotoActivityFlag = true;	
		startActivity(new Intent(mContext, PlaybackCalendar.class));
		finish();
	 }
	 private void gotoBuyQuota() {
        IsHomeKey = false;
        startActivity(new Intent(this, DeviceConfigEZ.class));
        finish();
	 }

}
