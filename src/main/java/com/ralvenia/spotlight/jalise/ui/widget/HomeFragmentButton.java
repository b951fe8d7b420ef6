/*
 * An image view tinted with a colour resource that comes from layout attributes, defaulting to
 * white, and can be changed later.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.ralvenia.spotlight.jalise.R;

public class HomeFragmentButton extends TintableImageView {
    private int mBgColorRes;

    public HomeFragmentButton(Context context) {
        this(context, null);
    }

    public HomeFragmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LikeButton);
        // Reads the attribute at index 2 as a resource id, falling back to R.color.white when it
        // is unset.
        mBgColorRes = a.getResourceId(2, R.color.white);
        a.recycle();

        updateTintDrawable();
    }

    private void updateTintDrawable() {
        // The resource is resolved through the context on every update.
        setColorFilter(ContextCompat.getColor(getContext(), mBgColorRes));
    }

    public void setBGColorRes(int res) {
        // When the resource is unchanged, the filter is not reapplied.
        if (mBgColorRes != res) {
            mBgColorRes = res;
            updateTintDrawable();
        }
    }
}
