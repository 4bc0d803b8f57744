package com.pelmetra.playback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetra.eagleeyes.playlist.ViewHolder;

/**
 * The cell holder of ChannelSelectAdapter: a ViewHolder that get() inflates or takes back from
 * the recycled view's tag.
 */
public class ChannelSelectViewHolder extends ViewHolder {

	private ChannelSelectViewHolder(Context context, ViewGroup parent, int layoutId) {
		super(context, parent, layoutId);
	}

	public static ChannelSelectViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ChannelSelectViewHolder(context, parent, layoutId);
		}
		return (ChannelSelectViewHolder) convertView.getTag();
	}
}
