/*
 * Shows an image whose background switches between a round selector and a frame animation, and
 * adds a custom "completed" drawable state while the animation background is in place. The start
 * and reset methods both load the animation lazily, install it as the background and set
 * completed. Only start runs the frames; reset leaves them still. The end method stops the
 * animation, restores the selector, clears completed and drops the animation, so the next start
 * loads it again. Changes to completed reach the drawables through refreshDrawableState, which
 * calls onCreateDrawableState.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class AnimatedActionImageView extends ImageView {
    final public static int backgroundDrawableResourceId = R.drawable.btn_round_selector;
    /**
     * Extra state merged into the drawable state only while completed is true, so selectors can
     * style the completed look.
     */
    private final static int[] STATE_COMPLETED = { R.attr.completed };
    private boolean completed;
    AnimationDrawable drawable;

    public AnimatedActionImageView(final Context context) {
        super(context);
    }

    public AnimatedActionImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedActionImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private void createAnimationDrawable() {
        if (drawable == null){
            // Loaded once and reused until endBackgroundAnimation clears it; the cast requires the
            // resource to be an animation list.
            drawable = (AnimationDrawable) getContext().getResources()
                            .getDrawable(R.drawable.like_button_anim_2);
        }
    }

    public void endBackgroundAnimation() {

        if (drawable != null){
            drawable.stop();
        }
        setBackgroundResource(R.drawable.btn_round_selector);
        completed = false;
        refreshDrawableState();

        // Clearing the reference makes the next start or reset load a fresh animation.
        drawable = null;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState;

        if (completed) {
            final int[] states = STATE_COMPLETED;
            // The extra slots reserve room in the array for the merged completed state.
            drawableState = super.onCreateDrawableState(extraSpace + states.length);

            mergeDrawableStates(drawableState, states);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;

    }


    @TargetApi(16)
    public void resetAnimation() {

        createAnimationDrawable();
        if (CommonStuff.isJellyBeanAndAbove()) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }

        // The animation is installed but not started.
        setCompleted(true);

    }


    public void setCompleted(final boolean completed) {
        // Only a real change triggers a drawable state refresh.
        if (this.completed != completed) {
            this.completed = completed;
            refreshDrawableState();
        }
    }

    @Override
    public void setPressed(final boolean pressed) {

        // If the parent is pressed, do not set to pressed.
        if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
            // Only a request to press is ignored; a request to unpress always goes through.
            return;
        }
        super.setPressed(pressed);
    }


    @TargetApi(16)
    public void startBackgroundAnimation() {
        createAnimationDrawable();
        // API 16 and above use setBackground; older releases use setBackgroundDrawable.
        if (CommonStuff.isJellyBeanAndAbove()) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }

        setCompleted(true);

        // Frames start only after the drawable is attached as the background.
        drawable.start();
    }

}
