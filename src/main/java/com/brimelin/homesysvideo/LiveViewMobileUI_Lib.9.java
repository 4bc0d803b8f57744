package com.brimelin.homesysvideo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Helper for LiveViewMobileUI that maps relay, microphone and channel numbers to view ids and
 * fills in the relay button panel. It reads all of its state from parent.
 */
public class LiveViewMobileUI_Lib implements TypeDefine{
    private LiveViewMobileUI parent;

    public void displayUoiRelayButtons()
    {
        // A null or empty relay list returns before any view is touched, so the panel keeps
        // whatever visibility it already had.
        if( null == parent.listAlarmOutBtns || 1 > parent.listAlarmOutBtns.size() )  return;
        
        // Only the first 36 entries can be shown. Any later index falls to the default branch,
        // leaves the ids at zero and is skipped below.
        int nCnt = parent.listAlarmOutBtns.size();
        
        for( int i=0; i<nCnt; i++ )
        {
            // Zero means "no view for this slot". nPageResId stays zero except on the last button
            // of a page.
            int nLayoutResId = 0;
            int nTextResId = 0;
            int nBtnResId = 0;
            int nPageResId = 0;
            
            // The last button of each page also carries that page's right arrow
            switch( i+1 )
            {
            // Page 1 ends at button 5 and each later page ends four buttons on (9, 13, ..., 33).
            // The arrow for a page is shown as soon as the list reaches that button, so a list of
            // exactly 5 entries already shows the page 1 arrow. Buttons 34 to 36 close no page and
            // set no arrow.
            case 1:
                nLayoutResId = R.id.llUoiRelayBtn1;
                nTextResId = R.id.tvUoiRelayBtn1;
                nBtnResId = R.id.ibUoiRelayBtn1;
                break;
            case 2:
                nLayoutResId = R.id.llUoiRelayBtn2;
                nTextResId = R.id.tvUoiRelayBtn2;
                nBtnResId = R.id.ibUoiRelayBtn2;
                break;
            case 3:
                nLayoutResId = R.id.llUoiRelayBtn3;
                nTextResId = R.id.tvUoiRelayBtn3;
                nBtnResId = R.id.ibUoiRelayBtn3;
                break;
            case 4:
                nLayoutResId = R.id.llUoiRelayBtn4;
                nTextResId = R.id.tvUoiRelayBtn4;
                nBtnResId = R.id.ibUoiRelayBtn4;
                break;
            case 5:
                nLayoutResId = R.id.llUoiRelayBtn5;
                nTextResId = R.id.tvUoiRelayBtn5;
                nBtnResId = R.id.ibUoiRelayBtn5;
                nPageResId = R.id.ivUoiRelayBtnPage1ArrowRight;
                break;
            case 6:
                nLayoutResId = R.id.llUoiRelayBtn6;
                nTextResId = R.id.tvUoiRelayBtn6;
                nBtnResId = R.id.ibUoiRelayBtn6;
                break;
            case 7:
                nLayoutResId = R.id.llUoiRelayBtn7;
                nTextResId = R.id.tvUoiRelayBtn7;
                nBtnResId = R.id.ibUoiRelayBtn7;
                break;
            case 8:
                nLayoutResId = R.id.llUoiRelayBtn8;
                nTextResId = R.id.tvUoiRelayBtn8;
                nBtnResId = R.id.ibUoiRelayBtn8;
                break;
            case 9:
                nLayoutResId = R.id.llUoiRelayBtn9;
                nTextResId = R.id.tvUoiRelayBtn9;
                nBtnResId = R.id.ibUoiRelayBtn9;
                nPageResId = R.id.ivUoiRelayBtnPage2ArrowRight;
                break;
            case 10:
                nLayoutResId = R.id.llUoiRelayBtn10;
                nTextResId = R.id.tvUoiRelayBtn10;
                nBtnResId = R.id.ibUoiRelayBtn10;
                break;
            case 11:
                nLayoutResId = R.id.llUoiRelayBtn11;
                nTextResId = R.id.tvUoiRelayBtn11;
                nBtnResId = R.id.ibUoiRelayBtn11;
                break;
            case 12:
                nLayoutResId = R.id.llUoiRelayBtn12;
                nTextResId = R.id.tvUoiRelayBtn12;
                nBtnResId = R.id.ibUoiRelayBtn12;
                break;
            case 13:
                nLayoutResId = R.id.llUoiRelayBtn13;
                nTextResId = R.id.tvUoiRelayBtn13;
                nBtnResId = R.id.ibUoiRelayBtn13;
                nPageResId = R.id.ivUoiRelayBtnPage3ArrowRight;
                break;
            case 14:
                nLayoutResId = R.id.llUoiRelayBtn14;
                nTextResId = R.id.tvUoiRelayBtn14;
                nBtnResId = R.id.ibUoiRelayBtn14;
                break;
            case 15:
                nLayoutResId = R.id.llUoiRelayBtn15;
                nTextResId = R.id.tvUoiRelayBtn15;
                nBtnResId = R.id.ibUoiRelayBtn15;
                break;
            case 16:
                nLayoutResId = R.id.llUoiRelayBtn16;
                nTextResId = R.id.tvUoiRelayBtn16;
                nBtnResId = R.id.ibUoiRelayBtn16;
                break;
            case 17:
                nLayoutResId = R.id.llUoiRelayBtn17;
                nTextResId = R.id.tvUoiRelayBtn17;
                nBtnResId = R.id.ibUoiRelayBtn17;
                nPageResId = R.id.ivUoiRelayBtnPage4ArrowRight;
                break;
            case 18:
                nLayoutResId = R.id.llUoiRelayBtn18;
                nTextResId = R.id.tvUoiRelayBtn18;
                nBtnResId = R.id.ibUoiRelayBtn18;
                break;
            case 19:
                nLayoutResId = R.id.llUoiRelayBtn19;
                nTextResId = R.id.tvUoiRelayBtn19;
                nBtnResId = R.id.ibUoiRelayBtn19;
                break;
            case 20:
                nLayoutResId = R.id.llUoiRelayBtn20;
                nTextResId = R.id.tvUoiRelayBtn20;
                nBtnResId = R.id.ibUoiRelayBtn20;
                break;
            case 21:
                nLayoutResId = R.id.llUoiRelayBtn21;
                nTextResId = R.id.tvUoiRelayBtn21;
                nBtnResId = R.id.ibUoiRelayBtn21;
                nPageResId = R.id.ivUoiRelayBtnPage5ArrowRight;
                break;
            case 22:
                nLayoutResId = R.id.llUoiRelayBtn22;
                nTextResId = R.id.tvUoiRelayBtn22;
                nBtnResId = R.id.ibUoiRelayBtn22;
                break;
            case 23:
                nLayoutResId = R.id.llUoiRelayBtn23;
                nTextResId = R.id.tvUoiRelayBtn23;
                nBtnResId = R.id.ibUoiRelayBtn23;
                break;
            case 24:
                nLayoutResId = R.id.llUoiRelayBtn24;
                nTextResId = R.id.tvUoiRelayBtn24;
                nBtnResId = R.id.ibUoiRelayBtn24;
                break;
            case 25:
                nLayoutResId = R.id.llUoiRelayBtn25;
                nTextResId = R.id.tvUoiRelayBtn25;
                nBtnResId = R.id.ibUoiRelayBtn25;
                nPageResId = R.id.ivUoiRelayBtnPage6ArrowRight;
                break;
            case 26:
                nLayoutResId = R.id.llUoiRelayBtn26;
                nTextResId = R.id.tvUoiRelayBtn26;
                nBtnResId = R.id.ibUoiRelayBtn26;
                break;
            case 27:
                nLayoutResId = R.id.llUoiRelayBtn27;
                nTextResId = R.id.tvUoiRelayBtn27;
                nBtnResId = R.id.ibUoiRelayBtn27;
                break;
            case 28:
                nLayoutResId = R.id.llUoiRelayBtn28;
                nTextResId = R.id.tvUoiRelayBtn28;
                nBtnResId = R.id.ibUoiRelayBtn28;
                break;
            case 29:
                nLayoutResId = R.id.llUoiRelayBtn29;
                nTextResId = R.id.tvUoiRelayBtn29;
                nBtnResId = R.id.ibUoiRelayBtn29;
                nPageResId = R.id.ivUoiRelayBtnPage7ArrowRight;
                break;
            case 30:
                nLayoutResId = R.id.llUoiRelayBtn30;
                nTextResId = R.id.tvUoiRelayBtn30;
                nBtnResId = R.id.ibUoiRelayBtn30;
                break;
            case 31:
                nLayoutResId = R.id.llUoiRelayBtn31;
                nTextResId = R.id.tvUoiRelayBtn31;
                nBtnResId = R.id.ibUoiRelayBtn31;
                break;
            case 32:
                nLayoutResId = R.id.llUoiRelayBtn32;
                nTextResId = R.id.tvUoiRelayBtn32;
                nBtnResId = R.id.ibUoiRelayBtn32;
                break;
            case 33:
                nLayoutResId = R.id.llUoiRelayBtn33;
                nTextResId = R.id.tvUoiRelayBtn33;
                nBtnResId = R.id.ibUoiRelayBtn33;
                nPageResId = R.id.ivUoiRelayBtnPage8ArrowRight;
                break;
            case 34:
                nLayoutResId = R.id.llUoiRelayBtn34;
                nTextResId = R.id.tvUoiRelayBtn34;
                nBtnResId = R.id.ibUoiRelayBtn34;
                break;
            case 35:
                nLayoutResId = R.id.llUoiRelayBtn35;
                nTextResId = R.id.tvUoiRelayBtn35;
                nBtnResId = R.id.ibUoiRelayBtn35;
                break;
            case 36:
                nLayoutResId = R.id.llUoiRelayBtn36;
                nTextResId = R.id.tvUoiRelayBtn36;
                nBtnResId = R.id.ibUoiRelayBtn36;
                break;
            // Reached only for indices above 36. The zero ids it leaves make the loop skip the
            // entry.
            default:
                break;
            }
            
            // Skips slots with no layout, label or button id, which only happens past button 36.
            if( 0 == nLayoutResId || 0 == nTextResId || 0 == nBtnResId ) continue;
            
            // Generated R.id values are positive, so this holds only for the page-closing buttons.
            if( 0 < nPageResId )
            {
                ImageView imageLayout = (ImageView)findViewById(nPageResId);
                // Views are only ever made visible here. Nothing in this method hides an arrow or
                // a button, so hiding is left to the caller.
                if( null != imageLayout )   imageLayout.setVisibility(View.VISIBLE);
            }
            
            TextView textView = (TextView)findViewById(nTextResId);
            // The label, icon and container are updated only when the label view exists. A missing
            // label leaves the whole slot untouched.
            if( null != textView )
            {
                // List index i feeds button number i+1, so list order is the on-screen order.
                LiveViewMobileUI.AlarmOutOO aalarmOutOO = parent.listAlarmOutBtns.get(i);
                textView.setText(aalarmOutOO.name);
                ImageButton relayImageBtn = (ImageButton)findViewById(nBtnResId);
                // The icon follows the entry's Enable flag: the relay-on drawable when true, the
                // relay-off drawable otherwise.
                relayImageBtn.setImageResource(aalarmOutOO.Enable?R.drawable.ptz_alarm_out_control_relay_on:R.drawable.ptz_alarm_out_control_relay_off);
                 
                LinearLayout inputLayout = (LinearLayout)findViewById( nLayoutResId );
                // The container is made visible last, after its label and icon are set, so it
                // never shows stale contents.
                inputLayout.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    /**
     * Returns the portrait view id for NVR mic channel nChId (1 to 16). When bDivider is true it
     * returns the divider image beside that channel instead of the button. Any other channel
     * number falls back to channel 1, so the result is never zero.
     */
    private int GetNvrMicBtnId( boolean bDivider, int nChId )
    {
        // This starting value is always replaced, because every branch, default included, assigns
        // nId.
        int nId = R.id.ibNvrMicCh01;
            switch( nChId )
            {
            case 1: nId = bDivider?R.id.ivNvrMicCh01Divider:R.id.ibNvrMicCh01; break;
            case 2: nId = bDivider?R.id.ivNvrMicCh02Divider:R.id.ibNvrMicCh02; break;
            case 3: nId = bDivider?R.id.ivNvrMicCh03Divider:R.id.ibNvrMicCh03; break;
            case 4: nId = bDivider?R.id.ivNvrMicCh04Divider:R.id.ibNvrMicCh04; break;
            case 5: nId = bDivider?R.id.ivNvrMicCh05Divider:R.id.ibNvrMicCh05; break;
            case 6: nId = bDivider?R.id.ivNvrMicCh05Divider:R.id.ibNvrMicCh06; break;
            case 7: nId = bDivider?R.id.ivNvrMicCh07Divider:R.id.ibNvrMicCh07; break;
            case 8: nId = bDivider?R.id.ivNvrMicCh08Divider:R.id.ibNvrMicCh08; break;
            case 9: nId = bDivider?R.id.ivNvrMicCh09Divider:R.id.ibNvrMicCh09; break;
            case 10: nId = bDivider?R.id.ivNvrMicCh10Divider:R.id.ibNvrMicCh10; break;
            case 11: nId = bDivider?R.id.ivNvrMicCh11Divider:R.id.ibNvrMicCh11; break;
            case 12: nId = bDivider?R.id.ivNvrMicCh11Divider:R.id.ibNvrMicCh12; break;
            case 13: nId = bDivider?R.id.ivNvrMicCh13Divider:R.id.ibNvrMicCh13; break;
            case 14: nId = bDivider?R.id.ivNvrMicCh14Divider:R.id.ibNvrMicCh14; break;
            case 15: nId = bDivider?R.id.ivNvrMicCh15Divider:R.id.ibNvrMicCh15; break;
            case 16: nId = bDivider?R.id.ivNvrMicCh16Divider:R.id.ibNvrMicCh16; break;
            // Channel 0, negative numbers and numbers above 16 all map to channel 1's views.
            default: nId = bDivider?R.id.ivNvrMicCh01Divider:R.id.ibNvrMicCh01; break;
            }
        
        return nId;
    }
    
    /**
     * Landscape counterpart of GetNvrMicBtnId. It returns the ids with the _h suffix under the
     * same 1 to 16 range and the same fallback to channel 1.
     */
    private int GetNvrMicBtnIdLand( boolean bDivider, int nChId )
    {
        // Always overwritten by the switch below, default included.
        int nId = R.id.ibNvrMicCh01_h;
            switch( nChId )
            {
            case 1: nId = bDivider?R.id.ivNvrMicCh01Divider_h:R.id.ibNvrMicCh01_h; break;
            case 2: nId = bDivider?R.id.ivNvrMicCh02Divider_h:R.id.ibNvrMicCh02_h; break;
            case 3: nId = bDivider?R.id.ivNvrMicCh03Divider_h:R.id.ibNvrMicCh03_h; break;
            case 4: nId = bDivider?R.id.ivNvrMicCh04Divider_h:R.id.ibNvrMicCh04_h; break;
            case 5: nId = bDivider?R.id.ivNvrMicCh05Divider_h:R.id.ibNvrMicCh05_h; break;
            case 6: nId = bDivider?R.id.ivNvrMicCh05Divider_h:R.id.ibNvrMicCh06_h; break;
            case 7: nId = bDivider?R.id.ivNvrMicCh07Divider_h:R.id.ibNvrMicCh07_h; break;
            case 8: nId = bDivider?R.id.ivNvrMicCh08Divider_h:R.id.ibNvrMicCh08_h; break;
            case 9: nId = bDivider?R.id.ivNvrMicCh09Divider_h:R.id.ibNvrMicCh09_h; break;
            case 10: nId = bDivider?R.id.ivNvrMicCh10Divider_h:R.id.ibNvrMicCh10_h; break;
            case 11: nId = bDivider?R.id.ivNvrMicCh11Divider_h:R.id.ibNvrMicCh11_h; break;
            case 12: nId = bDivider?R.id.ivNvrMicCh12Divider_h:R.id.ibNvrMicCh12_h; break;
            case 13: nId = bDivider?R.id.ivNvrMicCh13Divider_h:R.id.ibNvrMicCh13_h; break;
            case 14: nId = bDivider?R.id.ivNvrMicCh14Divider_h:R.id.ibNvrMicCh14_h; break;
            case 15: nId = bDivider?R.id.ivNvrMicCh15Divider_h:R.id.ibNvrMicCh15_h; break;
            case 16: nId = bDivider?R.id.ivNvrMicCh16Divider_h:R.id.ibNvrMicCh16_h; break;
            default: nId = bDivider?R.id.ivNvrMicCh01Divider_h:R.id.ibNvrMicCh01_h; break;
            }
        
        return nId;
    }
    
    /**
     * Maps a small fixed set of ids to button labels. Any id outside 2033 to 2038 yields an empty
     * string, so callers should treat "" as "no label".
     */
    private String getEZumBtnString( int nResId )
    {
        String szName = "";
        switch( nResId )
        {
        case 2033:
            szName = "Day&Night";
            break;
        case 2034:
            szName = "Lighting Control";
            break;
        case 2035:
            szName = "Noise Reduction";
            break;
        case 2036:
            szName = "Optical";
            break;
        case 2037:
            szName = "Color";
            break;
        case 2038:
            szName = "Image Enhance";
            break;
        }
        
        return szName;
    }
    
    /**
     * Returns the channel button id for nIndex 1 to 36. bSingle chooses the single-channel set
     * over the audio set, and bPortrait chooses the portrait view over its _h landscape twin.
     * Example: (false, 3, false) gives ibAudioCh03_h.
     */
    public int getChannelResId( boolean bSingle, int nIndex, boolean bPortrait ){
        
        // Stays 0 for an index outside 1 to 36. Callers must treat 0 as "no such view" rather than
        // pass it to findViewById.
        int nId = 0;
        
        switch( nIndex )
        {
        case 1:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh01:R.id.ibSingleCh01_h):(bPortrait?R.id.ibAudioCh01:R.id.ibAudioCh01_h); break;
        case 2:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh02:R.id.ibSingleCh02_h):(bPortrait?R.id.ibAudioCh02:R.id.ibAudioCh02_h); break;
        case 3:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh03:R.id.ibSingleCh03_h):(bPortrait?R.id.ibAudioCh03:R.id.ibAudioCh03_h); break;
        case 4:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh04:R.id.ibSingleCh04_h):(bPortrait?R.id.ibAudioCh04:R.id.ibAudioCh04_h); break;
        case 5:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh05:R.id.ibSingleCh05_h):(bPortrait?R.id.ibAudioCh05:R.id.ibAudioCh05_h); break;
        case 6:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh06:R.id.ibSingleCh06_h):(bPortrait?R.id.ibAudioCh06:R.id.ibAudioCh06_h); break;
        case 7:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh07:R.id.ibSingleCh07_h):(bPortrait?R.id.ibAudioCh07:R.id.ibAudioCh07_h); break;
        case 8:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh08:R.id.ibSingleCh08_h):(bPortrait?R.id.ibAudioCh08:R.id.ibAudioCh08_h); break;
        case 9:    nId = (bSingle)?(bPortrait?R.id.ibSingleCh09:R.id.ibSingleCh09_h):(bPortrait?R.id.ibAudioCh09:R.id.ibAudioCh09_h); break;
        case 10:nId = (bSingle)?(bPortrait?R.id.ibSingleCh10:R.id.ibSingleCh10_h):(bPortrait?R.id.ibAudioCh10:R.id.ibAudioCh10_h);break;
        case 11:nId = (bSingle)?(bPortrait?R.id.ibSingleCh11:R.id.ibSingleCh11_h):(bPortrait?R.id.ibAudioCh11:R.id.ibAudioCh11_h);break;
        case 12:nId = (bSingle)?(bPortrait?R.id.ibSingleCh12:R.id.ibSingleCh12_h):(bPortrait?R.id.ibAudioCh12:R.id.ibAudioCh12_h);break;
        case 13:nId = (bSingle)?(bPortrait?R.id.ibSingleCh13:R.id.ibSingleCh13_h):(bPortrait?R.id.ibAudioCh13:R.id.ibAudioCh13_h);break;
        case 14:nId = (bSingle)?(bPortrait?R.id.ibSingleCh14:R.id.ibSingleCh14_h):(bPortrait?R.id.ibAudioCh14:R.id.ibAudioCh14_h);break;
        case 15:nId = (bSingle)?(bPortrait?R.id.ibSingleCh15:R.id.ibSingleCh15_h):(bPortrait?R.id.ibAudioCh15:R.id.ibAudioCh15_h);break;
        case 16:nId = (bSingle)?(bPortrait?R.id.ibSingleCh16:R.id.ibSingleCh16_h):(bPortrait?R.id.ibAudioCh16:R.id.ibAudioCh16_h);break;
        case 17:nId = (bSingle)?(bPortrait?R.id.ibSingleCh17:R.id.ibSingleCh17_h):(bPortrait?R.id.ibAudioCh17:R.id.ibAudioCh17_h);break;
        case 18:nId = (bSingle)?(bPortrait?R.id.ibSingleCh18:R.id.ibSingleCh18_h):(bPortrait?R.id.ibAudioCh18:R.id.ibAudioCh18_h);break;
        case 19:nId = (bSingle)?(bPortrait?R.id.ibSingleCh19:R.id.ibSingleCh19_h):(bPortrait?R.id.ibAudioCh19:R.id.ibAudioCh19_h);break;
        case 20:nId = (bSingle)?(bPortrait?R.id.ibSingleCh20:R.id.ibSingleCh20_h):(bPortrait?R.id.ibAudioCh20:R.id.ibAudioCh20_h);break;
        case 21:nId = (bSingle)?(bPortrait?R.id.ibSingleCh21:R.id.ibSingleCh21_h):(bPortrait?R.id.ibAudioCh21:R.id.ibAudioCh21_h);break;
        case 22:nId = (bSingle)?(bPortrait?R.id.ibSingleCh22:R.id.ibSingleCh22_h):(bPortrait?R.id.ibAudioCh22:R.id.ibAudioCh22_h);break;
        case 23:nId = (bSingle)?(bPortrait?R.id.ibSingleCh23:R.id.ibSingleCh23_h):(bPortrait?R.id.ibAudioCh23:R.id.ibAudioCh23_h);break;
        case 24:nId = (bSingle)?(bPortrait?R.id.ibSingleCh24:R.id.ibSingleCh24_h):(bPortrait?R.id.ibAudioCh24:R.id.ibAudioCh24_h);break;
        case 25:nId = (bSingle)?(bPortrait?R.id.ibSingleCh25:R.id.ibSingleCh25_h):(bPortrait?R.id.ibAudioCh25:R.id.ibAudioCh25_h);break;
        case 26:nId = (bSingle)?(bPortrait?R.id.ibSingleCh26:R.id.ibSingleCh26_h):(bPortrait?R.id.ibAudioCh26:R.id.ibAudioCh26_h);break;
        case 27:nId = (bSingle)?(bPortrait?R.id.ibSingleCh27:R.id.ibSingleCh27_h):(bPortrait?R.id.ibAudioCh27:R.id.ibAudioCh27_h);break;
        case 28:nId = (bSingle)?(bPortrait?R.id.ibSingleCh28:R.id.ibSingleCh28_h):(bPortrait?R.id.ibAudioCh28:R.id.ibAudioCh28_h);break;
        case 29:nId = (bSingle)?(bPortrait?R.id.ibSingleCh29:R.id.ibSingleCh29_h):(bPortrait?R.id.ibAudioCh29:R.id.ibAudioCh29_h);break;
        case 30:nId = (bSingle)?(bPortrait?R.id.ibSingleCh30:R.id.ibSingleCh30_h):(bPortrait?R.id.ibAudioCh30:R.id.ibAudioCh30_h);break;
        case 31:nId = (bSingle)?(bPortrait?R.id.ibSingleCh31:R.id.ibSingleCh31_h):(bPortrait?R.id.ibAudioCh31:R.id.ibAudioCh31_h);break;
        case 32:nId = (bSingle)?(bPortrait?R.id.ibSingleCh32:R.id.ibSingleCh32_h):(bPortrait?R.id.ibAudioCh32:R.id.ibAudioCh32_h);break;
        case 33:nId = (bSingle)?(bPortrait?R.id.ibSingleCh33:R.id.ibSingleCh33_h):(bPortrait?R.id.ibAudioCh33:R.id.ibAudioCh33_h);break;
        case 34:nId = (bSingle)?(bPortrait?R.id.ibSingleCh34:R.id.ibSingleCh34_h):(bPortrait?R.id.ibAudioCh34:R.id.ibAudioCh34_h);break;
        case 35:nId = (bSingle)?(bPortrait?R.id.ibSingleCh35:R.id.ibSingleCh35_h):(bPortrait?R.id.ibAudioCh35:R.id.ibAudioCh35_h);break;
        case 36:nId = (bSingle)?(bPortrait?R.id.ibSingleCh36:R.id.ibSingleCh36_h):(bPortrait?R.id.ibAudioCh36:R.id.ibAudioCh36_h);break;
        // No fallback here, unlike the mic lookups. An unknown index returns 0 instead of channel
        // 1.
        default:break;
        }
        
        return nId;
    }
}
