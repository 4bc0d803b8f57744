/*
 * Shows people-counting statistics (inflow and outflow) for one video channel of a live device,
 * either as a list or as swipeable graph pages, by year, month or day. Each view change updates
 * mDataType, mCalendar or mChannel, sets LoadKey to inflow and calls loadNewRecord, which reads
 * the dataMonth cache or starts IvsCountTask. That task runs twice in a chain, first for inflow
 * and then for outflow, and setRecordData merges both replies into mCounts and the cache. A
 * channel picker dialog loads a preview snapshot for each channel, staggered in time, and drops
 * replies that belong to an earlier opening of the dialog.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IVS_Hd extends Activity implements TypeDefine{
	private static final String TAG = "IVS";

	/**
	 * Static, so the chosen channel is kept when the activity is closed and opened again. It is
	 * part of every cache key and every count query.
	 */
	public static int mChannel = 1;
	/**
	 * View levels. YEAR lists 12 months, MONTH lists the days of a month and DAY lists 24 hourly
	 * slots.
	 */
	public static final int YEAR = 1;
	public static final int MONTH = 2;
	public static final int DAY = 3;

	/**
	 * DateUtils flags for the MONTH title, which shows the month and the year without a day of the
	 * month.
	 */
	private static final int MONTH_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE
			| DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR;

	private static final int MONTH_DATE_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE;

	/**
	 * Both formats are built with the default locale and are used for cache keys and, through
	 * sDayFormat, for the query date.
	 */
	private static final SimpleDateFormat sMonthFormat = new SimpleDateFormat(
			"yyyy-MM", Locale.getDefault());
	private static final SimpleDateFormat sDayFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	/**
	 * LoadKey picks which flow the next IvsCountTask asks for. IvsCountTask turns IN_FLOW into
	 * OUT_FLOW so that one load sends two requests in order.
	 */
	private final int IN_FLOW = 1;
	private final int OUT_FLOW = 2;
	private int LoadKey = OUT_FLOW;

	/**
	 * The view opens at month level.
	 */
	public int mDataType = MONTH;

	/**
	 * The counts now on screen. The list adapter and the centre graph page read it when they draw,
	 * so it must be set before either is shown.
	 */
	public IVS.Counts[] mCounts;
	/**
	 * mCalendar is the period being viewed, currentCalendar is the time the activity was created
	 * and minCalendar is five years before that, and the out-of-range toast uses them.
	 */
	private Calendar mCalendar, minCalendar, currentCalendar;
	/**
	 * Public and static, unlike outResult. It holds the raw inflow reply until the outflow reply
	 * arrives.
	 */
	public static String inResult;
	private String outResult;

	/**
	 * Cache of parsed counts keyed by getRecordKey, which is the period plus the channel. An entry
	 * is written only after both flows have been fetched.
	 */
	private HashMap<String, ArrayList<IVS.Counts>> dataMonth;


	private Context mContext;
	private View dialogView;
	private AlertDialog selDeviceDialog;

	/**
	 * Defaults only. getScreenOrientation replaces them before any graph page is built.
	 */
	public int ScreenWidth = 1920;
	public int ScreenHeight = 1080;


	private TextView tvIvsTitle,tvColSubject;
	private ListView lvIvsList;
	private ViewPager vpIvsGraphView;
	private ProgressDialog loadingDialog;
	private LinearLayout  llListTitle, llBottomBar;
	private ImageButton ibUp, ibDown, ibChannel;

	/**
	 * Labels for the 24 hourly rows of the DAY view. Their count also sets how many rows a day
	 * has.
	 */
	private final String[] DaySub = {"00-01", "01-02", "02-03", "03-04",
			"04-05", "05-06", "06-07", "07-08", "08-09", "09-10", "10-11",
			"11-12", "12-13", "13-14", "14-15", "15-16", "16-17", "17-18",
			"18-19", "19-20", "20-21", "21-22", "22-23", "23-24" };

	private LiveOO liveDevice;
	private IvsCountTask ivsCountTask;
	private SnapTask snaptask;
	/**
	 * Generation counter, increased each time the channel dialog opens. Snapshot messages and
	 * tasks carry the value they were started with and are ignored once it no longer matches.
	 */
	private int sKey = 0;
	/**
	 * Channel picked in the dialog but not yet applied. It becomes mChannel only when OK is
	 * pressed.
	 */
	private int tmpVideoChannel;
	/**
	 * Chooses list (true) or graph (false). It is toggled by the switch icon, not by the device's
	 * real orientation.
	 */
	private boolean bPortrait = true;

	/**
	 * Shared buffer for the Formatter passed to DateUtils.formatDateRange. Callers clear it first,
	 * because the formatter appends to it.
	 */
	private final StringBuilder stringBuilder = new StringBuilder(50);
	private Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The enter animation is played here, and finish plays the exit one.
		PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		liveDevice = PelmetraLib.getLiveOO();
		// Without a live device there is nothing to query, so the activity closes before any view
		// or field is set up.
		if (liveDevice == null) {
			this.finish();
			return;
		}

		// Must run before getScreenOrientation, which toggles these views and starts the first
		// load.
		initListLayout();

		// Not cancelable, so it blocks input until IvsCountTask hides it.
		loadingDialog = PelmetraLib.NewProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);

		dataMonth = new HashMap<String, ArrayList<IVS.Counts>>();
		mCalendar = Calendar.getInstance();
		currentCalendar = Calendar.getInstance();

		// Dates earlier than this, or later than currentCalendar, still get queried, but a toast
		// is shown first.
		minCalendar = Calendar.getInstance();
		minCalendar.add(Calendar.YEAR, -5);

		// The first load always asks the device for inflow first, whatever an earlier instance
		// left in inResult.
		LoadKey = IN_FLOW;

		// Also performs the first loadNewRecord, so it must come after the cache, the calendars
		// and the loading dialog exist.
		getScreenOrientation();
		updateChannelBtn();

		// Hybrid devices read their per-channel source types once. CapabilityTask marks them as
		// read even if the request fails.
		if (liveDevice.IsHybrid && !liveDevice.IsHybridGotCapability)
			PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
	}

	/**
	 * Inflates the layout and wires the buttons. Up moves to the previous period, down to the next
	 * one, and the back icon goes up one view level.
	 */
	private void initListLayout() {
		setContentView(R.layout.device_ivs_hd);

		ImageView im = (ImageView)this.findViewById(R.id.ivWinClose);
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IVS_Hd.this.finish();
			}
		});

		((ImageView)this.findViewById(R.id.ivSwitch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickIvsSwitch(v);
			}
		});

		((ImageView)this.findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickIvsBack();
			}
		});

		llListTitle = (LinearLayout) this.findViewById(R.id.llListTitle);
		llBottomBar = (LinearLayout) this.findViewById(R.id.llBottomBar);
		vpIvsGraphView = (ViewPager) this.findViewById(R.id.vpIvsGraphView);
		tvIvsTitle = (TextView) this.findViewById(R.id.tvIvsTitle);
		tvColSubject = (TextView) this.findViewById(R.id.tvColSubject);
		lvIvsList = (ListView) this.findViewById(R.id.lvIvsList);

		ibUp = (ImageButton) this.findViewById(R.id.ibUp);
		ibUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickIvsBackward();
			}
		});

		ibDown = (ImageButton) this.findViewById(R.id.ibDown);
		ibDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickIvsForward();
			}
		});

		ibChannel = (ImageButton) this.findViewById(R.id.ibChannel);
		// With a single channel the channel button gets no listener, so the picker dialog can't be
		// opened.
		if (liveDevice.VideoChNum > 1) {
			ibChannel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickIvsChannel();
				}
			});
		}
	}

	/**
	 * Title for mCalendar. YEAR gives the plain year number, MONTH gives the localised month and
	 * year, and DAY gives the full localised date.
	 */
	private String getIvsTitle() {
		if (mDataType == YEAR) {
			return mCalendar.get(Calendar.YEAR) + "";
		} else {
			final long date = mCalendar.getTimeInMillis();
			final int DateFlag = (( mDataType == MONTH) ? MONTH_YEAR_FLAG
					: MONTH_DATE_YEAR_FLAG);
			// Clear the shared buffer so the new title is not appended to the last one.
			stringBuilder.setLength(0);
			return DateUtils.formatDateRange(mContext, formatter, date,
					date, DateFlag).toString();
		}
	}

	/**
	 * Same as getIvsTitle but shifted by month units of the current level. For example -1 in DAY
	 * view gives the day before, and in YEAR view the year before.
	 */
	private String getIvsTitle(int month) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mCalendar.getTimeInMillis());
		
		if (mDataType == YEAR) {
			cal.add(Calendar.YEAR, month);
			return cal.get(Calendar.YEAR) + "";
		} 
		
		cal.add((mDataType == MONTH) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, month);
		final long date = cal.getTimeInMillis();
		final int DateFlag = (( mDataType == MONTH) ? MONTH_YEAR_FLAG
				: MONTH_DATE_YEAR_FLAG);
		stringBuilder.setLength(0);
		return DateUtils.formatDateRange(mContext, formatter, date,
				date, DateFlag).toString();
	}

	/**
	 * Counts for the neighbouring period. It looks only in the cache and never queries the device,
	 * so uncached neighbours show as all zeros on the side graph pages.
	 */
	private IVS.Counts[] getIvsCounts(int month) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mCalendar.getTimeInMillis());
		
		cal.add((mDataType == YEAR) ? Calendar.YEAR : (mDataType == MONTH) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, month);
		ArrayList<IVS.Counts> data = getRecordData(cal);
		if (data == null)
			data = getEmptyCounts(cal);
		
		IVS.Counts[] dt = new IVS.Counts[data.size()];
		data.toArray(dt);
		
		return dt;
	}

	/**
	 * Builds zero-filled counts for the period of the given calendar.
	 */
	private ArrayList<IVS.Counts> getEmptyCounts(Calendar CurrCal){
		// Row count depends on the level. For a 30-day month MONTH gives 30 rows labelled "1" to
		// "30", DAY gives 24 rows with the DaySub labels, and YEAR gives 12 rows "1" to "12".
		ArrayList<IVS.Counts> data = new ArrayList<IVS.Counts>();
		
		int size = (mDataType == MONTH) ? CurrCal.getActualMaximum(Calendar.DAY_OF_MONTH)
				: (mDataType == DAY) ? DaySub.length : 12;
		
		for(int i = 0;i<size;i++){
			IVS.Counts c = new IVS.Counts();
			try{
				c.subject = (mDataType == DAY) ? DaySub[i]: "" + (i + 1);
			}catch(Exception e){
				c.subject = "" + (i + 1);
			}
			c.in_count = 0;
			c.out_count = 0;
			data.add(c);
		}
		
		return data;
	}
	
	/**
	 * Shows the cached counts for the current period, or queries them from the device.
	 */
	private void loadNewRecord() {
		// Title and column header are updated first, and the old adapter is dropped so stale rows
		// are not shown while a query runs.
		tvIvsTitle.setText(getIvsTitle());
		tvColSubject.setText((mDataType == MONTH) ? R.string.day : (mDataType == YEAR) ? R.string.month : R.string.hour);
		lvIvsList.setAdapter(null);
		
		ArrayList<IVS.Counts> data = getRecordData(mCalendar);
		// A cached but empty list counts as missing and is queried again.
		if (data != null && data.size() != 0) {
			mCounts = new IVS.Counts[data.size()];
			data.toArray(mCounts);
			showIvsView();
		} else {
			// A positive offset_max means the period is after the moment the activity started. A
			// negative offset_min means it is more than five years back.
			long offset_max = mCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
			long offset_min = mCalendar.getTimeInMillis() - minCalendar.getTimeInMillis();
			if(offset_max > 0 || offset_min < 0)
				PelmetraLib.showToast(this, R.string.pbOutRange);
			// The query is sent even when out of range. The reply, or its failure, decides what is
			// shown.
			loadIvsCountTask();
		}
	}

	private void loadIvsCountTask() {
		if(loadingDialog != null)
			loadingDialog.show();
		ivsCountTask = new IvsCountTask();
		PelmetraLib.executeAsyncTask(ivsCountTask, 0);
	}

	/**
	 * Used when a query fails or times out. The view shows zero rows of the right length and
	 * nothing is cached.
	 */
	private void showEmptyCount(){
		ArrayList<IVS.Counts> data = getEmptyCounts(mCalendar);
		mCounts = new IVS.Counts[data.size()];
		data.toArray(mCounts);
		showIvsView();
	}
	
	/**
	 * For channel 2, a MONTH key is the "yyyy-MM" month followed by "-2". A DAY key is the
	 * "yyyy-MM-dd" date followed by "-2". A YEAR key is the year followed by "-2". The level is
	 * part of the format, so keys for different levels don't collide.
	 */
	private String getRecordKey(Calendar cal){
		return ( mDataType == MONTH) ? sMonthFormat.format(cal.getTime()) + "-" + mChannel
				: (mDataType == DAY) ? sDayFormat.format(cal.getTime()) +"-" + mChannel
				: cal.get(Calendar.YEAR) + "-" + mChannel;
	}
	
	private ArrayList<IVS.Counts> getRecordData(Calendar cal) {
		if(dataMonth == null)
			return null;
		String RecordKey = getRecordKey(cal);
		return dataMonth.get(RecordKey);
	}

	/**
	 * Set the counts from result.
	 */
	private void setRecordData() {
		// Reads the part of each reply after the level's key ("month=", "day=" or "hour="), up to
		// the first '&', as a ';'-separated list with one count per row.
		int CountSize;

		String RecordKey;
		String key;

		if (mDataType == MONTH) {
			CountSize = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			key = "day=";
		} else if (mDataType == DAY) {
			CountSize = DaySub.length;
			key = "hour=";
		} else {
			CountSize = 12;
			key = "month=";
		}

		RecordKey = getRecordKey(mCalendar);

		String in = PelmetraLib.getCgiVal(inResult, key);
		in = in.split("&")[0];
		String[] inCnt = in.split(";");

		String out = PelmetraLib.getCgiVal(outResult, key);
		out = out.split("&")[0];
		String[] outCnt = out.split(";");

		ArrayList<IVS.Counts> data = new ArrayList<IVS.Counts>();

		// The row count is the smaller of the inflow list length and the period length. For
		// example a 31-entry reply for a 30-day month gives 30 rows, and the outflow list does not
		// limit it.
		int min = Math.min(inCnt.length, CountSize);
		for (int i = 0; i < min; i++) {
			IVS.Counts c = new IVS.Counts();
			try{
				c.subject = (mDataType == DAY) ? DaySub[i] : "" + (i + 1);
			}catch(Exception e){
				c.subject = "" + (i + 1);
			}
			try {
				c.in_count = Integer.parseInt(inCnt[i]);
			} catch (Exception e) {
				c.in_count = 0;
			}
			// An outflow entry that is missing at this index or is not a number becomes 0, because
			// the catch covers both cases.
			try {
				c.out_count = Integer.parseInt(outCnt[i]);
			} catch (Exception e) {
			  c.out_count = 0;
			}
			data.add(c);
		}

		// Stored under the key of mCalendar, so later calls to getRecordData for this period and
		// channel skip the device.
		dataMonth.put(RecordKey, data);
		
        mCounts = new IVS.Counts[data.size()];
        data.toArray(mCounts);
	}

	/**
	 * Builds three pages: the previous period (from cache or zeros), the current mCounts, and the
	 * next period. It starts on the middle one.
	 */
	private void showGraphView() {
		final IVS_GraphView pMonth = new IVS_GraphView(this, getIvsTitle(-1), getIvsCounts(-1), ScreenWidth, ScreenHeight);
		final IVS_GraphView cMonth = new IVS_GraphView(this, getIvsTitle(), mCounts, ScreenWidth, ScreenHeight);
		final IVS_GraphView nMonth = new IVS_GraphView(this, getIvsTitle(1), getIvsCounts(1), ScreenWidth, ScreenHeight);
		
		final List<IVS_GraphView> mPageViewList = new ArrayList<IVS_GraphView>();
		mPageViewList.add(pMonth);
		mPageViewList.add(cMonth);
		mPageViewList.add(nMonth);
		
		PagerAdapter mPageAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mPageViewList.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(mPageViewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(mPageViewList.get(position));
				return mPageViewList.get(position);
			}

	        @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	            return arg0 == arg1;
	        }
		};

		vpIvsGraphView.setAdapter(mPageAdapter);
		vpIvsGraphView
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						changePage(position);
					}
				});
		// Page 1 is the current period. Swiping to page 0 or page 2 leads to changePage.
		vpIvsGraphView.setCurrentItem(1);
	}


	
	// Page 0 moves to the previous period, page 2 to the next one.
	private Handler changePageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0)
				clickIvsBackward();
			else if(msg.what == 2)
				clickIvsForward();
		}
	};
	
	/**
	 * The page index is used as the message code, and the move happens 600 ms later rather than
	 * inside the pager callback.
	 */
	private void changePage(int pos){
		changePageHandler.sendEmptyMessageDelayed(pos, 600);
	}
	
	/**
	 * Chosen by the list/graph switch state, not by the screen's real orientation.
	 */
	private void showIvsView() {
		if(bPortrait)
			showListView();
		else 
			showGraphView();
	}

	/**
	 * A new adapter is built on each call. It reads mCounts only when rows are drawn.
	 */
	private void showListView() {
		final IvsListViewAdapter adapter = new IvsListViewAdapter();
		lvIvsList.setAdapter(adapter);
		lvIvsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickListItem(position);
			}
		});
	}

	/**
	 * Tapping a row drills down one level, and DAY is the lowest. In MONTH view row 4 opens day 5.
	 * In YEAR view row 4 opens the fifth month, because Calendar months count from 0.
	 */
	private void clickListItem(int pos){
		if (mDataType == DAY)
			return;

		if (mDataType == MONTH) {
			mCalendar.set(Calendar.DAY_OF_MONTH, pos+1);
			mDataType = DAY;
		} else {
			// The day is set to 1 before the month so that a day such as 31 can't roll a shorter
			// month into the next one.
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			mCalendar.set(Calendar.MONTH, pos);
			mDataType = MONTH;
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Goes up one level, DAY to MONTH to YEAR. At YEAR level it closes the activity, and the
	 * system back key uses the same path.
	 */
	private void clickIvsBack() {
		if (mDataType == MONTH) {
			mDataType = YEAR;
		} else if (mDataType == DAY) {
			mDataType = MONTH;
		} else {
			this.finish();
			return;
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Steps one unit of the current level back and reloads. The swipe handler and the up button
	 * both come here.
	 */
	private void clickIvsBackward() {
		if (mDataType == MONTH) {
			mCalendar.add(Calendar.MONTH, -1);
		} else if (mDataType == DAY) {
			mCalendar.add(Calendar.DATE, -1);
		} else {
			mCalendar.add(Calendar.YEAR, -1);
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	private void clickIvsForward() {
		if (mDataType == MONTH) {
			mCalendar.add(Calendar.MONTH, 1);
		} else if (mDataType == DAY) {
			mCalendar.add(Calendar.DATE, 1);
		} else {
			mCalendar.add(Calendar.YEAR, +1);
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Each opening inflates a new dialog view and increases sKey, so snapshot messages still
	 * pending from an earlier opening are dropped.
	 */
	private void clickIvsChannel() {
			dialogView = LayoutInflater.from(this).inflate(R.layout.multi_dev_select_ch_hd, null);
			sKey++;
			updateSelChView();

			tmpVideoChannel = mChannel;
			selDeviceDialog = PelmetraLib.NewAlertDialogBuilder(this)
					.setTitle(R.string.channel)
					.setView(dialogView)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeChannel();
						}
					}).create();

			selDeviceDialog.show();
	}
	
	/**
	 * Only a different channel triggers a reload. The new channel's key misses the cache unless it
	 * was loaded before.
	 */
	private void changeChannel(){
		if (mChannel != tmpVideoChannel) {
			mChannel = tmpVideoChannel;
			updateChannelBtn();

			LoadKey = IN_FLOW;
			loadNewRecord();
		}
	}

	/**
	 * Channels outside 1 to 36 leave iconId at 0, and the button keeps its current image.
	 */
	private void updateChannelBtn() {
		int iconId = 0;

		switch (mChannel) {
			case 1:
				iconId = R.drawable.live_ch1_w;
				break;
			case 2:
				iconId = R.drawable.live_ch2_w;
				break;
			case 3:
				iconId = R.drawable.live_ch3_w;
				break;
			case 4:
				iconId = R.drawable.live_ch4_w;
				break;
			case 5:
				iconId = R.drawable.live_ch5_w;
				break;
			case 6:
				iconId = R.drawable.live_ch6_w;
				break;
			case 7:
				iconId = R.drawable.live_ch7_w;
				break;
			case 8:
				iconId = R.drawable.live_ch8_w;
				break;
			case 9:
				iconId = R.drawable.live_ch9_w;
				break;
			case 10:
				iconId = R.drawable.live_ch10_w;
				break;
			case 11:
				iconId = R.drawable.live_ch11_w;
				break;
			case 12:
				iconId = R.drawable.live_ch12_w;
				break;
			case 13:
				iconId = R.drawable.live_ch13_w;
				break;
			case 14:
				iconId = R.drawable.live_ch14_w;
				break;
			case 15:
				iconId = R.drawable.live_ch15_w;
				break;
			case 16:
				iconId = R.drawable.live_ch16_w;
				break;
			case 17:
				iconId = R.drawable.live_ch17_w;
				break;
			case 18:
				iconId = R.drawable.live_ch18_w;
				break;
			case 19:
				iconId = R.drawable.live_ch19_w;
				break;
			case 20:
				iconId = R.drawable.live_ch20_w;
				break;
			case 21:
				iconId = R.drawable.live_ch21_w;
				break;
			case 22:
				iconId = R.drawable.live_ch22_w;
				break;
			case 23:
				iconId = R.drawable.live_ch23_w;
				break;
			case 24:
				iconId = R.drawable.live_ch24_w;
				break;
			case 25:
				iconId = R.drawable.live_ch25_w;
				break;
			case 26:
				iconId = R.drawable.live_ch26_w;
				break;
			case 27:
				iconId = R.drawable.live_ch27_w;
				break;
			case 28:
				iconId = R.drawable.live_ch28_w;
				break;
			case 29:
				iconId = R.drawable.live_ch29_w;
				break;
			case 30:
				iconId = R.drawable.live_ch30_w;
				break;
			case 31:
				iconId = R.drawable.live_ch31_w;
				break;
			case 32:
				iconId = R.drawable.live_ch32_w;
				break;
			case 33:
				iconId = R.drawable.live_ch33_w;
				break;
			case 34:
				iconId = R.drawable.live_ch34_w;
				break;
			case 35:
				iconId = R.drawable.live_ch35_w;
				break;
			case 36:
				iconId = R.drawable.live_ch36_w;
				break;
		}

		if (ibChannel != null && iconId != 0){
			ibChannel.setImageResource(iconId);
		}
	}
	
	/**
	 * Labels each channel tile, queues its snapshot and marks the current channel. Then it shows
	 * one row for every four channels and hides the even-numbered tiles past the channel count,
	 * keeping their space.
	 */
	private void updateSelChView() {
		int iconId = 0;
		int tvId = 0;
		for (int ch = 1; ch <= liveDevice.VideoChNum; ch++) {
			switch (ch) {
				case 1:
					tvId = R.id.tvDev01;
					iconId = R.id.ivDev01;
					break;
				case 2:
					tvId = R.id.tvDev02;
					iconId = R.id.ivDev02;
					break;
				case 3:
					tvId = R.id.tvDev03;
					iconId = R.id.ivDev03;
					break;
				case 4:
					tvId = R.id.tvDev04;
					iconId = R.id.ivDev04;
					break;
				case 5:
					tvId = R.id.tvDev05;
					iconId = R.id.ivDev05;
					break;
				case 6:
					tvId = R.id.tvDev06;
					iconId = R.id.ivDev06;
					break;
				case 7:
					tvId = R.id.tvDev07;
					iconId = R.id.ivDev07;
					break;
				case 8:
					tvId = R.id.tvDev08;
					iconId = R.id.ivDev08;
					break;
				case 9:
					tvId = R.id.tvDev09;
					iconId = R.id.ivDev09;
					break;
				case 10:
					tvId = R.id.tvDev10;
					iconId = R.id.ivDev10;
					break;
				case 11:
					tvId = R.id.tvDev11;
					iconId = R.id.ivDev11;
					break;
				case 12:
					tvId = R.id.tvDev12;
					iconId = R.id.ivDev12;
					break;
				case 13:
					tvId = R.id.tvDev13;
					iconId = R.id.ivDev13;
					break;
				case 14:
					tvId = R.id.tvDev14;
					iconId = R.id.ivDev14;
					break;
				case 15:
					tvId = R.id.tvDev15;
					iconId = R.id.ivDev15;
					break;
				case 16:
					tvId = R.id.tvDev16;
					iconId = R.id.ivDev16;
					break;
				case 17:
					tvId = R.id.tvDev17;
					iconId = R.id.ivDev17;
					break;
				case 18:
					tvId = R.id.tvDev18;
					iconId = R.id.ivDev18;
					break;
				case 19:
					tvId = R.id.tvDev19;
					iconId = R.id.ivDev19;
					break;
				case 20:
					tvId = R.id.tvDev20;
					iconId = R.id.ivDev20;
					break;
				case 21:
					tvId = R.id.tvDev21;
					iconId = R.id.ivDev21;
					break;
				case 22:
					tvId = R.id.tvDev22;
					iconId = R.id.ivDev22;
					break;
				case 23:
					tvId = R.id.tvDev23;
					iconId = R.id.ivDev23;
					break;
				case 24:
					tvId = R.id.tvDev24;
					iconId = R.id.ivDev24;
					break;
				case 25:
					tvId = R.id.tvDev25;
					iconId = R.id.ivDev25;
					break;
				case 26:
					tvId = R.id.tvDev26;
					iconId = R.id.ivDev26;
					break;
				case 27:
					tvId = R.id.tvDev27;
					iconId = R.id.ivDev27;
					break;
				case 28:
					tvId = R.id.tvDev28;
					iconId = R.id.ivDev28;
					break;
				case 29:
					tvId = R.id.tvDev29;
					iconId = R.id.ivDev29;
					break;
				case 30:
					tvId = R.id.tvDev30;
					iconId = R.id.ivDev30;
					break;
				case 31:
					tvId = R.id.tvDev31;
					iconId = R.id.ivDev31;
					break;
				case 32:
					tvId = R.id.tvDev32;
					iconId = R.id.ivDev32;
					break;
				case 33:
					tvId = R.id.tvDev33;
					iconId = R.id.ivDev33;
					break;
				case 34:
					tvId = R.id.tvDev34;
					iconId = R.id.ivDev34;
					break;
				case 35:
					tvId = R.id.tvDev35;
					iconId = R.id.ivDev35;
					break;
				case 36:
					tvId = R.id.tvDev36;
					iconId = R.id.ivDev36;
					break;
				default:
					tvId = 0;
					iconId = 0;
					break;
			}

			TextView tvTitle = (TextView) dialogView.findViewById(tvId);
			if (tvTitle != null) {
				tvTitle.setText(getChTitle(true, ch));

				// Snapshots are requested one by one, two seconds apart
				Message msg = new Message();
				msg.what = ch;
				msg.arg1 = iconId;
				msg.arg2 = sKey;
				// Channel 1 is fetched after 2 s, channel 2 after 4 s and so on, so 16 channels
				// take 32 s to finish queuing.
				SnapshotHandler.sendMessageDelayed(msg, ch * 2000);
			}
			if (mChannel == ch)
				showPreviewCheck(ch, View.VISIBLE);
		}
		((LinearLayout) dialogView.findViewById(R.id.llRow2)).setVisibility(liveDevice.VideoChNum > 4 ? View.VISIBLE:View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow3)).setVisibility(liveDevice.VideoChNum > 8 ? View.VISIBLE:View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow4)).setVisibility(liveDevice.VideoChNum > 12 ? View.VISIBLE:View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow5)).setVisibility(liveDevice.VideoChNum > 16 ? View.VISIBLE:View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow6)).setVisibility(liveDevice.VideoChNum > 20 ? View.VISIBLE:View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow7)).setVisibility(liveDevice.VideoChNum > 24 ? View.VISIBLE:View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow8)).setVisibility(liveDevice.VideoChNum > 28 ? View.VISIBLE:View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow9)).setVisibility(liveDevice.VideoChNum > 32 ? View.VISIBLE:View.GONE);

		((LinearLayout) dialogView.findViewById(R.id.llDev02)).setVisibility(liveDevice.VideoChNum > 1 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev04)).setVisibility(liveDevice.VideoChNum > 3 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev06)).setVisibility(liveDevice.VideoChNum > 5 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev08)).setVisibility(liveDevice.VideoChNum > 7 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev10)).setVisibility(liveDevice.VideoChNum > 9 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev12)).setVisibility(liveDevice.VideoChNum > 11 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev14)).setVisibility(liveDevice.VideoChNum > 13 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev16)).setVisibility(liveDevice.VideoChNum > 15 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev18)).setVisibility(liveDevice.VideoChNum > 17 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev20)).setVisibility(liveDevice.VideoChNum > 19 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev22)).setVisibility(liveDevice.VideoChNum > 21 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev24)).setVisibility(liveDevice.VideoChNum > 23 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev26)).setVisibility(liveDevice.VideoChNum > 25 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev28)).setVisibility(liveDevice.VideoChNum > 27 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev30)).setVisibility(liveDevice.VideoChNum > 29 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev32)).setVisibility(liveDevice.VideoChNum > 31 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev34)).setVisibility(liveDevice.VideoChNum > 33 ? View.VISIBLE:View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev36)).setVisibility(liveDevice.VideoChNum > 35 ? View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * Runs a snapshot only while the dialog is showing and only if the message's generation still
	 * matches sKey.
	 */
	private Handler SnapshotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int key = msg.arg2;

			if (selDeviceDialog.isShowing()) {
				if (key == sKey) {
					getSnapshot(msg.what, msg.arg1, key);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * arg1 carries the ImageView id that the result will go to. It is passed as a string together
	 * with the query suffix and the generation key.
	 */
	private void getSnapshot(int ch, int iconId, int key) {
		try {
			String cmd = PelmetraLib.getSnapshotParam(liveDevice, ch);
			snaptask = new SnapTask();
			PelmetraLib.executeAsyncTask(snaptask, iconId + "", cmd, key + "");
		} catch (Exception ex) {
			PelmetraLib.ELog(this, "getSnapshot(" + ch + ")", ex);
		}
	}

	/**
	 * Downloads one JPEG snapshot and shows it in the tile whose view id it was given. The reply
	 * is dropped if sKey has changed since the task started.
	 */
	private class SnapTask extends AsyncTask<String, Integer, byte[]> {
		int viewId = 0;
		int requestKey = 0;

		@Override
		protected byte[] doInBackground(String... params) {
			try {
				viewId = Integer.parseInt(params[0], 10);
				String url = "http://" + liveDevice.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
				requestKey = Integer.parseInt(params[2], 10);
				return PelmetraLib.GetHttpBitmap(url, liveDevice.LoginAuth);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] bResult) {
			Bitmap result = null;
			try {
				if (requestKey == sKey) {
					if (bResult != null) {
						// A local copy of the reply as text, separate from the static inResult. A
						// reply that contains "ERROR:" is not decoded and shows the placeholder.
						String inResult = PelmetraLib.ByteToString(bResult);
						if (inResult.indexOf("ERROR:") == -1)
							result = BitmapFactory.decodeByteArray(bResult, 0, bResult.length);
					}
	
					showPreview(viewId, result);
				}
			} catch (Exception e) {
				Log.e("IVS", "e="+e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null bitmap (failed request, error text or undecodable data) shows the placeholder
	 * picture. Nothing is drawn once the dialog is closed.
	 */
	private void showPreview(int id, Bitmap bitmap) {
		try {
			ImageView ivPrev = (ImageView) dialogView.findViewById(id);
			if (ivPrev != null && selDeviceDialog.isShowing()) {
				if(bitmap == null)
					ivPrev.setImageResource(R.drawable.pictures_no);
				else
					ivPrev.setImageBitmap(bitmap);
				ivPrev.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Public handler for a tile tap. It moves the check mark from the pending channel to the
	 * tapped one, and nothing is applied until OK.
	 */
	public void clickImage(View v) {
		int ch = getChByDevImage(v);

		showPreviewCheck(ch, View.VISIBLE);
		if (tmpVideoChannel != ch) {
			showPreviewCheck(tmpVideoChannel, View.GONE);
			tmpVideoChannel = ch;
		}
	}

	/**
	 * An id that matches no tile gives channel 1.
	 */
	private int getChByDevImage(View v) {
		int ch = 1;
		switch(v.getId()) {
			case R.id.ivDev01:
				ch = 1;
				break;
			case R.id.ivDev02:
				ch = 2;
				break;
			case R.id.ivDev03:
				ch = 3;
				break;
			case R.id.ivDev04:
				ch = 4;
				break;
			case R.id.ivDev05:
				ch = 5;
				break;
			case R.id.ivDev06:
				ch = 6;
				break;
			case R.id.ivDev07:
				ch = 7;
				break;
			case R.id.ivDev08:
				ch = 8;
				break;
			case R.id.ivDev09:
				ch = 9;
				break;
			case R.id.ivDev10:
				ch = 10;
				break;
			case R.id.ivDev11:
				ch = 11;
				break;
			case R.id.ivDev12:
				ch = 12;
				break;
			case R.id.ivDev13:
				ch = 13;
				break;
			case R.id.ivDev14:
				ch = 14;
				break;
			case R.id.ivDev15:
				ch = 15;
				break;
			case R.id.ivDev16:
				ch = 16;
				break;
			case R.id.ivDev17:
				ch = 17;
				break;
			case R.id.ivDev18:
				ch = 18;
				break;
			case R.id.ivDev19:
				ch = 19;
				break;
			case R.id.ivDev20:
				ch = 20;
				break;
			case R.id.ivDev21:
				ch = 21;
				break;
			case R.id.ivDev22:
				ch = 22;
				break;
			case R.id.ivDev23:
				ch = 23;
				break;
			case R.id.ivDev24:
				ch = 24;
				break;
			case R.id.ivDev25:
				ch = 25;
				break;
			case R.id.ivDev26:
				ch = 26;
				break;
			case R.id.ivDev27:
				ch = 27;
				break;
			case R.id.ivDev28:
				ch = 28;
				break;
			case R.id.ivDev29:
				ch = 29;
				break;
			case R.id.ivDev30:
				ch = 30;
				break;
			case R.id.ivDev31:
				ch = 31;
				break;
			case R.id.ivDev32:
				ch = 32;
				break;
			case R.id.ivDev33:
				ch = 33;
				break;
			case R.id.ivDev34:
				ch = 34;
				break;
			case R.id.ivDev35:
				ch = 35;
				break;
			case R.id.ivDev36:
				ch = 36;
				break;
		}

		return ch;
	}

	/**
	 * Shows or hides both the check mark and the mask over one channel's tile.
	 */
	private void showPreviewCheck(int ch, int visibility) {
		int ivCheckId=0,ivMaskId=0;

		switch (ch) {
			case 1:
				ivCheckId = R.id.ivDev01Check;
				ivMaskId = R.id.ivDev01Mask;
				break;
			case 2:
				ivCheckId = R.id.ivDev02Check;
				ivMaskId = R.id.ivDev02Mask;
				break;
			case 3:
				ivCheckId = R.id.ivDev03Check;
				ivMaskId = R.id.ivDev03Mask;
				break;
			case 4:
				ivCheckId = R.id.ivDev04Check;
				ivMaskId = R.id.ivDev04Mask;
				break;
			case 5:
				ivCheckId = R.id.ivDev05Check;
				ivMaskId = R.id.ivDev05Mask;
				break;
			case 6:
				ivCheckId = R.id.ivDev06Check;
				ivMaskId = R.id.ivDev06Mask;
				break;
			case 7:
				ivCheckId = R.id.ivDev07Check;
				ivMaskId = R.id.ivDev07Mask;
				break;
			case 8:
				ivCheckId = R.id.ivDev08Check;
				ivMaskId = R.id.ivDev08Mask;
				break;
			case 9:
				ivCheckId = R.id.ivDev09Check;
				ivMaskId = R.id.ivDev09Mask;
				break;
			case 10:
				ivCheckId = R.id.ivDev10Check;
				ivMaskId = R.id.ivDev10Mask;
				break;
			case 11:
				ivCheckId = R.id.ivDev11Check;
				ivMaskId = R.id.ivDev11Mask;
				break;
			case 12:
				ivCheckId = R.id.ivDev12Check;
				ivMaskId = R.id.ivDev12Mask;
				break;
			case 13:
				ivCheckId = R.id.ivDev13Check;
				ivMaskId = R.id.ivDev13Mask;
				break;
			case 14:
				ivCheckId = R.id.ivDev14Check;
				ivMaskId = R.id.ivDev14Mask;
				break;
			case 15:
				ivCheckId = R.id.ivDev15Check;
				ivMaskId = R.id.ivDev15Mask;
				break;
			case 16:
				ivCheckId = R.id.ivDev16Check;
				ivMaskId = R.id.ivDev16Mask;
				break;
			case 17:
				ivCheckId = R.id.ivDev17Check;
				ivMaskId = R.id.ivDev17Mask;
				break;
			case 18:
				ivCheckId = R.id.ivDev18Check;
				ivMaskId = R.id.ivDev18Mask;
				break;
			case 19:
				ivCheckId = R.id.ivDev19Check;
				ivMaskId = R.id.ivDev19Mask;
				break;
			case 20:
				ivCheckId = R.id.ivDev20Check;
				ivMaskId = R.id.ivDev20Mask;
				break;
			case 21:
				ivCheckId = R.id.ivDev21Check;
				ivMaskId = R.id.ivDev21Mask;
				break;
			case 22:
				ivCheckId = R.id.ivDev22Check;
				ivMaskId = R.id.ivDev22Mask;
				break;
			case 23:
				ivCheckId = R.id.ivDev23Check;
				ivMaskId = R.id.ivDev23Mask;
				break;
			case 24:
				ivCheckId = R.id.ivDev24Check;
				ivMaskId = R.id.ivDev24Mask;
				break;
			case 25:
				ivCheckId = R.id.ivDev25Check;
				ivMaskId = R.id.ivDev25Mask;
				break;
			case 26:
				ivCheckId = R.id.ivDev26Check;
				ivMaskId = R.id.ivDev26Mask;
				break;
			case 27:
				ivCheckId = R.id.ivDev27Check;
				ivMaskId = R.id.ivDev27Mask;
				break;
			case 28:
				ivCheckId = R.id.ivDev28Check;
				ivMaskId = R.id.ivDev28Mask;
				break;
			case 29:
				ivCheckId = R.id.ivDev29Check;
				ivMaskId = R.id.ivDev29Mask;
				break;
			case 30:
				ivCheckId = R.id.ivDev30Check;
				ivMaskId = R.id.ivDev30Mask;
				break;
			case 31:
				ivCheckId = R.id.ivDev31Check;
				ivMaskId = R.id.ivDev31Mask;
				break;
			case 32:
				ivCheckId = R.id.ivDev32Check;
				ivMaskId = R.id.ivDev32Mask;
				break;
			case 33:
				ivCheckId = R.id.ivDev33Check;
				ivMaskId = R.id.ivDev33Mask;
				break;
			case 34:
				ivCheckId = R.id.ivDev34Check;
				ivMaskId = R.id.ivDev34Mask;
				break;
			case 35:
				ivCheckId = R.id.ivDev35Check;
				ivMaskId = R.id.ivDev35Mask;
				break;
			case 36:
				ivCheckId = R.id.ivDev36Check;
				ivMaskId = R.id.ivDev36Mask;
				break;
		}

		ImageView iv = (ImageView) dialogView.findViewById(ivCheckId);
		if (iv != null)
			iv.setVisibility(visibility);

		iv = (ImageView) dialogView.findViewById(ivMaskId);
		if (iv != null)
			iv.setVisibility(visibility);
	}

	/**
	 * With one channel it returns an empty string. Otherwise it uses the device's title for the
	 * channel, indexed by channel number, falling back to "CH" plus the number. Any exception also
	 * falls back to "CH".
	 */
	private String getChTitle(boolean isVideoOnly, int ch) {
		if (liveDevice.VideoChNum > 1) {
			String cTitle = "";
			try {
				if (isVideoOnly && liveDevice.ChannelTitle[ch] != null
						&& !liveDevice.ChannelTitle[ch].equals(""))
					cTitle = liveDevice.ChannelTitle[ch];
				else
					cTitle = "CH" + ch;
			} catch (Exception e) {
				cTitle = "CH" + ch;
			}
			return cTitle;
		} else
			return "";
	}
	
	@Override
	public void onBackPressed() {
		clickIvsBack();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}
	
	/**
	 * Flips between list and graph, updates the icon and lays out and loads the view again through
	 * getScreenOrientation.
	 */
	private void clickIvsSwitch(View v) {
		bPortrait = !bPortrait;
		
		((ImageView)v).setImageResource(
				bPortrait ? R.drawable.live_ivs_chart : R.drawable.live_ivs_list);
		getScreenOrientation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getScreenOrientation();
	}

	/**
	 * Sizes the graph area and shows either the list widgets or the pager, then reloads, from the
	 * cache when possible. With scale 2.0 and a display 1080 px wide, the width is min(1080, 1704)
	 * = 1080. The height is the display height minus 100 px, capped at 1280.
	 */
	private void getScreenOrientation(){
	    final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
	    final int ScreenWidth_bak = dm.widthPixels;
	    final int ScreenHeight_bak = dm.heightPixels - scaleDp(50);

		ScreenWidth = Math.min(ScreenWidth_bak, scaleDp(852));
		ScreenHeight = Math.min(ScreenHeight_bak, scaleDp(640));
		llListTitle.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		llBottomBar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		lvIvsList.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		vpIvsGraphView.setVisibility(!bPortrait ? View.VISIBLE : View.GONE);
		loadNewRecord();
	}

	/**
	 * Converts dp to pixels with rounding. For example 50 dp at scale 1.5 gives (int)75.5, which
	 * is 75. If reading the scale throws, the dp value is returned unchanged.
	 */
	private int scaleDp(int dp){
		try{
			return (int)(dp * PelmetraLib.scale + 0.5f);
		}catch(Exception ex){
			return dp;
		}
	}
	
	/**
	 * Cleared on the first outside touch so that finish is called only once.
	 */
	private boolean TouchOutsizeToClose = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (TouchOutsizeToClose) {
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Shows mCounts as rows of subject, inflow and outflow, reusing recycled row views.
	 */
	private class IvsListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCounts.length;
		}

		@Override
		public Object getItem(int position) {
			return mCounts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null){
				final LayoutInflater vi = LayoutInflater.from(mContext);
				v = vi.inflate(R.layout.device_ivs_list_item, null);
			}
			final IVS.Counts c = (IVS.Counts) getItem(position);
			((TextView)v.findViewById(R.id.ivs_subject)).setText(c.subject);
			((TextView)v.findViewById(R.id.ivs_in)).setText(c.in_count + "");
			((TextView)v.findViewById(R.id.ivs_out)).setText(c.out_count + "");
			return v;
		}
	}

	/**
	 * Queries the inflow or outflow counts of the current period from the device.
	 */
	private class IvsCountTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String type = (mDataType == YEAR) ? "count_month"
						: (mDataType == MONTH) ? "count_day" : "count_hour";
				String item = (LoadKey == IN_FLOW) ? "Inflow" : "Outflow";

				// The query date is the full "yyyy-MM-dd" of mCalendar with each '-' replaced by
				// an encoded space. The type parameter (count_month, count_day or count_hour)
				// picks the grouping.
				String t = sDayFormat.format(mCalendar.getTime()).replace("-",
						"%20");
				String url = "http://" + liveDevice.URI
						+ "/cgi-bin/power/NetworkBk.cgi?action=query&hdd_num=255&type="
						+ type + "&channel=" + mChannel + "&item=" + item
						+ "&start_time=" + t;
				return PelmetraLib.GetHttpResponseQuick(url,
						liveDevice.LoginAuth, null);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {

			if(loadingDialog != null)
				loadingDialog.hide();
			// A 408 status reported by the library shows a timeout alert and zero rows. The status
			// is checked before the result.
			if (PelmetraLib.iResponseStatusCode == 408) {
				PelmetraLib.showAlertDialogOK(mContext, R.string.error,
						R.string.timeout);
				showEmptyCount();
			} else if(result == null || PelmetraLib.isErrNoToast(result)) {
				showEmptyCount();
			} else if (LoadKey == IN_FLOW) {
				IVS_Hd.inResult = result;
				LoadKey = OUT_FLOW;
				loadIvsCountTask();
			} else {
				outResult = result;
				setRecordData();
				showIvsView();
			}
		}
	}

	/**
	 * Reads the video source type of each channel of a hybrid device.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String url = "http://"
						+ liveDevice.URI
						+ "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="
						+ PelmetraLib.GetChannelSpaceStr(liveDevice.VideoChNum);
				return PelmetraLib.GetHttpResponseQuick(url,
						liveDevice.LoginAuth, liveDevice);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && liveDevice.IsHybrid) {
				liveDevice.IsNvrCh = new boolean[liveDevice.VideoChNum];
				for (int ch = 0; ch < liveDevice.VideoChNum; ch++) {
					String dKey = "Capability.Video.SourceType.CH" + (ch + 1)
							+ "=";
					String datas = PelmetraLib.getCgiVal(result, dKey);
					liveDevice.IsNvrCh[ch] = datas.equals("IP");
				}
			}
			// Set even when the request failed, so onCreate won't start this task again for the
			// same device object.
			liveDevice.IsHybridGotCapability = true;
		}
	}
}
