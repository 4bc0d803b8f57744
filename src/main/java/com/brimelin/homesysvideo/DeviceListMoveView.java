/*
 * Extends a ListView so rows can be reordered by dragging their handle image, deleted by pressing
 * a toggle at the row's left, or opened by a press that stays still. onInterceptTouchEvent records
 * the pressed row on each press. It either starts a drag, which floats a bitmap copy of the row in
 * its own window, or triggers a delete. onTouchEvent then sends moves and releases to onDrag and
 * onDrop while that floating image exists, and otherwise to the select and open-detail path. Every
 * adapter call casts to DragListAdapter, so the list must be given one.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.brimelin.homesysvideo.DeviceListEdit.DragListAdapter;

public class DeviceListMoveView extends ListView {
	
	/**
	 * Where the current non-drag press started, in view coordinates; later moves are measured
	 * against it to tell a tap from a scroll.
	 */
	private int downX;
	private int downY;

	/**
	 * dragPoint is the press's distance below the top of the grabbed row, and dragOffset is the
	 * gap between raw screen Y and view Y; together they turn a view Y into the floating window's
	 * top.
	 */
	private int dragPoint;
	private int dragOffset;
	/**
	 * dragPosition follows the row under the finger; dragSrcPosition is where the dragged item
	 * currently sits and is advanced after each move in onDrag.
	 */
	private int dragPosition;
	private int dragSrcPosition;

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView dragImageView;
	private int scaledTouchSlop;
	/**
	 * Y thresholds above and below which onDrag scrolls the list; set only when a drag starts.
	 */
	private int upScrollBounce;
	private int downScrollBounce;
	
	/**
	 * True while the current press still counts as a tap that should open the device detail on
	 * release.
	 */
	private boolean goDeviceEditFlag = false;

	public DeviceListMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Both positions start at the pressed row, or INVALID_POSITION when the press hits no
			// row.
			dragSrcPosition = dragPosition = pointToPosition(x, y);
			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
            // getChildAt takes an index among visible children, so the adapter position is shifted
            // by the first visible position.
            ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
			dragPoint = y - item.getTop();
			dragOffset = (int) (ev.getRawY() - y);
			View dragger = item.findViewById(R.id.drag_list_item_image);
			// Pressing within 20 pixels left of the handle image, or anywhere to its right, starts
			// a drag; other presses may hit the delete toggle.
			if (dragger != null && x > dragger.getLeft() - 20) {
				// Scroll zones: e.g. height 900, start Y 100, slop 16 gives up = min(84, 300) = 84
				// and down = max(116, 600) = 600.
				upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
				downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);
				item.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
				startDrag(bitmap, y);
			} else {
				ToggleButton ib = (ToggleButton) item.findViewById(R.id.drag_item_delete);
				if (ib != null && x < ib.getRight()) {
					deleteDeviceListItem(ib);
				}
			}
			// Presses are never intercepted here, so the row's children still receive the down
			// event.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a floating image exists, the gesture belongs to the drag and every event is
		// consumed here.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				// The image is removed before onDrop saves the order.
				stopDrag();
				onDrop(upY);
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				onDrag(y);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
			}
			return true;
		} else if (dragImageView == null) {
			switch ( ev.getAction() ){
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				goDeviceEditFlag = true;
				// Uses the dragPosition that onInterceptTouchEvent set for this same press.
				selectDeviceEditItem();
				break;
			case MotionEvent.ACTION_MOVE:
                int moveX= (int) ev.getX() - downX;
                int moveY= (int) ev.getY() - downY;
				// moving further than 90 pixels cancels opening the device detail
				if (!(moveX <= 90 && moveX >= -90 && moveY <= 90 && moveY >= -90)) {
					goDeviceEditFlag = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (goDeviceEditFlag) {
					gotoDeviceDetail();
				} else {
					unselectDeviceEditItem();
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(Bitmap bm, int y) {
		// Any earlier floating image is removed first, so only one window is ever added.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = 0;
		// E.g. y 300, dragPoint 20 and dragOffset 150 put the window top at 430 on screen, keeping
		// the row under the finger.
		windowParams.y = y - dragPoint + dragOffset;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The floating window takes neither focus nor touches, so move and up events keep reaching
		// the list.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	private void onDrag(int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		// Only Y picks the row; between or beyond rows the last valid position is kept.
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

		int offset = 0;
		// Near the top, the tracked row is pushed 8 pixels down per move event, which scrolls the
		// list toward its start; near the bottom it is pulled 8 pixels up.
		if (y < upScrollBounce) {
			offset = 8;
		} else if (y > downScrollBounce) {
			offset = -8;
		}
		if (offset != 0) {
            View item = getChildAt(dragPosition - getFirstVisiblePosition());
			if (item != null) {
				setSelectionFromTop(dragPosition, item.getTop() + offset);
			}
		}
		
		// Position 0 never takes part. setList receives the old and new positions each minus one.
		// The source is then updated, so the next move compares against the new slot.
		if (dragPosition > 0 && dragPosition < getAdapter().getCount() && dragPosition != dragSrcPosition) {
			DragListAdapter adapter = (DragListAdapter) getAdapter();
			String item = adapter.getItem(dragSrcPosition);
			adapter.remove(item);
			adapter.insert(item, dragPosition);
			adapter.setList(getContext(), dragSrcPosition-1, dragPosition-1);
			dragSrcPosition = dragPosition;
		}
	}

	private void onDrop(int y) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.savePref(this.getFirstVisiblePosition());
	}
	
	private void gotoDeviceDetail() {
		if (dragPosition != INVALID_POSITION) {
			DragListAdapter adapter = (DragListAdapter) getAdapter(); 
			// The adapter gets dragPosition minus one, the same shift used in onDrag.
			adapter.GotoDeviceDetail(dragPosition-1);
		}
	}
	
	private void selectDeviceEditItem() {
		if (dragPosition != INVALID_POSITION) {
			DragListAdapter adapter = (DragListAdapter) getAdapter(); 
			// Here the index is relative to the first visible row rather than shifted by one.
			adapter.selectDeviceEditItem(dragPosition - this.getFirstVisiblePosition());
		}
	}
	
	private void unselectDeviceEditItem() {
		if (dragPosition != INVALID_POSITION) {
			DragListAdapter adapter = (DragListAdapter) getAdapter(); 
			adapter.unselectDeviceEditItem(dragPosition - this.getFirstVisiblePosition());
		}
	}
	
	private void deleteDeviceListItem(final ToggleButton tb) {
		if (dragPosition != INVALID_POSITION) {
			// Clearing the flag keeps the coming release from also opening the device detail.
			goDeviceEditFlag = false;
			DragListAdapter adapter = (DragListAdapter) getAdapter(); 
			adapter.deleteDeviceListItem(dragPosition);
			
	    	// The Handler binds to the touch-handling thread's looper, so the toggle is checked
	    	// there 100 ms later.
	    	Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					tb.setChecked(true);
				}
			}, 100);

		}
	}	
	
}
