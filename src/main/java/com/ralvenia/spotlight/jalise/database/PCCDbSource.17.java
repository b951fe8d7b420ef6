package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * SQLite access for review requests, their category links and notifications. Each method brackets
 * its work with openDatabase and closeDatabase, and most run under lock so that calls from
 * different threads do not interleave.
 */
public class PCCDbSource {
	private SQLiteDatabase sqLiteDatabase;
    private Context context;
	private final Object lock;
	private final String TAG = getClass().getSimpleName();

	public List<CategoryForReviewRequest> getAllCategoriesForRequests(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getCategoriesForRequest");
        ArrayList<CategoryForReviewRequest> catRequests = new ArrayList<CategoryForReviewRequest>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
               
                // The inner join drops links whose category has no row in Categories. Only rows
                // with usn greater than the argument come back, so passing the last seen usn
                // returns only newer links.
                String query = "SELECT rc.*, c.title,c.alias,c.category_type,c.parent_category_id FROM reviewRequestsCategories rc  INNER JOIN Categories c  ON rc.categoryID= c.uniqueID WHERE rc.usn >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[] {usn});
                if (cursor.moveToFirst()) {
                    do {
                        CategoryForReviewRequest catRequest = new CategoryForReviewRequest();
                        catRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        catRequest.setRequest_uniqueid(cursor.getString(cursor.getColumnIndex("reviewRequestID")));
                        catRequest.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("categoryID")));
                        catRequest.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        catRequest.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        catRequest.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        catRequest.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        catRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        catRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        catRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        catRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        catRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        catRequests.add(catRequest);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Request is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // A failure while closing the cursor is ignored, so closeDatabase below still
                // runs.
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return catRequests;
        }
    }
	
	/**
	 * True only if a reviewRequestsTM row with the request's uniqueID exists; any exception yields
	 * false.
	 */
	private boolean isTMReviewRequestAlreadyInDB(ReviewRequest reviewRequest) {
        Cursor cursor = null;
        boolean hasObject = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM WHERE uniqueID=? ", new String[] {String.valueOf(reviewRequest.getUniqueID())});
                // On an empty result, moveToFirst leaves the cursor after the last row, so
                // isAfterLast is already true.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    hasObject = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return hasObject;
        }
    }
	
	/**
	 * Returns null when no row has this uniqueID or when the query fails.
	 */
	public ReviewRequest getTMReviewRequest(String requestUniqueID) {
        Log.d("Spotlight Log: ", TAG + "> getTMReviewRequest");
        ReviewRequest reviewRequest = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM WHERE uniqueID=? ", new String[] {requestUniqueID});
                if (cursor != null) 
                	cursor.moveToFirst();
                if (cursor != null && !cursor.isAfterLast()) {
                	reviewRequest = new ReviewRequest();
                    reviewRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    reviewRequest.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequestText")));
                    reviewRequest.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                    reviewRequest.setFromUserID(cursor.getString(cursor.getColumnIndex("userID")));
                    
                    // Runs while this method holds the lock and its cursor is open; Java monitors
                    // are reentrant, so a nested method that synchronizes on the same lock does
                    // not deadlock.
                    List<CategoryForReviewRequest> catRequests = this.getCategoriesForRequest(reviewRequest.getUniqueID());
                    reviewRequest.setCategories(catRequests);
                    
                    String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    reviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    reviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    reviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    reviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    // True only when the column holds exactly 1; 0 or NULL both read as false.
                    reviewRequest.setServiced(cursor.getInt(cursor.getColumnIndex("serviced")) == 1);
                    reviewRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return reviewRequest;
        }
    }
	
	public void saveTMReviewRequest(ReviewRequest request) {
        boolean success = false;
        // Dates are stored as text with milliseconds and a colon-separated offset, for example
        // T14:05:09.123+01:00 after the date part.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues cv = new ContentValues();
        cv.put("uniqueID", request.getUniqueID());
        cv.put("reviewRequestText", request.getReviewRequestText());
        cv.put("subject_matter_user_id", request.getSubject_matter_uniqueid());
        // The userID column is filled from created_by_user_id, and the readers map it back into
        // fromUserID.
        cv.put("userID", request.getCreated_by_user_id());
        cv.put("created_by_user_id", request.getCreated_by_user_id());
        cv.put("updated_by_user_id", request.getUpdated_by_user_id());
        cv.put("createdDate", fmt.print(request.getCreatedDate()));
        cv.put("updatedDate", fmt.print(request.getUpdatedDate()));
        cv.put("serviced", request.getServiced());
        // Save catgories for this request.
        this.saveCategoriesForReviewRequest(request);
        try {
            openDatabase();
            // The existence check runs its own openDatabase/closeDatabase pair before the update
            // or insert below; on any error it reports false, which sends the save down the insert
            // path.
            if (this.isTMReviewRequestAlreadyInDB(request)) {
                success = sqLiteDatabase.update("reviewRequestsTM", cv, "uniqueID=? ", new String[] { String.valueOf(request.getUniqueID()) }) > -1;
            } else {
                // insertOrThrow raises on a constraint failure instead of returning -1, so such a
                // failure lands in the catch below.
                success = sqLiteDatabase.insertOrThrow("reviewRequestsTM", "_id", cv) > -1;
            }
            if (success == false)
                Log.d("Spotlight Log: ", TAG + "failed to update");
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
        Log.d("Spotlight Log: ", TAG + "> saveTMReviewRequest");
    }
	
	/**
	 * Returns every stored request with its categories; an empty table or a failed query gives an
	 * empty list.
	 */
	public ArrayList<ReviewRequest> getTMReviewRequests() {
        Log.d("Spotlight Log: ", TAG + "> getTMReviewRequests");
        ArrayList<ReviewRequest> result = new ArrayList<ReviewRequest>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                if (cursor != null) {
                    // For an empty cursor the loop body never runs.
                    while (!cursor.isAfterLast()) {
                        ReviewRequest reviewRequest = new ReviewRequest();
                        reviewRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        reviewRequest.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequestText")));
                        reviewRequest.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                        reviewRequest.setFromUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        
                        List<CategoryForReviewRequest> catRequests = this.getCategoriesForRequest(reviewRequest.getUniqueID());
                        reviewRequest.setCategories(catRequests);
                        
                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        reviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        reviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        reviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        reviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        reviewRequest.setServiced(cursor.getInt(cursor.getColumnIndex("serviced")) == 1);
                        reviewRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        result.add(reviewRequest);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return result;
        }
    }
	
	/**
	 * Same mapping as the unfiltered version, limited to rows whose usn is greater than the
	 * argument.
	 */
	public List<ReviewRequest> getTMReviewRequests(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getTMReviewRequests USN");
        ArrayList<ReviewRequest> reviewRequests = new ArrayList<ReviewRequest>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM where usn >?", new String[] { usn });
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                    	ReviewRequest reviewRequest = new ReviewRequest();
                        reviewRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        reviewRequest.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequestText")));
                        reviewRequest.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                        reviewRequest.setFromUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        
                        List<CategoryForReviewRequest> catRequests = this.getCategoriesForRequest(reviewRequest.getUniqueID());
                        reviewRequest.setCategories(catRequests);
                        
                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        reviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        reviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        reviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        reviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        reviewRequest.setServiced(cursor.getInt(cursor.getColumnIndex("serviced")) == 1);
                        reviewRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        
                        reviewRequests.add(reviewRequest);
                        
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return reviewRequests;
        }
    }
	
	/**
	 * A null category list is skipped. Holding the lock keeps the whole batch from interleaving
	 * with other locked methods.
	 */
	private void saveCategoriesForReviewRequest(ReviewRequest request) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForReviewRequest");
        synchronized (lock) {
            if (request.getCategories() != null)
                for (CategoryForReviewRequest cat : request.getCategories()) {
                    this.saveRCategoryForReviewRequest(cat);
                }
        }
    }
	
	/**
	 * Takes no lock and has no try/finally, so an exception from insertOrThrow reaches the caller
	 * without running closeDatabase below.
	 */
	public void saveRCategoryForReviewRequest(CategoryForReviewRequest cat) {
        this.openDatabase();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues values = new ContentValues();
        values.put("categoryID", cat.getCategory_uniqueid());
        values.put("reviewRequestID", cat.getRequest_uniqueid());
        values.put("uniqueID", cat.getUniqueID());
        DateTime createddate = cat.getCreatedDate();
        DateTime updateDate = cat.getUpdatedDate();
        // Dates are written only when set, so an insert leaves these columns at their defaults and
        // an update leaves the stored values unchanged.
        if (createddate != null) {
            values.put("createdDate", createddate.toString(fmt));
        }
        if (updateDate != null) {
            values.put("updatedDate", updateDate.toString(fmt));
        }
        values.put("usn", cat.getUpdateSequenceNumber());
        if (categoryExistsForReviewRequest(cat)) {
            long rowID = sqLiteDatabase.update("reviewRequestsCategories", values, "uniqueID=?", new String[] { cat.getUniqueID() });
        } else {
            sqLiteDatabase.insertOrThrow("reviewRequestsCategories", "_id", values);
        }
        this.closeDatabase();
    }
	
	private boolean categoryExistsForReviewRequest(CategoryForReviewRequest category) {
        Log.d("Spotlight Log: ", TAG + "> categoryExistsForReviewRequest");
        Boolean result = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // A link counts as existing if either its uniqueID or its category/request pair is
                // already stored, so the same category is not inserted twice for one request.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsCategories WHERE uniqueID=? OR (categoryID=? AND reviewRequestID=?)", new String[] { category.getUniqueID(), category.getCategory_uniqueid(), category.getRequest_uniqueid() });
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                this.closeDatabase();
            }
            return result;
        }
    }
	
	/**
	 * Does nothing for a note already marked seen. Errors are only printed and are not sent to
	 * Crashlytics.
	 */
	public void saveNotificationSeen(AppNotification note) {
        Log.d("Spotlight Log: ", TAG + "> saveNotificationSeen");
        if (!note.isSeen()) {
            synchronized (lock) {
                try {
                    openDatabase();
                    String sdate = CommonStuff.getDateTimeNow();
                    ContentValues values = new ContentValues();
                    values.put("seen", 1);
                    values.put("seenDateTime", note.getTimeSeen());
                    values.put("updatedDate", sdate);
                    values.put("uniqueID", note.getUniqueID());
                    values.put("updateSequenceNumber", note.getUpdateSequenceNumber());
                    // Updates by uniqueID only; if no row matches, nothing is written and no row
                    // is inserted.
                    sqLiteDatabase.update("notifications", values, "uniqueID = ? ", new String[] { note.getUniqueID() });
                    // Observers of the notifications URI are told to reload; this runs only if the
                    // update did not throw.
                    this.context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }
    }
}
