/*
 * Holds one shared decelerating interpolator for animations; the private constructor stops the
 * class from being instantiated.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared animation constants.
 */
public final class AnimationHelper {

    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private AnimationHelper() {
    }
}
