/*
 * Shows whether the user is signed in to the cloud service and launches the cloud actions.
 * onCreate picks a tablet or phone layout from DeviceList.HD_MODE, wires the four buttons, loads
 * stored preferences into PelmetraLib's pref_ fields and then calls displayCloudLogin, which sets
 * the labels from those fields. When signed out, the sign-in button records a "logining" status
 * and hands off to CloudWizard. When signed in, it starts CloudLogoutTask, which calls an HTTPS
 * endpoint off the UI thread and, on success, clears the stored cloud data before redrawing. The
 * static bCloudUpdated flag is read in onPause to ask DeviceList to reload its list.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceConfigEZ extends Activity implements TypeDefine 
{
	private Context mContext;
	
	private TextView tvLoginStatus;
	private Button btnEzLogin;
	private Button btnBuy;
	private Button btnBuddy;
	private Button btnAccInfo;
	
	private LinearLayout llBuyDetails;
	
	/**
	 * Static, so once a logout succeeds it stays true for the rest of the process, and every later
	 * onPause of this screen sets DeviceList.ListReloadFlag.
	 */
	public static boolean bCloudUpdated = false;
	
	private CloudLogoutTask cloudLogoutTask;
	
	/**
	 * Holds the result of the last displayCloudLogin call; EzLogin uses it to choose between
	 * logging out and starting a login.
	 */
	private boolean SignInFlag = false;
	
	private SharedPreferences settings;
	/**
	 * Cleared on the first outside touch, so finish is requested once even if more touch events
	 * arrive while the window closes.
	 */
	private boolean TouchOutsizeToClose = true;
	
	private void LOG(TypeDefine.LL level, String message ) 
	{
		PelmetraLib.LOG( level, "DeviceConfig", message );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PelmetraLib.TranslateAnimation(this,true);
		if( DeviceList.HD_MODE )
		{
			setContentView( R.layout.device_config_ez_hd );
			
		    //Close Button
		    final ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{	
					finish();
				}
			});
		}
		else
		{
			// The theme is applied before setContentView so the phone layout inflates with it.
			setTheme(R.style.MobileActEmpty);
			setContentView( R.layout.device_config_ez );

			final ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new ImageView.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});				
		}
		
		mContext = this;
		
        tvLoginStatus = (TextView) findViewById( R.id.tvLoginStatus );
        btnEzLogin = (Button) findViewById( R.id.btnEzLogin );
        btnEzLogin.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				EzLogin();
			}
		});	
        
        btnBuy = (Button) findViewById( R.id.btnBuy );
        btnBuy.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				EzBuy();
			}
		});
        
        btnBuddy = (Button) findViewById( R.id.btnBuddy );
        btnBuddy.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				EzBuddy();
			}
		});
        
        btnAccInfo = (Button) findViewById( R.id.btnAccInfo );
        btnAccInfo.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				EzAccInfo();
			}
		});
        
        llBuyDetails = (LinearLayout) findViewById( R.id.llBuyDetails );
        // Mode 0 is MODE_PRIVATE.
        settings = getSharedPreferences( "EAGLEEYES_LITE_PREF", 0 );

        // Runs before displayCloudLogin, which reads the PelmetraLib pref_ fields.
        PelmetraLib.updatePref(settings);
        displayCloudLogin();
	}

	/**
	 * Only the exact status "logined" counts as signed in; "logining", "logout", null or any other
	 * value shows the signed-out state. Re-enabling the button here undoes the disable in EzLogin
	 * once a logout finishes.
	 */
	private void displayCloudLogin()
	{
		btnEzLogin.setEnabled( true );
		
		// Cloud login
		if ("logined".equals(PelmetraLib.pref_cloud_login_status)) 
		{
			// Show nickname, or username if there is none
			String tmp_nickname = "";
			// An empty nickname falls back to the username.
			if (!"".equals(PelmetraLib.pref_cloud_nickname))
				tmp_nickname += PelmetraLib.pref_cloud_nickname;
			else
				tmp_nickname += PelmetraLib.pref_cloud_username;
			
			tvLoginStatus.setText( tmp_nickname );
			btnEzLogin.setText( R.string.cloud_signOutBtn );
			llBuyDetails.setVisibility( View.VISIBLE );
			
			SignInFlag = true;
		}
		else
		{
			tvLoginStatus.setText(" ");
			btnEzLogin.setText( R.string.cloud_signIn );
			llBuyDetails.setVisibility( View.GONE );
			
			SignInFlag = false;
		}
	}
	
	private void EzLogin()
	{
		Intent cloudEntranceIntent;
		// Signed in: the button acts as sign-out.
		if( SignInFlag )
		{
			// The button stays disabled and the details stay hidden until onPostExecute calls
			// displayCloudLogin, so a second logout can't start while one is running.
			btnEzLogin.setEnabled( false );
			llBuyDetails.setVisibility( View.GONE );

			cloudLogoutTask = new CloudLogoutTask();
			PelmetraLib.executeAsyncTask( cloudLogoutTask , new Integer[]{ 0 } );
		}
		else
		{	
			if( DeviceList.HttpPushFlag )
			{
				// Loads the push token from preferences into the static field only when it has not
				// been loaded yet.
				if( EagleEyes.PrefTokenID == null )
					EagleEyes.PrefTokenID = settings.getString( "HTTP_TOKEN_ID", null );
				
				// With no token, this screen is restarted as a new instance and the current one
				// closes without attempting a login.
				if( EagleEyes.PrefTokenID == null )
				{
					PelmetraLib.showToast( getApplicationContext(), R.string.push_server_no_token );
					cloudEntranceIntent = new Intent( DeviceConfigEZ.this , DeviceConfigEZ.class );
					startActivity(cloudEntranceIntent);
					finish();
					return;
				}
			}
			
			// The status is saved before leaving; because it is not "logined", this screen shows
			// the signed-out state if it is opened before the status changes.
			PelmetraLib.pref_cloud_login_status = "logining";
			settings.edit().putString("CLOUD_LOGIN_STATUS",	PelmetraLib.pref_cloud_login_status).commit();
				
			tvLoginStatus.setText(R.string.cloud_signIning);
			LOG( TypeDefine.LL.V, "logining..." );
			
			cloudEntranceIntent = new Intent( DeviceConfigEZ.this , CloudWizard.class );
			cloudEntranceIntent.putExtra("cloud_mothod_key", "login" );
			startActivity(cloudEntranceIntent);
			
			finish();
		}
	}
	
	private void deleteAllCloudDB()
	{
		MultiDevDB dbDevList = new MultiDevDB( this );
		dbDevList.DelAllCloud();
		dbDevList.closeDB();
	}
	
	/**
	 * Buy, buddy and account-info differ only in their extras; unlike login, they do not call
	 * finish, so Back returns here.
	 */
	private void EzBuy()
	{
		Intent cloudEntranceIntent;
		cloudEntranceIntent = new Intent(DeviceConfigEZ.this , CloudWizard.class);
		cloudEntranceIntent.putExtra("cloud_mothod_key", "buy" );
		startActivity(cloudEntranceIntent);
	}
	
	private void EzBuddy()
	{
		Intent cloudEntranceIntent;
		cloudEntranceIntent = new Intent(DeviceConfigEZ.this , CloudWizard.class);
		cloudEntranceIntent.putExtra("cloud_mothod_key", "buddy" );
		cloudEntranceIntent.putExtra("cloud_buddy_key", "buddy_config" );
		startActivity(cloudEntranceIntent);
	}
	
	private void EzAccInfo()
	{
		Intent cloudEntranceIntent;
		cloudEntranceIntent = new Intent(DeviceConfigEZ.this , CloudWizard.class);
		cloudEntranceIntent.putExtra("cloud_mothod_key", "account_info" );		
		startActivity(cloudEntranceIntent);
	}
	
	
	// 網路操作相關的子執行緒
	private class CloudLogoutTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			// Any exception is logged and leaves the result null, which onPostExecute treats as a
			// failure.
			String strResult = null;
			try
			{
		    	// 設定呼叫 API 的 URI
				final String strBaseURI = "https://" + System.getProperty("payment.service.example", "payment.service.example") + "/cgi-bin/pay.cgi?action=" + "unlink_phone";
				String uriAPI =  strBaseURI + "&account_id=" + PelmetraLib.URLEncoder(PelmetraLib.pref_cloud_username);
				
				uriAPI +="&phone_token_id="+PelmetraLib.GetPushTokenId(mContext);
				
			    LOG( TypeDefine.LL.V, "CloudLogoutTask uriAPI="+uriAPI );
				strResult = PelmetraLib.GetHttpsResponse( uriAPI );
			} 
			catch( Exception e )
			{
				PelmetraLib.ELog( getApplicationContext(), "CloudLogoutTask doInBackground()", e );
			}						
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			// A null result or an error response leaves the preferences and the database
			// unchanged.
			if( strResult != null )
			{
				if( PelmetraLib.isErr( getApplicationContext(), strResult ) )
				{
					LOG( TypeDefine.LL.E, "strResult = "+strResult );
				}
				else
				{
					LOG( TypeDefine.LL.V, "CloudLogoutTask OK!!! strResult = "+strResult );
				
					// Save the cloud current status
					PelmetraLib.pref_cloud_login_status = "logout";
					settings.edit().putString("CLOUD_LOGIN_STATUS", PelmetraLib.pref_cloud_login_status).commit();
					
					// Clear the other cloud data
					settings.edit().putString( "CLOUD_DEV_LIST", null ).commit();
					settings.edit().putString("CLOUD_SYNC_TIME", null).commit();
					settings.edit().putString("CLOUD_ORDER_AAA", null).commit();
					settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", null).commit();
					
					// Set before the database rows are deleted; onPause reads it to trigger the
					// device list reload.
					bCloudUpdated = true;
					
					deleteAllCloudDB();
				}
			}
			else
				LOG( TypeDefine.LL.E, "xx CloudLogoutTask strResult=null" );
			
			// Runs on every path, so the button is re-enabled and the label matches the status,
			// whether the logout succeeded or not.
			displayCloudLogin();
		}
	}
	

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Checked on every pause, not just after a logout in this instance.
		if( bCloudUpdated )
			DeviceList.ListReloadFlag = true;
	}

	@Override
	public void finish() 
	{
		// The exit animation is applied after finish, and back presses, close icons and outside
		// touches all go through this override.
		super.finish();
		PelmetraLib.TranslateAnimation(this,false);
	}
	
	@Override
	 public boolean onTouchEvent(MotionEvent event) 
	{
        if( TouchOutsizeToClose )
        {
	    	// Outside touches are checked only while the flag is still set; the event is always
	    	// passed on to super.
	    	if( PelmetraLib.CheckTouchWinOutside( DeviceConfigEZ.this , event ) )
	    	{
	    		TouchOutsizeToClose = false;
	    		DeviceConfigEZ.this.finish();    		
	    	}
        }
        return super.onTouchEvent(event);
    }

}
