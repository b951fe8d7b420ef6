/*
 * Fits the text to the view's width whenever the text or the width changes. Each fit measures the
 * text at the size it was inflated with and scales that size by the ratio of the width inside the
 * padding to the measured width. The result never goes below half the inflated size.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to half of the size it was inflated with, so the text fits
 * its width on one line.
 */
public class AutoScaleTextView extends TextView {

    private final Paint mTestPaint = new Paint();
    private final float mPreferredTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreferredTextSize = getTextSize();
    }

    private void refitText(CharSequence text, int viewWidth) {
        // runs from the TextView constructor before the fields exist
        if (mTestPaint == null || viewWidth <= 0 || text == null) {
            return;
        }
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // Measures at the preferred size every time, so repeated fits do not shrink the text
        // further and further, and text that becomes shorter grows back.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(mPreferredTextSize);
        float textWidth = mTestPaint.measureText(text, 0, text.length());
        float size = mPreferredTextSize;
        if (textWidth > available && available > 0) {
            // With a preferred size of 40px, 200px available and 250px of text, the size becomes
            // 32. With 1000px of text the ratio gives 8, which is held at 20.
            size = Math.max(mPreferredTextSize / 2, mPreferredTextSize * available / textWidth);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of height alone leaves the fit unchanged.
        if (w != oldw) {
            refitText(getText(), w);
        }
    }
}
