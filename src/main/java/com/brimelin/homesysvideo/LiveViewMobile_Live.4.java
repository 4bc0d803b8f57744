package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine {
	private LiveViewMobile parent;

	public LiveJNILib mLiveLib;
	private LiveOO o = new LiveOO();

	private String SDCardDir;
	private String NvrOrgResolution="QVGA";
	
	private boolean GotLoginInfo=false;
	private String myPID="";
	private boolean IsALive=true;
	private boolean DoOtherCgiTaskFlag=true;
	
	private AlertDialog DefaultAccModifyDialog;
	private EditText default_acc_user, default_acc_pass, default_acc_conf;
	private String tmpResult;
	
    public int CurrentCH = 8020;	//NVR/DVR Channel Focus
	private String HA_Version, HA_Path;
    
    public boolean LoginOkFlag = false;		//IPCam/NVR/DVR is Login OK???
    private boolean EverLoginOkFlag= false;		//IPCam/NVR/DVR has ever logged in OK
    
    
    String oemLogoPath;
    String oemChecksum;
    
    
    private SetDPTZTask setDPTZTask;
    private GetChannelTitleTask getChannelTitleTask;
    private UpdatePasswordTask updatePasswordTask;
	private DeleteAdminTask deleteAdminTask;
	private GetAccountListTask getAccountListTask;
	private StatusTask statusTask;
	private GetPresetTask getPresetTask;
	private DeviceTask deviceTask;
	private SetQualityTask setQualityTask;
	private CifTask ciftask;
	private DownloadZipTask downloadZipTask;
	private DownloadLogoImageTask downloadLogoImageTask;
	
	private ImageView ivOemLogo;

	private void showModifyDefaultAccDialog() {
		final LayoutInflater inflater = parent.getLayoutInflater();
		final View view = inflater.inflate(R.layout.default_account_modify, null);
		// The dialog cannot be cancelled, so only its two buttons leave it.
		DefaultAccModifyDialog=PelmetraLib.NewAlertDialogBuilder(parent).create();
		DefaultAccModifyDialog.setView(view, 0, 0, 0, 0);
		DefaultAccModifyDialog.setCancelable(false);
		DefaultAccModifyDialog.setCanceledOnTouchOutside(false);
		DefaultAccModifyDialog.show();
		
		default_acc_user = (EditText) view.findViewById(R.id.default_acc_user);
		default_acc_pass = (EditText) view.findViewById(R.id.default_acc_pass);
		default_acc_conf = (EditText) view.findViewById(R.id.default_acc_conf);		
		default_acc_user.setText("admin");
		default_acc_user.setSelectAllOnFocus(true);		
		
		//cancel button
		Button CancelBtn = (Button) view.findViewById(R.id.btnCancel);
		CancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
						nextDefaultAcc(true, false);
				}
			});			
			
		//ok button
		Button OKBtn = (Button) view.findViewById(R.id.btnModify);
		OKBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {							
						if (checkDefaultAccInput()) {
							changeDefaultAcc();						
						} 
				}
			});				
	}
	

	private void changeDefaultAcc() {
		// hide rather than dismiss, so nextDefaultAcc can show the same dialog again on failure.
		DefaultAccModifyDialog.hide();
		final InputMethodManager imm=(InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(default_acc_conf.getWindowToken(),0);

		final String in_user = default_acc_user.getText().toString();
	    final String in_pass = default_acc_pass.getText().toString();
	    
	    // Keeping the name "admin" only changes its password. Any other name goes through the
	    // account list task with the new name and password.
	    if (in_user.equals("admin")) {
	    	updatePasswordTask = new UpdatePasswordTask();	    	
	    	PelmetraLib.executeAsyncTask(updatePasswordTask, new String[] {in_pass});	    	
	    } else {
	    	getAccountListTask = new GetAccountListTask();	    	
	    	PelmetraLib.executeAsyncTask(getAccountListTask, new String[] {in_user, in_pass});
	    }
		
	}
	
	//Delete Admin
	private class DeleteAdminTask extends AsyncTask<String, Integer, String> {

		@Override
		protected  String doInBackground(String... params) {			
			try {
				String username = params[0]; 
				String password = params[1];
				// Authenticates as the new account and removes the user "admin". Any exception
				// gives null, and the result is only logged.
				String loginauth = Base64Coder.encodeString(username + ":" + password);
				String strCGI="PwdGrp";
				String uri = "http://" + o.URI + "/cgi-bin/supervisor/" + strCGI + ".cgi?action=del&user=admin";
				LOG(TypeDefine.LL.V, "DeleteAdminTask uri=" + uri); 	
				
				return PelmetraLib.GetHttpResponse(uri, loginauth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {			
			LOG(TypeDefine.LL.I, "DeleteAdminTask onPostExecute => " + result);
						
		}
	}
	
	
	/**
	 * The delete request is sent with the new account. The stored name, password and LoginAuth are
	 * updated at once, without waiting for the delete result.
	 */
	private void okDefaultAcc(final String user, final String pass) {
		deleteAdminTask = new DeleteAdminTask();	    	
		PelmetraLib.executeAsyncTask(deleteAdminTask, new String[] {user, pass});
		
		o.Username = user;
	    o.Password = pass;
	    
	    o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);	      
        PelmetraLib.UpdateDeviceDataPref(parent, o, 1, user);
        PelmetraLib.UpdateDeviceDataPref(parent, o, 2, pass);
        
        nextDefaultAcc(true, true);	    		    		
	}
	

	/**
	 * loginFlag true closes the dialog and resumes login from tmpResult. Cancel also takes this
	 * path, with no toast. loginFlag false shows the hidden dialog again.
	 */
	private void nextDefaultAcc(final boolean loginFlag, final boolean modify) {
		if (loginFlag) {							
			if (modify==true) {
				//Ok to modify
				PelmetraLib.showToast(parent,R.string.modifyOk);
			}
			DefaultAccModifyDialog.dismiss();
			ParseLogin(tmpResult, false, true);
		} else {
			if (modify==true) {
				PelmetraLib.showToast(parent,R.string.modifyFail);
			}
			DefaultAccModifyDialog.show();				
		}
	}
	
	
	private boolean checkDefaultAccInput() {
		String in_user, in_pass, in_conf;
		
		in_user = default_acc_user.getText().toString();
	    in_pass = default_acc_pass.getText().toString();
	    in_conf=default_acc_conf.getText().toString();
	    
	    if (in_user.equals("") || PelmetraLib.isUserNameInvalid(in_user)) {    	
	    	PelmetraLib.showToast(parent,R.string.devUserBad);
	    	default_acc_user.requestFocus();
	    	return false;
	    }	    
	    
	    // Rejects an empty or invalid password. It also rejects keeping the pair admin/admin.
	    if (in_pass.equals("") || PelmetraLib.isUserNameInvalid(in_pass) || (in_pass.equals(in_user) && in_pass.equals("admin"))) {
	    	PelmetraLib.showToast(parent,R.string.devPassBad);
	    	default_acc_pass.requestFocus();
	    	return false;
	    }
	    
	    if (!in_conf.equals(in_pass)) {
	    	PelmetraLib.showToast(parent,R.string.devPassConfBad);
	    	default_acc_conf.requestFocus();
	    	return false;
	    }    
	    
	    return true;
	}
	
	private void showOldMpeg4Dvr() {
		o.IsOldMpeg4Dvr = true;
		o.VideoFormat = "mpeg4";
		o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
		o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
		o.BBarBtnDispArr = TypeDefine.BBarBtnDispArr_OldMpeg4;
		o.IsDVR = true;
		
	    ciftask = new CifTask();
	    PelmetraLib.executeAsyncTask(ciftask, new String[] {"CIF", "MPEG4"});
		
		deviceTask = new DeviceTask();
		PelmetraLib.executeAsyncTask(deviceTask, new Integer[] {0});
	}
	
	public void showDeviceChBtn(final String dayChannelList) {
		try {
			String[] temp;
			String delimiter = ",";
			temp = dayChannelList.split(delimiter);
			
			boolean gotcj = false;
			// Only CH1 and CH2 are handled. The first one listed gets mode 1 and any later one
			// gets 2. For example, "CH2,CH1" gives iNvrBoxMode[1]=1 and iNvrBoxMode[0]=2.
			// Exceptions, including a null list, are only printed.
			parent.iNvrBoxMode = new int[o.VideoChNum];	//for NvrBox Only
			for (int ii = 0; ii < temp.length; ii++) {
				if (temp[ii].equals("CH1")) {
					if (gotcj==false) {
						parent.iNvrBoxMode[0] = 1;
						gotcj=true;
					} else {
						parent.iNvrBoxMode[0] = 2;
					}
					parent.HwDecodeSlotEn[0] = 2;
				} else if (temp[ii].equals("CH2")) {
					if (gotcj==false) {
						parent.iNvrBoxMode[1] = 1;
						gotcj=true;
					} else {
						parent.iNvrBoxMode[1] = 2;
					}
					parent.HwDecodeSlotEn[1] = 2;
				}				
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void CheckOemLogo(String result) {
		try {			

			LOG(TypeDefine.LL.V, "OEM LOGO => " + result);
			// Expects "path,checksum". Input without a comma throws, and the exception is only
			// printed.
			oemLogoPath = result.split(",")[0];			//get logo path
			oemChecksum = result.split(",")[1];			//get checksum
			
			// The server-given logo path is checked before it is used in any file lookup or
			// download. A rejected path ends here, and nothing is downloaded.
			if (!isInsideDir(new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo"), oemLogoPath)) {
				LOG(TypeDefine.LL.W, "OEM LOGO path rejected => " + oemLogoPath);
				return;
			}
			
			if (!IsHaveLogoImage()) {
				LOG(TypeDefine.LL.V, "OEM LOGO Download!!!");
				 //DownLoad logo
					downloadLogoImageTask = new DownloadLogoImageTask();
					PelmetraLib.executeAsyncTask(downloadLogoImageTask, new String[] {""});
			} 
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ShowOemLogo() {
    	try {	  	
	  	    //Setting OEM LOGO
    		File file2 = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo/logo.png");
	    	    if (file2.exists()) {
	    	        Bitmap bitmap = BitmapFactory.decodeFile(file2.getAbsolutePath());
	    	        ivOemLogo = (ImageView) parent.findViewById(R.id.ivOemLogo);
	    	        ivOemLogo.setImageBitmap(bitmap);
	    	        ivOemLogo.setVisibility(View.VISIBLE);
	    	        LOG(TypeDefine.LL.V, "Show LOGO!!!");
	    	    }	  	  	
    	  	    
    	  } catch (Exception e) { 	  	    
    	        e.printStackTrace();
    	  } 	    	
    }
    
    /**
     * Creates HomeSysVideo, then the index folder, then .logo, one level at a time because mkdir
     * makes only the last level. Returns true only when the logo file and check.sum both exist and
     * their text matches oemChecksum.
     */
    private boolean IsHaveLogoImage() {
		try {
			
			File cacheLogoDir = new File(SDCardDir+"/HomeSysVideo");
			if (!cacheLogoDir.exists()) {
				cacheLogoDir.mkdir();      
			}
			
			//create dir with digital name
			cacheLogoDir = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex);
			if (!cacheLogoDir.exists()) {
				cacheLogoDir.mkdir();      
			} 
			
			cacheLogoDir = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo");
			if (!cacheLogoDir.exists()) {
				cacheLogoDir.mkdir();      
			} 
			
			File cacheLogoFile = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo/"+oemLogoPath);        	
			if (cacheLogoFile.exists()) {
				
				File thefile = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+ "/.logo/check.sum");
			    if (thefile.exists()) {
						StringBuilder wstr = new StringBuilder();
						BufferedReader bsr = new BufferedReader(new FileReader(thefile));
						String line;
						   
						// Lines are joined with no separator, so a checksum split over several
						// lines still compares as one string.
						while ((line = bsr.readLine()) != null) {
							wstr.append(line); 
					    }
						bsr.close();
						LOG(TypeDefine.LL.V, "in checksum file text = " + wstr);
							
						if (oemChecksum.equals(wstr.toString())) {
							return true;
						} else {
							return false;
						}							
				}
			}			
		} catch (Exception e) {
		       e.printStackTrace();
		}
		
		return false;
	}
    
    
	private void CheckHaFolderReady(String result) {	
	    try {	    	 
		    	HA_Version = PelmetraLib.getCgiVal (result, "HA.Version=");
			    String HA_Alignment = PelmetraLib.getCgiVal (result, "HA.MainHtml.Alignment=");
			    
			    // HA_Version becomes a folder name under "ha". A rejected version skips HA setup
			    // but still calls getCapOk so login goes on. A null or empty version skips this
			    // check.
			    if (HA_Version != null && !HA_Version.equals("")
			    		&& !isInsideDir(new File(SDCardDir + "/HomeSysVideo/" + o.ListSelectedIndex + "/ha"), HA_Version)) {
			    	LOG(TypeDefine.LL.W, "HA_Version rejected => " + HA_Version);
			    	getCapOk();
			    	return;
			    }
			    
			    //store the HA_Path,HA_Version, and alignment
			    parent.mHA = new HAOO();
			    parent.mHA.HA_Enable = true;
			    parent.mHA.HA_Version = HA_Version;
			    parent.mHA.HA_Path = SDCardDir + "/HomeSysVideo/" + o.ListSelectedIndex+ "/ha/" + HA_Version + "/ha/index.htm";
			    parent.mHA.Alignment=HA_Alignment;
		    	 
			    LOG(TypeDefine.LL.V, "HA_Version = " + parent.mHA.HA_Version);
			        
			    // When the folder must be downloaded, this returns early, and getCapOk is not
			    // called on this path.
			    if (HA_Version != null && !HA_Version.equals("")) {
			    	if (!IsHaveHaFolder(HA_Version)) {
					    HA_Path = PelmetraLib.getCgiVal (result, "HA.MainHtml.DownloadPath=");
					    
					    downloadZipTask = new DownloadZipTask();
					    PelmetraLib.executeAsyncTask(downloadZipTask, new String[] {""});
					    
					    return;
			    	} 					    
			    } 				 								
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "CheckHaFolderReady()", e);
		 }
	    
	    // Reached when no download is needed, and also after any exception above.
	    getCapOk();
	}
    
    /**
     * Compares canonical paths, so a name holding ".." or pointing outside baseDir is rejected.
     * The trailing separator keeps a sibling such as "ha2" from passing as inside "ha". If the
     * path cannot be resolved, the name counts as outside.
     */
    private boolean isInsideDir(File baseDir, String name) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return new File(baseDir, name).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
    
    /**
     * True only for an existing, non-empty directory. A missing folder is created empty, so it
     * keeps returning false until something fills it.
     */
    private boolean IsHaveHaFolder(String FolderName) {
		   File cacheDir = new File(SDCardDir+"/HomeSysVideo");
		   if (!cacheDir.exists()) {
		    cacheDir.mkdir();      
		   }
		   
		   //create dir with digital name
		   cacheDir = new File(SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex);
		   if (!cacheDir.exists()) {
		    cacheDir.mkdir();      
		   }
		   
		   cacheDir = new File(SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha");
		   if (!cacheDir.exists()) {
		    cacheDir.mkdir();      
		   }
		   
		   cacheDir = new File(SDCardDir + "/HomeSysVideo/" + o.ListSelectedIndex + "/ha/"+ FolderName);
		  
		   if(cacheDir.exists()) {
	        	 if(cacheDir.isDirectory()) {
	       		 	if (cacheDir.list().length > 0) {	
	       		 		return true;
	       		 	}
	        	 }
	        } else {
	        	 cacheDir.mkdir();
	        }			  	   
			
		return false;
	}	
    
    private void checkOtherCgiTask() {
    	DoOtherCgiTaskFlag = false;
    	
		// The extra CGI tasks run for hybrids with a CIF or 4CIF substream, or for devices that
		// are neither independent nor old MPEG4 DVRs.
		if ((o.IsHybrid && (o.SubStreamResolution.equals("CIF") || o.SubStreamResolution.equals("4CIF"))) ||
				(!o.IsIndep && !o.IsOldMpeg4Dvr)) {        		
			handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
		}
	}
    
    private void delayCheckOtherCgiTask() {
    	
    	// After an earlier successful login, a lost login stops this step.
    	if (EverLoginOkFlag==true && LoginOkFlag==false) {
    		LOG(TypeDefine.LL.W, "delayCheckOtherCgiTask() but login NOT!");
    		return;
    	}
    	if (GotLoginInfo==false) {
    		LOG(TypeDefine.LL.W, "wait for GotLoginInfo...");
    		// isDestroyed needs API 17. Below that, or once the activity is destroyed, the retry
    		// loop ends and nothing is sent.
    		if (Build.VERSION.SDK_INT>=17 && parent.isDestroyed()==false) {  //android 4.2
    			// Re-posts itself until GotLoginInfo is set.
    			handlerdelayCheckOtherCgiTask.sendEmptyMessage(0);
    		}    		
    		return;
    	}
    	
    	// Guests do not set quality.
    	if (!o.GuestFlag) {
        	setQualityTask = new SetQualityTask();
    	    PelmetraLib.executeAsyncTask(setQualityTask, new Integer[] {0});		
		} 
      	
        // A preset fetch replaces the status fetch. Status is only read for devices with an LED or
        // alarm out.
        if (!o.IsDVR && o.SupportPreset) {       					
        	getPresetTask = new GetPresetTask();
    	    PelmetraLib.executeAsyncTask(getPresetTask, new Integer[] {0});			
       	} else {
       		if (o.myLED || o.myAlarmOut) {					
       			statusTask = new StatusTask();
       			PelmetraLib.executeAsyncTask(statusTask, new Integer[] {0});
       		}
       	}        	         			         	
	}

    
    public void setEPTZ() {
    		
    	// Used as is when the device is neither GoNvr nor resolution-independent.
    	String strSetCHRes= "Resolution=ROI_MOBILE";
    	if (o.IsGoNvr) {
    		// For example, CurrentCH 8020 with ePTZ on and HighResolution "Live" gives
    		// "nvr_ch=8020&video_path=direct&Resolution=ROI_VGA".
    		strSetCHRes = "nvr_ch="+CurrentCH+ "&video_path=direct";
    	    if (parent.ePTZ_On) {
    	    	if (o.HighResolution.equals("Live") || o.HighResolution.equals("Record")) {
    	    		strSetCHRes = strSetCHRes+"&Resolution=ROI_VGA";    	    		
    	    	} else {
    	    		strSetCHRes = strSetCHRes+"&Resolution=ROI_QVGA";    	    		
    	    	}
    	    	// Records the current size before switching to ROI, so turning ePTZ off sends it
    	    	// back through NvrOrgResolution.
    	    	SaveCurrentResolution();
    	    } else {    	    	    	
    	    	strSetCHRes = strSetCHRes+"&Resolution="+ NvrOrgResolution;
    	    }
    	} else if (o.IsIpcamResolutionIndependent) {
    		if (parent.ePTZ_On) {
    			if (o.HighResolution.equals("QVGA")) {
	    			strSetCHRes= "&Resolution=ROI_QVGA";
	    		} else {
	    			strSetCHRes= "&Resolution=ROI_VGA";
	    		} 
    		} else strSetCHRes= "Resolution="+o.HighResolution;
    	}
    	
	    LOG(TypeDefine.LL.D, "setEPTZ() SetParameter=> " + strSetCHRes);
	    mLiveLib.SetParameter(1, strSetCHRes); 
    }
    
    /**
     * Maps the stream size to a name. Any size not listed, such as 320x240, is saved as "QVGA".
     */
    private void SaveCurrentResolution() {
    	String myStr="QVGA";
    	int tmpw,tmph;
    	tmpw = mLiveLib.width;
    	tmph = mLiveLib.height;
    	
    	if (tmpw==640&&tmph==480) {
    		myStr="VGA";
    	} else if (tmpw==1280&&tmph==720) {
    		myStr="HD720P";
    	} else if (tmpw==1280&&tmph==1024) {
    		myStr="SXGA";
    	}
    	
    	LOG(TypeDefine.LL.V, "SaveCurrentResolution => " + myStr);
    	NvrOrgResolution = myStr;
    }    
    
    public void setDPTZ() {
    	    setDPTZTask = new SetDPTZTask();
	        PelmetraLib.executeAsyncTask(setDPTZTask, new Integer[] {CurrentCH});
	       	
	        //NVR Pass Through message
	        if (o.IsGoNvr && o.myPtzDPTZOn &&
	        	(o.HighResolution.equals("Live")&&o.IsIpcamProfile || o.HighResolution.equals("Record"))) {
	        	String strPassMsg = parent.settings.getString("NVR_DPTZ_RECORD_MSG", null);
				if (strPassMsg == null || !strPassMsg.equals("YES")) {					
					PelmetraLib.NewAlertDialogBuilder(parent)
				    .setIcon(R.drawable.ic_dialog_alert_holo_light)
				    .setTitle(R.string.alert)
				    .setMessage(R.string.nvr_dptz_record_msg)
				    .setPositiveButton(android.R.string.ok, null)
				    .show();

					// Written after the dialog shows, so the notice appears at most once per
					// settings store.
					parent.settings.edit().putString("NVR_DPTZ_RECORD_MSG", "YES").commit();
				}
	        }
    }
    
    
	public void SetFrameRateControl() {
		String strFmsg = "FrameRateCtrl=";
		// 0 turns frame rate control on. Any other value turns it off.
		if (o.FrameRateControlValue == 0) {
			strFmsg = strFmsg+"ON";
		} else {
			strFmsg = strFmsg+"OFF";
		}
		
		mLiveLib.SetParameter(1, strFmsg);
	}
		
		
	private void getCapOk() {
		// DVRs get all six presets enabled.
		if (o.IsDVR) {
			o.CanGoPreset1=true;
			o.CanGoPreset2=true;
			o.CanGoPreset3=true;
			o.CanGoPreset4=true;
			o.CanGoPreset5=true;
			o.CanGoPreset6=true;					
		}
		
		// An NVR box with SuperFlag fetches free channels instead of going straight to gotoLive.
		if (o.IsNvrBox && o.SuperFlag) {
			Log.v("KKK", "Get Nvr CH..........");
			PelmetraLib.executeAsyncTask(new GetNvrBoxFreeChTask(), new Integer[] {0});
		} else {
			gotoLive();							
		}
	}
    

		
	private void gotoLive() {		
		// A DVR that is not a video server fetches channel titles first. All other devices go
		// straight to afterGotLoginInfo.
		if (o.IsDVR && !o.IsVideoServer) {	

			getChannelTitleTask = new GetChannelTitleTask();
			PelmetraLib.executeAsyncTask(getChannelTitleTask, new Integer[]{0});										
		} else {
			afterGotLoginInfo();
		}
		
	}
	
	
	
	private void gotoLive787() {		 
		// Shows the notice only while IsALive. Both buttons finish the screen.
		if (IsALive) {
			LOG(TypeDefine.LL.I, "gotoLive787() o.Title=" + o.Title 
					+ ", o.URI=" + o.URI);
			
			PelmetraLib.NewAlertDialogBuilder(parent)
			        .setIcon(R.drawable.ic_dialog_alert_holo_light)
			        .setTitle(R.string.alert)
			        .setMessage(R.string.msg_not_support_mjpeg)
			        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                finish();
			            }
			        })
			        .setPositiveButton(R.string.Email, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	String strTo=parent.getString(R.string.Email);

			    			String strBody="Get special EagleEyes";
			    			if (EagleEyes.IsPlusVersion) strBody=strBody+"(Plus)";
			    			else strBody=strBody+"(Lite)";
			    			strBody=strBody+" version";
			            	PelmetraLib.SendEmail(parent, strTo, "support@vendor.example", strBody, strBody);
			            	
			                finish();
			            }
			        })
		    .show();
		}
	}

		
}
