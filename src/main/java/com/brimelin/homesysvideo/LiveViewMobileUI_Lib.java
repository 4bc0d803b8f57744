package com.brimelin.homesysvideo;

import android.view.View;
import android.widget.ImageView;

/**
 * Holds the click handling for the live view and forwards each button press to parent. Nothing is
 * drawn or kept here beyond what parent is given.
 */
public class LiveViewMobileUI_Lib  implements TypeDefine {
	private LiveViewMobileUI parent;
    private LiveOO o = new LiveOO();

	private ImageView ivBBarCmdAnimation;
	private ImageView ivZoomMaxAnimation;

    /**
     * One listener serves every button on this screen and dispatches on view.getId(). Literal
     * numbers and R.id constants share one switch, so every label must be a compile-time constant
     * and no two may be equal. An R.id value that matched one of the literals would be a duplicate
     * case label and stop the build. Generated app ids normally sit in the high 0x7f range, well
     * away from these numbers.
     */
    private View.OnClickListener clickButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
			switch (view.getId()) {
				// These are plain numbers, not R.id constants, so whatever gives these buttons
				// their ids must use exactly these values. 2000 to 2003 and 2021 are not listed
				// and reach only the log line.
				case 1999:
				case 3001:
				case 2022:case 2023:case 2024:case 2025:
				case 2026:case 2027:case 2028:case 2029:
				case 2030:case 2031:case 2032:case 2033:
				case 2034:case 2035:case 2036:case 2037:
				case 2038:
                    parent.showPtzSetupAnim(view.getId());
                    break;
				// This group makes the same call as the group above, so merging or splitting the
				// two groups does not change behaviour.
				case 2004:
				case 2005:
				case 2006:
				case 2007:
				case 2008:
				case 2009:
				case 2010:
				case 2011:
				case 2012:
				case 2013:
				case 2014:
				case 2015:
				case 2016:
				case 2017:
				case 2018:
				case 2019:
				case 2020:
                    parent.showPtzSetupAnim(view.getId());
					break;
                // ids offset by 2000000 map back to the base PTZ command
                case 2002004:
                case 2002005:
                case 2002006:
                case 2002007:
                case 2002008:
                case 2002009:
                case 2002010:
                case 2002011:
                case 2002012:
                case 2002013:
                case 2002014:
                case 2002015:
                case 2002016:
                case 2002017:
                case 2002018:
                case 2002019:
                case 2002020:
                case 2001999:
                case 2003001:
                    // Subtracting 2000000 gives the base id, so 2002004 runs the same animation as
                    // 2004, 2001999 the same as 1999, and 2003001 the same as 3001. Any new base
                    // id needs its offset twin added here, or that twin button only logs.
                    parent.showPtzSetupAnim(view.getId()-2000000);
					break;
				case 2002022:case 2002023:case 2002024:case 2002025:
				case 2002026:case 2002027:case 2002028:case 2002029:
				case 2002030:case 2002031:case 2002032:case 2002033:
				case 2002034:case 2002035:case 2002036:case 2002037:
				case 2002038:
                    // The same offset rule applies, so 2002022 gives 2022 and 2002038 gives 2038.
                    // Only 2022 through 2038 are covered; 2002021 is not listed and falls to the
                    // default branch.
                    parent.showPtzSetupAnim(view.getId()-2000000);
					break;


                // Each audio channel has two buttons, the plain one and the _h one, and both pass
                // the same channel number from 1 to 36. Adding a channel needs both ids listed, or
                // one of the two buttons falls through to the log.
                case R.id.ibAudioCh01:case R.id.ibAudioCh01_h:
                    parent.setAudioChOn(1);
                    break;
                case R.id.ibAudioCh02:case R.id.ibAudioCh02_h:
                    parent.setAudioChOn(2);
                    break;
                case R.id.ibAudioCh03:case R.id.ibAudioCh03_h:
                    parent.setAudioChOn(3);
                    break;
                case R.id.ibAudioCh04:case R.id.ibAudioCh04_h:
                    parent.setAudioChOn(4);
                    break;
                case R.id.ibAudioCh05:case R.id.ibAudioCh05_h:
                    parent.setAudioChOn(5);
                    break;
                case R.id.ibAudioCh06:case R.id.ibAudioCh06_h:
                    parent.setAudioChOn(6);
                    break;
                case R.id.ibAudioCh07:case R.id.ibAudioCh07_h:
                    parent.setAudioChOn(7);
                    break;
                case R.id.ibAudioCh08:case R.id.ibAudioCh08_h:
                    parent.setAudioChOn(8);
                    break;
                case R.id.ibAudioCh09:case R.id.ibAudioCh09_h:
                    parent.setAudioChOn(9);
                    break;
                case R.id.ibAudioCh10:case R.id.ibAudioCh10_h:
                    parent.setAudioChOn(10);
                    break;
                case R.id.ibAudioCh11:case R.id.ibAudioCh11_h:
                    parent.setAudioChOn(11);
                    break;
                case R.id.ibAudioCh12:case R.id.ibAudioCh12_h:
                    parent.setAudioChOn(12);
                    break;
                case R.id.ibAudioCh13:case R.id.ibAudioCh13_h:
                    parent.setAudioChOn(13);
                    break;
                case R.id.ibAudioCh14:case R.id.ibAudioCh14_h:
                    parent.setAudioChOn(14);
                    break;
                case R.id.ibAudioCh15:case R.id.ibAudioCh15_h:
                    parent.setAudioChOn(15);
                    break;
                case R.id.ibAudioCh16:case R.id.ibAudioCh16_h:
                    parent.setAudioChOn(16);
                    break;
                case R.id.ibAudioCh17:case R.id.ibAudioCh17_h:
                    parent.setAudioChOn(17);
                    break;
                case R.id.ibAudioCh18:case R.id.ibAudioCh18_h:
                    parent.setAudioChOn(18);
                    break;
                case R.id.ibAudioCh19:case R.id.ibAudioCh19_h:
                    parent.setAudioChOn(19);
                    break;
                case R.id.ibAudioCh20:case R.id.ibAudioCh20_h:
                    parent.setAudioChOn(20);
                    break;
                case R.id.ibAudioCh21:case R.id.ibAudioCh21_h:
                    parent.setAudioChOn(21);
                    break;
                case R.id.ibAudioCh22:case R.id.ibAudioCh22_h:
                    parent.setAudioChOn(22);
                    break;
                case R.id.ibAudioCh23:case R.id.ibAudioCh23_h:
                    parent.setAudioChOn(23);
                    break;
                case R.id.ibAudioCh24:case R.id.ibAudioCh24_h:
                    parent.setAudioChOn(24);
                    break;
                case R.id.ibAudioCh25:case R.id.ibAudioCh25_h:
                    parent.setAudioChOn(25);
                    break;
                case R.id.ibAudioCh26:case R.id.ibAudioCh26_h:
                    parent.setAudioChOn(26);
                    break;
                case R.id.ibAudioCh27:case R.id.ibAudioCh27_h:
                    parent.setAudioChOn(27);
                    break;
                case R.id.ibAudioCh28:case R.id.ibAudioCh28_h:
                    parent.setAudioChOn(28);
                    break;
                case R.id.ibAudioCh29:case R.id.ibAudioCh29_h:
                    parent.setAudioChOn(29);
                    break;
                case R.id.ibAudioCh30:case R.id.ibAudioCh30_h:
                    parent.setAudioChOn(30);
                    break;
                case R.id.ibAudioCh31:case R.id.ibAudioCh31_h:
                    parent.setAudioChOn(31);
                    break;
                case R.id.ibAudioCh32:case R.id.ibAudioCh32_h:
                    parent.setAudioChOn(32);
                    break;
                case R.id.ibAudioCh33:case R.id.ibAudioCh33_h:
                    parent.setAudioChOn(33);
                    break;
                case R.id.ibAudioCh34:case R.id.ibAudioCh34_h:
                    parent.setAudioChOn(34);
                    break;
                case R.id.ibAudioCh35:case R.id.ibAudioCh35_h:
                    parent.setAudioChOn(35);
                    break;
                case R.id.ibAudioCh36:case R.id.ibAudioCh36_h:
                    parent.setAudioChOn(36);
                    break;
                // The channel is switched first and FullSequenceCh is cleared after it. If
                // BtnToSetDVRCH reads FullSequenceCh, it still sees the old value. The same order
                // is repeated for every channel from 1 to 36.
                case R.id.ibSingleCh01:case R.id.ibSingleCh01_h:
                    parent.BtnToSetDVRCH(1);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh02:case R.id.ibSingleCh02_h:
                    parent.BtnToSetDVRCH(2);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh03:case R.id.ibSingleCh03_h:
                    parent.BtnToSetDVRCH(3);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh04:case R.id.ibSingleCh04_h:
                    parent.BtnToSetDVRCH(4);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh05:case R.id.ibSingleCh05_h:
                    parent.BtnToSetDVRCH(5);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh06:case R.id.ibSingleCh06_h:
                    parent.BtnToSetDVRCH(6);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh07:case R.id.ibSingleCh07_h:
                    parent.BtnToSetDVRCH(7);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh08:case R.id.ibSingleCh08_h:
                    parent.BtnToSetDVRCH(8);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh09:case R.id.ibSingleCh09_h:
                    parent.BtnToSetDVRCH(9);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh10:case R.id.ibSingleCh10_h:
                    parent.BtnToSetDVRCH(10);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh11:case R.id.ibSingleCh11_h:
                    parent.BtnToSetDVRCH(11);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh12:case R.id.ibSingleCh12_h:
                    parent.BtnToSetDVRCH(12);
                    parent.FullSequenceCh = 0;

                    break;
                case R.id.ibSingleCh13:case R.id.ibSingleCh13_h:
                    parent.BtnToSetDVRCH(13);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh14:case R.id.ibSingleCh14_h:
                    parent.BtnToSetDVRCH(14);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh15:case R.id.ibSingleCh15_h:
                    parent.BtnToSetDVRCH(15);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh16:case R.id.ibSingleCh16_h:
                    parent.BtnToSetDVRCH(16);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh17:case R.id.ibSingleCh17_h:
                    parent.BtnToSetDVRCH(17);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh18:case R.id.ibSingleCh18_h:
                    parent.BtnToSetDVRCH(18);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh19:case R.id.ibSingleCh19_h:
                    parent.BtnToSetDVRCH(19);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh20:case R.id.ibSingleCh20_h:
                    parent.BtnToSetDVRCH(20);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh21:case R.id.ibSingleCh21_h:
                    parent.BtnToSetDVRCH(21);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh22:case R.id.ibSingleCh22_h:
                    parent.BtnToSetDVRCH(22);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh23:case R.id.ibSingleCh23_h:
                    parent.BtnToSetDVRCH(23);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh24:case R.id.ibSingleCh24_h:
                    parent.BtnToSetDVRCH(24);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh25:case R.id.ibSingleCh25_h:
                    parent.BtnToSetDVRCH(25);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh26:case R.id.ibSingleCh26_h:
                    parent.BtnToSetDVRCH(26);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh27:case R.id.ibSingleCh27_h:
                    parent.BtnToSetDVRCH(27);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh28:case R.id.ibSingleCh28_h:
                    parent.BtnToSetDVRCH(28);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh29:case R.id.ibSingleCh29_h:
                    parent.BtnToSetDVRCH(29);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh30:case R.id.ibSingleCh30_h:
                    parent.BtnToSetDVRCH(30);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh31:case R.id.ibSingleCh31_h:
                    parent.BtnToSetDVRCH(31);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh32:case R.id.ibSingleCh32_h:
                    parent.BtnToSetDVRCH(32);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh33:case R.id.ibSingleCh33_h:
                    parent.BtnToSetDVRCH(33);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh34:case R.id.ibSingleCh34_h:
                    parent.BtnToSetDVRCH(34);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh35:case R.id.ibSingleCh35_h:
                    parent.BtnToSetDVRCH(35);
                    parent.FullSequenceCh = 0;
                    break;
                case R.id.ibSingleCh36:case R.id.ibSingleCh36_h:
                    parent.BtnToSetDVRCH(36);
                    parent.FullSequenceCh = 0;
                    break;
                // Microphone channels start at 0 and run to 16, which is 17 entries. Audio and
                // single-view channels start at 1, so a button number cannot be reused as an index
                // across these groups without shifting it.
                case R.id.ibNvrMicCh00:case R.id.ibNvrMicCh00_h:
                    parent.setNvrMicrophoneChOn(0);
                    break;
                case R.id.ibNvrMicCh01:case R.id.ibNvrMicCh01_h:
                    parent.setNvrMicrophoneChOn(1);
                    break;
                case R.id.ibNvrMicCh02:case R.id.ibNvrMicCh02_h:
                    parent.setNvrMicrophoneChOn(2);
                    break;
                case R.id.ibNvrMicCh03:case R.id.ibNvrMicCh03_h:
                    parent.setNvrMicrophoneChOn(3);
                    break;
                case R.id.ibNvrMicCh04:case R.id.ibNvrMicCh04_h:
                    parent.setNvrMicrophoneChOn(4);
                    break;
                case R.id.ibNvrMicCh05:case R.id.ibNvrMicCh05_h:
                    parent.setNvrMicrophoneChOn(5);
                    break;
                case R.id.ibNvrMicCh06:case R.id.ibNvrMicCh06_h:
                    parent.setNvrMicrophoneChOn(6);
                    break;
                case R.id.ibNvrMicCh07:case R.id.ibNvrMicCh07_h:
                    parent.setNvrMicrophoneChOn(7);
                    break;
                case R.id.ibNvrMicCh08:case R.id.ibNvrMicCh08_h:
                    parent.setNvrMicrophoneChOn(8);
                    break;
                case R.id.ibNvrMicCh09:case R.id.ibNvrMicCh09_h:
                    parent.setNvrMicrophoneChOn(9);
                    break;
                case R.id.ibNvrMicCh10:case R.id.ibNvrMicCh10_h:
                    parent.setNvrMicrophoneChOn(10);
                    break;
                case R.id.ibNvrMicCh11:case R.id.ibNvrMicCh11_h:
                    parent.setNvrMicrophoneChOn(11);
                    break;
                case R.id.ibNvrMicCh12:case R.id.ibNvrMicCh12_h:
                    parent.setNvrMicrophoneChOn(12);
                    break;
                case R.id.ibNvrMicCh13:case R.id.ibNvrMicCh13_h:
                    parent.setNvrMicrophoneChOn(13);
                    break;
                case R.id.ibNvrMicCh14:case R.id.ibNvrMicCh14_h:
                    parent.setNvrMicrophoneChOn(14);
                    break;
                case R.id.ibNvrMicCh15:case R.id.ibNvrMicCh15_h:
                    parent.setNvrMicrophoneChOn(15);
                    break;
                case R.id.ibNvrMicCh16:case R.id.ibNvrMicCh16_h:
                    parent.setNvrMicrophoneChOn(16);
                    break;
                // Both variants switch audio on through parent without a channel number. Channel
                // choice stays with the per-channel buttons above.
                case R.id.ibAudioOn:case R.id.ibAudioOn_h:
                    parent.setAudioOnEnable();
                    break;
				// Any id not listed above is logged and otherwise ignored. Nothing is thrown, so a
				// button with a missing case fails silently apart from this line.
				default:
					LOG("XXX_Lib unknown event click.");

					break;
			}

		}
	};

}
