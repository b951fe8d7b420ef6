/*
 * Builds Review objects, together with their subject matter, comments, likes, views and
 * categories, from rows read through the app's local content provider. fromCursor reads the scalar
 * columns of the cursor's current row, then calls the static query helpers. Each helper builds a
 * "search" URI carrying an id parameter, walks the returned cursor into a list of model objects,
 * and closes the cursor. All helpers share the static contentProvider field, which only fromCursor
 * and getSubjectMatterNumbersByID assign, so one of those two must have run before the other
 * helpers query. The rest of the class holds the review's own fields, with plain accessors and two
 * derived text getters.
 */
package com.ralvenia.spotlight.jalise.models;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The sync, GPS, audit and id setters that fromCursor calls on a Review are not declared here, so
 * they come from DbObject.
 */
public class Review extends DbObject implements Serializable
{
	private String reviewtext;
    private int stars;
	private int viewcount;
	private int likecount;
	private int commentcount;
    private int status;
    private int edited;
	private DateTime task_start_date;
	private DateTime task_end_date;
	private int task_no_of_days;
    private float review_rank;
    private String subject_matter_uniqueid;
    private boolean hasImage;
    private String imageUri;
    private String ReviewRequestID;
    private boolean isFromReview;

    /**
     * Static, so one provider reference is shared by every Review and every static helper, and it
     * is not part of a serialized Review's state. The helpers query it without checking it, so a
     * null here surfaces as an exception that each helper catches, leaving it to return an empty
     * list.
     */
    static ContentProvider contentProvider;

    private SubjectMatter subjectMatter;
	/**
	 * The four lists start empty, so a new Review returns non-null lists until a setter passes
	 * null in.
	 */
	private List<CategoryReview> categories = new ArrayList<CategoryReview>();
	private List<Comment> comments = new ArrayList<Comment>();
	private List<ReviewView> views = new ArrayList<ReviewView>();
	private List<Like> likes = new ArrayList<Like>();

	/**
	 * Reads only the row the cursor is on now and never moves it, so the caller must position the
	 * cursor first. Besides the columns of that row, it runs one query per related table and a
	 * subject matter lookup, so a single call touches the provider several times.
	 */
	public static Review fromCursor(Activity parent, Cursor cursor)
    {
        ContentResolver contentResolver = parent.getContentResolver();
        if (contentResolver != null) {
            // The client is looked up by the provider authority string. getLocalContentProvider
            // gives the provider object only when it runs in this process; otherwise it returns
            // null, and that null is stored in the shared field.
            ContentProviderClient cpc = contentResolver.acquireContentProviderClient("com.ralvenia.spotlight.jalise.provider");
            if (cpc != null) {
                contentProvider = cpc.getLocalContentProvider();
                // The client is released at once, but the provider reference taken from it stays
                // in the static field for the helper queries below.
                cpc.release();
            }
        }



        Review review = new Review();
        // uniqueID is read before the related-row queries because every one of them filters by
        // this id.
        review.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
        review.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
        review.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
        review.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
        review.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
        review.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));
        // The flag is stored as an integer and only 1 maps to true, so 0, 2 or any other value
        // gives false.
        review.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
        // The image location is read from the "path" column, not from a column named after the
        // field.
        review.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
        review.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        // Dates are stored as strings and turned into Joda DateTime values by
        // CommonStuff.parseDateTime.
        DateTime taskStartDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
        review.setTask_start_date(taskStartDate);
        DateTime taskEndDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
        review.setTask_end_date(taskEndDate);
        review.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

        // Looked up by the subject_matter_id column of this row. When no subject matter row
        // matches, the lookup returns an empty SubjectMatter object, not null.
        review.setSubjectMatter(Review.getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
        review.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

        // Counts are derived from the list sizes instead of stored columns. For example, three
        // comment rows give commentcount 3. A failed query yields an empty list and therefore a
        // count of 0.
        List<Comment> comments = getCommentsForReview(review.getUniqueID());
        review.setCommentcount(comments.size());
        review.setComments(comments);

        List<Like> likes = getLikesForReview(review.getUniqueID());
        review.setLikecount(likes.size());
        review.setLikes(likes);

        // Views follow the same rule as comments and likes, with viewcount equal to the list size.
        // Categories have no count field.
        List<ReviewView> views = getViewsForReview(review.getUniqueID());
        review.setReviewViews(views);
        review.setViewCount(views.size());

        List<CategoryReview> categories = getCategoriesForReview(review.getUniqueID());
        review.setCategories(categories);

        // SYNCHRONIZATION STUFF
        review.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
        // The sync state set just above comes from the "pending" column. The last sync time is
        // parsed the same way as the other dates.
        String lastSyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
        DateTime lastSynchedTime = CommonStuff.parseDateTime(lastSyncTime);
        review.setLastsynchedtime(lastSynchedTime);
        review.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
        review.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
        review.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
        // The review's creation time is read from the "creationDate" column. The helpers read
        // theirs from "createdDate" or "commentDate".
        String screateddate = cursor.getString(cursor.getColumnIndex("creationDate"));
        String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
        DateTime createddate = CommonStuff.parseDateTime(screateddate);
        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
        review.setCreatedDate(createddate);
        review.setUpdatedDate(updateDate);
        review.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
        review.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
        review.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
        review.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

		// fromCursor has no try block, so an exception raised while reading this row reaches the
		// caller, whereas the helpers it calls catch everything and return what they have.
		return	review;
	}


	/**
	 * Returns the category links for one review and never returns null. The list is empty when
	 * there are no rows or when the query fails before any row is read.
	 */
	public static List<CategoryReview> getCategoriesForReview(String reviewID)
	{
        Log.d("Spotlight Log: ", "> getCategoriesForReview");
		List<CategoryReview> categories = new ArrayList<CategoryReview>();
        Cursor cursor = null;
        try {
            // The filter travels only in the URI, as the base URI plus a "search" path segment and
            // a review_id query parameter. Uri.Builder encodes the id value.
            Uri REVIEWS_CATEGORY_LOADED_URI = PCCDataContentProvider.LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI.buildUpon().appendPath("search").appendQueryParameter("review_id", reviewID).build();
            // Projection, selection and sort are all null, so the provider decides the columns and
            // the filtering from the URI alone.
            cursor = contentProvider.query(REVIEWS_CATEGORY_LOADED_URI, null,
                    null, null, null);
            // moveToFirst returns false on an empty cursor, so the do-while body runs only when at
            // least one row exists.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CategoryReview categoryReview = new CategoryReview();
                    categoryReview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    categoryReview.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    categoryReview.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                    categoryReview.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    categoryReview.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                    String lastSyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    DateTime lastSynchedTime = CommonStuff.parseDateTime(lastSyncTime);
                    categoryReview.setLastsynchedtime(lastSynchedTime);
                    categoryReview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                    categoryReview.setCreatedDate(createddate);
                    categoryReview.setUpdatedDate(updateDate);
                    categoryReview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    categoryReview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    categoryReview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    categories.add(categoryReview);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Review is empty!");
            }
        }
        catch (Exception ex)
        {
            // Any exception, including one from a missing provider or a bad column read, is only
            // printed. Rows already added before the failure stay in the returned list.
            ex.printStackTrace();
        }
        finally
        {
            // Close errors are swallowed so that they cannot replace the list being returned.
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {}
        }

		return categories;
	}


	/**
	 * Returns the view records for one review. The empty, failure and cursor-closing behaviour is
	 * the same as in getCategoriesForReview.
	 */
	public static List<ReviewView> getViewsForReview(String reviewID)
	{
        Log.d("Spotlight Log: ", "> getViewsForReview");
		List<ReviewView> views = new ArrayList<ReviewView>();
        Cursor cursor = null;
        try {
            Uri VIEWS_URI = PCCDataContentProvider.VIEWS_URI.buildUpon().appendPath("search").appendQueryParameter("review_id", reviewID).build();
            cursor = contentProvider.query(VIEWS_URI, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ReviewView view = new ReviewView();
                    view.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    view.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    String lastSyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    DateTime lastSynchedTime = CommonStuff.parseDateTime(lastSyncTime);
                    view.setLastsynchedtime(lastSynchedTime);
                    view.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    // A view's creation time is read from the "commentDate" column, and its update
                    // time from "updateDate".
                    String screateddate = cursor.getString(cursor.getColumnIndex("commentDate"));
                    String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                    view.setCreatedDate(createddate);
                    view.setUpdatedDate(updateDate);
                    view.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    view.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    view.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    views.add(view);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "View Data is empty!");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {}
        }

		return views;
	}


	/**
	 * Returns the like records for one review. The empty, failure and cursor-closing behaviour is
	 * the same as in the other review helpers.
	 */
	public static List<Like> getLikesForReview(String reviewID)
	{
        Log.d("Spotlight Log: ", "> getLikesForReview");
		List<Like> likes = new ArrayList<Like>();
        Cursor cursor = null;
        try {
            Uri LIKES_URI = PCCDataContentProvider.LIKES_URI.buildUpon().appendPath("search").appendQueryParameter("review_id", reviewID).build();
            cursor = contentProvider.query(LIKES_URI, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Like like = new Like();
                    like.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    like.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    String lastSyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    DateTime lastSynchedTime = CommonStuff.parseDateTime(lastSyncTime);
                    like.setLastsynchedtime(lastSynchedTime);
                    like.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    // A like's creation time also comes from "commentDate", while its update time
                    // comes from "updatedDate".
                    String screateddate = cursor.getString(cursor.getColumnIndex("commentDate"));
                    String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                    like.setCreatedDate(createddate);
                    like.setUpdatedDate(updateDate);
                    like.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    like.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    like.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    likes.add(like);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Like Data is empty!");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {}
        }

		return likes;
	}



	/**
	 * Always returns an object. When no row matches, or the query fails before a row is read, the
	 * caller gets an empty SubjectMatter rather than null.
	 */
	public static SubjectMatter getSubjectMatterByID(String subjectMatterID)
	{
		SubjectMatter subjectMatter = new SubjectMatter();
        Cursor cursor = null;
        try {
            Uri SUBJECT_MATTER_URI = PCCDataContentProvider.SUBJECT_MATTER_URI.buildUpon().appendPath("search").appendQueryParameter("uniqueID", subjectMatterID).build();
            cursor = contentProvider.query(SUBJECT_MATTER_URI, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A fresh object is built on each row, so when several rows match the id, the
                    // last row wins.
                    subjectMatter = new SubjectMatter();
                    subjectMatter.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    subjectMatter.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    subjectMatter.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                    // This nested call reassigns the shared contentProvider before running its own
                    // query. The outer cursor was already obtained and is read on its own from
                    // here on.
                    subjectMatter.setPhoneNumberList(Review.getSubjectMatterNumbersByID(subjectMatter.getUniqueID()));
                    // These five columns hold per-star totals, from five stars down to one, and
                    // are copied over unchanged.
                    subjectMatter.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                    subjectMatter.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                    subjectMatter.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                    subjectMatter.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                    subjectMatter.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));
                    String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                    subjectMatter.setUpdatedDate(updateDate);
                    subjectMatter.setCreatedDate(createddate);
                    subjectMatter.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    subjectMatter.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    subjectMatter.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    subjectMatter.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    subjectMatter.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    String lastSyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    DateTime lastSynchedTime = CommonStuff.parseDateTime(lastSyncTime);
                    subjectMatter.setLastsynchedtime(lastSynchedTime);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {}
        }

		return  subjectMatter;
	}

    /**
     * Resolves the provider through the application instance instead of an Activity, so it can run
     * without one. It refreshes the shared contentProvider itself before querying, and so does not
     * depend on fromCursor having run first.
     */
    public static List<PhoneNumber> getSubjectMatterNumbersByID(String subjectMatterID)
    {
        List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = PCCApplication.getInstance().getContentResolver();
            if (contentResolver != null) {
                // The same authority is used as in fromCursor. If no client or no local provider
                // is available, the field keeps whatever value it already had.
                ContentProviderClient cpc = contentResolver.acquireContentProviderClient("com.ralvenia.spotlight.jalise.provider");
                if (cpc != null) {
                    contentProvider = cpc.getLocalContentProvider();
                    cpc.release();
                }
            }

            // Filters by the subject_matter_id query parameter rather than review_id.
            Uri SUBJECT_MATTER_PHONE_NUMBER_URI = PCCDataContentProvider.SUBJECT_MATTER_PHONE_NUMBER_URI.buildUpon().appendPath("search").appendQueryParameter("subject_matter_id", subjectMatterID).build();
            cursor = contentProvider.query(SUBJECT_MATTER_PHONE_NUMBER_URI, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    PhoneNumber phoneNumber = new PhoneNumber();

                    phoneNumber.setTelephonenumber(cursor.getString(cursor.getColumnIndex("telephonenumber")));
                    // The phone type is read from the "typeOfNumber" column.
                    phoneNumber.setPhonetype(cursor.getString(cursor.getColumnIndex("typeOfNumber")));
                    phoneNumber.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    phoneNumber.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                    String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                    phoneNumber.setUpdatedDate(updateDate);
                    phoneNumber.setCreatedDate(createddate);
                    phoneNumber.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    phoneNumber.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    phoneNumber.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    phoneNumber.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    phoneNumber.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    String lastSyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    DateTime lastSynchedTime = CommonStuff.parseDateTime(lastSyncTime);
                    phoneNumber.setLastsynchedtime(lastSynchedTime);
                    numbers.add(phoneNumber);

                } while (cursor.moveToNext());
            } else {
                // The empty case logs the same message as getSubjectMatterByID, so the log alone
                // does not tell which lookup found nothing.
                Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }

        return numbers;
    }

    /**
     * Returns the comments for one review, never null. It reads the comment text plus the full GPS
     * fields, which the like and view helpers do not read.
     */
    public static List<Comment> getCommentsForReview(String reviewID)
	{
        Log.d("Spotlight Log: ", "> getCommentsForReview");
		List<Comment> comments = new ArrayList<Comment>();
        Cursor cursor = null;
        try {
            Uri COMMENTS_URI = PCCDataContentProvider.COMMENTS_URI.buildUpon().appendPath("search").appendQueryParameter("review_id", reviewID).build();

            cursor = contentProvider.query(COMMENTS_URI, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Comment comment = new Comment();
                    comment.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    // The column name is case-sensitive as written, "CommentText".
                    comment.setCommentText(cursor.getString(cursor.getColumnIndex("CommentText")));
                    comment.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    String lastSyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    DateTime lastSynchedTime = CommonStuff.parseDateTime(lastSyncTime);
                    comment.setLastsynchedtime(lastSynchedTime);
                    comment.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    comment.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                    comment.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                    // The creation time comes from "commentDate" and the update time from
                    // "updatedDate".
                    String screateddate = cursor.getString(cursor.getColumnIndex("commentDate"));
                    String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                    comment.setCreatedDate(createddate);
                    comment.setUpdatedDate(updateDate);
                    comment.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    comment.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    comment.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    comments.add(comment);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Comment Data is empty!");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {}
        }
		
		return comments;
	}
	
	public SubjectMatter getSubjectMatter()
	{
		return subjectMatter;
	}

	public void setSubjectMatter(SubjectMatter subjectMatter)
	{
		this.subjectMatter = subjectMatter;
	}

	public String getReviewtext()
	{
		return reviewtext;
	}

	public void setReviewtext(String reviewtext)
	{
		this.reviewtext = reviewtext;
	}

	public List<CategoryReview> getCategories()
	{
		return categories;
	}

	public void setCategories(List<CategoryReview> categories)
	{
		this.categories = categories;
	}

	public List<Comment> getComments()
	{
		return comments;
	}

	public void setComments(List<Comment> comments)
	{
		this.comments = comments;
	}

	public List<Like> getLikes()
	{
		return likes;
	}

	public void setLikes(List<Like> likes)
	{
		this.likes = likes;
	}

	public int getStars()
	{
		return stars;
	}

	public void setStars(int stars)
	{
		this.stars = stars;
	}

	public int getViewCount()
	{
		return viewcount;
	}

	public void setViewCount(int viewcount)
	{
		this.viewcount = viewcount;
	}


	public List<ReviewView> getReviewViews()
	{
		return views;
	}


	public void setReviewViews(List<ReviewView> views)
	{
		this.views = views;
	}


	/**
	 * Joins the category titles with "|" in list order. For example, titles "A", null and "C" give
	 * "A||C", and an empty or null list gives "".
	 */
	public String getCategoriesText()
	{
		String tags = "";
		if(getCategories() != null)
		{
			for(int i = 0; i < getCategories().size(); i++) 
			{
				CategoryReview cat = getCategories().get(i);
				// A null entry or a null title adds no text. The separator below depends only on
				// the index, so the slot still appears in the result.
				if(cat != null && cat.getTitle() != null)
					tags = tags.concat(cat.getTitle());
				// The separator is skipped only after the last index, so the string never ends
				// with "|".
				if(i < getCategories().size()-1)
					tags = tags.concat("|");
			}
		}
		return tags;
	}
	/**
	 * likecount and commentcount are not recomputed when setLikes or setComments run. fromCursor
	 * sets each count together with its list, and other callers must do the same to keep them
	 * consistent.
	 */
	public int getLikecount()
	{
		return likecount;
	}
	public void setLikecount(int likecount)
	{
		this.likecount = likecount;
	}
	public int getCommentcount()
	{
		return commentcount;
	}
	public void setCommentcount(int commentcount)
	{
		this.commentcount = commentcount;
	}

	public DateTime getTask_start_date()
	{
		return task_start_date;
	}

	public void setTask_start_date(DateTime task_start_date)
	{
		this.task_start_date = task_start_date;
	}

	public DateTime getTask_end_date()
	{
		return task_end_date;
	}

	public void setTask_end_date(DateTime task_end_date)
	{
		this.task_end_date = task_end_date;
	}

	public int getTask_no_of_days()
	{
		return task_no_of_days;
	}

	public void setTask_no_of_days(int task_no_of_days)
	{
		this.task_no_of_days = task_no_of_days;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getEdited()
	{
		return edited;
	}

	public void setEdited(int edited)
	{
		this.edited = edited;
	}

    public String getSubject_matter_uniqueid() {
        return subject_matter_uniqueid;
    }

    public void setSubject_matter_uniqueid(String subject_matter_uniqueid) {
        this.subject_matter_uniqueid = subject_matter_uniqueid;
    }

    public float getReview_rank()
    {
        return review_rank;
    }

    public void setReview_rank(float review_rank)
    {
        this.review_rank = review_rank;
    }

    public boolean getHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Kept out of Jackson serialization, so this derived value is not written as a field.
     */
    @JsonIgnore
    public String getReadMoreText() {
        // Needs reviewtext to be non-null. Text of up to 100 characters is returned whole; longer
        // text is cut to its first 100 characters, so a 250-character review yields characters 0
        // to 99.
        if (this.reviewtext.length() > 100) {
            return this.reviewtext.substring(0, 100);
        }
        else {
            return this.reviewtext;
        }
    }

    /**
     * fromCursor never sets this field or isFromReview, so a Review loaded from a cursor keeps
     * their defaults, null and false, until a caller sets them.
     */
    public String getReviewRequestID() {
        return ReviewRequestID;
    }

    public void setReviewRequestID(String reviewRequestID) {
        ReviewRequestID = reviewRequestID;
    }

    public boolean getIsFromReview() {
        return isFromReview;
    }

    public void setIsFromReview(boolean fromReview) {
        isFromReview = fromReview;
    }
}
