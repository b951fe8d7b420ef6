package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that routes touches to child views above the content first, then to the card
 * scroll view or the view pager. Once a drag moves far enough, the gesture locks onto one of them.
 * Routing applies only after init(); before that it behaves as a plain FrameLayout.
 */
public class DispatchFrameLayout extends FrameLayout {
    /*
     * The top-most views that take priority in touch events
     */
    private View primaryTopView;
    /*
     * The primary view that takes priority over all touch events. This does not include top views,
     * which are used to handle independent touch events.
     */
    private ViewGroup primaryView;
    /*
     * Views for which we set a reference and check for touch positions. These may be in primaryView,
     * or separate and parallel.
     */
    private CardScrollView scrollView;
    private ViewPager viewPager;
    /*
     * session variables for determining best course of action. Use these with caution
     */
    private PointF dragStartLoc;
    /**
     * Screen density, set in init(). It stays 0 until then, which would make the lock threshold
     * 0px.
     */
    private float PX_PER_DP;
    /**
     * Lock threshold in dp. At density 2.0 a drag must pass 100px before a view is locked.
     */
    private final static int LOCK_WHEN_MOVE_PAST_DP = 50;
    private static final String TAG = DispatchFrameLayout.class.getSimpleName();
    private static final boolean DEBUG_LOG = false;

    public DispatchFrameLayout(Context context) {
        super(context);
    }

    public DispatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Try and dispatch the motion event to the top-most views, such as the user's profile pic and
     * the toolbar. Must not be called if init() was not called.
     *
     * @return true if the event should not propagate any further, otherwise false. False does not
     * imply that a top view was not located - there could be an active transition with a detail view
     * and a locked top view.
     */
    private boolean dispatchToTopViews(MotionEvent event) {
        boolean res = false;

        if (viewPager == null) {
            safeThrow(new IllegalStateException("do not call dispatchToTopViews() unless the view is init'd"));
            return res;
        }
        // No top view owns the gesture yet, so hit-test the children above the content.
        if (primaryTopView == null) {
            // try to get the top views, and dispatch to whichever one it lands on

            List<View> topViews = getTopViews(event);
            for (View topView : topViews) {
                res = dispatchWithOffset(topView, event);
                if (res) {
                    // Only ACTION_DOWN makes a top view the owner. Later events of the same
                    // gesture then reach it wherever the finger goes.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        log("dispatch and set primaryTopView (eg. profile pic or toolbar) to index " + topViews.indexOf(topView));
                        primaryTopView = topView;
                    } else {
                        log("possible error state: dispatched to top view at index " + topViews.indexOf(topView));
                    }
                    break;
                }
            }
            // res stays false when no top view at this location consumed the event

        } else {
            log("dispatching to primaryTopView, action code: " + event.getAction());
            // The owner gets every event of its gesture whatever it returns, and the event is
            // always reported as consumed here.
            dispatchWithOffset(primaryTopView, event);

            // UP or CANCEL ends ownership, yet this last event still returns true so it does not
            // go anywhere else.
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                primaryTopView = null;
            }
            // A down while an owner is set clears the owner and returns false. This lets the down
            // go through normal routing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                primaryTopView = null;
                safeThrow(new IllegalStateException("a primary view is not null, but got action down. action down should not happen when primaryTopView is set"));
            } else {
                res = true;
            }
        }

        return res;
    }

    /**
     * Shifts the event into the child's coordinates. The event is changed in place and restored
     * after dispatch, so a second dispatch of the same event starts from the original coordinates.
     */
    private boolean dispatchWithOffset(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (v.getLeft() != 0 || v.getTop() != 0) {
            event.setLocation(event.getX() - v.getLeft(), event.getY() - v.getTop());
        }
        boolean handled = v.dispatchTouchEvent(event);
        event.setLocation(x, y);
        return handled;
    }

    private ViewGroup getPrimaryView() {
        if (!hasPrimaryView()) {
            safeThrow(new IllegalStateException("do not get primary view without checking that one exists"));
            return null;
        }

        return primaryView;
    }

    /**
     * Scans the view group for top-level views that should always take priority in receiving touch events
     */
    private List<View> getTopViews(MotionEvent event) {
        List<View> viewsAtPoint = new ArrayList<>();
        for (int i = getChildCount() - 1; i >= 0; --i) {
            View v = getChildAt(i);
            if (v.findViewById(scrollView.getId()) != null
                    || v.findViewById(viewPager.getId()) != null) {
                break;
            }
            // Hit rect is in this layout's coordinates, the same space as the event's x and y.
            Rect hitRect = new Rect();
            v.getHitRect(hitRect);
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                viewsAtPoint.add(v);
            }
        }
        return viewsAtPoint;
    }

    private boolean hasPrimaryView() {
        return primaryView != null;
    }

    /**
     * Call this method to check if up/down direction (respectively as if scrolling a listview), or
     * left/right motion (respectively as if scrolling a viewpager or dragging horizontal). This can
     * be done when needing to determine which to prioritize for the first touch event, or after the
     * first has been established and the primary view is set. Returns true for the latter as well.
     */
    private boolean isDragHorizontal(MotionEvent event) {
        // Uses raw screen coordinates, so the in-place offsets from dispatchWithOffset do not
        // affect the result. Equal movement on both axes counts as vertical.
        if (dragStartLoc == null) {
            safeThrow(new IllegalStateException("cannot determine drag direction, because missing drag start location"));
            return false;
        }
        float xDiff = Math.abs(dragStartLoc.x - event.getRawX());
        float yDiff = Math.abs(dragStartLoc.y - event.getRawY());
        return xDiff > yDiff;
    }

    /**
     * Logging hook; does nothing.
     */
    private void log(String s) {
    }

    private void resetState() {
        primaryView = null;
        dragStartLoc = null;
    }

    /**
     * Swallows the given exception instead of throwing it.
     */
    private void safeThrow(RuntimeException e) {
    }

    private void setDownEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            safeThrow(new IllegalStateException("event must be a action_down"));
        } else if (dragStartLoc != null) {
            safeThrow(new IllegalStateException("already have a down location. call resetState() first"));
        } else {
            dragStartLoc = new PointF(ev.getRawX(), ev.getRawY());
        }
    }

    /**
     * Replaces any existing primary view even when one is already set.
     */
    private void setPrimaryView(ViewGroup primaryView) {
        if (this.primaryView != null) {
            safeThrow(new IllegalStateException("primary view already exists. probably needed to reset, or likely an unexpected state"));
        }
        this.primaryView = primaryView;
    }

    /**
     * Checks for pixels moved from the ACTION_DOWN event, and determines if that distance is far
     * enough to lock the presumed primary view to the one that was dispatched to.
     */
    private boolean shouldSetPrimaryView(MotionEvent event) {
        // Straight-line distance from the down point. Example: moving 60px across and 80px down
        // gives 100px, which at density 2.0 is not past the 100px threshold.
        boolean ret = false;
        if (primaryView != null) {
            safeThrow(new IllegalStateException("a primary view has already been set, you should not be checking this anymore"));
            return ret;
        }

        if (dragStartLoc == null) {
            safeThrow(new IllegalStateException("cannot determine set primary, because missing drag start location"));
        } else {
            float xPos = Math.abs(dragStartLoc.x - event.getRawX());
            float yPos = Math.abs(dragStartLoc.y - event.getRawY());
            float distance = (float) Math.sqrt(xPos * xPos + yPos * yPos);
            ret = distance > LOCK_WHEN_MOVE_PAST_DP * PX_PER_DP;
        }
        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event this layout routes itself is reported as consumed, whatever the child
        // returns.
        boolean ret = true;

        try {
            if (viewPager == null) {
                log("not init'd, calling super.dispatchTouchEvent()");
                return super.dispatchTouchEvent(ev);
            }

            // Once a primary view is locked, top views are skipped for the rest of the gesture.
            if (hasPrimaryView() || !dispatchToTopViews(ev)) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Each down starts a fresh gesture. A down inside the card region locks to
                        // the scroll view at once, without recording a start point.
                        resetState();
                        if (scrollView.inRegion(ev)) {
                            log("action down on card, locking to card");
                            setPrimaryView(scrollView);
                            dispatchWithOffset(getPrimaryView(), ev);
                            return ret;
                        }
                        // Otherwise both the pager and the scroll view get the down, so either can
                        // take the gesture later.
                        setDownEvent(ev);
                        dispatchWithOffset(viewPager, ev);
                        dispatchWithOffset(scrollView, ev);
                        return ret;

                    case MotionEvent.ACTION_MOVE:

                        if (hasPrimaryView()) {
                            log("action move to primary");
                            dispatchWithOffset(getPrimaryView(), ev);
                            return ret;
                        }

                        // Direction and distance are both measured from the down point.
                        boolean prioritizeHorizontal = isDragHorizontal(ev);
                        boolean shouldSet = shouldSetPrimaryView(ev);
                        // Below the threshold only one of the two gets each move, chosen by the
                        // dominant axis of that event.
                        if (!shouldSet) {
                            if (prioritizeHorizontal) {
                                log("action move to viewpager");
                                dispatchWithOffset(viewPager, ev);
                                return ret;
                            }
                            log("action move to scrollview");
                            dispatchWithOffset(scrollView, ev);
                            return ret;
                        } else if (prioritizeHorizontal) {
                            setPrimaryView(viewPager);
                            dispatchWithOffset(getPrimaryView(), ev);
                            // cancel previous action on scrollview
                            MotionEvent cv = MotionEvent.obtain(ev);
                            cv.setAction(MotionEvent.ACTION_CANCEL);
                            dispatchWithOffset(scrollView, cv);
                            cv.recycle();
                            return ret;
                        }
                        // Past the threshold vertically, the gesture locks to the scroll view.
                        setPrimaryView(scrollView);
                        dispatchWithOffset(getPrimaryView(), ev);
                        return ret;

                    case MotionEvent.ACTION_CANCEL:
                    // UP and CANCEL go to the views that received the down, then the gesture
                    // state is cleared.
                    case MotionEvent.ACTION_UP:
                        if (hasPrimaryView()) {
                            dispatchWithOffset(getPrimaryView(), ev);
                        } else {
                            dispatchWithOffset(viewPager, ev);
                            dispatchWithOffset(scrollView, ev);
                        }
                        resetState();
                        return ret;
                    // getAction() keeps the pointer index bits, so multi-touch actions land here.
                    default:
                        log("unexpected motion event: " + ev.getAction());
                        return super.dispatchTouchEvent(ev);
                }
            }
        } catch (IllegalArgumentException iae) {
            // fall back to the default dispatch below
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // fall back to the default dispatch below
        }

        ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    /**
     * Initialize the container with view pager and scrollview of the child views. Make sure this is
     * called before dispatchTouchEvent().
     */
    public void init(ViewPager viewPager, CardScrollView scrollView) {
        // Both views are required, because routing and hit-testing use them on every event.
        if (viewPager == null || scrollView == null) {
            throw new IllegalArgumentException("view pager and scroll view must not be null");
        }
        this.viewPager = viewPager;
        this.scrollView = scrollView;
        PX_PER_DP = getResources().getDisplayMetrics().density;
    }
}
