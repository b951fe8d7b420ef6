/*
 * Tracks which edge of a group a widget sits on, and whether it is checkable and checked, and
 * turns that into drawable state attributes. SpannableWidgetUtil is a helper owned by a view. The
 * view forwards its position setters, clicks and checked changes to it, and asks
 * buildDrawableState for the extra states when Android builds the view's drawable state.
 * setChecked refreshes the view itself, but the position setters only change flags, so the caller
 * must refresh afterwards.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.ralvenia.spotlight.jalise.R;

import java.util.Arrays;

public interface SpannableWidget {
    /**
     * Each position flag maps to one of these arrays: right adds both the right and bottom states,
     * left adds the left and top states, and middle adds a single state.
     */
    public static final int[] rightBottomStates = {R.attr.state_right, R.attr.state_bottom};
    public static final int[] leftTopStates = {R.attr.state_left, R.attr.state_top};
    public static final int[] middleStates = {R.attr.state_middle};
    public static final int[] stateChecked = {android.R.attr.state_checked};
    public static final int[] stateClickable = {R.attr.state_clickable};

    public void setLeft(final boolean isLeft);

    public void setMiddle(final boolean isMiddle);

    public void setRight(final boolean isRight);

    /**
     * Applies the position flags set above; the widget views get this from View.
     */
    public void refreshDrawableState();

    /**
     * Told when a checkable widget's checked state changes.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view);
    }

    public static final class SpannableWidgetUtil implements SpannableWidget {
        private final boolean checkable;
        private boolean checked;
        private OnCheckedChangeListener listener;
        // Position flags: 1 = middle, 2 = left, 4 = right
        private int positionFlags;

        public SpannableWidgetUtil(final Context context,
                                   final AttributeSet attrs,
                                   final int defaultStyle) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpannableWidget,
                    defaultStyle, defaultStyle);
            // Attributes are read by index in the styleable's order. When they are missing, the
            // widget is not checkable and its position is middle only (flag 1).
            this.checkable = a.getBoolean(0, false);
            this.positionFlags = a.getInt(1, 1);
            a.recycle();
            // There is no attribute for an initial checked value, so every widget starts
            // unchecked.
            this.checked = false;
        }

        /**
         * Concatenates the arrays for the set flags in the fixed order right, left, middle. The
         * array is sized for all three and trimmed afterwards. For flags 6 (left and right), the
         * result is state_right, state_bottom, state_left, state_top: four of the five slots.
         */
        private int[] buildPositionStates() {
            int numStates = 0;
            int[] states = new int[
                    SpannableWidget.rightBottomStates.length +
                            SpannableWidget.leftTopStates.length +
                            SpannableWidget.middleStates.length
                    ];
            if ((this.positionFlags & 4) == 4) {
                System.arraycopy(SpannableWidget.rightBottomStates, 0, states, numStates, SpannableWidget.rightBottomStates.length);
                numStates += SpannableWidget.rightBottomStates.length;
            }
            if ((this.positionFlags & 2) == 2) {
                System.arraycopy(SpannableWidget.leftTopStates, 0, states, numStates, SpannableWidget.leftTopStates.length);
                numStates += SpannableWidget.leftTopStates.length;
            }
            if ((this.positionFlags & 1) == 1) {
                System.arraycopy(SpannableWidget.middleStates, 0, states, numStates, SpannableWidget.middleStates.length);
                numStates += SpannableWidget.middleStates.length;
            }
            // Trimming keeps the length equal to the real number of states, which
            // buildDrawableState uses to size its own array. With all three flags set, the array
            // is already full and is returned as is.
            states = states.length == numStates ? states : Arrays.copyOf(states, numStates);
            return states;
        }

        private <Instance extends View> void notifyCheckedChanged(final Instance thiz) {
            if (this.listener != null) {
                this.listener.onCheckedChanged(thiz);
            }
        }

        /**
         * Stores the value even when the widget is not checkable, but only a real change refreshes
         * the view and calls the listener. Setting the same value twice therefore notifies once.
         */
        public <Instance extends View> void setChecked(final Instance thiz,
                                                       final boolean checked) {
            final boolean checkedStateChanged = checked != this.checked;
            this.checked = checked;
            if (checkedStateChanged) {
                thiz.refreshDrawableState();
                this.notifyCheckedChanged(thiz);
            }
        }

        public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
            this.listener = listener;
        }

        public boolean isChecked() {
            return this.checked;
        }

        /**
         * Returns the position states, then state_checked if the widget is checkable and checked,
         * then state_clickable if the view is clickable. For a middle, checkable, checked and
         * clickable widget, the result is state_middle, state_checked, state_clickable.
         */
        public int[] buildDrawableState(View view) {
            int[] positionStates = buildPositionStates();
            int count = positionStates.length;
            if (this.checkable && this.checked) {
                count++;
            }
            if (view.isClickable()) {
                count++;
            }
            int[] states = new int[count];
            System.arraycopy(positionStates, 0, states, 0, positionStates.length);

            int writeIndex = positionStates.length;
            if (this.checkable && this.checked) {
                states[writeIndex++] = android.R.attr.state_checked;
            }

            if (view.isClickable()) {
                states[writeIndex] = R.attr.state_clickable;
            }

            return states;
        }

        /**
         * Only checkable widgets toggle on click; the others keep their checked value.
         */
        public <Instance extends View> void handleClick(final Instance thiz) {
            if (this.checkable) {
                this.toggle(thiz);
            }
        }

        public <Instance extends View> void toggle(final Instance thiz) {
            this.setChecked(thiz, !this.checked);
        }

        @Override
        public void setLeft(boolean isLeft) {
            // Sets or clears bit 2 and leaves the other bits alone. From the default 1,
            // setLeft(true) gives 3, and a later setMiddle(false) gives 2, so only the left states
            // remain.
            this.positionFlags = isLeft
                    ? this.positionFlags | 2
                    : this.positionFlags & ~2;
        }

        @Override
        public void setMiddle(boolean isMiddle) {
            this.positionFlags = isMiddle
                    ? this.positionFlags | 1
                    : this.positionFlags & ~1;
        }

        @Override
        public void setRight(boolean isRight) {
            this.positionFlags = isRight
                    ? this.positionFlags | 4
                    : this.positionFlags & ~4;
        }

        /**
         * Holds no view: the owning view refreshes its own drawable state.
         */
        @Override
        public void refreshDrawableState() {
        }
    }
}
