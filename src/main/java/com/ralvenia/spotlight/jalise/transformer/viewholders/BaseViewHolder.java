/*
 * Common RecyclerView holder supertype; each holder here extends it, and ViewHolderCreator bounds
 * its type parameter by it.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
