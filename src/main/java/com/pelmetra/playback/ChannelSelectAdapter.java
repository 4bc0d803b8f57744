/*
 * Generic list adapter base: it keeps a data list and a row layout id, gets a
 * ChannelSelectViewHolder for each row by passing along the recycled view, and leaves binding the
 * item to that holder to the subclass's convert.
 */
package com.pelmetra.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ChannelSelectAdapter<T> extends BaseAdapter {

	// 上下文
	protected Context mContext;
	// 数据源
	protected List<T> mDatas;
	// item布局文件Id
	protected final int mItemLayoutId;
	protected LayoutInflater mInflater;

	//构造方法
	public ChannelSelectAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T   getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChannelSelectViewHolder viewHolder = getViewHolder(position, convertView,
				parent);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();

	}

	private ChannelSelectViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		return ChannelSelectViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
	}


	
	/**
	 * Stores the given list itself and notifies the view to redraw; a null list makes getCount
	 * throw.
	 */
	public void setData(List<T> data ) {
		mDatas = data;
		this.notifyDataSetChanged();
	}
	public abstract void convert(ChannelSelectViewHolder helper, T item);

}
