package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewRequestUser;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Content provider that stores review requests in the local SQLite database and keeps them in step
 * with the server through update sequence numbers (USNs).
 */
public class PCCDataContentProvider extends ContentProvider {

    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    public static Uri REVIEWS_REQUEST_FM_URI= Uri.withAppendedPath(CONTENT_URI, "reviewRequestsFM");

    Context mContext;

    private SQLiteDatabase sqLiteDatabase;

    ServerFunctionality service = null;

    //Request operations
    public void makeReviewRequest(String review_request_text,  long subjectkey, long categorykey) {

        // Sticky so a receiver registered after this call still sees the in-progress status.
        Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_IN_PROGRESS");
        intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_sending_update2));
        mContext.sendStickyBroadcast(intent);

        try{

            // Both cache lookups are cast unchecked. A missing subject matter fails at its first
            // use and a missing category list fails in the loop, and either way the catch below
            // handles it.
            SubjectMatter subjectMatter= (SubjectMatter) PCCCommonCache.get(subjectkey);

            List<CategoryBase> allcategories=(ArrayList<CategoryBase>)PCCCommonCache.get(categorykey);
            User cu = Settings.getCurrentUser();
            DateTime now = DateTime.now();

            String uniqueID=UUID.randomUUID().toString();

            List<CategoryForReviewRequest> list = new ArrayList<CategoryForReviewRequest>();


            // Each new row gets the stored USN plus one so it sits above the sync marker and
            // counts as unsynced. A null or non-numeric USN throws NumberFormatException, which
            // the catch below turns into an error broadcast.
            String usn = getCatRequestReviewUSN();
            long iusn = Long.parseLong(usn) + 1;

            String smnusn = getCategoryUSN();
            long smniusn = Long.parseLong(smnusn) + 1;


            // An empty category list still yields a request, just with no categories.
            for (CategoryBase cat : allcategories)
            {
                String catId=cat.getCategoryUniqueID();

                CategoryForReviewRequest rcat= new CategoryForReviewRequest();
                rcat.setUpdateSequenceNumber(iusn);
                rcat.setCreated_by_user_id(cu.id);
                rcat.setCategory_uniqueid(catId);
                rcat.setRequest_uniqueid(uniqueID);
                rcat.setUniqueID(UUID.randomUUID().toString());


                rcat.setCreatedDate(now);
                rcat.setUpdatedDate(now);

                list.add(rcat);

            }


            // The request uses the review request USN plus one, and the category rows use theirs.
            // For example, a stored value of 5 gives the request usn 6, which
            // getUnsycnedMyReviewRequestsList then returns.
            String usn2 = getReviewRequestFMUSN();
            long iusn2 = Long.parseLong(usn2) + 1;
            ReviewRequest reviewRequest = new ReviewRequest();
            reviewRequest.setReviewRequestText(review_request_text);
            reviewRequest.setUpdateSequenceNumber(iusn2);
            reviewRequest.setUniqueID(uniqueID);
            reviewRequest.setCategories(list);
            reviewRequest.setFromUserID(cu.id);
            reviewRequest.setCreated_by_user_id(cu.id);
            reviewRequest.setCreatedDate(now);
            reviewRequest.setUpdatedDate(now);

            reviewRequest.setSubject_matter_uniqueid(subjectMatter.getUniqueID());
            reviewRequest.setSubjectMatter(subjectMatter);
            // The subject matter and its numbers are saved before the request that refers to them.
            saveSubjectMatter(subjectMatter);


            List<PhoneNumber> subjectMatters= subjectMatter.getPhoneNumberList();
            for (int i = 0; i < subjectMatters.size(); i++) {
                saveSubjectMatterNumber(subjectMatters.get(i));
            }


            saveFMReviewRequest(reviewRequest);


            // Notifies observers registered against this provider that the data changed.
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(REVIEWS_REQUEST_FM_URI, null);
            }

            // Success is broadcast before the sync calls below. A RetrofitError rethrown by
            // syncMyReviewRequests lands in the catch below, so an error broadcast can follow this
            // one.
            Intent intent2 = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS");

            intent2.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_review_sent_success));
            intent2.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", true);

            mContext.sendStickyBroadcast(intent2);

            syncCategories();
            syncMyReviewRequests();
            syncMyReviewRequestsCategories();


        }catch (Exception ex)
        {
            ex.printStackTrace();

            Crashlytics.logException(ex);
            Intent intent5 = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
            intent5.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_review_request_save_failed));
            intent5.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", false);
            mContext.sendStickyBroadcast(intent5);
        }

    }

    public List<ReviewRequestUser> getReviewRequestUsers(String reviewID)
    {
        Log.d("Spotlight Log: ", TAG + "> getReviewRequestUsers");
        List<ReviewRequestUser> list = new ArrayList<ReviewRequestUser>();

        Cursor cursor = null;
        try {


            String query = "SELECT * FROM reviewRequestsUsers   WHERE reviewRequestID =?";

            // Returns every user row for the request. An error part way through returns the rows
            // read so far.
            cursor = sqLiteDatabase.rawQuery(query, new String[]{ reviewID });


            if (cursor.moveToFirst()) {
                do {


                    ReviewRequestUser categoryReview = new ReviewRequestUser();


                    categoryReview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    categoryReview.setReviewRequestID(cursor.getString(cursor.getColumnIndex("reviewRequestID")));
                    // The user ID is read from the _id column.
                    categoryReview.setUserID(cursor.getString(cursor.getColumnIndex("_id")));


                    String createdDate =  cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate =  cursor.getString(cursor.getColumnIndex("updatedDate"));


                    categoryReview.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    categoryReview.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));


                    categoryReview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    categoryReview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));


                    categoryReview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));


                    list.add(categoryReview);
                } while (cursor.moveToNext());


            } else {
                Log.d("Spotlight Log: ", "Category Data for Request is empty!");

            }


        } catch (Exception ex) {

            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {


            try {
                // Closing is guarded and its own errors are ignored, so the list is always
                // returned.
                if(cursor!=null && !cursor.isClosed())
                    cursor.close();

            } catch (Exception ex ) {
            }



        }


        return list;

    }


    public List<ReviewRequest> getReviewRequests(String usn) {

        Log.d("Spotlight Log: ", TAG + "> getReviewRequests USN");
        List<ReviewRequest> list = new ArrayList<ReviewRequest>();

        Cursor cursor = null;
        try {
            // Only rows above the given USN are returned. Each row runs two more queries, for its
            // users and its categories.
            cursor = sqLiteDatabase.rawQuery( "SELECT * FROM reviewRequestsFM where usn >?", new String[] { usn });


            if(cursor != null)
                cursor.moveToFirst();

            if (cursor != null) {
                while (cursor.isAfterLast() == false) {

                    ReviewRequest log = new ReviewRequest();

                    log.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    log.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequestText")));


                    log.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));


                    //get user details for the review

                    List<ReviewRequestUser> users=getReviewRequestUsers(log.getUniqueID());

                    log.setRequestedUsers(users);

                    List<CategoryForReviewRequest> catgories=getCategoriesForRequest(log.getUniqueID());

                    log.setCategories(catgories);



                    String createdDate =  cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate =  cursor.getString(cursor.getColumnIndex("updatedDate"));


                    log.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    log.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));


                    log.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    log.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));


                    log.setNumberOfReviewsCreated(cursor.getInt(cursor.getColumnIndex("requests_reviews_created")));
                    log.setNumberOfReviewsPending(cursor.getInt(cursor.getColumnIndex("requests_pending")));
                    log.setNumberOfReviewsRejected(cursor.getInt(cursor.getColumnIndex("requests_rejected")));


                    log.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));


                    // Any failure while reading stops the loop, and the rows collected so far are
                    // returned.
                    list.add(log);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {


            try {
                if(cursor!=null && !cursor.isClosed())
                    cursor.close();

            } catch (Exception ex ) {
            }



        }
        return list;

    }


    public List<CategoryForReviewRequest> getCategoriesForRequest(String reviewID)
    {
        Log.d("Spotlight Log: ", TAG + "> getCategoriesForRequest");
        List<CategoryForReviewRequest> list = new ArrayList<CategoryForReviewRequest>();

        Cursor cursor = null;
        try {


            // Only title, alias, category_type and parent_category_id come from Categories, so
            // uniqueID, the dates and usn below are the request-category row's own. The inner join
            // drops rows whose categoryID has no match in Categories.
            String query = "SELECT rc.*, " +
                    " c.title,c.alias, c.category_type,c.parent_category_id FROM reviewRequestsCategories rc  INNER JOIN Categories c  ON rc.categoryID= c.uniqueID WHERE rc.reviewRequestID =?";

            cursor = sqLiteDatabase.rawQuery(query, new String[]{ reviewID });


            if (cursor.moveToFirst()) {
                do {


                    CategoryForReviewRequest categoryForReviewRequest = new CategoryForReviewRequest();


                    categoryForReviewRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    categoryForReviewRequest.setRequest_uniqueid(cursor.getString(cursor.getColumnIndex("reviewRequestID")));
                    categoryForReviewRequest.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("categoryID")));


                    categoryForReviewRequest.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    categoryForReviewRequest.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                    categoryForReviewRequest.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    categoryForReviewRequest.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));


                    String createdDate =  cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate =  cursor.getString(cursor.getColumnIndex("updatedDate"));


                    categoryForReviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    categoryForReviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));


                    categoryForReviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    categoryForReviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));


                    categoryForReviewRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));


                    list.add(categoryForReviewRequest);
                } while (cursor.moveToNext());


            } else {
                Log.d("Spotlight Log: ", "Category Data for Request is empty!");

            }


        } catch (Exception ex) {

            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {


            try {
                if(cursor!=null && !cursor.isClosed())
                    cursor.close();

            } catch (Exception ex ) {
            }



        }


        return list;

    }

    /**
     * Unsynced means a usn above the stored review request marker.
     */
    public List<ReviewRequest> getUnsycnedMyReviewRequestsList()
    {

        String usn = getReviewRequestFMUSN();
        return getReviewRequests(usn);

    }

    private List<ReviewRequest> getlocalMyReviewRequestsList() {

        return getUnsycnedMyReviewRequestsList();

    }

    private ServerResponse<ReviewRequest> getMyReviewRequestsListFromServer() {
        // The server interface is created on first use and reused afterwards.
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        // The stored marker is sent with the request, and the response carries the USN the marker
        // may advance to.
        String usn = getReviewRequestFMUSN();

        return service.getMyReviewRequests(usn);

    }

    public void syncMyReviewRequests() {

        try {
            List<ReviewRequest> localItemsList = getlocalMyReviewRequestsList();
            Log.d("Spotlight Log: ", TAG + "> syncMyReviewRequests > getlocalMyReviewRequestsList " + localItemsList.size());

            HashMap<String, ReviewRequest> localMap = new HashMap<String, ReviewRequest >();
            for (ReviewRequest fg : localItemsList) {
                // With duplicate uniqueIDs, the last row wins in this map.
                localMap.put(fg.getUniqueID(), fg);
            }


            ServerResponse<ReviewRequest> serverResponse = getMyReviewRequestsListFromServer();
            // A null list from the server fails here and is handled by the generic catch.
            List<ReviewRequest> serverList = serverResponse.getReturnedData();

            Log.d("Spotlight Log: ", TAG + "> syncMyReviewRequests > getMyReviewRequestsListFromServer " + serverList.size());

            HashMap<String, ReviewRequest> serverMap = new HashMap<String,  ReviewRequest>();
            for (ReviewRequest fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }


            List<ReviewRequest> forserverInsert = new ArrayList<ReviewRequest>();
            List<ReviewRequest> forlocalInsert = new ArrayList<ReviewRequest>();

            // Items on both sides are judged twice: this pass pulls newer server copies, the pass
            // below pushes newer local ones, and equal dates go to neither list. serverMap is
            // drained here while the pass below walks the untouched serverList.
            for (ReviewRequest localcopy : localItemsList) {
                ReviewRequest servercopy = serverMap.remove(localcopy.getUniqueID());

                if (servercopy != null) {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();

                    // A null local date loses to any server date, and a null server date never
                    // wins this pass.
                    if (updateDate == null && server_updateDate != null || updateDate != null
                            && server_updateDate != null && server_updateDate.isAfter(updateDate)) {
                        forlocalInsert.add(servercopy);

                    }

                } else {
                    forserverInsert.add(localcopy);
                }

            }

            for (ReviewRequest serverCopy : serverList) {
                // localMap still holds every local row, so a null here means the server row is new
                // to this device and is stored locally.
                ReviewRequest localcopy = localMap.remove(serverCopy.getUniqueID());

                if (localcopy != null) {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();

                    if (server_updateDate == null && updateDate != null || updateDate != null
                            && updateDate.isAfter(server_updateDate)) {
                        forserverInsert.add(localcopy);

                    }

                } else {
                    forlocalInsert.add(serverCopy);
                }

            }

            // Local rows are written with the server's USN before any push. With a stored marker
            // of 5 and a server USN of 9, pulled rows get usn 9. Once the marker becomes 9, the
            // query "usn > 9" no longer treats them as unsynced.
            if (forlocalInsert.size() > 0) {
                saveMyReviewRequestsLocal(forlocalInsert, serverResponse.getUsn());

            }
            // When there is something to push, the marker moves only in the push callback, so a
            // failed push leaves those rows above the marker to be retried next run.
            if (forserverInsert.size() > 0) {
                saveMyReviewRequestsRemote(forserverInsert, serverResponse.getUsn());

            }
            else{

                saveReviewRequestFMUSN(serverResponse.getUsn());

            }


        } catch (RetrofitError ex) {

            throw ex;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncMyReviewRequests > Error parsing feed: " + e.toString());
            return;
        }

        Log.d("Spotlight Log: ", TAG + "> syncCategories > done");

    }

    /**
     * Every row is stamped with the server USN passed in, overwriting its own, before it is saved.
     */
    private void saveMyReviewRequestsLocal(List<ReviewRequest> forlocalUpdate, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveMyReviewRequestsLocal > forlocalUpdate " + forlocalUpdate.size());

        for (ReviewRequest fg : forlocalUpdate) {
            fg.setUpdateSequenceNumber(usn);

            saveFMReviewRequest(fg);

        }

    }

    /**
     * The push is asynchronous, so this method returns before the marker is saved.
     */
    private void saveMyReviewRequestsRemote(final List<ReviewRequest> forserverInsert, final long usn) {

        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveMyReviewRequestsRemote > forserverInsert " + forserverInsert.size());

        if (service == null) {
            service = CommonStuff.startServerInterface();
        }

        User cu = Settings.getCurrentUser();
        // Without a current user nothing is pushed and the marker stays where it was.
        if (cu != null) {
            Log.d("Spotlight Log: ", TAG + "> saveMyReviewRequestsRemote> inserting " + forserverInsert.size());

            service.saveMyReviewRequests(forserverInsert, new Callback<ServerResponse<ReviewRequest>>() {
                @Override
                public void success(ServerResponse<ReviewRequest> friendGroup, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveMyReviewRequestsRemote> inserted successfully");

                    saveReviewRequestFMUSN(usn);

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> saveMyReviewRequestsRemote> failed " + retrofitError.getMessage());
                    retrofitError.printStackTrace();
                    Crashlytics.logException(retrofitError);

                }
            });

        } else {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
        }
    }




}
