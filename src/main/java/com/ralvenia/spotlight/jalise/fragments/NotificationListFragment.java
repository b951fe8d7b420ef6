/*
 * Shows the notifications held by the app's content provider in a RecyclerView and filters them
 * live from a SearchView. onAttach stores the host activity as a ScrollListener, and onCreateView
 * then builds the list, the adapter and its search query, and starts a CursorLoader whose result
 * replaces the adapter's cursor. Scroll events go to the host activity, which is also told to
 * animate when the list returns to its top. The loader and the filter share notificationsUri and
 * sortOrder, so the full list and the search results are ordered the same way.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FilterQueryProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ScrollListener;
import com.ralvenia.spotlight.jalise.adapter.NotificationCursorAdapter;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

public class NotificationListFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Loader ID used with this fragment's support LoaderManager, so it must not clash with
     * other loader IDs in this fragment.
     */
    public static final int OUR_NOTIFICATIONS_LOADER_ID = 1909;
    private RecyclerView recyclerView;
    private NotificationCursorAdapter adapter;
    private TextView list_empty;
    private ProgressBar progress_bar;
    private ScrollListener parentScrollListener;
    private Uri notificationsUri;
    /**
     * In SQL, "seen" sorts ascending by default, so unseen rows come before seen ones, and within
     * each group the newest createdDate comes first.
     */
    private String sortOrder = "seen,createdDate desc";

    LinearLayoutManager lmanager;
    /**
     * Bounds for clamping the last scroll delta; both start at 0 and are not reassigned in this
     * class.
     */
    private float minScrollOffset = 0;
    private float maxScrollOffset = 0;
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Returns true when there is no layout manager, or when no item is visible (position -1, as
     * with an empty list), so an empty list counts as being at the top.
     */
    public static boolean isFirstItemShownOnTop(LinearLayoutManager linearLayoutManager) {
        if (linearLayoutManager != null) {
            int firstVisibleItemPosition =
                    linearLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != -1) {
                int top = linearLayoutManager.findViewByPosition(
                        firstVisibleItemPosition).getTop();
                // Both tests are needed: with item 0 visible but its top at -12 px, the list is
                // partly scrolled and this returns false.
                return (firstVisibleItemPosition == 0 && top == 0);
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        PCCApplication.getAppContext();

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        progress_bar = (ProgressBar) root.findViewById(R.id.progress_bar);
        list_empty = (TextView) root.findViewById(R.id.list_empty);
        String empty_notification_list = getResources().getString(R.string.empty_notification_list);
        list_empty.setText(empty_notification_list);

        progress_bar = (ProgressBar) root.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);

        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
            progress_bar.setIndeterminate(true);
            int primary = getResources().getColor(R.color.primary);
            progress_bar.getIndeterminateDrawable().setColorFilter(primary, PorterDuff.Mode.MULTIPLY);
        }

        // Fixed size lets RecyclerView skip relayout of the view itself when adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        // Use default animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        lmanager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lmanager);
        // The listener field is assigned at construction, before onCreateView runs, so it is
        // already set when it is registered here.
        recyclerView.addOnScrollListener(onScrollListener);

        // Content provider URI for searching notifications
        notificationsUri = PCCDataContentProvider.NOTIFICATIONS_URI.buildUpon().appendPath("search").build();

        // Setup adapter
        adapter = new NotificationCursorAdapter((AppCompatActivity) getActivity(), null);
        // The filter runs a separate query on the "search" URI, built from the provider's
        // notifications URI on the line above; it does not go through the loader.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Wrapping the text in % makes LIKE match it anywhere in the field; "ali" gives
                // "%ali%", which matches "Natalia".
                String name = "%" + constraint.toString() + "%";
                String selection = "fromName LIKE ? OR messageText LIKE ?";
                // The same pattern is bound to both placeholders, so a match in either the sender
                // name or the message text keeps the row.
                return (PCCApplication.getAppContext().getContentResolver()).query(notificationsUri, null, selection, new String[]{name, name}, sortOrder);
            }
        });

        // Always set adapters after the adapter is setup
        recyclerView.setAdapter(adapter);

        // Load the existing notifications
        getLoaderManager().initLoader(OUR_NOTIFICATIONS_LOADER_ID, new Bundle(), existingNotificationsLoader);

        // The list is filled later, when the loader delivers its first cursor.
        return root;
    }

    /**
     * The loader runs the unfiltered query; filtered results come only from the
     * FilterQueryProvider.
     */
    private LoaderManager.LoaderCallbacks<Cursor> existingNotificationsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No projection or selection, so every column of every notification comes back, in the
            // same order as the search results. The Bundle passed to initLoader is not read here.
            return new CursorLoader(
                    PCCApplication.getAppContext(),
                    notificationsUri,
                    null,
                    null,
                    null,
                    sortOrder
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // swapCursor hands back the old cursor rather than closing it. The loader still owns
            // the cursor it delivered.
            adapter.swapCursor(cursor);
            // Set empty notifications list
            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                list_empty.setVisibility(View.VISIBLE);
            } else {
                list_empty.setVisibility(View.GONE);
            }

            // The spinner is hidden only once data has arrived, empty or not.
            progress_bar.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.swapCursor(null);
            // After a reset the list is empty, so the spinner is shown again until the next load
            // finishes.
            progress_bar.setVisibility(View.VISIBLE);

        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke re-runs the filter query. Returning false leaves SearchView's own
        // handling in place.
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ScrollListener; otherwise this cast throws
        // ClassCastException as soon as the fragment is attached.
        parentScrollListener = (ScrollListener) activity;
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        float scrollOffset;
        private int scrollState;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The host is told of every state change before the top-of-list check runs.
            parentScrollListener.onScrollStateChanged(newState);
            scrollState = newState;
            // When the first item sits flush at the top, the host is asked to play its scroll
            // animation.
            if (isAtTop()) {
                parentScrollListener.animateOnScroll();
            } else if (isScrolledPastHalf()) {
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            parentScrollListener.onScrolled(dy);
            // The delta is clamped to [minScrollOffset, maxScrollOffset]; with both bounds at 0, a
            // dy of 25 or -25 becomes 0.
            scrollOffset = dy;
            int translation = scrollState;
            if (scrollOffset > maxScrollOffset) {
                scrollOffset = maxScrollOffset;
            } else if (scrollOffset < minScrollOffset) {
                scrollOffset = minScrollOffset;
            }
        }

        private boolean isScrolledPastHalf() {
            // With minScrollOffset at 0 this compares scrollOffset with 0.
            return scrollOffset > minScrollOffset / 2;
        }

        private boolean isAtTop() {
            return isFirstItemShownOnTop(lmanager);
        }
    };



}
