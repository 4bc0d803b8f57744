/*
 * Activity that makes sure CAMERA and WRITE_EXTERNAL_STORAGE are granted, then starts the ZXing
 * CaptureActivity and forwards its result code and data intent unchanged to its own caller. If the
 * permissions are missing, onCreate issues a request. The reply arrives through
 * onRequestPermissionsResult, either at onPermissionsGranted, which starts the scan, or at
 * onPermissionsDenied, which ends with result code 0x0001.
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
import com.google.zxing.client.android.CaptureActivity;

import java.util.List;

public final class CaptureQRCodeMain extends Activity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "CaptureQRCodeMain";

    /**
     * CaptureCameraMain uses the same key in the same "PREF" file, so a request from either
     * activity marks both as asked.
     */
    private static final String PREF_HAS_ASKED = "PREF_HAS_ASKED";
    private static final int REQUEST_CODE_QRCODE  = 1008;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 0x0001;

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
        // Read before the permission check, because the check writes this key when it was not yet
        // set.
        hasAsked = pref_has_asked.equals("true");

        if (hasQRCodePermissions()) {
            Log.v(TAG, "onCreate().... 111");
            goScan();
        } else {
            if (hasAsked) {
                Log.v(TAG, "onCreate().... 222");
                // On later launches without permission, the outcome of the request just issued
                // ends the activity through onPermissionsGranted or onPermissionsDenied.

            }
        }
    }

    private void goScan() {
        Log.v(TAG, "goScan()");

        Intent intent = new Intent (this, CaptureActivity.class);
        // The scan result comes back to onActivityResult below with request code 1008, which
        // copies it to the caller.
        startActivityForResult(intent, REQUEST_CODE_QRCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "onActivityResult() resultCode=" + resultCode);

        if (getParent() == null) {
            // requestCode is not checked, so the scanner's reply and the denial path are handled
            // alike. The result goes to the parent when this activity is embedded in one.
            setResult(resultCode, intent);
        } else {
            getParent().setResult(resultCode, intent);
        }

        finish();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_QRCODE_PERMISSIONS) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Log.i(TAG, "onPermissionsGranted()");
        goScan();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Log.i(TAG, "onPermissionsDenied()");
        // Passes request code 1008 and result code 0x0001, so the caller sees a result code other
        // than RESULT_OK, with no data.
        onActivityResult(REQUEST_CODE_QRCODE, REQUEST_CODE_QRCODE_PERMISSIONS, null);
    }

    /**
     * Checks whether the permissions needed for scanning have been granted, requesting them if not.
     **/
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private boolean hasQRCodePermissions() {
        Log.v(TAG, "hasQRCodePermissions()");

        boolean res = false;

        // Use EasyPermissions to check if we have all of the permissions
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            Log.v(TAG, "hasQRCodePermissions()  aaa");
            if (!hasAsked) {
                Log.v(TAG, "hasQRCodePermissions()  aaa hasAsked = true;");
                // commit() writes synchronously; the in-memory hasAsked keeps the value read in
                // onCreate.
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();
            }
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission),
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
            res = false;
        } else {
            Log.v(TAG, "hasQRCodePermissions()  zzz");
            res = true;
        }

        return res;
    }
}
