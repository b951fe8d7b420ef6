package com.ralvenia.spotlight.jalise.adapter;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.TextView;

/**
 * RecyclerView adapter over a Cursor: adapter position i is cursor row i. onBindViewHolder moves the
 * cursor to the row and hands it to onBindViewHolderCursor, even when the move fails, so a row past
 * the end sees a cursor that is after its last row. Like a CursorAdapter it is Filterable:
 * getFilter().filter(text) runs the FilterQueryProvider off the main thread and shows its cursor; the
 * text is kept in constraint so rows can mark it with setAndHighlight.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements Filterable {

    private Cursor mCursor;
    private boolean mDataValid;
    private FilterQueryProvider mFilterQueryProvider;
    private Filter mFilter;
    /**
     * The last cursor the filter produced. Only that one is closed by the adapter when it is
     * replaced; cursors handed in through swapCursor belong to the caller.
     */
    private Cursor mFilterCursor;

    /**
     * Text of the last filter run, null before the first one.
     */
    protected CharSequence constraint;

    /**
     * A requery refreshes the rows; a closed or deactivated cursor shows no rows.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    };

    public CursorRecyclerAdapter(Cursor cursor) {
        swapCursor(cursor);
    }

    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolderCursor(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Shows newCursor and returns the old cursor without closing it; null when the cursor is the
     * same.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(mDataSetObserver);
        }
        mDataValid = newCursor != null;
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Shows newCursor and closes the old one.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor oldCursor = swapCursor(newCursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        mFilterQueryProvider = filterQueryProvider;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CursorFilter();
        }
        return mFilter;
    }

    /**
     * Marks in bold, ignoring case, every occurrence of constraint inside text. text is looked up in
     * what the view shows already, so a name inside "name (number)" is marked in place and earlier
     * marks stay; a view that does not show text is set to text first. Nothing is marked for an
     * empty constraint.
     */
    protected void setAndHighlight(TextView view, String text, String constraint) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        CharSequence shown = view.getText();
        int offset = shown == null ? -1 : shown.toString().indexOf(text);
        if (offset < 0) {
            shown = text;
            offset = 0;
            view.setText(text);
        }
        if (TextUtils.isEmpty(constraint)) {
            return;
        }
        SpannableString marked = new SpannableString(shown);
        int length = constraint.length();
        for (int i = 0; i + length <= text.length(); i++) {
            if (text.regionMatches(true, i, constraint, 0, length)) {
                marked.setSpan(new StyleSpan(Typeface.BOLD), offset + i, offset + i + length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += length - 1;
            }
        }
        view.setText(marked);
    }

    /**
     * Without a FilterQueryProvider the current cursor is kept and only the marks change.
     */
    private class CursorFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            Cursor cursor = mFilterQueryProvider != null ? mFilterQueryProvider.runQuery(text) : null;
            FilterResults results = new FilterResults();
            results.values = cursor;
            results.count = cursor != null ? cursor.getCount() : 0;
            return results;
        }

        @Override
        protected void publishResults(CharSequence text, FilterResults results) {
            constraint = text == null ? null : text.toString();
            Cursor cursor = (Cursor) results.values;
            if (cursor == null || cursor == mCursor) {
                notifyDataSetChanged();
                return;
            }
            Cursor oldCursor = swapCursor(cursor);
            if (oldCursor != null && oldCursor == mFilterCursor) {
                oldCursor.close();
            }
            mFilterCursor = cursor;
        }
    }
}
