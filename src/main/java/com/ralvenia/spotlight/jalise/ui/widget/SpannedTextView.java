/*
 * A TextView that is checkable and has a position in a group, with all of that state held in a
 * SpannableWidgetUtil it owns. Clicks, checked changes and clickable changes refresh the drawable
 * state. onCreateDrawableState then merges the helper's states into the ones TextView builds.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

public class SpannedTextView extends TextView implements Checkable, SpannableWidget {
    private final SpannableWidgetUtil widgetUtil;

    public SpannedTextView(Context context) {
        this(context, null);
    }

    public SpannedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spannedTextViewStyle);
    }

    public SpannedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.widgetUtil = new SpannableWidgetUtil(context, attrs, defStyle);
        // The superclass constructor built the drawable state before the helper existed, so it is
        // rebuilt here to include the position and checked states.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return widgetUtil.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // The TextView constructor can call this before widgetUtil is assigned, so only the plain
        // states are returned then.
        if (widgetUtil == null) {
            return super.onCreateDrawableState(extraSpace);
        } else {
            final int[] defaultDrawableState = widgetUtil.buildDrawableState(this);
            // Reserves room for the helper's states on top of the caller's extra space, and
            // mergeDrawableStates then fills that room.
            final int[] defaultState = super.onCreateDrawableState(defaultDrawableState.length + extraSpace);
            if (defaultDrawableState.length > 0) {
                mergeDrawableStates(defaultState, defaultDrawableState);
            }
            return defaultState;
        }
    }

    @Override
    public boolean performClick() {
        // Toggles before the superclass runs the click listener, so the listener sees the new
        // checked value.
        widgetUtil.handleClick(this);
        return super.performClick();
    }

    @Override
    public void setChecked(final boolean checked) {
        widgetUtil.setChecked(this, checked);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Compared before the superclass call, because state_clickable follows isClickable and
        // needs a refresh when it changes.
        final boolean changed = clickable != isClickable();
        super.setClickable(clickable);
        if (changed) {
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

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        widgetUtil.setOnCheckedChangeListener(listener);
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
