package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;

/**
 * Holder of the loading row shown under a list while its next page loads. Nothing is bound to it.
 */
public class LoadingViewHolder extends BaseViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
