package com.ralvenia.spotlight.jalise.syncadapter.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Content provider that mirrors sync models into local SQLite tables. Each save method is an
 * upsert: it checks whether a matching row exists, then calls this provider's own update or insert
 * with the table's URI.
 */
public class PCCDataContentProvider extends ContentProvider {
  private static final String TAG = PCCDataContentProvider.class.getSimpleName();

  /**
   * Each table gets a child URI under CONTENT_URI, and the last path segment is the table name
   * used in the raw queries below.
   */
  public static final Uri REVIEWS_URI = Uri.withAppendedPath(CONTENT_URI, "reviews");

  public static Uri SUBJECT_MATTER_PHONE_NUMBER_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "subject_matter_numbers");

  public static Uri COMMENTS_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "comments");

  public static Uri LIKES_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "likes");

  public static Uri REVIEWS_CATEGORY_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "reviews_categories");

  public static Uri REVIEWS_REQUEST_CATEGORY_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "reviewRequestsCategories");

  public static Uri CATEGORY_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "Categories");

  private SQLiteDatabase sqLiteDatabase;

  /**
   * Returns true only when a reviewRequestsFM row has this uniqueID. Any query error is logged and
   * reported as false.
   */
  private boolean isFMReviewRequestAlreadyInDB(ReviewRequest rr) {

    Cursor item = null;
    boolean res = false;
    try {
      item = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsFM WHERE uniqueID=? ",new String[]{String.valueOf(rr.getUniqueID())});
      item.moveToFirst();
      // On an empty cursor, moveToFirst leaves the position after the last row, so isAfterLast
      // being true means no row matched.
      res = !item.isAfterLast();
    } catch (Exception ex) {
      ex.printStackTrace();
      Crashlytics.logException(ex);
    } finally {
      try {
        // The cursor is closed in finally so it is released even when the query throws. Errors
        // from close are swallowed so they cannot replace the result.
        if (item != null && !item.isClosed()) {
          item.close();
        }
      }catch (Exception exx){}
    }
    return res;
  }

  /**
   * A request with no category list is skipped. Each category is upserted on its own, so one
   * failure does not undo the others.
   */
  private void saveCategoriesForReviewRequest(ReviewRequest Rrequest) {

    Log.d("Spotlight Log: ",TAG +"> saveCategoriesForReviewRequest");

    if (Rrequest.getCategories() != null) {
      for (CategoryForReviewRequest cat : Rrequest.getCategories()
              ) {

        saveRCategoryForReviewRequest(cat);
      }
    }
  }

  public void saveRCategoryForReviewRequest(CategoryForReviewRequest cat) {
    DateTimeFormatter dtf;
    // The timestamp text has milliseconds and an offset written with a colon, such as
    // ".123+01:00". The same pattern is used in every save method, so stored dates compare and
    // sort alike.
    dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    ContentValues contentValues = new ContentValues();

    contentValues.put("categoryID", cat.getCategory_uniqueid());
    contentValues.put("reviewRequestID", cat.getRequest_uniqueid());
    contentValues.put("uniqueID", cat.getUniqueID());

    DateTime createddate = cat.getCreatedDate();
    DateTime updateDate = cat.getUpdatedDate();

    // A null date is left out of the values instead of being written as null.
    if (createddate != null)
      contentValues.put("createdDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("usn", cat.getUpdateSequenceNumber());

    // The existence check can match on the pair, but the update below targets uniqueID only.
    if (categoryExistsForReviewRequest(cat)) {
      update(REVIEWS_REQUEST_CATEGORY_URI, contentValues,
              "uniqueID=?", new String[]{cat.getUniqueID()});
    } else {
      insert(REVIEWS_REQUEST_CATEGORY_URI, contentValues);
    }
  }


  private boolean categoryExistsForReviewRequest(CategoryForReviewRequest cat) {
    Log.d("Spotlight Log: ",TAG +"> categoryExistsForReviewRequest");

    Boolean categorExists = false;
    Cursor category = null;
    try{
      // A link counts as existing if its uniqueID matches, or if the same categoryID and
      // reviewRequestID pair is already stored. So a second link for that pair is never inserted,
      // even under a new uniqueID.
      category = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsCategories WHERE uniqueID=? OR (categoryID=? AND reviewRequestID=?)",new String[]{cat.getUniqueID(),cat.getCategory_uniqueid(),cat.getRequest_uniqueid()});
      category.moveToFirst();
      categorExists = !category.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);

    } finally {
      try{if(category!=null&&!category.isClosed()){category.close();}}catch(Exception ex){}
    }
    return categorExists;
  }

  public void saveSubjectMatterNumber(PhoneNumber phoneNumber) {
    Log.d("Spotlight Log: ",TAG +"> saveSubjectMatterNumber");

    DateTimeFormatter dtf = DateTimeFormat.
            forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    ContentValues contentValues = new ContentValues();

    contentValues.put("telephonenumber", phoneNumber.getTelephonenumber());
    contentValues.put("subject_matter_id", phoneNumber.getSubject_matter_uniqueid());
    contentValues.put("typeOfNumber", phoneNumber.getPhonetype());
    contentValues.put("uniqueID", phoneNumber.getUniqueID());

    DateTime createddate = phoneNumber.getCreatedDate();
    DateTime updateDate = phoneNumber.getUpdatedDate();

    if (createddate != null)
      contentValues.put("createdDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("updateSequenceNumber", phoneNumber.getUpdateSequenceNumber());

    contentValues.put("gps_location", phoneNumber.getGps_location());

    contentValues.put("created_by_user_id", phoneNumber.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", phoneNumber.getUpdated_by_user_id());
    // The model's sync state goes into the pending column.
    contentValues.put("pending", phoneNumber.getSync_state());

    // A number is matched by telephonenumber plus subject_matter_id, not by uniqueID. The same
    // number for the same subject is therefore updated rather than inserted again.
    if (isExistingNumber(phoneNumber)) {
      update(SUBJECT_MATTER_PHONE_NUMBER_URI, contentValues,
              "uniqueID=?", new String[]{phoneNumber.getUniqueID()});
    } else {
      insert(SUBJECT_MATTER_PHONE_NUMBER_URI, contentValues);

    }
  }


  /**
   * Returns false when no row matches and also when the query throws, and in both cases the caller
   * inserts.
   */
  public Boolean isExistingNumber(PhoneNumber number) {

    Log.d("Spotlight Log: ",TAG +"> isExistingNumber");

    Boolean exist = false;
    Cursor subjectMatterNumber = null;
    try{

      subjectMatterNumber = sqLiteDatabase.rawQuery("SELECT * FROM subject_matter_numbers WHERE telephonenumber=? AND subject_matter_id=?",new String[]{number.getTelephonenumber(),number.getSubject_matter_uniqueid()});
      subjectMatterNumber.moveToFirst();

      exist = !subjectMatterNumber.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);
    } finally {
      try {
        if(subjectMatterNumber!=null&&!subjectMatterNumber.isClosed())
          subjectMatterNumber.close();

      }catch(Exception exx){}
    }
    return exist;
  }


  public void saveReview(Review review) {

    Log.d("Spotlight Log: ",TAG +"> updateCategory");

    DateTimeFormatter dtf = DateTimeFormat.
            forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    ContentValues contentValues = new ContentValues();

    contentValues.put("reviewtext", review.getReviewtext());
    contentValues.put("uniqueID", review.getUniqueID());
    if (review.getTask_end_date() != null)
      contentValues.put("task_end_date", review.getTask_end_date().toString(dtf));
    if (review.getTask_end_date() != null)
      contentValues.put("task_start_date", review.getTask_end_date().toString(dtf));

    contentValues.put("task_no_of_days", review.getTask_no_of_days());
    contentValues.put("stars", review.getStars());


    contentValues.put("path", review.getImageUri());
    // SQLite has no boolean type, so flags are stored as 1 or 0.
    contentValues.put("hasImage", (review.getHasImage() ? 1 : 0));
    contentValues.put("requestID", review.getReviewRequestID());

    contentValues.put("from_request", (review.getIsFromReview() ? 1 : 0));
    contentValues.put("review_rank", review.getReview_rank());
    contentValues.put("subject_matter_id", review.getSubject_matter_uniqueid());

    contentValues.put("edited", review.getEdited());
    contentValues.put("status", review.getStatus());
    contentValues.put("likecount", review.getLikecount());
    contentValues.put("viewcount", review.getViewCount());
    contentValues.put("commentcount", review.getCommentcount());

    // Child rows are written before the review row itself. They are stored even if the review's
    // own insert or update later fails.
    saveCategoriesForReview(review);
    saveCommentsForReview(review);
    saveViewsForReview(review);
    saveLikesForReview(review);


    DateTime createddate = review.getCreatedDate();
    DateTime updateDate = review.getUpdatedDate();

    if (createddate != null)
      contentValues.put("creationDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updateDate", updateDate.toString(dtf));

    contentValues.put("created_by_user_id", review.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", review.getUpdated_by_user_id());
    contentValues.put("pending", review.getSync_state());

    contentValues.put("gps_location", review.getGps_location());
    contentValues.put("gps_lat_long", review.getGps_lat_long());
    contentValues.put("gps_full_address", review.getGps_full_address());
    contentValues.put("updateSequenceNumber", review.getUpdateSequenceNumber());

    // A review is matched by uniqueID only.
    if (isReviewExist(review)) {
      update(REVIEWS_URI, contentValues, "uniqueID=?", new String[]{review.getUniqueID()});
    } else {
      insert(REVIEWS_URI, contentValues);

    }
  }

  /**
   * Returns true when a reviews row has this uniqueID. Query errors are logged and give false.
   */
  private boolean isReviewExist(Review review) {

    Log.d("Spotlight Log: ",TAG +"> isReviewExist");

    Boolean exist = false;
    Cursor reviewData = null;
    try{
      reviewData = sqLiteDatabase.rawQuery("SELECT * FROM reviews WHERE uniqueID=?",new String[]{review.getUniqueID()});
      reviewData.moveToFirst();

      exist = !reviewData.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();

      Crashlytics.logException(ex);

    } finally {
      try{if(reviewData!=null&&!reviewData.isClosed()){reviewData.close();}}catch (Exception ex){}
    }
    return exist;
  }

  private void saveCommentsForReview(Review review) {
    Log.d("Spotlight Log: ",TAG +"> saveCategoriesForReview");

    if (review.getComments() != null) {
      for (Comment comment : review.getComments()
              ) {

        saveComment(comment);
      }
    }
  }

  /**
   * Upserts a comment by uniqueID. The creation time goes in the commentDate column.
   */
  public void saveComment(Comment comment) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("uniqueID", comment.getUniqueID());
    contentValues.put("review_id", comment.getReview_uniqueid());
    contentValues.put("CommentText", comment.getCommentText());
    DateTime createddate = comment.getCreatedDate();
    DateTime updateDate = comment.getUpdatedDate();
    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    if (createddate != null)
      contentValues.put("commentDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("created_by_user_id", comment.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", comment.getUpdated_by_user_id());

    contentValues.put("updateSequenceNumber", comment.getUpdateSequenceNumber());
    contentValues.put("pending", comment.getSync_state());
    contentValues.put("gps_location", comment.getGps_location());
    contentValues.put("gps_lat_long", comment.getGps_lat_long());
    contentValues.put("gps_full_address", comment.getGps_full_address());

    if (commentExist(comment)) {
      update(COMMENTS_URI, contentValues, "uniqueID=?", new String[]{comment.getUniqueID()});
    } else {
      insert(COMMENTS_URI, contentValues);

    }

  }

  /**
   * Returns true when a comments row has this uniqueID, and false on no match or on a query error.
   */
  private boolean commentExist(Comment comment) {
    Log.d("Spotlight Log: ",TAG +"> commentExist");

    Boolean exist = false;
    Cursor cm = null;
    try{
      cm = sqLiteDatabase.rawQuery("SELECT * FROM comments WHERE uniqueID=?",new String[]{comment.getUniqueID()});
      cm.moveToFirst();
      exist = !cm.isAfterLast();
    }catch(Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);

    } finally {
      try{if(cm!= null&&!cm.isClosed()){cm.close();}}catch (Exception ex){}
    }
    return exist;
  }

  private void saveLikesForReview(Review review) {
    Log.d("Spotlight Log: ",TAG +"> saveLikesForReview");

    if (review.getLikes() != null) {
      for (Like like : review.getLikes()
              ) {

        saveLike(like);
      }
    }
  }

  /**
   * Upserts a like by uniqueID. Null dates are left out of the values.
   */
  public void saveLike(Like like) {

    ContentValues contentValues = new ContentValues();
    contentValues.put("uniqueID", like.getUniqueID());
    contentValues.put("review_id", like.getReview_uniqueid());


    DateTime createddate = like.getCreatedDate();
    DateTime updateDate = like.getUpdatedDate();
    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    if (createddate != null)
      contentValues.put("commentDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("created_by_user_id", like.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", like.getUpdated_by_user_id());

    contentValues.put("updateSequenceNumber", like.getUpdateSequenceNumber());
    contentValues.put("pending", like.getSync_state());
    contentValues.put("gps_location", like.getGps_location());

    if (likeExist(like)) {
      update(LIKES_URI, contentValues, "uniqueID=?", new String[]{like.getUniqueID()});
    } else {
      insert(LIKES_URI, contentValues);

    }

  }


 /* Category assinged to reviews*/

  private void saveCategoriesForReview(Review review) {
    // A review without a category list is skipped.
    Log.d("Spotlight Log: ",TAG +"> saveCategoriesForReview");

    if (review.getCategories() != null) {
      for (CategoryReview cat : review.getCategories()
              ) {

        saveRCategory(cat);
      }
    }
  }

  /**
   * Stores a category assigned to a review. The Categories row is created first, when missing, so
   * the link row that follows has a category to point to.
   */
  public void saveRCategory(CategoryReview cat) {
    DateTimeFormatter dtf;
    dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    Cursor category;

    // The Categories table is touched only when a title is present. With an empty title, only the
    // link row is written.
    if (!TextUtils.isEmpty(cat.getTitle())) {
      // This lookup is not wrapped in try, so a query error propagates to the caller instead of
      // being reported as "not found".
      category = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE uniqueID=?", new String[]{cat.getCategory_uniqueid()});
      category.moveToFirst();
      // add the category itself when it is not stored yet
      if (category.isAfterLast()) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("title", cat.getTitle());
        contentValues.put("alias", cat.getAlias());
        contentValues.put("uniqueID", cat.getCategory_uniqueid());

        DateTime createddate = cat.getCreatedDate();
        DateTime updateDate = cat.getUpdatedDate();

        // A category created here starts as not assigned to a place and with zero reviews.
        contentValues.put("hasBeenAssignedToPlace", 0);

        if (createddate != null)
          contentValues.put("creationDate", createddate.toString(dtf));

        if (updateDate != null)
          contentValues.put("updateDate", updateDate.toString(dtf));

        contentValues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());

        contentValues.put("review_count", 0);

        insert(CATEGORY_URI, contentValues);

      }
      category.close();
    }


    ContentValues contentValues = new ContentValues();

    contentValues.put("category_id", cat.getCategory_uniqueid());
    contentValues.put("review_id", cat.getReview_uniqueid());
    contentValues.put("uniqueID", cat.getUniqueID());

    DateTime createddate = cat.getCreatedDate();
    DateTime updateDate = cat.getUpdatedDate();
    cat.getLastsynchedtime();

    if (createddate != null)
      contentValues.put("createdDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updateDate", updateDate.toString(dtf));

    contentValues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());

    contentValues.put("pending", cat.getSync_state());
    contentValues.put("gps_location", cat.getGps_location());

    // This uses the same rule as review requests: a match on uniqueID or on the category_id and
    // review_id pair counts as existing.
    if (categoryExistsForReview(cat)) {
      update(REVIEWS_CATEGORY_URI, contentValues, "uniqueID=?", new String[]{cat.getUniqueID()});
    } else {
      insert(REVIEWS_CATEGORY_URI, contentValues);
    }

  }

  /**
   * Returns false on no match or on a query error, which leads to an insert.
   */
  private boolean categoryExistsForReview(CategoryReview cat) {
    Log.d("Spotlight Log: ",TAG +"> categoryExistsForReview");

    Cursor category = null;
    Boolean categorExists = false;
    try{
      category = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories WHERE uniqueID=? OR ( category_id=? AND review_id=?)",new String[]{cat.getUniqueID(),cat.getCategory_uniqueid(),cat.getReview_uniqueid()});
      category.moveToFirst();
      categorExists = !category.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);

    } finally {
      try {
        if (category != null && !category.isClosed())
          category.close();
      }catch (Exception exx){}
    }
    return categorExists;
  }


 /* End Category assinged to reviews*/


 /* Views */

  private void saveViewsForReview(Review review) {
    // A review without view records is skipped, and each view is saved separately.
    Log.d("Spotlight Log: ",TAG +"> saveViewsForReview");

    if (review.getReviewViews() != null) {
      for (ReviewView reviewView : review.getReviewViews()
              ) {
        saveView(reviewView);
      }
    }
  }

 /* End Views */

}//class end
