/*
 * Shows a paged list of push-notification log entries fetched from a log server, and opens live
 * view or playback when the user taps a playable entry. onCreate reads a token and builds shared
 * layout params, then refresh() clears the list, adds a hidden pull-down header and a loading row,
 * and starts GetKeyTask. The key is hashed into SessionID, and then GetPushLogTask fetches one
 * page after the SerialId cursor. ParsePushLog appends rows and re-adds the loading row while more
 * pages remain. A pull from the top past a threshold restarts from the first page, while an upward
 * drag near the bottom loads the next page; LoadingFlag and AllLoadedFlag gate both.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.playback.PlaybackDownload;

public class Push_ServerLog extends Activity implements TypeDefine
{
	/**
	 * Host of the log server; both tasks look it up as a system property of this same name and
	 * fall back to the name itself.
	 */
	private static final String SMS_SERVER = "logserver.example";
	/**
	 * Capacity of llListItem and pushItems; once the running row index reaches it, ParsePushLog
	 * stops adding rows and marks everything loaded, so at most 120 entries show.
	 */
	private static final int MAX_ITEM_NUM = 120;
	
	/**
	 * States of the pull-down header; mRefreshState holds one of them so the arrow flip animations
	 * play only when the state changes.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	
	
	/**
	 * Static, so these values outlive a single instance; TokenID is re-read in each onCreate and a
	 * null value closes the screen.
	 */
	private static String TokenID = "";
	private static String DeviceMAC = "";
	private static String SessionID = "";
	
	/**
	 * Serial id of the last entry already shown, sent as serid to get the following page; "0" asks
	 * for the first page and is restored by refresh().
	 */
	private String SerialId = "0";
	/**
	 * Page size sent to the server: 20 in HD mode, 12 otherwise; a reply with fewer entries than
	 * this is treated as the last page.
	 */
	private int ItemsPerPage = 12;
	
	private GetKeyTask getKeyTask;
	private GetPushLogTask getPushLogTask;
	/**
	 * Permits exactly one GetKeyTask re-run after a failed page fetch; it is cleared on a
	 * successful page and on refresh().
	 */
	private boolean KeyRetried = false;
	
	private SharedPreferences settings;
	
	private float scale;	// Density Scale
	private ScrollView svContentList;
	private LinearLayout llContentList;
	private LinearLayout llRefresh;
	private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];
	private PushOO[] pushItems = new PushOO[MAX_ITEM_NUM];
	private ImageView ivDivider;
	
	/**
	 * touchEditFlag is set when a row touch is cancelled so that lifting does not open anything;
	 * editSelectedIndex remembers which row went down.
	 */
	private boolean touchEditFlag = false;
	private int editSelectedIndex = 0;
	
	/**
	 * Y position the current drag is measured from; 0 means no anchor yet, so the first move event
	 * only records it.
	 */
	private int ScrollDownY = 0;	// Touch anchor Y
	/**
	 * AllCount is the number of entries added so far and is also the array offset for the next
	 * page's rows.
	 */
	private int AllCount = 0;
	/**
	 * True while a key or page request is in flight; it blocks scroll-end paging so no duplicate
	 * request starts.
	 */
	private boolean LoadingFlag = true;
	private boolean AllLoadedFlag = false;
	private boolean DoingScrollDown = false;
	private boolean ScrollToRefresh = false;
	
	private RotateAnimation mReverseFlipAnimation;
	private RotateAnimation mFlipAnimation;
	private int mRefreshState = TAP_TO_REFRESH;
	private ImageView ivDropIcon;
	private TextView tvDropText;
	
	/**
	 * Lets an outside touch close the window only once; it is cleared before finish so later
	 * events do not call finish again.
	 */
	private boolean TouchOutsizeToClose = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			PelmetraLib.TranslateAnimation(Push_ServerLog.this, true);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// HD mode uses its own layout with a close icon, while mobile uses a themed layout
			// with a back arrow; both only finish the activity.
			if (DeviceList.HD_MODE)
			{
				setContentView(R.layout.push_server_log_hd);
				
				ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
		    	ivWinClose.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
			else	// Mobile
			{
				setTheme(R.style.MobileActEmpty);
				PelmetraLib.SetStatusBarBgColor(Push_ServerLog.this);
				setContentView(R.layout.push_server_log);
				
				ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
				ivBack.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
			
			settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			// Without a token the log cannot be queried, so a toast is shown and the screen closes
			// before any layout work.
			TokenID = getPrefTokenId();

			if (TokenID == null)
			{
				PelmetraLib.showToast(Push_ServerLog.this, R.string.push_server_disconn);
				finish();
				return;
			}
			
			// Must run before refresh(), because prepareRefreshSpace and ParsePushLog rely on
			// scale, wrapContent and the cached params that it sets.
			prepareLayout();
			
			ItemsPerPage = (DeviceList.HD_MODE) ? 20 : 12;
			llContentList = (LinearLayout) findViewById(R.id.llTriggerList);
			svContentList = (ScrollView) findViewById(R.id.svContentList);
			svContentList.setOnTouchListener(touchScrollView);
			
			// The phone MAC is the key sent to GetKey.cgi and is also hashed into SessionID.
			DeviceMAC = PelmetraLib.getPhoneMac(Push_ServerLog.this);
			refresh();
		}
		catch (Exception e)
		{
			LOG(LL.E, e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts from the first page: clears all rows, resets the paging state and the retry flag,
	 * rebuilds the header and loading row, then fetches a key whose success chains into
	 * GetPushLog. It does nothing if the list view was not found.
	 */
	private void refresh()
	{
		if (llContentList != null)
		{
			llContentList.removeAllViews();
			
			LoadingFlag = true;
			AllLoadedFlag = false;
			AllCount = 0;
			SerialId = "0";
			KeyRetried = false;
			
			prepareRefreshSpace();
			
			getKeyTask = new GetKeyTask();
			PelmetraLib.executeAsyncTask(getKeyTask, new Integer[]{0});
		}
	}
	
	/**
	 * Builds, in this order at the top of the list, a 180dp pull-down header with an arrow and
	 * text, a divider and the loading row. Each flip animation turns the arrow 180 degrees over
	 * 250 ms and keeps its end state.
	 */
	private void prepareRefreshSpace()
	{
		try
		{
			mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mFlipAnimation.setDuration(250);
			mFlipAnimation.setFillAfter(true);
			mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseFlipAnimation.setDuration(250);
			mReverseFlipAnimation.setFillAfter(true);
			
			LinearLayout llDropHeader = new LinearLayout(Push_ServerLog.this);
			llDropHeader.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams LAYMU2 = createParam(wrapContent, scaleDp(180));
			LAYMU2.setMargins(scaleDp(5), scaleDp(5), scaleDp(5), scaleDp(5));
			LAYMU2.gravity = Gravity.CENTER_HORIZONTAL;
		
			ivDropIcon = new ImageView(Push_ServerLog.this);
			ivDropIcon.setId(901);
			ivDropIcon.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			LinearLayout.LayoutParams LAYMW1 = createParam(wrapContent, wrapContent);
			LAYMW1.gravity = Gravity.BOTTOM;
			LAYMW1.rightMargin = scaleDp(20);
			llDropHeader.addView(ivDropIcon, LAYMW1);
			
			tvDropText = new TextView(Push_ServerLog.this);
			tvDropText.setId(902);
			tvDropText.setTextColor(getResources().getColor(R.color.title_text));
		    tvDropText.setTextSize(18);
		    tvDropText.setText(R.string.txtPullDownToRefresh);
		    tvDropText.setSingleLine();
		    LinearLayout.LayoutParams LAYMW2 = createParam(wrapContent, wrapContent);
		    LAYMW2.setMargins(0, 0, 0, scaleDp(3));
		    LAYMW2.gravity = Gravity.BOTTOM;
		    llDropHeader.addView(tvDropText, LAYMW2);
			
			llContentList.addView(llDropHeader, LAYMU2);
			
			// A zero gap applies the full negative top padding, which keeps the header hidden
			// above the visible area.
			setContentListPadding(0);
			
			ImageView ivDivider = new ImageView(Push_ServerLog.this);
		    ivDivider.setId(999);
			ivDivider.setBackgroundResource(R.drawable.device_item_divider);
			llContentList.addView(ivDivider, D_DIVIDER);
			
			this.llRefresh = new LinearLayout(Push_ServerLog.this);
			llRefresh.setOrientation(LinearLayout.HORIZONTAL);
			// Z_ITEM is assigned here rather than in prepareLayout; ParsePushLog reuses it to
			// re-add llRefresh, so this method must run first.
			Z_ITEM = createParam(wrapContent, scaleDp(72));
			Z_ITEM.setMargins(scaleDp(5), scaleDp(5), scaleDp(5), scaleDp(5));
			Z_ITEM.gravity = Gravity.CENTER_HORIZONTAL;
			
			ProgressBar progressRef = new ProgressBar(Push_ServerLog.this);
			progressRef.setId(903);
			LinearLayout.LayoutParams LAYMW3 = createParam(scaleDp(24), scaleDp(24));
			LAYMW3.setMargins(0, scaleDp(2), 0, 0);
			LAYMW3.gravity = Gravity.TOP;
			llRefresh.addView(progressRef, LAYMW3);
			
			TextView tvStatus = new TextView(Push_ServerLog.this);
			tvStatus.setId(904);
			tvStatus.setTextColor(getResources().getColor(R.color.dev_info_title));
		    tvStatus.setTextSize(18);
		    tvStatus.setText(R.string.loading);
		    tvStatus.setSingleLine();
		    LinearLayout.LayoutParams LAYMW4 = createParam(wrapContent, wrapContent);
		    LAYMW4.setMargins(scaleDp(6), 0, 0, 0);
		    LAYMW4.gravity = Gravity.TOP;
		    llRefresh.addView(tvStatus, LAYMW4);
			
		    llContentList.addView(llRefresh, Z_ITEM);
		}
		catch (Exception e)
		{
			LOG(LL.E, "prepareRefreshSpace e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the list's top padding to -192dp plus the dragged distance so the header comes into
	 * view as the finger pulls down. For example, at scale 2 a 100 px drag gives -384 + 100 = -284
	 * px. A negative gap is clamped to 0.
	 */
	private void setContentListPadding(int drawGap)
	{
		if (llContentList != null)
		{
			drawGap = (drawGap < 0) ? 0 : drawGap;
			int viewGap = scaleDp(-192);
			int setGap = viewGap + drawGap;
			llContentList.setPadding(llContentList.getPaddingLeft(), setGap, llContentList.getPaddingRight(), llContentList.getPaddingBottom());
		}
	}
	
	/**
	 * Handles pull-to-refresh and bottom paging on the scroll view, and returns false so the
	 * ScrollView still scrolls normally.
	 */
	private View.OnTouchListener touchScrollView = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						// On release during a pull, the header is hidden again, then the list
						// either refreshes or scrolls back to the top.
						ScrollDownY = 0;
						if (DoingScrollDown)
						{
							setContentListPadding(0);
							if (ScrollToRefresh)
								refresh();
							else
								svContentList.scrollTo(0, 0);
						}
						ScrollToRefresh = false;
						DoingScrollDown = false;
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						if (ScrollDownY == 0)
						{
							ScrollDownY = (int) event.getY();
							break;
						}
						
						// A pull starts only after a downward move of more than 30dp while the
						// list is scrolled to the top. For example, at scale 2 the dropZone is 60
						// px, so a 70 px drag starts it. The anchor is then reset so the header
						// reveal starts from zero.
						int dropZone = scaleDp(30);
						int drawY = (int) event.getY() - ScrollDownY;
						
						if (!DoingScrollDown && ((drawY > dropZone) || (drawY < -dropZone)))	// Scroll Threshold
						{
							if (drawY > dropZone)
							{
								if (svContentList.getScrollY() == 0)	// List is at the top
								{
									DoingScrollDown = true;
									ScrollDownY = (int) event.getY();	// Reset Y
									drawY = 0;
								}
							}
						}
						if (DoingScrollDown == true)
						{
							setContentListPadding(drawY);
							// Releasing arms a refresh once the drag exceeds 60dp plus the current
							// scroll offset; at scale 2 with scrollY 0 that means drawY above 120
							// px.
							ScrollToRefresh = (drawY > dropZone*2 + svContentList.getScrollY()) ? true : false;
							
							if (drawY > dropZone)
							{
								tvDropText.setText((ScrollToRefresh) ? R.string.txtReleaseToRefresh
																	 : R.string.txtPullDownToRefresh);
								// The animation starts only on a state change, so the arrow is not
								// restarted on every move event.
								if (ScrollToRefresh && (mRefreshState != RELEASE_TO_REFRESH))
								{
									ivDropIcon.clearAnimation();
									ivDropIcon.startAnimation(mFlipAnimation);
									
									mRefreshState = RELEASE_TO_REFRESH;
								}
								else if (!ScrollToRefresh && (mRefreshState != PULL_TO_REFRESH))
								{
									if (mRefreshState == RELEASE_TO_REFRESH)
									{
										ivDropIcon.clearAnimation();
										ivDropIcon.startAnimation(mReverseFlipAnimation);
									}
									mRefreshState = PULL_TO_REFRESH;
								}
							}
							else
							{
								ScrollToRefresh = false;
								mRefreshState = TAP_TO_REFRESH;
							}
						}
						// When idle and not fully loaded, an upward finger move of more than 10 px
						// (anchor minus current Y) schedules a check for the list bottom.
						if (!DoingScrollDown && !AllLoadedFlag && !LoadingFlag)
						{
							float slideDown = ScrollDownY - event.getY();
							if (slideDown > 10)
								checkScrollEnd();
						}
						break;
					}
				}
			}
			catch (Exception e)
			{
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
			}
			return false;	// true consume event, false let list handle
		}
	};
	
	/**
	 * Posts two checks, at 200 ms and 600 ms, from a background thread so that measurement happens
	 * after the scroll has moved. The handler runs on the main thread, where the views can be
	 * read, and a second check is skipped if the first already set LoadingFlag.
	 */
	private void checkScrollEnd()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				}
				catch (Exception e)
				{
					
				}
			}
		}).start();
	}
	
	/**
	 * Loads the next page when the bottom of the loading row is less than 72dp below the visible
	 * bottom. For example, a bottom of 2000, height of 1200 and scrollY of 700 give a diff of 100,
	 * which is under 144 at scale 2, so a page is loaded.
	 */
	Handler checkScrollEndHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!AllLoadedFlag && !LoadingFlag)
			{
				int getHeight = svContentList.getHeight();
				int getY = svContentList.getScrollY();
				int allHeight = llRefresh.getBottom();
				int diff = allHeight - (getHeight + getY);

				if (diff < scaleDp(72))	// loading row is near the visible bottom
					GetPushLog();
				else
					LOG(LL.W, "diff=" + diff + "  < " + scaleDp(72) + "  no call!!!");
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * LoadingFlag is set before the task starts so that scroll checks cannot launch a second
	 * request; ParsePushLog clears it.
	 */
	private void GetPushLog()
	{
		LoadingFlag = true;
		getPushLogTask = new GetPushLogTask();
		PelmetraLib.executeAsyncTask(getPushLogTask, new Integer[]{0});
	}
	
	/**
	 * The reply holds a list.count value plus one list.N value per entry, with fields separated by
	 * "&". The fields used are 0 serial id, 1 MAC, 3 and 5 base64 title and message, 9 seconds
	 * since 1970, 11 play method and 12 channel.
	 */
	private void ParsePushLog(String strResult)
	{
		try
		{
			int count = Integer.parseInt(PelmetraLib.getCgiVal(strResult + "\n", "list.count="));
			
			// The loading row is removed before the new rows are appended and re-added after them,
			// so it always stays last.
			llContentList.removeView(llRefresh);	// Remove loading row
			
			// A short page ends paging; the no-data text appears only when the first page is
			// empty.
			if (count < ItemsPerPage)
			{
				AllLoadedFlag = true;
				if (count == 0 & SerialId.equals("0"))
				{
					TextView tvStatus = new TextView(Push_ServerLog.this);
					tvStatus.setId(601);
					tvStatus.setTextColor(getResources().getColor(R.color.dev_info_title));
				    tvStatus.setTextSize(18);
				    tvStatus.setText(R.string.noData);
				    LinearLayout.LayoutParams LAYMW1 = createParam(wrapContent, wrapContent);
				    LAYMW1.setMargins(0, scaleDp(140), 0, 0);
				    LAYMW1.gravity = Gravity.CENTER;
				    llContentList.addView(tvStatus, LAYMW1);
				}
			}
			
			int index = 0;
			for (int i=1; i<=count; i++)
			{
				// Row indexes continue from earlier pages; for example, AllCount 12 with i 1 gives
				// index 12.
				index = AllCount + i - 1;
				if (index >= MAX_ITEM_NUM)
				{
					AllLoadedFlag = true;
					break;
				}
				
				String strCgi = PelmetraLib.getCgiVal(strResult + "\n", "list." + i + "=");
				String Val[] = strCgi.split("&");

				// The last entry's serial id becomes the cursor for the next page request.
				if (i == count)
					SerialId = Val[0];
				
				String VideoTitle = Base64CoderPush.decodeString(Val[3]);
				String Message = Base64CoderPush.decodeString(Val[5]);
				String time = PelmetraLib.getTimeFrom1970Secs(Val[9]);
				
				pushItems[index] = new PushOO();
				pushItems[index].VideoTitle = VideoTitle;
				pushItems[index].PlayMethod = Val[11];
				pushItems[index].MAC = Val[1];
				pushItems[index].StartTime = time;
				pushItems[index].VideoChannel = Integer.parseInt(Val[12]);
				
LOG(LL.D, "[" + index + "]=" + VideoTitle + ", msg=" + Message + ", MAC=" + pushItems[index].MAC);		

				// Only live and download-playback entries look up credentials, matching the entry
				// MAC against device field 5. The cloud list is checked first; the local list is
				// checked only if no cloud device matched.
				if (pushItems[index].PlayMethod.equals("DownloadPlayBack") || pushItems[index].PlayMethod.equals("Live"))
				{
					String DevListStr = settings.getString("CLOUD_DEV_LIST", "");
					String strSplit[] = DevListStr.split("###DEVICE###");	// Cloud
					if (strSplit.length >= 2)	// Has Cloud Device Data
					{
						// Device fields used: 1 user, 2 password, 3 IP, 4 port, 7 audio flag, 10
						// push-method flag and 12 uuid; segment 0 before the first separator is
						// skipped.
						for (int j=1; j<strSplit.length; j++)
						{
							String DevData[] = strSplit[j].split("@@@FIELD@@@");
							if (DevData[5].equalsIgnoreCase(pushItems[index].MAC))
							{
								pushItems[index].CanPlay = true;
								pushItems[index].IsCloud = true;
								pushItems[index].VideoUser = DevData[1];
								pushItems[index].VideoPass = DevData[2];
								pushItems[index].VideoIp = DevData[3];
								pushItems[index].VideoPort = Integer.parseInt(DevData[4]);
								pushItems[index].AudioEnable = DevData[7].equals("true");
								pushItems[index].NewPushMethod = DevData[10].equals("true");
								pushItems[index].uuid = DevData[12];
								break;
							}
						}
					}

					if (!pushItems[index].IsCloud)
					{
						DevListStr = settings.getString("PELMETRA_DEVICE_BY_ROWAN", "");
						String devSplit[] = DevListStr.split("###ROWAN###");
						if (devSplit.length >= 2)	// Has Device Data
						{
							// The local list is scanned from its last segment backward;
							// ListSelectedIndex stores the position as k - 1, which does not count
							// the leading segment.
							for (int k=devSplit.length-1; k>0; k--)
							{
								String DevData[] = devSplit[k].split("@@@ROWAN@@@");
								if (DevData[5].equalsIgnoreCase(pushItems[index].MAC))
								{
									pushItems[index].CanPlay = true;
									pushItems[index].VideoUser = DevData[1];
									pushItems[index].VideoPass = DevData[2];
									pushItems[index].VideoIp = DevData[3];
									pushItems[index].VideoPort = Integer.parseInt(DevData[4]);
									pushItems[index].AudioEnable = DevData[7].equals("true");
									pushItems[index].NewPushMethod = DevData[10].equals("true");
									pushItems[index].ListSelectedIndex = k - 1;
									break;
								}
							}
						}
					}
				}
				
				llListItem[index] = new LinearLayout(Push_ServerLog.this);
				// The row id equals its array index, and touchContentToPlay reads it back with
				// getId to find the entry.
				llListItem[index].setId(index);
				llListItem[index].setOrientation(LinearLayout.VERTICAL);
				llListItem[index].setOnTouchListener(touchContentToPlay);
				llListItem[index].setVisibility(LinearLayout.VISIBLE);
			
				LinearLayout llLine1 = new LinearLayout(Push_ServerLog.this);
				llLine1.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView TextB = new TextView(Push_ServerLog.this);
				TextB.setTextColor(getResources().getColor(R.color.dev_info_title));
				TextB.setTextSize(20);
				TextB.setText(VideoTitle);
				TextB.setSingleLine();
				llLine1.addView(TextB, B_TITLE);
				
				// Only entries matched to a stored device get a play button.
				if (pushItems[index].CanPlay)
				{
					LinearLayout llPlayButton = new LinearLayout(Push_ServerLog.this);
					llPlayButton.setBackgroundResource(R.drawable.btn_push_server_play);
					llPlayButton.setGravity(Gravity.CENTER);	// for ImageView
					
					ImageView PlayImage = new ImageView(Push_ServerLog.this);
					PlayImage.setImageResource(R.drawable.push_server_play_btn);
					llPlayButton.addView(PlayImage, B_PLAY_IM);
					
					llLine1.addView(llPlayButton, B_PLAY);
				}
				
				llListItem[index].addView(llLine1, C_INFO);
				
				LinearLayout llLine2 = new LinearLayout(Push_ServerLog.this);
				llLine2.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView TextC1 = new TextView(Push_ServerLog.this);
				TextC1.setTextColor(getResources().getColor(R.color.text_gray));
			    TextC1.setTextSize(16);
			    TextC1.setText(Message);
			    TextC1.setSingleLine();
			    llLine2.addView(TextC1, C1_MSG);
				
				TextView TextC2 = new TextView(Push_ServerLog.this);
				TextC2.setTextColor(getResources().getColor(R.color.text_gray));
			    TextC2.setTextSize(12);
			    TextC2.setText(time);
			    TextC2.setSingleLine();
			    llLine2.addView(TextC2, C2_TIME);
			    
			    llListItem[index].addView(llLine2, C_INFO);
			    
			    llContentList.addView(llListItem[index], A_ITEM);
				
				ivDivider = new ImageView(Push_ServerLog.this);
				ivDivider.setBackgroundResource(R.drawable.device_item_divider);
				llContentList.addView(ivDivider, D_DIVIDER);
			}
			// count is added even when the loop stopped at the cap, since AllLoadedFlag then ends
			// paging anyway.
			AllCount += count;
			LoadingFlag = false;
			
			if (!AllLoadedFlag)
				llContentList.addView(llRefresh, Z_ITEM);
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_ServerLog.this, "ParsePushLog", e);
			LoadingFlag = false;
			// After a parse error, the loading row is restored if it is detached, so paging can
			// resume on the next scroll.
			if (!AllLoadedFlag && llRefresh.getParent() == null)
				llContentList.addView(llRefresh, Z_ITEM);
		}
	}
	
	private LinearLayout.LayoutParams A_ITEM;
	private LinearLayout.LayoutParams	B_TITLE, B_PLAY, B_PLAY_IM,
										C_INFO, C1_MSG, C2_TIME,
										D_DIVIDER;
	private LinearLayout.LayoutParams Z_ITEM;
	private int FP, wrapContent;
	/**
	 * Creates the layout params shared by every row. scale is set first because scaleDp multiplies
	 * by it.
	 */
	private void prepareLayout()
	{
		// Density Scale
		scale = getResources().getDisplayMetrics().density;

		FP = LinearLayout.LayoutParams.FILL_PARENT;
		wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		A_ITEM = createParam(FP, wrapContent);
		A_ITEM.setMargins(scaleDp(5), scaleDp(5), scaleDp(5), scaleDp(3));
		
		B_TITLE = createParam(FP, scaleDp(28));
		B_TITLE.weight = (float) 1.0;
		B_PLAY = createParam(scaleDp(75), scaleDp(28));
		B_PLAY_IM = createParam(scaleDp(48), scaleDp(20));
		
		C_INFO = createParam(FP, scaleDp(28));
		C1_MSG = createParam(FP, wrapContent);
		C1_MSG.weight = (float) 1.0;
		C2_TIME = createParam(wrapContent, wrapContent);
		
		D_DIVIDER = createParam(FP, scaleDp(1));
	}
	
	private LinearLayout.LayoutParams createParam(int width, int height)
	{
		return new LinearLayout.LayoutParams(width, height);
	}
	
	/**
	 * Converts dp to pixels with rounding; for example, 72 at density 2.0 gives 144.5, which
	 * becomes 144.
	 */
	private int scaleDp(int pixels)
	{
		try
		{
			return (int) (pixels * scale + 0.5f);
		}
		catch (RuntimeException e)
		{
			PelmetraLib.ELog(Push_ServerLog.this, " sc()", e);
			return pixels;
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_ServerLog.this, " sc()", e);
			return pixels;
		}
	}
		
	/**
	 * The token source depends on the push mode. HTTP push returns HTTP_TOKEN_ID only while
	 * HTTP_CONN_ALIVE is "true"; otherwise the in-memory registration id is used, falling back to
	 * the stored one. Any error yields null, which closes the screen.
	 */
	private String getPrefTokenId()
	{
		try
		{
			if (DeviceList.HttpPushFlag)
			{
				String HTTP_ALIVE = settings.getString("HTTP_CONN_ALIVE", null);
				return (HTTP_ALIVE != null && HTTP_ALIVE.equals("true")) ? settings.getString("HTTP_TOKEN_ID", null) : null;
			}
			else
			{
				return (EagleEyes.DevRegisterID != null) ? EagleEyes.DevRegisterID : Push_Prefs.get(Push_ServerLog.this).getString("deviceRegistrationID", null);
			}
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(Push_ServerLog.this, "getPrefTokenId()", e);
			return null;
		}
	}
	
	/**
	 * Returns true to consume the events, so the row keeps receiving its up and cancel events.
	 */
	private View.OnTouchListener touchContentToPlay = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				int ViewId = v.getId();
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						contentTouchDown(ViewId);
						break;
					}						

					// Cancel sets touchEditFlag and then falls through to the up handling, so the
					// highlight is cleared but nothing opens.
					case MotionEvent.ACTION_CANCEL:
						touchEditFlag = true;
					case MotionEvent.ACTION_UP:
						contentTouchUp();
						break;
				}
			}
			catch (RuntimeException e) {PelmetraLib.ELog(Push_ServerLog.this.getApplicationContext(), "touchContentToPlay()", e);}
			catch (Exception e) {PelmetraLib.ELog(Push_ServerLog.this.getApplicationContext(), "touchContentToPlay()", e);}
			return true;
		}
	};
	
	private void contentTouchDown(int ViewId)
	{
		try
		{
			// Only playable rows are highlighted; the index is remembered for every row so that
			// the up event can clear its background.
			if (pushItems[ViewId].CanPlay)
			{
				llListItem[ViewId].setBackgroundColor(getResources().getColor(R.color.item_down_light_gray));
			}

			touchEditFlag = false;
			editSelectedIndex = ViewId;
		}
		catch (Exception e) {PelmetraLib.ELog(Push_ServerLog.this, "contentTouchDown(" + ViewId + ")", e);}
	}
	
	/**
	 * Clears the pressed highlight and, for an uncancelled tap on a playable row, opens playback
	 * for DownloadPlayBack entries and live view otherwise.
	 */
	private void contentTouchUp()
	{
		try
		{
			int ViewId = editSelectedIndex;
			llListItem[ViewId].setBackgroundResource(0);
			if (!touchEditFlag && pushItems[ViewId].CanPlay)
			{
				LOG(LL.I, "contentTouchUp() editSelectedIndex = " + editSelectedIndex);
				if (pushItems[ViewId].PlayMethod.equals("DownloadPlayBack"))
				{
					LiveOO liveOptions = new LiveOO();
					liveOptions.IsCloud = pushItems[ViewId].IsCloud;
					liveOptions.co.uuid = pushItems[ViewId].uuid;
					liveOptions.co.Port = "" + pushItems[ViewId].VideoPort;
					liveOptions.MAC = pushItems[ViewId].MAC;
					liveOptions.Title = pushItems[ViewId].VideoTitle;
					liveOptions.Username = pushItems[ViewId].VideoUser;
					liveOptions.Password = pushItems[ViewId].VideoPass;
					liveOptions.IP = pushItems[ViewId].VideoIp;
					liveOptions.Port = "" + pushItems[ViewId].VideoPort;
					liveOptions.AudioEnable = "" + pushItems[ViewId].AudioEnable;
					liveOptions.NewPushMethod = pushItems[ViewId].NewPushMethod;
					liveOptions.IsQRCode = PelmetraLib.isUuidFormat(liveOptions.IP);
					// When the stored IP has UUID format, it replaces the cloud options with that
					// uuid and the entry's port.
					if (liveOptions.IsQRCode)
					{
						CloudOO co = new CloudOO();
						co.uuid = liveOptions.IP;
						co.Port = liveOptions.Port;
						liveOptions.co = co;
					}
					
					// A cached channel count for this device is reused when one exists.
					LiveOO liveCacheInfo = LiveCacheInfo.GetCacheInfo(Push_ServerLog.this, liveOptions, false);
					if (liveCacheInfo != null)
						liveOptions.VideoChNum = liveCacheInfo.VideoChNum;
					
					// Both playback screens read static fields, so every field is set before
					// startActivity.
					if (DeviceList.HD_MODE)
					{
						PelmetraLib.setLiveOO(liveOptions);
						PlaybackHd.fromPushLog = true;
						PlaybackHd.VideoChannel = pushItems[ViewId].VideoChannel;
						PlaybackHd.SelectedIndex = pushItems[ViewId].ListSelectedIndex;
						PlaybackHd.IsCGIPB = false;
						PlaybackHd.StartTime = pushItems[ViewId].StartTime;
						PlaybackHd.EndTime = pushItems[ViewId].EndTime;
						PlaybackHd.CleaBadgeNumberFlag = false;	// Push Server Log Does Not Need
						Intent IntentPlayback = new Intent(Push_ServerLog.this, PlaybackHd.class);
						startActivity(IntentPlayback);
					}
					else
					{
						PlaybackDownload.o = liveOptions;
						PlaybackDownload.SelectedIndex = pushItems[ViewId].ListSelectedIndex;
						PlaybackDownload.StartTime = pushItems[ViewId].StartTime;
						PlaybackDownload.EndTime = pushItems[ViewId].EndTime;
						PlaybackDownload.VideoChannel = pushItems[ViewId].VideoChannel;
						PlaybackDownload.FromPushNotifyFlag = true;	// from push logs
						PlaybackDownload.IsFilePlayback = false;
						PlaybackDownload.RetryNattRelay = false;
						PlaybackDownload.CleaBadgeNumberFlag = false;	// Push Server Log Does Not Need
						Intent IntentPlayback = new Intent(Push_ServerLog.this, PlaybackDownload.class);
						startActivity(IntentPlayback);
					}
				}
				else	// Live
				{
					LiveOO liveOptions = new LiveOO();
					liveOptions.Title = pushItems[ViewId].VideoTitle;
					
					String portNum;
					// Port 80 is omitted from the URI, for example "host" versus "host:8080".
					portNum = (pushItems[ViewId].VideoPort == 80) ? pushItems[ViewId].VideoIp
																  : pushItems[ViewId].VideoIp + ":" + pushItems[ViewId].VideoPort;
					liveOptions.URI = portNum;
					liveOptions.Username = pushItems[ViewId].VideoUser;
					liveOptions.Password = pushItems[ViewId].VideoPass;
					liveOptions.AudioEnable = "" + pushItems[ViewId].AudioEnable;
					liveOptions.TriggerChannel = pushItems[ViewId].VideoChannel;
					// LoginAuth is the base64 of "user:password", the same form HTTP Basic
					// authentication uses.
					liveOptions.LoginAuth = Base64Coder.encodeString(liveOptions.Username + ":" + liveOptions.Password);
					liveOptions.MAC = pushItems[ViewId].MAC;
					liveOptions.IsQRCode = PelmetraLib.isUuidFormat(pushItems[ViewId].VideoIp);
					
					if (pushItems[ViewId].IsCloud)
					{
						liveOptions.IsCloud = true;
						liveOptions.co = new CloudOO();
						liveOptions.co.uuid = pushItems[ViewId].uuid;
						liveOptions.co.Port = "" + pushItems[ViewId].VideoPort;
						PelmetraLib.updatePref(settings);
					}
					else
					{
						liveOptions.IsCloud = false;
					}
					
					if (liveOptions.IsQRCode)
					{
						CloudOO co = new CloudOO();
						co.uuid = pushItems[ViewId].VideoIp;
						co.Port = "" + pushItems[ViewId].VideoPort;
						liveOptions.co = co;
					}

					PelmetraLib.setLiveOO(liveOptions);
					// In HD mode the options stored by setLiveOO are returned to the caller with
					// RESULT_OK; on mobile this screen starts live view itself.
					if (DeviceList.HD_MODE)
					{
						setResult(RESULT_OK, null);
						finish();
					}
					else
					{
						Intent IntentLiveView = new Intent(Push_ServerLog.this, LiveViewMobile.class);
						startActivity(IntentLiveView);
					}
				}
			}
		}
		catch (Exception e) {PelmetraLib.ELog(Push_ServerLog.this, "contentTouchUp()", e);}
	}
	
	private void LOG(LL mode, String msg)
	{
		PelmetraLib.LOG(mode, "PVLog", msg);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
    public void finish()
    {
        super.finish();
        // Plays the exit transition after finishing, matching the entry transition set in
        // onCreate.
        PelmetraLib.TranslateAnimation(Push_ServerLog.this, false);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		if (TouchOutsizeToClose)
		{
	    	if (PelmetraLib.CheckTouchWinOutside(Push_ServerLog.this, event))
	    	{
	    		TouchOutsizeToClose = false;
	    		finish();
	    	}
		}
        return super.onTouchEvent(event);
    }
	
	/**
	 * Fetches a server key for the phone MAC, then sets SessionID to the base64 of the MD5 of
	 * "MAC_key" and requests a page. A null reply ends the chain and leaves the loading row in
	 * place.
	 */
	private class GetKeyTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... arg0)
		{
			try
			{
				String uri = "http://" + System.getProperty(SMS_SERVER, SMS_SERVER) + "/cgi-bin/GetKey.cgi?KEY=" + DeviceMAC;
				LOG(LL.V, "GetKeyTask uri=" + uri);
				
				return PelmetraLib.GetHttpResponse(uri, null, null);
			}
			catch (Exception e)
			{
				LOG(LL.E, "GetKeyTask => Exception=" + e.toString());
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				if (strResult != null)
				{
					String ServerKey = strResult;
					LOG(LL.I, "GetKeyTask ServerKey received");
					SessionID = Base64Coder.encodeString(PelmetraLib.getMD5Str(DeviceMAC + "_" + ServerKey));
					LOG(LL.W, "GetKeyTask SessionID updated");
					
					GetPushLog();
				}
				else
				{
					LOG(LL.W, "GetKeyTask strResult = " + strResult);
				}
			}
			catch (Exception e) {PelmetraLib.ELog(Push_ServerLog.this, "GetKeyTask doInBackground()", e);}
		}
	}
	
	/**
	 * Requests one page using the page size, token, serial cursor and session id. A null or error
	 * reply triggers a single key refetch, whose success calls GetPushLog again with the same
	 * SerialId.
	 */
	private class GetPushLogTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... arg0)
		{
			try
			{
				String uri = "http://" + System.getProperty(SMS_SERVER, SMS_SERVER) + "/cgi-bin/smslog.cgi?action=get_log&page_size=" + ItemsPerPage;
				uri += "&token_id=" + TokenID;
				uri += "&serid=" + SerialId;
				uri += "&SESSIONID=" + SessionID;
				uri += "&app_id=";
				LOG(LL.V, "GetPushLogTask page_size=" + ItemsPerPage + ", serid=" + SerialId);
				
				return PelmetraLib.GetHttpResponse(uri, null, null);
			}
			catch (Exception e)
			{
				LOG(LL.E, "GetPushLogTask => Exception=" + e.toString());
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					KeyRetried = false;
					ParsePushLog(strResult);
				}
				else
				{
					LOG(LL.W, "GetKeyTask strResult = " + strResult);
					if (!KeyRetried)
					{
						KeyRetried = true;
						getKeyTask = new GetKeyTask();	// fetch a new key and retry
						PelmetraLib.executeAsyncTask(getKeyTask, new Integer[]{0});
					}
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(Push_ServerLog.this, "GetPushLogTask doInBackground()", e);
				if (!KeyRetried)
				{
					KeyRetried = true;
					getKeyTask = new GetKeyTask();	// fetch a new key and retry
					PelmetraLib.executeAsyncTask(getKeyTask, new Integer[]{0});
				}
			}
		}
	}
}
