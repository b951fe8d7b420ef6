/*
 * Caches the five views of one entity row, an icon, a title, a subtitle and two call-to-action
 * image buttons, so binding code can reach them through public fields. The constructor is public,
 * so other holders, such as the employee quote holder, can run the same lookups on their own item
 * view, while CREATOR supplies this row's own layout.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;

public class EntityItemViewHolder extends BaseViewHolder
{

    public ImageButton ctaButton;
    /**
     * Looked up by its own id, apart from ctaButton, so both buttons must exist in any layout
     * wrapped by this holder.
     */
    public ImageButton ctaClickedButton;
    public PCCImageView image;
    public TextView title;
    public TextView subtitle;

    public EntityItemViewHolder(View itemView) {
        super(itemView);
        ctaButton = (ImageButton) itemView.findViewById(R.id.entities_item_entity_cta);
        ctaClickedButton = (ImageButton) itemView.findViewById(R.id.entities_item_entity_cta_clicked);
        // Each cast throws ClassCastException if the view under that id is of a different type.
        image = (PCCImageView) itemView.findViewById(R.id.entities_item_entity_icon);
        title = (TextView) itemView.findViewById(R.id.entities_item_entity_title);
        subtitle = (TextView) itemView.findViewById(R.id.entities_item_entity_subtitle);
    }

    public static final ViewHolderCreator CREATOR = new ViewHolderCreator<EntityItemViewHolder>()
    {
        @Override
        public EntityItemViewHolder createViewHolder(View view)
        {
            return new EntityItemViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_item_entity;
        }
    };
}
