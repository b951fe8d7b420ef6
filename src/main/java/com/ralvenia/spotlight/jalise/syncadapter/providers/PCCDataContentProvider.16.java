package com.ralvenia.spotlight.jalise.syncadapter.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.ViewManager;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PCCDataContentProvider extends ContentProvider {

    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    public static Uri SUBJECT_MATTER_CATEGORY_URI = Uri.withAppendedPath(
            CONTENT_URI, "subject_matters_categories");

    ServerFunctionality service = null;
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Pushes categories and, only on success, records the given USN; skipped entirely when no user
     * is signed in.
     */
    private void saveSCategoriesRemote(List<SubjectMatterCategory> forserverInsert, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveSCategoriesRemote > forserverInsert " + forserverInsert.size());
        // Created lazily on first use and reused afterwards.
        if(service == null)
            service = CommonStuff.startServerInterface();

        User cu = Settings.getCurrentUser();
        if(cu != null) {
            Log.d("Spotlight Log: ", TAG+"> saveSCategoriesRemote> inserting "+forserverInsert.size());
            service.saveSCategories(forserverInsert, new Callback<ServerResponse<SubjectMatterCategory>>() {
                @Override
                public void success(ServerResponse<SubjectMatterCategory> updateServerResponse, Response response) {
                    Log.d("Spotlight Log: ", TAG+"> saveSCategoriesRemote> inserted successfully");
                    saveSubjectCatUSN(usn);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG+"> saveSCategoriesRemote> failed "+retrofitError.getMessage());
                    retrofitError.printStackTrace();
                    Crashlytics.logException(retrofitError);
                }
            });
        }else {
            Log.d("Spotlight Log: ", TAG+"> current user is null ");
        }
    }

    private void saveSCategoriesLocal(List<SubjectMatterCategory> forlocalUpdate, long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveSCategoriesLocal > forlocalUpdate " + forlocalUpdate.size());
        for(SubjectMatterCategory fg:forlocalUpdate){
            fg.setUpdateSequenceNumber(usn);
            saveSCategory(fg);
        }
    }

    /**
     * Upserts one category row. Dates are written like 2015-03-04T10:05:00.000+01:00; a null date
     * is left out, so an update keeps the column's current value.
     */
    public void saveSCategory(SubjectMatterCategory cat){
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryID", cat.getCategory_uniqueid());
        contentValues.put("subjectMatterID", cat.getSubject_matter_uniqueid());
        contentValues.put("uniqueID", cat.getUniqueID());
        DateTime createddate = cat.getCreatedDate();
        DateTime updateDate = cat.getUpdatedDate();
        if(createddate != null)
            contentValues.put("createdDate", createddate.toString(dtf));
        if(updateDate != null)
            contentValues.put("updatedDate", updateDate.toString(dtf));
        contentValues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());
        // The existence check also matches on the categoryID and subjectMatterID pair, but the
        // update itself is keyed by uniqueID only.
        if(categoryExistsForSubject(cat))
            this.update(SUBJECT_MATTER_CATEGORY_URI, contentValues, "uniqueID=?", new String[]{cat.getUniqueID()});
        else
            this.insert(SUBJECT_MATTER_CATEGORY_URI, contentValues);
    }

    /**
     * True when a row shares the uniqueID or the category and subject pair. Any query error yields
     * false, so the caller inserts.
     */
    private boolean categoryExistsForSubject(SubjectMatterCategory cat){
        Log.d("Spotlight Log: ", TAG + "> categoryExistsForSubject");
        Boolean hasValues = false;
        Cursor cursor =null;
        try {
            String queryString = "SELECT * FROM subject_matters_categories WHERE uniqueID=?" +
                    " OR ( categoryID=? AND subjectMatterID=?)";

            cursor = sqLiteDatabase.rawQuery(queryString, new String[]{cat.getUniqueID(), cat.getCategory_uniqueid(), cat.getSubject_matter_uniqueid()});

            // On an empty result moveToFirst leaves the cursor after the last row, giving false.
            cursor.moveToFirst();
            hasValues = !cursor.isAfterLast();
        }catch (Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }catch (Exception ex){}
        }
        return hasValues;
    }

    private List<ReviewView> getlocalReviewViewsList() {
        return ViewManager.getInstance().getUnsycnedViewsList();
    }
    private ServerResponse<ReviewView> getReviewViewsListFromServer(){
        if(service == null)
            service = CommonStuff.startServerInterface();
        String usn = getViewUSN();
        // Blocking call, unlike saveViews, which answers through a callback.
        return service.getViews(usn);
    }

    /**
     * Two-way merge of review views by uniqueID. Local rows missing on the server are pushed,
     * server rows missing locally are stored, and rows on both sides go to whichever copy has the
     * later updatedDate.
     */
    public void syncViews() {
        try {
            List<ReviewView> localItemsList = getlocalReviewViewsList();
            Log.d("Spotlight Log: ", TAG+"> syncViews > getlocalReviewViewsList "+localItemsList.size());

            HashMap<String, ReviewView> localMap = new HashMap<>();
            for (ReviewView fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }

            ServerResponse<ReviewView> serverResponse = getReviewViewsListFromServer();
            List<ReviewView> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG+"> syncViews > getReviewViewsListFromServer "+serverList.size());
            HashMap<String, ReviewView> serverMap = new HashMap<>();
            for (ReviewView fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }
            List<ReviewView> forserverInsert = new ArrayList<>();
            List<ReviewView> forlocalInsert = new ArrayList<>();
            ReviewView servercopy;
            for(ReviewView localcopy:localItemsList){
                // Removing means each server id is matched once; a repeated local id finds nothing
                // the second time and is queued for the server.
                servercopy = serverMap.remove(localcopy.getUniqueID());

                if(servercopy == null){
                    forserverInsert.add(localcopy);
                    continue;
                }
                DateTime updateDate = localcopy.getUpdatedDate();
                DateTime server_updateDate = servercopy.getUpdatedDate();
                // Take the server copy when only the server has a date or its date is later; equal
                // dates, or both null, leave the row alone.
                if((updateDate == null && server_updateDate != null) || (updateDate!=null && server_updateDate != null && server_updateDate.isAfter(updateDate)))
                        forlocalInsert.add(servercopy);
            }

            ReviewView localcopy;
            for(ReviewView serverCopy:serverList){
                localcopy = localMap.remove(serverCopy.getUniqueID());
                if(localcopy == null) {
                   forlocalInsert.add(serverCopy);
                    continue;
                }
                DateTime server_updateDate = serverCopy.getUpdatedDate();
                DateTime updateDate = localcopy.getUpdatedDate();
                // Mirror of the first pass: push the local copy only when it alone has a date or
                // its date is later, so one id never lands in both lists.
                if((server_updateDate == null && updateDate != null) || (updateDate!=null && server_updateDate != null && updateDate.isAfter(server_updateDate)))
                        forserverInsert.add(localcopy);
            }
            if(forlocalInsert.size() > 0)
                saveReviewViewsLocal(forlocalInsert, serverResponse.getUsn());

            // The view USN advances here only when nothing needs pushing; otherwise it waits for
            // the remote save to succeed, so a failed push leaves the next sync reading from the
            // old USN.
            if(forserverInsert.size() > 0)
                saveReviewViewsRemote(forserverInsert, serverResponse.getUsn());
            else{
               saveViewUSN(serverResponse.getUsn());
            }

        }catch(RetrofitError e){
            throw e;
        }catch(Exception ex){
            Crashlytics.logException(ex);
            Log.e("Spotlight Log: ", TAG+"> syncViews > Error parsing feed: "+ex.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG+"> syncViews > done");
    }

    /**
     * Every stored row is stamped with the server's USN before saving.
     */
    private void saveReviewViewsLocal(List<ReviewView> forlocalUpdate, long usn) {
        Log.d("Spotlight Log: ", TAG+"> To update on Server > saveReviewViewsLocal > forlocalUpdate "+forlocalUpdate.size());
        for(ReviewView fg:forlocalUpdate){
            fg.setUpdateSequenceNumber(usn);
            PCCDbSource.getInstance().saveView(fg);
        }
    }

    private void saveReviewViewsRemote(List<ReviewView> forserverInsert, final long usn) {
        Log.d("Spotlight Log: ", TAG+"> To update on Server > saveReviewViewsRemote > forserverInsert "+forserverInsert.size());
        if(service == null)
            service = CommonStuff.startServerInterface();

        User cu = Settings.getCurrentUser();
        // With no signed-in user nothing is sent and the USN stays unchanged.
        if(cu != null) {
            Log.d("Spotlight Log: ", TAG+"> saveReviewViewsRemote> inserting "+forserverInsert.size());
            // Asynchronous; the USN is saved only in success, and failure just logs.
            service.saveViews(forserverInsert, new Callback<ServerResponse<ReviewView>>() {
                @Override
                public void success(ServerResponse<ReviewView> updateServerResponse, Response response) {
                    Log.d("Spotlight Log: ", TAG+"> saveReviewViewsRemote> inserted successfully");
                    saveViewUSN(usn);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG+"> saveReviewViewsRemote> failed "+retrofitError.getMessage());
                    retrofitError.printStackTrace();
                    Crashlytics.logException(retrofitError);
                }
            });
        }else {
            Log.d("Spotlight Log: ", TAG+"> current user is null ");
        }
    }

}
