/*
 * Races up to three login routes for one device and keeps the first that succeeds: a Login.cgi
 * request to the device's stored URI, a Login.cgi request to a LAN address found by broadcast
 * lookup on its MAC, and a NATT host-name connection that exposes the device on a local virtual
 * port. Each route that starts adds one to TryCount, and each failure takes one off, either
 * through ReturnCompose or directly. A watchdog thread polls once a second for up to 180 seconds,
 * then reports failure through ReturnCompose(0, -1, ...). ReturnCompose is synchronized and copies
 * the winning address, LoginMethod and NATT_EN into liveDevice. Callers run StartTry, poll
 * IsTrying, then read GetResponseCode, GetResponseString and GetLiveOO.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.os.AsyncTask;

import com.pelmetra.NATT.NATTJNILib;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

//---------------------------------------------------------------------------------------------------
public final class TryLogin implements TypeDefine {
	/**
	 * Used to get the NATT library instance, the push token and the stored preferences.
	 */
	private final Context mContext;
	/**
	 * Assigned only in StartTry when the NATT route runs; the NATT result handling and
	 * ReturnCompose's close path dereference it.
	 */
	private NATTJNILib mNATT;
	private LiveOO broadcastDevice;
	/**
	 * False while NattLiveConnect blocks, and reported by CanStartTry.
	 */
	private boolean CanStartTryFlag = true;
	/**
	 * Set only in ReturnCompose: on the first success, on a timeout, or when a failure there
	 * brings TryCount to zero. Each task checks it before reporting, and the watchdog loop stops
	 * on it.
	 */
	private boolean FinishFlag = false;
	/**
	 * LoginCgiTask clears this when a 200 response carries headers but none contains "pelmetra" or
	 * "iso-8859-1". ReturnCompose then counts that method 1 success as a failure.
	 */
	private boolean IsPelmetra = true;
	private boolean NATT_OK_Flag = false;
	/**
	 * Number of routes still pending. For example, HTTP plus broadcast plus NATT gives 3; after a
	 * 401 from HTTP and an empty broadcast lookup it is 1 until NATT reports.
	 */
	private int TryCount = 0;
	/**
	 * Seconds counted by the watchdog, used only in log lines.
	 */
	private int UsedTime = 0;
	 /**
	  * When false, the NATT route never starts and the HTTP route always runs.
	  */
	 public boolean TryNATT = true;
	/**
	 * Stays -1 until some route reports a status code.
	 */
	private int ResponseCode = -1;
	private String ResponseString = "";
	private LiveOO liveDevice;// updated in place by ReturnCompose
	private LoginCgiTask loginCgiTask;
	private NattConnectTask nattConnectTask;

	/**
	 * Only stores the device; no route starts until StartTry.
	 */
	public TryLogin(Context context, LiveOO deviceOO) {
		LOG(LL.V, ">>> TryLogin [" + deviceOO.Title+"] user="+deviceOO.Username);
		mContext = context;
		liveDevice = deviceOO;
	}

	//---------------------------------------------------------------------------------------------------
	private void LOG(LL level, String strLog) {

		PelmetraLib.LOG(level, "CloudTry", strLog);
	}

	//---------------------------------------------------------------------------------------------------
	public void StartTry() {
		LOG(LL.V, ">>> StartTry() [" + liveDevice.Title + "] IsCloud=" + liveDevice.IsCloud + ", IsQRCode=" + liveDevice.IsQRCode + ", o.NATT_EN=" + liveDevice.NATT_EN + ", user="+liveDevice.Username + ", TryNATT=" + TryNATT);

		// Cleared before any task starts, because every task and the watchdog drop their result or
		// stop once it is true.
		FinishFlag = false;

		try {
			// Method 1 : check device's username, password, unless NATT is tried instead
			if (TryNATT && (liveDevice.IsQRCode || liveDevice.NATT_EN)) {
				// NATT is tried below instead.
			} else {
				TryCount++;//NOTICE!! TryCount should be ++ before executeAsyncTask!!!
				// Reset so that only a 200 response without the expected header markers can
				// disqualify the HTTP route.
				IsPelmetra = true;
				loginCgiTask = new LoginCgiTask();
				PelmetraLib.executeAsyncTask(loginCgiTask, new Integer[] { 0 });
			}

			// Method 2 : check LAN direct broadcast
			if (PelmetraLib.isWiFiUsing) {
				// The broadcast lookup is keyed by MAC, so a device with no MAC skips the LAN
				// route without adding to TryCount.
				if (liveDevice.MAC == null || liveDevice.MAC.equals(""))
					{ LOG(LL.E, "MAC = '"+liveDevice.MAC+"'"); }
				else {
					if (DeviceList.mBroadcastDevice != null) {
						// If the broadcast scan has finished, the lookup runs now; otherwise
						// WaitBroadcastFinish waits for it. Either way the route is counted once.
						if (BroadcastDevice.Finish_Flag) {
							String uri = DeviceList.mBroadcastDevice.GetBroadcastUri(liveDevice);
							LOG(LL.I, "222 mBroadcastDevice uri=" + uri + ", from MAC:" + liveDevice.MAC);

							if (uri != null && !uri.equals("")) {
								// The same address as the stored URI is already covered by the
								// HTTP route, so no second request is counted.
								if( uri.equals(liveDevice.URI) ) {
									LOG(LL.I, "222 the same IP, don't connect.");
								}
								else {
									TryCount++;
									PelmetraLib.executeAsyncTask(new BroadcastLoginTask(), new String[]{uri});
								}
							}
						} else {
							TryCount++;
							WaitBroadcastFinish();
						}
					}
				}
			}

			// Method 3 : start natt connect
			if (TryNATT && (liveDevice.IsCloud || liveDevice.IsQRCode)) {
				mNATT = NATTJNILib.getInstance(mContext);
				TryCount++;
				mNATT.closeNATSocketForHostName(liveDevice.co.uuid);
				TryNattThread();
			}

			// Watchdog: ends the attempt on timeout or when every route has failed without
			// ReturnCompose finishing it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int waitMS = 0;
					try {
						while (!FinishFlag && TryCount > 0) {
							// 180 passes of 1000 ms each, so roughly three minutes.
							if (waitMS >= 180000) {
								break;
							}
							if (NATT_OK_Flag)
								break;

							waitMS += 1000;
							UsedTime++;
							Thread.sleep(1000);
						}
						// Also reached when direct decrements bring TryCount to zero without
						// setting FinishFlag; method 0 then finishes the attempt as failed. If a
						// route already finished it, ReturnCompose does nothing.
						if (!NATT_OK_Flag) {
							ReturnCompose(0, -1, null, null);
						}
					} catch (Exception ex) {
					}
				}
			}).start();
		} catch (Exception ex) {
			LOG(LL.E, "ERROR=" + ex.toString());
			ex.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void TryNattThread() {
		// Runs the blocking NattLiveConnect on a plain thread, then reports through ReturnCompose
		// like the other routes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int err_code = 0;
					LOG(LL.W, "333 TryNattThread NattLiveConnect()...");
					CanStartTryFlag = false;
					err_code = NattLiveConnect();

					LOG(LL.W, "333 TryNattThread NattLiveConnect()... ErrNo=" + err_code);

					CanStartTryFlag = true;

					// A failure only decrements here and leaves FinishFlag unset; the watchdog
					// completes the failure once the count reaches zero.
					if (err_code != 0) {
						TryCount--;
						return;
					}

					// Another route already won, so the NATT connection just opened is closed
					// rather than reported.
					if (FinishFlag) {
						int r = mNATT.closeNATSocketForHostName(liveDevice.co.uuid);
						LOG(LL.W, "mNATT.close()... r=" + r);
					} else {
						// Set before ReturnCompose so the watchdog stops without reporting a
						// timeout.
						NATT_OK_Flag = true;
						String strPort = "" + mNATT.GetVirtualServerPortForHostName();
						LiveOO oo = new LiveOO();//create a new object to receive
						oo.URI = "127.0.0.1:" + strPort;
						oo.IP = "127.0.0.1";
						oo.Port = strPort;
						oo.NATT_CONNECT_OK_TYPE = mNATT.nLastConenctedType;

						// Connection type 50 is logged as Relay, and any other type as P2P.
						LOG(LL.W, "NATT [" + (mNATT.nLastConenctedType == 50 ? "Relay" : "P2P") + "] ok => " + oo.URI);

						ReturnCompose(3, 200, "OK", oo);
					}


				} catch (Exception ex) {

				}
			}

		}).start();

	}

	//---------------------------------------------------------------------------------------------------
	private void WaitBroadcastFinish() {
		try {
			LOG(LL.I, "222 WaitBroadcastFinish... FinishFlag="+FinishFlag+", bdFinish="+BroadcastDevice.Finish_Flag);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String uri = "";
						LOG(LL.I, "222 000 FinishFlag="+FinishFlag+", bdFinish="+BroadcastDevice.Finish_Flag);
						// Polls every 100 ms with no limit of its own; it ends only when the
						// broadcast scan finishes or another route or the watchdog sets
						// FinishFlag.
						while (!FinishFlag && !BroadcastDevice.Finish_Flag)
						{
							LOG(LL.I, "222 111 broadcast waiting...FinishFlag="+FinishFlag+", bdFinish="+BroadcastDevice.Finish_Flag);
							Thread.sleep(100);
						}
						LOG(LL.I, "222 222 FinishFlag="+FinishFlag+", bdFinish="+BroadcastDevice.Finish_Flag);
						boolean found = false;
						if( !FinishFlag && BroadcastDevice.Finish_Flag ) {
							uri = DeviceList.mBroadcastDevice.GetBroadcastUri(liveDevice);

							LOG(LL.I, "222 333 mBroadcastDevice uri=" + uri + ", from MAC:" + liveDevice.MAC);
							// Same rule as StartTry: an empty address, or the already-stored URI,
							// is not tried.
							if( uri != null && !uri.equals("") && !uri.equals(liveDevice.URI) ) {
								found = true;
								PelmetraLib.executeAsyncTask(new BroadcastLoginTask(), new String[]{uri});
							}
						}
						// The route was counted in StartTry, so a miss takes it back off here.
						if(!found) {
							LOG(LL.I, "222 xxx Searching ... not found.");
							TryCount--;
						}

					} catch (Exception ex) {
					}
				}
			}).start();
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	//---------------------------------------------------------------------------------------------------
	private class LoginCgiTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Stays 0 if the request throws, so onPostExecute reports code 0 and ReturnCompose counts
		 * it as a failure.
		 */
		int iResponseStatusCode = 0;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				String strUrl = "http://" + liveDevice.URI + "/Login.cgi";
				LOG(LL.D, "111 LoginCgiTask uri=" + strUrl);

				HttpGet getMethod = new HttpGet(strUrl);
				// Sends the device's stored LoginAuth value as Basic credentials.
				getMethod.addHeader("Authorization", "Basic " + liveDevice.LoginAuth);

				// For cloud devices, the Base64-encoded cloud username travels in a CloudAccount
				// header.
				if (liveDevice.IsCloud)
					getMethod.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));

				// Try Request
				BasicHttpParams httpParams = new BasicHttpParams();
				// 20 s to connect and 20 s to wait for data.
				int timeoutConnection = 20 * 1000;
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				int timeoutSocket = 20 * 1000;
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(getMethod);

				iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
				LOG(LL.D, "111 LoginCgiTask iResponseStatusCode = " + iResponseStatusCode);

				if (iResponseStatusCode == 200) {
					Header[] headers = httpResponse.getAllHeaders();
					// A response with no headers leaves IsPelmetra true. Otherwise a single header
					// value containing either marker, in any case, is enough.
					if (headers != null && headers.length > 0) {
						IsPelmetra = false;
						for (Header h : headers) {
							String find = h.getValue().toLowerCase();
							if (find.indexOf("pelmetra") >= 0 || find.indexOf("iso-8859-1") >= 0) {
								IsPelmetra = true;
								break;
							}
						}
					}

					String strResult = EntityUtils.toString(httpResponse.getEntity());
					return strResult;
				}

			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			// Runs on the UI thread. Once another route has finished, the result is dropped
			// without touching TryCount.
			if (!FinishFlag) {
				LOG(LL.D, "LoginCgiTask onPostExecute iResponseCode = " + iResponseStatusCode);
				if(iResponseStatusCode ==  200) {
					   // With no User-Level field the level defaults to GUEST. For example, "USER"
					   // sets only NormalUserFlag and "POWER USER" only PowerUserFlag.
					   String level = PelmetraLib.getCgiValWithDefault(strResult,"User-Level=","GUEST");
					   liveDevice.SuperFlag = PelmetraLib.IsSupervisor(level);
					   liveDevice.PowerUserFlag = level.equals("POWER USER");
					   liveDevice.NormalUserFlag = level.equals("USER");
				}
				// Reported for any status; ReturnCompose decides whether it wins or counts as a
				// failure.
				ReturnCompose(1, iResponseStatusCode, strResult, null);
			}
		}
	}

	//---------------------------------------------------------------------------------------------------
	private class BroadcastLoginTask extends AsyncTask<String, Integer, String> {
		int iResponseStatusCode = 0;
		String uri = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				// Kept so onPostExecute can build the winning address.
				uri = params[0];

				String strUrl = "http://" + params[0] + "/Login.cgi";
				LOG(LL.I, "222 BroadcastLoginTask uri=" + strUrl);

				HttpGet getMethod = new HttpGet(strUrl);
				getMethod.addHeader("Authorization", "Basic " + liveDevice.LoginAuth);

				if (liveDevice.IsCloud)
					getMethod.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));

				// Try Request
				BasicHttpParams httpParams = new BasicHttpParams();
				int timeoutConnection = 20 * 1000;
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				int timeoutSocket = 20 * 1000;
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(getMethod);

				iResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
				if (iResponseStatusCode == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					return strResult;
				}
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)//UI THREAD!!!
		{
			LOG(LL.I, "BroadcatLoginTask onPostExecute iResponseCode = " + iResponseStatusCode);
			if(!FinishFlag) {
				if (iResponseStatusCode == 200) {
					broadcastDevice = new LiveOO();
					broadcastDevice.URI = uri;
					broadcastDevice.IP = uri.split(":")[0];
					broadcastDevice.Port = uri.indexOf(":") > 0 ? uri.split(":")[1] : "80";
					LOG(LL.I, "return compose " + broadcastDevice.IP + ":" + broadcastDevice.Port);
					ReturnCompose(2, 200, strResult, broadcastDevice);
					return;
				}
			}
			// Reached on a non-200 status or when another route already finished; either way this
			// route is taken off the count directly.
			TryCount--;
		}
	}

	//---------------------------------------------------------------------------------------------------
	private int NattLiveConnect() {
		// Returned when there is no push token, or when the library's errNo is not one of the
		// mapped values.
		int ret_err = -999;
		String strUid = liveDevice.co.uuid;
		String strTokenId = PelmetraLib.GetPushTokenId(mContext);
		if (strTokenId == null) {
			LOG(LL.E, "NattLiveConnect() TokenID is null.");
			return ret_err;
		}
		LOG(LL.W, "uuid=" + strUid);

		// The stored port must be numeric text, or parseInt throws out of this method.
		int nPort = Integer.parseInt(liveDevice.co.Port);
		int nConnectMode = 0;

		int type = liveDevice.NATT_TRY_CONNECTION_TYPE;
		// The stored NATT server is used, or a built-in default when it is empty. QR-code devices
		// instead use the last server saved in preferences, with the same default.
		String strDefaultServerAddr = liveDevice.co.natt_server.equals("") ? "global.natt.example" : liveDevice.co.natt_server;
		if( liveDevice.IsQRCode )
			strDefaultServerAddr = PelmetraLib.GetPref(mContext, "NATT_DEFAULT_SERVER", "global.natt.example");

	    String strEnforceServerInfoWithoutID = "";
	    String strDummyBackupServer = "";

		LOG(LL.W, "call HostNameConnect()...");
		int status = mNATT.hostNameConnect(strUid, nPort, strTokenId, type, strDefaultServerAddr
				, nConnectMode, strEnforceServerInfoWithoutID, strDummyBackupServer, liveDevice.IsQRCode);

		// update server addr
		if(status==1) {
			if( mNATT.szDefaultServerAddr !=null && !mNATT.szDefaultServerAddr.equals(liveDevice.co.natt_server)) {
				liveDevice.co.natt_server = mNATT.szDefaultServerAddr;
				LOG(LL.I, "update data base -> " + liveDevice.co.natt_server);
				PelmetraLib.SetCloudExtraDataPref(mContext, 1, liveDevice.co);
			}
			if( liveDevice.IsQRCode && mNATT.szDefaultServerAddr !=null && !mNATT.szDefaultServerAddr.equals("") ) {
				PelmetraLib.SetPref(mContext, "NATT_DEFAULT_SERVER", mNATT.szDefaultServerAddr);
			}
		}

		if (status == 1) {
			LOG(LL.W, "HostNameConnect ok! connect type: " + mNATT.nLastConenctedType + " Port: " + mNATT.nConnedtedPort);
			mNATT.szTargetHostName = strUid;
			int port = mNATT.GetVirtualServerPortForHostName();
			// The port is only logged here; TryNattThread reads it again to build the local URI.
			LOG(LL.W, "GetVirtualServerPortForHostName() get port: " + port + " for hostmane: " + mNATT.szTargetHostName);

			ret_err = 0;

		} else {
			LOG(LL.W, "NATT HostNameConnect() failed! err:(" + mNATT.errNo + ") " + mNATT.errString);
			// errNo 15, 51 and 17 map to -5, -6 and -11. Callers only test for non-zero.
			if (mNATT.errNo == 15)
				ret_err = -5;
			else if (mNATT.errNo == 51)
				ret_err = -6;
			else if (mNATT.errNo == 17)
				ret_err = -11;
		}

		return ret_err;
	}

	//---------------------------------------------------------------------------------------------------
	private class NattConnectTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try{
				int err_code = 0;
				LOG(LL.W, "333 NattConnectTask NattLiveConnect()...");
				CanStartTryFlag = false;
				err_code = NattLiveConnect();//connect to Natt

				LOG(LL.W, "333 NattConnectTask NattLiveConnect()... ErrNo=" + err_code);


				if( err_code == 0 )
				{
					return "OK";
				}
			}catch(Exception ex){
				PelmetraLib.ELog(mContext, "NattConnectTask doInBackground()", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.W, "333 NattConnectTask strResult=" + strResult+", FinishFlag="+FinishFlag);
			// Restored on the UI thread for success and failure alike.
			CanStartTryFlag = true;
			// A null result means NattLiveConnect failed or threw, so the route is only taken off
			// the count.
			if (strResult == null) {
				TryCount--;
				return;
			}

			if (FinishFlag) {
				int r = mNATT.closeNATSocketForHostName(liveDevice.co.uuid);
				LOG(LL.W, "mNATT.close()... r=" + r);
			} else {
				NATT_OK_Flag = true;
				String strPort = "" + mNATT.GetVirtualServerPortForHostName();
				LiveOO oo = new LiveOO();//create a new object to receive
				oo.URI = "127.0.0.1:" + strPort;
				oo.IP = "127.0.0.1";
				oo.Port = strPort;
				oo.NATT_CONNECT_OK_TYPE = mNATT.nLastConenctedType;

				LOG(LL.W, "NATT [" + (mNATT.nLastConenctedType == 50?"Relay":"P2P") + "] ok => " + oo.URI);
				ReturnCompose(3, 200, "OK", oo);
			}
		}
	}

	//---------------------------------------------------------------------------------------------------
	private synchronized void ReturnCompose(int method, int code, String result, LiveOO oo) {
		LOG(LL.V, "FinishFlag = " + FinishFlag + ", method = " + method + ", code=" + code + ", IsPelmetra=" + IsPelmetra);

		if (!FinishFlag) {
			// A timeout passes -1 and so keeps any earlier code; after a 401 from HTTP, for
			// example, GetResponseCode still returns 401. The code is also stored in
			// PelmetraLib.iResponseStatusCode.
			if (code != -1)
				ResponseCode = PelmetraLib.iResponseStatusCode = code;

			// Method 0 always ends the attempt as failed and sets LoginMethod to 0.
			if (method == 0)//when reach timeout
			{
				// Time Out
				liveDevice.LoginMethod = 0;
				FinishFlag = true;
				LOG(LL.E, "======= ========== <Coonection Failed> ========== =======");
				LOG(LL.E, "== [" + liveDevice.Title + "] Failed!  try use:" + UsedTime + " sec.");
				LOG(LL.E, "======= ========== =============== ========== =======");
			} else {
				if (ResponseCode == 200) {
					if (method == 1 && IsPelmetra == false)//method=1: HTTP return OK, method=2: LAN broadcast return OK, method=3: NATT return OK
					{
						// Handled like a failed route, even though ResponseCode was just set to
						// 200.
						TryCount--;
						if (TryCount == 0)
							FinishFlag = true;

						return;
					}

					LOG(LL.V, "======= ========== <Coonection OK> ========== =======");
					if( method == 3  ) LOG(LL.V, "== [" + liveDevice.Title + "] OK!!!  method = NATT (" + (mNATT.nLastConenctedType == 50?"Relay":"P2P") + "), use: " + UsedTime + " sec.");
					else LOG(LL.V, "== [" + liveDevice.Title + "] OK!!!  method = " + ((method == 1) ? "DomainURL" : "Broadcast")+", use: " + UsedTime + " sec.");
					LOG(LL.V, "======= ========== =============== ========== =======");

					liveDevice.LoginMethod = method;
					ResponseString = result;
					// Method 1 passes null, so the stored URI, IP and Port are kept.
					if (oo != null) {
						liveDevice.URI = oo.URI;
						liveDevice.IP = oo.IP;
						liveDevice.Port = oo.Port;
					}
					// NATT_EN records whether NATT won. On a later StartTry, a true value skips
					// the HTTP route when TryNATT is set.
					if(method == 3 ) {
						liveDevice.NATT_CONNECT_OK_TYPE = oo.NATT_CONNECT_OK_TYPE;
						liveDevice.NATT_EN = true;
					}
					else liveDevice.NATT_EN = false;

					FinishFlag = true;
				} else {
					// With TryCount at 2, a 401 leaves 1 and the attempt keeps running.
					TryCount--;
					if (TryCount == 0)
						FinishFlag = true;
				}
			}
		} else {
			// A late NATT success closes its socket so it is not left open. Late results from
			// other routes are simply dropped.
			if(method == 3) {
				int r = mNATT.closeNATSocketForHostName(liveDevice.co.uuid);
				LOG(LL.V, "mNATT.close()... r=" + r);
			}
		}
	}

	//---------------------------------------------------------------------------------------------------
	public int GetResponseCode() {
		// -1 until some route reports a status code.
		return ResponseCode;
	}

	//---------------------------------------------------------------------------------------------------
	public String GetResponseString() {
		return ResponseString;
	}

	//---------------------------------------------------------------------------------------------------
	public boolean IsTrying() {
		// True from StartTry until ReturnCompose sets FinishFlag.
		return !FinishFlag;
	}

	//---------------------------------------------------------------------------------------------------
	public boolean CanStartTry() {
		return CanStartTryFlag;
	}

	//---------------------------------------------------------------------------------------------------
	public LiveOO GetLiveOO() {
		// The same object passed to the constructor, with the winning address written into it in
		// place.
		return liveDevice;
	}

}
