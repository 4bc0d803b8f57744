/*
 * Drives the calendar and time-scale pane of the HD playback screen: it hands views found through
 * the parent activity to a PlaybackHd_CalendarBase, then fills it with which months, days and
 * times have recordings for the selected channels. Each load tries the calendar's own data, then
 * the static PlaybackCgiRecordData cache, and only then asks PlaybackCgiGetRecordTask, whose
 * GetRecordCallback results are posted through a Handler before touching views. Calendar
 * navigation comes back through a CaldroidSelectorCallback and is ignored while the active flag,
 * cleared in onPause, is false. Choosing channels rewrites the shared static VideoMultiChannels
 * array, clears what is shown and forces a fresh fetch, and the play button is enabled only when
 * the scale panel is available and the selected time has data.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackScalePanel;

import java.util.Calendar;

public class PlaybackHd_Calendar implements TypeDefine {
	/**
	 * Cleared by onPause and set by onResume; the calendar callbacks start no loads while it is
	 * false.
	 */
	private boolean active = true;
	public PlaybackHd parent;
	public PlaybackHd_CalendarBase mCalBase = null;

	private LiveOO liveInfo;
	private String[] ChNames; // 通道標題
	private int[] ChNums; // 通道號碼

	private ImageView btnPlaybackCh; // 選擇通道按鈕
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	private Handler CgiGetRecordTaskHandler;
	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;

	private PlaybackHd_CalendarBase.CaldroidSelectorCallback caldroidCallback;
	/**
	 * 5 * 60 * 1000 = 300000 ms, so the first selected time is five minutes before the moment the
	 * pane is built.
	 */
	private static final int DEFAULT_SUB_TIME_MS = 5 * 60 * 1000; // offset from now for the initially selected time
	/**
	 * Time of the last check of today's data in sendCurrentSelectTime; null until the first time
	 * today is selected.
	 */
	private Calendar lastUpdateTimeCal;

	/**
	 * Today's date with a 1-based month, refreshed in onResume; preloadMonthData and
	 * isInMonthRange use it to keep requests out of the future.
	 */
	private int nowYear = 0;
	private int nowMonth = 0;
	private int nowDay = 0;
	/**
	 * Month the calendar is showing, updated by sendCurrentDate and sendCurrentMonth; the calendar
	 * loading indicator is only toggled for this month.
	 */
	private int calendarYear = 0;
	private int calendarMonth = 0;

	private ImageView ivCalendarLoadingAnim;
	private ImageView ivScalePanelLoadingAnim;

	private Button btnPlay;

	private int VideoChannel;

	private String TAG = "AAA_Cal";

	public PlaybackHd_Calendar(Context context) {
		parent = (PlaybackHd) context;

		mCalBase = new PlaybackHd_CalendarBase(context);

		// Without the parent's live info nothing can be loaded, so the screen closes; the fetch
		// task does not exist yet, so finish only closes the activities.
		if (parent.o == null) {
			this.finish();
			return;
		}

		liveInfo = parent.o;

		VideoChannel = PlaybackHd.VideoChannel;

		// Runs before the fromLive block, so an IP camera's forced channel 1 is already in
		// VideoChannel when the four-channel set is built.
		resetPlaybackCgiRecordData();

		if (PlaybackHd.fromLive) {
			if (liveInfo.VideoChNum >= 4) {
				// Four consecutive channels starting at the live channel when they all exist, e.g.
				// channel 3 of 8 gives {3,4,5,6}; channel 6 of 8 would need 9, so it falls back to
				// 1..4. Unused slots of the 16 stay 0.
				if (VideoChannel + 3 <= liveInfo.VideoChNum) {
					PlaybackCgiRecordData.VideoMultiChannels = new int[] { VideoChannel, VideoChannel + 1, VideoChannel + 2, VideoChannel + 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				} else {
					PlaybackCgiRecordData.VideoMultiChannels = new int[] { 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				}
			}

			// Cleared so the multi-channel preset is applied only on the first build after coming
			// from live view.
			PlaybackHd.fromLive = false;
		}

		PelmetraLib.checkPbFolder(parent, liveInfo);

		LinearLayout calendarContainer = (LinearLayout) findViewById(R.id.calendar);
		mCalBase.setCaldroidFragment(calendarContainer);

		FrameLayout scalePanelContainer = (FrameLayout) findViewById(R.id.scale_panel_container);
		PlaybackScalePanel scalePanelView = (PlaybackScalePanel) findViewById(R.id.scalePanel);
		mCalBase.setScalePanelView(scalePanelContainer, scalePanelView);

		ImageView ivTimeUnit = (ImageView)findViewById(R.id.ivTimeUnit);
		mCalBase.setTimeUnit(ivTimeUnit);

        //back_indicator
		ImageView img = (ImageView)findViewById(R.id.ivBack);
        img.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

		// for HD playback
		btnPlaybackCh = (ImageView) findViewById(R.id.btnPlaybackCh);
		Log.d(TAG, "o.VideoChNum = " + liveInfo.VideoChNum);
		if (liveInfo.VideoChNum > 1) {
			setCHTitles();
			setCHNums();
			btnPlaybackCh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChannels();
				}
			});
		} else {
			btnPlaybackCh.setVisibility(View.INVISIBLE);
		}

		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPlay();
			}
		});

		ImageView btnGoPbList = (ImageView) findViewById(R.id.ivGoPbList);
		btnGoPbList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.GoPbList();
			}
		});

		ivCalendarLoadingAnim = (ImageView) findViewById(R.id.ivCalendarLoadingAnim);
		AnimationDrawable anim1 = (AnimationDrawable) ivCalendarLoadingAnim.getDrawable();
		// The loading animations start running at once and are then shown or hidden with
		// visibility only.
		anim1.start();

		ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
		AnimationDrawable anim2 = (AnimationDrawable) ivScalePanelLoadingAnim.getDrawable();
		anim2.start();

		Calendar tmpDate = Calendar.getInstance();
		nowYear = tmpDate.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based; adding 1 gives the 1..12 months every method here uses.
		nowMonth = tmpDate.get(Calendar.MONTH) + 1;
		nowDay = tmpDate.get(Calendar.DAY_OF_MONTH);
		Log.v(TAG, "current date: " + nowYear + "/" + nowMonth + "/" + nowDay);

		calendarYear = nowYear;
		calendarMonth = nowMonth;

		// SubTime
		tmpDate.setTimeInMillis(tmpDate.getTimeInMillis() - DEFAULT_SUB_TIME_MS);
		mCalBase.setCalendarTime(tmpDate);

		// Sets the initial dimmed or enabled state before any data has arrived.
		checkPlayButtonEnable();

		setCaldroidCallback();
		// Must come after the callbacks for the calendar are set; until this runs
		// playbackCgiGetRecordTask is null and every load falls back to cache only.
		setGetCgiRecardCallback();

	}

	// 重置PlaybackCgiRecordData的資料
	private void resetPlaybackCgiRecordData() {
		// Guards the constructor path where the live info was missing.
		if (liveInfo == null){ return;}

		if (liveInfo.IsIPCam) {
			VideoChannel = 1;
		}

		PlaybackCgiRecordData.clearRecordMonthDataAllChannel();
		PlaybackCgiRecordData.clearRecordDateDataAllChannel();
		// Only the first of the 16 slots is used, so playback starts single-channel on
		// VideoChannel.
		PlaybackCgiRecordData.VideoMultiChannels = new int[] { VideoChannel, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		PlaybackCgiRecordData.VIDEO_CHANNEL_NUM = liveInfo.VideoChNum;
		// 0 means nothing has been played yet, so onResumeFragments does not move the timeline.
		PlaybackCgiRecordData.CurrentPlayTime = 0;
	}

	/**
	 * 預保存天資料
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	private void preloadDateData(int year, int month, int day) {
		int tmpYear = year;
		int tmpMonth = month;

		Calendar tmpCal = Calendar.getInstance();
		// Day 1 is set explicitly so the month does not roll over, e.g. a 31st moved into a 30-day
		// month, before the month length is read.
		tmpCal.set(tmpYear, tmpMonth - 1, 1);

		int max_day = tmpCal.getActualMaximum(tmpCal.DAY_OF_MONTH);

		for (int tmpDay = 1; tmpDay <= max_day; ++tmpDay) {
			Log.d(TAG, "preloadDateData prev. day: (" + tmpYear + ", " + tmpMonth + ", " + tmpDay + ")");

			// Skips the day the caller just loaded and days the calendar does not mark, so only
			// marked days are fetched; each call passes needPreload false, so preloading does not
			// recurse.
			if (day != tmpDay && hasDateDataInMonth(tmpYear, tmpMonth, tmpDay)) {
				loadDateData(tmpYear, tmpMonth, tmpDay, false, false, false, false);
			}
		}
	}

	/**
	 * 預保存前一個月和后一個月的資料
	 * 
	 * @param year
	 * @param month
	 */
	private void preloadMonthData(int year, int month) {
		int tmpYear = year;
		int tmpMonth = month;

		// Months after the current real month have no recordings yet, so nothing is preloaded for
		// them.
		if (tmpYear > nowYear || (tmpYear == nowYear && tmpMonth > nowMonth)) {
			Log.w(TAG, "xxx over! so don't preload.");
			return;
		}

		// For a past month both neighbours are preloaded, e.g. month 12 also loads month 1 of the
		// next year and month 11; for the current month only the previous one is, since the next
		// lies in the future.
		if (tmpYear != nowYear || tmpMonth != nowMonth) {
			++tmpMonth;
			if (tmpMonth > 12) {
				++tmpYear;
				tmpMonth = 1;
			}

			if (!mCalBase.hasMonthData(tmpYear, tmpMonth)) {
				loadMonthData(tmpYear, tmpMonth, false, false, false);
			}

			tmpMonth = month;
			tmpYear = year;
			--tmpMonth;
			if (tmpMonth < 1) {
				--tmpYear;
				tmpMonth = 12;
			}

			if (!mCalBase.hasMonthData(tmpYear, tmpMonth)) {
				loadMonthData(tmpYear, tmpMonth, false, false, false);
			}
		} else {
			--tmpMonth;
			if (tmpMonth < 1) {
				--tmpYear;
				tmpMonth = 12;
			}

			if (!mCalBase.hasMonthData(tmpYear, tmpMonth)) {
				loadMonthData(tmpYear, tmpMonth, false, false, false);
			}
		}
	}

	/**
	 * 查看月曆中指定時間是否有顯示地方有資料
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return true: Yes, false: No
	 */
	private boolean hasDateDataInMonth(int year, int month, int day) {
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.set(year, month - 1, day);
		// Days the calendar marks as selected are the ones that hold recordings once
		// setRecordDataResourceForDates has run, so this is the check for a day having data.
		return mCalBase.caldroidFragment.isSelectedDate(tmpCal.getTime());
	}

	private boolean isInMonthRange(int year, int month) {
		// Accepts every month up to one after the current one; when the current month is 12, month
		// 1 of the next year also counts.
		if (year < nowYear || (year == nowYear && month <= nowMonth + 1) || (year == nowYear + 1 && month == 1 && nowMonth == 12)) {
			return true;
		} else {
			return false;
		}
	}

	private void checkPlayButtonEnable() {
		Log.d(TAG, "checkPlayButtonEnable(): isScalePanelAvailable() = " + mCalBase.isScalePanelAvailable() + ", hasDataAtCurrentTime() = " + mCalBase.isCurrentTimeHasData());
		// Both conditions must hold; otherwise the button is dimmed to 30% and stops taking
		// clicks.
		if (!mCalBase.isScalePanelAvailable() || !mCalBase.isCurrentTimeHasData()) {
			btnPlay.setAlpha(0.3f);
			btnPlay.setClickable(false);
		} else {
			btnPlay.setAlpha(1.0f);
			btnPlay.setClickable(true);
		}
	}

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

	// 返回重播
	private void goPlay() {
		// Same check as checkPlayButtonEnable, so a tap that slips through shows a hint to pick a
		// day instead of starting playback.
		if (!mCalBase.isScalePanelAvailable() || !mCalBase.isCurrentTimeHasData()) {
			PelmetraLib.showAlarmDialog(parent, R.string.app_info, R.string.selPbCalDay);
		} else {
			// The record data is handed to the player before the switch, and the play time is kept
			// so onResumeFragments can return the timeline to it.
			PlaybackHd_Cgi.recordData = mCalBase.getAllRecordData();
			parent.GoCgiPlay(mCalBase.getCurrentSelectTimeStr());
			PlaybackCgiRecordData.CurrentPlayTime = mCalBase.getCurrentSelectTimeInMillis();
		}
	}

	private void setCHTitles() {
		String chanelTitle = null;
		if (liveInfo.VideoChNum > 1) {
			ChNames = new String[liveInfo.VideoChNum];
			for (int i = 0; i < liveInfo.VideoChNum; ++i) {
				// ChannelTitle is indexed from 1, so slot i + 1 names channel i + 1; an empty
				// title becomes "CH" plus the channel number.
				if (liveInfo.ChannelTitle[i + 1] == null || liveInfo.ChannelTitle[i + 1].isEmpty()) {
					chanelTitle = "CH" + (i + 1);
				} else {
					chanelTitle = liveInfo.ChannelTitle[i + 1];
				}

				ChNames[i] = chanelTitle;
			}
		}

	}

	private void setCHNums() {
		ChNums = new int[liveInfo.VideoChNum];
		for (int i = 0; i < liveInfo.VideoChNum; ++i) {
			ChNums[i] = i + 1;
		}
	}

	// select channels
	private void selectChannels() {
		ChannelSelectDialog select_ch = new ChannelSelectDialog(parent, R.style.ChannelSelectDialogAlert, liveInfo, ChNums, ChNames, true);

		// The dialog opens with the channels currently in use already ticked.
		select_ch.setSelectedChannel(PlaybackCgiRecordData.VideoMultiChannels);
		select_ch.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
			@Override
			public void cbGetChannelSelect(int[] channelSelect) {
				// A null or empty choice keeps the previous channels; otherwise all 16 slots are
				// zeroed first so no channel from the old set remains past the new list.
				if (channelSelect != null && channelSelect.length > 0) {
					int i;
					for (i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; ++i) {
						PlaybackCgiRecordData.VideoMultiChannels[i] = 0;
					}

					for (i = 0; i < channelSelect.length; ++i) {
						PlaybackCgiRecordData.VideoMultiChannels[i] = channelSelect[i];
					}

					changeMultiChannels();
				}
			}
		});
		select_ch.show();
	}

	private void changeMultiChannels() {
		// What is shown and any running fetches belong to the old channel set, so both are dropped
		// before reloading.
		mCalBase.clearShowingData();
		if(playbackCgiGetRecordTask != null) {
			playbackCgiGetRecordTask.stopGetRecordDataTaskAll();
		}

		Calendar curCalendar = mCalBase.getMCalendar();
		int currentYear = curCalendar.get(Calendar.YEAR);
		int currentMonth = curCalendar.get(Calendar.MONTH) + 1;
		int currentDay = curCalendar.get(Calendar.DATE);

		// An empty array removes every day mark from the shown month until new data arrives.
		mCalBase.setRecordDataResourceForDates(currentYear, currentMonth, new int[] {});

		if(playbackCgiGetRecordTask != null) {
			// Forced, preloading and skipping the cache, since cached results were filtered for
			// the old channels.
			loadMonthData(currentYear, currentMonth, true, true, true);
			loadDateData(currentYear, currentMonth, currentDay, true, true, true, true);
		}
	}

	/**
	 * 返回子碼流
	 *
	 * @return sub Channel
	 */
	private String getSubChannel() {
		// A null sub channel stops loading indicators from being shown and stops date loads from
		// the calendar callbacks.
		return PlaybackCgiRecordData.getSubChannel();
	}

	/**
	 * Load Month data
	 * 
	 * @param year
	 * @param month
	 * @param forced 强制
	 * @param needPreload need to pre load
	 * @param skipCaching skip caching
	 */
	private void loadMonthData(int year, int month, boolean forced, boolean needPreload, boolean skipCaching) {
		boolean loading = false;

		// skipCaching goes straight to the fetch task; otherwise the cache for the current channel
		// set is tried first and a hit is applied at once.
		if (skipCaching == true) {
			if(playbackCgiGetRecordTask == null) {
				loading = false;
			} else {
				playbackCgiGetRecordTask.getRecordDataByMonth(year, month, forced);
				loading = true;
			}
		} else {
			int[] tmpData = null;
			tmpData = PlaybackCgiRecordData.getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);
			if (tmpData != null) {
				mCalBase.setRecordDataResourceForDates(year, month, tmpData);
				loading = false;
			} else {
				if(playbackCgiGetRecordTask == null) {
					loading = false;
				} else {
					playbackCgiGetRecordTask.getRecordDataByMonth(year, month, forced);
					loading = true;
				}
			}
		}

		// The indicator is only changed when the loaded month is the one on screen, so preloading
		// neighbours does not flash it.
		if (calendarYear == year && calendarMonth == month) {
			if (getSubChannel() != null && loading == true) {
				showCalendarLoading();
			} else {
				hideCalendarLoading();
			}
		}

		// Preloaded months pass needPreload false, so only one ring of neighbours is fetched.
		if (needPreload == true) {
			preloadMonthData(year, month);
		}
	}

	/**
	 * Load Date data
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param forced
	 * @param needPreload
	 * @param judgeForced
	 * @param skipCaching
	 */
	private void loadDateData(int year, int month, int day, boolean forced, boolean needPreload, boolean judgeForced, boolean skipCaching) {
		String pos = null;
		boolean loading = false;

		// Three sources in order: the calendar's own day data, then the cache string, where an
		// empty string counts as missing, then the fetch task.
		if (skipCaching == true) {
			if(playbackCgiGetRecordTask == null) {
				loading = false;
			} else {
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, forced);
				loading = true;
			}
		} else {
			if(mCalBase.hasDateData(year, month, day)) {
				loading = false;
			} else {
				pos = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);

				if (pos != null && pos.isEmpty() == false) {
					mCalBase.addRecoedDataByString(year, month, day, pos);
					loading = false;
				} else {
					if(playbackCgiGetRecordTask == null) {
						loading = false;
					} else {
						playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, forced);
						loading = true;
					}
				}
			}
		}

		// Only the selected day drives the scale-panel indicator, so preloading other days leaves
		// it alone.
		if (year == mCalBase.getCurrentSelectTimeYear() && month == mCalBase.getCurrentSelectTimeMonth()
		 && day == mCalBase.getCurrentSelectTimeDay()) {
			if (getSubChannel() != null && loading == true) {
				showScalePanelLoading();
			} else {
				hideScalePanelLoading();
			}
			
		}

		if (needPreload == true) {
			preloadDateData(year, month, day);
		}

		// Re-judged on every call, even from cache, so the panel and play button match the data
		// just added.
		mCalBase.judgmentScalePanelEnable(year, month, day, judgeForced);
		checkPlayButtonEnable();
	}

	private void setCaldroidCallback() {
		caldroidCallback = new PlaybackHd_CalendarBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByMonth(int year, int month) {
				Log.d(TAG, "getDataByMonth: year = " + year + ", month = " + month);
				// forced is true but the cache is still tried first; months beyond next month are
				// ignored.
				if (active && isInMonthRange(year, month)) {
					loadMonthData(year, month, true, false, false);
				}
			}

			@Override
			public void getDataByDate(int year, int month, int day) {
				Log.d(TAG, "getDataByDate: year = " + year + ", month = " + month + ", day = " + day);
				if (getSubChannel() != null && active) {
					// Only days the calendar marks are fetched, so empty days cause no request.
					if (hasDateDataInMonth(year, month, day)) {
						loadDateData(year, month, day, false, false, false, false);
					}
				}
			}

			@Override
			public void disableScalePanel(boolean disabled) {
				checkPlayButtonEnable();
			}

			@Override
			public void sendCurrentSelectTime(int year, int month, int day, int hour, int minute) {
				checkPlayButtonEnable();
				if (getSubChannel() != null && active) {
					Calendar tmpTime = Calendar.getInstance();
					tmpTime.set(year, month - 1, day, hour, minute);

					// Only for today, where new recordings can appear: the first selection just
					// starts the clock, and a later one reloads month and day bypassing the cache
					// when the picked time is after the last check, e.g. last check at 10:00,
					// picking 10:05 reloads and picking 9:50 does not.
					if (PlaybackHd_CalendarBase.isToday(tmpTime.getTime())) {
						if (lastUpdateTimeCal == null) {
							lastUpdateTimeCal = Calendar.getInstance();
						} else {
							if (tmpTime.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
								Log.d(TAG, "sendCurrentSelectTime: Force Reload, year = " + year + ", month = " + month + ", day = " + day + ", hour = " + hour + ", minute = " + minute);
								loadMonthData(year, month, true, false, true);
								loadDateData(year, month, day, true, false, false, true);
							}

							lastUpdateTimeCal = Calendar.getInstance();
						}
					}
				}
			}

			@Override
			public void sendCurrentDate(int year, int month, int day) {
				Log.d(TAG, "sendCurrentDate:  year = " + year + ", month = " + month + ", day = " + day);
				hideScalePanelLoading();

				// When the shown day is the selected one, the panel is re-judged now that the
				// calendar has drawn it.
				if (mCalBase.getCurrentSelectTimeYear() == year && mCalBase.getCurrentSelectTimeMonth() == month && mCalBase.getCurrentSelectTimeDay() == day) {
					mCalBase.judgmentScalePanelEnable(year, month, day, false);
				}

				checkPlayButtonEnable();

				// Recorded last so loadMonthData knows which month's indicator it controls.
				calendarYear = year;
				calendarMonth = month;
			}

			@Override
			public void sendCurrentMonth(int year, int month) {
				Log.d(TAG, "sendCurrentMonth:  year = " + year + ", month = " + month);
				hideCalendarLoading();

				if (mCalBase.getCurrentSelectTimeYear() == year && mCalBase.getCurrentSelectTimeMonth() == month) {
					mCalBase.judgmentScalePanelEnable(year, month, mCalBase.getCurrentSelectTimeDay(), false);
				}

				checkPlayButtonEnable();

				calendarYear = year;
				calendarMonth = month;
			}
		};

		mCalBase.setCaldroidSelectorCallback(caldroidCallback);
	}

	private void setGetCgiRecardCallback() {
		// Created in the constructor, so its Runnables run on the thread that built this pane and
		// can touch views.
		CgiGetRecordTaskHandler = new Handler();

		getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
			@Override
			public void cbGetRecordDataByMonth(int year, int month) {
				// The result is reread from the cache with the channel set current at callback
				// time; nothing is posted when the cache has no data.
				final int[] tmpData = PlaybackCgiRecordData.getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);
				if(tmpData != null) {
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							if (calendarYear == year && calendarMonth == month) {
								hideCalendarLoading();
							}

							mCalBase.setRecordDataResourceForDates(year, month, tmpData);

						// Once the month's marks exist, the selected day can pass
						// hasDateDataInMonth, so its detail is loaded here.
						if(year == mCalBase.getCurrentSelectTimeYear()
								&& month == mCalBase.getCurrentSelectTimeMonth()) {
							if (active && hasDateDataInMonth(year, month, mCalBase.getCurrentSelectTimeDay())) {
								loadDateData(year, month, mCalBase.getCurrentSelectTimeDay(), false, false, false, false);
							}

							mCalBase.judgmentScalePanelEnable(year, month, mCalBase.getCurrentSelectTimeDay(), false);
							checkPlayButtonEnable(); // UpdateButtonUI
						}
						}
					});
				}
			}

			@Override
			public void cbGetRecordDataByDate(final int year, final int month, final int day) {
				final String mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);

				// Data is added only while the activity is not finishing; an empty result just
				// clears the indicator for the selected day.
				if (mimStr != null && !mimStr.isEmpty()) {
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!PlaybackHd_Calendar.this.parent.isFinishing()) {
								Log.d(TAG, "cbGetRecordDataByDate(): year = " + year + ", month = " + month + ", day = " + day);
								mCalBase.addRecoedDataByString(year, month, day, mimStr);

							if(year == mCalBase.getCurrentSelectTimeYear()
									&& month == mCalBase.getCurrentSelectTimeMonth()
									&& day == mCalBase.getCurrentSelectTimeDay()) {
								hideScalePanelLoading();
							}

								mCalBase.judgmentScalePanelEnable(year, month, day, false);
								checkPlayButtonEnable();
							}
						}
					});
				} else {
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!PlaybackHd_Calendar.this.parent.isFinishing()
									&& year == mCalBase.getCurrentSelectTimeYear()
									&& month == mCalBase.getCurrentSelectTimeMonth()
									&& day == mCalBase.getCurrentSelectTimeDay()) {
								hideScalePanelLoading();
							}
						}
					});
				}
			}
		};

		// Created last, once the callback it reports to exists.
		playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(liveInfo, getRecordCallback);
	}

	private View findViewById(int id) {
		// Views are looked up in the parent's left pane, not in a layout of their own.
		return parent.findLeftViewById(id);
	}

	public void onPause() {
		active = false;
	}

	public void onResume() {
		active = true;

		Calendar tmpDate = Calendar.getInstance();
		// Refreshed so range checks use the real date if it changed while paused.
		nowYear = tmpDate.get(Calendar.YEAR);
		nowMonth = tmpDate.get(Calendar.MONTH) + 1;
		nowDay = tmpDate.get(Calendar.DAY_OF_MONTH);

		mCalBase.onResume();
	}

	public void onResumeFragments() {
		mCalBase.clearShowingData();
		// Returns the timeline to the last played time before reloading the selected month with
		// its neighbours.
		if(PlaybackCgiRecordData.CurrentPlayTime > 0) {
			mCalBase.moveToTime(PlaybackCgiRecordData.CurrentPlayTime);
		}

		loadMonthData(mCalBase.getCurrentSelectTimeYear(), mCalBase.getCurrentSelectTimeMonth(), true, true, false);
	}

	public void finish() {
		if (playbackCgiGetRecordTask != null) {
			playbackCgiGetRecordTask.stopGetRecordDataTaskAll();
		}
		if (CgiGetRecordTaskHandler != null) {
			// Drops pending posted Runnables so none touches views after the activity closes.
			CgiGetRecordTaskHandler.removeCallbacksAndMessages(null);
		}
		parent.rightFinish();
		parent.finish();
	}
}
