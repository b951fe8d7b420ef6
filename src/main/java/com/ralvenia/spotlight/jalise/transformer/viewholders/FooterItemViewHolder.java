/*
 * Caches the single text view of a footer row; CREATOR names the footer layout and wraps a view of
 * it.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

public class FooterItemViewHolder extends BaseViewHolder {

    public TextView text;

    public FooterItemViewHolder(View itemView) {
        super(itemView);
        // Stores whatever findViewById returns, so a layout without this id leaves text null.
        text = (TextView) itemView.findViewById(R.id.entities_item_footer_text);
    }

    public static final ViewHolderCreator CREATOR = new ViewHolderCreator<FooterItemViewHolder>()
    {
        @Override
        public FooterItemViewHolder createViewHolder(View view)
        {
            return new FooterItemViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_item_footer;
        }
    };
}
