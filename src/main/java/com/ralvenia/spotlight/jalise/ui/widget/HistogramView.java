/*
 * bind stores the total count, the average and five per-level counts, then invalidates. onDraw
 * lays everything out from the padded size: the left third for the summary and five equal rows for
 * the bars. Bar lengths are scaled to the largest of the five counts, so the longest bar always
 * fills its track.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralvenia.spotlight.jalise.R;

import java.text.NumberFormat;

/**
 * Rating statistics panel. The left third shows the average rating with one decimal and the number
 * of ratings under it. The rest holds one bar per star level, 5 at the top down to 1, each as long
 * as its count's share of the largest count, in that level's histogram colour over a half
 * transparent track.
 */
public class HistogramView extends View {

    /**
     * Index i is the colour for 6 − i stars, the same order as the histogram array.
     */
    private static final int[] BAR_COLORS = {R.color.review_histogram_5_bar, R.color.review_histogram_4_bar,
            R.color.review_histogram_3_bar, R.color.review_histogram_2_bar, R.color.review_histogram_1_bar};
    private static final int[] TRACK_COLORS = {R.color.review_histogram_5_bar_half_transparent,
            R.color.review_histogram_4_bar_half_transparent, R.color.review_histogram_3_bar_half_transparent,
            R.color.review_histogram_2_bar_half_transparent, R.color.review_histogram_1_bar_half_transparent};

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAveragePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final NumberFormat mAverageFormat = NumberFormat.getNumberInstance();
    private final float mDensity;
    private long mRatingCount;
    private float mStarRating;
    /**
     * Counts for 5 down to 1 stars. Missing entries beyond the array's length are drawn as zero.
     */
    private int[] mHistogram = new int[5];

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        mAveragePaint.setTextSize(28 * scaledDensity);
        mAveragePaint.setTextAlign(Paint.Align.CENTER);
        mAveragePaint.setColor(Color.BLACK);
        mLabelPaint.setTextSize(11 * scaledDensity);
        mLabelPaint.setColor(Color.GRAY);
        mAverageFormat.setMinimumFractionDigits(1);
        mAverageFormat.setMaximumFractionDigits(1);
    }

    /**
     * histogram holds the counts for 5, 4, 3, 2 and 1 stars, in that order.
     */
    public void bind(long ratingCount, float starRating, int[] histogram) {
        mRatingCount = ratingCount;
        mStarRating = starRating;
        // With null, every count is zero, and only the empty tracks are drawn.
        mHistogram = histogram != null ? histogram : new int[5];
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240dp across and 14dp per row for five rows, plus padding, and lets the
        // parent's spec override both.
        int width = Math.round(240 * mDensity) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(5 * 14 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float summaryWidth = width / 3;

        float centerX = left + summaryWidth / 2;
        float averageBaseline = top + height / 2;
        canvas.drawText(mAverageFormat.format(mStarRating), centerX, averageBaseline, mAveragePaint);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting it puts the count's top just below the average's
        // baseline, with 2dp more of space.
        canvas.drawText(String.valueOf(mRatingCount), centerX, averageBaseline - mLabelPaint.ascent() + 2 * mDensity, mLabelPaint);

        int max = 0;
        // Only the first five counts matter, even when the array is longer.
        for (int i = 0; i < mHistogram.length && i < 5; i++) {
            max = Math.max(max, mHistogram[i]);
        }
        float rowHeight = height / 5;
        float barHeight = rowHeight * 0.7f;
        // The label column is one digit wide plus 4dp of gap.
        float labelWidth = mLabelPaint.measureText("5") + 4 * mDensity;
        float barLeft = left + summaryWidth + labelWidth;
        float barWidth = left + width - barLeft;
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < 5; i++) {
            // Each bar takes 70% of its row and is centred in it.
            float rowTop = top + i * rowHeight + (rowHeight - barHeight) / 2;
            // Subtracting half of descent plus ascent centres the digit vertically on the bar.
            float labelBaseline = rowTop + barHeight / 2 - (mLabelPaint.descent() + mLabelPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(5 - i), left + summaryWidth, labelBaseline, mLabelPaint);

            // The full-width track is drawn first. The same rect is then shortened and drawn over
            // it in the solid colour.
            mRect.set(barLeft, rowTop, barLeft + barWidth, rowTop + barHeight);
            mBarPaint.setColor(getResources().getColor(TRACK_COLORS[i]));
            canvas.drawRect(mRect, mBarPaint);

            int count = i < mHistogram.length ? mHistogram[i] : 0;
            if (max > 0 && count > 0) {
                // With a track 100px wide, a count of 30 and a maximum of 60, the bar is 50px
                // long.
                mRect.right = barLeft + barWidth * count / max;
                mBarPaint.setColor(getResources().getColor(BAR_COLORS[i]));
                canvas.drawRect(mRect, mBarPaint);
            }
        }
    }
}
