/*
 * Draws a pill-shaped category tag: a rounded outline, a coloured fill and text, plus an icon when
 * the tag has no parent category. setTag stores the category, sets the fill colour, starts the
 * icon load through Picasso with this view as its target, and requests a new layout. onMeasure
 * widens the view, onSizeChanged derives the outline, inner and icon rectangles from the new size,
 * and draw paints them. markAsSelected moves selectionProgress between 0 and 1, either at once or
 * through a 200 ms animator whose updates stretch the fill and redraw.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TagView extends TextView implements ValueAnimator.AnimatorUpdateListener, Target {

    /**
     * The unselected fill area. onSizeChanged gives it the outline's bottom value as its right
     * edge, so its width follows the view height rather than the view width.
     */
    private final RectF innerBounds = new RectF();
    private final RectF outlineBounds = new RectF();
    private final RectF fillBounds = new RectF();
    private final RectF iconBounds = new RectF();
    private Paint outlinepainter, fillerpainter;
    private int stroke_width;
    /**
     * Runs from 0, where the fill covers only innerBounds, to 1, where it reaches the outline's
     * right edge. Values in between come from the animator.
     */
    private float selectionProgress = 0f;
    private Bitmap bitmap;
    private float iconWidth, iconHeight;
    private String categoryID, parentCategoryID;
    /**
     * The target state; selectionProgress may still be animating toward it.
     */
    private boolean selected;
    private ValueAnimator animator;
    private CategoryBase selectedCategory;

    public TagView(Context context) {
        super(context);
        setupPaints();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaints();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupPaints();
    }

    private void setupPaints() {
        // The fill starts red and setTag replaces it with the category colour. The stroke width
        // also sets how far onSizeChanged insets the outline rectangle.
        stroke_width = getContext().getResources().getDimensionPixelSize(R.dimen.tag_view_stroke_width);

        fillerpainter = new Paint();
        fillerpainter.setColor(Color.RED);
        fillerpainter.setStyle(Paint.Style.FILL);
        fillerpainter.setAntiAlias(true);

        outlinepainter = new Paint();
        outlinepainter.setColor(getResources().getColor(R.color.TagOutline));
        outlinepainter.setStyle(Paint.Style.STROKE);
        outlinepainter.setStrokeWidth(stroke_width);
        outlinepainter.setAntiAlias(true);

        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Centres the icon vertically inside a square as wide as the view's height at the left end,
     * the space draw later skips with its translate. Example: height 40 and an icon 24 by 12 give
     * left 8, top 14, right 32, bottom 26.
     */
    private void updateIconBounds() {
        iconBounds.top = (getHeight() - iconHeight) / 2f;
        iconBounds.bottom = iconBounds.top + iconHeight;
        iconBounds.left = (getHeight() - iconWidth) / 2f;
        iconBounds.right = iconBounds.left + iconWidth;
    }

    /**
     * Only the right edge moves, linearly with progress. Example: inner right 39, outline right
     * 199 and progress 0.5 give 39 + 0.5 * 160 = 119.
     */
    private void updateFillBounds() {
        fillBounds.left = innerBounds.left;
        fillBounds.top = innerBounds.top;
        fillBounds.bottom = innerBounds.bottom;
        fillBounds.right = innerBounds.right + selectionProgress * (outlineBounds.right - innerBounds.right);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The longer side of the bitmap is fitted to this size and the other side is scaled to
        // keep the aspect ratio, so a 100 by 50 bitmap with size 24 becomes 24 by 12.
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.tag_view_icon_size);
        if (bitmap.getWidth() > bitmap.getHeight()) {
            iconWidth = size;
            iconHeight = ((float)bitmap.getHeight() / (float)bitmap.getWidth()) * size;
        }
        else {
            iconHeight = size;
            iconWidth = ((float)bitmap.getWidth() / (float)bitmap.getHeight()) * size;
        }
        updateIconBounds();
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls never restart the animation.
     */
    public void markAsSelected(boolean selected, boolean animated) {
        if (this.selected != selected) {
            this.selected = selected;
            if (animated) {
                if (animator != null) {
                    animator.cancel();
                }
                // Starts from the current progress rather than from 0 or 1, so reversing
                // mid-animation continues from wherever the fill is.
                animator = ValueAnimator.ofFloat(selectionProgress, this.selected ? 1f : 0f);
                animator.setDuration(200);
                animator.addUpdateListener(this);
                animator.start();
            }
            else {
                // Cancelling first stops a running animator from overwriting the value set below
                // on its next update.
                if (animator != null) {
                    animator.cancel();
                }
                selectionProgress = this.selected ? 1f : 0f;
                updateFillBounds();
                invalidate();
            }
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // draw border
        canvas.drawRoundRect(outlineBounds, getHeight() / 2, getHeight() / 2, outlinepainter);

        // Root tags, which have no parent ID, always draw the fill, whose unselected extent is the
        // inner box at the left, and reserve the first height-wide square for the icon. Child tags
        // draw the fill only while selected.
        if (TextUtils.isEmpty(parentCategoryID)) {

            // draw fill
            canvas.drawRoundRect(fillBounds, getHeight() / 2, getHeight() / 2, fillerpainter);
            if (bitmap != null) {
                // draw icon
                canvas.drawBitmap(bitmap, null, iconBounds, null);
            }

            // position canvas 'cursor'
            canvas.translate(getHeight(), 0);
        }
        else {
            if (selected) {
                // draw fill
                canvas.drawRoundRect(fillBounds, getHeight() / 2, getHeight() / 2, fillerpainter);
            }

            // Shifts the text by any excess of right padding over left, matching the width
            // onMeasure added. With right padding 20 and left 8, the text moves 12 pixels.
            canvas.translate(Math.max(0, getPaddingRight() - getPaddingLeft()), 0);
        }

        // Below full selection the text draws in its normal colours. Above 0 it also draws white,
        // clipped to the fill, where a fill is drawn.
        if (selectionProgress < 1) {
            // unselected text
            super.draw(canvas);
        }
        // The white pass runs only where a fill is drawn: always for root tags, and for child tags
        // only while selected.
        if (selectionProgress > 0 && (selected || TextUtils.isEmpty(parentCategoryID))) {
            // selected text (cropped against moving fill)
            ColorStateList colorStateList = getTextColors();
            // The text colours are swapped for this one pass and restored right after, so
            // getTextColors returns the caller's colours again once draw ends.
            setTextColor(Color.WHITE);
            canvas.clipRect(fillBounds);
            super.draw(canvas);
            setTextColor(colorStateList);
        }

        // Undoes the translate and clip so later drawing on this canvas is unaffected.
        canvas.restore();
    }

    public CategoryBase getCategory() {
        return selectedCategory;
    }

    public String getParentTagId() {
        return parentCategoryID;
    }

    public String getTagId() {
        return categoryID;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        selectionProgress = (float) animation.getAnimatedValue();
        updateFillBounds();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Extra width is added to TextView's measured size: the full height for root tags to hold
        // the icon square, otherwise the padding difference used in draw. Example: a root tag
        // measured at 120 by 40 becomes 160 by 40.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (TextUtils.isEmpty(parentCategoryID)) {
            width += height;
        }
        else {
            width += Math.max(0, getPaddingRight() - getPaddingLeft());
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outline is inset by half the stroke so the stroke, centred on its path, stays inside
        // the view. With stroke 2 and size 200 by 40 it spans 1 to 199 across and 1 to 39 down.
        outlineBounds.left = stroke_width / 2;
        outlineBounds.top = stroke_width / 2;
        outlineBounds.bottom = h - stroke_width / 2;
        outlineBounds.right = w - stroke_width / 2;
        innerBounds.left = outlineBounds.left;
        innerBounds.top = outlineBounds.top;
        innerBounds.bottom = outlineBounds.bottom;
        // The inner right edge takes the outline's bottom value, 39 in the example above, which
        // gives a box about as wide as the view is high.
        innerBounds.right = outlineBounds.bottom;
        // Both derived rectangles depend on the new size, so they are recomputed here before the
        // next draw.
        updateIconBounds();
        updateFillBounds();
    }

    public void setTag(final CategoryBase tag) {
        selectedCategory = tag;
        setText(tag.getTitle());
        categoryID = tag.getUniqueID();
        parentCategoryID = tag.getParent_category_uniqueID();

        // tag.getColor() is used as a colour resource ID; 0 falls back to the default tag colour.
        fillerpainter.setColor(getResources().getColor(tag.getColor() != 0 ? tag.getColor() : R.color.TagDefault));

        // Icons load only for root tags with a positive resource ID. The result arrives in
        // onBitmapLoaded, and until then any bitmap from a previous tag stays in place.
        if (TextUtils.isEmpty(parentCategoryID) && tag.getIconImage() > 0) {
            Picasso.with(getContext()).
                    load(tag.getIconImage()).
                    into(this);
        }
        else {
            bitmap = null;
        }

        // Needed because the extra width in onMeasure depends on whether the new tag has a parent.
        requestLayout ();
    }
}
