package com.brimelin.homesysvideo;

import android.view.View;
import android.widget.RelativeLayout;

/*
 * Click handling for the live view buttons and the PTZ setup panel animation.
 */
public class LiveViewHd implements TypeDefine
{
	public LiveOO currentLiveOO;
	public RelativeLayout rlPtzSetupBar;
	public boolean PtzSetupShowFlag = false;
	private int FullSequenceCh = 0;
	private int PtzBtnKey = 0;
	public DeviceList parent;
	public LiveViewHd_Live mLive;
	public LiveViewHdUI_Lib mUI;
	
	/**
	 * Dispatches clicks by view id. Channel and audio buttons pass their 1-based number, and the
	 * PTZ setup ids created in code go to showPtzSetupAnim.
	 */
	public void clickButton(View v)
	{
		switch(v.getId())
		{
		// PTZ setup buttons, ids assigned in code
		case 2004: case 2005: case 2006: case 2007: case 2008: case 2009:
		case 2010: case 2011: case 2012: case 2013: case 2014: case 2015:
		case 2016: case 2017: case 2018: case 2019: case 2020:
		case 2022: case 2023: case 2024: case 2025: case 2026: case 2027:
		case 2028: case 2029: case 2030: case 2031: case 2032: case 2033:
		case 2034: case 2035: case 2036: case 2037: case 2038:
			showPtzSetupAnim(v.getId());
			break;
		case R.id.ibSingleCh:
			checkPanels(3);
			showSingleChAnim();
			break;
		case R.id.ibMultiCut:
			checkPanels(2);
			showMultiCutAnim();
			break;
		case R.id.ibSingleCh01:
			BtnToSetDVRCH(1);
			// Each manual single-channel pick resets FullSequenceCh to 0 after the channel is set.
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh02:
			BtnToSetDVRCH(2);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh03:
			BtnToSetDVRCH(3);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh04:
			BtnToSetDVRCH(4);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh05:
			BtnToSetDVRCH(5);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh06:
			BtnToSetDVRCH(6);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh07:
			BtnToSetDVRCH(7);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh08:
			BtnToSetDVRCH(8);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh09:
			BtnToSetDVRCH(9);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh10:
			BtnToSetDVRCH(10);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh11:
			BtnToSetDVRCH(11);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh12:
			BtnToSetDVRCH(12);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh13:
			BtnToSetDVRCH(13);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh14:
			BtnToSetDVRCH(14);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh15:
			BtnToSetDVRCH(15);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh16:
			BtnToSetDVRCH(16);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh17:
			BtnToSetDVRCH(17);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh18:
			BtnToSetDVRCH(18);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh19:
			BtnToSetDVRCH(19);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh20:
			BtnToSetDVRCH(20);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh21:
			BtnToSetDVRCH(21);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh22:
			BtnToSetDVRCH(22);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh23:
			BtnToSetDVRCH(23);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh24:
			BtnToSetDVRCH(24);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh25:
			BtnToSetDVRCH(25);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh26:
			BtnToSetDVRCH(26);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh27:
			BtnToSetDVRCH(27);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh28:
			BtnToSetDVRCH(28);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh29:
			BtnToSetDVRCH(29);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh30:
			BtnToSetDVRCH(30);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh31:
			BtnToSetDVRCH(31);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh32:
			BtnToSetDVRCH(32);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh33:
			BtnToSetDVRCH(33);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh34:
			BtnToSetDVRCH(34);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh35:
			BtnToSetDVRCH(35);
			FullSequenceCh = 0;
			break;
		case R.id.ibSingleCh36:
			BtnToSetDVRCH(36);
			FullSequenceCh = 0;
			break;
		case R.id.ibSnapshot:
			checkPanels(0);
			clickSnapshot();
			break;			
		case R.id.ibRecorder:
			checkPanels(7);
			clickLiveRecord();
			break;
		case R.id.ibSpeaker:
			setIPCamSpeaker();
			break;
		case R.id.ibAudioOn:
			setAudioOnEnable();
			break;
		case R.id.ibMultiCut4Ch:
			// Layout codes go through the same method as channel numbers 1 to 36, so they must
			// stay outside that range. They are not in cut order: 4 maps to 8017, 6 to 8020, 9 to
			// 8018, 16 to 8019 and 12 to 8021. These buttons leave FullSequenceCh unchanged.
			BtnToSetDVRCH(8017);
			break;
		case R.id.ibMultiCut6Ch:
			BtnToSetDVRCH(8020);
			break;
		case R.id.ibMultiCut9Ch:
			BtnToSetDVRCH(8018);
			break;
		case R.id.ibMultiCut16Ch:
			BtnToSetDVRCH(8019);
			break;
		case R.id.ibMultiCut12Ch:
			BtnToSetDVRCH(8021);
			break;
		case R.id.ibAudioCh:
			clickAudioCh();
			break;
		case R.id.ibImgScale:
			checkPanels(0);
			clickImgScale();
			break;
		case R.id.ibListHide:
			clickListHide();
			break;
		case R.id.ibPtzControl:
			checkPanels(5);
			showPtzControlAnim();
			break;
		case R.id.ibAdvance:
			checkPanels(0);
			clickAdvance();
			break;
		case R.id.ibPlayback:
			checkPanels(0);
			// Buttons that do not open one of the numbered panels pass 0 to checkPanels before
			// their action.
			clickPlayback();
			break;			
		case R.id.ibIVS:
			checkPanels(0);
			clickIVS();
			break;
		case R.id.tvLiveStream:
			clickStreamTypeBtn("Live");
			break;
		case R.id.tvSubStream:
			clickStreamTypeBtn("Sub");
			break;
		case R.id.tvRecordStream:
			clickStreamTypeBtn("Record");
			break;
		case R.id.tvVR1080P:
			// currentLiveOO must be non-null here and in the preset cases. IP camera profiles take
			// an index string from "0" (1080P) to "3" (QVGA), and other devices take the
			// resolution name.
			clickStreamTypeBtn(currentLiveOO.IsIpcamProfile?"0":"HD1080P");
			break;
		case R.id.tvVR720P:
			clickStreamTypeBtn(currentLiveOO.IsIpcamProfile?"1":"HD720P");
			break;
		case R.id.tvVRVGA:
			clickStreamTypeBtn(currentLiveOO.IsIpcamProfile?"2":"VGA");
			break;
		case R.id.tvVRQVGA:
			clickStreamTypeBtn(currentLiveOO.IsIpcamProfile?"3":"QVGA");
			break;
		case R.id.ibIPCamAudioOn:
			setIPCamAudioOnEnable();
			break;
		case R.id.ibDevInfo:
			clickDevInfo();			
			break;
		case R.id.ibDisConnect:
			clickDisConnect();
			break;
		case R.id.btnBuy:
			gotoBuyQuota();
			break;
		case R.id.ibFullSequence:
			SetFullSequence();
			break;
		case R.id.ibRuleEngine:
			checkPanels(0);
			clickRuleEngine();
			break;
		case R.id.ib4CutGrid:
			// Grid sizes are cells per side squared: 2*2 gives 4, 3*3 gives 9 and 4*4 gives 16.
			clickGridBase(2*2);
			break;
		case R.id.ib9CutGrid:
			clickGridBase(3*3);
			break;
		case R.id.ib16CutGrid:
			clickGridBase(4*4);
			break;
		case R.id.tvPreset1:
			// Without a stored preset, only a toast is shown and no PTZ command is sent.
			if(currentLiveOO.CanGoPreset1)
				clickPresetBtn(1, PelmetraLib.PTZ_GOTO_PRESET1);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset2:
			if(currentLiveOO.CanGoPreset2)
				clickPresetBtn(2, PelmetraLib.PTZ_GOTO_PRESET2);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset3:
			if(currentLiveOO.CanGoPreset3)
				clickPresetBtn(3, PelmetraLib.PTZ_GOTO_PRESET3);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset4:
			if(currentLiveOO.CanGoPreset4)
				clickPresetBtn(4, PelmetraLib.PTZ_GOTO_PRESET4);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset5:
			if(currentLiveOO.CanGoPreset5)
				clickPresetBtn(5, PelmetraLib.PTZ_GOTO_PRESET5);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.tvPreset6:
			if(currentLiveOO.CanGoPreset6)
				clickPresetBtn(6, PelmetraLib.PTZ_GOTO_PRESET6);
			else
				PelmetraLib.showToast(parent, R.string.PresetNotYet);
			break;		
		case R.id.ivAlarmOutDur00s:
			// The argument matches the seconds in the id name: 0, 3, 5, 10, 20 or 30.
			clickAlarmOutDurationBtn(0);
			break;
		case R.id.ivAlarmOutDur03s:
			clickAlarmOutDurationBtn(3);
			break;
		case R.id.ivAlarmOutDur05s:
			clickAlarmOutDurationBtn(5);
			break;
		case R.id.ivAlarmOutDur10s:
			clickAlarmOutDurationBtn(10);
			break;
		case R.id.ivAlarmOutDur20s:
			clickAlarmOutDurationBtn(20);
			break;
		case R.id.ivAlarmOutDur30s:
			clickAlarmOutDurationBtn(30);
			break;
		case R.id.ivIRI_Normal:
			// Normal passes 5, Enhence passes 10 and Off passes 0.
			SetIRI(5);
			break;
		case R.id.ivIRI_Enhence:
			SetIRI(10);
			break;
		case R.id.ivIRI_Off:
			SetIRI(0);
			break;
		case R.id.ibAudioCh01: //1
			setAudioChOn(1);
			break;
		case R.id.ibAudioCh02: //2
			setAudioChOn(2);
			break;
		case R.id.ibAudioCh03: //3
			setAudioChOn(3);
			break;
		case R.id.ibAudioCh04: //4
			setAudioChOn(4);
			break;
		case R.id.ibAudioCh05: //5
			setAudioChOn(5);
			break;
		case R.id.ibAudioCh06: //6
			setAudioChOn(6);
			break;
		case R.id.ibAudioCh07: //7
			setAudioChOn(7);
			break;
		case R.id.ibAudioCh08: //8
			setAudioChOn(8);
			break;
		case R.id.ibAudioCh09: //9
			setAudioChOn(9);
			break;
		case R.id.ibAudioCh10: //10
			setAudioChOn(10);
			break;
		case R.id.ibAudioCh11: //11
			setAudioChOn(11);
			break;
		case R.id.ibAudioCh12: //12
			setAudioChOn(12);
			break;
		case R.id.ibAudioCh13: //13
			setAudioChOn(13);
			break;
		case R.id.ibAudioCh14: //14
			setAudioChOn(14);
			break;
		case R.id.ibAudioCh15: //15
			setAudioChOn(15);
			break;
		case R.id.ibAudioCh16: //16
			setAudioChOn(16);
			break;
		case R.id.ibAudioCh17: //17
			setAudioChOn(17);
			break;
		case R.id.ibAudioCh18: //18
			setAudioChOn(18);
			break;
		case R.id.ibAudioCh19: //19
			setAudioChOn(19);
			break;
		case R.id.ibAudioCh20: //20
			setAudioChOn(20);
			break;
		case R.id.ibAudioCh21: //21
			setAudioChOn(21);
			break;
		case R.id.ibAudioCh22: //22
			setAudioChOn(22);
			break;
		case R.id.ibAudioCh23: //23
			setAudioChOn(23);
			break;
		case R.id.ibAudioCh24: //24
			setAudioChOn(24);
			break;
		case R.id.ibAudioCh25: //25
			setAudioChOn(25);
			break;
		case R.id.ibAudioCh26: //26
			setAudioChOn(26);
			break;
		case R.id.ibAudioCh27: //27
			setAudioChOn(27);
			break;
		case R.id.ibAudioCh28: //28
			setAudioChOn(28);
			break;
		case R.id.ibAudioCh29: //29
			setAudioChOn(29);
			break;
		case R.id.ibAudioCh30: //30
			setAudioChOn(30);
			break;
		case R.id.ibAudioCh31: //31
			setAudioChOn(31);
			break;
		case R.id.ibAudioCh32: //32
			setAudioChOn(32);
			break;
		case R.id.ibAudioCh33: //33
			setAudioChOn(33);
			break;
		case R.id.ibAudioCh34: //34
			setAudioChOn(34);
			break;
		case R.id.ibAudioCh35: //35
			setAudioChOn(35);
			break;
		case R.id.ibAudioCh36: //36
			setAudioChOn(36);
			break;
		default:
			// An unmatched id only logs an error and changes no state.
			LOG(TypeDefine.LL.E, "UI unknown event click.");
			break;
		}
	}

    /**
     * Takes the numeric id of a PTZ setup button. It first closes the panel left open by another
     * button, then either runs that button's command or fades the setup bar.
     */
    public void showPtzSetupAnim(int create_btnId)
    {
    	LOG(TypeDefine.LL.V, "showPtzSetupAnim("+create_btnId+")");
    	// close the panel of another PTZ setup button that is still shown
    	if(PtzBtnKey > 0 && PtzBtnKey != create_btnId) {
        	if(PtzSetupShowFlag) {
        		PtzSetupShowFlag = false;
        		showPtzSetupPanel(PtzBtnKey);
        	}
    	}
    	// Every named case breaks without calling startAnimationBC, so those buttons run a command
    	// and never show the setup panel.
    	switch(create_btnId)
    	{
    	case 2006: //auto tracking
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
    		break;    		
    	case 2007: //smart zoom 10
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
    		break;    	    		
    	case 2008: //smart zoom
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
    		// The smart zoom command is sent first, then DPTZ is switched off.
    		setDPTZ_OFF();
    		break;    	    		
    	case 2009: //digital PTZ
    		SetDPTZ();
    		break;    	    		
    	case 2010: //zoom out
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
    		break;
    	case 2011: //zoom in
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
    		break;
    	case 2013: //auto pan
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
    		break;
    	case 2014: //face detect
    		SetFaceDetect();
    		break;
    	case 2015: //slow shutter minus
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_MINUS);
    		break;
    	case 2016: //slow shutter plus
			mUI.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_PLUS);
    		break;
    	case 2017: //focus near
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
    		break;
    	case 2018: //focus far
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
    		break;
    	case 2020: //EPTZ
    		SetEPTZ();
    		break;			
    	case 2022: //record
    		SetRecord();
    		break;
    	case 2025: //focus assist
    		mUI.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_ASSIST);
    		break;
    	case 2026: //PTZ swipe
    		SetPtzSwipe(true);
    		break;
    	case 2027: //quick PTZ
    		SetQuickPTZ(true);
    		break;
    	case 2029: //focus zone
    		SetFocusZone();
    		break;
    	case 2030: //frame rate control
    		// Frame rate control is the only case handled by mLive rather than mUI or this class.
    		mLive.SetFrameRateControl();
    		break;
    	case 2031: //EZum PTZ buttons
    		ShowEZumPtzBtns();
    		break;
    	case 2032: //recover EZum
    		dialogRecoverEZum();
    		break;
    	default:
    		// Ids 2019 and 2004 reach their own handlers only when the device check passes.
    		// Otherwise they fall through to the panel fade below like any other unnamed id.
    		if(create_btnId == 2019 && (currentLiveOO.IsIPCam || currentLiveOO.IsGoNvr)) { //alarm out
    			SetAlarmOut();
    			break;
    		}
    		if(create_btnId == 2004 && !currentLiveOO.myIRIntensity) { //IR control
    			SetIRControl();
    			break;
    		}
			// Fades in when PtzSetupShowFlag is false and out when it is true. The same id
			// therefore toggles its panel on successive clicks, provided the flag is updated
			// between them.
			startAnimationBC(6, !PtzSetupShowFlag?R.anim.fadein:R.anim.fadeout, rlPtzSetupBar, 
					null, create_btnId);
			break;
    	}
    }
}
