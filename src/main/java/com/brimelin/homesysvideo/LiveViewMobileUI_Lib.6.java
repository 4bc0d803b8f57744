package com.brimelin.homesysvideo;

import android.view.View;

/**
 * Holds no state. It maps live-view tile views in the multi-cut layouts to a mode code and
 * channel, and to the ids of their mask and check overlays.
 */
public class LiveViewMobileUI_Lib implements TypeDefine {

	// Mode codes: 8017 = 4-cut, 8018 = 9-cut, 8019 = 16-cut, 8020 = 6-cut, 8021 = 12-cut, 8023 = 2-cut.
	// Unknown views give mode 0 and channel 0.
	public int getMultiCutModeCh(final View viewCut, boolean modeOrCh) {
        // if modeOrCh == true
        // return view's mode
        //        false
        // return view's ch
        int intMode = 8019;
        int intCh = 0;

		// viewCut must not be null, because getId() is called on it without a check.
		// getLiveRecordMask, by contrast, returns 0 for a null view.
		switch (viewCut.getId()) { 
	        // Channels count from 1 within each layout, so a channel of 0 only comes from the
	        // default branch. For example, ivDepDvr9CutCh5 gives 8018 when modeOrCh is true and 5
	        // when it is false.
	        case R.id.ivDepDvr4CutCh1:
	            intMode = 8017;
	            intCh = 1;
	            break;
	        case R.id.ivDepDvr4CutCh2:
	            intMode = 8017;
	            intCh = 2;
	            break;
	        case R.id.ivDepDvr4CutCh3:
	            intMode = 8017;
	            intCh = 3;
	            break;
	        case R.id.ivDepDvr4CutCh4:
	            intMode = 8017;
	            intCh = 4;
	            break;
	        case R.id.ivDepDvr9CutCh1:
	            intMode = 8018;
	            intCh = 1;
	            break;
	        case R.id.ivDepDvr9CutCh2:
	            intMode = 8018;
	            intCh = 2;
	            break;
	        case R.id.ivDepDvr9CutCh3:
	            intMode = 8018;
	            intCh = 3;
	            break;
	        case R.id.ivDepDvr9CutCh4:
	            intMode = 8018;
	            intCh = 4;
	            break;
	        case R.id.ivDepDvr9CutCh5:
	            intMode = 8018;
	            intCh = 5;
	            break;
	        case R.id.ivDepDvr9CutCh6:
	            intMode = 8018;
	            intCh = 6;
	            break;
	        case R.id.ivDepDvr9CutCh7:
	            intMode = 8018;
	            intCh = 7;
	            break;
	        case R.id.ivDepDvr9CutCh8:
	            intMode = 8018;
	            intCh = 8;
	            break;
	        case R.id.ivDepDvr9CutCh9:
	            intMode = 8018;
	            intCh = 9;
	            break;
	        // The Land and Port tiles for the same slot give the same mode and channel, so the
	        // result does not tell which orientation was touched.
	        case R.id.ivNvr2CutLandCh1:
	        case R.id.ivNvr2CutPortCh1:
	            intMode = 8023;
	            intCh = 1;
	            break;
	        case R.id.ivNvr2CutLandCh2:
	        case R.id.ivNvr2CutPortCh2:
	            intMode = 8023;
	            intCh = 2;
	            break;
	        case R.id.ivNvr4CutCh1:
	            intMode = 8017;
	            intCh = 1;
	            break;
	        case R.id.ivNvr4CutCh2:
	            intMode = 8017;
	            intCh = 2;
	            break;
	        case R.id.ivNvr4CutCh3:
	            intMode = 8017;
	            intCh = 3;
	            break;
	        case R.id.ivNvr4CutCh4:
	            intMode = 8017;
	            intCh = 4;
	            break;
	        case R.id.ivNvr6CutLandCh1:
	        case R.id.ivNvr6CutPortCh1:
	            intMode = 8020;
	            intCh = 1;
	            break;
	        case R.id.ivNvr6CutLandCh2:
	        case R.id.ivNvr6CutPortCh2:
	            intMode = 8020;
	            intCh = 2;
	            break;
	        case R.id.ivNvr6CutLandCh3:
	        case R.id.ivNvr6CutPortCh3:
	            intMode = 8020;
	            intCh = 3;
	            break;
	        case R.id.ivNvr6CutLandCh4:
	        case R.id.ivNvr6CutPortCh4:
	            intMode = 8020;
	            intCh = 4;
	            break;
	        case R.id.ivNvr6CutLandCh5:
	        case R.id.ivNvr6CutPortCh5:
	            intMode = 8020;
	            intCh = 5;
	            break;
	        case R.id.ivNvr6CutLandCh6:
	        case R.id.ivNvr6CutPortCh6:
	            intMode = 8020;
	            intCh = 6;
	            break;
	        case R.id.ivNvr9CutCh1:
	            intMode = 8018;
	            intCh = 1;
	            break;
	        case R.id.ivNvr9CutCh2:
	            intMode = 8018;
	            intCh = 2;
	            break;
	        case R.id.ivNvr9CutCh3:
                intMode = 8018;
	            intCh = 3;
	            break;
	        case R.id.ivNvr9CutCh4:
                intMode = 8018;
	            intCh = 4;
	            break;
	        case R.id.ivNvr9CutCh5:
                intMode = 8018;
	            intCh = 5;
	            break;
	        case R.id.ivNvr9CutCh6:
                intMode = 8018;
	            intCh = 6;
	            break;
	        case R.id.ivNvr9CutCh7:
                intMode = 8018;
	            intCh = 7;
	            break;
	        case R.id.ivNvr9CutCh8:
                intMode = 8018;
	            intCh = 8;
	            break;
	        case R.id.ivNvr9CutCh9:
                intMode = 8018;
	            intCh = 9;
	            break;
	        case R.id.ivNvr12CutLandCh1:
            case R.id.ivNvr12CutPortCh1:
                intMode = 8021;
	            intCh = 1;
                break;
            case R.id.ivNvr12CutLandCh2:
            case R.id.ivNvr12CutPortCh2:
                intMode = 8021;
				intCh = 2;
                break;
            case R.id.ivNvr12CutLandCh3:
            case R.id.ivNvr12CutPortCh3:
                intMode = 8021;
				intCh = 3;
                break;
            case R.id.ivNvr12CutLandCh4:
            case R.id.ivNvr12CutPortCh4:
				intMode = 8021;
	            intCh = 4;
	            break;
			case R.id.ivNvr12CutLandCh5:
            case R.id.ivNvr12CutPortCh5:
                intMode = 8021;
	            intCh = 5;
	            break;
            case R.id.ivNvr12CutLandCh6:
            case R.id.ivNvr12CutPortCh6:
                intMode = 8021;
	            intCh = 6;
	            break;
            case R.id.ivNvr12CutLandCh7:
            case R.id.ivNvr12CutPortCh7:
                intMode = 8021;
	            intCh = 7;
	            break;
            case R.id.ivNvr12CutLandCh8:
            case R.id.ivNvr12CutPortCh8:
                intMode = 8021;
	            intCh = 8;
	            break;
            case R.id.ivNvr12CutLandCh9:
            case R.id.ivNvr12CutPortCh9:
                intMode = 8021;
	            intCh = 9;
	            break;
            case R.id.ivNvr12CutLandCh10:
            case R.id.ivNvr12CutPortCh10:
                intMode = 8021;
	            intCh = 10;
	            break;
            case R.id.ivNvr12CutLandCh11:
            case R.id.ivNvr12CutPortCh11:
                intMode = 8021;
	            intCh = 11;
	            break;
            case R.id.ivNvr12CutLandCh12:
            case R.id.ivNvr12CutPortCh12:
	            intMode = 8021;
	            intCh = 12;
	            break;
	        // DepDvr and Nvr 16-cut tiles share the same codes, and so do the 4-cut and 9-cut
	        // tiles of both families. The result does not say which family the view belongs to.
	        case R.id.ivDepDvr16CutCh1:
	        case R.id.ivNvr16CutCh1:
	            intMode = 8019;
	            intCh = 1;
	            break;
	        case R.id.ivDepDvr16CutCh2:
	        case R.id.ivNvr16CutCh2:
	            intMode = 8019;
	            intCh = 2;
	            break;
	        case R.id.ivDepDvr16CutCh3:
	        case R.id.ivNvr16CutCh3:
	            intMode = 8019;
	            intCh = 3;
	            break;
	        case R.id.ivDepDvr16CutCh4:
	        case R.id.ivNvr16CutCh4:
	            intMode = 8019;
	            intCh = 4;
	            break;
	        case R.id.ivDepDvr16CutCh5:
	        case R.id.ivNvr16CutCh5:
	            intMode = 8019;
	            intCh = 5;
	            break;
	        case R.id.ivDepDvr16CutCh6:
	        case R.id.ivNvr16CutCh6:
	            intMode = 8019;
	            intCh = 6;
	            break;
	        case R.id.ivDepDvr16CutCh7:
	        case R.id.ivNvr16CutCh7:
	            intMode = 8019;
	            intCh = 7;
	            break;
	        case R.id.ivDepDvr16CutCh8:
	        case R.id.ivNvr16CutCh8:
	            intMode = 8019;
	            intCh = 8;
	            break;
	        case R.id.ivDepDvr16CutCh9:
	        case R.id.ivNvr16CutCh9:
	            intMode = 8019;
	            intCh = 9;
	            break;
	        case R.id.ivDepDvr16CutCh10:
	        case R.id.ivNvr16CutCh10:
	            intMode = 8019;
	            intCh = 10;
	            break;
	        case R.id.ivDepDvr16CutCh11:
	        case R.id.ivNvr16CutCh11:
	            intMode = 8019;
	            intCh = 11;
	            break;
	        case R.id.ivDepDvr16CutCh12:
	        case R.id.ivNvr16CutCh12:
	            intMode = 8019;
	            intCh = 12;
	            break;
	        case R.id.ivDepDvr16CutCh13:
	        case R.id.ivNvr16CutCh13:
	            intMode = 8019;
	            intCh = 13;
	            break;
	        case R.id.ivDepDvr16CutCh14:
	        case R.id.ivNvr16CutCh14:
	            intMode = 8019;
	            intCh = 14;
	            break;
	        case R.id.ivDepDvr16CutCh15:
	        case R.id.ivNvr16CutCh15:
	            intMode = 8019;
	            intCh = 15;
	            break;
	        case R.id.ivDepDvr16CutCh16:
	        case R.id.ivNvr16CutCh16:
	            intMode = 8019;
	            intCh = 16;
	            break;
			// Any view not listed gives 0 for both queries. A new tile view needs a case here and,
			// if it has a mask and check, a matching case in getLiveRecordMask.
			default:
				intMode = 0;
				intCh = 0;
				break;
	    }
        // Both values are worked out on every call, and the flag only picks which one comes back.
        // Getting both needs two calls with the same view.
        if (modeOrCh) {
            return intMode;
        } else {
            return intCh;
        }
	}

	// Returns the id of the mask view (IsMask) or the check view belonging to a cut view, 0 if none.
	public int getLiveRecordMask(View v, boolean IsMask) {
        // Only Nvr tiles are listed here. A DepDvr tile gets 0 even though getMultiCutModeCh maps
        // it to a mode and channel. There is no default branch, so any unlisted id leaves this at
        // 0.
        int whichViewMask = 0;
        // Returning before getId() lets callers pass a view that may be null and get 0 back.
        if (v == null)
            return 0;
		// Each Land and Port tile has its own Mask and Check id. getMultiCutModeCh, by contrast,
		// maps both orientations of a slot to the same result. For example, ivNvr12CutPortCh7
		// gives 8021 and 7 there, but ivNvr12CutPortCh7Mask or ivNvr12CutPortCh7Check here.
		switch (v.getId()) {
	        case R.id.ivNvr12CutLandCh1:
                // IsMask true picks the tile's Mask id and false picks its Check id. Every listed
                // tile has exactly one of each.
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh1Mask : R.id.ivNvr12CutLandCh1Check;
                break;
            case R.id.ivNvr12CutLandCh2:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh2Mask : R.id.ivNvr12CutLandCh2Check;
                break;
            case R.id.ivNvr12CutLandCh3:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh3Mask : R.id.ivNvr12CutLandCh3Check;
                break;
            case R.id.ivNvr12CutLandCh4:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh4Mask : R.id.ivNvr12CutLandCh4Check;
                break;
            case R.id.ivNvr12CutLandCh5:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh5Mask : R.id.ivNvr12CutLandCh5Check;
                break;
            case R.id.ivNvr12CutLandCh6:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh6Mask : R.id.ivNvr12CutLandCh6Check;
                break;
            case R.id.ivNvr12CutLandCh7:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh7Mask : R.id.ivNvr12CutLandCh7Check;
                break;
            case R.id.ivNvr12CutLandCh8:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh8Mask : R.id.ivNvr12CutLandCh8Check;
                break;
            case R.id.ivNvr12CutLandCh9:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh9Mask : R.id.ivNvr12CutLandCh9Check;
                break;
            case R.id.ivNvr12CutLandCh10:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh10Mask : R.id.ivNvr12CutLandCh10Check;
                break;
            case R.id.ivNvr12CutLandCh11:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh11Mask : R.id.ivNvr12CutLandCh11Check;
                break;
            case R.id.ivNvr12CutLandCh12:
                whichViewMask = IsMask ? R.id.ivNvr12CutLandCh12Mask : R.id.ivNvr12CutLandCh12Check;
                break;
            case R.id.ivNvr12CutPortCh1:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh1Mask : R.id.ivNvr12CutPortCh1Check;
                break;
            case R.id.ivNvr12CutPortCh2:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh2Mask : R.id.ivNvr12CutPortCh2Check;
                break;
            case R.id.ivNvr12CutPortCh3:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh3Mask : R.id.ivNvr12CutPortCh3Check;
                break;
            case R.id.ivNvr12CutPortCh4:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh4Mask : R.id.ivNvr12CutPortCh4Check;
                break;
            case R.id.ivNvr12CutPortCh5:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh5Mask : R.id.ivNvr12CutPortCh5Check;
                break;
            case R.id.ivNvr12CutPortCh6:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh6Mask : R.id.ivNvr12CutPortCh6Check;
                break;
            case R.id.ivNvr12CutPortCh7:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh7Mask : R.id.ivNvr12CutPortCh7Check;
                break;
            case R.id.ivNvr12CutPortCh8:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh8Mask : R.id.ivNvr12CutPortCh8Check;
                break;
            case R.id.ivNvr12CutPortCh9:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh9Mask : R.id.ivNvr12CutPortCh9Check;
                break;
            case R.id.ivNvr12CutPortCh10:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh10Mask : R.id.ivNvr12CutPortCh10Check;
                break;
            case R.id.ivNvr12CutPortCh11:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh11Mask : R.id.ivNvr12CutPortCh11Check;
                break;
            case R.id.ivNvr12CutPortCh12:
                whichViewMask = IsMask ? R.id.ivNvr12CutPortCh12Mask : R.id.ivNvr12CutPortCh12Check;
                break;
	        case R.id.ivNvr16CutCh1:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh1Mask : R.id.ivNvr16CutCh1Check;
	            break;
	        case R.id.ivNvr16CutCh2:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh2Mask : R.id.ivNvr16CutCh2Check;
	            break;
	        case R.id.ivNvr16CutCh3:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh3Mask : R.id.ivNvr16CutCh3Check;
	            break;
	        case R.id.ivNvr16CutCh4:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh4Mask : R.id.ivNvr16CutCh4Check;
	            break;
	        case R.id.ivNvr16CutCh5:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh5Mask : R.id.ivNvr16CutCh5Check;
	            break;
	        case R.id.ivNvr16CutCh6:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh6Mask : R.id.ivNvr16CutCh6Check;
	            break;
	        case R.id.ivNvr16CutCh7:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh7Mask : R.id.ivNvr16CutCh7Check;
	            break;
	        case R.id.ivNvr16CutCh8:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh8Mask : R.id.ivNvr16CutCh8Check;
	            break;
	        case R.id.ivNvr16CutCh9:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh9Mask : R.id.ivNvr16CutCh9Check;
	            break;
	        case R.id.ivNvr16CutCh10:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh10Mask : R.id.ivNvr16CutCh10Check;
	            break;
	        case R.id.ivNvr16CutCh11:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh11Mask : R.id.ivNvr16CutCh11Check;
	            break;
	        case R.id.ivNvr16CutCh12:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh12Mask : R.id.ivNvr16CutCh12Check;
	            break;
	        case R.id.ivNvr16CutCh13:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh13Mask : R.id.ivNvr16CutCh13Check;
	            break;
	        case R.id.ivNvr16CutCh14:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh14Mask : R.id.ivNvr16CutCh14Check;
	            break;
	        case R.id.ivNvr16CutCh15:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh15Mask : R.id.ivNvr16CutCh15Check;
	            break;
	        case R.id.ivNvr16CutCh16:
	            whichViewMask = IsMask ? R.id.ivNvr16CutCh16Mask : R.id.ivNvr16CutCh16Check;
	            break;
	        case R.id.ivNvr2CutLandCh1:
                whichViewMask = IsMask ? R.id.ivNvr2CutLandCh1Mask : R.id.ivNvr2CutLandCh1Check;
				break;
	        case R.id.ivNvr2CutLandCh2:
                whichViewMask = IsMask ? R.id.ivNvr2CutLandCh2Mask : R.id.ivNvr2CutLandCh2Check;
				break;
            case R.id.ivNvr2CutPortCh1:
                whichViewMask = IsMask ? R.id.ivNvr2CutPortCh1Mask : R.id.ivNvr2CutPortCh1Check;
				break;
            case R.id.ivNvr2CutPortCh2:
                whichViewMask = IsMask ? R.id.ivNvr2CutPortCh2Mask : R.id.ivNvr2CutPortCh2Check;
				break;
	        case R.id.ivNvr4CutCh1:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh1Mask : R.id.ivNvr4CutCh1Check;
	            break;
	        case R.id.ivNvr4CutCh2:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh2Mask : R.id.ivNvr4CutCh2Check;
	            break;
	        case R.id.ivNvr4CutCh3:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh3Mask : R.id.ivNvr4CutCh3Check;
	            break;
	        case R.id.ivNvr4CutCh4:
	            whichViewMask = IsMask ? R.id.ivNvr4CutCh4Mask : R.id.ivNvr4CutCh4Check;
	            break;
	        case R.id.ivNvr6CutLandCh1:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh1Mask : R.id.ivNvr6CutLandCh1Check;
				break;
	        case R.id.ivNvr6CutLandCh2:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh2Mask : R.id.ivNvr6CutLandCh2Check;
				break;
	        case R.id.ivNvr6CutLandCh3:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh3Mask : R.id.ivNvr6CutLandCh3Check;
				break;
	        case R.id.ivNvr6CutLandCh4:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh4Mask : R.id.ivNvr6CutLandCh4Check;
				break;
	        case R.id.ivNvr6CutLandCh5:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh5Mask : R.id.ivNvr6CutLandCh5Check;
				break;
	        case R.id.ivNvr6CutLandCh6:
                whichViewMask = IsMask ? R.id.ivNvr6CutLandCh6Mask : R.id.ivNvr6CutLandCh6Check;
				break;
            case R.id.ivNvr6CutPortCh1:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh1Mask : R.id.ivNvr6CutPortCh1Check;
				break;
            case R.id.ivNvr6CutPortCh2:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh2Mask : R.id.ivNvr6CutPortCh2Check;
				break;
            case R.id.ivNvr6CutPortCh3:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh3Mask : R.id.ivNvr6CutPortCh3Check;
				break;
            case R.id.ivNvr6CutPortCh4:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh4Mask : R.id.ivNvr6CutPortCh4Check;
				break;
            case R.id.ivNvr6CutPortCh5:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh5Mask : R.id.ivNvr6CutPortCh5Check;
				break;
            case R.id.ivNvr6CutPortCh6:
                whichViewMask = IsMask ? R.id.ivNvr6CutPortCh6Mask : R.id.ivNvr6CutPortCh6Check;
				break;
	        case R.id.ivNvr9CutCh1:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh1Mask : R.id.ivNvr9CutCh1Check;
	            break;
	        case R.id.ivNvr9CutCh2:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh2Mask : R.id.ivNvr9CutCh2Check;
	            break;
	        case R.id.ivNvr9CutCh3:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh3Mask : R.id.ivNvr9CutCh3Check;
	            break;
	        case R.id.ivNvr9CutCh4:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh4Mask : R.id.ivNvr9CutCh4Check;
	            break;
	        case R.id.ivNvr9CutCh5:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh5Mask : R.id.ivNvr9CutCh5Check;
	            break;
	        case R.id.ivNvr9CutCh6:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh6Mask : R.id.ivNvr9CutCh6Check;
	            break;
	        case R.id.ivNvr9CutCh7:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh7Mask : R.id.ivNvr9CutCh7Check;
	            break;
	        case R.id.ivNvr9CutCh8:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh8Mask : R.id.ivNvr9CutCh8Check;
	            break;
	        case R.id.ivNvr9CutCh9:
	            whichViewMask = IsMask ? R.id.ivNvr9CutCh9Mask : R.id.ivNvr9CutCh9Check;
	            break;
	    }

        // The result is a resource id, not a view. The caller looks it up in whichever layout
        // holds the tile, and 0 means the tile has no listed overlay.
        return whichViewMask;
    }

}
