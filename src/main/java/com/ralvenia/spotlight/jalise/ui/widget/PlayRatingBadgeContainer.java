/*
 * Lays out a rating bar and a badge in the same top-left spot and reports a baseline, both taken
 * from whichever of the two is not GONE. onFinishInflate finds both children by id, and measuring,
 * layout and baseline all read those fields, so both ids must be present in the inflated layout
 * before the first measure pass. onMeasure sizes each visible child, and the container takes the
 * larger width and the larger height of the two. onLayout then places each visible child at (0, 0)
 * at its measured size, so the two overlap.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvenia.spotlight.jalise.R;

public class PlayRatingBadgeContainer extends FrameLayout {

    private View mBadge;
    private View mRatingBar;

    public PlayRatingBadgeContainer(Context context) {
        this(context, null);
    }

    public PlayRatingBadgeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBaseline() {
        // Baseline by top-most child visible
        if (mBadge.getVisibility() != GONE) {
            // The badge comes first when both are visible, so a visible rating bar never supplies
            // the baseline in that case.
            return mBadge.getBaseline();
        } else if (mRatingBar.getVisibility() != GONE) {
            return mRatingBar.getBaseline();
        }
        // With both children GONE, the measured height serves as the baseline.
        return getMeasuredHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups must happen here, after the children exist; the other overrides use these
        // fields without looking them up again.
        mRatingBar = findViewById(R.id.li_rating);
        mBadge = findViewById(R.id.li_badge);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout children left-aligned
        int childLeft = 0;
        int childTop = 0;

        if (mRatingBar.getVisibility() != GONE) {
            // The rating bar is laid out before the badge.
            mRatingBar.layout(childLeft, childTop,
                    childLeft + mRatingBar.getMeasuredWidth(), childTop + mRatingBar.getMeasuredHeight());
        }

        if (mBadge.getVisibility() != GONE) {
            mBadge.layout(childLeft, childTop,
                    childLeft + mBadge.getMeasuredWidth(), childTop + mBadge.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;

        if (mRatingBar.getVisibility() != GONE) {
            // A spec of 0 is UNSPECIFIED, so this first pass gives the rating bar its natural size
            // regardless of the parent's limits.
            mRatingBar.measure(0, 0);
            if (mRatingBar.getMeasuredWidth() > parentWidth) {
                // When the natural width overflows the parent, both dimensions are measured again
                // with an exact size of zero instead of being squeezed to fit.
                int recommendedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                mRatingBar.measure(recommendedSpec, recommendedSpec);
            }
            width = mRatingBar.getMeasuredWidth();
            height = mRatingBar.getMeasuredHeight();
        }

        if (mBadge.getVisibility() != GONE) {
            // Assumed to be at most as wide as its parent.
            int badgeSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
            // The badge width is capped at the parent width, while its height stays UNSPECIFIED.
            mBadge.measure(badgeSpec, 0);
            // For example, a 120x20 rating bar with an 80x30 badge gives a 120x30 container.
            width = Math.max(width, mBadge.getMeasuredWidth());
            height = Math.max(height, mBadge.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }

}
