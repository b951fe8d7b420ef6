/*
 * Picks snap targets for a list whose children are measured along the horizontal axis, and scrolls
 * to them. Fling distance comes from a spline deceleration model: getSplineDeceleration feeds
 * getSplineFlingDistance. That distance is divided by the width of the most visible child to get
 * an item count, which becomes an adapter position clamped to the item range. getClosestPosition
 * settles on an item by how much of that child shows, and smoothScrollToPosition runs the scroll
 * with start alignment and a doubled settle time.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class SnappingLinearLayoutManager extends AirLinearLayoutManager implements SnappingLayoutManager {

    private static final float INFLEXION = 0.35f;
    private static final float FRICTION = 20.0f;
    private static final float SETTLING_TIME_FACTOR = 2.0f;
    private static final float DECELERATION_RATE = 2.36f;
    /**
     * Density-scaled deceleration constant, set once in the constructor; both spline methods
     * multiply it by the system scroll friction.
     */
    private final float physicalCoefficient;

    public SnappingLinearLayoutManager(Context context, RecyclerView recyclerView) {
        super(context, recyclerView, 0);
        physicalCoefficient = computeDeceleration(context, FRICTION);
    }

    /**
     * Grows linearly with screen density and with the friction argument. Because the distance
     * exponent exceeds one, a larger coefficient gives a shorter estimated fling for the same
     * pixel velocity.
     */
    private static float computeDeceleration(Context context, float friction) {
        return 160.0f * (91.88831f * context.getResources().getDisplayMetrics().density) * friction;
    }

    /**
     * Natural log of the scaled velocity. Zero velocity gives log(0), which is negative infinity,
     * and that makes the fling distance zero.
     */
    private double getSplineDeceleration(float velocity) {
        return Math.log(INFLEXION * Math.abs(velocity) / (ViewConfiguration.getScrollFriction()
                * physicalCoefficient));
    }

    /**
     * Works out to friction*coefficient*(0.35*|v|/(friction*coefficient))^(2.36/1.36), so distance
     * grows roughly as |v| to the power 1.735 and is never negative; the caller restores the sign.
     */
    private double getSplineFlingDistance(float velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0f;
        return ViewConfiguration.getScrollFriction() * physicalCoefficient
                * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    @Override
    public int getPositionForVelocity(int velocityX, int velocityY) {
        // Estimates where a fling of this velocity settles and converts that distance to items.
        final double distance = getSplineFlingDistance(velocityX) * Math.signum(velocityX);
        // Only velocityX feeds the estimate. With no attached children the method returns position
        // 0.
        final View mostVisibleChild = getMostVisibleChild();
        if (mostVisibleChild != null) {
            // Signed item count; for example, a 900px fling over 300px-wide items gives 3.0.
            final double itemsToScroll = distance / mostVisibleChild.getWidth();
            final int direction;

            if (Math.abs(itemsToScroll) <= 0.15F) {
                // Short scrolls roll back into the currently visible item.
                direction = 0;
            } else if (Math.abs(itemsToScroll) < 2) {
                // Short flings move to the position one beyond the current.
                direction = (int) Math.signum(velocityX);
            } else {
                // Longer flings move to round the position beyond.
                direction = (int) Math.round(itemsToScroll - 0.5F);
            }

            // Traced through the branches, 3.0 items gives round(2.5) = 3 steps, 2.4 gives
            // round(1.9) = 2, and -3.2 gives round(-3.7) = -4. The sum is then clamped between 0
            // and the last adapter index.
            return CommonStuff.clamp(getPosition(mostVisibleChild) + Math.round(direction), 0, getItemCount() -
                    1);
        } else {
            return 0;
        }
    }

    @Override
    public int getClosestPosition() {
        // Returns 0 when nothing is attached, before any visibility work.
        if (getChildCount() == 0) {
            return 0;
        }

        final View mostVisibleChild = getMostVisibleChild();
        if (mostVisibleChild == null) {
            return 0;
        }

        final int position = getPosition(mostVisibleChild);
        final float amountVisible = calculateAmountVisible(mostVisibleChild);
        if (amountVisible > 0.8f) {
            // Nearly fully visible, keep this item
            return position;
        }

        // For example, a child 60% visible with its left edge at -40 yields the next position. The
        // min and max keep the result inside the first and last adapter index.
        if (mostVisibleChild.getLeft() < 0) {
            // Mostly offscreen to the left
            return Math.min(position + 1, getItemCount() - 1);
        } else {
            // Mostly offscreen to the right
            return Math.max(position - 1, 0);
        }
    }

    /**
     * Scans children from last to first, and the >= lets later-scanned children win ties, so equal
     * visibility favours the lower child index. With no children it returns null.
     */
    private View getMostVisibleChild() {
        View mostVisibleChild = null;
        float maxIntersection = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            final float intersection = calculateAmountVisible(child);
            if (intersection >= maxIntersection) {
                maxIntersection = intersection;
                mostVisibleChild = child;
            }
        }

        return mostVisibleChild;
    }

    /**
     * Fraction of the child's width that lies inside this manager's horizontal bounds; for
     * example, left -30, right 70 and width 100 gives 0.7. A child overhanging both edges is
     * measured by the left branch only.
     */
    private float calculateAmountVisible(View child) {
        final int childLeft = child.getLeft();
        final int childRight = child.getRight();
        final int childWidth = child.getWidth();
        final float amountVisible;

        if (childLeft < 0) {
            amountVisible = (float) childRight / childWidth;
        } else if (childRight > getWidth()) {
            amountVisible = (float) (getWidth() - childLeft) / childWidth;
        } else {
            amountVisible = 1.0f;
        }

        return amountVisible;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       final int position) {
        // Snaps the target's start edge to the list's start and doubles the deceleration time of
        // the final approach. Direction comes from this layout manager's own
        // computeScrollVectorForPosition.
        final LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return (int) (SETTLING_TIME_FACTOR * super.calculateTimeForDeceleration(dx));
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
