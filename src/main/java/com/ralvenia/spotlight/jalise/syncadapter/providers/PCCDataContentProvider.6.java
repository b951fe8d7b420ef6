package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.syncadapter.ResponseStatus;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Holds the local SQLite reads, the two-way sync of review-request categories and the submission
 * of a user's review. The context and database fields must be set before any of these methods run,
 * since none of them checks for null.
 */
public class PCCDataContentProvider extends ContentProvider {

    Context mContext;
    private SQLiteDatabase sqLiteDatabase;
    private static final String TAG = PCCDataContentProvider.class.getSimpleName();


    public List<CategoryForReviewRequest> getAllCategoriesForRequests(String lastSeenUpdateSequenceNumber) {
        Log.d("Spotlight Log: ", TAG + "> getCategoriesForRequest");
        ArrayList<CategoryForReviewRequest> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Only Categories' title, alias, parent_category_id and category_type are selected
            // beside rc.*, so "uniqueID", "createdDate" and "usn" below resolve to the
            // reviewRequestsCategories row. Selecting more Categories columns could make those
            // names ambiguous. The inner join drops request-category rows whose category is not
            // stored locally.
            String sql = "SELECT rc.*,  c.title,c.alias, c.parent_category_id,c.category_type FROM " +
                    "reviewRequestsCategories" +
                    " rc  INNER JOIN " +
                    "Categories" +
                    " c  ON rc." + "categoryID" +
                    "= c." + "uniqueID" +
                    " WHERE rc.usn >?";
            c = sqLiteDatabase.rawQuery(sql,
                    new String[]{lastSeenUpdateSequenceNumber});
            // Populate array list
            if (c.moveToFirst()) {
                do {
                    CategoryForReviewRequest friendGroupCategory = new CategoryForReviewRequest();
                    friendGroupCategory.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
                    friendGroupCategory.setRequest_uniqueid(c.getString(c.getColumnIndex("reviewRequestID")));
                    friendGroupCategory.setCategory_uniqueid(c.getString(c.getColumnIndex("categoryID")));
                    friendGroupCategory.setTitle(c.getString(c.getColumnIndex("title")));
                    friendGroupCategory.setAlias(c.getString(c.getColumnIndex("alias")));
                    friendGroupCategory.setParent_category_uniqueID(c.getString(c.getColumnIndex("parent_category_id")));
                    friendGroupCategory.setCategory_type(c.getInt(c.getColumnIndex("category_type")));
                    String createdDateStr = c.getString(c.getColumnIndex("createdDate"));
                    String updatedDateStr = c.getString(c.getColumnIndex("updatedDate"));
                    DateTime createdDate = CommonStuff.parseDateTime(createdDateStr);
                    DateTime updatedDate = CommonStuff.parseDateTime(updatedDateStr);
                    friendGroupCategory.setCreatedDate(createdDate);
                    friendGroupCategory.setUpdatedDate(updatedDate);
                    friendGroupCategory.setCreated_by_user_id(c.getString(c.getColumnIndex("created_by_user_id")));
                    friendGroupCategory.setUpdated_by_user_id(c.getString(c.getColumnIndex("updated_by_user_id")));
                    friendGroupCategory.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("usn")));
                    list.add(friendGroupCategory);
                } while (c.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Request is empty!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            // A failure while closing is ignored so it cannot replace the result already built.
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }

        return list;
    }


    /**
     * "Unsynced" here means rows whose usn is above the stored checkpoint from
     * getCatRequestReviewUSN().
     */
    public List<CategoryForReviewRequest> getUnsycnedReviewRequestCategoriesList() {
        String lastSeenUpdateSequenceNumber = getCatRequestReviewUSN();
        return getAllCategoriesForRequests(lastSeenUpdateSequenceNumber);
    }


    private List<CategoryForReviewRequest> getlocalReviewRequestCategoriesList() {
        return getUnsycnedReviewRequestCategoriesList();
    }


    ServerFunctionality service = null;

    /**
     * The service is created lazily and shared with the other server calls in this class.
     */
    private ServerResponse<CategoryForReviewRequest> getMyReviewRequestsCategoriesListFromServer() {
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        String lastSeenUpdateSequenceNumber = getCatRequestReviewUSN();
        ServerResponse<CategoryForReviewRequest> response = service.getRRCategories(lastSeenUpdateSequenceNumber);
        return response;
    }

    public void syncMyReviewRequestsCategories() {
        try {
            List<CategoryForReviewRequest> localItemsList = getlocalReviewRequestCategoriesList();
            Log.d("Spotlight Log: ", TAG + "> syncMyReviewRequestsCategories > getlocalMyReviewRequestsList " + localItemsList.size());

            HashMap<String, CategoryForReviewRequest> localMap = new HashMap<>();
            for (CategoryForReviewRequest fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }

            ServerResponse<CategoryForReviewRequest> serverResponse = getMyReviewRequestsCategoriesListFromServer();
            List<CategoryForReviewRequest> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG + "> syncMyReviewRequestsCategories > getMyReviewRequestsListFromServer " + serverList.size());

            HashMap<String, CategoryForReviewRequest> serverMap = new HashMap<>();
            for (CategoryForReviewRequest fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }
            List<CategoryForReviewRequest> forserverInsert = new ArrayList<>();
            List<CategoryForReviewRequest> forlocalInsert = new ArrayList<>();

            for (CategoryForReviewRequest localcopy : localItemsList) {
                // serverMap only serves lookups here; the second loop walks serverList, so an ID
                // present on both sides is compared in both loops. The server copy wins when only
                // it has an updated date, or its date is strictly later. Equal dates, or no dates
                // on either side, send nothing either way.
                CategoryForReviewRequest servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy != null) {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    if ((updateDate == null && server_updateDate != null) ||
                            (updateDate != null && server_updateDate != null && server_updateDate.isAfter(updateDate))) {
                        forlocalInsert.add(servercopy);
                    }
                } else {
                    // A local row the server did not return is pushed to the server.
                    forserverInsert.add(localcopy);
                }
            }
            // This mirrors the loop above with the roles swapped: the local copy wins when only it
            // has a date, or its date is strictly later. With duplicate unique IDs, each map keeps
            // only the last entry for that ID.
            for (CategoryForReviewRequest serverCopy : serverList) {
                CategoryForReviewRequest localcopy = localMap.remove(serverCopy.getUniqueID());
                if (localcopy != null) {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();
                    if ((server_updateDate == null && updateDate != null) ||
                            (updateDate != null && server_updateDate != null && updateDate.isAfter(server_updateDate))) {
                        forserverInsert.add(localcopy);
                    }
                } else {
                    // A server row with no local match is inserted locally.
                    forlocalInsert.add(serverCopy);
                }
            }
            // Rows saved locally take the server's usn, not their own, so the next query starts
            // after them.
            if (forlocalInsert.size() > 0) {
                saveMyReviewRequestsCategoriesLocal(forlocalInsert, serverResponse.getUsn());
            }

            // When anything is queued for upload, the checkpoint advances only in the upload's
            // success callback. A failed or skipped upload leaves it unchanged, so the same local
            // rows are read again next time. With nothing to upload it advances at once.
            if (forserverInsert.size() > 0) {
                saveMyReviewRequestsCategoriesRemote(forserverInsert, serverResponse.getUsn());

            } else {
                saveCatRequestReviewUSN(serverResponse.getUsn());

            }
        } catch (RetrofitError retrofitError) {
            // Network errors go to the caller. Any other exception is only logged, and the
            // checkpoint stays where it was.
            throw retrofitError;
        } catch (final Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncMyReviewRequestsCategories > Error parsing feed: " + e.toString());
            return;
        }

        Log.d("Spotlight Log: ", TAG + "> syncMyReviewRequestsCategories > done");

    }


    /**
     * Overwrites each item's own sequence number with the server's usn before saving.
     */
    private void saveMyReviewRequestsCategoriesLocal(List<CategoryForReviewRequest> forlocalUpdate, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveMyReviewRequestsLocal > forlocalUpdate " + forlocalUpdate.size());

        for (CategoryForReviewRequest fg : forlocalUpdate) {
            fg.setUpdateSequenceNumber(usn);
            PCCDbSource.getInstance().saveRCategoryForReviewRequest(fg);
        }
    }


    private void saveMyReviewRequestsCategoriesRemote(List<CategoryForReviewRequest> forserverInsert, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveMyReviewRequestsCategoriesRemote > forserverInsert " + forserverInsert.size());
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        // With no current user, nothing is uploaded and the checkpoint does not move.
        User cu = Settings.getCurrentUser();

        if (cu == null) {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
            return;
        }

        Log.d("Spotlight Log: ", TAG + "> saveMyReviewRequestsCategoriesRemote> inserting " + forserverInsert.size());
        // The upload is asynchronous, so syncMyReviewRequestsCategories() returns before this
        // checkpoint update can run.
        service.saveRRCategories(forserverInsert, new Callback<ServerResponse<CategoryForReviewRequest>>() {
            @Override
            public void success(ServerResponse<CategoryForReviewRequest> friendGroup, Response response) {
                Log.d("Spotlight Log: ", TAG + "> saveMyReviewRequestsCategoriesRemote> inserted successfully");
                saveCatRequestReviewUSN(usn);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e("Spotlight Log: ", TAG + "> saveMyReviewRequestsCategoriesRemote> failed " + retrofitError.getMessage());
                retrofitError.printStackTrace();
                Crashlytics.logException(retrofitError);

            }

        });

    }


    /**
     * Saves the review and its subject matter, uploading the image if there is one,
     * and sends broadcasts to inform the app of the progress and the result.
     */
    public void saveReviewFromUser(String shareText, String path,
                                   long categorykey, long reviewkey, long subjectkey, long requestkey, Bundle bundle) {

        // Notifying user that the update is being sent
        Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_IN_PROGRESS");
        intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_sending_update));
        // Sticky, so a receiver registered after this call still gets the in-progress status.
        mContext.sendStickyBroadcast(intent);

        try {
            if (service == null) {
                service = CommonStuff.startServerInterface();
            }

            User cu = Settings.getCurrentUser();
            // The cache keys come from the caller. A missing entry gives null, and the later
            // NullPointerException ends in the error broadcast.
            SubjectMatter subjectMatter = (SubjectMatter) PCCCommonCache.get(subjectkey);
            ArrayList<CategoryBase> categoryList = (ArrayList<CategoryBase>) PCCCommonCache.get(categorykey);
            Review review = (Review) PCCCommonCache.get(reviewkey);
            ReviewRequest request = null;

            // A requestkey of -1 or below means the review answers no request; 0 is a valid key.
            if (requestkey > -1) {
                request = (ReviewRequest) PCCCommonCache.get(requestkey);
            }

            List<CategoryReview> reviewCategories = new ArrayList<>();


            // The new sequence numbers are the last seen value plus one, e.g. a stored "41" gives
            // 42. A null or non-numeric stored value throws here and reports failure.
            String usn = getCatReviewUSN();
            long iusn = Long.parseLong(usn) + 1;

            String smnusn = getCategoryUSN();
            long l = Long.parseLong(smnusn) + 1;
            DateTime now = DateTime.now();

            // The same ID goes on the review and on every CategoryReview, which is what links
            // them.
            String review_id = UUID.randomUUID().toString();
            // Link the review to each selected category
            for (CategoryBase cat : categoryList) {
                String catId = cat.getCategoryUniqueID();
                CategoryReview rcat = new CategoryReview();
                rcat.setUpdateSequenceNumber(iusn);
                rcat.setCreated_by_user_id(cu.id);
                rcat.setCategory_uniqueid(catId);
                rcat.setReview_uniqueid(review_id);
                rcat.setUniqueID(UUID.randomUUID().toString());
                rcat.setCreatedDate(now);
                rcat.setUpdatedDate(now);
                reviewCategories.add(rcat);
            }

            String lastSeenUpdateSequenceNumber = getReviewUSN();
            long usn2 = Long.parseLong(lastSeenUpdateSequenceNumber) + 1;

            review.setReviewtext(shareText);
            // An empty or null path means no image, and the upload below is skipped.
            review.setHasImage(!TextUtils.isEmpty(path));
            review.setUpdateSequenceNumber(usn2);
            review.setUniqueID(review_id);
            review.setCategories(reviewCategories);
            review.setCreated_by_user_id(cu.id);
            review.setCreatedDate(now);
            review.setUpdatedDate(now);
            // The request is marked serviced and saved before the image upload and the review
            // save, so a later failure still leaves it serviced.
            if (request != null) {
                review.setIsFromReview(true);
                review.setReviewRequestID(request.getUniqueID());
                request.setServiced(true);
                saveTMReviewRequest(request);
            }

            review.setSubject_matter_uniqueid(subjectMatter.getUniqueID());

            review.setSubjectMatter(subjectMatter);


            if (!TextUtils.isEmpty(path)) {
                // A blocking upload, done before any local save, so an upload failure keeps the
                // subject matter and the review from being saved. The stored image URI is the path
                // the server returns.
                ResponseStatus res = service.uploadreviewImage(
                        new TypedFile("image/*", new File(path)));
                review.setImageUri(res.path);
            }

            //Save the subject matter locally first.
            saveSubjectMatter(subjectMatter);

            List<PhoneNumber> subjectMatters = subjectMatter.getPhoneNumberList();
            for (int i = 0; i < subjectMatters.size(); i++) {
                saveSubjectMatterNumber(subjectMatters.get(i));
            }

            //Then save the review.
            saveReview(review);

            // Notifying user that sync is done
            intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS");
            intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_upload_success));
            intent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", true);
            mContext.sendStickyBroadcast(intent);

            // These run after the success broadcast. An exception here still sends the error
            // broadcast as well.
            createSnippetForReview(reviewkey);
            computeSummaryForSubjectMatters(reviewkey);


        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            // Notifying user that the upload failed
            Intent intent1 = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
            intent1.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_upload_failed));
            intent1.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", false);
            mContext.sendStickyBroadcast(intent1);

        }

    }


    /**
     * Call this function when you want to get the subject matters above a given update sequence number
     *
     * @param lastSeenUpdateSequenceNumber sequence number to pass to query
     * @return a list of SubjectMatter Objects;
     */
    public List<SubjectMatter> getSubjectMatters(String lastSeenUpdateSequenceNumber) {
        Log.d("Spotlight Log: ", TAG + "> getAllCategories");
        ArrayList<SubjectMatter> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Strictly greater than the given number, so passing the last seen value excludes rows
            // already seen.
            String selectString = "SELECT * FROM " + "subject_matters" + " WHERE " +
                    "updateSequenceNumber" + ">?";

            c = sqLiteDatabase.rawQuery(selectString,
                    new String[]{lastSeenUpdateSequenceNumber});
            // Populate array list
            if (c.moveToFirst()) {
                do {
                    SubjectMatter subjectMatter = new SubjectMatter();
                    subjectMatter.setSubjectmattername(c.getString(c.getColumnIndex("subjectmattername")));
                    subjectMatter.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
                    subjectMatter.setPhotopath(c.getString(c.getColumnIndex("photopath")));
                    // Runs one more query per subject matter to load its phone numbers.
                    List<PhoneNumber> phoneNumberList = getSubjectMatterNumbersByID(subjectMatter.getUniqueID());
                    subjectMatter.setPhoneNumberList(phoneNumberList);
                    // Only a stored 1 means a business; any other value reads as false.
                    subjectMatter.setIsBusiness(c.getInt(c.getColumnIndex("isBusiness")) == 1);
                    subjectMatter.setYp_id(c.getString(c.getColumnIndex("ypID")));
                    subjectMatter.setWebsite(c.getString(c.getColumnIndex("website")));
                    subjectMatter.setVideo(c.getString(c.getColumnIndex("video")));
                    subjectMatter.setTitle(c.getString(c.getColumnIndex("title")));
                    subjectMatter.setNic(c.getString(c.getColumnIndex("nic")));
                    subjectMatter.setMapTooltip(c.getString(c.getColumnIndex("mapTooltip")));
                    subjectMatter.setLongitude(c.getString(c.getColumnIndex("longitude")));
                    subjectMatter.setLatitude(c.getString(c.getColumnIndex("latitude")));
                    subjectMatter.setnExtras(c.getString(c.getColumnIndex("nExtras")));
                    subjectMatter.setLogoUrl(c.getString(c.getColumnIndex("logoURL")));
                    subjectMatter.setAddress(c.getString(c.getColumnIndex("address")));
                    subjectMatter.setDescription(c.getString(c.getColumnIndex("description")));
                    subjectMatter.setLocal(c.getString(c.getColumnIndex("local")));
                    subjectMatter.setEmail(c.getString(c.getColumnIndex("email")));
                    subjectMatter.setLinkedIn(c.getString(c.getColumnIndex("linkedInURL")));
                    subjectMatter.setFacebookpage(c.getString(c.getColumnIndex("facebookURL")));
                    subjectMatter.setInstagram(c.getString(c.getColumnIndex("instagram")));
                    subjectMatter.setTwitter(c.getString(c.getColumnIndex("twitter")));
                    subjectMatter.setAll_five_star(c.getInt(c.getColumnIndex("all_five_star")));
                    subjectMatter.setAll_four_star(c.getInt(c.getColumnIndex("all_four_star")));
                    subjectMatter.setAll_three_star(c.getInt(c.getColumnIndex("all_three_star")));
                    subjectMatter.setAll_two_star(c.getInt(c.getColumnIndex("all_two_star")));
                    subjectMatter.setAll_one_star(c.getInt(c.getColumnIndex("all_one_star")));
                    String screateddate = c.getString(c.getColumnIndex("createdDate"));
                    String supdateDate = c.getString(c.getColumnIndex("updated_by_user_id"));

                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                    subjectMatter.setUpdatedDate(updateDate);
                    subjectMatter.setCreatedDate(createddate);
                    subjectMatter.setCreated_by_user_id(c.getString(c.getColumnIndex("created_by_user_id")));
                    subjectMatter.setUpdated_by_user_id(c.getString(c.getColumnIndex("updated_by_user_id")));
                    subjectMatter.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));
                    subjectMatter.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    // The sync state comes from the "pending" column.
                    subjectMatter.setSync_state(c.getInt(c.getColumnIndex("pending")));
                    list.add(subjectMatter);
                } while (c.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }

        }
        return list;
    }


}
