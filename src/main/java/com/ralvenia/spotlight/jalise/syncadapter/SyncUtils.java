/*
 * Turns a sync request Bundle into calls on the local content provider. callProviderMethod reads
 * an integer sync type from the extras and hands the same Bundle to one helper. Each helper reads
 * its own extras, often a long key that it looks up in PCCCommonCache to get a model object the
 * caller stored there, and then calls one or more provider methods in a fixed order. Every helper
 * gets the provider again through getContentProvider, and any IOException from the provider goes
 * up to whoever called callProviderMethod.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;

import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

import java.io.IOException;

/*
 *
 * Collection of helper methods
 * 
 */
public class SyncUtils
{   

    /**
     * Return PCCDataContentProvider instance
     *
     * 
     */
    public static PCCDataContentProvider getContentProvider(Context context) {
    	// The provider must be registered under this authority and must run in this process.
    	// getLocalContentProvider hands back the in-process provider object, and the cast exposes
    	// its own methods for direct calls.
    	ContentProviderClient client = context.getContentResolver().
                acquireContentProviderClient(
                "com.ralvenia.spotlight.jalise.provider");
    	PCCDataContentProvider provider = (PCCDataContentProvider)client.getLocalContentProvider();
    	// The client is only used to reach the local provider instance, so it is released before
    	// the provider is returned.
    	client.release();
    	return provider;
    }
  
    /**
     * A Bundle without SYNC_TYPE yields -1, which matches no case, so the call does nothing. For
     * example, SYNC_TYPE 28 routes to callSaveReview, which reads SINGLE_REVIEW_OBJECT from the
     * same Bundle.
     */
    public static void callProviderMethod(Context context, Bundle extras) throws IOException {
    	// Dispatch on the numeric sync type; unknown types do nothing
    	switch (extras.getInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE",-1))
    	{
	    	// Cases 7 through 12 only run provider sync methods and read no other extras.
	    	case 12: callSyncSubjectMatters(context,extras); break;
	    	case 11: callSyncUsers(context,extras); break;
	    	case 10: callSyncCategories(context,extras); break;
    	    case 9: callSyncReviews(context,extras); break;
    	    case 8: callSyncComments(context,extras); break;
    	    case 7: callSyncLikes(context,extras); break;
    	    // Cases 33, 6, 5, 35, 28, 32, 29, 30 and 31 resolve an object from PCCCommonCache
    	    // through a long key in the extras.
    	    case 33: callSubjectMatterSave(context,extras); break;
    	    case 6: callSaveUser(context,extras); break;
    	    case 5: callCategorySave(context,extras); break;
    	    case 35: callLoginUser(context,extras); break;
    	    case 26: saveReviewFromUICurrentLoggedOnUser(context,extras); break;
    	    case 28: callSaveReview(context,extras); break;
	    	case 32: callSaveReviews(context,extras); break;
	    	case 29: callSaveNotification(context,extras); break;
	    	case 30: callSaveNotificationAsRead(context,extras); break;
	    	case 31: callDeleteNotification(context,extras); break;

    	    // Case 27 passes its text and keys straight to the provider without reading the cache.
    	    case 27: callMakeReviewRequest(context,extras); break;
    	    
   	    // Cases 2, 34, 1, 36 and 37 record a comment, view or like against a review or subject
   	    // matter key.
   	    case 2: callCommentedOnReview(context,extras); break;
   	    case 34: callViewedReview(context,extras); break;
   	    case 1: callLikedReview(context,extras); break;
   	    case 36:callViewedSubject(context,extras);break;
   	    case 37: callLikedSubject(context,extras); break;

    	    // Cases 3 and 4 only recompute snippets, for all reviews or for one review.
    	    case 3: callComputeSnippetForAllReviews(context,extras); break;
    	    case 4: callComputeSnippetForReview(context,extras); break;

    	    // Case 999 hands the full sync to the provider's own callSyncAll.
    	    case 999 : callSyncAll(context,extras); break;
    	}
    	
    }
    
    /**
     * The summary for subject matters is computed last, after all four syncs have run.
     */
    private static void callSyncSubjectMatters(Context context, Bundle extras) {
		// Sync subject matters together with their reviews and categories
		getContentProvider(context).syncSubjectMatters();
		getContentProvider(context).syncReviews();
		getContentProvider(context).syncRCategories();
		getContentProvider(context).syncSCategories();
		getContentProvider(context).computeSummaryForSubjectMatters();
    }

    private static void callSyncUsers(Context context, Bundle extras) {
		getContentProvider(context).syncUsers();
    }

    private static void callSyncCategories(Context context, Bundle extras) {
		getContentProvider(context).syncCategories();
    }


    /**
     * Snippets and then summaries are recomputed only after reviews, review categories, subject
     * matters and views have been synced.
     */
    private static void callSyncReviews(Context context, Bundle extras) {
		// Sync reviews(get new ones)
		getContentProvider(context).syncReviews();
		getContentProvider(context).syncRCategories();
		getContentProvider(context).syncSubjectMatters();
		getContentProvider(context).syncViews();
		getContentProvider(context).computeSnippetForReviews();
		getContentProvider(context).computeSummaryForSubjectMatters();
    }

    private static void callSyncComments(Context context, Bundle extras) {
		// Sync comments(get new ones)
		getContentProvider(context).syncComments();
    }
    
    private static void callSyncLikes(Context context, Bundle extras) {
		// Sync likes(get new ones)
		getContentProvider(context).syncLikes();
    }


	/**
	 * The caller must first put a SubjectMatter into PCCCommonCache under this key. A missing
	 * extra reads as 0L, and an object of another type fails the cast.
	 */
	public static void callSubjectMatterSave(Context context, Bundle extras) throws IOException {
		long subject_matter_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.NEW_SUBJECT_MATTER");
		SubjectMatter subjectMatter = (SubjectMatter) PCCCommonCache.get(subject_matter_key);
		getContentProvider(context).saveSubjectMatter(subjectMatter);
	}

	/**
	 * The key is read from NEW_USER, the same extra that callLoginUser reads.
	 */
	public static void callSaveUser(Context context, Bundle extras) throws IOException {
		long user_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.NEW_USER");
		User user = (User) PCCCommonCache.get(user_key);
		getContentProvider(context).saveUser(user);
	}

    /**
     * Unlike saveUser, loginUser also receives the context.
     */
    public static void callLoginUser(Context context, Bundle extras) throws IOException {
        long user_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.NEW_USER");
        User user = (User) PCCCommonCache.get(user_key);
        getContentProvider(context).loginUser(context,user);
    }

	public static void callCategorySave(Context context, Bundle extras) throws IOException {
		long category_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.SINGLE_CATEGORY_OBJECT");
		Category category = (Category) PCCCommonCache.get(category_key);
		getContentProvider(context).saveCategory(category);
	}



	/**
	 * A missing string extra reads as null and a missing long key as 0L. The provider gets the raw
	 * cache keys and the whole Bundle and resolves them itself.
	 */
	public static void saveReviewFromUICurrentLoggedOnUser(Context context, Bundle extras) throws IOException
    {
        String review_text = extras.getString("com.ralvenia.spotlight.jalise.intent.REVIEW_TEXT");
        String media_url = extras.getString("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_MEDIA_URL");

        long categories_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_CATEGORIES_CACHE_KEY");

        long review_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_REVIEW_CACHE_KEY");
        long subject_matter_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_SUBJECTMATTER_CACHE_KEY");
        long review_request_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_REVIEW_REQUEST_CACHE_KEY");


		getContentProvider(context).saveReviewFromUser(review_text,media_url,categories_key,review_key,subject_matter_key,review_request_key, extras);
		// A full sync runs right after the save, inside the same request.
		getContentProvider(context).callSyncAll();
	}

    /**
     * The order matters here: the review is saved first, then its snippet is built from that key,
     * then the summary is recomputed for that review key only.
     */
    public static void callSaveReview(Context context, Bundle extras) throws IOException {
        long review_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.SINGLE_REVIEW_OBJECT");
        Review review = (Review) PCCCommonCache.get(review_key);
        getContentProvider(context).saveReview(review); // Save changes made to review
        getContentProvider(context).createSnippetForReview(review_key); // Create new snippet from review
        getContentProvider(context).computeSummaryForSubjectMatters(review_key);
    }

    /**
     * The cached object must be a ServerResponse of reviews, because the generic cast is
     * unchecked. Its data and usn are saved locally before snippets and summaries are recomputed
     * for all reviews.
     */
    public static void callSaveReviews(Context context, Bundle extras) throws IOException {
        long reviews_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.MANY_REVIEWS");
        ServerResponse<Review> response = (ServerResponse<Review>) PCCCommonCache.get(reviews_key);
        getContentProvider(context).saveReviewsLocal(response.getReturnedData(),response.getUsn()); // Save the received reviews locally
        getContentProvider(context).computeSnippetForReviews(); // Create many new snippets from reviews
        getContentProvider(context).computeSummaryForSubjectMatters();

    }

	/**
	 * This reads the same NOTIFICATION_OBJECT key as callSaveNotificationAsRead. Only the sync
	 * type, 29 or 30, decides whether the notification is saved or marked as seen.
	 */
	public static void callSaveNotification(Context context, Bundle extras) throws IOException {
		long notification_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT");
		AppNotification notification = (AppNotification) PCCCommonCache.get(notification_key);
		getContentProvider(context).saveNotification(notification);
	}

	/**
	 * The cached object here is a NotificationHeader, not an AppNotification, and it sits under
	 * its own key.
	 */
	public static void callDeleteNotification(Context context, Bundle extras) throws IOException {
		long notification_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT_TO_BE_DELETED");
		NotificationHeader notification = (NotificationHeader) PCCCommonCache.get(notification_key);
		getContentProvider(context).deleteNotification(notification);
	}


	/**
	 * The notification is passed to saveNotificationSeen rather than saveNotification.
	 */
	public static void callSaveNotificationAsRead(Context context, Bundle extras) throws IOException {
		long notification_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT");
		AppNotification notification = (AppNotification) PCCCommonCache.get(notification_key);
		getContentProvider(context).saveNotificationSeen(notification);

	}

	/**
	 * The request text, subject matter key and categories key go to the provider as is. The
	 * categories key is a long that the provider resolves.
	 */
	public static void callMakeReviewRequest(Context context, Bundle extras) throws IOException {
		String review_text = extras.getString("com.ralvenia.spotlight.jalise.intent.REVIEW_REQUEST_TEXT");
		long review_request_categoryKey = extras.getLong("com.ralvenia.spotlight.jalise.intent.REVIEW_REQUEST_CATEGORIES");
		long subject_matter_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.REVIEW_REQUEST_SUBJECT_MATTER");
		getContentProvider(context).makeReviewRequest(review_text, subject_matter_key, review_request_categoryKey);
    }


    /**
     * The comment is saved before the snippet is rebuilt, so the new snippet reflects it.
     */
    public static void callCommentedOnReview(Context context, Bundle extras) throws IOException {
		long review_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.COMMENTED_ON_REVIEW");
		String comment_text = extras.getString("com.ralvenia.spotlight.jalise.intent.COMMENTED_TEXT");
		getContentProvider(context).saveComment(review_key, comment_text);
        getContentProvider(context).createSnippetForReview(review_key); // Create new snippet from review
    }

    /**
     * The view is saved first and the views sync runs second.
     */
    public static void callViewedReview(Context context, Bundle extras) throws IOException {
		long review_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.VIEWED_REVIEW");
		getContentProvider(context).saveViewForReview(review_key);
        getContentProvider(context).syncViews();
	}

    /**
     * This is the subject matter variant of callViewedReview: the view is saved first, then
     * subject matter views are synced.
     */
    public static void callViewedSubject(Context context, Bundle extras) throws IOException {
        long subject_matter_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.VIEWED_SUBJECT_MATTER");
        getContentProvider(context).saveViewForSubjectMatter(subject_matter_key);
        getContentProvider(context).syncSubjectMatterViews();
    }

    /**
     * The like is saved first, then subject matter likes are synced.
     */
    public static void callLikedSubject(Context context, Bundle extras) throws IOException {
        long subject_matter_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.LIKED_SUBJECT_MATTER");
        getContentProvider(context).saveLikeForSubjectMatter(subject_matter_key);

        getContentProvider(context).syncSubjectMatterLikes();
    }

    /**
     * Unlike callLikedSubject, no likes sync runs here; only the review's snippet is rebuilt after
     * the like is saved.
     */
    public static void callLikedReview(Context context, Bundle extras) throws IOException {
        long review_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.LIKED_REVIEW");
        getContentProvider(context).saveLikeForReview(review_key);
        getContentProvider(context).createSnippetForReview(review_key); // Create new snippet from review
    }

    /**
     * The snippet is built before the summary, and both are scoped to the review key from
     * CHANGED_REVIEW.
     */
    public static void callComputeSnippetForReview(Context context, Bundle extras) throws IOException {
        long review_key = extras.getLong("com.ralvenia.spotlight.jalise.intent.CHANGED_REVIEW");
        getContentProvider(context).createSnippetForReview(review_key);
        getContentProvider(context).computeSummaryForSubjectMatters(review_key);

    }

    /**
     * This recomputes snippets for all reviews but, unlike case 32, not the summaries.
     */
    public static void callComputeSnippetForAllReviews(Context context, Bundle extras) throws IOException {
        getContentProvider(context).computeSnippetForReviews();

    }

    /**
     * The extras are not read here; the provider decides what a full sync covers.
     */
    public static void callSyncAll(Context context, Bundle extras) throws IOException {
        getContentProvider(context).callSyncAll();
	}
}
