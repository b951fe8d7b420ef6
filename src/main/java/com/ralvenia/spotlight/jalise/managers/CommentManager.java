/*
 * Writes and reads comments through PCCDbSource from a lazily created singleton. Saves and
 * per-review loads run in an AsyncTask and report back on the main thread, and after a save
 * observers of the comments URI are notified. A synchronous getter returns the comments selected
 * by the USN that SyncManager holds.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SimpleCursorAdapter;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

import java.util.List;

public class CommentManager {

    private static CommentManager uniqInstance;
    private Context context;

    private CommentManager() {
        context = PCCApplication.getInstance().getApplicationContext();
    }

    public static synchronized CommentManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new CommentManager();
        }
        return uniqInstance;
    }

    /**
     * listener may be null. When present it always gets success true and the same Comment object
     * that was passed in, not a re-read copy.
     */
    public void saveToDb(final Comment comment, final OnCommentSavedListener listener) {
        new AsyncTask<Comment, Void, Comment>() {
            @Override
            protected Comment doInBackground(Comment... params) {
                Comment comment = params[0];
                PCCDbSource dbSource = PCCDbSource.getInstance();
                dbSource.saveComment(comment);

                return comment;
            }

            @Override
            protected void onPostExecute(Comment val) {
                if (listener != null) {
                    listener.onCommentsSaved(true, val);
                }

                // Notifies only after the listener has run, so content observers re-query once the
                // write has finished.
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    resolver.notifyChange(PCCDataContentProvider.COMMENTS_URI, null);
                }
            }
        }.execute(comment);
    }

    /**
     * listener must be non-null; review.getUniqueID() is read on the background thread when the
     * task runs.
     */
    public void loadFromDb(final Review review, final OnCommentLoadedListener listener) {
        new AsyncTask<Void, Void, List<Comment>>() {
            @Override
            protected List<Comment> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getCommentsForReview(review.getUniqueID());
            }

            @Override
            protected void onPostExecute(List<Comment> val) {
                listener.onCommentsLoaded(val);
            }
        }.execute();
    }

    /**
     * Runs on the calling thread and returns the comments selected by the comment USN from
     * SyncManager.
     */
    public List<Comment> getUnsycnedCommentsList() {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getCommentUSN();

        return dbSource.getComments(usn);
    }

    public interface OnCommentSavedListener {
        void onCommentsSaved(boolean success, Comment comment);
    }

    /**
     * Only the List overload is called from this class.
     */
    public interface OnCommentLoadedListener {
        void onCommentsLoaded(List<Comment> review);
        void onCommentsLoaded(SimpleCursorAdapter cursor);
    }
}
