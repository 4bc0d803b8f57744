package com.brimelin.homesysvideo;
import android.os.AsyncTask;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URI;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LiveViewMobile_Live implements TypeDefine  {

	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();
	private boolean	IsNoCapInfoFlag = false;
	private String myPID = "";
	private HttpParams httpParameters;
	private String SDCardDir;
	String oemLogoPath;
	String oemChecksum;

	private DeviceTask deviceTask;
	public boolean LoginOkFlag = false;
	private boolean EverLoginOkFlag = false;

	private class MachineTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Machine.cgi?action=get_capability";
				LOG(TypeDefine.LL.V, "MachineTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI , o.LoginAuth, o) ;
			}
			catch (Exception e){
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			// Discards the result when a login had succeeded earlier but has since been cleared,
			// so an old reply cannot drive navigation.
			if(EverLoginOkFlag && !LoginOkFlag){
				LOG(TypeDefine.LL.W, "MachineTask onPostExecute() but login NOT!");				
				return;
			}
			
			LOG(TypeDefine.LL.I, "MachineTask strResult=>"+strResult);
			if(strResult != null) {
				o.VideoFormat = PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=",o.VideoFormat).toLowerCase(Locale.getDefault());
				// Both "H.264" and "h.264" end up as "h264" because the value was lower-cased
				// first.
				if(o.VideoFormat.equals("h.264"))
					o.VideoFormat = "h264";
				try{
					o.VideoChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=","4"),10);
					// Is4CH stays true only if it was already true and the device reports exactly
					// 4 inputs.
					o.Is4CH = o.Is4CH && o.VideoChNum == 4 ;
				}catch (Exception e){
					o.VideoChNum = 4 ;
				}
				try{
					o.AudioChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Audio.Input.Num=","0"),10);
				}catch (Exception e){
					o.AudioChNum = 0;
				}
				// A reported count of zero, or an unparsable one, falls back to the per-PID audio
				// channel count.
				if(o.AudioChNum == 0) {
					o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID); 
				}
				o.IsDVR = PelmetraLib.getCgiValWithDefault(strResult,"Product.Type=","DVR").equals("DVR");
                if(IsNoCapInfoFlag){
					if(o.IsDVR){
						if(o.GuestFlag) {
							gotoLive();
						} else {
							deviceTask = new DeviceTask();
							PelmetraLib.executeAsyncTask(deviceTask, 0);
						}
						
					} else {
						o.IsCamPTZ = PelmetraLib.isIpCamPtzDevice(myPID);
						if(o.IsCamPTZ){
							// Only channel 0 is marked, since a non-DVR is treated as a single PTZ
							// camera.
							o.myPtzAutoPan[0] = o.myPtzPan[0] = o.myPtzTilt[0] = o.myPtzZoom[0] = o.myPtzFocus[0] = o.myPtzAutoTrack[0] = o.myPtzPreset[0] = true;
						}
						gotoLive();
					}
                } else {
                	getCapOk();
                }
            }
            else{
            	// The failure toast is skipped only when both flags are set.
            	if(!EverLoginOkFlag || !LoginOkFlag) 
            		PelmetraLib.showToast(parent, R.string.loginFail);
            }
        }		
	} 
	
	private class CapabilityTask extends AsyncTask<Integer, Integer, String>
	{
		int iResponseStatusCode = 0;
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String	uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+PelmetraLib.GetChannelSpaceStr(o.VideoChNum);	
				LOG(TypeDefine.LL.V, "CapabilityTask uri="+uriAPI);
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization", "Basic "+o.LoginAuth);
				if(o.IsCloud){
					httpRequest.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));			
				}
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000); // 設定連線的 Timeout
				HttpConnectionParams.setSoTimeout(httpParameters, 60000); // 設定資料取得的 timeout
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				HttpResponse response = httpclient.execute(httpRequest);
				iResponseStatusCode = response.getStatusLine().getStatusCode();

				// Only status 200 yields a body. Any other status or an exception yields null.
				if(iResponseStatusCode == 200){
					return EntityUtils.toString(response.getEntity());
				}
			}
			catch (Exception e1) {
			}
			return null;
		}
	}

	private class GetNvrBoxFreeChTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String uriAPI = "http://"+o.URI+"/cgi-bin/supervisor/WIFI.cgi?action=getFreeCH";
				LOG(TypeDefine.LL.V, "GetNvrBoxFreeChTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI , o.LoginAuth, o);
			}
			catch (Exception e){
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "GetNvrBoxFreeChTask strResult=>"+strResult);
			if ( strResult != null ) {
				if(!PelmetraLib.isErrNoToast(strResult)) {
					try{
				 		String parts[] =  strResult.split("\\n");
						// The free channel list is taken from the third line of the reply. With
						// fewer than three lines an empty string is passed.
						showDeviceChBtn(parts.length>2? parts[2]:"");
					}catch (Exception e) {
					}
				}
			} 
			// Runs whether or not the free channel query succeeded.
			gotoLive();
		}		
	}
	
	private class DeviceTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=get&category=DVR.Device.*";
				LOG(TypeDefine.LL.V, "DeviceTask uri="+uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI , o.LoginAuth, o);
			}
			catch (Exception e){
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			// Same check as in MachineTask: a reply that arrives after a successful login was
			// cleared is dropped.
			if(EverLoginOkFlag && !LoginOkFlag){
				LOG(TypeDefine.LL.W, "DeviceTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(TypeDefine.LL.I, "DeviceTask strResult="+strResult);
			if ( strResult != null ) {
				// Every per-channel array is rebuilt with VideoChNum entries, so that count must
				// already be set before this task runs.
				o.myDvrDevType = new String[o.VideoChNum];
				o.myDvrPtzFlag = new boolean[o.VideoChNum];
				o.myDvrDeviceId = new int[o.VideoChNum];
				o.myDvrProtocol = new String[o.VideoChNum];
				o.myPtzPan	= new boolean[o.VideoChNum];
				o.myPtzTilt	= new boolean[o.VideoChNum];
				o.myPtzZoom	= new boolean[o.VideoChNum];
				o.myPtzFocus	= new boolean[o.VideoChNum];
				o.myPtzAutoTrack	= new boolean[o.VideoChNum];
				o.myPtzPreset = new boolean[o.VideoChNum];
				o.IsDVR_Solo =  PelmetraLib.isDvrSolo(myPID);
				if(o.IsDVR_Solo) {
					// A Solo model forces mpeg4 even if the capability reply named another format.
					o.VideoFormat = "mpeg4";
				}
				o.IsDVR_OSD =  PelmetraLib.isDvrOsd(myPID);

				for(int i=0; i<o.VideoChNum; i++){
					String strDvrDevType =  PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=","CAMERA");
					o.myDvrDevType[i] = strDvrDevType;
					// On these models any device type other than "CAMERA" turns on every PTZ
					// control for that channel.
					if(o.IsDVR_Solo || o.IsDVR_OSD || o.IsOldMpeg4Dvr) {
						o.myPtzPreset[i] = o.myPtzAutoTrack[i] = o.myPtzFocus[i] = o.myPtzZoom[i] = o.myPtzTilt[i] = o.myPtzPan[i] = o.myDvrPtzFlag[i] = !strDvrDevType.equals("CAMERA");
					}

					String DvrDeviceId =  PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".ID=","0");
					try{
						// A missing or non-numeric ID becomes 0.
						o.myDvrDeviceId[i] = Integer.parseInt(DvrDeviceId); 
					}catch (Exception e) {
						o.myDvrDeviceId[i] = 0; 
					}
					
					String DvrProtocol =  PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".Protocol=","NORMAL");
					o.myDvrProtocol[i] = getProtocol(DvrProtocol, strDvrDevType); 
				}
				
				gotoLive();
				
			} else {
				// Live view opens even when the device config could not be read.
				gotoLive();
			}
        }		
	}


	private class DownloadLogoImageTask extends AsyncTask<String, Integer, byte[]>
	{

		@Override
		protected byte[] doInBackground(String... arg0) {
			try {	
				String srcPath = "http://"+o.URI+oemLogoPath;
				LOG(TypeDefine.LL.V, "srcPath: "+srcPath);
				String trgPath = SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+"/.logo/"+oemLogoPath;
				LOG(TypeDefine.LL.V, "trgPath: "+trgPath);
				String logoDirPath = new File(SDCardDir+"/HomeSysVideo/"+o.ListSelectedIndex+"/.logo").getCanonicalPath();
				// Refuses any target that resolves outside this device's .logo folder, such as a
				// logo path containing "..". The trailing separator also rejects the folder itself
				// and sibling folders whose names only begin with ".logo".
				if(!new File(trgPath).getCanonicalPath().startsWith(logoDirPath+File.separator)){
					LOG(TypeDefine.LL.E, "downloadLogoImage() invalid trgPath="+trgPath);
					return null;
				}
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpGet request = new HttpGet();
			    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(trgPath));
			    request.setURI(new URI(srcPath));
			    request.addHeader("Authorization", "Basic "+Base64Coder.encodeString(o.Username+":"+o.Password));
			    HttpResponse response = httpclient.execute(request);
			    response.getEntity().writeTo(bos);
			    bos.flush();
			    bos.close();
			    LOG(TypeDefine.LL.V, "Download!!! OK!!!");

			    //Save checksum
			    File file = new File(SDCardDir, "/HomeSysVideo/"+o.ListSelectedIndex+"/.logo/check.sum");
			    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			    bw.write(oemChecksum);
			    bw.close();
			    LOG(TypeDefine.LL.E, "Checksum saved!!!");
		    }catch(Exception e){
		    	e.printStackTrace();
		    	LOG(TypeDefine.LL.E, "downloadLogoImage() e="+e.toString());
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(byte[] arg0) {
			// Runs after success and failure alike.
			ShowOemLogo();
		}		
	} 
	
	private class CifTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			try{
				// Any resolution name containing "CIF" maps to CIF, and all others map to QVGA.
				String res  = params[0].indexOf("CIF")!=-1 ? "CIF":"QVGA";		
				String codec  = params[1]; 
				// Renames the codec to the form used in the config key. For example, "h.264" gives
				// Video.I0.H264.Resolution=CIF.
				if(codec.equals("MPEG4")) 
					codec = "Mpeg4";
				else if(codec.equals("h.264") || codec.equals("h264")) 
					codec = "H264";
				
				String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set&Video.I0."+codec+".Resolution="+res;
				HttpGet httpRequest = new HttpGet(uriAPI);
				httpRequest.addHeader("Authorization", "Basic "+o.LoginAuth);

				LOG(TypeDefine.LL.V, "CifTask uriAPI="+uriAPI);
				httpParameters = new BasicHttpParams();
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				httpclient.execute(httpRequest);
			}
			catch (Exception e) {
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(String strResult) {
			// 接收網路回傳值
			LOG(TypeDefine.LL.V, "CifTask onPostExecute strResult="+strResult);
		}		
	}
}
