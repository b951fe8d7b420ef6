package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewRequestUser;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Reads and writes review requests in the local SQLite database. Reads hold the shared lock and
 * open and close the database around each query.
 */
public class PCCDbSource{

    private SQLiteDatabase sqLiteDatabase;

    private final String TAG=this.getClass().getSimpleName();

    /**
     * Reads on one instance serialize on this monitor. Java monitors are reentrant, so the nested
     * reads of users and categories that run while a row is being built take it again on the same
     * thread without blocking.
     */
    private final Object lock;

    public ReviewRequest getMyReviewRequest(String sourceID)
    {
        try {

        android.util.Log.d("Spotlight Log: ", TAG + "> getMyReviewRequest");
        ReviewRequest result=null;
        // The lookup and the nested user and category reads run under one hold of the lock.
        synchronized (lock) {
            Cursor cursor=null;

            try{
                openDatabase();
                String sql= "SELECT * FROM reviewRequestsFM WHERE uniqueID=? ";
                // The id is bound as a query argument, so it is never spliced into the SQL text.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{sourceID});
                if(cursor!=null){
                    cursor.moveToFirst();}

                // only the first matching row is read
                if (cursor!=null && !cursor.isAfterLast()) {
                    ReviewRequest request = new ReviewRequest();
                    // The result is assigned before its fields are filled. If a column read throws
                    // part-way, the catch below logs it and the caller gets the request with only
                    // the fields read so far. With no matching row it stays null.
                    result=request;
                    request.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                    request.setReviewRequestText(cursor.getString( cursor.getColumnIndex("reviewRequestText")));
                    request.setSubject_matter_uniqueid(cursor.getString( cursor.getColumnIndex("subject_matter_user_id")));

                    //get users requested for the review
                    List<ReviewRequestUser> requestUsers = getReviewRequestUsers(request.getUniqueID());
                    request.setRequestedUsers(requestUsers);
                    //get categories
                    List<CategoryForReviewRequest> requestUsersCategories = getCategoriesForRequest(request.getUniqueID());
                    request.setCategories(requestUsersCategories);

                    String createdDate=cursor.getString( cursor.getColumnIndex("createdDate"));
                    String updatedDate= cursor.getString( cursor.getColumnIndex("updatedDate"));
                    request.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    request.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    request.setCreated_by_user_id(cursor.getString( cursor.getColumnIndex("created_by_user_id")));
                    request.setUpdated_by_user_id(cursor.getString( cursor.getColumnIndex("updated_by_user_id")));
                    //get numbers
                    request.setNumberOfReviewsCreated(cursor.getInt( cursor.getColumnIndex("requests_reviews_created")));
                    request.setNumberOfReviewsPending(cursor.getInt( cursor.getColumnIndex("requests_pending")));
                    request.setNumberOfReviewsRejected(cursor.getInt( cursor.getColumnIndex("requests_rejected")));


                    request.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));
                    cursor.moveToNext();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {

                try {if(cursor!=null && !cursor.isClosed()) cursor.close();} catch (Exception ex) {}
                closeDatabase();
            }

        }
        // This is null when no row matches or when the query itself fails.
        return result;

        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    public void  saveFMReviewRequest(ReviewRequest log) {
        // Dates are written as text like "...T14:05:09.123+01:00": ZZ prints the offset with a
        // colon. The readers pass this text to CommonStuff.parseDateTime, so both sides must keep
        // to the same layout.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        long rowID=-1;
        ContentValues cv = new ContentValues();
        cv.put("uniqueID", log.getUniqueID());
        cv.put("reviewRequestText", log.getReviewRequestText());
        cv.put("subject_matter_user_id", log.getSubject_matter_uniqueid());

        cv.put("created_by_user_id", log.getCreated_by_user_id());
        cv.put("updated_by_user_id", log.getUpdated_by_user_id());
        cv.put("createdDate",  dtf.print(log.getCreatedDate()));
        cv.put("updatedDate",  dtf.print(log.getUpdatedDate()));
        cv.put("requests_reviews_created", log.getNumberOfReviewsCreated());
        cv.put("requests_pending", log.getNumberOfReviewsPending());
        cv.put("requests_rejected", log.getNumberOfReviewsRejected());
        cv.put("usn", log.getUpdateSequenceNumber());

        // The categories are stored before the request row and outside the try below, so they are
        // written even if the row write then fails.
        saveCategoriesForReviewRequest(log);

        try {
            openDatabase();
            // This is an upsert keyed on uniqueID. An existing row is updated in place and any
            // other is inserted.
            if (isFMReviewRequestAlreadyInDB(log)) {
                // update returns the count of rows changed, not a row id, so rowID here holds a
                // count.
                rowID = sqLiteDatabase.update("reviewRequestsFM", cv, "uniqueID=? ", new String[]{String.valueOf(log.getUniqueID())});
            }

            else
                rowID = sqLiteDatabase.insertOrThrow("reviewRequestsFM", null, cv);
            if(rowID <= -1){
                android.util.Log.d("Spotlight Log: ", TAG +"failed to update");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
        android.util.Log.d("Spotlight Log: ", TAG +"> saveFMReviewRequest");

    }



    public ArrayList<ReviewRequest> getMyReviewRequests() {
        android.util.Log.d("Spotlight Log: ", TAG +"> getMyReviewRequests");
        ArrayList<ReviewRequest> result = new ArrayList<ReviewRequest>();



        // Any exception while rows are read is logged and swallowed, so the caller gets the
        // requests read up to that point, or an empty list.
        synchronized (lock) {
            Cursor cursor=null;
            try {

            openDatabase();
            String sql = "SELECT * FROM reviewRequestsFM";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if(cursor!=null){
                cursor.moveToFirst();}

            // Each row triggers two more queries, for its users and its categories, so the cost
            // grows with the number of requests.
            while (cursor!=null && !cursor.isAfterLast()) {
                ReviewRequest request = new ReviewRequest();
                request.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                request.setReviewRequestText(cursor.getString( cursor.getColumnIndex("reviewRequestText")));
                request.setSubject_matter_uniqueid(cursor.getString( cursor.getColumnIndex("subject_matter_user_id")));

                //get users requested for the review
                List<ReviewRequestUser> requestUsers = getReviewRequestUsers(request.getUniqueID());
                request.setRequestedUsers(requestUsers);
                //get categories
                List<CategoryForReviewRequest> requestUsersCategories = getCategoriesForRequest(request.getUniqueID());
                request.setCategories(requestUsersCategories);

                    String createdDate=cursor.getString( cursor.getColumnIndex("createdDate"));
                    String updatedDate= cursor.getString( cursor.getColumnIndex("updatedDate"));
                    request.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    request.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                request.setCreated_by_user_id(cursor.getString( cursor.getColumnIndex("created_by_user_id")));
                request.setUpdated_by_user_id(cursor.getString( cursor.getColumnIndex("updated_by_user_id")));
                //get numbers
                request.setNumberOfReviewsCreated(cursor.getInt( cursor.getColumnIndex("requests_reviews_created")));
                request.setNumberOfReviewsPending(cursor.getInt( cursor.getColumnIndex("requests_pending")));
                request.setNumberOfReviewsRejected(cursor.getInt( cursor.getColumnIndex("requests_rejected")));


                request.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));


                result.add(request);
                cursor.moveToNext();
            }
        }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {

            // The cursor is closed before the database. A failure while closing it is ignored so
            // that closeDatabase still runs.
            try {if(cursor!=null && !cursor.isClosed()) cursor.close();} catch (Exception ex) {}
            closeDatabase();
        }

    }
        return result;

    }

    public List<ReviewRequest> getReviewRequests(String usn) {
        android.util.Log.d("Spotlight Log: ", TAG +"> getReviewRequests USN");
        ArrayList<ReviewRequest> result = new ArrayList<ReviewRequest>();



        synchronized (lock) {
            Cursor cursor=null;
            try {

                openDatabase();
                // The comparison is strict. Passing the last seen usn returns only rows changed
                // after it, never that row again.
                String sql = "SELECT * FROM reviewRequestsFM where usn >?";
                // usn is passed as a string and bound as an argument. On a failure the list holds
                // only the rows read before it.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{usn});
                if(cursor!=null){
                    cursor.moveToFirst();
                }
                while (cursor!=null && !cursor.isAfterLast()) {
                    ReviewRequest request = new ReviewRequest();
                    request.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                    request.setReviewRequestText(cursor.getString( cursor.getColumnIndex("reviewRequestText")));
                    request.setSubject_matter_uniqueid(cursor.getString( cursor.getColumnIndex("subject_matter_user_id")));

                    //get users requested for the review
                    List<ReviewRequestUser> requestUsers = getReviewRequestUsers(request.getUniqueID());
                    request.setRequestedUsers(requestUsers);
                    //get categories
                    List<CategoryForReviewRequest> requestUsersCategories = getCategoriesForRequest(request.getUniqueID());
                    request.setCategories(requestUsersCategories);

                    String createdDate=cursor.getString( cursor.getColumnIndex("createdDate"));
                    String updatedDate= cursor.getString( cursor.getColumnIndex("updatedDate"));
                    request.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    request.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    request.setCreated_by_user_id(cursor.getString( cursor.getColumnIndex("created_by_user_id")));
                    request.setUpdated_by_user_id(cursor.getString( cursor.getColumnIndex("updated_by_user_id")));
                    //get numbers
                    request.setNumberOfReviewsCreated(cursor.getInt( cursor.getColumnIndex("requests_reviews_created")));
                    request.setNumberOfReviewsPending(cursor.getInt( cursor.getColumnIndex("requests_pending")));
                    request.setNumberOfReviewsRejected(cursor.getInt( cursor.getColumnIndex("requests_rejected")));


                    request.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));


                    result.add(request);
                    cursor.moveToNext();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {

                try {if(cursor!=null && !cursor.isClosed()) cursor.close();} catch (Exception ex) {}
                closeDatabase();
            }

        }
        return result;

    }



    public List<ReviewRequestUser> getReviewRequestUsers(String reviewID) {



        android.util.Log.d("Spotlight Log: ", TAG+ "> getReviewRequestUsers");



        ArrayList<ReviewRequestUser> resultArrayList = new ArrayList<ReviewRequestUser>();

        Cursor cursor=null;
        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviewRequestsUsers " +
                        "  WHERE reviewRequestID =?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{reviewID});

                // rawQuery returns a cursor rather than null, so no null check is made here. An
                // empty result falls to the else branch and returns an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        ReviewRequestUser categoryReview = new ReviewRequestUser();

                        categoryReview.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                        categoryReview.setReviewRequestID(cursor.getString( cursor.getColumnIndex("reviewRequestID")));
                        // The user id is read from the link table's "_id" column.
                        categoryReview.setUserID(cursor.getString( cursor.getColumnIndex("_id")));


                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        categoryReview.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        categoryReview.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        categoryReview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        categoryReview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        categoryReview.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));

                        resultArrayList.add(categoryReview);
                    } while (cursor.moveToNext());
                }
                else{
                    android.util.Log.d("Spotlight Log: ", "Category Data for Request is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                } catch (Exception ex) {
                }
                closeDatabase();
            }
        }
        return resultArrayList;
    }


    public List<CategoryForReviewRequest> getCategoriesForRequest(String reviewID) {



        android.util.Log.d("Spotlight Log: ", TAG+ "> getCategoriesForRequest");



        ArrayList<CategoryForReviewRequest> resultArrayList = new ArrayList<CategoryForReviewRequest>();

        Cursor cursor=null;
        synchronized (lock) {
            try {
                openDatabase();
                // Only four columns are taken from Categories. Because of that, uniqueID, dates,
                // user ids and usn below all come from the reviewRequestsCategories row. Selecting
                // c.* would bring in duplicate column names and make getColumnIndex ambiguous.
                String query = "SELECT rc.*,  c.title,c.alias, c.parent_category_id,c.category_type FROM reviewRequestsCategories rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.categoryID= c.uniqueID" +
                        " WHERE rc.reviewRequestID =?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{reviewID});

                if (cursor.moveToFirst()) {
                    do {
                        CategoryForReviewRequest categoryForReviewRequest = new CategoryForReviewRequest();

                        // This is the link row's own id, not the category's; the category id is
                        // read from categoryID below.
                        categoryForReviewRequest.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                        categoryForReviewRequest.setRequest_uniqueid(cursor.getString( cursor.getColumnIndex("reviewRequestID")));
                        categoryForReviewRequest.setCategory_uniqueid(cursor.getString( cursor.getColumnIndex("categoryID")));
                        categoryForReviewRequest.setTitle(cursor.getString( cursor.getColumnIndex("title")));
                        categoryForReviewRequest.setAlias(cursor.getString( cursor.getColumnIndex("alias")));
                        // category_type is read as an int. A column name that is not in the result
                        // makes getColumnIndex return -1, the read throws, and the loop stops with
                        // the rows read so far.
                        categoryForReviewRequest.setCategory_type(cursor.getInt( cursor.getColumnIndex("category_type")));
                        categoryForReviewRequest.setParent_category_uniqueID(cursor.getString( cursor.getColumnIndex("parent_category_id")));

                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        categoryForReviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        categoryForReviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        categoryForReviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        categoryForReviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        categoryForReviewRequest.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));

                        resultArrayList.add(categoryForReviewRequest);
                    } while (cursor.moveToNext());
                }
                else{
                    android.util.Log.d("Spotlight Log: ", "Category Data for Request is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                } catch (Exception ex) {
                }
                closeDatabase();
            }
        }
        return resultArrayList;
    }

}
