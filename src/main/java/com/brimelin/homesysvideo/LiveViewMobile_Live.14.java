package com.brimelin.homesysvideo;

import android.os.AsyncTask;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class LiveViewMobile_Live implements TypeDefine {
    private LiveViewMobile parent;

    private GetNvrPresetTask getNvrPresetTask;
    private GetNvrStatusTask getNvrStatusTask;

    private LiveOO o = new LiveOO();

    public boolean NVR_SingleCHFlag = false;
    public boolean LoginOkFlag = false;
    private boolean EverLoginOkFlag = false;

    private class GetNvrPresetTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // Guests may not read presets
            if (o.GuestFlag) return null;

            String urlAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
            String uriSubfix = PelmetraLib.getNvrRedirectPath(o, o.NvrSingleCh);
            urlAPI += uriSubfix;
            LOG(TypeDefine.LL.V, "GetNvrPresetTask of NVR uriAPI=>" + urlAPI);
            HttpGet httpReq = new HttpGet(urlAPI);
            httpReq.addHeader("Authorization", "Basic " + o.LoginAuth);
            try {
                DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
                HttpResponse httpResp = mDefaultHttpClient.execute(httpReq);
                if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResp.getEntity());
                    return strResult;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "GetNvrPresetTask onPostExecute() but login NOT!");
                return;
            }

            LOG(TypeDefine.LL.I, "GetNvrPresetTask strResult=>" + strResult + "<===");

            if ((strResult != null) && !strResult.equals("")) {
                try {
                    int presetCount = Integer.parseInt(PelmetraLib.getCgiValWithDefault(
                            strResult, "Camera.Preset.Count=", "0"));
                    if (presetCount > 0) {
                        if (presetCount > 6) presetCount = 6; // 最多設六個
                        for (int i = 1; i <= presetCount;i++) {
                            boolean nnnFlag = false;
                            String presetNoStr = PelmetraLib.getCgiValWithDefault(
                                    strResult, "Camera.Preset.P" + i + ".Name=No", "");
                            if (!presetNoStr.equals("")) {
                                if (presetNoStr.equals("1")) {
                                    o.CanGoPreset1 = true;
                                    nnnFlag = true;
                                } else if (presetNoStr.equals("2")) {
                                    o.CanGoPreset2 = true;
                                    nnnFlag = true;
                                } else if (presetNoStr.equals("3")) {
                                    o.CanGoPreset3 = true;
                                    nnnFlag = true;
                                } else if (presetNoStr.equals("4")) {
                                    o.CanGoPreset4 = true;
                                    nnnFlag = true;
                                } else if (presetNoStr.equals("5")) {
                                    o.CanGoPreset5 = true;
                                    nnnFlag = true;
                                } else if (presetNoStr.equals("6")) {
                                    o.CanGoPreset6 = true;
                                    nnnFlag = true;
                                }
                            }
                            if (!nnnFlag) {
                                // Fall back to the ".No=" key
                                String presetNoStr2 = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Camera.Preset.P" + i + ".No=", "");
                                if (presetNoStr2.equals("1")) {
                                    o.CanGoPreset1 = true;
                                } else if (presetNoStr2.equals("2")) {
                                    o.CanGoPreset2 = true;
                                } else if (presetNoStr2.equals("3")) {
                                    o.CanGoPreset3 = true;
                                } else if (presetNoStr2.equals("4")) {
                                    o.CanGoPreset4 = true;
                                } else if (presetNoStr2.equals("5")) {
                                    o.CanGoPreset5 = true;
                                } else if (presetNoStr2.equals("6")) {
                                    o.CanGoPreset6 = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG(TypeDefine.LL.E, "e=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                LOG(TypeDefine.LL.W, "GetNvrPresetTask strResult => empty !!  >.<");
            }
        }
    }

    class NvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
        int ch = 1;

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                ch = o.NvrSingleCh;
                String proposal = "http://" + o.URI
                        + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel=" + ch;
                LOG(TypeDefine.LL.V, "NvrCapabilityTask uri=" + proposal);

                HttpGet get = new HttpGet(proposal);
                get.addHeader("Authorization", "Basic " + o.LoginAuth);
                if (o.IsCloud) {
                    get.addHeader("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                }
                BasicHttpParams params = new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(params, 60000);
                HttpConnectionParams.setSoTimeout(params, 60000);
                DefaultHttpClient httpClient = new DefaultHttpClient(params);
                HttpResponse response = httpClient.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String info = EntityUtils.toString(response.getEntity());
                    return info;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "NvrCapabilityTask onPostExecute() but login NOT!");
                return;
            }

            LOG(TypeDefine.LL.I, "NvrCapabilityTask strResult===>" + strResult + "<======");

            if ((ch == o.NvrSingleCh) && NVR_SingleCHFlag) {
                if ((strResult != null) && !strResult.equals("")) {
                    strResult = strResult + "\n";
                    String formatStr = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
                    if ((formatStr != null) && !formatStr.equals("")) {
                        o.IsMobileFormat = true;
                        o.VideoFormat = formatStr.toLowerCase(Locale.getDefault());
                    }
                    if (o.VideoFormat.equals("h.264")) {
                        o.VideoFormat = "h264";
                    }
                    boolean supervisor = false;
                    try {
                        String pushMethod = PelmetraLib.getCgiValWithDefault(
                                strResult, "Capability.PushVideo.Method=", "Redirect");
                        o.NewPushMethod = pushMethod.equals("Direct");
                        String mobileResolution = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
                        o.SepMobileResolutionFlag = !mobileResolution.equals("");
                        if (o.SepMobileResolutionFlag) {
                            o.QVGA_VideoFormat = (mobileResolution.indexOf("QVGA/MPEG4") != -1) ? "mpeg4" : "h264";
                            o.VGA_VideoFormat = (mobileResolution.indexOf(",VGA/MPEG4") != -1) ? "mpeg4" : "h264";
                        }
                        String devStr = PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");
                        o.IsVideoServer = (devStr.equals("VIDEO SERVER"));
                        if (o.IsVideoServer) {
                            o.IsDVR = true;
                        }

                        supervisor = PelmetraLib.IsSupervisor(PelmetraLib.getCgiValWithDefault(
                                strResult, "User-Level=", "GUEST"));

                        int chId = o.NvrSingleCh - 1;
                        String ptzCgCmd = "Capability.PTZ=";
                        String ptzStr = PelmetraLib.getCgiVal(strResult, ptzCgCmd);
                        if (o.IsVideoServer) {
                            ptzCgCmd = "Capability.PTZ.CH1=";
                            ptzStr = PelmetraLib.getCgiVal(strResult, ptzCgCmd);
                        }
                        if (o.myDvrPtzFlag != null) {
                            o.myDvrPtzFlag[chId] = isPtzDevice(ptzStr, chId);
                            LOG(TypeDefine.LL.V, "myDvrPtzFlag["+chId+"]=" + o.myDvrPtzFlag[chId] + ", ptz=" + ptzStr);
                        }

                        String cmpStr = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
                        LOG("Peripheral=" +cmpStr);
                        LOG("chId=" +chId);
                        LOG("o.myPtzIRControl[chId]=" +o.myPtzIRControl[chId]);
                        o.myPtzIRControl[chId] = (cmpStr.indexOf("IRControl") != -1) && supervisor;

                        String functionStr = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
                        o.myAlarmOut = (functionStr.indexOf("AlarmOutManual") != -1) && !o.GuestFlag;
                        o.myRecord[chId] = (functionStr.indexOf("Record") != -1) && supervisor;

                        String cameraStr = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
                        o.mySlowShutter = (cameraStr.indexOf("SlowShutter") != -1) && !o.GuestFlag;
                        o.myLED = (cmpStr.indexOf("LED") != -1) && !o.GuestFlag;

                        o.myMic = (cmpStr.indexOf("AudioOut") != -1) && !o.GuestFlag
                                && !o.IsGoNvr;

                        o.AudioHelfDuplex = true;
                    } catch (Exception e) {
                        LOG(TypeDefine.LL.E, "Capability parse error => " + e.toString());
                    }

                    String mobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
                    if ((mobileIcon != null) && !mobileIcon.equals("")) {
                        try {
                            LOG(TypeDefine.LL.V, "MobileIcon=" + mobileIcon);
                            if (mobileIcon.indexOf("ShutterLevel") != -1) {
                                // With ShutterLevel the separate S-/S+ icons are dropped
                                mobileIcon = mobileIcon.replace(",S-", "");
                                mobileIcon = mobileIcon.replace(",S+", "");
                            }

                            o.SupportPreset = false;
                            o.myIRIntensity = false;
                            o.IsIpcamProfile = false;
                            o.myQuickPtzOn = false;
                            int count = 0;
                            String fieldsName[] = mobileIcon.split(",");
                            int tmpArr[] = new int[fieldsName.length];
                            for (int counter = 0; counter < fieldsName.length; counter++) {
                                if (fieldsName[counter].equals("Record")) {
                                    tmpArr[count++] = 2022;
                                } else if (fieldsName[counter].equals("Preset")) {
                                    tmpArr[count++] = 2012;
                                    o.SupportPreset = !o.GuestFlag;
                                } else if (fieldsName[counter].equals("AutoPan")) {
                                    tmpArr[count++] = 2013;
                                } else if (fieldsName[counter].equals("Z-")) {
                                    tmpArr[count++] = 2010;
                                } else if (fieldsName[counter].equals("Z+")) {
                                    tmpArr[count++] = 2011;
                                } else if (fieldsName[counter].equals("LED")) {
                                    tmpArr[count++] = 2005;
                                } else if (fieldsName[counter].equals("IRControl")) {
                                    tmpArr[count++] = 2004;
                                } else if (fieldsName[counter].equals("IRIntensity")) {
                                    o.myIRIntensity = true;
                                } else if (fieldsName[counter].equals("S-")) {
                                    tmpArr[count++] = 2015;
                                } else if (fieldsName[counter].equals("S+")) {
                                    tmpArr[count++] = 2016;
                                } else if (fieldsName[counter].equals("ShutterLevel")) {
                                    tmpArr[count++] = 2023;
                                } else if (fieldsName[counter].equals("AlarmOut")) {
                                    tmpArr[count++] = 2019;
                                } else if (fieldsName[counter].equals("FaceDetect")) {
                                    tmpArr[count++] = 2014;
                                } else if (fieldsName[counter].equals("VAFR")) {
                                    tmpArr[count++] = 1999;
                                } else if (fieldsName[counter].equals("SZ")) {
                                    tmpArr[count++] = 2008;
                                } else if (fieldsName[counter].equals("AutoTracking")) {
                                    tmpArr[count++] = 2006;
                                } else if (fieldsName[counter].equals("SZ_10")) {
                                    tmpArr[count++] = 2007;
                                } else if (fieldsName[counter].equals("FocusNear")) {
                                    tmpArr[count++] = 2017;
                                } else if (fieldsName[counter].equals("FocusFar")) {
                                    tmpArr[count++] = 2018;
                                } else if (fieldsName[counter].equals("FocusAssist")) {
                                    tmpArr[count++] = 2025;
                                } else if (fieldsName[counter].equals("DPTZ") || fieldsName[counter].equals("iDPTZ")) {
                                    tmpArr[count++] = 2009;
                                    if (fieldsName[counter].equals("iDPTZ")) {
                                        o.IsIpcamProfile = true;
                                    }
                                } else if (fieldsName[counter].equals("ePTZ")) {
                                    tmpArr[count++] = 2020;
                                    parent.ePTZ_On = false;
                                } else if (fieldsName[counter].equals("Privacy") && supervisor) {
                                    tmpArr[count++] = 2021;
                                    o.myPrivacy = true;
                                } else if (fieldsName[counter].equals("AutoMove") && !o.GuestFlag) {
                                    tmpArr[count++] = 2027;
                                } else {
                                    LOG(TypeDefine.LL.E, "Unknown MobileIcon => " + fieldsName[counter]);
                                }
                            }
                            o.BBarBtnDispArr = new int[count];
                            for (int i=0; i<count; i++) {
                                o.BBarBtnDispArr[i] = tmpArr[i];
                                LOG(TypeDefine.LL.I, "MobileIcon tmpArr["+i+"] => " + tmpArr[i]);
                            }
                            if (o.myIRIntensity) {
                                String enhance = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Capability.IRIntensity.Enhance=", "5");
                                o.IRIntensityEnhance = Integer.parseInt(enhance, 10);

                                String max = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Capability.IRIntensity.Max=", "10");
                                o.IRIntensityMax = Integer.parseInt(max, 10);

                                String min = PelmetraLib.getCgiValWithDefault(
                                        strResult, "Capability.IRIntensity.Min=", "1");
                                o.IRIntensityMin = Integer.parseInt(min, 10);
                            }
                        } catch (Exception e) {
                            LOG(TypeDefine.LL.E, "MobileIcon => " + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        o.BBarBtnDispArr = null;
                    }
                    parent.setNvrPtzControlBtns(o, ch);

                    if (o.SupportPreset) {
                        getNvrPresetTask = new GetNvrPresetTask();
                        PelmetraLib.executeAsyncTask(getNvrPresetTask, new Integer[]{0});
                    }
                    getNvrStatusTask = new GetNvrStatusTask();
                    PelmetraLib.executeAsyncTask(getNvrStatusTask, new Integer[]{0});
                } else {
                    o.BBarBtnDispArr = null;
                    parent.setNvrPtzControlBtns(o, ch);
                }
            } else {
                LOG(TypeDefine.LL.W, "NvrCapabilityTask ignore because channel change from "
                            + ch + " to " + o.NvrSingleCh + "  single=" + NVR_SingleCHFlag);
            }
        }
    }
}
