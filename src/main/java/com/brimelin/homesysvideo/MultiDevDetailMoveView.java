/*
 * Reorders and deletes rows of a list by touch. A touch-down on a row's drag handle, or up to 20
 * px left of it, copies the row into a floating window image that follows the finger. As the
 * finger crosses rows, the adapter moves the item, and the list scrolls when the finger enters the
 * top or bottom band. A touch-down left of the delete toggle's right edge instead deletes that
 * row. onTouchEvent consumes moves only while the image exists, and up or cancel removes it and
 * calls hasDrop on the adapter.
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

import com.brimelin.homesysvideo.MultiDevDetailEdit.DragListAdapter;

/**
 * The member list of MultiDevDetail: rows are dragged by their handle to reorder or removed with
 * the delete toggle. The drag works as in DeviceListMoveView.
 */
public class MultiDevDetailMoveView extends ListView {

	private int dragPoint;
	private int dragOffset;
	private int dragPosition;
	private int dragSrcPosition;

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView dragImageView;
	private int scaledTouchSlop;
	private int upScrollBounce;
	private int downScrollBounce;

	public MultiDevDetailMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Both positions start at the touched row: dragPosition follows the finger,
			// dragSrcPosition is where the moved item currently sits.
			dragSrcPosition = dragPosition = pointToPosition(x, y);
			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
			// The image's window y is y - dragPoint + dragOffset. Example: row top 100, touch y
			// 130, raw y 330 gives dragPoint 30 and dragOffset 200, so the image starts at screen
			// y 300, over the row.
			dragPoint = y - item.getTop();
			dragOffset = (int) (ev.getRawY() - y);
			View dragger = item.findViewById(R.id.drag_list_item_image);
			if (dragger != null && x > dragger.getLeft() - 20) {
				// Scroll bands are at least a third of the height and start at least one touch
				// slop from the finger. Example: height 900, y 200, slop 16 gives up 184 and down
				// 600.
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
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a live drag image, events fall through to normal list handling.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				((DragListAdapter) getAdapter()).hasDrop();
				break;
			case MotionEvent.ACTION_MOVE:
				onDrag((int) ev.getY());
				break;
			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(Bitmap bm, int y) {
		// Any earlier image is removed first, so at most one floating window exists.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = 0;
		windowParams.y = y - dragPoint + dragOffset;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The image is not touchable, so touches keep reaching the list during the drag.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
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
		windowParams.alpha = 0.8f;
		windowParams.y = y - dragPoint + dragOffset;
		windowManager.updateViewLayout(dragImageView, windowParams);
		// When the finger is over no row, the last valid row is kept.
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

		int offset = 0;
		if (y < upScrollBounce) {
			// Placing the row 8 px lower on each move scrolls the list toward earlier rows; -8
			// scrolls the other way.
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

		// Position 0 is the header row; setList takes positions without it.
		if (dragPosition > 0 && dragPosition < getAdapter().getCount() && dragPosition != dragSrcPosition) {
			DragListAdapter adapter = (DragListAdapter) getAdapter();
			String item = adapter.getItem(dragSrcPosition);
			adapter.remove(item);
			adapter.insert(item, dragPosition);
			adapter.setList(getContext(), dragSrcPosition - 1, dragPosition - 1);
			// The source becomes the new position, so the next swap starts from where the item now
			// sits. Example: moving from 2 to 3 calls setList(1, 2).
			dragSrcPosition = dragPosition;
		}
	}

	private void deleteDeviceListItem(final ToggleButton tb) {
		((DragListAdapter) getAdapter()).deleteDeviceListItem(dragPosition);
		// The toggle is set back to checked 100 ms later, after the delete.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tb.setChecked(true);
			}
		}, 100);
	}
}
