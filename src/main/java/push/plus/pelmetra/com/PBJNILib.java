/*
 * Connects a native playback and download library to the Android screens that show its output. The
 * constructor stores the owning screen's kind in iParent and keeps the context, cast to that
 * screen's type, in one parent field. Every callback then picks its target from iParent, and
 * reaches the HD screens through their mCgi or mDown members only when those are non-null. Native
 * code calls back with ARGB frames, audio buffers and numeric notifications whose details arrive
 * as newline-separated key=value text in chCallErrorString. The callbacks also read fields such as
 * nOutImageWidth, stServerTime and chCallErrorString that nothing in the class assigns. SetPassAll
 * can mute the image, audio and notification callbacks.
 */
package push.plus.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmetra.playback.PlaybackCgi;
import com.pelmetra.playback.PlaybackCgiDownload;
import com.pelmetra.playback.PlaybackDownload;
import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.PlaybackHd;
import com.brimelin.homesysvideo.TypeDefine;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PBJNILib implements TypeDefine {
  /**
   * Owner kinds passed to the two-argument constructor and tested in every callback; the two HD
   * kinds share parent_hd and are told apart only by whether mCgi or mDown is used.
   */
  public static final int PARENT_CGI = 1;
  public static final int PARENT_CGI_DOWNLOAD = 2;
  public static final int PARENT_DOWNLOAD = 3;
  public static final int PARENT_HD_CGI = 4;
  public static final int PARENT_HD_DOWNLOAD = 5;

  /**
   * When true, the image, audio and notification callbacks return at once; the hardware-decode
   * callback does not check it.
   */
  private boolean PASS_ALL = false;
  /**
   * Stays 0 with the one-argument constructor, which matches no owner kind, so callbacks then only
   * log or do nothing.
   */
  int iParent;
  /**
   * At most one of these four fields is set, the one matching iParent; the others stay null.
   */
  PlaybackCgi parent_cgi;
  PlaybackCgiDownload parent_cgi_download;
  PlaybackDownload parent_download;
  PlaybackHd parent_hd;

  public final int AVCPB_PLAY_CH_BASE = 0;
  public final int AVCPB_DOWN_CH_BASE = 100;
  public final int AVCPB_CGI_DOWN_CH_BASE = 200;
  // Call Back
  public final int AVCPB_CALL_PLAY_FORWARD_END          = 0x01;
  public final int AVCPB_CALL_PLAY_REWIND_END           = 0x02;
  public final int AVCPB_CALL_END_OF_STREAM             = 0x03;
  public final int AVCPB_CALL_BREAK_FILE                = 0x04;
  public final int AVCPB_CALL_NOTIFY                    = 0x05;
  public final int AVCPB_CALL_REPAIR_NOTIFY             = 0x06;
  public final int AVCPB_CALL_CUTTER_NOTIFY             = 0x07;
  public final int AVCPB_CALL_GETTHUMB_NOTIFY           = 0x08;
  // PLAY CONTROL
  public final int AVCPB_PLAYCONTROL_PLAY               = 0;
  public final int AVCPB_PLAYCONTROL_PAUSE              = 1;
  public final int AVCPB_PLAYCONTROL_PLAYSTEP           = 2;
  public final int AVCPB_PLAYCONTROL_NULL               = 255;
  // PLAY CONTROL - Direction
  public final int AVCPB_PLAYDIRECTION_FORWARD          = 0;
  public final int AVCPB_PLAYDIRECTION_REWIND           = 1;
  public final int AVCPB_PLAYDIRECTION_NULL             = 255;
  // PLAY CONTROL - Speed
  public final int AVCPB_PLAYSPEED_NORMAL_TIMES         = 0;
  public final int AVCPB_PLAYSPEED_POS_02_TIMES         = 1;
  public final int AVCPB_PLAYSPEED_POS_04_TIMES         = 2;
  public final int AVCPB_PLAYSPEED_POS_08_TIMES         = 3;
  public final int AVCPB_PLAYSPEED_POS_16_TIMES         = 4;
  public final int AVCPB_PLAYSPEED_NULL                 = 255;
  // PLAY CONTROL - Extra Control (exc)
  public final int AVCPB_EXC_SLIDER                     = 0x00;
  public final int AVCPB_EXC_DEINTERLACE                = 0x01;
  public final int AVCPB_EXC_MIRROR_BOTH                = 0x03;
  public final int AVCPB_EXC_AUDIO_SUB_CHANNEL          = 0x04;
  public final int AVCPB_EXC_VIDEO_SUB_CHANNEL          = 0x05;
  public final int AVCPB_EXC_SLIDER_EXACT_TIME          = 0x06;
  public final int AVCPB_EXC_CHANNEL_CHANGE             = 0x05;
  // Output Image Mode
  public final int AVCPB_IMG_MODE_QVGA                  = 0x07;
  public final int AVCPB_IMG_MODE_VGA                   = 0x08;
  public final int AVCPB_IMG_MODE_720P                  = 0x09;
  public final int AVCPB_IMG_MODE_SXVGA                 = 0x0a;
  public final int AVCPB_IMG_MODE_SXGA                  = 0x0b;
  public final int AVCPB_IMG_MODE_2M                    = 0x0c;
  // CGI Play Control Control
  public final int AVCPB_CGIPLAYCONTROL_PLAY            = 0;
  public final int AVCPB_CGIPLAYCONTROL_PAUSE           = 1;
  public final int AVCPB_CGIPLAYCONTROL_FORWARD         = 2;
  public final int AVCPB_CGIPLAYCONTROL_REWIND          = 3;
  public final int AVCPB_CGIPLAYCONTROL_SEEK            = 4;
  public final int AVCPB_CGIPLAYCONTROL_SLOW            = 5;
  public final int AVCPB_CGIPLAYCONTROL_CHANNEL         = 6;
  public final int AVCPB_CGIPLAYCONTROL_RESOLUTIONCTRL  = 8;
  // Download Mode
  public final int DOWNLOAD_MODE_NORMAL                 = 0;
  public final int DOWNLOAD_MODE_CGI_PB                 = 1;
  // Play Mode
  public final int PLAY_MODE_END                        = 0;
  public final int PLAY_MODE_NORMAL                     = 1;
  public final int PLAY_MODE_PAUSE                      = 2;
  public final int PLAY_MODE_STEP_FF                    = 3;
  public final int PLAY_MODE_STEP_REW                   = 4;
  public final int PLAY_MODE_EVENT                      = 5;
  public final int PLAY_MODE_FF_4X                      = 6;
  public final int PLAY_MODE_FF_8X                      = 7;
  public final int PLAY_MODE_FF_16X                     = 8;
  public final int PLAY_MODE_FF_32X                     = 9;
  public final int PLAY_MODE_SLOW_4X                    = 10;
  public final int PLAY_MODE_SLOW_8X                    = 11;
  public final int PLAY_MODE_REW_4X                     = 12;
  public final int PLAY_MODE_REW_8X                     = 13;
  public final int PLAY_MODE_REW_16X                    = 14;
  public final int PLAY_MODE_REW_32X                    = 15;
  public final int PLAY_MODE_SLOW_2X                    = 16;
  public final int PLAY_MODE_FF_2X                      = 17;
  public final int PLAY_MODE_REW_2X                     = 18;
  public final int PLAY_MODE_SKIP                       = 19;
  // Video Stream Type
  public final int AVC_STREAM_TYPE_MPEG4_VIDEO          = 0x0001;
  public final int AVC_STREAM_TYPE_JPEG_VIDEO           = 0x0002;
  public final int AVC_STREAM_TYPE_MPEG4LIKE_VIDEO      = 0x0004;
  public final int AVC_STREAM_TYPE_H264_VIDEO           = 0x0008;
  public final int AVC_STREAM_TYPE_H265_VIDEO           = 0x000C;

  private Bitmap  mBitmap;
  public int      CPUCoreCount;
  // video buffer config
  public int      lMaxImgBufferSize    = 2592*1944*4;
  public int      dwHDDLimitSize       = 30;               // default: 30MB
  public int      bIsDisplay           = 1;
  public int      bKeepFile            = 1;
  public int      bSkipDecodeToSyncTime= 0;
  public int      nOutputRegionWidth   = 0;                // XOUTPUT
  public int      nOutputRegionHeight  = 0;                // YOUTPUT
  public int      bkeepAspectRatio     = 0;
  public int      wPort                = 80;               // default: 80
  public int      bChannel             = 2;
  public int      bHDDNum              = 0xff;             // default: 0xff
  public int      nPreferredDLResW     = 800;              // X resolution
  public int      nPreferredDLResH     = 600;              // Y resolution
  public int      nKeepPFrameUnderFFSpeed = 0;             // default: 0
  public int      nPreCacheDuration    = 0;                // default: 0
  public int      nIOnlyInterval       = 0;                // default: 0
  /**
   * Chooses which time string and play-mode update AVCPB_GetRawImage uses; DOWNLOAD_MODE_CGI_PB
   * selects stCGIPBTime and the play-mode update.
   */
  public int      bDownloadMethod      = DOWNLOAD_MODE_NORMAL;
  public String   chUsername           = "admin";          // default: "admin"
  public String   chPassword           = "admin";          // default: "admin"
  public String   chIPaddress          = "192.168.5.136";  // default: "192.168.5.136"
  public String   chStartDateTime      = "2010/10/22 16:44:39";
  public String   chEndDateTime        = "2010/10/22 16:46:00";
  public String   chDownloadFilename   = "/sdcard/temp.avc";
  public String   chTargetSubChannelString = "1,2";

  public String   LoginCGIResponse     = "";
  public String   AVCFile              = "";
  public int      wTargetSubChannel    = 0;
  public String   StartTime            = "2014 04 16 17 0 0";
  public String   EndTime              = "2014 04 16 17 10 0";
  public String   OutFile              = "";
  public int      MinDiskRemainMB      = 50;
  public int      MaxSingleFileMB      = 50;
  public int      GTEnable             = 0;
  public String   OutFilePath          = "";
  public int      Interval             = 0;

  public int      Width                = 0;
  public int      Height               = 0;
  public int      KeepAspectRatio      = 1;
  public String   FileTag              = "";
  public String   ExactSeekTime            = "";

  /**
   * Read by AVCPB_GetCallError as lines of the form key=value ending in a newline, for example
   * "Status=normal\nDVR.Percent=45\n".
   */
  public String chCallErrorString;
  public String ThumbnailPath;

  public int nVideoType;
  public int nVideo_NbrOfSources;
  public String stServerTime;
  public String stClientTime;
  public String stCGIPBTime;
  public int nCGIPBCurrentPlayMode;
  public int nOutImageWidth;
  public int nOutImageHeight;
  /**
   * Last frame size handed on, so a change can trigger the owner's image-size setup once rather
   * than on every frame.
   */
  private int tmpOutImageWidth;
  private int tmpOutImageHeight;
  public int nAudioChannels;
  public int nAudioSamplesPerSec;
  public int wAudioBitsPerSample;
  public String chChannelTitle;
  /**
   * Percent values are parsed as int and cast to byte, which keeps the low 8 bits, so 0 to 100
   * pass through unchanged.
   */
  public byte bDVRLoadPercent;
  public byte bVideoCutterPercent;
  public byte bPlayPercent;
  public byte bSupportHWDecode = 0;

  public int nDataRangeStart;
  public int nDataRangeEnd;

  public byte bServerTimeFlag;
  public byte bClientTimeFlag;
  public byte bSubChannel;

  /**
   * Last time string forwarded; starts empty so the first non-empty time triggers an update.
   */
  private String strTmp = "";

  public int bDebugSwitch;

  String currfile;
  String downloadTotalTime;
  String status;
  String str;
  int tmpWidth;
  int tmpHeight;

  /**
   * Last download percent forwarded, so repeated notifications with the same value do not reach
   * the owner again.
   */
  private int tmpDownloadPercent = 0;
  int counter = 0;

  static {
    // Runs once when the class is initialized, so the native methods below are bound before any
    // instance exists; if the library cannot be loaded, an UnsatisfiedLinkError is thrown here.
    System.loadLibrary("ffmpeg_jni");
  }

  /**
   * Prefixes every message with the tag "K_PBJNILib" and passes the level through.
   */
  private void LOG(LL level, String log) {
    PelmetraLib.LOG(level, "K_PBJNILib", log);
  }

  /**
   * Leaves iParent at 0 and every parent null, so callbacks reach no owner.
   */
  public PBJNILib(Context context) {
    super();
  }

  /**
   * The cast assumes the context really is the type matching iParent; any other context throws
   * ClassCastException here.
   */
  public PBJNILib(Context context, int iParent) {
    super();
    LOG (LL.E, "new PBJNILib(this, " + iParent + ")");

    this.iParent = iParent;
    if (this.iParent == PARENT_CGI)
      parent_cgi = (PlaybackCgi)context;
    else if (this.iParent == PARENT_CGI_DOWNLOAD)
      parent_cgi_download = (PlaybackCgiDownload)context;
    else if (this.iParent == PARENT_DOWNLOAD)
      parent_download = (PlaybackDownload)context;
    else if (this.iParent == PARENT_HD_CGI || this.iParent == PARENT_HD_DOWNLOAD)
      parent_hd = (PlaybackHd)context;
  }

  /** Returns the text after keyword up to the next newline, or "" if keyword is absent. */
  public static String getVal(String sData, String keyword){
    String temp;
    if(sData.toString().indexOf(keyword) == -1){
        return "";
    }
    // Index just past the keyword: for "Status=normal\n" and keyword "Status=", n is 7 and the
    // result is "normal".
    int n = sData.toString().indexOf(keyword) + keyword.length();
    // The value must end with a newline; without one, n2 is -1 and substring throws
    // StringIndexOutOfBoundsException.
    int n2 = sData.toString().indexOf("\n", n);
    temp = sData.toString().substring(n, n2 );
    return temp;
}

  /**
   * Differs from getVal only when the keyword is absent, returning defaultval instead of "", so
   * callers can parse it: "DVR.Percent=" missing gives "0" and Integer.parseInt yields 0 rather
   * than throwing.
   */
  public static String getValWithDefault(String sData, String keyword, String defaultval){
    if(sData.toString().indexOf(keyword) == -1){
        return defaultval;
    }
    return PBJNILib.getVal(sData, keyword);
}

  /** Called from native code with a decoded ARGB frame. */
  public void AVCPB_GetRawImage(int channel, ByteBuffer buf, int size) {
    // Muted callbacks drop the frame before any owner state changes.
    if (PASS_ALL) return;

    try {

      if(buf == null){
        LOG(LL.E, "buf==null");
        return;
      }
      // A zero or negative size would make Bitmap.createBitmap throw, so such frames are dropped
      // with a log line.
      if(nOutImageWidth < 1 || nOutImageHeight < 1) {
        LOG(LL.E, "nOutImageWidth=" + nOutImageWidth);
        return;
      }

      // In CGI playback mode, the CGI time string is shown; in any other mode, the server time is
      // shown.
      str = (bDownloadMethod == DOWNLOAD_MODE_CGI_PB)?stCGIPBTime:stServerTime;

      // The text view and play mode are updated only when the time string changes, not on every
      // frame; the play mode is pushed only in CGI playback mode.
      if (!strTmp.equals(str)){
        strTmp = str;
        if (iParent == PARENT_CGI) {
          if (bDownloadMethod == DOWNLOAD_MODE_CGI_PB)
            parent_cgi._UpdatePlayMode(nCGIPBCurrentPlayMode);
          parent_cgi._UpdateTextView(str);
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
          if (bDownloadMethod == DOWNLOAD_MODE_CGI_PB)
            parent_hd.mCgi._UpdatePlayMode(nCGIPBCurrentPlayMode);
          parent_hd.mCgi._UpdateTextView(str);
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._UpdateTextView(str);
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._UpdateTextView(str);
        } else {
          LOG(LL.E, "no parent!!! AVCPB_GetRawImage => str=" + str + ", bPlayPercent=" + bPlayPercent);
        }
      }

      // On a size change, the buffer is rewound and the owner's image setup runs before the new
      // bitmap is built. Calls go through Buffer so they bind to the Buffer methods and not to the
      // ByteBuffer overrides of newer Java versions.
      if (nOutImageWidth != tmpOutImageWidth || nOutImageHeight != tmpOutImageHeight) {
        tmpOutImageWidth = nOutImageWidth;
        tmpOutImageHeight = nOutImageHeight;

        // reset the ByteBuffer
        ((Buffer) buf).rewind();
        if (iParent == PARENT_CGI) {
          parent_cgi._UpdateInitImageSize();
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
          parent_hd.mCgi._UpdateInitImageSize();
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._UpdateInitImageSize();
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._UpdateInitImageSize();
        }
      }

      // A new ARGB_8888 bitmap is made for each frame, and copyPixelsFromBuffer needs width x
      // height x 4 bytes left in buf; at 800x600 that is 1,920,000 bytes, and a shorter buffer
      // throws.
      mBitmap = Bitmap.createBitmap(nOutImageWidth, nOutImageHeight, Bitmap.Config.ARGB_8888);
      mBitmap.copyPixelsFromBuffer(buf);

      // CGI owners also receive the size argument; download owners receive only the bitmap.
      if (iParent == PARENT_CGI) {
        parent_cgi._UpdateImage(mBitmap, size);
      } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
        parent_hd.mCgi._UpdateImage(mBitmap, size);
      } else if (iParent == PARENT_DOWNLOAD) {
        parent_download._UpdateImage(mBitmap);
      } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
        parent_hd.mDown._UpdateImage(mBitmap);
      } else {
        LOG(LL.E, "AVCPB_GetRawImage => image cannot display!");
      }
    } catch (RuntimeException e) {
      // Runtime errors, such as a short buffer in copyPixelsFromBuffer, are logged and the frame
      // is skipped, so no exception returns to the native caller.
      LOG(LL.E, "RUN_ERROR=>"+e.toString());
      e.printStackTrace();
    } catch (Exception e) {
      LOG(LL.E, "ERROR=>"+e.toString());
    }
  }

  /** Called from native code with decoded audio data. */
  public void AVCPB_GetRawAudio(int channel, int size, ByteBuffer buf) {
    if (PASS_ALL) return;

    // The position is reset to 0 after this check, so the owner reads the audio from the start of
    // the buffer.
    if (buf == null) {
      LOG(LL.E, "audio buf == null!!");
      return;
    }

    ((Buffer) buf).position(0);

    // Only the plain CGI owner also gets the channel number; the other owners get the size and
    // buffer.
    if (iParent == PARENT_CGI) {
      parent_cgi._UpdateAudio(channel, size, buf);
    } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
      parent_hd.mCgi._UpdateAudio(size, buf);
    } else if (iParent == PARENT_DOWNLOAD) {
      parent_download._UpdateAudio(size, buf);
    } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
      parent_hd.mDown._UpdateAudio(size, buf);
    } else {
      LOG(LL.E, "AVCPB_GetRawAudio => audio cannot display!");
    }
  }

  /** Called from native code for hardware decoding; only logs the frame info. */
  private int AVCPB_HWVideoDecode(int pixFmt, int videoBufSize, int isIFrame, int channel, int videoWidth, int videoHeight, ByteBuffer byteBuf) {
    System.out.println("PBJNILib.java, AVCPB_HWVideoDecode " +
                       "ch:" + channel + ", " +
                       "fmt:" + pixFmt + ", " +
                       "isI:" + isIFrame + ", " +
                       "res:" + videoWidth + "x" + videoHeight + ", " +
                       "len:" + videoBufSize + ", " +
                       "buf:" );
    // The frame details are printed before the null check, so every call leaves a trace; the
    // method returns -1 for a missing bitstream and 0 otherwise.
    if (byteBuf == null) {
      System.out.println("PBJNILib.java, AVCPB_HWVideoDecode bitstream buf == null!!");
      return -1;
    }

    return 0;
  }

  /** Called from native code with a status notification described by chCallErrorString. */
  public void AVCPB_GetCallError(int callId, int errorMsg) {
    if (PASS_ALL) return;

    // Only errorMsg selects the action; codes 0x03, 0x04 and any unknown value fall to default and
    // do nothing.
    switch (errorMsg) {
    case AVCPB_CALL_PLAY_FORWARD_END:
        // The key here has no "=", so the returned text starts with whatever follows "File.Path";
        // the file path is only logged before the owner is told.
        currfile = PBJNILib.getVal(this.chCallErrorString, "File.Path");
        LOG(LL.W, iParent + ") forward end, current file= " + currfile);
        if (iParent == PARENT_CGI) {
          parent_cgi._PlayForwardEnd();
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
          parent_hd.mCgi._PlayForwardEnd();
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._PlayForwardEnd();
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._PlayForwardEnd();
        } else {
          LOG(LL.I, iParent + ") AVCPB_CALL_PLAY_FORWARD_END!");
        }
      break;
    case AVCPB_CALL_PLAY_REWIND_END:
        currfile = PBJNILib.getVal(this.chCallErrorString, "File.Path");
        LOG(LL.D, iParent + ") rewind end, current file= " + currfile);
        if (iParent == PARENT_CGI) {
          parent_cgi._PlayRewindEnd();
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
          parent_hd.mCgi._PlayRewindEnd();
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._PlayRewindEnd();
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._PlayRewindEnd();
        } else {
          LOG(LL.I, iParent + ") AVCPB_CALL_PLAY_REWIND_END!");
        }
      break;
    case AVCPB_CALL_NOTIFY:
      // For AVCPB_CALL_NOTIFY, the Status value picks the branch; an absent Status gives "" and
      // ends in the final else, which only logs.
      status = PBJNILib.getVal(this.chCallErrorString, "Status=");

      // In the "normal" branch, the percent is stored on every call but forwarded only when it
      // changes: a run of 10, 10, 11 sends two updates. Only the download owners receive it.
      if(status.compareTo("normal") == 0) {
        this.bDVRLoadPercent = (byte)Integer.parseInt(PBJNILib.getValWithDefault(this.chCallErrorString, "DVR.Percent=", "0"));

        if(this.bDVRLoadPercent != this.tmpDownloadPercent){
          this.tmpDownloadPercent = this.bDVRLoadPercent;
          if(iParent == PARENT_CGI_DOWNLOAD) {
            parent_cgi_download._UpdateDownloadPercent(this.bDVRLoadPercent);
          } else if(iParent == PARENT_DOWNLOAD) {
            parent_download._UpdateDownloadPercent(this.bDVRLoadPercent);
          } else if(iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
            parent_hd.mDown._UpdateDownloadPercent(this.bDVRLoadPercent);
          }
        }

      }else if(status.compareTo("download_first") == 0){
        // The first-frame notice only records the percent and total time; no owner is called.
        this.bDVRLoadPercent = (byte)Integer.parseInt(PBJNILib.getValWithDefault(this.chCallErrorString, "DVR.Percent=", "0"));
        this.downloadTotalTime = PBJNILib.getVal(this.chCallErrorString, "Download.TotalTime=");
        LOG(LL.I, iParent + ") download first frame, downloadTotalTime = " + this.downloadTotalTime);
      }else if(status.compareTo("download_end") == 0){
        this.bDVRLoadPercent = (byte)Integer.parseInt(PBJNILib.getValWithDefault(this.chCallErrorString, "DVR.Percent=", "0"));
        this.currfile = PBJNILib.getVal(this.chCallErrorString, "File.Path=");
        LOG(LL.I, iParent + ") download end, current file= " + this.currfile);
        // A plain download-screen owner ends through _DownloadEnd, while the playback owners use
        // _PlayDownloadEnd.
        if (iParent == PARENT_CGI){
          parent_cgi._PlayDownloadEnd();
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null){
          parent_hd.mCgi._PlayDownloadEnd();
        } else if(iParent == PARENT_CGI_DOWNLOAD) {
          parent_cgi_download._DownloadEnd();
        } else if(iParent == PARENT_DOWNLOAD) {
          parent_download._PlayDownloadEnd();
        } else if(iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._PlayDownloadEnd();
        }
      }else if(status.compareTo("download_switch_file") == 0){
        this.bDVRLoadPercent = (byte)Integer.parseInt(PBJNILib.getValWithDefault(this.chCallErrorString, "DVR.Percent=", "0"));
        this.currfile = PBJNILib.getVal(this.chCallErrorString, "File.Path=");
        LOG(LL.I, iParent + ") download switch file, new file= " + this.currfile);
      }else if(status.compareTo("no_record_data") == 0){
        // Error statuses go to every owner kind, including the download screen; the HD owners need
        // their member to be non-null.
        if (iParent == PARENT_CGI) {
          parent_cgi._ErrNoRecordData();
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
          parent_hd.mCgi._ErrNoRecordData();
        } else if (iParent == PARENT_CGI_DOWNLOAD) {
          parent_cgi_download._ErrNoRecordData();
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._ErrNoRecordData();
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._ErrNoRecordData();
        }
      }else if(status.compareTo("hdd_no_size") == 0){
        if (iParent == PARENT_CGI) {
          parent_cgi._ErrNoHddSize();
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
          parent_hd.mCgi._ErrNoHddSize();
        } else if (iParent == PARENT_CGI_DOWNLOAD) {
          parent_cgi_download._ErrNoHddSize();
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._ErrNoHddSize();
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._ErrNoHddSize();
        }
      }else if(status.compareTo("download_resolution_exceed_limit") == 0){
        // ignored
      }else if(status.compareTo("get_audio") == 0){
        if (iParent == PARENT_CGI) {
          parent_cgi._CanShowAudio();
        } else if (iParent == PARENT_HD_CGI && parent_hd != null && parent_hd.mCgi != null) {
          parent_hd.mCgi._CanShowAudio();
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._CanShowAudio();
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._CanShowAudio();
        } else {
          LOG(LL.D, iParent + ") get_audio!");
        }
      }else if(status.compareTo("DataRange") == 0){
          // Only download owners use the data range; a missing or non-numeric start or end is
          // caught and printed, and the timer bar is left unchanged.
          try {
            if (iParent == PARENT_DOWNLOAD) {
              this.nDataRangeStart = Integer.parseInt(PBJNILib.getVal(this.chCallErrorString, "Time.Start="));
              this.nDataRangeEnd = Integer.parseInt(PBJNILib.getVal(this.chCallErrorString, "Time.End="));

              parent_download._UpdateTimerBar(this.nDataRangeStart, this.nDataRangeEnd);
            } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
              this.nDataRangeStart = Integer.parseInt(PBJNILib.getVal(this.chCallErrorString, "Time.Start="));
              this.nDataRangeEnd = Integer.parseInt(PBJNILib.getVal(this.chCallErrorString, "Time.End="));

              parent_hd.mDown._UpdateTimerBar(this.nDataRangeStart, this.nDataRangeEnd);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
      } else {
        LOG(LL.I, iParent + ") !? Call Dana for help XD!!!!");
      }
      break;
    case AVCPB_CALL_REPAIR_NOTIFY:
      LOG(LL.I, iParent + ") !? Call Dana for help XD!!!!");
      break;
    case AVCPB_CALL_CUTTER_NOTIFY:
      status = PBJNILib.getVal(this.chCallErrorString, "Status=");
      // It stays null unless a failure status sets it, so only those statuses reach _CutterFail
      // after the chain below.
      String failMsg = null;
      if(status.compareTo("NORMAL") == 0) {
        // A failed parse keeps the previous percent, and the owner is still sent that older value.
        try {
          this.bVideoCutterPercent = (byte)Integer.parseInt(PBJNILib.getVal(this.chCallErrorString, "Percent="));
        } catch (Exception e) {
        }

        if (iParent == PARENT_CGI_DOWNLOAD) {
          parent_cgi_download._UpdateCutterPercent(this.bVideoCutterPercent);
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._UpdateCutterPercent(this.bVideoCutterPercent);
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._UpdateCutterPercent(this.bVideoCutterPercent);
        }

      } else if (status.compareTo("FILE_CUT") == 0) {
        // FILE_CUT only records the percent and tells no owner.
        try {
          this.bVideoCutterPercent = (byte)Integer.parseInt(PBJNILib.getVal(this.chCallErrorString, "Percent="));
        } catch (Exception e) {
        }
      } else if (status.compareTo("END") == 0) {
        if (iParent == PARENT_CGI_DOWNLOAD) {
          parent_cgi_download._CutterEnd();
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._CutterEnd();
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
            parent_hd.mDown._CutterEnd();
        }
      } else if (status.compareTo("OPEN_FAIL") == 0) {
        // Each failure status maps to a fixed message, which is sent once by the shared block
        // below.
        failMsg = "Failed on open MOV file.";
      } else if (status.compareTo("FAIL") == 0) {
        failMsg = "Transcoding failed.";
      } else if (status.compareTo("CLOSE_FAIL") == 0) {
        failMsg = "Failed on close MOV file.";
      } else if (status.compareTo("DISK_FUILL") == 0) {
        failMsg = "No space.";
      } else if (status.compareTo("UNKNOWN") == 0) {
        failMsg = "Transcoding failed?";
      } else {
        LOG(LL.I, iParent + ") !? Call Dana for help XD!!!!");
      }

      // Failure messages go only to the download owners; for other owner kinds, they are dropped.
      if (failMsg != null) {
        if (iParent == PARENT_CGI_DOWNLOAD) {
          parent_cgi_download._CutterFail(failMsg);
        } else if (iParent == PARENT_DOWNLOAD) {
          parent_download._CutterFail(failMsg);
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null) {
          parent_hd.mDown._CutterFail(failMsg);
        }
      }
      break;
    case AVCPB_CALL_GETTHUMB_NOTIFY:
      status = PBJNILib.getVal(this.chCallErrorString, "Status=");
      // On NORMAL, the saved thumbnail path is recorded and passed to the download owners; END is
      // accepted silently.
      if (status.compareTo("NORMAL") == 0){
        this.ThumbnailPath = PBJNILib.getVal(this.chCallErrorString, "FileSaved=");
        if (iParent == PARENT_DOWNLOAD){
          parent_download._SetThumbnail(this.ThumbnailPath);
        } else if (iParent == PARENT_HD_DOWNLOAD && parent_hd != null && parent_hd.mDown != null){
          parent_hd.mDown._SetThumbnail(this.ThumbnailPath);
        }
      } else if (status.compareTo("END") == 0){
        // nothing to do
      } else {
        LOG(LL.I, iParent + ") !? Call Dana for help XD!!!!");
      }
      break;
    default:
      break;
    }
  }

  /**
   * Applies to the callbacks that check PASS_ALL from their next call on; calls to the native
   * methods are not affected.
   */
  public void SetPassAll(boolean value) {
    PASS_ALL = value;
  }

  /**
   * Native entry points bound by the library loaded in the static block; their int results come
   * from the native side.
   */
  public native int PB_Init();

  public native int PB_Deinit();

  public native int AVCPB_GetThumbnail();

  public native int PB_TEST(String tempPath);

  public native int AVCPB_VideoCutter();

  public native int AVCPB_Add(int itype);

  public native int AVCPB_Control(int iSessionID, int control, int value, int vparam1);

  public native int AVCPB_ExtraControl(int iSessionID, int control, int vparam1);

  public native int AVCPB_Stop(int iSessionID);

  public native int AVCPB_Remove();

  /* download with cgi command */
  public native int AVCPB_DL_Add(int type);

  /**
   * The download-by-CGI variants take a type where the playback calls take a session ID.
   */
  public native int AVCPB_DL_Control(int type, int control, int number, int param1);

  public native int AVCPB_DL_ExtraControl(int type, int control, int param1);

  public native int AVCPB_DL_Stop(int lSubDownloadId);

  public native int AVCPB_DL_AVControl(int lSubDownloadId, int mainID, int sFs, int eFs);

  /* Audio/Video Playback */
  public native int AVCPB_AVControl(int lSessionID, int mainID, int sFs, int eFs);

}
