package com.brimelin.homesysvideo;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelmetra.widget.KScrollView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveViewMobileUI extends Activity implements TypeDefine {
    public LiveViewMobileUI_Lib mUILib;
    public LiveOO o = new LiveOO();
    private ImageButton ibSingleCh, ibSingleCh_h;//single channel
    private ImageButton ibAudioCh, ibAudioCh_h;//audio channel
    private ImageButton ibPtzControl, ibPtzControl_h;//ptz control
    private ImageButton ibNvrMic, ibNvrMic_h;//nvr microphone
    private ImageButton ibMultiCut, ibMultiCut_h;//multi-cut
    private ImageButton ibRecorder, ibRecorder_h;//recorder
    private List<View> lvSingleCh = null, lvAudioCh = null;
    private ViewPager vpSingleCh,//pager
            vpAudioCh,
            vpPtzControl,
            vpNvrMicrophone;
    private ImageView ivSingleChArrow, ivAudioChArrow, ivPtzControlArrow, ivMultiCutArrow;
    private LinearLayout llIPCamAudio, llIPCamAudio_h;
    private ImageView ivMicrophone, ivMicAnim;
    public boolean AudioOnEnable = false;
    public boolean IPCamAudioOpen = false;
    private KScrollView svPtzControl_h;
    public boolean PtzControlShowFlag = false;
    private int[] PtzBtnArr;
    private ScrollView svSingleCh_h, svAudioCh_h, svNvrMicrophone_h;
    boolean[] SingleChEnable;
    private boolean[] AudioChEnable;
    private Context mContext;
    public WebView mWebView;
    public  Callback cb;
    private RelativeLayout rlPlayback,//playback
            rlIVS,
            rlRuleEngine,//rule engine
            rlFaceRecog,//ipcam face recognition
            rlSettings;
    String arrNvrMic[];
    private View.OnClickListener clickButton;
    private View.OnTouchListener touchMicrophone;
    private KScrollView.ScrollViewListener scrollerChanged;

    public void setPlaybackEnable() {
        rlPlayback.setOnClickListener(clickButton);
        ImageView ivPlayback = (ImageView) findViewById(R.id.ivPlayback);
        ivPlayback.setBackgroundResource(R.drawable.live_playback);
        TextView tvPlayback = (TextView) findViewById(R.id.tvPlayback);
        tvPlayback.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setIvsEnable() {
        rlIVS.setOnClickListener(clickButton);
        ImageView ivIVS = (ImageView) findViewById(R.id.ivIVS);
        ivIVS.setBackgroundResource(R.drawable.live_ivs);
        TextView tvIVS = (TextView) findViewById(R.id.tvIVS);
        tvIVS.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setRuleEngineEnable() {
        rlRuleEngine.setOnClickListener(clickButton);
        ImageView ivRuleEngine = (ImageView) findViewById(R.id.ivRuleEngine);
        ivRuleEngine.setBackgroundResource(R.drawable.live_rule);
        TextView tvRuleEngine = (TextView) findViewById(R.id.tvRuleEngine);
        tvRuleEngine.setTextColor(getResources().getColor(R.color.header_bg));

    }

    public void setFaceRecognEnable() {
        rlRuleEngine.setVisibility(View.GONE);
        rlFaceRecog.setVisibility(View.VISIBLE);
        if (o.IsIpcamFaceRecognition) {
            rlFaceRecog.setOnClickListener(clickButton);
            ImageView ivFaceRecog = (ImageView) findViewById(R.id.ivFaceRecog);
            ivFaceRecog.setBackgroundResource(R.drawable.live_face);
            TextView tvFaceRecog = (TextView) findViewById(R.id.tvFaceRecog);
            tvFaceRecog.setTextColor(getResources().getColor(R.color.header_bg));
        }
    }

    public void setSettingsEnable() {
        rlSettings.setOnClickListener(clickButton);
        ImageView ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ivSettings.setBackgroundResource(R.drawable.live_setting);
        TextView tvSettings = (TextView) findViewById(R.id.tvSettings);
        tvSettings.setTextColor(getResources().getColor(R.color.header_bg));
    }

    public void setLiveRecordEnable() {
        ibRecorder.setOnClickListener(clickButton);
        ibRecorder_h.setOnClickListener(clickButton);
        ibRecorder.setImageResource(R.drawable.live_record);
        ibRecorder_h.setImageResource(R.drawable.live_record);
    }

    public void setMultiCutPanel() {
        ivMultiCutArrow = (ImageView) findViewById(R.id.ivMultiCutArrow);
        ibMultiCut = (ImageButton) findViewById(R.id.ibMultiCut);
        ibMultiCut.setImageResource(R.drawable.live_cut);
        ibMultiCut.setOnClickListener(clickButton);
        ibMultiCut_h = (ImageButton) findViewById(R.id.ibMultiCut_h);
        ibMultiCut_h.setImageResource(R.drawable.live_cut);
        ibMultiCut_h.setOnClickListener(clickButton);
        ImageButton ibMultiCut4Ch = (ImageButton) findViewById(R.id.ibMultiCut4Ch);
        ibMultiCut4Ch.setOnClickListener(clickButton);
        ImageButton ibMultiCut4Ch_h = (ImageButton) findViewById(R.id.ibMultiCut4Ch_h);
        ibMultiCut4Ch_h.setOnClickListener(clickButton);
        if (o.VideoChNum == 2 && o.IsIndep) {
            ibMultiCut4Ch.setVisibility(View.GONE);
            ibMultiCut4Ch_h.setVisibility(View.GONE);
            ImageButton ibMultiCut2Ch = (ImageButton) findViewById(R.id.ibMultiCut2Ch);
            ibMultiCut2Ch.setVisibility(View.VISIBLE);
            ibMultiCut2Ch.setOnClickListener(clickButton);
            ImageButton ibMultiCut2Ch_h = (ImageButton) findViewById(R.id.ibMultiCut2Ch_h);
            ibMultiCut2Ch_h.setVisibility(View.VISIBLE);
            ibMultiCut2Ch_h.setOnClickListener(clickButton);
        }
        if (o.VideoChNum >= 6 && o.IsIndep) {
            ImageButton ibMultiCut6Ch = (ImageButton) findViewById(R.id.ibMultiCut6Ch);
            ImageButton ibMultiCut6Ch_h = (ImageButton) findViewById(R.id.ibMultiCut6Ch_h);
            ibMultiCut6Ch.setImageResource(R.drawable.live_6ch);
            ibMultiCut6Ch.setOnClickListener(clickButton);
            ibMultiCut6Ch_h.setImageResource(R.drawable.live_6ch2_w);
            ibMultiCut6Ch_h.setOnClickListener(clickButton);
        }
        if (o.VideoChNum >= 8) {
            ImageButton ibMultiCut9Ch = (ImageButton) findViewById(R.id.ibMultiCut9Ch);
            ibMultiCut9Ch.setImageResource(R.drawable.live_9ch);
            ibMultiCut9Ch.setOnClickListener(clickButton);
            ImageButton ibMultiCut9Ch_h = (ImageButton) findViewById(R.id.ibMultiCut9Ch_h);
            ibMultiCut9Ch_h.setImageResource(R.drawable.live_9ch_w);
            ibMultiCut9Ch_h.setOnClickListener(clickButton);
        }
        if (o.VideoChNum >= 16) {
            ImageButton ibMultiCut16Ch = (ImageButton) findViewById(R.id.ibMultiCut16Ch);
            ibMultiCut16Ch.setImageResource(R.drawable.live_16ch);
            ibMultiCut16Ch.setOnClickListener(clickButton);
            ImageButton ibMultiCut16Ch_h = (ImageButton) findViewById(R.id.ibMultiCut16Ch_h);
            ibMultiCut16Ch_h.setImageResource(R.drawable.live_16ch_w);
            ibMultiCut16Ch_h.setOnClickListener(clickButton);
            if (o.IsSuperDvr) {
                ImageButton ibMultiCut12Ch = (ImageButton) findViewById(R.id.ibMultiCut12Ch);
                ibMultiCut12Ch.setOnClickListener(clickButton);
                ibMultiCut12Ch.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider).setVisibility(View.VISIBLE);
                ImageButton ibMultiCut12Ch_h = (ImageButton) findViewById(R.id.ibMultiCut12Ch_h);
                ibMultiCut12Ch_h.setOnClickListener(clickButton);
                ibMultiCut12Ch_h.setVisibility(View.VISIBLE);
                findViewById(R.id.ivMultiCut12ChDivider_h).setVisibility(View.VISIBLE);
            }
        }
        if (o.IsIndep && !o.IsNvrBox) {
            ImageButton ibFullSequence = (ImageButton) findViewById(R.id.ibFullSequence);
            ibFullSequence.setVisibility(View.VISIBLE);
            ibFullSequence.setOnClickListener(clickButton);

            ImageButton ibFullSequence_h = (ImageButton) findViewById(R.id.ibFullSequence_h);
            ibFullSequence_h.setVisibility(View.VISIBLE);
            ibFullSequence_h.setOnClickListener(clickButton);
        }
        if (o.IsNvrBox) {
            boolean superFlag = o.SuperFlag;
        }
    }


    public void setNvrMicrophonePanel() {
        ibNvrMic = (ImageButton) findViewById(R.id.ibSingleCh);
        ibNvrMic.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic.setOnClickListener(clickButton);
        ibNvrMic_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibNvrMic_h.setImageResource(R.drawable.live_nvr_microphone_w);
        ibNvrMic_h.setOnClickListener(clickButton);
        Arrays.fill(SingleChEnable, true);
        ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
        ivMicrophone.setOnTouchListener(touchMicrophone);//microphone button
        setViewMargins(ivMicrophone, 0, 0, 0, sc(64));
        ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);
        setViewMargins(ivMicAnim, 0, 0, 0, sc(-52));
        arrNvrMic = o.AudioOutChannelList.split(",");
        vpNvrMicrophone = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        lvSingleCh = new ArrayList<>();
        lvSingleCh.add(inflater.inflate(R.layout.live_view_nvr_mic_ch_page1, null));
        if (arrNvrMic.length > 6) lvSingleCh.add(inflater.inflate(R.layout.live_view_nvr_mic_ch_page2, null));
        if (arrNvrMic.length > 12) lvSingleCh.add(inflater.inflate(R.layout.live_view_nvr_mic_ch_page3, null));
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return lvSingleCh.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpNvrMicrophone.setAdapter(pagerAdapter);
        vpNvrMicrophone.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mUILib.displayNvrMicrophoneButtons();
            }
        });
        vpNvrMicrophone.setCurrentItem(0);

        svNvrMicrophone_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        svNvrMicrophone_h.removeAllViews();
        View llNvrMicrophone_h = inflater
                .inflate(R.layout.live_view_nvr_mic_ch_h, null);
        svNvrMicrophone_h.addView(llNvrMicrophone_h);
    }

    public void setSingleChPanel() {
        ibSingleCh = (ImageButton) findViewById(R.id.ibSingleCh);
        ibSingleCh.setImageResource(R.drawable.live_ch);
        ibSingleCh.setOnClickListener(clickButton);
        ibSingleCh_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
        ibSingleCh_h.setImageResource(R.drawable.live_ch);
        ibSingleCh_h.setOnClickListener(clickButton);
        Arrays.fill(SingleChEnable, true);
        vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
        ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        lvSingleCh = new ArrayList<>();
        lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page1, null));
        if (o.VideoChNum > 6) lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page2, null));
        if (o.VideoChNum > 12) lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page3, null));
        if (o.IsSuperDvr) {
            lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page4, null));
            lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page5, null));
            lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page6, null));
        }
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return lvSingleCh.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(lvSingleCh.get(position));
                return lvSingleCh.get(position);
            }
        };
        vpSingleCh.setAdapter(pagerAdapter);
        vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                checkSingleChButtons();
            }
        });
        vpSingleCh.setCurrentItem(0);

        svSingleCh_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        svSingleCh_h.removeAllViews();
        View llSingleCh_h = inflater
                .inflate(R.layout.live_view_single_ch_h, null);
        svSingleCh_h.addView(llSingleCh_h);
    }

    public void setAudioChPanel() {
        ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
        ibAudioCh.setImageResource(R.drawable.live_audio);
        ibAudioCh.setOnClickListener(clickButton);
        ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
        ibAudioCh_h.setImageResource(R.drawable.live_audio);
        ibAudioCh_h.setOnClickListener(clickButton);
        Arrays.fill(AudioChEnable, true);
        AudioOnEnable = true;
        vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
        ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        lvAudioCh = new ArrayList<>();
        lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page1, null));
        if (o.AudioChNum > 5) lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page2, null));
        if (o.AudioChNum > 11) lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page3, null));
        if (o.IsSuperDvr) {
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page4, null));
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page5, null));
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page6, null));
            lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page7, null));
        }
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return lvAudioCh.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(lvAudioCh.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(lvAudioCh.get(position));
                return lvAudioCh.get(position);
            }
        };
        vpAudioCh.setAdapter(pagerAdapter);
        vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mUILib.displayAudioChButtons();
                displayAudioChButtonsEnable();
            }
        });
        vpAudioCh.setCurrentItem(0);
        try {
            svAudioCh_h = (ScrollView) findViewById(R.id.svAudioCh_h);
            svAudioCh_h.removeAllViews();
            View llAudioCh_h = inflater.inflate(
                    R.layout.live_view_audio_ch_h, null);
            svAudioCh_h.addView(llAudioCh_h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioChEnable(int index, boolean flag) {
        AudioChEnable[index] = flag;
    }

    public void setIPCamAudioPanel() {
        ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
        ibAudioCh.setImageResource(R.drawable.live_audio_g);
        ibAudioCh.setOnClickListener(clickButton);
        ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
        ibAudioCh_h.setImageResource(R.drawable.live_audio_g);
        ibAudioCh_h.setOnClickListener(clickButton);
        AudioOnEnable = true;
        IPCamAudioOpen = true;
        llIPCamAudio = (LinearLayout) findViewById(R.id.llIPCamAudio);
        ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
        llIPCamAudio_h = (LinearLayout) findViewById(R.id.llIPCamAudio_h);
        ImageButton ibIPCamAudioOn = (ImageButton) findViewById(R.id.ibIPCamAudioOn);
        ibIPCamAudioOn.setOnClickListener(clickButton);
        ImageButton ibIPCamAudioOn_h = (ImageButton) findViewById(R.id.ibIPCamAudioOn_h);
        ibIPCamAudioOn_h.setOnClickListener(clickButton);
        ImageButton ibSpeaker = (ImageButton) findViewById(R.id.ibSpeaker);
        ibSpeaker.setOnClickListener(clickButton);
        ImageButton ibSpeaker_h = (ImageButton) findViewById(R.id.ibSpeaker_h);
        ibSpeaker_h.setOnClickListener(clickButton);

        ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
        ivMicrophone.setOnTouchListener(touchMicrophone);//microphone button
        ivMicAnim = (ImageView) findViewById(R.id.ivMicAnim);

    }

    public void setPtzBtnArr(int[] arr) {
        PtzBtnArr = arr;
    }

    public void setPtzControlPanel(boolean enable) {
        ibPtzControl = (ImageButton) findViewById(R.id.ibPtzControl);
        ibPtzControl.setEnabled(enable);
        ibPtzControl_h = (ImageButton) findViewById(R.id.ibPtzControl_h);
        ibPtzControl_h.setEnabled(enable);
        if (!enable) {
            if (PtzControlShowFlag) {
                PtzControlShowFlag = false;
                showPtzControlPanel();
            } else {
                ibPtzControl.setImageResource(R.drawable.live_ptz_d);
                ibPtzControl_h.setImageResource(R.drawable.live_ptz_d);
            }
            return;
        } else {
            ibPtzControl.setImageResource(R.drawable.live_ptz);
            ibPtzControl.setOnClickListener(clickButton);
            ibPtzControl_h.setImageResource(R.drawable.live_ptz);
            ibPtzControl_h.setOnClickListener(clickButton);
        }

        ivPtzControlArrow = (ImageView) findViewById(R.id.ivPtzControlArrow);
        vpPtzControl = (ViewPager) findViewById(R.id.vpPtzControl);

        svPtzControl_h = (KScrollView) findViewById(R.id.svPtzControl_h);
        svPtzControl_h.setScrollViewListener(scrollerChanged);
    }

    public void showAD(boolean preview) {
        try {
            mWebView = (WebView) findViewById(R.id.wvAD);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.setBackgroundColor(0);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }

            });
            mWebView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= 16) {
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);//ad
            }
            mWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    _WebCallback(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (cb != null) {
                        cb.sendMessageHandler(1010);
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    String deviceType = "deviceType = \"iPhone\";";
                    String lg = PelmetraLib.GetLocaleIso(mContext, 1);
                    String sLG = "sLG = \"" + lg + "\";";
                    mWebView.loadUrl("javascript:(function(){" + deviceType + sLG + "})()");
                }
            });
            String URL = "http://promo.example/advertise/index.html?rnd=" + Math.random();
            mWebView.loadUrl(URL);
        } catch (Exception e) {
            LOG(TypeDefine.LL.E, "e=" + e.toString());
        }
    }

}
