package com.ralvenia.spotlight.jalise.ui.widget;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Scales the text size and raises the baseline by a share of the ascent.
 */
public class TextSizeAndBaselineSpan extends MetricAffectingSpan {

    private final float mSizeRatio;
    private final float mBaselineRatio;

    private TextSizeAndBaselineSpan(float sizeRatio, float baselineRatio) {
        mSizeRatio = sizeRatio;
        mBaselineRatio = baselineRatio;
    }

    /**
     * Text at 60% of the size, raised by half of the full-size ascent.
     */
    public static TextSizeAndBaselineSpan forSuperscript() {
        return new TextSizeAndBaselineSpan(0.6f, 0.5f);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        // ascent is negative, so adding it moves the baseline up
        paint.baselineShift += (int) (paint.ascent() * mBaselineRatio);
        paint.setTextSize(paint.getTextSize() * mSizeRatio);
    }
}
