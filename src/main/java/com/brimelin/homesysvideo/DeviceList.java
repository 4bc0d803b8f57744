/*
 * Main screen that turns the stored device records and the cloud address book into the shared oo
 * array, and the group database into moo. It then draws one row per device, folder or group into
 * llDeviceItems, and sends each click to the mobile live view or the hosted LiveViewHd. Other
 * screens talk back only through the public static flags, which onResume reads and clears. The
 * DeviceListEdit callbacks rewrite records or groups and then call reloadList, which always
 * rebuilds oo before the rows, because rows, ibTvItem and editRows all hold oo indexes. A local
 * device is identified by its record position, so deleting one renumbers everything keyed by that
 * position.
 */
package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.eagleeyes.playlist.GridActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen. Lists the local devices, the cloud devices and the multi-device groups, rebuilt from
 * the stored records into oo and moo, and starts every device job from there. In HD mode it hosts
 * LiveViewHd in its own window (layout device_list_hd); edit mode comes from DeviceListEdit.
 */
public class DeviceList extends DeviceListEdit implements TypeDefine, DeviceListEdit.DeviceListEditCallback {

	// Statics shared with the other screens
	public static boolean HD_MODE = false;
	public static boolean TV_DEVICE = false;
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static boolean RUNING = false;
	/**
	 * onDestroy consumes this once; when it is not set, the process is killed after the activity
	 * is destroyed.
	 */
	public static boolean DontKillProcess = false;
	/**
	 * When set, onResume reloads the list and syncs the cloud; reloadList clears it and
	 * updateLiveItem sets it.
	 */
	public static boolean ListReloadFlag = false;
	public static boolean HttpPushFlag = false;
	public static boolean PushNotifySupportFlag = false;
	/**
	 * onResume clears this and runs a cloud sync.
	 */
	public static boolean PushToRefresh = false;
	/**
	 * Read only while mHd exists; onResume then hands the shared LiveOO to mHd.HdPushToLiveLogin.
	 */
	public static boolean HdPushGoLiveFlag = false;
	/**
	 * onResume clears this and reopens oo[editSelectedIndex] if that index is still valid.
	 */
	public static boolean LiveReloginFlag = false;
	/**
	 * MAC that updateLiveItem writes into field 5 of the matching local record; null or empty
	 * writes nothing.
	 */
	public static String LiveReloginMac = "";
	/**
	 * Cleared by updateLiveItem itself, so repeated calls act only once per set.
	 */
	public static boolean LiveUpdateItemStatus = false;
	/**
	 * onResume marks oo[editSelectedIndex] as upgrading; the mark lasts until the next
	 * loadDeviceList builds fresh objects.
	 */
	public static boolean ItemIsAutoUpgrading = false;
	/**
	 * Reset at the start of each loadDeviceList and raised by prepareItem for any device with
	 * IsSupportARM.
	 */
	public static boolean hasArmDevice = false;
	/**
	 * onResume clears this and starts a new LAN search.
	 */
	public static boolean WiFiEnableToBroadcast = false;
	public static BroadcastDevice mBroadcastDevice = null;
	public static LiveOO[] oo = new LiveOO[0];					// local devices in record order, then cloud devices
	public static MultiDevItemOO[] moo = new MultiDevItemOO[0];
	public static String[] DevRegPelmetra = new String[0];		// push registration flag per local device
	public static String nattLineDrop = "";						// written by the NAT client
	public static long nattRemainingTime = 0;					// written by the NAT client

	// Used by LiveViewHd, LiveViewHdUI_TV and NATTJNILib
	public LiveViewHd mHd;										// HD live view hosted in this window
	/**
	 * oo index of the last touched row; onResume reuses it, so isValidItem checks it against the
	 * current oo length.
	 */
	public int editSelectedIndex = 0;
	/**
	 * Cleared on touch down; if it is set before touch up, contentTouchUp does not open the
	 * device.
	 */
	public boolean touchEditFlag = false;
	public View[] ibTvItem = new View[0];						// row of oo[i], null while hidden in a folder

	/**
	 * Preference string with all local records; each record is preceded by RECORD_SEP, so split
	 * yields an empty element first.
	 */
	private static final String DEVICE_KEY = "PELMETRA_DEVICE_BY_ROWAN";
	private static final String RECORD_SEP = "###ROWAN###";
	/**
	 * Separates the record fields, which are read by fixed position 0 to 14; UpdateDeviceDataPref
	 * is called with 5 for the MAC and 6 for push.
	 */
	private static final String FIELD_SEP = "@@@ROWAN@@@";
	/**
	 * Push_ServerLog is started for this result only in HD mode.
	 */
	private static final int REQUEST_PUSH_LOG = 1;

	private SharedPreferences pref;
	private CloudManager mCloud;				// last parsed cloud address book
	private SyncCloudTask syncCloudTask;
	/**
	 * oo[0..localCount) are local devices and the rest are cloud devices; DevRegPelmetra has
	 * exactly localCount entries.
	 */
	private int localCount = 0;
	/**
	 * Empty string means the top level; otherwise it is the Folder value whose devices are shown.
	 */
	private String currentFolder = "";
	private int editMode = -1;					// -1 none, else the SetCreate list: 0 devices, 1 folder content, 3 groups
	private int[] editRows;						// oo index of each device row of the edit list
	/**
	 * Keeps a reorder across reloadList, because startEdit resets hasListChanged.
	 */
	private boolean editOrderChanged = false;
	private TextView tvListTitle;
	private ScrollView svDeviceList;
	private LinearLayout llDeviceItems;
	private Button btnPushLog;

	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "DeviceList", msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RUNING = true;
		pref = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		PelmetraLib.updatePref(pref);
		PelmetraLib.scale = getResources().getDisplayMetrics().density;
		TV_DEVICE = PelmetraLib.isTvDevice(this);
		setTheme(R.style.MobileActEmpty);
		// HD_MODE picks both the layout and a fixed orientation: landscape for HD, portrait
		// otherwise.
		if (HD_MODE) {
			setContentView(R.layout.device_list_hd);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			PelmetraLib.SetStatusBarBgColor(this);
			setContentView(R.layout.device_list);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		tvListTitle = (TextView) findViewById(R.id.tvListTitle);
		svDeviceList = (ScrollView) findViewById(R.id.svDeviceList);
		llDeviceItems = (LinearLayout) findViewById(R.id.llDeviceItems);
		dragListView = (DeviceListMoveView) findViewById(R.id.drag_list);
		btnPushLog = (Button) findViewById(R.id.btnPushLog);
		btnPushLog.setVisibility(PushNotifySupportFlag ? View.VISIBLE : View.GONE);
		int[] buttons = { R.id.btnAddDevice, R.id.btnAddQRCode, R.id.btnAddMultiDev, R.id.btnEditDevice,
				R.id.btnEditMultiDev, R.id.btnSettings, R.id.btnCloudAccount, R.id.btnPushLog,
				R.id.btnMediaLibrary, R.id.btnHelp, R.id.btnCloudWizard };
		// Every menu button shares clickMenu, which branches on the view id.
		for (int i = 0; i < buttons.length; i++)
			findViewById(buttons[i]).setOnClickListener(clickMenu);

		// The search runs on its own thread; callers later block on it through GetBroadcastMacUri.
		mBroadcastDevice = new BroadcastDevice();
		// oo and moo must exist before rows are built, and LiveViewHd is created before
		// buildListView because on TV buildListView calls mHd.loadTvItemList.
		loadDeviceList();
		if (HD_MODE)
			mHd = new LiveViewHd(this);
		buildListView();
		// Cloud devices appear only after the async sync finishes and calls reloadList.
		if (isCloudLogined())
			syncCloud();
		// The wizard opens on each start until the preference holds "got".
		if (!pref.getString("LIVE_WIZARD_V152", "").equals("got"))
			startActivity(new Intent(this, LiveWizard.class));
	}

	/**
	 * Public because LiveViewHd calls it after it changed the item editSelectedIndex.
	 */
	@Override
	public void onResume() {
		super.onResume();
		PelmetraLib.updatePref(pref);
		// Starts a fresh search, replacing the shared BroadcastDevice.
		if (WiFiEnableToBroadcast) {
			WiFiEnableToBroadcast = false;
			mBroadcastDevice = new BroadcastDevice();
		}
		// Runs before the ListReloadFlag check because updateLiveItem sets that flag, so the new
		// MAC is loaded in this same pass.
		if (LiveUpdateItemStatus)
			updateLiveItem(PelmetraLib.getLiveOO());
		if (ListReloadFlag) {
			reloadList();
			if (isCloudLogined())
				syncCloud();
		}
		// isValidItem guards against a list that shrank while another screen was open.
		if (ItemIsAutoUpgrading) {
			ItemIsAutoUpgrading = false;
			if (isValidItem()) {
				oo[editSelectedIndex].IsAutoUpgrading = true;
				buildListView();
			}
		}
		if (PushToRefresh) {
			PushToRefresh = false;
			syncCloud();
		}
		if (LiveReloginFlag) {
			LiveReloginFlag = false;
			if (isValidItem())
				openDevice(editSelectedIndex);
		}
		// PushNotifySupportFlag may have changed elsewhere, so the button visibility is refreshed
		// each resume.
		btnPushLog.setVisibility(PushNotifySupportFlag ? View.VISIBLE : View.GONE);
		// The hosted HD view follows this activity's lifecycle.
		if (mHd != null) {
			if (HdPushGoLiveFlag) {
				HdPushGoLiveFlag = false;
				mHd.HdPushToLiveLogin(PelmetraLib.getLiveOO());
			}
			mHd.onResume();
		}
	}

	/**
	 * The live view got the MAC of the device it was opened for (live: the shared LiveOO of
	 * LiveViewMobile, or a cell of LiveViewHd): it goes into field 5 of that device's record, and the
	 * item is rebuilt with the type cached for that MAC. A live view opened from an alarm has a
	 * LiveOO of its own, with no uuid: no record changes.
	 */
	public void updateLiveItem(LiveOO live) {
		// The early return makes the call a no-op unless a live view requested it.
		if (!LiveUpdateItemStatus)
			return;
		LiveUpdateItemStatus = false;
		// Only local devices are searched: their uuid is the record index as text, e.g. "2", so a
		// cloud uuid never matches.
		for (int i = 0; live != null && i < localCount; i++)
			if (oo[i].uuid.equals(live.uuid) && LiveReloginMac != null && !LiveReloginMac.equals(""))
				PelmetraLib.UpdateDeviceDataPref(this, oo[i], 5, LiveReloginMac);
		// Set even when no record matched, so the caller's reload still runs.
		ListReloadFlag = true;
	}

	private boolean isValidItem() {
		// oo can shrink after a reload, so a stored index may point past its end.
		return editSelectedIndex >= 0 && editSelectedIndex < oo.length;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHd != null)
			mHd.onPause();
	}

	@Override
	protected void onDestroy() {
		// The HD view is torn down before the activity.
		if (mHd != null)
			mHd.onDestroy();
		super.onDestroy();
		RUNING = false;
		// Kills the process unless another screen asked to keep it for this one destroy.
		if (DontKillProcess)
			DontKillProcess = false;
		else
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {
		// Back is handled in order: the HD view first, then leaving edit mode, then leaving a
		// folder, then the default close.
		if (mHd != null && mHd.doBackPressed())
			return;
		if (editMode != -1) {
			stopEdit();
			return;
		}
		if (!currentFolder.equals("")) {
			openFolder("");
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Push_ServerLog in HD mode hands over the device to watch and answers RESULT_OK
		if (requestCode == REQUEST_PUSH_LOG && resultCode == RESULT_OK && mHd != null)
			mHd.HdPushToLiveLogin(PelmetraLib.getLiveOO());
	}

	//---------------------------------------------------------------------------------------------------
	// Called by LiveViewHd, LiveMicrophone and the HD layout

	public void GoStartActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void confirmUpdate2Plus() {
		// Plus builds return without showing the dialog.
		if (EagleEyes.IsPlusVersion)
			return;
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.alert)
				.setMessage(R.string.dlPlusOnly)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public void TurnOffMic() {
		// Only the hosted HD view has a microphone to turn off.
		if (mHd != null)
			mHd.mLive.TurnOffMic();
	}

	/**
	 * android:onClick of the HD tool bar buttons in device_list_hd (and the strips LiveViewHd inflates).
	 */
	public void clickButton(View v) {
		if (mHd != null)
			mHd.clickButton(v);
	}

	//---------------------------------------------------------------------------------------------------
	// Rows; on TV LiveViewHdUI_TV calls these from the D-pad focus and click of ibTvItem

	public void contentTouchDown(int index) {
		// A new press clears touchEditFlag, so only code running between down and up can stop the
		// open.
		touchEditFlag = false;
		editSelectedIndex = index;
		displayItemTouchDownBg(index, true);
	}

	public void contentTouchUp() {
		// Reads the index saved by contentTouchDown, because the TV focus code calls up without an
		// index.
		int index = editSelectedIndex;
		if (index < 0 || index >= oo.length)
			return;
		// Rows hidden in a folder have null entries; a focused TV row keeps its highlight after
		// release.
		if (ibTvItem[index] != null)
			displayItemTouchDownBg(index, ibTvItem[index].isFocused());
		if (!touchEditFlag)
			openDevice(index);
	}

	public void displayItemTouchDownBg(int index, boolean focused) {
		// ibTvItem is sized to oo at build time, so both the range and the null entries are
		// checked.
		if (index < 0 || index >= ibTvItem.length || ibTvItem[index] == null)
			return;
		if (focused)
			ibTvItem[index].setBackgroundColor(getResources().getColor(R.color.item_down_light_gray));
		else
			ibTvItem[index].setBackgroundResource(0);
	}

	private void openDevice(int index) {
		LiveOO o = oo[index];
		LOG(LL.I, "openDevice(" + index + ") " + o.Title);
		// In HD the device logs into a cell of mHd; on mobile it is passed through PelmetraLib's
		// shared LiveOO, which LiveViewMobile reads.
		if (HD_MODE) {
			mHd.HdLogin(o);
		} else {
			PelmetraLib.setLiveOO(o);
			startActivity(new Intent(this, LiveViewMobile.class));
		}
	}

	private void openGroup(int index) {
		MultiDevItemOO group = moo[index];
		LOG(LL.I, "openGroup(" + index + ") " + group.Title + ", childNo=" + group.childNo);
		// childNo can be 0 after loadGroups drops members whose device is not in oo.
		if (group.childNo < 1) {
			PelmetraLib.showToast(this, R.string.noData);
			return;
		}
		if (HD_MODE) {
			// each member device takes a grid, showing the member's channel
			for (int i = 0; i < group.childNo; i++) {
				// A clone is used so that setting TriggerChannel does not change the object kept
				// in oo.
				LiveOO o = PelmetraLib.getLiveOO_clone(group.MDO[i].o);
				o.TriggerChannel = group.MDO[i].chNo;
				mHd.HdLogin(o);
			}
		} else {
			PelmetraLib.setMultiDevItemOO(group);
			startActivity(new Intent(this, LiveViewMultiDev.class));
		}
	}

	private void openFolder(String folder) {
		currentFolder = folder;
		buildListView();
	}

	//---------------------------------------------------------------------------------------------------
	// Menu buttons

	private View.OnClickListener clickMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAddDevice:
				// A blank LiveOO makes DeviceDetail add a device rather than edit one.
				openDeviceDetail(new LiveOO(), false);
				break;
			case R.id.btnAddQRCode:
				LiveOO o = new LiveOO();
				o.IsQRCode = true;
				openDeviceDetail(o, false);
				break;
			case R.id.btnAddMultiDev:
				// MultiDevDetail reads this static, so it must be set before the start.
				MultiDevDetail.EditFlag = false;
				startActivity(new Intent(DeviceList.this, MultiDevDetail.class));
				break;
			case R.id.btnEditDevice:
				// Mode 0 becomes list 1 inside a folder; toggleEdit decides whether to start, stop
				// or switch.
				toggleEdit(0);
				break;
			case R.id.btnEditMultiDev:
				toggleEdit(3);
				break;
			case R.id.btnSettings:
				startActivity(new Intent(DeviceList.this, DeviceConfig.class));
				break;
			case R.id.btnCloudAccount:
				startActivity(new Intent(DeviceList.this, DeviceConfigEZ.class));
				break;
			case R.id.btnCloudWizard:
				startActivity(new Intent(DeviceList.this, CloudWizard.class).putExtra("cloud_mothod_key", "wizard"));
				break;
			case R.id.btnPushLog:
				// Only HD waits for a result, so that onActivityResult can open the chosen device
				// in mHd.
				if (HD_MODE)
					startActivityForResult(new Intent(DeviceList.this, Push_ServerLog.class), REQUEST_PUSH_LOG);
				else
					startActivity(new Intent(DeviceList.this, Push_ServerLog.class));
				break;
			case R.id.btnMediaLibrary:
				startActivity(new Intent(DeviceList.this, GridActivity.class));
				break;
			case R.id.btnHelp:
				startActivity(new Intent(DeviceList.this, EagleEyesHelp.class));
				break;
			}
		}
	};

	private void openDeviceDetail(LiveOO o, boolean edit) {
		// DeviceDetail reads these statics, so they are set before the activity starts.
		DeviceDetail.o = o;
		DeviceDetail.EditFlag = edit;
		DeviceDetail.DevRegPelmetra = DevRegPelmetra;
		DeviceDetail.CurrentFolderPath = currentFolder;
		startActivity(new Intent(this, DeviceDetail.class));
	}

	private void openMultiDevDetail(MultiDevItemOO group) {
		MultiDevDetail.EditFlag = true;
		PelmetraLib.setMultiDevItemOO(group);
		startActivity(new Intent(this, MultiDevDetail.class));
	}

	//---------------------------------------------------------------------------------------------------
	// Loading

	private boolean isCloudLogined() {
		// The constant comes first, so a null status counts as logged out.
		return "logined".equals(PelmetraLib.pref_cloud_login_status);
	}

	/**
	 * In edit mode the edit list is rebuilt too, keeping a reorder made before.
	 */
	private void reloadList() {
		// Cleared first so that the next onResume does not reload again.
		ListReloadFlag = false;
		// A pending group drop is applied before the groups are read again.
		if (editMode == 3 && hasDrop)
			checkMultiDevDrop();
		// startEdit below resets hasListChanged, so a reorder is carried into editOrderChanged for
		// stopEdit.
		if (hasListChanged)
			editOrderChanged = true;
		// After logout the cloud book is dropped, so loadDeviceList builds local devices only.
		if (!isCloudLogined())
			mCloud = null;
		loadDeviceList();
		buildListView();
		// Modes 0 and 1 both restart as 0; startEdit picks 1 again when a folder is open.
		if (editMode != -1)
			startEdit(editMode == 3 ? 3 : 0);
	}

	/**
	 * Rebuilds oo from the local records and the cloud address book, DevRegPelmetra, and moo from
	 * MultiDevDB with each member resolved to its device.
	 */
	private void loadDeviceList() {
		// Example: "" gives [""] and 0 devices; SEP+a+SEP+b gives ["", a, b] and 2 devices.
		String[] records = pref.getString(DEVICE_KEY, "").split(RECORD_SEP);
		CloudOO[] cloud = (mCloud != null) ? mCloud.co : new CloudOO[0];
		localCount = records.length - 1;
		LiveOO[] list = new LiveOO[localCount + cloud.length];
		// prepareItem only ever sets this to true, so it is reset for each load.
		hasArmDevice = false;
		for (int i = 0; i < localCount; i++) {
			// i+1 skips the empty element before the first separator.
			String[] f = records[i + 1].split(FIELD_SEP);
			LiveOO o = new LiveOO();
			o.Title = field(f, 0, o.Title);
			o.Username = field(f, 1, o.Username);
			o.Password = field(f, 2, o.Password);
			o.Org_IP = field(f, 3, o.Org_IP);
			// A record without field 4 keeps the LiveOO default from o.Port.
			o.Org_Port = field(f, 4, o.Port);
			o.MAC = field(f, 5, o.MAC);
			o.PushVideoEnable = field(f, 6, o.PushVideoEnable);
			o.AudioEnable = field(f, 7, o.AudioEnable);
			o.HighResolution = field(f, 8, o.HighResolution);
			o.Quality = field(f, 9, o.Quality);
			o.SubStreamResolution = field(f, 10, o.SubStreamResolution);
			o.PushStatusEnable = field(f, 11, o.PushStatusEnable);
			o.DvrNetIndep = field(f, 12, o.DvrNetIndep);
			o.Folder = field(f, 13, o.Folder);
			o.History = field(f, 14, o.History);
			// A local uuid is the record position; group members, DevRegPelmetra and the
			// HomeSysVideo/<index> folders use the same number, which deleteLocalDevice renumbers.
			o.uuid = String.valueOf(i);
			// Position within the local part; prepareItem separately stores the position in the
			// whole list.
			o.ListSelectedIndex = i;
			// an address in UUID form is reached through the NAT server
			o.IsQRCode = PelmetraLib.isUuidFormat(o.Org_IP);
			if (o.IsQRCode) {
				o.NATT_EN = true;
				o.co = new CloudOO();
				o.co.uuid = o.Org_IP;
				o.co.Port = o.Org_Port;
			}
			list[i] = prepareItem(o, i);
		}
		// Cloud devices follow the local ones, in the address book's order.
		for (int j = 0; j < cloud.length; j++) {
			CloudOO co = cloud[j];
			LiveOO o = new LiveOO();
			o.IsCloud = true;
			o.NATT_EN = true;
			o.co = co;
			o.uuid = co.uuid;
			o.Title = co.device_name;
			o.Username = co.username;
			o.Password = co.password;
			o.Org_IP = co.URL;
			o.Org_Port = co.Port;
			o.MAC = co.mac_address;
			o.PushVideoEnable = co.push_on;
			o.PushStatusEnable = co.push_status;
			o.AudioEnable = "" + isCloudAudioOn(co);
			o.HighResolution = co.high_resolution;
			o.Quality = co.quality;
			o.SubStreamResolution = co.SubStreamResolution;
			o.DvrNetIndep = co.dvr_net_indep;
			o.Folder = co.folder_path;
			o.History = co.history_time;
			// For a cloud device this is its index within the cloud part, not a record index.
			o.ListSelectedIndex = j;
			list[localCount + j] = prepareItem(o, localCount + j);
		}
		// Assigned before loadGroups, because findDevice searches oo.
		oo = list;

		// Missing or short stored flags are filled with "0"; e.g. 3 local devices and 1 stored
		// flag give [flag, "0", "0"].
		String[] reg = Push_Prefs.getRegPelmetra(this);
		DevRegPelmetra = new String[localCount];
		for (int i = 0; i < localCount; i++)
			DevRegPelmetra[i] = (reg != null && i < reg.length) ? reg[i] : "0";

		moo = loadGroups();
		LOG(LL.I, "loadDeviceList() local=" + localCount + ", cloud=" + cloud.length + ", groups=" + moo.length);
	}

	private String field(String[] f, int n, String defValue) {
		// A record with fewer fields keeps the LiveOO default for each missing one; e.g. 14 fields
		// leave History unchanged.
		return (n < f.length) ? f[n] : defValue;
	}

	/**
	 * DeviceDetail keeps the audio switch of a cloud device in bit 8 of audio_channel.
	 */
	private boolean isCloudAudioOn(CloudOO co) {
		try {
			// Example: "256" or "257" means on, "3" means off; null or non-numeric text throws
			// NumberFormatException and counts as off.
			return (Integer.parseInt(co.audio_channel) & (1 << 8)) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private LiveOO prepareItem(LiveOO o, int index) {
		// Org_IP and Org_Port stay as stored, while IP and Port are the working copies.
		o.IP = o.Org_IP;
		o.Port = o.Org_Port;
		o.URI = o.Port.equals("80") ? o.IP : o.IP + ":" + o.Port;
		// Base64 of "user:password", passed as the auth value to the HTTP calls on this device.
		o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
		o.ListAllSelectedIndex = index;
		o.IsDisplayChTitle = PelmetraLib.isSupportFeature(this, 3, o);
		o.IsSupportARM = PelmetraLib.isSupportFeature(this, 4, o);
		o.HasNewVersion = PelmetraLib.isSupportFeature(this, 5, o);
		// One supporting device is enough to raise the shared flag.
		if (o.IsSupportARM)
			hasArmDevice = true;
		LiveOO cached = LiveCacheInfo.GetCacheInfo(this, o, true);
		// On a cache hit, the cached object is returned and stored in oo in place of o.
		if (cached == null)
			return o;
		cached.IsCloud = o.IsCloud;		// the cache is keyed by MAC only
		return cached;
	}

	private MultiDevItemOO[] loadGroups() {
		// A null result from the database becomes an empty array, so moo is never null.
		MultiDevItemOO[] groups = myDB.QueryMain();
		if (groups == null)
			return new MultiDevItemOO[0];
		for (int g = 0; g < groups.length; g++) {
			// Fills the group's MDO and childNo from the database.
			myDB.QuerySub(groups[g]);
			// members whose device is not in oo (for instance before the cloud sync) are left out
			MultiDevOO[] members = new MultiDevOO[groups[g].childNo];
			int n = 0;
			for (int i = 0; i < groups[g].childNo; i++) {
				LiveOO o = findDevice(groups[g].MDO[i].uuid);
				if (o != null) {
					groups[g].MDO[i].o = o;
					members[n++] = groups[g].MDO[i];
				}
			}
			// childNo shrinks to the members found, and MDO is null when none are left; openGroup
			// checks childNo before reading MDO.
			groups[g].childNo = n;
			groups[g].MDO = null;
			if (n > 0) {
				groups[g].MDO = new MultiDevOO[n];
				System.arraycopy(members, 0, groups[g].MDO, 0, n);
			}
		}
		return groups;
	}

	private LiveOO findDevice(String uuid) {
		// Linear search by uuid: the record index text for local devices, co.uuid for cloud
		// devices.
		for (int i = 0; i < oo.length; i++)
			if (oo[i].uuid.equals(uuid))
				return oo[i];
		return null;
	}

	private int getItemImage(LiveOO o) {
		return o.IsCloud ? CloudManager.GetEzDeviceTypeImage(o.co) : o.DeviceTypeImage;
	}

	//---------------------------------------------------------------------------------------------------
	// List rows

	/**
	 * At the top: one row per folder (at its first device), the devices outside folders, then the
	 * groups. In an open folder: its devices.
	 */
	private void buildListView() {
		// Rows are rebuilt from scratch on each call, so old click handlers and indexes are
		// dropped.
		llDeviceItems.removeAllViews();
		tvListTitle.setText(currentFolder.equals("") ? getString(R.string.app_name) : currentFolder);
		// A fresh array, so rows not drawn this time stay null.
		ibTvItem = new View[oo.length];
		boolean preview = pref.getString("PREVIEW_ENABLE", "false").equals("true");
		ArrayList<String> folders = new ArrayList<String>();
		for (int i = 0; i < oo.length; i++) {
			final LiveOO o = oo[i];
			// Inside a folder, devices of other folders fall through both branches and get no row;
			// at the top, a folder gets one row at its first device.
			if (o.Folder.equals(currentFolder)) {
				final int index = i;
				String info = o.IsAutoUpgrading ? getString(R.string.fwUpgrading) : (o.IsCloud ? o.co.device_type : o.DeviceTypeName);
				// Previews are fetched only for local devices that are not reached by UUID.
				View row = addRow(getItemImage(o), o.Title, info, preview && !o.IsCloud && !o.IsQRCode ? o : null);
				if (!o.IsCloud && PushNotifySupportFlag)
					addPushSwitch((LinearLayout) row, o);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap runs the same down and up path as the TV focus code, so
						// editSelectedIndex is set before opening.
						contentTouchDown(index);
						contentTouchUp();
					}
				});
				ibTvItem[i] = row;
			} else if (currentFolder.equals("") && !folders.contains(o.Folder)) {
				final String folder = o.Folder;
				folders.add(folder);
				View row = addRow(R.drawable.type_unknown, folder, "", null);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFolder(folder);
					}
				});
			}
		}
		// Groups are shown only at the top level.
		if (currentFolder.equals("")) {
			for (int i = 0; i < moo.length; i++) {
				final int index = i;
				View row = addRow(R.drawable.device_edit_multi_dev, moo[i].Title, "" + moo[i].childNo, null);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGroup(index);
					}
				});
			}
		}
		if (TV_DEVICE && mHd != null)
			mHd.loadTvItemList();
	}

	private View addRow(int imageRes, String title, String info, LiveOO previewOf) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(PelmetraLib.sc(8), PelmetraLib.sc(6), PelmetraLib.sc(8), PelmetraLib.sc(6));
		row.setFocusable(true);

		ImageView ivType = new ImageView(this);
		ivType.setImageResource(imageRes);
		ivType.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image is widened from 48 to 64 scaled pixels when a snapshot may fill it.
		row.addView(ivType, new LinearLayout.LayoutParams(PelmetraLib.sc(previewOf != null ? 64 : 48), PelmetraLib.sc(48)));
		// The snapshot loads asynchronously; the type icon stays if it fails.
		if (previewOf != null)
			PelmetraLib.executeAsyncTask(new PreviewTask(ivType), new String[] {
					"http://" + previewOf.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + PelmetraLib.getSnapshotParam(previewOf, 1),
					previewOf.LoginAuth });

		LinearLayout llText = new LinearLayout(this);
		llText.setOrientation(LinearLayout.VERTICAL);
		llText.setPadding(PelmetraLib.sc(8), 0, 0, 0);
		TextView tvTitle = new TextView(this);
		tvTitle.setTextSize(18);
		tvTitle.setTextColor(getResources().getColor(R.color.dev_info_title));
		tvTitle.setSingleLine();
		tvTitle.setText(title);
		llText.addView(tvTitle);
		TextView tvInfo = new TextView(this);
		tvInfo.setTextSize(14);
		tvInfo.setTextColor(getResources().getColor(R.color.text_gray));
		tvInfo.setSingleLine();
		tvInfo.setText(info);
		llText.addView(tvInfo);
		// Weight 1 makes the text take the spare width, leaving the push switch at the row's end.
		row.addView(llText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		llDeviceItems.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView ivDivider = new ImageView(this);
		ivDivider.setBackgroundResource(R.drawable.device_item_divider);
		llDeviceItems.addView(ivDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PelmetraLib.sc(1)));
		return row;
	}

	/**
	 * The push switch of a local device: on registers this phone's token on the device, off
	 * unregisters it; field 6 of the record and DevRegPelmetra keep the state.
	 */
	private void addPushSwitch(LinearLayout row, final LiveOO o) {
		ToggleButton tbPush = new ToggleButton(this);
		tbPush.setTextOn(getString(R.string.push_on));
		tbPush.setTextOff(getString(R.string.push_off));
		// The switch starts from the stored "true" text of field 6.
		tbPush.setChecked(o.PushVideoEnable.equals("true"));
		tbPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = ((ToggleButton) v).isChecked();
				o.PushVideoEnable = "" + on;
				PelmetraLib.UpdateDeviceDataPref(DeviceList.this, o, 6, o.PushVideoEnable);
				// ListSelectedIndex is the record index here, because only local devices get a
				// switch.
				DevRegPelmetra[o.ListSelectedIndex] = on ? "1" : "0";
				Push_Prefs.setRegPelmetra(DeviceList.this, DevRegPelmetra);
				// The record and the flags are saved before the device call, so they change even
				// when the call fails.
				PelmetraLib.executeAsyncTask(new PushVideoTask(on ? "ON" : "OFF"), new LiveOO[] { o });
			}
		});
		row.addView(tbPush);
	}

	/**
	 * Snapshot of channel 1 for the row image when PREVIEW_ENABLE is on: params are url and auth.
	 */
	private class PreviewTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView iv;

		PreviewTask(ImageView iv) {
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// A null response leaves the row's type icon in place.
			byte[] data = PelmetraLib.GetHttpUrlBitmap(params[0], params[1], 5000);
			return (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			if (bmp != null)
				iv.setImageBitmap(bmp);
		}
	}

	//---------------------------------------------------------------------------------------------------
	// Cloud address book

	private void syncCloud() {
		// At most one sync runs at a time; a call made while one is pending or running is dropped.
		if (!isCloudLogined() || (syncCloudTask != null && syncCloudTask.getStatus() != AsyncTask.Status.FINISHED))
			return;
		syncCloudTask = new SyncCloudTask();
		// The stored sync time is sent as is, "0" if none is stored.
		PelmetraLib.executeAsyncTask(syncCloudTask, new String[] { pref.getString("CLOUD_SYNC_TIME", "0") });
	}

	/**
	 * Fetches the address book that CloudManager.SetCloudInfo parses; param is the sync time.
	 */
	private class SyncCloudTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String password = PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password);
				String uriAPI = "https://" + System.getProperty("payment.cloud.example", "payment.cloud.example")
						+ "/cgi-bin/addressbook.cgi?action=get&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username)
						+ "&password=" + password
						+ "&sync_time=" + params[0];
				// The logged URL has the encoded password replaced with ***.
				LOG(LL.V, "SyncCloudTask uriAPI=" + uriAPI.replace("&password=" + password, "&password=***"));
				return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) {
				PelmetraLib.ELog(getApplicationContext(), "SyncCloudTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "SyncCloudTask result length=" + (result == null ? -1 : result.length()));
			// The result is dropped if the screen is closing or the account logged out meanwhile.
			if (isFinishing() || !isCloudLogined())
				return;
			CloudManager cm = new CloudManager(DeviceList.this);
			// without a reply the list comes from the order and items stored by the last sync
			boolean ok = cm.SetCloudInfo(result != null ? result : "info=0\nstatus.on=Failed");
			// A parse failure clears mCloud, so the reload shows no cloud devices.
			mCloud = ok ? cm : null;
			reloadList();
		}
	}

	/**
	 * Removes a cloud device from the account's address book; param is its uuid.
	 */
	private class DeleteCloudDeviceTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String password = PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_password);
				String uriAPI = "https://" + System.getProperty("payment.cloud.example", "payment.cloud.example")
						+ "/cgi-bin/addressbook.cgi?action=update"
						+ "&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username)
						+ "&password=" + password
						+ "&data=" + Base64Coder.encodeString("item." + params[0] + "=d")
						+ "&sync_type=android";
				LOG(LL.V, "DeleteCloudDeviceTask uriAPI=" + uriAPI.replace("&password=" + password, "&password=***"));
				return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) {
				PelmetraLib.ELog(getApplicationContext(), "DeleteCloudDeviceTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(LL.I, "DeleteCloudDeviceTask result=" + result);
			// Resyncs whatever the reply, so the list follows the server's address book.
			syncCloud();
		}
	}

	//---------------------------------------------------------------------------------------------------
	// Edit mode (DeviceListEdit)

	private void toggleEdit(int mode) {
		// same is true when both the old and new modes are group edits or both are device edits.
		// Example: editing devices and pressing devices again only stops; editing groups and
		// pressing devices stops and then starts device edit.
		boolean same = (mode == 3) == (editMode == 3);
		if (editMode != -1)
			stopEdit();
		else
			same = false;
		if (!same)
			startEdit(mode);
	}

	/**
	 * mode 0: the devices of the open folder (or all at the top, those in folders hidden), 3: groups.
	 */
	private void startEdit(int mode) {
		// 3 is group edit, 1 is one folder's devices, 0 is all devices with those inside folders
		// marked.
		int cnt = (mode == 3) ? 3 : (currentFolder.equals("") ? 0 : 1);
		ArrayList<Integer> items = new ArrayList<Integer>();
		// Every device is listed except in list 1, where only the open folder's devices are.
		for (int i = 0; i < oo.length; i++)
			if (cnt != 1 || oo[i].Folder.equals(currentFolder))
				items.add(i);
		int n = items.size();
		arrTitle = new String[n];
		arrUuid = new String[n];
		arrIsCloud = new String[n];
		arrIsFolder = new boolean[n];
		arrDevImg = new int[n];
		arrIpPort = new String[n];
		arrDevType = new String[n];
		arrItemIndex = new int[n];
		CloudNum = 0;
		int rows = 0;
		editRows = new int[n];
		for (int k = 0; k < n; k++) {
			LiveOO o = oo[items.get(k)];
			arrTitle[k] = o.Title;
			arrUuid[k] = o.uuid;
			arrIsCloud[k] = "" + o.IsCloud;
			// Only the top-level device list marks foldered devices as folders.
			arrIsFolder[k] = (cnt == 0) && !o.Folder.equals("");
			arrDevImg[k] = getItemImage(o);
			arrIpPort[k] = o.URI;
			arrDevType[k] = o.IsCloud ? o.co.device_type : o.DeviceTypeName;
			arrItemIndex[k] = items.get(k);
			if (o.IsCloud)
				CloudNum++;
			// editRows is filled only for non-folder items, so deleteDeviceList reads it by
			// visible row position.
			if (!arrIsFolder[k])
				editRows[rows++] = items.get(k);
		}
		editMode = cnt;
		// Change flags start clean, so stopEdit sees only changes made in this session.
		hasListChanged = false;
		hasDBChanged = false;
		hasDrop = false;
		setDeviceListEditCallback(this);
		// SetCreate needs the arr* arrays, CloudNum and the callback set beforehand.
		SetCreate(CloudNum > 0, cnt, 0);
		svDeviceList.setVisibility(View.GONE);
		dragListView.setVisibility(View.VISIBLE);
	}

	private void stopEdit() {
		// The pending drop is applied while hasDrop is still set; it is cleared below.
		if (editMode == 3 && hasDrop)
			checkMultiDevDrop();
		// Both values are read before the flags are reset.
		boolean changed = hasListChanged || hasDBChanged || editOrderChanged;
		boolean moved = hasListChanged || editOrderChanged;
		editMode = -1;
		editOrderChanged = false;
		hasListChanged = false;
		hasDBChanged = false;
		hasDrop = false;
		dragListView.setVisibility(View.GONE);
		svDeviceList.setVisibility(View.VISIBLE);
		// The list is rebuilt only when something changed during editing.
		if (changed)
			reloadList();
		// the new cloud order went to the server (DeviceListEdit); the list takes it from there
		if (moved && CloudNum > 0)
			syncCloud();
	}

	/**
	 * After a drop: the records were rewritten, so the list and the edit list are rebuilt.
	 */
	@Override
	public void movedDeviceList() {
		// Group edits and finished edits do not rebuild on a move.
		if (editMode == -1 || editMode == 3)
			return;
		reloadList();
	}

	@Override
	public void deleteDeviceList(final int position) {
		// After a reorder, positions no longer match editRows, so the list is rebuilt instead of
		// deleting.
		if (hasListChanged) {
			movedDeviceList();
			return;
		}
		// The device is looked up now, so the dialog deletes the same device even if oo changes
		// before the answer.
		final LiveOO o = oo[editRows[position]];
		AlertDialog.Builder dlg = PelmetraLib.NewAlertDialogBuilder(this);
		dlg.setIcon(R.drawable.ic_dialog_alert_holo_light);
		dlg.setTitle(R.string.delConfirm);
		dlg.setMessage(o.Title);
		dlg.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling turns the row's delete toggle back off.
				setDeleteToggle(position + 1, false);
			}
		});
		dlg.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cloud devices are removed on the server; local ones are removed from the
				// records.
				if (o.IsCloud)
					deleteCloudDevice(o);
				else
					deleteLocalDevice(o);
				PelmetraLib.showToast(DeviceList.this, R.string.DevDelOk);
				reloadList();
			}
		});
		dlg.show();
	}

	@Override
	public void deleteMultiDev(final int group, final int groupPosition) {
		final MultiDevItemOO item = moo[group];
		AlertDialog.Builder dlg = PelmetraLib.NewAlertDialogBuilder(this);
		dlg.setIcon(R.drawable.ic_dialog_alert_holo_light);
		dlg.setTitle(R.string.delConfirm);
		dlg.setMessage(item.Title);
		dlg.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setDeleteToggle(groupPosition, false);
			}
		});
		dlg.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The group is deleted from the database by its id, then moo is rebuilt by
				// reloadList.
				myDB.DelMain(item.id);
				PelmetraLib.showToast(DeviceList.this, R.string.DevDelOk);
				reloadList();
			}
		});
		dlg.show();
	}

	@Override
	public void gotoDeviceDetailForm(int position) {
		if (editMode == 3) {
			// In group edit, position indexes moo.
			openMultiDevDetail(moo[position]);
			return;
		}
		if (hasListChanged) {
			movedDeviceList();
			return;
		}
		// In device edit, position is used directly as the oo index.
		openDeviceDetail(oo[position], true);
	}

	/**
	 * Removes record ListSelectedIndex; the later devices move up one place, and their push flags,
	 * group members and HomeSysVideo/<index> folders move with them.
	 */
	private void deleteLocalDevice(LiveOO o) {
		// k is the record index, which is also this device's uuid.
		int k = o.ListSelectedIndex;
		LOG(LL.W, "deleteLocalDevice(" + k + ") " + o.Title);
		// Push is turned off on the device only when it is registered and enabled.
		if (k < DevRegPelmetra.length && !DevRegPelmetra[k].equals("0") && o.PushVideoEnable.equals("true"))
			PelmetraLib.executeAsyncTask(new PushVideoTask("OFF"), new LiveOO[] { o });

		// Every record except k is kept; e.g. ["", a, b, c] with k=1 is written back as SEP a SEP
		// c.
		String[] records = pref.getString(DEVICE_KEY, "").split(RECORD_SEP);
		String list = "";
		for (int i = 1; i < records.length; i++)
			if (i - 1 != k)
				list += RECORD_SEP + records[i];
		pref.edit().putString(DEVICE_KEY, list).commit();

		// Math.max keeps the length at 0 or more when there were no flags.
		String[] reg = new String[Math.max(DevRegPelmetra.length - 1, 0)];
		for (int i = 0, j = 0; i < DevRegPelmetra.length; i++)
			if (i != k)
				reg[j++] = DevRegPelmetra[i];
		DevRegPelmetra = reg;
		Push_Prefs.setRegPelmetra(this, reg);

		String root = PelmetraLib.getRootDir(this) + "/HomeSysVideo/";
		// Group members of the deleted device go first, then its folder, before the later indexes
		// move into its place.
		myDB.DelSubUUID("" + k);
		File dir = new File(root + k);
		if (dir.isDirectory())
			PelmetraLib.deleteDirectory(dir);
		// Ascending order frees each target first: with k=1 and 4 devices, 2 becomes 1, then 3
		// becomes 2.
		for (int j = k + 1; j < localCount; j++) {
			myDB.ChangeSubUUID("" + j, "" + (j - 1));
			File from = new File(root + j);
			if (from.isDirectory() && !from.renameTo(new File(root + (j - 1))))
				LOG(LL.E, "Rename Directory [" + j + "] => [" + (j - 1) + "] failed");
		}
	}

	private void deleteCloudDevice(LiveOO o) {
		LOG(LL.W, "deleteCloudDevice(" + o.co.uuid + ") " + o.Title);
		// Group members and the media folder are keyed by the cloud uuid, not by a position, so
		// nothing is renumbered.
		myDB.DelSubUUID(o.co.uuid);
		File dir = new File(PelmetraLib.getRootDir(this) + "/HomeSysVideo/" + o.co.uuid);
		if (dir.isDirectory())
			PelmetraLib.deleteDirectory(dir);
		PelmetraLib.executeAsyncTask(new DeleteCloudDeviceTask(), new String[] { o.co.uuid });
	}

	/**
	 * Turns the push of a device ON or OFF on the device itself, in the form DeviceDetail's OFF has.
	 */
	private class PushVideoTask extends AsyncTask<LiveOO, Integer, String> {
		private final String action;

		PushVideoTask(String action) {
			this.action = action;
		}

		@Override
		protected String doInBackground(LiveOO... params) {
			LiveOO o = params[0];
			try {
				// The title is Base64 through Base64CoderPush, and the lock time comes from
				// PelmetraLib.getPhoneLocalSecs.
				String sParam = "action=" + action;
				sParam += "&Sound=OFF";
				sParam += "&MachineName=" + Base64CoderPush.encodeString(o.Title);
				sParam += "&MultiLanguage=ON";
				sParam += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();
				// HttpPushFlag selects the vendor token; otherwise the FCM registration id is
				// sent.
				if (HttpPushFlag) {
					sParam += "&TokenID=" + EagleEyes.PrefTokenID;
					sParam += "&DeviceType=VENDOR";
				} else {
					sParam += "&TokenID=" + EagleEyes.DevRegisterID;
					sParam += "&DeviceType=FCM";
				}

				String uri;
				// Devices with NewPushMethod take the request directly; others get it through the
				// redirect CGI as Base64 of the path and query.
				if (o.NewPushMethod) {
					uri = "http://" + o.URI + "/cgi-bin/supervisor/Notify.cgi?" + sParam;
				} else {
					uri = "http://" + o.URI + "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
					uri += Base64Coder.encodeString("/cgi-bin/Notify.cgi?" + sParam);
				}
				LOG(LL.V, "PushVideoTask uri=" + uri);
				// The request uses the device's LoginAuth, and only the reply is logged
				// afterwards.
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				PelmetraLib.ELog(getApplicationContext(), "PushVideoTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "PushVideoTask strResult = " + strResult);
		}
	}
}
