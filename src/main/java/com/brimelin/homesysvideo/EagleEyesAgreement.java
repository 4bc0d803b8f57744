/*
 * Shows the user agreement in a WebView loaded from app assets by locale. Cancel only closes the
 * screen. Agree stores EAGLEEYES_AGREEMENT as "YES" and restarts EagleEyes, whose goToFirstScreen
 * then moves on past this screen.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class EagleEyesAgreement extends Activity implements TypeDefine {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the false call in finish(), so opening and closing play matching animations.
        PelmetraLib.TranslateAnimation(EagleEyesAgreement.this, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.eagleeyes_agreement);
    	// Relies on DeviceList.HD_MODE having been set by EagleEyes or EagleEyesTV before this
    	// screen starts.
    	if (DeviceList.HD_MODE) {	// Only HD mode needs to change orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
    	
    	WebView mWebView = (WebView) findViewById(R.id.webview);
		
		String isoLan2 = PelmetraLib.GetLocaleIso(EagleEyesAgreement.this, 3);
		// The asset path ends with the locale code returned here.
		mWebView.loadUrl("file:///android_asset/help/" + isoLan2);
    	
    	Button btnCancel = (Button) findViewById(R.id.btnCancel);
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EagleEyesAgreement.this.finish();
			}
		});

    	Button btnAgree = (Button) findViewById(R.id.btnAgree);
    	btnAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the same preference file name as the launchers so their goToFirstScreen
				// sees the stored answer.
				SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
				settings.edit().putString("EAGLEEYES_AGREEMENT","YES").commit();
				// Restart main activity
				startActivity(new Intent(EagleEyesAgreement.this, EagleEyes.class));
				EagleEyesAgreement.this.finish();
			}
		});
	}
   
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    @Override
	public void finish() {
		super.finish();
		// Every exit goes through finish(), both buttons included, so the closing animation always
		// plays.
		PelmetraLib.TranslateAnimation(EagleEyesAgreement.this, false);
	}
}
