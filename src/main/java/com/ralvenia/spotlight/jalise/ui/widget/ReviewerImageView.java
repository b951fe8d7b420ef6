/*
 * Shows a user picture built from an inflated reviewer_icon layout, with a counter bubble and an
 * overlay for the pressed state. Each constructor reads a styled attribute that chooses the
 * counter colors and enables a software layer where available. All but the edit-mode path then
 * call start, which inflates the layout, keeps its three child views and adds it as the only
 * child. Callers then use setText for the counter, setPressedState with touch events, and
 * setUserDrawable or getImageView for the picture. In edit mode the two-argument and one-argument
 * constructors skip start, so the child fields stay null.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.text.SuperSubSpan;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class ReviewerImageView extends RelativeLayout {

    //the counter
    private TextView counterView;

    //the imageview
    private PCCImageView imageView;

    //the overlay view used for the pressed state
    private View pressedStateView;

    //whether to show the primary coloring in the counter
    private boolean showPrimary = true;

    public ReviewerImageView(Context context) {
        super(context);
        // With no attributes, showPrimary keeps its default of true.
        extractAttributes(null, 0);
        if (!isInEditMode()) {
            start(context);
        }
    }

    public ReviewerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttributes(attrs, 0);
        if (!isInEditMode()) {
            start(context);
        }
    }

    public ReviewerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributes(attrs, defStyle);
        // Unlike the other two constructors, this one calls start even in edit mode.
        start(context);
    }

    private void extractAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ReviewerImageView);
            //primary by default
            showPrimary = (a.getInt(0, 0) == 0);
            a.recycle();
        }

        //anything honeycomb and above can use layers
        if (CommonStuff.isHoneyCombAndAbove()) {
            //draw this view with a software layer
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Must run after extractAttributes, because showPrimary decides the counter and border colors
     * here.
     */
    private void start(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and attached by the addView call at the end of
        // this method.
        RelativeLayout reviewerView = (RelativeLayout) inflater.inflate(R.layout.reviewer_icon, null);

        //establishing view fields
        counterView  = (TextView) reviewerView.findViewById(R.id.notif_header_chat_counter);
        imageView = (PCCImageView) reviewerView.findViewById(R.id.notif_header_user_pic);
        pressedStateView = reviewerView.findViewById(R.id.notif_header_pressed_state);

        //if we don't want the primary color, then we make it primary text on a white background
        if (!showPrimary) {
            // The white color is applied to the image border, while the primary color becomes the
            // counter text on a white circle.
            int white = getContext().getResources().getColor(android.R.color.white);
            int primColor = getContext().getResources().getColor(R.color.primary);
            counterView.setBackgroundResource(R.drawable.circle_background_white);
            counterView.setTextColor(primColor);
            imageView.setBorderColor(white);
        }
        addView(reviewerView);
    }

    /**
     * shows the pressed overlay on a down event and hides it on up, cancel, outside
     * or a null event
     */
    public void setPressedState(MotionEvent motionEvent) {
        // Multi-touch actions carry pointer bits in getAction, so they match none of these
        // constants and leave the overlay as it is, just like ACTION_MOVE.
        if (motionEvent != null && motionEvent.getAction() != MotionEvent.ACTION_UP
                && motionEvent.getAction() != MotionEvent.ACTION_OUTSIDE
                && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                pressedStateView.setVisibility(VISIBLE);
            }
        } else {
            pressedStateView.setVisibility(INVISIBLE);
        }
    }

    /**
     * defines the text that goes in the text view.
     */
    public void setText(String count) {
        // A null or empty string counts as 1, and any other text must be an integer, or
        // Integer.parseInt throws NumberFormatException.
        if (!TextUtils.isEmpty(count)) {
            int countInt = Integer.parseInt(count);
            setText(countInt);
        } else {
            setText(1);
        }
    }

    /**
     * for use when we know exactly the number
     */
    public void setText(int count) {
        // counterView is null when start was skipped in edit mode, and then the call does nothing.
        if (counterView != null) {

            if (count >= 1) {
                // A count of at least 1 makes the whole view visible, but a lower count hides only
                // the counter and leaves this view's visibility as it was.
                setVisibility(View.VISIBLE);

                //if there is more than 4 images
                if (count > 4) {
                    counterView.setVisibility(View.VISIBLE);
                    // Counts above 4 all show the same label: a bold "4" at 1.5x size followed by
                    // "th,+", which SuperSubSpan shifts and which is drawn at twice the size, so 5
                    // and 50 look alike.
                    SpannableStringBuilder first4 = new SpannableStringBuilder("4");
                    first4.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
                    first4.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
                    SpannableStringBuilder full = new SpannableStringBuilder();
                    Spannable spannable = new SpannableString("th,+");
                    spannable.setSpan(new SuperSubSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new RelativeSizeSpan(2.0f), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    full.append(first4);
                    full.append(spannable);
                    counterView.setText(full);
                } else {
                    counterView.setVisibility(View.VISIBLE);
                    // Counts 1 to 4 show the ordinal text that CommonStuff.getOrdinal returns for
                    // the number.
                    counterView.setText(CommonStuff.getOrdinal(count, getContext()));
                }
            } else {
                counterView.setVisibility(INVISIBLE);
            }
        }
    }

    public PCCImageView getImageView() {
        return imageView;
    }

    public void setUserDrawable(Drawable drawable) {
        // A non-null drawable is applied only when the image view exists.
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
        } else if (drawable == null) {
            // A null drawable falls back to the avatar_contact resource.
            Drawable drawable2 = getContext().getResources().getDrawable(R.drawable.avatar_contact);
            imageView.setImageDrawable(drawable2);
        }
    }

}
