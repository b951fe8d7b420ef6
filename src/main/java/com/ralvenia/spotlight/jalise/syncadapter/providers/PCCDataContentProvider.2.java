package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import com.ralvenia.spotlight.jalise.database.PCCDBHelper;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import java.util.HashMap;
import java.util.Set;

public class PCCDataContentProvider extends ContentProvider {

    // all URIs of this provider are derived from CONTENT_URI
    public static final Uri REVIEWS_URI =
            Uri.withAppendedPath(CONTENT_URI, "reviews");

    public static final Uri SUBJECT_MATTER_URI =
            Uri.withAppendedPath(CONTENT_URI, "subject_matters");
    public static Uri COMMENTS_URI =
            Uri.withAppendedPath(CONTENT_URI, "comments");
    public static Uri REVIEWS_REQUEST_TM_URI =
            Uri.withAppendedPath(CONTENT_URI, "reviewRequestsTM");
    public static Uri CATEGORY_URI =
            Uri.withAppendedPath(CONTENT_URI, "Categories");
    public static Uri NOTIFICATIONS_URI =
            Uri.withAppendedPath(CONTENT_URI, "notifications");
    public static Uri REVIEWS_REQUEST_FM_URI =
            Uri.withAppendedPath(CONTENT_URI, "reviewRequestsFM");
    public static Uri USN_URI =
            Uri.withAppendedPath(CONTENT_URI, "UpdateSequenceNumbers");
    public static Uri SUBJECT_MATTER_LIKES_URI =
            Uri.withAppendedPath(CONTENT_URI, "subject_matter_likes");
    public static Uri SUBJECT_MATTER_VIEWS_URI =
            Uri.withAppendedPath(CONTENT_URI, "subject_matter_views");

    public static final Uri REVIEW_SNIPPETS_URI =
            Uri.withAppendedPath(CONTENT_URI, "reviewSnippets");
    public static final Uri RECENT_SEARCH_URI =
            Uri.withAppendedPath(CONTENT_URI, "recent_search_info");

    // maps each known URI pattern to a numeric code used in query()
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // //////////////////////////////////////////////////////////////////////////////
    // These are the maps, lists of column names, used to do a Cursor / Table query
    // //////////////////////////////////////////////////////////////////////////////
    // a projection is the subset of columns in a row - you use a projection to take some but not all of the columns in a database record
    public static final HashMap<String, String> sReviewsSnippetsCountProjectionMap;
    public static final HashMap<String, String> sReviewsSnippetsCountCUProjectionMap;
    public static final HashMap<String, String> sReviewsSnippetsProjectionMap;
    public static final HashMap<String, String> sReviewsSelfSnippetsProjectionMap;
    public static final HashMap<String, String> sReviewsProjectionMap;
    public static final HashMap<String, String> sAggregatedReviewsFullyLoadedProjectionMap;
    public static final HashMap<String, String> sAggregatedCatsCountProjectionMap;
    public static final HashMap<String, String> sReviewsCategoryFullyLoadedProjectionMap;
    public static final HashMap<String, String> sCategoryProjectionMap;
    public static final HashMap<String, String> sReviewsCategoryProjectionMap;
    public static final HashMap<String, String> sSubjectMatterProjectionMap;
    public static final HashMap<String, String> sSubjectMatterQProjectionMap;
    public static final HashMap<String, String> sSubjectMatterCategoryProjectionMap;
    public static final HashMap<String, String> sSubjectMatterNumberProjectionMap;
    public static final HashMap<String, String> sCommentsProjectionMap;
    public static final HashMap<String, String> sLikesProjectionMap;
    public static final HashMap<String, String> sViewsProjectionMap;
    public static final HashMap<String, String> sSubjectMatterLikesProjectionMap;
    public static final HashMap<String, String> sSubjectMatterViewsProjectionMap;
    public static final HashMap<String, String> sNotificationsCountProjectionMap;
    public static final HashMap<String, String> sReviewsRequestCounterProjectionMap;
    public static final HashMap<String, String> sNotificationsSnippetsProjectionMap;
    public static final HashMap<String, String> sReviewsTMFullyLoadedProjectionMap;
    public static final HashMap<String, String> sReviewsFMFullyLoadedProjectionMap;
    public static final HashMap<String, String> sUsnProjectionMap;
    public static final HashMap<String, String> sRecentSearchProjectionMap;
    public static final HashMap<String, String> sSubjectReviewCategoriesProjectionMap;

    Context mContext;
    private SQLiteDatabase sqLiteDatabase;

    @Override
    public boolean onCreate() {
        mContext = getContext();
        sqLiteDatabase = new PCCDBHelper(mContext).getWritableDatabase();
        return false;
    }

    /**
     * Performs the query described by the URI and returns the data as an SQLite cursor.
     * The cursor is registered for change notifications on the URI matching the queried data.
     *
     * @param uri           - The incoming, handed off to us by the system, URI
     * @param projection    - The set of columns that we want our caller to receive in their cursor
     * @param selection     - The selection clause that we should append to the query string, the
     *                      "where" clause.
     *                      This also may have question marks, which will require the query builder to put them in the right order
     * @param selectionArgs - The list that matches any question marks that may be present in out where clause.
     *                      The query builder puts them in the right order
     * @param sortOrder     - caller supplied desired sort order. This is given to us by the
     *                      system - it's the clause that goes at the end of the SQL query,
     *                      around "ORDER BY". The actual sort field(s) are specified, along with direction, but
     *                      ORDER BY is not.
     * @return the resultant cursor (collection of records), or null if the database is unavailable
     */

    @Override
    public Cursor query(
            @NonNull Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        String limit = null;
        Uri notificationUri;
        /*
         * The URI matcher is locked while the query is routed.
		 */
        synchronized (sUriMatcher) {
            switch (sUriMatcher.match(uri)) {
                case 1000:
                    // If the incoming URI is for all of the reviews
                    qb.setTables("reviews");
                    qb.setProjectionMap(sReviewsProjectionMap);
                    notificationUri = REVIEWS_URI;
                    limit = uri.getEncodedQuery();
                    break;
                case 1001:
                    // If the incoming URI is for a single row, by the reviews unique id
                    qb.setTables("reviews");
                    qb.setProjectionMap(sReviewsProjectionMap);
                    notificationUri = REVIEWS_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                // If the incoming URI is for all subject matters
                case 2000:
                    qb.setTables("subject_matters");
                    qb.setProjectionMap(sSubjectMatterProjectionMap);
                    notificationUri = SUBJECT_MATTER_URI;
                    break;
                case 2001:
                    // If the incoming URI is for a single row, by the unique id of the subject_matter
                    qb.setTables("subject_matters");
                    qb.setProjectionMap(sSubjectMatterProjectionMap);
                    notificationUri = SUBJECT_MATTER_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;
                case 2002:
                    qb.setTables("subject_matters");
                    qb.setProjectionMap(sSubjectMatterProjectionMap);
                    notificationUri = SUBJECT_MATTER_URI;
                    break;
                case 2003:
                    qb.setProjectionMap(sSubjectMatterQProjectionMap);
                    String tables = "subject_matters sm " +
                            " INNER JOIN subject_matter_numbers s " +
                            " ON s.subject_matter_id= sm.uniqueID";
                    qb.setTables(tables);
                    notificationUri = SUBJECT_MATTER_URI;
                    break;

                // If the incoming URI is for subject matter numbers
                case 3002:
                    qb.setTables("subject_matter_numbers");
                    qb.setProjectionMap(sSubjectMatterNumberProjectionMap);
                    notificationUri = SUBJECT_MATTER_URI;
                    break;
                case 3001:
                    // If the incoming URI is for a single row, by the unique id of the subject_matter number
                    qb.setTables("subject_matter_numbers");
                    qb.setProjectionMap(sSubjectMatterNumberProjectionMap);
                    notificationUri = SUBJECT_MATTER_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                // If the incoming URI is for all of the comments
                case 4000:
                case 4002:
                    qb.setTables("comments");
                    qb.setProjectionMap(sCommentsProjectionMap);
                    notificationUri = COMMENTS_URI;
                    break;
                case 4001:
                    // If the incoming URI is for a single row, by the unique id of the comments
                    qb.setTables("comments");
                    qb.setProjectionMap(sCommentsProjectionMap);
                    notificationUri = COMMENTS_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                // If the incoming URI is for all likes
                case 5000:
                case 5002:
                    qb.setTables("likes");
                    qb.setProjectionMap(sLikesProjectionMap);
                    notificationUri = REVIEWS_URI;
                    break;
                case 5001:
                    // If the incoming URI is for a single row, by the unique id of the likes
                    qb.setTables("likes");
                    qb.setProjectionMap(sLikesProjectionMap);
                    notificationUri = REVIEWS_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                // If the incoming URI is for all views
                case 6000:
                case 6002:
                    qb.setTables("views");
                    qb.setProjectionMap(sViewsProjectionMap);
                    notificationUri = REVIEWS_URI;
                    break;
                case 6001:
                    // If the incoming URI is for a single row, by the unique id of the views
                    qb.setTables("views");
                    qb.setProjectionMap(sViewsProjectionMap);
                    notificationUri = REVIEWS_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                case 10000:
                    //	If the request is all of the categories
                    qb.setTables("Categories");
                    qb.setProjectionMap(sCategoryProjectionMap);
                    notificationUri = CATEGORY_URI;
                    break;

                case 10001:
                    //	if we are doing a single category lookup (by id (unique id actually))
                    qb.setTables("Categories");
                    qb.setProjectionMap(sCategoryProjectionMap);
                    notificationUri = CATEGORY_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;
                case 10002:
                    //	all of the categories, for counting
                    qb.setTables("Categories");
                    qb.setProjectionMap(sCategoryProjectionMap);
                    notificationUri = CATEGORY_URI;
                    break;

                case 14000:
                    //// If the incoming URI is for all of the subject matter categories
                    qb.setTables("subject_matters_categories");
                    qb.setProjectionMap(sSubjectMatterCategoryProjectionMap);
                    notificationUri = SUBJECT_MATTER_URI;
                    break;

                case 14001:
                    //// If the incoming URI is for a single row, by the subject matter category id
                    qb.setTables("subject_matters_categories");
                    qb.setProjectionMap(sSubjectMatterCategoryProjectionMap);
                    notificationUri = SUBJECT_MATTER_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;
                case 7000:
                    //// If the incoming URI is for all of the reviews category
                    qb.setTables("reviews_categories");
                    qb.setProjectionMap(sReviewsCategoryProjectionMap);
                    notificationUri = REVIEWS_URI;
                    break;
                case 7001:
                    //// If the incoming URI is for a single row, by the review category id
                    qb.setTables("reviews_categories");
                    qb.setProjectionMap(sReviewsCategoryProjectionMap);
                    notificationUri = REVIEWS_URI;

                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                case 20001:
                    //// If the incoming URI is for all of the reviews category - note that they come from a join
                    qb.setTables("reviews_categories rc " +
                            " INNER JOIN Categories c " +
                            " ON rc.category_id= c.uniqueID"
                    );
                    qb.setProjectionMap(sReviewsCategoryFullyLoadedProjectionMap);
                    notificationUri = REVIEWS_URI;
                    break;
                case 20002:
                    //// If the incoming URI is for all of the reviews category - note that they come from a join
                    qb.setTables("reviews_categories_subject rc " +
                            " INNER JOIN Categories c " +
                            " ON rc.category_id= c.uniqueID" +
                            " INNER JOIN subject_matters s " +
                            " ON rc.subject_matter_id= s.uniqueID" +
                            " INNER JOIN subject_matter_numbers sn " +
                            " ON s.uniqueID= sn.subject_matter_id"
                    );
                    qb.setProjectionMap(sAggregatedReviewsFullyLoadedProjectionMap);
                    notificationUri = REVIEWS_URI;
                    groupBy = "subject_matter_id,  rc.category_id";
                    break;
                case 20003:
                    //// If the incoming URI is for all of the reviews category - note that they come from a join
                    qb.setTables("reviews_categories_subject rc " +
                            " INNER JOIN Categories c " +
                            " ON rc.category_id= c.uniqueID" +
                            " INNER JOIN subject_matters s " +
                            " ON rc.subject_matter_id= s.uniqueID" +
                            " INNER JOIN subject_matter_numbers sn " +
                            " ON s.uniqueID= sn.subject_matter_id"
                    );
                    qb.setProjectionMap(sAggregatedCatsCountProjectionMap);
                    notificationUri = REVIEWS_URI;
                    break;

                case 15000:
                    notificationUri = USN_URI;

                    qb.setTables("UpdateSequenceNumbers");
                    qb.setProjectionMap(sUsnProjectionMap);
                    break;

                case 15001:
                    notificationUri = USN_URI;
                    qb.setTables("UpdateSequenceNumbers");
                    qb.setProjectionMap(sUsnProjectionMap);
                    qb.appendWhere("ReferenceTable=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                case 50000:
                    qb.setTables("recent_search_info");
                    qb.setProjectionMap(sRecentSearchProjectionMap);
                    notificationUri = RECENT_SEARCH_URI;
                    break;

                case 16000:
                    qb.setTables("subject_matter_views");
                    qb.setProjectionMap(sSubjectMatterViewsProjectionMap);
                    notificationUri = SUBJECT_MATTER_VIEWS_URI;
                    break;

                case 16001:
                    qb.setTables("subject_matter_likes");
                    qb.setProjectionMap(sSubjectMatterLikesProjectionMap);
                    notificationUri = SUBJECT_MATTER_LIKES_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                case 17000:
                    qb.setTables("subject_matter_views");
                    qb.setProjectionMap(sSubjectMatterViewsProjectionMap);
                    notificationUri = SUBJECT_MATTER_VIEWS_URI;
                    break;

                case 17001:
                    qb.setTables("subject_matter_views");
                    qb.setProjectionMap(sSubjectMatterViewsProjectionMap);
                    notificationUri = SUBJECT_MATTER_VIEWS_URI;
                    qb.appendWhere("uniqueID=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                    break;

                case 8003:
                    notificationUri = REVIEWS_REQUEST_TM_URI;
                    qb.setTables("reviewRequestsTM");
                    qb.setProjectionMap(sReviewsRequestCounterProjectionMap);
                    break;
                case 8002:
                    notificationUri = REVIEWS_REQUEST_TM_URI;
                    tables = "reviewRequestsTM tm " +
                            " INNER JOIN subject_matters s " +
                            " ON tm.subject_matter_user_id= s.uniqueID" +
                            " INNER JOIN subject_matter_numbers sn " +
                            " ON s.uniqueID= sn.subject_matter_id" +
                            " INNER JOIN users u " +
                            " ON tm.userID= u._id" +
                            " INNER JOIN reviewRequestsCategories rc " +
                            " ON tm.uniqueID= rc.reviewRequestID" +
                            " INNER JOIN Categories c " +
                            " ON rc.categoryID= c.uniqueID";
                    groupBy = "tm.subject_matter_user_id , c.title";
                    qb.setTables(tables);
                    qb.setProjectionMap(sReviewsTMFullyLoadedProjectionMap);
                    break;

                case 13002:
                    notificationUri = REVIEWS_REQUEST_FM_URI;
                    tables = "reviewRequestsFM fm " +
                            " INNER JOIN subject_matters s " +
                            " ON fm.subject_matter_user_id= s.uniqueID" +
                            " INNER JOIN subject_matter_numbers sn " +
                            " ON s.uniqueID= sn.subject_matter_id" +
                            " INNER JOIN reviewRequestsCategories rc " +
                            " ON fm.uniqueID= rc.reviewRequestID" +
                            " INNER JOIN Categories c " +
                            " ON rc.categoryID= c.uniqueID";
                    groupBy = "fm.subject_matter_user_id , c.title";
                    qb.setTables(tables);
                    qb.setProjectionMap(sReviewsFMFullyLoadedProjectionMap);
                    break;
                case 13003:
                    notificationUri = REVIEWS_REQUEST_FM_URI;
                    qb.setTables("reviewRequestsFM");
                    qb.setProjectionMap(sReviewsRequestCounterProjectionMap);
                    break;
                case 30000:
                case 30005:
                    qb.setTables("reviewSnippets");
                    qb.setProjectionMap(sReviewsSnippetsProjectionMap);
                    notificationUri = REVIEW_SNIPPETS_URI;
                    break;
                case 30001:
                    qb.setTables("reviewSnippets");
                    qb.setProjectionMap(sReviewsSnippetsProjectionMap);
                    notificationUri = REVIEW_SNIPPETS_URI;
                    // optional limit (and offset) taken from the trailing path segments
                    if (uri.getPathSegments().size() == 3) {
                        limit = uri.getPathSegments().get(2);
                    }
                    if (uri.getPathSegments().size() == 4) {
                        limit = uri.getPathSegments().get(2) + "," + uri.getPathSegments().get(3);
                    }
                    break;
                case 30002:
                    qb.setProjectionMap(sReviewsSelfSnippetsProjectionMap);
                    tables = "reviewSnippets rs " +
                            " INNER JOIN subject_matter_numbers s " +
                            " ON s.subject_matter_id= rs.subject_matter_id";
                    qb.setTables(tables);
                    notificationUri = REVIEW_SNIPPETS_URI;
                    if (uri.getPathSegments().size() == 3) {
                        limit = uri.getPathSegments().get(2);
                    }
                    if (uri.getPathSegments().size() == 4) {
                        limit = uri.getPathSegments().get(3) + "," + uri.getPathSegments().get(4);
                    }
                    break;
                case 30003:
                    qb.setTables("reviewSnippets");
                    qb.setProjectionMap(sReviewsSnippetsCountProjectionMap);
                    notificationUri = REVIEW_SNIPPETS_URI;
                    break;
                case 30004:
                    qb.setProjectionMap(sReviewsSnippetsCountCUProjectionMap);
                    tables = "reviewSnippets rs " +
                            " INNER JOIN subject_matter_numbers s " +
                            " ON s.subject_matter_id= rs.subject_matter_id";
                    qb.setTables(tables);
                    notificationUri = REVIEW_SNIPPETS_URI;
                    break;

                case 31002:
                    notificationUri = REVIEWS_URI;
                    tables = "reviews_categories_subject rc " +
                            " INNER JOIN Categories c " +
                            " ON rc.category_id= c.uniqueID";
                    groupBy = "c.title,  rc.category_id,  rc._id";
                    qb.setTables(tables);
                    qb.setProjectionMap(sSubjectReviewCategoriesProjectionMap);
                    break;
                case 12002:
                    qb.setTables("notifications");
                    qb.setProjectionMap(sNotificationsSnippetsProjectionMap);
                    notificationUri = NOTIFICATIONS_URI;
                    break;
                case 12003:
                    qb.setTables("notifications");
                    qb.setProjectionMap(sNotificationsCountProjectionMap);
                    qb.appendWhere("seen=1");
                    notificationUri = NOTIFICATIONS_URI;
                    break;
                case 12004:
                    qb.setTables("notifications");
                    qb.setProjectionMap(sNotificationsCountProjectionMap);
                    qb.appendWhere("seen=0");
                    notificationUri = NOTIFICATIONS_URI;
                    break;
                default:
                    // If the URI doesn't match any of the known patterns, throw an exception.
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        // every query parameter of the URI becomes an equality condition
        final Set<String> keys = uri.getQueryParameterNames();
        String qSelection = null;
        for (String key: keys){
            String pval = uri.getQueryParameter(key);
            if (TextUtils.isEmpty(qSelection)){
                qSelection = quoteIdentifier(key) + " =" + DatabaseUtils.sqlEscapeString(pval);
            } else {
                qSelection = qSelection + " AND " + quoteIdentifier(key) + " =" + DatabaseUtils.sqlEscapeString(pval);
            }
        }

        if (!TextUtils.isEmpty(qSelection)){
            qb.appendWhere(qSelection);
        }

        SQLiteDatabase dbHelper = PCCDbSource.getInstance().openDatabase();
        Cursor c = null;
        if (dbHelper == null) {
            Log.e("LIP", "db is null - update");
        } else if (!dbHelper.isOpen()) {
            Log.e("LIP", "db is closed ");
        } else {
            String genSQL = qb.buildQuery(/* Projection */ null,
                    /* String selection */ null,
                /* String groupBy */ groupBy,
                /* String having */ null, null, null);

            Log.e("Generated SQL", genSQL);
            c = qb.query(
                    dbHelper,            // The database
                    projection,    // The columns to return from the query
                    selection,     // The columns for the where clause
                    selectionArgs, // The values for the where clause
                    groupBy,           // group the rows
                    null,           // don't filter by row groups
                    sortOrder,      // The sort order
                    limit
            );

            // Tell the cursor what uri to watch, so it knows when its source data changes
            if (c != null)
                c.setNotificationUri(mContext.getContentResolver(), notificationUri);
        }
        return c;
    }

    private static String quoteIdentifier(String name) {
        String[] parts = name.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append('"').append(parts[i].replace("\"", "\"\"")).append('"');
        }
        return sb.toString();
    }
}
