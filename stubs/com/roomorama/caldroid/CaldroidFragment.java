// Stand-in for the Caldroid library's CaldroidFragment: a month calendar built in code, without
// XML or resources of its own. A title row (left arrow, month title, right arrow), a row of
// weekday names and six rows of seven day cells, weeks starting on Sunday. Day cells are clickable
// TextViews; a horizontal fling over them changes the month when swiping is enabled.
// Months are 1-12 throughout, as in the arguments.
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CaldroidFragment extends DialogFragment {
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String ENABLE_SWIPE = "enableSwipe";
	public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	public static final String SQUARE_TEXT_VIEW_CELL = "squareTextViewCell";

	private static final int WEEKS = 6;
	private static final int SELECTED_BACKGROUND = 0xFFB3E5FC;
	private static final int OTHER_MONTH_TEXT = 0xFF999999;

	private int month;
	private int year;
	private boolean enableSwipe = true;
	private boolean sixWeeksInCalendar = true;
	private boolean squareTextViewCell = false;

	/** Dates are kept as yyyymmdd keys, so any time of day names the same date. */
	private final Set<Integer> selectedDates = new HashSet<Integer>();
	private final Map<Integer, Integer> backgroundForDate = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> textColorForDate = new HashMap<Integer, Integer>();

	private CaldroidListener caldroidListener;

	private Button leftArrowButton;
	private TextView monthTitleTextView;
	private LinearLayout[] weekRows;
	private TextView[] dayCells;
	private final Date[] cellDates = new Date[WEEKS * 7];

	public CaldroidFragment() {
		Calendar today = Calendar.getInstance();
		month = today.get(Calendar.MONTH) + 1;
		year = today.get(Calendar.YEAR);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			month = args.getInt(MONTH, month);
			year = args.getInt(YEAR, year);
			enableSwipe = args.getBoolean(ENABLE_SWIPE, enableSwipe);
			sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
			squareTextViewCell = args.getBoolean(SQUARE_TEXT_VIEW_CELL, squareTextViewCell);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = getActivity();
		// Measured again at the width it found, so that the rows share that width out before their
		// heights count: square cells have their full height from the first layout on.
		LinearLayout root = new LinearLayout(ctx) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
					super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleRow = new LinearLayout(ctx);
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		leftArrowButton = new Button(ctx);
		leftArrowButton.setText("<");
		leftArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonthAfter(-1);
			}
		});
		Button rightArrowButton = new Button(ctx);
		rightArrowButton.setText(">");
		rightArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonthAfter(1);
			}
		});
		monthTitleTextView = new TextView(ctx);
		monthTitleTextView.setGravity(Gravity.CENTER);
		monthTitleTextView.setTextColor(Color.BLACK);
		monthTitleTextView.setTextSize(18);
		titleRow.addView(leftArrowButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleRow.addView(monthTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		titleRow.addView(rightArrowButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(titleRow, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout weekdayRow = new LinearLayout(ctx);
		weekdayRow.setOrientation(LinearLayout.HORIZONTAL);
		String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
			TextView name = new TextView(ctx);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.BLACK);
			name.setText(weekdays[d].toUpperCase(Locale.getDefault()));
			weekdayRow.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(weekdayRow, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final GestureDetector swipeDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!enableSwipe || e1 == null || dayCells == null) {
					return false;
				}
				float dx = e2.getRawX() - e1.getRawX();
				float dy = e2.getRawY() - e1.getRawY();
				// A swipe must leave the cell it started on, so a tap on a cell stays a click.
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > dayCells[0].getWidth()) {
					showMonthAfter(dx < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
		View.OnTouchListener swipeListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				swipeDetector.onTouchEvent(event);
				return false;
			}
		};
		View.OnClickListener cellClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (caldroidListener != null) {
					caldroidListener.onSelectDate(cellDates[(Integer) v.getTag()], v);
				}
			}
		};
		View.OnLongClickListener cellLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (caldroidListener != null) {
					caldroidListener.onLongClickDate(cellDates[(Integer) v.getTag()], v);
				}
				return true;
			}
		};

		int pad = (int) (10 * ctx.getResources().getDisplayMetrics().density);
		weekRows = new LinearLayout[WEEKS];
		dayCells = new TextView[WEEKS * 7];
		for (int w = 0; w < WEEKS; w++) {
			LinearLayout row = new LinearLayout(ctx);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int d = 0; d < 7; d++) {
				TextView cell = new DayCell(ctx, squareTextViewCell);
				cell.setGravity(Gravity.CENTER);
				if (!squareTextViewCell) {
					cell.setPadding(0, pad, 0, pad);
				}
				cell.setTag(w * 7 + d);
				cell.setOnClickListener(cellClick);
				cell.setOnLongClickListener(cellLongClick);
				cell.setOnTouchListener(swipeListener);
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				dayCells[w * 7 + d] = cell;
			}
			root.addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			weekRows[w] = row;
		}
		return root;
	}

	/** Fills the cells, then tells the listener that the views exist and which month they show. */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
			caldroidListener.onChangeMonth(month, year);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		leftArrowButton = null;
		monthTitleTextView = null;
		weekRows = null;
		dayCells = null;
	}

	/** The shown month, 1-12. */
	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	/** Null until the views are created. */
	public Button getLeftArrowButton() {
		return leftArrowButton;
	}

	/** Null until the views are created. */
	public TextView getMonthTitleTextView() {
		return monthTitleTextView;
	}

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	/** Shows the month of the date, if it is not the one shown. */
	public void moveToDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		showMonth(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}

	public void setSelectedDate(Date date) {
		selectedDates.add(dateKey(date));
	}

	public void clearSelectedDate(Date date) {
		selectedDates.remove(dateKey(date));
	}

	public void clearSelectedDates() {
		selectedDates.clear();
	}

	public boolean isSelectedDate(Date date) {
		return selectedDates.contains(dateKey(date));
	}

	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		backgroundForDate.put(dateKey(date), backgroundRes);
	}

	public void clearBackgroundResourceForDate(Date date) {
		backgroundForDate.remove(dateKey(date));
	}

	public void setTextColorForDate(int textColorRes, Date date) {
		textColorForDate.put(dateKey(date), textColorRes);
	}

	public void clearTextColorForDate(Date date) {
		textColorForDate.remove(dateKey(date));
	}

	/** Stores the shown month and the options under key, with the same names as the arguments. */
	public void saveStatesToKey(Bundle outState, String key) {
		Bundle state = new Bundle();
		state.putInt(MONTH, month);
		state.putInt(YEAR, year);
		state.putBoolean(ENABLE_SWIPE, enableSwipe);
		state.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
		state.putBoolean(SQUARE_TEXT_VIEW_CELL, squareTextViewCell);
		outState.putBundle(key, state);
	}

	/**
	 * Redraws the title and the day cells from the shown month, the selected dates and the per-date
	 * background and text colour. Does nothing before the views exist.
	 */
	public void refreshView() {
		if (dayCells == null) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		monthTitleTextView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault())
				.format(cal.getTime()).toUpperCase(Locale.getDefault()));
		int leading = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int weeks = sixWeeksInCalendar ? WEEKS
				: (leading + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		cal.add(Calendar.DAY_OF_MONTH, -leading);
		for (int i = 0; i < dayCells.length; i++) {
			TextView cell = dayCells[i];
			cellDates[i] = cal.getTime();
			int key = dateKey(cal);
			cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

			Integer background = backgroundForDate.get(key);
			if (background != null) {
				cell.setBackgroundResource(background);
			} else {
				cell.setBackgroundColor(selectedDates.contains(key) ? SELECTED_BACKGROUND : Color.TRANSPARENT);
			}
			Integer textColor = textColorForDate.get(key);
			if (textColor != null) {
				cell.setTextColor(getResources().getColor(textColor));
			} else {
				cell.setTextColor(cal.get(Calendar.MONTH) == month - 1 ? Color.BLACK : OTHER_MONTH_TEXT);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		for (int w = 0; w < WEEKS; w++) {
			weekRows[w].setVisibility(w < weeks ? View.VISIBLE : View.GONE);
		}
	}

	/** Moves the shown month by delta months. */
	private void showMonthAfter(int delta) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		cal.add(Calendar.MONTH, delta);
		showMonth(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}

	/**
	 * Before the views exist it only records the month; onViewCreated then reports it. Once they
	 * exist, a different month is drawn and reported through onChangeMonth.
	 */
	private void showMonth(int newMonth, int newYear) {
		if (newMonth == month && newYear == year) {
			return;
		}
		month = newMonth;
		year = newYear;
		if (dayCells != null) {
			refreshView();
			if (caldroidListener != null) {
				caldroidListener.onChangeMonth(month, year);
			}
		}
	}

	private static int dateKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return dateKey(cal);
	}

	private static int dateKey(Calendar cal) {
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	/** A day cell; square cells take their height from their width. */
	private static final class DayCell extends TextView {
		private final boolean square;

		DayCell(Context context, boolean square) {
			super(context);
			this.square = square;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, square ? widthMeasureSpec : heightMeasureSpec);
		}
	}
}
