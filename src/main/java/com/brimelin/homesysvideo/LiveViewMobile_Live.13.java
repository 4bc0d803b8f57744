package com.brimelin.homesysvideo;

import android.os.AsyncTask;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import push.plus.pelmetra.com.LiveJNILib;

@SuppressWarnings("deprecation")
public class LiveViewMobile_Live implements TypeDefine {
    public LiveJNILib mLiveLib;
    private LiveViewMobile parent;
    private LiveOO o = new LiveOO();
    private boolean TryTcpLogin = false;
    private boolean QuickLogin = false;
    public boolean HasLoginResponse = false;
    private String url;
    private long BuddyRemainingTime = 0L;
    private boolean BuddyInfinityTime = false;
    private long tmpNattCurrentRemainingTime = 0L;
    public String CloudRemainTime = "--:--";
    public boolean PollStreamingFlag = false;
    private int LifeTimeSeconds = 0; // 壽命計數
    public boolean IsShowADTimeout = false;
    private boolean FirstDrawFlag = true;
    public boolean LoginOkFlag = false;
    private boolean EverLoginOkFlag = false; // 真的曾經登入成功過，即使後來斷線了

    private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {
        int CH = 1;
        protected String doInBackground(Integer... Args) {

            CH = (Integer) Args[0];
            String statusDptz = "OFF";
            if (o.myPtzDPTZOn) {
                statusDptz = "ON";
            }

            String uriAPI = "http://" +
                    o.URI +
                    "/cgi-bin/";

            if (o.IsIPCam || o.IsGoNvr) {
                uriAPI += "user/Config.cgi?action=set";
                if (mLiveLib.profileIndex > 0) {
                    o.IpcamProfileUse = mLiveLib.profileIndex;
                }

                if (o.IsIpcamProfile) {
                    uriAPI += "&Media.Profiles.Profile" + o.IpcamProfileUse + ".DPTZ=" + statusDptz;
                } else {
                    uriAPI += "&Camera.DPTZ=" + statusDptz;
                }

                if (o.IsGoNvr) {
                    uriAPI += PelmetraLib.getNvrRedirectPath(o, CH);
                } else if (o.IsIpcamProfile) {
                    uriAPI += "&profile=" + o.IpcamProfileUse;
                }
            }
            LOG(TypeDefine.LL.V, "SetDPTZTask -> " + uriAPI);

            String strResponse = null;
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(uriAPI);
            httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);

            try {
                httpResponse = (new DefaultHttpClient()).execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    strResponse = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {}

            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "strResult = " + strResult);
            // 設定失敗時恢復原本的 DPTZ 狀態
            if (strResult == null || PelmetraLib.isErr(parent, strResult)) {
                o.myPtzDPTZOn = !o.myPtzDPTZOn;
                parent.showDPTZ_Btns();
            }
        }
    }



    private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
        int nvrCh = 1;
        protected String doInBackground(Integer... Args) {
            nvrCh = o.NvrSingleCh;
            String uriAPI = "http://" +
                    o.URI +
                    "/cgi-bin/nobody/Status.cgi?action=get";

            uriAPI +=  PelmetraLib.getNvrRedirectPath(o, nvrCh) ;

            LOG(TypeDefine.LL.V, "GetNvrStatusTask of NVR uriAPI=>" + uriAPI);
            String strResponse = null;
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(uriAPI);
            httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);

            try {
                httpResponse = (new DefaultHttpClient()).execute(httpGet);
                if(httpResponse.getStatusLine().getStatusCode() == 200)
                    strResponse = EntityUtils.toString(httpResponse.getEntity());
            } catch (Exception e) {}

            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "GetNvrStatusTask onPostExecute() but login NOT!");
                return;
            }
            LOG(TypeDefine.LL.I, "GetNvrStatusTask strResult=>" + strResult + "<===");
            if (strResult == null || strResult.equals("")) {
                LOG(TypeDefine.LL.V, "GetNvrStatusTask strResult => empty !!");
            } else {
                try {
                    String v = PelmetraLib.getCgiVal(strResult, "IRControl=");
                    o.myPtzIRControlOn[nvrCh - 1] = v.equals("AUTO");
                    v = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
                    o.myAlarmOutOn = v.equals("ON");
                    v = PelmetraLib.getCgiVal(strResult, (o.IsIpcamProfile) ?
                            "DigitalPTZ_" + o.IpcamProfileUse + "=" :
                            "DPTZ="
                    );
                    if (!v.equals("")) {
                        o.myPtzDPTZOn = (!v.equals("ON") || o.GuestFlag) ? false : true;
                    }
                    LOG(TypeDefine.LL.V, "o.myPtzDPTZOn = " + o.myPtzDPTZOn
                            + ", Prefile=" + o.IsIpcamProfile
                            + " Use=" + o.IpcamProfileUse
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //===== Get CH title for DVR
    private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... Args) {

            if (o.GuestFlag==true) return null;

            String uriAPI = "http://" +
                    o.URI +
                    "/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
            LOG(TypeDefine.LL.V, "GetChannelTitleTask uriAPI=>" + uriAPI);
            String strResponse = null;
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(uriAPI);
            httpGet.addHeader("Authorization", "Basic " + o.LoginAuth);

            try {
                httpResponse = (new DefaultHttpClient()).execute(httpGet);
                if(httpResponse.getStatusLine().getStatusCode() == 200)
                    strResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } catch (Exception e) {}
            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "GetChannelTitleTask strResult=>" + strResult);
            if (EverLoginOkFlag && !LoginOkFlag) {
                LOG(TypeDefine.LL.W, "GetChannelTitleTask onPostExecute() but login NOT!");
                return;
            }
            if (!(strResult == null || PelmetraLib.isErrNoToast(strResult))) {
                //取出 Title 資訊
                o.ChannelTitle = new String[o.VideoChNum+1];
                for(int i=1; i<=o.VideoChNum; i++){
                    o.ChannelTitle[i]=PelmetraLib.getCgiVal(strResult,"DVR.Camera.CH"+i+".Title=");
                }
            }
            afterGotLoginInfo();
        }
    }


    //=== LIVE LOGIN =================================================================
    private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer...ii) {
            try {
                String paraMode="";
                int ChMode=0xff;

                if(o.IsIndep) {
                    if(o.VideoChNum==2) {
                        ChMode=1;
                        paraMode="1 2";
                    } else if(o.VideoChNum==4) {
                        ChMode=1;
                        paraMode="1 2 3 4";
                    } else if(o.VideoChNum==6) {
                        ChMode=2;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==8) {
                        ChMode=3;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==9) {
                        ChMode=4;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==12) {
                        ChMode=5;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.VideoChNum==16) {
                        ChMode=6;
                        paraMode="1 2 3 4 5 6";
                    } else if(o.IsSuperDvr) {
                        ChMode=7;
                        paraMode="1 2 3 4 5 6";
                    } else {
                        if(o.VideoChNum<=6) {
                            ChMode=0;
                        }
                        else {
                            // more than 6 channels
                            ChMode=6;
                            paraMode="1 2 3 4 5 6";
                        }
                    }

                    if(   EagleEyes.IsOemUoi
                    && o.VideoChNum>=8
                    ){
                        if(o.VideoChNum==8) {
                            paraMode="1 2 3 4 5 6 7 8";
                        } else if(o.VideoChNum==9) {
                            paraMode="1 2 3 4 5 6 7 8 9";
                        } else {
                            paraMode="1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                        }
                    }
                }
                else
                { // For IpcamClient
                    if(o.IsIPCam) {
                        ChMode=0;
                    }
                }


                int LoginProtocol = 0;

                if (TryTcpLogin) {
                    LoginProtocol = 2;
                }
                // ================
                int RtspServerId = PelmetraLib.getRtspServerId(o);
                String AppParam = "";
                if (o.IsCloud) {
                    AppParam = PelmetraLib.pref_cloud_username;
                } else if (o.IsQRCode) {
                    AppParam = "guest";
                }

                // frame Rate mode = 0 Not support
                int FrameRateMode = 2;  // default value

                if (o.IsSupportFrameRateControl) {
                    if (o.FrameRateControlValue == 1) {
                        FrameRateMode = 2;
                    } else {
                        FrameRateMode = 1;
                    }
                } else {
                    FrameRateMode = 0;
                }

                AppParam = AppParam + "&" + FrameRateMode;

                int User_Stream_Cache_Size = Integer.parseInt(PelmetraLib.pref_stream_cache_size) * 1024;

                LOG("mLiveLib.Login() [" + url + "]");
                HasLoginResponse = false;
                int ret = mLiveLib.Login(
                        1, // nType
                        o.Username,
                        o.Password,
                        url, // rtspURL
                        paraMode,
                        ChMode,
                        RtspServerId,
                        LoginProtocol,
                        AppParam,
                        User_Stream_Cache_Size
                );

                LOG("mLiveLib.Login() [" + url + "] -> " + ret);

                LOG("[" + o.VideoChNum + "CH] ParaMode=" + paraMode
                        + ", ChMode=" + ChMode
                        + ", ServerId=" + RtspServerId
                        + ", protocal=" + LoginProtocol
                        + ", params=" + AppParam
                        + ", cacheSize=" + User_Stream_Cache_Size);
                LOG("[" + o.VideoChNum + "CH] " + url + " => " + ret);
                LoginOkFlag = (ret == 1);

            } catch (Exception e) {
                LoginOkFlag = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (LoginOkFlag) {
                EverLoginOkFlag = true;
                if (EagleEyes.IsOemUoi && o.VideoChNum >= 8) {
                    parent.BtnToSetDVRCH(
                            (o.VideoChNum >= 16) ? 8019 : 8018);
                }
            } else {
                if (QuickLogin) {
                    LOG(TypeDefine.LL.W, "mLiveLib.Login Failed so try 3 ways login!");
                    getCacheInfo(true);
                } else {
                    if (!o.NATT_EN) {
                        PelmetraLib.showToast(parent, R.string.loginFail, o);
                    }
                    finish();
                }
            }
        }
    }

    //===========================================================
    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... Args) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int nNattWaitCnt = 3;
                        int nNattRemainingTime = 0;
                        Thread.sleep(1000);
                        PollStreamingFlag = true;
                        LOG("Start polling...");
                        while (PollStreamingFlag && LiveViewMobile.LivingFlag) {
                            // Action while run time is enough
                            if (o.LifeTime > 0) {
                                if (LifeTimeSeconds==0) {
                                    LifeTimeSeconds = o.LifeTime;
                                }
                                if (LifeTimeSeconds<=1) {
                                    setParentMessage(1015);
                                    PollStreamingFlag = false;
                                    finish();
                                    return;
                                } else {
                                    --LifeTimeSeconds;
                                }
                            }

                            if (parent.DevInfoFlag) {
                                setParentMessage(1001);
                            }
                            if (EagleEyes.IsShowAD && !IsShowADTimeout) {
                                if (parent.DisplaySeconds > 0) {
                                    --(parent.DisplaySeconds);
                                } else {
                                    setParentMessage(1010);
                                }
                            }

                            if (o.NATT_EN) {
                                if (FirstDrawFlag
                                        && o.NATT_CONNECT_OK_TYPE == 48) {
                                    // switch the connection type after three polls without a first frame
                                    LOG("type: " + o.NATT_CONNECT_OK_TYPE + ", nNattWaitCnt = " + nNattWaitCnt);
                                    --nNattWaitCnt;
                                    if (nNattWaitCnt == 0) {
                                        o.NATT_TRY_CONNECTION_TYPE = 1;
                                    }
                                }

                                if (LiveViewMobile.nattEvent != 0) {
                                    setParentMessage(1013);
                                }

                                if (o.NATT_CONNECT_OK_TYPE == 50) {
                                    if (tmpNattCurrentRemainingTime != LiveViewMobile.nattCurrentRemainingTime) {
                                        tmpNattCurrentRemainingTime = LiveViewMobile.nattCurrentRemainingTime;
                                        nNattRemainingTime = 0;
                                    } else {
                                        ++nNattRemainingTime;
                                    }
                                    CloudRemainTime = PelmetraLib.GetTimeStr((long) tmpNattCurrentRemainingTime - (long) nNattRemainingTime);
                                }
                                else if (o.co.IsBuddy && !BuddyInfinityTime) {
                                    LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
                                    if (BuddyRemainingTime < 1) {
                                        LOG(TypeDefine.LL.W, "Time's up!!!!");
                                        setParentMessage(1015);
                                        PollStreamingFlag = false;
                                        finish();
                                        return;
                                    }
                                    CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
                                }
                            } else if (o.IsCloud && o.co.IsBuddy && !BuddyInfinityTime) { // not NATT_EN
                                LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
                                if (BuddyRemainingTime < 1) {
                                    LOG(TypeDefine.LL.W, "Time's up!!!!");
                                    setParentMessage(1015);
                                    PollStreamingFlag = false;
                                    finish();
                                    return;
                                }
                                CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
                            }
                            // Last in loop
                            Thread.sleep(1000);
                        } // while
                    } catch (Exception e) {
                        LOG(TypeDefine.LL.E, e.getMessage());
                    }
                }
            }).start();
            return null;
        }
    }
}
