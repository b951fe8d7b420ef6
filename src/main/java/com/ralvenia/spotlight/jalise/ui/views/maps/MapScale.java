package com.ralvenia.spotlight.jalise.ui.views.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scale bar shown over a map once it is initialized.
 */
public class MapScale extends View {
    public MapScale(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
