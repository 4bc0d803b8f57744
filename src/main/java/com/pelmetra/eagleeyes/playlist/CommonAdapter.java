/*
 * A ChannelSelectAdapter base whose subclasses bind each item through a ViewHolder: the inherited
 * convert is passed on to the abstract overload.
 */
package com.pelmetra.eagleeyes.playlist;

import android.content.Context;

import com.pelmetra.playback.ChannelSelectAdapter;
import com.pelmetra.playback.ChannelSelectViewHolder;

import java.util.List;

/**
 * ChannelSelectAdapter whose subclasses fill each cell through a ViewHolder.
 */
public abstract class CommonAdapter<T> extends ChannelSelectAdapter<T> {

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ChannelSelectViewHolder helper, T item) {
		// ChannelSelectViewHolder extends ViewHolder, so this cast only selects the abstract
		// overload.
		convert((ViewHolder) helper, item);
	}

	public abstract void convert(ViewHolder helper, T item);
}
