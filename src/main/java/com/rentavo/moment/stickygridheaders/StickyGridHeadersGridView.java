/*
 * Shows a StickyHeaderAdapter's items in a grid split into sections. setAdapter wraps such an
 * adapter in SectionAdapter, which turns data positions into a longer list of grid positions
 * holding header rows, fillers and items. The click wrappers, setItemChecked, the position
 * converters and dispatchDraw all read this shared entries list, which is rebuilt when the column
 * count or the wrapped adapter's data changes. After the children draw, dispatchDraw paints the
 * topmost visible section's header over the top edge. Any other ListAdapter goes straight to
 * GridView with positions left untranslated.
 */
package com.rentavo.moment.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose items sit under the headers a StickyHeaderAdapter gives: each header takes a
 * whole row, and the header of the topmost section stays pinned at the top while it scrolls.
 * Item click, long click and setItemChecked use data positions (indexes into the adapter), never
 * grid positions. The column count must be a fixed number (numColumns), not auto_fit.
 */
public class StickyGridHeadersGridView extends GridView {
    /**
     * Negative markers stored in entries. Data positions are 0 or more, so the two never clash.
     */
    private static final int HEADER = -1;
    private static final int HEADER_FILLER = -2;
    private static final int ITEM_FILLER = -3;

    /**
     * Set only through setNumColumns. buildEntries and getView treat 0 or less (as with auto_fit)
     * as one column.
     */
    private int columns;
    private SectionAdapter sectionAdapter;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * The last pinned header view, handed back to getHeaderView as convertView on the next draw.
     */
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // The new count is stored before the rebuild below so rows are laid out for it. Entries
        // built for another count would put headers mid-row.
        columns = numColumns;
        if (sectionAdapter != null) {
            sectionAdapter.rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper's observer, so changes in the old adapter stop rebuilding a
        // wrapper that is no longer shown.
        if (sectionAdapter != null) {
            sectionAdapter.detach();
        }
        // Cleared so a header view from the old adapter is not reused for the new one.
        stickyHeader = null;
        if (adapter instanceof StickyHeaderAdapter) {
            sectionAdapter = new SectionAdapter((StickyHeaderAdapter) adapter);
            super.setAdapter(sectionAdapter);
        } else {
            sectionAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        // The wrapper hands the caller a data position. Taps on headers and fillers, where
        // toDataPosition gives -1, are swallowed.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = toDataPosition(position);
                if (dataPosition >= 0) {
                    itemClickListener.onItemClick(parent, view, dataPosition, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        // Uses the same translation as clicks. A long press on a header or filler returns false,
        // so it is not consumed.
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = toDataPosition(position);
                return dataPosition >= 0 && itemLongClickListener.onItemLongClick(parent, view, dataPosition, id);
            }
        });
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // GridView keeps checked state per grid position, so the caller's data position is
        // converted first.
        super.setItemChecked(toGridPosition(position), value);
    }

    /**
     * Data position of the item shown at a grid position; -1 for header rows and fillers.
     */
    public int toDataPosition(int gridPosition) {
        if (sectionAdapter == null) {
            return gridPosition;
        }
        // Example with 3 columns, items 0 and 1 under one header and item 2 under another: entries
        // is [H, HF, HF, 0, 1, IF, H, HF, HF, 2]. Grid position 4 gives 1, and position 5, a
        // filler, gives -1.
        int entry = sectionAdapter.entries.get(gridPosition);
        return entry >= 0 ? entry : -1;
    }

    /**
     * Grid position at which the item with this data position is shown.
     */
    public int toGridPosition(int dataPosition) {
        if (sectionAdapter == null) {
            return dataPosition;
        }
        // This is a linear search. In the example above, data position 2 maps to 9; a data
        // position absent from entries gives -1.
        return sectionAdapter.entries.indexOf(dataPosition);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header paints over them.
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        // Nothing is pinned for plain adapters, an empty grid, or a first visible position that
        // entries does not cover.
        if (sectionAdapter == null || getChildCount() == 0 || first >= sectionAdapter.entries.size()) {
            return;
        }
        View firstChild = getChildAt(0);
        // The section's own header row is still wholly in view: nothing to pin.
        if (sectionAdapter.entries.get(first) == HEADER && firstChild.getTop() >= getPaddingTop()) {
            return;
        }
        // A header row partly scrolled out resolves to the items just below it, so the pinned
        // header belongs to the section still showing.
        int dataPosition = sectionAdapter.sectionStart(first);
        if (dataPosition < 0) {
            return;
        }
        stickyHeader = sectionAdapter.delegate.getHeaderView(dataPosition, stickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The header is measured at the exact inner width with unconstrained height, so it spans
        // all columns at its own height; layout then places it at 0,0.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        canvas.save();
        // Shifts the canvas to the padding corner, because layout placed the header at 0,0.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Lays the adapter's items out as rows: a header row (header + fillers) where the header id
     * changes, and fillers closing a section's last row. entries holds, per grid position, the
     * data position or one of the negative kinds above.
     */
    private class SectionAdapter extends BaseAdapter {
        final StickyHeaderAdapter delegate;
        /**
         * Also read directly by the enclosing view. It must be rebuilt before GridView is notified
         * of any change.
         */
        final List<Integer> entries = new ArrayList<Integer>();
        /**
         * The column-0 cell of the row getView last started; fillers later in that row copy its
         * height.
         */
        private View rowFirstView;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                // Entries is rebuilt first so that GridView, reacting to the invalidation, reads
                // counts matching the delegate.
                buildEntries();
                notifyDataSetInvalidated();
            }
        };

        SectionAdapter(StickyHeaderAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
            // Built at construction so getCount is right as soon as the wrapper is set on the
            // grid.
            buildEntries();
        }

        void detach() {
            delegate.unregisterDataSetObserver(observer);
        }

        void rebuild() {
            buildEntries();
            notifyDataSetChanged();
        }

        private void buildEntries() {
            entries.clear();
            // Before each new header, ITEM_FILLER pads the previous row, so every header lands on
            // a multiple of cols. Padding happens only when a section begins, so the last
            // section's final row stays short.
            int cols = Math.max(columns, 1);
            for (int i = 0; i < delegate.getCount(); i++) {
                if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
                    while (entries.size() % cols != 0) {
                        entries.add(ITEM_FILLER);
                    }
                    entries.add(HEADER);
                    for (int c = 1; c < cols; c++) {
                        entries.add(HEADER_FILLER);
                    }
                }
                entries.add(i);
            }
        }

        /** Data position of the first item in the section that holds this grid position. */
        int sectionStart(int gridPosition) {
            for (int p = gridPosition; p < entries.size(); p++) {
                if (entries.get(p) >= 0) {
                    int data = entries.get(p);
                    // Walks back over earlier items sharing the header id. In the example, grid
                    // position 7 scans forward to item 2 at position 9; item 1's header differs,
                    // so it returns 2.
                    while (data > 0 && delegate.getHeaderId(data - 1) == delegate.getHeaderId(data)) {
                        data--;
                    }
                    return data;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            int entry = entries.get(position);
            return entry >= 0 ? delegate.getItem(entry) : null;
        }

        @Override
        public long getItemId(int position) {
            // Headers and fillers share id -1. Ids are not stable because an item's grid position
            // shifts when sections or columns change.
            int entry = entries.get(position);
            return entry >= 0 ? delegate.getItemId(entry) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // isEnabled below reports headers and fillers as disabled, so they take no clicks or
            // selection.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int entry = entries.get(position);
            return entry >= 0 && delegate.isEnabled(entry);
        }

        @Override
        public int getViewTypeCount() {
            // Adds two types beyond the delegate's n: type n for header rows and n+1 for both
            // filler kinds. With a one-type delegate, items use 0, headers 1 and fillers 2, so
            // GridView never recycles a header or filler into an item.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int entry = entries.get(position);
            if (entry == HEADER) {
                return delegate.getViewTypeCount();
            } else if (entry < 0) {
                return delegate.getViewTypeCount() + 1;
            }
            return delegate.getItemViewType(entry);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int entry = entries.get(position);
            View view;
            if (entry == HEADER) {
                HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView
                        : new HeaderRow(getContext());
                // The row's current header is offered as convertView and is swapped out only when
                // the delegate returns a different view.
                View inner = row.getChildCount() > 0 ? row.getChildAt(0) : null;
                // Called on the header's own position, sectionStart scans forward to its section's
                // first item; position 6 in the example resolves to item 2.
                View header = delegate.getHeaderView(sectionStart(position), inner, row);
                if (header != inner) {
                    row.removeAllViews();
                    row.addView(header);
                }
                view = row;
            } else if (entry < 0) {
                Filler filler = convertView instanceof Filler ? (Filler) convertView
                        : new Filler(getContext());
                // A recycled filler takes the current row's first cell as its reference and is
                // forced to remeasure, so its height follows the new row.
                filler.reference = rowFirstView;
                filler.forceLayout();
                // Returning early skips rowFirstView, which is harmless because fillers never sit
                // in column 0: ITEM_FILLER is only added mid-row, and HEADER_FILLER only after a
                // header.
                return filler;
            } else {
                view = delegate.getView(entry, convertView, parent);
            }
            // GridView builds a row from left to right, so the fillers of a row can copy the
            // height of the row's first cell.
            if (position % Math.max(columns, 1) == 0) {
                rowFirstView = view;
            }
            return view;
        }
    }

    /** A header row: as wide as the whole grid, laid over the fillers of its row. */
    private class HeaderRow extends FrameLayout {
        HeaderRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Claims the grid's full inner width instead of the one column GridView offers, which
            // carries the header across its row's filler cells.
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            // Before the grid has a width, falls back to the width GridView offered.
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty, invisible cell as tall as the first cell of its row. */
    private static class Filler extends View {
        View reference;

        Filler(Context context) {
            super(context);
            // Invisible rather than gone, so it still takes up its cell's space.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is zero until some row's first cell has been recorded.
            int height = reference == null ? 0 : reference.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
