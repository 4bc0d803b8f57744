package com.brimelin.homesysvideo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Maps a live view layout of 1, 4, 6, 9, 12 or 16 panes and a channel to the pane's ImageView, its
 * empty placeholder ImageView, or its expand and close animation. A new layout size needs a case
 * in all three lookups.
 */
public class LiveViewHdUI_Lib implements TypeDefine {
	// Copy the picture of a frame's ImageView into another ImageView
	public void CopyImageView(int iCh, int frameIndex, ImageView ivDst) {
		// The argument order is (iCh, frameIndex) here but (frameIndex, iCh) in ShowImageView and
		// getImageView. iCh fills the argument of getImageView that the lookup methods below fill
		// with R.id values.
		ImageView ivSrc = getImageView(frameIndex, iCh);
		CopyImageView(ivSrc, ivDst);
	}

	public void CopyImageView(ImageView ivSrc, ImageView ivDst) {
		try {
			Drawable drawable = ivSrc.getDrawable();
			// A source with no picture leaves ivDst showing whatever it had before.
			if (drawable == null)
				return;
			// Only a BitmapDrawable can be copied this way. Any other drawable type, or a null
			// view, throws inside the try, and the exception is only printed, so ivDst keeps its
			// old picture.
			ivDst.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowImageView(int frameIndex, int iCh, int state) {
		ImageView iv = getImageView(frameIndex, iCh);
		// state is passed to View.setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
		// View.GONE. Nothing is caught here, so a null from getImageView throws.
		iv.setVisibility(state);
	}

	public void ShowLinearLayout(int frameIndex, int iCh, int state) {
		// The same rules as ShowImageView apply, here for the pane's LinearLayout.
		LinearLayout llt = getLinearLayout(frameIndex, iCh);
		llt.setVisibility(state);
	}

	// channel is zero-based
	public ImageView GetMultiCutImageViewByChId(int frameIndex, int MultNum,
			int channel) {
		// iv stays null, and null is returned, for a MultNum other than 1, 4, 6, 9, 12 or 16, or
		// for a channel outside 0 to MultNum - 1. For example, MultNum 9 with channel 9 gives
		// null.
		ImageView iv = null;
		switch (MultNum) {
		case 1:
			// With a single pane the channel is ignored.
			iv = getImageView(frameIndex, R.id.ivMyLiveView);
			break;

		case 4:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh4);
				break;
			}
			break;

		case 6:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh6);
				break;
			}
			break;

		case 9:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh6);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh7);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh8);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh9);
				break;
			}
			break;

		case 12:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh6);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh7);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh8);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh9);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh10);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh11);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh12);
				break;
			}
			break;

		case 16:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh1);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh2);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh3);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh4);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh5);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh6);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh7);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh8);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh9);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh10);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh11);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh12);
				break;
			case 12:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh13);
				break;
			case 13:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh14);
				break;
			case 14:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh15);
				break;
			case 15:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh16);
				break;
			}
			break;
		}
		return iv;
	}

	// channel is zero-based
	public ImageView GetMultiCutEmptyImageViewByChId(int frameIndex,
			int MultNum, int channel) {
		// This uses the same MultNum and channel table as GetMultiCutImageViewByChId and returns
		// the matching Empty view for the same pane. The two tables must be changed together.
		ImageView iv = null;
		switch (MultNum) {
		case 1:
			iv = getImageView(frameIndex, R.id.ivMyLiveViewEmpty);
			break;

		case 4:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr4CutCh4Empty);
				break;
			}
			break;

		case 6:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr6CutLandCh6Empty);
				break;
			}
			break;

		case 9:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh6Empty);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh7Empty);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh8Empty);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr9CutCh9Empty);
				break;
			}
			break;

		case 12:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh6Empty);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh7Empty);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh8Empty);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh9Empty);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh10Empty);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh11Empty);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr12CutLandCh12Empty);
				break;
			}
			break;

		case 16:
			switch (channel) {
			case 0:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh1Empty);
				break;
			case 1:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh2Empty);
				break;
			case 2:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh3Empty);
				break;
			case 3:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh4Empty);
				break;
			case 4:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh5Empty);
				break;
			case 5:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh6Empty);
				break;
			case 6:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh7Empty);
				break;
			case 7:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh8Empty);
				break;
			case 8:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh9Empty);
				break;
			case 9:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh10Empty);
				break;
			case 10:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh11Empty);
				break;
			case 11:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh12Empty);
				break;
			case 12:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh13Empty);
				break;
			case 13:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh14Empty);
				break;
			case 14:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh15Empty);
				break;
			case 15:
				iv = getImageView(frameIndex, R.id.ivNvr16CutCh16Empty);
				break;
			}
			break;
		}
		return iv;
	}

	/*
	 * Get pop animation for expanding or closing a channel of the layout.
	 * The channel is taken modulo the layout size, so 0 stands for the last channel.
	 */
	public int GetAnimIdForExpand(int iLayout, int channel, boolean blExpand) {
		// 0 is not a valid Android resource id. It is returned for any layout other than 4, 6, 9,
		// 12 or 16, including 1. It is also returned for a negative channel, whose remainder is
		// negative and matches no case.
		int id = 0;
		if (iLayout == 4) {
			// Unlike the view lookups above, channel is one-based here. With 4 panes, channel 1
			// gives ch1, channel 4 gives 4 % 4 = 0 and so ch4, and channel 5 wraps round to ch1.
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_ch1_exp : R.anim.hd_ch1_close;
				break;
			case 2:
				id = blExpand ? R.anim.mo_ch2_exp : R.anim.hd_ch2_close;
				break;
			case 3:
				id = blExpand ? R.anim.mo_ch3_exp : R.anim.hd_ch3_close;
				break;
			case 0:
				id = blExpand ? R.anim.mo_ch4_exp : R.anim.hd_ch4_close;
				break;
			default:
				break;
			}
		} else if (iLayout == 6) {
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_6cut_ch1_exp_h
						: R.anim.mo_6cut_ch1_close_h;
				break;
			case 2:
				id = blExpand ? R.anim.mo_6cut_ch2_exp_h
						: R.anim.mo_6cut_ch2_close_h;
				break;
			case 3:
				id = blExpand ? R.anim.mo_6cut_ch3_exp_h
						: R.anim.mo_6cut_ch3_close_h;
				break;
			case 4:
				id = blExpand ? R.anim.mo_6cut_ch4_exp_h
						: R.anim.mo_6cut_ch4_close_h;
				break;
			case 5:
				id = blExpand ? R.anim.mo_6cut_ch5_exp_h
						: R.anim.mo_6cut_ch5_close_h;
				break;
			case 0:
				id = blExpand ? R.anim.mo_6cut_ch6_exp_h
						: R.anim.mo_6cut_ch6_close_h;
				break;
			}
		} else if (iLayout == 9) {
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_9cut_ch1_exp : R.anim.mo_9cut_ch1_close;
				break;
			case 2:
				id = blExpand ? R.anim.mo_9cut_ch2_exp : R.anim.mo_9cut_ch2_close;
				break;
			case 3:
				id = blExpand ? R.anim.mo_9cut_ch3_exp : R.anim.mo_9cut_ch3_close;
				break;
			case 4:
				id = blExpand ? R.anim.mo_9cut_ch4_exp : R.anim.mo_9cut_ch4_close;
				break;
			case 5:
				id = blExpand ? R.anim.mo_9cut_ch5_exp : R.anim.mo_9cut_ch5_close;
				break;
			case 6:
				id = blExpand ? R.anim.mo_9cut_ch6_exp : R.anim.mo_9cut_ch6_close;
				break;
			case 7:
				id = blExpand ? R.anim.mo_9cut_ch7_exp : R.anim.mo_9cut_ch7_close;
				break;
			case 8:
				id = blExpand ? R.anim.mo_9cut_ch8_exp : R.anim.mo_9cut_ch8_close;
				break;
			case 0:
				id = blExpand ? R.anim.mo_9cut_ch9_exp : R.anim.mo_9cut_ch9_close;
				break;
			}
		} else if (iLayout == 12) {
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_12cut_ch1_exp_h
						: R.anim.mo_12cut_ch1_close_h;
				break;
			case 2:
				id = blExpand ? R.anim.mo_12cut_ch2_exp_h
						: R.anim.mo_12cut_ch2_close_h;
				break;
			case 3:
				id = blExpand ? R.anim.mo_12cut_ch3_exp_h
						: R.anim.mo_12cut_ch3_close_h;
				break;
			case 4:
				id = blExpand ? R.anim.mo_12cut_ch4_exp_h
						: R.anim.mo_12cut_ch4_close_h;
				break;
			case 5:
				id = blExpand ? R.anim.mo_12cut_ch5_exp_h
						: R.anim.mo_12cut_ch5_close_h;
				break;
			case 6:
				id = blExpand ? R.anim.mo_12cut_ch6_exp_h
						: R.anim.mo_12cut_ch6_close_h;
				break;
			case 7:
				id = blExpand ? R.anim.mo_12cut_ch7_exp_h
						: R.anim.mo_12cut_ch7_close_h;
				break;
			case 8:
				id = blExpand ? R.anim.mo_12cut_ch8_exp_h
						: R.anim.mo_12cut_ch8_close_h;
				break;
			case 9:
				id = blExpand ? R.anim.mo_12cut_ch9_exp_h
						: R.anim.mo_12cut_ch9_close_h;
				break;
			case 10:
				id = blExpand ? R.anim.mo_12cut_ch10_exp_h
						: R.anim.mo_12cut_ch10_close_h;
				break;
			case 11:
				id = blExpand ? R.anim.mo_12cut_ch11_exp_h
						: R.anim.mo_12cut_ch11_close_h;
				break;
			case 0:
				id = blExpand ? R.anim.mo_12cut_ch12_exp_h
						: R.anim.mo_12cut_ch12_close_h;
				break;
			}
		} else if (iLayout == 16) {
			// Each channel has its own expand animation, but the close animations reuse the four
			// 4-pane close animations in blocks. Channels 1, 2, 5 and 6 use hd_ch1_close; 3, 4, 7
			// and 8 use hd_ch2_close; 9, 10, 13 and 14 use hd_ch3_close; 11, 12, 15 and 16 use
			// hd_ch4_close. For example, channel 16 gives 16 % 16 = 0, which picks hd_ch4_close.
			switch (channel % iLayout) {
			case 1:
				id = blExpand ? R.anim.mo_16cut_ch1_exp : R.anim.hd_ch1_close;
				break;
			case 2:
				id = blExpand ? R.anim.mo_16cut_ch2_exp
						: R.anim.hd_ch1_close;
				break;
			case 3:
				id = blExpand ? R.anim.mo_16cut_ch3_exp
						: R.anim.hd_ch2_close;
				break;
			case 4:
				id = blExpand ? R.anim.mo_16cut_ch4_exp
						: R.anim.hd_ch2_close;
				break;
			case 5:
				id = blExpand ? R.anim.mo_16cut_ch5_exp
						: R.anim.hd_ch1_close;
				break;
			case 6:
				id = blExpand ? R.anim.mo_16cut_ch6_exp
						: R.anim.hd_ch1_close;
				break;
			case 7:
				id = blExpand ? R.anim.mo_16cut_ch7_exp
						: R.anim.hd_ch2_close;
				break;
			case 8:
				id = blExpand ? R.anim.mo_16cut_ch8_exp
						: R.anim.hd_ch2_close;
				break;
			case 9:
				id = blExpand ? R.anim.mo_16cut_ch9_exp
						: R.anim.hd_ch3_close;
				break;
			case 10:
				id = blExpand ? R.anim.mo_16cut_ch10_exp
						: R.anim.hd_ch3_close;
				break;
			case 11:
				id = blExpand ? R.anim.mo_16cut_ch11_exp
						: R.anim.hd_ch4_close;
				break;
			case 12:
				id = blExpand ? R.anim.mo_16cut_ch12_exp
						: R.anim.hd_ch4_close;
				break;
			case 13:
				id = blExpand ? R.anim.mo_16cut_ch13_exp
						: R.anim.hd_ch3_close;
				break;
			case 14:
				id = blExpand ? R.anim.mo_16cut_ch14_exp
						: R.anim.hd_ch3_close;
				break;
			case 15:
				id = blExpand ? R.anim.mo_16cut_ch15_exp
						: R.anim.hd_ch4_close;
				break;
			case 0:
				id = blExpand ? R.anim.mo_16cut_ch16_exp
						: R.anim.hd_ch4_close;
				break;
			}
		}
		return id;
	}

}
