package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.HashMap;

public class LiveViewMultiDevUI extends Activity implements TypeDefine
{
	/**
	 * Static, so every instance shares it. Each initUI call replaces it with an empty map.
	 */
	private static HashMap<String, HashMap<String, String>> recoverEZum;

	private LinearLayout.LayoutParams	PTZ_CMD_ANIM_LP, PTZ_CMD_ANIM_LP_H;
	
	//Activity
	private Context				mContext;
	private DisplayMetrics		dm;

	//Implement
	public Callback				cb;
	public LiveViewMultiDevUI_Lib	mUILib;
	//Data
	public MultiDevItemOO		mo;
	public LiveOO			o;
	public boolean				bPortrait;

	/**
	 * updateSingleChEnable writes index c + 1 for each entry of bVLossNVR, so this array needs at
	 * least bVLossNVR.length + 1 slots.
	 */
	boolean[] SingleChEnable; //[0]-All  [1]- 1 ... 
	public boolean				IPCamAudioOpen = false;

	//Flag
	private boolean LeftBarShowFlag = false;
	public boolean HeaderMenuShowFlag = false, MultiCutShowFlag = false, SingleChShowFlag = false;
	public boolean AudioChShowFlag = false, PtzControlShowFlag = false, PtzSetupShowFlag = false;
	public boolean DevInfoFlag = false;
	public boolean LIVE_RECORD_SUPPORT = false, LiveRecEdit = false, CareLiveRecord = false;
	public boolean[] bVLossNVR, bVCoverNVR, EZumShowOn, EZumRecover;

	//Common - UI
	public  TextView			tvTitleBar;
	private LinearLayout		llHeaderMenu, llVVHeader, llMultiCut, llVVBbar, llMultiCut_h, llLeftBar;
	private RelativeLayout		rlPlayback, rlIVS, rlSettings, rlPtzSetupBar, rlRuleEngine;
	private ImageView			ivMyLiveView, ivMyLiveViewEmpty, ivMyLiveViewAnim, ivQuickPTZ;
	private ImageView			ivSingleChArrow, ivBBarCmdAnimation, ivLeftBarExpand, ivLiveRecordingSingleCh;
	private ImageButton			ibSnapshot, ibRecorder, ibSingleCh, ibSingleCh_h, ibSnapshot_h, ibRecorder_h, ibImgScale_h;
	private int					textColorBtnOn, textColorBtnOff;
	public  Button				btnBuy;
	//			multi cut
	private ImageView			ivGestureView, ivGestureZoom;	//Portrait
	public  TextView			tvMyLiveViewTitle;
	private LinearLayout		llDepDvr4Cut, llDepDvr9Cut, llDepDvr16Cut;
	private LinearLayout		llLiveNvr4Cut, llLiveNvr4CutEmpty;
	private LinearLayout		llLiveNvr6CutPort, llLiveNvr6CutPortEmpty;		//Portrait
	private LinearLayout		llLiveNvr6CutLand, llLiveNvr6CutLandEmpty;		//Landscape
	private LinearLayout		llLiveNvr9Cut, llLiveNvr9CutEmpty;
	private LinearLayout		llLiveNvr16Cut;
	//			information
	public  TextView			tvVVDeviceTitle, tvStreamInfoTitle;
	public  TextView			tvStreamInfoIP, tvStreamInfoReso, tvStreamInfoQual, tvStreamInfoAudio;
	public  TextView			tvStreamInfoRate, tvStreamInfoTime, tvStreamInfoUser, tvStreamInfoVers;
	public  TextView			tvCloudRemainTime, tvCloudRemainQuota;
	private TableLayout			tlStreamingInfo;
	public  TableRow			trStreamInfoIP, trStreamInfoReso;
	public  TableRow			trCloudConnType, trCloudRemainTime, trCloudRemainQuota;
	//			single cut
	private ViewPager			vpSingleCh;
	private ScrollView			svSingleCh_h;
	
	private AnimCallback		acb;

	private View.OnClickListener		clickButton;
	private View.OnLongClickListener	longClickButton;
	
	private void LOG(TypeDefine.LL level, String logString)
	{
		PelmetraLib.LOG(level, "MyLiveUI", logString);
	}
	
	private void LOG(String logString)
	{
		// Same as the two-argument form with level D.
		PelmetraLib.LOG(TypeDefine.LL.D, "MyLiveUI", logString);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LOG("LiveViewMultiDevUI onCreate()");
		PelmetraLib.TranslateAnimation(LiveViewMultiDevUI.this, true);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.live_view_mobile);
		// Keeps the display on while live video is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mContext = this;

		//Android Header
		((ImageView)findViewById(R.id.ivBack)).setOnClickListener(clickButton);
		llVVHeader = (LinearLayout)findViewById(R.id.llVVHeader);
		((ImageView)findViewById(R.id.ivHeaderMenu)).setOnClickListener(clickButton);
		llHeaderMenu = (LinearLayout)findViewById(R.id.llHeaderMenu);
		rlPlayback = (RelativeLayout)findViewById(R.id.rlPlayback);
		rlIVS = (RelativeLayout)findViewById(R.id.rlIVS);
		((RelativeLayout)findViewById(R.id.rlInformation)).setOnClickListener(clickButton);
		rlSettings = (RelativeLayout)findViewById(R.id.rlSettings);
		rlRuleEngine = (RelativeLayout)findViewById(R.id.rlRuleEngine);

		//Android Button
		llVVBbar = (LinearLayout)findViewById(R.id.llVVBbar);
		ibSnapshot = (ImageButton)findViewById(R.id.ibSnapshot);
		ibSnapshot.setOnClickListener(clickButton);
		ibRecorder = (ImageButton)findViewById(R.id.ibRecorder);
		// Visibility is fixed from LIVE_RECORD_SUPPORT at this point. Changing the flag later does
		// not update these views.
		ibRecorder.setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		ivLiveRecordingSingleCh = (ImageView)findViewById(R.id.ivLiveRecordingSingleCh);
		((ImageView)findViewById(R.id.ivRecDivider)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		llMultiCut = (LinearLayout)findViewById(R.id.llMultiCut);
		rlPtzSetupBar = (RelativeLayout)findViewById(R.id.rlPtzSetupBar);
		ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
		PTZ_CMD_ANIM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0, 0, 0, 0);
		PTZ_CMD_ANIM_LP_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The _H variant adds a right margin of sc(60). The other one has no margins.
		PTZ_CMD_ANIM_LP_H.setMargins(0, 0, sc(60), 0);
		ivLeftBarExpand = (ImageView)findViewById(R.id.ivLeftBarExpand);
		ivLeftBarExpand.setOnClickListener(clickButton);
		((ImageView)findViewById(R.id.ivLeftBarClose)).setOnClickListener(clickButton);
		llLeftBar = (LinearLayout)findViewById(R.id.llLeftBar);
		ibSnapshot_h = (ImageButton)findViewById(R.id.ibSnapshot_h);
		ibSnapshot_h.setOnClickListener(clickButton);
		ibRecorder_h = (ImageButton)findViewById(R.id.ibRecorder_h);
		ibRecorder_h.setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		((ImageView)findViewById(R.id.ivRecDivider_h)).setVisibility(LIVE_RECORD_SUPPORT?View.VISIBLE:View.GONE);
		ibImgScale_h = (ImageButton)findViewById(R.id.ibImgScale_h);
		ibImgScale_h.setOnClickListener(clickButton);
		llMultiCut_h = (LinearLayout)findViewById(R.id.llMultiCut_h);
		textColorBtnOn = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);
		
		//MyLiveView
		ivMyLiveView = (ImageView)findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty = (ImageView)findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim = (ImageView)findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView = (ImageView)findViewById(R.id.ivGestureView);
		ivGestureZoom = (ImageView)findViewById(R.id.ivGestureZoom);
		ivQuickPTZ = (ImageView)findViewById(R.id.ivQuickPTZ);
		llLiveNvr4Cut = (LinearLayout)findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty = (LinearLayout)findViewById(R.id.llLiveNvr4CutEmpty);
		llLiveNvr6CutPort = (LinearLayout)findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty = (LinearLayout)findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand = (LinearLayout)findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty = (LinearLayout)findViewById(R.id.llLiveNvr6CutLandEmpty);
		llLiveNvr9Cut = (LinearLayout)findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty = (LinearLayout)findViewById(R.id.llLiveNvr9CutEmpty);
		llLiveNvr16Cut = (LinearLayout)findViewById(R.id.llLiveNvr16Cut);
		llDepDvr4Cut = (LinearLayout)findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut = (LinearLayout)findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut = (LinearLayout)findViewById(R.id.llDepDvr16Cut);

		//document - Texts
		tvVVDeviceTitle = (TextView)findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar = (TextView)findViewById(R.id.tvTitleBar);
		tvMyLiveViewTitle = (TextView)findViewById(R.id.tvMyLiveViewTitle);
		tvStreamInfoTitle = (TextView)findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoIP = (TextView)findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoReso = (TextView)findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual = (TextView)findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = (TextView)findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate = (TextView)findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime = (TextView)findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser = (TextView)findViewById(R.id.tvStreamInfoUser);
		tvStreamInfoVers = (TextView)findViewById(R.id.tvStreamInfoVers);
		tvCloudRemainTime = (TextView)findViewById(R.id.tvCloudRemainTime);
		tvCloudRemainQuota = (TextView)findViewById(R.id.tvCloudRemainQuota);
		btnBuy = (Button)findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(clickButton);
		tvVVDeviceTitle.setOnLongClickListener(longClickButton);
		//document	- Table
		tlStreamingInfo = (TableLayout)findViewById(R.id.tlStreamingInfo);
		// Lets the value column shrink and wrap so long texts do not widen the table past the
		// screen.
		tlStreamingInfo.setColumnShrinkable(1, true);
		trCloudConnType = (TableRow)findViewById(R.id.trCloudConnType);
		trCloudRemainTime = (TableRow)findViewById(R.id.trCloudRemainTime);
		trCloudRemainQuota = (TableRow)findViewById(R.id.trCloudRemainQuota);
		trStreamInfoIP = (TableRow)findViewById(R.id.trStreamInfoIP);
		trStreamInfoReso = (TableRow)findViewById(R.id.trStreamInfoReso);

		dm = getResources().getDisplayMetrics();

		// toggles the panel of the bottom bar button whose animation has ended
		acb = new AnimCallback ()
		{
			// Each flag is flipped before its show method runs, so the show method reads the new
			// state. Indexes other than 2 to 6 are ignored.
			@Override
			public void onAminEnd(int vvBbarBtnIndex, int vvPtzBarBtnIndex)
			{
				switch (vvBbarBtnIndex)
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
						AudioChShowFlag = !AudioChShowFlag;
						// Needs o to be set before any bottom bar animation ends.
						if (o.IsIPCam)
						{
							// cb.setIPCamAudio is called only when the requested state differs
							// from the current one, and IPCamAudioOpen then mirrors
							// AudioChShowFlag.
							if (IPCamAudioOpen != AudioChShowFlag)
								cb.setIPCamAudio(AudioChShowFlag);
							IPCamAudioOpen = AudioChShowFlag;
							showIPCamAudioPanel();
						}
						else
							showAudioChPanel();
						break;
					case 5:
						PtzControlShowFlag = !PtzControlShowFlag;
						showPtzControlPanel();
						break;
					case 6:
						PtzSetupShowFlag = !PtzSetupShowFlag;
						showPtzSetupPanel(vvPtzBarBtnIndex);
						break;
				}
			}
		};
	}
	
	public int getChannelNo(int devIndex)
	{
		try
		{
			// An IP camera always counts as one channel. A null mo, a null entry or an
			// out-of-range devIndex is caught and also yields 1.
			if (mo.MDO[devIndex].o.IsIPCam)
				return 1;
			else
				return mo.MDO[devIndex].chNo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 1;
		}
	}

	public void initUI(Callback cb)
	{
		this.cb = cb;
		mUILib = new LiveViewMultiDevUI_Lib(this);
		trCloudConnType.setVisibility(View.GONE);
		trCloudRemainTime.setVisibility(View.GONE);
		trCloudRemainQuota.setVisibility(View.GONE);
		trStreamInfoIP.setVisibility(View.VISIBLE);
		trStreamInfoReso.setVisibility(View.VISIBLE);
		tvVVDeviceTitle.setText(mo.Title);
		// One slot more than mo.childNo, e.g. childNo 4 gives 5 entries. mo must be set before
		// initUI or this throws.
		EZumShowOn = new boolean[mo.childNo + 1];
		EZumRecover = new boolean[mo.childNo + 1];
		recoverEZum = new HashMap<>();
	}
	
	private void showHeaderMenu()
	{
		// No menu animation while live recording is being edited.
		if (LIVE_RECORD_SUPPORT && CareLiveRecord && LiveRecEdit)
			return;
			
		float startX = 0, startY = 0, endX = 0, endY = 0;
		
		// When shown, the menu slides from 0 up to sc(-72). When hidden, it slides from sc(-72)
		// down to 0.
		startY = (HeaderMenuShowFlag)?0:sc(-72);
		endY = (HeaderMenuShowFlag)?sc(-72):0;

		// Made visible first so the slide-in can be seen. It is hidden again only once the
		// slide-out ends.
		llHeaderMenu.setVisibility(View.VISIBLE);
		Animation HMAnimation = new TranslateAnimation(startX, endX, startY, endY);
		HMAnimation.setDuration(300);
		HMAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation a)
			{
				// The flag flips only when the 300 ms animation ends. A second call during the
				// animation starts from the same side again.
				HeaderMenuShowFlag = !HeaderMenuShowFlag;
				llHeaderMenu.setVisibility((HeaderMenuShowFlag)?View.VISIBLE:View.GONE);
				// The information panel opens only after the menu has finished closing.
				if (!HeaderMenuShowFlag && DevInfoFlag)
					showInformation();
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationStart(Animation animation){}
		});
		llHeaderMenu.startAnimation(HMAnimation);
	}
	
	private void showLeftBar()
	{
		float startX = 0, startY = 0, endX = 0, endY = 0;

		// Same pattern as the header menu, but on the X axis.
		startX = (LeftBarShowFlag)?0:sc(-72);
		endX = (LeftBarShowFlag)?sc(-72):0;

		llLeftBar.setVisibility(View.VISIBLE);
		// The expand icon stays hidden during the slide and returns only when the bar ends up
		// hidden.
		ivLeftBarExpand.setVisibility(View.GONE);

		Animation LBAnimation = new TranslateAnimation(startX, endX, startY, endY);
		LBAnimation.setDuration(300);
		LBAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation a)
			{
				LeftBarShowFlag = !LeftBarShowFlag;
				llLeftBar.setVisibility((LeftBarShowFlag)?View.VISIBLE:View.GONE);
				ivLeftBarExpand.setVisibility((LeftBarShowFlag)?View.GONE:View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationStart(Animation animation){}

		});
		llLeftBar.startAnimation(LBAnimation);
	}

	private void showSingleChAnim()
	{
		// Chosen from the flag before it is toggled. A hidden panel fades in and a shown one fades
		// out.
		int resID = (!SingleChShowFlag)?R.anim.fadein:R.anim.fadeout;
		LOG(TypeDefine.LL.V, "showSingleChAnim()");
		if (bPortrait)
			startAnimationBC(3, resID, vpSingleCh, ivSingleChArrow, 0);
		else
			startAnimationBC(3, resID, svSingleCh_h, null, 0);
	}

	private void showSingleChPanel()
	{
		// Nothing to update until the single channel views exist.
		if (vpSingleCh == null)
			return;
			
		// Only one panel is visible at a time: the pager in portrait, the scroll view in
		// landscape.
		vpSingleCh.setVisibility((bPortrait && SingleChShowFlag)?View.VISIBLE:View.GONE);
		ivSingleChArrow.setVisibility((bPortrait && SingleChShowFlag)?View.VISIBLE:View.GONE);
		ibSingleCh.setImageResource((bPortrait && SingleChShowFlag)?R.drawable.live_ch_g:R.drawable.live_ch);
		svSingleCh_h.setVisibility((!bPortrait && SingleChShowFlag)?View.VISIBLE:View.GONE);
		// The landscape button shows the active icon only in landscape with the panel open.
		ibSingleCh_h.setImageResource((bPortrait || !SingleChShowFlag)?R.drawable.live_ch:R.drawable.live_ch_g);
		
		if (SingleChShowFlag)
			checkSingleChButtons();
	}

	private void checkSingleChButtons()
	{
		// Enable flags must be refreshed before the buttons are drawn and their enable state
		// applied.
		updateSingleChEnable();
		mUILib.displaySingleChButtons();
		displaySingleChButtonsEnable();
	}

	// channels with video loss or video cover are disabled
	private void updateSingleChEnable()
	{
		for (int c = 0; c < bVLossNVR.length; c ++)
		{
			if (bVLossNVR[c] || bVCoverNVR[c])
				SingleChEnable[c + 1] = false;
		}
	}

	public interface AnimCallback
	{
	     void onAminEnd(int vvBbarBtnIndex, int vvPtzBarBtnIndex);
	}
}
