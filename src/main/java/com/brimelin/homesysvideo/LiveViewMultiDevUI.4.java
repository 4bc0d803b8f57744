package com.brimelin.homesysvideo;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import com.pelmetra.widget.KScrollView;
import java.util.List;

public class LiveViewMultiDevUI extends Activity implements TypeDefine
{
	public int ChildNo = 1;
	private RelativeLayout rlPtzSetupBar;
	private LinearLayout llMultiCut, llMultiCut_h, llIPCamAudio, llIPCamAudio_h;
	private ViewPager vpAudioCh;
	private ViewPager vpPtzControl;
	private ScrollView svAudioCh_h;
	private KScrollView svPtzControl_h;
	private ImageButton ibMultiCut, ibMultiCut_h, ibAudioCh, ibAudioCh_h, ibPtzControl, ibPtzControl_h;
	private ImageView ivMultiCutArrow, ivAudioChArrow, ivPtzControlArrow;
	public boolean bPortrait;
	public int deviceId;
	public LiveOO o;
	public Callback cb;
	public LiveViewMultiDevUI_Lib mUILib;
	public boolean[] EZumShowOn; // all channels EZum Panels show flag
	private int[] PtzBtnArr; // 控制項
	private int PtzBtnKey;
	public int M_SINGLE_CH = 0; // 單一分割頻道
	public int M_CUT_BASE = 6; // 分割
	public int M_CUT_PANEL = 61; // 分割頻道面板
	public boolean MultiCutShowFlag, AudioChShowFlag, PtzControlShowFlag, PtzSetupShowFlag, AudioOnEnable, IPCamAudioOpen;
	public boolean NvrPtzSwipeForDPTZ; // NVR用
	private ImageView ivQuickPTZ;
	public int SingleChNo; // 單一分割的頻道號碼
	public int AudioOnChannel; // 目前開啟聲音的頻道號碼 1~
	// 是否啟用該頻道的分割按鈕及聲音按鈕
	public boolean[] AudioChEnable;
	boolean[] SingleChEnable;
	private SeekBar.OnSeekBarChangeListener changeSeekBBar;
	public void displaySingleChButtonsEnable()
	{
		LOG(TypeDefine.LL.V, "ddd M_SINGLE_CH="+M_SINGLE_CH+", M_CUT_BASE="+M_CUT_BASE+", M_CUT_PANEL="+M_CUT_PANEL);
		// Channels are numbered from 1 to ChildNo, so SingleChEnable needs ChildNo+1 entries and
		// index 0 is unused.
		for ( int BTN1=1; BTN1<=ChildNo; BTN1++ )
		{
			ImageButton btn = (ImageButton)findViewById(mUILib.getChannelResId(true, BTN1, true));
			if ( btn != null )
			{
				LOG(TypeDefine.LL.D, "ddd i="+BTN1+" => "+(BTN1 == SingleChNo));
				btn.setPressed(BTN1 == SingleChNo);
				btn.setEnabled(SingleChEnable[BTN1]);
			}
			ImageButton btn1 = (ImageButton)findViewById(mUILib.getChannelResId(true, BTN1, false));
			if ( btn1 != null )
			{
				btn1.setPressed(BTN1 == SingleChNo);
				btn1.setEnabled(SingleChEnable[BTN1]);
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////
	// 聲音 Panel
	private void showAudioChAnim()
	{
		// The animation is chosen from the flag before it toggles, so a hidden panel fades in.
		int ANIM_ID = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;
		if ( bPortrait ) startAnimationBC(4, ANIM_ID, vpAudioCh, ivAudioChArrow, 0);
		else startAnimationBC(4, ANIM_ID, svAudioCh_h, null, 0);
	}
	private void showAudioChPanel()
	{
		vpAudioCh.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
		svAudioCh_h.setVisibility(!bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
		ibAudioCh_h.setImageResource(!bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
		mUILib.displayAudioChButtons();
		displayAudioChButtonsEnable();
		// The channel audio panel and the IP camera audio panel share one button, so showing
		// either one hides the other.
		if ( llIPCamAudio != null ) llIPCamAudio.setVisibility(View.GONE);
		if ( llIPCamAudio_h != null ) llIPCamAudio_h.setVisibility(View.GONE);
	}
	private void displayAudioChButtonsEnable()
	{
		// 開啟聲音按鈕
		ImageButton btn = (ImageButton)findViewById(R.id.ibAudioOn);
		if ( btn != null )
		{
			int nResId = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on;
			btn.setImageResource(nResId);
		}
		ImageButton btn_o = (ImageButton)findViewById(R.id.ibAudioOn_h);
		if ( btn_o != null )
		{
			int nResId = AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w;
			btn_o.setImageResource(nResId);
		}
		// AudioChEnable is indexed the same way as SingleChEnable, from 1 to ChildNo.
		for (int BTN1=1; BTN1<=ChildNo; BTN1++)
		{
		    ImageButton btn_h = (ImageButton)findViewById(mUILib.getChannelResId(false, BTN1, true));
		    if ( btn_h != null )
		    {
		    	btn_h.setPressed(BTN1 == AudioOnChannel);
		    	// A channel button is enabled only while audio is on and that channel is allowed.
		    	// It shows as pressed only for AudioOnChannel.
		    	btn_h.setEnabled(AudioOnEnable && AudioChEnable[BTN1]);
		    }
		    ImageButton btn_v = (ImageButton)findViewById(mUILib.getChannelResId(false, BTN1, false));
		    if ( btn_v != null )
		    {
		    	btn_v.setPressed(BTN1 == AudioOnChannel);
		    	btn_v.setEnabled(AudioOnEnable && AudioChEnable[BTN1]);
		    }
		}
	}
	private void showIPCamAudioAnim()
	{
		// Without other audio channels the button skips the panel and toggles the IP camera's
		// audio directly.
		if ( o.AudioChNum > 0 )
		{
			int ANIM_ID = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;
			if ( bPortrait ) startAnimationBC(4, ANIM_ID, llIPCamAudio, ivAudioChArrow, 0);
			else startAnimationBC(4, ANIM_ID, llIPCamAudio_h, null, 0);
		}
		else
		{
			IPCamAudioOpen = !IPCamAudioOpen;
			cb.setIPCamAudio(IPCamAudioOpen);
			showIPCamAudioPanel();
		}
	}
	private void showIPCamAudioPanel()
	{
		// Any exception here is only logged, so some views may already have been updated when it
		// stops.
		try
		{
			boolean HasOtherAudio = o.AudioChNum > 0;
			llIPCamAudio.setVisibility(bPortrait && AudioChShowFlag && HasOtherAudio ? View.VISIBLE : View.GONE);
			ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag && HasOtherAudio ? View.VISIBLE : View.GONE);
			ibAudioCh.setImageResource(bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
			llIPCamAudio_h.setVisibility(!bPortrait && AudioChShowFlag && HasOtherAudio ? View.VISIBLE : View.GONE);
			ibAudioCh_h.setImageResource(!bPortrait && IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
			if ( HasOtherAudio ) displayIPCamAudioButtons();
			if ( vpAudioCh != null ) vpAudioCh.setVisibility(View.GONE);
			if ( svAudioCh_h != null ) svAudioCh_h.setVisibility(View.GONE);
		}
		catch ( Exception e )
		{
			LOG(TypeDefine.LL.E, "showIPCamAudioPanel() e="+e.toString());
			e.printStackTrace();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	// 分割 Panel
	private void showMultiCutAnim()
	{
		int ANIM_ID = !MultiCutShowFlag ? R.anim.fadein : R.anim.fadeout;
		if ( bPortrait ) startAnimationBC(2, ANIM_ID, llMultiCut, ivMultiCutArrow, 0);
		else startAnimationBC(2, ANIM_ID, llMultiCut_h, null, 0);
	}
	private void showMultiCutPanel()
	{
		llMultiCut.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ivMultiCutArrow.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ibMultiCut.setImageResource(bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
		llMultiCut_h.setVisibility(!bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
		ibMultiCut_h.setImageResource(!bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
	}
	////////////////////////////////////////////////////////////////////////////
	// PTZ Panel
	private void showPtzControlAnim()
	{
		int ANIM_ID = !PtzControlShowFlag ? R.anim.fadein : R.anim.fadeout;
		// In landscape there is no animation, so the flag is flipped here directly.
		if ( bPortrait ) startAnimationBC(5, ANIM_ID, vpPtzControl, ivPtzControlArrow, 0);
		else
		{
			PtzControlShowFlag = !PtzControlShowFlag;
			showPtzControlPanel();
		}
	}
	@SuppressWarnings("deprecation")
	private void showPtzControlPanel()
	{
		LOG(TypeDefine.LL.V, "showPtzControlPanel() bPortrait="+bPortrait);
		vpPtzControl.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		ivPtzControlArrow.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		ibPtzControl.setImageResource(bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
		
		ibPtzControl_h.setImageResource(!bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
		svPtzControl_h.setVisibility(!bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		
		// Hiding the PTZ panel also closes any open setup bar.
		if ( !PtzControlShowFlag ) // Hide PtzSetup Bar.
		{
			if ( PtzSetupShowFlag )
			{
				PtzSetupShowFlag = false;
				rlPtzSetupBar.setVisibility(View.INVISIBLE);
			}
		}
		// Quick PTZ is switched off every time the panel is refreshed, whether it is shown or
		// hidden.
		if ( o.myQuickPtzOn )
		{
			o.myQuickPtzOn = false;
			ivQuickPTZ.setVisibility(View.GONE);
		}
		
		// initPtzControlPanel() 初始化控制項的顯示
		initPtzControlPanel();
		// updatePtzButtons() 檢查DPTZ 和 FRC Setup 按鈕狀態
		updatePtzButtons();
		
		// This must run after initPtzControlPanel, because the stream type button 2028 only exists
		// once the panel is rebuilt. Its setup bar then opens automatically.
		if ( PtzControlShowFlag )
		{
			ImageButton streamTypeBtn = (ImageButton)findViewById(2028);
			if ( streamTypeBtn != null ) // 串流類型 panel
			{
				PtzSetupShowFlag = true;
				showPtzSetupPanel(2028);
			}
		}
	}
	private void updatePtzButtons()
	{
		showDPTZ_Btns();
		if ( NvrPtzSwipeForDPTZ ) SetPtzSwipe(o.myPtzDPTZOn);
		if ( o.IsSupportFrameRateControl ) showFrameRateBtn();
	}
	private void initPtzControlPanel()
	{
		vpPtzControl.removeAllViews();
		LOG(TypeDefine.LL.V, "initPtzControlPanel() bPortrait="+bPortrait);
		// The pager is cleared first, so a hidden panel or an empty button list leaves no stale
		// pages behind.
		if ( !PtzControlShowFlag || PtzBtnArr == null || PtzBtnArr.length < 1 )
		{
			LOG(TypeDefine.LL.W, "PtzBtnArr null return!!!");
			return;
		}
		mUILib.EZumChNo = getChannelNo(deviceId);
		int[] nPtzBtnArr = null;
		// EZumShowOn is indexed by the channel number in M_SINGLE_CH, so its length must exceed
		// that number. A value of 0 skips the filter and keeps every button.
		if ( M_SINGLE_CH != 0 && !EZumShowOn[M_SINGLE_CH] )
		{
			nPtzBtnArr = new int[PtzBtnArr.length];
			int nIdx = 0;
			for ( int BTN1=0; BTN1<PtzBtnArr.length; BTN1++ )
			{
				// EZum 未顯示時略過 EZum 按鈕
				if ( PtzBtnArr[BTN1] >= 2032 && PtzBtnArr[BTN1] <= 2038 )
					continue;
				nPtzBtnArr[nIdx++] = PtzBtnArr[BTN1];
			}
			// Trims the array to the buttons kept. For example, 10 ids with 3 in 2032–2038 give a
			// 7-element array.
			int[] nEZumBtn = new int[nIdx];
			System.arraycopy(nPtzBtnArr, 0, nEZumBtn, 0, nIdx);
			nPtzBtnArr = nEZumBtn;
		}
		else
		{
			// Either branch passes a fresh array, so PtzBtnArr itself is never changed here.
			nPtzBtnArr = new int[PtzBtnArr.length];
			System.arraycopy(PtzBtnArr, 0, nPtzBtnArr, 0, PtzBtnArr.length);
		}
		if ( !bPortrait ) // 橫面
		{
			svPtzControl_h.removeAllViews();
			svPtzControl_h.addView(mUILib.GetPtzControlBtnView_h(nPtzBtnArr));
			// New content starts scrolled to the top.
			svPtzControl_h.scrollTo(0, 0);
		}
		else // 直面
		{
			final List<View> lvPtzControl = mUILib.GetPtzControlBtnListView(nPtzBtnArr);
			PagerAdapter pragerADPT = new PagerAdapter()
			{
				public int getCount()
				{
					return lvPtzControl.size();
				}
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					return arg0 == arg1;
				}
				public void destroyItem(ViewGroup view, int position, Object object)
				{
					((ViewPager) view).removeView(lvPtzControl.get(position));
				}
				// The prebuilt view itself is returned as the page key, so isViewFromObject can
				// compare by identity.
				public Object instantiateItem(ViewGroup view, int position)
				{
					((ViewPager) view).addView(lvPtzControl.get(position));
					return lvPtzControl.get(position);
				}
			};
			vpPtzControl.setAdapter(pragerADPT);
			vpPtzControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				public void onPageScrollStateChanged(int arg0)
				{
					// Any change in scroll state closes an open setup bar, so the bar cannot stay
					// attached to a page that moved.
					checkPtzControlButtons();
				}
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{ }
				public void onPageSelected(int arg0)
				{ }
			});
			// A rebuilt pager always starts on its first page.
			vpPtzControl.setCurrentItem(0);
		}
	}
	public void showPtzSetupAnim(final int nBtnId)
	{
		// Only one setup bar may be open. A different button closes the current one before its own
		// action runs, even when that action is a plain command.
		if ( PtzBtnKey > 0 && PtzBtnKey != nBtnId && PtzSetupShowFlag )
		{
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}
		switch ( nBtnId )
		{
			case 2006: // Auto Tracking
				cb.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
				break;
			case 2007:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
				break;
			case 2008:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
				setDPTZ_OFF();
				break;
			case 2009:
				SetDPTZ();
				break;
			case 2010:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
				break;
			case 2011:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
				break;
			case 2013:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
				break;
			case 2014:
				cb.clickSetFaceDetect();
				break;
			case 2015:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_MINUS);
				break;
			case 2016:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_PLUS);
				break;
			case 2017:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
				break;
			case 2018:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
				break;
			case 2020:
				SetEPTZ();
				break;
			case 2022:
				SetRecord();
				break;
			case 2025:
				cb.clickSetPtzCommand(PelmetraLib.PTZ_FOCUS_ASSIST);
				break;
			case 2026:
				SetPtzSwipe(true);
				break;
			case 2027:
				SetQuickPTZ();
				break;
			case 2029:
				SetFocusZone();
				break;
			case 2030:
				SetFrameRateControl();
				break;
			case 1999:
				SetFaceRecognition();
				break;
			case 2031: // EZum
				ShowEZumPtzBtns();
				break;
			case 2032: // Recovery
				dialogRecoverEZum();
				break;
			default:
				// 2019 and 2004 run their action only under these conditions. Otherwise they fall
				// through and toggle their setup bar like any other id.
				if ( nBtnId == 2019 && (o.IsIPCam || o.IsGoNvr) ) // Alarm Out
				{
					SetAlarmOut();
					break;
				}
				if ( nBtnId == 2004 && !o.myIRIntensity ) // IR
				{
					SetIRControl();
					break;
				}
				// Portrait toggles the bar through an animation. Landscape flips the flag here and
				// shows the bar at once.
				if ( bPortrait )
				{
					LOG(TypeDefine.LL.V, "showPtzSetupAnim("+nBtnId+")");
					startAnimationBC(6, !PtzSetupShowFlag ? R.anim.fadein : R.anim.fadeout, rlPtzSetupBar, null, nBtnId);
				}
				else
				{
					PtzSetupShowFlag = !PtzSetupShowFlag;
					showPtzSetupPanel(nBtnId);
				}
		}
	}
	@SuppressWarnings("deprecation")
	private void showPtzSetupPanel(int nBtnId)
	{
		LOG(TypeDefine.LL.V, "showPtzSetupPanel = "+nBtnId+"  flag="+PtzSetupShowFlag);
		rlPtzSetupBar.setVisibility(PtzSetupShowFlag ? View.VISIBLE : View.INVISIBLE);
		// 橫面或 EZum 按鈕用 bar 背景色
		boolean bBarBg = !bPortrait || nBtnId >= 2033 && nBtnId <= 2038;
		rlPtzSetupBar.setBackgroundColor(getResources().getColor(bBarBg ? R.color.live_bar_h_bg : R.color.live_tail_bg));
		// PtzBtnKey records which button owns the open setup bar, with 0 meaning none.
		// showPtzSetupAnim and checkPtzControlButtons read it to close that bar first.
		PtzBtnKey = PtzSetupShowFlag ? nBtnId : 0;
		showPtzSetupButtons(nBtnId);
	}
	private void checkPtzControlButtons()
	{
		if ( PtzBtnKey > 0 && PtzSetupShowFlag )
		{
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}
	}
	private void showPtzSetupButtons(int nBtnId)
	{
		// Landscape PTZ buttons use the portrait id plus 2000000, so id 2028 is looked up as
		// 2002028 in landscape.
		ImageButton btn = (ImageButton)findViewById(bPortrait ? nBtnId : 2000000+nBtnId);
		if ( btn == null )
		{
			LOG(TypeDefine.LL.W, "showPtzSetupButtons("+nBtnId+") but button is null!!!");
			return;
		}
		LOG(TypeDefine.LL.V, "showPtzSetupButtons...");
		if ( bPortrait )
		{
			setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
		}
		else if ( nBtnId >= 2033 && nBtnId <= 2038 ) // for EZumBtn setup
		{
			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		}
		else // 對齊按鈕位置
		{
			// In landscape the bar is placed at the button's on-screen y position so it lines up
			// with that button.
			int[] location = new int[2];
			btn.getLocationOnScreen(location);
			setViewMargins(rlPtzSetupBar, sc(150), location[1], sc(60), 0);
		}
		
		switch ( nBtnId )
		{
			case 2004: // IR Setup
				showIRIntensityPanel();
				break;
			case 2005: // LED Level Setup
				showLEDLevelPanel();
				break;
			case 2012: // Preset
				showPresetPanel();
				break;
			case 2019: // Alarm Out Setup
				showAlarmOutDurationPanel();
				break;
			case 2023: // Shutter
				showShutterLevelPanel();
				break;
			case 2024: // Ha
				showHaPanel();
				break;
			case 2028: // Stream Type
				showStreamTypePanel();
				break;
			case 2033: // EZum setup
			case 2034:
			case 2035:
			case 2036:
			case 2037:
			case 2038:
				showEZumSetupPanel(nBtnId);
				break;
			case 3001:
				showAlarmOutControlPanel();
				break;
		}
	}
	// LED Level Setup Panel
	private void showLEDLevelPanel()
	{
		if ( PtzSetupShowFlag )
		{
			checkPtzSetupPanel(2005);
			updateLEDLevelBtn();
		}
		else checkPtzSetupPanel(0);
	}
	private void updateLEDLevelBtn()
	{
		SeekBar sbBbarLED = (SeekBar)findViewById(R.id.sbBbarLED);
		sbBbarLED.setOnSeekBarChangeListener(changeSeekBBar);	
		cb.getLEDLevel();
	}
	public void updateLEDLevelProgress(String sLEDLevel)
	{
		try
		{
			SeekBar sbBbarLED = (SeekBar)findViewById(R.id.sbBbarLED);
			// A missing bar or a non-numeric level is ignored, and the progress stays unchanged.
			sbBbarLED.setProgress(Integer.parseInt(sLEDLevel));
		}
		catch (Exception ex1) { }
	}
	// LED Setup Panel End.
	
	// Shutter Level Setup Panel
	private void showShutterLevelPanel()
	{
		if ( PtzSetupShowFlag )
		{
			checkPtzSetupPanel(2023);
			updateShutterLevelBtn();
		}
		else checkPtzSetupPanel(0);
	}
	private void updateShutterLevelBtn()
	{
		SeekBar sbBbarShutter = (SeekBar)findViewById(R.id.sbBbarShutter);
		sbBbarShutter.setOnSeekBarChangeListener(changeSeekBBar);	
		cb.getShutterLevel();
	}
}
