package com.pelmetra.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

/**
 * Base of the view animations: the view, the duration, the direction and the listener told at the
 * end. Setters return the animation, so calls can be chained up to animate().
 */
public abstract class Animation {

	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_UP = 3;
	public static final int DIRECTION_DOWN = 4;

	protected final View view;
	protected long duration = 500;
	protected int direction = DIRECTION_LEFT;
	protected AnimationListener listener;

	public Animation(View view) {
		this.view = view;
	}

	public Animation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * The edge the view slides under, one of the DIRECTION_* values.
	 */
	public Animation setDirection(int direction) {
		this.direction = direction;
		return this;
	}

	public Animation setListener(AnimationListener listener) {
		this.listener = listener;
		return this;
	}

	public abstract void animate();

	/**
	 * Moves the view towards the edge given by direction while clipping it to its own bounds, so
	 * it disappears under that edge. from and to are the hidden share, 0 = in place, 1 = gone.
	 * At the end the view is put back in place (hidden first if hideAtEnd) and the listener runs.
	 */
	protected void slideUnderneath(float from, float to, final boolean hideAtEnd) {
		ValueAnimator anim = ValueAnimator.ofFloat(from, to);
		anim.setDuration(duration);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float f = (Float) animator.getAnimatedValue();
				int w = view.getWidth();
				int h = view.getHeight();
				float dx = (direction == DIRECTION_LEFT) ? -w * f : (direction == DIRECTION_RIGHT) ? w * f : 0;
				float dy = (direction == DIRECTION_UP) ? -h * f : (direction == DIRECTION_DOWN) ? h * f : 0;
				view.setTranslationX(dx);
				view.setTranslationY(dy);
				// only the part still inside the original bounds is drawn
				view.setClipBounds(new Rect((int) Math.max(0, -dx), (int) Math.max(0, -dy),
						(int) Math.min(w, w - dx), (int) Math.min(h, h - dy)));
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				if (hideAtEnd) view.setVisibility(View.INVISIBLE);
				view.setTranslationX(0);
				view.setTranslationY(0);
				view.setClipBounds(null);
				if (listener != null) listener.onAnimationEnd(Animation.this);
			}
		});
		anim.start();
	}
}
