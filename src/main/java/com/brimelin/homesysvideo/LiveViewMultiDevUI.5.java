package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Live-view controls for PTZ and related functions. Most toggle buttons exist twice, with ids N
 * and 2000000 + N (for example 2019 and 2002019), and both copies are updated together. Either
 * copy may be absent, so each lookup is null-checked. The second copy shows a "_w" icon when off,
 * where the first shows the plain icon.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine
{
	// display state
	public LiveOO o;
	// PTZ state
	public boolean PtzOn;
	public boolean NvrPtzSwipeForDPTZ;
	public Callback cb;
	private Context mContext;
	private int textColorBtnOn;
	private int textColorBtnOff;
	// Recording
	public boolean bRecord;
	// PTZ menu buttons
	public boolean PtzSetupShowFlag;
	private View.OnClickListener clickButton;
	private View.OnLongClickListener longClickButton;
	private ImageView ivQuickPTZ;
	/**
	 * Selected preset, 1 to 6. Any other value leaves all six preset buttons unhighlighted.
	 */
	private int iPreset;
	/**
	 * Alarm-out duration in seconds: 3, 5, 10, 20, 30 or 0. A value of -1 gives the blue alarm-out
	 * icon in setAlarmOutDurationBtn.
	 */
	private int iAlarmoutDuration;

	public void updateShutterLevelProgress(String text)
	{
		// A missing seek bar or non-numeric text is swallowed, leaving the current progress
		// unchanged.
		try
		{
			SeekBar seekBarShutter = (SeekBar) findViewById(R.id.sbBbarShutter);
			seekBarShutter.setProgress(Integer.parseInt(text));
		}
		catch (Exception e)
		{
		}
	}

	private void showPresetPanel()
	{
		// The panel value matches the preset button id; 0 is passed when the setup menu is hidden.
		if (PtzSetupShowFlag)
		{
			checkPtzSetupPanel(2012);
			updatePresetBtn();
		}
		else
			checkPtzSetupPanel(0);
	}

	/**
	 * Listeners are reattached on every refresh, so a freshly shown panel gets working buttons.
	 * The end buttons use left and right shapes; the middle four share one.
	 */
	private void updatePresetBtn()
	{
		// preset button group
		TextView tvPreset1 = (TextView) findViewById(R.id.tvPreset1);
		TextView tvPreset2 = (TextView) findViewById(R.id.tvPreset2);
		TextView tvPreset3 = (TextView) findViewById(R.id.tvPreset3);
		TextView tvPreset4 = (TextView) findViewById(R.id.tvPreset4);
		TextView tvPreset5 = (TextView) findViewById(R.id.tvPreset5);
		TextView tvPreset6 = (TextView) findViewById(R.id.tvPreset6);
		tvPreset1.setBackgroundResource(iPreset == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
		tvPreset1.setTextColor(iPreset == 1 ? textColorBtnOn : textColorBtnOff);
		tvPreset2.setBackgroundResource(iPreset == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset2.setTextColor(iPreset == 2 ? textColorBtnOn : textColorBtnOff);
		tvPreset3.setBackgroundResource(iPreset == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset3.setTextColor(iPreset == 3 ? textColorBtnOn : textColorBtnOff);
		tvPreset4.setBackgroundResource(iPreset == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset4.setTextColor(iPreset == 4 ? textColorBtnOn : textColorBtnOff);
		tvPreset5.setBackgroundResource(iPreset == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
		tvPreset5.setTextColor(iPreset == 5 ? textColorBtnOn : textColorBtnOff);
		tvPreset6.setBackgroundResource(iPreset == 6 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
		tvPreset6.setTextColor(iPreset == 6 ? textColorBtnOn : textColorBtnOff);
		// preset button listenders
		tvPreset1.setOnClickListener(clickButton);
		tvPreset1.setOnLongClickListener(longClickButton);
		tvPreset2.setOnClickListener(clickButton);
		tvPreset2.setOnLongClickListener(longClickButton);
		tvPreset3.setOnClickListener(clickButton);
		tvPreset3.setOnLongClickListener(longClickButton);
		tvPreset4.setOnClickListener(clickButton);
		tvPreset4.setOnLongClickListener(longClickButton);
		tvPreset5.setOnClickListener(clickButton);
		tvPreset5.setOnLongClickListener(longClickButton);
		tvPreset6.setOnClickListener(clickButton);
		tvPreset6.setOnLongClickListener(longClickButton);
	}

	public void setPresetBtn(int iPreset)
	{
		this.iPreset = iPreset;
		updatePresetBtn();
	}

	private void clickPresetBtn(int presetIdx, int ptzCommand)
	{
		// Tapping the already selected preset sends no command, so a preset is not sent again.
		if (iPreset != presetIdx)
		{
			setPresetBtn(presetIdx);
			cb.clickSetPtzCommand(ptzCommand);
		}
	}

	private void showIRIntensityPanel()
	{
		if (PtzSetupShowFlag)
		{
			checkPtzSetupPanel(2004);
			updateIRIntensityBtn();
			cb.getIRIntensity();
		}
		else
			checkPtzSetupPanel(0);
	}

	public void updateIRIntensityBtn()
	{
		ImageView ivIRIOff = (ImageView) findViewById(R.id.ivIRI_Off);
		// The IR panel may not be shown; if its first button is missing, the rest are assumed
		// missing too.
		if (ivIRIOff == null)
			return;
		// The three levels are 0, 5 and 10; other values highlight none of them.
		ivIRIOff.setBackgroundResource(o.IRIntensityValue == 0 ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off);
        ivIRIOff.setOnClickListener(clickButton);
		ImageView ivIRINormal = (ImageView) findViewById(R.id.ivIRI_Normal);
		ivIRINormal.setBackgroundResource(o.IRIntensityValue == 5 ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off);
        ivIRINormal.setOnClickListener(clickButton);
		ImageView ivIRIEnhence = (ImageView) findViewById(R.id.ivIRI_Enhence);
		ivIRIEnhence.setBackgroundResource(o.IRIntensityValue == 10 ? R.drawable.btn_ptz_right_on_lite : R.drawable.btn_ptz_right_off);
        ivIRIEnhence.setOnClickListener(clickButton);
        // The IR control icon is refreshed here too, so both stay in step after the intensity is
        // read.
        updateIRControlBtn();
	}

	// IR Intensity: Off, Normal, Enhence
	private void SetIRI(int irIntensity)
	{
		// SetIRI never changes o.IRIntensityValue itself, so the highlight moves only when that
		// value is updated elsewhere and the panel is refreshed.
		if (irIntensity == o.IRIntensityValue)
			return;
		// Enhance (10) is sent only after the user confirms; the other levels are sent at once.
		if (irIntensity == 10) // Enhence
			IRI_EnhanceConfirm();
		else
			cb.setIRIntensity(irIntensity);
	}

	private void IRI_EnhanceConfirm()
	{
		PelmetraLib.NewAlertDialogBuilder(LiveViewMultiDevUI.this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(R.string.irienhance)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
						{
							// Declining sends nothing, so the current level is kept.
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								cb.setIRIntensity(10); // Enhence
							}
						})
				.show();
	}

	private void showAlarmOutDurationPanel()
	{
		if (PtzSetupShowFlag)
		{
			checkPtzSetupPanel(2019);
			updateAlarmOutDurationBtn();
		}
		else
			checkPtzSetupPanel(0);
	}

	private void updateAlarmOutDurationBtn()
	{
		ImageView ivDur03s = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
		if (ivDur03s == null)
			return;
        ivDur03s.setBackgroundResource(iAlarmoutDuration == 3 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
        ivDur03s.setImageResource(iAlarmoutDuration == 3 ? R.drawable.ptz_alarmoutdur_03s_w : R.drawable.ptz_alarmoutdur_03s);
        ivDur03s.setOnClickListener(clickButton);
		ImageView ivDur05s = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
        ivDur05s.setBackgroundResource(iAlarmoutDuration == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur05s.setImageResource(iAlarmoutDuration == 5 ? R.drawable.ptz_alarmoutdur_05s_w : R.drawable.ptz_alarmoutdur_05s);
        ivDur05s.setOnClickListener(clickButton);
		ImageView ivDur10s = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
        ivDur10s.setBackgroundResource(iAlarmoutDuration == 10 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur10s.setImageResource(iAlarmoutDuration == 10 ? R.drawable.ptz_alarmoutdur_10s_w : R.drawable.ptz_alarmoutdur_10s);
        ivDur10s.setOnClickListener(clickButton);
		ImageView ivDur20s = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
        ivDur20s.setBackgroundResource(iAlarmoutDuration == 20 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur20s.setImageResource(iAlarmoutDuration == 20 ? R.drawable.ptz_alarmoutdur_20s_w : R.drawable.ptz_alarmoutdur_20s);
        ivDur20s.setOnClickListener(clickButton);
		ImageView ivDur30s = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
        ivDur30s.setBackgroundResource(iAlarmoutDuration == 30 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
        ivDur30s.setImageResource(iAlarmoutDuration == 30 ? R.drawable.ptz_alarmoutdur_30s_w : R.drawable.ptz_alarmoutdur_30s);
        ivDur30s.setOnClickListener(clickButton);
		ImageView ivDur00s = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
        // Duration 0 is the rightmost button, after 30 s.
        ivDur00s.setBackgroundResource(iAlarmoutDuration == 0 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
        ivDur00s.setImageResource(iAlarmoutDuration == 0 ? R.drawable.ptz_alarmoutdur_00s_w : R.drawable.ptz_alarmoutdur_00s);
        ivDur00s.setOnClickListener(clickButton);
	}

	private void clickAlarmOutDurationBtn(int second)
	{
		if (iAlarmoutDuration != second)
		{
			iAlarmoutDuration = second;
			cb.clickAlarmOutDuration(second);
			// set AlarmOut icon color on both button sets
            ImageButton btnAlarmOut = (ImageButton) findViewById(2019);
            if (btnAlarmOut != null)
                btnAlarmOut.setImageResource(R.drawable.ptz_alarmout_r);
			btnAlarmOut = (ImageButton) findViewById(2002019);
            if (btnAlarmOut != null)
	            btnAlarmOut.setImageResource(R.drawable.ptz_alarmout_r);
            updateAlarmOutDurationBtn();
		}
	}

	public void setAlarmOutDurationBtn(int second)
	{
		LOG(TypeDefine.LL.V, "setAlarmOutDurationBtn() iSecond=" + second);
		iAlarmoutDuration = second;
		// set alarm out application
		ImageButton btnAlarmOut = (ImageButton) findViewById(2019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		btnAlarmOut = (ImageButton) findViewById(2002019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		// set alarm out panel
		updateAlarmOutDurationBtn();
	}

	private void SetAlarmOut()
	{
		// The local flag flips before the callback, so the callback receives the new state.
		o.myAlarmOutOn = !o.myAlarmOutOn;
		ImageButton btnAlarmOut = (ImageButton) findViewById(2019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout);
		btnAlarmOut = (ImageButton) findViewById(2002019);
        if (btnAlarmOut != null)
	        btnAlarmOut.setImageResource(!o.myAlarmOutOn ? R.drawable.ptz_alarmout_w : R.drawable.ptz_alarmout_r);
		cb.clickSetAlarmOut(o.myAlarmOutOn);
	}

	private void SetPtzSwipe(boolean isNewOn)
	{
		ImageButton btnPtzSetupSwipe = (ImageButton) findViewById(2026);
		ImageButton btnPtzSetupSwipe2 = (ImageButton) findViewById(2002026);

		// true toggles PtzOn rather than forcing it on, and re-enables both buttons. false forces
		// PTZ off and greys out and disables both buttons.
		if(isNewOn == true)
		{
			PtzOn = !PtzOn;

			if (btnPtzSetupSwipe != null)
			{
				btnPtzSetupSwipe.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe);
				btnPtzSetupSwipe.setEnabled(true);
			}
			if (btnPtzSetupSwipe2 != null)
			{
				btnPtzSetupSwipe2.setImageResource(!PtzOn ? R.drawable.ptz_swipe_w : R.drawable.ptz_swipe_r);
				btnPtzSetupSwipe2.setEnabled(true);
			}
			PelmetraLib.showToast(mContext, PtzOn ? R.string.ptzOn : R.string.ptzOff);
		}
		// Disable PTZ On/Off button
		else
		{
			PtzOn = false;

			if (btnPtzSetupSwipe != null)
			{
				btnPtzSetupSwipe.setImageResource(R.drawable.ptz_swipe_g);
				btnPtzSetupSwipe.setEnabled(false);
			}

			if (btnPtzSetupSwipe2 != null)
			{
				btnPtzSetupSwipe2.setImageResource(R.drawable.ptz_swipe_g);
				btnPtzSetupSwipe2.setEnabled(false);
			}
		}

		// The gesture panel is always the opposite of PtzOn.
		setGesturePanel(!PtzOn);
	}

	private void SetQuickPTZ()
	{
		o.myQuickPtzOn = !o.myQuickPtzOn;
		ImageButton btnPtzQuickPtz = (ImageButton) findViewById(2027);
        if (btnPtzQuickPtz != null)
		    btnPtzQuickPtz.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz);
		ImageButton btnPtzQuickPtz2 = (ImageButton) findViewById(2002027);
        if (btnPtzQuickPtz2 != null)
		    btnPtzQuickPtz2.setImageResource(!o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_w : R.drawable.ptz_quick_ptz_r);
		// ivQuickPTZ is used without a null check and must already be set.
		ivQuickPTZ.setVisibility(o.myQuickPtzOn ? View.VISIBLE : View.GONE);
		PelmetraLib.showToast(mContext, o.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
	}

	private void SetFaceRecognition()
	{
		o.myFaceRecogOn = !o.myFaceRecogOn;
		ImageButton btnPtzFace = (ImageButton) findViewById(1999);
        if (btnPtzFace != null)
		    btnPtzFace.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face);
		btnPtzFace = (ImageButton) findViewById(2001999);
        if (btnPtzFace != null)
		    btnPtzFace.setImageResource(!o.myFaceRecogOn ? R.drawable.ptz_face_w : R.drawable.ptz_face_r);
		// Face recognition is sent as one of two PTZ commands, chosen by the new state.
		cb.clickSetPtzCommand(o.myFaceRecogOn ? PelmetraLib.PTZ_FACE_RECOG_ON : PelmetraLib.PTZ_FACE_RECOG_OFF);
	}

	private void setDPTZ_OFF()
	{
		// This only acts when DPTZ is supported (myPtzDPTZ) and currently on; the toggle then
		// turns it off.
		if(o.myPtzDPTZ && o.myPtzDPTZOn)
		{
			SetDPTZ();
		}
	}

	private void SetDPTZ()
	{
		o.myPtzDPTZOn = !o.myPtzDPTZOn;
		showDPTZ_Btns();
		// update native DPTZ state
		cb.clickSetDPTZ(o.myPtzDPTZOn);
		// SetPtzSwipe(true) toggles, so it is called only while PtzOn is false; this makes it turn
		// PTZ on.
		if(o.myPtzDPTZOn && !PtzOn)// if dptz is on then ptzon will also be on.
		{
			SetPtzSwipe(true);
		}
		else if (NvrPtzSwipeForDPTZ && !o.myPtzDPTZOn)
		{
			// With NvrPtzSwipeForDPTZ set, turning DPTZ off also turns PTZ swipe off and disables
			// its buttons.
			SetPtzSwipe(false);
		}
	}

	public void showDPTZ_Btns()
	{
		ImageButton btn;
		btn = (ImageButton) findViewById(2009);
		if(btn != null)
			btn.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
		btn = (ImageButton) findViewById(2002009);
		if(btn != null)
			btn.setImageResource(!o.myPtzDPTZOn ? R.drawable.ptz_dptz_w : R.drawable.ptz_dptz_r);
	}

	public void showFrameRateBtn()
	{
		ImageButton btnPtzFrameRateCtrl = (ImageButton) findViewById(2030);
        if (btnPtzFrameRateCtrl != null)
		    btnPtzFrameRateCtrl.setImageResource( o.FrameRateControlValue == 1? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_r);
		btnPtzFrameRateCtrl = (ImageButton) findViewById(2002030);
        if (btnPtzFrameRateCtrl != null)
		    btnPtzFrameRateCtrl.setImageResource( o.FrameRateControlValue == 1? R.drawable.ptz_frame_rate_ctrl_w: R.drawable.ptz_frame_rate_ctrl_r);
	}

	private void SetFrameRateControl()
	{
		// No local state changes here; the icon is updated through showFrameRateBtn.
		cb.clickSetFrameRateControl();
	}

	private void SetRecord()
	{
		bRecord = !bRecord;
		// The icons update before the callback, so they show the requested state even if recording
		// fails.
		updateRecordBtn();
		cb.clickSetRecord(bRecord);
	}

	public void updateRecordBtn()
	{
		ImageButton btnRec = (ImageButton) findViewById(2022);
        if (btnRec != null)
		    btnRec.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record);
		btnRec = (ImageButton) findViewById(2002022);
        if (btnRec != null)
		    btnRec.setImageResource(!bRecord ? R.drawable.ptz_manual_record_w : R.drawable.ptz_manual_record_r);
	}
	private void SetIRControl()
	{
		// set IR_Control state (TRUE | FALSE)
        try
	    {
    		// If myPtzIRControlOn is null or empty, the toggle is skipped, but the callback below
    		// still fires.
    		o.myPtzIRControlOn[0] = !o.myPtzIRControlOn[0];
        }
        catch (Exception e)
        {   // the index [0] might be missing
        }
		updateIRControlBtn();
		// send IR_Control to enable/disable native supporting
		cb.clickSetIRControl();
	}

	public void updateIRControlBtn()
	{
        // The IR control button shows as off when the state array is null or empty.
        boolean isChecked = false;
        try
        {
            isChecked = o.myPtzIRControlOn[0];
        }
        catch (Exception e)
        {
        }
		ImageButton btnIR = (ImageButton) findViewById(2004);
        if (btnIR != null)
		    btnIR.setImageResource(isChecked ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol);
		btnIR = (ImageButton) findViewById(2002004);
        if (btnIR != null)
		    btnIR.setImageResource(!isChecked ? R.drawable.ptz_ircontrol_w : R.drawable.ptz_ircontrol_r);
	}
	private void SetFocusZone()
	{
		// Both focus-zone icons are set to red and are never reset here.
		ImageButton btnFocusZone = (ImageButton) findViewById(2029);
        if (btnFocusZone != null)
		    btnFocusZone.setImageResource(R.drawable.ptz_focus_zone_r);
		btnFocusZone = (ImageButton) findViewById(2002029);
        if (btnFocusZone != null)
		    btnFocusZone.setImageResource(R.drawable.ptz_focus_zone_r);
		cb.clickSetFocusZone();
	}

	private void showHaPanel()
	{
		if (PtzSetupShowFlag)
		{
			// The panel value matches the HA button id.
			checkPtzSetupPanel(2024);
			setHA();
	    }
	    else
	        checkPtzSetupPanel(0);
	}

}
