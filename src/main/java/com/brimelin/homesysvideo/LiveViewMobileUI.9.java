package com.brimelin.homesysvideo;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LiveViewMobileUI extends Activity implements TypeDefine {

	public static int MAX_CH = 36;
	// UI BASE
	private ImageView ivMyLiveView;
	private ImageView ivLiveRecordingSingleCh;	

	public TextView tvMyLiveViewTitle;
	private LinearLayout llLiveNvr2CutPort;
	private LinearLayout llLiveNvr2CutLand;	
	private LinearLayout llLiveNvr4Cut;
	private LinearLayout llLiveNvr6CutLand;
	private LinearLayout llLiveNvr6CutPort;
	private LinearLayout llLiveNvr9Cut;	
	private LinearLayout llLiveNvr12CutPort;
	private LinearLayout llLiveNvr12CutLand;	
	private LinearLayout llLiveNvr16Cut;	
	
	public LiveOO o = new LiveOO();
	
	public boolean HW_DECODE = false;
	public boolean bPortrait = true;
	public boolean bSingleChProgress;
	public boolean IsAnimating = false;

	public void _HidePtzIconAll(){
		hidePtzMoveIconAll();

		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}
	
	///////////// AUDIO /////////////
	public int FullSequenceCh = 0;
	Handler fullSequenceHandler;
	public boolean AudioOnEnable = false;
	public boolean SpeakerEnable = false;
	public int AudioOnChannel = 1;
	public void showChTitle() 
	{
		if (o.IsDisplayChTitle && o.IsIndep && (cb != null) && !IsAnimating) {	
			int NewChannel = cb.getNewCurrentCH();							
			// Values above MAX_CH are multi-cut panel codes, not channels, so this splits single
			// view from cut view; a single channel is used directly as an index into ChannelTitle.
			if (NewChannel <= MAX_CH) {
				String NewChannelTitle = "";
				// A title that is null, the literal text "null" or empty falls back to "CH" plus
				// the number, e.g. channel 7 gives "CH7".
				if (o.ChannelTitle[NewChannel] == null
						|| (o.ChannelTitle[NewChannel].equals("null"))
						|| (o.ChannelTitle[NewChannel].equals("")))
					NewChannelTitle = "CH" + NewChannel;
				else
					NewChannelTitle = o.ChannelTitle[NewChannel];
				tvMyLiveViewTitle.setText(NewChannelTitle);
			}
			else if (NewChannel > MAX_CH) {
				// In cut view the single-view title is cleared, and each slot of the visible cut
				// panel gets its own title instead.
				tvMyLiveViewTitle.setText("");
				
				// panel id -> first and last channel shown on that panel
				int nvrPanel = cb.getNvrCutPanel();						
				// ln counts slots filled so far; the loops below also consume nvrCH_Start as their
				// counter.
				int nvrCH_Start = 1, nvrCH_End = 1, ln=0;
				// Each panel id maps to an inclusive channel range. The last digit steps through
				// pages of the same cut size, so 44 is 4-cut page 4, channels 13 to 16.
				switch (nvrPanel) {
					case 21:
						nvrCH_Start = 1;
						nvrCH_End = 2;
						break;
					case 41:
						nvrCH_Start = 1;
						nvrCH_End = 4;
						break;
					case 42:
						nvrCH_Start = 5;
						nvrCH_End = 8;
						// With 6 channels this page is moved back to end on the last channel, so
						// it shows 3 to 6 and overlaps page 1 instead of leaving empty slots.
						if (o.VideoChNum == 6) {
							nvrCH_Start = 3;
							nvrCH_End = 6;
						}
						break;
					case 43:
						nvrCH_Start = 9;
						nvrCH_End = 12;
						// With 9 channels the third 4-cut page shows 6 to 9 and ends on channel 9.
						if (o.VideoChNum == 9) {
							nvrCH_Start = 6;
							nvrCH_End = 9;
						}
						break;
					case 44:
						nvrCH_Start = 13;
						nvrCH_End = 16;
						break;
					case 45:
						nvrCH_Start = 17;
						nvrCH_End = 20;
						break;
					case 46:
						nvrCH_Start = 21;
						nvrCH_End = 24;
						break;
					case 47:
						nvrCH_Start = 25;
						nvrCH_End = 28;
						break;
					case 48:
						nvrCH_Start = 29;
						nvrCH_End = 32;
						break;
					case 49:
						nvrCH_Start = 33;
						nvrCH_End = 36;
						break;
						
					case 61:
						nvrCH_Start = 1;
						nvrCH_End = 6;
						break;
					case 62:
						nvrCH_Start = 7;
						nvrCH_End = 12;
						// A 6-cut second page is pulled back to end on the last channel: 8
						// channels give 3 to 8, and 9 channels give 4 to 9.
						if (o.VideoChNum == 8) {
							nvrCH_Start = 3;					
							nvrCH_End = 8;
						}
						if (o.VideoChNum == 9) {
							nvrCH_Start = 4;
							nvrCH_End = 9;
						}
						break;
					case 63:
						nvrCH_Start = 11;
						nvrCH_End = 16;
						// IsSuperDvr takes priority over the default range and gives 13 to 18.
						if (o.IsSuperDvr) {
							nvrCH_Start = 13;
							nvrCH_End = 18;
						}
						break;
					case 64:
						nvrCH_Start = 19;
						nvrCH_End = 24;
						break;
					case 65:
						nvrCH_Start = 25;					
						nvrCH_End = 30;
						break;
					case 66:
						nvrCH_Start = 31;
						nvrCH_End = 36;
						break;
						
					case 91:
						nvrCH_Start = 1;
						nvrCH_End = 9;
						if (o.VideoChNum == 8) {
							nvrCH_Start = 1;
							nvrCH_End = 8;
						}
						break;
					case 92:
						nvrCH_Start = 8;
						nvrCH_End = 16;
						if (o.VideoChNum == 12) {
							nvrCH_Start = 4;
							nvrCH_End = 12;
						}
						// This check runs after the 12-channel one, so when both hold, the
						// IsSuperDvr range 10 to 18 wins.
						if (o.IsSuperDvr) {
							nvrCH_Start = 10;
							nvrCH_End = 18;
						}						
						break;
					case 93:
						nvrCH_Start = 19;
						nvrCH_End = 27;
						break;
					case 94:
						nvrCH_Start = 28;
						nvrCH_End = 36;						
						break;
						
					case 121:
						nvrCH_Start = 1;
						nvrCH_End = 12;
						break;
					case 122:
						nvrCH_Start = 13;
						nvrCH_End = 24;
						break;
					case 123:
						nvrCH_Start = 25;
						nvrCH_End = 36;
						break;
					
					case 161:
						nvrCH_Start = 1;
						nvrCH_End = 16;
						break;
					case 162:
						nvrCH_Start = 17;
						nvrCH_End = 32;
						break;
					// The 16-cut second page starts at 21, not 33, so its 16 slots end exactly on
					// channel 36.
					case 163:
						nvrCH_Start = 21;
						nvrCH_End = 36;
						break;
					// An unknown panel id falls back to channels 1 to 6.
					default:
						nvrCH_Start = 1;
						nvrCH_End = 6;
						break;
			    }
				// The cut base picks which slot views get the titles. A range longer than the base
				// only fills the first base slots, because ln values past the last case match
				// nothing.
				switch(cb.getNvrCutBase()){
					case 2:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							// Unlike the single-channel branch, the index is checked against the
							// array length here, so a channel past the end still gets a "CHn"
							// title.
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else 
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							// The 2-, 6- and 12-cut panels have separate portrait and landscape
							// layouts. Both are written so the titles are already right after
							// rotation.
							switch (ln) {
							case 1:
									((TextView) findViewById(R.id.tvNvr2CutPortCh1))
											.setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr2CutLandCh1))
											.setText(NVR_Title);
								break;
	
							case 2:
								((TextView) findViewById(R.id.tvNvr2CutPortCh2))
										.setText(NVR_Title);
								((TextView) findViewById(R.id.tvNvr2CutLandCh2))
								.setText(NVR_Title);
								break;
							}
						}
						break;
					case 4:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
							case 1:
								((TextView) findViewById(R.id.tvNvr4CutCh1)).setText(NVR_Title);
								break;
	
							case 2:
								((TextView) findViewById(R.id.tvNvr4CutCh2)).setText(NVR_Title);
								break;
	
							case 3:
									((TextView) findViewById(R.id.tvNvr4CutCh3)).setText(NVR_Title);
								break;
	
							case 4:
									((TextView) findViewById(R.id.tvNvr4CutCh4)).setText(NVR_Title);
								break;
							}
						}
						break;
					case 6:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else 
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
											((TextView) findViewById(R.id.tvNvr6CutPortCh1)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh1)).setText(NVR_Title);
									break;
								case 2:
											((TextView) findViewById(R.id.tvNvr6CutPortCh2)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh2)).setText(NVR_Title);
									break;
								case 3:
											((TextView) findViewById(R.id.tvNvr6CutPortCh3)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh3)).setText(NVR_Title);
									break;
									
								case 4:
											((TextView) findViewById(R.id.tvNvr6CutPortCh4)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh4)).setText(NVR_Title);
									break;

								case 5:
											((TextView) findViewById(R.id.tvNvr6CutPortCh5)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh5)).setText(NVR_Title);
									break;
									
								case 6:
											((TextView) findViewById(R.id.tvNvr6CutPortCh6)).setText(NVR_Title);
											((TextView) findViewById(R.id.tvNvr6CutLandCh6)).setText(NVR_Title);
									break;
								
							}
						}
						break;
					case 9:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else 
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
										((TextView) findViewById(R.id.tvNvr9CutCh1)).setText(NVR_Title);
									break;
								case 2:
										((TextView) findViewById(R.id.tvNvr9CutCh2)).setText(NVR_Title);
									break;
								case 3:
										((TextView) findViewById(R.id.tvNvr9CutCh3)).setText(NVR_Title);
									break;
								case 4:
										((TextView) findViewById(R.id.tvNvr9CutCh4)).setText(NVR_Title);
									break;
								case 5:
										((TextView) findViewById(R.id.tvNvr9CutCh5)).setText(NVR_Title);
									break;
								case 6:
										((TextView) findViewById(R.id.tvNvr9CutCh6)).setText(NVR_Title);
									break;
								case 7:
										((TextView) findViewById(R.id.tvNvr9CutCh7)).setText(NVR_Title);
									break;
								case 8:
										((TextView) findViewById(R.id.tvNvr9CutCh8)).setText(NVR_Title);
									break;
								case 9:
										((TextView) findViewById(R.id.tvNvr9CutCh9)).setText(NVR_Title);
									break;
									
							}
						}
						break;
					case 12:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
										((TextView) findViewById(R.id.tvNvr12CutPortCh1)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh1)).setText(NVR_Title);
									break;
								case 2:
										((TextView) findViewById(R.id.tvNvr12CutPortCh2)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh2)).setText(NVR_Title);
									break;
								case 3:
										((TextView) findViewById(R.id.tvNvr12CutPortCh3)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh3)).setText(NVR_Title);
									break;
								case 4:
										((TextView) findViewById(R.id.tvNvr12CutPortCh4)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh4)).setText(NVR_Title);										
									break;
								case 5:
										((TextView) findViewById(R.id.tvNvr12CutPortCh5)).setText(NVR_Title);
										((TextView) findViewById(R.id.tvNvr12CutLandCh5)).setText(NVR_Title);
									break;
								case 6:
										((TextView) findViewById(R.id.tvNvr12CutPortCh6)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh6)).setText(NVR_Title);
									break;
								case 7:
										((TextView) findViewById(R.id.tvNvr12CutPortCh7)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh7)).setText(NVR_Title);
										break;
								case 8:
										((TextView) findViewById(R.id.tvNvr12CutPortCh8)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh8)).setText(NVR_Title);
									break;
								case 9:
										((TextView) findViewById(R.id.tvNvr12CutPortCh9)).setText(NVR_Title);										
										((TextView) findViewById(R.id.tvNvr12CutLandCh9)).setText(NVR_Title);
									break;
									
								case 10:
									((TextView) findViewById(R.id.tvNvr12CutPortCh10)).setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr12CutLandCh10)).setText(NVR_Title);
									break;
								case 11:
									((TextView) findViewById(R.id.tvNvr12CutPortCh11)).setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr12CutLandCh11)).setText(NVR_Title);
									break;

								case 12:
									((TextView) findViewById(R.id.tvNvr12CutPortCh12)).setText(NVR_Title);
									((TextView) findViewById(R.id.tvNvr12CutLandCh12)).setText(NVR_Title);
									break;
								
							}
						}
						break;
					case 16:
						for (; nvrCH_Start <= nvrCH_End; nvrCH_Start++) {
							String NVR_Title="";
							if ((nvrCH_Start >= o.ChannelTitle.length)
									|| (o.ChannelTitle[nvrCH_Start] == null)
									|| (o.ChannelTitle[nvrCH_Start].equals("null"))
									|| (o.ChannelTitle[nvrCH_Start].equals("")))
								NVR_Title = "CH" + nvrCH_Start;
							else
								NVR_Title = o.ChannelTitle[nvrCH_Start];
	
							ln++;
							switch (ln) {
								case 1:
									((TextView) findViewById(R.id.tvNvr16CutCh1)).setText(NVR_Title);
									break;
								case 2:
									((TextView) findViewById(R.id.tvNvr16CutCh2)).setText(NVR_Title);
									break;
								case 3:
									((TextView) findViewById(R.id.tvNvr16CutCh3)).setText(NVR_Title);
									break;
								case 4:
									((TextView) findViewById(R.id.tvNvr16CutCh4)).setText(NVR_Title);
									break;
								case 5:
									((TextView) findViewById(R.id.tvNvr16CutCh5)).setText(NVR_Title);
									break;
								case 6:
									((TextView) findViewById(R.id.tvNvr16CutCh6)).setText(NVR_Title);
									break;
									
								case 7:
									((TextView) findViewById(R.id.tvNvr16CutCh7)).setText(NVR_Title);
									break;
								case 8:
									((TextView) findViewById(R.id.tvNvr16CutCh8)).setText(NVR_Title);
									break;
								case 9:
									((TextView) findViewById(R.id.tvNvr16CutCh9)).setText(NVR_Title);
									break;
								case 10:
									((TextView) findViewById(R.id.tvNvr16CutCh10)).setText(NVR_Title);
									break;
								case 11:
									((TextView) findViewById(R.id.tvNvr16CutCh11)).setText(NVR_Title);
									break;
								case 12:
									((TextView) findViewById(R.id.tvNvr16CutCh12)).setText(NVR_Title);
									break;
								case 13:
									((TextView) findViewById(R.id.tvNvr16CutCh13)).setText(NVR_Title);
									break;
								case 14:
									((TextView) findViewById(R.id.tvNvr16CutCh14)).setText(NVR_Title);
									break;
								case 15:
									((TextView) findViewById(R.id.tvNvr16CutCh15)).setText(NVR_Title);
									break;
								case 16:
									((TextView) findViewById(R.id.tvNvr16CutCh16)).setText(NVR_Title);
									break;
									
							}
						}
						
						break;
				}
			}
		}
	}

	/**
	 * Selects a single channel (1 to MAX_CH) or a cut panel code. Calls made while a change
	 * animation runs are dropped.
	 */
	public void BtnToSetDVRCH(int channel) 
	{
		if (IsAnimating)
			return;

		boolean isCutPanel = false;
		if (o.IsIndep) {
			// A cut panel code is sent to the callback here, and isCutPanel stops the send near
			// the end from repeating it. The full sequence is reset to 0.
			if (channel > MAX_CH) {
				isCutPanel = true;
				FullSequenceCh = 0;
				if(IsGestureZoomFlag)
					showGestureZoomView(false);
				cb.clickSetDVRCH(channel);
			}
			// Exactly one layout stays visible: the single view for a real channel, or the cut
			// layout whose code matches, chosen by orientation where two layouts exist.
			ivMyLiveView.setVisibility(channel <= MAX_CH ? View.VISIBLE:View.GONE);
			llLiveNvr2CutPort.setVisibility(channel == 8023 && bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr2CutLand.setVisibility(channel == 8023 && !bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr4Cut.setVisibility(channel == 8017 ? View.VISIBLE : View.GONE);
			llLiveNvr6CutPort.setVisibility(channel == 8020 && bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr6CutLand.setVisibility(channel == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr9Cut.setVisibility(channel == 8018 ? View.VISIBLE : View.GONE);
			llLiveNvr12CutPort.setVisibility(channel == 8021 && bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr12CutLand.setVisibility(channel == 8021 && !bPortrait ? View.VISIBLE : View.GONE);
			llLiveNvr16Cut.setVisibility(channel == 8019 ? View.VISIBLE : View.GONE);
			
			switch(channel){
			case 8023:
				SetLoadingImageNvr2Cut();
				break;
			case 8017:
					SetLoadingImageNvr4Cut();
				break;
			case 8020:
				// The loading image is skipped only when all channels fit on the panel's first
				// page, e.g. 6 or fewer channels on panel 61.
				if ((o.VideoChNum > 6) || (cb.getNvrCutPanel() != 61))
					SetLoadingImageNvr6Cut();
				break;
			case 8018:
				if ((o.VideoChNum > 9) || (cb.getNvrCutPanel() != 91))
					SetLoadingImageNvr9Cut();
				break;
			case 8021:
				if ((o.VideoChNum > 12) || (cb.getNvrCutPanel() != 121))
					SetLoadingImageNvr12Cut();
				break;
			case 8019:
				if ((o.VideoChNum > 16) || (cb.getNvrCutPanel() != 161))
					SetLoadingImageNvr16Cut();
				break;
			// Any other code is treated as a single channel. Reselecting the current channel does
			// nothing. This path returns early, so it never reaches the HW_DECODE step.
			default:
				if (channel != cb.getCurrentCH()) {
					cb.clickSetDVRCH(channel);
					// With a positive TriggerChannel a loading image replaces the change
					// animation.
					if(o.TriggerChannel > 0)
						SetLoadingImageSingleCh();
					else {
						// IsAnimating is set before the animation starts. Until it is cleared,
						// this method and showChTitle do nothing.
						IsAnimating = true;
						if(LIVE_RECORD_SUPPORT && CareLiveRecord)
							ivLiveRecordingSingleCh.setVisibility(View.GONE);
						showSingleChChangeAnimation(cb.getCurrentCH(), channel);
					}
				}
				return;
			}
		} else {
			// Outside independent mode every value is sent to the callback as is, with no layout
			// switching.
			bSingleChProgress = true;
		}
		if (!isCutPanel)
			cb.clickSetDVRCH(channel);
			
		if (HW_DECODE) {
			PutSurfaceView(true);
			return;
		}
	}

	/**
	 * Shows the current channel and rearms the timer for the next sequence step.
	 */
	private void SetFullSequence() 
	{
			
		int CH;
	
		if (o.IsIndep)
			CH = cb.getNewCurrentCH();
		else
			CH = cb.getCurrentCH();

		// Anything above VideoChNum, including cut panel codes, restarts the sequence at channel
		// 1.
		if (CH > o.VideoChNum)
			CH = 1;
		FullSequenceCh = CH;
		BtnToSetDVRCH(FullSequenceCh);			
		// Pending messages are removed first so only one sequence timer is ever queued.
		fullSequenceHandler.removeCallbacksAndMessages(null);
		// The preference holds whole seconds, e.g. "5" gives a 5000 ms delay. Text that is not an
		// integer makes parseInt throw NumberFormatException.
		fullSequenceHandler.sendEmptyMessageDelayed(0,
				Integer.parseInt(PelmetraLib.pref_sequence_time) * 1000);
	}

	public void setAudioOnEnable() 
	{
		// Toggles audio. The buttons are redrawn before the callback is told the new state.
		AudioOnEnable = !AudioOnEnable;
		
		displayAudioChButtonsEnable();
		cb.clickAudioOn(AudioOnEnable);
	}

	public void setAudioChOn(int ch) 
	{
		// The callback is only told about a real channel change. The buttons are refreshed either
		// way.
		if (ch != AudioOnChannel) {
			AudioOnChannel = ch;
			cb.clickAudioCh(ch);								
		}

		delayDisplayAudioChButtonsEnable();
	}
	
	public void delayDisplayAudioChButtonsEnable() 
	{
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one, such as the UI thread. The refresh runs 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				displayAudioChButtonsEnable();
			}
		}, 100);
	}

	private void setIPCamAudioOnEnable() 
	{
		// The audio toggle is ignored while the speaker is enabled.
		if(SpeakerEnable)
			return;
		
		AudioOnEnable = !AudioOnEnable;
		
		displayIPCamAudioButtons();
		cb.clickAudioOn(AudioOnEnable);
	}
	
	public boolean IsGestureZoomFlag;

	boolean CareLiveRecord=false;
	public boolean LIVE_RECORD_SUPPORT = true;
	
	public Callback cb;
}
