/*
 * Caches the ExpandableView of a multi-headline card. CREATOR is declared with its type argument,
 * so createViewHolder on it returns this holder type with no cast at the call site.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.ExpandableView;

public class MultiHeadlineCardViewHolder extends BaseViewHolder {

    public ExpandableView multiHeadlineView;

    public MultiHeadlineCardViewHolder(View itemView) {
        super(itemView);
        // The cast requires the view under this id to be an ExpandableView or a subclass of it.
        multiHeadlineView = (ExpandableView) itemView.findViewById(R.id.entities_card_multi_headline_view);
    }

    public static final ViewHolderCreator<MultiHeadlineCardViewHolder> CREATOR = new ViewHolderCreator<MultiHeadlineCardViewHolder>()
    {
        @Override
        public MultiHeadlineCardViewHolder createViewHolder(View view)
        {
            return new MultiHeadlineCardViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_card_multi_headline;
        }
    };
}
