/*
 * Shows the bundled privacy policy page, whose script reports the agree checkbox through a
 * JavaScript bridge. The Agree button is enabled and turned black only while that box is checked.
 * Agree stores EAGLEEYES_PRIVACY_POLICY as "YES" and restarts EagleEyes, which on a TV hands off
 * to EagleEyesTV, and that screen then moves past the policy.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

public class EagleEyesPrivacyPolicy extends Activity implements TypeDefine {
	/**
	 * Written by the bridge method and read by setAgreeEnable; starts false, so Agree begins
	 * disabled.
	 */
	private boolean AgreeEn = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(EagleEyesPrivacyPolicy.this, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.eagleeyes_privacy_policy);
    	if (DeviceList.HD_MODE) {	// Only HD mode needs to change orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
    	
    	WebView mWebView = (WebView) findViewById(R.id.webview);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	// The guard exists because setAllowUniversalAccessFromFileURLs only exists from API 16.
    	if (Build.VERSION.SDK_INT >= 16) {
    		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    	}
    	// Called from the page script when the agree checkbox changes
    	mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void SetCheckAgree(boolean bAgree) {
				AgreeEn = bAgree;
				setAgreeEnableHandler.sendEmptyMessage(0);
			}
    	}, "android");
    	
		mWebView.loadUrl("file:///android_asset/help/policy.html");
    	
    	Button btnCancel = (Button) findViewById(R.id.btnCancel);
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EagleEyesPrivacyPolicy.this.finish();
			}
		});

    	// Assigned before setAgreeEnable runs below, which dereferences it.
    	btnAgree = (Button) findViewById(R.id.btnAgree);
    	btnAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
				settings.edit().putString("EAGLEEYES_PRIVACY_POLICY","YES").commit();
				// Restart main activity
				startActivity(new Intent(EagleEyesPrivacyPolicy.this, EagleEyes.class));
				EagleEyesPrivacyPolicy.this.finish();
			}
		});
    	// Applies the initial disabled state before the page script reports anything.
    	setAgreeEnable();
	}
    
    private Button btnAgree;
    private void setAgreeEnable() {
    	btnAgree.setEnabled(AgreeEn);	// enabled only when agreed
		btnAgree.setTextColor(getResources().getColor(AgreeEn ? R.color.black : R.color.caldroid_middle_gray));
    }
    private Handler setAgreeEnableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, where view changes are allowed.
			setAgreeEnable();
		}
	};
   
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    @Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(EagleEyesPrivacyPolicy.this, false);
	}
}
