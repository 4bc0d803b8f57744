/*
 * Shows one device channel's inflow and outflow counts for a period: the twelve months of a year,
 * the days of a month or the 24 hours of a day. In portrait they show as a list and in landscape
 * as a three-page swipeable graph. Loading a period sends two HTTP queries in turn, inflow first
 * and then outflow. The second reply makes setRecordData parse both replies into Counts rows,
 * cache them in dataMonth under a date-plus-channel key, and display them. Every navigation action
 * changes mCalendar or mDataType, resets LoadKey to IN_FLOW and calls loadNewRecord, which serves
 * the cache or starts a fetch. A channel picker dialog loads one snapshot preview per channel
 * through delayed messages, and sKey discards work left over from earlier openings.
 */
package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class IVS extends Activity implements TypeDefine {

	/**
	 * Always the activity itself; inner classes and tasks use it wherever a Context is needed.
	 */
	private Context mContext;
	/**
	 * The device whose URI, LoginAuth and VideoChNum drive every request; onCreate closes the
	 * screen when there is none.
	 */
	private LiveOO liveDevice;

	private ProgressDialog loadingDialog;
	private IvsCountTask ivsCountTask;
	private AlertDialog selDeviceDialog;

	/**
	 * Values of mDataType: YEAR lists 12 months, MONTH lists the days of mCalendar's month, DAY
	 * lists 24 hours.
	 */
	public static final int YEAR = 1;
	public static final int MONTH = 2;
	public static final int DAY = 3;

	/**
	 * Values of LoadKey, telling IvsCountTask which of the two queries it is running and where to
	 * store the reply.
	 */
	private final int IN_FLOW = 1;
	private final int OUT_FLOW = 2;
	
	/**
	 * Must be IN_FLOW when a new load starts; IvsCountTask switches it to OUT_FLOW once the inflow
	 * reply is stored.
	 */
	private int LoadKey = OUT_FLOW;		//"IN_FLOW" or "OUT_FLOW"
	public int mDataType = MONTH;		//"YEAR" or "MONTH" or "DAY"
	/**
	 * mCalendar is the period on screen; currentCalendar holds the creation time and minCalendar
	 * five years earlier, and both serve only the out-of-range toast in loadNewRecord.
	 */
	private Calendar mCalendar, currentCalendar, minCalendar;
	/**
	 * Defaults until the first landscape layout, where getScreenOrientation replaces them with the
	 * display size for the graph pages.
	 */
	public int ScreenWidth = 1920, ScreenHeight = 1080;
	
	private LinearLayout llHeader, llListTitle, llBottomBar;
	private ViewPager vpIvsGraphView;
	private ListView lvIvsList;
	private TextView tvIvsTitle, tvColSubject;
	private ImageButton ibUp, ibDown, ibChannel;

	private SnapTask snaptask;
	private View dialogView;

	/**
	 * Builds the MONTH cache keys; sDayFormat also builds DAY keys and the start_time of the count
	 * query.
	 */
	private static final SimpleDateFormat sMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
	private static final SimpleDateFormat sDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * For DateUtils: MONTH_DATE_YEAR_FLAG titles DAY mode with a full date, MONTH_YEAR_FLAG titles
	 * MONTH mode with month and year but no day.
	 */
	private static final int MONTH_DATE_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE;
	private static final int MONTH_YEAR_FLAG =
			DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY;

	private final static String TAG = "IVS";
	/**
	 * One-based channel shared by every instance in the process, so the last choice is kept when
	 * the screen is opened again.
	 */
	public static int mChannel = 1;
	/**
	 * Raw inflow reply, set by IvsCountTask before the outflow query starts and read by
	 * setRecordData together with outResult.
	 */
	public static String inResult;
	private String outResult;

	/**
	 * Hour labels used as row subjects in DAY mode; its length of 24 is also the DAY row count.
	 */
	private final String[] DaySub = new String[] {
			"00-01", "01-02", "02-03", "03-04", "04-05", "05-06",
			"06-07", "07-08", "08-09", "09-10", "10-11", "11-12",
			"12-13", "13-14", "14-15", "15-16", "16-17", "17-18",
			"18-19", "19-20", "20-21", "21-22", "22-23", "23-24" };

	/**
	 * Cache of parsed periods keyed by getRecordKey, so returning to a period or channel shows it
	 * without new queries; entries are never removed while the activity lives.
	 */
	private HashMap<String, ArrayList<Counts>> dataMonth;
	/**
	 * Rows of the period on screen, read by IvsListViewAdapter at draw time and by the middle
	 * graph page.
	 */
	public Counts[] mCounts;

	/**
	 * Incremented on every dialog opening; snapshot messages and tasks carry the value they were
	 * made with and are dropped when it no longer matches.
	 */
	private int sKey = 0;			//"multi device" select channel page handler key
	private boolean bPortrait = true;

	/**
	 * Delay in milliseconds between a page swipe and the period change it causes.
	 */
	private final int REFLASH = 600;

	/**
	 * DateUtils.formatDateRange appends to this formatter's builder, so each title method clears
	 * the builder first.
	 */
	private final StringBuilder stringBuilder = new StringBuilder(50);
	private Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
	
	/**
	 * Channel picked in the open dialog; it becomes mChannel only when OK is pressed.
	 */
	private int tmpVideoChannel;

	/**
	 * Sets up the screen and starts the first load. getScreenOrientation both toggles views and
	 * calls loadNewRecord, so it must run after the layout is inflated and after the loading
	 * dialog, the cache and the calendars exist. Without a device the activity finishes and
	 * returns before touching any view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with the same call passing false in finish.
		PelmetraLib.TranslateAnimation(this, true);

		// Android requires window features to be requested before setContentView, which
		// initListLayout calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.mContext = this;
		liveDevice = PelmetraLib.getLiveOO();

		if (liveDevice == null) {
			finish();
			return;
		}

		// The stored channel may belong to a device with more channels than this one.
		if (mChannel > liveDevice.VideoChNum) {
			mChannel = 1;
		}

		// Inflates the layout and binds the views that getScreenOrientation and loadNewRecord use.
		initListLayout();
		
		//Loading Dialog
		loadingDialog = PelmetraLib.NewProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);

		dataMonth = new HashMap<String, ArrayList<Counts>>();

		mCalendar = Calendar.getInstance();
		currentCalendar = Calendar.getInstance();

		minCalendar = Calendar.getInstance();
		// Lower bound five years before now, used only to warn in loadNewRecord.
		minCalendar.add(Calendar.YEAR, -5);

		// inResult is static, so it may keep the inflow reply of an earlier instance in the same
		// process. The first load therefore always starts from the inflow request.
		LoadKey = IN_FLOW;
		
		getScreenOrientation();
		
		// mChannel may have been reset above, so the button image is refreshed after the layout
		// exists.
		updateChannelBtn();

		// A hybrid device without capability data gets one background query; CapabilityTask then
		// marks which channels are IP sources.
		if ( liveDevice.IsHybrid && ! liveDevice.IsHybridGotCapability ) {
			PelmetraLib.executeAsyncTask(new CapabilityTask(),  new Integer[]{ 0 } );
		}
	}

	/**
	 * Inflates the screen and wires its buttons; the channel picker is reachable only when the
	 * device has more than one channel, since otherwise ibChannel gets no listener.
	 */
	private void initListLayout() {
		setContentView(R.layout.device_ivs);

		((Button) findViewById(R.id.btnExit)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		llHeader = (LinearLayout) findViewById(R.id.llHeader);
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickIvsBack();
			}
		});

		llListTitle = (LinearLayout) findViewById(R.id.llListTitle);
		llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
		vpIvsGraphView = (ViewPager) findViewById(R.id.vpIvsGraphView);
		tvIvsTitle = (TextView) findViewById(R.id.tvIvsTitle);
		tvColSubject = (TextView) findViewById(R.id.tvColSubject);
		lvIvsList = (ListView) findViewById(R.id.lvIvsList);

		ibUp = (ImageButton) findViewById(R.id.ibUp);
		ibUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickIvsBackward();
			}
		});

		ibDown = (ImageButton) findViewById(R.id.ibDown);
		ibDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickIvsForward();
			}
		});

		ibChannel = (ImageButton) findViewById(R.id.ibChannel);
		if (liveDevice.VideoChNum > 1) {
			ibChannel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickIvsChannel();
				}
			});
		}
	}

	/**
	 * Title for mCalendar. YEAR mode returns the year number; otherwise formatDateRange with equal
	 * start and end prints a single date, as month and year for MONTH or as a date for DAY.
	 */
	private String getIvsTitle() {
		if (mDataType == YEAR) {
			return mCalendar.get(Calendar.YEAR) + "";
		}

		long millis = mCalendar.getTimeInMillis();
		int iFlag = (mDataType == MONTH) ? MONTH_YEAR_FLAG : MONTH_DATE_YEAR_FLAG;

		stringBuilder.setLength(0);

		return DateUtils.formatDateRange(mContext, formatter, millis, millis, iFlag).toString();
	}

	/**
	 * Title for the period offset steps away from mCalendar, used for the neighbouring graph
	 * pages. It works on a copy, so mCalendar is not moved; in MONTH mode an offset of -1 gives
	 * the previous month.
	 */
	private String getIvsTitle(int offset) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCalendar.getTimeInMillis());
		if (mDataType == YEAR) {
			c.add(Calendar.YEAR, offset);
			return c.get(Calendar.YEAR) + "";
		}

		int iFlag = Calendar.DATE;
		if (mDataType == MONTH) {
			iFlag = Calendar.MONTH;
		}
		
		c.add(iFlag, offset);

		long millis = c.getTimeInMillis();
		iFlag = (mDataType == MONTH) ? MONTH_YEAR_FLAG : MONTH_DATE_YEAR_FLAG;

		stringBuilder.setLength(0);

		return DateUtils.formatDateRange(mContext, formatter, millis, millis, iFlag).toString();
	}

	/**
	 * Rows for the period offset steps away, taken from the cache or else all zeros; it never
	 * starts a query, so a neighbouring page shows zeros until that period has been visited.
	 */
	private Counts[] getIvsCounts(int offset) {
		Counts[] myCounts;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCalendar.getTimeInMillis());

		int iFlag = Calendar.DATE;
		if (mDataType == MONTH) {
			iFlag = Calendar.MONTH;
		}
		else if (mDataType == YEAR) {
			iFlag = Calendar.YEAR;
		}

		// The step unit follows the mode: years for YEAR, months for MONTH, days for DAY.
		c.add(iFlag, offset);

		ArrayList<Counts> mList = getRecordData(c);
		if (mList == null) {
			mList = getEmptyCounts(c);
		}

		myCounts = new Counts[mList.size()];
		mList.toArray(myCounts);

		return myCounts;
	}

	/**
	 * Builds zero-count rows for the period of c: 12 for YEAR, the month's real length for MONTH
	 * (28 or 29 for February), and 24 for DAY. Subjects are 1-based numbers, or hour labels in DAY
	 * mode.
	 */
	private ArrayList<Counts> getEmptyCounts(Calendar c) {
		ArrayList<Counts> mList = new ArrayList<Counts>();
		int size = 12;
		
		if (mDataType == MONTH) {
			size = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		else if (mDataType == DAY) {
			size = DaySub.length;
		}
		
		for (int i = 0; i < size; i++) {
			Counts mCounts = new Counts();
			try {
				mCounts.subject = (mDataType == DAY) ? DaySub[i] : (i + 1) + "";
			} catch (Exception e) {
				mCounts.subject = (i + 1) + "";
			}
			mCounts.in_count = 0;
			mCounts.out_count = 0;

			mList.add(mCounts);
		}

		return mList;
	}

	/**
	 * Shows the period in mCalendar: sets the title and column header (day for MONTH, month for
	 * YEAR, hour for DAY), then either displays cached rows or starts the two-step fetch. An empty
	 * cached list counts as missing and is fetched again.
	 */
	private void loadNewRecord() {
		tvIvsTitle.setText(getIvsTitle());
		tvColSubject.setText(
				(mDataType == MONTH)
					? R.string.day
					: (mDataType == YEAR) ? R.string.month : R.string.hour );

		// Detaches the old rows so the list is blank while a fetch runs.
		lvIvsList.setAdapter(null);

		ArrayList<Counts> mList = getRecordData(mCalendar);
		if (mList == null || mList.size() == 0) {
			// A positive iHis means the period lies after creation time, and a negative iMin means
			// it lies before the five-year floor; the toast only warns, and the query is still
			// sent.
			long iHis = mCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
			long iMin = mCalendar.getTimeInMillis() - minCalendar.getTimeInMillis();
			if (iHis > 0 || iMin < 0) {
				PelmetraLib.showToast(this, R.string.pbOutRange);
			}

			loadIvsCountTask();
		}
		else {
			mCounts = new Counts[mList.size()];
			mList.toArray(mCounts);

			showIvsView();
		}
	}

	/**
	 * Shows the blocking dialog and queries the device; each load calls this twice, once per flow
	 * direction.
	 */
	private void loadIvsCountTask() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}

		ivsCountTask = new IvsCountTask();
		PelmetraLib.executeAsyncTask(ivsCountTask,  new Integer[]{ 0 } );
	}

	/**
	 * Shows zeros after a failed or timed-out query; they are not cached, so the next visit
	 * queries again.
	 */
	private void showEmptyCount() {
		ArrayList<Counts> mList = getEmptyCounts(mCalendar);

		mCounts = new Counts[mList.size()];
		mList.toArray(mCounts);

		showIvsView();
	}

	/**
	 * Cache key made of the period and the channel: the year for YEAR, the yyyy-MM text for MONTH
	 * or the yyyy-MM-dd text for DAY, each followed by "-" and mChannel. The modes give different
	 * numbers of dash-separated parts, so their keys cannot match.
	 */
	private String getRecordKey(Calendar c) {
		String result = c.get(Calendar.YEAR) + "-" + mChannel;
		if(mDataType == MONTH) {
			result = sMonthFormat.format(c.getTime())+"-"+mChannel;
		}
		else if (mDataType == DAY) {
			result = sDayFormat.format(c.getTime())+"-"+mChannel;
		}

		return result;
	}

	/**
	 * Returns null when there is no cache or no entry for the period and channel of c.
	 */
	private ArrayList<Counts> getRecordData(Calendar c) {
		if (dataMonth == null) {
			return null;
		}

		String key = getRecordKey(c);
		return dataMonth.get(key);
	}

	/**
	 * Parses the two stored replies for the current period and channel. The mode selects the reply
	 * field and the expected row count: "month=" and 12 for YEAR, "day=" and the month length for
	 * MONTH, "hour=" and 24 for DAY. Each value is cut at the first "&" and split on ";". The
	 * number of inflow fields, capped at the expected count, sets the row count. A field that is
	 * missing or not a number becomes 0. For example, inflow "5;7;x" in YEAR mode gives three rows
	 * with inflow 5, 7 and 0.
	 */
	private void setRecordData() {
		int monthLen = 12;
		String key = "month=";
		if (mDataType == MONTH) {
			monthLen = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			key = "day=";
		}
		else if (mDataType == DAY) {
			monthLen = DaySub.length;
			key = "hour=";
		}

		// Key of the period being parsed; it relies on mCalendar, mDataType and mChannel not
		// changing between the two queries.
		String response = getRecordKey(mCalendar);
		String t_in = PelmetraLib.getCgiVal(inResult, key);
		t_in = t_in.split("&")[0];
		String s_in[] = t_in.split(";");
		String t_out = PelmetraLib.getCgiVal(outResult, key);
		t_out = t_out.split("&")[0];
		String s_out[] = t_out.split(";");
		int nLen = Math.min(s_in.length, monthLen);	//"s_in.length" may great than "monthLen".

		final int REC_COUNT = nLen;
		ArrayList<Counts> mList = new ArrayList<Counts>();

		for (int i = 0; i < REC_COUNT; i++) {
			Counts mCounts = new Counts();
			try {
				mCounts.subject = (mDataType == DAY) ? DaySub[i] : (i + 1) + "";
			} catch (Exception e) {
				mCounts.subject = (i + 1) + "";
			}

			try {
				mCounts.in_count = Integer.parseInt(s_in[i]);
			}
			catch(Exception e) {
				mCounts.in_count = 0;
			}

			try {
				// An outflow list shorter than the inflow list throws here for the extra rows, so
				// those rows get 0.
				mCounts.out_count = Integer.parseInt(s_out[i]);
			}
			catch(Exception e) {
				mCounts.out_count = 0;
			}

			mList.add(mCounts);
		}
		// Cached before display, so later visits and the neighbouring graph pages reuse these
		// rows.
		dataMonth.put(response, mList);

		mCounts = new Counts[mList.size()];
		mList.toArray(mCounts);
	}

	/**
	 * Rebuilds the landscape pager as three pages: previous, current and next period. Only the
	 * middle page uses fetched rows; the outer ones use cached rows or zeros. The pager opens on
	 * index 1, and a swipe to index 0 or 2 asks changePage to step the period, after which the
	 * pager is rebuilt around the new middle.
	 */
	private void showGraphView() {
		IVS_GraphView pageA = new IVS_GraphView(this, getIvsTitle(-1), getIvsCounts(-1), ScreenWidth, ScreenHeight);
		IVS_GraphView pageB = new IVS_GraphView(this, getIvsTitle(), mCounts, ScreenWidth, ScreenHeight);
		IVS_GraphView pageC = new IVS_GraphView(this, getIvsTitle(1), getIvsCounts(1), ScreenWidth, ScreenHeight);
		final List<View> lvGraphView = new ArrayList<View>();
		lvGraphView.add(pageA);
		lvGraphView.add(pageB);
		lvGraphView.add(pageC);
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			// Uses the page view itself as the pager key, which is why isViewFromObject compares
			// identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager)container).addView(lvGraphView.get(position));
				return lvGraphView.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(lvGraphView.get(position));
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return lvGraphView.size();
			}
		};


		vpIvsGraphView.setAdapter(mPagerAdapter);
		vpIvsGraphView.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int i) {
				changePage(i);

		}});
		// Index 1 also passes through changePage, but the handler acts only on 0 and 2.
		vpIvsGraphView.setCurrentItem(1);
	}

	/**
	 * Defers the step by REFLASH milliseconds through changePageHandler, whose message code is the
	 * selected page index.
	 */
	private void changePage(int page){
		changePageHandler.sendEmptyMessageDelayed(page, REFLASH);
	}

	/**
	 * Uses whichever view fits the orientation getScreenOrientation last recorded.
	 */
	private void showIvsView() {
		if (bPortrait) {
			showListView();
		}
		else {
			showGraphView();
		}
	}

	/**
	 * A new adapter each time, so the list reads the current mCounts.
	 */
	private void showListView() {
		lvIvsList.setAdapter(new IvsListViewAdapter());
		lvIvsList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickListItem(position);
			}
		});
	}

	/**
	 * Goes down one level from a tapped row. In YEAR mode row p opens month p (Calendar months are
	 * zero-based) on its first day. In MONTH mode row p opens day p+1. DAY rows do nothing.
	 */
	private void clickListItem(int position) {
		if (mDataType == DAY) {
			return;
		}
		else if (mDataType == MONTH) {
			mCalendar.set(Calendar.DAY_OF_MONTH, position + 1);
			mDataType = DAY;
		}
		else {
			// The day is set to 1 before the month so a lenient calendar cannot spill over, as day
			// 31 would when a 30-day month is chosen.
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			mCalendar.set(Calendar.MONTH, position);
			mDataType = MONTH;
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Goes up one level, DAY to MONTH to YEAR, keeping the date; at YEAR it closes the screen. The
	 * back key takes this path too.
	 */
	private void clickIvsBack() {
		if (mDataType == MONTH) {
			mDataType = YEAR;
		}
		else if (mDataType == DAY) {
			mDataType = MONTH;
		}
		else {
			finish();
			return;
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Moves back one unit of the current mode. In MONTH mode Calendar.add keeps the day where it
	 * can and clamps it otherwise, so a 31st becomes the 30th of a 30-day month.
	 */
	private void clickIvsBackward() {
		if (mDataType == MONTH) {
			mCalendar.add(Calendar.MONTH, -1);
		}
		else if (mDataType == DAY) {
			mCalendar.add(Calendar.DATE, -1);
		}
		else {
			mCalendar.add(Calendar.YEAR, -1);
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Moves forward one unit of the current mode; there is no upper limit, only the toast in
	 * loadNewRecord.
	 */
	private void clickIvsForward() {
		if (mDataType == MONTH) {
			mCalendar.add(Calendar.MONTH, 1);
		}
		else if (mDataType == DAY) {
			mCalendar.add(Calendar.DATE, 1);
		}
		else {
			mCalendar.add(Calendar.YEAR, 1);
		}

		LoadKey = IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Opens the channel picker. It inflates a new view each time and increments sKey before
	 * scheduling previews, so messages from earlier openings are ignored. tmpVideoChannel starts
	 * at the current channel; Cancel leaves mChannel as it was.
	 */
	private void clickIvsChannel() {
		dialogView = LayoutInflater.from(this).inflate(R.layout.multi_dev_select_ch, null);

		sKey++;
		updateSelChView();

		tmpVideoChannel = mChannel;

		selDeviceDialog = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.channel)
			.setView(dialogView).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeChannel();
				}
			}).create();
		selDeviceDialog.show();
	}

	/**
	 * Applies the dialog choice; choosing the channel already shown does nothing and sends no
	 * query.
	 */
	private void changeChannel() {
		if (mChannel != tmpVideoChannel) {
			mChannel = tmpVideoChannel;

			updateChannelBtn();

			LoadKey = IN_FLOW;
			loadNewRecord();
		}
	}

	/**
	 * Shows the channel number on the button for channels 1 to 36; any other value keeps the
	 * current image.
	 */
	private void updateChannelBtn() {
		int id = 0;
		switch (mChannel) {
		case 1 :
			id = R.drawable.live_ch1_w;
			break;
		case 2 :
			id = R.drawable.live_ch2_w;
			break;
		case 3 :
			id = R.drawable.live_ch3_w;
			break;
		case 4 :
			id = R.drawable.live_ch4_w;
			break;
		case 5 :
			id = R.drawable.live_ch5_w;
			break;
		case 6 :
			id = R.drawable.live_ch6_w;
			break;
		case 7 :
			id = R.drawable.live_ch7_w;
			break;
		case 8 :
			id = R.drawable.live_ch8_w;
			break;
		case 9 :
			id = R.drawable.live_ch9_w;
			break;
		case 10 :
			id = R.drawable.live_ch10_w;
			break;
		case 11 :
			id = R.drawable.live_ch11_w;
			break;
		case 12 :
			id = R.drawable.live_ch12_w;
			break;
		case 13 :
			id = R.drawable.live_ch13_w;
			break;
		case 14 :
			id = R.drawable.live_ch14_w;
			break;
		case 15 :
			id = R.drawable.live_ch15_w;
			break;
		case 16 :
			id = R.drawable.live_ch16_w;
			break;
		case 17 :
			id = R.drawable.live_ch17_w;
			break;
		case 18 :
			id = R.drawable.live_ch18_w;
			break;
		case 19 :
			id = R.drawable.live_ch19_w;
			break;
		case 20 :
			id = R.drawable.live_ch20_w;
			break;
		case 21 :
			id = R.drawable.live_ch21_w;
			break;
		case 22 :
			id = R.drawable.live_ch22_w;
			break;
		case 23 :
			id = R.drawable.live_ch23_w;
			break;
		case 24 :
			id = R.drawable.live_ch24_w;
			break;
		case 25 :
			id = R.drawable.live_ch25_w;
			break;
		case 26 :
			id = R.drawable.live_ch26_w;
			break;
		case 27 :
			id = R.drawable.live_ch27_w;
			break;
		case 28 :
			id = R.drawable.live_ch28_w;
			break;
		case 29 :
			id = R.drawable.live_ch29_w;
			break;
		case 30 :
			id = R.drawable.live_ch30_w;
			break;
		case 31 :
			id = R.drawable.live_ch31_w;
			break;
		case 32 :
			id = R.drawable.live_ch32_w;
			break;
		case 33 :
			id = R.drawable.live_ch33_w;
			break;
		case 34 :
			id = R.drawable.live_ch34_w;
			break;
		case 35 :
			id = R.drawable.live_ch35_w;
			break;
		case 36 :
			id = R.drawable.live_ch36_w;
			break;
		}

		if (ibChannel != null && id != 0) {
			ibChannel.setImageResource(id);
		}
	}

	/**
	 * Fills the picker for channels 1 to VideoChNum with titles and delayed snapshot requests, and
	 * marks the current channel. The rows that follow assume two channels per row: row n shows
	 * only when the device has more than 2(n-1) channels, and the even-numbered slot of a row
	 * turns INVISIBLE rather than GONE, so a lone odd channel keeps its width.
	 */
	private void updateSelChView() {
		int iChNum = liveDevice.VideoChNum;

		for (int i = 1; i <= iChNum; i++) {
			int iTVId = 0, iIVId = 0;

			switch (i) {
				case 1 :
					iTVId = R.id.tvDev01;
					iIVId = R.id.ivDev01;
					break;
				case 2 :
					iTVId = R.id.tvDev02;
					iIVId = R.id.ivDev02;
					break;
				case 3 :
					iTVId = R.id.tvDev03;
					iIVId = R.id.ivDev03;
					break;
				case 4 :
					iTVId = R.id.tvDev04;
					iIVId = R.id.ivDev04;
					break;
				case 5 :
					iTVId = R.id.tvDev05;
					iIVId = R.id.ivDev05;
					break;
				case 6 :
					iTVId = R.id.tvDev06;
					iIVId = R.id.ivDev06;
					break;
				case 7 :
					iTVId = R.id.tvDev07;
					iIVId = R.id.ivDev07;
					break;
				case 8 :
					iTVId = R.id.tvDev08;
					iIVId = R.id.ivDev08;
					break;
				case 9 :
					iTVId = R.id.tvDev09;
					iIVId = R.id.ivDev09;
					break;
				case 10 :
					iTVId = R.id.tvDev10;
					iIVId = R.id.ivDev10;
					break;
				case 11 :
					iTVId = R.id.tvDev11;
					iIVId = R.id.ivDev11;
					break;
				case 12 :
					iTVId = R.id.tvDev12;
					iIVId = R.id.ivDev12;
					break;
				case 13 :
					iTVId = R.id.tvDev13;
					iIVId = R.id.ivDev13;
					break;
				case 14 :
					iTVId = R.id.tvDev14;
					iIVId = R.id.ivDev14;
					break;
				case 15 :
					iTVId = R.id.tvDev15;
					iIVId = R.id.ivDev15;
					break;
				case 16 :
					iTVId = R.id.tvDev16;
					iIVId = R.id.ivDev16;
					break;
				case 17 :
					iTVId = R.id.tvDev17;
					iIVId = R.id.ivDev17;
					break;
				case 18 :
					iTVId = R.id.tvDev18;
					iIVId = R.id.ivDev18;
					break;
				case 19 :
					iTVId = R.id.tvDev19;
					iIVId = R.id.ivDev19;
					break;
				case 20 :
					iTVId = R.id.tvDev20;
					iIVId = R.id.ivDev20;
					break;
				case 21 :
					iTVId = R.id.tvDev21;
					iIVId = R.id.ivDev21;
					break;
				case 22 :
					iTVId = R.id.tvDev22;
					iIVId = R.id.ivDev22;
					break;
				case 23 :
					iTVId = R.id.tvDev23;
					iIVId = R.id.ivDev23;
					break;
				case 24 :
					iTVId = R.id.tvDev24;
					iIVId = R.id.ivDev24;
					break;
				case 25 :
					iTVId = R.id.tvDev25;
					iIVId = R.id.ivDev25;
					break;
				case 26 :
					iTVId = R.id.tvDev26;
					iIVId = R.id.ivDev26;
					break;
				case 27 :
					iTVId = R.id.tvDev27;
					iIVId = R.id.ivDev27;
					break;
				case 28 :
					iTVId = R.id.tvDev28;
					iIVId = R.id.ivDev28;
					break;
				case 29 :
					iTVId = R.id.tvDev29;
					iIVId = R.id.ivDev29;
					break;
				case 30 :
					iTVId = R.id.tvDev30;
					iIVId = R.id.ivDev30;
					break;
				case 31 :
					iTVId = R.id.tvDev31;
					iIVId = R.id.ivDev31;
					break;
				case 32 :
					iTVId = R.id.tvDev32;
					iIVId = R.id.ivDev32;
					break;
				case 33 :
					iTVId = R.id.tvDev33;
					iIVId = R.id.ivDev33;
					break;
				case 34 :
					iTVId = R.id.tvDev34;
					iIVId = R.id.ivDev34;
					break;
				case 35 :
					iTVId = R.id.tvDev35;
					iIVId = R.id.ivDev35;
					break;
				case 36 :
					iTVId = R.id.tvDev36;
					iIVId = R.id.ivDev36;
					break;
			}

			TextView tvDev = (TextView) dialogView.findViewById(iTVId);
			if (tvDev != null) {
				tvDev.setText(getChTitle(true, i));

				// The message carries the channel in what, the preview image id in arg1 and the
				// current sKey in arg2, for SnapshotHandler to check.
				Message msg = new Message();
				msg.what = i;
				msg.arg1 = iIVId;
				msg.arg2 = sKey;
				// Spreads the requests out, for example channel 3 is requested after 6 seconds.
				SnapshotHandler.sendMessageDelayed(msg, i * 2000);	//Delay: (Channel * 2 sec)
			}
			
			// Marks the live channel as selected when the dialog opens.
			if (mChannel == i) {
				showPreviewCheck(i, View.VISIBLE);
			}
		}

		((LinearLayout) dialogView.findViewById(R.id.llRow2)).setVisibility(iChNum > 2 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow3)).setVisibility(iChNum > 4 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow4)).setVisibility(iChNum > 6 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow5)).setVisibility(iChNum > 8 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow6)).setVisibility(iChNum > 10 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow7)).setVisibility(iChNum > 12 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow8)).setVisibility(iChNum > 14 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow9)).setVisibility(iChNum > 16 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow10)).setVisibility(iChNum > 18 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow11)).setVisibility(iChNum > 20 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow12)).setVisibility(iChNum > 22 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow13)).setVisibility(iChNum > 24 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow14)).setVisibility(iChNum > 26 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow15)).setVisibility(iChNum > 28 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow16)).setVisibility(iChNum > 30 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow17)).setVisibility(iChNum > 32 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow18)).setVisibility(iChNum > 34 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llDev02)).setVisibility(iChNum > 1 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev04)).setVisibility(iChNum > 3 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev06)).setVisibility(iChNum > 5 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev08)).setVisibility(iChNum > 7 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev10)).setVisibility(iChNum > 9 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev12)).setVisibility(iChNum > 11 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev14)).setVisibility(iChNum > 13 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev16)).setVisibility(iChNum > 15 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev18)).setVisibility(iChNum > 17 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev20)).setVisibility(iChNum > 19 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev22)).setVisibility(iChNum > 21 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev24)).setVisibility(iChNum > 23 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev26)).setVisibility(iChNum > 25 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev28)).setVisibility(iChNum > 27 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev30)).setVisibility(iChNum > 29 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev32)).setVisibility(iChNum > 31 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev34)).setVisibility(iChNum > 33 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev36)).setVisibility(iChNum > 35 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Gets the request parameters for channel i and starts a SnapTask. It passes the image id, the
	 * parameters and the key as strings, and logs any exception instead of throwing it.
	 */
	private void getSnapshot(int i, int iImageId, int iKey) {
		String response = "";

		try {
			response = PelmetraLib.getSnapshotParam(liveDevice, i);
			snaptask = new SnapTask();
			PelmetraLib.executeAsyncTask(snaptask, new String[] {
				"" + iImageId, response, "" + iKey
			});
		}
		catch (Exception e) {
			PelmetraLib.ELog(this, "getSnapshot(" + i + ")", e);
		}
	}
	
	/**
	 * Puts a snapshot into its preview slot, only while the dialog is still open; a null bitmap
	 * shows the no-picture image.
	 */
	private void showPreview(int iImageId, Bitmap bitmap) {
		try {
			ImageView ivSnap = (ImageView) dialogView.findViewById(iImageId);
			if (ivSnap != null && selDeviceDialog.isShowing()) {
				if (bitmap == null) {
					ivSnap.setImageResource(R.drawable.pictures_no);
				}
				else {
					ivSnap.setImageBitmap(bitmap);
				}

				ivSnap.setScaleType(ScaleType.FIT_XY);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a tap on a preview image: it marks the tapped channel and, when the choice changes,
	 * unmarks the previous one, so exactly one channel stays marked. mChannel is untouched until
	 * OK.
	 */
	public void clickImage(View v) {
		int channel = getChByDevImage(v);
		showPreviewCheck(channel, View.VISIBLE);
		
		if (tmpVideoChannel != channel) {
			showPreviewCheck(tmpVideoChannel, View.GONE);
			tmpVideoChannel = channel;
		}
	}
	
	/**
	 * Maps a preview image view to its one-based channel; any other view id yields channel 1.
	 */
	private int getChByDevImage(View v) {
		int ch = 1;

		switch(v.getId()) {
			case R.id.ivDev01 :
				ch = 1;
				break;
			case R.id.ivDev02 :
				ch = 2;
				break;
			case R.id.ivDev03 :
				ch = 3;
				break;
			case R.id.ivDev04 :
				ch = 4;
				break;
			case R.id.ivDev05 :
				ch = 5;
				break;
			case R.id.ivDev06 :
				ch = 6;
				break;
			case R.id.ivDev07 :
				ch = 7;
				break;
			case R.id.ivDev08 :
				ch = 8;
				break;
			case R.id.ivDev09 :
				ch = 9;
				break;
			case R.id.ivDev10 :
				ch = 10;
				break;
			case R.id.ivDev11 :
				ch = 11;
				break;
			case R.id.ivDev12 :
				ch = 12;
				break;
			case R.id.ivDev13 :
				ch = 13;
				break;
			case R.id.ivDev14 :
				ch = 14;
				break;
			case R.id.ivDev15 :
				ch = 15;
				break;
			case R.id.ivDev16 :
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
	 * Shows or hides the check and mask overlays of one channel's preview; a channel outside 1 to
	 * 36 leaves both ids at zero, so no view is found.
	 */
	private void showPreviewCheck(int channel, int visibility) {
		int checkImageId = 0, maskImageId = 0;

		switch(channel) {
		case 1 :
			checkImageId = R.id.ivDev01Check;
			maskImageId = R.id.ivDev01Mask;
			break;
		case 2 :
			checkImageId = R.id.ivDev02Check;
			maskImageId = R.id.ivDev02Mask;
			break;
		case 3 :
			checkImageId = R.id.ivDev03Check;
			maskImageId = R.id.ivDev03Mask;
			break;
		case 4 :
			checkImageId = R.id.ivDev04Check;
			maskImageId = R.id.ivDev04Mask;
			break;
		case 5 :
			checkImageId = R.id.ivDev05Check;
			maskImageId = R.id.ivDev05Mask;
			break;
		case 6 :
			checkImageId = R.id.ivDev06Check;
			maskImageId = R.id.ivDev06Mask;
			break;
		case 7 :
			checkImageId = R.id.ivDev07Check;
			maskImageId = R.id.ivDev07Mask;
			break;
		case 8 :
			checkImageId = R.id.ivDev08Check;
			maskImageId = R.id.ivDev08Mask;
			break;
		case 9 :
			checkImageId = R.id.ivDev09Check;
			maskImageId = R.id.ivDev09Mask;
			break;
		case 10 :
			checkImageId = R.id.ivDev10Check;
			maskImageId = R.id.ivDev10Mask;
			break;
		case 11 :
			checkImageId = R.id.ivDev11Check;
			maskImageId = R.id.ivDev11Mask;
			break;
		case 12 :
			checkImageId = R.id.ivDev12Check;
			maskImageId = R.id.ivDev12Mask;
			break;
		case 13 :
			checkImageId = R.id.ivDev13Check;
			maskImageId = R.id.ivDev13Mask;
			break;
		case 14 :
			checkImageId = R.id.ivDev14Check;
			maskImageId = R.id.ivDev14Mask;
			break;
		case 15 :
			checkImageId = R.id.ivDev15Check;
			maskImageId = R.id.ivDev15Mask;
			break;
		case 16 :
			checkImageId = R.id.ivDev16Check;
			maskImageId = R.id.ivDev16Mask;
			break;
		case 17 :
			checkImageId = R.id.ivDev17Check;
			maskImageId = R.id.ivDev17Mask;
			break;
		case 18 :
			checkImageId = R.id.ivDev18Check;
			maskImageId = R.id.ivDev18Mask;
			break;
		case 19 :
			checkImageId = R.id.ivDev19Check;
			maskImageId = R.id.ivDev19Mask;
			break;
		case 20 :
			checkImageId = R.id.ivDev20Check;
			maskImageId = R.id.ivDev20Mask;
			break;
		case 21 :
			checkImageId = R.id.ivDev21Check;
			maskImageId = R.id.ivDev21Mask;
			break;
		case 22 :
			checkImageId = R.id.ivDev22Check;
			maskImageId = R.id.ivDev22Mask;
			break;
		case 23 :
			checkImageId = R.id.ivDev23Check;
			maskImageId = R.id.ivDev23Mask;
			break;
		case 24 :
			checkImageId = R.id.ivDev24Check;
			maskImageId = R.id.ivDev24Mask;
			break;
		case 25 :
			checkImageId = R.id.ivDev25Check;
			maskImageId = R.id.ivDev25Mask;
			break;
		case 26 :
			checkImageId = R.id.ivDev26Check;
			maskImageId = R.id.ivDev26Mask;
			break;
		case 27 :
			checkImageId = R.id.ivDev27Check;
			maskImageId = R.id.ivDev27Mask;
			break;
		case 28 :
			checkImageId = R.id.ivDev28Check;
			maskImageId = R.id.ivDev28Mask;
			break;
		case 29 :
			checkImageId = R.id.ivDev29Check;
			maskImageId = R.id.ivDev29Mask;
			break;
		case 30 :
			checkImageId = R.id.ivDev30Check;
			maskImageId = R.id.ivDev30Mask;
			break;
		case 31 :
			checkImageId = R.id.ivDev31Check;
			maskImageId = R.id.ivDev31Mask;
			break;
		case 32 :
			checkImageId = R.id.ivDev32Check;
			maskImageId = R.id.ivDev32Mask;
			break;
		case 33 :
			checkImageId = R.id.ivDev33Check;
			maskImageId = R.id.ivDev33Mask;
			break;
		case 34 :
			checkImageId = R.id.ivDev34Check;
			maskImageId = R.id.ivDev34Mask;
			break;
		case 35 :
			checkImageId = R.id.ivDev35Check;
			maskImageId = R.id.ivDev35Mask;
			break;
		case 36 :
			checkImageId = R.id.ivDev36Check;
			maskImageId = R.id.ivDev36Mask;
			break;
		}
		
		ImageView check = (ImageView) dialogView.findViewById(checkImageId);
		if (check != null) {
			check.setVisibility(visibility);
		}
		
		ImageView mask = (ImageView) dialogView.findViewById(maskImageId);
		if (mask != null) {
			mask.setVisibility(visibility);
		}
	}

	/**
	 * Label for a channel on multi-channel devices: the device's custom title at index CH when it
	 * is set and not empty, otherwise "CH" and the number. Any failure reading the title falls
	 * back to the number. Single-channel devices get an empty label.
	 */
	private String getChTitle(boolean bCustom, int CH) {
		if (liveDevice.VideoChNum > 1) {
			try {
				if (bCustom && liveDevice.ChannelTitle[CH] != null && !liveDevice.ChannelTitle[CH].equals(""))
					return liveDevice.ChannelTitle[CH];
			}
			catch (Exception e) {
			}

			return "CH" + (CH);
		}

		return "";
	}

	/**
	 * Back goes up a level first and leaves only from YEAR mode.
	 */
	public void onBackPressed() {
		clickIvsBack();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Dismisses the loading dialog so it is not left attached to the destroyed window.
	 */
	public void onDestroy() {
		super.onDestroy();

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/**
	 * Runs the closing transition that pairs with the call made in onCreate.
	 */
	public void finish() {
		super.finish();
		
		PelmetraLib.TranslateAnimation(this, false);
	}

	/**
	 * Re-reads the orientation, which reloads the period in the matching view, served from the
	 * cache when it was already loaded.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getScreenOrientation();
	}

	/**
	 * Records the orientation, shows either the header, list and bottom bar or the graph pager,
	 * and in landscape stores the display size for new graph pages. It ends with loadNewRecord, so
	 * every call redraws the current period.
	 */
	private void getScreenOrientation() {
		bPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

		//Header.
		llHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);

		//List view.
		llListTitle.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		llBottomBar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
		lvIvsList.setVisibility(bPortrait ? View.VISIBLE : View.GONE);

		//Graph view.
		vpIvsGraphView.setVisibility(bPortrait ? View.GONE : View.VISIBLE);
		if (!bPortrait) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			ScreenWidth = dm.widthPixels;
			ScreenHeight = dm.heightPixels;
		}

		loadNewRecord();
	}
	/**
	 * Adapter over mCounts, which it reads at every call; recycled row views are reused and only
	 * their three texts are reset.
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

			if (v == null) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
				v = mLayoutInflater.inflate(R.layout.device_ivs_list_item, null);
			}

			Counts c = (Counts) getItem(position);

			((TextView) v.findViewById(R.id.ivs_subject)).setText(c.subject);
			((TextView) v.findViewById(R.id.ivs_in)).setText("" + c.in_count);
			((TextView) v.findViewById(R.id.ivs_out)).setText("" + c.out_count);

			return v;
		}
	}

	/**
	 * Runs one count query for the current mode, channel and flow direction. On success the inflow
	 * reply starts the outflow query, and the outflow reply is parsed, cached and shown. The
	 * queries run in sequence because they share LoadKey and the two reply fields.
	 */
	private class IvsCountTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String response = null;

			try {
				String type = "";
				// The query type follows the mode: months for YEAR, days for MONTH, hours for DAY.
				if (mDataType == YEAR) {
					type = "count_month";
				}
				else if (mDataType == MONTH) {
					type = "count_day";
				}
				else {
					type = "count_hour";
				}

				String item = (LoadKey == IN_FLOW) ? "Inflow" : "Outflow";
				// The start date is always the full yyyy-MM-dd of mCalendar with the dashes
				// replaced by URL-encoded spaces.
				String s_date = sDayFormat.format(mCalendar.getTime());
				s_date = s_date.replace("-", "%20");

				response = "http://" + liveDevice.URI + "/cgi-bin/power/NetworkBk.cgi?action=query&hdd_num=255&type=" + type + "&channel=" + mChannel + "&item=" + item + "&start_time=" + s_date;
				response = PelmetraLib.GetHttpResponseQuick(response, liveDevice.LoginAuth, null);
			}
			catch (Exception e) {
				// Any failure becomes a null result, which onPostExecute treats as no data.
				response = null;
			}

			return response;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(String result) {
			// Hidden rather than dismissed, since the same dialog is shown again for the outflow
			// query and later loads.
			if (loadingDialog != null) {
				loadingDialog.hide();
			}

			// A 408 status recorded by the library means the request timed out: show an alert and
			// zero rows, and skip the outflow query.
			if (PelmetraLib.iResponseStatusCode == 408) {
				PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);

				showEmptyCount();

				return;
			}

			if (result == null || PelmetraLib.isErrNoToast(result)) {
				showEmptyCount();
				return;
			}

			// The inflow reply is stored first and the same task type runs again for the outflow
			// direction, so setRecordData always sees both replies.
			if (LoadKey == IN_FLOW) {
				inResult = result;		//Load IN_FLOW finish, then load out flow.
				LoadKey = OUT_FLOW;
				loadIvsCountTask();
			}
			else {
				outResult = result;

				setRecordData();
				showIvsView();
			}
		}
	}

	/**
	 * One row of the list or graph: its label plus the inflow and outflow counts.
	 */
	public static class Counts {
		public String subject;
		public int in_count, out_count;
	}

	/**
	 * Downloads one preview image. iv and key are set in the background step and read in
	 * onPostExecute, which AsyncTask runs after it.
	 */
	private class SnapTask extends AsyncTask<String, Integer, byte[]> {
		int iv = 0, key = 0;

		@Override
		protected byte[] doInBackground(String... sUrl) {
			try {
				iv = Integer.parseInt(sUrl[0], 10);
				// The parameters from getSnapshotParam are appended to the image query as they
				// are.
				String url = "http://" + liveDevice.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + sUrl[1];
				key = Integer.parseInt(sUrl[2], 10);

				return PelmetraLib.GetHttpBitmap(url, liveDevice.LoginAuth);
			}
			catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			try {
				// Drops results from an earlier dialog opening, whose key no longer equals sKey.
				if (key == sKey) {
					Bitmap bitmap = null;
	
					// A reply containing "ERROR:" is not decoded, so the preview falls back to the
					// no-picture image.
					if (result != null && PelmetraLib.ByteToString(result).indexOf("ERROR:") == -1) {
						bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
					}
					showPreview(iv, bitmap);
				}
			}
			catch (Exception e) {
				Log.e(TAG, "e="+e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the deferred page change: page 0 steps back and page 2 steps forward, and each reload
	 * rebuilds the pager with the new period in the middle.
	 */
	@SuppressLint("HandlerLeak")
	private Handler changePageHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			super.handleMessage(msg);

			if(msg.what==0){
				clickIvsBackward();
			}else if(msg.what==2){
				clickIvsForward();
			}
		}
	};

	/**
	 * Requests a channel's snapshot when its delay runs out, but only while the dialog is open and
	 * the message's key still matches sKey.
	 */
	@SuppressLint("HandlerLeak")
	private Handler SnapshotHandler = new Handler() {
		public void handleMessage(Message msg) {
			int reflashKey = msg.arg2;

			if (selDeviceDialog.isShowing() && reflashKey == sKey) {
				int i = msg.what;
				int iImageId = msg.arg1;

				getSnapshot(i, iImageId, reflashKey);
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Asks the device for each channel's video source type and stores in IsNvrCh whether it is
	 * "IP". IsHybridGotCapability is set even when the request failed, so onCreate does not query
	 * again for this device.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String response = null;

			try {
				response = "http://" + liveDevice.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(liveDevice.VideoChNum);
				response = PelmetraLib.GetHttpResponseQuick(response, liveDevice.LoginAuth , liveDevice ) ;
			}
			catch (Exception e) {
				response = null;
			}

			return response ;
		}

		@Override
		protected void onPostExecute(String result) {
			if ( result != null && liveDevice.IsHybrid ) {
				liveDevice.IsNvrCh = new boolean[liveDevice.VideoChNum] ;
				String str = null;

				for (int ch=0 ; ch < liveDevice.VideoChNum ; ch++) {
					str = PelmetraLib.getCgiVal(result, "Capability.Video.SourceType.CH" + (ch+1) + "=");
					liveDevice.IsNvrCh[ch] = str.equals("IP") ? true : false;
				}
			}

			liveDevice.IsHybridGotCapability = true ;
		}
	}
}
