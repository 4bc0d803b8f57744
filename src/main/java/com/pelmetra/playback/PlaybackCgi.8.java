package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine{
	private ImageView ivPlaybackView;
	private ImageButton imgBtn2CH,imgBtn4CH,imgBtn6CH, imgBtn9CH, imgBtn16CH;
	private ImageView ivResolution, ivPBAudioSwitch, ivPBAudioSelector;
	private FrameLayout playbackContainerSingleChannel;
	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout playbackMultiChannel;
	public static int VideoChannel;
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	private FrameLayout frSingleChannelAdd, frSingleChannelDelete;
	private LinearLayout llPlaybackCH;
	private TextView tvPlaybackCH;
	private String PlayTime = "";
	private boolean showAudio, isCheckAudioNum;
	private boolean portrait_mode, isAudioOn, isDeleteMode, isSingleChannel;
	private boolean isSelectAudioMode;
	private int AudioChannel;
	private HashMap<Integer, ImageView> allChPlayView;
	private RelativeLayout rlControllerSwitchContainer;

	private String[] arrCH;
	private PlaybackCgiPBLibController PBLibController;
	private Bitmap m_bmp;
	/* Set while the zoom-in animation to full screen is running */
	private boolean StartAnimationFlag = false;
	private int selectChID;
	public static LiveOO o;
	private HashMap<Integer, chInfo> allChInfo;
	@SuppressLint("HandlerLeak")
	Handler LandscapeAddSingleChannelHandler;
	class chInfo {
		int id;
		int xWeight;
		int yWeight;
	}
	
	
	private void showSingleChannel() {
		llPlaybackCH.bringToFront();
		playbackContainerSingleChannel.setVisibility(View.VISIBLE);
		playbackContainerMultiChannel.setVisibility(View.INVISIBLE);
		ivPlaybackView.setVisibility(View.VISIBLE);
		frSingleChannelAdd.setVisibility(View.INVISIBLE);
		// Add is shown only outside delete mode with no channel set. Delete is shown only in
		// delete mode with a channel set. Both start hidden so a stale state is not kept.
		if(isDeleteMode == false && VideoChannel < 1){
			frSingleChannelAdd.setVisibility(View.VISIBLE);
			frSingleChannelAdd.bringToFront();
		}
		
		frSingleChannelDelete.setVisibility(View.INVISIBLE);
		if(isDeleteMode == true && VideoChannel > 0){
			frSingleChannelDelete.setVisibility(View.VISIBLE);
			frSingleChannelDelete.bringToFront();
		}
		
		llPlaybackCH.setVisibility(View.GONE);
		if(VideoChannel > 0){
			tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
			llPlaybackCH.setVisibility(View.VISIBLE);
			llPlaybackCH.bringToFront();
		}else{
			tvPlaybackCH.setText("");
		}
		
		ivPBAudioSelector.setVisibility(View.INVISIBLE);
		// This hides the audio switch when the selected channel is beyond the device's audio
		// channels. That check takes priority over showAudio.
		if(isCheckAudioNum == true && AudioChannel > o.AudioChNum){
			ivPBAudioSwitch.setVisibility(View.INVISIBLE);
		}else if(showAudio == true){
			ivPBAudioSwitch.setVisibility(View.VISIBLE);
			if(isAudioOn == true) {
				ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
			}else{
				ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
			}
		}
		
	} 
	
	private void showMultiChannels() {
		llPlaybackCH.setVisibility(View.INVISIBLE);
		playbackContainerMultiChannel.setVisibility(View.VISIBLE);
		playbackContainerSingleChannel.setVisibility(View.INVISIBLE);
		ivPlaybackView.setVisibility(View.INVISIBLE);
		ivPBAudioSwitch.setVisibility(View.INVISIBLE);
		
		if(showAudio == true) {
			ivPBAudioSelector.setVisibility(View.VISIBLE);
			updateAudioSelectIcon();
		}else {
		    ivPBAudioSelector.setVisibility(View.INVISIBLE);
		}
		if(playbackMultiChannel != null) {
			int NVR_CUT_BASE_TEMP = NVR_CUT_BASE;
			int END = 18; 
			int START = 12;
			// START and END choose which split positions this panel covers; END is exclusive.
			// Panel 44 covers 12-15, 6/63 covers 12-17, and 9/92 covers 9-17. Any other pairing
			// covers positions 0 to NVR_CUT_BASE - 1.
			if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
				START = 4;
				END = 8; 
			}else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
				START = 8;
				END = 12; 
			}else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
				END = 16;
			}else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
				START = 6; 
				END = 12; 
			}else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
				// keeps positions 12 to 17
			}else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
				START = 9;
			}else {
				START = 0;
				END = NVR_CUT_BASE_TEMP; 
			}
			
			for(int index = START; index < END; index++) {
				// Each cell view's id equals its split position. Positions with no such view are
				// skipped.
				View childView = playbackMultiChannel.findViewById(index);
				if(childView == null) {
					continue;
				}
			
				//=============================== get playView =============================		
				ImageView playView = (ImageView)childView.findViewById(R.id.imgChPlayView);
				Log.i("BBBSSS", "playView ("+index+") >>> playView = "+(playView != null));		
				
				// Positions at or past the device's channel count, capped at 16, never offer an
				// add button.
				if(index >= Math.min(o.VideoChNum, 16)) {
					FrameLayout frAdd = (FrameLayout)childView.findViewById(R.id.frAdd);
					if(frAdd != null) {
						frAdd.setVisibility(View.GONE);
					}
				}else {
					if(PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
						Log.i("BBBSSS", "allChPlayView.put => "+PlaybackCgiRecordData.VideoMultiChannels[index]);
						// allChPlayView is keyed by channel number, not position. A value of 0
						// means the position is empty and is never mapped.
						allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[index], playView);
					}
					
					//============================ frAdd ================================			
					FrameLayout frAdd = (FrameLayout)childView.findViewById(R.id.frAdd);
					if(frAdd != null) {
						frAdd.setVisibility(View.VISIBLE);
						if(isDeleteMode || isSelectAudioMode) {
							frAdd.setVisibility(View.GONE);
						}else {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
								frAdd.setVisibility(View.GONE);
							}
						}
					}
					//============================ frDelete ===============================			
					FrameLayout frDelete = (FrameLayout)childView.findViewById(R.id.frDelete);
					if(frDelete != null) {
						frDelete.setVisibility(View.GONE);
						if(isDeleteMode == true) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
								frDelete.setVisibility(View.VISIBLE);
							}
						}
					}
					
					//============================= channel number ==============================			
					TextView tvCH = (TextView)childView.findViewById(R.id.tvCH);
					if(tvCH != null) {
						tvCH.setVisibility(View.GONE);
						if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
							// Channel numbers are 1-based, so arrCH holds the name of channel n at
							// n - 1.
							tvCH.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[index] - 1]);
							tvCH.setVisibility(View.VISIBLE);
						}
							
					}
					
					int video_number = 0;
					if(PlaybackCgiRecordData.VideoMultiChannels.length > index) {
						video_number = PlaybackCgiRecordData.VideoMultiChannels[index];
					}
					FrameLayout frAudio = (FrameLayout)childView.findViewById(R.id.frAudio);
					ImageView imgAudioOn = (ImageView)childView.findViewById(R.id.imgAudioOn);

					if(frAudio != null) {
						frAudio.setVisibility(View.GONE);
						if(isSelectAudioMode == true) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > index && video_number > 0) {
								frAudio.setVisibility(View.VISIBLE);
								ImageView imgSelAudio = (ImageView)childView.findViewById(R.id.imgSelAudio);
								if(isAudioOn == true && video_number == AudioChannel) {
									imgSelAudio.setImageResource(R.drawable.audio_on);
								}else {
									imgSelAudio.setImageResource(R.drawable.audio_off);
								}
								// Channels above the device's audio count get no audio toggle when
								// isCheckAudioNum is set.
								if(isCheckAudioNum && video_number > o.AudioChNum) {
									imgSelAudio.setVisibility(View.GONE);
								}							
							}
						}
					}
					
					if(imgAudioOn != null) {
						imgAudioOn.setVisibility(View.GONE);
						if(isSelectAudioMode == false && video_number > 0 && isAudioOn == true && video_number == AudioChannel) {
							imgAudioOn.setVisibility(View.VISIBLE);
						}
					}
					
				}
			}
		}
	}
	
	
	private void showMultiChButtons() {
		// IP cameras and single-channel devices offer no split, so the method returns before any
		// other button is touched.
		if(o.IsIPCam || o.VideoChNum < 2) {
			imgBtn4CH.setVisibility(View.INVISIBLE);
			return; 
		}
   
		// Each split button appears only when there are more channels than the next smaller split
		// holds. With exactly two channels, the 2CH button replaces 4CH.
		if(o.IsSupportRtspPlayback) {
			if(o.VideoChNum > 2) {
				imgBtn4CH.setVisibility(View.VISIBLE);
			}else {
				imgBtn2CH.setVisibility(View.VISIBLE);
				imgBtn2CH.setImageResource(portrait_mode ? R.drawable.ch2_w : R.drawable.ch2_h_w);
				imgBtn4CH.setVisibility(View.GONE);
			}

			if(o.VideoChNum > 4) {
				imgBtn6CH.setVisibility(View.VISIBLE);
				imgBtn6CH.setImageResource(portrait_mode ? R.drawable.ch6_w : R.drawable.ch6_h_w);
			}
			if(o.VideoChNum > 6) {
				imgBtn9CH.setVisibility(View.VISIBLE);
			}
			if(o.VideoChNum > 9) {
				imgBtn16CH.setVisibility(View.VISIBLE);
			}
		
			ivResolution.setVisibility(isSingleChannel ? View.VISIBLE : View.GONE);
		}else {
			imgBtn4CH.setVisibility(isSingleChannel ? View.VISIBLE : View.INVISIBLE);
		}		
	} 
	
	/**
	 *  return the play view of the given channel
	 */
	private ImageView findSubPlayView(int channelId) {
		return allChPlayView.get(channelId);
	}
	
	/**
	 *  show the channel selection dialog for the given split position.
	 */
	private void showSubChannelsList(final int id) {
		if(PBLibController == null) {
			return;
		}
		ChannelSelectDialog csdialog = new ChannelSelectDialog(PlaybackCgi.this, R.style.ChannelSelectDialogAlert, o,
				getSelectableChannelNums(), getSelectableChannelNames(), false);
		csdialog.setSelectedChannel(PlaybackCgiRecordData.VideoMultiChannels);
		csdialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
			@Override
			public void cbGetChannelSelect(int[] chid) {
				// A null or empty selection leaves the position unchanged. Only the first chosen
				// channel is used.
				if (chid != null && chid.length > 0) {
					PlaybackCgiRecordData.VideoMultiChannels[id] = chid[0];
					if(isSingleChannel) {
						VideoChannel = chid[0];
					}
					Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
					showPlaybackByMode();
					ReStartLoadData(PlayTime, false);
				}
			}
		});
		csdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});

		// lock the current orientation while the dialog is shown
		int Rotation = getWindowManager().getDefaultDisplay().getRotation();
	    if(Rotation == Surface.ROTATION_0 || Rotation == Surface.ROTATION_90) {
	    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	} else {
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	}
	    } else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
	    }
	    csdialog.show();
	}
	
	/**
	 *  add selected channel to split channales.
	 */
	private void addSubChanel(int id) {		
        // show() returns at once. The chosen channel is applied later in the dialog callback,
        // which refreshes the layout and reloads again.
        showSubChannelsList(id);
        Log.d("BBB", "BBB addSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();
	}

	/**
	 *  remove selected channel from split channales.
	 */
	private void deleteSubChanel(int id) {		
		int video_number = 0;
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length) {
			video_number = PlaybackCgiRecordData.VideoMultiChannels[id];
		}
		
		// Audio is switched off before its channel is removed, so it does not keep playing a
		// cleared position.
		if(isAudioOn && AudioChannel == video_number) {
			PB_AudioSwitch();
		}
		
		ImageView imageView = findSubPlayView(video_number);
		if(imageView != null) {
			imageView.setImageBitmap(null); 
			// The mapping is dropped so later frames are not drawn into the removed cell.
			allChPlayView.remove(video_number);
		}

		if(isSingleChannel){
			if(ivPlaybackView != null) {
				ivPlaybackView.setImageBitmap(null); 
			}
			if(tvPlaybackCH != null) {
				tvPlaybackCH.setText("");
			}
		}
		
		/* Clear the channel of this position */
		PlaybackCgiRecordData.VideoMultiChannels[id] = 0;
		Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime, false);
		
	}
	
	/**
	 *  change selected audio channel.
	 */
	private void changeAudioChanel(int id) {
		int video_number = 0;
		// A position outside the array reads as channel 0.
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length) {
			video_number = PlaybackCgiRecordData.VideoMultiChannels[id];
		}
		if(isCheckAudioNum && video_number > o.AudioChNum) {
			return; 
		}	
		
		// Picking the current audio channel toggles audio. Picking another selects it and turns
		// audio on.
		if(AudioChannel == video_number) {
			PB_AudioSwitch();
		} else{
			AudioChannel = video_number;
			isAudioOn = true;
			PB_AudioChannelSelect();
			
			if(o.IsSupportRtspPlayback) {
				PB_SetRtspAudioChCmd();
			}
		}
		// Each pick flips select-audio mode and always leaves delete mode.
		isSelectAudioMode = !isSelectAudioMode;
		isDeleteMode = false;

		Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		// In landscape the control panel is hidden while choosing audio and restored afterwards.
		if(!portrait_mode) {
	        if(isSelectAudioMode){
	        	HideLandPan(false);
				rlControllerSwitchContainer.setVisibility(View.GONE);
			} else {
				ShowLandPan(true);
				rlControllerSwitchContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 *  set listen on sub channels
	 */
	@SuppressLint("ClickableViewAccessibility") 
	private void setListenOnMultiChannels() {
		Iterator iter = allChInfo.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			chInfo chInfo = (chInfo) entry.getValue();
			int id = chInfo.id;			
			View childView = playbackMultiChannel.findViewById(id);
			if(childView == null) {
				continue;
			}
			ImageView imgAddCh = (ImageView) childView.findViewById(R.id.imgAddCh);
			if(imgAddCh != null) {
				imgAddCh.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						selectChID = id;
						addSubChanel(id);
					}
				});		
			}
			
			FrameLayout frAdd = (FrameLayout) childView.findViewById(R.id.frAdd);
			frAdd.setOnTouchListener(new View.OnTouchListener() {					
				public boolean onTouch(View v, MotionEvent event) {
					selectChID = id;
					// With RTSP playback, touches go to the split-view handler. Otherwise touches
					// are ignored while the zoom animation runs, so a second zoom cannot start.
					if (o.IsSupportRtspPlayback) {
						return OnTouchMultiCutView(v, event);
					}

					if (StartAnimationFlag == true) {
						return false;
					}
					onClickSingleChPlayView(v);
					return true;
				}
			});
			
			ImageView imgDeleteCh = (ImageView) childView.findViewById(R.id.imgDeleteCh);
			imgDeleteCh.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});		
			
			FrameLayout frDelete = (FrameLayout) childView.findViewById(R.id.frDelete);
			frDelete.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});
			
			ImageView imgSelAudio = (ImageView) childView.findViewById(R.id.imgSelAudio);
			imgSelAudio.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});		
			
			FrameLayout frAudio = (FrameLayout) childView.findViewById(R.id.frAudio);
			frAudio.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});
			
			ImageView playView = (ImageView) childView.findViewById(R.id.imgChPlayView);
			if(playView != null) {		
				playView.setOnTouchListener(new View.OnTouchListener() {					
					public boolean onTouch(View v, MotionEvent event) {
						selectChID = id;
						if (o.IsSupportRtspPlayback) {
							return OnTouchMultiCutView(v, event);
						}
						if (StartAnimationFlag == true) {
							return false;
						}
						onClickSingleChPlayView(v);
						return true;
					}
				});
			}
		}
	}
	
	/**
	 *  Enter full screen when click sub channel
	 */
	public void onClickSingleChPlayView(View childView){
		Iterator iter = allChPlayView.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			int video_number = (int) entry.getKey();
			ImageView iv = (ImageView)entry.getValue();	

			// The channel is found by matching the touched view. A view that is not in
			// allChPlayView does nothing.
			if(iv.equals(childView) == false) {
				continue;
			}

			VideoChannel = video_number;
			if(video_number > 0) {
				tvPlaybackCH.setText(arrCH[video_number - 1]);
			}else {
				tvPlaybackCH.setText("");
			}
			AudioChannel = video_number;
			// Audio follows the chosen video channel. When that channel has no audio and audio is
			// on, it is switched off instead.
			if(isCheckAudioNum && isAudioOn && AudioChannel > o.AudioChNum) {
				PB_AudioSwitch();
			}else {
				PB_AudioChannelSelect();
			}
			
			//update Image
			try
			{
				// If the drawable is missing or not a BitmapDrawable, the cast throws and m_bmp
				// keeps its earlier bitmap. The aspect ratio below then comes from that earlier
				// bitmap.
				Bitmap bitmap = m_bmp = ((BitmapDrawable)iv.getDrawable()).getBitmap();
				initImageSize();
				ivPlaybackView.setImageBitmap(bitmap);
			}
			catch(Exception e)
			{
				
			}
			
			View view = (View)((View)childView).getParent();
			ZoomInOutAnimation anim = new ZoomInOutAnimation(view, playbackContainerSingleChannel);
			if(m_bmp!=null)
				anim.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());		
			anim.setDuration(300);
			anim.setCallback(new AnimationCallback() {

				@Override
				public void onAnimationStart(Animation animation) {
					StartAnimationFlag = true;
					isSingleChannel = true;
					Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
					showPlaybackByMode();
					ReStartLoadData(PlayTime, true);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					StartAnimationFlag = false;
					if(!portrait_mode) {
						// In landscape the single-channel add overlay is posted through the
						// handler after the zoom ends.
						LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
					}
				}
			});
			
			// The animation runs from the single-channel view, so the start callback switches to
			// single mode and reloads before the zoom is seen.
			anim.animateFromDestination();
			break; 
		}
	}
	
	/**
	 *  resetSplitChannelLayout     base on switch channel setting
	 */
	private void resetSplitChannelLayout(View view, int SW, int SH, float scale, int[] margins, 
				int xNum, int yNum, HashMap<Integer, chInfo> allCh, boolean isFixRatio) {
		if(view == null) {
			return;
		}
		
		// margins needs at least four entries. Indices 0 and 2 are taken from the width, and 1 and
		// 3 from the height.
		int LW = SW - margins[0] - margins[2];
		int LH = SH - margins[1] - margins[3];
		// Width-to-height ratio of the whole grid when each cell has ratio scale. For example,
		// with xNum 3, yNum 2 and scale 16/9, it is 3 * 1.778 / 2 ≈ 2.667.
		float maxCHScale = (float)xNum * scale/ (float)(1 * yNum );
				
		if(LH > LW) { // Portrait mode
			
			if(isFixRatio) {
				// The grid is letterboxed to keep maxCHScale. For example, with LW 1000, LH 500
				// and ratio 2.667, the ratio is wider than 1000/500 = 2.0, so LH becomes 1000 /
				// 2.667 = 375. When the ratio is narrower, LW is cut instead.
				if(maxCHScale > (float)LW/(float)LH) { 
					LH = (int) ((float)LW/maxCHScale);
				} else {
					LW = (int) ((float)LH*maxCHScale);
				}
			}

		} else { // Landscape mode

			// In landscape the ratio is also kept when portrait_mode is set and the base is not 6.
			// Only a base-6 split may stretch to fill the area there.
			if(isFixRatio == true || (portrait_mode && NVR_CUT_BASE != 6)) { 
				if(maxCHScale > (float)LW/(float)LH) {
					LH = (int) ((float)LW/maxCHScale);
				} else {
					LW = (int) ((float)LH*maxCHScale);
				}
			}	
		}

		FrameLayout.LayoutParams playbackCutViewParams = new FrameLayout.LayoutParams(LW,LH);
		playbackCutViewParams.gravity = Gravity.CENTER;		
		
		float w = (float)LW/(float)xNum;
		float h = (float)LH/(float)yNum;
		
		view.setLayoutParams(playbackCutViewParams);
		
		for (Map.Entry<Integer, chInfo> entry : allCh.entrySet()) {
			int index = entry.getKey();
			chInfo chInfo = (chInfo) entry.getValue();
			int xMul = chInfo.xWeight;
			int yMul = chInfo.yWeight;
			int id = chInfo.id;
			// The map key is the grid position, read row by row. For example, with xNum 4, index 5
			// is column 1, row 1. The % yNum wraps positions past the last row back to the top.
			int xGravity = index%xNum;
			int yGravity = (index/xNum)%yNum;
			// A cell spans xWeight by yWeight grid cells. For example, with w 250 and xWeight 2 it
			// is 500 pixels wide. It is placed by left and top margins inside a centered frame.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (w*xMul), (int) (h*yMul));
			params.setMargins((int) (w*xGravity), (int) (h*yGravity), 0, 0);
			
			View childView = view.findViewById(id);	
			if(childView != null) {
				childView.setLayoutParams(params);
			}


		}
	}
	

	
	
}
