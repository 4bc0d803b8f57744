/*
 * Listens for the system Wi-Fi state broadcast, and when Wi-Fi becomes enabled while
 * DeviceList.RUNING is true, raises the shared static flag DeviceList.WiFiEnableToBroadcast for
 * other code to act on.
 */
package com.brimelin.homesysvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WiFiStateChangedReceiver extends BroadcastReceiver {

	public WiFiStateChangedReceiver() 
	{

    }

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			
		String action = intent.getAction();
		
		// A broadcast without the state extra yields -1, which never equals WIFI_STATE_ENABLED, so
		// it is ignored.
		int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE ,
				-1);
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) && 
				WifiManager.WIFI_STATE_ENABLED == wifiStateExtra) {

			// If Wi-Fi comes up while the list is not running, the event is dropped and the flag
			// stays unchanged.
			if(DeviceList.RUNING)
			{
				Log.i("WiFiStateChanged", "Wifi is now enabled Go broadcast device!");
				DeviceList.WiFiEnableToBroadcast = true;
				

			}
			
		}
		
		
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

}
