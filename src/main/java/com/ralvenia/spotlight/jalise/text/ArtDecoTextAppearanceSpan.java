package com.ralvenia.spotlight.jalise.text;

import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

/**
 * TextAppearanceSpan from one of the app's text appearance styles, drawn in the given colour.
 */
public class ArtDecoTextAppearanceSpan extends TextAppearanceSpan {

    private final int mColor;

    public ArtDecoTextAppearanceSpan(TextView view, int appearance, int color) {
        super(view.getContext(), appearance);
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(mColor);
    }
}
