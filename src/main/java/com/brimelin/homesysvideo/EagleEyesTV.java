/*
 * Launcher for TV devices, reached from EagleEyes, which has already loaded ResetFcmInstanceID. It
 * always uses the landscape HD layout and a 2200 ms splash. After the user agreement it also
 * requires the privacy policy to be accepted before the device list. Static state is shared with
 * EagleEyes: showInitImage, DevRegisterID, PrefTokenID and the build switches. When token
 * retrieval fails, it shows a dialog and waits for OK before opening the device list with push
 * off.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.DialogInterface;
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

public class EagleEyesTV extends Activity implements TypeDefine {

	private static final String TAG = "EagleEyesTV";
	private SharedPreferences settings;
	private String Agreement = null;
	private String PrivacyPolicy = null;
	private boolean GoHttpPush = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.v(TAG, "EagleEyesTV onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
       						 WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	
       	settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
      	
        setContentView(R.layout.eagleeyes_hd);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // Uses its own marker key, so the cached login entry is blanked once on this path even if
        // the phone path already did so.
        String kelvin_test = settings.getString("kkk007", "");
        if (kelvin_test.equals("")) {
        	settings.edit().putString("kkk007", "1").commit();			// reset all old login information
        	settings.edit().putString("PELMETRA_CACHE_LOGIN_INFO_BY_TALVO", "").commit();	// reset server pref
        }
        
        String localeISO = PelmetraLib.GetLocaleIso(EagleEyesTV.this, 1);
        if (localeISO.equals("zh-Hans")) {		// Simplified Chinese locale uses HTTP push
        	GoHttpPush = true;
        }
        
        if (EagleEyes.IsOemNeutral) PelmetraOEM.init();
        
        // Shared with EagleEyes, so only the first launch in a process shows the splash, whichever
        // activity runs first.
        if (EagleEyes.showInitImage) {
        	EagleEyes.showInitImage = false;		// show the first image only once
        	waitFirstScreenHandler.sendEmptyMessageDelayed(0, 2200);
        } else {
        	goToFirstScreen();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Removes the pending splash message so goToFirstScreen does not run after destruction.
    	waitFirstScreenHandler.removeMessages(0);
    	super.onDestroy();
    }
    
    Handler waitFirstScreenHandler = new Handler() {
		public void handleMessage(Message msg) {
	    	goToFirstScreen();
		}
	};
	   
	private void goToFirstScreen() {
	   updatePref(EagleEyesTV.this);
	   
	   Agreement = settings.getString("EAGLEEYES_AGREEMENT", null);
	   PrivacyPolicy = settings.getString("EAGLEEYES_PRIVACY_POLICY", null);
	   // Forced true so the agreement and policy screens request landscape.
	   DeviceList.HD_MODE = true;		// Always HD mode on TV
	   if (EagleEyes.IsShowAgree && (Agreement == null || !Agreement.equals("YES"))) {		// Show User Agreement Activity?
		   startActivity(new Intent(EagleEyesTV.this, EagleEyesAgreement.class));
	   } else {
		   // Checked only after the agreement is accepted; both screens restart EagleEyes on
		   // Agree, which redirects back here through its TV check.
		   if (PrivacyPolicy == null || !PrivacyPolicy.equals("YES")) {
			   startActivity(new Intent(EagleEyesTV.this, EagleEyesPrivacyPolicy.class));
		   } else {
			   if (GoHttpPush) {
				   DeviceList.HttpPushFlag = true;
				   DeviceList.PushNotifySupportFlag = true;
					
				   EagleEyes.PrefTokenID = settings.getString("HTTP_TOKEN_ID", null);		// Get Token ID from Cache
						
				   // Starts the service when no token is cached or when no service with
				   // Push_HttpService's class name is running.
				   if (EagleEyes.PrefTokenID == null || !isPushHttpServiceRunning()) {   // Service has NOT been started before?
					   Log.v(TAG, "HTTP Push startService()");
					   startService(new Intent(EagleEyesTV.this, Push_HttpService.class));
				   }
				   startActivity(new Intent(EagleEyesTV.this, DeviceList.class));
			   } else {
					// Uses the reset flag that EagleEyes.onCreate loaded before redirecting; with
					// its default of true a new token is always requested.
					if (EagleEyes.DevRegisterID == null || EagleEyes.ResetFcmInstanceID == true) {
						FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
		        			@Override
		        			public void onComplete(@NonNull Task<InstanceIdResult> task) {
		        				if (!task.isSuccessful()) {
		        	                Log.w(TAG, "getInstanceId failed", task.getException());
		        	                // The activity stays open behind the dialog; only OK turns
		        	                // push off, opens DeviceList and finishes.
		        	                PelmetraLib.NewAlertDialogBuilder(EagleEyesTV.this).setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert)
	        	        				.setMessage("Cannot get token of Google Service(FCM) for Push Video!")
	        	        				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        	        			   public void onClick(DialogInterface dialog, int which) {
					        	                DeviceList.HttpPushFlag = false;
					        	                DeviceList.PushNotifySupportFlag = false;
					        	        		startActivity(new Intent(EagleEyesTV.this, DeviceList.class));
					        	        		finish();
	        	        			   }}).show();
		        	                // This return leaves only onComplete. The return after the
		        	                // request is what keeps goToFirstScreen() from finishing early.
		        	                return;
		        	            }

		        	            // Get new Instance ID token
		        	    		SharedPreferences Pref = Push_Prefs.get(EagleEyesTV.this);
		        	            EagleEyes.DevRegisterID = task.getResult().getToken();
		        	            // Stored under the key that updatePref reads on the next launch.
		        	            Pref.edit().putString("deviceRegistrationID", EagleEyes.DevRegisterID).commit();
		        	            Log.d(TAG, "New DevRegisterID received");
		        	            
		        	            DeviceList.HttpPushFlag = false;
		        	            DeviceList.PushNotifySupportFlag = true;
		        	    		startActivity(new Intent(EagleEyesTV.this, DeviceList.class));
		        	    		finish();
		        	    		return;
		        			}
		        	    });
						// Skips the finish() below; the listener or the dialog's OK finishes the
						// activity.
						return;
		        	} else {
		             	DeviceList.HttpPushFlag = false;
		             	DeviceList.PushNotifySupportFlag = true;
		        		startActivity(new Intent(EagleEyesTV.this, DeviceList.class));
		        	}
			   }
		   }
	   }
	   // Reached on every path except the token request, so this launcher does not stay in the
	   // back stack.
	   finish();
	}

	/**
	 * Writes the shared EagleEyes.DevRegisterID, null when Push_Prefs holds no token, without the
	 * logging that EagleEyes.updatePref adds.
	 */
	public static void updatePref(Context context) {
		SharedPreferences Pref = Push_Prefs.get(context);
		EagleEyes.DevRegisterID = Pref.getString("deviceRegistrationID", null);
	}
    
	/**
	 * Matches running services by Push_HttpService's full class name, with no limit on the list
	 * size.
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
