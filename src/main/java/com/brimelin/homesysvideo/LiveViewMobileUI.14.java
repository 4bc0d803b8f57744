package com.brimelin.homesysvideo;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LiveViewMobileUI extends Activity implements TypeDefine
{

	public boolean HW_DECODE = false;

	public boolean bPortrait = true;

	// per-slot hardware decode state and last decoded frames
	public int[] HwDecodeSlotEn;
	/**
	 * Parallel to HwDecodeSlotEn by index. An entry stays null until a frame has been decoded for
	 * that slot.
	 */
	public Bitmap[] bmpHwDecodeSlotTmp;

	//----- ui layouts -----//
	private ImageView ivMyLiveView = null;

	private ImageView ivNvr4CutCh1 = null;
	private ImageView ivNvr4CutCh2 = null;
	private ImageView ivNvr4CutCh3 = null;
	private ImageView ivNvr4CutCh4 = null;

	private ImageView ivNvr9CutCh1 = null;
	private ImageView ivNvr9CutCh2 = null;
	private ImageView ivNvr9CutCh3 = null;
	private ImageView ivNvr9CutCh4 = null;
	private ImageView ivNvr9CutCh5 = null;
	private ImageView ivNvr9CutCh6 = null;
	private ImageView ivNvr9CutCh7 = null;
	private ImageView ivNvr9CutCh8 = null;
	private ImageView ivNvr9CutCh9 = null;

	private ImageView ivNvr16CutCh1 = null;
	private ImageView ivNvr16CutCh2 = null;
	private ImageView ivNvr16CutCh3 = null;
	private ImageView ivNvr16CutCh4 = null;
	private ImageView ivNvr16CutCh5 = null;
	private ImageView ivNvr16CutCh6 = null;
	private ImageView ivNvr16CutCh7 = null;
	private ImageView ivNvr16CutCh8 = null;
	private ImageView ivNvr16CutCh9 = null;
	private ImageView ivNvr16CutCh10 = null;
	private ImageView ivNvr16CutCh11 = null;
	private ImageView ivNvr16CutCh12 = null;
	private ImageView ivNvr16CutCh13 = null;
	private ImageView ivNvr16CutCh14 = null;
	private ImageView ivNvr16CutCh15 = null;
	private ImageView ivNvr16CutCh16 = null;

	private ImageView ivNvr6CutPortCh1 = null;
	private ImageView ivNvr6CutPortCh2 = null;
	private ImageView ivNvr6CutPortCh3 = null;
	private ImageView ivNvr6CutPortCh4 = null;
	private ImageView ivNvr6CutPortCh5 = null;
	private ImageView ivNvr6CutPortCh6 = null;

	// for 6-cut landscape mode
	private ImageView ivNvr6CutLandCh1 = null;
	private ImageView ivNvr6CutLandCh2 = null;
	private ImageView ivNvr6CutLandCh3 = null;
	private ImageView ivNvr6CutLandCh4 = null;
	private ImageView ivNvr6CutLandCh5 = null;
	private ImageView ivNvr6CutLandCh6 = null;
	private LinearLayout llLiveNvr6CutLand = null;
	private LinearLayout llLiveNvr6CutLandEmpty = null;

	private ImageView ivNvr12CutPortCh1 = null;
	private ImageView ivNvr12CutPortCh2 = null;
	private ImageView ivNvr12CutPortCh3 = null;
	private ImageView ivNvr12CutPortCh4 = null;
	private ImageView ivNvr12CutPortCh5 = null;
	private ImageView ivNvr12CutPortCh6 = null;
	private ImageView ivNvr12CutPortCh7 = null;
	private ImageView ivNvr12CutPortCh8 = null;
	private ImageView ivNvr12CutPortCh9 = null;
	private ImageView ivNvr12CutPortCh10 = null;
	private ImageView ivNvr12CutPortCh11 = null;
	private ImageView ivNvr12CutPortCh12 = null;
	// for 12-cut landscape mode
	private ImageView ivNvr12CutLandCh1 = null;
	private ImageView ivNvr12CutLandCh2 = null;
	private ImageView ivNvr12CutLandCh3 = null;
	private ImageView ivNvr12CutLandCh4 = null;
	private ImageView ivNvr12CutLandCh5 = null;
	private ImageView ivNvr12CutLandCh6 = null;
	private ImageView ivNvr12CutLandCh7 = null;
	private ImageView ivNvr12CutLandCh8 = null;
	private ImageView ivNvr12CutLandCh9 = null;
	private ImageView ivNvr12CutLandCh10 = null;
	private ImageView ivNvr12CutLandCh11 = null;
	private ImageView ivNvr12CutLandCh12 = null;
	
	private ImageView ivNvr2CutPortCh1 = null;
	private ImageView ivNvr2CutPortCh2 = null;
	private ImageView ivNvr2CutLandCh1 = null;
	private ImageView ivNvr2CutLandCh2 = null;

	//----- Linear layouts -----//
	private LinearLayout llLiveNvr4Cut = null;
	private LinearLayout llLiveNvr4CutEmpty = null;
	private LinearLayout llLiveNvr9Cut = null;
	private LinearLayout llLiveNvr9CutEmpty = null;
	private LinearLayout llLiveNvr6CutPort = null;
	private LinearLayout llLiveNvr6CutPortEmpty = null;

	//---Linear layouts for DEP dvr---//
	private LinearLayout llDepDvr4Cut = null;

	//----- animation flag, set while a slide animation is playing -----//
	public boolean IsAnimating = false;

	public Callback cb;

	/**
	 * Repaints each tile of the active multi-channel layout with the last hardware-decoded frame
	 * for its slot. The layout is chosen by nSlot, and any other value does nothing.
	 */
	private void MultiChCutHwTempBitmap(int nSlot)
	{
		int subch;
		ImageView img_obj;

		switch(nSlot)
		{
		case 8017: // 4-cut
			for(int i=0; i<4; i++)
			{
				subch = getSubChByChNo(i+1);
				// getSubChByChNo returns a 1-based slot number, so slot n uses index n-1 in both
				// per-slot arrays. Slots past the end of HwDecodeSlotEn are skipped, and
				// bmpHwDecodeSlotTmp must be at least as long.
				if( subch > HwDecodeSlotEn.length )
					continue;

				// Only tiles whose slot has hardware decoding on (value 1) and already holds a
				// decoded frame get repainted. Other tiles keep their current image.
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					img_obj = ivNvr4CutCh1;
					break;

				case 1:
					img_obj = ivNvr4CutCh2;
					break;

				case 2:
					img_obj = ivNvr4CutCh3;
					break;

				case 3:
					img_obj = ivNvr4CutCh4;
					break;

				// The loop bound keeps i within the listed cases, so this null is never reached. A
				// new loop bound needs a matching case, or setImageBitmap throws.
				default:
					img_obj = null;
					break;
				}
				
				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;	
			
		case 8020: // 6-cut
			for(int i=0; i<6; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					// The 6-, 12- and 2-cut layouts have separate portrait and landscape tile
					// sets. bPortrait must match the layout currently shown, or frames go to the
					// hidden set.
					if(bPortrait)
						img_obj = ivNvr6CutPortCh1;
					else
						img_obj = ivNvr6CutLandCh1;
					break;
					
				case 1:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh2;
					else
						img_obj = ivNvr6CutLandCh2;
					break;
					
				case 2:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh3;
					else
						img_obj = ivNvr6CutLandCh3;
					break;
					
				case 3:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh4;
					else
						img_obj = ivNvr6CutLandCh4;
					break;
					
				case 4:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh5;
					else
						img_obj = ivNvr6CutLandCh5;
					break;
					
				case 5:
					if(bPortrait)
						img_obj = ivNvr6CutPortCh6;
					else
						img_obj = ivNvr6CutLandCh6;
					break;

				default:
					img_obj = null;
					break;
				}
				
				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;	
			
		case 8018: // 9-cut
			for(int i=0; i<9; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					img_obj = ivNvr9CutCh1;
					break;
					
				case 1:
					img_obj = ivNvr9CutCh2;
					break;
					
				case 2:
					img_obj = ivNvr9CutCh3;
					break;
					
				case 3:
					img_obj = ivNvr9CutCh4;
					break;

				case 4:
					img_obj = ivNvr9CutCh5;
					break;
	
				case 5:
					img_obj = ivNvr9CutCh6;
					break;
					
				case 6:
					img_obj = ivNvr9CutCh7;
					break;
					
				case 7:
					img_obj = ivNvr9CutCh8;
					break;
					
				case 8:
					img_obj = ivNvr9CutCh9;
					break;

				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;

		case 8019: // 16-cut
			for(int i=0; i<16; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					img_obj = ivNvr16CutCh1;
					break;
					
				case 1:
					img_obj = ivNvr16CutCh2;
					break;
					
				case 2:
					img_obj = ivNvr16CutCh3;
					break;
					
				case 3:
					img_obj = ivNvr16CutCh4;
					break;

				case 4:
					img_obj = ivNvr16CutCh5;
					break;
	
				case 5:
					img_obj = ivNvr16CutCh6;
					break;
					
				case 6:
					img_obj = ivNvr16CutCh7;
					break;
					
				case 7:
					img_obj = ivNvr16CutCh8;
					break;
					
				case 8:
					img_obj = ivNvr16CutCh9;
					break;

				case 9:
					img_obj = ivNvr16CutCh10;
					break;

				case 10:
					img_obj = ivNvr16CutCh11;
					break;

				case 11:
					img_obj = ivNvr16CutCh12;
					break;

				case 12:
					img_obj = ivNvr16CutCh13;
					break;

				case 13:
					img_obj = ivNvr16CutCh14;
					break;

				case 14:
					img_obj = ivNvr16CutCh15;
					break;

				case 15:
					img_obj = ivNvr16CutCh16;
					break;

				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;

		case 8021: // 12-cut
			for(int i=0; i<12; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh1;
					else
						img_obj = ivNvr12CutLandCh1;
					break;
					
				case 1:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh2;
					else
						img_obj = ivNvr12CutLandCh2;
					break;
					
				case 2:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh3;
					else
						img_obj = ivNvr12CutLandCh3;
					break;
					
				case 3:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh4;
					else
						img_obj = ivNvr12CutLandCh4;
					break;

				case 4:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh5;
					else
						img_obj = ivNvr12CutLandCh5;
					break;
	
				case 5:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh6;
					else
						img_obj = ivNvr12CutLandCh6;
					break;
					
				case 6:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh7;
					else
						img_obj = ivNvr12CutLandCh7;
					break;
					
				case 7:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh8;
					else
						img_obj = ivNvr12CutLandCh8;
					break;
					
				case 8:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh9;
					else
						img_obj = ivNvr12CutLandCh9;
					break;

				case 9:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh10;
					else
						img_obj = ivNvr12CutLandCh10;
					break;

				case 10:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh11;
					else
						img_obj = ivNvr12CutLandCh11;
					break;

				case 11:
					if(bPortrait)
						img_obj = ivNvr12CutPortCh12;
					else
						img_obj = ivNvr12CutLandCh12;
					break;

				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}
			break;
		case 8023: // 2-cut
			for(int i=0; i<2; i++)
			{
				subch = getSubChByChNo(i+1);
				if( subch > HwDecodeSlotEn.length )
					continue;
				
				if(HwDecodeSlotEn[subch-1] != 1 || bmpHwDecodeSlotTmp[subch-1] == null)
					continue;

				switch(i)
				{
				case 0:
					if(bPortrait)
						img_obj = ivNvr2CutPortCh1;
					else
						img_obj = ivNvr2CutLandCh1;
					break;
					
				case 1:
					if(bPortrait)
						img_obj = ivNvr2CutPortCh2;
					else
						img_obj = ivNvr2CutLandCh2;
					break;
					
				default:
					img_obj = null;
					break;
				}

				img_obj.setImageBitmap(bmpHwDecodeSlotTmp[subch-1]);
			}		
		}
	}
	
	/*
		@description		Animation event for dep dvr full slot
	*/
	private void StartDvrDep4CutMoveAnimation(int direction)
	{
		// The DEP 4-cut layout stays hidden for the whole slide and is shown again only in
		// onAnimationEnd.
		llDepDvr4Cut.setVisibility(View.GONE);
		
		// getWidth is 0 before the view has been laid out, and then both animations move nothing.
		int w = ivMyLiveView.getWidth();
		// The outgoing view slides by w and the empty panel slides in from the opposite side. For
		// w = 1080 it moves 0→1080 while the panel moves -1080→0. With direction 25 it is 0→-1080
		// and 1080→0.
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		// Both animations use the same 800 ms, so the outgoing and incoming panels stay edge to
		// edge while they move.
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				// IsAnimating is cleared only here. If the animation never ends, the flag stays
				// set.
				IsAnimating = false;

				cb.toSetPassAll(false);

				// The placeholder panel is visible only for the length of the slide.
				llLiveNvr4CutEmpty.setVisibility(View.GONE);
				llDepDvr4Cut.setVisibility(View.VISIBLE);

				SetLoadingImageSingleCh();
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		ivMyLiveView.setAnimation(tranAnim);
		tranAnim.startNow();

		// The empty panel must be visible before its animation starts, or it slides in invisibly.
		llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llLiveNvr4CutEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}	
	
	/*
		@description		Animation event for the 4-cut layout
	*/
	private void StartNvr4CutMoveAnimation(int direction)
	{
		// The 4-cut tiles are set to their empty image before sliding, so stale frames do not move
		// off screen. Loading images replace them when the slide ends.
		SetEmptyImageNvr4Cut();

		int w = llLiveNvr4Cut.getWidth();
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				IsAnimating = false;

				cb.toSetPassAll(false);
				showChTitle();
				
				llLiveNvr4CutEmpty.setVisibility(View.GONE);

				SetLoadingImageNvr4Cut();

				// With hardware decoding the surface view is placed only after the slide finishes,
				// so it does not draw over the moving panels.
				if(HW_DECODE)
					PutSurfaceView(false);
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		llLiveNvr4Cut.setAnimation(tranAnim);
		tranAnim.startNow();

		llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llLiveNvr4CutEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}

	/*
		@description		Animation event for the 6-cut layout
	*/
	private void StartNvr6CutMoveAnimation(int direction)
	{
		SetEmptyImageNvr6Cut();
		// Declared final because the end listener below captures it.
		final LinearLayout llObjEmpty;
		// The portrait or landscape container is picked once at start. The listener hides the same
		// empty panel that was shown, even if bPortrait changes during the slide.
		LinearLayout llObj = (bPortrait) ? llLiveNvr6CutPort : llLiveNvr6CutLand;
		llObjEmpty = (bPortrait) ? llLiveNvr6CutPortEmpty : llLiveNvr6CutLandEmpty;

		// The slide distance comes from whichever 6-cut container is active.
		int w = llObj.getWidth();
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				IsAnimating = false;

				cb.toSetPassAll(false);
				showChTitle();
				
				llObjEmpty.setVisibility(View.GONE);

				SetLoadingImageNvr6Cut();

				if(HW_DECODE)
					PutSurfaceView(false);
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		llObj.setAnimation(tranAnim);
		tranAnim.startNow();

		llObjEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llObjEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}

	/*
		@description		Animation event for the 9-cut layout
	*/
	private void StartNvr9CutMoveAnimation(int direction)
	{
		// Same sequence as the 4-cut slide, using the 9-cut container and its empty panel.
		SetEmptyImageNvr9Cut();

		int w = llLiveNvr9Cut.getWidth();
		if(direction == 25) w *= -1;
		
		TranslateAnimation tranAnim = new TranslateAnimation(0, w, 0, 0);
		tranAnim.setDuration(800);
		tranAnim.setRepeatCount(0);
		tranAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				IsAnimating = false;

				cb.toSetPassAll(false);
				showChTitle();
				
				llLiveNvr9CutEmpty.setVisibility(View.GONE);

				SetLoadingImageNvr9Cut();

				if(HW_DECODE)
					PutSurfaceView(false);
			}
			
			public void onAnimationRepeat(Animation animation){ }
			
			public void onAnimationStart(Animation animation){ }
		});			

		llLiveNvr9Cut.setAnimation(tranAnim);
		tranAnim.startNow();

		llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);

		TranslateAnimation tranAnim2 = new TranslateAnimation(w*-1, 0, 0, 0);
		tranAnim2.setDuration(800);
		tranAnim2.setRepeatCount(0);
		llLiveNvr9CutEmpty.setAnimation(tranAnim2);
		tranAnim2.startNow();
	}
}
