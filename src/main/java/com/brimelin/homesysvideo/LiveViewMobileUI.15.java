package com.brimelin.homesysvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Live view screen that animates between grid layouts and a single channel. IsAnimating is set
 * while a transition runs and cleared in its end listener.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine {
	public Callback cb;
	public LiveOO o = new LiveOO();

	public boolean HW_DECODE = false;
	public boolean HW_DECODE_ANIM = true;
	public Bitmap[] bmpHwDecodeSlotTmp;
	public int[] HwDecodeSlotEn;
	
	public boolean bPortrait		= true;
	public boolean IsAnimating 		= false;
	public boolean bSingleChProgress;
	
	public boolean LIVE_RECORD_SUPPORT	= true;
	
	private ImageView ivMyLiveView;
	private ImageView ivMyLiveViewAnim;
	private ImageView ivMyLiveViewEmpty;
	
	private LinearLayout llLiveNvr2CutPort;
	private LinearLayout llLiveNvr2CutLand;

	private LinearLayout llLiveNvr4Cut;
	private LinearLayout llLiveNvr6CutPort;
	private LinearLayout llLiveNvr6CutLand;
	
	private LinearLayout llLiveNvr9Cut;
	private LinearLayout llLiveNvr12CutPort;
	private LinearLayout llLiveNvr12CutLand;
	private LinearLayout llLiveNvr16Cut;
	
	private LinearLayout llLiveNvr12CutPortEmpty;
	private LinearLayout llLiveNvr12CutLandEmpty;
	private LinearLayout llLiveNvr16CutEmpty;
	
	private ImageView ivLiveRecordingSingleCh;
	boolean CareLiveRecord			= false;
	private void StartNvr12CutMoveAnimation(int Direction)
    {
    	SetEmptyImageNvr12Cut();
    	
    	LinearLayout objMain;
    	final LinearLayout objEmpty;
    	// Both the outgoing grid and its placeholder are chosen by orientation, so the pair must
    	// match the layout currently shown.
    	objMain = bPortrait ? llLiveNvr12CutPort:llLiveNvr12CutLand;
    	objEmpty = bPortrait ? llLiveNvr12CutPortEmpty:llLiveNvr12CutLandEmpty;
    	int nWidth = objMain.getWidth();
    	
    	// The log in SingleChAnimation labels Direction 25 "right". Example with width 720: the
    	// current view moves 0 to -720 while the placeholder enters from 720 to 0. Any other value
    	// mirrors this.
    	if (Direction == 25)
    		nWidth *= -1;
    	// Only this outgoing animation has an end listener. The incoming one uses the same 800 ms,
    	// so both finish together and the listener's cleanup runs once.
    	final TranslateAnimation anim = new TranslateAnimation(0, nWidth, 0, 0);
        anim.setDuration(800);
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				IsAnimating = false;
				cb.toSetPassAll(false);
		  		showChTitle();
		  		objEmpty.setVisibility(View.GONE);
		  		SetLoadingImageNvr12Cut();
		  		if(HW_DECODE)
					PutSurfaceView(false);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
        objMain.setAnimation(anim);
        anim.startNow();
        
        // The placeholder is made visible before its slide starts and is hidden again only in the
        // end listener.
        objEmpty.setVisibility(View.VISIBLE);
        final TranslateAnimation anim1 = new TranslateAnimation(nWidth*-1, 0, 0, 0);
        anim1.setDuration(800);
        anim1.setRepeatCount(0);
        objEmpty.setAnimation(anim1);
        anim1.startNow();
    }

	/**
	 * Same slide as the 12-cut version, but the 16-cut grid has one layout for both orientations.
	 */
	private void StartNvr16CutMoveAnimation(int Direction)
    {
    	SetEmptyImageNvr16Cut();
    	
    	final LinearLayout objMain = llLiveNvr16Cut;
    	final LinearLayout objEmpty = llLiveNvr16CutEmpty;
    	int nWidth = objMain.getWidth();
    	
    	if (Direction == 25)
    		nWidth *= -1;
    	final TranslateAnimation anim = new TranslateAnimation(0, nWidth, 0, 0);
        anim.setDuration(800);
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				IsAnimating = false;
				cb.toSetPassAll(false);
		  		showChTitle();
		  		objEmpty.setVisibility(View.GONE);
		  		SetLoadingImageNvr16Cut();
		  		if(HW_DECODE)
					PutSurfaceView(false);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
        objMain.setAnimation(anim);
        anim.startNow();
        
        objEmpty.setVisibility(View.VISIBLE);
        final TranslateAnimation anim1 = new TranslateAnimation(nWidth*-1, 0, 0, 0);
        anim1.setDuration(800);
        anim1.setRepeatCount(0);
        objEmpty.setAnimation(anim1);
        anim1.startNow();
    }
	
    /**
     * Unlike the grid slides, the end listener also commits the new current channel.
     */
    private void StartSingleChMoveAnimation(int Direction)
    {
    	SetEmptyImageSingleCh();
    	
    	int nWidth = ivMyLiveView.getWidth();
    	if (Direction == 25)
    		nWidth *= -1;
    	
    	final TranslateAnimation anim = new TranslateAnimation(0, nWidth, 0, 0);
        anim.setDuration(800);
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				cb.toSetPassAll(false);

				// The channel becomes current only after the slide finishes, so the title and
				// loading image refer to the new channel.
				cb.setCurrentCH(cb.getNewCurrentCH());
				
			    showChTitle();
			    IsAnimating = false;
			    SetLoadingImageSingleCh();
			    ivMyLiveViewEmpty.setVisibility(View.GONE);
			    if(HW_DECODE)
					PutSurfaceView(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
        ivMyLiveView.setAnimation(anim);
        anim.startNow();
        
        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
        final TranslateAnimation anim1 = new TranslateAnimation(nWidth*-1, 0, 0, 0);
        anim1.setDuration(800);
        anim1.setRepeatCount(0);
        ivMyLiveViewEmpty.setAnimation(anim1);
        anim1.startNow();
    }
    
    /**
     * No animation starts, and IsAnimating is left unchanged, when there is no callback, the
     * current channel is past the channel count, or there is at most one channel.
     */
    private void SingleChAnimation(int Direction)
    {
		if(cb == null)
	    	return;
		if(cb.getCurrentCH() > o.VideoChNum)
	    	return;
		if(o.VideoChNum <= 1)
	    	return;
		IsAnimating = true;
		
		if(LIVE_RECORD_SUPPORT == true && CareLiveRecord == true)
		{
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		}

		LOG(TypeDefine.LL.V, "SingleChAnimation CurrentCH = "+cb.getCurrentCH());
		if(HW_DECODE)
		{
			int nCurrentCH;
			// When not independent, every channel shares slot 1.
			if(o.IsIndep)
				nCurrentCH = cb.getCurrentCH();
			else
				nCurrentCH = 1;
			// Slots are indexed by 1-based channel in 0-based arrays. The length check keeps
			// nCurrentCH-1 in range, and a cached snapshot is used only when the slot is enabled
			// and non-null.
			if(HW_DECODE_ANIM 
					&& nCurrentCH<=HwDecodeSlotEn.length && HwDecodeSlotEn[nCurrentCH-1]==1 
					&& bmpHwDecodeSlotTmp[nCurrentCH-1]!=null)
				ivMyLiveView.setImageBitmap(bmpHwDecodeSlotTmp[nCurrentCH-1]);
			// The snapshot goes into the ImageView before the surfaces are hidden, so the slide
			// moves a still image rather than an empty view.
			HideAllSurfaceView();
		}
		
    	int nDstCH;
    	if (Direction == 25)
    	{
    		nDstCH = cb.getCurrentCH()+1;
    	}
    	else
    	{
    		nDstCH = cb.getCurrentCH()-1;
    	}
    	cb.setNewCurrentCH(nDstCH);
    	
    	// wrap around the channel range
    	if( nDstCH > o.VideoChNum)
    		nDstCH = 1;
    	if( nDstCH < 1 )
    		nDstCH = o.VideoChNum;
    	
		// Pass-all stays on from here until the slide's end listener turns it off.
		cb.toSetPassAll(true);
		cb.clickSetDVRCH(nDstCH);
		
    	LOG(TypeDefine.LL.I, "Go "+(Direction==25?"right":"left")+"!!! to channel-" + nDstCH);
    	
        StartSingleChMoveAnimation(Direction);
    }
    
	/**
	 * Returns null instead of throwing when the ImageView has no drawable or its drawable is not a
	 * BitmapDrawable.
	 */
	private Bitmap getIVBitmap(ImageView ivSource)
	{
		try {
			// 要加try-catch
			Bitmap b = ((BitmapDrawable) ivSource.getDrawable()).getBitmap();
	    	
	    	return b;
		} catch(Exception e) {
			return null;
		}
	}
    
    /**
     * chNum and newChNum are 1-based. newChNum is not range-checked, so it must lie within the
     * slot arrays.
     */
    private void showSingleChChangeAnimation(final int chNum, final int newChNum) {
		Bitmap b = null;
		if(HW_DECODE)
    	{
			try
			{
				int Ch = chNum;
				// A channel beyond the count falls back to channel 1 for the outgoing image.
				if(Ch > o.VideoChNum)
					Ch = 1;
		    	if(HW_DECODE && HW_DECODE_ANIM)
		    	{
		    		if(HwDecodeSlotEn[Ch-1]==1 
		    				&& bmpHwDecodeSlotTmp[Ch-1]!=null)
		    			b = bmpHwDecodeSlotTmp[Ch-1];
		    		else
		    			b = cb.getBitmapNVR(Ch-1);
		    	}
		    	else
		    		b = cb.getBitmapNVR(Ch-1);
		        if( b!=null )
		        	ivMyLiveView.setImageBitmap(b);
		        // The surfaces are hidden 50 ms after the bitmap is set, and failures are ignored
		        // so the flip still runs.
		        Handler mHandlerHideHw = new Handler();
			    mHandlerHideHw.postDelayed(new Runnable()
			    {
					@Override
					public void run() {
						try
						{
							HideAllSurfaceView();
						}
						catch(Exception e)
						{}
					}
			    }, 50);
			}
			catch(Exception e)
			{//不需理會
			}
    	}
		
		Animation flipin = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_in);
		flipin.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				Bitmap bmTemp;
				
				if(HW_DECODE)
				{
					if(HW_DECODE_ANIM 
							&& HwDecodeSlotEn[newChNum-1]==1 
							&& bmpHwDecodeSlotTmp[newChNum-1]!=null)
						bmTemp = bmpHwDecodeSlotTmp[newChNum-1];
					else
						bmTemp = cb.getBitmapNVR(newChNum-1);
				}
				else
					bmTemp = cb.getBitmapNVR(newChNum-1);
				// IsAnimating is cleared here, before the flip-out runs. The surfaces return only
				// when the flip-out ends.
				IsAnimating = false;

				bSingleChProgress = true;
				
				// With no frame for the new channel, the loading image is shown instead.
				if (bmTemp == null)
				    SetLoadingImageSingleCh();
				else
				{
					ivMyLiveView.setImageBitmap(bmTemp);
					ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				showSingleChChangeAnimationOut();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		ivMyLiveView.startAnimation(flipin);
	}

	private void showSingleChChangeAnimationOut() {
		Animation flipout = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_out);
		flipout.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				// Surfaces are restored only after the flip-out, so they do not cover the
				// animating ImageView.
				if(HW_DECODE)
					PutSurfaceView(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		ivMyLiveView.startAnimation(flipout);
	}
    
  	/**
  	 * Expands one 2-cut cell into the single-channel view using a temporary overlay ImageView. Any
  	 * nCh other than 2 uses the channel-1 animation.
  	 */
  	private void StartNvr2CutToSingleAnimation(int nCh)
  	{

    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	try
    	{
    		int nAnim = (bPortrait ? R.anim.mo_2cut_ch1_exp:R.anim.mo_2cut_ch1_exp_h);
    		switch(nCh)
			{
	    		case 1:
	    			nAnim = (bPortrait ? R.anim.mo_2cut_ch1_exp:R.anim.mo_2cut_ch1_exp_h); break;
	    		case 2:
	    			nAnim = (bPortrait ? R.anim.mo_2cut_ch2_exp:R.anim.mo_2cut_ch2_exp_h); break;
    		}
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					// Both orientation variants are hidden, because only one of them was visible.
					llLiveNvr2CutPort.setVisibility(View.GONE);
					llLiveNvr2CutLand.setVisibility(View.GONE);
					

					// IsAnimating is cleared last, after the surfaces are back.
					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
    
  	/**
  	 * Any nCh outside 1 to 4 falls back to the channel-1 animation.
  	 */
  	private void StartNvr4CutToSingleAnimation(int nCh)
  	{
    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	
    	int nAnim = R.anim.mo_ch1_exp;
				
    	switch(nCh)
		{
    		case 1:	nAnim = R.anim.mo_ch1_exp; break;
    		case 2:	nAnim = R.anim.mo_ch2_exp; break;
    		case 3:	nAnim = R.anim.mo_ch3_exp; break;
    		case 4:	nAnim = R.anim.mo_ch4_exp; break;
		}
    	try
    	{
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr4Cut.setVisibility(View.GONE);

					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
  	
  	/**
  	 * Any nCh outside 1 to 6 falls back to the channel-1 animation for the current orientation.
  	 */
  	private void StartNvr6CutToSingleAnimation(int nCh)
  	{

    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	try
    	{

    		int nAnim = (bPortrait ? R.anim.mo_6cut_ch1_exp:R.anim.mo_6cut_ch1_exp_h);
    		switch(nCh)
			{
	    		case 1:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch1_exp : R.anim.mo_6cut_ch1_exp_h); break;
	    		case 2:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch2_exp : R.anim.mo_6cut_ch2_exp_h); break;
	    		case 3:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch3_exp : R.anim.mo_6cut_ch3_exp_h); break;
	    		case 4:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch4_exp : R.anim.mo_6cut_ch4_exp_h); break;
	    		case 5:
	    			nAnim = (bPortrait? R.anim.mo_6cut_ch5_exp : R.anim.mo_6cut_ch5_exp_h); break;
    		 	case 6:
    		 		nAnim = (bPortrait? R.anim.mo_6cut_ch6_exp : R.anim.mo_6cut_ch6_exp_h); break;
			}
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr6CutPort.setVisibility(View.GONE);
					llLiveNvr6CutLand.setVisibility(View.GONE);
					

					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
	
  	/**
  	 * Any nCh outside 1 to 9 falls back to the channel-1 animation.
  	 */
  	private void StartNvr9CutToSingleAnimation(int nCh)
  	{
    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;
    	
    	int nAnim = R.anim.mo_9cut_ch1_exp;
				
    	switch(nCh)
		{
    		case 1:	nAnim = R.anim.mo_9cut_ch1_exp; break;
    		case 2:	nAnim = R.anim.mo_9cut_ch2_exp; break;
    		case 3:	nAnim = R.anim.mo_9cut_ch3_exp; break;
    		case 4:	nAnim = R.anim.mo_9cut_ch4_exp; break;
    		case 5:	nAnim = R.anim.mo_9cut_ch5_exp; break;
    		case 6:	nAnim = R.anim.mo_9cut_ch6_exp; break;
    		case 7:	nAnim = R.anim.mo_9cut_ch7_exp; break;
    		case 8:	nAnim = R.anim.mo_9cut_ch8_exp; break;
    		case 9:	nAnim = R.anim.mo_9cut_ch9_exp; break;
		}
    	try
    	{
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr9Cut.setVisibility(View.GONE);
					
					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}
  	
  	/**
  	 * Any nCh outside 1 to 12 falls back to the channel-1 animation for the current orientation.
  	 */
  	private void StartNvr12CutToSingleAnimation(int nCh)
  	{
    	ivMyLiveViewAnim.setVisibility(View.VISIBLE); //Enable animation
    	bSingleChProgress = true;
    	IsAnimating = true;

    	try
    	{
    		int nAnim = bPortrait ? R.anim.mo_12cut_ch1_exp:R.anim.mo_12cut_ch1_exp_h;
			switch(nCh)
			{
	    		case 1: nAnim = bPortrait ? R.anim.mo_12cut_ch1_exp:R.anim.mo_12cut_ch1_exp_h; break;
	    		case 2: nAnim = bPortrait ? R.anim.mo_12cut_ch2_exp:R.anim.mo_12cut_ch2_exp_h; break;
	    		case 3: nAnim = bPortrait ? R.anim.mo_12cut_ch3_exp:R.anim.mo_12cut_ch3_exp_h; break;
	    		case 4: nAnim = bPortrait ? R.anim.mo_12cut_ch4_exp:R.anim.mo_12cut_ch4_exp_h; break;
	    		case 5: nAnim = bPortrait ? R.anim.mo_12cut_ch5_exp:R.anim.mo_12cut_ch5_exp_h; break;
	    		case 6: nAnim = bPortrait ? R.anim.mo_12cut_ch6_exp:R.anim.mo_12cut_ch6_exp_h; break;
	    		case 7: nAnim = bPortrait ? R.anim.mo_12cut_ch7_exp:R.anim.mo_12cut_ch7_exp_h; break;
	    		case 8: nAnim = bPortrait ? R.anim.mo_12cut_ch8_exp:R.anim.mo_12cut_ch8_exp_h; break;
	    		case 9: nAnim = bPortrait ? R.anim.mo_12cut_ch9_exp:R.anim.mo_12cut_ch9_exp_h; break;
	    		case 10:nAnim = bPortrait ? R.anim.mo_12cut_ch10_exp:R.anim.mo_12cut_ch10_exp_h; break;
	    		case 11:nAnim = bPortrait ? R.anim.mo_12cut_ch11_exp:R.anim.mo_12cut_ch11_exp_h; break;
	    		case 12:nAnim = bPortrait ? R.anim.mo_12cut_ch12_exp:R.anim.mo_12cut_ch12_exp_h; break;
			}
	    	Animation am = AnimationUtils.loadAnimation(this, nAnim);
	    	am.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) {
					ivMyLiveView.setVisibility(View.VISIBLE);
					ivMyLiveViewAnim.setVisibility(View.GONE); //Disable Animation
					
					llLiveNvr12CutPort.setVisibility(View.GONE);
					llLiveNvr12CutLand.setVisibility(View.GONE);

					if(HW_DECODE)
						PutSurfaceView(true);
					IsAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
	    	ivMyLiveViewAnim.startAnimation(am);
    	}
    	catch(Exception e)
    	{e.printStackTrace();}
	}

}
