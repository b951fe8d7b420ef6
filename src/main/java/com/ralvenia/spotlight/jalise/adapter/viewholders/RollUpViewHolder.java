/*
 * Holds the rollup row's ellipsis button, found once in the item view after BaseViewHolder setup
 * so callers reach it without searching again.
 */
package com.ralvenia.spotlight.jalise.adapter.viewholders;

import android.view.View;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.transformer.viewholders.BaseViewHolder;
import com.ralvenia.spotlight.jalise.ui.widget.TintableImageButton;

/**
 * ViewHolder for the rollup item
 */
public class RollUpViewHolder extends BaseViewHolder {

    public TintableImageButton ellipsisView;

    public RollUpViewHolder(View itemView) {
        super(itemView);

        // The cast requires rollup_count_ellipsis to be a TintableImageButton.
        ellipsisView = (TintableImageButton) itemView.findViewById(R.id.rollup_count_ellipsis);
    }
}
