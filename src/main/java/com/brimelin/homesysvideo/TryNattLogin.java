/*
 * Tries to reach one camera through a NAT traversal tunnel and log in over it, then reports one
 * outcome. StartTry starts a connect thread and a timer thread that wakes once a second. When the
 * native connect succeeds, a second thread builds a loopback endpoint from the tunnel's local port
 * and runs an HTTP GET of Login.cgi in an AsyncTask, which passes its status to ReturnCompose. The
 * first ReturnCompose call that sets FinishFlag fixes the outcome; later results only close the
 * tunnel socket. The volatile flags let callers poll IsTrying and CanStartTry from other threads.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.os.AsyncTask;

import com.pelmetra.NATT.NATTJNILib;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class TryNattLogin implements TypeDefine
{
	/**
	 * False while NattLiveConnect blocks, and set back to true when the connect fails or the try
	 * ends, so CanStartTry shows whether the native connect is busy.
	 */
	private volatile boolean CanStartTryFlag     = true;
	/**
	 * Once true, ReturnCompose ignores new results, and each background step that sees it closes
	 * the tunnel socket instead of going on.
	 */
	private volatile boolean FinishFlag          = false;
	/**
	 * Set when the tunnel is up; it stops the timer loop before the timeout report, so the login
	 * task reports instead.
	 */
	private volatile boolean NATT_OK_Flag        = false;
	/**
	 * Attempts still outstanding; StartTry sets it to 1. Decrements hold the lock on this object,
	 * which is the same lock ReturnCompose holds.
	 */
	private volatile int     TryCount            = 0;
	/**
	 * Seconds spent, counted by the timer thread and used only in log text.
	 */
	private int     UsedTime            = 0;
	/**
	 * Stays -1 until ReturnCompose gets a result other than -1; only 200 counts as success.
	 */
	private int     ResponseCode        = -1;
	private String  ResponseString      = "";
	/**
	 * Loopback endpoint of the open tunnel, filled in after connecting and read by
	 * NattLoginCgiTask.
	 */
	private LiveOO  nattLiveInfo;
	
	
	private final Context mContext;
	private LiveOO        cameraInfo;
	private NATTJNILib    mNATT;
	
	private NattConnectTask  nattConnectTask;
	private NattLoginCgiTask nattLoginCgiTask;
	
	
	/**
	 * Method code written to cameraInfo.LoginMethod on success; ReturnCompose treats method 0 as a
	 * failure report.
	 */
	private final int Method_NATT     = 3;
	
	
	
	public TryNattLogin(Context context, LiveOO o)
	{
		LOG(LL.V, ">>> TryNattLogin ["+o.Title+"] user="+o.Username);
		mContext   = context;
		cameraInfo = o;
		
	}
	
	
	
	
	
	
	private void LOG(LL level, String text)
	{
		PelmetraLib.LOG(level, "CloudTry", text);
	}
	
	
	
	
	public void StartTry()
	{
		LOG(LL.V, "StartNattTry() ["+cameraInfo.Title+"]  user="+cameraInfo.Username);
		FinishFlag = false;
		NATT_OK_Flag = false;
		
		try
		{
			synchronized(this)
			{
				TryCount = 1;
			}
			
			// Asks the library to close the socket for this uuid before the new connect begins.
			mNATT = NATTJNILib.getInstance(mContext);
			int r = mNATT.closeNATSocketForHostName(cameraInfo.co.uuid);
			
			TryNattThread();
			
			// Gives up after 180 seconds unless the NATT connection has been made
			Thread timer_thread=new Thread(new Runnable(){
	    		@Override
	    		public void run()
	    		{
	    			int c = 0;
	    			try
	    			{
		    			// The variable c counts milliseconds, so the loop runs at most 180 times.
		    			// It also stops early when the connect thread lowers TryCount to 0 after a
		    			// failed connect, and that is how a connect failure gets reported.
		    			while( !FinishFlag && TryCount > 0 && c < 180000 && !NATT_OK_Flag )
		    			{
		    				c = c + 1000;
		    				UsedTime++;
		    				Thread.sleep(1000);
		    			}
		    			
		    			// A timeout and a failed connect both arrive here as method 0 with result
		    			// -1, so ResponseCode keeps its earlier value.
		    			if( !NATT_OK_Flag )
		    			{
		    				ReturnCompose( 0, -1, null, null);
		    			}
	    			}
	    			catch(Exception e)
	    			{
	    			}
	    		}
	    	});
	    	
	    	timer_thread.start();
			
		}
		catch(Exception e)
		{
			LOG(LL.E, "ERROR="+e.toString());
			e.printStackTrace();
		}
	}
	
	
	
	
	
	private void TryNattThread()
	{
	    	Thread thread=new Thread(new Runnable(){
	    		@Override
	    		public void run()
	    		{
	    			try
	    			{
		    			LOG(LL.W, "333 TryNattThread NattLiveConnect()...");
						
		    			// Marks the native connect as busy for the whole blocking call.
		    			CanStartTryFlag = false;
		    			int ErrNo = NattLiveConnect();
		    			LOG(LL.W, "333 TryNattThread NattLiveConnect()... ErrNo="+ErrNo);
						
						// Any non-zero code is a failed connect; only TryCount is lowered here,
						// and the timer thread makes the report.
						if( ErrNo!=0 )
						{
							CanStartTryFlag = true;
							synchronized(TryNattLogin.this)
							{
								TryCount--;
							}
							return;
						}
						
						// The timer may have ended the try while the connect blocked; in that case
						// the new socket is closed instead of used.
						if( FinishFlag )
			    		{
			    			int r = mNATT.closeNATSocketForHostName(cameraInfo.co.uuid);
			    			LOG(LL.W, "NATTTry mNATT.close()... r="+r);
							CanStartTryFlag = true;
							return;
			    		}
				    			
						NATT_OK_Flag = true;
						
						TryNattLoginThread();
			            
	    			}
	    			catch(Exception e)
	    			{
	    			}
	    		}
	    	});
	    	
	    	thread.start();
		
	}
	
	
	

	
	
	private void TryNattLoginThread()
	{
	    	Thread thread=new Thread(new Runnable(){
	    		@Override
	    		public void run()
	    		{
	    			try
	    			{
	    				if( FinishFlag )
			    		{
			    			int r = mNATT.closeNATSocketForHostName(cameraInfo.co.uuid);
			    			LOG(LL.W, "NATTTry mNATT.close()... r="+r);
							CanStartTryFlag = true;
							return;
			    		}
				    			
						String port = "" + mNATT.GetVirtualServerPortForHostName();
						
						nattLiveInfo     = new LiveOO();
			            nattLiveInfo.URI = "127.0.0.1:"+port;
						// Only the credentials come from the camera record; on success
						// ReturnCompose copies URI, IP and Port back onto cameraInfo.
						nattLiveInfo.LoginAuth               = cameraInfo.LoginAuth;
						nattLiveInfo.IP                      = "127.0.0.1";
						nattLiveInfo.Port                    = port;
			            nattLiveInfo.NATT_CONNECT_OK_TYPE    = mNATT.nLastConenctedType;
			        	
			            LOG(LL.W, "NATTTry NATT [" + (mNATT.nLastConenctedType == 50 ? "Relay" : "P2P") + "] ok => " + nattLiveInfo.URI);
			            
						nattLoginCgiTask = new NattLoginCgiTask();
						PelmetraLib.executeAsyncTask(nattLoginCgiTask, new Integer[] { 0 });
			            
	    			}
	    			catch(Exception e)
	    			{
	    			}
	    		}
	    	});
	    	
	    	thread.start();
		
	}
	
	
	
	
	
	private int NattLiveConnect()
	 {
    	// Returns 0 when the tunnel is up, and -5, -6 or -11 for library error numbers 15, 51 and
    	// 17. It returns -999 when there is no push token or for any other error.
    	int ret = -999;
    	
    	String pushtokenID = PelmetraLib.GetPushTokenId(mContext);
    	if(pushtokenID == null)
    	{
    		LOG(LL.E, "NATTTry NattLiveConnect() TokenID is null.");
    		return -999;
    	}
    	
		LOG(LL.W, "NATTTry uuid=" + cameraInfo.co.uuid);
		
		
		// Integer.parseInt throws NumberFormatException when the stored port is not a decimal
		// number, and that exception goes to the caller.
		int port = Integer.parseInt( cameraInfo.co.Port );
		
		int camera_type = cameraInfo.NATT_TRY_CONNECTION_TYPE;
		
		// An empty stored server falls back to a fixed default host name.
		String natServer = (cameraInfo.co.natt_server.equals("")) ? "global.natt-server.example" : cameraInfo.co.natt_server;
		
		LOG(LL.W, "NATTTry call HostNameConnect()...");
		if( mNATT.hostNameConnect(cameraInfo.co.uuid, port, pushtokenID, camera_type, natServer, 0, "", "", cameraInfo.IsQRCode) == 1 )
		{
			// When the library reports a different server than the stored one, the record is
			// updated and saved through SetCloudExtraDataPref, so the next try starts from that
			// server.
			if(mNATT.szDefaultServerAddr != null && !mNATT.szDefaultServerAddr.equals(cameraInfo.co.natt_server))
        	{
				cameraInfo.co.natt_server = mNATT.szDefaultServerAddr;
				
            	LOG(LL.I, "NATTTry update data base -> " + cameraInfo.co.natt_server);
    			PelmetraLib.SetCloudExtraDataPref(mContext, 1, cameraInfo.co);
        	}
			
			LOG(LL.W, "NATTTry HostNameConnect ok! connect type: " + mNATT.nLastConenctedType + " Port: " + mNATT.nConnedtedPort);
			
			mNATT.szTargetHostName = cameraInfo.co.uuid;
			
			int vs_port = mNATT.GetVirtualServerPortForHostName();
			LOG(LL.W, "NATTTry GetVirtualServerPortForHostName() get port: " + vs_port + " for hostmane: " + mNATT.szTargetHostName );
			ret = 0;
		
		}
		else
		{
			LOG(LL.W, "NATTTry NATT HostNameConnect() failed! err:(" + mNATT.errNo + ") " + mNATT.errString );
			
			if( mNATT.errNo == 15 )
				ret = -5;
			else if( mNATT.errNo == 51 )
				ret = -6;
			else if( mNATT.errNo == 17 )
				ret = -11;
				
		}
    	
    	return ret;
    }
	
	
	
	/**
	 * Synchronized so the timer thread and the login task cannot both decide the outcome. Example
	 * with TryCount 1: a result of 401 is stored, is not 200, lowers TryCount to 0 and ends the
	 * try as failed. A result of 200 copies the tunnel address onto cameraInfo and finishes with
	 * LoginMethod 3.
	 */
	private synchronized void ReturnCompose(int connectMethod, int result, String response, LiveOO o)
	{
		LOG(LL.V, "NATTTry ReturnCompose() FinishFlag = "+FinishFlag + ", method = " + connectMethod + ", code=" + result);
		
		if( o != null )
			LOG(LL.W, "NATTTry ReturnCompose() Title="+cameraInfo.Title+", URI="+o.URI);
		
		if(!FinishFlag)
		{
			// -1 is the timer's marker for no code, so it never overwrites a stored result.
			if( result!=-1 ) ResponseCode   = result;
			
			if( connectMethod == 0 )
			{
				cameraInfo.LoginMethod = 0;
				FinishFlag  = true;
				CanStartTryFlag = true;
				LOG(LL.E, "======= ======== < NATT Coonection Failed> ======== =======");
				LOG(LL.E, "== ["+cameraInfo.Title+"] Failed!  try use:"+UsedTime+" sec.");
				LOG(LL.E, "======= ========== =============== ========== =======");
			}
			else if( ResponseCode == 200 )
			{
				LOG(LL.D, "======= ======== < NATT Coonection OK> ======== =======");
				LOG(LL.D, "== ["+cameraInfo.Title+"] OK!!!  method = NATT (" + (mNATT.nConnectType == 1 ? "Relay" : "P2P") + "), use: " + UsedTime + " sec.");
				LOG(LL.D, "======= ========== =============== ========== =======");
				
				cameraInfo.LoginMethod              = connectMethod;
				ResponseString                      = response;
	        	
	        	if(o != null)
	        	{
					cameraInfo.URI     = o.URI;
					cameraInfo.IP      = o.IP;
					cameraInfo.Port    = o.Port;
	        	}
	        	
	        	// A NATT success takes the connection type from the tunnel endpoint and sets
	        	// NATT_EN; any other method clears NATT_EN.
	        	if( connectMethod == Method_NATT )
				{
					cameraInfo.NATT_CONNECT_OK_TYPE     = o.NATT_CONNECT_OK_TYPE;
					cameraInfo.NATT_EN                  = true;
				}
	        	else
	        	{
					cameraInfo.NATT_EN                  = false;
	        	}
				
				FinishFlag = true;
				CanStartTryFlag = true;
			}
			else
			{
				// Attempts left after a result that is not 200; the try ends only when none
				// remain.
				TryCount--;
				if( TryCount == 0 )
			    {
					FinishFlag  = true;
					CanStartTryFlag = true;
			    }
			}
		}
		else
		{ 	
			// 完成後, 隨即進來的失敗 NATT 要關閉這個 Socket.
			if( connectMethod == Method_NATT)
    		{
				int r = mNATT.closeNATSocketForHostName(cameraInfo.co.uuid);
				LOG(LL.V, "mNATT.close()... r="+r);
    		}
		}
		
	}
	
	
	
	/**
	 * Sends the login request through the tunnel off the main thread. AsyncTask runs onPostExecute
	 * on the main thread, and that is where the status reaches ReturnCompose.
	 */
	private class NattLoginCgiTask extends AsyncTask<Integer, Integer, String>
	{
	/**
	 * Stays 0 when the request throws before any response arrives.
	 */
	int iResponseStatusCode = 0;
	
	@Override protected String doInBackground(Integer... params)
	{
		try
		{
			String uri = "http://" + nattLiveInfo.URI + "/Login.cgi";
			
			LOG(LL.W, "333 NATTTry NattLoginCgiTask() uri="+uri);
			
			HttpGet httpGet = new HttpGet(uri);
			// LoginAuth is sent as the Basic credential exactly as stored; the cloud user name
			// goes Base64-encoded in a separate CloudAccount header.
			httpGet.addHeader("Authorization", "Basic " + nattLiveInfo.LoginAuth );
			
			httpGet.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
			
			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect and each read wait at most 20 seconds.
			int timeout = 20 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			try
			{
				HttpResponse response = httpclient.execute(httpGet);
				
				iResponseStatusCode = response.getStatusLine().getStatusCode();
				
				
				// Any other status falls through to return null, and the code stays in
				// iResponseStatusCode.
				if (iResponseStatusCode == 200)
				{
					String s = EntityUtils.toString(response.getEntity());
					return s;
				}
			}
			finally
			{
				// Runs whether the request returned or threw, so the client's connections are
				// released either way.
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch(Exception e)
		{
		}
		
		return null;
	}

	@Override protected void onPostExecute(String strResult)
	{
		// If the try ended while the request was out, the result is dropped and the tunnel socket
		// is closed.
		if( FinishFlag )
		{
			int r = mNATT.closeNATSocketForHostName(cameraInfo.co.uuid);
			LOG(LL.W, "NATTTry mNATT.close()... r="+r);
			CanStartTryFlag = true;
			return;
		}
		
		LOG(LL.W, "333 NATTTry NattLoginCgiTask onPostExecute iResponseCode="+iResponseStatusCode);
		// PrepareLoginCgiInfo returns the camera record used from here on, and that record
		// replaces cameraInfo.
		cameraInfo = LiveCacheInfoPrepare.PrepareLoginCgiInfo( cameraInfo, strResult);
		LOG(LL.W, "333 NATTTry o.IsNVR="+cameraInfo.IsNVR+", VideoChNum="+cameraInfo.VideoChNum+", AudioChNum="+cameraInfo.AudioChNum);
		// Reports the status only when it is not a 200 without a body. A null strResult still
		// reaches PrepareLoginCgiInfo.
		ReturnCompose( Method_NATT, (strResult != null || iResponseStatusCode != 200) ? iResponseStatusCode : 0, "OK", nattLiveInfo);
		
	}
	
	}
	
	

	
	
	/**
	 * Runs the same connect-then-login sequence as TryNattThread, but the blocking connect runs in
	 * doInBackground and the flag handling runs in onPostExecute.
	 */
	private class NattConnectTask extends AsyncTask<Integer, Integer, String>
	{
	@Override
	protected String doInBackground(Integer... params)
	{
		try
		{
			LOG(LL.W, "333 NATTTry NattConnectTask NattLiveConnect()...");

			CanStartTryFlag = false;
			
			int ErrNo = NattLiveConnect();
			LOG(LL.W, "333 NATTTry NattConnectTask NattLiveConnect()... ErrNo="+ErrNo);
			
			if( ErrNo==0 )
			{
				return "OK";
			}
		}
		catch(Exception e)
		{
			PelmetraLib.ELog( mContext, "NATTTry NattConnectTask doInBackground()", e);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String strResult)
	{
		LOG(LL.W, "333 NATTTry NATT NattConnectTask strResult="+strResult+", FinishFlag="+FinishFlag);
		
		// A null result means NattLiveConnect failed or threw; as in TryNattThread, only TryCount
		// is lowered.
		if( strResult == null )
		{
			CanStartTryFlag = true;
			synchronized(TryNattLogin.this)
			{
				TryCount--;
			}
			return;
		}
    		
		if( FinishFlag )
		{
			int r = mNATT.closeNATSocketForHostName(cameraInfo.co.uuid);
			LOG(LL.W, "NATTTry mNATT.close()... r="+r);
			CanStartTryFlag = true;
			return;
		}
			
		NATT_OK_Flag = true;
		
    	// Builds the loopback endpoint and starts the login task, as TryNattLoginThread does.
    	Thread thread=new Thread(new Runnable(){
    		@Override
    		public void run()
    		{
    			try
    			{
    				if( FinishFlag )
		    		{
		    			int r = mNATT.closeNATSocketForHostName(cameraInfo.co.uuid);
		    			LOG(LL.W, "NATTTry mNATT.close()... r="+r);
						CanStartTryFlag = true;
						return;
		    		}
			    			
					String port = "" + mNATT.GetVirtualServerPortForHostName();
					
					nattLiveInfo     = new LiveOO();
		            nattLiveInfo.URI = "127.0.0.1:"+port;
					nattLiveInfo.LoginAuth               = cameraInfo.LoginAuth;
					nattLiveInfo.IP                      = "127.0.0.1";
					nattLiveInfo.Port                    = port;
		            nattLiveInfo.NATT_CONNECT_OK_TYPE    = mNATT.nLastConenctedType;
		        	
		            LOG(LL.W, "NATTTry NATT [" + (mNATT.nLastConenctedType == 50 ? "Relay" : "P2P") + "] ok => " + nattLiveInfo.URI);
		            
					nattLoginCgiTask = new NattLoginCgiTask();
					PelmetraLib.executeAsyncTask(nattLoginCgiTask, new Integer[] { 0 });
		            
    			}
    			catch(Exception e)
    			{
    			}
    		}
    	});
    	
    	thread.start();
	}
	}
	
	
	
	
	
	/**
	 * Also returns true before StartTry has ever run, because FinishFlag starts false.
	 */
	public boolean IsTrying()
	{
		return !FinishFlag;
	}
	
	
	public boolean CanStartTry()
	{
		return CanStartTryFlag;
	}
	
	
	public LiveOO GetLiveOO()
	{
		return cameraInfo;
	}
	

	public int GetResponseCode()
	{
		return ResponseCode;
	}
	
	
	/**
	 * After a successful login this holds "OK", the text onPostExecute passes in, not the CGI
	 * body; before that it is an empty string.
	 */
	public String GetResponseString()
	{
		return ResponseString;
	}
}
