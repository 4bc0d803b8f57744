/*
 * Lays out adapter views as a horizontal row of pages, each a grid of colCount x rowCount equal
 * cells, and turns touch into page swipes, item clicks and drag-to-reorder. onInterceptTouchEvent
 * and onTouchEvent share the down point, mIsBeingDragged and mDragFrom/mDragTo. Once a swipe or a
 * lift starts, interception takes the gesture from the cells. During a drag, requestLayout reruns
 * onLayout, which places cells through displayPosition, and drop then reorders mItems to match.
 * mCurItem is clamped to the page count whenever it is read.
 */
package com.pelmetra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Pages of colCount x rowCount cells filled from an adapter, side by side; a swipe turns the page.
 * A tap is an item click; a long press is an item long click and then lifts the cell, which the
 * finger drags to another cell of the page; on release the OnRearrangeListener gets both positions.
 * While blocked (SetViewPagerBlock) the page neither turns nor rearranges.
 */
public class DraggableGridViewPager extends ViewGroup {

	/**
	 * Called once per drop that lands on a new position, after mItems has been reordered; both
	 * values are positions on the current page.
	 */
	public interface OnRearrangeListener {
		void onRearrange(int from, int to);
	}

	private static final int SCROLL_DURATION = 300;

	private Adapter mAdapter;
	/**
	 * Any change or invalidation rebuilds the cell list, reusing views where the adapter returns
	 * them.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}
	};
	// the cell views in adapter order
	private final ArrayList<View> mItems = new ArrayList<View>();
	/**
	 * getPageSize, onMeasure, onLayout and positionAt divide by these, so they must stay above
	 * zero.
	 */
	private int mColCount = 2;
	private int mRowCount = 2;
	// the page asked for; shown as far as there are pages
	private int mCurItem = 0;
	/**
	 * Checked only in onDown and startPaging, so it stops new swipes and long presses but not one
	 * already under way.
	 */
	private boolean mPagerBlock = false;

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private OnRearrangeListener mOnRearrangeListener;

	/**
	 * isSettling reads this, so layout does not snap the scroll mid-animation and a touch can
	 * catch the moving page.
	 */
	private ValueAnimator mScrollAnimator;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY, mLastX;
	private int mDownPos = -1;
	/**
	 * mLongPressed keeps the release of a long press from also counting as a click.
	 */
	private boolean mIsBeingDragged = false;
	private boolean mLongPressed = false;
	// the lifted cell and the position it would take
	private int mDragFrom = -1;
	private int mDragTo = -1;

	/**
	 * Posted on a down over a cell; removed when the finger passes the slop, starts paging or
	 * lifts.
	 */
	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			onLongPress();
		}
	};

	public DraggableGridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	/**
	 * Unregistering first stops the old adapter from rebuilding this view. A null adapter counts
	 * as empty, so all cells are removed.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
		dataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		mOnRearrangeListener = listener;
	}

	public void setColCount(int colCount) {
		mColCount = colCount;
		requestLayout();
	}

	public void setRowCount(int rowCount) {
		mRowCount = rowCount;
		requestLayout();
	}

	public void SetViewPagerBlock(boolean block) {
		mPagerBlock = block;
	}

	public int getCurrentItem() {
		return currentPage();
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	/**
	 * An item below zero becomes 0; a value past the last page is kept but shown as the last page.
	 * Before the first layout the width is 0, so the target is 0, and onLayout scrolls to the
	 * right page later.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		mCurItem = Math.max(0, item);
		if (mScrollAnimator != null) mScrollAnimator.cancel();
		int target = currentPage() * getWidth();
		if (smoothScroll && target != getScrollX()) {
			mScrollAnimator = ValueAnimator.ofInt(getScrollX(), target);
			mScrollAnimator.setDuration(SCROLL_DURATION);
			mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					scrollTo((Integer) animator.getAnimatedValue(), 0);
				}
			});
			mScrollAnimator.start();
		} else {
			scrollTo(target, 0);
		}
	}

	private boolean isSettling() {
		return mScrollAnimator != null && mScrollAnimator.isRunning();
	}

	private int getPageSize() {
		return mColCount * mRowCount;
	}

	/**
	 * Ceiling of items over page size, never below 1: with 2 x 2 cells, 5 items give (5 + 3) / 4 =
	 * 2 pages, and 0 items give 1.
	 */
	private int getPageCount() {
		return Math.max(1, (mItems.size() + getPageSize() - 1) / getPageSize());
	}

	private int currentPage() {
		// mCurItem 5 with 2 pages shows page 1; mCurItem itself stays 5, so adding items can bring
		// that page back into range.
		return Math.min(mCurItem, getPageCount() - 1);
	}

	/**
	 * Asks the adapter for every position, handing it the cell view now at that position.
	 */
	private void dataSetChanged() {
		// Example: cells [A, B, C] and an adapter of 2 that returns A, then a new D. A is kept, B
		// is removed and D takes its place, then C is dropped by the loop below.
		int count = (mAdapter == null) ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = (i < mItems.size()) ? mItems.get(i) : null;
			View view = mAdapter.getView(i, old, this);
			if (view == old) continue;
			if (old != null) {
				removeView(old);
				mItems.set(i, view);
			} else {
				mItems.add(view);
			}
			addView(view);
		}
		while (mItems.size() > count) {
			removeView(mItems.remove(mItems.size() - 1));
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each cell is measured exactly to an equal share, and the remainder of the integer
		// division is unused: 1000 px over 3 columns gives 333 px cells.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int cellWidth = MeasureSpec.makeMeasureSpec(width / mColCount, MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(height / mRowCount, MeasureSpec.EXACTLY);
		for (View child : mItems) {
			child.measure(cellWidth, cellHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Pages sit side by side, each the full width of this view: position 5 on a 2 x 2 grid is
		// page 1, cell 1, laid out at x = width + cellWidth, y = 0.
		int width = r - l;
		int cellWidth = width / mColCount;
		int cellHeight = (b - t) / mRowCount;
		for (int i = 0; i < mItems.size(); i++) {
			int pos = displayPosition(i);
			int page = pos / getPageSize();
			int cell = pos % getPageSize();
			int x = page * width + (cell % mColCount) * cellWidth;
			int y = (cell / mColCount) * cellHeight;
			mItems.get(i).layout(x, y, x + cellWidth, y + cellHeight);
		}
		// Re-aligns to the current page after a size or data change, but not while the finger or
		// the settle animation owns the scroll offset.
		if (!mIsBeingDragged && !isSettling()) scrollTo(currentPage() * width, 0);
	}

	/**
	 * Where item i is shown: while a cell is dragged from mDragFrom to mDragTo, the cells between
	 * move up one place to make room; the dragged cell keeps its place and follows the finger.
	 */
	private int displayPosition(int i) {
		// Example: lifting item 1 over position 3 shows items 2 and 3 at places 1 and 2, leaving
		// place 3 free. Item 1 stays laid out at place 1 and is moved by its translation.
		if (mDragFrom < 0 || i == mDragFrom) return i;
		if (mDragFrom < i && i <= mDragTo) return i - 1;
		if (mDragTo <= i && i < mDragFrom) return i + 1;
		return i;
	}

	/**
	 * The position of the cell of the current page under (x, y), or -1.
	 */
	private int positionAt(float x, float y) {
		// Touch coordinates are relative to the visible area, not the scrolled content, so the
		// current page's offset is added. A point past the last item of a partly filled page gives
		// -1.
		int cellWidth = getWidth() / mColCount;
		int cellHeight = getHeight() / mRowCount;
		if (cellWidth == 0 || cellHeight == 0 || x < 0 || y < 0) return -1;
		int col = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		if (col >= mColCount || row >= mRowCount) return -1;
		int pos = currentPage() * getPageSize() + row * mColCount + col;
		return (pos < mItems.size()) ? pos : -1;
	}

	/**
	 * A down is recorded here too, because a child that takes the down keeps onTouchEvent from
	 * seeing it. Returning true after a swipe or lift starts takes the rest of the gesture from
	 * the cells.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a cell is lifted, sideways movement drags the cell instead of paging.
			if (!mIsBeingDragged && mDragFrom < 0) startPaging(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			break;
		}
		return mIsBeingDragged || mDragFrom >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is obtained lazily and recycled on up or cancel, so each gesture gets a
		// fresh one.
		if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// The lifted cell follows the finger by translation from the down point. Each new
			// target position relays out the other cells.
			if (mDragFrom >= 0) {
				View view = mItems.get(mDragFrom);
				view.setTranslationX(x - mDownX);
				view.setTranslationY(y - mDownY);
				int to = positionAt(x, y);
				if (to >= 0 && to != mDragTo) {
					mDragTo = to;
					requestLayout();
				}
			} else if (mIsBeingDragged || startPaging(ev)) {
				int max = (getPageCount() - 1) * getWidth();
				// Moving the finger left by dx adds dx to the scroll offset, clamped to the page
				// range: with width 1000 and 3 pages, that range is 0 to 2000.
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - x))), 0);
				mLastX = x;
			} else if (Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mDragFrom >= 0) {
				drop(up);
			} else if (mIsBeingDragged) {
				// Velocity is in pixels per second. A fling turns the page only if the page was
				// already pulled that way; otherwise the nearest page wins: width 1000 and scroll
				// 1400 give (1400 + 500) / 1000 = 1.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int page = currentPage();
				if (velocity < -mMinFlingVelocity && getScrollX() > page * getWidth()) {
					page++;
				} else if (velocity > mMinFlingVelocity && getScrollX() < page * getWidth()) {
					page--;
				} else if (getWidth() > 0) {
					page = (getScrollX() + getWidth() / 2) / getWidth();
				}
				mIsBeingDragged = false;
				// setCurrentItem bounds the page below by 0, and currentPage bounds it above.
				setCurrentItem(page, true);
			} else if (up && !mLongPressed && mDownPos >= 0 && mDownPos == positionAt(x, y)) {
				performItemClick(mDownPos);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/**
	 * Both touch paths call this, so one down can run it twice; the second run repeats the same
	 * values and reposts the long press.
	 */
	private void onDown(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = ev.getY();
		mDownPos = positionAt(mDownX, mDownY);
		mLongPressed = false;
		if (isSettling()) {
			// caught while settling: the finger holds the page
			mScrollAnimator.cancel();
			mIsBeingDragged = true;
		}
		removeCallbacks(mLongPress);
		// No long press is posted while blocked, while catching a settling page, or off every
		// cell.
		if (!mPagerBlock && !mIsBeingDragged && mDownPos >= 0) postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
	}

	/**
	 * Starts turning the page once the finger has moved sideways past the touch slop.
	 */
	private boolean startPaging(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Needs more sideways than vertical movement. Once started, the parent is asked not to
		// take the gesture, and mLastX restarts the scroll steps from here.
		if (mPagerBlock || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) return false;
		removeCallbacks(mLongPress);
		mIsBeingDragged = true;
		mLastX = ev.getX();
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	private void performItemClick(int position) {
		if (mOnItemClickListener == null) return;
		playSoundEffect(SoundEffectConstants.CLICK);
		// Passes null as the AdapterView, since this view is not one; the id comes from the
		// adapter.
		mOnItemClickListener.onItemClick(null, mItems.get(position), position, mAdapter.getItemId(position));
	}

	/**
	 * Tells the long click listener first and ignores its return value, then lifts the cell and
	 * sets both drag positions to the down position.
	 */
	private void onLongPress() {
		mLongPressed = true;
		View view = mItems.get(mDownPos);
		if (mOnItemLongClickListener != null) {
			mOnItemLongClickListener.onItemLongClick(null, view, mDownPos, mAdapter.getItemId(mDownPos));
		}
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		mDragFrom = mDragTo = mDownPos;
		// lifted: drawn above the other cells
		view.setTranslationZ(8 * getResources().getDisplayMetrics().density);
		view.setAlpha(0.7f);
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Puts the lifted cell down; on a release over another position the cells are reordered and
	 * the OnRearrangeListener is told.
	 */
	private void drop(boolean rearrange) {
		View view = mItems.get(mDragFrom);
		view.setTranslationX(0);
		view.setTranslationY(0);
		view.setTranslationZ(0);
		view.setAlpha(1f);
		int from = mDragFrom;
		int to = mDragTo;
		mDragFrom = mDragTo = -1;
		// Cancel passes false, so the cell just returns to its place. Example: [A, B, C, D] from 1
		// to 3 becomes [A, C, D, B], the order displayPosition showed while dragging.
		if (rearrange && from != to) {
			mItems.add(to, mItems.remove(from));
			if (mOnRearrangeListener != null) mOnRearrangeListener.onRearrange(from, to);
		}
		requestLayout();
	}
}
