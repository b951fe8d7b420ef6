package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.ralvenia.spotlight.jalise.R;

/**
 * List with an empty spacer header at position 0 and a footer that switches between loading,
 * tap-to-load-more and hidden.
 */
public class NDLListView extends ObservableListView {

    private OnFooterListener mOnFooterListener;
    private OnHeaderListener mOnHeaderListener;

    private RelativeLayout mFooterView;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;


    public NDLListView(Context context) {
        super(context);
        init(context);
    }

    public NDLListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NDLListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Must run before setFooterToGone, because the footer fields are assigned there.
        setupViews(context);

        // The footer is not created in edit mode
        if (!isInEditMode()) {
            setFooterToGone();
        }
    }

    /**
     * Loading views
     */
    private void setupViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Empty spacer header at the top of the list
        this.addHeaderView(new View(context));

        // The footer is not created in edit mode
        if (!isInEditMode()) {

            // Get reference to container
            mFooterView = (RelativeLayout) inflater.inflate(R.layout.ndl_list_header_footer, this, false);

            mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
            mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
            // The whole footer is the click target and forwards to onFooterClicked.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFooterClicked();
                }
            });

            // Add these views to the ObservableListView
            addFooterView(mFooterView);

        }
    }


    /**
     * Called when the user clicks the footer view
     */
    public void onFooterClicked() {
        // Notify the listener
        if (mOnFooterListener != null) {
            mOnFooterListener.onFooterClicked();
        }
    }

    /**
     * Called when the user clicks the header button
     */
    public void onHeaderClicked() {
        // Notify the listener
        if (mOnHeaderListener != null) {
            mOnHeaderListener.onHeaderClicked();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * The footer methods need the footer, which is only created outside edit mode; in edit mode
     * these fields are null.
     */
    public void setFooterLoading() {
        // Show the progress indicator and its label
        mFooterViewText.setText(R.string.pull_to_refresh_refreshing_label);
        mFooterViewText.setVisibility(View.VISIBLE);
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterView.setVisibility(View.VISIBLE);
    }

    public void setFooterToGone() {
        // Set the footer to gone
        mFooterViewText.setVisibility(View.GONE);
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
    }


    public void setFooterToTapToLoadMore() {
        // Show the label and hide the progress indicator
        mFooterViewText.setText(R.string.strMore);
        mFooterViewText.setVisibility(View.VISIBLE);
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterView.setVisibility(View.VISIBLE);
    }

    /**
     * Set the listener to be called when the footer view is clicked
     * @param listener the listener to be called
     */
    public void setOnFooterListener(OnFooterListener listener) {
        this.mOnFooterListener = listener;
    }

    /**
     * Set the listener to be called when the header view is clicked
     * @param listener the listener to be called
     */
    public void setOnHeaderListener(OnHeaderListener listener) {
        this.mOnHeaderListener = listener;
    }

    /**
     * Scroll past the spacer header when the list is at the top
     */
    public void slideHeaderAway() {
        if (getFirstVisiblePosition() == 0) {
                    // Position 1 is the first row after the spacer, placed one divider height
                    // below the top.
                    setSelectionFromTop(1, getDividerHeight());
        }
    }

    /**
     * An interface for the callback when the footer view is clicked.
     */
    public interface OnFooterListener {

        public void onFooterClicked();
    }

    /**
     * Callback for header clicks that are forwarded through onHeaderClicked.
     */
    public interface OnHeaderListener {
        public void onHeaderClicked();
    }
}
