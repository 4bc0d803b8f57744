/*
 * Finds devices on the local network by broadcasting a UDP query and listing the replies.
 * LoadSearchDeviceList resets the result state and builds the query. sendMessage broadcasts it,
 * then starts a receiver thread that passes each reply through ParseData into mSearchMap and
 * foundAddresses. A 4-second Handler timer stops that thread and calls showSearchList, which lists
 * the replies sorted by address text. Tapping a row hands its record to DeviceSearchForm, and a
 * successful result from that form closes this screen too.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DeviceSearch extends Activity implements TypeDefine{
	private static final String TAG = "SearchDevice";

	/**
	 * Cleared once an outside touch has closed the screen, so finish is not called again by later
	 * touches.
	 */
	private boolean TouchOutsizeToClose = true;
	public static boolean Finish_Flag = false;
	
	/**
	 * iKey counts accepted replies and is the next free slot in foundAddresses, which holds at
	 * most 1024.
	 */
	private int iKey = 0;
	private String foundAddresses[] = new String[1024];
	/**
	 * Row order of the shown list, so a tapped position maps back to its record.
	 */
	private String sortedAddresses[];
	private ProgressDialog loadingDialog;
	private Thread mThread;
	private ListView lvSearchList;
	
    /**
     * Shared between the receiver thread and the timer, which closes it to unblock receive.
     */
    private DatagramSocket dSocket;
	
	/**
	 * Replies keyed by sender IP; a second reply from the same IP is dropped.
	 */
	private HashMap<String, DeviceSearchOO> mSearchMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this, true) ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// HD and normal modes use different layouts and different close-button ids.
		if(DeviceList.HD_MODE) {
			setContentView(R.layout.device_search_list_hd);
			ImageView ivBack = (ImageView) findViewById(R.id.ivWinClose);
			ivBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		else {
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_search_list);
			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		lvSearchList = (ListView) findViewById(R.id.lvSearchList);
		Button btnSearchRefresh = (Button) findViewById(R.id.btnSearchRefresh);
		btnSearchRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoadSearchDeviceList();
			}
		});

		LoadSearchDeviceList();
	}
	
	/**
	 * The receiver binds UDP_PORT - 446, i.e. 3332, not UDP_PORT itself. BUFF_SIZE is both the
	 * query length and the minimum accepted reply length.
	 */
	private int UDP_PORT = 3778;
	private int BUFF_SIZE = 204;
	
	
	private void LoadSearchDeviceList() {
		showLoadingDialog(true);

		// Clearing the adapter empties the list while the new search runs.
		lvSearchList.setAdapter(null);

		mSearchMap = new HashMap<String, DeviceSearchOO>();
		iKey = 0;
		foundAddresses = new String[1024];
		byte[] data = new byte[BUFF_SIZE];

        // The query is all zeros except byte 16, the offset ParseData reads as bID in replies.
        data[16] = 1;

		sendMessage(data);
	}


	
	private void sendMessage(byte [] buffer) {
		Log.i(TAG, "sendMessage");

		// Allow network access on the main thread
		StrictMode.ThreadPolicy policy = new   StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);

			// Sent to the limited broadcast address on port 7777; the property lookup falls back
			// to the same address text when unset.
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(System.getProperty("255.255.255.255", "255.255.255.255")), 7777);
			socket.send(packet);
			Log.i(TAG, "Broadcast packet sent to: " + packet.getAddress());
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage());
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		
		mThread = new Thread(new Runnable() {
            public void run() {
        		dSocket = null;
        		try {
        			// Bound on all interfaces; if binding fails, the exception is printed and the
        			// thread ends with no replies.
        			dSocket = new DatagramSocket(UDP_PORT - 446, InetAddress.getByName("0.0.0.0"));
        			dSocket.setBroadcast(true);
        			// receive blocks, so the interrupt alone cannot end the loop; the timer also
        			// closes the socket, which makes receive throw and the finally run.
        			while (!mThread.isInterrupted()) {
        				// A fresh buffer for each packet; packet.getLength gives the bytes
        				// actually received.
        				byte[] message = new byte[1024];
        				DatagramPacket packet = new DatagramPacket(message, message.length);
        				dSocket.receive(packet);
        				String FromIP = packet.getAddress().getHostAddress();
        				byte[] recvMsg = packet.getData();
        				ParseData(FromIP, recvMsg, packet.getLength());
        			}
                } catch (SocketException e) {
        			e.printStackTrace();
                } catch (IOException e) {
        			e.printStackTrace();
        	    } catch (Exception e) {
        			e.printStackTrace();
        	    } finally {
        	    	if(dSocket!=null){
        	    		dSocket.close();
        	    	}
        	    }
        	    Log.i(TAG, "done............");
            }
		});
		
		mThread.start();
		// Created on the main thread (onCreate or the refresh click), so showSearchList runs there
		// after 4000 ms.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
            public void run() {
            	mThread.interrupt();
            	if (dSocket != null) {
            	    dSocket.close(); 
                }
            	showSearchList();
            }
		}, 4000);
	}
	
	
	
	
	/**
	 * synchronized so the receiver thread and showSearchList do not touch iKey, foundAddresses and
	 * mSearchMap at once. A reply is dropped, with no record made, when it is shorter than
	 * BUFF_SIZE, when the array is full, when it fails the three-byte check at offsets 18 to 20,
	 * when its IP was already seen, or when its 16-byte name contains "PELMETRA".
	 */
	private synchronized void ParseData(String ip, byte[] buf, int iLength) {
		if (iLength < BUFF_SIZE) {
			return;
		}
		if (iKey >= foundAddresses.length) {
			return;
		}
		if ( !(buf[18] == 0x00 && buf[19] == 0x0E && buf[20] == 0x53) ) //check MAC
			return;

		if (mSearchMap.get(ip) != null) {
			return;
		}

		DeviceSearchOO SearchOO = new DeviceSearchOO();

		SearchOO.chSearchName = ByteToString(Arrays.copyOf(buf, 16));
		if (SearchOO.chSearchName.indexOf("PELMETRA") >= 0) {
			return;
		}

		Log.i(TAG, "@@@@@ Packet from: " + ip);

        // & 0xFF reads signed bytes as 0 to 255.
        SearchOO.bID       = buf[16] & 0xFF;
        SearchOO.bResult   = buf[17] & 0xFF; //offset 17
        SearchOO.bMAC      = ByteToMac(Arrays.copyOfRange(buf, 18, 24)); //offset 18
        Log.i(TAG, "bMAC: " + SearchOO.bMAC);

        SearchOO.chUsername= ByteToString(Arrays.copyOfRange(buf, 24, 40)); //offset 24
        Log.i(TAG, "chUsername: " + SearchOO.chUsername);

        SearchOO.chPassword= ByteToString(Arrays.copyOfRange(buf, 40, 56)); //offset 40

        SearchOO.bIP       = ByteToIP(Arrays.copyOfRange(buf, 56, 60)); //offset 56
        Log.i(TAG, "bIP: " + SearchOO.bIP);

        SearchOO.bNetmask  = ByteToIP(Arrays.copyOfRange(buf, 60, 64)); //offset 60
        Log.i(TAG, "bNetmask: " + SearchOO.bNetmask);

        SearchOO.bGateway  = ByteToIP(Arrays.copyOfRange(buf, 64, 68)); //offset 64
        Log.i(TAG, "bGateway: " + SearchOO.bGateway);

        SearchOO.bDns      = ByteToIP(Arrays.copyOfRange(buf, 68, 72)); //offset 68
        Log.i(TAG, "bDns: " + SearchOO.bDns);

        // Little-endian, e.g. bytes 0x50 0x00 give 80.
        SearchOO.wPort     = ByteToPort(Arrays.copyOfRange(buf, 72, 74)); //offset 72
        Log.i(TAG, "wPort: " + SearchOO.wPort);

        SearchOO.wCheckSum = ByteToPort(Arrays.copyOfRange(buf, 74, 76)); //offset 74
        Log.i(TAG, "wCheckSum: " + SearchOO.wCheckSum);

		SearchOO.chPrivate  = ByteToString(Arrays.copyOfRange(buf, 76, 204)); //offset 76
        Log.i(TAG, "chPrivate: " + SearchOO.chPrivate);

		Log.i(TAG, ">>>>>>>>>> mSearchMap.put(" + ip + ") >>>>> " + PelmetraLib.GetDeviceType(SearchOO.bResult));
		
		mSearchMap.put(ip, SearchOO);
		// The IP takes the next slot only after its record is mapped, so every counted address has
		// a record.
		foundAddresses[iKey++] = ip;
	}

	private synchronized void showSearchList() {

		showLoadingDialog(false);

		// With no replies, only a toast is shown and the list stays empty.
		if (iKey < 1) {
			PelmetraLib.showToast(this, R.string.lnsNoDevice);
			return;
		}

		String msg = (iKey) +" "+ getString(R.string.lnsBeenSearch);
		PelmetraLib.showToast(this, msg );

		sortedAddresses = Arrays.copyOf(foundAddresses, iKey);
		Arrays.sort(sortedAddresses);

		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> item;

		for(int i=0; i<iKey; i++) {
			DeviceSearchOO SearchOO = mSearchMap.get(sortedAddresses[i]);
			if (SearchOO != null) {
				item = new HashMap<String, Object>();
				String ipport = SearchOO.wPort == 80 ? SearchOO.bIP : SearchOO.bIP + ":" +SearchOO.wPort;
				String model  = PelmetraLib.GetDeviceType(SearchOO.bResult) + " " + SearchOO.bMAC;
				item.put("search_item1", ipport);
				item.put("search_item2", model);
				item.put("cloud_icon", R.drawable.empty);
				item.put("go_icon", R.drawable.list_go);
				mData.add(item);
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(this,
				mData, R.layout.device_search_list_item_simple,
				new String[] { "search_item1", "search_item2", "cloud_icon", "go_icon" }, 
				new int[] { R.id.search_item1, R.id.search_item2, R.id.cloud_icon, R.id.go_icon }
				);

		lvSearchList.setAdapter(adapter);
		lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				applySearchItem(position);
			}
		});

	}


	/**
	 * Zero bytes are skipped anywhere in the field, not only at its end; each other byte is cast
	 * straight to a char.
	 */
	private String ByteToString(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<data.length; i++)
			if (data[i] != 0x00)
				sb.append((char)data[i]);
		return sb.toString();
	}

	/**
	 * Six bytes become lowercase hex pairs joined by colons.
	 */
	static String ByteToMac(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<data.length; i++) {
			if(i > 0)  sb.append(":");
			sb.append(PelmetraLib.getHexFF(data[i]).toLowerCase());
		}
		return sb.toString();
	}

	/**
	 * Each byte is read as unsigned, so 0xC0 0xA8 0x01 0x01 gives 192.168.1.1.
	 */
	static String ByteToIP(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<data.length; i++) {
			if (i > 0) sb.append(".");
			sb.append(""+(data[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Low byte first: data[0] + data[1] * 256.
	 */
	static int ByteToPort(byte[] data) {
		return ((data[1] & 0xff) << 8) +  (data[0] & 0xff);
	}

	private void applySearchItem(int position) {
		// position indexes sortedAddresses, which matches the row order built in showSearchList.
		DeviceSearchOO SearchOO = mSearchMap.get(sortedAddresses[position]);

		if (SearchOO != null) {
			// The reply's username and password are replaced with fixed defaults before the record
			// is passed on through the static DeviceSearchForm.mOO.
			SearchOO.chUsername = "admin";
			SearchOO.chPassword = "admin";
			DeviceSearchForm.mOO = SearchOO;
			Intent intent = new Intent(DeviceSearch.this, DeviceSearchForm.class);
			// Request code 9001 is matched in onActivityResult.
			startActivityForResult(intent, 9001);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if(requestCode==9001) {
				Log.v("DDD", "REQUEST_CODE_LOCAL_SEARCH resultCode="+resultCode);
				if(resultCode==RESULT_OK) {
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	private void showLoadingDialog(boolean bShow) {
		if (bShow) {
			// The dialog is built once and reused until dismissed; the user cannot cancel it.
			if(loadingDialog == null) {
				loadingDialog = PelmetraLib.NewProgressDialog(DeviceSearch.this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		} else if(loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (IllegalArgumentException iae) {}
			loadingDialog = null;
		}
	}


	@Override
	public void finish() {
		super.finish();
		// Called with false after super.finish, as the counterpart to the true call in onCreate.
		PelmetraLib.TranslateAnimation(this, false) ;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(TouchOutsizeToClose){
			// A touch that PelmetraLib reports as outside the window closes the screen once.
			boolean bResult = PelmetraLib.CheckTouchWinOutside(this, event);
			if(bResult){
				TouchOutsizeToClose = false;
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	
}
