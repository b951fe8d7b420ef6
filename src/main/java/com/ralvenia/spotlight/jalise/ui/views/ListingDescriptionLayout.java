package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

/**
 * Vertical stack of description sections added to mUntranslatedText. It can collapse to the first
 * text paragraph.
 */
public class ListingDescriptionLayout extends LinearLayout {
	
	TextView mDescriptionTitle;
	
	LinearLayout mUntranslatedText;
	
	private LayoutInflater layoutInflater;
	
	private SubjectMatter mListing;

	/** Used to collapse the description section. Any section after the description will be hidden and
	 * view.setMaxLines will be set on the description. */
	private boolean isCollapsed;
	
	private boolean hideSummary;
	
	// Index of the first child in the untranslated section that is not a header
	private int firstNonHeaderChild;

	public ListingDescriptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ListingDescriptionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListingDescriptionLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.listing_description, this, true);
		mDescriptionTitle = (TextView) view.findViewById(R.id.description_title);
		mUntranslatedText = (LinearLayout) view.findViewById(R.id.untranslated_description);
	}

	/**
	 * A null or empty description adds nothing. header is a string resource id, and 0 or less
	 * means no header view.
	 */
	private void createSection(String description, int header) {
		if (!TextUtils.isEmpty(description)) {

			if (header > 0) {
				TextView textView = (TextView) layoutInflater.inflate(R.layout.listing_description_item_header, mUntranslatedText, false);
				mUntranslatedText.addView(textView);
				textView.setText(header);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
				// This must follow addView, since indexOfChild returns -1 for a view that is not
				// attached. Only a header at index 0 loses its top margin, so there is no gap
				// above the first section.
				if (mUntranslatedText.indexOfChild(textView) == 0) {
					layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
				}
				textView.setLayoutParams(layoutParams);
			}

			TextView content = (TextView) layoutInflater.inflate(R.layout.listing_description_item, mUntranslatedText, false);
			mUntranslatedText.addView(content);
			// Trimmed first, so leading or trailing whitespace does not become blank lines.
			CharSequence formattedText = MiscUtils.fromHtmlSafe(description.trim());
			content.setText(formattedText);
		}
	}

	private void setupDescription() {
		if (mListing != null) {
			// 1 assumes child 0 is a header and child 1 the first text. A summary added without a
			// header makes the text child 0.
			firstNonHeaderChild = 1;
			if (!hideSummary) {
				createSection(mListing.getDescription(), 0);
				if(!TextUtils.isEmpty(mListing.getDescription()))
					firstNonHeaderChild = 0;
			}
		}
	}

	/**
	 * @return If the description can be expanded to show additional sections.
	 */
	public boolean canExpandDescription() {
		// True when a view exists at firstNonHeaderChild. For example, a summary alone gives 1
		// child > 0. A hidden summary with no sections gives 0 > 1, which is false.
		return mUntranslatedText.getChildCount() > firstNonHeaderChild;
	}

    /**
     * Collapses/Expands the description. The layout must have a subject matter for
     * this to work (see setListing).
     */
    public void setCollapsed(boolean isCollapsed) {
        // Repeated calls with the same state do nothing. isCollapsed starts false, so a first
        // setCollapsed(false) is a no-op.
        if (this.isCollapsed != isCollapsed) {
            this.isCollapsed = isCollapsed;
            int visibility;
            int maxLines;
            if (this.isCollapsed) {
                visibility = View.GONE;
                maxLines = getResources().getInteger(R.integer.listing_details_collapse_max_lines);
            } else {
                visibility = View.VISIBLE;
                maxLines = Integer.MAX_VALUE;
            }
            final int childCount = mUntranslatedText.getChildCount();
            if (canExpandDescription()) {
                // Both item layouts are cast to TextView when added, so this cast holds.
                TextView description = (TextView)mUntranslatedText.getChildAt(firstNonHeaderChild);
                description.setMaxLines(maxLines);
            }
            // Start after the description paragraph, which is limited by max lines instead of hidden.
            for (int i = firstNonHeaderChild + 1; i < childCount; i++) {
                View child = mUntranslatedText.getChildAt(i);
                child.setVisibility(visibility);
            }
        }
    }

	public void setListing(SubjectMatter listing) {
		this.mListing = listing;
		setupDescription();
	}

	public void setListingWithNoSummary(SubjectMatter listing) {
		// This must precede setListing, because setupDescription reads it. It is
		// never reset to false.
		hideSummary = true;
		mDescriptionTitle.setVisibility(GONE);
		setListing(listing);
	}
}
