/*
 * Unregisters a device from a push server in two chained GET requests. PushGetKeyTask fetches a
 * key for the MAC from GetKey.cgi. Its onPostExecute, on the UI thread, parses KEY= and only then
 * starts PushDBRemoveTask. That task sends the MAC, the token and an MD5 session ID of MAC plus
 * key to one of two removal CGIs. The tasks share the key through PUSH_KEY, so the removal must
 * not run before the key is set, and the results are only logged.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Push_Remove implements TypeDefine {
	//***************************Start PushDBRemoveTask***************************
		private class PushDBRemoveTask extends AsyncTask< Integer, Integer, String > {
			@Override protected String doInBackground( Integer... integers ) {
				Log.i( TAG, "PushDBRemoveTask -> MAC=" + MAC + ", PUSH_KEY=" + PUSH_KEY );
				String newAPI = "http://";
				// The host is the system property named by ServerFrom, or ServerFrom itself when
				// no such property is set.
				newAPI += System.getProperty(ServerFrom, ServerFrom);
				newAPI += "/cgi-bin/";
				if (NewPushVideoRule == true){
					newAPI += "RemoveNotifyDevice.cgi" ;
				}else{
					newAPI += "PushNotifyDBRemove.cgi";
				}
				// The session ID ties the request to the fetched key: it is MD5 over the MAC
				// followed by the key, so MAC 001122 and key K1 hash the string "001122K1".
				newAPI += "?SessionID=" + PelmetraLib.getMD5( MAC + PUSH_KEY );
				newAPI += "&MAC=" + MAC;
				newAPI += "&TokenID=" + REG_ID;
				Log.i( TAG, newAPI );
				HttpGet get =	new HttpGet( newAPI );
				httpParameters = new BasicHttpParams();
				DefaultHttpClient httpClient = new DefaultHttpClient( httpParameters );
				try {
					HttpResponse httpResponse = null;
					httpResponse = httpClient.execute( get );
					// Any failure, whether a non-200 status or an exception, becomes a null
					// result, and the client is shut down in finally either way.
					if( httpResponse.getStatusLine().getStatusCode() == 200 ) {
						return EntityUtils.toString( httpResponse.getEntity() );
					} else {
						return null;
					}
				} catch( Exception e ) {
					return null;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
	
			@Override protected void onPostExecute( String strResult ) {
				Log.d( TAG, "DBRemove => " + strResult );
			}
		}
		//***************************End PushDBRemoveTask***************************
		//***************************Start PushGetKeyTask***************************
		private class PushGetKeyTask extends AsyncTask< Integer, Integer, String > {
			@Override protected String doInBackground( Integer... integers ) {
				String newAPI = "http://" + System.getProperty(ServerFrom, ServerFrom) + "/cgi-bin/GetKey.cgi?MAC=" + MAC;
				HttpGet get =	new HttpGet( newAPI );
				httpParameters = new BasicHttpParams();
				DefaultHttpClient httpClient = new DefaultHttpClient( httpParameters );
				try {
					HttpResponse httpResponse = null;
					httpResponse = httpClient.execute( get );
					if( httpResponse.getStatusLine().getStatusCode() == 200 ) {
						return EntityUtils.toString( httpResponse.getEntity() );
					} else {
						return null;
					}
				} catch( Exception e ) {
					return null;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
	
			@Override protected void onPostExecute( String strResult ) {
				Log.d( TAG, "Get Key => \n" + strResult );
				// A result that PelmetraLib.isErrNoToast flags, or an empty KEY= value, ends the
				// chain without a removal request.
				if (PelmetraLib.isErrNoToast(strResult)){
					return;
				}	
				PUSH_KEY = PelmetraLib.getCgiVal( strResult, "KEY=" );
				if( PUSH_KEY.equals( "" ) ) return;
				
				pushDBRemoveTask = new PushDBRemoveTask();
				PelmetraLib.executeAsyncTask( pushDBRemoveTask,	new Integer[] { 0 } );	
			}
		}
		//***************************End PushGetKeyTask***************************
		private PushGetKeyTask pushGetKeyTask;
		private PushDBRemoveTask pushDBRemoveTask;
		
		private HttpParams httpParameters;
		private String MAC;
		private String REG_ID;
		private String PUSH_KEY = "";
		/**
		 * Selects RemoveNotifyDevice.cgi when true and PushNotifyDBRemove.cgi when false.
		 */
		private boolean NewPushVideoRule = false;
		/**
		 * Default host, replaced by the constructor's argument.
		 */
		private String ServerFrom = "sms.pushserver.example";
		private static final String TAG = "C2DM";
	
	public Push_Remove( Context context, String Mac, String Register_ID, boolean NewPushVideoFlag, String ServerFrom)
	{
		Log.i(TAG, "In Push_Remove");
		MAC = Mac;
		REG_ID = Register_ID;
		NewPushVideoRule = NewPushVideoFlag;
		this.ServerFrom = ServerFrom;
			
		// The removal request is sent once the key has been fetched
		pushGetKeyTask = new PushGetKeyTask();
		PelmetraLib.executeAsyncTask( pushGetKeyTask,	new Integer[] { 0 } );
	}
}
