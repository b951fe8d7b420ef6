/*
 * Draws a coloured octagonal badge behind a rating layout whose average text, star bar and count
 * children are found by id after inflation. bind() writes a one-decimal average, the stars and the
 * count into those children, picks the fill colour from the rating and requests a redraw. onDraw()
 * rebuilds one shared Path several times to paint the filled octagon, an inner white ring, and
 * then either a pressed overlay or a focus outline. drawableStateChanged() forces a redraw so that
 * press and focus changes show.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;

import java.text.NumberFormat;
import java.text.ParseException;

public class DiscoveryBadgeRating
    extends LinearLayout {

    /**
     * Half the diameter dimension in pixels, used as the octagon's vertex radius and also as its
     * vertical centre, so the badge touches the top edge.
     */
    protected int mBadgeRadius;
    protected int mCurrentFillColor;
    private int mWhiteOctagonStrokeWidth;
    private int mPressedFillColor;
    private int mPressedOutlineColor;
    private int mFocusedOutlineColor;
    /**
     * Pulled in by the stroke width plus half of it, truncated, so the white stroke stays inside
     * the fill; e.g. radius 40 and stroke 3 give 40 - 3 - 1 = 36.
     */
    private float mWhiteOctagonRadius;
    private float mOutlineStrokeWidth;

    private Paint mPaint;
    private Path mOctagonPath;
    private PointF[] mVertices;
    private TextView mAverageValue;
    private StarRatingBar mRatingBar;
    private TextView mCount;
    private NumberFormat mFloatFormatter;

    public DiscoveryBadgeRating(Context context) {
        this(context, null);
    }

    public DiscoveryBadgeRating(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources resources = getResources();

        mBadgeRadius = resources.getDimensionPixelSize(R.dimen.discovery_badge_diameter) / 2;

        // One fixed fraction digit, so 4 shows as "4.0" and 3.46 as "3.5"; the number instance
        // follows the device locale, so the decimal separator can vary.
        mFloatFormatter = NumberFormat.getNumberInstance();
        mFloatFormatter.setMinimumFractionDigits(1);
        mFloatFormatter.setMaximumFractionDigits(1);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOctagonPath = new Path();
        mOctagonPath.setFillType(Path.FillType.EVEN_ODD);
        // A LinearLayout skips onDraw by default; clearing this flag lets the badge be painted
        // behind the children.
        setWillNotDraw(false);

        mVertices = new PointF[8];
        for (int i = 0; i < 8; i++) {
            mVertices[i] = new PointF();
        }
        mWhiteOctagonStrokeWidth = resources.getDimensionPixelSize(R.dimen.discovery_badge_rating_white_stroke_width);
        mWhiteOctagonRadius = mBadgeRadius - mWhiteOctagonStrokeWidth - (int) (0.5f * mWhiteOctagonStrokeWidth);
        mPressedFillColor = resources.getColor(R.color.BlueArea);
        mPressedOutlineColor = resources.getColor(R.color.white);
        mFocusedOutlineColor = resources.getColor(R.color.black_50);
        // Kept as a float without truncation, so a 3 px white stroke gives a 1.5 px outline.
        mOutlineStrokeWidth = 0.5f * resources.getDimensionPixelSize(R.dimen.discovery_badge_rating_white_stroke_width);
    }

    /**
     * Refills the shared vertices and path for this centre and radius; each caller draws straight
     * away, because the next call overwrites the same path.
     */
    private void setOctagonPath(float centerX, float centerY, float radius) {
        updateOctagonCoordinates(centerX, centerY, radius, mVertices);
        mOctagonPath.reset();
        mOctagonPath.moveTo(mVertices[0].x, mVertices[0].y);
        for (int i = 1; i < mVertices.length; i++) {
            mOctagonPath.lineTo(mVertices[i].x, mVertices[i].y);
        }
        mOctagonPath.close();
    }

    /**
     * Vertices run clockwise on screen from the leftmost point, one every 45 degrees; diagonal
     * offsets are truncated before the sign is applied, so they stay symmetric: radius 40 gives
     * 28.28, stored as ±28, while the axis points keep the full radius.
     */
    private void updateOctagonCoordinates(float centerX, float centerY, float radius, PointF[] vertices) {
        // radius is the distance from the center to each vertex
        final double inv_sqrt_2 = Math.sin(Math.PI / 4.f);
        mVertices[0].x = -1f * radius;
        mVertices[0].y = 0f;
        mVertices[1].x = -(int) (radius * inv_sqrt_2);
        mVertices[1].y = -(int) (radius * inv_sqrt_2);
        mVertices[2].x = 0f;
        mVertices[2].y = -radius;
        mVertices[3].x = (int) (radius * inv_sqrt_2);
        mVertices[3].y = -(int) (radius * inv_sqrt_2);
        mVertices[4].x = radius;
        mVertices[4].y = 0;
        mVertices[5].x = (int) (radius * inv_sqrt_2);
        mVertices[5].y = (int) (radius * inv_sqrt_2);
        mVertices[6].x = 0;
        mVertices[6].y = radius;
        mVertices[7].x = -(int) (radius * inv_sqrt_2);
        mVertices[7].y = (int) (radius * inv_sqrt_2);

        // shift all points to (centerX, centerY)
        for (PointF p : mVertices) {
            p.x += centerX;
            p.y += centerY;
        }
    }

    public void bind(SubjectMatterCategoryReviewSummary summary) {
        if (summary != null) {
            // The star bar gets this text parsed back, so the stars match the shown rounded value
            // and not the raw rating.
            String averageText = mFloatFormatter.format(summary.getStarRating());
            mAverageValue.setText(averageText);

            // Above 2.5, or with no ratings, the badge is BlueArea; anything else, including
            // exactly 2.5 with ratings, uses CallerIdSpamBackground. The pressed fill follows the
            // same colour.
            if (summary.getStarRating() > 2.5 || summary.getRatingCount() == 0) {
                mCurrentFillColor = getResources().getColor(R.color.BlueArea);
                mPressedFillColor = getResources().getColor(R.color.BlueArea);
            } else {
                mCurrentFillColor = getResources().getColor(R.color.CallerIdSpamBackground);
                mPressedFillColor = getResources().getColor(R.color.CallerIdSpamBackground);
            }
            try {
                mRatingBar.setRating(mFloatFormatter.parse(averageText).floatValue());
                mRatingBar.setShowEmptyStars(true);
                mCount.setText(String.format("%d", summary.getRatingCount()));
                mAverageValue.setContentDescription(null);
            }
            catch (ParseException e) {
                // ignore
            }
        }
        else {
            // A null summary shows the empty state: "0.0", no filled stars, a count of 0 and the
            // blue fill.
            mAverageValue.setText("0.0");
            mCurrentFillColor = getResources().getColor(R.color.BlueArea);
            mPressedFillColor = getResources().getColor(R.color.BlueArea);
            mRatingBar.setRating(0f);
            mRatingBar.setShowEmptyStars(true);
            mCount.setText(String.format("%d", 0));
            mAverageValue.setContentDescription(null);
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth()/2;
        int centerY = mBadgeRadius;

        mPaint.setColor(mCurrentFillColor);
        mPaint.setStyle(Paint.Style.FILL);
        setOctagonPath(centerX, centerY, mBadgeRadius);
        canvas.drawPath(mOctagonPath, mPaint);

        mPaint.setStrokeWidth(mWhiteOctagonStrokeWidth);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        setOctagonPath(centerX, centerY, mWhiteOctagonRadius);
        canvas.drawPath(mOctagonPath, mPaint);

        // Press feedback needs the view to be clickable or to mirror its parent's state; the
        // pressed fill covers the whole octagon, white ring included, under a thin white outline.
        boolean pressed = isPressed() && (isDuplicateParentStateEnabled() || isClickable());
        if (pressed) {
            setOctagonPath(centerX, centerY, mBadgeRadius);
            mPaint.setColor(mPressedFillColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mOctagonPath, mPaint);
            mPaint.setColor(mPressedOutlineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mOutlineStrokeWidth);
            canvas.drawPath(mOctagonPath, mPaint);
        }
        else if (isFocused()) {
            mPaint.setColor(mFocusedOutlineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mOutlineStrokeWidth);
            setOctagonPath(centerX, centerY, mBadgeRadius);
            canvas.drawPath(mOctagonPath, mPaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind() writes to these three views without null checks, so the inflated layout must
        // contain all three ids before bind() is called.
        mAverageValue = (TextView) findViewById(R.id.average_value);
        mRatingBar = (StarRatingBar) findViewById(R.id.discovery_summary_rating_bar);
        mCount = (TextView) findViewById(R.id.title);
    }
}
