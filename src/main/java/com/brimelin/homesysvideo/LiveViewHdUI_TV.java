/*
 * Sets up focus and click handling for the HD live view's video grid and device list, and hands
 * every action to the owning LiveViewHd and its parent. Grid cells start unfocusable.
 * updateGridFocusable later makes only the cells of the panel on screen focusable, and a focused
 * cell shows its frame overlay. PrepareUI looks up the dummy button through the DeviceList
 * activity, so it needs that activity's layout in place.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class LiveViewHdUI_TV implements TypeDefine {
	private DeviceList mContext;
	private LiveViewHd parent;
	
	private void LOG(LL loglevel, String s) {
		PelmetraLib.LOG(loglevel, "mHdUI_TV", s);
	}
	
	/**
	 * The context must be a DeviceList activity; any other Context fails the cast with
	 * ClassCastException.
	 */
	public LiveViewHdUI_TV(Context context, LiveViewHd livehd) {
		LOG(LL.V, "LiveViewHdUI_TV create()");		
		mContext = (DeviceList)context;
		parent   = livehd;
	}
	
	//設定GridView的影片區,點功能
	public void SetViewOnFocusChangeListener(final View gridView, final int devId) {
		
		// Cells start unfocusable so focus cannot land on a hidden panel; updateGridFocusable
		// turns on the visible ones.
		gridView.setFocusable(false);
		
		gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				((ImageView) gridView.findViewById(R.id.ivTvDummyFrame)).setVisibility(focus ? View.VISIBLE : View.GONE);
			}
		});
				
		gridView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing in single-channel mode. Otherwise the first matching case
				// wins: the disconnect mask, then per-device audio editing, then a plain grid
				// click.
				if (parent.mLive.HD_SINGLE_CH == 0) {
					//斷線事件
					if (parent.DisConnFlag && parent.mLive.bConnOK[devId]) {
						parent.clickDisConnMask(devId);
					}
					//音效個別設定
					else if (parent.AudioMaskMultiDevEdit && parent.mLive.bConnOK[devId] && !parent.mLive.bStandBy[devId] && parent.hasDeviceAudioEn(devId)) {
						parent.clickAudioCheckMask(devId);
					}				
					//點擊事件
					else {
						parent.clickGridByDevId(devId);
					}
				}	
			}
		});
	}
	
	/**
	 * A cell is focusable only in multi-channel mode and only if its index lies in the panel
	 * shown. Base 4 with panel 42 enables cells 4 to 7, base 9 with panel 92 enables cells 9 and
	 * up, and base 16 enables all. Any other base leaves every cell unfocusable.
	 */
	public void updateGridFocusable() {
		final int panelFlag = parent.mLive.HD_CUT_PANEL;
		for (int i=0; i<parent.myGridView.length; i++) {			
			boolean b = false;
			if (parent.mLive.HD_SINGLE_CH == 0) {
				switch (parent.mLive.HD_CUT_BASE) {
					case 4:
						if (panelFlag == 41 && i < 4) b = true;
						if (panelFlag == 42 && i > 3 && i < 8) b = true;
						if (panelFlag == 43 && i > 7 && i < 12) b = true;
						if (panelFlag == 44 && i > 11) b = true;						
						break;
					case 9:
						if (panelFlag == 91 && i < 9) b = true;
						if (panelFlag == 92 && i > 8) b = true;						
						break;
					case 16:
						b = true;
						break;
				}			
			}
			parent.myGridView[i].setFocusable(b);
		}
	}
	
	public void PrepareUI() {
		setDummyBtn();
	}
	
	/**
	 * When the dummy button gains focus it passes focus on at once: to the list-hide button while
	 * the list is hidden, otherwise to the first list item if any device exists.
	 */
	private void setDummyBtn() {
		((ImageButton)findViewById(R.id.ibDummy)).setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean focus) {
				if (!focus) return;
				if (parent.HideFlag) {
					parent.ibListHide.requestFocus();
				} else {
					if (DeviceList.oo != null && DeviceList.oo.length > 0) {
						parent.parent.ibTvItem[0].requestFocus();
					}
				}					
			}
		});
	}	
	
	/**
	 * If ibTvItem is shorter than the device array, the exception is caught and shown as a toast.
	 */
	public void PrepareList() {
		try {
			if (DeviceList.oo != null) {
				for (int i=0; i<DeviceList.oo.length; i++) setBtnListItem(parent.parent.ibTvItem[i], i);
	        }
		} catch (Exception e) {
			PelmetraLib.showToast(mContext, "TV PrepareList() Error => " + e.toString());
		}
	}
	
	private void setBtnListItem(final View viewI, final int index) {
		if (viewI == null) return;
		
		viewI.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				parent.parent.displayItemTouchDownBg(index, focus);	
			}
		});
		
		// A click replays a full touch down and up on the item and then sets the edit flag; a long
		// click sends only the touch down.
		viewI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	parent.parent.contentTouchDown(index);
            	parent.parent.contentTouchUp();
            	parent.parent.touchEditFlag = true;
            }
		});		
		
		viewI.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				parent.parent.contentTouchDown(index);
				return true;
			}
		});
	}
	
	private View findViewById(int id) {
		return mContext.findViewById(id);
	}
}
