package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.pelmetra.widget.AudioRecordPermission;

public class LiveViewMobileUI extends Activity implements TypeDefine
{
	public LiveOO  o   = new LiveOO();	// Live VIEW UI State

	public boolean IsHomeKey         = true;
	public boolean AudioOnEnable     = false;
    public boolean SpeakerEnable     = false;
	public boolean SpeakerPermission = false;
	public boolean HeaderMenuShowFlag = false;

	public boolean MultiCutShowFlag  = false;
	public boolean SingleChShowFlag  = false;
	public boolean NvrMicrophoneShowFlag = false;
	public boolean AudioChShowFlag   = false;
	public boolean PtzControlShowFlag = false;
	public boolean PtzSetupShowFlag  = false;
	public boolean DevInfoFlag       = false;
	
	private LinearLayout llHeaderMenu;

	private RelativeLayout rlPtzSetupBar;

	private ImageView ivMicrophone;
	public Callback cb;

    boolean LiveRecEdit = false;
	boolean NvrDelChEdit = false;

	private void setIPCamSpeaker() 
	{
		if (AudioOnEnable == false) 
		{
			return;
		}
	
		// The toggle happens before the icons are redrawn, so they show the new speaker state.
		SpeakerEnable = !SpeakerEnable;
	
		displayIPCamAudioButtons();
	
		if (SpeakerEnable) 
		{
				// On this path the callback is not told here. The speaker state stays enabled
				// while the permission screen started with request code 1008 runs.
				if (PelmetraLib.SDK_API_23) {
					// Both flags are set before the permission activity starts.
					IsHomeKey = false;
					SpeakerPermission = true;

					final Intent intent;
					// ask for the RECORD_AUDIO permission before turning the speaker on
					intent = new Intent(this, AudioRecordPermission.class);
					startActivityForResult(intent, 1008);						
				}
				else {
					cb.clickSpeaker(SpeakerEnable);
				}
		}
		else 
		{
			cb.clickSpeaker(SpeakerEnable);
		}
	}
	public void displayIPCamAudioButtons() 
	{
		((ImageButton)findViewById(R.id.ibIPCamAudioOn)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_audio_on_g:R.drawable.live_audio_on_b):R.drawable.live_audio_on);
		((ImageButton)findViewById(R.id.ibSpeaker)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_speaker_b:R.drawable.live_speaker):R.drawable.live_speaker_g);
	
		((ImageButton)findViewById(R.id.ibIPCamAudioOn_h)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_audio_on_g:R.drawable.live_audio_on_b):R.drawable.live_audio_on_w);
		((ImageButton)findViewById(R.id.ibSpeaker_h)).setImageResource(
				AudioOnEnable? 
						(SpeakerEnable? R.drawable.live_speaker_b:R.drawable.live_speaker_w):R.drawable.live_speaker_g);
	
		ivMicrophone.setVisibility((AudioOnEnable && SpeakerEnable && AudioChShowFlag)?View.VISIBLE:View.GONE);
	}
	private void checkPanels(int type) 
	{
		final int TYPE_MULTI_TOGGLE         = 2;
		final int TYPE_SINGLE_TOGGLE        = 3;
		final int TYPE_MICROPHONE_TOGGLE 	= 31;
		final int TYPE_AWL_TOGGLE           = 4;
		final int TYPE_PTZCONTROL_TOGGLE    = 5;
	
		final int TYPE_LIVE_REC             = 7;
		final int TYPE_HEADER_MENU          = 1;

		// Each block closes an open panel unless it belongs to the requested type. The flag is
		// cleared before the show call, so that call sees the panel as closed.
		if ((type != TYPE_HEADER_MENU) && HeaderMenuShowFlag) {
			HeaderMenuShowFlag = false;
			llHeaderMenu.setVisibility(View.GONE);
			// Closing the header menu brings the device information back if it was on.
			if (DevInfoFlag) {
				showInformation();
			}
		}

		if ((type != TYPE_MULTI_TOGGLE) && MultiCutShowFlag) {
			MultiCutShowFlag = false;
			showMultiCutPanel();
		}

		if ((type != TYPE_SINGLE_TOGGLE) && SingleChShowFlag) {
			SingleChShowFlag = false;
			showSingleChPanel();
		}

		if ((type != TYPE_MICROPHONE_TOGGLE) && NvrMicrophoneShowFlag) {
			NvrMicrophoneShowFlag = false;
			showNvrMicrophonePanel();
		}

		// Opening any panel other than the microphone also turns the speaker flag off.
		if ((type != TYPE_MICROPHONE_TOGGLE) && SpeakerEnable) {
	        SpeakerEnable = false;
			showNvrMicrophonePanel();
		}

		if ((type != TYPE_AWL_TOGGLE) && AudioChShowFlag) {
			AudioChShowFlag = false;
			if (o.IsIPCam && (EagleEyes.IsOemUoi == false)) {
				showIPCamAudioPanel();
			} else {
			showAudioChPanel();
		}
			}
		if ((type != TYPE_PTZCONTROL_TOGGLE) && PtzControlShowFlag) {
			PtzControlShowFlag = false;
			showPtzControlPanel();
		}

		if ((type != TYPE_LIVE_REC) && LiveRecEdit) {
	        LiveRecordBtnShow(false);
		}

		// The channel-delete edit mode ends for every type.
		if (NvrDelChEdit) {
	        clickNvrDelCh();
		}

		// The PTZ setup bar is hidden on every call.
		PtzSetupShowFlag = false;
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
	}
	// scales a size by the display scale, rounded to the nearest pixel
	private int sc(int num) {
		try {
			float scale = PelmetraLib.scale;
			// For example, 3 at scale 1.5 gives 4.5 + 0.5, which truncates to 5.
			return (int) (num * scale + 0.5f);
		} catch (Exception e) {
			// On any failure the size is returned unscaled.
			return num;
		}
	}

}
