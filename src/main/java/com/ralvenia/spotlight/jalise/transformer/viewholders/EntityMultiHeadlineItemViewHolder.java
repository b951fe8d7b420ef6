/*
 * Caches the header and body text views of one multi-headline item; CREATOR names its layout and
 * wraps a view of it in this holder.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

public class EntityMultiHeadlineItemViewHolder extends BaseViewHolder {

    public TextView body;
    public TextView header;

    /**
     * Public, unlike the browse map and employee quote holders, so callers can also build one
     * directly around any view that holds both ids.
     */
    public EntityMultiHeadlineItemViewHolder(View itemView) {
        super(itemView);
        body = (TextView) itemView.findViewById(R.id.entities_item_multi_headline_body);
        header = (TextView) itemView.findViewById(R.id.entities_item_multi_headline_header);
    }

    public static final ViewHolderCreator CREATOR = new ViewHolderCreator<EntityMultiHeadlineItemViewHolder>()
    {
        @Override
        public EntityMultiHeadlineItemViewHolder createViewHolder(View view)
        {
            return new EntityMultiHeadlineItemViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_item_multi_headline;
        }
    };
}
