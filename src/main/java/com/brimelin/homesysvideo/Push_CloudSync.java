/*
 * Activity with no UI that cancels the notification posted under id 85113600, starts the EagleEyes
 * activity only when DeviceList.RUNING is false, and then finishes at once.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Push_CloudSync  extends Activity implements TypeDefine
{
	@Override
	public void onCreate( Bundle icicle ) 
	{
		super.onCreate( icicle );
		
		NotificationManager manager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		manager.cancel( 85113600 ); //實作前，請勿隨意更動此數字設定
		
		
		if (!DeviceList.RUNING){
			
			Intent intent = new Intent( this, EagleEyes.class );
				
			startActivity( intent );
		}
		this.finish();
	}
}
