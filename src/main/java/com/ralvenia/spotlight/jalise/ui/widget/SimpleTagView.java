/*
 * Draws a pill-shaped tag: a rounded outline in one color around a text label and an optional
 * icon. The constructor inflates the content, reads the color from the first SimpleTagView
 * attribute, with TagDefault as the fallback, and applies it to the text, the icon filter and the
 * stroke paint. onSizeChanged keeps the outline rectangle in step with the view size, and draw
 * paints it underneath the children. setCategory fills the label and decides whether the icon
 * shows.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.squareup.picasso.Picasso;

public class SimpleTagView extends LinearLayout {

    private final TextView textview;

    private final ImageView imageview;

    private final Paint paint;

    /**
     * Reused for every draw and updated only in onSizeChanged.
     */
    private final RectF rect = new RectF();

    /**
     * The stroke width in pixels, which also sets how far the outline is inset.
     */
    private final float stroke_width;

    public SimpleTagView(final Context context) {
        this(context, null);
    }

    public SimpleTagView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTagView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();

        inflate(getContext(), R.layout.view_simple_tag_view_content, this);
        textview = (TextView) findViewById(R.id.tag_text);
        imageview = (ImageView) findViewById(R.id.tag_image);

        stroke_width = getResources().getDimensionPixelSize(R.dimen.tag_view_stroke_width);

        int color = getResources().getColor(R.color.TagDefault);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTagView);
        color = typedArray.getColor(0, color);
        typedArray.recycle();

        textview.setTextColor(color);
        imageview.setColorFilter(color);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke_width);
        paint.setColor(color);
        paint.setAntiAlias(true);

        // A LinearLayout skips its own drawing by default, so without this the outline would never
        // be painted.
        setWillNotDraw(false);
    }

    @Override
    public void draw(final Canvas canvas) {
        // A corner radius of half the height makes the ends fully round; at a height of 40 the
        // radius is 20.
        final float rounds = getHeight() / 2.f;
        // The outline is painted before super.draw, so the background and the children are drawn
        // over it.
        canvas.drawRoundRect(rect, rounds, rounds, paint);
        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Every side is inset by half the stroke. For
        // example, w=100, h=40 and stroke 4 give (2, 2, 98, 38).
        rect.set(stroke_width / 2, stroke_width / 2, w - stroke_width / 2, h - stroke_width / 2);
    }

    public void setCategory(CategoryBase availableTag) {
        textview.setText(availableTag.getTitle());
        // The icon shows only for a category with no parent id and a positive resource id, which
        // Picasso loads as a drawable resource.
        if (TextUtils.isEmpty(availableTag.getParent_category_uniqueID())
                && availableTag.getIconImage() > 0) {
            imageview.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(availableTag.getIconImage()).into(imageview);
        } else {
            imageview.setVisibility(GONE);
            // Clearing the image stops a reused view from keeping an icon from an earlier
            // category.
            imageview.setImageBitmap(null);
        }
    }
}
