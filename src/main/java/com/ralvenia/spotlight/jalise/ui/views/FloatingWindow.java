/*
 * A draggable overlay window added through WindowManager, holding one inflated content view of a
 * subclass-chosen type inside a FrameLayout container. The constructor builds and adds the window
 * at once, so the abstract getInitialY, getLayoutResId and onViewInflated run before any subclass
 * constructor body. show() fades and slides the content in from the right; vertical drags move the
 * window, while horizontal drags or flings slide it off-screen. Every dismissal, whether by swipe,
 * dismiss() or a Handler timeout, ends in finishDismiss, which hides the container and reports the
 * cause. The shared isShowing flag lets finishDismiss tell a real dismissal from one overtaken by
 * a new show().
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;

/* An overlay window shown to users; accepts any view type as its content. */
public abstract class FloatingWindow<ViewType extends View> implements View.OnClickListener {

    /**
     * The cause handed to Callback.onDismissed; swipe-off animations report ANIMATION, the delayed
     * message from scheduleDismiss reports TIMEOUT, and dismiss() passes on whatever cause it is
     * given.
     */
    public enum DismissCause {
        ANIMATION, MANUAL, TIMEOUT
    }

    /**
     * Callback
     */
    public interface Callback {
        void onDismissed(DismissCause cause);
    }

    /**
     * Called once, at the end of setupWindow from the constructor, after the content is in the
     * container and the container is in the window; subclass fields are not yet assigned at that
     * point.
     */
    protected abstract void onViewInflated(ViewType contentView);

    /**
     * Used when the constructor gets a null callback, so callback is never null and finishDismiss
     * can call it without a check.
     */
    private static final Callback NO_OP_CALLBACK = new Callback() {
        @Override
        public void onDismissed(DismissCause cause) {
            // empty
        }
    };

    private final Context context;
    private final Callback callback;
    /**
     * Used to cast the inflated layout root; a root of another type makes the constructor throw
     * ClassCastException.
     */
    private final Class<ViewType> viewClass;
    private WindowManager windowManager;
    private FrameLayout container;
    private ViewType contentView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set true by show and false by dismiss and by a swipe reaching a screen edge; finishDismiss
     * reads it to choose between hiding and showing again.
     */
    private boolean isShowing;
    private int animDuration;
    /**
     * Message 1 dismisses with MANUAL, message 2 with TIMEOUT. Set to null by destroy, after which
     * scheduleDismiss and dismiss no longer act.
     */
    private Handler handler;
    /**
     * Distance in pixels the finger must move from the down point before a drag axis is chosen.
     */
    private int touchSlop;
    private int screenWidth;
    /**
     * Screen height minus the status bar; the y position is clamped so the content's bottom never
     * goes below it.
     */
    private int usableHeight;
    /**
     * With draggingY, the axis the current gesture is locked to; at most one is set per gesture
     * because the choice is made only while both are false, and both are cleared on UP or CANCEL.
     */
    private boolean draggingX;
    private boolean draggingY;

    /**
     * windowType is passed straight into the WindowManager layout params as the window type.
     */
    protected FloatingWindow(Context context, Callback callback, Class<ViewType> viewType, int windowType) {
        this.context = context;
        this.callback = callback == null ? NO_OP_CALLBACK : callback;
        this.viewClass = viewType;

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                boolean handled = true;
                switch (msg.what) {
                    case 1:
                        dismiss(DismissCause.MANUAL);
                        break;
                    case 2:
                        dismiss(DismissCause.TIMEOUT);
                        break;

                    default:
                        handled = false;

                }
                return handled;
            }
        });
        // The one duration used for every show, swipe and fade animation.
        animDuration = this.context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();

        setupWindow(windowType);
    }

    /**
     * Only acts when resize is true: it pushes a MATCH_PARENT height to the window manager once,
     * then sets the stored params back to WRAP_CONTENT so the next updateViewLayout, for example
     * during a drag, shrinks the window again. If updateViewLayout throws, the stored height stays
     * MATCH_PARENT.
     */
    private void updateHeight(boolean resize) {
        if (resize) {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            try {
                windowManager.updateViewLayout(container, layoutParams);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } catch (IllegalArgumentException iae) {
                // ignored
            }
        }
    }

    /**
     * Return the initial y position at which the spotlight should be positioned
     */
    protected abstract int getInitialY(Context context);

    /**
     * Set the y position at which the spotlight should be positioned so that if it is transitioned
     * away, it will be placed there for the next show
     */
    protected abstract void saveYPosition(Context context, int yPosWhenTransitionedFrom);

    protected abstract int getLayoutResId();

    protected abstract void onShown();

    /**
     * Screen sizes and layout params are set first, then the content is wrapped in a GONE
     * container, added to the window and given the touch listener before subclasses see it; the
     * window exists from construction on but stays invisible until show().
     */
    private void setupWindow(int windowType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        int statusBar = GUIUtils.getStatusBarHeight(context.getResources());
        usableHeight = displayMetrics.heightPixels - statusBar;

        // FLAG_NOT_FOCUSABLE keeps focus and key input with whatever lies beneath; TRANSLUCENT
        // lets the alpha fades show through.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                // Window manager LayoutParams
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.dimAmount = 0.6f;

        // With TOP gravity, y is an offset in pixels down from the top edge.
        layoutParams.y = getInitialY(context);

        contentView = viewClass.cast(layoutInflater.inflate(getLayoutResId(), null));

        container = new FrameLayout(context);
        container.setVisibility(View.GONE);
        container.addView(contentView);
        windowManager.addView(container, layoutParams);

        container.setOnTouchListener(new TouchListener());

        onViewInflated(contentView);
    }
    
    @SuppressLint("NewApi")
    public class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    public class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * x is the target translation: 0 brings the content back to centre at full alpha; plus or
     * minus screenWidth means it leaves the screen, so the window is marked hidden and any pending
     * timeout is cancelled; other values only fade out. On ICS and above the property animator's
     * end callback finishes the dismissal for any non-zero x; otherwise animateSlide runs.
     * Example: a swipe right on a 1080-pixel screen calls this with 1080.
     */
    void animateTranslation(int x) {
        float alpha;
        Interpolator interp = new AccelerateInterpolator();
        if (x == 0) {
            alpha = 1f;
            interp = new AccelerateDecelerateInterpolator();
        } else if (x == -screenWidth || x == screenWidth) {
            isShowing = false;
            if (handler != null) {
                handler.removeMessages(2);
            }
            alpha = 0f;
        } else {
            alpha = 0f;
        }
        if (CommonStuff.isICSAndAbove()) {
            contentView.animate().translationX(x).alpha(alpha).setDuration(animDuration).setInterpolator(interp)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (x != 0) {
                                finishDismiss(DismissCause.ANIMATION);
                            }
                        }
                    });
        } else {
            animateSlide(x);
        }
    }

    /**
     * @param delay in ms
     */
    public final void scheduleDismiss(long delay) {
        if (handler != null) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, delay);
        }
    }

    /**
     * Shared end point of every dismissal. If show() was called while the exit animation ran,
     * isShowing is true again and the window is shown once more; otherwise the current y is saved
     * for the next show, the container is hidden and the callback gets the cause.
     */
    protected void finishDismiss(DismissCause cause) {
        if (!isShowing()) {
            updateHeight(false);
            saveYPosition(context, layoutParams.y);
            container.setVisibility(View.GONE);
            callback.onDismissed(cause);
        } else {
            show();
        }
    }

    /**
     * View-Animation path used below ICS. For x of 0 the offset runs from the content width down
     * to 0 as it slides in; otherwise from 0 to x, so x = 1080 at interpolated time 0.5 gives 540.
     * Width and top are read when the animation object is built, and only an x of exactly plus or
     * minus screenWidth finishes the dismissal at the end.
     */
    void animateSlide(int x) {
        contentView.invalidate();
        Animation anim = new Animation() {
            int width = contentView.getWidth();
            int top = contentView.getTop();

            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                float xOffset = x == 0 ? width - width
                        * interpolatedTime : x * interpolatedTime;
                if (interpolatedTime != 0) {
                    t.getMatrix().postTranslate(xOffset, top);
                }
            }

            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(animDuration);
        anim.setInterpolator(new AccelerateInterpolator());

        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (x == -screenWidth || x == screenWidth) {
                    finishDismiss(DismissCause.ANIMATION);
                }
            }
        });

        if (x == 0) {
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        contentView.startAnimation(anim);
    }

    /**
     * Marks the window hidden at once and cancels any timeout, then fades the content over
     * animDuration before finishDismiss, or finishes immediately below Honeycomb. Because the flag
     * is already false, a show() during the fade makes finishDismiss show again. After destroy
     * only the flag changes.
     */
    public final void dismiss(final DismissCause cause) {
        isShowing = false;
        if (handler != null) {
            handler.removeMessages(2);
            if (!CommonStuff.isHoneyCombAndAbove()) {
                finishDismiss(cause);
            } else {
                contentView
                        .animate()
                        .alpha(0f)
                        .setDuration(animDuration)
                        .setInterpolator(new LinearInterpolator())
                        .setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                finishDismiss(cause);
                            }
                        });
            }
        }
    }

    /**
     * The content starts transparent and one screen width to the right, then animateTranslation(0)
     * brings it to centre; onShown runs right away, not when the animation ends.
     */
    public final void show() {
        isShowing = true;
        container.setVisibility(View.VISIBLE);
        if (CommonStuff.isHoneyCombAndAbove()) {
            contentView.setAlpha(0);
            contentView.setTranslationX(screenWidth);
            animateTranslation(0);
        } else {
            animateSlide(0);
        }
        onShown();
    }

    public final boolean isShowing() {
        return isShowing;
    }

    /**
     * Removes the container from the window manager and drops pending messages; clearing the
     * handler stops later scheduleDismiss and dismiss calls from acting.
     */
    public final void destroy() {
        if (container != null) {
            container.setOnTouchListener(null);
            windowManager.removeView(container);
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
    }

    /**
     * Refreshes the sizes that drag clamping, swipe thresholds and off-screen targets use; the
     * layout params themselves are not changed here.
     */
    public void updateScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        int statusBar = GUIUtils.getStatusBarHeight(getContext().getResources());
        usableHeight = dm.heightPixels - statusBar;
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        // default implementation is blank
    }

    /**
     * Attached to the container. Each gesture picks one axis once the finger passes touchSlop from
     * the down point, then either moves the window vertically or slides the content horizontally.
     */
    class TouchListener implements View.OnTouchListener {

        private final float minDragDistance;
        private final float minFlingVelocity;
        private float lastRawX;
        private float lastRawY;
        private float downRawX;
        private float downRawY;
        /**
         * Fed every event so the release velocity can be read on ACTION_UP.
         */
        private VelocityTracker velocityTracker = VelocityTracker.obtain();
        private int startY;

        public TouchListener() {
            float densityScale = FloatingWindow.this.context.getResources()
                    .getDisplayMetrics().density;
            // Thresholds given in dp and turned into pixels: at density 2 a fling needs over 800
            // pixels per second and 50 pixels of travel.
            minDragDistance = 25 * densityScale;
            minFlingVelocity = 400 * densityScale;
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = downRawX = event.getRawX();
                    lastRawY = downRawY = event.getRawY();
                    // startY is clamped to usableHeight minus the content height, the same bound
                    // the move step uses, so a drag starting from a lower stored y moves from the
                    // clamped spot.
                    startY = layoutParams.y;
                    if (startY > usableHeight - contentView.getHeight()) {
                        startY = usableHeight - contentView.getHeight();
                    }
                    ret = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    float diffX = lastRawX - downRawX;
                    float diffY = lastRawY - downRawY;
                    // Vertical is checked first, so it wins when both pass the slop in the same
                    // event: with slop 16, a move of 20 right and 18 down locks to vertical.
                    if (!draggingX && !draggingY) {
                        if (Math.abs(diffY) > touchSlop) {
                            draggingY = true;
                        } else if (Math.abs(diffX) > touchSlop) {
                            draggingX = true;
                        }
                    }
                    if (draggingY) {
                        // Example: startY 300, finger down 150, usableHeight 1800 and content
                        // height 400 give newY 450, inside 0 to 1400, so the window moves there.
                        int newY = (int) (startY + diffY);
                        if (newY < 0) {
                            layoutParams.y = 0;
                        } else if (newY > usableHeight - contentView.getHeight()) {
                            layoutParams.y = usableHeight - contentView.getHeight();
                        } else {
                            layoutParams.y = newY;
                        }
                        windowManager.updateViewLayout(container, layoutParams);
                    }
                    if (draggingX) {
                        if (CommonStuff.isHoneyCombAndAbove()) {
                            // Alpha falls linearly with horizontal distance and is kept within 0
                            // to 1: a 540-pixel drag on a 1080-pixel screen gives 0.5.
                            contentView.setAlpha(Math.max(0f,
                                    Math.min(1f, 1f - Math.abs(diffX)
                                            / screenWidth)));
                        }
                        contentView.setTranslationX(diffX);
                    }
                    ret = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (draggingX) {
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        // A release dismisses if it is a fast fling that also travelled past
                        // minDragDistance, or if the content is already at least half a screen out
                        // at any speed. In the half-screen case the translation replaces the
                        // velocity as the direction, so translation -600 on a 1080 screen slides
                        // to -1080.
                        if ((Math.abs(xVelocity) > minFlingVelocity && Math
                                .abs(downRawX - event.getRawX()) > minDragDistance)
                                || Math.abs(contentView.getTranslationX()) >= screenWidth / 2) {
                            if (Math.abs(contentView.getTranslationX()) >= screenWidth / 2) {
                                xVelocity = contentView.getTranslationX();
                            }
                            animateTranslation((int) Math.copySign(screenWidth,
                                    xVelocity));
                        } else {
                            // Below Honeycomb the content snaps back without animation.
                            if (CommonStuff.isHoneyCombAndAbove()) {
                                animateTranslation(0);
                            } else {
                                contentView.setTranslationX(0);
                            }
                        }
                        draggingX = false;
                    }
                    draggingY = false;
                    ret = true;
                    break;
                // A cancelled horizontal drag always returns the content to centre and never
                // dismisses.
                case MotionEvent.ACTION_CANCEL:
                    if (draggingX) {
                        animateTranslation(0);
                        draggingX = false;
                    }
                    draggingY = false;
                    ret = true;
                    break;
                default:
                    break;
            }
            return ret;
        }
    }
}
