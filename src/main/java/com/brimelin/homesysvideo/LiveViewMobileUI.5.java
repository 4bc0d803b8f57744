package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Live-view activity holding the PTZ toolbar and its setup panels. Most toolbar actions have two
 * buttons, view id N and N+2000000 (e.g. 2019 and 2002019); both are updated together and either
 * may be absent, hence the null checks.
 */
public class LiveViewMobileUI  extends Activity implements TypeDefine{
	public Callback cb;
	private ImageView ivQuickPTZ;
	private int textColorBtnOn = 0, textColorBtnOff = 0;
	
	public LiveOO o = new LiveOO();
	
	public boolean
		PtzOn = false, 
		NvrPtzSwipeForDPTZ = false,
		bRecord = false,
		PtzSetupShowFlag = false;
	
	private int
		iAlarmoutDuration = -1, 
		iPreset = -1;
	
	private View.OnClickListener clickButton;
	private View.OnLongClickListener longClickButton;
	private SeekBar.OnSeekBarChangeListener changeSeekBBar;
	
	private Context mContext;
	/**
	 * Shows the local HTML page at mHA.HA_Path over the live view when mHA.HA_Enable is set. Any
	 * exception while setting up hides the view instead of leaving it half-built.
	 */
	@SuppressLint("JavascriptInterface")
	private void setHA(){
		if(null!=mHA && mHA.HA_Enable){
			LOG(TypeDefine.LL.V,"HA_Path = "+mHA.HA_Path);
			
			try{
				mWebViewHA = (WebView)findViewById(R.id.WebViewHA);
				mWebViewHA.setBackgroundColor(0x00000000);
				WebSettings w = mWebViewHA.getSettings();
				w.setJavaScriptEnabled(true);
				mWebViewHA.setWebChromeClient(new MyWebChromeClient());
				// setAllowUniversalAccessFromFileURLs exists only from API 16, so older devices
				// skip it.
				if(Build.VERSION.SDK_INT >= 16)
					mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
				// The camera values are injected only once the page has loaded, so the page's
				// globals exist before they are assigned.
				mWebViewHA.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						// values are quoted and escaped so they cannot break out of the script
						String ss = "CamURI = " + JSONObject.quote(String.valueOf(o.URI)) + ";";
							ss += "CamUserName = " + JSONObject.quote(String.valueOf(o.Username)) + ";";
							ss += "CamPassword = " + JSONObject.quote(String.valueOf(o.Password)) + ";";
						mWebViewHA.loadUrl("javascript:(function(){" + ss + "})()"); 
					}
					@Override
					public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
						// A load error reports the connection problem and removes the overlay, so
						// a broken page is never left on screen.
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						hideWebViewHA();
					}
				});
				// These methods are exposed to the page's script as window.android. WebView calls
				// them on a background thread, which is why hiding goes through a Handler.
				mWebViewHA.addJavascriptInterface(new Object(){
					@JavascriptInterface 
					public void setHide() {
						hideWebViewHA();
					}
					@JavascriptInterface
					public void init(final int w, final int h, final String s) {
						try{
							// Records the size the page reports. Exceptions are swallowed so a bad
							// call from script cannot reach the WebView thread.
							mHA.HA_Width = w;
							mHA.HA_Height = h;
							LOG(TypeDefine.LL.V,"init().... "+mHA.HA_Width+"x"+mHA.HA_Height+"  "+s);
						}catch(Exception e){}
					}
				}, "android");
				mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
				mWebViewHA.setVisibility(View.VISIBLE);
			}catch(Exception e){
				hideWebViewHA();
			}
		}
		LOG(TypeDefine.LL.V,"setHA()....");
	}
	private void hideWebViewHA() {
		// Posts to handlerHideHA so the view is changed on the thread that owns it, whichever
		// thread called this.
		handlerHideHA.sendEmptyMessage(0);
	}
	private Handler handlerHideHA;
	public WebView mWebViewHA;
	public HAOO mHA;
	final class MyWebChromeClient extends	WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, 
				String message, JsResult result) {
			LOG(TypeDefine.LL.V,"from web alert -> "+message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
			.setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
			// Confirming at once and returning true lets the page's script continue without
			// waiting for the native dialog to close.
			result.confirm();
			return true;
		}
	}
	
	
	private void showLEDLevelPanel(){
		if(PtzSetupShowFlag){
			// Each panel opener passes its own panel id when PtzSetupShowFlag is set, and 0
			// otherwise.
			checkPtzSetupPanel(2005);
			updateLEDLevelBtn();
		}else{
			checkPtzSetupPanel(0);
		}
	}
	private void updateLEDLevelBtn(){
		SeekBar sb = (SeekBar)findViewById(R.id.sbBbarLED);
		// The listener is attached before the current level is requested, so the reply can land in
		// a seek bar that already reports changes.
		sb.setOnSeekBarChangeListener(changeSeekBBar);
		cb.getLEDLevel();
	}
	public void updateLEDLevelProgress(String s){
		try{
			SeekBar sb = (SeekBar)findViewById(R.id.sbBbarLED);
			// A missing seek bar or a non-numeric reply leaves the progress unchanged.
			sb.setProgress(Integer.parseInt(s));
		}catch (Exception e) {}
		
	}
	
	
	private void showShutterLevelPanel(){
		if(PtzSetupShowFlag){
			checkPtzSetupPanel(2023);
			updateShutterLevelBtn();
		}else{
			checkPtzSetupPanel(0);
		}
	}
	private void updateShutterLevelBtn(){
		SeekBar sb = (SeekBar)findViewById(R.id.sbBbarShutter);
		sb.setOnSeekBarChangeListener(changeSeekBBar);
		cb.getShutterLevel();
	}
	public void updateShutterLevelProgress(String s){
		try{
			SeekBar sb = (SeekBar)findViewById(R.id.sbBbarShutter);
			sb.setProgress(Integer.parseInt(s));
		}catch (Exception e) {}
		
	}
	
	
	private void showPresetPanel(){
		if(PtzSetupShowFlag){
			checkPtzSetupPanel(2012);
			updatePresetBtn();
		}else{
			checkPtzSetupPanel(0);
		}
	}
	private void updatePresetBtn(){
		TextView 
		tv1 = (TextView)findViewById(R.id.tvPreset1),
		tv2 = (TextView)findViewById(R.id.tvPreset2),
		tv3 = (TextView)findViewById(R.id.tvPreset3),
		tv4 = (TextView)findViewById(R.id.tvPreset4),
		tv5 = (TextView)findViewById(R.id.tvPreset5),
		tv6 = (TextView)findViewById(R.id.tvPreset6);
		
		// Presets are numbered 1 to 6. Any other value, including the initial -1, highlights none
		// of them.
		tv1.setBackgroundResource(iPreset==1?R.drawable.btn_ptz_left_on:R.drawable.btn_ptz_left_off);
		tv2.setBackgroundResource(iPreset==2?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv3.setBackgroundResource(iPreset==3?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv4.setBackgroundResource(iPreset==4?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv5.setBackgroundResource(iPreset==5?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		tv6.setBackgroundResource(iPreset==6?R.drawable.btn_ptz_right_on:R.drawable.btn_ptz_right_off);
		
		tv1.setTextColor(iPreset==1?textColorBtnOn:textColorBtnOff);
		tv2.setTextColor(iPreset==2?textColorBtnOn:textColorBtnOff);
		tv3.setTextColor(iPreset==3?textColorBtnOn:textColorBtnOff);
		tv4.setTextColor(iPreset==4?textColorBtnOn:textColorBtnOff);
		tv5.setTextColor(iPreset==5?textColorBtnOn:textColorBtnOff);
		tv6.setTextColor(iPreset==6?textColorBtnOn:textColorBtnOff);
		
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
	public void setPresetBtn(int iPreset){
		this.iPreset = iPreset;
		updatePresetBtn();
	}
	private void clickPresetBtn(final int value, final int btnId){
		// Tapping the preset that is already selected sends no command.
		if(iPreset != value){
			setPresetBtn(value);
			cb.clickSetPtzCommand(btnId);
		}
	}
	
	
	
	private void showIRIntensityPanel(){
		if(PtzSetupShowFlag){
			this.checkPtzSetupPanel(2004);
			this.updateIRIntensityBtn();
			// The buttons are first drawn from the cached o.IRIntensityValue, then the device's
			// current value is requested.
			cb.getIRIntensity();
		}else{
			this.checkPtzSetupPanel(0);
		}
	}
	public void updateIRIntensityBtn(){
		ImageView iv = (ImageView)findViewById(R.id.ivIRI_Off);
		// Returns early while the panel is not inflated.
		if(iv==null) return;
		// Intensity levels are 0 (off), 5 (normal) and 10 (enhanced). Any other value highlights
		// no button.
		iv.setBackgroundResource(o.IRIntensityValue==0?R.drawable.btn_ptz_left_on_lite:R.drawable.btn_ptz_left_off);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivIRI_Normal);
		iv.setBackgroundResource(o.IRIntensityValue==5?R.drawable.btn_ptz_middle_on_lite:R.drawable.btn_ptz_middle_off);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivIRI_Enhence);
		iv.setBackgroundResource(o.IRIntensityValue==10?R.drawable.btn_ptz_right_on_lite:R.drawable.btn_ptz_right_off);
		iv.setOnClickListener(clickButton);
		
		updateIRControlBtn();
	}
	private void SetIRI(final int value){
		// No command is sent for the level already shown, and 10 is sent only after the user
		// confirms.
		if(value == o.IRIntensityValue) return;
		if(value ==10) {
			IRI_EnhanceConfirm();
		}
		else {cb.setIRIntensity(value);}
	}
	private void IRI_EnhanceConfirm(){
		PelmetraLib.NewAlertDialogBuilder(this)
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.alert)
		.setMessage(R.string.irienhance)
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				cb.setIRIntensity(10);
			}
		})
		.show();
	}
	
	
	
	private void showAlarmOutDurationPanel(){
		if(PtzSetupShowFlag){
			this.checkPtzSetupPanel(2019);
			this.updateAlarmOutDurationBtn();
		}else{
			this.checkPtzSetupPanel(0);
		}
	}
	private void updateAlarmOutDurationBtn(){
		ImageView iv = (ImageView)findViewById(R.id.ivAlarmOutDur03s);
		if(iv==null) return;
		// Durations are in seconds: 3, 5, 10, 20, 30 and 0. -1, the initial value, highlights
		// none.
		iv.setBackgroundResource(iAlarmoutDuration==3?R.drawable.btn_ptz_left_on:R.drawable.btn_ptz_left_off);
		iv.setImageResource(iAlarmoutDuration==3?R.drawable.ptz_alarmoutdur_03s_w:R.drawable.ptz_alarmoutdur_03s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur05s);
		iv.setBackgroundResource(iAlarmoutDuration==5?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==5?R.drawable.ptz_alarmoutdur_05s_w:R.drawable.ptz_alarmoutdur_05s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur10s);
		iv.setBackgroundResource(iAlarmoutDuration==10?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==10?R.drawable.ptz_alarmoutdur_10s_w:R.drawable.ptz_alarmoutdur_10s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur20s);
		iv.setBackgroundResource(iAlarmoutDuration==20?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==20?R.drawable.ptz_alarmoutdur_20s_w:R.drawable.ptz_alarmoutdur_20s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur30s);
		iv.setBackgroundResource(iAlarmoutDuration==30?R.drawable.btn_ptz_middle_on:R.drawable.btn_ptz_middle_off);
		iv.setImageResource(iAlarmoutDuration==30?R.drawable.ptz_alarmoutdur_30s_w:R.drawable.ptz_alarmoutdur_30s);
		iv.setOnClickListener(clickButton);
		
		iv = (ImageView)findViewById(R.id.ivAlarmOutDur00s);
		iv.setBackgroundResource(iAlarmoutDuration==0?R.drawable.btn_ptz_right_on:R.drawable.btn_ptz_right_off);
		iv.setImageResource(iAlarmoutDuration==0?R.drawable.ptz_alarmoutdur_00s_w:R.drawable.ptz_alarmoutdur_00s);
		iv.setOnClickListener(clickButton);
	}
	private void clickAlarmOutDurationBtn(final int iAlarmoutDuration){
		// Choosing the duration already set sends nothing. Any new choice turns both toolbar icons
		// red.
		if(this.iAlarmoutDuration != iAlarmoutDuration){
			this.iAlarmoutDuration = iAlarmoutDuration;
			cb.clickAlarmOutDuration(iAlarmoutDuration);
			ImageButton ib = (ImageButton)findViewById(2019);
			if(ib!=null)ib.setImageResource(R.drawable.ptz_alarmout_r);
			ib = (ImageButton)findViewById(2002019);
			if(ib!=null)ib.setImageResource(R.drawable.ptz_alarmout_r);
			updateAlarmOutDurationBtn();
		}
	}
	public void setAlarmOutDurationBtn(final int iAlarmoutDuration) {
		LOG(TypeDefine.LL.V,"setAlarmOutDurationBtn() iSecond="+iAlarmoutDuration);
		this.iAlarmoutDuration = iAlarmoutDuration;
		ImageButton ib = (ImageButton)findViewById(2019);
		// -1 shows the "_b" icon, and any other duration shows the red one.
		if(ib!=null)ib.setImageResource(this.iAlarmoutDuration==-1?R.drawable.ptz_alarmout_b:R.drawable.ptz_alarmout_r);
		ib = (ImageButton)findViewById(2002019);
		if(ib!=null){
			ib.setImageResource(this.iAlarmoutDuration==-1?R.drawable.ptz_alarmout_b:R.drawable.ptz_alarmout_r);			
		}
		updateAlarmOutDurationBtn();
	}
	private void SetAlarmOut(){
		o.myAlarmOutOn = !o.myAlarmOutOn;
		ImageButton ib = (ImageButton)findViewById(2019);
		if(ib!=null)ib.setImageResource(o.myAlarmOutOn?R.drawable.ptz_alarmout_r:R.drawable.ptz_alarmout);
		ib = (ImageButton)findViewById(2002019);
		if(ib!=null)ib.setImageResource(o.myAlarmOutOn?R.drawable.ptz_alarmout_r:R.drawable.ptz_alarmout_w);
		cb.clickSetAlarmOut(o.myAlarmOutOn);
	}

	private void SetPtzSwipe(final boolean turnOn){
		ImageButton ib = (ImageButton)findViewById(2026);
		ImageButton ibL = (ImageButton)findViewById(2002026);
		// true toggles swipe mode and keeps the buttons enabled. false forces it off and greys out
		// and disables both buttons.
		if(turnOn){
			PtzOn = PtzOn?false:true;
			if(ib!=null){
				ib.setImageResource(PtzOn?R.drawable.ptz_swipe_r:R.drawable.ptz_swipe);
				ib.setEnabled(true);
			}
			if(ibL!=null){
				ibL.setImageResource(PtzOn?R.drawable.ptz_swipe_r:R.drawable.ptz_swipe_w);
				ibL.setEnabled(true);
			}
			PelmetraLib.showToast(mContext,PtzOn?R.string.ptzOn:R.string.ptzOff);
		}else{
			PtzOn=false;
			if(ib!=null){
				ib.setImageResource(R.drawable.ptz_swipe_g);
				ib.setEnabled(false);
			}
			if(ibL!=null){
				ibL.setImageResource(R.drawable.ptz_swipe_g);
				ibL.setEnabled(false);
			}
		}
		// The gesture panel is enabled exactly when swipe mode is off.
		setGesturePanel(!PtzOn);
	}
	
	private void SetQuickPTZ(){
		o.myQuickPtzOn = !o.myQuickPtzOn;
		ImageButton ib = (ImageButton)findViewById(2027);
		if(ib!=null)ib.setImageResource(o.myQuickPtzOn?R.drawable.ptz_quick_ptz_r:R.drawable.ptz_quick_ptz);
		ib = (ImageButton)findViewById(2002027);
		if(ib!=null)ib.setImageResource(o.myQuickPtzOn?R.drawable.ptz_quick_ptz_r:R.drawable.ptz_quick_ptz_w);
		ivQuickPTZ.setVisibility(o.myQuickPtzOn?View.VISIBLE:View.GONE);
		PelmetraLib.showToast(mContext,o.myQuickPtzOn?R.string.quickPtzOn:R.string.quickPtzOff);
	}

	private void SetFaceRecognition(){
		o.myFaceRecogOn = !o.myFaceRecogOn;
		ImageButton ib = (ImageButton)findViewById(1999);
		if(ib!=null)ib.setImageResource(o.myFaceRecogOn?R.drawable.ptz_face_r:R.drawable.ptz_face);
		ib = (ImageButton)findViewById(2001999);
		if(ib!=null)ib.setImageResource(o.myFaceRecogOn?R.drawable.ptz_face_r:R.drawable.ptz_face_w);
		cb.clickSetPtzCommand(o.myFaceRecogOn?PelmetraLib.PTZ_FACE_RECOG_ON:PelmetraLib.PTZ_FACE_RECOG_OFF);
	}
	private void setDPTZ_OFF(){
		// This only ever switches DPTZ off. It toggles only when DPTZ is supported and currently
		// on.
		if(o.myPtzDPTZ&&o.myPtzDPTZOn){
			SetDPTZ();
		}
	}
	private void SetDPTZ(){
		o.myPtzDPTZOn = !o.myPtzDPTZOn;
		showDPTZ_Btns();
		cb.clickSetDPTZ(o.myPtzDPTZOn);
		// SetPtzSwipe(true) toggles, so it is called only while PtzOn is false, which guarantees
		// it ends up on. Swipe is switched off with DPTZ only when NvrPtzSwipeForDPTZ is set.
		if(o.myPtzDPTZOn&&!PtzOn){
			SetPtzSwipe(true);
		}else if(NvrPtzSwipeForDPTZ&&!o.myPtzDPTZOn){
			SetPtzSwipe(false);
		}
	}
	public void showDPTZ_Btns(){
		ImageButton ib = (ImageButton)findViewById(2009);
		if(ib!=null)ib.setImageResource(o.myPtzDPTZOn?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz);
		ib = (ImageButton)findViewById(2002009);
		if(ib!=null)ib.setImageResource(o.myPtzDPTZOn?R.drawable.ptz_dptz_r:R.drawable.ptz_dptz_w);
	}
	
	
	public void showFrameRateBtn(){
		ImageButton ib = (ImageButton)findViewById(2030);
		// A value of 1 shows the normal icon, and any other value shows the red one.
		if(ib!=null)ib.setImageResource(o.FrameRateControlValue==1?R.drawable.ptz_frame_rate_ctrl:R.drawable.ptz_frame_rate_ctrl_r);
		ib = (ImageButton)findViewById(2002030);
		if(ib!=null) ib.setImageResource(o.FrameRateControlValue==1?R.drawable.ptz_frame_rate_ctrl_w:R.drawable.ptz_frame_rate_ctrl_r);
	}
	private void SetFrameRateControl() {
		cb.clickSetFrameRateControl();
	}
	private void SetRecord(){
		bRecord=bRecord?false:true;
		updateRecordBtn();
		cb.clickSetRecord(bRecord);
	}
	public void updateRecordBtn(){
		ImageButton ib = (ImageButton)findViewById(2022);
		if(ib!=null)ib.setImageResource(bRecord?R.drawable.ptz_manual_record_r:R.drawable.ptz_manual_record);
		ib = (ImageButton)findViewById(2002022);
		if(ib!=null)ib.setImageResource(bRecord?R.drawable.ptz_manual_record_r:R.drawable.ptz_manual_record_w);
	}

	private void SetIRControl() {
		try{
			// getCurrentCH() is 1-based while the array is 0-based. For an out-of-range channel
			// the toggle is skipped, but the command below is still sent.
			int iCH = cb.getCurrentCH()-1;
			o.myPtzIRControlOn[iCH] = !o.myPtzIRControlOn[iCH];
		}catch(Exception e){}
		updateIRControlBtn();
		cb.clickSetIRControl();
	}
	public void updateIRControlBtn(){
		boolean isOn = false;
		try{
			// If the channel index fails, the buttons show IR control as off.
			int iCH = cb.getCurrentCH()-1;
			isOn =  o.myPtzIRControlOn[iCH];
		}catch(Exception e){
			
		}
		ImageButton ib = (ImageButton)findViewById(2004);
		if(ib!=null)ib.setImageResource(isOn?R.drawable.ptz_ircontrol_r:R.drawable.ptz_ircontrol);
		ib = (ImageButton)findViewById(2002004);
		if(ib!=null) ib.setImageResource(isOn?R.drawable.ptz_ircontrol_r:R.drawable.ptz_ircontrol_w);
	}
	
	private void SetFocusZone() {
		ImageButton ib = (ImageButton)findViewById(2029);
		// The icons are set red here and nothing in this method resets them.
		if(ib!=null)ib.setImageResource(R.drawable.ptz_focus_zone_r);
		ib = (ImageButton)findViewById(2002029);
		if(ib!=null)ib.setImageResource(R.drawable.ptz_focus_zone_r);
		cb.clickSetFocusZone();
	}
	
	private void showHaPanel(){
		if(PtzSetupShowFlag){
			this.checkPtzSetupPanel(2024);
			this.setHA();
		}else{
			this.checkPtzSetupPanel(0);
		}
	}
}
