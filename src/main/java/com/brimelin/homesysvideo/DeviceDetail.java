/*
 * Lets the user add or edit one video device entry, probe the device for its capabilities, and
 * save the entry to shared preferences or, for cloud entries, to the cloud address book. onCreate
 * needs the static o to be set; it fills the form from o or from defaults, then starts a trial
 * login (cloud), GetType (edit), or a QR scan (QR add). GetType validates the form through
 * getDeviceDetail and chains LoginTask, MachineTask and CapabilityTask; each parses key=value CGI
 * text and shows or hides option rows. An add with no probe yet sets waitforSave, and checkToSave
 * decides later whether SaveDevice runs again. Channel titles are rendered by a WebView page,
 * uploaded as a font file, then set by a config call.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.widget.CaptureQRCodeMain;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceDetail extends Activity implements TypeDefine {
	/**
	 * Logs under a fixed tag at level LL.D; the overload below takes the level from the caller.
	 */
	private void LOG(String msg)
	{
		PelmetraLib.LOG(LL.D, "CloudDetail", msg);
	}	
	private void LOG(LL level, String msg) 
	{
		PelmetraLib.LOG(level, "CloudDetail", msg);
	}
	
	/**
	 * Must be assigned before this activity starts: onCreate finishes at once when it is null.
	 * Quality, sub-stream resolution, MAC and channel titles chosen here are written straight into
	 * this shared object.
	 */
	public static LiveOO o;
	/**
	 * Per-device flags indexed by list position; PushRemoveDB sets an entry to "0" and persists
	 * the array, and an edit save hands the same array to DeviceList.
	 */
	public static String[] DevRegPelmetra;
	/**
	 * EditFlag picks edit versus add for the whole screen; RenewShareOnFlag is consumed in onStart
	 * to re-check the buddy share toggle; ActivityBackFlag makes onResume close this screen.
	 */
	public static boolean EditFlag, RenewShareOnFlag, ActivityBackFlag;
	/**
	 * Folder value written into the record of a newly added device; edits keep o.Folder instead.
	 */
	public static String CurrentFolderPath = "";
	
	private Vibrator mVibrator;
	private ProgressDialog loadingDialog;
	private String[] QualityArr, IPCamProfileArr, IPCamProfileDescArr;
	private Context mContext;
	/**
	 * orgQuality keeps the cloud quality seen at open so CloudSaveDevice can tell whether the
	 * server needs an update; sMac is the MAC that getDeviceDetail picked and saveExtraData
	 * stores.
	 */
	private String orgQuality = "0", myPID = "", sMac = "";
	/**
	 * Working copy of the form: filled by setTempDeviceDetail when editing or
	 * releaseTempDeviceDetail when adding, shown by backDeviceDetail, then refreshed from the edit
	 * boxes in getDeviceDetail.
	 */
	private String tmpTitle, tmpUser, tmpPass, tmpIP, tmpPort;
	/**
	 * Static so that the static _CallbackFormDetail can set tmpMAC; tmpURI holds the URI from a
	 * successful trial login and becomes hostIp for cloud and QR devices.
	 */
	private static String tmpMAC, tmpURI;
	private String tmpDvrNetIndep, tmpAudio, tmpResolution, tmpStreamType;
    private String tmpPushVideo;
    /**
     * Non-empty only after an edit changed user, password, IP or port; PushRemoveDB returns
     * without action while it is empty.
     */
    private String oldMAC;	
	/**
	 * prevIsNVR_Flag starts as the stored o.IsNVR and lets the probe tasks keep the saved stream
	 * choice when the device kind is unchanged.
	 */
	private boolean IsNVR_Flag = false, prevIsNVR_Flag = false;
	private boolean IsHybrid_Flag = false;
	private boolean IsIPCam_Flag = false;
	private boolean IsSupportDvrNetIndep = false;
	private boolean IsSupportLiveStream = false;
	private boolean IsSupportDvrRecordPath = false;
	/**
	 * Starts true and is recomputed by LoginTask from DefaultMultiStream, so until a probe
	 * finishes the form acts as if the device reports a multi-stream default.
	 */
	private boolean IsSupportNvrStream = true;
	/**
	 * Values of DefaultMultiStream= and DefaultSingleStream= from Login.cgi; an empty string means
	 * the device did not report the key.
	 */
	private String mDefaultMultiStream = "";
	private String mDefaultSingleStream = "";
	private String pref_cloud_dev_list = "", pref_device_list = "", tmp_device_detail = "";
	/**
	 * HdResArr backs the resolution row and StreamTypeArr the stream-type row; both are set by the
	 * probe tasks, and the rows stay hidden until they are.
	 */
	private String[] HdResArr, StreamTypeArr;
	/**
	 * HighResArr[0] is shown when the stored resolution is "true" and HighResArr[1] when it is
	 * "false".
	 */
	private String[] HdResDescArr, HighResArr = { "VGA", "QVGA" };
	private Button btnSave;
	private WebView mWebView;
	/**
	 * 1-based channel whose title is being edited; ShowChPreviewTask drops its bitmap when this
	 * has moved on to another channel.
	 */
	private int newFontCh = 1;
	/**
	 * Snapshot cache indexed by channel number, sized VideoChNum + 1 so index 0 is unused; reset
	 * to null in onDestroy.
	 */
	private Bitmap[] chBmp;
	private AlertDialog selChTitleDialog, editChTitleDialog;
	/**
	 * newChStr is the new title text, newChFont the uploaded file name such as "ch3_L", and
	 * getUploadFontFileStr the comma-separated byte text sent back by the WebView page.
	 */
	private String newChStr, newChFont, getUploadFontFileStr = "";
	
	/**
	 * Set by getDeviceDetail when an edit changes user, password, IP or port; triggers
	 * PushRemoveDB and removal of the backup folder on save.
	 */
	private boolean DevMacEditedFlag = false;
	/**
	 * Host, optionally with ":port", used by every device CGI request; set in GetType or
	 * GetIPAddressFromHostnameTask.
	 */
	private String hostIp = "";
	/**
	 * TryLoginFlag keeps the polling thread of StartTryLogin running; TryQRCodeLogin makes a QR
	 * device pass through the trial login once per Get Type press before LoginTask runs.
	 */
	private boolean TryLoginFlag = false, TryQRCodeLogin = false, waitforNattConn = false;
	/**
	 * hadGetType records that a probe was started, which lets SaveDevice append a new record;
	 * waitforSave marks a save waiting on that probe.
	 */
	private boolean hadGetType = false, waitforSave = false;
	
	/**
	 * One-shot guard so that a touch outside the window calls finish only once.
	 */
	private boolean TouchOutsizeToClose = true;
	
    /**
     * Multipart boundary used both in the Content-Type header and in the body written by
     * UpgradeToServerTask; the two must match.
     */
    private static final String DEFINE_BOUNDARY = "AsCg5yKK";
	private NATTJNILib mNATT;
    /**
     * Collects probe results; GotCacheInfo turns true only after CapabilityTask parsed a reply,
     * and only then does SaveDevice push it into LiveCacheInfo.
     */
    private LiveOO tmpObj;
    private static final int REQUEST_CODE_QRCODE = 108;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PelmetraLib.TranslateAnimation(this, true);
		// HD mode uses the landscape layout with a close icon, otherwise the portrait layout with
		// a back icon that also asks DeviceList to reload.
		if (DeviceList.HD_MODE)
		{
			setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.device_detail_form_hd);
			ImageView ivClose = (ImageView) findViewById(R.id.ivWinClose);
			ivClose.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					finish();
				}
			});	
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setTheme(R.style.MobileActEmpty);
			PelmetraLib.SetStatusBarBgColor(this);
			setContentView(R.layout.device_detail_form);			
	    	ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
	    	ivBack.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {	
					DeviceList.ListReloadFlag = true;
					finish();
				}
			});
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mContext = this;
    	mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	// Every later step reads o, so with no device object there is nothing to show.
    	if (o == null)
    	{
    		PelmetraLib.showUnknowToast(this);
    		finish();
    		return;
    	}
    	// Null defaults keep the later equals() calls on these fields from throwing; any exception
    	// here also closes the screen.
    	try {
	    	if (o.HighResolution == null) o.HighResolution = "false";
	    	if (o.Quality == null) o.Quality = "2";
	    	if (o.SubStreamResolution == null) o.SubStreamResolution = "";
	    	if (o.DvrNetIndep == null) o.DvrNetIndep = "true";
    	}
		catch (RuntimeException e) {
	    	PelmetraLib.showUnknowToast(this);
	    	finish();
			return;
        }    	
		catch (Exception e) {
	    	PelmetraLib.showUnknowToast(this);
	    	finish();
			return;
        }    	
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		llUsername = (LinearLayout) findViewById(R.id.llUsername);
		llPassword = (LinearLayout) findViewById(R.id.llPassword);
		tvGetType = (TextView) findViewById(R.id.tvGetType);			
		llDevQuality = (LinearLayout) findViewById(R.id.llDevQuality);
		llHighResolution = (LinearLayout) findViewById(R.id.llHighResolution);
		llDevDvrNetIndep = (LinearLayout) findViewById(R.id.llDevDvrNetIndep);
		llDvrChTitle = (LinearLayout) findViewById(R.id.llDvrChTitle);
		llIPCamProfile = (LinearLayout) findViewById(R.id.llIPCamProfile);
		tvQuality = (TextView) findViewById(R.id.tvQuality);
		tvQuality.setOnClickListener(new View.OnClickListener() {										
			@Override
			public void onClick(View v) {	
				clickSetQuality();
			}
		});
		QualityArr = getResources().getStringArray(R.array.quality);
		tvQuality.setText(getQualityDesc(o.Quality));
		tvIPCamProfile = (TextView) findViewById(R.id.tvIPCamProfile);
		tvIPCamProfile.setOnClickListener(new View.OnClickListener() {										
			@Override
			public void onClick(View v) {	
				clickIPCamProfile();
			}
		});		
		tvHighResTitle = (TextView) findViewById(R.id.tvHighResTitle);
		tvHighRes = (TextView) findViewById(R.id.tvHighRes);
		tvHighRes.setOnClickListener(new View.OnClickListener() {										
			@Override
			public void onClick(View v) {	
				setHighRes();	
			}
		});		
	    HdResDescArr = getResources().getStringArray(R.array.DvrMultiChResolution);
		llStreamType = (LinearLayout) findViewById(R.id.llStreamType);
		tvStreamType = (TextView) findViewById(R.id.tvStreamType);
		tvStreamType.setOnClickListener(new View.OnClickListener() {										
			@Override
			public void onClick(View v) {	
				setStreamType();	
			}
		});			
		newTitle = (EditText) findViewById(R.id.devtitle_edit);
		newUser = (EditText) findViewById(R.id.username_edit);				
		newPass = (EditText) findViewById(R.id.password_edit);
		newIP = (EditText) findViewById(R.id.ip_edit);
		newPort = (EditText) findViewById(R.id.port_edit);
		tbAudio = (ToggleButton) findViewById(R.id.tbAudio);
		tbDvrNetIndep = (ToggleButton) findViewById(R.id.tbDvrNetIndep);
		llBuddyShare = (LinearLayout) findViewById(R.id.llBuddyShare);
		tbBuddyShare = (ToggleButton) findViewById(R.id.tbBuddyShare);
		Button btnGetType = (Button) findViewById(R.id.btnGetType);
		Button btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch);
		Button btnBuddyDetail = (Button) findViewById(R.id.btnBuddyDetail);
		btnSave = (Button) findViewById(R.id.btnSave);
		// Get Type is only wired for non-cloud devices; cloud devices are probed automatically
		// through StartTryLogin.
		if (!o.IsCloud)
		{
			btnGetType.setOnClickListener(new View.OnClickListener() {								
				@Override
				public void onClick(View v) {	
					TryQRCodeLogin = false;
					GetType();
				}
			});
		}
		btnDeviceSearch.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				GoDeviceSearch();
			}
		});		
		btnBuddyDetail.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				GoBuddyDetail();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {	
				SaveDevice();	
			}
		});	
		tbBuddyShare.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {
				BuddyShareToggle();
			}
		});	
		if (DeviceList.HD_MODE)
		{
			Button btnClose = (Button) findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new View.OnClickListener() {								
				@Override
				public void onClick(View v) {	
					finish();
				}
			});	
		}
		// Cloud entries show the cloud device type, lock IP and port, hide credentials and local
		// search, and show the buddy share toggle only for devices owned by this account.
		if (o.IsCloud)
		{
			mNATT = NATTJNILib.getInstance(mContext);
			mNATT.setLiveMode(1);
			newIP.setFocusable(false);
			newPort.setFocusable(false);
			llUsername.setVisibility(View.GONE);
			llPassword.setVisibility(View.GONE);	
			tvGetType.setText("EaZy " + o.co.device_type);
			btnDeviceSearch.setVisibility(View.GONE);
			orgQuality = o.Quality;
			if (o.co.IsBuddy) llBuddyShare.setVisibility(View.GONE);
			else tbBuddyShare.setChecked(o.co.buddy_can_conn.equals("1"));
			TextView tvDevSearchBar = (TextView) findViewById(R.id.tvDevSearchBar);
			tvDevSearchBar.setText(R.string.devBuddy);
		}
		else 
		{
			// QR entries relabel the IP field as UUID and hide local search; IP editing stays
			// possible only under IsOemUoi.
			if (o.IsQRCode)
			{
				mNATT = NATTJNILib.getInstance(mContext);
				mNATT.setLiveMode(1);
				if (!EagleEyes.IsOemUoi) newIP.setFocusable(false);
				TextView tvDevSearchBar = (TextView) findViewById(R.id.tvDevSearchBar);
				tvDevSearchBar.setVisibility(View.GONE);
				LinearLayout llLocalSearch = (LinearLayout) findViewById(R.id.llLocalSearch);
				llLocalSearch.setVisibility(View.GONE);
				TextView tvIpTitle = (TextView) findViewById(R.id.tvIpTitle);
				tvIpTitle.setText("UUID");
			}
			llBuddyShare.setVisibility(View.GONE);
			btnBuddyDetail.setVisibility(View.GONE);
		}
		// Loads the stored list first because releaseTempDeviceDetail needs it to pick an unused
		// "New Item N" title.
		getPrefDeviceList();
		if (EditFlag) setTempDeviceDetail();
		else releaseTempDeviceDetail();
		backDeviceDetail();
		
		loadingDialog = PelmetraLib.NewProgressDialog(this);
    	loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);		
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Starts from the stored NVR kind so the probe tasks can tell whether the device kind
		// changed.
		prevIsNVR_Flag = o.IsNVR;
		// Editing probes a copy of o, so results do not touch o until save; adding starts from an
		// empty object.
		tmpObj = EditFlag ? PelmetraLib.getLiveOO_clone(o) : new LiveOO();

        // Exactly one start path runs; a plain local add waits for the user to press Get Type or
        // Save.
        if (o.IsCloud) StartTryLogin();
		else if (EditFlag) GetType();
		else if (o.IsQRCode) startActivityForResult(new Intent(this, CaptureQRCodeMain.class), REQUEST_CODE_QRCODE);
	}	
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_CODE_QRCODE && resultCode == RESULT_OK)
    	{
    		String qrCodeStr = data.getStringExtra("SCAN_RESULT");
    		if (checkQRCodeResult(qrCodeStr)) PelmetraLib.showLibDebug();
    	}
    	else if (requestCode == REQUEST_CODE_QRCODE && resultCode == RESULT_CANCELED)
    	{
    		finish();
    	}
    	else if (requestCode == REQUEST_CODE_QRCODE && resultCode == 1)
    	{
    		// camera permission denied
    		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.addQrcode).setMessage(R.string.msg_camera_permission_deny)
    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {											
    				@Override
    				public void onClick(DialogInterface arg0, int arg1) {
    					finish();
    				}					
    			}).show();
    	}
	}
    
    /**
     * Parses the scanned text into o.MAC, the UUID field and the port; returns false and shows a
     * not-supported dialog that closes the screen when the text lacks "UUID=" after its first
     * character, has fewer than three &-parts, or any part is too short.
     */
    private boolean checkQRCodeResult(String qrCodeStr) {
    	try {
	    	if (qrCodeStr.indexOf("UUID=") > 0)
	    	{
		    	String[] qrCodeArr = qrCodeStr.split("&");
		    	if (qrCodeArr.length >= 3)
		    	{
		    		// Drops a 4-character prefix and puts a colon after every second character,
		    		// e.g. "xxxx001122AABBCC" becomes "00:11:22:AA:BB:CC"; an odd length leaves a
		    		// short last group, "12345" giving "12:34:5".
		    		String tmpMAC = qrCodeArr[0].substring(4);
		    		String newMAC = "";
		    		int len = tmpMAC.length();
		    		for (int i = 0; i < len; i++) {
		    			newMAC += tmpMAC.substring(i, i + 1);
		    			if (i % 2 == 1 && i != len - 1)
		    				newMAC += ":";
		    		}
		    		o.MAC = newMAC;
		    		// The second and third parts each lose a 5-character prefix before use.
		    		String tmpUuid = qrCodeArr[1].substring(5);
					newIP.setText(tmpUuid);
					if (!EagleEyes.IsOemUoi) newIP.setEnabled(false);
					String tmpPort = qrCodeArr[2].substring(5);
					newPort.setText(tmpPort);
					if (PelmetraLib.showLibDebug() == 1) {
						newUser.setText("admin");
						newPass.setText(EagleEyes.IsOemUoi ? "123456" : "admin");
					}
					// Replaces o.co with one that carries only the UUID and port for the trial
					// login.
					CloudOO co_tmp = new CloudOO(); 
					co_tmp.uuid = tmpUuid;
					co_tmp.Port = tmpPort;
					o.co = co_tmp;
					return true;
		    	}
	    	}
    	} catch (Exception e) {
    	}
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.addQrcode).setMessage(R.string.notSupport)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {											
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}					
			}).show();
		return false;
	}
    
	/**
	 * Accepts either an index string or a word, case-insensitively; null and anything unrecognised
	 * map to the first entry, e.g. "normal" and "2" both give QualityArr[2].
	 */
	private String getQualityDesc(String quality) {
		if (quality == null || quality.equals("0") || quality.equalsIgnoreCase("Best"))
			return QualityArr[0].toString();
		else if (quality.equals("1") || quality.equalsIgnoreCase("High"))
			return QualityArr[1].toString();
		else if (quality.equals("2") || quality.equalsIgnoreCase("Normal"))
			return QualityArr[2].toString();
		else if (quality.equals("3") || quality.equalsIgnoreCase("Basic"))
			return QualityArr[3].toString();
		else
			return QualityArr[0].toString();
	}

	/**
	 * Adds " Stream" only to Sub, Live and Record, so "Live" shows as "Live Stream" while "LQ" or
	 * "CIF" stay unchanged; streamType must not be null.
	 */
	private String getStreamTypeDesc(String streamType) {
		if (streamType.equals("Sub") || streamType.equals("Live") || streamType.equals("Record"))
			return streamType + " Stream";
		else
			return streamType;
	}

	/**
	 * Static so that _CallbackFormDetail can fill the form from another screen; onDestroy clears
	 * them only when they belong to the instance being destroyed.
	 */
	private static EditText newTitle, newUser, newPass, newIP, newPort;
	private TextView tvGetType, tvQuality, tvIPCamProfile, tvHighResTitle, tvHighRes, tvStreamType;
	private ToggleButton tbAudio, tbDvrNetIndep, tbBuddyShare;
	private LinearLayout llUsername, llPassword, llDevQuality, llIPCamProfile, llBuddyShare;
	private LinearLayout llHighResolution, llDevDvrNetIndep, llDvrChTitle, llStreamType;
		
	/**
	 * Copies the working values into the edit boxes, wires Enter to move through title, IP, port,
	 * user and password, and sets the resolution and stream-type labels from the stored
	 * HighResolution.
	 */
	private void backDeviceDetail() {
		newTitle.setText(tmpTitle);
		newIP.setText(tmpIP);
		newPort.setText(tmpPort);
		newUser.setText(tmpUser);
		newPass.setText(tmpPass);
		newTitle.setOnKeyListener(new OnKeyListener()
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
					{	
						newIP.requestFocus();						
						return true;
					}
					return false;
				}
			});
		newIP.setOnKeyListener(new OnKeyListener()
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
					{
						// IP and port move focus through waitGoNextEditHandler after 200 ms rather
						// than directly; message 0 targets the port box and 1 the user box.
						waitGoNextEditHandler.sendEmptyMessageDelayed(0, 200);
						return true;
					}
					return false;
				}
			});
		newPort.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
				{
					waitGoNextEditHandler.sendEmptyMessageDelayed(1, 200);
					return true;
				}
				return false;
			}
		});
		newUser.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
				{
					newPass.requestFocus();
					return true;
				}
				return false;
			}
		});
		newPass.setOnKeyListener(new OnKeyListener()
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
					{						
						hideInputBoard(newPass);						
						return true;
					}
					return false;
				}			
			});
		
		// Stored HighResolution may be "true", "false" or a stream or resolution name; e.g.
		// "Record" shows "Record" and "Record Stream", while "CIF" shows "CIF" and "Sub Stream".
		if (EagleEyes.IsOemUoi || EditFlag) tbAudio.setChecked(o.AudioEnable.equals("true"));
		if (EditFlag) tbDvrNetIndep.setChecked(o.DvrNetIndep.equals("true"));
		if (EditFlag)
		{
			if (o.HighResolution.equals("true"))
			{
				tvHighRes.setText(HighResArr[0]);
				tvStreamType.setText(getStreamTypeDesc("Live"));
			}
			else if (o.HighResolution.equals("false"))
			{
				tvHighRes.setText(HighResArr[1]);
				if (EagleEyes.IsOemUoi) tvStreamType.setText("LQ");
				else tvStreamType.setText(getStreamTypeDesc("Sub"));
			}
			else
			{
				String tmpRes = o.HighResolution;
				tvHighRes.setText(tmpRes);
				if (EagleEyes.IsOemUoi && !IsSupportNvrStream)
				{
					if (tmpRes.equals("Live") || tmpRes.equals("Record") || tmpRes.equals("HQ"))
						tmpRes = "HQ";
					else tmpRes = "LQ";
				}
				else
				{
					if (!(tmpRes.equals("Live") || tmpRes.equals("Record")))
						tmpRes = "Sub";
				}
				tvStreamType.setText(getStreamTypeDesc(tmpRes));
			}
		}
		else 
		{
			tvHighRes.setText(HighResArr[1]);
			if (EagleEyes.IsOemUoi) tvStreamType.setText("LQ");
			else tvStreamType.setText(getStreamTypeDesc("Sub"));
		}
	}
	
	/**
	 * Preselects "false" as 0 and "true" as 1, otherwise the last case-insensitive match in
	 * HdResArr, or 0; names get " Stream" labels only in that last case.
	 */
	private void setHighRes() {
    	String[] strArrFont = new String[HdResArr.length];
    	System.arraycopy(HdResArr, 0, strArrFont, 0, HdResArr.length);
		int s = 0;
		if (tmpResolution.equals("false")) s = 0;
		else if (tmpResolution.equals("true")) s = 1;
		else {
			for (int i = 0; i < HdResArr.length; i++) {
				if (tmpResolution.equalsIgnoreCase(HdResArr[i]))
					s = i;
				strArrFont[i] = getStreamTypeDesc(HdResArr[i]);
			}			
		}
		AlertDialog.Builder builder = PelmetraLib.NewAlertDialogBuilder(this);
		// NVR, multi-stream and IP camera devices list stream names and store the chosen name;
		// other devices list HdResDescArr, where index 0 stores "CIF" and any other index "4CIF".
		builder.setTitle(IsNVR_Flag ? R.string.devSubStreamSourc : (IsIPCam_Flag ? R.string.devHighResolution : R.string.devSubStreamResol))
			   .setSingleChoiceItems(IsNVR_Flag || IsSupportNvrStream || IsIPCam_Flag ? strArrFont : HdResDescArr, s,
					   new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
								try {									
									if (IsNVR_Flag || IsSupportNvrStream || IsIPCam_Flag) {
										tmpResolution = HdResArr[which];
										tvHighRes.setText(getStreamTypeDesc(tmpResolution));
										if (IsNVR_Flag || IsSupportNvrStream)
											o.SubStreamResolution = tmpResolution;
									}
									else {
										tvHighRes.setText(HdResDescArr[which]);
										tmpResolution = (which == 0 ? "CIF" : "4CIF");
										o.SubStreamResolution = tmpResolution;									
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
					   })
			   .setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					   }).show();
	}
	
	/**
	 * Same preselection rule as setHighRes over StreamTypeArr; the choice is kept in tmpStreamType
	 * and reaches the saved record only through getDeviceDetail.
	 */
	private void setStreamType() {
    	String[] strArrFont = new String[StreamTypeArr.length];
    	System.arraycopy(StreamTypeArr, 0, strArrFont, 0, StreamTypeArr.length);
		int s = 0;
		if (tmpStreamType.equals("false")) s = 0;
		else if (tmpStreamType.equals("true")) s = 1;
		else {
			for (int i = 0; i < StreamTypeArr.length; i++) {
				if (tmpStreamType.equalsIgnoreCase(StreamTypeArr[i]))
					s = i;
				strArrFont[i] = getStreamTypeDesc(StreamTypeArr[i]);
			}			
		}
		AlertDialog.Builder builder = PelmetraLib.NewAlertDialogBuilder(this);
		builder.setTitle(R.string.devStreamType)
			   .setSingleChoiceItems(strArrFont, s,
					   new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
								tvStreamType.setText(getStreamTypeDesc(StreamTypeArr[which]));
								tmpStreamType = StreamTypeArr[which];
							}
					   })
			   .setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					   }).show();
	}
	
	/**
	 * o.Quality doubles as the profile index; a non-numeric value preselects index 2, and the
	 * chosen index is written back as its string.
	 */
	private void clickIPCamProfile() {
		int which = 2;
		try { which = Integer.parseInt(o.Quality); } catch (Exception e) { }
		AlertDialog.Builder builder = PelmetraLib.NewAlertDialogBuilder(this);
		builder.setTitle(R.string.devIPCamProfile)
			   .setSingleChoiceItems(IPCamProfileDescArr, which,
					   new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
								tvIPCamProfile.setText(IPCamProfileArr[which]);
								o.Quality = "" + which;
							}
					   })
			   .setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					   }).show();
	}			
	
	/**
	 * A non-numeric o.Quality preselects the first entry; the chosen index is stored as a string,
	 * e.g. picking the third entry stores "2".
	 */
	private void clickSetQuality() {
		int which = 0;
		try { which = Integer.parseInt(o.Quality); } catch (Exception e) { }
		AlertDialog.Builder builder = PelmetraLib.NewAlertDialogBuilder(this);
		builder.setTitle(R.string.devQuality)
			   .setSingleChoiceItems(R.array.quality, which,
					   new DialogInterface.OnClickListener() {										
							@Override
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
								tvQuality.setText(QualityArr[which]);
								o.Quality = "" + which;
							}
					   })
			   .setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					   }).show();
	}			
	
	private void hideInputBoard(EditText etConfirmPw)
	{
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
    	.hideSoftInputFromWindow(etConfirmPw.getApplicationWindowToken(),0);
	}
	
	/**
	 * Runs only when the channel-title row is visible; it stores the toggle and sMac through
	 * SetDeviceExtraDataPref with the same selector 3 that MachineTask reads back.
	 */
	private void saveExtraData() {
		if (llDvrChTitle.getVisibility() == View.VISIBLE)
		{
			ToggleButton tbDvrChTitle = (ToggleButton) findViewById(R.id.tbDvrChTitle);
			o.IsDisplayChTitle = tbDvrChTitle.isChecked();
			o.MAC = sMac;
			PelmetraLib.SetDeviceExtraDataPref(this, 3, o);
		}
	}

	/**
	 * Message 0 focuses the port box and any other message the user box; see the IP and port key
	 * listeners.
	 */
	Handler waitGoNextEditHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			if (msg.what == 0) newPort.requestFocus();
			else newUser.requestFocus();
		}
	};
	
	private void getPrefDeviceList() {
		SharedPreferences pref = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_device_list = pref.getString("PELMETRA_DEVICE_BY_ROWAN", "");
	}
		
	private void setPrefDeviceList() {
		SharedPreferences pref = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		Editor edit = pref.edit();
		edit.putString("PELMETRA_DEVICE_BY_ROWAN", pref_device_list);
		edit.commit();
	}
	
	private void getPrefCloudDevList() {
		SharedPreferences pref = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_cloud_dev_list = pref.getString("CLOUD_DEV_LIST", "");
	}
		
	private void setPrefCloudDevList() {			
		SharedPreferences pref = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		Editor edit = pref.edit();
		edit.putString("CLOUD_DEV_LIST", pref_cloud_dev_list);
		edit.commit();
	}
	
	/**
	 * Defaults for a new device; stream type defaults to "LQ" under IsOemUoi and "Sub" otherwise,
	 * matching the labels set in backDeviceDetail.
	 */
	private void releaseTempDeviceDetail() {
		tmpTitle = GetNewItemStr(1);
		tmpUser = "";
		tmpPass = "";
		tmpIP = "";
		tmpPort = "";
		tmpMAC = "";
		tmpPushVideo = "false";
		tmpAudio = EagleEyes.IsOemUoi ? "true" : "false";
		tmpResolution = "QVGA";
		tmpStreamType = EagleEyes.IsOemUoi ? "LQ" : "Sub";
		tmpDvrNetIndep = "true";
    }
	
	/**
	 * Recursive search for an unused default title: with "New Item 1" and "New Item 2" stored,
	 * count 1 fails, count 2 fails, and "New Item 3" is returned. Index 0 of the split is skipped
	 * because it is the text before the first separator.
	 */
	private String GetNewItemStr(int count) {
		String newTitle = "New Item " + count;
		String[] dev_detail = pref_device_list.split("###ROWAN###");
		boolean eq = false;
		for (int i = 1; i < dev_detail.length; i++) {
			String[] device = dev_detail[i].split("@@@ROWAN@@@");
			if (newTitle.equals(device[0]))
			{
				eq = true;
				break;
			}
		}
		if (eq) newTitle = GetNewItemStr(count + 1);
		return newTitle;
	}
	
	private void setTempDeviceDetail() {
		tmpTitle = o.Title;
		tmpUser = o.Username;
		tmpPass = o.Password;
		tmpIP = o.Org_IP;
		tmpPort = o.Org_Port;
		tmpMAC = o.MAC;
		tmpPushVideo = o.PushVideoEnable;
		tmpAudio = o.AudioEnable;
		tmpResolution = o.HighResolution;
		// Under IsOemUoi without multi-stream support the stored value is folded to HQ or LQ, e.g.
		// "Record" or "true" give "HQ" and "CIF" gives "LQ".
		if (EagleEyes.IsOemUoi && !IsSupportNvrStream)
		{
			String result = o.HighResolution;
			if (result.equals("Live") || result.equals("Record") || result.equals("HQ") || result.equals("true"))
				tmpStreamType = "HQ";
			else tmpStreamType = "LQ";
		}
		else tmpStreamType = o.HighResolution;
		tmpDvrNetIndep = o.DvrNetIndep;
	}
	
	private void GoDeviceSearch() { 
		Intent intentSearch = new Intent(DeviceDetail.this, DeviceSearch.class);
		startActivity(intentSearch);	 
	}
	
	/**
	 * Opens the buddy wizard in detail mode for this UUID, as buddy detail for shared devices and
	 * owner detail for owned ones.
	 */
	private void GoBuddyDetail() { 
		Intent intent = new Intent(DeviceDetail.this, CloudWizard.class);
		intent.putExtra("cloud_mothod_key", "buddy");
		if (o.co.IsBuddy) intent.putExtra("cloud_buddy_key", "buddy_detail");
		else intent.putExtra("cloud_buddy_key", "owner_detail");
		intent.putExtra("cloud_uuid", o.co.uuid);
		startActivity(intent);	 
	}
	
	/**
	 * The toggle is already flipped by the click; BuddyShareTask keeps the new state on success
	 * and flips it back on failure.
	 */
	private void BuddyShareToggle()
	{
    	if (loadingDialog != null) loadingDialog.show();
    	buddyShareTask = new BuddyShareTask();
		PelmetraLib.executeAsyncTask(buddyShareTask, new Integer[] { 0 });		
	}
	
    /**
     * A worker thread drives tryLoginHandler, which runs on the main thread: message 0 builds
     * TryLogin, 1 starts it, 2 polls every 300 ms, and 3 hands the response code to StartLogin.
     * The loop ends once a poll has stored IsTrying() as false in TryLoginFlag.
     */
    private void StartTryLogin() {
    	if (loadingDialog != null) loadingDialog.show();
    	TryLoginFlag = true;
    	Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    tryLoginHandler.sendEmptyMessage(0);
                    tryLoginHandler.sendEmptyMessage(1);
                    while (TryLoginFlag) {
                        try {
                        	LOG(LL.V, "wait for trying...");
                        	tryLoginHandler.sendEmptyMessage(2);
                            Thread.sleep(300);
                        } catch (InterruptedException e) { }
                    }
                    tryLoginHandler.sendEmptyMessage(3);
                    Looper.myLooper().quit();
                    Looper.loop(); //Loop in the message queue
                }
                catch (Exception e) { }
            }
        });
        thread.start();
    }
    
	Handler tryLoginHandler = new Handler(){
        public void handleMessage(Message msg)
    	{
    		switch (msg.what){
    		case 0:    	
    			// For QR devices under IsOemUoi the UUID typed in the IP box replaces the scanned
    			// one before the trial login.
    			if (EagleEyes.IsOemUoi && o.IsQRCode) o.co.uuid = tmpIP;    			
    			mTryLogin = new TryLogin(mContext, o);
    			break;
    		case 1:
    			mTryLogin.StartTry();
    			break;
    		case 2:
    			TryLoginFlag = mTryLogin.IsTrying();
    			break;
    		case 3:
    			StartLogin(mTryLogin.GetResponseCode());
    			break;
    		}
    		super.handleMessage(msg);
    	}
	};
	
    /**
     * A 200 code keeps the trial login URI in tmpURI and continues with GetType, which then uses
     * that URI as hostIp; any other code shows a connection error.
     */
    private void StartLogin(int responseCode) {
    	LOG(LL.V, "responseCode = " + responseCode);
    	if (responseCode == 200)
    	{
    		tmpURI = mTryLogin.GetLiveOO().URI;
    		GetType();
    	}
    	else
    	{
        	if (loadingDialog != null) loadingDialog.hide();
        	PelmetraLib.showToast(mContext, R.string.connect_error_text);
        	tvGetType.setText(R.string.unknown);
    	}
    }

    private static TryLogin mTryLogin;    
    /**
     * Static entry that fills the form from a device search result; does nothing when no form is
     * alive, since onDestroy nulls the boxes. The MAC is kept in tmpMAC for getDeviceDetail.
     */
    public static void _CallbackFormDetail(String ip, String port, String username, String password, String mac) {
    	if (newIP == null) return;
    	newIP.setText(ip);
    	newPort.setText(port);
    	newUser.setText(username);
    	newPass.setText(password);
    	newIP.requestFocus();
    	tmpMAC = mac;
    }    
    
    /**
     * Saves a cloud entry in two independent parts: the local cloud list when it is a DVR or the
     * resolution changed, and the server address book when title, audio or quality changed. The
     * screen closes here only if neither server update nor NAT wait is pending.
     */
    private void CloudSaveDevice() {
    	String tmpAudio, tmpResStr;
    	String tmpFunctionStr;
    	
    	tmpAudio = "" + tbAudio.isChecked();
    	String nTitle = newTitle.getText().toString();
		boolean isNeedUpdatePref = false, isNeedUpdateServer = false;
		LOG(LL.V, "CloudSaveDevice()... nTitle=" + nTitle);
		// An empty title stops the save before anything is written.
		if (nTitle.equals(""))
		{
			PelmetraLib.showToast(this, R.string.devTitleBad);
			newTitle.requestFocus();
			return;
		}
		
		if (o.co.IsDVR)
		{
			tmpDvrNetIndep = "" + tbDvrNetIndep.isChecked();
			LOG(LL.V, "tmpDvrNetIndep=" + tmpDvrNetIndep + "  o.DvrNetIndep=" + o.DvrNetIndep);
		}
		
		// DVR entries are always rewritten locally because the network-independence toggle may
		// have changed.
		if (!o.co.IsDVR && o.HighResolution.equals(tmpResolution)) 
        {
			isNeedUpdatePref = false;
        }
		else
	    {
			isNeedUpdatePref = true;
			if (loadingDialog != null) loadingDialog.show();
	    }
		LOG(LL.V, "isNeedUpdatePref=" + isNeedUpdatePref);

		if (isNeedUpdatePref)
		{
			// 將新的裝置詳細資訊放入 tmp_device_detail
			String tmpName = nTitle;
			String tmpUser = o.co.username;
			String tmpPass = o.co.password;
			String tmpIP = o.co.URL;
			String tmpPort = o.co.Port;
			String tmpMAC = o.co.mac_address;
			String tmpPushVideo = o.PushVideoEnable;
			String tmpAudioEnable = o.AudioEnable;
			// Fields are joined in a fixed order; the UUID lands at index 12 (name 0, user 1,
			// password 2, URL 3, port 4, MAC 5, push video 6, audio 7, stream 8, quality 9,
			// resolution 10, push status 11), which the lookup below depends on.
			tmp_device_detail = "###DEVICE###";
			tmp_device_detail += tmpName + "@@@FIELD@@@";
			tmp_device_detail += tmpUser + "@@@FIELD@@@";
			tmp_device_detail += tmpPass + "@@@FIELD@@@";
			tmp_device_detail += tmpIP + "@@@FIELD@@@";
			tmp_device_detail += tmpPort + "@@@FIELD@@@";
			tmp_device_detail += tmpMAC + "@@@FIELD@@@";
			tmp_device_detail += tmpPushVideo + "@@@FIELD@@@";
			tmp_device_detail += tmpAudioEnable + "@@@FIELD@@@";
			
			// Stores the stream type when the device has an NVR, single-stream or record-path
			// choice, otherwise the resolution; under IsOemUoi "LQ" becomes "Sub" and anything
			// else "Record".
			if (IsNVR_Flag || !mDefaultSingleStream.equals("") || IsSupportDvrRecordPath) tmpResStr = tmpStreamType;
			else tmpResStr = tmpResolution;
			if (EagleEyes.IsOemUoi)
			{
				if (tmpResStr.equals("LQ")) tmpResStr = "Sub";
				else tmpResStr = "Record";
			}
			LOG(LL.I, "XXX IsNVR_Flag = " + IsNVR_Flag);
			LOG(LL.I, "XXX IsSupportDvrRecordPath = " + IsSupportDvrRecordPath);
			LOG(LL.I, "XXX tmpStreamType = " + tmpStreamType);
			LOG(LL.I, "XXX tmpResolution = " + tmpResolution);
			LOG(LL.D, "XXX tmpResStr = " + tmpResStr);
			tmp_device_detail += tmpResStr + "@@@FIELD@@@";
			tmp_device_detail += o.Quality + "@@@FIELD@@@";
			tmp_device_detail += tmpResolution + "@@@FIELD@@@";
			tmp_device_detail += o.PushStatusEnable + "@@@FIELD@@@";

			tmp_device_detail += o.co.uuid + "@@@FIELD@@@";
			tmp_device_detail += o.co.user_level + "@@@FIELD@@@";
			tmp_device_detail += o.co.device_id + "@@@FIELD@@@";
			tmp_device_detail += tmpDvrNetIndep + "@@@FIELD@@@";
			tmp_device_detail += o.co.folder_path + "@@@FIELD@@@";
			tmp_device_detail += o.co.history_time;
			LOG(LL.I, "XXX tmp_device_detail = " + tmp_device_detail);

			// 將新的裝置詳細資訊放入 pref_cloud_dev_list
			getPrefCloudDevList();
			LOG(LL.D, "XXX pref_cloud_dev_list = " + pref_cloud_dev_list);
			// Rebuilds the list, replacing the entry whose field 12 equals this UUID; each split
			// piece has lost its ###DEVICE### prefix, so it is added back for kept entries.
			String[] devices = pref_cloud_dev_list.split("###DEVICE###");
			String tmpStr = "";
			for (int i = 1; i < devices.length; i++) {
				String[] fields = devices[i].split("@@@FIELD@@@");
				if (o.co.uuid.equals(fields[12]))
					tmpStr += tmp_device_detail;
				else tmpStr += "###DEVICE###" + devices[i];
			}
			LOG(LL.I, "XXX tmpStr = " + tmpStr);
			pref_cloud_dev_list = tmpStr;
			setPrefCloudDevList();
			saveExtraData();
		}
		
		if (!nTitle.equals(o.co.device_name))
		{
			isNeedUpdateServer = true;
		}
		LOG(LL.V, "000 isNeedUpdateServer=" + isNeedUpdateServer);
		// An audio change toggles bit 8 of audio_channel: "3" becomes "259" and "259" becomes "3".
		if (!o.AudioEnable.equals(tmpAudio))
    	{
    		o.AudioEnable = tmpAudio;
    		LOG("before ac = " + o.co.audio_channel);
    		int res = Integer.parseInt(o.co.audio_channel) ^ (1 << 8);
    		o.co.audio_channel = "" + res;
    		LOG("after ac = " + o.co.audio_channel);
        	isNeedUpdateServer = true;
    	}
		if (!orgQuality.equals(o.Quality))
		{
			isNeedUpdateServer = true;
		}	
		LOG(LL.V, "111 isNeedUpdateServer=" + isNeedUpdateServer);
		// The server payload is "item.<uuid>=" plus "b" for a shared device or "c" for an owned
		// one, then the fields joined by "&"; UpdateAddressBookTask Base64-encodes it.
		if (isNeedUpdateServer)
		{
			// Update Server
	    	if (loadingDialog != null) loadingDialog.show();
			tmpFunctionStr = "item." + o.co.uuid + "=";
			tmpFunctionStr += o.co.IsBuddy ? "b" : "c";
			tmpFunctionStr += "&" + nTitle;
			tmpFunctionStr += "&" + o.co.username;
			tmpFunctionStr += "&" + o.co.password;
			tmpFunctionStr += "&" + o.co.URL;
			tmpFunctionStr += "&" + o.co.Port;
			tmpFunctionStr += "&" + o.co.mac_address;
			tmpFunctionStr += "&" + o.co.web_server_id;
			tmpFunctionStr += "&" + o.co.audio_channel;
			tmpFunctionStr += "&" + o.Quality;
			tmpFunctionStr += "&" + o.co.resolution;
			tmpFunctionStr += "&" + o.co.device_type;
			tmpFunctionStr += "&" + o.co.natt_server;
			tmpFunctionStr += "&" + o.co.buddy_can_conn;
			tmpFunctionStr += "&" + o.co.buddy_count;
			tmpFunctionStr += "&" + o.co.connct_time_each;
			tmpFunctionStr += "&" + o.co.buddy_can_connect_single;
			tmpFunctionStr += "&" + o.co.user_level;
			tmpFunctionStr += "&" + o.co.device_id;
			LOG("o.AudioEnable = " + o.AudioEnable);
			LOG("CloudSaveDevice s = " + tmpFunctionStr);
			updateAddressBookTask = new UpdateAddressBookTask();
			
	    	PelmetraLib.executeAsyncTask(updateAddressBookTask, new String[] { tmpFunctionStr });
		}
		
		LOG(LL.V, "222 waitforNattConn=" + waitforNattConn + ", isNeedUpdateServer=" + isNeedUpdateServer);
		// With a server update pending, UpdateAddressBookTask's result closes the screen instead.
		if (!waitforNattConn && !isNeedUpdateServer)
		{
			if (loadingDialog != null) loadingDialog.hide();			
	    	PelmetraLib.showToast(this, R.string.DevEditOk);
	    	DeviceList.ListReloadFlag = true;
			finish();
			LOG(LL.I, "finish()!");
		}
    }
  
    /**
     * Cloud entries take their own path. Local saves validate and build the record through
     * getDeviceDetail, then replace the record (edit) or append it (add after a probe); a first
     * save without a probe disables Save and probes first.
     */
    private void SaveDevice() {
    	if (o.IsCloud)
    	{
    		CloudSaveDevice();
    		return;
    	}
		// 回原位址可清除更改紀錄
		oldMAC = ""; 
		DevMacEditedFlag = false;						
		if (getDeviceDetail())
		{
			if (EditFlag)
			{
				// Replaces the record at ListSelectedIndex; i - 1 is used because piece 0 of the
				// split is the text before the first separator.
				String[] devices = pref_device_list.split("###ROWAN###");
				String tmpStr = "";
				for (int i = 1; i < devices.length; i++) {
					if (i - 1 == o.ListSelectedIndex)
						tmpStr += tmp_device_detail;
					else tmpStr += "###ROWAN###" + devices[i];
				}
				pref_device_list = tmpStr;		
				// Mirrors the saved stream choice into o, e.g. "LQ" becomes "Sub" and "HQ" becomes
				// "Record" under IsOemUoi.
				o.HighResolution = !IsNVR_Flag && !IsSupportDvrRecordPath ? tmpResolution : tmpStreamType;
				if (EagleEyes.IsOemUoi)
				{
					o.HighResolution = o.HighResolution.equals("LQ") ? "Sub" : "Record";
				}
				setPrefDeviceList();
		    	saveExtraData();
		    	PelmetraLib.showToast(this, R.string.DevEditOk);
		    	
		    	// Changed address or credentials end the push registration and remove the backup
		    	// folder of this list position.
		    	if (DevMacEditedFlag)
		    	{
		    		PushRemoveDB(o.ListSelectedIndex);
			    	delBackupFolder();
		    	}
		    	DeviceList.DevRegPelmetra = DevRegPelmetra;
			}
			else if (hadGetType) 
			{
				pref_device_list += tmp_device_detail;						
				setPrefDeviceList();
		    	saveExtraData();
		    	PelmetraLib.showToast(this, R.string.DevAddOk);
			}
			// Probe results are cached only when CapabilityTask completed; the connection fields
			// come from the validated form.
			if (tmpObj.GotCacheInfo)
			{
				tmpObj.IP = tmpIP;
				tmpObj.Port = tmpPort;
				tmpObj.Username = tmpUser;
				tmpObj.Password = tmpPass;
				if (IsSupportDvrNetIndep && !tmpObj.IsOldDvrChIndep) tmpObj.IsIndep = tmpDvrNetIndep.equals("true");
				LiveCacheInfo.SetCacheInfo(this, tmpObj);
			}
			DeviceList.ListReloadFlag = true;
			// An add that has not been probed cannot append yet; checkToSave later runs SaveDevice
			// again, and hadGetType then selects the append branch.
			if (!(EditFlag || hadGetType))
			{
				if (btnSave != null) btnSave.setEnabled(false);
				waitforSave = true;
				if (loadingDialog != null) loadingDialog.show();
				GetType();
			}
			else
				finish();			
		}
		else
			mVibrator.vibrate(100);
    }
    
    /**
     * Acts only while a save is waiting and clears the wait first, so repeated calls after one
     * probe do nothing. True repeats the save; false re-enables Save.
     */
    private void checkToSave(boolean IsOK) {
    	if (waitforSave)
    	{
    		waitforSave = false;
    		if (IsOK)
    			SaveDevice(); 
    		else
    		{
    			if (btnSave != null) btnSave.setEnabled(true); 
    		}
    	}
    }
    
    private void delBackupFolder() {
		// The backup folder is named by the list index, so it belongs to the position, not the
		// device.
		File DvrDir = new File(PelmetraLib.getRootDir(this) + "/HomeSysVideo/" + o.ListSelectedIndex);
		if (DvrDir.isDirectory()) 
			PelmetraLib.deleteDirectory(DvrDir);
	}	

	/**
	 * Returns early when nothing changed or the flag is already "0"; otherwise clears the flag,
	 * persists the array, and turns push video off on the device when it was on. Any exception,
	 * such as a null array or an index past its end, is logged.
	 */
	private void PushRemoveDB(int devNo) {
    	try {
        	if (oldMAC.equals("") || DevRegPelmetra[devNo].equals("0"))
        		return;
    		else
    			DevRegPelmetra[devNo] = "0";
    		
    		Push_Prefs.setRegPelmetra(this, DevRegPelmetra);
    		if (o.PushVideoEnable.equals("true")) {
    			pushVideoOffTask = new PushVideoOffTask();
				PelmetraLib.executeAsyncTask(pushVideoOffTask, new Integer[] { 0 });	
    		}
		} catch (Exception e) {
			PelmetraLib.ELog(this, "PushRemoveDB(" + devNo + ")", e);
		}
    }
    
    /**
     * Validates title, user, password, IP and port in that order and appends each to
     * tmp_device_detail; the first bad field gets focus and false is returned. Credential checks
     * apply only to non-cloud entries.
     */
    private boolean getDeviceDetail() {
    	String tmpResStr;
	    tmp_device_detail = "###ROWAN###";
										
        tmpTitle = newTitle.getText().toString();
        if (tmpTitle.equals("")) {
	    	PelmetraLib.showToast(this, R.string.devTitleBad);
	    	newTitle.requestFocus();
	    	return false;
        }
        tmp_device_detail += tmpTitle + "@@@ROWAN@@@";
        
        tmpUser = newUser.getText().toString();
        if (!o.IsCloud && (tmpUser.equals("") || PelmetraLib.isUserNameInvalid(tmpUser))) {
	    	PelmetraLib.showToast(this, R.string.devUserBad);
	    	newUser.requestFocus();
	    	return false;
        }
        tmp_device_detail += tmpUser + "@@@ROWAN@@@";
        // Each of user, password, IP and port, when changed on an edit, sets DevMacEditedFlag.
        if (EditFlag && !o.Username.equals(tmpUser)) 
    		DevMacEditedFlag = true;
        
        tmpPass = newPass.getText().toString();
        if (!o.IsCloud && (tmpPass.equals("") || PelmetraLib.isUserNameInvalid(tmpPass))) {
        	PelmetraLib.showToast(this, R.string.devPassBad);
        	newPass.requestFocus();
        	return false;
        }
        tmp_device_detail += tmpPass + "@@@ROWAN@@@";
        if (EditFlag && !o.Password.equals(tmpPass)) 
    		DevMacEditedFlag = true;
        
        tmpIP = newIP.getText().toString().replace(" ", "").replace("http://", "").replace("https://", "");
        newIP.setText(tmpIP);
        if (tmpIP.equals("") || PelmetraLib.isIPAddressInvalid(o, tmpIP)) {
        	PelmetraLib.showToast(this, R.string.devIPAddBad);
        	newIP.requestFocus();
        	return false;
        }
        tmp_device_detail += tmpIP + "@@@ROWAN@@@";
        
        if (EditFlag && !o.Org_IP.equals(tmpIP)) 
    		DevMacEditedFlag = true;
        
        tmpPort = newPort.getText().toString();
        if (tmpPort.equals("")) {
        	PelmetraLib.showToast(this, R.string.devPortBad);
        	tmpPort = "80";
        	newPort.requestFocus();
        	return false;
        }
        tmp_device_detail += tmpPort + "@@@ROWAN@@@";
        if (EditFlag && !o.Org_Port.equals(tmpPort)) 
    		DevMacEditedFlag = true;
        
        if (EditFlag && DevMacEditedFlag)
        {
        	tmpPushVideo = "false";
        	oldMAC = o.MAC;
        }
			    
	    // MAC comes from the probe, else from tmpMAC, else from o.MAC. When an edit keeps the
	    // stored MAC but IP or port changed, the MAC is cleared and resolution and stream type
	    // reset.
	    sMac = tmpObj.MAC.equals("") ? tmpMAC : tmpObj.MAC;
	    if (sMac.equals("")) sMac = o.MAC;
	    if (EditFlag && sMac.equals(tmpMAC) && (!tmpIP.equals(o.Org_IP) || !tmpPort.equals(o.Org_Port))) {	    	
	    	sMac = "";
			tmpResolution = "false";
			tmpStreamType = EagleEyes.IsOemUoi ? "LQ" : "false";
	    }
	    
        tmp_device_detail += sMac + "@@@ROWAN@@@";
        tmp_device_detail += tmpPushVideo + "@@@ROWAN@@@";
        // A disabled audio toggle, set by CapabilityTask when no audio channels were reported,
        // always saves "false".
        if (tbAudio.isEnabled())
        	tmpAudio = tbAudio.isChecked() ? "true" : "false";
        else
        	tmpAudio = "false";
        tmp_device_detail += tmpAudio + "@@@ROWAN@@@";

        // Same stream field rule as the cloud record but also taking multi-stream devices; folding
        // to Sub or Record happens only without multi-stream support.
        if (IsNVR_Flag || IsSupportDvrRecordPath || IsSupportNvrStream) tmpResStr = tmpStreamType;
		else tmpResStr = tmpResolution;
		if (EagleEyes.IsOemUoi && !IsSupportNvrStream)
		{
			if (tmpResStr.equals("LQ")) tmpResStr = "Sub";
			else tmpResStr = "Record";
		}
		tmp_device_detail += tmpResStr + "@@@ROWAN@@@";			
        tmp_device_detail += o.Quality + "@@@ROWAN@@@";
        tmp_device_detail += tmpResolution + "@@@ROWAN@@@";
        tmp_device_detail += o.PushStatusEnable + "@@@ROWAN@@@";
        // Devices without the independence option always save "true".
        if (IsSupportDvrNetIndep) tmpDvrNetIndep = tbDvrNetIndep.isChecked() ? "true" : "false";
        else tmpDvrNetIndep = "true";
		tmp_device_detail += tmpDvrNetIndep + "@@@ROWAN@@@";
        if (EditFlag) {
			tmp_device_detail += o.Folder + "@@@ROWAN@@@";
		} else {
			tmp_device_detail += CurrentFolderPath + "@@@ROWAN@@@";				
		}       
        tmp_device_detail += o.History;
        LOG("getDeviceDetail() 000 MultiCh by tmpResolution=" + tmpResolution);
        LOG("getDeviceDetail() 111 SinglCh by tmpResStr=" + tmpResStr);
		return true;
    }	     
    
	/**
	 * Task references are kept so onDestroy can cancel a running loginTask.
	 */
	private MachineTask machineTask;
	private UpdateAddressBookTask updateAddressBookTask;
	private LoginTask loginTask;
	private PushVideoOffTask pushVideoOffTask;
	private BuddyShareTask buddyShareTask;
	private CapabilityTask capabilityTask;
	private GetIPAddressFromHostnameTask getIPAddressFromHostnameTask;
    
    /**
     * Marks a probe as started, validates the form, hides every capability row, then resolves a
     * hostname containing "_" first, runs the trial login once for QR devices, or starts LoginTask
     * directly.
     */
    private void GetType() {
    	hadGetType = true;
		if (getDeviceDetail())
		{
		    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
	    	.hideSoftInputFromWindow(newPass.getWindowToken(),0);
		    llHighResolution.setVisibility(View.GONE);
		    tvHighRes.setFocusable(false);
		    llDevQuality.setVisibility(View.VISIBLE);
		    llStreamType.setVisibility(View.GONE);
		    tvStreamType.setFocusable(false);
		    llDevDvrNetIndep.setVisibility(View.GONE);
		    llDvrChTitle.setVisibility(View.GONE);
		    llIPCamProfile.setVisibility(View.GONE);
		    tvIPCamProfile.setFocusable(false);
			tvGetType.setText(R.string.loading);
			if (EagleEyes.IsOemUoi && o.IsQRCode)
			{	
				CloudOO co_tmp = new CloudOO(); 
				co_tmp.uuid = tmpIP;
				co_tmp.Port = tmpPort;
				o.co = co_tmp;
			}
			if (tmpIP.indexOf("_") > -1)
			{
				getIPAddressFromHostnameTask = new GetIPAddressFromHostnameTask();
				PelmetraLib.executeAsyncTask(getIPAddressFromHostnameTask, new Integer[] { 0 });				
			}
			else if (o.IsQRCode && !TryQRCodeLogin)
			{
				TryQRCodeLogin = true;
				// The QR trial login uses the typed credentials Base64-encoded as "user:password".
				o.LoginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				StartTryLogin();
			}
			else
			{
				// Cloud and QR devices use the trial login URI; others use the typed host, adding
				// the port only when it is not 80, e.g. "host" with 8080 gives "host:8080".
				hostIp = (o.IsCloud || o.IsQRCode) ? tmpURI : (tmpPort.equals("80") ? tmpIP : (tmpIP + ":" + tmpPort));
				tmpObj = EditFlag ? PelmetraLib.getLiveOO_clone(o) : new LiveOO();
				tmpObj.GotCacheInfo = false;
				loginTask = new LoginTask();
				PelmetraLib.executeAsyncTask(loginTask, new Integer[] { 0 });
			}
		}
		else
			mVibrator.vibrate(100);		
    }
    
    /**
     * Resolves tmpIP in the background, builds hostIp from the address with the same port rule,
     * then starts LoginTask; a null or empty address ends the probe with an error and
     * checkToSave(false).
     */
    private class GetIPAddressFromHostnameTask extends AsyncTask<Integer, Integer, String> {			        
        @Override
        protected String doInBackground(Integer... method) {
        	try {							
				String ServerIP = PelmetraLib.GetIPAddressFromHostname(tmpIP);
				if (ServerIP == null || ServerIP.equals("")) return null;
				hostIp = o.IsCloud ? tmpURI : (tmpPort.equals("80") ? ServerIP : (ServerIP + ":" + tmpPort));
				return "OK";
			} catch (Exception e) { }  
            return null;
        }
        
		@Override
		protected void onPostExecute(String strResult) {
			if (strResult == null)
			{
				tvGetType.setText(R.string.unknown);
				PelmetraLib.showToast(mContext, R.string.connect_error_text);
				if (loadingDialog != null) loadingDialog.hide();
				checkToSave(false);
				return;
			}
			tmpObj = EditFlag ? PelmetraLib.getLiveOO_clone(o) : new LiveOO();
			tmpObj.GotCacheInfo = false;
			loginTask = new LoginTask();
			PelmetraLib.executeAsyncTask(loginTask, new Integer[] { 0 });
		}	
    }
    
    /**
     * Requests Login.cgi and reads product and stream keys from the text reply. A "TIMEOUT" reply,
     * a MobileNotSupport value of 1, or a product name containing "BOX" ends the probe; otherwise
     * MachineTask continues it.
     */
    private class LoginTask extends AsyncTask<Integer, Integer, String> {
			        
        @Override
        protected String doInBackground(Integer... method) {
        	try {
	        	String uri = "http://" + hostIp + "/Login.cgi";
	        	String strAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "LoginTask uri=" + uri);
	            return PelmetraLib.GetHttpResponse(uri, strAuth, o);
			} catch (Exception e) { }  
            return null;
        }
        
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "Login strResult=" + strResult);
				if (strResult != null)
				{
					if (strResult.equals("TIMEOUT"))
					{
						tvGetType.setText(R.string.unknown);
			    		PelmetraLib.showAlertDialogOK(getApplicationContext(), R.string.error, R.string.timeout);
			    		if (loadingDialog != null) loadingDialog.hide();
			    		checkToSave(false);
			    		return;
					}
					
			    	String MobileNotSupport = PelmetraLib.getCgiVal(strResult, "MobileNotSupport=");
			    	String ProductName = PelmetraLib.getCgiVal(strResult, "Product-Name=");
			    	String ProductID = PelmetraLib.getCgiVal(strResult, "Product-ID=");
			    	if (MobileNotSupport.equals("1") || ProductName.indexOf("BOX") != -1)
			    	{
			    		tvGetType.setText(R.string.notSupport); 
			    		if (loadingDialog != null) loadingDialog.hide();
			    		checkToSave(false);
			    		return;
			    	}
			    	IsNVR_Flag = ProductID.equals("NVR");
			    	IsHybrid_Flag = ProductName.indexOf("HYBRID") != -1;
			    	myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
			    	// Devices matched by isDvrDepDevice show the independence toggle, default it
			    	// on when adding, and are never treated as NVR.
			    	if (PelmetraLib.isDvrDepDevice(myPID))
			    	{
			    		llDevDvrNetIndep.setVisibility(View.VISIBLE);
			    		IsSupportDvrNetIndep = true;
			    		if (!EditFlag) tbDvrNetIndep.setChecked(true);
			    		IsNVR_Flag = false;
			    	}
			    	llDevQuality.setVisibility((IsNVR_Flag || IsHybrid_Flag) ? View.GONE : View.VISIBLE);
			    	String tmpType = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
			    	// Product-ShortName is a comma list; the toggle is offered only when it holds
			    	// both "v_multistream" and one of the v_dep tags.
			    	if (!tmpType.equals(""))      
			    	{
			    		tmpType = tmpType.toLowerCase(Locale.getDefault());
				    	String tmp_prd_type[] = tmpType.split(",");
				    	boolean isMulti = false;
				    	boolean isDep = false;

				    	for (int i = 0; i < tmp_prd_type.length; i++)
				    	{
				    		if (tmp_prd_type[i].equals("v_multistream"))
				    			isMulti = true;
				    		else if (tmp_prd_type[i].equals("v_dep_osd") || tmp_prd_type[i].equals("v_dep_no_osd"))
				    			isDep = true;
				    	}
				    	if (isMulti && isDep)
				    	{
				    		llDevDvrNetIndep.setVisibility(View.VISIBLE);
				    		IsSupportDvrNetIndep = true;
				    		if (!EditFlag) tbDvrNetIndep.setChecked(true);
				    	}
			    	}
			    	
			    	// Under IsOemUoi the option is always treated as supported but the row is
			    	// hidden, so the toggle's current state is what gets saved.
			    	if (EagleEyes.IsOemUoi)
			    	{
			    		IsSupportDvrNetIndep = true;
			    		llDevDvrNetIndep.setVisibility(View.GONE);
			    	}
			    	
                    String RecordPathSupport = PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
                    String RecordStreamSupport = PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
                    IsSupportLiveStream = RecordStreamSupport.equals("YES");
                    // Record-path support comes from either key but is never set for NVR devices.
                    IsSupportDvrRecordPath = (RecordPathSupport.equals("YES") || RecordStreamSupport.equals("YES")) && !IsNVR_Flag;
                    mDefaultMultiStream = PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");
                    mDefaultSingleStream = PelmetraLib.getCgiVal(strResult, "DefaultSingleStream=");
                    IsSupportNvrStream = !mDefaultMultiStream.equals("");
                    
                    // StreamType for DVR/NVR/IPCAM device
                    if (EagleEyes.IsOemUoi && !IsSupportNvrStream)
                    {
                    	StreamTypeArr = new String[2];
                    	StreamTypeArr[0] = "LQ";
                    	StreamTypeArr[1] = "HQ";
                    }
                    else if (IsNVR_Flag || IsSupportNvrStream)
                    {
                    	if (IsSupportLiveStream)
                    	{
                    		StreamTypeArr = new String[3];
                    		StreamTypeArr[0] = "Sub";
                    		StreamTypeArr[1] = "Live";
                    		StreamTypeArr[2] = "Record";
                    	}
                    	else
                    	{
                    		StreamTypeArr = new String[2];
                    		StreamTypeArr[0] = "Sub";
                    		StreamTypeArr[1] = "Record";
                    	}
                    }
                    else
                    {
                    	if (IsSupportDvrRecordPath)
                    	{
                    		StreamTypeArr = new String[2];
                    		StreamTypeArr[0] = "Sub";
                    		StreamTypeArr[1] = "Record";
                    	}
                    }
			    	
			    	tmpObj = LiveCacheInfoPrepare.PrepareLoginCgiInfo(tmpObj, strResult);
					machineTask = new MachineTask();
	                PelmetraLib.executeAsyncTask(machineTask, new Integer[] { 0 });	        
			        return;
				}
				else if (!isCancelled())
					PelmetraLib.showToastHttpErr(DeviceDetail.this, null);
			} catch (Exception e) { }
			// Every failure lands here, restores the type label and releases a waiting save.
			if (o.IsCloud) tvGetType.setText("EaZy " + o.co.device_type);
			else tvGetType.setText(R.string.unknown);  	
			if (loadingDialog != null) loadingDialog.hide();
    		checkToSave(false);
        }	
    }
    
    /**
     * Requests the capability summary, sets the IP camera flag or the stream-type and
     * channel-title rows, then chains to CapabilityTask; a missing Product.Type counts as "DVR".
     */
    private class MachineTask extends AsyncTask<Integer, Integer, String> {
		        
        @Override
        protected String doInBackground(Integer... method) {
        	try {
	        	String uri = "http://" + hostIp + "/cgi-bin/nobody/Machine.cgi?action=get_capability";
	        	String strAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
	            LOG(LL.V, "MachineTask uri=" + uri);
	            return PelmetraLib.GetHttpResponse(uri, strAuth, o);
			} catch (Exception e) { }  
            return null;
        }
        
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "MachineTask strResult=" + strResult);
				if (loadingDialog != null) loadingDialog.hide();
				if (strResult != null) 
				{ 
					if (strResult.equals("TIMEOUT"))
					{
						PelmetraLib.showAlertDialogOK(getApplicationContext(), R.string.error, R.string.timeout);
						checkToSave(false);
						return;			    		
					}
					
					String ProductType = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR");
					String tmpFormat = PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=", "H.264");
					boolean isH264 = tmpFormat.equals("H264");					
					if (ProductType.equals("IPCAM"))
						IsIPCam_Flag = true;
					else	
					{
						boolean stopGetChTitle = false;
				    	if (IsNVR_Flag || !mDefaultSingleStream.equals(""))
				    	{
				    		llStreamType.setVisibility(View.VISIBLE);
				    		tvStreamType.setFocusable(true);
				    		// Resets the stream choice unless editing a device whose NVR kind is
				    		// unchanged, e.g. DefaultSingleStream "Record" sets "Record", else
				    		// Live or Sub (HQ or LQ under IsOemUoi) by live-stream support.
				    		if (!(prevIsNVR_Flag == IsNVR_Flag && EditFlag))
				    		{
				    			if (!mDefaultSingleStream.equals("")) tmpStreamType = mDefaultSingleStream;
				    			else
				    			{
				    				if (EagleEyes.IsOemUoi) tmpStreamType = IsSupportLiveStream ? "HQ" : "LQ";
				    				else tmpStreamType = IsSupportLiveStream ? "Live" : "Sub";
				    			}
						    	tvStreamType.setText(getStreamTypeDesc(tmpStreamType));
						    	prevIsNVR_Flag = true;
				    		}		    		
				    	}
				    	else if (ProductType.equals("VIDEO SERVER"))
				    		stopGetChTitle = true;
				    	else if (IsSupportDvrRecordPath)
				    	{
				    		llStreamType.setVisibility(View.VISIBLE);
				    		tvStreamType.setFocusable(true);
				    	}
				    	
				    	if (!stopGetChTitle)
				    	{
				    		llDvrChTitle.setVisibility(View.VISIBLE);
				    		ToggleButton _st = (ToggleButton) findViewById(R.id.tbDvrChTitle);
				    		// Restores the saved title-display setting with default "false" and
				    		// fetches the current titles.
				    		String IsDisplayChTitle = PelmetraLib.GetDeviceExtraDataPref(mContext, 3, tmpObj, "false");
				    		_st.setChecked(IsDisplayChTitle.equals("true"));
				    		PelmetraLib.executeAsyncTask(new GetChannelTitleTask(), new Integer[] { 0 });
				    	}
					}
					
			    	tmpObj = LiveCacheInfoPrepare.PrepareMachineCgiInfo(tmpObj, strResult, myPID);
			    	if (IsNVR_Flag || IsSupportNvrStream)
			    	{
			    		if (IsSupportLiveStream)
			    		{
					    	tvHighResTitle.setText(R.string.devSubStreamSourc);
						    llHighResolution.setVisibility(View.VISIBLE);
						    tvHighRes.setFocusable(true);
					    	
						    HdResArr = new String [2];
							HdResArr[0] = "Sub";
							HdResArr[1] = "Live";
							
						    // Picks "Sub" when the device defaults to sub and no choice was saved,
						    // or the saved choice is "Sub"; otherwise "Live".
						    if (((mDefaultMultiStream.equalsIgnoreCase("sub") && o.SubStreamResolution.equals("")) ||
						    	(o.SubStreamResolution.equals("Sub")))) tmpResolution = "Sub";
						    else tmpResolution = "Live";
						    tvHighRes.setText(getStreamTypeDesc(tmpResolution));
						    prevIsNVR_Flag = true;
			    		}	
				    	if (loadingDialog != null) loadingDialog.hide();
			    	}
					capabilityTask = new CapabilityTask();
	                PelmetraLib.executeAsyncTask(capabilityTask, new Integer[] { 0 });	                
			        return;			        
				}
				else
				{
		    		tvGetType.setText(R.string.unknown);  
		    		checkToSave(false);
				}
			} catch (Exception e) { 
				tvGetType.setText(R.string.unknown);
			}  
        }
    }
    
    /**
     * Requests per-channel capabilities for all VideoChNum channels; a parsed reply marks tmpObj
     * complete, enables audio only with at least one audio channel, and builds the profile or
     * resolution lists.
     */
    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
			        
        @Override
        protected String doInBackground(Integer... method) {
        	try {
	        	String uri = "http://" + hostIp + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(tmpObj.VideoChNum);
	        	String strAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
	            LOG(LL.V, "CapabilityTask uri=" + uri);
	            return PelmetraLib.GetHttpResponse(uri, strAuth, o);
			} catch (Exception e) { }  
            return null;
        }
        
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "CapabilityTask strResult=" + strResult);
				if (loadingDialog != null) loadingDialog.hide();
				// With no reply the type name still comes from the earlier login and machine
				// results.
				if (strResult == null)
				{
			    	String deviceTypeName = LiveCacheInfo.GetDeviceTypeName(tmpObj);
			    	tvGetType.setText(deviceTypeName);
				}
				else if (strResult.equals("TIMEOUT"))										
					checkToSave(false);
				else
				{
					tmpObj = LiveCacheInfoPrepare.PrepareCapabilityCgiInfo(tmpObj, strResult);
					tmpObj.GotCacheInfo = true;
			    	String deviceTypeName = LiveCacheInfo.GetDeviceTypeName(tmpObj);
			    	tvGetType.setText(deviceTypeName);
					
					tbAudio.setEnabled(tmpObj.AudioChNum > 0);
					// NVR devices need no resolution lists, so a waiting save proceeds right away;
					// every other path ends with checkToSave(false).
					if (IsNVR_Flag)
					{
				    	checkToSave(true);
						return;
					}
					
				    if (tmpObj.IsIpcamProfile)
				    {
				    	llIPCamProfile.setVisibility(View.VISIBLE);
				    	tvIPCamProfile.setFocusable(true);
				    	llDevQuality.setVisibility(View.GONE);
				    	
						// Profiles are numbered from 1, e.g. "Profile2" with
						// "Profile2\n(H264:720x480:<quality>)", falling back to those defaults;
						// o.Quality picks the shown profile.
						int cnt = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Capability.Video.Profile.Count="));   
						IPCamProfileArr = new String[cnt];
						IPCamProfileDescArr = new String[cnt];
						for (int i = 0; i < cnt; i++) {							
							IPCamProfileArr[i] = ("Profile" + (i + 1));
							
							String Format = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile" + (i + 1) + ".Format=", "H264");
							String Resolution = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile" + (i + 1) + ".Resolution=", "720x480");
							String Quality = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile" + (i + 1) + ".Quality=", "NORMAL");
							Quality = getQualityDesc(Quality);
						    IPCamProfileDescArr[i] = (IPCamProfileArr[i] + "\n" + "(" + Format + ":" + Resolution + ":" + Quality + ")");
						}
						int quality = Integer.parseInt(o.Quality);  
						tvIPCamProfile.setText(IPCamProfileArr[quality]);				
				    }
				    else
				    {
				    	String Resolution = PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
				    	if (!Resolution.equals("") && !IsSupportDvrRecordPath)
				    	{
						    // SXGA and QXGA are removed only where followed by a comma, so a last
						    // entry stays.
						    Resolution = Resolution.replace("SXGA,", "");
						    Resolution = Resolution.replace("QXGA,", "");
						    tvHighResTitle.setText(R.string.devHighResolution);
						    llHighResolution.setVisibility(View.VISIBLE);
						    tvHighRes.setFocusable(true);
				    		
					    	HdResArr = Resolution.split(",");  
				    		LOG(LL.D, "00 Resolution=" + Resolution);
				    		
				    		// reverse the list, keeping only the part before "/" of swapped entries
						    for (int i = 0; i < HdResArr.length / 2; i++) {
				    			String tmpA = HdResArr[i];
				    			if (tmpA.indexOf("/") != -1)
				    			{
				    				String tmpA1 = tmpA.split("/")[0];
				    				String tmpB = HdResArr[HdResArr.length - i - 1];
				    				String tmpB1 = tmpB.split("/")[0];
				    				HdResArr[i] = tmpB1;
				    				tmpA = tmpA1;
				    			}
				    			else
				    				HdResArr[i] = HdResArr[HdResArr.length - i - 1];
				    			HdResArr[HdResArr.length - i - 1] = tmpA;
				    		}
				    	
				    		LOG(LL.D, "00 HdResArr[0]=" + HdResArr[0]);
						    LOG(LL.D, "tmpResolution=" + tmpResolution);
						    // Picks the first entry when adding, when the NVR kind changed, or
						    // when the current value is a sub or default marker; otherwise the
						    // saved resolution stays.
						    if (!EditFlag || prevIsNVR_Flag != IsNVR_Flag || tmpResolution.equals("QVGA") || tmpResolution.equals("Sub") || tmpResolution.equals("false"))
						    {
							    tvHighRes.setText(HdResArr[0]);
							    tmpResolution = HdResArr[0];	
							    prevIsNVR_Flag = false;
						    }
				    	}
				    }
				    
				    String MobileResolution = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileResolution=");
				    LOG("o.IsDVR=" + o.IsDVR + ", tmpObj.IsDVR=" + tmpObj.IsDVR + ", MobileResolution=" + MobileResolution);
				    // DVRs reporting a mobile resolution list without multi-stream support use it
				    // instead; an empty saved value defaults to "4CIF", shown as HdResDescArr[1],
				    // anything else as HdResDescArr[0].
				    if ((tmpObj.IsDVR || (o.IsCloud && o.co.IsDVR)) && !MobileResolution.equals("") && !IsSupportNvrStream)
				    {
				    	LOG(LL.I, "MobileResolution=" + MobileResolution);
				    	tvHighResTitle.setText(R.string.devSubStreamResol);
					    llHighResolution.setVisibility(View.VISIBLE);
					    tvHighRes.setFocusable(true);
				    	
				    	HdResArr = MobileResolution.split(",");
				    	for (int i = 0; i < HdResArr.length / 2; i++) {
		    				String tmpA = HdResArr[i];
		    				if (tmpA.indexOf("/") != -1)
		    				{
		    					String tmpA1 = tmpA.split("/")[0];
		    					String tmpB = HdResArr[HdResArr.length - i - 1];
		    					String tmpB1 = tmpB.split("/")[0];
		    					HdResArr[i] = tmpB1;
		    					tmpA = tmpA1;
		    				}
		    				else
		    					HdResArr[i] = HdResArr[HdResArr.length - i - 1];
		    				HdResArr[HdResArr.length - i - 1] = tmpA;
		    			}
				    	
				    	if (o.SubStreamResolution.equals("")) o.SubStreamResolution = "4CIF";
				    	tmpResolution = o.SubStreamResolution;
					    LOG("tmpResolution=" + tmpResolution + ", SubStreamResolution=" + o.SubStreamResolution);
					    if (tmpResolution.equals("4CIF"))
						    tvHighRes.setText(HdResDescArr[1]);
					    else
						    tvHighRes.setText(HdResDescArr[0]);	
				    }
				}
			} catch (Exception e) { 
				
				LOG(LL.E, "Cap e=" + e.toString());
				e.printStackTrace();
			}
    		// Also reached after the TIMEOUT branch; the first call already cleared waitforSave,
    		// so this one does nothing then.
    		checkToSave(false);
        }
    }
        
    /**
     * Reads titles into o.ChannelTitle at indexes 1 to VideoChNum, leaving index 0 unused, and
     * shows the edit icon only when a reply arrived.
     */
    private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {		        
        @Override
        protected String doInBackground(Integer... method) {
        	try {
	        	String uri = "http://" + hostIp + "/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
	        	String strAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
	        	LOG(LL.V, "GetChannelTitleTask uri=" + uri);
	            return PelmetraLib.GetHttpResponseUTF8(uri, strAuth, o);
			} catch (Exception e) { }  
            return null;
        }        
		@Override
		protected void onPostExecute(String strResult) {		
			try {
				LOG(LL.I, "GetChannelTitleTask strResult=" + strResult);
				if (strResult != null) 
				{
					o.ChannelTitle = new String[tmpObj.VideoChNum + 1];
			    	for (int i = 1; i <= tmpObj.VideoChNum; i++) {
			    		String Title = PelmetraLib.getCgiVal(strResult, "DVR.Camera.CH" + i + ".Title=");
			    		o.ChannelTitle[i] = Title;
			    	}	
			    	ImageView ivChTitleEdit = (ImageView) findViewById(R.id.ivChTitleEdit);
			    	ivChTitleEdit.setVisibility(View.VISIBLE);
			    	ivChTitleEdit.setOnClickListener(new View.OnClickListener() {										
  						@Override
  						public void onClick(View v) {	
  							showChTitleList();	
  						}
  					});	
				}
			} 
			catch (Exception e) { }
        }
    }
    
	/**
	 * List position 0 is channel 1; showEditChTitle adds one. The preview cache is created lazily
	 * with one slot per channel plus the unused 0.
	 */
	private void showChTitleList() {
		List<HashMap<String, String>> MenuList =  new ArrayList<HashMap<String, String>>();
		for (int i = 1; i <= tmpObj.VideoChNum; i++) {
			HashMap<String, String> menuItem = new HashMap<String, String>();
			menuItem.put("ch_title", o.ChannelTitle[i]);			
			MenuList.add(menuItem);
		}
		
		SimpleAdapter deviceList = new SimpleAdapter(
				this,
				MenuList,
				R.layout.device_list_title_simple_item,
				new String[]{"ch_title"},                    
				new int[]{R.id.ch_title}
		);		
		
		ListView list = new ListView(this);	
		list.setAdapter(deviceList);
		list.setOnItemClickListener(new ListView.OnItemClickListener() {							
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showEditChTitle(position);
			}
		});	
		
		selChTitleDialog = PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.devDvrChTitle)
				.setView(list)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {											
   						@Override
   						public void onClick(DialogInterface dialog, int which) {
   						}
   					}).create();
		selChTitleDialog.show();
		if (chBmp == null) chBmp = new Bitmap[tmpObj.VideoChNum + 1];
	}

	private View DialogView;
	private EditText etChTitle;
	/**
	 * Ignored while an edit dialog is showing, so a second tap cannot replace newFontCh mid-edit.
	 */
	private void showEditChTitle(int position) {
		if (editChTitleDialog == null || !editChTitleDialog.isShowing())
		{
			newFontCh = position + 1;
			DialogView = View.inflate(this, R.layout.channel_title_edit_dialog, null);
			etChTitle = (EditText) DialogView.findViewById(R.id.etChTitle);
			etChTitle.setText(o.ChannelTitle[newFontCh]);
			etChTitle.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String data = s.toString();
					if (data.equals("")) return;
					boolean isWrong = PelmetraLib.isUserNameInvalid(data);
					// Invalid input is replaced by its filtered form; setText runs the watcher
					// again on that text.
					if (isWrong)
					{
						String origin = etChTitle.getText().toString();
						String newStr = PelmetraLib.filterUserNameRule(origin);
						etChTitle.setText(newStr);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
			editChTitleDialog =
					PelmetraLib.NewAlertDialogBuilder(this)
					.setTitle(getString(R.string.devDvrChTitle) + " CH" + newFontCh)
					.setView(DialogView)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {											
 						@Override
 						public void onClick(DialogInterface dialog, int which) {
 						}
 					})
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {											
 						@Override
 						public void onClick(DialogInterface dialog, int which) {
 							startToEditChTitle();
 						}
 					}).create();

			editChTitleDialog.show();
			
			// Uses the cached snapshot when present, otherwise fetches one for this channel.
			if (chBmp == null || chBmp.length <= newFontCh || chBmp[newFontCh] == null)
				PelmetraLib.executeAsyncTask(new ShowChPreviewTask(), new Integer[] { newFontCh });
			else
				ShowChPreview(chBmp[newFontCh]);
		}
	}
	private void ShowChPreview(Bitmap bmp) {
		if (bmp != null) {
			ImageView iv = (ImageView) DialogView.findViewById(R.id.ivPreview);
			if (iv != null) iv.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Fetches a JPEG snapshot of channel ch; the bitmap is used only if the user is still on that
	 * channel, and a reply containing "ERROR:" is treated as failure.
	 */
	private class ShowChPreviewTask extends AsyncTask<Integer, Integer, byte[]> {		        
		int ch = 1;
		@Override
		protected byte[] doInBackground(Integer... method) {
			try {
				ch = method[0];
				
				String uri = "http://" + hostIp + "/cgi-bin/guest/Video.cgi?media=JPEG" + PelmetraLib.getSnapshotParam(tmpObj, ch);
				String strAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "ShowChPreviewTask uri=" + uri);
				return PelmetraLib.GetHttpBitmap(uri, strAuth);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(byte[] strResult) {
			try {
				LOG(LL.I, "ShowChPreviewTask strResult=" + strResult);
				if (newFontCh != ch) return;
				
				Bitmap bmp = null;
        		if (strResult != null) 
		    	{
		    		if (PelmetraLib.ByteToString(strResult).indexOf("ERROR:") == -1)
		    		{
			    		bmp = BitmapFactory.decodeByteArray(strResult, 0, strResult.length);
		    		}
		    	}    		
				
				if (bmp != null)
				{
					chBmp[newFontCh] = bmp;
					ShowChPreview(chBmp[newFontCh]);
				}
			}
			catch (Exception e) { 
				e.printStackTrace();
			}			
		}
	}	
	
	/**
	 * Nothing happens for an empty or unchanged title. Otherwise a WebView page renders the title
	 * and returns its font bytes through getUploadFontFileContent; the upload and
	 * SetChannelTitleTask follow, and the list reopens on success.
	 */
	private void startToEditChTitle() {
        newChStr = etChTitle.getText().toString();
        if (newChStr.equals("") || newChStr.equals(o.ChannelTitle[newFontCh])) return;
        newChFont = "ch" + newFontCh + "_L";
        if (selChTitleDialog != null)
        	selChTitleDialog.dismiss();
    	if (loadingDialog != null) loadingDialog.show();
    	mWebView = (WebView) DialogView.findViewById(R.id.webview);
    	mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebView.setWebViewClient(new WebViewClient() {				
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				PelmetraLib.showToast(mContext, R.string.connect_error_text);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
        
        // The page calls this from the WebView's own thread, so the text is stored and the work
        // continues on the main thread through the handler.
        mWebView.addJavascriptInterface(new Object() {            
            @JavascriptInterface
			public void getUploadFontFileContent(String resultStr) {
				LOG("callback getUploadFontFileContent => s=" + resultStr.length());
				getUploadFontFileStr = "" + resultStr;
            	getUploadFontFileContentHandler.sendEmptyMessage(0);
            }           
        }, "android");
        
        // IsOemUoi adds size parameters; the title is wrapped in double quotes without encoding.
        String url = EagleEyes.IsOemUoi ? "file:///android_asset/font/index.htm?fontsize=36&fontheight=40&" : "file:///android_asset/font/index.htm?";
        url += "title=\"" + newChStr + "\"";
        LOG("loadUrl() url=" + url);
        mWebView.loadUrl(url);	
	}	
	
    @Override
    protected void onStart() {
        super.onStart();
        try
        {
			LOG("on start! RenewShareOnFlag=" + RenewShareOnFlag);
			// Set elsewhere to re-check the toggle when this screen returns to the front.
			if (RenewShareOnFlag)
			{
		    	RenewShareOnFlag = false;
		    	if (tbBuddyShare != null)
		    	{
			    	LOG("tbBuddyShare.setChecked(true)");
		    		tbBuddyShare.setChecked(true);
		    	}						
			}
        } 
	    catch (RuntimeException e) {
	    	PelmetraLib.ELog(this, "onStart()", e);
        }
	    catch (Exception e) {
	    	PelmetraLib.ELog(this, "onStart()", e);
	    }
    }
    
	@Override
	protected void onResume() {		
		super.onResume();
		// Another screen can set this flag so that returning here closes this screen too.
		if (ActivityBackFlag)
		{
			ActivityBackFlag = false;
			finish();
		}
	}	
	
	/**
	 * Sets the new title through Config.cgi with the text URL-encoded; on success updates
	 * o.ChannelTitle and reopens the channel list.
	 */
	private class SetChannelTitleTask extends AsyncTask<Integer, Integer, String> {		

		@Override
		protected String doInBackground(Integer... method) {
			try {
				LOG(LL.V, "SetChannelTitleTask newChStr=" + newChStr);
				String strTitle = PelmetraLib.MyURLEncoder(newChStr);	
				String uri = "http://" + hostIp + "/cgi-bin/user/Config.cgi?action=set&DVR.Camera.CH" + newFontCh + ".Title=" + strTitle;        	
	        	String strAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "SetChannelTitleTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, strAuth, o);
			} catch (Exception e) { } 
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
        	if (loadingDialog != null) loadingDialog.hide();
        	try
			{
				LOG(LL.I, "SetChannelTitleTask strResult=" + strResult);
				if (!(strResult == null || PelmetraLib.isErr(mContext, strResult)))
				{					
		    		o.ChannelTitle[newFontCh] = newChStr;
		    		showChTitleList();
				}
			} catch (Exception e) { }
			
		}
	}
	
    // 使用 JavaScriptInterface 來 call getUploadFontFileContent 
	private Handler getUploadFontFileContentHandler = new Handler() {
		// Turns the decimal list into bytes, e.g. "12,255,0" gives 12, -1, 0 since the cast keeps
		// the low 8 bits; a parse error hides the loading dialog and reopens the list.
		public void handleMessage(Message msg) {
	        super.handleMessage(msg);
			try
			{				
				String[] s = getUploadFontFileStr.split(",");		
				LOG(LL.I, "s length = " + s.length);
		        byte[] split_buf = new byte[s.length];
		        for (int i = 0; i < s.length; i++)
		        	split_buf[i] = (byte)Integer.parseInt(s[i],10);
		        
				LOG(LL.I, "getUploadFontFileStatusHandler => Got Image. length = " + s.length);
            	PelmetraLib.executeAsyncTask(new UpgradeToServerTask(), new byte[][] { split_buf });
			}
			catch (Exception ex) {
				PelmetraLib.ELog(mContext, "getUploadFontFileStatusHandler()", ex);
				if (loadingDialog != null) loadingDialog.hide();
				if (selChTitleDialog != null)
					selChTitleDialog.show();                	
            }
		}
	};
	
	/**
	 * Uploads the font bytes as one multipart part named fd with file name newChFont. The
	 * Content-Length sum adds the same pieces in the same order as the writes; writeBytes writes
	 * one byte per character, so the sum matches only while the header text is ASCII.
	 */
	private class UpgradeToServerTask extends AsyncTask<byte[], Integer, String> {
		@Override
		protected String doInBackground(byte[]... str) {
			HttpURLConnection con = null;
			try
			{ 		
				byte[] Buf = str[0];    		
				StringBuffer strBuf = new StringBuffer();
				String strResult;
				String uri = "http://" + hostIp + "/cgi-bin/supervisor/Firmware.cgi?action=upgrade_title_font";
				LOG(LL.V, "UpgradeToServerTask uri=" + uri);
				
				
			    String file1 = "Content-Disposition: form-data; name=\"fd\"; filename=\"" + newChFont + "\"\r\n";
			    file1 += "Content-Type: application/octet-stream\r\n";
			
				String end = "\r\n";
			    String twoHyphens = "--";
			    String boundary = DEFINE_BOUNDARY;
				
				int lengthSum = 0;
				lengthSum += end.length();
				lengthSum += (twoHyphens + boundary + end).length();
	    		lengthSum += file1.length();			    
			    lengthSum += end.length();
	    		lengthSum += Buf.length;
			    lengthSum += end.length();
			    
				lengthSum += (twoHyphens + boundary + twoHyphens + end).length();
       		   
				URL url = new URL(uri);
				con = (HttpURLConnection)url.openConnection();
				con.setRequestMethod("POST");         
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + DEFINE_BOUNDARY);
			    con.setRequestProperty("Accept", "*/*");
				
	        	String strAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				con.setRequestProperty("Authorization", "Basic " + strAuth);
				con.setRequestProperty("Content-Length", "" + lengthSum);
				con.setUseCaches(false);

				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				con.setDoInput(true);
				con.setDoOutput(true);

				DataOutputStream ds = new DataOutputStream(con.getOutputStream()); 
				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes(file1);
				ds.writeBytes(end);

				ds.write(Buf);  
				ds.writeBytes(end);  
				
				ds.writeBytes(twoHyphens + boundary + twoHyphens   
					       + end);	
				ds.flush();
				ds.close();
				// A 200 reply returns the body lines each ended by "\n"; any other status returns
				// "<code>\n<message>".
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream())); 
            		String l;
            		while ((l = br.readLine()) != null)
            			strBuf = strBuf.append(l + "\n");
					br.close();
	        		strResult = strBuf.toString();
	                return strResult;
				}
				else
				{
					strResult = "" + con.getResponseCode() + "\n" + con.getResponseMessage();
	                return strResult;
				}
			}
			catch(Exception e) {
				LOG(LL.E, "UpgradeToServerTask E = " + e);
				e.printStackTrace();
			}
			finally {
				if (con != null) con.disconnect();
			}
			
			return null;
		}        
		/**
		 * A reply whose first line is "0" continues with SetChannelTitleTask; otherwise its second
		 * line, or a network or unknown error text, is shown and the list reopens.
		 */
		@Override
		protected void onPostExecute(String strResult) {	
			LOG(LL.I, "UpgradeToServerTask strResult = " + strResult);
			
			String strMessage = getString(R.string.msg_unknown_err);
			if (strResult == null)
			{
				strMessage = getString(R.string.networkBad);
			}
			else
			{
				try {
					String[] token = strResult.split("\n");
					if (token[0].equals("0")) {
						PelmetraLib.executeAsyncTask(new SetChannelTitleTask(), new Integer[] { 0 });
						return;
					}
					strMessage = token[1];
				} catch (Exception e) { }
			}
        	if (loadingDialog != null) loadingDialog.hide();
			if (selChTitleDialog != null)
				selChTitleDialog.show();
			PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), strMessage);
		}	
	}	
	
	
	/**
	 * Shows page alerts as native dialogs and confirms each one at once so the page keeps running;
	 * returning true stops the default alert.
	 */
	final class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	    {
	    	try {
	    		LOG("MyWebChromeClient>>>" + message);
	    		PelmetraLib.NewAlertDialogBuilder(mContext).setIcon(R.drawable.ic_dialog_alert_holo_light)
		    		.setTitle(R.string.alert).setMessage(message)
		    		.setPositiveButton(android.R.string.ok, null).show();
	    		result.confirm();
	    	}
	    	catch (Exception e) { PelmetraLib.ELog(mContext, "MyWebChromeClient()", e); }
	        return true;
	    }
	}    
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;	
		// Closes the NAT socket of this UUID for QR devices with NAT enabled and for cloud DVRs;
		// errors are only printed.
		if (loginTask != null && !loginTask.isCancelled())
			loginTask.cancel(true);
		try
		{
			LOG("DDDDD o.IsQRCode=" + o.IsQRCode + ", o.IsCloud=" + o.IsCloud + ", o.NATT_EN=" + o.NATT_EN);
			if (mNATT != null && ((o.IsQRCode && o.NATT_EN) || (o.IsCloud && o.co.IsDVR)))
			{
		    	LOG(LL.I, "GetType mNATT.CloseNATSocketForHostName()");
		    	int n = mNATT.closeNATSocketForHostName(o.co.uuid);
		    	LOG(LL.I, "GetType mNATT.CloseNATSocketForHostName()=" + n);		    					    					    		
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		chBmp = null;
		waitGoNextEditHandler.removeCallbacksAndMessages(null);
		// Clears the static boxes only when this instance owns them, so a newer screen's form
		// stays reachable by _CallbackFormDetail.
		if (newIP != null && newIP.getContext() == this)
		{
			newTitle = null;
			newUser = null;
			newPass = null;
			newIP = null;
			newPort = null;
		}
    }		
	
	@Override
	public void finish() {
		super.finish();
		// Plays the exit transition after every finish, including those from tasks and dialogs.
		PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first touch outside the window closes the screen; the flag blocks repeat calls.
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, ev))
		{
			TouchOutsizeToClose = false;							
    		finish();
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Sends the Base64 payload from CloudSaveDevice to the address book service with the stored
	 * cloud account, masking the password in the log. Errors hide the dialog and keep the screen
	 * open; success closes it unless a NAT wait is pending.
	 */
	public class UpdateAddressBookTask extends AsyncTask<String, Void, String> {                
        @Override
        protected String doInBackground(String... params) {
            try {
            	String paramData = params[0];
            	String uriAPI = "https://" + System.getProperty("cloud-service.example", "cloud-service.example") + "/cgi-bin/addressbook.cgi?action=update";
        		uriAPI += "&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
        		uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
        		uriAPI += "&data=" + Base64Coder.encodeString(paramData);
        		uriAPI += "&sync_type=android";
        		LOG(LL.V, "UpdateAddressBookTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));                
                return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) { 
	        	PelmetraLib.ELog(getApplicationContext(), "UpdateAddressBookTask doInBackground()", e);
			}
            return null;
        }

        @Override
        protected void onPostExecute(String result) 
        {
	        LOG(LL.I, "UpdateAddressBookTask result=" + result);
	        if (result == null || PelmetraLib.isErr(mContext, result))
	        {
		        if (loadingDialog != null) loadingDialog.hide();
		        if (result == null) PelmetraLib.showToast(mContext, R.string.connect_error_text);
		        return;
	        }
	        if (!waitforNattConn)
	        {
		        if (loadingDialog != null) loadingDialog.hide();	        	        
		    	PelmetraLib.showToast(getApplicationContext(), R.string.DevEditOk);
		    	DeviceList.ListReloadFlag = true;
				finish();
	        }
        }
	}
	
	/**
	 * The target value is fixed at creation as the opposite of the stored one, "1" becoming "0"
	 * and the reverse. On success it is stored and, when no buddies exist and sharing was just
	 * enabled, the wizard opens to add one.
	 */
	public class BuddyShareTask extends AsyncTask<Integer, Void, String> {
		String buddy_can_connect = o.co.buddy_can_conn.equals("1") ? "0" : "1";
        @Override
        protected String doInBackground(Integer... params) {
            try {
            	String uriAPI = "https://" + System.getProperty("cloud-service.example", "cloud-service.example") + "/cgi-bin/buddy.cgi?action=set_buddy_can_connect";
        		uriAPI += "&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
        		uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
        		uriAPI += "&UUID=" + o.co.uuid;
        		uriAPI += "&buddy_can_connect=" + buddy_can_connect;
        		LOG(LL.V, "BuddyShareTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));                
                return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) { 
	        	PelmetraLib.ELog(getApplicationContext(), "BuddyShareTask doInBackground()", e);
			}
            return null;
        }

        @Override
        protected void onPostExecute(String result) 
        {
	        LOG(LL.I, "BuddyShareTask result=" + result);
	        if (loadingDialog != null) loadingDialog.hide();	        
	        boolean isErr = true;
	        if (!(result == null || PelmetraLib.isErr(mContext, result)))
			{					
	        	isErr = false;
			}
	        if (!isErr)
	        {
	        	o.co.buddy_can_conn = buddy_can_connect;	        	
				DeviceList.ListReloadFlag = true;

				if (o.co.buddy_count.equals("0") && buddy_can_connect.equals("1"))
				{
			    	Intent intent = new Intent(getApplicationContext(), CloudWizard.class);
					intent.putExtra("cloud_mothod_key", "buddy");
					intent.putExtra("cloud_buddy_key", "owner_add_buddy");
					intent.putExtra("cloud_uuid", o.co.uuid);
			        startActivity(intent);	 
				}
	        }	
	        else
	        {
	        	// Failure flips the toggle back to match the unchanged stored value.
	        	tbBuddyShare.setChecked(!tbBuddyShare.isChecked());
	        }
        }
	}
	
	/**
	 * Tells the device to stop push video for this phone using o's stored address and credentials,
	 * not the form's; the token and device type depend on HttpPushFlag. The reply is only logged.
	 */
	private class PushVideoOffTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... method) {
        	try {
        		String sParam = "action=OFF";
        		sParam += "&Sound=OFF";
        		sParam += "&MachineName=" + Base64CoderPush.encodeString(o.Title);
        		sParam += "&MultiLanguage=ON";
        		sParam += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();
                if (DeviceList.HttpPushFlag)
                {
                	sParam += "&TokenID=" + EagleEyes.PrefTokenID;
                	sParam += "&DeviceType=VENDOR";
                }
                else
                {
                	sParam += "&TokenID=" + EagleEyes.DevRegisterID;
                	sParam += "&DeviceType=FCM";
                }
                
                String uri;
                // Newer devices take Notify.cgi directly; others get the same request path
                // Base64-encoded inside a redirect call.
                if (o.NewPushMethod) {
                    uri = "http://" + o.URI + "/cgi-bin/supervisor/Notify.cgi?";
                    uri += sParam;
                } else {
                    uri = "http://" + o.URI + "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
                    String tmpParam = "/cgi-bin/Notify.cgi?" + sParam;
                    uri += Base64Coder.encodeString(tmpParam);
                    Log.d("DD", tmpParam);
                }
                
                String strAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
				LOG(LL.V, "PushVideoOffTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, strAuth, o);
			} catch (Exception e) { 
				Log.e("DD","Exception=" + e.toString());
			} 
			
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {			
			LOG(LL.I, "PushVideoOffTask strResult = " + strResult);
        }
    }
}
