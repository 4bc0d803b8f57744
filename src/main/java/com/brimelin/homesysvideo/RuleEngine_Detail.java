/*
 * A screen that shows and edits one automation rule built from a template, talking to the device's
 * Rule.cgi over HTTP. Callers set the static aTemplate, ruleKey, isAdd and CanEdit before starting
 * it. loadDetail parses the template into a list of keys. It starts background fetches of the
 * event, action and timer definitions, counted in MainCgiCnt, and polls until that count reaches
 * zero. Only then does it build one box per key, either empty or filled from the rule fetched from
 * the device. Edits are kept per key in myRule as compact "&key=value" strings, and the save
 * button joins them into one set request.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each rule key's first letter picks its kind: E is an event, A is an action, and any other letter
 * is a timer (see getRuleType).
 */
public class RuleEngine_Detail extends Activity implements TypeDefine{

	/**
	 * Static inputs set by the launching screen. onCreate reads ruleKey and the flags, so they
	 * must be set before the activity starts.
	 */
	public static RuleEngine.Template aTemplate;
	/**
	 * Expected in the form "T<template>.R<rule>". Both halves are split out in onCreate, so it
	 * must contain a dot even when adding.
	 */
	public static String ruleKey;
	public static boolean isAdd = false;
	public static boolean CanEdit = false;
	private LiveOO liveConnection;

	private RuleEngine_Detail_Dialog myDialog;
	
	/**
	 * Per template key: the items the template allows for that box, or "All" when any defined item
	 * may be added.
	 */
	private HashMap<String, String> TemplateDefineItem = new HashMap<String, String>();
	/**
	 * Per template key: the most items the box may hold, read from the template's "Max" value. The
	 * add button stops at this count.
	 */
	private HashMap<String, Integer> TemplateDefineCount = new HashMap<String, Integer>();
	
	/**
	 * Static caches shared by every instance. Each maps an item name to the raw property text
	 * fetched for it, and is fetched once until a failed fetch resets it to null.
	 */
	public static HashMap<String, String> defineEventItem;
	public static HashMap<String, String> defineActionItem;
	/**
	 * Number of top-level definition fetches still pending. The poll handler and onBackPressed
	 * both wait for it to reach zero.
	 */
	private int MainCgiCnt = 0;
	/**
	 * Property fetches still pending per rule type. When one reaches zero, that type's top-level
	 * fetch counts as done.
	 */
	private int[] SubCgiCnt = new int[3];
	
	/**
	 * Per rule type (0 event, 1 action): the category names, and for each category its sub item
	 * names, as filled by ParseItems.
	 */
	public static HashMap<Integer, List<String>> DefineItemListMap;
	public static HashMap<Integer, HashMap<String, List<String>>> DefineSubItemListMap;
	
	//----------------------------------new rule
	public static HashMap<String, Timer> defineTimerItem;
	/**
	 * Timer keys in the order the device listed them, parallel to defineTimerItem.
	 */
	public static List<String> timerList;
	
	/**
	 * Set after a timer change is saved, so the next timer parse also refreshes the open timer
	 * list dialog.
	 */
	private boolean UpdateTimerDetail = false;
	//----------------------------------
	
	
	private String idTemplate;
	private String idRule;
	
	private EditText etRuleName;
	private LinearLayout llContentBox;
	private LinearLayout llLoadingBox;
	private TextView tvRuleTitle;
	private TextView tvTemplate;
	
	/**
	 * One inflated box per entry of ruleList, at the same index.
	 */
	private View[] myBoxView;
	
	/**
	 * Per box, the item views it shows. It is null when the box has no items, which the add button
	 * counts as zero.
	 */
	private View[][] myItemView;
	private Button btnSave;
	/**
	 * ruleList holds template keys and btnTitleList their box titles. filterHashKey fills both in
	 * the same order.
	 */
	private List<String> ruleList;
	private List<String> btnTitleList;
	
	/**
	 * Per template key, the current rule data in compact form, for example
	 * "&E1.Items=Motion&E1.I1.Motion.Ch=1". For timers it holds the timer key. Saving reads only
	 * this map.
	 */
	private HashMap<String, String> myRule;
	/**
	 * Cleared on the first outside touch so finish runs only once.
	 */
	private boolean TouchOutsizeToClose = true;

	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this, true);

        mContext = this;
        liveConnection = PelmetraLib.getLiveOO();

       	requestWindowFeature(Window.FEATURE_NO_TITLE);
       	// HD mode uses a landscape layout with a close icon; otherwise a portrait layout with a
       	// back icon.
       	if(DeviceList.HD_MODE){
           	setContentView(R.layout.rule_engine_detail_hd);
           	
         //set the top bar---------------------------------------      	
          	ImageView ivWinClose = (ImageView)findViewById(R.id.ivWinClose);
          	ivWinClose.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				finish();
    			}
    		});
       	}else{
       		setTheme(R.style.MobileActEmpty);
       		setContentView(R.layout.rule_engine_detail);
       		
        //set the top bar---------------------------------------           	
          	ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
          	ivBack.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				finish();
    			}
    		});
       	}

      //set the Activity's properties-------------------------------
    	int requireOrientation = DeviceList.HD_MODE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;        	
       	setRequestedOrientation(requireOrientation);
        // Keeps the keyboard hidden even though the rule name field would otherwise take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//for Avoid auto-popup the soft-input

      //findViewById-------------------------------------------------
        llContentBox = (LinearLayout)findViewById(R.id.llContentBox);
        llLoadingBox = (LinearLayout)findViewById(R.id.llLoadingBox);
        tvRuleTitle = (TextView)findViewById(R.id.tvRuleTitle);
        etRuleName = (EditText)findViewById(R.id.etRuleName);
        tvTemplate = (TextView)findViewById(R.id.tvTemplate);
        btnSave = (Button)findViewById(R.id.btnSave);
       
         // Example: ruleKey "T3.R5" gives idTemplate "3" and idRule "5".
         idTemplate = ruleKey.split("\\.")[0].replace("T", "");
     	 idRule = ruleKey.split("\\.")[1].replace("R", "");
    	ruleList = new ArrayList<String>();
    	btnTitleList = new ArrayList<String>();
        myRule = new HashMap<String, String>();
        // Without edit rights the save button gets no listener and is later made invisible.
        if(CanEdit)
        	btnSave.setOnClickListener(clickButton);

        myDialog = new RuleEngine_Detail_Dialog(this, CanEdit);
        
    	// When adding, the template is chosen first; the dialog calls clickPickTemplate, which
    	// then runs loadDetail.
    	if(isAdd)
    		myDialog.PickATemplateDialog();
    	else
    		loadDetail();
    }

	/**
	 * Callback from the template picker: adopts the chosen template id and template, then builds
	 * the screen.
	 */
	public void clickPickTemplate(int newId, RuleEngine.Template aTemplate){
     	 idTemplate = "" + newId;
     	 RuleEngine_Detail.aTemplate = aTemplate;
     	 loadDetail();
	}
	
	/**
	 * Order matters here. showTemplate fills ruleList and the box arrays, loadDefineItems needs
	 * ruleList to know which definitions to fetch, and the handler waits for those fetches.
	 */
	private void loadDetail(){
        tvTemplate.setText(Html.fromHtml(showTemplate(true, true, aTemplate)));        
        // In library debug mode the rule key is appended to the title, but only when editing an
        // existing rule.
        String hashKey = PelmetraLib.showLibDebug()==1&&!isAdd?" ("+ruleKey+")":"";
        tvRuleTitle.setText(getString(R.string.rule)+hashKey);
        
        loadDefineItems();
		// The first check waits 100 ms per pending fetch; for example, two pending fetches give a
		// first check after 200 ms.
		waitGetThisRuleHandler.sendEmptyMessageDelayed(0, 100*MainCgiCnt);
	}
	
	/**
	 * Polls every 120 ms until every definition fetch has finished. Only then does it build empty
	 * boxes (add) or fetch the rule's saved values (edit).
	 */
	Handler waitGetThisRuleHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(MainCgiCnt > 0)
            	waitGetThisRuleHandler.sendEmptyMessageDelayed(0, 120);
			else{
				if(isAdd)
					ShowEmptyEventBox();
				else
					PelmetraLib.executeAsyncTask(new GetThisRuleTask(), new Integer[]{0});
			}
		}
	};

	/**
	 * Add mode: no saved values exist, so each box is built from an empty string and shows its
	 * no-item view.
	 */
	private void ShowEmptyEventBox(){
		try{
			LOG(TypeDefine.LL.D, "ShowEmptyEventBox()");
            btnSave.setVisibility(CanEdit?View.VISIBLE:View.INVISIBLE);		        
	        llLoadingBox.setVisibility(View.GONE);

        	ShowMyBoxView("");	        
		}catch(Exception e){
			LOG(TypeDefine.LL.E, "ParseRule E=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the name field and builds all boxes from the device's answer. It returns false if any
	 * step throws, which makes the caller close the screen.
	 */
	private boolean ParseThisRule(String AllStr){
    	boolean rst = true;
        
		try{
			LOG(TypeDefine.LL.D, "ParseThisRule key=" + ruleKey);
			etRuleName.setText(getCgiValue(AllStr, ruleKey + ".Name="));
            btnSave.setVisibility(CanEdit?View.VISIBLE:View.INVISIBLE);		        
	        llLoadingBox.setVisibility(View.GONE);       
	        
	        if(!CanEdit){
	        	etRuleName.setEnabled(false);
	        }
	        
        	ShowMyBoxView(AllStr);	        
		}catch(Exception e){
			rst = false;
			LOG(TypeDefine.LL.E, "ParseRule E=" + e.toString());
			e.printStackTrace();
		}
	
		return rst;
	}
	
	/**
	 * Builds one box per template key, in ruleList order. Exceptions are logged and stop the loop,
	 * leaving the boxes built so far.
	 */
	private void ShowMyBoxView(String AllStr){
		try{
			for(int i=0; i<ruleList.size(); i++){
				final String hashKey = ruleList.get(i);
		        final int iRuleType = getRuleType(hashKey);
		        
		        final View boxView = View.inflate(this, R.layout.rule_engine_event_box, null);
		        myBoxView[i] = boxView;
		        llContentBox.addView(boxView);
		        
				String hashCode = PelmetraLib.showLibDebug()==1?" ("+hashKey+")":"";
				
				final int itemBoxIndex = i;
				
				final String eTitle = btnTitleList.get(i) + hashCode;
			    TextView tvEventTitle = (TextView)boxView.findViewById(R.id.tvEventTitle);
			    tvEventTitle.setText(eTitle);
			    
			    String data4My = "";
			        
			    // Timer keys hold a single timer key, while event and action keys hold the compact
			    // item string built from the server text.
			    if(iRuleType==2){//timer
			    	data4My = getTimerItemStr(AllStr, hashKey);
			    }else{
			    	data4My = getEventItemStr(AllStr, hashKey);
			    }

	        	myRule.put(hashKey, data4My);
	        	
			    if(iRuleType==2){//timer
			    	setTimerLayoutView(i, hashKey, data4My);		    	
			    }else{
			    	if(CanEdit){
					    ImageButton ibEventAdd = (ImageButton)boxView.findViewById(R.id.ibEventAdd);
					    ImageButton ibEventDel = (ImageButton)boxView.findViewById(R.id.ibEventDel);
					    
				        ibEventAdd.setVisibility(View.VISIBLE);
		    			ibEventDel.setVisibility(View.VISIBLE);
		    				ibEventAdd.setOnClickListener(new View.OnClickListener() {
		    					public void onClick(View v) {
		    						// Ignores the tap once the box already holds the template's
		    						// maximum item count.
		    						if((myItemView[itemBoxIndex]==null?0:myItemView[itemBoxIndex].length)>=TemplateDefineCount.get(hashKey))
		    							return;
		    						
		    						String data = myRule.get(hashKey);
		    						// Turns the compact form into one "&key=value" per line with a
		    						// trailing newline; this is the same form setLayoutView builds
		    						// before reading values.
		    						data = data.replace("&", "\n&") + "\n";
		    						if(TemplateDefineItem.get(hashKey).equals("All"))
		    							myDialog.ShowAddDialog(iRuleType, eTitle, hashKey, data, DefineItemListMap.get(iRuleType),DefineSubItemListMap.get(iRuleType));
		    						else
		    							ShowAddDialogFilterDefine(iRuleType, eTitle, hashKey, data);
		    					}
		    				});
		    				ibEventDel.setOnClickListener(new View.OnClickListener() {
		    					public void onClick(View v) {
		    						clickEventEdit(itemBoxIndex);
		    					}
		    				});
			    	}			    			    	
			        setLayoutView(i, hashKey, data4My);
		        }		        
		    }	        
		}catch(Exception e){
			LOG(TypeDefine.LL.E, "ShowMyBoxView E=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Narrows the defined categories to the items the template allows. It keeps a category only if
	 * at least one of its sub items is allowed. For example, with Motion:[M1,M2], IO:[I1] and
	 * allowed "M2", the dialog gets only Motion:[M2]. Kept sub items follow the definition's
	 * order.
	 */
	private void ShowAddDialogFilterDefine(int iRuleType, String eTitle, String hashKey, String data){
		String[] staticDefineItems = parseDataStr(TemplateDefineItem.get(hashKey),false).split(",");
		List<String> defineList = DefineItemListMap.get(iRuleType);
		HashMap<String, List<String>> subDefineMap = DefineSubItemListMap.get(iRuleType);
		List<String> newDefineList = new ArrayList<String>();
		HashMap<String, List<String>> newSubDefineMap = new HashMap<String, List<String>>();
		
		for(int i=0; i<defineList.size(); i++){
			String _item = defineList.get(i);
			List <String> _subItemList = subDefineMap.get(_item);
			List<String> _newSubItemList = new ArrayList<String>();
			
			for(int j=0; j<_subItemList.size(); j++){
				for(int k=0; k<staticDefineItems.length; k++){
					if(_subItemList.get(j).equals(staticDefineItems[k])){
						_newSubItemList.add(staticDefineItems[k]);
						break;
					}
				}
			}
			
			if(_newSubItemList.size()>0){
				newDefineList.add(_item);
				newSubDefineMap.put(_item, _newSubItemList);
			}
		}
		
		myDialog.ShowAddDialog(iRuleType, eTitle, hashKey, data, newDefineList, newSubDefineMap);
	}
	
	/**
	 * Shows or hides the delete toggle and its left pad on every item of one box, based on each
	 * toggle's current visibility.
	 */
	private void clickEventEdit(int itemBoxIndex){
		if(myItemView==null || myItemView.length<itemBoxIndex || myItemView[itemBoxIndex]==null)return;
		
		for(int i=0; i<myItemView[itemBoxIndex].length; i++){
			ToggleButton tbDelete = (ToggleButton)myItemView[itemBoxIndex][i].findViewById(R.id.tbDelete);
			boolean NotExistDelete = (tbDelete.getVisibility() == View.GONE);
    		tbDelete.setVisibility(NotExistDelete?View.VISIBLE:View.GONE);
    		ImageView ivLeftPad = (ImageView)myItemView[itemBoxIndex][i].findViewById(R.id.ivLeftPad);
    		ivLeftPad.setVisibility(NotExistDelete?View.VISIBLE:View.GONE);
		}		    		
	}
	
	/**
	 * Rebuilds the item rows of box bi from compact data str. An empty Items list shows a
	 * placeholder and clears myItemView for the box. Each row's text lists every sub item as
	 * "Name(value)", one per line.
	 */
	private void setLayoutView(int bi, final String hashKey, final String str){
        LinearLayout llEventContent = (LinearLayout)myBoxView[bi].findViewById(R.id.llEventContent);

        llEventContent.removeAllViewsInLayout();
        
        // One key per line with a trailing newline; this line form is also handed to the item
        // click handler.
        final String data = str.replace("&", "\n&") + "\n";
        
        String newItemStr = getCgiValue(data, "&"+hashKey+".Items=");
        if(newItemStr.equals("")){//deleted one
        	myItemView[bi] = null;
        	View noItemView = View.inflate(this, CanEdit?R.layout.rule_engine_no_item:R.layout.rule_engine_empty_item, null);
        	llEventContent.addView(noItemView);
        }else{
            String[] items = newItemStr.split(",");

            Log.d("AAA","222 hashKey("+hashKey+"), items.length = " + items.length);

            myItemView[bi] = new View[items.length];
            for(int i=0; i<items.length; i++){
            	String itemContent = "";
            	
            //#Define        	
            	String defineV = GetDefineV(hashKey, items[i]);
        		// Without a usable definition the row is still shown, but with an empty
        		// description.
        		if(defineV!=null && !PelmetraLib.isErrNoToast(defineV)){
            	
            	String[] subItems = getCgiValue(defineV, items[i]+".Items=").split(",");
            	for(int j=0; j<subItems.length; j++){
                    // Builds the lookup key "&<hashKey>.I<n>.<item>.<sub>=", where n is the
                    // 1-based position in the Items list.
                    String value = data.replace(data, "&"+hashKey+".I"+(i+1)+"."+items[i]+"."+subItems[j]+"=");
                    String[] values = getCgiValue(data, value).split(",");
                    
                    // The definition text starts with the control type, then "=" and the rest, for
                    // example "List=Low:1,High:2".
                    String defineSubItem = getCgiValue(defineV, items[i]+"."+subItems[j]+".");
                    String[] defineSubValues = defineSubItem.split("=");
                    String sType = defineSubValues[0];
                    String sNV = "";
                    
                   //Edit & Bar-----------------------------------------------------------------
				  if(sType.equals("Edit") || sType.equals("Bar")){
					    String base = defineSubValues[1];
					    // Values for definitions marked B64_STR are stored Base64 encoded. If
					    // decoding fails, the raw text is shown instead.
					    if(base.indexOf("B64_STR")>=0){
					    	try{
					    		sNV = Base64Coder.decodeString(values[0]);
					    	}catch(Exception e){
					    		e.printStackTrace();
					    		sNV = values[0];
					    	}
					    }else
					    	sNV = PelmetraLib.getCgiVal(data, "&"+hashKey+".I"+(i+1)+"."+items[i]+"."+subItems[j]+"="); 
				    	Log.v("AAA","222 ["+sType+"] nv="+sNV);
				  }else{ //List & MultiList-----------------------------------------------------------------
					  // For list types, each stored value is matched against the "label:value"
					  // options and shown as its label. For example, options "Low:1,High:2" with
					  // stored "2,1" show "High/Low".
					  String[] values2 = defineSubItem.replace(sType+"=", "").split(",");
					  for(int k=0; k<values.length; k++){
					    	for(int l=0; l<values2.length; l++){
					    		String[] aaa = values2[l].split(":");
								if(aaa[1].equals(values[k])){
									sNV += (sNV.equals("")?"":"/") + aaa[0];
									break;
								}
					    	}
					    }
				  }
				  itemContent += (itemContent.equals("")?"":"\n")+ subItems[j] + "(" + sNV + ")";
				}
        		}

            	View eVItem = View.inflate(this, R.layout.rule_engine_event_item, null);
            	myItemView[bi][i] = eVItem;
				
            	// Item keys are 1-based positions, matching the I<n> keys in the data string.
            	final String itemKey = "I"+(i+1);
				final String itemName = items[i];
				final String defineStr = defineV;
            	LinearLayout llItemBox = (LinearLayout)eVItem.findViewById(R.id.llItemBox);
            	llItemBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    clickItemBox(hashKey, itemKey, itemName, data, defineStr);
					}
				});
				
            	ToggleButton tbDelete = (ToggleButton)eVItem.findViewById(R.id.tbDelete);
            	tbDelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clickDeleteItem(hashKey, itemName);					
					}
				});				
            	
        	    TextView tvItemTitle = (TextView)eVItem.findViewById(R.id.tvItemTitle);
        	    tvItemTitle.setText(items[i]);
        	    
        	    TextView tvItemDisp = (TextView)eVItem.findViewById(R.id.tvItemDisp);
        	    tvItemDisp.setText(""+itemContent);
        	    llEventContent.addView(eVItem);            	
            }
        }	    
	}

	
    /**
     * A timer box always shows exactly one row. An empty value falls back to timer key "T1". If
     * that key is unknown, the box is left empty.
     */
    private void setTimerLayoutView(int bi, final String hashKey, String str){
        LinearLayout llEventContent = (LinearLayout)myBoxView[bi].findViewById(R.id.llEventContent);
        llEventContent.removeAllViewsInLayout();
        
        str = str.equals("")?"T1":str;
        final Timer timer = defineTimerItem.get(str);
        if(timer==null)return;
        
        myItemView[bi] = new View[1];
        
    	View eVItem = View.inflate(this, R.layout.rule_engine_event_item, null);
    	myItemView[bi][0] = eVItem;

    	LinearLayout llItemBox = (LinearLayout)eVItem.findViewById(R.id.llItemBox);
    	llItemBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
			    myDialog.ShowTimerListDialog(hashKey, timer, timerList);
			}
		});
    	
	    TextView tvItemTitle = (TextView)eVItem.findViewById(R.id.tvItemTitle);
	    tvItemTitle.setText(timer.Name);
	   
	    llEventContent.addView(eVItem);
    }
    
    
    /**
     * Called after a timer is picked in the dialog. It stores the timer's key, found by name, and
     * redraws that box; if hashKey is not a box, an empty value is stored.
     */
    public void clickPickTimer(String hashKey, Timer setTimer){
    	String newValue = "";
    	for(int i=0; i<ruleList.size(); i++){
    		if(ruleList.get(i).equals(hashKey)){
    			newValue = getTimerKey(setTimer.Name);
    			setTimerLayoutView(i, hashKey, newValue);
    			break;
    		}
    	}
    	
    	myRule.put(hashKey, newValue);
    }
    
	/**
	 * Takes the one-per-line form and stores it compact. For example,
	 * "&E1.Items=A\n&E1.I1.A.Ch=1\n" becomes "&E1.Items=A&E1.I1.A.Ch=1". The last character is
	 * assumed to be the trailing newline.
	 */
	public void updateEventLayout(String hashKey, String str){
		str = str.replace("\n&", "&");
		str = str.equals("")?"":str.substring(0, str.length()-1);
		LOG(TypeDefine.LL.W, "updateEventLayout myStr="+str);
		
		for(int i=0; i<ruleList.size(); i++){
	        if(ruleList.get(i).equals(hashKey))
	    		setLayoutView(i, hashKey, str);			        
	    }
		//refresh "add item" list
		if(myDialog!=null)
			myDialog.checkAddDialog();
		
		myRule.put(hashKey, str);
	}
	
	private void clickItemBox(String hashKey, String item, String itemName, String str, String defineStr){
		myDialog.ShowDetailDialog(false, hashKey, item, itemName, str, defineStr);
	}
	
	/**
	 * Removes every item named itemName and renumbers the rest so their I<n> keys stay dense. For
	 * example, with Items=A,B,C, deleting B keeps A at I1 and moves C's lines from I3 to I2. The
	 * loop skips index 0 because the reformatted text begins with a newline, which leaves an empty
	 * first line.
	 */
	private void clickDeleteItem(String hashKey, String itemName){
		String data = myRule.get(hashKey);
		data = data.replace("&", "\n&") + "\n";
		
		String eventItemStr = "&"+hashKey+".Items=";
        String[] arrAll = data.split("\n");
        String newItemStr = getCgiValue(data, eventItemStr);
        String[] newItems = newItemStr.split(",");
        String deletedItem = "";
        String New_AllStr = "";
        int newItemsIdx = 0;
        
        for(int i=0; i<newItems.length; i++){
        	if(!newItems[i].equals(itemName)){
        		newItemsIdx++;
        		String newItem = newItems[i];
        		deletedItem += (deletedItem.equals("")?"":",") + newItem;
        		for(int j=1; j<arrAll.length; j++){
        			String otherItemStr = "&"+hashKey+".I"+(i+1)+"."+newItems[i]+".";
        			if(arrAll[j].indexOf(otherItemStr)==0){
        				String newOtherItemStr = "&"+hashKey+".I"+newItemsIdx+"."+newItems[i]+".";
        				New_AllStr += arrAll[j].replace(otherItemStr, newOtherItemStr) + "\n";
        			}
        		}
    		}
        }
        
        // At least one item remains: the new Items line is followed by the renumbered value lines.
        // The rebuilt rows then get their delete controls toggled through clickEventEdit.
        if(!deletedItem.equals("")){
        	deletedItem = eventItemStr+deletedItem+"\n";
        	deletedItem = deletedItem + New_AllStr;

        	updateEventLayout(hashKey, deletedItem);
        	
        	for(int i=0; i<ruleList.size(); i++){
        		if(ruleList.get(i).equals(hashKey)){
        			clickEventEdit(i);
        			break;
        		}
        	}
        	
        }else
    		updateEventLayout(hashKey, "");
	}
	
	/**
	 * Preview text for an item not yet configured: "<input>" for Edit and Bar, "ALL" for
	 * MultiList, otherwise the first option's label. For example, "List=Low:1,High:2" gives "Low".
	 */
	public String getDefaultItemDisplay(String hashKey, String item){
		String sRst = "";
    	String defineV = GetDefineV(hashKey, item);
		if(defineV==null || PelmetraLib.isErrNoToast(defineV))
			return sRst;
		
    	String[] subItems = getCgiValue(defineV, item+".Items=").split(",");
    	sRst = "";
    	
    	for(int j=0; j<subItems.length; j++){
            String defineSubItem = getCgiValue(defineV, item+"."+subItems[j]+".");
            String[] defineSubValues = defineSubItem.split("=");
            String sType = defineSubValues[0];
            String sNV = "";

            if(sType.equals("Edit") || sType.equals("Bar")){
		    	sNV = "<input>";
            }else if(sType.equals("MultiList")){
		    	sNV = "ALL";
            }else {
            	sNV = defineSubItem.replace(sType+"=", "").split(",")[0].split(":")[0];
            }
            sRst += (sRst.equals("")?"":"\n") + subItems[j] + "(" + sNV + ")";
       	}
    	return sRst;
    }
	
	/**
	 * Any key that does not start with E, timers included, looks up the action map. It returns
	 * null while the map is not loaded.
	 */
	public String GetDefineV(String hashKey,String item){
		HashMap<String, String> defineMap = getRuleType(hashKey)==0?defineEventItem:defineActionItem;
		return defineMap==null?null:defineMap.get(item);
	}
	
	/**
	 * Builds the set request, as add or edit, from the name and every box, then sends it in the
	 * background. Validation errors show a toast instead.
	 */
	private void clickSaveBtn(){
		
		String inputError = GetInputError();
		if(inputError==null){		
		    String uri = "http://"+liveConnection.URI+"/cgi-bin/supervisor/Rule.cgi?action=set";
	        if(isAdd)
	    		uri += "&command=add&type=template&template=T" + idTemplate;
	    	else
	    		uri += "&command=edit&type=template&template=T" + idTemplate + "&rule=" + idRule;
	        
	        uri += "&Name=" + PelmetraLib.MyURLEncoder(etRuleName.getText().toString());

	        for(int i=0; i<ruleList.size(); i++){
	        	// Timer boxes are sent as "&key=<timerKey>", using T1 when unset. Other boxes
	        	// append their compact string, which already starts with "&".
	        	if(getRuleType(ruleList.get(i))==2){
	        		String data = myRule.get(ruleList.get(i));
	        		if(data==null || data.equals(""))
	        			data = "T1";
	        		uri += "&" + ruleList.get(i) + "=" + data;
	        	}else
		     		uri += PelmetraLib.MyURLEncoder(myRule.get(ruleList.get(i)));
	        }
	    	Log.v("DDD", "clickSaveBtn() uri=" + uri);

	    	PelmetraLib.executeAsyncTask(new SaveRuleTask(), new String[]{uri});
		}else
			PelmetraLib.showToast(mContext, String.format(getString(R.string.ruleInputErr), inputError));
    	
	}
	
	/**
	 * Returns the label of the first invalid field, or null when everything is valid. The name is
	 * checked first, then each non-timer box, which must have data. Timers are skipped because
	 * saving supplies a default.
	 */
	private String GetInputError(){
		String inputName = etRuleName.getText().toString();
		if(inputName.equals("") || PelmetraLib.isRuleNameInvalid(inputName))
			return getString(R.string.ruleItemName);
		
        for(int i=0; i<ruleList.size(); i++){
        	if(getRuleType(ruleList.get(i))==2)continue;

        	String data = myRule.get(ruleList.get(i));
        	if(data==null || data.equals(""))
        		return btnTitleList.get(i);
        }		
		return null;
	}	
	
    /**
     * Reads a value by key and strips it with parseDataStr, dropping everything after ";" in each
     * comma part.
     */
    public String getCgiValue(String s, String key){
    	return parseDataStr(PelmetraLib.getCgiVal(s, key), false);
    }

    /**
     * For each comma part, keeps the text before the first ";" and any "(...)" suffix. For
     * example, "A;x(foo),B;2" gives "A(foo),B". A "(" at position 0 is not split off. With
     * addSpace true, commas are followed by a space.
     */
    private String parseDataStr(String str, boolean addSpace){
    	String[] item = str.split(",");
    	String rstStr = "";
    	
    	for(int i=0; i<item.length; i++){
    		String addHex = "";
    		String oneItem = item[i];
    		if(oneItem.indexOf("(")>0){
    			addHex = oneItem.substring(oneItem.indexOf("("), oneItem.length());
    			oneItem = oneItem.substring(0, oneItem.indexOf("("));
    		}
    		
    		if(!rstStr.equals(""))
    			rstStr += "," + (addSpace?" ":"");
    		rstStr += oneItem.split(";")[0] + addHex;
    	}
    	return rstStr;
    }
    
	/**
	 * The template text with its keys removed, and each parenthesised title shown in bold and
	 * colored; picked names get a brighter color than other text.
	 */
	public String showTemplate(boolean addItem, boolean isPickName, RuleEngine.Template template){
		return filterHashKey(addItem, template, parseDataStr(template.Define, true)).replace("(", "<b><font color='#"+(isPickName?"259eb4":"999999")+"'>").replace(")", "</font></b>");
	}

	/**
	 * Removes each ", #Key" before a ")" and, when addItem is set, records Key and the title in
	 * front of it. For example, "When (Motion, #E1)" records key "E1" with title "Motion" and
	 * returns "When (Motion)". The loop stops once no "#" remains after position 0.
	 */
	private String filterHashKey(boolean addItem, RuleEngine.Template template, String define){
		int _commaIdx = 0;
		LOG(TypeDefine.LL.V, "Template.Define = " + define);
		while(define.indexOf("#")>0){
			int _commaIdx2 = define.indexOf(",");
			int _commaIdx3 = define.indexOf(")",_commaIdx2);
			
			if(addItem){
				String hashKey = define.substring(define.indexOf("#")+1, _commaIdx3);
				LOG(TypeDefine.LL.I, "hashKey = " + hashKey);
				ruleList.add(hashKey);

				// The template must give a numeric Max for each key, or parseInt throws.
				String mCnt = getCgiValue(template.item, "T"+idTemplate+"."+hashKey+".Max=");
		    	TemplateDefineCount.put(hashKey, Integer.parseInt(mCnt));
		    	
		    	String mItem = getCgiValue(template.item, "T"+idTemplate+"."+hashKey+"=");
		    	TemplateDefineItem.put(hashKey, mItem);
				LOG(TypeDefine.LL.D, "TemplateDefineItem.put("+hashKey+", "+mItem+")");

				int _openIdx = define.indexOf("(", _commaIdx);
				int _commaIdx1 = define.indexOf(",", _commaIdx);
				String btnTitle = define.substring(_openIdx+1, _commaIdx1);
				btnTitleList.add(btnTitle);
		    	// Moves past this title's comma, which the removal below turns into the ")", so
		    	// the next "(" search starts inside the remaining text.
		    	_commaIdx = _commaIdx1 + 2;
			}
			
	    	define = define.substring(0, _commaIdx2) + define.substring(_commaIdx3, define.length());
		}

		// Arrays are sized only after every key has been added to ruleList.
		if(addItem){
			myBoxView = new View[ruleList.size()];
			myItemView = new View[ruleList.size()][];
		}
		
		return define;
	}
	
	/**
	 * Starts one background fetch per definition kind used by the template, and only if its static
	 * cache is still null. Each fetch adds one to MainCgiCnt. The cache is created right away, so
	 * a second key of the same kind starts no second fetch.
	 */
	private void loadDefineItems(){
		if(DefineItemListMap==null)
			DefineItemListMap = new HashMap<Integer, List<String>>();
		
		if(DefineSubItemListMap==null)
			DefineSubItemListMap = new HashMap<Integer, HashMap<String, List<String>>>();

        for(String aRuleName : ruleList){
        	if(aRuleName.indexOf("E")==0 && defineEventItem==null){
        		MainCgiCnt++;
        		//get Event list
            	defineEventItem = new HashMap<String, String>();
            	PelmetraLib.executeAsyncTask(new GetRuleTypeItemsTask(), new Integer[]{0});
        	}else if(aRuleName.indexOf("A")==0 && defineActionItem==null){
        		MainCgiCnt++;
        		//get Action list
        		defineActionItem = new HashMap<String, String>();
            	PelmetraLib.executeAsyncTask(new GetRuleTypeItemsTask(), new Integer[]{1});
        	}else if(aRuleName.indexOf("T")==0 && defineTimerItem==null){
        		MainCgiCnt++;
        		//get Timer list
        		timerList = new ArrayList<String>();
        		defineTimerItem = new HashMap<String, Timer>();
        		PelmetraLib.executeAsyncTask(new GetTimerItemsTask(), new Integer[]{2});
        	}else{
        		LOG(TypeDefine.LL.W, "<"+aRuleName+"> NOT GET!!!");
        	}
        }
	}
	
    /**
     * Parses the category list and per-category sub items for events (0) or actions (1), and
     * stores them in the static maps. It then starts one property fetch per sub item. SubCgiCnt is
     * set to that total so the last property reply can close out this type's MainCgiCnt count.
     */
    private void ParseItems(int iRuleType, String _str){
    	final String _ruleType = ((iRuleType==0))?"Event":"Action";
		final String[] arrAll = getCgiValue(_str, _ruleType + ".Items=").split(",");
        final List<String> allRuleNameList = new ArrayList<String>();
        final List<String> defineItemList = new ArrayList<String>();
        final HashMap<String, List<String>> defineMap = new HashMap<String, List<String>>();
        
        for(int i=0; i<arrAll.length; i++){
        	defineItemList.add(arrAll[i]);
        	final List<String> defineSubList = new ArrayList<String>();
            final String[] arrSub = getCgiValue(_str, _ruleType + "." + arrAll[i] + ".Items=").split(",");
            
            for(int j=0; j<arrSub.length; j++){
            	allRuleNameList.add(arrSub[j]);
            	defineSubList.add(arrSub[j]);
            }
            defineMap.put(arrAll[i], defineSubList);
        }
        
        LOG(TypeDefine.LL.E, "defineItemList="+defineItemList);
        LOG(TypeDefine.LL.E, "iRuleType="+iRuleType);
        DefineItemListMap.put(iRuleType, defineItemList);
        DefineSubItemListMap.put(iRuleType, defineMap);
        // split always yields at least one part, so this count is at least one and the counter can
        // reach zero.
        SubCgiCnt[iRuleType] = allRuleNameList.size();
        for(int i=0; i<allRuleNameList.size(); i++){
        	PelmetraLib.executeAsyncTask(new GetPropertyItemsTask(), new String[]{arrRuleType[iRuleType], allRuleNameList.get(i)});
        }
    }
	
	/**
	 * Fetches the list of defined items for one rule type. On failure, it releases its pending
	 * count and resets the cache so a later screen fetches again.
	 */
	private class GetRuleTypeItemsTask extends AsyncTask<Integer, Integer, String>{
		int iRuleType = 0;
		@Override
		protected String doInBackground(Integer... params) {
			try{
				iRuleType = params[0];
				String uri = "http://"+liveConnection.URI+"/cgi-bin/supervisor/Rule.cgi?action=query&command=list_define_item&type="+TypeDefine.arrRuleType[iRuleType];
				return PelmetraLib.GetHttpResponse(uri, liveConnection.LoginAuth,liveConnection);
			}catch(Exception e){return null;}
		}
		
		@Override
	    protected void onPostExecute(String result) {
			try{
				if(result!=null && !PelmetraLib.isErrNoToast(result)){
					ParseItems(iRuleType, result);
				}else{
					MainCgiCnt--;
					if(iRuleType==0)
						defineEventItem = null;
					else
						defineActionItem = null;
				}
			}catch(Exception e){
				LOG(TypeDefine.LL.E, "E=" + e.toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the property definition of one item. The reply, which may be null on failure, is
	 * stored under the item name. Only a type equal to "event" counts against the event counters;
	 * any other type counts against the action counters.
	 */
	private class GetPropertyItemsTask extends AsyncTask<String, Integer, String>{
		String sType = "event";
		String sItem = "";
		@Override
		protected String doInBackground(String... params) {
			try{
	   			sType = params[0];
				sItem = params[1];
				String uri = "http://"+liveConnection.URI+"/cgi-bin/supervisor/Rule.cgi";
				uri += "?action=query";
				uri += "&command=property";
	   			uri += "&type=" + sType;
				uri += "&item=" + sItem;
				// Spaces in item names are encoded so the URL stays valid.
				uri = uri.replace(" ", "%20");
				return PelmetraLib.GetHttpResponseUTF8(uri, liveConnection.LoginAuth,liveConnection);
			}catch(Exception e){
				LOG(TypeDefine.LL.E, "E=" + e.toString());
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
	    protected void onPostExecute(String result) {
			try{
				if(sType.equals("event")){
					SubCgiCnt[0]--;
					if(SubCgiCnt[0]==0)MainCgiCnt--;
					defineEventItem.put(sItem, result);
				}else{
					SubCgiCnt[1]--;
					if(SubCgiCnt[1]==0)MainCgiCnt--;
					defineActionItem.put(sItem, result);
				}
			}catch(Exception e){
				LOG(TypeDefine.LL.E, "E=" + e.toString());
				e.printStackTrace();
			}
		}
	}


	/**
	 * Fetches the saved values of this rule. An error, empty reply or parse failure shows a
	 * no-data toast and closes the screen.
	 */
	private class GetThisRuleTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... integers) {
			try{
		    	String uri = "http://"+liveConnection.URI+"/cgi-bin/supervisor/Rule.cgi?action=query&command=item_value&type=template&template="+idTemplate+"&rule="+idRule;
		    	LOG(TypeDefine.LL.V, "GetThisRuleTask uri="+uri);
		    	return PelmetraLib.GetHttpResponseUTF8(uri, liveConnection.LoginAuth,liveConnection);
			}catch(Exception e){return null;}
		}
		
		@Override
	    protected void onPostExecute(String result) {
			try{
				LOG(TypeDefine.LL.I, "GetRuleTask tmpResult=" + result);
				if(result!=null && !PelmetraLib.isErr(mContext, result)){
					if(ParseThisRule(result))return;
				}
			}catch(Exception e){}
			PelmetraLib.showToast(mContext, R.string.noData);
			finish();
		}
	}
	
	/**
	 * Sends the built save URL; on a reply that is not an error it returns RESULT_OK and closes.
	 */
	private class SaveRuleTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			try{
				String uri = params[0];
		    	LOG(TypeDefine.LL.V, "SaveRuleTask() uri="+uri);
		    	return PelmetraLib.GetHttpResponse(uri, liveConnection.LoginAuth,liveConnection);
			}catch(Exception e){return null;}
		}
		
		@Override
	    protected void onPostExecute(String result) {
			try{
				LOG(TypeDefine.LL.I, "SaveRuleTask() tmpResult=" + result);
				if(result!=null && !PelmetraLib.isErr(mContext, result)){
					setResult(RESULT_OK, null);
					finish(); 
				}
			}catch(Exception e){
				LOG(TypeDefine.LL.E, "E=" + e.toString());
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Turns the server's values for one event or action key, written with the full ruleKey prefix,
	 * into the compact "&<hashKey>..." form. If an item has no saved values, defaults come from
	 * its definition. Any exception yields "", which the box then shows as empty.
	 */
	private String getEventItemStr(String str, String hashKey){
		String myRstStr = "";
		try{

		    String eventItemStr = ruleKey+"."+hashKey;
	        String newItemStr = getCgiValue(str, eventItemStr+".Items=");
	        if(newItemStr.equals("")){//deleted one
	        	return myRstStr;
	        }
	        
			myRstStr = "&"+hashKey+".Items=" + newItemStr;
	        
	    	String[] arrAll = getCgiValue(str, ruleKey + "." + hashKey + ".Items=").split(",");

	    	for(int i=0; i<arrAll.length; i++){
	    		// Reads everything after "<ruleKey>.<hashKey>.I<n>.<item>.", such as
	    		// "Items=Ch,Level" or "Ch=1".
	    		String aTmp = getCgiValue(str, eventItemStr+".I"+(i+1)+"."+arrAll[i]+".");
	    		
	    		String defineV = GetDefineV(hashKey, arrAll[i]);
	    	
	    		
	    		if(!aTmp.equals("") && aTmp.indexOf("=")>0){
	    			String typeA = aTmp.split("=")[0];
	    			String valueA = aTmp.split("=")[1];
	    			
	    			// An Items line lists the sub items. Each value is read by its own key, and
	    			// Edit values are kept unstripped.
	    			if(typeA.equals("Items")){
	    				String[] valueAs = valueA.split(",");
	    				
	    				for(int j=0; j<valueAs.length; j++){

				    		String defineSubItem = getCgiValue(defineV, arrAll[i]+"."+valueAs[j]+".");
				    		String[] defineSubValues = defineSubItem.split("=");
				    		Log.v("NATT", "aaa iType = " + defineSubValues[0] + ", iValue = " + defineSubItem.replace(defineSubValues[0] + "=", ""));
				    		
	    					String _value = defineSubValues[0].equals("Edit")?PelmetraLib.getCgiVal(str, eventItemStr+".I"+(i+1)+"."+arrAll[i]+"."+valueAs[j]+"="):
	    						getCgiValue(str, eventItemStr+".I"+(i+1)+"."+arrAll[i]+"."+valueAs[j]+"=");
	    					myRstStr += "&"+hashKey+".I"+(i+1)+"."+arrAll[i]+"."+valueAs[j]+"="+_value;
	    				}
	    				
	    			}else{
	    				myRstStr += "&"+hashKey+".I"+(i+1)+"."+arrAll[i]+"."+aTmp;
	    			}
	    		}else if(aTmp.equals("") && (defineV!=null && !PelmetraLib.isErrNoToast(defineV))){
	    			// Defaults: List takes its first option's value, and MultiList takes every
	    			// option value. For example, "MultiList=A:1,B:2" gives "1,2". Other types
	    			// produce no value and are skipped.
	    			String subItem = getCgiValue(defineV, arrAll[i]+".Items=");

	    			if(!subItem.equals("")){
		    			String[] subItems = subItem.split(",");
				    	for(int k=0; k<subItems.length; k++){
				    		
				    		String defineSubItem = getCgiValue(defineV, arrAll[i]+"."+subItems[k]+".");
				    		String[] defineSubValues = defineSubItem.split("=");
				    		
				    		String sType = defineSubValues[0];
				    		String sValue = defineSubItem.replace(sType+"=", "");
				    		String finalValue = "";
				    		
				    		if(sType.equals("List")){
				    			finalValue = sValue.split(",")[0].split(":")[1];
				    			
				    		}else if(sType.equals("MultiList")){

				    			String[] defSubValues = sValue.split(",");

					    		finalValue = defSubValues[0].split(":")[1];

					    		for(int l=1; l<defSubValues.length; l++){
					    			finalValue += "," + defSubValues[l].split(":")[1];
					
					    		}
				    		}
				    		//just save the selected or default
				    		if(!finalValue.equals(""))
				    			myRstStr += "&"+hashKey+".I"+(i+1)+"."+arrAll[i]+"."+subItems[k]+"="+finalValue;
				    	}
	    			}	    			
	    		
	    		}
	    	
	    	}
		}catch(Exception e){
			Log.e("DDD","E="+e.toString());
			e.printStackTrace();
			return "";
		}

    	return myRstStr;
	}

    
	/**
	 * Maps the timer name stored for this key (text before ";") to a local timer key. The result
	 * is "" when no timer has that name.
	 */
	private String getTimerItemStr(String str, String hashKey){
		String myRstStr = "";
		try{

		    String timerItemStr = ruleKey+"."+hashKey+"=";
	        myRstStr = getTimerKey(getCgiValue(str, timerItemStr).split(";")[0]);

		}catch(Exception e){
			Log.e("DDD","E="+e.toString());
			e.printStackTrace();
		}

    	return myRstStr;
	}
	
	/**
	 * Linear search of the cached timers by name, returning the first matching key. It returns ""
	 * if none matches or the cache is not loaded.
	 */
	private String getTimerKey(String value){
		try{
			for(int i=0; i<timerList.size(); i++){
				Timer aTimer = RuleEngine_Detail.defineTimerItem.get(timerList.get(i));
				if(aTimer.Name.equals(value))
					return timerList.get(i);
			}
		}catch(Exception e){
			Log.e("DDD","E="+e.toString());
			e.printStackTrace();
		}

    	return "";
	}

	/**
	 * Fetches all timer settings. MainCgiCnt is released before parsing, whether or not the reply
	 * is usable.
	 */
	private class GetTimerItemsTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
	    	try{
				String uri = "http://"+liveConnection.URI+"/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=timer";
				LOG(TypeDefine.LL.V, "GetTimerItemsTask uri="+uri);
				return PelmetraLib.GetHttpResponseUTF8(uri, liveConnection.LoginAuth,liveConnection);
	    	}catch(Exception e){
	    		LOG(TypeDefine.LL.E, "E="+e.toString());
	    		e.printStackTrace();
	    		return null;
	    	}
		}

		@Override
	    protected void onPostExecute(String result) {
	    	try{
	    		MainCgiCnt--;
	    		LOG(TypeDefine.LL.I, "GetTimerItemsTask() tmpResult=" + result);
	    		if(result!=null && !PelmetraLib.isErr(mContext, result)){
	    			ParseTimerItems(result);
	    		}
	    	}catch(Exception e){
	    		LOG(TypeDefine.LL.E, "E="+e.toString());
	    		e.printStackTrace();
	    	}
		}
	}
	
	/**
	 * Builds Timer objects from "<prefix>.T<n>.<Field>=value" lines, skipping the first two lines.
	 * Consecutive lines with the same T<n> belong to one timer; a timer is stored when the key
	 * changes and once more at the end. Its lines must therefore be contiguous.
	 */
	private void ParseTimerItems(String str){
		String[] arrAll = str.split("\n");
		LOG(TypeDefine.LL.I, "ParseTimerItems arr="+arrAll.length);
		Timer aTimer = null;
		String dName = "";
    	for(int i=2; i<arrAll.length; i++){
    		LOG(TypeDefine.LL.D, "arrAll["+i+"]="+arrAll[i]);
    		String title = arrAll[i].split("=")[0];
    		String value = arrAll[i].replace(title+"=", "");
    		if(value.contains(";"))value = value.split(";")[0];
    		
    		String[] _item = title.split("\\.");
    		
    		// The timer key, such as "T2", which also gives id 2.
    		String _value = _item[1];
    		if(!_value.equals(dName)){
    			if(aTimer!=null){
    				timerList.add(dName);
    				defineTimerItem.put(dName, aTimer);
    			}    			
    			aTimer = new Timer();
    			aTimer.id = Integer.parseInt(_item[1].replace("T", ""));

    			dName = _value;
    		}

			if(_item[2].equals("Name")){
				aTimer.Name = value;
			}else if(_item[2].equals("Style")){
				aTimer.isWeekly = value.equals("Weekly");
			}else if(_item[2].equals("Deletable")){
				aTimer.Deletable = value.equals("YES");
			}else{
		    	// D0 to D6 fill the seven Data slots; other field names are ignored.
		    	for(int j=0; j<aTimer.Data.length; j++)
		    		if(_item[2].equals("D"+j))
		    			aTimer.Data[j] = value;
			}
    	}

		if(!dName.equals("")){				
			timerList.add(dName);
			defineTimerItem.put(dName, aTimer);
		}
		
		// Set only after a timer change is saved, so the open timer list dialog is refreshed once.
		if(UpdateTimerDetail){
			if(myDialog!=null)
				myDialog.checkTimerListDialog(timerList);
			
			UpdateTimerDetail = false;
		}
	}
	
	public Timer newTimer(){
		return new Timer();
	}
	
    /**
     * Classifies a key by its first letter: E gives 0, A gives 1, and anything else gives 2
     * (timer).
     */
    public int getRuleType(String hashKey){
    	return (hashKey.indexOf("E")==0)?0:(hashKey.indexOf("A")==0)?1:2;
    }
    
    /**
     * uri is a query fragment appended to the set request, so it must start with "&".
     */
    public void applyTimerDetail(String uri){
    	PelmetraLib.executeAsyncTask(new SetTimerDetailTask(), new String[]{uri});
    }
    
	/**
	 * After a successful timer change, replaces the timer caches with empty ones and refetches
	 * them, with UpdateTimerDetail set so the dialog picks up the new list.
	 */
	private class SetTimerDetailTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			try{
				String uri = "http://"+liveConnection.URI+"/cgi-bin/supervisor/Rule.cgi?action=set";
				uri += params[0];
		    	LOG(TypeDefine.LL.V, "SetTimerDetailTask uri="+uri);
		    	return PelmetraLib.GetHttpResponse(uri, liveConnection.LoginAuth,liveConnection);
			}catch(Exception e){return null;}
		}
		
		@Override
	    protected void onPostExecute(String result) {
			try{
				LOG(TypeDefine.LL.I, "SetTimerDetailTask tmpResult=" + result);
				if(result!=null && !PelmetraLib.isErr(mContext, result)){
					UpdateTimerDetail = true;
					timerList = new ArrayList<String>();
	        		defineTimerItem = new HashMap<String, Timer>();
	        		PelmetraLib.executeAsyncTask(new GetTimerItemsTask(), new Integer[]{2});
				}
			}catch(Exception e){
				
			}
		}					
	}
	
	/**
	 * Loads the device's email list in the background and hands it to the open dialog.
	 */
	public void GetEmailAddress() {
		PelmetraLib.executeAsyncTask(new GetEmailAddressTask(), new Integer[]{0});
	}
	
	private class GetEmailAddressTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			try{
				String uri = "http://"+liveConnection.URI+"/cgi-bin/supervisor/Email.cgi?action=list";
		    	LOG(TypeDefine.LL.V, "GetEmailAddressTask uri="+uri);
		    	return PelmetraLib.GetHttpResponse(uri, liveConnection.LoginAuth,liveConnection);
			}catch(Exception e){return null;}
		}
		
		@Override
	    protected void onPostExecute(String result) {
			try{
				LOG(TypeDefine.LL.I, "GetEmailAddressTask tmpResult=" + result);
				if(result!=null && !PelmetraLib.isErrNoToast(result)){
					if(myDialog!=null)
						myDialog.SetEmailAddress(result);
				}
			}catch(Exception e){}
		}
	}

	
    @Override
    public void onBackPressed() {
    		// Back is ignored while definition fetches are still pending.
    		if(MainCgiCnt > 0)
    			return;
    		
    	super.onBackPressed();
     }
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
	/**
	 * Plays the closing animation after every finish, including those triggered by the tasks.
	 */
	@Override
	public void finish() {
		super.finish();
		 PelmetraLib.TranslateAnimation(this, false);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the window closes the screen.
		if(TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)){
			TouchOutsizeToClose = false;
	    	finish();
		}
		return super.onTouchEvent(event);
	}
	
    private void LOG(TypeDefine.LL type, String txt){
    	PelmetraLib.LOG(type, "RuleEngine", txt);
    }
    
  //----------------------------------
    public class Timer{
	    /**
	     * One timer as parsed from the device. Data holds the D0 to D6 values, and isWeekly is
	     * false for daily timers.
	     */
	    public int id = 1;
		public boolean isWeekly = true;//false:daily
		public String Name;
		public String[] Data = new String[7];

		public boolean Deletable;

	}
    //----------------------------------
	private View.OnClickListener clickButton = new View.OnClickListener() {
		// Only the save button uses this listener, and only when CanEdit is set.
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnSave:clickSaveBtn();break;
				default:LOG(TypeDefine.LL.E, "UI unknown event click.");break;
			}
		}
	};
}
