/*
 * Shows a drawable resource tinted by ColorizedDrawable, either with one colour or with a colour
 * state list. init reads the drawable id and the state-list id from XML attributes and applies
 * them in that order, because setColorStateListRes needs mDrawableId already set. setDrawableId
 * only stores the id; the image changes only after a later setColor or setColorStateListRes call.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.ColorizedDrawable;

public class ColorizedIconView extends ImageView {

    /**
     * Resource id of the drawable to tint; 0 means none.
     */
    private int mDrawableId;

    public ColorizedIconView(Context context) {
        this(context, null /* attributes set */);
    }

    public ColorizedIconView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0 /* default style */);
    }

    public ColorizedIconView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);

        init(attributeSet);
    }

    private void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attributeSet, R.styleable.ColorizedIconView, 0 /* default style */, 0 /* default style res */);
        // Index 0 is the drawable and index 1 the colour state list; either defaults to 0 when the
        // attribute is absent.
        int drawableId = typedArray.getResourceId(0, 0 /* default value */);
        setDrawableId(drawableId);
        int colorStateListId = typedArray.getResourceId(1, 0 /* default value */);
        setColorStateListRes(colorStateListId);
        typedArray.recycle();
    }

    public void setColor(int color) {
        // Builds a new tinted drawable from the stored id on every call.
        Drawable drawable = ColorizedDrawable.forIdWithColor(getContext(), mDrawableId, color);
        setImageDrawable(drawable);
    }

    public void setColorStateListRes(int colorStateListId) {
        // Does nothing unless both ids are set, so a missing attribute leaves the image untouched.
        if (mDrawableId != 0 && colorStateListId != 0) {
            Drawable drawable = ColorizedDrawable.forIdStateList(getContext(), mDrawableId, colorStateListId);
            setImageDrawable(drawable);
        }
    }

    public void setDrawableId(int drawableId) {
        mDrawableId = drawableId;
    }
}
