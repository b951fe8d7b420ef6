/*
 * Reports zero items whatever the cursor holds, so a RecyclerView using it shows no rows and does
 * not ask it to create or bind any. onCreateViewHolder returns null and onBindViewHolderCursor
 * does nothing. The ViewHolder looks up a tag title, a subtitle and a container from a row view.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

public class SubjectMatterCursorAdapter extends CursorRecyclerAdapter<SubjectMatterCursorAdapter.ViewHolder> {

    /**
     * The Activity argument is not stored.
     */
    public SubjectMatterCursorAdapter(Activity parent, Cursor cursor) {
        super(cursor);
    }

    public SubjectMatterCursorAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {

    }

    /**
     * Zero regardless of the cursor's row count.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tag_header_title;
        public TextView tag_header_subtitle;
        public View tag_container;

        public ViewHolder(View convertView) {
            super(convertView);
            tag_header_title = (TextView) convertView.findViewById(R.id.tag_header_title);
            tag_header_subtitle = (TextView) convertView.findViewById(R.id.tag_header_subtitle);
            tag_container = convertView.findViewById(R.id.tag_container);
        }
    }
}
