/*
 * Activity that checks for ACCESS_COARSE_LOCATION and reports the outcome to its caller as an
 * activity result. If the permission is held, goOk returns RESULT_OK at once. Otherwise onCreate
 * issues a request, and the reply, routed through onRequestPermissionsResult, reaches
 * onPermissionsGranted (RESULT_OK) or onPermissionsDenied (result code 0x0001). Each of these
 * paths ends in onActivityResult, which sets the result and finishes.
 */
package com.pelmetra.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

import java.util.List;

public final class CoarseLocationPermission extends Activity implements TypeDefine, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "CoarseLocationPermission";

    /**
     * This activity has its own key in the shared "PREF" file, separate from the camera and audio
     * flags.
     */
    private static final String PREF_HAS_ASKED = "PREF_HAS_COARSE_LOCATION_ASKED";
    private static final int REQUEST_COARSE_LOCATION = 1009;
    /**
     * Only permission replies carrying this code reach the EasyPermissions callbacks.
     */
    private static final int REQUEST_PERMISSIONS = 0x0001;

    private SharedPreferences settings;
    private boolean hasAsked = false;
    public static boolean hasPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate()");
        settings = getSharedPreferences("PREF", 0);
        String pref_has_asked = settings.getString(PREF_HAS_ASKED, "");
        Log.v(TAG, "pref_has_asked = " + pref_has_asked);
        hasAsked = pref_has_asked.equals("true");

        if (hasPermissions()) {
            Log.v(TAG, "onCreate().... 111");
            goOk();
        } else {
            if (hasAsked) {
                Log.v(TAG, "onCreate().... 222");
                // On later launches without permission, the outcome of the request just issued
                // ends the activity through onPermissionsGranted or onPermissionsDenied.
            }
        }
    }

    private void goOk() {
        Log.v(TAG, "goOk()");
        // Calls onActivityResult directly to reuse its result-setting; the 1009 passed as
        // requestCode is ignored there.
        onActivityResult(REQUEST_COARSE_LOCATION, RESULT_OK, null);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "onActivityResult() resultCode=" + resultCode);

        // getParent() is non-null only when this activity is embedded in another; the result is
        // then set on that parent.
        if (getParent() == null) {
            setResult(resultCode, intent);
        } else {
            getParent().setResult(resultCode, intent);
        }

        finish();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Log.i(TAG, "onPermissionsGranted()");
        goOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Log.i(TAG, "onPermissionsDenied()");
        // 0x0001 is passed both as requestCode, which is ignored, and as resultCode, which the
        // caller receives.
        onActivityResult(REQUEST_PERMISSIONS, REQUEST_PERMISSIONS, null);
    }

    /**
     * Checks whether the coarse location permission has been granted, requesting it if not.
     **/
    @AfterPermissionGranted(REQUEST_PERMISSIONS)
    private boolean hasPermissions() {
        Log.v(TAG, "hasPermissions()");

        boolean res = false;

        // Use EasyPermissions to check if we have all of the permissions
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // While the permission is missing, a request is issued on every launch, and the asked flag
        // is written only if it was not already set.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            Log.v(TAG, "hasPermissions()  aaa");
            if (!hasAsked) {
                Log.v(TAG, "hasPermissions()  aaa hasAsked = true;");
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();
            }
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission),
                    REQUEST_PERMISSIONS, perms);
            res = false;
        } else {
            Log.v(TAG, "hasPermissions()  zzz");
            res = true;
        }

        return res;
    }
}
