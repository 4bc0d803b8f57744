package com.brimelin.homesysvideo;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Sets up the audio channel selector of the mobile live view for the channel count and device kind
 * held in o.
 */
public class LiveViewMobileUI_Lib implements TypeDefine {
    /**
     * AudioChNum and IsSuperDvr are read from this object on every call, so the buttons reflect
     * the values it holds when displayAudioChButtons runs.
     */
    private LiveOO o = new LiveOO();

    // Binds the audio channel buttons of the portrait and landscape ("_h") layouts
    // and shows only as many channels as the device reports.
    public void displayAudioChButtons() {
        // The portrait block runs only when ibAudioOn is present. Channels 01 to 04 are then
        // dereferenced without a check, so the layout must hold them, and the 03 and 04 dividers
        // too when the count is below 3. The portrait and landscape blocks are independent, so one
        // call handles both when both are inflated.
        ImageButton ibAudioOn = (ImageButton) findViewById(R.id.ibAudioOn);
        if (ibAudioOn != null) {
            ImageButton ibCh01 = (ImageButton) findViewById(R.id.ibAudioCh01);
            ImageButton ibCh02 = (ImageButton) findViewById(R.id.ibAudioCh02);
            // Every channel button, in both layouts, shares clickButton, so the handler can tell
            // them apart only by the View it receives.
            ibAudioOn.setOnClickListener(clickButton);
            ibCh01.setOnClickListener(clickButton);
            ibCh02.setOnClickListener(clickButton);
            ImageButton ibCh03 = (ImageButton) findViewById(R.id.ibAudioCh03);
            ImageButton ibCh04 = (ImageButton) findViewById(R.id.ibAudioCh04);
            ibCh03.setOnClickListener(clickButton);
            ibCh04.setOnClickListener(clickButton);
            // The buttons are hidden with INVISIBLE, not GONE, so they keep their space and the
            // rest of the row does not shift. Channels 01 and 02 are never hidden, even for a
            // count of 0 or 1. A count of 3 or 4 leaves 03 and 04 as the layout defines them.
            if (o.AudioChNum < 3) {
                findViewById(R.id.ivAudioCh03Divider).setVisibility(View.INVISIBLE);
                findViewById(R.id.ivAudioCh04Divider).setVisibility(View.INVISIBLE);
                ibCh03.setVisibility(View.INVISIBLE);
                ibCh04.setVisibility(View.INVISIBLE);
            }
            // Channels past 04 are revealed in steps. Above 4 adds 05, above 6 adds 07 and 08,
            // above 8 adds 09, and above 9 adds 10, 11 and the arrow after 11. For example, a
            // count of 7 reveals 05, the arrow after 05, 07 and 08, and a count of 10 also reveals
            // 09 to 11. Nothing here sets these channels back to hidden, so a later call with a
            // smaller count leaves ones revealed earlier still showing.
            if (o.AudioChNum > 4) {
                ImageButton ibCh05 = (ImageButton) findViewById(R.id.ibAudioCh05);
                ImageView ivCh05Divider = (ImageView) findViewById(R.id.ivAudioCh05Divider);
                ibCh05.setVisibility(View.VISIBLE);
                ibCh05.setOnClickListener(clickButton);
                ivCh05Divider.setVisibility(View.VISIBLE);
                // Above five channels the arrow after 05 appears and channel 06 gets a listener.
                // This code never makes 06 visible, so it shows only if the layout already shows
                // it.
                if (o.AudioChNum > 5) {
                    ((ImageView) findViewById(R.id.ivAudioCh05Arrow)).setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.ibAudioCh06)).setOnClickListener(clickButton);
                    if (o.AudioChNum > 6) {
                        ImageButton ibCh07 = (ImageButton) findViewById(R.id.ibAudioCh07);
                        ImageButton ibCh08 = (ImageButton) findViewById(R.id.ibAudioCh08);
                        ImageView ivCh07Divider = (ImageView) findViewById(R.id.ivAudioCh07Divider);
                        ImageView ivCh08Divider = (ImageView) findViewById(R.id.ivAudioCh08Divider);
                        ibCh07.setVisibility(View.VISIBLE);
                        ibCh08.setVisibility(View.VISIBLE);
                        ibCh07.setOnClickListener(clickButton);
                        ibCh08.setOnClickListener(clickButton);
                        ivCh07Divider.setVisibility(View.VISIBLE);
                        ivCh08Divider.setVisibility(View.VISIBLE);
                        if (o.AudioChNum > 8) {
                            ImageButton ibCh09 = (ImageButton) findViewById(R.id.ibAudioCh09);
                            ImageView ivCh09Divider = (ImageView) findViewById(R.id.ivAudioCh09Divider);
                            ibCh09.setVisibility(View.VISIBLE);
                            ibCh09.setOnClickListener(clickButton);
                            ivCh09Divider.setVisibility(View.VISIBLE);
                            if (o.AudioChNum > 9) {
                                ImageButton ibCh10 = (ImageButton) findViewById(R.id.ibAudioCh10);
                                ImageButton ibCh11 = (ImageButton) findViewById(R.id.ibAudioCh11);
                                ImageView ivCh10Divider = (ImageView) findViewById(R.id.ivAudioCh10Divider);
                                ImageView ivCh11Divider = (ImageView) findViewById(R.id.ivAudioCh11Divider);
                                ibCh10.setVisibility(View.VISIBLE);
                                ibCh11.setVisibility(View.VISIBLE);
                                ibCh10.setOnClickListener(clickButton);
                                ibCh11.setOnClickListener(clickButton);
                                ivCh10Divider.setVisibility(View.VISIBLE);
                                ivCh11Divider.setVisibility(View.VISIBLE);
                                ((ImageView) findViewById(R.id.ivAudioCh11Arrow)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // This block sits outside the ibAudioOn check and is keyed on ibAudioCh12 alone, so it
        // runs for whichever layout holds that id. Channel 12 only gets a listener; its visibility
        // is left to the layout. Channels 13 to 16 need a count of 13 or more. Channel 17 and its
        // arrow need IsSuperDvr as well.
        if (o.AudioChNum > 11) {
            ImageButton ibCh12 = (ImageButton) findViewById(R.id.ibAudioCh12);
            if (ibCh12 != null) {
                ibCh12.setOnClickListener(clickButton);
                if (o.AudioChNum > 12) {
                    ImageButton ibCh13 = (ImageButton) findViewById(R.id.ibAudioCh13);
                    ImageButton ibCh14 = (ImageButton) findViewById(R.id.ibAudioCh14);
                    ImageButton ibCh15 = (ImageButton) findViewById(R.id.ibAudioCh15);
                    ImageButton ibCh16 = (ImageButton) findViewById(R.id.ibAudioCh16);
                    ImageView ivCh13Divider = (ImageView) findViewById(R.id.ivAudioCh13Divider);
                    ImageView ivCh14Divider = (ImageView) findViewById(R.id.ivAudioCh14Divider);
                    ImageView ivCh15Divider = (ImageView) findViewById(R.id.ivAudioCh15Divider);
                    ImageView ivCh16Divider = (ImageView) findViewById(R.id.ivAudioCh16Divider);
                    ibCh13.setVisibility(View.VISIBLE);
                    ibCh14.setVisibility(View.VISIBLE);
                    ibCh15.setVisibility(View.VISIBLE);
                    ibCh16.setVisibility(View.VISIBLE);
                    ibCh13.setOnClickListener(clickButton);
                    ibCh14.setOnClickListener(clickButton);
                    ibCh15.setOnClickListener(clickButton);
                    ibCh16.setOnClickListener(clickButton);
                    ivCh13Divider.setVisibility(View.VISIBLE);
                    ivCh14Divider.setVisibility(View.VISIBLE);
                    ivCh15Divider.setVisibility(View.VISIBLE);
                    ivCh16Divider.setVisibility(View.VISIBLE);
                    if (o.IsSuperDvr) {
                        ImageButton ibCh17 = (ImageButton) findViewById(R.id.ibAudioCh17);
                        ImageView ivCh17Divider = (ImageView) findViewById(R.id.ivAudioCh17Divider);
                        ibCh17.setVisibility(View.VISIBLE);
                        ibCh17.setOnClickListener(clickButton);
                        ivCh17Divider.setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.ivAudioCh17Arrow)).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // With IsSuperDvr set, channels 18 to 36 are wired whatever AudioChNum says. Only
        // listeners are set here, so whether these buttons show is left to the layout. Each group
        // of buttons is keyed on its first button: when ibAudioCh18, ibAudioCh24 or ibAudioCh30
        // exists, every button up to the next key must exist too, or setOnClickListener throws a
        // NullPointerException.
        if (o.IsSuperDvr) {
            ImageButton ibCh18 = (ImageButton) findViewById(R.id.ibAudioCh18);
            if (ibCh18 != null) {
                ibCh18.setOnClickListener(clickButton);
                ImageButton ibCh19 = (ImageButton) findViewById(R.id.ibAudioCh19);
                ImageButton ibCh20 = (ImageButton) findViewById(R.id.ibAudioCh20);
                ImageButton ibCh21 = (ImageButton) findViewById(R.id.ibAudioCh21);
                ImageButton ibCh22 = (ImageButton) findViewById(R.id.ibAudioCh22);
                ImageButton ibCh23 = (ImageButton) findViewById(R.id.ibAudioCh23);
                ibCh19.setOnClickListener(clickButton);
                ibCh20.setOnClickListener(clickButton);
                ibCh21.setOnClickListener(clickButton);
                ibCh22.setOnClickListener(clickButton);
                ibCh23.setOnClickListener(clickButton);
            }
            ImageButton ibCh24 = (ImageButton) findViewById(R.id.ibAudioCh24);
            if (ibCh24 != null) {
                ibCh24.setOnClickListener(clickButton);
                ImageButton ibCh25 = (ImageButton) findViewById(R.id.ibAudioCh25);
                ImageButton ibCh26 = (ImageButton) findViewById(R.id.ibAudioCh26);
                ImageButton ibCh27 = (ImageButton) findViewById(R.id.ibAudioCh27);
                ImageButton ibCh28 = (ImageButton) findViewById(R.id.ibAudioCh28);
                ImageButton ibCh29 = (ImageButton) findViewById(R.id.ibAudioCh29);
                ibCh25.setOnClickListener(clickButton);
                ibCh26.setOnClickListener(clickButton);
                ibCh27.setOnClickListener(clickButton);
                ibCh28.setOnClickListener(clickButton);
                ibCh29.setOnClickListener(clickButton);
            }
            ImageButton ibCh30 = (ImageButton) findViewById(R.id.ibAudioCh30);
            if (ibCh30 != null) {
                ibCh30.setOnClickListener(clickButton);
                ImageButton ibCh31 = (ImageButton) findViewById(R.id.ibAudioCh31);
                ImageButton ibCh32 = (ImageButton) findViewById(R.id.ibAudioCh32);
                ImageButton ibCh33 = (ImageButton) findViewById(R.id.ibAudioCh33);
                ImageButton ibCh34 = (ImageButton) findViewById(R.id.ibAudioCh34);
                ImageButton ibCh35 = (ImageButton) findViewById(R.id.ibAudioCh35);
                ibCh31.setOnClickListener(clickButton);
                ibCh32.setOnClickListener(clickButton);
                ibCh33.setOnClickListener(clickButton);
                ibCh34.setOnClickListener(clickButton);
                ibCh35.setOnClickListener(clickButton);
            }
            ImageButton ibCh36 = (ImageButton) findViewById(R.id.ibAudioCh36);
            if (ibCh36 != null) {
                ibCh36.setOnClickListener(clickButton);
            }
        }
        // The landscape block runs only when ibAudioOn_h is present, and its steps differ from
        // portrait. Above 4 reveals both 05 and 06, above 9 reveals 10 to 12, and no arrows are
        // shown. Every view reached by a step is dereferenced unchecked, so it must exist in the
        // landscape layout.
        ImageButton ibAudioOnH = (ImageButton) findViewById(R.id.ibAudioOn_h);
        if (ibAudioOnH != null) {
            ImageButton ibCh01H = (ImageButton) findViewById(R.id.ibAudioCh01_h);
            ImageButton ibCh02H = (ImageButton) findViewById(R.id.ibAudioCh02_h);
            ImageButton ibCh03H = (ImageButton) findViewById(R.id.ibAudioCh03_h);
            ImageButton ibCh04H = (ImageButton) findViewById(R.id.ibAudioCh04_h);
            ibAudioOnH.setOnClickListener(clickButton);
            ibCh01H.setOnClickListener(clickButton);
            ibCh02H.setOnClickListener(clickButton);
            ibCh03H.setOnClickListener(clickButton);
            ibCh04H.setOnClickListener(clickButton);
            // The same rule as portrait applies here: INVISIBLE keeps the space of 03 and 04, and
            // 01 and 02 are never hidden.
            if (o.AudioChNum < 3) {
                findViewById(R.id.ivAudioCh03Divider_h).setVisibility(View.INVISIBLE);
                findViewById(R.id.ivAudioCh04Divider_h).setVisibility(View.INVISIBLE);
                ibCh03H.setVisibility(View.INVISIBLE);
                ibCh04H.setVisibility(View.INVISIBLE);
            }
            if (o.AudioChNum > 4) {
                ImageButton ibCh05H = (ImageButton) findViewById(R.id.ibAudioCh05_h);
                ImageButton ibCh06H = (ImageButton) findViewById(R.id.ibAudioCh06_h);
                ImageView ivCh05DividerH = (ImageView) findViewById(R.id.ivAudioCh05Divider_h);
                ImageView ivCh06DividerH = (ImageView) findViewById(R.id.ivAudioCh06Divider_h);
                ibCh05H.setVisibility(View.VISIBLE);
                ibCh06H.setVisibility(View.VISIBLE);
                ibCh05H.setOnClickListener(clickButton);
                ibCh06H.setOnClickListener(clickButton);
                ivCh05DividerH.setVisibility(View.VISIBLE);
                ivCh06DividerH.setVisibility(View.VISIBLE);
                if (o.AudioChNum > 6) {
                    ImageButton ibCh07H = (ImageButton) findViewById(R.id.ibAudioCh07_h);
                    ImageButton ibCh08H = (ImageButton) findViewById(R.id.ibAudioCh08_h);
                    ImageView ivCh07DividerH = (ImageView) findViewById(R.id.ivAudioCh07Divider_h);
                    ImageView ivCh08DividerH = (ImageView) findViewById(R.id.ivAudioCh08Divider_h);
                    ibCh07H.setVisibility(View.VISIBLE);
                    ibCh08H.setVisibility(View.VISIBLE);
                    ibCh07H.setOnClickListener(clickButton);
                    ibCh08H.setOnClickListener(clickButton);
                    ivCh07DividerH.setVisibility(View.VISIBLE);
                    ivCh08DividerH.setVisibility(View.VISIBLE);
                    if (o.AudioChNum > 8) {
                        ImageButton ibCh09H = (ImageButton) findViewById(R.id.ibAudioCh09_h);
                        ImageView ivCh09DividerH = (ImageView) findViewById(R.id.ivAudioCh09Divider_h);
                        ibCh09H.setVisibility(View.VISIBLE);
                        ibCh09H.setOnClickListener(clickButton);
                        ivCh09DividerH.setVisibility(View.VISIBLE);
                        if (o.AudioChNum > 9) {
                            ImageButton ibCh10H = (ImageButton) findViewById(R.id.ibAudioCh10_h);
                            ImageButton ibCh11H = (ImageButton) findViewById(R.id.ibAudioCh11_h);
                            ImageButton ibCh12H = (ImageButton) findViewById(R.id.ibAudioCh12_h);
                            ImageView ivCh10DividerH = (ImageView) findViewById(R.id.ivAudioCh10Divider_h);
                            ImageView ivCh11DividerH = (ImageView) findViewById(R.id.ivAudioCh11Divider_h);
                            ImageView ivCh12DividerH = (ImageView) findViewById(R.id.ivAudioCh12Divider_h);
                            ibCh10H.setVisibility(View.VISIBLE);
                            ibCh11H.setVisibility(View.VISIBLE);
                            ibCh12H.setVisibility(View.VISIBLE);
                            ibCh10H.setOnClickListener(clickButton);
                            ibCh11H.setOnClickListener(clickButton);
                            ibCh12H.setOnClickListener(clickButton);
                            ivCh10DividerH.setVisibility(View.VISIBLE);
                            ivCh11DividerH.setVisibility(View.VISIBLE);
                            ivCh12DividerH.setVisibility(View.VISIBLE);
                            if (o.AudioChNum > 12) {
                                ImageButton ibCh13H = (ImageButton) findViewById(R.id.ibAudioCh13_h);
                                ImageButton ibCh14H = (ImageButton) findViewById(R.id.ibAudioCh14_h);
                                ImageButton ibCh15H = (ImageButton) findViewById(R.id.ibAudioCh15_h);
                                ImageButton ibCh16H = (ImageButton) findViewById(R.id.ibAudioCh16_h);
                                ImageView ivCh13DividerH = (ImageView) findViewById(R.id.ivAudioCh13Divider_h);
                                ImageView ivCh14DividerH = (ImageView) findViewById(R.id.ivAudioCh14Divider_h);
                                ImageView ivCh15DividerH = (ImageView) findViewById(R.id.ivAudioCh15Divider_h);
                                ImageView ivCh16DividerH = (ImageView) findViewById(R.id.ivAudioCh16Divider_h);
                                ibCh13H.setVisibility(View.VISIBLE);
                                ibCh14H.setVisibility(View.VISIBLE);
                                ibCh15H.setVisibility(View.VISIBLE);
                                ibCh16H.setVisibility(View.VISIBLE);
                                ibCh13H.setOnClickListener(clickButton);
                                ibCh14H.setOnClickListener(clickButton);
                                ibCh15H.setOnClickListener(clickButton);
                                ibCh16H.setOnClickListener(clickButton);
                                ivCh13DividerH.setVisibility(View.VISIBLE);
                                ivCh14DividerH.setVisibility(View.VISIBLE);
                                ivCh15DividerH.setVisibility(View.VISIBLE);
                                ivCh16DividerH.setVisibility(View.VISIBLE);
                                // In landscape, IsSuperDvr is looked at only when AudioChNum
                                // exceeds 12. It then reveals and wires channels 17 to 36 at once,
                                // whatever the exact count. For example, a count of 16 on such a
                                // device shows all 36 landscape buttons.
                                if (o.IsSuperDvr) {
                                    ImageButton ibCh17H = (ImageButton) findViewById(R.id.ibAudioCh17_h);
                                    ImageButton ibCh18H = (ImageButton) findViewById(R.id.ibAudioCh18_h);
                                    ImageButton ibCh19H = (ImageButton) findViewById(R.id.ibAudioCh19_h);
                                    ImageButton ibCh20H = (ImageButton) findViewById(R.id.ibAudioCh20_h);
                                    ImageButton ibCh21H = (ImageButton) findViewById(R.id.ibAudioCh21_h);
                                    ImageButton ibCh22H = (ImageButton) findViewById(R.id.ibAudioCh22_h);
                                    ImageButton ibCh23H = (ImageButton) findViewById(R.id.ibAudioCh23_h);
                                    ImageButton ibCh24H = (ImageButton) findViewById(R.id.ibAudioCh24_h);
                                    ImageButton ibCh25H = (ImageButton) findViewById(R.id.ibAudioCh25_h);
                                    ImageButton ibCh26H = (ImageButton) findViewById(R.id.ibAudioCh26_h);
                                    ImageButton ibCh27H = (ImageButton) findViewById(R.id.ibAudioCh27_h);
                                    ImageButton ibCh28H = (ImageButton) findViewById(R.id.ibAudioCh28_h);
                                    ImageButton ibCh29H = (ImageButton) findViewById(R.id.ibAudioCh29_h);
                                    ImageButton ibCh30H = (ImageButton) findViewById(R.id.ibAudioCh30_h);
                                    ImageButton ibCh31H = (ImageButton) findViewById(R.id.ibAudioCh31_h);
                                    ImageButton ibCh32H = (ImageButton) findViewById(R.id.ibAudioCh32_h);
                                    ImageButton ibCh33H = (ImageButton) findViewById(R.id.ibAudioCh33_h);
                                    ImageButton ibCh34H = (ImageButton) findViewById(R.id.ibAudioCh34_h);
                                    ImageButton ibCh35H = (ImageButton) findViewById(R.id.ibAudioCh35_h);
                                    ImageButton ibCh36H = (ImageButton) findViewById(R.id.ibAudioCh36_h);
                                    ImageView ivCh17DividerH = (ImageView) findViewById(R.id.ivAudioCh17Divider_h);
                                    ImageView ivCh18DividerH = (ImageView) findViewById(R.id.ivAudioCh18Divider_h);
                                    ImageView ivCh19DividerH = (ImageView) findViewById(R.id.ivAudioCh19Divider_h);
                                    ImageView ivCh20DividerH = (ImageView) findViewById(R.id.ivAudioCh20Divider_h);
                                    ImageView ivCh21DividerH = (ImageView) findViewById(R.id.ivAudioCh21Divider_h);
                                    ImageView ivCh22DividerH = (ImageView) findViewById(R.id.ivAudioCh22Divider_h);
                                    ImageView ivCh23DividerH = (ImageView) findViewById(R.id.ivAudioCh23Divider_h);
                                    ImageView ivCh24DividerH = (ImageView) findViewById(R.id.ivAudioCh24Divider_h);
                                    ImageView ivCh25DividerH = (ImageView) findViewById(R.id.ivAudioCh25Divider_h);
                                    ImageView ivCh26DividerH = (ImageView) findViewById(R.id.ivAudioCh26Divider_h);
                                    ImageView ivCh27DividerH = (ImageView) findViewById(R.id.ivAudioCh27Divider_h);
                                    ImageView ivCh28DividerH = (ImageView) findViewById(R.id.ivAudioCh28Divider_h);
                                    ImageView ivCh29DividerH = (ImageView) findViewById(R.id.ivAudioCh29Divider_h);
                                    ImageView ivCh30DividerH = (ImageView) findViewById(R.id.ivAudioCh30Divider_h);
                                    ImageView ivCh31DividerH = (ImageView) findViewById(R.id.ivAudioCh31Divider_h);
                                    ImageView ivCh32DividerH = (ImageView) findViewById(R.id.ivAudioCh32Divider_h);
                                    ImageView ivCh33DividerH = (ImageView) findViewById(R.id.ivAudioCh33Divider_h);
                                    ImageView ivCh34DividerH = (ImageView) findViewById(R.id.ivAudioCh34Divider_h);
                                    ImageView ivCh35DividerH = (ImageView) findViewById(R.id.ivAudioCh35Divider_h);
                                    ImageView ivCh36DividerH = (ImageView) findViewById(R.id.ivAudioCh36Divider_h);
                                    ibCh17H.setVisibility(View.VISIBLE);
                                    ibCh18H.setVisibility(View.VISIBLE);
                                    ibCh19H.setVisibility(View.VISIBLE);
                                    ibCh20H.setVisibility(View.VISIBLE);
                                    ibCh21H.setVisibility(View.VISIBLE);
                                    ibCh22H.setVisibility(View.VISIBLE);
                                    ibCh23H.setVisibility(View.VISIBLE);
                                    ibCh24H.setVisibility(View.VISIBLE);
                                    ibCh25H.setVisibility(View.VISIBLE);
                                    ibCh26H.setVisibility(View.VISIBLE);
                                    ibCh27H.setVisibility(View.VISIBLE);
                                    ibCh28H.setVisibility(View.VISIBLE);
                                    ibCh29H.setVisibility(View.VISIBLE);
                                    ibCh30H.setVisibility(View.VISIBLE);
                                    ibCh31H.setVisibility(View.VISIBLE);
                                    ibCh32H.setVisibility(View.VISIBLE);
                                    ibCh33H.setVisibility(View.VISIBLE);
                                    ibCh34H.setVisibility(View.VISIBLE);
                                    ibCh35H.setVisibility(View.VISIBLE);
                                    ibCh36H.setVisibility(View.VISIBLE);
                                    ibCh17H.setOnClickListener(clickButton);
                                    ibCh18H.setOnClickListener(clickButton);
                                    ibCh19H.setOnClickListener(clickButton);
                                    ibCh20H.setOnClickListener(clickButton);
                                    ibCh21H.setOnClickListener(clickButton);
                                    ibCh22H.setOnClickListener(clickButton);
                                    ibCh23H.setOnClickListener(clickButton);
                                    ibCh24H.setOnClickListener(clickButton);
                                    ibCh25H.setOnClickListener(clickButton);
                                    ibCh26H.setOnClickListener(clickButton);
                                    ibCh27H.setOnClickListener(clickButton);
                                    ibCh28H.setOnClickListener(clickButton);
                                    ibCh29H.setOnClickListener(clickButton);
                                    ibCh30H.setOnClickListener(clickButton);
                                    ibCh31H.setOnClickListener(clickButton);
                                    ibCh32H.setOnClickListener(clickButton);
                                    ibCh33H.setOnClickListener(clickButton);
                                    ibCh34H.setOnClickListener(clickButton);
                                    ibCh35H.setOnClickListener(clickButton);
                                    ibCh36H.setOnClickListener(clickButton);
                                    ivCh17DividerH.setVisibility(View.VISIBLE);
                                    ivCh18DividerH.setVisibility(View.VISIBLE);
                                    ivCh19DividerH.setVisibility(View.VISIBLE);
                                    ivCh20DividerH.setVisibility(View.VISIBLE);
                                    ivCh21DividerH.setVisibility(View.VISIBLE);
                                    ivCh22DividerH.setVisibility(View.VISIBLE);
                                    ivCh23DividerH.setVisibility(View.VISIBLE);
                                    ivCh24DividerH.setVisibility(View.VISIBLE);
                                    ivCh25DividerH.setVisibility(View.VISIBLE);
                                    ivCh26DividerH.setVisibility(View.VISIBLE);
                                    ivCh27DividerH.setVisibility(View.VISIBLE);
                                    ivCh28DividerH.setVisibility(View.VISIBLE);
                                    ivCh29DividerH.setVisibility(View.VISIBLE);
                                    ivCh30DividerH.setVisibility(View.VISIBLE);
                                    ivCh31DividerH.setVisibility(View.VISIBLE);
                                    ivCh32DividerH.setVisibility(View.VISIBLE);
                                    ivCh33DividerH.setVisibility(View.VISIBLE);
                                    ivCh34DividerH.setVisibility(View.VISIBLE);
                                    ivCh35DividerH.setVisibility(View.VISIBLE);
                                    ivCh36DividerH.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
