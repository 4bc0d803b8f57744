package com.pelmetra.Animation;

import android.view.View;

/**
 * Makes the view visible and slides it out from under its own edge (the direction) into place.
 */
public class SlideInUnderneathAnimation extends Animation {

	public SlideInUnderneathAnimation(View view) {
		super(view);
	}

	@Override
	public void animate() {
		view.setVisibility(View.VISIBLE);
		slideUnderneath(1f, 0f, false);
	}
}
