/*
 * Arranges children in rows that wrap at the available content width, honouring each child's
 * margins and mirroring for right-to-left layouts. Both onMeasure and onLayout reset a shared
 * ChildLayoutHelper and feed it the children in order. The helper tracks the current row's width
 * and height and the height of finished rows, and leaves the latest child's offsets in its fields.
 * onMeasure uses the totals to size the view, and onLayout turns each child's offsets into bounds.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group that lays out its children in rows, wrapping to a new row when the width runs out.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Shared by both passes; each placeChild call overwrites its child fields, so they must be
     * read before the next child is placed.
     */
    private final ChildLayoutHelper childLayoutHelper = new ChildLayoutHelper();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams lp) {
        // Required because placeChild casts every child's params to MarginLayoutParams.
        return lp instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are recomputed with the final content width rather than reused from measurement, so
        // wrapping matches the actual bounds.
        childLayoutHelper.setMaxWidth(r - l - (getPaddingLeft() + getPaddingRight()));

        int horizDir = ViewCompat.getLayoutDirection(this);

        final boolean rtlLayout = horizDir == ViewCompat.LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childLayoutHelper.placeChild(child);

            int cl;
            int cr;
            if (rtlLayout) {
                // In RTL the helper's offset counts from the right content edge. For example, with
                // width 300, right padding 10 and offset 20, the right edge is 270, and a 50-wide
                // child spans 220 to 270.
                cr = r - l - getPaddingRight() - childLayoutHelper.childLeft;
            } else {
                cr = getPaddingLeft() + childLayoutHelper.childLeft;
            }
            if (rtlLayout) {
                cl = cr - child.getMeasuredWidth();
            } else {
                cl = cr + child.getMeasuredWidth();
            }
            int ct = getPaddingTop() + childLayoutHelper.childTop;
            int cb = ct + child.getMeasuredHeight();
            // cr is the left edge in LTR but the right edge in RTL, so the arguments are swapped
            // to keep left below right.
            child.layout(rtlLayout ? cl : cr, ct, rtlLayout ? cr : cl, cb);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int maxWidth;
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                maxWidth = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight());
                break;
            case MeasureSpec.UNSPECIFIED:
                // With no width limit a row never runs out of space, so children stay on a single
                // row.
                maxWidth = Integer.MAX_VALUE;
                break;
            default:
                throw new AssertionError();
        }

        childLayoutHelper.setMaxWidth(maxWidth);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured against the whole parent spec, not the space left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childLayoutHelper.placeChild(child);
        }

        // For an unspecified width the view is as wide as the single row, margins included;
        // otherwise it claims the full available width.
        int w = maxWidth == Integer.MAX_VALUE ? childLayoutHelper.lineWidth : maxWidth;
        // Finished rows plus the open row; with no children only the padding remains.
        int h = getPaddingTop() + childLayoutHelper.usedHeight + childLayoutHelper.lineHeight
            + getPaddingBottom();

        setMeasuredDimension(getPaddingLeft() + getPaddingRight() + w, h);
    }

    class ChildLayoutHelper {
        public int usedHeight;
        public int lineHeight;
        public int lineWidth;
        public int maxWidth;
        public int childLeft;
        public int childRight;
        public int childTop;
        public int childBottom;
        public boolean isRtl;

        /**
         * Must be called before each pass; it clears the row totals but leaves the last child
         * offsets as they were.
         */
        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            isRtl = ViewCompat.getLayoutDirection(FlowLayout.this) == ViewCompat.LAYOUT_DIRECTION_RTL;
            lineWidth = 0;
            usedHeight = 0;
            lineHeight = 0;
        }

        public void placeChild(View child) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int leftEdgeMargin;
            int rightEdgeMargin;
            if (isRtl) {
                // Rows fill from the right in RTL, so the right margin is the leading one.
                leftEdgeMargin = lp.rightMargin;
            } else {
                leftEdgeMargin = lp.leftMargin;
            }
            if (isRtl) {
                rightEdgeMargin = lp.leftMargin;
            } else {
                rightEdgeMargin = lp.rightMargin;
            }
            int width = leftEdgeMargin + child.getMeasuredWidth() + rightEdgeMargin;
            int height = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            lineHeight = Math.max(lineHeight, height);

            boolean fitsHoriz;
            if (isRtl) {
                fitsHoriz = lineWidth + width - rightEdgeMargin <= maxWidth;
            } else {
                fitsHoriz = lineWidth + width - rightEdgeMargin <= maxWidth;
            }
            // A child wider than the row starts a new row only if the current row already holds
            // something; it is then placed anyway and overflows.
            if (child.getMeasuredWidth() > maxWidth) {
                if (lineWidth != 0) {
                    usedHeight += lineHeight;
                    lineWidth = 0;
                    lineHeight = height;
                }
            } else if (!fitsHoriz) {
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = height;
            }
            // Offsets are relative to the content area's leading and top edges.
            childLeft = lineWidth + leftEdgeMargin;
            childTop = usedHeight + lp.topMargin;
            childRight = childLeft + child.getMeasuredWidth();
            childBottom = childTop + child.getMeasuredHeight();
            // Advances past both margins so the next child starts after them.
            lineWidth += width;
        }
    }

}
