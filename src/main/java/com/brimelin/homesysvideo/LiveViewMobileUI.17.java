package com.brimelin.homesysvideo;
import android.app.Activity;
import android.widget.ImageView;

public class LiveViewMobileUI extends Activity implements TypeDefine{

	public LiveOO o = new LiveOO();
	/**
	 * MAX_CH is static and not final. Lowering it shortens the loading loops for the 12 and 16
	 * grids, but not the fixed-length empty-image loops.
	 */
	public static int MAX_CH = 36;

	//分割畫面
	private ImageView ivNvr12CutLandCh1, ivNvr12CutLandCh2,
			ivNvr12CutLandCh3, ivNvr12CutLandCh4,
			ivNvr12CutLandCh5, ivNvr12CutLandCh6,
			ivNvr12CutLandCh7, ivNvr12CutLandCh8,
			ivNvr12CutLandCh9, ivNvr12CutLandCh10,
			ivNvr12CutLandCh11, ivNvr12CutLandCh12;
	private ImageView ivNvr12CutPortCh1, ivNvr12CutPortCh2,
			ivNvr12CutPortCh3, ivNvr12CutPortCh4,
			ivNvr12CutPortCh5, ivNvr12CutPortCh6,
			ivNvr12CutPortCh7, ivNvr12CutPortCh8,
			ivNvr12CutPortCh9, ivNvr12CutPortCh10,
			ivNvr12CutPortCh11, ivNvr12CutPortCh12;

	//實況預覽
	private ImageView ivNvr4CutCh1Empty,ivNvr4CutCh2Empty,
		ivNvr4CutCh3Empty,ivNvr4CutCh4Empty;
	private ImageView ivNvr6CutPortCh1Empty,ivNvr6CutPortCh2Empty,
		ivNvr6CutPortCh3Empty,ivNvr6CutPortCh4Empty,ivNvr6CutPortCh5Empty,
		ivNvr6CutPortCh6Empty;
	private ImageView ivNvr6CutLandCh1Empty,ivNvr6CutLandCh2Empty,
			ivNvr6CutLandCh3Empty,ivNvr6CutLandCh4Empty,ivNvr6CutLandCh5Empty,
			ivNvr6CutLandCh6Empty;
	private ImageView ivNvr12CutPortCh1Empty,ivNvr12CutPortCh2Empty,
			ivNvr12CutPortCh3Empty,ivNvr12CutPortCh4Empty, ivNvr12CutPortCh5Empty,
			ivNvr12CutPortCh6Empty,ivNvr12CutPortCh7Empty,ivNvr12CutPortCh8Empty,
			ivNvr12CutPortCh10Empty,
			ivNvr12CutPortCh11Empty,ivNvr12CutPortCh12Empty;
	private ImageView ivNvr12CutLandCh1Empty,ivNvr12CutLandCh2Empty,
			ivNvr12CutLandCh3Empty,ivNvr12CutLandCh4Empty, ivNvr12CutLandCh5Empty,
			ivNvr12CutLandCh6Empty,ivNvr12CutLandCh7Empty,ivNvr12CutLandCh8Empty,
			ivNvr12CutLandCh9Empty,ivNvr12CutLandCh10Empty,
			ivNvr12CutLandCh11Empty,ivNvr12CutLandCh12Empty;
	private ImageView ivNvr9CutCh1Empty,ivNvr9CutCh2Empty,
		ivNvr9CutCh3Empty,ivNvr9CutCh4Empty, ivNvr9CutCh5Empty,
		ivNvr9CutCh6Empty,ivNvr9CutCh7Empty,ivNvr9CutCh8Empty,
		ivNvr9CutCh9Empty;
	private ImageView ivNvr16CutCh1,ivNvr16CutCh2,ivNvr16CutCh3,
	ivNvr16CutCh4,ivNvr16CutCh5,ivNvr16CutCh6,
	ivNvr16CutCh7,ivNvr16CutCh8,ivNvr16CutCh9,
	ivNvr16CutCh10,ivNvr16CutCh11,ivNvr16CutCh12,
	ivNvr16CutCh13,ivNvr16CutCh14,ivNvr16CutCh15,ivNvr16CutCh16;

	//NVR 分割畫面讀取圖片中flag
	public boolean[] bNvrCutProgress;

	/**
	 * Redraws every slot of the 12-split grid in both orientations and falls back to the loading
	 * icon for any slot that has no frame yet.
	 */
	private void SetLoadingImageNvr12Cut()
	{
		//重新讀圖片
		for( int i=0; i < Math.min( 12, MAX_CH );i++ )
		{
			// These defaults are what reach DrawBitmapNvrCh and showImageViewLoading for any index
			// the switch does not cover.
			ImageView ivPort=null;
			int iPortRecID=0;
			ImageView ivLand=null;
			int iLandRecID=0;
			switch(i)
			{
				case 0:
					ivPort=ivNvr12CutPortCh1;	iPortRecID=R.id.ivNvr12CutPortCh1Rec;
					ivLand=ivNvr12CutLandCh1;	iLandRecID=R.id.ivNvr12CutLandCh1Rec;
					break;
				case 1:
					ivPort=ivNvr12CutPortCh2;	iPortRecID=R.id.ivNvr12CutPortCh2Rec;
					ivLand=ivNvr12CutLandCh2;	iLandRecID=R.id.ivNvr12CutLandCh2Rec;
					break;
				case 2:
					ivPort=ivNvr12CutPortCh3;	iPortRecID=R.id.ivNvr12CutPortCh3Rec;
					ivLand=ivNvr12CutLandCh3;	iLandRecID=R.id.ivNvr12CutLandCh3Rec;
					break;
				case 3:
					ivPort=ivNvr12CutPortCh4;	iPortRecID=R.id.ivNvr12CutPortCh4Rec;
					ivLand=ivNvr12CutLandCh4;	iLandRecID=R.id.ivNvr12CutLandCh4Rec;
					break;
				case 4:
					ivPort=ivNvr12CutPortCh5;	iPortRecID=R.id.ivNvr12CutPortCh5Rec;
					ivLand=ivNvr12CutLandCh5;	iLandRecID=R.id.ivNvr12CutLandCh5Rec;
					break;
				case 5:
					ivPort=ivNvr12CutPortCh6;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh6;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 6:
					ivPort=ivNvr12CutPortCh7;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh7;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 7:
					ivPort=ivNvr12CutPortCh8;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh8;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 8:
					ivPort=ivNvr12CutPortCh9;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh9;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 9:
					ivPort=ivNvr12CutPortCh10;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh10;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 10:
					ivPort=ivNvr12CutPortCh11;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh11;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
				case 11:
					ivPort=ivNvr12CutPortCh12;	iPortRecID=R.id.ivNvr12CutPortCh6Rec;
					ivLand=ivNvr12CutLandCh12;	iLandRecID=R.id.ivNvr12CutLandCh6Rec;
					break;
			}

			// getSubChByChNo gets the 1-based channel number i+1, and 1 is subtracted from its
			// result to get the index passed on, so a returned 1 becomes sub-channel 0.
			int iSubCH = getSubChByChNo(i+1) - 1;
			// The || short-circuits, so if the portrait draw fails the landscape draw is not
			// tried. A failure on either side puts the loading icon on both views, even over a
			// portrait frame that was just drawn.
			if(!DrawBitmapNvrCh(ivPort, i, iSubCH, iPortRecID) ||
					!DrawBitmapNvrCh(ivLand, i, iSubCH, iLandRecID)) {
				//顯示Loading Icon
				bNvrCutProgress[i]=true;
				showImageViewLoading(ivPort, iPortRecID);
				showImageViewLoading(ivLand, iLandRecID);
			}
		}
	}
	private void SetLoadingImageNvr16Cut()
	{
		//重新讀圖片
		for( int i=0; i < Math.min( 16, MAX_CH ); i++ )
		{
			ImageView iv=null;
			int iRecID=0;
			switch(i)
			{
				case 0:
					iv=ivNvr16CutCh1;	iRecID=R.id.ivNvr16CutCh1Rec;
					break;
				case 1:
					iv=ivNvr16CutCh2;	iRecID=R.id.ivNvr16CutCh2Rec;
					break;
				case 2:
					iv=ivNvr16CutCh3;	iRecID=R.id.ivNvr16CutCh3Rec;
					break;
				case 3:
					iv=ivNvr16CutCh4;	iRecID=R.id.ivNvr16CutCh4Rec;
					break;
				case 4:
					iv=ivNvr16CutCh5;	iRecID=R.id.ivNvr16CutCh5Rec;
					break;
				case 5:
					iv=ivNvr16CutCh6;	iRecID=R.id.ivNvr16CutCh6Rec;
					break;
				case 6:
					iv=ivNvr16CutCh7;	iRecID=R.id.ivNvr16CutCh7Rec;
					break;
				case 7:
					iv=ivNvr16CutCh8;	iRecID=R.id.ivNvr16CutCh8Rec;
					break;
				case 8:
					iv=ivNvr16CutCh9;	iRecID=R.id.ivNvr16CutCh9Rec;
					break;
				case 9:
					iv=ivNvr16CutCh10;	iRecID=R.id.ivNvr16CutCh10Rec;
					break;
				case 10:
					iv=ivNvr16CutCh11;	iRecID=R.id.ivNvr16CutCh11Rec;
					break;
				case 11:
					iv=ivNvr16CutCh12;	iRecID=R.id.ivNvr16CutCh12Rec;
					break;
				case 12:
					iv=ivNvr16CutCh13;	iRecID=R.id.ivNvr16CutCh13Rec;
					break;
				case 13:
					iv=ivNvr16CutCh14;	iRecID=R.id.ivNvr16CutCh14Rec;
					break;
				case 14:
					iv=ivNvr16CutCh15;	iRecID=R.id.ivNvr16CutCh15Rec;
					break;
				case 15:
					iv=ivNvr16CutCh16;	iRecID=R.id.ivNvr16CutCh16Rec;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(iv, i, iSubCH, iRecID)) {
				//顯示Loading Icon
				bNvrCutProgress[i]=true;
				showImageViewLoading(iv, iRecID);
			}
		}
	}
	/**
	 * Draws the latest frame into each of the four empty-state views. When drawing fails the view
	 * is cleared rather than given a loading icon.
	 */
	private void SetEmptyImageNvr4Cut()
	{
		for(int i=0;i<4;i++)
		{
			ImageView iv=null;
			switch(i)
			{
				case 0:
					iv=ivNvr4CutCh1Empty;
					break;
				case 1:
					iv=ivNvr4CutCh2Empty;
					break;
				case 2:
					iv=ivNvr4CutCh3Empty;
					break;
				case 3:
					iv=ivNvr4CutCh4Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			// The null check guards only the clearing step. DrawBitmapNvrCh is called even when iv
			// is null, and the empty views always pass 0 as the record icon id.
			if(!DrawBitmapNvrCh(iv, i, iSubCH, 0) && iv!=null)
				iv.setImageBitmap( null );
		}
	}
	private void SetEmptyImageNvr6Cut()
	{
		for(int i=0;i<6;i++)
		{
			ImageView ivPort=null;
			ImageView ivLand=null;
			switch(i)
			{
				case 0:
					ivPort=ivNvr6CutPortCh1Empty;
					ivLand=ivNvr6CutLandCh1Empty;
					break;
				case 1:
					ivPort=ivNvr6CutPortCh2Empty;
					ivLand=ivNvr6CutLandCh2Empty;
					break;
				case 2:
					ivPort=ivNvr6CutPortCh3Empty;
					ivLand=ivNvr6CutLandCh3Empty;
					break;
				case 3:
					ivPort=ivNvr6CutPortCh4Empty;
					ivLand=ivNvr6CutLandCh4Empty;
					break;
				case 4:
					ivPort=ivNvr6CutPortCh5Empty;
					ivLand=ivNvr6CutLandCh5Empty;
					break;
				case 5:
					ivPort=ivNvr6CutPortCh6Empty;
					ivLand=ivNvr6CutLandCh6Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			// Either orientation failing clears both views, so portrait and landscape never show
			// different frames for the same slot.
			if(!DrawBitmapNvrCh(ivPort, i, iSubCH, 0) ||
					!DrawBitmapNvrCh(ivLand, i, iSubCH, 0)) {
				if(ivPort!=null)
					ivPort.setImageBitmap( null );
				if(ivLand!=null)
					ivLand.setImageBitmap( null );
			}
		}
	}
	private void SetEmptyImageNvr9Cut()
	{
		// Unlike the other grids, this one is bounded by o.VideoChNum, so a device with 4 channels
		// fills only slots 0 to 3. With zero channels nothing is drawn, and any earlier images
		// stay in place.
		for(int i=0; i<Math.min( 9, o.VideoChNum ); i++)
		{
			ImageView iv=null;
			switch(i)
			{
				case 0:
					iv=ivNvr9CutCh1Empty;
					break;
				case 1:
					iv=ivNvr9CutCh2Empty;
					break;
				case 2:
					iv=ivNvr9CutCh3Empty;
					break;
				case 3:
					iv=ivNvr9CutCh4Empty;
					break;
				case 4:
					iv=ivNvr9CutCh5Empty;
					break;
				case 5:
					iv=ivNvr9CutCh6Empty;
					break;
				case 6:
					iv=ivNvr9CutCh7Empty;
					break;
				case 7:
					iv=ivNvr9CutCh8Empty;
					break;
				case 8:
					iv=ivNvr9CutCh9Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(iv, i, iSubCH, 0) && iv!=null)
				iv.setImageBitmap( null );
		}
	}
	private void SetEmptyImageNvr12Cut()
	{
		for(int i=0;i<12;i++)
		{
			ImageView ivPort=null;
			ImageView ivLand=null;
			switch(i)
			{
				case 0:
					ivPort=ivNvr12CutPortCh1Empty;
					ivLand=ivNvr12CutLandCh1Empty;
					break;
				case 1:
					ivPort=ivNvr12CutPortCh2Empty;
					ivLand=ivNvr12CutLandCh2Empty;
					break;
				case 2:
					ivPort=ivNvr12CutPortCh3Empty;
					ivLand=ivNvr12CutLandCh3Empty;
					break;
				case 3:
					ivPort=ivNvr12CutPortCh4Empty;
					ivLand=ivNvr12CutLandCh4Empty;
					break;
				case 4:
					ivPort=ivNvr12CutPortCh5Empty;
					ivLand=ivNvr12CutLandCh5Empty;
					break;
				case 5:
					ivPort=ivNvr12CutPortCh6Empty;
					ivLand=ivNvr12CutLandCh6Empty;
					break;
				case 6:
					ivPort=ivNvr12CutPortCh7Empty;
					ivLand=ivNvr12CutLandCh7Empty;
					break;
				case 7:
					ivPort=ivNvr12CutPortCh8Empty;
					ivLand=ivNvr12CutLandCh8Empty;
					break;
				case 8:
					ivPort=ivNvr12CutPortCh9Empty;
					ivLand=ivNvr12CutLandCh9Empty;
					break;
				case 9:
					ivPort=ivNvr12CutPortCh10Empty;
					ivLand=ivNvr12CutLandCh10Empty;
					break;
				case 10:
					ivPort=ivNvr12CutPortCh11Empty;
					ivLand=ivNvr12CutLandCh11Empty;
					break;
				case 11:
					ivPort=ivNvr12CutPortCh12Empty;
					ivLand=ivNvr12CutLandCh12Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(ivPort, i, iSubCH, 0) ||
					!DrawBitmapNvrCh(ivLand, i, iSubCH, 0)) {
				if(ivPort!=null)
					ivPort.setImageBitmap( null );
				if(ivLand!=null)
					ivLand.setImageBitmap( null );
			}
		}
	}
	private void SetEmptyImageNvr16Cut()
	{
		for(int i=0;i<16;i++)
		{
			ImageView iv=null;
			switch(i)
			{
				case 0:
					iv=ivNvr16CutCh1Empty;
					break;
				case 1:
					iv=ivNvr16CutCh2Empty;
					break;
				case 2:
					iv=ivNvr16CutCh3Empty;
					break;
				case 3:
					iv=ivNvr16CutCh4Empty;
					break;
				case 4:
					iv=ivNvr16CutCh5Empty;
					break;
				case 5:
					iv=ivNvr16CutCh6Empty;
					break;
				case 6:
					iv=ivNvr16CutCh7Empty;
					break;
				case 7:
					iv=ivNvr16CutCh8Empty;
					break;
				case 8:
					iv=ivNvr16CutCh9Empty;
					break;
				case 9:
					iv=ivNvr16CutCh10Empty;
					break;
				case 10:
					iv=ivNvr16CutCh11Empty;
					break;
				case 11:
					iv=ivNvr16CutCh12Empty;
					break;
				case 12:
					iv=ivNvr16CutCh13Empty;
					break;
				case 13:
					iv=ivNvr16CutCh14Empty;
					break;
				case 14:
					iv=ivNvr16CutCh15Empty;
					break;
				case 15:
					iv=ivNvr16CutCh16Empty;
					break;
			}

			int iSubCH = getSubChByChNo(i+1) - 1;
			if(!DrawBitmapNvrCh(iv, i, iSubCH, 0) && iv!=null)
				iv.setImageBitmap( null );
		}
	}

	private void SetEmptyImageSingleCh()
	{
		// Runs only when o.IsIndep is true. Otherwise the single-channel view is left unchanged.
		if ( o.IsIndep != false )
		{
			// getNewCurrentCH is treated as 1-based, so channel 1 maps to index 0. The same index
			// is passed as both channel and sub-channel.
			int Channel = cb.getNewCurrentCH() - 1;
			// Unlike the grid views, ivMyLiveViewEmpty is not null-checked before it is cleared.
			if(!DrawBitmapNvrCh(ivMyLiveViewEmpty, Channel, Channel, 0))
				ivMyLiveViewEmpty.setImageBitmap( null );
		}
	}
}
