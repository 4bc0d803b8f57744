package com.brimelin.homesysvideo;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

// Live record icon display, PTZ control buttons and PTZ setup panel checks.
// Members used here but declared elsewhere in the class:
//   private void LOG(TypeDefine.LL ll, String s)
//   private void LOG(String s)
//   private ImageView getImageView(int i, int i1)
//   private int sc(int i)
//   private View findViewById(int i)
//   private boolean checkIsOutOfChannel(int i, int i1, int i2, int i3)
//   private int getMultiCutRecordByChId(int i, int i1)
public class LiveViewHdUI_Lib implements TypeDefine
{
    /**
     * This is the channel index used to read the parent's EZumShowOn and EZumRecover arrays.
     */
    public int EZumChNo = 1;

    /**
     * Every PTZ button shares this listener. The parent tells the actions apart by the view id,
     * which GenNewPtzButton sets to the PTZ id.
     */
    public View.OnClickListener clickButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            parent.clickButton(view);
        }
    };

    private DeviceList mContext;
    private LiveViewHd parent;

    private LinearLayout.LayoutParams BTN_LP;
    private LinearLayout.LayoutParams LAND_LIST_LP;




    ///////////////////////////////////////////////////////////////////////
    public void LiveRecordCheckShow( int nWindowId, int nvrType, int deviceModel, int channelCount, int chNum, boolean visible, boolean bDuringManualReCording)
    {
        int iRecordMask = 0;
        int iRecordCheck = 0;
        // Channels that the current layout cannot show are skipped before any view lookup.
        if( checkIsOutOfChannel(nvrType, deviceModel, channelCount, chNum)==true ) return;

        switch( nvrType ){
            case 4:   // 4 Cut
                // Tiles are numbered per page, so the channel is reduced to a 0-3 tile index. Any
                // index outside 0-3 leaves both ids at 0 and the method changes nothing.
                int cameraNumberAfterReMapping = chNum % 4;
                // On these two models the last page holds the last four channels. With 6 channels,
                // chNum 5 gives tile 3.
                if(channelCount == 6 && deviceModel == 42) {
                    cameraNumberAfterReMapping = chNum - 2;
                } else if(channelCount == 9 && deviceModel == 43) {
                    cameraNumberAfterReMapping = chNum - 5;
                }

                switch(cameraNumberAfterReMapping){
                    case 0:
                        iRecordMask=R.id.ivNvr4CutCh1Mask;
                        iRecordCheck=R.id.ivNvr4CutCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr4CutCh2Mask;
                        iRecordCheck=R.id.ivNvr4CutCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr4CutCh3Mask;
                        iRecordCheck=R.id.ivNvr4CutCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr4CutCh4Mask;
                        iRecordCheck=R.id.ivNvr4CutCh4Check;
                        break;
                }
                break;
            case 6:   // 6 Cut Land
                int cameraNumberAfterReMapping1 = chNum % 6;
                // Here the last page shows the last six channels. With 8 channels, chNum 7 becomes
                // 7 - 2 = tile 5.
                if(channelCount < 12 && deviceModel == 62){
                    cameraNumberAfterReMapping1 = chNum - (channelCount - 6);
                } else if(channelCount > 12 && deviceModel == 63) {
                    cameraNumberAfterReMapping1 = chNum -  (channelCount - 6);
                }

                switch(cameraNumberAfterReMapping1){
                    case 0:
                        iRecordMask=R.id.ivNvr6CutLandCh1Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr6CutLandCh2Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr6CutLandCh3Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr6CutLandCh4Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr6CutLandCh5Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr6CutLandCh6Mask;
                        iRecordCheck=R.id.ivNvr6CutLandCh6Check;
                        break;
                }
                break;
            case 9:   // 9 Cut Land
                int iChNum9 = chNum;

                // With 36 channels every page holds nine, so chNum 20 lands on tile 2. Other
                // counts use chNum as is unless one of the model 92 cases below applies.
                if(channelCount == 36) iChNum9 = chNum % 9;
                // Model 92 puts its last nine channels on the page. With 12 channels, chNum 11
                // becomes tile 8, and with 16 channels chNum 15 becomes tile 8.
                if (channelCount == 12 && deviceModel == 92) {
                    iChNum9 = chNum - (12 - 9);
                } else if (channelCount == 16 && deviceModel == 92) {
                    iChNum9 = chNum - (16 - 9);
                }

                switch( iChNum9 ){
                    case 0:
                        iRecordMask=R.id.ivNvr9CutCh1Mask;
                        iRecordCheck=R.id.ivNvr9CutCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr9CutCh2Mask;
                        iRecordCheck=R.id.ivNvr9CutCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr9CutCh3Mask;
                        iRecordCheck=R.id.ivNvr9CutCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr9CutCh4Mask;
                        iRecordCheck=R.id.ivNvr9CutCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr9CutCh5Mask;
                        iRecordCheck=R.id.ivNvr9CutCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr9CutCh6Mask;
                        iRecordCheck=R.id.ivNvr9CutCh6Check;
                        break;
                    case 6:
                        iRecordMask=R.id.ivNvr9CutCh7Mask;
                        iRecordCheck=R.id.ivNvr9CutCh7Check;
                        break;
                    case 7:
                        iRecordMask=R.id.ivNvr9CutCh8Mask;
                        iRecordCheck=R.id.ivNvr9CutCh8Check;
                        break;
                    case 8:
                        iRecordMask=R.id.ivNvr9CutCh9Mask;
                        iRecordCheck=R.id.ivNvr9CutCh9Check;
                        break;
                }
                break;
            case 12:   // 12 Cut Land
                int iChNum12 = chNum % 12;
                switch( iChNum12 ){
                    case 0:
                        iRecordMask=R.id.ivNvr12CutLandCh1Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr12CutLandCh2Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr12CutLandCh3Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr12CutLandCh4Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr12CutLandCh5Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr12CutLandCh6Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh6Check;
                        break;
                    case 6:
                        iRecordMask=R.id.ivNvr12CutLandCh7Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh7Check;
                        break;
                    case 7:
                        iRecordMask=R.id.ivNvr12CutLandCh8Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh8Check;
                        break;
                    case 8:
                        iRecordMask=R.id.ivNvr12CutLandCh9Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh9Check;
                        break;
                    case 9:
                        iRecordMask=R.id.ivNvr12CutLandCh10Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh10Check;
                        break;
                    case 10:
                        iRecordMask=R.id.ivNvr12CutLandCh11Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh11Check;
                        break;
                    case 11:
                        iRecordMask=R.id.ivNvr12CutLandCh12Mask;
                        iRecordCheck=R.id.ivNvr12CutLandCh12Check;
                        break;
                }
                break;
            case 16:   // 16 Cut Land
                int chNumReal = 0;

                if( channelCount > 16 ){
                    // On this 36-channel model the last page shows channels 20-35, so chNum 35
                    // becomes tile 15. Other counts above 16 wrap by 16, so with 32 channels chNum
                    // 17 becomes tile 1.
                    if( channelCount == 36 && deviceModel == 163){
                        chNumReal = chNum - 20;
                    } else {
                        chNumReal = chNum % 16;
                    }
                }  else {
                    // With 16 channels or fewer the channel number is already the tile index.
                    chNumReal = chNum;
                }

                switch( chNumReal ){
                    case 0:
                        iRecordMask=R.id.ivNvr16CutCh1Mask;
                        iRecordCheck=R.id.ivNvr16CutCh1Check;
                        break;
                    case 1:
                        iRecordMask=R.id.ivNvr16CutCh2Mask;
                        iRecordCheck=R.id.ivNvr16CutCh2Check;
                        break;
                    case 2:
                        iRecordMask=R.id.ivNvr16CutCh3Mask;
                        iRecordCheck=R.id.ivNvr16CutCh3Check;
                        break;
                    case 3:
                        iRecordMask=R.id.ivNvr16CutCh4Mask;
                        iRecordCheck=R.id.ivNvr16CutCh4Check;
                        break;
                    case 4:
                        iRecordMask=R.id.ivNvr16CutCh5Mask;
                        iRecordCheck=R.id.ivNvr16CutCh5Check;
                        break;
                    case 5:
                        iRecordMask=R.id.ivNvr16CutCh6Mask;
                        iRecordCheck=R.id.ivNvr16CutCh6Check;
                        break;
                    case 6:
                        iRecordMask=R.id.ivNvr16CutCh7Mask;
                        iRecordCheck=R.id.ivNvr16CutCh7Check;
                        break;
                    case 7:
                        iRecordMask=R.id.ivNvr16CutCh8Mask;
                        iRecordCheck=R.id.ivNvr16CutCh8Check;
                        break;
                    case 8:
                        iRecordMask=R.id.ivNvr16CutCh9Mask;
                        iRecordCheck=R.id.ivNvr16CutCh9Check;
                        break;
                    case 9:
                        iRecordMask=R.id.ivNvr16CutCh10Mask;
                        iRecordCheck=R.id.ivNvr16CutCh10Check;
                        break;
                    case 10:
                        iRecordMask=R.id.ivNvr16CutCh11Mask;
                        iRecordCheck=R.id.ivNvr16CutCh11Check;
                        break;
                    case 11:
                        iRecordMask=R.id.ivNvr16CutCh12Mask;
                        iRecordCheck=R.id.ivNvr16CutCh12Check;
                        break;
                    case 12:
                        iRecordMask=R.id.ivNvr16CutCh13Mask;
                        iRecordCheck=R.id.ivNvr16CutCh13Check;
                        break;
                    case 13:
                        iRecordMask=R.id.ivNvr16CutCh14Mask;
                        iRecordCheck=R.id.ivNvr16CutCh14Check;
                        break;
                    case 14:
                        iRecordMask=R.id.ivNvr16CutCh15Mask;
                        iRecordCheck=R.id.ivNvr16CutCh15Check;
                        break;
                    case 15:
                        iRecordMask=R.id.ivNvr16CutCh16Mask;
                        iRecordCheck=R.id.ivNvr16CutCh16Check;
                        break;
                }
                break;
        }

        // An id of 0 means no tile matched the layout or index, so nothing is touched.
        if( iRecordMask!=0 ) getImageView(nWindowId, iRecordMask).setVisibility(visible? View.VISIBLE : View.GONE);
        if( iRecordCheck!=0 ) {
            getImageView(nWindowId, iRecordCheck).setVisibility(visible? View.VISIBLE : View.GONE);
            // The check icon turns red while a manual recording runs. The mask only has its
            // visibility changed.
            getImageView(nWindowId, iRecordCheck).setImageResource(bDuringManualReCording? R.drawable.live_record_r : R.drawable.live_record);
        }
    }

    public void showLiveRecordIcon( int nWindowId, int channelCount, int chNum, boolean isVisiable){
        // The id comes from the multi-cut lookup. Only visibility changes here, never the red or
        // normal drawable.
        int iRecordCheck = getMultiCutRecordByChId(channelCount, chNum);
        if( iRecordCheck!=0 ) getImageView(nWindowId, iRecordCheck).setVisibility(isVisiable? View.VISIBLE : View.GONE);
    }


    // Mark - PTZ Control ********************************************
    public LinearLayout GetPtzControlBtnView(int ibtnid[]) {

        // Builds one vertical column with a button for each id, in array order. An empty array
        // gives an empty column.
        LinearLayout llOutList = new LinearLayout(mContext);
        llOutList.setOrientation(LinearLayout.VERTICAL);
        llOutList.setLayoutParams(LAND_LIST_LP);
        for (int idx = 0; idx < ibtnid.length; idx++) {
            llOutList.addView(GenNewPtzButton(ibtnid[idx]), BTN_LP);
        }
		
        return llOutList;
    }

    private ImageButton GenNewPtzButton(int _id) {
        int icBtn = 0;
        ImageButton ibTmp = new ImageButton(mContext);
        ibTmp.setOnClickListener(clickButton);
        ibTmp.setBackgroundResource(R.drawable.tv_gray_bg);
        ibTmp.setId(_id);
        // Only top padding is set, scaled through sc.
        int iPadT=sc(3);
        ibTmp.setPadding(0,iPadT,0,0);
        switch (_id) {
            case 2009:
				icBtn = R.drawable.ptz_dptz_w;
			    break;
			case 2012:
				icBtn = R.drawable.ptz_preset_w;
			    break;
			case 2020:
				icBtn = R.drawable.ptz_dptz_w;
			    break;
			case 2017:
				icBtn = R.drawable.ptz_focus_near_w;
			    break;
			case 2018:
				icBtn = R.drawable.ptz_focus_far_w;
			    break;
			case 2011:
				icBtn = R.drawable.ptz_zoom_in_w;
			    break;
			case 2010:
				icBtn = R.drawable.ptz_zoom_out_w;
			    break;
			case 2019:
				icBtn = R.drawable.ptz_alarmout_w;
			    break;
			case 2004:
				icBtn = R.drawable.ptz_ircontrol_w;
			    break;
			case 2005:
				icBtn = R.drawable.ptz_led_w;
			    break;
			case 2006:
				icBtn = R.drawable.ptz_autotracking_w;
			    break;
			case 2014:
				icBtn = R.drawable.ptz_face_w;
			    break;
			case 2013:
				icBtn = R.drawable.ptz_autopan_w;
			    break;
			case 2007:
				icBtn = R.drawable.ptz_smart_zoom10_w;
			    break;
			case 2008:
				icBtn = R.drawable.ptz_smart_zoom_w;
			    break;
			case 2023:
				icBtn = R.drawable.ptz_shutter_level_w;
			    break;
			case 2016:
				icBtn = R.drawable.ptz_shutter_plus_w;
			    break;
			case 2015:
				icBtn = R.drawable.ptz_shutter_minus_w;
			    break;
			case 2024:
				icBtn = R.drawable.ptz_home_auto_w;
			    break;
			case 2022:
				icBtn = R.drawable.ptz_manual_record_w;
			    break;
			case 2025:
				icBtn = R.drawable.ptz_focus_assist_w;
			    break;
			case 2026:
			    // The swipe icon is created red when the parent's PtzOn is already set, so a
			    // rebuilt column keeps that state.
			    icBtn = parent.PtzOn? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w;
			    break;
			case 2027:
			    icBtn = R.drawable.ptz_quick_ptz_w;
			    break;
            case 2028:
                icBtn = R.drawable.ptz_source_w;
                break;

            case 2029:
                icBtn = R.drawable.ptz_focus_zone_w;
                break;

            case 2030:
                icBtn = R.drawable.ptz_frame_rate_ctrl_w;
                break;

            case 2031:
                // The length test keeps the lookup inside EZumShowOn. A channel past its end shows
                // the white icon.
                icBtn =  ((EZumChNo < parent.EZumShowOn.length) && parent.EZumShowOn[EZumChNo]) ? R.drawable.ptz_ezum_show_b : R.drawable.ptz_ezum_show_w;
                break;
            case 2032:
                icBtn = R.drawable.ptz_ezum_recover_d;
                break;
            case 2033:
                icBtn = R.drawable.ptz_ezum_day_night_w;
                break;
            case 2034:
                icBtn = R.drawable.ptz_ezum_light_control_w;
                break;
            case 2035:
                icBtn = R.drawable.ptz_ezum_noise_w;
                break;
            case 2036:
                icBtn = R.drawable.ptz_ezum_optical_w;
                break;
            case 2037:
                icBtn = R.drawable.ptz_ezum_color_w;
                break;
            case 2038:
                icBtn = R.drawable.ptz_ezum_image_enhance_w;
                break;

        }

        // An id with no icon gets an invisible placeholder instead, and the button built above is
        // dropped.
        if (icBtn == 0) {
            return GenEmptyPtzButton();
        }

        ibTmp.setImageResource(icBtn);


        // This button is enabled only when EZumRecover is set for channel EZumChNo.
        if (_id==2032){
            ibTmp.setEnabled( parent.EZumRecover[EZumChNo]);
        }

        return ibTmp;
    }

    private ImageButton GenEmptyPtzButton() {
        ImageButton imgBtn = new ImageButton(mContext);
        imgBtn.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        // INVISIBLE rather than GONE keeps the slot's space, so the other buttons in the column
        // stay in place. The placeholder has no id and no click listener.
        imgBtn.setVisibility(View.INVISIBLE);
        return imgBtn;
    }


    /**
     * Redraws an existing button from the current on/off state, with red meaning on. Ids not
     * listed leave icBtn at 0, so nothing is touched.
     */
    public void showPtzControlBtn(int btnId) {
        int icBtn = 0;

        switch (btnId) {
            case 2009:
                if (!parent.ko.myPtzDPTZOn) {
                    icBtn = R.drawable.ptz_dptz_w;
                } else {
                    icBtn = R.drawable.ptz_dptz_r;
                }
                break;

            case 2020:
                if (parent.ePTZ_On) {
                    icBtn = R.drawable.ptz_dptz_r;
                } else {
                    icBtn = R.drawable.ptz_dptz_w;
                }
                break;

            case 2019:
                if (parent.ko.myAlarmOutOn) {
                    icBtn = R.drawable.ptz_alarmout_r;
                } else {
                    icBtn = R.drawable.ptz_alarmout_w;
                }
                break;

            case 2004:
                if (parent.ko.myPtzIRControlOn[0]) {
                    icBtn = R.drawable.ptz_ircontrol_r;
                } else {
                    icBtn = R.drawable.ptz_ircontrol_w;
                }
                break;

            case 2027:
                if (parent.ko.myQuickPtzOn) {
                    icBtn = R.drawable.ptz_quick_ptz_r;
                } else {
                    icBtn = R.drawable.ptz_quick_ptz_w;
                }
                break;

            case 2030:
                // Only the value 1 gives the white icon. Any other frame rate control value shows
                // red.
                if (parent.ko.FrameRateControlValue == 1) {
                    icBtn = R.drawable.ptz_frame_rate_ctrl_w;
                } else {
                    icBtn = R.drawable.ptz_frame_rate_ctrl_r;
                }
                break;
        }

        if (icBtn > 0) {
            // The button may not be in the current column. In that case the lookup returns null
            // and it is skipped.
            ImageButton ibn = (ImageButton) findViewById(btnId);
            if (ibn!=null) {
                ibn.setImageResource(icBtn);
            }

        }
    }


    /**
     * Each call below hides its own panel unless iCheckFId names it, so at most one panel ends up
     * shown. Ids without a call here leave every listed panel hidden.
     */
    public void checkPtzSetupPanel(int iCheckFId){

        LOG(TypeDefine.LL.V, "HdUILib checkPtzSetupPanel("+iCheckFId+")...");

        checkPtzSetupPanel(iCheckFId, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);

        // eZum
        checkPtzSetupPanel(iCheckFId, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
        // All six eZum calls set llEzumPanel the same way, because that visibility depends only on
        // iCheckFId. Each call still sets its own button's icon.
        checkPtzSetupPanel(iCheckFId, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
        checkPtzSetupPanel(iCheckFId, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
        checkPtzSetupPanel(iCheckFId, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
        checkPtzSetupPanel(iCheckFId, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
        checkPtzSetupPanel(iCheckFId, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);

        checkPtzSetupPanel(iCheckFId, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
        checkPtzSetupPanel(iCheckFId, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
        checkPtzSetupPanel(iCheckFId, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
        checkPtzSetupPanel(iCheckFId, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
        // IR Control
        if (parent.ko.myIRIntensity)
        checkPtzSetupPanel(iCheckFId, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
        // HOMEAUTO
        checkPtzSetupPanel(iCheckFId, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);

        // eZum
        ((LinearLayout) findViewById(R.id.llEzumSubPanel)).setVisibility(View.GONE);
    }

    /**
     * The pressed button shows its "_b" drawable and every other one shows "_w".
     */
    public void checkPtzSetupPanel(int iCheckFId, int myPtzControl, int id_ll, int iThumbs, int iThumbsGray, int iThumbs2){

        // Each call catches its own exceptions, so a missing or mistyped view stops only this
        // panel. The calls after it still run.
        try{
            ImageButton imgBtn=(ImageButton)findViewById(myPtzControl);
            // Matching is by id alone, so the same value both opens the panel and marks the
            // button.
            boolean bOn=(iCheckFId==myPtzControl);

            // The home automation panel is a WebView, not a LinearLayout, so it cannot go through
            // the cast used below.
            if (id_ll==R.id.WebViewHA) {
                WebView wv = (WebView) findViewById(R.id.WebViewHA);
                wv.setVisibility(bOn ? View.VISIBLE:View.INVISIBLE);
                // A color of 0 is fully transparent, so the live view stays visible behind the
                // page.
                wv.setBackgroundColor(0);

            } else if (id_ll==R.id.llEzumPanel){
                // the eZum panel stays open for any eZum setting button
                boolean bEzumOn = (iCheckFId>=2033) && (iCheckFId<=2038);
                ((LinearLayout) findViewById(id_ll)).setVisibility(bEzumOn ? View.VISIBLE : View.GONE);

            } else {
                ((LinearLayout) findViewById(id_ll)).setVisibility(bOn ? View.VISIBLE : View.INVISIBLE);
            }

            if (imgBtn != null)
                imgBtn.setImageResource(bOn ? iThumbsGray : iThumbs2);


        } catch(Exception e){
            e.printStackTrace();
        }

    }


}
