/*
 * A dialog that shows the device's channels as a grid of snapshot thumbnails sorted by channel
 * number, lets the user pick one channel or, when allowed, several up to a cap, and hands the
 * picks to a callback on confirm. The constructor builds the sorted channel list and a bitmap
 * cache whose callback redraws the grid. onCreate inflates the layout, and initView sets columns
 * and listeners, then calls setSelectMode. setSelectMode updates the mode banners, trims the
 * selection and calls setImageAdapter, which binds the adapter and scrolls to the first selected
 * channel. Every part reads and edits the shared mSelectedChannel list.
 */
package com.pelmetra.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimelin.homesysvideo.PelmetraLib;
import com.brimelin.homesysvideo.LiveOO;
import com.brimelin.homesysvideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;



public class ChannelSelectDialog extends AlertDialog
{
	//Define
	private static int MAX_SELECT_CHANNELS = 4;
	
	private Context context = null;
	
	/**
	 * Anonymous listeners use this reference to dismiss the dialog.
	 */
	private ChannelSelectDialog dialog = this;
	
	private GridView mGridView;
	private MyAdapter mAdapter;
	
	private Button btnCancel;
	private Button btnConfirm;
	private ChannelSelectCallback channelSelectCallback;
	
	private BitmapCacheManager bitmapCacheManager;
	private BitmapCacheManager.GetImageCallback getImageCallback;
	
	private boolean isMultiSelectMode;
	
	
	/**
	 * Selected channel numbers; in single mode setSelectMode and the tap handler keep at most one
	 * entry.
	 */
	private List<Integer> mSelectedChannel = new LinkedList<Integer>();
	
	
	/**
	 * The last known visible grid range, refreshed when scrolling changes state and before each
	 * mode change; setImageAdapter uses it to choose how to scroll.
	 */
	private int currentFirstViewPosition = 0;
	private int currentLastViewPosition = 0; 
	/**
	 * Set by initView to 2 in portrait or 4 in landscape; the scroll logic uses it to tell whether
	 * a position lies in the first or last visible row.
	 */
	private int numOfColumns;
	
	private boolean canMultiSelect;
	private ImageView ivSingleCh;
	private ImageView ivMultiCh;
	
	private ArrayList<ChannelInfo> ChInfos;
	
	private LiveOO live;
	public ChannelSelectDialog(Context ctx,int theme,LiveOO liveSystem,int[] chNums,String[] chNames,boolean canMultiselect) 
	{
		super(ctx,theme);
		this.context = ctx ;
		this.live = liveSystem;
		this.canMultiSelect = canMultiselect;
		
		// With RTSP playback the cap equals the device's video channel count; otherwise it is 4.
		MAX_SELECT_CHANNELS = live.IsSupportRtspPlayback?live.VideoChNum:4;
		
		// Must run before any adapter is built, since setImageAdapter hands ChInfos to the
		// adapter.
		setChannelsInfo(chNums, chNames);
		
		bitmapCacheManager = new BitmapCacheManager();
		bitmapCacheManager.setLoginAuth(live.LoginAuth);
		
		// Whenever the cache manager invokes this, the grid redraws, so convert reads the cache
		// again and shows any snapshot that has arrived.
		getImageCallback = new BitmapCacheManager.GetImageCallback()
		{
			@Override
			public void cbGetImage() 
			{
				// mAdapter stays null until setImageAdapter first runs.
				if(mAdapter!=null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		bitmapCacheManager.setGetImageCallback(getImageCallback);
	}

	//callback
	public interface ChannelSelectCallback
	{
		void cbGetChannelSelect(int[] selectedChannel);
	}
	
	public void setSelectedChannelCallback(ChannelSelectCallback callback)
	{
		channelSelectCallback = callback;
	}
	
	//Public Method
	public void setSelectedChannel(int[] selectedChannel)
	{
		// Channels are appended to any existing selection, zero and negative numbers are skipped,
		// and filling stops at the cap. With a cap of 4, input {3,0,1,7,2,5} keeps 3,1,7,2, which
		// is sorted to 1,2,3,7 and turns on multi mode. When multi-select is not allowed, nothing
		// is added.
		if(canMultiSelect)
		{
			for(int i=0;i<selectedChannel.length;i++)
			{
				if(selectedChannel[i]>0&&mSelectedChannel.size()<MAX_SELECT_CHANNELS)
				{
					mSelectedChannel.add(selectedChannel[i]);
				}
			}
			
			if(mSelectedChannel.size()>1)
			{
				isMultiSelectMode = true;
				Collections.sort(mSelectedChannel);
			}
			else
			{
				isMultiSelectMode = false;
			}
		}
		else
		{
			isMultiSelectMode = false;
		}
		
		setSelectMode(isMultiSelectMode);
	}
	
	
	
	/**
	 * chNames must have at least as many entries as chNums; a previous list is discarded and
	 * rebuilt.
	 */
	public void setChannelsInfo(int[] chNums,String[] chNames)
	{
		if(ChInfos!=null)
		{
			ChInfos.clear();
			ChInfos = null;
			ChInfos = new ArrayList<ChannelInfo>(chNums.length);
		}
		else
		{
			ChInfos = new ArrayList<ChannelInfo>(chNums.length);
		}
		
		for (int i = 0; i < chNums.length ; i++) 
		{
			ChannelInfo tmpChannelInfo = new ChannelInfo(chNums[i], chNames[i]);
			ChInfos.add(tmpChannelInfo);
		}
		
		// Sorting makes grid positions follow ascending channel numbers.
		Collections.sort(ChInfos,ChannelInfo.COMPARE_BY_CH_NUM);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		
		// The layout must exist before initView looks up its views, and preloading runs after
		// that.
		setContentView(R.layout.ch_select_dialog);
		
		initView();
		
		preLoadBitmap();
	}

	/**
	 * Switching to single mode keeps only the lowest channel: a selection of [5,2,9] becomes [2].
	 */
	private void setSelectMode(boolean isMultiMode)
	{
		
		isMultiSelectMode = isMultiMode;
		
		// leaving multi-select keeps only the lowest selected channel
		if(!isMultiSelectMode&&mSelectedChannel.size()>1)
		{
			Collections.sort(mSelectedChannel);
			int chNum = mSelectedChannel.get(0);
			mSelectedChannel.clear();
			mSelectedChannel.add(chNum);
		}
		
		// Before initView the views are null, so only the selection state changes.
		if(ivSingleCh!=null)
		{
			if(isMultiSelectMode)
			{
				ivSingleCh.setImageResource(R.drawable.header_banner_singlech_off);
				ivSingleCh.setBackgroundResource(R.drawable.btn_list_left_off);
				ivMultiCh.setImageResource(R.drawable.header_banner_multich_on);
				ivMultiCh.setBackgroundResource(R.drawable.btn_list_right_on);
			}
			else
			{
				ivSingleCh.setImageResource(R.drawable.header_banner_singlech_on);
				ivSingleCh.setBackgroundResource(R.drawable.btn_list_left_on);
				ivMultiCh.setImageResource(R.drawable.header_banner_multich_off);
				ivMultiCh.setBackgroundResource(R.drawable.btn_list_right_off);
			}
		}
		
		// Records the current range before setImageAdapter uses it to decide the scroll.
		if(mGridView!=null)
		{
			currentFirstViewPosition  = mGridView.getFirstVisiblePosition();
			currentLastViewPosition = mGridView.getLastVisiblePosition();
		}
		
		setImageAdapter(isMultiSelectMode);
	}
	
	/**
	 * Estimates the pixel offset as the first visible position times the first child's height,
	 * minus that child's top. Returns 0 while the grid has no children.
	 */
	public int getScrollY() 
	{
        View c = mGridView.getChildAt(0);
        if (c == null)
        {
            return 0;
        }

        int firstVisiblePosition = mGridView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }
	
	/**
	 * Requests every channel's snapshot right away, without delay, so thumbnails fill in before
	 * the user scrolls.
	 */
	private void preLoadBitmap()
	{
		for(int i=0;i<ChInfos.size();i++)
		{
			loadBitmap(ChInfos.get(i).chNum,false);
		}
	}
	
	//UI
	private void initView()
	{
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		int screenWidth = screen.widthPixels;
		int screenHeight = screen.heightPixels;
		
		mGridView = (GridView)findViewById(R.id.gridview);
		// Portrait, taller than wide, gets two columns; landscape gets four.
		if( screenHeight>screenWidth )
		{		
			numOfColumns = 2;
			mGridView.setNumColumns(2);
			mGridView.setHorizontalSpacing(30);
			mGridView.setVerticalSpacing(15);	
		}
		else
		{
			numOfColumns = 4;
			mGridView.setNumColumns(4);
			mGridView.setHorizontalSpacing(20);
			mGridView.setVerticalSpacing(10);	 
		}
		mGridView.setOnScrollListener( new AbsListView.OnScrollListener() 
		{
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
            	// Runs only when the scroll state changes, not on every scrolled frame.
            	currentFirstViewPosition  = mGridView.getFirstVisiblePosition();
        		currentLastViewPosition = mGridView.getLastVisiblePosition();
            	
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) 
            {
            	
            }
        });
		
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The callback is optional; the dialog closes either way.
				if(channelSelectCallback!=null)
				{
					channelSelectCallback.cbGetChannelSelect(getSelectChannelResult());
				}
				dialog.dismiss();
			}
		});
		
		
		RelativeLayout rlSelctChMode = (RelativeLayout)findViewById(R.id.rlSelectChMode);
		// The single/multi switch is hidden when multi-select isn't allowed.
		rlSelctChMode.setVisibility(canMultiSelect?View.VISIBLE:View.GONE);
		
		ivSingleCh = (ImageView)findViewById(R.id.ivSingleCh);
		ivSingleCh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A tap on the mode that is already active does nothing.
				if(isMultiSelectMode)
				{
					setSelectMode(false);
				}
			}
		}); 
		
		ivMultiCh = (ImageView)findViewById(R.id.ivMultiCh);
		ivMultiCh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(!isMultiSelectMode)
				{
					setSelectMode(true);
				}
			}
		});
		
		// Applies the mode, possibly set earlier by setSelectedChannel, now that the views exist.
		setSelectMode(isMultiSelectMode);
	}
	
	/**
	 * The adapter is created once and afterwards only given fresh data. It is attached to the grid
	 * only if the grid has none.
	 */
	private void setImageAdapter(boolean isMultiSelect)
	{
		if( mAdapter==null ){
			mAdapter = new MyAdapter(context, ChInfos, R.layout.ch_grid_item);
		}
		else{
			mAdapter.setData(ChInfos);
		}
		
		if( mGridView != null )
		{
			mGridView.setFocusable(false);
			if(mGridView.getAdapter()==null)
			{
				mGridView.setAdapter(mAdapter);
			}
			
			// scroll so that the first selected channel is fully visible
			if(mSelectedChannel!=null&&mSelectedChannel.size()>0)
			{
				int chNum = mSelectedChannel.get(0);
				int position = mAdapter.getChannelPosition(chNum);
				
				if(position>-1)
				{
					if(currentFirstViewPosition>-1&&currentLastViewPosition>0)
					{
						if(position>=currentFirstViewPosition&&position<=currentLastViewPosition)
						{
							// When the target is in the last visible row, the offset puts its
							// bottom at the grid's bottom. Example: grid height 800, first child
							// top -20, target bottom 900 gives y = -20 - 900 + 800 = -120, which
							// lifts the content 100 px.
							if((currentLastViewPosition-position)<numOfColumns)
							{
								int curFirstViewPosition = position-currentFirstViewPosition;
								int y = mGridView.getChildAt(0).getTop() - mGridView.getChildAt(curFirstViewPosition).getBottom() + mGridView.getHeight();
								mGridView.smoothScrollToPositionFromTop(currentFirstViewPosition,y, 100);
							}
							else if((position- currentFirstViewPosition)<numOfColumns)
							{
								mGridView.smoothScrollToPositionFromTop(currentFirstViewPosition,0,100);
							}
						}
						else
						{
							
							// A target outside the visible range is scrolled into view.
							mGridView.smoothScrollToPosition(position);
						}
					}
					else if(position>currentLastViewPosition)
					{
						mGridView.smoothScrollToPosition(position, 100);
					}
					
					mGridView.refreshDrawableState();
				}
			}
			
		}
		
		// The mode flag is passed last; the adapter redraws when it receives it.
		mAdapter.setSelectMode(isMultiSelect);
	}
	
	/**
	 * Returns the picks in ascending order; an empty selection gives an empty array.
	 */
	private int[] getSelectChannelResult()
	{
		int[] results = new int[mSelectedChannel.size()];
		
		if( mSelectedChannel.size()>1 )
		{
			Collections.sort(mSelectedChannel);
		}
		
		for(int i=0;i<mSelectedChannel.size();i++)
		{
			results[i] = mSelectedChannel.get(i);
		}
		
		return results;
	}
	
	//Bitmap
	private String getSnapshotUrl(int chNum)
	{
		// The host comes from live.URI and the channel-specific query part from
		// PelmetraLib.getSnapshotParam.
		String parameter = PelmetraLib.getSnapshotParam(live,chNum);
		return "http://"+live.URI+"/cgi-bin/guest/Video.cgi?media=JPEG"+parameter;
	}
	
	/**
	 * Starts a background fetch keyed by the snapshot URL; isDelayLoad is passed on unchanged.
	 */
	public void loadBitmap(int chNum,boolean isDelayLoad)
	{
		String strUrl = getSnapshotUrl(chNum);
		bitmapCacheManager.fetchBitmapOnThread(strUrl,isDelayLoad);
	}
	
	/**
	 * convert treats a null result as not cached yet.
	 */
	public Bitmap getBitmapFromCache(int chNum)
	{
		String strUrl = getSnapshotUrl(chNum);
		return bitmapCacheManager.fetchBitmap(strUrl,false);
	}
	
	//Adapter
	private class MyAdapter extends ChannelSelectAdapter<ChannelInfo>
	{
		private boolean isMultiSelect = false ;
		/**
		 * Kept so the click listener can reach the adapter.
		 */
		private ChannelSelectAdapter<ChannelInfo> adapter = this;
		 
		public MyAdapter(Context context, List<ChannelInfo> data, int layoutId) 
		{
			super(context, data, layoutId);
			this.mContext = context ;
		}
		
		//Method
		public void setSelectMode(boolean isChecked)
		{
			isMultiSelect = isChecked;
			notifyDataSetChanged();
		}
		
		/**
		 * Linear search over the sorted data that returns the first match, or -1 when the channel
		 * is absent.
		 */
		public int getChannelPosition(int chNum)
		{
			int position = -1;
			for(int i=0;i<mDatas.size();i++)
			{
				if(mDatas.get(i).chNum==chNum)
				{
					position = i;
					break;
				}
			}
			return position;
		}
		
		@Override
		public void convert(ChannelSelectViewHolder holder, final ChannelInfo info ) 
		{
			// The placeholder stays until a cached bitmap replaces it below.
			holder.setImageResource(R.id.iv_ch_snapshot,R.drawable.pictures_no);
			holder.setText(R.id.tv_ch_name,info.chName,false);
			
			ImageView iv_Snapshot = (ImageView) holder.getView(R.id.iv_ch_snapshot);
		    ImageView iv_Select = (ImageView) holder.getView(R.id.iv_ch_select);
			iv_Snapshot.setScaleType(ImageView.ScaleType.FIT_XY);
		    
			Bitmap bitmap = getBitmapFromCache(info.chNum);
		    if( bitmap!=null )
		    {	
		    	iv_Snapshot.setImageBitmap(bitmap);
		    }
		    else
		    {
		    	// Not cached yet: a delayed load is queued, and the cache callback redraws the
		    	// grid later.
		    	loadBitmap(info.chNum,true);
		    }
		    
		    
		    // Selected cells are shown with a translucent white filter over the snapshot and a
		    // visible check mark.
		    if(mSelectedChannel.contains(new Integer(info.chNum)))
		    {
		    	iv_Snapshot.setColorFilter(Color.parseColor("#77ffffff"));
		    	iv_Select.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	iv_Select.setVisibility(View.INVISIBLE);
		    	iv_Snapshot.setColorFilter(null);
		    }
		    
		    holder.setText(R.id.tv_ch_name,info.chName,true);
		    
		    iv_Snapshot.setOnClickListener(new View.OnClickListener() 
			{
		    	@Override
				public void onClick(View clickView) 
		    	{
		    		if( isMultiSelect )
		    		{
			    		// In multi mode a tap on a selected channel deselects it, but the last
			    		// remaining channel is never removed: a tap on it changes nothing.
			    		if(mSelectedChannel.contains(info.chNum))
						{
							if(mSelectedChannel.size()>1)
								mSelectedChannel.remove(new Integer(info.chNum));
						}
						else
						{
							// Adding stops at the cap, and a toast tells the user the limit is
							// reached.
							if( mSelectedChannel.size()< MAX_SELECT_CHANNELS )
							{
								mSelectedChannel.add(new Integer(info.chNum));
							}
							else
							{
								PelmetraLib.showToast(context, R.string.MaxSelectVideo);
							}
						}
		    		}
		    		else
		    		{
		    			// In single mode a tap replaces the selection with the tapped channel.
		    			mSelectedChannel.clear();
		    			mSelectedChannel.add(info.chNum);
		    		}
		    		
		    		int position = getChannelPosition( info.chNum );
		    		
		    		if(mGridView!=null)
		    		{
			    		int curFirstViewPosition = mGridView.getFirstVisiblePosition();
			    		// Same last-row and first-row adjustment as setImageAdapter, but using the
			    		// live visible positions.
			    		if((mGridView.getLastVisiblePosition()-position)<numOfColumns)
						{
							int y = mGridView.getChildAt(0).getTop() - mGridView.getChildAt(position-curFirstViewPosition).getBottom() + mGridView.getHeight();
							mGridView.smoothScrollToPositionFromTop(curFirstViewPosition, y,100);
						}
						else if((position- curFirstViewPosition)<numOfColumns)
						{
							mGridView.smoothScrollToPositionFromTop(curFirstViewPosition, 0, 100);
						}
		    		}
		    		
		    		
		    		// Redraws so check marks and filters reflect the new selection.
		    		adapter.notifyDataSetChanged();
		    		
		    	}
		    	
			});
		}
	}
	
	/**
	 * One grid entry: a channel number and its display name.
	 */
	static class ChannelInfo
	{
		int chNum;
		String chName;
		
		ChannelInfo( int num , String name )
		{
			this.chNum = num;
			this.chName = name;
		}
		
        public static Comparator<ChannelInfo> COMPARE_BY_CH_NUM = new Comparator<ChannelInfo>()
        {
            @Override
            public int compare(ChannelInfo one, ChannelInfo other)
            {
            	// Orders entries by ascending channel number; Collections.sort is stable, so equal
            	// numbers keep their input order.
            	return one.chNum - other.chNum;
            }
        };
	}

}
