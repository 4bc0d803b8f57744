package com.pelmetra.Animation;

import android.view.View;

/**
 * Slides the view under its own edge (the direction) until it is gone; it ends INVISIBLE.
 */
public class SlideOutUnderneathAnimation extends Animation {

	public SlideOutUnderneathAnimation(View view) {
		super(view);
	}

	@Override
	public void animate() {
		slideUnderneath(0f, 1f, true);
	}
}
