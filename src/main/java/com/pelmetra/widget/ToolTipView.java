/*
 * Draws a rounded bubble with a triangular arrow behind a TextView's text and keeps it placed
 * against an anchor view. show adds the view to the container and registers onPreDraw on the
 * anchor's view tree. Before each frame, onPreDraw works out x, y and arrowX, and onDraw then
 * paints the body and the arrow from that arrowX. The arrow's height is kept as extra padding on
 * the side that faces the anchor, so the text stays clear of it. remove cancels a pending
 * showDelayed, drops the listener and detaches the view, whatever state it is in.
 */
package com.pelmetra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * A bubble with an arrow pointing at its anchor view, above it (Gravity.TOP) or below it. It is
 * added to the parent given to the builder, or to the anchor's root view, and follows the anchor
 * while it moves.
 */
public class ToolTipView extends TextView implements ViewTreeObserver.OnPreDrawListener {

	private final View anchor;
	private final ViewGroup container;
	/**
	 * Any gravity other than Gravity.TOP puts the bubble below the anchor.
	 */
	private final boolean above;
	private final float arrowSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF body = new RectF();
	private float cornerRadius;
	// x of the arrow tip in this view
	private float arrowX;

	private final Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			show();
		}
	};

	private ToolTipView(Builder builder) {
		super(builder.context);
		anchor = builder.anchor;
		// Without a parent, the anchor's root view is cast to ViewGroup, so the anchor must be set
		// before build.
		container = (builder.parent != null) ? builder.parent : (ViewGroup) anchor.getRootView();
		above = (builder.gravity == Gravity.TOP);
		// 8 px at the default density of 1f, and 24 px at a density of 3f.
		arrowSize = 8 * builder.density;
		setGravity(Gravity.CENTER);
		changeToolTip(builder.toolTip);
	}

	/**
	 * Shows another text and colours in the same bubble.
	 */
	public void changeToolTip(ToolTip toolTip) {
		setText(toolTip.text);
		setTextColor(toolTip.textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.textSize);
		paint.setColor(toolTip.backgroundColor);
		cornerRadius = toolTip.cornerRadius;
		// The padding uses the truncated size: at density 1.3 the arrow is drawn 10.4 px tall, but
		// only 10 px of padding is added.
		int arrow = (int) arrowSize;
		setPadding(toolTip.paddingLeft, toolTip.paddingTop + (above ? 0 : arrow),
				toolTip.paddingRight, toolTip.paddingBottom + (above ? arrow : 0));
		invalidate();
	}

	public void show() {
		// If the view is already attached, a second show, or a showDelayed that fires after show,
		// adds nothing and does not register a second listener.
		if (getParent() != null) return;
		container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		anchor.getViewTreeObserver().addOnPreDrawListener(this);
	}

	public void showDelayed(long delayMillis) {
		anchor.postDelayed(showRunnable, delayMillis);
	}

	public void remove() {
		anchor.removeCallbacks(showRunnable);
		anchor.getViewTreeObserver().removeOnPreDrawListener(this);
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}

	/**
	 * Places the bubble centred on the anchor (kept inside the container) before each frame.
	 */
	@Override
	public boolean onPreDraw() {
		int[] a = new int[2];
		int[] c = new int[2];
		anchor.getLocationInWindow(a);
		container.getLocationInWindow(c);
		float anchorX = a[0] - c[0] + anchor.getWidth() / 2f;
		// Clamps the left edge into 0 to containerWidth minus bubbleWidth. Example: anchor centre
		// 30, bubble 100 wide, container 400 gives 30 − 50 = −20, which is clamped to 0, so arrowX
		// is 30. If the bubble is wider than the container, max wins and x is 0.
		float x = Math.max(0, Math.min(anchorX - getWidth() / 2f, container.getWidth() - getWidth()));
		float y = above ? a[1] - c[1] - getHeight() : a[1] - c[1] + anchor.getHeight();
		// The view moves and redraws only when something has changed, so a still anchor causes no
		// invalidate per frame. Returning true lets the frame draw.
		if (x != getX() || y != getY() || anchorX - x != arrowX) {
			setX(x);
			setY(y);
			arrowX = anchorX - x;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float top = above ? 0 : arrowSize;
		float bottom = above ? h - arrowSize : h;
		body.set(0, top, w, bottom);
		canvas.drawRoundRect(body, cornerRadius, cornerRadius, paint);
		// Keeps the arrow's base clear of the rounded corners. With radius 6, arrow 8 and width
		// 100, the tip stays between 14 and 86, even if the anchor's centre lies outside that
		// range.
		float tipX = Math.max(cornerRadius + arrowSize, Math.min(arrowX, w - cornerRadius - arrowSize));
		path.reset();
		path.moveTo(tipX - arrowSize, above ? bottom : top);
		path.lineTo(tipX, above ? h : 0);
		path.lineTo(tipX + arrowSize, above ? bottom : top);
		path.close();
		canvas.drawPath(path, paint);
		// The bubble is painted before super, so the text lands on top of it.
		super.onDraw(canvas);
	}

	public static class Builder {
		private final Context context;
		private View anchor;
		private ViewGroup parent;
		private ToolTip toolTip;
		private int gravity = Gravity.TOP;
		private float density = 1f;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder withAnchor(View anchor) {
			this.anchor = anchor;
			return this;
		}

		/**
		 * The view group the bubble is added to; null means the anchor's root view.
		 */
		public Builder withParent(ViewGroup parent) {
			this.parent = parent;
			return this;
		}

		public Builder withToolTip(ToolTip toolTip) {
			this.toolTip = toolTip;
			return this;
		}

		public Builder withGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder withDensity(float density) {
			this.density = density;
			return this;
		}

		public ToolTipView build() {
			return new ToolTipView(this);
		}
	}
}
