/*
 * Passes each scroll-position change of this vertical ScrollView on to one optional listener,
 * after the base class has handled it, with the new and old x and y and the view itself.
 */
package com.pelmetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical ScrollView that tells its ScrollViewListener every change of the scroll position.
 */
public class KScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(KScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * Null until setScrollViewListener is called; it is checked on every change, so the listener
	 * can be set or cleared at any time, and null stops the callbacks.
	 */
	private ScrollViewListener scrollViewListener;

	public KScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
