package com.brimelin.homesysvideo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives the playback screen in either a single-channel view or a multi-channel grid, keeping
 * button visibility, channel names and audio icons in step with isSingleChannel, isDeleteMode,
 * isSelectAudioMode and PlaybackCgiRecordData.VideoMultiChannels.
 */
@SuppressLint("SimpleDateFormat")
public class PlaybackHd_Cgi implements TypeDefine {
    public PlaybackHd mContext;
    private LiveOO o;



    private PlaybackCgiPBLibController PBLibController;

    private String PlayTime = "";

    private ImageButton imgBtn4CH;
    private ImageButton imgBtn6CH;
    private ImageButton imgBtn9CH;
    private ImageButton imgBtn16CH;
    private ImageButton imgBtnDeleteCH;

    private ImageView ivVideoLoadingAnim;
    private TextView tvPlaybackCH;
    private ImageView ivPlaybackView;

    private FrameLayout frSingleChannelAdd;              // 單路頻道頁面的 頻道新增容器
    private FrameLayout frSingleChannelDelete;           // 單路頻道頁面的 頻道刪除容器

    private int VideoChannel;
    private int selectChID;

    private ImageView ivPBAudioSwitch;
    private ImageView ivPBAudioSelector;
    private ImageView imgPbControllerSwitch;
    private RelativeLayout rlControllerSwitchContainer;

    private FrameLayout playbackContainerSingleChannel;      // 單路透明容器
    private FrameLayout playbackContainerMultiChannel;       // 多路容器
    private FrameLayout playbackMultiChannel;                // 多路播放畫面
    private FrameLayout flMultiChEmptyContainer;



    private boolean showAudio;
    private boolean isAudioOn;
    private int AudioChannel;

    private boolean isSingleChannel;
    private boolean isDeleteMode = false;
    private boolean isSelectAudioMode = false;
    private boolean isCheckAudioNum;


    // 攝影機頻道的名稱
    private String[] arrCH;
    private boolean StartAnimationFlag;
    private boolean portrait_mode;
    /**
     * NVR_CUT_BASE is the number of slots per grid page. NVR_CUT_PANEL encodes base*10 + page, so
     * 41 is the first page of a 4-way grid and 43 is its third page.
     */
    private int NVR_CUT_BASE = 4;
    private int NVR_CUT_PANEL = 4*10+1;

    /**
     * The id is used as the view id of a grid slot in setListenOnMultiChannels.
     */
    class chInfo{
        int xWeight;
        int yWeight;
        int id;
    }

    /**
     * Keyed by channel number, the 1-based value stored in VideoMultiChannels, not by slot index,
     * so deleteSubChanel can find a view from the channel it held.
     */
    private HashMap<Integer , chInfo> allChInfo;
    private HashMap<Integer , ImageView> allChPlayView;




    // 調整播放畫面的尺寸
    private void tunePlaybackViewMargin(){
        // 目前的 View 佔據的空間
        FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) playbackContainerSingleChannel.getLayoutParams();
        // Margins are zero when HideFlag is set and otherwise leave room for the top and bottom
        // bars. The multi-channel and empty containers take the same params0 instance as the
        // single-channel container, so later changes to it affect all three.
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ivVideoLoadingAnim.getLayoutParams();


        int top = (mContext.HideFlag)?0:(mContext.sc(65));
        int bottom = (mContext.HideFlag)?0:(mContext.sc(94));
        // 設定頂部和底部的外邊界
        params0.setMargins(0,top, 0, bottom);
        params1.setMargins(0,top, 0, bottom);


        // 把 View 目前的佔據空間更新
        playbackContainerSingleChannel.setLayoutParams(params0);
        playbackContainerMultiChannel.setLayoutParams(params0);
        flMultiChEmptyContainer.setLayoutParams(params0);
        ivVideoLoadingAnim.setLayoutParams(params1);

        // 透明的操控列表
        imgPbControllerSwitch.setVisibility((mContext.HideFlag)?View.VISIBLE:View.GONE);

    }

    // 設定顯示頁面
    private void showPlaybackByMode(){

        // 顯示 NVR 的多路操作按鈕
        if (getSubChannel() == null) {
            // With no sub channel, the delete button is disabled and delete mode is forced off.
            // This runs before showSingleChannel/showMultiChannels because both read isDeleteMode.
            imgBtnDeleteCH.setAlpha(0.6f);
            imgBtnDeleteCH.setClickable(false);
            isDeleteMode = false;

        }else {
            imgBtnDeleteCH.setAlpha(1f);
            imgBtnDeleteCH.setClickable(true);
        }

        // 頻道的按鈕顯示
        showMultiChButtons();


        // 單路頻道和多路頻道顯示控制
        if (isSingleChannel) {
            showSingleChannel();

            LOG(TypeDefine.LL.V, "showSingleChannel() isSingleChannel = "+isSingleChannel);

        }else {
            showMultiChannels();
            LOG(TypeDefine.LL.V, "showMultiChannels() isSingleChannel = "+isSingleChannel);
        }


        // Icons are set last so they match any mode change made above.
        imgBtnDeleteCH.setImageResource((isDeleteMode) ? R.drawable.trashcan_open : R.drawable.trashcan_close);
        ivPBAudioSelector.setImageResource((isSelectAudioMode) ? R.drawable.audio_set_on : R.drawable.audio_set_off);



    }

    // 單路播放畫面的顯示
    private void showSingleChannel(){
        playbackContainerSingleChannel.setVisibility(View.VISIBLE);
        playbackContainerMultiChannel.setVisibility(View.INVISIBLE);
        ivPlaybackView.setVisibility(View.VISIBLE);

        // 單路下的新增鈕
        frSingleChannelAdd.setVisibility(View.INVISIBLE);
        // The add and delete overlays exclude each other: add only for an empty channel outside
        // delete mode, delete only for an assigned channel in delete mode.
        if( !isDeleteMode && VideoChannel<1 ){
            frSingleChannelAdd.setVisibility(View.VISIBLE);
            frSingleChannelAdd.bringToFront();

        }

        // 單路下的刪除按鈕
        frSingleChannelDelete.setVisibility(View.INVISIBLE);
        if(isDeleteMode && VideoChannel>0){
            frSingleChannelDelete.setVisibility(View.VISIBLE);
            frSingleChannelDelete.bringToFront();

        }


        // 顯示頻道名
        if (VideoChannel>0) {
            // VideoChannel is 1-based and arrCH is 0-based, so channel 1 shows arrCH[0].
            tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
        }else{

            tvPlaybackCH.setText("");
        }

        // 多路的音效設置鈕要隱藏
        ivPBAudioSelector.setVisibility(View.INVISIBLE);


        // 單路顯示音效的按鈕
        if (isCheckAudioNum && (AudioChannel>o.AudioChNum)){
            // A channel above AudioChNum gets no audio switch when isCheckAudioNum is set. If
            // showAudio is false, the switch keeps whatever visibility it had.
            ivPBAudioSwitch.setVisibility(View.INVISIBLE);

        }else {

            if (showAudio) {
                ivPBAudioSwitch.setVisibility(View.VISIBLE);
                if (isAudioOn) {
                    ivPBAudioSwitch.setImageResource(R.drawable.audio_on); // 開啟狀態
                } else {
                    ivPBAudioSwitch.setImageResource(R.drawable.audio_off); // 關閉狀態
                }
            }
        }
    }


    // 多路播放畫面的顯示
    private void showMultiChannels(){

        playbackContainerMultiChannel.setVisibility(View.VISIBLE);
        playbackContainerSingleChannel.setVisibility(View.INVISIBLE);

        ivPlaybackView.setVisibility(View.INVISIBLE);
        ivPBAudioSwitch.setVisibility(View.INVISIBLE);

        // 有音源的設備才要顯示
        if (showAudio) {
            // 只有多路需要顯示
            ivPBAudioSelector.setVisibility(View.VISIBLE);

            if (isSelectAudioMode) {
                ivPBAudioSelector.setImageResource(R.drawable.audio_set_on);
            } else {
                ivPBAudioSelector.setImageResource(R.drawable.audio_set_off);
            }
        }else{
            ivPBAudioSelector.setVisibility(View.INVISIBLE);
        }


        // 更新個頻道的至容器
        if(playbackMultiChannel!=null) {

            int startIdx, endIdx ;
            startIdx = 0;
            endIdx = NVR_CUT_BASE;


            // Only pages after the first move the index window. For example, 43 gives slots 8..11,
            // and 92 gives 9..17. Any other combination keeps 0..NVR_CUT_BASE-1.
            if(NVR_CUT_BASE==4 && NVR_CUT_PANEL==4*10+2){ // 41 42
                endIdx = 4+4;
                startIdx = 4;
            }else if(NVR_CUT_BASE==4 && NVR_CUT_PANEL==4*10+3){ // 41 43
                endIdx = 4+8;
                startIdx = 4+4;
            }else if(NVR_CUT_BASE==4 && NVR_CUT_PANEL==4*10+4){ // 41 44
                endIdx = 4+12;
                startIdx = 4+8;
            }else if(NVR_CUT_BASE==6 && NVR_CUT_PANEL==6*10+2){ // 61 62
                endIdx = 6+6;
                startIdx = 6;
            }else if(NVR_CUT_BASE==6 && NVR_CUT_PANEL==6*10+3){ // 61 63
                endIdx = 6+12;
                startIdx = 6+6;
            }else if(NVR_CUT_BASE==9 && NVR_CUT_PANEL==9*10+2){ // 91 92
                endIdx = 9+9;
                startIdx = 9;
            }

            // 每個攝影機畫面的更新
            for (int i = startIdx; i < endIdx; i++) {

                // Grid slot views use their slot index as view id.
                View chView = playbackMultiChannel.findViewById(i);
                if (chView != null){

                    ImageView playView = (ImageView) chView.findViewById(R.id.imgChPlayView);
                    Log.i("BBBSSS", "playView ("+i+") >>> playView = "+(playView!=null) );


                    // 大於實體的頻道顯示的都不存在的，那些不存在的就要隱藏起來
                    // 16路以上的攝影機不支援
                    if(i>=Math.min(o.VideoChNum,16)){
                        // 並且把新增的按鈕也要隱藏起來
                        FrameLayout addLayout = (FrameLayout) chView.findViewById(R.id.frAdd);
                        // This slot is at or past min(VideoChNum, 16), so no camera can be added
                        // to it. With 8 channels on a 9-way page 1, slot 8 loses its add button.
                        if (addLayout != null) {
                            addLayout.setVisibility(View.GONE);
                        }

                    }else {



                        if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0) {
                            // 紀錄第 i 個通道的資料
                            Log.i("BBBSSS", "allChPlayView.put => "+ PlaybackCgiRecordData.VideoMultiChannels[i]);
                            // A value above zero marks an assigned slot, and zero means empty.
                            // playView may be null and is stored as is.
                            allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[i], playView );
                        }


                        FrameLayout addLayout = (FrameLayout) chView.findViewById(R.id.frAdd);
                        if(addLayout!=null) {
                            addLayout.setVisibility(View.VISIBLE);

                            // The add overlay is hidden while deleting or picking audio, and also
                            // when the slot already holds a channel.
                            if (isDeleteMode || isSelectAudioMode) {
                                addLayout.setVisibility(View.GONE);
                            } else {

                                if ((PlaybackCgiRecordData.VideoMultiChannels != null)
                                        && (PlaybackCgiRecordData.VideoMultiChannels.length > i)
                                        && (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)) {
                                    addLayout.setVisibility(View.GONE);
                                }
                            }
                        }



                        FrameLayout deleteLayout = (FrameLayout) chView.findViewById(R.id.frDelete);
                        if(deleteLayout!=null){
                            deleteLayout.setVisibility(View.GONE);
                            // 只有在窗播畫面要出現
                            if(isDeleteMode && (PlaybackCgiRecordData.VideoMultiChannels != null)
                                    && (PlaybackCgiRecordData.VideoMultiChannels.length>i)
                                    && (PlaybackCgiRecordData.VideoMultiChannels[i]>0)) {
                                deleteLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        TextView chnameView = (TextView) chView.findViewById(R.id.tvCH);
                        if(chnameView!=null){
                            chnameView.setVisibility(View.GONE);
                            if((PlaybackCgiRecordData.VideoMultiChannels != null)
                                    && (PlaybackCgiRecordData.VideoMultiChannels.length>i)
                                    && (PlaybackCgiRecordData.VideoMultiChannels[i]>0)) {
                                // Channel numbers are 1-based, hence the -1 into arrCH.
                                chnameView.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[i] - 1]);
                                chnameView.setVisibility(View.VISIBLE);
                            }
                        }


                        // A slot past the end of the array counts as empty (0).
                        int channelValue = 0;
                        if(PlaybackCgiRecordData.VideoMultiChannels.length>i){
                            channelValue = PlaybackCgiRecordData.VideoMultiChannels[i];
                        }



                        FrameLayout selAudioLayout = (FrameLayout) chView.findViewById(R.id.frAudio);
                        ImageView audioOn = (ImageView) chView.findViewById(R.id.imgAudioOn);

                        if(selAudioLayout!=null) {
                            selAudioLayout.setVisibility(View.GONE);
                            // 選取顯示
                            if (isSelectAudioMode && (PlaybackCgiRecordData.VideoMultiChannels != null)
                                    && (PlaybackCgiRecordData.VideoMultiChannels.length > i)
                                    && (channelValue > 0)) {

                                selAudioLayout.setVisibility(View.VISIBLE);

                                ImageView imgSelAudio = (ImageView) chView.findViewById(R.id.imgSelAudio);


                                // Only the slot playing the current audio channel, with audio on,
                                // shows the "on" icon.
                                if (isAudioOn && channelValue == AudioChannel) {
                                    imgSelAudio.setImageResource(R.drawable.audio_on);
                                } else {
                                    imgSelAudio.setImageResource(R.drawable.audio_off);
                                }
                                // 判斷是否要顯示：只有在有開啟檢查聲音限制，且音源大於硬體支援才要隱藏
                                if (isCheckAudioNum && channelValue > o.AudioChNum) {
                                    imgSelAudio.setVisibility(View.GONE);
                                }
                            }
                        }


                        if(audioOn !=null){
                            audioOn.setVisibility(View.GONE);
                            // 有選取的喇叭圖示
                            if ( !isSelectAudioMode && channelValue > 0) {
                                if (isAudioOn && channelValue == AudioChannel) {
                                    // The speaker marker appears only outside audio-selection
                                    // mode.
                                    audioOn.setVisibility(View.VISIBLE);
                                }
                            }

                        }


                    }
                }
            }
        }

    }





    // NVR 和硬碟的按鈕顯示控制
    private void showMultiChButtons(){
        // NVR 才要顯示
        if (!o.IsIPCam && o.VideoChNum>=2) {

            // Only a non-IPCam device with at least 2 channels gets grid buttons. With RTSP
            // playback, buttons add up by channel count: 8 channels show 4, 6 and 9 but not 16.
            // This method only makes them visible, never hides them.
            if (o.IsSupportRtspPlayback) {
                // 只有頻道數大於一的時候才做顯示
                imgBtn4CH.setVisibility(View.VISIBLE);


                // 有滿4的要加顯示6路
                if (o.VideoChNum > 4) {
                    imgBtn6CH.setVisibility(View.VISIBLE);
                }

                // 有滿6的要加顯示9路
                if (o.VideoChNum > 6) {
                    imgBtn9CH.setVisibility(View.VISIBLE);
                }

                // 有滿9的要加顯示16路
                if (o.VideoChNum > 9) {
                    imgBtn16CH.setVisibility(View.VISIBLE);
                }


            }else {
                // Without RTSP playback, only the 4-way button appears, and only in single-channel
                // mode.
                imgBtn4CH.setVisibility((isSingleChannel==true)?View.VISIBLE:View.INVISIBLE);
            }
        }else{
            imgBtn4CH.setVisibility(View.INVISIBLE);
        }

    }


    private ImageView findSubPlayView(int targetFinankIndex){
        ImageView playView=null;

        // The key is a channel number. The result is null when that channel has no view recorded.
        playView = allChPlayView.get(targetFinankIndex);

        return playView;
    }




    // 開啟頻道選單
    private void showSubChannelsList(int cnt){
        // Does nothing until the playback controller exists.
        if (PBLibController==null) return;


        // Captured by the callback below, which writes the choice into this slot.
        final int finalCnt = cnt;
        ChannelSelectDialog cSelectDialog = new ChannelSelectDialog(mContext, R.style.ChannelSelectDialogAlert,o,getSelectableChannelNums(),getSelectableChannelNames(),false);
        cSelectDialog.setSelectedChannel(PlaybackCgiRecordData.VideoMultiChannels);
        cSelectDialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
            @Override
            public void cbGetChannelSelect(int[] intSelectChannel) {
                if ((intSelectChannel != null) && (intSelectChannel.length>0)) {

                    // Only the first selected channel is used.
                    PlaybackCgiRecordData.VideoMultiChannels[finalCnt] = intSelectChannel[0];


                    if(isSingleChannel) {
                        // In single-channel mode, the chosen channel also becomes the displayed
                        // one.
                        VideoChannel = intSelectChannel[0];
                    }

                    Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
                    showPlaybackByMode();

                    // Playback restarts from PlayTime so the new channel layout loads.
                    ReStartLoadData(PlayTime, false);
                }
            }
        });

        // Releases the orientation lock taken below once the dialog closes.
        cSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 設回原本允許轉向
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });


        // Locks the current orientation, normal or reversed, so the screen does not rotate while
        // the dialog is open. Rotations 0 and 90 map to the normal constants, 180 and 270 to the
        // reverse ones.
        int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation(); // 取得螢幕轉向
        if (rotation==Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {// 正常旋轉
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 強制橫屏

            } else {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 強制豎屏

            }
        } else { // 底部與文字相反


            boolean SUPPORT_REVERSE = false;
            // The reverse constants exist only from API 9. Older devices fall back to plain
            // landscape or portrait.
            if ( Build.VERSION.SDK_INT>8 ) { // API 9 以上才有 SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                SUPPORT_REVERSE = true;
            }

            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mContext.setRequestedOrientation(SUPPORT_REVERSE?ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 強制反向橫屏
            } else {
                mContext.setRequestedOrientation(SUPPORT_REVERSE?ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 強制反向豎屏
            }
        }


        cSelectDialog.show();
    }






    // 新增窗播攝影機
    private void addSubChanel(int finankIndex){

        // The dialog returns its choice later through the callback. The refresh below reflects the
        // state before any choice, and the callback refreshes again.
        showSubChannelsList(finankIndex);

        Log.d("BBB", "BBB addSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

    }


    // 刪除窗播攝影機
    private void deleteSubChanel(int finankIndex){

        // An index past the array end yields channel 0.
        int playbackChID = (finankIndex<PlaybackCgiRecordData.VideoMultiChannels.length)
                ?PlaybackCgiRecordData.VideoMultiChannels[finankIndex]:0;


        // Audio is switched off before the slot is cleared if the deleted channel is the one being
        // heard.
        if(isAudioOn && (AudioChannel == playbackChID)){
            PB_AudioSwitch();
        }

        ImageView thisSubChPlayView = null;
        // 找到這個第幾個的 playView
        thisSubChPlayView = findSubPlayView(playbackChID);


        // 刪除這一路的攝影機
        if (thisSubChPlayView != null) {
            // Clears the last frame and forgets the view so the channel's key is gone.
            thisSubChPlayView.setImageBitmap(null);


            // 刪除全局變數裡面的 kay
            allChPlayView.remove(playbackChID);

        }

        // 如果是單路模式把單路模式的那路關掉
        if(isSingleChannel){

            if(ivPlaybackView!=null){
                ivPlaybackView.setImageBitmap(null);
            }

            if(tvPlaybackCH!=null){

                tvPlaybackCH.setText("");
            }
        }


        // 刪除
        PlaybackCgiRecordData.VideoMultiChannels[finankIndex] = 0;

        // The slot has been zeroed just above, so this refresh and the reload both see it as
        // empty.
        Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();


        ReStartLoadData(PlayTime, false);

    }





    private void changeAudioChanel(int finankIndex){
        // Picks a slot's channel as the audio source. Picking the current one toggles audio
        // instead.
        int playbackChID = (finankIndex<PlaybackCgiRecordData.VideoMultiChannels.length)
                ?PlaybackCgiRecordData.VideoMultiChannels[finankIndex]:0;

        // 檢查音效通道
        if (isCheckAudioNum && playbackChID>o.AudioChNum) {

            // A channel above AudioChNum is refused, and selection mode stays unchanged.
            return;
        }else {
            if (AudioChannel == playbackChID) {


                PB_AudioSwitch();

            } else {

                // Choosing a different channel always turns audio on.
                AudioChannel = playbackChID;
                isAudioOn = true;

                PB_AudioChannelSelect();


            }
        }

        // 換另一種型態
        isSelectAudioMode = !isSelectAudioMode;
        // A successful pick leaves selection mode, and delete mode is cleared so both are never on
        // together.
        isDeleteMode = false; // 兩個不可以同時開啟
        Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        // 要開啟橫式的彈出視窗
        if(portrait_mode==false){

            // In landscape, selection mode hides the side panel and controller switch, and leaving
            // it restores them.
            if (isSelectAudioMode) {

                HideLandPan(false);      // 執行動畫 - 隱藏
                // 把控制的鈕 Hide
                rlControllerSwitchContainer.setVisibility(View.GONE);


            } else {

                ShowLandPan(true);       // 執行動畫 - 顯示
                // 把控制的鈕 show
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);

            }

        }


    }



    /**
     * Attaches listeners to each grid slot listed in allChInfo. Each listener records selectChID
     * before acting so other code sees which slot was touched.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListenOnMultiChannels(){



        // 每個攝影機畫面的更新
        for (Map.Entry<Integer, chInfo> entry : allChInfo.entrySet()) {

            int finankIndex = entry.getValue().id;

            View chView = playbackMultiChannel.findViewById(finankIndex);
            if (chView != null){


                // 按下新增按鈕 - 把導覽列隱藏或顯示
                ImageView imgAddBtn = (ImageView) chView.findViewById(R.id.imgAddCh);
                if (imgAddBtn!=null) {
                    imgAddBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectChID = finankIndex;
                            addSubChanel(finankIndex);
                        }
                    });
                }



                // 透明的容器按下去會來
                FrameLayout frClick =  (FrameLayout) chView.findViewById(R.id.frAdd);
                // With RTSP playback, touches go to OnTouchMultiCutView and its result decides
                // consumption. Otherwise a touch counts as a single-view tap, but is left
                // unconsumed while an animation runs.
                frClick.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        selectChID = finankIndex;
                        if (o.IsSupportRtspPlayback) {
                            return OnTouchMultiCutView(v,event);
                        }else{
                            if (!StartAnimationFlag) {
                                onClickSingleChPlayView(v);
                            } else {
                                return false;
                            }

                        }
                        return true;
                    }
                });



                // 點擊刪除按鈕
                ImageView imgDeleteBtn = (ImageView) chView.findViewById(R.id.imgDeleteCh);
                // The delete icon and its overlay both delete the slot, so a tap anywhere on the
                // overlay works.
                imgDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = finankIndex;
                        deleteSubChanel(finankIndex);

                    }
                });

                // 透明的容器按下去來也會來刪除
                FrameLayout frDelClick =  (FrameLayout) chView.findViewById(R.id.frDelete);
                 frDelClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = finankIndex;
                        deleteSubChanel(finankIndex);

                    }
                });


                // 點擊音效選取按鈕
                ImageView imgSelAudio = (ImageView) chView.findViewById(R.id.imgSelAudio);
                imgSelAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = finankIndex;
                        changeAudioChanel(finankIndex);
                    }
                });



                FrameLayout frSelAudio =  (FrameLayout) chView.findViewById(R.id.frAudio);
                frSelAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = finankIndex;
                        changeAudioChanel(finankIndex);

                    }
                });


                ImageView  playView = (ImageView) chView.findViewById(R.id.imgChPlayView);
                if (playView != null) {
                    playView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            selectChID = finankIndex;

                            if (o.IsSupportRtspPlayback) {
                                return OnTouchMultiCutView(v,event);
                            }else{
                                if (!StartAnimationFlag) {
                                    onClickSingleChPlayView(v);
                                } else {
                                    return false;
                                }

                            }
                            return true;
                        }
                    });
                }






            }
        }




    }




}
