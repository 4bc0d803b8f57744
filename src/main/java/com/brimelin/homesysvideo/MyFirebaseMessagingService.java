/*
 * Handles incoming push data messages. Each one is checked against this install's stored
 * registration ID and against the saved device lists, and can then sound an alarm tone, update
 * trigger or upgrade records in shared preferences, show a toast and post a notification.
 * onMessageReceived passes the data map to handleNow. handleNow calls checkMacNotInDeviceList,
 * which fills the static device fields and ListIndex that handleNow then writes into the trigger
 * record. PlayAlarmVoice plays the tone through MediaPlayer, or through AudioTrack once a
 * MediaPlayer failure has occurred on API 21 and later. SetOnNotification posts the result with an
 * intent chosen by the play type.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements TypeDefine
{
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static device details, set only when checkMacNotInDeviceList accepts a device with push
     * enabled (or an upgrade from the cloud list). They persist between messages, so a path that
     * accepts without setting them leaves the previous device's values in place.
     */
    private static String VideoTitle, VideoUser, VideoPass, VideoIp, VideoPort;
    private static String AudioEnable, NewPushMethod;

    private static String CloudUUID;
    private SharedPreferences settings;
    /**
     * Position of the matched record in its split list string. Index 0 is the text before the
     * first separator, so real records start at 1 and handleNow stores ListIndex-1 as the key.
     */
    private static int ListIndex;
    private static MediaPlayer mMediaPlayer;
    /**
     * mediaPlaying blocks overlapping tones while one plays. mediaStop is polled by the playback
     * loops and ends them early when set.
     */
    private static boolean mediaPlaying = false;
    private static boolean mediaStop;
    private static final String DEFAULT_SOUND_TONES = "res/raw/pva1.wav";
    private static String pref_sound_tones = DEFAULT_SOUND_TONES;
    private static String pref_sound_duration = "1";
    /**
     * Static, so after the first MediaPlayer exception every later alarm in this process uses
     * AudioTrack on API 21 and later.
     */
    private static boolean MediaPlayerErrorFlag = false;
    /**
     * Shared with handlerShowToastMsg, which reads it when the message is handled rather than when
     * it is posted.
     */
    private static String ToastMsg, Version;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so the
     * toast is shown on that thread and not on the messaging worker.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerShowToastMsg = new Handler()
    {
        public void handleMessage(Message msg)
        {
            PelmetraLib.showToast(getApplicationContext(), ToastMsg);
        }
    };

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Only messages with a non-empty data map are processed; a notification-only message does
        // nothing here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "MyFirebaseMessagingService onMessageReceived() Message data payload: " + remoteMessage.getData());
            handleNow(remoteMessage.getData());

        }
    }

    private void handleNow(Map<String, String> extralist)
    {
        Log.d(TAG, "handleNow() Short lived task is done.");

        // registerid and play are required: both are dereferenced below without a null check.
        String registrationID = extralist.get("registerid");
        String play = extralist.get("play");

        // title and body may arrive Base64 encoded; fall back to the raw value
        String title = Base64CoderPush.decodeString(extralist.get("title"));
        if(title == null || title.equals("") ){ title = extralist.get("title"); }

        String msg_body = Base64CoderPush.decodeString(extralist.get("msg_body"));
        // If msg_body is absent in both decoded and raw form it stays null, and the text
        // comparisons below need it non-null.
        if (msg_body == null || msg_body.equals("") ) { msg_body = extralist.get("msg_body"); }

        String mac = extralist.get("mac");
        String channel = extralist.get("channel");
        String fire_time = extralist.get("fire_time");

        String lock_time = extralist.get("lock_time");
        // Converts an epoch-seconds string to display text, for example "0" becomes "1970/01/01
        // 00:00:00".
        if (lock_time != null && !lock_time.equals("")) { lock_time = getTimeFrom1970Secs(lock_time); }

        String server_time = extralist.get("server_time");
        if (server_time != null && !server_time.equals("")) {
            server_time = getTimeFrom1970Secs(server_time);
            // server_time stands in for lock_time only when no lock_time came with the message.
            if (lock_time == null || lock_time.equals(""))
            {
                lock_time = server_time;
            }
        }

        String badge = extralist.get("badge");
        String ServerFrom = extralist.get("ServerFrom");
        String guard = extralist.get("guard");

        // Must be assigned before checkMacNotInDeviceList and PlayAlarmVoice run, because both
        // read this field.
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);

        // When no ID has been stored this is null, the comparison below fails and the message is
        // dropped.
        String MyregistrationID = Push_Prefs.get(MyFirebaseMessagingService.this).getString("deviceRegistrationID", null);

        Log.d(TAG, "ServerFrom=" + ServerFrom);
        Log.d(TAG, "registerid=" + registrationID);
        Log.d(TAG, "EagleEyes ID=" + MyregistrationID);
        Log.d(TAG, "play="+ play);
        Log.d(TAG, "title="+ title);
        Log.d(TAG, "msg_body="+ msg_body);
        Log.d(TAG, "mac="+ mac);
        Log.d(TAG, "channel="+ channel);
        Log.d(TAG, "server_time="+ server_time);
        Log.d(TAG, "fire_time="+ fire_time);
        Log.d(TAG, "lock_time="+ lock_time);
        Log.d(TAG, "badge="+ badge);
        Log.d(TAG, "guard="+ guard);

        // A message addressed to another registration is dropped without a toast or a
        // notification.
        if(!registrationID.equals(MyregistrationID)){ return; }

        // The four known English bodies are replaced by localized strings; any other body is shown
        // as received.
        if(msg_body.equals("Push Video ON")){ msg_body = getString(R.string.push_on); }
        else if(msg_body.equals("Push Video OFF")){ msg_body = getString(R.string.push_off); }
        else if(msg_body.equals("Push Video Alarm!")){ msg_body = getString(R.string.push_alarm); }
        else if(msg_body.equals("remove from push notification database")){ msg_body = getString(R.string.db_removed); }

        Log.d(TAG, "START!  Play = " + play);

        // Reset per message so that a device index left over from an earlier message is never
        // reused.
        ListIndex = 0;
        if (play.equals("Message"))
        {
            // A forced guard-off message is always shown, with the current time. Push_ForceOff
            // runs only if the device is known, using the ListIndex found by the check.
            if (guard != null && guard.equals("FORCE_OFF")) // Guard Force OFF
            {
                Log.d(TAG, "FORCE_OFF --> " + ListIndex);
                lock_time = getCurrentTime();
                if (checkMacNotInDeviceList(mac, play) == false)
                {
                    Push_ForceOff.setRegPushVideoOff(MyFirebaseMessagingService.this, ListIndex);
                    DeviceList.PushToRefresh = true;
                }

                ListIndex = 0;
            }
            else if (mac != null && !mac.equals(""))
            {
                if (checkMacNotInDeviceList(mac, play) == true)
                {
                    Log.d(TAG, "MAC(" + mac + ") is not in AddressBook. [msg]\n" + msg_body);
                    return;
                }
            }
        }
        else
        {
            // Every other play type needs an accepted device, except play types containing
            // "Cloud", which the check passes without a lookup.
            if (checkMacNotInDeviceList(mac, play) == true)
            {
                Log.d(TAG, "MAC(" + mac + ") is not in AddressBook.\n" + msg_body);
                return;
            }

            if (channel == null){ channel = "1"; }
        }

        // Notification ID. Playback and live alerts use 85113601, so each replaces the previous
        // one of its kind without replacing message notifications.
        int id = 85113600;
        Intent intent;

        // Alarm Sound
        String alarm_vibrate = settings.getString("SM_VIBRATE", "");
        String Alarm = settings.getString("SM_ALARM_VOICE", "");
        // An unset preference (empty string) counts as enabled, for both the alarm voice and the
        // vibration.
        if("".equals(Alarm) || "true".equals(Alarm))
        {
            PlayAlarmVoice(0);
        }

        String appTitle = getString(R.string.app_title);
        ToastMsg = title;

        // For example, badge "3" turns the title into "<app title>(3)".
        if(badge != null){
            appTitle += "("+ badge + ")";
            ToastMsg += "("+ badge + ")";
        }

        String notifyTitle = appTitle + " " + title;

        String strTime = "";
        ToastMsg += "\n"+ msg_body;

        if(play.equals("Message"))
        {
            if(lock_time != null){ ToastMsg += "\n" + lock_time; strTime = lock_time;}
            intent = new Intent(this, Push_Empty2.class);
            intent.putExtra("msg_body", "");
        }
        else if(play.equals("DownloadPlayBack") || play.equals("Live"))
        {
            if(server_time != null){ ToastMsg += "\n" + server_time; strTime = server_time;}

            // get target device information
            Log.d(TAG, "PUT!!! SelectedIndex = " + (ListIndex-1));

            Log.d(TAG, "Check -> AliveFlag = " + Push_StartList.AliveFlag);

            // Every playback or live notification opens Push_StartList; on API 24 and later it is
            // started in a new task, clearing activities above an existing instance.
            intent = new Intent(this, Push_StartList.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); }
            Push_StartList.RefreshFlag = false;

            String strTmp = "";
            // Each record starts with the separator and a key: the cloud UUID, or else the
            // zero-based index. For example, ListIndex 3 gives key "2". The fields then follow in
            // this fixed order, and any reader must split them in the same order.
            if(CloudUUID != null && !CloudUUID.equals("")){ strTmp = "###KELVIN###" + CloudUUID; }
            else{ strTmp = "###KELVIN###" + Integer.toString(ListIndex-1); }

            strTmp = strTmp + "@@@KELVIN@@@" + notifyTitle;
            strTmp = strTmp + "@@@KELVIN@@@" + msg_body;
            strTmp = strTmp + "@@@KELVIN@@@" + strTime;
            strTmp = strTmp + "@@@KELVIN@@@" + play;
            strTmp = strTmp + "@@@KELVIN@@@" + server_time;
            strTmp = strTmp + "@@@KELVIN@@@" + channel;
            strTmp = strTmp + "@@@KELVIN@@@" + mac;

            strTmp = strTmp + "@@@KELVIN@@@" + VideoTitle;
            strTmp = strTmp + "@@@KELVIN@@@" + VideoUser;
            strTmp = strTmp + "@@@KELVIN@@@" + VideoPass;
            strTmp = strTmp + "@@@KELVIN@@@" + VideoIp;
            strTmp = strTmp + "@@@KELVIN@@@" + VideoPort;

            strTmp = strTmp + "@@@KELVIN@@@" + AudioEnable;
            strTmp = strTmp + "@@@KELVIN@@@" + NewPushMethod;

            // keep earlier triggers, dropping the one for the same device
            String NowTriggerList = settings.getString("PELMETRA_TRIGGER_BY_KELVIN", "");
            if(!NowTriggerList.equals(""))
            {
                // Element 0 is the empty text before the leading separator, so the loop starts at
                // 1. A key longer than 10 characters is compared as a UUID; a shorter one is
                // parsed as an index.
                String[] arrTrigger = NowTriggerList.split("###KELVIN###");
                for(int i=1; i<arrTrigger.length; i++)
                {
                    String[] arrtmp = arrTrigger[i].split("@@@KELVIN@@@");

                    if(arrtmp[0].length() > 10)
                    {
                        String checkMac = arrtmp[0];
                        if(checkMac.equals(CloudUUID))
                        {
                            Log.d(TAG, "filter : " + checkMac + ", title:" + arrtmp[1]);
                        }
                        else
                        {
                            // Older entries for other devices are appended after the new record,
                            // so the newest trigger comes first and each device keeps only its
                            // latest entry.
                            strTmp = strTmp + "###KELVIN###"+ arrTrigger[i];
                        }
                    }
                    else
                    {
                        int filterMac = Integer.parseInt(arrtmp[0]);

                        if((ListIndex -1) == filterMac)
                        {
                            Log.d(TAG, "filter : " + filterMac + ", title:" + arrtmp[1]);
                        }
                        else
                        {
                            strTmp = strTmp + "###KELVIN###"+ arrTrigger[i];
                        }
                    }
                }
            }

            // commit writes synchronously, so the list is stored before the notification that
            // leads to it is posted.
            settings.edit().putString("PELMETRA_TRIGGER_BY_KELVIN", strTmp).commit();
            id = 85113601;
        }
        else
        {
            if(lock_time != null){ ToastMsg += "\n" + lock_time; strTime = lock_time; }

            // When DeviceList.RUNING is set, the notification opens Push_Empty2 and
            // FCM_MSG_RECEIVED is marked; otherwise it opens Push_CloudSync. Upgrade messages do
            // not request an address-book refresh.
            if(DeviceList.RUNING)
            {
                if(!play.equals("Upgrade"))
                {
                    Log.d(TAG, "re-sync. address book");
                    DeviceList.PushToRefresh = true;
                }
                intent = new Intent(this, Push_Empty2.class);

                settings.edit().putString("FCM_MSG_RECEIVED", "ON").commit();
                Log.d(TAG, "settings.edit().putString(PREF_FCM_MSG_RECEIVED, ON).commit();");
            }
            else{ intent = new Intent(this, Push_CloudSync.class); }
            intent.putExtra("msg_body", "");

            if(play.equals("Upgrade"))
            {
                Version = extralist.get("Version");
                String strCloudToUpgrade = settings.getString("PUSH_UPGRADE", "");
                // Upgrade entries are appended without removing duplicates, so repeated upgrade
                // messages add repeated entries keyed by the last matched CloudUUID.
                strCloudToUpgrade = strCloudToUpgrade + "###KELVIN###" + CloudUUID + "@@@KELVIN@@@" + Version;
                settings.edit().putString("PUSH_UPGRADE", strCloudToUpgrade).commit();
            }
        }

        // The toast is posted only after the alarm call returns. That call blocks for the whole
        // tone on the AudioTrack path.
        handlerShowToastMsg.sendEmptyMessage(0);

        SetOnNotification(intent, notifyTitle, msg_body, strTime, alarm_vibrate, Alarm, id);
    }


    /**
     * Returns false when the device is accepted. Cloud play types are accepted with no lookup, and
     * a null or empty MAC is rejected. The cloud list is searched from the first record forward
     * and the local list from the last record backward. A record with too few fields throws, which
     * is caught here and causes a rejection.
     */
    private boolean checkMacNotInDeviceList(String mac, String play)
    {
        Log.d(TAG, "checkMacNotInDeviceList mac="+mac+", play="+play);

        if (play.indexOf("Cloud") != -1) { return false; }

        if(mac == null || mac.equals("") ) { return true; }

        try{
            // Cloud records are split by ###DEVICE### and their fields by @@@FIELD@@@. Field 5 is
            // the MAC, compared case-insensitively, and field 6 is the push toggle.
            String[] arrCloud = settings.getString("CLOUD_DEV_LIST", "").split("###DEVICE###");
            Log.d(TAG, "arrDevice length = "+arrCloud.length);
            if(arrCloud.length >= 2) {
                int j;
                String[] arrDevice;
                for (j = 1; j < arrCloud.length;j++) {
                    arrDevice = arrCloud[j].split("@@@FIELD@@@");
                    Log.d(TAG, "Cloud MAC["+j+"] = " + arrDevice[5]);
                    if (arrDevice[5].equalsIgnoreCase(mac))
                    {
                        Log.d(TAG, "Cloud MAC Match!! Push detail = " + arrDevice[6]);
                        // In the cloud list an upgrade is accepted even with the toggle off. A
                        // message with the toggle off is accepted without updating the device
                        // fields.
                        if (arrDevice[6].equals("true") || play.equals("Upgrade"))
                        {
                            VideoTitle = arrDevice[0];
                            VideoUser = arrDevice[1];
                            VideoPass = arrDevice[2];
                            VideoIp = arrDevice[3];
                            VideoPort = arrDevice[4];
                            AudioEnable = arrDevice[7];
                            NewPushMethod = arrDevice[10];
                            CloudUUID = arrDevice[12];
                            ListIndex = j;
                            Log.d(TAG, "GOT CLOUD! " + VideoTitle + " => CloudUUID=" + CloudUUID);
                            return false;
                        }
                        else if(play.equals("Message"))
                        {
                            Log.d(TAG, "GOT CLOUD! " + arrDevice[0] + " [msg]");
                            return false;
                        }
                        else{ Log.d(TAG, "Cloud Push Toggle Button is false!"); }
                    }
                }
            }

            String[] arrDevice = settings.getString("PELMETRA_DEVICE_BY_ROWAN", "").split("###ROWAN###");
            Log.d(TAG, "arrDevice.length="+arrDevice.length);
            if(arrDevice.length >= 2) {
                String[] arrtmp;
                // Searching backward means the match nearest the end is tried first. A match with
                // its toggle off and a play type other than Message lets the search continue
                // toward earlier records.
                for (int j = arrDevice.length - 1; j > 0;j--) {
                    arrtmp = arrDevice[j].split("@@@ROWAN@@@");
                    Log.d(TAG, "MAC["+j+"] = " + arrtmp[5]);
                    if (arrtmp[5].equalsIgnoreCase(mac))
                    {
                        Log.d(TAG, "MAC Match!! Push detail = " + arrtmp[6]);
                        if (arrtmp[6].equals("true"))
                        {
                            VideoTitle = arrtmp[0];
                            VideoUser = arrtmp[1];
                            VideoPass = arrtmp[2];
                            VideoIp = arrtmp[3];
                            VideoPort = arrtmp[4];
                            AudioEnable = arrtmp[7];
                            // Local records may have fewer than 11 fields, so the push method
                            // defaults to "false".
                            NewPushMethod = (arrtmp.length > 10) ? arrtmp[10] : "false";

                            // Cleared so that handleNow keys this trigger by index rather than by
                            // a UUID from an earlier cloud match.
                            CloudUUID = "";
                            ListIndex = j;
                            Log.d(TAG, "GOT! " + VideoTitle + " => ListIndex=" + ListIndex);
                            return false;
                        }
                        else if(play.equals("Message"))
                        {
                            Log.d(TAG, "GOT! " + arrtmp[0] + " => ListIndex=" + ListIndex + "  [msg]");
                            return false;
                        }
                        else{ Log.d(TAG, "Push Toggle Button is false!"); }
                    }
                }
            }
        }
        catch(Exception e){
            Log.d(TAG, "e=" + e.toString());
            e.printStackTrace();
        }

        return true;
    }


    private String getCurrentTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return sdf.format(Calendar.getInstance().getTime());
    }

    private String getTimeFrom1970Secs(String t1970)
    {
        if(t1970 == null){ return null; }
        // Expects decimal digits; other text throws NumberFormatException. The zone offset is
        // subtracted before formatting in that same zone, so the text shows UTC clock time. In
        // UTC+8, "0" gives 0 minus 8 h, which is shown as 1970/01/01 00:00:00.
        long serverSec = Long.parseLong(t1970, 10);
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        serverSec *= 1000;
        serverSec -= tz.getOffset(serverSec);
        cal.setTimeInMillis(serverSec);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return sdf.format(cal.getTime());
    }


    private void PlayAlarmVoice(int pos) // 0:pref, 1~11:sound
    {
        try{
            int soundTones = 0;
            // Set before the busy check, so an alarm that arrives during playback ends the current
            // tone early instead of starting a new one.
            mediaStop = true;

            if(mediaPlaying)
            {
                Log.d(TAG, "Audio Playing so return!!!");
                return;
            }

            if(pos == 0)
            {
                updatePref();
                soundTones = getSoundTones();
            }
            else
            {
                soundTones = getSoundTonesIndex(pos);
            }

            Log.d(TAG,  "PlayAlarmVoice play audio ~~~ (error:" + MediaPlayerErrorFlag+") "+ soundTones );
            // Takes the AudioTrack path only after an earlier MediaPlayer failure, and only on API
            // 21 or later; otherwise MediaPlayer is used.
            if(MediaPlayerErrorFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                playAudioTrack(soundTones);
            }
            else
            {
                playMediaPlayer(soundTones);
            }
        }
        catch (Exception e)
        {
            Log.e("KKK", "PlayAlarmVoice e="+e.toString());
            e.printStackTrace();
        }
    }


    private void updatePref()
    {
        pref_sound_tones = settings.getString("SOUND_TONES", DEFAULT_SOUND_TONES);
        // Any stored value containing "@" is replaced by the default, because getSoundTones only
        // parses the res/raw/pvaN.wav form.
        if(pref_sound_tones.indexOf("@") != -1){ pref_sound_tones  = DEFAULT_SOUND_TONES; }
        pref_sound_duration = settings.getString("SOUND_DURATION", "1");
    }

    /**
     * Returns the repeat count, from 1 to 10. Unparsable or out-of-range values give 1: "0" gives
     * 1, "11" gives 1, "5" gives 5.
     */
    public static int getSoundDuration()
    {
        int val = 1;
        try
        {
            val = Integer.parseInt(pref_sound_duration);
            if(val <=0 || val >= 11){ val = 1; }
        }
        catch(Exception e){ val = 1; }

        return val;
    }

    private int getSoundTones()
    {
        // "res/raw/pva7.wav" is stripped to "7" and mapped to R.raw.pva7. A non-numeric remainder
        // throws, and PlayAlarmVoice catches it, so no tone plays.
        int val = Integer.parseInt(pref_sound_tones.replace("res/raw/pva", "").replace(".wav", ""));
        return getSoundTonesIndex(val);
    }

    private void playMediaPlayer(int soundTones)
    {
        try{
            mediaPlaying = true;
            mMediaPlayer = MediaPlayer.create(MyFirebaseMessagingService.this, soundTones);
            // create returns a prepared player, so stop followed by prepare returns it to a
            // prepared state before looping is set. A null from create makes the next call throw,
            // which lands in the catch and switches later alarms to AudioTrack.
            if (mMediaPlayer != null) { mMediaPlayer.stop();  }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            Log.d(TAG, "mMediaPlayer.prepare()");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.start();
                        Log.d(TAG, "mMediaPlayer.start()");
                        int mDuration = getSoundDuration();
                        Log.d(TAG, "mMediaPlayer.start() duration=" + mDuration + " sec.");

                        mediaStop = false;

                        Log.d(TAG, "Runnable() run()... " + mDuration);
                        // Each pass sleeps 760 ms, so a duration of 3 loops the tone for about 2.3
                        // s unless mediaStop is set first.
                        while (mDuration > 0)
                        {
                            mDuration--;

                            if (mediaStop) {  break; }

                            Log.d("KKK", "Runnable() run()... " + mDuration);
                            Thread.sleep(760);
                        }

                        Log.d(TAG, "clearMediaPlayer()");
                        clearMediaPlayer();
                        Log.d(TAG, "mMediaPlayer.release()");
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearMediaPlayer();
                    }
                }
            }).start();

        }
        catch(Exception e)
        {
            MediaPlayerErrorFlag = true;

            e.printStackTrace();
            clearMediaPlayer();
            Log.d(TAG, "mMediaPlayer e=" + e.toString());
        }
    }

    private void clearMediaPlayer()
    {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared even if release throws, so later alarms are not blocked by a failed cleanup.
        mediaPlaying = false;
    }

    /**
     * Runs on the calling thread and blocks until every repetition is written. Each repetition
     * reopens the raw resource and streams its bytes as 16-bit stereo PCM at 12000 Hz.
     */
    private void playAudioTrack(int soundTones)
    {

        AudioTrack audioTrack = null;
        try{
            byte[] bytes = new byte[44146];
            int bytesread = 0;

            mediaPlaying = true;
            audioTrack = new AudioTrack(AudioManager.STREAM_NOTIFICATION, 12000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 8000, AudioTrack.MODE_STREAM);
            Log.d(TAG, "playAudioTrack() 000");
            audioTrack.play();
            mediaStop = false;
            int mDuration = getSoundDuration();
            while (mDuration > 0)
            {
                mDuration--;

                InputStream in = getResources().openRawResource(soundTones);

                try {
                    // The read comes before the stop check, so once mediaStop is set the chunk
                    // just read is dropped without being written.
                    while ((bytesread = in.read(bytes)) != -1 && mediaStop == false) {
                        Log.d(TAG, "audioTrack.write(" + bytesread + ") -> " + audioTrack.write(bytes, 0, bytesread));
                    }
                } finally {
                    in.close();
                }
            }

            audioTrack.stop();
            audioTrack.release();
            Log.d(TAG, "AudioTrack.release()");

        }
        catch(Exception e){
            Log.d(TAG, "mMediaPlayer e=" + e.toString());
            e.printStackTrace();
            if (audioTrack != null) { audioTrack.release(); }
        }

        // Cleared after both success and failure, so the next alarm can play.
        mediaPlaying = false;
    }

    private void SetOnNotification(Intent intent, String title, String msg_body, String strTime, String alarm_vibrate, String alarm_alarm_voice, int Id)
    {
        // Request code 0 with FLAG_UPDATE_CURRENT means notifications that open the same activity
        // share one PendingIntent, and the newest extras replace the older ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "fcm_default_channel";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), R.drawable.icon))
                        .setSmallIcon(R.drawable.icon_small)
                        .setContentTitle(title)
                        .setContentText(msg_body)
                        .setContentInfo(strTime)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists does not change its settings, so running this
            // on every notification is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel Push", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        // Pattern: wait 100 ms, then vibrate 200 ms. On API 26 and later the channel's own
        // vibration setting governs instead of this field.
        if ("".equals(alarm_vibrate) || "true".equals(alarm_vibrate)){ notification.vibrate = new long[]{100, 200, 0, 0}; }

        notificationManager.notify(Id /* ID of notification */, notification);
    }



    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG, "Refreshed token: " + token);
        // The token change is recorded in both the static flag and a persisted preference, so it
        // survives a process restart before the flag is read.
        EagleEyes.ResetFcmInstanceID = true;
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        settings.edit().putBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", true).commit();
    }

    /**
     * Maps 1 to 11 onto R.raw.pva1 to R.raw.pva11. Any other value returns 0, which is not a
     * resource ID.
     */
    private int getSoundTonesIndex(int soundTones)
    {
        int SoundTonesIndex = 0;

        switch(soundTones)
        {
            case 1:
                SoundTonesIndex = R.raw.pva1;
                break;

            case 2:
                SoundTonesIndex = R.raw.pva2;
                break;

            case 3:
                SoundTonesIndex = R.raw.pva3;
                break;

            case 4:
                SoundTonesIndex = R.raw.pva4;
                break;

            case 5:
                SoundTonesIndex = R.raw.pva5;
                break;

            case 6:
                SoundTonesIndex = R.raw.pva6;
                break;

            case 7:
                SoundTonesIndex = R.raw.pva7;
                break;

            case 8:
                SoundTonesIndex = R.raw.pva8;
                break;

            case 9:
                SoundTonesIndex = R.raw.pva9;
                break;

            case 10:
                SoundTonesIndex = R.raw.pva10;
                break;

            case 11:
                SoundTonesIndex = R.raw.pva11;
                break;
        }

        return SoundTonesIndex;
    }
}
