package com.brimelin.homesysvideo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class LiveViewHd implements TypeDefine {
	private ImageButton ib16CutGrid, ib9CutGrid, ib4CutGrid, ibImgScale, ibSnapshot, ibRecorder, 
			ibMultiCut, ibSingleCh, ibAudioCh, ibPtzControl, ibPlayback, ibIVS, ibDevInfo, ibAdvance, ibRuleEngine, ibDisConnect;
	private TextView tvTitleBar;
	public LiveViewHdUI_Lib mUI;
	public LiveViewHd_Live mLive;
	public LiveOO ko;
	public Bitmap m_bmp;
	public int deviceId = 0;
	public boolean DisConnFlag = false;
	public boolean DevInfoFlag = false;
	public int AudioDev = -1;
	public boolean AudioMaskMultiDevEdit = false;
	private ImageView ivPadding;
	
	/**
	 * Each click first closes the other mode, so at most one of AudioMaskMultiDevEdit and
	 * DisConnFlag may be true.
	 */
	private void clickAudioCh() {
		if (mLive.HD_SINGLE_CH == 0) {		
			if(DisConnFlag)	clickDisConnect();
			
			AudioMaskMultiDevEdit = !AudioMaskMultiDevEdit;
			for(int i = 0; i < mLive.bConnOK.length; i ++) {
				// Only connected devices that are not on standby get an audio mask.
				if (mLive.bConnOK[i] && !mLive.bStandBy[i]) {
					// getLiveOO may return null; such devices are skipped.
					LiveOO ooAudio = getLiveOO(i);
					if(ooAudio != null && ooAudio.AudioEnable.equals("true"))
						mUI.ShowAudioMaskMultiDev(i, AudioMaskMultiDevEdit, i == AudioDev);					
				}
			}

			ibAudioCh.setImageResource(AudioMaskMultiDevEdit ? R.drawable.live_audio_g : R.drawable.live_audio);	
		} else {
			checkPanels(4);
			if(ko.IsIPCam) 
				showIPCamAudioAnim();	
			else if (ko.IsIndep && (ko.IsNVR | ko.IsHybrid))	// NVR or hybrid device
				clickNvrAudioCheck();
			else 
				showAudioChAnim();	
		}
	}
	
	/**
	 * Each click first closes the other mode, so at most one of DisConnFlag and
	 * AudioMaskMultiDevEdit may be true; if both were set, the two methods would call each other
	 * without end.
	 */
	private void clickDisConnect() {
		if (mLive.HD_SINGLE_CH == 0) {		
			if(AudioMaskMultiDevEdit) clickAudioCh();

			boolean fst_conn = true;
			for(int i = 0; i < mLive.bConnOK.length; i ++) {
				if (mLive.bConnOK[i]) {
					// toggle the flag once, on the first connected device
					if (fst_conn) {
						// With no connected device the flag is left unchanged.
						DisConnFlag = !DisConnFlag;
						fst_conn = false;
					}
					mUI.SetDisConnect(i, DisConnFlag);					
				}
			}
			updateUIBtns();			
		} else
			clickDisConnMask(mLive.HD_SINGLE_CH - 1);
	}
	
	public void updateUIBtns() {
		boolean bConn = getHasConnect();		
		// Clear the disconnect state once nothing is connected, so the button does not stay on.
		if(DisConnFlag && !bConn) DisConnFlag = false;
		int nSingleCh = mLive.HD_SINGLE_CH > 0 ? 1 : 0;
		
		boolean bIsH264= false;
		int bShow4Cut = 0;
		int bShow9Cut = 0;
		int bShow16Cut = 0;
		
		boolean bMultiCh = false;
		boolean bSingleCh = false;
		boolean bAuido = false;
		boolean bPTZ = false;
		boolean bPlayback = false;
		boolean bIVS = false;
		boolean bAdvance = false;
		boolean bRuleEngine = false;
		
		if (nSingleCh != 0) {
			bIsH264 = ko.VideoFormat.equals("h264");
			bShow4Cut = 1;
			bShow9Cut = 1;
			bShow16Cut = 1;
		
			bMultiCh = ko.VideoChNum > 1 && !ko.IsDVR_Solo ? true:false;
			bSingleCh = ko.VideoChNum > 1 ? true:false;
			bAuido = ko.AudioEnable.equals("true");
			bPTZ = ko.IsIPCam || ko.IsNVR || ko.IsSupportFrameRateControl ? true:false;
			bPlayback = ko.IsIPCam || ko.DownloadMethod == 1 || ko.DownloadMethod == 3 ? true:false;
			bIVS = ko.IsSupportIVS || ko.IsNVR? true:false;
			bAdvance = ko.IsMobileAdvance;
			bRuleEngine = ko.IsSupportRuleEngine;		
		
			if(EagleEyes.IsPlusVersion) {			
				// The plus version shows only the grid button that matches HD_CUT_BASE; for
				// example, a base of 9 shows only the 9-cut button.
				bShow4Cut = mLive.HD_CUT_BASE == 4 ? 1 : 0;
				bShow9Cut = mLive.HD_CUT_BASE == 9 ? 1 : 0;
				bShow16Cut = mLive.HD_CUT_BASE == 16 ? 1 : 0;
			}
		} else {
			checkPanels(0);
			
			bAuido = getHasAudio();
						
			bShow4Cut = 1;
			bShow9Cut = 1;
			bShow16Cut = 1;
			tvTitleBar.setText("");
		}		
		

		
		// In other versions, the grid buttons keep whatever visibility they already had.
		if(EagleEyes.IsPlusVersion) {
			ib4CutGrid.setVisibility(bShow4Cut != 0 ? View.VISIBLE : View.GONE);
			ib9CutGrid.setVisibility(bShow9Cut != 0 ? View.VISIBLE : View.GONE);
			ib16CutGrid.setVisibility(bShow16Cut != 0 ? View.VISIBLE : View.GONE);
		}
		
		ivPadding.setVisibility(nSingleCh == 0 ? View.VISIBLE : View.GONE);	
		
		ibSnapshot.setVisibility(nSingleCh != 0 ? View.VISIBLE : View.GONE);	
		ibImgScale.setVisibility(nSingleCh != 0 ? View.VISIBLE : View.GONE);		
		ibRecorder.setVisibility(bIsH264 ? View.VISIBLE : View.GONE);		
		ibMultiCut.setVisibility(bMultiCh ? View.VISIBLE : View.GONE);		
		ibSingleCh.setVisibility(bSingleCh ? View.VISIBLE : View.GONE);	
		ibAudioCh.setVisibility(bAuido ? View.VISIBLE : View.GONE);		
		ibPtzControl.setVisibility(bPTZ ? View.VISIBLE : View.GONE);		
		ibPlayback.setVisibility(bPlayback ? View.VISIBLE : View.GONE);		
		ibIVS.setVisibility(bIVS ? View.VISIBLE : View.GONE);
		ibDevInfo.setVisibility(nSingleCh != 0 ? View.VISIBLE : View.GONE);
		ibAdvance.setVisibility(bAdvance ? View.VISIBLE : View.GONE);
		ibDevInfo.setImageResource(DevInfoFlag ? R.drawable.live_hd_devinfo_on : R.drawable.live_hd_devinfo_off);
		ibRuleEngine.setVisibility(bRuleEngine ? View.VISIBLE : View.GONE);	

		ibDisConnect.setImageResource(DisConnFlag ? R.drawable.live_hd_disconn_on : R.drawable.live_hd_disconn_off);

		updateLiveRecordBtn();
	}
	
	public void updateMyLiveView(Bitmap bmp, int deviceId) {
		// The parameter deviceId shadows the field; the field picks the NVR_SINGLE_CH slot, and
		// the parameter must match it.
		if(mLive.HD_SINGLE_CH > 0 && mLive.NVR_SINGLE_CH[this.deviceId] == deviceId) {
			m_bmp = bmp;
			mUI.updateImageSize(this.deviceId, R.id.ivMyLiveView);
		}
	}
}
