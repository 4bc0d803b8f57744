/*
 * Builds or edits a group of up to 16 camera channel entries and saves it through MultiDevDB. The
 * group lives in multiDevItem, whose childNo gives how many entries of its MDO array are valid.
 * Add lists the selectable devices from DeviceList. Some devices are appended at once, while a
 * multi-channel device opens a grid of its unused channels, whose JPEG snapshots SnapTask fetches
 * two seconds apart, queued through SnapshotHandler. A device without cached info first goes
 * through a trial login: a worker thread posts steps to tryLoginHandler, and StartLogin then
 * resumes the add flow or the single-channel preview, as TRY_METHOD chooses. The counter sKey tags
 * every snapshot request so late replies for a closed or replaced dialog are dropped, and
 * hasChanged and hasDrop carry the inherited edit list's deletions and reordering back into
 * updateItems and the save.
 */
package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.NATT.NATTJNILib;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiDevDetail extends MultiDevDetailEdit implements TypeDefine{

	/*====================================================================================================
	 * Constant
	 * ==================================================================================================== */
	private final int ADD_METHOD		= 1;
	/**
	 * ADD_METHOD and EYE_METHOD are the two values of TRY_METHOD. After a trial login, StartLogin
	 * uses them to either continue adding the device or fetch the eye preview snapshot, and only
	 * ADD_METHOD shows and hides the loading dialog around the login.
	 */
	private final int EYE_METHOD		= 2;

	/* ====================================================================================================
	 * Initial
	 * ==================================================================================================== */
	private Context mContext;
	// MultiDevDetail GUI
	private EditText etTitle;
	private ToggleButton tbChTitle;
	private ImageButton btnAdd, btnEdit;
	/**
	 * Holds whichever dialog is current: the device list, the channel grid or the eye preview.
	 * Snapshot messages and showPreview check isShowing on it, so it has to be assigned before the
	 * first queued snapshot message is handled on the main thread.
	 */
	private AlertDialog selDeviceDialog;
	/**
	 * Content view of the channel grid or of the eye preview. showPreview, applyNvrSelectCh and
	 * clickImage look up their image views in it, so it always refers to the most recently
	 * inflated dialog.
	 */
	private View dialogView;
	private ProgressDialog loadingDialog;

	private MultiDevDetailEditCallback callback;
	private NattLoginTask nattLoginTask;

	/**
	 * Devices offered in the Add list, in the same order as the list rows, so a clicked row
	 * position indexes straight into this array.
	 */
	private LiveOO[] liveDevices;
	private MultiDevDB myDB;
	/**
	 * Group being built or edited. childNo counts the valid entries in MDO, and every loop over
	 * MDO is bounded by childNo. MDO becomes null when the last entry is deleted.
	 */
	private MultiDevItemOO multiDevItem;
	/**
	 * Device the current add, preview or login flow works on. StartLogin replaces it with the
	 * logged-in copy from TryLogin, and checkNattClose acts on whatever device it holds at the
	 * time.
	 */
	private LiveOO liveDevice;
	/**
	 * One-based channel numbers shown in the grid. Position i matches cell i+1 of the layout ids
	 * used in updateSelChView, applyNvrSelectCh and clickImage.
	 */
	private int[] showChannel;

	/**
	 * Channel the eye preview is waiting to fetch once a cloud login has finished in StartLogin.
	 */
	private int tmpCh;
	/**
	 * Created and driven only from tryLoginHandler messages on the main thread. It is static, so
	 * every instance of this activity shares it.
	 */
	private static TryLogin mTryLogin;
	/**
	 * Loop condition of the login worker thread. It is set true before the thread starts, and each
	 * status message 2 refreshes it from IsTrying, so the loop ends only after TryLogin reports it
	 * is done.
	 */
	private boolean TryLoginFlag = false;
	// Try Method
	private int TRY_METHOD = ADD_METHOD;

	// Edit Mode
	public static boolean EditFlag;
	/**
	 * EditFlag is set from outside before the activity starts and chooses between editing the item
	 * from PelmetraLib and creating a new one. enEditFlag tells whether the inherited drag list is
	 * shown in place of the normal rows.
	 */
	private boolean enEditFlag = false;

	// Snapshot Task
	private SnapTask snaptask;
	/**
	 * Generation counter, raised when the Add list or an eye preview opens. Each snapshot message
	 * and SnapTask carries the value current at request time, and its result is used only while
	 * that value still matches.
	 */
	private int sKey = 0;
	/**
	 * Number of grid cells checked in the current channel dialog. It is reset when the Add list
	 * opens, and together with childNo it keeps the group at 16 entries at most.
	 */
	private int selCnt = 0;

	private void LOG(LL level, String msg) { PelmetraLib.LOG(level, "CloudDetail", msg); }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come before
		// either layout is set below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PelmetraLib.TranslateAnimation(this, true);
		this.mContext = this;

		// HD_MODE picks the layout. The HD form has a close icon and a close button, the other
		// form has a back icon, and each of them just finishes the activity.
		if(DeviceList.HD_MODE){
			setContentView(R.layout.multi_dev_detail_form_hd);

			ImageView ivWinClose = (ImageView)findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Button btnClose = (Button)findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			// The theme is applied before setContentView so the inflated layout uses it.
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.multi_dev_detail_form);

			ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// Keeps the soft keyboard hidden on entry even though the title field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Opened here and closed in onDestroy; clickSaveBtn does nothing if it is null.
		myDB = new MultiDevDB(this);
		// MultiView Setting
		if (EditFlag) {
			// Edit mode works on the item handed over through PelmetraLib. A new item gets the first
			// unused default title.
			multiDevItem = PelmetraLib.getMultiDevItemOO();
		} else {
			multiDevItem = new MultiDevItemOO();
			multiDevItem.Title = GetNewFavoriteTitle(1);
		}
		etTitle = (EditText) findViewById(R.id.etTitle);
		// The title field and the channel-title toggle start from the item, but their values are
		// read back only when saving and are not copied into multiDevItem before then.
		etTitle.setText(multiDevItem.Title);
		tbChTitle = (ToggleButton) findViewById(R.id.tbChTitle);
		tbChTitle.setChecked(multiDevItem.IsDisplayChTitle);

		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnEdit = (ImageButton) findViewById(R.id.btnEdit);

		btnAdd.setOnClickListener(clickButton);
		btnEdit.setOnClickListener(clickButton);
		Button btn = (Button) findViewById(R.id.btnSave);
		btn.setOnClickListener(clickButton);

		// The edit callback has to be registered first, then updateItems fills the rows and button
		// states from the item just loaded or created.
		prepareEditCallback();
		updateItems();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate.
		myDB.closeDB();
	}

	/**
	 * Hands the inherited edit list a callback, so a delete request from that list comes back here
	 * and goes through the confirmation dialog.
	 */
	private void prepareEditCallback(){
		callback = new MultiDevDetailEditCallback() {
			@Override
			public void deleteMultiDev(int position, int parentPosition) {
				delItemConfirm(position, parentPosition);
			}
		};

		setDeviceListEditCallback(callback);
	}

	/**
	 * Asks before removing entry pos. Answering No passes parentPosition back to setDeleteToggle
	 * to reset that list row's delete toggle. Answering Yes removes the entry, sets hasChanged and
	 * redraws. Both catch blocks only log, so a bad pos shows no dialog.
	 */
	private void delItemConfirm(final int pos, final int parentPosition) {
		try {
			String ch = "";
			int delCh = multiDevItem.MDO[pos].chNo;

			// Channel 0 is what addItem gives IP cameras, so those entries show no channel suffix;
			// otherwise, for example, chNo 3 gives " (CH3)".
			if (delCh == 0) {
				ch = "";
			} else {
				ch = " (CH" + delCh + ")";
			}

			AlertDialog.Builder dlg = PelmetraLib.NewAlertDialogBuilder(this);
			dlg.setIcon(R.drawable.ic_dialog_alert_holo_light);
			dlg.setTitle(R.string.delConfirm);
			dlg.setMessage(multiDevItem.MDO[pos].o.Title + ch);
			dlg.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setDeleteToggle(parentPosition, false);
						}
					});
			dlg.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removing the only entry leaves MDO null instead of an empty array.
							// The code that reads MDO is reached only while childNo is above 0.
							if (multiDevItem.childNo <= 1) {
								multiDevItem.childNo = 0;
								multiDevItem.MDO = null;
							} else {
								// Copies every entry except pos, keeping their order. Example:
								// childNo 3 and pos 1 copy entries 0 and 2 into slots 0 and 1, and
								// childNo becomes 2.
								MultiDevOO[] mo = new MultiDevOO[multiDevItem.childNo -1 ];
								int j = 0;
								for (int i = 0; i < multiDevItem.childNo; i++) {
									if (i == pos)
										continue;

									mo[j] = multiDevItem.MDO[i];
									j++;
								}
								
								multiDevItem.childNo--;
								multiDevItem.MDO = mo;
							}

							// hasChanged makes updateItems keep edit mode on while entries remain,
							// so the user can go on deleting.
							hasChanged = true;
							updateItems();
						}
					});
			dlg.show();
		} catch(RuntimeException e) {
			PelmetraLib.ELog(this, "delMultiDevConfirm()", e);
		} catch(Exception e) {
			PelmetraLib.ELog(this, "delMultiDevConfirm()", e);
		}

	}

	/**
	 * Handler created with the activity, so it runs on the main thread. It carries out the
	 * staggered requests queued by updateSelChView: what holds the channel, arg1 the target image
	 * view id, and arg2 the sKey at queue time. A message is skipped once its dialog has closed or
	 * a newer dialog has raised sKey.
	 */
	private Handler SnapshotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int mKey = msg.arg2;
			
			if (selDeviceDialog.isShowing() && mKey == sKey) {
				int channel = msg.what;
				int viewId = msg.arg1;
				getSnapshot(channel, viewId, mKey);
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Collects the non-folder devices from DeviceList that canSelect still accepts and lists them
	 * with icon and title. Clicking a row passes its position to applyDeviceItem. If nothing is
	 * left to add, an alert is shown instead.
	 */
	private void clickAddBtn() {
		// Close the edit when clicking "Add"
		if (enEditFlag) {
			clickEditBtn();
		}

		LiveOO[] devices = DeviceList.oo;
		if ((devices==null) || (devices.length < 1)) {
			PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.devMultiDevNoItemsToAdd);
			return;
		}

		// add items
		LiveOO[] mDevices = new LiveOO[devices.length];
		int cnt = 0;

		try {
			for (int i = 0; i < devices.length; i++) {
				if (devices[i].IsFolder)
					continue;
				if (!canSelect(devices[i]))
					continue;
				mDevices[cnt] = devices[i];
				cnt++;
			}
		} catch (Exception e) {
			// keep the devices collected so far
		}

		if (cnt == 0) {
			PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.devMultiDevNoItemsToAdd);
			return;
		}

		liveDevices = new LiveOO[cnt];
		System.arraycopy(mDevices, 0, liveDevices, 0, cnt);

		final ArrayList<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		for (int i = 0; i < liveDevices.length; i++) {
			item = new HashMap<String, Object>();
			// Cloud devices get their icon from CloudManager, all other devices from their own
			// image field.
			item.put("device_type", liveDevices[i].IsCloud ? CloudManager.GetEzDeviceTypeImage(liveDevices[i].co) : liveDevices[i].DeviceTypeImage);
			item.put("device_title", liveDevices[i].Title);
			myData.add(item);
		}

		SimpleAdapter mAdapter = new SimpleAdapter(this, myData,
				R.layout.device_list_item_simple, new String[] { "device_type",
						"device_title" },
				new int[] { R.id.device_type, R.id.device_title });

		ListView mLView = new ListView(this);
		mLView.setAdapter(mAdapter);
		mLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos,
					long id) {
				applyDeviceItem(pos);
			}
		});

		AlertDialog.Builder dlg = PelmetraLib.NewAlertDialogBuilder(this);
		// Cancel only closes the list; no state has been changed at this point.
		selDeviceDialog = dlg.setTitle(R.string.addMultiDevTitle).setView(mLView)
				.setNegativeButton(android.R.string.cancel,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		selDeviceDialog.show();
		// Raising sKey drops any snapshot still queued for an earlier grid, and selCnt restarts
		// for the grid that may follow this list.
		sKey++;
		selCnt = 0;
	}

	/**
	 * Counts the entries in the group that have the same uuid as o. A device with at most one
	 * channel is refused as soon as it appears once. Otherwise it stays selectable while it has
	 * fewer entries than VideoChNum, and a device not yet in the group is accepted only if
	 * VideoChNum is at least 1. Example: VideoChNum 4 with channels 1 and 3 already added gives
	 * cnt 2, so the device can still be picked.
	 */
	private boolean canSelect(LiveOO o) {
		boolean ok = false;
		int cnt = 0;
		for (int i = 0; i < multiDevItem.childNo; i++) {
			if (o.uuid.equals(multiDevItem.MDO[i].uuid)) {
				if (o.VideoChNum <= 1)
					return false;

				cnt++;
			}
		}

		if (cnt < o.VideoChNum)
			ok = true;

		return ok;
	}

	/**
	 * Chooses the path for the picked device. Cloud devices that are not DVRs, and local devices
	 * with cached info and at most one channel, are added at once, on channel 0 for IP cameras and
	 * 1 otherwise. Other devices with cached info open the channel grid, and the rest go through
	 * the trial login with ADD_METHOD first.
	 */
	private void applyDeviceItem(int pos) {
		liveDevice = liveDevices[pos];
		selDeviceDialog.dismiss();
		if ((liveDevice.IsCloud && !liveDevice.co.IsDVR) || (!liveDevice.IsCloud && (liveDevice.VideoChNum <= 1) & liveDevice.GotCacheInfo)) {
			int ch = liveDevice.IsIPCam ? 0 : 1;
			addItem(ch);
			updateItems();
			return;
		}

		if (liveDevice.GotCacheInfo) {
			showNvrPreviewDialog();
		} else {
			TRY_METHOD = ADD_METHOD;
			tryLoginByLiveOO();
		}
	}

	/**
	 * Appends an entry for liveDevice on channel ch by copying MDO into an array one slot longer;
	 * subId is the new one-based position. The caller has to call updateItems to show it. The
	 * 16-entry cap is kept by the callers: the Add button is disabled at 16, and clickImage
	 * refuses further checks.
	 */
	private void addItem(int ch) {
		MultiDevOO mo = new MultiDevOO();
		mo.o = liveDevice;
		mo.subId = multiDevItem.childNo + 1;
		mo.uuid = liveDevice.uuid;
		mo.chNo = ch;

		MultiDevOO[] dev = new MultiDevOO[multiDevItem.childNo + 1];
		if (multiDevItem.childNo > 0) {
			System.arraycopy(multiDevItem.MDO, 0, dev, 0, multiDevItem.childNo);
		}
		dev[multiDevItem.childNo] = mo;
		multiDevItem.MDO = dev;
		multiDevItem.childNo++;
	}

	/**
	 * Redraws the whole group: the empty note or the list, one fixed row per entry up to 16, the
	 * row contents, the enabled state and icon of the Add and Edit buttons, and finally the edit
	 * mode through setDeviceEdit.
	 */
	private void updateItems() {
		((LinearLayout) findViewById(R.id.llNoItems)).setVisibility(multiDevItem.childNo == 0 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llAllChannelItems)).setVisibility(multiDevItem.childNo > 0 ? View.VISIBLE : View.GONE);

		((LinearLayout) findViewById(R.id.llCh01)).setVisibility(multiDevItem.childNo > 0 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh02)).setVisibility(multiDevItem.childNo > 1 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh03)).setVisibility(multiDevItem.childNo > 2 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh04)).setVisibility(multiDevItem.childNo > 3 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh05)).setVisibility(multiDevItem.childNo > 4 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh06)).setVisibility(multiDevItem.childNo > 5 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh07)).setVisibility(multiDevItem.childNo > 6 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh08)).setVisibility(multiDevItem.childNo > 7 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh09)).setVisibility(multiDevItem.childNo > 8 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh10)).setVisibility(multiDevItem.childNo > 9 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh11)).setVisibility(multiDevItem.childNo > 10 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh12)).setVisibility(multiDevItem.childNo > 11 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh13)).setVisibility(multiDevItem.childNo > 12 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh14)).setVisibility(multiDevItem.childNo > 13 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh15)).setVisibility(multiDevItem.childNo > 14 ? View.VISIBLE : View.GONE);
		((LinearLayout) findViewById(R.id.llCh16)).setVisibility(multiDevItem.childNo > 15 ? View.VISIBLE : View.GONE);

		// Only the visible rows are filled; rows past childNo keep their old text but are hidden
		// above.
		for (int idx = 0; idx < multiDevItem.childNo; idx++) {
			setItemsData(idx);
		}

		// Setting Button Enabled
		boolean addEnabled = ((multiDevItem != null) && (multiDevItem.childNo < 16)) ? true : false;
		boolean editEnabled = ((multiDevItem != null) && (multiDevItem.childNo > 0)) ? true : false;

		btnAdd.setEnabled(addEnabled);
		btnEdit.setEnabled(editEnabled);

		btnAdd.setImageResource(addEnabled ? R.drawable.device_add_multi_dev : R.drawable.device_add_multi_dev_g);
		btnEdit.setImageResource(editEnabled ? R.drawable.device_edit_multi_dev : R.drawable.device_edit_multi_dev_g);

		// After a deletion, hasChanged keeps edit mode on unless the group is now empty; any other
		// refresh turns edit mode off. The flag is used up here.
		if (hasChanged) {
			hasChanged = false;
			if (multiDevItem.childNo < 1) {
				enEditFlag = false;
			}
		}else{
			enEditFlag = false;
		}

		setDeviceEdit();
	}

	/**
	 * Maps entry idx to its row's title, channel and audio views through a fixed switch, one case
	 * per row. The channel text is empty for channel 0; otherwise, for example, chNo 5 shows
	 * "CH5".
	 */
	private void setItemsData(int idx) {
		int titleId = 0;
		int chId = 0;
		int audioId = 0;

		switch (idx) {
		case 0:
			titleId = R.id.tvCh01Title;
			chId = R.id.tvCh01ChNo;
			audioId = R.id.tbCh01Audio;
			break;
		case 1:
			titleId = R.id.tvCh02Title;
			chId = R.id.tvCh02ChNo;
			audioId = R.id.tbCh02Audio;
			break;
		case 2:
			titleId = R.id.tvCh03Title;
			chId = R.id.tvCh03ChNo;
			audioId = R.id.tbCh03Audio;
			break;
		case 3:
			titleId = R.id.tvCh04Title;
			chId = R.id.tvCh04ChNo;
			audioId = R.id.tbCh04Audio;
			break;
		case 4:
			titleId = R.id.tvCh05Title;
			chId = R.id.tvCh05ChNo;
			audioId = R.id.tbCh05Audio;
			break;
		case 5:
			titleId = R.id.tvCh06Title;
			chId = R.id.tvCh06ChNo;
			audioId = R.id.tbCh06Audio;
			break;
		case 6:
			titleId = R.id.tvCh07Title;
			chId = R.id.tvCh07ChNo;
			audioId = R.id.tbCh07Audio;
			break;
		case 7:
			titleId = R.id.tvCh08Title;
			chId = R.id.tvCh08ChNo;
			audioId = R.id.tbCh08Audio;
			break;
		case 8:
			titleId = R.id.tvCh09Title;
			chId = R.id.tvCh09ChNo;
			audioId = R.id.tbCh09Audio;
			break;
		case 9:
			titleId = R.id.tvCh10Title;
			chId = R.id.tvCh10ChNo;
			audioId = R.id.tbCh10Audio;
			break;
		case 10:
			titleId = R.id.tvCh11Title;
			chId = R.id.tvCh11ChNo;
			audioId = R.id.tbCh11Audio;
			break;
		case 11:
			titleId = R.id.tvCh12Title;
			chId = R.id.tvCh12ChNo;
			audioId = R.id.tbCh12Audio;
			break;
		case 12:
			titleId = R.id.tvCh13Title;
			chId = R.id.tvCh13ChNo;
			audioId = R.id.tbCh13Audio;
			break;
		case 13:
			titleId = R.id.tvCh14Title;
			chId = R.id.tvCh14ChNo;
			audioId = R.id.tbCh14Audio;
			break;
		case 14:
			titleId = R.id.tvCh15Title;
			chId = R.id.tvCh15ChNo;
			audioId = R.id.tbCh15Audio;
			break;
		case 15:
			titleId = R.id.tvCh16Title;
			chId = R.id.tvCh16ChNo;
			audioId = R.id.tbCh16Audio;
			break;
		}
		TextView tvDevTitle = (TextView) findViewById(titleId);
		TextView tvChNo = (TextView) findViewById(chId);
		ToggleButton tbAudioEn = (ToggleButton) findViewById(audioId);
		tvDevTitle.setText(multiDevItem.MDO[idx].o.Title);
		tvChNo.setText(multiDevItem.MDO[idx].chNo == 0 ? "" : "CH" + multiDevItem.MDO[idx].chNo);
		tbAudioEn.setChecked(multiDevItem.MDO[idx].AudioEn);
	}

	/**
	 * Collects the channels of liveDevice that are not yet in the group and shows them as a grid
	 * of checkable snapshots. Example: VideoChNum 4 with channel 2 already added gives showChannel
	 * {1, 3, 4}. OK adds the checked cells; Cancel only closes the NAT session. sKey is not raised
	 * here, so the grid uses the value set when the Add list opened.
	 */
	private void showNvrPreviewDialog() {
		// get un-used channels
		int[] ch = new int[liveDevice.VideoChNum];
		int chCount = 0;

		for (int i = 0; i < liveDevice.VideoChNum; i++) {
			boolean isUnused = true;
			for (int j = 0; j < multiDevItem.childNo; j++) {
				if (liveDevice.uuid.equals(multiDevItem.MDO[j].uuid) && (multiDevItem.MDO[j].chNo == (i+1))) {
					isUnused = false;
					break;
				}
			}

			if (isUnused) {
				ch[chCount] = i+1;
				chCount++;
			}
		}

		// Trims the scratch array to the channels actually found.
		showChannel = new int[chCount];
		System.arraycopy(ch, 0, showChannel, 0, chCount);

		AlertDialog.Builder dlg;
		LayoutInflater inflater = LayoutInflater.from(MultiDevDetail.this);
		dialogView = inflater.inflate(R.layout.multi_dev_select_ch, null);

		// Setting the channels default stage
		updateSelChView();

		dlg = PelmetraLib.NewAlertDialogBuilder(this);
		selDeviceDialog = dlg.setTitle(R.string.addMultiDevTitle).setView(dialogView)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling still releases the NAT socket a cloud login may have opened.
						checkNattClose();
					}
				}).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								applyNvrSelectCh();
							}
						}).create();
		selDeviceDialog.show();
	}

	/**
	 * Labels the first cells with their channel numbers and queues one snapshot message per cell.
	 * The switch covers 36 cells, so channels past the 36th get no cell and no request. It then
	 * shows only as many rows and cells as there are channels.
	 */
	private void updateSelChView() {
		int snapIdx = 2;
		int cnt = showChannel.length;

		for (int i = 0; i < cnt; i++) {
			TextView tvDev = null;
			int ivDevId = 0;

			switch (i) {
			case 0:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev01);
				ivDevId = R.id.ivDev01;
				break;
			case 1:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev02);
				ivDevId = R.id.ivDev02;
				break;
			case 2:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev03);
				ivDevId = R.id.ivDev03;
				break;
			case 3:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev04);
				ivDevId = R.id.ivDev04;
				break;
			case 4:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev05);
				ivDevId = R.id.ivDev05;
				break;
			case 5:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev06);
				ivDevId = R.id.ivDev06;
				break;
			case 6:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev07);
				ivDevId = R.id.ivDev07;
				break;
			case 7:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev08);
				ivDevId = R.id.ivDev08;
				break;
			case 8:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev09);
				ivDevId = R.id.ivDev09;
				break;
			case 9:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev10);
				ivDevId = R.id.ivDev10;
				break;
			case 10:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev11);
				ivDevId = R.id.ivDev11;
				break;
			case 11:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev12);
				ivDevId = R.id.ivDev12;
				break;
			case 12:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev13);
				ivDevId = R.id.ivDev13;
				break;
			case 13:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev14);
				ivDevId = R.id.ivDev14;
				break;
			case 14:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev15);
				ivDevId = R.id.ivDev15;
				break;
			case 15:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev16);
				ivDevId = R.id.ivDev16;
				break;
			case 16:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev17);
				ivDevId = R.id.ivDev17;
				break;
			case 17:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev18);
				ivDevId = R.id.ivDev18;
				break;
			case 18:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev19);
				ivDevId = R.id.ivDev19;
				break;
			case 19:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev20);
				ivDevId = R.id.ivDev20;
				break;
			case 20:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev21);
				ivDevId = R.id.ivDev21;
				break;
			case 21:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev22);
				ivDevId = R.id.ivDev22;
				break;
			case 22:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev23);
				ivDevId = R.id.ivDev23;
				break;
			case 23:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev24);
				ivDevId = R.id.ivDev24;
				break;
			case 24:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev25);
				ivDevId = R.id.ivDev25;
				break;
			case 25:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev26);
				ivDevId = R.id.ivDev26;
				break;
			case 26:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev27);
				ivDevId = R.id.ivDev27;
				break;
			case 27:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev28);
				ivDevId = R.id.ivDev28;
				break;
			case 28:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev29);
				ivDevId = R.id.ivDev29;
				break;
			case 29:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev30);
				ivDevId = R.id.ivDev30;
				break;
			case 30:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev31);
				ivDevId = R.id.ivDev31;
				break;
			case 31:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev32);
				ivDevId = R.id.ivDev32;
				break;
			case 32:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev33);
				ivDevId = R.id.ivDev33;
				break;
			case 33:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev34);
				ivDevId = R.id.ivDev34;
				break;
			case 34:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev35);
				ivDevId = R.id.ivDev35;
				break;
			case 35:
				tvDev = (TextView) dialogView.findViewById(R.id.tvDev36);
				ivDevId = R.id.ivDev36;
				break;
			}

			if (tvDev != null) {
				tvDev.setText("CH" + showChannel[i]);

				// The first message has no delay, but it is still handled only after
				// showNvrPreviewDialog has assigned and shown the dialog. Example: the third cell,
				// i = 2, is requested 4000 ms after the grid opens.
				Message msg = new Message();
				msg.what = showChannel[i];
				msg.arg1 = ivDevId;
				msg.arg2 = sKey;

				// stagger the snapshot requests, one channel every snapIdx seconds
				SnapshotHandler.sendMessageDelayed(msg, i * (1000 * snapIdx));
			}
		}

		// Cells sit two per row. Row k appears once there are more than 2(k-1) cells, and the
		// second cell of a row becomes INVISIBLE rather than GONE, so it keeps its space. Example:
		// cnt 3 shows rows 1 and 2 and leaves cell 4 invisible.
		LinearLayout llRow2 = (LinearLayout) dialogView.findViewById(R.id.llRow2);
		LinearLayout llRow3 = (LinearLayout) dialogView.findViewById(R.id.llRow3);
		LinearLayout llRow4 = (LinearLayout) dialogView.findViewById(R.id.llRow4);
		LinearLayout llRow5 = (LinearLayout) dialogView.findViewById(R.id.llRow5);
		LinearLayout llRow6 = (LinearLayout) dialogView.findViewById(R.id.llRow6);
		LinearLayout llRow7 = (LinearLayout) dialogView.findViewById(R.id.llRow7);
		LinearLayout llRow8 = (LinearLayout) dialogView.findViewById(R.id.llRow8);
		LinearLayout llDev02 = (LinearLayout) dialogView.findViewById(R.id.llDev02);
		LinearLayout llDev04 = (LinearLayout) dialogView.findViewById(R.id.llDev04);
		LinearLayout llDev06 = (LinearLayout) dialogView.findViewById(R.id.llDev06);
		LinearLayout llDev08 = (LinearLayout) dialogView.findViewById(R.id.llDev08);
		LinearLayout llDev10 = (LinearLayout) dialogView.findViewById(R.id.llDev10);
		LinearLayout llDev12 = (LinearLayout) dialogView.findViewById(R.id.llDev12);
		LinearLayout llDev14 = (LinearLayout) dialogView.findViewById(R.id.llDev14);
		LinearLayout llDev16 = (LinearLayout) dialogView.findViewById(R.id.llDev16);

		llRow2.setVisibility(cnt > 2 ? View.VISIBLE : View.GONE);
		llRow3.setVisibility(cnt > 4 ? View.VISIBLE : View.GONE);
		llRow4.setVisibility(cnt > 6 ? View.VISIBLE : View.GONE);
		llRow5.setVisibility(cnt > 8 ? View.VISIBLE : View.GONE);
		llRow6.setVisibility(cnt > 10 ? View.VISIBLE : View.GONE);
		llRow7.setVisibility(cnt > 12 ? View.VISIBLE : View.GONE);
		llRow8.setVisibility(cnt > 14 ? View.VISIBLE : View.GONE);

		llDev02.setVisibility(cnt > 1 ? View.VISIBLE : View.INVISIBLE);
		llDev04.setVisibility(cnt > 3 ? View.VISIBLE : View.INVISIBLE);
		llDev06.setVisibility(cnt > 5 ? View.VISIBLE : View.INVISIBLE);
		llDev08.setVisibility(cnt > 7 ? View.VISIBLE : View.INVISIBLE);
		llDev10.setVisibility(cnt > 9 ? View.VISIBLE : View.INVISIBLE);
		llDev12.setVisibility(cnt > 11 ? View.VISIBLE : View.INVISIBLE);
		llDev14.setVisibility(cnt > 13 ? View.VISIBLE : View.INVISIBLE);
		llDev16.setVisibility(cnt > 15 ? View.VISIBLE : View.INVISIBLE);

		// Rows 9 to 18 are adjusted only for super DVRs; for other devices they keep their layout
		// default, gone.
		if (liveDevice.IsSuperDvr) {
			LinearLayout llRow9 = (LinearLayout) dialogView.findViewById(R.id.llRow9);
			LinearLayout llRow10 = (LinearLayout) dialogView.findViewById(R.id.llRow10);
			LinearLayout llRow11 = (LinearLayout) dialogView.findViewById(R.id.llRow11);
			LinearLayout llRow12 = (LinearLayout) dialogView.findViewById(R.id.llRow12);
			LinearLayout llRow13 = (LinearLayout) dialogView.findViewById(R.id.llRow13);
			LinearLayout llRow14 = (LinearLayout) dialogView.findViewById(R.id.llRow14);
			LinearLayout llRow15 = (LinearLayout) dialogView.findViewById(R.id.llRow15);
			LinearLayout llRow16 = (LinearLayout) dialogView.findViewById(R.id.llRow16);
			LinearLayout llRow17 = (LinearLayout) dialogView.findViewById(R.id.llRow17);
			LinearLayout llRow18 = (LinearLayout) dialogView.findViewById(R.id.llRow18);
			LinearLayout llDev18 = (LinearLayout) dialogView.findViewById(R.id.llDev18);
			LinearLayout llDev20 = (LinearLayout) dialogView.findViewById(R.id.llDev20);
			LinearLayout llDev22 = (LinearLayout) dialogView.findViewById(R.id.llDev22);
			LinearLayout llDev24 = (LinearLayout) dialogView.findViewById(R.id.llDev24);
			LinearLayout llDev26 = (LinearLayout) dialogView.findViewById(R.id.llDev26);
			LinearLayout llDev28 = (LinearLayout) dialogView.findViewById(R.id.llDev28);
			LinearLayout llDev30 = (LinearLayout) dialogView.findViewById(R.id.llDev30);
			LinearLayout llDev32 = (LinearLayout) dialogView.findViewById(R.id.llDev32);
			LinearLayout llDev34 = (LinearLayout) dialogView.findViewById(R.id.llDev34);
			LinearLayout llDev36 = (LinearLayout) dialogView.findViewById(R.id.llDev36);

			llRow9.setVisibility(cnt > 16 ? View.VISIBLE : View.GONE);
			llRow10.setVisibility(cnt > 18 ? View.VISIBLE : View.GONE);
			llRow11.setVisibility(cnt > 20 ? View.VISIBLE : View.GONE);
			llRow12.setVisibility(cnt > 22 ? View.VISIBLE : View.GONE);
			llRow13.setVisibility(cnt > 24 ? View.VISIBLE : View.GONE);
			llRow14.setVisibility(cnt > 26 ? View.VISIBLE : View.GONE);
			llRow15.setVisibility(cnt > 28 ? View.VISIBLE : View.GONE);
			llRow16.setVisibility(cnt > 30 ? View.VISIBLE : View.GONE);
			llRow17.setVisibility(cnt > 32 ? View.VISIBLE : View.GONE);
			llRow18.setVisibility(cnt > 34 ? View.VISIBLE : View.GONE);

			llDev18.setVisibility(cnt > 17 ? View.VISIBLE : View.INVISIBLE);
			llDev20.setVisibility(cnt > 19 ? View.VISIBLE : View.INVISIBLE);
			llDev22.setVisibility(cnt > 21 ? View.VISIBLE : View.INVISIBLE);
			llDev24.setVisibility(cnt > 23 ? View.VISIBLE : View.INVISIBLE);
			llDev26.setVisibility(cnt > 25 ? View.VISIBLE : View.INVISIBLE);
			llDev28.setVisibility(cnt > 27 ? View.VISIBLE : View.INVISIBLE);
			llDev30.setVisibility(cnt > 29 ? View.VISIBLE : View.INVISIBLE);
			llDev32.setVisibility(cnt > 31 ? View.VISIBLE : View.INVISIBLE);
			llDev34.setVisibility(cnt > 33 ? View.VISIBLE : View.INVISIBLE);
			llDev36.setVisibility(cnt > 35 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Builds the channel parameter through PelmetraLib and starts a SnapTask. The view id and the
	 * key travel as strings because the task's parameters are strings. A failure is only logged,
	 * and no preview is set.
	 */
	private void getSnapshot(int ch, int viewId, int key) {
		try {
			String param = PelmetraLib.getSnapshotParam(liveDevice, ch);
			snaptask = new SnapTask();

			PelmetraLib.executeAsyncTask(snaptask, new String[]{"" + viewId, param, "" + key});
		} catch (Exception e) {
			PelmetraLib.ELog(this, "getSnapshot(" + ch + ")", e);
		}
	}

	/**
	 * Fetches one JPEG snapshot over HTTP in the background from the device's guest Video.cgi,
	 * using the device's login auth. viewId and key are parsed back from the parameters so
	 * onPostExecute knows which view to fill and whether the picture is still wanted.
	 */
	private class SnapTask extends AsyncTask<String, Integer, byte[]> {
		int viewId = 0;
		int key = 0;

		@Override
		protected byte[] doInBackground(String... param) {
			try {
				viewId = Integer.parseInt(param[0], 10);
				String url="http://" + liveDevice.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + param[1];
				key = Integer.parseInt(param[2], 10);
				// Any exception, including one while parsing the parameters, returns null, and the
				// caller treats null as no picture.
				return PelmetraLib.GetHttpBitmap(url, liveDevice.LoginAuth);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] pic) {
			try {
				// A result whose key no longer matches sKey is dropped without touching any view,
				// because its dialog has been replaced.
				if (key == sKey) {
					Bitmap bmp = null;

					// A body containing "ERROR:" counts as no picture, and so does a body
					// decodeByteArray cannot read, since that also yields null. showPreview then
					// shows the placeholder.
					if ((pic != null) && (PelmetraLib.ByteToString(pic).indexOf("ERROR:") == -1)) {
						bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
					}

					showPreview(viewId, bmp);
				}
			} catch (Exception e) {
				LOG(LL.E, "e="+e.toString());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows bmp, or the placeholder when it is null, stretched to fit the view, but only while the
	 * dialog is still open. The image is looked up in dialogView, so a view id from another dialog
	 * finds nothing.
	 */
	private void showPreview(int viewId, Bitmap bmp) {
		try {
			ImageView iv = (ImageView) dialogView.findViewById(viewId);

			if (iv != null) {
				// in case, user has cancelled
				if (selDeviceDialog.isShowing()) {
					if (bmp==null) {
						iv.setImageResource(R.drawable.pictures_no);
					} else {
						iv.setImageBitmap(bmp);
					}
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			// For a cloud device, the eye preview closes the NAT session once its single snapshot
			// has arrived; the grid closes it on OK or Cancel instead.
			if ((viewId == R.id.ivPreviewCh) && liveDevice.IsCloud) {
				checkNattClose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the NAT traversal socket of liveDevice when NATT_EN is set, and clears the flag, so
	 * repeated calls from Cancel, OK and showPreview do nothing after the first one.
	 */
	private void checkNattClose(){
		if (liveDevice==null || !liveDevice.NATT_EN) return;

		int ret = NATTJNILib.getInstance(mContext).closeNATSocketForHostName(liveDevice.co.uuid);
		LOG(LL.I, "mNATT.closeNATSocketForHostName(" + liveDevice.Title + ") => " + ret);
		liveDevice.NATT_EN = false;
	}

	/**
	 * Adds every channel whose check mark is visible, in grid order. The check mark's visibility
	 * is the only record of a selection, as toggled by clickImage. The group is refreshed once at
	 * the end, and only if something was added.
	 */
	private void applyNvrSelectCh() {
		checkNattClose();

		boolean isUpdate = false;
		int cnt = showChannel.length;

		for (int i = 0; i < cnt; i++) {
			ImageView ivCheck = null;

			switch (i) {
			case 0:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev01Check);
				break;
			case 1:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev02Check);
				break;
			case 2:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev03Check);
				break;
			case 3:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev04Check);
				break;
			case 4:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev05Check);
				break;
			case 5:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev06Check);
				break;
			case 6:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev07Check);
				break;
			case 7:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev08Check);
				break;
			case 8:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev09Check);
				break;
			case 9:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev10Check);
				break;
			case 10:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev11Check);
				break;
			case 11:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev12Check);
				break;
			case 12:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev13Check);
				break;
			case 13:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev14Check);
				break;
			case 14:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev15Check);
				break;
			case 15:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev16Check);
				break;
			case 16:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev17Check);
				break;
			case 17:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev18Check);
				break;
			case 18:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev19Check);
				break;
			case 19:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev20Check);
				break;
			case 20:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev21Check);
				break;
			case 21:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev22Check);
				break;
			case 22:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev23Check);
				break;
			case 23:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev24Check);
				break;
			case 24:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev25Check);
				break;
			case 25:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev26Check);
				break;
			case 26:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev27Check);
				break;
			case 27:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev28Check);
				break;
			case 28:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev29Check);
				break;
			case 29:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev30Check);
				break;
			case 30:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev31Check);
				break;
			case 31:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev32Check);
				break;
			case 32:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev33Check);
				break;
			case 33:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev34Check);
				break;
			case 34:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev35Check);
				break;
			case 35:
				ivCheck = (ImageView) dialogView.findViewById(R.id.ivDev36Check);
				break;
			}

			// A missing view counts as not selected, so the switch's 36-cell limit bounds what can
			// be added.
			if ((ivCheck != null) && (ivCheck.getVisibility() == View.VISIBLE)) {
				addItem(showChannel[i]);
				isUpdate = true;
			}
		}

		if (isUpdate) {
			updateItems();
		}
	}

	/**
	 * Maps the audio toggle's id to its row index and stores the toggle's new state in that entry.
	 * The value is written to the database only on save, as 1 or 0.
	 */
	public void clickAudio(View v) {
		int idx = -1;

		switch (v.getId()) {
		case R.id.tbCh01Audio:
			idx = 0;
			break;
		case R.id.tbCh02Audio:
			idx = 1;
			break;
		case R.id.tbCh03Audio:
			idx = 2;
			break;
		case R.id.tbCh04Audio:
			idx = 3;
			break;
		case R.id.tbCh05Audio:
			idx = 4;
			break;
		case R.id.tbCh06Audio:
			idx = 5;
			break;
		case R.id.tbCh07Audio:
			idx = 6;
			break;
		case R.id.tbCh08Audio:
			idx = 7;
			break;
		case R.id.tbCh09Audio:
			idx = 8;
			break;
		case R.id.tbCh10Audio:
			idx = 9;
			break;
		case R.id.tbCh11Audio:
			idx = 10;
			break;
		case R.id.tbCh12Audio:
			idx = 11;
			break;
		case R.id.tbCh13Audio:
			idx = 12;
			break;
		case R.id.tbCh14Audio:
			idx = 13;
			break;
		case R.id.tbCh15Audio:
			idx = 14;
			break;
		case R.id.tbCh16Audio:
			idx = 15;
			break;
		}

		// An idx of -1 means the view is not one of the 16 row toggles.
		if ((idx == -1) || (multiDevItem.childNo < idx)) {
			return;
		}

		ToggleButton tb = (ToggleButton) v;
		multiDevItem.MDO[idx].AudioEn = tb.isChecked();
	}

	/**
	 * Opens a preview dialog for entry idx with an animated placeholder, then fetches a single
	 * snapshot of that entry's channel. A local device is fetched at once; a cloud device logs in
	 * first, and StartLogin then fetches the snapshot for tmpCh.
	 */
	public void clickEye(View v) {
		int idx = -1;

		switch (v.getId()) {
		case R.id.ivCh01Preview:
			idx = 0;
			break;
		case R.id.ivCh02Preview:
			idx = 1;
			break;
		case R.id.ivCh03Preview:
			idx = 2;
			break;
		case R.id.ivCh04Preview:
			idx = 3;
			break;
		case R.id.ivCh05Preview:
			idx = 4;
			break;
		case R.id.ivCh06Preview:
			idx = 5;
			break;
		case R.id.ivCh07Preview:
			idx = 6;
			break;
		case R.id.ivCh08Preview:
			idx = 7;
			break;
		case R.id.ivCh09Preview:
			idx = 8;
			break;
		case R.id.ivCh10Preview:
			idx = 9;
			break;
		case R.id.ivCh11Preview:
			idx = 10;
			break;
		case R.id.ivCh12Preview:
			idx = 11;
			break;
		case R.id.ivCh13Preview:
			idx = 12;
			break;
		case R.id.ivCh14Preview:
			idx = 13;
			break;
		case R.id.ivCh15Preview:
			idx = 14;
			break;
		case R.id.ivCh16Preview:
			idx = 15;
			break;
		}

		if ((idx == -1) || (multiDevItem.childNo < idx)) {
			return;
		}

		int ch = multiDevItem.MDO[idx].chNo;
		AlertDialog.Builder dlg;
		LayoutInflater inflater = LayoutInflater.from(MultiDevDetail.this);
		dialogView = inflater.inflate(R.layout.multi_dev_preview_ch, null);
		String c = "";
		if (ch == 0) {
			c = "";
		} else {
			c = " (CH" + ch + ")";
		}

		dlg = PelmetraLib.NewAlertDialogBuilder(this);
		selDeviceDialog = dlg.setTitle(multiDevItem.MDO[idx].o.Title + c)
				.setView(dialogView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		selDeviceDialog.show();
		// Raised after the new dialog exists, so any snapshot still pending for a grid or an
		// earlier preview no longer matches sKey.
		sKey++;

		ImageView iv = (ImageView) dialogView.findViewById(R.id.ivPreviewCh);
		if (iv != null) {
			// The layout's placeholder drawable is cast to AnimationDrawable and started; it runs
			// until showPreview replaces the image.
			AnimationDrawable frameAnimation = (AnimationDrawable) iv.getDrawable();
			frameAnimation.start();
		}

		// The preview, the login and checkNattClose all act on this entry's device from here on.
		liveDevice = multiDevItem.MDO[idx].o;

		if (liveDevice.IsCloud) {
			// cloud devices log in first, the snapshot follows in StartLogin()
			tmpCh = ch;
			TRY_METHOD = EYE_METHOD;
			tryLoginByLiveOO();
		} else {
			getSnapshot(ch, R.id.ivPreviewCh, sKey);
		}
	}

	/**
	 * Toggles one grid cell, given the clicked image's id. Checking is refused once selCnt plus
	 * the existing entries reach 16; for example, with 14 entries and 2 cells checked, a third
	 * check shows the over-limit alert and nothing changes. Unchecking always succeeds and lowers
	 * selCnt.
	 */
	public void clickImage(View v) {
		int chkId = 0;
		int keyId = 0;

		switch (v.getId()) {
		case R.id.ivDev01:
			chkId = R.id.ivDev01Check;
			keyId = R.id.ivDev01Mask;
			break;
		case R.id.ivDev02:
			chkId = R.id.ivDev02Check;
			keyId = R.id.ivDev02Mask;
			break;
		case R.id.ivDev03:
			chkId = R.id.ivDev03Check;
			keyId = R.id.ivDev03Mask;
			break;
		case R.id.ivDev04:
			chkId = R.id.ivDev04Check;
			keyId = R.id.ivDev04Mask;
			break;
		case R.id.ivDev05:
			chkId = R.id.ivDev05Check;
			keyId = R.id.ivDev05Mask;
			break;
		case R.id.ivDev06:
			chkId = R.id.ivDev06Check;
			keyId = R.id.ivDev06Mask;
			break;
		case R.id.ivDev07:
			chkId = R.id.ivDev07Check;
			keyId = R.id.ivDev07Mask;
			break;
		case R.id.ivDev08:
			chkId = R.id.ivDev08Check;
			keyId = R.id.ivDev08Mask;
			break;
		case R.id.ivDev09:
			chkId = R.id.ivDev09Check;
			keyId = R.id.ivDev09Mask;
			break;
		case R.id.ivDev10:
			chkId = R.id.ivDev10Check;
			keyId = R.id.ivDev10Mask;
			break;
		case R.id.ivDev11:
			chkId = R.id.ivDev11Check;
			keyId = R.id.ivDev11Mask;
			break;
		case R.id.ivDev12:
			chkId = R.id.ivDev12Check;
			keyId = R.id.ivDev12Mask;
			break;
		case R.id.ivDev13:
			chkId = R.id.ivDev13Check;
			keyId = R.id.ivDev13Mask;
			break;
		case R.id.ivDev14:
			chkId = R.id.ivDev14Check;
			keyId = R.id.ivDev14Mask;
			break;
		case R.id.ivDev15:
			chkId = R.id.ivDev15Check;
			keyId = R.id.ivDev15Mask;
			break;
		case R.id.ivDev16:
			chkId = R.id.ivDev16Check;
			keyId = R.id.ivDev16Mask;
			break;
		case R.id.ivDev17:
			chkId = R.id.ivDev17Check;
			keyId = R.id.ivDev17Mask;
			break;
		case R.id.ivDev18:
			chkId = R.id.ivDev18Check;
			keyId = R.id.ivDev18Mask;
			break;
		case R.id.ivDev19:
			chkId = R.id.ivDev19Check;
			keyId = R.id.ivDev19Mask;
			break;
		case R.id.ivDev20:
			chkId = R.id.ivDev20Check;
			keyId = R.id.ivDev20Mask;
			break;
		case R.id.ivDev21:
			chkId = R.id.ivDev21Check;
			keyId = R.id.ivDev21Mask;
			break;
		case R.id.ivDev22:
			chkId = R.id.ivDev22Check;
			keyId = R.id.ivDev22Mask;
			break;
		case R.id.ivDev23:
			chkId = R.id.ivDev23Check;
			keyId = R.id.ivDev23Mask;
			break;
		case R.id.ivDev24:
			chkId = R.id.ivDev24Check;
			keyId = R.id.ivDev24Mask;
			break;
		case R.id.ivDev25:
			chkId = R.id.ivDev25Check;
			keyId = R.id.ivDev25Mask;
			break;
		case R.id.ivDev26:
			chkId = R.id.ivDev26Check;
			keyId = R.id.ivDev26Mask;
			break;
		case R.id.ivDev27:
			chkId = R.id.ivDev27Check;
			keyId = R.id.ivDev27Mask;
			break;
		case R.id.ivDev28:
			chkId = R.id.ivDev28Check;
			keyId = R.id.ivDev28Mask;
			break;
		case R.id.ivDev29:
			chkId = R.id.ivDev29Check;
			keyId = R.id.ivDev29Mask;
			break;
		case R.id.ivDev30:
			chkId = R.id.ivDev30Check;
			keyId = R.id.ivDev30Mask;
			break;
		case R.id.ivDev31:
			chkId = R.id.ivDev31Check;
			keyId = R.id.ivDev31Mask;
			break;
		case R.id.ivDev32:
			chkId = R.id.ivDev32Check;
			keyId = R.id.ivDev32Mask;
			break;
		case R.id.ivDev33:
			chkId = R.id.ivDev33Check;
			keyId = R.id.ivDev33Mask;
			break;
		case R.id.ivDev34:
			chkId = R.id.ivDev34Check;
			keyId = R.id.ivDev34Mask;
			break;
		case R.id.ivDev35:
			chkId = R.id.ivDev35Check;
			keyId = R.id.ivDev35Mask;
			break;
		case R.id.ivDev36:
			chkId = R.id.ivDev36Check;
			keyId = R.id.ivDev36Mask;
			break;
		}

		ImageView iv = (ImageView) dialogView.findViewById(chkId);

		if (iv != null) {
			if (iv.getVisibility() == View.GONE) {
				if ((selCnt + multiDevItem.childNo) >= 16) {
					PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.devMultiDevOverLimit);
					return;
				}
				selCnt++;
				iv.setVisibility(View.VISIBLE);
			} else {
				selCnt--;
				iv.setVisibility(View.GONE);
			}
		}

		iv = (ImageView) dialogView.findViewById(keyId);

		if (iv != null) {
			// The mask follows the check mark; on a refused check the method has already returned,
			// so both stay unchanged.
			iv.setVisibility(iv.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Creates the progress dialog on first use; it cannot be cancelled and is reused for later
	 * logins. Hiding it before it exists does nothing.
	 */
	private void showLoading(boolean isLoading) {
		if (loadingDialog == null && isLoading){
			loadingDialog = PelmetraLib.NewProgressDialog(MultiDevDetail.this);
			loadingDialog.setMessage(getString(R.string.login));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}

		if (isLoading) {
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/* ====================================================================================================
	 * Try to login
	 * ==================================================================================================== */
	private Handler tryLoginHandler = new Handler() {
		// Handles the login thread's messages in order, on the main thread: 0 creates TryLogin for
		// liveDevice, 1 starts it, 2 copies IsTrying into TryLoginFlag for the polling loop, and 3
		// finishes. On a 200 response with NATT_EN set, a NattLoginTask fetches Login.cgi;
		// otherwise StartLogin gets TryLogin's code and body directly.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0: {
					mTryLogin = new TryLogin(mContext, liveDevice);
					break;
				}
				case 1:{
					mTryLogin.StartTry();
					break;
				}
				case 2:{
					TryLoginFlag = mTryLogin.IsTrying();
					break;
				}
				case 3:{
					if(mTryLogin.GetResponseCode() == 200 && liveDevice.NATT_EN){
						int connResult = 0;
						nattLoginTask = new NattLoginTask();
						PelmetraLib.executeAsyncTask(nattLoginTask, new Integer[]{connResult});
					}else{
						StartLogin(mTryLogin.GetResponseCode(), mTryLogin.GetResponseString());
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads Login.cgi in the background through PelmetraLib, with the device passed along. The
	 * response is returned, or null on any exception, and either way it reaches StartLogin as a
	 * 200 result.
	 */
	private class NattLoginTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				return PelmetraLib.GetHttpResponse("http://" + liveDevice.URI + "/Login.cgi", liveDevice.LoginAuth, liveDevice);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			StartLogin(200, response);
		}
	}

	/**
	 * Starts a worker thread that only sequences messages: it posts 0 and 1, then posts 2 every
	 * 300 ms until TryLoginFlag turns false, then posts 3. TryLogin itself is called only on the
	 * main thread. TryLoginFlag is set before the thread starts, so the loop cannot exit before
	 * the first status message.
	 */
	private void tryLoginByLiveOO() {
		if (TRY_METHOD == ADD_METHOD) {
			showLoading(true);
		}
		TryLoginFlag = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The worker gets its own Looper only so it can quit it; the quit comes before
					// loop, so loop returns at once after message 3 has been posted and the thread
					// ends.
					Looper.prepare();
					tryLoginHandler.sendEmptyMessage(0);
					tryLoginHandler.sendEmptyMessage(1);
					while (TryLoginFlag) {
						try {
							LOG(LL.V, "wait for trying...");
							tryLoginHandler.sendEmptyMessage(2);
							Thread.sleep(300);
						}catch(InterruptedException e){ }
					}
					tryLoginHandler.sendEmptyMessage(3);
					Looper.myLooper().quit();
					Looper.loop();
				} catch (Exception e) {
				}
			}

		}).start();
	}

	/**
	 * Resumes after the trial login. On 200, liveDevice becomes TryLogin's device, refreshed from
	 * the Login.cgi response. ADD_METHOD then opens the grid for a multi-channel device or adds
	 * one entry; EYE_METHOD fetches the preview for tmpCh with the current sKey. Any other code
	 * shows an HTTP error toast, and an eye preview falls back to the placeholder.
	 */
	private void StartLogin(int code, String response) {
		LOG(LL.V, "responseCode = " + code);

		if (TRY_METHOD == ADD_METHOD) {
			showLoading(false);
		}

		if (code == 200) {
			liveDevice = mTryLogin.GetLiveOO();
			liveDevice = LiveCacheInfoPrepare.PrepareLoginCgiInfo(liveDevice, response);
			if (TRY_METHOD == ADD_METHOD) {
				// for NATT
				if(liveDevice.IsCloud){ liveDevice.NATT_TRY_CONNECTION_TYPE = 1; }
				
				if (liveDevice.VideoChNum > 1) {
					showNvrPreviewDialog();
				} else {
					addItem(liveDevice.IsIPCam ? 0 : 1);
					updateItems();
				}
			}else{
				getSnapshot(tmpCh, R.id.ivPreviewCh, sKey);
			}

		} else {
			PelmetraLib.showToastHttpErrAndCheck192168(this, liveDevice);
			if (TRY_METHOD == EYE_METHOD) {
				showPreview(R.id.ivPreviewCh, null);
			}
		}
	}

	/**
	 * Toggles edit mode. A pending deletion is redrawn right away, and updateItems then decides
	 * whether edit mode stays on.
	 */
	private void clickEditBtn() {
		enEditFlag = !enEditFlag;
		setDeviceEdit();

		if (hasChanged) {
			updateItems();
		}
	}

	/**
	 * Switches between the normal rows and the inherited drag list. Entering edit mode rebuilds
	 * the drag list from MDO, and leaving it after a drop takes the reordered array from
	 * updateMultiDevMdoo and redraws the rows.
	 */
	private void setDeviceEdit() {
    	if(enEditFlag && multiDevItem.childNo > 0){
    		SetCreate(multiDevItem.MDO);
    	}

		((LinearLayout) findViewById(R.id.llContentListTitleBar)).setVisibility(enEditFlag ? View.GONE : View.VISIBLE);
		((ScrollView) findViewById(R.id.svContentList)).setVisibility(enEditFlag ? View.GONE : View.VISIBLE);
		
		if (dragListView!=null) {
			dragListView.setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
		}

		if(!enEditFlag && hasDrop){
			multiDevItem.MDO = updateMultiDevMdoo();
			updateItems();
		}
	}

	/* ====================================================================================================
	 * Click Save Button Event
	 * ==================================================================================================== */
	private void clickSaveBtn() {
		// Refuses an empty title. An edit updates the main row and deletes its sub rows before
		// they are rewritten. A new group gets an id one above the largest existing id, but at
		// least 2 once any group exists: existing ids {1, 4} give 5, {1} gives 2, and none gives
		// 1. Sub rows are written in display order with positions starting at 1 and audio as 1 or
		// 0, then DeviceList is told to reload.
		if (myDB == null)
			return;

		int id = 0;
		String title = etTitle.getText().toString();
		if (title.equals("")) {
			PelmetraLib.showToast(this, R.string.devTitleBad);
			etTitle.requestFocus();
			return;
		}
		boolean isDisplayChTitle = tbChTitle.isChecked();
		int chTitle = isDisplayChTitle ? 1 : 0;

		// A pending drag order is applied before writing, even if edit mode is still on.
		if(hasDrop){
			multiDevItem.MDO = updateMultiDevMdoo();
		}

		if (EditFlag) {
			id = multiDevItem.id;
			myDB.UpdateMain(id, title, chTitle);
			myDB.DelSub(id);
			PelmetraLib.showToast(this, R.string.DevEditOk);
		} else {
			int max = 1;
			if ((DeviceList.moo!=null) && (DeviceList.moo.length > 0)) {
				for (int i = 0; i < DeviceList.moo.length; i++) {
					if (max < DeviceList.moo[i].id)
						max = DeviceList.moo[i].id;
				}

				id = max + 1;
			} else {
				id = 1;
			}

			myDB.AddMain(id, title, chTitle);
			PelmetraLib.showToast(this, R.string.DevAddOk);
		}

		if (multiDevItem.childNo > 0) {
			for (int i = 0; i < multiDevItem.childNo; i++) {
				int audioEn = multiDevItem.MDO[i].AudioEn ? 1 : 0;
				myDB.AddSub(id, i + 1, multiDevItem.MDO[i].uuid,
						multiDevItem.MDO[i].chNo, audioEn);
			}
		}

		DeviceList.ListReloadFlag = true;
		finish();
	}

	/**
	 * Tries the base title with id, then id+1 and so on, until no existing group uses it. Example:
	 * if titles ending in 1 and 2 are taken, the call returns the one ending in 3. Each taken
	 * title adds one recursion level.
	 */
	private String GetNewFavoriteTitle(int id) {
		String title = getString(R.string.devMultiDevTitle) + " " + id;
		boolean hasTitle = false;
		if (DeviceList.moo!=null) {
			for (int i = 0; i < DeviceList.moo.length; i++) {
				if (title.equals(DeviceList.moo[i].Title)) {
					hasTitle = true;
					break;
				}
			}
		}

		if (hasTitle) {
			return GetNewFavoriteTitle(id + 1);
		} else {
			return title;
		}
	}

	/**
	 * Every exit in this class goes through here, so the closing animation always follows
	 * super.finish.
	 */
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}

	/**
	 * A touch outside the window closes the activity once; the flag stops later touch events from
	 * calling finish again.
	 */
	private boolean TouchOutsizeToClose = true;
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shared by the Add, Edit and Save buttons and dispatched by view id; any other id is only
	 * logged.
	 */
	private View.OnClickListener clickButton = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnAdd:
					clickAddBtn();
					break;
				case R.id.btnEdit:
					clickEditBtn();
					break;
				case R.id.btnSave:
					clickSaveBtn();
					break;
				default:
					LOG(LL.E, "UI unknown event click.");
					break;
			}
		}
	};
}
