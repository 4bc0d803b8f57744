/*
 * Shows the app name and version as a title, plus a remote help page in a zoomable WebView, with
 * the layout chosen by DeviceList.HD_MODE. Once a page finishes loading, a script sets Lang and
 * deviceType variables for the page. A load error replaces the content with the title alone.
 * JavaScript alerts appear as native dialogs. The screen closes through its close or back icon, or
 * on the first touch outside its window.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class EagleEyesHelp extends Activity implements TypeDefine {
	/**
	 * Cleared after the first outside touch, so later touch events do not call finish() again.
	 */
	private boolean TouchOutsizeToClose = true;
	private Context mContext;
	private String winTitle = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(EagleEyesHelp.this, true);
    	mContext = this;
    	
    	try {
    		// The empty class name is only used to read the package name for the version lookup.
    		ComponentName comp = new ComponentName(EagleEyesHelp.this, "");
    		PackageInfo pInfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
    		
    		// Example: with IsOEM at its default of true the suffix is empty, giving "app name
    		// versionName"; a non-OEM build adds "(Plus)" or "(Lite)" from IsPlusVersion.
    		String ver = (EagleEyes.IsOEM ? "" : (EagleEyes.IsPlusVersion ? "(Plus)" : "(Lite)"));
    		
    		winTitle = getString(R.string.app_name) + ver + "  " + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
        
    	if (DeviceList.HD_MODE) {
			setContentView(R.layout.eagleeyes_help_hd);
			((TextView) findViewById(R.id.tvWinTitle)).setText(winTitle);
			
			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	finish();
		        }
		    });
		} else {					// Mobile mode supports changing style here
			// Theme and window feature are set before setContentView, which Android requires.
			setTheme(R.style.MobileActEmpty);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			PelmetraLib.SetStatusBarBgColor(EagleEyesHelp.this);	// Set Status-Bar Background Color
			setContentView(R.layout.eagleeyes_help);
			findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	finish();
		        }
		    });
			((TextView) findViewById(R.id.ivVersion)).setText(winTitle);	// show version text
		}
    	
    	WebView mWebView = (WebView) findViewById(R.id.webview);
    	mWebView.getSettings().setJavaScriptEnabled(true);				// support javascript
		mWebView.getSettings().setSupportZoom(true);					// support zoom
		mWebView.getSettings().setBuiltInZoomControls(true);			// support zoom control
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setInitialScale(1);									// forced to support zoom
		mWebView.getSettings().setUseWideViewPort(true);				// forced to support zoom

		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		
		// Final so the WebViewClient below can capture it.
		final String isoLan = PelmetraLib.GetLocaleIso(EagleEyesHelp.this, 1);
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
            public void onPageFinished(WebView view, String url) {
				// Pass language and device type to the page script
				String langStr = "Lang=" + '"' + isoLan + '"' + ";";
				String typeStr = "deviceType=" + '"' + "iphone" + '"' + ";";
				String mylan = langStr + typeStr;
				mWebView.loadUrl("javascript:(function(){" + mylan + "})()");
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Replaces the failed page with the window title as a heading.
				mWebView.loadData("<br><center><h1>" + winTitle + "</h1>", "text/html; charset=utf-8", "UTF-8");
			}
		});
		// The host comes from a system property of that name, with the same string as the default
		// when the property is unset.
		mWebView.loadUrl("https://" + System.getProperty("help.oem-portal.example", "help.oem-portal.example") + "/index.html");
    }
    
    /**
     * Shows page alerts as native dialogs.
     */
    final class MyWebChromeClient extends WebChromeClient {
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    		try {
    			PelmetraLib.NewAlertDialogBuilder(mContext)
    				.setIcon(R.drawable.ic_dialog_alert_holo_light)
    				.setTitle(R.string.alert)
    				.setMessage(message)
    				.setPositiveButton(android.R.string.ok, null)
    				.show();
	    		// Confirmed at once, so page script resumes without waiting for the dialog's OK.
	    		result.confirm();
    		} catch (Exception e) {
    			PelmetraLib.ELog(mContext, "MyWebChromeClient()", e);
    		}
    		// Returns true even after an exception, telling WebView the alert was handled so it
    		// shows no dialog of its own.
    		return true;
    	}
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    @Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(EagleEyesHelp.this, false);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Closes only on a touch that PelmetraLib judges to be outside the window, and only once.
    	if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(EagleEyesHelp.this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
    	return super.onTouchEvent(event);
    }
}
