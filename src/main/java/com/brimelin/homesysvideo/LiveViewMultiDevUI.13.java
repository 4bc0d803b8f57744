package com.brimelin.homesysvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

/*
 * Multi-camera view: switching between single and cut layouts, choosing the
 * image views and record indicators for each channel, showing and hiding
 * loading state, and drawing NVR channel bitmaps.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine{
	
	private ImageView ivMyLiveView = null;		/* 主介面: 單機即時影像 */
	private Bitmap bmCover, bmVFail;
	public Callback cb;
	
	private ImageView ivMyLiveViewAnim = null;
	private LinearLayout llLiveNvr9Cut = null, llLiveNvr16Cut = null;
	private ImageView ivNvr4CutCh1 = null, ivNvr4CutCh2 = null, ivNvr4CutCh3 = null, ivNvr4CutCh4 = null;
	private ImageView ivNvr6CutPortCh1 = null, ivNvr6CutPortCh2 = null, ivNvr6CutPortCh3 = null, ivNvr6CutPortCh4 = null, ivNvr6CutPortCh5 = null, ivNvr6CutPortCh6 = null, 
					  ivNvr6CutLandCh1 = null, ivNvr6CutLandCh2 = null, ivNvr6CutLandCh3 = null, ivNvr6CutLandCh4 = null, ivNvr6CutLandCh5 = null, ivNvr6CutLandCh6 = null;
	private ImageView ivNvr9CutCh1 = null, ivNvr9CutCh2 = null, ivNvr9CutCh3 = null, ivNvr9CutCh4 = null, ivNvr9CutCh5 = null,ivNvr9CutCh6 = null,ivNvr9CutCh7 = null,ivNvr9CutCh8 = null,ivNvr9CutCh9  = null;
	private ImageView ivNvr16CutCh1 = null, ivNvr16CutCh2 = null, ivNvr16CutCh3 = null, ivNvr16CutCh4 = null, ivNvr16CutCh5 = null, ivNvr16CutCh6 = null, ivNvr16CutCh7 = null, ivNvr16CutCh8 = null,
						 ivNvr16CutCh9 = null, ivNvr16CutCh10 = null, ivNvr16CutCh11 = null, ivNvr16CutCh12 = null, ivNvr16CutCh13 = null, ivNvr16CutCh14 = null, ivNvr16CutCh15 = null, ivNvr16CutCh16;
	
	/* 多機  */
	public int ChildNo = 1;						// 子頻道數目
	public int M_SINGLE_CH = 0; 				// single channel (default)
    public int M_CUT_BASE = 6;					// multi cuts 4/6/9/16
    public int M_CUT_PANEL = 61;				// multi panel
    public boolean bSingleChProgress;			// single get Bitmap and DISPLAY progress
    private boolean bNvrCutProgress[];			// Nvr get Bitmap and DISPLAY progress
	
	public boolean bConnOK[] = new boolean[16];
	public boolean bConnFail[] = new boolean[16]; 
	
	public boolean bPortrait = false;
	/* NVR */
	public int LiveRec[];
	public boolean bVCoverNVR[];
	
	private void StartNvrSingleTo9CutAnimation (){
		llLiveNvr9Cut.setVisibility(View.VISIBLE);
		try
		{
			Animation a = null;
			int animResID = R.anim.mo_9cut_ch1_close;
			
			// M_SINGLE_CH counts from 1, but the animation cases count from 0. On panel 92 the
			// ChildNo-9 device offset is also removed: ChildNo 16 and M_SINGLE_CH 10 give 10-1-7 =
			// 2, which selects mo_9cut_ch3_close.
			int tempSingleCh = M_SINGLE_CH - 1; //Set -1 for Animation switch case
			if(M_CUT_PANEL == 92){
				tempSingleCh = M_SINGLE_CH-1-(((Integer.valueOf(this.ChildNo)) - 9)); //Set -1 for Animation switch case
			}
			
			switch (tempSingleCh)
			{
				case 0:
					animResID = R.anim.mo_9cut_ch1_close;
					break;
				case 1:
					animResID = R.anim.mo_9cut_ch2_close;
					break;
				case 2:
					animResID = R.anim.mo_9cut_ch3_close;
					break;
				case 3:
					animResID = R.anim.mo_9cut_ch4_close;
					break;
				case 4:
					animResID = R.anim.mo_9cut_ch5_close;
					break;
				case 5:
					animResID = R.anim.mo_9cut_ch6_close;
					break;
				case 6:
					animResID = R.anim.mo_9cut_ch7_close;
					break;
				case 7:
					animResID = R.anim.mo_9cut_ch8_close;
					break;
				case 8:
					animResID = R.anim.mo_9cut_ch9_close;
					break;
					
				// Any index outside 0..8 keeps the ch1 animation picked above.
				default:
					break;
			}
			a = AnimationUtils.loadAnimation(this, animResID);
			ivMyLiveViewAnim.startAnimation(a);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void StartNvrSingleTo16CutAnimation (){
		llLiveNvr16Cut.setVisibility(View.VISIBLE);
		Animation a = null;
		int animResID = R.anim.hd_ch1_close;

		try
		{
			// This switch uses the 1-based channel directly, and several channels share one
			// animation. Values not listed, such as 2, 5 and 6, keep hd_ch1_close.
			switch (M_SINGLE_CH)
			{
				case 1 :
					animResID = R.anim.hd_ch1_close; // do nothing
					break;
				case 3 :
				case 4 :
				case 7 :
				case 8 :
					animResID = R.anim.hd_ch2_close;
					break;
				case 9 :
				case 10 :
				case 13 :
				case 14 :
					animResID = R.anim.hd_ch3_close;
					break;
				case 11 :
				case 12 :
				case 15 :
				case 16 :
					animResID = R.anim.hd_ch4_close;
					break;

				default :
					break;
			}
			a = AnimationUtils.loadAnimation(LiveViewMultiDevUI.this, animResID);
			ivMyLiveViewAnim.startAnimation(a);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * i is a device index. A failed channel is marked failed and not OK, and its tile, or the
	 * single view, shows the failure bitmap. i must be below 16, the size of both arrays.
	 */
	public void setHideImageViewLoading(int i) {
		bConnOK[i] = false;
		bConnFail[i] = true;
		
		int ch = getChId(i);
		ImageView iv;

		if (M_SINGLE_CH > 0)
			iv = ivMyLiveView;
		else
			iv = getMultiCutImageViewByChId(ch);
		
		LOG(TypeDefine.LL.V, "UI setHideImageViewLoading("+i+") M_SINGLE_CH="+M_SINGLE_CH+", iv="+(iv==null? false: true));
		hideImageViewLoading(iv);
		
		int finish = 0;
		for (int j = 0; j < ChildNo; j++) {
			if (bConnFail[j])
				finish++;
		}
		
		// every channel failed to connect
		if (finish == ChildNo) {
			PelmetraLib.showToast(this, R.string.loginFail);
			finish();
		}
	}
	
	private void hideImageViewLoading(ImageView iv) {
		if (iv != null) {
			// CENTER keeps the failure icon at its own size instead of stretching it over the
			// tile.
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageBitmap(bmVFail);
		}
	}
	
	private void showImageViewLoading(ImageView iv) {
		if (iv != null) {
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setImageResource(R.anim.progress_rounds);
			// The cast only works if progress_rounds is an animation list. The frames do not run
			// until start() is called.
			AnimationDrawable mAnim_connectDevice = (AnimationDrawable) iv.getDrawable();
			mAnim_connectDevice.start();
		}
	}
	
	/**
	 * Returns null in single-channel mode, for an unknown M_CUT_BASE, or for a channel outside the
	 * current layout. Callers must accept null.
	 */
	private ImageView getMultiCutImageViewByChId(int ch) {
		ImageView iv = null;
		if (M_SINGLE_CH > 0)
			Log.w("KKK", "error!! getImageViewByChId("+ch+") M_SINGLE_CH="+M_SINGLE_CH+" iv="+iv);
        else{
			if(M_CUT_BASE==4){
				switch (ch) {
					case 0: iv = ivNvr4CutCh1; break;
					case 1: iv = ivNvr4CutCh2; break;
					case 2: iv = ivNvr4CutCh3; break;
					case 3: iv = ivNvr4CutCh4; break;
				}
			}else if(M_CUT_BASE== 6){
				switch (ch) {
					case 0: iv = (bPortrait)?ivNvr6CutPortCh1:ivNvr6CutLandCh1 ; break;
					case 1: iv = (bPortrait)?ivNvr6CutPortCh2:ivNvr6CutLandCh2 ; break;
					case 2: iv = (bPortrait)?ivNvr6CutPortCh3:ivNvr6CutLandCh3 ; break;
					case 3: iv = (bPortrait)?ivNvr6CutPortCh4:ivNvr6CutLandCh4 ; break;
					case 4: iv = (bPortrait)?ivNvr6CutPortCh5:ivNvr6CutLandCh5 ; break;
					case 5: iv = (bPortrait)?ivNvr6CutPortCh6:ivNvr6CutLandCh6 ; break;
				}
			}else if(M_CUT_BASE== 9){
				switch (ch) {
					case 0: iv = ivNvr9CutCh1; break;
					case 1: iv = ivNvr9CutCh2; break;
					case 2: iv = ivNvr9CutCh3; break;
					case 3: iv = ivNvr9CutCh4; break;
					case 4: iv = ivNvr9CutCh5; break;
					case 5: iv = ivNvr9CutCh6; break;
					case 6: iv = ivNvr9CutCh7; break;
					case 7: iv = ivNvr9CutCh8; break;
					case 8: iv = ivNvr9CutCh9; break;
				}
			}else if(M_CUT_BASE== 16){
				switch (ch) {
					case 0: iv = ivNvr16CutCh1; break;
					case 1: iv = ivNvr16CutCh2; break;
					case 2: iv = ivNvr16CutCh3; break;
					case 3: iv = ivNvr16CutCh4; break;
					case 4: iv = ivNvr16CutCh5; break;
					case 5: iv = ivNvr16CutCh6; break;
					case 6: iv = ivNvr16CutCh7; break;
					case 7: iv = ivNvr16CutCh8; break;
					case 8: iv = ivNvr16CutCh9; break;
					case 9: iv = ivNvr16CutCh10; break;
					case 10: iv = ivNvr16CutCh11; break;
					case 11: iv = ivNvr16CutCh12; break;
					case 12: iv = ivNvr16CutCh13; break;
					case 13: iv = ivNvr16CutCh14; break;
					case 14: iv = ivNvr16CutCh15; break;
					case 15: iv = ivNvr16CutCh16; break;
				}
			
			}
		}
		
		return iv;
	}
	
	/**
	 * Returns 0 when no record indicator matches. DrawBitmapNvrCh skips the indicator for any id
	 * of 0 or less.
	 */
	private int getMultiCutRecordByChId(int ch) {
		int iv = 0;
		if (M_SINGLE_CH > 0)
			Log.w("KKK", "error!! getMultiCutRecordByChId("+ch+") M_SINGLE_CH="+M_SINGLE_CH);
        else{
			if(M_CUT_BASE==4){
				switch (ch) {
					case 0: iv = R.id.ivNvr4CutCh1Rec; break;
					case 1: iv = R.id.ivNvr4CutCh2Rec; break;
					case 2: iv = R.id.ivNvr4CutCh3Rec; break;
					case 3: iv = R.id.ivNvr4CutCh4Rec; break;
				}
			}else if(M_CUT_BASE== 6){
				switch (ch) {
					case 0: iv = (bPortrait)?R.id.ivNvr6CutPortCh1Rec:R.id.ivNvr6CutLandCh1Rec ; break;
					case 1: iv = (bPortrait)?R.id.ivNvr6CutPortCh2Rec:R.id.ivNvr6CutLandCh2Rec ; break;
					case 2: iv = (bPortrait)?R.id.ivNvr6CutPortCh3Rec:R.id.ivNvr6CutLandCh3Rec ; break;
					case 3: iv = (bPortrait)?R.id.ivNvr6CutPortCh4Rec:R.id.ivNvr6CutLandCh4Rec ; break;
					case 4: iv = (bPortrait)?R.id.ivNvr6CutPortCh5Rec:R.id.ivNvr6CutLandCh5Rec ; break;
					case 5: iv = (bPortrait)?R.id.ivNvr6CutPortCh6Rec:R.id.ivNvr6CutLandCh6Rec ; break;
				}
			}else if(M_CUT_BASE== 9){
				switch (ch) {
					case 0: iv = R.id.ivNvr9CutCh1Rec; break;
					case 1: iv = R.id.ivNvr9CutCh2Rec; break;
					case 2: iv = R.id.ivNvr9CutCh3Rec; break;
					case 3: iv = R.id.ivNvr9CutCh4Rec; break;
					case 4: iv = R.id.ivNvr9CutCh5Rec; break;
					case 5: iv = R.id.ivNvr9CutCh6Rec; break;
					case 6: iv = R.id.ivNvr9CutCh7Rec; break;
					case 7: iv = R.id.ivNvr9CutCh8Rec; break;
					case 8: iv = R.id.ivNvr9CutCh9Rec; break;
				}
			}else if(M_CUT_BASE== 16){
				switch (ch) {
					case 0: iv = R.id.ivNvr16CutCh1Rec; break;
					case 1: iv = R.id.ivNvr16CutCh2Rec; break;
					case 2: iv = R.id.ivNvr16CutCh3Rec; break;
					case 3: iv = R.id.ivNvr16CutCh4Rec; break;
					case 4: iv = R.id.ivNvr16CutCh5Rec; break;
					case 5: iv = R.id.ivNvr16CutCh6Rec; break;
					case 6: iv = R.id.ivNvr16CutCh7Rec; break;
					case 7: iv = R.id.ivNvr16CutCh8Rec; break;
					case 8: iv = R.id.ivNvr16CutCh9Rec; break;
					case 9: iv = R.id.ivNvr16CutCh10Rec; break;
					case 10: iv = R.id.ivNvr16CutCh11Rec; break;
					case 11: iv = R.id.ivNvr16CutCh12Rec; break;
					case 12: iv = R.id.ivNvr16CutCh13Rec; break;
					case 13: iv = R.id.ivNvr16CutCh14Rec; break;
					case 14: iv = R.id.ivNvr16CutCh15Rec; break;
					case 15: iv = R.id.ivNvr16CutCh16Rec; break;
				}
			
			}
		}
		
		return iv;
	}
	
	/**
	 * Gives the 6-cut tile for the orientation that is not showing, so both layouts can hold the
	 * same loading state.
	 */
	private ImageView getImageViewByChId6CutOther(int ch) {
		ImageView iv;			
		switch (ch) {		
			case 0: iv = (!bPortrait)?ivNvr6CutPortCh1:ivNvr6CutLandCh1 ; break;
			case 1: iv = (!bPortrait)?ivNvr6CutPortCh2:ivNvr6CutLandCh2 ; break;
			case 2: iv = (!bPortrait)?ivNvr6CutPortCh3:ivNvr6CutLandCh3 ; break;
			case 3: iv = (!bPortrait)?ivNvr6CutPortCh4:ivNvr6CutLandCh4 ; break;
			case 4: iv = (!bPortrait)?ivNvr6CutPortCh5:ivNvr6CutLandCh5 ; break;
			case 5: iv = (!bPortrait)?ivNvr6CutPortCh6:ivNvr6CutLandCh6 ; break;
			default: iv = null; break;
		}
		return iv;
		
	}
	
	private void SetLoadingImageSingleCh() {
		bSingleChProgress = true;
		ImageView iv = ivMyLiveView;
		showImageViewLoading(iv);
	}
	
	private void SetLoadingImageNvr4Cut() {
		// i is a panel position. bConnFail is read by device index, so the position goes through
		// getDevId. Channels already known to have failed show the failure bitmap instead of the
		// spinner.
		for (int i = 0; i < Math.min(4, ChildNo); i++) {
			// Stays true until DrawBitmapNvrCh draws the first frame for this position.
			bNvrCutProgress[i] = true;
			ImageView iv;
			iv = getMultiCutImageViewByChId(i);
			
			int devId = getDevId(i);
			if (bConnFail[devId]) {
				hideImageViewLoading(iv);
			} else {
				showImageViewLoading(iv);
			}
			
		}
	}
	
	private void SetLoadingImageNvr6Cut() {
		for (int i = 0; i < Math.min(6, ChildNo); i++) {
			bNvrCutProgress[i] = true;
			ImageView iv, moreIv;
			iv = getMultiCutImageViewByChId(i);
			moreIv = getImageViewByChId6CutOther(i);
			
			int devId = getDevId(i);
			if (bConnFail[devId]) {
				hideImageViewLoading(iv);
				hideImageViewLoading(moreIv);
			} else {
				showImageViewLoading(iv);
				showImageViewLoading(moreIv);
			}
			
		}
	}
	
	private void SetLoadingImageNvr9Cut() {
		for (int i = 0; i < Math.min(9, ChildNo); i++) {
			bNvrCutProgress[i] = true;
			ImageView iv;
			iv = getMultiCutImageViewByChId(i);
			
			int devId = getDevId(i);
			if (bConnFail[devId]) {
				hideImageViewLoading(iv);
			} else {
				showImageViewLoading(iv);
			}
			
		}
	}
	
	private void SetLoadingImageNvr16Cut() {
		for (int i = 0; i < Math.min(16, ChildNo); i++) {
			bNvrCutProgress[i] = true;
			ImageView iv;
			iv = getMultiCutImageViewByChId(i);
			
			// Unlike the other cut layouts, this one reads bConnFail at the position without
			// mapping it to a device.
			if (bConnFail[i]) {
				hideImageViewLoading(iv);
			} else {
				showImageViewLoading(iv);
			}
		}
	}
	
	// maps a device index to its position on the current cut panel
	private int getChId(int j) {
		int ch = j;
		switch (M_CUT_PANEL) {
		case 42: ch = j-(Math.min(ChildNo, 8)-4); break;
		case 43: ch = j-(Math.min(ChildNo, 12)-4); break;
		case 44: ch = j-(ChildNo-4); break;
		case 62: ch = j-(Math.min(ChildNo, 12)-6); break;
		case 63: ch = j-(ChildNo-6); break;
		case 92: ch = j-(ChildNo-9); break;
		}
		return ch;
	}
	
	// maps a position on the current cut panel to its device index
	private int getDevId(int j) {
		int devId = j;
		switch (M_CUT_PANEL) {
		case 42: devId = j+(Math.min(ChildNo, 8)-4); break;
		case 43: devId = j+(Math.min(ChildNo, 12)-4); break;
		case 44: devId = j+(ChildNo-4); break;
		case 62: devId = j+(Math.min(ChildNo, 12)-6); break;
		case 63: devId = j+(ChildNo-6); break;
		case 92: devId = j+(ChildNo-9); break;
		}
		return devId;
	}
	
	/**
	 * devId indexes bVCoverNVR and LiveRec, while i indexes bNvrCutProgress. Exceptions are
	 * printed and the frame is dropped.
	 */
	private void DrawBitmapNvrCh(ImageView iv, int devId, int i, int ivRecId) {
		try {
			// A covered channel always shows bmCover, even when a live bitmap is available.
			if (bVCoverNVR[devId]) {
				iv.setImageBitmap(bmCover);
				iv.setScaleType(ImageView.ScaleType.CENTER);
			} else {
				Bitmap bm = cb.getBitmapNVR(devId);
				// When there is no bitmap, the previous image stays and the progress flag stays
				// set.
				if (iv != null && bm != null) {
					iv.setImageBitmap(bm);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					if (bNvrCutProgress[i]) {
						bNvrCutProgress[i] = false;
					}
					
					if (ivRecId > 0) {
						ImageView ivRec = (ImageView) findViewById(ivRecId);
						// The record indicator changes only when a frame is drawn. It is visible
						// only while LiveRec for the device is above 0.
						ivRec.setVisibility( (LiveRec[devId]>0)? View.VISIBLE:View.GONE );
					}
				}else{
					LOG(TypeDefine.LL.W, "wow DrawBitmapNvrCh but BitmapNVR["+devId+"] is null!!");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
