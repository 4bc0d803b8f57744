/*
 * Android activity that loads rule templates and rules from the connected device's Rule.cgi
 * endpoint and shows each rule as a row. onCreate starts GetTemplateTask, and ParseAllTemplates
 * fills the static myTemplate map. It then starts one GetTemplateItemTask per template and sets
 * waitCgiCnt to the number still pending. waitGetAllRuleHandler polls until that count reaches
 * zero, then refresh() resets template usage counts and starts GetAllRulesTask, whose result
 * ParseAllRules turns into rows via addView. Row clicks, add, status toggles and deletes either
 * open RuleEngine_Detail through its static fields with request code 8001 or send set commands and
 * reload.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RuleEngine extends Activity implements TypeDefine{

    /**
     * Row views are stored in myItemView by Rule.ListIndex, so this bounds how many rows can be
     * kept for edit-mode and toggle-revert lookups.
     */
    private static final int MAX_COUNT = 256;
	private Context mContext ;
	private LiveOO connection;

	private LinearLayout llContentList,llDevAdd,llDevEdit;
	private ImageView ivDevEdit;
	private TextView tvDevEdit, tvStatusTitle;
	/**
	 * Indexed by Rule.ListIndex (0, 1, 2 … in parse order); clickEditBtn and SetRuleStatusTask
	 * find a rule's controls here.
	 */
	private View[] myItemView = new View[MAX_COUNT];
	private boolean enEditFlag = false;
	/**
	 * Number of GetTemplateItemTask requests not yet finished: set in ParseAllTemplates,
	 * decremented in each task's onPostExecute, polled by waitGetAllRuleHandler.
	 */
	private int waitCgiCnt = 0;
	/**
	 * Cleared on the first outside touch so finish() is not called again by later touch events.
	 */
	private boolean TouchOutsizeToClose = true;
	
	/**
	 * Keyed by "Tn.Rm" (template part and rule part of the response key); rebuilt on every
	 * refresh().
	 */
	private HashMap<String,Rule> myRule;
	/**
	 * Keyed by template name such as "T1"; replaced with an empty map on each onCreate before the
	 * template fetch starts.
	 */
	public static HashMap<String,Template> myTemplate;
	
	private void LOG(TypeDefine.LL level, String msg){
		PelmetraLib.LOG(level, "RuleEngine", msg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PelmetraLib.TranslateAnimation(this, true);
		mContext = this;
		connection = PelmetraLib.getLiveOO();
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(DeviceList.HD_MODE) {
	        setContentView(R.layout.rule_engine_hd);
	        ImageView ivWinClose = (ImageView)findViewById(R.id.ivWinClose);
	        ivWinClose.setOnClickListener(new OnClickListener() {  	
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			setTheme(R.style.MobileActEmpty);
	        setContentView(R.layout.rule_engine);
	        ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
	        ivBack.setOnClickListener(new OnClickListener() {  	
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

        setRequestedOrientation(DeviceList.HD_MODE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView ivRefresh = (ImageView)findViewById(R.id.ivRefresh);
        ivRefresh.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
        llContentList = (LinearLayout)findViewById(R.id.llContentList);
        llDevAdd = (LinearLayout)findViewById(R.id.llDevAdd);
        llDevAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAddBtn();
			}
		});
        llDevEdit = (LinearLayout)findViewById(R.id.llDevEdit);
        llDevEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myRule == null || myRule.size() <= 0) return;
				clickEditBtn();
			}
		});
        ivDevEdit = (ImageView)findViewById(R.id.ivDevEdit);
        tvDevEdit = (TextView)findViewById(R.id.tvDevEdit);
        tvStatusTitle = (TextView)findViewById(R.id.tvStatusTitle);
        
        //Clear
        RuleEngine_Detail.defineEventItem = null;
        RuleEngine_Detail.defineActionItem = null;
        RuleEngine_Detail.defineTimerItem = null;
        RuleEngine_Detail.timerList = null;
        RuleEngine_Detail.DefineItemListMap = null;
        RuleEngine_Detail.DefineSubItemListMap = null;

		// Created before the task starts so ParseAllTemplates always puts into this activity's
		// fresh map.
		myTemplate = new HashMap<String,Template>();
		PelmetraLib.executeAsyncTask(new GetTemplateTask(), 0);

		//Loading...
        if(llContentList != null) {
        	llContentList.removeAllViews();
        	View view = View.inflate(this, R.layout.rule_engine_list_loading, null);
	        if(view != null) llContentList.addView(view);
        }
	}
	
	private void refresh() {
		// Without templates the rule rows cannot be counted against them, so the whole activity is
		// restarted to repeat the template fetch.
		if(myTemplate == null || myTemplate.size() < 1) {
        	startActivity(new Intent(this, RuleEngine.class));
        	finish();
        	return;
        }
		
		//Clear count
		for(int i = 1; i <= myTemplate.size(); i++){
			Template template = myTemplate.get("T" + i);
			if(template != null) template.UseNum = 0;
			myTemplate.put("T" + i, template);
		}
		
		myRule = new HashMap<String,Rule>(); // Clear rule data
		llContentList.removeAllViews(); 	// Clear rule view
		
		View view = View.inflate(this, R.layout.rule_engine_list_loading, null);
        llContentList.addView(view);
		
        // myRule is already empty here, so clickEditBtn's row loop does nothing and only the
        // header controls return to normal mode.
        if(enEditFlag) clickEditBtn();//Set edit to off
		PelmetraLib.executeAsyncTask(new GetAllRulesTask(), 0);
	}
		
	/**
	 * Skips the first two response lines; each later line is "key=value" where the key's second
	 * dot-separated part names the template. Lines for one template must be contiguous: the first
	 * line of each group gives Define, and a line whose third part is "MaxNum" gives MaxNum. Any
	 * malformed line throws and ends in the no-data dialog.
	 */
	private void ParseAllTemplates(String result){		
		try{
			String[] all = result.split("\n");
			String sTemName = "";
			Template aTemplate = null;
			for(int i = 2; i < all.length; i++){
				// Takes only the text between the first and second '='; a line with no '=' throws
				// and is handled by the catch below.
				String sData = all[i].split("=")[1];
				String sFull = all[i].split("=")[0];
				String[] sTypes = sFull.split("\\.");
				String sTemplate = sTypes[1];
				
				if(!sTemplate.equals(sTemName)){
					if(aTemplate != null){
						myTemplate.put(sTemName, aTemplate);
						LOG(TypeDefine.LL.V, "myTemplate.put(" + sTemName + ", " + aTemplate.Define + ")");
					}
					aTemplate = new Template();
					aTemplate.Define = parseDataStr(sData);
					sTemName = sTemplate;
				}

				// A non-numeric MaxNum value throws NumberFormatException, which the outer catch
				// turns into the no-data dialog.
				if(sTypes.length > 2 && sTypes[2].equals("MaxNum"))
					aTemplate.MaxNum = Integer.parseInt(sData);
			}
			
			if(aTemplate != null){
				myTemplate.put(sTemName, aTemplate);
				LOG(TypeDefine.LL.V, "myTemplate.put(" + sTemName + ", " + aTemplate.Define + ")");
				
				//Get items
				Iterator<Map.Entry<String,Template>> it = myTemplate.entrySet().iterator();
		        while (it.hasNext()) {
		            java.util.Map.Entry<String,Template> pairs = (java.util.Map.Entry<String,Template>)it.next();	
		            String sTest = pairs.getKey();
		            PelmetraLib.executeAsyncTask(new GetTemplateItemTask(), sTest);
		        }
				// This runs on the main thread, as does every task's onPostExecute, so no
				// decrement can happen before this assignment.
				waitCgiCnt = myTemplate.size();
				// The first check waits 60 ms per template (5 templates → 300 ms); later checks
				// repeat every 120 ms.
				waitGetAllRuleHandler.sendEmptyMessageDelayed(0, waitCgiCnt*60);
			}
		}catch(Exception e){
			LOG(TypeDefine.LL.E, "ParseAllTemplates E=" + e.toString());
			e.printStackTrace();
			if(llContentList != null) llContentList.removeAllViews();
			PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.noData);
		}
	}
	
	/**
	 * Re-posts itself every 120 ms while item requests are pending; once waitCgiCnt reaches zero
	 * it loads the rules through refresh().
	 */
	Handler waitGetAllRuleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			if(waitCgiCnt > 0){	
				waitGetAllRuleHandler.sendEmptyMessageDelayed(0, 120);
				LOG(TypeDefine.LL.W, "waitGetAllRuleHandler waitCgiCnt=" + waitCgiCnt);
			} else {
				refresh();
			}
		}
	};
	
	/**
	 * Data goes to RuleEngine_Detail through its static fields; a new rule starts from key "T1.R1"
	 * and template "T1", and a RESULT_OK for 8001 triggers a reload.
	 */
	private void clickAddBtn() {
		RuleEngine_Detail.ruleKey = "T1.R1";
		RuleEngine_Detail.aTemplate = myTemplate.get("T1"); // Set to default. 
		RuleEngine_Detail.CanEdit = true;
		RuleEngine_Detail.isAdd = true;
		
		startActivityForResult(new Intent(mContext, RuleEngine_Detail.class), 8001);
	}
	
	/**
	 * Toggles edit mode; the row loop relies on ListIndex running 0..size-1 so the first
	 * myRule.size() entries of myItemView are the current rows.
	 */
	private void clickEditBtn(){
		enEditFlag = !enEditFlag;
		ivDevEdit.setBackgroundResource(enEditFlag ? R.drawable.device_edit_e : R.drawable.device_edit);
		tvDevEdit.setTextColor(getResources().getColor(enEditFlag ? R.color.btn_enable : (EagleEyes.IsOemUoi ? R.color.title_text : R.color.white)));
		tvStatusTitle.setVisibility(enEditFlag ? View.GONE : View.VISIBLE);
		
		for(int i = 0; i < myRule.size(); i++) {
			((ToggleButton)myItemView[i].findViewById(R.id.tbDelete)).setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
			((ToggleButton)myItemView[i].findViewById(R.id.tbStatus)).setVisibility(enEditFlag ? View.GONE : View.VISIBLE);
			((ImageView)myItemView[i].findViewById(R.id.ivRightPad)).setVisibility(enEditFlag ? View.GONE : View.VISIBLE);
			((ImageView)myItemView[i].findViewById(R.id.ivLeftPad)).setVisibility(enEditFlag ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Rule keys need at least four dot-separated parts: parts 1 and 2 form the rule id "Tn.Rm",
	 * part 3 the field. Lines of one rule must be contiguous; a rule's row is added when the next
	 * id starts, and the last after the loop. An exception stops parsing but keeps rows already
	 * added.
	 */
	private void ParseAllRules(String result){
		try{
			String[] all = result.split("\n");
			Rule aRule = null;
			int idx = 0;
			String sRule = "";
			
			for(int i = 2; i < all.length; i++){
				String sFull = all[i].split("=")[0];
				// Removing "key=" instead of splitting keeps values containing '='; for example
				// "…Name=a=b" gives "a=b".
				String  sData = all[i].replace(sFull + "=", "");
				String[] sTypes = sFull.split("\\.");
				String  sNewRule = sTypes[1] + "." + sTypes[2];

				if(!sNewRule.equals(sRule)) {
					if(aRule != null) addView(sRule, aRule);
					
					sRule = sNewRule;			
					aRule = new Rule();
					aRule.ListIndex = idx++;
				}
				
				// Enable is true only for exactly "ON" and Deletable only for "YES"; for fields
				// starting with E, A or T only the first non-empty one is kept.
				if(sTypes[3].equals("Name")) 	     aRule.Name = parseDataStr(sData);
				else if(sTypes[3].equals("Enable"))  aRule.Enable = sData.equals("ON");
				else if(sTypes[3].equals("Deletable")) aRule.Deletable = sData.equals("YES");
				else if(sTypes[3].indexOf("E") == 0 && aRule.Event.equals("")) aRule.Event = parseDataStr(sData);
				else if(sTypes[3].indexOf("A") == 0 && aRule.Action.equals("")) aRule.Action = parseDataStr(sData);
				else if(sTypes[3].indexOf("T") == 0 && aRule.Timer.equals("")) aRule.Timer = sData;
			}
			// sRule is still empty only when no rule line was read, so no rule is added.
			if(!sRule.equals("")) addView(sRule, aRule);
		}catch(Exception e){
			LOG(TypeDefine.LL.E, "ParseAllRules E=" + e.toString());
			e.printStackTrace();
		}
	}
		
	/**
	 * Splits on ',' and keeps each piece's text before ';', reattaching any "(...)" suffix, then
	 * joins with ", ". Example: "Motion;1(a),Alarm;2" → "Motion(a), Alarm". A '(' at position 0 is
	 * not split off, since the check is > 0.
	 */
	private String parseDataStr(String input){
		String[] sData = input.split(",");
		String sReturn = "";		
		for(int i = 0; i < sData.length; i++){
			String sSurfix = "", sTemp = sData[i];
			if(sData[i].indexOf("(") > 0) {
				sSurfix = sData[i].substring(sData[i].indexOf("("), sData[i].length()); 
				sTemp = sTemp.substring(0, sTemp.indexOf("("));
			}
			if(!sReturn.equals(""))   sReturn += ", ";
			sReturn += sTemp.split(";")[0] + sSurfix;//Keep only the part before ';'
		}
		return sReturn;
	}
	
	/**
	 * Inflates one row, stores it by ListIndex, registers the rule and wires its listeners with
	 * the final key. It then increments UseNum for the template named by the key's first part,
	 * e.g. "T2" for "T2.R4".
	 */
	private void addView(final String key, Rule aRule){
		View view = View.inflate(this, R.layout.rule_engine_list_item, null);
		myItemView[aRule.ListIndex] = view;//Save for edit mode
		myRule.put(key, aRule);
		
		RelativeLayout llListItem = (RelativeLayout)view.findViewById(R.id.rlListItem);		
		TextView tvRuleName = (TextView)view.findViewById(R.id.tvRuleName);
		TextView tvEvent = (TextView)view.findViewById(R.id.tvEvent);
		TextView tvAction = (TextView)view.findViewById(R.id.tvAction);
		TextView tvTimer = (TextView)view.findViewById(R.id.tvTimer);
		ToggleButton tbStatus = (ToggleButton)view.findViewById(R.id.tbStatus);
		ToggleButton tbDelete = (ToggleButton)view.findViewById(R.id.tbDelete);

		llListItem.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				clickListRule(key);
			}
		});

		tvRuleName.setText(aRule.Name);
		tvEvent.setText(aRule.Event);
		tvAction.setText(aRule.Action);
		tvTimer.setText(aRule.Timer);
		tbStatus.setChecked(aRule.Enable);
		// The ToggleButton has already flipped itself; the task sends the opposite of the stored
		// Enable and flips the button back if the request fails.
		tbStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PelmetraLib.executeAsyncTask(new SetRuleStatusTask(), key);
			}			
		});
		tbDelete.setEnabled(aRule.Deletable);
		tbDelete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				confirmDelete(key);
			}
		});

		//Count Template
		String sTemplate = key.split("\\.")[0];
		Template template = myTemplate.get(sTemplate);
		if(template != null) template.UseNum++;
		myTemplate.put(sTemplate, template);

		llContentList.addView(view);
	}

	/**
	 * In edit mode a non-deletable rule only shows a toast. Otherwise the detail screen opens,
	 * editable only in edit mode for a deletable rule, and edit mode is switched off after
	 * launching.
	 */
	private void clickListRule(String key) {
		LOG(TypeDefine.LL.V, "clickListRule key = " + key);
		Rule aRule = myRule.get(key);
		if(enEditFlag && !aRule.Deletable){
			PelmetraLib.showToast(mContext, "This rule cannot be edit.");
		}else{
			RuleEngine_Detail.ruleKey = key;
			RuleEngine_Detail.aTemplate = myTemplate.get(key.split("\\.")[0]); // Send template data to RuleEngine_Detail. 
			RuleEngine_Detail.CanEdit = enEditFlag && aRule.Deletable;
			RuleEngine_Detail.isAdd = false;
			
			startActivityForResult(new Intent(mContext, RuleEngine_Detail.class), 8001);
			if(enEditFlag) clickEditBtn();
		}
	}

	/**
	 * The rule name is shown as the message; only the positive button sends the delete request.
	 */
	private void confirmDelete(final String key) {
		Rule rule = myRule.get(key);

		PelmetraLib.NewAlertDialogBuilder(this)				
		.setIcon(R.drawable.ic_dialog_alert_holo_light)
		.setTitle(R.string.delConfirm)
		.setMessage(rule.Name)
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Do nothing				
			}
		})
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PelmetraLib.executeAsyncTask(new SetRuleDeleteTask(), key);
			}
		})
		.show();
	}

	/**
	 * Only a RESULT_OK from the detail screen (request 8001) reloads the list; other results leave
	 * it as is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		try{
			LOG(TypeDefine.LL.V,"Result requestCode = " + requestCode + "   resultCode=" + resultCode);
			if (requestCode == 8001) {
				LOG(TypeDefine.LL.V,"REQUEST_CODE_RULE_DETAIL resultCode=" + resultCode);
				if (resultCode == RESULT_OK) refresh();
			}
		}catch(Exception e){
			LOG(TypeDefine.LL.V,"onActivityResult e=" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending polls so refresh() cannot run on a destroyed activity.
		waitGetAllRuleHandler.removeCallbacksAndMessages(null);
		// The flag is cleared so the return to live view happens once; on the non-HD layout the
		// multi-device or mobile live view is started.
		if(MobileAdvance.isKeepAlive) {
			MobileAdvance.isKeepAlive = false;
			if(!DeviceList.HD_MODE)
			{
				if(MobileAdvance.MultiDevFlag)
					startActivity(new Intent(this, LiveViewMultiDev.class));
				else
					startActivity(new Intent(this, LiveViewMobile.class));
			}
		}
	}
	
	@Override
	public void finish() {
        super.finish();
        PelmetraLib.TranslateAnimation(this, false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes at most once when a touch lands outside the window.
		if(TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Deletes one rule: key "T3.R5" becomes template=3 and rule=5, with every 'T' and 'R' removed
	 * from the parts. The list is reloaded whatever the result, and isErr reports any error.
	 */
	private class SetRuleDeleteTask extends AsyncTask<String, Integer, String>{
		String tmpResult, ruleKey = "";	
		@Override
		protected String doInBackground(String... ruleName) {	
			try {								
				ruleKey = ruleName[0];
				String sTemplate = ruleKey.split("\\.")[0].replace("T", "");
				String sRule = ruleKey.split("\\.")[1].replace("R", "");
				String uri =  "http://" + connection.URI + "/cgi-bin/supervisor/Rule.cgi?action=set&command=del&type=template&template=" + sTemplate + "&rule=" + sRule;
				LOG(TypeDefine.LL.V, "SetRuleDeleteTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, connection.LoginAuth, connection);
			} catch (Exception e) {
				return null;
			} 	    			
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try {	
				LOG(TypeDefine.LL.I, "SetRuleDeleteTask tmpResult=" + result);
				if(result != null) PelmetraLib.isErr(mContext, result);
				refresh();
			} catch (Exception e) {
				
			}
		}
	}
	
	private class SetRuleStatusTask extends AsyncTask<String, Integer, String>{
		String tmpResult, ruleKey = "";	
		/**
		 * Initialized when the task is created on the main thread, so the background thread reads
		 * the map that was current at click time.
		 */
		HashMap<String,Rule> rules = myRule;
		@Override
		protected String doInBackground(String... ruleName) {	
			try {
				ruleKey = ruleName[0];
				String sTemplate = ruleKey.split("\\.")[0].replace("T", "");
				String sRule = ruleKey.split("\\.")[1].replace("R", "");				
				Rule aRule = rules.get(ruleKey);
				// Requests the opposite of the stored state: a rule stored as enabled is sent
				// "OFF".
				String en  = aRule.Enable ? "OFF" : "ON";				
				String uri =  "http://" + connection.URI + "/cgi-bin/supervisor/Rule.cgi?action=set&command=edit&type=template&template=" 
							  + sTemplate + "&rule=" + sRule + "&Enable=" + en;
				LOG(TypeDefine.LL.V, "SetRuleStatusTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, connection.LoginAuth, connection);
				
			} catch (Exception e) {
				return null;
			} 	    			
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try {	
				LOG(TypeDefine.LL.I, "SetRuleStatusTask tmpResult=" + result);
				// Uses the current myRule; if a refresh removed this key, the null lookup throws
				// and the empty catch ignores it.
				Rule aRule = myRule.get(ruleKey); 
				if(result != null && !PelmetraLib.isErr(mContext, result)){
					aRule.Enable = !aRule.Enable;
					myRule.put(ruleKey, aRule);
				}else { //Revert the toggle
					ToggleButton tbStatus = (ToggleButton)myItemView[aRule.ListIndex].findViewById(R.id.tbStatus);
					tbStatus.setChecked(!tbStatus.isChecked());
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Fetches every rule setting. A 408 status shows only the timeout dialog; a good body is
	 * parsed; a null or error response or an exception shows the no-data dialog.
	 */
	private class GetAllRulesTask extends AsyncTask<Integer, Integer, String>{
		String tmpResult = null;
		@Override
		protected String doInBackground(Integer... msg) {
			try {
				String uri = "http://" + connection.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=template";
				tmpResult = PelmetraLib.GetHttpResponseUTF8(uri, connection.LoginAuth, connection);
			} catch (Exception e) {
				return null;
			} 	    			
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try
			{
				llContentList.removeAllViews();
				if(PelmetraLib.iResponseStatusCode == 408) {
					PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
					return;
				}
					
				if(result != null && !PelmetraLib.isErr(mContext, result)){		
					ParseAllRules(result);
					return;
				}
			} catch (Exception e) {}
			
			PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.noData);
		}
	}
	
	/**
	 * Fetches the template definitions; cloud or QR-code connections use GetHttpResponseLong,
	 * others GetHttpResponse. The result handling matches GetAllRulesTask, and a timeout also
	 * clears the loading view.
	 */
	private class GetTemplateTask extends AsyncTask<Integer, Integer, String>{
		String tmpResult = null;		
		@Override
		protected String doInBackground(Integer... message) {	
			try {				
				String uri = "http://" + connection.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_define_item&type=template";
				LOG(TypeDefine.LL.V, "GetTemplateTask uri=" + uri);
				tmpResult = (connection.IsCloud || connection.IsQRCode ?
							 PelmetraLib.GetHttpResponseLong(uri, connection.LoginAuth, connection):
							 PelmetraLib.GetHttpResponse(uri, connection.LoginAuth, connection));
			} catch (Exception e) {
				return null;
			} 	    			
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try 
			{
				LOG(TypeDefine.LL.I, "GetTemplateTask tmpResult=" + result);	
				if(PelmetraLib.iResponseStatusCode == 408) {//connect timeout
					PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
					if(llContentList != null) llContentList.removeAllViews();					
					return;
				}
				if(result != null && !PelmetraLib.isErr(mContext, result)){					
					ParseAllTemplates(result);
					return;
				}
				
			} catch (Exception e) {}
			
			PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.noData);
		}
	}

	/**
	 * Fetches one template's properties into Template.item.
	 */
	private class GetTemplateItemTask extends AsyncTask<String, Integer, String>{
		String tmpResult = null, key = "T1";
		
		@Override
		protected String doInBackground(String... message) {
			try {
				key = message[0];				
				String uri = "http://"+ connection.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=property&type=template&item=" + key;
				tmpResult = PelmetraLib.GetHttpResponseUTF8(uri, connection.LoginAuth, connection);
			} catch (Exception e) {
				return null;
			} 	    			
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String result) {	
			try{
				// Decremented first, so failed or erroneous responses still count and the polling
				// handler stops waiting.
				waitCgiCnt--;
				// isErrNoToast checks without showing messages, so a failing item does not show
				// one.
				if(result != null && !PelmetraLib.isErrNoToast(result)){					
					Template aTemplate = myTemplate.get(key);
					aTemplate.item = result;
					myTemplate.put(key, aTemplate);
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Name starts null while Event, Action and Timer start empty; ParseAllRules keeps only the
	 * first E*, A* and T* value because it checks for that empty string.
	 */
	public static class Rule{
		public String Name, Event = "";
		public String Action = "", Timer = "";
		public boolean Enable, Deletable;
		public int ListIndex = 0;  //Position at List
	}	

	/**
	 * Define comes from a template's first line and MaxNum from its MaxNum line (0 if absent).
	 * item holds the raw property response, and UseNum is counted by addView and reset by
	 * refresh().
	 */
	public static class Template{
		public String Define, item;
		public int MaxNum, UseNum;//Max count and Current Used count
	}
}
