/*
 * Builds and drives the recording list shown in the left pane of the PlaybackHd screen. The
 * constructor wires the views and event buttons, then queryPBList starts a PlaybackTask that asks
 * the device's NetworkBk.cgi for one page of records. Its onPostExecute stores the reply in
 * strResult, and AppendItemToList turns the reply's lines into rows. Scrolling near the end
 * fetches the next page with the same EventId. Touching a row hands its time and channel to the
 * parent for playback, or to PlaybackSearch. Cloud devices on login method 3 first reopen a NATT
 * tunnel and are then queried through a loopback port.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;

import java.net.HttpURLConnection;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class PlaybackHd_List implements TypeDefine {
    public PlaybackHd parent;
    private Context mContext;
    private LiveOO device;

    private ImageView ivStartTime, ivChFilter;
    private LinearLayout llContentList, llEventBtns;

    private PlaybackTask playbackTask;
    /**
     * ChannelChecked is the applied channel filter sent with queries, and tmpChannelChecked holds
     * the dialog's unconfirmed choices. Both are allocated only when the device has more than one
     * video channel.
     */
    private boolean[] ChannelChecked, tmpChannelChecked;
    private boolean IsFilePlayback = false, SelectAllFlag = true;
    /**
     * ListIndex is the next free slot in llListItem, mPbStr and mPbCH. AllCount counts records
     * received since the last first-page query and locates the loading row. QueryCommand 0 asks
     * for a first page and 1 for the next one.
     */
    private int ListIndex = 0, wrapContent, matchParent, EventType = 0, QueryCommand = 0, AllCount = 0;
    private String strStartTime, strResult, EventId;

    // Event buttons shown in the bottom bar: 3000 = ER, 3001 = MR, 3002 = MT, 3003 = ALL
    private int[] PBListBtnDispArr = {3000, 3001, 3002};

    /**
     * Capacity of the per-row arrays, which ListIndex indexes across all pages of one listing.
     */
    private static final int MAX_ITEM_NUM = 2048;
    private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];
    private LinearLayout.LayoutParams buttonParams, A_ITEM, Z_ITEM, D_DIVIDER, C_ITEM;
    /**
     * ItemsPerPage is sent as list_num; a reply with fewer records marks the listing complete.
     */
    private int bbar_width = 0, bbar_height = 0, ItemsPerPage = 16;
    private Button btnPbALL, btnPbER, btnPbMR, btnPbMT;
    private ImageView ivDivider;
    private LinearLayout llRefresh;
    private float scale;
    private ScrollView svContentList;
    /**
     * LoadingFlag is true while a page request is pending, and AllLoadedFlag becomes true once a
     * short page arrives. Both gate the scroll-triggered paging.
     */
    private boolean touchEditFlag = false, LoadingFlag = true, AllLoadedFlag = false;
    /**
     * editSelectedIndex is the row under the current touch. tmpEditSelectedIndex is the last row
     * played, or -1 for none, and its highlight must be cleared before another row is marked.
     */
    private int editSelectedIndex = 0, tmpEditSelectedIndex = -1;
    private float TouchDownY = 0;
    private NattConnectTask nattConnectTask;
    private NATTJNILib mNATT;

    /**
     * Start time and channel of each row, keyed by the row's view id so a touch can be mapped back
     * to its record.
     */
    private String[] mPbStr = new String[MAX_ITEM_NUM];
    private int[] mPbCH = new int[MAX_ITEM_NUM];

    /**
     * The Context must be a PlaybackHd, because its device object and left-pane views are used
     * directly.
     */
    public PlaybackHd_List(Context context) {
        parent = (PlaybackHd) context;
        mContext = context;
        PelmetraLib.TranslateAnimation(parent, true);

        device = parent.o;
        // The NATT instance is only created for cloud devices, and the later NATT calls sit behind
        // IsCloud checks.
        if (device.IsCloud) {
            mNATT = NATTJNILib.getInstance(mContext);
        }

        strStartTime = null;
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.ivGoPbCalendar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GotoPlaybackCalendar(v);
            }
        });

        ivStartTime = (ImageView) findViewById(R.id.ivStartTime);
        ivChFilter = (ImageView) findViewById(R.id.ivChFilter);
        llContentList = (LinearLayout) findViewById(R.id.llContentList);
        llEventBtns = (LinearLayout) findViewById(R.id.llEventBtns);

        LOG("o.IsSupportRecordPath = " + device.IsSupportRecordPath + ", mac=" + device.MAC);
        if (device.IsSupportRecordPath) {
            // The stored download resolution has the form "WxH", so "800x600" gives width 800 and
            // height 600. A malformed value is logged and leaves the device's current size.
            String drWH = PelmetraLib.GetDeviceExtraDataPref(mContext, 1, device, "");
            LOG("drWH = " + drWH);
            if (!drWH.equals("")) {
                try {
                    device.PbDownResWidth = Integer.parseInt(drWH.split("x")[0], 10);
                    device.PbDownResHeight = Integer.parseInt(drWH.split("x")[1], 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ivStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showStartTime();
            }
        });
        // The channel filter exists only for multi-channel devices. Otherwise the filter icon is
        // collapsed to zero width and ChannelChecked stays null, so later uses are guarded by
        // VideoChNum > 1.
        if (device.VideoChNum > 1) {
            ivChFilter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogMultiSelectChFilter(true);
                }
            });
            ChannelChecked = new boolean[device.VideoChNum];
            tmpChannelChecked = new boolean[device.VideoChNum];
            // All channels start selected, matching SelectAllFlag's initial true, so the dialog's
            // neutral button first offers to clear all.
            Arrays.fill(ChannelChecked, true);

        } else {
            ivChFilter.getLayoutParams().width = 0;
            ivChFilter.requestLayout();
        }

        // prepareLayout must run before sc() and the shared layout params are used, since it sets
        // scale.
        prepareLayout();
        svContentList = (ScrollView) findViewById(R.id.svContentList);
        svContentList.setOnTouchListener(touchScrollView);

        ivDivider = new ImageView(mContext);
        ivDivider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
        // Child 0 of the list is a divider, and rows then follow as item-divider pairs.
        // AppendItemToList relies on this order to find the loading row.
        llContentList.addView(ivDivider, D_DIVIDER);

        // The loading row (spinner plus text) is one reusable view, appended at the list end while
        // more pages may exist.
        llRefresh = new LinearLayout(mContext);
        llRefresh.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar pb = new ProgressBar(mContext);
        pb.setId(902);
        C_ITEM = createParam(sc(24), sc(24));
        C_ITEM.setMargins(0, sc(2), 0, 0);
        C_ITEM.gravity = Gravity.TOP;
        llRefresh.addView(pb, C_ITEM);

        TextView temp = new TextView(mContext);
        temp.setId(903);
        temp.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));
        temp.setTextSize(18f);
        temp.setText(R.string.loading);
        temp.setSingleLine(true);
        C_ITEM = createParam(wrapContent, wrapContent);
        C_ITEM.setMargins(sc(6), 0, 0, 0);
        C_ITEM.gravity = Gravity.TOP;
        llRefresh.addView(temp, C_ITEM);
        llContentList.addView(llRefresh, Z_ITEM);

        // MobileEventBtns is a comma-separated list such as "ALL,ER,MR,MT"; when set it replaces PBListBtnDispArr
        if (device.MobileEventBtns != null) {
            LOG(LL.V, "MobileEventBtns=" + device.MobileEventBtns);
            // outArr is sized for the larger of the default button count and the token count, so
            // every recognised token fits. Unknown tokens are skipped without advancing i.
            int arrayNum = PBListBtnDispArr.length;
            String[] separated = device.MobileEventBtns.split(",");
            if (arrayNum < separated.length) {
                arrayNum = separated.length;
            }
            int[] outArr = new int[arrayNum];
            int i = 0;
            for (int j = 0; j < separated.length; j++) {
                if (separated[j].equals("ALL")) {
                    outArr[i++] = 3003;
                    // Having ALL in the list makes the first query cover every event type.
                    EventType = 3;
                } else if (separated[j].equals("ER")) outArr[i++] = 3000;
                else if (separated[j].equals("MR")) outArr[i++] = 3001;
                else if (separated[j].equals("MT")) outArr[i++] = 3002;
                else {
                    LOG(LL.E, "Unknown MobileEventBtns => " + separated[j]);
                    continue;
                }
            }
            // Only the recognised entries are kept: "ALL,ER,XX" yields i = 2 and the buttons
            // {3003, 3000}.
            PBListBtnDispArr = new int[i];
            for (int j = 0; j < i; j++) {
                PBListBtnDispArr[j] = outArr[j];
            }
        }

        // Buttons are 60 by 40 dp with a 2 dp margin on three sides, rounded to pixels. At density
        // 2 that is 120 by 80 px with 4 px margins.
        int IMAGE_WIDTH = (int) (60.0 * scale + 0.5);
        int IMAGE_HEIGHT = (int) (40.0 * scale + 0.5);
        int shadowSize = (int) (2.0 * scale + 0.5);
        buttonParams = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        buttonParams.setMargins(shadowSize, shadowSize, shadowSize, 0);

        for (int i = 0; i < PBListBtnDispArr.length; i++) {
            LOG(LL.V, "PBListBtnDispArr[" + i + "] => " + PBListBtnDispArr[i]);
            GenNewBBarButton(PBListBtnDispArr[i]);
        }

        LOG(LL.I, "strResult = " + strResult);
        // When no response is held yet, the list is cleared and a forced first-page query for the
        // current EventType is started.
        if (strResult == null) {
            llContentList.removeAllViews();
            SetQueryPbList(0, EventType, true);
        } else {
            AppendItemToList();
        }
    }

    private void LOG(LL lvl, String msg) {
        PelmetraLib.LOG(lvl, "PBList", msg);
    }

    private void LOG(String msg) {
        PelmetraLib.LOG(LL.D, "PBList", msg);
    }

    /**
     * Sets the density factor and the shared params: A_ITEM for record rows, Z_ITEM for the
     * loading row, and D_DIVIDER for 1 dp dividers.
     */
    private void prepareLayout() {
        scale = mContext.getResources().getDisplayMetrics().density;
        matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
        wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;

        A_ITEM = createParam(matchParent, wrapContent);
        A_ITEM.setMargins(sc(1), sc(5), 0, sc(3));

        Z_ITEM = createParam(wrapContent, sc(72));
        Z_ITEM.setMargins(sc(5), sc(5), sc(5), sc(5));
        Z_ITEM.gravity = Gravity.CENTER_HORIZONTAL;

        D_DIVIDER = createParam(matchParent, sc(1));
    }

    private void AppendItemToList() {
        try {
            LOG(LL.V, "AllCount = " + AllCount + ", child=" + llContentList.getChildCount());
            // The loading row sits after the leading divider and AllCount item-divider pairs, so
            // after 16 records it is child 33. It is removed here and re-added at the end if more
            // pages may remain.
            int NoRefreshChildIndex = AllCount * 2 + 1;
            if (NoRefreshChildIndex < llContentList.getChildCount()) {
                llContentList.removeViewAt(NoRefreshChildIndex);
            }

            String[] pb = strResult.split("\n");
            LOG(LL.V, "strResult = " + strResult);

            // A first-page reply carries three header lines, among them EVENT_ID=, before the
            // records; a next-page reply carries two. size is the number of record lines left.
            int offset = QueryCommand == 0 ? 3 : 2;
            int size = pb.length - offset;

            LOG(LL.V, "length = " + pb.length + ", count=" + size + ", LoadingFlag=" + LoadingFlag);
            // A page shorter than ItemsPerPage ends paging. With 16 per page, a first reply of 10
            // lines gives 7 records and sets AllLoadedFlag.
            if (size < ItemsPerPage) {
                AllLoadedFlag = true;
            }
            if (size > 0) {
                // Only a first page resets the row numbering and captures the EventId that
                // next-page queries send back as id.
                if (QueryCommand == 0) {
                    EventId = PelmetraLib.getCgiVal(strResult, "EVENT_ID=");
                    ListIndex = 0;
                }
                LOG(LL.V, "EventId=" + EventId);

                for (int i = offset; i < pb.length; i++) {
                    // Each record line is split on spaces: field 1 is the channel, and fields 2
                    // and 3 are the start date and time.
                    String[] val = pb[i].split(" ");

                    String Time1 = val[2] + " " + val[3];
                    // The second column shows "--" for devices without video channels or for
                    // records whose channel is -1. Such records later open PlaybackSearch instead
                    // of direct playback.
                    String Time2 = device.VideoChNum == 0 || val[1].equals("-1") ? "--" : val[1];

                    mPbStr[ListIndex] = val[2] + " " + val[3];
                    mPbCH[ListIndex] = Integer.parseInt(val[1], 10);

                    View view = View.inflate(mContext, R.layout.device_pb_list_item_simple, null);
                    llListItem[ListIndex] = (LinearLayout) view.findViewById(R.id.llListItem);
                    TextView tvListTitle1 = (TextView) view.findViewById(R.id.tvListTitle1);
                    TextView tvListTitle2 = (TextView) view.findViewById(R.id.tvListTitle2);

                    // The row's id is its ListIndex, which contentTouchDown and applyPlaybackItem
                    // use to find the row and its stored time and channel.
                    llListItem[ListIndex].setId(ListIndex);
                    llListItem[ListIndex].setOnTouchListener(touchContentToPlay);

                    tvListTitle1.setText(Time1);
                    tvListTitle2.setText(Time2);
                    llContentList.addView(view, A_ITEM);

                    ivDivider = new ImageView(mContext);
                    ivDivider.setBackgroundResource(R.drawable.device_item_divider);
                    llContentList.addView(ivDivider, D_DIVIDER);
                    ListIndex++;
                }
            } else {
                // An empty first page means no recordings, so a toast is shown and the whole list,
                // loading row included, is cleared. An empty next page leaves the rows in place.
                if (QueryCommand == 0) {
                    PelmetraLib.showToast(mContext, R.string.noRecData);
                    llContentList.removeAllViews();
                }
                Log.e("Live", "No rec data!!!");
            }

            AllCount += size;
            // Clearing LoadingFlag re-enables scroll-triggered paging.
            LoadingFlag = false;
            if (!AllLoadedFlag) llContentList.addView(llRefresh, Z_ITEM);
        } catch (Exception e) {
            Log.e("KKK", "AppendItemToList E=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Entry point for list queries. Event type 4 is ignored, and a query runs only when the type
     * changes, a next page is requested or forceQuery is set, so pressing the already active
     * button does nothing.
     */
    private void SetQueryPbList(int QueryCmd, int eventTyp, boolean forceQuery) {
        if (eventTyp == 4) return;
        QueryCommand = QueryCmd;
        if (EventType != eventTyp || QueryCommand != 0 || forceQuery) {
            EventType = eventTyp;
            queryPBList();
        }
    }

    /**
     * Adds one bottom-bar button for a display code. Each click asks for a first page of its event
     * type (ER 0, MR 1, MT 2, ALL 3), and unknown codes add nothing.
     */
    private void GenNewBBarButton(int cmd) {
        switch (cmd) {
            case 3003:
                btnPbALL = new Button(mContext);
                btnPbALL.setLayoutParams(buttonParams);
                btnPbALL.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SetQueryPbList(0, 3, false);
                    }
                });
                btnPbALL.setBackgroundResource(R.drawable.device_pblist_all_e);
                llEventBtns.addView(btnPbALL);
                break;
            case 3000:
                btnPbER = new Button(mContext);
                btnPbER.setLayoutParams(buttonParams);
                btnPbER.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SetQueryPbList(0, 0, false);
                    }
                });
                btnPbER.setBackgroundResource(EventType == 0 ? R.drawable.device_pblist_er_e : R.drawable.device_pblist_er);
                llEventBtns.addView(btnPbER);
                break;
            case 3001:
                btnPbMR = new Button(mContext);
                btnPbMR.setLayoutParams(buttonParams);
                btnPbMR.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SetQueryPbList(0, 1, false);
                    }
                });
                btnPbMR.setBackgroundResource(R.drawable.device_pblist_mr);
                llEventBtns.addView(btnPbMR);
                break;
            case 3002:
                btnPbMT = new Button(mContext);
                btnPbMT.setWidth(bbar_width);
                btnPbMT.setHeight(bbar_height);
                btnPbMT.setLayoutParams(buttonParams);
                btnPbMT.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SetQueryPbList(0, 2, false);
                    }
                });
                btnPbMT.setBackgroundResource(R.drawable.device_pblist_mt);
                llEventBtns.addView(btnPbMT);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the button of the current EventType as active and the others inactive. The null checks
     * cover buttons left out by the device's button list.
     */
    private void showPbListBtnEn() {
        if (btnPbALL != null)
            btnPbALL.setBackgroundResource(!IsFilePlayback && EventType == 3 ? R.drawable.device_pblist_all_e : R.drawable.device_pblist_all);
        if (btnPbER != null)
            btnPbER.setBackgroundResource(!IsFilePlayback && EventType == 0 ? R.drawable.device_pblist_er_e : R.drawable.device_pblist_er);
        if (btnPbMR != null)
            btnPbMR.setBackgroundResource(!IsFilePlayback && EventType == 1 ? R.drawable.device_pblist_mr_e : R.drawable.device_pblist_mr);
        if (btnPbMT != null)
            btnPbMT.setBackgroundResource(!IsFilePlayback && EventType == 2 ? R.drawable.device_pblist_mt_e : R.drawable.device_pblist_mt);
    }

    private class PlaybackTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Builds the search URL from shared fields read at run time. The command and list type
         * come from QueryCmdArr and EventTypeArr, indexed by QueryCommand and EventType. Any
         * exception yields null.
         */
        @Override
        protected String doInBackground(Integer... cmds) {
            try {
                String power = "power";
                // Supervisor accounts use the supervisor CGI path instead of the power path.
                if (device.SuperFlag) power = "supervisor";
                String uri = "http://" + device.URI + "/cgi-bin/" + power + "/NetworkBk.cgi";
                uri += "?action=query&type=search_list&list_mode=calendar&hdd_num=255&list_num=" + ItemsPerPage;
                uri += "&command=" + QueryCmdArr[QueryCommand];
                uri += "&list_type=" + EventTypeArr[EventType];

                // Every slash, colon and space in the start time becomes %20, so the device
                // receives the time's fields separated by encoded spaces.
                if (strStartTime != null && !strStartTime.equals("")) {
                    uri += "&start_time=" + strStartTime.replace("/", "%20").replace(":", "%20").replace(" ", "%20");
                }
                if (QueryCommand != 0) {
                    // Next-page queries must name the listing they continue.
                    uri += "&id=" + EventId;
                }

                if (device.VideoChNum > 1) {
                    // Selected channels are sent one-based and %20-separated, so channels 1 and 3
                    // give "1%203%20". With none checked the parameter is left out.
                    String chStr = "";
                    for (int j = 0; j < ChannelChecked.length; j++) {
                        if (ChannelChecked[j]) {
                            chStr += (j + 1) + "%20";
                        }
                    }
                    if (!chStr.equals("")) uri += "&channel=" + chStr;
                }

                LOG("PlaybackTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, device.LoginAuth, device);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Runs on the UI thread. A timeout status from the last request takes precedence, and a
         * null or error reply shows an address error. Otherwise the reply is kept and its rows are
         * appended.
         */
        @Override
        protected void onPostExecute(String strResponse) {
            try {
                LOG(LL.I, "PlaybackTask tmpResult=" + strResponse);
                if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
                } else {
                    if (strResponse == null || PelmetraLib.isErrNoToast(strResponse)) {
                        PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.errIPAdd);
                    } else {
                        strResult = strResponse;
                        AppendItemToList();
                    }
                }
            } catch (Exception ex) {
                PelmetraLib.showAlertDialogOK(mContext, mContext.getString(R.string.error), ex.toString());
            }
        }
    }

    /**
     * Starts a query for the current QueryCommand and EventType. For a first page it resets paging
     * state and rebuilds the list as the divider plus the loading row, and it resets
     * tmpEditSelectedIndex because the old rows are gone.
     */
    private void queryPBList() {
        IsFilePlayback = false;
        showPbListBtnEn();

        ivStartTime.setVisibility(View.VISIBLE);
        if (device.VideoChNum > 1) ivChFilter.setVisibility(View.VISIBLE);
        LOG(LL.V, "queryPBList() QueryCommand=" + QueryCommand);

        if (QueryCommand == 0) {
            AllCount = 0;
            AllLoadedFlag = false;
            tmpEditSelectedIndex = -1;
            llContentList.removeAllViews();
            llContentList.addView(ivDivider, D_DIVIDER);
            llContentList.addView(llRefresh, Z_ITEM);
        }

        // For a cloud device on login method 3, the old tunnel for this uuid is closed. The new
        // connect starts 200 ms later through waitNattCloseHandler.
        if (device.IsCloud && device.LoginMethod == 3) {
            LOG(LL.V, "go natt task...");
            mNATT.closeNATSocketForHostName(device.co.uuid);
            waitNattCloseHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            LOG(LL.V, "go playback task...");
            playbackTask = new PlaybackTask();
            PelmetraLib.executeAsyncTask(playbackTask, new Integer[]{0});
        }
    }

    /**
     * The handler runs on the thread that created it, so the connect task is started from there
     * once the delay expires.
     */
    Handler waitNattCloseHandler = new Handler() {
        public void handleMessage(Message msg) {
            nattConnectTask = new NattConnectTask();
            PelmetraLib.executeAsyncTask(nattConnectTask, new Integer[]{0});
        }
    };

    private class NattConnectTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Runs the blocking NATT connect off the UI thread. "OK" tells onPostExecute it succeeded,
         * and null reports any failure.
         */
        @Override
        protected String doInBackground(Integer... cmds) {
            try {
                LOG(LL.I, "NattConnectTask NattLiveConnect()...");
                if (NattLiveConnect() == 0) return "OK";
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "NattConnectTask doInBackground()", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            // After a connect, the device is re-addressed to the tunnel's virtual port on
            // 127.0.0.1. The following PlaybackTask and later requests then go through the tunnel.
            if (strResponse != null) {
                String localIP = "127.0.0.1";
                String mvPort = "" + mNATT.GetVirtualServerPortForHostName();

                device.URI = localIP + ":" + mvPort;
                device.IP = localIP;
                device.Port = mvPort;
                device.NATT_EN = true;
                device.LoginMethod = 3;
                LOG(LL.W, "NATT ok then Re-login to => " + device.URI);

                playbackTask = new PlaybackTask();
                PelmetraLib.executeAsyncTask(playbackTask, new Integer[]{0});
            } else {
                PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.disConn);
            }
        }
    }

    /**
     * Opens a NATT connection to the device's uuid with the push token id. A null token fails at
     * once. NATT error numbers 15, 51 and 17 map to -5, -6 and -11, and any other failure maps to
     * -999.
     */
    private int NattLiveConnect() {
        // 0: ok, -5 / -6 / -11: known NATT errors, -999: no token or other failure
        final String tokenId = PelmetraLib.GetPushTokenId(mContext);
        if (tokenId == null) {
            LOG(LL.E, "NattLiveConnect() TokenID is null.");
            return -999;
        }

        // device.co.Port must be numeric. A parse failure throws into NattConnectTask, which logs
        // it and reports disconnection.
        int port = Integer.parseInt(device.co.Port);
        int nConnectType = device.NATT_TRY_CONNECTION_TYPE;
        String szHostName = device.co.uuid;
        // Falls back to a fixed server host when no server is configured.
        String szServerIp = device.co.natt_server.equals("") ? "natt-server.example" : device.co.natt_server;
        String szUsrName = "";
        String szUsrPwd = "";

        LOG(LL.W, "call HostNameConnect()...");
        if (mNATT.hostNameConnect(szHostName, port, tokenId, nConnectType, szServerIp, 0, szUsrName, szUsrPwd, device.IsQRCode) == 1) {
            LOG("HostNameConnect ok! connect type: " + mNATT.nLastConenctedType + " Port: " + mNATT.nConnedtedPort);
            // Recording the target host name lets GetVirtualServerPortForHostName report the port
            // that onPostExecute later uses.
            mNATT.szTargetHostName = szHostName;
            LOG("GetVirtualServerPortForHostName() get port: " + mNATT.GetVirtualServerPortForHostName() + " for hostmane: " + mNATT.szTargetHostName);
            return 0;
        } else {
            LOG(LL.W, "NATT HostNameConnect() failed! err:(" + mNATT.errNo + ") " + mNATT.errString);
            if (mNATT.errNo == 15) return -5;
            if (mNATT.errNo == 51) return -6;
            if (mNATT.errNo == 17) return -11;
        }
        return -999;
    }

    /**
     * Passes the current start time and resolution choice through PlaybackStartTime's static
     * fields, then opens it with request code 1. The chosen time comes back through
     * reloadStartTime.
     */
    private void showStartTime() {
        PlaybackStartTime.StartTime = strStartTime;

        // iPbDownRes is 1 when the download width is 2592 and 0 for any other width. It is -1 when
        // record path is unsupported.
        PlaybackStartTime.iPbDownRes = (device.IsSupportRecordPath ? (device.PbDownResWidth == 2592 ? 1 : 0) : -1);

        Intent intent = new Intent().setClass(parent, PlaybackStartTime.class);
        parent.startActivityForResult(intent, 1);
    }

    /**
     * With alreadyShow true, the applied selection is copied into tmpChannelChecked. With false,
     * the dialog re-shows the pending choices, as after select or clear all. Cancel leaves
     * ChannelChecked untouched.
     */
    private void dialogMultiSelectChFilter(boolean alreadyShow) {
        try {
            int i;
            final CharSequence[] itemlist = new CharSequence[device.VideoChNum];
            for (i = 0; i < device.VideoChNum; i++) itemlist[i] = "CH" + (i + 1);

            if (alreadyShow) System.arraycopy(ChannelChecked, 0, tmpChannelChecked, 0, device.VideoChNum);
            PelmetraLib.NewAlertDialogBuilder(mContext).setTitle(R.string.channel).setMultiChoiceItems(itemlist, tmpChannelChecked, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                    tmpChannelChecked[whichButton] = isChecked;
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).setNeutralButton(SelectAllFlag ? R.string.clearAll : R.string.selectAll, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SetAllSelectChFilter();
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ApplySelectChFilter();
                }
            }).show();
        } catch (RuntimeException e) {
            PelmetraLib.ELog(mContext, "dialogMultiSelectChFilter()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "dialogMultiSelectChFilter()", e);
        }
    }

    /**
     * Toggles between selecting and clearing all pending channels, then reopens the dialog, whose
     * neutral label follows SelectAllFlag.
     */
    private void SetAllSelectChFilter() {
        SelectAllFlag = !SelectAllFlag;
        Arrays.fill(tmpChannelChecked, SelectAllFlag);
        dialogMultiSelectChFilter(false);
    }

    /**
     * Applies the pending choices and requeries from the first page only if at least one channel
     * is checked. With none, the dialog reopens offering select all and a toast is shown.
     */
    private void ApplySelectChFilter() {
        boolean allChDeselect = true;
        for (boolean aTmpChannelChecked : tmpChannelChecked) {
            if (aTmpChannelChecked) {
                allChDeselect = false;
                break;
            }
        }
        if (!allChDeselect) {
            System.arraycopy(tmpChannelChecked, 0, ChannelChecked, 0, device.VideoChNum);
            SetQueryPbList(0, EventType, true);
        } else {
            SelectAllFlag = false;
            dialogMultiSelectChFilter(false);
            PelmetraLib.showToast(mContext, R.string.NoItemSel);
        }
    }

    /**
     * Row touch handling: down highlights the row and up plays it. Cancel sets touchEditFlag and
     * falls through, so the row is released without playing. Returning true keeps the row
     * receiving the gesture.
     */
    private View.OnTouchListener touchContentToPlay = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        contentTouchDown(v.getId());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchEditFlag = true;
                        // falls through to release the item without playing it
                    case MotionEvent.ACTION_UP:
                        contentTouchUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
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
     * i is the row's view id, equal to its slot in llListItem. Each new touch clears
     * touchEditFlag.
     */
    private void contentTouchDown(int i) {
        try {
            llListItem[i].setBackgroundColor(mContext.getResources().getColor(R.color.lightblue));
            touchEditFlag = false;
            editSelectedIndex = i;
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "contentTouchDown(" + i + ")", e);
        }
    }

    /**
     * While the parent is still connecting a playback, the tap is ignored. The row's highlight is
     * dropped unless it is the row already playing.
     */
    private void contentTouchUp() {
        try {
            if (parent.PbLibConnecting) {
                if (tmpEditSelectedIndex != editSelectedIndex) {
                    llListItem[editSelectedIndex].setBackgroundColor(Color.TRANSPARENT);
                }
                return;
            }
            // Only one row keeps the played highlight: the previous one is cleared before the new
            // index is remembered.
            if (tmpEditSelectedIndex >= 0) llListItem[tmpEditSelectedIndex].setBackgroundColor(Color.TRANSPARENT);
            tmpEditSelectedIndex = editSelectedIndex;

            if (touchEditFlag) {
                llListItem[editSelectedIndex].setBackgroundColor(Color.TRANSPARENT);
            } else {
                llListItem[editSelectedIndex].setBackgroundColor(mContext.getResources().getColor(R.color.item_down_light_gray));
                applyPlaybackItem(editSelectedIndex);
            }
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "contentTouchUp()", e);
        }
    }

    /**
     * position is a row index. The row's stored start time must contain a slash after the first
     * character, or nothing happens.
     */
    private void applyPlaybackItem(int position) {
        String starTime = "";
        int chVal = 1;

        if (!IsFilePlayback && position >= 0 && mPbCH != null) {
            chVal = mPbCH[position];
            starTime = mPbStr[position];
            if (starTime == null || starTime.indexOf("/") < 1) return;
        }

        // Records with channel -1 open PlaybackSearch (request code 2) at that time on channel 1.
        // Other records play directly, with channels below 1 treated as channel 1.
        if (!IsFilePlayback && chVal == -1) {
            PlaybackSearch.o = device;
            PlaybackSearch.StartTime = starTime;
            PlaybackSearch.EndTime = "";
            PlaybackSearch.VideoChannel = 1;
            PlaybackSearch.SelectedIndex = PlaybackHd.SelectedIndex;

            Intent intent = new Intent().setClass(parent, PlaybackSearch.class);
            parent.startActivityForResult(intent, 2);
        } else {
            PlaybackHd.VideoChannel = (chVal < 1) ? 1 : chVal;
            parent.GoDownloadPlay(starTime, null, false);
        }
    }

    /**
     * Requests the next page of the current listing. LoadingFlag is set first, so the second
     * delayed check and further drags cannot start another request.
     */
    private void GetPushEvent() {
        LoadingFlag = true;
        QueryCommand = 1;
        playbackTask = new PlaybackTask();
        PelmetraLib.executeAsyncTask(playbackTask, new Integer[]{0});
    }

    Handler touchMoveHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Loads the next page only when the loading row's bottom is less than 72 dp below the
            // visible bottom. At density 2, a row bottom of 2000 px with view height 800 and
            // scroll 1100 gives diff 100. That is below 144, so a page is fetched.
            if (!AllLoadedFlag && !LoadingFlag) {
                int diff = llRefresh.getBottom() - (svContentList.getHeight() + svContentList.getScrollY());
                if (diff < sc(72)) {
                    GetPushEvent();
                } else {
                    LOG(LL.W, "diff=" + diff + "  < " + sc(72) + "  no call!!!");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The first MOVE records a reference y, where 0 means none yet, and up or cancel resets it. A
     * later move more than 10 px upward triggers two checks, 200 ms and 600 ms later. Returning
     * false leaves scrolling to the ScrollView.
     */
    private View.OnTouchListener touchScrollView = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        TouchDownY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (TouchDownY == 0) {
                            TouchDownY = event.getY();
                        } else {
                            if (!AllLoadedFlag && !LoadingFlag) {
                                if ((TouchDownY - event.getY()) > 10) {
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                Thread.sleep(200);
                                                touchMoveHandler.sendEmptyMessage(0);
                                                Thread.sleep(400);
                                                touchMoveHandler.sendEmptyMessage(0);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                LOG(LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
            return false;
        }
    };

    private LinearLayout.LayoutParams createParam(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    /**
     * Converts dp to pixels with rounding: at density 1.5, sc(24) is 36 and sc(72) is 108. It
     * needs scale from prepareLayout; before that it returns 0.
     */
    private int sc(int pixels) {
        try {
            return (int) (pixels * scale + 0.5f);
        } catch (RuntimeException e) {
            PelmetraLib.ELog(mContext, " sc()", e);
            return pixels;
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, " sc()", e);
            return pixels;
        }
    }

    /**
     * Makes the first checked channel the parent's VideoChannel. It then opens PlaybackSearch in
     * no-calendar mode, or the parent's calendar otherwise.
     */
    public void GotoPlaybackCalendar(View v) {
        try {
            if (device.VideoChNum > 1) {
                for (int j = 0; j < ChannelChecked.length; j++) {
                    if (ChannelChecked[j]) {
                        PlaybackHd.VideoChannel = j + 1;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (PlaybackList.NoCalendarMode) {
            PlaybackSearch.o = device;
            PlaybackSearch.StartTime = strStartTime;
            PlaybackSearch.EndTime = "";
            PlaybackSearch.VideoChannel = 1;
            PlaybackSearch.SelectedIndex = PlaybackHd.SelectedIndex;

            Intent intent = new Intent().setClass(parent, PlaybackSearch.class);
            parent.startActivityForResult(intent, 2);
        } else {
            parent.GoPbCalendar();
        }
    }

    /**
     * Views are looked up in the parent's left pane.
     */
    private View findViewById(int ID) {
        return parent.findLeftViewById(ID);
    }

    /*********************************** *(^w^)y* ***********************************
     * Called with the start time picked in PlaybackStartTime; also stores the chosen download resolution.
     */
    public void reloadStartTime(String startTime) {
        // The forced query at the end of this method sends this start time.
        strStartTime = startTime;

        LOG(LL.I, "reloadStartTime iPbDownRes=" + PlaybackStartTime.iPbDownRes);
        if (PlaybackStartTime.iPbDownRes >= 0) {
            LOG(LL.E, "reloadStartTime o.PbDownResWidth=" + device.PbDownResWidth);

            // Choice 0 switches a 2592-wide setting to 800x600, and choice 1 switches any other
            // width to 2592x1944. Each change is saved to the device's extra preferences; nothing
            // is saved when the choice already matches.
            if (PlaybackStartTime.iPbDownRes == 0 && device.PbDownResWidth == 2592) {
                device.PbDownResWidth = 800;
                device.PbDownResHeight = 600;
                PelmetraLib.SetDeviceExtraDataPref(mContext, 1, device);
                LOG(LL.E, "00000 >>>>> o.PbDownResWidth=" + device.PbDownResWidth);
            } else if (PlaybackStartTime.iPbDownRes == 1 && device.PbDownResWidth != 2592) {
                device.PbDownResWidth = 2592;
                device.PbDownResHeight = 1944;
                PelmetraLib.SetDeviceExtraDataPref(mContext, 1, device);
                LOG(LL.E, ">>>>> >>>>> o.PbDownResWidth=" + device.PbDownResWidth);
            }
        }

        // A new start time always restarts the listing from its first page.
        SetQueryPbList(0, EventType, true);
    }

    /***************************** *(^w^)y* *****************************
     * 在退出 PB LIB 畫面的時候釋放登入的 NATT 暫存
     *********************************************************************/
    public void onDestroy() {
        // Only cloud devices on login method 3 have a tunnel to close.
        if (device != null && device.IsCloud && device.LoginMethod == 3) {
            if (mNATT != null) {
                int r = mNATT.closeNATSocketForHostName(device.co.uuid);
                LOG(LL.I, "mNATT.close()... r=" + r + ", uuid=" + device.co.uuid);
            }
        }
    }

    /**
     * Finishes the parent screen. The parent's rightFinish runs first, then the NATT socket is
     * released and the exit animation set before parent.finish.
     */
    public void finish() {
        parent.rightFinish();
        onDestroy();
        PelmetraLib.TranslateAnimation(parent, false);
        parent.finish();
    }
}
