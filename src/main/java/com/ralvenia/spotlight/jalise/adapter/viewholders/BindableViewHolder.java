package com.ralvenia.spotlight.jalise.adapter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that fills its views from a single item of type T.
 */
public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {
    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);

    /**
     * Any extra clean-up to be done when this viewholder is recycled.
     */
    public void recycle() {
    }
}
