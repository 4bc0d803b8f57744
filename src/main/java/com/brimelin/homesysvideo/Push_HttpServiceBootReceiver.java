/*
 * Starts Push_HttpService after the device boots. It does so only when PelmetraLib.GetLocaleIso
 * reports "zh-Hans" and the platform is below API 26.
 */
package com.brimelin.homesysvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class Push_HttpServiceBootReceiver extends BroadcastReceiver 
{
	@Override public void onReceive( Context context, Intent intent )
	{
		Log.v("HttpPush", "onReceive... intent=" + intent );
		
		boolean NoGoogle = PelmetraLib.GetLocaleIso( context, 1 ).equals( "zh-Hans" );  //zh-Hans
		Log.v( "HttpPush", "NoGoogle = " + NoGoogle );
		
		if( NoGoogle && intent.getAction().equals( Intent.ACTION_BOOT_COMPLETED ) )
		{

			Log.d("HttpPush", "onReceive... intent.getAction() == Intent.ACTION_BOOT_COMPLETED" );
			// From API 26 the platform refuses startService from apps in the background, so this
			// branch only logs.
			if (android.os.Build.VERSION.SDK_INT >= 26)
			{
				Log.e("HttpPush", "onReceive... But!!! Do nothing! must copy Push_HttpService.class to here");
			}
			else
			{
				Log.d("HttpPush", "onReceive... GO!!! HTTP Push Service~");
				
				context.startService( new Intent( context, Push_HttpService.class ) );
			}
			
			
		
		}
	}
}
