package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmetra.playback.PlaybackDownload;

import java.util.Calendar;

/**
 * Static fields are shared with whatever starts this screen and survive across instances, so
 * values set here persist to the next launch.
 */
public class PlaybackSearch extends Activity implements TypeDefine {
	/**
	 * Must be assigned before the activity starts; onCreate finishes straight away if it is still
	 * null.
	 */
	public static LiveOO o = null;

	/**
	 * Cleared on the first outside touch so that finish runs only once, even if more touch events
	 * arrive while the window closes.
	 */
	private boolean TouchOutsizeToClose = true;

	/**
	 * Month fields hold the 0-based Calendar month; the displayed month adds 1.
	 */
	private int sYear, sMonth, sDay, sHour, sMinute, sSecond;
	private int eYear, eMonth, eDay, eHour, eMinute, eSecond;
	private TextView tvChannel, tvStartDate, tvStartTime, tvEndDate, tvEndTime;
	private Button btnPlay;
	private String[] arrCH;

	/**
	 * 1-based channel number; 0 means no channel has been chosen yet, so the picker shows no
	 * checked item.
	 */
	public static int VideoChannel = 0;
	public static int SelectedIndex = 0;
	public static String StartTime;
	public static String EndTime;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; they must
	 * stay distinct.
	 */
	static final int CHANNEL_DIALOG = 0;
	static final int START_DATE_DIALOG = 1;
	static final int START_TIME_DIALOG = 2;
	static final int END_DATE_DIALOG = 3;
	static final int END_TIME_DIALOG = 4;

	private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			sYear = year;
			sMonth = month;
			sDay = day;
			updateStart();
		}
	};

	/**
	 * TimePicker reports only hour and minute, so the second is reset to 0; for example picking
	 * 9:05 shows "09:05:00".
	 */
	private TimePickerDialog.OnTimeSetListener sTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			sHour = hour;
			sMinute = minute;
			sSecond = 0;
			updateStart();
		}
	};

	private DatePickerDialog.OnDateSetListener eDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			eYear = year;
			eMonth = month;
			eDay = day;
			updateEnd();
		}
	};

	private TimePickerDialog.OnTimeSetListener eTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			eHour = hour;
			eMinute = minute;
			eSecond = 0;
			updateEnd();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);

		// Finish before any layout work, since the rest of onCreate reads o.VideoChNum.
		if (o == null) {
			finish();
			return;
		} else {
			// Clamped to at least 1 before it is passed to getChArr.
			if (o.VideoChNum < 1) {
				o.VideoChNum = 1;
			}
		}

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// HD mode uses a landscape layout with a close icon, while the phone layout is portrait
		// with a back icon; both just finish.
		if (DeviceList.HD_MODE) {
			setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.device_pb_search_hd);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_pb_search);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}

		arrCH = PelmetraLib.getChArr(o.VideoChNum);

		tvChannel = (TextView) findViewById(R.id.tvChannel);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		btnPlay = (Button) findViewById(R.id.btnPlay);

		tvChannel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(CHANNEL_DIALOG);
			}
		});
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
		tvEndDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG);
			}
		});
		tvEndTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(END_TIME_DIALOG);
			}
		});
		btnPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goPlay();
			}
		});

		// With no previous start, the default time and the current time form the range. Otherwise
		// the end is computed from the remembered start with addMinute(StartTime, 3).
		if (StartTime == null || StartTime.equals("")) {
			StartTime = PelmetraLib.getDefaultTime();
			EndTime = PelmetraLib.getCurrentTime();
		} else {
			EndTime = PelmetraLib.addMinute(StartTime, 3);
		}
		// Splitting into separate fields lets the pickers and the update* methods work on plain
		// ints.
		Calendar cStart = PelmetraLib.getCalendar(StartTime);
		sYear = cStart.get(Calendar.YEAR);
		sMonth = cStart.get(Calendar.MONTH);
		sDay = cStart.get(Calendar.DAY_OF_MONTH);
		sHour = cStart.get(Calendar.HOUR_OF_DAY);
		sMinute = cStart.get(Calendar.MINUTE);
		sSecond = cStart.get(Calendar.SECOND);

		Calendar cEnd = PelmetraLib.getCalendar(EndTime);
		eYear = cEnd.get(Calendar.YEAR);
		eMonth = cEnd.get(Calendar.MONTH);
		eDay = cEnd.get(Calendar.DAY_OF_MONTH);
		eHour = cEnd.get(Calendar.HOUR_OF_DAY);
		eMinute = cEnd.get(Calendar.MINUTE);
		eSecond = cEnd.get(Calendar.SECOND);

		// Labels are filled once here; after that only the listeners refresh them.
		updateCH();
		updateStart();
		updateEnd();
	}

	/**
	 * Called once per id by showDialog, which keeps the result and reuses it. Any exception, or an
	 * unknown id, yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			switch (id) {
			case CHANNEL_DIALOG:
				return PelmetraLib
						.NewAlertDialogBuilder(this)
						.setTitle(R.string.channel)
						.setSingleChoiceItems(arrCH, VideoChannel - 1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										VideoChannel = which + 1;
										updateCH();
										dialog.dismiss();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();
			case START_DATE_DIALOG:
				return new DatePickerDialog(this, sDateSetListener, sYear,
						sMonth, sDay);
			case START_TIME_DIALOG:
				return new TimePickerDialog(this, sTimeSetListener, sHour,
						sMinute, true);
			case END_DATE_DIALOG:
				return new DatePickerDialog(this, eDateSetListener, eYear,
						eMonth, eDay);
			case END_TIME_DIALOG:
				return new TimePickerDialog(this, eTimeSetListener, eHour,
						eMinute, true);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Runs before each show of a reused dialog, so the start pickers open on the current fields
	 * rather than their creation-time values.
	 */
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

	private void updateCH() {
		tvChannel.setText("CH" + VideoChannel);
	}

	/**
	 * Builds "year/MM/DD" and "HH:MM:SS"; for example sMonth 2, sDay 7 and sHour 9 give
	 * ".../03/07" and "09:...". goPlay parses nothing, it simply joins these label texts.
	 */
	private void updateStart() {
		tvStartDate.setText(new StringBuilder().append(sYear).append("/")
				.append(pad(sMonth + 1)).append("/").append(pad(sDay)));
		tvStartTime.setText(new StringBuilder().append(pad(sHour)).append(":")
				.append(pad(sMinute)).append(":").append(pad(sSecond)));
	}

	private void updateEnd() {
		tvEndDate.setText(new StringBuilder().append(eYear).append("/")
				.append(pad(eMonth + 1)).append("/").append(pad(eDay)));
		tvEndTime.setText(new StringBuilder().append(pad(eHour)).append(":")
				.append(pad(eMinute)).append(":").append(pad(eSecond)));
	}

	/**
	 * Local StartTime and EndTime hide the static fields of the same name, so the statics are left
	 * unchanged here.
	 */
	private void goPlay() {
		Intent intent = new Intent();
		String StartTime = tvStartDate.getText().toString() + " "
				+ tvStartTime.getText().toString();
		String EndTime = tvEndDate.getText().toString() + " "
				+ tvEndTime.getText().toString();
		// In HD mode the range and channel return to the caller under the keys "startTime",
		// "endTime" and "VideoChannel". Otherwise PlaybackDownload gets them through its static
		// fields before it is started, and this screen stays open beneath it.
		if (DeviceList.HD_MODE) {
			intent.putExtra("startTime", StartTime);
			intent.putExtra("endTime", EndTime);
			intent.putExtra("VideoChannel", VideoChannel);
			setResult(RESULT_OK, intent);

			finish();
		} else {
			PlaybackDownload.o = o;
			PlaybackDownload.StartTime = StartTime;
			PlaybackDownload.EndTime = EndTime;
			PlaybackDownload.VideoChannel = VideoChannel;
			PlaybackDownload.SelectedIndex = SelectedIndex;
			PlaybackDownload.IsFilePlayback = false;
			PlaybackDownload.CleaBadgeNumberFlag = false;
			intent.setClass(getApplicationContext(), PlaybackDownload.class);
			startActivity(intent);
		}
	}

	/**
	 * Zero-pads to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	/**
	 * Plays the closing transition after every finish, including the back, close and outside-touch
	 * paths.
	 */
	@Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a touch that CheckTouchWinOutside reports for this event closes the window; the
		// event is still passed on to the superclass.
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}

		return super.onTouchEvent(event);
	}
}
