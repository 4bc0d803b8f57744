package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class LiveViewMobileUI extends Activity implements TypeDefine {
	
	private Context mContext;
	
	public Callback cb ;
	
	public LiveViewMobileUI_Lib mUILib;
	public LiveOO o = new LiveOO();
	
	
	private ImageView ivLiveRecordingSingleCh;
	public Bitmap bmpHwDecodeSlotTmp[];
	public int  HwDecodeSlotEn[];
	public boolean IsHomeKey = true, HW_DECODE = false, HW_DECODE_ANIM = true;
	private ImageView ivMyLiveView, ivMyLiveViewAnim;
	public boolean ePTZ_On = false, IsAnimating = false;
	public int ScrollDownX = 0;
	private boolean touchDownFlag = false;
	private int JoyStickIndex = 0;
	public int[] iNvrBoxMode;
	public boolean[] bVLossNVR, bVCoverNVR, bNvrCutProgress;
	private Handler showHotPointIconHandler;
	public boolean bSingleChProgress, HeaderMenuShowFlag= false;
	public boolean LIVE_RECORD_SUPPORT = true;
	boolean  CareLiveRecord = false, NvrDelChEdit;

	private void _WebCallback(String cgi){
		try{
			// Nothing opens while the header menu is shown or when the URL contains the promote
			// address. Every exception is swallowed, including one from a null cgi or a URL no
			// activity can handle.
			if(!HeaderMenuShowFlag && cgi.indexOf("http://mobile-promote.vendor.example/advertise") <0){
				Uri uri = Uri.parse(cgi);
				// Cleared before startActivity, so that leaving for the browser does not count as
				// a home-key exit.
				IsHomeKey = false;
				startActivity( new Intent( "android.intent.action.VIEW", uri));	   
			}
		}catch(Exception e){};
	}
	
	
	private boolean onTouchDvrDependent(View v, MotionEvent event) {
		int Ch = 0, x,y,w,h, w2,h2,w3,h3;
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			x = (int)event.getX();
			y = (int)event.getY();
			w = ivMyLiveView.getWidth();
			h = ivMyLiveView.getHeight();
			
			switch(cb.getCurrentCH()){
			// Grid cells are numbered row-major from the top left. Bounds use strict >, so a tap
			// exactly on w/2 or h/2 falls into the left or top cell. With w=800 and h=600, a tap
			// at x=500, y=100 gives channel 2.
			case 8017: // 2x2 grid
				w2 = w/2; h2 = h/2;
				if(x>w2 && y>h2){ Ch = 4; }
				else if(x>w2){ Ch = 2; }
				else if(y>h2){ Ch = 3; }
				else{ Ch = 1; }
				break;
				
			case 8018: // 3x3 grid
				// Integer division drops the remainder, so with w=803 the columns split at 267 and
				// 534, and the last column is slightly wider.
				w3 = w/3; h3 = h/3;
				if(x>w3*2 && y>h3*2){ Ch = 9; } //r,b
				else if(x>w3*2 && y>h3){ Ch = 6; }
				else if(x>w3*2){ Ch = 3; }
				else if(x>w3 && y>h3*2){ Ch = 8; }
				else if(x>w3 && y>h3){ Ch = 5; }
				else if(x>w3){ Ch = 2; }
				else if(y>h3*2){ Ch = 7; }
				else if(y>h3){ Ch = 4; }
				else{ Ch = 1; }
				break;
				
			case 8019: // 4x4 grid
				// Same rule on a 4x4 grid, numbered row-major so cell = row*4 + column + 1. With
				// w=800, w3=200, so a tap at x=650, y=250 (x>600, y>200) gives 8.
				w3 = w/4; h3 = h/4;
				if(x>w3*3 && y>h3*3){ Ch = 16; } //r,b
				else if(x>w3*3 && y>h3*2){ Ch = 12; }
				else if(x>w3*3 && y>h3){ Ch = 8; }
				else if(x>w3*3){ Ch = 4; }
				else if(x>w3*2 && y>h3*3){ Ch = 15; }
				else if(x>w3*2 && y>h3*2){ Ch = 11; }
				else if(x>w3*2 && y>h3){ Ch = 7; }
				else if(x>w3*2){ Ch = 3; }
				else if(x>w3 && y>h3*3){ Ch = 14; }
				else if(x>w3 && y>h3*2){ Ch = 10; }
				else if(x>w3 && y>h3){ Ch = 6; }
				else if(x>w3){ Ch = 2; }
				else if(y>h3*3){ Ch = 13; }
				else if(y>h3*2){ Ch = 9; }
				else if(y>h3){ Ch = 5; }
				else{ Ch = 1; }
				break;
			}
		
			// Layouts other than 8017/8018/8019 leave Ch at 0, and cells beyond the channel count
			// are ignored, so such taps send nothing.
			if(Ch>0&&Ch<=this.o.VideoChNum){ 						
				bSingleChProgress = true;	
				cb.clickSetDVRCH(Ch);
			}
		}
		return true;
	}
	

	
	private void waitforCloseHotPointFocus() {
		 new Thread(new Runnable() {
	         public void run() {
	             try {

	                 // The message is sent from a background thread after 500 ms and handled on
	                 // the handler's own thread.
	                 Thread.sleep(500);
	                 showHotPointIconHandler.sendEmptyMessage(1);
	             } catch (Exception e) {
	                
	             }
	         }
	     }).start();
	}
	
	private void waitforCloseTouchDownFlag() {
		 new Thread(new Runnable() {
	         public void run() {
	             try {

	                 Thread.sleep(500);
	                
	                 touchDownFlag = false;
	             } catch (Exception e) {
	                
	             }
	         }
	     }).start();
	}
	
	
	public void SetPtzZoomMax(){		
		new Thread(new Runnable() {
	         public void run() {
	             try { 
	                
	                 // The 3 s delay runs off the UI thread before the zoom-max command is sent.
	                 Thread.sleep(3000);	
	                 cb.clickSetPtzCommand(PelmetraLib.PTZ_ZOOM_MAX);
	             } catch (Exception e) {
	                
	             }
	         }
	     }).start();
	}
	
	private void SetPtzZoomInMore(int view_id, boolean bin){
		
		try{
			ScrollDownX = 0;
			// For ePTZ views, zoom in only turns ePTZ on and zoom out only turns it off. When it
			// is already in that state, the early return also skips the zoom indicator.
			if(o.myPtzEPTZ[view_id]){
				if(bin){
					if(ePTZ_On)
						return;
				}else{
					if(!ePTZ_On)
						return;
				}
				SetEPTZ();
			}else{
				cb.clickSetPtzCommand(bin?PelmetraLib.PTZ_ZOOM_IN_MORE : PelmetraLib.PTZ_ZOOM_OUT_MORE);
			}
			mUILib.showZoomInMore(bin);
		}catch(Exception e){};
	}
	
	
	
	private void SetEPTZ(){
		ePTZ_On = (ePTZ_On)?false:true ;
		showEPtzBtnIcon();
		cb.clickSetEPTZ();
	}
	

	
	public void showEPtzBtnIcon(){
		ImageButton ibtn;
		int img;
		ibtn = (ImageButton)findViewById(2020);

		if(ibtn != null){
			// Either button may be absent from the current layout. The second one uses a white
			// icon when ePTZ is off.
			img = (ePTZ_On)?R.drawable.ptz_dptz_r : R.drawable.ptz_dptz;
			ibtn.setImageResource(img);
		}

		ibtn = (ImageButton)findViewById(2002020);
		if(ibtn != null){
			img = (ePTZ_On)?R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w;			
			ibtn.setImageResource(img);	
		}
	}
	
	
	
	private void dropPTZ(int i, boolean jStick){
		LOG("dropPTZ directIndex="+i);
		int ptzView=0;
		ScrollDownX = 0;
		
		// Only direction codes 20 to 27 are handled. Any other value sends no command and shows no
		// animation.
		switch (i) {
		case 26: // up
			ptzView = R.id.ivZoomMoveUp;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_UP);
			break;
		case 27: // down
			ptzView = R.id.ivZoomMoveDown;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_DOWN);
			break;
		case 24: // left
			ptzView = R.id.ivZoomMoveLeft;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT);
			break;
		case 25: // right
			ptzView = R.id.ivZoomMoveRight;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT);
			break;
		case 20: // left-up
			ptzView = R.id.ivZoomMoveLeftUp;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
			break;
		case 22: // left-down
			ptzView = R.id.ivZoomMoveLeftDown;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
			break;
		case 21: // right-up
			ptzView = R.id.ivZoomMoveRightUp;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
			break;
		case 23: // right-down
			ptzView = R.id.ivZoomMoveRightDown;
			cb.clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN);
			break;
		}
		
		if(ptzView > 0){
			if(jStick){
				// Stores the arrow's view id, not the direction code.
				JoyStickIndex = ptzView;
				mUILib.showPtzJoystick(ptzView, 0);
			}else{
				mUILib.showPtzMoveAnimation(ptzView);	
			}	
		}
	}
	

	
	private boolean LiveRecordOnTouch(View v, MotionEvent event){
		int ch =0;
		 
		// Only the finger lift acts. Every event is consumed by returning true.
		if(event.getAction() != MotionEvent.ACTION_UP){
			return true;
		}
		
		try{
		ch = getSubChByChNo(mUILib.getMultiCutModeCh(v, false));
		if(ch > 0 && (bVLossNVR[ch-1] || bVCoverNVR[ch-1] || bNvrCutProgress[ch-1])){
			Log.w("KKK", "bVLossNVR["+(ch-1)+"]="+bVLossNVR[ch-1]+", "+"bVCoverNVR["+(ch-1)+"]="+bVCoverNVR[ch-1]+"");
			return true;
		}
		
		if(ch > o.VideoChNum){
			return true;
		}else if(!o.IsCanLiveRecord[ch-1]){
			PelmetraLib.showToast(mContext, R.string.onlySupportH264);
			return true;
		}

		LiveRecordChSet(v, ch-1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
		
		
	}
	
	

	
	private void LiveRecordChSet(View v, int ch_idx){
		boolean bRecord = false;
		ImageView ivText;
		int view_id = 0;
		
		view_id = mUILib.getLiveRecordMask(v, false);
		// If the mask view is missing, recording is not toggled at all.
		ivText = (ImageView)findViewById(view_id);
		if(ivText == null)
			return;
		
		bRecord = toggleLiveRecordCh(ch_idx);
		ivText.setImageResource((bRecord)?R.drawable.live_record_r: R.drawable.live_record);		
	}
	
	
	
	private void goMultiCutToSingleCh(View v) {
		int ViewID = 0, Mode1=0;
		 
		Mode1 = mUILib.getMultiCutModeCh(v, true);
		ViewID = mUILib.getMultiCutModeCh(v, false);
		if(ViewID < 1 || ViewID > o.VideoChNum){ 
			return;
		}
			
		if(o.IsIndep){
			if(o.IsNvrBox){
				// In NVR box mode, a slot in mode 0 being deleted prompts a confirm, and a mode 1
				// slot starts adding a channel. Neither one switches to single view.
				if(NvrDelChEdit && iNvrBoxMode[ViewID-1]==0){
					showNvrDelChConfirm(ViewID);
					return;
				}else if(iNvrBoxMode[ViewID-1]==1){
					clickNvrBoxAddCh();
					return;
				}
			}
			
			if(!bNvrCutProgress[ViewID-1]){
				ivMyLiveView.setImageBitmap(getIVBitmap((ImageView)v));
				ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				
				int ch = getSubChByChNo(ViewID);
				// The cached hardware-decode slot bitmap is used for the animation frame only when
				// that slot is enabled and holds a bitmap. Otherwise the tile's own image is used.
				if(HW_DECODE && HW_DECODE_ANIM && HwDecodeSlotEn[ch-1]==1 && bmpHwDecodeSlotTmp[ch-1]!=null){
					ivMyLiveViewAnim.setImageBitmap(bmpHwDecodeSlotTmp[ch-1]);
				}else{
					ivMyLiveViewAnim.setImageBitmap(getIVBitmap((ImageView)v));
				}
			
				switch(Mode1){
				case 8017:
					StartNvr4CutToSingleAnimation(ViewID);
					break;	
				case 8018:
					StartNvr9CutToSingleAnimation(ViewID);
					break;
				case 8019:
					StartNvr16CutToSingleAnimation(ViewID);
					break;
				case 8020:
					StartNvr6CutToSingleAnimation(ViewID);
					break;
				case 8021:
					StartNvr12CutToSingleAnimation(ViewID);
					break;
				case 8023:
					StartNvr2CutToSingleAnimation(ViewID);
					break;
				}
				
				// The channel switch is sent after the matching animation has been started.
				cb.touchMultiToSingleSetCh(ch);
			}
		}else{
			bSingleChProgress = true;
			cb.clickSetDVRCH(ViewID);
		}
		
		if(LIVE_RECORD_SUPPORT && CareLiveRecord){
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		} 
		
		
	}
	
	
	private void MultiChCutAnimation(View v, final int direction){
		if(cb!=null && !cb.LiveHasLoginResponse()){
			return;
		}
		ScrollDownX = 0;
		final int multiCutMode = mUILib.getMultiCutModeCh(v, true);
		int tmp_time = 0;
		
		// nothing to scroll when the layout already shows every channel
		if(o.VideoChNum < 6 ||
		  (multiCutMode == 8020 && o.VideoChNum == 6) || 
		  (multiCutMode == 8018 && o.VideoChNum <= 9) || 
		  (multiCutMode == 8019 && !o.IsSuperDvr)	||
		   ((!o.IsIndep && multiCutMode != 8017))	){
			return;
		}
		
		IsAnimating = true;
		cb.toSetPassAll(true);
		LOG(TypeDefine.LL.V,"Go "+((direction==25)?"right":"left")+" animation!!!");
		
		if(HW_DECODE&&HW_DECODE_ANIM){
			MultiChCutHwTempBitmap(multiCutMode);
			// The 50 ms delay is only used after temporary bitmaps are captured for hardware
			// decoding. Otherwise the runnable is posted with no delay.
			tmp_time = 50;
		}
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(HW_DECODE){
					HideAllSurfaceView();
				}
				
				// swiping left (24) moves to the next panel of the current layout
				int nv_cut_panel = cb.getNvrCutPanel();
				switch(multiCutMode){
				case 8017:	
					if(o.IsIndep && direction == 24){
						if(o.VideoChNum == 12 || o.VideoChNum == 9){
							if(nv_cut_panel == 41){
								cb.setNvrCutPanel(42);
							}else if(nv_cut_panel == 42){
								cb.setNvrCutPanel(43);
							}else{
								cb.setNvrCutPanel(41);
							}	
						}else if(o.VideoChNum == 16){						
							// With 16 channels, 41 and 43 swap with each other, and so do 42 and
							// 44.
							if(nv_cut_panel == 41){
								cb.setNvrCutPanel(43);
							}else if(nv_cut_panel == 42){
								cb.setNvrCutPanel(44);
							}else if(nv_cut_panel ==	43){
								cb.setNvrCutPanel(41);
							}else{
								cb.setNvrCutPanel(42);
							}
						}else if(o.IsSuperDvr && o.VideoChNum == 36){						
							// Each left swipe steps back two panels modulo nine within 41..49.
							// From 41 the order is 48, 46, 44, 42, 49, 47, 45, 43, then back to
							// 41.
							if(nv_cut_panel == 41){
								cb.setNvrCutPanel(48);
							}else if(nv_cut_panel == 42){
								cb.setNvrCutPanel(49);	
							}else if(nv_cut_panel == 43){
								cb.setNvrCutPanel(41);
							}else if(nv_cut_panel ==	44){
								cb.setNvrCutPanel(42);
							}else if(nv_cut_panel ==	45){
								cb.setNvrCutPanel(43);
							}else if(nv_cut_panel ==	46){
								cb.setNvrCutPanel(44);
							}else if(nv_cut_panel ==	47){
								cb.setNvrCutPanel(45);
							}else if(nv_cut_panel ==	48){
								cb.setNvrCutPanel(46);
							}else{
								cb.setNvrCutPanel(47);
							}
						}
					}				
					
					// A right swipe (25) leaves the panel unchanged but still reselects the layout
					// and runs the move animation.
					cb.clickSetDVRCH(8017);
					if(o.IsIndep)
						StartNvr4CutMoveAnimation(direction);
					else
						StartDvrDep4CutMoveAnimation(direction);	
					break;	
				case 8018:
					if(o.IsSuperDvr && direction == 24 && o.VideoChNum == 36){
						// 91 and 93 swap with each other, and so do 92 and 94. Any other value
						// goes to 92.
						if(nv_cut_panel == 91){
							cb.setNvrCutPanel(93);
						}else if(nv_cut_panel ==	92){
							cb.setNvrCutPanel(94);
						}else if(nv_cut_panel ==	93){
							cb.setNvrCutPanel(91);
						}else{
							cb.setNvrCutPanel(92);
						}	
					}
					cb.clickSetDVRCH(8018);	
					StartNvr9CutMoveAnimation(direction);
					break;
				case 8019:
					if(direction == 24 && o.IsSuperDvr && o.VideoChNum == 36){
						if(o.IsSuperDvr && nv_cut_panel ==	161){
							cb.setNvrCutPanel(162);
						}else	if(nv_cut_panel ==	162){
							cb.setNvrCutPanel(163);
						}else{
							cb.setNvrCutPanel(161);
						}
					}					
					cb.clickSetDVRCH(8019);
					StartNvr16CutMoveAnimation(direction);
					break;	
				case 8020:
					if(direction == 24){
						
						if(o.VideoChNum == 16){
							if(nv_cut_panel == 61){
								cb.setNvrCutPanel(62);
							}else	if(nv_cut_panel ==	62){
								cb.setNvrCutPanel(63);
							}else{
								cb.setNvrCutPanel(61);
							}
						}else	if(o.IsSuperDvr && o.VideoChNum == 36){						
							// Each step goes back two modulo six within 61..66. This gives two
							// cycles: 61, 65, 63 and 62, 66, 64.
							if(nv_cut_panel == 61){
								cb.setNvrCutPanel(65);
							}else	if(nv_cut_panel ==	62){
								cb.setNvrCutPanel(66);
							}else if(nv_cut_panel ==	63){
								cb.setNvrCutPanel(61);
							}else if(nv_cut_panel ==	64){
								cb.setNvrCutPanel(62);
							}else if(nv_cut_panel ==	65){
								cb.setNvrCutPanel(63);
							}else{
								cb.setNvrCutPanel(64);
							}
						}
					}						
					
					cb.clickSetDVRCH(8020);
					StartNvr6CutMoveAnimation(direction);
					break;
				case 8021:
					if(direction == 24 && o.IsSuperDvr && o.VideoChNum == 36){	
						if(nv_cut_panel == 121){
							cb.setNvrCutPanel(122);
						}else if(nv_cut_panel ==	122){
							cb.setNvrCutPanel(123);
						}else{
							cb.setNvrCutPanel(121);
						}
					}				
					
					cb.clickSetDVRCH(8021);
					StartNvr12CutMoveAnimation(direction);
					break;
				}
			}
		},tmp_time);
	}


}
