/*
 * Shows a cached review's image full screen, with the review text laid over it and cut to a few
 * lines that end in a tappable read-more label. parseArguments takes a cache key from the
 * arguments and looks up the Review in PCCCommonCache. Only a review with an image supplies the
 * image location, text and label. setText registers a one-shot pre-draw listener that measures the
 * laid-out text and stores a shortened spannable in mEllipsizedText. Tapping the text switches
 * between full text over a dimmed backdrop and the short form. Tapping the image hides or restores
 * the text, footer and action bar, and the flags mReadMoreOn and mTextContentDisplayed decide
 * which branch a tap takes.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.fragments.base.BaseFragment;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.ui.widget.NavFooterWidget;
import com.ralvenia.spotlight.jalise.ui.widget.TouchImageView;
import com.ralvenia.spotlight.jalise.utils.TemplateFiller;

public class ImageViewerFragment extends BaseFragment {

    private static final String TAG = "ImageViewerFragment";
    private static final String FRAGMENT_TAG = "tag_image_viewer";

    /**
     * Number of characters kept before ellipsizing when the text layout is not available.
     */
    private static final int NUM_CHARACTERS_LIMIT_FOR_IMAGE_TEXT = 60;

    /**
     * Image location, copied from the resource path argument only when the cached review has an
     * image.
     */
    private String mUrl;
    private String mText;
    /**
     * Label appended after "... " in the shortened text; when it is null or empty, ellipsizeText
     * returns the text unshortened.
     */
    private String mReadMoreText;

    /**
     * Shortened form built by the pre-draw pass and put back by shrinkReadMoreSection; it stays
     * null until the first pass has run.
     */
    private Spannable mEllipsizedText;

    private TouchImageView mImageView;
    private RelativeLayout mImageDimLayout;
    private TextView mTextView;
    private NavFooterWidget mNavFooter;
    private LinearLayout mFooterContainer;

    private MenuItem mMenuItem;

    /**
     * True while the full text is expanded; both the text and image click listeners branch on it.
     */
    private boolean mReadMoreOn;
    /**
     * False while an image tap has hidden the text, footer and action bar; it starts true so the
     * first image tap hides them.
     */
    private boolean mTextContentDisplayed = true;

    /**
     * Looked up from the shared cache by key; null when the key is absent or nothing is cached
     * under it.
     */
    private Review mReview;
    private String mCacheKey;
    private String mResourcePath;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, so an attached instance is
     * reused; otherwise it builds a new one from the intent's extras, which is not added to the
     * manager here.
     */
    public static ImageViewerFragment getInstance(FragmentManager fragmentManager, int num, Intent i) {

        ImageViewerFragment fragment = null;
        if ((fragment = (ImageViewerFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG)) == null) {
            fragment = newInstance(i);
        }
        return fragment;
    }

    /**
     * Tap on the text expands it when collapsed and collapses it when expanded.
     */
    private View.OnClickListener getReadMoreTextOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mReadMoreOn) {
                    Log.v(TAG, "getReadMoreTextOnClick: expanding read more");
                    expandReadMoreSection();
                } else {
                    Log.v(TAG, "getReadMoreTextOnClick: shrinking read more text");
                    shrinkReadMoreSection();
                }
            }
        };
    }

    /**
     * Runs after layout, when line counts are known, and turns the full text into the shortened
     * form that fits the line limit.
     */
    private ViewTreeObserver.OnPreDrawListener getTextViewOnPreDrawListener() {
        return new ViewTreeObserver.OnPreDrawListener() {
            /**
             * Callback used to start a predraw pass.
             * This is called after a layout has been calculated.
             *
             * @return true to continue with the current draw pass, false to cancel the current
             * draw pass and schedule another one
             */
            @Override
            public boolean onPreDraw() {
                if (mTextView != null) {
                    if (mTextView.getViewTreeObserver() != null) {
                        // Removes itself first, so each registration measures only once.
                        mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    if (mText != null) {
                        // The full text is set before measuring, so getLineCount reflects the
                        // whole text rather than an earlier shortened one.
                        mTextView.setText(mText);
                        int numLinesToBeUsedForEllipsization = 2;
                        int totalLines = mTextView.getLineCount();

                        // Landscape allows one line and portrait two.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            numLinesToBeUsedForEllipsization = 1;
                        }

                        // When the text already fits, the stored short form is the full text and
                        // the tap listener is dropped, so no read-more toggle is offered.
                        if (totalLines <= numLinesToBeUsedForEllipsization) {
                            setEllipsizedText(new SpannableString(mText));
                            mTextView.setOnClickListener(null);
                        } else {
                            // Fallback budget, used when the view has no layout yet.
                            int numCharsThatMatchTheNumLinesCriteria = NUM_CHARACTERS_LIMIT_FOR_IMAGE_TEXT;
                            String textString = "";
                            if (mTextView.getText() != null) {
                                textString = mTextView.getText().toString();
                            }
                            if (mTextView.getLayout() != null) {
                                // getLineEnd(limit - 1) is the character offset just after the
                                // last allowed line; for example, two lines ending at offset 84
                                // give a budget of 84 characters, label included.
                                numCharsThatMatchTheNumLinesCriteria =
                                        mTextView.getLayout().getLineEnd(numLinesToBeUsedForEllipsization - 1);
                            }

                            setEllipsizedText(ellipsizeText(textString,
                                    numCharsThatMatchTheNumLinesCriteria));

                            // Only swaps the displayed text while collapsed, so an expanded view
                            // measured again after rotation keeps its full text.
                            if (!mReadMoreOn && !TextUtils.isEmpty(mEllipsizedText)) {
                                mTextView.setText(mEllipsizedText);
                            }
                        }
                    }
                }
                // Returning false cancels this frame so the next draw shows the changed text.
                return false;
            }
        };
    }

    /**
     * Passes the intent's extras through as arguments, using an empty Bundle when there are none,
     * so the arguments are never null.
     */
    public static ImageViewerFragment newInstance(Intent i) {
        ImageViewerFragment fragment = new ImageViewerFragment();

        Bundle args = i.getExtras();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);

        return fragment;
    }

    private void setupFooter() {
        // Without a review that has an image, the footer is hidden.
        if (mReview == null || !mReview.getHasImage()) {
            mFooterContainer.setVisibility(View.GONE);
        } else {
            if (mFooterContainer != null) {
                mFooterContainer.setVisibility(View.VISIBLE);
                // Clears old children before adding a fresh NavFooterWidget, so repeated calls
                // never stack footers.
                mFooterContainer.removeAllViews();
                mNavFooter = new NavFooterWidget(getActivity());
                mFooterContainer.addView(mNavFooter);
                mNavFooter.configure(getActivity(), mReview);
            }
        }
    }

    /**
     * Shortens the text to be displayed in the textView along with interactive {@link #mReadMoreText}.
     */
    protected Spannable ellipsizeText(String text, int allowedChars) {
        Spannable ellipsizedText = null;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(mReadMoreText)) {
            // Takes the "... " and label lengths off the budget and clamps at zero; for example,
            // 84 with label "Read more" (9) keeps 84 - 13 = 71 characters of text.
            allowedChars = Math.max(0, allowedChars - ("... ".length() + mReadMoreText.length()));
            // In that example the label spans offsets 75 to 84, just after the 71 kept characters
            // and the four-character "... ".
            int beforeSpanStart = allowedChars + "... ".length();
            int beforeSpanEnd = beforeSpanStart + mReadMoreText.length();

            SpannableStringBuilder builder = new SpannableStringBuilder(text.substring(0, allowedChars));
            builder.append("... ");
            builder.append(mReadMoreText);
            builder.setSpan(new ForegroundColorSpan(Color.GRAY), beforeSpanStart, beforeSpanEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // relative size span is set to reduce the size of the text.
            builder.setSpan(new RelativeSizeSpan(0.85f), beforeSpanStart, beforeSpanEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ellipsizedText = builder;
        } else {
            // An empty text or label yields the text as is, with no suffix or spans.
            ellipsizedText = new SpannableString(text);
        }

        return ellipsizedText;
    }

    protected void expandReadMoreSection() {
        Log.v(TAG, "expandReadMoreSection called");
        // Shows the full text with no line cap and a transparent background, and makes the dim
        // layer behind it visible.
        mTextView.setText(mText);
        mTextView.setMaxLines(Integer.MAX_VALUE);
        mTextView.setBackgroundResource(R.drawable.transparent);
        mImageDimLayout.setVisibility(View.VISIBLE);
        mReadMoreOn = true;
    }

    protected View.OnClickListener getImageViewOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the text is visible and collapsed, the tap hides the text, footer, dim
                // layer and action bar.
                if (mTextContentDisplayed && !mReadMoreOn) {
                    Log.v(TAG, "ImageView clicked: hiding the texts on screen");
                    mTextView.setVisibility(View.GONE);
                    mFooterContainer.setVisibility(View.GONE);
                    mImageDimLayout.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.hide();
                        }
                    }
                    mTextContentDisplayed = false;
                } else {
                    // When the text is visible but expanded, the tap only collapses it.
                    if (mTextContentDisplayed) {
                        shrinkReadMoreSection();
                    } else {
                        Log.v(TAG, "ImageView clicked: showing the texts back on screen");
                        shrinkReadMoreSection();
                        // The text view comes back only if it has something to show.
                        if (!TextUtils.isEmpty(mTextView.getText())) {
                            mTextView.setVisibility(View.VISIBLE);
                        }
                        // The footer comes back under the same review-has-image rule that
                        // setupFooter uses.
                        if (mReview != null && mReview.getHasImage()) {
                            mFooterContainer.setVisibility(View.VISIBLE);
                        }
                        if (getActivity() != null) {
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.show();
                            }
                        }
                        mTextContentDisplayed = true;
                    }
                }
            }
        };
    }

    protected String getText() {
        String returnText = null;
        if (mText != null) {
            returnText = mText;
        }
        return returnText;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Registers the pre-draw listener again, so the short form is measured anew for the new
        // width and the one-line or two-line limit.
        if (mTextView != null && mTextView.getViewTreeObserver() != null) {
            mTextView.getViewTreeObserver().addOnPreDrawListener(getTextViewOnPreDrawListener());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_viewer, container, false);

        mImageView = (TouchImageView) rootView.findViewById(R.id.img_view_full);
        mImageView.setClickable(true);
        mImageView.setFocusable(true);
        // Image taps drive the hide/show/collapse cycle in getImageViewOnClickListener.
        mImageView.setOnClickListener(getImageViewOnClickListener());
        mImageDimLayout = (RelativeLayout) rootView.findViewById(R.id.img_view_dim_screen);
        mTextView = (TextView) rootView.findViewById(R.id.img_view_text);
        // Called after mTextView is bound, so a non-empty mText gets its pre-draw listener and tap
        // handler.
        setText(mText);
        mFooterContainer = (LinearLayout) rootView.findViewById(R.id.img_view_nav_bar);

        // The footer container must be bound before setupFooter runs.
        setupFooter();

        TemplateFiller.setImageIfNonEmpty(mUrl, mImageView, getActivity(), false);
        return rootView;
    }

    @Override
    protected void parseArguments(Bundle args) {
        if (args != null) {
            mResourcePath = args.getString("com.ralvenia.spotlight.jalise.intent.RESOURCE_PATH");
            mCacheKey = args.getString("com.ralvenia.spotlight.jalise.intent.EXTRA_CACHE_KEY");
            // A missing key or cache entry leaves mReview null, and the image, text and label stay
            // unset.
            mReview = (Review) PCCCommonCache.get(mCacheKey);

            if (mReview != null) {
                if (mReview.getHasImage()) {
                    mUrl = mResourcePath;
                    mText = mReview.getReviewtext();
                    mReadMoreText = mReview.getReadMoreText();
                }
            }
        }
    }

    protected void setEllipsizedText(Spannable text) {
        mEllipsizedText = text;
    }

    protected void setReadMoreText(String text) {
        mReadMoreText = text;
    }

    protected void setText(String text) {
        // Empty text neither replaces mText nor registers listeners; each non-empty call adds
        // another pre-draw listener and replaces the tap handler.
        if (!TextUtils.isEmpty(text)) {
            mText = text;
            if (mTextView != null && mTextView.getViewTreeObserver() != null) {
                mTextView.getViewTreeObserver().addOnPreDrawListener(getTextViewOnPreDrawListener());
                mTextView.setOnClickListener(getReadMoreTextOnClickListener());
            }
        }
        // Passed on to TemplateFiller even when empty.
        TemplateFiller.setTextIfNonEmpty(text, mTextView);
    }

    protected void setReview(Review review) {
        mReview = review;
    }

    protected void shrinkReadMoreSection() {
        Log.v(TAG, "shrinkReadMoreSection called");
        // Reset text with ellipsised text
        mTextView.setText(mEllipsizedText);
        mTextView.setMaxLines(2);
        mTextView.setBackgroundResource(R.drawable.image_viewer_gradient);
        mImageDimLayout.setVisibility(View.GONE);
        mReadMoreOn = false;
    }
}
