/*
 * Lets the user view and change the network settings of one device found by a search, then passes
 * the chosen address and login back to the device detail screen. The device arrives through the
 * static mOO, and its chSearchName picks between two modes. In old mode, Apply only validates the
 * form and returns. New mode offers Static, PPPoE and DHCP. There, Apply validates the form,
 * copies it into newOO, packs it on the main thread into a 204-byte UDP broadcast, and then waits
 * four seconds for a reply from the device's address.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.Charset;

public class DeviceSearchForm extends Activity implements TypeDefine {
	private static final String TAG = "CloudSearch";

	/**
	 * Routes logs through PelmetraLib under the CloudSearch tag; the one-argument form below logs
	 * at level D.
	 */
	private void LOG(TypeDefine.LL level, String log) {
		PelmetraLib.LOG(level, TAG, log);
	}

	private void LOG(String log) {
		PelmetraLib.LOG(TypeDefine.LL.D, TAG, log);
	}

	/**
	 * Device being edited; onCreate finishes at once when it is null, so it must be assigned
	 * before this screen starts.
	 */
	public static DeviceSearchOO mOO = null;
	/**
	 * Settings that SearchApply builds from the form and that SearchApplyStart and SetDeviceInfo
	 * read; replaced on each Apply.
	 */
	private DeviceSearchOO newOO;

	/* view id */
	private ImageView ivSearchOK;
	private ImageView ivIPAddHR;
	private TextView tvSearchDDNS, tvSearchStatus, tvNetworkType;
	private EditText etSearchIPAdd, etSearchUserName, etSearchPassword;
	private TextView tvSearchMAC;
	private EditText etSearchPort;
	private Button btnSearchApply;
	private LinearLayout llSearchGateway, llSearchNetMask, llSearchIPAdd, llSearchDDNS, llSearchStatus,
	llSPPPoEUserName, llSPPPoEPassword;
	private EditText etSearchNetmask, etSearchGateway, etSearchDNS, etSPPPoEUserName, etSPPPoEPassword;

	/**
	 * True only when mOO.chSearchName is exactly STATIC, PPPOE or DHCP; the type, DDNS and status
	 * views are looked up only in this mode and stay null otherwise.
	 */
	private boolean bNewMode = false;
	/**
	 * Index into NetworkTypeArr, matching the NETWORK_ constants: 0 Static, 1 PPPoE, 2 DHCP; the
	 * type dialog's chosen index is stored here directly.
	 */
	private int NetworkType = 0;
	private final static int NETWORK_STATIC = 0;
	private final static int NETWORK_PPPOE = 1;
	private final static int NETWORK_DHCP = 2;
	/**
	 * Labels for the type selector, in the same order as the NETWORK_ constants.
	 */
	private String NetworkTypeArr[] = { "Static", "PPPoE", "DHCP" };

	/**
	 * Set by SearchOkToBack on its first run so the return to the detail screen happens once; it
	 * also ends the five-second wait started in SearchOK.
	 */
	private boolean SearchOkFlag = false;
	/**
	 * Address handed back by SearchOkToBack: the typed IP, or the DDNS text when DHCP is active or
	 * the DDNS button is chosen.
	 */
	private String returnIP = "";

	private ProgressDialog loadingDialog;

	/**
	 * Command byte written at offset 16 of the outgoing packet.
	 */
	private final static int AVC_SRH_ID_SET_NETWORK = 26;

	/**
	 * Shared by the main thread and the receive thread: cleared before sending, set when a
	 * matching reply is parsed, and read by the four-second timeout to decide failure.
	 */
	private boolean SocketFinish = false;
	/**
	 * Receive socket, kept in a field so the timeout runnable can close it; closing unblocks
	 * receive() with a SocketException that the thread ignores.
	 */
	private DatagramSocket dSocket;
	/**
	 * Receive thread; its loop checks isInterrupted, and the timeout interrupts it.
	 */
	private Thread mThread;

	/**
	 * Lets a touch outside the window finish the screen only once.
	 */
	private boolean TouchOutsizeToClose = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the form from mOO: the layout comes from DeviceList.HD_MODE, the mode from
		// chSearchName, and every field from mOO. The enter transition starts before the null
		// check, so a null mOO still leaves through the overridden finish.
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mOO == null) {
			finish();
			return;
		}

		if (DeviceList.HD_MODE)
			setContentView(R.layout.device_search_form_hd);
		else {
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_search_form);
		}
		((ImageView) findViewById(R.id.ivBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// register onclick listener
		ivSearchOK = (ImageView) findViewById(R.id.ivSearchOK);
		ivSearchOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchOK();
			}
		});

		btnSearchApply = (Button) findViewById(R.id.btnSearchApply);
		btnSearchApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchApply();
			}
		});

		LOG(TypeDefine.LL.V, "DSF mOO => " + mOO.bIP);
		String chSearchName = mOO.chSearchName;
		// Any other name leaves bNewMode false and NetworkType at Static.
		if (chSearchName.equals("STATIC")) {
			bNewMode = true;
			NetworkType = NETWORK_STATIC;
		} else if (chSearchName.equals("PPPOE")) {
			bNewMode = true;
			NetworkType = NETWORK_PPPOE;
		} else if (chSearchName.equals("DHCP")) {
			bNewMode = true;
			NetworkType = NETWORK_DHCP;
		}

		LOG("NetworkType => " + chSearchName + " => NewMode = " + bNewMode);
		LOG("ID => " + mOO.bResult);

		tvNetworkType = (TextView) findViewById(R.id.tvNetworkType);
		// In new mode the label opens the type dialog and the DDNS row shows mOO.chPrivate; in old
		// mode the label looks unselectable and the DDNS row is hidden.
		if (bNewMode) {
			tvNetworkType.setText(NetworkTypeArr[NetworkType]);
			tvNetworkType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickSetNetworkType();
				}
			});

			llSearchIPAdd = (LinearLayout) findViewById(R.id.llSearchIPAdd);
			llSearchNetMask = (LinearLayout) findViewById(R.id.llSearchNetMask);
			llSearchGateway = (LinearLayout) findViewById(R.id.llSearchGateway);
			llSPPPoEUserName = (LinearLayout) findViewById(R.id.llSPPPoEUserName);
			llSPPPoEPassword = (LinearLayout) findViewById(R.id.llSPPPoEPassword);

			llSearchStatus = (LinearLayout) findViewById(R.id.llSearchStatus);
			llSearchStatus.setVisibility(View.VISIBLE);

			ivIPAddHR = (ImageView) findViewById(R.id.ivIPAddHR);

			tvSearchDDNS = (TextView) findViewById(R.id.tvSearchDDNS);
			tvSearchDDNS.setText(mOO.chPrivate);

			tvSearchStatus = (TextView) findViewById(R.id.tvSearchStatus);

			etSPPPoEUserName = (EditText) findViewById(R.id.etSPPPoEUserName);
			etSPPPoEPassword = (EditText) findViewById(R.id.etSPPPoEPassword);
		} else {
			tvNetworkType.setBackgroundResource(R.drawable.pbs_no_select_160);
			llSearchDDNS = (LinearLayout) findViewById(R.id.llSearchDDNS);
			llSearchDDNS.setVisibility(View.GONE);
		}

		// Shared by all editable fields: Enter on key down hides the soft keyboard and consumes
		// the key so the field does not handle it further; other keys pass through.
		View.OnKeyListener onKey = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					( (InputMethodManager)
							getSystemService(INPUT_METHOD_SERVICE) )
							.hideSoftInputFromWindow(
									etSearchUserName.getApplicationWindowToken(), 0);
					return true;
				}
				return false;
			}
		};

		etSearchIPAdd = (EditText) findViewById(R.id.etSearchIPAdd);
		etSearchIPAdd.setText(mOO.bIP);
		etSearchIPAdd.setOnKeyListener(onKey);

		etSearchNetmask = (EditText) findViewById(R.id.etSearchNetmask);
		etSearchNetmask.setText(mOO.bNetmask);
		etSearchNetmask.setOnKeyListener(onKey);

		etSearchGateway = (EditText) findViewById(R.id.etSearchGateway);
		etSearchGateway.setText(mOO.bGateway);
		etSearchGateway.setOnKeyListener(onKey);

		etSearchPort = (EditText) findViewById(R.id.etSearchPort);
		etSearchPort.setText("" + mOO.wPort);
		etSearchPort.setOnKeyListener(onKey);

		etSearchDNS = (EditText) findViewById(R.id.etSearchDNS);
		etSearchDNS.setText(mOO.bDns);
		etSearchDNS.setOnKeyListener(onKey);

		etSearchUserName = (EditText) findViewById(R.id.etSearchUserName);
		etSearchUserName.setText(mOO.chUsername);
		etSearchUserName.setOnKeyListener(onKey);

		etSearchPassword = (EditText) findViewById(R.id.etSearchPassword);
		etSearchPassword.setText(mOO.chPassword);
		etSearchPassword.setOnKeyListener(onKey);

		tvSearchMAC = (TextView) findViewById(R.id.tvSearchMAC);
		tvSearchMAC.setText(mOO.bMAC);

		// Static keeps the layout's default row visibility; PPPoE and DHCP hide rows to match the
		// type.
		if (bNewMode && NetworkType != NETWORK_STATIC) {
			updateFormDisplay();
		}
	}

	/**
	 * Shows a single-choice list of the three types with the current one checked. Picking an entry
	 * closes the dialog and sets the label; NetworkType and the visible rows change only if the
	 * pick differs. The negative button just closes the dialog.
	 */
	private void clickSetNetworkType() {
		PelmetraLib.NewAlertDialogBuilder(DeviceSearchForm.this)
		.setTitle(R.string.lnsNetworkType)
		.setSingleChoiceItems(NetworkTypeArr, NetworkType,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				tvNetworkType
				.setText(NetworkTypeArr[which]);
				if (NetworkType != which) {
					NetworkType = which;
					updateFormDisplay();
				}
			}
		})
		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
			}
		}).show();
	}

	/**
	 * Chooses the address to return. Old mode returns the typed IP and DHCP returns the DDNS text
	 * at once. Static and PPPoE show a DDNS-or-local-IP dialog while a helper thread waits; if
	 * nothing was chosen it posts to startSearchOkHandler, which takes the local IP.
	 */
	private void SearchOK() {
		if (!bNewMode) {
			returnIP = etSearchIPAdd.getText().toString();
			SearchOkToBack();
		} else {
			if (NetworkType == NETWORK_DHCP) {
				returnIP = tvSearchDDNS.getText().toString();
				SearchOkToBack();
			} else {
				ddnsDialog = PelmetraLib
						.NewAlertDialogBuilder(DeviceSearchForm.this)
						.setMessage(
								getString(R.string.lnsSelNetwork)
								+ "                   ")
								.setNegativeButton(
										"DDNS",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												returnIP = tvSearchDDNS.getText()
														.toString();
												SearchOkToBack();
											}
										})
										.setPositiveButton(
												getString(R.string.lnsLocalIP),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														returnIP = etSearchIPAdd
																.getText()
																.toString();
														SearchOkToBack();
													}
												}).show();
				new Thread(new Runnable() {
					public void run() {
						try {
							// Starting at 5, the loop sleeps at most five one-second steps, so the
							// fallback fires about five seconds after the dialog opens unless a
							// choice sets SearchOkFlag first.
							int i = 5;
							while (!SearchOkFlag && i > 0) {
								Thread.sleep(1000);
								i--;
							}
							if (!SearchOkFlag) {
								startSearchOkHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Validates fields in order and stops at the first bad one with a toast and focus on that
	 * field. Only when all pass does it lock the button, show the loading dialog and fill newOO.
	 */
	private void SearchApply() {
		Log.d("DD", "SearchApply() bNewMode = " + bNewMode);
		newOO = new DeviceSearchOO();
		newOO.bID = mOO.bID;
		returnIP = etSearchIPAdd.getText().toString();
		String inputNetmask = etSearchNetmask.getText().toString();
		String inputGateway = etSearchGateway.getText().toString();
		/** check IP **/
		if (!bNewMode || (bNewMode && NetworkType == NETWORK_STATIC)) {
			if (returnIP.equals("")
					|| PelmetraLib.isIPRuleInvalid(returnIP)) {
				PelmetraLib.showToast(this, R.string.devIPAddBad);
				etSearchIPAdd.requestFocus();
				return;
			}
			/** check Netmask **/
			if (inputNetmask.equals("")
					|| PelmetraLib.isIPRuleInvalid(inputNetmask)) {
				PelmetraLib.showToast(this, R.string.lnsNetMaskBad);
				etSearchNetmask.requestFocus();
				return;
			}
			/** check Gateway **/
			if (inputGateway.equals("")
					|| PelmetraLib.isIPRuleInvalid(inputGateway)) {
				PelmetraLib.showToast(this, R.string.lnsGatewayBad);
				etSearchGateway.requestFocus();
				return;
			}
		}
		/** check Port **/
		try {
			// Any integer text is accepted here; SetDeviceInfo keeps only the low 16 bits, so
			// 70000 (0x11170) would go out as 4464 (0x1170).
			newOO.wPort = Integer.parseInt(etSearchPort.getText().toString(),
					10);
		} catch (Exception e) {
			PelmetraLib.showToast(this, R.string.devPortBad);
			etSearchPort.requestFocus();
			return;
		}
		/** check UserName **/
		String inputUserName = etSearchUserName.getText().toString();
		if (inputUserName.equals("")
				|| PelmetraLib.isUserNameInvalid(inputUserName)) {
			PelmetraLib.showToast(this, R.string.devUserBad);
			etSearchUserName.requestFocus();
			return;
		}
		/** check Password **/
		String inputPassword = etSearchPassword.getText().toString();
		// The password is checked with the same isUserNameInvalid rule as the user name.
		if (inputPassword.equals("")
				|| PelmetraLib.isUserNameInvalid(inputPassword)) {
			PelmetraLib.showToast(this, R.string.devPassBad);
			etSearchPassword.requestFocus();
			return;
		}
		/** check DNS **/
		String inputDNS = etSearchDNS.getText().toString();
		if (inputDNS.equals("") || PelmetraLib.isIPRuleInvalid(inputDNS)) {
			PelmetraLib.showToast(this, R.string.lnsDNSBad);
			etSearchDNS.requestFocus();
			return;
		}
		/** check PPPoE account **/
		if (bNewMode && NetworkType == NETWORK_PPPOE
				&& (mOO.wCheckSum & 0x01) <= 0) {
			String inputSPPPoEUserName = etSPPPoEUserName.getText().toString();
			if (inputSPPPoEUserName.equals("")) {
				PelmetraLib.showToast(this, R.string.devUserBad);
				etSPPPoEUserName.requestFocus();
				return;
			}
			String inputSPPPoEPassword = etSPPPoEPassword.getText().toString();
			if (inputSPPPoEPassword.equals("")) {
				PelmetraLib.showToast(this, R.string.devPassBad);
				etSPPPoEPassword.requestFocus();
				return;
			}
		}
		// Apply stays disabled until ShowSetupNetwork reports a failure, or until the screen
		// finishes after success.
		btnSearchApply.setEnabled(false);

		showLoadingDialog(true);

		newOO.bIP = returnIP;
		newOO.bMAC = tvSearchMAC.getText().toString();
		newOO.bNetmask = inputNetmask;
		newOO.bGateway = inputGateway;
		newOO.bDns = inputDNS;
		newOO.chUsername = inputUserName;
		newOO.chPassword = inputPassword;
		// Cleared here; SearchApplyStart fills it only for PPPoE.
		newOO.chPrivate = "";

		// The handler was created with the activity on the main thread, so SearchApplyStart and
		// the send run there about 200 ms later.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
					startSearchApplyHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * In old mode no packet is sent and the form returns at once. In new mode it names the type in
	 * newOO.chSearchName, builds chPrivate for PPPoE, marks the status as processing and calls
	 * SetDeviceInfo.
	 */
	private void SearchApplyStart() {
		if (bNewMode) {
			tvSearchStatus.setText(getString(R.string.lnsProcessing) + "...");
			if (NetworkType == NETWORK_STATIC) {
				Log.w("DD", "NEW MODE ==> NETWORK_STATIC");
				newOO.chSearchName = "STATIC";
			} else if (NetworkType == NETWORK_PPPOE) {
				Log.w("DD", "NEW MODE ==> NETWORK_PPPOE");
				newOO.chSearchName = "PPPOE";
				// four fields, each padded with spaces to 32 characters
				String inputUserName = etSearchUserName.getText().toString();
				String newPrivate = inputUserName;
				// The first two fields come from the device login, the last two from the PPPoE
				// account. A value of 32 or more characters gets no padding and is not cut, so
				// later fields shift; e.g. user name admin gets 27 spaces. With all four shorter
				// than 32, the result is 128 characters, and SetDeviceInfo copies at most 128
				// UTF-8 bytes of it.
				for (int i = 0; i < (32 - inputUserName.length()); i++) {
					newPrivate += " ";
				}
				String inputPassword = etSearchPassword.getText().toString();
				newPrivate += inputPassword;
				for (int i = 0; i < (32 - inputPassword.length()); i++) {
					newPrivate += " ";
				}
				String inputSPPPoEUserName = etSPPPoEUserName.getText()
						.toString();
				newPrivate += inputSPPPoEUserName;
				for (int i = 0; i < (32 - inputSPPPoEUserName.length()); i++) {
					newPrivate += " ";
				}
				String inputSPPPoEPassword = etSPPPoEPassword.getText()
						.toString();
				newPrivate += inputSPPPoEPassword;
				for (int i = 0; i < (32 - inputSPPPoEPassword.length()); i++) {
					newPrivate += " ";
				}
				newOO.chPrivate = newPrivate;
				Log.i("DD", "Private=***");
			} else if (NetworkType == NETWORK_DHCP) {
				Log.w("DD", "NEW MODE ==> NETWORK_DHCP");
				newOO.chSearchName = "DHCP";
			}
			Log.d(TAG, "newOO.bID = " + newOO.bID);
			Log.d(TAG, "newOO.bIP = " + newOO.bIP);
			Log.d(TAG, "newOO.wPort = " + newOO.wPort);
			Log.d(TAG, "newOO.bMAC = " + newOO.bMAC);
			Log.d(TAG, "newOO.bNetmask = " + newOO.bNetmask);
			Log.d(TAG, "newOO.bGateway = " + newOO.bGateway);
			Log.d(TAG, "newOO.bDns = " + newOO.bDns);
			Log.d(TAG, "newOO.chUsername = " + newOO.chUsername);
			Log.d(TAG, "newOO.chPassword = ***");
			Log.d(TAG, "newOO.chSearchName = " + newOO.chSearchName);
			Log.d(TAG, "newOO.chPrivate = ***");
			SetDeviceInfo();
		} else {
			Log.w("DD", "OLD MODE");
			SearchOkToBack();
		}
	}

	/**
	 * Runs the five-second fallback from SearchOK on the main thread: it closes the choice dialog
	 * if still showing and returns the typed IP.
	 */
	@SuppressLint("HandlerLeak")
	Handler startSearchOkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (ddnsDialog != null && ddnsDialog.isShowing()) {
					ddnsDialog.dismiss();
				}
				returnIP = etSearchIPAdd.getText().toString();
				SearchOkToBack();
			} catch (Exception e) {
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Moves the second half of Apply onto the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler startSearchApplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SearchApplyStart();
			super.handleMessage(msg);
		}
	};

	/**
	 * Packs newOO into the fixed 204-byte request, little-endian for 16-bit values and zero where
	 * input is short. Offsets: 0 name (16), 16 command, 17 result, 18 MAC (6), 24 user (16), 40
	 * password (16), 56 IP, 60 netmask, 64 gateway, 68 DNS (4 each), 72 port (2), 74 checksum (2),
	 * 76 private (128), ending at 204.
	 */
	private void SetDeviceInfo() {

		byte[] packetData = new byte[204];
		int offset = 0;

		// Text is cut at its slot size and the rest of the slot stays zero; a 5-byte name fills
		// bytes 0 to 4 and leaves 5 to 15 as 0.
		byte[] bID = newOO.chSearchName.getBytes(Charset.forName("UTF-8"));
		for (int i = 0; i < Math.min(bID.length, 16); i++) {
			packetData[i + offset] = bID[i];
			Log.i(TAG, "sendData[" + (i + offset) + "] SearchName : "
					+ packetData[i + offset]);
		}
		offset += 16;

		packetData[offset] = (byte) AVC_SRH_ID_SET_NETWORK;
		Log.i(TAG, "sendData[" + (offset) + "] bID : " + packetData[offset++]);

		// The result byte comes from mOO because SearchApply copies only bID from mOO into newOO.
		packetData[offset] = (byte) (mOO.bResult & 0x000000FF);
		Log.i(TAG, "sendData[" + (offset) + "] Result : "
				+ packetData[offset++]);

		Log.d(TAG, "MAC = " + newOO.bMAC);
		// The MAC text loses its colons before getByteFF turns it into bytes; at most 6 bytes are
		// kept.
		byte[] bMAC = PelmetraLib
				.getByteFF(newOO.bMAC.replace(":", ""));
		for (int i = 0; i < Math.min(bMAC.length, 6); i++) {
			packetData[i + offset] = bMAC[i];
			Log.i(TAG, "sendData[" + (i + offset) + "] MAC : "
					+ packetData[i + offset]);
		}
		offset += 6;

		byte[] bUserName = newOO.chUsername.getBytes(Charset.forName("UTF-8"));
		for (int i = 0; i < Math.min(bUserName.length, 16); i++) {
			packetData[i + offset] = bUserName[i];
			Log.i(TAG, "sendData[" + (i + offset) + "] UserName : "
					+ packetData[i + offset]);
		}
		offset += 16;

		byte[] bChPassword = newOO.chPassword
				.getBytes(Charset.forName("UTF-8"));
		for (int i = 0; i < Math.min(bChPassword.length, 16); i++) {
			packetData[i + offset] = bChPassword[i];
			Log.i(TAG, "sendData[" + (i + offset) + "] Password : ***");
		}
		offset += 16;

		// Each dotted part becomes one byte: a part parseOctet cannot read becomes 0, values over
		// 255 keep their low 8 bits (300 becomes 44), and fewer than four parts leave zero bytes.
		String[] bIP = newOO.bIP.split("\\.");
		for (int i = 0; i < Math.min(bIP.length, 4); i++) {
			packetData[i + offset] = (byte) (parseOctet(bIP[i]) & 0xff);
			Log.i(TAG, "sendData[" + (i + offset) + "] IP : "
					+ (packetData[i + offset] & 0xff));
		}
		offset += 4;

		String[] bNetmask = newOO.bNetmask.split("\\.");
		for (int i = 0; i < Math.min(bNetmask.length, 4); i++) {
			packetData[i + offset] = (byte) (parseOctet(bNetmask[i]) & 0xff);
			Log.i(TAG, "sendData[" + (i + offset) + "] Netmask : "
					+ (packetData[i + offset] & 0xff));
		}
		offset += 4;

		String[] bGateway = newOO.bGateway.split("\\.");
		for (int i = 0; i < Math.min(bGateway.length, 4); i++) {
			packetData[i + offset] = (byte) (parseOctet(bGateway[i]) & 0xff);
			Log.i(TAG, "sendData[" + (i + offset) + "] Gateway : "
					+ (packetData[i + offset] & 0xff));
		}
		offset += 4;

		String[] bDns = newOO.bDns.split("\\.");
		for (int i = 0; i < Math.min(bDns.length, 4); i++) {
			packetData[i + offset] = (byte) (Integer.parseInt(bDns[i]) & 0xff);
			Log.i(TAG, "sendData[" + (i + offset) + "] Dns : "
					+ (packetData[i + offset] & 0xff));
		}
		offset += 4;

		// Port goes low byte first: 8080 (0x1F90) is sent as 0x90 then 0x1F.
		packetData[offset] = (byte) ((newOO.wPort) & 0x00FF);
		Log.i(TAG, "sendData[" + offset + "] Port : "
				+ packetData[offset++]);
		packetData[offset] = (byte) ((newOO.wPort >> 8) & 0x00FF);
		Log.i(TAG, "sendData[" + offset + "] Port : "
				+ packetData[offset++]);

		// Copied from newOO in the same low-then-high byte order.
		packetData[offset] = (byte) ((newOO.wCheckSum) & 0x00FF);
		Log.i(TAG, "sendData[" + offset + "] CheckSum : "
				+ packetData[offset++]);
		packetData[offset] = (byte) ((newOO.wCheckSum >> 8) & 0x00FF);
		Log.i(TAG, "sendData[" + offset + "] CheckSum : "
				+ packetData[offset++]);

		byte[] bPrivate = newOO.chPrivate.getBytes(Charset.forName("UTF-8"));
		for (int i = 0; i < Math.min(bPrivate.length, 128); i++) {
			packetData[i + offset] = bPrivate[i];
			Log.i(TAG, "sendData[" + (i + offset) + "] Private : ***");
		}
		sendMessage(packetData);
	}

	/**
	 * Turns one dotted-address part into an int, giving 0 for text that is not a decimal integer
	 * so one bad part does not stop the packet.
	 */
	private int parseOctet(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Broadcasts the request to port 7777 from a temporary socket, then starts a thread bound to
	 * port 3332 that passes datagrams from mOO.bIP to ParseData until SocketFinish is set. After
	 * 4000 ms a main-thread timer interrupts that thread, closes its socket, and reports failure
	 * if no reply was accepted.
	 */
	private void sendMessage(byte[] msg) {

		int port = 7777;

		Log.i(TAG, "sendMessage");
		// Reset before listening so a flag left by an earlier Apply cannot hide this reply or the
		// timeout.
		SocketFinish = false;
		// This runs on the main thread; the permissive policy lets the network send happen there
		// without StrictMode raising a network-on-main-thread error.
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy);

		DatagramSocket sendSocket = null;
		try {
			sendSocket = new DatagramSocket();
			sendSocket.setBroadcast(true);

			DatagramPacket sendPacket = new DatagramPacket(msg, msg.length,
					InetAddress.getByName(System.getProperty("255.255.255.255", "255.255.255.255")), port);
			sendSocket.send(sendPacket);
			Log.i(TAG,
					"Broadcast packet sent to: " + sendPacket.getAddress());
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage());
		} finally {
			// The send socket is closed whether or not the send failed; a failed send still falls
			// through to the listener and the timeout.
			if (sendSocket != null)
				sendSocket.close();
		}

		mThread = new Thread(new Runnable() {
			public void run() {
				dSocket = null;
				try {
					dSocket = new DatagramSocket(3332,
							InetAddress.getByName("0.0.0.0"));
					dSocket.setBroadcast(true);

					// interrupt() alone does not unblock a DatagramSocket receive, so the timeout
					// also closes dSocket; the resulting SocketException ends the loop.
					while (!SocketFinish
							&& !mThread.isInterrupted()) {
						byte[] recvBuf = new byte[1024];

						DatagramPacket receivePacket = new DatagramPacket(
								recvBuf, recvBuf.length);

						dSocket.receive(receivePacket);

						String recvAddr = receivePacket.getAddress
								().getHostAddress();

						// Replies from other hosts, and any that arrive after a match, are
						// ignored.
						if (recvAddr.equals(mOO.bIP) && !SocketFinish) {
							ParseData(recvAddr,
									receivePacket.getData(),
									receivePacket.getLength());
						}
					}
				} catch (SocketException e) {
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (dSocket != null)
						dSocket.close();
					Log.i(TAG, "done............");
				}
			}

		});
		mThread.start();

		// Created on the main thread, so the timeout runs on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mThread.interrupt();
				if (dSocket != null)
					dSocket.close();
				// An accepted reply was already reported through ShowSetupNetworkHandler, so only
				// a missing reply becomes a failure here.
				if (!SocketFinish) {
					ShowSetupNetwork(0);
				}
			}
		}, 4000);
	}

	/**
	 * Runs on the receive thread. Accepts only packets of at least 204 bytes whose bytes 18, 19
	 * and 20 are 0, 14 and 83, and reads the result from byte 17 as 0 to 255. Setting SocketFinish
	 * stops the loop and the timeout's failure report.
	 */
	private void ParseData(String IP, byte[] data, int packetLen) {

		Log.i(TAG, "@@@@@ Packet from: " + IP);

		if (packetLen < 204) {
			return;
		}

		if (data[16 + 2] == 0 && data[16 + 3] == 14 && data[16 + 4] == 83) {

			final int bResult = (data[16 + 1] & 0xFF);
			Log.i(TAG, "@@@@@ bResult: " + bResult);
			SocketFinish = true;

			ShowSetupNetworkHandler.sendEmptyMessage(bResult);
		}
	}

	/**
	 * Carries the result in msg.what to ShowSetupNetwork on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler ShowSetupNetworkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowSetupNetwork(msg.what);
		}
	};

	/**
	 * Hides the loading dialog and reports the outcome. Only 1 is success, which continues into
	 * SearchOK to return the address; any other value, including the timeout's 0, re-enables
	 * Apply. Reached only in new mode, where tvSearchStatus was looked up.
	 */
	private void ShowSetupNetwork(int result) {
		showLoadingDialog(false);

		if (result == 1) {
			PelmetraLib.showToast(this, R.string.lnsApplyOk);
			tvSearchStatus.setText(R.string.lnsApplyOk);
			SearchOK();
		} else {
			PelmetraLib.showToast(this, R.string.lnsApplyFail);
			tvSearchStatus.setText(R.string.lnsApplyFail);
			btnSearchApply.setEnabled(true);
		}
	}

	/**
	 * Hands the address, port, login and MAC to DeviceDetail._CallbackFormDetail, sets
	 * DeviceSearch.Finish_Flag and finishes with RESULT_OK. The SearchOkFlag check makes later
	 * calls from the dialog, the fallback or a second success do nothing.
	 */
	private void SearchOkToBack() {
		Log.d("CloudSearch", "SearchOkToBack() SearchOkFlag=" + SearchOkFlag);
		if (!SearchOkFlag) {
			SearchOkFlag = true;
			Log.d("CloudSearch", "SearchOkToBack() returnIP => " + returnIP);
			DeviceDetail._CallbackFormDetail(returnIP,
					etSearchPort.getText().toString(),
					etSearchUserName.getText().toString(),
					etSearchPassword.getText().toString(),
					tvSearchMAC.getText().toString());
			DeviceSearch.Finish_Flag = true;
			DeviceSearchForm.this.setResult(RESULT_OK, null);
			finish();
		}
	}

	/**
	 * Choice dialog from SearchOK, kept so the five-second fallback can dismiss it.
	 */
	private AlertDialog ddnsDialog;

	/**
	 * Shows only the rows the type uses: the IP, netmask and gateway rows for Static, the PPPoE
	 * account rows for PPPoE, and none of them for DHCP. Uses views looked up only in new mode, so
	 * it must not run in old mode.
	 */
	private void updateFormDisplay() {
		switch (NetworkType) {
		case NETWORK_STATIC:
			ivIPAddHR.setVisibility(View.VISIBLE);
			llSearchIPAdd.setVisibility(View.VISIBLE);
			llSearchNetMask.setVisibility(View.VISIBLE);
			llSearchGateway.setVisibility(View.VISIBLE);
			llSPPPoEUserName.setVisibility(View.GONE);
			llSPPPoEPassword.setVisibility(View.GONE);
			break;
		case NETWORK_PPPOE:
			ivIPAddHR.setVisibility(View.VISIBLE);
			llSPPPoEUserName.setVisibility(View.VISIBLE);
			llSPPPoEPassword.setVisibility(View.VISIBLE);
			llSearchIPAdd.setVisibility(View.GONE);
			llSearchNetMask.setVisibility(View.GONE);
			llSearchGateway.setVisibility(View.GONE);
			break;
		case NETWORK_DHCP:
			ivIPAddHR.setVisibility(View.GONE);
			llSPPPoEUserName.setVisibility(View.GONE);
			llSPPPoEPassword.setVisibility(View.GONE);
			llSearchIPAdd.setVisibility(View.GONE);
			llSearchNetMask.setVisibility(View.GONE);
			llSearchGateway.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Creates the non-cancelable spinner on first show; hiding dismisses it and drops the
	 * reference, so the next show builds a new one. An IllegalArgumentException from dismiss is
	 * ignored.
	 */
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
				try {
					loadingDialog.dismiss();
				} catch (IllegalArgumentException e) {
				}
				loadingDialog = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every finish, including the null-mOO exit and the touch-outside close, plays the exit
	 * transition after super.finish().
	 */
	@Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}

	/**
	 * A touch that CheckTouchWinOutside reports as outside the window finishes the screen; the
	 * flag keeps later events from finishing it again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose
				&& PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}

		return super.onTouchEvent(event);
	}
}
