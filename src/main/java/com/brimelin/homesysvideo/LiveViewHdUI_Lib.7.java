package com.brimelin.homesysvideo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LiveViewHdUI_Lib implements TypeDefine{

	/**
	 * Must be set before any move animation ends, since both end callbacks call into it.
	 */
	private LiveViewHd parent = null;	

	public void StartNvrChMoveAnimation(final int Ch, int direction) {
		 
		int Layout_Id = R.id.ivMyLiveView;
		int Layout_Id_Empty = R.id.ivMyLiveViewEmpty;
		
		final ImageView viewImageLayout = getImageView(Ch, Layout_Id);
		final ImageView viewImageLayout_Empty = getImageView(Ch, Layout_Id_Empty);
		
		int width = viewImageLayout.getWidth();		
		// A direction of 25 slides the current view left by its full width; any other value slides
		// it right.
		int direc = (direction == 25) ? (width * -1) : width;
		
		Animation anim = new TranslateAnimation(0, direc, 0, 0);			
		// Both halves run for 800 ms so the outgoing and incoming views finish together.
		anim.setDuration(800);
		anim.setRepeatCount(0);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) {			}
			@Override
			public void onAnimationEnd(Animation animation) {

				// Only the outgoing animation has a listener, so this cleanup runs once per move.
				parent.EndNvrMoveAnimation();

				viewImageLayout_Empty.setVisibility(View.GONE);
				
				// The single-channel view always reloads with a cut count of 1.
				SetLoadingImageNvrCut(Ch, 1);
			}
		});

		viewImageLayout.setAnimation(anim);
		anim.startNow();

		viewImageLayout_Empty.setVisibility(View.VISIBLE);
		// The empty view always enters from one width to the left, whatever the direction of the
		// outgoing view.
		Animation anim1 = new TranslateAnimation((width * -1), 0, 0, 0);
		anim1.setDuration(800);
		anim1.setRepeatCount(0);
		viewImageLayout_Empty.setAnimation(anim1);
		anim1.startNow();	  

	} 

	public void StartNvrCutMoveAnimation(final int Ch, final int NVR_Cut, int direction) {
		 
		// The empty layout is filled before the slide starts so it has content while it moves in.
		SetEmptyImageNvrCut(Ch, NVR_Cut);
		
		int Layout_Id = 0;
		int Layout_Id_Empty = 0;
		
		if(NVR_Cut == 4) {

			Layout_Id = R.id.llLiveNvr4Cut;
			Layout_Id_Empty = R.id.llLiveNvr4CutEmpty;			
		}
		else
		if(NVR_Cut == 6) {

			Layout_Id = R.id.llLiveNvr6CutLand;
			Layout_Id_Empty = R.id.llLiveNvr6CutLandEmpty;
		}
		else
		if(NVR_Cut == 9) {

			Layout_Id = R.id.llLiveNvr9Cut;
			Layout_Id_Empty = R.id.llLiveNvr9CutEmpty;
		}
		else
		if(NVR_Cut == 12) {	

			Layout_Id = R.id.llLiveNvr12CutLand;
			Layout_Id_Empty = R.id.llLiveNvr12CutLandEmpty;
		}
		else
		if(NVR_Cut == 16) {

			Layout_Id = R.id.llLiveNvr16Cut;
			Layout_Id_Empty = R.id.llLiveNvr16CutEmpty;
		}
		
		final LinearLayout ll = getLinearLayout(Ch, Layout_Id);
		final LinearLayout llEmpty = getLinearLayout(Ch, Layout_Id_Empty);
		
		// If either layout is missing, nothing animates, but the empty image set above stays.
		if(ll == null || llEmpty == null) return;
		
		int width = ll.getWidth();		
		int direc = (direction == 25) ? (width * -1) : width;	
		
		Animation anim = new TranslateAnimation(0, direc, 0, 0);			
		anim.setDuration(800);
		anim.setRepeatCount(0);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) {			}
			@Override
			public void onAnimationEnd(Animation animation) {

				parent.EndNvrMoveAnimation();

				llEmpty.setVisibility(View.GONE);
				
				SetLoadingImageNvrCut(Ch, NVR_Cut);				
			}
		});

		ll.setAnimation(anim);
		anim.startNow();

		llEmpty.setVisibility(View.VISIBLE);
		Animation anim1 = new TranslateAnimation((width * -1), 0, 0, 0);
		anim1.setDuration(800);
		anim1.setRepeatCount(0);
		llEmpty.setAnimation(anim1);
		anim1.startNow();	  
	}

	public void NvrAudioCheckShow(int Ch, int NVR_Cut, int NVR_Type, int Total_Channel, int ch, boolean show, boolean check) {
		 
		 // check if out of channel, then return
		if(checkIsOutOfChannel(NVR_Cut, NVR_Type, Total_Channel, ch)) return;

		final int vT = (show) ? View.VISIBLE : View.GONE;
		
		final int[] RID = {0, 0};
 
		if(NVR_Cut == 4) {
			
			// Channels wrap onto the four tiles, e.g. ch 6 goes to idx 2, the third tile.
			int idx = ch % 4;
			
			if(Total_Channel == 6 && NVR_Type == 42) {			 
				
				// Here the last four channels fill the tiles, e.g. ch 5 of 6 gives idx 3.
				idx = ch - 2;
			}
			else
			if(Total_Channel == 9 && NVR_Type == 43) {			 
				
				// Same idea for nine channels, e.g. ch 8 gives idx 3.
				idx = ch - 5;
			}
			
			switch (idx) {
			 	case 0:		 RID[0] = R.id.ivNvr4CutCh1Mask; 		RID[1] = R.id.ivNvr4CutCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr4CutCh2Mask; 		RID[1] = R.id.ivNvr4CutCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr4CutCh3Mask; 		RID[1] = R.id.ivNvr4CutCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr4CutCh4Mask; 		RID[1] = R.id.ivNvr4CutCh4Audio; 		break;
			}
		}
		else
		if(NVR_Cut == 6) {
			
			int idx = ch % 6;
			
			if(((Total_Channel < 12 && (NVR_Type == 62)) || (Total_Channel > 12 && NVR_Type == 63))){ // channel offset for 62/63 NVR types with 6 cut layout
				
				// This shows the last six channels, e.g. with 8 channels ch 7 gives 7 - 2 = 5, and
				// with 16 channels ch 15 gives 15 - 10 = 5.
				idx = ch - (Total_Channel - 6);			
			}
			
			switch (idx) {
			 	case 0:		 RID[0] = R.id.ivNvr6CutLandCh1Mask; 		RID[1] = R.id.ivNvr6CutLandCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr6CutLandCh2Mask; 		RID[1] = R.id.ivNvr6CutLandCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr6CutLandCh3Mask; 		RID[1] = R.id.ivNvr6CutLandCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr6CutLandCh4Mask; 		RID[1] = R.id.ivNvr6CutLandCh4Audio; 		break;	 	 	
			 	case 4:		 RID[0] = R.id.ivNvr6CutLandCh5Mask; 		RID[1] = R.id.ivNvr6CutLandCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr6CutLandCh6Mask; 		RID[1] = R.id.ivNvr6CutLandCh6Audio; 		break;
			}
		}
		else
		if(NVR_Cut == 9) {			
			 
			if(Total_Channel == 12 && NVR_Type == 92) {				
				
				// Shifts to the last nine channels, e.g. ch 11 of 12 gives 8.
				ch -= 3;
			} 
			else
			if(Total_Channel == 16 && NVR_Type == 92) {
			
				// For example, ch 15 of 16 gives 8.
				ch -= 7;  
			}
			
			// No modulo is applied here, so a ch outside 0..8 after the shift matches no case.
			switch (ch) {
			 	case 0:		 RID[0] = R.id.ivNvr9CutCh1Mask; 		RID[1] = R.id.ivNvr9CutCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr9CutCh2Mask; 		RID[1] = R.id.ivNvr9CutCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr9CutCh3Mask; 		RID[1] = R.id.ivNvr9CutCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr9CutCh4Mask; 		RID[1] = R.id.ivNvr9CutCh4Audio; 		break;	 	 	
			 	case 4:		 RID[0] = R.id.ivNvr9CutCh5Mask; 		RID[1] = R.id.ivNvr9CutCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr9CutCh6Mask; 		RID[1] = R.id.ivNvr9CutCh6Audio; 		break;
			 	case 6:		 RID[0] = R.id.ivNvr9CutCh7Mask; 		RID[1] = R.id.ivNvr9CutCh7Audio; 		break;
			 	case 7:		 RID[0] = R.id.ivNvr9CutCh8Mask; 		RID[1] = R.id.ivNvr9CutCh8Audio; 		break;
			 	case 8:		 RID[0] = R.id.ivNvr9CutCh9Mask; 		RID[1] = R.id.ivNvr9CutCh9Audio; 		break;
			}
		}
		else
		if(NVR_Cut == 12) {		
			
			// For example, ch 13 maps to the second tile.
			switch (ch % 12) {
			 	case 0:		 RID[0] = R.id.ivNvr12CutLandCh1Mask; 		RID[1] = R.id.ivNvr12CutLandCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr12CutLandCh2Mask; 		RID[1] = R.id.ivNvr12CutLandCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr12CutLandCh3Mask; 		RID[1] = R.id.ivNvr12CutLandCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr12CutLandCh4Mask; 		RID[1] = R.id.ivNvr12CutLandCh4Audio; 		break;
			 	case 4:		 RID[0] = R.id.ivNvr12CutLandCh5Mask; 		RID[1] = R.id.ivNvr12CutLandCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr12CutLandCh6Mask; 		RID[1] = R.id.ivNvr12CutLandCh6Audio; 		break;
			 	case 6:		 RID[0] = R.id.ivNvr12CutLandCh7Mask; 		RID[1] = R.id.ivNvr12CutLandCh7Audio; 		break;
			 	case 7:		 RID[0] = R.id.ivNvr12CutLandCh8Mask; 		RID[1] = R.id.ivNvr12CutLandCh8Audio; 		break;
			 	case 8:		 RID[0] = R.id.ivNvr12CutLandCh9Mask; 		RID[1] = R.id.ivNvr12CutLandCh9Audio; 		break;
			 	case 9:		 RID[0] = R.id.ivNvr12CutLandCh10Mask; 		RID[1] = R.id.ivNvr12CutLandCh10Audio; 		break;
			 	case 10:		 RID[0] = R.id.ivNvr12CutLandCh11Mask; 		RID[1] = R.id.ivNvr12CutLandCh11Audio; 		break;
			 	case 11:		 RID[0] = R.id.ivNvr12CutLandCh12Mask; 		RID[1] = R.id.ivNvr12CutLandCh12Audio; 		break;	 	 	
			}
		}
		else
		if(NVR_Cut == 16) {	
			
			if(Total_Channel > 16) {
			
				if(Total_Channel == 36 && NVR_Type == 163) {
				
					// For example, ch 35 of 36 gives tile 15; otherwise ch 20 wraps to 4.
					ch -= 20;
				}
				else
					ch = ch % 16;
			}
			
			// With 16 or fewer channels, ch is used as given, so values above 15 match no case.
			switch (ch) {
			 	case 0:		 RID[0] = R.id.ivNvr16CutCh1Mask; 		RID[1] = R.id.ivNvr16CutCh1Audio; 		break;
			 	case 1:		 RID[0] = R.id.ivNvr16CutCh2Mask; 		RID[1] = R.id.ivNvr16CutCh2Audio; 		break;
			 	case 2:		 RID[0] = R.id.ivNvr16CutCh3Mask; 		RID[1] = R.id.ivNvr16CutCh3Audio; 		break;
			 	case 3:		 RID[0] = R.id.ivNvr16CutCh4Mask; 		RID[1] = R.id.ivNvr16CutCh4Audio; 		break;
			 	case 4:		 RID[0] = R.id.ivNvr16CutCh5Mask; 		RID[1] = R.id.ivNvr16CutCh5Audio; 		break;
			 	case 5:		 RID[0] = R.id.ivNvr16CutCh6Mask; 		RID[1] = R.id.ivNvr16CutCh6Audio; 		break;
			 	case 6:		 RID[0] = R.id.ivNvr16CutCh7Mask; 		RID[1] = R.id.ivNvr16CutCh7Audio; 		break;
			 	case 7:		 RID[0] = R.id.ivNvr16CutCh8Mask; 		RID[1] = R.id.ivNvr16CutCh8Audio; 		break;
			 	case 8:		 RID[0] = R.id.ivNvr16CutCh9Mask; 		RID[1] = R.id.ivNvr16CutCh9Audio; 		break;
			 	case 9:		 RID[0] = R.id.ivNvr16CutCh10Mask; 		RID[1] = R.id.ivNvr16CutCh10Audio; 		break;
			 	case 10:	 RID[0] = R.id.ivNvr16CutCh11Mask; 		RID[1] = R.id.ivNvr16CutCh11Audio; 		break;
			 	case 11:	 RID[0] = R.id.ivNvr16CutCh12Mask; 		RID[1] = R.id.ivNvr16CutCh12Audio; 		break;
			 	case 12:	 RID[0] = R.id.ivNvr16CutCh13Mask; 		RID[1] = R.id.ivNvr16CutCh13Audio; 		break;
			 	case 13:	 RID[0] = R.id.ivNvr16CutCh14Mask; 		RID[1] = R.id.ivNvr16CutCh14Audio; 		break;
			 	case 14:	 RID[0] = R.id.ivNvr16CutCh15Mask; 		RID[1] = R.id.ivNvr16CutCh15Audio; 		break;
			 	case 15:	 RID[0] = R.id.ivNvr16CutCh16Mask; 		RID[1] = R.id.ivNvr16CutCh16Audio; 		break;	 	
			}
		}
		
		// An id of 0 means no tile matched, so the view is left unchanged. The mask and the audio
		// icon share the same visibility.
		if(RID[0] != 0) getImageView(Ch, RID[0]).setVisibility(vT);
		if(RID[1] != 0) {
			
			getImageView(Ch, RID[1]).setVisibility(vT);
			getImageView(Ch, RID[1]).setImageResource((check) ? R.drawable.header_audio_on : R.drawable.header_audio_off);
		}
	}
	 
}
