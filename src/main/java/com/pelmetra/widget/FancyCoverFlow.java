package com.pelmetra.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items change with their distance from the centre: at the action distance and
 * beyond, an item has the unselected alpha, saturation and scale and the full rotation (to the
 * left of the centre one way, to the right the other); nearer, the effect is in proportion.
 * The scale-down gravity is the vertical point items shrink towards (0 top, 1 bottom).
 */
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private float scaleDownGravity = 0.5f;
	private int maxRotation = 0;
	private int actionDistance = Integer.MAX_VALUE;
	private boolean touchDisabled = false;

	private final Camera camera = new Camera();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint paint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/**
	 * From now on touches pass through the strip; it moves only when the code scrolls it.
	 */
	public void disableTouch() {
		touchDisabled = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return !touchDisabled && super.dispatchTouchEvent(event);
	}

	/**
	 * -1 .. 1: the item's distance from the centre, left negative, as a share of the action
	 * distance.
	 */
	private float effectOf(View child) {
		float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float offset = (child.getLeft() + child.getWidth() / 2f - center) / actionDistance;
		return Math.max(-1f, Math.min(1f, offset));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = effectOf(child);
		float amount = Math.abs(effect);
		int w = child.getWidth();
		int h = child.getHeight();
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - unselectedAlpha) * amount);

		Matrix m = t.getMatrix();
		camera.save();
		camera.rotateY(-maxRotation * effect);
		camera.getMatrix(m);
		camera.restore();
		m.preTranslate(-w / 2f, -h / 2f);
		m.postTranslate(w / 2f, h / 2f);
		float scale = 1f - (1f - unselectedScale) * amount;
		m.postScale(scale, scale, w / 2f, h * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (unselectedSaturation == 1f) return super.drawChild(canvas, child, drawingTime);
		colorMatrix.setSaturation(1f - (1f - unselectedSaturation) * Math.abs(effectOf(child)));
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(null, paint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}
}
