package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PCCDataContentProvider extends ContentProvider {
    private static final String TAG = PCCDataContentProvider.class.getSimpleName();
    public static Uri REVIEWS_REQUEST_FM_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "reviewRequestsFM");
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase sqLiteDatabase;
    
    ServerFunctionality service = null;

    public List<Like> getLikesForReview( String uniqueID){
        Log.d("Spotlight Log: ", TAG + "> getLikesForReview");
        // Always returns a list, never null. It is empty when nothing matches or when the query
        // throws.
        List<Like> findings = new ArrayList<>();
        Cursor c=null;
        try {
            c = sqLiteDatabase.rawQuery("SELECT * FROM likes WHERE review_id =?", new String[]{uniqueID});
            if (c.moveToFirst()) {
                do {
                    Like like = new Like();
                    like.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
                    like.setReview_uniqueid(c.getString(c.getColumnIndex("review_id")));
                    String lastSyncTime = c.getString(c.getColumnIndex("lastSyncTime"));
                    like.setLastsynchedtime(CommonStuff.parseDateTime(lastSyncTime));
                    like.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    // For likes, the creation time is read from the "commentDate" column.
                    String createdDateStr = c.getString(c.getColumnIndex("commentDate"));
                    String updatedDateStr = c.getString(c.getColumnIndex("updatedDate"));
                    DateTime createdDate = CommonStuff.parseDateTime(createdDateStr);
                    DateTime updateDate = CommonStuff.parseDateTime(updatedDateStr);
                    like.setCreatedDate(createdDate);
                    like.setUpdatedDate(updateDate);
                    like.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));
                    like.setUpdated_by_user_id(c.getString(c.getColumnIndex("updated_by_user_id")));
                    like.setCreated_by_user_id(c.getString(c.getColumnIndex("created_by_user_id")));
                    findings.add(like);
                } while (c.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Like Data is empty!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally{
            // Closing is best effort. A failure here is ignored so it cannot replace the result
            // already built.
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return findings;
    }
    public List<PhoneNumber> getSubjectMatterNumbersByID(String subjectMatterID){
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterNumbersByID");
        // Always returns a list, never null. It is empty when nothing matches or when the query
        // throws.
        List<PhoneNumber> findings = new ArrayList<>();
        Cursor c=null;
        try {
            c = sqLiteDatabase.rawQuery("SELECT * FROM subject_matter_numbers WHERE subject_matter_id=?", new String[]{subjectMatterID});
            if (c.moveToFirst()) {
                do {
                    PhoneNumber phoneNumber = new PhoneNumber();
                    phoneNumber.setTelephonenumber(c.getString(c.getColumnIndex("telephonenumber")));
                    phoneNumber.setPhonetype(c.getString(c.getColumnIndex("typeOfNumber")));
                    phoneNumber.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
                    phoneNumber.setSubject_matter_uniqueid(c.getString(c.getColumnIndex("subject_matter_id")));
                    String sCreatedDate = c.getString(c.getColumnIndex("createdDate"));
                    String sUpdatedDate = c.getString(c.getColumnIndex("updatedDate"));
                    DateTime createdDate = CommonStuff.parseDateTime(sCreatedDate);
                    DateTime updatedDate = CommonStuff.parseDateTime(sUpdatedDate);
                    phoneNumber.setUpdatedDate(updatedDate);
                    phoneNumber.setCreatedDate(createdDate);
                    phoneNumber.setCreated_by_user_id(c.getString(c.getColumnIndex("created_by_user_id")));
                    phoneNumber.setUpdated_by_user_id(c.getString(c.getColumnIndex("updated_by_user_id")));
                    phoneNumber.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));
                    phoneNumber.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    // The sync state is taken from the "pending" column.
                    phoneNumber.setSync_state(c.getInt(c.getColumnIndex("pending")));
                    findings.add(phoneNumber);
                } while (c.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally{
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return findings;
    }
    public SubjectMatter getSubjectMatterByID(String  uniqueID){
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterByID");
        // A fresh empty object is returned, never null, when no row matches or the query fails.
        // Callers cannot tell "not found" from "error" without checking its fields.
        SubjectMatter subjectMatter = new SubjectMatter();
        Cursor c=null;
        try {
            c = sqLiteDatabase.rawQuery("SELECT * FROM subject_matters WHERE uniqueID=?", new String[]{uniqueID});
            if (c.moveToFirst()) {
                do {
                    // Each matching row replaces the previous object, so if several rows share the
                    // id, the last one returned wins.
                    subjectMatter = new SubjectMatter();
                    subjectMatter.setSubjectmattername(c.getString(c.getColumnIndex("subjectmattername")));
                    subjectMatter.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
                    subjectMatter.setPhotopath(c.getString(c.getColumnIndex("photopath")));
                    // Runs a second query while this cursor is still open. The phone numbers come
                    // from their own table and are loaded once per subject matter row.
                    subjectMatter.setPhoneNumberList(getSubjectMatterNumbersByID(subjectMatter.getUniqueID()));
                    // Only the stored value 1 counts as a business; any other number reads as
                    // false.
                    subjectMatter.setIsBusiness(c.getInt(c.getColumnIndex("isBusiness"))==1);
                    subjectMatter.setYp_id(c.getString(c.getColumnIndex("ypID")));
                    subjectMatter.setWebsite(c.getString(c.getColumnIndex("website")));
                    subjectMatter.setVideo(c.getString(c.getColumnIndex("video")));
                    subjectMatter.setTitle(c.getString(c.getColumnIndex("title")));
                    subjectMatter.setNic(c.getString(c.getColumnIndex("nic")));
                    subjectMatter.setMapTooltip(c.getString(c.getColumnIndex("mapTooltip")));
                    subjectMatter.setLongitude( c.getString(c.getColumnIndex("longitude")));
                    subjectMatter.setLatitude( c.getString(c.getColumnIndex("latitude")));
                    subjectMatter.setnExtras(c.getString(c.getColumnIndex("nExtras")));
                    subjectMatter.setLogoUrl(c.getString(c.getColumnIndex("logoURL")));
                    subjectMatter.setAddress( c.getString(c.getColumnIndex("address")));
                    subjectMatter.setDescription( c.getString(c.getColumnIndex("description")));
                    subjectMatter.setLocal(c.getString(c.getColumnIndex("local")));
                    subjectMatter.setEmail( c.getString(c.getColumnIndex("email")));
                    subjectMatter.setLinkedIn(c.getString(c.getColumnIndex("linkedInURL")));
                    subjectMatter.setFacebookpage(c.getString(c.getColumnIndex("facebookURL")));
                    subjectMatter.setInstagram( c.getString(c.getColumnIndex("instagram")));
                    subjectMatter.setTwitter( c.getString(c.getColumnIndex("twitter")));
                    subjectMatter.setAll_five_star(c.getInt(c.getColumnIndex("all_five_star")));
                    subjectMatter.setAll_four_star( c.getInt(c.getColumnIndex("all_four_star")));
                    subjectMatter.setAll_three_star( c.getInt(c.getColumnIndex("all_three_star")));
                    subjectMatter.setAll_two_star( c.getInt(c.getColumnIndex("all_two_star")));
                    subjectMatter.setAll_one_star( c.getInt(c.getColumnIndex("all_one_star")));

                    String sCreatedDate = c.getString(c.getColumnIndex("createdDate"));
                    String sUpdatedDate = c.getString(c.getColumnIndex("updated_by_user_id"));
                    DateTime createdDate = CommonStuff.parseDateTime(sCreatedDate);
                    DateTime updatedDate = CommonStuff.parseDateTime(sUpdatedDate);
                    subjectMatter.setUpdatedDate(updatedDate);
                    subjectMatter.setCreatedDate(createdDate);
                    subjectMatter.setCreated_by_user_id(c.getString(c.getColumnIndex("created_by_user_id")));
                    subjectMatter.setUpdated_by_user_id(c.getString(c.getColumnIndex("updated_by_user_id")));
                    subjectMatter.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));
                    subjectMatter.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    subjectMatter.setSync_state(c.getInt(c.getColumnIndex("pending")));
                } while (c.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally{
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return subjectMatter;
    }
    public List<CategoryReview> getCategoriesForReview( String reviewID){
        Log.d("Spotlight Log: ", TAG + "> getCategoriesForReview");
        // Always returns a list, never null. It is empty when nothing matches or when the query
        // throws.
        List<CategoryReview> findings = new ArrayList<>();
        Cursor c=null;
        try {
            // Only four named columns come from Categories, so "uniqueID", "createdDate" and the
            // other shared names resolve to the reviews_categories row. The inner join drops
            // review-category rows whose category is missing from Categories.
            String whereClause = "SELECT rc.*, " +
                    " c.title,c.alias, c.parent_category_id,c.category_type" +
                    " FROM reviews_categories rc" +
                    " INNER JOIN Categories c" +
                    " ON rc.category_id= c.uniqueID WHERE review_id =?";
            c= sqLiteDatabase.rawQuery(whereClause, new String[]{reviewID});
            if (c.moveToFirst()) {
                do {
                    CategoryReview categoryReview = new CategoryReview();
                    categoryReview.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
                    categoryReview.setReview_uniqueid(c.getString(c.getColumnIndex("review_id")));
                    categoryReview.setCategory_uniqueid(c.getString(c.getColumnIndex("category_id")));
                    categoryReview.setTitle(c.getString(c.getColumnIndex("title")));
                    categoryReview.setAlias(c.getString(c.getColumnIndex("alias")));
                    categoryReview.setParent_category_uniqueID(c.getString(c.getColumnIndex("parent_category_id")));
                    categoryReview.setCategory_type(c.getInt(c.getColumnIndex("category_type")));
                    String lastSyncTime = c.getString(c.getColumnIndex("lastSyncTime"));
                    categoryReview.setLastsynchedtime(CommonStuff.parseDateTime(lastSyncTime));
                    categoryReview.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    String createdDateStr = c.getString(c.getColumnIndex("createdDate"));
                    String updatedDateStr = c.getString(c.getColumnIndex("updateDate"));
                    DateTime createdDate = CommonStuff.parseDateTime(createdDateStr);
                    DateTime updateDate = CommonStuff.parseDateTime(updatedDateStr);
                    categoryReview.setCreatedDate(createdDate);
                    categoryReview.setUpdatedDate(updateDate);
                    categoryReview.setCreated_by_user_id(c.getString(c.getColumnIndex("created_by_user_id")));
                    categoryReview.setUpdated_by_user_id(c.getString(c.getColumnIndex("updated_by_user_id")));
                    categoryReview.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));
                    findings.add(categoryReview);
                } while (c.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Review is empty!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally{
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return findings;
    }


    private ServerResponse<Review> getReviewsListFromServer()  {
        // The server interface is created lazily on first use and then reused by this instance.
        if(service ==null){
            service = CommonStuff.startServerInterface();
        }
        // The locally stored review USN is sent with the request.
        String usn = getReviewUSN();
        return service.getReviews(usn);
    }
    public void saveReviewsLocal(List<Review> forlocalUpdate, long usn){
        // A null list throws here, before any review is saved. An empty list saves nothing.
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveReviewsLocal > forlocalUpdate " +forlocalUpdate.size() );
        for(Review fg: forlocalUpdate){
            // Every review in the batch gets the same USN, and the passed objects themselves are
            // changed before saving.
            fg.setUpdateSequenceNumber(usn);
            saveReview(fg);
        }
    }
    private void saveReviewsRemote(final List<Review> forserverInsert, final long usn){
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveReviewsRemote > forserverInsert " +forserverInsert.size() );

        // The server interface is created lazily here as well, so either entry point can be called
        // first.
        if(service ==null){
            service = CommonStuff.startServerInterface();
        }
        User cu =Settings.getCurrentUser();
        // With no current user, nothing is sent and the USN is not advanced.
        if(cu!=null) {
            Log.d("Spotlight Log: ", TAG + "> saveReviewsRemote> inserting " +forserverInsert.size() );
            // This call is asynchronous, so the method returns before the upload finishes. The
            // server's reply body is ignored; only success or failure matters.
            service.saveReviews(forserverInsert, new Callback<ServerResponse<Review>>() {
                @Override
                public void success(ServerResponse<Review> createdReviews, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveReviewsRemote> inserted successfully" );
                    // The stored review USN advances only after the server accepts the batch. A
                    // failed upload leaves the old value, so the next sync starts from the earlier
                    // point.
                    saveReviewUSN(usn);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Spotlight Log: ", TAG + "> saveReviewsRemote> failed " +error.getMessage() );
                    error.printStackTrace();
                    Crashlytics.logException(error);
                }
            });
        }
        else{
            Log.d("Spotlight Log: ", TAG + "> current user is null " );
        }
    }

    @Override
    public String getType(Uri uri) {
        // Route the incoming request to the proper provider of data
        switch (sUriMatcher.match(uri)) {
            case 1000:
                return "vnd.android.cursor.dir/reviews";
            case 1001:
                return "vnd.android.cursor.item/reviews";

            case 4000:
                return "vnd.android.cursor.dir/comments";
            case 4001:
                return "vnd.android.cursor.item/comments";

            case 5000:
                return "vnd.android.cursor.dir/likes";
            case 5001:
                return "vnd.android.cursor.item/likes";

            case 6000:
                return "vnd.android.cursor.dir/views";
            case 6001:
                return "vnd.android.cursor.item/views";

            case 7000:
                return "vnd.android.cursor.dir/reviews_categories";
            case 7001:
                return "vnd.android.cursor.item/reviews_categories";

            case 8000:
                return "vnd.android.cursor.dir/reviewRequestsTM";
            case 8001:
                return "vnd.android.cursor.item/reviewRequestsTM";

            case 9000:
                return "vnd.android.cursor.dir/reviewRequestsCategories";
            case 9001:
                return "vnd.android.cursor.item/reviewRequestsCategories";

            case 10000:
                return "vnd.android.cursor.dir/Categories";
            case 10001:
                return "vnd.android.cursor.item/Categories";

            case 12000:
                return "vnd.android.cursor.dir/notifications";
            case 12001:
                return "vnd.android.cursor.item/notifications";

            case 13000:
                return "vnd.android.cursor.dir/reviewRequestsFM";
            case 13001:
                return "vnd.android.cursor.item/reviewRequestsFM";
            default:
                // Any URI the matcher does not recognise is rejected rather than given a default
                // type.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    public void saveFMReviewRequest(ReviewRequest log) {
        // With ZZ the offset is printed with a colon, e.g. 2015-03-04T10:15:30.000+01:00. Joda
        // prints a null instant as the current time, so a missing date is stored as "now".
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues content = new ContentValues();
        content.put("uniqueID", log.getUniqueID());
        content.put("reviewRequestText", log.getReviewRequestText());
        content.put("subject_matter_user_id", log.getSubject_matter_uniqueid());
        content.put("created_by_user_id", log.getCreated_by_user_id());
        content.put("updated_by_user_id", log.getUpdated_by_user_id());
        content.put("createdDate", dtf.print(log.getCreatedDate()));
        content.put("updatedDate", dtf.print(log.getUpdatedDate()));
        content.put("requests_reviews_created", log.getNumberOfReviewsCreated());
        content.put("requests_pending", log.getNumberOfReviewsPending());
        content.put("requests_rejected", log.getNumberOfReviewsRejected());
        content.put("usn", log.getUpdateSequenceNumber());
        // Categories are saved before the request row and outside the try. If saving them throws,
        // the exception propagates and the request row is never written.
        saveCategoriesForReviewRequest(log);
        try {
            // Whether to update or insert is decided by a separate lookup, so the check and the
            // write are not one atomic step.
            if (isFMReviewRequestAlreadyInDB(log)) {
                update(REVIEWS_REQUEST_FM_URI, content, "uniqueID=? ", new String[]{String.valueOf(log.getUniqueID())});
            } else {
                insert(REVIEWS_REQUEST_FM_URI, content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        Log.d("Spotlight Log: ", TAG + "> saveFMReviewRequest");
    }
}
