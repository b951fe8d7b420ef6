/*
 * Draws a drawable divider after each child of a RecyclerView and reserves room for it.
 * getItemOffsets adds space below each item (vertical) or to its right (horizontal), sized as the
 * divider plus margins; onDraw then paints into that space through drawVertical or drawHorizontal.
 * Both paths read divider, so setDivider has to be called before layout. Margins are pixels, and
 * start/end setters fill the left/right fields, which vertical drawing swaps in right-to-left
 * layouts.
 */
package com.ralvenia.spotlight.jalise.transformer.fragments;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvenia.spotlight.jalise.ui.widget.JellyBeanMr1Utils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    protected Drawable divider;
    protected int orientation;

    protected int leftMarginPx;

    protected int rightMarginPx;

    protected int topMarginPx;

    protected int bottomMarginPx;

    /**
     * When false, the last attached child gets no divider painted, though getItemOffsets still
     * reserves its space.
     */
    protected boolean showLastDivider;

    /**
     * Shows the last divider by default.
     */
    public DividerItemDecoration(final int orientation) {
        this.setOrientation(orientation);

        this.showLastDivider = true;
    }

    public DividerItemDecoration(final int orientation, final boolean showLastDivider) {
        this.setOrientation(orientation);

        this.showLastDivider = showLastDivider;
    }

    /**
     * Paints a vertical strip right of each child, spanning the parent's padded height inset by
     * the top and bottom margins; a child ending at x=200 with leftMarginPx 8 and a 2px-wide
     * divider gets x 208 to 210.
     */
    public void drawHorizontal(final Canvas c, final RecyclerView parent) {
        final int top = parent.getPaddingTop() + this.topMarginPx;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() - this.bottomMarginPx;

        final int childCount;

        if (this.showLastDivider) {
            childCount = parent.getChildCount();
        } else {
            // With no children this is -1 and the loop does not run.
            childCount = parent.getChildCount() - 1;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin + this.leftMarginPx;
            final int right = left + this.divider.getIntrinsicWidth();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    /**
     * Paints a horizontal strip under each child; a child ending at y=300 with topMarginPx 4 and a
     * 1px-tall divider gets y 304 to 305.
     */
    public void drawVertical(final Canvas c, final RecyclerView parent) {
        final int childCount;

        if (this.showLastDivider) {
            childCount = parent.getChildCount();
        } else {
            childCount = parent.getChildCount() - 1;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin + this.topMarginPx;
            final int bottom = top + this.divider.getIntrinsicHeight();

            if (JellyBeanMr1Utils.getLayoutDirection(parent.getContext()) == View.LAYOUT_DIRECTION_LTR) {
                // Adds the child's own padding so the line starts where the child's content
                // starts.
                final int left = parent.getPaddingLeft() + this.leftMarginPx + child.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight() - this.rightMarginPx
                        - child.getPaddingRight();

                this.divider.setBounds(left, top, right, bottom);
            } else {
                // Right-to-left: start and end margins swap sides
                final int left = parent.getPaddingLeft() + this.rightMarginPx + child.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight() - this.leftMarginPx
                        - child.getPaddingRight();

                this.divider.setBounds(left, top, right, bottom);
            }

            this.divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Vertical reserves divider height plus both vertical margins below each item, e.g. 1 + 4
        // + 4 = 9px; horizontal reserves width plus both side margins on the right.
        if (this.orientation == 1) {
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight() + this.topMarginPx + this.bottomMarginPx);
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth() + this.leftMarginPx + this.rightMarginPx, 0);
        }
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        if (this.orientation == 1) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }
    }

    public void setDivider(final Resources res, final int id) {
        this.divider = res.getDrawable(id);
    }

    /**
     * The end margin is stored as the right margin.
     */
    public void setEndMargin(final int pixels) {
        this.rightMarginPx = pixels;
    }

    public void setEndMargin(final Resources res, final int id) {
        // getDimension yields pixels as a float; the cast truncates, so 12.7 becomes 12.
        this.rightMarginPx = (int) res.getDimension(id);
    }

    // 0 is horizontal, 1 is vertical
    public void setOrientation(final int orientation) {
        // Both constructors route through here, so a bad orientation fails at construction.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }

    /**
     * The start margin is stored as the left margin.
     */
    public void setStartMargin(final int pixels) {
        this.leftMarginPx = pixels;
    }

    public void setStartMargin(final Resources res, final int id) {
        this.leftMarginPx = (int) res.getDimension(id);
    }

    /**
     * Offsets vertical dividers below each child and insets horizontal ones from the parent's top.
     */
    public void setTopMargin(final int pixels) {
        this.topMarginPx = pixels;
    }
}
