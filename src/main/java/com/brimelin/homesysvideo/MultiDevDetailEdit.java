/*
 * Drives a drag-to-reorder list of one group's members. SetCreate copies the given MultiDevOO
 * array and builds parallel static lists. list, listTitle, listChannel and listIndexTemp start
 * with an empty header entry at row 0, while listIndex has no header entry, so list row p matches
 * listIndex entry p-1. DragListAdapter draws row 0 as the header and the other rows with title and
 * channel. setList moves entries when a row is dropped, and updateMultiDevMdoo rebuilds the array
 * in the new order. Deletion is handed to the callback set by setDeviceListEditCallback.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class MultiDevDetailEdit extends Activity implements TypeDefine
{
	/**
	 * Any row whose item equals an entry here, only the empty string in the shown code, is treated
	 * as a header: drawn with the tag layout and not selectable.
	 */
	private static List<String> groupKey = new ArrayList<String>();
	public MultiDevDetailMoveView dragListView;

	private DragListAdapter adapter = null;

	/**
	 * These lists are static, so they are shared by every instance and rebuilt by each SetCreate
	 * call.
	 */
	private static List<String> list = null;
	private static List<String> listIndex = null;
	private static List<String> listTitle = null;
	private static List<String> listChannel = null;
	private static List<String> listIndexTemp = null;
	public boolean hasDrop = false;
	public boolean hasChanged = false;

	/**
	 * A saved scroll position: SetCreate applies it once when it is non-zero and then resets it to
	 * 0.
	 */
	private static int DragY = 0;

	private MultiDevDetailEditCallback myCallback;
	public void setDeviceListEditCallback(MultiDevDetailEditCallback callback)
	{
		myCallback = callback;
	}

	private MultiDevOO[] mdoo;

	public interface MultiDevDetailEditCallback
	{
		void deleteMultiDev(int index, int pos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * pos is an adapter position; getChildAt takes an index among the visible children, so pos
	 * minus the first visible position is used, and rows off screen return null and are skipped.
	 * The toggle is changed only when it is currently checked.
	 */
	public void setDeleteToggle(int pos, boolean mybool)
	{
        if (dragListView != null)
		{
		    int vis = dragListView.getFirstVisiblePosition();
		    ViewGroup item = (ViewGroup) dragListView.getChildAt(pos - vis);
		    if (item != null)
		    {
		    	ToggleButton btn = (ToggleButton) item.findViewById(R.id.drag_item_delete);
		    	if(btn != null)
		    	{
		    		if (btn.isChecked())
		    			btn.setChecked(mybool);
		    	}
		    }
		}
	}

	/**
	 * findViewById needs a content view containing drag_list, which this class's onCreate does not
	 * set, so that layout must be in place before this call.
	 */
	public void SetCreate(MultiDevOO[] oos)
	{
		dragListView = (MultiDevDetailMoveView) findViewById(R.id.drag_list);

		mdoo = new MultiDevOO[oos.length];
		System.arraycopy(oos, 0, mdoo, 0, oos.length);
		list = new ArrayList<String>();
		listIndex = new ArrayList<String>();
		listTitle = new ArrayList<String>();
		listChannel = new ArrayList<String>();
		listIndexTemp = new ArrayList<String>();

		// groupKey is static, so the header key is added only once across calls.
		if (!groupKey.contains("")) groupKey.add("");
		list.add("");
		listTitle.add("");
		listChannel.add("");
		listIndexTemp.add("");

		for (int i = 0; i < mdoo.length; i++)
		{
			list.add("" + mdoo[i].subId);
			listIndex.add("" + i);
			listTitle.add(mdoo[i].o.Title);
			listChannel.add("" + mdoo[i].chNo);
			listIndexTemp.add("" + mdoo[i].subId);
		}

		adapter = new DragListAdapter(this, list);
		dragListView.setAdapter(adapter);

        if(DragY!=0){
            dragListView.setSelection(DragY);
            DragY=0;
        }
	}

	/**
	 * listIndex holds the original array indices in their current order. After dragging original
	 * entry 2 to the top, listIndex is [2,0,1] and the result is [mdoo[2], mdoo[0], mdoo[1]].
	 */
	public MultiDevOO[] updateMultiDevMdoo()
	{
		hasDrop = false;
		MultiDevOO[] update_mdoo = new MultiDevOO[mdoo.length];
		for (int i = 0; i < listIndex.size(); i++)
		{
			int index = Integer.parseInt(listIndex.get(i));
			update_mdoo[i] = mdoo[index];
		}
		return update_mdoo;
	}

	public class DragListAdapter extends ArrayAdapter<String>
	{
		public DragListAdapter(Context context, List<String> objects)
		{
			super(context, 0, objects);
		}

		@Override
		public boolean isEnabled(int position)
		{			
			// Group header rows are not selectable
			if (groupKey.contains(getItem(position)))
			{
				return false;
			}
			
			return super.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;

			if (groupKey.contains(getItem(position)))
			{
				// A new view is inflated on every call; convertView is not reused.
				view = LayoutInflater.from(getContext()).inflate(R.layout.device_list_multi_dev_detail_move_item_tag, null);
			}
			else
			{
				view = LayoutInflater.from(getContext()).inflate(R.layout.device_list_multi_dev_detail_move_item, null);
				TextView title = (TextView) view.findViewById(R.id.drag_item_title);
				title.setText(listTitle.get(position));					
				TextView ch = (TextView) view.findViewById(R.id.drag_item_channel);
				String sCh = listChannel.get(position);
				// Channel "0" shows as a blank; any other value gets a "CH" prefix, for example
				// "3" shows as "CH3".
				ch.setText(sCh.equals("0") ? " " : ("CH" + sCh));
			}

			return view;
		}

		/**
		 * oldPosition and newPosition index listIndex, which has no header, so listTitle and
		 * listChannel use +1 to skip their header entry. Moving 0 to 2 moves listIndex[0] to [2]
		 * and listTitle[1] to [3].
		 */
		public void setList(Context context, int oldPosition, int newPosition)
		{
			String oldIdx = listIndex.get(oldPosition);
			listIndex.remove(oldPosition);
			listIndex.add(newPosition, oldIdx);

			String oldTitle = listTitle.get(oldPosition + 1);
			listTitle.remove(oldPosition + 1);
			listTitle.add(newPosition + 1, oldTitle);

            String oldCh = listChannel.get(oldPosition + 1);
            listChannel.remove(oldPosition + 1);
            listChannel.add(newPosition + 1, oldCh);
		}

		public void hasDrop()
		{
			hasDrop = true;
		}

		/**
		 * pos is a list row that counts the header, so row 0 is rejected and listIndex entry pos-1
		 * gives the original index. setDeviceListEditCallback must have been called first.
		 */
		public void deleteDeviceListItem(int pos)
		{
			if (pos < 1)
				return;

			int index = Integer.parseInt(listIndex.get(pos - 1));
			myCallback.deleteMultiDev(index, pos);
		}
	}
}
