/*
 * Creates likes on reviews, stores them and reads them back through the PCCDbSource singleton.
 * Saves and per-review reads run in AsyncTasks and report to the two listener interfaces on the
 * main thread. The unsynced-list query and the has-liked check run on the caller's thread.
 * Creating a like takes its sequence number from SyncManager's like USN and bumps the review's
 * like count. It then hands the like to the async save, which afterwards notifies the likes
 * content URI.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.support.v4.widget.SimpleCursorAdapter;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class LikeManager {

    private static LikeManager uniqInstance;

    private LikeManager() {
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * build two.
     */
    public static synchronized LikeManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new LikeManager();
        }
        return uniqInstance;
    }

    /**
     * Writes the like on a background thread. Then, on the main thread, it tells the listener if
     * there is one and notifies observers of PCCDataContentProvider.LIKES_URI so cursors over
     * likes can reload. The listener always receives true.
     */
    public void saveToDb(Like like, OnLikeSavedListener listener) {
        AsyncTask<Like, Void, Void> task = new AsyncTask<Like, Void, Void>() {

            @Override
            protected Void doInBackground(Like... likes) {
                Like like = likes[0];
                PCCDbSource dbSource = PCCDbSource.getInstance();
                dbSource.saveLike(like);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener != null) {
                    listener.onLikesSaved(true);
                }
                ContentResolver resolver = PCCApplication.getAppContext().getContentResolver();
                if(resolver != null) {
                    resolver.notifyChange(PCCDataContentProvider.LIKES_URI, null);
                }
            }
        };
        task.execute(like);
    }

    /**
     * Fetches likes by the review's unique id off the main thread. The listener is called without
     * a null check, so a non-null one is required.
     */
    public void loadFromDb(final Review review, final OnLikeLoadedListener listener) {
        AsyncTask<Void, Void, List<Like>> task = new AsyncTask<Void, Void, List<Like>>() {

            @Override
            protected List<Like> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getLikesForReview(review.getUniqueID());
            }

            @Override
            protected void onPostExecute(List<Like> val) {
                listener.onLikesLoaded(val);
            }
        };
        task.execute();
    }

    /**
     * Runs on the caller's thread and passes SyncManager's current like USN to the database query.
     */
    public List<Like> getUnsycnedLikesList() {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getLikeUSN();
        return dbSource.getLikes(usn);
    }

    public Boolean hasUserLikedReview(User cu, String uniqueID) {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getLikeForReview(cu, uniqueID);
    }

    /**
     * If the current user already liked the review, the listener gets false and nothing is
     * written.
     */
    public void likeReviewIfNotLikedYet(String reviewUniqueID, final OnLikeSavedListener listener) {
        User cu = Settings.getCurrentUser();
        if (!hasUserLikedReview(cu, reviewUniqueID)) {
            Like like = new Like();
            DateTime now = DateTime.now();

            String uuid = UUID.randomUUID().toString();
            // The new like's sequence number is one above the stored like USN, so "41" gives 42. A
            // non-numeric USN makes Long.parseLong throw NumberFormatException.
            String usn = SyncManager.getInstance().getLikeUSN();
            long iusn = Long.parseLong(usn);
            iusn++;

            like.setReview_uniqueid(reviewUniqueID);
            like.setUpdateSequenceNumber(iusn);
            like.setUniqueID(uuid);
            like.setCreated_by_user_id(cu.id);
            like.setCreatedDate(now);
            like.setUpdatedDate(now);
            PCCDbSource dbSource = PCCDbSource.getInstance();
            // The review's like count is updated synchronously here, before the like row itself is
            // saved in the background.
            dbSource.updateSnippetLikeCount(reviewUniqueID);
            getInstance().saveToDb(like, listener);
        } else {
            listener.onLikesSaved(false);
        }
    }

    public interface OnLikeSavedListener {
        void onLikesSaved(boolean saved);
    }

    public interface OnLikeLoadedListener {
        void onLikesLoaded(List<Like> likes);

        void onLikesLoaded(SimpleCursorAdapter cursor);
    }
}
