/*
 * Holds the state kept for one device connection as plain public fields: login details, address
 * and port, device kind and capability flags, stream and resolution settings, cloud and NATT
 * remaining time and quota, and PTZ and other control flags. Nothing here checks or keeps these
 * fields consistent, so callers read and write them directly and the initialisers below are the
 * whole state of a new object. The only behaviour is clone(), a shallow copy in which the arrays
 * and the CloudOO instance stay shared with the original.
 */
package com.brimelin.homesysvideo;

public	class	LiveOO
implements TypeDefine, Cloneable {

		/**
		 * Like the other array fields with no initialiser, this stays null on a new object and
		 * must be assigned before it is indexed.
		 */
		public int[] BBarBtnDispArr;

		public boolean IsSupportPushVideo       = true;
		public boolean IsSupportPushStatus      = true;
		public boolean IsSupportIVS             = false;
		public boolean IsSupportRuleEngine      = false;
		public boolean IsSupportARM             = false;
		public boolean IsSupportAudioMute       = false;
		public boolean IsSupportRtspPlayback    = false;
		public String  OemName                  = "";
		public boolean GotLoginInfo             = false;
		public boolean CheckLoginInfo           = false;

		/**
		 * Placeholder strings meant for display until real values replace them, not parsed
		 * numbers.
		 */
		public String  CloudRemainTime      = "--:--";
		public String  CloudRemainQuota     = "--";
		public int     LifeTimeSeconds      = 0;

		public long    tmpNattCurrentRemainingTime = 0;
		public long    tmpNattCurrentRemainingQuota = 0;
		/**
		 * Four independent flags, all false at construction; nothing here resets one when another
		 * is set.
		 */
		public boolean NattRemaining120MB_Flag = false;
		public boolean NattRemaining060MB_Flag = false;
		public boolean NattRemaining010MB_Flag = false;
		public boolean NattRemaining002MB_Flag = false;

		public long BuddyRemainingTime = 600;
		public boolean BuddyInfinityTime = false;
		
		public int     LoginMethod           = 0;
		public boolean IsFolder              = false;
		public boolean IsCloud              = false;
		public boolean IsQRCode              = false;

		public boolean NATT_EN                     = false;// NATT Support
		public int     NATT_TRY_CONNECTION_TYPE    = 3;
		public int     NATT_CONNECT_OK_TYPE        = 50;
		/**
		 * Created eagerly, so co is never null on a new object. A clone shares this same instance,
		 * so changing a field of co through the copy also changes it in the original.
		 */
		public CloudOO co = new CloudOO();
	
		public boolean GotCacheInfo            = false;

		/**
		 * Holds an Android drawable resource id, not an image, and starts as the unknown-type
		 * icon. DeviceTypeName starts as a single space rather than an empty string, so an
		 * emptiness check on a new object is false.
		 */
		public int DeviceTypeImage  = R.drawable.type_unknown;
		public String  DeviceTypeName   = " ";
		public String MobileEventBtns = null;
		public int     ListSelectedIndex    = 0;
		public int     ListAllSelectedIndex = 0;

		public String  uuid                   = "";

		/**
		 * Sized 36+1 = 37 slots, while IsCanLiveRecord and IsNvrCh below hold 36. Index 36 is
		 * therefore valid only in this array. Entries are null until set.
		 */
		public String[] ChannelTitle              = new String[36+1];
		public String Title                        = "";
		public String Username                     = "";
		public String Password                     = "";
		public String IP                           = "";
		/**
		 * Port is kept as text with a default of "80", so callers must parse it when a number is
		 * needed.
		 */
		public String Port                         = "80";

		public String MAC                          = "";

		/**
		 * These settings are strings holding "true" or "false" and a numeric string for Quality,
		 * not booleans or ints. They are compared as text, so "True" or "1" would not match
		 * "true".
		 */
		public String PushVideoEnable              = "false";
		public String AudioEnable                  = "false";
		public String HighResolution               = "false";
		public String Quality                      = "2";
		public String SubStreamResolution = "";
		public String  PushStatusEnable            = "false";
		public String  DvrNetIndep                 = "true";  // DVR網路獨立

		public String Folder             = "";
		public String History            = "";
		public String  PrevHighResolution     = "Live";
		/**
		 * The default frame size is 704 x 480 until real values are stored.
		 */
		public int     width                  = 704;
		public int     height                 = 480;
		public int     NvrSingleCh            = 0;
		public String  FwVersion              = "";
		public String  Org_IP                 = "";
		public String  Org_Port               = "";

		public String  URI                    = "";
		public String  URI_TITLE              = "";
		public String  LoginAuth              = "";

		public String  VideoFormat            = "h264";
		/**
		 * Java zero-fills boolean arrays, so all 36 entries start false.
		 */
		public boolean[] IsCanLiveRecord       = new boolean[36];
		public boolean IsGoNvr                = false;// 是否切換到NVR 模式
		public boolean    IsHybrid               = false;
		public boolean IsSuperDvr             = false;  // 是否為SuperDVR
		public boolean[]  IsNvrCh                = new boolean[36];// 是否為NVR模式的CH位置,1=true, 0=false
		public boolean    IsNVR                  = false;
		public boolean IsNvrBox               = false;
		public boolean IsDVR                  = false;
		public boolean IsIndep                = false;
		public boolean Is4CH                  = false;
		public boolean  IsIPCam                = false;
		// 記錄是否為視訊伺服器
		public boolean  IsVideoServer          = false;
		public boolean  IsCamPTZ               = false;
		public boolean IsMobileFormat         = false;
		public boolean IsMobileAdvance        = false;
		public boolean    IsOldMpeg4Dvr          = false;
		public boolean IsDVR_Solo             = false;
		public boolean IsDVR_OSD              = false;
		public boolean IsDVR_KPD              = false;
		public boolean IsDVR_DepSetCh         = false;
		public boolean IsDVR_RecordStream     = false;
		public boolean IsAutoUpgrading        = false;      //自動升級流程中
		public boolean HasNewVersion          = false;  //有新版韌體可供升級。
		public boolean IsHddClearing          = false;  //硬碟正在清除中
		public boolean IsOEM_LOGO             = false;

		public boolean    IsMultistreamIndep     = false;// DVR, NVR SubStream是否獨立
		public boolean    IsOldDvrChIndep        = false;			// 舊的DVR SubStream是否獨立
		public boolean    IsSupportRecordPath    = false;// 是否支援RecordPath
		public boolean IsSupportLiveStream    = false;// 是否支援LiveStreamSelect
		public boolean IsSupportNvrStream     = false;// 是否支援NvrStreamSelect
		public boolean IsSupportFrameRateControl = false; // 是否支援FrameRateControl
		public boolean IsSupportAlarmOutControl = false; // 是否支援AlarmOutControl

		public boolean    IsHybridGoNvrRtspPath  = false;			// 用來記錄是否支援Hybrid go nvre模式
		public boolean    IsDisplayChTitle       = false;			// 用來記錄是否顯示螢幕上的Ch Name
		public int     DownloadMethod         = 0;
		public int     FrameRateControlValue  = 0;					// FrameRateControl值
		public boolean    IsHybridGotCapability  = false;			// 記錄 Hybrid 是否曾經 Got L2Capability

		public int     LifeTime                   = 0;
		public boolean GuestFlag                  = false;  // 是否為Guest login
		public boolean SuperFlag                  = false;  // 是否為Super login
		public boolean PowerUserFlag              = false;  // 是否為PowerUser login
		public boolean NormalUserFlag             = false; // 是否為一般user login
		public boolean NewPushMethod              = false; // 是否用新的取像方式

		public	boolean  SupervisorCovertUnlock    = false;
		public  int      TriggerChannel            = 0;      // 用來記錄外部中斷Trigger 的Channel. 預設為0.
		public  boolean  SepMobileResolutionFlag   = false;
		public  String   VGA_VideoFormat           = "h264"; // 用來記錄VGA Stream的Video Format
		public  String   QVGA_VideoFormat          = "h264"; // 用來記錄QVGA Stream的Video Format
		public  boolean  AudioHelfDuplex           = false;  // 是否開啟半雙工
		public  boolean  Is80X                     = false;
		public  String   VideoResolution           = "";     // 主機影像解晰度資訊
		public  boolean  Resolution_Independent    = false;  // 是否支援分/子碼流獨立設定, fASE 為不支援,	TRUE為支援
		public  boolean  IsIpcamProfile            = false;
		public  int      IpcamProfileUse           = 0x3;
		public  boolean  IsIpcamResolutionIndependent = false;
		public 	boolean  IsDvrMobileResolution = false; // IPcam 是否可以單獨設定Mobile 解析度
		public 	boolean  IsIpcamFaceRecognition = false;       // IPCam 是否支援Face recognition

		public  String   ProductIdMinor = "";

		// CH 數
		public  int          VideoChNum            = 1;
		/**
		 * A new object describes one video channel and no audio channels.
		 */
		public  int          AudioChNum            = 0;

		public  int		 CurrentCH	 = 0;
		/**
		 * These default to 800 x 600 and are kept separately from width and height.
		 */
		public  int		 PbDownResWidth	 = 800;    // For playback snapshot resolution
		public  int		 PbDownResHeight	 = 600;    // For playback snapshot resolution
		public  String   AudioOutChannelList = "";     // 記錄所有可用的音頻輸出, 例如, {E, H, C}

		/**
		 * The PTZ capability arrays are null until assigned. After a clone, writing myPtzPan[i] in
		 * the copy also changes the original, because the array is shared.
		 */
		public	boolean[] myPtzPan;
		public	boolean[] myPtzTilt;
		public	boolean[] myPtzZoom;
		public	boolean[] myPtzPreset;
		public	boolean[] myRecord;
		public	boolean[] myPtzFocus;
		public	boolean[] myPtzFocusAssist;
		public	boolean myPtzDPTZOn          = false;
		public	boolean orgPtzPan            = false;
		public	boolean orgPtzTilt           = false;
		public	boolean orgPtzZoom           = false;
		public	boolean orgAutoPan           = false;
		public	boolean myAlarmOut           = false;
		public	boolean myAlarmOutOn         = false;
		public	boolean myFaceDetect         = false;
		public	boolean myFaceRecogOn        = false;
		public	boolean mySlowShutter        = false;
		public	boolean myLED                = false;   // For IR LED on/off
		public	boolean myLEDAuto            = false;   // for IR LED auto
		public	boolean myMic                = false;
		/**
		 * This flag is the only one in this group that defaults to true.
		 */
		public	boolean myMicShortSize         = true;

		public	boolean myPrivacy            = false;
		public	boolean[] myPtzIRControl; //IR intensity control
		public   boolean[]  myPtzIRControlOn;
		public	boolean[] myPtzEPTZ;
		public	boolean myIRIntensity         = false;
		public  boolean  myQuickPtzOn = false;// for quickPtz on/off
		public boolean[] myPtzAutoPan; // 自動巡航
		public boolean[] myPtzAutoTrack; // 自動追蹤

		public String[] IPCamProfileDescArr;

		public	boolean[] myPtzSmartZoom;
		public	boolean[] myPtzSmartZoom10;
		public  boolean[] myDvrPtzFlag;
		public  boolean[] myDvrAlarmOut;
		public  boolean[] myDvrDCCS;
		public  boolean[] myDvrQuickPtz;
		/**
		 * This scalar flag is separate from the myPtzDPTZOn field above, and the two are not
		 * linked here.
		 */
		public  boolean   myPtzDPTZ      = false;
		public  int[]     myDvrDeviceId;
		public String[] myDvrDevType;
		public String[] myDvrProtocol;

		/**
		 * This pair of arrays and the hasEZum flags beside them are all null until assigned.
		 */
		public String[] myEZumOrg;
		public String[] myEZum;
		public boolean[] hasEZum;

		/**
		 * Preset support and the six go-to-preset flags all start false, so no preset is usable
		 * until they are set.
		 */
		public  boolean SupportPreset       = false;
		public  boolean CanGoPreset1        = false;
		public  boolean CanGoPreset2        = false;
		public  boolean CanGoPreset3        = false;
		public  boolean CanGoPreset4        = false;
		public  boolean CanGoPreset5        = false;
		public  boolean CanGoPreset6        = false;

		/**
		 * The defaults put IRIntensityValue at 5, inside the range IRIntensityMin 1 to
		 * IRIntensityMax 10. Nothing here enforces that range when any of the four is changed.
		 */
		public  int IRIntensityEnhance= 5; //default value
		public  int IRIntensityMax= 10; //default value
		public  int IRIntensityMin= 1; //default value
		public  int IRIntensityValue= 5; //default value

		/**
		 * This works only because the class implements Cloneable, since otherwise Object.clone
		 * throws CloneNotSupportedException. Making it public widens the protected Object.clone so
		 * other classes can call it. The copy is shallow: primitives and String references are
		 * copied, but array and CloudOO references point at the same objects. Reassigning a field
		 * in the copy leaves the original alone, while writing into an element or a field of co
		 * shows up in both.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
}
