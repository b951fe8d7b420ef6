/*
 * Shows a grid of photo reviews for one subject. The subject comes from the launching intent,
 * either through a contacts phone URI or a serialized extra. LoadReviewTask reads local photos
 * from the content provider and swaps them into the grid adapter, then sets the empty text and
 * hides the progress bar. When the network is good enough, the subject's photo reviews are also
 * fetched from the server, and a non-empty result is passed to TaskIntentService through a cache
 * key. mTask holds the current load so it can be cancelled on reload or destroy.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.PhotoGridViewAdapter;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.provider.AsyncTaskEx;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.server.ListResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UnsubPhotosFragment extends Fragment {

    private static String TAG = UnsubPhotosFragment.class.getSimpleName();

    /**
     * At most one load is tracked; loadInBackground and onDestroy cancel it and clear the field.
     */
    private LoadReviewTask mTask;
    private ProgressBar progress_bar;
    private TextView empty;
    SubjectMatter subjectMatter;

    private PhotoGridViewAdapter adapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_unsub_photos, container, false);

        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);

        LinearLayout emptyView = (LinearLayout) rootView.findViewById(android.R.id.empty);

        // Both views sit inside the layout's android.R.id.empty container; the progress bar stays
        // visible until the first load finishes.
        progress_bar = (ProgressBar) emptyView.findViewById(R.id.emptyProgress);
        empty = (TextView) emptyView.findViewById(R.id.emptyText);
        empty.setVisibility(View.GONE);

        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
            progress_bar.setIndeterminate(true);
            int color = getResources().getColor(R.color.primary);
            // Tints the spinner with the primary colour; MULTIPLY keeps the drawable's own
            // shading.
            progress_bar.getIndeterminateDrawable().setColorFilter(color,
                    PorterDuff.Mode.MULTIPLY);
        }

        Intent intent = getActivity().getIntent();

        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // Unlike managedQuery, a ContentResolver cursor belongs to the caller, so it is
                // closed once the first row's number has been read.
                Cursor cursor = getActivity().getContentResolver().query(data, null, null, null, null);
                if (cursor.moveToNext()) {
                    String phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    subjectMatter = SubjectMatterManager.getInstance().getByPhoneNumber(getActivity(), phonenumber);
                }
                cursor.close();
            } else {
                subjectMatter = (SubjectMatter) intent
                        .getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs");
            }

            // The adapter starts without a cursor and is attached before the null check below, so
            // even the empty screen has an adapter.
            adapter = new PhotoGridViewAdapter(getActivity(), null);
            gridView.setAdapter(adapter);

            // With no subject there is nothing to load, so the spinner is hidden and the empty
            // text shown at once.
            if (subjectMatter == null) {
                if (progress_bar != null) {
                    progress_bar.setVisibility(View.GONE);
                }
                empty.setVisibility(View.VISIBLE);
                return rootView;
            }

            // The local query is started before the network request, so stored photos do not wait
            // for the server.
            loadInBackground();

            if (ConnectivityReceiver.hasGoodEnoughNetworkConnection()) {
                /*
                 * Load photo reviews for the subject from the server
                 */
                final Context appContext = getActivity().getApplicationContext();
                ServerFunctionality serverInterface = CommonStuff
                        .startServerInterface();

                // The callback only logs the outcome or requests a sync; it does not touch the
                // grid.
                serverInterface.getSubjectMatterPhoto(this.subjectMatter.getUniqueID(),
                        new Callback<ListResponse<Review>>() {

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                Crashlytics.logException(retrofitError);
                                Log.e("Spotlight Log: ", TAG
                                        + "> getReviewForSubject> failed "
                                        + retrofitError.getMessage());
                            }

                            @Override
                            public void success(ListResponse<Review> reviewListResponse, Response response) {
                                Log.d("Spotlight Log: ", TAG
                                        + "> getReviewForSubject> inserted successfully");

                                // A null or empty list is ignored, so no sync is requested when
                                // the server returns no photos.
                                if (reviewListResponse != null && reviewListResponse.getReturnedData() != null && reviewListResponse.getReturnedData().size() > 0) {

                                    Bundle bundle = new Bundle();

                                    bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE",
                                            32);

                                    // The response goes into the shared cache and only its key
                                    // travels in the bundle.
                                    long key = PCCCommonCache.put(reviewListResponse);

                                    bundle.putLong("com.ralvenia.spotlight.jalise.intent.MANY_REVIEWS", key);

                                    // Uses the application context captured before the request,
                                    // which stays valid even if the fragment's activity is gone
                                    // when the reply arrives.
                                    TaskIntentService.requestSync(appContext, bundle);

                                }

                            }
                        });
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDestroy() {
        // Stops any pending load and detaches the adapter's cursor before the fragment goes away.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    /**
     * Cancels any earlier load first, so two results cannot both swap the adapter's cursor.
     */
    private void loadInBackground() {

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        LoadReviewTask.TaskStatusObserver observer = new LoadReviewTask.TaskStatusObserver() {
            @Override
            public void onTaskFinished(Cursor c) {
                // The new cursor replaces the current one, and the row count then picks the empty
                // state: zero photos shows the empty text.
                adapter.swapCursor(c);

                if (adapter.getCount() == 0) {

                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }

                progress_bar.setVisibility(View.GONE);
            }
        };

        mTask = new LoadReviewTask(getActivity(), observer);
        mTask.execute(subjectMatter);
    }

    /**
     * Runs the photo query for one subject in doInBackground and passes the resulting cursor to
     * the observer.
     */
    public static class LoadReviewTask extends
            AsyncTaskEx<SubjectMatter, Void, Cursor> {

        Context mContext;
        TaskStatusObserver mObserver;

        LoadReviewTask(Context context, TaskStatusObserver observer) {
            mContext = context;
            mObserver = observer;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Cursor doInBackground(SubjectMatter... params) {

            // Only the first parameter is read; loadInBackground executes the task with exactly
            // one subject.
            SubjectMatter sub = params[0];

            // Selects snippets under the photos path for this subject, limited to those with
            // hasImage set to 1.
            Uri content_provider_uri = PCCDataContentProvider.REVIEW_SNIPPETS_URI.
                    buildUpon()
                    .appendPath("photos")
                    .appendQueryParameter("subject_matter_id", sub.getUniqueID())
                    .appendQueryParameter("hasImage", "1")
                    .build();

            Cursor c = mContext.getContentResolver().query(content_provider_uri,
                    null, null, null, null);

            return c;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // Passes the cursor, which may be null if the provider returns none, to the observer
            // given at construction.
            mObserver.onTaskFinished(result);
        }

        public interface TaskStatusObserver {
            public void onTaskFinished(Cursor result);
        }

    }
}
