package com.brimelin.homesysvideo;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Live view screen for the mobile layout. Which tile views get bound depends on the device flags
 * and channel count held in o. Tile fields for layouts a device cannot show are never assigned.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine {

	/**
	 * These three are not looked up in showLiveViewPanel. They must already be assigned when it
	 * runs, or its first listener call throws.
	 */
	private ImageView ivMyLiveView, ivMyLiveViewAnim, ivGestureZoom;

	/**
	 * Each channel tile has a matching Empty view. Only fields whose branch in showLiveViewPanel
	 * was taken get assigned; the rest keep Java's default of null. Code touching a 12- or 16-tile
	 * field must apply the same channel-count and IsSuperDvr checks.
	 */
	private ImageView ivNvr2CutPortCh1, ivNvr2CutPortCh2,
			ivNvr2CutLandCh1, ivNvr2CutLandCh2, 
			ivNvr4CutCh1, ivNvr4CutCh2, 
			ivNvr4CutCh1Empty,
			ivNvr16CutCh1, ivNvr16CutCh2, ivNvr16CutCh3, ivNvr16CutCh4, ivNvr16CutCh5, ivNvr16CutCh6, ivNvr16CutCh7, ivNvr16CutCh8, ivNvr16CutCh9, 
			ivNvr16CutCh10, ivNvr16CutCh11, ivNvr16CutCh12, ivNvr16CutCh13, ivNvr16CutCh14, ivNvr16CutCh15, ivNvr16CutCh16, 
			ivNvr16CutCh1Empty, ivNvr16CutCh2Empty, ivNvr16CutCh3Empty, ivNvr16CutCh4Empty, ivNvr16CutCh5Empty, ivNvr16CutCh6Empty, 
			ivNvr16CutCh7Empty, ivNvr16CutCh8Empty, ivNvr16CutCh9Empty, ivNvr16CutCh10Empty, ivNvr16CutCh11Empty, ivNvr16CutCh12Empty, 
			ivNvr16CutCh13Empty, ivNvr16CutCh14Empty, ivNvr16CutCh15Empty, ivNvr16CutCh16Empty, 
			ivNvr12CutPortCh1, ivNvr12CutPortCh2, ivNvr12CutPortCh3, ivNvr12CutPortCh4, ivNvr12CutPortCh5, ivNvr12CutPortCh6,
			ivNvr12CutPortCh7, ivNvr12CutPortCh8, ivNvr12CutPortCh9, ivNvr12CutPortCh10, ivNvr12CutPortCh11, ivNvr12CutPortCh12,
			ivNvr12CutPortCh1Empty, ivNvr12CutPortCh2Empty, ivNvr12CutPortCh3Empty, ivNvr12CutPortCh4Empty, ivNvr12CutPortCh5Empty, 
			ivNvr12CutPortCh6Empty, ivNvr12CutPortCh7Empty, ivNvr12CutPortCh8Empty, ivNvr12CutPortCh9Empty, ivNvr12CutPortCh10Empty, 
			ivNvr12CutPortCh11Empty, ivNvr12CutPortCh12Empty,
			ivNvr12CutLandCh1, ivNvr12CutLandCh2, ivNvr12CutLandCh3, ivNvr12CutLandCh4, ivNvr12CutLandCh5, ivNvr12CutLandCh6, 
			ivNvr12CutLandCh7, ivNvr12CutLandCh8, ivNvr12CutLandCh9, ivNvr12CutLandCh10, ivNvr12CutLandCh11, ivNvr12CutLandCh12, 
			ivNvr12CutLandCh1Empty, ivNvr12CutLandCh2Empty, ivNvr12CutLandCh3Empty, ivNvr12CutLandCh4Empty, ivNvr12CutLandCh5Empty, 
			ivNvr12CutLandCh6Empty, ivNvr12CutLandCh7Empty, ivNvr12CutLandCh8Empty, ivNvr12CutLandCh9Empty, ivNvr12CutLandCh10Empty, 
			ivNvr12CutLandCh11Empty, ivNvr12CutLandCh12Empty;

	/**
	 * Decoded from drawables at the end of showLiveViewPanel, and only when o.IsDVR or o.IsIndep
	 * is set. Otherwise they keep whatever they held before, which is null if they were never
	 * loaded.
	 */
	private Bitmap bmCover, bmVLoss, bmNvrBoxAdd;

	/**
	 * Not created in showLiveViewPanel. It must be non-null before that method reaches its closing
	 * DVR or Indep block.
	 */
	private Paint paint;
	
	/**
	 * Wires touch handling and the multi-channel tile views for the current device, picks the
	 * loading layout, binds surface containers when hardware decoding is on, and loads overlay
	 * bitmaps. Every id used with a chained setOnTouchListener must exist in the current content
	 * view. findViewById returns null for a missing id, and the chained call would then throw
	 * NullPointerException.
	 */
	public void showLiveViewPanel()
	{
		ivMyLiveView.setOnTouchListener(touchMyLiveView);
		ivGestureZoom.setOnTouchListener(touchGestureZoom);
		ivQuickPTZ.setOnTouchListener(touchQuickPTZ);

		displayImgScale();

		// Multi-channel branch. Tiles are bound in tiers: 2 and 4 tiles always, 6 tiles from 6
		// channels, 9 from 8, 16 from 16, and 12 only for IsSuperDvr.
		if( o.IsIndep ) {

			// Portrait and landscape variants are bound together; orientation is not checked here.
			ivNvr2CutPortCh1 = (ImageView)findViewById(R.id.ivNvr2CutPortCh1);
			ivNvr2CutPortCh1.setOnTouchListener(touchMultiChView);
			ivNvr2CutPortCh2 = (ImageView)findViewById(R.id.ivNvr2CutPortCh2);
			ivNvr2CutPortCh2.setOnTouchListener(touchMultiChView);
			ivNvr2CutLandCh1 = (ImageView)findViewById(R.id.ivNvr2CutLandCh1);
			ivNvr2CutLandCh1.setOnTouchListener(touchMultiChView);
			ivNvr2CutLandCh2 = (ImageView)findViewById(R.id.ivNvr2CutLandCh2);
			ivNvr2CutLandCh2.setOnTouchListener(touchMultiChView);

			ivNvr4CutCh1 = (ImageView)findViewById(R.id.ivNvr4CutCh1);
			ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
			// Empty views get no touch listener, so only the live tiles react to touches. They all
			// go through the shared touchMultiChView, which has to tell tiles apart by the View it
			// receives.
			ivNvr4CutCh1Empty = (ImageView)findViewById(R.id.ivNvr4CutCh1Empty);

			ivNvr4CutCh2 = (ImageView)findViewById(R.id.ivNvr4CutCh2);
			ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh2Empty = (ImageView)findViewById(R.id.ivNvr4CutCh2Empty);

			ivNvr4CutCh3 = (ImageView)findViewById(R.id.ivNvr4CutCh3);
			ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh3Empty = (ImageView)findViewById(R.id.ivNvr4CutCh3Empty);

			ivNvr4CutCh4 = (ImageView)findViewById(R.id.ivNvr4CutCh4);
			ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh4Empty = (ImageView)findViewById(R.id.ivNvr4CutCh4Empty);

			if( o.VideoChNum >= 6 ) {
				ivNvr6CutPortCh1 = (ImageView)findViewById(R.id.ivNvr6CutPortCh1);
				ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh1Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh1Empty);

				ivNvr6CutPortCh2 = (ImageView)findViewById(R.id.ivNvr6CutPortCh2);
				ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh2Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh2Empty);

				ivNvr6CutPortCh3 = (ImageView)findViewById(R.id.ivNvr6CutPortCh3);
				ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh3Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh3Empty);

				ivNvr6CutPortCh4 = (ImageView)findViewById(R.id.ivNvr6CutPortCh4);
				ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh4Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh4Empty);

				ivNvr6CutPortCh5 = (ImageView)findViewById(R.id.ivNvr6CutPortCh5);
				ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh5Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh5Empty);

				ivNvr6CutPortCh6 = (ImageView)findViewById(R.id.ivNvr6CutPortCh6);
				ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh6Empty = (ImageView)findViewById(R.id.ivNvr6CutPortCh6Empty);

				ivNvr6CutLandCh1 = (ImageView)findViewById(R.id.ivNvr6CutLandCh1);
				ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh1Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh1Empty);

				ivNvr6CutLandCh2 = (ImageView)findViewById(R.id.ivNvr6CutLandCh2);
				ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh2Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh2Empty);

				ivNvr6CutLandCh3 = (ImageView)findViewById(R.id.ivNvr6CutLandCh3);
				ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh3Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh3Empty);

				ivNvr6CutLandCh4 = (ImageView)findViewById(R.id.ivNvr6CutLandCh4);
				ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh4Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh4Empty);

				ivNvr6CutLandCh5 = (ImageView)findViewById(R.id.ivNvr6CutLandCh5);
				ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh5Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh5Empty);

				ivNvr6CutLandCh6 = (ImageView)findViewById(R.id.ivNvr6CutLandCh6);
				ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh6Empty = (ImageView)findViewById(R.id.ivNvr6CutLandCh6Empty);

				// This block is nested inside the >= 6 block, as are the 16-tile and 12-tile
				// blocks below. None of them is bound when VideoChNum is under 6, whatever the
				// other flags say. A device with 8 to 15 channels gets the 9-tile set but not the
				// 16-tile set.
				if( o.VideoChNum >= 8 ) {
					ivNvr9CutCh1 = (ImageView)findViewById(R.id.ivNvr9CutCh1);
					ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh1Empty = (ImageView)findViewById(R.id.ivNvr9CutCh1Empty);
		
					ivNvr9CutCh2 = (ImageView)findViewById(R.id.ivNvr9CutCh2);
					ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh2Empty = (ImageView)findViewById(R.id.ivNvr9CutCh2Empty);
		
					ivNvr9CutCh3 = (ImageView)findViewById(R.id.ivNvr9CutCh3);
					ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh3Empty = (ImageView)findViewById(R.id.ivNvr9CutCh3Empty);
		
					ivNvr9CutCh4 = (ImageView)findViewById(R.id.ivNvr9CutCh4);
					ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh4Empty = (ImageView)findViewById(R.id.ivNvr9CutCh4Empty);
		
					ivNvr9CutCh5 = (ImageView)findViewById(R.id.ivNvr9CutCh5);
					ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh5Empty = (ImageView)findViewById(R.id.ivNvr9CutCh5Empty);
		
					ivNvr9CutCh6 = (ImageView)findViewById(R.id.ivNvr9CutCh6);
					ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh6Empty = (ImageView)findViewById(R.id.ivNvr9CutCh6Empty);
		
					ivNvr9CutCh7 = (ImageView)findViewById(R.id.ivNvr9CutCh7);
					ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh7Empty = (ImageView)findViewById(R.id.ivNvr9CutCh7Empty);
		
					ivNvr9CutCh8 = (ImageView)findViewById(R.id.ivNvr9CutCh8);
					ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh8Empty = (ImageView)findViewById(R.id.ivNvr9CutCh8Empty);
		
					ivNvr9CutCh9 = (ImageView)findViewById(R.id.ivNvr9CutCh9);
					ivNvr9CutCh9.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh9Empty = (ImageView)findViewById(R.id.ivNvr9CutCh9Empty);
				}

				// Not nested in the >= 8 check above. Since 16 >= 8, both the 9-tile and 16-tile
				// sets are bound at 16 channels or more.
				if( o.VideoChNum >= 16 ) {
					ivNvr16CutCh1 = (ImageView)findViewById(R.id.ivNvr16CutCh1);
					ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh1Empty = (ImageView)findViewById(R.id.ivNvr16CutCh1Empty);
		
					ivNvr16CutCh2 = (ImageView)findViewById(R.id.ivNvr16CutCh2);
					ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh2Empty = (ImageView)findViewById(R.id.ivNvr16CutCh2Empty);
		
					ivNvr16CutCh3 = (ImageView)findViewById(R.id.ivNvr16CutCh3);
					ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh3Empty = (ImageView)findViewById(R.id.ivNvr16CutCh3Empty);
		
					ivNvr16CutCh4 = (ImageView)findViewById(R.id.ivNvr16CutCh4);
					ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh4Empty = (ImageView)findViewById(R.id.ivNvr16CutCh4Empty);
		
					ivNvr16CutCh5 = (ImageView)findViewById(R.id.ivNvr16CutCh5);
					ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh5Empty = (ImageView)findViewById(R.id.ivNvr16CutCh5Empty);
		
					ivNvr16CutCh6 = (ImageView)findViewById(R.id.ivNvr16CutCh6);
					ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh6Empty = (ImageView)findViewById(R.id.ivNvr16CutCh6Empty);
		
					ivNvr16CutCh7 = (ImageView)findViewById(R.id.ivNvr16CutCh7);
					ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh7Empty = (ImageView)findViewById(R.id.ivNvr16CutCh7Empty);
		
					ivNvr16CutCh8 = (ImageView)findViewById(R.id.ivNvr16CutCh8);
					ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh8Empty = (ImageView)findViewById(R.id.ivNvr16CutCh8Empty);
		
					ivNvr16CutCh9 = (ImageView)findViewById(R.id.ivNvr16CutCh9);
					ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh9Empty = (ImageView)findViewById(R.id.ivNvr16CutCh9Empty);
		
					ivNvr16CutCh10 = (ImageView)findViewById(R.id.ivNvr16CutCh10);
					ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh10Empty = (ImageView)findViewById(R.id.ivNvr16CutCh10Empty);
		
					ivNvr16CutCh11 = (ImageView)findViewById(R.id.ivNvr16CutCh11);
					ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh11Empty = (ImageView)findViewById(R.id.ivNvr16CutCh11Empty);
		
					ivNvr16CutCh12 = (ImageView)findViewById(R.id.ivNvr16CutCh12);
					ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh12Empty = (ImageView)findViewById(R.id.ivNvr16CutCh12Empty);
		
					ivNvr16CutCh13 = (ImageView)findViewById(R.id.ivNvr16CutCh13);
					ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh13Empty = (ImageView)findViewById(R.id.ivNvr16CutCh13Empty);
		
					ivNvr16CutCh14 = (ImageView)findViewById(R.id.ivNvr16CutCh14);
					ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh14Empty = (ImageView)findViewById(R.id.ivNvr16CutCh14Empty);
		
					ivNvr16CutCh15 = (ImageView)findViewById(R.id.ivNvr16CutCh15);
					ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh15Empty = (ImageView)findViewById(R.id.ivNvr16CutCh15Empty);
		
					ivNvr16CutCh16 = (ImageView)findViewById(R.id.ivNvr16CutCh16);
					ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
					ivNvr16CutCh16Empty = (ImageView)findViewById(R.id.ivNvr16CutCh16Empty);
				}

				// Within the >= 6 tier this depends only on IsSuperDvr, with no further
				// channel-count check.
				if (o.IsSuperDvr) {
					ivNvr12CutPortCh1 = (ImageView)findViewById(R.id.ivNvr12CutPortCh1);
					ivNvr12CutPortCh1.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh1Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh1Empty);

					ivNvr12CutPortCh2 = (ImageView)findViewById(R.id.ivNvr12CutPortCh2);
					ivNvr12CutPortCh2.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh2Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh2Empty);
					
					ivNvr12CutPortCh3 = (ImageView)findViewById(R.id.ivNvr12CutPortCh3);
					ivNvr12CutPortCh3.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh3Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh3Empty);
					
					ivNvr12CutPortCh4 = (ImageView)findViewById(R.id.ivNvr12CutPortCh4);
					ivNvr12CutPortCh4.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh4Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh4Empty);
					
					ivNvr12CutPortCh5 = (ImageView)findViewById(R.id.ivNvr12CutPortCh5);
					ivNvr12CutPortCh5.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh5Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh5Empty);
					
					ivNvr12CutPortCh6 = (ImageView)findViewById(R.id.ivNvr12CutPortCh6);
					ivNvr12CutPortCh6.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh6Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh6Empty);
					
					ivNvr12CutPortCh7 = (ImageView)findViewById(R.id.ivNvr12CutPortCh7);
					ivNvr12CutPortCh7.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh7Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh7Empty);
					
					ivNvr12CutPortCh8 = (ImageView)findViewById(R.id.ivNvr12CutPortCh8);
					ivNvr12CutPortCh8.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh8Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh8Empty);
					
					ivNvr12CutPortCh9 = (ImageView)findViewById(R.id.ivNvr12CutPortCh9);
					ivNvr12CutPortCh9.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh9Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh9Empty);
					
					ivNvr12CutPortCh10 = (ImageView)findViewById(R.id.ivNvr12CutPortCh10);
					ivNvr12CutPortCh10.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh10Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh10Empty);
					
					ivNvr12CutPortCh11 = (ImageView)findViewById(R.id.ivNvr12CutPortCh11);
					ivNvr12CutPortCh11.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh11Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh11Empty);
					
					ivNvr12CutPortCh12 = (ImageView)findViewById(R.id.ivNvr12CutPortCh12);
					ivNvr12CutPortCh12.setOnTouchListener(touchMultiChView);
					ivNvr12CutPortCh12Empty = (ImageView)findViewById(R.id.ivNvr12CutPortCh12Empty);
					
					ivNvr12CutLandCh1 = (ImageView)findViewById(R.id.ivNvr12CutLandCh1);
					ivNvr12CutLandCh1.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh1Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh1Empty);

					ivNvr12CutLandCh2 = (ImageView)findViewById(R.id.ivNvr12CutLandCh2);
					ivNvr12CutLandCh2.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh2Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh2Empty);
					
					ivNvr12CutLandCh3 = (ImageView)findViewById(R.id.ivNvr12CutLandCh3);
					ivNvr12CutLandCh3.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh3Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh3Empty);
					
					ivNvr12CutLandCh4 = (ImageView)findViewById(R.id.ivNvr12CutLandCh4);
					ivNvr12CutLandCh4.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh4Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh4Empty);
					
					ivNvr12CutLandCh5 = (ImageView)findViewById(R.id.ivNvr12CutLandCh5);
					ivNvr12CutLandCh5.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh5Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh5Empty);
					
					ivNvr12CutLandCh6 = (ImageView)findViewById(R.id.ivNvr12CutLandCh6);
					ivNvr12CutLandCh6.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh6Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh6Empty);
					
					ivNvr12CutLandCh7 = (ImageView)findViewById(R.id.ivNvr12CutLandCh7);
					ivNvr12CutLandCh7.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh7Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh7Empty);
					
					ivNvr12CutLandCh8 = (ImageView)findViewById(R.id.ivNvr12CutLandCh8);
					ivNvr12CutLandCh8.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh8Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh8Empty);
					
					ivNvr12CutLandCh9 = (ImageView)findViewById(R.id.ivNvr12CutLandCh9);
					ivNvr12CutLandCh9.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh9Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh9Empty);
					
					ivNvr12CutLandCh10 = (ImageView)findViewById(R.id.ivNvr12CutLandCh10);
					ivNvr12CutLandCh10.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh10Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh10Empty);
					
					ivNvr12CutLandCh11 = (ImageView)findViewById(R.id.ivNvr12CutLandCh11);
					ivNvr12CutLandCh11.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh11Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh11Empty);
					
					ivNvr12CutLandCh12 = (ImageView)findViewById(R.id.ivNvr12CutLandCh12);
					ivNvr12CutLandCh12.setOnTouchListener(touchMultiChView);
					ivNvr12CutLandCh12Empty = (ImageView)findViewById(R.id.ivNvr12CutLandCh12Empty);
				}
			}

			// The numeric prefixes tell the two branches apart in the log.
			LOG(TypeDefine.LL.V, "11111 o.VideoChNum = " + o.VideoChNum);
			// Order matters. The >= 6 test comes first, so the 2-tile layout is chosen only for an
			// NvrBox with exactly 2 channels. Every other count below 6, including 0 and 1, falls
			// to the 4-tile layout.
			if( o.VideoChNum >= 6 )
				SetLoadingImageNvr6Cut();
			else if( o.IsNvrBox && o.VideoChNum == 2 )
				SetLoadingImageNvr2Cut();
			else {
				// Only the 4-tile container is made visible in this method; the other two paths
				// change no visibility here.
				llLiveNvr4Cut.setVisibility(View.VISIBLE);
				SetLoadingImageNvr4Cut();
			}

			// FIT_XY stretches the image to the view's bounds on both axes and ignores the aspect
			// ratio, so each frame fills the view edge to edge.
			ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
			ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else {

			// Single-view branch: the main view is shown, and DVR tiles, if any, only get
			// listeners.
			LOG(TypeDefine.LL.V, "22222 o.VideoChNum = " + o.VideoChNum);
			ivMyLiveView.setVisibility(View.VISIBLE);

			SetLoadingImageSingleCh();
			// These tiles are looked up inline and not kept in fields, so only their touch
			// listeners are set. All 29 ids (4 + 9 + 16) must exist in the layout whenever o.IsDVR
			// is true.
			if( o.IsDVR ) {
				((ImageView)findViewById(R.id.ivDepDvr4CutCh1)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr4CutCh2)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr4CutCh3)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr4CutCh4)).setOnTouchListener(touchMultiChView);
	
				((ImageView)findViewById(R.id.ivDepDvr9CutCh1)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh2)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh3)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh4)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh5)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh6)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh7)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh8)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr9CutCh9)).setOnTouchListener(touchMultiChView);
	
				((ImageView)findViewById(R.id.ivDepDvr16CutCh1)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh2)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh3)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh4)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh5)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh6)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh7)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh8)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh9)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh10)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh11)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh12)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh13)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh14)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh15)).setOnTouchListener(touchMultiChView);
				((ImageView)findViewById(R.id.ivDepDvr16CutCh16)).setOnTouchListener(touchMultiChView);
			}
		}

		// Containers 1 to 16 are always looked up when HW_DECODE is on, and 17 to 36 only for
		// IsSuperDvr. Those twenty fields are not assigned here on other devices. These results
		// are not dereferenced in this method, so a missing id just leaves a null field rather
		// than throwing.
		if( HW_DECODE ) {
			llSurfaceViewCh1 = (LinearLayout)findViewById(R.id.llSurfaceViewCh1);
			llSurfaceViewCh2 = (LinearLayout)findViewById(R.id.llSurfaceViewCh2);
			llSurfaceViewCh3 = (LinearLayout)findViewById(R.id.llSurfaceViewCh3);
			llSurfaceViewCh4 = (LinearLayout)findViewById(R.id.llSurfaceViewCh4);
			llSurfaceViewCh5 = (LinearLayout)findViewById(R.id.llSurfaceViewCh5);
			llSurfaceViewCh6 = (LinearLayout)findViewById(R.id.llSurfaceViewCh6);
			llSurfaceViewCh7 = (LinearLayout)findViewById(R.id.llSurfaceViewCh7);
			llSurfaceViewCh8 = (LinearLayout)findViewById(R.id.llSurfaceViewCh8);
			llSurfaceViewCh9 = (LinearLayout)findViewById(R.id.llSurfaceViewCh9);
			llSurfaceViewCh10 = (LinearLayout)findViewById(R.id.llSurfaceViewCh10);
			llSurfaceViewCh11 = (LinearLayout)findViewById(R.id.llSurfaceViewCh11);
			llSurfaceViewCh12 = (LinearLayout)findViewById(R.id.llSurfaceViewCh12);
			llSurfaceViewCh13 = (LinearLayout)findViewById(R.id.llSurfaceViewCh13);
			llSurfaceViewCh14 = (LinearLayout)findViewById(R.id.llSurfaceViewCh14);
			llSurfaceViewCh15 = (LinearLayout)findViewById(R.id.llSurfaceViewCh15);
			llSurfaceViewCh16 = (LinearLayout)findViewById(R.id.llSurfaceViewCh16);
			if (o.IsSuperDvr) {
				llSurfaceViewCh17 = (LinearLayout)findViewById(R.id.llSurfaceViewCh17);
				llSurfaceViewCh18 = (LinearLayout)findViewById(R.id.llSurfaceViewCh18);
				llSurfaceViewCh19 = (LinearLayout)findViewById(R.id.llSurfaceViewCh19);
				llSurfaceViewCh20 = (LinearLayout)findViewById(R.id.llSurfaceViewCh20);
				llSurfaceViewCh21 = (LinearLayout)findViewById(R.id.llSurfaceViewCh21);
				llSurfaceViewCh22 = (LinearLayout)findViewById(R.id.llSurfaceViewCh22);
				llSurfaceViewCh23 = (LinearLayout)findViewById(R.id.llSurfaceViewCh23);
				llSurfaceViewCh24 = (LinearLayout)findViewById(R.id.llSurfaceViewCh24);
				llSurfaceViewCh25 = (LinearLayout)findViewById(R.id.llSurfaceViewCh25);
				llSurfaceViewCh26 = (LinearLayout)findViewById(R.id.llSurfaceViewCh26);
				llSurfaceViewCh27 = (LinearLayout)findViewById(R.id.llSurfaceViewCh27);
				llSurfaceViewCh28 = (LinearLayout)findViewById(R.id.llSurfaceViewCh28);
				llSurfaceViewCh29 = (LinearLayout)findViewById(R.id.llSurfaceViewCh29);
				llSurfaceViewCh30 = (LinearLayout)findViewById(R.id.llSurfaceViewCh30);
				llSurfaceViewCh31 = (LinearLayout)findViewById(R.id.llSurfaceViewCh31);
				llSurfaceViewCh32 = (LinearLayout)findViewById(R.id.llSurfaceViewCh32);
				llSurfaceViewCh33 = (LinearLayout)findViewById(R.id.llSurfaceViewCh33);
				llSurfaceViewCh34 = (LinearLayout)findViewById(R.id.llSurfaceViewCh34);
				llSurfaceViewCh35 = (LinearLayout)findViewById(R.id.llSurfaceViewCh35);
				llSurfaceViewCh36 = (LinearLayout)findViewById(R.id.llSurfaceViewCh36);
			}
			
			// Runs after every container lookup in this method, so the fields it may read are
			// already set for the current device.
			GenSurfaceView();
		}

		// Same device gate as the tile binding: only DVR and Indep devices get the stroke paint
		// and the overlay bitmaps.
		if( o.IsDVR || o.IsIndep ) {
			// ARGB 0xff787878 is a fully opaque gray with red, green and blue each 0x78 (120 of
			// 255). STROKE makes anything drawn with this paint an outline only.
			paint.setColor(0xff787878);
			paint.setStyle(Paint.Style.STROKE);
			// decodeResource returns null when a resource cannot be decoded, so users of these
			// bitmaps can see null. Each call decodes fresh bitmaps and replaces the previous
			// references.
			bmCover = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_cover);
			bmVLoss = BitmapFactory.decodeResource(getResources(), R.drawable.dvr_video_loss);
			bmNvrBoxAdd = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_nvr_ch);
		}
	}

}
