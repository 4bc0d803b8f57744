package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import java.util.Locale;

/**
 * Parses the device login response and sets live-view state and capability flags from it.
 */
public class LiveViewMobile_Live implements TypeDefine
{
	private LiveViewMobile parent;
	private String tmpResult;
	private AlertDialog DefaultAccDialog;

	private LiveOO o = new LiveOO();
	public int CurrentCH = 8020;
	public int newCurrentCH = CurrentCH;
	private int PushNotifyMaxChannel = 36;
	private String myPID = "";
	private boolean MultiStreamFlag = true;
	public boolean GotCacheLoginInfoFlag = false;
	private boolean defaultUserPassChecked = false;
	public boolean ReLoginFlag = false;
	private boolean TryMachineFlag = false;
	private CapabilityTask capabilityTask;
	private AutoUpgradeTask autoUpgradeTask;

	/**
	 * Branches are checked in priority order: unsupported device, default admin account,
	 * auto-upgrade, new firmware, then the full parse. The dialog callbacks call this again with
	 * flags off so that an answered prompt is skipped.
	 */
	private void ParseLogin(String res, boolean fromLogin, boolean allowUpgrade)
	{
		String mobile_NotSupport, newVer, newAutoVer, userLevel, lifeTime, product_id, productName, product_id_minor;
		boolean defaultAcc;
		boolean chkFwVers = allowUpgrade;

		try
		{
			if (res == null)
			{
				PelmetraLib.showToastHttpErr(parent, o);
				finish();
				return;
			}

			mobile_NotSupport = PelmetraLib.getCgiVal(res, "MobileNotSupport=");
			// The whole response is lower-cased before lookup, so these values are lower-case, and
			// "upgrading" is compared in that form.
			newAutoVer = PelmetraLib.getCgiVal(res.toLowerCase(Locale.getDefault()), "autoupgrade-newversion=");
			newVer = PelmetraLib.getCgiVal(res.toLowerCase(Locale.getDefault()), "new-version=");
			userLevel = PelmetraLib.getCgiValWithDefault(res, "User-Level=", "GUEST");

			lifeTime = PelmetraLib.getCgiValWithDefault(res, "Life-Time=", "INFINITE");
			productName = PelmetraLib.getCgiVal(res, "Product-Name=").toUpperCase(Locale.US);
			product_id = PelmetraLib.getCgiVal(res, "Product-ID=");

			o.SuperFlag = PelmetraLib.IsSupervisor(userLevel);
			o.GuestFlag = userLevel.equals("GUEST");
			o.LifeTime = PelmetraLib.GetLifeTime(lifeTime);

			defaultAcc = false;

			// The default-account warning applies only to a fresh, non-cloud supervisor login with
			// admin/admin.
			if (fromLogin && !o.IsCloud && o.SuperFlag)
			{
				if (o.Username.equals("admin") && o.Password.equals("admin"))
					defaultAcc = true;
			}

			// The product name is upper-cased, so any name containing "BOX" counts as unsupported.
			if (mobile_NotSupport.equals("1") || productName.indexOf("BOX") != -1)
			{
				PelmetraLib.showToast(parent, R.string.notSupport);
				finish();
			}
			else if (fromLogin && defaultAcc && !defaultUserPassChecked)
			{
				// Set before the dialog opens so the default-account prompt appears at most once
				// for this instance.
				defaultUserPassChecked = true;
				tmpResult = res;
				this.showDefaultAccDialog();
			}
			else if (chkFwVers && o.SuperFlag && !newAutoVer.equals(""))
			{
				if (o.IsAutoUpgrading)
				{
					PelmetraLib.showToast(parent, R.string.fwUpgrading);
					finish();
				}
				else
				{
					String info = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newAutoVer);

					PelmetraLib.NewAlertDialogBuilder(parent).setMessage(info).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
					{
						// Declining resumes parsing with both the default-account check and the
						// upgrade checks turned off, so the prompt cannot come back.
						public void onClick(DialogInterface dialog, int which)
						{
							ParseLogin(res, false, false);
						}
					}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							autoUpgradeTask = new AutoUpgradeTask();
							// The upgrade task gets 0 from the auto-upgrade prompt and 1 from the
							// new-version prompt.
							PelmetraLib.executeAsyncTask(autoUpgradeTask, new Integer[]{0});
						}
					}).show();
				}
			}
			else if (chkFwVers && o.SuperFlag && !newVer.equals("") && !o.HasNewVersion)
			{
				if (o.IsAutoUpgrading || newVer.equals("upgrading"))
				{
					// A device reporting "upgrading" is marked in the device list before this
					// screen closes.
					if (newVer.equals("upgrading"))
						DeviceList.ItemIsAutoUpgrading = true;

					PelmetraLib.showToast(parent, R.string.fwUpgrading);
					finish();
				}
				else
				{
					String info = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newVer);
					PelmetraLib.NewAlertDialogBuilder(parent).setTitle(o.Title).setMessage(info).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
					{
						// Declining saves HasNewVersion, so this prompt is not shown again for the
						// device, then parsing resumes with both checks off.
						public void onClick(DialogInterface dialog, int which)
						{
							DeviceList.ListReloadFlag = true;
							o.HasNewVersion = true;
							PelmetraLib.SetDeviceExtraDataPref(LiveViewMobile_Live.this.parent, 5, o);

							ParseLogin(res, false, false);
						}
					}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							autoUpgradeTask = new AutoUpgradeTask();
							PelmetraLib.executeAsyncTask(autoUpgradeTask, new Integer[]{1});
						}
					}).show();
				}
			}
			else
			{

				product_id_minor = PelmetraLib.getCgiVal(res, "Product-ID-Minor=");
				myPID = product_id_minor;
				o.ProductIdMinor = product_id_minor;
				o.IsNVR = product_id.equals("NVR") && !PelmetraLib.isDvrDepDevice(product_id_minor);
				o.Is80X = product_id.equals("35X");
				o.IsNvrBox = product_id_minor.equals("MT7628");

				o.FwVersion = PelmetraLib.getCgiVal(res, "Firmware-Version=");
				parent.tvStreamInfoVers.setText(o.FwVersion);

				String myMAC = PelmetraLib.getCgiVal(res, "MAC-Address=");

				LOG(TypeDefine.LL.I, "??? o.MAC=" + o.MAC + ", myMAC=" + myMAC);

				// A MAC that differs from the cached one, ignoring case and when both are
				// non-empty, drops the cached login info, asks the device list to log in again,
				// and stops parsing here.
				if (!o.MAC.equalsIgnoreCase(myMAC) && !o.MAC.equals("") && !myMAC.equals(""))
				{
					LOG(TypeDefine.LL.E, "ERR~ o.MAC=" + o.MAC + ", myMAC=" + myMAC + " Go reLogin");

					DeviceList.LiveUpdateItemStatus = true;
					DeviceList.LiveReloginFlag = true;
					DeviceList.LiveReloginMac = myMAC;

					LiveCacheInfo.DelCacheInfo(parent, o);
					ReLoginFlag = true;
					finish();
					return;
				}
				else
				{
					// The response MAC is adopted when no cached login was used or the stored MAC
					// is still empty.
					if (!GotCacheLoginInfoFlag || o.MAC.equals(""))
					{
						o.MAC = myMAC;
						DeviceList.LiveUpdateItemStatus = true;
						DeviceList.LiveReloginMac = myMAC;
					}

					o.IsDVR = productName.indexOf("DVR") != -1 || productName.indexOf("NVR") != -1;
					o.IsHybrid = productName.indexOf("HYBRID") != -1;
					LOG("IsDVR=" + o.IsDVR + ", IsNVR=" + o.IsNVR + ", IsHybrid=" + o.IsHybrid);

					String rtspPath = PelmetraLib.getCgiVal(res, "RTSP-Path=");
					o.IsHybridGoNvrRtspPath = o.IsHybrid && rtspPath.equals("live/video");

					o.IsDVR_DepSetCh = PelmetraLib.isDvrDepSetChDevice(product_id_minor);

					String su = PelmetraLib.getCgiValWithDefault(res, "Supervisor-Covert-Unlock=", "OFF");
					o.SupervisorCovertUnlock = o.SuperFlag && su.equals("ON");

					// Product-ID-Minor "8287" enables covert unlock even for non-supervisors.
					if (product_id_minor.equals("8287"))
						o.SupervisorCovertUnlock = true;

					LOG("Product-ID-Minor=" + product_id_minor + ", User-Level=" + userLevel);

					if (o.SuperFlag)
					{
						String brokenHdd = PelmetraLib.getCgiVal(res, "BrokenHddList=");
						if (!brokenHdd.equals(""))
							showHddBroken(brokenHdd);

						String hddStatus = PelmetraLib.getCgiVal(res, "Hdd-Status=");
						if (!hddStatus.equals(""))
							checkHddStatus(hddStatus);
					}

					String myCapabilities = PelmetraLib.getCgiVal(res, "Capability=");
					String myNewCapabilities = PelmetraLib.getCgiVal(res, "NewCapabilities=");
					String myPropertiesOption = PelmetraLib.getCgiVal(res, "Properties-Option=");
					int myCapValue = PelmetraLib.GetCapabilityValue(myCapabilities);
					// The push flags take either a capability bit or a Properties-Option keyword.
					// For example, a capability value of 0x800080 sets both push video and push
					// status.
					int myCapBit8 = (myCapValue & 0x80) > 0 ? 1 : 0;
					int myCapAlert = myPropertiesOption.indexOf("Push_Notify") != -1 ? 1 : 0;
					int myCapBit24 = (myCapValue & 0x800000) > 0 ? 1 : 0;
					int myCapBit24Str = myPropertiesOption.indexOf("alert-msg") != -1 ? 1 : 0;

					o.IsSupportIVS = (myCapValue & 0x20) > 0;
					o.IsSupportPushVideo = (myCapBit8 != 0 || myCapAlert != 0);
					o.IsSupportPushStatus = (myCapBit24 != 0 || myCapBit24Str != 0);

					int myNewCapValue = PelmetraLib.GetCapabilityValue(myNewCapabilities);
					o.IsSupportRuleEngine = (myNewCapValue & 0x8000) > 0 && o.SuperFlag;
					o.IsSupportARM = (myNewCapValue & 0x40000) > 0 && o.SuperFlag;

					if (o.IsSupportARM)
					{
						if (!DeviceList.hasArmDevice)
							DeviceList.ListReloadFlag = true;

						PelmetraLib.SetDeviceExtraDataPref(parent, 4, o);
					}

					String shortName = PelmetraLib.getCgiVal(res, "Product-ShortName=");
					boolean IsMultistreamIndep = (!shortName.equals("") && (shortName.indexOf("V_full_Indep") != -1 || shortName.indexOf("V_Indep") != -1));
					boolean MultiStream_4CH = (!shortName.equals("") && shortName.indexOf("V_Multistream") != -1) && IsMultistreamIndep;
					boolean isDvr793 = false;

					if (MultiStream_4CH)
					{
						o.Is4CH = true;
						o.IsMultistreamIndep = true;
					}
					else
					{
						isDvr793 = PelmetraLib.isDvr793Device(myPID);
						o.Is4CH = isDvr793;
					}

					o.IsIndep = o.IsNVR || isDvr793 || (o.IsMultistreamIndep && !o.DvrNetIndep.equals("false"));
					o.IsOldDvrChIndep = (IsMultistreamIndep && PelmetraLib.isOldDvrChIndep(myPID));

					String mPushNotifyMaxCH = PelmetraLib.getCgiValWithDefault(res, "PushNotify-MaxChannel=", "36");

					try
					{
						// A value that does not parse keeps the previous limit, which starts at
						// 36.
						PushNotifyMaxChannel = Integer.parseInt(mPushNotifyMaxCH, 10);
					}
					catch (Exception e)
					{
					}

					String mVideoChNum = PelmetraLib.getCgiValWithDefault(res, "Video-NbrOfSources=", "");
					String mAudioChNum = PelmetraLib.getCgiValWithDefault(res, "Audio-NbrOfSources=", "");

					// A missing or unparsable channel count sets TryMachineFlag.
					if (mVideoChNum.equals("") || mAudioChNum.equals(""))
						TryMachineFlag = true;

					if (!mVideoChNum.equals(""))
					{
						try
						{
							o.VideoChNum = Integer.parseInt(mVideoChNum, 10);
							o.IsSuperDvr = o.VideoChNum > 16;
							initSuperDvrParams();
							// The 4-channel flag survives only when the device reports exactly 4
							// video sources.
							o.Is4CH = o.Is4CH && o.VideoChNum == 4;
						}
						catch (Exception e)
						{
							TryMachineFlag = true;
						}
					}

					if (!mAudioChNum.equals(""))
					{
						try
						{
							o.AudioChNum = Integer.parseInt(mAudioChNum, 10);
						}
						catch (Exception e)
						{
							TryMachineFlag = true;
						}
					}

					LOG("VideoChNum=" + o.VideoChNum + ", AudioChNum=" + o.AudioChNum);

					if (!GotCacheLoginInfoFlag)
					{
						// Channel choice from the video source count: more than 4 gives 8020, an
						// NVR box with exactly 2 gives 8023, 2 to 4 gives 8017, and 0 or 1 gives
						// 1. For example, 16 sources give 8020 and 4 give 8017.
						CurrentCH = (o.VideoChNum > 1) ? (o.VideoChNum > 4 ? 8020 : ((o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017)) : 1;
						newCurrentCH = CurrentCH;

						String Logo = PelmetraLib.getCgiVal(res, "logo=");

						if (!Logo.equals(""))
						{
							// The loading dialog is hidden before the logo is checked.
							if (parent.loadingDialog != null)
								parent.loadingDialog.hide();

							CheckOemLogo(Logo);
						}
					}

					String OEM = PelmetraLib.getCgiVal(res, "OEM-Name=");

					// OEM names of 3 characters or fewer leave IsDVR_KPD unchanged.
					if (OEM != null && OEM.length() > 3)
					{
						String oemPrefix = OEM.substring(0, 3);
						o.IsDVR_KPD = (oemPrefix.equals("KPD") || oemPrefix.equals("790") || oemPrefix.equals("791") || oemPrefix.equals("792")) && !o.Is4CH;
						o.IsDVR_KPD = o.IsDVR_KPD && myPID.indexOf("677") == -1 && !myPID.equals("679");
					}

					o.OemName = OEM;

					String myFormat = PelmetraLib.getCgiVal(res, "Stream-Format=");
					MultiStreamFlag = myFormat.equals("MULTI");

					String myRecordPathSupport = PelmetraLib.getCgiVal(res, "RecordPathSupport=");
					String myRecordStreamSupport = PelmetraLib.getCgiVal(res, "RecordStreamSupport=");
					String myRateControlChange = PelmetraLib.getCgiVal(res, "SupportRateControlChange=");
					String myAlarmOutControl = PelmetraLib.getCgiVal(res, "AlarmOutControl=");
					String myAudioMuteSupport = PelmetraLib.getCgiVal(res, "AudioMuteSupport=");
					String myRtspPathPlayback = PelmetraLib.getCgiVal(res, "RTSP-Path-Playback=");
					String myDefMultiStream = PelmetraLib.getCgiVal(res, "DefaultMultiStream=");

					o.IsSupportRecordPath = myRecordPathSupport.equals("YES");
					o.IsSupportLiveStream = myRecordStreamSupport.equals("YES");
					o.IsDVR_RecordStream = myRecordPathSupport.equals("YES") && (!o.IsNVR) && o.HighResolution.equals("Record");
					o.IsSupportFrameRateControl = myRateControlChange.equals("YES");
					o.IsSupportAlarmOutControl = myAlarmOutControl.equals("YES");
					o.IsSupportAudioMute = myAudioMuteSupport.equals("YES");
					o.IsSupportRtspPlayback = myRtspPathPlayback.equals("playback/video");
					o.IsSupportNvrStream = !myDefMultiStream.equals("");
					LOG("IsSupportFrameRateControl=" + o.IsSupportFrameRateControl + ", myFRC=" + myRateControlChange);

					// An NVR with no stream choice yet gets "Live" if live stream recording is
					// supported, else "Sub".
					if (o.IsNVR && o.HighResolution.equals("false"))
						o.HighResolution = o.IsSupportLiveStream ? "Live" : "Sub";

					String sDownloadMethod = PelmetraLib.getCgiValWithDefault(res, "DownloadMethod=", "0");
					o.DownloadMethod = Integer.parseInt(sDownloadMethod);

					String mobileDownloadEvent = PelmetraLib.getCgiVal(res, "Mobile-DownloadEvent=");

					if (mobileDownloadEvent != null)
					{
						if (!mobileDownloadEvent.equals(""))
							o.MobileEventBtns = mobileDownloadEvent;
					}

					if (PelmetraLib.isOldMpeg4Dvr(productName, product_id_minor))
					{
						showOldMpeg4Dvr();
					}
					else
					{
						if (!o.IsNVR && !o.GuestFlag)
						{
							LiveViewMobile.Resolution_Independent = (myPropertiesOption.indexOf("Resolution_Independent") != -1);
						}

						capabilityTask = new CapabilityTask();
						PelmetraLib.executeAsyncTask(capabilityTask, new Integer[]{0});
					}
				}
			}
		}
		catch (Exception err)
		{
			// Errors are only logged. The screen is not closed, and later steps such as the
			// capability task do not run.
			LOG(TypeDefine.LL.E, "ParseLogin() error=" + err);
			err.printStackTrace();
		}
	}

	private void showDefaultAccDialog()
	{
		// Activity.isDestroyed exists from API 17. Below that, the dialog is shown without the
		// check.
		if (android.os.Build.VERSION.SDK_INT >= 17)
		{
			if (parent.isDestroyed())
				return;
		}

		LayoutInflater factory = parent.getLayoutInflater();
		View dialogView = factory.inflate(R.layout.default_account_ask, null);

		DefaultAccDialog = PelmetraLib.NewAlertDialogBuilder(parent).create();

		DefaultAccDialog.setView(dialogView, 0, 0, 0, 0);
		DefaultAccDialog.setCancelable(false);
		DefaultAccDialog.setCanceledOnTouchOutside(false);
		DefaultAccDialog.show();

		Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
		Button btnNeutral = (Button) dialogView.findViewById(R.id.btnNeutral);
		Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

		// Only the positive and neutral choices are offered.
		btnNegative.setVisibility(View.GONE);

		btnPositive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DefaultAccDialog.dismiss();
				showModifyDefaultAccDialog();
			}
		});

		// Continuing re-parses the stored response with fromLogin false, so this prompt is
		// skipped, while the upgrade checks still run.
		btnNeutral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DefaultAccDialog.dismiss();
				ParseLogin(tmpResult, false, true);
			}
		});
	}

	/**
	 * Shows the broken disk list with one trailing "&" removed and the rest joined by commas. For
	 * example, "1&2&" becomes "1, 2". The caller passes only non-empty text.
	 */
	private void showHddBroken(String brokenHdd)
	{
		try
		{
			final String mTitle = parent.getString(R.string.alert);
			String mBrokenHdd = brokenHdd;
			String lastChar = mBrokenHdd.substring(mBrokenHdd.length() - 1);

			if (lastChar.equals("&"))
				mBrokenHdd = mBrokenHdd.substring(0, mBrokenHdd.length() - 1);

			final String mErrMsg = String.format(parent.getString(R.string.errHddBroken), mBrokenHdd.replace("&", ", "));

			PelmetraLib.showAlarmDialog(parent, mTitle, mErrMsg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any status without "Ready" raises a non-cancelable alert. Confirming it marks the disk as
	 * clearing and closes this screen.
	 */
	private void checkHddStatus(String hddStatus)
	{
		if (hddStatus.indexOf("Ready") < 0)
		{
			PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.alert).setMessage(R.string.errHddClear).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					o.IsHddClearing = true;
					DeviceList.LiveUpdateItemStatus = true;
					finish();
				}
			}).show();
		}
	}
}
