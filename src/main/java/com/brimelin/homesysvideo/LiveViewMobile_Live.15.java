package com.brimelin.homesysvideo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

// Manages live view settings and background tasks for DVR capability, status,
// presets, quality and HA package download.
public class LiveViewMobile_Live implements TypeDefine
{
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();
	private String SDCardDir;
	
	private StatusTask statusTask;
    private UnZipTask unZipTask;
    private String HA_Version, HA_Path;

	public int newCurrentCH = CurrentCH;
	
	public boolean LoginOkFlag = false;
	private boolean EverLoginOkFlag = false;	
    
    private class StatusTask extends AsyncTask<Integer, Integer, String> {
	    @Override
	    protected String doInBackground(Integer... params) {
            try {
            	String uri = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
            	LOG(LL.V, "StatusTask uri="+ uri);
            	return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
	    }

	    @Override
	    protected void onPostExecute(String strResult) {
	    	LOG(LL.I, "StatusTask strResult=" + strResult);
	    	if(strResult != null){
	    		String LEDAutoString = PelmetraLib.getCgiValWithDefault(strResult, "LEDAuto=", "OFF");
	    		o.myLEDAuto= LEDAutoString.equals("ON");	    		
	    		String AlarmOutString = PelmetraLib.getCgiValWithDefault(strResult, "AlarmOut=", "OFF");
	    		o.myAlarmOutOn= AlarmOutString.equals("ON");
	    		String PtzDPTZString = PelmetraLib.getCgiVal(strResult, o.IsIpcamProfile? ("DigitalPTZ_"+o.IpcamProfileUse+"=") :"DPTZ=");
	    		if(!PtzDPTZString.equals("")) o.myPtzDPTZOn= PtzDPTZString.equals("ON") && !o.GuestFlag;
	    		LOG(LL.D, "o.IsIpcamProfile="+ o.IsIpcamProfile+"  ProfileUse="+ o.IpcamProfileUse);
	    	    LOG(LL.D, "o.myPtzDPTZOn="+ o.myPtzDPTZOn);	    		
	    	}	    
	    }
    }
    
    private class GetPresetTask extends AsyncTask<Integer, Integer, String> {
	    @Override
	    protected String doInBackground(Integer... params) {
            try {
            	if(o.GuestFlag) return null;
            	
            	String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
            	LOG(LL.V, "GetPresetTask uri="+ uri);
            	return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
	    }

	    @Override
	    protected void onPostExecute(String strResult) {
	    	if(EverLoginOkFlag == true && !LoginOkFlag) {
	    		LOG(LL.W, "GetPresetTask onPostExecute() but login NOT!");
	    		return;
	    	}
	    	
	    	LOG(LL.I, "GetPresetTask strResult=" + strResult);
	    	if(strResult != null){
	    		try{
		    		if (!PelmetraLib.isErrNoToast(strResult)) {
		    			String strCnt = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "6");
		    			LOG(LL.V, "presetCnt="+ strCnt);
			    		int iCnt = Integer.parseInt(strCnt);
			    		if(iCnt > 0){
			    			if(iCnt > 6) iCnt = 6;
			    			String oneName = "";
			    			for(int ix=1; ix<=iCnt; ix++){
			    				boolean gotNo = false;
			    				oneName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+ix+".Name=No", "");
			    				if(!oneName.equals("")){
			    					if(oneName.equals("1")){
					    				o.CanGoPreset1 = true;
					    				gotNo = true;
									}else if(oneName.equals("2")){
					    				o.CanGoPreset2 = true;
					    				gotNo = true;
									}else if(oneName.equals("3")){
					    				o.CanGoPreset3 = true;
					    				gotNo = true;
									}else if(oneName.equals("4")){
					    				o.CanGoPreset4 = true;
					    				gotNo = true;
									}else if(oneName.equals("5")){
					    				o.CanGoPreset5 = true;
					    				gotNo = true;
									}else if(oneName.equals("6")){
					    				o.CanGoPreset6 = true;
					    				gotNo = true;
									}
			    				}
			    				
			    				if(!gotNo){
			    					oneName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+ix+".No=", "");
				    				if(oneName.equals("1")){
					    				o.CanGoPreset1 = true;
									}else if(oneName.equals("2")){
					    				o.CanGoPreset2 = true;
									}else if(oneName.equals("3")){
					    				o.CanGoPreset3 = true;
									}else if(oneName.equals("4")){
					    				o.CanGoPreset4 = true;
									}else if(oneName.equals("5")){
					    				o.CanGoPreset5 = true;
									}else if(oneName.equals("6")){
					    				o.CanGoPreset6 = true;
									}
			    				}
			    			}
			    		}
		    		}
	    		}catch(Exception e){
	    			LOG(LL.E, "e="+ e.toString());
	    			e.printStackTrace();	    			
	    		}
	    	}
	    	
	    	if(o.myLED || o.myAlarmOut){
        		statusTask = new StatusTask();
        		PelmetraLib.executeAsyncTask(statusTask, new Integer[]{0});
	    	}
	    }
    }
    
    private class SetQualityTask extends AsyncTask<Integer, Integer, String> {
	    @Override
	    protected String doInBackground(Integer... params) {
            try {
            	String QualityComboContants[] = {"BEST", "HIGH", "NORMAL", "BASIC"};
            	int selectedQuality =0;    
            	try{
                	selectedQuality = Integer.parseInt(o.Quality);
            	}catch(Exception e){}
            	
            	String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
            	if(LiveViewMobile.Resolution_Independent){
					uri += "&Video.I0.H264.QVGA.Quality="+ QualityComboContants[selectedQuality];
					uri += "&Video.I0.H264.CIF.Quality="+ QualityComboContants[selectedQuality];
				}else{
					uri += "&Video.I0.H264.Quality="+ QualityComboContants[selectedQuality];				
				}
            	if(o.SubStreamResolution.equals("CIF") || o.SubStreamResolution.equals("4CIF")){
    				//===== When set sub to CIF or 4CIF, the H.264 sub resolution will also be CIF or 4CIF =====
    				uri += "&Video.I0.H264.Resolution="+ o.SubStreamResolution;
    			}else if(o.Is80X && (!o.HighResolution.equals("VGA") && !o.HighResolution.equals("QVGA"))){					
					//===== Adjust sub stream resolution to the high resolution =====
					uri += "&Video.I0.H264.Resolution="+ o.HighResolution;					
				}
            	
            	LOG(LL.V, "SetQualityTask uri="+ uri);
            	return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
	    }

	    @Override
	    protected void onPostExecute(String strResult) {
	    	LOG(LL.I, "SetQualityTask strResult=" + strResult);
	    }
    }

    private class UnZipTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String ha_zip_file_String, ha_inflated_directory_String;
            try {                                   
            	ha_zip_file_String = SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha/"+ HA_Version + HA_Path;
            	ha_inflated_directory_String = SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha/"+ HA_Version +"/";
                LOG(LL.V, "zipFileString: " + ha_zip_file_String);
                LOG(LL.V, "outPathString: "+ ha_inflated_directory_String);         
                                        
                FileInputStream inStream = new FileInputStream(ha_zip_file_String);
            	BufferedInputStream bufferedZipInputStream = new BufferedInputStream(inStream);
            	ZipInputStream stream = new ZipInputStream(bufferedZipInputStream);

                String inflatedDirCanonical = new File(ha_inflated_directory_String).getCanonicalPath();
                ZipEntry entry = null;                                  
                while ((entry = stream.getNextEntry()) != null) {
               		LOG(LL.V, " ----- ");
                	LOG(LL.V, "Zip Entry: " + entry.toString());
                    
                    String fileString = entry.getName();                	
                    LOG(LL.V, ha_inflated_directory_String + fileString);
                    
                    File new_file = new File(ha_inflated_directory_String + fileString);
                    String newFileCanonical = new_file.getCanonicalPath();
                    if(!newFileCanonical.equals(inflatedDirCanonical)
                    		&& !newFileCanonical.startsWith(inflatedDirCanonical + File.separator)){
                    	LOG(LL.W, "Entry outside target directory! Skip: " + fileString);
                    	continue;
                    }
                    
                    if(new_file.exists()){
                    	LOG(LL.V, "Already exist! Skip");
                    	continue;
                    }
                    
                    if(entry.isDirectory()) {
                    	LOG(LL.V, "make dir: "+ new_file.getPath());
	                    new_file.mkdirs();
	                    continue;
                    }

                    LOG(LL.V, "unzip: "+ new_file.getPath());
                    // buffer for writing file
                    byte data[] = new byte[4096];
                    
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(new_file);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);
                    
                    // read and write until last byte is encountered 
                    for(
                		int b; 
                		(b = stream.read(data, 0, 4096)) != -1; 
                		)
                    {
                    	dest.write(data, 0, b);
                    }
                    dest.flush();
                    dest.close();                                                                           
                }
               	stream.close();

                LOG(LL.V, " ------------ ");
                LOG(LL.V, " - Finished - ");
                
                File zipfile = new File(ha_zip_file_String);
                if (zipfile.isFile())
                {
                	zipfile.delete();
                	LOG(LL.I, " -- deleted -- ");
                }   
                return "Un ZIP OK";
            } catch (Exception e) {
            	e.printStackTrace();
            	LOG(LL.E, "UnZipTask() e=" + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	if (strResult == null)
        		parent.loadingDialog.setMessage("Download HA data... Failed!");
        	
        	getCapOk();
        }
    }

    private class DownloadZipTask extends AsyncTask<String, Integer, String> {
       
    	@Override
        protected String doInBackground(String... params) {
            try {
            	String srcPath = "http://" + o.URI + HA_Path;
            	LOG(LL.V, "HA_Path: "+ HA_Path);
            	LOG(LL.V, "srcPath: "+ srcPath);
            	
            	String tokens[] = HA_Path.split("/");
            	if(tokens.length > 2){
            		HA_Path = "/" + tokens[tokens.length-1];
            		LOG(LL.V, "new HA_Path: "+ HA_Path);
            	}

            	String trgPath = SDCardDir + "/HomeSysVideo/"+o.ListSelectedIndex+"/ha/"+ HA_Version + HA_Path;
            	LOG(LL.V, "trgPath: "+ trgPath);
            	
            	// Create a new HttpClient and Get request
                HttpClient client = new DefaultHttpClient();  
                HttpGet get = new HttpGet(); 
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(trgPath));
                get.setURI(new URI(srcPath));
                get.addHeader("Authorization", "Basic " + Base64Coder.encodeString(o.Username+":"+o.Password));
                HttpResponse response = client.execute(get); 
                	
                StatusLine statusLine = response.getStatusLine();  

                LOG(LL.V, "Statusline: "+ statusLine);

                int responseCode = statusLine.getStatusCode(); 
                LOG(LL.V, "Statuscode: "+ responseCode);
                
                HttpEntity entity = response.getEntity(); 
                long len = entity.getContentLength();
                LOG(LL.V, "Length: "+ len);
                
                Header type = entity.getContentType();
                LOG(LL.V, "type: "+  type);

                entity.writeTo(out);
                out.flush();
                out.close();
                
            	return "Download ZIP OK";
            } catch (Exception e) {
            	e.printStackTrace();
            	LOG(LL.E, "DownloadZipTask() e=" + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	if (strResult == null)
        	{        		
        		parent.loadingDialog.setMessage("Download HA data... Failed!");
        		getCapOk();
        	}
        	else
        	{
        		unZipTask = new UnZipTask();
        		PelmetraLib.executeAsyncTask(unZipTask, new String[]{""});
        	}
        }
    }
    
    class DvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
    	int ch = 1;
	    @Override
	    protected String doInBackground(Integer... params) {
            try {
            	ch = params[0];
            	
            	String uri = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+ ch + "&ezum=yes";
            	LOG(LL.V, "DvrCapabilityTask uri="+ uri);
            	HttpGet get = new HttpGet(uri);
    			Header headerAuth = new BasicHeader("Authorization","Basic "+o.LoginAuth);
    			get.addHeader(headerAuth);
    			if(o.IsCloud){
    				get.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
    			}
    			
                BasicHttpParams params2 = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params2, 60*1000);
                HttpConnectionParams.setSoTimeout(params2, 60*1000);
    			DefaultHttpClient httpclient = new DefaultHttpClient(params2);
    			HttpResponse response = httpclient.execute(get);
	            
	            int status = response.getStatusLine().getStatusCode();
	            if(status == HttpStatus.SC_OK)
	            {
	            	HttpEntity entity = response.getEntity();
	            	String str = EntityUtils.toString(entity);
	            	return str;
	            }

            } catch (Exception e) {
            	return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
        	LOG(LL.I, "DvrCapabilityTask strResult===>"+ strResult + "<======");
        	if(strResult == null || strResult.equals("")) return;
        	
        	o.myEZum[ch-1] = o.myEZumOrg[ch-1] = PelmetraLib.getEZumString(strResult, ch);
        	
        	if(ch == newCurrentCH && parent.PtzControlShowFlag){
    			parent.UpdateDvrPtzBtns(ch);
    		}else{
        		parent.checkPtzControlBtns(ch);
        	}
        }
    }
}
