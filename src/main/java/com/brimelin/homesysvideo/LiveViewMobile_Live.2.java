package com.brimelin.homesysvideo;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class LiveViewMobile_Live implements TypeDefine
{
	public LiveTouchQuickPTZ		myQuickPTZ;
	private NattLoginTask 			nattLoginTask;
	private Login787Task  			login787Task;
	private CloudGetDevAccTask 		cloudGetDevAccTask;
	private SetPtzCmdTask 			setptzcmdtask;
	private LiveViewMobile			parent;
	private LiveOO 					o = new LiveOO();
	private static TryLogin 		mTryLogin;
	
	private boolean FirstTry		= true;
	public boolean GotCacheLoginInfoFlag = false;
	private boolean GotLoginInfo	= false;
	private boolean QuickLogin		= false;
	
	private boolean TryLoginFlag	= true;
	private boolean TriedLoginFlag	= false;
	
	private boolean needKeepCamFixed = false;
    private boolean Cloud401TryFlag = true;
    private boolean DEFAULT_ACC_SUPPORT = true;
    private boolean IsALive			= true;
    
    public int CurrentCH			=  8020;
    public int newCurrentCH			= CurrentCH;
    public int NVR_CUT_BASE			= 6;
    public int NVR_CUT_PANEL		= 61;

    private ImageView 			ivOemLogo;
	
    public void getCacheInfo(boolean forcedNewLogin) {
    	Log.v("KKK", "getCacheInfo("+forcedNewLogin+");");
    	if (forcedNewLogin) {
    		// With NATT off, BeginLogin skips NattLoginTask and polls the login directly.
    		if (o.IsCloud || o.IsQRCode)
				o.NATT_EN = false;
			goStartTryLogin();
		} else {
			LiveOO cached = null;
			cached = LiveCacheInfo.GetCacheInfo(parent, o, true);
			if (cached == null) {
				goStartTryLogin();
			} else {
				QuickLogin = true;
				GotCacheLoginInfoFlag = true;
				o = cached;
				Log.v("KKK", "o.title="+o.Title);
				Log.v("KKK", "o.IsSuperDvr="+o.IsSuperDvr);
				if (o.IsSuperDvr) {
					Log.v("KKK", "initSuperDvrParams();");
					initSuperDvrParams();
				}
				// Channel derivation: 0 or 1 channel gives 1; 2 channels on an NvrBox give 8023;
				// other counts of 2 to 4 give 8017; more than 4 give 8020. So 4 gives 8017 and 16
				// gives 8020. This must match the formula in getEzInfoViaNatt.
				CurrentCH 		= o.VideoChNum > 1 ? o.VideoChNum > 4 ? 8020 : (o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017 : 1;	
		    	newCurrentCH 	= CurrentCH;
				continueCreate();
			}
		}
    	
	}
    
	private void afterGotLoginInfo() {
		GotLoginInfo = true;
		
		// IsCamPTZ is cleared before caching, so the cached copy keeps the camera fixed too.
		if (needKeepCamFixed) {
			o.IsCamPTZ = false;
			LiveCacheInfo.SetCacheInfo(parent, o);
		} else {
			LiveCacheInfo.SetCacheInfo(parent, o);
		}
		parent.updateLoginInfo(o);
		
		// The UI is built only when it was not already built from the cache. Otherwise only the
		// PTZ buttons refresh, and only for a channel within VideoChNum.
		if (!GotCacheLoginInfoFlag) {
			if (ivOemLogo != null)
				ivOemLogo.setVisibility(View.GONE);		
			continueCreate();
		} else {
			if (!o.IsNVR && o.IsDVR && o.IsIndep 
				&& newCurrentCH <= o.VideoChNum && parent.PtzControlShowFlag) {
					parent.UpdateDvrPtzBtns(newCurrentCH);
			}
		}
	}
	
	private void continueCreate() {
		
		// Non-Indep devices keep the field values. A 2-channel NvrBox gets 2/21, 6 or more
		// channels get 6/61, and anything else gets 4/41.
		if (o.IsIndep) {
				if (o.IsNvrBox && o.VideoChNum == 2) {
					NVR_CUT_BASE = 2;
					NVR_CUT_PANEL= 21;
				} else {
					NVR_CUT_BASE = o.VideoChNum >= 6 ? 6 : 4;
				    NVR_CUT_PANEL= o.VideoChNum >= 6 ? 61 : 41;
				}
		}
		if(parent.loadingDialog != null)
			parent.loadingDialog.dismiss();

		LiveTouchQuickPTZ.QPtzCallback cbQPtz = new LiveTouchQuickPTZ.QPtzCallback() {
			
			@Override
			public void _HidePtzIconAll() {
				parent._HidePtzIconAll();
			}
			
			@Override
			public void _SetQuickPtzZoomMaxAnim(int x, int y) {
				
				parent.HotPointX = x;
				parent.HotPointY = y;
				
				parent.mUILib.showPtzZoomMaxAnim(true);

				SetHotPoint(1);
				parent.SetPtzZoomMax();
				
			}
			
			@Override
			public void _SetQuickPtzTouchDownAnim(int xpos, int ypos) {
				parent.mUILib.showQuickPtzTouchDownAnim( xpos, ypos);
			}
			
			@Override
			public void _SetQuickPtzZoomInMore() {
				
				setptzcmdtask = new SetPtzCmdTask();
				PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[] { PelmetraLib.PTZ_ZOOM_IN_MORE });
				
				parent.mUILib.showZoomInMore(true);
			}
			
			@Override
			public void _SetQuickPtzZoomOutMore() {
				
				setptzcmdtask = new SetPtzCmdTask();
				PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[] { PelmetraLib.PTZ_ZOOM_OUT_MORE });

				parent.mUILib.showZoomInMore(false);

			}
			
			@Override
			public void _ShowPtzMoveIcon(int IconId) {
				parent._ShowPtzMoveIcon(IconId, true);
			}
		};
		myQuickPTZ	= new LiveTouchQuickPTZ(o, cbQPtz);
		
		parent.prepareUI(o);
		
		initParams();
    	initLiveLib();
    	
	}
    /*
     * prepare the loading dialog, then begin login
     * */
	private void goStartTryLogin() {
		parent.loadingDialog = PelmetraLib.NewProgressDialog(parent);
		parent.loadingDialog.setMessage(parent.getString(R.string.login));
		// Neither touch nor back can close the dialog while the login runs.
		parent.loadingDialog.setCanceledOnTouchOutside(false);
		parent.loadingDialog.setCancelable(false);
		
		BeginLogin();
	}

	public void BeginLogin() {

		// The dialog stays hidden when cached info has already filled the view.
		if (!GotCacheLoginInfoFlag && parent.loadingDialog != null)
			parent.loadingDialog.show();
		if (GotCacheLoginInfoFlag && parent.loadingDialog != null)
			parent.loadingDialog.dismiss();

		if (o.IsCloud || o.IsQRCode) {
			if (o.NATT_EN) {
				nattLoginTask = new NattLoginTask();
				PelmetraLib.executeAsyncTask(nattLoginTask, new Integer[] { 0 });
			} else {
				IsALive = true;
				o.BBarBtnDispArr = DefaultBBarBtnDispArr;
				TryLoginFlag = true;
				TriedLoginFlag = false;
				
				StartTryLogin();	
			}
				
		} else {
			
			IsALive = true;
			o.BBarBtnDispArr = DefaultBBarBtnDispArr;
			TryLoginFlag = true;
			TriedLoginFlag = false;
			
			StartTryLogin();	
		}
	}
	
	private void StartTryLogin() {
		LOG(TypeDefine.LL.V, "StartTryLogin()");
		
		// Precedence makes this ((!IsCloud && !IsQRCode) || !NATT_EN || !isKeepAlive). The NATT
		// path runs only for cloud or QR devices with NATT on and keep-alive set.
		if (!o.IsCloud && !o.IsQRCode || !o.NATT_EN || !MobileAdvance.isKeepAlive) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {

					try
		    		{

						LOG(TypeDefine.LL.V, "StartTryLogin() Thread.run()...");
			        	tryLoginHandler.sendEmptyMessage(  0 );
			    		
						// Posts message 1 every 20 ms until TryLoginFlag is cleared or
						// TriedLoginFlag is set. BeginLogin resets both flags, so every new login
						// restarts polling. An interrupt is ignored and polling continues.
						while (TryLoginFlag && !TriedLoginFlag) {
							try {
								tryLoginHandler.sendEmptyMessage( 1 );
								
								Thread.sleep(20);
							} catch (InterruptedException e) {
							}
						}
					} catch (Exception e) {
					}

				}
			}).start();
		} else {
			getEzInfoViaNatt();
			
			// Cleared so the next StartTryLogin takes the thread path.
			MobileAdvance.isKeepAlive = false;
		}
	}
	
    private void StartLogin(int responseCode) {
    	
    	LOG("Live Login StartLogin() responseCode = "+responseCode);
    	
    	if (responseCode == 200) {			// Login Success
    		
    		o = mTryLogin.GetLiveOO();
    		
    		// FirstTry makes a cloud device go through NATT only on its first 200. Later successes
    		// parse the login response.
    		if ((o.IsCloud && FirstTry) 
    		|| (o.IsQRCode && o.NATT_EN)) {
				
				getEzInfoViaNatt();
				FirstTry = false;
				
			} else {

				ParseLogin(mTryLogin.GetResponseString(), DEFAULT_ACC_SUPPORT, true);
				
			}
			
    	} else if (GotCacheLoginInfoFlag && !QuickLogin) {
    		
    		LOG(TypeDefine.LL.W, "Got cache info, but Login.cgi no anything.");
			
    	} else if (responseCode == 0
    		&& (!o.IsCloud && !o.IsQRCode) && !o.IsNVR && !o.IsIPCam && !o.IsIndep 
    		&& !EagleEyes.IsOEM 
    		) {
    		
    		login787Task = new Login787Task();
    		PelmetraLib.executeAsyncTask(login787Task, new Integer[] { 0 });    		     	
    		
    	} else if (responseCode == 401 && o.IsCloud && Cloud401TryFlag) {
    		
    		// Clearing the flag allows just one device-account retry per instance for a cloud 401.
    		Cloud401TryFlag = false;
    		cloudGetDevAccTask = new CloudGetDevAccTask();
    		PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[] { 0 });    		     	
    		
    	} else {
    		
			if (PelmetraLib.isUseMobileLink_192_168(parent, o)) {

				try {
					PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.alert).setMessage(R.string.errIP192168)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				} catch (Exception e) {
					
				}
			} else {
				PelmetraLib.showToastHttpErr(parent, o);
				finish();	
			}
			
    	}
	}
	
    private void getEzInfoViaNatt() {

		LiveOO cached = null;
		// A cache hit skips NattLoginTask entirely.
		cached = LiveCacheInfo.GetCacheInfo(parent, o, true);
		if (cached == null) {
            LOG(TypeDefine.LL.W,"no cache NattLoginTask()...");
			nattLoginTask = new NattLoginTask();
			PelmetraLib.executeAsyncTask(nattLoginTask, new Integer[] { 0 });
		} else {
            LOG(TypeDefine.LL.I, "Got cache " + cached.Title);
			
			GotCacheLoginInfoFlag 	= true;
			o 						= cached;
			// Same channel formula as in getCacheInfo; change both together.
			CurrentCH 				= o.VideoChNum > 1 ? o.VideoChNum > 4 ? 8020 : (o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017 : 1;	
			newCurrentCH 			= CurrentCH;
			continueCreate();
		}
	}

}
