/*
 * Turns device CGI key=value responses into fields on a shared LiveOO, using PelmetraLib lookups
 * and device-type helpers. Each static method writes into the LiveOO it is given and returns that
 * same object. PrepareCapabilityCgiInfo reads SuperFlag, IsDVR, IsNVR and IsHybrid, and
 * PrepareLoginCgiInfo sets those four, so the capability step gives accurate results only after
 * the login step. Each method catches every exception and prints it. When one lookup or parse
 * fails, the fields assigned before it stay set and the remaining ones keep their earlier values.
 */
package com.brimelin.homesysvideo;

import java.util.Locale;

public class LiveCacheInfoPrepare implements TypeDefine {

    /**
     * Reads every login key up front, then derives flags. Several results depend on earlier
     * assignments in this method, so the order of steps matters.
     */
    public static LiveOO PrepareLoginCgiInfo(LiveOO liveOO, String loginVal) {
        try {
            String tmpProdIdMinor = PelmetraLib.getCgiVal(loginVal, "Product-ID-Minor=");
            String prodNameShort = PelmetraLib.getCgiVal(loginVal, "Product-ShortName=");
            // Upper-casing with Locale.US makes the later DVR, NVR and HYBRID substring tests
            // case-insensitive without locale surprises.
            String tmpProdName = PelmetraLib.getCgiVal(loginVal, "Product-Name=").toUpperCase(Locale.US);
            String tmpProdId = PelmetraLib.getCgiVal(loginVal, "Product-ID=");
            String tmpMAC = PelmetraLib.getCgiVal(loginVal, "MAC-Address=");
            String tmpVideoChNum = PelmetraLib.getCgiValWithDefault(loginVal, "Video-NbrOfSources=", "");
            String tmpAudioChNum = PelmetraLib.getCgiValWithDefault(loginVal, "Audio-NbrOfSources=", "");
            String tmpUserLevel = PelmetraLib.getCgiValWithDefault(loginVal, "User-Level=", "GUEST");
            String tmpUserCapability = PelmetraLib.getCgiVal(loginVal, "Capability=");
            String tmpNewCapabilities = PelmetraLib.getCgiVal(loginVal, "NewCapabilities=");
            String tmpPropertiesOption = PelmetraLib.getCgiVal(loginVal, "Properties-Option=");
            String tmpRtspPath = PelmetraLib.getCgiVal(loginVal, "RTSP-Path=");

            liveOO.ProductIdMinor = tmpProdIdMinor;
            // GetCapabilityValue turns the Capability text into an int bitmask; the single-bit
            // tests below feed the push and IVS flags.
            int capIndex = PelmetraLib.GetCapabilityValue(tmpUserCapability);
            boolean pushVideoCh = (capIndex & 0x80) > 0;
            boolean pushNotifyObj = (tmpPropertiesOption.indexOf("Push_Notify") != -1);
            boolean pushReportCh = (capIndex & 0x800000) > 0;
            boolean modBattLow = (tmpPropertiesOption.indexOf("alert-msg") != -1);
            liveOO.IsSupportIVS = (capIndex & 0x20) > 0;

            // Either source can enable a push flag: the capability bit or a keyword in
            // Properties-Option.
            liveOO.IsSupportPushVideo = pushVideoCh || pushNotifyObj;
            liveOO.IsSupportPushStatus = pushReportCh || modBattLow;

            // The user level defaults to "GUEST" when the key is missing, so GuestFlag is then
            // true. The tests use exact strings, so at most one of the four flags is set, and an
            // unknown level sets none.
            liveOO.SuperFlag = (tmpUserLevel.equals("SUPERVISOR"));
            liveOO.PowerUserFlag = (tmpUserLevel.equals("POWER USER"));
            liveOO.NormalUserFlag = (tmpUserLevel.equals("USER"));
            liveOO.GuestFlag = (tmpUserLevel.equals("GUEST"));
            // capIndex is reused for the NewCapabilities mask. Both flags below also need
            // SuperFlag, so SuperFlag must be assigned first.
            capIndex = PelmetraLib.GetCapabilityValue(tmpNewCapabilities);
            liveOO.IsSupportRuleEngine = ((capIndex & 0x8000) > 0) && liveOO.SuperFlag;
            liveOO.IsSupportARM = ((capIndex & 0x40000) > 0) && liveOO.SuperFlag;

            // An empty or non-numeric count leaves VideoChNum at its previous value. The same
            // holds for AudioChNum.
            if (!tmpVideoChNum.equals("")) {
                try {
                    liveOO.VideoChNum = Integer.parseInt(tmpVideoChNum, 10);
                } catch (Exception ignored) {
                }
            }

            if (!tmpAudioChNum.equals("")) {
                try {
                    liveOO.AudioChNum = Integer.parseInt(tmpAudioChNum, 10);
                } catch (Exception ignored) {
                }
            }

            // A product name containing "NVR" also sets IsDVR. IsNVR is narrower: the product ID
            // must be exactly "NVR" and the minor ID must not be a DVR-dependent model.
            liveOO.IsDVR = (tmpProdName.indexOf("DVR") != -1) || (tmpProdName.indexOf("NVR") != -1);
            liveOO.IsNVR = tmpProdId.equals("NVR") && (!PelmetraLib.isDvrDepDevice(tmpProdIdMinor));

            liveOO.IsNvrBox = tmpProdIdMinor.equals("MT7628");
            liveOO.IsHybrid = tmpProdName.indexOf("HYBRID") != -1;
            liveOO.IsHybridGoNvrRtspPath = liveOO.IsHybrid && tmpRtspPath.equals("live/video");
            liveOO.MAC = tmpMAC;

            // True when the short name contains "V_full_Indep" or "V_Indep". For example,
            // "V_Multistream,V_Indep" gives true here and Is4CH true below.
            Boolean isNewMutiStream = !prodNameShort.equals("") && ((prodNameShort.indexOf("V_full_Indep") != -1)
                    || (prodNameShort.indexOf("V_Indep") != -1));

            // only a 793 device (not a multistream one) counts as independent by itself
            boolean is793Device = false;
            // On the multistream path IsMultistreamIndep is set to true. Otherwise Is4CH falls
            // back to the 793-model check, and IsMultistreamIndep keeps whatever value it had
            // before.
            liveOO.Is4CH = (!prodNameShort.equals("")) && (prodNameShort.indexOf("V_Multistream") != -1) && isNewMutiStream;
            if (liveOO.Is4CH) {
                liveOO.IsMultistreamIndep = true;
            } else {
                is793Device = PelmetraLib.isDvr793Device(tmpProdIdMinor);
                liveOO.Is4CH = is793Device;
            }
            // IsNVR and is793Device must already be computed here. DvrNetIndep is read from liveOO
            // as it stood before this call, and only the exact string "false" disables the
            // multistream path.
            liveOO.IsIndep = liveOO.IsNVR || is793Device || (liveOO.IsMultistreamIndep && !liveOO.DvrNetIndep.equals("false"));
            liveOO.IsOldDvrChIndep = isNewMutiStream && PelmetraLib.isOldDvrChIndep(tmpProdIdMinor);
            liveOO.IsDVR_Solo = PelmetraLib.isDvrSolo(tmpProdIdMinor);

            // Old MPEG4 DVRs override the parsed format and channel counts with values from
            // minor-ID lookups and force IsDVR to true.
            liveOO.IsOldMpeg4Dvr = PelmetraLib.isOldMpeg4Dvr(tmpProdName, tmpProdIdMinor);
            if (liveOO.IsOldMpeg4Dvr) {
                liveOO.VideoFormat = "mpeg4";
                liveOO.VideoChNum = PelmetraLib.getOldDvrCH(tmpProdIdMinor);
                liveOO.AudioChNum = PelmetraLib.getOldDvrAudioCH(tmpProdIdMinor);
                liveOO.IsDVR = true;
            }
            // This parseInt sits outside an inner try. A non-numeric DownloadMethod jumps to the
            // outer catch and skips every assignment after it.
            liveOO.DownloadMethod = Integer.parseInt(PelmetraLib.getCgiValWithDefault(loginVal, "DownloadMethod=", "0"));
            liveOO.IsSupportRecordPath = PelmetraLib.getCgiValWithDefault(loginVal, "RecordPathSupport=", "").equals("YES");
            liveOO.IsSupportFrameRateControl = PelmetraLib.getCgiVal(loginVal, "SupportRateControlChange=").equals("YES");
            liveOO.IsSupportAlarmOutControl = PelmetraLib.getCgiVal(loginVal, "AlarmOutControl=").equals("YES");
            liveOO.IsSupportAudioMute = PelmetraLib.getCgiVal(loginVal, "AudioMuteSupport=").equals("YES");

            liveOO.IsSupportRtspPlayback = PelmetraLib.getCgiVal(loginVal, "RTSP-Path-Playback=").equals("playback/video");
            liveOO.IsSupportNvrStream = (!PelmetraLib.getCgiVal(loginVal, "DefaultMultiStream=").equals(""));

            // An NVR never gets this flag. Other devices need a non-guest user and the keyword in
            // Properties-Option.
            liveOO.Resolution_Independent = liveOO.IsNVR ? false : (!liveOO.GuestFlag && (tmpPropertiesOption.indexOf("Resolution_Independent") != -1));

            // mobile download event button list
            String mEventBtns = PelmetraLib.getCgiVal(loginVal, "Mobile-DownloadEvent=");
            // MobileEventBtns is overwritten only with a non-empty value, so an earlier value
            // survives a missing key.
            if(mEventBtns!=null && !mEventBtns.equals(""))
                liveOO.MobileEventBtns = mEventBtns;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveOO;
    }

    /**
     * Applies the machine CGI values for video format and channel counts. devType is used only as
     * a fallback key for the audio channel count.
     */
    public static LiveOO PrepareMachineCgiInfo(LiveOO liveOO, String machineVal, String devType) {
        try {
            // The current VideoFormat is the default when the key is missing. The value is
            // lower-cased, and "H.264" is then normalized to "h264".
            liveOO.VideoFormat = PelmetraLib.getCgiValWithDefault(machineVal, "Video.Format.Default=", liveOO.VideoFormat).toLowerCase(Locale.getDefault());
            if (liveOO.VideoFormat.equals("h.264"))
                liveOO.VideoFormat = "h264";

            try {
                // A missing or non-numeric input count becomes 4 video channels and 0 audio
                // channels.
                liveOO.VideoChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(machineVal, "Video.Input.Num=", "4"), 10);
            } catch (Exception e) {
                liveOO.VideoChNum = 4;
            }
            try {
                liveOO.AudioChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(machineVal, "Audio.Input.Num=", "0"), 10);
            } catch (Exception e) {
                liveOO.AudioChNum = 0;
            }
            // Zero audio inputs, whether reported or defaulted, fall back to the old-DVR audio
            // lookup keyed by devType.
            if (liveOO.AudioChNum == 0) {
                liveOO.AudioChNum = PelmetraLib.getOldDvrAudioCH(devType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveOO;
    }

    /**
     * Applies capability CGI values. It relies on SuperFlag, IsDVR, IsNVR, IsHybrid,
     * HighResolution and SubStreamResolution already being set on liveOO.
     */
    public static LiveOO PrepareCapabilityCgiInfo(LiveOO liveOO, String capabilityVal) {
        try {
            String tmpDevice = PelmetraLib.getCgiVal(capabilityVal, "Device=");
            String tmpDeviceName = PelmetraLib.getCgiVal(capabilityVal, "DeviceName=");
            String tmpCamPTZ = PelmetraLib.getCgiVal(capabilityVal, "Capability.PTZ=");
            String tmpChipFunction = PelmetraLib.getCgiVal(capabilityVal, "Capability.Function=");
            String tmpMobileAdvanceCap = PelmetraLib.getCgiVal(capabilityVal, "Capability.Mobile.Advance=");
            String tmpMobileFormatCap = PelmetraLib.getCgiVal(capabilityVal, "Capability.Video.MobileFormat=");
            String tmpMobileResolution = PelmetraLib.getCgiVal(capabilityVal, "MobileResolution=");

            // True only when the method value is exactly "Direct"; a missing key defaults to
            // "Redirect", which gives false.
            liveOO.NewPushMethod = PelmetraLib.getCgiValWithDefault(capabilityVal, "Capability.PushVideo.Method=", "Redirect").equals("Direct");

            // An IP camera clears any IsIndep value that the login step derived.
            if (tmpDevice.indexOf("IPCAM") != -1 || tmpDeviceName.indexOf("IPCAM") != -1) {
                liveOO.IsIPCam = true;
                liveOO.IsIndep = false;
            } else {
                liveOO.IsIPCam = false;
            }

            liveOO.IsVideoServer = tmpDevice.equals("VIDEO SERVER");
            // Any non-empty PTZ capability enables PTZ unless the device name contains "FIXED".
            liveOO.IsCamPTZ = !tmpCamPTZ.equals("") && (tmpDeviceName.indexOf("FIXED") == -1);
            liveOO.IsIpcamProfile = tmpChipFunction.indexOf("Profile") != -1;
            liveOO.IsIpcamResolutionIndependent = tmpChipFunction.indexOf("ResolutionIndependent") != -1;
            liveOO.IsMobileAdvance = tmpMobileAdvanceCap.equals("YES") && liveOO.SuperFlag;
            liveOO.IsMobileFormat = !tmpMobileFormatCap.equals("");

            // MobileResolution is a comma list of KEY/FORMAT pairs. The first key that matches
            // HighResolution or SubStreamResolution sets VideoFormat. For example,
            // "QVGA/MPEG4,VGA/H264" with HighResolution "VGA" gives "h264".
            if (!tmpMobileResolution.equals("")) {
                String[] tmpMobileResolutionArray = tmpMobileResolution.split(",");
                for(int i=0;i<tmpMobileResolutionArray.length;i++){
                    String[] tmpMobileResolutionKeyArray = tmpMobileResolutionArray[i].split("/");
                    // A matching entry without "/" makes index 1 throw, and the outer catch then
                    // skips the rest of this method.
                    if (tmpMobileResolutionKeyArray[0].equals(liveOO.HighResolution) ||
                            tmpMobileResolutionKeyArray[0].equals(liveOO.SubStreamResolution)){
                        liveOO.VideoFormat = tmpMobileResolutionKeyArray[1].toLowerCase(Locale.getDefault());
                        break;
                    }
                }
                // Set whenever the list is non-empty, even when no entry matched.
                liveOO.IsDvrMobileResolution = liveOO.IsDVR;
            }

            // "VGA/" also matches inside "QVGA/". The ",VGA/MPEG4" test needs a leading comma, so
            // for "QVGA/H264,VGA/MPEG4" QVGA gets h264 and VGA gets mpeg4.
            liveOO.SepMobileResolutionFlag = (tmpMobileResolution.indexOf("VGA/") != -1);
            if(liveOO.SepMobileResolutionFlag) {
                //mpeg4
                liveOO.QVGA_VideoFormat = (tmpMobileResolution.indexOf("QVGA/MPEG4") != -1) ? "mpeg4" : "h264";
                liveOO.VGA_VideoFormat = (tmpMobileResolution.indexOf(",VGA/MPEG4") != -1) ? "mpeg4" : "h264";
            }

            // Only NVR or hybrid devices take the audio output channel list; other devices keep
            // their previous value.
            if (liveOO.IsNVR || liveOO.IsHybrid) {
                liveOO.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(capabilityVal, "Capability.Audio.Output.ChannelList=", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveOO;
    }
}
