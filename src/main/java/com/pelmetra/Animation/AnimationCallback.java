package com.pelmetra.Animation;

/**
 * Told when a ZoomInOutAnimation starts and ends; both get the platform animation that runs.
 */
public interface AnimationCallback {
	void onAnimationStart(android.view.animation.Animation animation);

	void onAnimationEnd(android.view.animation.Animation animation);
}
