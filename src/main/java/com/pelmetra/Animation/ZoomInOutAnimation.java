package com.pelmetra.Animation;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Transformation;

/**
 * Zooms between two views, e.g. a grid cell and the single-channel view: the destination view is
 * drawn first over the place of the source view and then grows or shrinks back to its own place.
 */
public class ZoomInOutAnimation {

	private final View from;
	private final View to;
	private long duration = 300;
	private AnimationCallback callback;
	private int imageWidth;
	private int imageHeight;

	public ZoomInOutAnimation(View from, View to) {
		this.from = from;
		this.to = to;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setCallback(AnimationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Size of the picture the destination shows centred: then that picture, not the whole
	 * destination, starts over the source view.
	 */
	public void setImageAspectRatio(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	/**
	 * The start callback runs at once, before the destination is drawn, so it may make the
	 * destination visible; the end callback runs when the zoom is done.
	 */
	public void animateFromDestination() {
		final android.view.animation.Animation anim = new android.view.animation.Animation() {
			private float sx, sy, dx, dy;

			@Override
			public void initialize(int width, int height, int parentWidth, int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
				RectF r = new RectF(0, 0, width, height);
				if (imageWidth > 0 && imageHeight > 0) {
					float s = Math.min((float) width / imageWidth, (float) height / imageHeight);
					float iw = imageWidth * s;
					float ih = imageHeight * s;
					r.set((width - iw) / 2, (height - ih) / 2, (width + iw) / 2, (height + ih) / 2);
				}
				int[] a = new int[2];
				int[] b = new int[2];
				from.getLocationInWindow(a);
				to.getLocationInWindow(b);
				// at the start r covers the source view
				sx = from.getWidth() / r.width();
				sy = from.getHeight() / r.height();
				dx = a[0] - b[0] - r.left * sx;
				dy = a[1] - b[1] - r.top * sy;
			}

			@Override
			protected void applyTransformation(float t, Transformation transformation) {
				float k = 1 - t;
				Matrix m = transformation.getMatrix();
				m.setScale(1 + (sx - 1) * k, 1 + (sy - 1) * k);
				m.postTranslate(dx * k, dy * k);
			}
		};
		anim.setDuration(duration);
		anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {
			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {
			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				if (callback != null) callback.onAnimationEnd(animation);
			}
		});
		if (callback != null) callback.onAnimationStart(anim);
		to.startAnimation(anim);
	}
}
