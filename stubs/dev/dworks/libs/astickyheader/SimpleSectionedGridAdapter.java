// Stand-in for the astickyheader library's SimpleSectionedGridAdapter: puts section headers into a
// GridView in front of the wrapped adapter's items. A header takes a whole grid row (the header
// cell, drawn across the row, plus empty fillers up to the number of columns), and each section is
// padded with empty cells to a full row, so every section starts on a row of its own. All other
// cells are the wrapped adapter's, at its own positions.
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SimpleSectionedGridAdapter extends BaseAdapter {
	private static final int CELL_ITEM = 0;
	private static final int CELL_HEADER = 1;
	private static final int CELL_HEADER_FILLER = 2;
	private static final int CELL_FILLER = 3;

	private final BaseAdapter mBaseAdapter;
	private final LayoutInflater mInflater;
	private final int mSectionResourceId;
	private final int mHeaderLayoutResId;
	private final int mHeaderTextViewResId;
	private GridView mGridView;
	private Section[] mSections = new Section[0];

	/** The cell list, built for mColumns; rebuilt when the data or the number of columns changes. */
	private int mColumns = 0;
	private int[] mCellKind = new int[0];
	/** For an item its position in the wrapped adapter; for a header its section index. */
	private int[] mCellValue = new int[0];

	public static class Section {
		int firstPosition;
		CharSequence title;

		/** firstPosition is the wrapped adapter's position of the section's first item. */
		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	/**
	 * sectionResourceId is the header layout; headerLayoutResId the view in it that shows the
	 * header (hidden in the fillers of the header row); headerTextViewResId its title TextView.
	 */
	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId,
			int headerLayoutResId, int headerTextViewResId) {
		mBaseAdapter = baseAdapter;
		mInflater = LayoutInflater.from(context);
		mSectionResourceId = sectionResourceId;
		mHeaderLayoutResId = headerLayoutResId;
		mHeaderTextViewResId = headerTextViewResId;
		mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				mColumns = 0;
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				mColumns = 0;
				notifyDataSetInvalidated();
			}
		});
	}

	/** The grid whose number of columns decides the rows; headers are drawn across its width. */
	public void setGridView(GridView gridView) {
		mGridView = gridView;
		// A header cell draws beyond its own column, over the fillers of its row.
		mGridView.setClipChildren(false);
	}

	public void setSections(Section[] sections) {
		mSections = sections.clone();
		Arrays.sort(mSections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return Integer.compare(a.firstPosition, b.firstPosition);
			}
		});
		mColumns = 0;
		notifyDataSetChanged();
	}

	private void buildCells() {
		int columns = mGridView != null ? mGridView.getNumColumns() : 1;
		if (columns < 1) {
			columns = 1;
		}
		if (columns == mColumns) {
			return;
		}
		List<int[]> cells = new ArrayList<int[]>();
		int count = mBaseAdapter.getCount();
		int section = 0;
		for (int position = 0; position < count; position++) {
			while (section < mSections.length && mSections[section].firstPosition == position) {
				padRow(cells, columns, CELL_FILLER);
				cells.add(new int[] { CELL_HEADER, section });
				padRow(cells, columns, CELL_HEADER_FILLER);
				section++;
			}
			cells.add(new int[] { CELL_ITEM, position });
		}
		padRow(cells, columns, CELL_FILLER);

		mCellKind = new int[cells.size()];
		mCellValue = new int[cells.size()];
		for (int i = 0; i < cells.size(); i++) {
			mCellKind[i] = cells.get(i)[0];
			mCellValue[i] = cells.get(i)[1];
		}
		mColumns = columns;
	}

	private static void padRow(List<int[]> cells, int columns, int kind) {
		while (cells.size() % columns != 0) {
			cells.add(new int[] { kind, -1 });
		}
	}

	@Override
	public int getCount() {
		buildCells();
		return mCellKind.length;
	}

	@Override
	public Object getItem(int position) {
		buildCells();
		if (mCellKind[position] == CELL_ITEM) {
			return mBaseAdapter.getItem(mCellValue[position]);
		}
		if (mCellKind[position] == CELL_HEADER) {
			return mSections[mCellValue[position]].title;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		buildCells();
		if (mCellKind[position] == CELL_ITEM) {
			return mBaseAdapter.getItemId(mCellValue[position]);
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return mBaseAdapter.getViewTypeCount() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		buildCells();
		if (mCellKind[position] == CELL_ITEM) {
			return mBaseAdapter.getItemViewType(mCellValue[position]);
		}
		return mBaseAdapter.getViewTypeCount() + mCellKind[position] - CELL_HEADER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		buildCells();
		return mCellKind[position] == CELL_ITEM && mBaseAdapter.isEnabled(mCellValue[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		buildCells();
		switch (mCellKind[position]) {
		case CELL_ITEM:
			return mBaseAdapter.getView(mCellValue[position], convertView, parent);
		case CELL_HEADER: {
			HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : newHeaderCell(parent);
			TextView title = (TextView) cell.findViewById(mHeaderTextViewResId);
			title.setText(mSections[mCellValue[position]].title);
			return cell;
		}
		case CELL_HEADER_FILLER: {
			if (convertView instanceof HeaderCell) {
				return convertView;
			}
			// Same height as the header, with nothing shown.
			HeaderCell cell = newHeaderCell(parent);
			cell.findViewById(mHeaderLayoutResId).setVisibility(View.INVISIBLE);
			return cell;
		}
		default:
			if (convertView != null) {
				// Measured again, as its row may differ in height from the last one.
				convertView.forceLayout();
				return convertView;
			}
			return new FillerCell(parent.getContext());
		}
	}

	private HeaderCell newHeaderCell(ViewGroup parent) {
		HeaderCell cell = new HeaderCell(parent.getContext());
		cell.addView(mInflater.inflate(mSectionResourceId, cell, false));
		return cell;
	}

	/**
	 * An empty cell after the last items of a section. GridView places the next row below the last
	 * cell of a row, so the filler takes the height of the cell on its left, which the grid has
	 * already added, being in the same row.
	 */
	private static final class FillerCell extends View {

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) getParent();
				int index = row.indexOfChild(this);
				if (index > 0) {
					height = row.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * Takes one column in the grid, but lays its header out across the grid's whole row width and
	 * lets it draw there.
	 */
	private final class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
			setClipChildren(false);
		}

		private int rowWidth(int ownWidth) {
			if (mGridView == null || mGridView.getWidth() == 0) {
				return ownWidth;
			}
			return mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			View header = getChildAt(0);
			header.measure(MeasureSpec.makeMeasureSpec(rowWidth(width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(width, header.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			View header = getChildAt(0);
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}
}
