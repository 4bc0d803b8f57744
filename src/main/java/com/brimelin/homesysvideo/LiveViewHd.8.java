package com.brimelin.homesysvideo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetra.widget.DraggableGridViewPager;
import java.util.HashMap;

public class LiveViewHd implements TypeDefine {

    /**
     * Also returned by addGridOO to mean no free grid.
     */
    public int HD_GRID_NUM = 4;

    public DraggableGridViewPager HdLiveBox;
    private ImageButton ibPtzControl;
    public RelativeLayout rlPtzSetupBar;

    public DeviceList parent;
    public int deviceId = 0;

    private boolean firstDrawFlag = true;
    public boolean IsAnimating = false;
    public boolean DisConnFlag = false;
    public int PanelWidth = 0;
    public int PanelHeight = 0;
    private int ScreenHeight = 0;

    public View[] myGridView;
    private HashMap<Integer, LiveOO> myGridOO;
    /**
     * Indexed as [devId][tile index].
     */
    public boolean[][] bNvrCutProgress;    // 細分鏡頭 連線中

    public boolean MultiCutShowFlag  = false;
    public boolean SingleChShowFlag  = false;
    public boolean AudioChShowFlag   = false;
    public boolean PtzControlShowFlag = false;
    public boolean PtzSetupShowFlag = false;
    public boolean DevInfoFlag = false;

    public LiveOO ko;
    public boolean NvrPtzSwipeForDPTZ = false;
    public boolean ScaleFullFlag = true;    // 全螢幕

    public int[] PtzBtnArr;

    public int[] LiveRec = new int[36];    // 網路錄影
    public boolean CareLiveRecord = false;
    public boolean LiveRecEdit = false;

    public boolean AudioNvrCheckEdit = false;
    public boolean IPCamAudioOpen = false;

    private Handler getPanelSizeHandler = new Handler() {
        public void handleMessage(Message msg) {
            getPanelSize();
            super.handleMessage(msg);
        }
    };

    public LiveViewHd_Live mLive;
    public LiveViewHdUI_Lib mUI;

    /* - - - - - - - - - - - - - - - -
	 * 顯示PTZ按鈕操作
	 * - - - - - - - - - - - - - - - */
    public void checkPtzControlBtns(int ch) {
        LiveOO o = ko;
        LOG(TypeDefine.LL.V, "checkPtzControlBtns("+ch+") o.myQuickPtzOn="+o.myQuickPtzOn);

        // Disable the button first so an open PTZ panel closes before its buttons are rebuilt.
        setPtzControlPanel(false);
        NvrPtzSwipeForDPTZ = false;

        initPtzBtnArr();

        // ch is 1-based and indexes the flag arrays as ch-1. NVR buttons come from
        // setNvrPtzControlBtns.
        if (!o.IsNVR && ch <= o.VideoChNum) {
            int count = 0;
            int[] tmpArr = new int[30];
            try {
                if (o.IsSupportFrameRateControl)
                    tmpArr[count++] = 2030;

                if (o.IsIndep && o.IsSupportRecordPath)
                    tmpArr[count++] = 2028;

                if (o.myPtzDPTZ || (o.myPtzPan != null && o.myPtzPan.length > 0 && o.myPtzPan[ch-1])
                        || (o.myPtzZoom != null && o.myPtzZoom.length > 0 && o.myPtzZoom[ch-1])
                        || (o.myPtzEPTZ != null && o.myPtzEPTZ.length > 0 && o.myPtzEPTZ[ch-1]))
                    tmpArr[count++] = 2026;

                for (int i=0; i < DefaultBBarBtnDispArr.length; i++) {
                    if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[i], ch, o))
                        tmpArr[count++] = DefaultBBarBtnDispArr[i];
                }

                // a.EZUM
                if (o.myEZum != null && o.myEZum.length > 0 && o.myEZum[ch-1] != null) {
                    tmpArr[count++] = 2031;
                    tmpArr[count++] = 2032;
                    // The items value is comma-separated, and each item's name is the text before
                    // the first ';'. For example, "Day&Night;a,Color;b" adds 2033 and then 2037.
                    // Names are matched ignoring case, and unknown names add nothing.
                    String[] Ezum = PelmetraLib.getCgiVal(o.myEZum[ch-1],"Ezum.CH"+ch+".items=").split(",");
                    for (int i=0; i < Ezum.length; i++) {
                        String item = Ezum[i].split(";")[0];    // [0]:item
                        if(item.equalsIgnoreCase("Day&Night"))
                            tmpArr[count++] = 2033;
                        else
                        if(item.equalsIgnoreCase("Lighting Control"))
                            tmpArr[count++] = 2034;
                        else
                        if(item.equalsIgnoreCase("Noise Reduction"))
                            tmpArr[count++] = 2035;
                        else
                        if(item.equalsIgnoreCase("Optical"))
                            tmpArr[count++] = 2036;
                        else
                        if(item.equalsIgnoreCase("Color"))
                            tmpArr[count++] = 2037;
                        else
                        if(item.equalsIgnoreCase("Image Enhance"))
                            tmpArr[count++] = 2038;
                    }
                }
            }
            catch (Exception e) {
                // A failure partway through, such as ch-1 being past the end of a flag array,
                // keeps the buttons gathered before it, because count is used below.
                LOG(TypeDefine.LL.W, "e="+e.toString());
                e.printStackTrace();
            }

            LOG(TypeDefine.LL.V, "PTZ button count="+count);
            // With no buttons, PtzBtnArr is not replaced here and keeps whatever initPtzBtnArr
            // left.
            if (count > 0) {
                int[] arr = new int[count];
                for (int i=0; i < count; i++)
                    arr[i] = tmpArr[i];
                PtzBtnArr = arr;
            }
        }

        if (PtzBtnArr != null)
            setPtzControlPanel(true);
    }



    //  -  -  -  -  -  -  -  -  -  -  -  -  -
    public void setNvrPtzControlBtns(int ch, LiveOO o) {
        this.ko = o;
        LOG(TypeDefine.LL.D, "setNvrPtzControlBtns("+ch+") o.ch="+o.NvrSingleCh+" o.BBarBtnDispArr="+o.BBarBtnDispArr);
        int count = 0;
        int[] tmpArr = new int[48];

        try {
            if (o.IsSupportFrameRateControl)
                tmpArr[count++] = 2030;
            // On NVR, 2028 is always added, with no IsIndep or record-path check.
            tmpArr[count++] = 2028;

            // DPTZ forces pan, tilt and zoom on in o itself, and the swipe mode is set only if
            // none was already on. A repeat call with the same o finds them true and leaves
            // NvrPtzSwipeForDPTZ as it was, since this method never clears it.
            if (o.myPtzDPTZ) {
                if (!o.myPtzPan[0] && !o.myPtzTilt[0] && !o.myPtzZoom[0]) {
                    NvrPtzSwipeForDPTZ = true;
                }
                o.myPtzPan[0] = true;
                o.myPtzTilt[0] = true;
                o.myPtzZoom[0] = true;
                tmpArr[count++] = 2026;
            }
            else if (o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0] || o.myPtzEPTZ[0])
                tmpArr[count++] = 2026;

            // A device-supplied list is copied as is, without isShowPtzButton filtering. Only the
            // default list is filtered, and always with channel 1.
            if (o.BBarBtnDispArr == null) {
                for (int i=0; i < DefaultBBarBtnDispArr.length; i++) {
                    if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[i], 1, o)) {
                        LOG(TypeDefine.LL.V, "tmpArr["+count+"] = "+DefaultBBarBtnDispArr[i]);
                        tmpArr[count++] = DefaultBBarBtnDispArr[i];
                    }
                }
            }
            else {
                for (int i=0; i < o.BBarBtnDispArr.length; i++, count++) {
                    tmpArr[count] = o.BBarBtnDispArr[i];
                    LOG(TypeDefine.LL.V, "o.BBarBtnDispArr["+i+"] = "+o.BBarBtnDispArr[i]);
                }
            }
            // Any exception above skips this, so PtzBtnArr and the panel state stay unchanged.
            int[] arr = new int[count];
            for (int i=0; i < count; i++)
                arr[i] = tmpArr[i];
            PtzBtnArr = arr;
            setPtzControlPanel(true);
        }
        catch (Exception e) {
            LOG(TypeDefine.LL.E, "e="+e.toString());
            e.printStackTrace();
        }
    }

    public void setPtzControlPanel(boolean b) {
        LOG(TypeDefine.LL.V, ">>>>> setPtzControlPanel("+b+") PtzControlShowFlag="+PtzControlShowFlag);
        ibPtzControl.setEnabled(b);
        // The flag is cleared before showPtzControlPanel runs. In this branch the icon is not
        // changed here.
        if (!b && PtzControlShowFlag) {
            PtzControlShowFlag = false;
            showPtzControlPanel();
        }
        else
            ibPtzControl.setImageResource(b ? R.drawable.live_ptz : R.drawable.live_ptz_d);
    }

    //  -  -  -  -  -  -  -  -  -  -  -  -  -

    private interface AnimCallback {
        void onAminEnd(int btnIndex, int ptzBtnIndex);
    }

    private AnimCallback acb;
    private void startAnimationBC(final int btnIndex, final int IdAnimation, final View v, View panel, final int ptzBtnIndex) {
        LOG(TypeDefine.LL.V, "startAnimationBC() v="+v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
        v.setVisibility(View.VISIBLE);
        Animation am = AnimationUtils.loadAnimation(parent, IdAnimation);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LOG(TypeDefine.LL.D, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
                // acb must be set before any animation ends. The indices are passed through
                // unchanged.
                acb.onAminEnd(btnIndex, ptzBtnIndex);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(am);
    }

    //  -  -  -  -  -  -  -  -  -  -  -  -  -
    private void checkPanels(int excepNo) {
        if (excepNo != 2) {
            if (MultiCutShowFlag) {
                MultiCutShowFlag = false;
                showMultiCutPanel();
            }
        }
        if (excepNo != 3) {
            if (SingleChShowFlag) {
                SingleChShowFlag = false;
                showSingleChPanel();
            }
        }
        if (excepNo != 4) {
            // The NVR audio check editor is closed before the plain audio panel is considered.
            if (AudioNvrCheckEdit) {
                clickNvrAudioCheck();
            }
            else
            if (AudioChShowFlag) {
                AudioChShowFlag = false;
                // ko must be set here.
                if (ko.IsIPCam) {
                    IPCamAudioOpen = false;
                    showIPCamAudioPanel();
                }
                else {
                    showAudioChPanel();
                }
            }
        }
        if (excepNo != 5 && PtzControlShowFlag) {
            PtzControlShowFlag = false;
            showPtzControlPanel();
        }
        PtzSetupShowFlag = false;
        rlPtzSetupBar.setVisibility(View.INVISIBLE);

        if (DevInfoFlag) {
            clickDevInfo();
        }
        if (excepNo != 7) {
            if (LiveRecEdit) {
                LiveRecordBtnShow(false);
            }
        }
    }

    //  -  -  -  -  -  -  -  -  -  -  -  -  -

    private boolean getHasAudio() {
        for (int i=0; i < mLive.bConnOK.length; i++) {
            // Standby grids are ignored even when connected.
            if (mLive.bConnOK[i] && !mLive.bStandBy[i]) {    // 略過待命
                LiveOO o = getLiveOO(i);
                if (o != null && o.AudioEnable.equals("true"))
                    return true;
            }
        }
        return false;
    }

    private boolean getHasConnect() {
        for (int i=0; i < mLive.bConnOK.length; i++) {
            if (mLive.bConnOK[i])
                return true;
        }
        return false;
    }


    //  -  -  -  -  -  -  -  -  -  -  -  -  -
    public void clickDisConnMask(final int index) {
        LOG(TypeDefine.LL.I, "aaa clickDisConnMask !!!! devId="+index);
        mLive.LogoutLivec(index);
        // 返回到多分割模式
        if (mLive.HD_SINGLE_CH > 0)
            clickGridBase(mLive.HD_CUT_BASE);
    }

    public void clickAudioCheckMask(final int index) {
        mLive.SetHdAudioPlayDev(index);
        clickAudioCh();
    }

    private void clickGridSelMask(final int index) {
        // DisConnFlag decides whether tapping a grid disconnects it or picks it for audio.
        if (DisConnFlag)
            clickDisConnMask(index);
        else
            clickAudioCheckMask(index);
    }

    //  -  -  -  -  -  -  -  -  -  -  -  -  -

    public boolean hasDeviceAudioEn(int index) {
        LiveOO o = getLiveOO(index);
        return o != null && o.AudioEnable.equals("true");
    }

    public void updateGridLayout(int i) {
        mUI.UpdateGridLayout(i, mLive.NVR_CUT_BASE[i], mLive.bStandBy[i]);
    }

    public void updateDeviceItem(LiveOO aO) {
        DeviceList.LiveUpdateItemStatus = true;
        DeviceList.LiveReloginMac = aO.MAC;
        parent.editSelectedIndex = aO.ListAllSelectedIndex;
        parent.onResume();
    }

    public void setReLogin(int index) {
        LiveOO o = getLiveOO(index);
        if (o != null)
            parent.editSelectedIndex = o.ListAllSelectedIndex;
        parent.onResume();
    }

    public int getDeviceId(String uuid) {
        // Keys are probed from 0 to size()-1, so only grids in that range are searched. Non-cloud
        // entries are skipped before uuid is read. The result is -1 when nothing matches.
        for (int i=0; i < myGridOO.size(); i++) {
            LiveOO o = myGridOO.get(i);
            if (o != null) {
                if (!o.IsCloud)    // m. 不是cloud就不要去get uuid
                    continue;
                if (o.uuid.equals(uuid))
                    return i;
            }
        }
        return -1;
    }

    public LiveOO getLiveOO(int index) {
        return myGridOO.get(index);
    }

    public void putLiveOO(int index, LiveOO o) {
        myGridOO.put(index, o);
    }

    public void updateLiveKO(LiveOO o) {
        ko = o;
    }

    public int addGridOO(LiveOO o) {
        for (int i=0; i < HD_GRID_NUM; i++) {	// 多分割
            // An empty MAC skips the duplicate check. A connected grid must hold a LiveOO, because
            // o1.MAC is read.
            if (mLive.bConn[i] && !o.MAC.equals("")) {	// 當前index已經使用
                LiveOO o1 = myGridOO.get(i);
                if (o.equals(o1) 
                	|| o.MAC.equals(o1.MAC)) 
                	return !mLive.bStandBy[i] ? -1 : i;	// 重新連線
            }
        }
        int index = mLive.getAvailableGrid();
        // HD_GRID_NUM means no free grid, and nothing is stored.
        if (index == HD_GRID_NUM)
            return HD_GRID_NUM;
        myGridOO.put(index, o);
        ((TextView) myGridView[index].findViewById(R.id.tvGridTitle)).setText(o.Title);
        return index;
    }

    public void removeGridOO(int index) {
        ((TextView) myGridView[index].findViewById(R.id.tvGridTitle)).setText(""+(index+1));
        myGridOO.remove(index);
        updateUIBtns();
        mUI.ResetAllImageView(index);
    }

    public Bitmap m_bmp;
    private void drawBitmap(int devId, int ch, int index) {
        // Frames are dropped while a panel animation runs.
        if (IsAnimating)
            return;
        try {
            // The cut base is 1 while the device shows a single channel.
            int mCutBase = (mLive.NVR_SINGLE_CH[devId] == 0) ? mLive.NVR_CUT_BASE[devId] : 1;
            ImageView iv = mUI.GetMultiCutImageViewByChId(devId, mCutBase, index);
            DrawBitmapNvrCh(iv, devId, index, ch);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean DrawBitmapNvrCh(ImageView iv, int devId, int index, int ch) {
        if (iv == null)
            return false;

        try {
            m_bmp = mLive.bitmapNVR[devId][ch];
            if (m_bmp == null)
                return false;

            iv.setImageBitmap(m_bmp);
            int mCutBase = (mLive.NVR_SINGLE_CH[devId] == 0) ? mLive.NVR_CUT_BASE[devId] : 1;    //1 or NVR+multi cut
            // Only the selected single-view device (HD_SINGLE_CH is 1-based) keeps its aspect
            // ratio, using MATRIX when full screen and FIT_CENTER otherwise. Grid tiles stretch
            // with FIT_XY.
            iv.setScaleType((mCutBase == 1 && mLive.HD_SINGLE_CH-1 == devId)
                    ? (ScaleFullFlag ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_CENTER)
                    : ImageView.ScaleType.FIT_XY);

            // 將狀態restore
            if (bNvrCutProgress[devId][index]) {
                bNvrCutProgress[devId][index] = false;
            }

            // Image size is initialised once after each panel measurement, since getPanelSize
            // resets firstDrawFlag.
            if (mCutBase == 1 && firstDrawFlag) {
                mUI.initImageSize(iv);
                firstDrawFlag = false;
            }

            // a.更新錄影的icon
            if (CareLiveRecord)
                mUI.showLiveRecordIcon(devId, mCutBase, index, (LiveRec[ch] > 0));
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void getScreenSize() {
        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        ScreenHeight = dm.heightPixels;
        // Wait 500 ms so the layout has measured HdLiveBox. Before layout its width and height
        // read 0.
        getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
    }

    private void getPanelSize() {
        PanelWidth = HdLiveBox.getWidth();
        PanelHeight = HdLiveBox.getHeight();

        firstDrawFlag = true;
    }

    private View findViewById(int id) {
        return parent.findViewById(id);
    }

    private void showToast(String msg) {
        Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
    }

    public int sc(int x) {
        int px = 0;
        try {
            // Round to the nearest pixel. For example, with scale 1.5 and x 5, 7.5 + 0.5 gives 8.
            // On failure x is returned unscaled.
            px = (int) (x * PelmetraLib.scale + 0.5f);
        }
        catch (Exception e) {
            px = x;
        }
        return px;
    }


    public void finish() {
        parent.finish();
    }

    public boolean doBackPressed() {
        LOG(TypeDefine.LL.I, "DDD => doBackPressed()");
        // Back closes device info first, then disconnect mode, then single view. false lets the
        // caller handle back.
        if (DevInfoFlag) {
            clickDevInfo();
            return true;
        }

        if (DisConnFlag) {
            clickDisConnect();
            return true;
        }

        // See if we are in single channel view. If yes, return to
        // multi-cut.
        if (mLive.HD_SINGLE_CH > 0) {
            // An independent NVR channel in single view returns to that NVR's multi-cut first.
            if (ko.IsIndep && mLive.NVR_SINGLE_CH[deviceId] > 0)
                goNvrSingleChToMultiCut();
            else
                clickGridBase(mLive.HD_CUT_BASE);
            return true;
        }

        return false;
    }

    public void onPause() {
        LOG(TypeDefine.LL.I, "DDD => onPause()");

        // The null checks let pause and resume run before live playback exists.
        if (mLive != null && mLive.mLiveLib != null) {
            mLive.mLiveLib.SetPassAll(true);
            mLive.SetWaitForIFrame();
        }
    }

    public void onResume() {
        LOG(TypeDefine.LL.I, "DDD => onResume()");

        if (mLive != null && mLive.mLiveLib != null)
            mLive.mLiveLib.SetPassAll(false);
    }

    public void onDestroy() {
        LOG(TypeDefine.LL.I, "DDD => onDestroy()");

        if (mLive != null)
            mLive.onDestroy();
        m_bmp = null;
    }
}
