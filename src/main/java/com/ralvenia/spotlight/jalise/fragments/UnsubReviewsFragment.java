/*
 * Shows the reviews stored for one subject matter in a swipe-to-refresh list, with a progress
 * spinner and an empty-state label. The subject is found either by reading a phone number from the
 * contact row named by the host intent's data URI, or from a serialized intent extra.
 * loadInBackground queries the local content provider on a LoadReviewTask and swaps the resulting
 * cursor into the adapter, and swipe-to-refresh reruns the same load. Separately, when the subject
 * is known and the network is good enough, reviews are fetched from the server and handed to a
 * sync service, without touching the list here.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.SubjectMatterCategoryViewAdapter;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.provider.AsyncTaskEx;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UnsubReviewsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

    private static String TAG = UnsubReviewsFragment.class.getSimpleName();
    private static int REVIEW_ACTIVTIY_LOADER_ID = 6534;
    private RecyclerView recyclerView;
    private SubjectMatterCategoryViewAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the load in flight so that a new load can cancel it before starting another.
     */
    private LoadReviewTask mTask;
    private SubjectMatter subjectMatter;
    /**
     * Handed to every LoadReviewTask created by loadInBackground.
     */
    private int offset;
    private TextView empty;
    private ProgressBar progress_bar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = getActivity().getLayoutInflater().inflate(R.layout.unsub_reviews_fragment, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        progress_bar = (ProgressBar) root.findViewById(R.id.progress_bar);
        empty = (TextView) root.findViewById(R.id.list_empty);

        progress_bar.setVisibility(View.VISIBLE);

        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
            progress_bar.setIndeterminate(true);
            // The spinner's indeterminate drawable is tinted with the primary colour using
            // MULTIPLY blending.
            int color = getResources().getColor(R.color.primary);
            progress_bar.getIndeterminateDrawable()
                    .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // The SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.primary, R.color.ripple, R.color.primary_dark);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Improve performance if you know that changes in content do not change the layout size of the RecyclerView.
        recyclerView.setHasFixedSize(true);

        // Set the DefaultItemAnimator and the layout manager
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reads the host activity's intent rather than fragment arguments, so this fragment
        // depends on how the activity was launched.
        Intent args = getActivity().getIntent();
        if (args != null) {
            Uri data = args.getData();

            if (data != null) {
                // The data URI is expected to point at a contact phone row, since the Phone.NUMBER
                // column is read from it; if the cursor has no row, subjectMatter stays null.
                Cursor cursor = getActivity().getContentResolver().query(data, null, null, null, null);
                if (cursor.moveToNext()) {
                    String phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Maps the contact's phone number to a known subject matter through the
                    // manager singleton.
                    subjectMatter = SubjectMatterManager.getInstance().getByPhoneNumber(getActivity(), phonenumber);
                }
                cursor.close();
            } else {
                // Without a data URI, the subject comes from the extra and is null if the extra is
                // absent.
                subjectMatter = (SubjectMatter) args.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs");
            }

            // The adapter starts with a null cursor and gets its rows when the first
            // LoadReviewTask finishes.
            adapter = new SubjectMatterCategoryViewAdapter(getActivity(), null, subjectMatter);
            recyclerView.setAdapter(adapter);
            // Runs even when subjectMatter is null; in that case loadInBackground only shows the
            // empty label.
            loadInBackground();

            //Retrieve reviews for the subject
            if (subjectMatter != null && ConnectivityReceiver.hasGoodEnoughNetworkConnection()) {
                ServerFunctionality service = CommonStuff.startServerInterface();
                // The application context is captured because the Retrofit callback can arrive
                // after the fragment has left its activity.
                final Context appContext = getActivity().getApplicationContext();
                service.getReviewForSubject(subjectMatter.getUniqueID(), new Callback<ServerResponse<Review>>() {
                    @Override
                    public void success(ServerResponse<Review> results, Response response) {
                        Log.d("Spotlight Log: ", TAG + "> getReviewForSubject> inserted successfully");
                        // Only a non-empty result list is forwarded; empty or null responses are
                        // dropped after the log line.
                        if (results != null && results.getReturnedData() != null && results.getReturnedData().size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 32);
                            // PCCCommonCache.put returns a long, and only that long travels in the
                            // bundle, not the results object itself.
                            bundle.putLong("com.ralvenia.spotlight.jalise.intent.MANY_REVIEWS", PCCCommonCache.put(results));
                            TaskIntentService.requestSync(appContext, bundle);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A failed fetch is reported to Crashlytics and logged; the list keeps
                        // whatever the local query produced.
                        Crashlytics.logException(retrofitError);
                        Log.e("Spotlight Log: ", TAG + "> getReviewForSubject> failed " + retrofitError.getMessage());
                    }
                });
            }

        }

        return root;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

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

    /**
     * Also called from onRefresh, so each swipe cancels the previous load and queries the provider
     * again.
     */
    private void loadInBackground() {
        // With no subject there is nothing to query, so the refresh indicator and spinner stop and
        // the empty label is shown.
        if (subjectMatter == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            progress_bar.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        // Cancelling before replacing keeps repeated refreshes from stacking several queries.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        LoadReviewTask.TaskStatusObserver taskcallback = new LoadReviewTask.TaskStatusObserver() {

            @Override
            public void onTaskFinished(Cursor result) {

                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // The adapter takes whatever cursor the query returned; the empty label then
                // follows the adapter's item count.
                adapter.swapCursor(result);

                if (adapter.getItemCount() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }

                progress_bar.setVisibility(View.GONE);
            }
        };
        // The activity is passed as the context used for the content resolver query.
        mTask = new LoadReviewTask(getActivity(), taskcallback, offset);
        mTask.execute(subjectMatter);
    }

    @Override
    public void onRefresh() {
        loadInBackground();
    }

    /**
     * Static, so its only link back to the fragment is the observer passed in.
     */
    public static class LoadReviewTask extends AsyncTaskEx<SubjectMatter, Void, Cursor> {

        TaskStatusObserver mObserver;
        Context mContext;
        int offset;

        LoadReviewTask(Context context, TaskStatusObserver observer, int off) {
            mContext = context;
            mObserver = observer;
            offset = off;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Cursor doInBackground(SubjectMatter... params) {
            // Only the first parameter is read; loadInBackground never executes with a null
            // subject.
            SubjectMatter subjectMatter = params[0];
            // For a subject ID, the query URI becomes the category-review base URI with a "search"
            // path segment and a subject_matter_id query parameter holding that ID.
            Uri subjectMatterReviewsForSearch = PCCDataContentProvider.CATEGORIES_FOR_SUBJECT_REVIEW_URI.buildUpon()
                    .appendPath("search")
                    .appendQueryParameter("subject_matter_id", subjectMatter.getUniqueID())
                    .build();

            return mContext.getContentResolver().query(subjectMatterReviewsForSearch, null, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // The cursor is handed to the fragment's callback, which stops refreshing and updates
            // the list.
            mObserver.onTaskFinished(result);
        }

        public interface TaskStatusObserver {
            void onTaskFinished(Cursor cursor);
        }
    }
}
