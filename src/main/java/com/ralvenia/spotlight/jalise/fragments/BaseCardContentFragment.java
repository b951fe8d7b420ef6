/*
 * Shows subclass-supplied card content in a scroll view, layered over optional background,
 * foreground and top views that subclasses choose through hooks. After the first layout pass it
 * measures the content and pads its top by an offset, so the card starts partly down the screen.
 * It then either jumps to full expansion or resets the scroll to zero. While the fragment is
 * resumed, scroll events turn the scroll position into a 0–100 percentage. That percentage darkens
 * an overlay, slides the toolbar and is passed to onCardScroll. The scroll and expand calls rely
 * on the views found in onCreateView and on the offset set after layout.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.views.CardScrollView;
import com.ralvenia.spotlight.jalise.ui.views.DispatchFrameLayout;
import com.ralvenia.spotlight.jalise.ui.views.ScrollViewOnScrollListener;
import com.ralvenia.spotlight.jalise.utils.AnimationHelper;
import com.ralvenia.spotlight.jalise.utils.BundleBuilder;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

public abstract class BaseCardContentFragment extends Fragment implements ScrollViewOnScrollListener {
    /**
     * Argument key read in onCreateView; when true, the card opens fully expanded after the first
     * layout instead of at scroll 0.
     */
    public static final String ARG_DISPLAY_FULL_CONTENT = "arg_display_full_content";

    private static final int EXPAND_ANIMATION_DURATION_MS = 250;
    /**
     * Share of the content height given to the background frame in portrait or on phones; it is
     * applied only when below 1.
     */
    private static final double DEFAULT_PORTRAIT_BACKGROUND_FRAME_HEIGHT_RATIO = (double) (2f / 3);
    /**
     * Share of the content height used as the card's top offset in portrait or on phones; a value
     * of 1 or more switches to the fixed visible-height rule.
     */
    private static final double PORTRAIT_CARD_CONTENT_VISIBLE_TOP_AREA_RATIO = 0.3;
    /**
     * Caps the overlay alpha at 200 of 255, so the background never turns fully opaque.
     */
    private static final int MAX_BG_ALPHA = 200;

    protected CardScrollView scrollView;
    DispatchFrameLayout rootLayout;
    FrameLayout mBackgroundFrame;
    FrameLayout mForegroundFrame;
    View mBackgroundOverlay;
    Toolbar mToolbar;

    /**
     * Top padding given to the card content, and the scroll distance that counts as 100 percent.
     * It stays 0 until the first layout pass, and onScroll ignores events while it is 0.
     */
    protected int mContentCardOffsetTop;
    private boolean mDisplayFullContent;
    private View contentView;

    /**
     * Builds the arguments subclasses pass so the card opens fully expanded.
     */
    protected static Bundle bundleForDisplayFullContent() {
        return new BundleBuilder()
                .putBoolean(ARG_DISPLAY_FULL_CONTENT, true)
                .toBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_card_content_fragment, container, false);

        // With no arguments, mDisplayFullContent keeps its false default.
        if (getArguments() != null) {
            mDisplayFullContent = getArguments().getBoolean(ARG_DISPLAY_FULL_CONTENT, false);
        }

        scrollView = (CardScrollView) view.findViewById(R.id.content_scrollview);
        rootLayout = (DispatchFrameLayout) view.findViewById(R.id.root_layout);
        mBackgroundFrame = (FrameLayout) view.findViewById(R.id.card_bg_frame);
        mForegroundFrame = (FrameLayout) view.findViewById(R.id.card_foreground_frame);
        mBackgroundOverlay = view.findViewById(R.id.background_overlay);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Casts the host to AppCompatActivity, so a subclass that keeps the toolbar must be hosted
        // by one.
        if (useToolbar()) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            getActivity().supportInvalidateOptionsMenu();
        }

        // Must follow the view lookups above, because it adds children to scrollView, both frames
        // and rootLayout.
        inflateCustomViews();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is attached only between onResume and onPause, so the overlay and toolbar
        // update only while the fragment is in the foreground.
        scrollView.setOnScrollListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollView.setOnScrollListener(this);
    }

    protected boolean useToolbar() {
        return true;
    }

    /**
     * In portrait or on phones with ratio 0.3 and contentHeight 1000, the offset is 300 and the
     * background frame is 666 tall. Otherwise the offset leaves getCardContentInitialVisibleHeight
     * pixels of card showing: with 1000 and 400, the offset is 600.
     */
    private void calculateOffsetTop(int contentHeight) {
        if (MiscUtils.isPortraitMode() || MiscUtils.isPhoneScreen(getActivity())) {
            double portraitCardContentVisibleTopAreaRatio = getPortraitCardContentVisibleTopAreaRatio();
            if (portraitCardContentVisibleTopAreaRatio < 1) {
                mContentCardOffsetTop = (int) (contentHeight * portraitCardContentVisibleTopAreaRatio);
            } else {
                mContentCardOffsetTop = contentHeight - getCardContentInitialVisibleHeight();
            }
            double portraitBackgroundFrameHeightRatio = getPortraitBackgroundFrameHeightRatio();
            if (portraitBackgroundFrameHeightRatio < 1) {
                // A ratio of 1 or more leaves the background frame at its layout height.
                mBackgroundFrame.getLayoutParams().height = (int) (contentHeight * portraitBackgroundFrameHeightRatio);
            }
        } else {
            mContentCardOffsetTop = contentHeight - getCardContentInitialVisibleHeight();
        }
    }

    protected void setUpLayoutPadding() {
        // The content height is unknown until layout, so the offset is computed in the first
        // global-layout callback.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The getView check skips the work once the fragment's view is gone.
                if (Build.VERSION.SDK_INT >= 16 && getView() != null) {
                    int contentHeight = contentView.getHeight();
                    // Removed before the padding change so the new layout pass does not run the
                    // offset calculation again.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    calculateOffsetTop(contentHeight);
                    // Only the top padding changes; the other three sides keep their current
                    // values.
                    contentView.setPadding(contentView.getPaddingLeft(), mContentCardOffsetTop, contentView.getPaddingRight(), contentView.getPaddingBottom());

                    if (mDisplayFullContent) {
                        fullyExpandCardView();
                    } else {
                        scrollView.setScrollY(0);
                    }
                }
            }
        });
    }

    private void inflateCustomViews() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // With attachToRoot true, inflate returns the root, so contentView is scrollView itself;
        // the height and padding work in setUpLayoutPadding applies to the scroll view.
        contentView = inflater.inflate(getCardContentLayoutId(), scrollView, true);

        setUpLayoutPadding();

        int backgroundViewId = getBackgroundViewId();
        int foregroundViewId = getForegroundViewId();
        int[] foregroundViewIds = getForegroundViewIds();
        int[] topViewIds = getTopViewIds();
        int topViewId = getTopViewId();

        // -1 means no view. The background is inserted at index 0, beneath any children the frame
        // already has.
        if (backgroundViewId != -1) {
            mBackgroundFrame.addView(inflater.inflate(backgroundViewId, mBackgroundFrame, false), 0);
        }

        // The foreground frame is made visible only when a single id or an id array is given; if
        // both are, the single view is added first.
        if (foregroundViewId != -1) {
            mForegroundFrame.setVisibility(View.VISIBLE);
            mForegroundFrame.addView(inflater.inflate(foregroundViewId, mForegroundFrame, false));
        }

        if (foregroundViewIds != null) {
            mForegroundFrame.setVisibility(View.VISIBLE);
            for (int viewId : foregroundViewIds) {
                mForegroundFrame.addView(inflater.inflate(viewId, mForegroundFrame, false));
            }
        }

        // Top views are added after the base layout's children, so rootLayout draws them above the
        // scroll content.
        if (topViewId != -1) {
            rootLayout.addView(inflater.inflate(topViewId, rootLayout, false));
        }

        if (topViewIds != null) {
            for (int viewId : topViewIds) {
                rootLayout.addView(inflater.inflate(viewId, rootLayout, false));
            }
        }
    }

    /**
     * Hook for subclasses, called from every handled scroll event with a value from 0 to 100.
     */
    protected void onCardScroll(int percentage) {
        // Empty impl.
    }

    @Override
    public void onScroll(int l, int t) {
        if (mContentCardOffsetTop == 0) {
            return;
        }

        // With offset 300, t = 150 gives 50; any t at or above 300 gives 100.
        int percentage = Math.min((t * 100) / (mContentCardOffsetTop), 100);

        // 50 percent gives alpha 127; 100 percent would give 255 but is capped at 200.
        int newAlpha = Math.min(((percentage * 255) / 100), MAX_BG_ALPHA);

        mBackgroundOverlay.setBackgroundColor(Color.argb(newAlpha, 45, 45, 55));

        // check if toolbar needs to be translated
        if (t > mContentCardOffsetTop - mToolbar.getHeight()) {
            // With offset 300 and toolbar height 56, the toolbar stays in place up to t = 244; at
            // t = 300 it moves by -56, just off the top.
            mToolbar.setTranslationY(mContentCardOffsetTop - mToolbar.getHeight() - t);
        } else if (t <= mContentCardOffsetTop - mToolbar.getHeight()) {
            mToolbar.setTranslationY(0);
        } else {
            mToolbar.setTranslationY(mToolbar.getHeight());
        }

        onCardScroll(percentage);
    }

    /**
     * Scrolls to the offset minus the status bar height over 250 ms, so the card's top stops just
     * below the status bar.
     */
    protected void animateExpandCardView() {
        final ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY",
                mContentCardOffsetTop - MiscUtils.getStatusBarHeight(
                        getActivity()));
        animation.setInterpolator(AnimationHelper.DECELERATE_INTERPOLATOR);
        animation.setDuration(EXPAND_ANIMATION_DURATION_MS).start();
    }

    /**
     * Jumps without animation, stopping one action-bar height short of the offset;
     * setUpLayoutPadding uses it when ARG_DISPLAY_FULL_CONTENT is set.
     */
    protected void fullyExpandCardView() {
        scrollView.setScrollY(mContentCardOffsetTop - MiscUtils.getActionBarHeight(getActivity()));
    }

    /**
     * Returns the scroll to 0, the starting collapsed position, after the given delay.
     */
    protected void animateCollapseCardView(long delayMs) {
        final ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
        animation.setInterpolator(AnimationHelper.DECELERATE_INTERPOLATOR);
        animation.setStartDelay(delayMs);
        animation.setDuration(EXPAND_ANIMATION_DURATION_MS).start();
    }

    protected void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Layout inflated into the scroll view as the card content.
     */
    protected abstract int getCardContentLayoutId();

    protected double getPortraitBackgroundFrameHeightRatio() {
        return DEFAULT_PORTRAIT_BACKGROUND_FRAME_HEIGHT_RATIO;
    }

    protected double getPortraitCardContentVisibleTopAreaRatio() {
        return PORTRAIT_CARD_CONTENT_VISIBLE_TOP_AREA_RATIO;
    }

    /**
     * Pixels of card left visible at first, used in landscape on non-phones or when the portrait
     * ratio is 1 or more.
     */
    protected abstract int getCardContentInitialVisibleHeight();

    /**
     * Each single-id hook returns -1 and each array hook returns null to mean "add nothing".
     */
    protected int getBackgroundViewId() {
        return -1;
    }

    protected int getForegroundViewId() {
        return -1;
    }

    protected int[] getForegroundViewIds() {
        return null;
    }

    protected int getTopViewId() {
        return -1;
    }

    protected int[] getTopViewIds() {
        return null;
    }
}
