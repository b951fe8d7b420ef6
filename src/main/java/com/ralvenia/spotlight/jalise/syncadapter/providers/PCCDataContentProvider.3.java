package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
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
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PCCDataContentProvider extends ContentProvider {
    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    /**
     * Target URI for the like writes in saveLikeForReview. Observers of this URI are notified on
     * every insert or update.
     */
    public static Uri LIKES_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "likes");

    /**
     * Target URI for saveCategory. Observers of this URI are notified on every insert or update.
     */
    public static Uri CATEGORY_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "Categories");

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    Context mContext;
    private SQLiteDatabase sqLiteDatabase;

    ServerFunctionality service = null;

    // Maps a matched URI code to its table name, or null when there is no match.
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = PCCDbSource.getInstance().openDatabase();
        ContentValues values;
        if (contentValues != null) {
            // A null argument becomes an empty set, and a non-null one is copied, so
            // replaceOrThrow always gets a non-null map.
            values = new ContentValues(contentValues);
        } else {
            values = new ContentValues();
        }
        int match = sUriMatcher.match(uri);
        String tableName = null;
        switch (match) {
            case 1000: tableName = "reviews"; break;
            case 2000: tableName = "subject_matters"; break;
            case 3000: tableName = "subject_matter_numbers"; break;
            case 4000: tableName = "comments"; break;
            case 5000: tableName = "likes"; break;
            case 6000: tableName = "views"; break;
            case 7000: tableName = "reviews_categories"; break;
            case 8000: tableName = "reviewRequestsTM"; break;
            case 9000: tableName = "reviewRequestsCategories"; break;
            case 10000: tableName = "Categories"; break;
            case 11000: tableName = "users"; break;
            case 12000: tableName = "notifications"; break;
            case 13000: tableName = "reviewRequestsFM"; break;
            case 14000: tableName = "subject_matters_categories"; break;
            case 15000: tableName = "UpdateSequenceNumbers"; break;
            case 16000: tableName = "subject_matter_likes"; break;
            case 17000: tableName = "subject_matter_views"; break;
            case 20000: tableName = "reviews_categories_subject"; break;
            case 30000: tableName = "reviewSnippets"; break;
            case 50000: tableName = "recent_search_info"; break;
            default: break;
        }
        try {
            // Uses REPLACE semantics: a row that clashes with a unique constraint is deleted and a
            // new row inserted. A URI is returned and observers are notified only when a row id
            // above 0 comes back. SQL errors are logged, and the method returns null.
            long rowId = db.replaceOrThrow(tableName, null, values);
            if (rowId > 0L) {
                Uri newUri = ContentUris.withAppendedId(uri, rowId);
                // Observers of the collection URI are notified, not observers of the new row's
                // URI.
                mContext.getContentResolver().notifyChange(uri, null);
                return newUri;
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String criteria, String[] params) {
        SQLiteDatabase db = PCCDbSource.getInstance().openDatabase();
        // The result is -1 when the database is unavailable or the update throws. Otherwise it is
        // the number of rows changed.
        int count;
        if (db == null) {
            Log.e("LIP", "db is null - update");
            count = -1;
        } else {
            int match = sUriMatcher.match(uri);
            int idMatch = 0;
            String fieldData = null;
            String fieldName = null;
            String tableName = null;
            switch (match) {
                case 1000: tableName = "reviews"; break;
                case 2000: tableName = "subject_matters"; break;
                case 3000: tableName = "subject_matter_numbers"; break;
                case 4000: tableName = "comments"; break;
                case 5000: tableName = "likes"; break;
                case 6000: tableName = "views"; break;
                case 7000: tableName = "reviews_categories"; break;
                case 8000: tableName = "reviewRequestsTM"; break;
                case 9000: tableName = "reviewRequestsCategories"; break;
                case 10000: tableName = "Categories"; break;
                case 11000: tableName = "users"; break;
                case 12000: tableName = "notifications"; break;
                case 13000: tableName = "reviewRequestsFM"; break;
                case 14000: tableName = "subject_matters_categories"; break;
                case 15000: tableName = "UpdateSequenceNumbers"; break;
                case 16000: tableName = "subject_matter_likes"; break;
                case 17000: tableName = "subject_matter_views"; break;
                case 20000: tableName = "reviews_categories_subject"; break;
                case 30000: tableName = "reviewSnippets"; break;
                case 50000: tableName = "recent_search_info"; break;
                default: break;
            }
            count = -1;
            try {
                if (idMatch != 0) {
                    StringBuilder where = new StringBuilder().append(fieldName).append("=").append(fieldData);
                    String extra;
                    if (!TextUtils.isEmpty(criteria)) {
                        extra = " AND (" + criteria + ")";
                    } else {
                        extra = "";
                    }
                    count = db.update(tableName, contentValues, where.append(extra).toString(), params);
                } else {
                    count = db.update(tableName, contentValues, criteria, params);
                }
                // Observers are notified even when no row changed.
                mContext.getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return count;
    }

    public List<Category> getAllCategories(String sid) {
        Log.d("Spotlight Log: ", TAG+"> getCategories USN");
        ArrayList<Category> mCategories = new ArrayList<Category>();

        Cursor cursor = null;
        try {
            // Strictly greater than: rows at or below the given USN are treated as already synced.
            String SQL_SELECT="SELECT * FROM Categories where updateSequenceNumber >? order by _id asc";
            cursor = sqLiteDatabase.rawQuery(SQL_SELECT, new String[]{sid});
            if(cursor.moveToFirst()){
                do{
                    Category fg = new Category();
                    fg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    fg.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                    fg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    fg.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
                    fg.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                    fg.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    // Flags are stored as integers, and only 1 reads as true.
                    fg.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1);

                    String screateddate = cursor.getString(cursor.getColumnIndex("creationDate"));
                    DateTime createddate = CommonStuff.parseDateTime(screateddate);
                    fg.setCreatedDate(createddate);

                    String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    DateTime updateDate = CommonStuff.parseDateTime(supdateDate);

                    fg.setUpdatedDate(updateDate);

                    fg.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                    fg.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    fg.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                    fg.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
                    fg.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);
                    fg.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
                    fg.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                    mCategories.add(fg);
                }while (cursor.moveToNext());
            }
            else{
                Log.d("Spotlight Log: ", "Category Data is empty!");
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            catch (Exception ignore) {
            }
        }
        return mCategories;
    }

    public List<Category> getUnsycnedCategoriesList() {
        // Only categories whose USN is above the stored category USN count as not yet synced.
        String sid = getCategoryUSN();
        return getAllCategories(sid);
    }

    private List<Category> getlocalCategoriesList() {
        return getUnsycnedCategoriesList();
    }

    private ServerResponse<Category> getCategoriesListFromServer() {
        if(service == null){
            service = CommonStuff.startServerInterface();
        }

        String sid = getCategoryUSN();
        return service.getCategories(sid);
    }

    public void syncCategories() {
        try {
            List<Category> localList =  getlocalCategoriesList();
            Log.d("Spotlight Log: ", TAG+"> syncCategories > getlocalCategoriesList "+localList.size());
            //Create a map of localList items based on id
            HashMap<String, Category> localMap = new HashMap<String, Category>();
            for (Category fg : localList) {
                localMap.put(fg.getUniqueID(), fg);
            }

            ServerResponse<Category> mServerResponseList = getCategoriesListFromServer();
            List<Category> serverList = mServerResponseList.getReturnedData();
            Log.d("Spotlight Log: ", TAG+"> syncCategories > getCategoriesListFromServer "+serverList.size());
            //Create a map of server items based on id
            HashMap<String, Category> serverMap = new HashMap<String, Category>();
            for (Category fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }

            List<Category> forserverInsert = new ArrayList<Category>();
            List<Category> forlocalInsert = new ArrayList<Category>();

            // First pass, over local rows changed since the stored USN. A local row the server
            // also has is replaced by the server copy when the server date is later, or when only
            // the server has a date. A local row the server lacks is queued for upload. Rows with
            // equal dates go in neither list.
            for (Category localCopy : localList) {
                Category serverCopy = serverMap.remove(localCopy.getUniqueID());

                if (serverCopy != null) {
                    DateTime localDate = localCopy.getUpdatedDate();
                    DateTime serverDate = serverCopy.getUpdatedDate();
                    if ((localDate == null && serverDate != null) ||
                            (localDate != null && serverDate != null && serverDate.isAfter(localDate))) {
                        forlocalInsert.add(serverCopy);
                    }
                } else {
                    forserverInsert.add(localCopy);
                }
            }

            // Second pass, over server rows. This mirrors the first: the local copy is queued for
            // upload when its date is later, or when only it has a date, and server rows not found
            // locally are queued for local save. For example, local {A at 10:00, B} and server {A
            // at 11:00, C} give local saves [A from the server, C] and uploads [B].
            for (Category serverCopy : serverList) {
                Category localCopy = localMap.remove(serverCopy.getUniqueID());

                if (localCopy != null) {
                    DateTime serverDate = serverCopy.getUpdatedDate();
                    DateTime localDate = localCopy.getUpdatedDate();
                    if ((serverDate == null && localDate != null) ||
                            (localDate != null && localDate.isAfter(serverDate))) {
                        forserverInsert.add(localCopy);
                    }
                } else {
                    forlocalInsert.add(serverCopy);
                }
            }

            if (forlocalInsert.size() > 0) {
                // Every server row written locally is stamped with the USN from this fetch. That
                // is not the USN each row carried on the server.
                saveCategoriesLocal(forlocalInsert, mServerResponseList.getUsn());
                // Called only when local category rows were written.
                CategoryManager.getInstance().preLoad();
            }
            // The USN is saved here only when nothing needs pushing. Otherwise
            // saveCategoriesRemote saves it in its success callback, so a failed or skipped push
            // leaves the old USN and the same local rows are picked up again on the next sync.
            if ( forserverInsert.size() > 0) {
                saveCategoriesRemote(forserverInsert, mServerResponseList.getUsn());
            }else {
                saveCategoryUSN(mServerResponseList.getUsn());
            }

        }
        catch (RetrofitError ree) {
            // Network errors are rethrown to the caller. Any other error is logged and swallowed,
            // and then no USN is saved.
            throw ree;
        }
        catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncCategories > Error parsing feed: " + e.toString());
            return;
        }

        Log.d("Spotlight Log: ", TAG+"> syncCategories > done");
    }

    private void saveCategoriesLocal(List<Category> forlocalUpdate, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveUnsubsLocal > saveUnsubsLocal > forlocalUpdate "+ forlocalUpdate.size() );
        for (Category category : forlocalUpdate){
            // Overwrites the USN that came from the server with the one passed in before saving.
            category.setUpdateSequenceNumber(usn);
            saveCategory(category);
        }
    }

    public void saveCategory(Category category) {
        Log.d("Spotlight Log: ", TAG + "> saveCategory");
        // ISO-8601 with milliseconds and an offset that has a colon, such as +01:00. Reads go back
        // through CommonStuff.parseDateTime.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues values = new ContentValues();
        values.put("title", category.getTitle());
        values.put("alias", category.getAlias());
        values.put("parent_category_id", category.getParent_category_uniqueID());
        values.put("uniqueID", category.getUniqueID());
        values.put("ypID", category.getYp_id());
        values.put("category_type", category.getCategory_type());
        values.put("quickExploreID", category.getQuick_expore_search_type());
        values.put("url", category.getUrl());
        values.put("hasBeenAssignedToPlace", category.getHasBeenAssignedToPlace()?1:0);
        values.put("active", category.getIsActive()?1:0);
        values.put("isLocalized", category.getIsLocalized()?1:0);

        DateTime createdDate = category.getCreatedDate();
        DateTime updatedDate = category.getUpdatedDate();

        // A null date is left out of the values. An update then keeps the stored date, while an
        // insert gets the column default.
        if(createdDate!= null){values.put("creationDate", createdDate.toString(dtf));}
        if(updatedDate!= null){values.put("updateDate", updatedDate.toString(dtf));}

        values.put("updateSequenceNumber", category.getUpdateSequenceNumber());
        values.put("review_count", category.getReviewCount());

        // Matched on uniqueID. Because isCategoryExist returns false when its query fails, an
        // error here falls through to insert.
        if(isCategoryExist(category)){
            update(CATEGORY_URI, values, "uniqueID=?", new String[]{category.getUniqueID()});
        }
        else {
            insert(CATEGORY_URI, values);
        }
    }

    public boolean isCategoryExist(final Category category) {
        Log.d("Spotlight Log: ", TAG+"> isCategoryExist");
        Boolean exists = false;
        Cursor cursor = null;

        try {
            final String SQL_SELECT_QUERY = "SELECT * FROM Categories WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(SQL_SELECT_QUERY, new String[]{category.getUniqueID()});

            // The query matched no row when the cursor is already past the end after moveToFirst.
            // A query failure leaves the result false.
            cursor.moveToFirst();

            if (cursor.isAfterLast()) {
                exists = false;
            }
            else {
                exists = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            catch (Exception ignore) {
            }
        }

        return exists;
    }

    private void saveCategoriesRemote(List<Category> forserverInsert, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveCategoriesRemote > forserverInsert "+ forserverInsert.size());

        if(service == null){
            service = CommonStuff.startServerInterface();
        }

        User cu = Settings.getCurrentUser();
        // With no signed-in user nothing is uploaded and the USN stays unchanged, so the rows are
        // retried next time.
        if(cu != null){
            Log.d("Spotlight Log: ", TAG+"> saveCategoriesRemote> inserting "+forserverInsert.size());
            // The call is asynchronous. On success it stores the USN captured from the fetch, not
            // one from the response.
            service.saveCategories(forserverInsert, new Callback<ServerResponse<Category>>() {
                @Override
                public void success(ServerResponse<Category> response, Response result) {
                    Log.d("Spotlight Log: ", TAG+"> saveCategoriesRemote> inserted successfully");
                    //Save the new USN from server!
                    saveCategoryUSN(usn);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> saveCategoriesRemote> failed " + retrofitError.getMessage());
                    retrofitError.printStackTrace();
                    Crashlytics.logException(retrofitError);
                }
            });
        }
        else{
            Log.d("Spotlight Log: ", TAG+"> current user is null ");
        }
    }

    public void saveLikeForReview(long reviewKey) {
        Like like;
        String reviewUniqueID = null;
        Object olikedreview = PCCCommonCache.get(reviewKey);
        // Any cached object that is not a Review is handled as a ReviewSnippet.
        if (olikedreview instanceof Review) {reviewUniqueID = ((Review)olikedreview).getUniqueID();}
        else {
            olikedreview = (ReviewSnippet)olikedreview;
            reviewUniqueID = ((ReviewSnippet) olikedreview).uniqueID;
        }
        User cu = Settings.getCurrentUser();

        //check for previous like
        Cursor cursor = null;

        try {
            final String SQL_SELECT_QUERY = "SELECT * FROM likes WHERE review_id=? AND created_by_user_id=?";
            cursor = sqLiteDatabase.rawQuery(SQL_SELECT_QUERY, new String[]{reviewUniqueID, cu.id });

            cursor.moveToFirst();

            boolean exists;
            if (cursor.isAfterLast()) {
                exists = false;
            }
            else {
                exists = true;
            }
            // Closed before the network sync. The finally block checks isClosed so it does not
            // close it twice.
            cursor.close();
            // A user can hold only one like per review. When one already exists, nothing is
            // written and no sync runs.
            if (!exists){
                //Update Local
                try {
                    like = new Like();
                    DateTime now = DateTime.now();
                    String uniqueid = UUID.randomUUID().toString();
                    String sid = getLikeUSN();
                    // The new like takes the stored like USN plus one, for example 41 becomes 42.
                    // A non-numeric value throws here and ends in the like-failed broadcast.
                    long sidL = Long.parseLong(sid)+1;

                    like.setReview_uniqueid(reviewUniqueID);
                    like.setUpdateSequenceNumber(sidL);
                    like.setUniqueID(uniqueid);
                    like.setCreated_by_user_id(cu.id);
                    like.setCreatedDate(now);
                    like.setUpdatedDate(now);
                    ContentValues values = new ContentValues();
                    values.put("uniqueID", like.getUniqueID());
                    values.put("review_id", like.getReview_uniqueid());

                    DateTime createdDate = like.getCreatedDate();
                    DateTime updatedDate = like.getUpdatedDate();

                    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
                    // The like's creation time is stored in the commentDate column and its update
                    // time in updatedDate.
                    if(createdDate != null){values.put("commentDate", createdDate.toString(dtf));}
                    if(updatedDate != null){values.put("updatedDate", updatedDate.toString(dtf));}

                    values.put("created_by_user_id", like.getCreated_by_user_id());
                    values.put("updated_by_user_id", like.getUpdated_by_user_id());
                    values.put("updateSequenceNumber", like.getUpdateSequenceNumber());
                    values.put("pending", like.getSync_state());
                    values.put("gps_location", like.getGps_location());

                    if(likeExist(like)){
                        update(LIKES_URI, values, "uniqueID=?", new String[]{like.getUniqueID()});
                    }
                    else{
                        insert(LIKES_URI, values);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Intent statusFailedIntent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
                    statusFailedIntent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_like_failed)) ;
                    // Sticky, so a receiver that registers after this call still gets the latest
                    // status message.
                    mContext.sendStickyBroadcast(statusFailedIntent);
                }

                //Update Remote
                try {
                    syncLikes();
                }catch (Exception e){
                    Intent statusFailedIntent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
                    statusFailedIntent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_sync_failed)) ;
                    mContext.sendStickyBroadcast(statusFailedIntent);
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            catch (Exception ignore) {
            }
        }
    }
}
