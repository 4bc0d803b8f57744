package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;

public class LiveViewHdUI_Lib implements TypeDefine {
    private DeviceList mContext;
    public WebView mWebViewHA;
    public HAOO mHA;
    private int textColorBtnOn = 0,
        textColorBtnOff = 0;
    public int iAlarmoutDuration = -1; //0, 3, 5, 10, 20, 30
    public int iPreset = -1;

    private LiveViewHd parent;

    public View.OnClickListener clickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            parent.clickButton(v);
        }
    };

    public void updateStreamTypeBtn() {
        LiveOO liveOO = parent.ko;

        TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream),
                tvLiveStream = (TextView) findViewById(R.id.tvLiveStream),
                tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
        String highResolution = liveOO.HighResolution;
        boolean isIPCam = liveOO.IsIPCam;

        if (!isIPCam) {
            if (liveOO.IsNVR && liveOO.IsSupportLiveStream) {
                tvLiveStream.setVisibility(View.VISIBLE);
                tvLiveStream.setBackgroundResource(highResolution.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
                tvLiveStream.setTextColor(highResolution.equals("Live") ? textColorBtnOn : textColorBtnOff);
                tvLiveStream.setOnClickListener(clickButton);
                tvLiveStream.setFocusable(!highResolution.equals("Live") ? true : false);
            } else {
                tvLiveStream.setVisibility(View.GONE);
                tvLiveStream.setFocusable(false);
            }

            tvSubStream.setBackgroundResource(highResolution.equals("Record") || highResolution.equals("Live") ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
            tvSubStream.setTextColor(highResolution.equals("Record") || highResolution.equals("Live") ? textColorBtnOff : textColorBtnOn);
            tvSubStream.setOnClickListener(clickButton);
            tvSubStream.setFocusable(highResolution.equals("Record") || highResolution.equals("Live") ? true : false);

            tvRecordStream.setBackgroundResource(!highResolution.equals("Record") ? R.drawable.btn_ptz_right_off : R.drawable.btn_ptz_right_on);
            tvRecordStream.setTextColor(highResolution.equals("Record") ? textColorBtnOn : textColorBtnOff);
            tvRecordStream.setOnClickListener(clickButton);
            tvRecordStream.setFocusable(!highResolution.equals("Record") ? true : false);
        } else {
            tvSubStream.setVisibility(View.GONE);
            tvLiveStream.setVisibility(View.GONE);
            tvRecordStream.setVisibility(View.GONE);

            TextView tvVR1080P = (TextView) findViewById(R.id.tvVR1080P),
                    tvVR720P = (TextView) findViewById(R.id.tvVR720P),
                    tvVRVGA = (TextView) findViewById(R.id.tvVRVGA),
                    tvVRQVGA = (TextView) findViewById(R.id.tvVRQVGA);

            if (liveOO.IsIpcamProfile) {
                tvVR1080P.setText("Profile1");
                tvVR1080P.setVisibility(View.VISIBLE);
                tvVR1080P.setBackgroundResource(liveOO.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                tvVR1080P.setTextColor(liveOO.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
                tvVR1080P.setOnClickListener(clickButton);
                tvVR1080P.setFocusable(liveOO.IpcamProfileUse == 1 ? false : true);

                tvVR720P.setText("Profile2");
                tvVR720P.setVisibility(View.VISIBLE);
                tvVR720P.setBackgroundResource(liveOO.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
                tvVR720P.setTextColor(liveOO.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
                tvVR720P.setOnClickListener(clickButton);
                tvVR720P.setFocusable(liveOO.IpcamProfileUse == 2 ? false : true);

                tvVRVGA.setText("Profile3");
                tvVRVGA.setVisibility(View.VISIBLE);
                tvVRVGA.setBackgroundResource(liveOO.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
                tvVRVGA.setTextColor(liveOO.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
                tvVRVGA.setOnClickListener(clickButton);
                tvVRVGA.setFocusable(liveOO.IpcamProfileUse == 3 ? false : true);

                tvVRQVGA.setText("Profile4");
                tvVRQVGA.setVisibility(View.VISIBLE);
                tvVRQVGA.setBackgroundResource(liveOO.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
                tvVRQVGA.setTextColor(liveOO.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
                tvVRQVGA.setOnClickListener(clickButton);
                tvVRQVGA.setFocusable(liveOO.IpcamProfileUse == 4 ? false : true);
            } else {
                String videoResolution = liveOO.VideoResolution;
                // set once a higher resolution button is shown to its left
                boolean isExistHighResolution = false;

                if (videoResolution.indexOf("HD1080P") != -1) {
                    tvVR1080P.setVisibility(View.VISIBLE);
                    tvVR1080P.setBackgroundResource(highResolution.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                    tvVR1080P.setTextColor(highResolution.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
                    tvVR1080P.setOnClickListener(clickButton);
                    tvVR1080P.setFocusable(highResolution.equals("HD1080P") ? false : true);
                    isExistHighResolution = true;
                }

                if (videoResolution.indexOf("HD720P") != -1) {
                    tvVR720P.setVisibility(View.VISIBLE);
                    tvVR720P.setBackgroundResource(isExistHighResolution ? highResolution.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off : highResolution.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                    tvVR720P.setTextColor(highResolution.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
                    tvVR720P.setOnClickListener(clickButton);
                    tvVR720P.setFocusable(highResolution.equals("HD720P") ? false : true);
                    isExistHighResolution = true;
                }
  
                if ((videoResolution.indexOf("VGA,") != -1) || (videoResolution.indexOf(",VGA") != -1) || (videoResolution.indexOf("D1,") != -1) || (videoResolution.indexOf(",D1") != -1)) {
                    tvVRVGA.setVisibility(View.VISIBLE);
                    tvVRVGA.setBackgroundResource(isExistHighResolution ? 
                            (highResolution.equals("VGA") || highResolution.equals("D1")) ?
                            R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off : highResolution.equals("VGA") || highResolution.equals("D1") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
                    tvVRVGA.setTextColor((highResolution.equals("VGA") || highResolution.equals("D1")) ? textColorBtnOn : textColorBtnOff);
                    tvVRVGA.setOnClickListener(clickButton);
                    tvVRVGA.setFocusable((highResolution.equals("VGA") || highResolution.equals("D1")) ? false : true);
                    if ((videoResolution.indexOf("D1,") != -1) || (videoResolution.indexOf(",D1") != -1))    tvVRVGA.setText("D1");
               }

                if ((videoResolution.indexOf("QVGA") != -1) || (videoResolution.indexOf("CIF") != -1)) {
                    tvVRQVGA.setVisibility(View.VISIBLE);
                    tvVRQVGA.setBackgroundResource((highResolution.equals("QVGA") || highResolution.equals("CIF") || highResolution.equals("false")) ?
                            R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
                    tvVRQVGA.setTextColor((highResolution.equals("QVGA") || highResolution.equals("CIF") || highResolution.equals("false")) ? textColorBtnOn : textColorBtnOff);
                    tvVRQVGA.setOnClickListener(clickButton);
                    tvVRQVGA.setFocusable((highResolution.equals("QVGA") || highResolution.equals("CIF") || highResolution.equals("false")) ? false : true);
                	if (videoResolution.indexOf("CIF") != -1)   tvVRQVGA.setText("CIF");
                }
            }
        }
    }

    public void updateShutterLevelBtn() {
        SeekBar sbBbarShutter = (SeekBar) findViewById(R.id.sbBbarShutter);
        sbBbarShutter.setOnSeekBarChangeListener(changeSeekBBar);
        parent.mLive.SetPtzButton(9997, 0);
    }
    public void updateLEDLevelBtn() {
        SeekBar sbBbarLED = (SeekBar) findViewById(R.id.sbBbarLED);
        sbBbarLED.setOnSeekBarChangeListener(changeSeekBBar);
        parent.mLive.SetPtzButton(9994, 0);
    }
    public void updateIRIntensityBtn() {
        int IRIntensityValue = parent.ko.IRIntensityValue;
        ImageView ivIRIoff = (ImageView) findViewById(R.id.ivIRI_Off);
        if (ivIRIoff == null) {
            return;
        }

        ivIRIoff.setBackgroundResource(IRIntensityValue == 0 ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off);
        ivIRIoff.setOnClickListener(clickButton);

        ImageView ivIRI_Normal = (ImageView) findViewById(R.id.ivIRI_Normal);
        ivIRI_Normal.setBackgroundResource(IRIntensityValue == 5 ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off);
        ivIRI_Normal.setOnClickListener(clickButton);

        ImageView ivIRIHenceive = (ImageView) findViewById(R.id.ivIRI_Enhence);
        ivIRIHenceive.setBackgroundResource(IRIntensityValue == 10 ? R.drawable.btn_ptz_right_on_lite : R.drawable.btn_ptz_right_off);
        ivIRIHenceive.setOnClickListener(clickButton);

        parent.updateIRControlBtn();
    }

    public void updateAlarmOutDurationBtn() {
        ImageView tv3s   = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
        if (tv3s == null) {
            return;
        }

        tv3s.setBackgroundResource(iAlarmoutDuration == 3 ? R.drawable.btn_ptz_left_on: R.drawable.btn_ptz_left_off);
        tv3s.setImageResource(iAlarmoutDuration == 3 ? R.drawable.ptz_alarmoutdur_03s_w: R.drawable.ptz_alarmoutdur_03s);
        tv3s.setOnClickListener(clickButton);

        ImageView tv5s   = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
        tv5s.setBackgroundResource(iAlarmoutDuration == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv5s.setImageResource(iAlarmoutDuration == 5 ? R.drawable.ptz_alarmoutdur_05s_w: R.drawable.ptz_alarmoutdur_05s);
        tv5s.setOnClickListener(clickButton);

        ImageView tv10s  = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
        tv10s.setBackgroundResource(iAlarmoutDuration == 10 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv10s.setImageResource(iAlarmoutDuration == 10 ? R.drawable.ptz_alarmoutdur_10s_w: R.drawable.ptz_alarmoutdur_10s);
        tv10s.setOnClickListener(clickButton);

        ImageView tv20s  = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
        tv20s.setBackgroundResource(iAlarmoutDuration == 20 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv20s.setImageResource(iAlarmoutDuration == 20 ? R.drawable.ptz_alarmoutdur_20s_w: R.drawable.ptz_alarmoutdur_20s);
        tv20s.setOnClickListener(clickButton);

        ImageView tv30s  = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
        tv30s.setBackgroundResource(iAlarmoutDuration == 30 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv30s.setImageResource(iAlarmoutDuration == 30 ? R.drawable.ptz_alarmoutdur_30s_w: R.drawable.ptz_alarmoutdur_30s);
        tv30s.setOnClickListener(clickButton);

        ImageView tv00s  = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
        tv00s.setBackgroundResource(iAlarmoutDuration == 0 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
        tv00s.setImageResource(iAlarmoutDuration == 0 ? R.drawable.ptz_alarmoutdur_00s_w: R.drawable.ptz_alarmoutdur_00s);
        tv00s.setOnClickListener(clickButton);
    }

    public void updatePresetBtn() {
        TextView tv1 = (TextView) findViewById(R.id.tvPreset1),
                tv2 = (TextView) findViewById(R.id.tvPreset2),
                tv3 = (TextView) findViewById(R.id.tvPreset3),
                tv4 = (TextView) findViewById(R.id.tvPreset4),
                tv5 = (TextView) findViewById(R.id.tvPreset5),
                tv6 = (TextView) findViewById(R.id.tvPreset6);

        tv1.setBackgroundResource(iPreset == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
        tv1.setTextColor(iPreset == 1 ? textColorBtnOn : textColorBtnOff);

        tv2.setBackgroundResource(iPreset == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv2.setTextColor(iPreset == 2 ? textColorBtnOn : textColorBtnOff);

        tv3.setBackgroundResource(iPreset == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv3.setTextColor(iPreset == 3 ? textColorBtnOn : textColorBtnOff);

        tv4.setBackgroundResource(iPreset == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv4.setTextColor(iPreset == 4 ? textColorBtnOn : textColorBtnOff);

        tv5.setBackgroundResource(iPreset == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        tv5.setTextColor(iPreset == 5 ? textColorBtnOn : textColorBtnOff);

        tv6.setBackgroundResource(iPreset == 6 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
        tv6.setTextColor(iPreset == 6 ? textColorBtnOn : textColorBtnOff);

        tv1.setOnClickListener(clickButton);
        tv1.setOnLongClickListener(longClickButton);
        tv2.setOnClickListener(clickButton);
        tv2.setOnLongClickListener(longClickButton);
        tv3.setOnClickListener(clickButton);
        tv3.setOnLongClickListener(longClickButton);
        tv4.setOnClickListener(clickButton);
        tv4.setOnLongClickListener(longClickButton);
        tv5.setOnClickListener(clickButton);
        tv5.setOnLongClickListener(longClickButton);
        tv6.setOnClickListener(clickButton);
        tv6.setOnLongClickListener(longClickButton);
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LOG(TypeDefine.LL.V, "from HA web alert -> "+message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            result.confirm();
            return true;
        }
    }

    @SuppressLint("JavascriptInterface")
    public void setHA() {
        if (mHA != null && mHA.HA_Enable) {
            LOG(TypeDefine.LL.V, "HA_Path = "+mHA.HA_Path);
            try {
                mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
                mWebViewHA.setBackgroundColor(0x00000000);
                mWebViewHA.getSettings().setJavaScriptEnabled(true);
                mWebViewHA.setWebChromeClient(new MyWebChromeClient());
                if (Build.VERSION.SDK_INT >= 16)
                    mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
                mWebViewHA.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // hand the camera's address and credentials to the page as JS string literals
                        String js = "";
                        js = "CamURI = " + JSONObject.quote(String.valueOf(parent.ko.URI)) + ";";
                        js += "CamUserName = " + JSONObject.quote(String.valueOf(parent.ko.Username)) + ";";
                        js += "CamPassword = " + JSONObject.quote(String.valueOf(parent.ko.Password)) + ";";
                        mWebViewHA.loadUrl("javascript:(function(){"+js+"})()");
                    }
                    
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        PelmetraLib.showToast(mContext, R.string.connect_error_text);
                        hideWebViewHA();
                    }
                });

                mWebViewHA.addJavascriptInterface(new Object() {        // html callback java()
                    @JavascriptInterface
                    public void setHide() {
                        hideWebViewHA();
                    }

                    @JavascriptInterface
                    public void init(int HA_Width, int HA_Height, String jsonarray) {
                        try {
                            mHA.HA_Width = HA_Width;
                            mHA.HA_Height = HA_Height;
                            LOG(TypeDefine.LL.V, "init().... "+mHA.HA_Width+"x"+mHA.HA_Height+"  "+jsonarray);
                        } catch (Exception e) {
                        }
                    }

                }, "android");

                mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
                mWebViewHA.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                hideWebViewHA();
            }
        }
        LOG(TypeDefine.LL.V, "setHA()....");
    }

    private void hideWebViewHA() {
        handlerHideHA.sendEmptyMessage(0);
    }

    public boolean isShowPtzButton(int iType, int iStream, LiveOO liveOO) {
        int nIndex = iStream-1;
        switch (iType) {
            case 2004:  return liveOO.myPtzIRControl != null && liveOO.myPtzIRControl.length != 0 ? liveOO.myPtzIRControl[nIndex] : false;
            case 2005:  return liveOO.myLED;
            case 2006:  return liveOO.myPtzAutoTrack != null && liveOO.myPtzAutoTrack.length != 0 ? liveOO.myPtzAutoTrack[nIndex] : false;
            case 2007:  return liveOO.myPtzSmartZoom10 != null && liveOO.myPtzSmartZoom10.length != 0 ? liveOO.myPtzSmartZoom10[nIndex] : false;
            case 2008:  return liveOO.myPtzSmartZoom != null && liveOO.myPtzSmartZoom.length != 0 ? liveOO.myPtzSmartZoom[nIndex] : false;
            case 2009:  return liveOO.myPtzDPTZ;
            case 2010:  return liveOO.myPtzZoom != null && liveOO.myPtzZoom.length != 0 ? liveOO.myPtzZoom[nIndex] : false;
            case 2011:  return liveOO.myPtzZoom != null && liveOO.myPtzZoom.length != 0 ? liveOO.myPtzZoom[nIndex] : false;
            case 2012:  return liveOO.myPtzPreset != null && liveOO.myPtzPreset.length != 0 ? liveOO.myPtzPreset[nIndex] : false;
            case 2013:  return liveOO.myPtzAutoPan != null && liveOO.myPtzAutoPan.length != 0 ? liveOO.myPtzAutoPan[nIndex] : false;
            case 2014:  return liveOO.myFaceDetect;
            case 2015:  return liveOO.mySlowShutter;
            case 2016:  return liveOO.mySlowShutter;
            case 2017:  return liveOO.myPtzFocus != null && liveOO.myPtzFocus.length != 0 ? liveOO.myPtzFocus[nIndex] : false;
            case 2018:  return liveOO.myPtzFocus != null && liveOO.myPtzFocus.length != 0 ? liveOO.myPtzFocus[nIndex] : false;
            case 2019:
                if (liveOO.IsDVR && !liveOO.IsVideoServer)  return liveOO.myDvrAlarmOut != null && liveOO.myDvrAlarmOut.length >= iStream ?
                                            liveOO.myDvrAlarmOut[nIndex] : false;
                else                                        return liveOO.myAlarmOut;
            case 2020:  return liveOO.myPtzEPTZ != null && liveOO.myPtzEPTZ.length != 0 ? liveOO.myPtzEPTZ[nIndex] : false;
            case 2022:  return liveOO.myRecord != null && liveOO.myRecord.length != 0 ? liveOO.myRecord[nIndex] : false;
            case 2023:  return liveOO.mySlowShutter;
            case 2027:  return liveOO.myDvrQuickPtz != null && liveOO.myDvrQuickPtz.length != 0 ? liveOO.myDvrQuickPtz[nIndex] : false;
        }
        return false;
    }
}
