/*
 * Shows a full-screen loading animation while a background thread polls every 100 ms until the
 * previous session reports it has logged out, then opens the next screen and finishes. The static
 * WaitLiveOut picks the flag to wait on, LiveViewMobile.LivingFlag or PBRtspLib.LogOutOkFlag, and
 * GoToLive picks the target, LiveViewMobile or PlaybackCgi, so callers set both before starting
 * this activity.
 */
package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brimelin.homesysvideo.LiveViewMobile;
import com.brimelin.homesysvideo.R;

import push.plus.pelmetra.com.PBRtspLib;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgiLoading extends Activity {
    /**
     * Volatile because onDestroy clears it on the UI thread while the polling thread reads it;
     * false ends the wait and stops the navigation.
     */
    private volatile boolean PollStreamingFlag=false;
    public static boolean WaitLiveOut=false;
    public static boolean GoToLive=false;

   
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_pb_cgi_loading);
		
		final PlaybackCgiLoading mContext=this;
		
		  ImageView ivLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
	        if(ivLoadingAnim != null){
	            AnimationDrawable loadingAnimation = (AnimationDrawable) ivLoadingAnim.getDrawable();
	            loadingAnimation.start();
	        }  
	        
	        Log.v("AAA", ">>>>> PollStreamingTask run()...");
		    // wait until the previous session has logged out, then open the next screen
		    PollStreamingFlag = true;
		    new Thread(new Runnable() {
				public void run() {
					try {
						Log.v("AAA", "PollStreamingTask run()...");
						if (WaitLiveOut) {
							while (PollStreamingFlag && LiveViewMobile.LivingFlag) {
								Log.d("AAA", "wait for Live log out....");
								Thread.sleep(100);
							}
						} else {
							while (PollStreamingFlag && !PBRtspLib.LogOutOkFlag) {
								Log.d("AAA", "wait for PB log out....");
								Thread.sleep(100);
							}
						}
						// Checked again so that if the activity was destroyed during the wait, no
						// new screen is started.
						if (PollStreamingFlag) {
							startActivity(new Intent(mContext, GoToLive ? LiveViewMobile.class : PlaybackCgi.class));
							finish();
						}
					} catch (Exception e) {
						Log.e("AAA", e.getMessage());
					}
				}
			}).start();

	}
	 
    
	@Override  
	public void onDestroy() { 
		super.onDestroy();
		PollStreamingFlag=false;
	}
}
