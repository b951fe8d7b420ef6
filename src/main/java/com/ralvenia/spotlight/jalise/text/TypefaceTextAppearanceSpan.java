/*
 * Applies the typeface after the appearance in both the draw and the measure path, so text is
 * measured with the same glyphs it is drawn with; a null typeface leaves the appearance's own.
 */
package com.ralvenia.spotlight.jalise.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * TextAppearanceSpan whose text is drawn in the given typeface instead of the appearance's.
 */
public class TypefaceTextAppearanceSpan extends TextAppearanceSpan {

    private final Typeface mTypeface;

    public TypefaceTextAppearanceSpan(Context context, int appearance, Typeface typeface) {
        super(context, appearance);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        if (mTypeface != null) {
            paint.setTypeface(mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Without this override, layout would size the text in the appearance's typeface rather
        // than the drawn one.
        super.updateMeasureState(paint);
        if (mTypeface != null) {
            paint.setTypeface(mTypeface);
        }
    }
}
