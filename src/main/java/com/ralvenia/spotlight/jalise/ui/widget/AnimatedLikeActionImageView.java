/*
 * Replaces the parent's background frame animation with a pulse animation on the image itself. The
 * like image and the image shown while pulsing are set through setters. The like image defaults to
 * a selector. Start and end do not call the parent versions, so the background stays unchanged.
 * Every completed change reapplies the like image, so its selector picks up the new state.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralvenia.spotlight.jalise.R;

public class AnimatedLikeActionImageView extends AnimatedActionImageView {

    private Animation mAnimation;
    private int mImgResDrawable;
    private int mAnimationImgResDrawable;

    public AnimatedLikeActionImageView(Context context) {
        super(context);
    }

    public AnimatedLikeActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedLikeActionImageView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setLikeImageResource(){

        // Zero or a negative id counts as unset and falls back to the default selector.
        if (mImgResDrawable <= 0){
            mImgResDrawable = R.drawable.icon_like_selector;
        }

        setImageResource(mImgResDrawable);
        refreshDrawableState();
    }

    @Override
    public void endBackgroundAnimation() {
        if (mAnimation != null){
            mAnimation.cancel();
            clearAnimation();
        }

        setLikeImageResource();

        // The animation is loaded again on the next start.
        mAnimation = null;
    }
    
    
    @Override
    public void setCompleted(boolean completed) {

        super.setCompleted(completed);
        // The like image is reapplied even when completed did not change.
        setLikeImageResource();
    }

    public void setLikeAnimationImageResource(int animationImgResDrawable) {
        // Takes effect at the next start.
        this.mAnimationImgResDrawable = animationImgResDrawable;
    }
    

    public void setLikeImageResource(int imgResDrawble) {
        this.mImgResDrawable = imgResDrawble;
    }

    @Override
    public void startBackgroundAnimation() {
        if (mAnimation == null){
            mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.img_pulse_effect);
        }
    
        setLikeImageResource();
        
        // The like image applied just above is replaced by the animation image for the duration of
        // the pulse.
        setImageResource(mAnimationImgResDrawable);
        startAnimation(mAnimation);
    }
}
