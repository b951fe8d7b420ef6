/*
 * Static helpers that limit a view's width. `getMaxWidth` reads the cap from XML attributes, and
 * `adjustLayoutParams` applies it to layout params.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

public class MaxWidthUtils {

    /**
     * Used by views to adjust their layout params and prevent scaling past a given max width
     */
    public static ViewGroup.LayoutParams adjustLayoutParams(Resources resources, ViewGroup.LayoutParams params, int maxWidth) {
        // Params without margins are returned unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;

            // Values of zero or below, such as MATCH_PARENT and WRAP_CONTENT, become screen width
            // minus two gutters and the margins: 1080 minus 2×16 minus (8+8) gives 1032, and the
            // smaller of that and maxWidth is used.
            if (params.width <= 0) {
                int width = MiscUtils.getScreenWidth() - resources.getDimensionPixelSize(R.dimen.gutter_padding) * 2 - (marginLayoutParams.leftMargin
                        + marginLayoutParams.rightMargin);
                params.width = Math.min(width, maxWidth);
            } else {
                params.width = Math.min(params.width, maxWidth);
            }
        }
        return params;
    }

    public static int getMaxWidth(Context context, AttributeSet attrs) {
        int result = Integer.MAX_VALUE;
        if (attrs != null) {
            // A single attribute, so it is read at index 0.
            int[] set = {R.attr.maxWidth};
            TypedArray a = context.obtainStyledAttributes(attrs, set);
            // A missing attribute falls back to Integer.MAX_VALUE; `recycle` releases the
            // TypedArray.
            result = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
            a.recycle();
        }
        return result;
    }
}
