/*
 * Sends one authenticated HTTP GET to a video device's IphoneConnect CGI, reporting this phone's
 * push token with Status=START for one channel. The constructor finds the token in a static cache
 * or in stored preferences. Only if it finds one does it start PushConnTask. That task's
 * background step builds the URL from the fields the constructor set, and its result is only
 * logged. A failed request is not retried.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Push_ClearBadgeNumber implements TypeDefine {
	//***************************Start PushConnTask***************************
	private class PushConnTask extends AsyncTask< Integer, Integer, String> 
	{
		@Override protected String doInBackground( Integer... integers ) 
		{
			try {
				String stringData = "";
				stringData += "TokenID=";
				// The token is chosen again here from the same static flag the constructor tested,
				// so the two choices agree only if the flag has not changed meanwhile; e.g. token
				// abc and channel 3 give "TokenID=abc&Status=START&Channel=3".
				stringData += (DeviceList.HttpPushFlag == true) ? EagleEyes.PrefTokenID : EagleEyes.DevRegisterID;
				stringData += "&Status=START";
				stringData += "&Channel=" + VideoChannel;
				
				LOG(LL.I, "Data = " + stringData);		
				String uriAPI = null;
				String newURI = null;
				// When true, IphoneConnect.cgi on the device is called directly; when false, that
				// path is wrapped as a Base64 data parameter for SMSServer.cgi with
				// action=redirect.
				if( NewPushMethod )
				{
					String newAPI = "http://";
					newAPI += VideoIpPort;
					newAPI += "/cgi-bin/supervisor/IphoneConnect.cgi?";
					uriAPI = newAPI;
					uriAPI += stringData;
				}
				else
				{
					uriAPI = "http://";
					uriAPI += VideoIpPort;
					uriAPI += "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
							
					// The device redirects the Base64-encoded path to its own CGI
					String rawData = "/cgi-bin/IphoneConnect.cgi?" + stringData;
					newURI = Base64Coder.encodeString(rawData);		
					LOG(LL.I, "base64 => " + rawData);
					uriAPI += newURI;
				}
				LOG(LL.I, "uriAPI = " + uriAPI);
				HttpGet get = new HttpGet( uriAPI );
				get.addHeader( "Authorization", "Basic " + Base64Coder.encodeString( VideoUser + ":" + VideoPass ) );
				// A fresh client with default parameters is built on each run, and its connection
				// manager is shut down in finally, so no connection outlives the task.
				httpParameters = new BasicHttpParams();
				DefaultHttpClient httpClient = new DefaultHttpClient( httpParameters );
				try {
				HttpResponse httpResponse = httpClient.execute( get );
				
				// Only status 200 yields a body; any other status is logged and, like any
				// exception, ends in a null result.
				if( httpResponse.getStatusLine().getStatusCode() == 200 ) 
					return EntityUtils.toString( httpResponse.getEntity() );
				else 
					LOG( LL.E, "HTTP Response StatusCode() = "	+ httpResponse.getStatusLine().getStatusCode() );
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			} catch( Exception e ) {
				e.printStackTrace();
			}
			
			return null;
		}
	
		@Override protected void onPostExecute( String strResult ) {
			LOG( "strResult = " + strResult );
		}
	}
	//***************************End PushConnTask***************************
	private PushConnTask pushConnTask;
	
    private HttpParams httpParameters;
    private String VideoIpPort;
    private String VideoUser;
    private String VideoPass;
    private String VideoChannel;
    private boolean NewPushMethod = false;
    
	public Push_ClearBadgeNumber( Context context,
			String videoIpPort, String videoUser, String videoPass, String videoChannel,
	        boolean NewPushMethodFlag) 
	{
		LOG( LL.V, "In Push_ClearBadgeNumber");
		
		VideoIpPort = videoIpPort;
		VideoUser = videoUser;
		VideoPass = videoPass;
		VideoChannel = videoChannel;
		NewPushMethod = NewPushMethodFlag;
		
		LOG(LL.V, "VideoIpPort=" + VideoIpPort + ", VideoUser=" + VideoUser + ", HttpPush=" +DeviceList.HttpPushFlag);

		// In HTTP push mode the token is EagleEyes.PrefTokenID, reloaded from the "HTTP_TOKEN_ID"
		// preference if it is null; otherwise it is EagleEyes.DevRegisterID, reloaded from
		// Push_Prefs. A reload writes back to the shared static, and if the token is still null
		// the constructor returns without sending anything.
		if (DeviceList.HttpPushFlag == true){	
			if( EagleEyes.PrefTokenID == null ) 
			{
				LOG( LL.E, "EagleEyes.PrefTokenID==null");
				EagleEyes.PrefTokenID = context.getSharedPreferences( "EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE ).getString( "HTTP_TOKEN_ID", null );
			}
	
			LOG(LL.I, "EagleEyes.PrefTokenID=" + EagleEyes.PrefTokenID);
			if( EagleEyes.PrefTokenID == null ) 
			{
				LOG( LL.E, "EagleEyes.PrefTokenID==null, ohoh~~" );
				return;
			}
			pushConnTask = new PushConnTask();
			PelmetraLib.executeAsyncTask( pushConnTask,	new Integer[] { 0 } );
		}
		else{	
			if( EagleEyes.DevRegisterID == null ) 
			{
				LOG( LL.E, "EagleEyes.DevRegisterID==null" );
				EagleEyes.DevRegisterID = Push_Prefs.get( context ).getString( "deviceRegistrationID", null );
			}
	
			LOG(LL.I, "EagleEyes.DevRegisterID=" + EagleEyes.DevRegisterID);
			if( EagleEyes.DevRegisterID == null ) 
			{
				LOG( LL.E, "EagleEyes.DevRegisterID==null, ohoh~~" );
				return;
			}
			pushConnTask = new PushConnTask();
			PelmetraLib.executeAsyncTask( pushConnTask,	new Integer[] { 0 } );
		}	
	}
	private void LOG( LL level, String strMsg )
	{
		PelmetraLib.LOG( level, "CloudBadge", strMsg );		
	}
	private void LOG( String strMsg )
	{
		PelmetraLib.LOG( LL.D, "CloudBadge", strMsg );
	}
}
