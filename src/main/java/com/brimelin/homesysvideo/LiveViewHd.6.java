package com.brimelin.homesysvideo;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.Map;

public class LiveViewHd implements TypeDefine {

	public DeviceList parent;
	public LiveOO ko;
	public LiveViewHd_Live mLive;
	public LiveViewHdUI_Lib mUI;

	public int deviceId = 0;
	private boolean firstDrawFlag = true;
	private ImageView ivQuickPTZ;
	public LiveTouchQuickPTZ myQuickPTZ;
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean[] EZumRecover;//for title name modify to recover
	public boolean[] EZumShowOn;
	
	public RelativeLayout rlPtzSetupBar;
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
	public int HotPointX = 0;
	public int HotPointY = 0;
	
	private int ScreenHeight = 0;
	public boolean PtzSetupShowFlag = false;
	private int PtzBtnKey = 0;
	public boolean NvrPtzSwipeForDPTZ = false;

	public boolean ScaleFullFlag = true;
	private ImageButton ibImgScale;
	private KScrollView svPtzControl;
	public boolean bRecord = false;
	
	/**
	 * Message 98 clears the preset highlight and 99 restores the alarm-out button; both are posted
	 * on a delay and re-armed by clearAllPresetBtn and testClearAlarmout.
	 */
	Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 98:
				setPresetBtn(-1);
				break;
			case 99:
				backAlarmOutDurationBtn();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/****** PTZ Bar Setup ******/
	/****** PTZ Sub Bar ********/
	private void showPtzSetupPanel(int ControlKey) {
		LOG(TypeDefine.LL.V, "showPtzSetupPanel = "+ControlKey+"  flag="+ PtzSetupShowFlag);
		rlPtzSetupBar.setVisibility(PtzSetupShowFlag? View.VISIBLE : View.INVISIBLE);
		// PtzBtnKey holds the open panel's key only while the bar is shown and is 0 when it is
		// hidden.
		PtzBtnKey = PtzSetupShowFlag ? ControlKey : 0;
		showPtzSetupButtons(ControlKey);
	}
	private void showPtzSetupButtons(int ControlKey) {
		ImageButton ib = (ImageButton) findViewById(ControlKey);
		if (ib == null) {
			LOG(TypeDefine.LL.W,"showPtzSetupButtons("+ControlKey+") but button is null!!!");
			return;
		}
		LOG(TypeDefine.LL.V,"showPtzSetupButtons...");
		int marginTop = 0, bgColor = android.R.color.transparent;
		// E-Zum buttons keep a transparent bar at the top; others align to the button
		if (!(ControlKey >= 2033 && ControlKey <= 2038)) {
			int[] locations = new int[2];
			ib.getLocationOnScreen(locations);
			int baseHeight = sc(24);
			// The bar sits sc(24) above the button's screen top and is clamped at 0. For example,
			// a button at y=100 with sc(24) returning 30 gives marginTop 70.
			marginTop = locations[1] - baseHeight;
			if (marginTop < 0)
				marginTop = 0;
			bgColor = parent.getResources().getColor(R.color.live_bar_h_bg);
		}
		mUI.setViewMargins(rlPtzSetupBar, 0, marginTop, sc(60), 0);
		rlPtzSetupBar.setBackgroundColor(bgColor);
		switch (ControlKey) {
		case R.id.iPTZStreamCtrl:// 2028
			showStreamTypePanel();
			break;
		case R.id.iBtnShutterLevel:// 2023
			showShutterLevelPanel();
			break;
		case R.id.iBtnLEDLevel:// 2005
			showLEDLevelPanel();
			break;
		case R.id.iBtnIRIntensity:// 2004
			showIRIntensityPanel();
			break;
		case R.id.iBtnAlarmOutDuration:// 2019
			showAlarmOutDurationPanel();
			break;
		case R.id.iBtnPreset:// 2012
			showPresetPanel();
			break;
		case R.id.ivPtzHa:// 2024
			showHaPanel();
			break;
			
		case R.id.iPtzEZumZoom:// 2033
		case R.id.iPtzEZumFocus:// 2034
		case R.id.iPtzEZumPan:// 2035
		case R.id.iPtzEZumTilt:// 2036
		case R.id.iPtzEZumRotate:// 2037
		case R.id.iPtzEZumMenu:// 2038
			showEZumSetupPanel(ControlKey);
			break;
		default:
			break;
		}
	}
	/****** STREAM ******/
	private void showStreamTypePanel() {
		if(PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iPTZStreamCtrl);//2028
			mUI.updateStreamTypeBtn();
		} else
			mUI.checkPtzSetupPanel(0);
	}
	private void clickStreamTypeBtn(String i) {
		if (ko.IsIPCam && ko.IsIpcamProfile) {
			if (!ko.Quality.equals(i)) {
				ko.Quality = i;
				// Profile numbers are one above the quality index, so Quality "0" uses profile 1.
				// A non-numeric Quality throws NumberFormatException here.
				ko.IpcamProfileUse = Integer.parseInt(ko.Quality) + 1;
				mLive.setNewStreamType(ko.Quality, "");
				mUI.updateStreamTypeBtn();
			}
		} else {
			// If the device's resolution list lacks VGA, the request falls back to D1; if it lacks
			// QVGA, it falls back to CIF.
			if (i.equals("VGA")
					&& (ko.VideoResolution.indexOf("VGA,") == -1 && ko.VideoResolution.indexOf(",VGA") == -1))
				i = "D1";
			else if (i.equals("QVGA") && ko.VideoResolution.indexOf("QVGA") == -1)
				i = "CIF";
			// A command is sent only on a real change. The old value is kept so
			// setBackStreamTypePrev can return to it.
			if (!ko.HighResolution.equals(i)) {
				ko.PrevHighResolution = ko.HighResolution;
				ko.HighResolution = i;
				mLive.setNewStreamType(ko.HighResolution, ko.PrevHighResolution);
				mUI.updateStreamTypeBtn();
			}
		}
	}

	public void setBackStreamTypePrev(String prev) {
		// Reverting goes through the same fallback and no-change checks as a click.
		clickStreamTypeBtn(prev);//*** back to prev mode string ***
	}

	/****** SHUTTER ******/
	private void showShutterLevelPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnShutterLevel);
			mUI.updateShutterLevelBtn();
		} else
			mUI.checkPtzSetupPanel(0);
	}

	/**
	 * A non-numeric msg is logged and the seek bar keeps its position.
	 */
	public void updateShutterLevelProgress(final String msg) {
		try {
			((SeekBar) findViewById(R.id.sbBbarShutter)).setProgress(Integer.parseInt(msg));
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("AAA", "e=" + ex.toString());
		}
	}

	/****** LED ******/
	private void showLEDLevelPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnLEDLevel);
			mUI.updateLEDLevelBtn();
		} else
			mUI.checkPtzSetupPanel(0);
	}

	public void updateLEDLevelProgress(final String msg) {
		try {
			((SeekBar) findViewById(R.id.sbBbarLED)).setProgress(Integer.parseInt(msg));
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("AAA", "e=" + ex.toString());
		}
	}

	/****** IR ******/
	private void showIRIntensityPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnIRIntensity);
			mUI.updateIRIntensityBtn();
			mLive.SetPtzButton(9996, 0);
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	private void SetIRI(int level) {
		if (level == ko.IRIntensityValue)
			return;
		// Enhance
		if (level == 10) {
			IRI_EnhanceConfirm();
		} else {
			mLive.SetPtzButton(9995, level);
		}
	}

	private void IRI_EnhanceConfirm() {
		PelmetraLib.NewAlertDialogBuilder(parent).setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert).setMessage(R.string.irienhance)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mLive.SetPtzButton(9995, 10);
					}
				}).show();
	}

	/****** ALARM OUT ******/
	private void showAlarmOutDurationPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnAlarmOutDuration);
			mUI.updateAlarmOutDurationBtn();
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	private void clickAlarmOutDurationBtn(int i) {
		// Picking the duration already selected sends nothing.
		if(mUI.iAlarmoutDuration == i)
			return;
		mUI.iAlarmoutDuration = i;
		clickAlarmOutDuration(i);
		ImageButton b = (ImageButton) findViewById(R.id.iBtnAlarmOutDuration);
		if (b != null)
			b.setImageResource(R.drawable.ptz_alarmout_r);
		mUI.updateAlarmOutDurationBtn();
	}

	public void clickAlarmOutDuration(int i) {
		PelmetraLib.SetPref(parent, "ALARMOUT_DURATION", "" + i);
		PelmetraLib.pref_alarmout_duration = "" + i;
		// A duration of 0 arms the button-restore timer for 999 seconds instead of 0.
		testClearAlarmout(i == 0 ? 999 : i);
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(R.id.iBtnAlarmOutDuration, 1);
	}

	public void clearAllPresetBtn() {
		// Removing the queued message before resending restarts the 2-second timer, so the
		// highlight clears 2 s after the last call.
		Message m = clearHandler.obtainMessage(98);
		clearHandler.removeMessages(98);
		clearHandler.sendMessageDelayed(m, 2000);
	}

	private void testClearAlarmout(int duration) {
		Message m = clearHandler.obtainMessage(99);
		clearHandler.removeMessages(99);
		// The duration is in seconds, so 5 gives 5000 ms and 999 gives 999000 ms.
		clearHandler.sendMessageDelayed(m, duration * 1000);
	}

	private void backAlarmOutDurationBtn() {
		mUI.iAlarmoutDuration = -1;
		ImageButton b = (ImageButton) findViewById(R.id.iBtnAlarmOutDuration);
		if (b != null)
			b.setImageResource(R.drawable.ptz_alarmout_b);
		mUI.updateAlarmOutDurationBtn();
	}

	/****** PRESET ******/
	private void showPresetPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.iBtnPreset);
			mUI.updatePresetBtn();
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	private void setPresetBtn(int i) {
		mUI.iPreset = i;
		mUI.updatePresetBtn();
	}

	public void clickPresetBtn(int i, int x) {
		if (mUI.iPreset != i) {
			setPresetBtn(i);
			mUI.clickSetPtzCommand(x);
		}
	}
	
	/****** HA ******/
	private void showHaPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(R.id.ivPtzHa);// 2024
			mUI.setHA();
		} else 
			mUI.checkPtzSetupPanel(0);
	}
	
	/****** E-ZUM SETUP ******/
	private void showEZumSetupPanel(final int ezumBtnIndex) {
		if (PtzSetupShowFlag) {
			// The bar is nearly transparent while its items are rebuilt. tuneEZumSetupPanel sets
			// it back to alpha 1.0.
			rlPtzSetupBar.setAlpha(0.1f);
			mUI.checkPtzSetupPanel(ezumBtnIndex);
			mUI.GenEZumControlItems(mLive.NVR_SINGLE_CH[deviceId], ezumBtnIndex); 
			tuneEZumSetupPanel(ezumBtnIndex, false);
		} else 
			mUI.checkPtzSetupPanel(0);
	}

	public void tuneEZumSetupPanel(final int ezumBtnIndex, boolean first) {
		
		if (first) 
			mUI.setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
		// Positioning waits 200 ms so the bar has been laid out; before that getHeight() can still
		// be 0.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					
					ImageButton ib = (ImageButton) findViewById(ezumBtnIndex);
					int[] xy = new int[2];
					ib.getLocationOnScreen(xy);
					int gap = rlPtzSetupBar.getHeight() + sc(48);
					int oy = xy[1];
					// If the bar would run past ScreenHeight, it is pushed up to fit. Otherwise it
					// sits sc(24) above the button, and it never goes above 0. For example, with
					// ScreenHeight 1000, a bar height of 200 and sc(48)=60, gap is 260. A button
					// at y=800 then gives 1060 > 1000, so with sc(24)=30, oy = 1000-260-30 = 710.
					if (oy + gap > ScreenHeight)
						oy = ScreenHeight - gap - sc(24);
					else
						oy -= sc(24);
					if (oy < 0)
						oy = 0;
					
					mUI.setViewMargins(rlPtzSetupBar,  sc(150), oy, sc(60), 0);
				} catch (Exception e) {
					// A missing button only skips the repositioning; the bar is still made visible
					// below.
					LOG(TypeDefine.LL.E,"e="+e.toString());
					e.printStackTrace();
				}
				//*** setVisibility and set alpha back ***
				rlPtzSetupBar.setVisibility(View.VISIBLE);
				rlPtzSetupBar.setBackgroundColor(parent.getResources().getColor(R.color.live_bar_h_bg));
				rlPtzSetupBar.setAlpha(1.0f);
			}
		}, 200);
	}

	public void ShowEZumPtzBtns() {
		final int chId = mLive.NVR_SINGLE_CH[deviceId];
		// EZumShowOn and EZumRecover are indexed by the channel number itself, while ko.myEZum and
		// ko.myEZumOrg use channel-1.
		EZumShowOn[chId] = !EZumShowOn[chId];
		// The scroll position is saved before the panel is rebuilt and restored in a post after
		// layout, with the fade hiding the jump.
		final int y = svPtzControl.getScrollY();
		svPtzControl.setAlpha(0.2f);
		initPtzControlPanel();
		svPtzControl.post(new Runnable() {
			public void run() {
				svPtzControl.scrollTo(0, y);
				svPtzControl.setAlpha(1.0f);
			}
		});
		//Recover 
		if (EZumShowOn[chId]) {
			// The 100 ms delay lets the rebuilt recover button exist before its enabled state is
			// set.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateEZumRecoverEn(chId);
				}
			}, 100);
		}
	}
	
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(parent).setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.ezumRecover)
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					RecoverEZumModify();
				}
			}).show();
	}
	
	private void RecoverEZumModify() {
		String cgi = "";
		final int chId = mLive.NVR_SINGLE_CH[deviceId];
		// The local values are reset even when no recorded codes exist; in that case no CGI is
		// sent.
		EZumRecover[chId] = false;
		updateEZumRecoverEn(chId);
		String orgStr = ko.myEZumOrg[chId - 1];
		ko.myEZum[chId - 1] = orgStr;
		HashMap<String, String> hmap = recoverEZum.get(chId+"");
		if (hmap == null)
			return;
		// This builds "command=reset&channel=3&data=k1:v1,k2:v2"; the pair order follows HashMap
		// iteration and is unspecified.
		cgi = "command=reset&channel=" + chId + "&data=";
		boolean first = true;
		for(Map.Entry<String, String> entry : hmap.entrySet()) {
			if (!first) 
				cgi += ",";
			else
				first = false;
			cgi += entry.getKey() + ":" + entry.getValue();
		}
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(cgi);
		// Clearing the entry makes the next change start a fresh record for this channel.
		recoverEZum.put(chId+"", null);
	}

	/**
	 * recoverEZum is static, so recorded values outlive this instance and are shared by all
	 * instances.
	 */
	private void updateEZumRecover(String mcgi, String codei) {
		try {
			final int chId = mLive.NVR_SINGLE_CH[deviceId];
			if (!EZumRecover[chId]) {
				EZumRecover[chId] = true;
				updateEZumRecoverEn(chId);
			}
			final String chK = chId + "";
			// The third &-separated field must be "code=..."; for example "a=1&b=2&code=7" gives
			// key "7". A shorter CGI throws, and the exception is caught after the recover button
			// was already enabled.
			String mA = mcgi.split("&")[2];
			final String codeK = mA.replace("code=", "");
			HashMap<String,String> hmap = recoverEZum.get(chK);
			if (hmap == null)
				hmap = new HashMap<String,String>();
			// Only the first value seen for each code is kept, so a reset returns it to that value
			// rather than the latest one.
			if (hmap.get(codeK)==null) {
				hmap.put(codeK, codei);
				recoverEZum.put(chK, hmap);
			}
		}catch (Exception e) {e.printStackTrace();}
	}
	
	private void updateEZumRecoverEn(int chInt) {
		try {
			boolean en = EZumRecover[chInt];
			ImageButton b = (ImageButton) findViewById(R.id.iPtzEZumRecover);
			b.setEnabled(en);
			b.setImageResource(en ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
		}catch(Exception e) {e.printStackTrace();}
	}
	
	public void SetEZumBarValue(String mcgi, String iHex, String codei) {
		// With a null iHex, nothing is stored locally or recorded for recovery, but the CGI is
		// still sent.
		if (iHex != null) {
			int ch = mLive.NVR_SINGLE_CH[deviceId] - 1;
			ko.myEZum[ch] = iHex;
			//**** push hash map
			updateEZumRecover(mcgi, codei);
		}
		LOG(TypeDefine.LL.V, "SetEZumBarValue CGI save: "+mcgi);//*** to CGI ***
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(mcgi);
	}

	/****** SWIPE ******/
	private void SetPtzSwipe(boolean doClick) {
		ImageButton b = (ImageButton) findViewById(R.id.iPTZSwipe);
		// A click toggles swipe. A non-click forces it off and disables the button.
		if (doClick) {
			PtzOn = !PtzOn;
			if(b!=null) {
				b.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w);
				b.setEnabled(true);
			}
			PelmetraLib.showToast(parent, PtzOn ? R.string.ptzOn : R.string.ptzOff);
			if (PtzOn) 
				mUI.updateImageSize(deviceId, R.id.ivMyLiveView);
		} else {
			PtzOn = false;
			if (b != null) {
				b.setImageResource(R.drawable.ptz_swipe_g);
				b.setEnabled(false);
			}
		}
	}

	/****** DPTZ ******/
	private void setDPTZ_OFF() {
		// DPTZ is toggled off only when it is supported and currently on.
		if (ko.myPtzDPTZ && ko.myPtzDPTZOn)
			SetDPTZ();
	}

	private void SetDPTZ() {
		ko.myPtzDPTZOn = !ko.myPtzDPTZOn;
		mUI.showPtzControlBtn(R.id.iPTZDPTZ);//2009
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2009, 0);
		// Turning DPTZ on also turns swipe on. Turning it off turns swipe off only when
		// NvrPtzSwipeForDPTZ is set.
		if (ko.myPtzDPTZOn && !PtzOn)
			SetPtzSwipe(true);
		else if (NvrPtzSwipeForDPTZ && !ko.myPtzDPTZOn)
			SetPtzSwipe(false);
	}

	/****** EPTZ ******/
	public void SetEPTZ() {// ePTZ
		ePTZ_On = !ePTZ_On;
		mUI.showPtzControlBtn(R.id.iPTZePTZ);//2020
		mLive.setEPTZ();
	}

	/********* QUICK PTZ ********/
	private void SetQuickPTZ(boolean doClick) {
		LOG(TypeDefine.LL.D,"SetQuickPTZ("+doClick+") ko.myQuickPtzOn="+ko.myQuickPtzOn);
		// The state toggles whether or not doClick is set; doClick only adds the toast and the
		// first-time creation of myQuickPTZ.
		ko.myQuickPtzOn = !ko.myQuickPtzOn;
		mUI.showPtzControlBtn(R.id.iPTZQuickPTZ);//2027
		LOG(TypeDefine.LL.D,"SetQuickPTZ("+doClick+") ko.myQuickPtzOn="+ko.myQuickPtzOn);
		ivQuickPTZ.setVisibility(ko.myQuickPtzOn ? View.VISIBLE : View.GONE);
		// Toast
		if (doClick) {
			PelmetraLib.showToast(parent,
					ko.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
			if (myQuickPTZ==null) {
				initQuickPTZ();
			}
		}
	}
	private void initQuickPTZ() {
		LiveTouchQuickPTZ.QPtzCallback qpc = new LiveTouchQuickPTZ.QPtzCallback() {
			@Override
			public void _SetQuickPtzTouchDownAnim(int startX, int startY) {
				mUI.showQuickPtzTouchDownAnim(startX, startY);
			}
			@Override
			public void _ShowPtzMoveIcon(int direct) {//*** show move user direction
				mUI._ShowPtzMoveIcon(direct, true);
			}
			@Override
			public void _HidePtzIconAll() {
				mUI._HidePtzIconAll();
			}
			@Override
			public void _SetQuickPtzZoomMaxAnim(int x, int y) {
				HotPointX = x;
				HotPointY = y;
				mUI.showPtzZoomMaxAnim(true);
				mLive.SetPtzButton(9998, 1);
				mUI.SetPtzZoomMax();
			}
			@Override
			public void _SetQuickPtzZoomInMore() {
				mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_IN_MORE);
				mUI.showZoomInMore(true);
			}
			@Override
			public void _SetQuickPtzZoomOutMore() {
				mUI.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_OUT_MORE);
				mUI.showZoomInMore(false);
			}
		};
		myQuickPTZ = new LiveTouchQuickPTZ(ko, qpc);
	}
	
	private void SetFaceDetect() {
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2014, 0);
	}

	private void SetFocusZone() {
		ImageButton b = (ImageButton) findViewById(R.id.iPtzFocusZone);
		if (b != null) {
			b.setImageResource(R.drawable.ptz_focus_zone_r);
		}
		PelmetraLib.showToast(parent, "will set FocusZone");
	}

	private void SetRecord() {
		bRecord = !bRecord;
		updateRecordBtn();
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(R.id.iBtnRecord, bRecord ? 1 : 0);
	}

	public void updateRecordBtn() {
		ImageButton b = (ImageButton) findViewById(R.id.iBtnRecord);
		if (b != null) {
			b.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record_w);
		}
	}

	private void SetIRControl() {
		try {
			// If the array is null or empty, the toggle is skipped and the button is drawn as off,
			// but the command is still sent.
			ko.myPtzIRControlOn[0] = !ko.myPtzIRControlOn[0];
		} catch (Exception ex) {
		}
		updateIRControlBtn();
		mLive.SetPtzButton(2004, 0);
	}

	public void updateIRControlBtn() {
		boolean flag = false;
		try {
			flag = ko.myPtzIRControlOn[0];
		} catch (Exception ex) {
		}
		ImageButton b = (ImageButton) findViewById(R.id.iBtnIRControl);
		if (b != null)
			b.setImageResource(flag ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
	}

	private void SetAlarmOut() {
		ko.myAlarmOutOn = !ko.myAlarmOutOn;
		ImageButton b = (ImageButton) findViewById(R.id.iBtnAlarmOutDuration);
		if (b != null) {
			b.setImageResource(ko.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
		}
		mLive.SetPtzButton(R.id.iBtnAlarmOutDuration, ko.myAlarmOutOn ? 1 : 0);
	}

	public void clickImgScale() {
		ScaleFullFlag = !ScaleFullFlag;
		ibImgScale.setImageResource(ScaleFullFlag ? R.drawable.live_scale_on : R.drawable.live_scale_full);
		mUI.SetSingleGridScaleFull(deviceId, ScaleFullFlag);
		// The grid scale changed, so the next frame is treated as a first draw.
		firstDrawFlag = true;
	}

	private void clickSnapshot() {
		// Snapshots need a channel number of at least 1.
		if (mLive.HD_SINGLE_CH < 1)
			return;
		mLive.setSnapshotBmp();
	}
}
