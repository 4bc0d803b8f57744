/*
 * Shows a paged, scrollable log of push notifications fetched from a log server, inside the left
 * panel of the PlaybackHd activity, and opens live or download playback for entries whose device
 * is known locally. On creation it resolves a push token and, if one exists, calls refresh(),
 * which fetches a server key (GetKeyTask), derives a session id from it and then requests the
 * first page (GetPushLogTask). ParsePushLog turns each page into rows and remembers the last
 * serial id as the cursor for the next page. The scroll view's touch listener drives
 * pull-to-refresh and, on upward drags, a delayed end-of-list check that loads further pages.
 * Tapping a row copies the matching device's details into a LiveOO and hands it to playback.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class PlaybackHd_PushServerLog implements TypeDefine{
	public PlaybackHd parent;
	private Context mContext;	
	private SharedPreferences settings;
	private ImageView ivDivider;

	private GetKeyTask getKeyTask;
	private GetPushLogTask getPushLogTask;
	private	static String DeviceMAC = "";
	
	/**
	 * The same string is both the system property name and its default, so setting a property of
	 * that name changes the host used by both requests.
	 */
	private final static String SMS_SERVER = "smslog.example";
	/**
	 * TokenID, SessionID and DeviceMAC are static, so their values are shared by every instance of
	 * this class.
	 */
	private static String TokenID = "";	
	private static String SessionID = "";
	/**
	 * Paging cursor sent as serid: "0" asks for the first page, and after each page it holds the
	 * first field of that page's last entry.
	 */
	private String SerialId = "0";
	private boolean KeyRetried = false;
	/**
	 * Replaced in the constructor by 20 or 10; the same value is sent as page_size and compared
	 * with the returned count to detect the last page.
	 */
	private int ItemsPerPage = 12;
	private final static int MAX_ITEM_NUM = 120;
	
	private LinearLayout llContentList;
	private ScrollView svContentList;
	/**
	 * Parallel arrays indexed by position in the whole list; each row's view id is set to that
	 * index so the row touch listener can find its PushOO.
	 */
	private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];
	private PushOO[] po = new PushOO[MAX_ITEM_NUM];
	
	// for onTouch() tmp data
	private boolean touchEditFlag = false;
	private int editSelectedIndex = 0;
	
	//拉下更新
	private LinearLayout llRefresh;
	/**
	 * Zero means no baseline yet for the current drag; it is reset to zero on ACTION_UP and
	 * ACTION_CANCEL.
	 */
	private int ScrollDownY = 0;
	private int AllCount = 0;
	/**
	 * Starts true so no scroll-triggered page load can start before the first page has been
	 * parsed.
	 */
	private boolean LoadingFlag = true;	
	private boolean AllLoadedFlag = false;	
	private	ImageView ivDropIcon;
	private TextView tvDropText;
	private boolean DoingScrollDown = false;
	private boolean ScrollToRefresh = false;	
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private int mRefreshState = TAP_TO_REFRESH;
	    
	private float scale;
	private int fillParent, wrapContent;
	private LinearLayout.LayoutParams A_ITEM, B_TITLE, B_PLAY, B_PLAY_IM, C_INFO, C1_MSG, C2_TIME, D_DIVIDER, Z_ITEM;

	public PlaybackHd_PushServerLog(Context context) {
		parent = (PlaybackHd) context;
		mContext = context;
		PelmetraLib.TranslateAnimation(parent, true);
	
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// A null token means no push registration or no live HTTP push connection, and the panel
		// closes before any request is made.
		settings = mContext.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		TokenID = getPrefTokenId();
		if(TokenID == null) {
			PelmetraLib.showToast(mContext, R.string.push_server_disconn);
			finish();
			return;
		}
		
		prepareLayout();
		// HD mode gets 20 entries per page, otherwise 10.
		ItemsPerPage = DeviceList.HD_MODE ? 20 : 10;		
		llContentList = (LinearLayout) findViewById(R.id.llTriggerList);
		svContentList = (ScrollView) findViewById(R.id.svContentList);
		svContentList.setOnTouchListener(touchScrollView);
		DeviceMAC = PelmetraLib.getPhoneMac(mContext);
		refresh();
	}
	
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "PVLog", msg);
	}
	
	/**
	 * Resets all paging state and rebuilds the header, divider and loading row, then cancels any
	 * running tasks so a stale response cannot append rows to the new list. The chain always
	 * restarts from the key request, so each refresh gets a new session id.
	 */
	private void refresh() {
		if (llContentList != null) {
			llContentList.removeAllViews();			
			LoadingFlag = true;
			AllLoadedFlag = false;
			AllCount = 0;
			SerialId = "0";
			prepareRefreshSpace();
			if (getKeyTask != null)
				getKeyTask.cancel(true);
			if (getPushLogTask != null)
				getPushLogTask.cancel(true);
			KeyRetried = false;
			getKeyTask = new GetKeyTask();
			PelmetraLib.executeAsyncTask(getKeyTask, 0);
		}
	}
	
	/**
	 * Builds the pull-down header (arrow and text), a divider, and the "loading" row llRefresh
	 * that ParsePushLog later removes and re-adds at the list's end. The two rotations flip the
	 * arrow by 180 degrees and back in 250 ms and keep their final angle.
	 */
	private void prepareRefreshSpace() {
		try {
			// 拉下頭上箭頭
			LinearLayout.LayoutParams llHead;
			LinearLayout.LayoutParams head1_space, head3_text;

			mFlipAnimation = new RotateAnimation(0, -180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mFlipAnimation.setDuration(250);
			mFlipAnimation.setFillAfter(true);

			mReverseFlipAnimation = new RotateAnimation(-180, 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseFlipAnimation.setDuration(250);
			mReverseFlipAnimation.setFillAfter(true);

			LinearLayout llS = new LinearLayout(mContext);
			llS.setOrientation(LinearLayout.HORIZONTAL);
			llHead = new LinearLayout.LayoutParams(wrapContent, dpToPx(180));
			llHead.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
			llHead.gravity = Gravity.CENTER_HORIZONTAL;

			ivDropIcon = new ImageView(mContext);
			ivDropIcon.setId(901);
			ivDropIcon.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			head1_space = createParam(wrapContent, wrapContent);
			head1_space.gravity = Gravity.BOTTOM;
			head1_space.rightMargin = dpToPx(20);
			llS.addView(ivDropIcon, head1_space);

			tvDropText = new TextView(mContext);
			tvDropText.setId(902);
			tvDropText.setTextColor(mContext.getResources().getColor(R.color.title_text));
			tvDropText.setTextSize(18);
			tvDropText.setText(R.string.txtPullDownToRefresh);
			tvDropText.setSingleLine(true);
			head3_text = createParam(wrapContent, wrapContent);
			head3_text.setMargins(0, 0, 0, dpToPx(3));
			head3_text.gravity = Gravity.BOTTOM;
			llS.addView(tvDropText, head3_text);

			// The header is added first and the list padding is then set negative so that it
			// starts hidden above the top edge.
			llContentList.addView(llS, llHead);
			setContentListPadding(0);

			ivDivider = new ImageView(mContext);
			ivDivider.setId(999);
			ivDivider.setBackgroundResource(R.drawable.device_item_divider);
			llContentList.addView(ivDivider, D_DIVIDER);

			llRefresh = new LinearLayout(mContext);
			llRefresh.setOrientation(LinearLayout.HORIZONTAL);
			Z_ITEM = new LinearLayout.LayoutParams(wrapContent, dpToPx(72));
			Z_ITEM.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
			Z_ITEM.gravity = Gravity.CENTER_HORIZONTAL;

			ProgressBar bar = new ProgressBar(mContext);
			bar.setId(903);
			LinearLayout.LayoutParams head2_prog = createParam(dpToPx(24), dpToPx(24));
			head2_prog.setMargins(0, dpToPx(2), 0, 0);
			head2_prog.gravity = Gravity.TOP;
			llRefresh.addView(bar, head2_prog);

			TextView tvRefreshText = new TextView(mContext);
			tvRefreshText.setId(904);
			tvRefreshText.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));
			tvRefreshText.setTextSize(18);
			tvRefreshText.setText(R.string.loading);
			tvRefreshText.setSingleLine(true);
			head3_text = createParam(wrapContent, wrapContent);
			head3_text.setMargins(dpToPx(6), 0, 0, 0);
			head3_text.gravity = Gravity.TOP;
			llRefresh.addView(tvRefreshText, head3_text);

			llContentList.addView(llRefresh, Z_ITEM);

		} catch (Exception e) {
			LOG(LL.E, "prepareRefreshSpace e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Negative drag distances are clamped to 0, then 192dp is subtracted, about the header height
	 * (180dp plus 5dp margins above and below) plus the 1dp divider. So padding 0 hides the
	 * header, and a drag of h pixels reveals h pixels of it.
	 */
	private void setContentListPadding(int padding) {
		if (llContentList != null) {
			if (padding < 0)
				padding = 0;
			padding += dpToPx(-192);
			llContentList.setPadding(llContentList.getPaddingLeft(), padding,
					llContentList.getPaddingRight(),
					llContentList.getPaddingBottom());
		}
	}
	
	/**
	 * Returns false for every event so the ScrollView still performs its own scrolling alongside
	 * the pull-to-refresh handling.
	 */
	private View.OnTouchListener touchScrollView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			try{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					// The first MOVE of a gesture only records the baseline; DOWN is not used for
					// this.
					if (ScrollDownY == 0) {
						ScrollDownY = (int) event.getY();
						return false;
					}
					int max = dpToPx(30);
					int h = (int) event.getY() - ScrollDownY;
					// A pull starts only when the finger has moved more than 30dp down while the
					// view is scrolled to the very top; the baseline is then moved to the current
					// point so the header reveal starts from zero.
					if (!DoingScrollDown && (h > max || h < (-max))) {
						if (h > max)
							if (svContentList.getScrollY() == 0) {
								DoingScrollDown = true;
								ScrollDownY = (int) event.getY();
								h = 0;
							}
					}
					if (DoingScrollDown) {
						setContentListPadding(h);
						// Release-to-refresh needs twice the start distance plus any scroll
						// offset. Example: with density 2, max is 60px, so at scrollY 0 the drag
						// must exceed 120px.
						ScrollToRefresh = (h > (max * 2 + svContentList
								.getScrollY()));
						if (h > max) {
							tvDropText
									.setText(ScrollToRefresh ? R.string.txtReleaseToRefresh : R.string.txtPullDownToRefresh);
							if (ScrollToRefresh
									&& mRefreshState != RELEASE_TO_REFRESH) {
								ivDropIcon.clearAnimation();
								ivDropIcon.startAnimation(mFlipAnimation);
								mRefreshState = RELEASE_TO_REFRESH;
							} else if (!ScrollToRefresh
									&& mRefreshState != PULL_TO_REFRESH) {
								if (mRefreshState == RELEASE_TO_REFRESH) {
									ivDropIcon.clearAnimation();
									ivDropIcon
											.startAnimation(mReverseFlipAnimation);
								}
								mRefreshState = PULL_TO_REFRESH;
							}
						} else {
							ScrollToRefresh = false;
							mRefreshState = TAP_TO_REFRESH;
						}
					}
					// An upward drag of more than 10px, with no pull in progress, more pages
					// available and no load running, checks whether the list end is visible.
					if (!DoingScrollDown && !AllLoadedFlag && !LoadingFlag) {
						if ((ScrollDownY - event.getY()) > 10)
							checkScrollEnd();
					}
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					ScrollDownY = 0;
					// On release the header is hidden again; refresh() runs only if the drag
					// passed the release threshold, otherwise the view scrolls back to the top.
					if (DoingScrollDown) {
						setContentListPadding(0);
						if (ScrollToRefresh)
							refresh();
						else
							svContentList.scrollTo(0, 0);
					}
					ScrollToRefresh = false;
					DoingScrollDown = false;
					break;

				default:
					break;
				}
			}catch (Exception e) {
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
			}
			return false;
		}
	};
	
	/**
	 * Checks twice, at about 200 ms and 600 ms, so the position is read again after the scroll has
	 * moved further; each check is posted to the handler so view measurements are read on the
	 * thread the handler belongs to.
	 */
	private void checkScrollEnd() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * Created with no looper argument, so it runs its messages on the looper of the thread that
	 * builds this object.
	 */
	Handler checkScrollEndHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// LoadingFlag, which GetPushLog sets at once, keeps the second delayed message from
			// starting a duplicate request.
			if (!AllLoadedFlag && !LoadingFlag) {
				// Distance from the bottom of the visible area to the bottom of the loading row; a
				// value under 72dp, that row's height, means the row is in view.
				int diff = llRefresh.getBottom() - (svContentList.getHeight() + svContentList.getScrollY());
				if(diff < dpToPx(72))
					GetPushLog();
				else
					LOG(LL.W, "diff=" + diff + "  < " + dpToPx(72) + "  no call!!!");
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void GetPushLog() {
		LoadingFlag = true;
		getPushLogTask = new GetPushLogTask();
		PelmetraLib.executeAsyncTask(getPushLogTask, 0);
	}

	/**
	 * Expects "list.count=N" and N lines "list.i=" whose values are split on "&": field 0 serial,
	 * 1 MAC, 3 Base64 title, 5 Base64 message, 9 seconds since 1970, 11 play method, 12 channel.
	 * Any exception stops parsing but clears LoadingFlag and restores the loading row so scrolling
	 * can retry.
	 */
	private void ParsePushLog(String response) {
		try {
			int count = Integer.parseInt(PelmetraLib.getCgiVal(response + "\n", "list.count="));
			int indexCount;
			
			llContentList.removeView(llRefresh); //remove refresh
			String strResult = response;
			
			// A short page marks the end; "No data" appears only when the very first page (serid
			// "0") is empty.
			if(count < ItemsPerPage) {
				AllLoadedFlag = true;
				if(count == 0 && SerialId.equals("0")) { //No Data
					TextView NoData = new TextView(mContext);
					NoData.setId(601);
					NoData.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));
					NoData.setTextSize(18);
					NoData.setText(R.string.noData);
					LinearLayout.LayoutParams title = createParam(wrapContent, wrapContent);
					title.setMargins(0, dpToPx(140), 0, 0);
					title.gravity = Gravity.CENTER;
					llContentList.addView(NoData, title);
				}
			} 
						
			for(int i=1;i<=count;i++) {				
				// Global slot for this entry; for example with AllCount 20 the first entry of a
				// page goes to slot 20. Slots stop at MAX_ITEM_NUM (120), which also ends paging.
				indexCount = AllCount + i - 1;
				if(indexCount >= MAX_ITEM_NUM) {
					AllLoadedFlag = true;
					break;
				}
				
				String[] part = PelmetraLib.getCgiVal(strResult + "\n", "list." + i + "=").split("&");
				// The last entry's serial becomes the cursor for the next page request.
				if(i == count) SerialId = part[0];
				part[3] = Base64CoderPush.decodeString(part[3]);
				part[5] = Base64CoderPush.decodeString(part[5]);
				part[9] = PelmetraLib.getTimeFrom1970Secs(part[9]);				
				String[] info = {};
				
				po[indexCount] = new PushOO();
				po[indexCount].VideoTitle = part[3];
				po[indexCount].PlayMethod = part[11];
				po[indexCount].MAC = part[1];
				po[indexCount].StartTime = part[9];
				po[indexCount].VideoChannel = Integer.parseInt(part[12]);
				LOG(LL.D, "["+indexCount+"]="+part[3]+", msg="+part[5]+", MAC="+po[indexCount].MAC);
				
				// Only these two play methods look up a local device; other entries stay
				// unplayable and get no play button.
				if(po[indexCount].PlayMethod.equals("DownloadPlayBack") || po[indexCount].PlayMethod.equals("Live")) {
					info = settings.getString("CLOUD_DEV_LIST", "").split("###DEVICE###");

					// Entries after the first separator are devices; field 5 is matched against
					// the entry's MAC without regard to case, and fields 1-4 give user, password,
					// address and port.
					if(info.length >= 2) {
						for (int ii = 1; ii < info.length; ii++) {
							String[] dev = info[ii].split("@@@FIELD@@@");							
							if(dev[5].equalsIgnoreCase(po[indexCount].MAC)) {
								po[indexCount].CanPlay = true;
								po[indexCount].IsCloud = true;
								po[indexCount].VideoUser = dev[1];
								po[indexCount].VideoPass = dev[2];
								po[indexCount].VideoIp   = dev[3];
								po[indexCount].VideoPort = Integer.parseInt(dev[4]);
								po[indexCount].AudioEnable = dev[7].equals("true") ? true : false;
								po[indexCount].NewPushMethod = dev[10].equals("true") ? true : false;
								po[indexCount].uuid = dev[12];
								break;
							}
						}
					}
						
					info = settings.getString("PELMETRA_DEVICE_BY_ROWAN", "").split("###ROWAN###");					
					// The second device list is searched only when the first had no match, from
					// its last entry backwards; ListSelectedIndex is the position counted from
					// zero after the leading piece before the first separator.
					if(po[indexCount].IsCloud == false && info.length >= 2) {
						for (int ii = info.length - 1; ii > 0; ii--) {
							String[] dev = info[ii].split("@@@ROWAN@@@");
							if(dev[5].equalsIgnoreCase(po[indexCount].MAC)) {
								po[indexCount].CanPlay = true;
								po[indexCount].VideoUser = dev[1];
								po[indexCount].VideoPass = dev[2];
								po[indexCount].VideoIp   = dev[3];
								po[indexCount].VideoPort = Integer.parseInt(dev[4]);
								po[indexCount].AudioEnable = dev[7].equals("true") ? true : false;
								po[indexCount].NewPushMethod = dev[10].equals("true") ? true : false;
								po[indexCount].ListSelectedIndex = ii - 1;
								break;
							}
						}
					}						
				}
				
				llListItem[indexCount] = new LinearLayout(mContext);
				llListItem[indexCount].setId(indexCount);
				llListItem[indexCount].setOrientation(LinearLayout.VERTICAL);
				// Every row gets the touch listener, but contentTouchDown and contentTouchUp act
				// only on rows whose CanPlay is set.
				llListItem[indexCount].setOnTouchListener(touchContentToPlay);
				llListItem[indexCount].setVisibility(View.VISIBLE);

				LinearLayout llS = new LinearLayout(mContext);
				llS.setOrientation(LinearLayout.HORIZONTAL);								
				
				TextView title = new TextView(mContext);      
				title.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));
				title.setTextSize(20);
				title.setText(part[3]);
				title.setSingleLine(true);
				llS.addView(title, B_TITLE);

				if(po[indexCount].CanPlay) {					
					LinearLayout SubHead = new LinearLayout(mContext);
					SubHead.setBackgroundResource(R.drawable.btn_push_server_play);
					SubHead.setGravity(Gravity.CENTER);
					ImageView PlayIcon = new ImageView(mContext);
					PlayIcon.setImageResource(R.drawable.push_server_play_btn);
					SubHead.addView(PlayIcon, B_PLAY_IM);
					llS.addView(SubHead, B_PLAY);
				}
				
				llListItem[indexCount].addView(llS, C_INFO);

				llS = new LinearLayout(mContext);
				llS.setOrientation(LinearLayout.HORIZONTAL);

				TextView msg = new TextView(mContext);      
				msg.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				msg.setTextSize(16);
				msg.setText(part[5]);
				msg.setSingleLine(true);
				llS.addView(msg, C1_MSG);

				TextView tv = new TextView(mContext);      
				tv.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				tv.setTextSize(12);
				tv.setText(part[9]);
				tv.setSingleLine(true);
				llS.addView(tv, C2_TIME);				
				llListItem[indexCount].addView(llS, C_INFO);

				llContentList.addView(llListItem[indexCount], A_ITEM);

				ivDivider = new ImageView(mContext);				
				ivDivider.setBackgroundResource(R.drawable.device_item_divider);
				llContentList.addView(ivDivider, D_DIVIDER);
			}
			// LoadingFlag is cleared only after all rows are added, and the loading row goes back
			// to the end only while more pages may exist.
			AllCount += count;
			LoadingFlag = false;			
			if(!AllLoadedFlag)
				llContentList.addView(llRefresh, Z_ITEM);

		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "ParsePushLog", e);
			LoadingFlag = false;
			// The getParent check avoids adding llRefresh twice when the failure came after it was
			// already re-added.
			if (!AllLoadedFlag && llRefresh.getParent() == null)
				llContentList.addView(llRefresh, Z_ITEM);
		}
	}

	private class GetKeyTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... idx_list) {
			try {			
				// The key request is keyed by the phone's MAC; any failure yields null, which
				// onPostExecute only logs.
				String strUri = "http://"+System.getProperty(SMS_SERVER, SMS_SERVER)+"/cgi-bin/GetKey.cgi";
				strUri += "?KEY=" + DeviceMAC;
				LOG(LL.V, "GetKeyTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri,null,null);
			} catch (Exception e) {
				LOG(LL.E, "GetKeyTask => Exception=" + e.toString());
				return null;
			}
		}

		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					LOG(LL.I, "GetKeyTask ServerKey received");	
					// Session id is Base64 of the MD5 of "MAC_key"; the log request is then sent
					// straight away, on the UI thread.
					SessionID = Base64Coder.encodeString(PelmetraLib.getMD5Str(DeviceMAC + "_" + strResult));
					LOG(LL.W, "GetKeyTask SessionID created");	
					GetPushLog();
				} else {
					LOG(LL.W, "GetKeyTask strResult = " + strResult);	
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetKeyTask doInBackground()", e);
			}
		}
	}
	
	/**
	 * Sends the current page size, token, cursor and session id; the response is parsed on the UI
	 * thread in onPostExecute.
	 */
	private class GetPushLogTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... idx_list) {
			try {						
				String strUri = "http://"+System.getProperty(SMS_SERVER, SMS_SERVER)+"/cgi-bin/smslog.cgi?action=get_log";
				strUri += "&page_size=" + ItemsPerPage;
				strUri += "&token_id=" + TokenID;
				strUri += "&serid=" + SerialId;
				strUri += "&SESSIONID=" + SessionID;
				strUri += "&app_id=";
				LOG(LL.V, "GetPushLogTask page_size=" + ItemsPerPage + "&serid=" + SerialId);
				return PelmetraLib.GetHttpResponse(strUri,null,null);
			} catch (Exception e) {
				LOG(LL.E, "GetPushLogTask => Exception=" + e.toString());
				return null;
			}
		}

		protected void onPostExecute(String strResult) {
			try {
				// A successful response clears KeyRetried, so a later failure may again fetch a
				// new key once.
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
					KeyRetried = false;
					ParsePushLog(strResult);
					return;
				} else {
					LOG(LL.W, "GetKeyTask strResult = " + strResult);
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetPushLogTask doInBackground()", e);
			}
			
			// request a new session key and retry once
			if (KeyRetried)
				return;
			// After a failed or error response a new key, and with it a new session id, is
			// requested once; a second failure in a row stops the chain.
			KeyRetried = true;
			getKeyTask = new GetKeyTask();
			PelmetraLib.executeAsyncTask(getKeyTask, 0);
		}
	}
	
	/**
	 * Must run before prepareRefreshSpace and ParsePushLog, because it sets scale used by dpToPx
	 * and the shared layout params those methods reuse.
	 */
	private void prepareLayout() {
		scale = mContext.getResources().getDisplayMetrics().density;
		wrapContent  = LinearLayout.LayoutParams.WRAP_CONTENT;
		fillParent   = LinearLayout.LayoutParams.FILL_PARENT;
		
		A_ITEM = createParam(fillParent, wrapContent);
		A_ITEM.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(3));
		
		B_TITLE = createParam(fillParent, dpToPx(28));
		B_TITLE.weight = 1;
		B_PLAY = createParam(dpToPx(75), dpToPx(28));
		B_PLAY_IM = createParam(dpToPx(48), dpToPx(20));
		
		C_INFO = createParam(fillParent, dpToPx(28));
		C1_MSG = createParam(fillParent, wrapContent); C1_MSG.weight = 1;
		C2_TIME = createParam(wrapContent, wrapContent);
		
		D_DIVIDER = createParam(fillParent, dpToPx(1));
	}
	
	private LinearLayout.LayoutParams createParam(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}
	
	/**
	 * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8px.
	 */
	private int dpToPx(int dp) {
		try {
			return (int) (dp * scale + 0.5f);
		} catch (RuntimeException e) { 
			PelmetraLib.ELog(mContext, " sc()", e);
		}catch (Exception e) { 
			PelmetraLib.ELog(mContext, " sc()", e);
		}
		return dp;
	}
	
	/**
	 * In HTTP push mode the stored token is used only while the stored connection flag is "true";
	 * otherwise the in-memory registration id is preferred over the stored one. Any exception
	 * returns null, which closes the panel.
	 */
	private String getPrefTokenId() {
		try{
			if(DeviceList.HttpPushFlag) {
				String http_conn_alive = settings.getString("HTTP_CONN_ALIVE", null);
				if (http_conn_alive != null && http_conn_alive.equals("true")) {
					return settings.getString("HTTP_TOKEN_ID", null);
				}
				else {
					return null;
				}		
			} else {
				if(EagleEyes.DevRegisterID != null)
					return EagleEyes.DevRegisterID;
				else
					return Push_Prefs.get(mContext).getString("deviceRegistrationID", null);
			}
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "getPrefTokenId()", e);
		}
		return null;
	}
	
	/**
	 * Highlights only playable rows, clears the cancel flag and remembers which row the gesture
	 * started on for contentTouchUp.
	 */
	private void contentTouchDown(int id) {   
		try {
			if(po[id].CanPlay)
				llListItem[id].setBackgroundColor(mContext.getResources().getColor(R.color.item_down_light_gray));
			touchEditFlag = false;
			editSelectedIndex = id;
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "contentTouchDown(" + id + ")", e);
		}
	}
	
	/**
	 * Always clears the highlight of the remembered row; playback starts only when the gesture was
	 * not cancelled and the row is playable.
	 */
	private void contentTouchUp() {
		try {
			int i = editSelectedIndex;
			llListItem[i].setBackgroundResource(0);				
			if(!touchEditFlag && po[i].CanPlay) {	
				LOG(LL.I, "contentTouchUp() editSelectedIndex = " + editSelectedIndex);			
				// Download playback passes device details, channel and list position through
				// parent.o and static fields of PlaybackHd, then opens the playback at the entry's
				// start time.
				if(po[i].PlayMethod.equals("DownloadPlayBack")) {
					LiveOO liveOO = new LiveOO();
					liveOO.IsCloud = po[i].IsCloud;
					liveOO.co.uuid = po[i].uuid;
					liveOO.co.Port = ""+po[i].VideoPort;
					liveOO.MAC    = po[i].MAC;
					liveOO.Title    = po[i].VideoTitle;
					liveOO.Username = po[i].VideoUser;
					liveOO.Password = po[i].VideoPass;
					liveOO.IP  = po[i].VideoIp;
					liveOO.Port = ""+po[i].VideoPort;
					liveOO.AudioEnable = ""+po[i].AudioEnable;				
					liveOO.NewPushMethod = po[i].NewPushMethod;
					// Cached info, when present, supplies the device's channel count.
					LiveOO _liveOO = LiveCacheInfo.GetCacheInfo(mContext, liveOO, false);
					if(_liveOO != null)
						liveOO.VideoChNum = _liveOO.VideoChNum;
					parent.o = liveOO;
					PlaybackHd.VideoChannel = po[i].VideoChannel;
					PlaybackHd.SelectedIndex = po[i].ListSelectedIndex; 
					parent.GoDownloadPlay(po[i].StartTime, null, false);
					
				} else {	
					LiveOO liveOO = new LiveOO();
					liveOO.Title = po[i].VideoTitle;
					// Port 80 is left out of the address; for example port 8080 gives
					// "address:8080".
					liveOO.URI = (po[i].VideoPort == 80) ? po[i].VideoIp : po[i].VideoIp + ":" + po[i].VideoPort;
					liveOO.Username = po[i].VideoUser;
					liveOO.Password = po[i].VideoPass;
					liveOO.AudioEnable  = po[i].AudioEnable + "";
					liveOO.TriggerChannel = po[i].VideoChannel;					
					// Basic-auth style credential: Base64 of "user:password".
					liveOO.LoginAuth = Base64Coder.encodeString(liveOO.Username + ":" + liveOO.Password);	
					if(po[i].IsCloud) {
						liveOO.IsCloud = true;
						liveOO.co = new CloudOO();
						liveOO.co.uuid = po[i].uuid;
						liveOO.co.Port = ""+po[i].VideoPort;
						PelmetraLib.updatePref(settings);
					}else {
						liveOO.IsCloud = false;
					}
					PelmetraLib.setLiveOO(liveOO);
					parent.startActivity(new Intent(mContext, LiveViewMobile.class)); 
				} 	
			}
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "contentTouchUp()", e);
		}
	}
	
	/**
	 * Returns true so the row receives the whole gesture; CANCEL falls through to UP to clear the
	 * highlight while touchEditFlag blocks playback.
	 */
	private View.OnTouchListener touchContentToPlay = new View.OnTouchListener() {
		public boolean onTouch(View vParams, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					contentTouchDown(vParams.getId());
					break;

				case MotionEvent.ACTION_CANCEL:
					touchEditFlag = true;
					// fall through
				case MotionEvent.ACTION_UP:
					contentTouchUp();
					break;
				}

			} catch (RuntimeException e) {
				PelmetraLib.ELog(mContext, "touchContentToPlay()", e);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "touchContentToPlay()", e);
			}
			return true;
		}
	};
	
	/**
	 * Plays the closing slide, then ends the parent activity.
	 */
	public void finish() {
		PelmetraLib.TranslateAnimation(parent, false);
		parent.rightFinish();
		parent.finish();
	}
	
	/**
	 * Views are found in the parent's left panel, not in a layout of this class.
	 */
	private View findViewById(int id) {
		return parent.findLeftViewById(id);
	}
}
