/*
 * Lets the user pick a playback start date-time and, when enabled, a backup resolution, then
 * passes the start time on. The static StartTime seeds the pickers, falling back to getDefaultTime
 * when it is empty. A non-negative iPbDownRes shows the resolution row, and its dialog updates
 * that static in place. goApply joins the date and time label texts. In HD mode it returns them as
 * an activity result; otherwise it writes them to PlaybackList's static fields with RefreshFlag
 * set. It then always finishes.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class PlaybackStartTime extends Activity implements TypeDefine {
	private boolean TouchOutsizeToClose = true;
	private TextView tvStartDate, tvStartTime,tvPbDownResolution;
	private Button btnApply;
	private String[] downResArr;

	private int sYear, sMonth, sDay, sHour, sMinute, sSecond;

	public static String StartTime;
	/**
	 * -1 hides the resolution row. Any other value must be a valid index into the PbDownResolution
	 * array, since it is used directly to pick the label.
	 */
	public static int iPbDownRes=-1;
	static final int START_DATE_DIALOG = 0;
	static final int START_TIME_DIALOG = 1;

	private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			sYear = year;
			sMonth = month;
			sDay = day;
			updateStart();
		}
	};

	/**
	 * Seconds reset to 0 because the picker gives only hour and minute.
	 */
	private TimePickerDialog.OnTimeSetListener sTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			sHour = hour;
			sMinute = minute;
			sSecond = 0;

			updateStart();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (DeviceList.HD_MODE) {
			setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.device_pb_starttime_hd);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		else {
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_pb_starttime);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}

		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		// downResArr is loaded only in this branch. The dialog that reads it can only be opened
		// from this row, so it is never used unloaded.
		if(iPbDownRes>=0){
			((LinearLayout) findViewById(R.id.llPbDownResolution)).setVisibility(View.VISIBLE);
			tvPbDownResolution = (TextView) findViewById(R.id.tvPbDownResolution);
			tvPbDownResolution.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogDownResolution();
				}
			});
			downResArr = getResources().getStringArray(R.array.PbDownResolution);
			tvPbDownResolution.setText(downResArr[iPbDownRes]);
		}
		btnApply = (Button) findViewById(R.id.btnApply);
		tvStartDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG);
			}
		});
		tvStartTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG);
			}
		});
		btnApply.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goApply();
			}
		});

		// Only the start is seeded here; this screen has no end time.
		if (StartTime == null || StartTime.equals("")) {
			StartTime = PelmetraLib.getDefaultTime();
		}
		Calendar cStart = PelmetraLib.getCalendar(StartTime);
		sYear = cStart.get(Calendar.YEAR);
		sMonth = cStart.get(Calendar.MONTH);
		sDay = cStart.get(Calendar.DAY_OF_MONTH);
		sHour = cStart.get(Calendar.HOUR_OF_DAY);
		sMinute = cStart.get(Calendar.MINUTE);
		sSecond = cStart.get(Calendar.SECOND);

		updateStart();
	}

	/**
	 * showDialog caches the dialog per id. onPrepareDialog resyncs it with the current fields
	 * before each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			switch (id) {
			case START_DATE_DIALOG:
				return new DatePickerDialog(this, sDateSetListener, sYear,
						sMonth, sDay);
			case START_TIME_DIALOG:
				return new TimePickerDialog(this, sTimeSetListener, sHour,
						sMinute, true);
			}
		}
		catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case START_DATE_DIALOG: {
			final DatePickerDialog dialogS = (DatePickerDialog) dialog;
			dialogS.updateDate(sYear, sMonth, sDay);
			break;
		}
		case START_TIME_DIALOG: {
			final TimePickerDialog dialogS = (TimePickerDialog) dialog;
			dialogS.updateTime(sHour, sMinute);
			break;
		}
		}
	}

	/**
	 * Same format as the label text that goApply joins, for example "09:05:00" for the time.
	 */
	private void updateStart() {
		tvStartDate.setText(new StringBuilder().append(sYear).append("/")
				.append(pad(sMonth + 1)).append("/").append(pad(sDay)));
		tvStartTime.setText(new StringBuilder().append(pad(sHour)).append(":")
				.append(pad(sMinute)).append(":").append(pad(sSecond)));
	}

	/**
	 * Shown directly rather than through showDialog, so a new dialog is built on each tap. Picking
	 * the already-selected entry just dismisses it.
	 */
	private void dialogDownResolution() {
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backup_res)
				.setSingleChoiceItems(R.array.PbDownResolution, iPbDownRes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which != iPbDownRes){
							iPbDownRes = which;
							tvPbDownResolution.setText(downResArr[iPbDownRes]);
						}
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * HD callers get "startTime" as a result extra. Phone mode instead sets
	 * PlaybackList.strStartTime and RefreshFlag for PlaybackList to read.
	 */
	private void goApply() {
		Log.v("KKK", "goApply() DeviceList.HD_MODE="+DeviceList.HD_MODE);
		String StartTime = tvStartDate.getText().toString() + " "+ tvStartTime.getText().toString();

		if (DeviceList.HD_MODE) {
			Intent intent = new Intent();
			intent.putExtra("startTime", StartTime);
			setResult(RESULT_OK, intent);
		}
		else {
			PlaybackList.RefreshFlag = true;
			PlaybackList.strStartTime = StartTime;
		}

		finish();
	}

	/**
	 * Two-digit zero padding: 5 becomes "05".
	 */
	private static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		}
		else {
			return "0" + String.valueOf(c);
		}
	}

	/**
	 * Finishing on stop closes the screen whenever it leaves the foreground, so it is never
	 * resumed with stale picks.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}
}
