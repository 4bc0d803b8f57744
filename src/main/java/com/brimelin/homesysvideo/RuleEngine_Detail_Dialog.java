/*
 * Builds the Android dialogs for viewing and editing a rule's event data, its timers and its
 * e-mail recipient lists, and reports each result to the RuleEngine_Detail parent. Event data is
 * newline-separated "&key=value" text. Each editor finds the line for one setting, rebuilds it
 * from the user's choice and swaps the old line for the new one with String.replace, then calls
 * parent.updateEventLayout. ShowAddDialog and clickAddItemBox add a new item with default values
 * and pass it to ShowDetailDialog, which opens a list, multi-choice, edit or multi-item dialog
 * based on the definition text. The timer dialogs keep a 7 by 144 slot grid in G, loaded from hex
 * bytes and packed back into them for the parent's timer commands. Most state sits in fields that
 * the opening method sets and the dialog callbacks read later, so dialogs must run one at a time
 * in the order shown.
 */
package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds no data of its own beyond dialog state; every read of rule definitions and every write of
 * results goes through the parent, which supplies the inflation context, string resources and the
 * apply/update callbacks.
 */
public class RuleEngine_Detail_Dialog implements TypeDefine{
    /**
     * Used as the Context for every inflated view and dialog builder, and as the receiver of all
     * results (updateEventLayout, applyTimerDetail, clickPickTimer, clickPickTemplate).
     */
    public RuleEngine_Detail parent;


    /***** Detail Dialog Interface Variables *****/
    private boolean CanEdit = false;
    /**
     * True while a newly added item or timer range is being filled in; the apply methods then
     * write even when a value equals its default, and UpdateNewTimeRange skips clearing the old
     * range.
     */
    private boolean isAdd = false;
    /**
     * Chooses between "add" and "edit" in the command ApplyTimerDetail sends; set by
     * ShowAddTimerDetailDialog and cleared before the detail button opens an existing timer.
     */
    private boolean isAddNewTimer = false;
    /**
     * Root views of the dialog currently being built; MultiMainView is inflated again by each
     * dialog method, so it always refers to the latest one shown.
     */
    private View MultiMainView, TimerView, EmailView, AddressbookView;

    /*** Detail Timer ***/
    private View[][] myTimerDelItem;

    /****** Detail Bar Variables ******/
    private int EZumBarProgress = 0, EZumBarProgressTmp = 0;
    /**
     * Last committed value of each Bar item, keyed by its index in defineItems; a seek gesture
     * starts from this value, and only a change at touch end is written to arrMultiRuleValue.
     */
    private HashMap<Integer, Integer> myEZumBarProgress = new HashMap<Integer, Integer>();

    /****** Detail List Variables ******/
    private int myListSelect = 0, orgListSelect = 0;

    /****** Detail MultiList Variables ******/
    private String[] arrDefineDisp, arrDefineValue;
    /**
     * Per-item option tables for the multi-item dialog: row i holds the display texts and the
     * values parsed from the "disp:value" pairs of defineItems[i].
     */
    private String[][] arrMultiDefineDisp, arrMultiDefineValue;
    /**
     * Current and originally loaded values of each item, split on commas; ApplyMultiItemsDialog
     * rebuilds the old line from the second and the new line from the first, so the two must stay
     * index-aligned with defineItems.
     */
    private String[][] arrMultiRuleValue, arrMultiRuleOldValue;
    /**
     * Text shown for each item: joined display names for list types, or the readable (decoded
     * where needed) text for Edit items.
     */
    private String[] arrMultiRuleDisp;
    /**
     * Type name per item, taken from the text before the first '=' in its definition, e.g. "List",
     * "MultiList", "Switch", "Bar" or "Edit".
     */
    private String[] arrMultiDefineType;
    /**
     * Values of the single item being edited, or an alias of one arrMultiRuleValue row while
     * clickItemBox has a sub-dialog open; writes through this alias change that row directly.
     */
    private String[] arrRuleValue;
    /**
     * Names of the sub-settings of the current item, from the definition's "name.Items=" line; the
     * dialog titles use element 0.
     */
    private String[] defineItems;
    /**
     * Per-item flags for Edit items: arrIsBase64 marks a value stored in encoded form, and
     * arrIsEmail an encoded value shown and edited as a semicolon-separated address list.
     */
    private boolean[] arrIsEmail;
    private boolean[] arrIsBase64;

    /*** Event Layout define Variables ***/
    private int iRuleType;
    /**
     * myEventData is the working copy that each apply step rewrites; orgEventData keeps the text
     * passed to ShowAddDialog, so each new item is built from that original text.
     */
    private String myEventData;
    private String orgEventData;
    /**
     * Together these form the key prefix "&hash.Inum.item.sub=" used to locate each setting's line
     * inside the event data.
     */
    private String myHashKey;
    private String myItemName;
    private String myItemNum;

    /**
     * Text colours for the Daily/Weekly segment buttons, resolved in initTimerView before
     * SetWeeklyLayout first uses them.
     */
    private int textColorBtnOn=0, textColorBtnOff=0;
    /**
     * Index of the multi-item row whose list sub-dialog is open, or -1 when a single-item dialog
     * is open; the apply methods update the row's display when it is set and write straight into
     * event data otherwise, then reset it to -1.
     */
    private int MultiItemIndex = -1;
    /**
     * Checked state of each option when the multi-choice dialog opened and as the user changes it;
     * comparing the two decides whether anything needs writing.
     */
    private boolean[] orgMultiListSelect;
    private boolean[] myMultiListSelect;

    /**
     * Boxes of the current content dialog, index-aligned with the list that built them; later
     * lookups by index (edit texts, e-mail lists, radio buttons) read from here.
     */
    private View[] myBoxView;
    /**
     * Rows of the open e-mail list; null while the list is empty, which makes the add button
     * append at index 0.
     */
    private View[] myEmailItemView;
    /**
     * Rows of the open address book dialog, read back when OK collects the checked addresses.
     */
    private View[] myEmailAddressItemView;

    /**
     * Builder reused by the list, multi-choice, edit, multi-item and timer list dialogs; each call
     * sets it up again before showing.
     */
    private AlertDialog.Builder ListDialog;
    /**
     * Last dialog shown by PickATemplateDialog, ShowAddDialog, PickATimeRangeDialog or
     * ShowTimerDetailDialog; a template pick and checkAddDialog dismiss it through this field.
     */
    private AlertDialog AddDialog;
    /**
     * Kept so checkTimerListDialog can close the list before rebuilding it.
     */
    private AlertDialog TimerListDialog;
    private AlertDialog.Builder EmailBuilder;
    private AlertDialog.Builder EmailEditBuilder;
    private AlertDialog.Builder AddressBuilder;
    /**
     * Kept so the e-mail list can be dismissed and rebuilt after any add, edit-append or delete.
     */
    private AlertDialog EmailListDialog;
    /*** End of Detail Dialog Interface Variables ***/

    private HashMap<String, List<String>> myDefineSubItemListMap;
    /**
     * Define item names shown as section titles by ShowAddDialog; each name keys its sub-item list
     * in myDefineSubItemListMap.
     */
    private List<String> myDefineItemList;

    /**
     * CanEdit decides whether OK buttons, edit fields and add/delete controls appear; with it
     * false the dialogs only display values.
     */
    public RuleEngine_Detail_Dialog(RuleEngine_Detail p, boolean canEdit) {
        LOG(LL.V, "RuleEngine_Detail_Dialog create()");
        parent = p;
        CanEdit = canEdit;
    }

    /**
     * Prefixes every message with a fixed tag so this class's log lines can be filtered together.
     */
    private void LOG(LL lv, String msg) {
        PelmetraLib.LOG(lv, "DDD_Dialog", msg);
    }

     /**
      * Lists templates under the keys "T1" to "Tn", where n is the size of RuleEngine.myTemplate;
      * a key that is missing is skipped.
      */
     public void PickATemplateDialog() {
        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        LinearLayout llContentBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);
        for (int iTemplate=1; iTemplate <= RuleEngine.myTemplate.size(); iTemplate++) {
            final RuleEngine.Template T = RuleEngine.myTemplate.get("T"+iTemplate);
            if (T!=null){
                boolean canAddTemplate;
                // A template can be picked only while its UseNum is below MaxNum; e.g. MaxNum 3
                // with UseNum 3 gives a grey row that ignores clicks.
                if (T.MaxNum > T.UseNum){
                    canAddTemplate=true;
                }else{
                    canAddTemplate=false;
                }
                // Copied into finals because the click listener created in this loop needs them;
                // each row keeps its own template and index.
                final boolean canAdd = canAddTemplate;
                final int iT = iTemplate;
                View template_item = View.inflate(parent, R.layout.rule_engine_template_item, null);
                LinearLayout llItemBox = (LinearLayout) template_item.findViewById(R.id.llItemBox);
                llItemBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row that cannot be added does nothing on click, so the dialog stays
                        // open.
                        if(canAdd){
                            parent.clickPickTemplate(iT, T);
                            AddDialog.dismiss();
                        }
                    }
                });
                TextView tv = (TextView) template_item.findViewById(R.id.tvItemTitle);
                tv.setText(Html.fromHtml(parent.showTemplate(false, canAdd, T)));
                if(!canAdd) tv.setTextColor(parent.getResources().getColor(R.color.text_gray));
                llContentBox.addView(template_item);
            }
        }
        // Cancelling here also ends the parent screen, so a template must be chosen for that
        // screen to continue.
        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
            .setTitle(R.string.template)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    parent.finish();                    // finish parent when template pick is cancelled
                }
            })
            .setView(MultiMainView)
            .show();
     }
    /************** Add Dialog ****************/
    public void ShowAddDialog(int ruleType, String ruleName, String hashKey, String Data,
                              List<String> list, HashMap<String, List<String>> hashMap) {
        // Saves the rule context in fields, then lists each define item as a titled box holding
        // its sub-items with their default display text; tapping a sub-item continues in
        // clickAddItemBox.
        LOG(LL.V, "ShowAddDialog(" + hashKey+") ");
        iRuleType = ruleType;
        myHashKey = hashKey;
        myEventData = Data;
        // orgEventData keeps the text as passed in, so each sub-item click builds its new item
        // from this base.
        orgEventData = Data;
        myDefineItemList = list;
        myDefineSubItemListMap = hashMap;
        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        myBoxView = new View[myDefineItemList.size()];
        LinearLayout pllContentBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);
        for (int i=0; i<myDefineItemList.size(); i++) {
            View vMyBox = View.inflate(parent, R.layout.rule_engine_define_box, null);
            myBoxView[i]=vMyBox;
            pllContentBox.addView(vMyBox);
            final String strItem = myDefineItemList.get(i);
            TextView tvEventTitle = (TextView) vMyBox.findViewById(R.id.tvEventTitle);
            tvEventTitle.setText(strItem);
            LinearLayout cllContent = (LinearLayout) vMyBox.findViewById(R.id.llEventContent);
            // The map must hold a list for every name in the define list; each entry becomes one
            // clickable row inside that name's box.
            List<String> mList = myDefineSubItemListMap.get(strItem);
            for (int j=0; j<mList.size(); j++) {
                final String subItem = mList.get(j);
                LOG(LL.D, "my item("+i+") -> "+strItem+" -> "+subItem);
                String strDisp = parent.getDefaultItemDisplay(myHashKey, subItem);
                View vItem = View.inflate(parent, R.layout.rule_engine_event_item, null);
                LinearLayout llItemBox = (LinearLayout) vItem.findViewById(R.id.llItemBox);
                llItemBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickAddItemBox(subItem);
                    }
                });
                TextView tvItemTitle = (TextView) vItem.findViewById(R.id.tvItemTitle);
                tvItemTitle.setText(subItem);
                TextView tvItemDisp = (TextView) vItem.findViewById(R.id.tvItemDisp);
                tvItemDisp.setText(""+strDisp);
                cllContent.addView(vItem);
            }
        }
        // Cancel adds nothing; event data only changes once a sub-item is chosen.
        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
            .setTitle(String.format(parent.getString(R.string.ruleAddTitle), ruleName))
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setView(MultiMainView)
            .show();
    }
    public void checkAddDialog(){
        if(AddDialog!=null){
            AddDialog.dismiss();
        }
    }
    private void clickAddItemBox(final String field) {
        // Starts again from the original text, so a second pick after cancelling does not carry
        // over lines added for the first.
        myEventData = orgEventData.toString();
        String preStr = "&"+myHashKey+".Items=";
        String oldItems = parent.getCgiValue(myEventData, preStr);
        // For rule type 0 a field may be added only once: an existing "&key.Items=" list such as
        // "A,B" that already names the field ends with a "Duplicated" toast and no change.
        if( iRuleType==0 && !oldItems.equals("") ){
            String[] tmpList = oldItems.split(",");
            for(int i=0; i<tmpList.length; i++){
                if(tmpList[i].equals(field)){
                    PelmetraLib.showToast(parent,"Duplicated: "+field);
                    return;
                }
            }
        }
        // v is the definition text for this field; its "field.Items=" line names the sub-settings,
        // and each "field.sub." entry gives a type and comma-separated "disp:value" options.
        String v = parent.GetDefineV(myHashKey, field);
        // The new item is numbered one past the existing count; e.g. Items "A,B" gives 2 entries,
        // so the item becomes I3, and an empty list gives I1.
        int subIdx = (oldItems.equals(""))?1 : oldItems.split(",").length + 1;
        myItemNum = "I"+subIdx;
        defineItems = parent.getCgiValue(v, field + ".Items=").split(",");
        for (int i = 0; i < defineItems.length; i++) {
            String cgiName = "&"+myHashKey + "." + myItemNum + "." + field + "." + defineItems[i] + "=";
            String cgiDef = parent.getCgiValue(v, field + "." + defineItems[i] + ".");
            String typeName = "";
            // An entry that is empty or has no type name before its first '=' gets no default
            // line.
            if (cgiDef.equals("") || cgiDef.indexOf("=") < 1) {
                continue;
            }

            String[] myDisp = cgiDef.split("=");
            typeName = myDisp[0];
            // Strips the "Type=" prefix so only the option pairs remain; e.g. "List=Off:0,On:1"
            // gives ["Off:0","On:1"].
            String[] myList = cgiDef.replace(typeName + "=", "").split(",");
            arrDefineValue = new String[myList.length];
            String newCgiValue = "";
            // Default values per type: MultiList selects every option ("Off:0,On:1" gives "0,1"),
            // Edit starts empty, Bar takes the text before the colon of its first pair (the
            // minimum ShowBarItem uses), and any other type takes the value of its first option.
            if (typeName.equals("MultiList")) {
                for (int k = 0; k < myList.length; k++) {
                    newCgiValue += (newCgiValue.equals("")) ? "" : ",";
                    newCgiValue += myList[k].split(":")[1];
                }
            } else if (typeName.equals("Edit")) {
                newCgiValue = "";
            } else if (typeName.equals("Bar")) {
                newCgiValue = myList[0].split(":")[0];
            } else {
                newCgiValue = myList[0].split(":")[1];
            }
            // Each default is added as its own "&key.I<n>.field.sub=value" line with a closing
            // newline, which the later replace calls need to match the whole line.
            cgiName += newCgiValue + "\n";
            myEventData += cgiName;
        }
        String cgiItems = "&"+myHashKey + ".Items=";
        // With no Items line yet, one naming this field is put at the front; otherwise the
        // existing line is swapped for one with the field appended, e.g. "&k.Items=A\n" becomes
        // "&k.Items=A,B\n".
        if(oldItems.equals("")){
            myEventData = cgiItems + field + "\n" + myEventData;
        }else{
            String curItems = parent.getCgiValue(myEventData, cgiItems);
            String newItems = curItems + (curItems.equals("") ? "" : ",") + field;
            String oCgi = cgiItems + curItems + "\n";
            String nCgi = cgiItems + newItems + "\n";
            myEventData = myEventData.replace(oCgi, nCgi);
        }
        // Opens the editor for the new item with isAdd set, so its OK writes the defaults even
        // when the user keeps them unchanged.
        ShowDetailDialog(true, myHashKey, myItemNum, field, myEventData, v);
    }
    /*************** Upper Dialog , Down Detail Dialog ****************/

    public void ShowDetailDialog(boolean isAdd, String myHashKey, String myItemNum, String myItemName, String myData, String v) {
        // Loads the current values of one item into fields and opens the matching editor; with a
        // single sub-setting it opens a direct list, multi-choice or edit dialog, and with several
        // it opens the combined multi-item dialog.
        LOG(LL.V, "ShowDetailDialog("+myHashKey+","+myItemNum+","+myItemName+") ");
        this.isAdd=isAdd;
        this.myHashKey=myHashKey;
        this.myItemNum=myItemNum;
        this.myItemName=myItemName;
        this.myEventData=myData;
        LOG(LL.D, "v="+v);
        // Without a usable definition no dialog opens; a newly added item is still passed to the
        // parent with its lines as built.
        if (v==null || PelmetraLib.isErrNoToast(v)){
            if(isAdd) parent.updateEventLayout(myHashKey, myEventData);
            return;
        }
        LOG(LL.I, "000 myEventData="+myEventData);
        // For example "Mode.Items=Speed" gives one sub-setting, while "Mode.Items=Speed,Level"
        // gives two and takes the multi-item branch.
        defineItems = parent.getCgiValue(v, myItemName + ".Items=").split(",");
        // MultiItemIndex -1 marks single mode, so the apply methods below write straight into
        // myEventData.
        if (defineItems.length == 1) {
            MultiItemIndex = -1;
            String preStr = myItemName + "." + defineItems[0] + ".";
            String cgiDef = parent.getCgiValue(v, preStr);
            String typeName = cgiDef.split("=")[0];
            String[] myList = cgiDef.replace(typeName + "=", "").split(",");
            arrDefineDisp = new String[myList.length];
            arrDefineValue = new String[myList.length];
            String cgiName = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=";
            String cgiValue = parent.getCgiValue(myEventData, cgiName);
            // The stored value is split on commas so a MultiList such as "1,3" can be matched
            // option by option.
            arrRuleValue = cgiValue.split(",");
            if (typeName.equals("MultiList")) {
                // Each option is checked when its value appears in the stored list; e.g. options
                // "Mon:1,Tue:2,Wed:3" with stored "1,3" check Mon and Wed in both arrays.
                orgMultiListSelect = new boolean[myList.length];
                myMultiListSelect = new boolean[myList.length];
                for (int i = 0; i < myList.length; i++) {
                    arrDefineDisp[i] = myList[i].split(":")[0];
                    arrDefineValue[i] = myList[i].split(":")[1];
                    for (int j = 0; j < arrRuleValue.length; j++) {
                        if (arrDefineValue[i].equals(arrRuleValue[j])) {
                            myMultiListSelect[i] = true;
                            orgMultiListSelect[i] = true;
                            break;
                        }
                    }
                }
                ShowMultiListDialog();
            } else if (typeName.equals("List")) {
                // Defaults to the first option when the stored value matches none; the last match
                // wins if values repeat.
                myListSelect = 0;
                orgListSelect = 0;
                for (int i = 0; i < myList.length; i++) {
                    arrDefineDisp[i] = myList[i].split(":")[0];
                    arrDefineValue[i] = myList[i].split(":")[1];
                    if (arrDefineValue[i].equals(arrRuleValue[0])) {
                        myListSelect = i;
                        orgListSelect = i;
                    }
                }
                ShowListDialog();
            } else if (typeName.equals("Edit")) {
                // Rereads the whole value with PelmetraLib.getCgiVal in place of the first
                // comma-split piece, so a text with commas reaches the editor whole; this raw
                // value is also what ApplyEditText replaces.
                arrRuleValue[0] = PelmetraLib.getCgiVal(myEventData, "&" + myHashKey + "." +
                        myItemNum + "." + myItemName + "." + defineItems[0] + "=");
                // A definition containing "B64_STR" marks an encoded value: the editor shows the
                // decoded text and is told to encode on save.
                if (myList[0].indexOf("B64_STR") >= 0) {
                    ShowEditDialog(Base64Coder.decodeString(arrRuleValue[0]), true);
                } else {
                    ShowEditDialog(arrRuleValue[0], false);
                }
            }
        } else {
            // Fills the per-item arrays in the order of defineItems; ShowMultiItemsDialog and
            // ApplyMultiItemsDialog rely on this order through the shared index.
            String preStr="", cgiName="", cgiValue="";
            arrMultiDefineDisp = new String[defineItems.length][];
            arrMultiDefineValue = new String[defineItems.length][];
            arrMultiRuleValue = new String[defineItems.length][];
            arrMultiRuleOldValue = new String[defineItems.length][];
            arrMultiRuleDisp = new String[defineItems.length];
            arrMultiDefineType = new String[defineItems.length];
            arrIsEmail = new boolean[defineItems.length];
            arrIsBase64 = new boolean[defineItems.length];
            for (int i = 0; i < defineItems.length; i++) {
                String myDisp = "";
                preStr = myItemName + "." + defineItems[i] + ".";
                String cgiDef = parent.getCgiValue(v, preStr);
                // The type name comes before the first '=' of the definition; the rest, split on
                // commas, gives the option pairs.
                arrMultiDefineType[i] = cgiDef.split("=")[0];
                String[] myList = cgiDef.replace(arrMultiDefineType[i] + "=", "").split(",");
                arrMultiDefineDisp[i] = new String[myList.length];
                arrMultiDefineValue[i] = new String[myList.length];
                cgiName = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[i] + "=";
                cgiValue = parent.getCgiValue(myEventData, cgiName);
                // Split twice so the current and original values are separate arrays; editing one
                // leaves the other as the baseline for the old line.
                arrMultiRuleValue[i] = cgiValue.split(",");
                arrMultiRuleOldValue[i] = cgiValue.split(",");
                // Edit items keep no option table; for an encoded item the first stored piece is
                // decoded for display, and addresses are flagged when the definition contains
                // "EMAIL_ADDR_B64_STR".
                if (arrMultiDefineType[i].equals("Edit")) {
                    if (myList[0].indexOf("B64_STR") >= 0) {
                        arrIsBase64[i] = true;
                        arrIsEmail[i] = myList[0].indexOf("EMAIL_ADDR_B64_STR") >= 0;
                        myDisp = Base64Coder.decodeString(arrMultiRuleValue[i][0]);
                    } else {
                        // Plain text is reread whole with PelmetraLib.getCgiVal so a value with
                        // commas is not cut at the first comma.
                        arrMultiRuleValue[i][0] = PelmetraLib.getCgiVal(myEventData,
                            "&" + myHashKey + "." + myItemNum + "." + myItemName +
                                "." + defineItems[i] + "=");
                        myDisp = arrMultiRuleValue[i][0];
                    }
                } else {
                    // List-type display joins the names of all stored values with "/"; e.g.
                    // options "Mon:1,Tue:2,Wed:3" with stored "1,3" display "Mon/Wed".
                    myDisp = "";
                    for (int j = 0; j < myList.length; j++) {
                        arrMultiDefineDisp[i][j] = myList[j].split(":")[0];
                        arrMultiDefineValue[i][j] = myList[j].split(":")[1];
                        for (int k = 0; k < arrMultiRuleValue[i].length; k++) {
                            if (arrMultiDefineValue[i][j].equals(arrMultiRuleValue[i][k])) {
                                myDisp += (myDisp.equals("")) ? "" : "/";
                                myDisp += arrMultiDefineDisp[i][j];
                                break;
                            }
                        }
                    }
                }
                arrMultiRuleDisp[i] = myDisp;
                LOG(LL.W, "defineItems[" + i + "]=" + defineItems[i] + " -> " + myDisp);
            }
            ShowMultiItemsDialog();
        }
    }

    /**
     * Builds one box per sub-setting from the arrays filled by ShowDetailDialog, choosing a
     * toggle, seek bar, text field, e-mail list or tap-to-pick row by type; OK passes everything
     * to ApplyMultiItemsDialog.
     */
    private void ShowMultiItemsDialog() {
        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        myBoxView = new View[defineItems.length];
        LinearLayout pllContentBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);
        for (int i = 0; i < defineItems.length; i++) {
            final int K = i;
            final View vMyBox = View.inflate(parent, R.layout.rule_engine_multi_item_box, null);
            myBoxView[i]=vMyBox;
            pllContentBox.addView(vMyBox);
            TextView tvEventTitle = (TextView) vMyBox.findViewById(R.id.tvEventTitle);
            tvEventTitle.setText(defineItems[i]);
            // A Switch uses its first two options: unchecked means option 0, checked means option
            // 1, so the stored value is compared with the second option's value.
            if (arrMultiDefineType[i].equals("Switch")) {
                LinearLayout llSwitchItem = (LinearLayout) vMyBox.findViewById(R.id.llSwitchItem);
                llSwitchItem.setVisibility(View.VISIBLE);
                TextView tvSwitchLeft = (TextView) vMyBox.findViewById(R.id.tvSwitchLeft);
                tvSwitchLeft.setText(arrMultiDefineDisp[i][0]);
                TextView ttSwitchRight = (TextView) vMyBox.findViewById(R.id.tvSwitchRight);
                ttSwitchRight.setText(arrMultiDefineDisp[i][1]);
                final ToggleButton tbSwitchItem = (ToggleButton) vMyBox.findViewById(R.id.tbSwitchItem);
                tbSwitchItem.setChecked(arrMultiRuleValue[i][0].equals(arrMultiDefineValue[i][1]));
                tbSwitchItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read-only mode undoes the click by flipping the toggle back, so the
                        // value shown always matches the stored one.
                        if(CanEdit){
                            arrMultiRuleValue[K][0] = arrMultiDefineValue[K][(tbSwitchItem.isChecked())? 1 : 0];
                        }else{
                            tbSwitchItem.setChecked(!tbSwitchItem.isChecked());
                        }
                    }
                });
            } else if (arrMultiDefineType[i].equals("Bar")) {
                // Bar setup can fail on non-numeric text; ShowBarItem catches that and leaves the
                // box without its bar.
                ShowBarItem(i);
            } else if (arrMultiDefineType[i].equals("Edit") && CanEdit) {
                LinearLayout llEditItem = (LinearLayout) vMyBox.findViewById(R.id.llEditItem);
                llEditItem.setVisibility(View.VISIBLE);
                final EditText etEditValue = (EditText) vMyBox.findViewById(R.id.etEditValue);
                // Address items show a read-only list text; tapping it copies that text into the
                // shared strEmailList and opens the address list editor for this index.
                if (arrIsEmail[i]) {
                    etEditValue.setVisibility(View.GONE);
                    final TextView tvEMailList = (TextView) vMyBox.findViewById(R.id.tvEMailList);
                    tvEMailList.setVisibility(View.VISIBLE);
                    tvEMailList.setText(arrMultiRuleDisp[i]);
                    llEditItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            strEmailList = tvEMailList.getText().toString().trim();
                            ShowEmailListDialog(K);
                        }
                    });
                } else {
                    etEditValue.setText(arrMultiRuleDisp[i]);
                }
            } else {
                // List and MultiList items open their picker through clickItemBox; the row text
                // shows the joined display names and is updated when a sub-dialog applies.
                LinearLayout llListItem = (LinearLayout) vMyBox.findViewById(R.id.llListItem);
                llListItem.setVisibility(View.VISIBLE);
                llListItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickItemBox(K);
                    }
                });
                TextView tvListItemTitle = (TextView) vMyBox.findViewById(R.id.tvListItemTitle);
                tvListItemTitle.setText(arrMultiRuleDisp[i]);
            }
        }
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(myItemName);
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ListDialog.setView(MultiMainView);
        // Only editable mode gets an OK button, so a read-only view can only be cancelled.
        if(CanEdit){
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApplyMultiItemsDialog();
                }
            });
        }
        ListDialog.show();
    }
    /**
     * Validates every Edit field first and writes nothing if any fails; otherwise each item's line
     * is rebuilt from old and new values, swapped into myEventData, and sent to the parent.
     */
    private void ApplyMultiItemsDialog() {
        String errItem = null;
        // An empty or invalid Edit value, or an empty address list, marks the item as faulty; if
        // several fail, the toast names the last one checked.
        for (int i = 0; i < defineItems.length; i++) {
            if(arrMultiDefineType[i].equals("Edit")){
                if(arrIsEmail[i]){
                    TextView tvEMailList = (TextView) myBoxView[i].findViewById(R.id.tvEMailList);
                    String strList = tvEMailList.getText().toString().trim();
                    if(strList.equals("")) errItem = myItemName+" "+defineItems[i];
                } else {
                    EditText etEditValue = (EditText) myBoxView[i].findViewById(R.id.etEditValue);
                    String newEdit = etEditValue.getText().toString().trim();
                    if(newEdit.equals("") || PelmetraLib.isRuleEditInvalid(newEdit)){
                        errItem = myItemName+" "+defineItems[i];
                    }
                }
            }
        }
        // Reopens the multi-item dialog from the stored arrays and shows the error toast above it.
        if(errItem!=null){
            ShowMultiItemsDialog();
            PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), errItem));
            return;
        }
        for (int i = 0; i < defineItems.length; i++) {
            LOG(LL.D, "defineItems[" + i + "] = " + defineItems[i]);
            String preStr = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[i] + "=";
            LOG(LL.V, "MultiList header = " + preStr);
            String oldLine = "";
            String newLine = "";
            // MultiList lines are rebuilt with commas from the value arrays; ApplyMultiListSelect
            // may have replaced the current row with a new split of the chosen values.
            if (arrMultiDefineType[i].equals("MultiList")) {
                for (int j = 0; j < arrMultiRuleOldValue[i].length; j++) {
                    oldLine += (oldLine.equals("") ? "" : ",") + arrMultiRuleOldValue[i][j];
                }
                for (int j = 0; j < arrMultiRuleValue[i].length; j++) {
                    newLine += (newLine.equals("") ? "" : ",") + arrMultiRuleValue[i][j];
                }
            } else if(arrMultiDefineType[i].equals("Edit")){
                // Edit items compare against the display text; an encoded item with a change has
                // both texts encoded, so the old line matches the stored form and the new one is
                // stored encoded too.
                oldLine = arrMultiRuleDisp[i];
                if(arrIsEmail[i]){
                    TextView tvEMailList = (TextView) myBoxView[i].findViewById(R.id.tvEMailList);
                    newLine = tvEMailList.getText().toString().trim();
                }else{
                    EditText etEditValue = (EditText) myBoxView[i].findViewById(R.id.etEditValue);
                    newLine = etEditValue.getText().toString().trim();
                }
                if(arrIsBase64[i] && !newLine.equals(oldLine)){
                    oldLine = Base64Coder.encodeString(oldLine);
                    newLine = Base64Coder.encodeString(newLine);
                }
            } else {
                // Switch, List and Bar items hold a single value, taken from index 0 of each
                // array.
                oldLine = arrMultiRuleOldValue[i][0];
                newLine = arrMultiRuleValue[i][0];
            }
            LOG(LL.V, "MultiList oldLine = " + oldLine);
            LOG(LL.V, "MultiList newLine = " + newLine);
            // A line is written when adding, or when the new value is non-empty and differs; each
            // write replaces the whole "prefix=value\n" line and reports the full event text to
            // the parent.
            if(isAdd || (!newLine.equals("") && !newLine.equals(oldLine))){
                oldLine = preStr + oldLine + "\n";
                newLine = preStr + newLine + "\n";
                myEventData = myEventData.replace(oldLine, newLine);
                LOG(LL.W, "update newline = " + newLine);
                parent.updateEventLayout(myHashKey, myEventData);
            }
        }
    }

    /**
     * Points the single-item fields at row K so the shared list dialogs and their apply methods
     * work on that row, and sets MultiItemIndex so the result goes back into the row, not into
     * event data.
     */
    private void clickItemBox(int K) {
        arrDefineDisp = arrMultiDefineDisp[K];
        arrDefineValue = arrMultiDefineValue[K];
        arrRuleValue = arrMultiRuleValue[K];
        // Types other than MultiList and List open nothing here, which leaves MultiItemIndex set
        // until the next list dialog resets it.
        MultiItemIndex = K;
        if (arrMultiDefineType[K].equals("MultiList")) {
            orgMultiListSelect = new boolean[arrDefineDisp.length];
            myMultiListSelect = new boolean[arrDefineDisp.length];
            for (int i = 0; i < arrDefineDisp.length; i++) {
                for (int j = 0; j < arrRuleValue.length; j++) {
                    if (arrDefineValue[i].equals(arrRuleValue[j])) {
                        myMultiListSelect[i] = true;
                        orgMultiListSelect[i] = true;
                        break;
                    }
                }
            }
            ShowMultiListDialog();
        } else if (arrMultiDefineType[K].equals("List")) {
            myListSelect = 0;
            orgListSelect = 0;
            for (int i = 0; i < arrDefineDisp.length; i++) {
                if (arrDefineValue[i].equals(arrRuleValue[0])) {
                    myListSelect = i;
                    orgListSelect = i;
                }
            }
            ShowListDialog();
        }
    }

    /**
     * Shows a seek bar whose range is shifted by the minimum; the stored value is the visible
     * number, and the bar position is that number minus the minimum.
     */
    private void ShowBarItem(final int K) {
        try{
            LinearLayout llBarItem = (LinearLayout) myBoxView[K].findViewById(R.id.llBarItem);
            llBarItem.setVisibility(View.VISIBLE);
            final TextView tvBarValue = (TextView) myBoxView[K].findViewById(R.id.tvBarValue);
            final SeekBar sbBarItem = (SeekBar) myBoxView[K].findViewById(R.id.sbBarItem);
            // The minimum is the text before the colon of the first option and the maximum the
            // text after it; any value that is not a number throws here and is logged below.
            int progress = Integer.parseInt(arrMultiRuleValue[K][0]);
            final int minVal = Integer.parseInt(arrMultiDefineDisp[K][0]);
            final int maxVal = Integer.parseInt(arrMultiDefineValue[K][0]);
            myEZumBarProgress.put(K, progress);
            tvBarValue.setText("" + progress);
            // E.g. minimum 10, maximum 90 and stored 40 give a bar of 0 to 80 positioned at 30;
            // moving it to 55 shows 65.
            sbBarItem.setMax(maxVal - minVal);
            sbBarItem.setProgress(progress - minVal);
            sbBarItem.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    EZumBarProgress = progress + minVal;
                    tvBarValue.setText("" + EZumBarProgress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The bar progress fields are shared by all bars, so each gesture starts from
                    // this bar's committed value in the map.
                    EZumBarProgress = myEZumBarProgress.get(K);
                    EZumBarProgressTmp = myEZumBarProgress.get(K);
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LOG(LL.W, "onStopTrackingTouch("+K+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress);
                    // Commits only when the value at release differs from where the touch began,
                    // updating both the item value and the map.
                    if (EZumBarProgressTmp != EZumBarProgress) {
                        arrMultiRuleValue[K][0] = ""+EZumBarProgress;
                        myEZumBarProgress.put(K, EZumBarProgress);
                    }
                }
            });
        }catch (Exception e){
            LOG(LL.E, "E="+e.toString());e.printStackTrace();
        }
    }

    /**
     * Shows checkboxes over the options of the current item; the listener keeps myMultiListSelect
     * in step with what the user ticks.
     */
    private void ShowMultiListDialog() {
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(myItemName+" - "+defineItems[0]);
        ListDialog.setMultiChoiceItems(arrDefineDisp, myMultiListSelect, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                myMultiListSelect[which] = isChecked;
            }
        });
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if(CanEdit){
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Counts checked options and detects any difference from the state at opening.
                    int selNum = 0;
                    boolean isChange = false;
                    for (int k=0; k<myMultiListSelect.length; k++){
                        if(myMultiListSelect[k]) selNum++;
                        if(myMultiListSelect[k] != orgMultiListSelect[k])
                            isChange=true;
                    }
                    // At least one option must stay checked; with none, the same dialog opens
                    // again with every box unchecked.
                    if(selNum==0) {
                        dialog.dismiss();
                        ShowMultiListDialog();
                    }else{
                        // Nothing is written unless this is a new item or the selection changed.
                        if (isAdd || isChange) ApplyMultiListSelect();
                    }
                }
            });
        }
        ListDialog.show();
    }
    /**
     * In multi-item mode it stores the chosen values on the row and shows their names joined by
     * "/"; in single mode it rewrites the event line from the old and new selections.
     */
    private void ApplyMultiListSelect() {
        if (MultiItemIndex >= 0) {
            String itemStr="", newCgiValue="";
            for (int i=0; i<arrMultiDefineValue[MultiItemIndex].length; i++){
                if(myMultiListSelect[i]){
                    itemStr += (itemStr.equals("")) ? "" : "/";
                    itemStr += arrMultiDefineDisp[MultiItemIndex][i];
                    newCgiValue += (newCgiValue.equals("")) ? "" : "/";
                    newCgiValue += arrMultiDefineValue[MultiItemIndex][i];
                }
            }
            // E.g. choosing options 1 and 3 of "Mon:1,Tue:2,Wed:3" gives "1/3", stored as
            // ["1","3"], while the row shows "Mon/Wed".
            arrMultiRuleValue[MultiItemIndex] = newCgiValue.split("/");
            TextView itemDisp = (TextView) myBoxView[MultiItemIndex].findViewById(R.id.tvListItemTitle);
            itemDisp.setText(itemStr);
            // Reset so the next dialog opened from ShowDetailDialog starts in single mode.
            MultiItemIndex = -1;
        } else {
            // Both lines are rebuilt in definition order with commas; the old one must match the
            // stored line exactly for the replace to change anything.
            String oldLine = "";
            String newLine = "";
            for(int k=0; k<myMultiListSelect.length;k++){
                if (orgMultiListSelect[k]) {
                    oldLine += (oldLine.equals("")) ? "" : ",";
                    oldLine += arrDefineValue[k];
                }
                if (myMultiListSelect[k]) {
                    newLine += (newLine.equals("")) ? "" : ",";
                    newLine += arrDefineValue[k];
                }
            }
            String preStr = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=";
            oldLine = preStr + oldLine + "\n";
            newLine = preStr + newLine + "\n";
            myEventData = myEventData.replace(oldLine, newLine);
            LOG(LL.W, "111 myEventData=" + myEventData);
            parent.updateEventLayout(myHashKey, myEventData);
        }
    }

    /**
     * Single-choice picker over the options of the current item, opened on the selection found
     * when values were loaded.
     */
    private void ShowListDialog() {
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(myItemName+" - "+defineItems[0]);
        ListDialog.setSingleChoiceItems(arrDefineDisp, myListSelect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In read-only mode the radio button still moves on screen, but the stored choice
                // stays as loaded.
                if (myListSelect != which && CanEdit){
                    myListSelect = which;
                }
            }
        });
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if(CanEdit){
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Applies only for a new item or when the choice differs from the one at
                    // opening.
                    if (isAdd || orgListSelect!=myListSelect) ApplyListSelect();
                }
            });
        }
        ListDialog.show();
    }
    /**
     * Either updates the row of the multi-item dialog, or swaps the stored line
     * "prefix=oldValue\n" for one with the new value and reports it.
     */
    private void ApplyListSelect() {
        if (MultiItemIndex >= 0) {
            TextView itemDisp = (TextView) myBoxView[MultiItemIndex].findViewById(R.id.tvListItemTitle);
            // The value array here aliases the row in arrMultiRuleValue, so this write changes the
            // row ApplyMultiItemsDialog later reads.
            itemDisp.setText(arrDefineDisp[myListSelect]);
            arrMultiRuleValue[MultiItemIndex][0] = arrDefineValue[myListSelect];
            MultiItemIndex = -1;
        } else {
            String preStr = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=";
            String oCgi = preStr + arrDefineValue[orgListSelect] + "\n";
            String nCgi = preStr + arrDefineValue[myListSelect] + "\n";
            myEventData = myEventData.replace(oCgi, nCgi);
            LOG(LL.W, "222 myEventData=" + myEventData);
            parent.updateEventLayout(myHashKey, myEventData);
        }
    }

    /**
     * Text editor for a single Edit setting; read-only mode shows the text as a message, with no
     * field and no OK.
     */
    private void ShowEditDialog(final String orgText, final boolean isBase64) {
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(myItemName+" - "+defineItems[0]);
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The field starts with the shown text, which is already decoded for an encoded value.
        if(CanEdit){
            final EditText editText = new EditText(parent);
            editText.setText(orgText);
            ListDialog.setView(editText);
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newText = editText.getText().toString();
                    // An empty or invalid entry reopens the editor with what was typed and shows
                    // the error toast.
                    if(newText.equals("") || PelmetraLib.isRuleEditInvalid(newText)){
                        ShowEditDialog(newText, isBase64);
                        PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), myItemName));
                        return;
                    }else if(!newText.equals(orgText)){
                        if(isBase64){
                            newText = Base64Coder.encodeString(newText);
                        }
                    }else if(isBase64){
                        // An unchanged encoded value reuses the stored encoded text, so the line
                        // is swapped for an identical one.
                        newText = arrRuleValue[0];
                    }
                    ApplyEditText(newText);
                }
            });
        }else{
            // Read-only mode shows the stored text only.
            ListDialog.setMessage(orgText);
        }
        ListDialog.show();
    }
    /**
     * Replaces the line holding the raw stored value with the new text; it matches only when
     * arrRuleValue[0] equals the text stored in myEventData.
     */
    private void ApplyEditText(String newText) {
        String preStr = "&" + myHashKey + "." + myItemNum + "." + myItemName + "." + defineItems[0] + "=";
        String oCgi = preStr + arrRuleValue[0] + "\n";
        String nCgi = preStr + newText + "\n";
        myEventData = myEventData.replace(oCgi, nCgi);
        LOG(LL.W, "333 myEventData=" + myEventData);
        parent.updateEventLayout(myHashKey, myEventData);
    }

    /**
     * Shared by both inline pickers: it snaps the time to a ten-minute step, stores it as "HH:mm"
     * in the start or end field by picker id, and sets the snapped value back on the picker.
     */
    private OnTimeChangedListener onTimeChangedListener =
        new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Only off-step minutes are tuned; e.g. 08:13 becomes 08:20 and 08:19 becomes
                // 08:10.
                if (minute%10!=0) {
                    int[] newTime = TuneTenMinute(hourOfDay, minute);
                    hourOfDay = newTime[0];
                    minute = newTime[1];
                }
                switch (view.getId()) {
                    case R.id.tpStartTimePicker:
                        sStartTime = GetTimeStr(hourOfDay, minute);
                        tpStartTimePicker.setCurrentMinute(minute);
                        tpStartTimePicker.setCurrentHour(hourOfDay);
                        break;
                    case R.id.tpEndTimePicker:
                        sEndTime = GetTimeStr(hourOfDay, minute);
                        tpEndTimePicker.setCurrentMinute(minute);
                        tpEndTimePicker.setCurrentHour(hourOfDay);
                        break;
                }
            }
        };

    /*************** Set Time *******************/
    static String sStartTime = "08:00", sEndTime = "17:30";
    /**
     * Semicolon-separated address list being edited; it is static, so one list is shared by all
     * instances and set before ShowEmailListDialog runs.
     */
    static String strEmailList;
    /**
     * Set only on API 21 and later, where the pickers are shown inline; older devices use text
     * views that open a TimePickerDialog.
     */
    private TimePicker tpStartTimePicker, tpEndTimePicker;

    /**
     * Opens the start/end editor on the current static times; OK checks the range in
     * checkTimeRange, and a rejected range reopens this dialog.
     */
    public void PickATimeRangeDialog() {
        MultiMainView = View.inflate(parent, R.layout.rule_engine_timer_range, null);
        // Minute is set before hour, as the listener does too; the inline pickers then report each
        // change through onTimeChangedListener.
        if(PelmetraLib.SDK_API_21){
            tpStartTimePicker = (TimePicker)MultiMainView.findViewById(R.id.tpStartTimePicker);
            tpStartTimePicker.setIs24HourView(true);
            tpStartTimePicker.setVisibility(View.VISIBLE);
            tpEndTimePicker = (TimePicker)MultiMainView.findViewById(R.id.tpEndTimePicker);
            tpEndTimePicker.setIs24HourView(true);
            tpEndTimePicker.setVisibility(View.VISIBLE);
            tpStartTimePicker.setCurrentMinute(Integer.parseInt(sStartTime.split(":")[1]));
            tpStartTimePicker.setCurrentHour(Integer.parseInt(sStartTime.split(":")[0]));
            tpEndTimePicker.setCurrentMinute(Integer.parseInt(sEndTime.split(":")[1]));
            tpEndTimePicker.setCurrentHour(Integer.parseInt(sEndTime.split(":")[0]));
            tpStartTimePicker.setOnTimeChangedListener(onTimeChangedListener);
            tpEndTimePicker.setOnTimeChangedListener(onTimeChangedListener);
        }else{
            // Both text views call showStartTimePicker, which tells start from end by the view id.
            final TextView tvStartTime = (TextView)MultiMainView.findViewById(R.id.tvStartTime);
            tvStartTime.setText(sStartTime);
            tvStartTime.setVisibility(View.VISIBLE);
            tvStartTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStartTimePicker(tvStartTime);
                }
            });
            final TextView tvEndTime = (TextView)MultiMainView.findViewById(R.id.tvEndTime);
            tvEndTime.setText(sEndTime);
            tvEndTime.setVisibility(View.VISIBLE);
            tvEndTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStartTimePicker(tvEndTime);
                }
            });
        }
        // Stored in AddDialog, so it replaces any reference to the timer detail dialog still shown
        // beneath it.
        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
            .setTitle(R.string.range)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkTimeRange();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setView(MultiMainView).show();
    }

     /**
      * Examples: 17:00~08:00 and 00:00~00:00 are rejected, and 22:00~00:00 and 22:30~00:00 are
      * accepted. When isAdd
      * is false, a range equal to the one first opened sends nothing.
      */
     private void checkTimeRange() {
        // Reads the times set by the pickers from the static strings; both must be "HH:mm" text
        // for the parsing to work.
        int iStart_HH = Integer.parseInt(sStartTime.split(":")[0]);
        int iStart_mm = Integer.parseInt(sStartTime.split(":")[1]);
        int iEnd_HH = Integer.parseInt(sEndTime.split(":")[0]);
        int iEnd_mm = Integer.parseInt(sEndTime.split(":")[1]);
        // reject an end not after the start, except an end of 00:00 when the start is not 00:00
        if (iEnd_HH <= iStart_HH &&
            (iEnd_HH != iStart_HH || iEnd_mm <= iStart_mm) &&
            (iEnd_HH != 0 || iEnd_mm != 0 || (iStart_HH == 0 && iStart_mm == 0)) ) {
             PelmetraLib.showToast(parent, R.string.errTimeRange);
             PickATimeRangeDialog();
         } else {
             // An end of 00:00 means the end of the day, one past the last slot.
             if (iEnd_HH == 0 && iEnd_mm == 0) sEndTime = "24:00";
             // With an end of 00:00 turned into "24:00", an unchanged range from
             // ShowTimerDataItems, which also writes "24:00" for a run to the last slot, compares
             // equal and sends nothing.
             if (isAdd || !oStartTime.equals(sStartTime) || !oEndTime.equals(sEndTime)) {
                 UpdateNewTimeRange();
             }
         }
    }

    /**
     * Snaps a minute to a multiple of ten and carries across the hour boundary; the caller only
     * calls it when the minute is not already a multiple of ten.
     */
    private int[] TuneTenMinute(int hourOfDay, int minute) {
        if(minute%10==9 ){                                  // XX:X9 --> adjust to XX:X0
            // E.g. 08:19 becomes 08:10, 08:59 becomes 07:50 because minute 50 also steps the hour
            // back, and 00:59 wraps to 23:50.
            minute = (minute/10)*10;
            if(minute == 50) hourOfDay--;
            if(hourOfDay<0) hourOfDay = 23;
        }else{                                              // otherwise round up to the next ten minutes
            // E.g. 08:13 becomes 08:20, 08:55 becomes 09:00, and 23:55 becomes 00:00 as hour 24
            // wraps to 0.
            minute = (minute/10+1)*10;
            if(minute == 60) {
                hourOfDay=hourOfDay+1;
                minute=0;
            }
            if (hourOfDay > 23) {
                hourOfDay = 0;
            }
        }
        return new int[]{hourOfDay, minute};
    }

    /**
     * Opens a 24-hour TimePickerDialog on the current start or end time and writes the snapped
     * result to both the static string and the tapped view.
     */
    private void showStartTimePicker(final TextView TimeView) {
        // The start view is recognised by its id; any other view is treated as the end time.
        final boolean isStartTime = (TimeView.getId()==R.id.tvStartTime)? true:false;
        String myTime = (isStartTime)? sStartTime:sEndTime;
        final int iHour = Integer.parseInt(myTime.split(":")[0]);
        final int iMinute = Integer.parseInt(myTime.split(":")[1]);
        new TimePickerDialog(parent, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (minute%10!=0) {
                    int[] newTime = TuneTenMinute(hourOfDay, minute);
                    hourOfDay = newTime[0];
                    minute = newTime[1];
                }
                if(isStartTime) {
                    sStartTime = GetTimeStr(hourOfDay, minute);
                    TimeView.setText(sStartTime);
                } else{
                    sEndTime = GetTimeStr(hourOfDay, minute);
                    TimeView.setText(sEndTime);
                }
            }
        }, iHour, iMinute, true).show();
     }
     /**
      * Zero-pads both parts; e.g. (8, 5) gives "08:05" and (17, 30) gives "17:30".
      */
     private String GetTimeStr(int h, int m) {
         return ""+((h>9)? "":"0")+h + ":" + ((m>9)? "":"0")+m;
     }


    /**
     * Lists timers with radio buttons, marks the one in use, and lets the user switch, add, edit
     * or delete timers; OK passes any change of timer to the parent through ApplyTimerList.
     */
    public void ShowTimerListDialog(String hashKey, final RuleEngine_Detail.Timer oTimer, List<String> list) {
        oldTimer = oTimer;
        myHashKey = hashKey;
        MultiMainView = View.inflate(parent, R.layout.rule_engine_detail_dialog, null);
        LinearLayout pllContentBox = (LinearLayout) MultiMainView.findViewById(R.id.llContentBox);
        oldTimerId = oTimer.id;
        // Sized to the full name list; a name missing from defineTimerItem leaves its slot null,
        // and ShowDeleteItems skips such slots.
        myBoxView = new View[list.size()];
        boolean showDelBtn = false;
        for (int i=0; i<list.size();i++) {
            final RuleEngine_Detail.Timer tTimer = RuleEngine_Detail.defineTimerItem.get(list.get(i));
            // Names without a timer entry get no row.
            if (tTimer==null) continue;
            View vMyBox = View.inflate(parent, R.layout.rule_engine_timer_list_item, null);
            myBoxView[i]=vMyBox;
            final int K = i;
            LinearLayout llItemBox = (LinearLayout) vMyBox.findViewById(R.id.llItemBox);
            llItemBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTimeListItem(K, tTimer);
                }
            });
            TextView tvItemTitle = (TextView) vMyBox.findViewById(R.id.tvItemTitle);
            tvItemTitle.setText("" + tTimer.Name);
            RadioButton radioBtn = (RadioButton)vMyBox.findViewById(R.id.radioBtn);
            radioBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTimeListItem(K, tTimer);
                }
            });
            // The timer in use starts checked and sets newTimer and tIndex, so OK with no change
            // sends nothing.
            if (tTimer.id==oldTimerId) {
                radioBtn.setChecked(true);
                newTimer = tTimer;
                tIndex = K;
            }
            final ToggleButton tbDelete = (ToggleButton) vMyBox.findViewById(R.id.tbDelete);
            // The timer in use cannot be deleted here; other deletable timers get an active delete
            // toggle that sends a "del" command for that timer id at once.
            if (tTimer.Deletable && tTimer.id!=oldTimerId) {
                showDelBtn = true;
                tbDelete.setEnabled(true);
                tbDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strURL="&command=del&type=timer&timer="+tTimer.id;
                        parent.applyTimerDetail(strURL);
                    }
                });
            }
            // Only deletable timers can be opened in the detail editor.
            if(tTimer.Deletable){
                ImageButton btTimerDetail = (ImageButton)vMyBox.findViewById(R.id.ibDetail);
                btTimerDetail.setVisibility(View.VISIBLE);
                btTimerDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAddNewTimer = false;
                        ShowTimerDetailDialog(tTimer);
                    }
                });
            }
            pllContentBox.addView(vMyBox);
        }

        // Add and delete-mode buttons appear only in editable mode, and the delete-mode button
        // only when some timer can be deleted.
        if(CanEdit){
            final LinearLayout llControlBtn = (LinearLayout) MultiMainView.findViewById(R.id.llControlBtn);
            llControlBtn.setVisibility(View.VISIBLE);
            ImageButton ibEventAdd = (ImageButton)MultiMainView.findViewById(R.id.ibEventAdd);
            ibEventAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowAddTimerDetailDialog();
                }
            });
            if(showDelBtn){
                ImageButton ibEventDel = (ImageButton)MultiMainView.findViewById(R.id.ibEventDel);
                ibEventDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDeleteItems(myBoxView);
                    }
                });
            }
        }
        ListDialog = PelmetraLib.NewAlertDialogBuilder(parent);
        ListDialog.setTitle(R.string.ruleTimer);
        ListDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ListDialog.setView(MultiMainView);
        if(CanEdit){
            ListDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApplyTimerList();
                }
            });
        }
        // Kept so checkTimerListDialog can close and rebuild this list.
        TimerListDialog = ListDialog.show();
    }
    /**
     * Id of the timer in use when the list opened and the row index now checked; clickTimeListItem
     * moves tIndex and ApplyTimerList compares against the id.
     */
    int oldTimerId = 1, tIndex = 0;
    RuleEngine_Detail.Timer oldTimer, newTimer;
    /**
     * Moves the single checked radio button to row K and records its timer; read-only mode and a
     * tap on the checked row change nothing.
     */
    private void clickTimeListItem(int K, RuleEngine_Detail.Timer newTim) {
        if(CanEdit && K!=tIndex){
            RadioButton radioBtn = (RadioButton)myBoxView[tIndex].findViewById(R.id.radioBtn);
            radioBtn.setChecked(false);
            radioBtn = (RadioButton)myBoxView[K].findViewById(R.id.radioBtn);
            radioBtn.setChecked(true);
            tIndex = K;
            newTimer = newTim;
        }
    }
    /**
     * Toggles the delete buttons of all rows between hidden and shown, so a second tap hides them
     * again; null slots are skipped.
     */
    private void ShowDeleteItems(View[] allItems) {
        for (int i = 0; i < allItems.length; i++) {
            if (allItems[i] == null) continue;
            ToggleButton tbDelete = (ToggleButton) allItems[i].findViewById(R.id.tbDelete);
            if (tbDelete != null) {
                tbDelete.setVisibility((tbDelete.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sends nothing when the checked timer is still the one in use.
     */
    private void ApplyTimerList(){
        if(newTimer.id==oldTimerId) return;
        parent.clickPickTimer(myHashKey, newTimer);
    }
    /**
     * oD is the day row of G being edited; oStartTime and oEndTime keep the range as first opened,
     * so an edit can clear it before setting the new one.
     */
    int oD = 0;
    String oStartTime="", oEndTime="";

    /**
     * Opens the range editor for a new range on day iD starting at 08:00~17:00; with isAdd set,
     * only the chosen range is added.
     */
    private void AddTimerRange(int iD) {
        isAdd = true;
        sStartTime = "08:00";
        sEndTime = "17:00";
        oD = iD;
        PickATimeRangeDialog();
    }
    /**
     * Shows or hides the delete toggles of day iD; they are filled from index 0 in order, so the
     * first null ends the list.
     */
    private void DelTimerRange(int iD) {
        for(int i=0; i<myTimerDelItem[iD].length; i++){
            if(myTimerDelItem[iD][i]==null) break;
            myTimerDelItem[iD][i].setVisibility(
                myTimerDelItem[iD][i].isShown()? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Switches the segment buttons and day boxes between daily (row 0 only) and weekly (rows 0 to
     * 6), then reloads and redraws the rows now in use from dTimer.Data.
     */
    private void SetWeeklyLayout(boolean isWeekly) {
        TextView tvDaily = (TextView)TimerView.findViewById(R.id.tvDaily);
        TextView tvWeekly = (TextView)TimerView.findViewById(R.id.tvWeekly);
        tvDaily.setBackgroundResource(isWeekly? R.drawable.btn_ptz_left_off:R.drawable.btn_ptz_left_on);
        tvWeekly.setBackgroundResource(isWeekly? R.drawable.btn_ptz_right_on:R.drawable.btn_ptz_right_off);
        tvDaily.setTextColor(isWeekly? textColorBtnOff:textColorBtnOn);
        tvWeekly.setTextColor(isWeekly? textColorBtnOn:textColorBtnOff);
        ((LinearLayout)TimerView.findViewById(R.id.llD1Box)).setVisibility(isWeekly? View.VISIBLE:View.GONE);
        ((LinearLayout)TimerView.findViewById(R.id.llD2Box)).setVisibility(isWeekly? View.VISIBLE:View.GONE);
        ((LinearLayout)TimerView.findViewById(R.id.llD3Box)).setVisibility(isWeekly? View.VISIBLE:View.GONE);
        ((LinearLayout)TimerView.findViewById(R.id.llD4Box)).setVisibility(isWeekly? View.VISIBLE:View.GONE);
        ((LinearLayout)TimerView.findViewById(R.id.llD5Box)).setVisibility(isWeekly? View.VISIBLE:View.GONE);
        ((LinearLayout)TimerView.findViewById(R.id.llD6Box)).setVisibility(isWeekly? View.VISIBLE:View.GONE);
        ((TextView) TimerView.findViewById(R.id.tvD0Title)).setText((isWeekly? dayNames[1] : parent.getString(R.string.ruleDaily)));
        // The chosen style is stored on the timer at once; ApplyTimerDetail reads it to choose
        // "Weekly" or "Daily" and how many rows to send.
        dTimer.isWeekly = isWeekly;
        SetTimerDataItems(0);
        if(isWeekly){
            for(int i=1; i<7; i++){
                SetTimerDataItems(i);
            }
        }
    }
    /**
     * dTimer is the timer open in the detail editor; G holds one row per day of 144 ten-minute
     * slots, true where the timer is active; TimerChanged records any range edit since opening.
     */
    RuleEngine_Detail.Timer dTimer;
    boolean[][] G = new boolean[7][144];
    boolean TimerChanged=false;

    /**
     * Unpacks day iD of the timer into G: slot i is bit i%8 of hex byte i/8, low bit first; e.g.
     * byte 6 = "ff" sets slots 48 to 55, shown as 08:00 ~ 09:20.
     */
    private void SetTimerDataItems(int iD) {
        String timeStr = dTimer.Data[iD];
        if (timeStr==null) timeStr = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"; // 144 ten-minute slots packed into 18 hex bytes
        String[] T = timeStr.split(",");
        for(int i=0;i<G[iD].length;i++){
            // The shift binds tighter than the mask, so this reads bit i%8 of the byte parsed with
            // a "0x" prefix.
            int mNum = Integer.decode("0x"+T[i/8]);
            G[iD][i] = ( ( mNum >> i%8 & 1 ) == 1 );
        }
        ShowTimerDataItems(iD);
    }
    /**
     * Applies a range edit to day oD: an edit first clears the old range, then the new one is set,
     * and the day list is redrawn.
     */
    private void UpdateNewTimeRange(){
        TimerChanged=true;
        if(!isAdd) {
            for (int i = getGT(oStartTime); i < getGT(oEndTime); i++) G[oD][i] = false;     // delete old set range
        }
        for (int i = getGT(sStartTime); i < getGT(sEndTime); i++) G[oD][i] = true;     // add new range
        ShowTimerDataItems(oD);
    }
    /**
     * Converts "HH:mm" to a slot index, six per hour; e.g. "08:30" gives 8*6 + 3 = 51 and "24:00"
     * gives 144, so ranges are half-open [start, end).
     */
    private int getGT(String v){
        return ( Integer.parseInt(v.split(":")[0]) * 6 ) + Integer.parseInt(v.split(":")[1]) / 10;
    }
    private SimpleDateFormat timerShortFormat;
    private String[] dayNames;

    /**
     * Maps day index 0 to 6 to the content list of that day's box.
     */
    private LinearLayout GetTimerContentList(int iD){
        int viewID = 0;
        switch(iD){
            case 0: viewID = R.id.llD0ContentList; break;
            case 1: viewID = R.id.llD1ContentList; break;
            case 2: viewID = R.id.llD2ContentList; break;
            case 3: viewID = R.id.llD3ContentList; break;
            case 4: viewID = R.id.llD4ContentList; break;
            case 5: viewID = R.id.llD5ContentList; break;
            case 6: viewID = R.id.llD6ContentList; break;
        }
        return (LinearLayout)TimerView.findViewById(viewID);
    }
    /**
     * Redraws day iD as one row per run of true slots, with a tap to edit the run and a delete
     * toggle to clear it.
     */
    private void ShowTimerDataItems(final int iD) {
        LinearLayout llContentList = GetTimerContentList(iD);
        llContentList.removeAllViews();
        // 72 covers the most runs a day can hold, since each run needs at least one true slot
        // followed by a false one in 144 slots.
        myTimerDelItem[iD] = new View[72];
        int j=0;
        for(int i=0;i<G[iD].length;i++){
            if(G[iD][i]){
                final String sStart = getTimeFormatByTick(i);
                // Moves i to the first false slot after the run; the outer loop's i++ then skips
                // that slot, which is false anyway.
                for(; i<G[iD].length && G[iD][i] ; i++);
                // A run reaching the last slot ends at "24:00", as a clock time cannot show the
                // end of the day.
                final String sEnd = (i==G[iD].length)? "24:00" : getTimeFormatByTick(i);
                String timeStr = sStart +" ~ " + sEnd;
                View vMyItem = View.inflate(parent, R.layout.rule_engine_timer_detail_item, null);
                LinearLayout llItemBox = (LinearLayout) vMyItem.findViewById(R.id.llItemBox);
                // Opening an existing run stores it both as the current and the original range, so
                // checkTimeRange can tell whether it changed and UpdateNewTimeRange can clear the
                // old slots.
                llItemBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sStartTime = oStartTime = sStart;
                        sEndTime = oEndTime = sEnd;
                        oD = iD;
                        isAdd = false;
                        PickATimeRangeDialog();
                    }
                });
                TextView tvItemTitle = (TextView) vMyItem.findViewById(R.id.tvItemTitle);
                tvItemTitle.setText(timeStr);
                ToggleButton tbDelete = (ToggleButton) vMyItem.findViewById(R.id.tbDelete);
                // Deleting sets an empty 00:00~00:00 new range, so UpdateNewTimeRange clears the
                // old slots and sets none.
                tbDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oStartTime = sStart;
                        oEndTime = sEnd;           // reset good range
                        sStartTime = "00:00";      // set delete range
                        sEndTime = "00:00";
                        oD = iD;
                        isAdd = false;
                        UpdateNewTimeRange();      // real delete range
                    }
                });
                myTimerDelItem[iD][j]=tbDelete;
                llContentList.addView(vMyItem);
                j++;
            }
        }
        // A day with no ranges shows a placeholder row.
        if(llContentList.getChildCount()==0){
            llContentList.addView(View.inflate(parent, R.layout.rule_engine_empty_item, null));
        }
    }
    /**
     * Formats slot iPos as the time of day; e.g. slot 51 is 510 minutes after midnight, "08:30".
     */
    private String getTimeFormatByTick(int iPos){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.add(Calendar.MINUTE, iPos*10);
        return timerShortFormat.format(cal.getTime());
    }

    /**
     * Inflates a new timer editor each time, resolves colours, time format and weekday names, and
     * routes every segment, add and delete button to clickButton.
     */
    private void initTimerView() {
        TimerView = View.inflate(parent, R.layout.rule_engine_timer_detail_dialog, null);
        textColorBtnOn = parent.getResources().getColor(R.color.white);
        textColorBtnOff = parent.getResources().getColor(R.color.header_bg);
        timerShortFormat = new SimpleDateFormat("HH:mm", (Locale) Locale.getDefault());
        // getWeekdays() fills indices 1 to 7 with Sunday to Saturday, so row 0 is titled Sunday in
        // weekly mode and rows 1 to 6 get Monday to Saturday.
        dayNames = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        // Each day's array is created by ShowTimerDataItems when the day is drawn.
        myTimerDelItem = new View[7][];

        ((TextView)TimerView.findViewById(R.id.tvDaily)).setOnClickListener(clickButton);
        ((TextView)TimerView.findViewById(R.id.tvWeekly)).setOnClickListener(clickButton);
        ((TextView) TimerView.findViewById(R.id.tvD1Title)).setText(dayNames[2]);
        ((TextView) TimerView.findViewById(R.id.tvD2Title)).setText(dayNames[3]);
        ((TextView) TimerView.findViewById(R.id.tvD3Title)).setText(dayNames[4]);
        ((TextView) TimerView.findViewById(R.id.tvD4Title)).setText(dayNames[5]);
        ((TextView) TimerView.findViewById(R.id.tvD5Title)).setText(dayNames[6]);
        ((TextView) TimerView.findViewById(R.id.tvD6Title)).setText(dayNames[7]);

        ((ImageButton)TimerView.findViewById(R.id.ibD0Add)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD1Add)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD2Add)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD3Add)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD4Add)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD5Add)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD6Add)).setOnClickListener(clickButton);

        ((ImageButton)TimerView.findViewById(R.id.ibD0Del)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD1Del)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD2Del)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD3Del)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD4Del)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD5Del)).setOnClickListener(clickButton);
        ((ImageButton)TimerView.findViewById(R.id.ibD6Del)).setOnClickListener(clickButton);
    }
    /**
     * Dispatches the Daily/Weekly buttons and each day's add and delete-mode buttons by view id to
     * the day index they belong to.
     */
    private OnClickListener clickButton = new OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tvDaily: SetWeeklyLayout(false); break;
                case R.id.tvWeekly: SetWeeklyLayout(true); break;
                case R.id.ibD0Add: AddTimerRange(0); break;
                case R.id.ibD0Del: DelTimerRange(0); break;
                case R.id.ibD1Add: AddTimerRange(1); break;
                case R.id.ibD1Del: DelTimerRange(1); break;
                case R.id.ibD2Add: AddTimerRange(2); break;
                case R.id.ibD2Del: DelTimerRange(2); break;
                case R.id.ibD3Add: AddTimerRange(3); break;
                case R.id.ibD3Del: DelTimerRange(3); break;
                case R.id.ibD4Add: AddTimerRange(4); break;
                case R.id.ibD4Del: DelTimerRange(4); break;
                case R.id.ibD5Add: AddTimerRange(5); break;
                case R.id.ibD5Del: DelTimerRange(5); break;
                case R.id.ibD6Add: AddTimerRange(6); break;
                case R.id.ibD6Del: DelTimerRange(6); break;
            }
        }
    };
    /**
     * Opens the detail editor on a new timer from the parent, marking the save as an "add".
     */
    public void ShowAddTimerDetailDialog () {
        isAddNewTimer = true;
        ShowTimerDetailDialog(parent.newTimer());
    }
    /**
     * Opens the detail editor for dTim; the grid G is reloaded from its data by SetWeeklyLayout,
     * so edits from any earlier editor are dropped.
     */
    public void ShowTimerDetailDialog(RuleEngine_Detail.Timer dTim) {
        dTimer=dTim;
        TimerChanged=false;
        initTimerView();     // Create view of Detail Dialog
        SetWeeklyLayout(dTimer.isWeekly);
        EditText etTimerName = (EditText) TimerView.findViewById(R.id.etTimerName);
        etTimerName.setText(dTimer.Name);
        AddDialog = PelmetraLib.NewAlertDialogBuilder(parent)
            .setTitle(R.string.ruleTimer)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApplyTimerDetail();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setView(TimerView)
            .show();
    }
    /**
     * Saves the name into the timer, then requires a valid name and at least one active slot in
     * the days in use, before sending an add or edit command with the packed grid.
     */
    private void ApplyTimerDetail(){
        String timerName = ((EditText)TimerView.findViewById(R.id.etTimerName)).getText().toString();
        String oldName = dTimer.Name;
        dTimer.Name = timerName;
        boolean isTimeValid = false;                        // Check Time Range Data of Timer Day 0
        for(int i=0; isTimeValid==false && i<G[0].length; i++){
            if(G[0][i]) isTimeValid=true;
        }
        if(!isTimeValid && dTimer.isWeekly){                // Check More Week Time Data of Day1~6
            for(int iD=1; iD<7; iD++){
                for (int i=0; i<G[0].length; i++){
                    if(G[iD][i]){
                        isTimeValid=true;
                        break;
                    }
                }
                if (isTimeValid==true) break;
            }
        }

        // A faulty name or empty schedule reopens the editor for the same timer, with the name
        // already stored, and shows an error dialog.
        if(timerName.equals("") || PelmetraLib.isRuleNameInvalid(timerName)){
            ShowTimerDetailDialog(dTimer);
            PelmetraLib.showAlarmDialog(parent, parent.getString(R.string.error), String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.ruleItemName)));
        }else if(!isTimeValid){
            ShowTimerDetailDialog(dTimer);
            PelmetraLib.showAlarmDialog(parent, parent.getString(R.string.error), parent.getString(R.string.errTimeRange));
        }else if(TimerChanged || !timerName.equals(oldName)){
            // E.g. a daily edit builds
            // "&command=edit&type=timer&timer=<id>&style=Daily&name=<encoded>&enable=ON&D0=..."
            // and a weekly one appends D1 to D6.
            String cgi = "&command=" + ((isAddNewTimer)? "add":"edit") + "&type=timer";

            if(!isAddNewTimer) cgi+="&timer="+dTimer.id;
            cgi += "&style="+((dTimer.isWeekly)? "Weekly":"Daily")+
                   "&name="+PelmetraLib.MyURLEncoder(timerName)+
                   "&enable=ON";
            cgi+=GetTimerStringByG(0);
            if(dTimer.isWeekly){
                for(int i=1; i<7; i++){
                    cgi+=GetTimerStringByG(i);
                }
            }
            parent.applyTimerDetail(cgi);
        }
    }
    /**
     * Closes the open timer list, if any, and rebuilds it with the given names, keeping the hash
     * key and timer it was first opened with.
     */
    public void checkTimerListDialog(List<String> list) {
        if(TimerListDialog!=null){
            TimerListDialog.dismiss();
        }
        ShowTimerListDialog(myHashKey, oldTimer, list);
    }

    /**
     * Packs day iD of G into 18 comma-separated hex bytes, slot i*8+j into bit j of byte i, the
     * reverse of SetTimerDataItems.
     */
    private String GetTimerStringByG(int iD) {
        int iCount = 18;                // 144 slots / 8 bits = 18 bytes
        String mDatas = "";
        for(int i=0; i<iCount; i++){
            int mNum = 0;
            for(int j=7; j>=0; j--){
                // E.g. only slot 48 true makes byte 6 equal 1, written "1"; slots 48 to 55 make it
                // 255, written "ff", as toHexString adds no padding.
                boolean getB = G[iD][ (i*8) + j ];
                if(getB){
                    mNum = mNum | (1<<j);
                }
            }
            mDatas += (mDatas.equals(""))? "":",";
            mDatas += Integer.toHexString(mNum);
        }
        return "&D"+iD+"="+mDatas;
    }
    /**
     * Address shown when an edit dialog opened, or "" when adding; an OK with the same text
     * changes nothing.
     */
    String oldEmail;
    /**
     * Lists the addresses in strEmailList for item K, with edit, delete, add and address book
     * actions; OK copies the list text into item K's box, and the add, delete and address book
     * actions rebuild this dialog from strEmailList.
     */
    public void ShowEmailListDialog(final int K) {
        String[] myList = strEmailList.split(";");
        EmailView = View.inflate(parent, R.layout.rule_engine_email_list_dialog, null);
        LinearLayout pllContentBox = (LinearLayout) EmailView.findViewById(R.id.llContentBox);
        boolean showDelBtn = false;
        // An empty list shows a placeholder and clears the rows array, so a new address goes in at
        // index 0 and no delete-mode button is wired.
        if(strEmailList.equals("")){
            myEmailItemView=null;
            View emptyItem = View.inflate(parent, R.layout.rule_engine_no_item, null);
            pllContentBox.addView(emptyItem);
        }else{
            myEmailItemView = new View[myList.length];
            for (int i=0; i<myList.length; i++) {
                View vMyBox = View.inflate(parent, R.layout.rule_engine_email_list_item, null);
                myEmailItemView[i]=vMyBox;
                final int I = i;
                LinearLayout llItemBox = (LinearLayout) vMyBox.findViewById(R.id.llItemBox);
                llItemBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the address again from the shared list, so the text edited matches
                        // the list as it is now.
                        oldEmail = strEmailList.split(";")[I];
                        showEmailEditText(K, I, oldEmail);     // Edit Email Content
                    }
                });

                TextView tvItemTitle = (TextView) vMyBox.findViewById(R.id.tvItemTitle);
                tvItemTitle.setText("" + myList[i]);
                ToggleButton tbDelete = (ToggleButton) vMyBox.findViewById(R.id.tbDelete);
                tbDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteEmailListItem(K, I);          // Delete Email Item
                    }
                });
                pllContentBox.addView(vMyBox);
            }
            showDelBtn = true;
        }
        ImageButton ibAdd = (ImageButton)EmailView.findViewById(R.id.ibAdd);
        ibAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                oldEmail="";
                // An index one past the last row makes UpdateEmailListItem append, not replace.
                int i = (myEmailItemView==null)? 0:myEmailItemView.length;
                showEmailEditText(K, i, oldEmail);     // Add Email Content
            }
        });
        ImageButton ibAddressbook = (ImageButton)EmailView.findViewById(R.id.ibAddressbook);
        ibAddressbook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address book button does nothing until SetEmailAddress has stored data.
                if(strAddressbook==null) return;
                ShowAddressbookDialog(K);
            }
        });
        if (showDelBtn){
            ImageButton ibDel = (ImageButton)EmailView.findViewById(R.id.ibDel);
            ibDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDeleteItems(myEmailItemView);
                }
            });
        }
        EmailBuilder = PelmetraLib.NewAlertDialogBuilder(parent);
        EmailBuilder.setTitle(defineItems[K]);
        EmailBuilder.setView(EmailView);
        EmailBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        EmailBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApplyEmailList(K);
            }
        });
        EmailListDialog = EmailBuilder.show();
        // The address book is requested from the parent only once; its reply arrives through
        // SetEmailAddress.
        if(strAddressbook==null) parent.GetEmailAddress();
    }
    /**
     * Stores the parent's address book text for ShowAddressbookDialog to parse.
     */
    public void SetEmailAddress(String strData){
        strAddressbook=strData;
    }
    /**
     * Only updates item K's displayed list; ApplyMultiItemsDialog reads that text when the outer
     * dialog's OK is pressed.
     */
    private void ApplyEmailList(int K){
        TextView tvEMailList = (TextView) myBoxView[K].findViewById(R.id.tvEMailList);
        tvEMailList.setText(strEmailList);
    }
    private void DeleteEmailListItem(int K, int I) {
        String[] myList = strEmailList.split(";");
        // E.g. "a;b;c" without index 1 becomes "a;c".
        if(myList.length<=1){
            strEmailList="";
        }else{
            String strData = "";
            for (int i=0; i<myList.length; i++){
                if(i==I) continue;
                strData += ((strData.equals(""))? "":";")+myList[i];
            }
            strEmailList=strData;
        }
        EmailListDialog.dismiss();
        ShowEmailListDialog(K);
    }
    private void UpdateEmailListItem(int K, int I, String strEmail) {
        if(myEmailItemView==null || I>=myEmailItemView.length){
            strEmailList += (strEmailList.equals(""))? "":";";
            strEmailList += strEmail;
            EmailListDialog.dismiss();
            ShowEmailListDialog(K);
        }else {
            // E.g. replacing index 0 of "a;b" with "x" gives "x;b".
            TextView tvItemTitle = (TextView) myEmailItemView[I].findViewById(R.id.tvItemTitle);
            tvItemTitle.setText("" + strEmail);
            String[] myList = strEmailList.split(";");
            myList[I] = strEmail;
            String strData = "";
            for (int i=0; i<myList.length; i++){
                strData += (i==0)? "":";";
                strData += myList[i];
            }
            strEmailList=strData;
        }
    }
    private void showEmailEditText(final int K, final int I, final String strEmail){
        EmailEditBuilder = PelmetraLib.NewAlertDialogBuilder(parent);
        EmailEditBuilder.setTitle(R.string.Email);
        EmailEditBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final EditText editText = new EditText(parent);
        editText.setText(strEmail);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String email = editText.getText().toString().trim();
                editText.setTextColor((PelmetraLib.isValidEmail(email))? Color.BLACK:Color.RED);
            }
        });
        EmailEditBuilder.setView(editText);
        EmailEditBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog,int which) {
                String email = editText.getText().toString().trim();
                // An empty or invalid address reopens the editor with what was typed and shows the
                // error toast.
                if(email.equals("") || !PelmetraLib.isValidEmail(email)){
                    showEmailEditText(K, I, email);
                    PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.Email)));
                }else if(!email.equals(oldEmail)){
                    UpdateEmailListItem(K, I, email); // Change Email Main Content
                }}
            });
        EmailEditBuilder.show();

    }
    /**
     * Address book text from the parent; null until SetEmailAddress is called.
     */
    String strAddressbook;
    /**
     * Shows addresses from the address book as checkboxes; ones already in strEmailList are grey
     * and cannot be checked, and OK appends the checked ones to the list.
     */
    private void ShowAddressbookDialog(final int K) {
        String[] orgList = strAddressbook.split("\n");
        List<String> emailList = new ArrayList<String>();
        // The first two lines are skipped, and only lines with '=' after their first character are
        // used.
        for(int i=2; i<orgList.length; i++){
            if(orgList[i].indexOf("=")>0){
                emailList.add(orgList[i].split("=")[1]);                // value after '=' is the address entry
            }
        }
        // With no usable entries no dialog opens.
        if(emailList.size()<1) return;
        AddressbookView = View.inflate(parent, R.layout.rule_engine_email_address_list_dialog, null);
        LinearLayout pllContentBox = (LinearLayout) AddressbookView.findViewById(R.id.llContentBox);
        myEmailAddressItemView = new View[emailList.size()];
        for (int i=0; i<emailList.size(); i++) {
            View vMyBox = View.inflate(parent, R.layout.rule_engine_email_address_list_item, null);
            myEmailAddressItemView[i]=vMyBox;
            final int I = i;
            LinearLayout llItemBox = (LinearLayout) vMyBox.findViewById(R.id.llItemBox);
            final String strEmailAddr = emailList.get(i);
            // Decided when the dialog opens, from the list as it is then.
            final boolean isInMailList = CheckIsInMailList(strEmailAddr);
            llItemBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row toggles its checkbox unless the address is already listed.
                    if(!isInMailList){
                        CheckBox cbCheck = (CheckBox)myEmailAddressItemView[I].findViewById(R.id.cbCheck);
                        cbCheck.setChecked(!cbCheck.isChecked());
                    }
                }
            });
            TextView tvItemTitle = (TextView) vMyBox.findViewById(R.id.tvItemTitle);
            tvItemTitle.setText(strEmailAddr);
            // Listed addresses are greyed and their checkbox disabled, so they cannot be added
            // twice.
            if(isInMailList){
                tvItemTitle.setTextColor(parent.getResources().getColor(R.color.text_gray));
                CheckBox cbCheck = (CheckBox)vMyBox.findViewById(R.id.cbCheck);
                cbCheck.setEnabled(false);
            }
            pllContentBox.addView(vMyBox);
        }
        AddressBuilder = PelmetraLib.NewAlertDialogBuilder(parent);
        AddressBuilder.setTitle(R.string.Email);
        AddressBuilder.setView(AddressbookView);
        AddressBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AddressBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApplyEmailAddressbookList(K);
            }
        });
        AddressBuilder.show();
    }
    /**
     * Joins the checked addresses with ";" and appends them to the shared list; with none checked
     * the list dialog stays as it was.
     */
    private void ApplyEmailAddressbookList(int K) {
        String strData="";
        for (int i=0; i<myEmailAddressItemView.length; i++) {
            CheckBox cbCheck = (CheckBox)myEmailAddressItemView[i].findViewById(R.id.cbCheck);
            if(cbCheck.isChecked()){
                TextView tvItemTitle = (TextView) myEmailAddressItemView[i].findViewById(R.id.tvItemTitle);
                strData += (strData.equals(""))? "":";";
                strData += tvItemTitle.getText().toString();
            }
        }
        // Rebuilds the list dialog so the new addresses appear as rows.
        if(!strData.equals("")){
            strEmailList += (strEmailList.equals(""))? "":";";
            strEmailList += strData;
            EmailListDialog.dismiss();
            ShowEmailListDialog(K);
        }
    }
    /**
     * Exact, case-sensitive match against each entry of the semicolon list.
     */
    private boolean CheckIsInMailList(String address){
        String[] myList = strEmailList.split(";");
        for(int i=0;i<myList.length;i++){
            if(myList[i].equals(address)){
                return true;
            }
        }
        return false;
    }


}
