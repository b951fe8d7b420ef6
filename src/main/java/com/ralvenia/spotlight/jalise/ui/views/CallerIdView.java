/*
 * Lays out children in a row or column, draws a fixed set of them first, and on older platforms
 * fakes horizontal translation. setTranslationX either uses the platform property or stores
 * translationOffset and invalidates. dispatchDraw then shifts the canvas by that offset, and
 * invalidateChildInParent shifts dirty rectangles by the same amount so redraws hit the moved
 * pixels. On newer platforms the offset stays 0, so both shifts do nothing.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class CallerIdView extends LinearLayout {

    /**
     * Horizontal shift in pixels. It is set only on the pre-Honeycomb branch of setTranslationX
     * and otherwise stays 0.
     */
    private float translationOffset;
    /**
     * Ids of views drawn before all other children, in this order. The array is static, so every
     * instance shares it.
     */
    private static int[] layouts = {R.id.partner_view,
            R.id.tcBannerSection,
            R.id.caller_id_container,
            R.id.caller_id_swipe_hint};

    public CallerIdView(Context context) {
        super(context);
        initView();
    }

    public CallerIdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public CallerIdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        // Without this the framework never calls getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Translate before the children draw so all of them move together.
        canvas.translate(translationOffset, 0);
        super.dispatchDraw(canvas);
    }

    //Children listed in layouts are drawn first, in that order.
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Example: with 5 children, where only the first two ids resolve, to indexes 3 and 1, draw
        // steps 0..4 return 3, 1, 0, 2, 4.
        final boolean[] listed = new boolean[childCount];
        int pos = 0;
        for (int id : layouts) {
            // A missing id or a view that is not a direct child gives -1 and is skipped; the
            // remaining children follow in index order.
            final int order = indexOfChild(findViewById(id));
            if (order >= 0 && order < childCount) {
                if (pos++ == i)
                    return order;
                listed[order] = true;
            }
        }
        for (int c = 0; c < childCount; c++) {
            if (!listed[c] && pos++ == i)
                return c;
        }
        // Reached only when i lies past every position counted above.
        return super.getChildDrawingOrder(childCount, i);
    }

    @Override
    public float getTranslationX() {
        if (CommonStuff.isHoneyCombAndAbove()) {
            return super.getTranslationX();
        }
        else {
            return translationOffset;
        }
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // The offset is truncated to int, so fractional shifts can leave the dirty area up to one
        // pixel short.
        dirty.left += (int) translationOffset;
        dirty.right += (int) translationOffset;
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void setTranslationX(float translationX) {
        if (CommonStuff.isHoneyCombAndAbove()) {
            super.setTranslationX(translationX);
        }
        else {
            translationOffset = translationX;
            invalidate();
        }
    }
}
