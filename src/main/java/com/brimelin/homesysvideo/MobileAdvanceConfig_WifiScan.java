/*
 * Asks a device for a Wi-Fi access-point scan over HTTP, lists the networks it reports with lock
 * and signal-strength icons, and returns the chosen network's SSID to the calling activity.
 * onCreate picks the HD or mobile layout and starts a scan at once. LoadSearchDeviceList shows a
 * blocking progress dialog, empties mSearchMap and runs GetWiFiScanTask. The task's onPostExecute
 * fills mSearchMap under the keys "0", "1", and so on, then always calls showSearchList, which
 * dismisses the dialog and builds the list. The static o must be set before this activity starts,
 * because the background request reads o.URI and o.LoginAuth.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileAdvanceConfig_WifiScan extends Activity implements TypeDefine
{
	/**
	 * Keyed by decimal index strings; a new map is created on every load, so a refresh discards
	 * earlier results.
	 */
	private HashMap<String, DeviceSearchOO> mSearchMap;
	private ListView lvSearchList;
	private ProgressDialog loadingDialog;
	/**
	 * Cleared on the first outside touch that closes the window, so later touch events do not call
	 * finish again.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * Static, so whoever launches this activity must assign it first; it supplies the device
	 * address, login and connection object for the scan request.
	 */
	public static LiveOO o;

	private void LOG(TypeDefine.LL level, String log)
	{
		PelmetraLib.LOG(level, "SearchDevice", log);
	}

	private void LOG(String log)
	{
		PelmetraLib.LOG(TypeDefine.LL.D, "SearchDevice", log);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both layouts give the user a way to close the window: a close icon in HD mode, a back
		// arrow otherwise.
		if (DeviceList.HD_MODE)
		{
			setContentView(R.layout.device_search_list_hd);
			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		else
		{
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_search_list);
			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}

		TextView ivTitle = (TextView) findViewById(R.id.ivTitle);
		ivTitle.setText("");

		lvSearchList = (ListView) findViewById(R.id.lvSearchList);

		Button btnSearchRefresh = (Button) findViewById(R.id.btnSearchRefresh);
		btnSearchRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				LoadSearchDeviceList();
			}
		});

		LoadSearchDeviceList();
	}

	private void LoadSearchDeviceList()
	{
		showLoadingDialog(true);
		// Removes the old rows while the new scan is running, so stale networks are not shown or
		// tapped.
		lvSearchList.setAdapter(null);
		mSearchMap = new HashMap<String, DeviceSearchOO>();
		// doInBackground runs off the UI thread, and onPostExecute runs back on it, where it can
		// touch mSearchMap and the views.
		PelmetraLib.executeAsyncTask(new GetWiFiScanTask(), new String[0]);
	}

	private void showSearchList()
	{		
		// Reached after every scan, including a failed one, so the dialog never stays up.
		showLoadingDialog(false);
		if (mSearchMap.size() < 1)
		{
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
		}
		else
		{
			PelmetraLib.showToast(this, mSearchMap.size() + " "
					+ getString(R.string.lnsBeenSearch));

			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

			// Reads keys "0" to size-1. The task inserts contiguous keys from 0, so list row n
			// holds key "n", which applySearchItem relies on when it maps a tap back to the map.
			for (int i = 0; i < mSearchMap.size(); i++)
			{
				DeviceSearchOO oo = mSearchMap.get("" + i);
				if (oo != null)
				{
					HashMap<String, Object> m = new HashMap<String, Object>();
					// DeviceSearchOO fields are reused here: chUsername carries the SSID,
					// chSearchName the encryption type and chPassword the RSSI percentage.
					m.put("ssid", oo.chUsername);
					
					
					String chSearchName = oo.chSearchName;
					
					m.put("encrypt", getEncryptIcon(chSearchName));					
					m.put("rssi", getWirelessIcon(oo.chPassword));
					
					list.add(m);
				}
			}

			SimpleAdapter mSimAdp = new SimpleAdapter(this, list,
					R.layout.device_search_list_item_wifi_scan,
					new String[] { "ssid", "encrypt", "rssi" }, new int[] { R.id.tvSSID, R.id.ivPassword, R.id.ivWireless });

			lvSearchList.setAdapter(mSimAdp);
			lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id)
				{
					applySearchItem(position);
				}
			});
		}
	}	
	
	/**
	 * Maps an RSSI percentage string to one of four icons: above 70 gives s3, 41–70 gives s2,
	 * 11–40 gives s1, and 10 or less gives s0. For example, "55" gives s2; a string that fails to
	 * parse hits the empty catch and keeps s0.
	 */
	private int getWirelessIcon(String chPassword)
	{
		int icon = R.drawable.ic_wireless_s0;
		
		try
		{
			int s = Integer.parseInt(chPassword);
			
			if (s>70)
				icon = R.drawable.ic_wireless_s3;
			else if (s>40)
				icon = R.drawable.ic_wireless_s2;
			else if (s>10)
				icon = R.drawable.ic_wireless_s1;			
		}
		catch (Exception ex) {}
		
		return icon;
	}
	
	/**
	 * Only the exact, case-sensitive text "NONE" shows no lock; any other encryption type shows
	 * the lock icon.
	 */
	private int getEncryptIcon(String encryptType)
	{
		if(encryptType.equals("NONE"))
			return R.drawable.empty;
		
		return R.drawable.ic_wireless_pass;
	}

	private class GetWiFiScanTask extends AsyncTask<String, Integer, String>
    {
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
                // Any exception from building or sending the request yields null, which
                // onPostExecute treats as a scan with no results.
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=scanning";
                LOG(TypeDefine.LL.V, "GetWiFiScanTask uri=" + uri);				
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception ex)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			LOG(TypeDefine.LL.I, "GetWiFiScanTask onPostExecute => " + result);

			// Parsing is skipped when there is no response or when PelmetraLib.isErrNoToast flags
			// it; the map stays empty and the "no device" toast appears.
			if (result != null && !PelmetraLib.isErrNoToast(result))
			{
				try
				{
					// With TotalAPCounts=2 the loop reads the keys 0.SSID, 0.EncrypType,
					// 0.RSSIPercentage and then the same keys for 1. If the count is missing or
					// not numeric, parseInt throws, the catch logs it and no networks are added.
					int counts = Integer.parseInt(PelmetraLib.getCgiVal(result, "TotalAPCounts="));
					
					for (int i = 0; i < counts; i++)
					{
						DeviceSearchOO oo = new DeviceSearchOO();
						oo.chUsername = PelmetraLib
								.getCgiVal(result, i + ".SSID=");
						oo.chSearchName = PelmetraLib.getCgiVal(
								result, i + ".EncrypType=");
						oo.chPassword = PelmetraLib.getCgiVal(result,
								i + ".RSSIPercentage=");
						mSearchMap.put(i + "", oo);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			// Called outside the success branch so the loading dialog is dismissed even on
			// failure.
			showSearchList();
		}
	}
	
	/**
	 * position is the ListView row, which equals the map key because showSearchList adds rows in
	 * key order.
	 */
	private void applySearchItem(final int position)
	{
		DeviceSearchOO oo = mSearchMap.get("" + position);
		// set data
		Intent result = new Intent();
		result.putExtra("SCAN_RESULT", oo.chUsername);
		
		// When this activity is hosted inside a parent activity, the result has to be set on the
		// parent to reach the original caller.
		if (getParent() == null)
		{
		    setResult(Activity.RESULT_OK, result);
		}
		else
		{
		    getParent().setResult(Activity.RESULT_OK, result);
		}
		
		finish();
	}
	
	/**
	 * Creates the dialog lazily and makes it non-cancelable, so the user waits for the scan.
	 * Dismissing sets it to null, so the next show builds a fresh one.
	 */
	private void showLoadingDialog(boolean show)
	{
		if (show)
		{
			if (loadingDialog == null)
			{
				loadingDialog = PelmetraLib.NewProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}

			loadingDialog.show();
		}
		else
		{
			if (loadingDialog != null)
			{
				try
				{
					loadingDialog.dismiss();
				}
				catch (IllegalArgumentException e)
				{
					// dialog's view may no longer be attached to the window manager
				}

				loadingDialog = null;
			}
		}
	}	

	/**
	 * Every exit path (back, close icon, item selection, outside touch) goes through here, so each
	 * gets the exit animation.
	 */
	@Override
	public void finish()
	{
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Win close action
		if (TouchOutsizeToClose)
		{
			// PelmetraLib.CheckTouchWinOutside decides whether the touch lies outside the window;
			// only such a touch closes the activity.
			if (PelmetraLib.CheckTouchWinOutside(this, event))
			{
				TouchOutsizeToClose = false;
				finish();
			}
		}

		return super.onTouchEvent(event);
	}
	
}
