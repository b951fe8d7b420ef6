/*
 * Frames are decoded on the first attach and kept for later attaches. Each attach restarts the
 * loop at the first frame by posting a runnable that reposts itself, and detaching removes it. A
 * frame that fails to load is skipped, and running out of memory drops them all.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the drawables of getImageResources() one after another, in a loop, over the background
 * drawable while attached to a window. When no frame can be loaded it shows the fallback drawable.
 */
public abstract class AnimatedDrawableView extends ImageView {
    private static final String TAG = AnimatedDrawableView.class.getSimpleName();
    private static final int FRAME_DURATION_MS = 40;

    private List<Drawable> frames;
    private int currentFrame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Starting from -1, the first run shows frame 0; with three frames the index goes 0,
            // 1, 2, 0. The runnable is only posted when frames is non-empty, so the modulo never
            // divides by zero.
            currentFrame = (currentFrame + 1) % frames.size();
            setImageDrawable(frames.get(currentFrame));
            // Reposts itself every 40 ms, which is 25 frames a second, until onDetachedFromWindow
            // removes it.
            postDelayed(this, FRAME_DURATION_MS);
        }
    };

    public AnimatedDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(getBackgroundResource());
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    protected abstract int[] getImageResources();

    protected abstract int getBackgroundResource();

    protected abstract int getFallbackResource();

    private void loadFrames() {
        frames = new ArrayList<>();
        try {
            for (int resId : getImageResources()) {
                try {
                    frames.add(getResources().getDrawable(resId));
                } catch (Resources.NotFoundException e) {
                    Log.w(TAG, "frame not loaded: " + resId, e);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "frames not loaded", e);
            // Clearing here makes onAttachedToWindow show the fallback instead of a partial loop.
            frames.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (frames == null) {
            loadFrames();
        }
        if (frames.isEmpty()) {
            setImageResource(getFallbackResource());
            if (getDrawable() instanceof Animatable) {
                ((Animatable) getDrawable()).start();
            }
        } else {
            currentFrame = -1;
            post(nextFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the runnable would keep reposting itself after the view leaves its window.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
