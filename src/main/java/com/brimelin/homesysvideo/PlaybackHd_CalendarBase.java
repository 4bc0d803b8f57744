/*
 * Ties a month calendar to a one-day recording timeline so the two always show the same date, and
 * tells a host through CaldroidSelectorCallback when the date or time changes or when recording
 * data is needed. The host calls setScalePanelView and setCaldroidFragment first, and most methods
 * assume both have run. Caldroid's "selected dates" mark the days that have recordings, while the
 * day the user picked is marked only by a background drawable. The host sends data back in two
 * forms: day numbers for a month (setRecordDataResourceForDates), and per-day hex strings that
 * become time ranges on the panel (addRecoedDataByString). The timeline is enabled only when the
 * picked day is one of the marked days, and a grey mask covers it otherwise.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetra.playback.PlaybackScalePanel;
import com.pelmetra.playback.PlaybackTVideoFile;
import com.pelmetra.playback.PlaybackWheelConfig;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 再生行事曆與時間軸
 */
public class PlaybackHd_CalendarBase implements PlaybackScalePanel.OnValueChangeListener {
    /**
     * Builds the keys of dataByMonth, so every lookup and store of month data must format its date
     * with this same pattern, for example month 3 becomes "…-03".
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
    //行事曆
    public CaldroidFragment caldroidFragment;
    //開啟DialogFragment的activity
    private Context mContext;
    //目前的日曆
    private Calendar mCalendar;
    //目前的日期
    private Date lastSelectDate;

    /**
     * Maps a "yyyy-MM" key to the day numbers with recordings in that month. It is created lazily
     * in onChangeMonth, and a month that has no key makes onChangeMonth ask the host for data.
     */
    private HashMap<String, int[]> dataByMonth;

    //時間軸
    private PlaybackScalePanel scalePanel;
    //日期選取的回呼
    private CaldroidSelectorCallback calCallback;
    /**
     * A semi-transparent overlay that disableScalePanel creates once and then adds to or removes
     * from scalePanelContainer.
     */
    private TextView maskView;
    private FrameLayout scalePanelContainer;
    /**
     * The parent of the calendar fragment's container; its height is set once after the first
     * layout pass.
     */
    private FrameLayout calendarContainer;
    private ImageView ivTimeUnit;

    /**
     * Sent to the panel once, in setScalePanelView; setBoundary later changes the panel but not
     * this field.
     */
    private boolean isBoundary = true;
    private boolean isTest = false;

    /**
     * Starts both the working calendar and the remembered picked date at the current moment, so
     * lastSelectDate is non-null until setSelectDate replaces it.
     */
    public PlaybackHd_CalendarBase(Context context) {
        mContext = context;
        mCalendar = Calendar.getInstance();
        lastSelectDate = mCalendar.getTime();
    }

    /**
     * Re-reads the shared wheel index, which another screen may have changed, and updates the
     * panel and icon to match.
     */
    public void onResume() {
        showTimeUnit();
    }

    /**
     * The state goes under a fixed key, so any restore must read that same key.
     */
    protected void onSaveInstanceState(Bundle outState) {
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * 刪除所有時間軸與日曆的資料
     */
    public void clearShowingData() {
        // Does nothing when the month cache is empty or null. In that case the panel's day data
        // and the calendar's marked days are left in place.
        if (dataByMonth != null && dataByMonth.size() > 0) {
            dataByMonth.clear();
            if (scalePanel != null) scalePanel.clearRacordData();
            if (caldroidFragment != null) {
                caldroidFragment.clearSelectedDates();
                caldroidFragment.refreshView();
            }
        }
    }

    /**
     * 回傳目前時間軸的錄像資料
     */
    public HashMap<String, List<PlaybackTVideoFile>> getAllRecordData() {
        // Needs setScalePanelView to have run first, because scalePanel is dereferenced without a
        // check.
        return scalePanel.getAllRacordData();
    }

    public String getCurrentSelectTimeStr() {
        // Falls back to the current clock when no panel is attached; the four getters below use
        // the same fallback.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (scalePanel != null) {
            return format.format(scalePanel.getCalendar().getTime());
        } else {
            return format.format(Calendar.getInstance().getTime());
        }
    }

    public long getCurrentSelectTimeInMillis() {
        if (scalePanel != null) {
            return scalePanel.getCalendar().getTimeInMillis();
        } else {
            return Calendar.getInstance().getTimeInMillis();
        }
    }


    public int getCurrentSelectTimeYear() {
        if (scalePanel != null) {
            return scalePanel.getCalendar().get(Calendar.YEAR);
        } else {
            return Calendar.getInstance().get(Calendar.YEAR);
        }
    }

    /**
     * Adds one to Calendar's zero-based MONTH, so January returns 1. This matches the 1-based
     * months used throughout the callback interface.
     */
    public int getCurrentSelectTimeMonth() {
        if (scalePanel != null) {
            return scalePanel.getCalendar().get(Calendar.MONTH) + 1;
        } else {
            return Calendar.getInstance().get(Calendar.MONTH) + 1;
        }
    }

    public int getCurrentSelectTimeDay() {
        if (scalePanel != null) {
            return scalePanel.getCalendar().get(Calendar.DAY_OF_MONTH);
        } else {
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * 回傳時間軸目前選取的狀態
     */
    public boolean isScalePanelAvailable() {
        // True only when the panel's date and the last picked calendar day fall on the same day,
        // ignoring time. Throws if lastSelectDate is null, because isSameDay rejects null.
        if (scalePanel != null) {
            return isSameDay(scalePanel.getCalendar().getTime(), lastSelectDate);
        } else {
            return false;
        }
    }

    public Calendar getMCalendar() {
        return mCalendar;
    }

    /**
     * 判斷是否該月份是否已有資料
     *
     * @param year
     * @param calMonth Calendar
     * @return true -> 該月有資料
     */
    public boolean hasMonthData(int year, int calMonth) {
        // Builds the same "year-MM" key that dataByMonth is stored under and reports only whether
        // a key exists. An empty day array still counts as having data.
        boolean has = false;
        if (dataByMonth != null) {
            // Pads one-digit months so the key matches the two-digit month of sDateFormat; for
            // example, 7 becomes "07".
            String month = calMonth < 10 ? "0" + calMonth : calMonth + "";
            String time = year + "-" + month;
            int[] monthData = dataByMonth.get(time);
            if (monthData != null) {
                has = true;
            }
        } else {
            has = false;
        }
        return has;
    }

    /**
     * 判斷該日是否已設定資料
     *
     * @param year
     * @param month
     * @param day
     */
    public boolean hasDateData(int year, int month, int day) {
        // Takes a 1-based month, turning it back into Calendar's 0-based MONTH, and keeps the
        // current time of day; the panel decides per date. Returns false when no panel is
        // attached.
        boolean isHas = false;
        if (scalePanel != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            isHas = scalePanel.isSetRecordDataByDate(cal.getTime());
        }
        return isHas;
    }

    /**
     * @return 判斷目前選取的時間是否有資料
     */
    public boolean isCurrentTimeHasData() {
        return scalePanel.isCurrentTimeHasData();
    }

    /**
     * 設定當前日期選取的監聽
     *
     * @param callback
     */
    public void setCaldroidSelectorCallback(CaldroidSelectorCallback callback) {
        calCallback = callback;
    }

    /**
     * Ignored until a panel is attached.
     */
    public void setBoundary(boolean boundary) {
        if (scalePanel != null) {
            scalePanel.setBoundary(boundary);
        }
    }

    /**
     * 用來紀錄上次選擇的日期
     *
     * @param date
     */
    private void setSelectDate(Date date) {
        // Clears the old highlight first so that only one day carries the picked-day styling.
        if (lastSelectDate != null) {
            caldroidFragment.clearBackgroundResourceForDate(lastSelectDate);
            caldroidFragment.clearTextColorForDate(lastSelectDate);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (caldroidFragment != null) {
            // Red background and white text mark the picked day whether or not it has recordings.
            caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_bg, date);
            caldroidFragment.setTextColorForDate(R.color.white, date);
            lastSelectDate = date;
            // A Caldroid selected date here means a day with recordings, so the picked day gets
            // the red-blue background and the timeline is enabled.
            if (caldroidFragment.isSelectedDate(date)) {
                caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_blue_bg, date);
                disableScalePanel(false);
                // Asks the host for that day's ranges only if the panel has none yet, which avoids
                // repeat requests when the user comes back to a day.
                if (!scalePanel.isSetRecordDataByDate(date)) { //判斷時間軸是否已設定資料
                    if (calCallback != null)
                        calCallback.getDataByDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    if (isTest)
                        addRecoedDataByString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), "fffffffffabcfff0;ffffffffffff0000;fffc27fffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;ffffff243ffffff0;000000001230000;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;ccccfffffffffff0;");
                }
            } else {
                // A day without recordings masks the timeline and notifies the host through
                // disableScalePanel.
                disableScalePanel(true);
            }
            // Reports the hour and minute carried by the given Date itself, not the panel's time.
            if (calCallback != null)
                calCallback.sendCurrentSelectTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            caldroidFragment.refreshView();
        }
    }

    //region custom data

    /**
     * 新增存放在日曆內部的資料
     *
     * @param year
     * @param month
     * @param sDays
     */
    public void setRecordDataResourceForDates(int year, int month, int[] sDays) {
        //把資料存起來
        if (sDays != null) {
            // Stores the month's day list before the redraw, so a later onChangeMonth back to this
            // month can redraw from the cache without asking the host again.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, 1);
            String time = sDateFormat.format(calendar.getTime());
            dataByMonth.put(time, sDays);
        }
        if (caldroidFragment != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, 1);
            // Unmarks every day of the month before marking the new set, so days missing from
            // sDays lose earlier marks.
            int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            //清除所有的背景色
            for (int i = 0; i < daysInMonth; i++) {
                cal.set(year, month - 1, i + 1);
                caldroidFragment.clearSelectedDate(cal.getTime());
            }
            //標記有資料的日期
            for (int i = 0; sDays != null && i < sDays.length; i++) {
                // Entries are day numbers, not flags. Zero, negatives and values past the month
                // end are skipped; with 30 days, {0, 5, 31} marks only day 5.
                if (sDays[i] > 0 && sDays[i] <= daysInMonth) {
                    cal.set(year, month - 1, sDays[i]);
                    Date d = cal.getTime();
                    caldroidFragment.setSelectedDate(d);
                }
            }

            // Restyles the picked day, since the new marks may have changed whether it has
            // recordings.
            if (lastSelectDate != null) {
                if (caldroidFragment.isSelectedDate(lastSelectDate)) {
                    caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_blue_bg, lastSelectDate);
                    cal.setTime(lastSelectDate);
                    // Enables the timeline only when the picked day is inside the month Caldroid
                    // is showing now; Caldroid's month is 1-based, hence the +1.
                    if (cal.get(Calendar.YEAR) == caldroidFragment.getYear() && cal.get(Calendar.MONTH) + 1 == caldroidFragment.getMonth())
                        disableScalePanel(false);
                } else {
                    caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_bg, lastSelectDate);
                }
            } else {
                disableScalePanel(true);
            }
            caldroidFragment.refreshView();
        }
    }

    /**
     * 每小時一段，每個十六進位字元代表四分鐘的錄像狀態
     */
    public void addRecoedDataByString(int year, int month, int day, String dateStr) {
        // Expects 24 ';'-separated segments, one per hour. A trailing ';' gives no empty last
        // element, because split drops trailing empty strings.
        String s[] = dateStr.split(";");
        // Each row is one hour and each column one minute; true means a recording exists in that
        // minute.
        final boolean sHours[][] = new boolean[24][60]; // sHours[Count Hour][00-59]

        // With any other segment count, every minute stays false and an empty day is still sent to
        // the panel, which clears that day's ranges.
        if (s.length == 24) {
            for (int t = 0; t < s.length; t++) {

                sHours[t] = new boolean[60];

                // Only the first 15 characters are read, and 15 × 4 covers minutes 0–59. A segment
                // shorter than 15 characters makes substring throw
                // StringIndexOutOfBoundsException.
                for (int y = 0; y < 15; y++) {
                    int offset = y * 4;
                    String temp = s[t].substring(y, y + 1);

                    // Each lowercase hex digit gives four minutes, with bit 0 as the earliest
                    // minute; "5" (binary 0101) marks minutes offset+0 and offset+2. Uppercase
                    // letters fall to the error branch.
                    if (temp.equals("1")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = false;
                    } else if (temp.equals("2")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = false;
                    } else if (temp.equals("3")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = false;
                    } else if (temp.equals("4")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = false;
                    } else if (temp.equals("5")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = false;
                    } else if (temp.equals("6")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = false;
                    } else if (temp.equals("7")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = false;
                    } else if (temp.equals("8")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("9")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("a")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("b")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("c")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("d")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("e")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("f")) {
                        sHours[t][offset + 0] = true;
                        sHours[t][offset + 1] = true;
                        sHours[t][offset + 2] = true;
                        sHours[t][offset + 3] = true;
                    } else if (temp.equals("0")) {
                        sHours[t][offset + 0] = false;
                        sHours[t][offset + 1] = false;
                        sHours[t][offset + 2] = false;
                        sHours[t][offset + 3] = false;
                    } else {
                        // Unknown characters are logged and those four minutes stay false.
                        Log.e("PB", "s" + offset + "=" + temp);
                    }

                }

            } // t
        } else {
            Log.e("PB", "sHour.length=" + s.length);
        }
        // The conversion into time ranges happens even after a format error, so the panel always
        // receives a result for that day.
        addRecordDataToPanel(year, month, day, sHours);
    }

    private void addRecordDataToPanel(int year, int month, int day, boolean[][] sHours) {
        // Scans all 1440 minutes in order and turns each run of true minutes into one video range,
        // from its first minute at :00.000 to its last minute at :59.999.
        List<PlaybackTVideoFile> list = new ArrayList<>();
        Calendar start = null, end = null;
        boolean hasStart = false, hasEnd = false;
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 60; j++) {
                if (sHours[i][j]) {
                    // While a run is open, further true minutes only extend it.
                    if (hasStart) continue;
                    start = Calendar.getInstance();
                    start.set(year, month - 1, day);
                    start.set(Calendar.HOUR_OF_DAY, i);
                    start.set(Calendar.MINUTE, j);
                    start.set(Calendar.SECOND, 0);
                    start.set(Calendar.MILLISECOND, 0);
                    hasStart = true;
                } else {
                    if (!hasStart) continue;
                    end = Calendar.getInstance();
                    end.set(year, month - 1, day);
                    // A run that ends at minute 0 of hour i closes at 59 of the previous hour. If
                    // hours 3–4 are true and hour 5 starts false, the range is 03:00:00 to
                    // 04:59:59.999. This never reaches hour -1, because no run can be open at hour
                    // 0, minute 0.
                    if (j == 0) {
                        end.set(Calendar.HOUR_OF_DAY, i - 1);
                        end.set(Calendar.MINUTE, 59);
                    } else {
                        end.set(Calendar.HOUR_OF_DAY, i);
                        end.set(Calendar.MINUTE, j - 1);
                    }
                    end.set(Calendar.SECOND, 59);
                    end.set(Calendar.MILLISECOND, 999);
                    hasEnd = true;
                }
                // After emitting a range, both flags reset so the next true minute starts a new
                // range.
                if (hasStart && hasEnd) {
                    hasStart = hasEnd = false;
                    PlaybackTVideoFile vodRoot = new PlaybackTVideoFile();
                    vodRoot.startTime = start;
                    vodRoot.endTime = end;
                    list.add(vodRoot);
                }
            }
        }
        //補上最後一個尚未結束的資料
        if (hasStart && !hasEnd) {
            // A run still open after 23:59 is closed at the day's last millisecond.
            Calendar endTime = Calendar.getInstance();
            endTime.set(year, month - 1, day);
            endTime.set(Calendar.HOUR_OF_DAY, 23);
            endTime.set(Calendar.MINUTE, 59);
            endTime.set(Calendar.SECOND, 59);
            endTime.set(Calendar.MILLISECOND, 999);
            PlaybackTVideoFile vodRoot = new PlaybackTVideoFile();
            vodRoot.startTime = start;
            vodRoot.endTime = endTime;
            list.add(vodRoot);
        }
        // The deprecated Date constructor counts years from 1900 and months from 0, hence the
        // offsets. It gives midnight local time of that day.
        scalePanel.setTimeData(new Date(year - 1900, month - 1, day), list);
    }

    /**
     * 判斷是否可打開時間軸
     *
     * @param year
     * @param month
     * @param day
     */
    public void judgmentScalePanelEnable(int year, int month, int day, boolean showWaringWhenNoData) {
        // Caldroid's getMonth is 1-based, which matches the month argument. The timeline is
        // enabled only if the shown month matches, the picked day has recordings, and it is the
        // given day.
        if (caldroidFragment.getYear() == year && caldroidFragment.getMonth() == month) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, day);
            if (lastSelectDate != null && caldroidFragment.isSelectedDate(lastSelectDate) && isSameDay(cal.getTime(), lastSelectDate)) {
                disableScalePanel(false);
                return;
            }
        }
        // When the flag is false, a failed check leaves the panel's current state unchanged.
        if (showWaringWhenNoData)
            disableScalePanel(true);
    }
    //endregion

    /**
     * 設定先關閉時間軸
     *
     * @param disable
     */
    public void disableScalePanel(boolean disable) {
        // Disabling adds the mask only while the panel is enabled, which keeps the same view from
        // being added twice.
        if (disable) {
            if (maskView == null) {
                maskView = new TextView(mContext);
                maskView.setTextColor(Color.BLUE);
                maskView.setTextSize(20);
                maskView.setText("");
                maskView.setGravity(Gravity.CENTER);
                maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                maskView.setBackgroundColor(Color.parseColor("#66adadad"));
            }
            // A second disable call therefore only renotifies the host.
            if (scalePanel.isEnabled()) {
                scalePanel.setEnabled(false);
                scalePanelContainer.addView(maskView);
            }
        } else {
            // Enabling needs no such guard: it always enables the panel and removes the mask if
            // one was ever created.
            scalePanel.setEnabled(true);
            if (maskView != null) scalePanelContainer.removeView(maskView);
        }
        // The host is told on every call, even when nothing changed.
        if (calCallback != null) calCallback.disableScalePanel(disable);
    }

    //region CalendarTools
    public static boolean isSameDay(Date date1, Date date2) {
        // Compares calendar days in the default time zone, ignoring time of day. A null argument
        // throws IllegalArgumentException instead of returning false.
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        } else {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return isSameDay(cal1, cal2);
        }
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            // Calendar fields 0, 1 and 6 are ERA, YEAR and DAY_OF_YEAR, so two dates match only
            // when they fall on the same day of the same year.
            return cal1.get(0) == cal2.get(0) && cal1.get(1) == cal2.get(1) && cal1.get(6) == cal2.get(6);
        } else {
            throw new IllegalArgumentException("The dates must not be null");
        }
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance().getTime());
    }
    //endregion

    /**
     * 隨機產生一個月日期
     */
    private static int[] GenerateNonDuplicateRanDays(int number) {
        // Returns an array as long as the month where index m holds m+1 or 0 at random. The zero
        // entries are the ones setRecordDataResourceForDates skips.
        Random random = new Random();
        int arr[] = new int[number];
        for (int m = 0; m < arr.length; m++) {
            if (random.nextBoolean()) {
                arr[m] = m + 1;
            } else {
                arr[m] = 0;
            }
        }
        return arr;
    }

    /**
     * @param view           FrameLayout
     * @param playbackPanel
     */
    public void setScalePanelView(FrameLayout view, final PlaybackScalePanel playbackPanel) {
        // The container must hold a TextView with id tvDateTime, which the panel uses to show its
        // date and time; this object becomes the panel's listener for value changes.
        scalePanelContainer = view;
        scalePanel = playbackPanel;
        scalePanel.setValueChangeListener(this);
        scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
        TextView tv = (TextView) scalePanelContainer.findViewById(R.id.tvDateTime);
        scalePanel.setDateTimeTextView(tv, 18, 0);
        scalePanel.setBoundary(isBoundary);
        // Reads the shared wheel index with no bounds check, unlike showTimeUnit.
        scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);
    }

    public void setCaldroidFragment(LinearLayout container) {
        // Creates a new fragment each time and shows it through replace, so calling this again
        // swaps out the earlier calendar.
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Caldroid takes a 1-based month, so Calendar's 0-based MONTH is raised by one.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        caldroidFragment.setArguments(args);
        // mContext must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentTransaction t = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        t.replace(container.getId(), caldroidFragment);
        t.commit();
        setCaldroidListenser();

        // The container's parent must be a FrameLayout with MarginLayoutParams, because the layout
        // listener casts to both.
        calendarContainer = (FrameLayout) container.getParent();
        calendarContainer.getViewTreeObserver().addOnGlobalLayoutListener(CalendarViewTreeObserver);
    }

    public void setCalendarTime(Calendar calendar) {
        // Moves the working calendar and the panel but not the Caldroid view or the picked-day
        // styling; moveToTime does all three.
        mCalendar.setTimeInMillis(calendar.getTimeInMillis());
        if (scalePanel != null && calendar != null) {
            scalePanel.setCalendarTime(calendar.getTimeInMillis());
        }
    }

    public void moveToTime(long time) {
        // Updates the working calendar, then the calendar view and picked day (which may request
        // data and toggle the mask), then the panel time.
        mCalendar.setTimeInMillis(time);
        if (caldroidFragment != null) {
            caldroidFragment.moveToDate(new Date(time));
            setSelectDate(new Date(time));
        }
        if (scalePanel != null) {
            scalePanel.setCalendarTime(time);
        }
    }

    private void setCaldroidListenser() {
        // Setup listener 日曆選取後的監聽
        CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Keeps the panel's time of day and moves it to the tapped date. If the panel
                // shows 14:30:05 and day 12 is tapped, it jumps to day 12 at 14:30:05.
                Calendar tempCal = Calendar.getInstance();
                int h = scalePanel.getCalendar().get(Calendar.HOUR_OF_DAY);
                int m = scalePanel.getCalendar().get(Calendar.MINUTE);
                int s = scalePanel.getCalendar().get(Calendar.SECOND);
                tempCal.setTime(date);
                tempCal.set(Calendar.HOUR_OF_DAY, h);
                tempCal.set(Calendar.MINUTE, m);
                tempCal.set(Calendar.SECOND, s);
                // The panel moves before setSelectDate, so the panel already shows the new day
                // when the host gets any data request.
                scalePanel.setCalendarTime(tempCal.getTimeInMillis());
                caldroidFragment.moveToDate(date);
                setSelectDate(date);
                if (calCallback != null)
                    calCallback.sendCurrentDate(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH) + 1, tempCal.get(Calendar.DAY_OF_MONTH));
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Keeps the day of month across month changes but clamps it to the new month's
                // length. Day 31 moved into a 30-day month becomes day 30. The check skips this
                // when the month is unchanged.
                if (mCalendar.get(Calendar.YEAR) != year || mCalendar.get(Calendar.MONTH) + 1 != month) {
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.set(Calendar.YEAR, year);
                    tempCal.set(Calendar.MONTH, month - 1);
                    tempCal.set(Calendar.DAY_OF_MONTH, 1);
                    int maxDays = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    //當天 date > 當天所屬的 Month 最大值 immediately change date to maxDays
                    if (mCalendar.get(Calendar.DAY_OF_MONTH) > maxDays) {
                        tempCal.set(Calendar.DAY_OF_MONTH, maxDays);
                    } else {
                        tempCal.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
                    }
                    mCalendar.setTime(tempCal.getTime());

                }
                // The host hears about the month even when it did not change.
                if (calCallback != null)
                    calCallback.sendCurrentMonth(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1);
                //如果當天選擇的月份正好是該 scalePanel 記錄的月份,會自動跳轉到該月份記錄的日期
                Calendar panelCalendar = scalePanel.getCalendar();
                if (mCalendar.get(Calendar.YEAR) == panelCalendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == panelCalendar.get(Calendar.MONTH))
                    caldroidFragment.moveToDate(panelCalendar.getTime());
                // The flag is true, so leaving the picked day's month masks the timeline.
                judgmentScalePanelEnable(year, month, mCalendar.get(Calendar.DAY_OF_MONTH), true);
                // The cache key comes from mCalendar, which now holds the year and month Caldroid
                // reported.
                if (dataByMonth == null) dataByMonth = new HashMap<>();
                String time = sDateFormat.format(mCalendar.getTime());
                int[] sDays = dataByMonth.get(time);
                // A month that is not cached triggers a host request; the reply is expected to
                // come back through setRecordDataResourceForDates.
                if (sDays == null) {
                    if (calCallback != null)
                        calCallback.getDataByMonth(year, month);
                    if (isTest)
                        sDays = GenerateNonDuplicateRanDays(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                if (sDays != null) setRecordDataResourceForDates(year, month, sDays);
            }

            @Override
            public void onCaldroidViewCreated() {
                // Uses the arrow button as a sign that the calendar's views exist before it styles
                // the picked day and syncs the panel to the working calendar.
                if (caldroidFragment.getLeftArrowButton() != null) {
                    setSelectDate(mCalendar.getTime());
                    scalePanel.setCalendarTime(mCalendar.getTimeInMillis());
                }
                if (caldroidFragment.getMonthTitleTextView() != null)
                    caldroidFragment.getMonthTitleTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DatePickerDialog takes a 0-based month, so mCalendar's MONTH is
                            // passed unchanged.
                            DatePickerDialog datePickerDlg = new MonPickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                    // The picked month and day go straight into the working
                                    // calendar; Caldroid then moves to that month.
                                    mCalendar.set(Calendar.YEAR, year);
                                    mCalendar.set(Calendar.MONTH, month);
                                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    caldroidFragment.moveToDate(mCalendar.getTime());
                                }
                            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                            datePickerDlg.setTitle(sdf.format(mCalendar.getTime()));
                            datePickerDlg.show();
                        }
                    });
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }
        };
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Index 0 selects the hour icon and any other index the minute icon. The panel update is
     * skipped when the index is past the end of the unit list.
     */
    private void showTimeUnit() {
        int wheelIdx = PlaybackWheelConfig.wheelIndex;
        if (scalePanel != null && wheelIdx < PlaybackWheelConfig.WHEEL_TIME_UNITS.length) {
            scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[wheelIdx]);
        }
        if (ivTimeUnit != null)
            ivTimeUnit.setImageResource(wheelIdx == 0 ? R.drawable.pb_wheel_hour_g : R.drawable.pb_wheel_min_g);
    }

    public void setTimeUnit(ImageView ivWheel) {
        if (ivWheel == null) return;
        ivTimeUnit = ivWheel;
        ivTimeUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the shared index between 0 and 1. Because the index is static, every
                // screen that reads PlaybackWheelConfig sees the change.
                PlaybackWheelConfig.wheelIndex = (PlaybackWheelConfig.wheelIndex == 0) ? 1 : 0;
                showTimeUnit();
            }
        });
        showTimeUnit();
    }

    //region class
    private class MonPickerDialog extends DatePickerDialog {
        @SuppressLint("NewApi")
        public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            // Hides the third child of the picker's first inner group to leave only year and
            // month. This depends on the platform's internal DatePicker layout, and any cast or
            // null error is caught, leaving all columns visible.
            super(context, callBack, year, monthOfYear, dayOfMonth);
            try {
                DatePicker datePicker = getDatePicker();
                // 隱藏日的選擇欄位，只留年與月
                View viewAt0 = ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0);
                View viewAt1 = ((ViewGroup) viewAt0).getChildAt(2);
                // If that position holds nothing, the picker is left unchanged.
                if (viewAt1 != null) {
                    viewAt1.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            // Keeps the dialog title in the same "yyyy-MM" form as the initial title while the
            // user scrolls.
            super.onDateChanged(view, year, month, day);
            Calendar tempCal = Calendar.getInstance();
            tempCal.set(Calendar.YEAR, year);
            tempCal.set(Calendar.MONTH, month);
            tempCal.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            setTitle(sdf.format(tempCal.getTime()));
        }
    }

    /**
     * Runs once: it removes itself first, then sets the container's height to the calendar's
     * measured height plus any extra screen space.
     */
    private ViewTreeObserver.OnGlobalLayoutListener CalendarViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
        @TargetApi(16)
        @Override
        public void onGlobalLayout() {
            // Before API 16 only the older, deprecated name of the removal method exists.
            if (Build.VERSION.SDK_INT < 16) {
                calendarContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                calendarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(CalendarViewTreeObserver);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) calendarContainer.getLayoutParams();
            // The height of the first child is the calendar's measured height after layout.
            int calHeight = calendarContainer.getChildAt(0).getHeight();
            int setCalHeight = calHeight + getCalendarPaddingHeight(calHeight);
            params.height = setCalHeight;
            calendarContainer.setLayoutParams(params);
            calendarContainer.requestLayout();
        }
    };
    //endregion
    private int getCalendarPaddingHeight(int calHeight) {

        // The extra space is the screen height not used by the calendar and the timeline, minus
        // two reserved amounts. Both amounts depend on DeviceList.TV_DEVICE and pass through
        // PelmetraLib.sc.
        int selectionPanelHeight = scalePanelContainer.getHeight();

        // For example, heightPixels 1920, calendar 900 and panel 400 leave 620; if the reserved
        // amounts total 200, the padding is 420.
        int statusBarHeight = mContext.getResources().getDisplayMetrics().heightPixels - (calHeight + selectionPanelHeight);
        int needStatusBarHeight = PelmetraLib.sc(DeviceList.TV_DEVICE ? 0 : 64);
        int leftScreenHeight = PelmetraLib.sc(DeviceList.TV_DEVICE ? 96 : 52);

        int padding_height = statusBarHeight - (needStatusBarHeight + leftScreenHeight);

        // Negative space is clamped to 0, so the container is never made shorter than the
        // calendar.
        return padding_height <= 0 ? 0 : padding_height;
    }
    /**
     * All months passed through this interface are 1-based, and the host gets data requests here
     * and answers through the public setters.
     */
    public interface CaldroidSelectorCallback {
        //send current select date
        void sendCurrentDate(int year, int month, int day);
        //send current select time
        void sendCurrentSelectTime(int year, int month, int day, int hour, int minute);
        //get recordData by a day
        void getDataByDate(int year, int month, int day);
        //send current month
        void sendCurrentMonth(int year, int month);
        //获取当月的有录像资料
        void getDataByMonth(int year, int month);
        //true -> disable / false -> enable
        void disableScalePanel(boolean isDisable);
    }

    //region ONVALUECHANGEL
    @Override
    public void onValueChangeEnd(Calendar calendar) {
        // Runs when a drag on the timeline ends. Only a change of calendar day moves Caldroid and
        // restyles the picked day; a change within the same day does not.
        if (mCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) || mCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) || mCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
            caldroidFragment.moveToDate(calendar.getTime());
            setSelectDate(calendar.getTime());
        }
        // The working calendar always follows the panel, including its time of day.
        mCalendar.setTime(calendar.getTime());
        if (calCallback != null)
            calCallback.sendCurrentSelectTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onValueChange(Calendar calendar) {
    }

    @Override
    public void updateDateTimeRange() {

    }

    /**
     * Passes the panel's request for a day's data straight to the host, with the same arguments.
     */
    @Override
    public void getDataByDate(int year, int month, int day) {
        if (calCallback != null)
            calCallback.getDataByDate(year, month, day);
    }

    //endregion
}
