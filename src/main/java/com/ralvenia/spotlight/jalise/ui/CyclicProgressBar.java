/*
 * Spinning arc progress indicator that appears only when work outlasts a short delay and, once
 * shown, stays up for a minimum time. start() and stop() count overlapping requests on a stack:
 * the first start posts a show after 500 ms, and the last stop cancels that show and posts a hide.
 * The spin animation restarts each time the view becomes visible and updates shared angle fields,
 * which onDraw turns into one arc.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ralvenia.spotlight.jalise.utils.GUIUtils;

import java.util.Stack;

public class CyclicProgressBar extends View {

    private RectF arcBounds = new RectF();
    private Paint paint;
    private float strokeWidth;
    private float startAngle, endAngle, sweepAngle;
    private float rotation;
    /**
     * Time the show runnable made the view visible, or -1 if it has not been shown since the last
     * start or hide.
     */
    private long startTime = -1;
    private boolean hidePending = false;
    private boolean showPending = false;
    private boolean finished = false;

    private final Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            showPending = false;
            if (!finished) {
                startTime = System.currentTimeMillis();
                setVisibility(View.VISIBLE);
            }
        }
    };

    private final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hidePending = false;
            startTime = -1;
            setVisibility(View.GONE);
        }

    };
    /**
     * Only the size matters: each start pushes a null entry and each stop pops one, so the size is
     * the number of open requests.
     */
    private Stack<Void> activeRequests = new Stack<>();

    public CyclicProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CyclicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CyclicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CyclicProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = GUIUtils.dpToPx(context, 4.0f);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        spinAnimation.setRepeatCount(Animation.INFINITE);
        startAnimation(spinAnimation);
    }

    /**
     * Maps v linearly from start..end to 0..1, so normalize(0.7f, 0.95f, 1.2f) is 0.5; callers
     * pass only fixed, distinct ends.
     */
    private static float normalize(float start, float v, float end) {
        return (v - start) / (end - start);
    }

    private Animation spinAnimation = new Animation() {
                private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
                private float baseAngle;
                private float accumulatedAngle;

                {
                    setDuration(1400);
                    setInterpolator(new LinearInterpolator());
                    setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            baseAngle = 0;
                            accumulatedAngle = 0;
                            startAngle = 0;
                            endAngle = 45;
                            sweepAngle = 45;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // The 252 degrees added per cycle equal 180 times the 1.4 time scale,
                            // so rotation carries on without a jump. Lowering baseAngle by 90
                            // keeps both ends equal, modulo 360, to where the last cycle left
                            // them: the end goes from 315 to -45 and the start from 270 to -90.
                            baseAngle -= 90;
                            accumulatedAngle += 360 * 0.7f;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);

                    // Scales the 0..1 fraction to 0..1.4, the seconds of the 1400 ms cycle. From 0
                    // to 0.5 the end grows by 270 degrees, from 0.7 to 1.2 the start catches up by
                    // 270, and in the gaps both ends hold still.
                    float animationTime = interpolatedTime * 1.4f;

                    if (animationTime < 0.5f) {
                        endAngle = 45 + (270 * interpolator.getInterpolation(normalize(0, animationTime, 0.5f)) + baseAngle);
                    } else if (animationTime > 0.7f && animationTime < 1.2f) {
                        startAngle = baseAngle + 270 * interpolator.getInterpolation(normalize(0.7f, animationTime, 1.2f));
                    }

                    // Adding 360 before the modulo keeps the sweep positive after the end wraps:
                    // an end of -45 and a start of 270 give (-45 - 270 + 360) % 360 = 45.
                    sweepAngle = (endAngle - startAngle + 360) % 360;

                    rotation = accumulatedAngle + 180 * animationTime;
                    invalidate();
                }
            };

    private void cancelPending() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    public void start() {
        // Only the first of several overlapping requests schedules a show. Clearing finished and
        // cancelling a pending hide lets a start that comes right after a stop keep a shown bar
        // up.
        if (activeRequests.size() == 0) {
            startTime = -1;
            finished = false;
            hidePending = false;
            removeCallbacks(hideRunnable);
            if (!showPending) {
                postDelayed(showRunnable, 500);
                showPending = true;
            }
        }
        activeRequests.push(null);
    }

    public void stop(boolean all) {
        int size = activeRequests.size();
        // stop(false) with no open requests does nothing; stop(true) clears every request and
        // always runs the finish path.
        if (size > 0 || all) {
            if (all) {
                activeRequests.clear();
            } else {
                activeRequests.pop();
            }
            if (size == 1 || all) {
                finished = true;
                showPending = false;
                removeCallbacks(showRunnable);

                // If the bar was never shown, startTime is -1, so the first branch is skipped and
                // the hide runs after 100 ms.
                long diff = (System.currentTimeMillis() - startTime);
                // A bar shown for under 600 ms stays up for the rest of that time: shown at t and
                // stopped at t+250 gives a hide in 350 ms. A hide that is already pending is kept.
                if (diff < 600 && startTime != -1) {
                    if (!hidePending) {
                        postDelayed(hideRunnable, 600 - diff);
                        hidePending = true;
                    }
                } else {
                    removeCallbacks(hideRunnable);
                    postDelayed(hideRunnable, 100);
                    hidePending = true;
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPending();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, rotation + startAngle, sweepAngle, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets each side by half the stroke width, since the stroke is centred on the arc path;
        // with the 4 dp stroke the arc sits 2 dp inside the view edges.
        arcBounds.set(strokeWidth * 0.5f, strokeWidth * 0.5f, w - strokeWidth * 0.5f,
                h - strokeWidth * 0.5f);
    }

    @Override
    public void setVisibility(int v) {
        // Only a real change restarts or clears the spin, so a repeated VISIBLE call does not
        // restart a cycle midway.
        if (v != getVisibility()) {
            if (v == VISIBLE) {
                startAnimation(spinAnimation);
            } else {
                clearAnimation();
            }
            super.setVisibility(v);
        }
    }
}
