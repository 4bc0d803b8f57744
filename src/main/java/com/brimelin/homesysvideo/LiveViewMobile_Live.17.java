package com.brimelin.homesysvideo;

import android.os.AsyncTask;
import java.util.Locale;

public class LiveViewMobile_Live implements TypeDefine {
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();
	// IPCAM Profiles
	private int IPCamDeviceId = 0;
	private String[] IPCamProfileDescArr;
	private boolean needKeepCamFixed = false;

	private boolean TryMachineFlag = false;
	private boolean IsNoCapInfoFlag = false;// 無法取得CapInfo
	private boolean MultiStreamFlag = true;
	private MachineTask machinetask;
	private CifTask ciftask; // GET CIF VIDEO
	public boolean LoginOkFlag = false; // 登入完成旗標
	private boolean EverLoginOkFlag = false; // 曾經登入完成

	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPostExecute(String strResult) {
			// After one successful login, a late result arriving while login has since failed is
			// only logged, so a reconnect cannot rebuild state from a stale answer.
			if (EverLoginOkFlag && !LoginOkFlag) { // 重新connect反而進入登入失敗不處理
				LOG(TypeDefine.LL.W, "CapabilityTask onPostExecute() but login NOT!");
			} else {
				// 作成 OO 各チャンネル ctrl flag
				if (o.VideoChNum < 1) {
					// At least one channel, so the arrays below always have index 0, which the
					// single-camera branch reads and writes.
					o.VideoChNum = 1;
				}
				// Every per-channel flag array is reallocated on each result, clearing all flags
				// from any earlier run.
				o.myPtzPan = new boolean[o.VideoChNum];
				o.myPtzTilt = new boolean[o.VideoChNum];
				o.myPtzZoom = new boolean[o.VideoChNum];
				o.myPtzFocus = new boolean[o.VideoChNum];
				o.myPtzAutoTrack = new boolean[o.VideoChNum];
				o.myPtzPreset = new boolean[o.VideoChNum];
				o.myPtzAutoPan = new boolean[o.VideoChNum];
				o.myPtzSmartZoom = new boolean[o.VideoChNum];
				o.myPtzSmartZoom10 = new boolean[o.VideoChNum];
				o.myPtzIRControl = new boolean[o.VideoChNum];
				o.myPtzIRControlOn = new boolean[o.VideoChNum];
				o.myDvrDCCS = new boolean[o.VideoChNum];
				// Dvr 電子數位PTZ
				o.myPtzDPTZ = false;
				o.myPtzDPTZOn = false;
				o.myRecord = new boolean[o.VideoChNum];
				o.myPtzEPTZ = new boolean[o.VideoChNum];
				o.myDvrQuickPtz = new boolean[o.VideoChNum];
				LOG(TypeDefine.LL.I, "CapabilityTask strResult=>" + strResult);
				if (strResult != null) {
					// 有抓到cap資料,正確
					if (o.IsNVR || o.IsHybrid) {
						String str_ChList = "";
						str_ChList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
						o.AudioOutChannelList = str_ChList;
					}
					String myDevice = "";
					myDevice = PelmetraLib.getCgiVal(strResult, "Device=");
					String myDeviceName = "";
					myDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
					// "IPCAM" in either Device or DeviceName marks an IP camera.
					if (myDevice.indexOf("IPCAM") != -1
						|| myDeviceName.indexOf("IPCAM") != -1) {
						o.IsIPCam = true;
					}
					if (o.IsIPCam) {
						String DeviceID = PelmetraLib.getCgiVal(strResult, "DeviceID=");
						try {
							// On a parse failure IPCamDeviceId keeps its earlier value, which
							// starts at 0.
							IPCamDeviceId = Integer.parseInt(DeviceID);
						} catch (Exception ex) {
						}
					}
								String mobileFormat = PelmetraLib.getCgiVal(
										strResult, "Capability.Video.MobileFormat=");
								// No MobileFormat means the format must be probed: a CIF task
								// starts now with the current VideoFormat, and TryMachineFlag
								// makes the login check start MachineTask too.
								if (mobileFormat != null
										&& !mobileFormat.equals("")) {
									//有MobileFormat表示可無需machine test
									o.IsMobileFormat = true;
									o.VideoFormat = mobileFormat
											.toLowerCase(Locale
													.getDefault());
								} else {
									//無mobileFormat信息, 需做machine test
									TryMachineFlag = true;
									o.IsMobileFormat = false;
									//New cif 
									ciftask = new CifTask();
									PelmetraLib
											.executeAsyncTask(
													ciftask,
													new String[] { "CIF", o.VideoFormat });
								}

					if (o.VideoFormat.equals("h.264")) {
						o.VideoFormat = "h264";
					}
					String str_Method = PelmetraLib.getCgiValWithDefault(strResult,
							"Capability.PushVideo.Method=", "Redirect");
					// A missing key defaults to "Redirect", so NewPushMethod is true only for an
					// explicit "Direct".
					o.NewPushMethod = str_Method.equals("Direct");
					String VideoResolution = "";
					VideoResolution = PelmetraLib.getCgiVal(strResult,
							"Capability.Video.Resolution=");
					if (!VideoResolution.equals("")) {
						// Only entries followed by a comma are dropped, e.g. "QXGA,SXGA,VGA"
						// becomes "VGA".
						VideoResolution = VideoResolution.replace("SXGA,", "");
						VideoResolution = VideoResolution.replace("QXGA,", "");
						o.VideoResolution = VideoResolution;
					}
					String MobileResolution = "";
					MobileResolution = PelmetraLib.getCgiVal(strResult,
							"MobileResolution=");
					if (!MobileResolution.equals("")) {
						// Entries look like RES/FORMAT. The first one whose RES matches the high
						// or sub-stream resolution sets VideoFormat, e.g. "VGA/H264,QVGA/MPEG4"
						// with HighResolution "QVGA" gives "mpeg4".
						String[] splitreso = MobileResolution.split(",");
						for (int i = 0; i < splitreso.length; i++) {
							String splitreso2[] = splitreso[i].split("/");
							if (splitreso2[0]
									.equals(o.HighResolution)
									|| splitreso2[0]
											.equals(o.SubStreamResolution)) {
								o.VideoFormat = splitreso2[1]
										.toLowerCase(Locale.getDefault());
								break;
							}
						}
						o.IsDvrMobileResolution = o.IsDVR;
					}
					o.SepMobileResolutionFlag = MobileResolution
							.indexOf("VGA/") != -1;
					if (o.SepMobileResolutionFlag) {
						o.QVGA_VideoFormat = (MobileResolution
								.indexOf("QVGA/MPEG4") != -1) ? "mpeg4" : "h264";
						// The leading comma keeps "QVGA/MPEG4" from matching, so VGA counts as
						// MPEG4 only when its entry is not first in the list.
						o.VGA_VideoFormat = (MobileResolution
								.indexOf(",VGA/MPEG4") != -1) ? "mpeg4" : "h264";
					}
					String myFamily = PelmetraLib.getCgiValWithDefault(strResult,
							"Device=", "DVR");
					// Device defaults to "DVR". A video server is handled as a DVR, so it takes
					// the per-channel branch below.
					o.IsVideoServer = myFamily.equals("VIDEO SERVER");
					if (o.IsVideoServer) {
						o.IsDVR = true;
						String myFunc = "";
						myFunc = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
						o.myAlarmOut = myFunc.indexOf("AlarmOutManual") != -1
								&& !o.GuestFlag;
						String myPeripherals = "";
						myPeripherals = PelmetraLib.getCgiVal(strResult,
								"Capability.Peripherals=");
						o.myMic = myPeripherals.indexOf("AudioOut") != -1
								&& !o.GuestFlag;
					}
					if (o.IsDVR || o.IsNVR) {
						// DVR/NVR: 各頻道能力
						o.myDvrDevType = new String[o.VideoChNum];
						o.myDvrPtzFlag = new boolean[o.VideoChNum];
						o.myDvrDeviceId = new int[o.VideoChNum];
						o.myDvrProtocol = new String[o.VideoChNum];
						o.myDvrAlarmOut = new boolean[o.VideoChNum];
						o.hasEZum = new boolean[o.VideoChNum];
						o.myEZum = new String[o.VideoChNum];
						o.myEZumOrg = new String[o.VideoChNum];
						o.IsNvrCh = new boolean[o.VideoChNum];
						// bit mask (hex) of channels with EZum
						String ezumChannels = PelmetraLib.getCgiVal(strResult,
								"Capability.Ezum.Channels=");
						int ezumMask;
						if (!ezumChannels.equals("")) {
							try {
								// Hex bitmask where bit i is channel i+1, e.g. "5" marks channels
								// 1 and 3. An empty or unparsable value gives 0.
								ezumMask = Integer.parseInt(ezumChannels, 16);
							} catch (Exception ex) {
								ezumMask = 0;
							}
						} else {
							ezumMask = 0;
						}
						for (int i = 0; i < o.VideoChNum; i++) {
							// Missing per-channel keys default to CAMERA, DeviceID 0 and protocol
							// NORMAL.
							String devType = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.DeviceType.CH" + (i + 1) + "=", "CAMERA");
							o.myDvrDevType[i] = devType;
							String chPtz = PelmetraLib.getCgiVal(strResult,
									"Capability.PTZ.CH" + (i + 1) + "=");
							o.myDvrPtzFlag[i] = isPtzDevice(chPtz, i);
							LOG(TypeDefine.LL.V, "o.myDvrPtzFlag[" + i + "]=" + o.myDvrPtzFlag[i]
									+ ", ptz=" + chPtz);
							String chDeviceId = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.DeviceID.CH" + (i + 1) + "=", "0");
							try {
								o.myDvrDeviceId[i] = Integer.parseInt(chDeviceId);
							} catch (Exception ex) {
								o.myDvrDeviceId[i] = 0;
							}
							String chProtocol = PelmetraLib.getCgiValWithDefault(strResult,
									"Capability.Protocol.CH" + (i + 1) + "=", "NORMAL");
							o.myDvrProtocol[i] = getProtocol(chProtocol, devType);
							o.myDvrDCCS[i] = devType.equals("DCCS");
							if (o.SuperFlag) {
								// Without SuperFlag, hasEZum keeps its default false for every
								// channel.
								o.hasEZum[i] = (ezumMask >> i & 1) > 0;
							}
							String chPeripherals = PelmetraLib.getCgiVal(strResult,
									"Capability.Peripherals.CH" + (i + 1) + "=");
							o.myPtzIRControl[i] = chPeripherals.indexOf("IRControl") != -1
									&& o.SuperFlag;
							o.myDvrAlarmOut[i] = chPeripherals.indexOf("AlarmOut") != -1
									&& o.SuperFlag;
							String chIRControlOn = PelmetraLib.getCgiVal(strResult,
									"Capability.IRControl.CH" + (i + 1) + "=");
							o.myPtzIRControlOn[i] = chIRControlOn.equals("AUTO");
							if (o.IsHybrid) {
								String sourceType = PelmetraLib.getCgiVal(strResult,
										"Capability.Video.SourceType.CH" + (i + 1) + "=");
								// On hybrid units, channels with source type "IP" are marked as
								// NVR channels.
								o.IsNvrCh[i] = sourceType.equals("IP");
							}
						}
					} else {// 單機攝影機
						String myPtz = "";
						// 取得 PTZ 能力,並由ptz control開始做控制
						myPtz = PelmetraLib.getCgiVal(strResult,
								"Capability.PTZ=");
						o.IsCamPTZ = isPtzDevice(myPtz, 0);
						// These copies are taken right after isPtzDevice(myPtz, 0), before
						// IRControl can turn IsCamPTZ on below.
						o.orgPtzPan = o.myPtzPan[0];
						o.orgPtzTilt = o.myPtzTilt[0];
						o.orgPtzZoom = o.myPtzZoom[0];
						LOG(TypeDefine.LL.V, "ptz=" + myPtz);

						// The FIXED check runs before IRControl is folded in, so a camera that has
						// only IRControl never sets needKeepCamFixed.
						if (o.IsCamPTZ)
							if (myDeviceName.indexOf("FIXED") != -1)
								needKeepCamFixed = true;

						String IsCamIRControl = "";
						IsCamIRControl = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
						o.myPtzIRControl[0] = IsCamIRControl.indexOf("IRControl") != -1
								&& o.SuperFlag;
						o.IsCamPTZ = o.IsCamPTZ
								|| o.myPtzIRControl[0]; // 單一攝影機只要有IRControl就有PTZ按鈕

						String IsCamIRControlOn = "";
						IsCamIRControlOn = PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");
						o.myPtzIRControlOn[0] = IsCamIRControlOn
								.equals("AUTO");

						String IsCamDPTZ = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
						o.myPtzDPTZOn = IsCamDPTZ.equals("ON") && !o.GuestFlag;
						
						String myFunction = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
						o.myAlarmOut = myFunction.indexOf(
								"AlarmOutManual") != -1
								&& !o.GuestFlag;
						o.myRecord[0] = myFunction
								.indexOf("ManualRecord") != -1
								&& o.SuperFlag;
						o.IsIpcamProfile = myFunction
								.indexOf("Profile") != -1;
						o.IsIpcamResolutionIndependent = myFunction
								.indexOf("ResolutionIndependent") != -1;
						o.IsIpcamFaceRecognition = myFunction
								.indexOf("VAFR") != -1
								&& o.SuperFlag;
						LOG(TypeDefine.LL.V, "capFunc=" + myFunction);
						LOG(TypeDefine.LL.I, "IsIpcamProfile="
								+ o.IsIpcamProfile);
						LOG(TypeDefine.LL.I, "IsIpcamResolutionIndependent="
								+ o.IsIpcamResolutionIndependent);
						LOG(TypeDefine.LL.I, "IsIpcamFaceRecognition="
								+ o.IsIpcamFaceRecognition);
		        		LOG(TypeDefine.LL.I, "HighResolution=" + o.HighResolution);
						if (o.IsIpcamProfile) {
							String ptmpl = PelmetraLib.getCgiVal(strResult,
									"Capability.Video.Profile.Count=");
							int pcount = Integer.parseInt(ptmpl);
							IPCamProfileDescArr = new String[pcount];
							final String[] IPCamProfileQualityArr = parent
									.getResources().getStringArray(
											R.array.quality);
							for (int i = 0; i < pcount; i++) {
								String tmpl = PelmetraLib.getCgiValWithDefault(
										strResult,
										"Capability.Video.Profile"
												+ (i + 1) + ".Format=",
										"H264");
								String resolpstr = " : " + PelmetraLib.getCgiValWithDefault(strResult,
										"Capability.Video.Profile"
												+ (i + 1) + ".Resolution=",
										"720x480");
								tmpl += resolpstr;

								String qualitypstr = PelmetraLib
										.getCgiValWithDefault(
												strResult,
												"Capability.Video.Profile"
														+ (i + 1) + ".Quality=",
												"NORMAL");
								// Best, High and Normal map to quality entries 0 to 2 and any
								// other value to entry 3, so R.array.quality needs at least four
								// items. Format H264, resolution 1280x720 and quality High give
								// "H264 : 1280x720 : " plus entry 1.
								if (qualitypstr.equalsIgnoreCase("Best"))
									tmpl += " : " + IPCamProfileQualityArr[0].toString();
								else if (qualitypstr.equalsIgnoreCase("High"))
									tmpl += " : " + IPCamProfileQualityArr[1].toString();
								else if (qualitypstr.equalsIgnoreCase("Normal"))
									tmpl += " : " + IPCamProfileQualityArr[2].toString();
								else
									tmpl += " : " + IPCamProfileQualityArr[3].toString();
								IPCamProfileDescArr[i] = tmpl;
							}
							// Profiles are numbered from 1 in the keys above, so Quality "0"
							// selects profile 1.
							o.IpcamProfileUse = Integer
									.parseInt(o.Quality) + 1;
						}
						String myIVS = "";
						myIVS = PelmetraLib.getCgiVal(strResult,
								"Capability.IVS=");
						boolean myFaceDetect = myIVS.indexOf("Face Detection") != -1;
						// Face detection is offered only when MultiStreamFlag is false.
						o.myFaceDetect = myFaceDetect && !MultiStreamFlag
								&& !o.GuestFlag;
						String myCamera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
						o.mySlowShutter = myCamera.indexOf("SlowShutter") != -1 && !o.GuestFlag;

						// LED and microphone come from the same Capability.Peripherals text as
						// IRControl.
						o.myLED = IsCamIRControl.indexOf("LED") != -1 && !o.GuestFlag;
						o.myMic = IsCamIRControl.indexOf("AudioOut") != -1 && !o.GuestFlag;
						o.AudioHelfDuplex = true;
					}

								// ----------------------------------------------
								// 自定義Mobile icon順序
								// ----------------------------------------------
								String icon = PelmetraLib.getCgiVal(strResult,
										"Capability.Mobile.Advance=");
								o.IsMobileAdvance = (icon.equals("YES") && o.SuperFlag);
								if (o.IsMobileAdvance) {
									parent.setSettingsEnable();
								}
								// setIconDisplay: count custom setting items
								icon = PelmetraLib.getCgiVal(strResult,
										"Capability.Mobile.Icon=");
								LOG(TypeDefine.LL.V, "MobileIcon=" + icon);
								boolean haFlag = false;
								if (icon != null && !icon.equals("")) {
									try {
										LOG(TypeDefine.LL.V, "o.GuestFlag=" + o.GuestFlag);
										// ShutterLevel replaces S-/S+. Only entries after a comma
										// are removed, e.g. "Z-,Z+,S-,S+,ShutterLevel" becomes
										// "Z-,Z+,ShutterLevel".
										if (icon.indexOf("ShutterLevel") != -1) {
											// ShutterLevel 取代 S-/S+
											icon = icon.replace(",S-", "");
											icon = icon.replace(",S+", "");
										}
										// A camera with slow shutter always gets a ShutterLevel
										// button, even if the device did not list one.
										if (icon.indexOf("ShutterLevel") == -1
												&& o.mySlowShutter) {
											icon = icon + ",ShutterLevel";
										}
										String[] SetArr = icon.split(",");
										// bottom bar button ids, in icon order
										int[] img = new int[SetArr.length];
										int i = 0;
										for (int s = 0; s < SetArr.length; s++) {
											if (SetArr[s].equals("Record"))
												img[i++] = 2022;
											else if (SetArr[s].equals("Preset")) {
												img[i++] = 2012;
												o.SupportPreset = !o.GuestFlag;
											} else if (SetArr[s]
													.equals("AutoPan"))
												img[i++] = 2013;
											else if (SetArr[s].equals("Z-"))
												img[i++] = 2010;
											else if (SetArr[s].equals("Z+"))
												img[i++] = 2011;
											else if (SetArr[s].equals("LED"))
												img[i++] = 2005;
											else if (SetArr[s]
													.equals("IRControl"))
												img[i++] = 2004;
											else if (SetArr[s]
													.equals("IRIntensity")) {
												// IRIntensity only enables the range settings read
												// below and adds no button.
												o.myIRIntensity = true;
											} else if (SetArr[s].equals("S-")
													&& o.mySlowShutter)
												img[i++] = 2015;
											else if (SetArr[s].equals("S+")
													&& o.mySlowShutter)
												img[i++] = 2016;
											else if (SetArr[s]
													.equals("ShutterLevel"))
												img[i++] = 2023;
											else if (SetArr[s]
													.equals("AlarmOut"))
												img[i++] = 2019;
											else if (SetArr[s]
													.equals("FaceDetect"))
												img[i++] = 2014;
											else if (SetArr[s].equals("VAFR"))
												img[i++] = 1999;
											else if (SetArr[s].equals("SZ"))
												img[i++] = 2008;
											else if (SetArr[s]
													.equals("AutoTracking"))
												img[i++] = 2006;
											else if (SetArr[s].equals("SZ_10"))
												img[i++] = 2007;
											else if (SetArr[s]
													.equals("FocusNear"))
												img[i++] = 2017;
											else if (SetArr[s]
													.equals("FocusFar"))
												img[i++] = 2018;

											else if (SetArr[s]
													.equals("FocusAssist"))
												img[i++] = 2025;

											else if (SetArr[s].equals("DPTZ")
													|| SetArr[s].equals("iDPTZ"))
												img[i++] = 2009;
											else if (SetArr[s].equals("ePTZ"))
												img[i++] = 2020;
											else if (SetArr[s]
													.equals("Privacy")
													&& o.SuperFlag)
											{
												img[i++] = 2021;
												o.myPrivacy = true;
											}
											else if (SetArr[s].equals("HA")) {
												haFlag = true;
												img[i++] = 2024;
											} else if (SetArr[s]
													.equals("AutoMove")
													&& !o.GuestFlag)
												img[i++] = 2027;
											else {
												LOG(TypeDefine.LL.W, "UnUsed MobileIcon => " + SetArr[s]);
											}
										}
										o.BBarBtnDispArr = new int[i];
										for (int ii = 0; ii < i; ii++)
											o.BBarBtnDispArr[ii] = img[ii];

										// Missing keys fall back to enhance 5, max 10 and min 1.
										if (o.myIRIntensity) {
											String tmpvaule = "5";
											tmpvaule = PelmetraLib
													.getCgiValWithDefault(
															strResult,
															"Capability.IRIntensity.Enhance=",
															"5");
											o.IRIntensityEnhance = Integer
													.parseInt(tmpvaule, 10);
											tmpvaule = "10";
											tmpvaule = PelmetraLib
													.getCgiValWithDefault(
															strResult,
															"Capability.IRIntensity.Max=",
															"10");
											o.IRIntensityMax = Integer
													.parseInt(tmpvaule, 10);
											tmpvaule = "1";
											tmpvaule = PelmetraLib
													.getCgiValWithDefault(
															strResult,
															"Capability.IRIntensity.Min=",
															"1");
											o.IRIntensityMin = Integer
													.parseInt(tmpvaule, 10);
										}
									} catch (Exception ex) {
										// Any exception here is only logged: the rest of the block
										// is skipped and the flow still goes on to the login
										// check.
										LOG(TypeDefine.LL.E, "MobileIcon => " + ex.toString());
										ex.printStackTrace();
									}
								} else {
									// Without an icon list there is no custom bar layout, and
									// presets stay available to everyone except guests.
									o.BBarBtnDispArr = null;
									o.SupportPreset = !o.GuestFlag;
								}

								// ------------------ check login status -------------------------
								if (haFlag) {
									CheckHaFolderReady(strResult);
								} else {
									if (TryMachineFlag) {
										machinetask = new MachineTask();
										PelmetraLib.executeAsyncTask(machinetask, new Integer[]{0});
									}else{
										getCapOk();
									}
								}
				} else {
					// 沒有抓到cap資料,錯誤
					IsNoCapInfoFlag = true;
					machinetask = new MachineTask();
					PelmetraLib.executeAsyncTask(machinetask, new Integer[]{0});
				}
			}
		}
	}//end of cap
}
