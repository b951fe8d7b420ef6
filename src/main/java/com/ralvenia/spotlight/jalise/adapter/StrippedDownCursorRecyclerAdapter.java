package com.ralvenia.spotlight.jalise.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * The bare RecyclerView adapter over a Cursor: position i is cursor row i, nothing is filtered or
 * observed. Ids are stable and come from the "_id" column (the position when there is none).
 */
public abstract class StrippedDownCursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    private int mRowIdColumn = -1;

    public StrippedDownCursorRecyclerAdapter(Cursor cursor) {
        setHasStableIds(true);
        swapCursor(cursor);
    }

    /**
     * Called with the cursor already on the row of the holder's position.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            onBindViewHolder(holder, mCursor);
        }
    }

    @Override
    public int getItemCount() {
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mRowIdColumn >= 0 && mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return position;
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
        mCursor = newCursor;
        mRowIdColumn = newCursor != null ? newCursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
        return oldCursor;
    }
}
