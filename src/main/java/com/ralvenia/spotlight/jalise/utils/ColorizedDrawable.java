/*
 * Produces icons recoloured by view state, in two ways. A ColorizedDrawable instance wraps a
 * source drawable and, on every draw, picks a colour either from its ColorStateList or from four
 * fixed colours. It then paints the source with an SRC_IN colour filter, so only the source's
 * opaque pixels take that colour. The factories that take no Context read resources through the
 * application instance. The Context overloads instead return a support-library wrapper tinted with
 * DrawableCompat, which then does its own drawing.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.SparseIntArray;

import com.ralvenia.spotlight.jalise.PCCApplication;

public class ColorizedDrawable extends Drawable {
    /**
     * Keys into mColors: they index the four colours given to the five-argument constructor and
     * are not Android state attributes.
     */
    private static final int NORMAL = 0;
    private static final int DISABLED = 1;
    private static final int PRESSED = 2;
    private static final int SELECTED = 3;

    /**
     * Source drawable that each draw recolours and paints; it receives this drawable's bounds and
     * alpha, and its intrinsic size is reported as this drawable's own.
     */
    protected final Drawable mBlack;
    /**
     * Set only by the four-colour constructor; draw reads it only when mColorStateList is null.
     */
    protected SparseIntArray mColors;
    /**
     * Set only by forIdStateList(int, int); when non-null it takes precedence over mColors in
     * draw.
     */
    protected ColorStateList mColorStateList;

    private ColorizedDrawable(Drawable drawable) {
        mBlack = drawable;
    }

    private ColorizedDrawable(Drawable drawable, int normal, int disabled, int pressed, int selected) {
        this(drawable);
        mColors = new SparseIntArray(4);
        mColors.append(NORMAL, normal);
        mColors.append(DISABLED, disabled);
        mColors.append(PRESSED, pressed);
        mColors.append(SELECTED, selected);
    }

    public static Drawable forIdWithColor(Context context, int resId, int colorId) {
        return forDrawableWithColor(context, ContextCompat.getDrawable(context, resId), colorId);
    }

    /**
     * SRC_IN keeps the source's alpha mask and replaces its colour, and the bounds are copied from
     * this drawable. mutate() gives the source its own state, so the filter does not reach other
     * drawables loaded from the same resource.
     */
    private Drawable createColoredDrawableBounds(Drawable drawable, int color) {
        Drawable icon = drawable.mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        icon.setBounds(getBounds());
        return icon;
    }

    public static ColorizedDrawable forIdStateList(int resId, int csId) {
        // The returned instance looks up its colour in the list on every draw, so the colour
        // follows the view's state.
        ColorizedDrawable holder = new ColorizedDrawable(getResources().getDrawable(resId));
        holder.mColorStateList = getResources().getColorStateList(csId);
        return holder;
    }

    /**
     * Recolours the resource once and returns the plain drawable, not a ColorizedDrawable, so its
     * colour does not change with view state.
     */
    public static Drawable forIdWithColor(int resId, int colorId) {
        Drawable icon = getResources().getDrawable(resId).mutate();
        icon.setColorFilter(getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
        icon.setBounds(icon.getBounds());
        return icon;
    }

    public static ColorizedDrawable forIdWithColors(int resId, int normal, int disabled, int pressed, int selected) {
        Resources r = getResources();
        return new ColorizedDrawable(r.getDrawable(resId), r.getColor(normal), r.getColor(disabled),
                r.getColor(pressed), r.getColor(selected));
    }

    /**
     * The context-free factories get resources from the object returned by
     * PCCApplication.getInstance(), so they can run without a Context.
     */
    private static Resources getResources() {
        return PCCApplication.getInstance().getResources();
    }

    /**
     * Filters the given drawable in place and returns nothing; callers keep using the same object.
     */
    public static void setColor(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void draw(Canvas c) {
        int color;
        final int[] stateSet = getState();
        // If we have a color state list resolve current color from there
        if (mColorStateList == null) {
            // Resolved state of enabled, pressed, selected or normal
            boolean enabled = true;
            boolean pressed = false;
            boolean selected = false;

            // The disabled colour is chosen when state_enabled is absent from the set: finding it
            // clears the enabled flag, and a flag still true selects DISABLED below.
            for (int state : stateSet) {
                if (state == android.R.attr.state_enabled) {
                    enabled = false;
                }
                if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
                if (state == android.R.attr.state_selected) {
                    selected = true;
                }

            }

            // Priority is disabled, then pressed, then selected, then normal. For example,
            // {state_enabled, state_pressed, state_selected} gives PRESSED, while {state_pressed}
            // alone gives DISABLED.
            if (enabled) {
                color = mColors.get(DISABLED);
            } else if (pressed) {
                color = mColors.get(PRESSED);
            } else if (selected) {
                color = mColors.get(SELECTED);
            } else {
                color = mColors.get(NORMAL);
            }
        } else {
            // Black is the fallback when no entry in the list matches the current state.
            color = mColorStateList.getColorForState(stateSet, Color.BLACK);
        }

        // The source is recoloured and given new bounds on each draw, so the colour matches the
        // state at the moment of drawing.
        final Drawable colorDrawable = createColoredDrawableBounds(mBlack, color);
        colorDrawable.draw(c);
    }

    @Override
    public int getIntrinsicHeight() {
        return mBlack.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBlack.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colour, since the SRC_IN result keeps the source's
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the owning view pass its drawable state in, and draw needs that
        // state to choose a colour.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Every state change triggers a redraw, because the colour is resolved only in draw.
        invalidateSelf();
        // Default is false
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // Forwarded to the source, which is the drawable actually painted.
        mBlack.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both overloads keep the source's bounds in step with this drawable's, although draw also
        // reapplies them.
        super.setBounds(left, top, right, bottom);
        mBlack.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        mBlack.setBounds(bounds);
    }

    /**
     * Filters passed in are discarded; draw installs its own state colour filter on the source
     * each time.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        // no-op
    }

    /**
     * Resolves the colour resource against the context and then tints a mutated wrapper; the tint
     * stays fixed rather than following state.
     */
    public static Drawable forDrawableWithColor(Context context, Drawable drawable, int color) {
        return mutateDrawableWithColor(drawable, ContextCompat.getColor(context, color));
    }

    public static Drawable mutateDrawableWithColor(Drawable drawable, int color) {
        // Calling mutate() before wrapping keeps the tint off drawables that share the resource's
        // state. The returned wrapper must be used from then on, because the tint lives on it.
        Drawable icon = DrawableCompat.wrap(drawable.mutate());

        DrawableCompat.setTint(icon, color);
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);

        return icon;
    }

    public static Drawable forIdStateList(Context context, int resId, int csId) {
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId));

        DrawableCompat.setTintList(icon, ContextCompat.getColorStateList(context, csId));
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);

        return icon;
    }

    public static Drawable forIdWithColors(Context context, int resId, int normal, int disabled, int pressed, int selected) {
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId));

        // Rows are tried in order and the first match wins. {state_enabled, state_pressed} fails
        // the disabled row, whose minus sign requires state_enabled to be absent, and gets the
        // pressed colour. A set lacking state_enabled gets the disabled colour even when pressed.
        DrawableCompat.setTintList(icon,
                    new ColorStateList(
                        new int[][] {
                          new int[] { -android.R.attr.state_enabled }, // disabled
                          new int[] { android.R.attr.state_pressed }, // pressed
                          new int[] { android.R.attr.state_selected }, //selected
                          new int[] { android.R.attr.state_enabled} // enabled
                        },
                        new int[] {
                                ContextCompat.getColor(context, disabled),
                                ContextCompat.getColor(context, pressed),
                                ContextCompat.getColor(context, selected),
                                ContextCompat.getColor(context, normal)
                        }
                    )
        );
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);

        return icon;
    }

}
