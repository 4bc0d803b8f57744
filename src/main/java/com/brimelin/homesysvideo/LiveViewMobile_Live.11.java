package com.brimelin.homesysvideo;
import android.os.AsyncTask;
import java.util.Arrays;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LiveViewMobile_Live implements TypeDefine {
	private LiveViewMobile parent = null;
	private LiveOO o = new LiveOO();

	private SetFaceDetectTask setFaceDetectTask;

	private int PushNotifyMaxChannel = 36;

	public int CurrentCH = 8020;

	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled="
					+ (params[0] == 1 ? "ENABLE" : "DISABLE");

			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "GetFaceDetectTask " + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
		}
	}

	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {

			if (o.GuestFlag)
				return "GUEST";

			String uriAPI = "http://"
					+ o.URI
					+ "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";

			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "GetFaceDetectTask " + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (result == null)
				return;

			int FaceDetectEn = 0;

			if (result.equals("GUEST")) {
				LoginErrorHandle(R.string.errCommand,
						parent.getString(R.string.errInvalidUserLevel));
			} else if (!PelmetraLib.isErr(parent, result)) {

				if (PelmetraLib.getCgiVal(result, "FaceDetect.Enabled=").equals(
						"ENABLE")) {
					FaceDetectEn = 0;

				} else {
					FaceDetectEn = 1;
				}
				LOG(TypeDefine.LL.V, "FaceDetectEn=" + FaceDetectEn);
				setFaceDetectTask = new SetFaceDetectTask();
				PelmetraLib.executeAsyncTask(setFaceDetectTask, FaceDetectEn);

				// disable DPTZ if face detection is enabled.
				if (FaceDetectEn == 1
						&& o.myPtzDPTZ
						&& o.myPtzDPTZOn) {

					o.myPtzDPTZOn = false;
					parent.showDPTZ_Btns();
				}
			}
		}
	}

	// IR Intensity ---------------------------------------------------------
	private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		int level = 0;

		@Override
		protected String doInBackground(Integer... params) {
			level = params[0];
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/Config.cgi?action=set";

			if (level == 0) { // IR OFF
				uriAPI += ("&Camera.General.IRControl.Value=2");
			} else { // IR ON
				uriAPI += ("&Camera.General.IRControl.Value=0&Camera.General.IRIntensity.Value="
						+ level);
			}

			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "level=" + level + ", uriAPI=" + uriAPI);

			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			LOG(TypeDefine.LL.I, "SetIRIntensityTask(" + level + ") => " + result);
			if (result != null && !PelmetraLib.isErr(parent, result)) {
				o.IRIntensityValue = level;
				try {
					o.myPtzIRControlOn[CurrentCH - 1] = level != 0;
				} catch (Exception exp) {
				}
				parent.updateIRIntensityBtn();
			}
		}
	}

	private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/nobody/Status.cgi?action=get";
			if (o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			}
			LOG(TypeDefine.LL.V, "GetIRIntensityTask uriAPI=" + uriAPI);

			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			LOG(TypeDefine.LL.I, "GetIRIntensityTask => " + result);
			if (result != null) {
				String level = PelmetraLib.getCgiVal(result, "IRIntensity=");
				if (!level.equals("")) {
					try {
						String ctrl = PelmetraLib.getCgiVal(result, "IRControl=");
						if (ctrl.equals("OFF")) {
							o.IRIntensityValue = 0;
						} else {
							o.IRIntensityValue = Integer.parseInt(level);
						}
						parent.updateIRIntensityBtn();
					} catch (Exception exp) {
					}

				}
			}
		}
	}

	// IR Control ---------------------------------------------------------
	private class SetIRControlTask extends
			AsyncTask<Integer, Integer, String> {
		int CH = 1;

		@Override
		protected String doInBackground(Integer... params) {
			CH = params[0];

			String value;
			try {
				if (o.myPtzIRControlOn[CH - 1]) {
					value = "0";
				} else {
					value = "2";
				}

				String uriAPI = "http://" + o.URI + "/cgi-bin/";
				if (o.IsIPCam || o.IsGoNvr) {
					uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value=" + value;

					if (o.IsGoNvr) {
						uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
				} else {
					uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel="
							+ CH + "&name=IRControl&value=" + value;
				}

				LOG(TypeDefine.LL.V, "uriAPI=" + uriAPI);

				HttpGet httpGet = new HttpGet(uriAPI);
				httpGet.addHeader("Authorization", "Basic "
						+ o.LoginAuth);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "strResult=" + strResult);
			try {
				if (strResult == null || PelmetraLib.isErr(parent, strResult)) {
					// toggle back
					o.myPtzIRControlOn[CH - 1] = !o.myPtzIRControlOn[CH - 1];
				}
			} catch (Exception exp) {
			}
		}
	}

	private class GetPushByChannelTask extends
			AsyncTask<Integer, Integer, String> {
		String NVR = "NVR";

		@Override
		protected String doInBackground(Integer... params) {

			if (!o.IsNVR)
				NVR = "DVR";

			final String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/Config.cgi?action=get&category=" + NVR
					+ ".Detection.*";
			LOG(TypeDefine.LL.V, "GetPushByChannelTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "GetPushByChannelTask => " + strResult);
			if (strResult != null) {

				int ChNum = Math.min(o.VideoChNum,
						PushNotifyMaxChannel);
				boolean[] onPushBtn = new boolean[ChNum];

				int PushColumn = 0;
				for (int i = 1; i <= ChNum; i++) {
					String enable = PelmetraLib.getCgiVal(strResult, NVR
							+ ".Detection.CH" + i + ".GuardEnable=");
					if (!enable.equals("")) {
						onPushBtn[PushColumn] = enable.equals("ON");
						PushColumn += 1;
					}
				}

				if (PushColumn < 0)
					return;

				onPushBtn = Arrays.copyOf(onPushBtn, PushColumn);

			}
		}
	}

	private class SetPushByChannelTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			final String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/Config.cgi?action=set" + params[0];
			LOG(TypeDefine.LL.V, "SetPushByChannelTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "SetPushByChannelTask => " + strResult);
		}
	}

	private class SetRelayButtonCmdTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/IO.cgi?action=set" + params[0];

			LOG(TypeDefine.LL.V, "SetRelayButtonCmdTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "SetRelayButtonCmdTask => " + strResult);
		}
	}

	private class GetAlarmOutBtnsTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/user/IO.cgi?action=get&command=capacity";

			LOG(TypeDefine.LL.V, "GetAlarmOutBtnsTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {

				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}

			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "GetAlarmOutBtnsTask => " + strResult);
			parent.initUoiRelayBtnPanel(strResult);
		}
	}

	private class GetHddExtraInfoTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + o.URI
					+ "/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_extra_info";

			LOG(TypeDefine.LL.V, "GetHddExtraInfoTask uriAPI=" + uriAPI);
			HttpGet httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					return strResult;
				}
			} catch (Exception exp) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String strResult) {
			LOG(TypeDefine.LL.I, "GetHddExtraInfoTask => " + strResult);

			if (strResult == null || PelmetraLib.isErrNoToast(strResult)) {
				parent.showSystemLogDialog(strResult);
			} else {
				parent.saveHddExtraInfo(strResult);

				if (LiveViewMobileUI.HddPhysicalInfoMap == null) {
					// GetHddPhysicalInfo
					PelmetraLib.executeAsyncTask(new GetHddPhysicalInfoTask(),
							0);
				} else {
					PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
				}
			}
		}
	}

}
