/*
 * Hosts a web page that drives cloud login, purchase, sharing and device setup, and does the
 * native work the page asks for. The page calls methods on the "android" bridge object. Each
 * bridge method stores its argument in a field and posts an empty message to a matching Handler,
 * so the work runs on the main looper, where WebView and dialogs may be touched. Replies go back
 * through loadUrl as JavaScript calls, mostly tab-separated strings that start with a command
 * code. Remote device access goes through the NATT object and a TryLogin poll; the WebConnOK and
 * liveConnection state they set decides when CGI requests may be sent.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.widget.CaptureQRCodeMain;
import com.pelmetra.widget.CoarseLocationPermission;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CloudWizard extends Activity implements TypeDefine {
	private static final String TAG = "CloudWizard";
	/**
	 * Number of devices in the last broadcast search result, set by ShowSearchDevice; zero when
	 * the search found nothing.
	 */
	private int num = 0;
	private ProgressDialog loadingDialog;
	private SharedPreferences settings;
	/**
	 * Read from the "cloud_mothod_key" extra in onCreate. It chooses the page URL and the injected
	 * globals, decides whether setLoginStatusHandler closes the screen, and decides what finish()
	 * does afterwards.
	 */
	private String CloudMethod = "";
	private String CloudUuid= "";
    /**
     * Passed to the page as loginWithWizard: onCreate sets "both" when CloudMethod is "login" and
     * "yes" otherwise.
     */
    private String loginWithWizard = "yes";
	/**
	 * Becomes true only after setLoginStatusHandler has stored a well-formed four-part login
	 * string; finish() reads it to choose between marking the user logged out and reloading the
	 * device list.
	 */
	private boolean LoginStatusUpdated_Flag = false;
	
	/**
	 * JavaScript function names taken from the second tab field of the setButton string; index 0
	 * to 3 belongs to wizard buttons 1 to 4 and is called with "();" appended.
	 */
	private String[] btnResponseFunction;
	
	/**
	 * Each of these string fields holds the last argument of one bridge method until its handler
	 * reads it. If the page calls the same method again before the handler runs, the handler sees
	 * only the newer value.
	 */
	private String maskStr = "", setLoginStatusStr = "", setNattMacStr = "";
	private String showAlertStr = "", setWebActionStr = "";
	private String SearchDevSetStr = "", setProductInfoStr = "", productStatusStr = "";
	private String SnapshotImageStr = "", SnapshotImageChNo = "1", SnapshotImageAuth = "";	
	private String QRCodeImageStr = "", SavePasswordStr = "";
	/**
	 * The camera port used by SendIpcamWiFiDataTask. SetIpcamWiFiData resets it to 88 on each call
	 * and sets 80 when the mode after '&' is anything other than "IP".
	 */
	private String myGatewayPort = "88", myWiFiMode = "IP";
	private boolean bSetScreenBrightnessMax = false;
	
	/**
	 * Command codes that open each reply string sent to the page. For SetNattMac, the first '&'
	 * field is matched against the same codes to pick the action.
	 */
	private static final String AP_NATT_CMD = "2";
	private static final String AP_NATT_TIMEOUT_CMD = "3";
	private static final String AP_SET_CONN_BY_UUID = "6";
	private static final String AP_SET_CGI_BY_UUID = "7";
	private static final String AP_SETUP_IP_ADDRESS_CMD = "2";
	private static final String AP_NATT_CLOSED = "5";

	private static final String AP_GET_AP_SSID_CMD = "13";
	private static final String AP_GEN_QRCODE_IMG_CMD = "14";
	private static final String AP_SCREEN_BRIGHT_MAX_CMD = "15";
	private static final String AP_OPEN_WIFI_SETTING_CMD = "17";
	private static final String AP_GET_SAVE_PWD_CMD = "18";
	private static final String AP_SET_IPCAM_WIFI_DATA_CMD = "20";
	/**
	 * Static, so every instance shares it. It stays true while the FCM confirmation is being
	 * polled; onCreate and onDestroy reset it, and the poll handler stops once it is false.
	 */
	public static boolean IsWaitQRCodeConfirmId = false;
	
	/**
	 * View ids that setButtonHandler gives to the four wizard buttons, so clickWizardBtn can tell
	 * which button was pressed.
	 */
	private final int BTN1 = 1001, BTN2 = 1002, BTN3 = 1003, BTN4 = 1004;
	/**
	 * BST_ITEM is a real tab character, used to split strings that come from the page. RET_ITEM is
	 * a backslash followed by t, so it turns into a tab only inside the JavaScript string literal
	 * built by loadUrl. For example, the Java text 7\t0\tok arrives in the page as 7, tab, 0, tab,
	 * ok.
	 */
	private final String BST_ITEM	= "\t";
	private final String BSP_ITEM 	= "&";
	private final String PC_ITEM 	= ";";
	private final String RET_ITEM	= "\\t";
	
	private Context mContext;
	private LinearLayout llCloudWizard;
	private Button btnWizard1;
	private Button btnWizard2;
	private Button btnWizard3;
	private Button btnWizard4;
	private String isoLan;
	
	/**
	 * Static so the handlers and async tasks can all reach it; it is assigned once in onCreate.
	 */
	private static WebView mWebView;
	
	/**
	 * uuid is "MAC" followed by the MAC from the SetNattMac string. NattConnect sets it and
	 * NattDisconnect uses it to close the NAT socket; it stays null until a connect has been
	 * tried.
	 */
	private String btnResponseStr = "", uuid;
	
	private NATTJNILib mNATT;
	/**
	 * Created on the main looper by tryLoginHandler message 0 and read by messages 1 to 3, so
	 * these must run in that order.
	 */
	private static TryLogin mTryLogin;
	public static BroadcastDevice mBroadcastDevice;
	/**
	 * Starts as an empty LiveOO. SetConnectByUUID replaces it with a clone of the matching device,
	 * and StartLogin replaces it with TryLogin's result. SendCgiCmdTask reads its URI and
	 * LoginAuth.
	 */
	private LiveOO liveConnection = new LiveOO();
	/**
	 * TryLoginFlag keeps StartTryLogin's worker polling until TryLogin stops trying.
	 * TouchOutsizeToClose lets an outside touch close the screen only once.
	 */
	private boolean TryLoginFlag = false, TouchOutsizeToClose = true;
	private WifiManager.MulticastLock multicastLock;
	private SendCgiCmdTask sendCgiCmdTask;
	
	/**
	 * WebConnOK becomes true when login returns HTTP 200 and is cleared on a close request or a
	 * line drop. ReConnFlag marks a login started by a line drop, so StartLogin sends no reply to
	 * the page.
	 */
	private boolean WebConnOK = false, ReConnFlag = false;
    /**
     * Makes sure the location-settings prompt for an unknown SSID appears at most once per
     * activity instance.
     */
    private boolean checkUnknownSSID = false;
    private NattMacTask nattMacTask;
	
	@SuppressLint("HandlerLeak")
	private Handler ShareOnHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "ShareOnHandler " );
				// Sets flags that tell the device detail and device list screens to refresh their
				// sharing state and reload.
				DeviceDetail.RenewShareOnFlag = true;
				DeviceList.ListReloadFlag = true;
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "ShareOnHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler ProductStatusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {				
				LOG(LL.I, "ProductStatusHandler => '" + productStatusStr + "'" );
	
				// productStatusStr ends in ';' because the bridge appends one, so the last
				// key=value pair is also closed by the PC_ITEM terminator given to getCgiVal.
				String productId = PelmetraLib.getCgiVal(productStatusStr, "ProductID=", PC_ITEM);
				LOG("productId => '" + productId + "'") ;
				
				String productName = PelmetraLib.getCgiVal(productStatusStr, "ProductName=", PC_ITEM);
				LOG("productName => '" + productName + "'") ;
				
				String productPrice = PelmetraLib.getCgiVal(productStatusStr, "ProductPrice=", PC_ITEM);
				LOG("productPrice => '" + productPrice + "'") ;
				
		        Intent intent = new Intent(mContext, CloudBillingV3.class);        
		        intent.putExtra("billing_product_id", productId);
		        intent.putExtra("billing_product_name", productName);
		        intent.putExtra("billing_product_price", productPrice);
		        startActivity(intent);
		       
		        // Closing after the billing screen starts replaces the wizard with it; the
		        // overridden finish() still runs its CloudMethod-specific steps.
		        finish();	
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "ProductStatusHandler()", e);
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler SetProductInfoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {				
				LOG(LL.I, "SetProductInfoHandler => '" + setProductInfoStr + "'" );
	
				// Each ';'-separated product id produces its own JavaScript call through
				// GetProductInfo. The end callback is sent only after every id has been handled.
				String SetProductInfo[] = setProductInfoStr.split(";");
				if(SetProductInfo.length < 1) { return; }
				else {
					for (int i=0; i<SetProductInfo.length; i++){
						GetProductInfo(SetProductInfo[i]);						
					}
				}
				
				mWebView.loadUrl("javascript:(function(){EagleEyesSetProductInfoEnd();})()");
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "SetProductInfoHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends one product record to the page as id, title, price and description, each followed by
	 * RET_ITEM. The id is compared with the ids built for 1, 50 and 200; any other id gets the "7"
	 * title and description and the US$4.99 price. For example, the id built for "50" yields the
	 * 50 title, US$19.99 and the 50 description.
	 */
	private void GetProductInfo(String ProductID) {
		LOG(LL.I, "GetProductInfo => '" + ProductID + "'" );
		
		String GetProInfoStr = ProductID + RET_ITEM;
		
		if(ProductID.equals(GetProductIdStr("1"))){
			GetProInfoStr += getItemTitle("1") + RET_ITEM;  // Title;
			GetProInfoStr += "US$0.99" + RET_ITEM;   // Price;
			GetProInfoStr += getItemDesc("1") + RET_ITEM;  // Desc;				
		}
		else if(ProductID.equals(GetProductIdStr("50"))){
			GetProInfoStr += getItemTitle("50") + RET_ITEM;  // Title;
			GetProInfoStr += "US$19.99" + RET_ITEM;   	// Price;
			GetProInfoStr += getItemDesc("50") + RET_ITEM;  // Desc;				
		}
		else if(ProductID.equals(GetProductIdStr("200"))){
			GetProInfoStr += getItemTitle("200") + RET_ITEM;  // Title;
			GetProInfoStr += "US$39.99" + RET_ITEM;    	// Price;
			GetProInfoStr += getItemDesc("200") + RET_ITEM;  // Desc;				
		}
		else{
			GetProInfoStr += getItemTitle("7") + RET_ITEM;	// Title;
			GetProInfoStr += "US$4.99" + RET_ITEM;   		// Price;
			GetProInfoStr += getItemDesc("7") + RET_ITEM;  // Desc;							
		}

		mWebView.loadUrl("javascript:(function(){EagleEyesSetProductInfo('" + GetProInfoStr + "');})()");
	}
	
	/**
	 * Builds the store product id from the size text. With GB "50" on a non-OEM lite build the
	 * result is "android_50_giga_bytes_data_transfer_lite". OEM builds add an extra prefix before
	 * the edition suffix, and plus builds end in "plus".
	 */
	private String GetProductIdStr (String GB){
		String IsOEM = EagleEyes.IsOEM ? "homesysvideo_" : "";
		String LiteOrPlus = EagleEyes.IsPlusVersion ? "plus" : "lite";
        return "android_" + GB + "_giga_bytes_data_transfer_" + IsOEM + LiteOrPlus;
	}
	
	/**
	 * Puts the size text into the localized title format string; getItemDesc does the same with
	 * the description format.
	 */
	private String getItemTitle(String gb) {
		return String.format(getString(R.string.cloud_nGB_title), gb);
	}
	
	private String getItemDesc(String gb) {
		return String.format(getString(R.string.cloud_nGB_desc), gb);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler SearchDevSetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {				
				// The stored SearchDevSet value is only logged here; nothing else is done with it.
				LOG(LL.I, "SearchDevSetHandler => '" + SearchDevSetStr + "'" );
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "StartSearchDeviceHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler StartSearchDeviceHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {				
				// The BroadcastDevice is kept in a public static field. Its map from MAC to title
				// is handed straight to ShowSearchDevice, which reports the result to the page.
				mBroadcastDevice = new BroadcastDevice();
				HashMap<String, String> mMacUri = mBroadcastDevice.GetBroadcastMacUri ();
				ShowSearchDevice (mMacUri);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "StartSearchDeviceHandler()", e);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Turns the search map into one record per device: 17 fields, each followed by '&', with
	 * RET_ITEM after each record. Apart from title (the map value) and mac (the map key), every
	 * field holds a fixed default. For example, MAC 0012AB titled Cam gives
	 * N&Cam&80&1&&0012AB&&&&admin&admin&&&&&&0& followed by RET_ITEM.
	 */
	private void ShowSearchDevice(HashMap<String, String> mMacUri) {	
		
		String country = "", title = "", model = "", uri = "", http = "", location = "", user = "", pass = "";
		String footer = "", mac = "", web_map = "", web_cgi = "", web_version = "", web_action = "";
		String lan = "1", dhcp = "1", last_chNo = "1";
		String GetDevStr = "";
		
		Log.e("CloudWizard", "mMacUri = " + mMacUri );
		// A null or empty map still produces a call to the page, with an empty string, so the page
		// always gets an answer; the user also sees a no-device toast.
		if (mMacUri == null || mMacUri.size() < 1){
			GetDevStr = "";
			num = 0;
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		}
		else{
			num = mMacUri.size();
 			PelmetraLib.showToast(this, num + " " + getString(R.string.lnsBeenSearch) );
		    for (Map.Entry<String, String> pairs : mMacUri.entrySet()) {
				country		= "N";
				title 		= pairs.getValue() + "";
				model 		= "";
				
				uri 		= "80";
				http 		= "1";
				location	= "";
				user 		= "admin";
				pass 		= "admin";
				
				footer 		= "";
				
				mac			= pairs.getKey() + "";
				web_map 	= "";
				web_cgi 	= "";
				web_version = "";
				web_action 	= "";
				
				lan 		= "";
				dhcp 		= "";
				last_chNo	= "0";

				GetDevStr +=  country + BSP_ITEM + 
	  						  title + BSP_ITEM + 
	  						  uri + BSP_ITEM + 
	  						  http + BSP_ITEM + 
	  						  model + BSP_ITEM + 
	  						  mac + BSP_ITEM + 
	  						  web_map + BSP_ITEM + 
	  						  web_cgi + BSP_ITEM + 
	  						  web_version + BSP_ITEM + 
	  						  user + BSP_ITEM + 
	  						  pass + BSP_ITEM + 
	  						  location + BSP_ITEM + 
	  						  footer + BSP_ITEM + 
	  						  web_action + BSP_ITEM + 
	  						  lan + BSP_ITEM + 
	  						  dhcp + BSP_ITEM + 
	  						  last_chNo + BSP_ITEM;
	  						  GetDevStr += RET_ITEM;
		    }
		}
		
		mWebView.loadUrl("javascript:(function(){EagleEyesSetSearchDeviceResult('" + GetDevStr + "');})()");	
	}
	
	/**
	 * Wraps the given statement in an immediately invoked function. The caller must pass a
	 * complete statement, which is why clickWizardBtn appends "();".
	 */
	private void CallWebFunction(String function) {
		mWebView.loadUrl("javascript:(function(){" + function + "})()");	
	}

	@SuppressLint("HandlerLeak")
	private Handler showWebActionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "showWebActionHandler => '" + setWebActionStr + "'" );
				// Uses only the text between the first and second '=' and splits it on '&'. "back"
				// sets a flag and "ChangeCloudPwd" stores a password. "OpenQRCodeScan" opens the
				// scanner and stops the scan, so later items are ignored. "Sync" reloads the list
				// and closes, "Finish" closes, and unknown items are skipped.
				String status = setWebActionStr.split("=")[1];
				String NeedFinish = "";
				
		    	String s[] = status.split(BSP_ITEM);
				for(int i=0;i<s.length;i++){
					if (!s[i].equals("Finish") && !s[i].equals("Sync")){
						if (s[i].equals("back")){
							DeviceDetail.ActivityBackFlag = true;
						}
						else if (s[i].equals("ChangeCloudPwd")){
							// Always takes the second '&' item as the new password, whatever
							// position the keyword has; for example, "act=ChangeCloudPwd&newpw"
							// stores newpw.
							ChangeCloudPwd(s[1]);
						}
						else if (s[i].equals("OpenQRCodeScan")){
							startActivityForResult (new Intent(CloudWizard.this, CaptureQRCodeMain.class), REQUEST_CODE_QRCODE);
							break;
						}
 						// Skipping the rest of the loop body keeps non-closing items from setting
 						// NeedFinish.
 						continue;
					}
					else if (s[i].equals("Sync")){
						DeviceList.ListReloadFlag = true;
					}
					NeedFinish = "Finish";
				}
				// The screen closes once, after every item has been seen, so a "Sync" placed
				// before other items still has them processed.
				if (NeedFinish.equals("Finish"))
					finish();
				
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "showWebActionHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler showAlertHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {				
				LOG(LL.I, "showAlertHandler => '" + showAlertStr + "'" );
		    	// Expects message, labels and actions separated by real tabs, for example
		    	// "Delete?" then "No&Yes" then "undo();&del();". If both the label and action
		    	// fields split into exactly two parts, a two-button dialog is shown and each
		    	// button runs its own action.
		    	String s[] = showAlertStr.split("\t");
		    	
		    	String b[] = s[1].split("&");
		    	final String c[] = s[2].split("&");		 
		    	
		    	if (b.length == 2 && c.length == 2){
					PelmetraLib.NewAlertDialogBuilder(CloudWizard.this)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
					 	.setTitle(R.string.alert)
					 	.setMessage(s[0])
					 	.setNegativeButton(b[0], new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        LOG("AlertClick1 -> " + c[0]);
	                        CallWebFunction(c[0]);
	                    }
	                    })
						.setPositiveButton(b[1], new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int whichButton) {
							LOG("AlertClick2 -> " + c[1]);
							CallWebFunction(c[1]);
						}
					})
					.show();					 	
		    	}
		    	else {
					// Otherwise a single button is labelled with the whole second field and runs
					// the whole third field. A string with fewer than three tab fields throws,
					// which the catch only logs.
					PelmetraLib.NewAlertDialogBuilder(CloudWizard.this)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
					 	.setTitle(R.string.alert)
					 	.setMessage(s[0])
						.setPositiveButton(s[1], new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int whichButton) {
							LOG("AlertOkClick -> " + s[2]);
							CallWebFunction(s[2]);
						}
					})
					.show();
		    	}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "showAlertHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler setNattMacHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "setNattMacHandler => '" + setNattMacStr + "'" );
				// The first '&' field picks the action: start a NATT connect, close it, connect to
				// a cloud device by uuid, or send a CGI request. Other codes are only logged.
				String s[] = setNattMacStr.split("&");
				
				if(s[0].equals(AP_NATT_CMD)) {	// Start NATT Connect...
					nattMacTask = new NattMacTask();
					// Runs NattConnect on a background thread; its onPostExecute then sends the
					// reply to the page on the main thread.
					PelmetraLib.executeAsyncTask(nattMacTask, 0);
				}
				else if(s[0].equals(AP_NATT_CLOSED)) {
					WebConnOK = false;
					NattDisconnect();
				}				
				else if(s[0].equals(AP_SET_CONN_BY_UUID)){
					SetConnectByUUID();
				}
				else if(s[0].equals(AP_SET_CGI_BY_UUID)){
					// When login has not finished yet, the CGI request waits on a polling thread
					// and goes out as soon as WebConnOK turns true.
					if (WebConnOK)
						SendCgiCommand();
					else
						waitForWebConnOK();
				}
				else{
					LOG(LL.I, "setNattMacHandler => s[0]='" + s[0] + "'" );
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setNattMacHandler()", e);
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler setLoginStatusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "setLoginStatusHandler" );
				// Expects four '&' parts, such as "Status=yes&u=alice&p=pw&n=". Each value is the
				// text after '='. An empty nickname splits to one element, so the username is
				// stored as the nickname. Strings without "Status=yes", or with a different part
				// count, store nothing.
				if (setLoginStatusStr != null && setLoginStatusStr.indexOf("Status=yes") != -1){
					String s[] = setLoginStatusStr.split("&");
					if(s.length == 4) {
						settings.edit().putString("CLOUD_LOGIN_STATUS", "logined").commit();
						settings.edit().putString("CLOUD_USERNAME", s[1].split("=")[1]).commit();
						settings.edit().putString("CLOUD_PASSWORD", s[2].split("=")[1]).commit();
						if (s[3].split("=").length > 1){
							settings.edit().putString("CLOUD_NICKNAME", s[3].split("=")[1]).commit();
						}
						else{
							settings.edit().putString("CLOUD_NICKNAME", s[1].split("=")[1]).commit();
						}
						// Called after the three-key edits so the in-memory preference copies
						// match what was just committed.
						PelmetraLib.updatePref(settings);
						
						LoginStatusUpdated_Flag = true;
					}
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setLoginStatusHandler()", e);
			}
			// Runs outside the try block, so every method except "wizard" closes the screen even
			// when the status string failed to parse.
			if (!CloudMethod.equals("wizard")){
				finish();
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler maskHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.V, "vvv maskHandler => '" + maskStr + "'" );
				// The first mask creates the progress dialog. Later masks only change its text and
				// show it again; unmaskHandler nulls the field, so the next mask after an unmask
				// creates a new dialog.
				if (loadingDialog == null){
					NewMaskLoading();
				}
				else{
					loadingDialog.setMessage(GetMaskStr());
					loadingDialog.show();
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "maskHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler unmaskHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "unmaskHandler!!!" );
				if (loadingDialog != null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "unmaskHandler()", e);
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler setButtonHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {				
				LOG(LL.I, "setButtonHandler => '" + btnResponseStr + "'" );
				String s[];
				// A string that is exactly one tab hides the whole button bar. Otherwise the bar
				// is shown, and the string must hold labels and function names in two tab fields
				// with the same '&' count, for example "Back&Next" and "goBack&goNext".
				if (btnResponseStr.equals(BST_ITEM)) {
					LOG(LL.E, "setButtonHandler => gone!!");
					llCloudWizard.setVisibility(View.GONE);
				}
				else{
					LOG(LL.W, "setButtonHandler => visible!!");
					llCloudWizard.setVisibility(View.VISIBLE);
					s = btnResponseStr.split(BST_ITEM);
					// On a malformed string the bar stays visible and the buttons keep their
					// earlier labels and actions.
					if (s.length != 2) return;
					
			    	String b[] = s[0].split(BSP_ITEM);
			    	btnResponseFunction = s[1].split(BSP_ITEM);
			    	if (b.length != btnResponseFunction.length) return;
			    	
			    	btnWizard1.setVisibility(View.VISIBLE);			
					btnWizard1.setText(b[0]);
			    	// Button ids are reassigned here so that the switch in clickWizardBtn maps
			    	// each view back to its index in btnResponseFunction.
			    	btnWizard1.setId(BTN1);
			    	btnWizard1.setOnClickListener(clickWizardBtn);
			    	
			    	if (b.length > 1){
			    		btnWizard2.setVisibility(View.VISIBLE);
				    	btnWizard2.setText(b[1]);
				    	btnWizard2.setId(BTN2);
				    	btnWizard2.setOnClickListener(clickWizardBtn);
			    	}
			    	else{
			    		// Buttons beyond the number of labels are hidden, so a two-label string
			    		// leaves buttons 3 and 4 gone.
			    		btnWizard2.setVisibility(View.GONE);
			    	}
			    	
			    	if (b.length > 2){
			    		btnWizard3.setVisibility(View.VISIBLE);
				    	btnWizard3.setText(b[2]);
				    	btnWizard3.setId(BTN3);
				    	btnWizard3.setOnClickListener(clickWizardBtn);
			    	}
			    	else{
			    		btnWizard3.setVisibility(View.GONE);
			    	}
			    	
			    	if (b.length > 3){
			    		btnWizard4.setVisibility(View.VISIBLE);
				    	btnWizard4.setText(b[3]);
				    	btnWizard4.setId(BTN4);
				    	btnWizard4.setOnClickListener(clickWizardBtn);
			    	}
			    	else{
			    		btnWizard4.setVisibility(View.GONE);
			    	}
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setButtonHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	private final View.OnClickListener clickWizardBtn = new View.OnClickListener() {
		public void onClick(View btn) {
			try {
				// The button id picks the function name at the same index; the call is made as a
				// statement with "();" appended.
				switch(btn.getId()) {
					case BTN1:
				    	CallWebFunction(btnResponseFunction[0] + "();");
						break;
					case BTN2:
				    	CallWebFunction(btnResponseFunction[1] + "();");
						break;
					case BTN3:
				    	CallWebFunction(btnResponseFunction[2] + "();");
						break;
					case BTN4:
				    	CallWebFunction(btnResponseFunction[3] + "();");
						break;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "clickWizardBtn()", e);
			}
		}
	};

	/**
	 * Message code that m_handler uses to report a NATT line drop to the page when no web
	 * connection is open.
	 */
	private static final int UPDATE_NATT_LINE_DROP = 100;
	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UPDATE_NATT_LINE_DROP) {
				// Tells the page that the NATT connection timed out; the reply is the timeout code
				// followed by 0.
				WebComObject_GetParameter(AP_NATT_TIMEOUT_CMD + "\\t0" );
			}
		}
	};

	/**
	 * Maps the mask keyword from the page to a localized text; any unknown keyword, including an
	 * empty one, shows the loading text.
	 */
	private String GetMaskStr() {
		return maskStr.equals("Loading") ? getString(R.string.loading) :
			maskStr.equals("Connecting") ? getString(R.string.connecting) :
			maskStr.equals("Saving") ? getString(R.string.saving) :
			maskStr.equals("Setting") ? getString(R.string.setting) :
			maskStr.equals("Scanning") ? getString(R.string.scanning) : 
			getString(R.string.loading);
		
	}
	
	/**
	 * The dialog cannot be dismissed by touching outside it, so only an unmask from the page or
	 * onDestroy removes it.
	 */
	private void NewMaskLoading() {
		try {
			loadingDialog = PelmetraLib.NewProgressDialog(this);
			loadingDialog.setMessage(GetMaskStr());
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		} catch (Exception e) {
			PelmetraLib.ELog(this, "NewMaskLoading()", e);
		}
	}
	
	/**
	 * backStr is placed inside single quotes without escaping, so callers must pass text that is
	 * already free of quotes and line breaks; SendCgiCmdTask escapes its response for this reason.
	 */
	private void WebComObject_GetParameter(String backStr) {		
		mWebView.loadUrl("javascript:(function(){WebComObject_GetParameter('" + backStr + "');})()");
	}
	
	private void WebComObject_SetCloudDeviceConfigInfo(String backStr) {		
		mWebView.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('" + backStr + "');})()");
	}
	
	 /**
	  * Receives NATT connection info events; only the event number is logged.
	  */
	 public void _NattInfoCB(String hostName, String ip, long nIndex, long serverId, long nPort, int nEvent)
	    {
	        LOG ("_InfoCB Event=" + nEvent);
	    }
	 
	 /**
	  * When a web connection was open, it is marked down and a silent re-login is started.
	  * ReConnFlag keeps StartLogin from replying to the page. Otherwise the drop is posted to
	  * m_handler, so the page is told from the main looper whichever thread reports it.
	  */
	 public void _NattLineDropCB(String szHostName) {
	        LOG (LL.V, "in _NattLineDropCB(" + szHostName + ")");

	        if (WebConnOK) {
	        	LOG (LL.I, "web connect time's up, must re-connect");
	        	WebConnOK = false;
	        	ReConnFlag = true;
	        	TryLoginFlag = true;
	        	StartTryLogin();
	        } 
	        else{
	            m_handler.sendEmptyMessage(UPDATE_NATT_LINE_DROP);
	            LOG (LL.W, "_LineDropCB szHostName=" + szHostName);
	        }
	    }
	 
	 /**
	  * Unregisters this activity from the NATT object first, then closes the NAT socket for the
	  * last uuid. If no connect was ever tried, uuid is null and only the unregistering happens.
	  */
	 private void NattDisconnect() {
		 if (mNATT != null){
			LOG (LL.V, "setCloudWizard(null)...");
			mNATT.setCloudWizard(null);
			
			if (uuid != null){
				int ret = mNATT.closeNATSocketForHostName(uuid);
				LOG (LL.W, "mNATT.CloseNATSocketForHostName() => " + ret);
			}
		}
	 }
	 
	/**
	 * Reads the SetNattMac fields: the MAC is the value in field 1, the password is the value in
	 * field 2 (empty when nothing follows '='), and the user is the value in field 3. For example,
	 * "2&m=0012AB&p=&u=admin" connects host name MAC0012AB as admin with an empty password.
	 */
	private String NattConnect() {
		LOG ("setNattMacStr len = " + setNattMacStr.split("&").length);
		String  s[] = setNattMacStr.split("&");
		String port, resStr;

	    uuid = "MAC" + s[1].split("=")[1];
	    String token  = PelmetraLib.GetPushTokenId(mContext);
	    String user = s[3].split("=")[1];
	    String pass = "";
		if (s[2].split("=").length > 1){
			pass = s[2].split("=")[1];
		}
		
		LOG ("call HostNameConnect()...");
		int ret = mNATT.hostNameConnect(uuid, 554, token, 1, "global.eagleeyes.tw", 1, user, pass, false );

		// Only a return value of 1 means success. The page then receives 0 together with the
		// virtual server port reported for the host name.
		if (ret == 1){
	        LOG ("HostNameConnect ok! connect type: " + mNATT.nLastConenctedType + " Port: " + mNATT.nConnedtedPort);	
	        ret = 0;
	        port = mNATT.GetVirtualServerPortForHostName () + "";
			LOG ("GetVirtualServerPortForHostName() get port: " + port + " for hostmane: " + mNATT.szTargetHostName);
		}
		else{
	        LOG ("NATT HostNameConnect() failed! err:(" + mNATT.errNo + ") " + mNATT.errString);
	        port = "0";
			// On failure the port is "0". Error numbers 15, 51, 17 and 0 become -5, -6, -11 and
			// -199; any other error number is passed through unchanged.
			if      (mNATT.errNo == 15)		ret = -5;
			else if (mNATT.errNo == 51)		ret = -6;
			else if (mNATT.errNo == 17)		ret = -11;
			else if (mNATT.errNo == 0)		ret = -199;
			else							ret = mNATT.errNo;
		}
		// For example, a successful connect on port 5000 gives the code 2, then 0, then 5000,
		// joined by RET_ITEM.
		resStr = AP_NATT_CMD + RET_ITEM + ret + RET_ITEM + port;
		LOG ("NattBackStr = " + resStr);
		return resStr;
	}

	/**
	 * Field 1 of the SetNattMac string is a Base64-encoded CGI path and field 3 is the page
	 * callback name; both go to SendCgiCmdTask. If this parsing throws, the page gets code 7 with
	 * -1 and empty fields.
	 */
	private void SendCgiCommand() {
		try {
			String s[] = setNattMacStr.split("&");
			String uri = Base64Coder.decodeString(s[1]);
			String call = s[3];

			sendCgiCmdTask = new SendCgiCmdTask();
			PelmetraLib.executeAsyncTask(sendCgiCmdTask, uri, call);
		} catch (Exception e) {
			LOG(LL.E, "e=" + e.toString());
			e.printStackTrace();
			String backStr = AP_SET_CGI_BY_UUID + RET_ITEM + -1 + RET_ITEM + RET_ITEM;
			WebComObject_GetParameter(backStr);
		}
		
	}
	
	/**
	 * Repeated calls while a wait is running are ignored. The stored FCM marker is cleared first,
	 * so that only a message received after this call can end the wait.
	 */
	private void startWaitQRCodeConfirmId() {
		try {
			if (IsWaitQRCodeConfirmId)
				return;
			
			IsWaitQRCodeConfirmId = true;
			settings.edit().putString("FCM_MSG_RECEIVED", "").commit();
			// The first check comes 10 seconds later; PollingWaitFcmMsgReceivedHandler then checks
			// again every 2 seconds.
			PollingWaitFcmMsgReceivedHandler.sendEmptyMessageDelayed(0, 10000);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Looks for a cloud entry in the device list whose uuid equals field 1. The loop does not stop
	 * at a match, so the last matching entry is the one cloned.
	 */
	private void SetConnectByUUID() {
		try {
			String s[] = setNattMacStr.split("&");
			String WebUuid = s[1];
			LOG (LL.V, "SetConnectByUUID() uuid = " + WebUuid);
			boolean FindUuid = false;
            for(int i=0;i<DeviceList.oo.length;i++) {
				if (DeviceList.oo[i].IsCloud && DeviceList.oo[i].co.uuid.equals(WebUuid)){
					LOG (LL.V, "got!!! <" + DeviceList.oo[i].Title + "> uuid = " + DeviceList.oo[i].co.uuid);
					liveConnection = PelmetraLib.getLiveOO_clone(DeviceList.oo[i]);
					
					FindUuid = true;
				}						
            }
            
            // With a match and a NATT object, the reply is left to StartLogin and this method
            // returns early. In every other case, including an exception, the failure reply below
            // is sent.
            if (FindUuid && mNATT != null) {
            	TryLoginFlag = true;
            	StartTryLogin();
                return;
            }
		} catch (Exception e) {
			LOG(LL.E, "e=" + e.toString());
			e.printStackTrace();
		}
       	
        String backStr = AP_SET_CONN_BY_UUID + RET_ITEM + -1 + RET_ITEM + RET_ITEM;
        LOG(LL.E, "backStr=" + backStr);
        WebComObject_GetParameter(backStr);
    }

	/**
	 * Polls every 100 ms on a new thread and then calls SendCgiCommand from that thread. If
	 * WebConnOK never turns true, the thread keeps polling.
	 */
	private void waitForWebConnOK() {
		new Thread(new Runnable(){
			public void run() {
				try {
					while (!WebConnOK) {
					    LOG (LL.V, "wait for WebConnOK = true");
					    Thread.sleep(100);
					}
					SendCgiCommand(); 
				} catch (Exception e) {
				}
			}
		}).start();
	}
    
    /**
     * Shows a script alert as a native dialog. result.confirm() runs right away, so the script
     * continues without waiting for the user to press OK; returning true tells the WebView the
     * alert was handled here.
     */
    final class MyWebChromeClient extends WebChromeClient {
        
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    		try{
	    		LOG("MyWebChromeClient>>>" + message);
				PelmetraLib.NewAlertDialogBuilder(CloudWizard.this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
			 	.setTitle(R.string.alert)
			 	.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)				
    			.show();
	    		result.confirm();
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "MyWebChromeClient()", e);
			}
		    return true;    
    	}
    }
    
	/**
	 * The NATT object is fetched and registered before the layout is built, so line-drop and info
	 * callbacks can reach this activity. The static QR wait flag is reset because another instance
	 * may have left it set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
		try {
			mContext = this;
			mNATT = NATTJNILib.getInstance(mContext);
			mNATT.setLiveMode(0);
			mNATT.setCloudWizard(mContext);
			IsWaitQRCodeConfirmId = false;
			Bundle extras = getIntent().getExtras();
		    CloudMethod = extras.getString("cloud_mothod_key");
		    LOG (LL.V, "onCreate() CloudMethod => " + CloudMethod);
			
			// requestWindowFeature and setTheme come before setContentView, because a window
			// feature can no longer be requested once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			settings  = getSharedPreferences("EAGLEEYES_LITE_PREF",Context.MODE_PRIVATE);
			
			if (DeviceList.HD_MODE){
				setTheme(R.style.HD_ActivityMask);
				setContentView(R.layout.cloud_wizard_hd);
				
				ImageView ivWinClose = (ImageView)findViewById(R.id.ivWinClose);
				ivWinClose.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						finish();
					}
				});
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else{
				setTheme(R.style.MobileActEmpty);				
				setContentView(R.layout.cloud_wizard);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			llCloudWizard = (LinearLayout)findViewById(R.id.llCloudWizard);
			btnWizard1 = (Button)findViewById(R.id.btnWizard1);
			btnWizard2 = (Button)findViewById(R.id.btnWizard2);
			btnWizard3 = (Button)findViewById(R.id.btnWizard3);
			btnWizard4 = (Button)findViewById(R.id.btnWizard4);
			
			mWebView = (WebView) findViewById(R.id.webview);
			mWebView.getSettings().setJavaScriptEnabled(true);

			mWebView.setWebChromeClient(new MyWebChromeClient());			
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Turns pixels into scaled units. In phone mode the top offset centres a 540-unit
			// page: a height of 740 gives (740 - 540) / 2 = 100. HD mode always uses width 480 and
			// offset 40.
			int eeTop = (int)(metrics.heightPixels / PelmetraLib.scale);
			int ScreenWidth = (int)(metrics.widthPixels / PelmetraLib.scale);
			if (DeviceList.HD_MODE){
				ScreenWidth = 480;
				eeTop = 40;
			}
			else{
				eeTop = (eeTop - 540)/2;
			}
			final int finalEeTop = eeTop;
			final int finalScreenWidth = ScreenWidth;

		    isoLan = PelmetraLib.GetLocaleIso(this, 1);
			String url = "";
			// The three remote pages get a random query value, so every load uses a distinct URL
			// and no cached copy is reused. Each host comes from a system property, with the
			// property name itself as the default.
			if (CloudMethod.equals("account_info")){
				String random = "" + Math.random();
				url = "https://" + System.getProperty("payment.eagleeyes.tw", "payment.eagleeyes.tw") + "/web/payment/indexAccCenter.htm?rnd=" + random;
			}
			else if (CloudMethod.equals("buy")){
				String random = "" + Math.random();
				url = "https://" + System.getProperty("payment.eagleeyes.tw", "payment.eagleeyes.tw") + "/web/payment/index.htm?rnd=" + random;
			}
			else if (CloudMethod.equals("buddy")){
				String random = "" + Math.random();
				url = "https://" + System.getProperty("payment.eagleeyes.tw", "payment.eagleeyes.tw") + "/web/buddy/index.htm?rnd=" + random;
			}
		    else{
				url = "file:///android_asset/cloud/EaZy.htm";
				// Only the local page starts with the loading mask; the page is expected to call
				// unmask when it is ready.
				maskHandler.sendEmptyMessage(0);
		    }
			LOG ("Cloud URL => " + url);
			
			// Buddy pages get credentials, flags chosen by the buddy method and the device uuid;
			// other methods get the wizard globals from the second client.
			if (CloudMethod.equals("buddy")){
				final String buddyMethod = extras.getString("cloud_buddy_key");
				LOG ("buddyMethod = " + buddyMethod);
				
				CloudUuid = extras.getString("cloud_uuid");
				LOG ("CloudUuid = " + CloudUuid);
				
				mWebView.setWebViewClient(new WebViewClient(){					
					public void onPageFinished(WebView view, String url) {
						// Globals are injected after every page load by running one script of
						// assignments. Credentials pass through JsStringEscape, so quotes in them
						// cannot end the string literals.
						String s = "Lang=\"" + isoLan + "\";";
						s += "mobileUserName=\"" + PelmetraLib.JsStringEscape(PelmetraLib.pref_cloud_username) + "\";";
						s += "mobilePassword=\"" + PelmetraLib.JsStringEscape(PelmetraLib.pref_cloud_password) + "\";";
						if (buddyMethod.equals("owner_add_buddy")){
							s += "isOwnerDeviceAddAccountFlag=true;";
							s += "isOwnerDeviceShareDetailFlag=true;";
						}
						else if (buddyMethod.equals("owner_detail")){
							s += "isOwnerDeviceShareDetailFlag=true;";
						}
						else if (buddyMethod.equals("buddy_detail")){
							s += "isAccountPermissionFlag=true;";
						}
						s += "EEDevUUID=\"" + CloudUuid + "\";";
						// The log replaces the escaped password assignment with asterisks before
						// writing the script.
						LOG ("s=" + s.replace("mobilePassword=\"" + PelmetraLib.JsStringEscape(PelmetraLib.pref_cloud_password) + "\"", "mobilePassword=\"***\""));
						mWebView.loadUrl("javascript:(function(){" + s + "})()");
					}
					// Any load error shows a toast and closes the screen, since the page cannot be
					// used.
					public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						finish();
					}	
				});
				
			}
			else{	
				loginWithWizard = CloudMethod.equals("login") ? "both" : "yes";
				final boolean IsWiFiQRCodeSetup = CloudMethod.equals("IS_WIFI_QRCODE");
				
				mWebView.setWebViewClient(new WebViewClient(){					
					public void onPageFinished(WebView view, String url) {
						String s = "Lang=\"" + isoLan + "\";";
						s += "mobileUserName=\"" + PelmetraLib.JsStringEscape(PelmetraLib.pref_cloud_username) + "\";";
						s += "mobilePassword=\"" + PelmetraLib.JsStringEscape(PelmetraLib.pref_cloud_password) + "\";";
						s += "loginWithWizard=\"" + loginWithWizard + "\";";
						s += "cloudStatus=\"" + PelmetraLib.pref_cloud_login_status + "\";";
						s += "eeTop=\"" + finalEeTop + "\";";
						s += "ScreenWidth=\"" + finalScreenWidth + "\";";
						s += "isOemUoi=" + EagleEyes.IsOemUoi + ";";
						s += "isOemHoneywell=" + EagleEyes.IsOemHoneywell + ";";
						s += "EazyText=\"EaZy\";";
						s += "IsWiFiQRCode=" + EagleEyes.IsWiFiQRCode + ";";
						s += "IsWiFiNVR=" + EagleEyes.IsWiFiNVR + ";";						
						s += "IsWiFiQRCodeSetup=" + IsWiFiQRCodeSetup + ";";						
						s += "IsWiFiQRCodeDirect=false;";
						s += "IsIPhoneSE=false;";
						
						// With HTTP push the stored push token is sent; otherwise the FCM
						// registration id is sent. The deviceType text tells the page which one it
						// is.
						if (DeviceList.HttpPushFlag){
							s += "deviceTokenID=\"" + EagleEyes.PrefTokenID + "\";";
							s += "deviceType=\"AVTECH\";";
						}
						else{       								
							s += "deviceTokenID=\"" + EagleEyes.DevRegisterID + "\";";
							s += "deviceType=\"FCM\";";
						}
						
						s += "deviceName=\"" + PelmetraLib.getPhoneUsername(CloudWizard.this) + "\";";
						s += "deviceModel=\"" + PelmetraLib.GetManufacturer() + "\";";
						
						s += "envName=\"distribute\";";
						if (EagleEyes.IsOEM)
							s += "appID=\"android_homesysvideo_" + (EagleEyes.IsPlusVersion ? "plus" : "lite") + "\";";
						else
							s += (EagleEyes.IsPlusVersion ? "appID=\"android_eagleeyes_plus\";" : "appID=\"android_eagleeyes_lite\";");
						s += "timeZone=\"" + TimeZone.getDefault().getID() + "\";";
						s += "appAlert=true;";
						LOG ("s=" + s.replace("mobilePassword=\"" + PelmetraLib.JsStringEscape(PelmetraLib.pref_cloud_password) + "\"", "mobilePassword=\"***\""));
						mWebView.loadUrl("javascript:(function(){" + s + "})()");
					}
					public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						finish();
					}				
				});
			}
			
			// Bridge methods run on a WebView thread rather than the main thread, so each one only
			// stores its argument and posts to a handler. Every call that touches UI or the
			// WebView happens in the handler.
			mWebView.addJavascriptInterface(new Object() {  
				
				@JavascriptInterface
				public void setButton(String res) {		
					LOG("callback setButton => " + res);
					btnResponseStr = res;
					setButtonHandler.sendEmptyMessage(0);
				}
					
				@JavascriptInterface
				public void mask(String res) {		
					LOG("callback mask => " + res);
					maskStr = res;
					maskHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void unmask() {		
					LOG("callback unmask");
					unmaskHandler.sendEmptyMessage(0);
				}
			
				@JavascriptInterface
				public void SetLoginStatus(String res) {		
					LOG("callback SetLoginStatus");
					setLoginStatusStr = res;
					setLoginStatusHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void SetNattMac(String res) {
					LOG("callback SetNattMac -> " + res);
					setNattMacStr = res;
					setNattMacHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void showAlert(String res) {
					LOG("callback showAlert -> " + res);
					if (EagleEyes.IsOEM) res = res.replace("EaZy", "EaZy");
					showAlertStr = res;
					showAlertHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void setWebAction(String res) {
					LOG("callback setWebAction -> " + res);
					setWebActionStr = res;
					showWebActionHandler.sendEmptyMessage(0);
				}
			
				@JavascriptInterface
				public void StartSearchDevice() {
					LOG("callback StartSearchDevice()");
					StartSearchDeviceHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void SearchDevSet(String res) {		
					LOG("callback SearchDevSet -> " + res);
					// A '&' is appended to the stored value, so it always ends with the field
					// separator.
					SearchDevSetStr = res + "&";
					SearchDevSetHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void SetProductInfo(String res) {
					LOG("callback SetProductInfo -> " + res);
					setProductInfoStr = res;
					SetProductInfoHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void ProductStatus(String res) {
					LOG("callback ProductStatus -> " + res);
					productStatusStr = res + ";";
					ProductStatusHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void setShareOn() {
					LOG("callback setShareOn...");
					ShareOnHandler.sendEmptyMessage(0);
				}
							
				@JavascriptInterface
				public void GetSnapshotImage(String res, String ch, String auth) {
					LOG("callback GetSnapshotImage -> " + res + ", ch=" + ch);
					SnapshotImageStr = res;
					SnapshotImageChNo = ch;
					SnapshotImageAuth = auth;
					getSnapshotImageHandler.sendEmptyMessage(0);
				}
					
				@JavascriptInterface
				public void GetApSSID(){
					LOG("callback GetApSSID...");
					GetApSSIDHandler.sendEmptyMessage(0);				
				}

				@JavascriptInterface
				public void SetIpcamWiFiData (String res) {
					LOG("callback SetIpcamWiFiData... " + res);	
					QRCodeImageStr = res;
					myGatewayPort = "88";
					// "data&mode" splits into the QR data and the Wi-Fi mode. For example,
					// "abc&AP" sends abc on port 80, while plain "abc" keeps port 88 and the
					// earlier mode.
					if (res.contains("&")){
						QRCodeImageStr = res.split("&")[0];
						myWiFiMode = res.split("&")[1];
						if (!myWiFiMode.equals("IP"))
							myGatewayPort = "80";
					}
					SetIpcamWiFiDataHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void GenQRCodeImage(String res) {
					LOG("callback GenQRCodeImage...");
					QRCodeImageStr = res;
					GenQRCodeImageHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface
				public void SetScreenBrightnessMax(int status) {
					LOG("callback SetScreenBrightnessMax...");
					// Only the value 15 turns maximum brightness on; 0 or any other number turns
					// it off.
					bSetScreenBrightnessMax = AP_SCREEN_BRIGHT_MAX_CMD.equals("" + status);
					SetScreenBrightHandler.sendEmptyMessage(0);				
				}

				@JavascriptInterface
				public void OpenWiFiSetting(){
					LOG("callback OpenWiFiSetting...");
					OpenWiFiSettingHandler.sendEmptyMessage(0);				
				}
				
				@JavascriptInterface
				public void GetSavePassword(){
					LOG("callback GetSavePassword... ");
					GetSavePasswordHandler.sendEmptyMessage(0);				
				}
				
				@JavascriptInterface
				public void SetSavePassword(String res){
					LOG("callback SetSavePassword... ");
					SavePasswordStr = res;
					SetSavePasswordHandler.sendEmptyMessage(0);				
				}
			}, "android");   

			
			LOG (LL.V, "EZ url=" + url);
			mWebView.loadUrl(url);			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onCreate()", e);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler GetApSSIDHandler = new Handler() {
		// Result -1 means no network or no Wi-Fi. When the API-27 flag is set, the SSID is read
		// only after a location permission screen returns, and that reply is sent from
		// onActivityResult instead of here.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				LOG (LL.I, "GetApSSIDHandler => ");
				String SSID = "";
		        String backStr;
		        int result = -1;
		        
		        if (PelmetraLib.isNetworkAvailable(mContext) && PelmetraLib.isWiFiUsing) {
		        	result = 0;
		        	if (PelmetraLib.SDK_API_27){
	        			startActivityForResult(new Intent(mContext, CoarseLocationPermission.class), REQUEST_COARSE_LOCATION);
	        			return;
	        		}
	        		else{
                        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Activity.WIFI_SERVICE);
						// The platform returns the SSID wrapped in double quotes, so the quotes
						// are removed before the name is escaped for the page.
						SSID = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		        	}
                }
		        
				// For example, network MyNet gives code 13, then 0, then MyNet, each followed by
				// RET_ITEM.
				backStr = AP_GET_AP_SSID_CMD + RET_ITEM + result + RET_ITEM + PelmetraLib.JsStringEscape(SSID) + RET_ITEM;
				LOG (LL.I, "backStr=" + backStr);
				WebComObject_SetCloudDeviceConfigInfo(backStr);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetApSSIDHandler()", e);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler OpenWiFiSettingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LOG (LL.I, "OpenWiFiSettingHandler => ");
			// After showing the prompt, this starts waiting for the FCM confirmation at once,
			// whether or not the user opens Wi-Fi settings.
			PelmetraLib.NewAlertDialogBuilder(mContext)
				.setMessage(R.string.msg_connect_to_wifi)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_OPEN_WIFI);
					}
				})
				.show();
			startWaitQRCodeConfirmId();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler GetSavePasswordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Returns the stored password, escaped for the page, or an empty value if none was
			// saved. The status is always 0.
			SavePasswordStr = settings.getString("EZ_SAVE_PASSWORD", "");
			LOG (LL.I, "GetSavePasswordHandler => ");
			String backStr = AP_GET_SAVE_PWD_CMD + RET_ITEM + 0 + RET_ITEM + PelmetraLib.JsStringEscape(SavePasswordStr);
			
			WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler SetSavePasswordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			LOG (LL.I, "SetSavePasswordHandler => ");
			// The password given by the page is stored as is; GetSavePasswordHandler later reads
			// it back.
			settings.edit().putString("EZ_SAVE_PASSWORD", SavePasswordStr).commit();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler GenQRCodeImageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The QR text is drawn as a bitmap, and any older image is deleted and overwritten.
			// The confirmation wait starts only after the image is written.
			File file = null;
	        int result = -1;
			try {
				LOG (LL.I, "GenQRCodeImageHandler => ");
				Bitmap bm = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
				String storage = PelmetraLib.getRootDir(mContext);
				File myDir = new File (storage + "/qrcode");
				myDir.mkdirs();
				
		        String fname = "qrcode.png";
		        file = new File (myDir, fname);
		        if (file.exists ()) file.delete (); 
		        
		        FileOutputStream fos = new FileOutputStream(file);
		    	bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    	fos.flush();
		    	fos.close();
		    	
		    	startWaitQRCodeConfirmId();
		    	
		    	LOG (LL.I, "GenQRCodeImageHandler file=" + file);
				result = 0;
			} catch (WriterException e) {
				PelmetraLib.ELog(mContext, "GenQRCodeImageHandler() WriterException", e);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "GenQRCodeImageHandler()", e);
			}
			
			// On success the reply carries 0 and the file path. On failure it carries -1 and
			// either the path or the text null, depending on how far the steps got.
			String backStr = AP_GEN_QRCODE_IMG_CMD + RET_ITEM + result + RET_ITEM + file ;
			LOG (LL.I, "backStr=" + backStr);
			WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler PollingWaitFcmMsgReceivedHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any non-empty FCM marker tells the page that the Wi-Fi QR setup was added and ends
			// the wait. An empty marker schedules the next check 2 seconds later, until the flag
			// is cleared.
			LOG (LL.D, "PollingWaitFcmMsgReceivedHandler... ");
			try {
				if (IsWaitQRCodeConfirmId) {
					    
					String SavedFcmMsgReceived = settings.getString("FCM_MSG_RECEIVED", "");
					LOG (LL.D, "PollingWaitFcmMsgReceivedHandler... FcmMsgReceived=" + SavedFcmMsgReceived);
					if (!SavedFcmMsgReceived.equals("")) {
						mWebView.loadUrl("javascript:(function(){QRCodeWiFiAddOk();})()");
						IsWaitQRCodeConfirmId = false;  
					}
					else {
						PollingWaitFcmMsgReceivedHandler.sendEmptyMessageDelayed(0, 2000); 
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler SetScreenBrightHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// TV devices skip brightness changes entirely.
			if (PelmetraLib.isTvDevice(mContext)) return;
							
			LOG(LL.I, "SetScreenBrightHandler => " + bSetScreenBrightnessMax);
			
			// From Android M on, changing system brightness needs write-settings permission. When
			// it is missing, the settings screen is opened and the change is applied in
			// onActivityResult.
			if(bSetScreenBrightnessMax && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(mContext))) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + mContext.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, REQUEST_CODE_SCREEN_BRIGHT);
			}
			else
				PelmetraLib.SetScreenBrightnessMax(mContext, bSetScreenBrightnessMax);
		}
	};
	
	/**
	 * Request codes that tie each started activity to its branch in onActivityResult;
	 * REQUEST_CODE_OPEN_WIFI is also used for the location settings screen.
	 */
	private static final int REQUEST_CODE_QRCODE 	 	= 201;
	private static final int REQUEST_CODE_SCREEN_BRIGHT	= 202;
	private static final int REQUEST_CODE_OPEN_WIFI	 	= 203;
    private static final int REQUEST_COARSE_LOCATION 	= 204;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_QRCODE){
			if (resultCode == RESULT_OK) {				
				String result = data.getStringExtra("SCAN_RESULT");
				Log.i("AAA", "RESULT_OK => " + result);
				// The scan text is reduced to a device id. Only a non-null id is toasted, escaped
				// and passed to the page.
				result = checkQRCodeResult(result);
				
				if (result != null){					
					Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();						                       
					mWebView.loadUrl("javascript:(function(){EagleEyesSetQRCodeVal('"+ PelmetraLib.JsStringEscape(result) +"');})()");		
				}
				else {
					Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
				}
				
			} else if (resultCode == RESULT_CANCELED) {
				Log.w("AAA", "RESULT_CANCELED...");					
			}
			else if (resultCode == 1){	// camera permission denied
				PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.addQrcode)
				.setMessage(R.string.msg_camera_permission_deny)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.show();
			}			
		}
		else if (requestCode == REQUEST_CODE_SCREEN_BRIGHT){
			Log.i("BBB", "Screen Brightness RESULT_OK => " + resultCode);
			if (resultCode == RESULT_OK) {
				PelmetraLib.SetScreenBrightnessMax(mContext, bSetScreenBrightnessMax);
			}
		}		
		else if (requestCode == REQUEST_CODE_OPEN_WIFI){
			Log.i("BBB", "Open WiFi RESULT_OK => " + resultCode);
			// Whatever the result code, Wi-Fi is checked again on return. If it is up, the SSID
			// query runs again and replies; if not, the page gets code 17 with -1.
			if (PelmetraLib.isNetworkAvailable(mContext) && PelmetraLib.isWiFiUsing){
				GetApSSIDHandler.sendEmptyMessage(0);
			}
			else {
				String backStr = AP_OPEN_WIFI_SETTING_CMD + RET_ITEM + -1 + RET_ITEM + " ";
				LOG (LL.I, "backStr=" + backStr);
				WebComObject_SetCloudDeviceConfigInfo(backStr);
			}
		}
        else if (requestCode == REQUEST_COARSE_LOCATION) {
            Log.i("BBB", "COARSE_LOCATION RESULT_OK => " + resultCode);
            int result = -1;
            String ssid = "";
            if (resultCode == RESULT_OK) {
                result = 0;
                WifiManager wifiManager = (WifiManager)mContext.getSystemService(Activity.WIFI_SERVICE);
                ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                // The platform reports "<unknown ssid>" when location access is still not usable.
                // The user is sent to location settings once per instance, but the page still gets
                // result 0 with that text.
                if (ssid.equals("<unknown ssid>") && !checkUnknownSSID) {
                    PelmetraLib.NewAlertDialogBuilder(mContext)
                            .setMessage(R.string.request_permission)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_OPEN_WIFI);
                                }
                            })
                            .show();
                    checkUnknownSSID = true;
                }
            }
            String backStr = AP_GET_AP_SSID_CMD + RET_ITEM + result + RET_ITEM + PelmetraLib.JsStringEscape(ssid) + RET_ITEM;
            LOG (LL.I, "backStr=" + backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);
        }
	}
	
	/**
	 * When "UUID=" appears after the first character and the text has at least three '&' parts,
	 * the first part is returned from its fifth character onward. A 12-character text is returned
	 * unchanged. Anything else, or an exception such as one from a null scan result, gives null.
	 */
	private String checkQRCodeResult(String result) {
		String uuid = null;
		try {	        			
			if (result.indexOf("UUID=") > 0){	        				
				String s[] = result.split("&");
				if (s.length >= 3)
					return s[0].substring(4);
			}
			if (result.length() == 12){
				return result;			
			}
		} catch(Exception e) {
		}
		return uuid;
	}
	
	/**
	 * Null or empty passwords are ignored. Otherwise both the stored preference and the in-memory
	 * copy used by page injection are updated.
	 */
	private void ChangeCloudPwd(String newPwd) {
		LOG(LL.I, "ChangeCloudPwd...");
		if (newPwd != null && !newPwd.equals("")) {
			settings.edit().putString("CLOUD_PASSWORD", newPwd).commit();
			PelmetraLib.pref_cloud_password = newPwd;
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler getSnapshotImageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				LOG (LL.I, "getSnapshotImageHandler => '" + SnapshotImageStr + "'" );
				// The URI, channel and auth are copied into the task's parameters when it starts,
				// so a later bridge call does not change a download already in progress.
				PelmetraLib.executeAsyncTask(new GetSnapshotImageTask(), SnapshotImageStr, SnapshotImageChNo, SnapshotImageAuth);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "getSnapshotImageHandler()", e);
			}
		}
	};
	
	private class GetSnapshotImageTask extends AsyncTask<String, Integer, byte[]>{
		String ch = "";
		@Override
		protected byte[] doInBackground(String... params) {
			try {
				String uri = params[0];
				ch = params[1];
				String auth = params[2];
				LOG (LL.V, "GetSnapshotImageTask uri=" + uri);
				return PelmetraLib.GetHttpBitmap(uri, auth);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(byte[] byteResult) {
			try {
				LOG (LL.I, "GetSnapshotImageTask byteResult=" + byteResult);
				Bitmap bm = null;			
				// Bytes whose text contains "ERROR:" are treated as a server error and not
				// decoded; a failed decode also ends the task quietly.
				if (byteResult != null && PelmetraLib.ByteToString(byteResult).indexOf("ERROR:") == -1){
					bm = BitmapFactory.decodeByteArray(byteResult, 0, byteResult.length);
				}	
	
				LOG (LL.I, "GetSnapshotImageTask bm=" + bm);
				if (bm == null) return;
				
				String storage = PelmetraLib.getRootDir(mContext);
				File myDir = new File (storage + "/snapshot");
				myDir.mkdirs();
				
				File file = null;
				
				// Each channel has one file, so a new snapshot overwrites the last one for that
				// channel.
				String fname = "ch" + ch + ".jpg";
			    file = new File (myDir, fname);
			    if (file.exists ()) file.delete (); 
			    
			    FileOutputStream fos = new FileOutputStream(file);
		    	bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    	fos.flush();
		    	fos.close();
		    	
		    	LOG (LL.I, "GetSnapshotImageTask saved file=" + file);
		    	
		    	// Channel "0" refreshes the single-camera image; any other channel is passed to
		    	// the per-channel refresh call along with the file URL.
		    	if (ch.equals("0"))
		    		mWebView.loadUrl("javascript:(function(){EagleEyesRefreshSnapshot('file://"+ file +"');})()");	
		    	else
		    		mWebView.loadUrl("javascript:(function(){EagleEyesRefreshSnapshotDVR('"+ ch +"', 'file://"+ file +"');})()");	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler SetIpcamWiFiDataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The gateway lookup and HTTP request run on the async task, off the main thread.
			PelmetraLib.executeAsyncTask(new SendIpcamWiFiDataTask());
		}
	};
	
	private class SendIpcamWiFiDataTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				String myGateway = PelmetraLib.getPhoneGateway(mContext);
				LOG (LL.V, "myGateway = " + myGateway + ", port:" + myGatewayPort);
				
				// Port 80 is left out of the host text; for example, gateway gw with port 88 gives
				// gw:88.
				String myCamera = myGatewayPort.equals("80") ? myGateway : myGateway + ":" + myGatewayPort;
				String uri = "http://" + System.getProperty(myCamera, myCamera) + 
							"/cgi-bin/supervisor/WIFI.cgi?action=connect&data=" + QRCodeImageStr;					
				LOG (LL.V, "SendIpcamWiFiDataTask uri=" + uri);
				
				// The request always uses the fixed admin credentials in Base64 form.
				String LoginAuth = Base64Coder.encodeString("admin:admin");
				LOG (LL.V, "SendIpcamWiFiDataTask LoginAuth=" + LoginAuth);
				return PelmetraLib.GetHttpResponse(uri, LoginAuth, null);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			
			// The HTTP status and the response are only logged. The page always gets result 0, and
			// the confirmation wait starts either way.
			int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
			LOG (LL.V, "SendIpcamWiFiDataTask(" + iResponseStatusCode + ") strResult=" + strResult);
			
			try {
				startWaitQRCodeConfirmId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String backStr = AP_SET_IPCAM_WIFI_DATA_CMD + RET_ITEM + 0 + RET_ITEM + " ";
			LOG ("backStr=" + backStr);
			WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	}
	
	/**
	 * Without a NATT object the page gets code 2 with -888 and no port. An exception returns null,
	 * which arrives in the page as the text null.
	 */
	private class NattMacTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String backStr;
				if (mNATT == null){
					LOG (LL.E, "NATT is null!");
					backStr = AP_NATT_CMD + RET_ITEM + -888 + RET_ITEM;
					return backStr;
				}
				else
					return NattConnect();
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "NattMacTask doInBackground()", e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			WebComObject_GetParameter(result);
		}
	}
	
	/**
	 * The callback name from the SetNattMac string is kept on the task, so the page can pass the
	 * reply to the caller that requested it.
	 */
	private class SendCgiCmdTask extends AsyncTask<String, Integer, String>{
		String callbackfuncStr = "";
		@Override
		protected String doInBackground(String... params) {
			try {
				String uri = params[0];
				callbackfuncStr = params[1];
				// The CGI path is relative to the host in liveConnection, so SetConnectByUUID or a
				// login must have set that connection first.
				uri = "http://" + liveConnection.URI + uri;
				LOG (LL.V, "SendCgiCmdTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveConnection.LoginAuth, liveConnection);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			String strResult = "";
	        int responseStatusCode = -1;
			if (result != null) {	
				// The response is escaped for a single-quoted literal: line feeds become \n and
				// carriage returns and tabs are removed, so the text cannot break the quotes or
				// the tab fields of the reply.
				strResult = PelmetraLib.JsStringEscape(result).replace("\n", "\\n").replace("\r", "").replace("\t", "");
	            responseStatusCode = 0;
			}
			
			// For example, response OK for callback cb gives code 7, then 0, then OK, then cb; a
			// failed request gives -1 and an empty response.
			String backStr = AP_SET_CGI_BY_UUID + RET_ITEM + responseStatusCode + RET_ITEM + strResult + RET_ITEM + callbackfuncStr;
			LOG ("backStr=" + backStr);
			WebComObject_GetParameter (backStr);
		}
	}
	
	/**
	 * The worker thread posts to tryLoginHandler, which is bound to the main looper, so TryLogin
	 * is created, started and polled on the main thread. Message 2 updates TryLoginFlag there
	 * every 300 ms until trying stops, and message 3 then hands the response code to StartLogin.
	 */
	private void StartTryLogin(){		
		new Thread(new Runnable(){
			public void run() {
				try{
					// Looper.prepare gives the worker its own looper, and loop() keeps the thread
					// waiting on it after the login result has been posted.
					Looper.prepare();
					tryLoginHandler.sendEmptyMessage(0);
					tryLoginHandler.sendEmptyMessage(1);
					
					while (TryLoginFlag){
						try{
					        LOG (LL.V, "wait for trying...");
							tryLoginHandler.sendEmptyMessage(2);
							Thread.sleep(300);
						} catch (InterruptedException e){
						}
					}
					
					tryLoginHandler.sendEmptyMessage(3);					
					Looper.loop();
				} catch (Exception e){
				}
			}
		}).start();
	}
	
	/**
	 * HTTP 200 takes the live connection from TryLogin and opens web access. Any other code
	 * replies -1 with an empty address and port.
	 */
	private void StartLogin(int respCode){
		int responseStatusCode = -1;
		String m_ip = "", m_port = "";
		LOG (LL.I, "responseCode = " + respCode);
		
		if (respCode == HttpURLConnection.HTTP_OK){
			liveConnection = mTryLogin.GetLiveOO();
			m_ip = liveConnection.IP;
			m_port = liveConnection.Port;
			WebConnOK = true;
			responseStatusCode = 0;
		}
		else{
			responseStatusCode = -1;
		}
		
		// A re-login after a line drop clears the flag and sends nothing to the page.
		if (ReConnFlag){
			ReConnFlag = false;
			return;
		}
		else{
			String backStr = AP_SET_CONN_BY_UUID + RET_ITEM + responseStatusCode + RET_ITEM + m_ip + RET_ITEM + m_port;
			LOG (LL.I, "backStr=" + backStr);
			WebComObject_GetParameter(backStr);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler tryLoginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mTryLogin = new TryLogin(mContext, liveConnection);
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
	 * Both overloads log under this class's tag; the one-argument form uses debug level.
	 */
	private void LOG(LL level, String value) {
    	PelmetraLib.LOG(level, TAG, value);
    }
    
    private void LOG(String value) {
    	PelmetraLib.LOG(LL.D, TAG, value);
    }    
    
	/**
	 * In FCM mode with no registration id, preferences are reloaded, the device list is marked for
	 * reload, and the screen closes.
	 */
	@Override
	protected void onStart() {  
		super.onStart();
		try {
			LOG(LL.V, "CloudWizard on start!!!" );
			if (DeviceList.HttpPushFlag == false && EagleEyes.DevRegisterID == null){
				LOG(LL.W, "<<<<< Reload!!! >>>>>" );
				EagleEyes.updatePref(mContext);
				DeviceList.ListReloadFlag = true;
				finish();
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "onStart()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onStart()", e);
		}
	}  
	
	@Override
	public void onResume(){
		super.onResume();
		// While maximum brightness is requested, it is turned on each time the screen comes to the
		// front and turned off in onPause.
		if(bSetScreenBrightnessMax){
			PelmetraLib.SetScreenBrightnessMax(mContext, true);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(bSetScreenBrightnessMax){
			PelmetraLib.SetScreenBrightnessMax(mContext, false);
		}
	}
	
	/**
	 * Clearing the static wait flag stops any pending FCM poll. The dialog is dismissed, and
	 * NattDisconnect unregisters this activity before the NAT socket is closed.
	 */
	@Override 
	public void onDestroy(){
		super.onDestroy();
		try {			
			IsWaitQRCodeConfirmId = false;
			if (loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			NattDisconnect();
			
			if (multicastLock != null){
				multicastLock.release();
        		multicastLock = null;
        	}
		} catch (Exception e) {
			Log.e("Live", e.toString());
		}
	}
	
	/**
	 * Runs on every close path. In login mode, the user is marked logged out unless a login was
	 * saved, and the EZ device configuration screen opens. In wizard mode, a saved login triggers
	 * a device list reload.
	 */
	@Override
	public void finish(){
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
		try {
			LOG ("finish() CloudMethod = " + CloudMethod);
				
			if (CloudMethod.equals("login")){
				if (!LoginStatusUpdated_Flag){
					settings.edit().putString("CLOUD_LOGIN_STATUS", "logout").commit();
				}
				DeviceConfigEZ.bCloudUpdated = true;
				startActivity(new Intent(this, DeviceConfigEZ.class));
			}
			if (CloudMethod.equals("wizard") && LoginStatusUpdated_Flag){
				DeviceList.ListReloadFlag = true;
			}			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "finish()", e);
		}
	}
	
	/**
	 * A touch outside the window closes the screen once; the flag blocks further touches from
	 * calling finish again.
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event) {	
		if (TouchOutsizeToClose)
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();
			}
		return super.onTouchEvent(event);
	} 
}
