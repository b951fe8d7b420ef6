/*
 * A LinearLayout that can be checked, where the checked state, the listener and the left, middle
 * and right position flags are all held by a SpannableWidgetUtil. The layout forwards Checkable
 * calls and position setters to that helper, and takes extra drawable states from it whenever the
 * drawable state is rebuilt. Clicks go to the helper before the normal click handling runs, and
 * setting a listener or changing clickability refreshes the drawable state.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class SpannableLinearLayout extends LinearLayout implements Checkable, SpannableWidget {

    /**
     * Assigned only after the superclass constructor returns, so anything that runs during super()
     * sees it as null.
     */
    final SpannableWidgetUtil widgetUtil;

    public SpannableLinearLayout(Context context) {
        // Passes a null AttributeSet, which the two-argument constructor hands on to the helper
        // together with a default style of 0.
        this(context, null);
    }

    public SpannableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.widgetUtil = new SpannableWidgetUtil(context, attrs, 0);
    }

    public SpannableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.widgetUtil = new SpannableWidgetUtil(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return widgetUtil.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        // This branch covers drawable-state requests made while the superclass constructor is
        // still running, before widgetUtil is set.
        if (this.widgetUtil == null) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            int[] extra = widgetUtil.buildDrawableState(this);
            // Slots for the helper's states are reserved before they are merged in; for example,
            // two extra states make the base array two entries larger.
            drawableState = super.onCreateDrawableState(extraSpace + extra.length);
            if (extra.length > 0) {
                mergeDrawableStates(drawableState, extra);
            }
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The helper handles the click first, and only then does super.performClick run the click
        // listener.
        this.widgetUtil.handleClick(this);
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        widgetUtil.setChecked(this, checked);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Compared before super.setClickable changes the value, so a call that does not change
        // anything causes no refresh.
        boolean changed = clickable != isClickable();
        super.setClickable(clickable);
        if (changed) {
            // Clickable change will lead to different drawable state
            refreshDrawableState();
        }
    }

    @Override
    public void setLeft(boolean left) {
        widgetUtil.setLeft(left);
    }

    @Override
    public void setMiddle(boolean middle) {
        widgetUtil.setMiddle(middle);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        widgetUtil.setOnCheckedChangeListener(listener);

        // Call refreshDrawableState in order to update the drawable state
        refreshDrawableState();
    }

    @Override
    public void setRight(boolean right) {
        widgetUtil.setRight(right);
    }

    @Override
    public void toggle() {
        widgetUtil.toggle(this);
    }

}
