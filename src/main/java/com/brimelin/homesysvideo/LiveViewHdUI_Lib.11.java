package com.brimelin.homesysvideo;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class LiveViewHdUI_Lib implements TypeDefine {
    private DeviceList mContext;
    private LiveViewHd parent;
    private int EZumBtnId = 0;
    private String EZumChResult = "";
    private LinearLayout.LayoutParams BTN_LP, E_BOX_LP, E_TITLE_LP, E_LIST_LP;

    /**
     * Rows go to llEzumPanel while it is shown, else to llEzumSubItem. isShown also needs every
     * ancestor visible, so a hidden parent sends rows to the sub list as well.
     */
    private LinearLayout genEZumPanel() {
        LinearLayout insertPoint = (LinearLayout)findViewById(R.id.llEzumPanel);
        if (!insertPoint.isShown())
            insertPoint = (LinearLayout)findViewById(R.id.llEzumSubItem);

        insertPoint.setOnTouchListener(touchEzumPanel);
        return insertPoint;
    }

    /**
     * Returning true consumes every touch on the panel, so it reaches neither the panel's own
     * handling nor its parents.
     */
    private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private LinearLayout genBoxAndTitle(String title) {
        LinearLayout ezumLayout = new LinearLayout(mContext);
        ezumLayout.setOrientation(LinearLayout.HORIZONTAL);
        ezumLayout.setLayoutParams(E_BOX_LP);
        ezumLayout.setPadding(sc(4), sc(4), sc(4), sc(4));

        TextView tvItem = new TextView(mContext);
        tvItem.setText(title);
        tvItem.setTextColor(mContext.getResources().getColor(R.color.white));
        tvItem.setTextSize(16);
        tvItem.setSingleLine(true);
        tvItem.setPadding(0, sc(2), 0, 0);
        ezumLayout.addView(tvItem, E_TITLE_LP);

        return ezumLayout;
    }

    /**
     * Builds a row whose arrow opens subHeader as a sub list. When built from clickEZumGroup,
     * subHeader ends with '.', so child keys can be appended directly.
     */
    private void genEZumGroupStyle(final String subHeader, final String itemName) {
        LinearLayout ezumPanel = genEZumPanel();
        LinearLayout ezumLayout = genBoxAndTitle(itemName);

        ImageView ivPointer = new ImageView(mContext);
        ivPointer.setBackgroundResource(R.drawable.ezum_group);
        ivPointer.setPadding(sc(10), sc(6), 0, 0);
        ivPointer.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                clickEZumGroup(subHeader, itemName);
            }
        });

        ezumLayout.addView(ivPointer, E_LIST_LP);
        ezumPanel.addView(ezumLayout, BTN_LP);
    }

    /**
     * The main panel is hidden and the sub panel shown before any rows are built; genEZumPanel
     * checks whether the main panel is shown, so this order is what sends the new rows into
     * llEzumSubItem.
     */
    private void clickEZumGroup(final String subHeader, final String back) {
        LinearLayout lvMainPanel = (LinearLayout)findViewById(R.id.llEzumPanel);
        LinearLayout lvSubPanel = (LinearLayout)findViewById(R.id.llEzumSubPanel);
        lvMainPanel.setVisibility(View.GONE);
        lvSubPanel.setVisibility(View.VISIBLE);

        ImageView ivSubBack = (ImageView)findViewById(R.id.ivEzumSubBack);
        // The back arrow and the title both return with the subHeader and group name captured
        // here.
        ivSubBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                clickEZumListBack(subHeader, back);
            }
        });

        TextView tvSubTitle = (TextView)findViewById(R.id.tvEzumSubTitle);
        tvSubTitle.setText(back);
        tvSubTitle.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                clickEZumListBack(subHeader, back);
            }
        });

        LinearLayout llEzumSubItem = (LinearLayout)findViewById(R.id.llEzumSubItem);
        // Cleared first so opening a group doesn't stack rows left from the previous one.
        llEzumSubItem.removeAllViews();

        // Example: subHeader "A." with "A.items=B;x,C;y" yields children "A.B." and "A.C."; only
        // the part before ';' names a child. A child with its own "items=" key becomes a nested
        // group, any other becomes a leaf with its own value.
        String cgiStr = PelmetraLib.getCgiVal(EZumChResult, subHeader+"items=");
        // With no items the sub panel stays shown but empty and the setup panel is not tuned.
        if (cgiStr.equals("")) return;

        String[] itemStr = cgiStr.split(",");
        for (int i = 0; i < itemStr.length; i++) {
            String itemName = itemStr[i].split(";")[0];
            String itemCgi = subHeader+itemName+".";
            if (EZumChResult.indexOf(itemCgi+"items=") >= 0)
                genEZumGroupStyle(itemCgi, itemName);
            else
                CreateEZumStyle(itemCgi, PelmetraLib.getCgiVal(EZumChResult,itemCgi), itemName);
        }
        parent.tuneEZumSetupPanel(EZumBtnId, true);
    }

    /**
     * Every line that starts with cgi is rebuilt. The match is a prefix test, so lines of deeper
     * items under the same prefix are rebuilt too. Each such line needs an '=' after the prefix,
     * or indexing [1] throws. Example: cgi "A.", value "V", line "A.Old=5" becomes "A.V=5"; any
     * text after a second '=' is dropped.
     */
    private void saveEZumValue(String name, String cgi, String value, String title) {
        LOG("UI_Lib saveEZumValue CGI save: "+name);
        LOG("slice="+cgi+", newValue="+value);

        String[] str = EZumChResult.split("\n");
        String maxStr = "";
        for (int i = 0; i < str.length; i++) {
            if (str[i].indexOf(cgi) == 0) {
                maxStr += cgi+value+"="+ (str[i].replace(cgi,"")).split("=")[1];
                maxStr += "\n";
            } else {
                maxStr += str[i] + "\n";
            }
        }
        // The rebuilt text always ends with a newline; split drops trailing empty entries, so
        // repeated saves don't pile up blank lines.
        EZumChResult = maxStr;
        parent.SetEZumBarValue(name, EZumChResult, title);
    }

    /**
     * Button ids outside 2033 to 2038 give an empty title.
     */
    private String getEZumBtnString(int BtnId) {
        String title = "";
        switch (BtnId) {
            case 2033:
                title = "Day&Night";
                break;
            case 2034:
                title = "Lighting Control";
                break;
            case 2035:
                title = "Noise Reduction";
                break;
            case 2036:
                title = "Optical";
                break;
            case 2037:
                title = "Color";
                break;
            case 2038:
                title = "Image Enhance";
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Unless is_fill_all, the 4, 9, 12 and 16 cut layouts keep 4:3 and the 6 cut keeps 2:1.
     * Example: a 1920x1080 box is wider than 4:3, so those get 1440x1080; 1.78 is not over 2, so
     * the 6 cut gets 1920x960. With is_fill_all every layout takes the full box.
     */
    public void SetSingleGridScaleFull(int cut, boolean is_fill_all) {
        int width = parent.HdLiveBox.getWidth();
        int height = parent.HdLiveBox.getHeight();
        // The cast comes before the division, so a zero height gives Infinity or NaN here rather
        // than an exception; the 4:3 sizes then come out 0 and setViewPanel skips them.
        float lcd_ratio = (float)width/height;

        int nvr4w = width;
        int nvr4h = height;
        int nvr6w = width;
        int nvr6h = height;

        if (!is_fill_all) {
            if (lcd_ratio > 4.0f/3.0f)
                nvr4w = (int)(height/(0.75));
            else
                nvr4h = (int)(width*(0.75));

            if (lcd_ratio > 2.0f)
                nvr6w = (int)(width/(0.5));

            nvr6h = (int)(nvr6w*0.5);
        }
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr4Cut), nvr4w, nvr4h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr6CutLand), nvr6w, nvr6h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr9Cut), nvr4w, nvr4h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr12CutLand), nvr4w, nvr4h);
        setViewPanel(getLinearLayout(cut, R.id.llLiveNvr16Cut), nvr4w, nvr4h);
    }

    public void startAnimation(final Animation fadeInAnimation, int cut, int id) {
        ImageView ivRec = getImageView(cut, id);
        ivRec.startAnimation(fadeInAnimation);
    }

    /**
     * The view must sit in a FrameLayout; the params are set back so the new margins trigger a
     * layout pass.
     */
    public void setViewMargins(View view, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    /**
     * Leaves the view unchanged if it is missing or the size is under 160x120, as when the box has
     * not been laid out yet and reports 0. The view's params must be RelativeLayout.LayoutParams;
     * they are set back so the new size triggers a layout pass.
     */
    private void setViewPanel(View view, int width, int height) {
        if (view == null || width < 160 || height < 120) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * cut indexes parent.myGridView and the lookup is limited to that grid, so the same id
     * resolves separately in each grid.
     */
    private ImageView getImageView(int cut, int id) {
        ImageView view = (ImageView)parent.myGridView[cut].findViewById(id);
        return view;
    }

    private LinearLayout getLinearLayout(int cut, int id) {
        LinearLayout view = (LinearLayout)parent.myGridView[cut].findViewById(id);
        return view;
    }

    private TextView getTextView(int cut, int id) {
        TextView view = (TextView)parent.myGridView[cut].findViewById(id);
        return view;
    }

    private Button getButtonView(int cut, int id) {
        Button btnView = (Button)parent.myGridView[cut].findViewById(id);
        return btnView;
    }

    private TableRow getTableRow(int cut, int id) {
        TableRow tbRow = (TableRow)parent.myGridView[cut].findViewById(id);
        return tbRow;
    }

    private TableLayout getTableLayout(int cut, int id) {
        TableLayout tl = (TableLayout)parent.myGridView[cut].findViewById(id);
        return tl;
    }

    private int sc(int scale) {
        return parent.sc(scale);
    }

    /**
     * Searches the activity's whole view tree, unlike the per-grid helpers above.
     */
    private View findViewById(int id) {
        return mContext.findViewById(id);
    }

    /**
     * Returns true when channel ch lies outside page id of a cut layout for a device with
     * patternch channels. isOut starts false and is only ever set to true, so a rule reached later
     * by fall-through can add an exclusion but never clear one. A cut not listed here, such as 1,
     * always gives false.
     */
    private boolean checkIsOutOfChannel(int cut, int id, int patternch, int ch) {
        boolean isOut = false;
        // Each cut also runs the checks of all larger cuts below it.
        switch (cut) {
            // ch is compared as a zero-based index: with id 41, channels 0 to 3 stay in. Example:
            // cut 4, id 42, patternch 6, ch 1 passes the plain range checks but meets the
            // patternch 6 rule, so it is out.
            case 4:
                if (id == 41 && ch > 3)
                    isOut = true;
                else if (id == 42 && ch > 7)
                    isOut = true;
                else if (id == 43 && ch > 11)
                    isOut = true;
                else if (id == 44 && ch < 12)
                    isOut = true;
                else if (patternch == 6 && id == 42 && ch < 2)
                    isOut = true;
                else if (patternch == 8 && id == 42 && ch < 4)
                    isOut = true;
                else if (patternch == 9 && ((id == 42 && ch < 4) || (id == 43 && ch < 5)))
                    isOut = true;
                else if (patternch == 12 && ((id == 42 && ch < 4) || (id == 43 && ch < 8)))
                    isOut = true;
                else if (patternch == 16 && ((id == 42 && ch < 4) || (id == 43 && ch < 8)))
                    isOut = true;
                else if (patternch == 36 && ((id == 42 && ch < 4) || (id == 43 && ch < 8)
                        || (id == 44 && ch > 15) || (id == 45 && (ch < 16 || ch > 19)) || (id == 46 && (ch < 20 || ch > 23))
                        || (id == 47 && (ch < 24 || ch > 27)) || (id == 48 && (ch < 28 || ch > 31)) || (id == 49 && ch < 32)))
                    isOut = true;
            // Device sizes other than 8, 9, 12, 16 and 36 skip this block and go straight on to
            // the 9-cut rules.
            case 6:
                if (patternch == 8 || patternch == 9 || patternch == 12 || patternch == 16 || patternch == 36) {
                    if (id == 61 && ch > 5)
                        isOut = true;
                    else if (patternch == 8 && id == 62 && ch < 2)
                        isOut = true;
                    else if (patternch == 9 && id == 62 && ch < 3)
                        isOut = true;
                    else if (patternch == 12 && id == 62 && ch < 6)
                        isOut = true;
                    else if (patternch == 16 && ((id == 62 && (ch < 6 || ch > 11)) || (id == 63 && ch < 10)))
                        isOut = true;
                    else if (patternch == 36 && ((id == 62 && (ch < 6 || ch > 11)) || (id == 63 && (ch < 12 || ch > 17))
                            || (id == 64 && (ch < 18 || ch > 23)) || (id == 65 && (ch < 24 || ch > 29)) || (id == 66 && ch < 30)))
                        isOut = true;
                }
            case 9:
                if (id == 91 && ch > 8)
                    isOut = true;
                else if (patternch == 12 && id == 92 && ch < 3)
                    isOut = true;
                else if (patternch == 16 && id == 92 && ch < 7)
                    isOut = true;
                else if (patternch == 36 && ((id == 92 && (ch < 9 || ch > 17)) || (id == 93 && (ch < 18 || ch > 26)) || (id == 94 && ch < 27)))
                    isOut = true;
            case 12:
                if (id == 121 && ch > 11)
                    isOut = true;
                else if (id == 122 && (ch < 12 || ch > 23))
                    isOut = true;
                else if (id == 123 && ch < 24)
                    isOut = true;
            case 16:
                if (id == 161 && ch > 15)
                    isOut = true;
                else if (id == 162 && (ch < 16 || ch > 31))
                    isOut = true;
                else if (id == 163 && ch < 20)
                    isOut = true;
        }
        // Cut 16 runs only its own block; an id meets only the rules of the cases its cut falls
        // into.
        return isOut;
    }

    /**
     * indexId is zero-based and ignored for cut 1; an unknown cut or index gives 0.
     */
    private int getMultiCutRecordByChId(int cut, int indexId) {
        int viewId = 0;

        if (cut == 1)
            viewId = R.id.ivLiveRecordingSingleCh;
        else if (cut == 4) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr4CutCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr4CutCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr4CutCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr4CutCh4Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 6) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr6CutLandCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr6CutLandCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr6CutLandCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr6CutLandCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr6CutLandCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr6CutLandCh6Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 9) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr9CutCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr9CutCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr9CutCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr9CutCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr9CutCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr9CutCh6Rec;
                    break;
                case 6:
                    viewId = R.id.ivNvr9CutCh7Rec;
                    break;
                case 7:
                    viewId = R.id.ivNvr9CutCh8Rec;
                    break;
                case 8:
                    viewId = R.id.ivNvr9CutCh9Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 12) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr12CutLandCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr12CutLandCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr12CutLandCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr12CutLandCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr12CutLandCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr12CutLandCh6Rec;
                    break;
                case 6:
                    viewId = R.id.ivNvr12CutLandCh7Rec;
                    break;
                case 7:
                    viewId = R.id.ivNvr12CutLandCh8Rec;
                    break;
                case 8:
                    viewId = R.id.ivNvr12CutLandCh9Rec;
                    break;
                case 9:
                    viewId = R.id.ivNvr12CutLandCh10Rec;
                    break;
                case 10:
                    viewId = R.id.ivNvr12CutLandCh11Rec;
                    break;
                case 11:
                    viewId = R.id.ivNvr12CutLandCh12Rec;
                    break;
                default:
                    break;
            }
        }
        else if (cut == 16) {
            switch (indexId) {
                case 0:
                    viewId = R.id.ivNvr16CutCh1Rec;
                    break;
                case 1:
                    viewId = R.id.ivNvr16CutCh2Rec;
                    break;
                case 2:
                    viewId = R.id.ivNvr16CutCh3Rec;
                    break;
                case 3:
                    viewId = R.id.ivNvr16CutCh4Rec;
                    break;
                case 4:
                    viewId = R.id.ivNvr16CutCh5Rec;
                    break;
                case 5:
                    viewId = R.id.ivNvr16CutCh6Rec;
                    break;
                case 6:
                    viewId = R.id.ivNvr16CutCh7Rec;
                    break;
                case 7:
                    viewId = R.id.ivNvr16CutCh8Rec;
                    break;
                case 8:
                    viewId = R.id.ivNvr16CutCh9Rec;
                    break;
                case 9:
                    viewId = R.id.ivNvr16CutCh10Rec;
                    break;
                case 10:
                    viewId = R.id.ivNvr16CutCh11Rec;
                    break;
                case 11:
                    viewId = R.id.ivNvr16CutCh12Rec;
                    break;
                case 12:
                    viewId = R.id.ivNvr16CutCh13Rec;
                    break;
                case 13:
                    viewId = R.id.ivNvr16CutCh14Rec;
                    break;
                case 14:
                    viewId = R.id.ivNvr16CutCh15Rec;
                    break;
                case 15:
                    viewId = R.id.ivNvr16CutCh16Rec;
                    break;
                default:
                    break;
            }
        }
        return viewId;
    }

    /**
     * num runs from 1 to 36; isVisualCh picks the ibSingleCh set over the ibAudioCh set. Any other
     * num gives 0.
     */
    private int getChannelResId(boolean isVisualCh, int num) {
        int id = 0;
        switch (num) {
            case 1:
                id = isVisualCh?R.id.ibSingleCh01:R.id.ibAudioCh01;
                break;
            case 2:
                id = isVisualCh?R.id.ibSingleCh02:R.id.ibAudioCh02;
                break;
            case 3:
                id = isVisualCh?R.id.ibSingleCh03:R.id.ibAudioCh03;
                break;
            case 4:
                id = isVisualCh?R.id.ibSingleCh04:R.id.ibAudioCh04;
                break;
            case 5:
                id = isVisualCh?R.id.ibSingleCh05:R.id.ibAudioCh05;
                break;
            case 6:
                id = isVisualCh?R.id.ibSingleCh06:R.id.ibAudioCh06;
                break;
            case 7:
                id = isVisualCh?R.id.ibSingleCh07:R.id.ibAudioCh07;
                break;
            case 8:
                id = isVisualCh?R.id.ibSingleCh08:R.id.ibAudioCh08;
                break;
            case 9:
                id = isVisualCh?R.id.ibSingleCh09:R.id.ibAudioCh09;
                break;
            case 10:
                id = isVisualCh?R.id.ibSingleCh10:R.id.ibAudioCh10;
                break;
            case 11:
                id = isVisualCh?R.id.ibSingleCh11:R.id.ibAudioCh11;
                break;
            case 12:
                id = isVisualCh?R.id.ibSingleCh12:R.id.ibAudioCh12;
                break;
            case 13:
                id = isVisualCh?R.id.ibSingleCh13:R.id.ibAudioCh13;
                break;
            case 14:
                id = isVisualCh?R.id.ibSingleCh14:R.id.ibAudioCh14;
                break;
            case 15:
                id = isVisualCh?R.id.ibSingleCh15:R.id.ibAudioCh15;
                break;
            case 16:
                id = isVisualCh?R.id.ibSingleCh16:R.id.ibAudioCh16;
                break;
            case 17:
                id = isVisualCh?R.id.ibSingleCh17:R.id.ibAudioCh17;
                break;
            case 18:
                id = isVisualCh?R.id.ibSingleCh18:R.id.ibAudioCh18;
                break;
            case 19:
                id = isVisualCh?R.id.ibSingleCh19:R.id.ibAudioCh19;
                break;
            case 20:
                id = isVisualCh?R.id.ibSingleCh20:R.id.ibAudioCh20;
                break;
            case 21:
                id = isVisualCh?R.id.ibSingleCh21:R.id.ibAudioCh21;
                break;
            case 22:
                id = isVisualCh?R.id.ibSingleCh22:R.id.ibAudioCh22;
                break;
            case 23:
                id = isVisualCh?R.id.ibSingleCh23:R.id.ibAudioCh23;
                break;
            case 24:
                id = isVisualCh?R.id.ibSingleCh24:R.id.ibAudioCh24;
                break;
            case 25:
                id = isVisualCh?R.id.ibSingleCh25:R.id.ibAudioCh25;
                break;
            case 26:
                id = isVisualCh?R.id.ibSingleCh26:R.id.ibAudioCh26;
                break;
            case 27:
                id = isVisualCh?R.id.ibSingleCh27:R.id.ibAudioCh27;
                break;
            case 28:
                id = isVisualCh?R.id.ibSingleCh28:R.id.ibAudioCh28;
                break;
            case 29:
                id = isVisualCh?R.id.ibSingleCh29:R.id.ibAudioCh29;
                break;
            case 30:
                id = isVisualCh?R.id.ibSingleCh30:R.id.ibAudioCh30;
                break;
            case 31:
                id = isVisualCh?R.id.ibSingleCh31:R.id.ibAudioCh31;
                break;
            case 32:
                id = isVisualCh?R.id.ibSingleCh32:R.id.ibAudioCh32;
                break;
            case 33:
                id = isVisualCh?R.id.ibSingleCh33:R.id.ibAudioCh33;
                break;
            case 34:
                id = isVisualCh?R.id.ibSingleCh34:R.id.ibAudioCh34;
                break;
            case 35:
                id = isVisualCh?R.id.ibSingleCh35:R.id.ibAudioCh35;
                break;
            case 36:
                id = isVisualCh?R.id.ibSingleCh36:R.id.ibAudioCh36;
                break;
            default:
                break;
        }
        return id;
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            LOG(TypeDefine.LL.V, "from HA web alert -> " + message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,null)
                    .show();
            result.confirm();
            return true;
        }
    }
}
