package com.brimelin.homesysvideo;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Fills in the channel and NVR microphone buttons of a LiveViewMobileUI page. Every button shares
 * the one clickButton listener, so that listener has to tell buttons apart by the View it
 * receives.
 */
public class LiveViewMobileUI_Lib implements TypeDefine
{
    /**
     * Dereferenced for arrNvrMic before any check, so it must be non-null when
     * displayNvrMicrophoneButtons runs.
     */
    private LiveViewMobileUI parent;
    /**
     * A new LiveOO is made per instance. The display methods read only its VideoChNum and
     * IsSuperDvr.
     */
    private LiveOO o = new LiveOO();

    /**
     * Wires and reveals the single-channel buttons for whichever layout is inflated. A group is
     * processed only when its lead view is found. The count in o.VideoChNum and the flag
     * o.IsSuperDvr decide how far each set is revealed.
     */
    public void displaySingleChButtons()
    {
        // Only the first button is null-checked. A layout that has ibSingleCh01 must also have 02
        // to 04 and every view the thresholds below reach, or the later calls throw
        // NullPointerException. A view under one of these ids that is not an ImageButton or
        // ImageView throws ClassCastException at the cast.
        ImageButton ibSingleCh01 = (ImageButton) findViewById(R.id.ibSingleCh01);
        if (ibSingleCh01 != null)
        {
            ImageButton ibSingleCh02 = (ImageButton) findViewById(R.id.ibSingleCh02);
            ImageButton ibSingleCh03 = (ImageButton) findViewById(R.id.ibSingleCh03);
            ImageButton ibSingleCh04 = (ImageButton) findViewById(R.id.ibSingleCh04);
            ibSingleCh01.setOnClickListener(clickButton);
            ibSingleCh02.setOnClickListener(clickButton);
            ibSingleCh03.setOnClickListener(clickButton);
            ibSingleCh04.setOnClickListener(clickButton);

            // Every threshold is strict, so a count of exactly 4 stops after channel 4. Example:
            // VideoChNum = 8 reveals 5 and 6, shows the arrow after 6 and wires 7 and 8, but
            // leaves 9 hidden.
            if (o.VideoChNum > 4)
            {
                ImageButton ibSingleCh05 = (ImageButton) findViewById(R.id.ibSingleCh05);
                ImageButton ibSingleCh06 = (ImageButton) findViewById(R.id.ibSingleCh06);
                ImageView ivSingleCh05Divider = (ImageView) findViewById(R.id.ivSingleCh05Divider);
                ImageView ivSingleCh06Divider = (ImageView) findViewById(R.id.ivSingleCh06Divider);
                ibSingleCh05.setVisibility(View.VISIBLE);
                ibSingleCh06.setVisibility(View.VISIBLE);
                ibSingleCh05.setOnClickListener(clickButton);
                ibSingleCh06.setOnClickListener(clickButton);
                ivSingleCh05Divider.setVisibility(View.VISIBLE);
                ivSingleCh06Divider.setVisibility(View.VISIBLE);

                if (o.VideoChNum > 6)
                {
                    ImageView ivSingleCh06Arrow = (ImageView) findViewById(R.id.ivSingleCh06Arrow);
                    ivSingleCh06Arrow.setVisibility(View.VISIBLE);
                    // Channels 7 and 8 are only given the listener here, not made visible. They
                    // stay as the layout defines them, unlike their _h counterparts.
                    ImageButton ibSingleCh07 = (ImageButton) findViewById(R.id.ibSingleCh07);
                    ImageButton ibSingleCh08 = (ImageButton) findViewById(R.id.ibSingleCh08);
                    ibSingleCh07.setOnClickListener(clickButton);
                    ibSingleCh08.setOnClickListener(clickButton);

                    if (o.VideoChNum > 8)
                    {
                        ImageButton ibSingleCh09 = (ImageButton) findViewById(R.id.ibSingleCh09);
                        ImageView ivSingleCh09Divider = (ImageView) findViewById(R.id.ivSingleCh09Divider);
                        ibSingleCh09.setVisibility(View.VISIBLE);
                        ibSingleCh09.setOnClickListener(clickButton);
                        ivSingleCh09Divider.setVisibility(View.VISIBLE);

                        // Buttons 10 to 12 are revealed together, so a count of 10 or 11 still
                        // shows all three.
                        if (o.VideoChNum > 9)
                        {
                            ImageButton ibSingleCh10 = (ImageButton) findViewById(R.id.ibSingleCh10);
                            ImageButton ibSingleCh11 = (ImageButton) findViewById(R.id.ibSingleCh11);
                            ImageButton ibSingleCh12 = (ImageButton) findViewById(R.id.ibSingleCh12);
                            ImageView ivSingleCh10Divider = (ImageView) findViewById(R.id.ivSingleCh10Divider);
                            ImageView ivSingleCh11Divider = (ImageView) findViewById(R.id.ivSingleCh11Divider);
                            ImageView ivSingleCh12Divider = (ImageView) findViewById(R.id.ivSingleCh12Divider);
                            ibSingleCh10.setVisibility(View.VISIBLE);
                            ibSingleCh11.setVisibility(View.VISIBLE);
                            ibSingleCh12.setVisibility(View.VISIBLE);
                            ibSingleCh10.setOnClickListener(clickButton);
                            ibSingleCh11.setOnClickListener(clickButton);
                            ibSingleCh12.setOnClickListener(clickButton);
                            ivSingleCh10Divider.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider.setVisibility(View.VISIBLE);

                            // The arrow after 12 appears only when the count goes past 12,
                            // matching the group 13 to 16 below.
                            if (o.VideoChNum > 12)
                            {
                                ImageView ivSingleCh12Arrow = (ImageView) findViewById(R.id.ivSingleCh12Arrow);
                                ivSingleCh12Arrow.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        // This group is checked apart from the 1–12 chain. It still runs on a layout that has
        // ibSingleCh13 but no ibSingleCh01, and it is skipped when ibSingleCh13 is absent.
        if (o.VideoChNum > 12)
        {
            ImageButton ibSingleCh13 = (ImageButton) findViewById(R.id.ibSingleCh13);
            if (ibSingleCh13 != null)
            {
                ImageButton ibSingleCh14 = (ImageButton) findViewById(R.id.ibSingleCh14);
                ImageButton ibSingleCh15 = (ImageButton) findViewById(R.id.ibSingleCh15);
                ImageButton ibSingleCh16 = (ImageButton) findViewById(R.id.ibSingleCh16);
                ibSingleCh13.setOnClickListener(clickButton);
                ibSingleCh14.setOnClickListener(clickButton);
                ibSingleCh15.setOnClickListener(clickButton);
                ibSingleCh16.setOnClickListener(clickButton);

                // Channels 17 and 18 need both more than 12 channels and a SuperDvr. A SuperDvr
                // with 12 or fewer channels never reveals them in this set.
                if (o.IsSuperDvr)
                {
                    ImageButton ibSingleCh17 = (ImageButton) findViewById(R.id.ibSingleCh17);
                    ImageButton ibSingleCh18 = (ImageButton) findViewById(R.id.ibSingleCh18);
                    ImageView ivSingleCh17Divider = (ImageView) findViewById(R.id.ivSingleCh17Divider);
                    ImageView ivSingleCh18Divider = (ImageView) findViewById(R.id.ivSingleCh18Divider);
                    ibSingleCh17.setVisibility(View.VISIBLE);
                    ibSingleCh18.setVisibility(View.VISIBLE);
                    ibSingleCh17.setOnClickListener(clickButton);
                    ibSingleCh18.setOnClickListener(clickButton);
                    ivSingleCh17Divider.setVisibility(View.VISIBLE);
                    ivSingleCh18Divider.setVisibility(View.VISIBLE);
                    ImageView ivSingleCh18Arrow = (ImageView) findViewById(R.id.ivSingleCh18Arrow);
                    ivSingleCh18Arrow.setVisibility(View.VISIBLE);
                }
            }
        }

        // This step ignores VideoChNum. A SuperDvr wires whichever of the groups 19–24, 25–30 and
        // 31–36 are in the layout, each judged by its own first button. These buttons are only
        // given the listener, never made visible here.
        if (o.IsSuperDvr)
        {
            ImageButton ibSingleCh19 = (ImageButton) findViewById(R.id.ibSingleCh19);
            if (ibSingleCh19 != null)
            {
                ImageButton ibSingleCh20 = (ImageButton) findViewById(R.id.ibSingleCh20);
                ImageButton ibSingleCh21 = (ImageButton) findViewById(R.id.ibSingleCh21);
                ImageButton ibSingleCh22 = (ImageButton) findViewById(R.id.ibSingleCh22);
                ImageButton ibSingleCh23 = (ImageButton) findViewById(R.id.ibSingleCh23);
                ImageButton ibSingleCh24 = (ImageButton) findViewById(R.id.ibSingleCh24);
                ibSingleCh19.setOnClickListener(clickButton);
                ibSingleCh20.setOnClickListener(clickButton);
                ibSingleCh21.setOnClickListener(clickButton);
                ibSingleCh22.setOnClickListener(clickButton);
                ibSingleCh23.setOnClickListener(clickButton);
                ibSingleCh24.setOnClickListener(clickButton);
            }

            ImageButton ibSingleCh25 = (ImageButton) findViewById(R.id.ibSingleCh25);
            if (ibSingleCh25 != null)
            {
                ImageButton ibSingleCh26 = (ImageButton) findViewById(R.id.ibSingleCh26);
                ImageButton ibSingleCh27 = (ImageButton) findViewById(R.id.ibSingleCh27);
                ImageButton ibSingleCh28 = (ImageButton) findViewById(R.id.ibSingleCh28);
                ImageButton ibSingleCh29 = (ImageButton) findViewById(R.id.ibSingleCh29);
                ImageButton ibSingleCh30 = (ImageButton) findViewById(R.id.ibSingleCh30);
                ibSingleCh25.setOnClickListener(clickButton);
                ibSingleCh26.setOnClickListener(clickButton);
                ibSingleCh27.setOnClickListener(clickButton);
                ibSingleCh28.setOnClickListener(clickButton);
                ibSingleCh29.setOnClickListener(clickButton);
                ibSingleCh30.setOnClickListener(clickButton);
            }

            ImageButton ibSingleCh31 = (ImageButton) findViewById(R.id.ibSingleCh31);
            if (ibSingleCh31 != null)
            {
                ImageButton ibSingleCh32 = (ImageButton) findViewById(R.id.ibSingleCh32);
                ImageButton ibSingleCh33 = (ImageButton) findViewById(R.id.ibSingleCh33);
                ImageButton ibSingleCh34 = (ImageButton) findViewById(R.id.ibSingleCh34);
                ImageButton ibSingleCh35 = (ImageButton) findViewById(R.id.ibSingleCh35);
                ImageButton ibSingleCh36 = (ImageButton) findViewById(R.id.ibSingleCh36);
                ibSingleCh31.setOnClickListener(clickButton);
                ibSingleCh32.setOnClickListener(clickButton);
                ibSingleCh33.setOnClickListener(clickButton);
                ibSingleCh34.setOnClickListener(clickButton);
                ibSingleCh35.setOnClickListener(clickButton);
                ibSingleCh36.setOnClickListener(clickButton);
            }
        }

        // The _h views follow the same count thresholds as the first set, with a few differences.
        // Channels 7 and 8 are also made visible, along with their dividers. Channels 13 to 16 are
        // revealed inside the same chain with no separate null check. No arrow views are shown.
        ImageButton ibSingleCh01_h = (ImageButton) findViewById(R.id.ibSingleCh01_h);
        if (ibSingleCh01_h != null)
        {
            ImageButton ibSingleCh02_h = (ImageButton) findViewById(R.id.ibSingleCh02_h);
            ImageButton ibSingleCh03_h = (ImageButton) findViewById(R.id.ibSingleCh03_h);
            ImageButton ibSingleCh04_h = (ImageButton) findViewById(R.id.ibSingleCh04_h);
            ibSingleCh01_h.setOnClickListener(clickButton);
            ibSingleCh02_h.setOnClickListener(clickButton);
            ibSingleCh03_h.setOnClickListener(clickButton);
            ibSingleCh04_h.setOnClickListener(clickButton);

            if (o.VideoChNum > 4)
            {
                ImageButton ibSingleCh05_h = (ImageButton) findViewById(R.id.ibSingleCh05_h);
                ImageButton ibSingleCh06_h = (ImageButton) findViewById(R.id.ibSingleCh06_h);
                ImageView ivSingleCh05Divider_h = (ImageView) findViewById(R.id.ivSingleCh05Divider_h);
                ImageView ivSingleCh06Divider_h = (ImageView) findViewById(R.id.ivSingleCh06Divider_h);
                ibSingleCh05_h.setVisibility(View.VISIBLE);
                ibSingleCh06_h.setVisibility(View.VISIBLE);
                ibSingleCh05_h.setOnClickListener(clickButton);
                ibSingleCh06_h.setOnClickListener(clickButton);
                ivSingleCh05Divider_h.setVisibility(View.VISIBLE);
                ivSingleCh06Divider_h.setVisibility(View.VISIBLE);

                if (o.VideoChNum > 6)
                {
                    ImageButton ibSingleCh07_h = (ImageButton) findViewById(R.id.ibSingleCh07_h);
                    ImageButton ibSingleCh08_h = (ImageButton) findViewById(R.id.ibSingleCh08_h);
                    ImageView ivSingleCh07Divider_h = (ImageView) findViewById(R.id.ivSingleCh07Divider_h);
                    ImageView ivSingleCh08Divider_h = (ImageView) findViewById(R.id.ivSingleCh08Divider_h);
                    ibSingleCh07_h.setVisibility(View.VISIBLE);
                    ibSingleCh08_h.setVisibility(View.VISIBLE);
                    ibSingleCh07_h.setOnClickListener(clickButton);
                    ibSingleCh08_h.setOnClickListener(clickButton);
                    ivSingleCh07Divider_h.setVisibility(View.VISIBLE);
                    ivSingleCh08Divider_h.setVisibility(View.VISIBLE);

                    if (o.VideoChNum > 8)
                    {
                        ImageButton ibSingleCh09_h = (ImageButton) findViewById(R.id.ibSingleCh09_h);
                        ImageView ivSingleCh09Divider_h = (ImageView) findViewById(R.id.ivSingleCh09Divider_h);
                        ibSingleCh09_h.setVisibility(View.VISIBLE);
                        ibSingleCh09_h.setOnClickListener(clickButton);
                        ivSingleCh09Divider_h.setVisibility(View.VISIBLE);

                        if (o.VideoChNum > 9)
                        {
                            ImageButton ibSingleCh10_h = (ImageButton) findViewById(R.id.ibSingleCh10_h);
                            ImageButton ibSingleCh11_h = (ImageButton) findViewById(R.id.ibSingleCh11_h);
                            ImageButton ibSingleCh12_h = (ImageButton) findViewById(R.id.ibSingleCh12_h);
                            ImageView ivSingleCh10Divider_h = (ImageView) findViewById(R.id.ivSingleCh10Divider_h);
                            ImageView ivSingleCh11Divider_h = (ImageView) findViewById(R.id.ivSingleCh11Divider_h);
                            ImageView ivSingleCh12Divider_h = (ImageView) findViewById(R.id.ivSingleCh12Divider_h);
                            ibSingleCh10_h.setVisibility(View.VISIBLE);
                            ibSingleCh11_h.setVisibility(View.VISIBLE);
                            ibSingleCh12_h.setVisibility(View.VISIBLE);
                            ibSingleCh10_h.setOnClickListener(clickButton);
                            ibSingleCh11_h.setOnClickListener(clickButton);
                            ibSingleCh12_h.setOnClickListener(clickButton);
                            ivSingleCh10Divider_h.setVisibility(View.VISIBLE);
                            ivSingleCh11Divider_h.setVisibility(View.VISIBLE);
                            ivSingleCh12Divider_h.setVisibility(View.VISIBLE);

                            if (o.VideoChNum > 12)
                            {
                                ImageButton ibSingleCh13_h = (ImageButton) findViewById(R.id.ibSingleCh13_h);
                                ImageButton ibSingleCh14_h = (ImageButton) findViewById(R.id.ibSingleCh14_h);
                                ImageButton ibSingleCh15_h = (ImageButton) findViewById(R.id.ibSingleCh15_h);
                                ImageButton ibSingleCh16_h = (ImageButton) findViewById(R.id.ibSingleCh16_h);
                                ImageView ivSingleCh13Divider_h = (ImageView) findViewById(R.id.ivSingleCh13Divider_h);
                                ImageView ivSingleCh14Divider_h = (ImageView) findViewById(R.id.ivSingleCh14Divider_h);
                                ImageView ivSingleCh15Divider_h = (ImageView) findViewById(R.id.ivSingleCh15Divider_h);
                                ImageView ivSingleCh16Divider_h = (ImageView) findViewById(R.id.ivSingleCh16Divider_h);
                                ibSingleCh13_h.setVisibility(View.VISIBLE);
                                ibSingleCh14_h.setVisibility(View.VISIBLE);
                                ibSingleCh15_h.setVisibility(View.VISIBLE);
                                ibSingleCh16_h.setVisibility(View.VISIBLE);
                                ibSingleCh13_h.setOnClickListener(clickButton);
                                ibSingleCh14_h.setOnClickListener(clickButton);
                                ibSingleCh15_h.setOnClickListener(clickButton);
                                ibSingleCh16_h.setOnClickListener(clickButton);
                                ivSingleCh13Divider_h.setVisibility(View.VISIBLE);
                                ivSingleCh14Divider_h.setVisibility(View.VISIBLE);
                                ivSingleCh15Divider_h.setVisibility(View.VISIBLE);
                                ivSingleCh16Divider_h.setVisibility(View.VISIBLE);

                                // All of 17 to 36 and their dividers are revealed at once, with no
                                // null checks. A SuperDvr with more than 12 channels therefore
                                // needs all forty of these views in the _h layout, or a
                                // NullPointerException is thrown partway through.
                                if (o.IsSuperDvr)
                                {
                                    ImageButton ibSingleCh17_h = (ImageButton) findViewById(R.id.ibSingleCh17_h);
                                    ImageButton ibSingleCh18_h = (ImageButton) findViewById(R.id.ibSingleCh18_h);
                                    ImageButton ibSingleCh19_h = (ImageButton) findViewById(R.id.ibSingleCh19_h);
                                    ImageButton ibSingleCh20_h = (ImageButton) findViewById(R.id.ibSingleCh20_h);
                                    ImageButton ibSingleCh21_h = (ImageButton) findViewById(R.id.ibSingleCh21_h);
                                    ImageButton ibSingleCh22_h = (ImageButton) findViewById(R.id.ibSingleCh22_h);
                                    ImageButton ibSingleCh23_h = (ImageButton) findViewById(R.id.ibSingleCh23_h);
                                    ImageButton ibSingleCh24_h = (ImageButton) findViewById(R.id.ibSingleCh24_h);
                                    ImageButton ibSingleCh25_h = (ImageButton) findViewById(R.id.ibSingleCh25_h);
                                    ImageButton ibSingleCh26_h = (ImageButton) findViewById(R.id.ibSingleCh26_h);
                                    ImageButton ibSingleCh27_h = (ImageButton) findViewById(R.id.ibSingleCh27_h);
                                    ImageButton ibSingleCh28_h = (ImageButton) findViewById(R.id.ibSingleCh28_h);
                                    ImageButton ibSingleCh29_h = (ImageButton) findViewById(R.id.ibSingleCh29_h);
                                    ImageButton ibSingleCh30_h = (ImageButton) findViewById(R.id.ibSingleCh30_h);
                                    ImageButton ibSingleCh31_h = (ImageButton) findViewById(R.id.ibSingleCh31_h);
                                    ImageButton ibSingleCh32_h = (ImageButton) findViewById(R.id.ibSingleCh32_h);
                                    ImageButton ibSingleCh33_h = (ImageButton) findViewById(R.id.ibSingleCh33_h);
                                    ImageButton ibSingleCh34_h = (ImageButton) findViewById(R.id.ibSingleCh34_h);
                                    ImageButton ibSingleCh35_h = (ImageButton) findViewById(R.id.ibSingleCh35_h);
                                    ImageButton ibSingleCh36_h = (ImageButton) findViewById(R.id.ibSingleCh36_h);

                                    ImageView ivSingleCh17Divider_h = (ImageView) findViewById(R.id.ivSingleCh17Divider_h);
                                    ImageView ivSingleCh18Divider_h = (ImageView) findViewById(R.id.ivSingleCh18Divider_h);
                                    ImageView ivSingleCh19Divider_h = (ImageView) findViewById(R.id.ivSingleCh19Divider_h);
                                    ImageView ivSingleCh20Divider_h = (ImageView) findViewById(R.id.ivSingleCh20Divider_h);
                                    ImageView ivSingleCh21Divider_h = (ImageView) findViewById(R.id.ivSingleCh21Divider_h);
                                    ImageView ivSingleCh22Divider_h = (ImageView) findViewById(R.id.ivSingleCh22Divider_h);
                                    ImageView ivSingleCh23Divider_h = (ImageView) findViewById(R.id.ivSingleCh23Divider_h);
                                    ImageView ivSingleCh24Divider_h = (ImageView) findViewById(R.id.ivSingleCh24Divider_h);
                                    ImageView ivSingleCh25Divider_h = (ImageView) findViewById(R.id.ivSingleCh25Divider_h);
                                    ImageView ivSingleCh26Divider_h = (ImageView) findViewById(R.id.ivSingleCh26Divider_h);
                                    ImageView ivSingleCh27Divider_h = (ImageView) findViewById(R.id.ivSingleCh27Divider_h);
                                    ImageView ivSingleCh28Divider_h = (ImageView) findViewById(R.id.ivSingleCh28Divider_h);
                                    ImageView ivSingleCh29Divider_h = (ImageView) findViewById(R.id.ivSingleCh29Divider_h);
                                    ImageView ivSingleCh30Divider_h = (ImageView) findViewById(R.id.ivSingleCh30Divider_h);
                                    ImageView ivSingleCh31Divider_h = (ImageView) findViewById(R.id.ivSingleCh31Divider_h);
                                    ImageView ivSingleCh32Divider_h = (ImageView) findViewById(R.id.ivSingleCh32Divider_h);
                                    ImageView ivSingleCh33Divider_h = (ImageView) findViewById(R.id.ivSingleCh33Divider_h);
                                    ImageView ivSingleCh34Divider_h = (ImageView) findViewById(R.id.ivSingleCh34Divider_h);
                                    ImageView ivSingleCh35Divider_h = (ImageView) findViewById(R.id.ivSingleCh35Divider_h);
                                    ImageView ivSingleCh36Divider_h = (ImageView) findViewById(R.id.ivSingleCh36Divider_h);

                                    ibSingleCh17_h.setVisibility(View.VISIBLE);
                                    ibSingleCh18_h.setVisibility(View.VISIBLE);
                                    ibSingleCh19_h.setVisibility(View.VISIBLE);
                                    ibSingleCh20_h.setVisibility(View.VISIBLE);
                                    ibSingleCh21_h.setVisibility(View.VISIBLE);
                                    ibSingleCh22_h.setVisibility(View.VISIBLE);
                                    ibSingleCh23_h.setVisibility(View.VISIBLE);
                                    ibSingleCh24_h.setVisibility(View.VISIBLE);
                                    ibSingleCh25_h.setVisibility(View.VISIBLE);
                                    ibSingleCh26_h.setVisibility(View.VISIBLE);
                                    ibSingleCh27_h.setVisibility(View.VISIBLE);
                                    ibSingleCh28_h.setVisibility(View.VISIBLE);
                                    ibSingleCh29_h.setVisibility(View.VISIBLE);
                                    ibSingleCh30_h.setVisibility(View.VISIBLE);
                                    ibSingleCh31_h.setVisibility(View.VISIBLE);
                                    ibSingleCh32_h.setVisibility(View.VISIBLE);
                                    ibSingleCh33_h.setVisibility(View.VISIBLE);
                                    ibSingleCh34_h.setVisibility(View.VISIBLE);
                                    ibSingleCh35_h.setVisibility(View.VISIBLE);
                                    ibSingleCh36_h.setVisibility(View.VISIBLE);

                                    ibSingleCh17_h.setOnClickListener(clickButton);
                                    ibSingleCh18_h.setOnClickListener(clickButton);
                                    ibSingleCh19_h.setOnClickListener(clickButton);
                                    ibSingleCh20_h.setOnClickListener(clickButton);
                                    ibSingleCh21_h.setOnClickListener(clickButton);
                                    ibSingleCh22_h.setOnClickListener(clickButton);
                                    ibSingleCh23_h.setOnClickListener(clickButton);
                                    ibSingleCh24_h.setOnClickListener(clickButton);
                                    ibSingleCh25_h.setOnClickListener(clickButton);
                                    ibSingleCh26_h.setOnClickListener(clickButton);
                                    ibSingleCh27_h.setOnClickListener(clickButton);
                                    ibSingleCh28_h.setOnClickListener(clickButton);
                                    ibSingleCh29_h.setOnClickListener(clickButton);
                                    ibSingleCh30_h.setOnClickListener(clickButton);
                                    ibSingleCh31_h.setOnClickListener(clickButton);
                                    ibSingleCh32_h.setOnClickListener(clickButton);
                                    ibSingleCh33_h.setOnClickListener(clickButton);
                                    ibSingleCh34_h.setOnClickListener(clickButton);
                                    ibSingleCh35_h.setOnClickListener(clickButton);
                                    ibSingleCh36_h.setOnClickListener(clickButton);

                                    ivSingleCh17Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh18Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh19Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh20Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh21Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh22Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh23Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh24Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh25Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh26Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh27Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh28Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh29Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh30Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh31Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh32Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh33Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh34Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh35Divider_h.setVisibility(View.VISIBLE);
                                    ivSingleCh36Divider_h.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows one button per entry of parent.arrNvrMic. Index 0 is the fixed channel-00 button,
     * which gets the listener but no image here. Each index from 1 up gets its background made
     * visible, an image from GetNvrMicImgSrc and the shared listener.
     */
    public void displayNvrMicrophoneButtons()
    {
        String arrMic[] = parent.arrNvrMic;
        // A null or empty list returns before any view is touched, so even channel 00 gets no
        // listener.
        if (arrMic == null || arrMic.length < 1) return;
        ImageButton ibNvrMic = (ImageButton) findViewById(R.id.ibNvrMicCh00);
        if (ibNvrMic != null)
        {
            // Example: with 5 entries the loop below fills indexes 1 to 4. With 20 entries it
            // stops at 11, and the rest are left to the 12–16 group.
            ibNvrMic.setOnClickListener(clickButton);
            // portrait page 1 shows at most 11 microphones besides channel 00
            for (int i = 1 ; i <= Math.min(11, arrMic.length-1) ; i++)
            {
                // Runs once per entry on every call, logging under the tag AAA.
                Log.d("AAA", "arrMic[" + i + "] = " + arrMic[i]);
                // The background view is fetched with true and the button with false for the same
                // index. Both must exist for every index the loop reaches, since neither is
                // null-checked.
                ImageView ivNvrMicBg = (ImageView) findViewById(GetNvrMicBtnId(true, i));
                ivNvrMicBg.setVisibility(View.VISIBLE);
                ibNvrMic = (ImageButton) findViewById(GetNvrMicBtnId(false, i));
                ibNvrMic.setImageResource(GetNvrMicImgSrc(arrMic[i], true));
                ibNvrMic.setVisibility(View.VISIBLE);
                ibNvrMic.setOnClickListener(clickButton);
            }

            // length > 6 means an entry past index 5 exists, so the arrow signals more
            // microphones. length > 12 does the same for entries past index 11. Example: 7 entries
            // show only the first arrow.
            if (arrMic.length > 6)
            {
                ImageView ivNvrMicCh05Arrow = (ImageView) findViewById(R.id.ivNvrMicCh05Arrow);
                ivNvrMicCh05Arrow.setVisibility(View.VISIBLE);
            }
            if (arrMic.length > 12)
            {
                ImageView ivNvrMicCh11Arrow = (ImageView) findViewById(R.id.ivNvrMicCh11Arrow);
                ivNvrMicCh11Arrow.setVisibility(View.VISIBLE);
            }
        }

        // Indexes 12 to 16 form a second group, which runs only when ibNvrMicCh12 is in the
        // layout. Example: 14 entries fill 12 and 13. Entries past index 16 are never shown in
        // either group.
        if (arrMic.length > 12)
        {
            ibNvrMic = (ImageButton) findViewById(R.id.ibNvrMicCh12);
            if (ibNvrMic != null)
            {
                ibNvrMic.setOnClickListener(clickButton);
                // ibNvrMic is reassigned on each pass, so after this loop it refers to the last
                // button filled, not to ibNvrMicCh12.
                for (int i = 12 ; i <= Math.min(16, arrMic.length-1); i++)
                {
                    Log.d("AAA", "arrMic[" + i + "] = " + arrMic[i]);
                    ImageView ivNvrMicBg = (ImageView) findViewById(GetNvrMicBtnId(true, i));
                    ivNvrMicBg.setVisibility(View.VISIBLE);
                    ibNvrMic = (ImageButton) findViewById(GetNvrMicBtnId(false, i));
                    ibNvrMic.setImageResource(GetNvrMicImgSrc(arrMic[i], true));
                    ibNvrMic.setVisibility(View.VISIBLE);
                    ibNvrMic.setOnClickListener(clickButton);
                }
            }
        }

        // The _h set fills indexes 1 to 16 in a single run with no arrows. It asks GetNvrMicImgSrc
        // with false where the other set passes true. Example: 20 entries fill 1 to 16. A single
        // entry leaves only channel 00 wired.
        ImageButton ibNvrMic_h = (ImageButton) findViewById(R.id.ibNvrMicCh00_h);
        if (ibNvrMic_h != null)
        {
            ibNvrMic_h.setOnClickListener(clickButton);
            for (int i = 1 ; i <= Math.min(16, arrMic.length-1) ; i++)
            {
                Log.d("AAA", "Land arrMic[" + i + "] = " + arrMic[i]);
                ImageView ivNvrMicBg = (ImageView) findViewById(GetNvrMicBtnIdLand(true, i));
                ivNvrMicBg.setVisibility(View.VISIBLE);
                ibNvrMic_h = (ImageButton) findViewById(GetNvrMicBtnIdLand(false, i));
                ibNvrMic_h.setImageResource(GetNvrMicImgSrc(arrMic[i], false));
                ibNvrMic_h.setVisibility(View.VISIBLE);
                ibNvrMic_h.setOnClickListener(clickButton);
            }
        }
    }
}
