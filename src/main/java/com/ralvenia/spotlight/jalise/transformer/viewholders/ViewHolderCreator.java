/*
 * Pairs a layout id with a factory that builds a holder of type V around a view.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;

public interface ViewHolderCreator<V extends BaseViewHolder>
{
    V createViewHolder(View view);

    int getLayoutId();
}
