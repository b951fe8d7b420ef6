package com.ralvenia.spotlight.jalise.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animations that change a view's layout properties.
 */
public class PropertyAnimationUtil {

    /**
     * Animates a view's layout height from one value (px) to another, e.g. to collapse a tab bar.
     */
    public static class HeightAnimation extends Animation {
        private final View view;
        private final int fromHeight;
        private final int toHeight;

        public HeightAnimation(View view, int fromHeight, int toHeight) {
            this.view = view;
            this.fromHeight = fromHeight;
            this.toHeight = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
