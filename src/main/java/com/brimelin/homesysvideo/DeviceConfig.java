/*
 * Shows and edits the app's viewer settings on one screen. onCreate binds the views, loads the
 * label arrays, refreshes the shared PelmetraLib.pref_* fields from the "EAGLEEYES_LITE_PREF"
 * store and only then fills the screen. Touches on a row go through touchItemSelect, which
 * highlights the row on down and opens that row's single-choice dialog on up. Each dialog pairs a
 * label array with a value array aligned by index and converts between them with a
 * getXIndex/getXDesc pair. Toggle taps go through clickToggleBtn, which writes the new state
 * straight to the store.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Settings screen: toggles are saved as soon as they are tapped, and list items open single-choice
 * dialogs. Each choice is committed to "EAGLEEYES_LITE_PREF" and mirrored into the matching
 * PelmetraLib.pref_* field.
 */
public class DeviceConfig extends Activity implements TypeDefine {
	/**
	 * Set on every ACTION_DOWN and cleared on ACTION_CANCEL, so itemTouchUp opens a dialog only
	 * for a gesture that was not cancelled.
	 */
	private boolean GoSelectFlag = true;
	private SharedPreferences settings;
	private ToggleButton tbGesture, tbVibrate, tbPVSound, tbPreview, tbHwDecode;
	/**
	 * Labels equal their values, so the index of a turbo step is always its value minus one, e.g.
	 * "4" sits at index 3.
	 */
	private String[] arrTurbo = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	/**
	 * Filled from R.array.stream_cache in onCreate and read in parallel with arrCacheTimeValue, so
	 * entry i of the resource array must describe arrCacheTimeValue[i].
	 */
	private String[] arrCacheTime;
	private String[] arrCacheTimeValue = { "50", "100", "200", "350", "500" };
	private String[] arrCacheSize = { "128 KB", "256 KB", "512 KB", "1 MB" };
	private String[] arrCacheSizeValue = { "128", "256", "512", "1024" };
	private String[] arrSequenceTime;
	/**
	 * Seconds values shown through the labels loaded into arrSequenceTime; an unknown stored value
	 * falls back to index 0.
	 */
	private String[] arrSequenceTimeValue = { "3", "5", "10", "15" };
	private String[] arrRecDuration;
	/**
	 * Unlike the other lists, an unmatched stored value falls back to index 1 ("30") rather than
	 * 0.
	 */
	private String[] arrRecDurationValue = { "10", "30", "60", "180" };
	/**
	 * Display names aligned by index with arrSoundTonesValue, so "Alarm 2" at index 2 pairs with
	 * the third raw tone.
	 */
	private String[] arrSoundTones = { "Default", "Alarm 1", "Alarm 2", "Alarm 3", "Beep 1", "Beep 2", "Beep 3", "Coin", "Ding", "Ring", "Submarine" };
	/**
	 * Built in onCreate because it needs getString on the raw resource ids, which cannot be called
	 * before the activity has a context.
	 */
	private String[] arrSoundTonesValue;
	private String[] arrSoundDuration;
	/**
	 * Values 1 to 10, one more than their index; getSoundDurationDesc relies on that to look up a
	 * label.
	 */
	private String[] arrSoundDurationValue = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

	/**
	 * Value labels shown on the right of each row, rewritten whenever a dialog commits a new
	 * choice.
	 */
	private TextView tvTurbo, tvCacheTime, tvCacheSize, tvSequenceTime, tvRecDuration, tvSoundTones, tvSoundDuration;
	/**
	 * The tappable rows; their ids are the switch keys in itemTouchDown and itemTouchUp.
	 */
	private LinearLayout llTurbo, llCacheTime, llCacheSize, llSequenceTime, llRecDuration, llSoundTones, llSoundDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Plays the enter transition; finish() plays the matching exit one.
		PelmetraLib.TranslateAnimation(this, true);

		// HD layouts close with ivWinClose while the phone layout uses ivBack, so only the view
		// that exists in the inflated layout gets a listener.
		if (DeviceList.HD_MODE) {
			setContentView(R.layout.device_config_hd);
			((ImageView) findViewById(R.id.ivWinClose)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else {
			// The theme must be applied before setContentView so the inflated views pick it up.
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_config);
			((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		tbGesture   = (ToggleButton) findViewById(R.id.tbGesture);
		tbVibrate   = (ToggleButton) findViewById(R.id.tbVibrate);
		tbPVSound   = (ToggleButton) findViewById(R.id.tbPVSound);
		tbPreview   = (ToggleButton) findViewById(R.id.tbPreview);
		tbHwDecode  = (ToggleButton) findViewById(R.id.tbHwDecode);

        final Button btnWiFiQRCode = (Button) findViewById(R.id.btnWiFiQRCode);
		// The WiFi QR button shares the toggle listener; clickToggleBtn tells them apart by view
		// id.
		btnWiFiQRCode.setOnClickListener(clickToggleBtn);
        tbGesture.setOnClickListener(clickToggleBtn);
		tbVibrate.setOnClickListener(clickToggleBtn);
		tbPVSound.setOnClickListener(clickToggleBtn);
		tbPreview.setOnClickListener(clickToggleBtn);
		tbHwDecode.setOnClickListener(clickToggleBtn);

		tvTurbo          = (TextView)findViewById(R.id.tvTurbo);
		tvCacheTime      = (TextView)findViewById(R.id.tvCacheTime);
		tvCacheSize      = (TextView)findViewById(R.id.tvCacheSize);
		tvSequenceTime   = (TextView)findViewById(R.id.tvSequenceTime);
		tvRecDuration    = (TextView)findViewById(R.id.tvRecDuration);
		tvSoundTones     = (TextView)findViewById(R.id.tvSoundTones);
		tvSoundDuration  = (TextView)findViewById(R.id.tvSoundDuration);

		llTurbo          = (LinearLayout) findViewById(R.id.llTurbo);
		llCacheTime      = (LinearLayout) findViewById(R.id.llCacheTime);
		llCacheSize      = (LinearLayout) findViewById(R.id.llCacheSize);
		llSequenceTime   = (LinearLayout) findViewById(R.id.llSequenceTime);
		llRecDuration    = (LinearLayout) findViewById(R.id.llRecDuration);
		llSoundTones     = (LinearLayout) findViewById(R.id.llSoundTones);
		llSoundDuration  = (LinearLayout) findViewById(R.id.llSoundDuration);

		llTurbo.setOnTouchListener(touchItemSelect);
		llCacheTime.setOnTouchListener(touchItemSelect);
		llCacheSize.setOnTouchListener(touchItemSelect);
		llSequenceTime.setOnTouchListener(touchItemSelect);
		llRecDuration.setOnTouchListener(touchItemSelect);
		llSoundTones.setOnTouchListener(touchItemSelect);
		llSoundDuration.setOnTouchListener(touchItemSelect);

		// These resource label arrays must have the same length and order as their *Value
		// counterparts, since every lookup indexes both with the same i.
		arrCacheTime     = getResources().getStringArray(R.array.stream_cache);
		arrSequenceTime  = getResources().getStringArray(R.array.sequence_time);
		arrRecDuration   = getResources().getStringArray(R.array.record_duration);
		arrSoundDuration = getResources().getStringArray(R.array.sound_duration);
		arrSoundTonesValue = new String[] {
			getString(R.raw.pva1),  // default tone: res/raw/pva1.wav
			getString(R.raw.pva2),  // Alarm 1:      res/raw/pva2.wav
			getString(R.raw.pva3),  // Alarm 2:      res/raw/pva3.wav
			getString(R.raw.pva4),  // Alarm 3:      res/raw/pva4.wav
			getString(R.raw.pva5),  // Beep 1:       res/raw/pva5.wav
			getString(R.raw.pva6),  // Beep 2:       res/raw/pva6.wav
			getString(R.raw.pva7),  // Beep 3:       res/raw/pva7.wav
			getString(R.raw.pva8),  // Coin:         res/raw/pva8.wav
			getString(R.raw.pva9),  // Ding:         res/raw/pva9.wav
			getString(R.raw.pva10), // Ring:         res/raw/pva10.wav
			getString(R.raw.pva11), // Submarine:    res/raw/pva11.wav
		};

		// Toggles are read straight from this store, while the list rows are read from the
		// PelmetraLib.pref_* fields.
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
		// displayPrefValue reads the PelmetraLib.pref_* fields, so updatePref gets the settings
		// before the screen is filled.
		PelmetraLib.updatePref(settings);
		displayPrefValue();
	}

	/**
	 * One-shot guard so a second outside touch arriving before the activity is gone does not call
	 * finish again.
	 */
	private boolean TouchOutsizeToClose = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose) {
			// Closes the screen when a touch lands outside the window area, as decided by
			// CheckTouchWinOutside.
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Highlights the pressed row and re-arms GoSelectFlag so a previous cancelled gesture cannot
	 * suppress this one.
	 */
	private void itemTouchDown(int id) {
		int bgcolor = getResources().getColor(R.color.item_down_light_gray);
		switch (id) {
		case R.id.llTurbo:         llTurbo.setBackgroundColor(bgcolor);         break;
		case R.id.llCacheTime:     llCacheTime.setBackgroundColor(bgcolor);     break;
		case R.id.llCacheSize:     llCacheSize.setBackgroundColor(bgcolor);     break;
		case R.id.llSequenceTime:  llSequenceTime.setBackgroundColor(bgcolor);  break;
		case R.id.llRecDuration:   llRecDuration.setBackgroundColor(bgcolor);   break;
		case R.id.llSoundTones:    llSoundTones.setBackgroundColor(bgcolor);    break;
		case R.id.llSoundDuration: llSoundDuration.setBackgroundColor(bgcolor); break;
		}
		GoSelectFlag = true;
	}

	/**
	 * Always clears the highlight; the dialog opens only when GoSelectFlag is still true, which
	 * ACTION_CANCEL prevents.
	 */
	private void itemTouchUp(int id) {
		switch (id) {
		case R.id.llTurbo:         llTurbo.setBackgroundColor(0);         if (GoSelectFlag) {dialogTurbo();}        break;
		case R.id.llCacheTime:     llCacheTime.setBackgroundColor(0);     if (GoSelectFlag) {dialogCacheTime();}    break;
		case R.id.llCacheSize:     llCacheSize.setBackgroundColor(0);     if (GoSelectFlag) {dialogCacheSize();}    break;
		case R.id.llSequenceTime:  llSequenceTime.setBackgroundColor(0);  if (GoSelectFlag) {dialogSequenceTime();} break;
		case R.id.llRecDuration:   llRecDuration.setBackgroundColor(0);   if (GoSelectFlag) {dialogRecDuration();}  break;
		case R.id.llSoundTones:    llSoundTones.setBackgroundColor(0);    if (GoSelectFlag) {dialogSoundTones();}    break;
		case R.id.llSoundDuration: llSoundDuration.setBackgroundColor(0); if (GoSelectFlag) {dialogSoundDuration();} break;
		}
	}

	private View.OnTouchListener touchItemSelect = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Returning true below consumes ACTION_DOWN, which is what makes the later UP or
				// CANCEL arrive at this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					itemTouchDown(v.getId());
					break;
				case MotionEvent.ACTION_CANCEL:
					// Restore the background without opening the dialog
					GoSelectFlag = false;
				// CANCEL deliberately falls through to UP after clearing the flag, so the shared
				// code still resets the background.
				case MotionEvent.ACTION_UP:
					itemTouchUp(v.getId());
					break;
				}
			}
			catch (RuntimeException e) {
				// Both catch blocks log and swallow the error so a bad touch never crashes the
				// settings screen.
				PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()", e);
			}
			catch (Exception e) {
				PelmetraLib.ELog(getApplicationContext(), "touchContentToPlay()", e);
			}
			return true;
		}
	};

	private void dialogTurbo() {
		// Converts the stored step to a zero-based checked index, e.g. "4" checks the fourth item
		// (index 3).
		final int iTurbo = Integer.parseInt(PelmetraLib.pref_turbo_step) - 1;
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.ptzTurbo)
		.setSingleChoiceItems(arrTurbo, iTurbo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses on the first tap, so picking an item both selects and closes without a
				// confirm button.
				dialog.dismiss();
				// Re-picking the already checked item writes nothing; otherwise e.g. which = 6
				// stores "7" in the store, the shared field and the label.
				if (iTurbo != which) {
					String turbo = "" + (which + 1);
					// commit() writes synchronously, so the store is updated before the shared
					// field and label change.
					settings.edit().putString("RTSP_TURBO_STEP", turbo).commit();
					PelmetraLib.pref_turbo_step = turbo;
					tvTurbo.setText(turbo);
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.show();
	}

	/**
	 * Linear search over the value array; an unknown or stale stored value checks item 0 rather
	 * than none.
	 */
	private int getCacheTimeIndex(String cacheTime) {
		for (int i = 0; i < arrCacheTimeValue.length; i++)
			if (cacheTime.equals(arrCacheTimeValue[i])) return i;
		return 0;
	}

	/**
	 * Maps a stored value to its resource label, e.g. "200" gives arrCacheTime[2]; unmatched
	 * values show the first label.
	 */
	private String getCacheTimeDesc(String cacheTime) {
		for (int i = 0; i < arrCacheTimeValue.length; i++)
			if (cacheTime.equals(arrCacheTimeValue[i])) return arrCacheTime[i];
		return arrCacheTime[0];
	}

	private void dialogCacheTime() {
		// The checked index is captured once when the dialog opens and compared against in onClick
		// to detect a real change.
		final int iCacheTime = getCacheTimeIndex(PelmetraLib.pref_stream_cache);
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.streamCache)
		.setSingleChoiceItems(arrCacheTime, iCacheTime, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (iCacheTime != which) {
					String cacheTime = arrCacheTimeValue[which];
					settings.edit().putString("RTSP_STREAM_CACHE", cacheTime).commit();
					PelmetraLib.pref_stream_cache = cacheTime;
					tvCacheTime.setText(getCacheTimeDesc(cacheTime));
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.show();
	}

	/**
	 * Unmatched sizes fall back to index 0, the "128" entry.
	 */
	private int getCacheSizeIndex(String cacheSize) {
		for (int i = 0; i < arrCacheSizeValue.length; i++)
			if (cacheSize.equals(arrCacheSizeValue[i])) return i;
		return 0;
	}

	/**
	 * Maps a KB value to its label, e.g. "1024" returns "1 MB"; anything else shows "128 KB".
	 */
	private String getCacheSizeDesc(String cacheSize) {
		for (int i = 0; i < arrCacheSizeValue.length; i++)
			if (cacheSize.equals(arrCacheSizeValue[i])) return arrCacheSize[i];
		return arrCacheSize[0];
	}

	private void dialogCacheSize() {
		// Same open-compare-commit flow as the other dialogs, keyed "RTSP_STREAM_CACHE_SIZE".
		final int iCacheSize = getCacheSizeIndex(PelmetraLib.pref_stream_cache_size);
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.streamCacheSize)
		.setSingleChoiceItems(arrCacheSize, iCacheSize, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (iCacheSize != which) {
					String cacheSize = arrCacheSizeValue[which];
					settings.edit().putString("RTSP_STREAM_CACHE_SIZE", cacheSize).commit();
					PelmetraLib.pref_stream_cache_size = cacheSize;
					tvCacheSize.setText(getCacheSizeDesc(cacheSize));
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.show();
	}

	/**
	 * Unknown sequence values check the first entry, "3".
	 */
	private int getSequenceTimeIndex(String seqTime) {
		for (int i = 0; i < arrSequenceTimeValue.length; i++)
			if (seqTime.equals(arrSequenceTimeValue[i])) return i;
		return 0;
	}

	/**
	 * Uses the resource-loaded labels, so the text follows the device locale while the stored
	 * value stays a plain number.
	 */
	private String getSequenceTimeDesc(String seqTime) {
		for (int i = 0; i < arrSequenceTimeValue.length; i++)
			if (seqTime.equals(arrSequenceTimeValue[i])) return arrSequenceTime[i];
		return arrSequenceTime[0];
	}

	private void dialogSequenceTime() {
		// Reads the shared field, already refreshed by updatePref in onCreate, to decide which
		// item starts checked.
		final int iSeqTime = getSequenceTimeIndex(PelmetraLib.pref_sequence_time);
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.sequenceTime)
		.setSingleChoiceItems(arrSequenceTime, iSeqTime, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (iSeqTime != which) {
					String seqTime = arrSequenceTimeValue[which];
					settings.edit().putString("RTSP_SEQUENCE_TIME", seqTime).commit();
					PelmetraLib.pref_sequence_time = seqTime;
					tvSequenceTime.setText(getSequenceTimeDesc(seqTime));
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.show();
	}

	/**
	 * A stored value that is not one of the four durations checks "30" by default.
	 */
	private int getRecDurationIndex(String recDurat) {
		for (int i = 0; i < arrRecDurationValue.length; i++)
			if (recDurat.equals(arrRecDurationValue[i])) return i;
		return 1; // Default is "30"
	}

	/**
	 * Same fallback as getRecDurationIndex, so the label and the checked item agree on "30" for
	 * unknown values.
	 */
	private String getRecDurationDesc(String recDurat) {
		for (int i = 0; i < arrRecDurationValue.length; i++)
			if (recDurat.equals(arrRecDurationValue[i])) return arrRecDuration[i];
		return arrRecDuration[1]; // Default is "30"
	}

	private void dialogRecDuration() {
		// Opens with the current duration checked and stores the chosen seconds under
		// "RTSP_RECORD_DURATION".
		final int iRecDur = getRecDurationIndex(PelmetraLib.pref_record_duration);
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.recordDuration)
		.setSingleChoiceItems(arrRecDuration, iRecDur, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (iRecDur != which) {
					String recDurat = arrRecDurationValue[which];
					settings.edit().putString("RTSP_RECORD_DURATION", recDurat).commit();
					PelmetraLib.pref_record_duration = recDurat;
					tvRecDuration.setText(getRecDurationDesc(recDurat));
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.show();
	}

	/**
	 * Matches the full resource path string; anything unmatched checks "Default".
	 */
	private int getSoundTonesIndex(String soundTone) {
		for (int i = 0; i < arrSoundTonesValue.length; i++)
			if (soundTone.equals(arrSoundTonesValue[i])) return i;
		return 0; // default Tone: res/raw/pva1.wav
	}

	/**
	 * Derives the tone number from the path, e.g. "res/raw/pva3.wav" becomes "3", so soundID 2 and
	 * the label "Alarm 2"; with playSnd it also plays tone 3 as a preview and stores the path in
	 * the shared field.
	 */
	private String getSoundTonesDesc(String soundTone, boolean playSnd) {
		String str = soundTone.replace("res/raw/pva", "").replace(".wav", "");
		// Assumes the path follows the pva<number>.wav pattern; any other string makes parseInt
		// throw here.
		int soundID = Integer.parseInt(str) - 1;
		if (playSnd) {
			PelmetraLib.PlayAlarmVoice(this, soundID + 1);
			PelmetraLib.pref_sound_tones = soundTone;
		}
		// Index is the tone number minus one, matching the order of arrSoundTones and
		// arrSoundTonesValue.
		return arrSoundTones[soundID];
	}

	private void dialogSoundTones() {
		final int iSoundTones = getSoundTonesIndex(PelmetraLib.pref_sound_tones);
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.soundTones)
		.setSingleChoiceItems(arrSoundTones, iSoundTones, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (iSoundTones != which) {
					String soundTones = arrSoundTonesValue[which];
					settings.edit().putString("SOUND_TONES", soundTones).commit();
					PelmetraLib.pref_sound_tones = soundTones;
					// Passing true plays the newly picked tone so the user hears the choice right
					// after the dialog closes.
					tvSoundTones.setText(getSoundTonesDesc(soundTones, true));
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.show();
	}

	/**
	 * Unmatched durations check the first item, "1".
	 */
	private int getSoundDurationIndex(String soundDurat) {
		for (int i = 0; i < arrSoundDurationValue.length; i++) {
			if (soundDurat.equals(arrSoundDurationValue[i])) return i;
		}
		return 0;
	}

	/**
	 * Label index is the value minus one, e.g. "5" gives arrSoundDuration[4].
	 */
	private String getSoundDurationDesc(String soundDurat) {
		try {
			int soundID = Integer.parseInt(soundDurat) - 1;
			PelmetraLib.pref_sound_duration = soundDurat;
			return arrSoundDuration[soundID];
		}
		catch (Exception e) {
			return arrSoundDuration[0];
		}
	}

	private void dialogSoundDuration() {
		// Stores the picked value under "SOUND_DURATION" and updates the label only when the
		// choice changed.
		final int iSoundDuration = getSoundDurationIndex(PelmetraLib.pref_sound_duration);
		PelmetraLib.NewAlertDialogBuilder(this)
		.setTitle(R.string.soundDuration)
		.setSingleChoiceItems(arrSoundDuration, iSoundDuration, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (iSoundDuration != which) {
					String soundDurat = arrSoundDurationValue[which];
					settings.edit().putString("SOUND_DURATION", soundDurat).commit();
					PelmetraLib.pref_sound_duration = soundDurat;
					tvSoundDuration.setText(getSoundDurationDesc(soundDurat));
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.show();
	}

	/**
	 * Opens CloudWizard with the "cloud_mothod_key" extra set to "IS_WIFI_QRCODE".
	 */
	private void SetupWiFiQRCode() {
		Intent intent = new Intent(this, CloudWizard.class);
		intent.putExtra("cloud_mothod_key", "IS_WIFI_QRCODE");
		startActivity(intent);
	}

	private View.OnClickListener clickToggleBtn = new View.OnClickListener() {
	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnWiFiQRCode :
				SetupWiFiQRCode();
				break;
			case R.id.tbGesture :
				settings.edit().putString("GESTURE_FLAG", "" + tbGesture.isChecked()).commit();
				break;
			case R.id.tbVibrate :
				settings.edit().putString("SM_VIBRATE", "" + tbVibrate.isChecked()).commit();
				break;
			case R.id.tbPVSound :
				settings.edit().putString("SM_ALARM_VOICE", "" + tbPVSound.isChecked()).commit();
				break;
			case R.id.tbPreview :
				settings.edit().putString("PREVIEW_ENABLE", "" + tbPreview.isChecked()).commit();
				// Raises DeviceList.ListReloadFlag in addition to saving, unlike the other
				// toggles.
				DeviceList.ListReloadFlag = true;
				break;
			case R.id.tbHwDecode :
				settings.edit().putString("HARDWARE_DECODE_FLAG", "" + tbHwDecode.isChecked()).commit();
				break;
			}
		}
	};

	/**
	 * Toggles default to checked when no value is stored, except preview, which defaults to off.
	 */
	private void displayPrefValue() {
		String pref_gesture = settings.getString("GESTURE_FLAG", "true");
		tbGesture.setChecked(pref_gesture.equals("true"));

		String pref_vibrate = settings.getString("SM_VIBRATE", "true");
		tbVibrate.setChecked(pref_vibrate.equals("true"));

		String pref_pvSound = settings.getString("SM_ALARM_VOICE", "true");
		tbPVSound.setChecked(pref_pvSound.equals("true"));

		String pref_preview = settings.getString("PREVIEW_ENABLE", "false");
		tbPreview.setChecked(pref_preview.equals("true"));

		String pref_hwDecode = settings.getString("HARDWARE_DECODE_FLAG", "true");
		tbHwDecode.setChecked(pref_hwDecode.equals("true"));

		// The turbo label is the stored step itself, since arrTurbo labels equal their values.
		tvTurbo.setText(PelmetraLib.pref_turbo_step);
		tvCacheTime.setText(getCacheTimeDesc(PelmetraLib.pref_stream_cache));
		tvCacheSize.setText(getCacheSizeDesc(PelmetraLib.pref_stream_cache_size));
		tvSequenceTime.setText(getSequenceTimeDesc(PelmetraLib.pref_sequence_time));
		tvRecDuration.setText(getRecDurationDesc(PelmetraLib.pref_record_duration));
		// Passes false so filling the screen shows the tone name without playing it.
		tvSoundTones.setText(getSoundTonesDesc(PelmetraLib.pref_sound_tones, false));
		tvSoundDuration.setText(getSoundDurationDesc(PelmetraLib.pref_sound_duration));
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the exit transition replaces the default one.
		PelmetraLib.TranslateAnimation(this, false);
	}
}
