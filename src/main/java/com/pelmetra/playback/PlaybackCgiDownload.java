/*
 * Downloads a recorded clip from a networked recorder into a local .avc file, cuts it into an MP4,
 * then sends the result to the media store, to device storage or to a chooser. Static fields set
 * before launch supply the connection object, channel, time range, folder and export target, and
 * onCreate finishes at once if o, StartTime or EndTime is missing. setPBInit builds a new PBJNILib
 * per run, and the public underscore methods post numeric codes to m_handler, which updates the
 * dialogs and chains each next step. When IsCGIPB is false, the download is skipped and cutting
 * starts from DownloadFilename. finish and onDestroy both release the library.
 */
package com.pelmetra.playback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

import java.io.File;
import java.util.Arrays;

import push.plus.pelmetra.com.PBJNILib;

public class PlaybackCgiDownload extends Activity implements TypeDefine
{
	/**
	 * Inputs set by the launching code. After the cut ends, ExportIndex picks the export: 1 device
	 * storage, 2 email intent, 3 export intent, 4 media store; any other value makes message 1003
	 * do nothing.
	 */
	public static LiveOO o=null;
	public static int VideoChannel;
	public static String StartTime=null;
	public static String EndTime=null;
	public static String folderName=null;
	public static String DownloadFilename=null;
	public static int ExportIndex=0;
	private String SDCardDir;
	private PBJNILib mPBLib;
	public static boolean IsCGIPB=true;
	private Context mContext;
	private StartPBLibTask startPBLibTask;
	private ProgressDialog downloadingDialog;
	private ProgressDialog transcodingDialog;
	
	/**
	 * Latest percentages stored by the callbacks, so the handler reads them when it processes the
	 * message; s_TranscodeErr holds the toast text for a failed cut.
	 */
	private int m_DVRLoad=0;
	private int m_Transcode=0;
	private String s_TranscodeErr="";

	private void LOG(LL level, String msg)
	{
		PelmetraLib.LOG(level, "CloudPB", msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(o==null||StartTime==null||EndTime==null)
		{
			finish();
			return;
		}
		
		// The end time grows by two seconds only on a fresh start, because EndTime is static and
		// recreation would otherwise add the seconds again.
		if(savedInstanceState==null) EndTime = PelmetraLib.addSecond(EndTime, 2);
		if(o.VideoChNum<1) o.VideoChNum=1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDCardDir=PelmetraLib.getRootDir(this);
		mContext = this;
		
		Handler handler = m_handler;
		// The work starts 2200 ms after creation and runs on m_handler.
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				if(IsCGIPB)StartDownload();
				else directExport();
			}
		}, 2200);
	}

	/**
	 * No download here: the library is initialised and the cut reads straight from
	 * DownloadFilename, so it must already name a local .avc file.
	 */
	private void directExport()
	{
		if(setPBInit()!=1)
		{
			showAlertThenFinish(R.string.backup, R.string.downFail);
			return;
		}
		startTranscode();
	}
	
	private void StartDownload()
	{
		if(setPBInit()!=1)
		{
			showAlertThenFinish(R.string.backup, R.string.downFail);
			return;
		}
		
		LOG(LL.V,"[Plus-Download] Preferred DL Res => "+ mPBLib.nPreferredDLResW+"x" + mPBLib.nPreferredDLResH);
		
		mPBLib.dwHDDLimitSize =5;
		mPBLib.nOutputRegionWidth=0;
		mPBLib.nOutputRegionHeight=0;
		// Makes a filename-safe stamp, so "YYYY/MM/DD hh:mm:ss" becomes "YYYYMMDD_hhmmss".
		String sTime=StartTime.replace("/", "").replace(":", "").replace(" ", "_");
		// -1 comes from removed storage or an unparsable sequence suffix; the activity closes
		// without an alert.
		int encodeCount=chkEagleEyesBackupDir(sTime);
		if(encodeCount==-1)
		{
			finish();
			return;
		}
		String makeFileName=sTime+"_"+VideoChannel+"_"+PelmetraLib.getOneStr(encodeCount)+".avc";
		DownloadFilename = SDCardDir
				+ "/HomeSysVideo/"+folderName+"/backup/" 
				+makeFileName;
		LOG(LL.W, "bKeepFile=1, DownloadFilename="+DownloadFilename);
		
		mPBLib.chDownloadFilename = DownloadFilename;		
		mPBLib.chUsername=o.Username;
		mPBLib.chPassword=o.Password;
		mPBLib.chIPaddress=o.IP;
		// Port is kept as a string; a non-numeric value throws NumberFormatException on the
		// calling thread.
		mPBLib.wPort=Integer.parseInt(o.Port);
		mPBLib.chStartDateTime=StartTime;
		mPBLib.chEndDateTime=EndTime;
		mPBLib.bChannel=1;
		mPBLib.chTargetSubChannelString=""+VideoChannel;
		mPBLib.bHDDNum=255; // 0xFF
		
        LOG(LL.V, "VideoUser="+o.Username);
        LOG(LL.V, "VideoPass=****");
        LOG(LL.V, "VideoIp="+o.IP);
        LOG(LL.V, "VideoPort="+o.Port);
        LOG(LL.V, "sTime="+StartTime);
        LOG(LL.V, "eTime="+EndTime);
        LOG(LL.V, "VideoChannel="+VideoChannel);
        LOG(LL.V, "mPBLib.bChannel="+mPBLib.bChannel);
		
        showLoading();
		startPBLibTask = new StartPBLibTask();
		// Only the start call's return code comes back through the task; the flow reaches
		// transcoding only when _DownloadEnd posts 1001.
		PelmetraLib.executeAsyncTask(startPBLibTask, new Integer[]{0});
	}

	/**
	 * Creates HomeSysVideo, then folderName, then backup one level at a time, since mkdir makes a
	 * single directory, then counts the sequence numbers already used for this stamp and channel.
	 */
	private int chkEagleEyesBackupDir(String sTime)
	{
		String status=Environment.getExternalStorageState();  
		if(status.equals(Environment.MEDIA_REMOVED))
		{
			PelmetraLib.showToast(this, "No SD-Card.");
			return -1;
		}
		File rootDir = new File(SDCardDir + "/HomeSysVideo");
		if(rootDir.exists()==false) 
		{
			rootDir.mkdir();
		}
		File videoDir = new File(SDCardDir 
				+ "/HomeSysVideo/"+folderName);
		if(videoDir.exists()==false) 
		{
			videoDir.mkdir();
		}
		File backupDir = new File(SDCardDir 
				+ "/HomeSysVideo/"+folderName+"/backup");
		if(backupDir.exists()==false) 
		{
			backupDir.mkdir();
		}
		String fname=sTime+"_"+VideoChannel+"_";
		String sname;
		int sub;
		int resultCount=0;
		String[] tmp=backupDir.list();
		if(tmp==null) tmp=new String[0];
		// Sorting lets the count step through consecutive numbers: files with sequence 0, 1 and 3
		// take it from 0 to 1 to 2, and it stops at the gap, returning 2.
		Arrays.sort(tmp);
		// Next free sequence number for this start time and channel
		for(int i=0;i<tmp.length;i++)	
		{
			sname=tmp[i].substring(tmp[i].length()-4, tmp[i].length());			
			if(sname.equals(".avc"))
			{
				// The prefix may match anywhere in the name, not only at its start.
				sub=tmp[i].indexOf(fname);
				if(sub!=-1)
				{
					sname=tmp[i].replace(fname, "");
					sname=sname.replace(".avc", "");
					try
					{
						if(resultCount==Integer.parseInt(sname)) resultCount++;
					}
					catch(Exception e)
					{
						// A non-numeric suffix returns -1 only while nothing has matched yet;
						// after a match it is skipped.
						if(resultCount==0) resultCount=-1;
						Log.e("DD", "e = "+e.toString());
					}
				}
			}			
		}
		return resultCount;
	}
	
	/**
	 * Runs AVCPB_DL_Add off the UI thread and keeps its code in nResult; an exception leaves
	 * nResult at 0, which onPostExecute treats as failure.
	 */
	private class StartPBLibTask extends AsyncTask<Integer, Integer, String>
	{
		int nResult=0;
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
                LOG(LL.V, "StartPBLibTask mPBLib.AVCPB_DL_Add("+102+")");
				nResult=mPBLib.AVCPB_DL_Add(102);
				LOG(LL.V, "StartPBLibTask mPBLib.AVCPB_DL_Add("+102+") -> nResult="+nResult);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// 1 keeps the download dialog up to wait for callbacks; -16 shows the no-recording
				// message and any other code shows the generic failure.
				if(nResult!=1)
				{
					hideLoading();
					if(nResult==-16) 
					{
						showAlertThenFinish(R.string.backup, R.string.noRecData);
					}
					else
					{
						showAlertThenFinish(R.string.backup, R.string.downFail);						
					}
				}
			}
			catch (Exception e)
			{
				PelmetraLib.showToast(mContext, "ERROR! " + e.toString());
			}
		}
	}

	/**
	 * These entry points only store a value and post a code, so dialog and lifecycle work happens
	 * in m_handler on the thread that created it.
	 */
	public void _UpdateCutterPercent(int percent)
	{
		m_Transcode=percent;
		m_handler.sendEmptyMessage(894);
	}

	public void _CutterEnd()
	{
		m_handler.sendEmptyMessage(1003);
	}

	public void _CutterFail(String resultString)
	{
		s_TranscodeErr=resultString;
		m_handler.sendEmptyMessage(103);
	}

	public void _UpdateDownloadPercent(int percent)
	{
		LOG(LL.D, "_UpdateDownloadPercent "+percent+"%");
		m_DVRLoad = (percent);
		m_handler.sendEmptyMessage(893);
	}

	public void _DownloadEnd()
	{
		m_handler.sendEmptyMessage(1001);
	}

	public void _ErrNoRecordData()
	{
		m_handler.sendEmptyMessage(101);
	}

	public void _ErrNoHddSize()
	{
		m_handler.sendEmptyMessage(102);
	}

	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 893:
				if (downloadingDialog != null)
				{
					downloadingDialog.setProgress(m_DVRLoad);
				}
				break;
			case 894:
				if (transcodingDialog != null)
				{
					transcodingDialog.setProgress(m_Transcode);
				}
				break;
			case 1001:
				hideLoading();
				// Download end leads straight into cutting the file just written to
				// DownloadFilename.
				startTranscode();
				break;
				
			case 1003:
				// With ExportIndex 2 or 3 the transcoding dialog stays up until ExportMp4ToApp
				// hides it or reports failure.
				if(ExportIndex==4) ExportMp4ToMedia();
				else if(ExportIndex==1) ExportMp4ToDevice();
				else if(ExportIndex==2||ExportIndex==3) ExportMp4ToApp();
				
				break;

			case 101:
				hideLoading();
				showAlertThenFinish(R.string.backup, R.string.noRecData);
				break;
			case 102:
				hideLoading();
				showAlertThenFinish(R.string.backup, R.string.noHddSize);
				break;
			case 103:
				hideTranscoding();
				PelmetraLib.showToast(mContext, s_TranscodeErr);
				finish();
				break;
			}
		}
	};

	/**
	 * If GetMp4File returns null, the cut is skipped and nRet stays 0, which leads to the failure
	 * alert. A return of 1 leaves the dialog up to wait for message 1003 or 103.
	 */
	private void startTranscode()
	{
		LOG(LL.D, "startTranscode()...");
		showTranscoding();
		String Mp4File=PelmetraLib.GetMp4File(this, DownloadFilename);
LOG(LL.D, "DownloadFilename="+DownloadFilename);
LOG(LL.D, "Mp4File="+Mp4File);
		int nRet=0;
		if(Mp4File!=null)
		{
			mPBLib.AVCFile = DownloadFilename;
			mPBLib.OutFile = Mp4File;
			mPBLib.wTargetSubChannel=0;
			mPBLib.chTargetSubChannelString=""+VideoChannel;
			mPBLib.StartTime = StartTime;
			mPBLib.EndTime = EndTime;
			mPBLib.MinDiskRemainMB=50;
			mPBLib.MaxSingleFileMB=50;
LOG(LL.D, " mPBLib.AVCFile="+mPBLib.AVCFile);
LOG(LL.D, " mPBLib.chTargetSubChannelString="+mPBLib.chTargetSubChannelString);
LOG(LL.D, " mPBLib.StartTime="+mPBLib.StartTime);
LOG(LL.D, " mPBLib.EndTime="+mPBLib.EndTime);
LOG(LL.D, " mPBLib.AVCPB_VideoCutter();");
			nRet=mPBLib.AVCPB_VideoCutter();	
LOG(LL.D, " mPBLib.AVCPB_VideoCutter(); nRet="+nRet);
		}
		if(nRet!=1)
		{
			hideTranscoding();
			showAlertThenFinish(R.string.backup, R.string.transcodeFail);
		}
	}	
	
	private void showAlertThenFinish(int title, int message)
	{
		showAlertThenFinish(getString(title), getString(message));
	}

	/**
	 * A modal dialog whose only button finishes the activity, so these error paths close the
	 * screen once the user confirms.
	 */
	private void showAlertThenFinish(String title, String message)
	{
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).show();
	}
	
	private void ExportMp4ToMedia()
	{
		hideTranscoding();
		showAlertThenFinish(R.string.backup, PelmetraLib.SaveExportMp4ToMedia(this)?R.string.save2mediaOk:R.string.saveDeviceFail);
	}
	
	private void ExportMp4ToDevice()
	{
		hideTranscoding();
		if(PelmetraLib.SaveExportMp4ToDevice(this))
		{
			String message=PelmetraLib.ReplaceString(getString(R.string.saveDeviceOk),"%SDCard%",SDCardDir);
			showAlertThenFinish(getString(R.string.backup), message);
		}
		else
		{
			showAlertThenFinish(R.string.backup, R.string.saveDeviceFail);
		}
	}
	
	/**
	 * A null intent goes through _CutterFail, which posts 103, shows a toast and finishes. Request
	 * code 3003 is matched in onActivityResult.
	 */
	private void ExportMp4ToApp()
	{
		Intent it;
		if(ExportIndex==2)
		{
			it=PelmetraLib.GetSendEmailIntentSendMultiple(this, StartTime);
		}
		else
		{
			it=PelmetraLib.GetExportIntentSendMultiple(this);
		}
		if(it==null)
		{
			_CutterFail(getString(R.string.transcodeFail));
		}
		else
		{
			hideTranscoding();
			startActivityForResult(	Intent.createChooser(it,
							getString(R.string.export)), 3003);			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			LOG(LL.V, "Result requestCode = "+requestCode+ "   resultCode="+resultCode);
			// Cancel closes silently, OK shows a confirmation, and any other code shows an export
			// failure.
			if(requestCode == 3003 )
			{
				if(resultCode == Activity.RESULT_OK)
				{
					showAlertThenFinish(R.string.backup, R.string.exportBackupOk);
				}
				else if(resultCode == Activity.RESULT_CANCELED)
				{
					finish();
				}
				else
				{
					showAlertThenFinish(R.string.alert, R.string.exportFail);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showLoading()
	{
		// hideLoading clears the field, so the next show builds a new dialog.
		if (downloadingDialog == null)
		{
			downloadingDialog = PelmetraLib.NewTransProgressDialog(this, getString(R.string.downloading)+"...");
		}
		if (downloadingDialog != null)
		{
			downloadingDialog.show();
		}
	}

	private void hideLoading()
	{
		if (downloadingDialog != null)
		{
			downloadingDialog.dismiss();
			downloadingDialog = null;
		}
	}

	private void showTranscoding()
	{
		if (transcodingDialog == null)
		{
			transcodingDialog = PelmetraLib.NewTransProgressDialog(this, getString(R.string.transcoding)+"...");
		}
		if (transcodingDialog != null)
		{
			transcodingDialog.show();
		}
	}

	private void hideTranscoding()
	{
		if (transcodingDialog != null)
		{
			transcodingDialog.dismiss();
			transcodingDialog = null;
		}
	}
	
	/**
	 * The early finish in onCreate runs before mPBLib exists, which setDestroy's null check
	 * covers.
	 */
	@Override
	public void finish()
	{
		super.finish();
		PelmetraLib.DeleteThreeFiles(DownloadFilename);
		setDestroy();
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops pending messages and the delayed start runnable so none run after destruction. If
		// finish already ran, setDestroy does nothing here because mPBLib is null.
		m_handler.removeCallbacksAndMessages(null);
		setDestroy();
		super.onDestroy();
	}
	
	/**
	 * A new instance on each call is set to show nothing, keep the downloaded file and prefer the
	 * resolution from o. Callers go on only when PB_Init returns 1.
	 */
	private int setPBInit()
	{
        mPBLib = new PBJNILib(this, PBJNILib.PARENT_CGI_DOWNLOAD);
		
		mPBLib.bIsDisplay=0;
		mPBLib.bKeepFile=1;
		mPBLib.bDebugSwitch=PelmetraLib.showLibDebug();
		mPBLib.nPreferredDLResW=o.PbDownResWidth;
		mPBLib.nPreferredDLResH=o.PbDownResHeight;
        mPBLib.CPUCoreCount=PelmetraLib.getNumCores();
		return mPBLib.PB_Init();
	}

	/**
	 * Locks the activity, then the library, so teardown calls run one at a time. It removes the
	 * download and deinitialises before clearing the field. Exceptions are logged and not
	 * rethrown, so finish and onDestroy go on.
	 */
	private synchronized void setDestroy()
	{		
		try
		{
			if (mPBLib != null)
			{
				synchronized (mPBLib)
				{
					mPBLib.AVCPB_Remove();
					int nRet = mPBLib.PB_Deinit();
					LOG(LL.V, "mPBLib.PB_Deinit() = "+nRet);
				}
			}
			mPBLib = null;
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(this, "setDestroy()", e);
		}
	}
	
}
