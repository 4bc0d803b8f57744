/*
 * Wraps one inflated item view and caches its children by id, so a binder looks up each child once
 * and then sets images, text and visibility through it. Subclasses create it, and it can be taken
 * back later from the view's tag.
 */
package com.pelmetra.eagleeyes.playlist;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One cell of a list or grid: inflates the item layout once, keeps itself in the view's tag and
 * finds the child views by id only once.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	protected ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Passing parent supplies the layout params, and false leaves attaching the view to the
		// caller.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		// Each id is searched with findViewById only on its first request; later calls read the
		// SparseArray.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public void setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
	}

	public void setImageResource(int viewId, int resId, boolean visible) {
		setImageResource(viewId, resId);
		// Hiding uses GONE rather than INVISIBLE, so the hidden child takes no space in the cell's
		// layout.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setText(int viewId, String text, boolean visible) {
		TextView view = getView(viewId);
		view.setText(text);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
