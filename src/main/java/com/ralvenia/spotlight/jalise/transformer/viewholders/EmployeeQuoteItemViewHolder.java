/*
 * Caches the views of one employee quote row: the shared entity-row views plus a quote body.
 * Instances come only through CREATOR, and its layout must carry both the entity row ids and the
 * body id.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

public class EmployeeQuoteItemViewHolder extends BaseViewHolder {

    public EntityItemViewHolder entityItemViewHolder;
    public TextView body;

    private EmployeeQuoteItemViewHolder(View itemView) {
        super(itemView);
        // Wraps the same itemView in a second holder so that the icon, title, subtitle and
        // call-to-action lookups are reused, not repeated.
        entityItemViewHolder = new EntityItemViewHolder(itemView);
        body = (TextView) itemView.findViewById(R.id.entities_item_employee_quote_body);
    }

    public static final ViewHolderCreator CREATOR = new ViewHolderCreator<EmployeeQuoteItemViewHolder>()
    {
        @Override
        public EmployeeQuoteItemViewHolder createViewHolder(View view)
        {
            return new EmployeeQuoteItemViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_item_employee_quote;
        }
    };
}
