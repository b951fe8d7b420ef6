package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that keeps its text as a Spannable, so spans can be added to getText() after setText.
 */
public class StyledTextViewWithSpans extends TextView {

    public StyledTextViewWithSpans(Context context) {
        super(context);
    }

    public StyledTextViewWithSpans(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type == BufferType.EDITABLE ? type : BufferType.SPANNABLE);
    }
}
