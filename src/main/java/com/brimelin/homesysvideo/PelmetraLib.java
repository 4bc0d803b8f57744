/*
 * Static helpers for an app that talks to networked recorders and cameras: they turn a device
 * object (LiveOO) and PTZ command indexes into hex command strings, RTSP URLs and CGI query
 * fragments, and they parse the newline-separated key=value text those devices return. updatePref
 * copies preference strings into static pref_* fields, and per-device extras are kept as
 * token-delimited records in one shared preference file. The HTTP helpers store the last status in
 * iResponseStatusCode and isNetworkAvailable stores the link type; the error toasts and the
 * private-address check read those values, so they are meaningful only after a request and a probe
 * have run. Time helpers convert between formatted local time and seconds shifted by the zone
 * offset. Alarm playback, notifications, dialogs, export files and a QR bitmap round out the set,
 * and a counter gate (AddLogCnt, LogCnt, DEBUG) decides whether LOG writes anything.
 */
package com.brimelin.homesysvideo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PelmetraLib implements TypeDefine,TypeDefineAVC{
    /**
     * Static copies of stored preference strings, refreshed by updatePref. Each starting value
     * equals the default updatePref passes, so the fields read the same before it first runs.
     * Numbers are kept as text and parsed where used, such as pref_turbo_step in getPtzCmdStr and
     * pref_sound_duration in getSoundDuration.
     */
    static public String pref_cloud_login_status = "";
    static public String pref_cloud_username = "";
    static public String pref_cloud_password = "";
    static public String pref_cloud_nickname = "";
    /**
     * Becomes the speed byte of PTZ strings. getPtzCmdStr prefixes a single 0, so the value is
     * expected to be one digit, with 10 special-cased to 0A.
     */
    static public String pref_turbo_step = "5";
    static public String pref_stream_cache = "200";
    static public String pref_stream_cache_size = "128";
    static public String pref_sequence_time = "3";
    static public String pref_record_duration = "30";
    /**
     * A path-like tone name whose digits pick the alarm sound. getSoundTones strips the prefix and
     * the .wav suffix and parses what is left, so a value ending in pva3.wav selects tone 3.
     */
    static public String pref_sound_tones = "res/raw/pva1.wav";
    static public String pref_sound_duration = "1";
    static public String pref_alarmout_duration = "3";

    /**
     * Fallback tone path that updatePref restores when the stored tone text contains an @
     * character.
     */
    private static final String DEFAULT_SOUND_TONES = "res/raw/pva1.wav";

    private static final String		TAG 				= "PelmetraLib";
    /**
     * DEBUG and LogCnt together gate LOG and getUsedMemory. Output happens only when DEBUG is true
     * or LogCnt is exactly 5, and AddLogCnt sets DEBUG when the count reaches 5.
     */
    private static boolean DEBUG = false;
    private static int LogCnt = 0;

    /**
     * The current device, shared between callers. getLiveOO may clear IsIndep on this object
     * before returning it, and showToastHandler overwrites it so that its handler can read the
     * device later.
     */
    public static LiveOO mLiveOO = null;
    public static MultiDevItemOO mMultiDevItemOO = null;
    /**
     * Written only by isNetworkAvailable and read by isUseMobileLink_192_168, so that check
     * reflects the most recent availability probe.
     */
    static public boolean isWiFiUsing = false;
    static public boolean isMobileNetworkUsing = false;
    /**
     * Last HTTP status seen by the Get* network methods. Each one resets it to 0, then stores the
     * server's code, or 408 on a socket or connect timeout; on any other failure it stays 0.
     * showToastHttpErr and isUseMobileLink_192_168 read it after a request.
     */
    static public int iResponseStatusCode = 0;

    /**
     * Multiplier used by sc to scale integer sizes. It starts at 3.0 and, being public and
     * mutable, can be changed by other code.
     */
    static public float scale = 3.0f;

    /**
     * Each flag is true when the running platform level is at least the number in its name. The
     * static block below fills them once, when the class loads.
     */
    public static boolean SDK_API_21 = false;
    public static boolean SDK_API_23 = false;
    public static boolean SDK_API_24 = false;
    public static boolean SDK_API_26 = false;
    public static boolean SDK_API_27 = false;
    public static boolean SDK_API_28 = false;

    /**
     * Shared by the alarm players. mediaPlaying makes PlayAlarmVoice return while a sound is
     * running, mediaStop asks a running playback loop to end, and MediaPlayerErrorFlag sends later
     * calls to playAudioTrack after a MediaPlayer setup failure on level 21 or above.
     */
    private static boolean mediaPlaying = false;
    private static boolean mediaStop = false;
    private static boolean MediaPlayerErrorFlag = false;

    /**
     * Parallel arrays: the entry at an index in DVR_COM pairs with the label at the same index in
     * DVR_COM_STR. Index 0 is empty in both, so channel n sits at index n, and the three cut
     * layouts follow at 17 to 19.
     */
    public static final String[] DVR_COM = {"", "37", "38", "39", "3A", "3B", "3C", "3D", "3E", "3F", "40", "41", "42",
            "43", "44", "45", "46", "1A", "19", "10"};
    public static final String[] DVR_COM_STR = {"", "Channel-1", "Channel-2", "Channel-3", "Channel-4", "Channel-5",
            "Channel-6", "Channel-7", "Channel-8", "Channel-9", "Channel-10", "Channel-11", "Channel-12", "Channel-13",
            "Channel-14", "Channel-15", "Channel-16", "4 Cut", "9 Cut", "16 Cut"};
    /**
     * Model-code lists matched by exact, case-sensitive equality in the is* and getOldDvr* lookups
     * below. A code can appear in several lists (674 is here and in OLD_DVR_4CH_DEV), and each
     * lookup consults only its own list.
     */
    private static final String[] DVR_793_DEV = {"793", "674", "674A", "674L", "744C"};
    private static final String[] DVR_DEP_DEV = {"799", "798A", "679", "797A", "796A", "677A"};
    private static final String[] IPCAM_PTZ_DEV = {"311", "321", "323", "284", "222", "AVN263", "AVN722", "244", "361",
            "362", "363A", "363", "365", "366", "AVM744", "AVM745", "231"};
    private static final String[] OLD_DVR_4CH_DEV = {"783", "604", "604F", "714", "724", "DG0412", "763", "764", "760A",
            "761A", "670", "671", "672", "673", "674", "674A", "792"};
    private static final String[] OLD_DVR_8CH_DEV = {"785", "608", "716", "675", "676", "677A", "677L", "796", "796A",
            "797A", "756D", "DG0824"};
    private static final String[] OLD_DVR_16CH_DEV = {"787", "718", "616", "677", "678", "679", "798", "798A", "799",
            "758D", "DG1648"};
    private static final String[] OLD_DVR_JPEG_DEV = {"787E", "785E", "783E"};
    /**
     * getOldDvrAudioCH checks the audio lists in the order 1, 2, 4 and stops at the first hit, so
     * a code placed in two of them would get the smaller count.
     */
    private static final String[] OLD_DVR_1CH_AUDIO_DEV = {"733", "944", "945", "946", "311", "321", "202", "212",
            "604F", "041", "671", "672", "203", "681", "797", "795", "AVM744"};
    private static final String[] OLD_DVR_2CH_AUDIO_DEV = {"732E", "DG0412", "082"};
    private static final String[] OLD_DVR_4CH_AUDIO_DEV = {"DG0824", "608", "DG1648", "616", "718", "714", "724", "764",
            "673", "674", "683", "793", "798", "796", "798A", "796A", "674A", "799", "797A", "744C"};
    private static final String[] OLD_DVR_INDEP = {"795", "796", "797", "798", "799", "797A", "798A", "796A", "679",
            "677A", "082"};
    private static final String[] DVR_SOLO_DEV = {"675", "755", "677", "757", "756D", "758D"};
    private static final String[] DVR_OSD_DEV = {"798"};
    private static final String[] OLD_DVR_DEP_DEV = {"783", "789", "604", "604F", "714", "724", "DG0412", "763", "764",
            "760A", "761A", "670", "671", "672", "673", "681", "683", "041"};
    /**
     * Command byte tables indexed by the PTZ_* constants 0 to 36, one row per command. This table
     * has four bytes per row and serves the default and TVI encodings in getPtzCmdStr.
     */
    private static final int[][] PTZ_CONTROL_COM = {{85, 75, 254, 255}, {85, 75, 253, 255}, {85, 75, 247, 255},
            {85, 75, 251, 255}, {85, 75, 255, 253}, {85, 76, 193, 255}, {85, 76, 197, 255}, {85, 76, 198, 255},
            {60, 80, 0, 0}, {60, 80, 1, 0}, {60, 80, 2, 0}, {60, 80, 3, 0}, {60, 80, 4, 0}, {60, 80, 5, 0},
            {60, 81, 0, 0}, {60, 81, 1, 0}, {60, 81, 2, 0}, {60, 81, 3, 0}, {60, 81, 4, 0}, {60, 81, 5, 0},
            {85, 75, 175, 255}, {85, 75, 111, 255}, {85, 75, 159, 255}, {85, 75, 95, 255}, {85, 75, 191, 255},
            {85, 75, 127, 255}, {85, 75, 239, 255}, {85, 75, 223, 255}, {85, 75, 15, 255}, {85, 75, 255, 239},
            {85, 76, 195, 255}, {85, 76, 201, 255}, {85, 76, 205, 255}, {85, 76, 206, 255}, {85, 76, 212, 0},
            {85, 76, 214, 1}, {85, 76, 214, 0}};
    /**
     * Four-byte rows for the P-D branch of getPtzCmdStr, using the same indexing; the last five
     * rows are empty.
     */
    private static final int[][] PTZ_PELCO_D_COM = {{0, 32, 0, 0}, {0, 64, 0, 0}, {1, 0, 0, 0}, {0, 128, 0, 0},
            {64, 0, 48, 48}, {0, 64, 0, 0}, {0, 7, 0, 92}, {0, 7, 0, 89}, {0, 7, 0, 1}, {0, 7, 0, 2}, {0, 7, 0, 3},
            {0, 7, 0, 4}, {0, 7, 0, 5}, {0, 7, 0, 6}, {0, 3, 0, 1}, {0, 3, 0, 2}, {0, 3, 0, 3}, {0, 3, 0, 4},
            {0, 3, 0, 5}, {0, 3, 0, 6}, {0, 4, 32, 32}, {0, 2, 32, 32}, {0, 8, 32, 32}, {0, 16, 32, 32}, {0, 4, 32, 32},
            {0, 2, 32, 32}, {0, 8, 32, 32}, {0, 16, 32, 32}, {0, 0, 0, 0}, {16, 0, 0, 0}, {0, 7, 0, 86}, {0, 7, 0, 93},
            new int[0], new int[0], new int[0], new int[0], new int[0]};
    /**
     * Four-byte rows for the P-P branch, indexed the same way.
     */
    private static final int[][] PTZ_PELCO_P_COM = {{0, 32, 0, 0}, {0, 64, 0, 0}, {1, 0, 0, 0}, {2, 0, 0, 0},
            {64, 0, 48, 48}, {0, 64, 0, 0}, {0, 7, 0, 92}, {0, 7, 0, 89}, {0, 7, 0, 1}, {0, 7, 0, 2}, {0, 7, 0, 3},
            {0, 7, 0, 4}, {0, 7, 0, 5}, {0, 7, 0, 6}, {0, 3, 0, 1}, {0, 3, 0, 2}, {0, 3, 0, 3}, {0, 3, 0, 4},
            {0, 3, 0, 5}, {0, 3, 0, 6}, {0, 4, 32, 32}, {0, 2, 32, 32}, {0, 8, 32, 32}, {0, 16, 32, 32}, {0, 4, 32, 32},
            {0, 2, 32, 32}, {0, 8, 32, 32}, {0, 16, 32, 32}, {0, 0, 0, 0}, {32, 0, 0, 0}, {0, 7, 0, 86}, {0, 7, 0, 93},
            new int[0], new int[0], new int[0], new int[0], new int[0]};
    /**
     * Seven-value rows for the S-T branch. The first six values are summed into the checksum and
     * the seventh is emitted as it is; some rows are empty.
     */
    private static final int[][] PTZ_SAMSUNG_T_COM = {{0, 32, 0, 0, 4, 0, 175}, {0, 64, 0, 0, 4, 0, 175},
            {2, 0, 6, 0, 0, 0, 175}, {1, 0, 6, 0, 0, 0, 175}, {0, 0, 0, 0, 0, 0, 0}, {0, 64, 0, 0, 2, 0, 175},
            new int[0], new int[0], {0, 7, 0, 0, 0, 0, 175}, {0, 7, 1, 0, 0, 0, 175}, {0, 7, 2, 0, 0, 0, 175},
            {0, 7, 3, 0, 0, 0, 175}, {0, 7, 4, 0, 0, 0, 175}, {0, 7, 5, 0, 0, 0, 175}, {0, 3, 0, 0, 0, 0, 175},
            {0, 3, 1, 0, 0, 0, 175}, {0, 3, 2, 0, 0, 0, 175}, {0, 3, 3, 0, 0, 0, 175}, {0, 3, 4, 0, 0, 0, 175},
            {0, 3, 5, 0, 0, 0, 175}, new int[0], new int[0], new int[0], new int[0], {0, 4, 32, 0, 0, 0, 175},
            {0, 2, 32, 0, 0, 0, 175}, {0, 8, 0, 32, 0, 0, 175}, {0, 16, 0, 32, 0, 0, 175}, {0, 0, 0, 0, 0, 0, 175},
            {0, 27, 2, 0, 0, 0, 175}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
            new int[0]};
    /**
     * Five-value rows for the S-E branch; all five values go into the checksum.
     */
    private static final int[][] PTZ_SAMSUNG_E_COM = {{1, 32, 0, 0, 0}, {1, 64, 0, 0, 0}, {3, 23, 0, 255, 255},
            {3, 24, 255, 255, 255}, {0, 0, 0, 0, 0}, {1, 32, 0, 0, 0}, new int[0], new int[0], {3, 25, 1, 255, 255},
            {3, 25, 2, 255, 255}, {3, 25, 3, 255, 255}, {3, 25, 4, 255, 255}, {3, 25, 5, 255, 255},
            {3, 25, 6, 255, 255}, {3, 80, 1, 255, 255}, {3, 80, 2, 255, 255}, {3, 80, 3, 255, 255},
            {3, 80, 4, 255, 255}, {3, 80, 5, 255, 255}, {3, 80, 6, 255, 255}, new int[0], new int[0], new int[0],
            new int[0], {1, 0, 1, 32, 0}, {1, 0, 2, 32, 0}, {1, 0, 4, 0, 32}, {1, 0, 8, 0, 32}, {1, 0, 0, 0, 0},
            {3, 26, 1, 2, 255}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]};
	
	static {		
        // Read once when the class loads; the rest of the code tests these flags instead of
        // comparing Build.VERSION.SDK_INT.
        SDK_API_21 = Build.VERSION.SDK_INT >= 21;
        SDK_API_23 = Build.VERSION.SDK_INT >= 23;
        SDK_API_24 = Build.VERSION.SDK_INT >= 24;
        SDK_API_26 = Build.VERSION.SDK_INT >= 26;
        SDK_API_27 = Build.VERSION.SDK_INT >= 27;
        SDK_API_28 = Build.VERSION.SDK_INT >= 28;

	}

	/**
	 * Rounds value times scale to the nearest int by adding 0.5 before truncating. With scale 3.0,
	 * 7 gives 21; with scale 1.5, 5 gives (int)(7.5 + 0.5) = 8. Truncation goes toward zero, so
	 * with scale 1.5, -5 gives (int)(-7.0) = -7.
	 */
	static public int sc(int value){
		try {
			return (int) (value * scale + 0.5f);
		}catch ( Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Reports a tablet only when HD mode is supported and the screen size class is large or
	 * larger. IsOemUoi forces false before any other check, and without HD support the answer is
	 * false whatever the screen size.
	 */
	static public boolean isTablet( Context context ){

        if (EagleEyes.IsOemUoi)
            return false;

        if (EagleEyes.IsSupportHdMode) {
            int result = context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            return result >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        return false;
    }
	
	/**
	 * True only on platform level 24 or later and when the model string differs from the one
	 * excluded model. If Build.MODEL is null, equals throws and the catch path returns true.
	 */
	static public boolean isHwDecodeSupport(){
        try{
            return !Build.MODEL.equals("Nexus 5") && SDK_API_24;
        }catch (Exception e){ }
        return true;
    }

	
	/**
	 * Before handing out the shared device, clears IsIndep when the device is an IP camera or has
	 * fewer than two video channels, so callers of this getter never see independent-channel mode
	 * on such a device. The change is made on the shared object itself.
	 */
	static public LiveOO getLiveOO(){

        if(mLiveOO != null && ( mLiveOO.IsIPCam || mLiveOO.VideoChNum < 2 ) && mLiveOO.IsIndep )
        {
            mLiveOO.IsIndep = false;
        }
        return mLiveOO;
    }
    
    static public void setLiveOO(LiveOO obj){
        mLiveOO = obj;
    }
    
    /**
     * Stores the result of obj.clone(). If cloning throws CloneNotSupportedException, the caller's
     * own reference is stored instead, and from then on both sides hold the same object.
     */
    static public void setLiveOO_clone(LiveOO obj){
        try {
            mLiveOO = (LiveOO) obj.clone();
        } catch (CloneNotSupportedException e) {
            mLiveOO = obj;
        }
    }
    /**
     * Null in gives null out. Otherwise it clones like setLiveOO_clone, with the same fallback to
     * the original reference, but returns the result instead of storing it.
     */
    static public LiveOO getLiveOO_clone(LiveOO obj){
        if(obj == null)
            return null;
        LiveOO o = null;
        try {
            o = (LiveOO) obj.clone();
        } catch (CloneNotSupportedException e) {
            o = obj;
        }

	    return o;
    }
    
    static public MultiDevItemOO getMultiDevItemOO(){
    	return mMultiDevItemOO;
    }
    
    static public void setMultiDevItemOO(MultiDevItemOO obj){
    	mMultiDevItemOO = obj;
    }
 
    /**
     * Clones into mMultiDevItemOO with the same fallback as setLiveOO_clone: on
     * CloneNotSupportedException the passed reference itself is stored.
     */
    static public void setMultiDevItemOO_clone(MultiDevItemOO obj){
        try {
            mMultiDevItemOO = (MultiDevItemOO) obj.clone();
        } catch (CloneNotSupportedException e) {
            mMultiDevItemOO = obj;
        }
    }

    /**
     * Writes synchronously with commit() into the same preference file that GetPref and the
     * device-record helpers read; mode 0 is private mode. Any failure, such as a null context, is
     * printed and otherwise ignored.
     */
    static public void SetPref(Context ctx, String pref, String val) {
        try {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            sharedPreferences.edit().putString(pref, val).commit();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns defValue both when the key is absent and when reading fails. A non-string value
     * stored under the key makes getString throw, which also ends in defValue.
     */
    static public String GetPref(Context ctx, String pref, String defValue) {
        String val = defValue;
        try {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            val = sharedPreferences.getString(pref, defValue);
        } catch (Exception e) { e.printStackTrace(); }
        return val;
    }

    /**
     * Counts the leading non-zero entries up to the first zero and maps that count to a layout
     * code. A count of 0 or 1 returns the channel itself (1 when the first byte is zero); 2 to 4
     * gives 8017, 5 to 6 gives 8020, 7 to 9 gives 8018, 10 to 16 gives 8019, and more gives 0.
     * Example: {3,0,...} returns 3, and {1,2,5,0} counts three entries and returns 8017.
     */
    static public int getDisplayVideoCH( byte[] nvrCH ){
        int nvrChNum = 0;
        int nvrCh = 1;
        for (int i = 0; i < nvrCH.length; i++) {
            if ( nvrCH[i] != 0 ) {
                nvrCh = nvrCH[i];
                nvrChNum++;
            }else{
                break;
            }
        }
        if( nvrChNum <= 1 ){
            return nvrCh;
        }else if( nvrChNum <= 4){
            return 8017;
        }else if( nvrChNum <= 6){
            return 8020;
        }else if( nvrChNum <= 9){
            return 8018;
        }else if( nvrChNum <= 16){
            return 8019;
        }
        return 0;
    }

    /**
     * Takes the first positive entry and divides it by 4 with integer division, so 6 gives 1 and 3
     * gives 0. When every entry is zero or negative the result stays 0. Each entry examined is
     * logged.
     */
    static public int get4CutShift( byte[] nvrCH ){
        int shift = 0;
        for (int i = 0; i < nvrCH.length; i++) {
            Log.d("NATT", "videoDispCH[" + i + "]=" + nvrCH[i]);
            if( nvrCH[i] > 0 ){
                shift = nvrCH[i]/4;
                break;
            }
        }
        return shift;
    }

    /**
     * Builds a space-separated hex command for channel ch and returns it with the spaces turned
     * into %20 for a URL. The protocol chooses both the byte table and the checksum rule, and a
     * null or unknown protocol takes the default branch. cmd must be a valid PTZ_* index, because
     * the tables are read without bounds checks.
     */
    static public String getPtzCmdStr(int cmd, int ch, String protocol) {
		// ts is the trailing speed byte. The value 10 maps to 0A and any other value gets a
		// leading zero, so 5 becomes 05; a two-digit value other than 10 would come out as three
		// characters.
		String ts = "0A";

        if (pref_turbo_step.equals("10"))
            ts = "0A";
        else
            ts = "0" + pref_turbo_step;

        // Auto tracking and auto pan send speed 01 whatever the preference says.
        if (cmd == PelmetraLib.PTZ_AUTO_TRACKING)
            ts = "01";
        if (cmd == PelmetraLib.PTZ_AUTO_PAN)
            ts = "01";

        if(protocol == null)
            protocol = "NORMAL";

        String CmdStr = "";
        // The checksum is the plain sum of ch and the four table bytes, and getHexFF keeps only
        // its low byte. Example: ch 1 with row {0,32,0,0} sums to 33 (0x21), giving 07 FF 01 00 20
        // 00 00 21 05 32 at the default step of 5.
        if ( protocol.equals("P-D") ) {
            int chksum = PTZ_PELCO_D_COM[cmd][0] + ch +
                    PTZ_PELCO_D_COM[cmd][1] +
                    PTZ_PELCO_D_COM[cmd][2] +
                    PTZ_PELCO_D_COM[cmd][3];
            CmdStr = "07 FF " + getHexFF(ch) + " " +
                    getHexFF(PTZ_PELCO_D_COM[cmd][0]) + " " +
                    getHexFF(PTZ_PELCO_D_COM[cmd][1]) + " " +
                    getHexFF(PTZ_PELCO_D_COM[cmd][2]) + " " +
                    getHexFF(PTZ_PELCO_D_COM[cmd][3]) + " " +
                    getHexFF(chksum) + " " + ts + " 32";
        }else if ( protocol.equals("P-P") ) {
            // The checksum XORs ch, A0, the four table bytes and AF, the same A0 and AF that frame
            // the emitted bytes. Example: ch 1 with row {0,32,0,0}: 01^A0 = A1, ^20 = 81, ^AF =
            // 2E.
            int chksum = ch ^ 0xA0 ^
                    PTZ_PELCO_P_COM[cmd][0] ^
                    PTZ_PELCO_P_COM[cmd][1] ^
                    PTZ_PELCO_P_COM[cmd][2] ^
                    PTZ_PELCO_P_COM[cmd][3] ^ 0xAF;
            CmdStr = "08 A0 " + getHexFF(ch) + " " +
                    getHexFF(PTZ_PELCO_P_COM[cmd][0]) + " " +
                    getHexFF(PTZ_PELCO_P_COM[cmd][1]) + " " +
                    getHexFF(PTZ_PELCO_P_COM[cmd][2]) + " " +
                    getHexFF(PTZ_PELCO_P_COM[cmd][3]) + " " +
                    "AF " +
                    getHexFF(chksum) + " " + ts + " 32";
        } else if (protocol.equals("S-T")) {
            // Sums ch and the first six row values, then writes the one's complement of the low
            // byte as the checksum. The seventh value is emitted but not summed, and no speed byte
            // follows. Example: ch 1 with row {0,32,0,0,4,0,175} sums to 37 (0x25), and the
            // checksum is DA.
            int[] c = PTZ_SAMSUNG_T_COM[cmd];
            int chksum = ch + 0x00 + c[0]+c[1]+c[2]+c[3]+c[4]+c[5];
            CmdStr = "A0 " + getHexFF(ch) + " " + getHexFF(0x00) + " " + getHexFF(c[0]) + " " + getHexFF(c[1]) + " " + getHexFF(c[2]) +
                    " " + getHexFF(c[3]) + " " + getHexFF(c[4]) + " " + getHexFF(c[5]) + " " + getHexFF(c[6]) + " " + getHexFF(~(chksum&0xff)&0xff);
        } else if (protocol.equals("S-E")) {
            // Uses the same complement checksum over ch and all five values, but here a zero byte
            // comes before ch, the reverse of the S-T order. Example: ch 1 with row {1,32,0,0,0}
            // sums to 34 (0x22), and the checksum is DD.
            int[] c = PTZ_SAMSUNG_E_COM[cmd];
            int chksum = 0 + ch + c[0]+c[1]+c[2]+c[3]+c[4];
            CmdStr = "A0 " + getHexFF(0x00) + " " + getHexFF(ch) + " " + getHexFF(c[0]) + " " + getHexFF(c[1]) + " " + getHexFF(c[2]) +
                    " " + getHexFF(c[3]) + " " + getHexFF(c[4]) + " " + getHexFF(~(chksum&0xff)&0xff);

        }else if (protocol.equals("TVI")) {
            // Uses only the third byte of the PTZ_CONTROL_COM row, placed between fixed bytes,
            // with no computed checksum and no speed byte.
            CmdStr = "07 D0 " + getHexFF(ch) + " 55 4A " +
                    getHexFF(PTZ_CONTROL_COM[cmd][2]) +
                    " FF FF 00 23";
        }else  {
            // Sums ch, D0 and the four row bytes and keeps the low byte. Example: ch 1 with row
            // {85,75,254,255} gives 1+208+85+75+254+255 = 878 = 0x36E, written 6E.
            int chksum = ch + 0xD0 + PTZ_CONTROL_COM[cmd][0] +
                    PTZ_CONTROL_COM[cmd][1] +
                    PTZ_CONTROL_COM[cmd][2] +
                    PTZ_CONTROL_COM[cmd][3];
            CmdStr = "07 D0 " + getHexFF(ch) + " " +
                    getHexFF(PTZ_CONTROL_COM[cmd][0]) + " " +
                    getHexFF(PTZ_CONTROL_COM[cmd][1]) + " " +
                    getHexFF(PTZ_CONTROL_COM[cmd][2]) + " " +
                    getHexFF(PTZ_CONTROL_COM[cmd][3]) + " " +
                    getHexFF(chksum) + " " + ts + " 32";
        }

        // Only the spaces need escaping, because hex digits are already URL-safe.
        return CmdStr.replace(" ", "%20");
	}

    /**
     * Row indexes into every PTZ table above. They are plain mutable statics, so their values must
     * stay in step with the row order of those tables.
     */
    public static int PTZ_ZOOM_IN = 0;
    public static int PTZ_ZOOM_OUT = 1;
    public static int PTZ_FOCUS_NEAR = 2;
    public static int PTZ_FOCUS_FAR = 3;
    public static int PTZ_AUTO_TRACKING = 4;
    public static int PTZ_ZOOM_MAX = 5;
    public static int PTZ_ZOOM_IN_MORE = 6;
    public static int PTZ_ZOOM_OUT_MORE = 7;
    public static int PTZ_GOTO_PRESET1 = 8;
    public static int PTZ_GOTO_PRESET2 = 9;
    public static int PTZ_GOTO_PRESET3 = 10;
    public static int PTZ_GOTO_PRESET4 = 11;
    public static int PTZ_GOTO_PRESET5 = 12;
    public static int PTZ_GOTO_PRESET6 = 13;
    public static int PTZ_SET_PRESET1 = 14;
    public static int PTZ_SET_PRESET2 = 15;
    public static int PTZ_SET_PRESET3 = 16;
    public static int PTZ_SET_PRESET4 = 17;
    public static int PTZ_SET_PRESET5 = 18;
    public static int PTZ_SET_PRESET6 = 19;
    public static int PTZ_MOVE_LEFT_UP = 20;
    public static int PTZ_MOVE_RIGHT_UP = 21;
    public static int PTZ_MOVE_LEFT_DOWN = 22;
    public static int PTZ_MOVE_RIGHT_DOWN = 23;
    public static int PTZ_MOVE_LEFT = 24;
    public static int PTZ_MOVE_RIGHT = 25;
    public static int PTZ_MOVE_UP = 26;
    public static int PTZ_MOVE_DOWN = 27;
    public static int PTZ_STOP = 28;
    public static int PTZ_AUTO_PAN = 29;
    public static int PTZ_SMART_ZOOM = 30;
    public static int PTZ_SMART_ZOOM_10 = 31;
    public static int PTZ_SLOW_SHUTTER_PLUS = 32;
    public static int PTZ_SLOW_SHUTTER_MINUS = 33;
    public static int PTZ_FOCUS_ASSIST = 34;
    public static int PTZ_FACE_RECOG_ON = 35;
    public static int PTZ_FACE_RECOG_OFF = 36;


    /**
     * Returns 97 for a device that is neither an NVR nor a hybrid, and 98 otherwise.
     */
    static public int getRtspServerId(LiveOO obj){
        if( !obj.IsNVR && !obj.IsHybrid ) return 97;
        return 98;
    }

    /**
     * Assembles an RTSP path under /live/ from the device flags, checked in priority order: NVR
     * (or hybrid with the NVR path and DvrNetIndep true), then IP camera profile, then
     * resolution-independent stream, then DVR mobile resolution, then the general DVR branch.
     * isAudio selects the variant that carries audio. The general branch can also rewrite
     * obj.VideoFormat, so calling this method may change the device.
     */
    static public String getRtspUrl(LiveOO obj, boolean isAudio){
        String url;
        if( obj.IsNVR || (obj.IsHybridGoNvrRtspPath && obj.DvrNetIndep.equals("true")) ){
            url = "rtsp://" + obj.URI + "/live/";
            url += (isAudio) ?
                        "video_audio/ch1_ch1" :
                        "video/ch1";
            if( obj.IsMobileFormat && obj.SubStreamResolution.equals("Sub") )
                url += "/mobile";
        }else{
            url = "rtsp://" + obj.URI + "/live/";
            // Profile cameras get video or video_ulaw followed by /profileN, where N is
            // IpcamProfileUse.
            if( obj.IsIpcamProfile ){
                url += (isAudio) ?
                        "video_ulaw" :
                        "video";
                url += "/profile"+obj.IpcamProfileUse;
            }else {
                // Resolution-independent cameras add the HighResolution value as a sub-path unless
                // that value is the string false.
                if( obj.IsIpcamResolutionIndependent ){
                    url +=  (isAudio) ?
                            "h264_ulaw" :
                            "h264";
                    if( !obj.HighResolution.equals("false") ){
                        url += "/"+obj.HighResolution;
                    }
                }else {
                    // VideoFormat names the stream, and a CIF sub stream adds _cif after any audio
                    // suffix; for example, h264 with audio and CIF gives h264_ulaw_cif.
                    if( obj.IsDvrMobileResolution ) {
                        url +=  (isAudio) ? obj.VideoFormat+"_ulaw" :
                                            obj.VideoFormat;
                        if( obj.SubStreamResolution.equalsIgnoreCase("CIF") ) {
                            url += "_cif";
                        }
                    }else {
                        url +=  (isAudio) ? obj.VideoFormat+"_ulaw"  :
                                            obj.VideoFormat;
                        // Old MPEG-4 DVRs keep only the format name; the rest of this branch
                        // applies to every other DVR.
                        if (!obj.IsOldMpeg4Dvr) {
                            String HighResolution = obj.HighResolution;
                            // With separate mobile resolutions the URL is rebuilt from scratch,
                            // dropping the format appended above. true or VGA selects the VGA
                            // format with _mobile, false or QVGA selects the QVGA format with
                            // _mobile_qvga, and anything else falls back to h264. Each case also
                            // writes the chosen format back into obj.VideoFormat.
                            if (obj.SepMobileResolutionFlag) {
                                if (HighResolution.equals("true") || HighResolution.equals("VGA")) {
                                    obj.VideoFormat = obj.VGA_VideoFormat;
                                    url = "rtsp://" + obj.URI + "/live/" + obj.VGA_VideoFormat;
                                    if(isAudio) url += "_ulaw";
                                    url += "_mobile";
                                } else if(HighResolution.equals("false") || HighResolution.equals("QVGA")) {
                                    obj.VideoFormat = obj.QVGA_VideoFormat;
                                    url = "rtsp://" + obj.URI + "/live/" + obj.QVGA_VideoFormat;
                                    if(isAudio) url += "_ulaw";
                                    url += "_mobile_qvga";
                                }else{
                                    obj.VideoFormat = "h264";
                                    url = "rtsp://" + obj.URI + "/live/h264";
                                    if(isAudio) url += "_ulaw";
                                }
                            } else {
                                // In mobile format, the low resolutions (false, QVGA, CIF) add
                                // _mobile only for IP cameras; any other value is appended as a
                                // sub-path.
                                if (obj.IsMobileFormat) {
                                    if(HighResolution.equals("false")||HighResolution.equals("QVGA")||HighResolution.equals("CIF")) {
                                        url += obj.IsIPCam ? "_mobile"
                                                : "";
                                    }else{
                                        url += "/" + HighResolution;
                                    }
                                }
                                // Independent-channel devices add /ch1 last, after any resolution
                                // suffix.
                                if( obj.IsIndep) {
                                    url += "/ch1";
                                }
                            }
                        }

                    }
                }
            }
        }
        return url;
    }

    /**
     * Returns a query fragment to append to a snapshot request. A hybrid device treats channel ch
     * as an NVR channel when its 1-based IsNvrCh entry is true, and the bounds test keeps ch
     * between 1 and the array length. NVR channels get a redirect with nvr_channel, plain DVRs get
     * only the channel number, and all others get a fixed profile and CIF resolution. Example: a
     * hybrid with IsNvrCh {false,true} and ch 2 gets the redirect with nvr_channel=2.
     */
    static public String getSnapshotParam(LiveOO obj, int ch){
        boolean isNVR = false;
        if( obj.IsHybrid && obj.IsNvrCh != null && obj.IsNvrCh.length>=ch && ch>0){
            if( obj.IsNvrCh[ch-1] ){
                isNVR = true;
            }
        }
        if( obj.IsNVR || isNVR ){
            return "&profile=3&resolution=CIF&operate=redirect&nvr_channel="+ch;
        }
        if( obj.IsDVR ) return "&channel="+ch;
        return "&profile=3&resolution=CIF";
    }

    /**
     * Always starts with the redirect and direct-path parameters for ch, and NVR or GoNvr devices
     * add the camera profile when profiles are in use. Only true NVRs add a video source:
     * HighResolution Live or Record is checked first, a Live sub stream adds nothing, and anything
     * else asks for the mobile source.
     */
    static public String getNvrRedirectPath(LiveOO obj, int ch){
        String url = "&operate=redirect&nvr_channel="+ch+"&video_path=direct";
        if( obj.IsNVR || obj.IsGoNvr ){
            if( obj.IsIpcamProfile ){
                url += "&profile="+obj.IpcamProfileUse;
            }
            if( obj.IsNVR ){
                if( obj.HighResolution.equals("Live") ){
                    url += "&video_source=live";
                }else if( obj.HighResolution.equals("Record") ){
                    url += "&video_source=record";
                }else if( obj.SubStreamResolution.equals("Live") ){
                    // live sub-stream keeps the default video source
                }else{
                    url += "&video_source=mobile";
                }
            }
        }
        return url;
    }

    /**
     * For GoNvr or NVR-stream devices, maps HighResolution Sub, Live and Record to MOBILE, PC and
     * RECORD; any other value adds nothing. Other devices add RECORD only when IsDVR_RecordStream
     * is set, and otherwise the result is empty.
     */
    static public String getVideoSource(LiveOO obj){
        String url = "";
        if( obj.IsGoNvr || obj.IsSupportNvrStream ){
            if( obj.HighResolution.equals("Sub") ){
                url += "&video_source=MOBILE";
            }else if( obj.HighResolution.equals("Live") ){
                url += "&video_source=PC";
            }else if( obj.HighResolution.equals("Record") ){
                url += "&video_source=RECORD";
            }
        }else if( obj.IsDVR_RecordStream ){
            url += "&video_source=RECORD";
        }
        return url;
    }

    /**
     * Works from SubStreamResolution instead. Live gives PC; Sub, or a non-NVR device with a
     * record stream, gives MOBILE; anything else gives empty. Live is tested first, so it wins
     * over the record-stream flag.
     */
    static public String getVideoSourceMultiCut(LiveOO obj){
        String url = "";
        if( obj.SubStreamResolution.equals("Live") ){
            url += "&video_source=PC";
        }else if( obj.SubStreamResolution.equals("Sub") ||
                (!obj.IsNVR && obj.IsDVR_RecordStream)                        ){
            url += "&video_source=MOBILE";
        }
        return url;
    }

    /**
     * A fixed channel-1 frame with the type byte, followed by type + 577 with only the low 8 bits
     * kept. 577 is 0x241, so type 0 gives 41 and type 5 gives 46.
     */
    static public String getShutterCmdStr(int type) {
        int ch = 1;
        String CmdStr = "07 D0 " + getHexFF(ch) + " " +
                "55 4C D2 " + getHexFF(type) + " " +
                getHexFF(type + 577) + " 1 32";
        CmdStr = CmdStr.replace(" ", "%20");
        return CmdStr;
    }

    /**
     * Same layout as getShutterCmdStr, with a different fixed selector byte before type.
     */
    static public String getIriCmdStr(int type) {
        int ch = 1;
        String CmdStr = "07 D0 " + getHexFF(ch) + " " +
                "55 4C D3 " + getHexFF(type) + " " +
                getHexFF(type + 577) + " 1 32";
        CmdStr = CmdStr.replace(" ", "%20");
        return CmdStr;
    }

    /**
     * Same layout again, with its own selector byte before type.
     */
    static public String getLedCmdStr(int type) {
        int ch = 1;
        String CmdStr = "07 D0 " + getHexFF(ch) + " " +
                "55 4C CF " + getHexFF(type) + " " +
                getHexFF(type + 577) + " 1 32";
        CmdStr = CmdStr.replace(" ", "%20");
        return CmdStr;
    }

    /**
     * Maps a touch point to a cell of a 16 by 12 grid and packs it into one byte, with the row in
     * the high nibble and the column in the low nibble. ration_x and ration_y are the view size: x
     * is divided by ration_x/16, y by ration_y/12, and each is masked to four bits. Example: a 640
     * by 480 view and point (200,100) give 200/40 = 5 and 100/40 = 2, so the byte is 0x25.
     */
    static public String getDvrPtzHotPointStr(int x, int y, int ration_x, int ration_y, int ch) {
        if( ration_x/16 > 0  ){
            x = x/( ration_x/16 );
            x &= 0x0F;
        }else{
            x = x/1;
            x &= 0x0F;
        }

        if( ration_y/12 > 0   ){
            y = y/( ration_y/12 );
            y &= 0x0F;
        }else{
            y = y/1;
            y &= 0x0F;
        }

        // After packing, x holds the combined byte used in both the frame and the checksum below.
        y = y << 4;
        y += x;
        x = y;

        // The checksum adds ch, D0, 3C, 52, the packed byte and FF, keeping the low byte. For ch 1
        // and byte 0x25: 1+208+60+82+37+255 = 643 = 0x283, written 83.
        String CmdStr = "07 D0 " + getHexFF(ch) + " " +
                "3C 52 " + getHexFF(x) + " FF " +
                getHexFF(ch+0xD0+0x3C+0x52+x+0xFF)  + " " +
                "01 32 ";

        CmdStr = CmdStr.replace(" ", "%20");
        return CmdStr;
    }

    /**
     * Formats the low 8 bits as two uppercase hex digits, so -1 gives FF, 256 gives 00 and 10
     * gives 0A.
     */
    static public String getHexFF(int val) {
		String ret = Integer.toString(val & 0xFF, 16).toUpperCase(Locale.getDefault());
		if (ret.length() < 2) ret = "0" + ret;
		return ret;
	}

	/**
	 * Decodes pairs of hex digits into bytes, so 0A1F gives {10, 31}. The text must have even
	 * length, because for an odd length the last charAt(i+1) throws. Character.digit returns -1
	 * for a non-hex character, and that -1 goes into the byte arithmetic.
	 */
	static public byte [] getByteFF(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

    /**
     * False for null or empty input; otherwise the whole text must match the platform's email
     * address pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target)
                && Patterns.EMAIL_ADDRESS.matcher(target)
                .matches();
}

    /**
     * Flags empty text and any text containing one of three fixed tokens. Two of these tokens
     * split records and fields in the stored device list (see UpdateDeviceDataPref), so such text
     * would split differently when read back. A null str throws.
     */
    static public boolean CheckInputInvalid(String str) {
        boolean invalid = false;
        if (str.equals(""))
            invalid = true;
        else {
            if( str.indexOf("###ROWAN###") >= 0
                    || str.indexOf("@@@ROWAN@@@") >= 0
                    || str.indexOf("%%%ROWAN%%%") >= 0
                    )
                invalid = true;
        }

        return invalid;
    }

    /**
     * With showToast fixed to true, the guard returns unless DEBUG is on or LogCnt is exactly 5.
     * Native heap bytes are divided by 1048576 to give whole megabytes, so 52,428,800 bytes shows
     * as 50MB.
     */
    public static void getUsedMemory(Context ctx, String strComment) {
        boolean showToast = true;
        if (!DEBUG && showToast && LogCnt != 5) {
            return;
        }
        try {
            long start = Debug.getNativeHeapAllocatedSize() / 1048576L;
            String strMemory = strComment + "Memory used: "
                    + (int) start + "MB";
            if (showToast) {
                toastShow(Toast.makeText(ctx, strMemory, Toast.LENGTH_SHORT));
            }
            Log.v("MMM", strMemory );
        }catch ( Exception e ){}
    }

    /**
     * A null context is ignored, and any exception from building or showing the toast is
     * swallowed.
     */
    public static void showToast(Context ctx, String msg) {
        if( ctx != null ){
            try {
                toastShow( Toast.makeText(ctx, msg, Toast.LENGTH_SHORT ));
            } catch (Exception e) { }
        }
    }

    public static void showToast(Context ctx, int resID) {
        if( ctx != null ){
            try {
                toastShow( Toast.makeText(ctx, resID, Toast.LENGTH_SHORT) );
            } catch (Exception e) { }
        }
    }

    public static void showToast(Context ctx, String msg, LiveOO obj) {

        if( ctx != null ){
            try {
                if( obj != null ){
                    msg += "\n" + obj.Title;
                    String strIP = obj.URI;
                    if( strIP.indexOf("127.0.0.1") != -1 )  strIP = obj.Title;
                    msg += "\n("+strIP+")";
                }
                toastShow( Toast.makeText(ctx, msg, Toast.LENGTH_LONG ) );
            } catch (Exception e) { }
        }
    }

    /**
     * Resolves the string resource to text first, then delegates to the text version.
     */
    public static void showToast(Context ctx, int msg, LiveOO obj) {

        if( ctx != null ){
            try {
                String str = ctx.getString(msg);
                showToast(ctx, str, obj);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public static void showUnknowToast(Context ctx) {
        if( ctx != null ){
            try{
                toastShow( Toast.makeText(ctx, R.string.msg_unknown_err, Toast.LENGTH_SHORT) );
            }catch ( Exception e ){ }
        }
    }

    /**
     * Created when the class loads, on the loading thread's looper. Its toast reads mLiveOO when
     * the message is handled, not when it is sent, so a later call can change which device is
     * shown.
     */
    private static Handler myShowToastHandler = new Handler(){
        @Override
        public void handleMessage( Message msg){
            showToast( (Context)msg.obj, msg.arg1, mLiveOO );
        }
    };

    /**
     * Posts the toast through the handler so it runs on the handler's thread. arg1 carries the
     * string resource shown, obj carries the context, and the device goes into mLiveOO for the
     * handler to read; handleMessage does not use what.
     */
    static public void showToastHandler( Context ctx, int what, int errNo, LiveOO obj ){
        mLiveOO = obj;
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = errNo;
        msg.obj = ctx;
        myShowToastHandler.sendMessage( msg );
    }
    
	/**
	 * Expects a reply of at least two lines: a status code, then a message. Null or a single line
	 * counts as an error with no toast. A first line other than 0 shows the second line as a toast
	 * and counts as an error. Example: 3 followed by Bad password shows Bad password and returns
	 * true; 0 followed by OK returns false.
	 */
	static public boolean isErr(Context ctx, String sz) {
		if(sz == null) return true;
        String[] sa = sz.split("\n");
        
        if(sa.length < 2) return true; // Index err        
        if( !sa[0].equalsIgnoreCase("0") && sa[1] != null ){
            toastShow( Toast.makeText( ctx, sa[1], Toast.LENGTH_SHORT));
            return true; // Response err
        }
        return false;
    }

    /**
     * Same rule as isErr, with no UI; any exception while checking also counts as an error.
     */
    static public boolean isErrNoToast(String sz) {
        boolean ret = true;
        try {
            if (sz == null) return ret;
            String[] sa = sz.split("\n");

            if (sa.length < 2) return ret; // Index err
            if (!sa[0].equalsIgnoreCase("0") && sa[1] != null) {
                return ret; // Response err
            }
            ret = false;
        } catch (Exception e) {

        }
        return ret;
    }
    
    /**
     * One OK button that only dismisses the dialog. Any failure, such as a context that cannot
     * host a dialog, is silently ignored.
     */
    static public void showAlarmDialog(Context context, String title, String msg) {
        try {
            NewAlertDialogBuilder( context ).setTitle(title).setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) { }
    }
    
    /**
     * Resource-id form of showAlarmDialog, with the same silent failure.
     */
    static public void showAlarmDialog(Context context, int resIDTitle, int resIDMessage) {
        try {
            NewAlertDialogBuilder( context ).setTitle(resIDTitle)
                    .setMessage(resIDMessage).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) { }
    }
	
    /**
     * Tries each key in order and returns the text after the first key found, up to the next
     * newline. Example: text a=1 and b=2 on separate lines, with keys {x=, b=}, returns 2. When a
     * found key has no newline after it, substring throws and defaultStr is returned, unlike
     * getCgiVal, which appends a newline.
     */
    static public String getCgiValWithDefaultArr(String sb, String[] parStrs, String defaultStr) {
		try {
            if (sb == null) return defaultStr;
            if (parStrs.length < 1) return defaultStr;
            for (int i = 0; i < parStrs.length; i++) {
                if (sb.toString().indexOf(parStrs[i]) != -1) {
                    int pos = sb.toString().indexOf(parStrs[i]) + parStrs[i].length();
                    int posEnd = sb.toString().indexOf("\n", pos);
                    return sb.toString().substring(pos, posEnd);
                }
            }
        }catch ( Exception e ){
             e.printStackTrace();
        }
        return defaultStr;
    }
    
	/**
	 * Collects every line that starts with the channel's Ezum.CHn. prefix, each followed by a
	 * newline, scanning from the first occurrence onward. Returns null when the prefix is absent,
	 * when it is followed directly by a newline (getCgiVal gives empty), or when parsing throws.
	 * Example: ch 2 with lines Ezum.CH2.items=a,b, Ezum.CH2.mode=1 and other=3 returns the first
	 * two lines.
	 */
	static public String getEZumString( String sz, int ch ){
        try {
            String ret = null;
            String parStr = "Ezum.CH" + ch + ".";
            String vStr = getCgiVal(sz, parStr);
            if (vStr.equals("")) return ret;

            parStr = sz.substring(sz.indexOf(parStr));
            String[] value = parStr.split("\n");

            ret = "";
            for (int i = 0; i < value.length; i++) {
                if (value[i].indexOf("Ezum.CH" + ch + ".") == 0) {
                    ret+=(value[i]+"\n");
                }
            }
            return ret;
        }catch ( Exception e ){
            Log.e("GGG", "e="+e.toString() );
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Reads the comma-separated items value for channel ch and compares val with each entry,
	 * ignoring case. Example: items=Zoom,Focus with val focus returns true. An absent or empty
	 * value returns false, and entries are not trimmed, so a space after a comma prevents a match.
	 */
	static public boolean getEZumBtn( String szEzum, int ch, String val ){
		
		String itemValue = getCgiVal(szEzum, "Ezum.CH" + ch + ".items=");
		if (itemValue.equals("")) return false;
        String[] items = itemValue.split(",");
        for(int i=0;i<items.length ;i++){
            if( items[i].equalsIgnoreCase(val) )
                return true;
        }
		return false;
	}

    /**
     * Single-key form: returns defaultStr for null text, a missing key, or a key with no newline
     * after it.
     */
    static public String getCgiValWithDefault(String sb, String parStr, String defaultStr) {
        try {
            if (sb == null) return defaultStr;
            if (sb.toString().indexOf(parStr) != -1) {
                int pos = sb.toString().indexOf(parStr) + parStr.length();
                int posEnd = sb.toString().indexOf("\n", pos);
                return sb.toString().substring(pos, posEnd);
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }
        return defaultStr;
    }

    /**
     * Returns the text between the first occurrence of parStr and the next newline. It returns
     * empty when either argument is null or the key is missing. When the key is on the last line
     * with no trailing newline, a newline is appended so the value still reads to the end.
     * Example: a=1 and b=2 on two lines with key b= returns 2.
     */
    static public String getCgiVal(String sb, String parStr) {
        try {
            if (sb == null || parStr == null ) return "";
            if (sb.toString().indexOf(parStr) != -1) {
                int pos = sb.toString().indexOf(parStr) + parStr.length();
                int posEnd = sb.toString().indexOf("\n", pos);
                // indexOf returns -1 when no newline follows, and -1 is always below pos.
                if( posEnd < pos ){
                    sb += "\n";
                    posEnd = sb.toString().indexOf("\n", pos);
                }
                return sb.toString().substring(pos, posEnd);
            }
        }catch ( Exception e ) {
            Log.e("Cloud", "PelmetraLib getCgiVal() sb=" + sb);
            Log.e("Cloud", "parStr=" + parStr);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Variant that ends the value at the next semicolon. There is no catch here, so callers must
     * pass non-null text with a semicolon somewhere after the key.
     */
    static public String getCgiVal(String sb, String parStr, String s) {
        if (sb.toString().indexOf(parStr) != -1) {
            int pos = sb.toString().indexOf(parStr) + parStr.length();
            int posEnd = sb.toString().indexOf(";", pos);
            return sb.toString().substring(pos, posEnd);
        }
        return "";
    }
    
	/**
	 * Returns the text between the first szStart and the next szEnd after it; for example,
	 * <a>x</a> with <a> and </a> gives x. A missing start, a missing end, or null text all give
	 * empty.
	 */
	static public String getParseVal(String sz, String szStart, String szEnd) {
		try{
        	if(sz.toString().indexOf(szStart) == -1)
        		return "";
        	                    
            int pos = sz.toString().indexOf(szStart) + szStart.length();
            int posEnd =  sz.toString().indexOf(szEnd, pos);
            
            return sz.toString().substring(pos, posEnd);
        }catch( Exception e){
        }
        return "";
    }

    /**
     * Same as showAlarmDialog, with an alert icon.
     */
    static public void showAlarmDialogOK(Context context, String title, String msg) {
        try {
            NewAlertDialogBuilder( context ).setIcon(
                    R.drawable.ic_dialog_alert_holo_light).setTitle(title).setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) { }
    }
    
    /**
     * Resource-id form with the info icon; any failure is ignored.
     */
    static public void showAlertDialogOK(Context context, int resIDTitle, int resIDMessage) {
        try {
            NewAlertDialogBuilder( context ).setIcon(
                    R.drawable.ic_dialog_info).setTitle(resIDTitle).setMessage(resIDMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) { }
    }

	/**
	 * Text form with the info icon; any failure is ignored.
	 */
	static public void showAlertDialogOK(Context context, String title, String msg) {
		try {
			NewAlertDialogBuilder( context ).setIcon(
					R.drawable.ic_dialog_info).setTitle(title).setMessage(msg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} catch (Exception e) { }
    }
    
    /**
     * Exact, case-sensitive match against the PTZ camera list; input must not be null.
     */
    static public boolean isIpCamPtzDevice(String input) {
        boolean found = false;
        for (int i = 0; i < IPCAM_PTZ_DEV.length; i++) {
            if (input.equals(IPCAM_PTZ_DEV[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Exact match against OLD_DVR_DEP_DEV, the list used for per-channel settings on older DVRs.
     */
    static public boolean isDvrDepSetChDevice(String myPID) {
        boolean found = false;
        for (int i = 0; i < OLD_DVR_DEP_DEV.length; i++) {
            if ( myPID.equals(OLD_DVR_DEP_DEV[i]) ) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Exact match against DVR_DEP_DEV.
     */
    static public boolean isDvrDepDevice(String myPID) {
        boolean found = false;
        for (int i = 0; i < DVR_DEP_DEV.length; i++) {
            if ( myPID.equals(DVR_DEP_DEV[i]) ) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Exact match against DVR_SOLO_DEV.
     */
    static public boolean isDvrSolo(String myPID) {
        boolean found = false;
        for (int i = 0; i < DVR_SOLO_DEV.length; i++) {
            if (myPID.equals(DVR_SOLO_DEV[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Exact match against DVR_OSD_DEV, which has a single entry.
     */
    static public boolean isDvrOsd(String type) {
        boolean found = false;
        for (int i = 0; i < DVR_OSD_DEV.length; i++) {
            if (type.equals(DVR_OSD_DEV[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Finds the model's position in AVC_WEB_SERVER_ARR0, a table from an implemented interface,
     * using only the first match. Positions past 84 count as independent outright; earlier
     * positions count only if the model is also in OLD_DVR_INDEP. A model absent from the table
     * returns false.
     */
    static public boolean isOldDvrChIndep(String myPID) {
        for( int i = 0 ; i < AVC_WEB_SERVER_ARR0.length ; i ++ ){
            if( myPID.equals(AVC_WEB_SERVER_ARR0[i])){
                if( i > 84 ){
                    return true;
                }
                Log.i("KKK", "iii isOldDvrChIndep() i=" + i + ", myPID=" + myPID);
                return isOldDvrButIndep(myPID);
            }
        }
        return false;
    }

    /**
     * Exact match against OLD_DVR_INDEP.
     */
    static public boolean isOldDvrButIndep(String myPID) {
        boolean found = false;
        for (int i = 0; i < OLD_DVR_INDEP.length; i++) {
            if (myPID.equals(OLD_DVR_INDEP[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Exact match against DVR_793_DEV.
     */
    static public boolean isDvr793Device(String myPID) {
        boolean found = false;
        for (int i = 0; i < DVR_793_DEV.length; i++) {
            if (myPID.equals(DVR_793_DEV[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Exact match against OLD_DVR_JPEG_DEV.
     */
    static public boolean isOldJpegDvr(String model) {
        boolean found = false;
        for (int i = 0; i < OLD_DVR_JPEG_DEV.length; i++) {
            if (model.equals(OLD_DVR_JPEG_DEV[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * True only when the model string contains MP4DVR and the type is in any of the 4, 8 or 16
     * channel lists. Each break leaves only its own loop, so later lists are still scanned, which
     * does not change the result.
     */
    static public boolean isOldMpeg4Dvr(String model, String type) {
        boolean found = false;
        if (model.indexOf("MP4DVR") != -1) {
            for (int i = 0; i < OLD_DVR_4CH_DEV.length; i++) {
                if (type.equals(OLD_DVR_4CH_DEV[i])) {
                    found = true;
                    break;
                }
            }
            for (int i = 0; i < OLD_DVR_8CH_DEV.length; i++) {
                if (type.equals(OLD_DVR_8CH_DEV[i])) {
                    found = true;
                    break;
                }
            }
            for (int i = 0; i < OLD_DVR_16CH_DEV.length; i++) {
                if (type.equals(OLD_DVR_16CH_DEV[i])) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
    
    /**
     * Checks the 4, 8 and 16 channel lists in that order and returns the first match. Unknown
     * types also give 4, so this result alone cannot tell an unknown type from a 4-channel one.
     */
    static public int getOldDvrCH(String type) {
        for( int i = 0 ; i < OLD_DVR_4CH_DEV.length ; i ++ ){
            if( type.equals( OLD_DVR_4CH_DEV[i] )){
                return 4;
            }
        }
        for( int i = 0 ; i < OLD_DVR_8CH_DEV.length ; i ++ ){
            if( type.equals( OLD_DVR_8CH_DEV[i] )){
                return 8;
            }
        }
        for( int i = 0 ; i < OLD_DVR_16CH_DEV.length ; i ++ ){
            if( type.equals( OLD_DVR_16CH_DEV[i] )){
                return 16;
            }
        }
        return 4;
    }
    
    /**
     * Returns 1, 2 or 4 from the first audio list that contains the type, or 0 when none does.
     */
    static public int getOldDvrAudioCH(String type) {
        for( int i = 0 ; i < OLD_DVR_1CH_AUDIO_DEV.length ; i ++ ){
            if( type.equals( OLD_DVR_1CH_AUDIO_DEV[i] )){
                return 1;
            }
        }
        for( int i = 0 ; i < OLD_DVR_2CH_AUDIO_DEV.length ; i ++ ){
            if( type.equals( OLD_DVR_2CH_AUDIO_DEV[i] )){
                return 2;
            }
        }
        for( int i = 0 ; i < OLD_DVR_4CH_AUDIO_DEV.length ; i ++ ){
            if( type.equals( OLD_DVR_4CH_AUDIO_DEV[i] )){
                return 4;
            }
        }
        return 0;
    }

    /**
     * Returns a value from from to to inclusive: nextInt(to - from + 1) gives 0 to to - from, and
     * from is then added, so (3, 5) gives 3, 4 or 5. Each call builds a generator seeded with the
     * current millisecond, and the 2 ms sleep means two calls in a row on one thread see different
     * seeds. to must not be below from, and a span wider than the int range overflows the bound.
     */
    static public int getRandomInt(int from, int to){
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Random randomGen = new Random( System.currentTimeMillis() );
        return randomGen.nextInt( to - from + 1 ) + from;
    }

    /**
     * Formats today in the default locale as year-month-day and replaces the dashes with %20, so
     * the three fields arrive in a URL separated by encoded spaces.
     */
    static public String getNowDate(){
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        return dateFmt.format( date ).replace("-", "%20");
    }

    /**
     * month is 1-based and is converted to Calendar's 0-based month. The day is set to 1 first, so
     * today's day of the month cannot push a shorter month over into the next when the month is
     * set. Example: February of a leap year gives 29, and month 4 gives 30.
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);

        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns seconds since 1970 shifted by the local zone offset, including daylight saving, so
     * the number reads as local wall time treated as if it were UTC. In a zone at UTC+8 the result
     * is 28,800 above the true epoch seconds.
     */
    static public long getPhoneLocalSecs(){
        Calendar cal = Calendar.getInstance();
        Calendar PhoneTime  = new GregorianCalendar();
        PhoneTime.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        long dvrtime =PhoneTime.getTime().getTime();
        dvrtime += cal.getTimeZone().getOffset(dvrtime);

        return dvrtime / 1000;
    }

    /**
     * Parses text of the form yyyy/MM/dd HH:mm:ss in the local zone and adds the zone offset,
     * giving the same local-as-UTC seconds as getPhoneLocalSecs. Null gives 0. Callers must pass
     * text in that pattern: a parse failure is caught, but setTime then receives null and throws.
     */
    static public long get1970SecsFromTime( String str ){
        if(str == null) return 0;
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        Date date = null;
        try{
            date = df.parse( str );
        }catch(ParseException e){ }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime( date );
        long dvrtime =cal1.getTimeInMillis();
        dvrtime += cal1.getTimeZone().getOffset(dvrtime);

        return dvrtime / 1000;
    }
    
    /**
     * Reverses get1970SecsFromTime: it subtracts the zone offset from the local-as-UTC value
     * before formatting, so the text shows the clock time that was encoded. The input must be
     * decimal digits, or parseLong throws.
     */
    static public String getTimeFrom1970Secs( String str ){
        if(str == null) return null;
        long realSecs = Long.parseLong( str, 10 );

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        realSecs *= 1000;
        realSecs -= tz.getOffset( realSecs );
        cal.setTimeInMillis( realSecs );
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        return df.format( cal.getTime() );
    }

    /**
     * Treats secs as true epoch seconds and formats them in the local zone without any offset
     * adjustment.
     */
    static public String getTimeFrom1970SecsReal( long secs ){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( secs*1000 );
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        return df.format( cal.getTime() );
    }

    /**
     * Converts local-as-UTC seconds to true epoch milliseconds by subtracting the zone offset, so
     * in a UTC+8 zone 28800 becomes 0. The Calendar round trip returns the same number.
     */
    static public long getTimeInMillisReal( long secs ){
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        long dd = secs*1000;
        dd -= tz.getOffset( dd );
        cal.setTimeInMillis( dd );
        return cal.getTimeInMillis();
    }

    /**
     * Same conversion, returned as a Calendar; 0 means no time and gives null.
     */
    static public Calendar getCalendarFrom1970Secs( long secs ){
        if(secs == 0) return null;
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        long dd = secs * 1000;
        dd -= tz.getOffset( dd );
        cal.setTimeInMillis( dd );
        return cal;
    }

    /**
     * Current local time truncated to the start of the hour, so 14:37:52 becomes 14:00:00.
     * Milliseconds are not cleared, but the pattern does not show them.
     */
    static public String getDefaultTime(){
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), 0, 0);
        return df.format( cal.getTime()  );
    }

    static public String getCurrentTime(){
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        Date date = Calendar.getInstance().getTime();
        return df.format( date );
    }

    /**
     * Returns the compareTo of the two parsed times: negative when start is earlier, 0 when they
     * are equal, positive when it is later. Both values must parse; after a parse failure the
     * exception is printed, but the null date then makes the comparison throw.
     */
    static public int isStartEndRange(String start, String end){
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        Date s = null;
        Date e = null;
        try {
            s = df.parse( start );
            e = df.parse( end );
        } catch ( Exception ee) { ee.printStackTrace(); }
        return s.compareTo( e );
    }

    /**
     * Parses the time, adds min minutes through Calendar so the hour, day and month carry over,
     * and formats it back. For example, 23:50:00 plus 15 gives 00:05:00 on the next day. A
     * negative min subtracts, and unparseable input gives empty text.
     */
    static public String addMinute(String input, int min){
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        Date s = null;
        try {
            s = df.parse( input );
        } catch ( Exception ee) { ee.printStackTrace(); }

        if( s == null ) return "";

        Calendar cal = Calendar.getInstance();
        cal.setTime(s);
        cal.add(Calendar.MINUTE, min);

        return df.format( cal.getTime() );
    }

    /**
     * Same as addMinute, working in seconds.
     */
    static public String addSecond(String input, int s){
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        Date date = null;
        try {
            date = df.parse( input );
        } catch ( Exception ee) { ee.printStackTrace(); }

        if( date == null ) return "";

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, s);

        return df.format( cal.getTime() );
    }

    /**
     * Falls back to the current time for null, empty or unparseable text instead of failing.
     */
    static public Calendar getCalendar(String str){
        Calendar cal = Calendar.getInstance();
        if(str == null || str.equals("")) return cal;
        DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.getDefault() );
        Date s = null;
        try {
            s = df.parse( str );
        } catch ( Exception ee) { }

        if( s == null ) return cal;
        cal.setTime( s );
        return cal;
    }

    /**
     * Labels CH1 to CHn; zero, negative and 1 all give the single label CH1.
     */
    static public String[] getChArr(int chNum){
        if( chNum <= 1 ) return new String[]{"CH1"};
        String[] chArr = new String[chNum];
        for(int i = 0 ; i < chNum ; i ++) chArr[i] = "CH"+(i+1);
        return chArr;
    }
   
    static public boolean CanAllocateLargeHeap() {
        return Build.VERSION.SDK_INT >= 15;
    }

    /**
     * Level 26 and above require a notification channel, so those levels use the channel-based
     * builder; lower levels use the older one.
     */
    static public void SetOnNotifyBarClickToGoPB(Context ctx, Intent i, String title, String text, String infoTxt,
                                          String bVibrator, int notificationId){
        if( SDK_API_26 ) SetOnNotifyBarClickToGoPB_Oreo(ctx, i, title, text, infoTxt, bVibrator, notificationId);
        else SetOnNotifyBarClickToGoPB_New(ctx, i, title, text, infoTxt, bVibrator, notificationId);
    }

    /**
     * Registers a high-importance channel with a fixed id before posting; registering an existing
     * id again is accepted by the platform. The pending intent uses request code 0 with
     * FLAG_UPDATE_CURRENT, so an equal intent reuses one pending intent and takes the newest
     * extras. Vibration is set when bVibrator is empty or true, and any other text leaves it off;
     * the pattern waits 100 ms, then vibrates for 200 ms.
     */
    @TargetApi(Build.VERSION_CODES.O)
    static private void SetOnNotifyBarClickToGoPB_Oreo(Context ctx, Intent i, String title, String text, String infoTxt,
                                                 String bVibrator, int notificationId) {

        NotificationChannel mChannel = null;
        String CHANNEL_ID = "8072000";
        String name = "Channel Love";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        final NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(mChannel);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_small)
                .setLargeIcon(
                        BitmapFactory.decodeResource(ctx.getResources(),
                                R.drawable.icon)).setWhen(
                        System.currentTimeMillis()).setContentTitle(title)
                .setContentText(text).setContentInfo(infoTxt).setChannelId(CHANNEL_ID);

        Notification notification = builder.getNotification();
        if ("".equals(bVibrator) || "true".equals(bVibrator)) {
            long[] vibrate = { 100, 200, 0, 0 }; // OFF/ON/OFF/ON...
            notification.vibrate = vibrate;
        }

        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Pre-channel version of the same notification, with the same pending-intent and vibration
     * rules.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static private void SetOnNotifyBarClickToGoPB_New(Context ctx, Intent i, String title, String text, String infoTxt,
                                                      String bVibrator, int notificationId) {

        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_small)
                .setLargeIcon(
                        BitmapFactory.decodeResource(ctx.getResources(),
                                R.drawable.icon)).setWhen(
                        System.currentTimeMillis()).setContentTitle(title)
                .setContentText(text).setContentInfo(infoTxt);

        Notification notification;

        notification = builder.getNotification();

        if ("".equals(bVibrator) || "true".equals(bVibrator)) {
            long[] vibrate = { 100, 200, 0, 0 }; // OFF/ON/OFF/ON...
            notification.vibrate = vibrate;
        }

        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Records whether Wi-Fi and mobile data are each connected in the shared flags, then returns
     * true if any network of any type is connected. The flags are updated even when the method
     * returns false.
     */
    static public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager conMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo NetMyWifi = conMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo NetMyMobile = conMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        isWiFiUsing = false;
        if (NetMyWifi != null && NetMyWifi.isConnected()) {
            isWiFiUsing = true;
        }
        
        isMobileNetworkUsing = false;
        if(NetMyMobile != null && NetMyMobile.isConnected()){
        	isMobileNetworkUsing = true;
        }

        if (conMgr != null) {
            NetworkInfo[] info = conMgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the last probe saw mobile data without Wi-Fi, the device IP starts with
     * 192.168., and the last HTTP request timed out with 408. It only reads shared results, so
     * isNetworkAvailable and an HTTP call must have run first. Any exception, such as a null IP,
     * gives false.
     */
    static public boolean isUseMobileLink_192_168(Context ctx, LiveOO obj) {
        try {
            boolean is192_168 = false;
            String IP = obj.IP;
            int idx = IP.indexOf("192.168.");
            if (idx == 0) is192_168 = true;

            boolean isTimeout = iResponseStatusCode == 408;
            LOG(LL.V, TAG, "Net Mobile -> " + isMobileNetworkUsing + ", WiFi -> " + isWiFiUsing);
            LOG(LL.V, TAG, "is192_168 -> " + is192_168 + " index=" + idx);
            LOG(LL.V, TAG, "isTimeout -> " + isTimeout + ", iResponseStatusCode -> " + iResponseStatusCode);

            if (isMobileNetworkUsing && !isWiFiUsing && is192_168 && isTimeout) {
                return true;
            }
        }catch (Exception e){ e.printStackTrace(); }

        return false;
    }

    /**
     * A valid name has at least one character before the final dot, none of the path or wildcard
     * characters, and ends in .xml in any case. For example, cfg.XML is valid, while a/b.xml and
     * .xml are not. The method returns true for an invalid name.
     */
    static public boolean isFileNameInvalid( String FileName ) {
        boolean Invalid = true;
        String pattern = "^[^\\\\/\\:\\*\\?\"\\<\\>\\|]+\\.[xX][mM][lL]$" ;

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(FileName);

        if (m.matches()) {
            Invalid = false;
        }
        return Invalid;
    }

    /**
     * Removes newlines and percent-encodes only the listed characters; others such as %, & and +
     * pass through unchanged, so a b,c becomes a%20b%2Cc.
     */
    static public String MyURLEncoder(String sz) {
		return sz.replace("\n", "").replace(",", "%2C").replace("#", "%23").replace("?", "%3F").replace("^", "%5E")
				.replace("!", "%21").replace("\"", "%22").replace("$", "%24").replace("'", "%27").replace(" ", "%20");
	}

    /** Escapes text for a quoted JavaScript string: the backslash first, then the apostrophe and the double quote. */
    static public String JsStringEscape(String sz) {
		// The order matters: escaping the backslash last would double the backslashes just added
		// before quotes, turning it's into it\\'s instead of it\'s.
		return sz.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

    /**
     * Form-encodes as UTF-8, so a space becomes + and a slash becomes %2F.
     */
    static public String URLEncoder(String sz) {
        try {
            return java.net.URLEncoder.encode(sz, "utf-8");
        } catch (UnsupportedEncodingException e1) { }
        return sz;
    }
    
    /**
     * Valid text is non-empty and contains no & or ;. Empty text is invalid.
     */
    static public boolean isRuleEditInvalid(String inStr) {
        boolean Invalid = true;
        String pattern = "^[^\\&\\;]+$" ;

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(inStr);

        if (m.matches()) {
            Invalid = false;
        }
        return Invalid;
    }

    /**
     * Like isRuleEditInvalid, but also rejects < and >.
     */
    static public boolean isRuleNameInvalid(String inStr) {
        boolean Invalid = true;
        String pattern = "^[^\\&\\;\\<\\>]+$" ;

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(inStr);

        if (m.matches()) {
            Invalid = false;
        }
        return Invalid;
    }

    /**
     * Rejects &, < and >, and also rejects empty text.
     */
    static public boolean isUserNameInvalid(String inStr) {
        boolean Invalid = true;
        String pattern = "^[^\\&\\<\\>]+$" ;

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(inStr);

        if (m.matches()) {
            Invalid = false;
        }
        return Invalid;
    }
    
    /**
     * Strips exactly the characters isUserNameInvalid rejects, so the result passes that check
     * whenever it is not empty.
     */
    static public String filterUserNameRule(String inStr) {
        inStr = inStr.replace("&", "");
        inStr = inStr.replace("<", "");
        inStr = inStr.replace(">", "");
        return inStr;

    }
      
    
    /**
     * Valid only when the whole text is four dot-separated parts, each 0 to 255, with up to three
     * digits, so leading zeros such as 010 are allowed. A part of 256, or only three parts, fails.
     */
    static public boolean isIPRuleInvalid(String inStr) {
        boolean Invalid = true;
        String pattern = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(inStr);

        if (m.matches()) {
            Invalid = false;
        }
        return Invalid;
    }

    /**
     * Performs a blocking DNS lookup and joins the address bytes as unsigned decimals with dots,
     * so an IPv6 result gives sixteen numbers. An unknown host returns the input unchanged.
     */
    static public String GetIPAddressFromHostname(String hostname) {
        String ipaddress = "";
        try {
            InetAddress inetAddress = InetAddress.getByName(hostname);
            byte[] addressBytes = inetAddress.getAddress();
            for (int i = 0; i < addressBytes.length; i++) {
                int b = addressBytes[i] & 0xFF;
                if (i > 0) ipaddress += ".";
                ipaddress += b;
            }
        } catch (UnknownHostException e) {
            Log.e("QQ", "Host not found: " + e.getMessage());
            ipaddress = hostname;
        }

        return ipaddress;
    }

    /**
     * A loose check: the text must contain a dash after its first character and no dot anywhere,
     * so any dotted address or domain fails.
     */
    static public boolean isUuidFormat(String sz) {
        if (sz != null && sz.indexOf("-") > 0 && sz.indexOf(".") < 0) return true;
        return false;
    }

    static public boolean isIPAddressInvalid(LiveOO o, String ip){
        boolean Invalid = true;
        if( o.IsQRCode ) {
            if (isUuidFormat(ip)) {
                Invalid = false;
            }
            return Invalid;
        }

        Pattern domainPattern = Pattern.compile("^[a-zA-Z0-9_-]+([\\.][a-zA-Z0-9_-]+)+$");
        Pattern ipPattern = Pattern.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");

        Matcher domainMatcher = domainPattern.matcher(ip);
        Matcher ipMatcher = ipPattern.matcher(ip);

        if (domainMatcher.matches()) {
            String[] szAry = ip.split("\\.");
            for( int i = 0 ; i < szAry.length ; i ++) {
                if( !isNumber( szAry[i] ) ){
                    return false; // host name
                }
            }

            // all parts numeric: must be a valid IPv4 address
            if (ipMatcher.matches()) {
                Invalid = false;
            }
        }

        return Invalid;
    }

    /**
     * Valid text is non-empty and contains only letters, digits, underscore and dash.
     */
    static public boolean isSsidInvalid(String str){
        boolean Invalid = true;
        String pattern = "^[a-zA-Z0-9_-]+$" ;
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(str);

        if (m.matches()) {
            Invalid = false;
        }
        return Invalid;
    }

    /**
     * Valid text is non-empty and contains only ASCII letters and digits.
     */
    static public boolean isPasswordInvalid(String str) {
        boolean Invalid = true;
        String pattern = "^[a-zA-Z0-9]+$" ;

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(str);

        if (m.matches()) {
            Invalid = false;
        }
        return Invalid;
    }

    /**
     * Accepts anything Integer.parseInt accepts, including a leading sign; values outside the int
     * range count as not numbers.
     */
    static private boolean isNumber(String s){
        try{
            Integer.parseInt(s);
        }catch (NumberFormatException e){
            return false;
        }
        return true;
    }

    /**
     * Zero-pads to three digits for 0 to 999, so 7 gives 007 and 42 gives 042; 1000 and above give
     * 0. Negative numbers are below 10 and get 00 prepended, so -5 gives 00-5.
     */
    static public String getOneStr(int num){
        String s = "";
        if(num < 10) s = "00"+num;
        else if(num < 100) s = "0"+num;
        else if(num < 1000) s = ""+num;
        else s = "0";
        return s;
    }

    /**
     * Hashes the string's bytes in the platform default charset and keeps only the first 10 of the
     * 16 digest bytes, giving 20 uppercase hex characters. Masking with 0x7F and then adding 128
     * for negative bytes equals masking with 0xFF, so each byte maps to 0 to 255. This differs
     * from getMD5Str, which uses UTF-8, all 16 bytes and lowercase.
     */
    static public String getMD5(String val) {
        String retVal = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            byte[] m = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 10; i++) {
                int n = m[i] & 0x7F;
                if (m[i] < 0) n += 128;

                if (n < 0x10) sb.append("0");
                sb.append(Integer.toHexString(n));
            }
            retVal = sb.toString();
            retVal = retVal.toUpperCase(Locale.getDefault());
        } catch (NoSuchAlgorithmException e) {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Deletes the tree depth first, because a directory must be empty before its delete succeeds;
     * the return value reports only whether path itself was removed. When listFiles returns null,
     * as it does for a plain file, the method returns true without deleting path. A path that does
     * not exist returns false from the final delete.
     */
    static public boolean deleteDirectory(File path ) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return path.delete();
    }

    /**
     * Removes a recording and its two sibling files with the same base name, found by replacing
     * .avc. Every .avc in the path is replaced, including in folder names, and a path with no .avc
     * removes only the given file.
     */
    static public void DeleteThreeFiles( String SDPath ) {
        try{
            Log.d("DD", "delete : " + SDPath);

            File fileList = new File(SDPath);
            if (fileList.exists()) {
                fileList.delete();
            }
            fileList = new File(SDPath.replace(".avc", ".idx"));
            if( fileList.exists() ){
                fileList.delete();
            }
            fileList = new File(SDPath.replace(".avc", ".grp"));
            if (fileList.exists()) {
                fileList.delete();
            }
        }catch ( Exception e ){ e.printStackTrace(); }
    }

    /**
     * Logs the caller's class name with the memo when a context is present, and always prints the
     * stack trace.
     */
    static public void ELog(Context ctx, String memo, Exception e){
        if( ctx != null )  Log.e("E", ctx.getClass().getSimpleName() + "_" + memo +"_"+ e.toString());
        else Log.e("E", "Null Context -> e=" + e.toString());
        e.printStackTrace();
    }

    /**
     * Formats seconds as minutes:seconds, each padded to two digits. Minutes are not capped at 60,
     * so 3725 gives 62:05. Negative input gives --:--.
     */
    static public String GetTimeStr(long sec){
        String timeStr = "--:--";
        if (sec < 0)
            return timeStr;
        try{
            long min = sec/60;
            sec = sec%60;
            String minStr = min > 9 ? "" : "0";
            minStr += min;
            String secStr = sec > 9 ? "" : "0";
            secStr += sec;
            timeStr = minStr + ":" + secStr;
        }catch (Exception e){};
        return timeStr;
    }

    /**
     * Divides the byte count by 1,048,576 to get megabytes with two decimals, and above 1000 MB
     * divides again by 1024 to show gigabytes. For example, 2,147,483,648 bytes is 2048 MB and
     * shows 2.00 GB. Negative sizes show --, and the decimal separator follows the default locale.
     */
    static public String GetMegaByteStr(long size){
        String byteStr = "--";
        if (size < 0)
            return byteStr;
        DecimalFormat format = null;
        try {
            format = new DecimalFormat("0.00");

            double gSize = (double) size;
            gSize = gSize / (double)(1024*1024);
            if (gSize > 1000.0f) {
                gSize = gSize / (double)1024;
                byteStr = format.format(gSize) + " GB";
            }else{
                byteStr = format.format(gSize) + " MB";
            }
        } catch (Exception e) {};
        return byteStr;
    }

    /**
     * Turns at most the first 48 bytes into chars one to one. A negative byte is sign-extended, so
     * it becomes a char in the range U+FF80 to U+FFFF.
     */
    static public String ByteToString( byte[] pBuff ){
        StringBuffer sb = new StringBuffer();
        for(int i = 0 ; i < Math.min(48, pBuff.length) ; i ++ ){
            sb.append( (char)pBuff[i] );
        }
        return sb.toString();
    }

    /**
     * Full 32-character lowercase hex MD5 of the UTF-8 bytes; single-digit bytes get a leading
     * zero. If the MD5 algorithm is missing, the process ends through System.exit.
     */
    static public String getMD5Str( String val ){
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(val.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.e("E", "NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] m = md5.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m.length; i++) {
            if (Integer.toHexString(0xFF & m[i]).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xFF & m[i]));
            } else {
                sb.append(Integer.toHexString(0xFF & m[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Drops the message unless DEBUG is true or LogCnt is exactly 5, then writes it at the
     * matching platform log level; an unmatched level falls back to debug.
     */
    public static void LOG(TypeDefine.LL level, String TAG, String sz) {
        boolean showLog = true;
        if (!DEBUG && showLog && LogCnt != 5) {
            return;
        }
        try{
            if (showLog) {
                switch (level) {
                    case V:
                        Log.v(TAG, sz);
                        break;
                    case D:
                        Log.d(TAG, sz);
                        break;
                    case I:
                        Log.i(TAG, sz);
                        break;
                    case W:
                        Log.w(TAG, sz);
                        break;
                    case E:
                        Log.e(TAG, sz);
                        break;
                    default:
                        Log.d(TAG, sz);
                        break;
                }
            }
        }catch ( Exception e ){ Log.e("KKK", "PelmetraLib.LOG() e="+e.toString()); e.printStackTrace();}
    }
    
    /**
     * In debug mode only counts above 20 are cleared; otherwise the count always returns to 0. So
     * the five AddLogCnt calls that enable debug must happen with no reset between them.
     */
    static public void ResetLogCnt(){
        if( DEBUG ){
            if( LogCnt > 20 )
                LogCnt = 0;
        }else{
            LogCnt = 0;
        }
    }
    
    /**
     * Each call clears DEBUG first and sets it again only when the count becomes exactly 5, so
     * five calls after a reset enable debug output and a sixth turns it off.
     */
    static public void AddLogCnt(){
        DEBUG = false;
        LogCnt++;
        Log.v("Cloud", LogCnt+".");
        if( LogCnt == 5 ){
            DEBUG = true;
        }
    }
    
    /**
     * Returns 1 or 0 for callers that need DEBUG as a number.
     */
    static public int showLibDebug(){
        return DEBUG?1:0;
    }

    /**
     * Byte form of showLibDebug.
     */
    static public byte showLibDebugByte(){
        return DEBUG?(byte)1:(byte)0;
    }

    /**
     * Copies the stored strings into the static pref_* fields, using the same defaults as their
     * starting values. A stored tone containing @ is replaced by the default tone, which keeps
     * pref_sound_tones in the form getSoundTones parses.
     */
    static public void updatePref(SharedPreferences sp) {
		pref_cloud_login_status = sp.getString("CLOUD_LOGIN_STATUS", "");
		pref_cloud_username = sp.getString("CLOUD_USERNAME", "");
		pref_cloud_password = sp.getString("CLOUD_PASSWORD", "");
		pref_cloud_nickname = sp.getString("CLOUD_NICKNAME", "");
		pref_turbo_step = sp.getString("RTSP_TURBO_STEP", "5");
    	pref_stream_cache = sp.getString("RTSP_STREAM_CACHE", "200");
    	pref_stream_cache_size = sp.getString("RTSP_STREAM_CACHE_SIZE", "128");
    	
    	pref_sequence_time = sp.getString("RTSP_SEQUENCE_TIME", "3");
    	pref_record_duration = sp.getString("RTSP_RECORD_DURATION", "30");
    	
    	pref_sound_tones = sp.getString("SOUND_TONES", "res/raw/pva1.wav");
        if( pref_sound_tones.indexOf("@") != -1 ) { pref_sound_tones = DEFAULT_SOUND_TONES; }
    	pref_sound_duration = sp.getString("SOUND_DURATION", "1");

        pref_alarmout_duration =sp.getString("ALARMOUT_DURATION", "3");
    }

    /**
     * Reads the Wi-Fi MAC address and substitutes a fixed label when the platform returns null.
     */
    static public String getPhoneMac(Context ctx){
        WifiManager mWifi = (WifiManager)ctx.getSystemService( Context.WIFI_SERVICE );
        WifiInfo info = mWifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if( mac == null ) mac = "VideoViewer";

        return mac;
    }

    /**
     * DhcpInfo packs the gateway with its first octet in the low byte, so it is formatted through
     * intToIpReverse.
     */
    static public String getPhoneGateway(Context ctx){
        WifiManager mWifi = (WifiManager)ctx.getSystemService( Context.WIFI_SERVICE );
        DhcpInfo did = mWifi.getDhcpInfo();
        return PelmetraLib.intToIpReverse( did.gateway );
    }

    /**
     * Reads the low byte first, so 0x04030201 gives 1.2.3.4.
     */
    static public String intToIpReverse(int i) {
        return (i >> 0 & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    /**
     * Reads the high byte first, so 0x04030201 gives 4.3.2.1.
     */
    static public String intToIp(int i) {
        return (i >> 24 & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 8) & 0xFF) + "." + ((i >> 0) & 0xFF);
    }

    /**
     * Takes the first account of the com.google type, keeps the part before @, and returns it
     * encoded with Base64Coder.encodeString. When there is no account, the fixed guest label is
     * encoded instead.
     */
    static public String getPhoneUsername(Context ctx){
        String android_phone_account = "Android Guest";
        AccountManager manager = AccountManager.get(ctx);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String[] listEmailStr = possibleEmails.get(0).split("@");
            if( listEmailStr.length > 0 && listEmailStr[0] != null) {
                android_phone_account = listEmailStr[0];
            }
        }
        PelmetraLib.LOG(LL.D, "EagleEyes", "Android-Phone account = " + android_phone_account );
        return Base64Coder.encodeString(android_phone_account);
    }

    /**
     * UTF-8 form encoding like URLEncoder above, but it returns empty text if the charset is
     * unsupported.
     */
    static public String UrlEncode(String username){
        try {
            return URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Gives the same result as sz.replace alone; the contains test only skips the call when there
     * is nothing to replace.
     */
    static public String ReplaceString( String sz, String szTarget, String szReplace ) {
        if( sz.contains(szTarget) == true )
            return sz.replace( szTarget, szReplace );

        return sz;
    }

    /**
     * Any name other than the three listed role names, compared ignoring case, counts as a
     * supervisor, including an empty name.
     */
    static public boolean IsSupervisor( String szUserName ) {
        boolean bIsSupervisor = false;

        if ( szUserName.equalsIgnoreCase("GUEST")
                || szUserName.equalsIgnoreCase("USER")
                || szUserName.equalsIgnoreCase("POWER USER")
                )
            bIsSupervisor = false;
        else
            bIsSupervisor = true;

        return bIsSupervisor;
    }

    /**
     * Maps the menu labels to seconds, ignoring case, so 5 MIN gives 300 and 1 DAY gives 86400;
     * any other label gives 0.
     */
    static public int GetLifeTime( String sz ) {
        int nLifeTime = 0;
        if (sz.equalsIgnoreCase("1 MIN"))
            nLifeTime = 60;
        else if (sz.equalsIgnoreCase("5 MIN"))
            nLifeTime = 300;
        else if (sz.equalsIgnoreCase("10 MIN"))
            nLifeTime = 600;
        else if (sz.equalsIgnoreCase("1 HOUR"))
            nLifeTime = 3600;
        else if (sz.equalsIgnoreCase("1 DAY"))
            nLifeTime = 86400;

        return nLifeTime;
    }

    /**
     * Finds the row of LocaleLanguageArr whose first column equals the configuration's
     * three-letter ISO language code and returns column index of that row. Row 0 is the fallback
     * when nothing matches or the lookup throws. When the default locale's country display name
     * equals the fixed string, row 8 is returned before any lookup.
     */
    static public String GetLocaleIso( Context ctx, int index ){
        if( Locale.getDefault().getDisplayCountry().equals("中国") ) return LocaleLanguageArr[8][index];
        int idx = 0;
        try {
            String local = ctx.getResources().getConfiguration().locale.getISO3Language();
            for( int i = 0 ; i < LocaleLanguageArr.length ; i ++ ){
                String l = LocaleLanguageArr[i][0];
                if( local.equals( l ) ) {
                    idx = i;
                    break;
                }
            }
        }catch ( Exception e ){}

		return LocaleLanguageArr[idx][index];
	}

    static public String GetManufacturer(){
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Treats a touch on or beyond any edge of the decor view as outside. Coordinates are truncated
     * to int, and 0 or the full width or height already count, so x = 0.4 truncates to 0 and is
     * outside.
     */
    static public boolean CheckTouchWinOutside(Activity ac, MotionEvent event) {
        int w = ac.getWindow().getDecorView().getWidth();
        int h = ac.getWindow().getDecorView().getHeight();
        int x = (int) event.getX();
        int y = (int) event.getY();

        return x <= 0 ||
               y <= 0 ||
               x >= w ||
               y >= h;
    }

    /**
     * HD mode always fades; otherwise isNext picks the forward or backward slide pair.
     * overridePendingTransition takes effect only when called right after startActivity or finish.
     */
    static public void TranslateAnimation(Activity ac,boolean isNext ) {
        if( DeviceList.HD_MODE ){
            ac.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }else{
            if(isNext) ac.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            else ac.overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        }
    }
    
    static public void TranslateAnimationFade(Activity ac ) {
        ac.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * True when the UI mode service reports television mode.
     */
    static public boolean isTvDevice(Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Reads field idx of the device's extra-data record and treats only the exact string true as
     * supported; a missing record or field gives false.
     */
    static public boolean isSupportFeature(Context ctx, int idx, LiveOO obj) {
        return GetDeviceExtraDataPref(ctx, idx, obj, "false").equals("true");
    }

    /**
     * Rewrites field idx of one record in the stored device list. Records are split by one token
     * and fields by another. The stored text begins with a record token, so split element 0 is
     * empty and skipped, and record i maps to list index i - 1. Field 0 is always kept, so an idx
     * below 1 or past the record's fields changes nothing. Java's split drops trailing empty
     * fields, so they are not written back. DeviceList.ListReloadFlag is set before the write.
     */
    static public void UpdateDeviceDataPref(Context ctx, LiveOO obj, int idx, String val) {
        try {
            DeviceList.ListReloadFlag = true;
            SharedPreferences sp = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            String[] devices = sp.getString("PELMETRA_DEVICE_BY_ROWAN", "").split("###ROWAN###");
            String allStr = "";
            for (int i = 1; i < devices.length; i++) {
                if (i - 1 == obj.ListSelectedIndex) {
                    String[] items = devices[i].split("@@@ROWAN@@@");
                    String devStr = items[0];
                    for (int j = 1; j < items.length; j++) {
                        if (j == idx) devStr += "@@@ROWAN@@@" + val;
                        else devStr += "@@@ROWAN@@@" + items[j];
                    }
                    allStr += "###ROWAN###" + devStr;
                } else {
                    allStr += "###ROWAN###" + devices[i];
                }
            }
            sp.edit().putString("PELMETRA_DEVICE_BY_ROWAN", allStr).commit();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Keeps one record per device MAC in DEVICE_EXTRA_DATA, with fields in this order: MAC,
     * playback download size as WxH, a skip marker, IsDisplayChTitle, IsSupportARM, HasNewVersion.
     * type 1 to 5 picks the single field to overwrite from obj; the others are copied from the
     * existing record or left empty. A MAC with no record gets a new one appended at the end.
     */
    static public void SetDeviceExtraDataPref(Context ctx, int type, LiveOO obj) {
        try {
            boolean found = false;
            SharedPreferences sp = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            String[] devices = sp.getString("DEVICE_EXTRA_DATA", "").split("###ROWAN###");
            String allStr = "";
            if (devices.length > 1) {
                for (int i = 1; i < devices.length; i++) {
                    String[] items = devices[i].split("@@@ROWAN@@@");
                    // Records whose MAC differs are copied through unchanged, so other devices'
                    // data survives the rewrite.
                    if (obj.MAC.equals(items[0])) {
                        String devStr = obj.MAC + "@@@ROWAN@@@";
                        if (type == 1) devStr += obj.PbDownResWidth + "x" + obj.PbDownResHeight + "@@@ROWAN@@@";
                        else devStr += items[1] + "@@@ROWAN@@@";

                        if (type == 2) devStr += "skip@@@ROWAN@@@";
                        else if (items.length > 2) devStr += items[2] + "@@@ROWAN@@@";
                        else devStr += "@@@ROWAN@@@";

                        if (type == 3) devStr += obj.IsDisplayChTitle + "@@@ROWAN@@@";
                        else if (items.length > 3) devStr += items[3] + "@@@ROWAN@@@";
                        else devStr += "@@@ROWAN@@@";

                        if (type == 4) devStr += obj.IsSupportARM + "@@@ROWAN@@@";
                        else if (items.length > 4) devStr += items[4] + "@@@ROWAN@@@";
                        else devStr += "@@@ROWAN@@@";

                        if (type == 5) devStr += obj.HasNewVersion + "@@@ROWAN@@@";
                        else if (items.length > 5) devStr += items[5] + "@@@ROWAN@@@";
                        else devStr += "@@@ROWAN@@@";

                        allStr += "###ROWAN###" + devStr;
                        found = true;
                    } else {
                        allStr += "###ROWAN###" + devices[i];
                    }
                }
            }
            // Empty fields before the last non-empty one read back as empty text. Trailing empty
            // fields are dropped by split, so GetDeviceExtraDataPref returns defValue for them.
            if (!found) {
                String devStr = obj.MAC + "@@@ROWAN@@@";
                if (type == 1) devStr += obj.PbDownResWidth + "x" + obj.PbDownResHeight + "@@@ROWAN@@@";
                else devStr += "@@@ROWAN@@@";

                if (type == 2) devStr += "skip@@@ROWAN@@@";
                else devStr += "@@@ROWAN@@@";

                if (type == 3) devStr += obj.IsDisplayChTitle + "@@@ROWAN@@@";
                else devStr += "@@@ROWAN@@@";

                if (type == 4) devStr += obj.IsSupportARM + "@@@ROWAN@@@";
                else devStr += "@@@ROWAN@@@";

                if (type == 5) devStr += obj.HasNewVersion + "@@@ROWAN@@@";
                else devStr += "@@@ROWAN@@@";

                allStr += "###ROWAN###" + devStr;
            }
            sp.edit().putString("DEVICE_EXTRA_DATA", allStr).commit();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns field idx of the first record whose first field equals obj.MAC. It returns defValue
     * when no record matches, when idx is past the fields split produced, or when anything throws.
     */
    static public String GetDeviceExtraDataPref(Context ctx, int idx, LiveOO obj, String defValue) {
        try {
            String[] devices = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getString("DEVICE_EXTRA_DATA", "")
                    .split("###ROWAN###");
            if (devices.length > 1) {
                for (int i = 1; i < devices.length; i++) {
                    String[] items = devices[i].split("@@@ROWAN@@@");
                    if (obj.MAC.equals(items[0]) && idx < items.length) {
                        return items[idx];
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return defValue;
    }

    /**
     * Same record scheme, keyed by uuid, with a single natt_server field. type 1 overwrites that
     * field and other types keep the stored value, while a new uuid always stores natt_server
     * whatever the type.
     */
    static public void SetCloudExtraDataPref(Context ctx, int type, CloudOO obj) {
        try {
            boolean found = false;
            SharedPreferences sp = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            String[] clouds = sp.getString("CLOUD_EXTRA_DATA", "").split("###ROWAN###");
            String allStr = "";
            if (clouds.length > 1) {
                for (int i = 1; i < clouds.length; i++) {
                    String[] items = clouds[i].split("@@@ROWAN@@@");
                    if (obj.uuid.equals(items[0])) {
                        String cloudStr = obj.uuid + "@@@ROWAN@@@";
                        if (type == 1) cloudStr += obj.natt_server + "@@@ROWAN@@@";
                        else cloudStr += items[1] + "@@@ROWAN@@@";
                        allStr += "###ROWAN###" + cloudStr;
                        found = true;
                    } else {
                        allStr += "###ROWAN###" + clouds[i];
                    }
                }
            }
            if (!found) {
                String cloudStr = obj.uuid + "@@@ROWAN@@@";
                cloudStr += obj.natt_server + "@@@ROWAN@@@";
                allStr += "###ROWAN###" + cloudStr;
            }
            sp.edit().putString("CLOUD_EXTRA_DATA", allStr).commit();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Has no idx bound check, unlike the device reader; an idx past the fields throws, is caught,
     * and gives defValue.
     */
    static public String GetCloudExtraDataPref(Context ctx, int idx, CloudOO obj, String defValue) {
        try {
            String[] clouds = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getString("CLOUD_EXTRA_DATA", "")
                    .split("###ROWAN###");
            if (clouds.length > 1) {
                for (int i = 1; i < clouds.length; i++) {
                    String[] items = clouds[i].split("@@@ROWAN@@@");
                    if (obj.uuid.equals(items[0])) {
                        return items[idx];
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return defValue;
    }

    /**
     * Copies in 1 KB blocks, overwriting dst, until a read returns 0 or less; IOExceptions are
     * printed, not thrown.
     */
    static public void copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Only the fully mounted state counts, so read-only media gives false.
     */
    static private boolean isExtStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Uses the app-specific external files folder when external storage is mounted, otherwise the
     * internal files folder, and creates the folder if it is absent. Empty text is returned if
     * either lookup throws, including when getExternalFilesDir returns null.
     */
    static public String getRootDir(Context ctx) {
        String path = "";
        try {
            if (isExtStorageWritable()) path = ctx.getExternalFilesDir(null).getAbsolutePath();
            else path = ctx.getFilesDir().getAbsolutePath();
            File file = new File(path);
            if (!file.exists()) file.mkdir();
        } catch (Exception e) { }
        return path;
    }

    /**
     * media folder under getRootDir. mkdir creates only the last folder, so the root must already
     * exist.
     */
    static public String getMediaFilesDirPath(Context ctx) {
        String path = getRootDir(ctx);
        try {
            path += "/media";
            File file = new File(path);
            if (!file.exists()) file.mkdir();
        } catch (Exception e) { }
        return path;
    }

    /**
     * Copies every file in the export folder into the media folder under the same names. Returns
     * false when the export folder is missing or empty. copyFile swallows its own IO errors, so
     * true means the copies were attempted, not that each one succeeded.
     */
    static public boolean SaveExportMp4ToMedia(Context ctx) {
        try {
            String path = getRootDir(ctx);
            File dir = new File(path + "/HomeSysVideo/export");
            if (!dir.exists()) return false;
            File[] files = dir.listFiles();
            if (files.length <= 0) return false;

            String mediaPath = getMediaFilesDirPath(ctx);
            File mediaDir = new File(mediaPath);
            if (!mediaDir.exists()) mediaDir.mkdir();
            for (int i = 0; i < files.length; i++) {
                String dstPath = mediaPath + "/" + files[i].getName();
                copyFile(files[i], new File(dstPath));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same copy, into a Download folder under the app root instead of the media folder.
     */
    static public boolean SaveExportMp4ToDevice(Context ctx) {
        try {
            String path = getRootDir(ctx);
            File dir = new File(path + "/HomeSysVideo/export");
            if (!dir.exists()) return false;
            File[] files = dir.listFiles();
            if (files.length <= 0) return false;

            File downloadDir = new File(path + "/Download");
            if (!downloadDir.exists()) downloadDir.mkdir();
            for (int i = 0; i < files.length; i++) {
                String dstPath = path + "/Download/" + files[i].getName();
                copyFile(files[i], new File(dstPath));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static public Intent GetSendEmailIntentSendMultiple(Context ctx, String text) {
        try {
            String path = getRootDir(ctx);
            File dir = new File(path + "/HomeSysVideo/export");
            if (!dir.exists()) return null;
            File[] files = dir.listFiles();
            if (files.length <= 0) return null;

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/video");
            intent.putExtra(Intent.EXTRA_SUBJECT, "HomeSysVideo Video Event");
            intent.putExtra(Intent.EXTRA_TEXT, "HomeSysVideo Video Event : " + text);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < files.length; i++) {
                if (SDK_API_24) {
                    File file = new File(files[i].getAbsolutePath());
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uris.add(FileProvider.getUriForFile(ctx, "com.brimelin.homesysvideo.fileprovider", file));
                } else {
                    uris.add(Uri.parse("file://" + files[i].getAbsolutePath()));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The message/rfc822 type limits the choice to email apps, and the chooser lets the user pick
     * one. Any failure to start it is printed and ignored.
     */
    static public void SendEmail(Context ctx, String chooserTitle, String email, String subject, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            ctx.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Same as the email version, but with a generic binary type and no subject or text.
     */
    static public Intent GetExportIntentSendMultiple(Context ctx) {
        try {
            String path = getRootDir(ctx);
            File dir = new File(path + "/HomeSysVideo/export");
            if (!dir.exists()) return null;
            File[] files = dir.listFiles();
            if (files.length <= 0) return null;

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/octet-stream");
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < files.length; i++) {
                if (SDK_API_24) {
                    File file = new File(files[i].getAbsolutePath());
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uris.add(FileProvider.getUriForFile(ctx, "com.brimelin.homesysvideo.fileprovider", file));
                } else {
                    uris.add(Uri.parse("file://" + files[i].getAbsolutePath()));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears and recreates the export folder, then returns a path inside it named after srcPath's
     * file name with the last four characters replaced by .mp4, so clip.avc becomes clip.mp4. Only
     * the path is returned; no file is written here. A srcPath shorter than four characters
     * throws, and null is returned.
     */
    static public String GetMp4File(Context ctx, String srcPath) {
        try {
            String path = getRootDir(ctx);
            File dir = new File(path + "/HomeSysVideo/export");
            if (dir.isDirectory()) deleteDirectory(dir);
            if (!dir.exists()) dir.mkdir();
            String mp4Path = srcPath.substring(0, srcPath.length() - 4) + ".mp4";
            return dir.toString() + "/" + mp4Path.substring(mp4Path.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empties the hidden .thumbnail folder by deleting and recreating it, and removes a thumbnail
     * folder without the leading dot if one is present. mkdir needs the HomeSysVideo folder to
     * exist already.
     */
    static public boolean PrepareThumbnailFolder(Context ctx) {
        try {
            String path = getRootDir(ctx);
            File dir = new File(path + "/HomeSysVideo/.thumbnail");
            if (dir.isDirectory()) deleteDirectory(dir);
            if (!dir.exists()) dir.mkdir();
            File oldDir = new File(path + "/HomeSysVideo/thumbnail");
            if (oldDir.isDirectory()) deleteDirectory(oldDir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes bmp as a JPEG at quality 100 to path; returns false when the file cannot be opened or
     * written.
     */
    static public boolean SaveImageToDevice(Context ctx, Bitmap bmp, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the task on the shared thread pool, so tasks run side by side instead of one after
     * another on the default serial executor. Executing the same task twice throws, and that is
     * printed and ignored.
     */
    static public <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Synchronous GET with Basic auth, where auth is placed after Basic exactly as given; cloud
     * devices also send the logged-in username encoded. timeout is in milliseconds and applies to
     * both connecting and reading. On 200 the body is returned with every line ending in a
     * newline. Other codes return the code and reason as two lines, the shape isErr expects.
     * Timeouts set 408 and return null.
     */
    static public synchronized String GetHttpUrlResponse(String url, String auth, LiveOO obj, int timeout) {
        try {
            iResponseStatusCode = 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Basic " + auth);
            if (obj != null && obj.IsCloud) {
                conn.setRequestProperty("CloudAccount", Base64Coder.encodeString(pref_cloud_username));
            }
            conn.setDoInput(true);
            // Reading the code sends the request. The status is stored before the body is read, so
            // it stays available even if reading fails.
            iResponseStatusCode = conn.getResponseCode();
            if (iResponseStatusCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                return sb.toString();
            }
            return conn.getResponseCode() + "\n" + conn.getResponseMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            iResponseStatusCode = 408;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            iResponseStatusCode = 408;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request without the cloud header, reading the body as raw bytes in 1 KB steps. Any code
     * other than 200 returns null, with the code left in iResponseStatusCode.
     */
    static public synchronized byte[] GetHttpUrlBitmap(String url, String auth, int timeout) {
        try {
            iResponseStatusCode = 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Authorization", "Basic " + auth);
            conn.setDoInput(true);
            iResponseStatusCode = conn.getResponseCode();
            if (iResponseStatusCode == 200) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                return out.toByteArray();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            iResponseStatusCode = 408;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            iResponseStatusCode = 408;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the Apache client with 20 s connect and socket timeouts, and auth is optional here. The
     * body is decoded in the response's charset or the library default. A code other than 200
     * returns null with the code kept. Methods marked synchronized share the class lock and run
     * one at a time, while the Long, Quick, Bitmap and Https variants take no lock.
     */
    static public synchronized String GetHttpResponse(String url, String auth, LiveOO obj) {
        try {
            iResponseStatusCode = 0;
            HttpGet httpGet = new HttpGet(url);
            if (auth != null) httpGet.addHeader("Authorization", "Basic " + auth);
            if (obj != null && obj.IsCloud) {
                httpGet.addHeader("CloudAccount", Base64Coder.encodeString(pref_cloud_username));
            }
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            HttpResponse response = new DefaultHttpClient(params).execute(httpGet);
            iResponseStatusCode = response.getStatusLine().getStatusCode();
            if (iResponseStatusCode == 200) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (RuntimeException e) {
            Log.e("AAA", "GetHttpResponse xxx e=" + e.toString());
            e.printStackTrace();
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            iResponseStatusCode = 408;
        } catch (Exception e) {
            Log.e("AAA", "GetHttpResponse zzz e=" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as GetHttpResponse, but decodes with UTF-8 when the response names no charset, and logs
     * nothing on failure.
     */
    static public synchronized String GetHttpResponseUTF8(String url, String auth, LiveOO obj) {
        try {
            iResponseStatusCode = 0;
            HttpGet httpGet = new HttpGet(url);
            if (auth != null) httpGet.addHeader("Authorization", "Basic " + auth);
            if (obj != null && obj.IsCloud) {
                httpGet.addHeader("CloudAccount", Base64Coder.encodeString(pref_cloud_username));
            }
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            HttpResponse response = new DefaultHttpClient(params).execute(httpGet);
            iResponseStatusCode = response.getStatusLine().getStatusCode();
            if (iResponseStatusCode == 200) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (RuntimeException e) {
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            iResponseStatusCode = 408;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same request with 60 s timeouts, for slow replies.
     */
    static public String GetHttpResponseLong(String url, String auth, LiveOO obj) {
        try {
            iResponseStatusCode = 0;
            HttpGet httpGet = new HttpGet(url);
            if (auth != null) httpGet.addHeader("Authorization", "Basic " + auth);
            if (obj != null && obj.IsCloud) {
                httpGet.addHeader("CloudAccount", Base64Coder.encodeString(pref_cloud_username));
            }
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 60000);
            HttpConnectionParams.setSoTimeout(params, 60000);
            HttpResponse response = new DefaultHttpClient(params).execute(httpGet);
            iResponseStatusCode = response.getStatusLine().getStatusCode();
            if (iResponseStatusCode == 200) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (RuntimeException e) {
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            iResponseStatusCode = 408;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same request with 6 s timeouts.
     */
    static public String GetHttpResponseQuick(String url, String auth, LiveOO obj) {
        try {
            iResponseStatusCode = 0;
            HttpGet httpGet = new HttpGet(url);
            if (auth != null) httpGet.addHeader("Authorization", "Basic " + auth);
            if (obj != null && obj.IsCloud) {
                httpGet.addHeader("CloudAccount", Base64Coder.encodeString(pref_cloud_username));
            }
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 6000);
            HttpConnectionParams.setSoTimeout(params, 6000);
            HttpResponse response = new DefaultHttpClient(params).execute(httpGet);
            iResponseStatusCode = response.getStatusLine().getStatusCode();
            if (iResponseStatusCode == 200) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (RuntimeException e) {
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            iResponseStatusCode = 408;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Raw body bytes with 20 s timeouts and no cloud header.
     */
    static public byte[] GetHttpBitmap(String url, String auth) {
        try {
            iResponseStatusCode = 0;
            HttpGet httpGet = new HttpGet(url);
            if (auth != null) httpGet.addHeader("Authorization", "Basic " + auth);
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            HttpResponse response = new DefaultHttpClient(params).execute(httpGet);
            iResponseStatusCode = response.getStatusLine().getStatusCode();
            if (iResponseStatusCode == 200) {
                return EntityUtils.toByteArray(response.getEntity());
            }
        } catch (RuntimeException e) {
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            iResponseStatusCode = 408;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends a POST with no auth through a client whose https scheme uses the default SSL socket
     * factory with the browser-compatible hostname rule, on port 443. No http scheme is
     * registered, so an http URL fails and returns null.
     */
    static public String GetHttpsResponse(String url) {
        try {
            iResponseStatusCode = 0;
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            DefaultHttpClient client = new DefaultHttpClient();
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            client.setParams(params);
            SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
            DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());
            HttpResponse response = httpClient.execute(new HttpPost(url));
            iResponseStatusCode = response.getStatusLine().getStatusCode();
            if (iResponseStatusCode == 200) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (RuntimeException e) {
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            iResponseStatusCode = 408;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Encodes content as a 400 by 400 QR code with a one-module margin and paints set modules
     * black and the rest white. Content the writer rejects with IllegalArgumentException gives
     * null, and a WriterException passes to the caller.
     */
    static public Bitmap EncodeAsBitmap(String content) throws WriterException {
        BitMatrix result;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 1);
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, hints);
        } catch (IllegalArgumentException iae) {
            // unsupported content
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // offset is the start of row y in the row-major array that setPixels reads with stride
            // w.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Chooses the message from the last status code: 401, 403 and 503 have their own text, and
     * anything else, including 0 and 408, shows the address error. With a device, its title
     * follows, and its URI is added unless it contains 127.0.0.1.
     */
    static public void showToastHttpErr(Context ctx, LiveOO obj) {
        if (ctx != null) {
            try {
                Log.d("KKK", "PelmetraLib.showToastHttpErr() iResponseStatusCode=" + iResponseStatusCode);
                if (obj != null) {
                    Log.i("KKK", "o.IP=" + obj.IP + ", o.mac=" + obj.MAC);
                }
                int resID;
                if (iResponseStatusCode == 401) resID = R.string.errHttp401;
                else if (iResponseStatusCode == 403) resID = R.string.msg_forbidden;
                else if (iResponseStatusCode == 503) resID = R.string.fwUpgrading;
                else resID = R.string.errIPAdd;

                if (obj == null) {
                    toastShow(Toast.makeText(ctx, resID, Toast.LENGTH_LONG));
                } else {
                    String msg = ctx.getString(resID) + "\n" + obj.Title;
                    if (obj.URI.indexOf("127.0.0.1") == -1) msg += "(" + obj.URI + ")";
                    toastShow(Toast.makeText(ctx, msg, Toast.LENGTH_LONG));
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Shows a dialog for the private-address-over-mobile case when isUseMobileLink_192_168 holds,
     * and the usual toast otherwise, so it belongs right after a failed request.
     */
    static public void showToastHttpErrAndCheck192168(Context ctx, LiveOO obj) {
        try {
            if (isUseMobileLink_192_168(ctx, obj)) {
                NewAlertDialogBuilder(ctx).setTitle(R.string.alert).setMessage(R.string.errIP192168)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } else {
                showToastHttpErr(ctx, obj);
            }
        } catch (Exception e) { }
    }

    /**
     * Sets the text size to 16 by casting the toast view, where the default toast layout is a
     * LinearLayout whose first child is the TextView; a text toast of API 30+ has no view and shows as it is.
     */
    static private void toastShow(Toast toast) {
        try {
            ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTextSize(16.0f);
        } catch (Exception e) { }
        // The show call sits outside the try, so a failed resize never stops the toast from
        // appearing.
        toast.show();
    }
    
    /**
     * A horizontal bar from 0 to 100 that neither back nor an outside touch can cancel. The number
     * and percent labels are removed, so only the bar and the message show. Returns null if
     * construction fails.
     */
    static public ProgressDialog NewTransProgressDialog(Context ctx, String msg) {
        try{
            ProgressDialog pd = new ProgressDialog( ctx );
            pd.setMessage( msg );
            pd.setIndeterminate(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.setProgress( 0 );
            pd.setMax( 100 );
            pd.setProgressNumberFormat( null );
            pd.setProgressPercentFormat( null );
            return pd;
        }catch ( Exception e ){ e.printStackTrace(); }
        return null;
    }

    /**
     * Spinner-style dialog in the app's progress style.
     */
    static public ProgressDialog NewProgressDialog( Context ctx ) {
        return new ProgressDialog( ctx, R.style.MyProgressDialog );
    }

    /**
     * Every dialog helper in this class builds through this, so they all share the app's alert
     * style.
     */
    static public AlertDialog.Builder NewAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder( context, R.style.MyDialogAlert );
    }


    /**
     * Accepts an edit only when the whole resulting text parses as an int within the bounds, which
     * may be given in either order. The proposed text is the old text before dstart, then the new
     * source, then the old text from dend. Example: range 1 to 12 with field 1: typing 3 gives 13
     * and is dropped, typing 0 gives 10 and is kept. Every partial value must already be in range,
     * so with a range of 5 to 12 the 1 of 12 cannot be typed into an empty field.
     */
    public static class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Bounds given as text are parsed once; non-numeric text throws from the constructor.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // Returning empty drops only the inserted characters; the replaced range is still
            // removed, so deletions always go through.
            return "";
        }

        /**
         * Orders the bounds itself, so (10, 1) behaves like (1, 10); both ends are inclusive.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Makes sure HomeSysVideo, then the id folder, then backup exist under the app root, one level
     * at a time, because mkdir creates only the last folder. The id is o.co.uuid for cloud
     * devices, the device's own uuid otherwise, and 0 when there is no device.
     */
    static public void checkPbFolder( Context ctx, LiveOO o ){
        try {
            String uuid = "0";
            if( o != null ){
                if (o.IsCloud) uuid = o.co.uuid;
                else uuid =  o.uuid;
            }

            String path = PelmetraLib.getRootDir(ctx);
            File file = new File( path +"/HomeSysVideo");
            if (!file.exists()) file.mkdir();
            file = new File( path +"/HomeSysVideo/"+uuid);
            if (!file.exists()) file.mkdir();
            file = new File( path +"/HomeSysVideo/"+uuid+"/backup");
            if (!file.exists()) file.mkdir();
        }catch ( RuntimeException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the color of Status bar for Api level >= 21.
     * @param ctx the activity whose window is colored
     */
    @SuppressLint("InlinedApi")
    static public void SetStatusBarBgColor(Context ctx) {
        // Clearing translucent status and enabling system bar backgrounds must come before
        // setStatusBarColor has any effect. ctx must be an Activity, otherwise the cast fails and
        // the error is printed.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) return;
        try {
            Window win = ((Activity) ctx).getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if( EagleEyes.IsOemNeutral ) win.setStatusBarColor(PelmetraOEM.cHeaderBg);
            else win.setStatusBarColor( ctx.getResources().getColor( R.color.settings_bg ) );
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Mode and level saved when brightness is forced to maximum, for the later restore. Calls must
     * pair true then false, because false writes back whatever the last true saved, which is 0
     * before any true.
     */
    private static int ScreenBrightnessValue = 0;
    private static int ScreenBrightnessMode = 0;
    /**
     * true saves the current mode and level, switches automatic mode to manual so a fixed level
     * applies, and sets 255, the top of the system range. false restores automatic mode only if it
     * was automatic before and is manual now, then writes the saved level back. Changing system
     * settings needs the app's write-settings permission; a refusal throws and is printed.
     */
    static public void SetScreenBrightnessMax(Context ctx, boolean flag) {
        try {
            ContentResolver resolver = ctx.getContentResolver();

            int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

            if( flag ) {
                ScreenBrightnessMode = mode;
                ScreenBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
            }else{
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL && ScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, ScreenBrightnessValue);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Counts entries named cpu followed by digits in the kernel's CPU folder, so entries such as
     * cpufreq and cpuidle are skipped. When the folder cannot be listed, listFiles returns null
     * and the result comes from the catch.
     */
    static public int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());

            return files.length;
        } catch(Exception e) {
            return 1; //Default to return 1 core
        }
    }

    static private class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu", followed by a number
            if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Ends the app's own process at once, with no lifecycle callbacks.
     */
    static public void KillMyProcess(){
        android.os.Process.killProcess( android.os.Process.myPid() );
    }

    /**
     * Maps numeric device type codes to display labels. Several codes share a label, and unlisted
     * codes give Unknown.
     */
    static public String GetDeviceType( int deviceType ) {
        String szDeviceType = "Unknown";

        switch (deviceType) {
            case 1:
                szDeviceType = "Video Server";
                break;
            case 17:
                szDeviceType = "IPCAM (PTZ DOME)";
                break;
            case 18:
                szDeviceType = "IPCAM (FIXED DOME)";
                break;
            case 32:
            case 33:
                szDeviceType = "IPCAM (FIXED)";
                break;
            case 35:
                szDeviceType = "IP CAMERA (WIRELESS)";
                break;
            case 50:
            case 58:
                szDeviceType = "Video Server";
                break;
            case 64:
                szDeviceType = "CMOS Video Server";
                break;
            case 68:
            case 69:
            case 70:
                szDeviceType = "IP CAMERA";
                break;
            case 74:
                szDeviceType = "Wireless Video Server";
                break;
            case 83:
                szDeviceType = "DVR(4CH)";
                break;
            case 85:
                szDeviceType = "DVR(8CH)";
                break;
            case 87:
                szDeviceType = "DVR(16CH)";
                break;
            case 89:
                szDeviceType = "9CH Video Server";
                break;
            case 113:
            case 114:
            case 115:
                szDeviceType = "4CH NETWORK DVR";
                break;
            case 119:
                szDeviceType = "16CH NETWORK DMR";
                break;
            case 160:
                szDeviceType = "NVR";
                break;
            case 161:
                szDeviceType = "SWITCH";
                break;
            default:
                szDeviceType = "Unknown";
                break;
        }

        return szDeviceType;

    }

    static public String getEZumTestString(){
        return "";
    }

    public static boolean isFullSpace(Context ctx) {
        return false;
    }

    /**
     * Maps tone numbers 1 to 11 to raw sound resources; any other number gives 0.
     */
    private static int getSoundTonesIndex(int id){
        int raw = 0;
        switch( id ){
            case 1:
                raw = R.raw.pva1;
                break;
            case 2:
                raw = R.raw.pva2;
                break;
            case 3:
                raw = R.raw.pva3;
                break;
            case 4:
                raw = R.raw.pva4;
                break;
            case 5:
                raw = R.raw.pva5;
                break;
            case 6:
                raw = R.raw.pva6;
                break;
            case 7:
                raw = R.raw.pva7;
                break;
            case 8:
                raw = R.raw.pva8;
                break;
            case 9:
                raw = R.raw.pva9;
                break;
            case 10:
                raw = R.raw.pva10;
                break;
            case 11:
                raw = R.raw.pva11;
                break;
        }
        return raw;
    }

    /**
     * Sets mediaStop first, which ends any running playback loop, then returns if a sound is still
     * marked as playing, so a call during playback stops it rather than starting another. id 0
     * reloads preferences and uses the chosen tone; ids 1 to 11 pick a tone directly. After a
     * MediaPlayer failure on level 21 or above, AudioTrack playback is used instead.
     */
    static public void PlayAlarmVoice(Context ctx, int id){
        try{
            mediaStop = true;
            if( mediaPlaying ){
                Log.w("KKK", "Audio Playing so return!!!");
                return;
            }

            int soundVal = 0;
            if( id == 0 ) {
                SharedPreferences sp = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
                PelmetraLib.updatePref(sp);
                soundVal = PelmetraLib.getSoundTones();
            }else{
                soundVal = PelmetraLib.getSoundTonesIndex( id );
            }

            Log.v("KKK", "PlayAlarmVoice play audio ~~~ (error:"+MediaPlayerErrorFlag+") "+soundVal);

            if( MediaPlayerErrorFlag && Build.VERSION.SDK_INT >= 21 ) {
                playAudioTrack(ctx, soundVal);
            }else{
                playMediaPlayer(ctx, soundVal);
            }

        } catch (Exception e) {
            Log.e("KKK", "PlayAlarmVoice e="+e.toString() ); e.printStackTrace();
        }
    }

    /**
     * Parses the duration preference; non-numbers and values outside 1 to 10 become 1.
     */
    static public int getSoundDuration() {
        int dur = 1;
        try {
            dur = Integer.parseInt( PelmetraLib.pref_sound_duration );
        } catch (Exception e) {
            dur = 1;
        }
        if (dur <= 0 || dur > 10) dur = 1;
        return dur;
    }

    /**
     * Strips the path prefix and .wav to get the tone number, so a value ending in pva7.wav gives
     * 7, then maps it to a resource. Any other form makes parseInt throw to the caller.
     */
    static public int getSoundTones() {
        String tStr = PelmetraLib.pref_sound_tones;
        tStr = tStr.replace("res/raw/pva", "");
        tStr = tStr.replace(".wav", "");
        int t = Integer.parseInt(tStr);

        return getSoundTonesIndex(t);
    }

    /**
     * The single shared player; mediaPlaying keeps a second alarm from replacing it while one
     * runs.
     */
    private static MediaPlayer mMediaPlayer = null;
    /**
     * Marks playback as running, creates a looping player on the notification stream, and hands
     * the timing to a worker thread. The thread starts playback, then waits dur steps of 760 ms (3
     * gives about 2.3 s) or until mediaStop is set, and then clears the player. Any setup failure
     * sets MediaPlayerErrorFlag so later calls can use AudioTrack.
     */
    static private void playMediaPlayer(final Context ctx, final int soundVal){
        try {
            mediaPlaying = true;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(ctx, soundVal);

            // MediaPlayer.create returns an already prepared player, and the stream type takes
            // effect only before prepare, so the player is stopped, configured and prepared again.
            // If create returned null, the next call throws and the catch sets the error flag.
            if( mMediaPlayer != null ) mMediaPlayer.stop();
            mMediaPlayer.setAudioStreamType( AudioManager.STREAM_NOTIFICATION );
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            Log.i("KKK", "PelmetraLib mMediaPlayer.prepare()");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.start();
                        Log.i("KKK", "PelmetraLib mMediaPlayer.start()");
                        int dur = getSoundDuration();
                        Log.i("KKK", "PelmetraLib mMediaPlayer.start() duration=" + dur + " sec.");
                        mediaStop = false;
                        Log.d("KKK", "Runnable() run()... " + dur);
                        // Each step is 760 ms, so the preference counts steps, not exact seconds.
                        while (dur > 0 && !mediaStop) {
                            dur--;
                            Log.d("KKK", "Runnable() run()... " + dur);
                            Thread.sleep(760);
                        }

                        Log.v("KKK", "PelmetraLib clearMediaPlayer()");
                        clearMediaPlayer();
                        Log.v("KKK", "PelmetraLib mMediaPlayer.release()");
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearMediaPlayer();
                    }
                }
            }).start();

        }catch ( Exception e ){
            MediaPlayerErrorFlag = true;
            e.printStackTrace();
            clearMediaPlayer();
            LOG(LL.E, "PelmetraLib", "PelmetraLib mMediaPlayer e="+e.toString() );
        }

    }

    /**
     * Stops, resets and releases the shared player, and always clears mediaPlaying even when those
     * calls throw, so one failed sound never blocks later alarms.
     */
    static private void clearMediaPlayer(){
        try{
            if( mMediaPlayer != null ){
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        }catch ( Exception e ){e.printStackTrace();}
        mediaPlaying = false;
    }

    /**
     * Streams the raw tone resource through an AudioTrack at 12000 Hz, stereo, 16-bit, in a
     * blocking loop on the caller's thread. The resource is replayed durationSec times, reading
     * and writing it in chunks of up to 44146 bytes. Once mediaStop is set, the current pass ends
     * and the remaining passes write nothing.
     */
    static private void playAudioTrack(Context ctx, int soundVal){
        AudioTrack audioTrack = null;
        try {
            byte bytes_pkg[] = null;
            bytes_pkg = new byte[44146];
            mediaPlaying = true;

            audioTrack = new AudioTrack(AudioManager.STREAM_NOTIFICATION, 12000, AudioFormat.CHANNEL_OUT_STEREO,
                                                    AudioFormat.ENCODING_PCM_16BIT, 8000, AudioTrack.MODE_STREAM);

            LOG(LL.V, TAG, "playAudioTrack() 000");
            audioTrack.play();
            mediaStop = false;

            int durationSec = getSoundDuration();
            while( durationSec > 0 ){
                durationSec --;
                InputStream in = ctx.getResources().openRawResource(soundVal);
                while (true)
                {
                    int status = in.read(bytes_pkg);

                    if (status == -1 || mediaStop)
                    {
                        break;
                    }
                    int result = audioTrack.write(bytes_pkg,0,status);
                    LOG(LL.V, TAG, "audioTrack.write("+status+") -> "+result);
                }
                in.close();
            }

            audioTrack.stop();
            audioTrack.release();
            LOG(LL.V, TAG, "PelmetraLib AudioTrack.release()");
        } catch (Exception e) {
            LOG(LL.E, TAG, "PelmetraLib mMediaPlayer e="+e.toString() );
            e.printStackTrace();
            if (audioTrack != null) audioTrack.release();
        }
        // mediaPlaying is cleared after both success and failure.
        mediaPlaying = false;
    }


    /**
     * Reads four comma-separated hex bytes, most significant first, into one int, so 01,02,0A,FF
     * gives 0x01020AFF = 16911103. A first byte of 80 or more gives a negative int. Fewer than
     * four parts, empty text or a non-hex part give 0, and parts after the fourth are ignored.
     */
    public static int GetCapabilityValue( String str ){

        if( !str.equals( "" ) ){
            String[] capabilityStr = str.split(",");

            if( capabilityStr.length >= 4 ){
                try{
                    int capability = 0;
                    capability += Integer.parseInt( capabilityStr[0], 16 ) << 24;
                    capability += Integer.parseInt( capabilityStr[1], 16 ) << 16;
                    capability += Integer.parseInt( capabilityStr[2], 16 ) << 8;
                    capability += Integer.parseInt( capabilityStr[3], 16 );

                    return capability;
                }catch ( Exception e ){
                    Log.e("KKK", "e="+e.toString() );
                }
            }
        }

        return 0;
    }

    /**
     * Lists 1 to chNum separated by encoded spaces, so 4 gives 1%202%203%204; 1 or less gives 1.
     */
    static public String GetChannelSpaceStr(int chNum){
        if( chNum <= 1 ) return "1";
        String rStr = "1";
        for( int i = 1 ; i < chNum ; i ++){
            rStr += "%20"+(i+1);
        }
        return rStr;
    }

    /**
     * HttpPushFlag picks the token source: the HTTP token when set, otherwise the registration id.
     * If that is null and the locale lookup gives zh-Hans, HttpPushFlag is set, and stays set, and
     * the HTTP token is tried. If it is still null, the stored token for the active mode is read,
     * and null is returned when that is missing too.
     */
    static public String GetPushTokenId(Context ctx){
        String tokenID = null;
        if( DeviceList.HttpPushFlag ) {
            tokenID = EagleEyes.PrefTokenID;
        }else{
            tokenID = EagleEyes.DevRegisterID;
        }

        if( tokenID == null ){
            if( GetLocaleIso(ctx, 0).equals("zh-Hans") ){
                DeviceList.HttpPushFlag = true;
                tokenID = EagleEyes.PrefTokenID;
            }

            if( tokenID == null ) {
                if (DeviceList.HttpPushFlag) {
                    SharedPreferences sp = ctx.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
                    tokenID = sp.getString("HTTP_TOKEN_ID", null);
                    if (tokenID == null) {
                        LOG(LL.E, TAG, "GetPushTokenId() TokenID is null. [HttpPush]");
                        return null;
                    }
                } else {
                    tokenID = Push_Prefs.get(ctx).getString("deviceRegistrationID", null);
                    if (tokenID == null) {
                        LOG(LL.E, TAG, "GetPushTokenId() TokenID is null. [Normal]");
                        return null;
                    }
                }
            }
        }
        return tokenID;
    }


    /**
     * Single-channel devices get no title. Otherwise the stored channel title is used when asked
     * for and non-empty, else CH followed by ch. ch indexes ChannelTitle directly, and an index
     * out of range falls back to the CH label through the catch.
     */
    static public String GetChTitle(LiveOO obj, boolean bUseTitle, int ch){
        if( obj.VideoChNum <= 1 ) return "";
        String  ret = null;
        try {
            if (bUseTitle && obj.ChannelTitle[ch]!= null && !obj.ChannelTitle[ch].equals("")) ret = obj.ChannelTitle[ch];
            else ret = "CH"+ch;
            return ret;
        }catch ( Exception e ){
            ret = "CH"+ch;
        }
        return ret;
    }

}
