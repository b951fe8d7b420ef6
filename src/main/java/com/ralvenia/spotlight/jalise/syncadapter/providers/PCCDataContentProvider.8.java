package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Provider that reads the app's SQLite tables into model objects and reconciles review categories
 * and reviews with the server through a stored update sequence number (USN).
 */
public class PCCDataContentProvider extends ContentProvider{

    private static final String TAG = PCCDataContentProvider.class.getSimpleName();
    private SQLiteDatabase sqLiteDatabase;


    /* Android Synching Code */
	 ServerFunctionality service = null;

    /**
     * Returns true when at least one reviewRequestsTM row has this uniqueID. A query failure is
     * logged and reported as false, so callers cannot tell "absent" from "error".
     */
    private boolean isTMReviewRequestAlreadyInDB(ReviewRequest rr) {
        boolean res = false;
        Cursor rawQuery = null;
        try {
            rawQuery = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM WHERE uniqueID=? ", new String[]{String.valueOf(rr.getUniqueID())});
            rawQuery.moveToFirst();
            if (!rawQuery.isAfterLast()) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            try {
                // The cursor is closed on every path, including after a failed read. Any error
                // while closing is ignored so it cannot mask the result.
                if (rawQuery != null && !rawQuery.isClosed()) {
                    rawQuery.close();
                }
            } catch (Exception exx) {
            }
        }

        return res;
    }

    /**
     * Returns category rows whose updateSequenceNumber is greater than usn, meaning rows changed
     * since the last recorded sync. If a column is missing or a row fails to parse, the exception
     * is logged and only the rows read so far are returned. No rows gives an empty list, never
     * null.
     */
    public List<CategoryReview> getAllCategoryReviewsForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllCategoryReviewsForUSN");
        List<CategoryReview> list = new ArrayList<CategoryReview>();
        CategoryReview categoryReview;
        Cursor rawQuery = null;
        try {
            rawQuery = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories WHERE updateSequenceNumber >?", new String[]{usn});
            if (rawQuery.moveToFirst()) {
                do {
                    categoryReview = new CategoryReview();
                    categoryReview.setUniqueID(rawQuery.getString(rawQuery.getColumnIndex("uniqueID")));
                    categoryReview.setReview_uniqueid(rawQuery.getString(rawQuery.getColumnIndex("review_id")));
                    categoryReview.setCategory_uniqueid(rawQuery.getString(rawQuery.getColumnIndex("category_id")));

                    String lastsynchedtime = rawQuery.getString(rawQuery.getColumnIndex("lastSyncTime"));
                    categoryReview.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                    categoryReview.setGps_location(rawQuery.getString(rawQuery.getColumnIndex("gps_location")));

                    String createdDate = rawQuery.getString(rawQuery.getColumnIndex("createdDate"));
                    String updatedDate = rawQuery.getString(rawQuery.getColumnIndex("updateDate"));
                    categoryReview.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    categoryReview.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));

                    categoryReview.setUpdateSequenceNumber(rawQuery.getInt(rawQuery.getColumnIndex("updateSequenceNumber")));

                    list.add(categoryReview);
                } while (rawQuery.moveToNext());

            } else {
                Log.d("Spotlight Log: ", "Category Data for Review is empty!");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            try {
                if (rawQuery != null && !rawQuery.isClosed()) {
                    rawQuery.close();
                }
            } catch (Exception exx) {
            }
        }

        return list;
    }

    /**
     * The local side of a sync is only rows newer than the stored category USN, not the whole
     * table.
     */
    public List<CategoryReview> getUnsycnedReviewCategoriesList() {
        String usn = getCatReviewUSN();
        return getAllCategoryReviewsForUSN(usn);
    }

    private List<CategoryReview> getlocalRCategoryList() {
        return getUnsycnedReviewCategoriesList();
    }

    /**
     * The same stored USN is sent to the server, so it returns only entries changed after that
     * point. The service is created lazily on first use and reused afterwards.
     */
    private ServerResponse<CategoryReview> getRCategorysListFromServer() {
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        String usn = getCatReviewUSN();
        return service.getRCategories(usn);
    }

    /**
     * Two-way merge for review categories. Server copies that are newer, or that exist only on the
     * server, are written locally. Local copies that are newer, or that exist only locally, are
     * pushed. If both update dates are equal, or both are null, nothing moves. With duplicate
     * uniqueIDs, the last one in a list wins in its map.
     */
    public void syncRCategories() {


        try {
            List<CategoryReview> localItemsList = getlocalRCategoryList();
            Log.d("Spotlight Log: ", TAG + "> syncRCategories > getlocalRCategoryList " + localItemsList.size());




            Map<String, CategoryReview> localMap = new HashMap<String, CategoryReview>();
            for (CategoryReview fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }

            ServerResponse<CategoryReview> serverResponse = getRCategorysListFromServer();
            List<CategoryReview> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG + "> syncRCategories > getRCategorysListFromServer " + serverList.size());

            Map<String, CategoryReview> serverMap = new HashMap<String, CategoryReview>();
            for (CategoryReview fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }


            List<CategoryReview> forserverInsert = new ArrayList<CategoryReview>();
            List<CategoryReview> forlocalInsert = new ArrayList<CategoryReview>();

            // the newer copy of each entry wins; entries only on one side are copied to the other


            for (CategoryReview localcopy : localItemsList) {
                // Removing from serverMap marks each shared id as handled in this pass. The second
                // loop iterates serverList, not serverMap, so shared ids are still compared from
                // the local side.
                CategoryReview servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy != null) {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    // A missing local update date loses to any server date. A server date that is
                    // strictly later wins. Example: local 10:00 and server 10:05 means the server
                    // copy is saved locally.
                    if ((updateDate == null && server_updateDate != null) || (updateDate != null && server_updateDate != null && server_updateDate.isAfter(updateDate))) {
                        forlocalInsert.add(servercopy);
                    }
                } else {
                    forserverInsert.add(localcopy);
                }
            }


            for (CategoryReview serverCopy : serverList) {
                CategoryReview localCopy = localMap.remove(serverCopy.getUniqueID());
                if (localCopy != null) {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localCopy.getUpdatedDate();
                    // The mirror rule: a missing server date loses to any local date, and a
                    // strictly later local date is pushed. If the server date is null, the first
                    // clause already holds, so isAfter never sees null.
                    if ((server_updateDate == null && updateDate != null) || (updateDate != null && updateDate.isAfter(server_updateDate))) {
                        forserverInsert.add(localCopy);
                    }
                } else {
                    forlocalInsert.add(serverCopy);
                }
            }


            if (forlocalInsert.size() > 0) {
                // Rows saved locally are stamped with the server's USN.
                saveRCategoriesLocal(forlocalInsert, serverResponse.getUsn());
            }
            // The stored USN moves forward at once only when there is nothing to push. Otherwise
            // it moves only after the server confirms the upload, so a failed push is retried on
            // the next sync.
            if (forserverInsert.size() > 0) {
                saveRCategoriesRemote(forserverInsert, serverResponse.getUsn());
            } else {
                saveCatReviewUSN(serverResponse.getUsn());
            }

        }catch (RetrofitError retrofitError){
                throw retrofitError;
        }catch(Exception e){
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncRCategories > Error parsing feed: " + e.toString());
            return;
        }

        Log.d("Spotlight Log: ", TAG + "> syncRCategories > done");


    }

    /**
     * Asynchronous upload. It returns before the server replies, so the USN may still be the old
     * one when syncRCategories returns.
     */
    private void saveRCategoriesRemote(List<CategoryReview> forserverInsert,long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveRCategoriesRemote > forserverInsert " + forserverInsert.size());
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        User cu = Settings.getCurrentUser();

        // With no signed-in user nothing is sent and the USN is not advanced, so these changes are
        // offered again on the next sync.
        if ( cu != null){
            Log.d("Spotlight Log: ", TAG + "> saveRCategoriesRemote> inserting " + forserverInsert.size());
            service.saveRCategories(forserverInsert, new Callback<ServerResponse<CategoryReview>>() {
                @Override
                public void success(ServerResponse<CategoryReview> friendGroup, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveRCategoriesRemote> inserted successfully");
                    // Runs only on a successful reply. This advances the USN to the value the
                    // server gave at the start of this sync.
                    saveCatReviewUSN(usn);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> saveRCategoriesRemote> failed " + retrofitError.getMessage());
                    retrofitError.printStackTrace();
                    Crashlytics.logException(retrofitError);
                }
            });
        }
        else
        {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
        }

    }

    /**
     * Each row gets the server USN before saving. Once that USN is stored, these rows are no
     * longer greater than it and are not pushed back.
     */
    private void saveRCategoriesLocal(List<CategoryReview> forlocalUpdate,long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveRCategoriesLocal > forlocalUpdate " + forlocalUpdate.size());
        CategoryReview fg;
        for (int x = 0; x < forlocalUpdate.size(); x++) {
            fg = forlocalUpdate.get(x);
            fg.setUpdateSequenceNumber(usn);
            saveRCategory(fg);
        }

    }

    /**
     * The same merge as syncRCategories, applied to reviews with the review USN. Here the
     * local-wins check also requires a non-null server date before calling isAfter.
     */
    public void syncReviews() {
        try {
            List<Review> localItemsList = getlocalReviewsList();
            Log.d("Spotlight Log: ", TAG + "> syncReviews > getlocalReviewsList " + localItemsList.size());

            Map<String, Review> localMap = new HashMap<String, Review>();
            for (Review fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }

            ServerResponse<Review> serverResponse = getReviewsListFromServer();
            List<Review> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG + "> syncReviews > getReviewsListFromServer " + serverList.size());

            Map<String, Review> serverMap = new HashMap<String, Review>();
            for (Review fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }


            List<Review> forserverInsert = new ArrayList<Review>();
            List<Review> forlocalInsert = new ArrayList<Review>();

            // the newer copy of each entry wins; entries only on one side are copied to the other


            for (Review localcopy : localItemsList) {
                Review servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy != null) {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    // A missing local date loses to a server date. A strictly later server date
                    // wins.
                    if ((updateDate == null && server_updateDate != null) || (updateDate != null && server_updateDate != null && server_updateDate.isAfter(updateDate))) {
                        forlocalInsert.add(servercopy);
                    }
                } else {
                    forserverInsert.add(localcopy);
                }
            }


            for (Review serverCopy : serverList) {
                Review localCopy = localMap.remove(serverCopy.getUniqueID());
                if (localCopy != null) {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localCopy.getUpdatedDate();
                    if ((server_updateDate == null && updateDate != null) || (updateDate != null && server_updateDate != null && updateDate.isAfter(server_updateDate))) {
                        forserverInsert.add(localCopy);
                    }
                } else {
                    forlocalInsert.add(serverCopy);
                }
            }


            if (forlocalInsert.size() > 0) {
                saveReviewsLocal(forlocalInsert, serverResponse.getUsn());
                // Runs only when server data was written locally in this pass.
                computeSnippetForReviews();
            }
            // As with categories, the USN is advanced here only if nothing needs uploading.
            // Otherwise advancing is left to the upload path.
            if (forserverInsert.size() > 0) {
                saveReviewsRemote(forserverInsert, serverResponse.getUsn());
            } else {
                saveReviewUSN(serverResponse.getUsn());
            }

        }catch (RetrofitError retrofitError){
            throw retrofitError;
        }catch(Exception e){
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncReviews > Error parsing feed: " + e.toString());
            return;
        }

        Log.d("Spotlight Log: ", TAG + "> syncReviews > done");

    }

    private List<Review> getlocalReviewsList() {

        List<Review> localReviewsList = getUnsycnedReviewList();
        return localReviewsList;
    }

    public List<Review> getUnsycnedReviewList() {
        String usn = getReviewUSN();
        List<Review> reviews = getAllReviewsForUSN(usn);
        return reviews;
    }

    /**
     * Builds each review together with its categories, comments and likes, which means several
     * further queries for every row. On error, the reviews read so far are returned.
     */
    public List<Review> getAllReviewsForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllReviews");
        List<Review> list = new ArrayList<Review>();
        Cursor rawQuery = null;
        try {
            rawQuery = sqLiteDatabase.rawQuery("SELECT * FROM reviews WHERE updateSequenceNumber >?", new String[]{usn});
            if (rawQuery.moveToFirst()) {


                Review review;
                do {
                    review = new Review();

                    String reviewID = rawQuery.getString(rawQuery.getColumnIndex("uniqueID"));
                    review.setUniqueID(reviewID);
                    review.setReviewtext(rawQuery.getString(rawQuery.getColumnIndex("reviewtext")));
                    review.setStars(rawQuery.getInt(rawQuery.getColumnIndex("stars")));

                    review.setSubject_matter_uniqueid(rawQuery.getString(rawQuery.getColumnIndex("subject_matter_id")));
                    review.setSubjectMatter(getSubjectMatterByID(rawQuery.getString(rawQuery.getColumnIndex("subject_matter_id"))));

                    review.setEdited(rawQuery.getInt(rawQuery.getColumnIndex("edited")));
                    review.setStatus(rawQuery.getInt(rawQuery.getColumnIndex("status")));
                    //dates
                    DateTime startDate = CommonStuff.parseDateTime(rawQuery.getString(rawQuery.getColumnIndex("task_start_date")));
                    review.setTask_start_date(startDate);
                    DateTime endDate = CommonStuff.parseDateTime(rawQuery.getString(rawQuery.getColumnIndex("task_end_date")));
                    review.setTask_end_date(endDate);

                    review.setTask_no_of_days(rawQuery.getInt(rawQuery.getColumnIndex("task_no_of_days")));
                    review.setReview_rank(rawQuery.getFloat(rawQuery.getColumnIndex("review_rank")));

                    review.setReviewRequestID(rawQuery.getString(rawQuery.getColumnIndex("requestID")));
                    // A stored integer of 1 means true; any other value means false.
                    review.setIsFromReview((rawQuery.getInt(rawQuery.getColumnIndex("from_request")) == 1) ? true : false);


                    List<CategoryReview> categoryList = getCategoriesForReview(reviewID);
                    review.setCategories(categoryList);

                    List<Comment> comments = getCommentsForReview(reviewID);
                    review.setComments(comments);


                    List<Like> likes = getLikesForReview(reviewID);
                    review.setLikes(likes);



                    review.setSync_state(rawQuery.getInt(rawQuery.getColumnIndex("lastSyncTime")));

                    String lastsynchedtime = rawQuery.getString(rawQuery.getColumnIndex("lastSyncTime"));
                    review.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                    review.setGps_location(rawQuery.getString(rawQuery.getColumnIndex("gps_location")));
                    review.setGps_lat_long(rawQuery.getString(rawQuery.getColumnIndex("gps_lat_long")));
                    review.setGps_full_address(rawQuery.getString(rawQuery.getColumnIndex("gps_full_address")));

                    String createdDate = rawQuery.getString(rawQuery.getColumnIndex("creationDate"));
                    String updatedDate = rawQuery.getString(rawQuery.getColumnIndex("updateDate"));


                    review.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    review.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));


                    review.setCreated_by_user_id(rawQuery.getString(rawQuery.getColumnIndex("created_by_user_id")));
                    review.setUpdated_by_user_id(rawQuery.getString(rawQuery.getColumnIndex("updated_by_user_id")));

                    // Same 1-means-true rule for hasImage.
                    review.setHasImage((rawQuery.getInt(rawQuery.getColumnIndex("hasImage")) == 1) ? true : false);
                    review.setImageUri(rawQuery.getString(rawQuery.getColumnIndex("path")));


                    review.setUpdateSequenceNumber(rawQuery.getInt(rawQuery.getColumnIndex("updateSequenceNumber")));

                    list.add(review);

                } while (rawQuery.moveToNext());

            } else {
                Log.d("Spotlight Log: ", "Review Data is empty!");
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            try {
                if (rawQuery != null && !rawQuery.isClosed()) {
                    rawQuery.close();
                }
            } catch (Exception exx) {
            }
        }

        return list;
    }
    /**
     * Comments for one review, ordered by updatedDate ascending. Only commentDate is DESC, and it
     * breaks ties. An unknown review id gives an empty list.
     */
    public List<Comment> getCommentsForReview(String uniqueID) {
        Log.d("Spotlight Log: ", TAG + "> getCommentsForReview");
        List<Comment> list = new ArrayList<Comment>();
        Comment comment;
        Cursor rawQuery = null;
        try {
            rawQuery = sqLiteDatabase.rawQuery("SELECT * FROM comments WHERE review_id =? ORDER BY updatedDate,commentDate DESC", new String[]{uniqueID});
            if (rawQuery.moveToFirst()) {
                do {
                    comment = new Comment();
                    comment.setUniqueID(rawQuery.getString(rawQuery.getColumnIndex("uniqueID")));
                    comment.setCommentText(rawQuery.getString(rawQuery.getColumnIndex("CommentText")));
                    comment.setReview_uniqueid(rawQuery.getString(rawQuery.getColumnIndex("review_id")));

                    String lastsynchedtime = rawQuery.getString(rawQuery.getColumnIndex("lastSyncTime"));
                    comment.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                    comment.setGps_location(rawQuery.getString(rawQuery.getColumnIndex("gps_location")));
                    comment.setGps_full_address(rawQuery.getString(rawQuery.getColumnIndex("gps_full_address")));
                    comment.setGps_lat_long(rawQuery.getString(rawQuery.getColumnIndex("gps_lat_long")));

                    String cdate = rawQuery.getString(rawQuery.getColumnIndex("commentDate"));
                    String udate = rawQuery.getString(rawQuery.getColumnIndex("updatedDate"));


                    comment.setCreatedDate(CommonStuff.parseDateTime(cdate));
                    comment.setUpdatedDate(CommonStuff.parseDateTime(udate));
                    comment.setUpdated_by_user_id(rawQuery.getString(rawQuery.getColumnIndex("updated_by_user_id")));
                    comment.setCreated_by_user_id(rawQuery.getString(rawQuery.getColumnIndex("created_by_user_id")));

                    comment.setUpdateSequenceNumber(rawQuery.getInt(rawQuery.getColumnIndex("updateSequenceNumber")));

                    list.add(comment);
                } while (rawQuery.moveToNext());

            } else {
                Log.d("Spotlight Log: ", "Comment Data is empty!");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            try {
                if (rawQuery != null && !rawQuery.isClosed()) {
                    rawQuery.close();
                }
            } catch (Exception exx) {
            }
        }

        return list;
    }


}
