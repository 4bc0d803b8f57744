/*
 * Launcher activity: it shows a splash layout, then sends the user to the agreement screen or to
 * the device list, choosing the push-notification mode first. onCreate picks the layout and
 * orientation from the tablet check and hands TV devices over to EagleEyesTV. It also clears a
 * cached login preference once and turns on HTTP push for one locale. After the splash delay, or
 * at once on later launches, goToFirstScreen sets the static DeviceList flags that the next
 * screens read. It then starts Push_HttpService or asks Firebase for a token, and leaves the
 * activity only when that token result arrives. Static fields such as DevRegisterID, PrefTokenID
 * and showInitImage are shared with EagleEyesTV.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Holds static switches that other screens read, for example IsOEM in EagleEyesHelp and
 * IsOemNeutral, IsShowAgree and showInitImage in EagleEyesTV.
 */
public class EagleEyes extends Activity implements TypeDefine {

	static boolean IsOEM				= true;
	static boolean IsUpgradePlus		= false;
	static boolean IsPlusVersion		= false;
	static boolean IsOemHoneywell		= false;
	public static boolean IsOemUoi		= false;
	public static boolean IsOemNeutral	= false;
	static boolean IsShowAgree			= true;						// Show user agreement
	static boolean IsShowAD				= false;
	static boolean IsSupportHdMode		= true;						// Support HD mode
	static boolean IsWiFiQRCode			= true;						// Support WiFi QR code
	static boolean IsWiFiNVR			= true;						// Support WiFi NVR/DVR cloud
	static boolean IsFaceRecognition	= true;						// Support face recognition
	
	public static boolean ResetFcmInstanceID = true;				// Reset Firebase (FCM) instance ID on every start
	
	/**
	 * Push token from Firebase; updatePref loads it from Push_Prefs, and the completion listener
	 * replaces it, and EagleEyesTV reads and writes this same field.
	 */
	public static String DevRegisterID 	= null;
	/**
	 * Token read from HTTP_TOKEN_ID in goToFirstScreen; null means none is cached, which forces
	 * Push_HttpService to start.
	 */
	public static String PrefTokenID	= null;
	/**
	 * Static, so the splash delay runs only on the first launch in a process; later launches go
	 * straight to goToFirstScreen(). EagleEyesTV shares this flag.
	 */
	static boolean showInitImage 		= true;
    private static final String TAG = "HomeSysVideo";
    
	private SharedPreferences settings;
	/**
	 * Set from the tablet check; drives the layout and orientation here and is copied into
	 * DeviceList.HD_MODE for the later screens.
	 */
	private boolean HD_MODE = false;
	private String Agreement = null;
	private boolean GoHttpPush = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.v(TAG, "EagleEyes onCreate()");
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
       						 WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	
       	settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
       	// Because the default is true, a fresh token request is made on every launch unless this
       	// key was saved as false; this runs before the TV redirect, so EagleEyesTV uses the value
       	// loaded here.
       	ResetFcmInstanceID = settings.getBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", true);		// default is reset FcmInstanceID
       	
       	// Tablets run in HD mode, which means the landscape layout here and DeviceList.HD_MODE set
       	// in goToFirstScreen().
       	HD_MODE = PelmetraLib.isTablet(EagleEyes.this);
      	
       	// The redirect comes before setContentView and the splash check, so showInitImage is still
       	// true and EagleEyesTV gets its own splash; return stops the rest of onCreate on the
       	// finished activity.
       	if (PelmetraLib.isTvDevice(EagleEyes.this)) {
       		startActivity(new Intent(this, EagleEyesTV.class));
    		finish();
    		return;
       	}
		
        setContentView(HD_MODE ? R.layout.eagleeyes_hd : R.layout.eagleeyes);
        setRequestedOrientation(HD_MODE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // getString returns "" only while the key is absent, so the cached login entry is blanked
        // once; after that the key holds "1" and this block is skipped.
        String kelvin_test = settings.getString("kkk011", "");
        if (kelvin_test.equals("")) {
        	settings.edit().putString("kkk011", "1").commit();			// reset all old login information
        	settings.edit().putString("PELMETRA_CACHE_LOGIN_INFO_BY_TALVO", "").commit();	// reset server pref
        }
        
        // The locale string is compared literally, so only an exact "zh-Hans" selects HTTP push.
        String localeISO = PelmetraLib.GetLocaleIso(EagleEyes.this, 1);
        if (localeISO.equals("zh-Hans")) {		// Simplified Chinese locale uses HTTP push
        	GoHttpPush = true;
        }
        
        if (IsOemNeutral) PelmetraOEM.init();
        
        if (showInitImage) {
        	showInitImage = false;				// show the first image only once
        	// Waits 1500 ms on the splash layout; the handler then runs goToFirstScreen() on the
        	// main thread.
        	waitFirstScreenHandler.sendEmptyMessageDelayed(0, 1500);
        } else {
        	goToFirstScreen();
        }
    }
    
    /**
     * Built during construction on the main thread, so the handler is bound to the main looper and
     * goToFirstScreen runs on the UI thread.
     */
    Handler waitFirstScreenHandler = new Handler() {
		public void handleMessage(Message msg) {
	    	goToFirstScreen();
		}
	};
	
    @Override
    protected void onDestroy() {
    	// Drops a pending splash message so goToFirstScreen cannot start screens after the
    	// activity is gone, for example when the user backs out during the 1500 ms wait.
    	waitFirstScreenHandler.removeMessages(0);
    	super.onDestroy();
    }
	   
    private void goToFirstScreen() {
        // Reloads DevRegisterID from storage so the null test in the Firebase branch reflects the
        // saved token.
        updatePref(EagleEyes.this);
        
    	Agreement = settings.getString("EAGLEEYES_AGREEMENT", null);
        // Set before any next screen starts, because EagleEyesAgreement and EagleEyesHelp read
        // DeviceList.HD_MODE for their layout.
        DeviceList.HD_MODE = HD_MODE;
        // Any value other than "YES", including null, shows the agreement; its Agree button stores
        // "YES" and restarts this activity, which then passes this test.
        if (IsShowAgree && (Agreement == null || !Agreement.equals("YES"))) {		// Show User Agreement Activity?
	        	startActivity(new Intent(EagleEyes.this, EagleEyesAgreement.class));
        } else {
        	if (GoHttpPush) {
        		DeviceList.HttpPushFlag = true;
        		DeviceList.PushNotifySupportFlag = true;
        		
        		PrefTokenID = settings.getString("HTTP_TOKEN_ID", null);		// Get Token ID from Cache

               	// Starts the service when no token is cached or when no running service with
               	// Push_HttpService's class name is found.
               	if (PrefTokenID == null || !isPushHttpServiceRunning()) {   // Service has NOT been started before?
            		Log.v(TAG, "HTTP Push startService()");
                   	startService(new Intent(EagleEyes.this, Push_HttpService.class));
               	}
        		startActivity(new Intent(EagleEyes.this, DeviceList.class));
        	} else {
	        	// Example: with ResetFcmInstanceID at its default of true, a new token is
	        	// requested even when DevRegisterID was loaded, so the else branch runs only when
	        	// both a token exists and reset is false.
	        	if (DevRegisterID == null || ResetFcmInstanceID == true) {
	        		try {
		        		// The listener runs later; in both of its outcomes it opens DeviceList and
		        		// finishes this activity.
		        		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
		        			@Override
		        			public void onComplete(@NonNull Task<InstanceIdResult> task) {
		        				// On failure both push flags are turned off, and the user still
		        				// reaches the device list.
		        				if (!task.isSuccessful()) {
		        	                Log.w(TAG, "getInstanceId failed", task.getException());
		        	                DeviceList.HttpPushFlag = false;
		        	                DeviceList.PushNotifySupportFlag = false;
		        	        		startActivity(new Intent(EagleEyes.this, DeviceList.class));
		        	        		finish();
		        	                return;
		        	            }

		        	            // Get new Instance ID token
		        	    		SharedPreferences Pref = Push_Prefs.get(EagleEyes.this);
		        	            DevRegisterID = task.getResult().getToken();
		        	            // Saved under the same key that updatePref reads, so the next
		        	            // launch loads this token.
		        	            Pref.edit().putString("deviceRegistrationID", DevRegisterID).commit();
		        	            Log.d(TAG, "New DevRegisterID received");
		        	            
		        	            DeviceList.HttpPushFlag = false;
		        	            DeviceList.PushNotifySupportFlag = true;
		        	    		startActivity(new Intent(EagleEyes.this, DeviceList.class));
		        	    		finish();
		        	    		return;
		        			}
		        	    });
	        		} catch (IllegalStateException e) {
	        			// ignored
	        		}
	        		// Skips the finish() at the end, so the activity stays open until the listener
	        		// finishes it.
	        		return;
	        	} else {
	             	DeviceList.HttpPushFlag = false;
	             	DeviceList.PushNotifySupportFlag = true;
	        		startActivity(new Intent(EagleEyes.this, DeviceList.class));
	        	}
        	}
        }
        // Reached on every path except the Firebase request, so this launcher is removed from the
        // back stack.
        finish();
    }
    
    /**
     * Static so any context can refresh the shared DevRegisterID; it becomes null when Push_Prefs
     * holds no token.
     */
    public static void updatePref(Context context) {
   		SharedPreferences Pref = Push_Prefs.get(context);
   		DevRegisterID = Pref.getString("deviceRegistrationID", null);
   		Log.v(TAG, "DevRegisterID " + (DevRegisterID != null ? "set" : "null"));
    }
    
    /**
     * Compares each running service's class name with Push_HttpService's full name;
     * Integer.MAX_VALUE puts no limit on how many services are listed.
     */
    private boolean isPushHttpServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if (Push_HttpService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
