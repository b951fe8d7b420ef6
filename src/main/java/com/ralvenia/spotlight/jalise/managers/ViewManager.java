/*
 * Singleton that saves and reads ReviewView records through PCCDbSource. The private save and load
 * paths do the database work in an AsyncTask and hand the resulting list to an
 * OnReviewViewLoadedListener back on the main thread. getUnsycnedViewsList instead queries on the
 * caller's thread, passing the views marker held by SyncManager to PCCDbSource.getReviewViews.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SimpleCursorAdapter;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewView;

import java.util.List;

public class ViewManager {
    public interface OnReviewViewSavedListener {
        void onReviewViewsSaved(boolean result, List<ReviewView> reviewViews);
    }

    public interface OnReviewViewLoadedListener {
        void onReviewViewsLoaded(SimpleCursorAdapter cursorAdapter);
        /**
         * The save and load paths here call only this List overload.
         */
        void onReviewViewsLoaded(List<ReviewView> reviewViews);
    }

    private static ViewManager uniqInstance;
    private Context context;

    private ViewManager() {
        context = PCCApplication.getInstance().getApplicationContext();
    }

    public synchronized static ViewManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new ViewManager();
        }
        return uniqInstance;
    }

    /**
     * After saving, it re-reads every view with the same review id, so the listener gets the full
     * list including the new view. A null listener is allowed and simply skipped.
     */
    private void saveToDb(final ReviewView view, final ViewManager.OnReviewViewLoadedListener listener) {
        new AsyncTask<ReviewView, Void, List<ReviewView>>() {
            @Override
            protected List<ReviewView> doInBackground(ReviewView... params) {
                ReviewView view = params[0];
                PCCDbSource dbSource = PCCDbSource.getInstance();
                dbSource.saveView(view);

                return dbSource.getViewsForReview(view.getReview_uniqueid());
            }

            @Override
            protected void onPostExecute(List<ReviewView> val) {
                if (listener != null) {
                    listener.onReviewViewsLoaded(val);
                }
            }
        }.execute(view);
    }

    /**
     * Looks up views by review.getUniqueID() in the background and passes the list to the listener
     * on the main thread.
     */
    private void loadFromDb(final Review review, final ViewManager.OnReviewViewLoadedListener listener) {
        new AsyncTask<Void, Void, List<ReviewView>>() {
            @Override
            protected List<ReviewView> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();

                return dbSource.getViewsForReview(review.getUniqueID());
            }

            @Override
            protected void onPostExecute(List<ReviewView> val) {
                listener.onReviewViewsLoaded(val);
            }
        }.execute();
    }

    /**
     * Runs the marker lookup and the query synchronously, so it blocks the calling thread for the
     * database work.
     */
    public List<ReviewView> getUnsycnedViewsList() {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        String USN = SyncManager.getInstance().getViewUSN();
        return dbSource.getReviewViews(USN);
    }
}
