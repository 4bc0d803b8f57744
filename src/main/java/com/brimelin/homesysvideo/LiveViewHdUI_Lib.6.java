package com.brimelin.homesysvideo;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * This is the UI helper for LiveViewHd: it sets channel button visibility and pressed or enabled
 * state, channel titles, and a loading animation. Channel numbers are 1-based, and arrays are
 * indexed directly by channel number, so index 0 is unused by these loops.
 */
public class LiveViewHdUI_Lib implements TypeDefine {

	/**
	 * Read for SingleChEnable when enabling the single-channel buttons.
	 */
	private LiveViewHd parent;

	/**
	 * Button N (02..36) is visible only when VideoChNum is at least N, and ibSingleCh01 is never
	 * touched here. For example, 8 shows 02..08 and hides 09..36. 0 or 1 hides all of 02..36, and
	 * any value above 36 behaves like 36.
	 */
	public void displaySingleChButtons(	final int VideoChNum ) {
		LOG( TypeDefine.LL.D, "displaySingleChButtons VideoChNum="+VideoChNum );
		showImageButton( R.id.ibSingleCh02, VideoChNum > 1 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh03, VideoChNum > 2 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh04, VideoChNum > 3 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh05, VideoChNum > 4 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh06, VideoChNum > 5 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh07, VideoChNum > 6 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh08, VideoChNum > 7 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh09, VideoChNum > 8 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh10, VideoChNum > 9 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh11, VideoChNum > 10 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh12, VideoChNum > 11 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh13, VideoChNum > 12 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh14, VideoChNum > 13 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh15, VideoChNum > 14 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh16, VideoChNum > 15 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh17, VideoChNum > 16 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh18, VideoChNum > 17 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh19, VideoChNum > 18 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh20, VideoChNum > 19 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh21, VideoChNum > 20 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh22, VideoChNum > 21 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh23, VideoChNum > 22 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh24, VideoChNum > 23 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh25, VideoChNum > 24 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh26, VideoChNum > 25 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh27, VideoChNum > 26 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh28, VideoChNum > 27 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh29, VideoChNum > 28 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh30, VideoChNum > 29 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh31, VideoChNum > 30 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh32, VideoChNum > 31 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh33, VideoChNum > 32 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh34, VideoChNum > 33 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh35, VideoChNum > 34 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibSingleCh36, VideoChNum > 35 ? View.VISIBLE : View.GONE );
	}// end of displaySingleChButtons

	/**
	 * This follows the same visibility rule as displaySingleChButtons, applied to the ibAudioCh
	 * row. ibAudioCh01 is never touched.
	 */
	public void displayAudioChButtons( 	final int VideoChNum ) {
		LOG( TypeDefine.LL.D, "displayAudioChButtons("+VideoChNum+")" );
		showImageButton( R.id.ibAudioCh02, VideoChNum > 1 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh03, VideoChNum > 2 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh04, VideoChNum > 3 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh05, VideoChNum > 4 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh06, VideoChNum > 5 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh07, VideoChNum > 6 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh08, VideoChNum > 7 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh09, VideoChNum > 8 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh10, VideoChNum > 9 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh11, VideoChNum > 10 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh12, VideoChNum > 11 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh13, VideoChNum > 12 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh14, VideoChNum > 13 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh15, VideoChNum > 14 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh16, VideoChNum > 15 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh17, VideoChNum > 16 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh18, VideoChNum > 17 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh19, VideoChNum > 18 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh20, VideoChNum > 19 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh21, VideoChNum > 20 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh22, VideoChNum > 21 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh23, VideoChNum > 22 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh24, VideoChNum > 23 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh25, VideoChNum > 24 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh26, VideoChNum > 25 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh27, VideoChNum > 26 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh28, VideoChNum > 27 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh29, VideoChNum > 28 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh30, VideoChNum > 29 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh31, VideoChNum > 30 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh32, VideoChNum > 31 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh33, VideoChNum > 32 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh34, VideoChNum > 33 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh35, VideoChNum > 34 ? View.VISIBLE : View.GONE );
		showImageButton( R.id.ibAudioCh36, VideoChNum > 35 ? View.VISIBLE : View.GONE );
	}// end of displayAudioChButtons

	/**
	 * A null lookup is ignored, so IDs that are absent from the current layout are skipped without
	 * error.
	 */
	private void showImageButton( final int ID, final int visibility ) {
		ImageButton ibImageButton = (ImageButton) findViewById(ID);
		if( ibImageButton!=null )
			ibImageButton.setVisibility( visibility );
	}// end of showImageButton

	/**
	 * Only buttons 1..VideoChNum are updated. parent.SingleChEnable is indexed by channel number,
	 * so it needs at least VideoChNum+1 entries. One button is pressed when SingleChNo is in
	 * 1..VideoChNum; none is pressed otherwise, for example when it is 0.
	 */
	public void displaySingleChButtonsEnable(	final int VideoChNum,
										 		final int SingleChNo ) {
		ImageButton ibEditSingleCh;
		for( int i=1; i<=VideoChNum; i++ ) {
			ibEditSingleCh = (ImageButton) findViewById( getChannelResId(true, i) );
			if( ibEditSingleCh != null ) {
				LOG( TypeDefine.LL.V, "UI displaySingleChButtonsEnable i="+i+", SingleChNo="+SingleChNo+", enable="+parent.SingleChEnable[i] );
				ibEditSingleCh.setPressed( i == SingleChNo );
				ibEditSingleCh.setEnabled( parent.SingleChEnable[i] );
			}
		}
	}// end of displaySingleChButtonsEnable

	/**
	 * ibAudioOn is cast and used without a null check, so it must exist in the current layout.
	 * Every audio button from 1 to VideoChNum is enabled. With IsAudio false none is pressed; with
	 * it true only AudioChNo is.
	 */
	public void displayAudioChButtonsEnable(final boolean IsAudio,
											final int VideoChNum,
											final int AudioChNo ) {
		ImageButton ibEditAudioCh;
		((ImageButton) findViewById(R.id.ibAudioOn)).setImageResource(IsAudio ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w );

		for( int i=1; i<=VideoChNum; i++ ) {
			ibEditAudioCh = (ImageButton) findViewById( getChannelResId(false, i) );
			if( ibEditAudioCh != null ) {
				LOG( TypeDefine.LL.V, "UI displayAudioChButtonsEnable i="+i+", AudioChNo="+AudioChNo );
				ibEditAudioCh.setPressed( IsAudio ? i == AudioChNo : false );
				ibEditAudioCh.setEnabled( true );
			}
		}
	}// end of displayAudioChButtonsEnable

	//顯示頻道抬頭
	public void showChTitle(	final int PAGE,
                          final int ScreenChNum,
                          final int PageMode,
                          final int VideoChNum,
                          final LiveOO liveOO ) {
        boolean bShowChannelTitle = liveOO.IsDisplayChTitle;
		// A number within the unit's channel count sets only the main title. A larger number
		// clears the main title and moves on to the per-channel labels below.
		if( VideoChNum <= liveOO.VideoChNum ) {//VideoChNum means Channel From 1 to Max No.
			// This index has no length check, unlike the grid branch, so VideoChNum must be below
			// ChannelTitle.length. Null, "null" and empty titles become "CH" plus the number.
			String ChannelTitle = bShowChannelTitle ? (liveOO.ChannelTitle[VideoChNum]==null || liveOO.ChannelTitle[VideoChNum].equals("null") || liveOO.ChannelTitle[VideoChNum].equals("") ? "CH"+VideoChNum : liveOO.ChannelTitle[VideoChNum]) : "";
			getTextView( PAGE, R.id.tvMyLiveViewTitle	).setText( ChannelTitle );
		} else {
			getTextView( PAGE, R.id.tvMyLiveViewTitle	).setText("");
			// Without IsIndep, this branch only clears the main title and touches no grid label.
			if( !liveOO.IsIndep )
				return;
			// range of channels shown for the given page mode
			int VideoChMin = 1;
			int VideoChMax = 36;
			// Each PageMode selects a window of consecutive channel numbers. Some windows start
			// earlier so a page still holds its full count at the end of the channel list. With 6
			// channels, mode 42 shows 3..6 instead of 5..8, so it repeats channels 3 and 4 from
			// mode 41.
			switch( PageMode ) {
				case 41:	{
					VideoChMin = 1;
					VideoChMax = 4;
				}	break;
				case 42:	{
					if( liveOO.VideoChNum == 6 ) {
						VideoChMin = 3;
						VideoChMax = 6;
					} else {
						VideoChMin = 5;
						VideoChMax = 8;
					}
				}	break;
				case 43:	{
					if( liveOO.VideoChNum == 9 ) {
						VideoChMin = 6;
						VideoChMax = 9;
					} else {
						VideoChMin = 9;
						VideoChMax = 12;
					}
				}	break;
				case 44:	{
					VideoChMin = 13;
					VideoChMax = 16;
				}	break;
				case 45:	{
					VideoChMin = 17;
					VideoChMax = 20;
				}	break;
				case 46:	{
					VideoChMin = 21;
					VideoChMax = 24;
				}	break;
				case 47:	{
					VideoChMin = 25;
					VideoChMax = 28;
				}	break;
				case 48:	{
					VideoChMin = 29;
					VideoChMax = 32;
				}	break;
				case 49:	{
					VideoChMin = 33;
					VideoChMax = 36;
				}	break;
				case 61:	{
					VideoChMin = 1;
					VideoChMax = 6;
				}	break;
				case 62:	{
					if( liveOO.VideoChNum == 8 ) {
						VideoChMin = 3;
						VideoChMax = 8;
					} else if( liveOO.VideoChNum == 9 ) {
						VideoChMin = 4;
						VideoChMax = 9;
					} else {
						VideoChMin = 7;
						VideoChMax = 12;
					}
				}	break;
				// With IsSuperDvr set, this page directly follows 7..12. Otherwise it spans
				// 11..16, which overlaps the default 7..12 window of mode 62.
				case 63:	{
					if( liveOO.IsSuperDvr ) {
						VideoChMin = 13;
						VideoChMax = 18;
					} else {
						VideoChMin = 11;
						VideoChMax = 16;
					}
				}	break;
				case 64:	{
					VideoChMin = 19;
					VideoChMax = 24;
				}	break;
				case 65:	{
					VideoChMin = 25;
					VideoChMax = 30;
				}	break;
				case 66:	{
					VideoChMin = 31;
					VideoChMax = 36;
				}	break;
				case 91:	{
					VideoChMin = 1;
					if( liveOO.VideoChNum == 8 ) {
						VideoChMax = 8;
					} else {
						VideoChMax = 9;
					}
				}	break;
				// There are three layouts for the same page. IsSuperDvr gives 10..18. A 12-channel
				// unit gives 4..12, overlapping 1..9. Any other unit gives 8..16.
				case 92:	{
					if( liveOO.IsSuperDvr ) {
						VideoChMin = 10;
						VideoChMax = 18;
					} else if( liveOO.VideoChNum == 12 ) {
						VideoChMin = 4;
						VideoChMax = 12;
					} else {
						VideoChMin = 8;
						VideoChMax = 16;
					}
				}	break;
				case 93:	{
					VideoChMin = 19;
					VideoChMax = 27;
				}	break;
				case 94:	{
					VideoChMin = 28;
					VideoChMax = 36;
				}	break;
				case 121:	{
					VideoChMin = 1;
					VideoChMax = 12;
				}	break;
				case 122:	{
					VideoChMin = 13;
					VideoChMax = 24;
				}	break;
				case 123:	{
					VideoChMin = 25;
					VideoChMax = 36;
				}	break;
				case 161:	{
					VideoChMin = 1;
					VideoChMax = 16;
				}	break;
				case 162:	{
					VideoChMin = 17;
					VideoChMax = 32;
				}	break;
				// This window ends at 36 instead of running 33..48, so it repeats channels 21..32
				// that mode 162 already shows.
				case 163:	{
					VideoChMin = 21;
					VideoChMax = 36;
				}	break;
				// Any PageMode not listed above shows channels 1..6.
				default:	{
					VideoChMin = 1;
					VideoChMax = 6;
				}	break;
			}
			int i;
			String ChannelTitle;
			// ScreenChNum picks which label set is written. Values other than 4, 6, 9, 12 and 16
			// leave every label unchanged.
			switch( ScreenChNum ) {
				case 4: {
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						// The CH<ChannelTitle.length check keeps channels past the end of the
						// title array from throwing. Those channels, and titles that are null, the
						// text "null" or empty, fall back to "CH" plus the number, for example
						// "CH7". With IsDisplayChTitle off, every label gets an empty string.
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						// i numbers the labels from 1, so the first channel of the window always
						// lands in label 1, whatever VideoChMin is. For example, PageMode 44 with
						// ScreenChNum 4 puts CH13..CH16 into tvNvr4CutCh1..4. Channels beyond the
						// label count fall through the switch and are ignored. Labels beyond the
						// window's size keep whatever text they held before.
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr4CutCh1 ).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr4CutCh2 ).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr4CutCh3 ).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr4CutCh4 ).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
				case 6: {
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr6CutLandCh1 ).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr6CutLandCh2 ).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr6CutLandCh3 ).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr6CutLandCh4 ).setText( ChannelTitle ); }	break;
							case 5: { getTextView( PAGE, R.id.tvNvr6CutLandCh5 ).setText( ChannelTitle ); }	break;
							case 6: { getTextView( PAGE, R.id.tvNvr6CutLandCh6 ).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
				case 9: {
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr9CutCh1 ).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr9CutCh2 ).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr9CutCh3 ).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr9CutCh4 ).setText( ChannelTitle ); }	break;
							case 5: { getTextView( PAGE, R.id.tvNvr9CutCh5 ).setText( ChannelTitle ); }	break;
							case 6: { getTextView( PAGE, R.id.tvNvr9CutCh6 ).setText( ChannelTitle ); }	break;
							case 7: { getTextView( PAGE, R.id.tvNvr9CutCh7 ).setText( ChannelTitle ); }	break;
							case 8: { getTextView( PAGE, R.id.tvNvr9CutCh8 ).setText( ChannelTitle ); }	break;
							case 9: { getTextView( PAGE, R.id.tvNvr9CutCh9 ).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
				case 12: {
					i = 0;
					for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
                                && !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
						i++;
						switch( i ) {
							case 1: { getTextView( PAGE, R.id.tvNvr12CutLandCh1		).setText( ChannelTitle ); }	break;
							case 2: { getTextView( PAGE, R.id.tvNvr12CutLandCh2		).setText( ChannelTitle ); }	break;
							case 3: { getTextView( PAGE, R.id.tvNvr12CutLandCh3		).setText( ChannelTitle ); }	break;
							case 4: { getTextView( PAGE, R.id.tvNvr12CutLandCh4		).setText( ChannelTitle ); }	break;
							case 5: { getTextView( PAGE, R.id.tvNvr12CutLandCh5		).setText( ChannelTitle ); }	break;
							case 6: { getTextView( PAGE, R.id.tvNvr12CutLandCh6		).setText( ChannelTitle ); }	break;
							case 7: { getTextView( PAGE, R.id.tvNvr12CutLandCh7		).setText( ChannelTitle ); }	break;
							case 8: { getTextView( PAGE, R.id.tvNvr12CutLandCh8		).setText( ChannelTitle ); }	break;
							case 9: { getTextView( PAGE, R.id.tvNvr12CutLandCh9		).setText( ChannelTitle ); }	break;
							case 10:{ getTextView( PAGE, R.id.tvNvr12CutLandCh10	).setText( ChannelTitle ); }	break;
							case 11:{ getTextView( PAGE, R.id.tvNvr12CutLandCh11	).setText( ChannelTitle ); }	break;
							case 12:{ getTextView( PAGE, R.id.tvNvr12CutLandCh12	).setText( ChannelTitle ); }	break;
						}
					}
				}	break;
                case 16:{
                    i = 0;
                    for( int CH=VideoChMin; CH<=VideoChMax; CH++ ) {
						ChannelTitle = bShowChannelTitle ? (CH<liveOO.ChannelTitle.length && liveOO.ChannelTitle[CH]!=null
								&& !liveOO.ChannelTitle[CH].equals("null") && !liveOO.ChannelTitle[CH].equals("") ? liveOO.ChannelTitle[CH] : "CH"+CH) : "";
                        i++;
                        switch( i ) {
                            case 1: { getTextView( PAGE, R.id.tvNvr16CutCh1		).setText( ChannelTitle ); }	break;
                            case 2: { getTextView( PAGE, R.id.tvNvr16CutCh2		).setText( ChannelTitle ); }	break;
                            case 3: { getTextView( PAGE, R.id.tvNvr16CutCh3		).setText( ChannelTitle ); }	break;
                            case 4: { getTextView( PAGE, R.id.tvNvr16CutCh4		).setText( ChannelTitle ); }	break;
                            case 5: { getTextView( PAGE, R.id.tvNvr16CutCh5		).setText( ChannelTitle ); }	break;
                            case 6: { getTextView( PAGE, R.id.tvNvr16CutCh6		).setText( ChannelTitle ); }	break;
                            case 7: { getTextView( PAGE, R.id.tvNvr16CutCh7		).setText( ChannelTitle ); }	break;
                            case 8: { getTextView( PAGE, R.id.tvNvr16CutCh8		).setText( ChannelTitle ); }	break;
                            case 9: { getTextView( PAGE, R.id.tvNvr16CutCh9		).setText( ChannelTitle ); }	break;
                            case 10:{ getTextView( PAGE, R.id.tvNvr16CutCh10	).setText( ChannelTitle ); }	break;
                            case 11:{ getTextView( PAGE, R.id.tvNvr16CutCh11	).setText( ChannelTitle ); }	break;
                            case 12:{ getTextView( PAGE, R.id.tvNvr16CutCh12	).setText( ChannelTitle ); }	break;
                            case 13:{ getTextView( PAGE, R.id.tvNvr16CutCh13	).setText( ChannelTitle ); }	break;
                            case 14:{ getTextView( PAGE, R.id.tvNvr16CutCh14	).setText( ChannelTitle ); }	break;
                            case 15:{ getTextView( PAGE, R.id.tvNvr16CutCh15	).setText( ChannelTitle ); }	break;
                            case 16:{ getTextView( PAGE, R.id.tvNvr16CutCh16	).setText( ChannelTitle ); }	break;
                        }
                    }
                }  break;
			}
		}
	}// end of showChTitle

	/**
	 * progress_rounds must produce an AnimationDrawable, or the cast throws. start() is required
	 * because a frame animation does not run on its own. CENTER shows the frames at their own size
	 * without scaling.
	 */
	private void showImageViewLoading( final ImageView imageView ) {
		if( imageView != null ) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource( R.anim.progress_rounds );
			((AnimationDrawable) imageView.getDrawable()).start();
		}
	}// end of showImageViewLoading

}// end of public class LiveViewHdUI_Lib
