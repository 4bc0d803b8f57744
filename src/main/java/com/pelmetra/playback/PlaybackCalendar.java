/*
 * Lets the user pick a recording start time for the device held in the static field o, using a
 * month calendar and a time-scale panel, and then opens the player. Callers set the static fields
 * before starting the activity, and onCreate finishes at once if o is null. Record availability is
 * looked up first in the PlaybackCgiRecordData cache and otherwise fetched per month and per day
 * through a PlaybackCgiGetRecordTask. The task's callbacks post their view updates through a
 * Handler, which updates the calendar marks, scale panel, spinners and Play button. The calendar's
 * selector callback triggers these loads as the user pages months and picks dates or times. For
 * NATT devices a polling thread finishes the activity once a line-drop string appears.
 */
package com.pelmetra.playback;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.DeviceList;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.LiveViewMobile;
import com.brimelin.homesysvideo.PlaybackList;
import com.brimelin.homesysvideo.R;
import com.brimelin.homesysvideo.TypeDefine;

import java.util.Calendar;

import push.plus.pelmetra.com.PBRtspLib;

public class PlaybackCalendar extends PlaybackCalendarBase implements TypeDefine {

    /**
     * Device whose records are shown. It must be assigned before the activity starts, and it is
     * also handed on to PlaybackCgi and PlaybackList.
     */
    public static LiveOO o = null;
    public static int SelectedIndex = 0;
    /**
     * One-shot flag: onCreate copies it into isFromLive and resets it to false, so it only affects
     * the next start.
     */
    public static boolean fromLive = false;
    boolean isFromLive = false;
    public static int VideoChannel = 0;
    /**
     * StartTime is not read in this class; goPlay gives PlaybackCgi the panel's selected time
     * instead.
     */
    public static String StartTime;
    public static boolean IsCGIPB = true;
    public static int rtspPbCutBase = 0x6;
    /**
     * 300000 ms is five minutes; the selected time starts five minutes before the moment onCreate
     * runs.
     */
    private static final int DEFAULT_SUB_TIME_MS = 300000;

    /**
     * Kept so the runnables posted from the record callbacks can show a dialog with the activity
     * as context.
     */
    private Context mContext = this;

    /**
     * Chooses a slide or a fade transition on enter and exit. onCreate sets it back to true after
     * use, and GoToPlaybackList sets it to false for the fade path.
     */
    public static boolean showAnimation = true;
    private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
    private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
    private CaldroidSelectorCallback caldroidCallback;
    private Handler CgiGetRecordTaskHandler;
    private Calendar lastUpdateTimeCal;

    /**
     * Volatile because the polling thread reads it while the main thread sets or clears it.
     */
    private volatile boolean PollStreamingFlag = false;
    /**
     * False between onPause and onResume; the selector callbacks ignore load requests while it is
     * false.
     */
    private boolean active = true;

    /**
     * Cleared on the first outside touch so finish is triggered only once.
     */
    private boolean TouchOutsizeToClose = true;

    /**
     * Today's date with a 1-based month, refreshed in onResume; used to limit which months may be
     * loaded or preloaded.
     */
    private int nowYear = 0;
    private int nowMonth = 0;
    private int nowDay = 0;
    /**
     * Month currently shown by the calendar (1-based). Loading spinners and the no-data dialog
     * apply only when a result belongs to this month.
     */
    private int calendarYear = 0;
    private int calendarMonth = 0;

    private ImageView ivCalendarLoadingAnim;
    private ImageView ivScalePanelLoadingAnim;
    private Button btnPlaybackCh;
    private Button btnPlay;

    /**
     * Built only for devices with more than one channel and passed to the channel dialog.
     */
    private String[] ChNames;
    private int[] ChNums;
    private String TAG = "CalendarK";
    /**
     * Request code shared by the player and loading-screen launches, checked in onActivityResult.
     */
    static final int REQUEST_CODE_TO_PB_CGI = 3001;

    private void LOG(TypeDefine.LL level, String msg) {
        PelmetraLib.LOG(level, TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (showAnimation) {
            PelmetraLib.TranslateAnimation(this, true);
        } else {
            PelmetraLib.TranslateAnimationFade(this);
        }
        showAnimation = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a device there is nothing to show, and later code dereferences o freely.
        if (o == null) {
            finish();
            return;
        }

        // This must run before the channel setup below, because it overwrites VideoMultiChannels
        // with a single-channel selection.
        resetPlaybackCgiRecordData();

        // RTSP: select every channel, capped at 16, numbered from 1. For example, VideoChNum 8
        // gives [1..8, 0, ...].
        if (o.IsSupportRtspPlayback) {//Rtsp
            PlaybackCgiRecordData.VideoMultiChannels = new int[16];//init
            for (int i = 0; i < Math.min(o.VideoChNum, 16); i++) {
                PlaybackCgiRecordData.VideoMultiChannels[i] = i + 1;
            }
            isFromLive = fromLive;
            fromLive = false;
        } else if (fromLive) {//Not RTSP
            // Non-RTSP from live view: select four consecutive channels starting at VideoChannel
            // if they fit, otherwise 1 to 4. With 8 channels, VideoChannel 5 gives 5..8 (5+3=8),
            // but 6 gives 1..4 (6+3=9). Devices with fewer than four channels keep the single
            // channel from the reset.
            if (o.VideoChNum >= 4) {
                if ((VideoChannel + 3) <= o.VideoChNum) {
                    PlaybackCgiRecordData.VideoMultiChannels = new int[]{VideoChannel, VideoChannel + 1, VideoChannel + 2, VideoChannel + 3, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0};
                } else {
                    PlaybackCgiRecordData.VideoMultiChannels = new int[]{1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                }
                Log.i("BBB", "PbCalendar VideoMultiChannels=" + PlaybackCgiRecordData.VideoMultiChannels[0] + "~" + PlaybackCgiRecordData.VideoMultiChannels[3]);
            }
            fromLive = false;
            isFromLive = true;
        }

        PelmetraLib.checkPbFolder(this, o);
        // The HD layout closes through a close icon and the mobile layout through a back icon;
        // both just finish.
        if (DeviceList.HD_MODE) {
            setContentView(R.layout.device_pb_calendar_hd);
            ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
            ivWinClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            setTheme(R.style.MobileActEmpty);
            setContentView(R.layout.device_pb_calendar);
            ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // The base class must receive these views before setCalendarTime and the callbacks use
        // them.
        setCaldroidFragment((LinearLayout) findViewById(R.id.calendar));
        setScalePanelView((FrameLayout) findViewById(R.id.scale_panel_container), (PlaybackScalePanel) findViewById(R.id.scalePanel));
        setTimeUnit((ImageView) findViewById(R.id.ivTimeUnit));
        btnPlaybackCh = (Button) findViewById(R.id.btnPlaybackCh);
        LOG(TypeDefine.LL.V, "PlaybackCalendar onCreate() o.VideoChNum = " + o.VideoChNum);
        // The channel picker is only offered when there is more than one channel to choose from.
        if (o.VideoChNum > 1) {
            setCHTitles();
            setCHNums();
            btnPlaybackCh.setText("CH");
            btnPlaybackCh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectChannels();
                }
            });
        } else {
            btnPlaybackCh.setVisibility(View.INVISIBLE);
        }

        btnPlay = (Button) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPlay();
            }
        });

        // Both spinners start animating now; afterwards only their visibility is toggled by the
        // show and hide helpers.
        ivCalendarLoadingAnim = (ImageView) findViewById(R.id.ivCalendarLoadingAnim);
        ((AnimationDrawable) ivCalendarLoadingAnim.getDrawable()).start();
        ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
        ((AnimationDrawable) ivScalePanelLoadingAnim.getDrawable()).start();

        Calendar date = Calendar.getInstance();
        nowYear = date.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added; every month value in this class is 1-based.
        nowMonth = date.get(Calendar.MONTH) + 1;
        nowDay = date.get(Calendar.DAY_OF_MONTH);
        LOG(TypeDefine.LL.V, "current date: " + nowYear + "/" + nowMonth + "/" + nowDay);

        calendarYear = nowYear;
        calendarMonth = nowMonth;

        // For example, if onCreate runs at 14:20 the panel starts at 14:15.
        date.setTimeInMillis(date.getTimeInMillis() - DEFAULT_SUB_TIME_MS);
        setCalendarTime(date);

        // Evaluated before any data arrives, so the Play button normally starts dimmed.
        checkPlayButtonEnable();

        setCaldroidCallback();
        // This also creates the record task. Until it exists, the load methods only read the cache
        // and never fetch. The first real load happens in onResumeFragments.
        setGetCgiRecardCallback();

        // Only NATT connections are watched for a dropped line.
        if (o.NATT_EN) {
            Integer[] myTaskParams = { 0 };
            PollStreamingFlag = true;
            PelmetraLib.executeAsyncTask(new PollStreamingTask(), myTaskParams);
        }
    }

    /**
     * Empties the cached month and day records for all channels and selects only VideoChannel
     * (forced to 1 for IP cameras). CurrentPlayTime is zeroed so onResumeFragments does not jump
     * to a stale time.
     */
    private void resetPlaybackCgiRecordData() {
        if (o.IsIPCam) {
            VideoChannel = 1;
        }
        PlaybackCgiRecordData.clearRecordMonthDataAllChannel();
        PlaybackCgiRecordData.clearRecordDateDataAllChannel();
        PlaybackCgiRecordData.VideoMultiChannels = new int[]{VideoChannel, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        PlaybackCgiRecordData.VIDEO_CHANNEL_NUM = o.VideoChNum;
        PlaybackCgiRecordData.CurrentPlayTime = 0;
    }

    /**
     * Loads each day of the month that the calendar marks as having records, skipping curDay,
     * which the caller already loads. It reads from the cache and fetches without connecting to
     * the server (connectToCgiServer false). For example, February 2024 checks days 1 to 29.
     */
    private void preloadDateData(int curYear, int curMonth, int curDay) {
        Calendar cal = Calendar.getInstance();
        cal.set(curYear, curMonth - 1, 1);
        int MaxDaysOfCurMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int j = 1; j <= MaxDaysOfCurMonth; j++) {
            LOG(TypeDefine.LL.V, "preloadDateData prev. day: (" + curYear + ", " + curMonth + ", " + j + ")");
            // The day mark only exists once the month data has been applied, so days of an
            // unloaded month are skipped.
            if (curDay != j && hasDateDataInMonth(curYear, curMonth, j)) {
                loadDateData(curYear, curMonth, j, false, false, false, false);
            }
        }
    }

    private void preloadMonthData(int curYear, int curMonth) {
        // Months after the current one cannot have records, so nothing is preloaded for them.
        if (curYear > nowYear || (curYear == nowYear && curMonth > nowMonth)) {
            LOG(TypeDefine.LL.E, "preloadMonthData(" + curYear + ", " + curMonth + ") xxx over! so don't preload.");
            return;
        }

        //current month: preload the previous month only
        if (curYear == nowYear && curMonth == nowMonth) {
            int year = curYear;
            int month = curMonth - 1;
            if (month < 1) {
                month = 12;
                year--;
            }
            if (!hasMonthData(year, month)) {
                // Preloads pass preload=false so they do not trigger preloads of their own.
                loadMonthData(year, month, false, false, false);
            }
        } else {
            // For a past month both neighbours are loaded. For example, March 2023 loads April
            // 2023 and February 2023, and December wraps forward to January of the next year.
            int nextYear = curYear, nextMonth = curMonth + 1;
            if (nextMonth > 12) {
                nextMonth = 1;
                nextYear++;
            }

            if (!hasMonthData(nextYear, nextMonth)) {
                loadMonthData(nextYear, nextMonth, false, false, false);
            }

            int prevYear = curYear, prevMonth = curMonth - 1;
            if (prevMonth < 1) {
                prevMonth = 12;
                prevYear--;
            }
            if (!hasMonthData(prevYear, prevMonth)) {
                loadMonthData(prevYear, prevMonth, false, false, false);
            }
        }
    }

    /**
     * Uses the calendar's selected-date marks as the "has records" flag for a day.
     */
    private boolean hasDateDataInMonth(int curYear, int curMonth, int curDay) {
        Calendar cal = Calendar.getInstance();
        cal.set(curYear, curMonth - 1, curDay);
        return caldroidFragment.isSelectedDate(cal.getTime());
    }

    /**
     * Accepts any month up to one month after the current month, including January of next year
     * when it is December. For example, in May 2024, June 2024 passes and July 2024 does not.
     */
    private boolean isInMonthRange(int y, int m) {
        return (y < nowYear) || (y == nowYear && m <= (nowMonth + 1)) || (y == (nowYear + 1) && m == 1 && nowMonth == 12);
    }

    private void checkPlayButtonEnable() {
        LOG(TypeDefine.LL.V, "checkPlayButtonEnable(): isScalePanelAvailable() = " + isScalePanelAvailable() + ", hasDataAtCurrentTime() = " + isCurrentTimeHasData());
        // Playback needs an enabled panel and records at the selected time. When either is
        // missing, the button is dimmed to 0.3 alpha and ignores clicks.
        if (isScalePanelAvailable() && isCurrentTimeHasData()) {
            btnPlay.setAlpha(1.0f);
            btnPlay.setClickable(true);
        } else {
            btnPlay.setAlpha(0.3f);
            btnPlay.setClickable(false);
        }
    }

    /**
     * Each spinner toggle re-evaluates the Play button, since the loading state can change whether
     * data is available.
     */
    private void showCalendarLoading() {
        ivCalendarLoadingAnim.setVisibility(View.VISIBLE);
        checkPlayButtonEnable();
    }

    private void hideCalendarLoading() {
        ivCalendarLoadingAnim.setVisibility(View.GONE);
        checkPlayButtonEnable();
    }

    private void showScalePanelLoading() {
        ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
        checkPlayButtonEnable();
    }

    private void hideScalePanelLoading() {
        ivScalePanelLoadingAnim.setVisibility(View.GONE);
        checkPlayButtonEnable();
    }

    private void goPlay() {
        // Checked again here because the Play button's state may be out of date.
        if (!isScalePanelAvailable() || !isCurrentTimeHasData()) {
            PelmetraLib.showAlarmDialog(this, R.string.app_info, R.string.selPbCalDay);
            return;
        }

        // Hands the playback parameters over through PlaybackCgi's static fields before the
        // activity is started.
        PlaybackCgi.o = o;
        PlaybackCgi.StartTime = getCurrentSelectTimeStr();
        PlaybackCgi.VideoChannel = VideoChannel;
        PlaybackCgi.SelectedIndex = SelectedIndex;
        PlaybackCgi.IsCGIPB = IsCGIPB;
        PlaybackCgi.rtspPbCutBase = rtspPbCutBase;

        PlaybackCgi.recordData = getAllRecordData();
        // Saved so that onResumeFragments moves the panel back to this time when the user returns
        // from playback.
        PlaybackCgiRecordData.CurrentPlayTime = getCurrentSelectTimeInMillis();

        if (o.IsSupportRtspPlayback) {//Rtsp
            // While PBRtspLib.LogOutOkFlag is false, playback goes through the loading screen
            // first. If this screen came from live view and live view is still playing, the
            // loading screen is told to wait for it to exit.
            if (!PBRtspLib.LogOutOkFlag) {
                PlaybackCgiLoading.GoToLive = false;
                PlaybackCgiLoading.WaitLiveOut = false;
                startActivityForResult(new Intent(this, PlaybackCgiLoading.class), REQUEST_CODE_TO_PB_CGI);
                return;
            } else if (isFromLive && LiveViewMobile.LivingFlag) {
                PlaybackCgiLoading.GoToLive = false;
                PlaybackCgiLoading.WaitLiveOut = true;
                startActivityForResult(new Intent(this, PlaybackCgiLoading.class), REQUEST_CODE_TO_PB_CGI);
                return;
            }
        }
        startActivityForResult(new Intent(this, PlaybackCgi.class), REQUEST_CODE_TO_PB_CGI);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LOG(TypeDefine.LL.D, "Result requestCode = " + requestCode + "   resultCode=" + resultCode);
            // Result code 801 from the playback request sends the user to live view, through the
            // loading screen for RTSP devices and otherwise straight to LiveViewMobile. This
            // calendar is then closed.
            if (requestCode == REQUEST_CODE_TO_PB_CGI && resultCode == 801) {
                if (o.IsSupportRtspPlayback) {
                    PlaybackCgiLoading.GoToLive = true;
                    PlaybackCgiLoading.WaitLiveOut = false;
                    startActivity(new Intent(this, PlaybackCgiLoading.class));
                } else {
                    startActivity(new Intent(this, LiveViewMobile.class));
                }
                finish();
            }
        } catch (Exception e) {
            LOG(TypeDefine.LL.E, "onActivityResult e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * ChannelTitle is indexed from 1, so channel i+1 reads ChannelTitle[i+1]. A null or empty
     * title falls back to "CH" plus the number, so channel 3 without a title becomes "CH3".
     */
    private void setCHTitles() {
        if (o.VideoChNum > 1) {
            ChNames = new String[o.VideoChNum];
            for (int i = 0; i < o.VideoChNum; i++) {
                if (o.ChannelTitle[i + 1] != null && !o.ChannelTitle[i + 1].isEmpty()) {
                    ChNames[i] = o.ChannelTitle[i + 1];
                } else {
                    ChNames[i] = "CH" + (i + 1);
                }
            }
        }
    }

    /**
     * Channel numbers 1..VideoChNum, in the same order as ChNames.
     */
    private void setCHNums() {
        ChNums = new int[o.VideoChNum];
        for (int i = 0; i < o.VideoChNum; i++) {
            ChNums[i] = i + 1;
        }
    }

    private void selectChannels() {
        try {
            if (btnPlaybackCh != null) {
                // Disabled while the dialog is being prepared so repeated taps cannot open it more
                // than once.
                btnPlaybackCh.setEnabled(false);
            }
            // Hybrid devices: fetch the capability first, then come back here.
            if (o.IsHybrid && !o.IsHybridGotCapability) {
                Integer[] myTaskParams = {0};
                PelmetraLib.executeAsyncTask(new CapabilityTask(), myTaskParams);
                return;
            }
            ChannelSelectDialog ChDialog = new ChannelSelectDialog(this, R.style.ChannelSelectDialogAlert, o, ChNums, ChNames, true);
            // The dialog opens with the current selection pre-checked.
            ChDialog.setSelectedChannel(PlaybackCgiRecordData.VideoMultiChannels);
            ChDialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
                @Override
                public void cbGetChannelSelect(int[] chArray) {
                    // A null or empty result leaves the selection unchanged. Otherwise all slots
                    // are zeroed first, so channels from the previous selection do not linger
                    // after the new ones.
                    if (chArray != null && chArray.length > 0) {
                        for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
                            PlaybackCgiRecordData.VideoMultiChannels[i] = 0;
                        }
                        for (int j = 0; j < chArray.length; j++) {
                            PlaybackCgiRecordData.VideoMultiChannels[j] = chArray[j];
                        }
                        changeMultiChannels();
                    }
                }
            });
            ChDialog.show();

            if (btnPlaybackCh != null) {
                btnPlaybackCh.setEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * After a channel change the shown marks and cached lookups no longer match, so the display is
     * cleared and pending fetches are stopped. The current month and day are then force-reloaded
     * from the server, with preloading.
     */
    private void changeMultiChannels() {
        clearShowingData();

        if (playbackCgiGetRecordTask != null) {
            playbackCgiGetRecordTask.stopGetRecordDataTaskAll();
        }

        final Calendar curSelectTimeCal = getMCalendar();
        final int curYear = curSelectTimeCal.get(Calendar.YEAR);
        final int curMonth = curSelectTimeCal.get(Calendar.MONTH) + 1;// Calendar.MONTH start as 0
        final int curDay = curSelectTimeCal.get(Calendar.DAY_OF_MONTH);

        // An empty day array clears the current month's marks until the new month data arrives.
        setRecordDataResourceForDates(curYear, curMonth, new int[0]); //clear

        // Without the task, a forced load would find nothing to fetch, so the reload is skipped.
        if (playbackCgiGetRecordTask != null) {
            loadMonthData(curYear, curMonth, true, true, true);
            loadDateData(curYear, curMonth, curDay, true, true, true, true);
        }
    }

    private String getSubChannel() {
        return PlaybackCgiRecordData.getSubChannel();
    }

    /**
     * Here status 0 means nothing is pending and 1 means a fetch was queued. With override set,
     * the cache is skipped and a fetch is always requested if the task exists. Otherwise cached
     * days for the selected channels are marked at once, and only a cache miss is fetched.
     */
    private void loadMonthData(int year, int month, boolean connectToCgiServer, boolean preload, boolean override) {
        int status = 0;//0:has data 1:Wait Get Date
        if (override) {
            if (playbackCgiGetRecordTask == null) {
                status = 0;
            } else {
                playbackCgiGetRecordTask.getRecordDataByMonth(year, month, connectToCgiServer);
                status = 1;
            }
        } else {
            int dayArray[] = PlaybackCgiRecordData.getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);
            if (dayArray != null) {
                status = 0;
                setRecordDataResourceForDates(year, month, dayArray);
            } else {
                if (playbackCgiGetRecordTask == null) {
                    status = 0;
                } else {
                    playbackCgiGetRecordTask.getRecordDataByMonth(year, month, connectToCgiServer);
                    status = 1;
                }
            }
        }

        // The spinner is only tied to the month on screen. It is shown only when a fetch is
        // pending and getSubChannel is not null; otherwise any leftover spinner is hidden.
        if (calendarYear == year && calendarMonth == month) {
            if (getSubChannel() != null && status == 1) {
                showCalendarLoading();
            } else {
                hideCalendarLoading();
            }
        }

        if (preload) {
            preloadMonthData(year, month);
        }
    }

    /**
     * Same lookup order as loadMonthData, with one extra step first: records the base class
     * already holds for that day. Then the cached record string is tried, and only then a fetch.
     * The spinner applies only to the day selected on the panel.
     */
    private void loadDateData(int year, int month, int day, boolean connectToCgiServer, boolean preload, boolean clickDate, boolean override) {
        int status = 0;//0:has data 1:Wait Get Date
        if (override) {
            if (playbackCgiGetRecordTask == null) {
                status = 0;
            } else {
                playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, connectToCgiServer);
                status = 1;
            }
        } else {
            if (hasDateData(year, month, day)) {
                status = 0;
            } else {
                String RecStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
                if (RecStr != null && !RecStr.isEmpty()) {
                    addRecoedDataByString(year, month, day, RecStr);
                    status = 0;
                } else {
                    if (playbackCgiGetRecordTask == null) {
                        status = 0;
                    } else {
                        playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, connectToCgiServer);
                        status = 1;
                    }
                }
            }
        }

        if (year == getCurrentSelectTimeYear() && month == getCurrentSelectTimeMonth() && day == getCurrentSelectTimeDay()) {
            if (getSubChannel() != null && status == 1) {
                showScalePanelLoading();
            } else {
                hideScalePanelLoading();
            }
        }

        if (preload) {
            preloadDateData(year, month, day);
        }

        // Runs on every path, including cache hits, so the panel and button always reflect the
        // latest data for this day.
        judgmentScalePanelEnable(year, month, day, clickDate);
        checkPlayButtonEnable();
    }

    private void setCaldroidCallback() {
        caldroidCallback = new CaldroidSelectorCallback() {
            @Override
            public void getDataByMonth(int year, int month) {
                LOG(TypeDefine.LL.D, "getDataByMonth: year = " + year + ", month = " + month);
                // Months outside isInMonthRange, or requests while paused, are ignored. Allowed
                // months connect to the server but do not preload.
                if (active && isInMonthRange(year, month)) {
                    loadMonthData(year, month, true, false, false);
                }
            }

            @Override
            public void getDataByDate(int year, int month, int day) {
                LOG(TypeDefine.LL.D, "getDataByDate: year = " + year + ", month = " + month + ", day = " + day);
                if (getSubChannel() == null) {
                    return;
                }
                // A day is only loaded when its month data marks it as having records.
                if (active && hasDateDataInMonth(year, month, day)) {
                    loadDateData(year, month, day, false, false, false, false);
                }
            }

            @Override
            public void disableScalePanel(boolean disable) {
                checkPlayButtonEnable();
            }

            @Override
            public void sendCurrentSelectTime(int year, int month, int day, int hour, int minute) {
                checkPlayButtonEnable();
                // The button is re-evaluated before this early return, so it stays correct even
                // when no sub-channel is set.
                if (getSubChannel() == null) {
                    return;
                }
                if (active) {
                    Calendar curSelectTimeCal = Calendar.getInstance();
                    curSelectTimeCal.set(year, month - 1, day, hour, minute);

                    // For today only, the records are refreshed when the user moves to a time
                    // later than the last refresh. The first call just records the time. For
                    // example, with the last refresh at 10:00 and a selection of 10:05, month and
                    // day are force-reloaded.
                    if (PlaybackCalendarBase.isToday(curSelectTimeCal.getTime())) {
                        if (lastUpdateTimeCal == null) {
                            lastUpdateTimeCal = Calendar.getInstance();
                        } else {
                            if (curSelectTimeCal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
                                LOG(TypeDefine.LL.V, "sendCurrentSelectTime: Force Reload, year = " + year + ", month = " + month + ", day = " + day + ", hour = " + hour + ", minute = " + minute);
                                loadMonthData(year, month, true, false, true);
                                loadDateData(year, month, day, true, false, false, true);
                            }
                            // Updated after each later call for today, reload or not, so the next
                            // comparison uses the most recent check.
                            lastUpdateTimeCal = Calendar.getInstance();
                        }
                    }
                }
            }

            @Override
            public void sendCurrentDate(int year, int month, int day) {
                LOG(TypeDefine.LL.V, "sendCurrentDate:  year = " + year + ", month = " + month + ", day = " + day);
                // A date change makes the day spinner irrelevant. The panel is re-evaluated only
                // if the new date is the selected one.
                hideScalePanelLoading();
                if (getCurrentSelectTimeYear() == year && getCurrentSelectTimeMonth() == month && getCurrentSelectTimeDay() == day) {
                    judgmentScalePanelEnable(year, month, day, false);
                }
                checkPlayButtonEnable();
                calendarYear = year;
                calendarMonth = month;
            }

            @Override
            public void sendCurrentMonth(int year, int month) {
                LOG(TypeDefine.LL.V, "sendCurrentMonth:  year = " + year + ", month = " + month);
                // Paging the calendar hides the month spinner and records which month is now on
                // screen.
                hideCalendarLoading();
                if (getCurrentSelectTimeYear() == year && getCurrentSelectTimeMonth() == month) {
                    judgmentScalePanelEnable(year, month, getCurrentSelectTimeDay(), false);
                }
                checkPlayButtonEnable();
                calendarYear = year;
                calendarMonth = month;
            }
        };
        setCaldroidSelectorCallback(caldroidCallback);
    }

    private void setGetCgiRecardCallback() {
        // The Handler is bound to the thread that runs onCreate, so every posted runnable updates
        // views on that thread.
        CgiGetRecordTaskHandler = new Handler();
        getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
            @Override
            public void cbGetRecordDataByMonth(final int year, final int month) {
                // After a month fetch, the result is read back from the cache for the current
                // channel selection. Null means no data came back.
                final int[] days = PlaybackCgiRecordData.getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);
                if (days != null) {
                    CgiGetRecordTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (calendarYear == year && calendarMonth == month) {
                                hideCalendarLoading();
                            }
                            setRecordDataResourceForDates(year, month, days);
                            // If the fetched month holds the selected day, that day is loaded as
                            // well, from the cache or a fetch without connecting to the server.
                            if (year == getCurrentSelectTimeYear() && month == getCurrentSelectTimeMonth()) {
                                int day = getCurrentSelectTimeDay();
                                if (active && hasDateDataInMonth(year, month, day)) {
                                    loadDateData(year, month, day, false, false, false, false);
                                }

                                judgmentScalePanelEnable(year, month, getCurrentSelectTimeDay(), false);
                                checkPlayButtonEnable();
                            }
                        }
                    });
                } else {
                    CgiGetRecordTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (calendarYear == year && calendarMonth == month) {
                                // The no-records dialog appears only if the spinner is still
                                // visible for the month on screen, so it shows at most once per
                                // visible spinner.
                                if (ivCalendarLoadingAnim != null && ivCalendarLoadingAnim.isShown()) {
                                    hideCalendarLoading();
                                    PelmetraLib.showAlarmDialog(mContext, R.string.app_info, R.string.noRecData);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void cbGetRecordDataByDate(final int year, final int month, final int day) {
                final String RecStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
                if (RecStr != null && !RecStr.isEmpty()) {
                    CgiGetRecordTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted work may run after the activity has started finishing; it
                            // is skipped then.
                            if (!isFinishing()) {
                                LOG(TypeDefine.LL.V, "cbGetRecordDataByDate(): year = " + year + ", month = " + month + ", day = " + day);
                                addRecoedDataByString(year, month, day, RecStr);
                                if (year == getCurrentSelectTimeYear() && month == getCurrentSelectTimeMonth() && day == getCurrentSelectTimeDay()) {
                                    hideScalePanelLoading();
                                }
                                judgmentScalePanelEnable(year, month, day, false);
                                checkPlayButtonEnable();
                            }
                        }
                    });
                } else {
                    CgiGetRecordTaskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result only clears the spinner for the selected day;
                            // nothing is marked.
                            if (year == getCurrentSelectTimeYear() && month == getCurrentSelectTimeMonth() && day == getCurrentSelectTimeDay()) {
                                hideScalePanelLoading();
                            }
                        }
                    });
                }
            }
        };

        // Created last so the task holds the callback defined above.
        playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the selector callbacks from starting loads while the screen is in the background.
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        final Calendar date = Calendar.getInstance();
        // Refreshed so range checks stay correct if the date changed while the screen was paused.
        nowYear = date.get(Calendar.YEAR);
        nowMonth = date.get(Calendar.MONTH) + 1;
        nowDay = date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Runs after each resume, including the first one after onCreate and the return from playback.
     * It clears the display, moves to the last played time if one was stored, and then loads the
     * selected month from the server with preloading.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        clearShowingData();

        if (PlaybackCgiRecordData.CurrentPlayTime > 0) {
            moveToTime(PlaybackCgiRecordData.CurrentPlayTime);
        }
        loadMonthData(getCurrentSelectTimeYear(), getCurrentSelectTimeMonth(), true, true, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the polling loop, stops pending record fetches, and removes every queued runnable
        // and message so none touches the destroyed views.
        PollStreamingFlag = false;
        if (playbackCgiGetRecordTask != null) {
            playbackCgiGetRecordTask.stopGetRecordDataTaskAll();
        }
        if (CgiGetRecordTaskHandler != null) {
            CgiGetRecordTaskHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The exit transition mirrors the enter choice. GoToPlaybackList sets showAnimation to false
     * before calling finish, which selects the fade.
     */
    @Override
    public void finish() {
        super.finish();
        if (showAnimation) {
            PelmetraLib.TranslateAnimation(this, false);
        } else {
            PelmetraLib.TranslateAnimationFade(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window closes the screen; the flag keeps repeated touch events from
        // calling finish again.
        if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
            TouchOutsizeToClose = false;
            finish();
        }
        return super.onTouchEvent(event);
    }

    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String inStr = PelmetraLib.GetHttpResponseQuick("http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(PlaybackCalendar.o.VideoChNum), o.LoginAuth, o);
                return inStr;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String inStr = result;
            // Each channel whose value after its "Capability.Video.SourceType.CHn=" key equals
            // "IP" gets its IsNvrCh flag set. IsNvrCh is index 0 for CH1.
            if (inStr != null && o.IsHybrid) {
                o.IsNvrCh = new boolean[o.VideoChNum];
                for (int i = 0; i < o.VideoChNum; i++) {
                    String ip = PelmetraLib.getCgiVal(inStr, "Capability.Video.SourceType.CH" + (i + 1) + "=");
                    o.IsNvrCh[i] = ip.equals("IP");
                }
            }
            // Set even when the request failed, so the second selectChannels call opens the dialog
            // instead of looping back here.
            o.IsHybridGotCapability = true;
            selectChannels();
        }
    }

    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {

            // doInBackground only starts a separate thread and returns at once. That thread waits
            // 1 s, clears nattLineDrop, then checks it every second while PollStreamingFlag is
            // true. It sends message 1013 and stops when the value is no longer empty.
            Thread checkLivingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        DeviceList.nattLineDrop = "";
                        while (PollStreamingFlag == true) {
                            if (!DeviceList.nattLineDrop.equals("")) {
                                nattTimesupHandler.sendEmptyMessage(1013);
                                break;
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        LOG(TypeDefine.LL.E, e.getMessage());
                    }
                }
            });
            checkLivingThread.start();
            return null;
        }
    }

    /**
     * The handler finishes the screen only if polling is still on, so a message that arrives after
     * onDestroy or GoToPlaybackList has no effect.
     */
    Handler nattTimesupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (PollStreamingFlag == true) {
                Log.w("GGG", "11111 PlaybackCalendar nattTimesupHandler R.string.timesup");
                finish();
            }
        }
    };

    /**
     * Stops polling, then hands the device and selection to PlaybackList through its static
     * fields, with RefreshFlag set and strResult cleared. Both screens use the fade transition.
     */
    public void GoToPlaybackList(View v) {
        PollStreamingFlag = false;

        PlaybackList.SelectedIndex = SelectedIndex;
        PlaybackList.strResult = null;
        PlaybackList.RefreshFlag = true;
        PlaybackList.o = o;
        PlaybackList.showAnimation = false;
        startActivity(new Intent(this, PlaybackList.class));
        showAnimation = false;
        finish();
    }

}
