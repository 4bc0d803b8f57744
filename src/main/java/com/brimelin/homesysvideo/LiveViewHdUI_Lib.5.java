package com.brimelin.homesysvideo;

import android.view.View;
import android.widget.ImageView;

/**
 * UI helpers for the live view's multi-cut channel grids; the methods work on the LiveViewHd
 * stored in parent.
 */
public class LiveViewHdUI_Lib implements TypeDefine {
	/**
	 * Must be set before SetLoadingImageNvrCut or SetEmptyImageNvrCut runs, since both read
	 * parent's live state.
	 */
	private LiveViewHd parent;
	
	/**
	 * Maps a channel tile to its overlay: the mask view when isMask is true, otherwise the check
	 * view. Returns 0 for a null view or for any id not listed. The ivDepDvr tiles are not listed,
	 * so they always get 0. Callers must treat 0 as "no overlay" and not look it up.
	 */
	private int getLiveRecordMask(View view, boolean isMask) {
		if (view == null)
			return 0;

		int viewId = view.getId();
		int skin = 0;

		// Both switches must list the same tiles. A tile added to only one of them gets a mask but
		// no check view, or the reverse.
		if (isMask) {
			switch (viewId) {
			case R.id.ivNvr12CutLandCh1:
				skin = R.id.ivNvr12CutLandCh1Mask;
				break;
			case R.id.ivNvr12CutLandCh2:
				skin = R.id.ivNvr12CutLandCh2Mask;
				break;
			case R.id.ivNvr12CutLandCh3:
				skin = R.id.ivNvr12CutLandCh3Mask;
				break;
			case R.id.ivNvr12CutLandCh4:
				skin = R.id.ivNvr12CutLandCh4Mask;
				break;
			case R.id.ivNvr12CutLandCh5:
				skin = R.id.ivNvr12CutLandCh5Mask;
				break;
			case R.id.ivNvr12CutLandCh6:
				skin = R.id.ivNvr12CutLandCh6Mask;
				break;
			case R.id.ivNvr12CutLandCh7:
				skin = R.id.ivNvr12CutLandCh7Mask;
				break;
			case R.id.ivNvr12CutLandCh8:
				skin = R.id.ivNvr12CutLandCh8Mask;
				break;
			case R.id.ivNvr12CutLandCh9:
				skin = R.id.ivNvr12CutLandCh9Mask;
				break;
			case R.id.ivNvr12CutLandCh10:
				skin = R.id.ivNvr12CutLandCh10Mask;
				break;
			case R.id.ivNvr12CutLandCh11:
				skin = R.id.ivNvr12CutLandCh11Mask;
				break;
			case R.id.ivNvr12CutLandCh12:
				skin = R.id.ivNvr12CutLandCh12Mask;
				break;

			case R.id.ivNvr4CutCh1:
				skin = R.id.ivNvr4CutCh1Mask;
				break;
			case R.id.ivNvr4CutCh2:
				skin = R.id.ivNvr4CutCh2Mask;
				break;
			case R.id.ivNvr4CutCh3:
				skin = R.id.ivNvr4CutCh3Mask;
				break;
			case R.id.ivNvr4CutCh4:
				skin = R.id.ivNvr4CutCh4Mask;
				break;

			case R.id.ivNvr6CutPortCh1:
				skin = R.id.ivNvr6CutPortCh1Mask;
				break;
			case R.id.ivNvr6CutPortCh2:
				skin = R.id.ivNvr6CutPortCh2Mask;
				break;
			case R.id.ivNvr6CutPortCh3:
				skin = R.id.ivNvr6CutPortCh3Mask;
				break;
			case R.id.ivNvr6CutPortCh4:
				skin = R.id.ivNvr6CutPortCh4Mask;
				break;
			case R.id.ivNvr6CutPortCh5:
				skin = R.id.ivNvr6CutPortCh5Mask;
				break;
			case R.id.ivNvr6CutPortCh6:
				skin = R.id.ivNvr6CutPortCh6Mask;
				break;
			case R.id.ivNvr6CutLandCh1:
				skin = R.id.ivNvr6CutLandCh1Mask;
				break;
			case R.id.ivNvr6CutLandCh2:
				skin = R.id.ivNvr6CutLandCh2Mask;
				break;
			case R.id.ivNvr6CutLandCh3:
				skin = R.id.ivNvr6CutLandCh3Mask;
				break;
			case R.id.ivNvr6CutLandCh4:
				skin = R.id.ivNvr6CutLandCh4Mask;
				break;
			case R.id.ivNvr6CutLandCh5:
				skin = R.id.ivNvr6CutLandCh5Mask;
				break;
			case R.id.ivNvr6CutLandCh6:
				skin = R.id.ivNvr6CutLandCh6Mask;
				break;
			case R.id.ivNvr9CutCh1:
				skin = R.id.ivNvr9CutCh1Mask;
				break;
			case R.id.ivNvr9CutCh2:
				skin = R.id.ivNvr9CutCh2Mask;
				break;
			case R.id.ivNvr9CutCh3:
				skin = R.id.ivNvr9CutCh3Mask;
				break;
			case R.id.ivNvr9CutCh4:
				skin = R.id.ivNvr9CutCh4Mask;
				break;
			case R.id.ivNvr9CutCh5:
				skin = R.id.ivNvr9CutCh5Mask;
				break;
			case R.id.ivNvr9CutCh6:
				skin = R.id.ivNvr9CutCh6Mask;
				break;
			case R.id.ivNvr9CutCh7:
				skin = R.id.ivNvr9CutCh7Mask;
				break;
			case R.id.ivNvr9CutCh8:
				skin = R.id.ivNvr9CutCh8Mask;
				break;
			case R.id.ivNvr9CutCh9:
				skin = R.id.ivNvr9CutCh9Mask;
				break;

			case R.id.ivNvr16CutCh1:
				skin = R.id.ivNvr16CutCh1Mask;
				break;
			case R.id.ivNvr16CutCh2:
				skin = R.id.ivNvr16CutCh2Mask;
				break;
			case R.id.ivNvr16CutCh3:
				skin = R.id.ivNvr16CutCh3Mask;
				break;
			case R.id.ivNvr16CutCh4:
				skin = R.id.ivNvr16CutCh4Mask;
				break;
			case R.id.ivNvr16CutCh5:
				skin = R.id.ivNvr16CutCh5Mask;
				break;
			case R.id.ivNvr16CutCh6:
				skin = R.id.ivNvr16CutCh6Mask;
				break;
			case R.id.ivNvr16CutCh7:
				skin = R.id.ivNvr16CutCh7Mask;
				break;
			case R.id.ivNvr16CutCh8:
				skin = R.id.ivNvr16CutCh8Mask;
				break;
			case R.id.ivNvr16CutCh9:
				skin = R.id.ivNvr16CutCh9Mask;
				break;
			case R.id.ivNvr16CutCh10:
				skin = R.id.ivNvr16CutCh10Mask;
				break;
			case R.id.ivNvr16CutCh11:
				skin = R.id.ivNvr16CutCh11Mask;
				break;
			case R.id.ivNvr16CutCh12:
				skin = R.id.ivNvr16CutCh12Mask;
				break;
			case R.id.ivNvr16CutCh13:
				skin = R.id.ivNvr16CutCh13Mask;
				break;
			case R.id.ivNvr16CutCh14:
				skin = R.id.ivNvr16CutCh14Mask;
				break;
			case R.id.ivNvr16CutCh15:
				skin = R.id.ivNvr16CutCh15Mask;
				break;
			case R.id.ivNvr16CutCh16:
				skin = R.id.ivNvr16CutCh16Mask;
				break;
			default:
				break;
			}
		} else {
			// This switch has no default branch; skin stays 0 for unknown ids, as in the mask
			// branch.
			switch (viewId) {
			case R.id.ivNvr12CutLandCh1:
				skin = R.id.ivNvr12CutLandCh1Check;
				break;
			case R.id.ivNvr12CutLandCh2:
				skin = R.id.ivNvr12CutLandCh2Check;
				break;
			case R.id.ivNvr12CutLandCh3:
				skin = R.id.ivNvr12CutLandCh3Check;
				break;
			case R.id.ivNvr12CutLandCh4:
				skin = R.id.ivNvr12CutLandCh4Check;
				break;
			case R.id.ivNvr12CutLandCh5:
				skin = R.id.ivNvr12CutLandCh5Check;
				break;
			case R.id.ivNvr12CutLandCh6:
				skin = R.id.ivNvr12CutLandCh6Check;
				break;
			case R.id.ivNvr12CutLandCh7:
				skin = R.id.ivNvr12CutLandCh7Check;
				break;
			case R.id.ivNvr12CutLandCh8:
				skin = R.id.ivNvr12CutLandCh8Check;
				break;
			case R.id.ivNvr12CutLandCh9:
				skin = R.id.ivNvr12CutLandCh9Check;
				break;
			case R.id.ivNvr12CutLandCh10:
				skin = R.id.ivNvr12CutLandCh10Check;
				break;
			case R.id.ivNvr12CutLandCh11:
				skin = R.id.ivNvr12CutLandCh11Check;
				break;
			case R.id.ivNvr12CutLandCh12:
				skin = R.id.ivNvr12CutLandCh12Check;
				break;

			case R.id.ivNvr4CutCh1:
				skin = R.id.ivNvr4CutCh1Check;
				break;
			case R.id.ivNvr4CutCh2:
				skin = R.id.ivNvr4CutCh2Check;
				break;
			case R.id.ivNvr4CutCh3:
				skin = R.id.ivNvr4CutCh3Check;
				break;
			case R.id.ivNvr4CutCh4:
				skin = R.id.ivNvr4CutCh4Check;
				break;

			case R.id.ivNvr6CutPortCh1:
				skin = R.id.ivNvr6CutPortCh1Check;
				break;
			case R.id.ivNvr6CutPortCh2:
				skin = R.id.ivNvr6CutPortCh2Check;
				break;
			case R.id.ivNvr6CutPortCh3:
				skin = R.id.ivNvr6CutPortCh3Check;
				break;
			case R.id.ivNvr6CutPortCh4:
				skin = R.id.ivNvr6CutPortCh4Check;
				break;
			case R.id.ivNvr6CutPortCh5:
				skin = R.id.ivNvr6CutPortCh5Check;
				break;
			case R.id.ivNvr6CutPortCh6:
				skin = R.id.ivNvr6CutPortCh6Check;
				break;
				// 横的
			case R.id.ivNvr6CutLandCh1:
				skin = R.id.ivNvr6CutLandCh1Check;
				break;
			case R.id.ivNvr6CutLandCh2:
				skin = R.id.ivNvr6CutLandCh2Check;
				break;
			case R.id.ivNvr6CutLandCh3:
				skin = R.id.ivNvr6CutLandCh3Check;
				break;
			case R.id.ivNvr6CutLandCh4:
				skin = R.id.ivNvr6CutLandCh4Check;
				break;
			case R.id.ivNvr6CutLandCh5:
				skin = R.id.ivNvr6CutLandCh5Check;
				break;
			case R.id.ivNvr6CutLandCh6:
				skin = R.id.ivNvr6CutLandCh6Check;
				break;
			case R.id.ivNvr9CutCh1:
				skin = R.id.ivNvr9CutCh1Check;
				break;
			case R.id.ivNvr9CutCh2:
				skin = R.id.ivNvr9CutCh2Check;
				break;
			case R.id.ivNvr9CutCh3:
				skin = R.id.ivNvr9CutCh3Check;
				break;
			case R.id.ivNvr9CutCh4:
				skin = R.id.ivNvr9CutCh4Check;
				break;
			case R.id.ivNvr9CutCh5:
				skin = R.id.ivNvr9CutCh5Check;
				break;
			case R.id.ivNvr9CutCh6:
				skin = R.id.ivNvr9CutCh6Check;
				break;
			case R.id.ivNvr9CutCh7:
				skin = R.id.ivNvr9CutCh7Check;
				break;
			case R.id.ivNvr9CutCh8:
				skin = R.id.ivNvr9CutCh8Check;
				break;
			case R.id.ivNvr9CutCh9:
				skin = R.id.ivNvr9CutCh9Check;
				break;

			case R.id.ivNvr16CutCh1:
				skin = R.id.ivNvr16CutCh1Check;
				break;
			case R.id.ivNvr16CutCh2:
				skin = R.id.ivNvr16CutCh2Check;
				break;
			case R.id.ivNvr16CutCh3:
				skin = R.id.ivNvr16CutCh3Check;
				break;
			case R.id.ivNvr16CutCh4:
				skin = R.id.ivNvr16CutCh4Check;
				break;
			case R.id.ivNvr16CutCh5:
				skin = R.id.ivNvr16CutCh5Check;
				break;
			case R.id.ivNvr16CutCh6:
				skin = R.id.ivNvr16CutCh6Check;
				break;
			case R.id.ivNvr16CutCh7:
				skin = R.id.ivNvr16CutCh7Check;
				break;
			case R.id.ivNvr16CutCh8:
				skin = R.id.ivNvr16CutCh8Check;
				break;
			case R.id.ivNvr16CutCh9:
				skin = R.id.ivNvr16CutCh9Check;
				break;
			case R.id.ivNvr16CutCh10:
				skin = R.id.ivNvr16CutCh10Check;
				break;
			case R.id.ivNvr16CutCh11:
				skin = R.id.ivNvr16CutCh11Check;
				break;
			case R.id.ivNvr16CutCh12:
				skin = R.id.ivNvr16CutCh12Check;
				break;
			case R.id.ivNvr16CutCh13:
				skin = R.id.ivNvr16CutCh13Check;
				break;
			case R.id.ivNvr16CutCh14:
				skin = R.id.ivNvr16CutCh14Check;
				break;
			case R.id.ivNvr16CutCh15:
				skin = R.id.ivNvr16CutCh15Check;
				break;
			case R.id.ivNvr16CutCh16:
				skin = R.id.ivNvr16CutCh16Check;
				break;
			}
		}
		// This is a view id, not a drawable, even though the variable is called skin.
		return skin;
	}
	
	// Returns the channel number of the view, or its cut-layout code when bCode is set
	// (4-cut 8017, 9-cut 8018, 16-cut 8019, 6-cut 8020, 12-cut 8021).
	public int getMultiCutModeCh(View v, boolean bCode) {
		// Channel numbers are 1-based. Both ch and cutMode stay 0 for an unlisted id, so a 0
		// result means the view is not a cut tile. v must be non-null because getId() is called on
		// it directly.
		int ch = 0;
		int cutMode = 0;
		switch (v.getId()) {
		case R.id.ivNvr4CutCh1:
			ch = 1;
			cutMode = 8017;
			break;
		case R.id.ivNvr4CutCh2:
			ch = 2;
			cutMode = 8017;
			break;
		case R.id.ivNvr4CutCh3:
			ch = 3;
			cutMode = 8017;
			break;
		case R.id.ivNvr4CutCh4:
			ch = 4;
			cutMode = 8017;
			break;
		// The ivDepDvr tiles return the same codes as the ivNvr tiles of the same size. For
		// example, ivDepDvr9CutCh5 and ivNvr9CutCh5 both give channel 5 and 8018.
		case R.id.ivDepDvr4CutCh1:
			ch = 1;
			cutMode = 8017;
			break;
		case R.id.ivDepDvr4CutCh2:
			ch = 2;
			cutMode = 8017;
			break;
		case R.id.ivDepDvr4CutCh3:
			ch = 3;
			cutMode = 8017;
			break;
		case R.id.ivDepDvr4CutCh4:
			ch = 4;
			cutMode = 8017;
			break;

		case R.id.ivNvr9CutCh1:
			ch = 1;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh2:
			ch = 2;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh3:
			ch = 3;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh4:
			ch = 4;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh5:
			ch = 5;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh6:
			ch = 6;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh7:
			ch = 7;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh8:
			ch = 8;
			cutMode = 8018;
			break;
		case R.id.ivNvr9CutCh9:
			ch = 9;
			cutMode = 8018;
			break;

		case R.id.ivDepDvr9CutCh1:
			ch = 1;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh2:
			ch = 2;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh3:
			ch = 3;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh4:
			ch = 4;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh5:
			ch = 5;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh6:
			ch = 6;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh7:
			ch = 7;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh8:
			ch = 8;
			cutMode = 8018;
			break;
		case R.id.ivDepDvr9CutCh9:
			ch = 9;
			cutMode = 8018;
			break;

		case R.id.ivDepDvr16CutCh1:
			ch = 1;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh2:
			ch = 2;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh3:
			ch = 3;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh4:
			ch = 4;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh5:
			ch = 5;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh6:
			ch = 6;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh7:
			ch = 7;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh8:
			ch = 8;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh9:
			ch = 9;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh10:
			ch = 10;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh11:
			ch = 11;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh12:
			ch = 12;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh13:
			ch = 13;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh14:
			ch = 14;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh15:
			ch = 15;
			cutMode = 8019;
			break;
		case R.id.ivDepDvr16CutCh16:
			ch = 16;
			cutMode = 8019;
			break;

		case R.id.ivNvr12CutLandCh1:
			ch = 1;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh2:
			ch = 2;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh3:
			ch = 3;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh4:
			ch = 4;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh5:
			ch = 5;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh6:
			ch = 6;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh7:
			ch = 7;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh8:
			ch = 8;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh9:
			ch = 9;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh10:
			ch = 10;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh11:
			ch = 11;
			cutMode = 8021;
			break;
		case R.id.ivNvr12CutLandCh12:
			ch = 12;
			cutMode = 8021;
			break;

		// Portrait and landscape 6-cut tiles at the same position share a channel and a code, so
		// either orientation resolves to the same stream.
		case R.id.ivNvr6CutPortCh1:
		case R.id.ivNvr6CutLandCh1:
			ch = 1;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh2:
		case R.id.ivNvr6CutLandCh2:
			ch = 2;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh3:
		case R.id.ivNvr6CutLandCh3:
			ch = 3;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh4:
		case R.id.ivNvr6CutLandCh4:
			ch = 4;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh5:
		case R.id.ivNvr6CutLandCh5:
			ch = 5;
			cutMode = 8020;
			break;
		case R.id.ivNvr6CutPortCh6:
		case R.id.ivNvr6CutLandCh6:
			ch = 6;
			cutMode = 8020;
			break;

		case R.id.ivNvr16CutCh1:
			ch = 1;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh2:
			ch = 2;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh3:
			ch = 3;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh4:
			ch = 4;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh5:
			ch = 5;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh6:
			ch = 6;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh7:
			ch = 7;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh8:
			ch = 8;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh9:
			ch = 9;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh10:
			ch = 10;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh11:
			ch = 11;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh12:
			ch = 12;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh13:
			ch = 13;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh14:
			ch = 14;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh15:
			ch = 15;
			cutMode = 8019;
			break;
		case R.id.ivNvr16CutCh16:
			ch = 16;
			cutMode = 8019;
			break;
		default:
			break;
		}

		// When bCode is true the channel number is discarded, and the reverse when it is false.
		// Call twice to get both.
		if (!bCode) {
			return ch;
		} else {
			return cutMode;
		}
	}

	/**
	 * Puts a loading state on every tile that could not be drawn yet. Only the first VideoChNum
	 * tiles are touched, even if cutChNum is larger. With cutChNum 9 and VideoChNum 4, tiles 0 to
	 * 3 are processed and 4 to 8 are left as they are. Any exception ends the pass silently, so
	 * later tiles keep their previous state.
	 */
	public void SetLoadingImageNvrCut(int cutMode, int cutChNum) {
		try
		{
		// Without a current device there is no channel count to bound the loop.
		if (parent.currentLiveOO == null)
			return;
			for (int i = 0; i < cutChNum; i++) {
			    if (i < parent.currentLiveOO.VideoChNum) {
				ImageView ivCut = GetMultiCutImageViewByChId(cutMode, cutChNum, i);
				// Tile index i is converted to a 1-based channel number for getSubChByChNo, and
				// the result is turned back into a 0-based index. For example, tile 0 asks for
				// channel 1, and a returned sub-channel 3 gives nActualCh 2.
				int nActualCh = parent.getSubChByChNo(i + 1) - 1;

				// DrawBitmapNvrCh returning false means nothing was drawn for this tile. Only then
				// is it flagged and given a spinner, so tiles that already show a frame keep it.
				if (!parent.DrawBitmapNvrCh(ivCut, cutMode, i, nActualCh)) {

					// cutMode is the first index into bNvrCutProgress, so it must be within that
					// array's bounds.
					parent.bNvrCutProgress[cutMode][i] = true;
					showImageViewLoading(ivCut);
					// The record overlay is hidden while the tile is loading. getImageView must
					// return a non-null view here, otherwise the exception handler ends the whole
					// pass.
					getImageView(cutMode, getMultiCutRecordByChId(cutChNum, i)).setVisibility(View.GONE);
				}
			}
	    }
		}catch(Exception e){}
    }	
	/**
	 * Counterpart to SetLoadingImageNvrCut that blanks undrawn tiles instead of showing a spinner.
	 * It has no guard and no exception handler, so parent.currentLiveOO must already be non-null.
	 */
	private void SetEmptyImageNvrCut(int cutMode, int cutChNum) {
		ImageView ivCut = null;
		for (int i = 0; i < cutChNum; i++) {
			// The same VideoChNum bound applies as in the loading pass, so tiles beyond the
			// device's channel count keep whatever image they had.
			if (i < parent.currentLiveOO.VideoChNum) {
				ivCut = GetMultiCutEmptyImageViewByChId(cutMode, cutChNum, i);
				int nActualCh = parent.getSubChByChNo(i + 1) - 1;
				// The null check on ivCut comes after the draw call, so DrawBitmapNvrCh can
				// receive a null tile. A null tile is only protected from setImageBitmap.
				if (!parent.DrawBitmapNvrCh(ivCut, cutMode, i, nActualCh) && ivCut != null) {
					ivCut.setImageBitmap(null);
				}
			}
		}
	}
	

}
