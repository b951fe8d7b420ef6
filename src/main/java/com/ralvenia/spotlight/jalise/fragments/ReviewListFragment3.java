/*
 * Shows review snippets from the app's content provider in a RecyclerView, ten rows per page, with
 * swipe-to-refresh and an empty-state label. A CursorLoader on the activity's LoaderManager asks
 * for the path search/{offset}/10. onLoadFinished either replaces the adapter's cursor for the
 * first page or appends a later page by merging copies of the old and new rows. The offset field
 * is shared by the loader callbacks, the refresh handler and the paging helpers. It must be set
 * before the loader restarts, because onCreateLoader reads it into the URI.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.ReviewSnippetRecyclerViewAdapter2;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.ui.widget.InfiniteScrollListenerForRecyclerView;

import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

public class ReviewListFragment3 extends Fragment implements
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

    /**
     * Loader id shared by initLoader, restartLoader and destroyLoader, so all three act on the
     * same loader.
     */
    private static int REVIEW_ACTIVTIY_LOADER_ID = 654;
    private RecyclerView list;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Used as the CursorLoader sort order: ascending review_rank, then newest updateDate first
     * within equal ranks, since desc applies only to the column it follows.
     */
    private static String sortOrder = "review_rank,updateDate desc";
    private ProgressBar progress_bar;
    private TextView empty;
    private ReviewSnippetRecyclerViewAdapter2 listAdapter;
    /**
     * Row offset of the last requested page, stepped in tens; 0 means the first page.
     */
    private int offset;
    LinearLayoutManager lmanager;

    /**
     * The cursor the adapter currently shows; after appended pages it is a MergeCursor of every
     * loaded row and the base the next page is merged onto.
     */
    private Cursor oldCursor;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_reviews_2, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary,
                R.color.ripple,
                R.color.primary_dark);
        list = (RecyclerView) root.findViewById(android.R.id.list);
        lmanager = new LinearLayoutManager(getActivity());
        list.setHasFixedSize(true);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setLayoutManager(lmanager);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        InfiniteScrollListenerForRecyclerView listener;
        listener = new InfiniteScrollListenerForRecyclerView(lmanager, 5) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
            }
        };
        list.addOnScrollListener(listener);

        empty = (TextView) root.findViewById(android.R.id.empty);
        String no_reviews = getResources().getString(R.string.no_reviews);
        empty.setText(no_reviews);
        empty.setVisibility(View.GONE);

        progress_bar = (ProgressBar) root.findViewById(R.id.progress_bar);
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
            progress_bar.setIndeterminate(true);
            // Tints the indeterminate spinner with the primary colour; MULTIPLY keeps the
            // drawable's alpha and shading.
            int primary = getResources().getColor(R.color.primary);

            progress_bar.getIndeterminateDrawable().setColorFilter(primary,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        progress_bar.setVisibility(View.VISIBLE);

        // The adapter starts with no cursor, and rows arrive through swapCursor in onLoadFinished.
        // It is wrapped twice, so items fade in and slide up from the bottom with an overshoot
        // over 1000 ms.
        listAdapter = new ReviewSnippetRecyclerViewAdapter2(getActivity(), null);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(listAdapter);
        SlideInBottomAnimationAdapter scaleAdapter = new SlideInBottomAnimationAdapter(alphaAdapter);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        scaleAdapter.setDuration(1000);

        offset = 0;
        list.setAdapter(scaleAdapter);


        // initLoader reuses a loader already registered under this id in the activity's
        // LoaderManager, along with its last result, so recreating the view does not refetch by
        // itself.
        getActivity().getSupportLoaderManager().initLoader(REVIEW_ACTIVTIY_LOADER_ID, new Bundle(), reviewActivityLoader);

        return root;
    }


    /**
     * Shows name, then colours and italicises each match of searchTerm. Matches are looked up in
     * the lowercased name with the lowercased term. A null or empty term leaves the text plain.
     */
    public void setAndHighlight(TextView view, String name, String searchTerm) {
        view.setText( name );
        if( searchTerm == null || searchTerm.isEmpty() ) {
            return;
        }
        searchTerm = searchTerm.toLowerCase();
        String ln_name = name.toLowerCase();

        int startPos = 0;
        // Example: name "Cafe cafe" with term "CAF" gives the lowercased term "caf", found at 0
        // and again at 5.
        int startIndex = ln_name.indexOf(searchTerm,startPos);
        int spanColor = PCCApplication.getAppContext().getResources().getColor(R.color.primary);

        while( startIndex >= 0 ) {
            // Built from the view's current text, which keeps spans from earlier passes, so each
            // pass adds one highlight to those before it.
            final SpannableStringBuilder sb = new SpannableStringBuilder( view.getText() );

            if( startPos >= ln_name.length() ) {
                return;
            }

// Span to set text color to the primary color
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan( spanColor );

// Span to make text italic
            final StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);

// Set the text color for the matched characters
            sb.setSpan(colorSpan, startIndex, startIndex + searchTerm.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

// make them also italic
            sb.setSpan(italicSpan, startIndex, startIndex + searchTerm.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            view.setText( sb );
            // Resumes after this match. In the example, 0 + 3 = 3 and indexOf finds 5; then 5 + 3
            // = 8 finds nothing, leaving [0,3) and [5,8) highlighted. Matches never overlap.
            startPos = searchTerm.length() + startIndex;
            startIndex = ln_name.indexOf(searchTerm,startPos);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> reviewActivityLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        boolean busy = false;

        public boolean isBusy() {
            return busy;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Shows the refresh indicator for every load, including loads not started by a swipe.
            if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            // Paging lives in the path: an offset of 20 gives a URI ending in search/20/10.
            Uri uri = PCCDataContentProvider.REVIEW_SNIPPETS_URI
                    .buildUpon()
                    .appendPath("search")
                    .appendPath(String.valueOf(offset))
                    .appendPath(String.valueOf(10))
                    .build();
            return new CursorLoader(PCCApplication.getAppContext(), uri, null, null, null, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // Replaces instead of merging when this is the first page or nothing usable was loaded
            // before. moveToFirst here also repositions the old cursor.
            if( offset == 0 || oldCursor == null || !oldCursor.moveToFirst() || oldCursor.getCount() == 0 ) {
                oldCursor = cursor;
                listAdapter.swapCursor(oldCursor);
            } else {
                Cursor[] cursorArray = new Cursor[2];
                // Both sides are copied into in-memory cursors, so the merged list stays readable
                // after the CursorLoader closes a cursor it delivered earlier. The copies grow
                // with every loaded row.
                cursorArray[0] = copyCursor(oldCursor);
                cursorArray[1] = copyCursor(cursor);

                MergeCursor mergeCursor = new MergeCursor(cursorArray);
                oldCursor = mergeCursor;
                listAdapter.swapCursor(mergeCursor);
            }

            // An empty later page rolls the offset back, e.g. 30 to 20, so the next append asks
            // for that page again instead of moving further past the end.
            if ( offset > 0 && (!cursor.moveToFirst() || cursor.getCount() == 0) ) {
                offset = offset - 10;
            }

            // Checks the accumulated rows, not the latest page, so an empty appended page does not
            // bring up the empty label.
            if (oldCursor.getCount() == 0) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
            }
            progress_bar.setVisibility(View.GONE);

            busy = false;
        }


        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            listAdapter.swapCursor(null);
            progress_bar.setVisibility(View.VISIBLE);
        }
    };

    public void onClick(View v) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        // The loader belongs to the activity's LoaderManager, so without this call it would
        // outlive the fragment.
        getActivity().getSupportLoaderManager().destroyLoader(REVIEW_ACTIVTIY_LOADER_ID);
        super.onDestroy();
    }

    /**
     * Copies every row of source into a MatrixCursor with the same columns, reading each cell by
     * its reported type: integers as long, floats as double, blobs as byte arrays, nulls as null,
     * anything else as a string. It moves the source's position, and an empty source yields an
     * empty copy that keeps the columns.
     */
    private static Cursor copyCursor(Cursor source) {
        String[] columns = source.getColumnNames();
        MatrixCursor copy = new MatrixCursor(columns, source.getCount());
        if (source.moveToFirst()) {
            do {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (source.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row[i] = source.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: row[i] = source.getDouble(i); break;
                        case Cursor.FIELD_TYPE_BLOB: row[i] = source.getBlob(i); break;
                        case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                        default: row[i] = source.getString(i);
                    }
                }
                copy.addRow(row);
            } while (source.moveToNext());
        }
        return copy;
    }

    private void loadInBackground() {
        // Restarts with the offset unchanged, so a non-zero offset fetches that page again and
        // merges it onto the shown rows.
        getActivity().getSupportLoaderManager().restartLoader(REVIEW_ACTIVTIY_LOADER_ID, new Bundle(), reviewActivityLoader);

    }

    private void appendBeforeToReviewsFeed() {
        // Advances to the next ten rows before restarting, because onCreateLoader reads the
        // offset; the result is then merged onto the rows already shown.
        offset += 10;

        getActivity().getSupportLoaderManager().restartLoader(REVIEW_ACTIVTIY_LOADER_ID, new Bundle(), reviewActivityLoader);

    }

    @Override
    public void onRefresh() {
        // Returns to the first page, so onLoadFinished replaces the list instead of appending.
        offset = 0;
        getActivity().getSupportLoaderManager().restartLoader(REVIEW_ACTIVTIY_LOADER_ID, new Bundle(), reviewActivityLoader);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
