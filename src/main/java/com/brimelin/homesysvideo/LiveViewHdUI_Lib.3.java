package com.brimelin.homesysvideo;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class LiveViewHdUI_Lib implements TypeDefine {
		
	private LiveViewHd parent;
	private DeviceList mContext;
	
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	 private int mode = 0;
	 private PointF prev = new PointF();
	 private PointF mid = new PointF();
	 private float dist = 1f;
	 private int JoyStickIndex = 0;
		
	 private boolean ZoomingFlag = false;
	 private boolean touchDownFlag = false;

	 /**
	  * Every listed id must exist in v, or the cast and setOnTouchListener call fail on null.
	  */
	 public void SetViewOnTouchListener(View v) {

		 setOnTouchListener(v, R.id.ivMyLiveView);

		 setOnTouchListener(v, R.id.ivNvr4CutCh1);
		 setOnTouchListener(v, R.id.ivNvr4CutCh2);
		 setOnTouchListener(v, R.id.ivNvr4CutCh3);
		 setOnTouchListener(v, R.id.ivNvr4CutCh4);

		 setOnTouchListener(v, R.id.ivNvr6CutLandCh1);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh2);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh3);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh4);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh5);
		 setOnTouchListener(v, R.id.ivNvr6CutLandCh6);

		 setOnTouchListener(v, R.id.ivNvr9CutCh1);
		 setOnTouchListener(v, R.id.ivNvr9CutCh2);
		 setOnTouchListener(v, R.id.ivNvr9CutCh3);
		 setOnTouchListener(v, R.id.ivNvr9CutCh4);
		 setOnTouchListener(v, R.id.ivNvr9CutCh5);
		 setOnTouchListener(v, R.id.ivNvr9CutCh6);
		 setOnTouchListener(v, R.id.ivNvr9CutCh7);
		 setOnTouchListener(v, R.id.ivNvr9CutCh8);
		 setOnTouchListener(v, R.id.ivNvr9CutCh9);

		 setOnTouchListener(v, R.id.ivNvr12CutLandCh1);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh2);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh3);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh4);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh5);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh6);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh7);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh8);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh9);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh10);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh11);
		 setOnTouchListener(v, R.id.ivNvr12CutLandCh12);

		 setOnTouchListener(v, R.id.ivNvr16CutCh1);
		 setOnTouchListener(v, R.id.ivNvr16CutCh2);
		 setOnTouchListener(v, R.id.ivNvr16CutCh3);
		 setOnTouchListener(v, R.id.ivNvr16CutCh4);
		 setOnTouchListener(v, R.id.ivNvr16CutCh5);
		 setOnTouchListener(v, R.id.ivNvr16CutCh6);
		 setOnTouchListener(v, R.id.ivNvr16CutCh7);
		 setOnTouchListener(v, R.id.ivNvr16CutCh8);
		 setOnTouchListener(v, R.id.ivNvr16CutCh9);
		 setOnTouchListener(v, R.id.ivNvr16CutCh10);
		 setOnTouchListener(v, R.id.ivNvr16CutCh11);
		 setOnTouchListener(v, R.id.ivNvr16CutCh12);
		 setOnTouchListener(v, R.id.ivNvr16CutCh13);
		 setOnTouchListener(v, R.id.ivNvr16CutCh14);
		 setOnTouchListener(v, R.id.ivNvr16CutCh15);
		 setOnTouchListener(v, R.id.ivNvr16CutCh16);
	 }

	 private void setOnTouchListener(View v, final int ViewId){

		 ImageView Obj = (ImageView)v.findViewById(ViewId);
		 Obj.setOnTouchListener(new View.OnTouchListener(){
		 
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		
        		// Every view except the single live view goes to the grid-cut handler.
        		if (ViewId != R.id.ivMyLiveView) {
        			return touchSingleGridCutView(v, event);
        		}
        		else {
        			return touchSingleGridLiveView(v, event);
        		}
        	}
		 });
	 }
	 
	 	private boolean touchSingleGridLiveView(View v, MotionEvent event){
	 		
	 		// Returning false leaves the event unconsumed while single channel, animation or
	 		// gestures are off.
	 		if (parent.mLive.HD_SINGLE_CH == 0 || parent.IsAnimating || !parent.mLive.gestureFlag) {
	 			return false;
	 		}
			
			// mode: 0 = none, 1 = single finger drag, 2 = pinch zoom
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
				case MotionEvent.ACTION_DOWN:
					
					parent.ScrollDownX = (int)event.getX();
					parent.ScrollDownY = (int)event.getY();
					
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = 1;
					
					break;
				case MotionEvent.ACTION_UP:
					
					checkZoom(true, (ImageView)v);
					
					// Returns before the ScrollDownX reset and before the shared matrix is
					// applied, so the dependent-channel handler owns the rest of this release.
					if (!parent.ko.IsIndep && parent.DvrDepCH > 16) {
						return onTouchDvrDependent(v, event);
					}
					
					if (parent.PtzOn) {
						
						// dropPTZ zeroes ScrollDownX, so a drag that already sent a move command
						// reaches the else branch. That branch only stops a joystick.
						if (parent.ScrollDownX > 0) {
							
							LiveOO Obj = parent.ko;
							
							boolean PtzSupport = ((Obj.myPtzEPTZ[0] || Obj.myPtzDPTZ) ? true : false);
							if (touchDownFlag) {
									
								if (PtzSupport || Obj.myPtzZoom[0]) {
									
									showPtzZoomMaxAnim(false);
									
									if (PtzSupport || (Obj.myPtzPan[0] && Obj.myPtzTilt[0])) {
										parent.mLive.SetPtzButton(9998, 1);
									}

									
									if (Obj.myPtzEPTZ[0]) {
										
										new Handler().postDelayed(
											new Runnable(){
												@Override
												public void run() {
													
													parent.SetEPTZ();
												}
											}, 3000);
									}
									else {
										SetPtzZoomMax();
									}
								}
								
								touchDownFlag = false;
							}
							else {
								
								if (PtzSupport || Obj.myPtzPan[0] || Obj.myPtzTilt[0] || Obj.myPtzZoom[0]) {
								
									if (Obj.myPtzEPTZ[0] || Obj.myPtzDPTZOn || Obj.myPtzPan[0] || Obj.myPtzTilt[0]) {
									
										if (Obj.myPtzEPTZ[0] && parent.ePTZ_On == false) {
											waitforCloseTouchDownFlag();
										}
										else {
											waitforCloseHotPointFocus();
										}
									}
								}
							}
						}
						else {
							// A non-zero JoyStickIndex means a hybrid drag left a joystick icon
							// visible. Releasing hides it, sends PTZ_STOP and clears the index so
							// the stop is sent once.
							if (JoyStickIndex > 0 ) {
								showPtzJoystick(JoyStickIndex, View.GONE);
								
								clickSetPtzCommand(PelmetraLib.PTZ_STOP);
								JoyStickIndex = 0;
							}
						}
					}
					parent.ScrollDownX = 0;
					
				// ACTION_UP has no break and falls through here, so every release also resets mode
				// and clears ZoomingFlag. Adding a break above would leave mode at 1 after a lift.
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					ZoomingFlag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					
					if (mode == 1) {
						
						float FingerX = event.getX() - prev.x;
						int DD = sc(60);
						
						if (FingerX != 0) {
							
							if (parent.PtzOn) {
								
								// ScrollDownX is 0 once dropPTZ has fired in this gesture. Later
								// moves are consumed without sending again, so each drag sends at
								// most one PTZ command, until the next ACTION_DOWN.
								if (parent.ScrollDownX == 0) {
									return true;
								}
								float FingerY = event.getY() - prev.y;
								
								LiveOO Obj = parent.ko;
								
								// This check uses the live ePTZ_On and myPtzDPTZOn states, not the
								// capability flags that ACTION_UP tests.
								boolean PtzSupport = ((parent.ePTZ_On || Obj.myPtzDPTZOn) ? true : false);
		                        
								boolean Direct8 = false;
								boolean Direct8Go = false;
								boolean DirectGo = false;
								boolean HybridOnvif = false;
		                        
								
								// If reading these flags throws, all four keep their false
								// defaults. Then only the straight pan or tilt branches can fire.
								try {
									HybridOnvif = (Obj.IsHybrid && Obj.myDvrDCCS[0]);
									Direct8 = (Obj.IsIPCam || HybridOnvif);
					                Direct8Go = (PtzSupport || (Obj.myPtzPan[0] && Obj.myPtzTilt[0]) || HybridOnvif);
				                    DirectGo = PtzSupport || HybridOnvif;
			                    
								} catch (Exception e) {
									
									e.printStackTrace();
								}
				                
				                LOG(TypeDefine.LL.V, "Direct8=" + Direct8 +
						                             ", Direct8Go=" + Direct8Go +
						                             ", diffX=" + FingerX +
						                             ", diffY=" + FingerY +
						                             ", DD=" + DD);
						                             
								// Diagonals need more than DD on both axes, while straight moves
								// need more than 2*DD on one axis. If sc(60) gives 60, a drag of
								// (-70, -70) is diagonal and (-130, 20) is straight.
								if (Direct8 && FingerX < -DD && FingerY < -DD) {
									
									if (Direct8Go) {
										// Codes point opposite to the finger. A drag up-left sends
										// 23 (PTZ_MOVE_RIGHT_DOWN), and a drag right sends 24
										// (PTZ_MOVE_LEFT).
										return dropPTZ(23, HybridOnvif);
									}
								}
								else if (Direct8 && FingerX > DD && FingerY < -DD) {
									
									if (Direct8Go) {
										return dropPTZ(22, HybridOnvif);
									}
								}
								else if (Direct8 && FingerX < -DD && FingerY > DD) {
									
									if (Direct8Go) {
										return dropPTZ(21, HybridOnvif);
									}
								}
								else if (Direct8 && FingerX > DD && FingerY > DD) {
									
									if (Direct8Go) {
										return dropPTZ(20, HybridOnvif);
									}
								}
								else if (FingerX < -DD * 2) {
									
									if (DirectGo || Obj.myPtzPan[0]) {
										return dropPTZ(25, HybridOnvif);
									}
								}
								else if (FingerX > DD * 2) {
									
									if (DirectGo || Obj.myPtzPan[0]) {
										return dropPTZ(24, HybridOnvif);
									}
								}
								else if (FingerY < -DD * 2) {

									if (DirectGo || Obj.myPtzTilt[0]) {
										return dropPTZ(27, HybridOnvif);
									}
								}
								else if (FingerY > DD * 2) {

									if (DirectGo || Obj.myPtzTilt[0]) {
										return dropPTZ(26, HybridOnvif);
									}
								}
							}
							else if (CanDragImage()) {
								//-------- translate ---------//
								matrix.set(savedMatrix);
								matrix.postTranslate(FingerX, event.getY() - prev.y);
							}
							else {
								if (FingerX  > DD) return parent.SingleGridSlideAnimation(24);
								else if (FingerX  < -DD) return parent.SingleGridSlideAnimation(25);
							}
						}
					}
					else if (mode == 2) {
						float newDist = spacing(event);
						
						// Spacing of 10 or less is ignored, which keeps the scale ratio away from
						// tiny values.
						if (newDist > 10f) {

                            if (parent.PtzOn) {
								
								if (ZoomingFlag) {
									return true;
								}
								// The distance must change by more than 100 from the spacing taken
								// at ACTION_POINTER_DOWN. ZoomingFlag then blocks further zoom
								// commands until a finger lifts.
								if (dist - newDist > 100) {
									
									LOG(TypeDefine.LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + dist + " => " + newDist);
									SetPtzZoomInMore(0, false);
									ZoomingFlag = true;
									
								}
								else if(newDist - dist > 100){
									LOG(TypeDefine.LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + dist + " => " + newDist);
									SetPtzZoomInMore(0, true);
									ZoomingFlag = true;
								}
							}
                            else if (parent.ScaleFullFlag) {
                            	// The scale is relative to the spacing at pinch start and is
                            	// applied to savedMatrix, so it does not compound across moves.
                            	// For example, 200 to 300 gives 1.5.
                            	float scale = newDist / dist;

                                if (scale > 1) {

                                    boolean IsMax = IsZoomInMax();
                                    // Growing past the limit is refused, but shrinking (scale <=
                                    // 1) is always applied.
                                    if (IsMax) return true;
								}
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
					}
					
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// dist is stored even when the fingers are 10 or closer. mode then stays
					// unchanged, so no zoom runs from a near-zero divisor.
					dist = spacing(event);
					
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = 2;
					}
					
					break;
			}
			
			// The matrix is reapplied and centred after every handled event, including PTZ-only
			// ones, where it is unchanged.
			ImageView view = (ImageView) v;
			view.setImageMatrix(matrix);
			
			center(view);
			return true;
	 	}
	 	
	 	/**
	 	 * Only codes 20 to 27 map to a command and icon. Any other code sends nothing but still
	 	 * returns true and clears ScrollDownX.
	 	 */
	 	private boolean dropPTZ(int Direction, boolean JoyStick) {
	 		
	 		LOG("dropPTZ directIndex=" + Direction);
	 		
	 		parent.ScrollDownX = 0;
	 		
			int rId = 0;
			switch (Direction) {

				case 20:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
					rId = R.id.ivZoomMoveLeftUp;
					break;
				case 21:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
					rId = R.id.ivZoomMoveRightUp;
					break;
				case 22:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
					rId = R.id.ivZoomMoveLeftDown;
					break;
				case 23:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN);
					rId = R.id.ivZoomMoveRightDown;
					break;
				case 24:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_LEFT);
					rId = R.id.ivZoomMoveLeft;
					break;
				case 25:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT);
					rId = R.id.ivZoomMoveRight;
					break;
				case 26:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_UP);
					rId = R.id.ivZoomMoveUp;
					break;
				case 27:
					clickSetPtzCommand(PelmetraLib.PTZ_MOVE_DOWN);
					rId = R.id.ivZoomMoveDown;
					break;
			}
			
			if (rId > 0) {
				
				// Hybrid ONVIF drags show a joystick icon that stays until ACTION_UP. Other drags
				// flash the direction icon for 3 seconds.
				if (JoyStick) {
					
					JoyStickIndex = rId;
					showPtzJoystick(rId, View.VISIBLE);
				}
				else {
					
					showPtzMoveAnimation(rId);
				}
			}
			LOG("dropPTZ JoyStick=" + JoyStick + ", rid=" + rId + " return true!!!");
			return true;	
	 	}
	 	
		public void clickSetPtzCommand(int PtzCmd) {
			
			// Move, zoom and stop commands, which may come from every drag or pinch, skip the
			// command animation. All other commands show it.
			if ((PtzCmd >= PelmetraLib.PTZ_MOVE_LEFT_UP && PtzCmd <= PelmetraLib.PTZ_MOVE_DOWN) ||
					PtzCmd == PelmetraLib.PTZ_ZOOM_IN_MORE || 
					PtzCmd == PelmetraLib.PTZ_ZOOM_OUT_MORE ||
					PtzCmd == PelmetraLib.PTZ_ZOOM_MAX ||
					PtzCmd == PelmetraLib.PTZ_STOP){
				
			}
			else {
				showPtzCmdAnim();
			}
			
			// Preset go or set commands clear the preset buttons before the command is sent.
			if ((PtzCmd >= PelmetraLib.PTZ_GOTO_PRESET1 && PtzCmd <= PelmetraLib.PTZ_GOTO_PRESET6) ||
				(PtzCmd >= PelmetraLib.PTZ_SET_PRESET1 && PtzCmd <= PelmetraLib.PTZ_SET_PRESET6)) {
				
				parent.clearAllPresetBtn();
			}
			
			parent.mLive.SetPtzButton(9999, PtzCmd);
		}
		
		
		private void hidePtzMoveIconAll() {
			
			ImageView myView;
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveLeftUp);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveRightUp);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveLeftDown);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveRightDown);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveLeft);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveRight);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveUp);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomMoveDown);
			myView.setVisibility(View.GONE);
		}
		
		public void _HidePtzIconAll() {

            hidePtzMoveIconAll();

			ImageView myView;

			myView = (ImageView)findViewById(R.id.ivZoomInMore);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivZoomOutMore);
			myView.setVisibility(View.GONE);
			
			myView = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
			myView.setVisibility(View.GONE);
		}
		
		public void _ShowPtzMoveIcon(int directIndex, boolean Show) {
			
			// Hiding all icons first keeps at most one direction icon visible. With Show false,
			// all stay hidden.
			hidePtzMoveIconAll();
			
			ImageView myView;
			int viewGoneOrVisibility = (Show ? View.VISIBLE : View.GONE);
			
			switch (directIndex) {
				case 20:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveLeftUp);
					myView.setVisibility(viewGoneOrVisibility);
					break;
					
				case 21:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveRightUp);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 22:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveLeftDown);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 23:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveRightDown);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 24:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveLeft);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 25:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveRight);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 26:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveUp);
					myView.setVisibility(viewGoneOrVisibility);
					break;
				case 27:
					
					myView = (ImageView)findViewById(R.id.ivZoomMoveDown);
					myView.setVisibility(viewGoneOrVisibility);
					break;
			}
		}
		
		public void showPtzJoystick(int viewId, int viewStatus) {
			
			ImageView myView = (ImageView)findViewById(viewId);
			myView.setVisibility(viewStatus);
		}
		
		private void showPtzMoveAnimation(int RId) {
			
			final ImageView Obj = (ImageView)findViewById(RId);
			if (Obj != null) {
				
				Obj.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable(){
		        	@Override
		        	public void run() {
		        		// INVISIBLE keeps the icon's layout space, unlike GONE in
		        		// hidePtzMoveIconAll.
		        		Obj.setVisibility(View.INVISIBLE);
		        	}
				}, 3000);
			}
		}
		
		public void showZoomInMore(boolean ZoomIn) {
			
			final ImageView myView = (ImageView)findViewById(ZoomIn ? R.id.ivZoomInMore : R.id.ivZoomOutMore);
			myView.setVisibility(View.VISIBLE);
			
			new Handler().postDelayed(new Runnable(){
	        	@Override
	        	public void run() {
	        		myView.setVisibility(View.INVISIBLE);
	        	}
			}, 2000);
		}
		
		private ImageView ivBBarCmdAnimation;
		
		public void showPtzCmdAnim() {
        	
			ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
	        
	        // Frames 1 to 4 are queued at 0, 500, 1000 and 1500 ms, and 0 at 2000 ms. Each what is
	        // removed first, so a repeat call restarts the sequence rather than interleaving two.
	        Message msg = myHandler.obtainMessage(1);
			myHandler.removeMessages(1);
			myHandler.sendEmptyMessage(1);
			
			msg = myHandler.obtainMessage(2);
			myHandler.removeMessages(2);
			myHandler.sendMessageDelayed(msg, 500);
			
			msg = myHandler.obtainMessage(3);
			myHandler.removeMessages(3);
			myHandler.sendMessageDelayed(msg, 1000);

			msg = myHandler.obtainMessage(4);
			myHandler.removeMessages(4);
			myHandler.sendMessageDelayed(msg, 1500);
			
			msg = myHandler.obtainMessage(0);
			myHandler.removeMessages(0);
			myHandler.sendMessageDelayed(msg, 2000);
		}
		
		public void showQuickPtzTouchDownAnim(int xPos, int yPos) {
			
			ImageView myView = (ImageView)findViewById(R.id.ivQuickPtzTouchDown);
			myView.setVisibility(View.VISIBLE);
			
			// The anchor is moved up and left by sc(12) before it becomes the view's margins.
			xPos -= sc(12);
			yPos -= sc(12);
			
			setViewMargins(myView, xPos, yPos, 0, 0);
			myView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.wave_touch_down));
		}
		

 }
