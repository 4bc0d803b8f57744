/*
 * Reads and edits one networked recorder's settings through a series of HTTP CGI requests. Each
 * request runs as an AsyncTask whose onPostExecute updates the views and, in most cases, starts
 * the next request. Opening the screen runs a fixed chain (recording templates, record audio,
 * Wi-Fi info, free channels, server time, time zone, disk list) behind one loading dialog that the
 * disk-list step closes; Save runs its own chain of recording, audio and Wi-Fi writes. Channels
 * are added through a local wizard page in a WebView that calls back over a JavaScript bridge,
 * with a manual form and device search as a fallback, and a second WebView edits motion masks.
 * Tasks pass state through instance fields such as keyAction, strFreeCh and mMotionCh, and delayed
 * Handler messages drive the polling loops.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileAdvanceConfig extends Activity implements TypeDefine {

	/**
	 * Text colours for the selected and unselected AP/ST segment buttons, read from resources in
	 * onCreate and used only by the two-button branch of showWiFiMode.
	 */
	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;
	/**
	 * The channel-add wizard WebView, found and configured once on the first clickNvrBoxAddCh.
	 * Until then it stays null, so CallWebFunction and WebComObject_SetCloudDeviceConfigInfo skip
	 * their JavaScript calls.
	 */
	private WebView mWebViewWizard;
	
	private Context						mContext;
	/**
	 * The dialog is built when first shown and set back to null when hidden, so each show after a
	 * hide builds a new dialog.
	 */
	private ProgressDialog		loadingDialog;
	/**
	 * SetManualRecTask and SetRecAudioTask read these toggles from their background threads when
	 * Save runs; the load chain only sets their checked state.
	 */
	private ToggleButton 			tbManualRec, tbEventRec, tbRecAudio; 
	private Button 								btnSave;
	private EditText							etSSID, etSsidPass;
	/**
	 * Only one group is looked up in onCreate: tvMode when OnlyAPCanBeEdit is true, tvBtnAP and
	 * tvBtnST otherwise. The group not chosen stays null, and showWiFiMode touches only the group
	 * that matches the same flag.
	 */
	private TextView							tvBtnAP, tvBtnST, tvSystemTime, tvTimeZone, tvMode;
	private ImageView							ivStScan;
	private LinearLayout					llStorageBox;
	/**
	 * Add and delete icons for channels 1 and 2. showDeviceChBtn switches their visibility from
	 * iNvrBoxMode, and every icon uses the shared clickButton listener.
	 */
	private ImageView							ivAddBtnCh1, ivDelBtnCh1, ivAddBtnCh2, ivDelBtnCh2;
	
	
	/**
	 * Overlay panels found lazily on first use. onBackPressed checks their visibility to decide
	 * which overlay to close.
	 */
	public LinearLayout llWiFiNvrLocalSearch, llWiFiNvrManual;
	/**
	 * Static per-channel flags that the caller must set before starting. onCreate reads entries 0
	 * and 1, and a false entry enables the motion-area button of that channel.
	 */
	public static boolean[] bVLossNVR;
	
	/**
	 * Manual channel form fields, bound lazily by selWiFiNvrAddChManualModeHandler and read by
	 * getDeviceDetail, clickManualPreview and clickManualSave.
	 */
	private EditText etIpAddress, etPort, etUser, etPass;
	private TextView tvVendor;
	private ToggleButton tbDevAudio;
	private Button btnDeviceSearch, btnManualSave;
	private ImageButton btnGetPreview;
	private ImageView ivPreview, ivManualBack;

	private static final int MODE_AP 	= 0;
	private static final int MODE_ST 	= 1;
	/**
	 * Chooses between two Wi-Fi editing layouts. When true, only AP credentials are shown and
	 * sent. When false, AP/ST segment buttons pick the mode, and SetWiFiInfoTask sends opmode plus
	 * the matching SSID and password.
	 */
	private static boolean OnlyAPCanBeEdit = true;
	/**
	 * Request code passed to startActivityForResult in openWiFiScan and matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_WIFI_SCAN = 8088;
	
	/**
	 * Static, so the last values survive into a new instance of this screen. GetWiFiInfoTask fills
	 * them, and a Wi-Fi scan result replaces the ST pair.
	 */
	private static int WiFiMode;
	private static String sApSSID, sApPassword, sStSSID, sStPassword;
	/**
	 * Static and set by the caller before launch; every request URI in this class starts with its
	 * URI field and authenticates with its LoginAuth field.
	 */
	public static LiveOO o;
	/**
	 * Vendor tokens filled by GetVendorsTask; null until that task succeeds, and clickSetVendor
	 * offers them as its choices.
	 */
	private String[] sVendor;
	/**
	 * Locale code injected into the wizard page as the Lang global once the page has loaded.
	 */
	private String isoLan;

	
	/**
	 * Date fields are parsed from tvSystemTime and then changed live by the picker listeners;
	 * SetServerTimeTask sends them. dateMM is 1-based, which is why the DatePicker calls add and
	 * subtract one.
	 */
	private int dateYY = 0, dateMM = 0, dateDD = 0;
	private int newHH = 0, newMM = 0, newSS = 0;
	/**
	 * Row index into GMTArr for the shown time zone, set by GetGMT from the device value and by
	 * SetTimeZone from the user's choice.
	 */
	private int indexTimeZone = 0;


	private ListView lvSearchList;
	private ImageView ivSearchBack;
	/**
	 * Inflated anew on every clickSystemTime, so each picker dialog starts from the time text
	 * currently shown.
	 */
	private View PickerDateTimerView;
	private ImageView ivMotionBack;
	private Button btnMotionSave;
	private Button RefreshButton;
	/**
	 * The disk the pending mount, unmount or format applies to. The GetHddInfoTask parse loop has
	 * a local variable of the same name, so a list reload leaves this field untouched.
	 */
	HddOO keyHddOO;
	
	/**
	 * Command prefix put at the start of the tab-separated reply that GetApSsidByNvrTask hands
	 * back to the wizard page.
	 */
	private final static String AP_GET_AP_SSID_BY_NVR_CMD = "162";

	/**
	 * Logging wrappers that pass a fixed tag; the one-argument form passes LL.D.
	 */
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "AdvanceConfig", msg);
	}
	private void LOG(String msg) {
		PelmetraLib.LOG(LL.D, "AdvanceConfig", msg);
	}
	// masks password values (pass=, Password=, ...) before a string is logged
	private static String hidePasswords(String s) {
		if( s==null )
			return null;
		return s.replaceAll("(?i)(pass(word)?=)[^&\\r\\n]*", "$1***");
	}
	// writes a value as a JavaScript string literal body using \\u escapes
	private static String jsEscape(String s) {
		if( s==null )
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if( c<128 && Character.isLetterOrDigit(c) )
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * Picks the theme, layout and orientation, checks the static inputs, binds the views and
	 * listeners, then starts the load chain that begins with GetManualRecTask.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this runs before either
		// layout branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PelmetraLib.TranslateAnimation(this, true);
		// HD mode uses a landscape layout closed by two close controls; the other branch uses a
		// portrait layout with a back arrow and a status bar colour.
		if( DeviceList.HD_MODE ) {
			this.setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.mobile_advance_config_hd);
			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			Button btnClose = (Button) findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			this.setTheme(R.style.MobileActEmpty);
			PelmetraLib.SetStatusBarBgColor(this);
			setContentView(R.layout.mobile_advance_config);
			ImageView imageView = (ImageView) findViewById(R.id.ivBack);
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mContext = this;
		// Both statics are used straight away (o in every request, bVLossNVR by index below). If
		// either is missing, the code shows a toast and finishes, and the return skips all view
		// binding.
		if( o==null || bVLossNVR==null ) {
			PelmetraLib.showUnknowToast(this);
			finish();
			return;
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		textColorBtnOn  = getResources().getColor(R.color.white); 
		textColorBtnOff = getResources().getColor(R.color.header_bg); 
		

        
        // local recording
		tbManualRec = 	(ToggleButton) findViewById(R.id.tbManualRec);
		tbEventRec  =		(ToggleButton) findViewById(R.id.tbEventRec);
		tbRecAudio  =		(ToggleButton) findViewById(R.id.tbRecAudio);
        
        // Only the widgets of the chosen Wi-Fi layout are looked up; see OnlyAPCanBeEdit.
        if( OnlyAPCanBeEdit ) {
        	tvMode = (TextView) findViewById(R.id.tvMode);
        }
        else {
	        // cloud/wifi AP/ST
			tvBtnAP = 			(TextView) findViewById(R.id.tvBtnAP);
			tvBtnST = 			(TextView) findViewById(R.id.tvBtnST);
        }
		etSSID 	= 					(EditText) findViewById(R.id.etSSID);
		etSsidPass = 				(EditText) findViewById(R.id.etSsidPass);
		ivStScan = 					(ImageView) findViewById(R.id.ivStScan);
		
        // storage
		tvSystemTime = 			(TextView) findViewById(R.id.tvSystemTime);
		// The picker that opens here parses this text, so it relies on the "yyyy/MM/dd HH:mm:ss"
		// form written by GetServerTimeTask and UpdateDateTime.
		tvSystemTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSystemTime();
			}
		});
		tvTimeZone = (TextView) findViewById(R.id.tvTimeZone);
		tvTimeZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTimeZone();
			}
		});
		llStorageBox = 				(LinearLayout) findViewById(R.id.llStorageBox);
		// One mode slot per video channel; showDeviceChBtn rebuilds the array and reads slots 0
		// and 1, so at least two channels are needed.
		iNvrBoxMode =  new int[o.VideoChNum];	// 0:DEL, 1:ADD,CH1   , 2:ADD,CH1-2
		ivAddBtnCh1 = 				(ImageView) findViewById(R.id.ivAddBtnCh1);
		ivDelBtnCh1 = 				(ImageView) findViewById(R.id.ivDelBtnCh1);
		ivAddBtnCh2 = 				(ImageView) findViewById(R.id.ivAddBtnCh2);
		ivDelBtnCh2 = 				(ImageView) findViewById(R.id.ivDelBtnCh2);
		// All four icons share clickButton, which tells them apart by view id.
		ivAddBtnCh1.setOnClickListener(clickButton);
		ivDelBtnCh1.setOnClickListener(clickButton);
		ivAddBtnCh2.setOnClickListener(clickButton);
		ivDelBtnCh2.setOnClickListener(clickButton);

		int index= 0;
		// Channel 1 motion button; it is enabled and given a listener only when bVLossNVR[0] is
		// false, and otherwise keeps the state set in the layout.
		if( !bVLossNVR[index] ) {
			Button btnMotionArea1 = 	(Button) findViewById(R.id.btnMotionAreaCh1);
			btnMotionArea1.setEnabled(true);
			btnMotionArea1.setTextColor(getResources().getColor(R.color.button_text));
			btnMotionArea1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SetMotionArea(1);
				}
			});
		}
		index++;
		// Same for channel 2, read from bVLossNVR[1].
		if( !bVLossNVR[index] ) {
			Button btnMotionArea2 = 	(Button) findViewById(R.id.btnMotionAreaCh2);
			btnMotionArea2.setEnabled(true);
			btnMotionArea2.setTextColor(getResources().getColor(R.color.button_text));
			btnMotionArea2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SetMotionArea(2);
				}
			});
		}
		
        // Save
		btnSave = 					(Button) findViewById(R.id.btnSave);
		// SaveConfig checks the Wi-Fi fields before starting the write chain.
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveConfig();
			}
		});

		((Button) findViewById(R.id.btnForceSync)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickForceSync();
			}
		});

		((Button) findViewById(R.id.btnFindMe)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFindMe();
			}
		});
		
		((Button) findViewById(R.id.btnResetAll)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickResetAll();
			}
		});
        
        // get data
		showLoadingDialog(true);
		// The dialog shown just above stays up through the whole chain GetManualRecTask,
		// GetRecAudioTask, GetWiFiInfoTask, GetNvrBoxFreeChTask, GetServerTimeTask,
		// GetTimeZoneTask, GetHddInfoTask; the last step hides it. Each step moves on even if its
		// own request failed.
		PelmetraLib.executeAsyncTask(new GetManualRecTask(), 0);		
	}
	/**
	 * Builds one row per entry of HddList and keeps the rows in HddView at the same index, so
	 * later progress polling can rewrite the status text of the disk at keyIndex. The caller
	 * clears llStorageBox before this runs.
	 */
	private void showStorageInfo() {
		HddView = new View[HddList.size()];
		for (int i = 0; i < HddList.size(); i++) {
			final HddOO hdd = HddList.get(i);
			// Final copies so the click listeners capture this row's index and disk rather than
			// the loop variable.
			final int hddIndex = i;
			View view = View.inflate(mContext, R.layout.mobile_advance_config_hdd_item, null);
			((TextView) view.findViewById(R.id.tvHddType)).setText(hdd.Type);
			((TextView) view.findViewById(R.id.tvHddStatus)).setText(hdd.Status);
			((TextView) view.findViewById(R.id.tvHddTotalSize)).setText(hdd.TotalSize);
			((TextView) view.findViewById(R.id.tvHddFreeSize)).setText(hdd.FreeSize);
			Button btnUnmount = (Button) view.findViewById(R.id.btnUnmount);
			Button btnMount = (Button) view.findViewById(R.id.btnMount);
			Button btnFormat = (Button) view.findViewById(R.id.btnFormat);
			// Status picks the buttons: "Ready" gets unmount and format, "Inactive" swaps unmount
			// for mount, and any other status leaves unmount disabled and recoloured. HddOO fields
			// default to "", so the comparison never sees null.
			if( hdd.Status.equals("Ready") ) {
				btnUnmount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(hddIndex, "umount", hdd);
					}
				});
				btnFormat.setEnabled(true);
				btnFormat.setTextColor(getResources().getColor(R.color.button_text));
				btnFormat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(hddIndex, "clean", hdd);
					}
				});
			}
			else if( hdd.Status.equals("Inactive") ) {
				btnUnmount.setVisibility(View.GONE);
				btnMount.setVisibility(View.VISIBLE);
				btnMount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(hddIndex, "mount", hdd);
					}
				});
			}
			else {
				btnUnmount.setEnabled(false);
				btnUnmount.setTextColor(1437511342);
			}
			llStorageBox.addView(view);
			HddView[i] = view;
		}
	}
	/**
	 * Shows a confirmation before a disk action. The action string ("clean", "umount" or "mount")
	 * is also the CGI action name sent by SetHddActionTask and the value the polling in
	 * GetHddInfoTask branches on. Any other string leaves the action label empty.
	 */
	private void showSetHddButton(final int index, final String action, final HddOO hdd) {
		String actionName = "";
		if( action.equals("clean") )
			actionName = getString(R.string.setStorageFormat);
		else if( action.equals("umount") )
			actionName = getString(R.string.setStorageUnmount);
		else if( action.equals("mount") )
			actionName = getString(R.string.setStorageMount);
		String msg = getString(R.string.setStorageMsg, actionName, hdd.Type);
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(R.string.alert)
		.setMessage(msg)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SetHddAction(index, action, hdd);
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}
	/**
	 * Stores the index, action and disk in fields because SetHddActionTask and the later polling
	 * read them after this returns. Only one disk action is tracked at a time, and starting
	 * another overwrites these fields.
	 */
	private void SetHddAction(int keyIndex, String keyAction, HddOO keyHddOO) {
		showLoadingDialog(true);
		this.keyIndex = keyIndex;
		this.keyAction = keyAction;
		this.keyHddOO = keyHddOO;
		PelmetraLib.executeAsyncTask(new SetHddActionTask(), 0);
	}
	/**
	 * Seeds the pickers by splitting the displayed time on the space, then on '/' and ':'. For
	 * example, a clock part "08:05:09" gives newHH 8, newMM 5 and newSS 9. The fields keep
	 * changing as the pickers move, but only OK sends them; a cancelled edit is overwritten on the
	 * next open, because that open reparses the text.
	 */
	private void clickSystemTime() {
		PickerDateTimerView = View.inflate(mContext, R.layout.picker_date_and_timer, null);
		String time = tvSystemTime.getText().toString().trim();
		String date = time.split(" ")[0];
		String clock = time.split(" ")[1];
		dateYY = Integer.parseInt(date.split("/")[0]);
		dateMM = Integer.parseInt(date.split("/")[1]);
		dateDD = Integer.parseInt(date.split("/")[2]);
		newHH = Integer.parseInt(clock.split(":")[0]);
		newMM = Integer.parseInt(clock.split(":")[1]);
		newSS = Integer.parseInt(clock.split(":")[2]);
		DatePicker pickerDate = (DatePicker) PickerDateTimerView.findViewById(R.id.PickerDate);
		// DatePicker months run from 0, so the stored 1-based month goes in minus one and comes
		// back plus one in the listener.
		pickerDate.init(dateYY, dateMM-1, dateDD, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dateYY = year;
				int month = monthOfYear+1;
				dateMM = month;
				dateDD = dayOfMonth;
				Log.d("Date", "Year="+year+" Month="+month+" day="+dayOfMonth);
			}
		});
		// Labels are zero-padded, but picker values run 0..23 and 0..59 and equal the index, so
		// newVal is the plain number.
		String[] hours = new String[24];
		String[] minutes = new String[60];
		for (int i = 0; i < 24; i++) {
			hours[i] = (i<10? "0" : "")+i;
		}
		for (int i = 0; i < 60; i++) {
			minutes[i] = (i<10? "0" : "")+i;
		}
		NumberPicker pickerHH = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerHH);
		pickerHH.setMinValue(0);
		pickerHH.setMaxValue(hours.length-1);
		pickerHH.setDisplayedValues(hours);
		pickerHH.setValue(newHH);
		pickerHH.setWrapSelectorWheel(true);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard.
		pickerHH.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickerHH.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newHH = newVal;
			}
		});
		NumberPicker pickerMM = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerMM);
		pickerMM.setMinValue(0);
		pickerMM.setMaxValue(minutes.length-1);
		pickerMM.setDisplayedValues(minutes);
		pickerMM.setValue(newMM);
		pickerMM.setWrapSelectorWheel(true);
		pickerMM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickerMM.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newMM = newVal;
			}
		});
		NumberPicker pickerSS = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerSS);
		pickerSS.setMinValue(0);
		// Seconds reuse the 0..59 minute labels.
		pickerSS.setMaxValue(minutes.length-1);
		pickerSS.setDisplayedValues(minutes);
		pickerSS.setValue(newSS);
		pickerSS.setWrapSelectorWheel(true);
		pickerSS.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickerSS.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newSS = newVal;
			}
		});
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(R.string.setSystemTime)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UpdateDateTime();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setView(PickerDateTimerView)
		.show();
	}
	/**
	 * Writes the new time into the view before the request, and the request itself is not waited
	 * on. GP pads every part but the year, so month 3, day 7, 9:05:00 shows as "/03/07 09:05:00"
	 * after the year.
	 */
	private void UpdateDateTime() {
		String time = dateYY+"/"+GP(dateMM)+"/"+GP(dateDD)+" "+GP(newHH)+":"+GP(newMM)+":"+GP(newSS);
		tvSystemTime.setText(time);
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetServerTimeTask(), 0);
	}
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12". A negative value would not be padded.
	 */
	private String GP(int value) {
		return (value<10? "0" : "")+value;
	}
	/**
	 * Lists column 2 of each GMTArr row as labels and preselects indexTimeZone; picking an item
	 * closes the list and applies it.
	 */
	private void clickTimeZone() {
		String[] zones = new String[GMTArr.length];
		for (int i = 0; i < GMTArr.length; i++) {
			zones[i] = GMTArr[i][2];
		}
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.setTimeZone)
		.setSingleChoiceItems(zones, indexTimeZone, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SetTimeZone(which);
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}
	/**
	 * Only a different row triggers a request, so choosing the current zone again does nothing.
	 */
	private void SetTimeZone(int indexTimeZone) {
		if( this.indexTimeZone!=indexTimeZone ) {
			this.indexTimeZone = indexTimeZone;
			tvTimeZone.setText(GMTArr[this.indexTimeZone][2]);
			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new SetTimeZoneTask(), 0);
		}
	}
	/**
	 * The dialog stays up through the time-sync polling that SetForceSyncTask starts, and
	 * GetTimeSyncStatusTask's chain hides it.
	 */
	private void clickForceSync() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetForceSyncTask(), 0);
	}
	private void clickFindMe() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetFindMeTask(), 0);
	}
	/**
	 * Reset needs confirmation; after it runs, SetResetAllTask shows a dialog whose OK closes this
	 * screen.
	 */
	private void clickResetAll() {
		PelmetraLib.NewAlertDialogBuilder(this)
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.alert)
		.setMessage(R.string.resetNvrConfirm)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StartResetAll();
			}
		})
		.show();
	}
	private void StartResetAll() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetResetAllTask(), 0);
	}
	/**
	 * First load step. It reads the rule templates and sets the manual toggle from T6 rule 1 and
	 * the event toggle from T1 rule 1, where the value "ON" means checked. It then starts
	 * GetRecAudioTask whether or not this step worked.
	 */
	private class GetManualRecTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=template";
				LOG(LL.V,"GetManualRecTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetManualRecTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					String sManualRecEn = PelmetraLib.getCgiVal(strResult, "Template.T6.R1.Enable=");
					String sEventRecEn  = PelmetraLib.getCgiVal(strResult, "Template.T1.R1.Enable=");
					LOG(LL.I, "sManualRecEn = "+sManualRecEn);
					LOG(LL.I, "sEventRecEn = "+sEventRecEn);
					tbManualRec.setChecked(sManualRecEn.equals("ON"));
					tbEventRec.setChecked(sEventRecEn.equals("ON"));
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetManualRecTask onPostExecute()",e);
			}
			PelmetraLib.executeAsyncTask(new GetRecAudioTask(), 0);
		}
	}
	/**
	 * Reads only the CH1 audio flag into the single audio toggle; SetRecAudioTask later writes
	 * that toggle to both CH1 and CH2.
	 */
	private class GetRecAudioTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/user/Config.cgi?action=get&category=NVR.Record.*";
				LOG(LL.V,"GetRecAudioTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetManualRecTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "GetRecAudioTask strResult="+strResult);
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					String sRecAudioEn = PelmetraLib.getCgiVal(strResult, "NVR.Record.CH1.Audio=");
					LOG(LL.I, "sRecAudioEn = "+sRecAudioEn);
					tbRecAudio.setChecked(sRecAudioEn.equals("ON"));
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetRecAudioTask onPostExecute()",e);
			}
			PelmetraLib.executeAsyncTask(new GetWiFiInfoTask(), 0);		
		}
	}
	/**
	 * Loads the Wi-Fi mode and both credential pairs into the static fields; any opmode other than
	 * "AP" counts as ST. showWiFiMode runs even when the request fails, so the view then shows
	 * whatever the static fields held before.
	 */
	private class GetWiFiInfoTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/supervisor/WIFI.cgi?action=getWiFiInfo";
				LOG(LL.V,"GetWiFiInfoTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetWiFiInfoTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				// The reply carries passwords, so it is masked before logging.
				LOG(LL.I, "GetWiFiInfoTask strResult="+hidePasswords(strResult));
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					String sOpmode = PelmetraLib.getCgiVal(strResult, "Network.WIFI.OPMode=");
					WiFiMode = (sOpmode.equals("AP"))? MODE_AP : MODE_ST;
					sApSSID = PelmetraLib.getCgiVal(strResult, "Network.WIFI.AP.SSID=");
					sApPassword = PelmetraLib.getCgiVal(strResult, "Network.WIFI.AP.Password=");
					sStSSID = PelmetraLib.getCgiVal(strResult, "Network.WIFI.ST.SSID=");
					sStPassword = PelmetraLib.getCgiVal(strResult, "Network.WIFI.ST.Password=");
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetWiFiInfoTask onPostExecute()",e);
			}
			showWiFiMode();
			PelmetraLib.executeAsyncTask(new GetNvrBoxFreeChTask(), 0);
		}
	}
	/**
	 * Serves two modes chosen by params[0]. With 0 it fetches the disk list and rebuilds the
	 * storage rows. With 1 it polls after a disk action: the format-progress endpoint when
	 * keyAction is "clean", and the disk-info endpoint for mount and unmount.
	 */
	private class GetHddInfoTask extends AsyncTask<Integer, Integer, String> {
		boolean needPollingHddInfo = false;
		@Override
		protected String doInBackground(Integer... params) {
			try {
				needPollingHddInfo = ( params[0] == 1 );
				String uri = "http://"+o.URI + 
				"/cgi-bin/supervisor/";
				if( needPollingHddInfo && keyAction.equals("clean") ) {
					uri += "Hdd.cgi?action=get_clean_progress";
				}
				else {
					uri += "NVR.cgi?action=get&command=hdd_physical_info";
				}
				LOG(LL.V,"GetHddInfoTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetHddInfoTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "GetHddInfoTask strResult="+strResult);
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					// The data is on the third line of the reply.
					String strResp = strResult.split("\n")[2];
					if( needPollingHddInfo ) {
						// Format progress: the reply line is split on spaces, and while field 1 is
						// "0" the status cell shows the text after '=' in field 0 plus field 3 and
						// "%", and polls again after one second. Any other field 1 value ends
						// polling with a full reload (params 0).
						if( keyAction.equals("clean") ) {
							String[] temp = strResp.split(" ");
							if( temp[1].equals("0") ) {
								String strStatus = temp[0].split("=")[1]+" "+temp[3]+"%";
								TextView tvHddStatus = (TextView) HddView[keyIndex].findViewById(R.id.tvHddStatus);
								tvHddStatus.setText(strStatus);
								waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000L);
							}
							else {
								PelmetraLib.executeAsyncTask(new GetHddInfoTask(), 0);
							}
						}
						else {
							// Mount and unmount read "<key>_status=" up to the next '&'. When it
							// reaches the target state (Inactive after umount, Ready after mount),
							// a full reload follows; otherwise the check repeats after one second.
							String searchKey = keyHddOO.key+"_status=";
							int id1 = strResp.indexOf(searchKey)+searchKey.length();
							int id2 = strResp.indexOf("&",id1);
							String sValue = strResp.substring(id1,id2);
							if( (keyAction.equals("umount") && sValue.equals("Inactive"))	||
									(keyAction.equals("mount") && sValue.equals("Ready"))									)
								PelmetraLib.executeAsyncTask(new GetHddInfoTask(), 0);
							else 
								waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000L);
						}
						// The polling path returns before the dialog is hidden, so the loading
						// dialog stays up until a full reload finishes.
						return;
					}
					// Field 0 is skipped. Consecutive fields that contain the current disk key
					// belong to the same disk, and a field without it starts a new disk whose key
					// is the text before '='. For example
					// "K=x&K_type=T&K_status=Ready&K_size=S&K_free=2048&K_index=1" gives one disk
					// with Type T, Status Ready, TotalSize S, FreeSize "2.00GB" and hddno 1. The
					// value on a disk's first field is not stored.
					int index = 1;
					String[] temp = strResp.split("&");
					llStorageBox.removeAllViews();
					HddList = new ArrayList<>();
					String keyHdd = "";
					HddOO keyHddOO = null;
					while(index<temp.length) {
						String cgiVal = temp[index];
						if( keyHdd.equals("") || cgiVal.indexOf(keyHdd)<0 ) {
							if( keyHddOO!=null )
								HddList.add((HddOO) keyHddOO.clone());
							keyHdd = cgiVal.split("=")[0];
							keyHddOO = new HddOO();
							keyHddOO.key = keyHdd;
						}
						else {
							if( cgiVal.indexOf(keyHdd+"_type=")==0 ) {
								keyHddOO.Type = cgiVal.split("=")[1];
							}
							else if( cgiVal.indexOf(keyHdd+"_status=")==0 ) {
								keyHddOO.Status = cgiVal.split("=")[1];
							}
							else if( cgiVal.indexOf(keyHdd+"_size=")==0 ) {
								keyHddOO.TotalSize = cgiVal.split("=")[1];
							}
							else if( cgiVal.indexOf(keyHdd+"_free=")==0 ) {
								// Free space arrives in a unit that is divided by 1024 and printed
								// with two decimals; String.format uses the default locale, so the
								// decimal mark can be a comma.
								keyHddOO.FreeSize = String.format("%.2f",(Float.parseFloat(cgiVal.split("=")[1]))/(1024f))+"GB";
							}
							else if( cgiVal.indexOf(keyHdd+"_index=")==0 ) {
								keyHddOO.hddno = Integer.parseInt(cgiVal.split("=")[1]);
							}
						}
						index++;
					}
					// The last disk is only added here, because the loop adds a disk only when the
					// next one starts.
					if( keyHddOO!=null )
						HddList.add((HddOO) keyHddOO.clone());

					// With no disks parsed the box stays empty, since its views were removed
					// above.
					if( HddList.size()>0 ) {
						showStorageInfo();
					}				
				}
			} catch (CloneNotSupportedException e) {
			} catch (Exception e1) {
				PelmetraLib.ELog(mContext,"GetHddInfoTask onPostExecute()",e1);
			}
			// Ends the loading dialog for both the startup chain and a finished disk action.
			showLoadingDialog(false);
		}
	}
	/**
	 * Reads the comma list of free channels. With params 0 it shows the add and delete icons and
	 * continues the startup chain. With params 1 it checks whether a wizard add has finished by
	 * comparing the list with strFreeCh, the list shown before.
	 */
	private class GetNvrBoxFreeChTask extends AsyncTask<Integer, Integer, String> {
		boolean checkAddDeviceOk = false;
		@Override
		protected String doInBackground(Integer... params) {
			try {
				checkAddDeviceOk = ( params[0] == 1 );
				String uri = "http://"+o.URI + 
					"/cgi-bin/supervisor/WIFI.cgi?action=getFreeCH";
				LOG(LL.V,"GetNvrBoxFreeChTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetNvrBoxFreeChTask strResult=>"+strResult);
			try {
				// A null or error reply is turned into an exception so the catch skips straight to
				// the scheduling below.
				if( strResult==null || PelmetraLib.isErrNoToast(strResult) )
					throw new Exception("error");
				String[] temp = strResult.split("\\n");
				String strResp = (temp.length>2)? temp[2] : "";
				LOG(LL.I, "GetNvrBoxFreeChTask freeCh="+strResp+", strFreeCh="+strFreeCh);
				// Any change in the free list counts as a finished add. The wizard closes (which
				// also clears the polling flag), the icons update, the new list is copied to
				// LiveViewMobile.NvrBoxFreeCh, and the return skips rescheduling. An unchanged
				// list or an error polls again after two seconds.
				if( checkAddDeviceOk ) {
					if( !strResp.equals(strFreeCh) ) {
						// add ok 
						PelmetraLib.showToast(mContext, R.string.DevAddOk);
						showWizardWebView(false);
						showDeviceChBtn(strResp);
						LiveViewMobile.NvrBoxFreeCh = strResp;
						return;
					}
				}
				else {
					showDeviceChBtn(strResp);
				}
			} catch (Exception e) {
			}
			if( checkAddDeviceOk ) {
				WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 2000L);
			}
			else {
				// The argument 1 makes GetServerTimeTask continue to the time-zone step.
				PelmetraLib.executeAsyncTask(new GetServerTimeTask(), 1);
			}
		}

	}
	/**
	 * Shows the device time as reply fields 0 and 2 of the third line, separated by one space.
	 * With params 1 it continues to GetTimeZoneTask; with 0 (after time-sync polling) it hides the
	 * loading dialog instead.
	 */
	private class GetServerTimeTask extends AsyncTask<Integer, Integer, String> {
		boolean needGetTimeZone = false;
		@Override
		protected String doInBackground(Integer... params) {
			try {
				needGetTimeZone = ( params[0] == 1 );
				String uri = "http://"+o.URI + 
					"/cgi-bin/guest/Time.cgi?action=get";
				LOG(LL.V,"GetServerTimeTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetServerTimeTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "GetServerTimeTask strResult="+strResult);
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					String strResp = strResult.split("\n")[2];
					tvSystemTime.setText(strResp.split(" ")[0]+" "+strResp.split(" ")[2]);
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetWiFiInfoTask onPostExecute()",e);
			}
			if( needGetTimeZone ) {
				PelmetraLib.executeAsyncTask(new GetTimeZoneTask(), 0);
			}
			else
				showLoadingDialog(false);
		}
	}
	/**
	 * GetGMT maps the device GMT value to a label and also sets indexTimeZone; the disk list is
	 * then loaded as the last startup step.
	 */
	private class GetTimeZoneTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/user/Config.cgi?action=get&category=Network.SNTP.*";
				LOG(LL.V,"GetTimeZoneTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetTimeZoneTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "GetTimeZoneTask strResult="+strResult);
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					String GMT = PelmetraLib.getCgiVal(strResult, "Network.SNTP.GMT=");
					tvTimeZone.setText(GetGMT(GMT));
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetWiFiInfoTask onPostExecute()",e);
			}
			PelmetraLib.executeAsyncTask(new GetHddInfoTask(), 0);
		}
	}
	/**
	 * Each message runs one time-sync status check; SetForceSyncTask and SetTimeZoneTask post the
	 * first one two seconds after their request.
	 */
	@SuppressLint("HandlerLeak")
	Handler waitForTimeSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PelmetraLib.executeAsyncTask(new GetTimeSyncStatusTask(), 0);
		}
	};
	/**
	 * While the reply contains "syncing" (found after its first character), the check repeats
	 * every two seconds. Otherwise GetServerTimeTask with params 0 refreshes the time and hides
	 * the dialog. A failed request hides the dialog here.
	 */
	private class GetTimeSyncStatusTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
				"/cgi-bin/guest/Time.cgi?action=get_sync_status";
				LOG(LL.V,"GetTimeSyncStatusTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetTimeSyncStatusTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "GetTimeSyncStatusTask strResult="+strResult);
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					if( strResult.indexOf("syncing")>0 ) {
						waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000L);
					}
					else {
						PelmetraLib.executeAsyncTask(new GetServerTimeTask(), 0);
					}
					return;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetWiFiInfoTask onPostExecute()",e);
			}
			showLoadingDialog(false);
		}
	}
	/**
	 * Each message runs GetHddInfoTask in polling mode (params 1) for the disk at keyIndex.
	 */
	@SuppressLint("HandlerLeak")
	Handler waitForGetHddInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PelmetraLib.executeAsyncTask(new GetHddInfoTask(), 1);
		}
	};
	/**
	 * Polls for a finished channel add only while PollingAddDeviceOkFlag is set and the wizard is
	 * visible, so closing the wizard ends the loop after the next message. onDestroy removes
	 * pending messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler WaitForAddDeviceOkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if( PollingAddDeviceOkFlag && 
					llWizardWebView!=null && llWizardWebView.getVisibility()==View.VISIBLE	) {
				PelmetraLib.executeAsyncTask(new GetNvrBoxFreeChTask(), 1);
			}
		}
	};
	/**
	 * Save chain: params 0 writes the manual template (T6), then starts itself with 1 to write the
	 * event template (T1), then SetRecAudioTask, then SetWiFiInfoTask. Replies are not checked, so
	 * every step runs even if an earlier one failed.
	 */
	private class SetManualRecTask extends AsyncTask<Integer, Integer, String> {
		boolean isManualRec = false;
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/supervisor/Rule.cgi?action=set&command=edit&type=template";
				int paramId = params[0];
				isManualRec = (paramId==0); 
				if( isManualRec ) {
					uri += "&template=T6&rule=1&Enable="+(tbManualRec.isChecked()? "ON" : "OFF");
				}
				else {
					uri += "&template=T1&rule=1&Enable="+(tbEventRec.isChecked()? "ON" : "OFF");
				}
				LOG(LL.V,"SetManualRecTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetManualRecTask doInBackground()",e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) {
			if( isManualRec )
				PelmetraLib.executeAsyncTask(new SetManualRecTask(), 1);
			else
				PelmetraLib.executeAsyncTask(new SetRecAudioTask(), 0);
		}
	}
	/**
	 * Both channels get the same value from the one audio toggle.
	 */
	private class SetRecAudioTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/user/Config.cgi?action=set";
				uri += "&NVR.Record.CH1.Audio="+(tbRecAudio.isChecked()? "ON" : "OFF");
				uri += "&NVR.Record.CH2.Audio="+(tbRecAudio.isChecked()? "ON" : "OFF");
				LOG(LL.V,"SetRecAudioTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetRecAudioTask doInBackground()",e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) {
			PelmetraLib.executeAsyncTask(new SetWiFiInfoTask(), 0);
		}
	}
	/**
	 * Last save step. In AP-only mode it sends only ap_ssid and ap_pass; otherwise it sends opmode
	 * with the SSID and password pair of the current WiFiMode. SSID and password are read trimmed
	 * from the text fields. Its onPostExecute hides the loading dialog the save started.
	 */
	private class SetWiFiInfoTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
				"/cgi-bin/supervisor/WIFI.cgi?action=setWiFiInfo";
				String ssid = etSSID.getText().toString().trim();
				String pass = etSsidPass.getText().toString().trim();
				if( OnlyAPCanBeEdit ) {
					uri += 
						"&ap_ssid="+ssid+"&ap_pass="+pass;
				}
				else {
					if( WiFiMode==MODE_AP ) {
						uri += 
							"&opmode=AP&ap_ssid="+ssid+"&ap_pass="+pass;
					}
					else {
						uri += 
							"&opmode=ST&st_ssid="+ssid+"&st_pass="+pass;
					}
				}					
				LOG(LL.V,"SetWiFiInfoTask uri="+hidePasswords(uri));
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetWiFiInfoTask doInBackground()",e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetWiFiInfoTask strResult="+strResult);
			showLoadingDialog(false);
		}
	}
	/**
	 * Sends one FindMe command and hides the dialog when the reply arrives.
	 */
	private class SetFindMeTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
				"/cgi-bin/supervisor/WIFI.cgi?action=FindMe";
				LOG(LL.V,"SetFindMeTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetFindMeTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetFindMeTask strResult="+strResult);
			showLoadingDialog(false);
		}
	}
	/**
	 * Asks for an immediate time sync, then hands off to waitForTimeSyncHandler, whose polling
	 * ends the loading dialog.
	 */
	private class SetForceSyncTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
				"/cgi-bin/user/Config.cgi?action=set&Network.SNTP.ForceSync=YES";
				LOG(LL.V,"SetForceSyncTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetForceSyncTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetForceSyncTask strResult="+strResult);
			waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000L);
		}
	}
	/**
	 * Sends columns 0 and 1 of the selected GMTArr row, trimmed, as the GMT name and offset, then
	 * polls the sync status like a forced sync.
	 */
	private class SetTimeZoneTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/user/Config.cgi?action=set";
				uri += "&Network.SNTP.GMT="+GMTArr[indexTimeZone][0].trim();
				uri += "&Network.SNTP.GMTOffset="+GMTArr[indexTimeZone][1].trim();
				LOG(LL.V,"SetTimeZoneTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetTimeZoneTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetTimeZoneTask strResult="+strResult);
			waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000L);
		}
	}
	/**
	 * Sends the picked values unpadded with a 1-based month; the dialog is hidden whether or not
	 * the request worked.
	 */
	private class SetServerTimeTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/guest/Time.cgi?action=set";
				uri += "&year="+dateYY+"&month="+dateMM+"&day="+dateDD;
				uri += "&hour="+newHH+"&minute="+newMM+"&second="+newSS;
				LOG(LL.V,"SetServerTimeTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetServerTimeTask doInBackground()",e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetServerTimeTask strResult="+strResult);
			showLoadingDialog(false);
		}
	}
	/**
	 * After the reset reply, showCloseDialog asks the user to leave; its OK sets
	 * LiveViewMobile.ForceFinish before finishing.
	 */
	private class SetResetAllTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
				"/cgi-bin/supervisor/WIFI.cgi?action=ResetAll";
				LOG(LL.V,"SetResetAllTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetResetAllTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetResetAllTask strResult="+strResult);
			showLoadingDialog(false);
			showCloseDialog();
		}
	}
	/**
	 * Sends keyAction with the disk's hddno. An error reply or no reply hides the dialog and
	 * stops; otherwise polling starts one second later.
	 */
	private class SetHddActionTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/supervisor/Hdd.cgi?action="+keyAction+
					"&hddno="+keyHddOO.hddno;
				LOG(LL.V,"SetHddActionTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetHddActionTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetHddActionTask strResult="+strResult);
			if( strResult==null || PelmetraLib.isErr(mContext, strResult) ) {
				showLoadingDialog(false);
				return;
			}
			waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000L);
		}
	}
	
	/**
	 * Fills mSearchMap with keys "0" to "count-1" so showSearchList and applySearchItem can look
	 * entries up by position. A parse failure keeps the entries already added, and showSearchList
	 * runs either way.
	 */
	private class GetNvrSearchTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String uri = "http://"+o.URI+"/cgi-bin/supervisor/Search.cgi?action=scan_easy" ;
				LOG(LL.V,"GetNvrSearchTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetNvrSearchTask onPostExecute => "+strResult);
			if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
				try {
					int count = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device.Counts="));
					for (int i = 0; i < count; i++) {
						DeviceSearchOO data = new DeviceSearchOO();
						data.chSearchName= PelmetraLib.getCgiVal(strResult, "Device"+i+".Discovery.Device=");
						data.chPrivate = PelmetraLib.getCgiVal(strResult, "Device"+i+".Discovery.Device.Vendor=");
						data.bIP = PelmetraLib.getCgiVal(strResult, "Device"+i+".Discovery.Device.IP=");
						data.wPort = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device"+i+".Discovery.Device.Port="));
						data.bMAC = PelmetraLib.getCgiVal(strResult, "Device"+i+".Discovery.Device.Mac=");
						mSearchMap.put(""+i, data);
					}
				}
				catch(Exception e ) {
					e.printStackTrace();
				}
			}
			showSearchList();
		}		
	}
	/**
	 * params[0] is the query suffix built by StartNvrDelCh and params[1] the channel number as
	 * text. On success the channel is put in front of the free list: an empty list and channel 2
	 * give "CH2", and a list "CH1" with channel 2 gives "CH2,CH1". The icons and
	 * LiveViewMobile.NvrBoxFreeCh are then refreshed.
	 */
	private class SetNvrChDeleteTask extends AsyncTask<String, Integer, String> {
		int ch = 1;
		@Override
		protected String doInBackground(String... params) {
			try {
				ch = Integer.parseInt(params[1]);
				String uri = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set"+params[0] ;
				LOG(LL.V,"SetNvrChDeleteTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetNvrChDeleteTask onPostExecute => "+strResult);
			showLoadingDialog(false);
			if( strResult!=null && !PelmetraLib.isErr(mContext, strResult) ) {
				PelmetraLib.showToast(mContext, R.string.DevDelOk);
				String strFreeCh = "";
				// A local strFreeCh shadows the field, hence the qualified name for the stored
				// list.
				strFreeCh = (MobileAdvanceConfig.this.strFreeCh.equals(""))? 
						"CH"+ch : "CH"+ch+","+MobileAdvanceConfig.this.strFreeCh;
				LOG(LL.E, "=> strFreeCh="+MobileAdvanceConfig.this.strFreeCh+", freeCh="+strFreeCh);
				showDeviceChBtn(strFreeCh);
				LiveViewMobile.NvrBoxFreeCh = strFreeCh;
			}
		}		
	}
	/**
	 * A tab separates button labels from JavaScript function names in the string the pages pass to
	 * setButton.
	 */
	private final String BST_ITEM   = "\t";
	/**
	 * Separates the items inside each half of that string.
	 */
	private final String BSP_ITEM   = "&";
	private final String PC_ITEM   = ";";
	/**
	 * Two characters, a backslash and a 't'. Inside the single-quoted JavaScript literal built by
	 * WebComObject_SetCloudDeviceConfigInfo they become a tab, which separates the reply fields
	 * sent to the wizard page.
	 */
	private final String RET_ITEM = "\\t";
	/**
	 * Set once the wizard's QR code is generated; cleared by showWizardWebView(false) and
	 * onDestroy, which stops the add-completion polling.
	 */
	private boolean PollingAddDeviceOkFlag = false;
	/**
	 * One-shot guard, so a touch outside the window calls finish only once.
	 */
	private boolean TouchOutsizeToClose = true;

	private HashMap<String,DeviceSearchOO>  mSearchMap;
	public LinearLayout llWizardWebView, llCloudWizard, llMotionWebView, llMotionBtn;
	private WebView wvMotionWebView;
	private Button btnMotion1, btnMotion2;
	private Button btnWizard1, btnWizard2, btnWizard3, btnWizard4;
	/**
	 * Per-channel mode from showDeviceChBtn: 0 shows the delete icon, 1 shows the add icon, and 2
	 * shows neither.
	 */
	private int[] iNvrBoxMode;
	/**
	 * QR payload handed over by the wizard's GenQRCodeImage call and read on the main thread by
	 * GenQRCodeImageHandler.
	 */
	private String QRCodeImageStr = "";
	private String setWebActionStr = "";
	/**
	 * HddList and HddView share indexes; both are rebuilt on every full disk reload.
	 */
	private List<HddOO> HddList;
	private View[] HddView;
	/**
	 * One disk as parsed from the disk-info reply. The string fields default to "" so status
	 * comparisons never meet null, and hddno defaults to 1 until a "_index=" field sets it. clone
	 * is a field-by-field copy.
	 */
	public class HddOO implements Cloneable {
		public int hddno = 1;//No
		public String key = "";					//Key
		public String Type = "";       	//Type
		public String Status = "";      //Status
		public String TotalSize = ""; 	//TotalSize
		public String FreeSize = "";  	//FreeSize
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
	/**
	 * Finds the row whose trimmed column 0 equals the device value, records its index and returns
	 * its label. With no match it returns the label of row 57 and leaves indexTimeZone unchanged;
	 * any exception, such as a null value, returns "".
	 */
	private String GetGMT(String currentGMT) {
		try {
			for (int i = 0; i < GMTArr.length; i++) {
				if( currentGMT.equals(GMTArr[i][0].trim()) ) {
					indexTimeZone = i;
					return GMTArr[i][2];
				}
			}
			return GMTArr[57][2];
		} catch (Exception e) {
			return "";
		}
	}
	
	
	/**
	 * The free-channel list last shown, such as "CH1,CH2". GetNvrBoxFreeChTask compares against it
	 * to detect a finished add, and SetNvrChDeleteTask extends it.
	 */
	String strFreeCh = "";
	int keyIndex = 0;
	String keyAction = "";
	
	/**
	 * Shared listener for the AP/ST buttons, the scan icon, the channel icons and the overlay back
	 * and save controls, told apart by view id.
	 */
	private OnClickListener clickButton = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBtnAP:
				setWiFiMode(MODE_AP);
				break;
			case R.id.tvBtnST:
				setWiFiMode(MODE_ST);
				break;
			case R.id.ivStScan:
				openWiFiScan();
				break;
			// # nvr box
			case R.id.ivAddBtnCh1:
			case R.id.ivAddBtnCh2:
				clickNvrBoxAddCh();
				break;
			case R.id.ivDelBtnCh1:
				showNvrDelChConfirm(1);
				break;
			case R.id.ivDelBtnCh2:
				showNvrDelChConfirm(2);
				break;
			case R.id.ivSearchBack:
				showWiFiNvrLocalSearchForm(false);
				break;
			case R.id.ivManualBack:
				showWiFiNvrManualForm(false);
				break;
			case R.id.ivMotionBack:
				showMotionWebView(false);
				break;
			case R.id.btnMotionSave:
				clickMotionSave();
				break;
			default:
				break;
			}		
		}
	};
	/**
	 * Only changes what is shown; the mode reaches the device on the next Save.
	 */
	private void setWiFiMode(int setMode) {
		WiFiMode = setMode;
		showWiFiMode();
	}
	/**
	 * In AP-only mode the label shows the real mode, but the fields always show the AP pair. In
	 * two-button mode the active side gets the "on" drawable and no listener, so tapping it again
	 * does nothing. The scan icon appears only in ST mode.
	 */
	private void showWiFiMode() {
		if( OnlyAPCanBeEdit ) {
			tvMode.setText((WiFiMode==MODE_AP)? "AP" : "ST");
			etSSID.setText(sApSSID);
			etSsidPass.setText(sApPassword);
		}
		else {
			tvBtnAP.setBackgroundResource((WiFiMode==MODE_AP)? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
			tvBtnAP.setTextColor((WiFiMode==MODE_AP)? textColorBtnOn : textColorBtnOff);
			tvBtnAP.setOnClickListener((WiFiMode==MODE_AP)? null : clickButton);
			tvBtnST.setBackgroundResource((WiFiMode==MODE_AP)? R.drawable.btn_ptz_right_off : R.drawable.btn_ptz_right_on);
			tvBtnST.setTextColor((WiFiMode==MODE_AP)? textColorBtnOff : textColorBtnOn);
			tvBtnST.setOnClickListener((WiFiMode==MODE_AP)? clickButton : null);
			//
			ivStScan.setVisibility((WiFiMode==MODE_AP)? View.GONE : View.VISIBLE);
			ivStScan.setOnClickListener((WiFiMode==MODE_AP)? null : clickButton);
			etSSID.setText((WiFiMode==MODE_AP)? sApSSID : sStSSID);
			etSsidPass.setText((WiFiMode==MODE_AP)? sApPassword : sStPassword);
		}
	}
	/**
	 * The scan screen gets the same o through its static field before it starts.
	 */
	private void openWiFiScan() {
		MobileAdvanceConfig_WifiScan.o = o;
		Intent inLOGIN = new Intent(MobileAdvanceConfig.this,
				MobileAdvanceConfig_WifiScan.class);
		startActivityForResult(inLOGIN,REQUEST_CODE_WIFI_SCAN);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode==REQUEST_CODE_WIFI_SCAN &&
				resultCode==Activity.RESULT_OK) {
			String scanResult = data.getStringExtra("SCAN_RESULT");
			Toast.makeText(mContext, scanResult, Toast.LENGTH_SHORT).show();
			sStSSID = scanResult;
			sStPassword = "";
			showWiFiMode();
			etSsidPass.requestFocus();
		}
	}
	/**
	 * Maps the free list to per-channel modes. The first free channel listed gets mode 1 (add
	 * icon), later free channels get 2 (no icon), and unlisted channels stay 0 (delete icon). For
	 * example "CH1" gives an add icon on channel 1 and a delete icon on channel 2; "CH2,CH1" gives
	 * only an add icon on channel 2; "" gives delete icons on both.
	 */
	private void showDeviceChBtn(String freeCh) {
		strFreeCh = freeCh;
		String[] temp = strFreeCh.split(",");
		iNvrBoxMode =  new int[o.VideoChNum];
		boolean onlyOneFreeChFlag = false;
		for (int i = 0; i < temp.length; i++) {
			if( temp[i].equals("CH1") ) {
				if( onlyOneFreeChFlag )
					iNvrBoxMode[0] = 2;
				else {
					iNvrBoxMode[0] = 1;
					onlyOneFreeChFlag = true;
				}
			}
			else if( temp[i].equals("CH2") ) {
				if( onlyOneFreeChFlag )
					iNvrBoxMode[1] = 2;
				else {
					iNvrBoxMode[1] = 1;
					onlyOneFreeChFlag = true;
				}
			}
		}
		// mode 1: add button, mode 0: delete button
		ivAddBtnCh1.setVisibility((iNvrBoxMode[0]==1)? View.VISIBLE : View.GONE);
		// Mode 2 matches neither test, so that channel shows no icon.
		ivDelBtnCh1.setVisibility((iNvrBoxMode[0]==0)? View.VISIBLE : View.GONE);
		ivAddBtnCh2.setVisibility((iNvrBoxMode[1]==1)? View.VISIBLE : View.GONE);
		ivDelBtnCh2.setVisibility((iNvrBoxMode[1]==0)? View.VISIBLE : View.GONE);
	}
	/**
	 * Shows the wizard overlay and, the first time only, configures its WebView with JavaScript,
	 * the alert client, the page callbacks and the bridge. The local wizard page then reloads on
	 * every call.
	 */
	private void clickNvrBoxAddCh() {

		if( llWizardWebView==null ) {
			llWizardWebView = (LinearLayout) findViewById(R.id.llWizardWebView);
		}
		if( llWizardWebView==null )
			return;
		
		showWizardWebView(true);
		if( llCloudWizard==null ) {
			llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard);
		}
		try {
		if( mWebViewWizard==null ) {
			mWebViewWizard = (WebView)findViewById(R.id.wvWizard);
			WebSettings settings = mWebViewWizard.getSettings();
			settings.setJavaScriptEnabled(true);
			mWebViewWizard.setWebChromeClient(new MyWebChromeClient());
			mWebViewWizard.getSettings().setAllowUniversalAccessFromFileURLs(true);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int pxheight = dm.heightPixels;
			int pxwidth = dm.widthPixels;
			// Screen size is divided by PelmetraLib.scale, and a 540-high area is centred
			// vertically. For example, 1920 pixels with scale 3.0 gives 640 and eeTop (640-540)/2
			// = 50.
			final int heightPx = (int) ( pxheight / PelmetraLib.scale );
			final int widthPx = (int) ( pxwidth / PelmetraLib.scale );
			final int eeH = 540;
			final int screenWidth = widthPx;
			final int eeTop = ( heightPx-eeH )/2;
			final boolean IsWiFiNvrAddChFlag = true;
			
			isoLan = PelmetraLib.GetLocaleIso(this, 1);		
			mWebViewWizard.setWebViewClient(new WebViewClient() {
				// After each load the page gets globals for language, top offset, width and the
				// add-channel flag through a javascript: URL.
				public void onPageFinished(WebView view, String url) {
					String uri = "";
					uri += "Lang=\""+isoLan+"\";";
					uri += "eeTop=\""+eeTop+"\";";					
					uri += "ScreenWidth=\""+screenWidth+"\";";
					uri += "IsWiFiNvrAddChFlag="+IsWiFiNvrAddChFlag+";";
					LOG("s="+uri);
					mWebViewWizard.loadUrl("javascript:(function(){"+uri+"})()");				  
				}				
				// A load error shows a toast and closes the wizard.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					PelmetraLib.showToast(mContext, R.string.connect_error_text);
					showWizardWebView(false);
				}
			});
			// Bridge methods run on a WebView thread rather than the main thread, so each one only
			// stores its argument in a field and posts to a Handler that does the view work.
			class JsOb { 
		    @JavascriptInterface  
		    public void setButton(String btnStr){ 
		      LOG("callback setButton => "+btnStr);
		    	btnResponseStr = btnStr;
		    	setButtonHandler.sendEmptyMessage(0);
		    }
		    @JavascriptInterface  
		    public void SelWiFiNvrAddChManualMode(){ 
		      LOG("callback SelWiFiNvrAddChManualMode => ");
		    	selWiFiNvrAddChManualModeHandler.sendEmptyMessage(0);
		    }
		    @JavascriptInterface  	
		    public void GetApSsidByNvr(){ 
		      LOG("callback GetApSsidByNvr...");
	      	GetApSsidByNvrHandler.sendEmptyMessage(0);
		    }
		    @JavascriptInterface  
		    public void GenQRCodeImage(String qrcodeStr){ 
		      LOG("callback GenQRCodeImage...");
		      QRCodeImageStr = qrcodeStr;
		    	GenQRCodeImageHandler.sendEmptyMessage(0);
		    }
		    @JavascriptInterface  
		    public void setWebAction(String ActionStr){
		    	LOG("callback setWebAction -> "+ActionStr);
		    	setWebActionStr = ActionStr;
		    	showWebActionHandler.sendEmptyMessage(0);
		    }
		  } 					
			// The page reaches these methods as window.android.
			mWebViewWizard.addJavascriptInterface(new JsOb(), "android");
			}
			String url = "file:///android_asset/cloud/EaZy.htm";
			LOG(LL.V,"EZ url="+url);
			mWebViewWizard.loadUrl(url);
		}
		catch( Exception e ) {
			LOG(LL.E,"e="+e.toString());
			e.printStackTrace();
			// Any setup failure closes the wizard instead of leaving an empty overlay.
			showWizardWebView(false);
		}	
	}
	/**
	 * Function names for the current page buttons. The wizard and motion handlers both overwrite
	 * it, so it holds whichever page called setButton last.
	 */
	private String[] btnResponseFunction;
	/**
	 * Fixed ids given to the page buttons with setId so clickWizardBtn and clickMotionBtn can
	 * switch on them. After that, findViewById with the layout ids no longer finds those buttons,
	 * which is why the cached fields are only looked up while null.
	 */
	private final int BTN1 = 1001;
	private final int BTN2 = 1002;
	private final int BTN3 = 1003;
	private final int BTN4 = 1004;
	private String btnResponseStr = "";
	@SuppressLint("HandlerLeak")
	private Handler setButtonHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LOG(LL.I,"setButtonHandler => '"+btnResponseStr+"'");
				if( btnResponseStr.equals(BST_ITEM) ) {
					llCloudWizard.setVisibility(View.GONE);
				}
				else {
					llCloudWizard.setVisibility(View.VISIBLE);
					String[] temp = btnResponseStr.split(BST_ITEM);
					if( temp.length!=2 )
						return;
					String[] btnStr = temp[0].split(BSP_ITEM);
					btnResponseFunction = temp[1].split(BSP_ITEM);
					if( btnStr.length!=btnResponseFunction.length )
						return;
					btnWizard1 = (btnWizard1==null)? (Button) findViewById(R.id.btnWizard1) : btnWizard1;
					btnWizard2 = (btnWizard2==null)? (Button) findViewById(R.id.btnWizard2) : btnWizard2;
					btnWizard3 = (btnWizard3==null)? (Button) findViewById(R.id.btnWizard3) : btnWizard3;
					btnWizard4 = (btnWizard4==null)? (Button) findViewById(R.id.btnWizard4) : btnWizard4;
					if( btnWizard1!=null ) {
						btnWizard1.setVisibility(View.VISIBLE);
						btnWizard1.setText(btnStr[0]);
						btnWizard1.setId(BTN1);
						btnWizard1.setOnClickListener(clickWizardBtn);
					}
					if( btnStr.length>1 ) {
						if( btnWizard2!=null ) {
							btnWizard2.setVisibility(View.VISIBLE);
							btnWizard2.setText(btnStr[1]);
							btnWizard2.setId(BTN2);
							btnWizard2.setOnClickListener(clickWizardBtn);
						}
					}
					else if( btnWizard2!=null ) {
						btnWizard2.setVisibility(View.GONE);
					}
					if( btnStr.length>2 ) {
						if( btnWizard3!=null ) {
							btnWizard3.setVisibility(View.VISIBLE);
							btnWizard3.setText(btnStr[2]);
							btnWizard3.setId(BTN3);
							btnWizard3.setOnClickListener(clickWizardBtn);
						}
					}
					else if( btnWizard3!=null ) {
						btnWizard3.setVisibility(View.GONE);
					}
					if( btnStr.length>3 ) {
						if( btnWizard4!=null ) {
							btnWizard4.setVisibility(View.VISIBLE);
							btnWizard4.setText(btnStr[3]);
							btnWizard4.setId(BTN4);
							btnWizard4.setOnClickListener(clickWizardBtn);
						}
					}
					else if( btnWizard4!=null ) {
						btnWizard4.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"setButtonHandler()",e);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Appends "();" to the stored function name for the clicked button and runs it in the wizard
	 * page.
	 */
	private OnClickListener clickWizardBtn = new OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case BTN1:	CallWebFunction(btnResponseFunction[0]+"();");	break;
				case BTN2:	CallWebFunction(btnResponseFunction[1]+"();");	break;
				case BTN3:	CallWebFunction(btnResponseFunction[2]+"();");	break;
				case BTN4:	CallWebFunction(btnResponseFunction[3]+"();");	break;
				default:
					break;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"clickWizardBtn()",e);
			}
		}
	};
	/**
	 * Starts the AP-info request from the main thread after the page asks for it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler GetApSsidByNvrHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PelmetraLib.executeAsyncTask(new GetApSsidByNvrTask());
		}
	};
	private class GetApSsidByNvrTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/supervisor/WIFI.cgi?action=getAPInfo";
				LOG(LL.V,"GetApSsidByNvrTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				return null;
			}
		}
		/**
		 * Result is 0 on success, -1 when there is no reply or the error reply cannot be parsed,
		 * and otherwise the number on the first line of the error reply. The SSID and password are
		 * passed through jsEscape before going into the reply for the page, and the log line masks
		 * the password.
		 */
		@Override
		protected void onPostExecute(String strResult) {
			int iResp = PelmetraLib.iResponseStatusCode;
			LOG(LL.V,"GetApSsidByNvrTask("+iResp+") strResult="+hidePasswords(strResult));
			String backStr = "";
			int Result = 0;
			String ApSsidByNvr = "";
			String ApPwdByNvr = "";
			if( strResult==null )
				Result = -1;
			else {
				boolean isErr;
				try {
					isErr = PelmetraLib.isErrNoToast(strResult);
					if( isErr )
						Result = Integer.parseInt(strResult.split("\n")[0]);
				} catch (Exception e) {
					Result = -1;
					isErr = true;
					e.printStackTrace();
				}
				if( !isErr ) {
					try {
						ApSsidByNvr = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.SSID=", "");
						ApPwdByNvr = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.Password=", "");
						LOG(LL.E,"GetApSsidByNvrTask SSID="+ApSsidByNvr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			backStr += AP_GET_AP_SSID_BY_NVR_CMD+RET_ITEM+Result+RET_ITEM+jsEscape(ApSsidByNvr)+RET_ITEM+jsEscape(ApPwdByNvr);
			LOG("backStr="+AP_GET_AP_SSID_BY_NVR_CMD+RET_ITEM+Result+RET_ITEM+ApSsidByNvr+RET_ITEM+"***");
			WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	}
	private final static String AP_GEN_QRCODE_IMG_CMD = "14";
	@SuppressLint("HandlerLeak")
	private Handler GenQRCodeImageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int Result = -1;
			File file = null;
			try {
				LOG(LL.I,"GenQRCodeImageHandler => ");
	    	Bitmap bitmap = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
				String picPath = PelmetraLib.getRootDir(mContext);
        File filePath = new File(picPath + "/qrcode");
        filePath.mkdirs();
        file = new File(filePath, "qrcode.png");
        if ( file.exists() ) {
					file.delete();
				}
        FileOutputStream fOut = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
				fOut.close();
				String QRCodeConfirmId = "";
				try {
					// The confirm id is the text after ':' in the fourth ';'-separated field; it
					// is only logged, and a different layout just skips it.
					QRCodeConfirmId = QRCodeImageStr.split(";")[3].split(":")[1];
					LOG(LL.E,"GenQRCodeImageHandler QRCodeConfirmId="+ QRCodeConfirmId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LOG(LL.I,"GenQRCodeImageHandler file="+file);
				Result = 0;
			} catch (WriterException e) {
				PelmetraLib.ELog(mContext,"GenQRCodeImageHandler() WriterException",e);
			} catch (Exception e1) {
				PelmetraLib.ELog(mContext,"GenQRCodeImageHandler()",e1);
			}

			// The first QR code starts the add-completion polling five seconds later; later codes
			// do not start a second loop while the flag is set.
			if( !PollingAddDeviceOkFlag ) {
				PollingAddDeviceOkFlag = true;
				WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 5000L);
			}
      String backStr = "";
      backStr += AP_GEN_QRCODE_IMG_CMD+RET_ITEM+Result+RET_ITEM+file;
			LOG(LL.I,"backStr="+backStr);
			WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler showWebActionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LOG(LL.I,"showWebActionHandler => '"+setWebActionStr+"'");
				String[] actions = setWebActionStr.split("=")[1].split("&");
				boolean isFinish = false;
				for (int i = 0; i < actions.length; i++) {
					if( actions[i].equals("Finish") )
						isFinish = true;
				}
				if( isFinish )
					showWizardWebView(false);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"showWebActionHandler()",e);
			}
			super.handleMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler selWiFiNvrAddChManualModeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LOG(LL.I,"selWiFiNvrAddChManualModeHandler!!!");
				showWizardWebView(false);
				if( llWiFiNvrManual==null )
					llWiFiNvrManual = (LinearLayout) findViewById(R.id.llWiFiNvrManual);
				if( ivManualBack==null ) {
					ivManualBack = (ImageView) findViewById(R.id.ivManualBack);
					ivManualBack.setOnClickListener(clickButton);
				}
				if( tvVendor==null ) {
					tvVendor = (TextView) findViewById(R.id.tvVendor);
					tvVendor.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							clickSetVendor();
						}
					});
				}
				if( etIpAddress==null )
					etIpAddress = (EditText) findViewById(R.id.etIpAddress);
				if( etPort==null )
					etPort = (EditText) findViewById(R.id.etPort);
				if( etUser==null )
					etUser = (EditText) findViewById(R.id.etUsername);
				if( etPass==null )
					etPass = (EditText) findViewById(R.id.etPassword);
				if( tbDevAudio==null )
					tbDevAudio = (ToggleButton) findViewById(R.id.tbDevAudio);
				if( btnDeviceSearch==null ) {
					btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch);
					btnDeviceSearch.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							clickDeviceSearch();
						}
					});
				}
				if( btnManualSave==null ) {
					btnManualSave = (Button) findViewById(R.id.btnManualSave);
					btnManualSave.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							clickManualSave();
						}
					});
				}
				if( btnGetPreview==null ) {
					btnGetPreview = (ImageButton) findViewById(R.id.btnGetPreview);
					btnGetPreview.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							clickManualPreview();
						}
					});
				}
				if( ivPreview==null )
					ivPreview = (ImageView) findViewById(R.id.ivPreview);
				showWiFiNvrManualForm(true);
				showLoadingDialog(true);
				PelmetraLib.executeAsyncTask(new GetVendorsTask());
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"selWiFiNvrAddChManualModeHandler()",e);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Wraps the code in a function expression so it runs in the page without replacing it.
	 */
	private void CallWebFunction(String funcStr) {
		if( mWebViewWizard!=null )
			mWebViewWizard.loadUrl("javascript:(function(){"+funcStr+"})()");	
	}
	/**
	 * Hiding also clears PollingAddDeviceOkFlag, which is how every path that closes the wizard
	 * stops add polling.
	 */
	public void showWizardWebView(boolean showWv) {
		if( llWizardWebView!=null )
			llWizardWebView.setVisibility( showWv? View.VISIBLE : View.GONE);
		if( !showWv )
			PollingAddDeviceOkFlag = false;
	}
	
	/**
	 * backStr is placed inside single quotes, so its parts must not contain unescaped quotes; the
	 * credential parts come through jsEscape.
	 */
	private void WebComObject_SetCloudDeviceConfigInfo(String backStr) {
		if( mWebViewWizard!=null )
			mWebViewWizard.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('"+backStr+"');})()");
	}
	public void showWiFiNvrLocalSearchForm(boolean bShow) {
		if( llWiFiNvrLocalSearch!=null )
			llWiFiNvrLocalSearch.setVisibility(bShow? View.VISIBLE : View.GONE);
	}
	public void showWiFiNvrManualForm(boolean bShow) {
		if( llWiFiNvrManual!=null )
			llWiFiNvrManual.setVisibility(bShow? View.VISIBLE : View.GONE);
	}
	private void showCloseDialog() {
		PelmetraLib.NewAlertDialogBuilder(this)
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.alert)
		.setMessage(R.string.resetTryLater)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LiveViewMobile.ForceFinish = true;
				finish();
			}
		})
		.show();
	}
	/**
	 * Clears a channel by writing fixed default values to all its camera fields; for channel 2 the
	 * suffix starts "&NVR.Camera.CH2.MAC=000000000000". The channel number goes along as text so
	 * the task can add it back to the free list.
	 */
	private void StartNvrDelCh(int ch) {
		String s = "&NVR.Camera.CH"+ch+".MAC=000000000000";
		s += "&NVR.Camera.CH"+ch+".Address=0.0.0.0";
		s += "&NVR.Camera.CH"+ch+".Port=80";
		s += "&NVR.Camera.CH"+ch+".Username=admin";
		s += "&NVR.Camera.CH"+ch+".Password=admin";
		s += "&NVR.Camera.CH"+ch+".ConnectType=AUTO";
		s += "&NVR.Camera.CH"+ch+".Vendor=PELMETRA";
		s += "&NVR.Camera.CH"+ch+".StreamType=RTP-Unicast";
		s += "&NVR.Camera.CH"+ch+".Audio=ON";
		s += "&NVR.Stream.Live.CH"+ch+".DependOnRecord=YES";
		LOG(LL.I,"s="+s);
		String chStr = ""+ch;
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetNvrChDeleteTask(), s, chStr);
	}
	private boolean getDeviceDetail() {
		try {
			String ip = etIpAddress.getText().toString();
			ip = ip.replace(" ", "").replace("http://", "").replace("https://", "");
			etIpAddress.setText(ip);
			if( ip.equals("") || PelmetraLib.isIPAddressInvalid(o, ip) ) {
				PelmetraLib.showToast(this, R.string.devIPAddBad);
				etIpAddress.requestFocus();
				return false;
			}
	
			if( etPort.getText().toString().equals("") ) {
				PelmetraLib.showToast(this, R.string.devPortBad);
				etPort.requestFocus();
				return false;
			}
			
			String un = etUser.getText().toString();
			if( un.equals("") || PelmetraLib.isUserNameInvalid(un) ) {
				PelmetraLib.showToast(this, R.string.devUserBad);
				etUser.requestFocus();
				return false;
			}
			
			String pw = etPass.getText().toString();
			if( pw.equals("") || PelmetraLib.isUserNameInvalid(pw) ) {
				PelmetraLib.showToast(this, R.string.devPassBad);
				etPass.requestFocus();
				return false;
			}
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPass.getWindowToken(),0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Fetches one JPEG frame from the entered device using the credentials from the form. With no
	 * reply, a 401 status shows an auth toast and any other failure an address toast. A reply
	 * containing "ERROR:" leaves the bitmap null, which clears the preview.
	 */
	private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]> {
		@Override
		protected byte[] doInBackground(String... params) {
			try {
				String uri = "http://"+params[0]+"/cgi-bin/guest/Video.cgi?media=JPEG&resolution=D1";
				LOG(LL.V,"ShowChPreviewTask uri="+uri);
				return PelmetraLib.GetHttpBitmap(uri, params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onPostExecute(byte[] strResult) {
			try {
				LOG(LL.I, "ShowChPreviewTask strResult="+strResult);
				Bitmap bitmapOverlay = null;
				if( strResult==null ) {
					int errCode = PelmetraLib.iResponseStatusCode;
					if( errCode==401 )
						PelmetraLib.showToast(mContext, R.string.errHttp401);
					else
						PelmetraLib.showToast(mContext, R.string.errIPAdd);
				}
				else if( PelmetraLib.ByteToString(strResult).indexOf("ERROR:")==-1 )
					bitmapOverlay = BitmapFactory.decodeByteArray(strResult, 0, strResult.length );
				ivPreview.setImageBitmap( bitmapOverlay );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Port 80 is left out of the host. The credentials are Base64-encoded as "user:pass", the HTTP
	 * Basic form.
	 */
	private void clickManualPreview() {
		if( getDeviceDetail() ) {
			String ip = etIpAddress.getText().toString().trim();
			String port = etPort.getText().toString().trim();
			String un = etUser.getText().toString().trim();
			String pw = etPass.getText().toString().trim();
			String registerIP = ip;
			if( !port.equals("80") ) {
				registerIP += ":"+port;
			}
			String loginAuth = Base64Coder.encodeString(un+":"+pw);
			ivPreview.setVisibility(View.VISIBLE);
			PelmetraLib.executeAsyncTask(new ShowChPreviewTask(), registerIP, loginAuth);
		}
	}
	
	/**
	 * The target is the first channel in mode 1, the one showing the add icon. With none, a toast
	 * is shown and the form closes. Otherwise every camera field for that channel is sent in one
	 * set request.
	 */
	private void clickManualSave() {
		if( getDeviceDetail() ) {
			int trg = -1;
			for (int i = 0; i < iNvrBoxMode.length; i++) {
				if(iNvrBoxMode[i]==1) {
					trg = i+1;
					break;
				}
			}
			if( trg==-1 ) {
				PelmetraLib.showToast(this, R.string.devMultiDevNoItemsToAdd);
				showWiFiNvrManualForm(false);
				return;
			}
			String params = "";

			params += "&NVR.Camera.CH"+trg+".ConnectType=MANUAL";
			params += "&NVR.Camera.CH"+trg+".Enable=ON";
			String str = tvVendor.getText().toString().trim();
			params += "&NVR.Camera.CH"+trg+".Vendor="+str;
			params += "&NVR.Camera.CH"+trg+".Protocol=TCP";
			params += "&NVR.Camera.CH"+trg+".Address="+etIpAddress.getText().toString().trim();
			params += "&NVR.Camera.CH"+trg+".MAC=000000000000";
			params += "&NVR.Camera.CH"+trg+".Port="+etPort.getText().toString().trim();
			params += "&NVR.Camera.CH"+trg+".Username="+etUser.getText().toString().trim();
			params += "&NVR.Camera.CH"+trg+".Password="+etPass.getText().toString().trim();
			params += "&NVR.Camera.CH"+trg+".Audio="+(tbDevAudio.isChecked()? "ON" : "OFF");
			LOG(LL.I,"s="+hidePasswords(params));
			showLoadingDialog(true);

			PelmetraLib.executeAsyncTask(new SetNvrChDetailTask(), params);		
		}
	}
	/**
	 * Closes the manual form only when the device reports no error; the loading dialog is hidden
	 * either way.
	 */
	private class SetNvrChDetailTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/user/Config.cgi?action=set"+params[0];
				LOG(LL.V,"SetNvrChDetailTask uri="+hidePasswords(uri));
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetNvrChDetailTask onPostExecute => "+strResult);
			showLoadingDialog(false);
			if( strResult!=null && !PelmetraLib.isErr(mContext, strResult) ) {
				showWiFiNvrManualForm(false);
			}
		}		
	}
	/**
	 * Vendor tokens are numbered from 1 in the reply and stored from 0, and the first one is shown
	 * by default. A zero count throws on sVendor[0], which is caught, and the dialog is hidden
	 * either way.
	 */
	private class GetVendorsTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String uri = "http://"+o.URI+"/nobody/GetVendors";
				LOG(LL.V,"GetGetVendorsTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "GetGetVendorsTask onPostExecute => "+strResult);
			if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
				try {
					int count = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Count="));
					sVendor = new String[count];
					for (int i = 1; i <= count; i++) {
						String key = "GetVendorsResponse.Vendor"+i+".token=";
						sVendor[i-1] = PelmetraLib.getCgiVal(strResult, key);
					}
					tvVendor.setText(sVendor[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			showLoadingDialog(false);
		}		
	}
	/**
	 * Preselects the shown vendor. If no vendor list has loaded, the loop throws into the empty
	 * catch and the dialog opens with index 0.
	 */
	private void clickSetVendor() {
		int vendorId = 0;
		try{
			for (int i = 0; i < sVendor.length; i++) {
				if (tvVendor.getText().toString().equals(sVendor[i])) {
					vendorId = i;
				}
			}
		}catch(Exception e){
		}
		
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.devQuality)
		.setSingleChoiceItems(sVendor, vendorId, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tvVendor.setText(sVendor[which]);
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		}).show();
	}
	private void clickDeviceSearch() {
		if( llWiFiNvrLocalSearch==null )
			llWiFiNvrLocalSearch = (LinearLayout) findViewById(R.id.llWiFiNvrLocalSearch);
		if( ivSearchBack==null ) {
			ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
			ivSearchBack.setOnClickListener(clickButton);
		}
		showWiFiNvrLocalSearchForm(true);
		LoadSearchDeviceList();
	}
	
	/**
	 * Each search starts from a cleared list and a new map; the refresh button runs this again,
	 * and showSearchList hides the dialog.
	 */
	private void LoadSearchDeviceList() {
		showLoadingDialog(true);
		if( lvSearchList==null )
			lvSearchList = (ListView) findViewById(R.id.lvSearchList);
		lvSearchList.setAdapter( null );

		if( RefreshButton==null ) {
			RefreshButton = (Button) findViewById(R.id.btnSearchRefresh);
			RefreshButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					LoadSearchDeviceList();
				}
			});
		}
		
		mSearchMap = new HashMap<String,DeviceSearchOO>();
		PelmetraLib.executeAsyncTask(new GetNvrSearchTask());
	}
	/**
	 * The position is turned into the string key used when mSearchMap was filled; vendor, IP and
	 * port go into the form and focus moves to the username.
	 */
	private void applySearchItem(int position) {
		DeviceSearchOO doo = mSearchMap.get(""+position);
		tvVendor.setText( doo.chPrivate );
		etIpAddress.setText( doo.bIP );
		etPort.setText( ""+doo.wPort );
		etUser.requestFocus();
		showWiFiNvrLocalSearchForm(false);
	}
	
	/**
	 * Entries are read by keys "0" upward and nulls are skipped; port 80 is shown as the bare IP.
	 */
	private void showSearchList() {
		showLoadingDialog(false);
		if( mSearchMap.size()<1) {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
			return;
		}
		PelmetraLib.showToast(this, ""+mSearchMap.size() + " " + getString(R.string.lnsBeenSearch));
		
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		for(int n=0;n<mSearchMap.size();n++) {
			DeviceSearchOO doo = mSearchMap.get(""+n);
			if( doo!=null ) {
				HashMap<String,Object> hmData = new HashMap<String,Object>();
				hmData.put("search_item1",	
						(doo.wPort==80)? 
								doo.bIP : doo.bIP+":"+doo.wPort );
				hmData.put("search_item2",	
						doo.chSearchName+" "+doo.bMAC );
				hmData.put("cloud_icon", R.drawable.empty);
				hmData.put("go_icon", 
						R.drawable.list_go);
				alData.add(hmData);
			}
		}				
		SimpleAdapter saData = new SimpleAdapter(this, alData, R.layout.device_search_list_item_simple,
				new String[]{"search_item1",
				"search_item2",
				"cloud_icon",
				"go_icon"},
				new int[]{R.id.search_item1,
				R.id.search_item2,
				R.id.cloud_icon,
				R.id.go_icon});
		lvSearchList.setAdapter(saData);
		lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				applySearchItem(position);
			}
		});
	}	
	
	/**
	 * Deletion needs confirmation, then StartNvrDelCh sends the cleared values.
	 */
	private void showNvrDelChConfirm(final int ch) {
		PelmetraLib.NewAlertDialogBuilder(this)
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.alert)
		.setMessage(R.string.delConfirm)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StartNvrDelCh(ch);
			}
		})
		.show();
	}
	
	
	public void showMotionWebView(boolean showWv) {
		if( llMotionWebView!=null )
			llMotionWebView.setVisibility( showWv? View.VISIBLE : View.GONE);
	}
	/**
	 * Stores the channel for the whole chain GetMotionAreaTask, GetMaskAreaTask,
	 * GetSnapshotImageTask, loadMotionWebView, binding the overlay controls on first use.
	 */
	private void SetMotionArea(int ch) {
		mMotionCh = ch;
		if( llMotionWebView==null ) {
			llMotionWebView = (LinearLayout) findViewById(R.id.llMotionWebView);
		}
		if( llMotionWebView==null )
			return;
		
		if( llMotionBtn==null ) {
			llMotionBtn = (LinearLayout) findViewById(R.id.llMotionBtn);
		}
		if( ivMotionBack==null ) {
			ivMotionBack = (ImageView) findViewById(R.id.ivMotionBack);
			ivMotionBack.setOnClickListener(clickButton);
		}
		if( btnMotionSave==null ) {
			btnMotionSave = (Button) findViewById(R.id.btnMotionSave);
			btnMotionSave.setOnClickListener(clickButton);
		}
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new GetMotionAreaTask(), 0);
	}
	/**
	 * Reads the channel's motion grid resolution, keeping "QVGA" when the key is missing and the
	 * previous value when the request fails; the mask request follows either way.
	 */
	private class GetMotionAreaTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
				  "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel="+mMotionCh;
				LOG(LL.V,"GetManualRecTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetMotionAreaTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					mMotionArea = PelmetraLib.getCgiValWithDefault(strResult, 
							"Capability.Video.MotionArea=", "QVGA");
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetMotionAreaTask onPostExecute()",e);
			}

			PelmetraLib.executeAsyncTask(new GetMaskAreaTask(), 0);
		}
	}
	/**
	 * Motion state shared across the chain and the page: grid resolution, mask string from or for
	 * the device, local snapshot URL and current channel.
	 */
	String mMotionArea = "QVGA";
	String mMaskArea = "";
	String mSnapshotImagePath = "";
	int mMotionCh = 1;
	/**
	 * Reads the channel's current mask string through the redirect parameters; the snapshot step
	 * follows either way.
	 */
	private class GetMaskAreaTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
				  "/cgi-bin/user/Config.cgi?action=get&category=Camera.Detection.*&operate=redirect&nvr_channel="+mMotionCh;
				LOG(LL.V,"GetMaskAreaTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetMaskAreaTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "GetMaskAreaTask strResult="+strResult);
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					mMaskArea = PelmetraLib.getCgiVal(strResult, "Camera.Detection.MaskArea=");
					LOG(LL.E, "GetMaskAreaTask mMaskArea="+mMaskArea);
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"GetMaskAreaTask onPostExecute()",e);
			}
			
			PelmetraLib.executeAsyncTask(new GetSnapshotImageTask(), "");
		}
	}
	
	private class GetSnapshotImageTask extends AsyncTask<String, Integer, byte[]> {
		@Override
		protected byte[] doInBackground(String... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/guest/Video.cgi?media=JPEG&channel="+mMotionCh+"&rnd="+Math.random();
				LOG(LL.V,"GetSnapshotImageTask uri="+uri);
				return PelmetraLib.GetHttpBitmap(uri, o.LoginAuth);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(byte[] byteResult) {
			try {
				LOG(LL.I, "GetSnapshotImageTask byteResult="+byteResult);
				Bitmap bm = null;
				if( byteResult!=null && PelmetraLib.ByteToString(byteResult).indexOf("ERROR:")==-1 )
					bm = BitmapFactory.decodeByteArray(byteResult, 0, byteResult.length );
				LOG(LL.I,"GetSnapshotImageTask bm="+bm);
				if( bm==null ) {
					showLoadingDialog(false);
					PelmetraLib.showToast(mContext, R.string.connect_error_text);
					return;
				}
				String picPath = PelmetraLib.getRootDir(mContext);
        File filePath = new File(picPath + "/snapshot");
        filePath.mkdirs();
        String name = "ch"+mMotionCh+".jpg";
        File file = new File(filePath, name);
        if ( file.exists() ) {
					file.delete();
				}
        FileOutputStream fOut = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
				fOut.close();
				LOG(LL.I,"GetSnapshotImageTask saved file="+file);
				mSnapshotImagePath = "file://"+file;
			} catch (Exception e) {
				e.printStackTrace();
			}

			showLoadingDialog(false);
			showMotionWebView(true);
			loadMotionWebView(mMotionCh);
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler setApplyMotionAreaHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				LOG(LL.I,"setApplyMotionAreaHandler => '"+mMaskArea+"'");
				PelmetraLib.executeAsyncTask(new SetMaskAreaTask(), 0);
			} catch (Exception e1) {
				PelmetraLib.ELog(mContext,"setApplyMotionAreaHandler()",e1);
			}
		}
	};	
	/**
	 * Writes the mask to the channel through the redirect parameters. Success closes the motion
	 * view, and the loading dialog is hidden either way.
	 */
	private class SetMaskAreaTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String uri = "http://"+o.URI + 
					"/cgi-bin/user/Config.cgi?action=set";
				uri += "&Camera.Detection.MaskArea="+mMaskArea;
				uri += "&operate=redirect&nvr_channel="+mMotionCh;
				LOG(LL.V,"SetMaskAreaTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);			
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"SetMaskAreaTask doInBackground()",e);
				return null;
			}
		}
		@Override
		protected void onPostExecute(String strResult) {
			try {
				if( strResult!=null && !PelmetraLib.isErrNoToast(strResult) ) {
					showMotionWebView(false);
				}
			} catch (Exception e1) {
				PelmetraLib.ELog(mContext,"GetMaskAreaTask onPostExecute()",e1);
			}
			showLoadingDialog(false);
		}
	}
	/**
	 * Asks the page to apply its selection. The loading dialog stays up until SetMaskAreaTask
	 * ends, which happens only if the page calls android.ApplyMotionArea back.
	 */
	private void clickMotionSave() {
		if( wvMotionWebView!=null ) {
			showLoadingDialog(true);
			wvMotionWebView.loadUrl("javascript:(function(){ApplyMotionArea();})()");
		}
	}
	private void CallMotionWebFunction(String funcStr) {
		if( wvMotionWebView!=null )
			wvMotionWebView.loadUrl("javascript:(function(){"+funcStr+"})()");	
	}
	/**
	 * Sets up the motion WebView and its bridge once, but replaces the WebViewClient on every call
	 * so the injected values match the current channel. For channel 2, area QVGA and an empty
	 * mask, the parameter is
	 * "action=Motion&channel=2&MotionAreaRes=QVGA&MotionMaskArea=&interval=3".
	 */
	private void loadMotionWebView(int ch) {
		if( wvMotionWebView==null ) {
			wvMotionWebView = (WebView)findViewById(R.id.wvMotionWebView);
			WebSettings settings = wvMotionWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			wvMotionWebView.setWebChromeClient(new MyWebChromeClient());
			wvMotionWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

			class JsOb { 
		    @JavascriptInterface  
		    public void setButton(String btnStr){ 
		      LOG("callback setButton => "+btnStr);
		    	btnResponseStr = btnStr;
		    	setButtonMotionHandler.sendEmptyMessage(0);
		    }
		    @JavascriptInterface  	
		    public void ApplyMotionArea(String mArea){ 
		      LOG("callback ApplyMotionArea => "+mArea);
		      mMaskArea = mArea;
		      LOG(LL.E,"callback ApplyMotionArea => mMaskArea="+mMaskArea);
		      setApplyMotionAreaHandler.sendEmptyMessage(0);
		    }
		  } 					
			wvMotionWebView.addJavascriptInterface(new JsOb(), "android");
		}
		final String MotionParam = "action=Motion"+"&channel="+mMotionCh+"&MotionAreaRes="+mMotionArea+"&MotionMaskArea="+mMaskArea+"&interval=3";
		String url = "file:///android_asset/motion/index.htm";
	  final String sSelectAll   = getString(R.string.selectAll);
	  final String sClearAll   	= getString(R.string.clearAll);
		wvMotionWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				LOG("onPageFinished() url="+url);
				String s = "parameter='"+MotionParam+"';";
				s += "ip='"+ o.IP+"';";
				s += "port='"+ o.Port+"';";
				s += "username='"+ jsEscape(o.Username)+"';";
				s += "password='"+ jsEscape(o.Password)+"';";
				s += "selectbutton='"+ sSelectAll+"';";
				s += "clearbutton='"+ sClearAll+"';";
				s += "imagetimer='off';";
				s += "imgpath='"+ mSnapshotImagePath+"';";
				// The password is hidden in the log by replacing the exact escaped assignment.
				LOG("s="+s.replace("password='"+ jsEscape(o.Password)+"';", "password='***';"));
				wvMotionWebView.loadUrl("javascript:(function(){"+s+"})()");
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PelmetraLib.showToast(mContext, R.string.connect_error_text);
			}
		});
		LOG("loadUrl() url="+url);
		wvMotionWebView.loadUrl(url);
	}

	@SuppressLint("HandlerLeak")
	private Handler setButtonMotionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LOG(LL.I,"setButtonMotionHandler => '"+btnResponseStr+"'");
				if( btnResponseStr.equals(BST_ITEM) ) {
					llMotionBtn.setVisibility(View.GONE);
				}
				else {
					llMotionBtn.setVisibility(View.VISIBLE);
					String[] temp = btnResponseStr.split(BST_ITEM);
					if( temp.length!=2 )
						return;
					String[] btnStr = temp[0].split(BSP_ITEM);
					btnResponseFunction = temp[1].split(BSP_ITEM);
					if( btnStr.length!=btnResponseFunction.length )
						return;
					btnMotion1 = (btnMotion1==null)? (Button) findViewById(R.id.btnMotion1) : btnMotion1;
					btnMotion2 = (btnMotion2==null)? (Button) findViewById(R.id.btnMotion2) : btnMotion2;
					if( btnMotion1!=null ) {
						btnMotion1.setVisibility(View.VISIBLE);
						btnMotion1.setText(btnStr[0]);
						btnMotion1.setId(BTN1);
						btnMotion1.setOnClickListener(clickMotionBtn);
					}
					if( btnStr.length>1 ) {
						if( btnMotion2!=null ) {
							btnMotion2.setVisibility(View.VISIBLE);
							btnMotion2.setText(btnStr[1]);
							btnMotion2.setId(BTN2);
							btnMotion2.setOnClickListener(clickMotionBtn);
						}
					}
					else if( btnMotion2!=null ) {
						btnMotion2.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"setButtonHandler()",e);
			}
			super.handleMessage(msg);
		}
	};
	private OnClickListener clickMotionBtn = new OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case BTN1:	CallMotionWebFunction(btnResponseFunction[0]+"();");	break;
				case BTN2:	CallMotionWebFunction(btnResponseFunction[1]+"();");	break;
				default:
					break;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"clickMotionBtn()",e);
			}
		}
	};
	/**
	 * The write chain starts only after both Wi-Fi fields pass validation, and SetWiFiInfoTask
	 * hides the dialog at its end.
	 */
	private void SaveConfig() {
		if( IsInputDetailOK() ) {
			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new SetManualRecTask(), 0);
		}
	}
	/**
	 * After trimming, the SSID needs at least 2 characters and the password at least 8, and both
	 * must also pass the library checks. The first failure shows a toast naming the field and
	 * focuses it.
	 */
	private boolean IsInputDetailOK() {
		String ssid = etSSID.getText().toString().trim();
		if( ssid.equals("") || ssid.length()<2 || PelmetraLib.isSsidInvalid(ssid) ) {
			PelmetraLib.showToast(this, String.format(getString(R.string.ruleInputErr), getString(R.string.wifiName)));
			etSSID.requestFocus();
			return false;
		}
		String pass = etSsidPass.getText().toString().trim();
		if( pass.equals("") || pass.length()<8 || PelmetraLib.isPasswordInvalid(pass) ) {
			PelmetraLib.showToast(this, String.format(getString(R.string.ruleInputErr), getString(R.string.wifiPassword)));
			etSsidPass.requestFocus();
			return false;
		}
		return true;
	}
	/**
	 * Save is disabled while loading, so a new save cannot start on top of a running chain. The
	 * dialog cannot be cancelled. Hiding dismisses and drops it, ignoring IllegalArgumentException
	 * from a window that is already gone. One hide closes the dialog even if several flows showed
	 * it.
	 */
	private void showLoadingDialog(boolean show) {
		btnSave.setEnabled(!show);
		if( show ) {
			if( loadingDialog==null ) {
				loadingDialog = PelmetraLib.NewProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}
		else if( loadingDialog!=null ) {
			try {
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
			loadingDialog = null;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Stops add polling: the flag blocks a message already running, and removing callbacks
		// drops any pending one.
		PollingAddDeviceOkFlag = false;
		WaitForAddDeviceOkHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
		// The closing transition is the counterpart of the TranslateAnimation(this, true) call in
		// onCreate.
		PelmetraLib.TranslateAnimation(this, false);
	}
	@Override
	public void onBackPressed() {
		// Back closes the top overlay first, checked in order: wizard, manual form, search list,
		// motion view. Only when none is visible does it leave the screen.
		if( llWizardWebView!=null && llWizardWebView.getVisibility()==View.VISIBLE )
			showWizardWebView(false);
		else if( llWiFiNvrManual!=null && llWiFiNvrManual.getVisibility()==View.VISIBLE )
			showWiFiNvrManualForm(false);
		else if( llWiFiNvrLocalSearch!=null && llWiFiNvrLocalSearch.getVisibility()==View.VISIBLE )
			showWiFiNvrLocalSearchForm(false);
		else if( llMotionWebView!=null && llMotionWebView.getVisibility()==View.VISIBLE )
			showMotionWebView(false);
		else
			super.onBackPressed();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the window closes the screen; the flag makes this happen only once.
		if( TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event) ) {
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Shows page alerts as a native dialog and confirms them at once. Returning true stops the
	 * WebView from showing its own alert, and the page does not wait for the user.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			LOG(LL.V,"from web alert -> "+message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
			result.confirm();
			return true;
		}
	}	
}
