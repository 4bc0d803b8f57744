/*
 * Shows a device's face-recognition event log as a paged list with one photo per entry, and edits
 * the recognition enable setting. Startup is a chain of tasks: first the device time is fetched
 * and shown as the default start point, then the enable setting is read, then the newest page of
 * events is requested. updatePhotoBase parses each page into rows and starts a photo download
 * chain that fetches one image at a time, with each finished photo asking for the next. Scrolling
 * near the trailing loading row requests the page after LastEventID, while picking a date or time
 * restarts the list from that moment. Fields such as SearchKey, LoadingFlag, indexGetPhotoImage
 * and photoGeneration are shared by these callbacks to keep requests and rows in step.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceRecognitionEventLog extends Activity implements TypeDefine {
	/**
	 * Selects which query GetFacePhotoBaseTask sends: the newest events, events from the chosen
	 * start time, or events after LastEventID.
	 */
	private static final int KEY_LATEST = 0, KEY_START_TIME = 1, KEY_FORWARD = 2;
	/**
	 * PageItem is both the log_num asked for per request and the count of events that marks a full
	 * page; MaxItems is only the starting size of myItemView.
	 */
	private static final int PageItem=10, MaxItems=256;
	/**
	 * Static, so it outlives the activity; holds the EventID of the last parsed event and anchors
	 * KEY_FORWARD requests.
	 */
	private static String LastEventID="";
	
	private Context mContext;
	private LiveOO liveOO;
	
	private TextView tvStartDate,tvStartTime;
	private ToggleButton tbFaceRecogEnable;
	private LinearLayout llContentList;
	private ScrollView svContentList;
	
	/**
	 * Picker values; sMonth is zero-based as the Android pickers expect, so one is added wherever
	 * it is formatted.
	 */
	private int sYear, sMonth, sDay, sHour, sMinute, sSecond;
	private String sStartDate, sStartTime;
	private String sqlDateTime;
	private int SearchKey=KEY_LATEST;
	
	private int ListIndex=0;
	private List<PhotoBaseOO> listPhotoBaseOO;
	private LinearLayout llDevDel;
	/**
	 * Position of the photo download chain in listPhotoBaseOO; photoGeneration is bumped on every
	 * list reset so downloads started for an older list are dropped.
	 */
	private int indexGetPhotoImage=0;
	private int photoGeneration=0;
	private View[] myItemView = new View [MaxItems];
			
	/**
	 * ScrollDownY holds the Y of the first move of a drag, with zero meaning none yet; LoadingFlag
	 * blocks a second page request while one is pending, and AllLoadedFlag stops paging after a
	 * short page.
	 */
	private int ScrollDownY=0, AllCount=0;
	private boolean LoadingFlag=true, AllLoadedFlag=false;
	private boolean SwitchFaceBtn=false;
	/**
	 * Lets an outside touch call finish only once.
	 */
	private boolean TouchOutsizeToClose = true;
    private View loadingView;
    private float scale;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimationFade(this);
		
		mContext = this;
		liveOO = PelmetraLib.getLiveOO();
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 取消标题
		setContentView(R.layout.face_recog_event_log);
				
		((ImageView)findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
		((Button)findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveConfig();
			}
		});
		
		((LinearLayout)findViewById(R.id.llDevDel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeleteConfigConfirm();
			}
		});
	
		tbFaceRecogEnable = (ToggleButton)findViewById(R.id.tbFaceRecogEnable);
        
        tvStartDate = (TextView)findViewById(R.id.tvStartDate);
		tvStartDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG);
			}
		});
		
        tvStartTime = (TextView)findViewById(R.id.tvStartTime);
		tvStartTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG);
			}
		});

		scale = getResources().getDisplayMetrics().density;  // dpi convert to pixel
		llContentList = (LinearLayout)findViewById(R.id.llContentList);
		llContentList.removeAllViews(); // remove all views before adding new ones
		View view = View.inflate(this, R.layout.rule_engine_list_loading, null);
		llContentList.addView(view);
		svContentList = (ScrollView)findViewById(R.id.svContentList);
		svContentList.setOnTouchListener(touchScrollView);
		
		// Starts the chain: time, then enable setting, then the first page.
		PelmetraLib.executeAsyncTask(new GetFaceNowTimeTask(), 0);
	}
	
    private void updateStartDateTime() {
		sStartDate = sYear + "/" + pad(sMonth + 1) + "/" + pad(sDay);
		sStartTime = pad(sHour) + ":" + pad(sMinute)+ ":" + pad(sSecond);
		showStartDateTime();
		
		// Fields are joined by spaces and then URL-encoded: month index 2, day 5 and 9:07:00 give
		// the suffix %2003%2005%2009%2007%2000 after the year.
		sqlDateTime = sYear + " " + pad(sMonth + 1) + " " + pad(sDay) + " " + pad(sHour) + " " + pad(sMinute) + " " + pad(sSecond);
		sqlDateTime = sqlDateTime.replace(" ", "%20");
		
		// Any new start point restarts the list from scratch instead of appending.
		SearchKey = KEY_START_TIME;
		refreshList();
    }
    
    public void refreshList() {
        LOG(LL.W, "refreshList()...");
		// The loading row stays until updatePhotoBase clears the list.
		llContentList.removeAllViews(); // remove all views before adding new ones
		View view = View.inflate(this, R.layout.rule_engine_list_loading, null);
		llContentList.addView(view);
		
		PelmetraLib.executeAsyncTask(new GetFacePhotoBaseTask(), 0);
    }
    
    private void updatePhotoBase(String results) {
    	// Full reload for the first page or a new start time; the forward key appends to the
    	// existing rows.
    	if(SearchKey==KEY_LATEST || SearchKey==KEY_START_TIME) {
	    	ListIndex=0;
			listPhotoBaseOO = new ArrayList<PhotoBaseOO>();
			indexGetPhotoImage=0;
			photoGeneration++;
			AllLoadedFlag=false;
			llContentList.removeAllViews();
    	} else {
    		// A finished photo chain leaves the index one past the last position it tried, so
    		// stepping back points it at the first row of this page; the removed child is the
    		// trailing loading row.
    		indexGetPhotoImage--;
			llContentList.removeViewAt(llContentList.getChildCount()-1);
    	}
    	int eventID_idx = results.indexOf("EventID=");
    	// A reply with no events shows an empty-list row on a reload; on a next page it leaves the
    	// list without its loading row and LoadingFlag still set, so paging stops.
    	if(eventID_idx < 0) {
	    	if(SearchKey==KEY_LATEST || SearchKey==KEY_START_TIME) {
	    		View noView = View.inflate(this, R.layout.list_view_no_item, null);
	    		llContentList.addView(noView);
	    	}
    		return;
    	}
		
    	String[] sResults = results.split("\n");
    	
		int temp = 0;
    	// The first two lines are skipped; only lines beginning with EventID= are events, with
    	// their fields joined by &.
    	for(int i=2;i<sResults.length;i++) {
			if(sResults[i].indexOf("EventID=") != 0) continue;
			PhotoBaseOO pbo = new PhotoBaseOO();
			String[] items = sResults[i].split("&");
			for(int j=0;j<items.length;j++) {
				// A row is added when the Photo= field is reached, so the other fields must come
				// before it on the line; a line without Photo= adds no row. For
				// EventID=42&Name=x&Timestamp=100&Photo=p.jpg the photo path becomes
				// face_photo/100/p.jpg.
				if(items[j].indexOf("EventID=") == 0) {
					pbo.EventID = items[j].replace("EventID=", "");
					LastEventID = pbo.EventID;
					temp++;
				} else if(items[j].indexOf("Name=") == 0) {
					pbo.Name = items[j].replace("Name=", "");
				} else if(items[j].indexOf("Timestamp=") == 0) {
					pbo.Timestamp = items[j].replace("Timestamp=", "");				
				} else if(items[j].indexOf("Photo=") == 0) {
					pbo.Photo = items[j].replace("Photo=", "");
					LOG(LL.D, "mPhotoBaseOO[" + i + "].Photo=" + pbo.Photo);
					addContentListView(ListIndex++, pbo);
				}
			}
    	}
    	LoadingFlag=false;
    	// Ten or more EventIDs mean another page may follow, so a loading row is added as the
    	// scroll target; fewer marks the log as fully loaded.
    	if(temp >= PageItem) {
    		loadingView = View.inflate(this, R.layout.list_view_loading_item, null);
    		llContentList.addView(loadingView);
    	} else {
    		AllLoadedFlag=true;
    	}
    	// Photos are fetched one at a time; each finished download continues the chain through
    	// showPhotoImage.
    	startGetPhotoImage(indexGetPhotoImage);
    }
    
    private void addContentListView(int i, PhotoBaseOO pb) {
		View itemView = View.inflate(this, R.layout.face_recog_event_log_list_item, null);
		// ListIndex indexes myItemView, which grows when ListIndex reaches its length.
		if(i >= myItemView.length) myItemView = Arrays.copyOf(myItemView, Math.max(i + 1, myItemView.length * 2));
		myItemView[i] = itemView;
		listPhotoBaseOO.add(pb);
    	
    	((TextView)itemView.findViewById(R.id.tvPhotoName)).setText(pb.Name);
    	((TextView)itemView.findViewById(R.id.tvPhotoDateTime)).setText(PelmetraLib.getTimeFrom1970Secs(pb.Timestamp));
		llContentList.addView(itemView);
    }

	private void startGetPhotoImage(int i) {
		// Past the end of the list the chain simply stops.
		if(i >= listPhotoBaseOO.size()) return;
		PhotoBaseOO pb = listPhotoBaseOO.get(i);
		String path = "face_photo/" + pb.Timestamp + "/" + pb.Photo;
		LOG(LL.D,"startGetPhotoImage(" + i + ") path=" + path);
		PelmetraLib.executeAsyncTask(new GetPhotoImageTask(), new String[] {"" + i, path});		
    }
    
    private class GetPhotoImageTask extends AsyncTask<String,Integer,byte[]> {
    	int itemIndex=0;
    	/**
    	 * Captured when the task is created, so a reply for an older list can be recognised after
    	 * a reset.
    	 */
    	int generation=photoGeneration;
		@Override
		protected byte[] doInBackground(String... s) {
			try {
				itemIndex = Integer.parseInt(s[0]);
				String uri = "http://" + liveOO.URI + "/" + s[1];
				LOG(LL.E,"GetPhotoImageTask uri=" + uri);
				return PelmetraLib.GetHttpBitmap(uri, liveOO.LoginAuth);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(byte[] result) {
	    	Bitmap bm = null;
			if (result != null) {
				try {
					// Device replies containing ERROR: are not decoded, and the row's image is set
					// to null.
					if (PelmetraLib.ByteToString(result).indexOf("ERROR:") == -1) {
						bm = BitmapFactory.decodeByteArray(result, 0, result.length);
					}
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
			}
			// Results for a replaced list are dropped, which also ends that old chain.
			if(generation != photoGeneration) return;
			showPhotoImage(itemIndex, bm);
		}    	
    }
    
    private void showPhotoImage(int i, Bitmap bm) {
    	LOG(LL.I,"showPhotoImage bm=" + bm);
    	try {
        	// A failure here is logged and the chain still moves on.
        	ImageView ivPhotoImage = (ImageView)myItemView[i].findViewById(R.id.ivPhotoImage);
        	ivPhotoImage.setImageBitmap(bm);
	    } catch(Exception e) {e.printStackTrace();}
    	// Passes the current index and then advances it; once the value passes the list end the
    	// chain stops, leaving the index one past that value.
    	startGetPhotoImage(indexGetPhotoImage++);
    }
    
    private View.OnTouchListener touchScrollView = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// The first move only records where the drag started.
					if(ScrollDownY==0) {
						ScrollDownY = (int)event.getY();
						break;
					}
					// A finger moved up more than 10 px since the drag started scrolls toward the
					// end, so only then is the end check run.
					if(!AllLoadedFlag && !LoadingFlag && ScrollDownY - event.getY() > 10)
						checkScrollEnd();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ScrollDownY=0;
					break;
				}
			} catch (Exception e) {
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
			}
			// Returning false lets the ScrollView handle the touch and scroll normally.
			return false;
		}
	};
	
	private void checkScrollEnd() {	// 判斷捲動到底
		// The delays run on a background thread; the messages land on checkScrollEndHandler, which
		// reads the views on the thread that created the activity.
		new Thread(new Runnable () {
			public void run() {
				try {
					Thread.sleep(200); // 0.2秒，慣性捲動     		
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400); // 0.4秒，慣性捲動後的停留
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) { }
			}
		}).start();
	}
	
	/**
	 * Created without a looper argument, it binds to the activity's thread; it compares the bottom
	 * of the loading row with the visible bottom, which is height plus scroll offset.
	 */
	Handler checkScrollEndHandler= new Handler() {
		public void handleMessage(Message msg) {
			// load the next page when the loading item is near the visible bottom
			if(!AllLoadedFlag && !LoadingFlag &&
				loadingView.getBottom() - (svContentList.getHeight() + svContentList.getScrollY()) < toPixels(72)) {
				GetNextEventLog();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * One event row's fields; the defaults remain when a line lacks that field.
	 */
	public class PhotoBaseOO implements Cloneable {
		public String EventID="0";
		public String Name="";
		public String Timestamp="0";
		public String Photo="";
		public Object clone() throws CloneNotSupportedException {
	        return super.clone();
		}
	}

	static final int START_DATE_DIALOG = 1;
	static final int START_TIME_DIALOG = 2;
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener sDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			sYear = year;
			sMonth = monthOfYear;
			sDay = dayOfMonth;
			updateStartDateTime();
		}
	};
	
	private TimePickerDialog.OnTimeSetListener sTimeSetListener = 
		new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			sHour = hourOfDay;
			sMinute = minute;
			// The time picker has no seconds, so they reset to zero.
			sSecond = 0;
			updateStartDateTime();
		}
	};

	private void showStartDateTime() {
		((TextView)findViewById(R.id.tvStartDate)).setText(sStartDate);
		((TextView)findViewById(R.id.tvStartTime)).setText(sStartTime);
	}
	
	private class SetFaceEventLogCleanTask extends AsyncTask<String,Integer,String> {
		@Override
		protected String doInBackground(String... s) {
			try {
				// Asks the device to clear the event log; on success the activity restarts itself
				// to show the emptied list.
				String uri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?action=query&type=event_log&log_num=5&command=clean";
				LOG(LL.V,"SetFaceEventLogCleanTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I,"SetFaceEventLogCleanTask tmpResult=" + tmpResult);
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				GotoFaceThis(null);
			}
		}
	}
	
	private class SetFaceRecogTask extends AsyncTask<String,Integer,String> {
		@Override
		protected String doInBackground(String... s) {
			try {
				// s[0] is the &key=value suffix built by SaveConfig; a successful set closes the
				// screen.
				String uri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=set" + s[0];
				LOG(LL.V,"SetFaceRecogTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I,"SetFaceRecogTask tmpResult=" + tmpResult);
			if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
				finish();
			}
		}
	}

	private class GetFacePhotoBaseTask extends AsyncTask<Integer,Integer,String> {
		@Override
		protected String doInBackground(Integer... i) {
			try {
				// The query varies by SearchKey; the forward case continues after LastEventID.
				String uri = "http://" + liveOO.URI + "/cgi-bin/supervisor/Face.cgi?action=query&type=event_log&log_num=" + PageItem;
				if(SearchKey==KEY_LATEST) uri += "&command=latest";
				else if(SearchKey==KEY_START_TIME) uri += "&command=forward&start_time=" + sqlDateTime;
				else uri += "&command=forward&eventID=" + LastEventID;
				LOG(LL.V,"GetFacePhotoBaseTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I,"GetFacePhotoBaseTask tmpResult=" + tmpResult);
				if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
					updatePhotoBase(tmpResult);
				}
			} catch (Exception e) {
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
				LoadingFlag=false;
				loadingView = View.inflate(mContext, R.layout.list_view_loading_item, null);
				llContentList.addView(loadingView);
			}
		}
	}
	
	private class GetFaceEventLogTask extends AsyncTask<Integer,Integer,String> {
		@Override
		protected String doInBackground(Integer... i) {
			try {
				String uri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=get&category=VideoAnalytics.FR.*";
				LOG(LL.V,"GetFaceEventLogTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I,"GetFaceEventLogTask tmpResult=" + tmpResult);
				if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
					// The toggle is checked only for the exact value ON; any other reply value
					// leaves it off.
					String mResult = PelmetraLib.getCgiVal(tmpResult, "VideoAnalytics.FR.Event.Enable=");
					tbFaceRecogEnable.setChecked(mResult.equals("ON"));
					refreshList();
					return;
				}
			} catch (Exception e) {}
			// Any failure or error reply ends with the no-data dialog, which closes the screen.
			NoDataFinish();
		}
	}
	
	private class GetFaceNowTimeTask extends AsyncTask<Integer,Integer,String> {
		@Override
		protected String doInBackground(Integer... i) {
			try {
				String uri = "http://" + liveOO.URI + "/cgi-bin/guest/Time.cgi?action=get";
				LOG(LL.V,"GetFaceNowTimeTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I,"GetFaceNowTimeTask tmpResult=" + tmpResult);
				if (tmpResult != null && !PelmetraLib.isErr(mContext, tmpResult)) {
					// third line holds "date ... time"
					String dateTime = tmpResult.split("\n")[2];
					// The line is split on spaces: the date, y/m/d, is the first field and the
					// time, h:m:s, the third; both are parsed below into the picker fields.
					sStartDate = dateTime.split(" ")[0];
					sStartTime = dateTime.split(" ")[2];
					showStartDateTime();
					PelmetraLib.executeAsyncTask(new GetFaceEventLogTask(), 0);
					sYear = Integer.parseInt(sStartDate.split("/")[0]);
					// Converted to the zero-based month the date picker uses.
					sMonth = Integer.parseInt(sStartDate.split("/")[1]) - 1;
					sDay = Integer.parseInt(sStartDate.split("/")[2]);
					sHour = Integer.parseInt(sStartTime.split(":")[0]);
					sMinute = Integer.parseInt(sStartTime.split(":")[1]);
					sSecond = Integer.parseInt(sStartTime.split(":")[2]);
					return;
				}
			} catch (Exception e) {}
			NoDataFinish();
		}
	}
	
	private void SaveConfig() {
		// The setting is sent as ON or OFF from the toggle state.
		String uri = "&VideoAnalytics.FR.Event.Enable=" + (tbFaceRecogEnable.isChecked() ? "ON" : "OFF");
		PelmetraLib.executeAsyncTask(new SetFaceRecogTask(), uri);
	}

	private void DeleteConfigConfirm() {
		// Nothing is offered for deletion until at least one event is listed.
		if(listPhotoBaseOO == null || listPhotoBaseOO.size()<1) return;
		AlertDialog.Builder builder = PelmetraLib.NewAlertDialogBuilder(this);
		builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
		builder.setTitle(R.string.faceRecognition);
		builder.setMessage(R.string.delConfirm);
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int whichButton) {
		        PelmetraLib.executeAsyncTask(new SetFaceEventLogCleanTask(), "");
			}
		});
		builder.show();
	}

	private void GetNextEventLog() {
		// Blocks further page requests until this reply is handled.
		LoadingFlag=true;
		SearchKey = KEY_FORWARD;
		PelmetraLib.executeAsyncTask(new GetFacePhotoBaseTask(), 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		try { switch (id) {
		case START_DATE_DIALOG:
			return new DatePickerDialog(this, sDateSetListener, sYear, sMonth, sDay);
		case START_TIME_DIALOG:
			return new TimePickerDialog(this, sTimeSetListener, sHour, sMinute, true);
		}
		} catch (Exception e) { }
		return null;
	}
	
	/**
	 * Rounds to the nearest pixel: 72 dp at density 2.0 becomes 144 px, and at 1.5 it becomes 108
	 * px.
	 */
	private int toPixels(int dp) {
		int sw = dp;
		try {
			float dc = scale;
			sw = (int)(sw * dc + 0.5F);
		} catch (Exception e) { PelmetraLib.ELog(this, " sc()", e); }
		return sw;
	}	
    
	/**
	 * Two-digit form for date and time parts: 7 gives 07, while 12 stays 12.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	 // * * * * * * * * * *   menu start   * * * * * * * * * *
	public void GotoFaceRecog(View view) {
		// Marks the exit as a switch so onDestroy does not also open the live view.
		SwitchFaceBtn=true;
		FaceRecognition.showAnimation = false;
		startActivity(new Intent(this, FaceRecognition.class));
		finish();
	}

	public void GotoFaceThis(View view) {
		// Opens a fresh copy of this screen, which refetches everything.
		SwitchFaceBtn=true;
		startActivity(new Intent(this, FaceRecognitionEventLog.class));
		finish();
	}

	private void NoDataFinish() {
		try {
			PelmetraLib.NewAlertDialogBuilder(mContext)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle(R.string.error)
				.setMessage(R.string.noData)
				.setPositiveButton(android.R.string.ok, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
		} catch (Exception e) {}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Leaving any other way while isKeepAlive is set clears it and returns to the live view,
		// multi-device or single, unless HD_MODE is on.
		if(!SwitchFaceBtn && MobileAdvance.isKeepAlive) {
			MobileAdvance.isKeepAlive=false;
			if (!DeviceList.HD_MODE)
				if(MobileAdvance.MultiDevFlag)
					startActivity(new Intent(this, LiveViewMultiDev.class));
				else startActivity(new Intent(this, LiveViewMobile.class));
		}
	}

	@Override public void finish() {
		super.finish();
		// The fade transition is applied on every close.
		PelmetraLib.TranslateAnimationFade(this);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Set touch outside the popup window to exit the popup window.
		if(TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this,event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}
	 // * * * * * * * * * *   menu end   * * * * * * * * * *
	
	private void LOG(TypeDefine.LL level, String msg) {
		// All messages go out under the FaceRecog tag.
		PelmetraLib.LOG(level, "FaceRecog", msg);
	}
}
