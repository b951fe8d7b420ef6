package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.LastSeenLocation;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class PCCDbSource {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * An instance of android.database.sqlite.SQLiteDatabase.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Every method here except saveLastSeenLocation opens, uses and closes the database while
     * holding this lock. That keeps one caller from closing the database under another.
     */
    private final Object lock;

    /**
     * An instance of android.content.Context.
     */
    private Context context;

    /**
     * Builds one bound "?" per input id and asks SQLite for the distinct titles joined into one
     * string. If ids repeat or several ids share a title, each title appears once. Order inside
     * the joined string is not set by the query.
     */
    public String getCategoriesNamesList(
            List<CategoryReview> categoryForReviewRequests) {
        Cursor cursor = null;
        String categories = "";
        synchronized (lock) {
            try {
                openDatabase();

                // With an empty input list this stays empty, so the query runs as "IN ()" with no
                // args and matches no rows.
                String categoryIDS = "";
                List<String> args = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                for (CategoryReview cfrr : categoryForReviewRequests) {
                    // one bound placeholder per category id
                    sb.append("?");
                    sb.append(",");
                    args.add(String.valueOf(cfrr.getCategory_uniqueid()));
                }

                // Drops the trailing comma. For example, 3 ids build "?,?,?," and this leaves
                // "?,?,?" to match the 3 entries in args.
                if (sb.length() > 0) {
                    categoryIDS = sb.substring(0, sb.length() - 1);
                }

                String query =
                        "SELECT GROUP_CONCAT(DISTINCT title) AS categories " +
                                " FROM Categories " +
                                "WHERE uniqueID IN (" + categoryIDS + ")";

                Log.d("Spotlight Log: ", query);

                cursor = sqLiteDatabase.rawQuery(query, args.toArray(new String[0]));
                if (cursor.moveToFirst()) {

                    // GROUP_CONCAT is an aggregate, so a row always comes back even when nothing
                    // matches. Its value is then NULL, so this method can return null rather than
                    // "".
                    categories = cursor.getString(cursor.getColumnIndex("categories"));

                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
                }
            } catch (Exception e) {
                // Any failure is logged and reported, and the caller gets whatever value
                // categories held at that point.
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    // A failure while closing the cursor is ignored so that closeDatabase below
                    // still runs. The cursor is always closed before the database.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex) {

                }
                closeDatabase();
            }
        }
        return categories;
    }

    /**
     * Same column mapping as getCategoriesList, but it takes a different input type. A schema
     * change has to be made in both places.
     */
    public ArrayList<Category> getCategoriesList1(List<CategoryForReviewRequest> categoryForReviewRequests) {
        Cursor cursor = null;
        ArrayList<Category> categoryArrayList = new ArrayList<>();
        synchronized (lock) {
            try {
                openDatabase();

                String categoryIDS = "";
                List<String> args = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                for (CategoryForReviewRequest cfrr : categoryForReviewRequests) {
                    // one bound placeholder per category id
                    sb.append("?");
                    sb.append(",");
                    args.add(String.valueOf(cfrr.getCategory_uniqueid()));
                }

                if (sb.length() > 0) {
                    categoryIDS = sb.substring(0, sb.length() - 1);
                }

                String query =
                        "SELECT * " +
                                " FROM Categories " +
                                "WHERE uniqueID IN (" + categoryIDS + ")";

                Log.d("Spotlight Log: ", query);

                cursor = sqLiteDatabase.rawQuery(query, args.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        Category category = new Category();
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        int hasBeenAssignedToPlace = cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace"));
                        // Only the value 1 maps to true. Zero and any other integer map to false.
                        // The same rule applies to isLocalized and active below.
                        boolean hasBeenAssignedToPlaceBool = (hasBeenAssignedToPlace == 1);
                        category.setHasBeenAssignedToPlace(hasBeenAssignedToPlaceBool);

                        String screateddate = cursor.getString(cursor.getColumnIndex("creationDate"));
                        // Dates are stored as text and parsed here. How unparseable text is
                        // handled depends on CommonStuff.parseDateTime.
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        category.setCreatedDate(createddate);

                        String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        category.setUpdatedDate(updateDate);

                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                        int isLocalized = cursor.getInt(cursor.getColumnIndex("isLocalized"));
                        boolean isLocalizedBool = (isLocalized == 1);
                        category.setIsLocalized(isLocalizedBool);

                        category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));

                        int active = cursor.getInt(cursor.getColumnIndex("active"));
                        boolean activeBool = (active == 1);
                        category.setActive(activeBool);

                        categoryArrayList.add(category);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On an error partway through the rows, the list already built is returned without
                // the remaining rows.
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex) {

                }
                closeDatabase();
            }
        }
        return categoryArrayList;
    }


    /**
     * Loads the full Category rows for the ids in the given reviews. An empty list or unknown ids
     * give an empty list.
     */
    public ArrayList<Category> getCategoriesList(List<CategoryReview> categoryReviews) {
        Cursor cursor = null;
        ArrayList<Category> categoryArrayList = new ArrayList<>();
        synchronized (lock) {
            try {
                openDatabase();

                String categoryIDS = "";
                List<String> args = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                for (CategoryReview cr : categoryReviews) {
                    // one bound placeholder per category id
                    sb.append("?");
                    sb.append(",");
                    args.add(String.valueOf(cr.getCategory_uniqueid()));
                }

                if (sb.length() > 0) {
                    categoryIDS = sb.substring(0, sb.length() - 1);
                }

                String query =
                        "SELECT * " +
                                " FROM Categories " +
                                "WHERE uniqueID IN (" + categoryIDS + ")";

                Log.d("Spotlight Log: ", query);

                cursor = sqLiteDatabase.rawQuery(query, args.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        Category category = new Category();
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        int hasBeenAssignedToPlace = cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace"));
                        boolean hasBeenAssignedToPlaceBool = (hasBeenAssignedToPlace == 1);
                        category.setHasBeenAssignedToPlace(hasBeenAssignedToPlaceBool);

                        String screateddate = cursor.getString(cursor.getColumnIndex("creationDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        category.setCreatedDate(createddate);

                        String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        category.setUpdatedDate(updateDate);

                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                        int isLocalized = cursor.getInt(cursor.getColumnIndex("isLocalized"));
                        boolean isLocalizedBool = (isLocalized == 1);
                        category.setIsLocalized(isLocalizedBool);

                        category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));

                        int active = cursor.getInt(cursor.getColumnIndex("active"));
                        boolean activeBool = (active == 1);
                        category.setActive(activeBool);

                        categoryArrayList.add(category);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex) {

                }
                closeDatabase();
            }
        }
        return categoryArrayList;
    }

    /**
     * Increments likecount by reading it and then writing the value plus one. Both steps run under
     * the lock, so two calls made through this class cannot both read the same old value.
     */
    public void updateSnippetLikeCount(String snippetrUniqueID) {
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();

                cursor = sqLiteDatabase.rawQuery("SELECT likecount FROM reviewSnippets WHERE uniqueID=? ", new String[]{snippetrUniqueID});
                cursor.moveToFirst();
                // When no snippet has this id, nothing is written and no change is signalled.
                if (!cursor.isAfterLast()) {

                    ContentValues contentValues = new ContentValues();

                    // A NULL likecount is read through getInt before the add, so the result
                    // depends on what the cursor returns for NULL.
                    contentValues.put("likecount", cursor.getInt(cursor.getColumnIndex("likecount")) + 1);

                    sqLiteDatabase.update("reviewSnippets", contentValues, "uniqueID = ? ", new String[]{snippetrUniqueID});
                    // Observers of the snippets URI are told only after the update has been
                    // written, so a re-query sees the new count.
                    context.getContentResolver()
                            .notifyChange(PCCDataContentProvider.REVIEW_SNIPPETS_URI, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex) {

                }
                closeDatabase();
            }
        }

    }

    /**
     * Same read-then-write increment as updateSnippetLikeCount, applied to commentcount.
     */
    public void updateSnippetCommentCount(String snippetrUniqueID) {
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();

                cursor = sqLiteDatabase.rawQuery("SELECT commentcount FROM reviewSnippets WHERE uniqueID=? ", new String[]{snippetrUniqueID});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {

                    ContentValues contentValues = new ContentValues();

                    contentValues.put("commentcount", cursor.getInt(cursor.getColumnIndex("commentcount")) + 1);

                    sqLiteDatabase.update("reviewSnippets", contentValues, "uniqueID = ? ", new String[]{snippetrUniqueID});
                    context.getContentResolver()
                            .notifyChange(PCCDataContentProvider.REVIEW_SNIPPETS_URI, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception ex) {

                }
                closeDatabase();
            }
        }
    }


    /**
     * Keeps the latest location as a JSON string stamped with the current time. This method does
     * not take the lock.
     */
    public void saveLastSeenLocation(GeoLocation geoLocation) {
        Log.d("Spotlight Log: ", TAG + "> saveLastSeenLocation");
        try {
            this.openDatabase();
            String dt = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("creationDate", dt);
            values.put("json", geoLocation.getJson());

            // getLastSeenLocation runs while this method has the database open, and it also calls
            // openDatabase and closeDatabase.
            LastSeenLocation lastSeenLocation = getLastSeenLocation();
            // When a row already exists it is overwritten, so repeated calls don't add rows once
            // one is stored. Otherwise a first row is inserted. The "_id" argument only matters if
            // values were empty, and here they never are.
            if (lastSeenLocation != null) {
                //update
                long lid = sqLiteDatabase.update("lastRecordedLocation", values, "_id = ?", new String[]{lastSeenLocation.getId()});
            } else {
                //insert
                sqLiteDatabase.insertOrThrow("lastRecordedLocation", "_id", values);
            }

        } catch (Exception e) {
            // Unlike the other methods, errors here are only printed and are not sent to
            // Crashlytics.
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

}
