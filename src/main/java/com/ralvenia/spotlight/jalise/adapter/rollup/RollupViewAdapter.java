/*
 * Shows at most a set number of items, turning the last visible slot into an ellipsis item when
 * the total count is larger. The ellipsis layout id doubles as its view type, so
 * onCreateViewHolder inflates it directly and onBindViewHolder only makes its view visible; other
 * types go to the subclass create and bind methods.
 */
package com.ralvenia.spotlight.jalise.adapter.rollup;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.viewholders.RollUpViewHolder;

/** Adapter that limits the displayed items to a column count and shows an ellipsis item when more items exist */
public abstract class RollupViewAdapter<M> extends OurArrayAdapter<M, RollUpViewHolder> {
    private int availableRollupColumnCount;
    protected final AppCompatActivity fragmentParent;
    private int totalCount;

    public RollupViewAdapter(AppCompatActivity fragmentParent) {
        super((ViewState)null);
        // Both counts start at -1 meaning unset; with no column count, getItemCount falls back to
        // the full list size.
        this.availableRollupColumnCount = -1;
        this.totalCount = -1;
        this.fragmentParent = fragmentParent;
    }

    protected abstract void bindRollupViewHolder(RollUpViewHolder viewHolder, int position);

    protected abstract RollUpViewHolder createRollupViewHolder(ViewGroup parent, int viewType);

    public int getItemCount() {
        return this.availableRollupColumnCount > 0?this.availableRollupColumnCount:super.getItemCount();
    }

    public int getItemViewType(int position) {
        // With a total of 10 and 4 columns, positions 0 to 2 show items and position 3 the
        // ellipsis; a subclass type equal to that layout id would be handled as the ellipsis.
        return this.shouldDisplayEllipsisView() && position == this.availableRollupColumnCount - 1?R.layout.feed_rollup_count_item:this.getViewType(this.getItemAtPosition(position), position);
    }

    protected abstract int getViewType(M item, int position);

    public void onBindViewHolder(RollUpViewHolder viewHolder, int position) {
        if(this.getItemViewType(position) == R.layout.feed_rollup_count_item) {
            viewHolder.ellipsisView.setVisibility(View.VISIBLE);
        } else {
            this.bindRollupViewHolder(viewHolder, position);
        }

    }

    public RollUpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RollUpViewHolder viewHolder;
        if(viewType == R.layout.feed_rollup_count_item) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_rollup_count_item, parent, false);
            viewHolder = new RollUpViewHolder(view);
        } else {
            viewHolder = this.createRollupViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    public void setAvailableRollupColumnCount(int count) {
        this.availableRollupColumnCount = count;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean shouldDisplayEllipsisView() {
        // A total of 0 or -1 never shows the ellipsis; with columns unset at -1 and a total of 5
        // this returns true, but no position equals -2, so no ellipsis row appears.
        return this.totalCount > 0 && this.totalCount > this.availableRollupColumnCount;
    }
}
