/*
 * Shows a device's own web page in a WebView and logs the user in by injecting the stored
 * credentials as JavaScript variables once the page loads. The page calls back through the "demo"
 * bridge. It asks for script and style assets, which are read on the main thread and sent back
 * Base64-encoded. It also sends "@"-separated result codes that close the window and may change
 * the device's address or password in the stored device list. Those codes set isKeepAlive, which
 * makes onDestroy reopen a live view. For cloud devices with NATT_EN, a polling thread closes the
 * window when the drop marker names this device.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MobileAdvance extends Activity implements TypeDefine {
	/**
	 * One shared instance that onCreate and every callback read and update; a changed address or
	 * password is also passed to setLiveOO.
	 */
	public static LiveOO o = new LiveOO();
	public static boolean isKeepAlive = false;
	public static boolean MultiDevFlag = false;
	
	private void LOG(LL loglevel, String s) {
		PelmetraLib.LOG(loglevel, "MobileAdvance", s);	  
	} 
	
    private Context mContext;
    private WebView mWebView;
    
    private String jsFileStr;
    private String cssFileStr;
    
    private String pref_device_list = "";

    private String isoLan;
    
    /**
     * These are volatile because the polling thread and the JavaScript bridge thread read them
     * while another thread writes them.
     */
    private volatile boolean PollStreamingFlag = false;
    private volatile boolean isDevicePage = false;
    /**
     * Cleared on the first outside touch so finish runs only once.
     */
    private boolean TouchOutsizeToClose = true;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
		
		LOG(LL.V, "MobileAdvance onCreate()");
		
		mContext = this;
		
		String winTitle = o.Title;
		// Local devices show their address in the title, for example "Hall (host:8080)"; cloud
		// devices show only the title.
		if (!o.IsCloud) winTitle += " (" + o.URI + ")";
		LOG(LL.V, "MobileAdvance winTitle=" + winTitle);
		
		if (DeviceList.HD_MODE) {
			setContentView(R.layout.eagleeyes_advance_hd);
			
			TextView tv = (TextView) findViewById(R.id.tvWinTitle); 
			tv.setText(winTitle);
			
			ImageView Close = (ImageView) findViewById(R.id.ivWinClose);
			Close.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View view) {
					finish();
	            }
			});
		} else {
			setTheme(R.style.MobileActEmpty);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.eagleeyes_advance);

			TextView tv = (TextView) findViewById(R.id.ivVersion); 
			tv.setText(winTitle);
			
			ImageView Back = (ImageView) findViewById(R.id.ivBack);
			Back.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View view) {
					finish();
	            }
			});	
		}

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);		
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
        isoLan = PelmetraLib.GetLocaleIso(this, 1);
		
        // The random query value gives each launch a different address.
        String url = "http://" + o.URI + "/nobody/mlogin.htm?rnd=" + Math.random();
        LOG(LL.V, "MobileAdvance url=" + url);
        
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        // only the device's own page may use the "demo" bridge
		        String home = "http://" + o.URI + "/";
		        // This is a case-insensitive prefix match against the device root, so a page from
		        // any other host leaves isDevicePage false and clickOnAndroid then ignores calls.
		        isDevicePage = url != null && url.regionMatches(true, 0, home, 0, home.length());
	        }

			@Override
	        public void onPageFinished(WebView view, String url) {
				LOG(LL.I, "MobileAdvance onPageFinished(" + url + ")");				
				// This runs for every finished load, so the loading box is hidden in all cases.
				hideLoading();
		        view.clearCache(true);				
		        // the page's address comes back with its host in lower case
		        String home = "http://" + o.URI + "/";
		        if (url == null || !url.regionMatches(true, 0, home, 0, home.length())) return;

		        Map<String, String> extraHeaders = new HashMap<String, String>(2);
		        extraHeaders.put("Pragma", "no-cache");
		        extraHeaders.put("Cache-Control", "no-cache"); 
		        	    
				String msg  = "";
	        	// jsQuote stops a quote or backslash in a value from ending the string literal
	        	// early.
	        	msg += "mobileUserName = \"" + jsQuote(o.Username) + "\";";
				String pwdLine = "mobilePassword = \"" + jsQuote(o.Password) + "\";";
				msg += pwdLine;
				msg += "Lang = \""           + isoLan              + "\";";
				msg += "newImportJsFlag=true;";
				if (o.IsCloud) msg += "CloudUserName = \"" + jsQuote(PelmetraLib.pref_cloud_username) + "\";";
				// the password is masked in the log
				LOG(LL.D, "MobileAdvance mWebView.loadUrl javascript:(function(){" + msg.replace(pwdLine, "mobilePassword = \"***\";") + "})()");
	            // Assignments without var inside the function still set the page's global
	            // variables, and the javascript: URL runs them without navigating away.
	            mWebView.loadUrl("javascript:(function(){" + msg + "})()");
	        }

			@Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LOG(LL.E, "MobileAdvance onReceivedError() description=" + description + ", failingUrl=" + failingUrl);
				hideLoading();
				// The error description and code replace the page, so the user does not see a
				// blank view.
				String html = "<br><center><h1>" + description + " (" + errorCode + ").</h1>";
				mWebView.loadData(html, "text/html; charset=utf-8", "UTF-8");
	        }
		});

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid(String s) {
				// a new password ("3@...") is masked in the log
				LOG(LL.W, "MobileAdvance clickOnAndroid(" + (s != null && s.startsWith("3@") ? "3@***" : s) + ")");
				// Calls are dropped unless the current page is under the device root.
				if (!isDevicePage) return;
				_WebCallback(s);
		    }
			
			@JavascriptInterface
			public void loadJs(String val) {
		        LOG(LL.V, "MobileAdvance loadJs(" + val + ")");
				jsFileStr = val;
				// Bridge methods run on a WebView background thread, so only the name is stored
				// here and the asset work goes to a Handler on the main thread, where the WebView
				// may be used.
				LoadJsCallbackHandler.sendEmptyMessage(0);
		    }
			
			@JavascriptInterface
			public void loadCss(String val) {
		        LOG(LL.V, "MobileAdvance loadCss(" + val + ")");
				cssFileStr = val;
				LoadCssCallbackHandler.sendEmptyMessage(0);
		    }			
		}, "demo");

		LOG(LL.I, "MobileAdvance mWebView.loadUrl(" + url + ")");
		
		mWebView.loadUrl(url);		
		
        // The drop poller runs only for cloud devices with NATT_EN set.
        if (o.IsCloud && o.NATT_EN) PelmetraLib.executeAsyncTask(new PollStreamingTask(), new Integer[] {0});
	}
    
    // escapes a value for use inside a double-quoted JavaScript string
    private static String jsQuote(String s) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash added before each quote. Example: a"b\ becomes a\"b\\. A null value becomes
        // the text null.
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    private Handler LoadJsCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Reads the named file from the advance asset folder in one read sized by
                // available(). NO_WRAP leaves no line breaks, so the Base64 text fits inside a
                // single-quoted JavaScript literal passed to setJsStr.
                InputStream is = getAssets().open("advance/"+jsFileStr);
                byte [] buffer = new byte[is.available()  ];
                is.read(buffer);
                is.close();
                String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                mWebView.loadUrl("javascript:setTimeout(setJsStr('" + encoded + "'), 50);");
            } catch (Exception e) {
            	PelmetraLib.ELog(mContext, "LoadJsCallbackHandler()", e);
            }   
        }
    };
    
    private Handler LoadCssCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Same steps as the script handler, for style sheets passed to setCssStr.
                InputStream is = getAssets().open("advance/"+cssFileStr);
                byte [] buffer = new byte[is.available()  ];
                is.read(buffer);
                is.close();
                String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                mWebView.loadUrl("javascript:setTimeout(setCssStr('" + encoded + "'), 50);");              
            } catch (Exception e) {
            	PelmetraLib.ELog(mContext, "LoadCssCallbackHandler()", e);
            }   
        }
    };
    
    /**
     * s is split on "@". Code 0 or 1 only closes the window, code 2 carries the old and new host,
     * and code 3 carries a new password. A missing field throws before finish, so the error is
     * logged and the window stays open.
     */
    private void _WebCallback(String s) {
    	try {
    		String[] str = s.split("@");
    		     
    		if (str[0].equals("0")) {
    			isKeepAlive = false;
    			finish();

    		} else if (str[0].equals("1")) {
    			isKeepAlive = false;
    			finish();
    			
    		} else if (str[0].equals("2")) {
    			if (str[1].equals(getIp(o.URI))) {
    				isKeepAlive = true;
    				DeviceList.ListReloadFlag = true;
    				
    				String port = getPort(o.URI);
    				
    				if (port.equals("80")) o.URI = str[2];
    				else o.URI = str[2] + ":" + port;
    					
    				// Field 3 of the selected stored row gets the host without its port.
    				changePrefData(3);   				
    				PelmetraLib.setLiveOO(o);
    			} else {
    				isKeepAlive = false;
    			}
    			
    			finish();
    			
    		} else if (str[0].equals("3")) {
    			o.Password = str[1];
    			// The auth value is rebuilt from the new password, and then field 2 of the stored
    			// row is rewritten with it.
    			o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
    			PelmetraLib.setLiveOO(o);
    			
    			isKeepAlive = true;
    			DeviceList.ListReloadFlag = true;
    			
    			changePrefData(2);
    			
    			finish();
    			
    		} else {
    			LOG(LL.E, "unknow s=" + s);
    		}
    	} catch (Exception e) {
    		LOG(LL.E, e.toString());
    	}
	}	
    
    /**
     * Rewrites one field of row o.ListSelectedIndex in the stored list. The list starts with the
     * row separator, so p[0] is skipped and part i is row i-1. Field 3 gets the host and any other
     * field index gets the password. The last field is always copied unchanged, so a field index
     * at or past the last one changes nothing.
     */
    private void changePrefData(int field) {
    	getPrefDeviceList();
    	
    	String[] p = pref_device_list.split("###ROWAN###"); 
  	  	String tmp = "";
  	  	
  	  	for(int i=1; i<p.length; i++) {  	  		
			if ((i-1) == o.ListSelectedIndex) {
				String device = "";
				
				String[] ch = p[i].split("@@@ROWAN@@@");

				for(int j=0; j<ch.length-1; j++) {
					if (j == field) {
						device += (field == 3 ? getIp(o.URI) : o.Password) + "@@@ROWAN@@@";
					} else {
						device += ch[j] + "@@@ROWAN@@@";
					}
				}
				
				//最後一個View狀態不用+separator
				String end = ch[ch.length-1];
				device += end;
				
				tmp += "###ROWAN###" + device;
					
			} else {
				tmp += "###ROWAN###" + p[i];
			}
  	  	}
  	  	
  	  	pref_device_list = tmp;
    	
    	setPrefDeviceList();
    }
    
    private void getPrefDeviceList() {
        final SharedPreferences preferences = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
        pref_device_list = preferences.getString("PELMETRA_DEVICE_BY_ROWAN", "");
    }
    
    private void setPrefDeviceList() {
        SharedPreferences preferences = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("PELMETRA_DEVICE_BY_ROWAN", pref_device_list);
        editor.commit();
    }
    
    private String getIp(String uri) {
    	String[] str = uri.split(":");
		return str[0];
    }
    
    private String getPort(String uri) {
    	String[] str = uri.split(":");
		// A URI with no colon means port 80: "host" gives "80", and "host:8080" gives "8080".
		if (str.length == 1) return "80";
		return str[1];
    }
    
    private void hideLoading() {
    	RelativeLayout rl = (RelativeLayout)findViewById(R.id.rlLoadingBox);
    	if (rl != null) rl.setVisibility(View.GONE);
    }

    /**
     * doInBackground only starts a separate thread and returns at once. The polling loop stops
     * when PollStreamingFlag is cleared, which onDestroy does.
     */
    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
        @Override
    	protected String doInBackground(Integer... Integers) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    	Thread.sleep(1000);
                    	LOG(LL.I, "PollStreamingTask run()...");  
                    	LOG(LL.I, "PollStreamingTask o.co.uuid=" + o.co.uuid);
                    	
                    	// Clearing the marker before polling means a value left from earlier
                    	// cannot end this session at once.
                    	DeviceList.nattLineDrop = "";    	
                    	PollStreamingFlag = true;
                    	
                    	while (PollStreamingFlag) {                    		
	                        LOG(LL.I, "111 DeviceList.nattLineDrop = " + DeviceList.nattLineDrop);
	                               
	                        // Checked once a second. A marker equal to this device's uuid posts
	                        // message 1013 to the main-thread handler and ends the loop.
	                        if (!DeviceList.nattLineDrop.equals("") && DeviceList.nattLineDrop.equals(o.co.uuid)) {
	                        	LOG(LL.W, "DROP!!! DeviceList.nattLineDrop!" + DeviceList.nattLineDrop);
	                        	nattTimesupHandler.sendEmptyMessage(1013);
	                        	break;
	                        }                       	

	                        Thread.sleep(1000);
                    	}
    
                    	LOG(LL.I, "111 PollStreamingTask run()... end!");                   		
                    } catch (Exception e) {
                    	LOG(LL.E, e.getMessage());
                    }
                }
            }).start();
        
            return null;
    	}   
	}
    
    Handler nattTimesupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	
			// If onDestroy has already cleared the flag, a late message is ignored, so no toast
			// appears and finish is not called again.
			if (PollStreamingFlag) {
				LOG(LL.I, "11111 MobileAdvance nattTimesupHandler R.string.timesup");  
	    		PelmetraLib.showToast(mContext, R.string.timesup);
	    		finish();
			}
        }
    };
	
    @Override
    public void onDestroy() {
        try {
        	// Clearing the flag first stops the polling loop within about a second and makes any
        	// pending drop message do nothing.
        	PollStreamingFlag = false;
        	
            if (mWebView != null) {
                deleteDatabase("webview.db");
                deleteDatabase("webviewCache.db");
            }

        	// A live view is reopened only when a code 2 or 3 callback set isKeepAlive, and only
        	// outside HD mode. MultiDevFlag chooses the multi-device view over the single one, and
        	// the flag is reset for the next launch.
        	if (isKeepAlive) {
        		isKeepAlive = false;
        		
        		if (!DeviceList.HD_MODE) {
        			if (MultiDevFlag) {
	        			Intent intent = new Intent(this, LiveViewMultiDev.class);
	        			startActivity(intent);
        			} else {
	        			Intent intent = new Intent(this, LiveViewMobile.class);
	        			startActivity(intent);
        			}
        		}       		
        	}
        } catch (Exception e) {
            LOG(LL.E, e.toString());
        }      

        super.onDestroy();
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
	            PelmetraLib.NewAlertDialogBuilder(MobileAdvance.this)
	                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
	                    .setTitle(R.string.alert)
	                    .setMessage(message)
	                    .setPositiveButton(android.R.string.ok, null)
	                    .show();
	            result.confirm();                		            
            } catch (Exception e) {
                LOG(LL.E, e.toString());
            }   

            return true;
        }
    }
    
	@Override
	public void finish() {
		// Every finish path plays the exit transition.
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}
    
    @Override  
    public boolean onTouchEvent(MotionEvent event){
		// Only a touch outside the window closes it.
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		
		return super.onTouchEvent(event);
    }
}
