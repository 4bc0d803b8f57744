package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveViewMobileUI extends Activity implements TypeDefine  {

	// <<<<<===================================================================
	// Relay Button UI Control
	// <<<<<===================================================================
	public List<AlarmOutOO> listAlarmOutBtns;
	private ViewPager vpUoiRelayBtn;

	public class AlarmOutOO{
		public int Interface =1;
		public int ChannelNo =1;
		public String name="";
		public boolean Enable =false;
	}
	
	// <<<<<===================================================================
	// Hdd Info
	// <<<<<===================================================================
	public static HashMap<String, String>HddExtraInfoMap;
	public static HashMap<String, String>HddPhysicalInfoMap;	
	public static HashMap<String, String>HddPhysicalIndexMap;	
	
	// <<<<<===================================================================
	// System LOG
	// <<<<<===================================================================	
	private Context mContext;		
	private AlertDialog mSystemLogDialog;
	private View dialogSysLogView;
	private ScrollView svSysLogContentList;
	private LinearLayout llSysLogContentList;
	private ImageView ivDropIcon;
	private TextView tvDropText;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private boolean LoadingFlag;	
	private boolean AllLoadedFlag; // All sys logs have been loaded, no more requests
	private int AllCount; // the count list entry
	private RelativeLayout rlLoadingBox; // Loading bar
	private View.OnTouchListener touchScrollView;
	Handler checkScrollEndHandler;
	Handler fullSequenceHandler;
	
	public Callback cb;	
	public LiveViewMobileUI_Lib mUILib;
	public LiveOO o = new LiveOO();

	private void setSurfaceViewLayout(View Runningview, int Width, int Height, int FillParentID, int AlignBottID, int AlignID,
			int Left, int Top, int Right, int Bott) {
		// The view must already carry RelativeLayout params, or the cast fails.
		RelativeLayout.LayoutParams lparam=(RelativeLayout.LayoutParams) Runningview.getLayoutParams();
		lparam.addRule(AlignBottID,FillParentID);
		lparam.addRule(AlignID,FillParentID);
		lparam.width=Width;
		lparam.height=Height;
		lparam.setMargins(Left, Top, Right, Bott);
		Runningview.setLayoutParams(lparam);
	}
	
	public void UIDestroy(){	
		
		if (fullSequenceHandler != null) {
			// Drops pending work so nothing runs after the UI is torn down.
			fullSequenceHandler.removeCallbacksAndMessages(null);
		}			
	}
	
	
	public void initUoiRelayBtnPanel(String info) {
		if (info!=null && !PelmetraLib.isErrNoToast(info) ){
			String[] infos = info.split("\n"); 

			listAlarmOutBtns = new ArrayList<AlarmOutOO>();
			// The first two reply lines are skipped; a line counts only if ".Name=" appears after
			// its first character.
			for(int i=2;i<infos.length;i++){
				if(infos[i].indexOf(".Name=")>0){
					AlarmOutOO bb = new AlarmOutOO();
					// The second dot-separated field picks the interface: "Local" is 1, anything
					// else 2.
					bb.Interface = infos[i].split("\\.")[1].equals("Local")? 1:2;
					// The third field must be "CH" plus digits, or parseInt throws.
					bb.ChannelNo = Integer.parseInt(infos[i].split("\\.")[2].replace("CH",""));
					// Only the text between the first and second '=' becomes the name.
					bb.name = infos[i].split("=")[1];
					listAlarmOutBtns.add(bb);
				}
			}
			int count = listAlarmOutBtns.size(); //共有幾個Alarm Out
			
			LayoutInflater li = LayoutInflater.from(this);
			final List<View> lvUoiRelayBtn = new ArrayList<View>();
			// 4 btn per page
			lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page1, null));
			// Four buttons per page, at most nine pages, so buttons past 36 get no page; zero
			// buttons still show page 1.
			if(count>4) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page2, null));   }
			if(count>8) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page3, null));   }
			if(count>12) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page4, null));   }
			if(count>16) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page5, null));   }
			if(count>20) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page6, null));   }
			if(count>24) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page7, null));   }
			if(count>28) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page8, null));   }
			if(count>32) { lvUoiRelayBtn.add(li.inflate(R.layout.uoi_live_view_relay_btn_page9, null));   }
			
			PagerAdapter adapter = new PagerAdapter(){
				@Override
				public void destroyItem(ViewGroup container,int position, Object object){
					((ViewPager) container).removeView(lvUoiRelayBtn.get(position));
				}
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					((ViewPager) container).addView(lvUoiRelayBtn.get(position));
					return lvUoiRelayBtn.get(position);
				}
				
				@Override
				public int getCount() {
					return lvUoiRelayBtn.size();
				}
				
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					// instantiateItem returns the page view itself, so identity is the right
					// match.
					return arg0 == arg1;
				}
			};
			vpUoiRelayBtn = (ViewPager) findViewById(R.id.vpUoiRelayBtn);
			vpUoiRelayBtn.setAdapter(adapter);
			vpUoiRelayBtn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
					// Refreshes the buttons on every scroll state change, not only on page
					// selection.
					UpdateRelayButtons();
				}				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {	}
				@Override
				public void onPageSelected(int arg0) {					}				
			});
			vpUoiRelayBtn.setCurrentItem(0);			
		}
		else{
			// A null or error reply turns off alarm-out control.
			o.IsSupportAlarmOutControl = false;
		}
	}

	public void UpdateRelayButtons() {
		cb.updateRelayButtons();
		mUILib.displayUoiRelayButtons();		
	}
	
	private void clickRelayBtns(int position) {				
		AlarmOutOO aa = listAlarmOutBtns.get(position);
		//get CGI command
		String LoadUrl = "&command=output&interface=" + (aa.Interface==1? "Local":"Camera") + "&ch=" + String.valueOf(aa.ChannelNo) + "&value="+(aa.Enable?"0":"1");
		cb.setRelayButtonCmd(LoadUrl);
	}
	
	private void clickSystemLog() {
		// Returns early so a second tap cannot stack another dialog.
		if (mSystemLogDialog != null && mSystemLogDialog.isShowing()) {
			return;
		}
		
		dialogSysLogView = View.inflate(this, R.layout.live_view_system_log, null);
		mSystemLogDialog = PelmetraLib.NewAlertDialogBuilder(this)
					.setTitle(R.string.log_system_log)
					.setView(dialogSysLogView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();

		mSystemLogDialog.show();		
		
		//arrow rotate animation
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setDuration(250);
		// fillAfter keeps the arrow at its end angle once the 250 ms turn finishes.
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);		
		
		svSysLogContentList = (ScrollView)dialogSysLogView.findViewById(R.id.svContentList);
		svSysLogContentList.setOnTouchListener(touchScrollView);
		llSysLogContentList = (LinearLayout)dialogSysLogView.findViewById(R.id.llContentList);
		llSysLogContentList.removeAllViews();
		refreshSysLog();
	}

	public void showSystemLogDialog(String info) {
		if (info != null && !PelmetraLib.isErr(this, info)) {
			updateSysLogView(info);
			return;
		}
		// No log available: close the dialog and tell the user
		if (mSystemLogDialog != null && mSystemLogDialog.isShowing()) {
			mSystemLogDialog.dismiss();
		}
		// Null or error replies close any open log dialog before the alert.
		PelmetraLib.showAlarmDialogOK(mContext, "No Log", "No System Log.");
	}
	
	/**
	 * Save "hdd_extra_info=" data to local variable.
	 */
	public void saveHddExtraInfo(String info) {
		String data = PelmetraLib.getCgiVal(info, "hdd_extra_info=");
		Log.v("GGG", "saveHddExtraInfo info=" + data);
		if (data.equals("")) {
			return;
		}
		
		// When "remap," is absent, indexOf gives -1, so nStart is 5 rather than 0.
		int nStart = data.indexOf("remap,") + "remap,".length();
		int nEnd = data.indexOf(",", nStart);
		// With no comma after the values, the final character of data is treated as the terminator
		// and left out of the substring.
		if (nEnd < nStart) {
			// Don't have terminal ",", use last word as terminal.
			nEnd = data.length() - 1;
		}					
		data = data.substring(nStart, nEnd);

		HddExtraInfoMap = new HashMap<String,String>();
		String[] vars = data.split("&");
		for (int i=0; i < vars.length; i++) {
			// Pairs without exactly one '=' are dropped; each call replaces the whole map.
			String[] pair = vars[i].split("=");
			if (pair.length == 2) {
				HddExtraInfoMap.put(pair[0], pair[1]);
			}
		}
	}
	
	public void saveHddPhysicalInfo(String info) {
		String data = PelmetraLib.getCgiVal(info, "total_num=");
		Log.v("GGG", "saveHddPhysicalInfo info=" + data);
		if (data.equals("")) {
			return;
		}

		String[] tmpAry = data.split("&");
		// An empty total_num leaves the previous maps in place.
		if (tmpAry[0].equals("")) {
			return;
		}
		
		HddPhysicalInfoMap = new HashMap<String, String>();
		HddPhysicalIndexMap = new HashMap<String, String>();
		String lastPhysicalKey = "";
		// Starts at 1 because the first field is the total_num value itself.
		for (int i=1; i < tmpAry.length; i++) {
			String[] vars = tmpAry[i].split("=");
			if (vars.length == 2) {
				String key = vars[0];
				if (key.indexOf("_") < 0) {
					// no index of HddPhysicalIndexMap
					HddPhysicalInfoMap.put(vars[0], vars[1]);
					lastPhysicalKey = vars[0];
				}
				else {
					// index of HddPhysicalIndexMap			
					String IndexKey = lastPhysicalKey + "_index";
					// An underscore key is kept only if it equals the preceding physical key plus
					// "_index", e.g. "2&A=x&A_index=0" gives info {A=x} and index {A=0}.
					if(vars[0].equals(IndexKey)) {
						HddPhysicalIndexMap.put(lastPhysicalKey, vars[1]);
					}
				}
			}
		}
		
		// Every physical key needs exactly one matching index entry; on any mismatch both maps
		// become null, so readers must handle null.
		if (HddPhysicalInfoMap.size() != HddPhysicalIndexMap.size()) {
			HddPhysicalInfoMap = null;
			HddPhysicalIndexMap = null;
			Log.e("GGG", "HddPhysicalIndexMap.size() not map!!!");
		}
	}
	
	private void updateSysLogView(String info) {
			
		// The first batch replaces the loading bar that refreshSysLog put in with the header row.
		if(AllCount == 0){	// First Query System Log
			llSysLogContentList.removeAllViews();
			
			View prtView = View.inflate(this, R.layout.live_view_list_refresh_item, null);
			ivDropIcon = (ImageView)prtView.findViewById(R.id.ivDropIcon);
			tvDropText = (TextView)prtView.findViewById(R.id.tvDropText);
			llSysLogContentList.addView(prtView);
			AllCount++;
		} else {
			// Remove loading bar and re-add it
			llSysLogContentList.removeViewAt(AllCount);
		}
		
		int count=0;		
		String[] infos = info.split("\n");
		for (int i=2; i < infos.length; i++) {
			String[] subInfos = infos[i].split(" ");
			View prtView = View.inflate(this, R.layout.live_view_system_log_list_item, null);
			
			// Get log information
			// subInfos[2], subInfos[3] : time string
			TextView tvTitle = (TextView)prtView.findViewById(R.id.tvTitle);
			tvTitle.setText(parseSysLogInfo(subInfos));
			TextView tvSubTitle = (TextView)prtView.findViewById(R.id.tvSubTitle);
			// Each line from the third on must have at least four space-separated fields, or this
			// throws.
			tvSubTitle.setText(subInfos[2]+" "+subInfos[3]);	
			
			llSysLogContentList.addView(prtView);
			AllCount++; // Counter System Log list
			count++; // Counter loading entry in this time
		}
		
		// A batch under 18 entries is taken as the last one; 18 or more adds a loading bar so
		// another batch can be requested.
		if(count<18){
			AllLoadedFlag=true;
		}else{
			// Add loading bar for receiving more log if the count reaches the limit
			addLoadingItem(true);
		}
		LoadingFlag=false;		
		
		setContentListPadding(0);	//for can pull if list < display		
	}
	
	private void addLoadingItem(boolean show) {
		View prtView = View.inflate(this, R.layout.live_view_list_loading_item, null);
		rlLoadingBox = (RelativeLayout)prtView.findViewById(R.id.rlLoadingBox);
		llSysLogContentList.addView(prtView);
	}
	
	private void refreshSysLog() {
		if (llSysLogContentList != null) {
			llSysLogContentList.removeAllViews();
			LoadingFlag=true;
			AllLoadedFlag=false;
			// Resets paging so the next reply is treated as the first batch.
			AllCount=0;
			addLoadingItem(true);		
			cb.getSystemLog(true);
		}
	}
	private void checkScrollEnd() {
		
		new Thread(new Runnable() {
			public void run() {	
				try {
					// Posts two checks, about 200 ms and 600 ms after starting; an interruption
					// drops the remaining ones.
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void GetSysLog(){
		LoadingFlag=true;	
		// false continues from the current AllCount, unlike refreshSysLog, which resets and passes
		// true.
		cb.getSystemLog(false);		
	}
		
	//for can pull if list < display
	private void setContentListPadding(int top) {
		if (llSysLogContentList != null) {
			// Negative offsets are clamped to 0 before the sc(-132) offset is added.
			if (top < 0) top=0;
			int pull_refresh_list_height = -132;
			top += sc(pull_refresh_list_height);
			llSysLogContentList.setPadding(llSysLogContentList.getPaddingLeft(), top,
				llSysLogContentList.getPaddingRight(), llSysLogContentList.getPaddingBottom());
		}
	}
}
