package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FlowLayout for the search result pivots: children in rows, wrapping when the width runs out.
 */
public class NewFlowLayout extends FlowLayout {

    public NewFlowLayout(Context context) {
        super(context);
    }

    public NewFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
