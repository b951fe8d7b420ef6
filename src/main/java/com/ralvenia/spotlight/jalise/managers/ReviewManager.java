/*
 * Manages reviews and review requests as a singleton in front of PCCDbSource. Saves run on an
 * AsyncTask: the database write happens in doInBackground, then onPostExecute calls the optional
 * listener and notifies a content-provider URI so observers of that URI can reload. Paged loads
 * also run in the background and pass the ReviewsResult's list and total count to a listener on
 * the main thread. The remaining reads, such as category summaries and unsynced lists keyed by
 * SyncManager's update sequence numbers, run on the caller's thread. getFromCache keeps reviews it
 * has read in an in-memory map.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

import java.util.HashMap;
import java.util.List;

public class ReviewManager {

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static ReviewManager uniqInstance;
    /**
     * Taken from PCCApplication when the instance is built, so it holds the application context
     * and not any caller's context.
     */
    private Context context;
    /**
     * Maps a review id to the Review read for it. Only getFromCache fills it, and nothing in this
     * class removes entries, so a cached review does not show later database changes. It is a
     * plain HashMap with no locking.
     */
    HashMap<String, Review> bcache= new HashMap<String, Review>();

    private ReviewManager() {
        super();
        context = PCCApplication.getInstance().getApplicationContext();
    }

    /**
     * synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized ReviewManager getInstance() {
        if(uniqInstance == null)
            uniqInstance = new ReviewManager();

        return uniqInstance;
    }

    public interface OnReviewProcessedListener {
        void onReviewsProcessed(final boolean reviewsProcessed);
    }

    public interface OnReviewRequestSavedListener {
        void onReviewRequestSaved(final boolean reviewsRequestsProcessed);
    }

    /**
     * Writes the review on a background thread. The listener may be null. When set, it always
     * receives true, because the background step returns no status to check. The content-change
     * notification is sent after the listener returns.
     */
    public void saveToDb(final Review r, final OnReviewProcessedListener listener) {

        new AsyncTask<Review, Void, Void>() {
            @Override
            protected Void doInBackground(Review... reviews) {
                // The single review passed to execute below, which is the same object as the outer
                // parameter r.
                Review r = reviews[0];
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                afyabanddb.saveReview(r);
                return null;
            }

            @Override
            protected void onPostExecute(Void val) {
                if(listener != null) {
                    listener.onReviewsProcessed(true);
                }

                // Notifying REVIEWS_URI tells cursors and observers registered on that URI that
                // the review data changed.
                ContentResolver resolver = PCCApplication.getAppContext().getContentResolver();
                if(resolver != null)
                    resolver.notifyChange(PCCDataContentProvider.REVIEWS_URI, null);
            }
        }.execute(r);
    }

    public interface OnReviewLoadedListener {
        void onReviewsLoaded(final List<Review> subjectMatters, int totalItems);
    }

    /**
     * Loads one page of all reviews, where offset picks the page inside PCCDbSource. The listener
     * is required. val is used without a null check, so this relies on getAllReviews always
     * returning a result object.
     */
    public void getReviews(final OnReviewLoadedListener listener, final int offset) {
        new AsyncTask<Void, Void, ReviewsResult>() {
            @Override
            protected ReviewsResult doInBackground(Void... params) {
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                return afyabanddb.getAllReviews(offset);
            }

            @Override
            protected void onPostExecute(ReviewsResult val) {
                listener.onReviewsLoaded(val.reviews, val.total_items);
            }
        }.execute();
    }

    /**
     * Works the same as the paged getReviews, but only returns reviews from getReviewsByUser for
     * the given user id.
     */
    public void getReviewsByUserID(final String userid, final OnReviewLoadedListener listener, final int offset) {
        new AsyncTask<Void, Void, ReviewsResult>() {
            @Override
            protected ReviewsResult doInBackground(Void... params) {
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                return afyabanddb.getReviewsByUser(userid, offset);
            }

            @Override
            protected void onPostExecute(ReviewsResult val) {
                listener.onReviewsLoaded(val.reviews, val.total_items);
            }
        }.execute();
    }

    /**
     * Loads one page of reviews for a single subject matter, passing its id and the offset to
     * PCCDbSource. The listener and result rules are the same as in the other paged loads.
     */
    public void getReviews(final String subjectMatterID, final OnReviewLoadedListener listener, final  int offset) {
        new AsyncTask<Void, Void, ReviewsResult>() {
            @Override
            protected ReviewsResult doInBackground(Void... params) {
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                return afyabanddb.getReviewsForSubjectMatter(subjectMatterID, offset);
            }

            @Override
            protected void onPostExecute(ReviewsResult val) {
                listener.onReviewsLoaded(val.reviews, val.total_items);
            }
        }.execute();
    }

    /**
     * Runs the query on the calling thread and returns its list directly, with no listener and no
     * paging.
     */
    public List<Review> getReviews(final String subjectMatterID, final String categoryID) {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        return afyabanddb.getReviewsForSubjectMatterAndCategory(subjectMatterID, categoryID);
    }

    /**
     * Reads the current review update sequence number from SyncManager and returns the reviews
     * that PCCDbSource's getAllReviewsForUSN selects for it, on the calling thread.
     */
    public List<Review> getUnsycnedReviewList() {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getReviewUSN();
        return afyabanddb.getAllReviewsForUSN(usn);
    }

    /**
     * Uses the separate FM review-request sequence number from SyncManager to pick which review
     * requests to return.
     */
    public List<ReviewRequest> getUnsycnedMyReviewRequestsList() {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getReviewRequestFMUSN();
        return afyabanddb.getReviewRequests(usn);
    }

    /**
     * Looks up by the subject matter's unique id, so a null subjectMatter throws a
     * NullPointerException before any query runs.
     */
    public List<CategoryReview> getReviewCategoriesForSubjectMatter(final SubjectMatter subjectMatter) {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        return afyabanddb.getReviewCategoriesForSubjectMatter(subjectMatter.getUniqueID());
    }

    /**
     * Queries by the category's unique id on the calling thread; a null category fails the same
     * way as a null subject matter above.
     */
    public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForCategory(final Category category) {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        return afyabanddb.getReviewCategoriesForCategory(category.getUniqueID());
    }

    public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForAll() {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        return afyabanddb.getReviewCategoriesForAll();
    }

    public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForWithOutLoc() {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        return afyabanddb.getReviewCategoriesForWithOutLoc();
    }

    /**
     * Stores an FM review request in the background. The optional listener receives true, and
     * observers of REVIEWS_REQUEST_FM_URI are notified.
     */
    public void saveFMReviewRequestToDb(final ReviewRequest r, final OnReviewRequestSavedListener listener) {

        new AsyncTask<ReviewRequest, Void, Void>() {
            @Override
            protected Void doInBackground(ReviewRequest... reviews) {
                ReviewRequest r = reviews[0];
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                afyabanddb.saveFMReviewRequest(r);
                return null;
            }

            @Override
            protected void onPostExecute(Void val) {
                if(listener != null) {
                    listener.onReviewRequestSaved(true);
                }

                ContentResolver resolver = PCCApplication.getAppContext().getContentResolver();
                if(resolver != null)
                    resolver.notifyChange(PCCDataContentProvider.REVIEWS_REQUEST_FM_URI, null);
            }
        }.execute(r);
    }

    /**
     * Stores the request through saveTMReviewRequest. The completion steps are the same as in
     * saveFMReviewRequestToDb, including which URI is notified.
     */
    public void saveTMReviewRequestToDb(final ReviewRequest r, final OnReviewRequestSavedListener listener) {

        new AsyncTask<ReviewRequest, Void, Void>() {
            @Override
            protected Void doInBackground(ReviewRequest... reviews) {
                ReviewRequest r = reviews[0];
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                afyabanddb.saveTMReviewRequest(r);
                return null;
            }

            @Override
            protected void onPostExecute(Void val) {
                if(listener != null) {
                    listener.onReviewRequestSaved(true);
                }

                ContentResolver resolver = PCCApplication.getAppContext().getContentResolver();
                if(resolver != null)
                    resolver.notifyChange(PCCDataContentProvider.REVIEWS_REQUEST_FM_URI, null);
            }
        }.execute(r);
    }

    /**
     * On a hit it returns the cached review without touching the database. On a miss it reads from
     * PCCDbSource on the calling thread and caches only a non-null result, so an unknown id is
     * queried again on every call. For example, the first call for id "r1" queries and stores; a
     * second call for "r1" returns the stored object.
     */
    public Review getFromCache(String review_id) {
        Review su = null;
        if (bcache.containsKey(review_id))
            return  bcache.get(review_id);
        else {
            final PCCDbSource afyabanddb = PCCDbSource.getInstance();
            su = afyabanddb.getReviewByReviewID(review_id);
            if (su != null) {
                bcache.put(review_id, su);
            }
            return su;
        }
    }
}
