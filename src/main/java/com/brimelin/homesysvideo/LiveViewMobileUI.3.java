package com.brimelin.homesysvideo;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.HashMap;

public class LiveViewMobileUI extends Activity implements TypeDefine
{
    		    
    public static int MAX_CH = 36;
	public static HashMap<String, String> HddExtraInfoMap;
	public static HashMap<String, String> HddPhysicalInfoMap;
	public static HashMap<String, String> HddPhysicalIndexMap;
	private static HashMap<String, HashMap<String, String>> recoverEZum;
    
	public Callback cb;
	    
    public  int [] HwDecodeSlotEn;
    public  Bitmap [] bmpHwDecodeSlotTmp;
    public  int [] HwDecodeSlotTmpCnt;
    public  int [] LiveRec;
    private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP;
    private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP_H;
    
    public  boolean [] bVCoverNVR;
    public  boolean [] bVCover16Ch;
    public  boolean [] bVLossNVR;
    public  boolean [] bVLoss16Ch;
    public  int [] iNvrBoxMode;
    public  boolean [] bNvrCutProgress;    
    boolean [] SingleChEnable;
    private boolean [] AudioChEnable;
    public  boolean [] EZumShowOn;
    public  boolean [] EZumRecover;
    
    private ImageView ivMyLiveViewEmpty;
    private ImageView ivMyLiveViewAnim;
    private ImageView ivGestureView;
    private ImageView ivGestureZoom;
    private ImageView ivQuickPTZ;
    private ImageView ivMyLiveView;
    private TableLayout tlStreamingInfo;
    public TableRow trCloudConnType;
    public TableRow trCloudRemainTime;
    public TableRow trCloudRemainQuota;
    public TableRow trStreamInfoIP;
    public TableRow trStreamInfoReso;
    public TableRow trSystemLog;
    public TextView tvVVDeviceTitle;
    public TextView tvTitleBar;
    public TextView tvMyLiveViewTitle;
    public TextView tvStreamInfoTitle;
    public TextView tvStreamInfoIP;
    public TextView tvStreamInfoReso;
    public TextView tvStreamInfoQual;
    public TextView tvStreamInfoAudio;
    public TextView tvStreamInfoRate;
    public TextView tvStreamInfoTime;
    public TextView tvStreamInfoUser;
    public TextView tvStreamInfoVers;
    public TextView tvCloudRemainTime;
    public TextView tvCloudRemainQuota;
    public Button btnBuy;
    public  Button btnSystemLog;
    private LinearLayout llVVBbar;
    private LinearLayout llVVHeader;
    private LinearLayout llLiveNvr2CutPort;
    private LinearLayout llLiveNvr2CutLand;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr4CutEmpty;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr6CutPortEmpty;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr6CutLandEmpty;
    private LinearLayout llLiveNvr12CutPort;
    private LinearLayout llLiveNvr12CutPortEmpty;
    private LinearLayout llLiveNvr12CutLand;
    private LinearLayout llLiveNvr12CutLandEmpty;
    private LinearLayout llLiveNvr9Cut;
    private LinearLayout llLiveNvr9CutEmpty;
    private LinearLayout llLiveNvr16Cut;
    private LinearLayout llLiveNvr16CutEmpty;
    private LinearLayout llDepDvr4Cut;
    private LinearLayout llDepDvr9Cut;
    private LinearLayout llDepDvr16Cut;
    private LinearLayout llHeaderMenu;
    private LinearLayout llMultiCut;
    private LinearLayout llMultiCut_h;
    private RelativeLayout rlPtzSetupBar;
    private ImageView ivBBarCmdAnimation;
    private LinearLayout llLeftBar;
    private ImageView ivLeftBarExpand;
    private ImageButton ibImgScale_h;
    private ImageButton ibSnapshot_h;
    private ImageButton ibRecorder_h;
    private ImageView ivLiveRecordingSingleCh;
    private ImageButton ibRecorder;
    private ImageButton ibSnapshot;
    private RelativeLayout rlPlayback;
    private RelativeLayout rlIVS;
    private RelativeLayout rlSettings;
    private RelativeLayout rlRuleEngine;
    private RelativeLayout rlFaceRecog;
    private DisplayMetrics dm;
    private Context mContext;
    private AnimCallback acb;
    public LiveOO o = new LiveOO();
    public boolean IPCamAudioOpen = false;
    public boolean MultiCutShowFlag = false;
    public boolean SingleChShowFlag = false;
    public boolean NvrMicrophoneShowFlag = false;
    public boolean AudioChShowFlag = false;
    public boolean PtzSetupShowFlag = false;
    private int textColorBtnOn = 0;
    private int textColorBtnOff = 0;
    
    
    public boolean LIVE_RECORD_SUPPORT = true;
    private View.OnClickListener clickButton;

    // Called when a bottom-bar panel animation finishes
    public interface AnimCallback
    {
        void onAminEnd(int id, int arg);
    }

    private void LOG(TypeDefine.LL level, String strLog)
    {
    	PelmetraLib.LOG(level, "MyLiveUI", strLog);
    }
    
    /**
     * Logs at level D under the tag "MyLiveUI".
     */
    private void LOG(String strLog)
    {
    	PelmetraLib.LOG(TypeDefine.LL.D, "MyLiveUI", strLog);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOG("LiveViewMobileUI onCreate()");
		PelmetraLib.TranslateAnimation(this, true);
		
		// The title feature must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.live_view_mobile);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);       
        
		mContext = this;	
		
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(clickButton);
		
		llVVHeader = (LinearLayout) findViewById(R.id.llVVHeader);
		((ImageView) findViewById(R.id.ivHeaderMenu)).setOnClickListener(clickButton);
		llHeaderMenu = (LinearLayout) findViewById(R.id.llHeaderMenu);
		rlPlayback = (RelativeLayout) findViewById(R.id.rlPlayback);
		rlIVS = (RelativeLayout) findViewById(R.id.rlIVS);
		((RelativeLayout) findViewById(R.id.rlInformation)).setOnClickListener(clickButton);
		rlSettings = (RelativeLayout) findViewById(R.id.rlSettings);
		rlRuleEngine = (RelativeLayout) findViewById(R.id.rlRuleEngine);
		rlFaceRecog = (RelativeLayout) findViewById(R.id.rlFaceRecog);
		llVVBbar = (LinearLayout) findViewById(R.id.llVVBbar);
		ibSnapshot = (ImageButton) findViewById(R.id.ibSnapshot);
		ibSnapshot.setOnClickListener(clickButton);
		ibRecorder = (ImageButton) findViewById(R.id.ibRecorder);
		ibRecorder.setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		
        ivLiveRecordingSingleCh = (ImageView) findViewById(R.id.ivLiveRecordingSingleCh);
        
		((ImageView) findViewById(R.id.ivRecDivider)).setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		llMultiCut = (LinearLayout) findViewById(R.id.llMultiCut);
		rlPtzSetupBar = (RelativeLayout) findViewById(R.id.rlPtzSetupBar);
		ivBBarCmdAnimation = (ImageView) findViewById(R.id.ivBBarCmdAnimation);
		PTZ_CMD_ANIM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0, 0, 0, 0);
		PTZ_CMD_ANIM_LP_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		// In landscape the PTZ command animation keeps a right margin of 60 scaled units. Portrait
		// uses none.
		PTZ_CMD_ANIM_LP_H.setMargins(0, 0, sc(60), 0);
		ivLeftBarExpand = (ImageView) findViewById(R.id.ivLeftBarExpand);
		ivLeftBarExpand.setOnClickListener(clickButton);
		((ImageView) findViewById(R.id.ivLeftBarClose)).setOnClickListener(clickButton);
		llLeftBar = (LinearLayout) findViewById(R.id.llLeftBar);
		ibSnapshot_h = (ImageButton) findViewById(R.id.ibSnapshot_h);
		ibSnapshot_h.setOnClickListener(clickButton);
		ibRecorder_h = (ImageButton) findViewById(R.id.ibRecorder_h);
		ibRecorder_h.setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		((ImageView) findViewById(R.id.ivRecDivider_h)).setVisibility(LIVE_RECORD_SUPPORT? View.VISIBLE : View.GONE);
		ibImgScale_h = (ImageButton) findViewById(R.id.ibImgScale_h);
		ibImgScale_h.setOnClickListener(clickButton);
		llMultiCut_h = (LinearLayout) findViewById(R.id.llMultiCut_h);
		
		textColorBtnOn = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);
		
		ivMyLiveView = (ImageView) findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty = (ImageView) findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim = (ImageView) findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView = (ImageView) findViewById(R.id.ivGestureView);
		ivGestureZoom = (ImageView) findViewById(R.id.ivGestureZoom);
		ivQuickPTZ = (ImageView) findViewById(R.id.ivQuickPTZ);
		llLiveNvr2CutPort = (LinearLayout) findViewById(R.id.llLiveNvr2CutPort);
		llLiveNvr2CutLand = (LinearLayout) findViewById(R.id.llLiveNvr2CutLand);
		llLiveNvr4Cut = (LinearLayout) findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty = (LinearLayout) findViewById(R.id.llLiveNvr4CutEmpty);
		llLiveNvr6CutPort = (LinearLayout) findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty = (LinearLayout) findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand = (LinearLayout) findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty = (LinearLayout) findViewById(R.id.llLiveNvr6CutLandEmpty);
		llLiveNvr9Cut = (LinearLayout) findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty = (LinearLayout) findViewById(R.id.llLiveNvr9CutEmpty);
		llLiveNvr12CutPort = (LinearLayout) findViewById(R.id.llLiveNvr12CutPort);
		llLiveNvr12CutPortEmpty = (LinearLayout) findViewById(R.id.llLiveNvr12CutPortEmpty);
		llLiveNvr12CutLand = (LinearLayout) findViewById(R.id.llLiveNvr12CutLand);
		llLiveNvr12CutLandEmpty = (LinearLayout) findViewById(R.id.llLiveNvr12CutLandEmpty);
		llLiveNvr16Cut = (LinearLayout) findViewById(R.id.llLiveNvr16Cut);
		llLiveNvr16CutEmpty = (LinearLayout) findViewById(R.id.llLiveNvr16CutEmpty);
		llDepDvr4Cut = (LinearLayout) findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut = (LinearLayout) findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut = (LinearLayout) findViewById(R.id.llDepDvr16Cut);
		tvVVDeviceTitle = (TextView) findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar = (TextView) findViewById(R.id.tvTitleBar);
		tvMyLiveViewTitle = (TextView) findViewById(R.id.tvMyLiveViewTitle);
		tvStreamInfoTitle = (TextView) findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoIP = (TextView) findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoReso = (TextView) findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual = (TextView) findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = (TextView) findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate = (TextView) findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime = (TextView) findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser = (TextView) findViewById(R.id.tvStreamInfoUser);
		tvStreamInfoVers = (TextView) findViewById(R.id.tvStreamInfoVers);
		tvCloudRemainTime = (TextView) findViewById(R.id.tvCloudRemainTime);
		tvCloudRemainQuota = (TextView) findViewById(R.id.tvCloudRemainQuota);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(clickButton);
		btnSystemLog = (Button) findViewById(R.id.btnSystemLog);
		btnSystemLog.setOnClickListener(clickButton);		
        tlStreamingInfo = (TableLayout) findViewById(R.id.tlStreamingInfo);     
        // Column 1 may shrink, so long values wrap instead of widening the table past the screen.
        tlStreamingInfo.setColumnShrinkable(1, true);
        
        
        trCloudConnType = (TableRow) findViewById(R.id.trCloudConnType);
        trCloudRemainTime = (TableRow) findViewById(R.id.trCloudRemainTime);
        trCloudRemainQuota = (TableRow) findViewById(R.id.trCloudRemainQuota);
        trStreamInfoIP = (TableRow) findViewById(R.id.trStreamInfoIP);
        trStreamInfoReso = (TableRow) findViewById(R.id.trStreamInfoReso);
        trSystemLog = (TableRow) findViewById(R.id.trSystemLog);
		
		this.dm = getResources().getDisplayMetrics();
		
		acb = new AnimCallback()
		{								
			@Override
			public void onAminEnd(int id, int arg)
			{
				// Each id names a panel whose animation has just ended. The panel's show flag is
				// flipped only now, so during the animation it still holds the old state. Unknown
				// ids are ignored.
				switch(id)
				{
					case 2:
						MultiCutShowFlag = !MultiCutShowFlag;
						showMultiCutPanel();																				
						break;
					case 3:
						SingleChShowFlag = !SingleChShowFlag;
						showSingleChPanel();
						break;
					case 4:
					{
						AudioChShowFlag = !AudioChShowFlag;
						// For IP cameras, other than the IsOemUoi build, the audio command goes
						// out only when the panel state differs from IPCamAudioOpen. Toggling the
						// panel therefore never repeats the same request.
						if(o.IsIPCam && !EagleEyes.IsOemUoi)
						{
							if(IPCamAudioOpen != AudioChShowFlag)
							{
								cb.setIPCamAudio(AudioChShowFlag);
							}
							IPCamAudioOpen = AudioChShowFlag;
							showIPCamAudioPanel();
						}
						else
						{
							showAudioChPanel();
						}
						break;
					}
					// Unlike the other ids, 5 redraws the PTZ panel without toggling a flag.
					case 5:
						showPtzControlPanel();
						break;
					case 6:
					{
						PtzSetupShowFlag = !PtzSetupShowFlag;
						showPtzSetupPanel(arg);
						break;
					}
					case 31:
					{
						NvrMicrophoneShowFlag = !NvrMicrophoneShowFlag;
						showNvrMicrophonePanel();
						break;
					}
					default:
						break;					
				}				
			}
		};
    }
    
    public void initUI(LiveOO liveState, Callback callback)
    {
		this.o = liveState;
		this.cb = callback;
		
		mUILib = new LiveViewMobileUI_Lib(this, liveState);
        
    	// MAX_CH is static, so this overwrites the channel count for every instance and for any
    	// code that reads LiveViewMobileUI.MAX_CH. The arrays below must be sized after this
    	// assignment.
    	MAX_CH = liveState.VideoChNum;
		
		HwDecodeSlotEn = new int [MAX_CH];
		bmpHwDecodeSlotTmp = new Bitmap [MAX_CH]; 
		HwDecodeSlotTmpCnt = new int [MAX_CH];
		LiveRec = new int [MAX_CH];
		bVCoverNVR = new boolean [MAX_CH];
		bVCover16Ch = new boolean [MAX_CH];
		bVLossNVR = new boolean [MAX_CH];
		bVLoss16Ch = new boolean [MAX_CH];
		iNvrBoxMode = new int [MAX_CH];
		bNvrCutProgress = new boolean [MAX_CH];
		// Four arrays get one more slot than the per-channel arrays, so index MAX_CH is valid here
		// but not in the arrays above. For 16 channels, LiveRec has indexes 0..15 and
		// SingleChEnable has 0..16.
		SingleChEnable = new boolean [MAX_CH + 1];
		AudioChEnable = new boolean [MAX_CH + 1];
		EZumShowOn = new boolean [MAX_CH + 1];
		EZumRecover = new boolean [MAX_CH + 1];
		
		// Only multi-channel devices read the title preference. A single-channel device keeps
		// whatever IsDisplayChTitle liveState already holds.
		if(MAX_CH > 1)
		{
			liveState.IsDisplayChTitle = PelmetraLib.GetDeviceExtraDataPref(LiveViewMobileUI.this, 3, liveState, "false").equals("true");
		}
		
		// The connection-type row appears only for cloud or QR-code entries, and then only when
		// NAT traversal is off or its success type is 48.
		trCloudConnType.setVisibility((liveState.IsCloud || liveState.IsQRCode) && (!liveState.NATT_EN || liveState.NATT_CONNECT_OK_TYPE == 48) ? View.VISIBLE : View.GONE);
		// The remaining-time row stays hidden for non-cloud, non-QR entries. Otherwise it shows
		// for a buddy account, or when NAT traversal is on and its success type is 50.
		trCloudRemainTime.setVisibility((!liveState.IsCloud && !liveState.IsQRCode) || (!liveState.co.IsBuddy && !(liveState.NATT_EN && liveState.NATT_CONNECT_OK_TYPE == 50)) ? View.GONE : View.VISIBLE);
		trStreamInfoIP.setVisibility(!liveState.IsCloud && !liveState.IsQRCode ? View.VISIBLE : View.GONE);
		trStreamInfoReso.setVisibility(!liveState.IsCloud && !liveState.IsQRCode ? View.VISIBLE : View.GONE);
		trSystemLog.setVisibility(liveState.IsDVR ? View.VISIBLE : View.GONE);
		
		tvVVDeviceTitle.setText(liveState.Title);
		tvStreamInfoTitle.setText(liveState.Title);
		tvStreamInfoIP.setText(liveState.URI_TITLE);
		
		tvStreamInfoVers.setText(liveState.FwVersion);
		
		// These maps are static and shared by all instances. Each initUI call starts a fresh EZum
		// recovery table and drops any HDD info left by an earlier device.
		recoverEZum = new HashMap<String, HashMap<String, String>>();
		HddExtraInfoMap = null;
		HddPhysicalInfoMap = null;
		HddPhysicalIndexMap = null;
    }
    
    private void showHeaderMenu()
    {
    	// While a live-record edit is in progress, the header menu cannot be opened or closed.
    	if(LIVE_RECORD_SUPPORT && CareLiveRecord && LiveRecEdit)
    	{
    		return;
    	}
    	
        float FromX = 0;
        float ToX = 0;
        // The menu slides 72 scaled units up to hide and back down to show. The direction comes
        // from HeaderMenuShowFlag before the toggle.
        float FromY = HeaderMenuShowFlag ? 0 : sc(-72);
        float ToY = HeaderMenuShowFlag ? sc(-72) : 0;
        
        // The menu is made visible first so the hiding slide is drawn. It is set to GONE only in
        // onAnimationEnd.
        llHeaderMenu.setVisibility(View.VISIBLE);      
        
        TranslateAnimation anim = new TranslateAnimation(FromX, ToX, FromY, ToY);
        anim.setDuration(300);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener()
        {
			public void onAnimationStart(Animation arg0) {}
			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationEnd(Animation arg0)
			{
				HeaderMenuShowFlag = !HeaderMenuShowFlag;
				llHeaderMenu.setVisibility(HeaderMenuShowFlag ? View.VISIBLE : View.GONE);
				// An information request waiting on the menu runs only after the menu has finished
				// closing.
				if(!HeaderMenuShowFlag && DevInfoFlag)
				{
					showInformation();
				}					
			}        	
        });
        llHeaderMenu.startAnimation(anim);
        
        // This runs while the menu is being opened, since the flag is not toggled until the
        // animation ends, and only at debug level 1 with hardware decoding.
        if(!HeaderMenuShowFlag && HW_DECODE && PelmetraLib.showLibDebug() == 1)
		{
        	checkHwDecodeCh();
		}    			
    }
    
    private void showLeftBar()
    {
        // This follows the header-menu pattern, sliding 72 scaled units horizontally. The flag
        // flips only in onAnimationEnd.
        float FromX = LeftBarShowFlag ? 0 : sc(-72);
        float ToX = LeftBarShowFlag ? sc(-72) : 0;
        float FromY = 0;
        float ToY = 0;
        
        llLeftBar.setVisibility(View.VISIBLE);
        // The expand arrow stays hidden during the slide. It reappears only once the bar has
        // closed.
        ivLeftBarExpand.setVisibility(View.GONE);
        
        TranslateAnimation anim = new TranslateAnimation(FromX, ToX, FromY, ToY);
        anim.setDuration(300);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener()
        {
			public void onAnimationStart(Animation arg0) {}
			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationEnd(Animation arg0)
			{
				LeftBarShowFlag = !LeftBarShowFlag;
				llLeftBar.setVisibility(LeftBarShowFlag ? View.VISIBLE : View.GONE);
				ivLeftBarExpand.setVisibility(!LeftBarShowFlag ? View.VISIBLE : View.GONE);
				// After the bar closes, the remaining panels are rechecked.
				if(!LeftBarShowFlag)
				{
					checkPanels(0);
				}				
			}        	
        });
        llLeftBar.startAnimation(anim);  		
    }
    
    private void showSingleChAnim()
    {
    	// The animation follows the current flag: fade out while the panel is showing, fade in
    	// while it is hidden.
    	int resId = SingleChShowFlag ? R.anim.fadeout : R.anim.fadein;
    	LOG(TypeDefine.LL.V, "showSingleChAnim()");
    	
    	// Portrait animates the channel pager together with its arrow. Landscape has only the
    	// scroll view.
    	if(bPortrait)
			startAnimationBC(3, resId, vpSingleCh, ivSingleChArrow, 0);
		else
			startAnimationBC(3, resId, svSingleCh_h, null, 0);    	
    }
    
    private void showSingleChPanel()
    {
    	// Only the view for the current orientation is shown. The channel button gets the
    	// highlighted icon while its panel is open.
    	vpSingleCh.setVisibility(bPortrait && SingleChShowFlag ? View.VISIBLE : View.GONE);
		ivSingleChArrow.setVisibility(bPortrait && SingleChShowFlag ? View.VISIBLE : View.GONE);
		ibSingleCh.setImageResource(bPortrait && SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
		svSingleCh_h.setVisibility(!bPortrait && SingleChShowFlag ? View.VISIBLE : View.GONE);
		ibSingleCh_h.setImageResource(!bPortrait && SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
		
		if(SingleChShowFlag)
		{
			checkSingleChButtons();  			    			
		}
    }
    
    private void checkSingleChButtons()
    {
		// Independent devices refresh the enable list before the buttons are drawn from it.
		if(o.IsIndep)
		{
			updateSingleChEnable();  
		}
        
    	mUILib.displaySingleChButtons();  
    	displaySingleChButtonsEnable();
    }
	
}
