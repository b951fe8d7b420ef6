package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ralvenia.spotlight.jalise.R;

/**
 * Row of five stars showing a rating from 0 to 5. A star is filled in the star colour up to its
 * share of the rating (3.5 fills three and a half stars); the rest of each star is drawn in the
 * background colour, or left out when empty stars are hidden. The stars are 14dp with wrap_content
 * and shrink to fit a smaller view.
 */
public class StarRatingBar extends View {

    protected static final int NUM_STARS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    protected float mStarSize;
    protected float mStarGap;
    /**
     * Width of one star plus its gap as drawn, set on layout.
     */
    protected float mCellWidth;
    protected float mRating;
    private int mStarColor;
    private int mStarBgColor;
    private boolean mShowEmptyStars = true;

    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 14 * density;
        mStarGap = 2 * density;
        mCellWidth = mStarSize + mStarGap;
        mStarColor = getResources().getColor(R.color.play_fg_secondary);
        mStarBgColor = getResources().getColor(R.color.play_fg_secondary_half_transparent);
    }

    public void setRating(float rating) {
        rating = Math.max(0, Math.min(NUM_STARS, rating));
        if (rating != mRating) {
            mRating = rating;
            invalidate();
        }
    }

    public void setStarColor(int starColor, int starBgColor) {
        mStarColor = starColor;
        mStarBgColor = starBgColor;
        invalidate();
    }

    public void setShowEmptyStars(boolean showEmptyStars) {
        mShowEmptyStars = showEmptyStars;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(NUM_STARS * mStarSize + (NUM_STARS - 1) * mStarGap) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(mStarSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Size of the stars that fit the view.
     */
    private float drawnStarSize() {
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (NUM_STARS - 1) * mStarGap) / NUM_STARS;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(mStarSize, Math.min(byWidth, byHeight)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCellWidth = drawnStarSize() + mStarGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = drawnStarSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < NUM_STARS; i++) {
            float left = getPaddingLeft() + i * (size + mStarGap);
            setStarPath(left, top, size);
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill < 1 && mShowEmptyStars) {
                mPaint.setColor(mStarBgColor);
                canvas.drawPath(mStarPath, mPaint);
            }
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                mPaint.setColor(mStarColor);
                canvas.drawPath(mStarPath, mPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star, point up, in the size x size square at (left, top).
     */
    private void setStarPath(float left, float top, float size) {
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        mStarPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * (i / 5.0 - 0.5);
            float radius = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }
}
