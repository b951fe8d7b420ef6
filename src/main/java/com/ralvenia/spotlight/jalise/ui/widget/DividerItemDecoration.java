/*
 * Draws a divider drawable after each child of a RecyclerView and reserves room for it in each
 * item's offsets. The orientation decides both which side getItemOffsets pads and whether onDraw
 * uses drawVertical, which draws a line below each child across the list width, or drawHorizontal,
 * which draws a strip right of each child down the list height. The margin setters shift or
 * shorten the divider. setDivider must be called before the list lays out, because both paths read
 * the drawable without a null check.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    protected Drawable divider;
    protected int orientation;
    protected int bottomMarginPx;
    protected int leftMarginPx;
    protected int rightMarginPx;
    protected int topMarginPx;
    /**
     * When false, the last attached child gets no divider drawn, though getItemOffsets still
     * reserves its space.
     */
    protected boolean showLastDivider;

    public DividerItemDecoration(int orientation) {
        setOrientation(orientation);
        this.showLastDivider = true;
    }

    public DividerItemDecoration(int orientation, boolean showLastDivider) {
        setOrientation(orientation);
        this.showLastDivider = showLastDivider;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop() + topMarginPx;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() - bottomMarginPx;

        // With no children and showLastDivider false this is -1, so the loop does not run.
        final int childCount = (showLastDivider) ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The strip starts past the child's right margin, shifted by the start margin; its
            // width is the drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin + leftMarginPx;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = (showLastDivider) ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin + topMarginPx;
            final int bottom = top + divider.getIntrinsicHeight();
            // In right-to-left layouts start and end swap sides, so the end margin goes on the
            // left; e.g. width 400, no padding, start 16 and end 8 give 16 to 392 in LTR and 8 to
            // 384 in RTL.
            if (JellyBeanMr1Utils.getLayoutDirection(parent.getContext()) == View.LAYOUT_DIRECTION_LTR) {
                divider.setBounds(parent.getPaddingLeft() + leftMarginPx + child.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight() - rightMarginPx - child.getPaddingRight(), bottom);
            }
            else {
                divider.setBounds(parent.getPaddingLeft() + rightMarginPx + child.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight() - leftMarginPx - child.getPaddingRight(), bottom);
            }
            divider.draw(c);

        }
    }

    /**
     * Every item, the last included, gets room below or to the right equal to the divider size
     * plus the two margins on that axis.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight() + topMarginPx + bottomMarginPx);
        }
        else {
            outRect.set(0, 0, divider.getIntrinsicWidth() + leftMarginPx + rightMarginPx, 0);
        }
    }

    /**
     * onDraw paints before the items, so child content that overlaps a divider is drawn on top of
     * it.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        }
        else {
            drawHorizontal(c, parent);
        }

    }

    public void setDivider(Resources resources, int resourceId) {
        divider = resources.getDrawable(resourceId);
    }

    public void setEndMargin(int endMarginPx) {
        rightMarginPx = endMarginPx;
    }

    public void setEndMargin(Resources resources, int endMarginDimenId) {
        // getDimension returns a float that the cast truncates, e.g. 7.9 px becomes 7.
        rightMarginPx = (int) resources.getDimension(endMarginDimenId);
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws and
        // leaves the current orientation unchanged.
        if (orientation != LinearLayoutManager.HORIZONTAL &&
                orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void setStartMargin(int startMarginPx) {
        leftMarginPx = startMarginPx;
    }

    public void setStartMargin(Resources resources, int startMarginDimenId) {
        leftMarginPx = (int) resources.getDimension(startMarginDimenId);
    }

    public void setTopMargin(int topMarginPx) {
        this.topMarginPx = topMarginPx;
    }
}
