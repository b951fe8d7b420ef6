/*
 * Animates a view's layout height between two values. The constructor clamps both ends to at least
 * 0, sets them as the animator's int values and registers the animator as its own update listener,
 * so a caller only sets a duration and calls start. Each frame writes the animated value into the
 * view's existing layout params.
 */
package com.ralvenia.spotlight.jalise.ui.animations;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private final View view;
    private final int startingHeight;
    private final int endingHeight;

    public HeightAnimator(View view, int startingHeight, int endingHeight) {
        this.view = view;
        this.startingHeight = getSafeHeight(startingHeight);
        this.endingHeight = getSafeHeight(endingHeight);
        init(this.startingHeight, this.endingHeight);
    }

    private int getSafeHeight(int height) {
        // Negative heights become 0; for example (-20, 300) animates from 0 to 300.
        return height < 0 ? 0 : height;
    }

    private void init(int startingHeight, int endingHeight) {
        setIntValues(startingHeight, endingHeight);
        addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (int)animation.getAnimatedValue();

        // The view must already carry layout params, since they are read and modified here rather
        // than created.
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = animatedValue;
        // Setting the params again requests a new layout, which changing the height field alone
        // would not do.
        view.setLayoutParams(layoutParams);
    }
}
