/*
 * Draws the speech-bubble bitmaps used as marker icons: a text label centred in a bubble with a
 * downward tail, an optional bolt drawable right of the text, and a larger rounded variant when
 * highlighted. getPriceMarker measures the text, sizes the bitmap with calculateMarkerBoundingBox,
 * fills then strokes the bubble, draws text and bolt, and stores the result in a static
 * weak-reference cache keyed by all its arguments, shared by every instance.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import com.ralvenia.spotlight.jalise.R;

import java.lang.ref.WeakReference;

public class MapMarkerGenerator {
    /** Cache for price markers */
    private static final ArrayMap<String, WeakReference<Bitmap>> priceMarkerCache = new ArrayMap<String, WeakReference<Bitmap>>();

    /**
     * One Paint serves fill, stroke and text, so each step sets the style, colour or text size it
     * relies on; earlier steps leave theirs behind.
     */
    private final Paint paint = new Paint(417);

    /**
     * Pixel sizes come in normal and highlighted pairs; the highlighted flag of each call picks
     * one of a pair.
     */
    private final int mapMarkerPadding;
    private final int highlightedMapMarkerPadding;
    private final int markerTextSize;
    private final int highlightedMarkerTextSize;

    private final int mapMarkerMinWidth;
    private final int mapMarkerMinHeight;
    private final int highlightedMapMarkerMinWidth;
    private final int highlightedMapMarkerMinHeight;

    private final Drawable ibDrawable;
    private final int ibBoltExtraheight;
    private final int ibBoltPadding;

    private final int bubbleTailWidth;

    private final int lineThickness;
    private final int highlightedLineThickness;

    /**
     * The bubble body fills the top 75% of the bitmap height and the tail tip sits at 95%; text
     * centring uses the same ratio.
     */
    private static final float BUBBLE_TAIL_HEIGHT_RATIO = 0.75f;

    public MapMarkerGenerator(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        //Resource
        Resources res = context.getResources();
        markerTextSize = res.getDimensionPixelSize(R.dimen.map_marker_text_size);
        mapMarkerPadding = res.getDimensionPixelSize(R.dimen.map_marker_padding);
        highlightedMapMarkerPadding = res.getDimensionPixelSize(R.dimen.map_marker_highlighted_padding);
        mapMarkerMinWidth = res.getDimensionPixelSize(R.dimen.map_marker_min_width);
        mapMarkerMinHeight = res.getDimensionPixelSize(R.dimen.map_marker_min_height);
        highlightedMarkerTextSize = res.getDimensionPixelSize(R.dimen.map_marker_highlighted_text_size);
        highlightedMapMarkerMinWidth = res.getDimensionPixelSize(R.dimen.map_marker_highlighted_width);
        highlightedMapMarkerMinHeight = res.getDimensionPixelSize(R.dimen.map_marker_highlighted_height);

        ibDrawable = res.getDrawable(R.drawable.ic_ib_bolt_map);
        ibBoltExtraheight = res.getDimensionPixelSize(R.dimen.map_marker_ib_bolt_extra_height);
        ibBoltPadding = res.getDimensionPixelSize(R.dimen.map_marker_ib_bolt_padding);

        // Tail width follows the normal minimum width for both variants: a 100 px minimum gives 48
        // px, and halving it in int arithmetic gives 24.
        bubbleTailWidth = (int) (0.48 * mapMarkerMinWidth); // TODO: Hardcoded math

        highlightedLineThickness = res.getDimensionPixelSize(R.dimen.highlighted_border);
        lineThickness = res.getDimensionPixelSize(R.dimen.line_thickness);
    }

    /**
     * Fill inset by thickness minus one on left, right and top so the later border covers its
     * edge; thickness 4 on a 120×60 bitmap spans x 3 to 117, 57 tall.
     */
    private void drawHighlightedBubble(int width, int height, Canvas canvas) {
       int yOffset = highlightedLineThickness - 1;
       int xOffset = highlightedLineThickness - 1;

        int bubbleWidth = width - xOffset * 2;
        int bubbleHeight = height - yOffset;

        Path bubbleOutline = getRoundedBubblePath(bubbleWidth, bubbleHeight, xOffset, yOffset);
        canvas.drawPath(bubbleOutline, paint);
    }

    /**
     * A stroke is centred on its path, so offsetting by half the thickness keeps it inside the
     * bitmap; thickness 4 on width 120 runs the path from x 2 to 118.
     */
    private void drawHighlightedBubbleBorder(int width, int height, Canvas canvas) {
        int yOffset = highlightedLineThickness / 2;
        int xOffset = highlightedLineThickness / 2;

        int bubbleWidth = width - highlightedLineThickness;
        int bubbleHeight = height;

        Path bubbleOutline = getRoundedBubblePath(bubbleWidth, bubbleHeight, xOffset, yOffset);
        canvas.drawPath(bubbleOutline, paint);
    }

    /**
     * Sharp-cornered bubble for unhighlighted markers, traced clockwise from the top left with the
     * tail mid-bottom. Body height uses int arithmetic first, so height 50 gives 37, and the tip
     * sits at 47.5.
     */
    private Path getBubblePath(Context context, int width, int height) {
        float bubbleHeight = height * 3 / 4;
        float markerLeft = width / 2;
        float halfTailWidth = bubbleTailWidth / 2;

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, bubbleHeight);
        path.lineTo(markerLeft + halfTailWidth, bubbleHeight);
        path.lineTo(markerLeft, 0.95f * height);
        path.lineTo(markerLeft - halfTailWidth, bubbleHeight);
        path.lineTo(0, bubbleHeight);
        path.close();

        return  path;
    }

    /**
     * Rounded version of the same outline, shifted by xOffset and yOffset; each arcTo sweeps 90
     * degrees clockwise after a line from the previous point, and bubbleRadius is a fixed 25
     * pixels.
     */
    private Path getRoundedBubblePath(int width, int height, int xOffset, int yOffset) {
        float bubbleRadius = 25;
        float bubbleHeight = (int) (height * BUBBLE_TAIL_HEIGHT_RATIO);
        float markerLeft = width / 2;
        float halfTailWidth = bubbleTailWidth / 2;
        RectF bounds = new RectF();
        Path path = new Path();
        path.moveTo(xOffset + bubbleRadius, yOffset);
        path.lineTo(xOffset + width - bubbleRadius, yOffset);

        // Top-Right corner
        bounds.set(xOffset + width - bubbleRadius, yOffset, xOffset + width, yOffset + bubbleRadius);
        path.arcTo(bounds, 270, 90);
        path.lineTo(xOffset + width, yOffset + bubbleHeight - bubbleRadius);

        // Bottom Right Corner
        bounds.set(xOffset + width - bubbleRadius, yOffset + bubbleHeight - bubbleRadius, xOffset + width, yOffset + bubbleHeight);
        path.arcTo(bounds, 0, 90);
        path.lineTo(xOffset + markerLeft + halfTailWidth, yOffset + bubbleHeight);

        // Bottom tail triangle
        path.lineTo(xOffset + markerLeft, 0.95f * height);
        path.lineTo(xOffset + markerLeft - halfTailWidth, yOffset + bubbleHeight);

        path.lineTo(xOffset + bubbleRadius, yOffset + bubbleHeight);

        // Bottom Left corner
        bounds.set(xOffset, yOffset + bubbleHeight - bubbleRadius, xOffset + bubbleRadius, yOffset + bubbleHeight);
        path.arcTo(bounds, 90, 90);
        path.lineTo(xOffset, yOffset + bubbleRadius);

        // Top left corner
        bounds.set(xOffset, yOffset, xOffset + bubbleRadius, yOffset + bubbleRadius);
        path.arcTo(bounds, 180, 90);
        path.close();

        return path;
    }

    /**
     * Setting the text size here is a side effect getPriceMarker relies on: drawText later uses
     * this size, since nothing in between changes it.
     */
    private Rect getTextBounds(String text, boolean isHighlighted) {
        paint.setTextSize(isHighlighted ? highlightedMarkerTextSize : markerTextSize);
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds;
    }


    /**
     * A cached bitmap's size is reused; getPriceMarker calls this only after a miss for the same
     * key. Otherwise textBounds is inset in place, so textWidth is read beforehand; the inset is
     * symmetric, keeping centerY. Bounds (1,-20,31,0) with padding 8 become (-7,-28,39,8): width
     * max(60, 39) = 60, height max(50, 16) = 50 for 60 and 50 px minimums.
     */
    public Rect calculateMarkerBoundingBox(Rect textBounds, String imageCacheKey, boolean showInstantBook, int ibIconWidth, boolean highlighted) {
        Rect boundingBox;

        WeakReference<Bitmap> cachedMarker = priceMarkerCache.get(imageCacheKey);
        if (cachedMarker == null || cachedMarker.get() == null) {
            // 3. Work out the desired width of the bubble
            int padding = highlighted ? highlightedMapMarkerPadding : mapMarkerPadding;
            textBounds.inset(-padding, -padding);
            int minWidth = highlighted ? highlightedMapMarkerMinWidth : mapMarkerMinWidth;
            int minHeight = highlighted ? highlightedMapMarkerMinHeight : mapMarkerMinHeight;
            int bubbleWidth = Math.max(minWidth, textBounds.right);

            // 3.b The height leaves room below the text for the tail
            int bubbleHeight = Math.max(minHeight, textBounds.bottom * 2);

            // 3.c Add on the width of the bolt
            int bitmapWidth = bubbleWidth;
            if (showInstantBook) {
                // Add some padding between text and ibBolt and make room for icon at the end
                bitmapWidth = bubbleWidth + ibIconWidth;
            }

            boundingBox = new Rect(0, 0, bitmapWidth, bubbleHeight);
        } else {
            Bitmap outputCache = cachedMarker.get();
            int cachedWidth = outputCache.getWidth();
            int cachedHeight = outputCache.getHeight();

            // Let's use the cache
            boundingBox = new Rect(0, 0, cachedWidth, cachedHeight);
        }


        return boundingBox;
    }

    /**
     * Repeated calls with equal arguments return the same Bitmap object while it is still
     * reachable. The three colour arguments are resource IDs, and hasSpecialOffers adds the bolt
     * and widens the bitmap.
     */
    public Bitmap getPriceMarker(Context context, String markerText, int backgroundRes, int outlineColor, int textColor, boolean hasSpecialOffers, boolean isHighlighted) {

        Bitmap OutputBitmap = null;

        // The cache key joins the text, background resource ID, colors, bolt flag and highlight state with "_".
        String keyword = markerText + "_" + backgroundRes + "_" + outlineColor + "_" + textColor + "_" + hasSpecialOffers + "_" + isHighlighted;

        WeakReference<Bitmap> cachedMarker = priceMarkerCache.get(keyword);
        Bitmap cachedBitmap = cachedMarker != null ? cachedMarker.get() : null;
        if (cachedBitmap != null) {
            OutputBitmap = cachedBitmap;
        } else {

            // 1. Get the Text bounds and set up a few sizes
            Rect textBounds = getTextBounds(markerText, isHighlighted);
            int textWidth = textBounds.width();
            // The bolt is as tall as the text plus extra height and keeps the drawable's aspect
            // ratio in int arithmetic: 24×32 at height 40 is 24*40/32 = 30 wide.
            int ibBoltHeight = textBounds.height() + ibBoltExtraheight;
            int ibBoltWidth = ibDrawable.getIntrinsicWidth() * ibBoltHeight / ibDrawable.getIntrinsicHeight();
            int ibIconWidth = ibBoltWidth + ibBoltPadding;

            // 2. Calculate the Bounding Box
            Rect boundingBox = calculateMarkerBoundingBox(textBounds, keyword, hasSpecialOffers, ibIconWidth, isHighlighted);
            int bubbleWidth = boundingBox.right;
            int bubbleHeight = boundingBox.bottom;

            OutputBitmap = Bitmap.createBitmap(bubbleWidth, bubbleHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(OutputBitmap);
            Resources res = context.getResources();

            // 4. Draw the Bubble
            // 4.a Fill the bubbleBackground
            paint.setColor(res.getColor(backgroundRes));
            if (isHighlighted) {
                drawHighlightedBubble(bubbleWidth, bubbleHeight, canvas);
            } else {
                canvas.drawPath(getBubblePath(context, bubbleWidth, bubbleHeight), paint);
            }

            int lineWidth = isHighlighted ? highlightedLineThickness : lineThickness;

            // 4.b We draw the outline of the bubble here
                paint.setColor(res.getColor(outlineColor));
                // Stroke mode for the border; it is switched back to FILL before the text,
                // otherwise the label would be drawn as outlines.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);

                if (isHighlighted) {
                    drawHighlightedBubbleBorder(bubbleWidth, bubbleHeight, canvas);
                } else {
                    canvas.drawPath(getBubblePath(context, bubbleWidth, bubbleHeight), paint);
                }
            // 5. Draw the Text
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(res.getColor(textColor));

            // Draw the text into the middle of the main bubble (not including the tail height). Allow for
            // varying levels of tail heights to keep text consistent
            // y = (TailYPosition + LineWidth) / 2
            int textCenterX = canvas.getWidth() / 2;
            // With a bolt, text moves left by half of bolt plus padding so both stay centred
            // together: width 100, bolt 30 and padding 6 give a centre of 32.
            if (hasSpecialOffers) {
                textCenterX -= (ibBoltPadding + ibBoltWidth) / 2;
            }
            // Centre of the bubble body, not the whole bitmap: height 60 and line width 2 give
            // (int)(45 + 2) / 2 = 23.
            int textCenterY = (int) (BUBBLE_TAIL_HEIGHT_RATIO * bubbleHeight + lineWidth) / 2;
            // Text bounds are measured from the baseline, so subtracting their centerY centres the
            // glyphs vertically; a centerY of -10 puts the baseline at 33.
            canvas.drawText(markerText, textCenterX, textCenterY - textBounds.centerY(), paint);

            // 6. Draw IB bolt if necessary
            if (hasSpecialOffers) {
                // The extra height gets split across top and bottom, text position is 1/2 of that
                int yTranslation = textCenterY - ibBoltHeight / 2;
                // The bolt starts ibBoltPadding right of the text's right edge, vertically centred
                // on the same line as the text.
                int xTranslation = textCenterX + textWidth / 2 + ibBoltPadding;
                ibDrawable.setBounds(0, 0, ibBoltWidth, ibBoltHeight);

                int save = canvas.save();
                canvas.translate(xTranslation, yTranslation);
                ibDrawable.draw(canvas);
                canvas.restoreToCount(save);
            }

            // Only a weak reference is kept, so the bitmap can be reclaimed; the key then holds an
            // empty reference and the next call redraws and replaces it.
            priceMarkerCache.put(keyword, new WeakReference<>(OutputBitmap));
        }

        return OutputBitmap;
    }
}
