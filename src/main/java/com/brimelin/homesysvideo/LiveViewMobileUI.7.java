package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.HashMap;

public class LiveViewMobileUI extends Activity implements TypeDefine{
	public Callback cb;
	private Context mContext;
	public ProgressDialog loadingDialog;
	private ToggleButton tbDevAudio;
	private TextView tvVendor;
	private EditText etIpAddress, etPort, etUsername, etPassword;	
	public LinearLayout llWiFiNvrManual, llWiFiNvrLocalSearch, llCloudWizard, llWizardWebView;
	private ImageView ivSearchBack, ivPreview;
	private WebView mWebViewWizard;
	private Button RefreshButton;
	private ListView lvSearchList;
	private HashMap<String, DeviceSearchOO> mSearchMap;
	private String isoLan; 
	private String[] sVendor;
	public LiveOO o = new LiveOO();
	public boolean bVLossNVR[];
	public int iNvrBoxMode[];
	public boolean IsHomeKey = true,bPortrait = true;
	private String btnResponseStr = "";
	private String QRCodeImageStr;
	private String setWebActionStr;
	boolean[] SingleChEnable;
	
	public boolean gotoActivityFlag;
	boolean NvrDelChEdit;
	private ImageButton ibNvrDelCh, ibNvrDelCh_h;
	private View.OnClickListener clickButton;
	
	private void clickIVS() {
		// IVS is open only to super and power users.
		if (!o.SuperFlag && !o.PowerUserFlag) {
			PelmetraLib.showToast(this, R.string.errInvalidUserLevel);
			return;
		}
    		
		// The live state is handed to the next screen before this activity finishes.
		PelmetraLib.setLiveOO(o);
		IVS.inResult = null;
		IVS.mChannel = getFirstChannel();
		   	
		// These flags mark the exit as in-app navigation rather than a Home press.
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(mContext, IVS.class));
		finish();    		

	}
	/**
	 * Returns a 1-based channel. Non-independent layouts always start at 1. A current channel
	 * within VideoChNum is returned as is. Otherwise the NVR split panel code picks the first
	 * channel of that panel, and unknown codes give 1.
	 */
	private int getFirstChannel() {
		if (!o.IsIndep)
			return 1;
		int iRet = cb.getCurrentCH();
		if (iRet <= o.VideoChNum) 
			return iRet;

		//first channel of the current NVR split panel
		switch (cb.getNvrCutPanel()) {
			case 42:
				iRet = 5;
				if (o.VideoChNum==6)
					iRet = 3;						
				break;
			case 43:
				// Example: with 9 video channels this panel starts at 6, with any other count at
				// 9.
				iRet = (o.VideoChNum==9)?6:9;
				break;
			case 44:
				iRet = 13;
				break;
			case 45:
				iRet = 17;
				break;
			case 46:
				iRet = 21;
				break;
			case 47:
				iRet = 25;
				break;
			case 48:
				iRet = 29;
				break;
			case 49:
				iRet = 33;
				break;
			case 62:
				iRet = 7;
				if (o.VideoChNum==8)
					iRet = 3;
				if (o.VideoChNum==9)
					iRet = 4;
				break;
			case 63:
				iRet = (o.VideoChNum==16)?11:13;
				break;
			case 64:
				iRet = 19;
				break;
			case 65:
				iRet = 25;
				break;
			case 66:
				iRet = 31;
				break;
			case 92:
				// Only a 12-channel device keeps 4. A 16-channel device gets 8, and any other
				// count gets 10.
				iRet = 4;
				if (o.VideoChNum!=12)
					iRet = 10;
				if (o.VideoChNum==16)
					iRet = 8;
				break;
			case 93:
				iRet = 19;
				break;
			case 94:
				iRet = 28;
				break;
			case 122:
				iRet = 13;
				break;
			case 123:
				iRet = 25;
				break;
			case 162:
				iRet = 17;
				break;
			case 163:
				iRet = 21;
				break;
			default:
				iRet = 1;
				break;					
		}
		return iRet;
	}
	
	@SuppressLint("HandlerLeak")
	Handler clickNvrBoxAddChHandler;
	/**
	 * Adding a channel runs in portrait only. In landscape this requests portrait, posts message 0
	 * to clickNvrBoxAddChHandler after 1500 ms and returns without showing the wizard, so the
	 * wizard opens only once bPortrait is true.
	 */
	private void clickNvrBoxAddCh() {
		//Start the wizard web view
		if (llWizardWebView==null) {
			llWizardWebView = (LinearLayout) findViewById(R.id.llWizardWebView);
		}
		if (llWizardWebView==null)
			return;
		
    	if (!bPortrait) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			clickNvrBoxAddChHandler.sendEmptyMessageDelayed(0, 1500);
			return;
		}		
		showWizardWebView(true);
		
    	if (llCloudWizard==null) {
    		llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard);
    	}
        try {        	
        	// The WebView is set up once. Clients, settings and the "android" bridge are attached
        	// only on first use, and later calls just reload the page.
        	if (mWebViewWizard == null) {
        		mWebViewWizard = (WebView) findViewById(R.id.wvWizard);
		   		//open web js
		   		mWebViewWizard.getSettings().setJavaScriptEnabled(true);
		   		//alert dialog in web
		   		mWebViewWizard.setWebChromeClient(new MyWebChromeClient());
		   		mWebViewWizard.getSettings().setAllowUniversalAccessFromFileURLs(true);
		   		
		   		//set param
		   		//Get Factor scale
		        DisplayMetrics metricsA = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(metricsA);		        
		        final int eeHeight = (int)(metricsA.heightPixels/PelmetraLib.scale);
		        final int eeWidth = (int)(metricsA.widthPixels/PelmetraLib.scale);
		        // The top offset centres a 540-unit tall block in the scaled screen height, using
		        // integer division. Example: 1920 px at scale 3 gives eeHeight 640 and eeTop 50.
		        // Screens shorter than 540 units give a negative value.
		        final int eeTop = (eeHeight-540)/2;
		        final int ScreenWidth = eeWidth;
		        isoLan = PelmetraLib.GetLocaleIso(this,1); //Language
        		mWebViewWizard.setWebViewClient(new WebViewClient() {		        	
		        	@Override
		        	public void onPageFinished(WebView view, String url){ 
		        		//set param
		        		String s = "";
		                s = s + "Lang=\""+isoLan+"\";";                    		             
		                s = s + "eeTop=\""+eeTop+"\";";
		                s = s + "ScreenWidth=\""+ScreenWidth+"\";";
		                s = s + "IsWiFiNvrAddChFlag=true;";
		                LOG("s="+s);                		
		        		mWebViewWizard.loadUrl("javascript:(function(){"+s+"})()");
		        	}
		        	
		        	@Override
		            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        		PelmetraLib.showToast(mContext, R.string.connect_error_text);
		        		showWizardWebView(false);
		            }
		        });
        		
        		// Bridge methods are called off the UI thread. Each one only stores its argument
        		// in a field and posts to a Handler, which does the UI work. A second call before
        		// the Handler runs overwrites the stored string.
        		mWebViewWizard.addJavascriptInterface(new Object() {
        			@JavascriptInterface
					public void setButton(String s) {
						LOG("callback setButton => "+s);
						btnResponseStr = s; 
						setButtonHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void SelWiFiNvrAddChManualMode() {
						LOG("callback SelWiFiNvrAddChManualMode => ");
						selWiFiNvrAddChManualModeHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void GetApSsidByNvr() {
						LOG("callback GetApSsidByNvr...");
						GetApSsidByNvrHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void GenQRCodeImage(String s) {
						LOG("callback GenQRCodeImage...");
						QRCodeImageStr = s;
						GenQRCodeImageHandler.sendEmptyMessage(0);
					}
        			@JavascriptInterface
					public void setWebAction(String s) {
						LOG("callback setWebAction -> "+s);
						setWebActionStr = s;
						showWebActionHandler.sendEmptyMessage(0);
					}
        		}, "android");        		
             }
        	
        	String webUrl = "file:///android_asset/cloud/EaZy.htm"; 
			LOG(TypeDefine.LL.V, "EZ url="+webUrl);
			mWebViewWizard.loadUrl(webUrl);
        } catch (Exception e) {
        	LOG(TypeDefine.LL.E, "e="+e.toString());
        	e.printStackTrace();
    		showWizardWebView(false);
        }
	}
	@SuppressLint("HandlerLeak")
	private Handler setButtonHandler;
	@SuppressLint("HandlerLeak")
	private Handler selWiFiNvrAddChManualModeHandler;
	@SuppressLint("HandlerLeak")
	private Handler GetApSsidByNvrHandler;
	@SuppressLint("HandlerLeak")
	private Handler GenQRCodeImageHandler;
	@SuppressLint("HandlerLeak")
	private Handler showWebActionHandler;
	public void showWizardWebView(boolean show) {
		// The wizard holds portrait while visible. Hiding it hands orientation back to the sensor.
		setRequestedOrientation( show?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		if (llWizardWebView != null )
			llWizardWebView.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	public void showWiFiNvrManualForm(boolean show) {
		setRequestedOrientation( show?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		if (llWiFiNvrManual != null)
			llWiFiNvrManual.setVisibility(show?View.VISIBLE:View.GONE);
	}	
	public void showWiFiNvrLocalSearchForm(boolean show) {
		if (llWiFiNvrLocalSearch != null)
			llWiFiNvrLocalSearch.setVisibility(show?View.VISIBLE:View.GONE);
	}
	private void showLoadingDialog(boolean show) {
		if (show) {
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewProgressDialog(this);
			    loadingDialog.setMessage(getString(R.string.loading));
			    loadingDialog.setIndeterminate(true);
			    loadingDialog.setCancelable(false);
			    loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				// dismiss can throw if the dialog's window is already gone. The reference is
				// cleared either way, so the next show builds a new dialog.
				try { loadingDialog.dismiss(); } catch (IllegalArgumentException e) {}
				loadingDialog = null;
			}
		}
	}

/** ---------------------------- *\
 *        Manual Functions       * 
\* ---------------------------- */
	private void clickSetVendor() {
		int selIndex = 0;
		try {
			// If the current text matches no entry, the selection stays at 0. If it matches
			// several, the last match wins.
			for (int i=0;i<sVendor.length;i++)
				if (tvVendor.getText().toString().equals(sVendor[i]))
					selIndex = i;
		} catch (Exception e) {}
        PelmetraLib.NewAlertDialogBuilder(this)
          .setTitle(R.string.devQuality)
          .setSingleChoiceItems(sVendor,selIndex, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
				  tvVendor.setText(sVendor[which]);
			  }
          })
          .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              //click cancel
            }
          })
          .show();
	}
	private void clickManualPreview() {
		if (getDeviceDetail()) {
			String sIp = etIpAddress.getText().toString().trim();
			String sPort = etPort.getText().toString().trim();
			String sUser = etUsername.getText().toString().trim();
			String sPass = etPassword.getText().toString().trim();
			// Port 80 is left out of the host, so the preview goes to the bare address.
			if (!sPort.equals("80"))
				sIp = sIp + ":" + sPort;
			// Credentials are sent as Base64 of "user:pass", the HTTP Basic form.
			String sEnc = Base64Coder.encodeString(sUser+":"+sPass);
			ivPreview.setVisibility(View.VISIBLE);
			PelmetraLib.executeAsyncTask(new ShowChPreviewTask(), new String[]{sIp, sEnc});
		}
	}
	
	private void clickManualSave() {
		if (getDeviceDetail()) {
			int iSelCh = 0;
			// Saves to the first slot whose mode is 1, converted to a 1-based channel. Example:
			// modes {0,1,1} give CH2. If no slot has mode 1, the form is closed without saving.
			for (int i=0;i<iNvrBoxMode.length;i++) {
				if (iNvrBoxMode[i] == 1) {
					iSelCh = i + 1;
					break;
				}				
			}
			if (iSelCh == 0) {
				PelmetraLib.showToast(this, R.string.devMultiDevNoItemsToAdd);
				showWiFiNvrManualForm(false);
				return;
			}
						
			String s ="&NVR.Camera.CH"+iSelCh+".ConnectType=MANUAL";
			s += "&NVR.Camera.CH"+iSelCh+".Enable=ON";
			s += "&NVR.Camera.CH"+iSelCh+".Vendor="+tvVendor.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Protocol=TCP";
			s += "&NVR.Camera.CH"+iSelCh+".Address="+etIpAddress.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".MAC=000000000000";
			s += "&NVR.Camera.CH"+iSelCh+".Port="+etPort.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Username="+etUsername.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Password="+etPassword.getText().toString().trim();
			s += "&NVR.Camera.CH"+iSelCh+".Audio="+(tbDevAudio.isChecked()?"ON":"OFF");
			//the password is masked in the log
			LOG(TypeDefine.LL.I, "s="+s.replaceAll("Password=[^&]*", "Password=***"));
			showLoadingDialog(true);
			
			PelmetraLib.executeAsyncTask(new SetNvrChDetailTask(), new String[]{s});
		}
	}

	private boolean getDeviceDetail() {
		try {
			// Spaces and an http/https prefix are stripped and written back to the field, so the
			// save step later reads the cleaned address.
			String sIp = etIpAddress.getText().toString().replace(" ", "");
			sIp = sIp.replace("http://", "");
			sIp = sIp.replace("https://", "");
			etIpAddress.setText(sIp);
			// Checks run in field order and stop at the first bad one, which then gets focus. Any
			// exception also counts as invalid.
			if (sIp.equals("") || PelmetraLib.isIPAddressInvalid(o,sIp)) {
				PelmetraLib.showToast(this, R.string.devIPAddBad);
				etIpAddress.requestFocus();
				return false;
			}
			if (etPort.getText().toString().equals("")) {
				PelmetraLib.showToast(this, R.string.devPortBad);
				etPort.requestFocus();
				return false;
			}
			String sUser = etUsername.getText().toString();
			if (sUser.equals("") || PelmetraLib.isUserNameInvalid(sUser)) {
				PelmetraLib.showToast(this, R.string.devUserBad);
				etUsername.requestFocus();
				return false;
			}
			String sPass = etPassword.getText().toString();
			if (sPass.equals("") || PelmetraLib.isUserNameInvalid(sPass)) {
				PelmetraLib.showToast(this, R.string.devPassBad);
				etPassword.requestFocus();
				return false;
			}
			// The keyboard is hidden only when every field passed.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
			return true;
		} catch (Exception e) {}
		return false;
	}
	
/** ---------------------------- *\
 *    Device Search Functions    * 
 * ---------------------------- */
	private void clickDeviceSearch() {
		if (llWiFiNvrLocalSearch==null) {
			llWiFiNvrLocalSearch = (LinearLayout) findViewById(R.id.llWiFiNvrLocalSearch);
		}
		
		if (ivSearchBack==null) {
			ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
			//button event
			ivSearchBack.setOnClickListener(clickButton);
		}        	
		
		showWiFiNvrLocalSearchForm(true);
		LoadSearchDeviceList();
	}
	private void LoadSearchDeviceList() {
		showLoadingDialog(true);
		if (lvSearchList==null) {
			lvSearchList = (ListView) findViewById(R.id.lvSearchList);
		}		
		// The old list is cleared and a new map is made before each search, so results from
		// earlier runs never mix in.
		lvSearchList.setAdapter(null);
		
        //refresh button of the search list
        if (RefreshButton == null) {
        	RefreshButton = (Button) findViewById(R.id.btnSearchRefresh);
        	RefreshButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	LoadSearchDeviceList();
                }
        	});
        }
        mSearchMap = new HashMap<String, DeviceSearchOO>();
		PelmetraLib.executeAsyncTask(new GetNvrSearchTask(), new String[0]);
	}
	private void showSearchList() {
		showLoadingDialog(false);
		if (mSearchMap.size()<1) {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		} else {
			PelmetraLib.showToast(this, ""+mSearchMap.size()+" "+getString(R.string.lnsBeenSearch));
			ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
			// Entries are read by the string keys "0" to size-1. A missing key is skipped rather
			// than shown as an empty row.
			for (int i=0;i<mSearchMap.size(); i++) {
				DeviceSearchOO oo = mSearchMap.get(""+i);
				if (oo!=null) {
					HashMap<String, Object> _map = new HashMap<String, Object>();
					_map.put("search_item1", (oo.wPort==80)?oo.bIP:oo.bIP+":"+oo.wPort);
					_map.put("search_item2", oo.chSearchName+" "+oo.bMAC);
					_map.put("cloud_icon", R.drawable.empty);
					_map.put("go_icon", R.drawable.list_go);
					listItems.add(_map);
				}
			}
			SimpleAdapter listItemAdapter  = new SimpleAdapter(this,listItems,
				R.layout.device_search_list_item_simple,
				new String[] {"search_item1", "search_item2", "cloud_icon", "go_icon"},
				new int[] {R.id.search_item1, R.id.search_item2, R.id.cloud_icon, R.id.go_icon}
			);
			lvSearchList.setAdapter(listItemAdapter);
			lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					applySearchItem(position);
				}
			});
		}
	}	
	private void applySearchItem(int position) {
		// The list position is used as the map key, so this matches only while the rows line up
		// one-to-one with the keys "0" upward.
		DeviceSearchOO oo = mSearchMap.get(""+position);
		tvVendor.setText(oo.chPrivate);
		etIpAddress.setText(oo.bIP);
		etPort.setText(""+oo.wPort);
		etUsername.requestFocus();
		showWiFiNvrLocalSearchForm(false);
	}

	final class MyWebChromeClient extends WebChromeClient {
   		@Override  
   		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
   			LOG(TypeDefine.LL.V, "from web alert -> "+message);
			PelmetraLib
			  .NewAlertDialogBuilder(mContext)
			  .setIcon(R.drawable.ic_dialog_alert_holo_light)
			  .setTitle(R.string.alert)
			  .setMessage(message)
			  .setPositiveButton(android.R.string.ok, null)
			  .show();
				// The JS alert is confirmed at once, so the page continues without waiting for the
				// native dialog to close. Returning true stops the WebView's own alert.
				result.confirm();
   			return true;
   		}
	}
	
	private void CallWebFunction(String s) {
		if (mWebViewWizard != null) {
			mWebViewWizard.loadUrl("javascript:(function(){"+s+"})()");
		}
	}
	private void WebComObject_SetCloudDeviceConfigInfo(String s) {
		//call js function
		if (mWebViewWizard != null) {
			// s is placed inside a single-quoted JS string, so it must not contain an unescaped
			// quote or backslash.
			mWebViewWizard.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('"+s+"');})()");
		}
	}
	private void clickAdvance() {
		IsHomeKey = false;
		gotoActivityFlag = true;
		// The NVR box config screen opens on top of this activity. The other path finishes it.
		if (o.IsNvrBox) {
			MobileAdvanceConfig.o = o;
			MobileAdvanceConfig.bVLossNVR = bVLossNVR;
			startActivity(new Intent(this, MobileAdvanceConfig.class));
		} else {
			MobileAdvance.o = o;
			MobileAdvance.isKeepAlive = true;
			MobileAdvance.MultiDevFlag = false;
			startActivity(new Intent(this, MobileAdvance.class));
			finish();
		}
	}
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, RuleEngine.class));
		finish();
	}
	private void clickFaceRecog() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(this, FaceRecognition.class));
		finish();		
	}					
	public void clickNvrDelCh() {
		// Edit mode toggles on each press. SingleChEnable is refreshed only when entering edit
		// mode.
		NvrDelChEdit = !NvrDelChEdit;
		updateNvrDelChBtn();
		if (NvrDelChEdit) {
			updateSingleChEnable();
		}
    	int pos = cb.getNewCurrentCH()-1;
    	// A position past the last channel shows or hides a check mark on every channel that
    	// SingleChEnable allows, indexed from 1.
    	if (pos >= o.VideoChNum) {
    		for (int i=0;i<o.VideoChNum;i++) {
    			// SingleChEnable is 1-based, so it needs at least VideoChNum+1 entries.
    			NvrDelChCheckShow(i, NvrDelChEdit?SingleChEnable[i+1]?true:false:false);
    		}
    	} else {
    		// On a single channel, a press asks for delete confirmation at once (or reports no
    		// support) and then leaves edit mode.
    		if (NvrDelChEdit) {
	    		if (SingleChEnable[pos+1]) {
	    			showNvrDelChConfirm(pos+1);
	    		} else {
	    			PelmetraLib.showToast(mContext, R.string.notSupport);
	    		}
	    		NvrDelChEdit = false;
	    		updateNvrDelChBtn();
    		}
    	}
		
	}
	private void updateNvrDelChBtn() {
    	ibNvrDelCh.setImageResource(NvrDelChEdit?R.drawable.live_nvr_ch_delete_on:R.drawable.live_nvr_ch_delete);
    	ibNvrDelCh_h.setImageResource(NvrDelChEdit?R.drawable.live_nvr_ch_delete_on_w:R.drawable.live_nvr_ch_delete_w);
	}
	private void showNvrDelChConfirm(final int ch) {
		PelmetraLib
		  .NewAlertDialogBuilder(this)
		  .setIcon(R.drawable.ic_dialog_alert_holo_light)
		  .setTitle(R.string.alert)
		  .setMessage(R.string.delConfirm)
		  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) { //cancel
		      		
		      }
		  })
		  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) { //ok
		    	  StartNvrDelCh(ch);			    		
		      }
		  })
		  .show();
	}
}
