/*
 * Caches the views of a paragraph card: a header, an expandable body, an image button, a divider
 * and a read-more button. CREATOR is typed with this holder, and it pairs the paragraph card
 * layout with a factory that wraps a view of it.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.ExpandableTextView;

public class ParagraphCardViewHolder  extends BaseViewHolder {

    /**
     * Typed as ExpandableTextView, so the layout must use that widget or a subclass under the body
     * id.
     */
    public ExpandableTextView body;
    public ImageButton button;
    public ImageView divider;
    public TextView header;
    public Button readMoreButton;

    public ParagraphCardViewHolder(View itemView) {
        super(itemView);
        body = (ExpandableTextView) itemView.findViewById(R.id.entities_view_paragraph_body);
        // An ImageButton kept apart from readMoreButton, which is a plain Button found under
        // another id.
        button = (ImageButton) itemView.findViewById(R.id.entities_view_paragraph_button);
        // These divider and view-all ids are the same ones EntityListCardViewHolder looks up; here
        // the view-all id is stored as readMoreButton.
        divider = (ImageView) itemView.findViewById(R.id.entities_expandable_button_divider);
        header = (TextView) itemView.findViewById(R.id.entities_view_paragraph_header);
        readMoreButton = (Button) itemView.findViewById(R.id.entity_list_view_all_button);
    }

    public static final ViewHolderCreator<ParagraphCardViewHolder> CREATOR = new ViewHolderCreator<ParagraphCardViewHolder>()
    {
        @Override
        public ParagraphCardViewHolder createViewHolder(View view)
        {
            return new ParagraphCardViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_card_paragraph;
        }
    };
}
