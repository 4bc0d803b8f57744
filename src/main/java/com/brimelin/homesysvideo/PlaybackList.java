/*
 * Shows a paged list of recorded events fetched from the CGI query in PlaybackTask, and opens a
 * tapped entry in PlaybackDownload or PlaybackSearch. onCreate builds the container, the
 * event-type buttons and a loading row. onResume or a button goes through SetQueryPbList and
 * queryPBList, which either runs PlaybackTask directly or first reconnects NATT through
 * NattConnectTask. Each response is stored in the static strResult, and AppendItemToList parses it
 * into rows whose time and channel are kept in mPbStr and mPbCH. Dragging the list near its bottom
 * asks for the next page with the saved EventId. A channel-filter dialog with delayed snapshots
 * writes ChannelChecked, which every query then sends.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.playback.PlaybackCalendar;
import com.pelmetra.playback.PlaybackDownload;

import java.util.Arrays;

/**
 * Activity that owns the list views, the query state and the background tasks. Most of its state
 * is instance fields shared by the UI thread callbacks and the AsyncTask onPostExecute methods.
 */
public class PlaybackList extends Activity implements TypeDefine{
	private static void LOG(LL l,String msg){PelmetraLib.LOG(l,"PBList",msg);}
	private static void LOG(String msg){PelmetraLib.LOG(LL.D,"PBList",msg);}
	/**
	 * Sizes llListItem, mPbStr and mPbCH, which are all indexed by ListIndex.
	 */
	private static final int MAX_ITEM_NUM=2048;
	/**
	 * Chooses the slide or the fade transition in onCreate and finish. onCreate sets it back to
	 * true after using it, so a false value only affects one transition.
	 */
	public static boolean showAnimation=true;
	/**
	 * Must be set before this activity starts; onCreate finishes at once when it is null.
	 */
	public static LiveOO o;
	/**
	 * onResume reloads the list only while RefreshFlag is true, then clears it. NoCalendarMode
	 * makes GotoPlaybackCalendar open PlaybackSearch instead of PlaybackCalendar.
	 */
	public static boolean RefreshFlag=true,NoCalendarMode=false;
	/**
	 * Not changed here; it is passed on to whichever activity is opened next.
	 */
	public static int SelectedIndex=0;
	/**
	 * strStartTime is cleared in onCreate and sent as start_time when non-empty. strResult holds
	 * the last response text; onCreate rebuilds rows from it when it is non-null.
	 */
	public static String strStartTime,strResult;
	/**
	 * Set just before moving to the calendar so onDestroy leaves the NATT socket open.
	 */
	private boolean GoCalendar=false;
	/**
	 * Taken from the EVENT_ID= value of a first page and sent as id with every following page
	 * request.
	 */
	private String EventId;
	/**
	 * ListIndex is the next free row slot and also that row's view id. EventType (0 to 3) indexes
	 * EventTypeArr and picks the highlighted button. QueryCommand indexes QueryCmdArr: 0 starts a
	 * new list, 1 asks for the next page.
	 */
	private int ListIndex=0,EventType=0, QueryCommand=0; //QueryCommand=0 Init
	/**
	 * Increases each time the channel dialog opens; snapshot messages and tasks carry the value
	 * they were created with and are ignored once it has changed.
	 */
	private int sKey=0;
	/**
	 * Decides whether the neutral button of the list dialog reads clear all or select all, and
	 * what SetAllSelectChFilter fills in.
	 */
	private boolean SelectAllFlag=true;
	/**
	 * Button codes to create, in order. onCreate replaces them with the codes built from
	 * o.MobileEventBtns when that is set.
	 */
	private int[] PBListBtnDispArr ={3000,3001,3002};
	private NATTJNILib mNATT;
	private int bbar_width=0,bbar_height=0;
	/**
	 * Sent as list_num. A page with fewer rows than this marks the list as fully loaded.
	 */
	private int ItemsPerPage=16;
	/**
	 * LP is built in onCreate; the other three are built in prepareLayout from the screen density.
	 */
	private LinearLayout.LayoutParams LP,A_ITEM,Z_ITEM,D_DIVIDER;
	private ScrollView svContentList;
	/**
	 * A row's view id equals its index here, so touch handlers can map a touched view back to its
	 * slot.
	 */
	private LinearLayout llContentList,llListItem[]=new LinearLayout[MAX_ITEM_NUM],llEventBtns,llRefresh;
	private AlertDialog selDeviceDialog;
	private float scale; //0.75 (320x240), 1.0 (480x320), 1.5 (800x480)
	private int fillParent,wrapContent;
	private ImageView ivDivider,ivStartTime,ivChFilter;
	private Button btnPbER,btnPbMR,btnPbMT,btnPbALL;
	private View dialogView;
	/**
	 * ChannelChecked holds the committed filter; tmpChannelChecked is the copy edited while a
	 * dialog is open. Both exist only when o.VideoChNum is greater than 1.
	 */
	private boolean[] ChannelChecked,tmpChannelChecked;
	private Context mContext;
	private SnapTask snaptask;
	private NattConnectTask nattConnectTask;
	private PlaybackTask playbackTask;
	/**
	 * Set by ACTION_CANCEL so the following release clears the highlight instead of opening the
	 * item.
	 */
	private boolean touchEditFlag=false;
	private int editSelectedIndex=0;
	/**
	 * Row currently drawn as last selected, or -1 for none; reset when a new list starts.
	 */
	private int tmpEditSelectedIndex=-1;
	/**
	 * A value of 0 means no drag start has been recorded yet.
	 */
	private float TouchDownY=0;
	/**
	 * Rows appended so far. AppendItemToList uses it to find the loading row among the list's
	 * children.
	 */
	private int AllCount=0;
	/**
	 * LoadingFlag starts true, so paging cannot start before the first page arrives. GetPushEvent
	 * sets it and AppendItemToList clears it. AllLoadedFlag stops paging once a short page
	 * arrives.
	 */
	private boolean LoadingFlag=true, AllLoadedFlag=false;
	/**
	 * Display time and channel number of each row, read by applyPlaybackItem when a row is tapped.
	 */
	private String [] mPbStr=new String[MAX_ITEM_NUM];
	private int [] mPbCH=new int[MAX_ITEM_NUM];
	/**
	 * Lets an outside touch close the window only once.
	 */
	private boolean TouchOutsizeToClose=true;

	/**
	 * Starts NattConnectTask on the UI thread. queryPBList posts to it 200 ms after closing the
	 * old NATT socket.
	 */
	Handler waitNattCloseHandler = new Handler() {
		public void handleMessage(Message msg) { 
			nattConnectTask = new NattConnectTask();
			PelmetraLib.executeAsyncTask(nattConnectTask,0);
	  	}
	};

	//load the channel snapshot only while the same dialog is still showing
	private Handler SnapshotHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg2 carries sKey as it was when the message was sent. The snapshot is fetched only
			// if that value still matches and the dialog is still showing.
			int key=msg.arg2;
			if(selDeviceDialog.isShowing()&&(key==sKey))getSnapshot(msg.what,msg.arg1,key);
			super.handleMessage(msg);
		}
	};
	
    /**
     * The layout must be set before the early finish when o is null, and prepareLayout must run
     * before any scaleToPixels call, because scale is 0 until then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Transition for entering; showAnimation is reset so the next instance slides unless told
    	// otherwise.
    	if(showAnimation)PelmetraLib.TranslateAnimation(this,true);
		else PelmetraLib.TranslateAnimationFade(this);
		showAnimation=true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// The HD layout closes with ivWinClose and the phone layout with ivBack; both simply
    	// finish.
    	if(DeviceList.HD_MODE){
	        setContentView(R.layout.device_pb_list_hd);
	        ((ImageView)findViewById(R.id.ivWinClose)).setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			finish();
	    		}
	    	});		
    	}else{
    		super.setTheme(R.style.MobileActEmpty);
    		PelmetraLib.SetStatusBarBgColor(this);
	        setContentView(R.layout.device_pb_list);
	        ((ImageView)findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			finish();
	    		}
	    	});		
    	}
    	
        mContext=this;
        if(o==null){finish();return;}
        // mNATT is only obtained for cloud entries; queryPBList and onDestroy use it when
        // o.LoginMethod is 3.
        if(o.IsCloud)mNATT = NATTJNILib.getInstance(mContext);
        strStartTime=null;
        ivStartTime = (ImageView) findViewById(R.id.ivStartTime);
        ivChFilter = (ImageView) findViewById(R.id.ivChFilter);
        llContentList = (LinearLayout) findViewById(R.id.llContentList);
        llEventBtns = (LinearLayout) findViewById(R.id.llEventBtns);
        
    	//for Playback down smaller size
        LOG("o.IsSupportRecordPath = "+o.IsSupportRecordPath+", mac="+o.MAC);
    	if(o.IsSupportRecordPath){
			// The stored value is expected as width x height, for example "800x600" gives 800 and
			// 600. An empty value keeps the current size, and a malformed one is caught and
			// logged, also leaving the size unchanged.
			String drWH=PelmetraLib.GetDeviceExtraDataPref(this,1,o,"");
			LOG("drWH = "+drWH);
			if(!drWH.equals("")){
				try{
					o.PbDownResWidth=Integer.parseInt(drWH.split("x")[0],10);
					o.PbDownResHeight=Integer.parseInt(drWH.split("x")[1],10);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
		ivStartTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStartTime();
			}
		});
		// The filter is offered only when there is more than one channel; otherwise its icon is
		// collapsed to zero width and the query sends no channel list. All channels start checked.
		if(o.VideoChNum>1){ //filter
			ivChFilter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showChPreviewDialog();
				}
			});
			ChannelChecked=new boolean[o.VideoChNum];
			tmpChannelChecked=new boolean[o.VideoChNum];
			Arrays.fill(ChannelChecked,true);
		}else{
        	ivChFilter.getLayoutParams().width=0;
        	ivChFilter.requestLayout();
		}
		prepareLayout();
	    svContentList = (ScrollView) findViewById(R.id.svContentList);
	    svContentList.setOnTouchListener(touchScrollView);
	    // The children start as a divider at index 0 followed by the loading row. Each appended
	    // item adds a row and a divider, which keeps the loading row at index AllCount*2+1.
	    ivDivider = new ImageView(this);
       	ivDivider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
       	llContentList.addView(ivDivider,D_DIVIDER);
       	llRefresh=new LinearLayout(this);
       	llRefresh.setOrientation(LinearLayout.HORIZONTAL);
	    ProgressBar pbarR = new ProgressBar(this);
	    pbarR.setId(902);
	    LinearLayout.LayoutParams lpPbarL=createParam(scaleToPixels(24),scaleToPixels(24));
	    lpPbarL.setMargins(0, scaleToPixels(2), 0, 0);
	    lpPbarL.gravity=Gravity.TOP;
	    llRefresh.addView(pbarR,lpPbarL);
	    TextView tvRefresh=new TextView(this);
	    tvRefresh.setId(903);
	    tvRefresh.setTextColor(getResources().getColor(R.color.dev_info_title));
	    tvRefresh.setTextSize(18);
	    tvRefresh.setText(R.string.loading);
	    tvRefresh.setSingleLine(true);
	    LinearLayout.LayoutParams lptvConRefresh=createParam(wrapContent,wrapContent);
	    lptvConRefresh.setMargins(scaleToPixels(6),0,0,0);
	    lptvConRefresh.gravity=Gravity.TOP;
	    llRefresh.addView(tvRefresh,lptvConRefresh);
	    llContentList.addView(llRefresh,Z_ITEM);
	    
		if(o.MobileEventBtns!=null){
			LOG(LL.V,"MobileEventBtns="+o.MobileEventBtns);
			// Comma-separated tokens map ALL, ER, MR and MT to 3003, 3000, 3001 and 3002. For
			// example, "ALL,ER" gives [3003, 3000] and sets EventType to 3. Unknown tokens are
			// logged and skipped. The scratch array is as long as the larger of the default list
			// and the token list, so iCnt never runs past it.
			String strMobileEventBtns[]=o.MobileEventBtns.split(",");
			int iCnt=0,btnDispArr[]=new int[Math.max(PBListBtnDispArr.length,strMobileEventBtns.length)];
			for(int j=0;j<strMobileEventBtns.length;j++){
				if(strMobileEventBtns[j].equals("ALL")){EventType=3;btnDispArr[iCnt++]=3003;}
		        else if(strMobileEventBtns[j].equals("ER")){btnDispArr[iCnt++]=3000;}
		        else if(strMobileEventBtns[j].equals("MR")){btnDispArr[iCnt++]=3001;}
		        else if(strMobileEventBtns[j].equals("MT")){btnDispArr[iCnt++]=3002;}
		        else LOG(LL.E,"Unknown MobileEventBtns => "+strMobileEventBtns[j]);
			}
			PBListBtnDispArr=new int[iCnt];
			for(int t=0;t<iCnt;t++)PBListBtnDispArr[t]=btnDispArr[t];
		}
		// Margins of 2 dp rounded to pixels, for example (int)(2*1.5+0.5) = 3 at density 1.5.
		int horz_gap=(int) (2 * scale+0.5),vert_gap=(int) (2 * scale+0.5);
		// Each event button is 60 x 40 dp, which is 90 x 60 pixels at density 1.5.
		LP = new LinearLayout.LayoutParams((int) (60*scale+0.5),(int) (40*scale+0.5));
		LP.setMargins(horz_gap,vert_gap,horz_gap,0);
	    for(int jj=0;jj<PBListBtnDispArr.length;jj++){
	    	LOG(LL.V,"PBListBtnDispArr["+jj+"] => "+PBListBtnDispArr[jj]);
			GenNewBBarButton(PBListBtnDispArr[jj]);
	    }
	    LOG(LL.I,"strResult = "+strResult);
	    // With no previous result the list is emptied. Otherwise the stored result is appended,
	    // with AllCount 0, so position 1 removes the loading row first.
	    if(strResult==null)llContentList.removeAllViews();
	    else AppendItemToList();

	    // Capability is fetched once for hybrid entries; CapabilityTask marks it as fetched
	    // whatever the outcome.
	    if(o.IsHybrid&&!o.IsHybridGotCapability)PelmetraLib.executeAsyncTask(new CapabilityTask(),0);
    }

    /**
     * Reads the density that scaleToPixels multiplies by, and builds the shared row, loading-row
     * and divider layout parameters.
     */
    private void prepareLayout(){
		scale=this.getResources().getDisplayMetrics().density;
		fillParent=LinearLayout.LayoutParams.FILL_PARENT;
		wrapContent=LinearLayout.LayoutParams.WRAP_CONTENT;
		A_ITEM=createParam(fillParent,wrapContent);
		A_ITEM.setMargins(scaleToPixels(1),scaleToPixels(5),0,scaleToPixels(3));
		Z_ITEM=createParam(wrapContent,scaleToPixels(72));
		Z_ITEM.setMargins(scaleToPixels(5),scaleToPixels(5),scaleToPixels(5),scaleToPixels(5));
		Z_ITEM.gravity=Gravity.CENTER_HORIZONTAL;
		D_DIVIDER=createParam(fillParent,scaleToPixels(1));
    }
    
	/**
	 * Turns the current strResult into rows below the existing ones. It removes the loading row,
	 * skips the header lines, adds a row and a divider per line, and adds the loading row back
	 * while more pages remain. Any exception jumps to the catch, which skips the count update and
	 * leaves LoadingFlag unchanged.
	 */
	private void AppendItemToList(){
		try{
			LOG(LL.V,"AllCount = "+AllCount+", child="+llContentList.getChildCount());
			// With 16 rows loaded the children are divider, 16 row/divider pairs and the loading
			// row, so the loading row sits at 16*2+1 = 33.
			int pos=AllCount*2+1;
			if(pos<llContentList.getChildCount())llContentList.removeViewAt(pos);
		    String[] result=strResult.split("\n");
		    LOG(LL.V,"strResult = "+strResult);
			// A first page carries three header lines and a later page two. For example, a first
			// page of 19 lines gives 16 rows.
			int i=0;if(QueryCommand==0)i=3;else i=2;
			int count = (result.length-i);
			LOG(LL.V,"length = "+result.length+", count="+count+", LoadingFlag="+LoadingFlag);
			// A page shorter than ItemsPerPage ends paging: the loading row is not re-added and
			// the scroll handlers stop asking for more.
			if(count<ItemsPerPage)AllLoadedFlag=true;
			if(count>0){
		    	if(QueryCommand==0){ //new list
			 		// Only a new list takes a fresh EVENT_ID and restarts the row numbering; later
			 		// pages continue from ListIndex.
			 		EventId=PelmetraLib.getCgiVal(strResult, "EVENT_ID=");
			 		ListIndex=0;
				}
		    	LOG(LL.V,"EventId="+EventId);
				for (; i < result.length; i++) {
					// Each line is split on spaces: field 1 is the channel, and fields 2 and 3
					// form the time. A channel of -1, or a device without video channels, is shown
					// as "--". The raw channel is still parsed, so a non-numeric field aborts the
					// rest of the page.
					String[] value = result[i].split(" ");
					String strTime=value[2]+" "+value[3];
					String strChMsg=(o.VideoChNum==0||value[1].equals("-1"))?"--":value[1];
					mPbStr[ListIndex]=value[2]+" "+value[3];
					mPbCH[ListIndex]=Integer.parseInt(value[1],10);
				View v = View.inflate(this, R.layout.device_pb_list_item_simple, null);
				llListItem[ListIndex]=(LinearLayout)v.findViewById(R.id.llListItem);
				TextView tvListTitle1=(TextView)v.findViewById(R.id.tvListTitle1);
				TextView tvListTitle2=(TextView)v.findViewById(R.id.tvListTitle2);
	            // The id equals the slot index, which touchContentToPlay passes to
	            // contentTouchDown.
	            llListItem[ListIndex].setId(ListIndex);
	            llListItem[ListIndex].setOnTouchListener(touchContentToPlay);
		    	tvListTitle1.setText(strTime);

				tvListTitle2.setText(strChMsg);
		    	llContentList.addView(v,A_ITEM);
       			ivDivider = new ImageView(this);
		       	ivDivider.setBackgroundResource(R.drawable.device_item_divider);
		       	llContentList.addView(ivDivider,D_DIVIDER); //item divider line
				ListIndex++;
			}
			}else{
				// An empty first page shows a toast and clears the list; an empty later page only
				// logs.
				if(QueryCommand==0){PelmetraLib.showToast(this,R.string.noRecData);llContentList.removeAllViews();}
				Log.e("Live", "No rec data!!!");
			}
			AllCount+=count;
			LoadingFlag=false;
	        if(!AllLoadedFlag)llContentList.addView(llRefresh,Z_ITEM);
		 } catch (Exception e) {
	         Log.e("KKK", "AppendItemToList E="+e.toString());
	         e.printStackTrace();
		}
	}

  	/**
  	 * Method 4 is ignored. A query runs when the event type changes, when paging (queryCMD not 0),
  	 * or when forced by resume or filter. Pressing the already-selected type therefore does
  	 * nothing.
  	 */
  	private void SetQueryPbList(int queryCMD,int eventMethod,boolean isActivityResume){
  		if(eventMethod==4)return;
		QueryCommand=queryCMD;
  		if((EventType!=eventMethod)
  		 ||(QueryCommand!=0)
  		 ||isActivityResume){
  			EventType=eventMethod;
  			queryPBList();
  		}
  	}
  	
	/**
	 * Creates and adds one event-type button for a code. Its click starts a new list for event
	 * type 0 (3000), 1 (3001), 2 (3002) or 3 (3003). Initial backgrounds are only provisional;
	 * showPbListBtnEn sets the highlight when a query runs.
	 */
	private void GenNewBBarButton(int btnID){
		switch(btnID){
		case 3000:
			btnPbER=new Button(this);
			btnPbER.setLayoutParams(LP);
			btnPbER.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					SetQueryPbList(0,0,false);
				}
			});
			btnPbER.setBackgroundResource((EventType==0)?R.drawable.device_pblist_er_e:R.drawable.device_pblist_er);
			llEventBtns.addView(btnPbER);
			break;
		case 3001:
			btnPbMR=new Button(this);
			btnPbMR.setLayoutParams(LP);
			btnPbMR.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					SetQueryPbList(0,1,false);
				}
			});
			btnPbMR.setBackgroundResource(R.drawable.device_pblist_mr);
			llEventBtns.addView(btnPbMR);
			break;
		case 3002:
			btnPbMT=new Button(this);
			btnPbMT.setWidth(bbar_width);
			btnPbMT.setHeight(bbar_height);
			btnPbMT.setLayoutParams(LP);
			btnPbMT.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					SetQueryPbList(0,2,false);
				}
			});
			btnPbMT.setBackgroundResource(R.drawable.device_pblist_mt);
			llEventBtns.addView(btnPbMT);
			break;
		case 3003:
			btnPbALL=new Button(this);
			btnPbALL.setLayoutParams(LP);
			btnPbALL.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					SetQueryPbList(0,3,false);
				}
			});
			btnPbALL.setBackgroundResource(R.drawable.device_pblist_all_e);
			llEventBtns.addView(btnPbALL);
			break;
		}
	}

	/**
	 * When RefreshFlag is set, the list is reloaded with the current event type, forced even if
	 * the type has not changed. Before that, the download-size choice returned from
	 * PlaybackStartTime is applied.
	 */
	@Override
	protected void onResume(){
		try{
			LOG(LL.V,"onResume() RefreshFlag="+RefreshFlag+", strStartTime = "+strStartTime);
			if(RefreshFlag){
				RefreshFlag=false;
				// 0 selects 800x600 when the width is currently 2592, and 1 selects 2592x1944 when
				// it is not. -1 means the choice was not offered. Each change is saved with
				// SetDeviceExtraDataPref.
				if(PlaybackStartTime.iPbDownRes>=0){
					LOG(LL.E,"reloadStartTime o.PbDownResWidth="+o.PbDownResWidth);
					if((PlaybackStartTime.iPbDownRes==0)&&(o.PbDownResWidth==2592)){
						o.PbDownResWidth=800;o.PbDownResHeight=600;
						PelmetraLib.SetDeviceExtraDataPref(mContext,1,o);
						LOG(LL.E,"00000 >>>>> o.PbDownResWidth="+o.PbDownResWidth);
					}else if((PlaybackStartTime.iPbDownRes==1)&&(o.PbDownResWidth!=2592)){
						o.PbDownResWidth=2592;o.PbDownResHeight=1944;
						PelmetraLib.SetDeviceExtraDataPref(mContext,1,o);
						LOG(LL.E,">>>>> >>>>> o.PbDownResWidth="+o.PbDownResWidth);
					}
				}
				SetQueryPbList(0,EventType,true);
			}
		} catch (Exception e) {
			PelmetraLib.ELog(this,"onResume()",e);
		}
		super.onResume();
	}
	
	/**
	 * Highlights the button whose type equals EventType and clears the others. Null checks are
	 * needed because only the configured buttons exist.
	 */
	private void showPbListBtnEn(){
		if(btnPbALL!=null)btnPbALL.setBackgroundResource((EventType==3)?R.drawable.device_pblist_all_e:R.drawable.device_pblist_all);
		if(btnPbER!=null)btnPbER.setBackgroundResource((EventType==0)?R.drawable.device_pblist_er_e:R.drawable.device_pblist_er);
		if(btnPbMR!=null)btnPbMR.setBackgroundResource((EventType==1)?R.drawable.device_pblist_mr_e:R.drawable.device_pblist_mr);
		if(btnPbMT!=null)btnPbMT.setBackgroundResource((EventType==2)?R.drawable.device_pblist_mt_e:R.drawable.device_pblist_mt);
	}
	
	/**
	 * For a new list it resets the counters and rebuilds the children as divider plus loading row,
	 * restoring the AllCount*2+1 layout AppendItemToList depends on. Cloud entries with login
	 * method 3 close the NATT socket and reconnect 200 ms later before querying; others query at
	 * once.
	 */
	private void queryPBList(){
		showPbListBtnEn();
		ivStartTime.setVisibility(View.VISIBLE);
		if(o.VideoChNum>1)ivChFilter.setVisibility(View.VISIBLE);
		LOG(LL.V,"queryPBList() QueryCommand="+QueryCommand);
		if(QueryCommand==0){
			AllCount=0;AllLoadedFlag=false;tmpEditSelectedIndex=-1;
			llContentList.removeAllViews();
	       	llContentList.addView(ivDivider,D_DIVIDER); 
	       	llContentList.addView(llRefresh,Z_ITEM);
		}
	    if(o.IsCloud&&(o.LoginMethod==3)){
			LOG(LL.V,"go natt task...");
			mNATT.closeNATSocketForHostName(o.co.uuid);
			waitNattCloseHandler.sendEmptyMessageDelayed(0,200);
	    }else{
			LOG(LL.V,"go playback task...");
	        playbackTask = new PlaybackTask();
	        PelmetraLib.executeAsyncTask(playbackTask,0);
	    }
	}
	
	/**
	 * Returns 0 on connection and -999 when there is no push token or on an unmapped failure. NATT
	 * errNo values 15, 51 and 17 become -5, -6 and -11. NattConnectTask only tests for 0.
	 */
	private int NattLiveConnect(){
		int r=-999;
		String tokenID=PelmetraLib.GetPushTokenId(mContext);
		if(tokenID==null){LOG(LL.E,"NattLiveConnect() TokenID is null.");return r;}
		
		int iTargPort = Integer.parseInt(o.co.Port);
		String szHostName = o.co.uuid;
		int con_type = o.NATT_TRY_CONNECTION_TYPE;
		String szServer = "";
		// An empty natt_server falls back to a fixed server name.
		if( o.co.natt_server.equals(""))
			  szServer = "relay.example";
		else
			szServer = o.co.natt_server;
		
		LOG(LL.W,"call HostNameConnect()...");
		if(mNATT.hostNameConnect(o.co.uuid,iTargPort, tokenID, con_type,
				 szServer, 0, "","",o.IsQRCode)==1){
			LOG("HostNameConnect ok! connect type: "+mNATT.nLastConenctedType+" Port: "+mNATT.nConnedtedPort);
			mNATT.szTargetHostName=szHostName;
			LOG("GetVirtualServerPortForHostName() get port: "+mNATT.GetVirtualServerPortForHostName()+" for hostmane: "+mNATT.szTargetHostName);
			r=0;
		}else{
			LOG(LL.W,"NATT HostNameConnect() failed! err:("+mNATT.errNo+") "+mNATT.errString);
			if(mNATT.errNo==15) r=-5;
			else if (mNATT.errNo==51)r=-6;
			else if (mNATT.errNo==17)r=-11;
			else r=-999;
		}
		return r;
	}
	
	/**
	 * Hands the current start time to PlaybackStartTime along with the size choice: 1 when the
	 * width is 2592, 0 otherwise, or -1 when record-path sizes are not supported. onResume reads
	 * the choice back when RefreshFlag is set.
	 */
	private void showStartTime(){
		PlaybackStartTime.StartTime=strStartTime;
		PlaybackStartTime.iPbDownRes=(o.IsSupportRecordPath)
				?((o.PbDownResWidth==2592)?1:0):-1;
		startActivity(new Intent(this, PlaybackStartTime.class));
	}

	/**
	 * Opens the snapshot grid dialog unless one is already showing. Bumping sKey first makes
	 * snapshots queued for an earlier dialog be ignored. Edits go to tmpChannelChecked; OK applies
	 * them, and Cancel drops them.
	 */
	private void showChPreviewDialog(){
		if((selDeviceDialog!=null)&&selDeviceDialog.isShowing())return;
		LayoutInflater factory = LayoutInflater.from(this);
		dialogView=factory.inflate(R.layout.multi_dev_select_ch, null);
		sKey++;updateSelChView();
	    System.arraycopy(ChannelChecked,0,tmpChannelChecked,0,o.VideoChNum);
	    selDeviceDialog=PelmetraLib.NewAlertDialogBuilder(this)
	    		.setTitle(R.string.channel)
	    		.setView(dialogView)
	    		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
	    			public void onClick(DialogInterface dialog, int which) {}})
	        	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog, int which){ApplySelectChFilter();}})
	    		.create();
	    selDeviceDialog.show();
	}

	/**
	 * Fills one cell per channel, up to the 36 cells handled, with its title, and schedules its
	 * snapshot ch*2000 ms later: channel 1 after 2 s, channel 4 after 8 s. Rows hold two channels,
	 * so row k shows when VideoChNum exceeds 2(k-1). With 5 channels rows 2 and 3 show, and cell 6
	 * is made invisible rather than gone so the row keeps its layout.
	 */
	private void updateSelChView(){
		int ivDevID=0,tvDevID=0;
		TextView dev;
		for(int ch=1;ch<=o.VideoChNum;ch++){
			switch(ch){
			case 1:tvDevID=R.id.tvDev01;ivDevID=R.id.ivDev01;break;
			case 2:tvDevID=R.id.tvDev02;ivDevID=R.id.ivDev02;break;
			case 3:tvDevID=R.id.tvDev03;ivDevID=R.id.ivDev03;break;
			case 4:tvDevID=R.id.tvDev04;ivDevID=R.id.ivDev04;break;
			case 5:tvDevID=R.id.tvDev05;ivDevID=R.id.ivDev05;break;
			case 6:tvDevID=R.id.tvDev06;ivDevID=R.id.ivDev06;break;
			case 7:tvDevID=R.id.tvDev07;ivDevID=R.id.ivDev07;break;
			case 8:tvDevID=R.id.tvDev08;ivDevID=R.id.ivDev08;break;
			case 9:tvDevID=R.id.tvDev09;ivDevID=R.id.ivDev09;break;
			case 10:tvDevID=R.id.tvDev10;ivDevID=R.id.ivDev10;break;
			case 11:tvDevID=R.id.tvDev11;ivDevID=R.id.ivDev11;break;
			case 12:tvDevID=R.id.tvDev12;ivDevID=R.id.ivDev12;break;
			case 13:tvDevID=R.id.tvDev13;ivDevID=R.id.ivDev13;break;
			case 14:tvDevID=R.id.tvDev14;ivDevID=R.id.ivDev14;break;
			case 15:tvDevID=R.id.tvDev15;ivDevID=R.id.ivDev15;break;
			case 16:tvDevID=R.id.tvDev16;ivDevID=R.id.ivDev16;break;
			case 17:tvDevID=R.id.tvDev17;ivDevID=R.id.ivDev17;break;
			case 18:tvDevID=R.id.tvDev18;ivDevID=R.id.ivDev18;break;
			case 19:tvDevID=R.id.tvDev19;ivDevID=R.id.ivDev19;break;
			case 20:tvDevID=R.id.tvDev20;ivDevID=R.id.ivDev20;break;
			case 21:tvDevID=R.id.tvDev21;ivDevID=R.id.ivDev21;break;
			case 22:tvDevID=R.id.tvDev22;ivDevID=R.id.ivDev22;break;
			case 23:tvDevID=R.id.tvDev23;ivDevID=R.id.ivDev23;break;
			case 24:tvDevID=R.id.tvDev24;ivDevID=R.id.ivDev24;break;
			case 25:tvDevID=R.id.tvDev25;ivDevID=R.id.ivDev25;break;
			case 26:tvDevID=R.id.tvDev26;ivDevID=R.id.ivDev26;break;
			case 27:tvDevID=R.id.tvDev27;ivDevID=R.id.ivDev27;break;
			case 28:tvDevID=R.id.tvDev28;ivDevID=R.id.ivDev28;break;
			case 29:tvDevID=R.id.tvDev29;ivDevID=R.id.ivDev29;break;
			case 30:tvDevID=R.id.tvDev30;ivDevID=R.id.ivDev30;break;
			case 31:tvDevID=R.id.tvDev31;ivDevID=R.id.ivDev31;break;
			case 32:tvDevID=R.id.tvDev32;ivDevID=R.id.ivDev32;break;
			case 33:tvDevID=R.id.tvDev33;ivDevID=R.id.ivDev33;break;
			case 34:tvDevID=R.id.tvDev34;ivDevID=R.id.ivDev34;break;
			case 35:tvDevID=R.id.tvDev35;ivDevID=R.id.ivDev35;break;
			case 36:tvDevID=R.id.tvDev36;ivDevID=R.id.ivDev36;break;
			default:tvDevID=0;ivDevID=0;break;
			}
			dev=(TextView)dialogView.findViewById(tvDevID);
			if(dev!=null){
				dev.setText(PelmetraLib.GetChTitle(o,true,ch));
	    		Message msg =new Message();
	    		msg.what=ch;msg.arg1=ivDevID;msg.arg2=sKey;
	    		SnapshotHandler.sendMessageDelayed(msg, ch*2000);
			}
			// Only sets marks for committed channels; unchecked cells keep whatever the freshly
			// inflated view starts with.
			if(ChannelChecked[ch-1])showPreviewCheck(ch,View.VISIBLE);
		}
		((LinearLayout)dialogView.findViewById(R.id.llRow2)).setVisibility((o.VideoChNum>2)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow3)).setVisibility((o.VideoChNum>4)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow4)).setVisibility((o.VideoChNum>6)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow5)).setVisibility((o.VideoChNum>8)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow6)).setVisibility((o.VideoChNum>10)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow7)).setVisibility((o.VideoChNum>12)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow8)).setVisibility((o.VideoChNum>14)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow9)).setVisibility((o.VideoChNum>16)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow10)).setVisibility((o.VideoChNum>18)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow11)).setVisibility((o.VideoChNum>20)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow12)).setVisibility((o.VideoChNum>22)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow13)).setVisibility((o.VideoChNum>24)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow14)).setVisibility((o.VideoChNum>26)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow15)).setVisibility((o.VideoChNum>28)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow16)).setVisibility((o.VideoChNum>30)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow17)).setVisibility((o.VideoChNum>32)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llRow18)).setVisibility((o.VideoChNum>34)?View.VISIBLE:View.GONE);
		((LinearLayout)dialogView.findViewById(R.id.llDev02)).setVisibility((o.VideoChNum>1)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev04)).setVisibility((o.VideoChNum>3)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev06)).setVisibility((o.VideoChNum>5)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev08)).setVisibility((o.VideoChNum>7)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev10)).setVisibility((o.VideoChNum>9)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev12)).setVisibility((o.VideoChNum>11)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev14)).setVisibility((o.VideoChNum>13)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev16)).setVisibility((o.VideoChNum>15)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev18)).setVisibility((o.VideoChNum>17)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev20)).setVisibility((o.VideoChNum>19)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev22)).setVisibility((o.VideoChNum>21)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev24)).setVisibility((o.VideoChNum>23)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev26)).setVisibility((o.VideoChNum>25)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev28)).setVisibility((o.VideoChNum>27)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev30)).setVisibility((o.VideoChNum>29)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev32)).setVisibility((o.VideoChNum>31)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev34)).setVisibility((o.VideoChNum>33)?View.VISIBLE:View.INVISIBLE);
		((LinearLayout)dialogView.findViewById(R.id.llDev36)).setVisibility((o.VideoChNum>35)?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * Passes the view id, the snapshot parameters and the current key to SnapTask as strings,
	 * which SnapTask parses back.
	 */
	private void getSnapshot(int ch,int ivResID,int key){
		try{
			String ss= PelmetraLib.getSnapshotParam(o,ch);
			snaptask=new SnapTask();
			PelmetraLib.executeAsyncTask(snaptask,new String[]{ivResID+"",ss,""+key});
		}catch (Exception e) {PelmetraLib.ELog(this,"getSnapshot("+ch+")",e);}

	}

	/**
	 * Draws the result only while the dialog is showing; a null bitmap shows the no-picture image.
	 */
	private void showPreview(int viewID,Bitmap bm){
		try{
			ImageView iv=(ImageView)dialogView.findViewById(viewID);
			if((iv!=null)&&selDeviceDialog.isShowing()){
				if(bm==null)iv.setImageResource(R.drawable.pictures_no);
				else iv.setImageBitmap(bm);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Toggles the pending selection for the tapped cell and shows or hides its check and mask to
	 * match.
	 */
	public void clickImage(View v){
		int ch=getChByDevImage(v);
		tmpChannelChecked[ch-1]=!tmpChannelChecked[ch-1];
		showPreviewCheck(ch,tmpChannelChecked[ch-1]?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Any id not listed, including ivDev01, gives channel 1.
	 */
	private int getChByDevImage(View v){
		int ch=1;
		switch(v.getId()){
		case R.id.ivDev02:ch=2;break;
		case R.id.ivDev03:ch=3;break;
		case R.id.ivDev04:ch=4;break;
		case R.id.ivDev05:ch=5;break;
		case R.id.ivDev06:ch=6;break;
		case R.id.ivDev07:ch=7;break;
		case R.id.ivDev08:ch=8;break;
		case R.id.ivDev09:ch=9;break;
		case R.id.ivDev10:ch=10;break;
		case R.id.ivDev11:ch=11;break;
		case R.id.ivDev12:ch=12;break;
		case R.id.ivDev13:ch=13;break;
		case R.id.ivDev14:ch=14;break;
		case R.id.ivDev15:ch=15;break;
		case R.id.ivDev16:ch=16;break;
		case R.id.ivDev17:ch=17;break;
		case R.id.ivDev18:ch=18;break;
		case R.id.ivDev19:ch=19;break;
		case R.id.ivDev20:ch=20;break;
		case R.id.ivDev21:ch=21;break;
		case R.id.ivDev22:ch=22;break;
		case R.id.ivDev23:ch=23;break;
		case R.id.ivDev24:ch=24;break;
		case R.id.ivDev25:ch=25;break;
		case R.id.ivDev26:ch=26;break;
		case R.id.ivDev27:ch=27;break;
		case R.id.ivDev28:ch=28;break;
		case R.id.ivDev29:ch=29;break;
		case R.id.ivDev30:ch=30;break;
		case R.id.ivDev31:ch=31;break;
		case R.id.ivDev32:ch=32;break;
		case R.id.ivDev33:ch=33;break;
		case R.id.ivDev34:ch=34;break;
		case R.id.ivDev35:ch=35;break;
		case R.id.ivDev36:ch=36;break;
		}
		return ch;
	}
	
	/**
	 * The check image and the mask of a cell always get the same visibility.
	 */
	private void showPreviewCheck(int ch,int display){
		ImageView iv_chk,iv_mask;
		int iv_ch_chk=0,iv_ch_mask=0;
		switch(ch){
		case 1:iv_ch_chk=R.id.ivDev01Check;iv_ch_mask=R.id.ivDev01Mask;break;
		case 2:iv_ch_chk=R.id.ivDev02Check;iv_ch_mask=R.id.ivDev02Mask;break;
		case 3:iv_ch_chk=R.id.ivDev03Check;iv_ch_mask=R.id.ivDev03Mask;break;
		case 4:iv_ch_chk=R.id.ivDev04Check;iv_ch_mask=R.id.ivDev04Mask;break;
		case 5:iv_ch_chk=R.id.ivDev05Check;iv_ch_mask=R.id.ivDev05Mask;break;
		case 6:iv_ch_chk=R.id.ivDev06Check;iv_ch_mask=R.id.ivDev06Mask;break;
		case 7:iv_ch_chk=R.id.ivDev07Check;iv_ch_mask=R.id.ivDev07Mask;break;
		case 8:iv_ch_chk=R.id.ivDev08Check;iv_ch_mask=R.id.ivDev08Mask;break;
		case 9:iv_ch_chk=R.id.ivDev09Check;iv_ch_mask=R.id.ivDev09Mask;break;
		case 10:iv_ch_chk=R.id.ivDev10Check;iv_ch_mask=R.id.ivDev10Mask;break;
		case 11:iv_ch_chk=R.id.ivDev11Check;iv_ch_mask=R.id.ivDev11Mask;break;
		case 12:iv_ch_chk=R.id.ivDev12Check;iv_ch_mask=R.id.ivDev12Mask;break;
		case 13:iv_ch_chk=R.id.ivDev13Check;iv_ch_mask=R.id.ivDev13Mask;break;
		case 14:iv_ch_chk=R.id.ivDev14Check;iv_ch_mask=R.id.ivDev14Mask;break;
		case 15:iv_ch_chk=R.id.ivDev15Check;iv_ch_mask=R.id.ivDev15Mask;break;
		case 16:iv_ch_chk=R.id.ivDev16Check;iv_ch_mask=R.id.ivDev16Mask;break;
		case 17:iv_ch_chk=R.id.ivDev17Check;iv_ch_mask=R.id.ivDev17Mask;break;
		case 18:iv_ch_chk=R.id.ivDev18Check;iv_ch_mask=R.id.ivDev18Mask;break;
		case 19:iv_ch_chk=R.id.ivDev19Check;iv_ch_mask=R.id.ivDev19Mask;break;
		case 20:iv_ch_chk=R.id.ivDev20Check;iv_ch_mask=R.id.ivDev20Mask;break;
		case 21:iv_ch_chk=R.id.ivDev21Check;iv_ch_mask=R.id.ivDev21Mask;break;
		case 22:iv_ch_chk=R.id.ivDev22Check;iv_ch_mask=R.id.ivDev22Mask;break;
		case 23:iv_ch_chk=R.id.ivDev23Check;iv_ch_mask=R.id.ivDev23Mask;break;
		case 24:iv_ch_chk=R.id.ivDev24Check;iv_ch_mask=R.id.ivDev24Mask;break;
		case 25:iv_ch_chk=R.id.ivDev25Check;iv_ch_mask=R.id.ivDev25Mask;break;
		case 26:iv_ch_chk=R.id.ivDev26Check;iv_ch_mask=R.id.ivDev26Mask;break;
		case 27:iv_ch_chk=R.id.ivDev27Check;iv_ch_mask=R.id.ivDev27Mask;break;
		case 28:iv_ch_chk=R.id.ivDev28Check;iv_ch_mask=R.id.ivDev28Mask;break;
		case 29:iv_ch_chk=R.id.ivDev29Check;iv_ch_mask=R.id.ivDev29Mask;break;
		case 30:iv_ch_chk=R.id.ivDev30Check;iv_ch_mask=R.id.ivDev30Mask;break;
		case 31:iv_ch_chk=R.id.ivDev31Check;iv_ch_mask=R.id.ivDev31Mask;break;
		case 32:iv_ch_chk=R.id.ivDev32Check;iv_ch_mask=R.id.ivDev32Mask;break;
		case 33:iv_ch_chk=R.id.ivDev33Check;iv_ch_mask=R.id.ivDev33Mask;break;
		case 34:iv_ch_chk=R.id.ivDev34Check;iv_ch_mask=R.id.ivDev34Mask;break;
		case 35:iv_ch_chk=R.id.ivDev35Check;iv_ch_mask=R.id.ivDev35Mask;break;
		case 36:iv_ch_chk=R.id.ivDev36Check;iv_ch_mask=R.id.ivDev36Mask;break;
		}
		iv_chk=(ImageView)dialogView.findViewById(iv_ch_chk);
		if(iv_chk!=null)iv_chk.setVisibility(display);
		iv_mask=(ImageView)dialogView.findViewById(iv_ch_mask);
		if(iv_mask!=null)iv_mask.setVisibility(display);
	}	
	
	/**
	 * List-style channel picker working on tmpChannelChecked. isKeepSelStatus restarts the edit
	 * from the committed filter. It is reopened after select all or clear all and after an empty
	 * selection, so pending edits carry over between openings.
	 */
	private void dialogMultiSelectChFilter(boolean isKeepSelStatus){
		try {
	   		String[] mPbList_channel=new String[o.VideoChNum];
	   		for(int i=0;i<o.VideoChNum;i++)mPbList_channel[i]="CH"+(i+1);
	   		if(isKeepSelStatus)System.arraycopy(ChannelChecked,0,tmpChannelChecked,0,o.VideoChNum);
			PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.channel)
				.setMultiChoiceItems(mPbList_channel, tmpChannelChecked, new DialogInterface.OnMultiChoiceClickListener() {
		    		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		    			tmpChannelChecked[which]=isChecked;
		    		}})
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {}})
			    .setNeutralButton(SelectAllFlag?R.string.clearAll:R.string.selectAll, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {SetAllSelectChFilter();}})		    
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {ApplySelectChFilter();}})
			    .show();
	    } catch (RuntimeException e) {
			PelmetraLib.ELog(this,"dialogMultiSelectChFilter()",e);
		} catch (Exception e) {
			PelmetraLib.ELog(this,"dialogMultiSelectChFilter()",e);
		}
	}
	
	/**
	 * Flips SelectAllFlag, fills every pending channel with it, and reopens the list because the
	 * button press closes the dialog.
	 */
	private void SetAllSelectChFilter(){
		SelectAllFlag=!SelectAllFlag;
		Arrays.fill(tmpChannelChecked,SelectAllFlag);
		dialogMultiSelectChFilter(false);
	}
	
	/**
	 * A filter with no channel is refused. Otherwise the selection is committed and the list
	 * reloaded from the first page, forced even when the event type is the same.
	 */
	private void ApplySelectChFilter(){
		//check some item selected
		boolean isItemSelected=false;
		for(boolean i:tmpChannelChecked)
			if(i){isItemSelected=true;break;}
		if(isItemSelected){
		    System.arraycopy(tmpChannelChecked,0,ChannelChecked,0,o.VideoChNum);
		    SetQueryPbList(0,EventType,true);
		}else{
			// Clearing SelectAllFlag makes the reopened list offer select all.
			SelectAllFlag=false;
			dialogMultiSelectChFilter(false);
			PelmetraLib.showToast(this, R.string.NoItemSel);
		}
	}
	//--- playback item touch 
	private View.OnTouchListener touchContentToPlay = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event){
		try{
			switch (event.getAction()){
			   case MotionEvent.ACTION_DOWN:
				   contentTouchDown(v.getId());
				   break;
			   case MotionEvent.ACTION_UP:
				   contentTouchUp();
				   break;
			   case MotionEvent.ACTION_CANCEL:
				   touchEditFlag=true;
				   contentTouchUp();
				   break;
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext,"touchContentToPlay()",e);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext,"touchContentToPlay()",e);
		}
		 return true;
	}};

	/**
	 * Highlights the pressed row and records it as the candidate for contentTouchUp.
	 */
	private void contentTouchDown(int ViewID){
		try{
			llListItem[ViewID].setBackgroundColor(getResources().getColor(R.color.lightblue));
			touchEditFlag=false;editSelectedIndex=ViewID;
		} catch (Exception e) {
			PelmetraLib.ELog(this,"contentTouchDown("+ViewID+")",e);
		}
	}

	/**
	 * Removes the highlight from the previously selected row and then remembers this one. A
	 * cancelled gesture clears the row; a real tap marks it gray and opens it.
	 */
	private void contentTouchUp(){
		try{
			if(tmpEditSelectedIndex>=0)
				llListItem[tmpEditSelectedIndex].setBackgroundColor(Color.TRANSPARENT);
			tmpEditSelectedIndex=editSelectedIndex;
			if(touchEditFlag)llListItem[editSelectedIndex].setBackgroundColor(Color.TRANSPARENT);
			else{
				llListItem[editSelectedIndex].setBackgroundColor(getResources().getColor(R.color.item_down_light_gray));
				applyPlaybackItem(editSelectedIndex);
			}
		} catch (Exception e) {
			PelmetraLib.ELog(this,"contentTouchUp()",e);
		}
	}

	/**
	 * Uses the stored channel and time of the row. Without them it falls back to channel 1 and an
	 * empty time. A stored time that is null, or has no "/" after its first character, opens
	 * nothing. Channel -1 goes to PlaybackSearch and any other channel to PlaybackDownload;
	 * channels below 1 are passed as 1.
	 */
	private void applyPlaybackItem(int index){
		Intent intent=new Intent();
		int ch;
		String strTime;
		if((index>=0)&&(mPbCH!=null)){
			ch=mPbCH[index];
			strTime=mPbStr[index];
			if((strTime==null)||(strTime.indexOf("/")<1))return;
		}else{
			strTime="";
			ch=1;
		}
		if(ch==-1){
		    PlaybackSearch.o=o;
		    PlaybackSearch.StartTime=strTime;
		    PlaybackSearch.EndTime="";
		    PlaybackSearch.VideoChannel=(ch<1)?1:ch;
		    PlaybackSearch.SelectedIndex=SelectedIndex;
		    intent.setClass(this, PlaybackSearch.class);
		}else{
		    PlaybackDownload.o=o;
		    PlaybackDownload.StartTime=strTime;
		    PlaybackDownload.EndTime="";
		    PlaybackDownload.VideoChannel=(ch<1)?1:ch;
		    PlaybackDownload.SelectedIndex=SelectedIndex;
		    PlaybackDownload.FromPushNotifyFlag=false;
		    PlaybackDownload.CleaBadgeNumberFlag=false;
		    intent.setClass(this, PlaybackDownload.class);
		}
		startActivity(intent);
	}
	//------------------------------------------------------------------
	private View.OnTouchListener touchScrollView=new View.OnTouchListener() {
		  public boolean onTouch(View v, MotionEvent event) {
		   try {
		    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		     break;
		    case MotionEvent.ACTION_MOVE:
		    	 
		     if (TouchDownY == 0)TouchDownY = event.getY();
		     if(!AllLoadedFlag&&!LoadingFlag){
		    	 float diff=TouchDownY - event.getY();
		    	 if(diff>10.0f){
		    		new Thread(new Runnable(){
		    			public void run(){
		    				try{
		    					Thread.sleep(200);					
		    					touchMoveHandler.sendEmptyMessage(0);
		    					Thread.sleep(400);
		    					touchMoveHandler.sendEmptyMessage(0);
		    				}catch(Exception e){}
		    			}
		    		}).start();
		    	 }
		     }
		     break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		     TouchDownY = 0;
		     break;
		    }
		   } catch (Exception e) {
			       LOG(LL.E,"e="+e.toString());
			       e.printStackTrace();
		   }
		      return false;
		  }
	};
	
	/**
	 * Loads the next page when the loading row's bottom is within 72 dp of the visible bottom. For
	 * example, bottom 2000, height 800 and scrollY 1150 give 50, which is under 108 at density
	 * 1.5.
	 */
	Handler touchMoveHandler=new Handler(){
	   	 public void handleMessage(Message msg) {
	   		 if(!AllLoadedFlag&&!LoadingFlag){
	   			 int diff=llRefresh.getBottom()
	   					 -(svContentList.getHeight()+svContentList.getScrollY());
	   			 if(diff<scaleToPixels(72))GetPushEvent();
	   			 else LOG(LL.W, "diff="+diff+"  < "+scaleToPixels(72)+"  no call!!!");
	   		 }
		     super.handleMessage(msg);
	   	 }
	};
	//-----------------------
	private void GetPushEvent(){
		LoadingFlag=true;
		QueryCommand=1;
        playbackTask = new PlaybackTask();
        PelmetraLib.executeAsyncTask(playbackTask,0);
	}

	/**
	 * Requests one page of the event list and feeds the response text to AppendItemToList. Any
	 * exception while building or sending returns null, which shows the address error and clears
	 * the list.
	 */
	private class PlaybackTask extends AsyncTask<Integer, Integer, String>{
		protected String doInBackground(Integer... params){try{
            	String uri="http://"+o.URI+"/cgi-bin/"+(o.SuperFlag?"supervisor":"power")+"/NetworkBk.cgi";
            	uri+="?action=query&type=search_list&list_mode=calendar&hdd_num=255";
           	 	uri+="&list_num="+ItemsPerPage;
           	 	uri+="&command="+QueryCmdArr[QueryCommand];
           	 	uri+="&list_type="+EventTypeArr[EventType];
           	 	if((strStartTime!=null)&&!strStartTime.equals(""))
           	 	uri+="&start_time="+strStartTime.replace("/", "%20").replace(":", "%20").replace(" ", "%20");
           	 	if(QueryCommand!=0)
           	 	uri+="&id="+EventId;
           	 	// Checked channels are sent one-based, each followed by %20; channels 1 and 3 give
           	 	// "1%203%20". With none checked, no channel parameter is sent.
           	 	if(o.VideoChNum>1){
           	 		String strChannel="";
           	 		for(int i=0;i<ChannelChecked.length;i++)
           	 			if(ChannelChecked[i])strChannel+=(i+1)+"%20";
					if(!strChannel.equals(""))uri+="&channel="+strChannel;
           	 	}
           	LOG("PlaybackTask uri="+uri);
            return PelmetraLib.GetHttpResponse(uri, o.LoginAuth,o);
            }catch (Exception e) {return null;}
		}
		protected void onPostExecute(String tmpResult){
			try{
				LOG(LL.I,"PlaybackTask tmpResult="+tmpResult);
				// The status code of the last request is read from PelmetraLib after the call; 408
				// shows a timeout and clears the list.
				if(PelmetraLib.iResponseStatusCode==408){
					PelmetraLib.showAlertDialogOK(mContext,R.string.error,R.string.timeout);
					llContentList.removeAllViews();
				}else{
		            // Stores the result in the static strResult before parsing so a later onCreate
		            // can rebuild from it.
		            if((tmpResult != null)&&(!PelmetraLib.isErrNoToast(tmpResult))){
		            	strResult=tmpResult;
		            	AppendItemToList();
		            }else{
		            	PelmetraLib.showAlertDialogOK(mContext,R.string.error,R.string.errIPAdd);
		            	llContentList.removeAllViews();
		            }
				}
	        } catch (Exception e) {
	            LOG(LL.E,"PlaybackTask e="+e.toString());
	            e.printStackTrace();
	        }	
		 }
	 }
	
	
	/**
	 * Fetches one channel snapshot as JPEG bytes. viewID and key come from the parameters, and
	 * onPostExecute draws only while key still equals sKey.
	 */
	private class SnapTask extends AsyncTask<String, Integer, byte[]>{
		int viewID=0;
		int key=0;
		protected byte[] doInBackground(String... params){
	         try{
	        	 viewID=Integer.parseInt(params[0],10);
	        	 String strSnapParam=params[1];
	        	 String snapuri="http://"+o.URI+"/cgi-bin/guest/Video.cgi?media=JPEG"+strSnapParam;
	        	 key=Integer.parseInt(params[2],10);
        		 return PelmetraLib.GetHttpBitmap(snapuri, o.LoginAuth);
	         } catch (Exception e) {
	            	return null;
	         }
		 }
		protected void onPostExecute(byte[] byteString){
			try{
				if(key==sKey){
					Bitmap bitmap=null;
					// A response containing "ERROR:" is treated as no image, which shows the
					// placeholder.
					if((byteString != null)&&(PelmetraLib.ByteToString(byteString).indexOf("ERROR:")==-1))
						bitmap = BitmapFactory.decodeByteArray(byteString, 0, byteString.length);
					showPreview(viewID,bitmap);
				}
	        } catch (Exception e) {
	            LOG(LL.E,"e="+e.toString());
	            e.printStackTrace();
	        }	
		 }
	}
	
    /**
     * For hybrid entries, marks each channel whose Capability source type is "IP" in o.IsNvrCh.
     * IsHybridGotCapability is set even when the request fails, so onCreate does not retry.
     */
    private class CapabilityTask extends AsyncTask<Integer, Integer, String>{
        protected String doInBackground(Integer... params){
             try{
            	 String capuri="http://"+o.URI+"/cgi-bin/nobody/Capability.cgi";
            	 capuri+="?action=get&remote=2";
            	 capuri+="&channel="+PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
            	 return PelmetraLib.GetHttpResponseQuick(capuri, o.LoginAuth,o);
            } catch (Exception e) {
            	return null;
            }
        }
        protected void onPostExecute(String tmpResult){
    		if((tmpResult != null)&&o.IsHybrid){
    			o.IsNvrCh=new boolean[o.VideoChNum];
    			for(int ch=0;ch<o.VideoChNum;ch++){
    				String IsIpCh=PelmetraLib.getCgiVal(tmpResult,"Capability.Video.SourceType.CH"+(ch+1)+"=");
 					o.IsNvrCh[ch]=IsIpCh.equals("IP");
  				}
    		}
    		o.IsHybridGotCapability=true;
         }
    }
    
  //------------------------------------------NATT PlaybackTaskList----------------------------------------------
	private class NattConnectTask  extends AsyncTask<Integer, Integer, String>{
	     protected String doInBackground(Integer... params){
	        	try{
	        		String reString= null;
	        		LOG(LL.I,"NattConnectTask NattLiveConnect()...");
	        		if(NattLiveConnect()==0)
	        			reString =  "OK";
	        		return reString;
	        	}catch (Exception e) {
	        		PelmetraLib.ELog(getApplication(),"NattConnectTask doInBackground()",e);
	        		 return null;
				}
	         }
	     protected void onPostExecute(final String result){
	    	 if(result !=null){
					String URI =  mNATT.GetVirtualServerPortForHostName()+"";
					o.URI = "127.0.0.1:"+URI;
					o.IP="127.0.0.1";
					o.Port = URI+"";
					o.NATT_EN = true;
					o.LoginMethod=3;
					LOG(LL.W,"NATT ok then Re-login to => "+o.URI);
					playbackTask = new PlaybackTask();
					PelmetraLib.executeAsyncTask(playbackTask,0);
	    	 }else{
	    		 PelmetraLib.showAlertDialogOK(mContext,R.string.error,R.string.disConn);
	    	 }
	     }
	 }
    //-------------------------------------------Utility-------------------------------------------------
	private LinearLayout.LayoutParams createParam(int Lw,int Lh){
	   	return new LinearLayout.LayoutParams(Lw, Lh);
	}
	
  	/**
  	 * Converts dp to pixels rounded to nearest, for example 24 dp at density 1.5 gives (int)36.5 =
  	 * 36. It relies on scale having been set by prepareLayout.
  	 */
  	private int scaleToPixels(int dp_value){
  		float iResult=(float)dp_value;
  		try{return (int)((iResult*scale)+0.5f);
  		}catch (RuntimeException e) {PelmetraLib.ELog(this," sc()",e);return dp_value;
  		} catch (Exception e) {PelmetraLib.ELog(this," sc()",e);return dp_value;}
  	}
  	
	/**
	 * Closes the NATT socket of cloud login method 3 unless the activity is handing off to the
	 * calendar.
	 */
	public void onDestroy(){
		super.onDestroy();
		if((o!=null)&&o.IsCloud&&(o.LoginMethod==3)&&(mNATT!=null)&&!GoCalendar){
		  int r=mNATT.closeNATSocketForHostName(o.co.uuid);
		  LOG(LL.I,"mNATT.close()... r="+r+", uuid="+o.co.uuid);
		}
	}
  	
	/**
	 * Applies the exit transition after super.finish, matching the choice made in onCreate.
	 */
	public void finish(){
		super.finish();
		if(showAnimation)PelmetraLib.TranslateAnimation(this,false);
		else PelmetraLib.TranslateAnimationFade(this);
	}

	/**
	 * A touch outside the window closes the activity once; the flag stops repeated finish calls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(TouchOutsizeToClose&&PelmetraLib.CheckTouchWinOutside(this,event)){
			TouchOutsizeToClose=false;
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Opens the search or calendar view for the first checked channel, or channel 1 when none is
	 * checked or there is no filter. The calendar path sets GoCalendar to keep the NATT socket,
	 * marks CGI playback when the entry is not an IP camera and its download method is 1 or 3, and
	 * finishes this activity with a fade.
	 */
	public void GotoPlaybackCalendar(View v){
		int iCurrentCh=1;
		try{
			if(o.VideoChNum>1){
		 		for(int i=0;i<ChannelChecked.length;i++){
		 			if(ChannelChecked[i]){iCurrentCh=i+1;break;}
		 		}
			}
		}catch (Exception e) {}
		if(NoCalendarMode){
		    PlaybackSearch.o=o;
		    PlaybackSearch.StartTime=strStartTime;
		    PlaybackSearch.EndTime="";
		    PlaybackSearch.VideoChannel = iCurrentCh;
		    PlaybackSearch.SelectedIndex = SelectedIndex;
		    startActivity(new Intent(this, PlaybackSearch.class));
		}else{
			GoCalendar=true;
		    PlaybackCalendar.o=o;
		    PlaybackCalendar.VideoChannel=iCurrentCh;
		    PlaybackCalendar.SelectedIndex=SelectedIndex;
			PlaybackCalendar.IsCGIPB=(!o.IsIPCam&&((o.DownloadMethod==1)
									   ||(o.DownloadMethod==3)))
		   						  ?true:false;
			PlaybackCalendar.showAnimation=false;
		    startActivity(new Intent(this, PlaybackCalendar.class));
			showAnimation=false;
		    this.finish();
		}
	}
	
}
