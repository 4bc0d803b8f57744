package com.brimelin.homesysvideo;

public class LiveViewMobileUI_Lib implements TypeDefine{

    /**
     * Maps an NVR microphone channel number to its matching button image resource.
     * Unknown or unparsable channels fall back to the channel 1 image.
     */
    private int GetNvrMicImgSrc(String Channel,boolean bIsNormal){

        // Default for anything no case assigns: numbers outside 1 to 36 (such as 0, 37 or
        // negatives) and any parse failure. It is always the normal-state image, even when
        // bIsNormal is false.
        int ImgSrc = R.drawable.btn_live_ch1;

        try
        {
            // Integer.parseInt accepts leading zeros and a sign, so "07" and "+7" both select
            // channel 7. Surrounding spaces, decimals, an empty string or null throw
            // NumberFormatException and end in the catch below.
            switch (Integer.parseInt(Channel))
            {
                // Cases run from 1 to 36 with no gaps. A channel above 36 needs its own case here,
                // or it silently gets the channel 1 image.
                case 1:
                    // A true bIsNormal picks the plain image and false picks the "_h" variant.
                    // Every case follows this pattern, so a new channel needs both resources.
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch1 : R.drawable.btn_live_ch1_h;
                    break;
                case 2:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch2 : R.drawable.btn_live_ch2_h;
                    break;
                case 3:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch3 : R.drawable.btn_live_ch3_h;
                    break;
                case 4:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch4 : R.drawable.btn_live_ch4_h;
                    break;
                case 5:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch5 : R.drawable.btn_live_ch5_h;
                    break;
                case 6:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch6 : R.drawable.btn_live_ch6_h;
                    break;
                case 7:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch7 : R.drawable.btn_live_ch7_h;
                    break;
                case 8:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch8 : R.drawable.btn_live_ch8_h;
                    break;
                case 9:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch9 : R.drawable.btn_live_ch9_h;
                    break;
                case 10:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch10 : R.drawable.btn_live_ch10_h;
                    break;
                case 11:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch11 : R.drawable.btn_live_ch11_h;
                    break;
                case 12:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch12 : R.drawable.btn_live_ch12_h;
                    break;
                case 13:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch13 : R.drawable.btn_live_ch13_h;
                    break;
                case 14:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch14 : R.drawable.btn_live_ch14_h;
                    break;
                case 15:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch15 : R.drawable.btn_live_ch15_h;
                    break;
                case 16:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch16 : R.drawable.btn_live_ch16_h;
                    break;
                case 17:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch17 : R.drawable.btn_live_ch17_h;
                    break;
                case 18:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch18 : R.drawable.btn_live_ch18_h;
                    break;
                case 19:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch19 : R.drawable.btn_live_ch19_h;
                    break;
                case 20:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch20 : R.drawable.btn_live_ch20_h;
                    break;
                case 21:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch21 : R.drawable.btn_live_ch21_h;
                    break;
                case 22:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch22: R.drawable.btn_live_ch22_h;
                    break;
                case 23:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch23 : R.drawable.btn_live_ch23_h;
                    break;
                case 24:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch24 : R.drawable.btn_live_ch24_h;
                    break;
                case 25:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch25 : R.drawable.btn_live_ch25_h;
                    break;
                case 26:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch26 : R.drawable.btn_live_ch26_h;
                    break;
                case 27:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch27 : R.drawable.btn_live_ch27_h;
                    break;
                case 28:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch28 : R.drawable.btn_live_ch28_h;
                    break;
                case 29:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch29 : R.drawable.btn_live_ch29_h;
                    break;
                case 30:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch30 : R.drawable.btn_live_ch30_h;
                    break;
                case 31:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch31 : R.drawable.btn_live_ch31_h;
                    break;
                case 32:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch32 : R.drawable.btn_live_ch32_h;
                    break;
                case 33:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch33 : R.drawable.btn_live_ch33_h;
                    break;
                case 34:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch34 : R.drawable.btn_live_ch34_h;
                    break;
                case 35:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch35 : R.drawable.btn_live_ch35_h;
                    break;
                case 36:
                    ImgSrc = bIsNormal ? R.drawable.btn_live_ch36 : R.drawable.btn_live_ch36_h;
                    break;

            }
        }
        catch (Exception ex)
        {
            // The exception is only logged. ImgSrc still holds the channel 1 default, so callers
            // never see the failure.
            ex.printStackTrace();
        }
        // Always one of the drawable ids above, so the result can be used without a check.
        return ImgSrc;
    }

}
