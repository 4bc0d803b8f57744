package com.brimelin.homesysvideo;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Activity that animates live video between a single channel view and NVR multi-cut grids, and
 * fills grid cells with a cached frame or a loading spinner.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine{

	public static  int MAX_CH=36;
	public LiveOO o = new LiveOO();

	/**
	 * Indexed by cell position, not by channel number. It must hold at least 9 entries for the
	 * 9-cut loader.
	 */
	public boolean bNvrCutProgress[];
	public boolean bSingleChProgress;
	public boolean HW_DECODE=false;
	public boolean bPortrait=true;
	public boolean IsAnimating = false;

	public int FullSequenceCh = 0;

	public boolean LIVE_RECORD_SUPPORT=true;
	boolean CareLiveRecord=false;

	private ImageView ivMyLiveView;
	private ImageView ivMyLiveViewAnim;


	private LinearLayout llLiveNvr4Cut;
	private LinearLayout llLiveNvr9Cut;
	private LinearLayout llLiveNvr16Cut;

	private LinearLayout llLiveNvr2CutPort;
	private LinearLayout llLiveNvr2CutLand;
	private ImageView ivNvr2CutPortCh1;
	private ImageView ivNvr2CutPortCh2;
	private ImageView ivNvr2CutLandCh1;
	private ImageView ivNvr2CutLandCh2;

	private ImageView ivNvr4CutCh1;
	private ImageView ivNvr4CutCh2;
	private ImageView ivNvr4CutCh3;
	private ImageView ivNvr4CutCh4;

	private ImageView ivNvr9CutCh1;
	private ImageView ivNvr9CutCh2;
	private ImageView ivNvr9CutCh3;
	private ImageView ivNvr9CutCh4;
	private ImageView ivNvr9CutCh5;
	private ImageView ivNvr9CutCh6;
	private ImageView ivNvr9CutCh7;
	private ImageView ivNvr9CutCh8;
	private ImageView ivNvr9CutCh9;

	private LinearLayout llLiveNvr6CutPort;
	private LinearLayout llLiveNvr6CutLand;
	private ImageView ivNvr6CutPortCh1;
	private ImageView ivNvr6CutPortCh2;
	private ImageView ivNvr6CutPortCh3;
	private ImageView ivNvr6CutPortCh4;
	private ImageView ivNvr6CutPortCh5;
	private ImageView ivNvr6CutPortCh6;
	private ImageView ivNvr6CutLandCh1;
	private ImageView ivNvr6CutLandCh2;
	private ImageView ivNvr6CutLandCh3;
	private ImageView ivNvr6CutLandCh4;
	private ImageView ivNvr6CutLandCh5;
	private ImageView ivNvr6CutLandCh6;

	private LinearLayout llLiveNvr12CutPort;
	private LinearLayout llLiveNvr12CutLand;

	public Callback cb;


	public void goNvrSingleToMultiCutAnimation(int ToCutMode)
	{
		ivMyLiveView.setVisibility(View.GONE);
		// Unknown mode values still hide the single view and reset FullSequenceCh, but start no
		// animation.
		checkPanels(0);
		FullSequenceCh = 0;
		switch(ToCutMode){
		case 8017:
			StartNvrSingleTo4CutAnimation();
			return;
		case 8019:
			StartNvrSingleTo16CutAnimation();
			return;
		case 8020:
			StartNvrSingleTo6CutAnimation();
			return;
		case 8018:
			StartNvrSingleTo9CutAnimation();
			return;    
		case 8021:
			StartNvrSingleTo12CutAnimation();
			return;   
		case 8023:
			StartNvrSingleTo2CutAnimation();
			return;   

		}
	}


	/**
	 * ch is 1-based. The flags are set before the animation starts, and onAnimationEnd clears
	 * IsAnimating.
	 */
	private void StartNvr16CutToSingleAnimation(int ch)
	{
		ivMyLiveViewAnim.setVisibility(View.VISIBLE);
		bSingleChProgress = true;
		IsAnimating = true;
		// Channels outside 1..16 fall back to the ch1 expand animation.
		int res = R.anim.mo_16cut_ch1_exp;
		switch(ch) {
		case 1:  res = R.anim.mo_16cut_ch1_exp;  break;
		case 2:  res = R.anim.mo_16cut_ch2_exp;  break;
		case 3:  res = R.anim.mo_16cut_ch3_exp;  break;
		case 4:  res = R.anim.mo_16cut_ch4_exp;  break;
		case 5:  res = R.anim.mo_16cut_ch5_exp;  break;
		case 6:  res = R.anim.mo_16cut_ch6_exp;  break;
		case 7:  res = R.anim.mo_16cut_ch7_exp;  break;
		case 8:  res = R.anim.mo_16cut_ch8_exp;  break;
		case 9:  res = R.anim.mo_16cut_ch9_exp;  break;
		case 10:   res = R.anim.mo_16cut_ch10_exp;  break;
		case 11:   res = R.anim.mo_16cut_ch11_exp;  break;
		case 12:   res = R.anim.mo_16cut_ch12_exp;  break;
		case 13:   res = R.anim.mo_16cut_ch13_exp;  break;
		case 14:   res = R.anim.mo_16cut_ch14_exp;  break;
		case 15:   res = R.anim.mo_16cut_ch15_exp;  break;
		case 16:   res = R.anim.mo_16cut_ch16_exp;  break;
		default :break;
		}
		try {
			Animation animation = AnimationUtils.loadAnimation(this, res);
			animation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) { 
					// The 16-cut grid is hidden only when the expand animation ends, so it stays
					// under the animated view while it plays. IsAnimating is cleared only here.
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE);
					llLiveNvr16Cut.setVisibility(View.GONE);   
					if (HW_DECODE){
						// The surface view is put back only under hardware decoding.
						PutSurfaceView(true);   
					}        
					IsAnimating = false;      
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});
			ivMyLiveViewAnim.startAnimation(animation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void StartNvrSingleTo2CutAnimation()
	{
		int res = bPortrait?  R.anim.mo_2cut_ch1_close:  R.anim.mo_2cut_ch1_close_h ;


		LinearLayout ivCur = null;

		if (bPortrait){
			ivCur = llLiveNvr2CutPort;
		} else{
			ivCur= llLiveNvr2CutLand;
		}
		// Only the container for the current orientation is made visible; the other one is left as
		// it was.
		ivCur.setVisibility(View.VISIBLE);

		try {
			int ch = 0;

			// Only positions 0 and 1 are matched; any other channel keeps the ch1 close animation.
			ch = (cb.getNewCurrentCH()-1);

			switch(ch){
			case  0: res = bPortrait?  R.anim.mo_2cut_ch1_close:  R.anim.mo_2cut_ch1_close_h ; break;
			case  1: res = bPortrait?  R.anim.mo_2cut_ch2_close:  R.anim.mo_2cut_ch2_close_h ; break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void StartNvrSingleTo4CutAnimation()
	{
		llLiveNvr4Cut.setVisibility(View.VISIBLE);
		int res = R.anim.hd_ch1_close;
		try{
			// The modulo gives the cell on the current 4-cut page. For example, channel 7 gives
			// (7-1)%4 = 2, the third cell. The last page can overlap the one before it: with 6
			// channels, panel 42 shows channels 3 to 6, so channel 3 maps to 0 and channel 6 maps
			// to 3. With 9 channels, panel 43 starts at channel 6.
			int ch = (cb.getNewCurrentCH()-1)%4;
			if(o.VideoChNum==6 && cb.getNvrCutPanel()==42){
				ch = cb.getNewCurrentCH() - 3;
			}else if(o.VideoChNum==9 && cb.getNvrCutPanel()==43){
				ch = cb.getNewCurrentCH() - 6;
			}
			switch(ch){
			case  0: res =  R.anim.hd_ch1_close;  break;
			case  1: res =  R.anim.hd_ch2_close;  break;
			case  2: res =  R.anim.hd_ch3_close;  break;
			case  3: res =  R.anim.hd_ch4_close;  break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void StartNvrSingleTo6CutAnimation()
	{
		LinearLayout ivCur = null;
		if (bPortrait){
			ivCur = llLiveNvr6CutPort;
		} else{
			ivCur= llLiveNvr6CutLand;
		}
		ivCur.setVisibility(View.VISIBLE);
		int res = bPortrait?  R.anim.mo_6cut_ch1_close : R.anim.mo_6cut_ch1_close_h;
		int ch = 0;

		try {
			ch = (cb.getNewCurrentCH()-1)%6;

			// on the last 6-cut panel the channel position counts from the first channel shown there
			int nvrCutPanel = cb.getNvrCutPanel();
			// Exactly 12 channels matches neither case and keeps the modulo position. With 8
			// channels on panel 62 the page starts at channel 3 (8-6+1), so channel 8 maps to 5.
			// With 16 channels on panel 63 it starts at channel 11.
			if((o.VideoChNum<12 && nvrCutPanel==62) ||
					(o.VideoChNum > 12 && nvrCutPanel==63))
				ch = cb.getNewCurrentCH()-(o.VideoChNum-6+1);

			switch(ch){
			case  0: res = bPortrait?  R.anim.mo_6cut_ch1_close : R.anim.mo_6cut_ch1_close_h ; break;
			case  1: res = bPortrait?  R.anim.mo_6cut_ch2_close : R.anim.mo_6cut_ch2_close_h ; break;
			case  2: res = bPortrait?  R.anim.mo_6cut_ch3_close : R.anim.mo_6cut_ch3_close_h ; break;
			case  3: res = bPortrait?  R.anim.mo_6cut_ch4_close : R.anim.mo_6cut_ch4_close_h ; break;
			case  4: res = bPortrait?  R.anim.mo_6cut_ch5_close : R.anim.mo_6cut_ch5_close_h ; break;
			case  5: res = bPortrait?  R.anim.mo_6cut_ch6_close : R.anim.mo_6cut_ch6_close_h ; break;
			}
			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void StartNvrSingleTo9CutAnimation()
	{
		llLiveNvr9Cut.setVisibility(View.VISIBLE);
		int res = R.anim.mo_9cut_ch1_close;
		try {
			// There is no modulo here, so on a first page any channel above 9 matches no case and
			// keeps the ch1 animation. On panel 92 with 12 channels the page shows channels 4 to
			// 12. With 16 channels it shows channels 8 to 16.
			int ch = (cb.getNewCurrentCH()-1);
			if(o.VideoChNum==12 && cb.getNvrCutPanel()==92){
				ch = cb.getNewCurrentCH() - 4;
			}else if(o.VideoChNum==16 && cb.getNvrCutPanel()==92){
				ch = cb.getNewCurrentCH() - 8;
			}

			switch(ch){
			case  0: res =  R.anim.mo_9cut_ch1_close;  break;
			case  1: res =  R.anim.mo_9cut_ch2_close;  break;
			case  2: res =  R.anim.mo_9cut_ch3_close;  break;
			case  3: res =  R.anim.mo_9cut_ch4_close;  break;
			case  4: res =  R.anim.mo_9cut_ch5_close;  break;
			case  5: res =  R.anim.mo_9cut_ch6_close;  break;
			case  6: res =  R.anim.mo_9cut_ch7_close;  break;
			case  7: res =  R.anim.mo_9cut_ch8_close;  break;
			case  8: res =  R.anim.mo_9cut_ch9_close;  break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace(); }
	}


	private void StartNvrSingleTo12CutAnimation()
	{
		LinearLayout ivCur = null;
		if (bPortrait)
			ivCur = llLiveNvr12CutPort;
		else
			ivCur= llLiveNvr12CutLand;

		ivCur.setVisibility(View.VISIBLE);

		try {

			// The modulo gives the position on the current 12-cut page, e.g. channel 14 maps to 1,
			// the ch2 animation.
			int ch = (cb.getNewCurrentCH()-1)%12;

			int res = bPortrait?  R.anim.mo_12cut_ch1_close:  R.anim.mo_12cut_ch1_close_h ;

			switch(ch){
			case  0: res = bPortrait?  R.anim.mo_12cut_ch1_close:  R.anim.mo_12cut_ch1_close_h ; break;
			case  1: res = bPortrait?  R.anim.mo_12cut_ch2_close:  R.anim.mo_12cut_ch2_close_h ; break;
			case  2: res = bPortrait?  R.anim.mo_12cut_ch3_close:  R.anim.mo_12cut_ch3_close_h ; break;
			case  3: res = bPortrait?  R.anim.mo_12cut_ch4_close:  R.anim.mo_12cut_ch4_close_h ; break;
			case  4: res = bPortrait?  R.anim.mo_12cut_ch5_close:  R.anim.mo_12cut_ch5_close_h ; break;
			case  5: res = bPortrait?  R.anim.mo_12cut_ch6_close:  R.anim.mo_12cut_ch6_close_h ; break;
			case  6: res = bPortrait?  R.anim.mo_12cut_ch7_close:  R.anim.mo_12cut_ch7_close_h ; break;
			case  7: res = bPortrait?  R.anim.mo_12cut_ch8_close:  R.anim.mo_12cut_ch8_close_h ; break;
			case  8: res = bPortrait?  R.anim.mo_12cut_ch9_close:  R.anim.mo_12cut_ch9_close_h ; break;
			case  9: res = bPortrait?  R.anim.mo_12cut_ch10_close:  R.anim.mo_12cut_ch10_close_h ; break;
			case  10: res = bPortrait?  R.anim.mo_12cut_ch11_close:  R.anim.mo_12cut_ch11_close_h ; break;
			case  11: res = bPortrait?  R.anim.mo_12cut_ch12_close:  R.anim.mo_12cut_ch12_close_h ; break;
			}

			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void StartNvrSingleTo16CutAnimation()
	{
		llLiveNvr16Cut.setVisibility(View.VISIBLE);

		try {
			int ch = (cb.getNewCurrentCH()-1)%16;
			
			// With 36 channels, panel 163 starts at channel 21, so channel 21 maps to position 0
			// and channel 36 maps to 15.
			if((o.VideoChNum == 36)&&(cb.getNvrCutPanel()== 163)){   
				ch = cb.getNewCurrentCH()-21;
			}

			// the 4x4 grid position picks the quadrant the single view shrinks into
			int res = R.anim.hd_ch1_close;
			switch(ch){
			case 2:
			case 3:
			case 6:
			case 7:	res = R.anim.hd_ch2_close; break;
			case 8:
			case 9:
			case 12:
			case 13:res = R.anim.hd_ch3_close; break;
			case 10:
			case 11:
			case 14:
			case 15:res = R.anim.hd_ch4_close; break;
			default: break;
			}
			Animation animation = AnimationUtils.loadAnimation(this, res);
			ivMyLiveViewAnim.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

	private void showImageViewLoading(ImageView iv) {
		if(iv != null){
			iv.setScaleType(ImageView.ScaleType.CENTER);
			// progress_rounds must be an animation-list drawable, or the cast below throws
			// ClassCastException. A null view is skipped without error.
			iv.setImageResource(R.anim.progress_rounds);
			AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
			ad.start();
		}
	}
	private void showImageViewLoading(ImageView iv, int ivRecId) {
		showImageViewLoading(iv);
		// The record indicator is hidden only when live recording is both supported and cared
		// about. Lookup failures are printed and ignored.
		if(LIVE_RECORD_SUPPORT && CareLiveRecord){
			try{
				ImageView ivRec = (ImageView) findViewById(ivRecId);
				ivRec.setVisibility(View.GONE);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void SetLoadingImageSingleCh() {
		if(o.IsIndep){
			int ch_start = cb.getNewCurrentCH() - 1;
			int sub_ch = ch_start;
			// In independent mode a successful draw of the current channel skips the spinner and
			// leaves bSingleChProgress unchanged.
			if(DrawBitmapNvrCh(ivMyLiveView, ch_start, sub_ch, 0))
				return;
		}
		bSingleChProgress = true;
		showImageViewLoading(ivMyLiveView);
	}

	private void SetLoadingImageNvr2Cut() {
		for (int ch = 0; ch < 2; ch++){
			// Always true while MAX_CH stays at 36, because no loop here goes past 9 cells. It
			// matters only if the public static MAX_CH is lowered below a grid's cell count.
			if(ch<MAX_CH){
				ImageView ivPort = null, ivLand = null;
				int ivRecPort = 0, ivRecLand = 0;
				switch(ch){
				case 0:
					ivPort= ivNvr2CutPortCh1;
					ivLand= ivNvr2CutLandCh1;
					ivRecPort = R.id.ivNvr2CutPortCh1Rec;
					ivRecLand = R.id.ivNvr2CutLandCh1Rec;
					break;
				case 1:
					ivPort= ivNvr2CutPortCh2;
					ivLand= ivNvr2CutLandCh2;
					ivRecPort = R.id.ivNvr2CutPortCh2Rec;
					ivRecLand = R.id.ivNvr2CutLandCh2Rec;
					break;
				}
				// getSubChByChNo is 1-based; the draw call takes a 0-based sub channel.
				int sub_ch = getSubChByChNo(ch+1) - 1;
				// && short-circuits, so if the portrait draw fails the landscape view is not
				// drawn. Both orientations then get the spinner. A cell counts as drawn only when
				// both succeed.
				if(DrawBitmapNvrCh(ivPort, ch, sub_ch, ivRecPort)
						&& DrawBitmapNvrCh(ivLand, ch, sub_ch, ivRecLand))
					continue;
				// Marks the cell as still waiting for video; it is set only when drawing failed.
				bNvrCutProgress[ch] = true;
				showImageViewLoading(ivPort, ivRecPort);
				showImageViewLoading(ivLand, ivRecLand);
			}
		}
	}
	private void SetLoadingImageNvr4Cut() {
		ImageView iv =null;
		for (int ch = 0; ch < 4 ; ch++){
			if(ch<MAX_CH){
				int ivRec = 0;
				switch(ch){
				case 0:
					iv= ivNvr4CutCh1;
					ivRec = R.id.ivNvr4CutCh1Rec;
					break;
				case 1:
					iv= ivNvr4CutCh2;
					ivRec = R.id.ivNvr4CutCh2Rec;
					break;
				case 2:
					iv= ivNvr4CutCh3;
					ivRec = R.id.ivNvr4CutCh3Rec;
					break;
				case 3:
					iv= ivNvr4CutCh4;
					ivRec = R.id.ivNvr4CutCh4Rec;
					break;
				}
				int sub_ch = getSubChByChNo(ch+1) - 1;
				if(DrawBitmapNvrCh(iv, ch, sub_ch, ivRec))
					continue;
				bNvrCutProgress[ch] = true;
				showImageViewLoading(iv, ivRec);
			}
		}
	}
	private void SetLoadingImageNvr6Cut() {
		for (int ch = 0; ch < 6 ; ch++){
			if(ch<MAX_CH){
				ImageView ivPort = null, ivLand = null;
				int ivRecPort = 0, ivRecLand = 0;
				switch(ch){
				case 0:
					ivPort= ivNvr6CutPortCh1;
					ivLand= ivNvr6CutLandCh1;
					ivRecPort= R.id.ivNvr6CutPortCh1Rec;
					ivRecLand= R.id.ivNvr6CutLandCh1Rec;
					break;
				case 1:
					ivPort= ivNvr6CutPortCh2;
					ivLand= ivNvr6CutLandCh2;
					ivRecPort= R.id.ivNvr6CutPortCh2Rec;
					ivRecLand= R.id.ivNvr6CutLandCh2Rec;
					break;
				case 2:
					ivPort= ivNvr6CutPortCh3;
					ivLand= ivNvr6CutLandCh3;
					ivRecPort= R.id.ivNvr6CutPortCh3Rec;
					ivRecLand= R.id.ivNvr6CutLandCh3Rec;
					break;
				case 3:
					ivPort= ivNvr6CutPortCh4;
					ivLand= ivNvr6CutLandCh4;
					ivRecPort= R.id.ivNvr6CutPortCh4Rec;
					ivRecLand= R.id.ivNvr6CutLandCh4Rec;
					break;
				case 4:
					ivPort= ivNvr6CutPortCh5;
					ivLand= ivNvr6CutLandCh5;
					ivRecPort= R.id.ivNvr6CutPortCh5Rec;
					ivRecLand= R.id.ivNvr6CutLandCh5Rec;
					break;
				case 5:
					ivPort= ivNvr6CutPortCh6;
					ivLand= ivNvr6CutLandCh6;
					ivRecPort= R.id.ivNvr6CutPortCh6Rec;
					ivRecLand= R.id.ivNvr6CutLandCh6Rec;
					break;
				}
				int sub_ch = getSubChByChNo(ch+1) - 1;
				if(DrawBitmapNvrCh(ivPort, ch, sub_ch, ivRecPort)
						&& DrawBitmapNvrCh(ivLand, ch, sub_ch, ivRecLand))
					continue;
				bNvrCutProgress[ch] = true;
				showImageViewLoading(ivPort, ivRecPort);
				showImageViewLoading(ivLand, ivRecLand);
			}
		}
	}
	private void SetLoadingImageNvr9Cut() {
		for (int ch = 0; ch < 9; ch++){
			if(ch<MAX_CH){
				ImageView iv =null;
				int ivRec = 0;
				switch(ch){
				case 0:
					iv= ivNvr9CutCh1;
					ivRec= R.id.ivNvr9CutCh1Rec;
					break;
				case 1:
					iv= ivNvr9CutCh2;
					ivRec= R.id.ivNvr9CutCh2Rec;
					break;
				case 2:
					iv= ivNvr9CutCh3;
					ivRec= R.id.ivNvr9CutCh3Rec;
					break;
				case 3:
					iv= ivNvr9CutCh4;
					ivRec= R.id.ivNvr9CutCh4Rec;
					break;
				case 4:
					iv= ivNvr9CutCh5;
					ivRec= R.id.ivNvr9CutCh5Rec;
					break;
				case 5:
					iv= ivNvr9CutCh6;
					ivRec= R.id.ivNvr9CutCh6Rec;
					break;
				case 6:
					iv= ivNvr9CutCh7;
					ivRec= R.id.ivNvr9CutCh7Rec;
					break;
				case 7:
					iv= ivNvr9CutCh8;
					ivRec= R.id.ivNvr9CutCh8Rec;
					break;
				case 8:
					iv= ivNvr9CutCh9;
					ivRec= R.id.ivNvr9CutCh9Rec;
					break;
				}
				int sub_ch = getSubChByChNo(ch+1) - 1;
				if(DrawBitmapNvrCh(iv, ch, sub_ch, ivRec))
					continue;
				bNvrCutProgress[ch] = true;
				showImageViewLoading(iv, ivRec);
			}
		}
	}
}
