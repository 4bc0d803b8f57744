package com.brimelin.homesysvideo;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {
	
	public LiveViewMultiDevUI_Lib mUILib;
	public Callback cb;
	public LiveOO o;
	public LiveOO [] oo;
	
	public boolean      bPortrait;
	public boolean      HW_DECODE;					//是否硬體解碼
	
	public int M_SINGLE_CH = 0;
	public int M_CUT_BASE = 6;
	public int M_CUT_PANEL = 61;
	public int ChildNo = 1;
	
	private boolean IsAnimating;	// 動畫效果是否正在處理中
	public int ScrollDownX;
	
	public boolean      LIVE_RECORD_SUPPORT = false;
	
	
	public boolean [] bVCoverNVR;				// 鏡頭遮蔽狀態
	public boolean [] bVLossNVR;
	public int deviceId;
	private boolean [] bNvrCutProgress;
	public boolean CareLiveRecord = false;
	public int []     HwDecodeSlotEn;		//硬體解碼 槽是否 Enable
	public boolean    HW_DECODE_ANIM;		//是否硬體解碼 動畫支援
	public Bitmap [] bmpHwDecodeSlotTmp;	//硬體解碼 (無黑屏快照)
	// UI 相關變數
	private ImageView ivMyLiveView;			//用來 Swtich CH 時 Animation 轉場效果 背景 (Snapshot): 單顆時的畫面
	private ImageView ivMyLiveViewAnim;		//用來 Swtich CH 時 Animation 轉場效果 物件 (Snapshot): 要 Switch 成單顆時的畫面
	private ImageView ivLiveRecordingSingleCh;
	private ImageView ivGestureView;        //用來接收手勢

	private LinearLayout llLiveNvr6CutLand;
	private LinearLayout llLiveNvr4Cut;
	private LinearLayout llLiveNvr4CutEmpty;
	private LinearLayout llLiveNvr6CutPort;
	private LinearLayout llLiveNvr6CutPortEmpty;
	private LinearLayout llLiveNvr6CutLandEmpty;
	private ImageView ivNvr4CutCh1, ivNvr4CutCh2, ivNvr4CutCh3, ivNvr4CutCh4;
	private ImageView ivNvr6CutLandCh1, ivNvr6CutLandCh2, ivNvr6CutLandCh3, ivNvr6CutLandCh4, ivNvr6CutLandCh5, ivNvr6CutLandCh6;
	private ImageView ivNvr6CutPortCh1, ivNvr6CutPortCh2, ivNvr6CutPortCh3, ivNvr6CutPortCh4, ivNvr6CutPortCh5, ivNvr6CutPortCh6;
	private ImageView ivNvr9CutCh1, ivNvr9CutCh2, ivNvr9CutCh3, ivNvr9CutCh4, ivNvr9CutCh5, ivNvr9CutCh6, ivNvr9CutCh7, ivNvr9CutCh8, ivNvr9CutCh9;
	
	// 多分割畫面中切換該 CH 的即時錄影, 不支援錄影的 CH 則顯示提示
	private boolean LiveRecordOnTouch(View view, MotionEvent touchevent) {
		boolean bReturn = true;//表示要將此 touch event 消掉
		if (touchevent.getAction() != MotionEvent.ACTION_UP) {
			return bReturn;
		}
		try {
			int ch = mUILib.getMultiCutModeCh(view, false);
			// 排除 ch 異常: 超出範圍、影像遺失、遮蔽或正在處理中
			if (ch > 0) {
				if (ch > ChildNo) {
					return bReturn;
				}
				if (bVLossNVR[ch - 1]) return bReturn;
				if (bVCoverNVR[ch - 1]) return bReturn;
				if (bNvrCutProgress[ch - 1]) return bReturn;
			}			
		
			int nowSingleCh = ch;
			switch ( M_CUT_PANEL ) {
				case 92:  //9 cut single ch map
					// Same page-slot to channel mapping as goMultiCutToSingleCh; keep the two
					// tables in step.
					nowSingleCh += ( this.ChildNo - 9 );
					break;

				case 42: //4 cut single ch map
					nowSingleCh += ( Math.min( this.ChildNo,  8 ) - 4 );
					break;

				case 43: //4 cut single ch map
					nowSingleCh += ( Math.min( this.ChildNo,  12 ) - 4 );
					break;

				case 44: //4 cut single ch map
					nowSingleCh += ( this.ChildNo - 4 );
					break;

				case 62: //6 cut single ch map
					nowSingleCh += ( Math.min( this.ChildNo, 12 ) - 6 );
					break;

				case 63: //6 cut single ch map
					nowSingleCh += ( this.ChildNo - 6 );
					break;
			}
			// Support is checked on the mapped channel, in both the oo index and its flag array.
			if( !oo[nowSingleCh-1].IsCanLiveRecord[nowSingleCh-1] ) {
				PelmetraLib.showToast(this, R.string.onlySupportH264);
				return bReturn; //提示沒支援的錯誤
			}
			            
			LiveRecordChSet(view, ch - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}
	
	private void LiveRecordChSet(View view, int recordChannelID) {
		ImageView iv = (ImageView)findViewById( mUILib.getLiveRecordMask(view, false));
		if(iv == null) {
			return;
		}
		
		if (toggleLiveRecordCh(recordChannelID)) {
			iv.setImageResource( R.drawable.live_record_r );
		}
		else {
			iv.setImageResource( R.drawable.live_record );
		}
	}
    //切換到 single cut 的 mode
	private void goMultiCutToSingleCh(View view) {
		Bitmap bmp;
		int ch = mUILib.getMultiCutModeCh(view, false);	//取得 Touch 到的 CH 號碼
		// Out-of-range taps return here, before the live-record indicator is hidden.
		if (ch < 1 || ch > this.ChildNo) {
			return;
		}
		if (!bNvrCutProgress[ch-1]) { //該 CH 正在處理中則略過
			bmp = getIVBitmap((ImageView)view);	//取得 Snapshot
			ivMyLiveView.setImageBitmap(bmp);
			ivGestureView.setImageBitmap(bmp);
			// A hardware-decoded slot with a cached frame animates from that frame rather than
			// from the view's bitmap.
			if (HW_DECODE && HW_DECODE_ANIM && HwDecodeSlotEn[ch-1]==1 && bmpHwDecodeSlotTmp[ch-1]!=null ) {
				ivMyLiveViewAnim.setImageBitmap(bmpHwDecodeSlotTmp[ch-1]);
			} else {
				ivMyLiveViewAnim.setImageBitmap(bmp);
			}

			// 播放 Animation效果
			switch( M_CUT_BASE ) {
			case 4:
				StartNvr4CutToSingleAnimation(ch);
				break;
			case 6:
				StartNvr6CutToSingleAnimation( ch);
				break;
			case 9:
				StartNvr9CutToSingleAnimation(ch);
				break;
			case 16:
				StartNvr16CutToSingleAnimation(ch);
				break;
			}

			// 由分割頁換算成實際的 CH 號碼
			switch( this.M_CUT_PANEL ) {
			case 92:  //9 cut single ch map
				// Maps the page slot to a real one-based channel. The last page shows the last 9
				// channels, so with ChildNo=16 slot 1 becomes channel 8.
				M_SINGLE_CH = ( ch + ( this.ChildNo - 9 ) );
				break;

			case 42: //4 cut single ch map
				// Page 2 ends at channel min(ChildNo,8). With ChildNo=6, slot 1 becomes channel 3,
				// so slots show channels 3..6.
				M_SINGLE_CH = ( ch + ( Math.min( this.ChildNo,  8 ) - 4 ) );
				break;

			case 43: //4 cut single ch map
				M_SINGLE_CH = ( ch + ( Math.min( this.ChildNo,  12 ) - 4 ) );
				break;

			case 44: //4 cut single ch map
				M_SINGLE_CH = ( ch + ( this.ChildNo - 4 ) );
				break;

			case 62: //6 cut single ch map
				M_SINGLE_CH = ( ch + ( Math.min( this.ChildNo, 12 ) - 6 ) );
				break;

			case 63: //6 cut single ch map
				M_SINGLE_CH = ( ch + ( this.ChildNo - 6 ) );
				break;

			default:
				M_SINGLE_CH = ch;
				break;
			}
			LOG(TypeDefine.LL.V,"goto singleCh M_CUT_PANEL="+this.M_CUT_PANEL+", M_SINGLE_CH="+this.M_SINGLE_CH);

			// deviceId is zero-based; M_SINGLE_CH is one-based.
			this.deviceId = M_SINGLE_CH - 1;
			o = oo[this.deviceId];

			// The callback runs after M_SINGLE_CH, deviceId and o are set, so it sees the new
			// channel.
			cb.touchMultiToSingleSetCh();

			setGesturePanel( true );
		}
		// Runs even when the channel is in progress and the switch was skipped.
		if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		}
	}
	private void MultiChCutAnimation(View view, final int direct) {
		int delay=0;	//硬體解碼 : 需要先把 各slot 動畫使用的圖 刷新
        ScrollDownX=0;
		// Returns before IsAnimating and touch pass-through are set, so nothing is left locked.
		if (this.M_CUT_BASE >= ChildNo) return;//所有 CH 已在同一頁, 不需切換
		IsAnimating = true;
        // Stays set until the move animation's onAnimationEnd clears it.
        cb.toSetPassAll(true);//prevent touch again
	    // direct 25 means "right"; any other value means left.
	    final boolean MoveLeft = (direct != 25);
		
		LOG(TypeDefine.LL.V,"Go "+(MoveLeft ? "left" : "right")+" animation!!!");
	    if( HW_DECODE && HW_DECODE_ANIM ) {
	        // Runs before the panel changes, so the current page's views get cached frames before
	        // they slide out.
	        MultiChCutHwTempBitmap(M_CUT_BASE); //先更新動畫用的圖
	        // 50 ms lets the temp bitmaps reach the screen; without hardware animation the switch
	        // runs at once.
	        delay = 50; //給一點時間給bitmap先更新 temp buf, 畫面更新
	    }
	    new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Surface views are hidden for the slide and put back in onAnimationEnd.
                    if( HW_DECODE ) {
                        //不直接 remove 改 invisible
                        HideAllSurfaceView();
                    }    	                		
	                switch( M_CUT_PANEL ) {
	                case 41: //4 cut
                        // 4-cut pages cycle 41→42→43→44. Moving left steps back and wraps from 41
                        // to the last page; moving right steps forward. For ChildNo=10, left goes
                        // 41→43→42→41 and right goes 41→42→43→41.
                        M_CUT_PANEL = MoveLeft ? ((LiveViewMultiDevUI.this.ChildNo > 12) ? 44 : ((LiveViewMultiDevUI.this.ChildNo > 8) ? 43 : 42)) : 42; //Change CUT_PANEL
	                	break;
	                case 42: //4 cut
                        M_CUT_PANEL = (MoveLeft || LiveViewMultiDevUI.this.ChildNo <= 8) ? 41 : 43; //Change CUT_PANEL
	                	break;
	                case 43: //4 cut
                        M_CUT_PANEL = MoveLeft ? 42 : ((LiveViewMultiDevUI.this.ChildNo <= 12) ? 41 : 44); //Change CUT_PANEL
	                	break;
	                case 44: //4 cut
                        M_CUT_PANEL = MoveLeft ? 43 : 41; //Change CUT_PANEL
	                	break;

	                case 61: //6 cut
                        // 6-cut uses page 63 only when ChildNo > 12; with ChildNo ≤ 12 it just
                        // alternates 61/62.
                        M_CUT_PANEL = (!MoveLeft || LiveViewMultiDevUI.this.ChildNo <= 12) ? 62 : 63; //Change CUT_PANEL
	                	break;
	                case 62: //6 cut
                        M_CUT_PANEL = (MoveLeft || LiveViewMultiDevUI.this.ChildNo <= 12) ? 61 : 63; //Change CUT_PANEL
	                	break;
	                case 63: //6 cut
                        M_CUT_PANEL = MoveLeft ? 62 : 61;
	                	break;	                	
	                	
	                case 91:  //9 cut
	                	// 9-cut has only two pages, so either direction toggles 91/92.
	                	M_CUT_PANEL = 92;
	                	break;
	                case 92:  //9 cut
	                	M_CUT_PANEL = 91;
	                	break;
	                }
	                LOG(TypeDefine.LL.D,"MOVE new panel ="+ M_CUT_PANEL);        
	                // Runs after M_CUT_PANEL changes, so channels are assigned for the new page
	                // before it slides in.
	                cb.clickSetDVRCH();
	                switch( M_CUT_BASE ) {
		            case 4:
		            	StartNvr4CutMoveAnimation(direct);
		            	break;
		            case 6:
		            	StartNvr6CutMoveAnimation(direct);
		            	break;
		            case 9:
		            	StartNvr9CutMoveAnimation(direct);
		            	break;
		            }

	            }
	        },
		    delay //Switch Cut delay time
		);        	
	}
	private void MultiChCutHwTempBitmap( int ScreenMode ) {
		switch( ScreenMode ) {
		//9封專用
		case 9:  //9 cut
			for(int slot=0; slot<9; slot++) {
				// getDevId is zero-based; slotNew is one-based and skipped when beyond
				// HwDecodeSlotEn.
				int slotNew = getDevId(slot)+1;
				if( slotNew <= HwDecodeSlotEn.length ) {
					if(HwDecodeSlotEn[slotNew-1]==1 && bmpHwDecodeSlotTmp[slotNew-1]!=null) {
						ImageView iv = null;
						switch( slot ) {
						case 0: iv = ivNvr9CutCh1;break;
						case 1: iv = ivNvr9CutCh2;break;
						case 2: iv = ivNvr9CutCh3;break;
						case 3: iv = ivNvr9CutCh4;break;
						case 4: iv = ivNvr9CutCh5;break;
						case 5: iv = ivNvr9CutCh6;break;
						case 6: iv = ivNvr9CutCh7;break;
						case 7: iv = ivNvr9CutCh8;break;
						case 8: iv = ivNvr9CutCh9;break;
						}
						if(iv!=null) iv.setImageBitmap(bmpHwDecodeSlotTmp[slotNew-1]);
					}
				}
			}
			break;
		//4封專用
		case 4: //4 cut
			for(int slot=0; slot<4; slot++) {
				int slotNew = getDevId(slot)+1;
				if( slotNew <= HwDecodeSlotEn.length ) {
					if( HwDecodeSlotEn[slotNew-1]==1 && bmpHwDecodeSlotTmp[slotNew-1]!=null) {
						ImageView iv = null;
						switch( slot ) {
						case 0: iv = ivNvr4CutCh1;break;
						case 1: iv = ivNvr4CutCh2;break;
						case 2: iv = ivNvr4CutCh3;break;
						case 3: iv = ivNvr4CutCh4;break;
						}
						if(iv!=null) iv.setImageBitmap(bmpHwDecodeSlotTmp[slotNew-1]);
					}
				}
			}
			break;
		//6封專用, port / land 分開
		case 6:
			for(int slot=0; slot<6; slot++) {
				int slotNew = getDevId(slot)+1;
				if( slotNew <= HwDecodeSlotEn.length ) {
					if(HwDecodeSlotEn[slotNew-1]==1 && bmpHwDecodeSlotTmp[slotNew-1]!=null) {
						ImageView iv = null;
						switch( slot ) {
						// 6-cut keeps separate portrait and landscape views, so the current
						// orientation picks the target.
						case 0: iv = bPortrait?ivNvr6CutPortCh1:ivNvr6CutLandCh1;break;
						case 1: iv = bPortrait?ivNvr6CutPortCh2:ivNvr6CutLandCh2;break;
						case 2: iv = bPortrait?ivNvr6CutPortCh3:ivNvr6CutLandCh3;break;
						case 3: iv = bPortrait?ivNvr6CutPortCh4:ivNvr6CutLandCh4;break;
						case 4: iv = bPortrait?ivNvr6CutPortCh5:ivNvr6CutLandCh5;break;
						case 5: iv = bPortrait?ivNvr6CutPortCh6:ivNvr6CutLandCh6;break;
						}
						if(iv!=null) iv.setImageBitmap(bmpHwDecodeSlotTmp[slotNew-1]);
					}
				}
			}
			break;	
		}
	}
	private void StartNvr4CutMoveAnimation(int direct) {
		int toX = llLiveNvr4Cut.getWidth();
		// With direct 25 the page slides out to -width; otherwise to +width.
		toX = (direct==25)? toX * -1 : toX;

		// The translation is the full layout width, so the page leaves the screen entirely.
		Animation anim = new TranslateAnimation(0, toX, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim.setDuration(800); 
		anim.setRepeatCount(0);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	// Ending the animation releases the lock and touch pass-through taken in
	        	// MultiChCutAnimation.
	        	IsAnimating = false;
	            cb.toSetPassAll(false);
	        	showChTitle(); // 更新 CH 名稱與狀態
	        	// 隱藏換頁用的空白版面
	        	llLiveNvr4CutEmpty.setVisibility(View.GONE);

	        	SetLoadingImageNvr4Cut();
	            
	            if( HW_DECODE ) {
                    PutSurfaceView ( false );
	            }   
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {}
	        @Override
	        public void onAnimationStart(Animation animation) {}
	    });
	    // Both animations are 800 ms and start together, so the blank layout enters from the
	    // opposite side as the page leaves.
	    llLiveNvr4Cut.setAnimation(anim);
	    anim.startNow();
		//特地新做一個,這樣才不會混亂
	    llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
		Animation anim2 = new TranslateAnimation(toX*-1, 0, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim2.setDuration(800); 
		anim2.setRepeatCount(0);
		llLiveNvr4CutEmpty.setAnimation(anim2);
		anim2.startNow();
	}
	private void StartNvr6CutMoveAnimation(int direct) {
		LinearLayout llObj;
		LinearLayout llObjEmpty;
		if( bPortrait == true ) {
			llObj = llLiveNvr6CutPort;
			llObjEmpty = llLiveNvr6CutPortEmpty;
		} else {
			llObj = llLiveNvr6CutLand;
			llObjEmpty = llLiveNvr6CutLandEmpty;
		}
		
		// Width of whichever 6-cut layout matches the orientation; direct 25 means negative, as in
		// the 4-cut version.
		int toX = llObj.getWidth();
		toX = (direct==25)? toX * -1 : toX;

		Animation anim = new TranslateAnimation(0, toX, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim.setDuration(800); 
		anim.setRepeatCount(0);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	IsAnimating = false;
	            cb.toSetPassAll(false);
	        	showChTitle(); // 更新 CH 名稱與狀態
	        	// 隱藏換頁用的空白版面
	        	llObjEmpty.setVisibility(View.GONE);

	            SetLoadingImageNvr6Cut();
	            
	            if( HW_DECODE ) {
	                PutSurfaceView ( false );
	            }   
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {}
	        @Override
	        public void onAnimationStart(Animation animation) {}
	    });
		llObj.setAnimation(anim);
	    anim.startNow();
		//特地新做一個,這樣才不會混亂
		llObjEmpty.setVisibility(View.VISIBLE);
		Animation anim2 = new TranslateAnimation(toX*-1, 0, 0, 0);   //int fromX,int toX,int fromY,int toY
		anim2.setDuration(800); 
		anim2.setRepeatCount(0);
		llObjEmpty.setAnimation(anim2);
		anim2.startNow();
	}
}
