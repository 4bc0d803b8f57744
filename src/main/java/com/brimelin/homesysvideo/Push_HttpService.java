/*
 * Runs as a background Android service that holds a long-lived TLS connection to a relay server
 * and turns each line the server pushes into a notification. onStart either connects at once or
 * waits for the network. StartPushConnect first gets a token (QueryTokenIDTask) if none is saved,
 * then picks a relay host. GetRelayKeyTask derives a session id from a key exchange, and
 * PushConnectTask reads the stream. Trigger lines go through handlerTrigger to SetNotifyBee on the
 * main thread, which uses checkMacNotInDeviceList to decide whether to notify or ask the server to
 * remove the device. Tasks hand state to each other through static fields, and every failure loops
 * back through a retry counter or the randomized backoff in ReConnectNotify.
 */
package com.brimelin.homesysvideo;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Push_HttpService extends Service implements TypeDefine
{
	private static final String TAG = "HttpPush" ;
	private SharedPreferences settings=null;

	/**
	 * The host name also serves as a System property key: System.getProperty(SMS_SERVER,
	 * SMS_SERVER) returns a property of that name if one is set, otherwise the host itself.
	 */
	private final static String SMS_SERVER = "notify.pushhost.example";
	/**
	 * Relay pool indexed either by the token checksum in getRelayServer or at random in
	 * getRandomServer; its length is the modulus for both.
	 */
	private static String [] RELAY_SERVER = {
		"relay.pushnet.example",  "relay1.pushnet.example",  "relay9.pushnet.example",
		"relay3.pushnet.example",	"relay10.pushnet.example",
		"relay5.pushnet.example",
	};

	/**
	 * When true, both relay pickers override their choice with one fixed host.
	 */
	private boolean Debug = false;
	

	/**
	 * Set by getRelayServer or getRandomServer before GetRelayKeyTask and PushConnectTask read it,
	 * so the server choice must happen before those tasks start.
	 */
	private static String RelayServer = "";
	private static String DeviceMAC = "";
	/**
	 * Only used as the query parameter of QueryTokenIDTask, where it holds the phone MAC.
	 */
	private static String SessionID = "";
	private static String TokenID = "";
	/**
	 * Generated in GetRelayKeyTask.doInBackground and read again in its onPostExecute to derive
	 * RelaySessionID, so both steps must belong to the same task run.
	 */
	private static String RandomKey = "";
	/**
	 * Written by GetRelayKeyTask.onPostExecute right before PushConnectTask starts and sends it in
	 * its request line.
	 */
	private static String RelaySessionID = "";
	/**
	 * One-based position of the matched device record, set by checkMacNotInDeviceList;
	 * SetNotifyBee resets it to 0 before each lookup, so 0 means no record was taken.
	 */
	private static int ListIndex = 0;
	/**
	 * Holds the most recent trigger line, written by handlerTrigger and parsed by GetPushVal; each
	 * new trigger overwrites it.
	 */
	private static String notifyStr = "";

	/**
	 * The device fields below are filled by checkMacNotInDeviceList on a match and copied by
	 * SetNotifyBee into the stored trigger record.
	 */
	private static String VideoTitle;
	private static String VideoUser;
	private static String VideoPass;
	private static String VideoIp;
	private static String VideoPort;
	private static String CloudUUID; 
	/**
	 * Counts the remaining PushConnectTask attempts on the current relay: reset to 3 on each start
	 * and on an accepted "0 OK", decremented each time a connection ends.
	 */
	private int TryPushConnectCnt = 3;
	private boolean TryRandomServer = false; // set when the relay server does not answer normally
	private static String AudioEnable;
	private static String NewPushMethod;

	private PushConnectTask pushConnectTask;
	private GetRelayKeyTask getRelayKeyTask;
	private QueryTokenIDTask queryTokenIDTask;
	private ReConnectNotifyTask reConnectNotifyTask;
	private SSLContext SSL_CONTEXT;
	
	/**
	 * Both LOG overloads forward to the shared logger with this class's tag; the one-argument form
	 * uses debug level.
	 */
	private void LOG(LL l, String str) {
		PelmetraLib.LOG(l, TAG, str);
	}
	
	private void LOG(String str) {
		PelmetraLib.LOG(LL.D, TAG, str);
	}
	
	/**
	 * Runs on every startService call, including the self-restart in onDestroy; the network check
	 * chooses between connecting now and waiting in ReConnectNotifyTask.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		try
		{
			LOG("onStart()...");
			// The MAC becomes SessionID when no token is saved yet, see StartPushConnect.
			DeviceMAC = PelmetraLib.getPhoneMac(this);
			settings = this.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			if(isNetworkAvailable()) {
				StartPushConnect();
			}
			else {
				ReConnectNotify();
			}
		}
		catch(Exception e) {
			PelmetraLib.ELog(this, "onStart", e);			
		}
	}

	/**
	 * Waits a random 5000–14999 ms, then checks every 10000–24999 ms until some network is
	 * connected. The jitter spreads reconnects out over time. onPostExecute restarts the
	 * connection chain even if the wait ended by an exception, because the catch only logs.
	 */
	private class ReConnectNotifyTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) {
			try {
				LOG(LL.I, "ReConnectNotifyTask()");
				
				int sleepMs;
				Random generator = new Random();
				// nextInt(10000) yields 0..9999, so the first wait is 5000..14999 ms; for example
				// a draw of 2500 gives 7500 ms.
				sleepMs = 5000 + generator.nextInt(10000);
				LOG(LL.V, "wait for " + sleepMs + "(ms).");
				Thread.sleep(sleepMs);
				
				while(!isNetworkAvailable())
				{
					sleepMs = 10000 + generator.nextInt(15000);
					LOG(LL.V, "wait for " + sleepMs + " (ms) to check networking available.");
					Thread.sleep(sleepMs);
				}
			}
			catch(Exception e)
			{
				PelmetraLib.ELog(Push_HttpService.this, "ReConnectNotifyTask doInBackground()", e);
			}
			return null;
		}
		
		@Override 
		protected void onPostExecute(String str)
	    {
			StartPushConnect();
	    }
	}
	
	/**
	 * Any exception while starting the task is swallowed, leaving the chain stopped until the next
	 * onStart.
	 */
	private void ReConnectNotify() {
		try
		{
			reConnectNotifyTask = new ReConnectNotifyTask();
			PelmetraLib.executeAsyncTask(reConnectNotifyTask, 0);
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Used after a relay has failed three connections in a row, so the next attempt is not bound
	 * to the checksum-chosen host.
	 */
	private void getRandomServer()
	{
		Random generator = new Random();
		int i = generator.nextInt(RELAY_SERVER.length);
		RelayServer = RELAY_SERVER[i];
		
		if(Debug)
			RelayServer = "relay10.pushnet.example";
		
		LOG(LL.I, "Random -> RelayServer = " + RelayServer);
	}
	
	/**
	 * The relay choice is a pure function of the token, so a device always returns to the same
	 * relay. Example: token "AB" sums 65+66=131, 131 % 6 = 5, giving the sixth entry; an empty
	 * token sums to 0 and gives the first.
	 */
	private void getRelayServer()
	{
		// pick the relay server from the checksum of the token
		int CheckSum = 0;
		for(int i=0; i<TokenID.length(); i++)
			CheckSum += (int)TokenID.charAt(i);
		int NO = CheckSum % RELAY_SERVER.length;
		RelayServer = RELAY_SERVER[NO];
		
		if(Debug)
			RelayServer = "relay10.pushnet.example";
		
		LOG(LL.I, "RelayServer = " + RelayServer);		
	}
	
	private void StartPushConnect()
	{
		try
		{
			LOG("Start Push Connect");
			
			// A saved token skips the token query; without one the chain begins with
			// QueryTokenIDTask, whose onPostExecute repeats the server choice below.
			TokenID = settings.getString("HTTP_TOKEN_ID", null);
			if(TokenID == null) {
				SessionID = DeviceMAC;
				queryTokenIDTask = new QueryTokenIDTask();
				PelmetraLib.executeAsyncTask(queryTokenIDTask, 0);
			}
			else {
				if(TryRandomServer) { // Relay Server not normal
					getRandomServer(); // Random get Relay Sever
					TryRandomServer = false;
				}
				else { // Normal
					getRelayServer();
				}
				
				// A fresh counter gives the new relay three attempts before falling back to a
				// random server.
				TryPushConnectCnt = 3;
				getRelayKeyTask = new GetRelayKeyTask();
				PelmetraLib.executeAsyncTask(getRelayKeyTask, 0);
			}
		}
		catch(Exception e) {
			PelmetraLib.ELog(this, "StartPushConnect()", e);
		}
		
	}
	
	/**
	 * Opens a TLS socket to the relay, sends a raw HTTP/1.0 GET, then reads lines until the server
	 * closes the stream, a read times out or the status line is rejected. onPostExecute always
	 * runs afterwards and decides the retry path.
	 */
	private class PushConnectTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected String doInBackground(Integer... params) {
			try {
				
				PrintWriter out;
				BufferedReader in;
				String sb;
				Socket aSocket;
				int i=0;
				
				// A new context per attempt; init with three nulls uses the platform's default key
				// managers, trust managers and random source.
				SSL_CONTEXT = SSLContext.getInstance("SSL");
				SSL_CONTEXT.init(null, null, null);
				
				// The relay entry, or a System property named by it, may carry "host:port"; with
				// no port the socket uses 443.
				String[] relay = System.getProperty(RelayServer, RelayServer).split(":");
				aSocket = SSL_CONTEXT.getSocketFactory().createSocket(relay[0], relay.length > 1 ? Integer.parseInt(relay[1]) : 443);
				try {
				// readLine now throws after 120 s without data, which ends the task and enters the
				// retry path in onPostExecute.
				aSocket.setSoTimeout(120*1000);
				SSLSocket sslSocket = (SSLSocket) aSocket;
				sslSocket.startHandshake();
				// A plain SSLSocket does not check the host name itself, so the default verifier
				// is applied to the handshake session before any data is sent.
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(relay[0], sslSocket.getSession())) {
					aSocket.close();
					throw new SSLPeerUnverifiedException("Host name does not match certificate: " + relay[0]);
				}
				out = new PrintWriter(aSocket.getOutputStream(), true);
				in = new BufferedReader(new InputStreamReader(aSocket.getInputStream()));

				// The request carries RelaySessionID and TokenID, so GetRelayKeyTask must have run
				// first; println appends one more line ending after the blank line that closes the
				// headers.
				String strTmp = "GET /cgi-bin/PushConnect.cgi?SessionID=" + RelaySessionID + "&TokenID=" + TokenID + "&ShortMsg=ON&KeepAliveFromMobile=YES HTTP/1.0\r\n";
				strTmp += "Accept: */*\r\nAccept-Language: en-us\r\n";
				strTmp += "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)\r\n";
				strTmp += "Host: " + RelayServer + "\r\nConnection: Keep-Alive\r\n" + "\r\n";
				
				LOG("Send: " + strTmp);
				out.println(strTmp);
					
				// True until the status line of the push protocol has been checked.
				boolean FirstLineOK = true;
				while ((sb = in.readLine()) != null) {
					LOG(LL.I, "<<< " + RelayServer.replace(".pushnet.example", "") + " >>> sb[" + i++ +"] = " + sb);
					// i is incremented inside the log line above, so the first two lines received
					// (i becomes 1 and 2) are skipped and the third must be "0 OK".
					if(i >= 3 ) {
						if(FirstLineOK) {
							if(sb.equals("0 OK")) {
								LOG("PushConnectTask => START!!!");
								TryPushConnectCnt = 3;
								// HTTP_CONN_ALIVE records in preferences whether the push stream
								// is up; onPostExecute sets it back to "false".
								settings.edit().putString("HTTP_CONN_ALIVE", "true").commit();
								FirstLineOK = false;
							}
							else {
								LOG(LL.E, "Error => " + sb);
								// Returning here still runs onPostExecute, so a rejected status
								// line counts as one failed attempt.
								return null;
							}
						}
						else {
							// The server's "Hi" is answered with "Hello" to keep the connection
							// open.
							if(sb.equals("Hi")) {
								LOG(LL.D, "Send: Hello");
								out.println("Hello");
							}
							else if(sb.equals("HttpPushVideo=Alive") || sb.equals("Hi")) {
								// keep-alive line, nothing to do
							}
							else {
								LOG(LL.V, "Got Trigger => " + sb);
								// Every other line is a trigger; the appended "&" ends the last
								// key/value pair for GetPushVal. The handler runs SetNotifyBee on
								// the main thread, away from this worker.
								handlerTrigger.sendMessage(handlerTrigger.obtainMessage(0, sb + "&")); // For getPushVal
							}
						}
					}
				}					
				}
				finally {
					aSocket.close();
				}
			}
			catch (IOException e) {
				LOG(LL.E, e.toString());
			} catch (NoSuchAlgorithmException e) {
				LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
			} catch (KeyManagementException e) {
				LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
			} catch(RuntimeException e) {
				LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
			} catch (Exception e) {
				LOG(LL.E, "Unable to initialise SSL context e=" + e.toString());
			}
			LOG(LL.W, "PushConnectTask => OVER!!!");
			
			return null;
		}
		
		/**
		 * Runs after every connection end, successful or not. Example: counter 3 drops to 2, then
		 * 1, each time requesting a new relay key; at 0 the service switches to a random relay and
		 * waits through ReConnectNotify. Because "0 OK" resets the counter, only consecutive
		 * unaccepted connections exhaust it.
		 */
		@Override
		protected void onPostExecute(String str) {
			try
			{
				settings.edit().putString("HTTP_CONN_ALIVE", "false").commit();
				
				TryPushConnectCnt--;
				if( TryPushConnectCnt > 0 ) {
					LOG(LL.E, "PushConnectTask => go re-GetRelayKey..." + TryPushConnectCnt);
					getRelayKeyTask = new GetRelayKeyTask();
					PelmetraLib.executeAsyncTask(getRelayKeyTask, 0);
				}
				else {
					LOG(LL.E, "PushConnectTask => go re-connect...");
					TryRandomServer = true;
					ReConnectNotify();
				}
			}
			catch (Exception e) {
				LOG(LL.E, "XXX PushConnectTask onPostExecute => " + e.toString());
			}
		}
	}
	
	/**
	 * Fetches the server's half of the session key over HTTPS; only the first line of the reply is
	 * returned, and null covers both errors and an empty body.
	 */
	private class GetRelayKeyTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				String sb = null;
				// Produces e.g. "K0.5731..." and keeps it static so onPostExecute can combine it
				// with the server key.
				RandomKey = "K" + Math.random();
				String url_auth = "https://" + System.getProperty(RelayServer, RelayServer) + "/cgi-bin/GetRelayKey.cgi?KEY=" + RandomKey;
				LOG("GetRelayKeyTask url=" + url_auth);
				
				HttpClient httpClient = getNewHttpClient();
				try {
					HttpGet httpGet=new HttpGet(url_auth);
					HttpResponse httpResponse=httpClient.execute(httpGet);
						
					BufferedReader rd = new BufferedReader(new InputStreamReader( httpResponse.getEntity().getContent()));
					try {
						if ((sb = rd.readLine()) != null) {
							LOG(LL.I, "sb = " + sb);
							return sb;
						}
					} finally {
						rd.close();
					}
				} finally {
					// Each call builds its own client, so its connection manager is shut down here
					// whether or not the request succeeded.
					httpClient.getConnectionManager().shutdown();
				}
			}
			catch (Exception e)
			{
				LOG(LL.E, "GetRelayKeyTask => Exception=" + e.toString());
			}
			LOG(LL.V, "GetRelayKeyTask.");
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			try
			{
				if(strResult != null)
				{
					LOG(LL.I, "GetRelayKeyTask strResult = " + strResult);
					
					String ServerKey = PelmetraLib.getCgiVal(strResult + "\n", "KEY=");
					// The session id is Base64 of the MD5 of "<RandomKey>_<ServerKey>", combining
					// the client's random value with the key from the reply.
					String SessionKey = Base64Coder.encodeString(PelmetraLib.getMD5Str(RandomKey+"_"+ServerKey));
					RelaySessionID = SessionKey;
	
					pushConnectTask = new PushConnectTask();
					PelmetraLib.executeAsyncTask(pushConnectTask, 0);
				}
				else
				{
					LOG(LL.W, "GetRelayKeyTask strResult = " + strResult);
					// A failed key fetch goes to the timed backoff without changing
					// TryPushConnectCnt.
					ReConnectNotify();
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(Push_HttpService.this, "GetRelayKeyTask doInBackground()", e);
				ReConnectNotify();
			}
		}
	}

	
	/**
	 * Requests a token from the notify server over plain HTTP using the phone MAC as SessionID,
	 * with a 10 s connect and 120 s read timeout; only a 200 status yields a body.
	 */
	private class QueryTokenIDTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				String sb = null;
				String uriAPI = "http://"+ System.getProperty(SMS_SERVER, SMS_SERVER) +"/cgi-bin/QueryTokenID.cgi?SessionID=" + SessionID;
				LOG("QueryTokenIDTask uriAPI = " + uriAPI);
				HttpGet httpRequest = new HttpGet(uriAPI);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 120000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				
				if (httpResponse.getStatusLine().getStatusCode() == 200) 
				{
					sb = EntityUtils.toString(httpResponse.getEntity());
					return sb;
				}
				else {
					LOG(LL.E, "QueryTokenIDTask httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());
				}
			}
			catch (Exception e) {
				PelmetraLib.ELog(Push_HttpService.this, "LoadRelayServerTask doInBackground()", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			try 
			{
				if(strResult != null)
				{
					// The entire response body becomes the token, so it must contain nothing else.
					TokenID = strResult;
	
					LOG("TokenID=" + TokenID);
					// Persisting the token lets later starts skip this query; it is also copied to
					// a static field used elsewhere in the app.
					settings.edit().putString("HTTP_TOKEN_ID", TokenID).commit();
					EagleEyes.PrefTokenID = TokenID;
					
					if(TryRandomServer) { // Relay Server not normal
						getRandomServer(); // Random get Relay Sever
						TryRandomServer = false;
					}
					else { // Normal
						getRelayServer();
					}
					
					TryPushConnectCnt = 3;
					getRelayKeyTask = new GetRelayKeyTask();
					PelmetraLib.executeAsyncTask(getRelayKeyTask, 0);
				}
				else
				{
					LOG(LL.W, "QueryTokenIDTask strResult = " + strResult);
					ReConnectNotify();
				}
			}
			catch (Exception e) {
				PelmetraLib.ELog(Push_HttpService.this, "LoadRelayServerTask doInBackground()", e);
				ReConnectNotify();
			}
		}
	}
	
	
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
	 * network list counts as no network.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm=(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo;
		if(cm!=null)
		{
			networkInfo = cm.getAllNetworkInfo();
			if(networkInfo!=null)
			{
				for(int i=0;i<networkInfo.length;i++)
				{
					if(networkInfo[i].getState()==NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

    /**
     * Builds an HTTP/1.1, UTF-8 client with a 10 s connect and 120 s read timeout, http on port 80
     * and https on 443 through the default SSL socket factory. If any step throws, a client with
     * library defaults is returned instead.
     */
    public HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }
	
	/**
	 * Start-only service: returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Calls startService on itself while being destroyed so that onStart runs again and restarts
	 * the push loop; failures of that call are ignored.
	 */
	@Override
	public void onDestroy()
	{
		LOG("HttpService onDestroy()");
		try {
			Log.w("KKK", "Push_HttpService onDestroy() startService() -> Push_HttpService");
			startService(new Intent(Push_HttpService.this, Push_HttpService.class));
		}
		catch(Exception e) {
		}
		
		super.onDestroy();
	}
	
	/**
	 * Created during construction on the service's main thread, so triggers from PushConnectTask
	 * are processed one at a time there.
	 */
	Handler handlerTrigger = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyStr = (String) msg.obj;
			SetNotifyBee();
		}
	};

	/**
	 * Keys include their "=", e.g. "data.mac="; values end at the next "&", which is why
	 * PushConnectTask appends one.
	 */
	private String GetPushVal(String key)
	{
		String rString = PelmetraLib.getParseVal(notifyStr, key, "&");
		return rString;
	}
	/**
	 * Set by SetNotifyBee before it posts to handlerShowToastMsg, which shows whatever value it
	 * holds when the message is handled.
	 */
	private static String ToastMsg;
	Handler handlerShowToastMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PelmetraLib.showToast(Push_HttpService.this, ToastMsg);
		}
	};
	
	/**
	 * Parses the current trigger and acts only when its TokenID equals the saved token. Unknown
	 * devices lead to a remove request, and a logged-out cloud device is dropped. Otherwise the
	 * method plays the alarm, stores trigger records for Live or playback and posts a toast and a
	 * status-bar notification. Any exception is logged and the trigger dropped.
	 */
	private void SetNotifyBee()
	{
		try
		{
			String registerid = GetPushVal("TokenID=");
			String play = GetPushVal("data.play=");
			// Title and body may arrive Base64-encoded; when decoding yields null or empty, the
			// raw value is used.
			String title = Base64CoderPush.decodeString(GetPushVal("data.title="));
			if (title==null || title.equals("")) {
				title = GetPushVal("data.title=");
			}
			if (play.indexOf("Cloud")==-1) {
				Log.w("KKK", "bee.. title=" + title + ", play=" + play);
			} else {
				Log.i("KKK", "got!! title=" + title + ", play=" + play);
			}
			String msg_body = Base64CoderPush.decodeString(GetPushVal("data.msg_body="));
			if (msg_body==null || msg_body.equals("")) {
				msg_body = GetPushVal("data.msg_body=");
			}
			String mac = URLDecoder.decode(GetPushVal("data.mac="), "UTF-8");
			String channel = GetPushVal("data.channel=");
			String fire_time = GetPushVal("data.fire_time=");
			String lock_time = GetPushVal("data.lock_time=");
			// Times arrive as seconds since 1970 and are formatted; a missing lock_time falls back
			// to the formatted server_time.
			if (lock_time!=null && !lock_time.equals("")) lock_time = PelmetraLib.getTimeFrom1970Secs(lock_time);
			String server_time = GetPushVal("data.server_time=");
			if (server_time!=null && !server_time.equals("")) {
				server_time = PelmetraLib.getTimeFrom1970Secs(server_time);
				if (lock_time==null || lock_time.equals("")) lock_time = server_time;
			}
			String Badge = GetPushVal("data.badge=");
			String ServerFrom = GetPushVal("data.ServerFrom=");
			String Guard = GetPushVal("data.guard=");
			String RegistID = settings.getString("HTTP_TOKEN_ID", null);
			LOG("  ServerFrom=" + ServerFrom);
			LOG("  registerid=" + registerid);
			LOG("  Token ID=" + RegistID);
			LOG("  play=" + play);
			LOG("  title=" + title);
			LOG("  msg_body=" + msg_body);
			LOG("  mac=" + mac);
			LOG("  channel=" + channel);
			LOG("  server_time=" + server_time);
			LOG("  fire_time=" + fire_time);
			LOG("  lock_time=" + lock_time);
			LOG("  badge=" + Badge);
			LOG("  guard=" + Guard);
			// A trigger addressed to another token skips all notification work and goes to the
			// remove branch at the end.
			if (registerid.equals(RegistID)) {

				// Known fixed server texts are replaced by localized strings; any other body is
				// shown as received.
				if (msg_body.equals("Push Video ON"))
				{
					msg_body = getString(R.string.push_on);
				}
				else if(msg_body.equals("Push Video OFF"))
				{
					msg_body = getString(R.string.push_off);
				}
				else if(msg_body.equals("Push Video Alarm!"))
				{
					msg_body = getString(R.string.push_alarm);
				}
				else if(msg_body.equals("remove from push notification database"))
				{
					msg_body = getString(R.string.db_removed);
				}
				
				boolean bRemove = false;
				// bRemove tells Push_Remove whether the trigger named its own server; without one,
				// the default notify host is used.
				if (ServerFrom == null || ServerFrom.equals("")) {
					bRemove = false;
					ServerFrom = System.getProperty(SMS_SERVER, SMS_SERVER);
				}
				else {
					bRemove = true;
				}

				LOG(LL.I, "PUSH START!  Play = " + play);
				ListIndex = 0;
				if (play.equals("Message")) {
					// FORCE_OFF stamps the current time and, if the MAC is known, switches push
					// off for the matched index and flags the device list for refresh.
					if (Guard!=null && Guard.equals("FORCE_OFF")) {
						LOG(LL.E, "FORCE_OFF --> " + ListIndex);
						lock_time = PelmetraLib.getCurrentTime();
						
						if(!checkMacNotInDeviceList(mac, play))
						{
							Push_ForceOff.setRegPushVideoOff(this, ListIndex);
							DeviceList.PushToRefresh = true;
						}
						ListIndex = 0;
					}
					else {
						// Remove function
						if (!(mac == null || mac.equals(""))) {
							if (checkMacNotInDeviceList(mac, play)) {
								LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook. [msg]\n" + msg_body);
								new Push_Remove(this, mac, registerid, bRemove, ServerFrom);
								return;
							}
						}							
					}
				}
				else {
					// Remove function
					if (checkMacNotInDeviceList(mac, play)) {
						LOG(LL.E, "MAC(" + mac + ") isnot in AddressBook.\n" + msg_body);
						if (!(mac == null || mac.equals(""))) {
							new Push_Remove(this, mac, registerid, bRemove, ServerFrom);
						}
						return;
					}
					else {
						if (channel == null) {
							channel = "1";
						}
					}
				}

				// Cloud login check
				Log.v("KKK", "CloudUUID=" + CloudUUID + ", status=" + PelmetraLib.pref_cloud_login_status);

				// Continues only for a non-cloud device (empty CloudUUID) or when the cloud login
				// status is "logined".
				if (CloudUUID==null || CloudUUID.equals("") || "logined".equals(PelmetraLib.pref_cloud_login_status))
                {
				}
				else
				{
					Log.e("KKK", "Push Video but Cloud logout!");
					return;
				}
				
				String VibrateSetting = settings.getString("SM_VIBRATE", "");
				String AlarmVoiceEnable = settings.getString("SM_ALARM_VOICE", "");
				// The alarm plays unless SM_ALARM_VOICE holds something other than "" or "true".
				if (AlarmVoiceEnable.equals("") || AlarmVoiceEnable.equals("true")) {
					PelmetraLib.PlayAlarmVoice(this, 0);
				}
				Intent intent;
				String msg;
				int event_code;
				String appTitle = getString(R.string.app_title, "EagleEyes");
				
				ToastMsg = title;
				// A badge count is appended to both the app title and the toast, e.g. "(3)".
				if (!(Badge == null || Badge.equals("")))
				{
					appTitle += "(" + Badge + ")";
					ToastMsg += "(" + Badge + ")";
				}
				title = appTitle + " " + title;
				msg = "";
				ToastMsg += "\n" + msg_body;
				if (play.equals("Message")) {
					event_code = 85113600;
					if (lock_time != null) {
						msg += lock_time;
						ToastMsg += "\n" + lock_time;
					}
					intent = new Intent(this, Push_Empty2.class);
					intent.putExtra("msg_body", "");
				}
				else if (play.equals("DownloadPlayBack") || play.equals("Live")) {
					event_code = 85113601;
					if(  server_time != null ) {
						msg += server_time;
						ToastMsg += "\n" + server_time;
					}
					LOG(LL.I, "PUT!!! SelectedIndex = " + (ListIndex - 1));
					
					LOG(LL.I, "Check -> AliveFlag = " + Push_StartList.AliveFlag);

					Push_StartList.RefreshFlag = false;
					intent = new Intent(this, Push_StartList.class);
				
					String strQuerySession;
					if(CloudUUID!=null && !CloudUUID.equals("")){
						strQuerySession = "###KELVIN###" + CloudUUID; 
					}else{
						strQuerySession = "###KELVIN###" + (ListIndex - 1);
					}
					strQuerySession += "@@@KELVIN@@@" + title;
					strQuerySession += "@@@KELVIN@@@" + msg_body; 
					strQuerySession += "@@@KELVIN@@@" + msg;
					strQuerySession += "@@@KELVIN@@@" + play;
					strQuerySession += "@@@KELVIN@@@" + server_time;
					strQuerySession += "@@@KELVIN@@@" + channel;
					strQuerySession += "@@@KELVIN@@@" + mac;
					strQuerySession += "@@@KELVIN@@@" + VideoTitle;
					strQuerySession += "@@@KELVIN@@@" + VideoUser;
					strQuerySession += "@@@KELVIN@@@" + VideoPass;
					strQuerySession += "@@@KELVIN@@@" + VideoIp ;
					strQuerySession += "@@@KELVIN@@@" + VideoPort;
					strQuerySession += "@@@KELVIN@@@" + AudioEnable;
					strQuerySession += "@@@KELVIN@@@" + NewPushMethod;
					// keep the older triggers, except those of the same device
					String strAlertVal = settings.getString("PELMETRA_TRIGGER_BY_KELVIN", "");
					if(!strAlertVal.equals("")) 
					{
						// The stored string starts with the record marker, so element 0 of the
						// split is empty and the loop begins at 1.
						String[] arrTrigger = strAlertVal.split("###KELVIN###");
						for(int kk=1;kk<arrTrigger.length;kk++)
						{
							String[] arrVal = arrTrigger[kk].split("@@@KELVIN@@@");
							// A key longer than 10 characters is treated as a cloud UUID; a
							// shorter one is parsed as an integer index, e.g. "2" is compared with
							// ListIndex-1.
							if(arrVal[0].length()>10)
							{
								if(arrVal[0].equals(CloudUUID))
								{
									LOG(LL.V, "filter : " +arrVal[0] +", title:" + arrVal[1]);
								}
								else
								{
									strQuerySession += "###KELVIN###" + arrTrigger[kk];
								}
							}
							else
							{
								if((ListIndex-1)==Integer.parseInt(arrVal[0]))
								{
									Log.w ("SV","filter : " +Integer.parseInt(arrVal[0])+", title:" + arrVal[1]);
								}
								else
								{
									strQuerySession += "###KELVIN###" + arrTrigger[kk];
								}
							}
						}
						
					}
					
					settings.edit().putString("PELMETRA_TRIGGER_BY_KELVIN", strQuerySession).commit();
				}
				else { // Other Option
					if( lock_time != null ) {
						msg += lock_time;
						ToastMsg += "\n" + lock_time;
					}
					event_code = 85113600;
					// With the device list on screen it is flagged for refresh; otherwise the
					// notification opens the cloud sync screen.
					if (DeviceList.RUNING) {
						Log.i("KKK", "re-sync. address book");
						DeviceList.PushToRefresh = true;
						intent = new Intent(this, Push_Empty2.class);
					}
					else {
						intent = new Intent(this, Push_CloudSync.class);
					}
					intent.putExtra("msg_body", "");
					
					// firmware upgrade trigger
					if(play.equals("Upgrade"))
					{
						String cloudVersion = GetPushVal("Version=");
						String temp = settings.getString("PUSH_UPGRADE", "");
						LOG(LL.V, "CloudUUID=" +  CloudUUID);
						LOG(LL.V, "Version=" + cloudVersion);
						// Appends a record of CloudUUID and the pushed version to PUSH_UPGRADE,
						// keeping earlier entries.
						String strVersion = temp+"###KELVIN###"+CloudUUID + "@@@KELVIN@@@" +cloudVersion;
						settings.edit().putString("PUSH_UPGRADE", strVersion).commit();	

					}
				}
                handlerShowToastMsg.sendEmptyMessage(0);
				
				PelmetraLib.SetOnNotifyBarClickToGoPB(
						this, intent, title, msg_body, msg, VibrateSetting, event_code);
			}
			else {
				// For a foreign token a remove request goes out only when both MAC and token were
				// parsed, using the trigger's server or the default host.
				if ((mac == null || registerid == null)) {

				}
				else if (ServerFrom == null || ServerFrom.equals("")) {
					new Push_Remove(this, mac, registerid, false, System.getProperty(SMS_SERVER, SMS_SERVER));
				} else {
					new Push_Remove(this, mac, registerid, true, ServerFrom);
				}
			}
		}
		catch(Exception e) {
			PelmetraLib.ELog(this, "SetNotifyBee()", e);
		}
	}
	
	/**
	 * Returns false when the MAC belongs to a usable device and true otherwise, including on any
	 * parse error. Cloud records are checked first, then local ones. A record matches on field 5
	 * (case-insensitive); it fills the static device fields only if field 6 is "true" or play is
	 * "Upgrade". A "Message" trigger is accepted without filling them, so ListIndex stays 0.
	 */
	private boolean checkMacNotInDeviceList(String mac, String play)
	{
		LOG(LL.D, "checkMacNotInDeviceList mac=" + mac + ", play=" + play);
		// Any play value containing "Cloud" is accepted without a lookup, and an empty MAC is
		// treated as unknown.
		if (play.indexOf("Cloud")!=-1) return false;
		if ((mac == null || mac.equals(""))) return true;
		try {
			String strDevice = settings.getString("CLOUD_DEV_LIST", "");
			// The stored list begins with the device marker, so element 0 is empty and scanning
			// starts at 1; cloud records must carry at least 13 fields for a full match.
			String[] arrDevice = strDevice.split("###DEVICE###");
			LOG(LL.V, "cloud arrDevice length = "+ arrDevice.length); 
			if(arrDevice.length>=2)
			{
				for(int i=1;i<arrDevice.length;i++)
				{
					String[] arrVal = arrDevice[i].split("@@@FIELD@@@");
					LOG(LL.W, "Cloud MAC["+i+"] = " + arrVal[5]);
					if(arrVal[5].equalsIgnoreCase(mac))
					{
						LOG(LL.I, "Cloud MAC Match!! VideoTitle = " + arrVal[0]);
						if (arrVal[6].equals("true") || play.equals("Upgrade")) {
							VideoTitle = arrVal[0];
							VideoUser = arrVal[1];
							VideoPass = arrVal[2];	
							VideoIp = arrVal[3];
							VideoPort = arrVal[4];
							AudioEnable = arrVal[7];
							NewPushMethod = arrVal[10];
							CloudUUID = arrVal[12];
							ListIndex = i;
							
							LOG(LL.W, "GOT CLOUD! " + arrVal[0] + " => ListIndex=" + ListIndex);
							return false;
						}
						else if (play.equals("Message")) {
							LOG(LL.I, "GOT CLOUD! " + arrVal[0] + " => ListIndex=" + ListIndex + "  [msg]");
							return false;
						}
						else {
							LOG(LL.E, "Cloud Push Toggle Button is false!");
						}
					}
				}
			}

			// Local records are scanned from last to first, so when a MAC appears twice the later
			// record wins.
			strDevice = settings.getString("PELMETRA_DEVICE_BY_ROWAN", "");
			arrDevice = strDevice.split("###ROWAN###");
			LOG(LL.D, "arrDevice.length=" + arrDevice.length);
			if(arrDevice.length>=2)
			{
				for(int i=arrDevice.length-1;i>0;i--)
				{
					String[] arrVal = arrDevice[i].split("@@@ROWAN@@@");
					LOG(LL.W, "MAC["+i+"] = " + arrVal[5]);
					if(arrVal[5].equalsIgnoreCase(mac))
					{
						LOG(LL.W, "MAC Match!! Push detail = " + arrVal[6]);
						if (arrVal[6].equals("true") || play.equals("Upgrade")) {
							VideoTitle = arrVal[0];
							VideoUser = arrVal[1];
							VideoPass = arrVal[2];	
							VideoIp = arrVal[3];
							VideoPort = arrVal[4];
							AudioEnable = arrVal[7];
							// Records with fewer than 11 fields default NewPushMethod to "false",
							// and CloudUUID is cleared so SetNotifyBee treats the device as
							// non-cloud.
							NewPushMethod = (arrVal.length > 10) ? arrVal[10] : "false";
							CloudUUID = "";
							ListIndex = i;
							
							LOG(LL.W, "GOT! " + arrVal[0] + " => ListIndex=" + ListIndex);
							return false;
						}
						else if (play.equals("Message")) {
							LOG(LL.I, "GOT! " + arrVal[0] + " => ListIndex=" + ListIndex + "  [msg]");
							return false;
						}
						else {
							LOG(LL.E, "Push Toggle Button is false!");
						}
					}
				}
			}
			return true;
		}
		catch(Exception e) {
			LOG(LL.E, "e=" + e.toString());
			e.printStackTrace();
			return true;
		}
	}
	
}
