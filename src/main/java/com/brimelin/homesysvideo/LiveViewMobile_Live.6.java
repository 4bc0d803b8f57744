package com.brimelin.homesysvideo;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmetra.HwDecode.DecoderMediaCodec;
import com.pelmetra.NATT.NATTJNILib;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine
{
	private LiveViewMobile parent;
	private DecoderJNILib mDecoder;
	private DecoderMediaCodec mHwDecoder;
	private String[] IPCamProfileDescArr;
	public LiveJNILib mLiveLib;
	private LiveOO o = new LiveOO();

	private boolean AlertOverBufferSize = false;

	private boolean DecoderInit[] = new boolean[36];
	private int eessNVR = 0;
	public String eessStr = "";
	private boolean snapshot_nvr_flag[] = new boolean[36];
	private boolean snapshot_single_flag = false;
	public boolean NVR_SingleCHFlag = false;
	public int CurrentCH = 8020;
	public int newCurrentCH = CurrentCH;
	public int NVR_CUT_BASE = 6;
	private SetPtzCmdTask setptzcmdtask;
	private SetHotPointTask sethotpointtask;
	private SetIRControlTask setIRControlTask;
	private GetIRIntensityTask getIRIntensityTask;
	private SetIRIntensityTask setIRIntensityTask;
	private GetFaceDetectTask getFaceDetectTask;
	private GetShutterLevelTask getShutterLevelTask;
	private SetShutterLevelTask setShutterLevelTask;
	private GetLedLevelTask getLedLevelTask;
	private SetLedLevelTask setLedLevelTask;
	private SetAlarmOutTask setAlarmOutTask;

	private SetRecordTask setRecordTask;
	private SetEZumCGITask setEZumCGITask;
	public static boolean RetryNattRelay = false;

	boolean mLatestFlag = true;

	Handler stopCmdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			setPtzCommand(PelmetraLib.PTZ_STOP);
			super.handleMessage(msg);
		}
	};

	private void CloseNattSocket()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NATTJNILib nn = NATTJNILib.getInstance(parent);
					int r = nn.closeNATSocketForHostName(o.co.uuid);
					LOG(TypeDefine.LL.W, "mNATT.close()... r=" + r + ", uuid=" + nn.szTargetHostName);
					Log.w("AAA", "Live mNATT.close()... r=" + r + ", uuid=" + nn.szTargetHostName);
					if(RetryNattRelay) {
						BeginLogin();
						RetryNattRelay = false;
					}
					else {
						LiveViewMobile.LivingFlag = false;
						finish();
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	private void deinitDecoder(int chx)
	{
		if(mDecoder==null)
			return;
		try {
			int r = mDecoder.decoderDeinit(chx);
			LOG(TypeDefine.LL.I, "Live mDecoderLib.decoderDeinit("+chx+") -> "+ r);
		}
		catch (Exception e) {
			PelmetraLib.ELog(parent, "deinitDecoder("+chx+")", e);
		}
	}

	private void deinitDecoderAll()
	{
		if(mDecoder==null)
			return;
		try {
			if(parent.HW_DECODE && mHwDecoder!=null) {
				for(int i=0; i < o.VideoChNum; i++){
					int r = mHwDecoder.decoderDeinit(i);
					LOG(TypeDefine.LL.I, "Live deinitDecoderAll() mHwDecoder.decoderDeinit("+i+") -> "+ r);
				}
			}

			for(int i=0; i < o.VideoChNum; i++){
				if (DecoderInit[i]) {
					if (parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[i] == 1 || parent.LiveRec[i] == 2)) {
						// stop the live recording first, the decoder is released later by DecoderDeinitHandler
						parent.LiveRec[i] = 3;
						SetLiveRecord(i, true);
						DecoderDeinitHandler.sendEmptyMessageDelayed(i, 800);
					} else {
						int r = mDecoder.decoderDeinit(i);
						LOG(TypeDefine.LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit(" + i + ") -> " + r);
					}
				}
			}
		}
		catch (RuntimeException e) {
			PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
		}
		catch (Exception e) {
			PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
		}
	}

	private void setParentMessage(int msg)
	{
		parent.myMessageHandler.sendEmptyMessage(msg);
	}

	private void LoginErrorHandle(int titleId, String message)
	{
		if(parent.isFinishing())
			return;

		PelmetraLib.NewAlertDialogBuilder(parent)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(titleId)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}

	private class SetPushByChannelTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params)
		{
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
			LOG(TypeDefine.LL.V, "SetPushByChannelTask uriAPI=" + uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + o.LoginAuth);
			String strResult = null;
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "SetPushByChannelTask => " + strResult);
		}
	}

	public void setPtzCommand(int msg)
	{
		setptzcmdtask = new SetPtzCmdTask();
		PelmetraLib.executeAsyncTask(setptzcmdtask, msg);
	}

	private void runStopCmdHybridPtz()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
					stopCmdHandler.sendEmptyMessage(0);

					Thread.sleep(1200);
					stopCmdHandler.sendEmptyMessage(0);
				}
				catch (Exception e) {}
			}
		}).start();
	}

	private void runStopPelcoCmdQuick()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
					stopCmdHandler.sendEmptyMessage(0);

					Thread.sleep(2000);
					stopCmdHandler.sendEmptyMessage(0);
				}
				catch (Exception e) {}
			}
		}).start();
	}

	public void SetHotPoint(int addPoint)
	{
		sethotpointtask = new SetHotPointTask();
		PelmetraLib.executeAsyncTask(sethotpointtask, addPoint);
	}

	public void setNewStreamType(String resolution, String prevResolution)
	{
		if(o.IsIPCam && o.IsIpcamProfile) {
			o.Quality = resolution;
			setNewProfile();
		}
		else {
			o.HighResolution = resolution;
			o.PrevHighResolution = prevResolution;

			if (o.IsIPCam)
				setNewVideoResolution();
			else
				setNewStreamType();
		}

	}

	private void setNewStreamType()
	{
		String para = "video_ch=" + newCurrentCH;
		if (o.HighResolution.equals("Live")) {
			para += "&video_source=PC";
		} else if (o.HighResolution.equals("Record")) {
			para += "&video_source=RECORD";
		} else {
			para += "&video_source=MOBILE";
		}

		mLiveLib.SetParameter(1, para);
		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + para);

		o.IsDVR_RecordStream = !o.IsNVR && o.HighResolution.equals("Record");

		if(!o.IsCloud)
			PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);

		if(AlertOverBufferSize) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						AlertOverBufferSize = false;
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	private void setNewVideoResolution()
	{
		String para = "resolution=" + o.HighResolution;

		mLiveLib.SetParameter(1, para);
		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + para);

		PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);
	}

	private void setNewProfile()
	{
		o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
		String para = "profile=" + o.IpcamProfileUse;
		LOG(TypeDefine.LL.V, "new IpcamProfileUse = " + o.IpcamProfileUse + ", SetParameter => " + para);

		mLiveLib.SetParameter(1, para);
		PelmetraLib.UpdateDeviceDataPref(parent, o, 9, o.Quality);

		if(IPCamProfileDescArr!=null && IPCamProfileDescArr.length >= o.IpcamProfileUse)
			PelmetraLib.showToast(parent, IPCamProfileDescArr[o.IpcamProfileUse -1]);
	}

	public void setFaceDetect()
	{
		getFaceDetectTask = new GetFaceDetectTask();
		PelmetraLib.executeAsyncTask(getFaceDetectTask, 0);
	}

	public void setIRControl()
	{
		setIRControlTask = new SetIRControlTask();
		PelmetraLib.executeAsyncTask(setIRControlTask, CurrentCH);
	}

	public void getIRIntensity()
	{
		getIRIntensityTask = new GetIRIntensityTask();
		PelmetraLib.executeAsyncTask(getIRIntensityTask, 0);
	}

	public void setIRIntensity(int level)
	{
		setIRIntensityTask = new SetIRIntensityTask();
		PelmetraLib.executeAsyncTask(setIRIntensityTask, level);
	}

	public void SetRelayButtonCmd(String param)
	{
		SetRelayButtonCmdTask task = new SetRelayButtonCmdTask();
		PelmetraLib.executeAsyncTask(task, param);
	}

	public void getAlarmOutBtns()
	{
		GetAlarmOutBtnsTask task = new GetAlarmOutBtnsTask();
		PelmetraLib.executeAsyncTask(task, 0);
	}

	public void getPushByChannel()
	{
		GetPushByChannelTask task = new GetPushByChannelTask();
		PelmetraLib.executeAsyncTask(task, 0);
	}

	public void setPushByChannel(boolean chanModePushEnable[])
	{
		String cgiStr = "";
		String keyVal;
		if(o.IsNVR)
			keyVal = "NVR";
		else
			keyVal = "DVR";

		for (int i =1; i <= chanModePushEnable.length; i++){
			cgiStr += "&" + keyVal + ".Detection.CH" + i + ".GuardEnable=" + (chanModePushEnable[i -1] ? "ON" : "OFF" );
		}

		SetPushByChannelTask task = new SetPushByChannelTask();
		PelmetraLib.executeAsyncTask(task, cgiStr);
	}

	public void GetSystemLog(boolean mLatestFlag)
	{
		this.mLatestFlag = mLatestFlag;

		// the HDD info maps are loaded first, the system log is requested after them
		if(LiveViewMobileUI.HddExtraInfoMap == null) {
			GetHddExtraInfoTask task = new GetHddExtraInfoTask();
			PelmetraLib.executeAsyncTask(task, 0);
		}
		else if(LiveViewMobileUI.HddPhysicalInfoMap == null) {
			GetHddPhysicalInfoTask task = new GetHddPhysicalInfoTask();
			PelmetraLib.executeAsyncTask(task, 0);
		}
		else {
			GetSystemLogTask task = new GetSystemLogTask();
			PelmetraLib.executeAsyncTask(task, 0);
		}
	}

	public void setAlarmOut(boolean enable)
	{
		int level = (enable || o.myAlarmOutOn) ? 1 : 0;

		setAlarmOutTask = new SetAlarmOutTask();
		PelmetraLib.executeAsyncTask(setAlarmOutTask, level);
	}

	public void getLEDLevel()
	{
		getLedLevelTask = new GetLedLevelTask();
		PelmetraLib.executeAsyncTask(getLedLevelTask, 0);
	}

	public void setLEDLevel(int level)
	{
		setLedLevelTask = new SetLedLevelTask();
		PelmetraLib.executeAsyncTask(setLedLevelTask, level);
	}

	public void getShutterLevel()
	{
		getShutterLevelTask = new GetShutterLevelTask();
		PelmetraLib.executeAsyncTask(getShutterLevelTask, 0);
	}

	public void setShutterLevel(int level)
	{
		setShutterLevelTask = new SetShutterLevelTask();
		PelmetraLib.executeAsyncTask(setShutterLevelTask, level);
	}

	public void setRecord(boolean enable)
	{
		setRecordTask = new SetRecordTask();
		PelmetraLib.executeAsyncTask(setRecordTask, enable ? 1 : 0);
	}

	public void setEZumCGI(String action)
	{
		setEZumCGITask = new SetEZumCGITask();
		PelmetraLib.executeAsyncTask(setEZumCGITask, action);
	}

	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params)
		{
			String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/DVR.cgi?action=ezum&" + params[0];
			LOG(TypeDefine.LL.V, "uriAPI=" + uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpRequest.addHeader("Authorization", "Basic " + o.LoginAuth);
			String strResult = null;
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch (Exception e)
			{
			}

			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult=" + strResult);
		}
	}

	public void setSnapshotBmp()
	{
		try {
			if (mDecoder==null ||mDecoder.bitstreamBuf == null)
				return;

			if (o.IsIndep && NVR_SingleCHFlag) {
				{
					if (mLiveLib.rtpCHMode == 2) {
						String vlossCH_Str = mLiveLib.vlossCHStr;
						String coverCH_Str = mLiveLib.coverCHStr;

						parent.bVLoss = false;
						if (!vlossCH_Str.equals("")) {
							String VlossCHStr[] = vlossCH_Str.split(",");
							for (int i = 0; i < VlossCHStr.length; i++) {
								int currentID = Integer.parseInt(VlossCHStr[i]);
								if (currentID == CurrentCH) {
									parent.bVLoss = true;
								}
							}
						}

						parent.bVCover = false;
						if (!coverCH_Str.equals("")) {
							String CoverCHStr[] = coverCH_Str.split(",");
							for (int i = 0; i < CoverCHStr.length; i++) {
								int currentID = Integer.parseInt(CoverCHStr[i]);
								if (currentID == CurrentCH&& !o.SupervisorCovertUnlock) {
									parent.bVCover = true;
								}
							}
						}
					} else {
						// channel bit masks, bit 0 is channel 1
						parent.bVCover = mLiveLib.coverCH > 0 && ((mLiveLib.coverCH >> (CurrentCH - 1)) & 1) > 0 && !o.SupervisorCovertUnlock;
						parent.bVLoss = mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH >> (CurrentCH - 1)) & 1) > 0;
					}
				}
			}

			if(o.IsIndep && !NVR_SingleCHFlag) {
				int NVRCH = Math.min(NVR_CUT_BASE, o.VideoChNum);

				for (int i = 0; i < NVRCH; i++) {
					snapshot_nvr_flag[i] = true;
				}
				eessNVR = NVRCH;
				eessStr = "";
			}
			else if (!parent.bVCover && !parent.bVLoss) {
				snapshot_single_flag = true;
			}
		}
		catch (RuntimeException e){
			PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
		}
		catch (Exception e) {
			PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
		}
	}
}
