/*
 * Static helpers that animate views with the classic View animation framework and, on Jelly Bean
 * and above, with LayoutTransition and ObjectAnimator. Most methods start an Animation and also
 * post a Runnable on the same view, delayed by the animation's duration. That Runnable snaps the
 * view to its final state and then calls the LiAnimationListener, so the callback is timed by the
 * post rather than by an Animation.AnimationListener. The list view methods stagger per-row
 * animations and report progress through a LiAnimation whose animating flag is cleared by a
 * delayed post. mTransientViewsSet is the shared static state that stands in for the platform
 * transient-state flag below Jelly Bean, so setHasTransientState, hasTransientState and
 * clearViewTransientStates work as a set.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

import java.util.HashSet;

/**
 * Animation utils.
 */
public class PCCAnimationUtils {
    /**
     * Views marked transient on pre-Jelly Bean devices; each stays referenced until
     * setHasTransientState(view, false) or clearViewTransientStates removes it. The set is static
     * and not synchronized.
     */
    private static HashSet<View> mTransientViewsSet = new HashSet<View>();
    /**
     * Read only by enableChangeLayoutAnimations; while it is true that method's early return never
     * fires.
     */
    private static final boolean ENABLE_CHANGE_ANIMATIONS = true;
    private static final int LISTVIEW_ITEM_COLLAPSE_ANIMATION_DURATION = 300;

    /**
     * Called by the delayed post each method schedules, with the animated view (or the list view)
     * as argument; View.postDelayed runs it on the UI thread.
     */
    public static interface LiAnimationListener {
        public void onAnimationEnd(View view);
    }

    /**
     * Returned by the list view step animations: isAnimating starts true, and a post scheduled for
     * the computed duration sets it false, so callers can poll it to learn whether the staggered
     * animation is still running.
     */
    public static class LiAnimation {
        private long duration;

        private boolean isAnimating = false;

        public long getDuration() {
            return this.duration;
        }

        public boolean isAnimating() {
            return this.isAnimating;
        }

        public void setAnimating(boolean isAnimating) {
            this.isAnimating = isAnimating;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }

    /**
     * Animates the alpha of the background drawable from <code>fromAlpha</code> to <code>toAlpha</code>.
     */
    private static void animateBackgroundDrawableAlpha(final Context context, final View view, final Drawable drawable,
            long duration, final int fromAlpha, final int toAlpha) {
        if (context == null || view == null || drawable == null) {
            return;
        }

        // The drawable is installed as the background first so each frame's setAlpha shows on
        // screen; the Animation transforms nothing itself and only serves as a per-frame clock.
        setBackground(view, drawable);

        Animation alphaAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                super.applyTransformation(interpolatedTime, transformation);
                // Linear blend between the two alphas; for example fromAlpha 255, toAlpha 100 at
                // interpolatedTime 0.5 gives (-155 × 0.5) + 255 = 177.5, truncated to 177.
                drawable.setAlpha((int) ((toAlpha - fromAlpha) * interpolatedTime + fromAlpha));
            }

            @Override
            public boolean willChangeBounds() {
                // Only the drawable's alpha changes, never the view's bounds.
                return false;
            }
        };

        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);

        // After the duration the exact target alpha is forced and the drawable reinstalled, so the
        // end state does not depend on whether the final animation frame was drawn before this
        // post ran.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawable.setAlpha(toAlpha);
                setBackground(view, drawable);

            }
        }, alphaAnimation.getDuration());
    }

    /**
     * Animate between 2 drawables. In the end <code>targetDrawable</code> will be set as the view's background.
     * 
     * @param context
     * @param view
     * @param initialDrawable
     *            - don't animate this drawable
     * @param targetDrawable
     *            - this drawable will be animated.
     * @param duration
     */
    public static void animateBackgroundDrawables(final Context context, final View view,
            final Drawable initialDrawable, final Drawable targetDrawable, long duration) {
        // With a missing context or view nothing happens.
        if (context == null || view == null) {
            return;
        }
        // Without both drawables there is nothing to cross-fade: a non-null target is set
        // directly, and a null target leaves the background unchanged.
        if (initialDrawable == null || targetDrawable == null) {
            if (targetDrawable != null) {
                setBackground(view, targetDrawable);
            }
            return;
        }
        // The target is the upper layer, so raising its alpha from 0 to 255 reveals it over the
        // initial drawable, which stays opaque underneath.
        LayerDrawable layerList = new LayerDrawable(new Drawable[] { initialDrawable, targetDrawable });
        setBackground(view, layerList);
        Animation alphaAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                super.applyTransformation(interpolatedTime, transformation);
                // For example interpolatedTime 0.4 gives alpha 102; the first frame sets 0, so the
                // target starts hidden.
                targetDrawable.setAlpha((int) (255 * interpolatedTime));
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };

        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);

        // After the duration the layer list is replaced by the target alone at full alpha,
        // dropping the initial drawable.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                targetDrawable.setAlpha(255);
                setBackground(view, targetDrawable);
            }
        }, alphaAnimation.getDuration());
    }

    /**
     * Animate view alpha.
     * 
     * @param view
     * @param listener
     *            - animation listener
     * @param from
     *            - initial alpha
     * @param to
     *            - target alpha
     * @param duration
     *            - animation duration
     */
    public static void animateViewAlpha(final View view,
            final LiAnimationListener listener,
            float from, final float to,
            long duration) {

        // There is no null check, so a null view throws at postDelayed.
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);

        alphaAnimation.setDuration(duration);
        // AlphaAnimation only changes how the view is drawn, not its alpha property, so fillAfter
        // is what keeps the final alpha on screen once it ends.
        alphaAnimation.setFillAfter(true);

        // Queued before startAnimation with the same duration, so both are timed from this call.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Visibility changes only for the exact targets 1 and 0; any other value such as
                // 0.5 leaves visibility as it was and relies on fillAfter alone.
                if (to == 1) {
                    view.setVisibility(View.VISIBLE);
                }
                if (to == 0) {
                    view.setVisibility(View.INVISIBLE);
                }

                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }
        }, alphaAnimation.getDuration());

        view.startAnimation(alphaAnimation);
    }

    /**
     * Animate view height.
     * 
     * @param view
     * @param listener
     *            - animation listener
     * @param initHeight
     *            - initial height
     * @param destHeight
     *            - destination height
     * @param duration
     *            - animation duration
     */
    public static void animateViewHeight(final View view,
            final LiAnimationListener listener,
            int initHeight, final int destHeight,
            long duration) {
        // Changes the real layout height each frame rather than a drawing transform, so siblings
        // reflow as it runs.
        final Animation heightAnimation = new Animation() {
            final int fromHeight = initHeight;
            final int toHeight = destHeight;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                super.applyTransformation(interpolatedTime, transformation);
                // For example from 0 to 200 at interpolatedTime 0.25 gives 0 + (int) 50.0 = 50;
                // the cast truncates toward the start height.
                int newHeight = fromHeight + (int) ((toHeight - fromHeight) * interpolatedTime);
                // Negative frame values are skipped because LayoutParams reads -1 as MATCH_PARENT
                // and -2 as WRAP_CONTENT.
                if (newHeight >= 0) {
                    view.getLayoutParams().height = newHeight;
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // True because the view's layout size changes during the animation.
                return true;
            }
        };

        heightAnimation.setDuration(duration);

        // After the duration the animation is cancelled and destHeight is applied exactly, so the
        // end height does not depend on frame timing; only then is the listener called.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                heightAnimation.cancel();
                view.clearAnimation();
                view.getLayoutParams().height = destHeight;
                view.requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }
        }, heightAnimation.getDuration());

        // Started after the post is queued; both use the same duration.
        view.startAnimation(heightAnimation);
    }

    /**
     * Scales the view around a pivot given relative to its own size.
     * 
     * @param view
     * @param listener
     *            - animation listener
     * @param fromScale
     *            - initial scale
     * @param toScale
     *            - target scale
     * @param pivot
     *            - pivot for both axes, relative to the view's size
     * @param duration
     *            - animation duration
     */
    public static void animateViewScaling(final View view, final LiAnimationListener listener, float fromScale,
            float toScale, float pivot, long duration) {
        if (view == null) {
            return;
        }

        // Both axes share the scale and the pivot; pivot 0.5 scales about the center, 0 about the
        // top-left corner.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
        // fillAfter is not set, so once the animation is cleared the view is drawn at its normal
        // size again; the scale is not kept.
        scaleAnimation.setDuration(duration);
        view.startAnimation(scaleAnimation);

        // After the duration the animation is cancelled and cleared, then the listener runs.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleAnimation.cancel();
                view.clearAnimation();
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }
        }, scaleAnimation.getDuration());
    }

    /**
     * Animate view top margin.
     * 
     * @param view
     * @param listener
     *            - animation listener
     * @param initMargin
     *            - initial margin
     * @param destMargin
     *            - target margin
     * @param duration
     *            - animation duration
     */
    public static void animateViewTopMargin(final ViewGroup view, final LiAnimationListener listener, int initMargin, final int destMargin,
            long duration) {
        // Same pattern as animateViewHeight but on the top margin; the view's LayoutParams must be
        // MarginLayoutParams, or the cast throws ClassCastException on the first frame.
        final Animation topMarginAnimation = new Animation() {
            final int fromTopMargin = initMargin;
            final int toTopMargin = destMargin;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                super.applyTransformation(interpolatedTime, transformation);
                // For example from 100 to 0 at interpolatedTime 0.3 gives 100 + (int) -30.0 = 70.
                int newTopMargin = fromTopMargin + (int) ((toTopMargin - fromTopMargin) * interpolatedTime);

                // Negative values are never applied during frames, so an animation toward a
                // negative destMargin holds its last non-negative value until the final post sets
                // destMargin.
                if (newTopMargin >= 0) {
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = newTopMargin;
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // A linear interpolator moves the margin at constant speed instead of the default
        // accelerate/decelerate curve.
        topMarginAnimation.setInterpolator(new LinearInterpolator());

        topMarginAnimation.setDuration(duration);

        // The exact destMargin is applied after the duration, then the listener runs.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                topMarginAnimation.cancel();
                view.clearAnimation();
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = destMargin;
                view.requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }
        }, topMarginAnimation.getDuration());

        view.startAnimation(topMarginAnimation);
    }

    /**
     * Starts custom animation on a view
     * 
     * @param view
     *            - this view will run the animation
     * @param animation
     *            - animation
     */
    public static void applyAnimation(final View view, final Animation animation,
            final LiAnimationListener listener) {
        // With a missing view or animation nothing starts and the listener is not called.
        if (view == null || animation == null) {
            return;
        }

        // The delay is animation.getDuration() alone, so any start offset or repeat on the
        // animation is not waited for.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }
        }, animation.getDuration());
        view.startAnimation(animation);
    }

    /**
     * Only the pre-Jelly Bean branch of setHasTransientState adds views to the set; on newer
     * versions it stays empty and this does nothing.
     */
    public static void clearViewTransientStates() {
        for (View view : mTransientViewsSet) {

            Animation animation = view.getAnimation();

            // Only views with an attached animation need cancelling; the others are simply dropped
            // when the set is cleared below.
            if (animation != null) {
                animation.cancel();
                view.clearAnimation();
            }
        }

        // Cleared after the loop rather than inside it, since removing during the for-each would
        // throw ConcurrentModificationException.
        mTransientViewsSet.clear();
    }

    /**
     * Disables change animations.
     * 
     * @param viewGroup
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    public static void disableChangeLayoutAnimations(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // LayoutTransition.CHANGING and the enable/disable calls exist from API 16, so older
        // devices are skipped.
        if (!CommonStuff.isJellyBeanAndAbove()) {
            return;
        }

        // The group's existing transition is reused so its other settings are kept; a new one is
        // created only when none is set.
        LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
        if (layoutTransition == null) {
            layoutTransition = new LayoutTransition();
        }
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        // Set again so a newly created transition gets installed; for an existing one this
        // reassigns the same object.
        viewGroup.setLayoutTransition(layoutTransition);
    }

    /**
     * Disables all layout animations.
     * 
     * @param viewGroup
     */
    @SuppressLint("NewApi")
    public static void disableLayoutAnimations(ViewGroup viewGroup) {
        if (!CommonStuff.isJellyBeanAndAbove()) {
            return;
        }
        if (viewGroup == null) {
            return;
        }
        // Replaces any existing transition with one whose four appearing and disappearing types
        // are off; CHANGING is off by default in a new LayoutTransition.
        LayoutTransition layoutTransition = getDisabledLayoutTansition();
        viewGroup.setLayoutTransition(layoutTransition);
    }

    /**
     * Enables change animations.
     * 
     * @param viewGroup
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    public static void enableChangeLayoutAnimations(ViewGroup viewGroup) {
        if (!ENABLE_CHANGE_ANIMATIONS) {
            return;
        }
        if (viewGroup == null) {
            return;
        }
        if (!CommonStuff.isJellyBeanAndAbove()) {
            return;
        }

        LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
        if (layoutTransition == null) {
            layoutTransition = new LayoutTransition();
        }
        // Turns on animation of children whose layout changes for reasons other than being added
        // or removed.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        viewGroup.setLayoutTransition(layoutTransition);
    }

    /**
     * Enables all layout animations.
     * 
     * @param viewGroup
     */
    @SuppressLint("NewApi")
    public static void enableLayoutAnimations(ViewGroup viewGroup) {
        if (!CommonStuff.isJellyBeanAndAbove()) {
            return;
        }
        if (viewGroup == null) {
            return;
        }

        // Replaces any existing transition with a fresh one; CHANGING stays at its default, which
        // is off.
        LayoutTransition layoutTransition = getEnabledLayoutTansition();
        viewGroup.setLayoutTransition(layoutTransition);
    }

    /**
     * Starts the fade in/out animation. At first half of the playtime the background alpha is animated from 255 to "to" alpha. The second half from "to" alpha to 255.
     */
    public static void fadeOutFadeInBackground(final Context context, final View view, final Drawable drawable,
            final long duration, final int to) {
        if (context == null || view == null || drawable == null) {
            return;
        }

        // Split into halves: duration 600 runs 255 to `to` over 300 ms, then `to` back to 255 over
        // another 300 ms starting at 300 ms. Integer division drops an odd millisecond, so 601
        // also runs as two 300 ms halves.
        animateBackgroundDrawableAlpha(context, view, drawable, duration / 2, 255, to);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the second half when the first ends; the first half's own final post runs
                // at about the same moment.
                animateBackgroundDrawableAlpha(context, view, drawable, duration / 2, to, 255);
            }
        }, duration / 2);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static LayoutTransition getDisabledLayoutTansition() {
        // A new object is built on every call, so each view group gets its own transition.
        LayoutTransition result = new LayoutTransition();
        result.disableTransitionType(LayoutTransition.APPEARING);
        result.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        result.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        result.disableTransitionType(LayoutTransition.DISAPPEARING);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static LayoutTransition getEnabledLayoutTansition() {
        LayoutTransition result = new LayoutTransition();
        result.enableTransitionType(LayoutTransition.APPEARING);
        result.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        result.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        result.enableTransitionType(LayoutTransition.DISAPPEARING);
        return result;
    }

    /**
     * On Jelly Bean and above the platform flag is read through ViewCompat; below it, membership
     * in the static set decides. A null view is never transient.
     */
    public static boolean hasTransientState(View view) {
        if (view == null) {
            return false;
        }

        if (CommonStuff.isJellyBeanAndAbove()) {
            return ViewCompat.hasTransientState(view);
        } else {
            return mTransientViewsSet.contains(view);
        }
    }

    /**
     * A null group is reported as transient.
     */
    public static boolean isViewGroupTransient(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return true;
        }
        // Checks the group itself, then only its direct children, stopping at the first transient
        // one; grandchildren are not examined.
        boolean result = hasTransientState(viewGroup);

        if (!result) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (hasTransientState(viewGroup.getChildAt(i))) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Slides out all visible views in a listview, one by one.
     * 
     * @param listView
     */
    public static void listViewSlideOutAnimation(final Context context, final ListView listView, final LiAnimationListener listener) {
        // With a missing context or list view the listener is still called at once, with the list
        // view as given, which may be null.
        if (context == null || listView == null) {
            if (listener != null) {
                listener.onAnimationEnd(listView);
            }

            return;
        }

        // Number of visible rows; first 3 and last 7 give 7 - 2 = 5. For an empty list the last
        // position is -1 and the first 0, which gives 0.
        int visibleViews = listView.getLastVisiblePosition() - (listView.getFirstVisiblePosition() - 1);
        // 250 ms plus 150 ms per row; 5 rows give 1000 ms, after the last row has started at 4 ×
        // 150 = 600 ms.
        long duration = 250 + (visibleViews * 150);
        if (visibleViews <= 0) {
            if (listener != null) {
                listener.onAnimationEnd(listView);
            }

            return;
        }
        // The listener fires at the computed duration, regardless of how long the loaded slide
        // animation lasts.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAnimationEnd(listView);
                }
            }
        }, duration);
        int i = 0;
        while (i < visibleViews) {
            // getChildAt indexes the attached children, so index i is the i-th visible row; a
            // missing child is skipped but keeps its time slot.
            final View view = listView.getChildAt(i);
            if (view == null) {
                i++;
                continue;
            }
            // Any transient mark on the row is cleared before it slides out.
            if (PCCAnimationUtils.hasTransientState(view)) {
                PCCAnimationUtils.setHasTransientState(view, false);
            }
            // Loaded once per row so each row gets its own Animation instance; fillAfter keeps
            // each row off screen after it slides.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left100);
            animation.setFillAfter(true);
            // Row i starts after i × 150 ms: 0, 150, 300 and so on.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(animation);
                }
            }, i * 150);
            i++;
        }
    }

    /**
     * Drops the visible views into place from above, one by one, starting with the last one.
     * 
     * @param context
     * @param listView
     * @return new animation.
     */
    public static LiAnimation listViewStepDownAnimation(Context context, final ListView listView) {
        // Starts in the animating state, and is returned that way with duration 0 when the context
        // or list view is missing.
        final LiAnimation liAnimation = new LiAnimation();
        liAnimation.setAnimating(true);
        if (context == null || listView == null) {
            return liAnimation;
        }

        // Visible row count, computed as in listViewSlideOutAnimation.
        int pos = listView.getLastVisiblePosition() - (listView.getFirstVisiblePosition() - 1);
        if (pos > 0) {
            // For example 4 rows give 1000 ms; the last drop starts at 4 × 100 = 400 ms and runs
            // 300 ms, so it ends at 700 ms, before the flag clears.
            final long duration = 600 + 100 * pos;

            liAnimation.setDuration(duration);

            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (liAnimation != null) {
                        liAnimation.setAnimating(false);
                    }
                }
            }, duration);
            // i counts the order of starts while j walks child indexes from the bottom row up, so
            // the bottom row drops first.
            for (int i = 0, j = pos - 1; i < pos; i++, j--) {
                final View child = listView.getChildAt(j);
                final int num = i + 1;

                if (child == null) {
                    continue;
                }

                // The work waits for the child's next pre-draw, so the list view has been measured
                // and getMeasuredHeight gives a real offset.
                child.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed at once so the listener acts for a single frame only.
                        child.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Hidden until its delayed start so it is not first seen at its resting
                        // place.
                        child.setVisibility(View.INVISIBLE);
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -listView.getMeasuredHeight(), Animation.ABSOLUTE, 0);
                        translateAnimation.setDuration(300);

                        child.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                child.setVisibility(View.VISIBLE);
                                child.startAnimation(translateAnimation);
                                // The list view itself is made visible as each drop starts, so it
                                // can stay hidden until the first row moves.
                                listView.setVisibility(View.VISIBLE);
                            }
                        }, num * 100);
                        // Returning false cancels this frame's draw, so the row is never drawn
                        // before it is hidden.
                        return false;
                    }
                });
            }
        } else {
            // With no visible rows the list view is simply shown.
            listView.setVisibility(View.VISIBLE);
        }

        return liAnimation;
    }

    /**
     * Slides the visible views up into place from below, one by one.
     * 
     * @param context
     * @param listView
     * 
     * @return animation.
     */
    public static LiAnimation listViewStepUpAnimation(Context context, final ListView listView) {
        // Same starting state as listViewStepDownAnimation, including when inputs are missing.
        final LiAnimation liAnimation = new LiAnimation();
        liAnimation.setAnimating(true);
        if (context == null || listView == null) {
            return liAnimation;
        }

        int pos = listView.getLastVisiblePosition() - (listView.getFirstVisiblePosition() - 1);
        if (pos > 0) {
            // For example 4 rows give 500 ms.
            long duration = 100 + pos * 100;

            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (liAnimation != null) {
                        liAnimation.setAnimating(false);
                    }
                }
            }, duration);

            // The list view is shown at once; each row hides itself on its own first pre-draw.
            listView.setVisibility(View.VISIBLE);

            // Rows start top to bottom at 100, 200, 300 ms and so on, each sliding up from a full
            // list height below over 600 ms.
            for (int i = 0; i < pos; i++) {
                final View child = listView.getChildAt(i);
                final int num = i + 1;

                if (child == null) {
                    continue;
                }
                child.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        child.getViewTreeObserver().removeOnPreDrawListener(this);
                        child.setVisibility(View.INVISIBLE);

                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, listView.getMeasuredHeight(), Animation.ABSOLUTE, 0);
                        translateAnimation.setDuration(600);
                        child.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                child.setVisibility(View.VISIBLE);
                                child.startAnimation(translateAnimation);
                            }
                        }, num * 100);
                        return false;
                    }
                });
            }
        }
        return liAnimation;
    }

    /**
     * Pulses the text, then animates its color to grey. The given colors are not used.
     * 
     * @param context
     * @param textView
     * @param initialColor
     * @param finalColor
     * @param listener
     */
    public static void pulsateTextView(final Context context, final TextView textView, final int initialColor,
            final int finalColor, final LiAnimationListener listener) {
        // Delegates with blue as start color, grey as end color and the pulse_text_effect
        // animation.
        pulsateTextView(context, textView, context.getResources().getColor(R.color.blue), context.getResources().getColor(
                R.color.grey_color), listener, R.anim.pulse_text_effect);
    }

    public static void pulsateTextView(final Context context, final TextView textView, final int initialColor,
            final int finalColor, final LiAnimationListener listener, int animId) {
        final Animation animation = AnimationUtils.loadAnimation(context, animId);
        if (context == null || textView == null) {
            return;
        }
        // After the pulse's duration the pulse is removed and the text color fades to finalColor
        // over that same duration; the listener is called right after the fade starts, not when it
        // ends.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.cancel();
                textView.clearAnimation();
                PCCAnimationUtils.setTextViewColor(textView, animation.getDuration(), finalColor);
                if (listener != null) {
                    listener.onAnimationEnd(textView);
                }
            }
        }, animation.getDuration());
        // The start color is applied before the pulse begins.
        textView.setTextColor(initialColor);
        textView.startAnimation(animation);
    }

    public static void pulsateTextView(final Context context, final TextView textView, final int color,
            final LiAnimationListener listener) {
        // Pulses from blue using scale_up_down_effect, then fades to the given color.
        pulsateTextView(context, textView, context.getResources().getColor(R.color.blue), color, listener,
                R.anim.scale_up_down_effect);
    }

    /**
     * Pulses the text, then animates its color to grey.
     * 
     * @param context
     * @param textView
     * @param listener
     */
    public static void pulsateTextView(final Context context, final TextView textView,
            final LiAnimationListener listener) {

        // Same blue-to-grey pulse as the overload above, without the color parameters.
        pulsateTextView(context, textView, context.getResources().getColor(R.color.blue), context.getResources().getColor(
                R.color.grey_color), listener, R.anim.pulse_text_effect);
    }

    @SuppressLint("NewApi")
    private static void setBackground(View view, Drawable drawable) {
        if (view == null || drawable == null) {
            return;
        }

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (!CommonStuff.isJellyBeanAndAbove()) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * On Jelly Bean and above the platform counts calls, so each true needs a matching false;
     * below it the set keeps one entry per view no matter how often true is passed.
     */
    public static void setHasTransientState(View view, boolean newValue) {
        if (view != null) {
            if (CommonStuff.isJellyBeanAndAbove()) {
                ViewCompat.setHasTransientState(view, newValue);
            } else {
                if (newValue) {
                    mTransientViewsSet.add(view);
                } else {
                    mTransientViewsSet.remove(view);
                }
            }
        }
    }

    /**
     * Animate from the current color to <code>color</code>
     * 
     * @param textView
     * @param duration
     *            animation duration
     * @param color
     *            target color
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setTextViewColor(TextView textView, long duration, int color) {
        // ObjectAnimator.ofInt on "textColor" calls setTextColor(int) on each frame.
        if (CommonStuff.isJellyBeanAndAbove()) {

            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(textView, "textColor", textView.getCurrentTextColor(),
                    color);
            // ArgbEvaluator blends each color channel separately; plain int evaluation would
            // interpolate the packed integer and pass through unrelated colors.
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.setDuration(duration);
            objectAnimator.start();
        } else {
            // Older versions jump straight to the target color.
            textView.setTextColor(color);
        }
    }

    public static void slideOutLeft(final Context context, final View cell, int duration) {
        if (context == null || cell == null) {
            return;
        }

        // fillAfter keeps the cell drawn at its slid-out position; the given duration overrides
        // the resource's own.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left100);
        animation.setFillAfter(true);
        animation.setDuration(duration);

        cell.startAnimation(animation);
    }

    /**
     * Loads an animation and starts it on the view with the given duration.
     * 
     * @param context
     * @param view
     * @param animResId
     * @param duration
     */
    public static void startAnimationSafe(final Context context, final View view, int animResId, long duration) {
        if (context == null || view == null) {
            return;
        }
        // No fillAfter and no callback, so the view returns to its normal drawing when the
        // animation ends.
        Animation animation = AnimationUtils.loadAnimation(context, animResId);
        animation.setDuration(duration);

        view.startAnimation(animation);
    }

    /**
     * Apply animation on a view. At the end the textColor will be set to <code>color</code>.
     * 
     * @param textView
     * @param animation
     * @param color
     * @param listener
     */
    public static void textAnimation(final TextView textView, final Animation animation, final int color,
            final LiAnimationListener listener) {
        if (textView == null || animation == null) {
            return;
        }
        // The color is applied once the animation's duration has passed, then the listener runs.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setTextColor(color);
                if (listener != null) {
                    listener.onAnimationEnd(textView);
                }
            }
        }, animation.getDuration());
        textView.startAnimation(animation);
    }

}
