package com.brimelin.homesysvideo;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * Builds the EZum control panel and its sub panels from the per-channel CGI text, and turns each
 * user change into a "command=set" request.
 */
public class LiveViewHdUI_Lib implements TypeDefine {
	private DeviceList mContext;
	public int EZumChNo=1;
	private int EZumBtnId=0;
	private String EZumChResult="";
	private int EZumBarProgress=0; 
	private int EZumBarProgressTmp=0;
	/**
	 * Maps a bar Id to its last committed value.
	 */
	private HashMap<String,Integer> myEZumBarProgress= new HashMap<String,Integer>();
	private int EZumListPosition=0;
	private LiveViewHd parent;
	private LinearLayout.LayoutParams BTN_LP,E_BAR_LP,E_BAR_VAL_LP,E_LIST_LP,E_LIST_MORE_LP,E_BUTTON_LP,E_SWITCH_LP;

	/**************************/
	/*  Init UI Function  	  */
	/**************************/
	/** Generate EZum Control items */
	public void GenEZumControlItems(int ChNo,int BtnId){
		// Any parse or view error is logged, and the panel keeps whatever was added before the
		// failure.
		try{
			((LinearLayout)findViewById(R.id.llEzumPanel)).removeAllViews();
			
			EZumBtnId=BtnId;
			String ParentItem=getEZumBtnString(EZumBtnId);
			EZumChNo=ChNo;
			// ChNo is 1-based, because myEZum is indexed from 0.
			EZumChResult=parent.currentLiveOO.myEZum[ChNo-1];
			// Keys look like "Ezum.CH2.<item>." and every child key extends this prefix.
			String ParentTag="Ezum.CH"+ChNo+"."+ParentItem+".";
			String items=PelmetraLib.getCgiVal(EZumChResult, ParentTag+"items=");
			// With no "items=" entry the panel stays empty, because it was cleared above.
			if(items.equals("")) return;
			
			String[] SubItems=items.split(",");
			for(int Idx=0;Idx<SubItems.length;Idx++){
				// Only the text before the first ";" names the entry and forms its key.
				String eSubItem=SubItems[Idx].split(";")[0];
				String ChildTag=ParentTag+""+eSubItem+".";
				// an entry that has its own item list is a group
				if(EZumChResult.indexOf(ChildTag+"items=")>=0){
					genEZumGroupStyle(ChildTag, eSubItem);
				}
				else{
					String eChild=PelmetraLib.getCgiVal(EZumChResult, ChildTag);
					CreateEZumStyle(ChildTag, eChild, eSubItem);
				}
			}
		}catch(Exception e){
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
		}
	}
	
	private void CreateEZumStyle(String ChildTag, String eChild, String eSubItem){
		try{
			// eChild has the form "Id.Style.Value=data". Only the text between the first and
			// second "=" is kept as data.
			String uStyle=eChild.split("=")[0];
			String uData=eChild.split("=")[1];
			// uStyle is "Id.Style.Value"
			String UsStyle[]=uStyle.split("\\.");
			String Id=UsStyle[0];
			String Style=UsStyle[1];
			String uVal=UsStyle[2];
			if(Style.equalsIgnoreCase("Bar")){
				// Bar and Edit data have the form "Min:Max".
				genEZumBarStyle(ChildTag, eSubItem, Id, Integer.parseInt(uVal), Integer.parseInt(uData.split(":")[0]), Integer.parseInt(uData.split(":")[1]));
			}
			else if(Style.equalsIgnoreCase("Edit")){
				genEZumEditStyle(ChildTag, eSubItem, Id, Integer.parseInt(uVal), Integer.parseInt(uData.split(":")[0]), Integer.parseInt(uData.split(":")[1]));
			}
			else if(Style.equalsIgnoreCase("Button")){
				// Button data has the form "Title;...:Default", and Default is the value sent on a
				// click.
				String Title=uData.split(":")[0].split(";")[0];
				String Default=uData.split(":")[1];
				genEZumButtonStyle(eSubItem, Id, Default, Title);
			}
			else if(Style.equalsIgnoreCase("Switch")){
				String Default=uVal;
				// Switch data has the form "L;...:lval,R;...:rval", and uVal holds the current
				// value.
				String NameL=uData.split(",")[0].split(":")[0].split(";")[0];
				String NameLValue=uData.split(",")[0].split(":")[1];
				String NameR=uData.split(",")[1].split(":")[0].split(";")[0];
				String NameRValue=uData.split(",")[1].split(":")[1];
				genEZumSwitchStyle(ChildTag, eSubItem, Id, Default, NameL, NameLValue, NameR, NameRValue);
			}
			else if(Style.equalsIgnoreCase("List")){
				// List data has the form "name;...:value,..." with one entry per choice.
				String[] ListItemsDescription=uData.split(",");
				String ListItems[]=new String[ListItemsDescription.length];
				String ListItemsShow[]=new String[ListItemsDescription.length];
				String ListItemsValue[]=new String[ListItemsDescription.length];
				for(int listId=0;listId<ListItemsDescription.length;listId++){
					ListItems[listId]=ListItemsDescription[listId].split(":")[0].split(";")[0];
					ListItemsValue[listId]=ListItemsDescription[listId].split(":")[1];
					// a leading "#" marks an item with a sub panel; it is not shown
					ListItemsShow[listId]=( (ListItems[listId].indexOf("#")==0) ? ListItems[listId].substring(1) : ListItems[listId] );
				}
				genEZumListStyle(ChildTag, eSubItem, Id, uVal, ListItems, ListItemsShow, ListItemsValue);
			}
		}catch(Exception e){
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
		}
	}
	
	private void genEZumBarStyle(final String ChildTag,final String eSubItem, final String Id, final int nowValue, final int Min, final int Max){
		LinearLayout Container = genEZumPanel();
		LinearLayout eBox = genBoxAndTitle(eSubItem);
		// Keeps the last committed value per Id, because EZumBarProgress and EZumBarProgressTmp
		// are shared by all bars and are reloaded from here on each touch.
		myEZumBarProgress.put(Id, nowValue);
		final TextView eBarValue=new TextView(mContext);
		eBarValue.setText(""+nowValue);
		eBarValue.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eBarValue.setTextSize(14);
		eBarValue.setSingleLine(true);
		eBarValue.setPadding(0, sc(2), 0, 0);
		SeekBar eBar=new SeekBar(mContext);
		// The SeekBar only runs from 0, so the range is shifted by Min. For example, Min=-10,
		// Max=10 and a value of 3 give a bar max of 20 and a progress of 13.
		eBar.setMax(Max-Min);
		// The progress is set before the listener is attached, so building the bar does not call
		// onProgressChanged and overwrite the shared EZumBarProgress.
		eBar.setProgress(nowValue-Min);
		eBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LOG("UI_Lib onStopTrackingTouch("+Id+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress);
			    // A drag that ends on its starting value sends nothing.
			    if(EZumBarProgressTmp!=EZumBarProgress){
			    	String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+EZumBarProgress;
					String ChKey=ChildTag+Id+".Bar.";
					saveEZumValue(EZumCmd, ChKey, ""+EZumBarProgress, ""+nowValue);
					myEZumBarProgress.put(Id, EZumBarProgress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				EZumBarProgress= myEZumBarProgress.get(Id);
				LOG("UI_Lib onStartTrackingTouch("+Id+") Progress="+EZumBarProgress);
				EZumBarProgressTmp= myEZumBarProgress.get(Id);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Converts the bar position back to a device value by adding Min again.
				EZumBarProgress=progress+Min;
				LOG("UI_Lib onProgressChanged("+Id+") Progress="+EZumBarProgress);
				eBarValue.setText(""+EZumBarProgress);
			}
		});
		eBox.addView(eBar, E_BAR_LP);
		eBox.addView(eBarValue, E_BAR_VAL_LP);
		Container.addView(eBox, BTN_LP);
	}
	
	private void genEZumEditStyle(final String subHeader, final String eSubItem, final String itemId, final int nowValue, final int Min, final int Max){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox = genBoxAndTitle(eSubItem);
		final TextView eEdit=new TextView(mContext);
		eEdit.setBackgroundResource(R.drawable.ezum_edit);
		eEdit.setTextSize(16);
		eEdit.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eEdit.setText(""+nowValue);
		eEdit.setPadding(sc(10), sc(6), 0, 0);
		eEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumEdit(subHeader, eEdit, eSubItem, itemId, nowValue, Min, Max);
			}
		});
		
		eBox.addView(eEdit, E_LIST_LP);
		Container.addView(eBox, BTN_LP);
	}

	private void clickEZumEdit(final String subHeader, final TextView eEdit, final String eSubItem, final String itemId, final int nowValue, final int Min, final int Max) {
		// The shown text came from an int, so it parses. It becomes the baseline used to detect a
		// change.
		EZumBarProgressTmp=Integer.parseInt(eEdit.getText().toString());
		LinearLayout eGroup = new LinearLayout(mContext);
		eGroup.setOrientation(LinearLayout.HORIZONTAL);
		final EditText eText=new EditText(mContext);
		eText.setText(""+EZumBarProgressTmp);
		eText.setInputType(InputType.TYPE_CLASS_NUMBER);
		eText.setBackgroundResource(R.drawable.selector_edit_text);
		eText.setTextColor(mContext.getResources().getColor(R.color.text_edit));
		eText.setTextSize(16);
		eText.setSingleLine(true);
		eText.setPadding(sc(10), sc(2), 0, 0);
		// limit input length to the number of digits of the maximum
		eText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((""+Max).length())});
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(sc(140), sc(36));
		para.setMargins(sc(8), sc(8), sc(8), sc(8));
		eGroup.addView(eText,para);
		TextView eHint=new TextView(mContext);
		eHint.setText(Min+" ~ "+Max);
		eHint.setTextColor(mContext.getResources().getColor(R.color.text_edit));
		eHint.setTextSize(16);
		eHint.setSingleLine(true);
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(sc(8), sc(8), sc(8), sc(8));
		eGroup.addView(eHint,para);
		PelmetraLib.NewAlertDialogBuilder(mContext)
	    .setTitle(eSubItem)
	    .setView(eGroup)
	    .setPositiveButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int SubBtnId) {
	            	try{
	            		// An empty field throws NumberFormatException, which is caught, so the
	            		// dialog closes and nothing is sent.
	            		int eValue=Integer.parseInt(eText.getText().toString());
	            		// An out of range value only raises an alert; nothing is sent and the
	            		// shown value stays.
	            		if(eValue<Min || eValue>Max){
	            			PelmetraLib.showAlarmDialogOK(mContext, mContext.getString(R.string.alert), eSubItem+" : "+Min+" ~ "+Max);
	            		}
	            		else{
	            			if(EZumBarProgressTmp!=eValue){
				            	String EZumCmd="command=set&channel="+EZumChNo+"&code="+itemId+"&value="+eValue;
								String ChKey=subHeader+itemId+".Edit.";
								saveEZumValue(EZumCmd, ChKey, ""+eValue, ""+EZumBarProgressTmp);
								EZumBarProgressTmp=eValue;
								eEdit.setText(""+eValue);
							}
	            		}
	            	}catch(Exception e){e.printStackTrace();}
	        }   
	    })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int SubBtnId) {
	            //Do nothing!
	        }   
	    })
	    .show();
	}
	
	private void genEZumSwitchStyle(final String ChildTag, final String SwTitle, final String Id, String Default, final String NameL, final String NameLValue, final String NameR, final String NameRValue){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox=genBoxAndTitle(SwTitle);
		TextView HlcL=new TextView(mContext);
		HlcL.setText(NameL);
		HlcL.setTextColor(mContext.getResources().getColor(R.color.lgray));
		HlcL.setTextSize(14);
		HlcL.setSingleLine(true);
		HlcL.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams HlcLLP=new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
		HlcLLP.setMargins(0, 0, sc(8), 0);
		HlcLLP.gravity=Gravity.CENTER;
		eBox.addView(HlcL, HlcLLP);
		final ToggleButton MySwitch=new ToggleButton(mContext);
		MySwitch.setTextOn(""); MySwitch.setTextOff("");
		MySwitch.setBackgroundResource(R.drawable.selector_toggle_ezum);
		// Checked means the right hand value is active.
		MySwitch.setChecked((Default.equals(NameRValue))?true:false);
		MySwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ToggleButton has already flipped when onClick runs, so isChecked() gives the
				// new state and the other value is the one being left.
				String SwitchValue=(MySwitch.isChecked())?NameRValue:NameLValue;
				String SwitchValueTmp=(MySwitch.isChecked())?NameLValue:NameRValue;
				String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+SwitchValue;
				String ChKey=ChildTag+Id+".Switch.";
				saveEZumValue(EZumCmd, ChKey, SwitchValue, SwitchValueTmp);
			}
		});
		eBox.addView(MySwitch, E_SWITCH_LP);
		TextView HlcR=new TextView(mContext);
		HlcR.setText(NameR);
		HlcR.setTextColor(mContext.getResources().getColor(R.color.lgray));
		HlcR.setTextSize(14);
		HlcR.setSingleLine(true);
		HlcR.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams HlcRLP= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		HlcRLP.setMargins(sc(8), 0, 0, 0);
		HlcRLP.gravity=Gravity.CENTER;
		eBox.addView(HlcR, HlcRLP);
		Container.addView(eBox, BTN_LP);
	}

	//Generate Button
	private void genEZumButtonStyle(final String eSubItem, final String Id, final String Default, final String Btn){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox=genBoxAndTitle(eSubItem);
		TextView eBtn=new TextView(mContext);
		eBtn.setBackgroundResource(R.drawable.selector_ezum_btn);
		eBtn.setTextSize(16);
		eBtn.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eBtn.setText(Btn);
		eBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+Default;
				// A button sends a fixed value with null keys, so there is no local saved state to
				// update.
				parent.SetEZumBarValue(EZumCmd, null, null);
			}
		});
		eBtn.setGravity(Gravity.CENTER);
		eBox.addView(eBtn, E_BUTTON_LP);
		Container.addView(eBox, BTN_LP);
	}
	
	// Generate Dialog List window
	private void genEZumListStyle(final String ChildTag, final String eSubItem, final String Id, String Default, final String[] ListItems, final String[] ListItemsShow, final String[] ListItemsValue){
		LinearLayout Container=genEZumPanel();
		LinearLayout eBox=genBoxAndTitle(eSubItem);
		//default
		for(int i=0;i<ListItemsValue.length;i++){
			if(Default.equals(ListItemsValue[i])){
				EZumListPosition=i;
			}
		}
		final ImageView eListMore=new ImageView(mContext);
		eListMore.setBackgroundResource(R.drawable.ezum_more);
		// The "more" icon appears only when the current item starts with "#", meaning it has a sub
		// panel.
		eListMore.setVisibility((ListItems[EZumListPosition].indexOf("#")==0)?View.VISIBLE:View.GONE);
		eListMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListMore(ChildTag, Id, eSubItem, ListItemsShow[EZumListPosition]);
			}
		});
		final TextView eList=new TextView(mContext);
		eList.setBackgroundResource(R.drawable.ezum_list);
		eList.setTextSize(16);
		eList.setTextColor(mContext.getResources().getColor(R.color.lgray));
		eList.setText(ListItemsShow[EZumListPosition]);
		eList.setPadding(sc(10), sc(6), 0, 0);
		eList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// EZumListPosition is shared by every list in the panel, so it is set again from
				// this list's shown text before the dialog opens.
				updateEZumListPosition(eList, ListItemsShow);							
				clickEZumList(ChildTag, eList, eSubItem, Id, ListItems, ListItemsShow, ListItemsValue, eListMore);
			}
		});
		eBox.addView(eList, E_LIST_LP);
		eBox.addView(eListMore, E_LIST_MORE_LP);
		Container.addView(eBox, BTN_LP);
	}

	private void updateEZumListPosition(TextView eList, String[] ListItemsShow) {
		String myItem=eList.getText().toString();
		for(int i=0;i<ListItemsShow.length;i++){
			if(myItem.equals(ListItemsShow[i])){
				EZumListPosition=i;
			}
		}
	}

	private void clickEZumList(final String ChildTag, final TextView eList, final String eSubItem, final String Id, final String[] ListItems, final String[] ListItemsShow, final String[] ListItemsValue, final ImageView eListMore) {
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(eSubItem)
		.setSingleChoiceItems(ListItemsShow, EZumListPosition, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();//this will dismiss the alert 
				// Picking the item that is already selected sends nothing.
				if(EZumListPosition!=which){
			    	String EZumCmd="command=set&channel="+EZumChNo+"&code="+Id+"&value="+ListItemsValue[which];
					String ChKey=ChildTag+Id+".List.";
					// The old value is read before EZumListPosition is moved to the new choice.
					saveEZumValue(EZumCmd, ChKey, ListItemsValue[which], ListItemsValue[EZumListPosition]);
					eList.setText(ListItemsShow[which]);
					EZumListPosition=which;
					eListMore.setVisibility((ListItems[EZumListPosition].indexOf("#")==0)?View.VISIBLE:View.GONE);
				}
		    }
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int SubBtnId) {
	            //Do nothing!
	        }   
	    })
		.show();
	}
	
	private void clickEZumListMore(final String ChildTag, final String Id, final String eSubItem, final String uGroup){
		final LinearLayout llEzumPanel=(LinearLayout)findViewById(R.id.llEzumPanel);
		final LinearLayout llEzumSubPanel=(LinearLayout)findViewById(R.id.llEzumSubPanel);
		llEzumPanel.setVisibility(View.GONE);
		llEzumSubPanel.setVisibility(View.VISIBLE);
		
		((ImageView)findViewById(R.id.ivEzumSubBack)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(ChildTag, eSubItem);
			}
		});
		TextView SubBtn=(TextView)findViewById(R.id.tvEzumSubTitle);
		SubBtn.setText(eSubItem);
		SubBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEZumListBack(ChildTag, eSubItem);
			}
		});
		
		LinearLayout llSub = (LinearLayout)findViewById(R.id.llEzumSubItem);
		llSub.removeAllViews();

		// uGroup is the shown name with the leading "#" removed, so the "#" is added back to
		// rebuild the key.
		String SubChildTag=ChildTag+"#"+uGroup+".";
		String SubItems=PelmetraLib.getCgiVal(EZumChResult, SubChildTag+"items=");
		if(SubItems.equals("")) return;
		String[] ESubItems=SubItems.split(",");
		for(int Idx=0;Idx<ESubItems.length;Idx++){
			String eESubItems=ESubItems[Idx].split(";")[0];
			String ChildTag2=SubChildTag+""+eESubItems+".";
			if(EZumChResult.indexOf(ChildTag2+"items=")>=0){
				genEZumGroupStyle(ChildTag2, eESubItems);
			}
			else{
				String eChild=PelmetraLib.getCgiVal(EZumChResult, ChildTag2);
				CreateEZumStyle(ChildTag2, eChild, eESubItems);
			}
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}
	
	// Go back one level from a sub panel: to the parent group if there is one, else to the main panel
	private void clickEZumListBack(String ChildTag, String eSubItem){
		// Drops the trailing "<eSubItem>." and keeps the final dot. For example, "Ezum.CH1.A.G."
		// with "G" becomes "Ezum.CH1.A.".
		String BackTag=ChildTag.substring(0, ChildTag.length()-eSubItem.length()-1);
		String[] TmpBackTag=BackTag.split("\\.");
		// "Ezum.CH1.A." splits into 3 parts and is a top level item, so it returns to the main
		// panel. More parts mean the parent is a nested group, whose name is the last part.
		if(EZumChResult.indexOf(BackTag+"items=")>=0 && TmpBackTag.length>3){
			clickEZumGroup(BackTag, TmpBackTag[TmpBackTag.length-1]);
		}
		else{
			final LinearLayout llEzumPanel=(LinearLayout)findViewById(R.id.llEzumPanel);
			final LinearLayout llEzumSubPanel=(LinearLayout)findViewById(R.id.llEzumSubPanel);
			llEzumPanel.setVisibility(View.VISIBLE);
			llEzumSubPanel.setVisibility(View.GONE);
		}
		parent.tuneEZumSetupPanel(EZumBtnId, true);
	}
}
