/*
 * Builds a horizontal bar from the view_homepage_intent_bar layout and switches it between two
 * arrangements of its children. Every constructor runs initViews, which inflates the layout into
 * this view, keeps the search, more and close views in public fields for callers to bind, and
 * fills two lists of views. setState then shows one list and hides the other, so the bar shows one
 * group or the other depending on the flag passed.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

import java.util.ArrayList;
import java.util.List;

public class HomepageIntentBar extends LinearLayout {
    // UI references.
    public TintableImageView ivPrimarySearch0;
    public TextView tvPrimarySearch0;
    public LinearLayout llPrimarySearch0;
    public TintableImageView ivPrimarySearch1;
    public TextView tvPrimarySearch1;
    public LinearLayout llPrimarySearch1;
    public TintableImageView ivPrimarySearch2;
    public TextView tvPrimarySearch2;
    public LinearLayout llPrimarySearch2;
    public TintableImageView ivPrimarySearch3;
    public TextView tvPrimarySearch3;
    public LinearLayout llPrimarySearch3;
    public ViewGroup llCloseMore;
    public TintableImageView ivMore;
    public ViewGroup llMore;

    /**
     * Views shown when setState gets true and hidden when it gets false; it holds the spacer and
     * label too, which have no field of their own.
     */
    List<View> dialpadOpenedViews;
    /**
     * Views shown when setState gets false: the four search entries and llMore.
     */
    List<View> dialpadClosedViews;

    // Constructor
    public HomepageIntentBar(Context context) {
        super(context);
        initViews();
    }

    // Constructor
    public HomepageIntentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    // Constructor
    public HomepageIntentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below search them; every lookup depends on this running first.
        inflate(getContext(), R.layout.view_homepage_intent_bar, this);

        llPrimarySearch0 = (LinearLayout) findViewById(R.id.llPrimarySearch0);
        llPrimarySearch1 = (LinearLayout) findViewById(R.id.llPrimarySearch1);
        llPrimarySearch2 = (LinearLayout) findViewById(R.id.llPrimarySearch2);
        llPrimarySearch3 = (LinearLayout) findViewById(R.id.llPrimarySearch3);

        ivPrimarySearch0 = (TintableImageView) findViewById(R.id.ivPrimarySearch0);
        ivPrimarySearch1 = (TintableImageView) findViewById(R.id.ivPrimarySearch1);
        ivPrimarySearch2 = (TintableImageView) findViewById(R.id.ivPrimarySearch2);
        ivPrimarySearch3 = (TintableImageView) findViewById(R.id.ivPrimarySearch3);

        tvPrimarySearch0 = (TextView) findViewById(R.id.tvPrimarySearch0);
        tvPrimarySearch1 = (TextView) findViewById(R.id.tvPrimarySearch1);
        tvPrimarySearch2 = (TextView) findViewById(R.id.tvPrimarySearch2);
        tvPrimarySearch3 = (TextView) findViewById(R.id.tvPrimarySearch3);

        llMore = (LinearLayout) findViewById(R.id.llMore);
        llCloseMore = (LinearLayout) findViewById(R.id.llCloseMore);
        ivMore = (TintableImageView) findViewById(R.id.ivMore);

        dialpadClosedViews = new ArrayList<>();
        dialpadClosedViews.add(findViewById(R.id.llPrimarySearch0));
        dialpadClosedViews.add(findViewById(R.id.llPrimarySearch1));
        dialpadClosedViews.add(findViewById(R.id.llPrimarySearch2));
        dialpadClosedViews.add(findViewById(R.id.llPrimarySearch3));
        dialpadClosedViews.add(findViewById(R.id.llMore));

        dialpadOpenedViews = new ArrayList<>();
        dialpadOpenedViews.add(findViewById(R.id.spEmptySpace));
        dialpadOpenedViews.add(findViewById(R.id.tvDialpadLabel));
        dialpadOpenedViews.add(findViewById(R.id.llCloseMore));
        // llPrimarySearch3 and llMore are in both lists, so the loop order in setState decides
        // their final visibility.
        dialpadOpenedViews.add(findViewById(R.id.llPrimarySearch3));
        dialpadOpenedViews.add(findViewById(R.id.llMore));

        // All constructors end here after super has applied XML attributes, so these two calls
        // override any background or gravity given in XML.
        setBackgroundResource(R.color.primary);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Applies the opened list first and the closed list second; with true, llPrimarySearch3 and
     * llMore end GONE because the closed loop hides them last, and with false every view in the
     * closed list ends VISIBLE.
     */
    public void setState(boolean testIfPressed) {
        if (testIfPressed) {
            for (View v: dialpadOpenedViews) {
                v.setVisibility(View.VISIBLE);
            }
            for (View v: dialpadClosedViews) {
                v.setVisibility(View.GONE);
            }
        } else {
            for (View v: dialpadOpenedViews) {
                v.setVisibility(View.GONE);
            }
            for (View v: dialpadClosedViews) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }


}
