package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.Map;

//! Live View Multi Devices - main UI
public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	public int deviceId;
	public int M_SINGLE_CH = 0;
	public LiveOO o;
	public HAOO mHA;
    public WebView mWebViewHA;
   
	private Context mContext;
 	public Callback cb; // Callback from parent
 	
 	public LiveViewMultiDevUI_Lib mUILib; // Library

	public boolean bPortrait; // UI is portrait?
  	public boolean PtzSetupShowFlag;
	public boolean RelayPanelShowFlag;
  	private int textColorBtnOn;
  	private int textColorBtnOff;
  	private int ScreenHeight;
  	public boolean IsGestureZoomFlag;
  	private Handler handlerHideHA;
  	private View.OnClickListener clickButton;
  	
  	//! E-Zume Control
  	private ViewPager vpPtzControl;
  	private KScrollView svPtzControl_h;
    private RelativeLayout rlPtzSetupBar;
	public boolean[] EZumShowOn; //Each Channel show
	public boolean[] EZumRecover; //Each Channel recover
   
	@SuppressLint("JavascriptInterface")
	private void setHA() {
        if (mHA != null && mHA.HA_Enable) {
        	LOG(TypeDefine.LL.V, "HA_Path = " + mHA.HA_Path);
        	
    		try {
    			mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
    			mWebViewHA.setBackgroundColor(0x00000000);
    			
    			//setting of WebView
    			mWebViewHA.getSettings().setJavaScriptEnabled(true);//JavaScript switch set to true
    			mWebViewHA.setWebChromeClient(new MyWebChromeClient());
    			// The setter only exists from Jelly Bean (API 16). On older devices it is skipped.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    				mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
    			mWebViewHA.setWebViewClient(new WebViewClient(){
    			    @Override
    			    public void onPageFinished(WebView view, String url) {
    			    	// Runs after every finished page load, so the camera URI and login are set
    			    	// again as page globals each time the page reloads or navigates.
    			    	String js1 = "CamURI = \"" + escapeJs(o.URI) + "\";";
    			    	String js2 = js1 + "CamUserName = \"" + escapeJs(o.Username) + "\";";
    			    	String js3 = js2 + "CamPassword = \"" + escapeJs(o.Password) + "\";";
    			    	mWebViewHA.loadUrl("javascript:(function(){"+js3+"})()");
    			    }

    			    // Escape a value for use inside a double-quoted JavaScript string
    			    private String escapeJs(String value) {
    			    	// String.valueOf turns a null field into the text "null" rather than
    			    	// throwing. Backslashes are doubled before quotes are escaped, so the
    			    	// backslashes added for quotes are not doubled again.
    			    	return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    			    }
    			    
    			    @Override
    			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    			    	PelmetraLib.showToast(mContext, R.string.connect_error_text);
    			    	hideWebViewHA();
    			    }
    			});
    		    //----- JavaScript - Java interface -----//
    		    mWebViewHA.addJavascriptInterface( new Object() { 
    		    	// From API 17 only methods marked @JavascriptInterface can be called from the
    		    	// page, where this object is named "android".
    		    	@JavascriptInterface
    		        public void setHide() { 
    		                hideWebViewHA();
    		        }
    		    	
    		    	@JavascriptInterface
    		        public void init(int width, int height, String data) {
    		    		// Any exception here is swallowed, so a bad call from the page leaves the
    		    		// HA size as it was.
    		    		try {
    		    			// Callback to init HA Screen Size
    		    			mHA.HA_Width = width;
    		    			mHA.HA_Height = height;
    		    			LOG(TypeDefine.LL.V, "init().... " + mHA.HA_Width + "x" + mHA.HA_Height + "  " + data);
    		    		} catch (Exception e) { } 
    		        }
    		    }, 
    		    "android"); 
    		    //------------------------------------//
    	        
    		    mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
    		    mWebViewHA.setVisibility(View.VISIBLE);
    		}
    		catch(Exception e) { 
    			// Any failure while setting up the WebView hides it instead of leaving a
    			// half-set-up panel on screen.
    			hideWebViewHA();
    		}
        }
		LOG(TypeDefine.LL.V, "setHA()....");
        
	}

    final class MyWebChromeClient extends WebChromeClient {
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    		LOG(TypeDefine.LL.V, "from HA web alert -> " + message);
    		PelmetraLib.NewAlertDialogBuilder(mContext)
    	            .setIcon(R.drawable.ic_dialog_alert_holo_light)
    		        .setTitle(R.string.alert)
    		        .setMessage(message)
    		        .setPositiveButton(android.R.string.ok, null)
    		        .show();	
			// Confirms the JS alert at once without waiting for the dialog's OK, so page script
			// carries on. Returning true stops the WebView showing its own dialog.
			result.confirm();
    		return true;
    	}
    }
	   
    private void hideWebViewHA() {
    	// Goes through the handler because JavascriptInterface methods run on a WebView background
    	// thread and cannot touch views directly. Both the page's setHide() and the error paths
    	// use it.
    	handlerHideHA.sendEmptyMessage(0);
    }
    
	//-------------------------- Relay ptz Menu ------------------------//	
	private void showAlarmOutControlPanel() {
    	if (PtzSetupShowFlag) { // opened  
    		checkPtzSetupPanel(3001); //Goto Relay control cell
    		RelayPanelShowFlag = true;
    	}else{ // closed
    		checkPtzSetupPanel(0); //Close All
    		RelayPanelShowFlag = false;
    	}
	}
 	 
	//-------------------------- Video Stream Menu ------------------------//
	private void showStreamTypePanel() {
		if (PtzSetupShowFlag) { //open
   			checkPtzSetupPanel(2028); //Goto stream cell
   			updateStreamTypeBtn();
    	}else{
    		checkPtzSetupPanel(0); //Close All
    	}
	}

	// Modify Stream Type button
  	private void updateStreamTypeBtn() {
		final TextView VRButton = (TextView) findViewById(R.id.tvSubStream);
		final TextView VRButtonLive = (TextView) findViewById(R.id.tvLiveStream);
    	final TextView VRButtonRec = (TextView) findViewById(R.id.tvRecordStream);
		final String HighRes = o.HighResolution;
		
		if (o.IsIPCam) {
			VRButton.setVisibility(View.GONE);
    		VRButtonLive.setVisibility(View.GONE);
    		VRButtonRec.setVisibility(View.GONE);
    		final TextView vrButton1080P = (TextView) findViewById(R.id.tvVR1080P);
    		final TextView vrButton720P = (TextView) findViewById(R.id.tvVR720P);
    		final TextView vrButtonVGA = (TextView) findViewById(R.id.tvVRVGA);
    		final TextView vrButtonQVGA = (TextView) findViewById(R.id.tvVRQVGA);
    		if (o.IsIpcamProfile) {
        		vrButton1080P.setText("Profile1");
				vrButton1080P.setVisibility(View.VISIBLE);
				vrButton1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
	    		vrButton1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
	    		vrButton1080P.setOnClickListener(clickButton);
	    			
	    		vrButton720P.setText("Profile2");
	    		vrButton720P.setVisibility(View.VISIBLE);
	    		vrButton720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
	    		vrButton720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
	    		vrButton720P.setOnClickListener(clickButton);
	    			
	    		vrButtonVGA.setText("Profile3");
	    		vrButtonVGA.setVisibility(View.VISIBLE);
	    		vrButtonVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
	    		vrButtonVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
	    		vrButtonVGA.setOnClickListener(clickButton);
	    			
	    		vrButtonQVGA.setText("Profile4");
	    		vrButtonQVGA.setVisibility(View.VISIBLE);
	    		vrButtonQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
	    		vrButtonQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
	    		vrButtonQVGA.setOnClickListener(clickButton);
    		}else {
    			String VideoRes = o.VideoResolution;
    	    	// Tells whether a button is already shown to the left, choosing a middle or
    	    	// left-edge background so the visible row has rounded ends.
    	    	boolean bAnd = false;
    	    	if (VideoRes.indexOf("HD1080P") != -1) {
    				vrButton1080P.setVisibility(View.VISIBLE);
    				vrButton1080P.setBackgroundResource(HighRes.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    	    		vrButton1080P.setTextColor(HighRes.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
    	    		vrButton1080P.setOnClickListener(clickButton);
    	    		bAnd = true;
    			}
    			
    			if (VideoRes.indexOf("HD720P") != -1) {
    				vrButton720P.setVisibility(View.VISIBLE);
    				if (bAnd)
    					vrButton720P.setBackgroundResource(HighRes.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    				else
    					vrButton720P.setBackgroundResource(HighRes.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    	    		vrButton720P.setTextColor(HighRes.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
    	    		vrButton720P.setOnClickListener(clickButton);
    	    		bAnd = true;
    			}
    			
    			if (VideoRes.indexOf("VGA,") != -1 || VideoRes.indexOf(",VGA") != -1 || VideoRes.indexOf("D1,") != -1 || VideoRes.indexOf(",D1") != -1) {
    				vrButtonVGA.setVisibility(View.VISIBLE);
    				if (bAnd)
    					vrButtonVGA.setBackgroundResource((HighRes.equals("VGA") || HighRes.equals("D1")) ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    				else
    					vrButtonVGA.setBackgroundResource((HighRes.equals("VGA") || HighRes.equals("D1")) ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    	    		vrButtonVGA.setTextColor((HighRes.equals("VGA") || HighRes.equals("D1")) ? textColorBtnOn : textColorBtnOff);
    				vrButtonVGA.setOnClickListener(clickButton);
    				// When D1 is listed the button is labelled D1. clickStreamTypeBtn maps a "VGA"
    				// click back to D1 if VGA is not listed.
    				if (VideoRes.indexOf("D1,") != -1 || VideoRes.indexOf(",D1") != -1) {
        				vrButtonVGA.setText("D1"); //D1
    				}
    			}
    			
    			if (VideoRes.indexOf("QVGA") != -1 || VideoRes.indexOf("CIF") != -1) {
    				vrButtonQVGA.setVisibility(View.VISIBLE);
    				// A HighResolution of "false" also marks the lowest-resolution button as
    				// selected.
    				vrButtonQVGA.setBackgroundResource((HighRes.equals("QVGA") || HighRes.equals("CIF") || HighRes.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    	    		vrButtonQVGA.setTextColor((HighRes.equals("QVGA") || HighRes.equals("CIF") || HighRes.equals("false")) ? textColorBtnOn : textColorBtnOff);
    				vrButtonQVGA.setOnClickListener(clickButton);
    				if (VideoRes.indexOf("CIF") != -1)
        				vrButtonQVGA.setText("CIF");
    			}	
    		}
    		
    	}else if (!(o.IsNVR && o.IsSupportLiveStream) && !o.IsSupportNvrStream) {
    		// The sub-stream button counts as selected whenever HighResolution is neither "Record"
    		// nor "Live".
    		VRButton.setBackgroundResource((HighRes.equals("Record") || HighRes.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
    		VRButton.setTextColor((HighRes.equals("Record") || HighRes.equals("Live")) ? textColorBtnOff : textColorBtnOn);
    		VRButton.setOnClickListener(clickButton);
    		
    		VRButtonRec.setBackgroundResource(HighRes.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    		VRButtonRec.setTextColor(HighRes.equals("Record") ? textColorBtnOn : textColorBtnOff);
    		VRButtonRec.setOnClickListener(clickButton);
    		
        	VRButtonLive.setVisibility(View.GONE);
		} else {
    		VRButton.setBackgroundResource((HighRes.equals("Record") || HighRes.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
    		VRButton.setTextColor((HighRes.equals("Record") || HighRes.equals("Live")) ? textColorBtnOff : textColorBtnOn);
    		VRButton.setOnClickListener(clickButton);
			
    		VRButtonLive.setVisibility(View.VISIBLE);
    		VRButtonLive.setBackgroundResource(HighRes.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		VRButtonLive.setTextColor(HighRes.equals("Live") ? textColorBtnOn : textColorBtnOff);
    		VRButtonLive.setOnClickListener(clickButton);
    		
    		VRButtonRec.setBackgroundResource(HighRes.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    		VRButtonRec.setTextColor(HighRes.equals("Record") ? textColorBtnOn : textColorBtnOff);
    		VRButtonRec.setOnClickListener(clickButton);
		}
  	}
    
  	// Clicked Stream Type button
  	private void clickStreamTypeBtn(String type) {
		if (o.IsIPCam && o.IsIpcamProfile) {
			if (!o.Quality.equals(type)) {
				o.Quality = type;
				// Profile type "0" to "3" maps to IpcamProfileUse 1 to 4, so "2" highlights
				// Profile3. A non-numeric type throws NumberFormatException here.
				o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
				cb.clickNewStreamType(type);
				
				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		}else {
			// Button labels VGA and QVGA stand for D1 and CIF on devices that list only those. The
			// mapped name is what gets stored and sent.
			if (type.equals("VGA") && o.VideoResolution.indexOf("VGA,") == -1 && o.VideoResolution.indexOf(",VGA") == -1)
				type = "D1";
			else if (type.equals("QVGA") && o.VideoResolution.indexOf("QVGA") == -1)
				type = "CIF";
			
			// Clicking the already active type does nothing, so no repeat stream request is made.
			if (!o.HighResolution.equals(type)) {
				o.HighResolution = type;
				cb.clickNewStreamType(type);

				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		}
  	}

  	// Update Video Resolution button
    public void setBackStreamTypePrev(String type) {
    	clickStreamTypeBtn(type);
 	}
    
    //-------------------------- E-PTZ Bar Menu ------------------------//
 	//clicked E-PTZ button
	private void showEZumSetupPanel(int ezumBtnIndex) {
		if (PtzSetupShowFlag) { //open E-PTZ cell
   			checkPtzSetupPanel(ezumBtnIndex);
   			
   			mUILib.GenEZumControlItems(getChannelNo(deviceId), ezumBtnIndex);
   			tuneEZumSetupPanel(ezumBtnIndex, false);
    	}else{
    		checkPtzSetupPanel(0); //Close All
    	}
	}

	//Fix E-PTZ Control Bar's position
	public void tuneEZumSetupPanel(final int ezumBtnIndex, boolean expBar) {
   		if (!bPortrait) {
   			if (expBar)
   				setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
	    	
	    	// The bar stays invisible while it is moved. The 100 ms delay lets layout finish so
	    	// getHeight() and the button position are real. It is made visible again even if
	    	// placing it failed.
	    	rlPtzSetupBar.setVisibility(View.INVISIBLE);
	    	Handler ezumHandler = new Handler();
	    	ezumHandler.postDelayed(new Runnable(){
	 			public void run() {			
			    	try {
			     		// Landscape E-PTZ buttons have ids offset by 2000000 from the portrait ids
			     		// (2032 becomes 2002032 below).
			     		ImageButton targetEZumImageBtn = (ImageButton) findViewById(ezumBtnIndex + 2000000);
			     		int position[] = new int[2];
			     		targetEZumImageBtn.getLocationOnScreen(position);
			     		
			     		int panelHeight = rlPtzSetupBar.getHeight();
			     		// Keeps the bar's bottom on screen. Example: ScreenHeight 1080, panel 300
			     		// and button top 900 give 1200 > 1080, so the top margin becomes 780.
			     		if (position[1] + panelHeight > ScreenHeight) {
			     			int yOffset = ScreenHeight - panelHeight;
				    		setViewMargins(rlPtzSetupBar, sc(150), yOffset, sc(60), 0);
			     		}else
			     			setViewMargins(rlPtzSetupBar, sc(150), position[1], sc(60), 0);
			    		
			    	}catch (Exception e) {
			    		Log.e("GGG", "e=" +  e.toString());
			    		e.printStackTrace();
			    	}
			    	rlPtzSetupBar.setVisibility(View.VISIBLE);
	 			}
	    	}, 100L);
   		}
 	}

	//Show or Hide E-PTZ Buttons
	public void ShowEZumPtzBtns() {
   		int cY = 0;
   		// The flag is flipped before the panel is rebuilt. The current page or scroll offset is
   		// saved first and restored after the rebuild.
   		EZumShowOn[M_SINGLE_CH] = !EZumShowOn[M_SINGLE_CH];
   		
    	if (bPortrait)
    		cY = vpPtzControl.getCurrentItem();
    	else
    		cY = svPtzControl_h.getScrollY();
   		
		// Only landscape dims the scroll view during the rebuild. The posted runnable restores
		// scroll and alpha after layout, because scrollTo before layout would have no effect.
		if (bPortrait);
		else
			svPtzControl_h.setAlpha(0.2f);
   		
    	initPtzControlPanel(); //Reload PTZ Control Panel
    	
    	if (bPortrait)
    		vpPtzControl.setCurrentItem(cY); 
    	else {
    		final int y = cY;
	    	svPtzControl_h.post(new Runnable() {
	    		public void run() {
	    			svPtzControl_h.scrollTo(0, y);
		    		svPtzControl_h.setAlpha(1.0f);
	    	    }
	    	});
    	}
    	
    	if (EZumShowOn[M_SINGLE_CH]) {
    		Handler ezumRecoverDelay = new Handler();
            ezumRecoverDelay.postDelayed(new Runnable(){
    			 public void run() {
    				updateEZumRecoverEn(M_SINGLE_CH);
    	    	 }
    		}, 100L);
   		}
	}

	//Cancel E-PTZ values to default value 
	static private HashMap<String, HashMap<String, String>> recoverEZum = new HashMap<String, HashMap<String, String>>();
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(this)
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.alert)
		.setMessage(R.string.ezumRecover)
    	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) { 
    	    }
        })
    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	RecoverEZumModify();
    	    }
        })
    	.show();
	}
	
	private void RecoverEZumModify() {
    	int channel = getChannelNo(deviceId);
    	EZumRecover[M_SINGLE_CH] = false;
		updateEZumRecoverEn(M_SINGLE_CH);

    	// Channels are 1-based and myEZum is 0-based. The local state is restored even when
    	// nothing is sent below.
    	o.myEZum[channel-1] = o.myEZumOrg[channel-1];

    	String ID = o.MAC + "-" + channel;
		HashMap<String, String> hm = recoverEZum.get(ID);
		// With nothing recorded for this device and channel, no reset command is sent.
		if (hm == null)
			return;
		
		// Builds "command=reset&channel=2&data=a:1,b:2" from two entries. Entry order follows
		// HashMap iteration and is not fixed.
		String url = "command=reset&channel=" + channel + "&data=";
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : hm.entrySet()) {
			if (isFirst) isFirst = false;
			else url += (",");
		
			url += (entry.getKey() + ":" + entry.getValue());
		}
		
		mUILib.showPtzCmdAnim(); //show E-Ptz Cmd Animation
		cb.sendEZumCGI(url);
		// Storing null has the same effect as removing the entry: the next change starts a fresh
		// map.
		recoverEZum.put(ID, null);
	}

	private void updateEZumRecover(String url, String task) {
		try {
			int channel = getChannelNo(deviceId);
	    	
			if (!EZumRecover[M_SINGLE_CH]) {
				EZumRecover[M_SINGLE_CH] = true;
				updateEZumRecoverEn(M_SINGLE_CH);
	    	}
	    	
	    	String[] seper = url.split("&");
			// Expects the code in the third "&"-separated part, for example "x=1&y=2&code=zoom"
			// gives "zoom". With fewer parts this throws and nothing is recorded, but the recover
			// button has already been enabled.
			String code = seper[2].replace("code=", "");

			String ID = o.MAC + "-" + channel;
			HashMap<String,String> hm = recoverEZum.get(ID);
			if (hm == null)
				hm = new HashMap<String, String>();
			
			// Only the first task seen for a code is kept, so a reset sends the value from before
			// the first change, not the latest one.
			if (hm.get(code) == null) {
				hm.put(code, task);
				recoverEZum.put(ID, hm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter hides the field of the same name.
	 */
	private void updateEZumRecoverEn(int M_SINGLE_CH) {
		try {
			boolean updata = EZumRecover[M_SINGLE_CH];
			if (bPortrait) {
				// Portrait id. The landscape button uses the same id plus 2000000.
				ImageButton targetBtn = (ImageButton) findViewById(2032);
				targetBtn.setEnabled(updata);
				targetBtn.setImageResource(updata ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d);
			}
			else {
				ImageButton targetBtn = (ImageButton) findViewById(2002032);
				targetBtn.setEnabled(updata);
				targetBtn.setImageResource(updata ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}		
	}
	public void SetEZumBarValue(String url,String data,String task) {
		// With null data the local value and recovery record stay as they are, but the command is
		// still sent.
		if(data!=null)
		{
		   int channel = getChannelNo(deviceId);
	       o.myEZum[channel-1] = data; //Update Data
	       updateEZumRecover(url,task);
		}
		mUILib.showPtzCmdAnim(); //show E-Ptz Cmd Animation
		cb.sendEZumCGI(url);
	}

}
