package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.pelmetra.playback.PlaybackCalendar;

public class LiveViewMultiDevUI extends Activity implements TypeDefine
{
    public Callback cb;
    private AnimCallback acb;

    private Context mContext;

    private ImageView ivLiveRecordingSingleCh;

    // For multiple channel...
    public int ChildNo = 1,     // total channel number
               M_SINGLE_CH = 0, // 0:All, 1~16:channel number
               deviceId;
    public LiveOO[] oo;

    public int M_CUT_BASE = 6;

    public boolean bPortrait; // screen orientation
    public boolean IsHomeKey,
    // LiveRec[] = {0:normal, 1:start recording, 2:keep recording, 3:stop recording}
                   DevInfoFlag, CareLiveRecord, LandScaleFitFlag, LiveRecApplyFlag, LiveRecEdit;
    public int[] LiveRec;
    boolean[] SingleChEnable;

    // Toolbar on video
    private ImageButton ibRecorder_h, ibRecorder, ibImgScale_h;
    private TableLayout tlStreamingInfo;

    public LiveOO o;

    // Actions on video
    private void clickPlayback(){
        // These statics are read by the next screen, so they must be set before startActivity.
        PlaybackCalendar.o = o;
        PlaybackCalendar.VideoChannel = 1;
        PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
        PlaybackCalendar.IsCGIPB = !o.IsIPCam;

        IsHomeKey = false;
        startActivity(new Intent(mContext, PlaybackCalendar.class));
        finish();
    }

    private void gotoBuyQuota(){
        IsHomeKey = false;
        startActivity(new Intent(mContext, DeviceConfigEZ.class));
        finish();
    }

    private void clickIVS() {

        // Only super users and power users can use IVS.
        if (!o.SuperFlag && !o.PowerUserFlag)
            return;

        PelmetraLib.setLiveOO(o);
        IVS.inResult=null;
        IVS.mChannel = getChannelNo(deviceId);

        IsHomeKey = false;
        startActivity(new Intent(mContext, IVS.class));
        finish();
    }

    private void clickAdvance() {

        MobileAdvance.o = o;
        MobileAdvance.isKeepAlive = true;
        MobileAdvance.MultiDevFlag = true;

        IsHomeKey = false;
        startActivity(new Intent(this, MobileAdvance.class));
        finish();
    }

    private void clickRuleEngine() {

        PelmetraLib.setLiveOO(o);
        MobileAdvance.isKeepAlive = true;
        MobileAdvance.MultiDevFlag = true;

        IsHomeKey = false;
        startActivity(new Intent(this, RuleEngine.class));
        finish();
    }

    /**
     * The flag is flipped first, so the icon refresh and cb.clickImgScale both see the new value.
     */
    private void changeScale() {
        LandScaleFitFlag = !LandScaleFitFlag;

        displayImgScale();
        cb.clickImgScale();
    }

    private void displayImgScale(){
        ibImgScale_h.setImageResource((LandScaleFitFlag)? R.drawable.live_scale_on : R.drawable.live_scale_full);

        screenOrientation();
    }


//================================================================================================
//== Shared
//================================================================================================

    private void startAnimationBC(final int btnIndex, int animID, View v, View vCover, final int ptzBtnIndex){

        // With no view to animate, the callback fires at once so the caller's sequence still
        // advances. Otherwise it fires from onAnimationEnd.
        if (v != null){
            LOG(TypeDefine.LL.V, "startAnimationBC() v="+v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
            v.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, animID);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    LOG(TypeDefine.LL.V, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
                    acb.onAminEnd(btnIndex, ptzBtnIndex);
                }
            });

            v.startAnimation(animation);
        } else{
            LOG(TypeDefine.LL.V, "startAnimationBC() v=null, btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
            acb.onAminEnd(btnIndex, ptzBtnIndex);
        }
        // The cover gets its own copy of the animation with no listener. Only v drives the
        // callback.
        if (vCover != null){
            Animation animation2 = AnimationUtils.loadAnimation(this, animID);
            vCover.startAnimation(animation2);
        }
    }

//================================================================================================
//== Multi-Channel
//================================================================================================

    public void checkPtzSetupPanel(int theBtn){

        int i;

        LOG(TypeDefine.LL.V, "checkPtzSetupPanel("+theBtn+")...");

        // Each value is a button view id compared against theBtn. Every non-Ezum button shows its
        // panel only when it is the pressed button.
        i = 2028;
        checkPtzSetupPanel(theBtn, i, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);

        i = 2033;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night,      R.drawable.ptz_ezum_day_night_b,    R.drawable.ptz_ezum_day_night_w);
        i = 2034;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control,  R.drawable.ptz_ezum_light_control_b,R.drawable.ptz_ezum_light_control_w);
        i = 2036;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_optical,        R.drawable.ptz_ezum_optical_b,      R.drawable.ptz_ezum_optical_w);
        i = 2035;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_noise,          R.drawable.ptz_ezum_noise_b,        R.drawable.ptz_ezum_noise_w);
        i = 2037;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_color,          R.drawable.ptz_ezum_color_b,        R.drawable.ptz_ezum_color_w);
        i = 2038;
        checkPtzSetupPanel(theBtn, i, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance,  R.drawable.ptz_ezum_image_enhance_b,R.drawable.ptz_ezum_image_enhance_w);

        i = 2019;
        checkPtzSetupPanel(theBtn, i, R.id.llAlarmOutDuration,  R.drawable.ptz_alarmout,    R.drawable.ptz_alarmout_b,  R.drawable.ptz_alarmout_w);
        i = 2012;
        checkPtzSetupPanel(theBtn, i, R.id.llPreset,            R.drawable.ptz_preset,      R.drawable.ptz_preset_b,    R.drawable.ptz_preset_w);
        i = 2005;
        checkPtzSetupPanel(theBtn, i, R.id.llLEDLevel,          R.drawable.ptz_led,         R.drawable.ptz_led_b,       R.drawable.ptz_led_w);
        i = 2023;
        checkPtzSetupPanel(theBtn, i, R.id.llShutterLevel,      R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
        i = 2004;
        checkPtzSetupPanel(theBtn, i, R.id.llBbarIRI,           R.drawable.ptz_ircontrol,   R.drawable.ptz_ircontrol_b,  R.drawable.ptz_ircontrol_w);

        i = 2024;
        checkPtzSetupPanel(theBtn, i, R.id.WebViewHA,          R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);


        // This runs after every button pass, so any panel switch collapses the Ezum sub-panel. It
        // sits outside the per-button try blocks.
        LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
        llEzumSubPanel.setVisibility(View.GONE);
    }

    public void checkPtzSetupPanel(int theBtn, int btnID, int panelID, int iconID, int iconBID, int iconWID){
        // Each button gets its own try, so a failed lookup or cast is printed and skips only this
        // button's update. The remaining buttons in checkPtzSetupPanel(int) are still processed.
        try {
            ImageButton ibtn = (ImageButton) findViewById(btnID);
            // View ids are derived from the button id by fixed offsets. For button 2028 the circle
            // is 102028 and the function button is 2002028. The offsets must stay in step with the
            // layout ids.
            ImageView ivCircle = (ImageView) findViewById(100000+btnID);
            ImageButton ibFunc = (ImageButton) findViewById(2000000+btnID);

            boolean VisibleFlag;

            VisibleFlag = (theBtn == btnID)? true : false;


            if (panelID == R.id.WebViewHA)
            {
                WebView WebViewHA = (WebView) findViewById(R.id.WebViewHA);
                // INVISIBLE rather than GONE keeps the WebView's layout space. The transparent
                // background is reapplied on every pass.
                WebViewHA.setVisibility((VisibleFlag)? View.VISIBLE : View.INVISIBLE);
                WebViewHA.setBackgroundColor(0x00000000);
            }
            else if (panelID == R.id.llEzumPanel){

                // All six Ezum buttons (2033–2038) share llEzumPanel. Visibility depends on
                // whether theBtn is in that range, not on btnID, so the order of the six calls
                // above does not matter.
                boolean InEzumPanel= ( theBtn >= 2033 && theBtn <= 2038)? true : false;

                LinearLayout llPanelID  = (LinearLayout) findViewById(panelID);
                llPanelID.setVisibility((InEzumPanel)? View.VISIBLE : View.GONE);
            }
            else{
                LinearLayout llPanelID  = (LinearLayout) findViewById(panelID);
                llPanelID.setVisibility((VisibleFlag)? View.VISIBLE : View.INVISIBLE);
            }


            if (ivCircle != null)
                ivCircle.setVisibility((VisibleFlag)? View.VISIBLE : View.INVISIBLE);


            if (ibtn != null)
                ibtn.setImageResource((VisibleFlag)? iconBID : iconID);

            if (ibFunc != null)
                ibFunc.setImageResource((VisibleFlag)? iconBID : iconWID);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    // Streaming Info.
    public void showInformation() {
        DevInfoFlag = !DevInfoFlag;
        // The 1000 message is sent only when the info table is being shown, not when it is hidden.
        tlStreamingInfo.setVisibility(DevInfoFlag ? View.VISIBLE : View.GONE);

        if (DevInfoFlag)
            cb.sendMessageHandler(1000);
    }

    Handler liveRecordHandler;

    private void clickLiveRecord()
    {
        CareLiveRecord = true;

        // M_SINGLE_CH is one-based (0 means all), hence the minus one. With all channels shown,
        // the button toggles the per-channel edit mode instead.
        if (M_SINGLE_CH > 0)
            LiveRecordSetCh(M_SINGLE_CH - 1);
        else if (LiveRecEdit == false)
            LiveRecordBtnShow(true);
        else
            LiveRecordBtnShow(false);
    }

    private void LiveRecordSetCh(int iChannelNo)
    {
        // Only state 0 starts recording. States 1, 2 and 3 all take the stop branch and set 3.
        if (LiveRec[iChannelNo] == 0){
            updateSingleChEnable();
            // SingleChEnable is indexed one-based, like M_SINGLE_CH, so channel index 0 reads slot
            // 1.
            if (!SingleChEnable[iChannelNo + 1])
                return;

            // The capability array is read with the same channel index as the oo element.
            if (!oo[iChannelNo].IsCanLiveRecord[iChannelNo]){
                PelmetraLib.showToast(this, R.string.onlySupportH264);
                return;
            }

            LiveRec[iChannelNo] = 1;

            ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);
            // The message what is the channel index, and the delay is pref_record_duration
            // seconds. For example "30" gives 30000 ms. CloseLiveRecordHandler removes by the same
            // what, so both must use the channel index. A non-numeric preference throws from
            // parseInt.
            liveRecordHandler.sendEmptyMessageDelayed(iChannelNo, Integer.parseInt(PelmetraLib.pref_record_duration) *1000);
            LiveRecApplyFlag = true;
        }
        else{
            // The state is set to 3 before the callback runs, so clickRecorder sees the stop
            // request for this channel.
            LiveRec[iChannelNo] = 3;
            cb.clickRecorder(iChannelNo);

            ivLiveRecordingSingleCh.setVisibility(View.GONE);
            CloseLiveRecordHandler(iChannelNo);
        }

        updateLiveRecordBtn();
    }

    public void updateLiveRecordBtn()
    {
        // Outside edit mode the icon turns red if any visible channel is in state 1 or 2. In
        // all-channel view every channel counts; in single view only that channel counts. Edit
        // mode always shows the green icon.
        if (LiveRecEdit == false) {
            boolean LiveRecFlag = false;

            for (int i=0; i<ChildNo; i++) {
                if ((LiveRec[i] == 1 || LiveRec[i] == 2)
                        && ((M_SINGLE_CH==0) || (M_SINGLE_CH == (i+1)))
                       )
                {
                    LiveRecFlag = true;
                    break;
                }
            }

            ibRecorder.setImageResource((LiveRecFlag) ? R.drawable.live_record_r : R.drawable.live_record);
            ibRecorder_h.setImageResource((LiveRecFlag) ? R.drawable.live_record_r : R.drawable.live_record);
        }
        else{
            ibRecorder.setImageResource(R.drawable.live_record_g);
            ibRecorder_h.setImageResource(R.drawable.live_record_g);
        }
    }

    public void CloseLiveRecordHandler(int iChannelNo)
    {
        liveRecordHandler.removeMessages(iChannelNo);

    }

    public void LiveRecordBtnShow(boolean ShowFlag)
    {
        // The edit flag is stored before the loop, which reads it for every channel. Enable states
        // are refreshed only when entering edit mode.
        LiveRecEdit = ShowFlag;

        if (LiveRecEdit)
            updateSingleChEnable();

        boolean ShowBtn, EnableBtn, CheckBtn;

        for (int i = 0; i < ChildNo; i++)
        {
            // With edit mode off no channel is enabled, so every mask and check is hidden.
            // Disabled channels are also hidden while editing.
            EnableBtn = (LiveRecEdit == true && SingleChEnable[i + 1])? true : false;

            ShowBtn = EnableBtn;

            // The check mark is set for any nonzero state, including 3.
            CheckBtn = (EnableBtn == true && LiveRec[i] > 0)? true : false;

            LiveRecordCheckShow(i, ShowBtn, CheckBtn);
        }

        updateLiveRecordBtn();
    }

    private boolean toggleLiveRecordCh(int ch) {
        // The result comes from the state before the toggle and is not read back. It is true when
        // the channel was at 0, even if LiveRecordSetCh returned without starting.
        boolean ret = LiveRec[ch] > 0;
        LiveRecordSetCh(ch);
        return !ret;
    }

    private void LiveRecordCheckShow(int i, boolean MaskShow, boolean CheckShow)
    {
        // j selects the grid cell within the current cut layout. If M_CUT_BASE or j matches no
        // case, both ids stay 0 and the null checks below leave nothing changed.
        int j = getChId(i);
        int ivMaskId = 0, ivCheckId = 0;

        switch (M_CUT_BASE){
            case 4:
                switch(j){
                    case 0: { ivMaskId = R.id.ivNvr4CutCh1Mask;  ivCheckId = R.id.ivNvr4CutCh1Check; break; }
                    case 1: { ivMaskId = R.id.ivNvr4CutCh2Mask;  ivCheckId = R.id.ivNvr4CutCh2Check; break; }
                    case 2: { ivMaskId = R.id.ivNvr4CutCh3Mask;  ivCheckId = R.id.ivNvr4CutCh3Check; break; }
                    case 3: { ivMaskId = R.id.ivNvr4CutCh4Mask;  ivCheckId = R.id.ivNvr4CutCh4Check; break; }
                }
                break;
            case 6:
                switch(j){
                    // The 6-cut grid has separate portrait and landscape views, picked by
                    // bPortrait. The other grids use one set of ids.
                    case 0: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutLandCh1Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh1Check : R.id.ivNvr6CutLandCh1Check; break; }
                    case 1: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutLandCh2Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh2Check : R.id.ivNvr6CutLandCh2Check; break; }
                    case 2: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutLandCh3Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh3Check : R.id.ivNvr6CutLandCh3Check; break; }
                    case 3: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutLandCh4Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh4Check : R.id.ivNvr6CutLandCh4Check; break; }
                    case 4: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutLandCh5Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh5Check : R.id.ivNvr6CutLandCh5Check; break; }
                    case 5: { ivMaskId = (bPortrait)? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutLandCh6Mask;  ivCheckId = (bPortrait)? R.id.ivNvr6CutPortCh6Check : R.id.ivNvr6CutLandCh6Check; break; }
                }
                break;
            case 9:
                switch(j){
                    case 0: { ivMaskId = R.id.ivNvr9CutCh1Mask;  ivCheckId = R.id.ivNvr9CutCh1Check; break; }
                    case 1: { ivMaskId = R.id.ivNvr9CutCh2Mask;  ivCheckId = R.id.ivNvr9CutCh2Check; break; }
                    case 2: { ivMaskId = R.id.ivNvr9CutCh3Mask;  ivCheckId = R.id.ivNvr9CutCh3Check; break; }
                    case 3: { ivMaskId = R.id.ivNvr9CutCh4Mask;  ivCheckId = R.id.ivNvr9CutCh4Check; break; }
                    case 4: { ivMaskId = R.id.ivNvr9CutCh5Mask;  ivCheckId = R.id.ivNvr9CutCh5Check; break; }
                    case 5: { ivMaskId = R.id.ivNvr9CutCh6Mask;  ivCheckId = R.id.ivNvr9CutCh6Check; break; }
                    case 6: { ivMaskId = R.id.ivNvr9CutCh7Mask;  ivCheckId = R.id.ivNvr9CutCh7Check; break; }
                    case 7: { ivMaskId = R.id.ivNvr9CutCh8Mask;  ivCheckId = R.id.ivNvr9CutCh8Check; break; }
                    case 8: { ivMaskId = R.id.ivNvr9CutCh9Mask;  ivCheckId = R.id.ivNvr9CutCh9Check; break; }
                }
                break;
            case 16:
                switch(j){
                    case 0: { ivMaskId = R.id.ivNvr16CutCh1Mask;  ivCheckId = R.id.ivNvr16CutCh1Check; break; }
                    case 1: { ivMaskId = R.id.ivNvr16CutCh2Mask;  ivCheckId = R.id.ivNvr16CutCh2Check; break; }
                    case 2: { ivMaskId = R.id.ivNvr16CutCh3Mask;  ivCheckId = R.id.ivNvr16CutCh3Check; break; }
                    case 3: { ivMaskId = R.id.ivNvr16CutCh4Mask;  ivCheckId = R.id.ivNvr16CutCh4Check; break; }
                    case 4: { ivMaskId = R.id.ivNvr16CutCh5Mask;  ivCheckId = R.id.ivNvr16CutCh5Check; break; }
                    case 5: { ivMaskId = R.id.ivNvr16CutCh6Mask;  ivCheckId = R.id.ivNvr16CutCh6Check; break; }
                    case 6: { ivMaskId = R.id.ivNvr16CutCh7Mask;  ivCheckId = R.id.ivNvr16CutCh7Check; break; }
                    case 7: { ivMaskId = R.id.ivNvr16CutCh8Mask;  ivCheckId = R.id.ivNvr16CutCh8Check; break; }
                    case 8: { ivMaskId = R.id.ivNvr16CutCh9Mask;  ivCheckId = R.id.ivNvr16CutCh9Check; break; }
                    case 9: { ivMaskId = R.id.ivNvr16CutCh10Mask; ivCheckId = R.id.ivNvr16CutCh10Check; break; }
                    case 10:{ ivMaskId = R.id.ivNvr16CutCh11Mask; ivCheckId = R.id.ivNvr16CutCh11Check; break; }
                    case 11:{ ivMaskId = R.id.ivNvr16CutCh12Mask; ivCheckId = R.id.ivNvr16CutCh12Check; break; }
                    case 12:{ ivMaskId = R.id.ivNvr16CutCh13Mask; ivCheckId = R.id.ivNvr16CutCh13Check; break; }
                    case 13:{ ivMaskId = R.id.ivNvr16CutCh14Mask; ivCheckId = R.id.ivNvr16CutCh14Check; break; }
                    case 14:{ ivMaskId = R.id.ivNvr16CutCh15Mask; ivCheckId = R.id.ivNvr16CutCh15Check; break; }
                    case 15:{ ivMaskId = R.id.ivNvr16CutCh16Mask; ivCheckId = R.id.ivNvr16CutCh16Check; break; }
                }
                break;
        }

        ImageView ivMask = (ImageView) findViewById(ivMaskId);
        if (ivMask != null)
            ivMask.setVisibility((MaskShow)? View.VISIBLE : View.GONE);

        ImageView ivCheck = (ImageView) findViewById(ivCheckId);
        if (ivCheck != null){
            // The check icon's visibility follows MaskShow. CheckShow only picks the red or normal
            // icon.
            ivCheck.setVisibility((MaskShow)? View.VISIBLE : View.GONE);
            ivCheck.setImageResource((CheckShow)? R.drawable.live_record_r : R.drawable.live_record);
        }
    }

}
