package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine

{ private int NVR_CUT_PANEL = 41;

	private int NVR_CUT_BASE = 4; // NVR Key define

	private static int MultiChannel_Row = 2;

	private static int MultiChannel_Col = 2;

	private static int MultiChannel_Num = 4;

	private static boolean LandScaleFitFlag = true;

	public static String StartTime;
	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
	private int PBLibChNum;
	private PlaybackCgiPBLibController PBLibController;
	private String[] arrCH;
	private FrameLayout flMultiChEmptyContainer;
	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout playbackMultiChannel;
	private boolean IsCGIPB = true;
	private String TAG = "kPlaybackCGI";
	private boolean showAudio;
	private boolean isCheckAudioNum;
	int screenWidth;
	private boolean portrait_mode;
	private int AudioChannel;
	private String DownloadFilename;
	private boolean StartAnimationFlag;
	private int playbackContainerHeight;
	private int playbackContainerWidth;
	private boolean isSingleChannel;
	private HashMap<Integer, chInfo> allChInfo;
	private Handler ExpandAnimatorHandler;
	private Handler checkScaleFullHandler;
	private Handler getPanelSizeHandler;
	int iKey;
	int tmpKey;
	@SuppressLint("HandlerLeak")
	Handler pbLibControllerhandler;
	public PlaybackHd mContext;
	private LiveOO o;
	private int VideoChannel;
	private TextView tvPlaybackTimePortrait;
	private TextView tvPlaybackTimeLandscape;
	private TextView tvPlaybackCH;
	private ImageView ivPBAudioSwitch;
	private ImageView ivScalePanelLoadingAnim;
	private ImageButton ibListHide;
	private ImageView ivSwitchScale;
	private Handler CgiGetRecordTaskHandler;

	public PlaybackHd_CgiBase mCgiBase;
	private LinearLayout mCtrlBtnPanel;

	
	private void LOG(LL level, String msg) {

		PelmetraLib.LOG(level, TAG, msg);
	}

	private void LOG(String msg) {

		PelmetraLib.LOG(LL.D, TAG, msg);
	}

	private void clickScaleFit() {
		// LandScaleFitFlag is static, so the fit choice is shared by every instance of this class.
		LandScaleFitFlag = !LandScaleFitFlag;
		checkZoom(false);

		int padding_value[] = { playbackContainerMultiChannel.getPaddingLeft(), playbackContainerMultiChannel.getPaddingTop(),
				playbackContainerMultiChannel.getPaddingRight(), playbackContainerMultiChannel.getPaddingBottom() };

		MustRemoveAllViews = true;

		float Ratio = 4.0f / 3.0f;

		// The grid is laid out at 4:3. The last flag is true for a container taller than it is
		// wide, or when fit is off.
		resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight, Ratio, padding_value,
				MultiChannel_Col, MultiChannel_Row, allChInfo, (playbackContainerHeight > playbackContainerWidth)
						|| !LandScaleFitFlag);

		if (!LandScaleFitFlag) {
			ivSwitchScale.setImageResource(R.drawable.pb_scale_full);
		} else {
			ivSwitchScale.setImageResource(R.drawable.pb_scale_on);
		}
	}

	private void clickListHide() {
		mContext.HideFlag = !mContext.HideFlag;
		ibListHide.setImageResource(mContext.HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);

		// The 500 ms delay lets the layout settle before the new panel size is read.
		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);

		
		// The width and step are scaled once, outside the thread, so every step uses the same
		// values.
		final int SS = mContext.sc(320);
		final int TT = mContext.sc(10);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 1;

				int s = 0;
				try {
					// Each pass moves the panel by TT; HideFlag counts down from SS to 0,
					// otherwise up from 0 to SS. With SS=320 and TT=10 that is 32 steps, 5 ms
					// apart.
					while (true) {
						if (mContext.HideFlag)
							s = Math.max(SS - (TT * i), 0);
						else
							s = Math.min(TT * i, SS);

						// The width is carried as the message's what code, so
						// ExpandAnimatorHandler must read it from there.
						ExpandAnimatorHandler.sendEmptyMessage(s);

						// The loop ends only at a bound. An interrupt during the sleep also ends
						// it, through the catch below.
						if ((s <= 0) || (s >= SS)) {
							checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
							break;
						}
						i++;
						Thread.sleep(5);
					}
				} catch (Exception e) {
					;
				}
			}
		}).start();
	}

	private void getPanelSize() {
		playbackContainerWidth = mContext.rlRightBox.getWidth();
		playbackContainerHeight = mContext.rlRightBox.getHeight();
	}

	private void preParePBLibCallback() {
		// Every library callback is forwarded to pbLibControllerhandler. Codes 1001 to 1010 say
		// which event it was, and arg1 always holds the channel. Values that are not ints are
		// boxed into obj.
		PBControllerCb = new PlaybackCgiPBLibController.PBLibResultCallback() {
			@Override
			public void cbVideoSubChannel(int Ch, String DataString) {
				Message msg = new Message();
				msg.what = 1001;
				msg.arg1 = Ch;
				msg.obj = DataString;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioChannel(int Ch, int DataLen) {
				Message msg = new Message();
				msg.what = 1002;
				msg.arg1 = Ch;
				msg.obj = DataLen;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbAudioSwitch(int Ch, boolean bOn) {
				Message msg = new Message();
				msg.what = 1003;
				msg.arg1 = Ch;
				msg.obj = bOn;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPause(int Ch) {
				Message msg = new Message();
				msg.what = 1004;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbStop(int Ch) {
				Message msg = new Message();
				msg.what = 1005;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlay(int Ch) {
				Message msg = new Message();
				msg.what = 1006;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayFast(int Ch, int iPBFastValue) {
				Message msg = new Message();
				msg.what = 1007;
				msg.arg1 = Ch;
				msg.arg2 = iPBFastValue;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlayRewind(int Ch, int iPBRewindValue) {
				Message msg = new Message();
				msg.what = 1008;
				msg.arg1 = Ch;
				msg.arg2 = iPBRewindValue;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbPlaySeek(int Ch, String SeekTimeStr) {
				Message msg = new Message();
				msg.what = 1009;
				msg.arg1 = Ch;
				msg.obj = SeekTimeStr;
				pbLibControllerhandler.sendMessage(msg);
			}

			@Override
			public void cbTermination(int Ch) {
				Message msg = new Message();
				msg.what = 1010;
				msg.arg1 = Ch;
				pbLibControllerhandler.sendMessage(msg);
			}
		};

		// The controller is built only once. Later calls leave the existing one in place.
		if (PBLibController == null)
			PBLibController = new PlaybackCgiPBLibController(mContext, o, DownloadFilename, IsCGIPB, PBControllerCb,true);
	}

	private void prePareGetRecordCallback() {
		if (getRecordCallback == null) {
			getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
				@Override
				public void cbGetRecordDataByDate(final int year, final int month, final int day) {
					// A single channel queries only VideoChannel. Multi-channel mode queries every
					// channel in VideoMultiChannels.
					final String mimStr = isSingleChannel ? PlaybackCgiRecordData.getRecordDateDataByChannel( // isSingleChannel
							new int[] { VideoChannel }, year, month, day)
							: PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day); // isMulitChannel

					// When no record data is found, nothing is posted, and the scale panel loading
					// indicator is left as it is.
					if (mimStr == null || mimStr.isEmpty())
						return;

					// Record data is applied on CgiGetRecordTaskHandler's thread. It is skipped
					// once the activity is finishing or mCgiBase is gone.
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {

							if (!mContext.isFinishing() && mCgiBase != null) {

								mCgiBase.addRecordDataByString(year, month, day, mimStr);
                                hideScalePanelLoading();
							}
						}
					});
				}

				@Override
				public void cbGetRecordDataByMonth(int Ch, int month) {

				}
			};
		}
		if (playbackCgiGetRecordTask == null) {
			playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
		}
	}

	public void StartLoadData(String timeStr, boolean justLoadBuffer) {
		PBLibChNum = 1;
		StartTime = timeStr;
		PlayTime = timeStr;

		CalcStartTime();
		// Channels are numbered from 1, so arrCH is read at VideoChannel - 1. Multi-channel mode,
		// or channel 0, shows an empty title.
		tvPlaybackCH.setText((isSingleChannel && (VideoChannel > 0)) ? arrCH[VideoChannel - 1] : "");
		tvPlaybackTimePortrait.setText(StartTime);
		tvPlaybackTimeLandscape.setText(StartTime);

		mCtrlBtnPanel.setVisibility(View.INVISIBLE);

		// A buffer-only load resets firstDrawFlag and the parameters before the sub-channel is
		// handed to the controller.
		if (justLoadBuffer) {
			firstDrawFlag = true;
			reInitParam();
		}
		setSubChannelToPBLibController(justLoadBuffer);
		LOG(LL.V, "StartLoadData showLoading() firstDrawFlag = " + firstDrawFlag);
	}

	private void ReStartLoadData(String timeStr, boolean justLoadBuffer) {
		mCgiBase.clearTimeLineData();
		// tmpKey is set one past iKey before reloading.
		tmpKey = iKey + 1;
		StartLoadData(timeStr, justLoadBuffer);
	}


	private void setArrCHTitle() {
		// With no video channels, arrCH keeps its previous value.
		if (o.VideoChNum > 0) {
			arrCH = new String[o.VideoChNum];
			for (int i = 0; i < o.VideoChNum; i++) {
				// channel titles are indexed from 1
				if (o.ChannelTitle[i + 1] != null && !o.ChannelTitle[i + 1].isEmpty())
					arrCH[i] = o.ChannelTitle[i + 1];
				else
					arrCH[i] = "CH".concat(String.valueOf(i + 1));
			}
		}
	}

	private int[] getSelectableChannelNums() {
		// The array holds one slot per channel not yet selected. With 8 channels and 3 selected
		// there are 5 slots.
		int[] selectableChannelNums = new int[o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers()];

		boolean[] bearySelected = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int i = 0;

		for (int j = 0; j < o.VideoChNum; j++) {
			if (bearySelected[j])
				; // NOP
			else
			{
				// Unselected channels are stored as 1-based numbers. The bound stops the loop once
				// every slot is filled.
				if (i < selectableChannelNums.length) {
					selectableChannelNums[i] = j + 1;
					i++;
				}
			}
		}

		return selectableChannelNums;
	}

	private String[] getSelectableChannelNames() {

		String[] SelectableChannelNames = new String[o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers()];

		boolean[] bearySelected = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
		int i = 0;
		for (int j = 0; j < o.VideoChNum; j++) {
			if (bearySelected[j])
				; // NOP
			else {
				// Names come out in the same order as getSelectableChannelNums.
				SelectableChannelNames[i] = arrCH[j];
				i++;
			}
		}

		return SelectableChannelNames;
	}

	/**
	 * Panel codes are the cut size times ten plus a page number, so 42 is the second 4-cut page.
	 * Paging right needs channels beyond the current page; page 42 covers 5 to 8 and needs more
	 * than 8. The method always returns true.
	 */
	private boolean NextCutAnimation(int direction) {
		boolean bUpdate = false;

		if (direction == 25) { // 25: move right
			Log.d("BBBSSS", "NextCutAnimation Right!");
			if (NVR_CUT_BASE == 4) {
				if (((NVR_CUT_PANEL == 41) && (o.VideoChNum > 4))
						|| ((NVR_CUT_PANEL == 42) && (o.VideoChNum > 8))
						|| ((NVR_CUT_PANEL == 43) && (o.VideoChNum > 12))) {
					bUpdate = true;
				}

				if (bUpdate) {
					Log.e("BBBSSS", "NextCutAnimation Right!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if (((NVR_CUT_PANEL == 61) && (o.VideoChNum > 6))
						|| ((NVR_CUT_PANEL == 62) && (o.VideoChNum > 12))) {
					bUpdate = true;
				}

				if (bUpdate) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				if ((NVR_CUT_PANEL == 91) && (o.VideoChNum > 9))
					bUpdate = true;

				if (bUpdate) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		} else {
			Log.d("BBBSSS", "NextCutAnimation Left!");
			if (NVR_CUT_BASE == 4) {
				if (NVR_CUT_PANEL == 44) {
					NVR_CUT_PANEL = 42;
					bUpdate = true;
				} else if (NVR_CUT_PANEL == 43) {
					NVR_CUT_PANEL = 41;
					bUpdate = true;
				} else if (NVR_CUT_PANEL == 42) {
					MultiChannel_Num = 16;
					bUpdate = true;
				}

				if (bUpdate) {
					Log.e("BBBSSS", "NextCutAnimation Left!!! >>>>>>");
					startMultiCutMoveAnimation(R.id.imgBtn4CH, direction);
				}
			} else if (NVR_CUT_BASE == 6) {
				if (NVR_CUT_PANEL == 63) {
					NVR_CUT_PANEL = 61;
					bUpdate = true;
				} else if (NVR_CUT_PANEL == 62) {
					MultiChannel_Num = 16;
					bUpdate = true;
				}

				if (bUpdate) {
					startMultiCutMoveAnimation(R.id.imgBtn6CH, direction);
				}
			} else if (NVR_CUT_BASE == 9) {
				if (NVR_CUT_PANEL == 92) {
					startMultiCutMoveAnimation(R.id.imgBtn9CH, direction);
				}
			}
		}

		return true;
	}

	private boolean MustRemoveAllViews = false;

	private void startMultiCutMoveAnimation(final int BtnId, final int direction) {
		Log.i("BBBSSS", "000 startMultiCutMoveAnimation...");
		// Direction 25 slides the grid out to the left by one screen width over 700 ms. The empty
		// container slides in from the opposite side at the same time.
		float v = direction == 25 ? screenWidth * -1 : screenWidth;
		Animation translateAnimation2 = new TranslateAnimation(0, v, 0, 0);
		translateAnimation2.setDuration(700);
		translateAnimation2.setRepeatCount(0);
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				StartAnimationFlag = true;
				// Touches are passed through while the slide runs. They are restored at the end,
				// before the cut button's click handler switches the layout.
				SetPassAll(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				StartAnimationFlag = false;
				SetPassAll(false);

				Log.e("BBBSSS", "000 onAnimationEnd...");
				OnClickCutButton(BtnId);
			}
		});
		playbackContainerMultiChannel.startAnimation(translateAnimation2);

		float v1 = direction == 25 ? screenWidth : screenWidth * -1;
		Animation translateAnimation3 = new TranslateAnimation(v1, 0, 0, 0);
		translateAnimation3.setDuration(700);
		translateAnimation3.setRepeatCount(0);
		flMultiChEmptyContainer.setVisibility(View.VISIBLE);
		flMultiChEmptyContainer.startAnimation(translateAnimation3);
	}

	private int selectChID;

	private boolean NextChAnimation(final int direction, final float rawMotion) {
		LOG(LL.D, "NextChAnimation...");
		int chIndex = PlaybackCgiRecordData.getChannelIndex(VideoChannel);
		if (chIndex < 0) {
			LOG(LL.E, "NextChAnimation chIndex error!!");
			return false;
		} else {
			int ncount = 0;
			int nextCh = 0;
			// step through the channel list, wrapping around, until a valid channel is found
			while (true) {
				if (direction == 25) {
					if (chIndex == (PlaybackCgiRecordData.VideoMultiChannels.length - 1)) {
						chIndex = 0;
					} else {
						chIndex++;
					}
					selectChID = chIndex;

				} else {
					if (chIndex == 0) {
						chIndex = (PlaybackCgiRecordData.VideoMultiChannels.length - 1);
					} else
						chIndex--;
					selectChID = chIndex;
				}

				nextCh = PlaybackCgiRecordData.VideoMultiChannels[chIndex];
				if (nextCh > 0)
					break;

				if (ncount > PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
				ncount++;
			}

			// No move happens when no valid channel was found, or when the only valid channel is
			// the current one.
			if ( nextCh == VideoChannel || nextCh < 1) { // CH >= 1
				return false;

			} else {
				hideVideoLoading();
				checkZoom(false);
				StartAnimationFlag = true;
				SetPassAll(true);

				VideoChannel = nextCh;
				// Audio follows the video channel. The audio switch is hidden when that channel
				// number is above the device's audio channel count.
				AudioChannel = VideoChannel;

				if (showAudio) {
					if (isCheckAudioNum)
						if (AudioChannel > o.AudioChNum) {
							ivPBAudioSwitch.setVisibility(View.INVISIBLE);
						}
					PB_AudioChannelSelect();
				}

				LOG(LL.D, "NextChAnimation Loading... VideoChannel=" + VideoChannel);
				// Landscape reloads at once, with no animation, and restores touch handling
				// straight away.
				if (!portrait_mode) { // Landscape mode
					ReStartLoadData(PlayTime, true);
					StartAnimationFlag = false;
					SetPassAll(false);
				} else {
					// The slide starts from the finger's raw offset. It goes to -screenWidth for
					// direction 25 and to +screenWidth otherwise.
					float y = screenWidth;
					float x = rawMotion;

					if (direction == 25) {
						x = x * 1;
						y = y * -1;
					}

					TranslateAnimation animation = new TranslateAnimation(x, y, 0, 0);

					animation.setDuration(700);
					animation.setRepeatCount(0);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							StartAnimationFlag = true;
							// Loading starts when the animation starts, so the new stream is
							// already requested while the old view slides away.
							ReStartLoadData(PlayTime, true);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							StartAnimationFlag = false;
							SetPassAll(false);

							LOG(LL.V, "000 onAnimationEnd...");
							ivPlaybackViewEmpty.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					// Until a frame has been drawn, the blank view is animated instead of the
					// playback view.
					if (firstDrawFlag) {
						ivPlaybackViewEmpty.setVisibility(View.VISIBLE);
						ivPlaybackViewEmpty.startAnimation(animation);
					} else
						ivPlaybackView.startAnimation(animation);
				}
				return true;
			}
		}
	}

	private ImageView ivPlaybackView;
	private ImageView ivPlaybackViewEmpty; // blank view shown while switching channel
	private String PlayTime = "";
	private boolean firstDrawFlag = true;

	private void showScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
	}

	private void hideScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.GONE);
	}
}
