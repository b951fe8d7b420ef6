/*
 * A GridView that sizes itself to its full content height: it swaps the incoming height spec for a
 * near-unbounded AT_MOST spec, lets GridView measure every row, then stores that height in its
 * layout params.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandingGridView extends GridView {

    public ExpandingGridView(Context context) {
        super(context);
    }

    public ExpandingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingGridView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Shifting right by 7 keeps the size well within the bits a MeasureSpec reserves for size, so
     * the mode bits stay intact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate a revised height measure specification that essentially removes the height constraint
        int heightMeasureSpecCustom = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
                View.MeasureSpec.AT_MOST);
        // Call through with the newly calculated height
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
        getLayoutParams().height = getMeasuredHeight();
    }
}
