/*
 * Activity that makes sure CAMERA and WRITE_EXTERNAL_STORAGE are granted, then launches the system
 * camera to take one photo into a new file in the app's pictures directory. It passes the camera's
 * result code and intent back to its own caller. The permission flow is: check in onCreate,
 * request through EasyPermissions if missing, then continue in onPermissionsGranted or end in
 * onPermissionsDenied. The photo's path is left in the static mCurrentPhotoPath, so it stays
 * readable after this activity has finished.
 */
package com.pelmetra.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class CaptureCameraMain extends Activity implements TypeDefine, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "CaptureCameraMain";

    /**
     * CaptureQRCodeMain uses the same key in the same "PREF" file, so both activities share one
     * asked flag.
     */
    private static final String PREF_HAS_ASKED = "PREF_HAS_ASKED";
    private static final int REQUEST_CAMERA  = 1008;
    private static final int REQUEST_CAMERA_PERMISSIONS = 0x0001;

    private SharedPreferences settings;
    private boolean hasAsked = false;
    public static boolean hasPermission = false;

    /**
     * Set by createImageFile before the camera starts, so it names the created file even if the
     * capture is later cancelled.
     */
    public static String mCurrentPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate()");
        settings = getSharedPreferences("PREF", 0);
        String pref_has_asked = settings.getString(PREF_HAS_ASKED, "");
        Log.v(TAG, "pref_has_asked = " + pref_has_asked);
        hasAsked = pref_has_asked.equals("true");

        if (hasCameraPermissions()) {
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

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles ACTION_IMAGE_CAPTURE, or the file cannot be created, control falls
        // through to the toast. The activity then finishes without setting a result, so the caller
        // gets RESULT_CANCELED.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // setFlags leaves the read-grant flag as the intent's only flag; it applies to the
                // content URI handed to the camera app.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.brimelin.homesysvideo.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                return;
            }
        }

        PelmetraLib.showToast(this, "Can't open camera!");
        finish();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a random part between the prefix and ".jpg", so two photos in the
        // same second still get distinct names. If getExternalFilesDir returns null, the default
        // temporary directory is used.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Remember the path of the new file
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "onActivityResult() resultCode=" + resultCode);

        if (getParent() == null) {
            setResult(resultCode, intent);
        } else {
            getParent().setResult(resultCode, intent);
        }

        // Both the camera's reply (request code 1008) and the denial path end here, and
        // requestCode is not checked.
        finish();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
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
        // Result code 0x0001 tells the caller the permissions were refused.
        onActivityResult(REQUEST_CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSIONS, null);
    }

    /**
     * Checks whether the camera and storage permissions have been granted, requesting them if not.
     **/
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSIONS)
    private boolean hasCameraPermissions() {
        Log.v(TAG, "hasCameraPermissions()");

        boolean res = false;

        // Use EasyPermissions to check if we have all of the permissions
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions must be held; if either is missing, the whole array is passed to the
        // request.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            Log.v(TAG, "hasCameraPermissions()  aaa");
            if (!hasAsked) {
                Log.v(TAG, "hasCameraPermissions()  aaa hasAsked = true;");
                settings.edit().putString(PREF_HAS_ASKED, "true").commit();
            }
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission),
                    REQUEST_CAMERA_PERMISSIONS, perms);
            res = false;
        } else {
            Log.v(TAG, "hasCameraPermissions()  zzz");
            res = true;
        }

        return res;
    }
}
