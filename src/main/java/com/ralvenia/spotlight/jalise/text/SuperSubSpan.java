package com.ralvenia.spotlight.jalise.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws the text before its comma as a superscript and the text after it as a subscript, stacked
 * at the same place, each at half size: "th,+" after "4" reads as 4 with "th" above and "+" below.
 * Text without a comma is all superscript.
 */
public class SuperSubSpan extends ReplacementSpan {

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        String[] parts = split(text, start, end);
        Paint small = smallPaint(paint);
        return (int) Math.ceil(Math.max(small.measureText(parts[0]), small.measureText(parts[1])));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        String[] parts = split(text, start, end);
        Paint small = smallPaint(paint);
        // the superscript's top lines up with the full-size text's ascent
        canvas.drawText(parts[0], x, y + paint.ascent() - small.ascent(), small);
        canvas.drawText(parts[1], x, y + small.descent(), small);
    }

    private static String[] split(CharSequence text, int start, int end) {
        String part = text.subSequence(start, end).toString();
        int comma = part.indexOf(',');
        return comma < 0 ? new String[]{part, ""} : new String[]{part.substring(0, comma), part.substring(comma + 1)};
    }

    private static Paint smallPaint(Paint paint) {
        Paint small = new Paint(paint);
        small.setTextSize(paint.getTextSize() / 2);
        return small;
    }
}
