package com.brimelin.homesysvideo;
import android.os.AsyncTask;
import android.util.Log;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine
{
	public LiveJNILib mLiveLib = null;
	private DecoderJNILib mDecoder;
	private LiveOO o = new LiveOO();
	public int[] LibBmpWidth = new int[36];
	public int[] LibBmpHeight = new int[36];
	public int[] LibBmpFormat = new int[36];
	private LiveViewMobile parent;
	private int RecVideoStreamType = 8;
	private int RecAudioStreamType = 11;
	public int CurrentCH = 8020;
	public int newCurrentCH = CurrentCH;
	boolean mLatestFlag = true;

	private boolean IsCoverVLoss(boolean isCover)
	{
		try
    	{
			// Mode 2 reports the channels as comma-separated lists, the other modes as bit masks
			if (mLiveLib.rtpCHMode == 2)
			{
				if (isCover)
				{
					if (!(mLiveLib.coverCHStr.equals("")))
					{
						String TmpStrAry[] = mLiveLib.coverCHStr.split(",");
						for (int i = 0; i < TmpStrAry.length; i++)
						{
							if(Integer.parseInt(TmpStrAry[i]) == mLiveLib.subChannel)
							{
								if (!o.SupervisorCovertUnlock) return true;
							}
						}
					}
				}
				else
				{
					if (!(mLiveLib.vlossCHStr.equals("")))
					{
						String TmpStrAry[] = mLiveLib.vlossCHStr.split(",");
						for (int i = 0; i < TmpStrAry.length; i++)
						{
							if(Integer.parseInt(TmpStrAry[i]) == mLiveLib.subChannel)
								return true;
						}
					}
				}				
			}
			else
			{
				if (isCover)
				{
					if ((mLiveLib.coverCH > 0) && (((mLiveLib.coverCH >> (mLiveLib.subChannel-1)) & 1) > 0))
					{
						if (!o.SupervisorCovertUnlock) return true;
					}
				}
				else
				{
					if ((mLiveLib.vlossCH > 0) && (((mLiveLib.vlossCH >> (mLiveLib.subChannel-1)) & 1) > 0))
						return true;
				}
			}
				
			return false;
    	}
    	catch(Exception e)
		{
			return false;
		}
	}
	
	public void resetLibBmpWidth()
	{
		int TmpChIdx = (o.IsIndep) ? newCurrentCH : 1;

		if (!o.IsIndep || TmpChIdx <= o.VideoChNum)
		{
			LibBmpWidth[TmpChIdx - 1] = 0;
			LibBmpHeight[TmpChIdx - 1] = 0;
			LibBmpFormat[TmpChIdx - 1] = 0;
		}
	}
	
	public void SetLiveRecord(int idx, boolean video)
	{
		try
    	{
			if (mLiveLib.isIFrame == 1 && parent.LiveRec[idx] == 1)
			{
				String PreMp4 = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + idx + "_" + mLiveLib.videoTimeStamp + ".mp4";
				int ret = mDecoder.ConverterInit(idx, mLiveLib.bitstreamBuf, mLiveLib.buflen, RecVideoStreamType, RecAudioStreamType, 80, 100, PreMp4);
				LOG(TypeDefine.LL.V, "REC0: Init("+idx+", "+PreMp4+") -> "+ret);
				if (ret == 1)
				{
					String JpgPath = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + idx + "_" + mLiveLib.videoTimeStamp + ".png";
				    mDecoder.DecoderSaveJpg(idx, JpgPath, mDecoder.bitstreamBuf);
	                parent.LiveRec[idx] = 2;
				} 
			}
			
			if (parent.LiveRec[idx] == 2)
			{				
				if (video)
				{
					int ts = mLiveLib.videoTimeStamp;
					// Frame type for the converter: 4097 for an I-frame, 4098 otherwise
					int type = (mLiveLib.isIFrame == 1) ? 4097 : 4098;
    				int ret = mDecoder.converterWriteFrame(idx, mLiveLib.bitstreamBuf, mLiveLib.buflen, ts, RecVideoStreamType, mLiveLib.width, mLiveLib.height, type);
    				LOG(TypeDefine.LL.V, "REC(V):["+mLiveLib.subChannel+"] Write("+idx+", buf, "+mLiveLib.buflen+", "+ts+", "+RecVideoStreamType+", "+mLiveLib.width+", "+mLiveLib.height+", "+type+") -> "+ret);
				}
				else
				{
					int ts = mLiveLib.audioTimeStamp;
    				int ret = mDecoder.converterWriteFrame(idx, mLiveLib.audiostreamBuf, mLiveLib.audioLen, ts, RecAudioStreamType, 0, 0, 0);
    				LOG(TypeDefine.LL.V, "REC(A): Write("+idx+", buf, "+mLiveLib.audioLen+", "+ts+", "+RecAudioStreamType+", 0, 0, 0) -> "+ret);
				}
			}
			else if (parent.LiveRec[idx] == 3)
			{	
				ConverterEndHandler.sendEmptyMessageDelayed(idx, 600);
			}
    	}
    	catch(Exception e)
		{
			Log.e("KKK","SetLiveRecord("+idx+","+video+") e="+e.toString());
			e.printStackTrace();
		}
	}
	
	private class SetEZumCGITask extends AsyncTask<String, Integer, String>
	{
        @Override
        protected String doInBackground(String... params) 
        {
        	String strResult = null;
        	try
        	{
        		String uriAPI = "http://"+o.URI + "/cgi-bin/supervisor/DVR.cgi?action=ezum&" + params[0];
	        	LOG(TypeDefine.LL.V,"uriAPI="+uriAPI);
	        	HttpGet getRequest = new HttpGet(uriAPI); 
		        getRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
				HttpResponse response = new DefaultHttpClient().execute(getRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				  strResult = EntityUtils.toString(response.getEntity());				
        	}
        	catch (Exception e) {}

            return strResult;
        } 
        
        @Override 
        protected void onPostExecute(String result)
        {
        	LOG(TypeDefine.LL.I,"strResult="+result);
            return;
        }
    }
	
	private String getProtocol(String url, String info)
 	{
 		return url;
 	}
	
	private class SetRecordTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
        	String strResult = null;
        	String uriAPI = ("http://"+o.URI + 
        					 "/cgi-bin/user/Config.cgi?action=set" +
        					 "&Camera.Record.Enable=ON" +
        					 "&Camera.Record.Manual.Enable=" + ((params[0] == 1) ? "ON" : "OFF"));
			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
        	HttpGet getRequest = new HttpGet(uriAPI); 
	        getRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
        	try
        	{
				HttpResponse response = new DefaultHttpClient().execute(getRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				  strResult = EntityUtils.toString(response.getEntity());				
        	}
        	catch (Exception e) {}

            return strResult;
        } 
        
        @Override 
        protected void onPostExecute(String result) { return; }
    }
		
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
        	String strResult = null;
        	int level=0;

        	level = params[0];
        	String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
        	uriAPI += "&device=MASTER&data=" + PelmetraLib.getShutterCmdStr(level);
			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			
			LOG(TypeDefine.LL.V, "SetShutterLevelTask level=" + level + ", uriAPI=" + uriAPI);

        	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);

	        	if (response.getStatusLine().getStatusCode() == 200)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String strResult)
        {
        	if (strResult != null && strResult.indexOf("-86\n") != -1)
            {
            	PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
            }
            else if (strResult != null)
            {
            	PelmetraLib.isErr(parent, strResult);
            }
        }
    }
	
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String>
	{
	   @Override
	   protected String doInBackground(Integer... params) 
	   {
	       	String strResult = null;

	       	String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
	       	if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			
			LOG(TypeDefine.LL.V, "GetShutterLevelTask uriAPI=" + uriAPI);
				
	       	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);

	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

	        return strResult;
	   } 
	        
	   @Override 
	   protected void onPostExecute(String strResult)
	   {
		   LOG(TypeDefine.LL.I, "GetShutterLevelTask => "+ strResult);
		   if (strResult != null)
			{
	            String levelStr = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
	            
	            if (!levelStr.equals(""))
	            	parent.updateShutterLevelProgress(levelStr);
			}
	        return;
	   }
	}	
	
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String>
	{	      
       @Override
       protected String doInBackground(Integer... params) 
       {
          	String strResult = null;
           	
           	try 
           	{
           		int level = params[0];
               	String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
               	uriAPI += "&device=MASTER&data=" + PelmetraLib.getLedCmdStr(level);
       			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
               	LOG("level="+level+", uriAPI="+uriAPI);
       					
               	HttpGet httpGet = new HttpGet(uriAPI); 
       	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
               	
                  HttpResponse response = new DefaultHttpClient().execute(httpGet);
               	
               	if (response.getStatusLine().getStatusCode() == 200)
   			        strResult = EntityUtils.toString(response.getEntity());	
   		        } 
           	catch(Exception e)
           	{
           		
           	}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String strResult)
        {
        	LOG(TypeDefine.LL.V, "SetLedLevelTask => " + strResult);
              	
            if (strResult != null && strResult.indexOf("-86\n") != -1)
            {
            	PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
            }
            else if (strResult != null)
            {
            	PelmetraLib.isErr(parent, strResult);
            }
        }
    }
	
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String>
	{
	   @Override
	   protected String doInBackground(Integer... params) 
	   {
	       	String strResult = null;

	       	String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
	       	if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
				
	       	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

	        return strResult;
	   } 
	        
	   @Override 
	   protected void onPostExecute(String strResult)
	   {
		   if (strResult != null)
			{
	            String levelStr = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
	            
	            if (!levelStr.equals(""))
	            	parent.updateLEDLevelProgress(levelStr);
			}
	        return;
	   }
	}
	
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String>
	{
	   @Override
	   protected String doInBackground(Integer... params) 
	   {
	       	String strResult = null;

	       	String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?"
	       			+ "action=set&command=output&number=1&value=" + params[0];
	       	
	       	if (o.IsDVR && !o.IsGoNvr)
				uriAPI += "&ch=" + CurrentCH + "&duration=" + PelmetraLib.pref_alarmout_duration;
			if (o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			
			LOG(TypeDefine.LL.V, "SetAlarmOutTask uriAPI="+uriAPI);
				
	       	HttpGet httpGet = new HttpGet(uriAPI); 
	        httpGet.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(httpGet);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

	        return strResult;
	   } 
	        
	   @Override
	   protected void onPostExecute(String strResult)
	   {
		   LOG(TypeDefine.LL.I, "SetAlarmOutTask strResult="+strResult);
		   // The request failed, so revert the locally toggled alarm-out state
		   if (strResult != null)
		   {
			   if (PelmetraLib.isErr(parent, strResult))
				   o.myAlarmOutOn = !o.myAlarmOutOn;
		   }
		   else
			   o.myAlarmOutOn = !o.myAlarmOutOn;
		   return;
	   }
	}
	
	private class GetSystemLogTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
            String strResult = null;
            String command = mLatestFlag ? "latest" : "backward";
        	String uriAPI = "http://" + o.URI + 
        			"/cgi-bin/supervisor/Log.cgi?action=query&type=event_log&command=" + command + 
        			"&log_type=ALL&log_num=18";
			LOG(TypeDefine.LL.V,"GetSystemLogTask uriAPI="+uriAPI);
				
        	HttpGet getRequest = new HttpGet(uriAPI); 
	        getRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(getRequest);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String result)
        {
            LOG(TypeDefine.LL.I,"GetSystemLogTask => "+ result);
            
            parent.showSystemLogDialog(result);
            
            return;
        }
    }
	
	private class GetHddPhysicalInfoTask extends AsyncTask<Integer, Integer, String>
	{
        @Override
        protected String doInBackground(Integer... params) 
        {
            String strResult = null;
        	String uriAPI = "http://" + o.URI + 
        			"/cgi-bin/supervisor/NVR.cgi?action=get&command=hdd_physical_info";
			LOG(TypeDefine.LL.V,"GetHddPhysicalInfoTask uriAPI="+uriAPI);
				
        	HttpGet getRequest = new HttpGet(uriAPI); 
	        getRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
	        try
	        {
	        	HttpResponse response = new DefaultHttpClient().execute(getRequest);
	        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        strResult = EntityUtils.toString(response.getEntity());	
	        }							
	        catch(Exception e) {}

            return strResult;
        }
        
        @Override 
        protected void onPostExecute(String result)
        {
            LOG(TypeDefine.LL.I,"GetHddPhysicalInfoTask => "+ result);
            if (result != null && !PelmetraLib.isErrNoToast(result))
            {
                parent.saveHddPhysicalInfo(result);
        		GetSystemLogTask GetSystemLogTaskThread = new GetSystemLogTask();
        		Integer mNVRCh[] = {0};
 				PelmetraLib.executeAsyncTask(GetSystemLogTaskThread, mNVRCh);
            }
            else
           	{
            	parent.showSystemLogDialog(result);
            }
            return;
        }
    }
}
