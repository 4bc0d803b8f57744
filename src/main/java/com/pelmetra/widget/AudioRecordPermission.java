/*
 * Activity that only obtains RECORD_AUDIO and reports back to whoever started it. onCreate checks
 * the permission. If it is held, goOk sets RESULT_OK and finishes. Otherwise a request is issued,
 * and the system's answer passes through onRequestPermissionsResult to onPermissionsGranted or
 * onPermissionsDenied, which end the activity with success or with result code 0x0001. A flag in
 * the "PREF" preferences records that a request has been made at least once.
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

public final class AudioRecordPermission extends Activity implements TypeDefine, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "AudioRecordPermission";

    /**
     * This key is specific to this permission, so its flag in the shared "PREF" file stays
     * separate from the other permission activities.
     */
    private static final String PREF_HAS_ASKED = "PREF_HAS_AUDIO_RECORD_ASKED";
    private static final int REQUEST_AUDIO_RECORD = 1008;
    private static final int REQUEST_AUDIO_RECORD_PERMISSIONS = 0x0001;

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
        // A missing key reads as the empty string, so the first launch starts with hasAsked false.
        hasAsked = pref_has_asked.equals("true");

        if (hasCameraPermissions()) {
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
        onActivityResult(REQUEST_AUDIO_RECORD, RESULT_OK, null);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "onActivityResult() resultCode=" + resultCode);

        // When this activity is embedded in a parent, the result is set on the parent, since that
        // is the activity whose result reaches the caller. requestCode is ignored, so only
        // resultCode matters on every path.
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
        // Only answers carrying request code 0x0001 go on to the callbacks; any others are
        // dropped.
        if (requestCode == REQUEST_AUDIO_RECORD_PERMISSIONS) {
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
        // Reports 0x0001 as the result code rather than RESULT_OK, so the caller can tell a
        // refusal from success.
        onActivityResult(REQUEST_AUDIO_RECORD_PERMISSIONS, REQUEST_AUDIO_RECORD_PERMISSIONS, null);
    }

    /**
     * Checks whether the audio record permission has been granted, requesting it if not.
     **/
    @AfterPermissionGranted(REQUEST_AUDIO_RECORD_PERMISSIONS)
    private boolean hasCameraPermissions() {
        Log.v(TAG, "hasCameraPermissions()");

        boolean res = false;

        // Use EasyPermissions to check if we have all of the permissions
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            Log.v(TAG, "hasCameraPermissions()  aaa");
            if (!hasAsked) {
                Log.v(TAG, "hasCameraPermissions()  aaa hasAsked = true;");
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();
            }
            // The request is sent whenever the permission is missing, whether or not hasAsked is
            // set; the flag is written once, but the field is not updated here.
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission),
                    REQUEST_AUDIO_RECORD_PERMISSIONS, perms);
            res = false;
        } else {
            Log.v(TAG, "hasCameraPermissions()  zzz");
            res = true;
        }

        return res;
    }
}
