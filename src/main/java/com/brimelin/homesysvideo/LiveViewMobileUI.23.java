package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.HashMap;

// Relay button click dispatch, the AsyncTask helpers that talk to the NVR over HTTP,
// a web chrome client, and the callback interfaces of the LiveViewMobileUI activity.
// The members used here that are declared in other parts of the class are:
//   private void LOG(TypeDefine.LL ll, String s)
//   private void LOG(String s)
//   public void showWiFiNvrManualForm(boolean z)
//   private void showLoadingDialog(boolean z)
//   private void showSearchList()
//   private void WebComObject_SetCloudDeviceConfigInfo(String s)
//   public void clickNvrDelCh()
//   private void clickRelayBtns(int i)
@SuppressWarnings("deprecation")
public class LiveViewMobileUI extends Activity implements TypeDefine {
	/**
	 * o supplies the NVR address and login used by the HTTP tasks that build URLs from o.URI.
	 */
	public LiveOO o = new LiveOO();
	public class AlarmOutOO {
		/**
		 * A new entry defaults to interface 1, channel 1, no name, disabled.
		 */
		public int Interface = 1;
		public int ChannelNo = 1;
		public String name = "";
		public boolean Enable = false;
	}

	/**
	 * Relay buttons 1 to 36 map to zero-based indexes 0 to 35. Any other view id is ignored.
	 */
	public void clickUoiBigButton(View v) {
		switch (v.getId()) {
		case R.id.ibUoiRelayBtn1:
			clickRelayBtns(0);
			break;
		case R.id.ibUoiRelayBtn2:
			clickRelayBtns(1);
			break;
		case R.id.ibUoiRelayBtn3:
			clickRelayBtns(2);
			break;
		case R.id.ibUoiRelayBtn4:
			clickRelayBtns(3);
			break;
		case R.id.ibUoiRelayBtn5:
			clickRelayBtns(4);
			break;
		case R.id.ibUoiRelayBtn6:
			clickRelayBtns(5);
			break;
		case R.id.ibUoiRelayBtn7:
			clickRelayBtns(6);
			break;
		case R.id.ibUoiRelayBtn8:
			clickRelayBtns(7);
			break;
		case R.id.ibUoiRelayBtn9:
			clickRelayBtns(8);
			break;
		case R.id.ibUoiRelayBtn10:
			clickRelayBtns(9);
			break;
		case R.id.ibUoiRelayBtn11:
			clickRelayBtns(10);
			break;
		case R.id.ibUoiRelayBtn12:
			clickRelayBtns(11);
			break;
		case R.id.ibUoiRelayBtn13:
			clickRelayBtns(12);
			break;
		case R.id.ibUoiRelayBtn14:
			clickRelayBtns(13);
			break;
		case R.id.ibUoiRelayBtn15:
			clickRelayBtns(14);
			break;
		case R.id.ibUoiRelayBtn16:
			clickRelayBtns(15);
			break;
		case R.id.ibUoiRelayBtn17:
			clickRelayBtns(16);
			break;
		case R.id.ibUoiRelayBtn18:
			clickRelayBtns(17);
			break;
		case R.id.ibUoiRelayBtn19:
			clickRelayBtns(18);
			break;
		case R.id.ibUoiRelayBtn20:
			clickRelayBtns(19);
			break;
		case R.id.ibUoiRelayBtn21:
			clickRelayBtns(20);
			break;
		case R.id.ibUoiRelayBtn22:
			clickRelayBtns(21);
			break;
		case R.id.ibUoiRelayBtn23:
			clickRelayBtns(22);
			break;
		case R.id.ibUoiRelayBtn24:
			clickRelayBtns(23);
			break;
		case R.id.ibUoiRelayBtn25:
			clickRelayBtns(24);
			break;
		case R.id.ibUoiRelayBtn26:
			clickRelayBtns(25);
			break;
		case R.id.ibUoiRelayBtn27:
			clickRelayBtns(26);
			break;
		case R.id.ibUoiRelayBtn28:
			clickRelayBtns(27);
			break;
		case R.id.ibUoiRelayBtn29:
			clickRelayBtns(28);
			break;
		case R.id.ibUoiRelayBtn30:
			clickRelayBtns(29);
			break;
		case R.id.ibUoiRelayBtn31:
			clickRelayBtns(30);
			break;
		case R.id.ibUoiRelayBtn32:
			clickRelayBtns(31);
			break;
		case R.id.ibUoiRelayBtn33:
			clickRelayBtns(32);
			break;
		case R.id.ibUoiRelayBtn34:
			clickRelayBtns(33);
			break;
		case R.id.ibUoiRelayBtn35:
			clickRelayBtns(34);
			break;
		case R.id.ibUoiRelayBtn36:
			clickRelayBtns(35);
			break;

		}
	}

	@SuppressLint("HandlerLeak")
	Handler SetNvrBoxModeHandler;
	private HashMap<String, DeviceSearchOO> mSearchMap;

	private class GetApSsidByNvrTask extends AsyncTask<String, Integer, String> {
		/**
		 * An exception while building or sending the request is swallowed, and null is returned,
		 * which onPostExecute treats as no response.
		 */
		@Override
		protected String doInBackground(String... uris) {
			String URL;
			String str = null;
			try {
				URL = "http://" + o.URI
						+ "/cgi-bin/supervisor/WIFI.cgi?action=getAPInfo";
				LOG(TypeDefine.LL.V, "GetApSsidByNvrTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String ssid) {
			// This status is read after the request has finished, so it is the value left by the
			// most recent request made through PelmetraLib.
			int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
			// The response carries the AP password, so it is not logged
			LOG(TypeDefine.LL.V, "GetApSsidByNvrTask(" + iResponseStatusCode + ")");
			// When there is no response, this still reports result -1 with an empty SSID and
			// password, so the web side always gets an answer.
			int iResult = -1;
			String sSSID = "";
			String sPassword = "";
			if (ssid != null){
				try {
					if (PelmetraLib.isErrNoToast(ssid)) {
						// An error reply carries its code on the first line. If that line is not a
						// number, the result stays -1.
						iResult = Integer.parseInt(ssid.split("\n")[0]);
					}else{
						iResult = 0;
						sSSID=PelmetraLib.getCgiValWithDefault(ssid, "Network.WIFI.AP.SSID=", "");
						sPassword=PelmetraLib.getCgiValWithDefault(ssid, "Network.WIFI.AP.Password=", "");
						LOG(TypeDefine.LL.E, "GetApSsidByNvrTask SSID=" + sSSID);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The separators are a literal backslash followed by t, not tab characters. With
			// result 0 and SSID Cam the string reads 162\t0\tCam\t followed by the password.
			String backStr = "162\\t" + iResult + "\\t" + sSSID+"\\t"+sPassword;
			// This logs the same fields as backStr but masks the password.
			LOG("backStr="+"162\\t" + iResult + "\\t" + sSSID+"\\t"+"***");
			WebComObject_SetCloudDeviceConfigInfo(backStr);
        }
	}

	private class GetNvrSearchTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... uris) {
			String URL;
			String str = null;
			try {
				URL = "http://" + o.URI
						+ "/cgi-bin/supervisor/Search.cgi?action=scan_easy";
				LOG(TypeDefine.LL.V, "GetNvrSearchTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "GetNvrSearchTask onPostExecute => " + strResult);
			if (strResult != null) {
				if(!PelmetraLib.isErrNoToast(strResult)) {
					try {
						int iDevCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult,
								"Device.Counts="));
						// Entries are keyed "0" to count-1. Keys from an earlier, larger search
						// are not removed. A parse failure stops the loop and keeps the devices
						// read so far.
						for (int i = 0; i < iDevCount; i++) {
							DeviceSearchOO dso = new DeviceSearchOO();
							dso.chSearchName = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device=");
							dso.chPrivate = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Vendor=");
							dso.bIP = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.IP=");
							dso.wPort = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Port="));
							dso.bMAC = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Mac=");
							mSearchMap.put( "" + i , dso);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
            }
			// This runs on every outcome, including a null or error response, so the list is
			// always shown.
			showSearchList();
		}
	}

	private class SetNvrChDeleteTask extends AsyncTask<String, Integer, String> {

		int ch = 1;

		@Override
		protected String doInBackground(String... uris) {
			String str = null;
			try {
				// The channel is parsed before the request. If uris[1] is missing or not a number,
				// nothing is sent and the task returns null.
				ch = Integer.parseInt(uris[1]);
				String URL = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=set" + uris[0];
				LOG(TypeDefine.LL.V, "SetNvrChDeleteTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "SetNvrChDeleteTask onPostExecute => " + strResult);
			// The dialog is closed before any check, so every outcome dismisses it.
			showLoadingDialog(false);
			if (strResult != null) {
				if (!PelmetraLib.isErr(mContext, strResult)) {
			        PelmetraLib.showToast(mContext, R.string.DevDelOk);
			        if (NvrDelChEdit) {
			        	clickNvrDelCh();
			        }
					// After 3 seconds this posts the deleted channel number as the message's what
					// value. SetNvrBoxModeHandler must be set by then.
					SetNvrBoxModeHandler.sendEmptyMessageDelayed(ch, 3000);
				}
            }
		}
	}


	private class SetNvrChDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... uris) {
			String str = null;
			try {
				String URL = "http://" + o.URI
						+ "/cgi-bin/user/Config.cgi?action=set" + uris[0];
				LOG(TypeDefine.LL.V, "SetNvrChDetailTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "SetNvrChDetailTask onPostExecute => " + strResult);
			showLoadingDialog(false);
			if (strResult != null) {
				if (!PelmetraLib.isErr(mContext, strResult)) {
					showWiFiNvrManualForm(false);
				}
            }
		}
	}

	private TextView tvVendor;
	private String[] sVendor;
	private class GetVendorsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... uris) {
			String str = null;
			try {
				String URL = "http://" + o.URI
						+ "/nobody/GetVendors";
				LOG(TypeDefine.LL.V, "GetGetVendorsTask uri=" + URL);
				str = PelmetraLib.GetHttpResponse(URL, o.LoginAuth, o);
			} catch (Exception e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "GetGetVendorsTask onPostExecute => " + strResult);
			if (strResult != null) {
				if (!PelmetraLib.isErrNoToast(strResult)) {
					try {
						int iCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Count="));
						sVendor = new String[iCount];
						// The response numbers vendors from 1, while the array is indexed from 0.
						for (int i = 1; i <= iCount; i++) {
							sVendor[i-1] = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Vendor" + i + ".token=");
						}
						// A count of 0 throws here. The exception is caught, which leaves the
						// label unchanged and sVendor empty.
						tvVendor.setText(sVendor[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
            }
			// This is outside the try block, so the dialog closes on every path.
			showLoadingDialog(false);
		}
	}

	private ImageView ivPreview;
	private Context mContext;
	private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(String... uris) {
			try {
				// This talks to the host given in uris[0], not to o.URI. uris[1] is passed through
				// to GetHttpBitmap.
				String URL = "http://" + uris[0]
						+ "/cgi-bin/guest/Video.cgi?media=JPEG&resolution=D1";
				LOG(TypeDefine.LL.V, "ShowChPreviewTask uri=" + URL);
				byte[] byteImage = PelmetraLib.GetHttpBitmap(URL, uris[1]);
				return byteImage;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			try {
				Bitmap bm = null;
				// This logs the array reference, not its contents.
				LOG(TypeDefine.LL.I, "ShowChPreviewTask strResult=" + bytes);
				if (bytes == null) {
					// A 401 gets its own message. Every other failure is reported as an address
					// error.
					if (PelmetraLib.iResponseStatusCode == 401) {
						PelmetraLib.showToast(mContext, R.string.errHttp401);
					} else {
						PelmetraLib.showToast(mContext, R.string.errIPAdd);
					}
				} else {
					String sContent = PelmetraLib.ByteToString(bytes);
					// A text reply containing ERROR: is not decoded, so bm stays null and the
					// preview is cleared.
					if (sContent.indexOf("ERROR:") == -1) {
						bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				}
				// This also clears the preview when decodeByteArray cannot decode the bytes and
				// returns null.
				ivPreview.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			LOG(TypeDefine.LL.V, "from web alert -> " + message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
		      .setIcon(R.drawable.ic_dialog_alert_holo_light)
		      .setTitle(R.string.alert)
		      .setMessage(message)
		      .setPositiveButton(android.R.string.ok, null)
		      .show();
			// The alert is confirmed as soon as the dialog is shown, so the page's script
			// continues without waiting for OK. Returning true stops the WebView from showing its
			// own dialog.
			result.confirm();
			return true;
		}
	}

	boolean NvrDelChEdit;
	public static interface AnimCallback {
		public void onAminEnd(int Index, int Pos);
	}

	public static interface Callback {
		public void getLEDLevel();

		public void setPushByChannel(boolean[] PushList);

		public void getPushByChannel();

		public int getNvrCutPanel();

		public void setNvrCutPanel(int panel);

		public int getNvrCutBase();

		public void setNewCurrentCH(int ch);

		public int getNewCurrentCH();

		public void updateRelayButtons();

		public void setRelayButtonCmd(String RelayBtn);

		public void getNvrVLossCover();

		public void getIRIntensity();

		public void setIRIntensity(int iIndex);

		public void getShutterLevel();

		public void clickSetShutterLevel(int iIndex);

		public void sendEZumCGI(String strCtrl);

		public int getCurrentCH();

		public void setCurrentCH(int ch);

		public Bitmap getBitmapNVR(int Ch);

		public void WaitForIFrame();

		public void sendMessageHandler(int what);

		public void GestureZoomViewHidden();

		public void touchSetHotPoint(int iIndex);

		public boolean onTouchQuickPTZ(View v, MotionEvent event);

		public void clickAlarmOutDuration(int iIndex);

		public void clickSetIRControl();

		public void clickSetDPTZ(boolean bDPTZ);

		public void clickSetRecord(boolean isChecked);

		public void clickSetEPTZ();

		public void clickRecorder(int id);
		public void clickSetAlarmOut(boolean SetOut);

		public boolean LiveHasLoginResponse();

		public void clickSnapshot();

		public void clickAudioCh(int ch);

		public void clickSetPtzCommand(int iPtzIndex);

		public void clickSetDVRCH(int ch);

		public void clickAudioOn(boolean isChecked);
		
		public void setIPCamAudio(boolean bAudioPlay) ;

		public void clickImgScale();

		public void touchMultiToSingleSetCh(int iCh);

		public void clickSetLEDLevel(int iIndex);

		public void toSetPassAll(boolean bSetPassAll);

		public void getSystemLog(boolean from);

		public void clickSpeaker(boolean isChecked);

		public void touchSetMicSending(boolean set);

		public void clickNewStreamType(String strType);

		public void clickBack();

		public int[] getLiveImageWidthHeight();

		public void clickSetHA();

		public boolean getNvrSingleChFlag();

		public void clickSetFrameRateControl();

		public void clickSetFocusZone();

		public void clickSetFaceDetect();
	}
}
