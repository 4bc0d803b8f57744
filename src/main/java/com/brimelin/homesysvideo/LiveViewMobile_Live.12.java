package com.brimelin.homesysvideo;
import android.os.AsyncTask;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine{
	private LiveViewMobile parent;
	
	public LiveJNILib mLiveLib;
	public int mMsg = 0XFF;

	private LiveOO o = new LiveOO();
	private int IPCamDeviceId = 0;
	public int CurrentCH = 8020;
	
	public boolean LoginOkFlag = false;

	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		int errCode = 0;
		String setCmdStr = "";

		@Override
		protected String doInBackground(Integer... params) {

			String strUrl;

			if (o.GuestFlag) {
				return "GUEST";
			}
			int CmdId = params[0];
			if (CmdId >= PelmetraLib.DVR_COM.length) {
				CmdId = CmdId - 8000;
			}

			if (CmdId >= 1 && CmdId < PelmetraLib.DVR_COM.length) {
				String strData = "02%20" + PelmetraLib.DVR_COM[CmdId] + "%2000";
				strUrl = "http://" + o.URI
						+ "/cgi-bin/user/Serial.cgi?action=write"
						+ "&device=MASTER&data=" + strData;

				HttpGet httpRequest = new HttpGet(strUrl);
				httpRequest.addHeader("Authorization", "Basic "
						+ o.LoginAuth);

				setCmdStr = "Set " + PelmetraLib.DVR_COM_STR[CmdId];
				try {

					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);

					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						return strResult;
					} else {
						errCode = httpResponse.getStatusLine().getStatusCode();
						errStr = httpResponse.getStatusLine()
								.getReasonPhrase();
						return "FAILED";
					}

				} catch (Exception e) {
					errStr = "HTTP Error: " + e.getMessage();
					return "FAILED";
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String strResult) {

			if (strResult.equals("FAILED")) {
				if (errCode == 403) {
					errStr = parent.getString(R.string.errHttp403);
				}
				LoginErrorHandle(R.string.errCommand, errStr);
			} else if (strResult.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else {
				if (PelmetraLib.isErr(parent, strResult))
					return;
				LOG(LL.V, setCmdStr + " OK.");
			}
		}
	}

	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		int errCode = 0;

		@Override
		protected String doInBackground(Integer... params) {
			if (CurrentCH > o.VideoChNum)
				return "0\nOK\n";

			if (o.GuestFlag) {
				return "GUEST";
			}

			String strUrl;

			try {
				int x = parent.HotPointX;
				int y = parent.HotPointY;

				String strData;
				if (o.IsIPCam || o.IsGoNvr) {

					boolean ePTZ;
					String preset_type;

					int ch = CurrentCH - 1;
					ePTZ = o.myPtzEPTZ[ch];
					if (ePTZ)
						ePTZ = parent.ePTZ_On;

					strUrl = "http://" + o.URI
							+ "/cgi-bin/user/PTZ.cgi?action=set" + "&info="
							+ (ePTZ ? "eptz" : "coordinates") + "&PointX=" + x
							+ "&PointY=" + y + "&Resolution="
							+ parent.PanelWidth + "x" + parent.PanelHeight;

					/**
					 * for DPTZ
					 */
					if (params[0] == 1 && o.myPtzDPTZ
							&& o.myPtzDPTZOn) {
						preset_type = "zoom_max";
						strUrl += "&preset_type=" + preset_type;
					}

					if (ePTZ) {
						strUrl += "&ROI=" + "1" + "&eptz=" + getEPTZSource();
						if(o.IsGoNvr)
							strUrl += "&Resolution=ROI_MOBILE";
					}
					if (mLiveLib.profileIndex > 0) {
						o.IpcamProfileUse = mLiveLib.profileIndex;
					}
					if (o.IsGoNvr) {
						strUrl += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
					if (o.IsIpcamProfile) {
						strUrl += "&Profile=" + o.IpcamProfileUse;
					}
				} else {
					strData = "action=write&device=SLAVE&channel="
							+ CurrentCH
							+ "&data="
							+ PelmetraLib.getDvrPtzHotPointStr(x, y,
									parent.PanelWidth, parent.PanelHeight,
									o.myDvrDeviceId[CurrentCH - 1]);

					strUrl = "http://" + o.URI
							+ "/cgi-bin/user/Serial.cgi?" + strData;
				}

				LOG(LL.V, "SetHotPointTask uriAPI=" + strUrl);

				HttpGet httpRequest = new HttpGet(strUrl);
				httpRequest.addHeader("Authorization", "Basic "
						+ o.LoginAuth);

				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					return strResult;
				} else {
					errCode = httpResponse.getStatusLine().getStatusCode();
					errStr = httpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
			}
			catch (Exception e) {
				errStr = e.getMessage();
				return "FAILED";
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetHotPointTask strResult=" + strResult);
			if (strResult.equals("FAILED")) {
				LOG(LL.I, "SetHotPointTask errCode=" + errCode
						+ ", errStr=" + errStr);
				if (errCode == 403) {
					errStr = parent.getString(R.string.errHttp403);
				}
				PelmetraLib.showToast(parent, errStr, o);
			} else if (strResult.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else {
				if (PelmetraLib.isErr(parent, strResult))
					return;
			}
		}
	}

	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
		int cmdId = 0;
		String errStr = "";
		int errCode = 0;

		@Override
		protected String doInBackground(Integer... params) {

			if (o.GuestFlag) {
				return "GUEST";
			}

			cmdId = params[0];

			String strUrl;
			String protocol = "NORMAL";
			int deviceId = 1;
			strUrl = "http://" + o.URI
					+ "/cgi-bin/user/Serial.cgi?action=write";

			if (o.IsIPCam || o.IsGoNvr) {
				if (o.IsGoNvr) {
					try {
						protocol = o.myDvrProtocol[CurrentCH - 1];
						deviceId = o.myDvrDeviceId[CurrentCH - 1];
					} catch (Exception e) {
						deviceId = 1;
					}
				} else {
					deviceId = IPCamDeviceId;
				}
				if(o.IsVideoServer){
					strUrl += "&device=SLAVE&channel=1"
							+ "&data=" + PelmetraLib.getPtzCmdStr(cmdId, deviceId, protocol) + "%20";					
				}else{
					strUrl += "&device=MASTER" + "&data="
							+ PelmetraLib.getPtzCmdStr(cmdId, deviceId, protocol) + "%20";
				}
						
				if(mLiveLib.profileIndex > 0) {
			        o.IpcamProfileUse = mLiveLib.profileIndex;	        
				}

				if (o.IsGoNvr) {
					strUrl += PelmetraLib
							.getNvrRedirectPath(o, CurrentCH);
				} else if (o.IsIpcamProfile) {
					strUrl += "&profile=" + o.IpcamProfileUse;
				}
			} else {

				/* extract DVR DeviceId & Protocol for Hybrid/ DVR */
				try {
					protocol = o.myDvrProtocol[CurrentCH - 1];
					deviceId = o.myDvrDeviceId[CurrentCH - 1];

					/* the command is only added when the channel's device data could be read */
					try {
						/* DCCS channels use turbo step 1 */
						String pref_turbo_step = PelmetraLib.pref_turbo_step;
						if (o.myDvrDCCS[CurrentCH - 1]) {
							PelmetraLib.pref_turbo_step = "1";
						}

						strUrl += "&device=SLAVE&channel=" + CurrentCH
								+ "&data=";

						if (o.IsHybrid
								&& o.myDvrDCCS[CurrentCH - 1]
								&& cmdId >= PelmetraLib.PTZ_MOVE_LEFT_UP
								&& cmdId <= PelmetraLib.PTZ_MOVE_DOWN) {
							strUrl += PelmetraLib.getPtzCmdStr(cmdId, deviceId, "TVI") + "%20";
						} else {
							strUrl += PelmetraLib.getPtzCmdStr(cmdId, deviceId, protocol) + "%20";
						}

						/* restore the turbo step */
						if (o.myDvrDCCS[CurrentCH - 1]) {
							PelmetraLib.pref_turbo_step = pref_turbo_step;
						}

					} catch (Exception e) {
					}
				} catch (Exception e) {
					deviceId = 1;
				}
			}

			try {
				if (protocol.equals("P-D") || protocol.equals("P-P")
						|| protocol.equals("S-E") || protocol.equals("S-T")) {

					if (!protocol.equals("S-E") && !protocol.equals("S-T")) {
						if (cmdId < PelmetraLib.PTZ_GOTO_PRESET1
								|| cmdId > PelmetraLib.PTZ_GOTO_PRESET6) {
							/* Pelco protocols get a stop command as second data */
							strUrl += "&data2="
									+ PelmetraLib.getPtzCmdStr(PelmetraLib.PTZ_STOP,
											deviceId, protocol);
						}
					} else {
						strUrl = strUrl.replace("action=write", "action=bypass");
					}
					if (cmdId == PelmetraLib.PTZ_ZOOM_IN || cmdId == PelmetraLib.PTZ_ZOOM_OUT
							|| cmdId == PelmetraLib.PTZ_FOCUS_NEAR || cmdId == PelmetraLib.PTZ_FOCUS_FAR
							|| cmdId == PelmetraLib.PTZ_MOVE_LEFT
							|| cmdId == PelmetraLib.PTZ_MOVE_RIGHT
							|| cmdId == PelmetraLib.PTZ_MOVE_UP || cmdId == PelmetraLib.PTZ_MOVE_DOWN) {
						runStopPelcoCmdQuick();
					}
				} else if (o.IsHybrid
						&& !o.myDvrDCCS[CurrentCH - 1]
						&& (cmdId == PelmetraLib.PTZ_ZOOM_IN || cmdId == PelmetraLib.PTZ_ZOOM_OUT
								|| cmdId == PelmetraLib.PTZ_FOCUS_NEAR
								|| cmdId == PelmetraLib.PTZ_FOCUS_FAR
								|| cmdId == PelmetraLib.PTZ_MOVE_LEFT
								|| cmdId == PelmetraLib.PTZ_MOVE_RIGHT
								|| cmdId == PelmetraLib.PTZ_MOVE_UP || cmdId == PelmetraLib.PTZ_MOVE_DOWN)) {
					runStopCmdHybridPtz();
				}
			} catch (Exception e) {
			}

			if(parent.ePTZ_On){
				strUrl += "&eptz=" + getEPTZSource();
			}
			LOG(LL.D, "o.IsGoNvr="+o.IsGoNvr+", o.IsDVR="+o.IsDVR+", protocol="+protocol);
			LOG(LL.D, "SetPtzCmdTask cmdId=" + cmdId + ", uriAPI="
					+ strUrl);

			HttpGet httpRequest = new HttpGet(strUrl);
			httpRequest.addHeader("Authorization", "Basic "
					+ o.LoginAuth);

			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					return strResult;
				} else {
					errCode = httpResponse.getStatusLine().getStatusCode();
					errStr = httpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}

			} catch (Exception e) {
				errStr = "HTTP Error: " + e.getMessage();
				return "FAILED";
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (!LoginOkFlag) {
				LOG(LL.W,
						"SetPtzCmdTask onPostExecute() but login NOT!");
				return;
			}
			LOG(LL.I, "SetPtzCmdTask strResult=" + strResult);
			if (strResult.equals("FAILED")) {
				if (errCode == 403) {
					errStr = parent.getString(R.string.errHttp403);
				}
				PelmetraLib.showToast(parent, errStr, o);
			} else if (strResult.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else {
				if (PelmetraLib.isErr(parent, strResult))
					return;

				if (cmdId >= PelmetraLib.PTZ_SET_PRESET1 && cmdId <= PelmetraLib.PTZ_SET_PRESET6) {
					PelmetraLib.showToast(parent, R.string.setPresetOk);
					if (cmdId == PelmetraLib.PTZ_SET_PRESET1) {
						o.CanGoPreset1 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET2) {
						o.CanGoPreset2 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET3) {
						o.CanGoPreset3 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET4) {
						o.CanGoPreset4 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET5) {
						o.CanGoPreset5 = true;
					} else if (cmdId == PelmetraLib.PTZ_SET_PRESET6) {
						o.CanGoPreset6 = true;
					}
				}
			}
		}
	}

	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... arg0) {
			LOG(LL.V, "DDD => logoutLivecTask() new Thread()");
			new Thread(new Runnable() {
				public void run() {
					try {
						LOG(LL.V,
								"DDD => logoutLivecTask() mMsg=" + mMsg);

						int msgCountDown = 20;
						int timeOutFlag = 20;
						while (mMsg == 0XFF && timeOutFlag-- > 0) {
							Thread.sleep(100);
							LOG(LL.V,
									"DDD => logoutLivecTask() Thread.sleep(100); -->"
											+ timeOutFlag);
						}
						LOG(LL.V,
								"DDD => LiveLogoutHandler.sendEmptyMessage(1);");
						LiveLogoutHandler.sendEmptyMessage(1);
						while (!(mMsg == -6 || mMsg == -7)
								&& msgCountDown-- > 0) {
							Thread.sleep(20);
						}

						if (mMsg != -7)
							Thread.sleep(200);
						LOG(LL.V,
								"DDD => LiveLogoutHandler.sendEmptyMessage(2);");
						LiveLogoutHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
			return null;
		}
	}
}
