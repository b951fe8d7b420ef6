/*
 * Caches the views of an entity list card: a header, a LinearLayout container, a divider image and
 * a view-all button. CREATOR pairs the card layout with a factory that wraps a view of it.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

public class EntityListCardViewHolder extends BaseViewHolder {

    /**
     * Typed as LinearLayout, so binding code can add or remove child views through it directly.
     */
    public LinearLayout container;
    public ImageView divider;
    public TextView header;
    public Button viewAllButton;

    public EntityListCardViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.entity_list_container);
        // ParagraphCardViewHolder looks up this divider id and the view-all id as well, so both
        // card layouts must define them.
        divider = (ImageView) itemView.findViewById(R.id.entities_expandable_button_divider);
        header = (TextView) itemView.findViewById(R.id.entity_header);
        viewAllButton = (Button) itemView.findViewById(R.id.entity_list_view_all_button);
    }

    public static final ViewHolderCreator CREATOR = new ViewHolderCreator<EntityListCardViewHolder>()
    {
        @Override
        public EntityListCardViewHolder createViewHolder(View view)
        {
            return new EntityListCardViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_card_entity_list;
        }
    };
}
