package com.pelmetra.Animation;

/**
 * Told when an Animation has finished.
 */
public interface AnimationListener {
	void onAnimationEnd(Animation animation);
}
