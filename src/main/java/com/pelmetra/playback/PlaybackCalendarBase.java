/*
 * Links a month calendar grid with a scale panel timeline so the user can pick a playback date and
 * time. Days that have records show as selected cells in the grid, and each month's list of those
 * days is cached in dataByMonth; the panel holds per-minute record spans for single dates, built
 * from a boolean minute grid or from a hex string. Picking a date in the grid, finishing a drag on
 * the panel, or calling moveToTime keeps the grid, the panel and mCalendar on the same day. A grey
 * mask covers the panel when the chosen day has no records. Subclasses must call setScalePanelView
 * and setCaldroidFragment, and they receive data requests and selections through
 * CaldroidSelectorCallback.
 */
package com.pelmetra.playback;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimelin.homesysvideo.R;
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
 * Base activity for calendar-based playback
 * 
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackCalendarBase extends FragmentActivity implements PlaybackScalePanel.OnValueChangeListener{
	public CaldroidFragment caldroidFragment = null;
	/**
	 * Shared "yyyy-MM" formatter that builds the dataByMonth keys; hasMonthData builds the same
	 * form by hand.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
	/**
	 * The date the calendar grid tracks. It is created in onCreate, so every method that touches
	 * it needs onCreate to have run first.
	 */
	private Calendar mCalendar = null;
	/**
	 * Maps "yyyy-MM" to the day numbers (1-based) that have records in that month. It is created
	 * lazily on the first onChangeMonth.
	 */
	private HashMap<String, int[]> dataByMonth = null;
	/**
	 * The day currently highlighted in red in the grid. It is set to today in onCreate and only
	 * replaced after that, so it is non-null once onCreate has run.
	 */
	private Date lastSelectDate = null;
	/**
	 * Passed to the panel in setScalePanelView. setBoundary forwards its argument straight to the
	 * panel and does not change this field.
	 */
	private boolean isBoundary = true;
	/**
	 * When true, generated month data and a built-in record string replace the callback data
	 * paths.
	 */
	private boolean isTest = false;
	private FrameLayout scalePanelContainer;
	private PlaybackScalePanel scalePanel;
	private CaldroidSelectorCallback calCallback;
	private Context mContext;
	private TextView maskView;// mask for the ScalePanelView when no data on the sacle panel
	private ImageView ivTimeUnit;//the view to show the time unit(H/M)

	/**
	 * Callback for PlaybackCalendarBase events
	 */
	public interface CaldroidSelectorCallback {
		/**
		 * Get current selected date and time
		 */
		public void sendCurrentSelectTime(int year, int month, int day,
				int hour, int minute);
		/**
		 * Get current selected date
		 */
		public void sendCurrentDate(int year, int month, int day);
		/**
		 * Get current selected month
		 */
		public void sendCurrentMonth(int year, int month);
		/**
		 * Request to get record data by date
		 */
		public void getDataByDate(int year, int month, int day);
		/**
		 * Request to get record data by month
		 */
		public void getDataByMonth(int year, int month);
		/**
		 * Pass the enabling state of the scale panel out(whether it is masked)
		 */
		public void disableScalePanel(boolean isDisable);
	}
	
	/**
	 * clear The records data for all dates
	 */
	public void clearShowingData() {
		// Runs only when some month is cached. Clearing the grid's selected dates removes the "has
		// records" marks for every month.
		if (dataByMonth != null && dataByMonth.size() > 0) {
			dataByMonth.clear();
			if(scalePanel != null)
				scalePanel.clearRacordData();
			if (caldroidFragment != null) {
				caldroidFragment.clearSelectedDates();
				caldroidFragment.refreshView();
			}
		}
	}

	/**
	 * @return The records data for all dates
	 */
	public HashMap<String, List<PlaybackTVideoFile>> getAllRecordData() {
		return scalePanel.getAllRacordData();
	}

	/**
	 * @return Current selected data time string in format:yyyy/MM/dd HH:mm:ss
	 */
	public String getCurrentSelectTimeStr() {
		// A new formatter is built on each call, so the shared static formatter is not reused for
		// a second pattern.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Without a panel, the current time stands in for the selection. Each of the getters below
		// does the same.
		if (scalePanel != null)
			return formatter.format(scalePanel.getCalendar().getTime());
		else
			return formatter.format(Calendar.getInstance().getTime());
	}

	/**
	 * @return Milliseconds of current selected date time
	 */
	public long getCurrentSelectTimeInMillis() {
		if (scalePanel != null)
			return scalePanel.getCalendar().getTimeInMillis();
		else
			return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * @return Year of current selected date
	 */
	public int getCurrentSelectTimeYear() {
		if (scalePanel != null)
			return scalePanel.getCalendar().get(Calendar.YEAR);
		else
			return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * @return Month of current selected date(1-12)
	 */
	public int getCurrentSelectTimeMonth() {
		// Calendar.MONTH is 0-based, so 1 is added; for example, March gives 2 + 1 = 3.
		if (scalePanel != null)
			return scalePanel.getCalendar().get(Calendar.MONTH) + 1;
		else
			return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * @return Day of current selected date(1-31)
	 */
	public int getCurrentSelectTimeDay() {
		if (scalePanel != null)
			return scalePanel.getCalendar().get(Calendar.DAY_OF_MONTH);
		else
			return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return Whether the scale panel time is on the currently selected date
	 */
	public boolean isScalePanelAvailable(){
		// Compares only era, year and day of year, so any time on the highlighted day counts as
		// available.
		if (scalePanel != null)
			return isSameDay(scalePanel.getCalendar().getTime(), lastSelectDate);
		else
			return false;
	}

	public Calendar getMCalendar() {
		return mCalendar;
	}

	/**
	 * Whether the specified month has records
	 */
	public boolean hasMonthData(int year, int month) {
		// The key is zero-padded to match sDateFormat; for example, (2024, 3) gives "2024-03". A
		// month only counts once its day list has been cached, even if that list is empty.
		if (dataByMonth != null) {
			String key;
			if (month < 10)
				key = year + "-" + "0" + month;
			else
				key = year + "-" + month;
			int[] days = (int[]) dataByMonth.get(key);
			if (days != null)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * @param year
	 * @param month is 1-12
	 * @param day is 1-31
	 * @return Whether the specified date has set the records data to the scale panel view
	 */
	public boolean hasDateData(int year, int month, int day) {
		if (scalePanel != null) {
			// The time of day is left at the current time; only the year, month and day are
			// replaced before the panel is asked.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			return scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return false;
	}
	
	/**
	 * @return Check whether the seleted ScalePanel time has record data
	 */
	public boolean isCurrentTimeHasData() {
		return scalePanel.isCurrentTimeHasData();
	}

	/**
	 * Add a PlaybackCalendarBase callback listener
	 */
	public void setCaldroidSelectorCallback(CaldroidSelectorCallback mCallback) {
		calCallback = mCallback;
	}

	/**
	 * Set whether the ScalePanel judges and handles the time boundary
	 */
	public void setBoundary(boolean isBoundary) {
		if (scalePanel != null)
			scalePanel.setBoundary(isBoundary);
	}

	/**
	 * Marks the date as selected and requests its record data if the ScalePanel has none yet
	 */
	private void setSelectDate(Date date) {
		// Clears the red marking from the previous day first, so only one day is highlighted at a
		// time.
		if (lastSelectDate != null) {
			caldroidFragment.clearBackgroundResourceForDate(lastSelectDate);
			caldroidFragment.clearTextColorForDate(lastSelectDate);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (caldroidFragment != null) {
			caldroidFragment.setBackgroundResourceForDate(
					R.drawable.calendar_cell_red_bg, date);
			caldroidFragment.setTextColorForDate(R.color.white, date);
			lastSelectDate = date;
			// Grid "selected" dates mean days with records. A selected day gets the combined
			// background and an unmasked panel.
			if (caldroidFragment.isSelectedDate(date)) {
				// Selected back ground is set
				caldroidFragment.setBackgroundResourceForDate(
						R.drawable.calendar_cell_red_blue_bg, date);
				disableScalePanel(false);
				// Record data is requested only once per date; when the panel already holds spans
				// for that date, no request is sent.
				if (!scalePanel.isSetRecordDataByDate(date)) {
					if (calCallback != null)
						calCallback.getDataByDate(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH) + 1,
								cal.get(Calendar.DAY_OF_MONTH));
					if (isTest)
						addRecoedDataByString(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH) + 1,
								cal.get(Calendar.DAY_OF_MONTH),
								"fffffffffabcfff0;ffffffffffff0000;fffc27fffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;"
										+ "fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;"
										+ "fffffffffffffff0;ffffff243ffffff0;000000001230000;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;"
										+ "fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;ccccfffffffffff0;");
				}
			} else {
				// No record on this date: mask the scale panel
				disableScalePanel(true);
			}
			// The time reported here is the hour and minute of the date argument itself, not of
			// the panel.
			if (calCallback != null)
				calCallback.sendCurrentSelectTime(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1,
						cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE));
			// The redraw is needed for the background and text colour changes above to show.
			caldroidFragment.refreshView();
		}
	}

	/**
	 * Set the calendar's recording data area, the incoming data is clear for all date selection data and then set.
	 * 
	 * @param year
	 * @param month (1-12)
	 * @param days days of the month, which is recorded data
	 */
	public void setRecordDataResourceForDates(int year, int month, int[] days) {
		if (days != null) {
			Calendar cal = Calendar.getInstance();
			// Day 1 is set before reading the month length so that the current day cannot roll the
			// date into the next month; for example, setting the 31st in February would move it
			// into March.
			cal.set(year, month - 1, 1);
			String key = sDateFormat.format(cal.getTime());
			dataByMonth.put(key, days);
		}
		if (caldroidFragment != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, 1);
			int maxDays = cal.getActualMaximum(Calendar.DATE);
			// Every day of the month is cleared before the new days are marked, so days that no
			// longer have records lose their mark.
			for (int i = 0; i < maxDays; i++) {
				cal.set(year, month - 1, i + 1);
				caldroidFragment.clearSelectedDate(cal.getTime());
			}
			for (int i = 0; days != null && i < days.length; i++) {
				// Zeros and values outside 1..maxDays are skipped; for example, 30 in a 28-day
				// February is ignored.
				if (days[i] > 0 && days[i] <= maxDays) {
					cal.set(year, month - 1, days[i]);
					caldroidFragment.setSelectedDate(cal.getTime());
				}
			}
			if (lastSelectDate != null) {
				if (caldroidFragment.isSelectedDate(lastSelectDate)) {
					// Selected back ground is set
					caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_blue_bg,
							lastSelectDate);
					cal.setTime(lastSelectDate);
					// The panel is unmasked only when the highlighted day lies in the month the
					// grid is showing. getMonth is compared 1-based here.
					if (cal.get(Calendar.YEAR) == caldroidFragment.getYear()
							&& cal.get(Calendar.MONTH) + 1 == caldroidFragment
									.getMonth())
						disableScalePanel(false);// Can perform the time selection
				} else {
					// Selected background is cleared
					caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_bg,
							lastSelectDate);
				}
			} else {
				// With no highlighted day, the panel stays masked.
				disableScalePanel(true);
			}
			caldroidFragment.refreshView();
		}
	}
	
	/**
	 * Parses one line per hour, separated by ';', and builds a 24x60 minute grid for the panel.
	 * String.split drops trailing empty strings, so a final ';' does not add a 25th hour.
	 */
	public void addRecoedDataByString(int year, int month, int day, String str) {
		String[] sHour = str.split(";");
		boolean[][] sMin = new boolean[24][60];
		// On any count other than 24, the grid stays all false and is still sent to the panel,
		// which stores an empty span list for that date.
		if (sHour.length != 24) {
			Log.e("PB", "sHour.length=" + sHour.length);
		} else {
			for (int i = 0; i < sHour.length; i++) {
				sMin[i] = new boolean[60];
				int tMin = 0;
				// Each hex digit holds 4 minutes, lowest bit first
				for (int j = 0; j < 15; j++) {
					tMin = j * 4;
					String sub = sHour[i].substring(j, j + 1);
					// Only the lowercase digits 0-9 and a-f are recognised. For example, "5" at j
					// = 2 sets minutes 8 and 10, and leaves 9 and 11 unset.
					if (sub.equals("1")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = false;
					} else if (sub.equals("2")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = false;
					} else if (sub.equals("3")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = false;
					} else if (sub.equals("4")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = false;
					} else if (sub.equals("5")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = false;
					} else if (sub.equals("6")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = false;
					} else if (sub.equals("7")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = false;
					} else if (sub.equals("8")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("9")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("a")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("b")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("c")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("d")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("e")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("f")) {
						sMin[i][tMin] = true;
						sMin[i][tMin + 1] = true;
						sMin[i][tMin + 2] = true;
						sMin[i][tMin + 3] = true;
					} else if (sub.equals("0")) {
						sMin[i][tMin] = false;
						sMin[i][tMin + 1] = false;
						sMin[i][tMin + 2] = false;
						sMin[i][tMin + 3] = false;
					} else
						Log.e("PB", "s" + tMin + "=" + sub);
				}
			}
		}
		addRecordDataToPanel(year, month, day, sMin);
	}

	/**
	 * Add the record data of one date to the ScalePanel view
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param data is boolean[24][60], data[h][m] = true means minute m of hour h has recorded data
	 */
	private void addRecordDataToPanel(int year, int month, int day,
			boolean[][] data) {
		// Turns runs of true minutes into spans. A span starts at the first true minute of a run
		// and ends at 59.999 seconds of the run's last true minute.
		List<PlaybackTVideoFile> videoList = new ArrayList<PlaybackTVideoFile>();
		Calendar tStartCal = null;
		Calendar tStopCal = null;
		boolean isAddS = false;
		boolean isAddStop = false;
		for (int i = 0; i < 24; i++) {
			for (int j = 0; j < 60; j++) {
				if (data[i][j] == true) {
					// While a span is open, further true minutes only extend it.
					if (isAddS == true)
						continue;
					tStartCal = Calendar.getInstance();
					tStartCal.set(year, month - 1, day);
					tStartCal.set(Calendar.HOUR_OF_DAY, i);
					tStartCal.set(Calendar.MINUTE, j);
					tStartCal.set(Calendar.SECOND, 0);
					tStartCal.set(Calendar.MILLISECOND, 0);
					isAddS = true;
				} else {
					// False minutes outside a span are ignored.
					if (isAddS == false)
						continue;
					tStopCal = Calendar.getInstance();
					tStopCal.set(year, month - 1, day);
					// At the first minute of an hour, the run ended at minute 59 of the previous
					// hour. For example, a run from [9][50] to [9][59] followed by a false [10][0]
					// ends at 09:59:59.999. This case cannot happen at hour 0, because no span is
					// open yet.
					if (j == 0) {
						tStopCal.set(Calendar.HOUR_OF_DAY, i - 1);
						tStopCal.set(Calendar.MINUTE, 60 - 1);
					} else {
						tStopCal.set(Calendar.HOUR_OF_DAY, i);
						tStopCal.set(Calendar.MINUTE, j - 1);
					}
					tStopCal.set(Calendar.SECOND, 60 - 1);
					tStopCal.set(Calendar.MILLISECOND, 1000 - 1);
					isAddStop = true;
				}
				// A span is stored as soon as its end is found, and both flags reset so the next
				// true minute opens a new span. For example, true minutes at [10][5..7] give
				// 10:05:00.000 to 10:07:59.999.
				if (isAddS && isAddStop) {
					PlaybackTVideoFile tPlaybackTVideoFile = new PlaybackTVideoFile();
					tPlaybackTVideoFile.startTime = tStartCal;
					tPlaybackTVideoFile.endTime = tStopCal;
					videoList.add(tPlaybackTVideoFile);
					isAddS = false;
					isAddStop = false;
				}
			}
		}
		// A record still open at the end of the day ends at 23:59:59.999
		if (isAddS == true && isAddStop == false) {
			PlaybackTVideoFile tPlaybackTVideoFile = new PlaybackTVideoFile();
			tPlaybackTVideoFile.startTime = tStartCal;
			tPlaybackTVideoFile.endTime = Calendar.getInstance();
			tPlaybackTVideoFile.endTime.set(year, month - 1, day);
			tPlaybackTVideoFile.endTime.set(Calendar.HOUR_OF_DAY, 24 - 1);
			tPlaybackTVideoFile.endTime.set(Calendar.MINUTE, 60 - 1);
			tPlaybackTVideoFile.endTime.set(Calendar.SECOND, 60 - 1);
			tPlaybackTVideoFile.endTime.set(Calendar.MILLISECOND, 1000 - 1);
			videoList.add(tPlaybackTVideoFile);
		}
		// The deprecated Date constructor takes the year minus 1900 and a 0-based month, giving
		// local midnight of that day as the panel key.
		scalePanel.setTimeData(new Date(year - 1900, month - 1, day), videoList);
	}

	/**
	 * need after modify the ScalePanel record data call this function to make the mask layer hiding
	 * 
	 * @param isBack whether to show the mask when the date is not the selected one with records
	 */
	public void judgmentScalePanelEnable(int year, int month, int day,
			boolean isBack) {
		boolean isDo = true;
		// The panel is unmasked only when the grid shows the given month, the highlighted day has
		// records, and the given day is the highlighted one. In every other case it is masked, but
		// only if isBack is true.
		if (caldroidFragment.getYear() == year
				&& caldroidFragment.getMonth() == month) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, day);
			if (lastSelectDate != null
					&& caldroidFragment.isSelectedDate(lastSelectDate))
				if (isSameDay(cal.getTime(), lastSelectDate)) {
					disableScalePanel(false);
					isDo = false;
				}
		}
		if (isDo)
			if (isBack)
				disableScalePanel(true);
	}

	/**
	 * Disable and enable the mask
	 * @param isDisable
	 */
	public void disableScalePanel(boolean isDisable) {
		if (isDisable) {
			// The mask view is built once and reused.
			if (maskView == null) {
				maskView = new TextView(this);
				maskView.setTextColor(Color.BLUE);
				maskView.setTextSize(20);
				maskView.setText("");
				maskView.setGravity(Gravity.CENTER);
				maskView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				maskView.setBackgroundColor(Color.parseColor("#99adadad"));
			}
			// The mask is added only while the panel is enabled. This keeps the same view from
			// being added twice, which addView would reject because the view already has a parent.
			if (scalePanel.isEnabled()) {
				scalePanel.setEnabled(false);
				scalePanelContainer.addView(maskView);
			}
		} else {
			scalePanel.setEnabled(true);
			// Removing a view that is not a child of the container does nothing, so repeated
			// enabling is harmless.
			if (maskView != null)
				scalePanelContainer.removeView(maskView);
		}
		// Listeners are told of every call, including ones that did not change the mask.
		if (calCallback != null)
			calCallback.disableScalePanel(isDisable);
	}

	/**
	 * Both dates are turned into calendars in the default time zone, so "same day" follows local
	 * dates.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException(
					"The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException(
					"The dates must not be null");
		}
		// For example, 2024-03-05 at 00:10 and at 23:50 both give era AD, 2024 and day 65, so they
		// count as the same day.
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	/**
	 * Builds maxDays slots, each either its 1-based day number or 0 at random, so values never
	 * repeat. setRecordDataResourceForDates skips the zeros.
	 */
	private static int[] GenerateNonDuplicateRanDays(int maxDays) {
		Random rand = new Random();
		int[] mNumbers = new int[maxDays];

		for (int i = 0; i < maxDays; i++) {
			if (rand.nextBoolean())
				mNumbers[i] = i + 1;
			else
				mNumbers[i] = 0;
		}
		return mNumbers;
	}

	/**
	 * Must set to use PlaybackCalendarBase
	 */
	public void setScalePanelView(FrameLayout scalePanelContainer,
			PlaybackScalePanel scalePanel) {
		this.scalePanelContainer = scalePanelContainer;
		this.scalePanel = scalePanel;
		// This activity becomes the panel's listener, so drags on the panel reach
		// onValueChangeEnd.
		this.scalePanel.setValueChangeListener(this);
		this.scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
		// The date/time label is looked up inside the container, so the container's layout must
		// hold a TextView with that id.
		TextView tv = (TextView) this.scalePanelContainer
				.findViewById(R.id.tvDateTime);
		this.scalePanel.setDateTimeTextView(tv, 18, 0);
		this.scalePanel.setBoundary(isBoundary);
		// PlaybackWheelConfig.wheelIndex is static, so the time unit chosen in one screen carries
		// over to the next.
		this.scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);
	}

	/**
	 * Must set to use PlaybackCalendarBase
	 */
	public void setCaldroidFragment(LinearLayout caldroidLayout) {
		caldroidFragment = new CaldroidFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// The month is passed 1-based, unlike Calendar.MONTH.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		args.putBoolean("squareTextViewCell", true);
		caldroidFragment.setArguments(args);
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(caldroidLayout.getId(), caldroidFragment);
		// The commit is carried out later on the main thread, so the listener set just after is in
		// place before the fragment's views are built.
		t.commit();
		setCaldroidListenser();
		// The grid layout's parent must be a FrameLayout, or this cast throws.
		calendarContainer = (FrameLayout) caldroidLayout.getParent();
		calendarContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				CalendarViewTreeObserver);
	}

	private FrameLayout calendarContainer;
	private ViewTreeObserver.OnGlobalLayoutListener CalendarViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
		@TargetApi(16)
		@Override
		public void onGlobalLayout() {
			// The listener removes itself on its first call, so the height is fixed only once. The
			// older removal method is needed below API 16.
			if (Build.VERSION.SDK_INT < 16)
				calendarContainer.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			else {
				calendarContainer.getViewTreeObserver()
						.removeOnGlobalLayoutListener(
								CalendarViewTreeObserver);
			}
			// Shrinks or grows the container to the height of its first child, which is the
			// laid-out grid. The container's layout params must be MarginLayoutParams.
			ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) calendarContainer
					.getLayoutParams();
			linearParams.height = calendarContainer.getChildAt(0)
					.getHeight();
			calendarContainer.setLayoutParams(linearParams);
			calendarContainer.requestLayout();
		}
	};

	public void setCalendarTime(Calendar mTempCal) {
		// Only mCalendar and the panel move; the grid and its highlighted day are left as they
		// are.
		mCalendar.setTimeInMillis(mTempCal.getTimeInMillis());
		if (scalePanel != null && mTempCal != null)
			scalePanel.setCalendarTime(mTempCal.getTimeInMillis());
	}
	
	public void moveToTime(long millisSeconds) {
		// Unlike setCalendarTime, this also moves the grid and re-highlights the day, which can
		// request that day's records.
		mCalendar.setTimeInMillis(millisSeconds);
		if (caldroidFragment != null) {
			caldroidFragment.moveToDate(new Date(millisSeconds));
			setSelectDate(new Date(millisSeconds));
		}
		if (scalePanel != null)
			scalePanel.setCalendarTime(millisSeconds);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mCalendar = Calendar.getInstance();
		// Starting with today as the highlighted day means the first grid selection and
		// isScalePanelAvailable have a date to work with.
		lastSelectDate = mCalendar.getTime();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the time unit, because the static wheelIndex may have changed while the activity
		// was paused.
		showTimeUnit();
	}
	
	/**
	 * Calander Listener. It highlights the selected date with the red
	 */
	private void setCaldroidListenser() {
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onChangeMonth(int month, int year) {
				// Moves mCalendar into the shown month and keeps its day, clamped to the month's
				// length. For example, Jan 31 moved to February 2023 (28 days) becomes Feb 28.
				if (mCalendar.get(Calendar.YEAR) != year
						|| mCalendar.get(Calendar.MONTH) + 1 != month) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, month - 1);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					int days = cal.getActualMaximum(Calendar.DATE);
					if (mCalendar.get(Calendar.DAY_OF_MONTH) > days)
						cal.set(Calendar.DAY_OF_MONTH, days);
					else
						cal.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
					mCalendar.setTime(cal.getTime());
				}
				
				if (calCallback != null)
					calCallback.sendCurrentMonth(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH) + 1);
				// When the panel's date is in the shown month, the grid jumps to the panel's day
				// so both show the same date.
				Calendar calendar = scalePanel.getCalendar();
				if (mCalendar.get(Calendar.YEAR) == calendar
						.get(Calendar.YEAR)
						&& mCalendar.get(Calendar.MONTH) == calendar
								.get(Calendar.MONTH))
					caldroidFragment.moveToDate(calendar.getTime());
				judgmentScalePanelEnable(year, month, mCalendar.get(Calendar.DAY_OF_MONTH), true);
				if (dataByMonth == null)
					dataByMonth = new HashMap<String, int[]>();
				String key = sDateFormat.format(mCalendar.getTime());
				int[] days = (int[]) dataByMonth.get(key);
				// A cached month is drawn at once. Otherwise the callback is asked for the month,
				// and nothing is drawn here unless isTest supplies generated days.
				if (days == null) {
					if (calCallback != null)
						calCallback.getDataByMonth(year, month);
					if (isTest)
						days = GenerateNonDuplicateRanDays(mCalendar.getActualMaximum(Calendar.DATE));
				}
				if (days != null)
					setRecordDataResourceForDates(year, month, days);
			}

			@Override
			public void onSelectDate(Date date, View view) {
				Calendar cal = Calendar.getInstance();
				// The panel's time of day is kept and moved onto the tapped date. For example, a
				// panel at 14:30:15 and a tap on the 5th put the panel at the 5th, 14:30:15.
				int hour = scalePanel.getCalendar().get(Calendar.HOUR_OF_DAY);
				int minute = scalePanel.getCalendar().get(Calendar.MINUTE);
				int second = scalePanel.getCalendar().get(Calendar.SECOND);
				cal.setTime(date);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, second);
				scalePanel.setCalendarTime(cal.getTimeInMillis());
				caldroidFragment.moveToDate(date);
				setSelectDate(date);
				if (calCallback != null)
					calCallback.sendCurrentDate(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1,
							cal.get(Calendar.DAY_OF_MONTH));
			}

			@Override
			public void onCaldroidViewCreated() {
				// A non-null arrow button is taken as the sign that the grid's views exist. The
				// highlighted day and the panel then start from mCalendar.
				if (caldroidFragment.getLeftArrowButton() != null) {
					setSelectDate(mCalendar.getTime());
					scalePanel.setCalendarTime(mCalendar.getTimeInMillis());
				}
				if (caldroidFragment.getMonthTitleTextView() != null) {
					caldroidFragment.getMonthTitleTextView().setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									DatePickerDialog dp = new MonPickerDialog(
											mContext,
											new DatePickerDialog.OnDateSetListener() {
												@Override
												public void onDateSet(
														DatePicker view,
														int year,
														int monthOfYear,
														int dayOfMonth) {
													// DatePicker's monthOfYear is 0-based like
													// Calendar.MONTH, so it is stored unchanged.
													mCalendar.set(Calendar.YEAR,
															year);
													mCalendar.set(
															Calendar.MONTH,
															monthOfYear);
													mCalendar.set(
															Calendar.DAY_OF_MONTH,
															dayOfMonth);
													caldroidFragment
															.moveToDate(mCalendar.getTime());
												}
											}, mCalendar.get(Calendar.YEAR),
											mCalendar.get(Calendar.MONTH),
											mCalendar.get(Calendar.DAY_OF_MONTH));
									dp.setTitle(new SimpleDateFormat("yyyy-MM")
											.format(mCalendar.getTime()));
									dp.show();
								}
							});
				}
			}

			@Override
			public void onLongClickDate(Date date, View view) {

			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}

	/**
	 * Date picker with the day field hidden
	 */
	private class MonPickerDialog extends DatePickerDialog {

		@SuppressLint("NewApi")
		public MonPickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			// Hides the third child view of the picker's inner layout. Any exception from a
			// different view layout is swallowed, and the dialog then shows every field.
			try {
				((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0))
						.getChildAt(0)).getChildAt(2)
						.setVisibility(View.GONE);
			} catch (Exception e) {

			}
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			// The title tracks the chosen year and month, in the same "yyyy-MM" form as the map
			// keys.
			setTitle(new SimpleDateFormat("yyyy-MM").format(cal.getTime()));
		}

	}

	private void showTimeUnit() {
		int wheelIndex = PlaybackWheelConfig.wheelIndex;
		// The index is checked against the array length before use; the icon below treats 0 as
		// hours and any other value as minutes.
		if(scalePanel!=null && wheelIndex<PlaybackWheelConfig.WHEEL_TIME_UNITS.length){
			scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[wheelIndex]);
		}
		
		if(ivTimeUnit!=null){
			ivTimeUnit.setImageResource(wheelIndex==0?R.drawable.pb_wheel_hour_g:R.drawable.pb_wheel_min_g);
		}
	}
	
	public void setTimeUnit(ImageView ivTimeUnit) {
		if(ivTimeUnit==null)
			return;
		this.ivTimeUnit = ivTimeUnit;
		this.ivTimeUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the shared static index between 0 and 1, then redraws both the panel's
				// unit and the icon.
				PlaybackWheelConfig.wheelIndex = PlaybackWheelConfig.wheelIndex==0 ? 1 : 0;
				showTimeUnit();
			}
		});
		showTimeUnit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null)
			caldroidFragment.saveStatesToKey(outState,
					"CALDROID_SAVED_STATE");
	}

	@Override
	public void updateDateTimeRange() {
	}

	@Override
	public void onValueChange(Calendar calendar) {
	}

	@Override
	public void onValueChangeEnd(Calendar calendar) {
		// Fires when a panel drag ends. The grid moves and re-highlights only when the day
		// changed; a drag within one day just updates mCalendar and reports the new time.
		if (mCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
				|| mCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
				|| mCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
			caldroidFragment.moveToDate(calendar.getTime());
			setSelectDate(calendar.getTime());
		}
		mCalendar.setTime(calendar.getTime());
		if (calCallback != null)
			calCallback.sendCurrentSelectTime(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));
	}

	@Override
	public void getDataByDate(int year, int month, int day) {
		// Passes the panel's request for a date's records on to the outside callback, with no
		// caching here.
		if (calCallback != null)
			calCallback.getDataByDate(year, month, day);
	}

}
